/*
 * Unit tests check that BaseCheckerStep.isParentAndChildrenPassed follows the pass flag of a
 * parent step and of its one child, by changing the flag on one of them at a time. Two stub
 * subclasses fill in the abstract step members with fixed answers, and the parent adds its child
 * in its constructor so tests can reach it through getChildren().get(0). setUp clears the shared
 * UpgradeInfo state before each test. suite() wraps the selected test methods in BaseTestSetup,
 * and main sets up logging and runs the class through DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.BaseCheckerStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests functionality of BaseCheckerStep.
 */
public final class BaseCheckerStepTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	
	public static BaseTestSetup setup = null;

	public BaseCheckerStepTest(String testName )
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		// Resetting the static upgrade state first keeps one test's settings from leaking into the
		// next.
		UpgradeInfo.reset();

		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}


	public void testIsParentAndChildrenPassed_Parent() throws Exception
	{
		TestParentStep parent = new TestParentStep();
		parent.setPassFlag_TestingPurposesOnly(true);
		
		// Only the parent flag has been set here, so the test expects the untouched child not to
		// block a passing result.
		assertEquals(true, parent.isParentAndChildrenPassed());

		parent.setPassFlag_TestingPurposesOnly(false);
		
		assertEquals(false, parent.isParentAndChildrenPassed());
	}
	
	public void testIsParentAndChildrenPassed_Child() throws Exception
	{
		TestParentStep parent = new TestParentStep();

		// The child is the single entry added by the TestParentStep constructor, so index 0 always
		// finds it.
		BaseCheckerStep child = (BaseCheckerStep) parent.getChildren().get(0);
		child.setPassFlag_TestingPurposesOnly(true);
		
		assertEquals(true, parent.isParentAndChildrenPassed());

		child.setPassFlag_TestingPurposesOnly(false);
		
		assertEquals(false, parent.isParentAndChildrenPassed());
	}

	public static class TestChildStep extends BaseCheckerStep
	{
		public String getStepName() {return null;}
		public boolean run() throws Exception {return false;}
		public boolean recover() throws Exception {return false;}
		public boolean isCrippled() throws Exception {return false;}
		public boolean cleanup() throws Exception {return false;}
		public boolean isHidden() {return false;}
		public boolean isAlwaysExecute() {return false;}
	}

	public static class TestParentStep extends BaseCheckerStep
	{
		public TestParentStep()
		{
			// Exactly one child is added, which is what the child test's get(0) relies on.
			addChild(new TestChildStep());
		}
		public String getStepName() {return null;}
		public boolean run() throws Exception {return true;}
		public boolean recover() throws Exception {return false;}
		public boolean isCrippled() throws Exception {return false;}
		public boolean cleanup() throws Exception {return false;}
		public boolean isHidden() {return false;}
		public boolean isAlwaysExecute() {return false;}
	}



	public static void main(String[] args)
	{
		String[] testCaseName = new String[] {BaseCheckerStepTest.class.getName()};

		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A newly built TestSuite holds no test cases, so this condition holds and the suite is
		// filled from getSpecificTestMethods.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(BaseCheckerStepTest.class);
		}

		// The wrapper is also kept in the static setup field as well as returned.
		setup = new BaseTestSetup(newSuite);

		return setup;
	}

}
