/*
 * Exercises DriveSpaceStep in two ways. The buildUserDisplay tests fill a ComputerDriveInfo with
 * drives and DatabaseFile entries, run the step under the COMBOSERVER config, and compare each
 * drive's StepInfo name, status and HTML message. The collect tests run under APPSERVER_ONLY,
 * point UpgradeInfo's static paths and properties at folders made under the temp directory, and
 * check the FileInfo the step records on the first drive. Those tests share UpgradeInfo's static
 * state, which tearDown resets after every test, and each test deletes its folders in a finally
 * block.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.ComputerDriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.FileInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.StepInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.DriveSpaceStep;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test for DriveSpaceStep Object
 * Tests include:
 * buildUserDisplay
 * 
 *
 */
public final class DriveSpaceStepTest extends DestinyTestCase {

    /** Constant to Define the type of Test to be used with the method getSuite() */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Default Constructor
     * 
     * @param testName
     */
    public DriveSpaceStepTest(String testName) {
        super(testName);
    }

    /**
     * A set-up method that is called before each test-method is executed.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * A tear-down method that is called after each test-method is executed.
     */
    @Override
    public void tearDown() throws Exception {

        // UpgradeInfo holds static state that the collect tests change through setFscDestinyPath
        // and getUpgradeProperties. Resetting it after each test keeps a path or property set by
        // one test from reaching the next.
        UpgradeInfo.reset();

        super.tearDown();
    }

    /**
     * Tests the buildUserDisplay method with data and log files on the same drive
     */
    public void testBuildUserDisplaySameDrive() throws Exception {
        // Arrange
        ComputerDriveInfo driveInfo = new ComputerDriveInfo();
        // Sizes here are multiples of 1073741824 bytes. For example, 3221225472 is 3 × 1073741824,
        // which the expected message shows as 3.0 GB.
        DriveInfo drive = new DriveInfo("C");
        drive.setSpaceAvailable(3221225472L);
        driveInfo.addDrive(drive);

        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\a\\db.MDF");
        // An 80 GB data file (85899345920 = 80 × 1073741824). The expected message lists 8.0 GB of
        // data file growth for it, a tenth of its size.
        dbFile.setSizeInBytes(85899345920L);
        dbFile.setType(DatabaseFile.Type.DATA);
        driveInfo.addFile(dbFile);

        dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\b\\db.ldf");
        dbFile.setSizeInBytes(2147483648L);
        // The log file is 2 GB in both size and used space, and its expected growth is the full
        // 2.0 GB, so the drive needs 8.0 + 2.0 = 10.0 GB.
        dbFile.setSizeActuallyUsed(2147483648L);
        dbFile.setType(DatabaseFile.Type.LOG);
        driveInfo.addFile(dbFile);

        DriveSpaceStep dsp = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.COMBOSERVER);
        // Act
        dsp.buildUserDisplay(driveInfo);

        // Assert
        List list = dsp.getHtmlOutputInfo();
        Iterator<StepInfo> iter = list.iterator();
        StepInfo stepInfo = iter.next();

