/*
 * Prepares a district or consortium database for entity tests, fills it with test objects, and
 * removes them again. setUp sets system flags, records how many pooled connections are free, and
 * opens the shared connection. It then resets the district roles, loan policies and configuration,
 * adds a default site, and stores that site's key IDs in ProductTestSetupInfo. The add overloads
 * pass each ITestWrapper to a helper or to its own add, flush the writes, and record it with
 * markForRemove. removeAdds later walks that per-thread list backwards, switching to each object's
 * recorded context and server. Many helpers delete rows with plain SQL and then invalidate the
 * matching entity cache, so cached entities do not outlive their rows.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.churchill.UpdatePendingCircStatisticsJoblet;
import com.lanvalix.fsc.destiny.entity.data.TestAlias;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestDestinyServer;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.entity.data.TestSystemDate;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookSubject;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestUser2;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelper;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelperBean;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb3.Address;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoinPK;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.BibLibrary;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Vendor;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyPK;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrictVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalContentProviderMatchData;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalResource;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalResourceVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Fine;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.entity.ejb3.JobSpec;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUser;
import com.lanvalix.fsc.destiny.entity.ejb3.Orders;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.Publisher;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.RoleSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBibPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteShortNameAlias;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Transfer;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItems;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.entity.ejb3.VisualSearch;
import com.lanvalix.fsc.destiny.entity.helpers.TestAuthorityHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.BasicSearchDurationSpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DueDateHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.ProductTestSetupInfo;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAuthority;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyBase;
import com.lanvalix.fsc.destiny.util.TestPatronUtil;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.alliance.MockAllianceServer;
import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.jbosshelper.transaction.TransactionTimeoutOverrideMBean;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.TransientTestObject;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.parsing.HTMLParserFactory;

import java.io.BufferedReader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import junit.framework.Assert;
import junit.framework.Test;

import org.apache.log4j.Logger;

/**
 * Besides the setUp/tearDown life cycle, the class serves as the test's ITestSite. Most instance
 * helpers default to getSiteID() and to the shared connection conn inherited from UtilTestSetup.
 */
public class EntityTestSetup extends UtilTestSetup implements ITestSite {
    /**
     * Deletes every row of TemplateDropdownList through the caller's connection, for all sites at
     * once.
     */
    public static void clearTemplateDropDownList(Connection conn) throws Exception{
        DbUtil.executeUpdate(conn, "delete FROM TemplateDropdownList");
    }
    /**
     * Transient-object key from which markForRemove reads the TestDestinyServer to store with each
     * tracked object, so that removeAdds_static can switch to that server before removing it.
     */
    public final static String USERCONTEXT_PROPERTY_TESTDESTINYSERVER = EntityTestSetup.class.getName() + ".testDestinyServer";
    public static final Logger logger = Logger.getLogger(EntityTestSetup.class);
    
    public static final String WEB_PATH_EXPRESS_DEFAULT_AUTHOR = "Example Press Ltd.";
    public static final String WEB_PATH_EXPRESS_DEFAULT_NOTE = "World Wide Web";
    
    /**
     * These three hold the caching settings that setup changed. Null means setup never changed
     * that setting, and tearDown then leaves it alone.
     */
    private Boolean originalPatronContextCaching = null;
    private Boolean originalMarcContextCaching = null;
    private Integer originalMaxLuceneCachedQueries = null;
    /**
     * Added to the database in setUp with the shared connection and removed again in tearDown, so
     * the property exists only while the test runs.
     */
    private TestSystemProperty originalCustNumSkipFlag = new TestSystemProperty("LICENSE_INTEGRITY_CHECKSUM", "222266427");
    
    public EntityTestSetup(Test t) {
        super(t);
    }

