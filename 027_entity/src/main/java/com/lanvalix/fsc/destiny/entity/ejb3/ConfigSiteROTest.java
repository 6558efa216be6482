/*
 * Runs JUnit 3 database tests against the ConfigSite entity. The tests cover its finders (all
 * sites, by key, by short name, by principal patron and by supervisor patron), the round trip of
 * its value object, refreshing after an update and lookup after a delete, its homeroom list, and a
 * read made while another transaction holds the site. Most tests work through the static
 * EntityTestSetup that suite() builds and stores, which supplies the default site and type IDs and
 * records rows added after trackAdds so that removeAdds can delete them in a finally block. Tests
 * that create sites with ConfigSite.create or TestSiteHelper.addSite remove those sites
 * themselves. The concurrency test starts a daemon thread that holds the site inside a facade
 * transaction while the main thread times its own read.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb.EntityTestFacade;
import com.lanvalix.fsc.destiny.entity.ejb.EntityTestFacadeBean;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The tests share the default site held by setup, so a change one test makes to it, such as the
 * rename in testInvalidatesOnConfigSiteUpdate, is still there for the tests that run after it.
 */
public final class ConfigSiteROTest extends DestinyTestCase {
    /**
     * JUnit 3 uses this name to pick the test method that this instance runs.
     */
    public ConfigSiteROTest(String name) {
        super(name);
    }

@Override
public void setUp() throws Exception {
   // Only delegates to DestinyTestCase; the database fixtures live in the static setup created by
   // suite(), not in per-test state.
   super.setUp();
}

	/**
	 * Standard tearDown method.
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
	    super.tearDown();
	}

    public void testFindAllOrdering() throws Exception {
        // Slot 0 holds the default site and slots 1 and 2 hold the sites added below. The loop
        // further down expects findAll to return exactly these three IDs in this order, so the
        // database must hold no other site while this runs.
        Long[] siteIDs = new Long[3];
        siteIDs[0] = setup.getSiteID();
        String[] siteNames = new String[siteIDs.length];
        siteNames[0] = setup.getSiteName( setup.getSiteID() );
        try {
            for(int i=1; i<siteIDs.length; ++i){
                // With i = 1 and then 2 the names become "ZZZ1_" or "ZZZ2_" plus a random site
                // name, so the added sites are expected to sort after the default site and in the
                // order they were added.
                siteNames[i] = "ZZZ" + i+"_"+ RandomHelper.getSiteName();
                siteIDs[i] = TestSiteHelper.addSite( siteNames[i] );
            }

            Collection c = ConfigSite.findAll();
            Iterator itr = c.iterator();
            int index = 0;
            while( itr.hasNext() ){
                ConfigSite bean = (ConfigSite) itr.next();
                assertNotNull( bean );
                // index counts the beans seen so far, so the n-th bean returned must carry
                // siteIDs[n].
                assertEquals( siteIDs[index], bean.getSiteID());
                index++;
            }
            
            
        }finally{
            siteIDs[0] = null; // don't remove the default site from the DB.
            // Runs even when addSite or an assertion throws part way, so any site created before
            // the failure is still passed for removal.
            EntityTestSetup.removeSitesBackDoor( siteIDs );
        }
    }


    public void testFindByPrincipalPatronID() throws Exception {
        TestSite[] site = TestSite.createArray(2);
        TestPatron patron = TestPatron.getInstance();
        try{
            // Tracking starts before any add so that removeAdds in the finally block covers both
            // sites and the patron.
            setup.trackAdds();
            
            // The names put alphabetical order in the reverse of array order. The assertions at
            // the end expect site[1] ("AAAAAA wake") before site[0], so they also check that the
            // finder sorts by name rather than by insertion.
            site[0].setName("ZZZZZ Sleeping");
            site[1].setName("AAAAAA wake");
            
            setup.add(site);
            setup.add(patron);

            // Both sites get the same principal patron, so the finder is expected to return
            // exactly these two.
            TestSiteHelper.setPrincipalPatronID(site[0], patron.getPatronID());
            TestSiteHelper.setPrincipalPatronID(site[1], patron.getPatronID());
            
            Collection<ConfigSite> sites = ConfigSite.findByPrincipalPatronID(patron.getPatronID());
            
            assertNotNull(sites);
            assertTrue(sites.size() > 0);
            
            assertEquals("Site count", 2, sites.size());
            Iterator iter = sites.iterator();
            
            // The first result must be site[1], whose name sorts first, and the second must be
            // site[0].
            assertEquals("Site Name", site[1].getSiteID(), ((ConfigSite) iter.next()).getSiteID() );
            assertEquals("Site Name", site[0].getSiteID(), ((ConfigSite) iter.next()).getSiteID() );
            
        } finally {
            // Deletes everything added since trackAdds, even when an assertion above has failed.
            setup.removeAdds();
        }
    }

    public void testFindByBiblionasiumSupervisorPatronID() throws Exception {
        TestSite[] site = TestSite.createArray(2);
        TestPatron patron = TestPatron.getInstance();
        try {
            setup.trackAdds();

            // Same naming trick as in testFindByPrincipalPatronID: the site added second is
            // expected back first.
            site[0].setName("ZZZZZ Sleeping");
            site[1].setName("AAAAAA wake");

            setup.add(site);
            setup.add(patron);

            // This helper takes the raw site ID rather than the TestSite object that
            // setPrincipalPatronID takes.
            TestSiteHelper.setBiblionasiumSupervisor(site[0].getSiteID(), patron.getPatronID());
            TestSiteHelper.setBiblionasiumSupervisor(site[1].getSiteID(), patron.getPatronID());

            Collection<ConfigSite> sites = ConfigSite.findByBiblionasiumSupervisorPatronID(patron.getPatronID());

            assertNotNull(sites);
            assertTrue(sites.size() > 0);

            assertEquals("Site count", 2, sites.size());
            Iterator iter = sites.iterator();

            // The expected order again follows the site names, not the order in which the sites
            // were added.
            assertEquals("Site Name", site[1].getSiteID(), ((ConfigSite) iter.next()).getSiteID());
            assertEquals("Site Name", site[0].getSiteID(), ((ConfigSite) iter.next()).getSiteID());

        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByPrimaryKey() throws Exception{
        Long siteID = setup.getSiteID();
        ConfigSite configSiteRO = ConfigSite.findByPrimaryKey(siteID);
        // The name setup holds for the default site must match what the entity loads for the same
        // key.
        assertEquals(setup.getSiteName(siteID), configSiteRO.getSiteName());
        // Expects the default site to have upload stats switched on and modified stats upload
        // switched off.
        assertTrue("Upload Stats should be true.", configSiteRO.isUploadStats());
        assertFalse("Upload Stats should be true.", configSiteRO.isModifiedStatsUpload());
    }

    /**
     * Tests to make sure the config object is invalidated when the database is updated.
     * @throws Exception
     */
    public void testInvalidatesOnConfigSiteUpdate() throws Exception{
        // A random name makes sure the final assertion cannot pass on a name the site already had.
        final String NEW_SITE_NAME = RandomHelper.getSiteName();

        Long siteID = setup.getSiteID();
        // Two separate lookups of one key: the first stands for the read-only view that is
        // refreshed later, and the second is the instance that is edited and saved.
        ConfigSite configSiteRO = ConfigSite.findByPrimaryKey( siteID );
        ConfigSite configSiteRW = ConfigSite.findByPrimaryKey(siteID);

        configSiteRW.setSiteName( NEW_SITE_NAME );
        // Writes the rename to the database. The new name is never put back, so the shared default
        // site keeps it for the tests that run later.
        EJBHelper.update(configSiteRW);

        // The reference is replaced by what refresh returns, so the assertion reads the state
        // after the update rather than the instance fetched before it.
        configSiteRO = EJBHelper.refresh( configSiteRO );

        assertEquals(NEW_SITE_NAME,  configSiteRO.getSiteName());
    }

