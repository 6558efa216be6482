/*
 * Checks that the Universal Discovery service reports API version 11, as a JUnit 3 test class.
 * suite() gathers the test methods and wraps them in a BaseTestSetup kept in a static field, while
 * main sets a leftover-data property, configures logging and passes the class name to the runner.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Universal Discovery service tests specific to API versioning.
 */
public class UniversalDiscoveryVersionServiceTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	private static BaseTestSetup setup = null;

	public UniversalDiscoveryVersionServiceTest(String testName)
	{
		super(testName);	
	}

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void testGetApiVersion() 
		throws Exception
	{
		Integer version = UniversalDiscoveryServiceTestHelper.doGetApiVersion();
		
		assertNotNull("version object", version);
		// The helper's result must equal exactly 11.
		assertEquals("version value", 
				Integer.valueOf(11),
				version);
	}

	public static void main(String[] args)
	{
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = { UniversalDiscoveryVersionServiceTest.class.getName() };
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A new TestSuite holds no tests, so this branch always runs and getSpecificTestMethods
		// supplies the tests whatever test_type holds.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryVersionServiceTest.class);
		}

		// The runner receives this wrapper rather than the bare suite.
		setup = new BaseTestSetup(newSuite);

		return setup;
	}
}