    private void setHelperKeywordingDefaults() {
        logger.debug("setting Helper Keywording Defaults...");
        // Read from the JVM system properties. Any value other than UNIT, including no value at
        // all, turns keyword indexing on.
        String testType = System.getProperty("test_type");
        
        // don't do any keywording for UNIT tests
        if ("UNIT".equals(testType)) {
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
        else {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
        }
    
    }
    /**
     * Row-count snapshots taken by initializeDatabaseCounts and compareDatabaseCounts; the ending
     * one is compared against the starting one.
     */
    private LeftoverDataDetectionHelper startingDataDetection = null;
    private LeftoverDataDetectionHelper endingDataDetection = null;
    /**
     * Takes the starting snapshot. When getSiteID() throws, siteID stays null and the helper's
     * third argument tells it that no site exists.
     */
    public void initializeDatabaseCounts() throws Exception{
        Long siteID = null;
        try{
            siteID = getSiteID();
        }catch(Exception ex){
            //There is no site at this point. This is just a paranoid catch so that we don't have database blasting class casting exceptions raising through!
        }
        startingDataDetection = new LeftoverDataDetectionHelper(conn, siteID, siteID == null);
        startingDataDetection.initialize();
    }
    /**
     * Takes the ending snapshot and compares it with the starting one. A difference surfaces as an
     * exception that is printed to stderr, not thrown, so leftover data never fails the test here.
     * If initializeDatabaseCounts was never called, nothing is compared.
     */
    public void compareDatabaseCounts() throws Exception{
        // Only prints a reminder when isPerformDatabaseCleanup() is true; this method itself
        // deletes nothing.
        if(isPerformDatabaseCleanup()){
            System.err.println("\nCleanup leftover data has been disabled, the proper way to correct this is to fix the test!");
        }
        Long siteID = null;
        try{
            siteID = getSiteID();
        }catch(Exception ex){
            //There is no site at this point. This is just a paranoid catch so that we don't have database blasting class casting exceptions raising through!
        }
        endingDataDetection = new LeftoverDataDetectionHelper(conn, siteID, siteID == null);
        endingDataDetection.initialize();
        
        if(startingDataDetection != null){
            try{
                startingDataDetection.compareDetectionElements(endingDataDetection);
            }catch(Exception ex){
                System.err.println(ex);
            }
        }
    }
    /**
     * The order matters. System properties and testing flags come first, because the later steps
     * read them. The free pooled-connection count is captured before createConnection, so it can
     * be compared in tearDown. District or consortium setup, the default users and the
     * scheduled-job shift need the open connection, so they come after it.
     */
    protected void setUp() throws Exception {
        // System properties are set here only when the runner is not in distributed mode.
        if(!DestinyTestRunner.isDistributedMode()){
            DestinyTestRunner.setupSystemProperties();
        }
        
        HTMLParserFactory.useJTidyParser();
        
        // below will make sure the transient map is available between setup
        // and individual test runtimes
        UserContext.putMyTransientObject(
				DestinyTestCase.PROPERTY_TEST_DISTRICT_CONTEXT,
				UserContext.getMyThreadUserContext().getDistrictContext());
        // Stored as CURRENT_RUNNING_TEST with a '.setup' suffix; tearDown overwrites it with a
        // '.teardown' suffix.
        UserContext.putMyTransientObject(
                "CURRENT_RUNNING_TEST",
                DestinyTestRunner.getTestName(this) + "." + getClass().getName() + ".setup");
        
        setHelperKeywordingDefaults();
        // A failure in setting the testing flags or the look-up cache property is only logged, so
        // setup continues with whatever values were already in place.
        try{
            setupSystemFlagsForTesting();
            setTestingConsortiumGlobalProperty("PROPERTY_DEFAULT_LOOK_UP_CACHE_EXPERATION_TIME_SECONDS", "0");
        }catch(Exception ex){
            logger.error("Unable to set testing system property.", ex);
        }
        
        //DO NOT WRITE CODE ABOVE THIS LINE UNLESS YOU MEANT TO.  This method is doing work for you changing the system properties that MAY affect your test.
        
        setBasicSearchDuration(-1);
        // HttpUnit scripting is off for every test page. trackAdds records the scripting state and
        // removeAdds restores it.
        HttpUnitOptions.setScriptingEnabled(false);   
        HttpUnitOptions.setExceptionsThrownOnScriptError(false);
        
        // Taken before createConnection and compared by checkForPoolConnectionLeak in tearDown. A
        // failed lookup leaves the baseline at -1, which disables the later check.
        capturePooledConnectionCount();
        
        createConnection();
        
        TestStatHelper.setWaitForOfflineCirculationStats(true);
        // Needs conn, so it must come after createConnection.
        originalCustNumSkipFlag.add(null, conn);
        // Both branches put the parent into single-threaded mode first; only the setup that
        // follows differs.
        if (isDestinyServerRunningConsortium()) {
            super.setSingleThreadedMode();
            performConsortiumSetup();
        }
        else {
            super.setSingleThreadedMode();
            // true lets the static setup clear a district database that already holds data before
            // the default site is added.
            performDistrictSetup(true);
        }
        setupDefaultUsers();
        // Runs after the site and the default users exist, so every ScheduledJob row present at
        // this point, including any created by that setup, is pushed out.
        makeTheseScheduledJobsRunInTheFuture();
        // oldTimezone is static, so only the first setUp in the JVM records user.timezone. Later
        // setUps keep that first value even if a test changed the property.
        if(oldTimezone == null){
            oldTimezone = System.getProperty("user.timezone");
        }
    }
    
    /**
     * In CONSORTIUM test mode, the Lucene cached-query limit is saved and then set to 0. If that
     * fails, the failure is logged and originalMaxLuceneCachedQueries may stay null, in which case
     * tearDown restores nothing.
     */
    @Override
    protected void performConsortiumSetup() throws Exception {
        super.performConsortiumSetup();
        String testMode = DestinyTestRunner.getTestMode(getTest());
        if("CONSORTIUM".equalsIgnoreCase(testMode)){
            try{
	            originalMaxLuceneCachedQueries = new Integer(TestKeywordHelper.getMaxLuceneCachedQueries());
	            TestKeywordHelper.setMaxLuceneCachedQueries(0);
            }catch(Exception ex){
                logger.error("Unable to turn off lucene caching for consortium", ex);
            }
        }
    }

    /**
     * Empty hook that tearDown calls in consortium mode; subclasses may add their own work.
     */
    public void performConsortiumTeardown() throws Exception {
    }
    
    /**
     * Hook for subclasses. Returning true makes district setup add a library-only site instead of
     * a full site.
     */
    protected boolean addLibraryOnlySite(){
    	return false;
    } 

    /**
     * Delegates to the static setup with the existing-data check on, then applies the district
     * testing flags. It also turns off Lucene context caching for patrons and MARC, saving the
     * previous values first so tearDown can put them back.
     */
    public void performDistrictSetup(boolean clearDatabase) throws Exception {
        performDistrictSetup(conn, true, clearDatabase, addLibraryOnlySite());
        
        // Set district specific flags for testing when performing district
        // setup (setTestingFlags and setTestingConsortiumGlobalProperty are 
        // for class global testing value override)
        setTestingFlags();
        // If reading or setting a value throws, the values saved before the failure stay and the
        // rest stay null. tearDown restores only the non-null ones.
        try{
            originalPatronContextCaching = new Boolean(TestKeywordHelper.isLuceneContextCachingForPatron());
            TestKeywordHelper.setLuceneContextCachingForPatron(false);
            originalMarcContextCaching = new Boolean(TestKeywordHelper.isLuceneContextCachingForMarc());
            TestKeywordHelper.setLuceneContextCachingForMarc(false);
        }catch(Exception ex){
            logger.error("Unable to turn off lucene caching for district", ex);
        }
  }
    
    /**
     * Empty hook that tearDown calls outside consortium mode.
     */
    public void performDistrictTeardown() throws Exception {
    }

    /**
     * Recreates the district-level roles and asset template groups. It then refreshes the four
     * role IDs in ProductTestSetupInfo and makes the Patron role the default of the test site. The
     * deletes and inserts are plain SQL, so the ConfigDistrict and Role caches are invalidated
     * before the finders run.
     */
    public void restoreDistrictAccessLevels() throws Exception {
        // district access level setup
        DbUtilCommon.executeUpdate(conn, "DELETE FROM Role WHERE SiteID IS NULL");
        DbInit.addDefaultDistrictRoles(conn);
        DbInit.addDefaultDistrictAssetTemplateGroups(conn);
        EJBHelper.invalidateEntityCache(ConfigDistrict.class);
        EJBHelper.invalidateEntityCache(Role.class);
        
        ProductTestSetupInfo testInfo = ProductTestSetupInfo.getOrCreateProductInfo();
        
        // The lookups use the test site's ID, so the stored IDs are the site's roles, matching
        // what setupProductInfo records.
        testInfo.setAdminRoleID(Role.findByRoleName(testInfo.getSiteID(), "Administrator",false).getRoleID());
        testInfo.setGuestRoleID(Role.findByRoleName(testInfo.getSiteID(), "Guest",false).getRoleID());
        testInfo.setPatronRoleID(Role.findByRoleName(testInfo.getSiteID(), "Patron",false).getRoleID());
        testInfo.setStaffRoleID(Role.findByRoleName(testInfo.getSiteID(), "Staff",false).getRoleID());

        ConfigSite cs = ConfigSite.findByPrimaryKey(testInfo.getSiteID());
        cs.setDefaultRoleID(testInfo.getPatronRoleID());
        EJBHelper.update(cs);

    }

    /**
     * Deletes the district-level circulation types and patron types (SiteID null), inserts the
     * defaults again, and drops the three related entity caches so that finders read the new rows.
     */
    public void restoreDefaultDistrictLoanPolicies(Connection conn) throws Exception {
        // district loan policies setup
        DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM CircType WHERE SiteID IS NULL");
        DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM PatronType WHERE SiteID IS NULL");
        DbInit.addDefaultDistrictLoanPolicies(conn);
        EJBHelper.invalidateEntityCache(CircType.class);
        EJBHelper.invalidateEntityCache(PatronType.class);
        EJBHelper.invalidateEntityCache(CircPolicy.class);
    }
    
    /**
     * Precondition: the thread's district context must not be the consortium one, or the test
     * fails immediately. Every later step writes through the given connection or through entity
     * calls in the current context.
     */
    public static void performDistrictSetup(Connection conn, boolean checkForExistingDataAndDbInitIt, boolean clearDatabase, boolean addLibraryOnlySite) throws Exception {
    	
        if(UserContext.getMyThreadUserContext().getDistrictContext().isConsortiumContext()){
            Assert.fail("Cannot perform district setup on the consortium database");
        }
        
        //if district data already exists, clear it while the lucene context is stopped
        if (checkForExistingDataAndDbInitIt && !DbUtil.isTableEmpty(conn,"SeqTable WHERE SeqName <> 'sDistrictSystemDateID' AND SeqName <> 'sAuditID'")) {
            // With clearDatabase false, the Lucene context is still stopped and restarted, but no
            // rows are deleted.
            stopLuceneContext(UserContext.getMyContextName());
            if(clearDatabase){
            	clearDistrict(DbUtil.getDbName());
            }
            startLuceneContext(UserContext.getMyContextName());
        }
        
        //push the CurriculumTagUpdateJob a year out so it does not run during tests
        Timestamp now = TimestampHelper.getNow();
        // nextRunTime is exactly one year after now, turned into a database literal by
        // TimestampHelper.
        Timestamp nextRunTime = TimestampHelper.addYears(now, 1);
        DbUtilCommon.executeUpdateNoThrow(conn, "UPDATE ScheduledJob SET NextRunTime = "+ TimestampHelper.makeLiteralForDatabase(nextRunTime) + " WHERE JobClassName = 'com.lanvalix.fsc.destiny.session.district.remote.CurriculumTagUpdateJob'");
        
        // district access level setup
        DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM Role WHERE SiteID IS NULL");
        DbInit.addDefaultDistrictRoles(conn);
        DbInit.addDefaultDistrictAssetTemplateGroups(conn);
        
        // district loan policies setup
        DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM CircType WHERE SiteID IS NULL");
        DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM PatronType WHERE SiteID IS NULL");
        DbInit.addDefaultDistrictLoanPolicies(conn);
        
        DbUtilCommon.executeUpdateNoThrow(conn ,"UPDATE ConfigDistrict SET licenseagreementread = 1,AaspHideReminder = 1,LimitJobsOnSunday=0,LimitJobsOnMonday=0,LimitJobsOnTuesday=0,LimitJobsOnWednesday=0,LimitJobsOnThursday=0,LimitJobsOnFriday=0,LimitJobsOnSaturday=0,readStatsAgreement=1");
        DbUtilCommon.executeUpdateNoThrow(conn, "UPDATE Users SET UserProperty = null");
        
        // All the rows above changed through plain SQL, so the whole entity cache is dropped
        // before any finder reads them.
        EJBHelper.invalidateEntireEntityCacheForExtremePurposesOnly();
        
        
        // set the short date format in ConfigDistrict.
        DbUtil.executeUpdate(conn, "UPDATE ConfigDistrict SET ShortDateFormat = 'M/d/yyyy', DestinyLocale='en,US, '");
        // The offset is taken from the JVM's default TimeZone at this moment. A test that changes
        // the default afterwards still sees the offset stored here.
        DbUtil.executeUpdate(conn, "UPDATE ConfigDistrict SET utcOffset = "+TimestampHelper.getUTCOffset(TimeZone.getDefault()));
        // Only ConfigDistrict changed since the full invalidation above, so only its cache is
        // dropped.
        EJBHelper.invalidateEntityCache(ConfigDistrict.class);
        
        MockAllianceServer.resetAOLPort();
        // Add default site
        String tmpSiteName = "Test Site " + RandomHelper.getSiteName();
        // Draws a range of 10 values from the sPatronID sequence before the site is added.
        DbUtil.getNextSEQRange("sPatronID", 10);
        Long addedSiteID = null;
        // addLibraryOnlySite chooses the helper. Both helpers get the generated name, and null for
        // the other two arguments.
        if(addLibraryOnlySite){
        	addedSiteID = TestSiteHelper.addLibraryOnlySite(tmpSiteName, null, null);
        }else{
        	addedSiteID = TestSiteHelper.addSite(tmpSiteName, null, null);
        }
        // Setup the ProductTestSetupInfo instance -- try not to use this inside tests,
        // but in the few places it makes sense
        setupProductInfo(conn, addedSiteID);
        
        
    }
    
    /**
     * Opens its own connection, names the district and closes the connection. Any exception along
     * the way, including one from the naming, is rethrown as a BaseException.
     */
    public  static void setupTestDistrictName(boolean setupShortName) throws BaseException{
        try {
            Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
            setupTestDistrictName(conn, setupShortName);
            conn.close();
        }
        catch (Exception ex) {
            throw new BaseException("Could not get a database connection");
        }
    }
    /**
     * The name is "District" plus the thread's context name. Only when setupShortName is true is a
     * timestamp added, in yyyy/MM/dd HH:mm:ss form. For example, context ctx1 with false gives
     * "District ctx1".
     */
    public static void setupTestDistrictName(Connection conn, boolean setupShortName) throws BaseException{

        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        UserContext uc = UserContext.getMyThreadUserContext();
        
        StringBuilder detailedDistrictName =  new StringBuilder();
        detailedDistrictName.append("District");
        detailedDistrictName.append(" ").append(uc.getContextName());
        if(setupShortName){
            detailedDistrictName.append(" ").append(dateFormat.format(new Date()));
        }
        setDistrictName(conn, detailedDistrictName.toString());
	}
    /**
     * Fills ProductTestSetupInfo for the given site. It stores the default textbook data, then
     * yesterday, tomorrow and one week ago taken from the site's calendar. It also stores the
     * Faculty and Student patron types, the four standard roles and the Regular circulation type.
     * Precondition: every named row exists at the site, because each row is read right after
     * rs.next() without checking its result.
     */
    public static void setupProductInfo(Connection conn, Long siteID) throws Exception, SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        
        // Create a ProductTestSetupInfo instance 
        ProductTestSetupInfo testInfo = ProductTestSetupInfo.getOrCreateProductInfo();
        
        // Add the current site id
        testInfo.setSiteID(siteID);
        
        // Make sure basic textbook data exists
        resetDefaultTextbookData(conn);
        
        // Add the default dates 
        testInfo.setYesterday(DueDateHelper.goBackNOpenDays(conn, testInfo.getSiteID(), 1));
        // These dates are computed once here, so later calendar changes such as openAllDays do not
        // update them.
        testInfo.setTomorrow(DueDateHelper.goForwardNOpenDays(conn, testInfo.getSiteID(), 1));
        testInfo.setOneWeekAgo(DueDateHelper.goBackNOpenDays(conn, testInfo.getSiteID(), 7));
        
        try {
            
            stmt = conn.createStatement();
            
            // build the pattype query
            String pattypeq = "SELECT PatronTypeID FROM PatronType WHERE SiteID="+testInfo.getSiteID()+" " +
                    "AND (PatronTypeDescription='Student' OR PatronTypeDescription='Faculty') ORDER BY PatronTypeDescription";
    
            //QUERY ON PATRON TYPES
            try {
                rs = stmt.executeQuery(pattypeq);
                
                // Query was sorted by Faculty, Student
                rs.next();
                testInfo.setPatronTypeIDFaculty(new Long(rs.getLong(1)));
                rs.next();
                testInfo.setPatronTypeIDStudent(new Long(rs.getLong(1)));
            } finally {
                DbUtilCommon.closeNoThrow(rs);
            }
            
            // build the role query
            String roleq = "SELECT RoleID FROM Role WHERE SiteID="+testInfo.getSiteID()+" " +
                "AND (RoleName='Administrator' OR RoleName='Guest' OR RoleName='Patron' OR RoleName='Staff') ORDER BY RoleName";
    
            // Query on roles
            try {
                rs = stmt.executeQuery(roleq);
                
                // Query was sorted by Administrator, Guest, Patron, Staff
                rs.next(); 
                testInfo.setAdminRoleID(new Long(rs.getLong(1)));
                rs.next(); 
                testInfo.setGuestRoleID(new Long(rs.getLong(1)));
                rs.next(); 
                testInfo.setPatronRoleID(new Long(rs.getLong(1)));
                rs.next(); 
                testInfo.setStaffRoleID(new Long(rs.getLong(1)));
            } finally {
                DbUtilCommon.closeNoThrow(rs);
            }
            
            // build the circulation type query
            String circTypeQ = "SELECT CircTypeID FROM CircType WHERE SiteID="+testInfo.getSiteID()+" " +
                "AND (CircTypeDescription='Regular' OR CircTypeDescription='Temporary') ORDER BY CircTypeDescription";
    
            // Query on circulation type 
            try {
                // Only the first row, Regular, is read. Temporary is selected, but no value from
                // it is stored.
                rs = stmt.executeQuery(circTypeQ);
                
                // Query was sorted by Regular, Temporary
                rs.next(); 
                testInfo.setCircTypeIDRegular(new Long(rs.getLong(1)));
            } finally {
                DbUtilCommon.closeNoThrow(rs);
            }
            
        } finally {
            // One Statement serves all three queries; each ResultSet is closed in its own finally
            // before the next query runs.
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * Undoes setUp in roughly reverse order: the hooks, Lucene caching, the temporary system
     * property, the search duration, and finally the connection and time zone. The pool-leak check
     * runs after super.tearDown. The finally block always clears the cached pooled connection and
     * closes conn, even when that check fails the test.
     */
    protected void tearDown() throws Exception {
        UserContext.putMyTransientObject(
                "CURRENT_RUNNING_TEST",
                DestinyTestRunner.getTestName(this) + "." + getClass().getName() + ".teardown");
        if(isDestinyServerRunningConsortium()){
            performConsortiumTeardown();
        }else{
            performDistrictTeardown();
        }
        try{
            // Only settings that setup actually saved are restored; a failure here is logged and
            // teardown continues.
            if(originalMarcContextCaching != null){
                TestKeywordHelper.setLuceneContextCachingForMarc(originalMarcContextCaching.booleanValue());
            }
            if(originalPatronContextCaching != null){
                TestKeywordHelper.setLuceneContextCachingForPatron(originalPatronContextCaching.booleanValue());
            }
            
        }catch(Exception ex){
            logger.error("Error resetting Lucene caching for district");
        }
        try{
            if(originalMaxLuceneCachedQueries != null){
                TestKeywordHelper.setMaxLuceneCachedQueries(originalMaxLuceneCachedQueries);
                
            }
        }catch(Exception ex){
            logger.error("Error resetting Lucene caching for consortium");
        }
        originalCustNumSkipFlag.remove();
        setBasicSearchDuration(12);
        try {
            super.tearDown();
            
            checkForPoolConnectionLeak();
        }
        finally {
            PooledConnection.setCachedConnectionForTestingPurposes(null);
            DbUtilCommon.closeNoThrow(conn);
        }
        
        if(oldTimezone != null){
            System.setProperty("user.timezone",oldTimezone);
        }
        else{
            System.clearProperty("user.timezone");
        }
        // With null, the default time zone is no longer fixed. The next TimeZone.getDefault() is
        // worked out again, from the user.timezone value that was reset just above.
        TimeZone.setDefault(null);
    }

    
    /**
     * Adds a site through TestSiteHelper with the given names. Unlike add(ITestWrapper), this
     * method does not call markForRemove itself.
     */
    public Long addSite(String name, String shortName) throws Exception {
        return TestSiteHelper.addSite(name, shortName, null, null, false, null);
    }
    
    /**
     * Null entries are skipped, but the array itself must not be null.
     */
    public static void removeSitesBackDoor(Long[] siteIDs) throws Exception {
        for (int x = 0; x < siteIDs.length; x++) {
            Long siteID = siteIDs[x];
            if (siteID != null) {
                removeSiteBackDoor(siteID);
            }
        }
    }
    
    public Long[] addSites() throws Exception{
        return TestSiteHelper.addSites((String[]) null);
    }
    
    
    /**
     * Uses period type 0.
     */
    public static CircPolicy addCircPolicy(Long circTypeID, Long patronTypeID) throws Exception {
        return addCircPolicy(circTypeID, patronTypeID, 0L);
    }
    /**
     * Creates the policy for this circulation type and patron type pair and sets its period type.
     * It returns the instance that EJBHelper.update returns, not the one that was created.
     */
    public static CircPolicy addCircPolicy(Long circTypeID, Long patronTypeID, long periodType) throws Exception {
        
        CircPolicy circPolicy  = CircPolicy.create(circTypeID, patronTypeID);
        circPolicy.setPeriodType(periodType);
        circPolicy = EJBHelper.update(circPolicy);
        
        return circPolicy;
    }
    
    /**
     * Uses a random title and author with bib type 2, goes through buildMarc and the plain MARC
     * overload, and sets no textbook fields.
     */
    public static Long addBib(Long siteID) throws Exception {
        return addBib(siteID, RandomHelper.getTitle(), RandomHelper.getAuthor(), 2);
    }
   
    public void removeWebPathExpressBib(Long bibID) throws Exception {
        TestBibHelper.removeBib(bibID);
    }
    
    public void addTextbookAndTeachersEdition(Long siteID, ITestWrapper textbook, ITestWrapper teacherEdition) throws Exception {
        addTextbookAndTeachersEdition(siteID, textbook, teacherEdition, conn);
    }

    /**
     * Passes null as the resource kit; null matches none of the instanceof checks below, so no kit
     * is added.
     */
    public static void addTextbookAndTeachersEdition(Long siteID, ITestWrapper textbook, ITestWrapper teacherEdition, Connection conn) throws Exception {
        addTextbookAndTeachersEditionAndResourceKit(siteID,textbook,teacherEdition,null, conn);
    }

    public void addTextbookAndResourceKit(Long siteID, ITestWrapper textbook, ITestWrapper resourceKit) throws Exception {
        addTextbookAndTeachersEditionAndResourceKit(siteID,textbook,null,resourceKit, conn);
    }

    public static void addTextbookAndResourceKit(Long siteID, ITestWrapper textbook, ITestWrapper resourceKit, Connection conn) throws Exception {
        addTextbookAndTeachersEditionAndResourceKit(siteID,textbook,null,resourceKit, conn);
    }

    public void addTextbookAndTeachersEditionAndResourceKit(Long siteID, ITestWrapper textbook, ITestWrapper teacherEdition, ITestWrapper resourceKit) throws Exception {
        addTextbookAndTeachersEditionAndResourceKit(siteID, textbook, teacherEdition, resourceKit, conn);
    }

    /**
     * Adds the main textbook first, so that its bib ID exists, and then links each supplement to
     * it. Teacher editions get supplement status 1 and resource kits get 2, and the parent bib ID
     * is set before each supplement is added. A null or unmatched supplement type is skipped
     * without error, but an unmatched main textbook type throws.
     */
    public static void addTextbookAndTeachersEditionAndResourceKit(Long siteID, ITestWrapper textbook, ITestWrapper teacherEdition, ITestWrapper resourceKit, Connection conn) throws Exception {
        if (textbook instanceof TestTextbookBibAndCopy) {
            TestTextbookBibAndCopy textbookObject = (TestTextbookBibAndCopy) textbook;
            add(textbookObject, siteID, conn);
            Long memberBibID = textbookObject.getTestBib().ID;
            // When a state bib ID is set, the parent becomes the bib that findByStateBibID returns
            // for it, instead of the test bib's own ID.
            if (textbookObject.getStateBibID() != null) {
                memberBibID  = BibMaster.findByStateBibID(textbookObject.getStateBibID()).getBibID();
            } 
           
            if (teacherEdition instanceof TestTextbookBibAndCopy) {
                TestTextbookBibAndCopy teObject = (TestTextbookBibAndCopy) teacherEdition;
                teObject.getTestBib().supplementStatus = 1;
                teObject.getTestBib().parentBibID = memberBibID;
                add(teObject, siteID, conn);
            }
            if (resourceKit instanceof TestTextbookBibAndCopy) {
                TestTextbookBibAndCopy kitObject = (TestTextbookBibAndCopy) resourceKit;
                kitObject.getTestBib().supplementStatus = 2;
                kitObject.getTestBib().parentBibID = memberBibID;
                add(kitObject, siteID, conn);
            }
        } else if (textbook instanceof TestTextbookBibAndCopies) {
            TestTextbookBibAndCopies textbookObject = (TestTextbookBibAndCopies) textbook;
            add(textbookObject, siteID, conn);
            Long memberBibID = textbookObject.bib.getBibID();
            if (textbookObject.bib.getStateBibID() != null) {
                memberBibID = BibMaster.findByStateBibID(textbookObject.bib.getStateBibID()).getBibID();
            } 

            if (teacherEdition instanceof TestTextbookBibAndCopies) {
                TestTextbookBibAndCopies teObject = (TestTextbookBibAndCopies) teacherEdition;
                teObject.bib.supplementStatus = 1;
                teObject.bib.parentBibID = memberBibID;
                add(teObject, siteID, conn);
            }
            else if(teacherEdition instanceof TestTextbookBibAndCopy){
                TestTextbookBibAndCopy teObject = (TestTextbookBibAndCopy) teacherEdition;
                teObject.getTestBib().supplementStatus = 1;
                teObject.getTestBib().parentBibID = memberBibID;
                add(teObject, siteID, conn);
            }
            if (resourceKit instanceof TestTextbookBibAndCopies) {
                TestTextbookBibAndCopies kitObject = (TestTextbookBibAndCopies) resourceKit;
                kitObject.bib.supplementStatus = 2;
                kitObject.bib.parentBibID = memberBibID;
                add(kitObject, siteID, conn);
            }
            else if(resourceKit instanceof TestTextbookBibAndCopy){
                TestTextbookBibAndCopy kitObject = (TestTextbookBibAndCopy) resourceKit;
                kitObject.getTestBib().supplementStatus = 2;
                kitObject.getTestBib().parentBibID = memberBibID;
                add(kitObject, siteID, conn);
            }
        }
        else if (textbook instanceof TestTextbook) {
            TestTextbook textbookObject = (TestTextbook) textbook;
            add(textbookObject, siteID, conn);
            Long memberBibID = textbookObject.getBibID();
            if (teacherEdition instanceof TestTextbook) {
                TestTextbook teObject = (TestTextbook) teacherEdition;
                teObject.supplementStatus = 1;
                teObject.parentBibID =textbookObject.ID;
                add(teObject, siteID, conn);
            }
            else if(teacherEdition instanceof TestTextbookBibAndCopy){
                TestTextbookBibAndCopy teObject = (TestTextbookBibAndCopy) teacherEdition;
                teObject.getTestBib().supplementStatus = 1;
                teObject.getTestBib().parentBibID = memberBibID;
                add(teObject, siteID, conn);
            }
            if (resourceKit instanceof TestTextbook) {
                TestTextbook kitObject = (TestTextbook) resourceKit;
                kitObject.supplementStatus = 2;
                kitObject.parentBibID =textbookObject.ID;
                add(kitObject, siteID, conn);
            }
            else if(resourceKit instanceof TestTextbookBibAndCopy){
                TestTextbookBibAndCopy kitObject = (TestTextbookBibAndCopy) resourceKit;
                kitObject.getTestBib().supplementStatus = 2;
                kitObject.getTestBib().parentBibID = memberBibID;
                add(kitObject, siteID, conn);
            }
        }
        else if (textbook instanceof TestAsset) {
            TestAsset textbookObject = (TestAsset) textbook;
            add(textbookObject, siteID, conn);
            Long memberBibID = textbookObject.getBibID();
            if (teacherEdition instanceof TestAsset) {
                TestAsset teObject = (TestAsset) teacherEdition;
                teObject.setSupplementType(Integer.valueOf(1));
                teObject.setParentBibID(textbookObject.getBibID());
                add(teObject, siteID, conn);
            }
            else if(teacherEdition instanceof TestAssetAndItem){
                TestAssetAndItem teObject = (TestAssetAndItem) teacherEdition;
                teObject.asset.setSupplementType(Integer.valueOf(1));
                teObject.asset.setParentBibID(memberBibID);
                add(teObject, siteID, conn);
            }
            if (resourceKit instanceof TestAsset) {
                TestAsset kitObject = (TestAsset) resourceKit;
                kitObject.setSupplementType(Integer.valueOf(2));
                kitObject.setParentBibID(textbookObject.getBibID());
                add(kitObject, siteID, conn);
            }
            else if(resourceKit instanceof TestAssetAndItem){
                TestAssetAndItem kitObject = (TestAssetAndItem) resourceKit;
                kitObject.asset.setSupplementType(Integer.valueOf(2));
                kitObject.asset.setParentBibID(memberBibID);
                add(kitObject, siteID, conn);
            }
        }
        else {
            throw new UnsupportedOperationException("Unknown TestWrapper class Name:" + textbook.getClass().getName());
        }
    }
    
    /**
     * Entry point for a TestBibBase. It reads the type-specific settings into locals, adjusts the
     * MARC, creates the bib through the private overloads and, for textbooks, creates
     * DigitalResource rows for 856 links. The original district context is captured first, because
     * state textbooks are created in the state repository's context and the thread must switch
     * back afterwards.
     */
    public static Long addBib(Long siteID, TestBibBase bib) throws Exception {
        BibMarc marc = bib.getBibMarc();
        Long textbookPublisherID = null;
        Long textbookVendorID = null;
        Long textbookBudgetCategoryID = null;
        Long textbookCurrencyUnitID = null;
        Long textbookInstructionalClassificationID = null;
        Long textbookSubjectID = null;
        Long parentBibID = null;
        String textbookCourseID = null;
        int supplementStatus = 0;
        Long stateBibID = null;
        String textbookAdditionalInfo = null;
        boolean isTemp = false;
        boolean isReconMiss = false;
        boolean isMakeWPE = false;
        Boolean isBundle = null;
        Boolean isRestricted = null;
        Long stateProgramID = null;
        String binLocation = null;
        // Tweaks for special kinds of objects that need customized operations
        DistrictContext originalContext = UserContext.getMyThreadUserContext().getDistrictContext();
        
        // Precondition for state textbooks: a state repository context must already exist.
        if(bib instanceof TestStateTextbook && !ContextManager.isRunningWithStateRepository()){
            throw new UnsupportedOperationException("You must add a state repository before adding a state textbook");
        }
        if (bib instanceof TestBib) {
            TestBib castBib = (TestBib) bib;
            isTemp = castBib.makeTemporary;
            isReconMiss = castBib.makeReconMiss;
            isMakeWPE = castBib.makeWPE;
            // When a digital content provider is set, its match data must include an entry of the
            // bib's type. The first matching entry adds a subfield tag built from that entry's tag
            // number, subfield and detection data. For example, entries of types 3 and 5 for a bib
            // of type 5 add the second entry's tag. A provider with no match data adds nothing and
            // does not throw.
            if(castBib.getDigitalContentProviderID() != null){
		        Collection<DigitalContentProviderMatchData> c = DigitalContentProviderMatchData.findAllByProviderID(castBib.getDigitalContentProviderID());
		        if(c.size() > 0){
		        	Iterator<DigitalContentProviderMatchData> iter = c.iterator();
		        	boolean matchedOnMaterialType = false;
		        	int dataBibType = -1;
		        	String foundBibTypes = "";
		        	while(iter.hasNext() && !matchedOnMaterialType){
		        		DigitalContentProviderMatchData data = iter.next();
		        		if(data.getBibType() == castBib.getBibType()){//success
		        			matchedOnMaterialType = true;
		        			SubfieldTag tag = (SubfieldTag)BibMarc.createNewSubFieldTag(data.getTagNumber(), ' ', ' ', data.getSubfield(), data.getDetectionData());
		        			marc.addTag(tag);
		        		}else{//failure
		        			dataBibType = data.getBibType();
		        			if(!StringHelper.isEmpty(foundBibTypes)){
		        				foundBibTypes += ", ";
		        			}
		        			foundBibTypes += BibType.getBibTypeDescription(dataBibType);
		        		}
		        	}
		        	
		        	if(!matchedOnMaterialType){
		        		throw new UnsupportedOperationException("BibType for assigned digital content provider does not match. DigitalProvider was " + foundBibTypes + " - Test Bib was "+BibType.getBibTypeDescription(castBib.getBibType()));
		        	}
		        }
            }
        }
        else if (bib instanceof TestTextbook) {
            // Subfield c of tag 365 is set to the character code of the default region currency. A
            // 365 tag without subfield c gets a separate new 365 tag carrying it, and a MARC
            // without tag 365 is left unchanged.
            SubfieldTag tag = (SubfieldTag)marc.getTag(365);
            if(tag != null) {
                String characterCode = CurrencyUnitSpecs.getCharacterCode(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
                Subfield sub = tag.getSubfield('c');
                if(sub != null) {
                    try{
                        sub.setData(characterCode);
                        tag.updateSubfield(sub);
                        marc.updateTag(tag);
                    } catch(NumberFormatException nfex) {
                        //TODO: Not sure what to do here. 
                    }
                } else {
                    marc.addTag(BibMarc.createNewSubFieldTag(365, ' ', ' ', 'c', characterCode));
                }
            }
            TestTextbook castBib = (TestTextbook) bib;
            textbookPublisherID = castBib.textbookPublisherID;
            textbookVendorID = castBib.textbookVendorID;
            textbookBudgetCategoryID = castBib.textbookBudgetCategoryID;
            textbookInstructionalClassificationID = castBib.textbookInstructionalClassificationID;
            textbookSubjectID = castBib.textbookSubjectID;
            textbookCourseID = castBib.textbookCourseID;
            textbookAdditionalInfo = castBib.additionalInfo;
            // When a replacement-price currency code is set, it chooses the currency unit;
            // otherwise the default region currency unit is used.
            String replacementPriceCurrencyCharacterCode = castBib.getReplacementPriceCurrencyCharacterCode();
            if(replacementPriceCurrencyCharacterCode != null){
            	textbookCurrencyUnitID = CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode(replacementPriceCurrencyCharacterCode);
            }else{
            	textbookCurrencyUnitID = CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID();
            }
            parentBibID = castBib.parentBibID;
            supplementStatus = castBib.supplementStatus; 
            stateBibID = castBib.stateBibID;
            // Only true is passed on. False becomes null, which the later overload treats as
            // "leave this field as it is".
            isBundle = castBib.isBundle()?Boolean.TRUE:null;
            isRestricted = castBib.isRestricted()?Boolean.TRUE:null;
            stateProgramID = castBib.stateProgramID;
            binLocation = castBib.binLocation;
        }
        
        Long bibID = addBib(siteID, bib, marc, textbookPublisherID, textbookVendorID, textbookBudgetCategoryID, textbookInstructionalClassificationID, textbookSubjectID, parentBibID, textbookCourseID, supplementStatus, stateBibID, textbookAdditionalInfo, isTemp, isReconMiss, isMakeWPE, isBundle, originalContext, stateProgramID, isRestricted, textbookCurrencyUnitID, binLocation);        
        
        // A DigitalResource row is created for each 856 tag that does not have one yet, using the
        // tag's u subfield as the file name. A FinderException from the lookup is how "none yet"
        // is detected, and one specific URL is excluded.
        if(bib instanceof TestTextbook) {
            // process all digital content links.
            for (Tag tag : marc.getAllTags(856)) {
                if (tag instanceof BibSubfieldTag856) {
                    try {
                        DigitalResource.findByBibIDAndTagID(bibID, tag.tagID);
                    } catch (javax.ejb.FinderException ex) {
                        String url = ((BibSubfieldTag856)tag).getSubfieldData('u');
                        if(!"http://ebooks.example/shelf/servlet/Control/1?div=2&cust=0000000&ktsID=66".equals(url)) {
                            DigitalResourceVO drv = DigitalResourceVO.getInstance();
                            drv.setBibID(bibID);
                            drv.setTagID(tag.tagID);
                            drv.setFileName(url);
                            drv.setIsFileResource(Boolean.FALSE);
                            DigitalResource.create(drv);
                        }
                    }
                }
            }
        }
        return bibID;
    }
    
    /**
     * Creates the bib in the right context, copies its ID, sort keys and SHA-1 back onto the test
     * object, and registers it for removal. State textbooks are created at the state repository's
     * first site and then synchronized by the state synchronization joblet. After that, the
     * original site is attached to the member bib that the synchronization produced.
     */
    private static Long addBib(Long siteID, TestBibBase bib, BibMarc marc, Long textbookPublisherID,
            Long textbookVendorID, Long textbookBudgetCategoryID,
            Long textbookInstructionalClassificationID, Long textbookSubjectID, Long parentBibID,
            String textbookCourseID, int supplementStatus, Long stateBibID, String textbookAdditionalInfo,
            boolean isTemp, boolean isReconMiss, boolean isMakeWPE, Boolean isBundle, DistrictContext originalContext,
            Long stateProgramID, Boolean isRestricted, Long textbookCurrencyUnitID, String binLocation) throws Exception, BaseException,
            RemoteException, CreateException, ClassNotFoundException {
        Long bibID = null;
        Long originalSiteID = siteID;
        try{
            // If we are creating a State Textbook set DistrictContextID to state repository
            if (bib instanceof TestStateTextbook && ((TestStateTextbook)bib).isStateTextbook()) {
                // The parent the test gave is a member bib, so its textbook's state bib ID is used
                // as the parent in the repository.
                if (((TestStateTextbook)bib).getParentBibID() != null) {
                    BibMaster bm = BibMaster.findByPrimaryKey(((TestStateTextbook)bib).getParentBibID());
                    parentBibID = bm.getBibTextbook().getStateBibID();
                }

                UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
                // The first ConfigSite that findAll returns in the repository is used as the site.
                ConfigSite  csStateRepository = ConfigSite.findAll().iterator().next();
                siteID = csStateRepository.getSiteID();
            }
            
            // WPE records pass collection type 3 directly, with no bundle, program, restriction,
            // currency or bin location.
            if (isMakeWPE ) {
                // make a Web Path Express record
                bibID = addBib(siteID, marc, textbookPublisherID, textbookVendorID, parentBibID, supplementStatus, textbookBudgetCategoryID, textbookInstructionalClassificationID, textbookSubjectID, textbookCourseID, bib.dateLastRecon, isTemp, isReconMiss,null,3,textbookAdditionalInfo, stateBibID, null, null, null, null);
            } else {
       
               bibID = addBib(siteID, marc, textbookPublisherID, textbookVendorID, parentBibID, 
                       supplementStatus, textbookBudgetCategoryID, 
                       textbookInstructionalClassificationID, textbookSubjectID, textbookCourseID, 
                       bib.dateLastRecon, isTemp, isReconMiss,isBundle,textbookAdditionalInfo, stateBibID, stateProgramID, isRestricted, textbookCurrencyUnitID, binLocation);
            }
            
            BibMaster bm = BibMaster.findByPrimaryKey(bibID);
            bm.setImageCaption(bib.imageCaption);
            bm.setImageFilename(bib.imageFilename);
            bm.setResoldShelfBib(bib.isResoldShelfBib());
            bm.setResoldShelfID(bib.getResoldShelfID());
            bm.setResoldMaterialType(bib.getResoldMaterialType());
            if (isMakeWPE) {
                bm.setWebPathHeadingID(new Long(100));
            }
            // The bib is written and flushed before its sort keys and SHA-1 are read back from the
            // returned instance.
            bm = EJBHelper.updateAndForceWriteTestOnly(bm);
            bib.ID = bibID;
            if(bib instanceof TestTextbook) {
                BibTextbook bt = bm.getBibTextbook();
                if(bt.getStateBibID() != null) {
                    TestTextbook castBib = (TestTextbook)bib;
                    castBib.stateBibID = bt.getStateBibID();
                }
            }
            
            bib.titleSortable = bm.getTitleSortKey();
            bib.authorSortable = bm.getAuthorSortKey();
            bib.setSha1(bm.getSha1());
            // The bib is registered before the finally block runs, so even a failed state
            // synchronization leaves it tracked for removal.
            markForRemove(bib);
            EJBHelper.forceWrite();
        } finally {
            // The inner finally restores the original context on every path, including a failed
            // joblet run or an interrupted sleep.
            try{
                if (bib instanceof TestStateTextbook && ((TestStateTextbook)bib).isStateTextbook()) {
                    ChurchillJobletHelper cjh = (ChurchillJobletHelper) EJBFactory.lookup(ChurchillJobletHelperBean.class);
                    cjh.runJobletNowForTest("com.lanvalix.fsc.destiny.session.state.joblet.StateSynchronizationJoblet");
                    
                    // state sync may also run in the background and leave duplicate member bibs
                    removeHokeyDuplicateStateBibsCausedByStatesyncRunningInTheBackground(stateBibID);
                    
                    // resetting the context and flushing before the last findByStateBibID
                    // makes this noticeably more stable
                    if(!originalContext.isConsortiumContext()){
                        UserContext.getMyThreadUserContext().setDistrictContext(originalContext);
                        EJBHelper.forceWrite();
                        try{
                            //Make sure we can synchronously find it
                            BibMaster.findByStateBibID(bibID).getBibID();
                        }catch(FinderException fex){
                            // A failed lookup only logs and waits 5 seconds; it is not retried and
                            // does not throw.
                            logger.warn("Failed to find state textbook bib at site after State Synchronization Joblet.  Sleeping for 5 seconds.", fex);
                            Thread.sleep(5000); 
                        }
                    }
                }
            }finally{
                UserContext.getMyThreadUserContext().setDistrictContext(originalContext);
            }
        }
        EJBHelper.forceWrite();
        
        // added to support Bib.create calls that get attached to a site
        if (originalSiteID != null) {
            // For state textbooks, the site is attached to the member bib found through the
            // repository bib ID, and bib.ID is overwritten with that member ID. The method still
            // returns the repository bib ID.
            Long memberBibID = bibID;
            if (bib instanceof TestStateTextbook && ((TestStateTextbook)bib).isStateTextbook()) {
                memberBibID = BibMaster.findByStateBibID(bibID).getBibID();
            }
            BibMasterSpecs.attachSite(memberBibID, originalSiteID);
            if(TestKeywordHelper.isIndexMarcOnCreate()){
                TestKeywordHelper.waitForOfflineMarcKeywordProcess();
                KeywordUtil.indexMarc(memberBibID);
            }
            bib.ID = memberBibID;
        }
        return bibID;
    }
    /**
     * This is a problem that snuck in where the background thread for state sync
     * gets created and we end up with multiple BibTextbooks with the same stateBibID
     * <BR/>The problem will present itself looking like this "Multiple selected when expected to selected at most one."
     * @param stateBibID
     */
    public static void removeHokeyDuplicateStateBibsCausedByStatesyncRunningInTheBackground(Long stateBibID) throws Exception, SQLException, BaseException{
        if(stateBibID != null){
            DistrictContext[] contexts = ContextManager.getContextManager().getDistrictContextArray();
            String originalContext = UserContext.getMyContextName();
            try{
                // Each non-repository context is selected by name and queried on its own
                // connection. The thread's context name is restored in the outer finally.
                for(int i = 0; i < contexts.length; i++){
                    DistrictContext districtContext = contexts[i];
                    if(!districtContext.isStateRepository()){
                        UserContext.setMyContextName(districtContext.getContextName());
                        Connection conn = null;
                        try{
                            conn = DbUtil.getCircCatAdminConnectionForTesting(); 
                            // The self-join returns every bib with this state bib ID except the
                            // one with the highest BibID. For example, bibs 10, 12 and 15 return
                            // 10 and 12, which are removed, so 15 remains.
                            List<Long> dups = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT DISTINCT bt1.BibID\r\n" +
                                            "FROM BibTextbook bt1, BibTextbook bt2\r\n" +
                                            "WHERE bt1.StateBibID = "+stateBibID+"\r\n" +
                                            "AND bt2.StateBibID = "+stateBibID+"\r\n" +
                                            "AND bt1.BibID < bt2.BibID");
                            for(Iterator<Long> iterator = dups.iterator(); iterator.hasNext();){
                                Long bibID = iterator.next();
                                BibMaster bm = BibMaster.findByPrimaryKey(bibID);
                                bm.remove();
                            }
                        }finally{
                            DbUtil.closeNoThrow(conn);
                        }
                    }
                }
            }finally{
                UserContext.setMyContextName(originalContext);
            }
        }
    }
    
    public static Long addBibTextbook(Long siteID, TextbookMarcVO marcVO) throws Exception {
        TextbookMarc marc = new TextbookMarc(marcVO);
        return addBib(siteID, marc);
    }
    
    /**
     * Changes the given textbook object itself, setting supplement status 1 and the parent before
     * it is added.
     */
    public static Long addBibTeachersEdition(Long siteID, Long parentBibID, TestTextbook textbook) throws Exception {
        textbook.parentBibID = parentBibID;
        textbook.supplementStatus = 1;
        return addBib(siteID, textbook);
    }
    
    /**
     * Differs from addBibTextbook only in the last flag passed to buildMarc: false here, true
     * there.
     */
    public static Long addBib(Long siteID, String title, String author, int bibType) throws Exception {
        return addBib(siteID, TestBibHelper.buildMarc(title, author, bibType, false));
    }
   
    public static Long addBibTextbook(Long siteID, String title, String author, int bibType) throws Exception {
        return addBib(siteID, TestBibHelper.buildMarc(title, author, bibType, true));
    }
    
    public static Long addBib(Long siteID, String title, String author, int bibType,String pubDate) throws Exception {
         return addBib(siteID, BibMarc.buildMarc(title, author, null, null, 
                 bibType, pubDate, null, null, null, false, null, null, null));
     }
    
    public static Long addBib(Long siteID, String title, String author, String subject, String series, int bibType) throws Exception {
        return addBib(siteID, BibMarc.buildMarc(title, author, subject, series, 
                bibType, null, null, null, null, false, null, null, null));
    }
    
    /**
     * Replaces the MARC data of an existing bib and flushes the change.
     */
    public static void setMarcData(Long bibID, BibMarc marc) throws Exception {
        BibMaster bib = BibMaster.findByPrimaryKey(bibID);
        bib.updateMARCData(marc);
        bib = EJBHelper.updateAndForceWriteTestOnly(bib);
    }
    
    /**
     * Chooses the collection type and passes everything on. A district media site wins over the
     * MARC type, so a TextbookMarc added to such a site still gets collection type 2. With a null
     * siteID the site check is skipped.
     */
    private static Long addBib(Long siteID, BibMarc marc, Long textbookPublisherID, Long textbookVendorID, Long parentBibID, 
            int supplementStatus, Long textbookBudgetCategoryID, 
            Long textbookInstructionalClassificationID, Long textbookSubjectID, String textbookCourseID, 
            Timestamp dateLastRecon, boolean isTemp, boolean isReconMiss,Boolean isBundle,String additionalInfo, Long stateBibID, Long stateProgramID, Boolean isRestricted, Long textbookCurrencyUnitID, String binLocation) throws Exception {
        // 0 = general, 1 = textbook, 2 = district media
        int collectionType = 0;
        ConfigSite cs = null;
        if( siteID != null){
            cs = ConfigSite.findByPrimaryKey(siteID);
        }
        if (cs != null
                && SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID())) {
            collectionType = 2;
        }
        else if (marc instanceof TextbookMarc) {
            collectionType = 1;
        }
        
        return addBib(siteID, marc, textbookPublisherID, textbookVendorID, parentBibID, 
                supplementStatus, textbookBudgetCategoryID, 
                textbookInstructionalClassificationID, textbookSubjectID, textbookCourseID, 
                dateLastRecon, isTemp, isReconMiss,isBundle,collectionType,additionalInfo, stateBibID, stateProgramID, isRestricted, textbookCurrencyUnitID, binLocation);
    }
    
    /**
     * Creates the BibMaster and writes the MARC. It then sets only the textbook and library fields
     * that were given as non-null, and flushes the textbook part when anything changed on a
     * textbook bib. The bib is attached to the site unless the site is null or the bib is WPE
     * (collection 3), and keyword-indexed when indexing on create is on.
     */
    private static Long addBib(Long siteID, BibMarc marc, 
            Long textbookPublisherID, Long textbookVendorID, 
            Long parentBibID, int supplementStatus, 
            Long textbookBudgetCategoryID, 
            Long textbookInstructionalClassificationID, Long textbookSubjectID, String textbookCourseID, 
            Timestamp dateLastRecon, boolean isTemp, boolean isReconMiss,Boolean isBundle, int collectionType, String additionalInfo, Long stateBibID, Long stateProgramID, Boolean isRestricted, Long textbookCurrencyUnitID, String binLocation) throws Exception {
        BibMaster bib = BibMaster.createBibMaster(false, collectionType);
        if (marc instanceof TextbookMarc) {
            BibTextbook bt = bib.getBibTextbook();
            // A state bib ID already present on the new bib's textbook part is kept when the
            // caller gave none.
            if(bt.getStateBibID() != null && stateBibID == null) {
                stateBibID = bt.getStateBibID();
                bib.setBibTextbook(bt);
            }
        }
        if(marc instanceof TextbookMarc){
            // For textbook MARC, the publisher's name is written into the MARC before it is
            // stored. A missing publisher only logs a warning and leaves the MARC's publisher
            // unchanged.
            if(textbookPublisherID != null){
        		try{
                    Publisher pub = Publisher.findByPrimaryKey(textbookPublisherID);
                    ((TextbookMarc)marc).setPublisherName(pub.getName());
                }catch(FinderException fe){
                    logger.warn("Unable to find publisher for id: "+textbookPublisherID);
                }
        	}
        }
        bib.updateMARCData(marc, true);
        bib = EJBHelper.updateAndForceWriteTestOnly(bib);
        // populate BibLibrary if not Web Path Express record (collection type 3)
        if (collectionType != 3) {
            boolean valueChanged = false;
            if (dateLastRecon != null) {
                bib.getBibLibrary().setLastReconDate(dateLastRecon);                
                valueChanged = true;
            }
            if (textbookPublisherID != null) {
                bib.setTextbookPublisherID(textbookPublisherID);
                valueChanged = true;
            }
            if (textbookVendorID != null) {
                bib.getBibTextbook().setVendorID(textbookVendorID);
                valueChanged = true;
            }
            if (textbookBudgetCategoryID != null) {
                bib.getBibTextbook().setBudgetCategoryID(textbookBudgetCategoryID);
                valueChanged = true;
            }
            if (textbookInstructionalClassificationID != null) {
                bib.getBibTextbook().setTextbookInstructionalClassificationID(textbookInstructionalClassificationID);
                valueChanged = true;
            }
            if (textbookSubjectID != null) {
                bib.getBibTextbook().setTextbookSubjectID(textbookSubjectID);
                valueChanged = true;
            }
            if (textbookCourseID != null) {
                bib.getBibTextbook().setCourseID(textbookCourseID);
                valueChanged = true;
            }
            if(textbookCurrencyUnitID != null){
            	bib.getBibTextbook().setCurrencyUnitID(textbookCurrencyUnitID);
            	valueChanged = true;
            }
            if(binLocation != null) {
                bib.getBibTextbook().setBinLocation(binLocation);
                valueChanged = true;
            }
            if(isBundle != null) {
                bib.getBibTextbook().setBundle(isBundle.booleanValue());
                valueChanged = true;
            }
            if(isRestricted != null) {
                bib.getBibTextbook().setRestricted(isRestricted.booleanValue());
                valueChanged = true;
            }
            // stateProgramID does not set valueChanged, so on its own it does not force the
            // textbook write below.
            if(stateProgramID != null) {
                bib.getBibTextbook().setStateProgramID(stateProgramID);
            }

            // For textbook MARC, the parent, supplement status, additional info and state bib ID
            // are always written, null values included.
            if (marc instanceof TextbookMarc) {
                BibTextbook bt = bib.getBibTextbook();
                bt.setParentBibID(parentBibID);
                bt.setSupplementStatus(Long.valueOf(supplementStatus));
                bt.setAdditionalInfo(additionalInfo);
                bt.setStateBibID(stateBibID);
                bib.setBibTextbook(bt);
                valueChanged = true;
            }
            
            // The temporary and recon-miss flags apply only to general (0) and district media (2)
            // bibs. They count as a change only when at least one of them is true.
            if (collectionType == 0
                    || collectionType == 2) {
                BibLibrary bibLibrary = bib.getBibLibrary();
                if (bibLibrary != null) {
                    bibLibrary.setTemporary(isTemp);
                    bibLibrary.setReconMiss(isReconMiss);
                    bibLibrary = EJBHelper.updateAndForceWriteTestOnly(bibLibrary);
                    bib.setBibLibrary(bibLibrary);
                    valueChanged = valueChanged || isTemp || isReconMiss;
                }
            }
            
            // The forced textbook write depends on the bib's own collection type, not on the local
            // collectionType.
            if (valueChanged && bib.getCollectionType() == 1) {
                //force this to write
                BibTextbook bt = EJBHelper.updateAndForceWriteTestOnly(bib.getBibTextbook());
                bib.setBibTextbook(bt);
            }
        }

        if(siteID != null 
                && collectionType != 3){

            EJBHelper.forceWrite(bib);
            BibMasterSpecs.attachSite(bib, siteID);
        }
        if(TestKeywordHelper.isIndexMarcOnCreate()){
            KeywordUtil.indexMarc(bib.getBibID());
        }
        
        return bib.getBibID();
    }
  
    /**
     * Plain MARC with every textbook option null or false; the overload above chooses the
     * collection type from the site and the MARC class.
     */
    public static Long addBib(Long siteID, BibMarc marc) throws Exception {
        return addBib(siteID, marc, null, null,  
                null, 0, null, null, null, null, null, false, false,null,null, null, null, null, null, null);
    }
    
    /**
     * Adds the bibs in array order. Each one is registered for removal by the private addBib it
     * reaches.
     */
    public static void addBibs(Long siteID, TestBibBase[] bibs) throws Exception {
        for (int i = 0; i < bibs.length; i++) {
            addBib(siteID, bibs[i]);
        }
    }
    
    /**
     * Fines and holds are deleted first, then bibs and copies.
     */
    public static void removeAllFinesHoldsCopiesAndBibsFromDistrict() throws Exception {
        removeAllFinesFromDistrict();
        removeAllHoldsFromDistrict();
        TestBibAndCopyHelper.removeAllBibsAndCopiesFromDistrict();
    }

    public static void removeAllFinesHoldsCopiesAndBibsFromSite(Long siteID) throws Exception {
        removeAllFinesFromSite(siteID);
        removeAllHoldsFromSite(siteID);
        TestBibAndCopyHelper.removeAllBibsAndCopiesFromSite(siteID);
    }

    /** Deletes the fines of the site; a null site means every site of the district. */
    public static void removeAllFinesFromSite(Long siteID) throws Exception {
        deleteRowsOfSite("Fine", siteID);
        EJBHelper.invalidateEntityCache(Fine.class);
    }

    /** Deletes the holds of the site; a null site means every site of the district. */
    public static void removeAllHoldsFromSite(Long siteID) throws Exception {
        deleteRowsOfSite("Hold", siteID);
        EJBHelper.invalidateEntityCache(Hold.class);
    }

    /**
     * The table name goes into the SQL as given; only the site ID is bound. With a null site,
     * every row of the table is deleted.
     */
    private static void deleteRowsOfSite(String table, Long siteID) throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        try {
            if (siteID == null) {
                stmt = conn.prepareStatement("DELETE FROM " + table);
            } else {
                stmt = conn.prepareStatement("DELETE FROM " + table + " WHERE SiteID = ?");
                stmt.setLong(1, siteID.longValue());
            }
            stmt.executeUpdate();
        } finally {
            DbUtilCommon.closeNoThrow(null, stmt, conn);
        }
    }

