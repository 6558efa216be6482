/*
 * Tests for the single district configuration record. Each test loads it with
 * ConfigDistrict.find(), changes fields, saves them through EJBHelper.update, and then checks the
 * values read back from the bean, its VO or a SQL count against the ConfigDistrict table. setUp
 * takes a snapshot of the record and tearDown writes it back, so field edits made by one test do
 * not reach the next. Most static tests also call setup.trackAdds() first and setup.removeAdds()
 * in a finally block. suite() wraps the tests in an EntityTestSetup and stores it in the static
 * setup field, which the tests use for their database connection, so suite() must run before any
 * test that reads setup.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * ConfigDistrict tests.
 */
public final class ConfigDistrictTest extends DestinyTestCase {

    /**
     * Test type.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
   	 * The test setup class.
   	 */
    private static EntityTestSetup setup = null;

    /**
     * Snapshot of the record as it was before the test ran. It is held per test instance, stays
     * null until the first setUp, and is the value tearDown writes back.
     */
    private ConfigDistrictVO oldCDV = null;

    /**
     * Constructor for ConfigDistrictTest.
     * 
     * @see com.lanvalix.fsc.destiny.entity.EntityTestSetup
     * @param name
     *            the name of the method to run.
     */
    public ConfigDistrictTest(final String name) {
        // The name selects the test method JUnit runs on this instance.
        super(name);
    }

    /**
     * Sets up the environment for the methods.
     * 
     * @see com.lanvalix.fsc.destiny.entity.EntityTestSetup
     * @exception Exception
     *                bad news.
     */
    public void setUp() throws Exception {
        super.setUp();
        // The snapshot is taken only while the field is still null, so a repeated setUp on the
        // same instance cannot overwrite it with values a test has already changed.
        if (oldCDV == null) {
            final ConfigDistrict cd = ConfigDistrict.find();
            oldCDV = cd.getConfigDistrictVO();
            // Dirty flags on the snapshot are reset with true before it is kept, so tearDown hands
            // back a VO in that flag state.
            oldCDV.resetDirtyFlags(true);
        }
    }

    /**
     * Restores the ConfigDistrict to the values saved in setUp.
     * 
     * @see com.lanvalix.fsc.destiny.entity.EntityTestSetup
     * @exception Exception
     *                bad news.
     */
    public void tearDown() throws Exception {
        // A fresh bean is loaded and given the saved VO, then persisted, so any field a test
        // changed returns to its earlier value. The restore happens before super.tearDown so the
        // base class cleanup runs last.
        final ConfigDistrict cd = ConfigDistrict.find();
        cd.setConfigDistrictVO(oldCDV);
        EJBHelper.update(cd);
        super.tearDown();
    }

    /**
     * Testing the save of the DistrictName. The beans are restored in the tearDown
     * method.
     * 
     * @exception Exception
     *                bad news.
     */
    public void testFind() throws Exception {
        
        // Eight random characters give a name that the seeded district name is not expected to
        // match, so the final assertion shows the update really happened.
        final String RANDOM_NAME = RandomHelper.getChars(8);
        
        // Check it
        ConfigDistrict cd = ConfigDistrict.find();
        // The VO is read before any change, and both it and the bean must match the name
        // EntityTestSetup reports for the seeded district.
        final ConfigDistrictVO oldCdv = cd.getConfigDistrictVO();
        final String districtName = EntityTestSetup.getDistrictName();
        assertEquals("District Name", districtName, cd.getDistrictName());
        assertEquals("District Name", districtName, oldCdv.getDistrictName());

        // Change it
        cd.setDistrictName(RANDOM_NAME);
        // The bean returned by update replaces the local reference, and it is then discarded by
        // the fresh find below.
        cd = EJBHelper.update(cd);

        // Confirm the change
        cd = ConfigDistrict.find();
        // Compares the bean's district ID with the long that DbUtil.getQueryCount returns for a
        // query selecting districtID, boxed with Long.valueOf so both sides are compared as
        // objects.
        assertEquals("distID",
                Long.valueOf(DbUtil.getQueryCount(setup.getConnection(), "SELECT districtID FROM ConfigDistrict")),
                cd.getDistrictID());
        assertEquals("District Name", RANDOM_NAME, cd.getDistrictName());
    }

