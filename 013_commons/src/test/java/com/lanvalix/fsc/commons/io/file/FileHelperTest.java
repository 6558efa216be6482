package com.lanvalix.fsc.commons.io.file;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

import junit.framework.TestCase;

/**
 * Reading whole streams into memory.
 */
public class FileHelperTest extends TestCase
{
    public void testReadAllKeepsReadingAStreamThatReportsNothingAvailable() throws Exception {
        // A pipe or socket reports 0 available while more data is still on its way.
        InputStream pipe = new FilterInputStream(new ByteArrayInputStream(new byte[20000])) {
            public int available() {
                return 0;
            }
        };
        assertEquals(20000, FileHelper.readAll(pipe).length);
    }
}
