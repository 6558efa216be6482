/*
 * Exercises the pre-upgrade checks of DestinyInfoStep against a live test database, temporary
 * config.properties files and a scratch directory tree. suite() builds the static BaseTestSetup,
 * whose connection setUp then wraps in a single Database and registers with the static
 * UpgradeInfo, so suite() must run before any test. Each test seeds rows or files, runs one check
 * on a new DestinyInfoStep and reads the StepInfo entries from getHtmlOutputInfo(): status 0 is
 * pass, and 1 or 2 carry a message. Database changes are wrapped in trackAdds/removeAdds, and
 * tearDown resets UpgradeInfo so paths and properties set by one test do not carry into the next.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.StepInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.DestinyInfoStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.CleanupStep;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronPK;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyInfoStepTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(); setUp and every database test read its connection and helpers, so
     * it is null until suite() has run.
     */
    private static BaseTestSetup setup = null;
    
    
    public static final boolean RUNS_STANDALONE = true;

    
	public DestinyInfoStepTest ( String testName )
	{
		super( testName );
	}

	@Override
	public void setUp() throws Exception
    {
		super.setUp();
		
        // The list holds just this one Database, which makes the test connection the only database
        // the step sees.
        List<Database> list = new ArrayList<Database>();
        Database db = new Database();
        list.add( db );
        // Reuses the suite's connection, so data added through setup is visible to the checks.
        db.setConnection_TestingOnly( setup.getConnection() );
        db.setDbName( UserContext.getMyDbName() );
        db.setDisplayName( "testdb_forSqlInfoStepTest" );
        UpgradeHelper.loadJDBCDriver_ForTesting();
        // UpgradeInfo is static, so these settings stay in force until tearDown calls reset().
        UpgradeInfo.setDatabases( list );
        
        // Some checks also use the SA connection, so it is set alongside the regular one.
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
    }
    
    @Override
	public void tearDown() throws Exception
	{
		// Resetting after super.tearDown() clears the destiny path, recover properties and upgrade
		// properties that individual tests set.
		super.tearDown();
        UpgradeInfo.reset();
	}
	
	public void testGetDestinySpaceUsed() throws Exception
	{
        // The tree sits under /rj/ so the finally block can remove it with one recursive delete;
        // the spaces in the names test paths with embedded blanks.
        String subDirs = "/rj/test/in/more/File with spaces/And Another/test";
        // Concatenation with no separator puts the file at ".../And Another/testdeleteme.txt",
        // beside the test directory, still under /rj/.
        File deleteMe = new File( subDirs + "deleteme.txt" );
	    try
        {
	        new File( subDirs ).mkdirs();
	        // "test" in single-byte windows-1252 is 4 bytes, which is the size asserted below.
	        FileHelper.write( "test", deleteMe, "windows-1252", false );

	        new DestinyInfoStep();
	        UpgradeInfo.setFscDestinyPath("/");	        
	        // The walk starts at /rj/ with one empty name entry, and the only file in that tree is
	        // the 4-byte one written above, so the total is 4.
	        long size = ApplicationHelper.getDestinySpaceUsed( "/rj/", new String[]{""} );
	        assertEquals( "File size", 4L, size );
        }
        finally
        {
            FileHelper.deleteDirectoryAndContents( "/rj/" );
        }
	    
	}
	
	public void testCheckInstallLocation() throws Exception
	{
	    try
        {
            DestinyInfoStep step = new DestinyInfoStep();
            // An empty path must give status 1 with the fixed "Unable to determine" text.
            UpgradeInfo.setFscDestinyPath( "" );
            StepInfo info = step.checkInstallLocation();
            assertEquals("Unable to determine location of Destiny.", info.message);
            assertEquals("Status should be fail", 1, info.status);
            // A non-empty path passes with status 0, and the message echoes the path unchanged.
            UpgradeInfo.setFscDestinyPath( "/food/bar" );
            info = step.checkInstallLocation();
            assertEquals("Status should be pass", 0, info.status);
            assertEquals("/food/bar", info.message);
        }
        finally
        {
            FileHelper.deleteDirectoryAndContents( "/rj/" );
        }
	}
	
    public void testCheckJDBCVersion() throws Exception
    {
        DestinyInfoStep step = new DestinyInfoStep();
        // Relies on the driver loaded in setUp; the check reports the version as message text with
        // status 0.
        StepInfo info = step.checkJdbcVersion();
        assertEquals("jdbc version is 1.3.1", info.message);
        assertEquals("Status should be pass", 0, info.status);
    }
    
    @SuppressWarnings("deprecation")
    public void testFailOnDuplicatePatronDistrictIDs() throws Exception
    {
        DestinyInfoStep step = new DestinyInfoStep();
        
        try
        {
            // Paired with removeAdds in the finally block, so rows added during the test are
            // undone even when an assertion fails.
            setup.trackAdds();

            TestPatron patron1 = TestPatron.getInstance();
            TestPatron patron2 = TestPatron.getInstance();
            TestPatron patron3 = TestPatron.getInstance();
            // A null ID plus two different IDs gives no duplicates, so the first check should add
            // nothing to the output.
            patron1.setDistrictID( null );
            patron1.setLastName("zzz");
            patron2.setDistrictID( "did1" );
            patron2.setLastName("aaa");
            patron3.setDistrictID( "did2" );
            setup.add( patron1 );
            setup.add( patron2 );
            setup.add( patron3 );
            
            // A passing duplicate check adds no StepInfo at all rather than a status-0 entry,
            // hence the size-0 assertion.
            step.checkForDuplicateDistrictIDs();
            assertEquals("should not have any step info in the passing case, we only want to alert them when it fails", 
                         0, step.getHtmlOutputInfo().size() );

            // Copies patron2's ID "did1" onto patron1 with direct SQL, so two patrons now share
            // "did1" and patron3 keeps "did2".
            String sql = "UPDATE PATRON SET DistrictID = '" + patron2.getDistrictID() + "' " +
            		"WHERE patronID = " + patron1.getPatronID();
            DbUtil.executeUpdate( setup.getConnection(), sql );
            
            // A new step gives an output list that holds only the second run's results.
            step = new DestinyInfoStep();
            step.checkForDuplicateDistrictIDs();
            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be warning", 1, info.status);
            
            // Expects one underlined heading per shared ID, then one list item per patron: patron2
            // (last name "aaa") before patron1 ("zzz"), both on the setup's default site.
            String expected = 
                "We have detected patrons with duplicate District ID's in this database." +
                " Please contact Lanvalix Technical Support for assistance.  The following is a list of duplicates:" +
				"<br><br><u>DistrictID: " + patron2.getDistrictID() + "</u>" +
				"<ul>" +
				"<li>Patron: " + patron2.getLastFirstMiddleName() + " (Barcode: " + patron2.getPatronBarcode() + 
	                ") - site: " + setup.getSiteName( setup.getSiteID() ) + "</li>" +
	            "<li>Patron: " + patron1.getLastFirstMiddleName() + " (Barcode: " + patron1.getPatronBarcode() + 
				        ") - site: " + setup.getSiteName( setup.getSiteID() ) + "</li>" +
				"</ul>";
            assertEquals( expected, info.message );
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testFailOnPatronsWithBlankBarcode() throws Exception
    {
        DestinyInfoStep step = new DestinyInfoStep();
        
        try
        {
            setup.trackAdds();

            // Three patrons with normal barcodes, so the first pass must produce no entries.
            TestPatron[] okPatrons = TestPatron.createArray( 3 );
            setup.add( okPatrons );
            
            step.checkForPatronsWithBlankBarcode();
            assertEquals("Should not have any errors in the HTML for the passing case.", 
                         0, step.getHtmlOutputInfo().size() );

            // Blanks the barcode of one SITEPATRON row, which the next run must count as 1.
            String sql = "UPDATE SITEPATRON SET PatronBarcode = '' " +
                    "WHERE patronID = " + okPatrons[0].getPatronID();
            DbUtil.executeUpdate( setup.getConnection(), sql );
            
            step = new DestinyInfoStep();
            step.checkForPatronsWithBlankBarcode();
            assertEquals("Should have an error in the HTML.", 
                    1, step.getHtmlOutputInfo().size() );

            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be warning", 1, info.status);
            
            String expected = 
                "Patrons detected with blank barcodes in this database: 1." +
                " Please contact Lanvalix Technical Support for assistance.";
            assertEquals( expected, info.message );
            
            // Blanking a second patron still yields a single StepInfo; only the count in its
            // message grows from 1 to 2.
            sql = "UPDATE SITEPATRON SET PatronBarcode = '' " +
            "WHERE patronID = " + okPatrons[1].getPatronID();
            DbUtil.executeUpdate( setup.getConnection(), sql );

            step = new DestinyInfoStep();
            step.checkForPatronsWithBlankBarcode();
            assertEquals("Should have an error in the HTML.", 
                         1, step.getHtmlOutputInfo().size() );

            info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be warning", 1, info.status);
            
            expected = 
                "Patrons detected with blank barcodes in this database: 2." +
                " Please contact Lanvalix Technical Support for assistance.";
            assertEquals( expected, info.message );
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    @SuppressWarnings("deprecation")
    public void testPatronsWithNoPrimarySiteOnSitePatron() throws Exception
    {
        DestinyInfoStep step = new DestinyInfoStep();
        
        try
        {
            setup.trackAdds();

            // Two extra sites give the patron three SITEPATRON rows in all: AAA, BBB and the
            // setup's default site.
            TestSite site = new TestSite( "AAA" );
            setup.add(site);
            TestSite site2 = new TestSite( "BBB" );
            setup.add(site2);
            
            TestPatron patron = TestPatron.getInstance();
            setup.add( patron );
            
            // Both added rows are explicitly non-preferred, so whether the patron has a primary
            // site rests on the default-site row alone.
            TestSitePatron sitePatron = TestSitePatron.getInstance(patron.getPatronID(), false);
            sitePatron.setPreferredSite( false );
            setup.add( sitePatron, site );
            TestSitePatron sitePatron2 = TestSitePatron.getInstance(patron.getPatronID(), false);
            sitePatron2.setPreferredSite( false );
            setup.add( sitePatron2, site2 );
            // Loads the patron's row for the default site, which the setup created when the patron
            // was added.
            SitePatron sp = SitePatron.findByPrimaryKey( new SitePatronPK( 
                    setup.getSiteID(), patron.getPatronID() ) );
            // Clearing this flag leaves the patron with zero primary sites, the case this test
            // targets.
            sp.setPreferredSite( false );
            EJBHelper.update( sp );
            // Evicts the cached entity so later reads of this row see the updated flag.
            EJBHelper.invalidateEntityCache(SitePatron.class, sp.getSitePatronPK());
            
            step.checkForPrimarySiteForSitePatrons();
            // The step reports one StepInfo with status 2 for this condition, not a fail.
            assertEquals("Should have one warning in the HTML for the passing case.", 
                         1, step.getHtmlOutputInfo().size() );
            
            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be warning", 2, info.status);
            
            // All three rows are listed under the patron's name: AAA, then BBB, then the default
            // site.
            String expected = 
                "We have detected patrons without a primary site association in this database." +
				" Please contact Lanvalix Technical Support for assistance.  The following is a list of the patrons:" +
				"<br><br><u>Patron Name: " + patron.getLastFirstMiddleName() + "</u>" +
				"<ul>" +
				"<li>Barcode: " + sitePatron.getPatronBarcode() + " - site: " + setup.getSiteName( site.getSiteID() ) + "</li>" +
				"<li>Barcode: " + sitePatron2.getPatronBarcode() + " - site: " + setup.getSiteName( site2.getSiteID() ) + "</li>" +
				"<li>Barcode: " + sp.getPatronBarcode() + " - site: " + setup.getSiteName( setup.getSiteID() ) + "</li>" +
				"</ul>";
            assertEquals( expected, info.message );

            step = new DestinyInfoStep();
        }
        finally
        {
            setup.removeAdds();
        }
    }

    @SuppressWarnings("deprecation")
    public void testPatronsWithMoreThanOnePrimarySiteOnSitePatron() throws Exception
    {
        DestinyInfoStep step = new DestinyInfoStep();
        
        try
        {
            setup.trackAdds();

            TestSite site = new TestSite( "AAA" );
            setup.add(site);
            TestSite site2 = new TestSite( "BBB" );
            setup.add(site2);
            
            TestPatron patron = TestPatron.getInstance();
            setup.add( patron );
            
            // Captured before the extra rows are added; the test relies on this default-site row
            // already being primary.
            SitePatron firstSP = SitePatron.findByPrimaryKey( new SitePatronPK( 
                    setup.getSiteID(), patron.getPatronID() ) );
            
            TestSitePatron sitePatron = TestSitePatron.getInstance(patron.getPatronID(), false);
            sitePatron.setPreferredSite( false );
            setup.add( sitePatron, site );
            TestSitePatron sitePatron2 = TestSitePatron.getInstance(patron.getPatronID(), false);
            sitePatron2.setPreferredSite( false );
            setup.add( sitePatron2, site2 );
            
            SitePatron sp = SitePatron.findByPrimaryKey( new SitePatronPK( 
                    site.getSiteID(), patron.getPatronID() ) );
            // Marking AAA's row primary as well gives the patron two primary rows (default site
            // and AAA), which triggers the "more than one" message.
            sp.setPreferredSite( true );
            EJBHelper.update( sp );
            EJBHelper.invalidateEntityCache(SitePatron.class, sp.getSitePatronPK());
            
            step.checkForPrimarySiteForSitePatrons();
            assertEquals("Should have one warning in the HTML for the passing case.", 
                         1, step.getHtmlOutputInfo().size() );
            
            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be warning", 2, info.status);
            
            // The list shows every row for the patron, including BBB's non-primary row, not just
            // the primary ones.
            String expected = 
                "We have detected patrons with more than one primary site association in this database." +
				" Please contact Lanvalix Technical Support for assistance.  The following is a list of the patrons:" +
				"<br><br><u>Patron Name: " + patron.getLastFirstMiddleName() + "</u>" +
				"<ul>" +
				"<li>Barcode: " + sitePatron.getPatronBarcode() + " - site: " + setup.getSiteName( site.getSiteID() ) + "</li>" +
				"<li>Barcode: " + sitePatron2.getPatronBarcode() + " - site: " + setup.getSiteName( site2.getSiteID() ) + "</li>" +
				"<li>Barcode: " + firstSP.getPatronBarcode() + " - site: " + setup.getSiteName( setup.getSiteID() ) + "</li>" +
				"</ul>";
            assertEquals( expected, info.message );

            step = new DestinyInfoStep();
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testCheckForDbUser_CircCatAdmin() throws Exception
    {
        File configPropsFile = null;
        try
        {
            // "Circcatadmin" differs in case from "CircCatAdmin" yet must pass, so the DB_USER
            // comparison ignores case.
            configPropsFile = FileHelper.createTempFileFromString( 
                    "DB_USER=Circcatadmin","windows-1252" );
            // The step finds config.properties at <destiny path>/fsc/bin, so the temp file is
            // moved into that layout under the temp dir.
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() );
            new File( FileHelper.getTmpDir() + "/fsc/bin/" ).mkdirs();
            configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties" ) );
            DestinyInfoStep step = new DestinyInfoStep();
            step.checkForDbUser();
            assertEquals("Should have no errors in the HTML", 
                    0, step.getHtmlOutputInfo().size());
        }
        finally
        {
            // Deletes both the original temp name, in case renameTo failed, and the target;
            // deleteNoThrow keeps cleanup errors from hiding the test result.
            FileHelper.deleteNoThrow( configPropsFile );
            FileHelper.deleteNoThrow( new File( FileHelper.getTmpDir() + 
                    "/fsc/bin/config.properties" ) );
        }   
    }
    
    public void testCleanupStepRan_DBVersionWasStillObtained() throws Exception
    {
        try
        {
            setup.trackAdds();
            // The key is the simple class name plus ".hasrun", giving "CleanupStep.hasrun", which
            // marks cleanup as already done for this run.
            UpgradeInfo.getRecoverProperties().put( 
                    CleanupStep.class.getSimpleName() + ".hasrun", "true" );
            
            // Supplies a detected version of "1169.0" in the upgrade properties for the full run()
            // below to use.
            UpgradeInfo.getUpgradeProperties().setProperty( "detected.db.version", "1169.0" );
            
            DestinyInfoStep step = new DestinyInfoStep();
            
            step.run();
            
            // Both the numeric and the string form of the DB version must be set after run(), even
            // with cleanup marked as done.
            assertNotNull( "Should have a dbVersion.", UpgradeInfo.getDbVersion() );
            assertNotNull( "Should have a dbVersionString.", UpgradeInfo.getDbVersionString() );
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testCheckForEULAAcceptance_NotAccepted() throws Exception
    {
        TestConfigDistrict tcd = TestConfigDistrict.getInstance();
        try
        {
            setup.trackAdds();

            // An unaccepted license in the district config must fail the check with status 1.
            tcd.setLicenseAgreementRead( false );
            setup.add( tcd );
            // Points the destiny path at the temp dir before the check runs.
            UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir() );
            
            DestinyInfoStep step = new DestinyInfoStep();
            step.checkForEULAAcceptance();
            
            assertEquals("Should have an error in the HTML.", 
                    1, step.getHtmlOutputInfo().size() );

            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be fail", 1, info.status);
            String expected = "Destiny's Licensing Agreement has yet to be accepted.  " +
            		"Please login as Destiny Administrator and " +
            		"accept the license agreement before upgrading.";
            assertEquals( expected, info.message );
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testCheckForMaxAuditIDs() throws Exception 
    {
        try
        {
            setup.trackAdds();
            
            // The audit row is given this copy and the setup's site before it is added.
            TestBibAndCopy copy = TestBibAndCopy.getInstance();
            setup.add( copy );

            TestAudit audit = TestAudit.create( 19 );
            audit.setSiteID( setup.getSiteID() );
            audit.setCopyID( copy.getCopyID() );
            setup.add( audit );
            
            // Sets the threshold to the new audit's own ID, so equality is enough to fail; with ID
            // 500 the message reads "exceeds or will exceed 500 (Max auditID=500)".
            UpgradeInfo.getUpgradeProperties().setProperty(
                    "upgrade.precheck.max.auditid",
                    audit.getAuditID().toString() );

            DestinyInfoStep step = new DestinyInfoStep();
            step.checkForMaxAuditIDs();
            
            assertEquals("Should have an error in the HTML.", 
                    1, step.getHtmlOutputInfo().size() );

            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be fail", 1, info.status);
            String expected = "The maximum AuditID exceeds or will exceed " + audit.getAuditID() +
            		" (Max auditID=" + audit.getAuditID() + ").  " +
            				"Please contact Lanvalix Technical Support for assistance.";
            assertEquals( expected, info.message );
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testCheckForFailOver_Exists() throws Exception
    {
        File configPropsFile = null;
        try
        {
            // Any FAILOVER_MODE entry with value "active" must fail the check with status 1.
            configPropsFile = FileHelper.createTempFileFromString( 
                    "FAILOVER_MODE=active","windows-1252" );
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() );
            new File( FileHelper.getTmpDir() + "/fsc/bin/" ).mkdirs();
            configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties" ) );
            DestinyInfoStep step = new DestinyInfoStep();
            step.checkForFailOver();
            assertEquals("Should have an error in the HTML.", 
                    1, step.getHtmlOutputInfo().size() );

            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be fail", 1, info.status);
            String expected = "We have detected that Failover mode has been set in config.properties. " +
            		"Please contact Lanvalix Technical Support for assistance.";
            assertEquals( expected, info.message );
        }
        finally
        {
            FileHelper.deleteNoThrow( configPropsFile );
            FileHelper.deleteNoThrow( new File( FileHelper.getTmpDir() + 
                    "/fsc/bin/config.properties" ) );
        }
    }
    
    public void testCheckForFailOver_DoesNotExist() throws Exception
    {
        File configPropsFile = null;
        try
        {
            // A file without a FAILOVER_MODE key must produce no output.
            configPropsFile = FileHelper.createTempFileFromString( 
                    "FAKESTUFF=destiny","windows-1252" );
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() );
            new File( FileHelper.getTmpDir() + "/fsc/bin/" ).mkdirs();
            configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties" ) );
            DestinyInfoStep step = new DestinyInfoStep();
            step.checkForFailOver();
            assertEquals("Should have no errors in the HTML", 
                    0, step.getHtmlOutputInfo().size());
        }
        finally
        {
            FileHelper.deleteNoThrow( configPropsFile );
            FileHelper.deleteNoThrow( new File( FileHelper.getTmpDir() + 
                    "/fsc/bin/config.properties" ) );
        }
    }
    
    public void testCheckForDbUser_NoDbUser() throws Exception
    {
        File configPropsFile = null;
        try
        {
            // A missing DB_USER key passes; only a present, wrong value fails.
            configPropsFile = FileHelper.createTempFileFromString( 
                    "DB_NAME=destiny","windows-1252" );
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() );
            new File( FileHelper.getTmpDir() + "/fsc/bin/" ).mkdirs();
            configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties" ) );
            DestinyInfoStep step = new DestinyInfoStep();
            step.checkForDbUser();
            assertEquals("Should have no errors in the HTML", 
                    0, step.getHtmlOutputInfo().size());
        }
        finally
        {
            FileHelper.deleteNoThrow( configPropsFile );
            FileHelper.deleteNoThrow( new File( FileHelper.getTmpDir() + 
                    "/fsc/bin/config.properties" ) );
        }
    }
    
    public void testCheckForDbUser_WrongDbUser() throws Exception
    {
        File configPropsFile = null;
        try
        {
            configPropsFile = FileHelper.createTempFileFromString( 
                    "DB_USER=sampleuser","windows-1252" );
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() );
            new File( FileHelper.getTmpDir() + "/fsc/bin/" ).mkdirs();
            configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties" ) );
            DestinyInfoStep step = new DestinyInfoStep();
            step.checkForDbUser();
            assertEquals("Should have an error in the HTML.", 
                    1, step.getHtmlOutputInfo().size() );

            StepInfo info = (StepInfo)step.getHtmlOutputInfo().get( 0 );
            assertEquals("Status should be fail", 1, info.status);
            // The offending value ("sampleuser") is quoted in the message next to the required
            // CircCatAdmin.
            String expected = "We have detected an invalid DB_USER setting (sampleuser) in config.properties. " +
                    "It must be set to CircCatAdmin. Please contact Lanvalix Technical Support for assistance.";
            assertEquals( expected, info.message );
        }
        finally
        {
            FileHelper.deleteNoThrow( configPropsFile );
            FileHelper.deleteNoThrow( new File( FileHelper.getTmpDir() + 
                    "/fsc/bin/config.properties" ) );
        }
    }
    
    public void testCheckDestinyVersionUpgradesForSpecificRC() throws Exception
    {
        // Empty and null are accepted, as are plain "12.0", "12.5" and "13.0"; "11.0", any value
        // with a parenthesised suffix, "u"-prefixed values, "1230" without a dot and "13x0" are
        // all rejected.
        assertTrue( DestinyInfoStep.isRCValid( "" ) );
        assertTrue( DestinyInfoStep.isRCValid( null ) );
        assertFalse( DestinyInfoStep.isRCValid( "1230" ) );
        assertFalse( DestinyInfoStep.isRCValid( "1245" ) );
        assertFalse( DestinyInfoStep.isRCValid( "13x0" ) );
        assertTrue( DestinyInfoStep.isRCValid( "13.0" ) );
        assertTrue( DestinyInfoStep.isRCValid( "12.5" ) );
        assertTrue( DestinyInfoStep.isRCValid( "12.0" ) );
        assertFalse( DestinyInfoStep.isRCValid( "11.0" ) );
        assertFalse( DestinyInfoStep.isRCValid( "11.0 (rc1)" ) );
        assertFalse( DestinyInfoStep.isRCValid( "11.5 (rc5)" ) );
        assertFalse( DestinyInfoStep.isRCValid( "10.0 (rc6)" ) );
        assertFalse( DestinyInfoStep.isRCValid( "9.9 (ea421)" ) );
        assertFalse( DestinyInfoStep.isRCValid( "u1.0 (rc9)" ) );
        assertFalse( DestinyInfoStep.isRCValid( "u2.0 (rc9)" ) );
        assertFalse( DestinyInfoStep.isRCValid( "u3 (rc9)" ) );
        assertFalse( DestinyInfoStep.isRCValid( "u 3" ) );
        
        assertFalse( DestinyInfoStep.isRCValid( "u 3" ) );
        assertFalse( DestinyInfoStep.isRCValid( "u 3.3" ) );
        
    }
    
    public static void main( String [] args )
    {
        // Logging is configured before the runner starts, so output from the checks is captured
        // when run from the command line.
        DestinyConfigurator.configure();
        String[] testCaseName = {DestinyInfoStepTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        // A new TestSuite holds no tests, so countTestCases() is 0 and the branch below is always
        // taken.
        TestSuite newSuite = new TestSuite();

        if ((null != testType) || (null == newSuite) || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( DestinyInfoStepTest.class );
        }
        
        // Wraps the suite so its setup runs around all tests and stores it in the static field
        // that setUp and the tests read.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
