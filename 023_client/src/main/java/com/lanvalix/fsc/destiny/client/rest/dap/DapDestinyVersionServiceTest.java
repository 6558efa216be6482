/*
 * Checks that the API version returned by DapDestinyServiceTestHelper is the Integer 1. The test
 * can run through main, which sets a system property, configures logging and passes the class name
 * to DestinyTestRunner, or through suite, which wraps the selected test methods in a BaseTestSetup
 * kept in a static field.
 */
package com.lanvalix.fsc.destiny.client.rest.dap;

import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DapDestinyVersionServiceTest extends BaseAnyDestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	
	/**
	 * Holds the wrapper built by suite(), and stays null when the class is run without it.
	 */
	private static BaseTestSetup setup = null;
	
	public DapDestinyVersionServiceTest(String testName)
	{
		super(testName);
	}
	
	@Override public void setUp() throws Exception
	{
		super.setUp();
	}
	
	@Override public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void testGetApiVersion() throws Exception
	{
		Integer version = DapDestinyServiceTestHelper.doGetApiVersion();
		// The null check comes first so that a missing result is reported as "version object"
		// rather than as a value mismatch.
		assertNotNull("version object",version);
		assertEquals("version value",Integer.valueOf(1),version);
	}
	
	public static void main(String[] args)
	{
		// The property is set before the runner starts, so it is already in place when the tests
		// execute.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = {DapDestinyVersionServiceTest.class.getName()};
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}
	
	/**
	 * When running from JUnit, you can just choose this method to run instead of
	 * main().
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		
		// A freshly built TestSuite counts zero test cases, so this condition holds whether or not
		// test_type is set.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(DapDestinyVersionServiceTest.class);
		}
		
		// The same wrapper object is both returned and stored in the static field.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
