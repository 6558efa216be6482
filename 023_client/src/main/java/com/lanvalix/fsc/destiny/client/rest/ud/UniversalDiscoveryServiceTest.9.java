package com.lanvalix.fsc.destiny.client.rest.ud;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestFountas;
import com.lanvalix.fsc.destiny.entity.data.TestFountasExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.ProviderCopyStatusSpecs;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import java.util.List;

import junit.framework.Assert;

public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

     private static UniversalDiscoveryServiceTestSetup setup = null;

    public void testRetrieveMarcRecordSiteInfo_Fountas() throws Exception {
        try {

            setup.trackAdds();

            TestSiteLibrary siteWithFountasSubscription = TestSiteLibrary.getInstance();
            siteWithFountasSubscription.setCustomerNumber("1234567");
            siteWithFountasSubscription.setAllowFountasAndPinnell(true);
            siteWithFountasSubscription.setUseFountasAndPinnell(true);
            setup.add(siteWithFountasSubscription);

            TestSiteLibrary siteWithNoFountasSubscription = TestSiteLibrary.getInstance();
            siteWithNoFountasSubscription.setAllowFountasAndPinnell(false);
            // The use flag alone is not enough here: this site must come back with its expired
            // joins (WB, A), not the TestFountas records made for its bib (K, L).
            siteWithNoFountasSubscription.setUseFountasAndPinnell(true);
            setup.add(siteWithNoFountasSubscription);

            // Bib at the site with subscription
            TestBib title1 = TestBib.getInstance();
            title1.setTitle("Title 1");
            setup.add(title1, siteWithFountasSubscription);

            TestFountas fountas_I = TestFountas.makeFountas("Fountas I", "Author I", "Publisher I", "I", "Genre I", "Words I", false,
                new StandardNumber[] { new ISBN(title1.getIsbn())});
            setup.add(fountas_I, siteWithFountasSubscription);

            TestFountasExpiredSiteJoin expiredFountas_ZPlus = TestFountasExpiredSiteJoin
                .getInstance(title1.getBibID(), siteWithFountasSubscription.getSiteID(), "Z+");
            setup.add(expiredFountas_ZPlus, siteWithFountasSubscription);

            TestFountas fountas_J = TestFountas.makeFountas("Fountas J", "Author J", "Publisher J", "J", "Genre J", "Words J", true,
                new StandardNumber[] { new ISBN(title1.getIsbn())});
            setup.add(fountas_J, siteWithFountasSubscription);

            String LOCATION_ID_HAS_FOUNTAS_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithFountasSubscription);

            // Bib at the site without subscription
            TestBib title2 = TestBib.getInstance();
            title2.setTitle("Title 2");
            setup.add(title2, siteWithNoFountasSubscription);

            TestFountasExpiredSiteJoin expiredFountas_WB = TestFountasExpiredSiteJoin
                .getInstance(title2.getBibID(), siteWithNoFountasSubscription.getSiteID(), "WB");
            setup.add(expiredFountas_WB, siteWithNoFountasSubscription);

            TestFountas fountas_K = TestFountas.makeFountas("Fountas K", "Author K", "Publisher K", "K", "Genre K", "Words K", true,
                new StandardNumber[] { new ISBN(title2.getIsbn())});
            setup.add(fountas_K, siteWithNoFountasSubscription);

            TestFountasExpiredSiteJoin expiredFountas_A = TestFountasExpiredSiteJoin.getInstance(title2.getBibID(), siteWithNoFountasSubscription.getSiteID(),
                "A");
            setup.add(expiredFountas_A, siteWithNoFountasSubscription);

            TestFountas fountas_L = TestFountas.makeFountas("Fountas L", "Author L", "Publisher L", "L", "Genre L", "Words L", false,
                new StandardNumber[] { new ISBN(title2.getIsbn())});
            setup.add(fountas_L, siteWithNoFountasSubscription);

            String LOCATION_ID_NO_FOUNTAS_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithNoFountasSubscription);

            String TOKEN = "VALID_TOKEN";

            // The extra-bibs array is empty, so the document list holds only title1. That is why
            // exactly one provider record is expected below.
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(this.setup.getConnection(), title1, new ITestBib[] {});

            // 1. Test sites with subscription
            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_HAS_FOUNTAS_SUBSCRIPTION, "guest", documentListVO,
                TOKEN);
            assertNotNull("result", result);
            List<ProviderSiteDetailsVO> providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size());
            ProviderSiteDetailsVO providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);

            List<String> fountasRecordList = providerRecord.getFountasInfo_v3();
            assertNotNull("fountasRecordList", fountasRecordList);
            assertEquals("number of Fountas records", 2, fountasRecordList.size());
            this.validateFountasRecordListContainsFountasValue(fountasRecordList, "I");
            this.validateFountasRecordListContainsFountasValue(fountasRecordList, "J");

            // 2. Test site(s) without subscription
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(this.setup.getConnection(), title2, new ITestBib[] {});

            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_NO_FOUNTAS_SUBSCRIPTION, "guest", documentListVO,
                TOKEN);
            assertNotNull("result", result);
            providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size());
            providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);

            fountasRecordList = providerRecord.getFountasInfo_v3();
            assertNotNull("fountasRecordList", fountasRecordList);
            assertEquals("number of Fountas records", 2, fountasRecordList.size());
            // Only the expired joins of this site count here. The list must hold exactly WB and A,
            // in any order.
            this.validateFountasRecordListContainsFountasValue(fountasRecordList, "WB");
            this.validateFountasRecordListContainsFountasValue(fountasRecordList, "A");
        } finally {
            setup.removeAdds();
        }
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_Guest() throws Exception {
        this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(0);
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_Patron() throws Exception {
        this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(1);
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_DistrictUser() throws Exception {
        this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(2);
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_DestinyAdmin() throws Exception {
        this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(3);
    }

    /**
     * userType selects who runs the lookup: 0 guest, 1 patron, 2 district user, 3 Destiny
     * administrator. Any other value leaves USER_GUID null.
     */
    private void impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(final int userType)
            throws Exception {

        try {

            // trackAdds must run before the first add, so removeAdds in the finally block deletes
            // every row this test made, even when an assertion fails.
            setup.trackAdds();

            // One site with a Fountas/Pinnell subscription and one without; the same bib is
            // attached to both and the returned Fountas records are checked for their order.
            TestSiteLibrary siteWithSubscription = TestSiteLibrary.getInstance();
            siteWithSubscription.setCustomerNumber("1234567");
            siteWithSubscription.setAllowFountasAndPinnell(true);
            siteWithSubscription.setUseFountasAndPinnell(true);
            setup.add(siteWithSubscription);

            TestSiteLibrary siteWithoutSubscription = TestSiteLibrary.getInstance();
            siteWithoutSubscription.setAllowFountasAndPinnell(false);
            siteWithoutSubscription.setUseFountasAndPinnell(true);
            setup.add(siteWithoutSubscription);

            TestRole role = null;
            TestRole siteRole = null;
            TestPatron patron = null;
            TestSitePatron sitePatron = null;
            TestDistrictUser districtUser = null;
            String USER_GUID = null;

            switch (userType) {
                case 0: // Guest
                    USER_GUID = "guest";
                    break;
                case 1: // Patron
                    role = TestRole.getInstance();
                    role.addPermission(Permission.CAT_UD_SEARCH);
                    // The patron needs CAT_UD_SEARCH at both sites, because the same GUID queries
                    // the subscribed and the unsubscribed location.
                    setup.add(role, siteWithSubscription); // Permission assigned

                    patron = TestPatron.getInstance();
                    patron.setRole(role);
                    setup.add(patron, siteWithSubscription);

                    siteRole = TestRole.getInstance();
                    siteRole.addPermission(Permission.CAT_UD_SEARCH);
                    setup.add(siteRole, siteWithoutSubscription); // Permission assigned

                    // The site patron links the same patron to the second site with its own role.
                    // Without it the patron has no standing at siteWithoutSubscription.
                    sitePatron = TestSitePatron.getInstance(patron);
                    sitePatron.setRole(siteRole);
                    setup.add(sitePatron, siteWithoutSubscription);

                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
                    break;
                case 2: // District User
                    districtUser = TestDistrictUser.getInstance();
                    districtUser.setAllowSiteAccess(true);
                    // The district user gets the admin role and site access, so it can reach both
                    // locations.
                    districtUser.setRoleID(setup.getAdminRoleID());
                    setup.add(districtUser);

                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);
                    break;
                case 3: // Destiny Administrator
                    USER_GUID = "destinyadministrator";
                    break;
            }

            TestBib bib = TestBib.getInstance();
            // The bib must belong to both sites, so one document list serves both lookups. The
            // expired joins point at this bib ID.
            setup.add(bib, siteWithSubscription); // Create bi-directional association
            TestBibHelper.attachSiteToBib(siteWithoutSubscription, bib); // Create bi-directional
                                                                         // association

            // Active Fountas records
            TestFountas fountas_ZPlus = TestFountas.makeFountas("Fountas Z+", "Author Z+", "Publisher Z+", "Z+", "Genre Z+", "Words Z+", true,
                new StandardNumber[] { new ISBN(bib.getIsbn())});
            // Active records are added without a site and are matched to the bib only through its
            // ISBN.
            setup.add(fountas_ZPlus);

            TestFountas fountas_Z = TestFountas.makeFountas("Fountas Z", "Author Z", "Publisher Z", "Z", "Genre Z", "Words Z", false,
                new StandardNumber[] { new ISBN(bib.getIsbn())});
            setup.add(fountas_Z);

            TestFountas fountas_WB = TestFountas.makeFountas("Fountas WB", "Author WB", "Publisher WB", "WB", "Genre WB", "Words WB", false,
                new StandardNumber[] { new ISBN(bib.getIsbn())});
            setup.add(fountas_WB);

            // Any active or expired "Z" record that MATCHES another active "Z" record with the same
            // code, name, author, publisher, & genre should be dismissed
            TestFountas fountas_Z_Duplicate = TestFountas.makeFountas("Fountas Z", "Author Z", "Publisher Z", "Z", "Genre Z", "Words Z", false,
                new StandardNumber[] { new ISBN(bib.getIsbn())});
            setup.add(fountas_Z_Duplicate);

            TestFountas fountas_E = TestFountas.makeFountas("Fountas E", "Author E", "Publisher E", "E", "Genre E", "Words E", true,
                new StandardNumber[] { new ISBN(bib.getIsbn())});
            setup.add(fountas_E);

            // Expired "J" record
            TestFountasExpiredSiteJoin expiredFountas_J = TestFountasExpiredSiteJoin
                .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "J");
            setup.add(expiredFountas_J, siteWithoutSubscription);

            // Expired "A" record
            TestFountasExpiredSiteJoin expiredFountas_A = TestFountasExpiredSiteJoin
                .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "A");
            setup.add(expiredFountas_A, siteWithoutSubscription);

            // We only allow 1 expired "J" record to prevent duplicate records
            TestFountasExpiredSiteJoin expiredFountas_J_Duplicate = TestFountasExpiredSiteJoin
                .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "J");
            setup.add(expiredFountas_J_Duplicate, siteWithoutSubscription);

            // Expired "LB" record
            TestFountasExpiredSiteJoin expiredFountas_LB = TestFountasExpiredSiteJoin
                .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "LB");
            setup.add(expiredFountas_LB, siteWithoutSubscription);

            // Expired "Z+" record
            TestFountasExpiredSiteJoin expiredFountas_ZPlus = TestFountasExpiredSiteJoin
                .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "Z+");
            setup.add(expiredFountas_ZPlus, siteWithoutSubscription);

            // Expired "F" record
            TestFountasExpiredSiteJoin expiredFountas_F = TestFountasExpiredSiteJoin
                .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "F");
            setup.add(expiredFountas_F, siteWithoutSubscription);

            // Expired "Z" record
            TestFountasExpiredSiteJoin expiredFountas_Z = TestFountasExpiredSiteJoin
                .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "Z");
            setup.add(expiredFountas_Z, siteWithoutSubscription);

            // Location IDs of both sites
            String LOCATION_ID_WITH_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithSubscription);
            String LOCATION_ID_WITHOUT_SUBSCRIPTION = UniversalDiscoverySpecs
                .locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithoutSubscription);

            String TOKEN = "VALID_TOKEN";

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(this.setup.getConnection(), bib, new ITestBib[] {});

            // Setup completed. We now run the actual tests

            // 1. Test sites with subscription
            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITH_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
            assertNotNull("result", result);
            List<ProviderSiteDetailsVO> providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size());
            ProviderSiteDetailsVO providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);

            List<String> fountasRecordList = providerRecord.getFountasInfo_v3();
            assertNotNull("fountasRecordList", fountasRecordList);
            // Five active records go in and one is a duplicate, so four come out: E, WB, Z, Z+.
            // The order is exact, with Z before Z+.
            assertEquals("number of fountas records", 4, fountasRecordList.size());
            this.validateFountasRecordAtIndex(fountasRecordList, 0, "E");
            this.validateFountasRecordAtIndex(fountasRecordList, 1, "WB");
            this.validateFountasRecordAtIndex(fountasRecordList, 2, "Z");
            // Both sites differ only in the allow flag and the customer number; the use flag is
            // true on each. The split in results is what ties the Fountas source to the allow
            // flag.
            this.validateFountasRecordAtIndex(fountasRecordList, 3, "Z+");

            // 2. Test site(s) without subscription
            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITHOUT_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
            assertNotNull("result", result);
            providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 1, providerRecordList.size());
            providerRecord = providerRecordList.get(0);
            assertNotNull("providerRecord", providerRecord);

            fountasRecordList = providerRecord.getFountasInfo_v3();
            assertNotNull("lexileRecordList", fountasRecordList);
            // Seven expired joins go in and J is repeated, so six come out in a fixed order: A, F,
            // J, LB, Z, Z+. LB sorts after J and before Z, and Z+ comes last.
            assertEquals("number of lexile records", 6, fountasRecordList.size());
            this.validateFountasRecordAtIndex(fountasRecordList, 0, "A");
            this.validateFountasRecordAtIndex(fountasRecordList, 1, "F");
            this.validateFountasRecordAtIndex(fountasRecordList, 2, "J");
            this.validateFountasRecordAtIndex(fountasRecordList, 3, "LB");
            this.validateFountasRecordAtIndex(fountasRecordList, 4, "Z");
            this.validateFountasRecordAtIndex(fountasRecordList, 5, "Z+");

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Destiny status codes map as follows: 1 IN, 2 OUT, -1 BLANK, 0 UNKNOWN, 3 and 4 OUT, 5
     * UNLIMITED. Any other code, negative or large, falls back to UNKNOWN.
     */
    public void testUniversalDiscoveryAvailabilityStatusForDestinyStatus()
            throws Exception {
        final UniversalDiscoveryService udService = new UniversalDiscoveryService();

        assertEquals("Destiny IN maps to Universal Discovery IN", AvailabilityStatus.IN,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(1));
        assertEquals("Destiny OUT maps to Universal Discovery OUT", AvailabilityStatus.OUT,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(2));
        assertEquals("Destiny BLANK maps to Universal Discovery BLANK", AvailabilityStatus.BLANK,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(-1));
        assertEquals("Destiny ASK maps to Universal Discovery UNKNOWN", AvailabilityStatus.UNKNOWN,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(0));
        assertEquals("Destiny INUSE maps to Universal Discovery OUT", AvailabilityStatus.OUT,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(4));
        assertEquals("Destiny LOST maps to Universal Discovery OUT", AvailabilityStatus.OUT,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(3));
        assertEquals("Destiny UNLIMITED maps to Universal Discovery UNLIMITED", AvailabilityStatus.UNLIMITED,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(5));
        // The out-of-range values check the fallback on both sides of the known range.
        assertEquals("unknow value #1 maps to Universal Discovery UNKNOWN", AvailabilityStatus.UNKNOWN,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(-87));
        assertEquals("unknow value #2 maps to Universal Discovery UNKNOWN", AvailabilityStatus.UNKNOWN,
            udService.universalDiscoveryAvailabilityStatusForDestinyStatus(320009));
    }

    /**
     * Copy status codes map as follows: 0 AVAILABLE, 100 CHECKED_OUT, 101 ON_HOLD, 102 LOANED_OUT,
     * 103 ON_ORDER, 104 OUT_FOR_REPAIRS, 105 IN_TRANSIT, 200 LOST. Anything else maps to UNKNOWN.
     */
    public void testUniversalDiscoveryCopyStatusForDestinyStatus()
            throws Exception {
        final UniversalDiscoveryService udService = new UniversalDiscoveryService();

        assertEquals("Destiny AVAILABLE maps to Universal Discovery AVAILABLE", ProviderCopyStatusSpecs.STATUS_AVAILABLE,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(0l)));
        assertEquals("Destiny CHECKED_OUT maps to Universal Discovery CHECKED_OUT", ProviderCopyStatusSpecs.STATUS_CHECKED_OUT,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(100l)));
        assertEquals("Destiny IN_TRANSIT maps to Universal Discovery IN_TRANSIT", ProviderCopyStatusSpecs.STATUS_IN_TRANSIT,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(105l)));
        assertEquals("Destiny LOANED_OUT maps to Universal Discovery LOANED_OUT", ProviderCopyStatusSpecs.STATUS_LOANED_OUT,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(102l)));
        assertEquals("Destiny LOST maps to Universal Discovery LOST", ProviderCopyStatusSpecs.STATUS_LOST,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(200l)));
        assertEquals("Destiny ON_HOLD maps to Universal Discovery ON_HOLD", ProviderCopyStatusSpecs.STATUS_ON_HOLD,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(101l)));
        assertEquals("Destiny ON_ORDER maps to Universal Discovery ON_ORDER", ProviderCopyStatusSpecs.STATUS_ON_ORDER,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(103l)));
        assertEquals("Destiny OUT_FOR_REPAIRS maps to Universal Discovery OUT_FOR_REPAIRS",
            ProviderCopyStatusSpecs.STATUS_OUT_FOR_REPAIRS,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(104l)));
        assertEquals("unknow value #1 maps to Universal Discovery UNKNOWN", ProviderCopyStatusSpecs.STATUS_UNKNOWN,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(-87l)));
        assertEquals("unknow value #2 maps to Universal Discovery UNKNOWN", ProviderCopyStatusSpecs.STATUS_UNKNOWN,
            udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(320009l)));
    }

    /**
     * This holds one bib type, an optional subtype and the expected UDMaterialType, with
     * description used as the assertion message.
     */
    private class MaterialTypeValue {
        private int bibType;
        private Long bibSubTypeID;
        private String description;
        private UDMaterialType expectedUDMaterialType;

        /**
         * Without a subtype, bibSubTypeID stays null and is passed as null to the mapping.
         */
        public MaterialTypeValue(final String description, final int bibType, final UDMaterialType expectedUDMaterialType) {
            super();
            this.bibType = bibType;
            this.bibSubTypeID = null;
            this.description = description;
            this.expectedUDMaterialType = expectedUDMaterialType;
        }

        public MaterialTypeValue(final String description, final int bibType, final int bibSubType, final UDMaterialType expectedUDMaterialType) {
            super();
            this.bibType = bibType;
            // The int subtype is widened to long and boxed. A subtype of 0 is therefore passed as
            // 0L, not as null.
            this.bibSubTypeID = (long) bibSubType;
            this.description = description;
            this.expectedUDMaterialType = expectedUDMaterialType;
        }

        public void validate(final UniversalDiscoveryService service)
                throws Exception {
            // The third and fourth arguments are always -1 and null. Only the bib type and subtype
            // vary between cases.
            Assert.assertEquals(this.description, this.expectedUDMaterialType, service.universalDiscoveryMaterialTypeForDestinyMaterialType(this.bibType, this.bibSubTypeID, -1, null));
        }
    }
}
