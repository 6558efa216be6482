/*
 * Declares a JUnit 3 test case whose only test is an empty placeholder; it can be run from the
 * command line through the text runner, or gathered by suite(), which wraps the reflectively built
 * suite in CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class Base64Test extends TestCase
{
    public Base64Test(String name)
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

    /**
     * Passes trivially; having one test method keeps TestSuite from adding its failing "no tests
     * found" warning.
     */
    public void testPlaceHolder() throws Exception
    {
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static void main(String[] args)
    {
        String[] s =
        { "-noloading", Base64Test.class.getName() };
        TestRunner.main(s);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(Base64Test.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
