package com.lanvalix.fsc.destiny.client.rest.ud;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestLexile;
import com.lanvalix.fsc.destiny.entity.data.TestLexileExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.LexileData;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.LexileInfoVO_v3;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import java.util.List;

public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {
    
    private static UniversalDiscoveryServiceTestSetup setup = null;
    
    /**
     * Fails unless some record matches both code and level. Position and extra records are
     * ignored, and null arguments fail the test.
     */
    private void validateLexileRecordListContainsLexile(List<LexileInfoVO_v3> lexileRecordList, String code, String level) throws Exception {
        boolean foundLexileRecord = false;
        assertNotNull("lexileRecordList", lexileRecordList);
        assertNotNull("code", code);
        assertNotNull("level", level);
        // look for a record with a matching code and level
        for (LexileInfoVO_v3 lexileRecord : lexileRecordList) {
            if (code.equals(lexileRecord.getLexileCode()) && level.equals(lexileRecord.getLexileLevel())) {
                foundLexileRecord = true;
                break;
            }
        }
        if (!foundLexileRecord) {
            fail("Lexile with code '" + code + "' and level '" + level + "' could not be found in the lexile record list.");
        }
    }
    
    /**
     * Fails unless the list contains code exactly. Order and other entries are ignored.
     */
    private void validateFountasRecordListContainsFountasValue(List<String> fountasValueList, String code) throws Exception {
        boolean foundFountasRecord = false;
        assertNotNull("fountasValueList", fountasValueList);
        assertNotNull("code", code);
        for (String fountasValue : fountasValueList) {
            if (code.equals(fountasValue)) {
                foundFountasRecord = true;
                break;
            }
        }
        if (!foundFountasRecord) {
            fail("Fountas with code '" + code + "' could not be found in the Fountas record list.");
        }
    }
    
    public void testRetrieveMarcRecordSiteInfo_Lexile() throws Exception {
        try {
            // Everything added after trackAdds is undone by removeAdds in the finally block, even
            // when an assertion fails.
            setup.trackAdds();
            
            // setup sites
            TestSiteLibrary siteWithLexileSubscription = TestSiteLibrary.getInstance();
            siteWithLexileSubscription.setCustomerNumber("1234567");
            siteWithLexileSubscription.setAllowLexile(true);
            siteWithLexileSubscription.setUseLexile(Boolean.TRUE);
            setup.add(siteWithLexileSubscription);
            
            TestSiteLibrary siteWithNoLexileSubscription = TestSiteLibrary.getInstance();
            // Both sites set useLexile TRUE, so the only Lexile difference between them is
            // allowLexile (and the customer number).
            siteWithNoLexileSubscription.setAllowLexile(false);
            siteWithNoLexileSubscription.setUseLexile(Boolean.TRUE);
            setup.add(siteWithNoLexileSubscription);
            
            // setup bib and lexiles for site with subscription
            TestBib title1 = TestBib.getInstance();
            title1.setTitle("Title 1");
            setup.add(title1, siteWithLexileSubscription);
            
            // makeLexile takes the level before the code, but the validators take the code before
            // the level. So A/1000 here is checked as ("A", "1000").
            TestLexile lexile_A = TestLexile.makeLexile(1000, "A", new StandardNumber[]{StandardNumberFactory.create(20, title1.getIsbn())});
            setup.add(lexile_A, siteWithLexileSubscription);

            // The expired join also takes the level before the code. It is linked by BibID and
            // site, not by ISBN.
            TestLexileExpiredSiteJoin expiredLexile_BR = TestLexileExpiredSiteJoin.getInstance(title1.getBibID(), 111, "BR");
            setup.add(expiredLexile_BR, siteWithLexileSubscription);

            TestLexile lexile_B = TestLexile.makeLexile(1001, "B", new StandardNumber[]{StandardNumberFactory.create(20, title1.getIsbn())});
            setup.add(lexile_B, siteWithLexileSubscription);
            
            String LOCATION_ID_HAS_LEXILE_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithLexileSubscription);
            
            // setup bib and lexiles for a site with no subscription
            TestBib title2 = TestBib.getInstance();
            title2.setTitle("Title 2");
            setup.add(title2, siteWithNoLexileSubscription);
            
            TestLexileExpiredSiteJoin expiredLexile_AD = TestLexileExpiredSiteJoin.getInstance(title2.getBibID(), 333, "AD");
            setup.add(expiredLexile_AD, siteWithNoLexileSubscription);

            TestLexile lexile_C = TestLexile.makeLexile(1002, "C", new StandardNumber[]{StandardNumberFactory.create(20, title2.getIsbn())});
            setup.add(lexile_C, siteWithNoLexileSubscription);

            TestLexileExpiredSiteJoin expiredLexile_A = TestLexileExpiredSiteJoin.getInstance(title2.getBibID(), 44, "A");
            setup.add(expiredLexile_A, siteWithNoLexileSubscription);

            TestLexile lexile_D = TestLexile.makeLexile(1003, "D", new StandardNumber[]{StandardNumberFactory.create(20, title2.getIsbn())});
            setup.add(lexile_D, siteWithNoLexileSubscription);

            String LOCATION_ID_NO_LEXILE_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithNoLexileSubscription);
            
            String TOKEN = "VALID_TOKEN";
            UDDocumentListVO documentListVO;
            UDSiteMarcInfo result;
            List<ProviderSiteDetailsVO> providerRecordList;
            ProviderSiteDetailsVO providerRecord;
            List<LexileInfoVO_v3> lexileRecordList;
            
            // test guest user, lexile subscription site
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), title1);
            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_HAS_LEXILE_SUBSCRIPTION, "guest", documentListVO, TOKEN);
            assertNotNull("result", result);
            providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
            providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);
            lexileRecordList = providerRecord.getLexileInfo_v3();
            assertNotNull("lexileRecordList", lexileRecordList);
            // The subscribed site gets only the LexileData rows that match the bib's ISBN. The
            // expired join BR/111 added for it is not returned.
            assertEquals("number of lexile records", 2, lexileRecordList.size());
            validateLexileRecordListContainsLexile(lexileRecordList, "A", "1000");
            validateLexileRecordListContainsLexile(lexileRecordList, "B", "1001");
            
            // test guest user, no lexile subscription site
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), title2);
            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_NO_LEXILE_SUBSCRIPTION, "guest", documentListVO, TOKEN);
            assertNotNull("result", result);
            providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
            providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);
            lexileRecordList = providerRecord.getLexileInfo_v3();
            assertNotNull("lexileRecordList", lexileRecordList);
            // The unsubscribed site gets only its expired-join rows, AD/333 and A/44. The
            // LexileData rows C and D for the same ISBN are not returned.
            assertEquals("number of lexile records", 2, lexileRecordList.size());
            validateLexileRecordListContainsLexile(lexileRecordList, "AD", "333");
            validateLexileRecordListContainsLexile(lexileRecordList, "A", "44");

        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Checks the record at an exact position. A null expected value matches only a null actual
     * value, and an out-of-range index fails instead of throwing.
     */
    private void validateLexileRecordAtIndex(List<LexileInfoVO_v3> lexileRecordList,
                                                            int index,
                                                            String expectedCode_canBeNull,
                                                            String expectedLevel_canBeNull) throws Exception {
        // validate parameters
        assertNotNull("lexileRecordList", lexileRecordList);
        int theNumberOfRecords = lexileRecordList.size();
        assertTrue("index must be in [0.." + theNumberOfRecords + ")", (index >= 0 && index < theNumberOfRecords));
        // get the actual information in the list
        LexileInfoVO_v3 theActualRecord = lexileRecordList.get(index);
        String theActualCode = theActualRecord.getLexileCode();
        String theActualLevel = theActualRecord.getLexileLevel();
        
        // test if the actual record matches the expected values (or are all null)
        boolean codeMatches = (expectedCode_canBeNull == null && theActualCode == null)
                                || (expectedCode_canBeNull != null && expectedCode_canBeNull.equals(theActualCode));
        // Same null rule as the code: null only matches null, otherwise String.equals.
        boolean levelMatches = (expectedLevel_canBeNull == null && theActualLevel == null)
                                || (expectedLevel_canBeNull != null && expectedLevel_canBeNull.equals(theActualLevel));
        if (!codeMatches || !levelMatches) { // fail
            String theExpectedString = (expectedCode_canBeNull != null ? expectedCode_canBeNull : "null")
                                       + ", " + (expectedLevel_canBeNull != null ? expectedLevel_canBeNull :  "null");
            String theActualString = (theActualCode != null ? theActualCode : "null")
                                       + ", " + (theActualLevel != null ? theActualLevel :  "null");
            fail("Expected lexile record at index " + index + " to be <" + theExpectedString + "> but was <" + theActualString + ">");
        }
    }
    
    /**
     * expectedLevel must be non-null. A null actual value never equals it, so that fails with
     * "null" in the message.
     */
    private void validateFountasRecordAtIndex(List<String> fountasRecordList,
                                                            int index,
                                                            String expectedLevel) throws Exception {
        // validate parameters
        assertNotNull("fountasRecordList", fountasRecordList);
        assertNotNull("expectedLevel", expectedLevel);
        int theNumberOfRecords = fountasRecordList.size();
        assertTrue("index must be in [0.." + theNumberOfRecords + ")", (index >= 0 && index < theNumberOfRecords));
        // get the actual information in the list
        String theActualLevel = fountasRecordList.get(index);
        
        if (!expectedLevel.equals((theActualLevel))) {
            String theActualString = (theActualLevel != null ? theActualLevel : "null");
            fail("Expected fountas record at index " + index + " to be <" + expectedLevel + "> but was <" + theActualString + ">");
        }
    }
    
    public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_Guest() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(0);
    }
    
    public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_Patron() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(1);
    }
    
    public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_DistrictUser() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(2);
    }
    
    public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_DestinyAdmin() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(3);
    }
    
    // userType: 0 = guest, 1 = patron, 2 = district user, 3 = Destiny administrator
    private void impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(int userType) throws Exception {
        // Runs the same data and assertions for each user type. The expected Lexile lists must not
        // depend on who asks.
        try {
            setup.trackAdds();
            
            // setup sites
            TestSiteLibrary siteWithSubscription = TestSiteLibrary.getInstance();
            siteWithSubscription.setCustomerNumber("1234567");
            siteWithSubscription.setAllowLexile(true);
            siteWithSubscription.setUseLexile(Boolean.TRUE);
            setup.add(siteWithSubscription);
            
            TestSiteLibrary siteWithoutSubscription = TestSiteLibrary.getInstance();
            siteWithoutSubscription.setAllowLexile(false);
            siteWithoutSubscription.setUseLexile(Boolean.TRUE);
            setup.add(siteWithoutSubscription);            
            
            // setup user and roles for the requested user type
            TestRole role = null;
            TestRole siteRole = null;
            TestPatron patron = null;
            TestSitePatron sitePatron = null;
            TestDistrictUser districtUser = null;
            String USER_GUID = null;
            
            // Any other userType leaves USER_GUID null.
            switch (userType) {
                case 0:
                    USER_GUID = "guest";
                    break;
                    
                case 1:
                    role = TestRole.getInstance();
                    role.addPermission(Permission.CAT_UD_SEARCH);
                    setup.add(role, siteWithSubscription);
                    
                    patron = TestPatron.getInstance();
                    patron.setRole(role);
                    setup.add(patron, siteWithSubscription);
                    
                    siteRole = TestRole.getInstance();
                    siteRole.addPermission(Permission.CAT_UD_SEARCH);
                    setup.add(siteRole, siteWithoutSubscription);
                    
                    // The patron is extended to the second site with its own role that also has
                    // CAT_UD_SEARCH, because both site locations are queried with this GUID.
                    sitePatron = TestSitePatron.getInstance(patron);
                    sitePatron.setRole(siteRole);
                    setup.add(sitePatron, siteWithoutSubscription);
                    
                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);     
                    break;
                    
                case 2:
                    districtUser = TestDistrictUser.getInstance();
                    // Site access plus the admin role lets this user query both site locations.
                    districtUser.setAllowSiteAccess(true);
                    districtUser.setRoleID(setup.getAdminRoleID()); // elevate to admin
                    setup.add(districtUser);
                    
                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);
                    break;
                    
                case 3:
                    USER_GUID = "destinyadministrator";
                    break;
                    
                default:
                    break;
            }
            
            
            // setup bib 
            TestBib bib = TestBib.getInstance();
            setup.add(bib, siteWithSubscription);
            // The one bib is held by both sites, so the same document list is used for both
            // location queries.
            TestBibHelper.attachSiteToBib(siteWithoutSubscription, bib);
            
            // setup some lexiles
            TestLexile lexile_NullLevel = TestLexile.makeLexile(0, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            // Level 0 here is replaced with NULL by the update further down. That makes this the
            // null-level B entry, which sorts first.
            setup.add(lexile_NullLevel);
            
            TestLexile lexile_A_7 = TestLexile.makeLexile(7, "A", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            setup.add(lexile_A_7);

            TestLexile lexile_B_8 = TestLexile.makeLexile(8, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            setup.add(lexile_B_8);
            
            // The empty code set here is replaced with NULL by the update further down. The
            // expected result therefore shows a null code at level 8.
            TestLexile lexile_NullCode = TestLexile.makeLexile(8, "", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            setup.add(lexile_NullCode);
            
            TestLexile lexile_B_7 = TestLexile.makeLexile(7, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            setup.add(lexile_B_7);

            TestLexile lexile_NC_7 = TestLexile.makeLexile(7, "NC", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            setup.add(lexile_NC_7);
            
            TestLexile lexile_A_3 = TestLexile.makeLexile(3, "A", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            setup.add(lexile_A_3);
            
            // duplicate code_level to test dedup
            TestLexile lexile_B_8_Duplicate = TestLexile.makeLexile(7, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
            // This has the same code and level (B/7) as lexile_B_7, so the expected list holds B/7
            // only once.
            setup.add(lexile_B_8_Duplicate);
            
            // setup some lexile expired site joins
            TestLexileExpiredSiteJoin expiredLexile_NC_1 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 1, "NC");
            setup.add(expiredLexile_NC_1, siteWithoutSubscription);
            
            TestLexileExpiredSiteJoin expiredLexile_NullLevel = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 0, "B");
            // Level 0 is replaced with NULL by the first update, which matches the only B-coded
            // expired join for this bib.
            setup.add(expiredLexile_NullLevel, siteWithoutSubscription);
            
            TestLexileExpiredSiteJoin expiredLexile_A_1 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 1, "A");
            setup.add(expiredLexile_A_1, siteWithoutSubscription);
            
            TestLexileExpiredSiteJoin expiredLexile_NullCode = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 3, "");
            // The empty code is replaced with NULL by the second update, so this becomes the
            // null/3 entry.
            setup.add(expiredLexile_NullCode, siteWithoutSubscription);
            
            TestLexileExpiredSiteJoin expiredLexile_C_4 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 4, "C");
            setup.add(expiredLexile_C_4, siteWithoutSubscription);

            TestLexileExpiredSiteJoin expiredLexile_D_4 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 4, "D");
            setup.add(expiredLexile_D_4, siteWithoutSubscription);

            TestLexileExpiredSiteJoin expiredLexile_C_4_Duplicate = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 4, "C");
            setup.add(expiredLexile_C_4_Duplicate, siteWithoutSubscription);
            
            // Force data to fit some tests. Null out some lexileLevels and lexileCodes
            // We want to test sorting and dedup
            DbUtil.executeUpdate(setup.getConnection(),
                    "UPDATE LexileExpiredSiteJoin SET LexileLevel = NULL WHERE LexileCode = N'B' AND BibID = " + bib.getBibID());
            // Only the level-3 expired join of this bib is hit here, so its empty code becomes
            // NULL. lexile_A_3 also has level 3, but it lives in LexileData and is untouched.
            DbUtil.executeUpdate(setup.getConnection(),
                    "UPDATE LexileExpiredSiteJoin SET LexileCode = NULL WHERE LexileLevel = 3 AND BibID = " + bib.getBibID());
            // These two updates are keyed by LexileID, so only lexile_NullLevel and
            // lexile_NullCode change. The cache invalidation below has to follow them, or the
            // service may read stale LexileData values.
            DbUtil.executeUpdate(setup.getConnection(),
                    "UPDATE LexileData SET LexileLevel = NULL WHERE LexileID = " + lexile_NullLevel.getLexileID());
            DbUtil.executeUpdate(setup.getConnection(),
                    "UPDATE LexileData SET LexileCode = NULL WHERE LexileID = " + lexile_NullCode.getLexileID());
            EJBHelper.invalidateEntityCache(LexileData.class); // invalidate so that cached LexileData reflects the updated rows
            
            
            // consts
            String LOCATION_ID_WITH_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithSubscription);
            String LOCATION_ID_WITHOUT_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithoutSubscription);
            
            String TOKEN = "VALID_TOKEN";
            UDDocumentListVO documentListVO;
            UDSiteMarcInfo result;
            List<ProviderSiteDetailsVO> providerRecordList;
            ProviderSiteDetailsVO providerRecord;
            List<LexileInfoVO_v3> lexileRecordList;
            
            // test lexile subscription site
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);
            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITH_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
            assertNotNull("result", result);
            providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
            providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);
            lexileRecordList = providerRecord.getLexileInfo_v3();
            assertNotNull("lexileRecordList", lexileRecordList);
            // The service dedups on code plus level and sorts by level ascending, with a null
            // level first, then by code, with a null code first. From the eight rows above, B/7
            // appears twice, which leaves 7 distinct values, so the order is B/null, A/3, A/7,
            // B/7, NC/7, null/8, B/8.
            assertEquals("number of lexile records", 7, lexileRecordList.size()); // num possible lexile values [code_level]
            validateLexileRecordAtIndex(lexileRecordList, 0, "B", null);
            validateLexileRecordAtIndex(lexileRecordList, 1, "A", "3");
            validateLexileRecordAtIndex(lexileRecordList, 2, "A", "7");
            validateLexileRecordAtIndex(lexileRecordList, 3, "B", "7");
            validateLexileRecordAtIndex(lexileRecordList, 4, "NC", "7");
            validateLexileRecordAtIndex(lexileRecordList, 5, null, "8");
            validateLexileRecordAtIndex(lexileRecordList, 6, "B", "8");
            
            // test no lexile subscription site
            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITHOUT_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
            assertNotNull("result", result);
            providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
            providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);
            lexileRecordList = providerRecord.getLexileInfo_v3();
            assertNotNull("lexileRecordList", lexileRecordList);
            // The unsubscribed site gets only its own expired-join rows, not the LexileData rows.
            // The duplicate C/4 is dropped, which leaves 6 values in the same level-then-code
            // order as above.
            assertEquals("number of lexile records", 6, lexileRecordList.size()); // num site expired lexile values [code_level]
            validateLexileRecordAtIndex(lexileRecordList, 0, "B", null);
            validateLexileRecordAtIndex(lexileRecordList, 1, "A", "1");
            validateLexileRecordAtIndex(lexileRecordList, 2, "NC", "1");
            validateLexileRecordAtIndex(lexileRecordList, 3, null, "3");
            validateLexileRecordAtIndex(lexileRecordList, 4, "C", "4");
            validateLexileRecordAtIndex(lexileRecordList, 5, "D", "4");
            
        } finally {
            setup.removeAdds();
        }
    }
}
