package com.lanvalix.fsc.destiny.util.filters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/** Test data: a barcode filter file of a site (BarcodeFilter's rules) that a test writes. */
public abstract class TestBarcodeFilterFile {

    protected final Properties rules = new Properties();
    private final int type;

    /** @param type the filter's type: 0 library, 1 textbook ... */
    protected TestBarcodeFilterFile(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Writes the rules to the file (and its folder). */
    public void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            rules.store(out, getClass().getSimpleName());
        } finally {
            out.close();
        }
    }
}
