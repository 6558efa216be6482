package com.lanvalix.fsc.destiny.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;

/**
 * Test data for a document attached to an asset: add() writes a new temporary file of the given
 * document type (1: a JPEG image, any other: a text document); remove() deletes it.
 */
public class TestAssetDocument implements ITestWrapper {
    /** The document type of a JPEG image. */
    public static final int DOCUMENT_TYPE_JPG = 1;

    private final int documentType;
    private final TestImageJpg image = new TestImageJpg();
    private File documentFile;

    public TestAssetDocument(int documentType) {
        this.documentType = documentType;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        if (documentType == DOCUMENT_TYPE_JPG) {
            image.add(siteID, conn);
            documentFile = image.getImageFile();
            return;
        }
        File file = File.createTempFile("testdocument", ".txt");
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(("Asset document of type " + documentType + "\n").getBytes("UTF-8"));
        }
        finally {
            out.close();
        }
        documentFile = file;
    }

    /** @return the document file, or null before add() */
    public File getImageFile() {
        return documentFile;
    }

    /** @return the path of the document file, or null before add() */
    public String getImageFileName() {
        return documentFile == null ? null : documentFile.getAbsolutePath();
    }

    public void remove() {
        if (documentFile != null) {
            documentFile.delete();
            documentFile = null;
        }
    }

    public void reloadFromEntity() {
    }

    public String getCleanupName() {
        return "asset document " + getImageFileName();
    }

    public boolean isDistrictObject() {
        return true;
    }
}
