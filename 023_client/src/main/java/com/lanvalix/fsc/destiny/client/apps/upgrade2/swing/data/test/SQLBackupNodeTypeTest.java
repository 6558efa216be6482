/*
 * Tests how SQLBackupNodeType builds its display text. For a DatabaseFile the text is expected to
 * be the folder holding the file, with forward slashes turned into backslashes and a trailing
 * backslash kept. For a DriveInfo it is the letter plus a colon, and toString adds the free space
 * in gigabytes.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.SQLBackupNodeType;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class SQLBackupNodeTypeTest extends DestinyTestCase {	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static BaseTestSetup setup = null;

	public SQLBackupNodeTypeTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
        UpgradeInfo.reset();		
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testConstructorDatabaseFile_Backslashes() throws Exception {
		DatabaseFile dbFile = new DatabaseFile(DatabaseFile.Type.BACKUP, "C:\\temp\\backup.dbb", 100);
		SQLBackupNodeType node = new SQLBackupNodeType(dbFile);
		// The file name is dropped and the folder keeps its trailing separator, so
		// "C:\\temp\\backup.dbb" gives "C:\\temp\\".
		assertEquals("C:\\temp\\", node.getText());
	}
	
	public void testConstructorDatabaseFile_ForwardSlashes() throws Exception {
		DatabaseFile dbFile = new DatabaseFile(DatabaseFile.Type.BACKUP, "C:/temp/subfolder/backup.dbb", 100);
		SQLBackupNodeType node = new SQLBackupNodeType(dbFile);
		// Each "/" is expected to become "\\", so "C:/temp/subfolder/backup.dbb" gives
		// "C:\\temp\\subfolder\\".
		assertEquals("C:\\temp\\subfolder\\", node.getText());
	}
	
	public void testConstructorDatabaseFile_root() throws Exception {
		DatabaseFile dbFile = new DatabaseFile(DatabaseFile.Type.BACKUP, "C:/backup.dbb", 100);
		SQLBackupNodeType node = new SQLBackupNodeType(dbFile);
		// A file directly on the drive leaves only the drive and one backslash.
		assertEquals("C:\\", node.getText());		
	}
	
	public void testConstructorDatabaseFile_realDatabase() throws Exception {
		//	 C:\temp\/testDestinBackupWillBeDeleted.dbb 
		DatabaseFile dbFile = new DatabaseFile(DatabaseFile.Type.BACKUP, "c:\\temp\\/testDestinBackupWillBeDeleted.dbb", 100);
		SQLBackupNodeType node = new SQLBackupNodeType(dbFile);
		// The mixed "\\/" is expected to end up as one backslash and the lowercase "c:" as "C:",
		// so the text is "C:\\temp\\".
		assertEquals("C:\\temp\\", node.getText());
	}
	
	public void testConstructorDriveInfo_appendsColon() throws Exception {
		DriveInfo di = new DriveInfo();
		di.setDriveLetter("C");
		di.setSpaceAvailable(1000);
		SQLBackupNodeType node = new SQLBackupNodeType(di);
		
		assertEquals("C:", node.getText());
	}
	
	public void testToString_DriveInfo_NoNeededSpace() throws Exception {
		DriveInfo di = new DriveInfo();
		di.setDriveLetter("C");
		// 1073741824 bytes is 1024 × 1024 × 1024, which toString is expected to show as "Free 1.0
		// GB" after the "C:" text.
		di.setSpaceAvailable(1073741824); // 1 GB

		SQLBackupNodeType node = new SQLBackupNodeType(di);
		assertEquals("C: (Free 1.0 GB)", node.toString());
	}	

	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {SQLBackupNodeTypeTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
    public static Test suite() {
        // !TEST-SUITE-BOILERPLATE-START!
        String testType = System.getProperty("test_type");
        // As in the other suites, this new suite is empty, so the methods always come from
        // getSpecificTestMethods.
        TestSuite newSuite = new TestSuite();
        // !TEST-SUITE-BOILERPLATE-END!

        if ((testType == null) && (newSuite != null) && newSuite.countTestCases() >= 1) {
            // keep the tests already in the suite
        } else {
            newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(SQLBackupNodeTypeTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }	
}
