/*
 * Integration tests, run in consortium mode, checking that the individual SQL backup step backs up
 * a member database and then shrinks and truncates its transaction log, once under FULL and once
 * under SIMPLE recovery. Each test registers a member database and forces its log to a 5 MB file
 * with 80 MB growth. It writes a priming backup, then adds and removes 300 copies so the log fills
 * before it is measured. getLogNameFromDb supplies the logical log name the resize needs, and
 * getLogFile picks the log entry from the database's file list before and after the step runs. The
 * finally blocks remove tracked adds, the server-side backup files and the temporary folder.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.BaseIndividualSQLBackupStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.FirstIndividualSQLBackupStep;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class IndividualSQLBackupCPTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    public static final String TEST_MODE = "CONSORTIUM";
    
    public static BaseTestSetup setup = null;
     
    /**
     * @param name The name of the test we wish to run. 
     */
    public IndividualSQLBackupCPTest(String name) {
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
     * Runs sp_helpdb and returns the logical name of the file row whose physical filename contains
     * .LDF. If several rows match, the last one wins; if none match, the empty string is returned.
     * The connection is borrowed from setup and left open; only the statement and result set are
     * closed.
     */
    public String getLogNameFromDb(String databaseName) throws Exception {
        String name = "";       
        String sql = "exec sp_helpdb [" + databaseName + "]";
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // sp_helpdb returns a database summary first and the file list second, so
            // getMoreResults moves past the summary to the rows read below.
            if (stmt.getMoreResults()) {
                rs = stmt.getResultSet();

                while (rs.next()) {
                    String fileName = rs.getString("filename");
                    if (StringHelper.contains(fileName, ".LDF", false)) {
                        name = rs.getString("name");
                    }
                }               
            }
        } finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }
        
        return name;
    }
    
    public void testTruncateDatabaseWhenFull() throws Exception {
        TestConsortiumMember mem1 = TestConsortiumMember.getInstance();                
        Connection saConn = null;
        File location = null;
        // Creates 300 test copies whose insertion and later removal write the log records that the
        // shrink is measured against.
        TestBibAndCopies tbc = TestBibAndCopies.create(300);
        String tempFolder = FileHelper.getTmpDir();
        // The millisecond suffix gives each run its own temporary folder, which the finally block
        // deletes.
        String backupFolderStr = "backupDatabase" + System.currentTimeMillis();
        File backupFolder = new File(tempFolder, backupFolderStr);
        try {            
            saConn = DbUtil.getSaConnectionForTesting();
            UpgradeInfo.setSaConn(saConn);
            // Turns on tracking so that removeAdds in finally undoes the member and the copies
            // added after this point.
            setup.trackAdds();
            setup.add(mem1);
                    
            // Shrink log file to 5mb and set growth to 80mb.
            String sizeSql = "alter database " + mem1.getDatabaseName() + "\r\n" +
            "modify file (name=" + getLogNameFromDb(mem1.getDatabaseName()) + "," +
            "filegrowth = 80 MB, " +
            "size = 5 MB)";
            // A small start size with a large growth step means any growth caused by the copy
            // churn adds at least 80 MB, so a shrink back shows up as a large size difference.
            DbUtil.executeUpdate(saConn, sizeSql);                  
            
            Database memberDB = new Database();
            memberDB.setDbName(mem1.getDatabaseName());
            memberDB.initalizeFileInfo();
            
            // Under FULL recovery the log is cleared only by log backups, which is why a log
            // backup follows the full backup here.
            DbUtil.setRecoveryMode(saConn, mem1.getDatabaseName(), "FULL");
            backupFolder.mkdirs();
            // First back up the database file.
            String fileName = backupFolder.getAbsolutePath() + "\\primingbackup.mbb";
            String fileNameLog = backupFolder.getAbsolutePath() + "\\primingbackup.ldd";
            // SQL Server needs a full backup before a log backup can be taken, so these two
            // statements must run in this order.
            String sql = "BACKUP DATABASE [" + mem1.getDatabaseName() + " ] TO DISK = N'" + fileName + "' WITH INIT, NOUNLOAD, NAME=N'Destiny Upgrade', NOSKIP, STATS=10, DESCRIPTION=N'Backup of Destiny', NOFORMAT";
            DbUtil.executeUpdate(saConn, sql);
            sql = "BACKUP LOG [" + mem1.getDatabaseName() + " ] TO DISK = N'" + fileNameLog + "' WITH INIT, NOUNLOAD, NAME=N'Destiny Upgrade', NOSKIP, STATS=10, DESCRIPTION=N'Backup of Destiny', NOFORMAT";
            DbUtil.executeUpdate(saConn, sql);
            
            // District setup will initalize site, db etc.
            mem1.useMe();
            // Registers the member's site and database with setup; the site ID it establishes is
            // the one used when adding the copies.
            setup.performDistrictSetup(true);
            
            System.out.println("Adding copies");
            setup.add(tbc, setup.getSiteID());           
            
            System.out.println("Removing copies");
            // Removing every added copy leaves the table content as it was, while the log keeps
            // records of both the inserts and the deletes.
            for (int i = 0; i < tbc.copies.length; i++) {
                Copy.findByPrimaryKey(tbc.copies[i].getCopyID()).remove();
            }     
            
            // A fresh Database reads the file sizes after the churn; these give the starting
            // figures for the comparison.
            Database db = new Database();
            db.setDbName(mem1.getDatabaseName());
            db.initalizeFileInfo();
            db.initalizeFileInfo();
            DatabaseFile f = null;
        
            f = getLogFile(db); 
            long startSizeLdf = f.getSizeInBytes();
            long startLdfUsed = f.getSizeActuallyUsed();
            
            // The step is driven directly through its backup and shrink calls below, not as part
            // of a full upgrade run.
            BaseIndividualSQLBackupStep step = new FirstIndividualSQLBackupStep(db, "test");
            // The backup targets sit beside the log file, on a path local to the database server,
            // which is why cleanup deletes them through the server and not with java.io.
            location = new File(f.getPath()).getParentFile();  
            File mdfBackupFile = new File(location, "testTruncateDatabaseBak.mdf");
            File ldfBackupFile = new File(location, "testTruncateDatabaseBak.ldf");

            // The full backup is taken before the log shrink, and the shrink is given its own
            // target path for the log.
            step.doBackupDatabase(saConn, db.getDbName(), mdfBackupFile.getAbsolutePath());
            step.doShrinkDatabaseLog(saConn, mem1.getDatabaseName(), ldfBackupFile.getAbsolutePath());
            
            // File info is read again so that the end figures reflect the shrink.
            db.initalizeFileInfo();
            f = getLogFile(db);                      
            
            long endSizeLdf = f.getSizeInBytes();
            long endLdfUsed = f.getSizeActuallyUsed();
                    
            String msg = "Start : " + startSizeLdf + " end: " + endSizeLdf + "\r\n";
            msg += "Actual used size Start : " + startLdfUsed + " Actual used end: " + endLdfUsed + "\r\n";
            msg += "Difference is : " + (startSizeLdf - endSizeLdf) + "\r\n"; 
            msg += "Actually Used Start : " + startLdfUsed + " end: " + endLdfUsed + "\r\n";
            
            System.err.println(msg);
            
            // Example: a log that grew to 85 MB and shrinks back to 5 MB passes the first check;
            // the second check requires the used space to be below the new file size.
            assertTrue(msg + "\r\nDatabase log file was not shrunk correctly", endSizeLdf < startSizeLdf);
            assertTrue(msg + "\r\nDatabase log file was not truncated correctly", endLdfUsed < endSizeLdf);
            
        } finally {                 
            // location is set only once the log file has been found, so the server-side delete
            // runs only when backup targets may exist.
            if (location != null) {
                // The current xp_cmdshell setting is read before the delete and written back after
                // it, so the server keeps the setting it had before the test.
                int runValue = ApplicationHelper.getCurrentRunValueOnSQLServer(saConn, "xp_cmdshell");
                ApplicationHelper.setCurrentRunValueOnSQLServer(saConn, "xp_cmdshell", 1);                
                DbUtilCommon.executeUpdate(saConn, "exec master.dbo.xp_cmdshell 'del \"" + new File(location, "testTruncateDatabaseBak.mdf").getAbsolutePath() + "\" \"" + new File(location, "testTruncateDatabaseBak.ldf").getAbsolutePath() + "\"'");
                ApplicationHelper.setCurrentRunValueOnSQLServer(saConn, "xp_cmdshell", runValue);
            }
            // Server files are deleted first, while saConn is still open; then tracked adds are
            // removed, the connection closed and the local temporary folder deleted.
            setup.removeAdds();   
            DbUtil.closeNoThrow(saConn);
            FileHelper.deleteDirectoryAndContents(backupFolder);
        }        
    }

    /**
     * Same flow as the FULL case, but under SIMPLE recovery no log backup can be taken, so only a
     * full priming backup is written before the churn.
     */
    public void testTruncateDatabaseWhenSimple() throws Exception {
        TestConsortiumMember mem1 = TestConsortiumMember.getInstance();                
        Connection saConn = null;
        File location = null;
        TestBibAndCopies tbc = TestBibAndCopies.create(300);
        String tempFolder = FileHelper.getTmpDir();
        String backupFolderStr = "backupDatabase" + System.currentTimeMillis();
        File backupFolder = new File(tempFolder, backupFolderStr);
        try {            
            saConn = DbUtil.getSaConnectionForTesting();
            UpgradeInfo.setSaConn(saConn);
            setup.trackAdds();
            setup.add(mem1);
                    
            // Shrink log file to 5mb and set growth to 80mb.
            String sizeSql = "alter database " + mem1.getDatabaseName() + "\r\n" +
            "modify file (name=" + getLogNameFromDb(mem1.getDatabaseName()) + "," +
            "filegrowth = 80 MB, " +
            "size = 5 MB)";
            DbUtil.executeUpdate(saConn, sizeSql);                  
            
            Database memberDB = new Database();
            memberDB.setDbName(mem1.getDatabaseName());
            memberDB.initalizeFileInfo();
            
            DbUtil.setRecoveryMode(saConn, mem1.getDatabaseName(), "SIMPLE");
            backupFolder.mkdirs();
            // First back up the database file.
            String fileName = backupFolder.getAbsolutePath() + "\\primingbackup.mbb";
            String sql = "BACKUP DATABASE [" + mem1.getDatabaseName() + " ] TO DISK = N'" + fileName + "' WITH INIT, NOUNLOAD, NAME=N'Destiny Upgrade', NOSKIP, STATS=10, DESCRIPTION=N'Backup of Destiny', NOFORMAT";
            DbUtil.executeUpdate(saConn, sql);
            
            // District setup will initalize site, db etc.
            mem1.useMe();
            setup.performDistrictSetup(true);
            
            System.out.println("Adding copies");
            setup.add(tbc, setup.getSiteID());           
            
            System.out.println("Removing copies");
            for (int i = 0; i < tbc.copies.length; i++) {
                Copy.findByPrimaryKey(tbc.copies[i].getCopyID()).remove();
            }     
            
            Database db = new Database();
            db.setDbName(mem1.getDatabaseName());
            db.initalizeFileInfo();
            db.initalizeFileInfo();
            DatabaseFile f = null;
        
            f = getLogFile(db);
            long startSizeLdf = f.getSizeInBytes();
            long startLdfUsed = f.getSizeActuallyUsed();
            
            BaseIndividualSQLBackupStep step = new FirstIndividualSQLBackupStep(db, "test");
            location = new File(f.getPath()).getParentFile();  
            File mdfBackupFile = new File(location, "testTruncateDatabaseBak.mdf");
            File ldfBackupFile = new File(location, "testTruncateDatabaseBak.ldf");

            step.doBackupDatabase(saConn, db.getDbName(), mdfBackupFile.getAbsolutePath());   
            step.doShrinkDatabaseLog(saConn, mem1.getDatabaseName(), ldfBackupFile.getAbsolutePath());
            
            db.initalizeFileInfo();
            f = getLogFile(db);            
            
            long endSizeLdf = f.getSizeInBytes();
            long endLdfUsed = f.getSizeActuallyUsed();
                    
            String msg = "Start : " + startSizeLdf + " end: " + endSizeLdf + "\r\n";
            msg += "Difference is : " + (startSizeLdf - endSizeLdf) + "\r\n"; 
            msg += "Actually Used Start : " + startLdfUsed + " end: " + endLdfUsed + "\r\n";
            
            System.err.println(msg);
            
            assertTrue(msg + "\r\nDatabase log file was not shrunk correctly", endSizeLdf < startSizeLdf);
            assertTrue(msg + "\r\nDatabase log file was not truncated correctly", endLdfUsed < endSizeLdf);
            
        } finally {                 
            if (location != null) {
                int runValue = ApplicationHelper.getCurrentRunValueOnSQLServer(saConn, "xp_cmdshell");
                ApplicationHelper.setCurrentRunValueOnSQLServer(saConn, "xp_cmdshell", 1);                
                DbUtilCommon.executeUpdate(saConn, "exec master.dbo.xp_cmdshell 'del \"" + new File(location, "testTruncateDatabaseBak.mdf").getAbsolutePath() + "\" \"" + new File(location, "testTruncateDatabaseBak.ldf").getAbsolutePath() + "\"'");
                ApplicationHelper.setCurrentRunValueOnSQLServer(saConn, "xp_cmdshell", runValue);
            }
            setup.removeAdds();   
            DbUtil.closeNoThrow(saConn);
            FileHelper.deleteDirectoryAndContents(backupFolder);
        }        
    }
    
    /**
     * Returns the first file of type LOG. If there is none, it returns the last file in the list,
     * or null for an empty list, so callers depend on the database having a log file.
     */
    private DatabaseFile getLogFile(Database db) {
        DatabaseFile f = null;
        for (Iterator<DatabaseFile> iter = db.getDataFiles().iterator(); iter.hasNext();) {
            f = iter.next();
            if (f.getType().equals(DatabaseFile.Type.LOG)) {
                break;
            }               
        }
        return f;
    }
    
    /** This method allows the test to be called from the
     * command line.
     */
    public static void main ( String[] args ) {
        // Configure the log4j logging mechanism
        DestinyConfigurator.configure();
        
        // Run the test
        String[] testCaseName = {
            IndividualSQLBackupCPTest.class.getName()
        };
        DestinyTestRunner.main( testCaseName );
    }
    
    /**
     * This method creates a suite of the tests to be run
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        
        if ( testType != null ||
                newSuite == null ||
                newSuite.countTestCases() < 1 ) {
            newSuite =
                DestinyTestCase.getSpecificTestMethods( IndividualSQLBackupCPTest.class );
        }
        
        setup = new BaseTestSetup( newSuite );
        return setup;
    } // end of suite()
    
} // end of class
