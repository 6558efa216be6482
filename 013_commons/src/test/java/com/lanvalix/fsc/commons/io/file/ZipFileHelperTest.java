package com.lanvalix.fsc.commons.io.file;

import java.io.File;
import java.util.zip.ZipFile;

import junit.framework.TestCase;

/**
 * Zipping a directory tree.
 */
public class ZipFileHelperTest extends TestCase
{
    public void testEmptyDirectoryGivesAnEmptyArchive() throws Exception {
        File dir = File.createTempFile("empty", "");
        dir.delete();
        dir.mkdir();
        File zip = File.createTempFile("empty", ".zip");
        try {
            assertTrue(ZipFileHelper.zipDirectory(dir.getPath(), zip.getPath(), null, null));
            ZipFile archive = new ZipFile(zip);
            assertEquals(0, archive.size());
            archive.close();
        } finally {
            zip.delete();
            dir.delete();
        }
    }
}
