/*
 * Unit tests for BackupFSCDestinyStep drive the step through the static UpgradeInfo state rather
 * than through constructor arguments: each test sets properties, the database version or the FSC
 * Destiny path on UpgradeInfo, then builds a step and calls isCrippled, deleteOldJarFiles or
 * zipDirectory. setUp resets UpgradeInfo before each test so settings made by one test do not
 * carry into the next. Tests that write to disk build a folder tree under the temp directory or
 * C:/temp and delete it in a finally block, whether or not the assertions pass. suite() collects
 * the test methods through DestinyTestCase and wraps them in a BaseTestSetup.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.ZipFileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.BackupFSCDestinyStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class BackupFSCDestinyStepTest extends DestinyTestCase {
  
  public final static String TEST_ALL_TEST_TYPE = "UNIT";

  public static final boolean RUNS_STANDALONE = true;

  /**
   * Set by suite() to the BaseTestSetup it returns; stays null until suite() has run.
   */
  public static BaseTestSetup setup = null;
  
  public BackupFSCDestinyStepTest(String testName) {
    super(testName);
  }

  /**
   * UpgradeInfo is static and shared by all tests, so it is reset before each one;
   * testIsCrippled_FSCDestinyNotDefined depends on this to start with no FSC Destiny path.
   */
  public void setUp() throws Exception {
    UpgradeInfo.reset();
    super.setUp();
  }
  
  public void tearDown() throws Exception {
    super.tearDown(); 
  }
  
  /**
   * Records zero free space for the temp drive and still expects the step to report not crippled,
   * with a district resources folder present and the FSC Destiny path pointing at an existing
   * folder.
   */
  public void testIsNotCrippled_NoSpaceAvailable() throws Exception {
    BackupFSCDestinyStep step = new BackupFSCDestinyStep();
    File resourcesFolder = new File("C:/temp/fsc/districtResources");
    try {
      // make sure district resources are defined
      resourcesFolder.mkdirs();
      
      // set the drive space to 0
      String tempDrive = String.valueOf(UpgradeHelper.getTempFolder().charAt(0));
      // The property key uses the lower-case drive letter, so a temp folder of C:\Temp gives the
      // key detected.space.on.app.drive.c.
      tempDrive = tempDrive.toLowerCase();
      UpgradeInfo.getUpgradeProperties().setProperty("detected.space.on.app.drive." +
          tempDrive, "0");

      // point the FSC Destiny folder at a real folder on c:
      UpgradeInfo.setFscDestinyPath("C:/temp");
      
      assertTrue("No drive space, should not be crippled", !step.isCrippled());
    } finally {
      FileHelper.deleteDirectoryAndContents(resourcesFolder);
    }
  }
  
  /**
   * Mirrors the zero-space test, but builds everything on the temp folder's drive instead of a
   * fixed C:, and records a backup size of 100 against about 5 GB free.
   */
  public void testNotIsCrippled_SpaceIsAvailable() throws Exception {
    BackupFSCDestinyStep step = new BackupFSCDestinyStep();
    File resourcesFolder = null;
    try {
      String tempDrive = String.valueOf(UpgradeHelper.getTempFolder().charAt(0));
      tempDrive = tempDrive.toLowerCase();
      resourcesFolder = new File(tempDrive + ":/temp/fsc/districtResources");
      resourcesFolder.mkdirs();
      UpgradeInfo.getUpgradeProperties().setProperty("detected.fsc.destiny.backup.size", "100");
      
      // 5*1024*1024 is computed as an int (5,242,880) and only the final *1024L widens to long,
      // giving 5,368,709,120 bytes (5 GiB) without int overflow.
      UpgradeInfo.getUpgradeProperties().setProperty("detected.space.on.app.drive." +
          tempDrive, String.valueOf(5*1024*1024*1024L));

      // point the FSC Destiny folder at a real folder on the temp drive
      UpgradeInfo.setFscDestinyPath(tempDrive + ":/temp");
      
      assertTrue("Plenty of drive space, should not be crippled", !step.isCrippled());
    } finally {
      FileHelper.deleteDirectoryAndContents(resourcesFolder);
    }
  }
  
  public void testIsCrippled_FSCDestinyNotDefined() throws Exception {
    BackupFSCDestinyStep step = new BackupFSCDestinyStep();

    // Checks the premise of the test: the reset in setUp must have left no FSC Destiny path,
    // otherwise the crippled check below would be testing a different case.
    assertEquals(null, UpgradeInfo.getFscDestinyPath());

    assertEquals("FSC Destiny not defined, should be crippled", true, step.isCrippled());
  }
  
  /**
   * Creates jars named FSC-Destiny_99-... and FSC-Destiny_100-..., expects deleteOldJarFiles to
   * remove both under database version 10.0, then calls it again under 10.1 on the now empty
   * folder, which must also leave zero jars.
   */
  public void testBackupDeletesOldJar() throws Exception {

    String fscDestinyFolder = System.getProperty("java.io.tmpdir") + "/fsc-destiny/";
    new File(fscDestinyFolder).mkdir();
    
    try {
      
      /* make sure there are no .jar files */
      List filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      // Starting from zero jars means the later counts of 2 and 0 reflect only the files this test
      // writes.
      assertEquals("Should be NO .jar files", 0, filesList.size());
      

      // for the database 10.0 there should be no jars
      
      UpgradeInfo.setDbVersion("10.0");
      
      /* make 2 jars */
      String filename1 = fscDestinyFolder + "/FSC-Destiny_" + "99" + "-" + "2343243.jar";
      FileHelper.writeLine("fart", filename1, "windows-1252", false);
      String filename2 = fscDestinyFolder + "/FSC-Destiny_" + "100" + "-" + "1111113.jar";
      FileHelper.writeLine("fart", filename2, "windows-1252", false);
      
      /* make sure both exist */
      filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be only 2 .jar files", 2, filesList.size());
      
      BackupFSCDestinyStep step = new BackupFSCDestinyStep();     
      UpgradeInfo.setFscDestinyPath(fscDestinyFolder);
      
      step.deleteOldJarFiles();
      
      filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be NO .jar files", 0, filesList.size());
      
      // for the database 10.1 there should be no jars
      
      UpgradeInfo.setDbVersion("10.1");
      step = new BackupFSCDestinyStep();     
      UpgradeInfo.setFscDestinyPath(fscDestinyFolder);

      step.deleteOldJarFiles();
      
      filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be NO .jar files", 0, filesList.size());
      
    } finally {
      FileHelper.deleteDirectoryAndContents(fscDestinyFolder);
    }
    
  }

  /**
   * Builds a tree with a file in the root, files inside districtResources,
   * districtResources.folder1 and districtResources.folder2, and a file inside
   * helloDistrictResources, zips the FSC Destiny folder, unzips the result and checks which files
   * came through. The expected outcome is that districtResources and each
   * districtResources.<suffix> folder are left out, while a folder whose name only ends in
   * DistrictResources is kept.
   */
  public void testNewJarDoesNotIncludeAnyDistrictResourcesFolders() throws Exception {
    String fscDestinyFolder = System.getProperty("java.io.tmpdir") + "/fsc-destiny/";
    String districtResourceFolder = System.getProperty("java.io.tmpdir") + "/fsc-destiny/fsc/districtResources";
    String districtResourceFolder1 = System.getProperty("java.io.tmpdir") + "/fsc-destiny/fsc/districtResources.folder1";
    String districtResourceFolder2 = System.getProperty("java.io.tmpdir") + "/fsc-destiny/fsc/districtResources.folder2";
    String nonDistrictResourceFolder = System.getProperty("java.io.tmpdir") + "/fsc-destiny/fsc/helloDistrictResources";
    String resourceFilePath = districtResourceFolder + "/noexist.txt";
    String resourceFilePath1 = districtResourceFolder1 + "/noexist.txt";
    String resourceFilePath2 = districtResourceFolder2 + "/noexist.txt";
    String existingFilePath = fscDestinyFolder + "/shouldExist.txt";
    String nonResourceFilePath = nonDistrictResourceFolder + "/shouldExist.txt";
    String jarPath = System.getProperty("java.io.tmpdir") + "backupTest";
    new File(fscDestinyFolder).mkdir();
    try {
      new File(districtResourceFolder).mkdirs();
      new File(districtResourceFolder1).mkdirs();
      new File(districtResourceFolder2).mkdirs();
      new File(nonDistrictResourceFolder).mkdirs();
      File resourceFile = new File(resourceFilePath);
      File resourceFile1 = new File(resourceFilePath1);
      File resourceFile2 = new File(resourceFilePath2);
      File existingFile = new File(existingFilePath);
      File nonResourceFile = new File(nonResourceFilePath);
      FileHelper.writeBarcodeFile(resourceFile, "12345");
      FileHelper.writeBarcodeFile(resourceFile1, "12345");
      FileHelper.writeBarcodeFile(resourceFile2, "12345");
      FileHelper.writeBarcodeFile(existingFile, "12345");
      FileHelper.writeBarcodeFile(nonResourceFile, "12345");
      File jarFile = new File(jarPath);
      jarFile.mkdirs();      
      BackupFSCDestinyStep step = new BackupFSCDestinyStep();
      UpgradeInfo.setFscDestinyPath(fscDestinyFolder);
      // Only the output path is passed; the folder being zipped is the FSC Destiny path set on the
      // line above.
      step.zipDirectory(jarPath + "/backupTest.jar");
      assertTrue("jar should exist", new File(jarPath).exists());
      // The jar is unpacked into the same folder that holds it, so the extracted paths sit beside
      // backupTest.jar under jarPath.
      ZipFileHelper.unzipFile(jarPath + "/backupTest.jar", jarPath);
      assertTrue("Existing file in root should exist.", new File(jarPath + "/shouldExist.txt").exists());
      assertTrue("Existing file in non district Resources should exist.", new File(jarPath + "/fsc/helloDistrictResources/shouldExist.txt").exists());
      assertFalse("Existing file in district Resources should NOT exist.", new File(jarPath + "/fsc/districtResources/noexist.txt").exists());
      assertFalse("Existing file in district Resources folder 1 should NOT exist.", new File(jarPath + "/fsc/districtResources.folder1/noexist.txt").exists());
      assertFalse("Existing file in district Resources folder 2 should NOT exist.", new File(jarPath + "/fsc/districtResources.folder2/noexist.txt").exists());
    } finally {
      // Both trees are removed, because the jar and its extracted files live under jarPath,
      // outside fscDestinyFolder.
      FileHelper.deleteDirectoryAndContents(fscDestinyFolder);
      FileHelper.deleteDirectoryAndContents(jarPath);
    }
  }
  
  /**
   * Same deletion check as testBackupDeletesOldJar, but both jars carry the 99 prefix and the
   * database version is 10.0.
   */
  public void testBackupDeletesOldJar_DESTINY_VERION_10_0() throws Exception {

    String fscDestinyFolder = System.getProperty("java.io.tmpdir") + "/fsc-destiny/";
    new File(fscDestinyFolder).mkdir();
    
    try {
      
      /* make sure there are no .jar files */
      List filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be NO .jar files", 0, filesList.size());
      
      // for the database 10.0 there should be no jars
      
      UpgradeInfo.setDbVersion("10.0");
      
      /* make 2 jars */
      String filename1 = fscDestinyFolder + "/FSC-Destiny_" + "99" + "-" + "2343243.jar";
      FileHelper.writeLine("fart", filename1, "windows-1252", false);
      String filename2 = fscDestinyFolder + "/FSC-Destiny_" + "99" + "-" + "1111113.jar";
      FileHelper.writeLine("fart", filename2, "windows-1252", false);
      
      /* make sure both exist */
      filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be only 2 .jar files", 2, filesList.size());
      
      BackupFSCDestinyStep step = new BackupFSCDestinyStep();     
      UpgradeInfo.setFscDestinyPath(fscDestinyFolder);
      
      step.deleteOldJarFiles();
      
      filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be NO .jar files", 0, filesList.size());
      
    } finally {
      FileHelper.deleteDirectoryAndContents(fscDestinyFolder);
    }
    
  }
  
  /**
   * Counterpart for version 10.1 with both jars carrying the 100 prefix; deleteOldJarFiles is
   * still expected to remove every one of them.
   */
  public void testBackupDeletesOldJar_DESTINY_VERION_10_1() throws Exception {

    String fscDestinyFolder = System.getProperty("java.io.tmpdir") + "/fsc-destiny/";
    new File(fscDestinyFolder).mkdir();
    
    try {
      
      /* make sure there are no .jar files */
      List filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be NO .jar files", 0, filesList.size());      

      
      // for the database 10.1 there should be no jars
      
      UpgradeInfo.setDbVersion("10.1");
      
      /* make 2 jars */
      String filename1 = fscDestinyFolder + "/FSC-Destiny_" + "100" + "-" + "2343243.jar";
      FileHelper.writeLine("fart", filename1, "windows-1252", false);
      String filename2 = fscDestinyFolder + "/FSC-Destiny_" + "100" + "-" + "1111113.jar";
      FileHelper.writeLine("fart", filename2, "windows-1252", false);
      
      /* make sure both exist */
      filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be only 2 .jar files", 2, filesList.size());
      
      BackupFSCDestinyStep step = new BackupFSCDestinyStep();     
      UpgradeInfo.setFscDestinyPath(fscDestinyFolder);
      
      step.deleteOldJarFiles();
      
      filesList = FileHelper.getFilesByExtension(fscDestinyFolder, "jar");
      assertEquals("Should be NO .jar files", 0, filesList.size());
      
    } finally {
      FileHelper.deleteDirectoryAndContents(fscDestinyFolder);
    }
    
  }
  
  /**
   * Runs the test case.
   */
  public static void main(String[] args) {
    String[] testCaseName = { BackupFSCDestinyStepTest.class.getName() };

    // Logging is configured before DestinyTestRunner is handed this class name to run.
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Creates the test suite.
   * 
   * @return the test suite
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType != null) {
      // A freshly created TestSuite has no tests, so countTestCases() < 1 holds and this branch
      // runs whenever test_type is set; both paths therefore build the suite from
      // getSpecificTestMethods.
      if (newSuite == null || newSuite.countTestCases() < 1) {
        newSuite = DestinyTestCase.getSpecificTestMethods(BackupFSCDestinyStepTest.class);
      } 
    } else {
        newSuite = DestinyTestCase.getSpecificTestMethods(BackupFSCDestinyStepTest.class); 
    }
    // The wrapped suite is kept in the static setup field as well as returned.
    setup = new BaseTestSetup(newSuite);
    return setup;
  }


}
