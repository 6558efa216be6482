/*
 * Checks that StartDestinyStep runs the config.bat script from the install's fsc/bin directory
 * before starting the service. The test builds a throwaway install tree with jboss/bin and fsc/bin
 * under the temp directory and points UpgradeInfo at it. It then places a small batch script in
 * fsc/bin that writes wrapper.conf into jboss/bin. The step is forced to fail after that point,
 * and the test judges whether the script ran only by whether wrapper.conf appeared. The tree is
 * deleted afterwards whatever the result.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.StartDestinyStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class StartDestinyStepTest 
        extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true; 
    /**
     * Assigned in suite() to the BaseTestSetup that wraps this class's tests.
     */
    public static BaseTestSetup setup = null;

    public StartDestinyStepTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() throws Exception {
        UpgradeInfo.reset();
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testConfigGetsRun() throws Exception {
        
        StartDestinyStep step = new StartDestinyStep();

        // The millisecond suffix gives each run its own directory, so files from an earlier run
        // cannot make wrapper.conf already exist.
        String tempDirStr = FileHelper.getTmpDir() + "FSC-DestinyTestConfig" + System.currentTimeMillis() + "/";
        
        File tempDir = new File(tempDirStr);
        
        File jbossBinDir = new File(tempDir, "jboss/bin"); 
        jbossBinDir.mkdirs();
        
        File fscBinDir = new File(tempDir, "fsc/bin");
        fscBinDir.mkdirs();
        
        // The step resolves its bin directories from this path, so it must point at the temp tree
        // before run().
        UpgradeInfo.setFscDestinyPath(tempDir.getAbsolutePath());

        // config.bat writes a line to the "wrapper.conf" file.
        File wrapperConf = new File(jbossBinDir, "wrapper.conf");

        // config.bat makes it easy to tell validate if the config.bat file is running.
        File configBat = FileHelper.createTempBarcodeFile("@echo off\r\n" +
                                                          "echo whatever > ..\\..\\jboss\\bin\\wrapper.conf");
        
        // Put config.bat in the fsc\bin "package" directory
        configBat.renameTo(new File(fscBinDir, "config.bat"));
        
        // Everything created from here on lives under tempDir, which the finally block removes.
        try {
            // Force the upgrade to fail at this step.
            UpgradeInfo.getUpgradeProperties().setProperty("StartDestinyService.forcefail","true");
            
            // Checked before run(), so a wrapper.conf seen afterwards can only have come from the
            // step.
            assertFalse("wrapper.conf should not exist)", wrapperConf.exists());
            
            step.run();
            
            assertTrue("Config.bat did not run (wrapper.conf does not exist)", wrapperConf.exists());
        } finally {
            // Removes the whole temp tree, including config.bat and wrapper.conf, even when an
            // assertion fails.
            FileHelper.deleteDirectoryAndContents(tempDir);
        }
    }
    
    public static void main(String args[]) {
        DestinyConfigurator.configure();

        String[] testCaseName = { StartDestinyStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // If running as part of the entire test, return the entire test suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        if (testType != null || newSuite == null ||
                newSuite.countTestCases() < 1) {
            // Builds the suite from this class's test methods through the shared test base.
            newSuite = DestinyTestCase.getSpecificTestMethods(StartDestinyStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    
    }
}
