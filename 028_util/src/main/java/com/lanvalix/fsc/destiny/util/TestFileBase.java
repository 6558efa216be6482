package com.lanvalix.fsc.destiny.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Test data for a file: add() writes the file's lines to a new temporary file (or to the external
 * file set), remove() deletes it. The and... setters return the object so that they chain.
 */
public abstract class TestFileBase implements ITestWrapper {
    /** Lines end with CR LF (the default), LF or CR. */
    public static final int END_OF_LINE_CRLF = 0;
    public static final int END_OF_LINE_LF = 1;
    public static final int END_OF_LINE_CR = 2;

    /** The lines of the file, which subclasses fill. */
    protected final List<String> lines = new ArrayList<String>();

    private File externalFile;
    private String fileName;
    private String fileExtension = "txt";
    private int endOfLineMode = END_OF_LINE_CRLF;
    private String encoding = "UTF-8";
    private File file;

    /** Writes to this file instead of a new temporary one. */
    public TestFileBase andSetExternalFile(File externalFile) throws Exception {
        this.externalFile = externalFile;
        return this;
    }

    /** The name of the file, without its extension (default: a random one). */
    public TestFileBase andSetFileName(String fileName) throws Exception {
        this.fileName = fileName;
        return this;
    }

    public TestFileBase andSetFileExtension(String fileExtensionWithOrWithoutDot) throws Exception {
        this.fileExtension = fileExtensionWithOrWithoutDot.startsWith(".") ? fileExtensionWithOrWithoutDot.substring(1) : fileExtensionWithOrWithoutDot;
        return this;
    }

    /** @param endOfLineMode END_OF_LINE_CRLF, END_OF_LINE_LF or END_OF_LINE_CR */
    public TestFileBase andSetEndOfLineMode(int endOfLineMode) throws Exception {
        if (endOfLineMode < END_OF_LINE_CRLF || endOfLineMode > END_OF_LINE_CR) {
            throw new IllegalArgumentException("No end-of-line mode " + endOfLineMode);
        }
        this.endOfLineMode = endOfLineMode;
        return this;
    }

    public TestFileBase andSetEncoding(String encoding) throws Exception {
        this.encoding = encoding;
        return this;
    }

    /** @return the text that add() writes: each line with its end of line */
    public String getContent() {
        String eol = endOfLineMode == END_OF_LINE_LF ? "\n" : endOfLineMode == END_OF_LINE_CR ? "\r" : "\r\n";
        StringBuilder content = new StringBuilder();
        for (String line : lines) {
            content.append(line).append(eol);
        }
        return content.toString();
    }

    /** @return the file, once add() made it */
    public File getFile() {
        return file;
    }

    /** Makes the empty file that add() writes to. */
    protected File createFile() throws IOException {
        if (externalFile != null) {
            File parent = externalFile.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file = externalFile;
            new FileOutputStream(file).close();
        }
        else if (fileName != null) {
            file = new File(System.getProperty("java.io.tmpdir"), fileName + "." + fileExtension);
            new FileOutputStream(file).close();
        }
        else {
            file = File.createTempFile("testfile", "." + fileExtension);
        }
        return file;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        OutputStream out = new FileOutputStream(createFile());
        try {
            out.write(getContent().getBytes(encoding));
        }
        finally {
            out.close();
        }
    }

    public void remove() {
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    /** A file holds nothing that a database changes. */
    public void reloadFromEntity() {
    }

    public String getCleanupName() {
        return "file " + (file == null ? fileName : file.getPath());
    }

    public boolean isDistrictObject() {
        return true;
    }
}