    public static void removeAllFinesFromDistrict() throws Exception {
        removeAllFinesFromSite(null);
    }
    
    public static void removeAllHoldsFromDistrict() throws Exception {
        removeAllHoldsFromSite(null);
    }
    
    public void removeAllTextbookSupplementsForBib(Long parentID) throws Exception {
        TestBibHelper.removeAllTextbookSupplementsForBib(conn, parentID);
    }

    public void removeAllAssetSupplementsForBib(Long parentID) throws Exception {
        TestBibHelper.removeAllAssetSupplementsForBib(conn, parentID);
    }

    /**
     * Does nothing for a textbook that was never added (null ID). Supplements are removed before
     * the parent bib.
     */
    public void removeTextbookAndSupplements(TestTextbook tbook) throws Exception {
        if (tbook.ID != null) {
            removeAllTextbookSupplementsForBib(tbook.ID);
         TestBibHelper.removeBib(tbook.ID);
        }
  }

    /**
     * Same as removeTextbookAndSupplements, keyed by the asset's bib ID.
     */
    public void removeAssetAndSupplements(TestAsset tbook) throws Exception {
        if (tbook.getBibID() != null) {
            removeAllAssetSupplementsForBib(tbook.getBibID());
         TestBibHelper.removeBib(tbook.getBibID());
        }
  }
    
