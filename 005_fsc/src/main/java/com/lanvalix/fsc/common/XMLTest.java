package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class XMLTest extends TestCase {
    public XMLTest(String name) {
        super(name);
    }

    /**
     * Delegates to {@link TestCase#setUp()}.
     *
     * @throws Exception if an error occurs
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
     * the main program for the XMLTest test
     *
     * @param args
     *
     */
    public static void main(String[] args) {
        String[] s = {"-noloading", XMLTest.class.getName()};
        TestRunner.main(s);
    }
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static Test suite() {
        TestSuite newSuite = null;
        String testType = System.getProperty("test_type");

        // If test_type is set to build run all tests in this file.
        if (testType != null) {
            // Both branches build the suite from every test method of this class, so test_type
            // changes which branch runs, not which tests are included.
            newSuite = new TestSuite(XMLTest.class);
        }
        if (newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(XMLTest.class);
        }
        // The caller gets the class suite wrapped in CommonUtilsTestSetup, not the bare TestSuite.
        return new CommonUtilsTestSetup(newSuite);
    }
}
