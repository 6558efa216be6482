/*
 * Holds a JUnit 3 test case with a single empty placeholder test; main hands the class name to the
 * text runner, and suite() builds the test set by reflection and returns it wrapped in
 * CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class BaseRandomHelperTest extends TestCase
{

    public BaseRandomHelperTest(String name)
    {
        super(name);
    }

    public void setup() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testPlaceHolder() throws Exception
    {
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static void main(String[] args)
    {
        String[] s =
        { "-noloading", BaseRandomHelperTest.class.getName() };
        TestRunner.main(s);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite counts zero cases, so this branch runs whether or not the
        // test_type property is set.
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(BaseRandomHelperTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