    public void addItems(Long assetSiteID, TestAsset asset, TestAssetItem[] items) throws Exception {
        for (int x = 0; x < items.length; x++) {
            addItem(assetSiteID, asset, items[x]);
        }
    }
    
    public void addItem(TestSiteAsset assetSite, TestAsset asset, TestAssetItem testItem) throws Exception {
        addItem(assetSite.getSiteID(), asset, testItem);
    }

    /**
     * Sets the item's bib to the asset's bib before adding it, so the asset must already have a
     * bib ID.
     */
    public void addItem(Long assetSiteID, TestAsset asset, TestAssetItem testItem) throws Exception {
        testItem.setBibID(asset.getBibID());
        testItem.add(assetSiteID, conn);
    }
    
    /**
     * Adds with a null site and returns the copy ID the item received.
     */
    public Long addItemToNoSite(TestAsset asset, TestAssetItem item) throws Exception {
        addItem((Long)null, asset, item);
        
        return item.getCopyID();
    }

    public List addItemsToNoSite(TestAsset asset, TestAssetItem[] items) throws Exception {
        List result = new ArrayList();
        
        for (int x = 0; x < items.length; x++) {
            result.add(addItemToNoSite(asset, items[x]));
        }
        
        return result;
    }

    // *** TestPatron tweaks section *** //
    // TODO change these methods to send and return the correct test
    // object as they are only used for setup methods
    @Deprecated
    public static Long getIDFromTestPatronObject(ITestWrapper patronWrapper) throws Exception {
        Long patronID = null;
        
        // ITestPatron is checked before TestPatronUtil, so an object of both kinds returns
        // getPatronID(). Any other type fails the test.
        if (patronWrapper instanceof ITestPatron) {
            patronID = ((ITestPatron) patronWrapper).getPatronID();
        }
        else if (patronWrapper instanceof TestPatronUtil) {
            patronID = ((TestPatronUtil) patronWrapper).ID;
        }
        else {
            Assert.fail("Incorrect Test Patron class used. Must be TestPatron or TestPatronEntity. Was "
                    + patronWrapper.getClass().getName());
        }
        
        return patronID;
    }
    
    // Publisher handling
    public static Long addPublisher(String name) throws Exception {
        Publisher publisher = Publisher.create(name);
       return publisher.getPublisherID();
    }
    
    public static void removePublisher(Long publisherID) throws Exception {
        if (publisherID != null) {
            try {
                Publisher.findByPrimaryKey(publisherID).remove();
            }
            catch(FinderException fex) {                
                //do nothing, we attempted to remove an already non existent entity.
            }
        }
    }
    
    public static void removePublisherByName(String publisherName) throws Exception {
        if (publisherName != null) {
            try {
                Publisher.findByNameInDistrict(publisherName).remove();
            }
            catch(FinderException fex) {                
                //do nothing, we attempted to remove an already non existent entity.
            }
        }
    }
    
    
    public static void removePublishers(Long[] publishers) throws Exception {
        if(publishers != null){
            for(int i = 0; i < publishers.length; i++){
                removePublisher(publishers[i]);
            }
        }
    }
    
    /** @return the ID of the tests' site's "Student" patron type (DbInit's; the district's when the site has none) */
    public Long getPatronTypeStudent() throws FinderException {
        return getPatronTypeStudent(getSiteID());
    }

    public Long getPatronTypeStudent(ITestSite site) throws FinderException {
        return getPatronTypeStudent(site.getSiteID());
    }

    /**
     * Looks first for the site's patron type with the default description, then, if the site has
     * none, for the district-level one (site null). If neither exists, the second FinderException
     * propagates.
     */
    public Long getPatronTypeStudent(Long siteID) throws FinderException {
        try {
            return PatronType.findByDescription(siteID, DbInit.DEFAULT_PATRON_TYPE).getPatronTypeID();
        }
        catch (FinderException noneAtSite) {
            return PatronType.findByDescription(null, DbInit.DEFAULT_PATRON_TYPE).getPatronTypeID();
        }
    }

    /** @return the ID of the tests' site's "Faculty" patron type (the district's when the site has none) */
    public Long getPatronTypeFaculty() throws FinderException {
        return getPatronTypeFaculty(getSiteID());
    }

    public Long getPatronTypeFaculty(ITestSite site) throws FinderException {
        return getPatronTypeFaculty(site.getSiteID());
    }

    /**
     * Same fallback as getPatronTypeStudent, using the Faculty description.
     */
    public Long getPatronTypeFaculty(Long siteID) throws FinderException {
        try {
            return PatronType.findByDescription(siteID, "Faculty").getPatronTypeID();
        }
        catch (FinderException noneAtSite) {
            return PatronType.findByDescription(null, "Faculty").getPatronTypeID();
        }
    }

    /** Opens every calendar day of the site, so that due dates and holds fall on the days the tests compute. */
    public void openAllDays(Long siteID) throws SQLException {
        changeAllCalendarDays(siteID, true);
    }

    /**
     * Alias of openAllDays.
     */
    public void setAllDaysOpen(Long siteID) throws SQLException {
        openAllDays(siteID);
    }

    /** Opens or closes every calendar day of the site. */
    public void changeAllCalendarDays(Long siteID, boolean isOpen) throws SQLException {
        // Precondition: siteID is non-null, since its longValue() is bound. getConnection() turns
        // a failure to open the connection into a BaseException.
        PreparedStatement update = getConnection().prepareStatement("UPDATE Calendar SET IsOpen = ? WHERE SiteID = ?");
        try {
            update.setBoolean(1, isOpen);
            update.setLong(2, siteID.longValue());
            update.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(update);
        }
    }

    public void openAllDays(ITestSite site) throws SQLException {
        openAllDays(site.getSiteID());
    }

    /** @return the consortium's name as the database holds it */
    public static String getConsortiumName(Connection conn) throws SQLException {
        return DbUtilCommon.getQueryString(conn, "SELECT consortiumName FROM ConsortiumConfig");
    }

    /** @return the month (1-12) the district's statistics year starts in */
    public int getStatisticalMonth() throws SQLException, BaseException {
        return DestinyLoad.getStatMonth(getConnection());
    }

    /** @return the ID of the tests' site's "Regular" circulation type (DbInit's; the district's when the site has none) */
    public Long getCircTypeRegular() throws FinderException {
        return getCircTypeRegular(getSiteID());
    }

    /**
     * Same site-then-district fallback as the patron type lookups, for the default circulation
     * type.
     */
    public Long getCircTypeRegular(Long siteID) throws FinderException {
        try {
            return CircType.findByDescription(siteID, DbInit.DEFAULT_CIRC_TYPE).getCircTypeID();
        }
        catch (FinderException noneAtSite) {
            return CircType.findByDescription(null, DbInit.DEFAULT_CIRC_TYPE).getCircTypeID();
        }
    }

    /** @return the district context that the set-up ran in (kept for the tests' threads) */
    public static DistrictContext getTestSetupDistrictContext() {
        return (DistrictContext) UserContext.getMyTransientObject(DestinyTestCase.PROPERTY_TEST_DISTRICT_CONTEXT);
    }

    /** Makes sure the tests' site has its administrator (admin&lt;siteID&gt;, password "password"). */
    protected void setupDefaultUsers() throws Exception {
        Long siteID = getSiteID();
        // The account is added only when no user with that login exists, so repeated setUps do not
        // create a duplicate.
        if (findUserIDByLoginID("admin" + siteID) == null) {
            addSiteAdminAccount(siteID, "admin" + siteID, "password");
        }
    }

    /** Moves every scheduled job's next run a year out, so that none runs during the tests. */
    protected void makeTheseScheduledJobsRunInTheFuture() throws SQLException {
        // There is no WHERE clause, so every ScheduledJob row gets the same next run time, one
        // year from now.
        PreparedStatement update = conn.prepareStatement("UPDATE ScheduledJob SET NextRunTime = ?");
        try {
            update.setTimestamp(1, TimestampHelper.addYears(TimestampHelper.getNow(), 1));
            update.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(update);
        }
    }

