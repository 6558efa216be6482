/*
 * Checks that running PostInfo.doIt records a post time in the static PostAppInfo state, resetting
 * that state around every test so the starting value is zero.
 */
package com.lanvalix.fsc.destiny.client.apps.postinfo;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PostAppInfoTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	
	private static BaseTestSetup setup = null;
	
	public PostAppInfoTest(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		// Reset before and after each test so the static post time starts at zero and nothing
		// leaks into other tests.
		PostAppInfo.reset();
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		PostAppInfo.reset();
		super.tearDown();
	}

	public void testPostAppInfoSetsPostTime() throws Exception
	{
		assertEquals("Post time should be zero", 0L, PostAppInfo.getPostTime());
		// Runs with a single empty argument, null and false; afterwards the post time must be
		// positive.
		PostInfo.doIt(new String[]{""}, null, false);
		assertTrue("Post time wasn't set", (PostAppInfo.getPostTime() > 0L));
	}
	
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[]{PostAppInfoTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// The explicit test keeps the count at one, so the suite is replaced by
		// getSpecificTestMethods only when test_type is set.
		newSuite.addTest(new PostAppInfoTest("testPostAppInfoSetsPostTime"));

		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(PostAppInfoTest.class);
		}
		
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
