/*
 * Checks ComputerDriveInfo's drive registry: drives are registered with addDrive and looked up by
 * letter. Database files are added through addFile, which chooses the drive from the file path and
 * adds the file size to that drive's space needed. Each test builds its own ComputerDriveInfo, so
 * no state is shared between tests, and no test uses the static setup built in suite().
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.ComputerDriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ComputerDriveInfoTest
extends DestinyTestCase {
   
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static BaseTestSetup setup = null;
   
   public ComputerDriveInfoTest(String testName) {
      super(testName);
   }

   public void setUp() throws Exception {
   super.setUp();
   }

   public void tearDown() throws Exception {
   super.tearDown();
   }
   
   /**
    * Lookup by char ignores case: 'd' finds the drive registered as "D", and a letter with no
    * registered drive returns null rather than throwing.
    */
   public void testGetDrive() throws Exception {
      ComputerDriveInfo hdi = new ComputerDriveInfo();
      DriveInfo cDrive = new DriveInfo();
      DriveInfo dDrive = new DriveInfo();
      cDrive.setDriveLetter("C");
      dDrive.setDriveLetter("D");
      hdi.addDrive(cDrive);
      hdi.addDrive(dDrive);

      // Test retrieving an existing drive with uppercase letter
      DriveInfo temp = hdi.getDrive('D');
      assertEquals("D", temp.getDriveLetter());

      // Test retrieving an existing drive with lowercase letter
      temp = hdi.getDrive('d');
      assertEquals("D", temp.getDriveLetter());

      // Test retrieving a non-existent drive
      temp = hdi.getDrive('Z');
      assertEquals(null, temp);
}

   /*** Tests adding a new file to a previously existing drive. */
   public void testAddFile_ToExistingDrive() throws Exception {
      ComputerDriveInfo di = new ComputerDriveInfo();
      DriveInfo cDrive = new DriveInfo();
      cDrive.setDriveLetter("C");
      di.addDrive(cDrive);

      DatabaseFile f = new DatabaseFile();
      f.setPath("C:\\temp.db");
      f.setSizeInBytes(1000L);

      // A 1000-byte file on C returns true, sets C's space needed to 1000 and leaves exactly one
      // file in its list; getDrive also accepts the letter as a String.
      assertEquals(true, di.addFile(f));
      assertEquals(1000L, di.getDrive("C").getSpaceNeeded());
      assertEquals(1, di.getDrive("C").getFiles().size());
   }

   /*** Tests adding a new file to an invalid drive */
   public void testAddFile_InvalidDrive() throws Exception {
      ComputerDriveInfo di = new ComputerDriveInfo();
      DriveInfo cDrive = new DriveInfo();
      cDrive.setDriveLetter("C");
      di.addDrive(cDrive);

      DatabaseFile f = new DatabaseFile();
      // '{' is not a drive letter, so addFile returns false even though drive C exists.
      f.setPath("{:\\temp.db");
      f.setSizeInBytes(1000L);

      assertEquals(false, di.addFile(f));
   }   

   /*** Tests adding a file without a corresponding drive */
   public void testAddFile_ToNonExistingDrive() throws Exception {
      ComputerDriveInfo di = new ComputerDriveInfo();

      DatabaseFile f = new DatabaseFile();
      f.setPath("C:\\temp.db");
      f.setSizeInBytes(1000L);

      // A valid path is not enough: with no drive registered for C, addFile returns false instead
      // of creating one.
      assertEquals(false, di.addFile(f));
   }

   /*** Tests adding a null file.*/
   public void testAddFile_Null() throws Exception {
      ComputerDriveInfo di = new ComputerDriveInfo();

      assertEquals(false, di.addFile(null));
      // A rejected null file also leaves the drive list empty.
      assertEquals(0, di.getDrives().size());
   }
   

   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String testCaseName[] = { ComputerDriveInfoTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      
      // The freshly created suite is empty, so this condition always holds and
      // getSpecificTestMethods always supplies the tests.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(ComputerDriveInfoTest.class);
      }

      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}