    public void testInvalidatesOnConfigSiteDelete() throws Exception{
       Long siteID = null;
       ConfigSite configSiteRW = null;
       try{
           // Creates a fresh site so that the delete leaves the shared default site alone.
           configSiteRW = ConfigSite.create( RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
           siteID = configSiteRW.getSiteID();

           ConfigSite configSiteRO = ConfigSite.findByPrimaryKey( siteID );
           // Touches the read-only instance so that it has been loaded for this key before the row
           // is removed; the lookup after the remove then checks that the removal reaches it.
           configSiteRO.getSiteID();

           configSiteRW.remove();
           // The reference is cleared only after a successful remove, so the finally block gets
           // null instead of the deleted bean. If anything throws earlier, finally still receives
           // the live bean.
           configSiteRW = null;

           try{
               // This lookup must throw EJB3FinderException. If a site comes back, a copy outlived
               // the delete and fail() ends the test.
               ConfigSite.findByPrimaryKey( siteID );
               fail("Object should have been removed from the cache");
           }catch( EJB3FinderException ex ){ }
       }finally{
           // Removes the created site when the test stopped before its own remove call.
           EJBHelper.removeNoThrow( configSiteRW );
       }
    }


    /**
     * Tests that the value object read back after an update matches the values that were set.
     * @throws Exception
     */
    public void testGetROValueObject() throws Exception{
       Long siteID = null;
       ConfigSite configSiteRW = null;
       try{
           // Works on a newly created site so that the many settings below never reach the default
           // site.
           configSiteRW = ConfigSite.create( RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
           siteID = configSiteRW.getSiteID();

           //
           // set up the value object
           //
           ConfigSiteVO originalValue = configSiteRW.getConfigSiteValue();
           // Every setter below edits the value object read from the new site. Fields left alone
           // keep what create gave them, and the assertions compare those as well.
           originalValue.setAllowDistrictCircs(true);
           originalValue.setAutoCalculateFines( true );
           originalValue.setRequireWaiveLibraryFineNote(false);
           originalValue.setRequireWaiveTextbookFineNote(false);
           originalValue.setRequireWaiveAssetFineNote(false);
           originalValue.setRequireRefundLibraryFineNote(false);
           originalValue.setRequireRefundTextbookFineNote(false);
           originalValue.setRequireRefundAssetFineNote(false);
           
           originalValue.setCleanupTitleOnCopyDelete( true );
           originalValue.setDefaultCircTypeID( setup.getDefaultCircTypeID() );
           // Both times get a fresh TimestampHelper.getNow(true) value, and the equality checks
           // later need the store to keep each one exactly as set.
           originalValue.setDefaultClosingTime( TimestampHelper.getNow( true ) );
           originalValue.setDefaultOpeningTime( TimestampHelper.getNow( true ) );
           originalValue.setDefaultPatronTypeID( setup.getDefaultPatronTypeID() );
           originalValue.setDefaultRoleID( setup.getAdminRoleID() );
           originalValue.setDeleteExpiredHolds( true );
           originalValue.setDeleteExpiredHoldsDays( 10 );
           originalValue.setDefaultILLdeliveryMethod( 0 );
           // The conditional always yields 100, so 100 is the value that must come back.
           originalValue.setDisplayPatronPictures( true ? 100 : 0 );
           originalValue.setHoldNoticeMessage("This is a hold message");
           originalValue.setHoldNoticeSalutation( "This is a hold salutation");
           originalValue.setReserveLeadTime(10);
           originalValue.setShowUserField1( true );
           originalValue.setShowUserField2( true );
           originalValue.setShowUserField3( true);
           originalValue.setShowUserField4( true);
           originalValue.setShowUserField5( true );
           originalValue.setSiteName( RandomHelper.getSiteName() );
           originalValue.setSiteShortName( RandomHelper.getSiteShortName() );
           originalValue.setUseAcceleratedReader( true );
           originalValue.setUseReadingCounts( true );
           originalValue.setUserField1Prompt( "U1P" );
           originalValue.setUserField2Prompt( "U2P" );
           originalValue.setUserField3Prompt( "U3P" );
           originalValue.setUserField4Prompt( "U4P" );
           originalValue.setUserField5Prompt( "U5P" );
           originalValue.setDefaultUserDefinedLabel( false );
           originalValue.setUseLexile( true );
           originalValue.setUseFountasAndPinnell( true );

           originalValue.setEnableSearchSuggestionsInQuest(false);
           originalValue.setTextbookMaxCheckouts(5);
           originalValue.setTextbookBlockOnFinesOrOverdues(true);
           
           originalValue.setTextbookAutoDemoteCopyCondition(true);
           originalValue.setTextbookCircsForFair(3);
           originalValue.setTextbookCircsForGood(4);
           originalValue.setTextbookCircsForPoor(5);
           // This second call replaces the 4 set two lines above, so circs-for-good is saved as 6.
           originalValue.setTextbookCircsForGood(6);
           originalValue.setDefaultSystemDateID(new Long(234));

           originalValue.setLibrarySite(true);
           originalValue.setAddressLine1( "address line 1" );
           originalValue.setAddressLine2( "address line 2" );
           originalValue.setCity( "city" );
           originalValue.setState( "state" );
           originalValue.setZip( "zip" );

           originalValue.setTextbookSymbologyCode(1);
           // The prefix size 2 matches the two-character prefix "XX", just as the patron prefix
           // "PPPP" below is paired with size 4.
           originalValue.setTextbookSymbologyPrefixSize(2);
           originalValue.setTextbookSymbologyPrefix("XX");

           originalValue.setPatronSymbologyCode(3);
           originalValue.setPatronSymbologyPrefix("PPPP");// non default prefix.
           originalValue.setPatronSymbologyPrefixSize(4);

           originalValue.setReceiptFormat(1);
           originalValue.setReceiptHeader( "Test Header" );
           originalValue.setReceiptNote( "Test Note" );
           originalValue.setReceiptShowPatronNameBarcode( true );
           originalValue.setReceiptShowTitle( true );
           originalValue.setDisplayReviewNameOption( 2 );

           originalValue.setAssetSite(true);
           originalValue.setAssetSymbologyCode(5);
           originalValue.setAssetSymbologyPrefix("FF");
           // The asset prefix size is never set here, yet the check after the reload expects it to
           // equal "FF".length(), which is 2.
           originalValue.setAssetSymbologyTotalLength(6);

           // These values are kept in locals so that exactly the same strings are written and then
           // asserted.
           String testEmailHoldsReplyName = "Holds Administrator";
           String testEmailHoldsReplyAddress = "holdsadmin@testmail.example";
           String testEmailHoldsUnavailableMessage = "The title is currently unavailable.";

           String testEmailCOOMUFReplyName = "Notices Administrator";
           String testEmailCOOMUFReplyAddress = "noticesadmin@testmail.example";

           originalValue.setEmailHoldsReplyName(testEmailHoldsReplyName);
           originalValue.setEmailHoldsReplyAddress(testEmailHoldsReplyAddress);
           originalValue.setEmailHoldsUnavailableMessage(testEmailHoldsUnavailableMessage);

           originalValue.setEmailCOOMUFReplyName(testEmailCOOMUFReplyName);
           originalValue.setEmailCOOMUFReplyAddress(testEmailCOOMUFReplyAddress);

           // The detail orders run from 5 down to 1 and are all different, so two order columns
           // mixed up in storage would fail the checks.
           int testDetailExploreOrder = 5;
           boolean testDetailExploreAlwaysShow = true;

           int testDetailQuizInfoOrder = 4;
           boolean testDetailQuizInfoAlwaysShow = true;

           int testDetailPublicationInfoOrder = 3;
           boolean testDetailPublicationInfoAlwaysShow = true;

           int testDetailAwardsOrder = 2;
           boolean testDetailAwardsAlwaysShow = true;

           int testDetailAdditionalInfoOrder = 1;
           boolean testDetailAdditionalInfoAlwaysShow = true;

           originalValue.setDetailExploreOrder( testDetailExploreOrder );
           originalValue.setDetailExploreAlwaysShow( testDetailExploreAlwaysShow );

           originalValue.setDetailQuizInfoOrder( testDetailQuizInfoOrder );
           originalValue.setDetailQuizInfoAlwaysShow( testDetailQuizInfoAlwaysShow );

           originalValue.setDetailPublicationInfoOrder( testDetailPublicationInfoOrder );
           originalValue.setDetailPublicationInfoAlwaysShow( testDetailPublicationInfoAlwaysShow );

           originalValue.setDetailAwardsOrder( testDetailAwardsOrder );
           originalValue.setDetailAwardsAlwaysShow( testDetailAwardsAlwaysShow );

           originalValue.setDetailAdditionalInfoOrder( testDetailAdditionalInfoOrder );
           originalValue.setDetailAdditionalInfoAlwaysShow( testDetailAdditionalInfoAlwaysShow );

           boolean testCustomSoundAllIsWell = true;
           boolean testCustomSoundAttentionNeeded = true;
           boolean testCustomSoundFineOverdue = true;
           boolean testCustomSoundHoldReserveReady = true;

           originalValue.setCustomSoundAllIsWell( testCustomSoundAllIsWell );
           originalValue.setCustomSoundAttentionNeeded( testCustomSoundAttentionNeeded );
           originalValue.setCustomSoundFineOverdue( testCustomSoundFineOverdue );
           originalValue.setCustomSoundHoldReserveReady( testCustomSoundHoldReserveReady );

           originalValue.setCustomerNumber( "5968795" );

           originalValue.setAllowOneSearch( true );
           originalValue.setAllowRPSSearch( true );
           originalValue.setAllowStateStandardSearch( true );
           originalValue.setAllowWebpathExpressSearch(true);

           originalValue.setOverdueToLostEnable(true);
           originalValue.setOverdueToLostDays(11);

           originalValue.setAllowDistrictAssetCircs( true );
           originalValue.setAllowDistrictTextbookCircs( true );

           originalValue.setAllowAREnterprise( true );
           originalValue.setAllowRCEnterprise( true );
           originalValue.setAllowTitlePeek( true );

           originalValue.setPreferredLanvalixClassicTextbookPrefix( true );

           originalValue.setDefaultQuestTheme( "Ocean Theme" );

           originalValue.setShowTopTen( true );
           originalValue.setIncludeTopTenInLibrary(true);
           originalValue.setIncludeNewArrivalsInQuest( true );
           originalValue.setTextbookCircViewToClass(false);
           originalValue.setTextbookCircViewToTeacher(true);
           originalValue.setTextbookCircViewToPatron(false);
           
           originalValue.setLogoFileName("stuff");

           originalValue.setAllowReadingLevelAndInterestLevelSearches( true );
           originalValue.setDefaultBasicSearchToShowMore( true );

            // Copies the edited value object back into the entity; nothing reaches the database
            // until the update call below.
            configSiteRW.setConfigSiteValue(originalValue);
            EJBHelper.update(configSiteRW);

            // The cached ConfigSite for this key is dropped before the lookup, so the comparisons
            // check what update stored and not the instance that was just written.
            EJBHelper.invalidateEntityCache(ConfigSite.class, siteID);
            ConfigSite configSiteRO = ConfigSite.findByPrimaryKey( siteID );

            ConfigSiteVO newValue = configSiteRO.getConfigSiteValue();

            assertEquals( originalValue.getDisplayReviewNameOption(), newValue.getDisplayReviewNameOption());
           
           // Fields never set above, such as default days open, site type, textbook site and
           // circs-for-new, are compared too, so they must survive the update with the values
           // create gave them.
           assertEquals( originalValue.getSiteID(), newValue.getSiteID());
           assertEquals( originalValue.isAllowDistrictCircs(), newValue.isAllowDistrictCircs());
           assertEquals( originalValue.isAutoCalculateFines(), newValue.isAutoCalculateFines());
           assertEquals( originalValue.isRequireWaiveLibraryFineNote(), newValue.isRequireWaiveLibraryFineNote());
           assertEquals( originalValue.isRequireWaiveTextbookFineNote(), newValue.isRequireWaiveTextbookFineNote());
           assertEquals( originalValue.isRequireWaiveAssetFineNote(), newValue.isRequireWaiveAssetFineNote());
           assertEquals( originalValue.isRequireRefundLibraryFineNote(), newValue.isRequireRefundLibraryFineNote());
           assertEquals( originalValue.isRequireRefundTextbookFineNote(), newValue.isRequireRefundTextbookFineNote());
           assertEquals( originalValue.isRequireRefundAssetFineNote(), newValue.isRequireRefundAssetFineNote());
           assertEquals( originalValue.isCleanupTitleOnCopyDelete(), newValue.isCleanupTitleOnCopyDelete());
           assertEquals( originalValue.getDefaultCircTypeID(), newValue.getDefaultCircTypeID());
           assertEquals( originalValue.getDefaultClosingTime(), newValue.getDefaultClosingTime());
           assertEquals( originalValue.getDefaultDaysOpen(), newValue.getDefaultDaysOpen());
           assertEquals( originalValue.getDefaultOpeningTime(), newValue.getDefaultOpeningTime());
           assertEquals( originalValue.getDefaultPatronTypeID(), newValue.getDefaultPatronTypeID());
           assertEquals( originalValue.getDefaultRoleID(), newValue.getDefaultRoleID());
           assertEquals( originalValue.isDeleteExpiredHolds(), newValue.isDeleteExpiredHolds());
           assertEquals( originalValue.getDeleteExpiredHoldsDays(), newValue.getDeleteExpiredHoldsDays());
           assertEquals( originalValue.getDefaultILLdeliveryMethod(), newValue.getDefaultILLdeliveryMethod());
           assertEquals( originalValue.getDisplayPatronPictures(), newValue.getDisplayPatronPictures());
           assertEquals( originalValue.getHoldNoticeMessage(), newValue.getHoldNoticeMessage());
           assertEquals( originalValue.getHoldNoticeSalutation(), newValue.getHoldNoticeSalutation());
           assertEquals( originalValue.getReserveLeadTime(), newValue.getReserveLeadTime());
           assertEquals( originalValue.isShowUserField1(), newValue.isShowUserField1());
           assertEquals( originalValue.isShowUserField2(), newValue.isShowUserField2());
           assertEquals( originalValue.isShowUserField3(), newValue.isShowUserField3());
           assertEquals( originalValue.isShowUserField4(), newValue.isShowUserField4());
           assertEquals( originalValue.isShowUserField5(), newValue.isShowUserField5());
           assertEquals( originalValue.isDefaultUserDefinedLabel(), newValue.isDefaultUserDefinedLabel());
           assertEquals( originalValue.getSiteName(), newValue.getSiteName());
           assertEquals( originalValue.getSiteShortName(), newValue.getSiteShortName());
           assertEquals( originalValue.getSiteTypeID(), newValue.getSiteTypeID());
           assertEquals( originalValue.isUseAcceleratedReader(), newValue.isUseAcceleratedReader());
           assertEquals( originalValue.isUseReadingCounts(), newValue.isUseReadingCounts());
           assertEquals( originalValue.getUserField1Prompt(), newValue.getUserField1Prompt());
           assertEquals( originalValue.getUserField2Prompt(), newValue.getUserField2Prompt());
           assertEquals( originalValue.getUserField3Prompt(), newValue.getUserField3Prompt());
           assertEquals( originalValue.getUserField4Prompt(), newValue.getUserField4Prompt());
           assertEquals( originalValue.getUserField5Prompt(), newValue.getUserField5Prompt());
           assertEquals( originalValue.isUseLexile(), newValue.isUseLexile());
           assertEquals( originalValue.isUseFountasAndPinnell(), newValue.isUseFountasAndPinnell());

           assertEquals( originalValue.isEnableSearchSuggestionsInQuest(), newValue.isEnableSearchSuggestionsInQuest());
           assertEquals( originalValue.getTextbookMaxCheckouts(), newValue.getTextbookMaxCheckouts());
           assertEquals( originalValue.isTextbookBlockOnFinesOrOverdues(), newValue.isTextbookBlockOnFinesOrOverdues());

           assertEquals( originalValue.isTextbookAutoDemoteCopyCondition(), newValue.isTextbookAutoDemoteCopyCondition());
           assertEquals( originalValue.getTextbookCircsForFair(),  newValue.getTextbookCircsForFair());
           assertEquals( originalValue.getTextbookCircsForGood(), newValue.getTextbookCircsForGood());
           assertEquals( originalValue.getTextbookCircsForPoor(),  newValue.getTextbookCircsForPoor());
           assertEquals( originalValue.getTextbookCircsForNew(),  newValue.getTextbookCircsForNew());
           assertEquals( originalValue.getDefaultSystemDateID(), newValue.getDefaultSystemDateID());

           assertEquals( originalValue.getAddressLine1(), newValue.getAddressLine1());
           assertEquals( originalValue.getAddressLine2(), newValue.getAddressLine2());
           assertEquals( originalValue.getCity(), newValue.getCity());
           assertEquals( originalValue.getState(), newValue.getState());
           assertEquals( originalValue.getZip(), newValue.getZip());
           assertEquals( originalValue.isLibrarySite(), newValue.isLibrarySite());
           assertEquals( originalValue.isTextbookSite(), newValue.isTextbookSite());

           
           // These literals repeat the symbology and receipt values set above: textbook 1 and 2,
           // patron 3 and 4, receipt format 1.
           assertEquals( 1, newValue.getTextbookSymbologyCode());
           assertEquals( 2, newValue.getTextbookSymbologyPrefixSize());
           assertEquals( 3, newValue.getPatronSymbologyCode());
           assertEquals( 4, newValue.getPatronSymbologyPrefixSize());
           assertEquals( true, newValue.isReceiptShowPatronNameBarcode());
           assertEquals( true, newValue.isReceiptShowTitle());
           assertEquals( "Test Header", newValue.getReceiptHeader());
           assertEquals( "Test Note", newValue.getReceiptNote());
           assertEquals( 1, newValue.getReceiptFormat());

           assertEquals( testEmailHoldsReplyName, newValue.getEmailHoldsReplyName());
           assertEquals( testEmailHoldsReplyAddress, newValue.getEmailHoldsReplyAddress());
           assertEquals( testEmailHoldsUnavailableMessage, newValue.getEmailHoldsUnavailableMessage());

           assertEquals( testEmailCOOMUFReplyName, newValue.getEmailCOOMUFReplyName());
           assertEquals( testEmailCOOMUFReplyAddress, newValue.getEmailCOOMUFReplyAddress());

           assertEquals( originalValue.getCustomerNumber(), newValue.getCustomerNumber() );

           assertEquals( originalValue.isAllowOneSearch(), newValue.isAllowOneSearch() );
           assertEquals( originalValue.isAllowRPSSearch(), newValue.isAllowRPSSearch() );
           assertEquals( originalValue.isAllowStateStandardSearch(), newValue.isAllowStateStandardSearch() );
           assertEquals( originalValue.isAllowWebpathExpressSearch(), newValue.isAllowWebpathExpressSearch() );

           assertEquals( originalValue.isOverdueToLostEnable(), newValue.isOverdueToLostEnable() );
           assertEquals( originalValue.getOverdueToLostDays(), newValue.getOverdueToLostDays() );

           // The asset flag, code 5, prefix "FF" and total length 6 must come back as they were
           // set.
           assertEquals(true, newValue.isAssetSite());
           assertEquals(5, newValue.getAssetSymbologyCode());
           assertEquals( "FF", newValue.getAssetSymbologyPrefix());
           // For "FF" the expected prefix size is 2, taken from the prefix itself rather than from
           // any setter.
           assertEquals(  "FF".length(), newValue.getAssetSymbologyPrefixSize());
           assertEquals(6, newValue.getAssetSymbologyTotalLength());

           assertEquals( originalValue.isAllowDistrictAssetCircs(), newValue.isAllowDistrictAssetCircs());
           assertEquals( originalValue.isAllowDistrictTextbookCircs(), newValue.isAllowDistrictTextbookCircs());

           // All three enterprise and title-peek flags were set to true above, so true is compared
           // directly.
           assertEquals( true, newValue.isAllowAREnterprise());
           assertEquals( true, newValue.isAllowRCEnterprise());
           assertEquals( true, newValue.isAllowTitlePeek());

           assertEquals( originalValue.getDetailExploreOrder(), newValue.getDetailExploreOrder());
           assertEquals( originalValue.isDetailExploreAlwaysShow(), newValue.isDetailExploreAlwaysShow());

           assertEquals( originalValue.getDetailQuizInfoOrder(), newValue.getDetailQuizInfoOrder());
           assertEquals( originalValue.isDetailQuizInfoAlwaysShow(), newValue.isDetailQuizInfoAlwaysShow());

           assertEquals( originalValue.getDetailPublicationInfoOrder(), newValue.getDetailPublicationInfoOrder());
           assertEquals( originalValue.isDetailPublicationInfoAlwaysShow(), newValue.isDetailPublicationInfoAlwaysShow());

           assertEquals( originalValue.getDetailAwardsOrder(), newValue.getDetailAwardsOrder());
           assertEquals( originalValue.isDetailAwardsAlwaysShow(), newValue.isDetailAwardsAlwaysShow());

           assertEquals( originalValue.getDetailAdditionalInfoOrder(), newValue.getDetailAdditionalInfoOrder());
           assertEquals( originalValue.isDetailAdditionalInfoAlwaysShow(), newValue.isDetailAdditionalInfoAlwaysShow());

            assertEquals( originalValue.isCustomSoundAllIsWell(), newValue.isCustomSoundAllIsWell() );
            assertEquals( originalValue.isCustomSoundAttentionNeeded(), newValue.isCustomSoundAttentionNeeded() );
            assertEquals( originalValue.isCustomSoundFineOverdue(), newValue.isCustomSoundFineOverdue() );
            assertEquals( originalValue.isCustomSoundHoldReserveReady(), newValue.isCustomSoundHoldReserveReady() );

            assertEquals(  originalValue.isPreferredLanvalixClassicTextbookPrefix(), newValue.isPreferredLanvalixClassicTextbookPrefix() );

           assertEquals( originalValue.getDefaultQuestTheme(), newValue.getDefaultQuestTheme() );

           assertEquals( originalValue.isShowTopTen(), newValue.isShowTopTen() );
           assertEquals( originalValue.isDefaultBasicSearchToShowMore(), newValue.isDefaultBasicSearchToShowMore() );
           assertEquals( originalValue.isAllowReadingLevelAndInterestLevelSearches(), newValue.isAllowReadingLevelAndInterestLevelSearches() );

           assertEquals( originalValue.isIncludeTopTenInLibrary(), newValue.isIncludeTopTenInLibrary() );

           assertEquals( originalValue.isIncludeNewArrivalsInQuest(), newValue.isIncludeNewArrivalsInQuest() );

           assertEquals( originalValue.isTextbookCircViewToTeacher(), newValue.isTextbookCircViewToTeacher());
           assertEquals( originalValue.isTextbookCircViewToPatron(), newValue.isTextbookCircViewToPatron());
           assertEquals( originalValue.isTextbookCircViewToClass(), newValue.isTextbookCircViewToClass());

           assertEquals( originalValue.getLogoFileName(), newValue.getLogoFileName());
        }finally{
          // Deletes the created site whether or not the assertions passed.
          EJBHelper.removeNoThrow( configSiteRW );
        }
    }

    public void testFindAll() throws Exception {
        Collection sites = ConfigSite.findAll();
        assertNotNull( sites );
        // Needs at least one site in the database, such as the default site from setup.
        assertTrue(sites.size() > 0);
        Iterator iter = sites.iterator();
        while (iter.hasNext()) {
            ConfigSite element = (ConfigSite) iter.next();
            assertNotNull(element);
        }
    }

    public void testFindBySiteShortName() throws Exception{
       Long siteID = null;
       ConfigSite configSiteRW = null;
       // The five random characters keep the short name unique, and the mixed-case tail " aBc"
       // lets the upper-case copy test case-insensitive matching.
       final String SHORT_NAME_MIXED_CASE = RandomHelper.getChars(5) + " aBc";
       final String SHORT_NAME_ALL_UPPER_CASE = SHORT_NAME_MIXED_CASE.toUpperCase();
       
       try{
           configSiteRW = ConfigSite.create( RandomHelper.getSiteName(),SHORT_NAME_MIXED_CASE);
           siteID = configSiteRW.getSiteID();

           ConfigSite configSiteRO = ConfigSite.findBySiteShortName(SHORT_NAME_MIXED_CASE);
           // The lookup with the exact stored short name must return the new site.
           assertEquals("Should find via short site name with same case",siteID, configSiteRO.getSiteID());

           configSiteRO = ConfigSite.findBySiteShortName(SHORT_NAME_ALL_UPPER_CASE);
           // The fully upper-case lookup must also return the same site.
           assertEquals("Should find via short site name regardless of case",siteID, configSiteRO.getSiteID());

           try {
               // A new random short name is expected to match no site, so FinderException is the
               // outcome the test wants.
               configSiteRO = ConfigSite.findBySiteShortName(RandomHelper.getSiteShortName());
               fail("Should not have found a random short name");
           } catch (FinderException ex) {
               // desired
           }
       }finally{
           // Deletes the created site whether or not the lookups passed.
           EJBHelper.removeNoThrow( configSiteRW );
       }
    }

    public void testTranactionConcurrencyOnROObject() throws Exception {
        Long siteID = setup.getSiteID();
        // The read goes through the facade so that it runs as its own bean call, apart from the
        // transaction the tie-up thread holds.
        EntityTestFacade facade = (EntityTestFacade) EJBFactory.lookup(EntityTestFacadeBean.class);
        // The tie-up thread holds the site for 5000 ms, and the read must finish well within that
        // time.
        final int DELAY = 5000; //ms
        new TieUpConfigSiteROThread(siteID,DELAY).start();

        final long START = System.currentTimeMillis(); // ms
        // Waits 5000 / 20 = 250 ms so the background transaction has time to take hold of the site
        // before the read.
        MiscHelper.sleep( DELAY/20 ); // give thread chance to do some work ...

        // try to read it while the other thread holds it in a transaction
        facade.readFromConfigSiteRO(siteID);

        // END is taken right after the read returns, so the elapsed time includes the 250 ms
        // sleep.
        final long END = System.currentTimeMillis(); //ms
        
        // Waits out the full delay so the tie-up transaction has ended before the next test
        // touches the site.
        MiscHelper.sleep(DELAY);

        // START comes before the sleep, so for example 250 ms asleep plus 300 ms reading gives
        // 550, which passes. A read that waits for the 5000 ms hold to end fails.
        assertTrue("We were locked out on a read-only object",(END - START) < DELAY);
    }

    /** a thread that will lock the config row for a certain amount of time.
     */
    private static final class TieUpConfigSiteROThread extends Thread {
        /**
         * The site to hold and how long to hold it, passed on to the facade call in run().
         */
        Long siteID;
        int msDelay;

        TieUpConfigSiteROThread(Long siteID, int msDelay) {
            // A daemon thread does not keep the JVM alive if the test run ends while it is still
            // holding the site.
            setDaemon(true);
            this.siteID = siteID;
            this.msDelay = msDelay;
        }

        @Override
        public void run() {
            try {
                // Naming the thread makes its log lines easy to tell apart from the test thread's.
                Thread.currentThread().setName("TieUpThread");
                EntityTestFacade facade = (EntityTestFacade) EJBFactory.lookup(EntityTestFacadeBean.class);
                // The facade call holds the site inside a transaction for msDelay milliseconds and
                // only then returns.
                facade.tieUpConfigSiteROInTransaction(siteID, msDelay);
            } catch (Exception ex) {
                // Failures here are only logged; the test thread still checks just its own timing.
                logger.error("Unexpected", ex);
            }
        }
    }


    public void testGetHomeroomList() throws Exception {
        // The two homerooms are named "AAA" and "BBB", and the assertions below expect them back
        // in that order.
        TestHomeroom th = TestHomeroom.getInstance("AAA");
        TestHomeroom th2 = TestHomeroom.getInstance("BBB");

        // A new site with no homerooms of its own, used to check the empty case.
        TestSite ts = new TestSite();
        try {
            setup.trackAdds();

            setup.add(ts);
            setup.add(th);
            setup.add(th2);

            // The homeroom list of the new site must be non-null and empty.
            Collection c = ConfigSite.findByPrimaryKey(ts.getSiteID()).getListOfHomerooms();
            assertNotNull(c);
            assertEquals(0, c.size());

            // The assertions expect the two homerooms to belong to the default site, which must
            // hold no other homerooms for the count of 2 to match.
            c = ConfigSite.findByPrimaryKey(setup.getSiteID()).getListOfHomerooms();
            assertNotNull(c);
            assertEquals( 2, c.size());
            Iterator itr = c.iterator();
            // The first entry must be "AAA" and the second "BBB", matching both ID and name.
            Homeroom hr = (Homeroom)itr.next();
            assertEquals(th.getHomeroomID(), hr.getHomeroomID());
            assertEquals(th.getName(), hr.getName());

            hr = (Homeroom)itr.next();
            assertEquals( th2.getHomeroomID(), hr.getHomeroomID());
            assertEquals( th2.getName(), hr.getName());
            
        } finally {
            // Deletes the site and both homerooms even if an assertion failed.
            setup.removeAdds();
        }
    }

    public static void main(String[] args) throws Exception {
        // Logging is configured before the runner starts, so the tests can log.
        DestinyConfigurator.configure();
        String[] testCaseName = { ConfigSiteROTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // The test_type system property decides, together with the check below, how the suite is
        // built.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The new suite starts empty, so countTestCases() is 0 and getSpecificTestMethods always
        // provides the tests whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(ConfigSiteROTest.class);
        }
        // The suite is wrapped in EntityTestSetup and kept in the static field that every test
        // method reads.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Used by the tie-up thread to report exceptions it cannot pass to the test thread.
     */
    private final static DestinyLogger logger = new DestinyLogger("ConfigSiteROTest", ConfigSiteROTest.class);
    /**
     * Assigned only in suite(), so a test method run without going through suite() finds it null.
     */
    private static EntityTestSetup setup = null;
}
