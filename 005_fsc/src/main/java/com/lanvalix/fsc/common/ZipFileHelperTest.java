package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for ZipFileHelper.
 *
 */
public class ZipFileHelperTest extends TestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public ZipFileHelperTest(String name) {
        super(name);
    }

    /**
     * set up
     * @throws Exception
     */
    public void setup() throws Exception {
        super.setUp();
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Placeholder test.
     *
     * @throws Exception
     */
    public void testPlaceHolder() throws Exception {
    }

    /**
     * the main program for the ZipFileHelper test
     *
     * @param args
     *
     */
    public static void main(String[] args) {
        String[] testCaseName = {ZipFileHelperTest.class.getName()};
        TestRunner.main(testCaseName);
    }

    public static Test suite() {
        TestSuite newSuite = null;
        String testType = System.getProperty("test_type");

        // If test_type is set to build run all tests in this file.
        if (testType != null) {
            // Whether or not test_type is set, the suite ends up holding every test method of this
            // class.
            newSuite = new TestSuite(ZipFileHelperTest.class);
        }
        // A null or empty suite falls back to building the full class suite again.
        if (newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(ZipFileHelperTest.class);
        }
        // Callers receive the suite wrapped in CommonUtilsTestSetup, not the bare TestSuite.
        return new CommonUtilsTestSetup(newSuite);
    }
}
