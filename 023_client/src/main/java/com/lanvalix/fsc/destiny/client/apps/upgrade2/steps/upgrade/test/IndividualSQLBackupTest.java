/*
 * Unit tests for when the individual SQL backup step reports that it cannot run, for where it
 * writes backups, and for when the step that collects the backup location asks again. Every test
 * depends on UpgradeInfo's shared static state, its sa connection and recover properties, which
 * setUp resets before each test. The backup location is read from a recover property keyed by the
 * collecting step's recover key name, the database name and backupLocation, and comes back trimmed
 * with one trailing backslash.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.BaseIndividualSQLBackupStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.CollectSqlBackupLocationStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.FirstIndividualSQLBackupStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.FirstSqlBackupStep;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class IndividualSQLBackupTest extends BaseAnyDestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    
    /**
     * Created by suite(); the test that borrows a connection from it needs suite() to have run
     * first.
     */
    public static BaseTestSetup setup = null;
     
    /**
     * @param name The name of the test we wish to run. 
     */
    public IndividualSQLBackupTest(String name) {
        super(name);
    }
    
    public void setUp() throws Exception {
        UpgradeInfo.reset();
        super.setUp();
    }
    
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Relies on setUp having cleared the sa connection; with none set, the step is expected to
     * report itself crippled.
     */
    public void testIsCrippled_SaConnNotAvailable() throws Exception {
        Database db = new Database();       
        BaseIndividualSQLBackupStep step = new FirstIndividualSQLBackupStep(db, "test");
        assertEquals(null, UpgradeInfo.getSaConn());
        assertEquals(true, step.isCrippled());
    }
    
    /**
     * With an sa connection but no stored location property, the step is still expected to produce
     * a location rather than null.
     */
    public void testGetBackupLocation_ReturnsNull_ShouldBeSafe() throws Exception {
        UpgradeInfo.setSaConn(setup.getConnection());
        Database db = new Database();
        db.setDbName("destiny");
        BaseIndividualSQLBackupStep step = new FirstIndividualSQLBackupStep(db, "test");
        assertNotNull(step.getBackupLocation());
    }
    
    
    public void testGetBackupLocation_AddsSlashToEndIfNeeded() throws Exception {     
        Database db = new Database();
        db.setDbName("destiny");
        BaseIndividualSQLBackupStep step = new FirstIndividualSQLBackupStep(db, "test");
        // Key format example: for database destiny, the key is the collecting step's recover key
        // name followed by .destiny.backupLocation.
        String key = new CollectSqlBackupLocationStep().getRecoverKeyName() + "." + db.getDbName() + "." + "backupLocation";
        UpgradeInfo.getRecoverProperties().setProperty(key, "C:\\backupdir\\");
        assertEquals("C:\\backupdir\\", step.getBackupLocation());
        // Without a trailing backslash, one is appended; when one is already there, no second one
        // is added.
        UpgradeInfo.getRecoverProperties().setProperty(key, "C:\\backupdir");
        assertEquals("C:\\backupdir\\", step.getBackupLocation());
    }     
    
    public void testGetBackupLocation_TrimsExtraWhitespace() throws Exception {              
        Database db = new Database();
        db.setDbName("destiny");
        BaseIndividualSQLBackupStep step = new FirstIndividualSQLBackupStep(db, "test");
        String key = new CollectSqlBackupLocationStep().getRecoverKeyName() + "." + db.getDbName() + "." + "backupLocation";
        UpgradeInfo.getRecoverProperties().setProperty(key, "C:\\backupdir\\ ");
        assertEquals("C:\\backupdir\\", step.getBackupLocation());
        // Trailing spaces are trimmed before the backslash check: C:\backupdir followed by two
        // spaces becomes C:\backupdir and then C:\backupdir\.
        UpgradeInfo.getRecoverProperties().setProperty(key, "C:\\backupdir  ");
        assertEquals("C:\\backupdir\\", step.getBackupLocation());
    }      
    
    /**
     * The assertions run in order and share state: isAlwaysExecute reads FirstSqlBackupStep's
     * executed flag and the SQLBackup.hasfailed flag.
     */
    public void testCollectSQLBackupLocationWillAlwaysExecuteUntilFirstSQLBackupIsSuccessfullyRun() throws Exception {
        Database db = new Database();
        db.setDbName("destiny");
        CollectSqlBackupLocationStep step = new CollectSqlBackupLocationStep();
        
        assertTrue("Should be set until we successfully backup once",  step.isAlwaysExecute()); // true, because this is the first time.
        // An explicit false executed flag is expected to count the same as no flag at all.
        UpgradeInfo.getRecoverProperties().setProperty(new FirstSqlBackupStep().getRecoverKeyName() + ".executed", "false");
        assertTrue("Should be set until we successfully backup once",  step.isAlwaysExecute()); // true, since we've never successfully run
        UpgradeInfo.getRecoverProperties().setProperty(new FirstSqlBackupStep().getRecoverKeyName() + ".executed", "true");
        assertFalse("Now we're done, having backed up once.",  step.isAlwaysExecute());
        UpgradeInfo.getRecoverProperties().setProperty(new FirstSqlBackupStep().getRecoverKeyName() + ".executed", "true");
        assertFalse("Now we're done, having backed up once.",  step.isAlwaysExecute());
        // A failure flag overrides the executed flag and makes the step ask again; the call itself
        // removes the flag, as the next assertion checks.
        UpgradeInfo.getRecoverProperties().setProperty("SQLBackup.hasfailed", "true");
        assertTrue("Should ask again, since there was a SQL backup failure",  step.isAlwaysExecute());
        assertNull("Should clear the failure flag after it asks for a new path", UpgradeInfo.getRecoverProperties().getProperty("SQLBackup.hasfailed"));
    }  
    
    /** This method allows the test to be called from the
     * command line.
     */
    public static void main ( String[] args ) {
        // Configure the log4j logging mechanism
        DestinyConfigurator.configure();
        
        // Run the test
        String[] testCaseName = {
            IndividualSQLBackupTest.class.getName()
        };
        DestinyTestRunner.main( testCaseName );
    }
    // end of main()
    
    
    /** This method creates a suite of the tests to be run 
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        
        // A new TestSuite holds zero tests, so this branch is taken on every call and the suite
        // always comes from getSpecificTestMethods.
        if ( testType != null ||
                newSuite == null ||
                newSuite.countTestCases() < 1 ) {
            newSuite =
                DestinyTestCase.getSpecificTestMethods( IndividualSQLBackupTest.class );
        }
        
        setup = new BaseTestSetup( newSuite );
        return setup;
    } // end of suite()
} // end of class
