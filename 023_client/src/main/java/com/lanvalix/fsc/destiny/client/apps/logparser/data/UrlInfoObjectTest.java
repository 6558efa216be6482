/*
 * JUnit tests for UrlInfoObject's two accumulators. The request count starts at zero and rises by
 * one per incrementCount call. Total millis starts at zero and sums every addToTotalMillis
 * argument. main configures logging and runs the class through DestinyTestRunner, and suite
 * decides which methods run.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

final public class UrlInfoObjectTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public UrlInfoObjectTest(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testIncrementCount() throws Exception
	{
		UrlInfoObject uio = new UrlInfoObject();

		// A fresh object reads 0, and two increments read 1 and then 2, so each call adds exactly
		// one.
		assertEquals(0L, uio.getCount());

		uio.incrementCount();
		assertEquals(1L, uio.getCount());

		uio.incrementCount();
		assertEquals(2L, uio.getCount());
	}

	public void testAddToMillis() throws Exception
	{
		UrlInfoObject uio = new UrlInfoObject();

		assertEquals(0L, uio.getTotalMillis());

		// Additions accumulate rather than replace: 100 and then 223 give 323.
		uio.addToTotalMillis(100L);
		assertEquals(100L, uio.getTotalMillis());

		uio.addToTotalMillis(223L);
		assertEquals(323L, uio.getTotalMillis());
	}

	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[] { UrlInfoObjectTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite suite = new TestSuite();

		// Nothing is added to this suite, so its count is zero and the method returns
		// DestinyTestCase.getSpecificTestMethods for this class whatever test_type holds.
		if(testType == null && suite != null && suite.countTestCases() >= 1)
			return suite;
		else
			return DestinyTestCase.getSpecificTestMethods(UrlInfoObjectTest.class);
	}

}
