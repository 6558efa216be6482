/*
 * Declares a JUnit 3 test case with only an empty placeholder test; suite() collects it by
 * reflection and wraps it in CommonUtilsTestSetup, while main runs the class through the text
 * runner.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CSVWriterTest extends TestCase
{

    public CSVWriterTest(String name)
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
        { "-noloading", CSVWriterTest.class.getName() };
        TestRunner.main(s);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // The empty TestSuite above always counts zero cases, so the reflective suite is built
        // regardless of test_type.
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(CSVWriterTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
