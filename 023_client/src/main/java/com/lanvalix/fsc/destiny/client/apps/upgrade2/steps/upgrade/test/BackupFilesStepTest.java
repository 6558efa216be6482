/*
 * Unit tests for BackupFilesStep set values on the static UpgradeInfo and then check the results
 * of the step's run and isCrippled. testRun builds a file structure from
 * BackupFilesStep.FILES_TO_BACKUP under a temp folder, runs the step and deletes the folder
 * afterwards. This class extends plain TestCase with no setUp, so nothing in it resets UpgradeInfo
 * between tests; values set here, such as the added Database and the server-up flag, stay in place
 * afterwards.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.BackupFilesStep;
import com.lanvalix.fsc.destiny.util.TestFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class BackupFilesStepTest extends TestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public static final boolean RUNS_STANDALONE = true;
  
  public BackupFilesStepTest(String testName) {
    super(testName);
  }
  
  public void testRun() throws Exception {

    BackupFilesStep step = new BackupFilesStep();

    UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testBackupStep/");

    try {

      // create the files to back up, including the transform file
      TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), BackupFilesStep.FILES_TO_BACKUP);

      File testTransformDirectory = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/transform/");

      // Before the run the transform folder holds exactly the one file created by the test
      // structure, so the count of 2 after run() is the single file the step adds there.
      assertEquals("Number of files", 1, testTransformDirectory.list().length);

      step.run();
      
      assertEquals("Number of files", 2, testTransformDirectory.list().length);

    } finally {
      // delete the test folder
      FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
    }

  }
  
  public void testIsCrippled_DestinyIsRunning() throws Exception {

    BackupFilesStep step = new BackupFilesStep();

    // A database is registered before the flag is toggled, so isCrippled is checked with a
    // database present; the result then follows the detected.destiny.server.up property, where
    // "true" gives crippled and "false" gives not crippled.
    UpgradeInfo.addDatabase(new Database());
    UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");

    // make sure we say we are true
    assertEquals("Step should be crippled because Destiny is running", true, step.isCrippled());

    UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");

    // make sure we say we are false
    assertEquals("Step should not be crippled", false, step.isCrippled());
  }

  public static void main(String[] args) {
    DestinyConfigurator.configure();

    String[] testCaseName = { BackupFilesStepTest.class.getName() };

    TestRunner.main(testCaseName);
  }

  public static Test suite() {
    // check for the test type system property.
    // if it does not exist or
    // if it does exist and does exist in this class, return the methods.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    
    if(testType != null) {
      // A new suite is always empty here, so this branch runs whenever test_type is set, just like
      // the else branch.
      if (newSuite == null || newSuite.countTestCases() < 1) {
          newSuite = DestinyTestCase.getSpecificTestMethods(BackupFilesStepTest.class);
      } 
    } else {
      newSuite = DestinyTestCase.getSpecificTestMethods(BackupFilesStepTest.class);
    }
    // The suite is wrapped in CommonUtilsTestSetup rather than the BaseTestSetup used by the other
    // step test.
    return new CommonUtilsTestSetup(newSuite);
    
    
  }
}