    /**
     * Tests that the district name sort key is built properly when the district
     * name is saved.
     * 
     * @exception Exception
     *                bad news.
     */
    public void testDistrictNameSortKey() throws Exception {

        // DO NOT CHANGE THESE TEST VALUES!
        // they are hardcoded, as we are testing the output of sortkeys
        ConfigDistrict cd = ConfigDistrict.find();
        // For the name "123" the expected sort key "0000000123" is ten characters: the three
        // digits behind seven leading zeros.
        cd.setDistrictName("123");
        cd = EJBHelper.update(cd);
        assertEquals("sortkey not properly built", "0000000123", cd.getDistrictNameSortKey());

        // a long name must be truncated to a sort key of maximum size 240
        final String largeName = RandomHelper.getChars(730);
        // A 730-character name is saved, and the expected key comes from StringHelper.makeSortKey
        // with a limit of 240. The test therefore checks that the bean applies that limit, not how
        // the helper truncates.
        cd.setDistrictName(largeName);
        cd = EJBHelper.update(cd);
        assertEquals("not truncating to maximum size", StringHelper.makeSortKey(largeName, 240), cd
                .getDistrictNameSortKey());
    }

    /**
     * We want to make sure the passwordUpdated value only changes if the
     * admin_password value is changed.
     * 
     * @throws Exception
     *             When bad things happen.
     */
    public static void testPasswordUpdate() throws Exception {
        // setup.trackAdds() starts tracking before any change, and setup.removeAdds() in the
        // finally block undoes the tracking even when an assertion fails.
        try {
            setup.trackAdds();
            ConfigDistrict bean = ConfigDistrict.find();

            // if we update it to the same admin password,
            // the admin_pword_updated_date should remain the same (null for
            // now).
            bean.setAdminPassword(bean.getAdminPassword());
            // Saving the password it already had must leave passwordUpdated null. This relies on
            // the seeded record having no update date yet.
            bean = EJBHelper.update(bean);
            assertNull("The updated date shouldn't have changed", bean.getPasswordUpdated());

            // if we update it with a new password,
            // the updated date gets set
            bean.setAdminPassword("password2");
            bean = EJBHelper.update(bean);
            // The first real password change sets the date, and it is kept to compare against the
            // next change.
            Timestamp lastUpdated = bean.getPasswordUpdated();
            assertNotNull("The updated date should've have changed", lastUpdated);

            // if we update it with a new password again,
            // the updated date moves forward
            Thread.sleep(1000); // sleep for 1 second (just to be safe)
            bean.setAdminPassword("password3");
            bean = EJBHelper.update(bean);
            assertTrue("Updated date should be sooner", lastUpdated.before(bean.getPasswordUpdated()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * We want to make sure that ConfigDistrict comes out of the database in the
     * correctly initialized state.
     * 
     * @throws Exception
     *             When bad things happen.
     */
    public static void testCreate() throws Exception {
        // Tracking is started inside try, and the finally block calls removeAdds whatever the
        // assertions do.
        try{    
        setup.trackAdds();
        boolean approvedStats;
        boolean uploadStats;
        Timestamp uploadDate;
        String checkoutBlockOverrideCode;
        
        // Reads the defaults of a fresh record: stats upload off, no last report date, override
        // code "1234", no purge date, purge status off and no external roster app ID.
        ConfigDistrict bean = ConfigDistrict.find();
        uploadStats = bean.isUploadStats();
        uploadDate = bean.getLastStatsReportDate();
        checkoutBlockOverrideCode = bean.getCheckoutBlockOverrideCode();
        assertFalse("Upload stats should be false by default.", uploadStats);
        assertNull("LastStatsReportDate should be null by default.", uploadDate);
        assertEquals("Invalid default value, should be 1234", "1234", checkoutBlockOverrideCode);
        assertNull("Invalid default value, DatePatronLibraryHistoryLastPurged should be null", bean.getDatePatronLibraryHistoryLastPurged());
        assertFalse("Invalid default value, isPatronLibraryHistoryPurgeStatus should be false", bean.isPatronLibraryHistoryPurgeStatus());
        assertNull("Invalid default value, ExternalRosterAppID should be null", bean.getExternalRosterAppID());
        
        bean.setReadStatsAgreement(true);
        bean.setUploadStats(true);
        // The timestamp is kept so it can be compared exactly after the round trip. This needs the
        // stored column to keep the same precision that TimestampHelper.getNow() produced.
        Timestamp timest = TimestampHelper.getNow();
        bean.setLastStatsReportDate(timest);
        
        bean = EJBHelper.update(bean);
        
        // Loaded again so the checks below read the stored values, not the object that was just
        // updated.
        bean = ConfigDistrict.find();
        approvedStats = bean.isReadStatsAgreement();
        uploadStats = bean.isUploadStats();
        uploadDate = bean.getLastStatsReportDate();
        
        assertTrue("Appoved Stats should be true.", approvedStats);
        assertTrue("Upload stats should be true.", uploadStats);
        assertEquals("Unexpected date for LastStatsReportDate", timest, uploadDate);
        
        // test for default value of alternateSiteTypePrompt
        assertEquals(
        	"Default Alternate Site Type prompt should be 'Alternate Site Type' by default.", 
        	bean.getAlternateSiteTypePrompt(), "Alternate Site Type");           
        
        // test for default values of days open of the week
		boolean sunday = bean.isDefaultDaysOpenSunday();
		// Expected default week: Sunday and Saturday closed, Monday through Friday open.
		assertFalse("Sunday is not closed by default", sunday);
		
		boolean monday = bean.isDefaultDaysOpenMonday();
		assertTrue("Monday is not open by default", monday);
		
		boolean tuesday = bean.isDefaultDaysOpenTuesday();
		assertTrue("Tuesday is not open by default", tuesday);
		
		boolean wednesday = bean.isDefaultDaysOpenWednesday();
		assertTrue("Wednesday is not open by default", wednesday);
		
		boolean thursday = bean.isDefaultDaysOpenThursday();
		assertTrue("Thursday is not open by default", thursday);
		
		boolean freday = bean.isDefaultDaysOpenFriday();
		assertTrue("Friday is not open by default", freday);
		
		boolean saturday = bean.isDefaultDaysOpenSaturday();
		assertFalse("Saturday is not closed by default", saturday);
		
		// Should be false by default
		boolean allowDistrictFinePayment = bean.isAllowDistrictFinePayment();
		
		// A GUID must already be assigned to the stored record.
		assertNotNull(bean.getGuid());
		assertFalse("District fine payment should be false by default", allowDistrictFinePayment);
		}finally{
		    setup.removeAdds();
		}
    }

    /**
     * Toggles the flag from false to true and back. After each step it checks both the getter and
     * the table, where a count of 1 shows the stored column holds the expected 0 or 1.
     */
    public static void testAllowDistrictFinePayment() throws Exception {
        try {
            setup.trackAdds();
            
            ConfigDistrict cd = ConfigDistrict.find();
            assertFalse("Should be false by default", cd.isAllowDistrictFinePayment());
            
            long count = DbUtil.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM ConfigDistrict WHERE allowDistrictFinePayment = 0");
            assertEquals("Error", 1, count);
            
            cd.setAllowDistrictFinePayment(true);
            cd = EJBHelper.update(cd);
            assertTrue("Should be true now", cd.isAllowDistrictFinePayment());
            
            count = DbUtil
                    .getQueryCount(setup.getConnection(),
                                   "SELECT COUNT(*) FROM ConfigDistrict WHERE allowDistrictFinePayment = 1");
            assertEquals("Error", 1, count); 
            
            cd.setAllowDistrictFinePayment(false);
            cd = EJBHelper.update(cd);
            assertFalse("Should be false again", cd.isAllowDistrictFinePayment());
            
            count = DbUtil
                    .getQueryCount(setup.getConnection(),
                                   "SELECT COUNT(*) FROM ConfigDistrict WHERE allowDistrictFinePayment = 0");
            assertEquals("Error", 1, count);
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Uses the same false, true, false pattern as the fine payment test, here on
     * useEnhancedDistrictHomepage.
     */
    public static void testUseEnhancedDistrictHomepage() throws Exception {
                
        try {
            setup.trackAdds();
            
            ConfigDistrict cd = ConfigDistrict.find();
            assertFalse("Should be false by default", cd.isUseEnhancedDistrictHomepage());
            
            long count = DbUtil.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM ConfigDistrict WHERE useEnhancedDistrictHomepage = 0");
            assertEquals("Error", 1, count);
            
            cd.setUseEnhancedDistrictHomepage(true);
            cd = EJBHelper.update(cd);
            assertTrue("Should be true now", cd.isUseEnhancedDistrictHomepage());
            
            count = DbUtil
                    .getQueryCount(setup.getConnection(),
                                   "SELECT COUNT(*) FROM ConfigDistrict WHERE useEnhancedDistrictHomepage = 1");
            assertEquals("Error", 1, count); 
            
            cd.setUseEnhancedDistrictHomepage(false);
            cd = EJBHelper.update(cd);
            assertFalse("Should be false again", cd.isUseEnhancedDistrictHomepage());
            
            count = DbUtil
                    .getQueryCount(setup.getConnection(),
                                   "SELECT COUNT(*) FROM ConfigDistrict WHERE useEnhancedDistrictHomepage = 0");
            assertEquals("Error", 1, count);
        
        } finally {
            setup.removeAdds();
        }
    }
    
    
    /**
     * The default fine currency must be the ID of the unit with character code USD. Switching it
     * to the EUR unit must then persist that unit's ID.
     */
    public static void testCreateAndUpdateFineCurrencyUnitID() throws Exception {
        try {
        setup.trackAdds();
        ConfigDistrict cd = ConfigDistrict.find();
        CurrencyUnit cu = CurrencyUnit.findByCharacterCode("USD");
        assertEquals("Wrong fine currency id", cu.getCurrencyUnitID(), cd.getFineCurrencyUnitID());
        
        cu = CurrencyUnit.findByCharacterCode("EUR");
        cd.setFineCurrencyUnitID(cu.getCurrencyUnitID());
        cd = EJBHelper.update(cd);
        assertEquals("Wrong fine currency id", cu.getCurrencyUnitID(), cd.getFineCurrencyUnitID());
        }finally{
            setup.removeAdds();
        }
        
    }

    /**
     * The default for this flag is true, so the pattern runs true, false, true.
     */
    public static void testCreateAllowAssetTransferOnScan() throws Exception {
        try {
        setup.trackAdds();
        ConfigDistrict cd = ConfigDistrict.find();
        
        assertTrue("Should be true by default", cd.isAllowAssetTransferOnScan());
        
        long count = DbUtil.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM ConfigDistrict WHERE AllowAssetTransferOnScan = 1");
        assertEquals("Error", 1, count);        
        
        
       // This change is saved through the VO rather than the bean, so the bean is loaded again
       // before the flag is read.
       ConfigDistrictVO vo = cd.getConfigDistrictVO();
       vo.setAllowAssetTransferOnScan(false);
       EJBHelper.update(vo);
       cd = ConfigDistrict.find();
       
       assertFalse("Should be true by default", cd.isAllowAssetTransferOnScan());
       
       count = DbUtil.getQueryCount(setup.getConnection(),
           "SELECT COUNT(*) FROM ConfigDistrict WHERE AllowAssetTransferOnScan = 0");
       assertEquals("Error", 1, count);
       
       // cd here is the re-found bean, and the result of update is not kept. The find further down
       // therefore reloads the record before the final getter check.
       cd.setAllowAssetTransferOnScan(true);
       EJBHelper.update(cd);
       
       count = DbUtil.getQueryCount(setup.getConnection(),
           "SELECT COUNT(*) FROM ConfigDistrict WHERE AllowAssetTransferOnScan = 1");
       assertEquals("Error", 1, count); 
       cd = ConfigDistrict.find();
       assertTrue("Should be true by default", cd.isAllowAssetTransferOnScan());
        }finally{
        setup.removeAdds();
        }
    }
    
    /**
     * Tests if the alternate site type prompt is updated correctly
     * @throws Exception
     */
    public static void testUpdateAlternateSiteTypePrompt() throws Exception {
    	// The new prompt is read back through the VO of the bean returned by update, not through
    	// the bean getter.
    	try {
    		setup.trackAdds();
    		
    		ConfigDistrict cd = ConfigDistrict.find();
    		
    		cd.setAlternateSiteTypePrompt("New Alternate Site Type TestPrompt");
    		cd = EJBHelper.update(cd);
    		
    		ConfigDistrictVO vo = cd.getConfigDistrictVO();    		
    		assertEquals("Wrong Alternate Site Type Prompt", 
    				"New Alternate Site Type TestPrompt", vo.getAlternateSiteTypePrompt());
    	} finally{
            setup.removeAdds();
        }
    }
    
    /**
     * Test Retain patron library checkout history.
     * 
     */
    public static void testRetainPatronLibraryCheckoutHistory() throws Exception {
        try {
            setup.trackAdds();
            ConfigDistrict cd = ConfigDistrict.find();

            // The retention value is nullable. It starts null, a stored null clears it again, and
            // -1 is stored and read back unchanged.
            assertNull(cd.getRetainPatronLibraryCheckoutHistory());
            cd.setRetainPatronLibraryCheckoutHistory(5);
            cd = EJBHelper.update(cd);
            ConfigDistrictVO vo = cd.getConfigDistrictVO();
            assertEquals(Integer.valueOf(5), vo.getRetainPatronLibraryCheckoutHistory());
            
            cd.setRetainPatronLibraryCheckoutHistory(null);
            cd = EJBHelper.update(cd);
            vo = cd.getConfigDistrictVO();
            assertNull(vo.getRetainPatronLibraryCheckoutHistory());
            
            cd.setRetainPatronLibraryCheckoutHistory(-1);
            cd = EJBHelper.update(cd);
            vo = cd.getConfigDistrictVO();
            assertEquals(Integer.valueOf(-1), vo.getRetainPatronLibraryCheckoutHistory());
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Uses the same false, true, false toggle and row-count pattern, here on
     * allowSitesToMakeTransferRequests.
     */
    public static void testAllowSitesToMakeTranferRequests() throws Exception {
        
        try {
            setup.trackAdds();
            
            ConfigDistrict cd = ConfigDistrict.find();
            assertFalse("Should be false by default", cd.isAllowSitesToMakeTransferRequests());
            
            long count = DbUtil.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM ConfigDistrict WHERE allowSitesToMakeTransferRequests = 0");
            assertEquals("Error", 1, count);
            
            cd.setAllowSitesToMakeTransferRequests(true);
            cd = EJBHelper.update(cd);
            assertTrue("Should be true now", cd.isAllowSitesToMakeTransferRequests());
            
            count = DbUtil
                    .getQueryCount(setup.getConnection(),
                                   "SELECT COUNT(*) FROM ConfigDistrict WHERE allowSitesToMakeTransferRequests = 1");
            assertEquals("Error", 1, count); 
            
            cd.setAllowSitesToMakeTransferRequests(false);
            cd = EJBHelper.update(cd);
            assertFalse("Should be false again", cd.isAllowSitesToMakeTransferRequests());
            
            count = DbUtil
                    .getQueryCount(setup.getConnection(),
                                   "SELECT COUNT(*) FROM ConfigDistrict WHERE allowSitesToMakeTransferRequests = 0");
            assertEquals("Error", 1, count);      
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Runs this test case with the Destiny test runner.
     * 
     * @param args
     *            command line arguments
     */
    public static void main(final String[] args) throws Exception {
        // Logging is configured before the runner is started with this class name.
        DestinyConfigurator.configure();
        final String[] testCaseName = { ConfigDistrictTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Build test suite.
     */
    public static Test suite() {

        // test_type is read from the system properties, and any non-null value sends the build to
        // getSpecificTestMethods.
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // newSuite was just created and holds no tests, so countTestCases() is 0 and this branch
        // is always taken, whatever test_type holds.
        if ((testType != null) || ((newSuite == null) || (newSuite.countTestCases() < 1))){
            newSuite = getSpecificTestMethods(ConfigDistrictTest.class);
        }

        // The suite is wrapped in an EntityTestSetup and stored statically, so the static test
        // methods can reach its connection and add tracking. The wrapper is what JUnit runs.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
