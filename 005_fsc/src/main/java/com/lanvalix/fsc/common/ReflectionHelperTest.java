package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Holds a single placeholder test so the class still forms a runnable suite.
 */
public class ReflectionHelperTest extends TestCase {

    /** static variable to hold the value 'UNIT' */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Creates new <code>ReflectionHelperTest</code>
     * @param name
     */
    public ReflectionHelperTest(String name) {
        super(name);
    }

    /**
     * Delegates to the superclass set-up.
     * @throws Exception
     */
    public void setup() throws Exception {
        super.setUp();
    }

    /**
     * This method will run 'after' each test method
     * @throws Exception
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * JUnit 3 adds a failing warning test to a suite built from a class with no test methods. This
     * empty test avoids that.
     */
    public void testPlaceHolder() throws Exception {

    }

    /**
     * Start the test.
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        String[] s = { "-noloading", ReflectionHelperTest.class.getName() };
        TestRunner.main(s);
    }

    /**
     * Creates the test suite.
     * @return a test suite (<code>TestSuite</code>) that includes all methods
     *         starting with "test"
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The new suite is empty, so this branch always runs and every test method is included.
        if (testType != null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(ReflectionHelperTest.class);
        }
        return new CommonUtilsTestSetup(newSuite);
    }
}