    /** Empties every table of the district database except SeqTable, whose sequences go on. */
    protected static void clearDistrict(String databaseName) throws SQLException {
        // databaseName is only logged. The rows deleted are those reached through
        // getCircCatAdminConnectionForTesting in the thread's current context.
        logger.info("Clearing district database " + databaseName);
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        List<String> tables = new ArrayList<String>();
        // All table names are read and the result set is closed before any delete runs.
        ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
        try {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        finally {
            DbUtilCommon.closeNoThrow(rs);
        }
        for (String table : tables) {
            // SeqTable is skipped in any letter case, so new IDs continue from where the sequences
            // already were.
            if (!"SeqTable".equalsIgnoreCase(table)) {
                DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM " + table);
            }
        }
        DbUtilCommon.closeNoThrow(conn);
        // The deletes bypass the entities, so the whole entity cache is dropped.
        EJBHelper.invalidateEntireEntityCacheForExtremePurposesOnly();
    }

    /** Adds the default textbook subjects, instructional classifications and budget categories where none are. */
    public static void resetDefaultTextbookData(Connection conn) throws Exception {
        if (DbUtil.isTableEmpty(conn, "TextbookSubject")) {
            TestTextbookSubject.resetDefaultTextbookSubjects();
        }
        if (DbUtil.isTableEmpty(conn, "TextbookInstructionalClassification")) {
            TestTextbookInstructionalClassification.resetDefaultInstructionalClassifications();
        }
        if (DbUtil.isTableEmpty(conn, "TextbookBudgetCategory")) {
            TestTextbookBudgetCategory.resetDefaultBudgetCategories();
        }
    }

    /** Adds a role with the permissions, its session timeout, and whether it is a district role. */
    public Long addRole(Long siteID, String roleName, Collection<Permission> permissions, long sessionTimeoutMillis,
                        boolean districtWarehouseRole, boolean districtRole) throws SQLException {
        // The role is first added through the four-argument addRole, and its timeout and district
        // flag are then set with SQL; that SQL write is why the Role cache is invalidated
        // afterwards.
        Long roleID = addRole(siteID, roleName, permissions, districtWarehouseRole);
        PreparedStatement update = conn.prepareStatement("UPDATE Role SET SessionTimeoutMillis = ?, DistrictRole = ? WHERE RoleID = ?");
        try {
            update.setLong(1, sessionTimeoutMillis);
            update.setBoolean(2, districtRole);
            update.setLong(3, roleID.longValue());
            update.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(update);
        }
        EJBHelper.invalidateEntityCache(Role.class);
        return roleID;
    }

    /**
     * Adds two roles and two patrons at the site. "Permitted" gets the given permissions.
     * "Restricted" gets the same permissions plus a 30-minute session timeout (30*60*1000 =
     * 1,800,000 ms) and the district-role flag. Both roles also get CAT_BASIC_SEARCH. The IDs are
     * stored in ProductTestSetupInfo for removePatronsWithOppositePermissions, and the returned
     * array is {permitted patron, restricted patron}.
     */
    public Long[] addPatronsWithOppositePermissions(Long siteID, Permission[] permissions) throws Exception {
        Long[] patronID = new Long[2];
        List permissionsList = Arrays.asList(permissions);
        
        Long permittedRoleID = addRole(siteID, "Permitted", permissionsList, false);
        addPermissionToRole(permittedRoleID, Permission.CAT_BASIC_SEARCH);
        setPermittedRoleID(permittedRoleID);
        Long permittedPatronID = TestPatronHelper.addPatron(siteID, "P 1000112", "Per" + RandomHelper.getChars(6), "User", "permitted", "user");
        patronID[0] = permittedPatronID;
        TestPatronHelper.addPatronToRole(permittedPatronID, permittedRoleID);
        setPermittedPatronID(permittedPatronID);
        
        Long restrictedRoleID = addRole(siteID, "Restricted", permissionsList, 30L * 60L * 1000L, false, true);
        addPermissionToRole(restrictedRoleID, Permission.CAT_BASIC_SEARCH);
        setRestrictedRoleID(restrictedRoleID);
        Long restrictedPatronID = TestPatronHelper.addPatron(siteID, "P 1000113", "Res" + RandomHelper.getChars(6), "User", "restricted", "user");
        patronID[1] = restrictedPatronID;
        TestPatronHelper.addPatronToRole(restrictedPatronID, restrictedRoleID);
        setRestrictedPatronID(restrictedPatronID);
        
        return patronID;
    }
    
    
    /**
     * Stops at the first failure and wraps it with the wrapper's index; the wrappers added before
     * it stay added.
     */
    public void add(ITestWrapper[] tws) throws Exception {
        for (int i = 0; i < tws.length; i++) {
            try {
                add(tws[i]);
            } catch (Exception ex) {
                throw new BaseException("add ITestWrapper[] fails on index " + i, ex);
            }
        }
    }

    /**
     * Unlike the array form, a failure here propagates without wrapping.
     */
    public void add(List<? extends ITestWrapper> tws) throws Exception {
        for (Iterator<? extends ITestWrapper> iter = tws.iterator(); iter.hasNext();) {
            ITestWrapper wrapper = iter.next();
            add(wrapper);
        }
    }
    
    public void add(ITestWrapper[] tws, Long siteID) throws Exception {
        add(tws, siteID, conn);
    }

    public void add(List<? extends ITestWrapper> tws, Long siteID) throws Exception {
        add(tws, siteID, conn);
    }

    public void add(ITestWrapper[] tws, TestSiteBase site) throws Exception {
        add(tws, site.getSiteID(), conn);
    }

    public void add(List<? extends ITestWrapper> tws, TestSiteBase site) throws Exception {
        add(tws, site.getSiteID(), conn);
    }

    public static void add(ITestWrapper[] tws, Long siteID, Connection conn) throws Exception {
        for (int i = 0; i < tws.length; i++) {
            add(tws[i], siteID, conn);
        }
    }

    public static void add(List<? extends ITestWrapper> tws, Long siteID, Connection conn) throws Exception {
        for (Iterator<? extends ITestWrapper> iter = tws.iterator(); iter.hasNext();) {
            ITestWrapper wrapper = iter.next();
            add(wrapper, siteID, conn);
        }
    }

    public static void add(ITestWrapper[] tws, TestSiteBase site, Connection conn) throws Exception {
        for (int i = 0; i < tws.length; i++) {
            add(tws[i], site.getSiteID(), conn);
        }
    }

    public static void add(List<? extends ITestWrapper> tws, TestSiteBase site, Connection conn) throws Exception {
        add(tws, site.getSiteID(), conn);
    }

    public void add(TestAssetItem[] items, TestAsset asset, TestSite site) throws Exception {
        add(items, asset, site.getSiteID());
    }
    
    public void add(TestAssetItem[] items, TestAsset asset, Long siteID) throws Exception {
        for (int i = 0; i < items.length; i++) {
            add(items[i], asset, siteID);
        }
    }

    public void add(TestAssetItem item, TestAsset asset, TestSite site) throws Exception {
        add(item, asset, site.getSiteID());
    }
    
    /**
     * Uses getConnection() rather than conn, so a failure to open the connection surfaces as a
     * BaseException.
     */
    public void add(TestAssetItem item, TestAsset asset, Long siteID) throws Exception {
        item.setBibID(asset.getBibID());
        item.add(siteID, getConnection());
    }

    /**
     * Sites and district users have their own helpers and are registered here. Anything else goes
     * to the ProductTestSetupInfo site through add(tw, siteID), which registers it itself. A final
     * flush follows, and adds that take more than 100 ms are logged with their duration.
     */
    public ITestWrapper add(ITestWrapper tw) throws Exception {
        long startTime = System.currentTimeMillis();
        if (tw instanceof TestSiteBase) {
        	TestSiteBase site = (TestSiteBase)tw;
            TestSiteHelper.addSite(site);
            markForRemove(tw);
        }
        else if (tw instanceof TestDistrictUser) {
        	// FIXME - design setup so that access to TestDistrictUser does not require the prefix
        	TestDistrictUser districtUser = (TestDistrictUser)tw;
            TestDistrictUser.addDistrictUser(districtUser);
            markForRemove(tw);
        }
        else {
            add(tw, ProductTestSetupInfo.getOrCreateProductInfo().getSiteID());
        }
        EJBHelper.forceWrite();
        long duration = System.currentTimeMillis() - startTime;
        if(duration > 100){
            System.out.println("Add "+tw.getCleanupName()+ " took "+duration+" ms.");
        }
        return tw;
    }
    
    public ITestWrapper add(ITestWrapper tw, ITestSite site) throws Exception {
    	// A state textbook aimed at a consortium member is first added to the default site. Then,
    	// in the member's consortium context, the member's site is attached to the member bib with
    	// the same state bib ID, and the thread's context name is restored afterwards.
    	if(tw instanceof TestStateTextbook && site instanceof TestConsortiumMember &&  ((TestStateTextbook)tw).isStateTextbook()){
    		//handling for state textbook against consortium member
    		add(tw);//clean up is registered by separate code in the addBib method, and the context is changed inside of the database so that is unnecessary
    		TestStateTextbook bib = (TestStateTextbook)tw;
    		TestConsortiumMember tm = (TestConsortiumMember)site;
    		String restoreContext = UserContext.getMyContextName();
    		try {
    		    UserContext.setMyContextName(tm.getConsortiumContextName());
    		    // attach the site to the bibmaster
    		    Long memberBibID = BibMaster.findByStateBibID(bib.getStateBibID()).getBibID();
    		    BibMasterSpecs.attachSite(memberBibID, tm.getSiteID());
    		    if(TestKeywordHelper.isIndexMarcOnCreate()){
    		        TestKeywordHelper.waitForOfflineMarcKeywordProcess();
    		        KeywordUtil.indexMarc(memberBibID);
    		    }
    		}
    		finally {
    		    UserContext.setMyContextName(restoreContext);
    		}
    	}else{
            add(tw, site.getSiteID(), conn);
    	}
        return tw;
    }

    public ITestWrapper add(ITestWrapper tw, Long siteID) throws Exception {
        return add(tw, siteID, conn);
    }

    /** **only use when you are 100% sure of the consequences** */
    public static void addNoSite(ITestWrapper tw, Connection conn) throws Exception {
        // addToSite false skips the site-ID requirement, so the wrapper is added with a null site.
        add(tw, null, conn, false);
    }
    /** **only use when you are 100% sure of the consequences** */
    public void addNoSite(ITestWrapper tw) throws Exception {
        add(tw, null, conn, false);
    }
    /** **only use when you are 100% sure of the consequences** */
    public void addNoSite(ITestWrapper[] tw) throws Exception {
    	for(ITestWrapper item : tw){
    		addNoSite(item);
    	}
    }
    
    public static ITestWrapper add(ITestWrapper tw, ITestSite site, Connection conn) throws Exception {
        return add(tw, site.getSiteID(), conn);
    }

    public static ITestWrapper add(ITestWrapper tw, Long siteID, Connection conn) throws Exception {
        return add(tw, siteID, conn, true);
    }
    /**
     * The core add. It validates the wrapper, dispatches on its type (only the first matching
     * branch runs), flushes, and registers the wrapper for removal. A null wrapper does nothing
     * and is returned as null.
     */
    public static ITestWrapper add(ITestWrapper tw, Long siteID, Connection conn, boolean addToSite) throws Exception {
        if (tw != null) {
            // Without a site, only district objects, transfers, or calls with addToSite false may
            // go ahead.
            if (addToSite && !tw.isDistrictObject() && (siteID == null) && !(tw instanceof TestTransfer)) {
                throw new UnsupportedOperationException("TestWrapper Requires SiteID");
            }
            // TODO add more checks for other skipped tables here
            if (tw instanceof TestPatronUtil) {
                throw new UnsupportedOperationException("TestPatronUtil objext are not allowed outside of the util layer.");
            }
            if (tw instanceof TestBibBase) {
                Long bibID = addBib(siteID, (TestBibBase) tw);
                TestBibBase tbb = (TestBibBase)tw;
                // When a media circulation type is set, the SiteBib for this site and bib receives
                // it; this requires a non-null siteID.
                if(tbb.mediaCircTypeID != null) {
                    SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID,bibID));
                    sb.setMediaCircTypeID(tbb.mediaCircTypeID);
                    sb = EJBHelper.update(sb);
                }
            }
            else if(tw instanceof TestCopy){
                TestCopy copy = (TestCopy)tw;
                TestCopyHelper.addCopy(siteID, copy, conn);
            }
            else if (tw instanceof TestTextbookBibAndCopy || tw instanceof TestStateTextbookAndCopy) {
                // Both types are cast to TestTextbookBibAndCopy. The bib is added first so that
                // the copy can be attached to it.
                TestTextbookBibAndCopy bibCopyObject = (TestTextbookBibAndCopy) tw;
                addBib(siteID, bibCopyObject.getTestBib());
                TestCopyHelper.addCopy(siteID, bibCopyObject.getTestBib(), bibCopyObject.getTestCopy());
            }
        
            else if (tw instanceof TestTextbookBibAndCopies) {
                TestTextbookBibAndCopies bibCopyObject = (TestTextbookBibAndCopies) tw;
                addBib(siteID, bibCopyObject.getTestBib());
                TestCopyHelper.addCopies(siteID, bibCopyObject.getTestBib(), bibCopyObject.getTestCopies());
            }
            
            else if (tw instanceof TestBibAndCopies) {
                TestBibAndCopies bibCopyObject = (TestBibAndCopies) tw;
                Long bibID = addBib(siteID, bibCopyObject.bib);
                TestCopyHelper.addCopies(siteID, bibCopyObject.bib, bibCopyObject.copies);
                if(bibCopyObject.bib.mediaCircTypeID != null) {
                    SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID,bibID));
                    sb.setMediaCircTypeID(bibCopyObject.bib.mediaCircTypeID);
                    sb = EJBHelper.update(sb);
                }

            } 
            else if (tw instanceof TestBibAndCopyBase) {
                TestBibAndCopyHelper.addBibAndCopy(siteID, (TestBibAndCopyBase) tw);
                TestBibAndCopyBase tbb = (TestBibAndCopyBase)tw;
                if(tbb.testBib.mediaCircTypeID != null) {
                    SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID,tbb.getBibID()));
                    sb.setMediaCircTypeID(tbb.testBib.mediaCircTypeID);
                    sb = EJBHelper.update(sb);
                }
            }
            else if (tw instanceof TestAuthority) {
                TestAuthorityHelper.addAuthority((TestAuthority) tw);
            }
            else if (tw instanceof TestAlias){
            	// A missing site or alias name is filled in: the site from the argument, and the
            	// name as 10 random ASCII characters.
            	if(((TestAlias)tw).getSiteID() == null)
            		((TestAlias)tw).setSiteID(siteID);
            	if(((TestAlias)tw).getAliasName() == null)
            		((TestAlias)tw).setAliasName(RandomHelper.getASCII7String(10));
            	
            	tw.add(siteID, conn);
            }
            else {
                // calls the interface method directly
                tw.add(siteID, conn);
            }
            EJBHelper.forceWrite();
            markForRemove(tw);
        }
        return tw;
    }
    
    /**
     * Multi-site add. For a TestTextbookBibAndCopies, the bib goes to the first site and copy i to
     * site i, so both arrays must have the same length and no site may be null. A TestAudit gets
     * the first site's administrator as originator and is added with a null connection. Any other
     * type throws.
     */
    public static void add(ITestWrapper tw, Long[] siteIDs) throws Exception {
        if (siteIDs == null) {
            throw new UnsupportedOperationException("TestWrapper Requires SiteID");
        }

        if (tw instanceof TestTextbookBibAndCopies) {
            TestTextbookBibAndCopies bibCopyObject = (TestTextbookBibAndCopies) tw;
            if (siteIDs[0] == null) {
                throw new UnsupportedOperationException("TestWrapper Requires SiteID for every add");
            }
            addBib(siteIDs[0], bibCopyObject.bib);
            Assert.assertEquals("The array of siteIDs must match the array of copies", siteIDs.length, bibCopyObject.copies.length); 
            for (int i = 0; i < siteIDs.length; i++) {
                if (siteIDs[i] == null) {
                    throw new UnsupportedOperationException("TestWrapper Requires SiteID for every add");
                }
                
                TestCopyHelper.addCopy(siteIDs[i], bibCopyObject.bib, bibCopyObject.copies[i]);
            }
        }

        else if (tw instanceof TestAudit) {
        	((TestAudit)tw).setOriginatorUserID(TestPatron.getSiteAdmin(siteIDs[0]).getUserID());
            tw.add(siteIDs[0], null);
        }
        
        else {
            throw new UnsupportedOperationException("Unknown TestWrapper class");
        }
        
        markForRemove(tw);
    }
    
    public static void remove(ITestWrapper[] tws) throws Exception {
        if (tws != null) {
            for (int i = 0; i < tws.length; i++) {
                remove(tws[i]);
            }
        }
    }
    
    /**
     * Removes one wrapper according to its type, then flushes only if a transaction is open.
     * Removals that take more than 100 ms are logged. In the combined types, copies are removed
     * before their bibs.
     */
    public static void remove(ITestWrapper tw) throws Exception {
        long startTime = System.currentTimeMillis();
        if (tw != null) {
            if(tw instanceof TestPatronUtil) {
                TestPatronHelper.removePatron((TestPatronUtil)tw);
            }
            else if (tw instanceof TestSiteBase) {
            	// A site tied to a state site first loses its participating-site row in the state
            	// repository, and only then is the site itself removed.
            	if(((TestSiteBase)tw).getStateSiteID() != null) {
            		removeStateParticipatingSite(((TestSiteBase)tw).getStateSiteID());
            	}
                removeSiteBackDoor(((TestSiteBase)tw).getSiteID());
                EJBHelper.invalidateEntityCache(SiteShortNameAlias.class);
            }
            else if (tw instanceof TestDistrictUser) {
                TestDistrictUser.removeDistrictUser((TestDistrictUser)tw);
            }
            else if (tw instanceof TestBibBase) {
                TestBibHelper.removeBib((TestBibBase) tw);
            }
            else if (tw instanceof TestRole) {
                TestRole.removeRole((TestRole)tw);
            }
            else if (tw instanceof TestTextbookBibAndCopy) {
                TestTextbookBibAndCopy bibCopyObject = (TestTextbookBibAndCopy) tw;
                TestCopyHelper.removeCopy(bibCopyObject.getTestCopy());
                TestBibHelper.removeBib(bibCopyObject.getTestBib());
            }
    
            else if (tw instanceof TestTextbookBibAndCopies) {
                TestTextbookBibAndCopies bibCopyObject = (TestTextbookBibAndCopies) tw;
                TestCopyHelper.removeCopies(bibCopyObject.copies);
                TestBibHelper.removeBib(bibCopyObject.bib);
            }
            
            else if (tw instanceof TestBibAndCopies) {
                TestBibAndCopies bibCopyObject = (TestBibAndCopies) tw;
                TestCopyHelper.removeCopies(bibCopyObject.copies);
                TestBibHelper.removeBib(bibCopyObject.bib);
            } 
            else if (tw instanceof TestBibAndCopyBase) {
                TestBibAndCopyHelper.removeBibAndCopy((TestBibAndCopyBase) tw);
            }
            else if (tw instanceof TestCopyBase) {
                TestCopyHelper.removeCopy((TestCopyBase) tw);
            }
            else if (tw instanceof TestAuthority) {
                TestAuthorityHelper.removeAuthority(((TestAuthority) tw).getID());
            }
            else {
                // all other objects use this.
                tw.remove();
            }
            
            // Used instead of forceWrite, so that removing outside a transaction does not throw
            // for the known messages.
            forceWriteIfInTransaction();
            long duration = System.currentTimeMillis() - startTime;
            if(duration > 100){
                System.out.println("Remove "+tw.getCleanupName()+ " took "+duration+" ms.");
            }
        }
    }

    public PatronType getPatronTypeFromID(Long patronTypeID) throws Exception {
        return (PatronType) EJBHelper.findByPK(PatronType.class, patronTypeID);
    }
    
    /**
     * Switches the thread to the state repository, deletes the row if it exists, and restores the
     * previous district context in finally.
     */
    private static void removeStateParticipatingSite(Long stateSiteID) throws Exception {
    	// switch to the state repository to remove the participating site, then restore the current context
    	DistrictContext distContext = UserContext.getMyThreadUserContext().getDistrictContext();
		try{
			DistrictContext repository = ContextManager.getContextManager().getStateRepositoryContext();
			UserContext.getMyThreadUserContext().setDistrictContext(repository);
			try{
	    		StateParticipatingSite sps = StateParticipatingSite.findByPrimaryKey(stateSiteID);
	    		sps.remove();		
			}catch(FinderException ex){
				//already removed
			}
		}finally{
			UserContext.getMyThreadUserContext().setDistrictContext(distContext);
		}
    }

    /**
     * Undoes addPatronsWithOppositePermissions using the IDs it stored: the patrons first, then
     * their roles.
     */
    public void removePatronsWithOppositePermissions() throws Exception {
        // remove patrons
        TestPatronHelper.removePatron(getPermittedPatronID());
        TestPatronHelper.removePatron(getRestrictedPatronID());
        
        // remove roles
        removeRole(getPermittedRoleID());
        removeRole(getRestrictedRoleID());
    }

    /**
     * All three IDs must be non-null, although the policy key uses only the circulation type and
     * the patron type. A missing policy is ignored.
     */
    public static void removeCircPolicy(Long siteID, Long circTypeID, Long patronTypeID) throws Exception {
        if (siteID != null && circTypeID != null && patronTypeID != null) {
            try {
                CircPolicyPK pk = new CircPolicyPK(circTypeID, patronTypeID);
                CircPolicy circPolicy = CircPolicy.findByPrimaryKey(pk);
                circPolicy.remove();
            } catch (FinderException fex) {
                //do nothing, we attempted to remove an already non existent entity.
            }
            
        }
    }

    
    
    /**
     * Builds one audit record for the copy's site, originated by that site's administrator.
     * performedBy 1 marks it as patron-empowered; any other value does not. It is added through
     * the multi-site add with the copy's site. A null copyID throws before any lookup.
     */
    private static void addStatsByType(Long patronID, Long copyID, int transType, int transModifier, Timestamp statDate, int performedBy) throws Exception {
    	if(copyID == null){
    		throw new BaseException("Cannot add stat using null copy id.");
    	}
        Copy copy = Copy.findByPrimaryKey(copyID);
        TestAudit ta = TestAudit.create(transType);
        ta.setOriginatorUserID(TestPatron.getSiteAdmin(copy.getSiteID()).getUserID());
        ta.setTransModifier(transModifier);
        ta.setPatronEmpowered(performedBy == 1);
        ta.setCreated(statDate);
        ta.setPatronID(patronID);
        ta.setCopyID(copyID);

        add(ta, new Long[]{copy.getSiteID()});
    }
    
    public static void addStats(Long patronID, Long copyID, int transType, int transModifier, Timestamp statDate) throws Exception {
        addStatsByType(patronID, copyID, transType, transModifier, statDate, 0);
    }

    public static void addStats(ITestCopy copy, int transType, int transModifier, Timestamp statDate) throws Exception {
        addStatsByType(null, copy.getCopyID(), transType, transModifier, statDate, 0);
    }

    public static void addStats(ITestPatron patron, ITestCopy copy, int transType, int transModifier, Timestamp statDate) throws Exception {
        addStatsByType(patron.getPatronID(), copy.getCopyID(), transType, transModifier, statDate, 0);
    }
        
    public static void addStats(Long patronID, Long copyID, int transType, int transModifier, Timestamp statDate, int performedBy) throws Exception {
        addStatsByType(patronID, copyID, transType, transModifier, statDate, performedBy);
    }
        
    public static void addStats(Long patronID, Long copyID, int transType, int transModifier) throws Exception {
        addStats(patronID, copyID, transType, transModifier, TimestampHelper.getNow());
    }

    public static void addStats(ITestPatron patron, ITestCopy copy, int transType, int transModifier) throws Exception {
        addStats(patron.getPatronID(), copy.getCopyID(), transType, transModifier, TimestampHelper.getNow());
    }


    /**
     * Same as addStats, but marked as patron-empowered (performedBy 1).
     */
    public static void addStatsByPatron(Long patronID, Long copyID, int transType, int transModifier, Timestamp statDate) throws Exception {
        addStatsByType(patronID, copyID, transType, transModifier, statDate, 1);
    }

    public static void removeSiteBackDoor(Long siteID) throws Exception {
        removeSiteBackDoor(siteID, false);
    }
    
    /**
     * Deletes the site's keyword documents first. A FinderException is ignored, and any other
     * exception is rethrown unless its cause is a ContextNotFoundException. The parent class then
     * removes the site. A null site does nothing.
     */
    public static void removeSiteBackDoor(Long siteID, boolean usePooledConnection) throws Exception {
        if (siteID == null) {
            return;
        }
        
        try {
            PatronKeyword patronKeyword = (PatronKeyword) EJBFactory.lookup(PatronKeywordBean.class);
            patronKeyword.deleteDocumentsBySite(siteID);
        } catch (javax.ejb.FinderException fex){
            // failsafe only
        } catch (Exception nfex){
            if(!(nfex.getCause() instanceof ContextNotFoundException)){
        	throw nfex;
            }
        }
        
        UtilTestSetup.removeSiteBackDoor(siteID, usePooledConnection);
    }
    
    // transaction type 1 is a check out
    public static Long addCircStatsRecord(ITestCopy copy, ITestPatron patron, Timestamp time) throws Exception {
        return addCircStatsRecord(copy.getCopyID(), patron.getPatronID(), time, 1);
    }

    public static Long addCircStatsRecord(ITestBibAndCopy bibCopy, ITestPatron patron, Timestamp time) throws Exception {
        return addCircStatsRecord(bibCopy.getCopyID(), patron.getPatronID(), time, 1);
    }
    
    /**
     * A null patron is replaced by the administrator of the copy's site before the record is added
     * with transaction type 1.
     */
    public static Long addCircStatsRecord(Long copyID, Long patronID, Timestamp time) throws Exception {
        if (patronID == null) {
            Copy c = Copy.findByPrimaryKey(copyID);
            patronID = TestPatron.getSiteAdmin(c.getSiteID()).getPatronID();
        }
        return addCircStatsRecord(copyID, patronID, time, 1);
    }
    
    /**
     * Adds numberOfRecords identical records and returns their audit IDs in order; 0 gives an
     * empty array.
     */
    public static Long[] addCircStatsRecords(Long copyID, Long patronID, Timestamp time, int numberOfRecords) throws Exception {
        Long[] ids = new Long[numberOfRecords];
        for (int i = 0; i < numberOfRecords; i++) {
            ids[i] = addCircStatsRecord(copyID, patronID, time, 1);
        }
        return ids;
    }
    
    /**
     * The bib comes from bibID if given, otherwise from the copy, and a null created time becomes
     * now. A null patron, copy or bib is passed on as null.
     */
    public static Long addAuditHoldRecord(Long siteID, Long patronID, Long copyID, Long bibID, Timestamp created, boolean patronEmpowered, ITestUser loggedInUser) throws Exception {
        Patron patron = null;
        BibMaster bm = null;
        Copy copy = null;

        if(patronID != null) {
            patron = (Patron) EJBHelper.findByPK(Patron.class, patronID);
        }
        if(copyID != null) {
            copy = Copy.findByPrimaryKey(copyID);
        }
        if(bibID != null) {
            bm = BibMaster.findByPrimaryKey(bibID);
        }
        else if (copy != null) {
            bm = BibMaster.findByPrimaryKey(copy.getBibID());
        }
        if(created == null) {
            created = TimestampHelper.getNow();
        }
        
        Audit audit = Audit.createAuditHoldAssigned(siteID, patron, bm, copy, created, patronEmpowered, loggedInUser == null ? null : loggedInUser.getUserID());
        return audit.getAuditID();
    }

    public static Long addDCPIViewStatRecord(int dcpiRole, int searchOrigin, Long bibID, Timestamp created, Long siteID) throws Exception{
        // The result is unused; the lookup only makes a missing bib fail before any audit is
        // created.
        if(bibID != null) {
            BibMaster.findByPrimaryKey(bibID);
        }

        if(created == null) {
            created = TimestampHelper.getNow();
        }

        Audit audit = Audit.createAuditForDCPIClickThrough(dcpiRole, searchOrigin, bibID, created, siteID);
        return audit.getAuditID();
    }

    /**
     * Checks the bib and sets the default time once, then creates count identical records; a count
     * of 0 or less creates none.
     */
    public static void addDCPIViewStatRecords(int dcpiRole, int searchOrigin, Long bibID, Timestamp created, Long siteID, int count) throws Exception{
        if(bibID != null) {
            BibMaster.findByPrimaryKey(bibID);
        }

        if(created == null) {
            created = TimestampHelper.getNow();
        }

        for(int i = 0 ; i < count; i++) {
            Audit.createAuditForDCPIClickThrough(dcpiRole, searchOrigin, bibID, created, siteID);
        }

    }

    /**
     * Adds one audit of the given type for the copy, originated by the administrator of the copy's
     * site. With a patron, the patron must exist and the record is marked as not patron-empowered.
     * Without a patron, type 1 gets the site administrator as patron and other types get no
     * patron. Returns the audit ID that the add assigned.
     */
    public static Long addCircStatsRecord(Long copyID, Long patronID, Timestamp created, int transactionType) throws Exception {
        Long circStatID = null;
        TestAudit ta = TestAudit.create(transactionType);
        Copy copy = Copy.findByPrimaryKey(copyID);
        ta.setOriginatorUserID(TestPatron.getSiteAdmin(copy.getSiteID()).getUserID());
        if(patronID != null) {
            // The found entity is discarded; the lookup only checks that the patron exists.
            EJBHelper.findByPK(Patron.class, patronID);
            ta.setCreated(created);
            ta.setTransModifier(0);
            ta.setCopyID(copyID);
            ta.setPatronEmpowered(false);
            ta.setPatronID(patronID);

            add(ta, new Long[]{copy.getSiteID()});
        }
        else {
            // check outs without a patron are assigned to the site admin
            if(transactionType == 1) {
                Long siteID = Copy.findByPrimaryKey(copyID).getSiteID();
                patronID = TestPatron.getSiteAdmin(siteID).getPatronID();
                ta.setPatronID(patronID);
            }
            ta.setCreated(created);
            ta.setTransModifier(0);
            ta.setCopyID(copyID);

            add(ta, new Long[]{copy.getSiteID()});
        }
        
        circStatID = ta.getAuditID();
        
        return circStatID;
    }
    
    public static void removeAuditRecords(Long[] auditIDs) throws Exception {
        if (auditIDs != null) {
            for (int i = 0; i < auditIDs.length; i++) {
                removeAuditRecord(auditIDs[i]);
            }
        }
    }
    
    /**
     * A record that is already gone is ignored, so the same ID may be removed twice.
     */
    public static void removeAuditRecord(Long auditID) throws Exception {
        if (auditID != null) {
            try {
                Audit a = Audit.findByPrimaryKey(auditID);
                a.remove();
            } catch (FinderException fex) {
                //do nothing, we attempted to remove an already non existent entity.
            }
        }
    }

    public static void resetAllGuestEBookChallengePasswords() throws Exception {
        Statement stmt = null;
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate("UPDATE ConfigSite SET EBookGuestPassword = NULL");
            EJBHelper.invalidateEntityCache(ConfigSite.class);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }
    
    /**
     * Like its neighbours, opens its own admin connection, deletes with plain SQL, invalidates the
     * entity cache by class name, and closes the statement and connection in finally.
     */
    public static void removeAllPublishers() throws Exception {
        Statement stmt = null;
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate("DELETE FROM Publisher");
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.Publisher");
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public static void removeAllQuestAudits() throws Exception {
        Statement stmt = null;
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate("DELETE FROM QuestAudit");
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.QuestAudit");
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public static void removeAllLibraryVendors() throws Exception {
        Statement stmt = null;
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate("DELETE FROM LibraryVendor");
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.LibraryVendor");
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /**
     * A null vendor ID does nothing; otherwise the ID is concatenated into the SQL.
     */
    public static void removeLibraryVendor(Long vendorID) throws Exception {
        Statement stmt = null;
        if(vendorID != null){
            Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
            try {
                stmt = conn.createStatement();
                stmt.executeUpdate("DELETE FROM LibraryVendor where vendorID = " + vendorID.toString());
                EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.LibraryVendor");
            } finally {
                DbUtilCommon.closeNoThrow(stmt);
                DbUtilCommon.closeNoThrow(conn);
            }
        }
    }
    
    // the shared test connection is left open
    public void removeAllCustomReports(Long siteID) throws Exception {
        Connection conn = getConnection();
        executeSimpleSQL(conn, "DELETE FROM JobSpec WHERE siteID = " + siteID);
        EJBHelper.invalidateEntityCache(JobSpec.class);
    }
    public void removeAllCustomReportsFromTheDistrict() throws Exception {
        Connection conn = getConnection();
        executeSimpleSQL(conn, "DELETE FROM JobSpec");
        EJBHelper.invalidateEntityCache(JobSpec.class);
    }


    
    public Long getDefaultPatronTypeID() throws Exception{
    	return TestSiteHelper.getDefaultPatronTypeID(getSiteID());
    }
    
    public Long getDefaultPatronTypeID(Long siteID) throws Exception {
    	return TestSiteHelper.getDefaultPatronTypeID(siteID);
    }
    public Long getDefaultRoleID() throws Exception{
    	return TestSiteHelper.getDefaultRoleID(getSiteID());
    }

    public Long getDefaultRoleID(Long siteID) throws Exception {
    	return TestSiteHelper.getDefaultRoleID(siteID);
    }
    /**
     * The district default role is read from, and written to, the ConfigDistrict that
     * ConfigDistrict.find() returns.
     */
    public Long getDistrictDefaultRoleID() throws Exception {
        return ConfigDistrict.find().getDefaultRoleID();
    }
    public void setDistrictDefaultRoleID(Long roleID) throws Exception {
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setDefaultRoleID(roleID);
        cd = EJBHelper.update(cd);
    }

    public void setDefaultRoleID(Long roleID) throws Exception{
    	TestSiteHelper.setDefaultRoleID(roleID, getSiteID());
    }
    
    public void setDefaultRoleID(Long roleID, Long siteID) throws Exception {
    	TestSiteHelper.setDefaultRoleID(roleID, siteID);
    }
    
    public Long getDefaultCircTypeID() throws Exception{
        return TestSiteHelper.getDefaultCircTypeID(getSiteID());
    }
    
    public void setDefaultPatronTypeID(Long patronTypeID) throws Exception{
    	TestSiteHelper.setDefaultPatronTypeID(getSiteID(), patronTypeID);
    }

    public void setDefaultCircTypeID(Long circTypeID) throws Exception{
    	TestSiteHelper.setDefaultCircTypeID(getSiteID(), circTypeID);
    }
    
    /**
     * Reads through the shared connection and returns the first matching row's ID. When several
     * rows share the description, the result is whichever row the database returns first.
     */
    public Long getPatronTypeArchiveIDNoThrow(String patronTypeDesc) throws Exception {
        Long patronTypeID = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;    
        try {
            stmt = conn.prepareStatement("SELECT PatronTypeID FROM PatronTypeArchive WHERE PatronTypeDescription = ?");
            stmt.setString(1, patronTypeDesc);
            rset = stmt.executeQuery();
            if(rset.next()) {
                patronTypeID = new Long(rset.getLong("PatronTypeID"));
            }
        }
        catch(SQLException ex) {
            //any SQL failure yields null rather than an exception
        } 
        finally {
            DbUtil.closeNoThrow(rset);
            DbUtil.closeNoThrow(stmt);        
        }
        return patronTypeID;
    }

    
    /**
     * Same as the patron-type version, but static, so it opens and closes its own connection.
     */
    public static Long getCircTypeArchiveIDNoThrow(String circTypeDesc) throws Exception {
        Long circTypeID = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;    
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            stmt = conn.prepareStatement("SELECT CircTypeID FROM CircTypeArchive WHERE CircTypeDescription = ?");
            stmt.setString(1, circTypeDesc);
            rset = stmt.executeQuery();
            if(rset.next()) {
                circTypeID = new Long(rset.getLong("CircTypeID"));
            }
        }
        catch(SQLException ex) {
            //any SQL failure yields null rather than an exception
        } 
        finally {
            DbUtil.closeNoThrow(rset);
            DbUtil.closeNoThrow(stmt); 
            DbUtil.closeNoThrow(conn);
        }
        return circTypeID;
    } 
    
    /**
     * Clears a site's circulation data with plain SQL through the caller's connection, which stays
     * open. Any failure is printed and swallowed: the statements after the failing one do not run,
     * and the caller gets no exception.
     */
    public static void removeAllMarcPatronCircs(Connection con, Long siteID, Long patronTypeIDFaculty, Long patronTypeIDStudent) {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.executeUpdate("DELETE FROM Audit WHERE SiteID=" + siteID);
            stmt.executeUpdate("DELETE FROM Copy WHERE SiteID=" + siteID);
            // BibMaster rows are found through SiteBib, so this delete must run before the site's
            // SiteBib rows are deleted.
            stmt.executeUpdate("DELETE FROM BibMaster WHERE BibID IN (SELECT BibID FROM SiteBib where SiteID=" + siteID + ")");
            stmt.executeUpdate("DELETE FROM SiteBib WHERE SiteID=" + siteID);
            // Site patrons whose barcode is SITEADMIN are kept.
            stmt.executeUpdate("DELETE FROM SitePatron WHERE SiteID=" + siteID + " AND PatronBarcode <> '" + "SITEADMIN" + "'");
            // Patrons without any SitePatron row are deleted district-wide, not only those that
            // belonged to this site.
            stmt.executeUpdate("DELETE FROM Patron WHERE NOT EXISTS (SELECT * FROM SitePatron sp WHERE sp.PatronID = Patron.PatronID)");
            // The two given patron types survive; every other patron type of the site is deleted.
            stmt.executeUpdate("DELETE FROM PatronType WHERE SiteID=" + siteID + " AND PatronTypeID <> '" + patronTypeIDFaculty + "' AND PatronTypeID <> '" + patronTypeIDStudent + "'");
            stmt.executeUpdate("DELETE FROM Fine WHERE SiteID=" + siteID);
            stmt.executeUpdate("DELETE FROM Hold WHERE SiteID=" + siteID);
            EJBHelper.invalidateEntityCache(Audit.class);
            EJBHelper.invalidateEntityCache(Copy.class);
            EJBHelper.invalidateEntityCache(Copy.class);
            EJBHelper.invalidateEntityCache(BibMaster.class);
            EJBHelper.invalidateEntityCache(SiteBib.class);
            EJBHelper.invalidateEntityCache(Address.class);
            EJBHelper.invalidateEntityCache(Patron.class);
            EJBHelper.invalidateEntityCache(PatronType.class);
            EJBHelper.invalidateEntityCache(Fine.class);
            EJBHelper.invalidateEntityCache(Hold.class);

        } catch(Exception ex) {
             ex.printStackTrace();
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }
    
    public void removeRoles(Long[] roleIDs) throws Exception {
        for (int index = 0; index < roleIDs.length; index++) {
            Long roleID = roleIDs[index];
            removeRole(roleID);
        }
    }

    
    
    /**
     * Baseline recorded by capturePooledConnectionCount; it stays -1 until captured, or when the
     * capture fails.
     */
    private long availableConnectionCountCursor = -1;
    
    /**
     * Reads the free-connection count of the MSSQLDS pool through the UtilFacade bean; a failure
     * is logged and the old value is kept.
     */
    public void capturePooledConnectionCount() {
        try{
            UtilFacade facade = (UtilFacade)EJBFactory.lookup(UtilFacadeBean.class);
            availableConnectionCountCursor = facade.getAvailableConnectionCount("MSSQLDS");
        }catch(Exception ex){
            logger.error("Failed to capture connection information", ex);
        }
    }
    /**
     * Compares the current free count with the baseline at most twice. On the first pass, a lower
     * count causes a 500 ms sleep; if the second pass still finds it lower, assertEquals fails the
     * test. For example, a baseline of 20 followed by 18 twice fails, while 18 then 20 passes. A
     * baseline of -1 is never above any count, so it never fails.
     */
    public void checkForPoolConnectionLeak() {
        long newAvailableCursor = -1;
        int timesThrough = 0;
        boolean wait=false;
        boolean pass=false;
        do{
            try{
                UtilFacade facade = (UtilFacade)EJBFactory.lookup(UtilFacadeBean.class);
                newAvailableCursor = facade.getAvailableConnectionCount("MSSQLDS");
            }catch(Exception ex){
                logger.error("Failed to capture connection information", ex);
            }

            if(availableConnectionCountCursor > newAvailableCursor && availableConnectionCountCursor != newAvailableCursor){
                if(timesThrough >= 1){
                    Assert.assertEquals("A difference in available cursor mode connections was detected", availableConnectionCountCursor, newAvailableCursor);
                }else{
                    wait = true;
                    pass = false;
                }
            }
            if(pass){
                break;
            }else{
                timesThrough++;
                if(wait){
                    wait = false;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException iex) {}
                }
            }
        }while(timesThrough < 2);
        
    }

    /**
     * The three site type IDs are found by description and stored in ProductTestSetupInfo. The
     * loaded flag makes the getters below do the lookup only once per ProductTestSetupInfo
     * instance. A missing description throws a FinderException.
     */
    public void updateSiteTypeIDDefaults() throws Exception {
        // set up some standard SiteTypeID values -- FIXME how do you know are the descriptions are up to date
        // and are not change without someone knowing about this tests behavior!
        setSiteTypeIDDefaultElementarySchool(getSiteTypeIDFromName("Elementary Schools"));
        setSiteTypeIDDefaultMiddleSchool(getSiteTypeIDFromName("Middle Schools"));
        setSiteTypeIDDefaultHighSchool(getSiteTypeIDFromName("High Schools"));
        setHasLoadedDefaultSiteTypes(true);
    }
    
    /** @return the ID of the site type with that description */
    public Long getSiteTypeIDFromName(String description) throws FinderException {
        return SiteType.findByDescription(description).getSiteTypeID();
    }

    /** @return true once the test site has been added (its ID is known) */
    public boolean isDefaultSiteCreated() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getSiteID() != null;
    }

    private void setSiteTypeIDDefaultElementarySchool(Long siteTypeIDDefaultElementarySchoold) {
        ProductTestSetupInfo.getOrCreateProductInfo().setSiteTypeIDDefaultElementarySchool(siteTypeIDDefaultElementarySchoold);
    }

    /**
     * Loads all three defaults on first use.
     */
    public Long getSiteTypeIDDefaultElementarySchool() throws Exception {
        if (!isHasLoadedDefaultSiteTypes()) {
            updateSiteTypeIDDefaults();
        }
        return ProductTestSetupInfo.getOrCreateProductInfo().getSiteTypeIDDefaultElementarySchool();
    }
    
    private void setSiteTypeIDDefaultMiddleSchool(Long siteTypeIDDefaultMiddleSchool) {
        ProductTestSetupInfo.getOrCreateProductInfo().setSiteTypeIDDefaultMiddleSchool(siteTypeIDDefaultMiddleSchool);
    }

    public Long getSiteTypeIDDefaultMiddleSchool() throws Exception {
        if (!isHasLoadedDefaultSiteTypes()) {
            updateSiteTypeIDDefaults();
        }
        return ProductTestSetupInfo.getOrCreateProductInfo().getSiteTypeIDDefaultMiddleSchool();
    }
    
    private void setSiteTypeIDDefaultHighSchool(Long siteTypeIDDefaultHighSchool) {
        ProductTestSetupInfo.getOrCreateProductInfo().setSiteTypeIDDefaultHighSchool(siteTypeIDDefaultHighSchool);
    }

    public Long getSiteTypeIDDefaultHighSchool() throws Exception {
        if (!isHasLoadedDefaultSiteTypes()) {
            updateSiteTypeIDDefaults();
        }
        return ProductTestSetupInfo.getOrCreateProductInfo().getSiteTypeIDDefaultHighSchool();
    }
    
    private void setHasLoadedDefaultSiteTypes(boolean hasLoadedDefaultSiteTypes) {
        ProductTestSetupInfo.getOrCreateProductInfo().setHasLoadedDefaultSiteTypes(hasLoadedDefaultSiteTypes);
    }
    private boolean isHasLoadedDefaultSiteTypes() {
        return ProductTestSetupInfo.getOrCreateProductInfo().isHasLoadedDefaultSiteTypes();
    }
    
    /**
     * Give the selected patron a new role with permission to view his/her status, 
     *      and renew his/her items.
     */
    public Long setSelfEmpoweredRightsForPatron(Long siteID, Long patronID) throws Exception
    {
      // The new role gets a random five-character name and only these two permissions, and the
      // patron is then added to it.
      ArrayList permissions = new ArrayList();
      permissions.add(Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
      permissions.add(Permission.CIRC_RENEW_OWN_ITEMS);
      Long roleID = addRole(siteID,RandomHelper.getChars(5),permissions,false);
      TestPatronHelper.addPatronToRole(patronID,roleID);
      return roleID;
    }
    
    /**
     * Adds a VisualSearch node under the given parent node at the site and returns its node ID.
     */
    public static Long addVisualSearch(Long siteID, Long parentNodeID) throws Exception {
       VisualSearch child = VisualSearch.create(siteID, parentNodeID);
       return child.getNodeID();
    }
    
    /**
     * A null key, or a node that is already gone, does nothing.
     */
    public static void removeVisualSearch(Long pk) throws Exception
    {
        try {
            if (pk != null) {
                VisualSearch bean = VisualSearch.findByPrimaryKey(pk);
                bean.remove();
            }
        } catch (javax.ejb.FinderException fex) {
                /* do nothing, it was already removed */
        }
    }

    public static void removeVisualSearches(Long[] pks) throws Exception {
        for (int index = 0; index < pks.length; index++) {
            removeVisualSearch(pks[index]);
        }
    }
    
    private final static class DestinyTrustManager implements X509TrustManager {
       
        
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
    private SSLSocketFactory sslFactory = null;

    /** @return the common name (CN) of the certificate that the server presented, or "" if none */
    private static String getCertificateHostName(SSLSession session) {
        try {
            // The peer principal's name is parsed as an LDAP distinguished name, and the first RDN
            // of type CN wins; for example "CN=host1, O=Org" gives host1. Any failure, including a
            // missing peer principal, gives the empty string.
            for (Rdn rdn : new LdapName(session.getPeerPrincipal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
        } catch (Exception ex) {
            logger.debug("No certificate host name", ex);
        }
        return "";
    }
    public void setAllowNonTrustedSSLCertificates(boolean allow) throws Exception{
       
    	
    	if(allow){
            if(sslFactory != null){
                logger.warn("SSL factory already allowing non-trusted certificates");
            }else{
                System.setProperty("java.protocol.handler.pkgs" , "com.sun.net.ssl.internal.www.protocol");
                                
                
                KeyManager[] km = null;
                X509TrustManager[] tma = {new DestinyTrustManager()}; 
                SSLContext sc = SSLContext.getInstance("SSL");
                
                sc.init(km, tma, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
                sslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
                
                HostnameVerifier hv = new HostnameVerifier() {
                    public boolean verify(String urlHostName, SSLSession session) {
                        String certificateHostName = getCertificateHostName(session);
                        if(logger.isDebugEnabled()){
                            System.out.println("urlHostName:"+urlHostName+" certificateHostName:"+certificateHostName);
                        }
                        
                        return urlHostName.equalsIgnoreCase(certificateHostName) || "localhost".equalsIgnoreCase(urlHostName) && "secured.example".equalsIgnoreCase(certificateHostName);
                    }
                };
                HttpsURLConnection.setDefaultHostnameVerifier(hv);
            }
    	}else{
            if(sslFactory == null){
                logger.warn("SSL factory already refusing  non trusted certificates");
            }else{
                HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
                sslFactory = null;
            }
    	}
    }
    
    public static Long getDefaultAssetSystemDateID(Long siteID) throws Exception {
        AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(siteID, new Long(1));
        return AssetSystemDateJoin.findByPrimaryKey(key).getSystemDateID();
    }
    
    /**
     * Scans the patron type's policies for the one with this circulation type and copies the
     * circulation type ID into the value object. The test fails if no policy matches.
     */
    public static CircPolicyVO getCircPolicy(Long circTypeID, Long patronTypeID) throws Exception {
        CircPolicyVO cpv = null;
        Collection<CircPolicy> policies = CircPolicy.findByPatronType(patronTypeID);
        for(CircPolicy policy : policies) {
            if(policy.getCircTypeID().equals(circTypeID)) {
                cpv = policy.getCircPolicyValue();
                cpv.setCircTypeID(policy.getCircTypeID());
                break;
            }
        }
        
        Assert.assertNotNull(cpv);
        return cpv;
    }
    
    /**
     * Writes the whole value object back onto the policy found by the object's primary key.
     */
    public static void setCircPolicy(CircPolicyVO cpv) throws Exception {
        CircPolicy circPolicy = CircPolicy.findByPrimaryKey(cpv.getPrimaryKey());
        circPolicy.setCircPolicyValue(cpv);
        circPolicy = EJBHelper.update(circPolicy);
    }

    /**
     * Takes the next sOneSearchID value and inserts a one-row search result with order 1 and a
     * small XML body. The ID is returned even when the insert throws SQLException.
     */
    public static Long addOneSearchResultRecord(Connection conn, Timestamp dateAdded) throws Exception { 
        Long tempID = DbUtil.getNextSEQ("sOneSearchID");
        
        PreparedStatement stmt = null;  
        try {
            String SQL = "INSERT INTO OneSearchResults (SearchID, SearchOrder, DateAdded, SearchData) VALUES (?, ?, ?, ?)"; 
            String xmlData = "<BOGUS></BOGUS>";

            stmt = conn.prepareStatement(SQL);
            stmt.setLong(1,tempID);
            stmt.setLong(2,1);
            stmt.setTimestamp(3,dateAdded);
            // The stream length passed is the string's character count.
            stmt.setCharacterStream(4, new BufferedReader(new StringReader(xmlData)), xmlData.length());
            stmt.executeUpdate();
        } 
        catch (SQLException ex){
            //already there
        } finally {
            DbUtil.closeNoThrow(stmt);
        }

        return tempID;
    }
    
    public static void removeOneSearchResultRecord(Connection conn, Long tempID) throws Exception { 
        DbUtil.executeUpdate(conn, "DELETE FROM OneSearchResults WHERE SearchID = " +  tempID);
    }
    
    /**
     * Takes the last element of the finder's collection, in the order the finder returns them;
     * null when the copy has no audits.
     */
    public Timestamp getCreatedDateForLastAuditRecord(Long copyID) throws Exception {
        Timestamp time = null;
        Collection transactions = Audit.findByCopyID(copyID);
        int size = transactions.size();
        if(size > 0 ) {
            time = ((Audit)(transactions.toArray()[size-1])).getCreated();
        }
        return time;
    }
    
    public Timestamp getLostDateForLastAuditRecord(Long copyID) throws Exception {
        return Copy.findByPrimaryKey(copyID).getDateLost();
    }
    
    public Long getLastID(String tableName, String idName) throws Exception {
        return getLastID(conn, tableName, idName);
    }
    
    /**
     * Returns the highest value of the column, or null for an empty table. The table and column
     * names go into the SQL text as given, and TOP 1 with DESC keeps only the highest value.
     */
    public static Long getLastID(Connection conn, String tableName, String idName) throws Exception {
        Statement stmt = null;
        Long retVal = null;
        ResultSet rs = null;
        try {
            String SQL_HIGHEST_ID = "SELECT TOP 1 " + idName + " FROM " + tableName + " ORDER BY " + idName + " DESC";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(SQL_HIGHEST_ID);
            if (rs.next()) {
                retVal = new Long(rs.getLong(1));
            }
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
        return retVal;
    }
    
    //////////////////////
    //DEBUGGING METHODS
    //////////////////////
    private static final String KEY_OBJECTS_TO_REMOVE = EntityTestSetup.class.getName()  + ".objectsToRemove";
    /**
     * Keys for values kept per thread in the UserContext transient map: the ConfigDistrict,
     * ConfigSite and scripting state that trackAdds records and removeAdds restores.
     */
    private static final String KEY_CONFIG_DISTRICT = EntityTestSetup.class.getName() + ".configDistrict";
    private static final String KEY_CONFIG_SITE = EntityTestSetup.class.getName() + ".configSite";
    private static final String KEY_SCRIPTING_ENABLED = EntityTestSetup.class.getName() + ".scriptingEnabled";
    
    /**
     * Null until trackAdds_static sets a new list, and null again after removeAdds_static.
     */
    private static List getObjectsToRemove() {
        return (List)UserContext.getMyTransientObject(KEY_OBJECTS_TO_REMOVE);
    }
    /**
     * Synchronized on the class, which is the same lock that markForRemove holds.
     */
    private static synchronized void setObjectsToRemove(List objectsToRemove) {
        UserContext.putMyTransientObject(KEY_OBJECTS_TO_REMOVE, objectsToRemove);
    }

    /**
     * designed for debugging intermittent test failures
     *
     */
    public static void printObjectsToRemove() throws Exception {
        // Prints to stderr in the order the objects were added, with no line break after the last
        // entry.
        List objectsToRemove = getObjectsToRemove();
        if (objectsToRemove != null && objectsToRemove.size() > 0) {
            Iterator iter = objectsToRemove.iterator();
            while (iter.hasNext()) {
                TrackAddsElement element = (TrackAddsElement)iter.next();
                if (element != null && element.testObject != null) {
                    ITestWrapper item = element.testObject;
                    System.err.print("[" + item.getCleanupName() + ": " + item.toString() + "], ");
                }
            }
        }
        
        else {
            System.err.println("No objects to remove");
        }
    }

    public static synchronized void markForRemove(ITestWrapper obj) throws Exception {
        if(!DestinyTestRunner.isRunningTestWithTransaction() || isTransientTestObject(obj)){
            List objectsToRemove = getObjectsToRemove();
            if (objectsToRemove != null) {
                TestDestinyServer server = (TestDestinyServer) UserContext.getMyTransientObject(USERCONTEXT_PROPERTY_TESTDESTINYSERVER);
                boolean found = false;
                if(!objectsToRemove.isEmpty()){
                    //Only the last tracked object is compared by identity, so adding the same object
                    //twice in a row is tracked once, while objects that are not consecutive
                    //are still tracked separately.
                    Object compare = ((TrackAddsElement)objectsToRemove.get(objectsToRemove.size()-1)).testObject;
                    found = System.identityHashCode(compare) == System.identityHashCode(obj);
                }
                if(!found){
                    objectsToRemove.add(new TrackAddsElement(server, UserContext.getMyContextName(), obj));
                }
            }
        }
    }
    
    /**
     * Starts a fresh, empty list; anything tracked before is forgotten without being removed.
     */
    public static void trackAdds_static() {
        setObjectsToRemove(new ArrayList());
    }
    /**
     * Shared by all instances. It is set by the first setUp and used by tearDown and removeAdds to
     * restore user.timezone.
     */
    private static String oldTimezone=null;
    private boolean trackAddsCalled = false;
    /**
     * A second call before removeAdds only prints a message, so the list already started is not
     * reset.
     */
    public void trackAdds() throws Exception {
        if(trackAddsCalled){
            System.out.println("Track adds has already been called! Skipping initializing of trackAdds.");
        }else{
            trackAdds((ITestWrapper)null);
            trackAddsCalled = true;
        }
    }

    /**
     * Always starts a new list, unlike trackAdds(). It also reads ConfigDistrict afresh, and
     * ConfigSite when the default site exists, after invalidating their caches. Both values are
     * saved so removeAdds can write them back; in a consortium neither is saved.
     */
    public void trackAdds(ITestWrapper initialObject) throws Exception {
        trackAdds_static();
        
        if (initialObject != null) {
            markForRemove(initialObject);
        }
        
        EJBHelper.invalidateEntityCache(ConfigDistrict.class);
        
        if (!UserContext.isInConsortium()) {
            ConfigDistrict cd = ConfigDistrict.find();
            UserContext.putMyTransientObject(KEY_CONFIG_DISTRICT, cd.getConfigDistrictVO());
            
            EJBHelper.invalidateEntityCache(ConfigSite.class);
            if (isDefaultSiteCreated()) {
                ConfigSite cs = ConfigSite.findByPrimaryKey(getSiteID());
                ConfigSiteVO vo = cs.getConfigSiteValue();
                vo.resetDirtyFlags(true);
                UserContext.putMyTransientObject(KEY_CONFIG_SITE, vo);
            }
        }

        //record the scripting state so we can put it back.
        UserContext.putMyTransientObject(KEY_SCRIPTING_ENABLED, new Boolean(HttpUnitOptions.isScriptingEnabled()));
    }
    
    /**
     * Removes the tracked objects newest first, in up to three passes, each object in its recorded
     * context and on its recorded server. Objects whose context is gone are dropped from the list.
     * Any other failure marks the pass, and the next pass walks the whole list again; a failure on
     * the third pass throws. The list is cleared in every case, so a later call does nothing.
     */
    public static void removeAdds_static() throws Exception {
        final int NUM_PASSES = 3;
        List objectsToRemove = getObjectsToRemove();
        
        try {
            if (objectsToRemove != null && objectsToRemove.size() > 0){
                boolean gotException;
                for (int pass = 0; pass < NUM_PASSES; pass++) {
                    gotException = false;
                    UserContext userContext = UserContext.getMyThreadUserContext();
                    DistrictContext prevContext = userContext.getDistrictContext();
                    try {
                        for (int i = objectsToRemove.size()-1; i >= 0; i--) {
                            TrackAddsElement element = (TrackAddsElement)objectsToRemove.get(i);
                            if (element != null && element.testObject != null) {
                                ITestWrapper wrapper = null;
                                try {
                                    //first, make sure the database that the object belongs to still
                                    //exists
                                    DistrictContext context = ContextManager.getContextManager().getDistrictContext(element.contextName);
                                    // isBoundToContextManager skips member databases that were
                                    // removed during the test.
                                    if (context != null && context.isBoundToContextManager()) {
                                        // set the context correctly based on the saved element context name
                                        userContext.setContextName(element.contextName);
                                        wrapper = element.testObject;
                                        try{
                                            // The server is switched only for this one removal and
                                            // reset to the default in finally.
                                            if(element.server != null){
                                                element.server.useMe();
                                            }
                                            remove(wrapper);
                                        }finally{
                                            if(element.server != null){
                                                TestDestinyServer.useDefaultInstance();
                                            }
                                        }
                                        
                                        // Removing a state copy textbook while a state repository
                                        // runs triggers an immediate synchronization.
                                        if (wrapper instanceof TestStateCopyTextbook && ContextManager.getContextManager().isRunningStateRepository()) {
                                            runStateSynchronizationNow();
                                        }
                                    }
                                    else {
                                        // if we stumble on a context we cannot remove from,
                                        // presume the object was removed with it.
                                        String elementStr = "Unknown Element";
                                        if (element != null) {
                                            elementStr = element.toString();
                                        }
                                        System.err.println("Cannot remove test object " + elementStr + " because associated member was removed from the system");
                                        objectsToRemove.set(i,null);
                                    }
                                }
                                catch(ContextNotFoundException ex){
                                    objectsToRemove.set(i, null);
                                }
                                catch (InstanceNotFoundException ex) {
                                    //this exception may occur when we attempt to remove from
                                    //a database that has already been removed; drop the
                                    //element so it is not tried again
                                    objectsToRemove.set(i, null);
                                }
                                catch (Exception ex) {
                                    if (pass >= NUM_PASSES-1) {
                                        String elementStr = "Unknown Element";
                                        if (element != null) {
                                            elementStr = element.toString();
                                        }

                                        String contextName = "Unknown context name";
                                        if (element != null) {
                                            contextName = element.contextName;
                                        }
                                        throw new BaseException("Failed to remove " + elementStr + " from context " + contextName, ex);
                                    }
                                    gotException = true;
                                }
                            }
                        }
                    } finally {
                        // Restores the thread's context; if the previous context is no longer
                        // bound, the default district context is used instead.
                        UserContext.setMyThreadUserContext(userContext);
                        if (!prevContext.isBoundToContextManager()) {
                            userContext.setDistrictContext(ContextManager.getContextManager().getDefaultDistrictContext());
                        } else {
                            userContext.setDistrictContext(prevContext);
                        }
                    }
                    if (!gotException) {
                        break; // the for (int pass ...) loop, otherwise we can keep trying
                    }
                } // end for (int pass = 0 ; pass < NUM_PASSES; pass++) {
            }
        }finally {
            setObjectsToRemove(null);
        }
    }
    
    
    /**
     * Resets the trackAdds guard and removes the tracked objects. It then restores scripting,
     * ConfigDistrict and ConfigSite (only outside transaction mode and consortium) and the time
     * zone, and logs runs that take more than 100 ms.
     */
    public void removeAdds() throws Exception {
        trackAddsCalled = false;
        
        long startTime = System.currentTimeMillis();
        removeAdds_static();
        
        Boolean scriptingEnabled = (Boolean)UserContext.getMyTransientObject(KEY_SCRIPTING_ENABLED);
        if (scriptingEnabled != null) {
            HttpUnitOptions.setScriptingEnabled(scriptingEnabled.booleanValue());
        }
        
        if(!DestinyTestRunner.isRunningTestWithTransaction() && !UserContext.isInConsortium()){
            // reset value captures in trackAdds
            ConfigDistrictVO configDistrict = (ConfigDistrictVO)UserContext.getMyTransientObject(KEY_CONFIG_DISTRICT);
            if (configDistrict != null) {
                configDistrict.resetDirtyFlags(true);
                ConfigDistrict cd = ConfigDistrict.find();
                cd.setConfigDistrictVO(configDistrict);
                cd = EJBHelper.update(cd);
            }
    
            ConfigSiteVO configSite = (ConfigSiteVO)UserContext.getMyTransientObject(KEY_CONFIG_SITE);
            if (configSite != null) {
                ConfigSite cs = ConfigSite.findByPrimaryKey(getSiteID());
                cs.setConfigSiteValue(configSite);
                cs = EJBHelper.update(cs);
            }
        }
        
        if(oldTimezone != null){
            System.setProperty("user.timezone",oldTimezone);
        }
        else{
            System.clearProperty("user.timezone");
        }
        TimeZone.setDefault(null);
        
        long duration = System.currentTimeMillis() - startTime;
        if(duration > 100){
            System.err.println("RemoveAdds took "+duration+" millis.");
        }
    }
    
    /**
     * Each addAllAndLink adds only the parts that have no ID yet and then links them; parts that
     * already exist are linked without being added again. Here the budget category is added first,
     * so its ID can be copied onto the textbook.
     */
    public void addAllAndLink(TestTextbookBudgetCategory tbb, TestTextbook tb) throws Exception{
        if(tbb.getPrimaryKey() == null){
        	add(tbb);
        }
        tb.textbookBudgetCategoryID = tbb.getTextbookBudgetCategoryID();
        if(tb.ID == null){
        	add(tb);
        }
    }
    
    public void addAllAndLink(TestTextbookClass theClass, TestDepartment department) throws Exception{
        if(department.getDepartmentID() == null){
        	add(department);
        }
        theClass.setDepartmentID(department.getDepartmentID());
        if(theClass.getTextbookClassID() == null){
        	add(theClass);
        }
    }
    
    /**
     * The site type is applied only to a site that is still new; an existing site keeps its type.
     */
    public void addAllAndLink(TestSite site, TestSiteType siteType) throws Exception{
        if(siteType.getSiteTypeID() == null){
        	add(siteType);
        }
        if(site.getSiteID() == null){
        	site.setSiteTypeID(siteType.getSiteTypeID());
        	add(site);
        }
    }
        
    /**
     * Unlike the two-argument form, the class is always added, even when it already has an ID.
     */
    public void addAllAndLink(TestTextbookClass theClass, TestDepartment department, TestSiteBase site) throws Exception{
        if(site.getSiteID() == null){
        	add(site);
        }
        if(department.getDepartmentID() == null){
        	add(department, site);
        }
        theClass.setDepartmentID(department.getDepartmentID());
        add(theClass, site);
    }
    
    public void addAllAndLink(TestPatron patron, TestTextbookClassSection section) throws Exception{
        if(patron.getPatronID() == null){
        	add(patron);
        }
        TestTextbookClassSection.assignPatronToSection(patron, section);
    }
    
    public void addAllAndLink(TestPatron[] patron, TestTextbookClassSection section) throws Exception{
        for(int i = 0; i < patron.length; i++){
            addAllAndLink(patron[i], section);
        }
    }
    public void addAllAndLink(TestTextbookClassSection section, TestTextbookClass theClass) throws Exception{
        section.setTextbookClassID(theClass.getTextbookClassID());
        add(section);
    }
    
    /**
     * The section's system date is set with SQL on a separate connection, and the
     * TextbookClassSection cache is invalidated before the textbook is assigned to the section.
     */
    public void addAllAndLink(TestTextbook tb, TestTextbookClassSection section, TestSystemDate systemDate) throws Exception{
        if(tb.ID == null){
        	add(tb);
        }
        if(systemDate.getSystemDateID() == null){
        	add(systemDate);
        }
        if(section.getTextbookClassSectionID() == null){
        	add(section);
        }
        String SQL = "UPDATE TextbookClassSection SET SystemDateID = "+systemDate.getSystemDateID()+" WHERE TextbookClassSectionID = "+section.getTextbookClassSectionID();
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            DbUtilCommon.executeUpdateNoThrow(conn, SQL);
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection");
        } finally {
        	DbUtilCommon.closeNoThrow(conn);
        }
        TestTextbookClassSection.assignTextbookBibToSection(tb, section);
    }

    public void addAllAndLink(TestTextbook tb, TestTextbookClassSection section) throws Exception{
        if(tb.ID == null){
        	add(tb);
        }
        TestTextbookClassSection.assignTextbookBibToSection(tb, section);
    }
    
    public void addAllAndLink(TestTextbookBibAndCopy tbc, TestTextbookClassSection section) throws Exception{
        if(tbc.getBibID() == null){
              add(tbc);
        }
        TestTextbookClassSection.assignTextbookBibToSection(tbc, section);
    }
    
    public void addAllAndLink(TestTextbookBibAndCopies tbc, TestTextbookClassSection section) throws Exception{
        if(tbc.bib.ID == null){
              add(tbc);
        }
        TestTextbookClassSection.assignTextbookBibToSection(tbc, section);
    }    
    public void addAllAndLink(TestPatron teacher, TestTextbookClass klass) throws Exception{
    	addAllAndLink(teacher, klass, 0);
    }

	public void addAllAndLink(TestPatron teacher, TestTextbookClass[] classes) throws Exception{
		for(int i = 0; i < classes.length; i++){
			TestTextbookClass klass = classes[i];
			addAllAndLink(teacher, klass);
        }
	}

    /**
     * Precondition: the patron is a teacher. Only a class without an ID is changed: section
     * sectionIndex (0 by default) gets the teacher before the class is added. An existing class is
     * left as it is.
     */
    public void addAllAndLink(TestPatron teacher, TestTextbookClass klass, int sectionIndex) throws Exception{
        if(teacher.isTeacher() == false){
        	throw new BaseException("Must be a teacher");
        }
        if(teacher.getPatronID() == null){
            add(teacher);
        }
        if(klass.getTextbookClassID() == null){
	        if(klass.sections != null){
	            klass.sections[sectionIndex].setTeacherPatronID(teacher.getPatronID());
	        }
	        add(klass);
        }
    }
    public void flushAllPendingAuditRecords() throws Exception {
        UpdatePendingCircStatisticsJoblet.waitForOfflineUpdatePendingCircStats();
    }

    public static BibAssetXML createBibAssetXML() throws Exception {
        return createBibAssetXML(new Long(1));
    }

    public static BibAssetXML createBibAssetTextbookXML() throws Exception {
        return createBibAssetXML(new Long(2));
    }

    public static BibAssetXML createBibAssetXML(Long assetTemplateID) throws Exception {
        AssetTemplate template = AssetTemplate.findByPrimaryKey(assetTemplateID);
        return new BibAssetXML(template.getAssetTemplateHierarchyValue(), null);
    }
    
    public TestAudit retireItemWithAuditRecord(TestAssetItem item, Timestamp retireDate) throws Exception {
        return changeItemStatusWithAuditRecord(item, 205L, retireDate);
    }

    public TestAudit loseItemWithAuditRecord(TestAssetItem item, Timestamp lostDate) throws Exception {
        return changeItemStatusWithAuditRecord(item, 200L, lostDate);
    }
    
    /**
     * Sets and stores the item's status, then records the same status and date in an audit of type
     * 8 with modifier 32768 at the item's site. The audit is returned so the test can inspect or
     * remove it.
     */
    public TestAudit changeItemStatusWithAuditRecord(TestAssetItem item, long status, Timestamp date) throws Exception {
        // update circ status
        item.setStatus(status);
        item.restoreToEntity();
        // now make sure we have an audit record for this ASSET add it to the collection
        TestAudit audit = TestAudit.create(8);
        audit.setTransModifier(32768);
        audit.setCopyStatus(new Long(status));
        audit.setCreated(date);
        audit.setCopyID(item.getCopyID());
        add(audit, item.getSiteID());
        
        return audit;
    }
    
    public static void runStateSynchronizationNow() throws Exception{
        ChurchillJobletHelper cjh = (ChurchillJobletHelper) EJBFactory.lookup(ChurchillJobletHelperBean.class);
        cjh.runJobletNowForTest("com.lanvalix.fsc.destiny.session.state.joblet.StateSynchronizationJoblet");
    }

    /**
     * A state repository member first gets a synchronization run and is then removed by database
     * name through the shared connection; null does nothing.
     */
    public void removeConsortiumMember(TestConsortiumMember member) throws Exception {
        // Attempt to run the state synchronization job forcing the state Copy Textbook to be deleted
        if (member != null && member.isStateRepository()) {
            runStateSynchronizationNow();
        }
        
        if (member != null) {
            removeConsortiumMember(conn, member.getDatabaseName());
        }
    }

    public void removeConsortiumMember(TestConsortiumMember[] members) throws Exception {
        for (int i = 0; i < members.length; i++) {
            removeConsortiumMember(members[i]);
        }
    }

    /**
     * Values recorded by setupProductInfo; they are null before district setup has run.
     */
    public Long getPatronTypeIDFaculty() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getPatronTypeIDFaculty();
    }

    public Long getPatronTypeIDStudent() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getPatronTypeIDStudent();
    }

    public Long getCircTypeIDRegular() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getCircTypeIDRegular();
    }

    public Long getAdminRoleID() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getAdminRoleID();
    }

    /** @return the ID of the named role at the site, or among the district roles when siteID is null */
    public Long getRoleID(Long siteID, String roleName) throws FinderException {
        return Role.findByRoleName(siteID, roleName, false).getRoleID();
    }

    public Long getAdminRoleID(ITestSite site) throws FinderException {
        return getAdminRoleID(site.getSiteID());
    }

    public Long getAdminRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_ADMINISTRATOR);
    }

    public Long getStaffRoleID() throws Exception {
        return getStaffRoleID(getSiteID());
    }

    public Long getStaffRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_STAFF);
    }

    public Long getPatronRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_PATRON);
    }

    public Long getGuestRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_GUEST);
    }

    public Long getTeacherRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_TEACHER);
    }

    public Long getAssetAdministratorRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_RESOURCE_ADMINISTRATOR);
    }

    public Long getTextbookAdministratorRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_TEXTBOOK_ADMINISTRATOR);
    }

    public Long getLibraryAdministratorRoleID(Long siteID) throws FinderException {
        return getRoleID(siteID, RoleSpecs.ROLE_LIBRARY_ADMINISTRATOR);
    }
    
    public Long getAdminPatronID() throws SQLException{
        return getSite().getAdminPatronID(getConnection());
    }
       
    public Role getRoleFromRoleID(Long roleID) throws Exception {
        return (Role) EJBHelper.findByPK(Role.class,roleID);
    }

    
    /**
     * Recorded by setupProductInfo or refreshed by restoreDistrictAccessLevels.
     */
    public Long getGuestRoleID() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getGuestRoleID();
    }

    public Long getPatronRoleID() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getPatronRoleID();
    }
    
    /**
     * Static, unlike the other getters; the value is set by addPatronsWithOppositePermissions.
     */
    public static Long getPermittedRoleID() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getPermittedRoleID();
    }
    
    private void setPermittedRoleID(Long permittedRoleID) {
        ProductTestSetupInfo.getOrCreateProductInfo().setPermittedRoleID(permittedRoleID);
    }
    
    public Long getPermittedPatronID() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getPermittedPatronID();
    }
    
    private void setPermittedPatronID(Long permittedPatronID) {
        ProductTestSetupInfo.getOrCreateProductInfo().setPermittedPatronID(permittedPatronID);
    }
    
    public Long getRestrictedRoleID() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getRestrictedRoleID();
    }
    
    private void setRestrictedRoleID(Long restrictedRoleID) {
        ProductTestSetupInfo.getOrCreateProductInfo().setRestrictedRoleID(restrictedRoleID);
    }
    
    public Long getRestrictedPatronID() {
        return ProductTestSetupInfo.getOrCreateProductInfo().getRestrictedPatronID();
    }

    private void setRestrictedPatronID(Long restrictedPatronID) {
        ProductTestSetupInfo.getOrCreateProductInfo().setRestrictedPatronID(restrictedPatronID);
    }

    public static void useConsortiumMember(TestConsortiumMember member) throws Exception {
        useConsortiumMember(member.getDatabaseName());
    }

    /** @return the patron that tests use when they need any patron of the test site: its site administrator */
    public Long getDefaultPatron() throws Exception {
        return TestPatron.getSiteAdmin(getSiteID()).getPatronID();
    }

    /** Deletes the role (what the database ties to it goes with it); a null or removed role is skipped. */
    public void removeRole(Long roleID) {
        if (roleID != null) {
            EJBHelper.deleteNoThrow(Role.class, roleID);
        }
    }

    public void removePatronTypes(Long[] patronTypeIDs) throws Exception {
        TestPatronType.removePatronTypes(patronTypeIDs);
    }

    /**
     * Join rows and notes are deleted before OrderBib and Orders; only the Orders cache is
     * invalidated.
     */
    public void removeAllOrders() throws SQLException {
        executeUpdate("DELETE FROM OrderBibShipmentJoin");
        executeUpdate("DELETE FROM OrderNote");
        executeUpdate("DELETE FROM OrderBib");
        executeUpdate("DELETE FROM Orders");
        EJBHelper.invalidateEntityCache(Orders.class);
    }

    /** Deletes the archive rows that AuditHelperBean creates for patrons, users, copies, titles and types. */
    public static void removeAllArchives() throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            for (String table : new String[] { "SitePatronArchive", "PatronArchive", "UserArchive", "CopyArchive",
                "BibMasterArchive", "CircTypeArchive", "PatronTypeArchive" }) {
                executeSimpleSQL(conn, "DELETE FROM " + table);
            }
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public void removeAllCurriculumTagHeadings() throws SQLException {
        executeUpdate("DELETE FROM CurriculumTagHeading");
    }

    public void removeAllCurriculumTagBibmasterJoins() throws SQLException {
        executeUpdate("DELETE FROM CurriculumTagBibmasterJoin");
    }

    /**
     * Returns false when the site has no ConfigSite row. Closing the statement also closes its
     * result set.
     */
    public boolean getCleanupTitleOnCopyDelete(Connection conn, Long siteID) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT CleanupTitleOnCopyDelete FROM ConfigSite WHERE SiteID = ?");
        try {
            stmt.setLong(1, siteID.longValue());
            ResultSet rs = stmt.executeQuery();
            return rs.next() && rs.getBoolean(1);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * Only the cached ConfigSite of this site is invalidated.
     */
    public void setCleanupTitleOnCopyDelete(Connection conn, Long siteID, boolean cleanup) throws Exception {
        PreparedStatement stmt = conn.prepareStatement("UPDATE ConfigSite SET CleanupTitleOnCopyDelete = ? WHERE SiteID = ?");
        try {
            stmt.setBoolean(1, cleanup);
            stmt.setLong(2, siteID.longValue());
            stmt.executeUpdate();
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
        EJBHelper.invalidateEntityCache(ConfigSite.class, siteID);
    }

    /** Gives the bean method (class name, a dot, method name) its own transaction timeout in seconds. */
    public void setTransactionTimeout(String beanMethod, int timeoutSeconds) throws Exception {
        // The signature array declares String and int, so the MBean operation receives the Integer
        // as an int.
        EJBHelper.getJMXConnection().invoke(new ObjectName(TransactionTimeoutOverrideMBean.OBJECT_NAME), "addUpdateTimeoutOverride",
            new Object[] {beanMethod, Integer.valueOf(timeoutSeconds)}, new String[] {String.class.getName(), int.class.getName()});
    }

    public void removeTransactionTimeout(String beanMethod) throws Exception {
        EJBHelper.getJMXConnection().invoke(new ObjectName(TransactionTimeoutOverrideMBean.OBJECT_NAME), "removeTimeoutOverride",
            new Object[] {beanMethod}, new String[] {String.class.getName()});
    }

    /**
     * Returns the previous option, so the test can restore it with a second call.
     */
    public int setIncludePatronNameInLibraryReview(Long siteID, int value) throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        int origValue = cs.getDisplayReviewNameOption();
        cs.setDisplayReviewNameOption(value);
        cs = EJBHelper.update(cs);
        return origValue;
    }

    /**
     * All three steps share one try, so a failure is logged and the remaining steps are skipped.
     * setUp passes -1 and tearDown passes 12.
     */
    public void setBasicSearchDuration(int duration) throws Exception{
        try{
            setTestingConsortiumGlobalProperty("BASIC_SEARCH_DURATION", ""+duration);
            BasicSearchDurationSpecs.gimmeBasicSearchDuration(true);
            UtilTestFacade ecf = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            ecf.setTestingDefaultValuesForSearchStatistics(duration);
        }catch(Exception ex){
            logger.error("Unable to set testing system property.", ex);
        }
    }
    
    /**
     * Uses the shared connection and does not invalidate any entity cache.
     */
    public void purgeSearchStatistics() throws Exception{
        
        DbUtil.executeUpdate(conn, "DELETE FROM SearchStatistics_SearchTerm");
        DbUtil.executeUpdate(conn, "DELETE FROM SearchStatistics_SearchOccurance");
        DbUtil.executeUpdate(conn, "DELETE FROM SearchStatistics_SearchLimiter");
    }

    public static void removeAllTransfers() throws Exception{
         Connection conn = null;
         try{
             conn = DbUtil.getCircCatAdminConnectionForTesting();
             executeSimpleSQL(conn, "DELETE FROM TransferItems");
             executeSimpleSQL(conn, "DELETE FROM Transfer");
             EJBHelper.invalidateEntityCache(Transfer.class);
             EJBHelper.invalidateEntityCache(TransferItems.class);
         }finally{
             DbUtil.closeNoThrow(conn);
         }
    }
    /**
     * Deletes transfers and their items as removeAllTransfers does, plus the three archive tables.
     * Only the Transfer and TransferItems caches are invalidated.
     */
    public static void removeAllTransfersAndArchives() throws Exception{
         Connection conn = null;
         try{
             conn = DbUtil.getCircCatAdminConnectionForTesting();
             executeSimpleSQL(conn, "DELETE FROM TransferItems");
             executeSimpleSQL(conn, "DELETE FROM Transfer");
             executeSimpleSQL(conn, "DELETE FROM TransferBibCopiesArchive");
             executeSimpleSQL(conn, "DELETE FROM TransferBibsArchive");
             executeSimpleSQL(conn, "DELETE FROM TransferArchive");
             EJBHelper.invalidateEntityCache(Transfer.class);
             EJBHelper.invalidateEntityCache(TransferItems.class);
         }finally{
             DbUtil.closeNoThrow(conn);
         }
    }
    /**
     * Only exceptions whose message contains one of three texts are swallowed and logged as
     * warnings; any other is rethrown.
     */
    public static void forceWriteIfInTransaction() throws Exception{
        try{// the only way to determine if there is a transaction in JPA is to try to do something and it throws an exception if not in a transaction
            EJBHelper.forceWrite();
        }catch(Exception ex){
            //e.g. "javax.persistence.TransactionRequiredException: EntityManager must be access within a transaction"
            if(ex.getMessage().contains("EntityManager must be access within a transaction") || ex.getMessage().contains("ContextNotFoundException") || ex.getMessage().contains("Failed to lookup ejb")){
                logger.warn("Swallowing exception in forceWriteIfInTransaction()", ex);
            }else{
                throw ex;
            }
        }
    }
    
    private static boolean isTransientTestObject(ITestWrapper object){
        boolean isTransient = false;
        if(object != null){
            TransientTestObject t = object.getClass().getAnnotation(TransientTestObject.class);
            isTransient = t != null;
        }
        return isTransient;
    }
    
    /**
     * One tracked add: the object together with the context name and server it was added under,
     * which removeAdds_static switches to before removing it.
     */
    private static final class TrackAddsElement{
        public TestDestinyServer server;
        public String contextName;
        public ITestWrapper testObject;
        public TrackAddsElement(TestDestinyServer server, String contextName, ITestWrapper testObject){
            this.server = server;
            this.contextName = contextName;
            this.testObject = testObject;
        }
        /**
         * Equal when the objects are equal, then the context names (both may be null), and last
         * the servers, compared through ObjectHelper.equals.
         */
        public boolean equals(Object o) {
            boolean equals = false;
            TrackAddsElement key = (TrackAddsElement)o;
                
            // test object first
            equals = testObject != null && testObject.equals(key.testObject);
                
            // context name second
            if (equals) {
                if (contextName != null) {
                    equals = contextName.equals(key.contextName);
                }
                else {
                    equals = (key.contextName == null);
                }
            }
                
            // server last
            if (equals) {
                equals = ObjectHelper.equals(server, key.server);
            }
                
            return equals;
        }
        public int hashCode() {
            return contextName.hashCode() + testObject.hashCode();
        }

        public String toString(){
            return testObject.toString();
        }
    }

    /**
     * Adds the context to the Lucene service MBean over JMX; stopLuceneContext drops it the same
     * way. performDistrictSetup places clearDistrict between the two calls.
     */
    protected static void startLuceneContext(String contextName) throws Exception {
        DestinyJMXConnector server = EJBHelper.getJMXConnection();
        ObjectName lucene = new ObjectName("Destiny:service=Lucene");
        server.invoke(lucene, "addContext", new Object[]{contextName}, new String[]{String.class.getName()});
    }

    protected static void stopLuceneContext(String contextName) throws Exception {
        DestinyJMXConnector server = EJBHelper.getJMXConnection();
        ObjectName lucene = new ObjectName("Destiny:service=Lucene");
        server.invoke(lucene, "dropContext", new Object[]{contextName}, new String[]{String.class.getName()});
    }
    
    public TestPatron getSiteAdminTestPatron(){
    	return getSiteAdminTestPatron(getSiteID());
    }
    
    public static TestPatron getSiteAdminTestPatron(ITestSite site){
        return getSiteAdminTestPatron(site.getSiteID());
    }
    
    /**
     * Looks up the user whose login is admin plus the site ID, then that user's patron, and
     * returns a TestPatron for it with its password set. A null site fails the assertion first.
     */
    public static TestPatron getSiteAdminTestPatron(Long siteID) {
        Assert.assertNotNull("UtilTestSetup::getSiteAdmin: siteID is null", siteID);
        Long patronID = null;
        TestPatron user = null;
        if (siteID != null) {
            patronID = findPatronIDByUserID(findUserIDByLoginID("admin" + siteID));
            user = TestPatron.getInstanceFromID(patronID);
            user.setPassword("password");
            Assert.assertNotNull("UtilTestSetup::getSiteAdmin: userID not found for patronID:" + patronID);
        }
        else {
            user = TestPatron.getInstance();
            user.setLoginName("admin" + siteID);
            user.setPassword("password");
            user.setUserID(findUserIDByLoginID(user.getLoginName()));
            user.setPatronID(findPatronIDByUserID(user.getUserID()));

            Assert.assertNotNull("UtilTestSetup::getSiteAdmin: userID not found for " + user.getLoginName(), user.getUserID());
        }
        return user;
    }

    /**
     * Months after the one before fiscalMonth count toward the next year; fiscalMonth 0 makes 11
     * the last month, so no date rolls over. For example, fiscalMonth 7 gives a last month of 6,
     * so a getMonth of 8 in year Y gives Y+1, and 6 gives Y.
     */
    public static int getCurrentFiscalYear() throws Exception {
        int fiscalMonth = ConfigDistrict.find().getFiscalMonth();
        Timestamp now = TimestampHelper.getNow();
        int currentYear = TimestampHelper.getYear(now);
        
        int lastMonthOfFiscalYear = fiscalMonth == 0 ? 11 : fiscalMonth - 1;
        if (TimestampHelper.getMonth(now) > lastMonthOfFiscalYear) {
            currentYear++;
        }
        
        return currentYear;
    }
    
    /**
     * Same rule as getCurrentFiscalYear, applied to the given date instead of now.
     */
    public static int getFiscalYearBasedOnDate(Timestamp date) throws Exception {
        int fiscalMonth = ConfigDistrict.find().getFiscalMonth();
        int currentYear = TimestampHelper.getYear(date);
        
        int lastMonthOfFiscalYear = fiscalMonth == 0 ? 11 : fiscalMonth - 1;
        if (TimestampHelper.getMonth(date) > lastMonthOfFiscalYear) {
            currentYear++;
        }
        
        return currentYear;
    }
    
    /**
     * Finds the user whose login is admin plus the site ID, and returns a new TestUser2 reloaded
     * from that entity.
     */
    public static TestUser2 getSiteAdminUser(Long siteID) throws Exception {
        Users users = TestUser2.findByLoginID("admin" + siteID);
        TestUser2 user = new TestUser2();
        user.setUserID(users.getUserID());
        user.reloadFromEntity();
        return user;
    }
    
    public TestUser2 getSiteAdminUser() throws Exception{
        return getSiteAdminUser(getSiteID());
    }
    
    public static TestUser2 getSiteAdminUser(ITestSite site) throws Exception{
        return getSiteAdminUser(site.getSiteID());
    }
    
    /**
     * Only OAuthConsumer rows are deleted, while both the consumer and user caches are
     * invalidated.
     */
    public void removeAllOAuthConsumersAndUsers() throws Exception {
        try {
            DbUtil.executeUpdate(getConnection(), "DELETE FROM OAuthConsumer");
            EJBHelper.invalidateEntityCache(OAuthConsumer.class);
            EJBHelper.invalidateEntityCache(OAuthUser.class);
        } catch (Exception ex) {
            // for districts without the OAuth tables
        }
    }

    /**
     * Deletes every class group and its bib joins; the default and section joins are deleted only
     * where they name a group.
     */
    public static void removeAllClassGroups() throws Exception{
        Connection conn = null;
        try{
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            executeSimpleSQL(conn, "DELETE FROM ClassesGroup");
            executeSimpleSQL(conn, "DELETE FROM ClassesGroupBibJoin");
            executeSimpleSQL(conn, "DELETE FROM ClassesBibDefaultJoin WHERE ClassesGroupID IS NOT NULL");
            executeSimpleSQL(conn, "DELETE FROM ClassesBibSectionJoin WHERE ClassesGroupID IS NOT NULL");
        }finally{
            DbUtil.closeNoThrow(conn);
        }
    }
    public static void removeAllDigitalContentProviders() throws Exception {
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            executeSimpleSQL(conn, "DELETE FROM DigitalContentProvider"); // this will delete DigitalresourceMatchData too
            EJBHelper.invalidateEntityCache(DigitalContentProvider.class);
            EJBHelper.invalidateEntityCache(DigitalContentProviderMatchData.class);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /** Deletes every vendor (a district starts with none); the textbooks that named one keep none. */
    public static void resetDefaultVendors(Connection conn) throws Exception {
        removeAllVendors(conn, true);
    }

    /**
     * Deletes every vendor; with clearTextbookReferences the textbooks' vendor is cleared first, else
     * a vendor that a textbook names makes the delete fail.
     */
    public static void removeAllVendors(Connection conn, boolean clearTextbookReferences) throws Exception {
        if (clearTextbookReferences) {
            executeSimpleSQL(conn, "UPDATE BibTextbook SET VendorID = NULL WHERE VendorID IS NOT NULL");
            EJBHelper.invalidateEntityCache(BibTextbook.class);
        }
        executeSimpleSQL(conn, "DELETE FROM Vendor");
        EJBHelper.invalidateEntityCache(Vendor.class);
    }

    /** Deletes the site's roles with their permissions. */
    public void removeAllRoles(Long siteID) throws Exception {
        // Permissions must go first: their subquery finds the site's roles in Role, and once the
        // roles were deleted it would match nothing.
        executeWithID(getConnection(), "DELETE FROM Permissions WHERE RoleID IN (SELECT RoleID FROM Role WHERE SiteID = ?)", siteID);
        executeWithID(getConnection(), "DELETE FROM Role WHERE SiteID = ?", siteID);
        EJBHelper.invalidateEntityCache(Role.class);
    }

    /** @return the test connection to the district database (a failure to open it is a BaseException) */
    @Override
    public Connection getConnection() {
        try {
            return super.getConnection();
        } catch (SQLException ex) {
            throw new BaseException("Could not open the test connection", ex);
        }
    }

    /** Runs the statement with the ID as its parameters (each ? of it). */
    private static void executeWithID(Connection conn, String sql, Long id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            // Every ? gets the same ID. For example, a statement with two placeholders gets
            // setLong(1, id) and setLong(2, id), and one with none runs as it is. The id must be
            // non-null.
            for (int i = 1; i <= stmt.getParameterMetaData().getParameterCount(); i++) {
                stmt.setLong(i, id.longValue());
            }
            stmt.executeUpdate();
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /** Deletes every asset template but the root ones that a district keeps. */
    public void removeAllAssetTemplates() {
        TestAssetTemplate.removeAllAssetTemplatesExceptRoot();
    }

    /** Deletes every patron of the district but the sites' administrators (patrons with a login "admin" + site ID). */
    public void removeAllPatronsExceptSiteAdmin() throws Exception {
        // The condition "1 = 1" selects every patron; the filter below keeps those linked to an
        // admin login.
        removePatronsWhere("1 = 1", null);
    }

    /** Deletes every patron that the site holds, but the site's administrator. */
    public void removeAllPatronsForSite(Long siteID) throws Exception {
        removePatronsWhere("PatronID IN (SELECT PatronID FROM SitePatron WHERE SiteID = ?)", siteID);
    }

    private void removePatronsWhere(String condition, Long siteID) throws Exception {
        // Patrons are kept when their user's login starts with "admin", which is broader than
        // admin plus a site ID; patrons without a user are deleted.
        String patrons = "SELECT PatronID FROM Patron WHERE " + condition
            + " AND (UserID IS NULL OR UserID NOT IN (SELECT UserID FROM Users WHERE LoginID LIKE 'admin%'))";
        // Copies held by these patrons are released first, then the SitePatron and Patron rows are
        // deleted; the patron subquery is repeated inside each statement.
        for (String sql : new String[] { "UPDATE Copy SET PatronID = NULL WHERE PatronID IN (" + patrons + ")",
            "DELETE FROM SitePatron WHERE PatronID IN (" + patrons + ")", "DELETE FROM Patron WHERE PatronID IN (" + patrons + ")" }) {
            // With a null site the statements contain no ? and run unbound; otherwise
            // executeWithID binds the site ID.
            if (siteID == null) {
                executeSimpleSQL(getConnection(), sql);
            } else {
                executeWithID(getConnection(), sql, siteID);
            }
        }
        EJBHelper.invalidateEntityCache(SitePatron.class);
        EJBHelper.invalidateEntityCache(Patron.class);
    }

    /** Gives the role what a patron needs to recommend titles and to review them. */
    public void addPermissionsForPatronEmpowermentToRole(Long roleID) throws Exception {
        // Adds the four permissions one by one over the shared connection; the Role cache is
        // invalidated only after all of them.
        for (Permission p : new Permission[] { Permission.CAT_RECOMMEND_TITLES_TO_OTHER_USERS, Permission.CAT_RECOMMEND_ALLOW_COMMENT,
            Permission.CAT_SUBMIT_LIBRARY_REVIEWS, Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS }) {
            addPermissionToRole(getConnection(), roleID, p);
        }
        EJBHelper.invalidateEntityCache(Role.class);
    }

    /** Ends the transaction that beginUserTransaction began: commits it, or rolls it back when it is marked for rollback. */
    public void commitOrAbortTransaction(UserTransaction trans) throws Exception {
        if (trans == null) {
            return;
        }
        // Any status other than marked-for-rollback or active, such as no transaction, leaves the
        // transaction as it is.
        if (trans.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
            trans.rollback();
        } else if (trans.getStatus() == Status.STATUS_ACTIVE) {
            trans.commit();
        }
    }
}
