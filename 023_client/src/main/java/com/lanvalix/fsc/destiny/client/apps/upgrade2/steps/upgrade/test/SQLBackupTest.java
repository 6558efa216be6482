/*
 * Unit tests for the tree model of CollectSqlBackupLocationStep, where drive nodes sit under the
 * step's root and database nodes sit under drive nodes. Each test builds drive nodes from
 * DriveInfo objects with a set drive letter and adds them to the root. One test places a database
 * under drive C while its backup file names a path on D, then checks that refreshDatabaseNodes
 * moves the database node to D. The other checks that findDriveNode matches the drive letter
 * ignoring case. main and suite let the class run alone or within the larger test suite.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.CollectSqlBackupLocationStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.SQLBackupNode;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.SQLBackupNodeType;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class SQLBackupTest 
        extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true; 
    /**
     * Assigned in suite() to the BaseTestSetup that wraps this class's tests.
     */
    public static BaseTestSetup setup = null;

    public SQLBackupTest(String testName) {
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
    
    public void testRefreshDatabaseNodes() throws Exception {
        // Setup drives
        CollectSqlBackupLocationStep step = new CollectSqlBackupLocationStep();
        DriveInfo cDriveInfo = new DriveInfo();
        cDriveInfo.setDriveLetter("C");
        DriveInfo dDriveInfo = new DriveInfo();
        dDriveInfo.setDriveLetter("D");
        // Setup database
        Database db = new Database();
        db.setDbName("database");
        // The backup file's path is on drive D, while the database node is placed under C below,
        // so the two disagree before refresh.
        DatabaseFile dbFile = new DatabaseFile(DatabaseFile.Type.BACKUP, "D:\\", 0L);
        // Setup drive nodes
        SQLBackupNode cDrive = new SQLBackupNode(new SQLBackupNodeType(cDriveInfo));
        SQLBackupNode dbNode = new SQLBackupNode(new SQLBackupNodeType(db));
        SQLBackupNode dbFileNode = new SQLBackupNode(new SQLBackupNodeType(dbFile));
        // The file node is a child of the database node, which is how the step finds where the
        // database's backup lives.
        dbNode.add(dbFileNode);
        cDrive.add(dbNode);
        SQLBackupNode dDrive = new SQLBackupNode(new SQLBackupNodeType(dDriveInfo));
        // Add drives to root
        step.getRoot().add(cDrive);
        step.getRoot().add(dDrive);
        // The database node is still under the C drive, although its file is on D
        assertEquals("C drive child count before refresh", 1, cDrive.getChildCount());
        assertEquals("D drive child count before refresh", 0, dDrive.getChildCount());
        
        // Refreshing C must move the database node, with its file child, under the drive named by
        // the file path: counts go from C=1, D=0 to C=0, D=1.
        step.refreshDatabaseNodes(cDrive);
        // Now it is moved
        assertEquals("C drive child count after refresh", 0, cDrive.getChildCount());
        assertEquals("D drive child count after refresh", 1, dDrive.getChildCount());
    }

    public void testFindDriveNode() throws Exception {
        // Setup drives
        CollectSqlBackupLocationStep step = new CollectSqlBackupLocationStep();
        DriveInfo cDriveInfo = new DriveInfo();
        cDriveInfo.setDriveLetter("C");
        DriveInfo dDriveInfo = new DriveInfo();
        dDriveInfo.setDriveLetter("D");
        // Setup drive nodes
        SQLBackupNode cDrive = new SQLBackupNode(new SQLBackupNodeType(cDriveInfo));
        SQLBackupNode dDrive = new SQLBackupNode(new SQLBackupNodeType(dDriveInfo));
        // Add drives to root
        step.getRoot().add(cDrive);
        step.getRoot().add(dDrive);
        // Exact drive letter
        SQLBackupNode temp = step.findDriveNode("D");
        assertEquals("D", temp.getDriveLetter());
        // Drive letter lookup is case-insensitive, as on Windows
        temp = step.findDriveNode("d");
        assertEquals("D", temp.getDriveLetter());
    }

    
    public static void main(String args[]) {
        DestinyConfigurator.configure();

        String[] testCaseName = { SQLBackupTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // If running as part of the entire test, return the entire test suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        if (testType != null || newSuite == null ||
                newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(SQLBackupTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    
    }
    
}
