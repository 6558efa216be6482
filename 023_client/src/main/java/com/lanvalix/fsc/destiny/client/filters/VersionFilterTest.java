package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * VersionFilterTest extends the JUnit basic framework for testcases
 * The purpose of this class is to implement unit tests for the various methods 
 * in VersionFilter class
 */
public final class VersionFilterTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Constructor for VersionFilterTest
     */
    public VersionFilterTest(String name) {
        super(name);
    }

    /**
     * sets up before a unit test case method is run
     * use for things like initializing variables, allocating resources, etc
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * tears down after a unit test case method is run
     * use to reclaim resources and make sure all test varables are nulled out
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testGetReplacementTarget() throws Exception {
        // setup
        VersionFilter filter = new VersionFilter();
        // Each row is {input, expected output}, and each row draws its own RandomHelper.getMD5()
        // value. Only a hash between two dots, after a base name and before an extension, is
        // stripped, so "prototype.<hash>.js" gives "prototype.js". Leaving out either dot, the
        // extension or the base name must give null, as must the empty string.
        String[][] TEST_CASES = {
                {"", null},
                {"http://localhost/common/prototype.js", null},
                {"http://localhost/common/prototype."+RandomHelper.getMD5()+".js", "http://localhost/common/prototype.js"},
                {RandomHelper.getMD5(), null},
                {"http://localhost/common/prototype"+RandomHelper.getMD5()+".js", null},
                {"http://localhost/common/prototype."+RandomHelper.getMD5()+"js", null},
                {"http://localhost/common/prototype"+RandomHelper.getMD5()+"js", null},
                {"."+RandomHelper.getMD5()+".", null},
                {"http://localhost/common/prototype."+RandomHelper.getMD5(), null},
                {RandomHelper.getMD5()+".js", null},                
        }; 
        
        // exercise and verify fail case
        try {
            // A null input must throw NullPointerException rather than return null.
            filter.getReplacementTarget(null);
            fail("Expect a null pointer exception in this case");
        } catch (NullPointerException ex) {
            // expected            
        }
        
        // exercise and verify pass case(s)
        for (int i=0; i<TEST_CASES.length; i++) {
            // The input is echoed in the message so a failing row can be identified even though
            // its hash changes on every run.
            assertEquals("Unexpected output for input=["+TEST_CASES[i][0]+"]", TEST_CASES[i][1], filter.getReplacementTarget(TEST_CASES[i][0]));
        }
    }

    /**
     * Main method that runs the test cases for this file
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { VersionFilterTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Creates a test suite and adds the test case methods
     * for this test class. Returns a test suite of all the test methods to run
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new VersionFilterTest("testGetReplacementTarget"));
        // One test was already added above, so this replacement happens only when the test_type
        // system property is set.
        if ( ( testType != null ) || ( newSuite == null )|| ( newSuite.countTestCases() < 1 )) {
            newSuite = getSpecificTestMethods(VersionFilterTest.class);
        } 
        return newSuite;
    }

}
