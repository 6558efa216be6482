/*
 * A unit test checks how InitializeUpgraderStep's recover-properties step turns the stored
 * keywordServiceInstalled entry into UpgradeInfo.isKeywordServiceInstalled. Each case writes a
 * value into the shared recover properties, builds a new step and calls
 * TESTONLY_doRecoverPropertiesStep, then reads the flag back. setUp resets UpgradeInfo after
 * super.setUp so each test starts from a cleared state. suite() and main select and run the test
 * the same way as the other step tests.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.InitializeUpgraderStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class InitializeUpgraderStepTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	
	public static BaseTestSetup setup = null;
	
	public InitializeUpgraderStepTest(String testName)
	{
		super(testName);
	}
	
	public void setUp() throws Exception
	{
		super.setUp();
		UpgradeInfo.reset();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void testRecoverPropertiesStepParsesKeywordProperty() throws Exception
	{
		// The key is the step class's simple name plus ".keywordServiceInstalled", so renaming
		// InitializeUpgraderStep changes the key the step looks for.
		String recoverKey = InitializeUpgraderStep.class.getSimpleName() + "." + "keywordServiceInstalled";
		UpgradeInfo.getRecoverProperties().put(recoverKey, "false");
		// The destiny path is pointed at the temporary directory before any step is built, so the
		// step has a folder to work in.
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
		
		InitializeUpgraderStep step = new InitializeUpgraderStep();
		step.TESTONLY_doRecoverPropertiesStep();
		assertFalse("Keyword service should not show as installed", UpgradeInfo.isKeywordServiceInstalled());
		
		UpgradeInfo.getRecoverProperties().put(recoverKey, "true");
		// A new step is built for each case so that nothing from the previous call carries over.
		step = new InitializeUpgraderStep();
		step.TESTONLY_doRecoverPropertiesStep();
		assertTrue("Keyword service should show as installed", UpgradeInfo.isKeywordServiceInstalled());
	
		// A value that is neither "true" nor "false" is expected to be read as not installed.
		UpgradeInfo.getRecoverProperties().put(recoverKey, "urmom");
		step = new InitializeUpgraderStep();
		step.TESTONLY_doRecoverPropertiesStep();
		assertFalse("Keyword service should not show as installed", UpgradeInfo.isKeywordServiceInstalled());
	}
	
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		
		String[] testCaseName = { InitializeUpgraderStepTest.class.getName()};	
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(InitializeUpgraderStepTest.class);
		}
		
		// The wrapper is kept in the static setup field as well as returned.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
