package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class StringListWriterTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * @param name
	 */
	public StringListWriterTest(String name)
	{
		super(name);
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testStringWriter() throws Exception
	{
		StringListWriter w = new StringListWriter();
		w.write("s1");
		w.write("s2");
		// Each write call adds one entry, kept in call order, so index 0 holds the first string
		// written.
		assertEquals(2, w.getStrings().size());
		assertEquals("s1", w.getStrings().get(0));
		assertEquals("s2", w.getStrings().get(1));
	}

	/**
	 * run me to test w/ the test runner
	 * 
	 * @param args
	 *          - not used
	 */
	public static void main(String args[])
	{
		String[] testCaseName = { StringListWriterTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
		return;
	}

	/**
	 * Build up the suite of test methods
	 */
	public static Test suite()
	{
		// get the test type we're supposed to run.
		String testType = System.getProperty("test_type");

		// get the suite of tests
		TestSuite newSuite = new TestSuite();
		// build a class specific test suite
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			// A fresh TestSuite has zero cases, so this branch is always taken regardless of
			// test_type.
			newSuite = (TestSuite) getSpecificTestMethods(StringListWriterTest.class);
		}
		return newSuite;
	}
}
