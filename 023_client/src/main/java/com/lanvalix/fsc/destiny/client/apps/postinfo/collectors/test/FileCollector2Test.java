/*
 * Tests the post-install file collector by building fixture files under the temp directory,
 * calling run() and then checking either the returned master list of collected paths or the
 * contents of the zip file it writes. Each test relies on setUp. setUp resets the static state
 * held by AppInfo, UpgradeInfo, UpgradeHelper and PostAppInfo, registers one or more databases,
 * and points UpgradeInfo's install path at the temp directory, so that fixture folders such as the
 * server log folder, fsc/bin and Dumps are where the collector searches. Database connections come
 * from the static BaseTestSetup created in suite(), so the tests have to be run through suite().
 * Tests remove their fixtures, unzip folders and the zip's parent directory in finally blocks.
 */
package com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.i18n.LocaleHelper;
import com.lanvalix.fsc.commons.io.file.ZipFileHelper;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.FileCollector2;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.ComputerDriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PostUpgradeLoggingStep;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style test case: each public method named testXxx is one test. Connection and tracking
 * state is shared through the static setup field, while the instance fields only carry values from
 * setUp to the test body.
 */
public final class FileCollector2Test extends BaseAnyDestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    
    /**
     * The name passed to the base class is the test method name, which a JUnit 3 TestSuite uses to
     * pick the method to run for this instance.
     */
    public FileCollector2Test(String name) {
        super(name);
    }

    /**
     * Decorator created in suite() around the whole suite. setUp reads its connection, and
     * testRun_IncludesTableDumpInMasterList uses its add tracking. It stays null until suite() has
     * run, so running a test without suite() fails in setUp.
     */
    private static BaseTestSetup setup = null;

    /**
     * JDBC URL read in setUp. It is reused to open extra admin connections for consortium
     * databases, both in setUp and in the table dump test.
     */
    String url = null;
    /**
     * Primary database registered with AppInfo in setUp: the consortium database in consortium
     * mode, otherwise the current user's district database. The local variables named db in setUp
     * shadow this field and leave it unchanged.
     */
    Database db = null;
    
    @Override
    public void setUp() throws Exception
    {
        super.setUp();

        // Resets the four static holders before anything is registered. The tests below change
        // values kept by these classes, such as the keyword-service flag, the SA connection and
        // the override properties, and this reset keeps one test's values out of the next.
        AppInfo.reset();
        UpgradeInfo.reset();
        UpgradeHelper.reset();
        PostAppInfo.reset();
        
        // Find connection info
        this.url = DbUtil.getJDBCUrl();
                        
        // Consortium mode registers the consortium database first and then one entry per district
        // context, with distributed mode on. Otherwise a single district database is registered
        // and distributed mode is off.
        if( ContextManager.getContextManager().isInConsortiumMode() ) { 
        	// Set up the consortium database
            this.db = new Database();
            // Opens a fresh, unwrapped connection with the admin login instead of borrowing the
            // shared setup connection. The 'use' statement below therefore changes only this
            // connection's current database.
            this.db.getConnectionInfo().setConnection_TestingOnly( DbUtilCommon.getConnectionNoWrapper( null, this.url, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD ) );
            this.db.setDbName( ContextManager.getContextManager().getDefaultDistrictContext().getDbName() );
            this.db.setDisplayName( UtilTestSetup.getConsortiumName( this.db.getConnection() ) );
            // Makes the consortium database this connection's current database before the Database
            // object is handed to AppInfo.
            DbUtil.executeUpdate( this.db.getConnection(), "use " + this.db.getDbName() );
            AppInfo.addDatabase( this.db );
            
            AppInfo.setDistributedMode( true );
            // The SA connection is set here and then again in the code after the if/else, so it is
            // assigned in both modes.
            UpgradeInfo.setSaConn( DbUtil.getSaConnectionForTesting() );
        	
            // Set up all of the other districts for the consortium
            DistrictContext[] dc = ContextManager.getContextManager().getDistrictContextArray();
        	// A null or empty district array adds nothing, which leaves the consortium database as
        	// the only AppInfo entry.
        	if( null != dc && dc.length > 0) {
        		for(int i = 0; i < dc.length; i++ ) {
        			// Each district gets its own new admin connection. No 'use' statement is
        			// issued for these, so only setDbName ties each entry to its district.
        			Connection conn = DbUtilCommon.getConnectionNoWrapper( null, this.url, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD );
        			
        			// Local variable that shadows the db field. After the loop the field still
        			// refers to the consortium database.
        			Database db = new Database();
        			db.setConnection_TestingOnly( conn );
        			db.setDbName( dc[i].getDbName() );
        			db.setDisplayName( dc[i].getDistrictName() );
        			
        			AppInfo.addDatabase( db );
        		}
        	}
        }
        else
        { 
            this.db = new Database();
            // Non-consortium mode reuses the connection owned by the suite-level setup, so this
            // branch also needs suite() to have created setup.
            this.db.getConnectionInfo().setConnection_TestingOnly( setup.getConnection() );
            this.db.setDbName( UserContext.getMyDbName() );
            this.db.setDisplayName( BaseTestSetup.getDistrictName() );
            AppInfo.addDatabase( this.db );
            
            AppInfo.setDistributedMode( false );
            UpgradeInfo.setSaConn( DbUtil.getSaConnectionForTesting() );
        }
        
        
        // Set up the Destiny directory
        UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir() );
        // The install path set just above is the temp directory. Fixture paths built from
        // getTmpDir() or getFscDestinyPath() in the tests therefore land under the root the
        // collector is given.
        UpgradeInfo.setSaConn( DbUtil.getSaConnectionForTesting() );
        // UpgradeInfo keeps a database list separate from AppInfo's. In both modes it gets one
        // entry for the current user's database on the shared setup connection. This local db also
        // shadows the field.
        Database db = new Database();
        db.setDbName( UserContext.getMyDbName() );
        db.setConnection_TestingOnly( setup.getConnection() );
        UpgradeInfo.addDatabase( db );

        // Setup drive info
        setupDrives();
    }
    
	/**
	 * Builds a drive list holding a single drive named C and stores it as UpgradeInfo's
	 * application drive info. setUp calls it last, after the resets, so each test starts with this
	 * one-drive list.
	 */
	private void setupDrives()
	{
		ComputerDriveInfo cdi = new ComputerDriveInfo();
		DriveInfo driveInfo = new DriveInfo( "C" );
		cdi.addDrive(driveInfo);
		UpgradeInfo.setAppDriveInfo(cdi);
	}

	/**
	 * Resets the same four static holders as setUp before the base teardown. Databases, flags and
	 * the SA connection set during a test therefore do not outlive that test.
	 */
	@Override
	public void tearDown() throws Exception
    {    
        UpgradeInfo.reset();
        AppInfo.reset();
        UpgradeHelper.reset();
        PostAppInfo.reset();
        super.tearDown();
    }
    
    
    /**
     * If the Destiny directory is NULL then we should NOT get a Zip file
     * @throws Exception
     */
    public void testRun_NullFSCDestiny() throws Exception
    {		
        /* Zip file I expect in the temp directory. */
        File zipFile = null;        
        try
        {
        	// Replaces the temp-directory install path from setUp with null. In this case the test
        	// does not assert run()'s return value.
        	UpgradeInfo.setFscDestinyPath( null );
            
        	FileCollector2 c = new FileCollector2();
        	c.run();        	
        	
            // Check for the File -- I don't expect this to be here
        	zipFile = new File( c.getZipLocation() );
        	
            // Checks for resources.zip in the working directory, not at getZipLocation(). The zip
            // location is kept only so the finally block can remove its parent directory.
            assertEquals( false, new File( "./resources.zip" ).exists() );        	
        }
        finally
        {
        	// zipFile stays null if construction, run() or getZipLocation() threw. In that case
        	// there is no parent directory to remove.
        	if( null != zipFile )
        	{
        		// Delete any existing parent directory
        		FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
        	}
        }        
        
    }
        
    
    public void testRun_MasterListContainsValidEntriesWhenServerLogDateSpecified() throws Exception
	{
        // All server-log fixtures go in this folder under the temp directory, which setUp made the
        // install path.
        File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );
        
        // Server log files
        File serverLog = new File( logDir.getAbsolutePath() + "/serverlog.txt" );
        // Dated log name in the dotted form serverlog.txt.<yyyy-MM-dd>.txt, which the dated
        // collector is expected to select.
        File serverLog2 =  new File( logDir.getAbsolutePath() + "/serverlog.txt.2007-01-01.txt" );
        File bootLog =  new File( logDir.getAbsolutePath() + "/boot.log" );
        
        /* Zip file I expect in the temp directory. */
        File zipFile = null;
        
        try
        {
            // Creates the log folder first. File.renameTo does not create missing parent
            // directories, so the renames below would not place the fixtures without it.
            logDir.mkdirs();
            
            // Passes an explicit server-log date as a yyyy-MM-dd string. The (File) cast selects
            // the overload whose first parameter is a File. The collector is built before the
            // fixture files exist, so the test expects the files to be found during run(), not at
            // construction.
            FileCollector2 c = new FileCollector2( (File) null,"2007-01-01");
            // Each fixture is written as a one-line temp file in windows-1252 and then renamed to
            // its target name, so each target ends up with known content at an exact path.
            File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog2 );
	    
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( bootLog );
        	
	        // Run Test
	    	assertTrue( c.run() );

            // Check for the File -- I expect this to be here
            zipFile = new File( c.getZipLocation() );
	        
	        // With the date given, boot.log and the dated log must both be listed. Whether plain
	        // serverlog.txt is also listed is not checked here.
	        assertListContainsEndsWithString( c.getMasterList(), "boot.log" );
	        assertListContainsEndsWithString( c.getMasterList(), "serverlog.txt.2007-01-01.txt" );
        }
        finally
        {
	       	// Cleanup files
        	FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss/" );
        	
        	if( null != zipFile )
        	{
        		// Delete any existing parent directory
        		FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
        	}        	
        }
	}
    
    
    /**
     * Scans the list in order and stops at the first entry whose text ends with strEndsWith. If
     * none does, it fails with a message naming the suffix, so an empty list always fails. Each
     * element is cast to String, so a non-String entry throws ClassCastException. Matching is by
     * suffix: 'wrapper.conf' is met by 'keyword.wrapper.conf', and a full absolute path is met
     * only by an entry that ends in that whole path.
     */
    private void assertListContainsEndsWithString( List list, String strEndsWith )
    {
        boolean found = false;
        String str = "";
        
        for( int i = 0; i < list.size(); i++ )
        {
            str = (String)list.get( i );
            
            if( StringHelper.endsWith( str, strEndsWith ) )
            {
                found = true;
                break;
            }
        }
        
        assertTrue( "List did not contain any entries that ended with " + strEndsWith, found );
    }
    
    
    public void testRun_MasterListContainsValidEntriesWhenNoServerLogDateSpecified() throws Exception
	{
        File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );
        
        // Server log files
        File serverLog = new File( logDir.getAbsolutePath() + "/serverlog.txt" );
        // Uses a dash-separated dated name, a different pattern from the dotted
        // serverlog.txt.<date>.txt in the dated test.
        File serverLog2 =  new File( logDir.getAbsolutePath() + "/serverlog-2007-01-01.txt" );
        File bootLog =  new File( logDir.getAbsolutePath() + "/boot.log" );
        
        /* Zip file I expect in the temp directory. */
        File zipFile = null;

        try
        {    
            logDir.mkdirs();
            
            // A null date is passed. For this case the test only requires the undated
            // serverlog.txt and boot.log to be listed.
            FileCollector2 c = new FileCollector2( (File) null,null);
            File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog2 );
	    
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( bootLog );
        	
	        // Run Test
	    	assertTrue( c.run() );

            // Check for the File - I expect this to be here
            zipFile = new File( c.getZipLocation() );
	        
	        assertListContainsEndsWithString( c.getMasterList(), "boot.log" );
	        // Only the undated file can satisfy this suffix check, because the dash-dated fixture
	        // ends in '-<date>.txt' rather than 'serverlog.txt'.
	        assertListContainsEndsWithString( c.getMasterList(), "serverlog.txt" );
        }
        finally
        {
	       	// Cleanup files
        	FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss/" );
        	
        	if( null != zipFile )
        	{
        		// Delete any existing parent directory
        		FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
        	}     	
        }
	}
    
   
    /**
     * Verifies that the archived upgrade failure logs (upgradelog-failure-#.txt) and the
     * recover.properties file are listed in the master list.
     * @throws Exception
     */
    public void testRun_PostFailRenamesUpgradeTxtToFailureAndArchives() throws Exception
    {
        File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );
        // Server log files
        File serverLog = new File( logDir.getAbsolutePath() + "/serverlog.txt" );
        File serverLog2 =  new File( logDir.getAbsolutePath() + "/serverlog-2007-01-01.txt" );
        File bootLog =  new File( logDir.getAbsolutePath() + "/boot.log" );
        // UpgradeLog.txt goes in the log folder. The numbered failure logs and recover.properties
        // below are relative paths, so they are created in the process's working directory rather
        // than under the temp directory.
        File upgraderLog = new File( logDir.getAbsolutePath() + "/UpgradeLog.txt" );
        
        // Upgrader Log names
        File upgraderLog1 = new File( "upgradelog-failure-1.txt" );               
        File upgraderLog2 = new File( "upgradelog-failure-2.txt" );               
        File upgraderLog3 = new File( "upgradelog-failure-3.txt" );               
        File upgraderLog4 = new File( "upgradelog-failure-4.txt" );               
        File upgraderLog5 = new File( "upgradelog-failure-5.txt" );

        // recover properties file
        File recoverProps = new File( "recover.properties" );
        
        /* Zip file I expect in the temp directory. */
        File zipFile = null;
        
        try
        {
            logDir.mkdirs();
            
            // Built before the fixtures exist, as in the other tests, so the working-directory
            // files are picked up during run().
            FileCollector2 c = new FileCollector2( (File) null,null);
            File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog2 );
	    
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( bootLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( upgraderLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( upgraderLog1 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( upgraderLog2 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( upgraderLog3 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( upgraderLog4 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( upgraderLog5 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( recoverProps );
        	
	        // Run Test
	    	assertTrue( c.run() );

            // Check for the File - I expect this to be here
            zipFile = new File( c.getZipLocation() );
	        
	        // All five numbered failure logs and recover.properties must each appear in the master
	        // list. The finally block then removes the five failure logs from the working
	        // directory.
	        assertListContainsEndsWithString( c.getMasterList(), "upgradelog-failure-1.txt" );
	        assertListContainsEndsWithString( c.getMasterList(), "upgradelog-failure-2.txt" );
	        assertListContainsEndsWithString( c.getMasterList(), "upgradelog-failure-3.txt" );
	        assertListContainsEndsWithString( c.getMasterList(), "upgradelog-failure-4.txt" );
	        assertListContainsEndsWithString( c.getMasterList(), "upgradelog-failure-5.txt" );
	        assertListContainsEndsWithString( c.getMasterList(), "recover.properties" );
        }
        finally
        {
	       	// Cleanup files
        	FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss/" );
        	
        	if( null != zipFile )
        	{
        		// Delete any existing parent directory
        		FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
        	}
        	
        	// Delete the failure files created
        	FileHelper.deleteNoThrow( upgraderLog1 );
        	FileHelper.deleteNoThrow( upgraderLog2 );
        	FileHelper.deleteNoThrow( upgraderLog3 );
        	FileHelper.deleteNoThrow( upgraderLog4 );
        	FileHelper.deleteNoThrow( upgraderLog5 );
        	
        }
    }


    /**
     * Verifies that the files in the Dumps directory and the recover.properties file
     * are listed in the master list.
     * @throws Exception
     */
    public void testRun_PostCapturesDumpFilesInZip() throws Exception
    {
        File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );
        // Server log files
        File serverLog = new File( logDir.getAbsolutePath() + "/serverlog.txt" );
        File serverLog2 =  new File( logDir.getAbsolutePath() + "/serverlog-2007-01-01.txt" );
        File bootLog =  new File( logDir.getAbsolutePath() + "/boot.log" );

        // Dumps sits directly under the install path, which setUp set to the temp directory. These
        // paths are computed inside the test, after setUp has run, so they follow that setting.
        File dumpDir = new File( UpgradeInfo.getFscDestinyPath() + "Dumps" );
        
        // Dump files
        File dumpFile1 = new File( UpgradeInfo.getFscDestinyPath() + "Dumps" + "/" + "Response" + "1.html" );               
        File dumpFile2 = new File( UpgradeInfo.getFscDestinyPath() + "Dumps" + "/" + "Response" + "2.html" );               
        File dumpFile3 = new File( UpgradeInfo.getFscDestinyPath() + "Dumps" + "/" + "Response" + "3.html" );               
        File dumpFile4 = new File( UpgradeInfo.getFscDestinyPath() + "Dumps" + "/" + "Response" + "4.html" );               
        File dumpFile5 = new File( UpgradeInfo.getFscDestinyPath() + "Dumps" + "/" + "Response" + "5.html" );

        // recover properties file
        File recoverProperties = new File( "recover.properties" );
        
        /* Zip file I expect in the temp directory. */
        File zipFile = null;
        
        try
        {
            logDir.mkdirs();
            // The Dumps folder has to exist before the renames below move files into it.
            dumpDir.mkdirs();
            
            FileCollector2 c = new FileCollector2( (File) null,null);
            File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog2 );
	    
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( bootLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( dumpFile1 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( dumpFile2 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( dumpFile3 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( dumpFile4 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( dumpFile5 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( recoverProperties );
        	
	        // Run Test
	    	assertTrue( c.run() );

            // Check for the File - I expect this to be here
            zipFile = new File( c.getZipLocation() );
	        
	        // Each Response<n>.html placed in Dumps, plus recover.properties from the working
	        // directory, must be listed.
	        assertListContainsEndsWithString( c.getMasterList(), "Response1.html" );
	        assertListContainsEndsWithString( c.getMasterList(), "Response2.html" );
	        assertListContainsEndsWithString( c.getMasterList(), "Response3.html" );
	        assertListContainsEndsWithString( c.getMasterList(), "Response4.html" );
	        assertListContainsEndsWithString( c.getMasterList(), "Response5.html" );
	        assertListContainsEndsWithString( c.getMasterList(), "recover.properties" );
        }
        finally
        {
	       	// Cleanup files
        	FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss/" );
        	
        	if( null != zipFile )
        	{
        		// Delete any existing parent directory
        		FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
        	}
        	
        	// Delete the Dump files created
        	FileHelper.deleteNoThrow( dumpFile1 );
        	FileHelper.deleteNoThrow( dumpFile2 );
        	FileHelper.deleteNoThrow( dumpFile3 );
        	FileHelper.deleteNoThrow( dumpFile4 );
        	FileHelper.deleteNoThrow( dumpFile5 );
        	// This cleanup also removes recover.properties from the working directory, along with
        	// the five dump files.
        	FileHelper.deleteNoThrow( recoverProperties );
        	
        }
    }
    
    /**
     * Verifies that the files in the LanvalixShelfDiscoveryXML directory and the
     * recover.properties file are listed in the master list.
     * @throws Exception
     */
    public void testRun_PostCapturesLanvalixShelfXMLFilesInZip() throws Exception
    {
        File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );
        // Server log files
        File serverLog = new File( logDir.getAbsolutePath() + "/serverlog.txt" );
        File serverLog2 =  new File( logDir.getAbsolutePath() + "/serverlog-2007-01-01.txt" );
        File bootLog =  new File( logDir.getAbsolutePath() + "/boot.log" );

        // The folder name and the file prefix from the post-upgrade logging step's constant are
        // used for both the fixture names and the checks, so a change to that constant updates
        // both together.
        File xmlDir = new File( UpgradeInfo.getFscDestinyPath() + "LanvalixShelfDiscoveryXML" );
        
        // Lanvalix Shelf XML files
        File xmlFile1 = new File( UpgradeInfo.getFscDestinyPath() + "LanvalixShelfDiscoveryXML" + "/" + PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db1" + ".html");               
        File xmlFile2 = new File( UpgradeInfo.getFscDestinyPath() + "LanvalixShelfDiscoveryXML" + "/" + PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db2" + ".html");               
        File xmlFile3 = new File( UpgradeInfo.getFscDestinyPath() + "LanvalixShelfDiscoveryXML" + "/" + PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db3" + ".html");               
        File xmlFile4 = new File( UpgradeInfo.getFscDestinyPath() + "LanvalixShelfDiscoveryXML" + "/" + PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db4" + ".html");               
        File xmlFile5 = new File( UpgradeInfo.getFscDestinyPath() + "LanvalixShelfDiscoveryXML" + "/" + PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db5" + ".html");

        // recover properties file
        File recoverProperties = new File( "recover.properties" );
        
        /* Zip file I expect in the temp directory. */
        File zipFile = null;
        
        try
        {
            logDir.mkdirs();
            // Both the log folder and the XML folder are created before any file is renamed into
            // them.
            xmlDir.mkdirs();
            
            FileCollector2 c = new FileCollector2( (File) null,null);
            File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( serverLog2 );
	    
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( bootLog );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( xmlFile1 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( xmlFile2 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( xmlFile3 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( xmlFile4 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( xmlFile5 );
            
            temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
            temp.renameTo( recoverProperties );
        	
	        // Run Test
	    	assertTrue( c.run() );

            // Check for the File - I expect this to be here
            zipFile = new File( c.getZipLocation() );
	        
	        // Checks prefix + db<n>.html for each of the five fixtures, then recover.properties.
	        assertListContainsEndsWithString(c.getMasterList(),            
	                PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db1.html");
	        assertListContainsEndsWithString(c.getMasterList(),            
	                PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db2.html");
	        assertListContainsEndsWithString(c.getMasterList(),            
	                PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db3.html");
	        assertListContainsEndsWithString(c.getMasterList(),            
	                PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db4.html");
	        assertListContainsEndsWithString(c.getMasterList(),            
	                PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + "db5.html");
	        assertListContainsEndsWithString( c.getMasterList(), "recover.properties" );
        }
        finally
        {
	       	// Cleanup files
        	FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss/" );
        	
        	if( null != zipFile )
        	{
        		// Delete any existing parent directory
        		FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
        	}
        	
        	// Delete the XML files created
        	FileHelper.deleteNoThrow( xmlFile1 );
        	FileHelper.deleteNoThrow( xmlFile2 );
        	FileHelper.deleteNoThrow( xmlFile3 );
        	FileHelper.deleteNoThrow( xmlFile4 );
        	FileHelper.deleteNoThrow( xmlFile5 );
        	FileHelper.deleteNoThrow( recoverProperties );
        	
        }
    }
    
	public void testRun_RemovesPasswordsFromConfigPropertiesAndExistsInMasterList() throws Exception
	{
		// Created before fsc/bin and the config files exist. The config files are read during
		// run(), which is where masking has to happen.
		FileCollector2 c = new FileCollector2();
		
		// Create directory structure
		File fscBin = new File( FileHelper.getTmpDir() + "/fsc/bin" );
		
		// Create config files
		File configProps = new File( fscBin.getAbsolutePath() + "/config.properties" );
		// A suffixed config file whose name starts with config.properties must be masked the same
		// way as the base file.
		File configPropsContext1 = new File( fscBin.getAbsolutePath() + "/config.properties.context1" );
		
		// Unzip Directory
		File tempUnzipDir = new File( FileHelper.getTmpDir() + "/tmpunzipdir" );
		File zipFile = null;		
				
		try
		{	
			// Make dirs where needed
			fscBin.mkdirs();
			// mkdir creates only the last level, so this relies on the temp directory already
			// existing.
			tempUnzipDir.mkdir();
			
			// Unique name for test
			File temp = FileHelper.createTempFileFromString( "DB_PASSWORD=password\r\nDB_NAME=test\r\n", "windows-1252" );
			// Lines end in CRLF. After zipping, the first line's password value must be masked
			// while the second line is copied unchanged.
			temp.renameTo( configProps );
			
			// Unique name for test
			temp = FileHelper.createTempFileFromString( "DB_PASSWORD=password\r\nDB_NAME=context1\r\n", "windows-1252" );
			temp.renameTo( configPropsContext1 );
			
			// Zip everything up
			assertTrue( c.run() );
			
	    	// Get reference to the zip file
			zipFile = new File( c.getZipLocation() );
			
			// Unzip file into a temp directory
			ZipFileHelper.unzipFile( zipFile.getAbsolutePath(), tempUnzipDir.getAbsolutePath() );
			
			// Verify config.properties contains the replaced text and not the real password
			temp = new File( tempUnzipDir.getAbsolutePath() + "/config.properties" );
			// The test expects both config files at the root of the unzipped tree rather than
			// under fsc/bin.
			assertTrue( "Config file should exist", temp.exists() );
			
			String lines[] = FileHelper.readAllLinesFromFile( temp, "windows-1252" );
			
			// Worked case: 'DB_PASSWORD=password' must come back as 'DB_PASSWORD=********', with
			// eight asterisks, while 'DB_NAME=test' is unchanged.
			assertEquals( "DB_PASSWORD=********", lines[0] );
			assertEquals( "DB_NAME=test", lines[1] );
			
			// Verify config.properties.context1 contains the replaced text and not the real password
			temp = new File( tempUnzipDir.getAbsolutePath() + "/config.properties.context1" );
			assertTrue( "Config file should exist", temp.exists() );
			
			lines = FileHelper.readAllLinesFromFile( temp, "windows-1252" );
			
			assertEquals( "DB_PASSWORD=********", lines[0] );
			assertEquals( "DB_NAME=context1", lines[1] );
			
		}
		finally
		{
			// Delete the config.properties file
			FileHelper.deleteNoThrow( FileHelper.getTmpDir() + "/config.properties" );			
			// Removes the fsc tree and the unzip folder. The line above also deletes any
			// config.properties sitting directly in the temp directory.
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/fsc" );
			FileHelper.deleteDirectoryAndContents( tempUnzipDir );
			
	        if( null != zipFile )
	        {
	        	// Delete any existing parent directory
	        	FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
	        }			
		}
	}
    
	public void testRun_IncludesWrapperConfFiles() throws Exception
	{
		FileCollector2 c = new FileCollector2();

		File jbossBin = new File( FileHelper.getTmpDir() + "/jboss/bin" );
		File wrapperConf = new File( jbossBin.getAbsolutePath() + "/wrapper.conf" );
		File keywordWrapperConf = new File( jbossBin.getAbsolutePath() + "/keyword.wrapper.conf" );
		
		File zipFile = null;
		
		try
		{
			// Make dirs where needed
			jbossBin.mkdirs();
			
			File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( wrapperConf );
			
			temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( keywordWrapperConf );
			
			// Marks the keyword service as installed, which is the condition for
			// keyword.wrapper.conf being collected. The exclusion test further down sets it to
			// false.
			AppInfo.setKeywordServiceInstalled( true );
			
			// Zip everything up
			c.run();

			// Check for the File
			zipFile = new File( c.getZipLocation() );
			
			// Suffix matching means 'wrapper.conf' is satisfied by either fixture, so the second
			// check is the one that shows the keyword file was collected.
			assertListContainsEndsWithString( c.getMasterList(), "wrapper.conf" );
			assertListContainsEndsWithString( c.getMasterList(), "keyword.wrapper.conf" );
		}
		finally
		{
			// Cleanup
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss/" );
			
			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
		}
	}
    
	public void testRun_IncludesTableDumpInMasterList() throws Exception
	{		
		// Zip file I expect in the temp directory.
		File zipFile = null;
		
		try
		{			
			FileCollector2 c = new FileCollector2();
			
			// Starts recording objects added through setup, so that removeAdds in the finally
			// block can drop the consortium member and site library created below.
			FileCollector2Test.setup.trackAdds();
			
			// Random five-character ASCII suffixes keep the names unique per run, giving for
			// example the database prefix + 'ctx_union_' + five random characters. Both names are
			// built in either mode, but only consortium mode uses them.
			String ctxName = DistrictCreationFacadeBean.getDatabasePrefixName() + "ctx_union_" + RandomHelper.getASCII7String( 5 );
			String dbName = DistrictCreationFacadeBean.getDatabasePrefixName() + "union_" + RandomHelper.getASCII7String( 5 );
			
			if( ContextManager.getContextManager().isInConsortiumMode() )
			{				
				// Get the current context
				String origCtx = UserContext.getMyThreadUserContext().getContextName();
				
				// Add a consortium member
				TestConsortiumMember mem = TestConsortiumMember.getInstance();
				mem.setConsortiumContextName( ctxName );
				mem.setDatabaseName( dbName );
				
				FileCollector2Test.setup.add( mem );
				
				// Switches the thread's user context to the new member. The original context name
				// saved above is restored after the member's database is registered, so later
				// calls to UserContext.getMyDbName() refer to the test's own district again.
				BaseTestSetup.useConsortiumMember( mem );
				
				// Insert into the site table and code mapping table
				TestSiteLibrary tsl = new TestSiteLibrary();
				
				FileCollector2Test.setup.add( tsl );
				
				Database db = new Database();
				// Opens a separate admin connection for the member database, because the 'use'
				// below changes the current database of the connection it runs on.
				db.getConnectionInfo().setConnection_TestingOnly( DbUtilCommon.getConnectionNoWrapper( null, this.url, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD ) );
				db.setDbName( mem.getDatabaseName() );
				db.setDisplayName( mem.getDistrictName() );
				
				// The bracket-quoted name lets the 'use' statement accept a database name
				// containing characters that an unquoted identifier would not allow.
				DbUtil.executeUpdate( db.getConnection(), "use [" + db.getDbName() + "]" );
				
				// Registering the member with AppInfo before run() is what makes the collector
				// dump its tables as well as the default database's tables.
				AppInfo.addDatabase( db );
				
				// Put it back
				UserContext.setMyContextName( origCtx );
			}
			
			// Run the method
			assertTrue( c.run() );
			
			// Check for the File - I expect this to be here
			zipFile = new File( c.getZipLocation() );
			
			// Get the list	
			List<String> master = c.getMasterList();
			
			// Expected entries
			String tempDir = FileHelper.getTmpDir() + "tableLogs\\";
			// Builds the expected prefix: the temp directory plus tableLogs, with every forward
			// slash turned into a backslash, because List.contains needs an exact match. For
			// example, a temp directory of /tmp/ gives \tmp\tableLogs\ and an entry
			// \tmp\tableLogs\table-<db>.CircCatAdmin.ConfigSite.txt.
			tempDir = StringHelper.replaceAll( tempDir, "/", "\\" );
			
			// Table dump names follow table-<database>.CircCatAdmin.<Table>.txt, here for the
			// current user's database.
			assertTrue( "unable to find configdistrict in list", master.contains( tempDir + "table-" + UserContext.getMyDbName() + ".CircCatAdmin.ConfigDistrict.txt" ) );
			assertTrue( "unable to find configsite in list", master.contains( tempDir + "table-" + UserContext.getMyDbName() + ".CircCatAdmin.ConfigSite.txt" ) );
			File tempy = new File( FileHelper.getTmpDir() + "\\tableLogs" );
			// The dump folder must be gone after run() even though the master list still names
			// files inside it.
			assertFalse( "tableLogs dir should be deleted", tempy.exists() );
			
			if( ContextManager.getContextManager().isInConsortiumMode() )
			{
				// In consortium mode the member database added above must also have its
				// ConfigDistrict and ConfigSite dumps listed.
				assertTrue( "unable to find config district for union db", master.contains( tempDir + "table-" + dbName + ".CircCatAdmin.ConfigDistrict.txt" ) );
				assertTrue( "unable to find config site for union db", master.contains( tempDir + "table-" + dbName + ".CircCatAdmin.ConfigSite.txt" ) );
			}
		}
		finally
		{
			// Cleanup
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/tablelogs" );
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/fsc" );
			
			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
			
			// Drops the objects tracked since trackAdds, which include the consortium member and
			// site library when consortium mode created them.
			FileCollector2Test.setup.removeAdds();
		}		
	}
	
	public void testRun_RemovesPwdFromConsortiumTable() throws Exception
	{	
		// Outside consortium mode the body is skipped and the test passes without running any
		// assertion.
		if( ContextManager.getContextManager().isInConsortiumMode() )
		{
			try
			{
				FileCollector2 c = new FileCollector2();
				
				// Writes the table dumps on their own and returns their folder path. Files under
				// it are looked up with backslash separators.
				String tableLogDirStr = c.TESTONLY_generateTableLogFile();
				
				String consortiumDb = ContextManager.getContextManager().getDefaultDistrictContext().getDbName();
				
				// The consortium database name comes from the default district context, giving
				// table-<consortiumDb>.CircCatAdmin.ConsortiumMember.txt.
				File consortimMember = new File( tableLogDirStr + "\\table-" + consortiumDb + ".CircCatAdmin.ConsortiumMember.txt" );
				assertTrue( "Member table not written.", consortimMember.exists() );
				
				File consortimConfig = new File( tableLogDirStr + "\\table-" + consortiumDb + ".CircCatAdmin.ConsortiumConfig.txt" );
				assertTrue( "Consortium config table not written.", consortimConfig.exists() );

				// The dump is read as UTF-8, unlike the windows-1252 fixtures elsewhere. At least
				// two lines are required, so an empty or single-line dump fails.
				String lines[] = FileHelper.readAllLinesFromFile( consortimConfig, "UTF-8" );
				assertTrue( "File is empty", lines.length > 1 );

				StringBuilder sb = new StringBuilder();

				// Lines are joined with no separator, so the searches below run over one
				// continuous string.
				for( int i = 0; i < lines.length; i++ ) {
					sb.append( lines[i] );
				}
				
				// Each secret column must appear as its name followed by ': *****' with five
				// asterisks, for example 'ConsortiumAdminPassword: *****'.
				assertContains( "Password field should be starred out.", "ConsortiumAdminPassword: *****", sb.toString() );
				assertContains( "SMTP Password field should be starred out.", "SMTPPassword: *****", sb.toString() );
			}
			finally
			{
				// Cleanup
				FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/tablelogs" );
				FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/fsc" );
			}
		}
	}
	
	/**
	 * Verifies that the sql error log file is listed in the master list.
	 * @throws Exception
	 */
	public void testRun_VerifySqlLogFilesAreAddedToMaster() throws Exception
	{
		// Temporary directory for testing of the collectors
		String tempPath = FileHelper.getTmpDir() + "\\sqlError";
		// The error log fixture sits in a sqlError subfolder of the temp directory. That folder is
		// created with mkdir, which needs the temp directory to exist already.
		File sqlErrorLog = new File( tempPath + "\\sqlerror.log" );
		File tempDir = new File( tempPath );
		File zipFile = null;

		try
		{
			// Make test directory
			tempDir.mkdir();

			FileCollector2 c = new FileCollector2();

			File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );

			temp.renameTo( sqlErrorLog );

			// Points the collector at the fixture log. The call has to come before run() for the
			// file to be collected.
			c.TESTONLY_setSqlErrorLogFileName( sqlErrorLog.getPath() );
			assertTrue( c.run() );

			// Get reference to zip file
			zipFile = new File( c.getZipLocation() );
			// The whole absolute path is used as the suffix, so the listed entry must end in this
			// exact path, not just in the file name.
			assertListContainsEndsWithString( c.getMasterList(), sqlErrorLog.getAbsolutePath() );
		}
		finally
		{
			FileHelper.deleteDirectoryAndContents( tempPath );

			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
		}
	}

	/**
	 * Verifies that the override property "override.max.file.upload.size" limits which files are included in the zip file
	 * @throws Exception
	 */
	public void testRun_VerifyZipFileSizePropertyOverride() throws Exception
	{
		File tempUnzipDir = null;

		File jbossBin = new File( FileHelper.getTmpDir() + "/jboss/bin" );
		File jbossLogDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );
		File wrapperConf = new File( jbossBin.getAbsolutePath() + "/wrapper.conf" );
		File serverLog = new File( jbossLogDir.getAbsolutePath() + "/serverlog.txt" );
		// UpgradeLog.txt is a relative path in the working directory, and the test expects it at
		// the zip root.
		File upgradeLog = new File( "UpgradeLog.txt" );

		File zipFile = null;

		try
		{
			// Delete this right away in case it's sitting somewhere
			FileHelper.deleteNoThrow(upgradeLog);

			// Create zip file object
			FileCollector2 c = new FileCollector2();

			// Make dirs where needed
			jbossBin.mkdirs();
			jbossLogDir.mkdirs();

			// Make small files which will be included
			FileHelper.makeFileWithSpecificSize( upgradeLog, 40L );
			// These are two 40-byte files that the test expects to pass the size limit. The
			// 80-byte server log made next is expected to be left out.
			FileHelper.makeFileWithSpecificSize( wrapperConf, 40L );

			// Make larger file which will NOT be included
			FileHelper.makeFileWithSpecificSize( serverLog, 80L );

			// Run the test
			PostAppInfo.getOverrideProperties().setProperty( "override.max.file.upload.size", "10" );

			// Zip everything up
			assertTrue( c.run() );

			// Get reference to the zip file
			zipFile = new File( c.getZipLocation() );
			// The size limit is set after the collector is constructed, so run() has to read the
			// override. With the value '10', the zip must hold exactly the two 40-byte files. That
			// count also assumes no other collectable file exists under the temp install path.
			assertTrue( "Zip file doesn't exist", zipFile.exists() );

			// The unzip folder is named by the current time in milliseconds, so separate runs
			// extract into different folders.
			tempUnzipDir = new File( FileHelper.getTmpDir() + "\\" + System.currentTimeMillis() );
			tempUnzipDir.mkdirs();

			// Unzip it to a temp directory
			ZipFileHelper.unzipFile( zipFile.getAbsolutePath(), tempUnzipDir.getAbsolutePath() );

			// List the number of files in the zip file
			String[] files = tempUnzipDir.list();

			// Make sure the files are present
			assertEquals( "Expected 2 file in directory", 2, files.length );

			// Make sure upgrade log exists
			assertTrue( "Upgrade log should exist", new File( tempUnzipDir + "\\UpgradeLog.txt" ).exists() );
			// wrapper.conf is checked alongside UpgradeLog.txt. Together they are the two entries
			// the count above expects.
			assertTrue( "wrapper.conf should exist", new File( tempUnzipDir + "\\wrapper.conf" ).exists() );
		}
		finally
		{
			// Cleanup test Files
			FileHelper.deleteDirectoryAndContents( tempUnzipDir );
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss" );
			FileHelper.deleteDirectoryAndContents( upgradeLog );

			// Delete zip file
			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
		}
	}	
				
	public void testRun_IncludesWrapperLog() throws Exception
	{
		FileCollector2 c = new FileCollector2();

		File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );		
		File wrapperLog = new File( logDir.getAbsolutePath() + "/wrapper.log" );
		
		File zipFile = null;
		// The unzipdir path is shared with other tests. It is created here and removed in the
		// finally block.
		File unzipDir = new File( FileHelper.getTmpDir() + "/unzipdir" );

		try
		{
			// Make dirs where needed			
			logDir.mkdirs();
			unzipDir.mkdir();
			
			File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( wrapperLog );
			
			// Zip everything up
			assertTrue( c.run() );

			// Check for the File
			zipFile = new File( c.getZipLocation() );

			assertNotNull( "Should have a zip file", zipFile );
			assertTrue( "Should be a ZIP file", zipFile.getAbsolutePath().endsWith( ".zip" ) );
			
			// Dig out the logs that were retrieved
			temp = new File( unzipDir.getAbsolutePath() + "/wrapper.log" );

			// Checks that the file is absent before unzipping, so the later assertTrue shows that
			// the unzip produced it rather than a leftover from an earlier test.
			assertFalse( temp.exists() );

			// Unzip to the directory we want to verify
			ZipFileHelper.unzipFile( zipFile.getAbsolutePath(), unzipDir.getAbsolutePath() );
			assertTrue( temp.exists() );
		}
		finally
		{
			// Cleanup
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss" );

			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
			
			// Get rid of the unzip dir
			FileHelper.deleteDirectoryAndContentsNoThrow( unzipDir );
		}
	}

	public void testRun_IncludesDistrictConfigProperties() throws Exception
	{
		FileCollector2 c = new FileCollector2();

		File fscBin = new File( FileHelper.getTmpDir() + "/fsc/bin" );		
		File testUnzipToDir = new File( FileHelper.getTmpDir() + "/unzipdir" );
		File configProps = new File( fscBin.getAbsolutePath() + "/config.properties" );
		// A suffixed variant that must be collected next to config.properties, with both landing
		// at the zip root.
		File configProps2 = new File( fscBin.getAbsolutePath() + "/config.properties.destiny" );
		
		File zipFile = null;
		
		try
		{
			// Make dirs where needed
			fscBin.mkdirs();			
			
			File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( configProps );
			
			temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( configProps2 );
			
			// Zip everything up
			assertTrue( c.run() );

			// Check for the File
			zipFile = new File( c.getZipLocation() );

			assertNotNull( "Should have a zip file", zipFile );
			assertTrue( "Should be a ZIP file", zipFile.getAbsolutePath().endsWith( ".zip" ) );
						
			// Dig out the logs that were retrieved
			testUnzipToDir.mkdir();
			
			temp = new File( testUnzipToDir.getAbsolutePath() + "/config.properties" );
			File temp2 = new File( testUnzipToDir.getAbsolutePath() + "/config.properties.destiny" );

			// Both files must be absent before the unzip and present after it, so their presence
			// can come only from the zip.
			assertFalse( temp.exists() );
			assertFalse( temp2.exists() );

			// Unzip to the directory we want to verify
			ZipFileHelper.unzipFile( zipFile.getAbsolutePath(), testUnzipToDir.getAbsolutePath() );
			assertTrue( temp.exists() );
			assertTrue( temp2.exists() );
		}
		finally
		{
			// cleanup test directory
			FileHelper.deleteDirectoryAndContentsNoThrow( testUnzipToDir );

			// Cleanup
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/fsc" );

			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
		}
	}

	public void testRun_ExcludesKeywordWrapperConfFile_IfKeywordServiceNotInstalled() throws Exception
	{
		FileCollector2 c = new FileCollector2();

		File jbossBin = new File( FileHelper.getTmpDir() + "/jboss/bin" );		
		File wrapperConf = new File( jbossBin.getAbsolutePath() + "/wrapper.conf" );
		File keywordWrapperConf = new File( jbossBin.getAbsolutePath() + "/keyword.wrapper.conf" );
		
		// Unzip/Verify directory
		File testUnzipToDir = new File( FileHelper.getTmpDir() + "/unzipdir" );

		File zipFile = null;
		
		try
		{
			// Make dirs where needed
			jbossBin.mkdirs();
			
			// Unzip/Verify directory
			testUnzipToDir.mkdir();
			
			File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( wrapperConf );
			
			temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( keywordWrapperConf );
			// With the flag false, the collector must leave keyword.wrapper.conf out while still
			// taking wrapper.conf from the same folder.
			AppInfo.setKeywordServiceInstalled( false );
			
			// Zip everything up
			assertTrue( c.run() );

			// Check for the File
			zipFile = new File( c.getZipLocation() );

			assertNotNull( "Should have a zip file", zipFile );
			assertTrue( "Should be a ZIP file", zipFile.getAbsolutePath().endsWith( ".zip" ) );
			
			// Dig out the logs that were retrieved
			temp = new File( testUnzipToDir.getAbsolutePath() + "/wrapper.conf" );
			File temp2 = new File( testUnzipToDir.getAbsolutePath() + "/keyword.wrapper.conf" );

			assertFalse( temp.exists() );
			assertFalse( temp2.exists() );

			// Unzip to the directory we want to verify
			ZipFileHelper.unzipFile( zipFile.getAbsolutePath(), testUnzipToDir.getAbsolutePath() );
			
			assertTrue( temp.exists() );
			// After the unzip, wrapper.conf must exist and keyword.wrapper.conf must not, which
			// separates the two files even though their names share a suffix.
			assertFalse( temp2.exists() );
		}
		finally
		{
			// cleanup test directory
			FileHelper.deleteDirectoryAndContentsNoThrow( testUnzipToDir );

			// Cleanup
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss" );

			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
		}
	}

	public void testRun_IncludesServerAndBootLogFiles() throws Exception
	{
		FileCollector2 c = new FileCollector2();

		File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );		
		File serverLog = new File( logDir.getAbsolutePath() + "/serverlog.txt" );
		// Only serverlog.txt and boot.log are placed in the log folder. After the unzip, both must
		// appear at the zip root.
		File bootLog = new File( logDir.getAbsolutePath() + "/boot.log" );
		
		// Unzip directory for verifying the zip file
		File testUnzipToDir = new File( FileHelper.getTmpDir() + "/unzipdir" );

		File zipFile = null;
		
		try
		{
			// Make dirs where needed
			logDir.mkdirs();
			testUnzipToDir.mkdir();
			
			File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( serverLog );
			
			temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( bootLog );
			
			// Zip everything up
			assertTrue( c.run() );

			// Check for the File
			zipFile = new File( c.getZipLocation() );

			assertNotNull( "Should have a zip file", zipFile );
			assertTrue( "Should be a ZIP file", zipFile.getAbsolutePath().endsWith( ".zip" ) );
			
			// Dig out the logs that were retrieved
			temp = new File( testUnzipToDir.getAbsolutePath() + "/serverlog.txt" );
			File temp2 = new File( testUnzipToDir.getAbsolutePath() + "/boot.log" );

			assertFalse( temp.exists() );
			assertFalse( temp2.exists() );

			// Unzip to the directory we want to verify
			ZipFileHelper.unzipFile( zipFile.getAbsolutePath(), testUnzipToDir.getAbsolutePath() );
			
			assertTrue( temp.exists() );
			assertTrue( temp2.exists() );
		}
		finally
		{
			// Clean up the test directory used to verify the zip file
			FileHelper.deleteDirectoryAndContentsNoThrow( testUnzipToDir );

			// Cleanup
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss" );

			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
		}
	}
	
	public void testRun_DoesNotIncludeSQLErrorLogWhenNoSAConnAvailable() throws Exception
	{
		File zipFile = null;
		
		File testUnzipToDir = new File( FileHelper.getTmpDir() + "/unzipdir" );
		
		try
		{
			testUnzipToDir.mkdir();
			
			// Clears the SA connection that setUp installed. In this case run() must still
			// succeed, and no ERRORLOG entry may appear in the zip.
			UpgradeInfo.setSaConn( null );
			
			FileCollector2 c = new FileCollector2();
			
			assertTrue( c.run() );
			
			// Check for the File
			zipFile = new File( c.getZipLocation() );

			assertNotNull( "Should have a zip file", zipFile );
			assertTrue( "Should be a ZIP file", zipFile.getAbsolutePath().endsWith( ".zip" ) );
			
			File errorlog = new File( testUnzipToDir.getAbsolutePath() + "/ERRORLOG" );			
			// Checked before and after unzipping, so the final assertion reflects only the zip's
			// contents.
			assertFalse( errorlog.exists() );
			
			// Unzip to the directory we want to verify
			ZipFileHelper.unzipFile( zipFile.getAbsolutePath(), testUnzipToDir.getAbsolutePath() );
			
			assertFalse( "Should not have an error log if our SA connection is invalid", errorlog.exists() );
		}
		finally
		{
			// cleanup test directory
			FileHelper.deleteDirectoryAndContentsNoThrow( testUnzipToDir );
			
			// Get rid of extra zip, if created
			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}
			
			// Restores an SA connection even when an assertion failed. setUp also installs one
			// again for the next test.
			UpgradeInfo.setSaConn( DbUtil.getSaConnectionForTesting() );
		}
	}
	
	/**
	 * Verifies that with a date of "yesterday", we can still get the correct log files
	 * @throws Exception
	 */
	public void testRun_MasterListContainsValidEntriesWhenServerLogDateSpecifiedAsYesterday() throws Exception
	{
		// Formats yesterday with the same yyyy-MM-dd pattern that the dated tests use in file
		// names, giving serverlog.txt.<yesterday>.txt as the expected log.
		Timestamp YESTERDAY = TimestampHelper.getYesterday();
		String yesterdayString = LocaleHelper.convertToString( YESTERDAY, "yyyy-MM-dd", false );
		String yestLog = "/serverlog.txt." + yesterdayString + ".txt";
		File logDir = new File( FileHelper.getTmpDir() + "/jboss/server/destiny/log" );

		// Server log files
		File serverLog = new File( logDir.getAbsolutePath() + "/serverlog.txt" );
		File serverLog2 =  new File( logDir.getAbsolutePath() + yestLog );
		File bootLog =  new File( logDir.getAbsolutePath() + "/boot.log" );

		/* Zip file I expect in the temp directory. */
		File zipFile = null;

		try
		{
			logDir.mkdirs();

			// The word 'yesterday' is passed instead of a date. The test requires the collector to
			// resolve it to the same day string built above.
			FileCollector2 c = new FileCollector2( (File) null,"yesterday");

			// Create our log files
			File temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( serverLog );
			temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( serverLog2 );
			temp = FileHelper.createTempFileFromString( "# delete me", "windows-1252" );
			temp.renameTo( bootLog );

			// Run the candidate test
			assertTrue( c.run() );

			// Check for the File -- I expect this to be here
			zipFile = new File( c.getZipLocation() );

			assertListContainsEndsWithString( c.getMasterList(), "boot.log" );
			// Passes only if the collector's resolved date matches the formatted string exactly,
			// since the suffix includes the full dated file name.
			assertListContainsEndsWithString( c.getMasterList(), "serverlog.txt." + yesterdayString + ".txt" );
		}
		finally
		{
			// Cleanup log files that were just created
			FileHelper.deleteDirectoryAndContents( FileHelper.getTmpDir() + "/jboss/" );

			if( null != zipFile )
			{
				// Delete any existing parent directory
				FileHelper.deleteDirectoryAndContentsNoThrow( zipFile.getParentFile() );        		
			}     	
		}
	}
	
    /**
     * Configures logging, then runs this class through the test runner by passing its fully
     * qualified class name.
     */
    public static void main(String[] args) {
    	
    	// Configure logging
    	DestinyConfigurator.configure();  
    	
		String[] testCaseName = { FileCollector2Test.class.getName() };
		DestinyTestRunner.main( testCaseName );
    }
    
    /**
     * Turns a failed containment check into an AssertionFailedError whose text is the message,
     * then the expected string, then ' was not found within text ' and the searched text. The
     * message and the expected string are joined with no space, for example 'SMTP Password field
     * should be starred out.SMTPPassword: *****'.
     */
    private void assertContains( String message, String expFindString, String actTextToSearch )
    {
        try
        {
            assertTrue( StringHelper.contains( actTextToSearch, expFindString ) );
        }
        catch( AssertionFailedError e )
        {
            // Replaces the original AssertionFailedError, so only this composed message reaches
            // the test report.
            throw new AssertionFailedError( message + expFindString  + " was not found within text " + actTextToSearch );
        }
    }    
	
    /**
     * Builds the suite and wraps it in BaseTestSetup. The wrapper is stored in the static setup
     * field that setUp and the tests use for connections and add tracking, and the wrapper is what
     * gets returned.
     */
    public static Test suite() throws Exception 
    { 
    	String testType = System.getProperty("test_type");
    	// The new suite starts with zero test cases, so the condition below holds on every call,
    	// and getSpecificTestMethods fills the suite whether or not the test_type property is set.
    	TestSuite newSuite = new TestSuite();
    	
    	// Unit Test mode (Run Specific Tests only)
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) 
        	newSuite = getSpecificTestMethods( FileCollector2Test.class );
        
        setup = new BaseTestSetup(newSuite);
        return setup;     	
    }	
	
}
