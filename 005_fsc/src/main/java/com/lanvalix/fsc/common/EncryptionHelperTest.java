/*
 * Defines a JUnit 3 test case whose only test, testPlaceHolder, is empty, plus a console main and
 * a suite wrapped in CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EncryptionHelperTest extends TestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * begin-user-doc Constructor end-user-doc
	 */
	public EncryptionHelperTest(String name)
	{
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

    /**
     * An empty test keeps the reflective suite non-empty; JUnit 3 adds a failing warning for a
     * class with no test methods.
     */
    public void testPlaceHolder() throws Exception
    {
    }

	/**
	 * begin-user-doc Execute the test cases in console mode End-user-doc
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
	    String[] s = { "-noloading", EncryptionHelperTest.class.getName() };
	    TestRunner.main(s);
	}

	/**
	 * begin-user-doc Returns the test suite end-user-doc
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The fresh suite has no tests, so it is always replaced by one built from every test
		// method of this class.
		if (testType != null || newSuite.countTestCases() < 1)
		{
			newSuite = new TestSuite(EncryptionHelperTest.class);
		}
		return new CommonUtilsTestSetup(newSuite);
	}
}
