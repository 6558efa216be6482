/*
 * Tests WriteJBossStartupPropertiesStep by pointing UpgradeInfo at the temp directory, creating
 * jboss/bin there, running the step and reading back the jboss_startup.properties file it is
 * expected to write. The test checks that the file exists, holds more than 10 bytes and loads to
 * exactly three entries; the jboss tree is deleted in finally whether or not the assertions pass.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.common.CommonHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.WriteJBossStartupPropertiesStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class WriteJbossStartupPropertiesStepTest extends DestinyTestCase {	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
    public static BaseTestSetup setup = null;

	public WriteJbossStartupPropertiesStepTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
        // Clears the static UpgradeInfo state before each test, since the FSC path set in testRun
        // would otherwise carry into the next test.
        UpgradeInfo.reset();		
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testRun() throws Exception {
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());

        File expectedPropsFile = null;
		try {
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
			File jbossBin = new File(FileHelper.getTmpDir() + "/jboss/bin");			
			jbossBin.mkdirs();	
			
			// Only the expected path is built here; the step must create the file itself, and the
			// exists check below fails if it writes anywhere else.
			expectedPropsFile = new File(jbossBin, "jboss_startup.properties");	
			
			WriteJBossStartupPropertiesStep step = new WriteJBossStartupPropertiesStep();				
			assertTrue(step.run());
			
			assertTrue("no props file found", expectedPropsFile.exists());
			assertTrue("empty props file", expectedPropsFile.length() > 10);
			
			Properties p = CommonHelper.loadProperties(expectedPropsFile.getAbsolutePath());
			// Exactly three keys: both disable flags must be the string "true", and the
			// unavailable message only has to be present.
			assertEquals("no props", 3, p.size());
			assertEquals("bad prop", "true", p.get("DISABLE_JOB_MANAGER"));
			assertEquals("bad prop for Joblets", "true", p.get("DISABLE_CHURCHILL_JOBLET_MANAGER"));
			assertNotNull("bad prop2", p.get("SYSTEM_UNAVAIL_MESSAGE"));			
		}
		finally {
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/jboss");
		}
	}	
	
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {WriteJbossStartupPropertiesStepTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
    public static Test suite() {
        // !TEST-SUITE-BOILERPLATE-START!
        String testType = System.getProperty("test_type");
        // One test is added by hand below, so with no test_type property the suite keeps just
        // testRun; when test_type is set, the suite is replaced by getSpecificTestMethods for this
        // class.
        TestSuite newSuite = new TestSuite();
        // !TEST-SUITE-BOILERPLATE-END!

        // !TEST-SUITE-ANNOTATION-START!
        newSuite.addTest(new WriteJbossStartupPropertiesStepTest("testRun"));
        // !TEST-SUITE-ANNOTATION-END!

        if ((testType == null) && (newSuite != null) && newSuite.countTestCases() >= 1) {
            // keep the tests already in the suite
        } else {
            newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(WriteJbossStartupPropertiesStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }	
}
