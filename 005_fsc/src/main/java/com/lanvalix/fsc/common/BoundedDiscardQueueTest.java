/*
 * Defines a JUnit 3 test case whose one test method is an empty placeholder, run either standalone
 * through main and the text runner or through suite(), which wraps the reflective suite in
 * CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class BoundedDiscardQueueTest extends TestCase
{

    public BoundedDiscardQueueTest(String name)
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
     * Empty body always passes; it exists so reflection finds at least one test method.
     */
    public void testPlaceHolder() throws Exception
    {
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static void main(String[] args)
    {
        String[] s =
        { "-noloading", BoundedDiscardQueueTest.class.getName() };
        // TestRunner.main ends the JVM with an exit status reflecting success, failure or error.
        TestRunner.main(s);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(BoundedDiscardQueueTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
