/*
 * Tests SQLBackupNode, a tree node wrapping an SQLBackupNodeType built from a Database,
 * DatabaseFile or DriveInfo. The add tests check that adding a child node updates the parent
 * type's space needed from the child's value. The drive letter tests check that getDriveLetter
 * answers both for a drive node and for a file node whose path starts with a drive.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.SQLBackupNode;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.SQLBackupNodeType;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class SQLBackupNodeTest extends DestinyTestCase {	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Set by suite() to the BaseTestSetup wrapping this class's tests.
     */
    public static BaseTestSetup setup = null;

	public SQLBackupNodeTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
        UpgradeInfo.reset();		
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testAddNode_Folder() throws Exception {
		Database db = new Database();
		SQLBackupNodeType databaseNodeType = new SQLBackupNodeType(db);
		SQLBackupNode databaseNode = new SQLBackupNode(databaseNodeType);
		
		DatabaseFile dbFile = new DatabaseFile(DatabaseFile.Type.UNKNOWN, "C:\\", 100);
		
		SQLBackupNodeType dbFileNodeType = new SQLBackupNodeType(dbFile);
		SQLBackupNode dbFileNode = new SQLBackupNode(dbFileNodeType);
		
		// A database node starts at 0; after the 100-byte file node is added as its child, the
		// parent is expected to report 100.
		assertEquals(0, databaseNodeType.getSpaceNeeded());
		
		databaseNode.add(dbFileNode);
		
		assertEquals(100, databaseNodeType.getSpaceNeeded());
	}
	
	public void testAddNode_Database() throws Exception {
		Database db = new Database();
		SQLBackupNodeType databaseNodeType = new SQLBackupNodeType(db);
		// Here space needed is set directly on the database type, and adding that node under the
		// drive node moves the drive's value from 0 to 1000.
		databaseNodeType.setSpaceNeeded(1000);
		SQLBackupNode databaseNode = new SQLBackupNode(databaseNodeType);
		
		DriveInfo driveInfo = new DriveInfo("C");
		
		SQLBackupNodeType driveNodeType = new SQLBackupNodeType(driveInfo);
		SQLBackupNode driveNode = new SQLBackupNode(driveNodeType);
		
		assertEquals(0, driveNodeType.getSpaceNeeded());
		
		driveNode.add(databaseNode);
		
		assertEquals(1000, driveNodeType.getSpaceNeeded());
	}	
	
	public void testGetDriveLetter() throws Exception {
		DriveInfo driveInfo = new DriveInfo("C");
		SQLBackupNodeType nodeType = new SQLBackupNodeType(driveInfo);
		SQLBackupNode node = new SQLBackupNode(nodeType);
		
		assertEquals("C", node.getDriveLetter());
	}

	public void testGetDriveLetter_NonHarddriveNodeType() throws Exception {
		// This node wraps a file, not a DriveInfo, so the expected "C" has to come from the
		// leading drive of its path "C:\\".
		DatabaseFile dbFile = new DatabaseFile(DatabaseFile.Type.BACKUP, "C:\\", 10);
		SQLBackupNodeType nodeType = new SQLBackupNodeType(dbFile);
		SQLBackupNode node = new SQLBackupNode(nodeType);
		
		assertEquals("C", node.getDriveLetter());
	}	

	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {SQLBackupNodeTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
    public static Test suite() {
        // !TEST-SUITE-BOILERPLATE-START!
        String testType = System.getProperty("test_type");
        // The new suite is empty, so countTestCases() is 0 and the else branch always supplies the
        // methods through getSpecificTestMethods.
        TestSuite newSuite = new TestSuite();
        // !TEST-SUITE-BOILERPLATE-END!

        if ((testType == null) && (newSuite != null) && newSuite.countTestCases() >= 1) {
            // keep the tests already in the suite
        } else {
            newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(SQLBackupNodeTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }	
}
