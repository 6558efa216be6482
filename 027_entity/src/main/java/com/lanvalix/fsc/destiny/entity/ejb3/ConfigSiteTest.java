/*
 * Runs JUnit 3 tests that create, find, update and remove ConfigSite rows in a live database and
 * check what is stored, defaulted, truncated or rejected. A static EntityTestSetup is built once
 * in suite() and wraps the whole suite. It supplies the connection, the default circulation and
 * patron type IDs, a standing site, and helpers for tracked adds and back-door site removal. setUp
 * builds a fresh site with known prompts and hours and keeps its key and value object in instance
 * fields, and tearDown removes it. Most tests also build their own sites and delete them in
 * finally blocks, and some check archive rows with raw SQL counts.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAlias;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.BibTypeList;
import com.lanvalix.fsc.destiny.util.vopac.DestinyQuestThemes;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ConfigSiteTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Static because JUnit makes a new instance for each test method. Only suite() assigns it, so
	 * running a test outside the suite() wrapper leaves it null, and setUp then throws a
	 * NullPointerException at setup.getCircTypeRegular().
	 */
	private static EntityTestSetup setup = null;
	
	/**
	 * Site built by setUp for the current test and removed in tearDown. setUp replaces the
	 * reference with the one returned by EJBHelper.update.
	 */
	private ConfigSite configSite = null;
    /**
     * Key of the setUp site. The initial zero is overwritten in setUp before any test reads it.
     */
    private Long configSiteId = new Long(0);
    /**
     * Snapshot of the setUp site's value object. Its default quest theme is changed locally only,
     * and tests compare freshly loaded value objects against it with equals.
     */
    private ConfigSiteVO configSiteValue = null;

    /**
     * setUp appends the current time in milliseconds to this base, so repeated runs don't collide
     * on the unique site name that testUnique checks.
     */
    private static final String SITE_NAME = "Test Site I";
    /**
     * setUp stores this short name with no suffix, so testFindBySiteShortName can look the site up
     * by this exact value. That works only while no other row holds the same short name.
     */
    private static final String SITE_SHORT_NAME = "Site I";
    private static final String USER_FIELD_1_PROMPT = "User 1 prompt";
    private static final String USER_FIELD_2_PROMPT = "User 2 prompt";
    private static final String USER_FIELD_3_PROMPT = "User 3 prompt";
    private static final String USER_FIELD_4_PROMPT = "User 4 prompt";
    
    /**
     * Fixed seven-character value. It is stored and compared as-is by setUp and testFindAll.
     */
    private static final String DEFAULT_DAYS_OPEN = "COOOOOC";
    /**
     * Opening and closing times are built on the same day and differ only in their time parts,
     * with opening before closing.
     */
    private static final Timestamp DEFAULT_OPENING_TIME = TimestampHelper.makeTimestamp(2002, 5, 10, 8, 15, 0);
    private static final Timestamp DEFAULT_CLOSING_TIME = TimestampHelper.makeTimestamp(2002, 5, 10, 16, 40, 0);

    /**
     * Constructor for ConfigSiteTest
     * 
     * @param name
     */
    public ConfigSiteTest(String name) {
        // The name selects which test method JUnit 3 runs on this instance.
        super(name);
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();

        // Make a new configSite object
        configSite = ConfigSite.create(SITE_NAME + System.currentTimeMillis(), SITE_SHORT_NAME);
        // Store the user fields
        configSite.setUserField1Prompt(USER_FIELD_1_PROMPT);
        configSite.setUserField2Prompt(USER_FIELD_2_PROMPT);
        configSite.setUserField3Prompt(USER_FIELD_3_PROMPT);
        configSite.setUserField4Prompt(USER_FIELD_4_PROMPT);
        configSite.setDefaultDaysOpen(DEFAULT_DAYS_OPEN);
        configSite.setDefaultClosingTime(DEFAULT_CLOSING_TIME);
        configSite.setDefaultOpeningTime(DEFAULT_OPENING_TIME);
        configSite.setDisplayPatronPictures(0);
        configSite.setDeleteExpiredHolds(true);
        configSite.setDeleteExpiredHoldsDays(14);
        configSite.setDefaultILLdeliveryMethod(0);
        // Both defaults come from the shared suite setup, so they name rows that exist.
        // testFindByPrimaryKey later clears and restores these same two fields.
        configSite.setDefaultCircTypeID(setup.getCircTypeRegular());
        configSite.setDefaultPatronTypeID(setup.getPatronTypeStudent());
        // One update persists every setter above. The returned reference replaces the old one and
        // is the one later read and removed.
        configSite = EJBHelper.update(configSite);
        
        // Taken after the update, so the snapshot reflects the stored state that the finders must
        // reproduce.
        configSiteValue = configSite.getConfigSiteValue();
        // Set on the value object only and never saved back. The folder equals the default theme
        // that testCreate asserts for a newly created site, so a reloaded value object should
        // still compare equal.
        configSiteValue.setDefaultQuestTheme(DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder());
        
        // Read after the update and kept for findByPrimaryKey in the tests.
        configSiteId = configSite.getSiteID();
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    public void tearDown() throws Exception {
        // Refreshed before removal because tests such as testFindByPrimaryKey update this same row
        // through other references found by key, which leaves this reference behind the stored
        // state.
        configSite = EJBHelper.refresh(configSite);
        // The site is removed before super.tearDown runs, so base cleanup sees the row already
        // deleted.
        EJBHelper.removeNoThrow(configSite);
        super.tearDown();
    }

    /**
     * Test the findByPrimaryKey method.
     * 
     * @throws Exception
     */
    public void testFindByPrimaryKey() throws Exception {
        // Now get the ConfigSite from the database by calling findByPrimaryKey()
        ConfigSite foundConfigSite = ConfigSite.findByPrimaryKey(configSiteId);
        // The loaded value object must equal the setUp snapshot under the value object's equals.
        ConfigSiteVO foundConfigSiteValue = foundConfigSite.getConfigSiteValue();

        // Both value objects are printed so that a mismatch can be compared field by field in the
        // output.
        System.out.println(configSiteValue.toString());
        System.out.println(foundConfigSiteValue.toString());
        assertEquals(configSiteValue, foundConfigSiteValue);

        // check ones that default values
        // change to null first
        foundConfigSite.setDefaultCircTypeID(null);
        foundConfigSite.setDefaultPatronTypeID(null);
        foundConfigSite = EJBHelper.update(foundConfigSite);
        foundConfigSite.setDefaultCircTypeID(setup.getCircTypeRegular());
        foundConfigSite.setDefaultPatronTypeID(setup.getPatronTypeStudent());
        foundConfigSite = EJBHelper.update(foundConfigSite);

        // now retrieve
        foundConfigSite = ConfigSite.findByPrimaryKey(configSiteId);
        assertEquals(setup.getCircTypeRegular(), foundConfigSite.getDefaultCircTypeID());
        assertEquals(setup.getPatronTypeStudent(), foundConfigSite.getDefaultPatronTypeID());
    }

    /**
     * Test the findBySiteShortName method.
     * 
     * @throws Exception
     */
    public void testFindBySiteShortName() throws Exception {
        // Now get the ConfigSite from the database by calling findBySiteShortName()
        ConfigSite foundConfigSite = ConfigSite.findBySiteShortName(SITE_SHORT_NAME);
        // Compared against the setUp snapshot, with the arguments in the opposite order to
        // testFindByPrimaryKey.
        ConfigSiteVO foundConfigSiteValue = foundConfigSite.getConfigSiteValue();

        assertEquals(foundConfigSiteValue, configSiteValue);

        // check ones that default values
        foundConfigSite.setDefaultCircTypeID(setup.getCircTypeRegular());
        foundConfigSite.setDefaultPatronTypeID(setup.getPatronTypeStudent());
        foundConfigSite = EJBHelper.update(foundConfigSite);

        // now retrieve
        foundConfigSite = ConfigSite.findBySiteShortName(SITE_SHORT_NAME);
        assertEquals(setup.getCircTypeRegular(), foundConfigSite.getDefaultCircTypeID());
        assertEquals(setup.getPatronTypeStudent(), foundConfigSite.getDefaultPatronTypeID());
    }

    /**
     * Test the create method.
     *
     **/
    public void testCreate() throws Exception {
        // Both names embed a single quote, so creation and the archive query in
        // validateConfigSiteArchive must carry it through. The time and five random characters
        // keep the names unique.
        String siteName = "test 'Create " + System.currentTimeMillis();
        String siteShortName = "shor'" + RandomHelper.getChars(5);
        
        // Declared outside the try so finally can remove it. It stays null if create throws, and
        // finally then skips removal.
        ConfigSite myConfigSite = null;
        try {
            myConfigSite = ConfigSite.create(siteName, siteShortName);
            
            // A new site has all three type flags off, and its archive row must already exist with
            // those values right after create.
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, false, false, false);
            
            // Reloaded by key, so the asserts below on configSiteFinder check stored defaults
            // rather than only in-memory ones.
            ConfigSite configSiteFinder = ConfigSite.findByPrimaryKey(myConfigSite.getSiteID());
            assertEquals("site name not set properly by create.", siteName, configSiteFinder.getSiteName());
            assertEquals("site name not set properly by create.", siteShortName, configSiteFinder.getSiteShortName());
            // The short-name sort key is expected to equal makeSortKey with a limit of 9999, while
            // the archive check uses makeSiteShortNameSortKey for the same column there.
            assertEquals("site short name sort key", StringHelper.makeSortKey(siteShortName, 9999), configSiteFinder.getSiteShortNameSortKey());
            assertEquals(true,configSiteFinder.isAutoCalculateFines());
            assertEquals(false,configSiteFinder.isRequireWaiveLibraryFineNote());
            assertEquals(false,configSiteFinder.isRequireWaiveTextbookFineNote());
            assertEquals(false,configSiteFinder.isRequireWaiveAssetFineNote());
            assertEquals(false,configSiteFinder.isRequireRefundLibraryFineNote());
            assertEquals(false,configSiteFinder.isRequireRefundTextbookFineNote());
            assertEquals(false,configSiteFinder.isRequireRefundAssetFineNote());
            // The default prompt for each of the five user fields is "User Defined" plus its
            // number.
            assertEquals("User Defined 1", configSiteFinder.getUserField1Prompt());
            // The expected sort key upper-cases the prompt and zero-pads the number to ten digits.
            // For example, "User Defined 1" becomes "USER DEFINED 0000000001", and the four below
            // follow the same pattern.
            String DEFAULT_USER_FIELD_1_PROMPT_SORT_KEY = "USER DEFINED 0000000001";
            assertEquals(DEFAULT_USER_FIELD_1_PROMPT_SORT_KEY, configSiteFinder.getUserField1PromptSortKey());
            assertEquals("User Defined 2", configSiteFinder.getUserField2Prompt());
            String DEFAULT_USER_FIELD_2_PROMPT_SORT_KEY = "USER DEFINED 0000000002";
            assertEquals(DEFAULT_USER_FIELD_2_PROMPT_SORT_KEY, configSiteFinder.getUserField2PromptSortKey());
            assertEquals("User Defined 3", configSiteFinder.getUserField3Prompt());
            String DEFAULT_USER_FIELD_3_PROMPT_SORT_KEY = "USER DEFINED 0000000003";
            assertEquals(DEFAULT_USER_FIELD_3_PROMPT_SORT_KEY, configSiteFinder.getUserField3PromptSortKey());
            assertEquals("User Defined 4", configSiteFinder.getUserField4Prompt());
            String DEFAULT_USER_FIELD_4_PROMPT_SORT_KEY = "USER DEFINED 0000000004";
            assertEquals(DEFAULT_USER_FIELD_4_PROMPT_SORT_KEY, configSiteFinder.getUserField4PromptSortKey());
            assertEquals("User Defined 5", configSiteFinder.getUserField5Prompt());
            String DEFAULT_USER_FIELD_5_PROMPT_SORT_KEY = "USER DEFINED 0000000005";
            assertEquals(DEFAULT_USER_FIELD_5_PROMPT_SORT_KEY, configSiteFinder.getUserField5PromptSortKey());
            // Field visibility and interval defaults follow: all five user fields hidden, both
            // service intervals 30, search-term storage on with length 9.
            assertEquals(false, configSiteFinder.isDefaultUserDefinedLabel());
            assertEquals(30, configSiteFinder.getServiceUpdateARInterval());
            assertEquals(30, configSiteFinder.getServiceUpdateRCInterval());
            assertEquals(true, configSiteFinder.isStoreBasicSearchTermData());
            assertEquals(9, configSiteFinder.getStoreBasicSearchTermLength());
            assertFalse("textbookSite", configSiteFinder.isTextbookSite());
            assertFalse("librarySite", configSiteFinder.isLibrarySite());
            assertEquals(false, configSiteFinder.isShowUserField1());
            assertEquals(false, configSiteFinder.isShowUserField2());
            assertEquals(false, configSiteFinder.isShowUserField3());
            assertEquals(false, configSiteFinder.isShowUserField4());
            assertEquals(false, configSiteFinder.isShowUserField5());
            // Fine defaults are checked on the reloaded copy here and again on the created bean
            // further down, so both the stored and the in-memory state are covered.
            assertEquals(1, configSiteFinder.getReserveLeadTime());
            assertEquals(0, configSiteFinder.getCreateFinesUsing());
            assertFalse(configSiteFinder.isProrateFineAmtBasedOnCpyCond());
            assertEquals(0, configSiteFinder.getAssetCreateFinesUsing());
            assertFalse(configSiteFinder.isAssetProrateFineAmtBasedOnDeprVal());
            
            // From here on most defaults are read from the bean returned by create rather than the
            // reloaded copy, so they check the state create itself leaves.
            assertEquals(false,myConfigSite.isAllowDistrictCircs());
            assertEquals(false,myConfigSite.isUseAcceleratedReader());
            assertEquals(false,myConfigSite.isUseReadingCounts());
            assertEquals(true,myConfigSite.isCleanupTitleOnCopyDelete());
            // Expected default hold notice text, compared character for character.
            assertEquals("One or more of the copies you wanted is available in the library. Please bring this notice to the library as soon as possible.",myConfigSite.getHoldNoticeMessage());
            assertEquals("Dear", myConfigSite.getHoldNoticeSalutation());
            assertEquals(1, myConfigSite.getTextbookCircsForFair());
            assertEquals(1, myConfigSite.getTextbookCircsForGood());
            assertEquals(1, myConfigSite.getTextbookCircsForPoor());
            assertEquals(1, myConfigSite.getTextbookCircsForNew());
            assertEquals(false, myConfigSite.isTextbookBlockOnFinesOrOverdues());
            // Textbook checkout limit defaults to 999, and each condition threshold above defaults
            // to 1.
            assertEquals(999, myConfigSite.getTextbookMaxCheckouts());
            assertEquals(false,myConfigSite.isTextbookAutoDemoteCopyCondition());
            assertEquals(false,myConfigSite.isUseLexile());
            assertEquals(false,myConfigSite.isUseFountasAndPinnell());
            assertEquals(true, myConfigSite.isEnableSearchSuggestionsInQuest());
            assertEquals(false,myConfigSite.isReceiptShowPatronNameBarcode());
            assertEquals(false,myConfigSite.isReceiptShowTitle());
            assertEquals(false,myConfigSite.isReceiptShowPatronHomeroom());
            // Receipt text fields default to null and the receipt format defaults to 0.
            assertNull(myConfigSite.getReceiptHeader());
            assertNull(myConfigSite.getReceiptNote());
            assertEquals(0, myConfigSite.getReceiptFormat());
            assertNull(myConfigSite.getEmailHoldsReplyName());
            assertNull(myConfigSite.getEmailHoldsReplyAddress());
            assertNull(myConfigSite.getEmailCOOMUFReplyName());
            assertNull(myConfigSite.getEmailCOOMUFReplyAddress());
            assertEquals(false,myConfigSite.isAllowDistrictAssetCircs());
            // Both type IDs are optional and default to null. testForeignKey and
            // testAlternateSiteTypeForeignKey show that a non-null value must name an existing
            // row.
            assertNull("site type id is not required - should default to null",myConfigSite.getSiteTypeID());
            assertNull("alternate site type id is not required - should default to null",myConfigSite.getAlternateSiteTypeID());
            assertNull(myConfigSite.getPrincipalPatronID());
            // No setter ran, so a non-null GUID shows that create assigns one.
            assertNotNull(myConfigSite.getGuid());
            assertEquals(false, myConfigSite.isAllowAREnterprise());
	        assertEquals(false, myConfigSite.isAllowRCEnterprise());
	        assertEquals(false, myConfigSite.isAllowTitlePeek());
	        assertEquals(0, configSiteFinder.getDisplayReviewNameOption());
	        assertEquals(0, myConfigSite.getVisualSearchDisplay()); //defaults to 0
	        assertTrue("Upload Stats should be true by default.",configSiteFinder.isUploadStats());
	        assertFalse("Modified upload stats should be false by default.",configSiteFinder.isModifiedStatsUpload());
	        assertTrue("Upload Stats should be true by default.",myConfigSite.isUploadStats());
	        assertFalse("Modified upload stats should be false by default.",myConfigSite.isModifiedStatsUpload());
	        // The flag is expected to start false, the opposite of what testSetters stores.
	        assertFalse("Preferred Lanvalix Classic textbook prefix should be 'X' by default.", myConfigSite.isPreferredLanvalixClassicTextbookPrefix());
	        // This is the same folder that setUp writes into its value object snapshot.
	        assertEquals(DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder(),myConfigSite.getDefaultQuestTheme());
	        assertEquals(true, myConfigSite.isShowTopTen());
	        assertEquals(true, myConfigSite.isDefaultBasicSearchToShowMore());
	        assertEquals(false, myConfigSite.isAllowReadingLevelAndInterestLevelSearches());
	        assertEquals(false, myConfigSite.isIncludeTopTenInLibrary());
	        assertEquals(true, myConfigSite.isIncludeNewArrivalsInQuest());
	        assertEquals(true, myConfigSite.isAllowUserCreateLogin());
	        assertEquals(true, myConfigSite.isAllowDigitalResources());
	        assertTrue(myConfigSite.isAllowWebPathExpressThemes());
            // The stored creation date is moved to the last second of its day before comparison,
            // so only the day it falls on is checked, not its time.
            assertEquals(TimestampHelper.getNow(true), TimestampHelper.setToLastSecondOfDay(myConfigSite.getDateCreated()));
            // The two top-ten call-number limits and the material type list all default to null,
            // and call-number limiting is off.
            assertEquals(0,configSiteFinder.getDisplayMyQuestPatronPictures());
            assertEquals(null,configSiteFinder.getTopTenMaterialTypes());
            assertEquals(false,configSiteFinder.isLimitTopTenByCallNumber());
            assertEquals(null,configSiteFinder.getTopTenCallNumberDescription());
            assertEquals(null,configSiteFinder.getTopTenCallNumberEndRange());
            assertEquals(null,configSiteFinder.getTopTenCallNumberStartRange());
            // Refund day counts default to null, while automatic lost-fine creation defaults on
            // for library, textbook and asset.
            assertNull(myConfigSite.getRefundDaysLibrary());
            assertNull(myConfigSite.getRefundDaysTextbook());
            assertTrue(myConfigSite.isAutoCreateLostFineLibrary());
            assertTrue(myConfigSite.isAutoCreateLostFineTextbook());
            assertTrue(myConfigSite.isAutoCreateLostFineAsset());
            assertNull(myConfigSite.getDcpiMemberGUID());
            assertFalse(myConfigSite.isRequireRefundLibraryFineNote());
            assertFalse(myConfigSite.isRequireRefundTextbookFineNote());
            assertNull(myConfigSite.getDcpiAccessControlGUID());
            assertNull(myConfigSite.getTitlewaveLogin());
            assertNull(myConfigSite.getTitlewavePassword());
            // The display flag default is checked on both the created and the reloaded bean.
            // testSafariDisplayFlagDefaultValue checks the same value for a site built by
            // TestSiteHelper.
            assertEquals(1,myConfigSite.getSafariDisplayFlag());
            assertEquals(1,configSiteFinder.getSafariDisplayFlag());
            assertEquals(0, myConfigSite.getCreateFinesUsing());
            assertFalse(myConfigSite.isProrateFineAmtBasedOnCpyCond());
            assertEquals(0, myConfigSite.getAssetCreateFinesUsing());
            assertFalse(myConfigSite.isAssetProrateFineAmtBasedOnDeprVal());
            assertNull(myConfigSite.getCheckoutBlockOverrideCode());
        } finally {
        	//clean up after test
        	if (myConfigSite != null) {
        		// Removed through the entity itself inside finally, so the site goes even when an
        		// assertion above failed.
        		myConfigSite.remove();
        	}
        }        
    }

    /**
     * Make sure the ConfigSiteArchive records are kept as sites are
     * created and their site type flags change.
     * @throws Exception
     */
    public void testConfigSiteArchiveTriggers() throws Exception {
        // Same quoted, unique names as in testCreate, so the archive query is exercised with a
        // single quote in both names.
        String siteName = "test 'Create " + System.currentTimeMillis();
        String siteShortName = "shor'" + RandomHelper.getChars(5);
        
        ConfigSite myConfigSite = null;
        try {
        	// Tracking starts before the four sites are added, so removeAdds in finally deletes
        	// all of them.
        	setup.trackAdds();
        	// create library test site
	        TestSiteLibrary libSite = new TestSiteLibrary();
	        setup.add(libSite);
	        
        	// create textbook test site
	        TestSiteTextbook txtSite = new TestSiteTextbook();
	        setup.add(txtSite);

        	// create asset test site
	        TestSiteAsset astSite = new TestSiteAsset();
	        setup.add(astSite);
	        
	        // The combined site has all three type flags set, unlike the three single-type sites
	        // above.
	        TestSite combo = TestSite.createCombo_ALL();
	        setup.add(combo);
	        
	        // Each prebuilt site's archive row must hold exactly its own type flags and nothing
	        // more.
	        validateConfigSiteArchive(libSite.getSiteID(), libSite.getName(), libSite.getSiteShortName(), true, false, false);
	        validateConfigSiteArchive(txtSite.getSiteID(), txtSite.getName(), txtSite.getSiteShortName(), false, true, false);
	        validateConfigSiteArchive(astSite.getSiteID(), astSite.getName(), astSite.getSiteShortName(), false, false, true);
	        validateConfigSiteArchive(combo.getSiteID(), combo.getName(), combo.getSiteShortName(), true, true, true);
        	        
        	// create new empty site
        	myConfigSite = ConfigSite.create(siteName, siteShortName);
            
            // The archive row for a fresh site has all flags off.
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, false, false, false);

            // now fiddle with the flags on the site and make sure it is updated correctly
            myConfigSite.setLibrarySite(true);
            myConfigSite = EJBHelper.update(myConfigSite);
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, true, false, false);
            
            // Turning the flag back off still leaves 1 in the archive, as the check below expects.
            // Once a flag has been set, the archive row keeps it.
            myConfigSite.setLibrarySite(false);
            myConfigSite = EJBHelper.update(myConfigSite);
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, true, false, false);
            
            // The same set-then-clear sequence repeats for the textbook and asset flags. Each set
            // adds a flag to the archive row and each clear leaves it there.
            myConfigSite.setTextbookSite(true);
            myConfigSite = EJBHelper.update(myConfigSite);
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, true, true, false);
            
            myConfigSite.setTextbookSite(false);
            myConfigSite = EJBHelper.update(myConfigSite);
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, true, true, false);

            myConfigSite.setAssetSite(true);
            myConfigSite = EJBHelper.update(myConfigSite);
            // All three flags are now 1 in the archive even though only the asset flag is
            // currently set on the site.
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, true, true, true);          
            
            myConfigSite.setAssetSite(false);
            myConfigSite = EJBHelper.update(myConfigSite);
            validateConfigSiteArchive(myConfigSite.getSiteID(), siteName, siteShortName, true, true, true);
            
            // now make sure we still have our original records
            validateConfigSiteArchive(libSite.getSiteID(), libSite.getName(), libSite.getSiteShortName(), true, false, false);
            validateConfigSiteArchive(txtSite.getSiteID(), txtSite.getName(), txtSite.getSiteShortName(), false, true, false);
            validateConfigSiteArchive(astSite.getSiteID(), astSite.getName(), astSite.getSiteShortName(), false, false, true);
            validateConfigSiteArchive(combo.getSiteID(), combo.getName(), combo.getSiteShortName(), true, true, true);            
        } finally {
        	//clean up after test
        	if (myConfigSite != null) {
        		// The entity site is removed directly, while the four tracked sites go through
        		// removeAdds.
        		myConfigSite.remove();
        	}
        	setup.removeAdds();
        }        
    }
    
    /**
     * Counts archive rows that match every given column and asserts the count is exactly one, so a
     * missing row, a wrong value in any column or a duplicate row all fail. Names pass through
     * QueryBuffer.makeSafeSQLString and are embedded as N'' literals. The name sort key uses
     * makeSortKey with a limit of 240 and the short-name key uses makeSiteShortNameSortKey. Each
     * boolean becomes 1 or 0.
     */
    private void validateConfigSiteArchive(Long siteID, String siteName, String siteShortName,
            boolean librarySite, boolean textbookSite, boolean assetSite)
    throws Exception {
        StringBuilder sb = new StringBuilder();
        
        // The siteID is appended last and unquoted. StringBuilder turns the Long into its decimal
        // text, for example a key of 42 gives "AND SiteID = 42".
        sb.append("SELECT COUNT(*) FROM ConfigSiteArchive\r\n")
            .append(" WHERE SiteName = N'").append(QueryBuffer.makeSafeSQLString(siteName)).append("'\r\n")
            .append(" AND SiteSortKey = N'").append(StringHelper.makeSortKey(siteName, 240)).append("'\r\n")
            .append(" AND SiteShortName = N'").append(QueryBuffer.makeSafeSQLString(siteShortName)).append("'\r\n")
            .append(" AND SiteShortNameSortKey = N'").append(StringHelper.makeSiteShortNameSortKey(siteShortName)).append("'\r\n")            
            .append(" AND librarySite = ").append(librarySite ? "1" : "0" ).append("\r\n")
            .append(" AND textbookSite = ").append(textbookSite ? "1" : "0" ).append("\r\n")
            .append(" AND assetSite = ").append(assetSite ? "1" : "0" ).append("\r\n")
            .append(" AND SiteID = ").append(siteID);
        
        // The count runs on the suite's shared connection.
        long count = DbUtil.getQueryCount(setup.getConnection(), sb.toString());
        
        // Exactly one matching row is the pass condition.
        assertEquals("ConfigSiteArchive record is wrong", 1, count);
    }
    /**
     * make sure we can't put duplicate site names or site short 
     * names into the database
     * @throws Exception
     */
    public void testUnique() throws Exception {
        
        // No quote in these names. The time suffix and five random characters keep them distinct
        // from other runs.
        String siteName = "test Create " + System.currentTimeMillis();
        String siteShortName = "short" + RandomHelper.getChars(5);
        
        ConfigSite myConfigSite = null;
        try {
            // create new empty site
            myConfigSite = ConfigSite.create(siteName, siteShortName);
            
            // now find
            ConfigSite configSiteFinder = ConfigSite.findByPrimaryKey(myConfigSite.getSiteID());
            assertEquals("site name not set properly by create.", siteName, configSiteFinder.getSiteName());

            // now try dups
            try {
                // Reuses the site name with a new random short name, and creation must throw
                // BaseException. If it succeeds instead, fail is reached. The empty catch is the
                // pass path.
                myConfigSite = ConfigSite.create(siteName, RandomHelper.getChars(10));
                fail("We violated the unique field constraint on site name - should get CreateException");
            } catch (BaseException ce) {
            }
            
            // now try short name dups
            try {
                // The reverse case: a new random name with a short name already in use must also
                // throw.
                myConfigSite = ConfigSite.create(RandomHelper.getChars(10), siteShortName);
                fail("We violated the unique field constraint on site short name - should get CreateException");
            } catch (BaseException ce) {
            }
            
        } finally {
            //clean up after test
            EJBHelper.removeNoThrow(myConfigSite);
        }
    }

    public void testSettersTopTenMaterialTypes() throws Exception {
        String siteName = "test Create " + System.currentTimeMillis();
        
        ConfigSite myConfigSite = null;
        try {
            // create new empty site
            myConfigSite = ConfigSite.create(siteName, RandomHelper.getChars(10));
            
            // An empty type array produces a list whose raw form reads back as the empty string
            // after the reload.
            BibTypeList bibTypeList = BibTypeList.getInstance(new BibType.Type[0]);
            myConfigSite.setTopTenMaterialTypes(bibTypeList);
            myConfigSite = EJBHelper.update(myConfigSite);
            // The cache is invalidated and the reference nulled before the find by key, so the
            // check reads the row from the database rather than a cached bean.
            EJBHelper.invalidateEntityCache(ConfigSite.class);
            //make sure we have a fresh copy
            Long siteID = myConfigSite.getSiteID();
            myConfigSite = null;
            myConfigSite = ConfigSite.findByPrimaryKey(siteID);
            
            assertEquals("", myConfigSite.getTopTenMaterialTypes().getRawList());
            
            //Test if value setter can set Top Ten Material Types after site has been created
            bibTypeList = BibTypeList.getInstance((String)null);
            myConfigSite.setTopTenMaterialTypes(bibTypeList);
            myConfigSite = EJBHelper.update(myConfigSite);
            EJBHelper.invalidateEntityCache(ConfigSite.class);
            //make sure we have a fresh copy
            myConfigSite = null;
            myConfigSite = ConfigSite.findByPrimaryKey(siteID);
            assertEquals("", myConfigSite.getTopTenMaterialTypes().getRawList());
            
            //Test if null will change the value or not 
            myConfigSite.setTopTenMaterialTypes(null);
            myConfigSite = EJBHelper.update(myConfigSite);
            EJBHelper.invalidateEntityCache(ConfigSite.class);
            //make sure we have a fresh copy
            myConfigSite = null;
            myConfigSite = ConfigSite.findByPrimaryKey(siteID);
            assertEquals(null, myConfigSite.getTopTenMaterialTypes());
            
        } finally {
            //clean up after test
            EJBHelper.removeNoThrow(myConfigSite);
        }
    }

    public void testSetters() throws Exception {
        
        String siteName = "test Create " + System.currentTimeMillis();
        
        ConfigSite myConfigSite = null;
        // The patron and the alternate site type are built before the try, so a failure while
        // creating them skips the finally block.
        TestPatron patron = TestPatron.getInstance();
        Timestamp yesterday = TimestampHelper.getYesterday();
        
        //create an alternateSiteType for the site to be used
        AlternateSiteType alternateSiteType = null;
        // A real alternate site type row is created so its key satisfies the foreign key that
        // testAlternateSiteTypeForeignKey shows is enforced.
        alternateSiteType = new AlternateSiteType("AST Test");
        alternateSiteType = EJBHelper.create(alternateSiteType);
        Long astID = alternateSiteType.getAlternateSiteTypeID();
        
        try {
        	
        	// The patron is registered through the suite setup so it exists before being named
        	// principal patron. finally removes it with EntityTestSetup.remove.
        	ConfigSiteTest.setup.add(patron);
        	
            // create new empty site
            myConfigSite = ConfigSite.create(siteName, RandomHelper.getChars(10));

            // now set some fun values
            myConfigSite.setSiteShortName("monkeybutt2");  // make sure it gets truncated
            myConfigSite.setAllowDistrictCircs(true);
            myConfigSite.setShowUserField1(true);
            myConfigSite.setShowUserField2(true);
            myConfigSite.setShowUserField3(false);
            myConfigSite.setShowUserField4(true);
            myConfigSite.setShowUserField5(true);
            myConfigSite.setCleanupTitleOnCopyDelete(false);
            myConfigSite.setHoldNoticeMessage("Stuff");
            myConfigSite.setHoldNoticeSalutation("Hello");
            myConfigSite.setUseAcceleratedReader(true);
            myConfigSite.setUseReadingCounts(true);
            myConfigSite.setTextbookMaxCheckouts(10);
            myConfigSite.setTextbookBlockOnFinesOrOverdues(true);
            myConfigSite.setTextbookAutoDemoteCopyCondition(true);
            myConfigSite.setTextbookCircsForNew(2);
            myConfigSite.setTextbookCircsForGood(3);
            myConfigSite.setTextbookCircsForFair(4);
            myConfigSite.setTextbookCircsForPoor(5);
            // A raw system date ID. The test only checks that it round-trips unchanged.
            myConfigSite.setDefaultSystemDateID(new Long(152));
            // Both the textbook and library flags are set, and the assertions after the reload
            // expect both to stay true.
            myConfigSite.setTextbookSite(true);
            myConfigSite.setLibrarySite(true);
            myConfigSite.setRequireRefundLibraryFineNote(true);
            myConfigSite.setRequireRefundTextbookFineNote(true);
            myConfigSite.setUseBiblionasium(false);
            myConfigSite.setBiblionasiumSupervisor(new Long(22));            
            // Site type 1 must already exist, because testForeignKey shows an unknown site type ID
            // is rejected on update.
            myConfigSite.setSiteTypeID(new Long(1));
            myConfigSite.setAlternateSiteTypeID(astID);
            myConfigSite.setReserveLeadTime(55);
            myConfigSite.setUseLexile(true);
            myConfigSite.setUseFountasAndPinnell(true);
            myConfigSite.setEnableSearchSuggestionsInQuest(false);
            myConfigSite.setReceiptFormat(1);
            myConfigSite.setReceiptHeader("Test Header");
            myConfigSite.setReceiptNote("Test Note");
            myConfigSite.setReceiptShowPatronNameBarcode(true);
            myConfigSite.setReceiptShowTitle(true);
            myConfigSite.setAddressLine1("address line 1");
            myConfigSite.setAddressLine2("address line 2");
            myConfigSite.setCity("city");
            myConfigSite.setState("state");
            myConfigSite.setZip("zip");
            myConfigSite.setPatronSymbologyCode(2);
            myConfigSite.setPatronSymbologyPrefixSize(3);
            String testEmailHoldsReplyName = "Holds Administrator";
            String testEmailHoldsReplyAddress = "holdsadmin@testmail.com";
            String testEmailCOOMUFReplyName = "Notices Administrator";
            String testEmailCOOMUFReplyAddress = "noticesadmin@testmail.com";
            myConfigSite.setEmailHoldsReplyName(testEmailHoldsReplyName);
            myConfigSite.setEmailHoldsReplyAddress(testEmailHoldsReplyAddress);
            myConfigSite.setEmailCOOMUFReplyName(testEmailCOOMUFReplyName);
            myConfigSite.setEmailCOOMUFReplyAddress(testEmailCOOMUFReplyAddress);
            myConfigSite.setOverdueToLostEnable(true);
            myConfigSite.setOverdueToLostDays(13);
            myConfigSite.setAllowDistrictAssetCircs(true);
            // The principal patron ID comes from the patron registered above, so it names an
            // existing row.
            myConfigSite.setPrincipalPatronID(patron.getPatronID());
            myConfigSite.setAllowRPSSearch(true);
            myConfigSite.setAllowAREnterprise(true);
	        myConfigSite.setAllowRCEnterprise(true);
	        myConfigSite.setAllowTitlePeek(true);
            myConfigSite.setDisplayReviewNameOption(2);
            myConfigSite.setVisualSearchDisplay(1);
            myConfigSite.setSiteStateIdentifier("state identifier");
            myConfigSite.setUploadStats(false);
            myConfigSite.setPreferredLanvalixClassicTextbookPrefix(true);
            myConfigSite.setModifiedStatsUpload(true);
            myConfigSite.setDefaultQuestTheme("Ocean Theme");
            myConfigSite.setAllowUserCreateLogin(false);
            myConfigSite.setAllowWebPathExpressThemes(false);
            // Of the three view flags, only the class view is true.
            // testTextbookCircViewCheckConstraint shows that an update with all three false is
            // rejected.
            myConfigSite.setTextbookCircViewToClass(true);
            myConfigSite.setTextbookCircViewToTeacher(false);
            myConfigSite.setTextbookCircViewToPatron(false);
            myConfigSite.setAllowTextbookConsumableCheckout(false);
            // Compared with equals after the reload, so the stored value must keep the Timestamp
            // exactly, fractional part included. The same applies to the reserves ceiling date
            // below.
            myConfigSite.setLastRefundNoticesProcessed(yesterday);
            myConfigSite.setLogoFileName("stuff like that");
            myConfigSite.setEBookGuestPassword("fred");
            myConfigSite.setDisplayMyQuestPatronPictures(1);
            // Two types are stored, and the reload compares raw list strings rather than the list
            // objects.
            BibTypeList bibTypeList = BibTypeList.getInstance(new BibType.Type[] {BibType.Type.BOOK, BibType.Type.EQUIPMENT});
            myConfigSite.setTopTenMaterialTypes(bibTypeList);
            myConfigSite.setDcpiMemberGUID("this is a guid");
            myConfigSite.setDcpiAccessControlGUID("this is an ACG");
            myConfigSite.setSafariDisplayFlag(2);
            myConfigSite.setDisplayTitlePeekInCheckin(true);
            myConfigSite.setDisplayTitlePeekInCheckoutInCheckout(true);
            myConfigSite.setDisplayTitlePeekInCheckoutInItemsOut(true);
            myConfigSite.setAllowTextbookCheckoutByISBN(true);
            myConfigSite.setEnableDailyHoldsReminder(true);
            myConfigSite.setEnableReadyScanCheckIn(false);
            myConfigSite.setReservesCeilingDate(yesterday);
            myConfigSite.setEnableReservesCeilingDate(true);
            myConfigSite.setLanvalixShelfCleanupEnabled(true);
            
            // One update persists every value above. Cache invalidation, a nulled reference and a
            // find by key then make each getter below read the database.
            myConfigSite = EJBHelper.update(myConfigSite);
            EJBHelper.invalidateEntityCache(ConfigSite.class);
            //make sure we have a fresh copy
            Long siteID = myConfigSite.getSiteID();
            myConfigSite = null;
            myConfigSite = ConfigSite.findByPrimaryKey(siteID);
            
            // now test values
            assertEquals(true,myConfigSite.isAllowDistrictCircs());
            // The short name comes back cut to ten characters.
            assertEquals("site short name should get truncated nicely for us","monkeybutt", myConfigSite.getSiteShortName());
            assertEquals(true,myConfigSite.isShowUserField1());
            assertEquals(true,myConfigSite.isShowUserField2());
            assertEquals(false,myConfigSite.isShowUserField3());
            assertEquals(true,myConfigSite.isShowUserField4());
            assertEquals(true,myConfigSite.isShowUserField5());
            assertEquals(true,myConfigSite.isUseAcceleratedReader());
            assertEquals(true,myConfigSite.isUseReadingCounts());
            assertEquals(false,myConfigSite.isCleanupTitleOnCopyDelete());
            // Compared as Long objects, so both the value and the boxed type must match.
            assertEquals(new Long(1),myConfigSite.getSiteTypeID());
            assertEquals(astID,myConfigSite.getAlternateSiteTypeID());
            assertEquals("Stuff",myConfigSite.getHoldNoticeMessage());
            assertEquals("Hello",myConfigSite.getHoldNoticeSalutation());
            assertEquals(55,myConfigSite.getReserveLeadTime());
            assertEquals(true,myConfigSite.isUseLexile());
            assertEquals(true,myConfigSite.isUseFountasAndPinnell());
            assertEquals(false,myConfigSite.isEnableSearchSuggestionsInQuest());
            assertEquals(10,myConfigSite.getTextbookMaxCheckouts());
            assertEquals(true,myConfigSite.isTextbookBlockOnFinesOrOverdues());
            assertEquals(true,myConfigSite.isTextbookAutoDemoteCopyCondition());
            assertEquals(2,myConfigSite.getTextbookCircsForNew());
            assertEquals(3,myConfigSite.getTextbookCircsForGood());
            assertEquals(4,myConfigSite.getTextbookCircsForFair());
            assertEquals(5,myConfigSite.getTextbookCircsForPoor());
            assertEquals(new Long(152),myConfigSite.getDefaultSystemDateID());
            assertEquals("address line 1", myConfigSite.getAddressLine1());
            assertEquals("address line 2", myConfigSite.getAddressLine2());
            assertEquals("city", myConfigSite.getCity());
            assertEquals("state", myConfigSite.getState());
            assertEquals("zip", myConfigSite.getZip());
            assertEquals(2, myConfigSite.getPatronSymbologyCode());
            assertEquals(3, myConfigSite.getPatronSymbologyPrefixSize());
            assertTrue("textbookSite", myConfigSite.isTextbookSite());
            assertTrue("librarySite", myConfigSite.isLibrarySite());
            assertTrue("image checkin", myConfigSite.isDisplayTitlePeekInCheckin());
            assertTrue("image check out", myConfigSite.isDisplayTitlePeekInCheckoutInCheckout());
            assertTrue("image items out", myConfigSite.isDisplayTitlePeekInCheckoutInItemsOut());
            assertTrue("allowCheckoutByISBN", myConfigSite.isAllowTextbookCheckoutByISBN());
            assertEquals(true,myConfigSite.isReceiptShowPatronNameBarcode());
            assertEquals(true,myConfigSite.isReceiptShowTitle());
            assertEquals("Test Header",myConfigSite.getReceiptHeader());
            assertEquals("Test Note",myConfigSite.getReceiptNote());
            assertTrue(myConfigSite.isOverdueToLostEnable());
            assertEquals(13, myConfigSite.getOverdueToLostDays());
            assertEquals(1 , myConfigSite.getReceiptFormat());
            // Each email reply field must round-trip as set.
            assertEquals("Email Holds replay name", testEmailHoldsReplyName, myConfigSite.getEmailHoldsReplyName());
            assertEquals("Email Holds replay address", testEmailHoldsReplyAddress, myConfigSite.getEmailHoldsReplyAddress());
            assertEquals("Email COOMUF replay name", testEmailCOOMUFReplyName, myConfigSite.getEmailCOOMUFReplyName());
            assertEquals("Email COOMUF replay address", testEmailCOOMUFReplyAddress, myConfigSite.getEmailCOOMUFReplyAddress());
            assertEquals(true, myConfigSite.isAllowDistrictAssetCircs());
            assertEquals(patron.getPatronID(), myConfigSite.getPrincipalPatronID());
            assertEquals(true, myConfigSite.isAllowAREnterprise());
	        assertEquals(true, myConfigSite.isAllowRCEnterprise());
	        assertEquals(true, myConfigSite.isAllowTitlePeek());
	        assertEquals(2 , myConfigSite.getDisplayReviewNameOption());
	        assertEquals(1 , myConfigSite.getVisualSearchDisplay());
	        assertEquals("state identifier", myConfigSite.getSiteStateIdentifier());
	        assertFalse("Upload stats should be false", myConfigSite.isUploadStats());
	        assertTrue("Modified Stats Upload should be true.", myConfigSite.isModifiedStatsUpload());
	        assertTrue("Modified preferred Lanvalix Classic textbook prefix should be 'T'", myConfigSite.isPreferredLanvalixClassicTextbookPrefix());
	        assertEquals("Ocean Theme", myConfigSite.getDefaultQuestTheme());
	        assertFalse("Allow user to create own login", myConfigSite.isAllowUserCreateLogin());
	        assertFalse("Allow user to see web path themes", myConfigSite.isAllowWebPathExpressThemes());
	        assertFalse("to teacher", myConfigSite.isTextbookCircViewToTeacher());
	        assertFalse("to patron", myConfigSite.isTextbookCircViewToPatron());
	        assertFalse("consumable", myConfigSite.isAllowTextbookConsumableCheckout());
	        assertFalse("Use Biblionasium", myConfigSite.isUseBiblionasium());
	        assertEquals(new Long(22), myConfigSite.getBiblionasiumSupervisor());
	        assertTrue("to class", myConfigSite.isTextbookCircViewToClass());
	        assertEquals("LastRefundNoticesProcessed", yesterday, myConfigSite.getLastRefundNoticesProcessed());
	        assertEquals("stuff like that", myConfigSite.getLogoFileName());
	        assertEquals("fred", myConfigSite.getEBookGuestPassword());
	        assertEquals(1, myConfigSite.getDisplayMyQuestPatronPictures());
            // Raw list strings are compared because the reloaded list is a different object.
            assertEquals(bibTypeList.getRawList(),myConfigSite.getTopTenMaterialTypes().getRawList());
            assertEquals("this is a guid", myConfigSite.getDcpiMemberGUID());
            assertEquals("this is an ACG", myConfigSite.getDcpiAccessControlGUID());
            assertTrue(myConfigSite.isRequireRefundLibraryFineNote());
            assertTrue(myConfigSite.isRequireRefundTextbookFineNote());
            assertTrue(myConfigSite.isEnableDailyHoldsReminder());
            assertFalse(myConfigSite.isEnableReadyScanCheckIn());
            assertEquals("ReservesCeilingDate",yesterday,myConfigSite.getReservesCeilingDate());
	       
            assertEquals(2, myConfigSite.getSafariDisplayFlag());
            assertTrue(myConfigSite.isEnableReservesCeilingDate());
            assertTrue(myConfigSite.isLanvalixShelfCleanupEnabled());
        } finally {
        	//clean up after test
            EJBHelper.removeNoThrow(myConfigSite);
            EJBHelper.removeNoThrow(alternateSiteType);
            EntityTestSetup.remove(patron);
        }        
    }
    /**
     * Test the findAll method.
     * 
     * @throws Exception
     */
    public void testFindAll() throws Exception {
        // Set when findAll returns the setUp site and the second site respectively with matching
        // values. Both must be true at the end.
        boolean foundFirst = false, foundSecond = false;
        ConfigSite foundConfigSite = null;
        ConfigSiteVO foundConfigSiteValue = null;

        // Replaces the setUp snapshot with a fresh one from the current bean, dropping the theme
        // that setUp set locally.
        configSiteValue = configSite.getConfigSiteValue();

        // The second site gets a time-stamped name and a random short name, so it can coexist with
        // the setUp site.
        ConfigSite configSite2 = ConfigSite.create(SITE_NAME + System.currentTimeMillis(), RandomHelper.getChars(10));
        
        // make sure we default to true
        assertEquals("Classic DEL EXPIRED should default to true", true, configSite2.isDeleteExpiredHolds());
        assertEquals("default ILL delivery methods", 0, configSite2.getDefaultILLdeliveryMethod());
        
        // Store the user fields
        configSite2.setUserField1Prompt(USER_FIELD_1_PROMPT);
        configSite2.setUserField2Prompt(USER_FIELD_2_PROMPT);
        configSite2.setUserField3Prompt(USER_FIELD_3_PROMPT);
        configSite2.setUserField4Prompt(USER_FIELD_4_PROMPT);
        
        configSite2.setDefaultDaysOpen(DEFAULT_DAYS_OPEN);
        configSite2.setDefaultOpeningTime(DEFAULT_OPENING_TIME);
        configSite2.setDefaultClosingTime(DEFAULT_CLOSING_TIME);
        configSite2.setDisplayPatronPictures(0);
        configSite2.setDeleteExpiredHolds(true);
        configSite2.setDeleteExpiredHoldsDays(14);
        configSite2.setDefaultILLdeliveryMethod(0);
        // A lead time of 44 makes this site's value object differ from the first site's.
        configSite2.setReserveLeadTime(44);        
        
        configSite2 = EJBHelper.update(configSite2);
        
        // The key is captured before the try, because finally removes the site through its
        // reference.
        Long configSite2ID = configSite2.getSiteID();
        try {
        	// Snapshot taken after the update, to compare against what findAll returns.
        	ConfigSiteVO configSiteValue2 = configSite2.getConfigSiteValue();
	
	        // Scans every site and matches the two by key. Other rows in the table are skipped.
	        for (Iterator itr = ConfigSite.findAll().iterator(); itr.hasNext();) {
	            foundConfigSite = (ConfigSite) itr.next();
	            if (configSiteId.equals(foundConfigSite.getSiteID())) {
	                foundConfigSiteValue = foundConfigSite.getConfigSiteValue();
	                // A mismatch fails with both value objects printed for comparison.
	                if (!configSiteValue.equals(foundConfigSiteValue)) {
	                    fail("Site information did not match.\nfoundConfigSiteValue countained: " + foundConfigSiteValue.toString()
	                            + "\nconfigSiteValue contained: " + configSiteValue);
	                }
	                foundFirst = true;
	            } else if(configSite2ID.equals(foundConfigSite.getSiteID())) {
	                foundConfigSiteValue = foundConfigSite.getConfigSiteValue();
                    assertEquals(configSiteValue2, foundConfigSiteValue);
	                foundSecond = true;
	            }
	            // Reads configSite, the setUp bean, on every pass, so this checks the value setUp
	            // stored rather than each found site.
	            assertEquals("Bad Display Patron Pictures value", 0, configSite.getDisplayPatronPictures());
	        }
	        assertTrue("Did not find both ConfigSite records from findAll", foundFirst && foundSecond);
        } finally {
        	// now delete the second one
        	configSite2.remove();
        }
    }
    
    /**
     * Test the findAll method for site name 
     * sort order.
     * 
     * @throws Exception
     */
    public void testFindAllSortOrder() throws Exception {
        ConfigSite site1 = null;
        ConfigSite site2 = null;
        ConfigSite site3 = null;
        
        try {
	        // The three names are created out of alphabetical order, so a findAll that returned
	        // insertion order would fail the check below.
	        site1 = ConfigSite.create("Zebra", RandomHelper.getChars(10));
	        site2 = ConfigSite.create("Alligator", RandomHelper.getChars(10));
	        site3 = ConfigSite.create("Dog", RandomHelper.getChars(10));
	
	        ConfigSite lastSite = null;
	        ConfigSite currentSite = null;
	        // Every adjacent pair must have strictly increasing sort keys. Two rows with equal
	        // keys anywhere in the table also fail, not only the three added here.
	        for (Iterator itr = ConfigSite.findAll().iterator(); itr.hasNext();) {
	            currentSite = (ConfigSite) itr.next();
	            // The first site has nothing to compare against, so checking starts with the
	            // second.
	            if (lastSite != null) {
	            	//negative means should be before
	                assertTrue("Sites not in alphabetical order: "
                            + lastSite.getSiteName() + " should NOT be before " + currentSite.getSiteName(), lastSite
                            .getSiteSortKey().compareTo(currentSite.getSiteSortKey()) < 0);
	            }
	            lastSite = currentSite;
	        }
        } finally {
        	//cleanup after ourselves
        	EJBHelper.removeNoThrow(site1);
        	EJBHelper.removeNoThrow(site2);
        	EJBHelper.removeNoThrow(site3);
        }
    }
    /**
     * Test the truncation of the site sort keys.
     *
     **/
    public void testSiteSortKeyTruncation() throws Exception {
        ConfigSite site = null;
        // 239 random characters plus "1" make a 240-character name. The expected key is the key of
        // the first 239 characters followed by "0", so the last position holds 0 instead of the
        // key of "1".
        String siteName = RandomHelper.getChars(239);
        // Nine characters plus "11" make an eleven-character short name. The expected key is the
        // key of the first nine characters followed by "1", matching the ten-character cut shown
        // in testSetters.
        String siteShortName = RandomHelper.getChars(9);
        try {
            site = ConfigSite.create(siteName + "1", siteShortName + "11");
            assertEquals("Site name should not overflow in sort key", StringHelper.makeSortKey(siteName, 9999) + "0", site.getSiteSortKey());
            assertEquals("Site short name should not overflow in sort key", StringHelper.makeSortKey(siteShortName, 9999) + "1", site.getSiteShortNameSortKey());
        } finally {
            //clean up after test
            EJBHelper.removeNoThrow(site);
        }        
    }

    /**
     * Test the truncation of a long default quest theme name.
     *
     **/
    public void testLongThemeNameError() throws Exception {
        String siteName = "test Create " + System.currentTimeMillis();
        String siteShortName = "short" + RandomHelper.getChars(5);
        
        ConfigSite myConfigSite = null;
        try {
            // create new empty site
            myConfigSite = ConfigSite.create(siteName, siteShortName);
            
            // longest theme name is 24 characters
            myConfigSite.setDefaultQuestTheme("123456789012345678901234");
            assertEquals("123456789012345678901234", myConfigSite.getDefaultQuestTheme());
            
            // now try truncating a really long one
            myConfigSite.setDefaultQuestTheme("1234567890123456789smokie");
            assertEquals("1234567890123456789smoki", myConfigSite.getDefaultQuestTheme());
            
        } finally {
            //clean up after test
            EJBHelper.removeNoThrow(myConfigSite);
        }        
    }
    /**
     * Test the foreign key to site type.
     *
     **/
    public void testForeignKey() throws Exception {
        String siteName = "test Create " + System.currentTimeMillis();
        String siteShortName = "short" + RandomHelper.getChars(5);
        
        ConfigSite myConfigSite = null;
        try {
            // create new empty site
            myConfigSite = ConfigSite.create(siteName, siteShortName);
            
            // test the foreign key to site type
            try {
                // The test expects no site type row to exist for 9999, so the update must throw.
                // fail raises AssertionFailedError, an Error rather than an Exception, so it
                // escapes the catch below and the test fails if the update succeeds.
                myConfigSite.setSiteTypeID(new Long(9999));
                myConfigSite = EJBHelper.update(myConfigSite);
                fail("should have gotten foreign key constraint");
            } catch (Exception ex) {
                
            }
            
        } finally {
            //clean up after test
            EJBHelper.removeNoThrow(myConfigSite);
        }        
    }
    
    /**
     * Test the foreign key to alternate site type.
     *
     **/
    public void testAlternateSiteTypeForeignKey() throws Exception {
        String siteName = "test Create " + System.currentTimeMillis();
        String siteShortName = "short" + RandomHelper.getChars(5);
        
        ConfigSite myConfigSite = null;
        try {
            // create new empty site
            myConfigSite = ConfigSite.create(siteName, siteShortName);
            
            // test the foreign key to alternate site type
            try {
                // Same check for the alternate site type foreign key, with the same 9999 key and
                // the same catch behaviour.
                myConfigSite.setAlternateSiteTypeID(new Long(9999));
                myConfigSite = EJBHelper.update(myConfigSite);
                fail("should have gotten foreign key constraint");
            } catch (Exception ex) {
                
            }
            
        } finally {
            //clean up after test
            EJBHelper.removeNoThrow(myConfigSite);
        }        
    }
    
    public void testSetSortableUserPrompts() throws Exception {
        // the sort key of a full length prompt ends in a zero
        // in place of its last character

        ConfigSite site = null;
        // One random base per user field, five in all.
        String[] prompts = new String[5];
        try {
            site = ConfigSite.create(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
            
            for (int i = 0; i < prompts.length; i++) {
                // 59 random characters plus "1" make a 60-character prompt. The expected key is
                // the key of the 59 characters followed by "0".
                prompts[i] = RandomHelper.getChars(59);
            }
                    
            site.setUserField1Prompt(prompts[0] + "1");
            site.setUserField2Prompt(prompts[1] + "1");
            site.setUserField3Prompt(prompts[2] + "1");
            site.setUserField4Prompt(prompts[3] + "1");
            site.setUserField5Prompt(prompts[4] + "1");

            // The keys are read from the reference returned by update, with no reload.
            site = EJBHelper.update(site);
            
            assertEquals(StringHelper.makeSortKey(prompts[0], 9999) + "0", site.getUserField1PromptSortKey());
            assertEquals(StringHelper.makeSortKey(prompts[1], 9999) + "0", site.getUserField2PromptSortKey());
            assertEquals(StringHelper.makeSortKey(prompts[2], 9999) + "0", site.getUserField3PromptSortKey());
            assertEquals(StringHelper.makeSortKey(prompts[3], 9999) + "0", site.getUserField4PromptSortKey());
            assertEquals(StringHelper.makeSortKey(prompts[4], 9999) + "0", site.getUserField5PromptSortKey());
        } finally {
            EJBHelper.removeNoThrow(site);
        }
    }
	
    public void testSetTitleDetailSettings() throws Exception {
        ConfigSite site = null;
        try {
            site = ConfigSite.create(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
            
            // make sure the default values are set right
            assertEquals("Detail Explore Order", 1, site.getDetailExploreOrder());
            assertFalse("Detail Explore Always Show", site.isDetailExploreAlwaysShow());
            assertEquals("Detail Quiz Info Order", 0, site.getDetailQuizInfoOrder());
            assertFalse("Detail Quiz Info Always Show", site.isDetailQuizInfoAlwaysShow());
            assertEquals("Detail Publication Info Order", 2, site.getDetailPublicationInfoOrder());
            assertTrue("Detail Publication Info Always Show", site.isDetailPublicationInfoAlwaysShow());
            assertEquals("Detail Awards Order", 0, site.getDetailAwardsOrder());
            assertFalse("Detail Awards Always Show", site.isDetailAwardsAlwaysShow());
            assertEquals("Detail Additional Info Order", 3, site.getDetailAdditionalInfoOrder());
            assertFalse("Detail Additional Info Always Show", site.isDetailAdditionalInfoAlwaysShow());

            // now set some things
            site.setDetailExploreOrder(2);
            site.setDetailExploreAlwaysShow(true);
            site.setDetailQuizInfoOrder(3);
            site.setDetailQuizInfoAlwaysShow(true);
            site.setDetailPublicationInfoOrder(5);
            site.setDetailPublicationInfoAlwaysShow(false);
            site.setDetailAwardsOrder(1);
            site.setDetailAwardsAlwaysShow(true);
            site.setDetailAdditionalInfoOrder(4);
            site.setDetailAdditionalInfoAlwaysShow(false);

            // now commit to the database
            site = EJBHelper.update(site);
            
            // and make sure they stick
            assertEquals("Detail Explore Order", 2, site.getDetailExploreOrder());
            assertTrue("Detail Explore Always Show", site.isDetailExploreAlwaysShow());
            assertEquals("Detail Quiz Info Order", 3, site.getDetailQuizInfoOrder());
            assertTrue("Detail Quiz Info Always Show", site.isDetailQuizInfoAlwaysShow());
            assertEquals("Detail Publication Info Order", 5, site.getDetailPublicationInfoOrder());
            assertFalse("Detail Publication Info Always Show", site.isDetailPublicationInfoAlwaysShow());
            assertEquals("Detail Awards Order", 1, site.getDetailAwardsOrder());
            assertTrue("Detail Awards Always Show", site.isDetailAwardsAlwaysShow());
            assertEquals("Detail Additional Info Order", 4, site.getDetailAdditionalInfoOrder());
            assertFalse("Detail Additional Info Always Show", site.isDetailAdditionalInfoAlwaysShow());
            
        } finally {
            EJBHelper.removeNoThrow(site);
        }
    }
    
    public void testBarcodeSymbologyFieldsForIteration70() throws Exception {
    	Long siteID2 = null;
    	try {
    		//create new site and test each one of its symbology fields
    		siteID2 = TestSiteHelper.addSite();
    		ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
    		Connection conn = setup.getConnection();
    		// For each field, the call passes the ConfigSite table, its SiteID key column, and a
    		// column and property name that are the same string.
    		AutoEntityTestHelper.autoTestintField(conn, cs, siteID2, new Integer(1), false, "ConfigSite", "SiteID", "LibrarySymbologyCode", "LibrarySymbologyCode");
    		// Identical to the other calls except that it fetches the connection from setup again
    		// rather than using conn.
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, siteID2, new Integer(0), false, "ConfigSite", "SiteID", "LibrarySymbologyPrefixSize", "LibrarySymbologyPrefixSize");
    		AutoEntityTestHelper.autoTestintField(conn, cs, siteID2, new Integer(14), false, "ConfigSite", "SiteID", "LibrarySymbologyTotalLength", "LibrarySymbologyTotalLength");
    		// The string variant takes a null and true before the Integer 12, and an extra
    		// trailing false.
    		AutoEntityTestHelper.autoTestStringField(conn, cs, siteID2, null, true, new Integer(12), "ConfigSite", "SiteID", "LibrarySymbologyPrefix", "LibrarySymbologyPrefix", false);
    		AutoEntityTestHelper.autoTestStringField(conn, cs, siteID2, null, true, new Integer(12), "ConfigSite", "SiteID", "TextbookSymbologyPrefix", "TextbookSymbologyPrefix", false);
    		AutoEntityTestHelper.autoTestintField(conn, cs, siteID2, new Integer(14), false, "ConfigSite", "SiteID", "TextbookSymbologyTotalLength", "TextbookSymbologyTotalLength");    		
    		AutoEntityTestHelper.autoTestStringField(conn, cs, siteID2, null, true, new Integer(12), "ConfigSite", "SiteID", "PatronSymbologyPrefix", "PatronSymbologyPrefix", false);
    		AutoEntityTestHelper.autoTestintField(conn, cs, siteID2, new Integer(14), false, "ConfigSite", "SiteID", "PatronSymbologyTotalLength", "PatronSymbologyTotalLength");
    		
    	} finally {
    		
    		setup.removeSiteBackDoor(siteID2);
    	}
    }
    
    public void testSetPrefixAdjustsSize() throws Exception {
    	// Works on the suite's standing site rather than creating a new one.
    	Long siteID = setup.getSiteID();
    	ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
    	// The prefix size follows the prefix length: "FOUR" gives 4 and "ASDFG" gives 5, checked
    	// after each update.
    	cs.setLibrarySymbologyPrefix("FOUR");
    	cs = EJBHelper.update(cs);
    	assertEquals(4, cs.getLibrarySymbologyPrefixSize());
    	cs.setLibrarySymbologyPrefix("ASDFG");
    	cs = EJBHelper.update(cs);
    	assertEquals(5, cs.getLibrarySymbologyPrefixSize());
    	
    	// The same two-step check runs for the textbook prefix.
    	cs.setTextbookSymbologyPrefix("FOUR");
    	cs = EJBHelper.update(cs);
    	assertEquals(4, cs.getTextbookSymbologyPrefixSize());
    	cs.setTextbookSymbologyPrefix("ASDFG");
    	cs = EJBHelper.update(cs);
    	assertEquals(5, cs.getTextbookSymbologyPrefixSize());
    	
    	// And again for the patron prefix.
    	cs.setPatronSymbologyPrefix("FOUR");
    	cs = EJBHelper.update(cs);
    	assertEquals(4, cs.getPatronSymbologyPrefixSize());
    	cs.setPatronSymbologyPrefix("ASDFG");
    	cs = EJBHelper.update(cs);
    	assertEquals(5, cs.getPatronSymbologyPrefixSize());
    }
    
    public void testReceiptHeaderAndNote() throws Exception {
    	//use setup site instead of new site 
    	ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
    	// The originals are saved before any change so finally can write them back to the standing
    	// site.
    	String origReceiptNote = cs.getConfigSiteValue().getReceiptNote();
    	String origReceiptHeader = cs.getConfigSiteValue().getReceiptHeader();
    	try {
    		// The note is checked with 256 and the header with 38, and both pass true as the final
    		// argument, unlike the symbology string checks.
    		AutoEntityTestHelper.autoTestStringField(setup.getConnection(), cs,  setup.getSiteID(), null, true, new Integer(256), "ConfigSite", "SiteID", "ReceiptNote", "ReceiptNote", true);
    		AutoEntityTestHelper.autoTestStringField(setup.getConnection(), cs,  setup.getSiteID(), null, true, new Integer(38), "ConfigSite", "SiteID", "ReceiptHeader", "ReceiptHeader", true);
    	} finally {
    		// The saved values are restored through setters and one update, even when a check
    		// above failed.
    		cs.setReceiptNote(origReceiptNote);
    		cs.setReceiptHeader(origReceiptHeader);
    		EJBHelper.update(cs);
    	}
    }
    
    public void testInventoryParams() throws Exception {
    	//use setup site instead of new site 
    	ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
    	// The originals are kept for the restore in finally, because these checks run on the
    	// standing site.
    	int origInventoryDewey = cs.getConfigSiteValue().getInventoryDifferencesInDewey();
    	int origInventoryShelfOrder = cs.getConfigSiteValue().getInventoryCheckShelfOrder();
    	try {
    		// Both inventory fields are checked with an Integer of 0.
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, setup.getSiteID(), new Integer(0),false, "ConfigSite", "SiteID","InventoryDifferencesInDewey" ,"InventoryDifferencesInDewey" );
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, setup.getSiteID(), new Integer(0),false, "ConfigSite", "SiteID","InventoryCheckShelfOrder" ,"InventoryCheckShelfOrder" );
    	} finally {
    		cs.setInventoryCheckShelfOrder(origInventoryShelfOrder);
    		cs.setInventoryDifferencesInDewey(origInventoryDewey);
    		EJBHelper.update(cs);
    	}
    }
   
    public void testLanguageInfo() throws Exception {
    	//use setup site instead of new site 
    	ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
    	// The originals of the three restored fields are saved here.
    	int origDefaultLang = cs.getConfigSiteValue().getDefaultLanguage();
    	boolean origAllowFrench = cs.getConfigSiteValue().isAllowFrench();
    	boolean origAllowSpanish = cs.getConfigSiteValue().isAllowSpanish();
    	try {
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, setup.getSiteID(), new Integer(0),false, "ConfigSite", "SiteID","DefaultLanguage" ,"DefaultLanguage" );
    		AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), cs,  setup.getSiteID(),false, "ConfigSite", "SiteID", "AllowFrench", "AllowFrench");
    		AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), cs,  setup.getSiteID(),false, "ConfigSite", "SiteID", "AllowSpanish", "AllowSpanish");
    		// AlertDuplicateTextbookCheckout goes through the same boolean check as the two
    		// language flags above.
    		AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), cs,  setup.getSiteID(),false, "ConfigSite", "SiteID", "AlertDuplicateTextbookCheckout", "AlertDuplicateTextbookCheckout");

    	} finally {
    		// The three saved language settings are written back with one update.
    		cs.setDefaultLanguage(origDefaultLang);
    		cs.setAllowFrench(origAllowFrench);
    		cs.setAllowSpanish(origAllowSpanish);
    		EJBHelper.update(cs);
    	}
    }
    
    
    public void testDefaultSearchSortOrder() throws Exception {
    	//use setup site instead of new site 
    	ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
    	int origDefaultSearchOrder = cs.getConfigSiteValue().getDefaultSearchSortOrder();
    	try {
    		// The only int check in this file that passes 5.
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, setup.getSiteID(), new Integer(5),false, "ConfigSite", "SiteID","DefaultSearchSortOrder" ,"DefaultSearchSortOrder" );
    	} finally {
    		cs.setDefaultSearchSortOrder(origDefaultSearchOrder);
    		EJBHelper.update(cs);
    	}
    }
    
    public void testSkipLeadingArticlesInSearchTerms() throws Exception {
		ConfigSite cs = null;		
		// This local constant shadows the class's SITE_NAME. The same ten random characters serve
		// as both name and short name.
		final String SITE_NAME = RandomHelper.getChars(10);
		try {
			cs = ConfigSite.create(SITE_NAME, SITE_NAME);
			// The key comes from getPK cast to Long. This boolean check passes true, while the
			// other boolean checks in this file pass false.
			AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), cs,  (Long)cs.getPK(),true, "ConfigSite", "SiteID", "skipLeadingArticlesInSearchTerms", "skipLeadingArticlesInSearchTerms");
		} finally {
			// Removed only if create succeeded.
			if (cs != null) {
			    cs.remove();
			}
		}
	}
    
    public void testAssetFields() throws Exception {
    	Long siteID2 = null;
    	try {
    		//create new site and test each one of its asset fields
    		siteID2 = TestSiteHelper.addSite();
    		ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
    		AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), cs,  siteID2,false, "ConfigSite", "SiteID", "AssetSite", "AssetSite");
    		AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), cs,  siteID2,false, "ConfigSite", "SiteID", "AllowDistrictTextbookCircs", "AllowDistrictTextbookCircs");
    		// The asset symbology code is checked with an Integer of 4, while the library
    		// symbology code check above passes 1.
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, siteID2, new Integer(4),false, "ConfigSite", "SiteID","AssetSymbologyCode" ,"AssetSymbologyCode" );
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, siteID2, new Integer(0),false, "ConfigSite", "SiteID","AssetSymbologyPrefixSize" ,"AssetSymbologyPrefixSize" );
    		AutoEntityTestHelper.autoTestintField(setup.getConnection(), cs, siteID2, new Integer(14),false, "ConfigSite", "SiteID","AssetSymbologyTotalLength" ,"AssetSymbologyTotalLength" );
    		// This call adds an extra null before the final false compared with the string checks
    		// in testBarcodeSymbologyFieldsForIteration70.
    		AutoEntityTestHelper.autoTestStringField(setup.getConnection(), cs, siteID2, null, true, new Integer(12), "ConfigSite", "SiteID", "AssetSymbologyPrefix", "AssetSymbologyPrefix", null, false);
    	} finally {
    		setup.removeSiteBackDoor(siteID2);
    	}
    }
    
    public void testDeletingSiteDeletesTheAlias() throws Exception {
        TestSite site = new TestSite();
        TestAlias alias = TestAlias.getInstance();

        try {
            // The site is added first, then the alias tied to it.
            setup.add(site);
            setup.add(alias, site);
            
            // The site is removed directly, before removeAdds runs in finally.
            EntityTestSetup.remove(site);        
            
            try {
                // The alias lookup must throw FinderException once its site is gone. The empty
                // catch is the pass path.
                SiteShortNameAlias.findByAliasName(alias.getAliasName());
                fail("Shouldn't of found the alias");
            } catch (FinderException fex) {
                // no alias found
            }
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testCascadeDeleteFromConfigSite() throws Exception {
        //identify the insert into SiteShortNameAlias table (with a create in configsite).
        Long siteID = null;
        String aliasName = "Test Alias";
        // The sort key is computed the same way archive short names are keyed, and it is used as
        // the alias's primary key below.
        String aliasNameSortKey = StringHelper.makeSiteShortNameSortKey(aliasName);
        
    	try {
    		siteID = TestSiteHelper.addSite();
    		TestAlias.addAlias(siteID, aliasName);
    		//first, assert the insert of the alias is there
    		String sql = "SELECT COUNT(*) FROM SiteShortNameAlias WHERE AliasNameSortKey = '" + aliasNameSortKey + "'";

            // Finding by key gives a bean whose key is reused after the delete.
            SiteShortNameAlias alias = SiteShortNameAlias.findByPrimaryKey(aliasNameSortKey);
    		alias.getAliasNameSortKey();
    		
    		// Exactly one alias row exists before the site is deleted.
    		assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
    		//next, delete the site
    		//hack to delete the patrontype table
    		
    		DbUtil.executeUpdate(setup.getConnection(), "Delete from circpolicy WHERE PatronTypeID >=100");
    		DbUtil.executeUpdate(setup.getConnection(), "Delete from circtype where siteid = " + siteID);
    		// The subquery selects patrons joined to this site through SitePatron.
    		String psql = "DELETE FROM Patron WHERE PatronID IN (SELECT p.PatronID FROM Patron p  JOIN SitePatron sp ON sp.PatronID = p.PatronID  AND sp.SiteID = " + siteID + " )" ;
    		DbUtil.executeUpdate(setup.getConnection(), psql);
    		DbUtil.executeUpdate(setup.getConnection(), "Delete from patrontype where siteid = " + siteID);
    		
            // The entity delete must remove the alias row along with the site.
            ConfigSite.findByPrimaryKey(siteID).remove();

    		
    		//finally, verify the delete
    		assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
    		
    		// now make sure the bean associated with it's primary key
    		// says it is missing
    		try {
    		    // A find by the old key must throw an exception that isFromMissingDatabaseRow
    		    // accepts. Any other exception prints its stack trace and fails. fail raises an
    		    // Error, so it is not caught here.
    		    SiteShortNameAlias.findByPrimaryKey(alias.getAliasNameSortKey());
                fail("Should not have found bean");
    		} catch (Exception fex) {
    		    // make sure it is a missing row exception
    		    if (!ConcurrencyException.isFromMissingDatabaseRow(fex)) {
    		        fex.printStackTrace();
    		        fail("Row should not be found");
    		    }
    		}
    		
    	} finally {
            // The back-door removal runs even if the test failed partway through.
            setup.removeSiteBackDoor(siteID);
    	}
    }
    
    public void testAREnterpriseDefaultValue() throws Exception {
        Long siteID2 = null;
        try {
            // Each default-value test below uses the same pattern: a site from
            // TestSiteHelper.addSite, read back by key, one default checked, and the site removed
            // through removeSiteBackDoor in finally.
            siteID2 = TestSiteHelper.addSite();
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
            // A fresh site starts with this flag off.
            assertFalse(cs.isAllowAREnterprise());
        } finally {
            setup.removeSiteBackDoor(siteID2);
        }
    }
    
    public void testRCEnterpriseDefaultValue() throws Exception {
        Long siteID2 = null;
        try {
            siteID2 = TestSiteHelper.addSite();
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
            // This flag also starts off.
            assertFalse(cs.isAllowRCEnterprise());
        } finally {
            setup.removeSiteBackDoor(siteID2);
        }
    }
    
    public void testTitlePeekDefaultValue() throws Exception {
        Long siteID2 = null;
        try {
            siteID2 = TestSiteHelper.addSite();
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
            // Title peek starts disabled.
            assertFalse(cs.isAllowTitlePeek());
        } finally {
            setup.removeSiteBackDoor(siteID2);
        }
    }
    
    public void testSafariDisplayFlagDefaultValue() throws Exception {
        Long siteID2 = null;
        try {
            siteID2 = TestSiteHelper.addSite();
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
            // The display flag defaults to 1, as in testCreate.
            assertEquals(1, cs.getSafariDisplayFlag());
        } finally {
            setup.removeSiteBackDoor(siteID2);
        }
    }
    
    public void testCreateFinesUsingDefaultValue() throws Exception {
        Long siteID2 = null;
        try {
        	siteID2 = TestSiteHelper.addSite();
        	ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
        	// The fine creation mode defaults to 0.
        	assertEquals(0, cs.getCreateFinesUsing());
        } finally {
        	setup.removeSiteBackDoor(siteID2);
        }
    }
    
    public void testProrateFineAmtBasedOnCpyCondDefaultValue() throws Exception {
        Long siteID2 = null;
        try {
        	siteID2 = TestSiteHelper.addSite();
        	ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
        	// Proration by copy condition starts off.
        	assertFalse(cs.isProrateFineAmtBasedOnCpyCond());
        } finally {
        	setup.removeSiteBackDoor(siteID2);
        }
    }

    public void testAssetProrateFineAmtBasedOnDeprValDefaultValue() throws Exception {
        Long siteID2 = null;
        try {
        	siteID2 = TestSiteHelper.addSite();
        	ConfigSite cs = ConfigSite.findByPrimaryKey(siteID2);
        	// Proration by depreciated value starts off.
        	assertFalse(cs.isAssetProrateFineAmtBasedOnDeprVal());
        } finally {
        	setup.removeSiteBackDoor(siteID2);
        }
    }
    
    public void testEbooksDisabledColumn() throws Exception {
        Long siteID = null;
        try {
            // Fixed names are used here, so create fails if a row already holds "abc" (see
            // testUnique). siteID then stays null and finally skips removal.
            ConfigSite cs = ConfigSite.create("abc", "abc");
            siteID = cs.getSiteID();

            // make sure read bean has default value
            ConfigSite csr = ConfigSite.findByPrimaryKey(cs.getSiteID());
            
            assertFalse("cs not off", cs.isFreeEbooksOfferDisabled());
            assertFalse("csr not off", csr.isFreeEbooksOfferDisabled());
            
            // turn on
            cs.setFreeEbooksOfferDisabled(true);
            cs = EJBHelper.update(cs);

            // refresh and ensure set right
            cs = ConfigSite.findByPrimaryKey(cs.getSiteID());
            csr = ConfigSite.findByPrimaryKey(cs.getSiteID());

            assertTrue("cs on", cs.isFreeEbooksOfferDisabled());
            assertTrue("csr on", csr.isFreeEbooksOfferDisabled());
        } finally {
            if (siteID != null) {
                setup.removeSiteBackDoor(siteID);
            }
        }
    }
    
    public void testTextbookCircViewCheckConstraint() throws Exception {
    	try {
    		// Tracking starts before the site is added, so removeAdds removes it.
    		setup.trackAdds();
            TestSite site = new TestSite();
            setup.add(site);
            // The key is read from the TestSite's siteID field.
            ConfigSite cs = ConfigSite.findByPrimaryKey(site.siteID);
            ConfigSiteVO val = cs.getConfigSiteValue();
            // All three view flags are cleared together. The update must throw, so at least one of
            // the three has to stay true.
            val.setTextbookCircViewToClass(false);
            val.setTextbookCircViewToTeacher(false);
            val.setTextbookCircViewToPatron(false);
            try {
                // Any exception from the set or the update counts as the pass path. fail raises an
                // Error, so it escapes the catch and the test fails if the update succeeds.
                cs.setConfigSiteValue(val);
                EJBHelper.update(cs);
                fail("should not all be false");
            } catch (Exception ex) {
                
            }
    	} finally {
    	    setup.removeAdds();
    	}
    }
    
    public void testAddSiteWithManualPrimaryKey() throws Exception {
        ConfigSite site = null;
        try {
            // Creates a site with an explicit primary key of 1, and the test expects the returned
            // site to carry that key.
            site = ConfigSiteSpecs.createInstance(
                    RandomHelper.getSiteName(),
                    RandomHelper.getSiteShortName(),
                    Long.valueOf(1));

            assertNotNull("Should have a configsite object", site);
            assertEquals("siteID",Long.valueOf(1),site.getSiteID());
        } finally {
            // Deleted through deleteNoThrow, and only if createInstance returned a site.
            if (site != null)
                EJBHelper.deleteNoThrow(site);
        }
    }
    
    public static void main(String[] args) throws Exception {
        // Sets up configuration from the util.log4j package before the runner starts.
        DestinyConfigurator.configure();
        
        // Runs this class through DestinyTestRunner by its fully qualified name.
        final String[] testCaseName = { ConfigSiteTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
		// The test_type system property is read, and it may be null.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no cases, so countTestCases() is 0 and this condition
		// holds whether or not test_type is set. The test methods always come from
		// getSpecificTestMethods.
		if ((testType != null)
				|| ((newSuite == null) || newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(ConfigSiteTest.class);
		}
		// Assigned here, before any test runs, so setUp and every test can reach the shared setup
		// through the static field.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
