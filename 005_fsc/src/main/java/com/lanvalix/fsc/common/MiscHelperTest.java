/*
 * Tests for a general-purpose helper class, with only a placeholder test so far. suite() always
 * builds a suite from this class's test methods and hands it to CommonUtilsTestSetup, which is
 * returned as the test. main runs that suite in the JUnit text runner.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MiscHelperTest extends TestCase {
   
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public MiscHelperTest(String name) {
        super(name);
    }

    public void setup() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testPlaceHolder() throws Exception
    {                
    }
    
    public static void main(String[] args) {
        String[] s = {"-noloading", MiscHelperTest.class.getName()};
        TestRunner.main(s);
    }

    public static Test suite() {
        String testType = System
                .getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The suite created just above holds no tests, so countTestCases() < 1 is always true and
        // the class's methods are loaded whatever the test_type property says.
        if ( (testType != null)
                || (newSuite.countTestCases() < 1) ) {
            newSuite = new TestSuite(MiscHelperTest.class);
        } 
        return new CommonUtilsTestSetup(newSuite);
    }
}