        // Step names are drive letters, and entries come in the order the drives were added, so
        // the first entry is C.
        assertEquals("C", stepInfo.getStepName());
        // Status 1 marks a drive whose 3.0 GB available falls short of the 10.0 GB required. The
        // different-drives test shows status 0 when space suffices.
        assertEquals(1, stepInfo.status);
        assertEquals("There is 3.0 GB of space available on this drive and we require 10.0 GB of space to upgrade." +
                "<br>The following includes the name, location, and required drive space for each Destiny-related component:" +
                "<ul><li>Data file growth for Destiny - 8.0 GB</li>" +
                "<li>Log file growth for Destiny - 2.0 GB</li></ul>", stepInfo.message);
    }

    /**
     * Tests the buildUserDisplay method counts the backup file size twice
     */
    public void testBuildUserDisplaySameDriveIncludesBackupFileTwice() throws Exception {
        // Arrange
        ComputerDriveInfo driveInfo = new ComputerDriveInfo();
        DriveInfo drive = new DriveInfo("C");
        drive.setSpaceAvailable(3221225472L);
        driveInfo.addDrive(drive);

        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\a\\db.MDF");
        dbFile.setSizeInBytes(85899345920L);
        dbFile.setType(DatabaseFile.Type.DATA);
        driveInfo.addFile(dbFile);

        dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\b\\db.ldf");
        dbFile.setSizeInBytes(2147483648L);
        dbFile.setSizeActuallyUsed(2147483648L);
        dbFile.setType(DatabaseFile.Type.LOG);
        driveInfo.addFile(dbFile);
        
        dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\b\\db.backup");
        // The 3 GB backup appears as 6.0 GB in the expected message, counted twice. That raises
        // the requirement to 8.0 + 2.0 + 6.0 = 16.0 GB.
        dbFile.setSizeInBytes(3221225472L);
        dbFile.setSizeActuallyUsed(3221225472L);
        dbFile.setType(DatabaseFile.Type.BACKUP);
        driveInfo.addFile(dbFile);

        DriveSpaceStep dsp = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.COMBOSERVER);
        // Act
        dsp.buildUserDisplay(driveInfo);

        // Assert
        List list = dsp.getHtmlOutputInfo();
        Iterator<StepInfo> iter = list.iterator();
        StepInfo stepInfo = iter.next();

        assertEquals("C", stepInfo.getStepName());
        assertEquals(1, stepInfo.status);
        assertEquals("There is 3.0 GB of space available on this drive and we require 16.0 GB of space to upgrade." +
                "<br>The following includes the name, location, and required drive space for each Destiny-related component:" +
                "<ul><li>Data file growth for Destiny - 8.0 GB</li>" +
                "<li>Log file growth for Destiny - 2.0 GB</li>"+
                "<li>Backups for Destiny - 6.0 GB</li></ul>", stepInfo.message);
        
    }    
    
    /**
     * Tests the buildUserDisplay method
     */
    public void testBuildUserDisplayDifferentDrives() throws Exception {

        // Arrange
        ComputerDriveInfo driveInfo = new ComputerDriveInfo();
        DriveInfo drive = new DriveInfo("C");
        drive.setSpaceAvailable(3221225472L);
        driveInfo.addDrive(drive);

        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\a\\db.MDF");
        dbFile.setSizeInBytes(85899345920L);
        dbFile.setType(DatabaseFile.Type.DATA);
        driveInfo.addFile(dbFile);

        dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\b\\db.ldf");
        // The log is only 1 GB this time, so C needs 8.0 + 1.0 = 9.0 GB.
        dbFile.setSizeInBytes(1073741824L);
        dbFile.setSizeActuallyUsed(1073741824L);
        dbFile.setType(DatabaseFile.Type.LOG);
        driveInfo.addFile(dbFile);

        // In the expected messages, each file is listed under the drive whose letter starts its
        // path, in the order the file was added.
        drive = new DriveInfo("D");
        drive.setSpaceAvailable(7516192768L);
        driveInfo.addDrive(drive);

        dbFile = new DatabaseFile();
        dbFile.setDbName("DestinyOnD");
        dbFile.setPath("D:\\aond\\db.MDF");
        // The 20 GB DestinyOnD data file gives 2.0 GB of growth. With the 1 GB log (1.0) and the
        // 10 GB secondary data file (1.0), D needs 4.0 GB in total.
        dbFile.setSizeInBytes(21474836480L);
        dbFile.setType(DatabaseFile.Type.DATA);
        driveInfo.addFile(dbFile);
       

        dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("D:\\bond\\db.ldf");
        dbFile.setSizeInBytes(1073741824L);
        dbFile.setSizeActuallyUsed(1073741824L);
        dbFile.setType(DatabaseFile.Type.LOG);
        driveInfo.addFile(dbFile);
        
        dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("D:\\bond\\db.ndf");
        dbFile.setSizeInBytes(10737418240L);        
        dbFile.setType(DatabaseFile.Type.DATA);
        driveInfo.addFile(dbFile);

        // Act
        DriveSpaceStep dsp = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.COMBOSERVER);
        dsp.buildUserDisplay(driveInfo);

        // Assert
        List list = dsp.getHtmlOutputInfo();
        Iterator<StepInfo> iter = list.iterator();
        StepInfo stepInfo = iter.next();

        
        assertEquals("C", stepInfo.getStepName());
        StepInfo info = stepInfo;

        
        assertEquals(1, stepInfo.status);

        assertEquals("There is 3.0 GB of space available on this drive and we require 9.0 GB of space to upgrade." +
                            "<br>The following includes the name, location, and required drive space for each Destiny-related component:" +
                            "<ul><li>Data file growth for Destiny - 8.0 GB</li>" +
                            "<li>Log file growth for Destiny - 1.0 GB</li></ul>", stepInfo.message);
        
        // The second entry belongs to D, the second drive added.
        stepInfo = iter.next();

                
        assertEquals("D", stepInfo.getStepName());
        StepInfo info1 = stepInfo;
        // D has 7.0 GB available against 4.0 GB required, so its status is 0.
        assertEquals(0, stepInfo.status);

        assertEquals("There is 7.0 GB of space available on this drive and we require 4.0 GB of space to upgrade." +
                                "<br>The following includes the name, location, and required drive space for each Destiny-related component:" +
                                "<ul><li>Data file growth for DestinyOnD - 2.0 GB</li>" +
                                "<li>Log file growth for Destiny - 1.0 GB</li><li>Data file growth for Destiny - 1.0 GB</li></ul>", stepInfo.message);
        

    }
    
    /**
     * Tests the buildUserDisplay does not display empty drives
     */
    public void testBuildUserDoesNotDisplayEmptyDrives() throws Exception {
        // Arrange
        ComputerDriveInfo driveInfo = new ComputerDriveInfo();
        
        DriveInfo drive = new DriveInfo("C");
        // 3543348019 / 1073741824 is 3.2999..., just under 3.3, yet the expected message shows 3.2
        // GB. The available figure is therefore cut to one decimal rather than rounded.
        drive.setSpaceAvailable(3543348019L);  //~= 3.3 GB
        driveInfo.addDrive(drive);

        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\a\\db.MDF");
        dbFile.setSizeInBytes(85899345920L);
        dbFile.setType(DatabaseFile.Type.DATA);
        driveInfo.addFile(dbFile);

        dbFile = new DatabaseFile();
        dbFile.setDbName("Destiny");
        dbFile.setPath("C:\\b\\db.ldf");
        // A 1.5 GB log (1.5 × 1073741824) gives 1.5 GB of growth, so C needs 8.0 + 1.5 = 9.5 GB.
        dbFile.setSizeInBytes(1610612736L);
        dbFile.setSizeActuallyUsed(1610612736L);
        dbFile.setType(DatabaseFile.Type.LOG);
        driveInfo.addFile(dbFile);
        
        drive = new DriveInfo("D");
        // D has ample space but no database files are added with a D path.
        drive.setSpaceAvailable(36507222016L);  //= ~34 GB
        driveInfo.addDrive(drive);

        DriveSpaceStep dsp = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.COMBOSERVER);
        // Act
        dsp.buildUserDisplay(driveInfo);

        // Assert
        List list = dsp.getHtmlOutputInfo();
        Iterator<StepInfo> iter = list.iterator();
        StepInfo stepInfo = iter.next();

        assertEquals("C", stepInfo.getStepName());
        assertEquals(1, stepInfo.status);
        assertEquals("There is 3.2 GB of space available on this drive and we require 9.5 GB of space to upgrade." +
                "<br>The following includes the name, location, and required drive space for each Destiny-related component:" +
                "<ul><li>Data file growth for Destiny - 8.0 GB</li>" +
                "<li>Log file growth for Destiny - 1.5 GB</li></ul>", stepInfo.message);

        // Only C produces an entry; D, with no files on it, is left out of the output.
        assertEquals(false, iter.hasNext());
    }

    
    /**
     * Tests collectFSCDestinyInstallDriveSpaceData reports the FSC-Destiny install folder
     */
    public static void testCollectFSCDestinyInstallDriveSpaceData() throws Exception {
        // Arrange
        DriveSpaceStep step = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.APPSERVER_ONLY);
        ComputerDriveInfo info = new ComputerDriveInfo();
        
        File tempDir = new File(FileHelper.getTmpDir() + "/fscDestiny");
        // The first character of the temp path is taken as its drive letter, which gives a letter
        // for Windows-style paths such as C:\....
        String driveLetterOfTempDir = FileHelper.getTmpDir().substring(0,1);
        tempDir.mkdirs();

        File fscDir = new File(tempDir, "fsc");        
        fscDir.mkdirs();
        
        File dr = new File(fscDir, "districtResources");
        // Builds the fsc/districtResources layout beneath the install folder, where the sized file
        // is written below.
        dr.mkdirs();
        
        // The assertions read the step's result back as the first file of this first drive.
        info.addDrive(new DriveInfo(driveLetterOfTempDir));
        
        // Act
        try {
            // The install path is set before the collect call because the expected FileInfo path
            // is this folder.
            UpgradeInfo.setFscDestinyPath(tempDir.getAbsolutePath());

            FileHelper.makeFileWithSpecificSize(dr + "/junk.txt", 4444L);
            
            step.collectFSCDestinyInstallDriveSpaceData(info);
        
            // Assert
            FileInfo fscInfo = ((FileInfo)((DriveInfo) info.getDrives().get(0)).getFiles().get(0)); 
            assertEquals("Wrong drive letter in driveinfo object", driveLetterOfTempDir.toUpperCase(), ((DriveInfo) info.getDrives().get(0)).getDriveLetter().toUpperCase());
            // The expected size is 1 GB (1073741824 bytes), not the 4444 bytes written, so the
            // recorded requirement here does not equal the folder's content size.
            assertEquals(1073741824L, fscInfo.getSizeInBytes() );
            assertEquals("FSC-Destiny Install", fscInfo.getDisplayName());
            assertEquals(tempDir.getAbsolutePath(), fscInfo.getPath());
        } finally {
            // Runs whether or not the assertions pass, so the created folders do not linger for
            // later tests.
            FileHelper.deleteDirectoryAndContents(tempDir);
        }
    }
    
    /**
     * Test where the TempTest folder in the user temp, is on a different drive then the fsc destiny folder
     * (I can't actually know that it is a different drive, but just pretend I can!)
     */
    public static void testCollectSystemTempDriveSpaceData_DifferentDriveThanFSCDestiny() throws Exception {
        // Arrange
        DriveSpaceStep step = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.APPSERVER_ONLY);

        File tempDir = new File(FileHelper.getTmpDir() + "/myTempDir");
        tempDir.mkdirs();
        String tempFolder = tempDir.getAbsolutePath();
        // The step reads the temp folder location from this upgrade property rather than from the
        // environment.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.system.temp.folder", tempFolder);        
        // With Z:/ as the install path, the install drive usually differs from the temp
        // directory's drive.
        UpgradeInfo.setFscDestinyPath("Z:/");
        // The backup size is stored as the string "1000" in the upgrade properties.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.fsc.destiny.backup.size", "1000");

        ComputerDriveInfo info = new ComputerDriveInfo();
        String driveLetterOfTempDir = FileHelper.getTmpDir().substring(0,1);
        File fscDir = new File(tempDir, "fsc");        
        fscDir.mkdirs();
            
        info.addDrive(new DriveInfo(driveLetterOfTempDir));
        
        try {
            // Act
            step.collectSystemTempDriveSpaceData(info);

            // Assert
            FileInfo tempFileInfo = ((FileInfo)((DriveInfo) info.getDrives().get(0)).getFiles().get(0)); 
            assertEquals("Wrong drive letter in driveinfo object", driveLetterOfTempDir.toUpperCase(), ((DriveInfo) info.getDrives().get(0)).getDriveLetter().toUpperCase());
            // 2 GB is expected both here and in the same-drive test. In these cases, neither the
            // install path's drive nor the 1000 backup size changes the temp folder figure.
            assertEquals(2147483648L, tempFileInfo.getSizeInBytes());
            assertEquals("System Temp Folder [%TMP%]", tempFileInfo.getDisplayName());
            assertEquals(tempDir.getAbsolutePath(), tempFileInfo.getPath());
            
        } finally {
            FileHelper.deleteDirectoryAndContents(tempDir);
        }
    }
    
    /**
     * Test where the TempTest folder in the user temp, is on a the same drive then the fsc destiny folder
     * (I can't actually know that it is a different drive, 
     * but just pretend I can!)
     * 
     * Should have no impact on final results from tempTest
     */
    public static void testCollectSystemTempDriveSpaceData_SameDriveAsFSCDestiny() throws Exception {
        // Arrange
        DriveSpaceStep step = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.APPSERVER_ONLY);

        File tempDir = new File(FileHelper.getTmpDir() + "/myTempDir");
        tempDir.mkdirs();
        String tempFolder = tempDir.getAbsolutePath();
        UpgradeInfo.getUpgradeProperties().setProperty("detected.system.temp.folder", tempFolder);        
        // Setting the install path to the temp directory itself places it on the same drive as the
        // temp folder.
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
        UpgradeInfo.getUpgradeProperties().setProperty("detected.fsc.destiny.backup.size", "1000");

        ComputerDriveInfo info = new ComputerDriveInfo();
        String driveLetterOfTempDir = FileHelper.getTmpDir().substring(0,1);
        File fscDir = new File(tempDir, "fsc");        
        fscDir.mkdirs();
            
        info.addDrive(new DriveInfo(driveLetterOfTempDir));
        
        try {
            // Act
            step.collectSystemTempDriveSpaceData(info);

            // Assert
            FileInfo tempFileInfo = ((FileInfo)((DriveInfo) info.getDrives().get(0)).getFiles().get(0)); 
            assertEquals("Wrong drive letter in driveinfo object", driveLetterOfTempDir.toUpperCase(), ((DriveInfo) info.getDrives().get(0)).getDriveLetter().toUpperCase());
            assertEquals(2147483648L, tempFileInfo.getSizeInBytes());
            assertEquals("System Temp Folder [%TMP%]", tempFileInfo.getDisplayName());
            assertEquals(tempDir.getAbsolutePath(), tempFileInfo.getPath());
            
        } finally {
            FileHelper.deleteDirectoryAndContents(tempDir);
        }
    }

    /**
     * Tests collectWindowsDriveSpaceData reports the Windows folder
     */
    public static void testWindowsDriveSpaceData() throws Exception {
        // Arrange
        DriveSpaceStep step = new DriveSpaceStep(DriveSpaceStep.DriveSpaceConfigs.APPSERVER_ONLY);

        File tempDir = new File(FileHelper.getTmpDir() + "/WindowsVistaProXPAnd2003");
        tempDir.mkdirs();
        String tempFolder = tempDir.getAbsolutePath();
        // The Windows folder location comes from this upgrade property, here pointed at a folder
        // made under temp.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.windows.folder", tempFolder);        

        ComputerDriveInfo info = new ComputerDriveInfo();
        String driveLetterOfTempDir = FileHelper.getTmpDir().substring(0,1);
        File fscDir = new File(tempDir, "fsc");        
        fscDir.mkdirs();
            
        info.addDrive(new DriveInfo(driveLetterOfTempDir));
        
        try {
            
            // Act
            step.collectWindowsDriveSpaceData(info);

            List theDrives = info.getDrives();
            // These checks fail with a readable message before get(0) would otherwise throw on an
            // empty list.
            assertTrue("Drives size (out of drive space?)", theDrives.size() != 0);
            
            DriveInfo drive = (DriveInfo) theDrives.get(0);
            assertNotNull("Drive info", drive);
            
            List files = drive.getFiles();
            assertTrue("No files on drive info (out of drive space?)", files.size() != 0);
            
            FileInfo windowsFileInfo = (FileInfo)files.get(0); 
            assertNotNull("File info", windowsFileInfo);
            
            assertEquals("Wrong drive letter in driveinfo object", driveLetterOfTempDir.toUpperCase(), ((DriveInfo) info.getDrives().get(0)).getDriveLetter().toUpperCase());
            // 1024 * 256 * 1000 is 262,144,000 bytes, or 250 × 1,048,576. The int product is
            // widened to long for the comparison.
            assertEquals((1024 * 256 * 1000), windowsFileInfo.getSizeInBytes());
            assertEquals("Windows", windowsFileInfo.getDisplayName());
            assertEquals(tempDir.getAbsolutePath(), windowsFileInfo.getPath());
            
        } finally {
            FileHelper.deleteDirectoryAndContents(tempDir);
        }
    }
  
    /**
     * Main method to execute the test as a Java Application.
     */
    public static void main( String[] args ) {
        // Logging is configured before the runner starts, so the step's log output during the
        // tests is handled.
        DestinyConfigurator.configure();
        String[] testCaseName =
            new String[] {
        DriveSpaceStepTest.class.getName()
        };
        // Runs every test method of this class, selected by its class name.
        DestinyTestRunner.main( testCaseName );
    }

    /**
     * Creates suite of tests to be run together.
     * 
     * The intention is to define test-types that can be run in 'bundles',
     * e.g. 'UNIT', or 'INTEGRATION'. At the minimum, all tests in the class
     * should be added to a TEST_ALL suite.
     */
    public static Test suite() {
        // The test_type system property is read only for the condition below.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A freshly built TestSuite has no test cases, so countTestCases() < 1 holds on every
        // call. The returned suite therefore always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(DriveSpaceStepTest.class);
        }
        return newSuite;
    }
}
