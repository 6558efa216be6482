package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a properties file: one key=value line a pair ("#key" comments the line out).
 */
public class TestFileProperties extends TestFileBase {

    /** @param pairs key and value pairs, in the order of the file */
    public TestFileProperties(String[][] pairs) throws Exception {
        andSetFileExtension("properties");
        for (String[] pair : pairs) {
            lines.add(pair[0] + "=" + pair[1]);
        }
    }
}
