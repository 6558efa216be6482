/*
 * Integration tests check that four Universal Discovery web API calls return only what belongs to
 * the location ID passed in, when several consortium members share one system. The calls are get
 * checkouts, renew, get holds and get document ID. Every test follows the same order. It calls
 * `trackAdds` first, then switches to the consortium to add the members, then switches to each
 * member to add its sites, bibs, patrons and loans. It switches back to the consortium to make the
 * API call, and to the member again to check the result against that member's connection. All
 * tests share one static setup object, which `suite()` builds and which `removeAdds` empties in
 * each `finally` block.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyVO;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.UDBookbagCheckoutsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHoldsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDRenewalVO_v2;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UniversalDiscoveryServiceCP2Test extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

   
    /**
     * Shared fixture for every test method; it stays null until `suite()` assigns it, so the tests
     * only work when run through that suite.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;
    
    public UniversalDiscoveryServiceCP2Test( String testName ){
        super(testName);
    }
    
    public void setUp() throws Exception {
        super.setUp();
    }
    
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Validates that the get checkouts web API end point honors the location
     */
    public void testGetCheckouts_HonorsLocation() throws Exception  {
        // `trackAdds` comes before any `add` so that `removeAdds` in the `finally` block can
        // delete everything created, even when an assertion fails partway through.
        try {
            setup.trackAdds();

            //create the first consortium member
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
            
            //create the second consortium member
            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
            
            //save consortium member information into the SHARED database tables
            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);
            
            //perform requests to member 1
            setup.useConsortiumMember(member1);
            // A location ID pairs a member with one of its sites, and the API resolves the site
            // from it; here it points at member 1's default site.
            String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());
            TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
            setup.add(member1bib);
            TestPatron member1patron = TestPatron.getInstance();
            setup.add(member1patron);
            // Member 1's only patron has exactly one checkout, which is why the first query below
            // expects a count of 1.
            TestCircHelper.checkOutCopy(member1bib, member1patron);
            String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);
            
            //perform multiple requests to member 2 (although one is defaulted in the member, not all member sites allow district circs)
            setup.useConsortiumMember(member2);
            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            anotherMember2Site.setAllowDistrictCircs(true);
            setup.add(anotherMember2Site);
            String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());
            String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);
            String TOKEN = "VALID_TOKEN";
            
            //for switch site 1
            TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
            setup.add(member2bib1);
            TestPatron member2patron1 = TestPatron.getInstance();
            setup.add(member2patron1);
            String MEMBER_2_USER_GUID_1 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron1);
            
            //for switch site 2
            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            // The site argument places this copy at the second site rather than at member 2's
            // default site.
            setup.add(member2bib2, anotherMember2Site);
            TestPatron member2patron2 = TestPatron.getInstance();
            setup.add(member2patron2, anotherMember2Site);
            
            // Both copies go to `member2patron1`, including the one shelved at the second site,
            // while `member2patron2` gets none; the expected counts of 2 and 0 below come from
            // this.
            TestCircHelper.checkOutCopy(member2bib1, member2patron1);
            TestCircHelper.checkOutCopy(member2bib2, member2patron1);
            String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);
    
            //all setting saved into the database, set the current consortium member
            setup.useConsortium();

            // One result variable is reused for all three calls and checked after each.
            UDBookbagCheckoutsVO_v2 result;
            
            // get all the checkouts for user 1 
            result = UniversalDiscoveryServiceTestHelper.doGetCheckouts(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, TOKEN);

            //validate result
            setup.useConsortiumMember(member1);
            UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagCheckouts(result, 1);
            // The validation runs under member 1 because `setup.getConnection()` follows the
            // member last selected, and the bib lookup must hit that member's data.
            UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagCheckouts(setup.getConnection(), result, member1bib.getTestBib());

            // get all the checkouts for user 2 from member location 1
            setup.useConsortium();
            // Patron 1 of member 2 is queried through the default-site location, yet both copies
            // are expected, including the one held at the second site.
            result = UniversalDiscoveryServiceTestHelper.doGetCheckouts(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, TOKEN);

            //validate result
            setup.useConsortiumMember(member2);
            UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagCheckouts(result, 2);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagCheckouts(setup.getConnection(), result, member2bib1.getTestBib());
            UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagCheckouts(setup.getConnection(), result, member2bib2.getTestBib());
            
            // get all the checkouts for user 2 from the second member (2nd location)
            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doGetCheckouts(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, TOKEN);

            //validate result
            setup.useConsortiumMember(member2);
            // `member2patron2` was never given a loan, so the second-site location yields 0 even
            // though a copy checked out from that site lives there.
            UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagCheckouts(result, 0);
            
        }finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Validates that the renew web API end point honors the location
     */
    public void testDoRenew_HonorsLocation() throws Exception {
        
        // Uses the same tracking pattern as above; each site gets its own loan period so that the
        // renewed due dates show which site's policy applied.
        try {
            setup.trackAdds();
            
            //create the 2 consortium members
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            //save consortium member information into the SHARED database tables
            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);
            
            //set up and check out copy for member 1
            setup.useConsortiumMember(member1);
            String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());
            // The site is opened on every day so that the expected new due date can be computed as
            // plain days from now.
            setup.openAllDays(member1.getSite());
            TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
            setup.add(member1bib);
            // The patron role gains the Universal Discovery search and renew-own-items permissions
            // so the renew call is allowed for this patron.
            TestRole member1Role = TestRole.getInstance(Permission.PATRON_ROLE);
            member1Role.addPermission(Permission.CAT_UD_SEARCH);
            member1Role.addPermission(Permission.CIRC_RENEW_OWN_ITEMS);
            setup.add(member1Role);
            TestPatron member1patron = TestPatron.getInstance();
            member1patron.setRole(member1Role);
            setup.add(member1patron);
            // The policy edited below is the one for the regular circulation type and the student
            // patron type at member 1's default site.
            Long PATRON_STUDENT_TYPE_ID = TestPatronType.getTestPatronTypeStudent(member1.getSiteID()).getPatronTypeID();
            //must set loan period sufficient for checking out in the past and getting a new due date in the future
            CircPolicyVO val = setup.getCircPolicy(setup.getCircTypeRegular(member1.getSiteID()), PATRON_STUDENT_TYPE_ID);
            // Loan period 3 days with one renewal allowed; the expected renewed due date for
            // member 1 is therefore now plus 3 days.
            val.setLoanPeriod(3L);
            val.setMaxRenewals(1L);
            // The changes on the value object are written back by loading the policy entity by its
            // key, setting the value on it and updating it through `EJBHelper`.
            CircPolicy cp = CircPolicy.findByPrimaryKey(val.getPrimaryKey());
            cp.setCircPolicyValue(val);
            cp = EJBHelper.update(cp);
            // The copy went out 7 days ago and is due at the last second of tomorrow, so it can
            // still be renewed and the new due date differs from the old one.
            Timestamp MEMBER_1_BIB_DATE_OUT = TimestampHelper.addDaysToNow(-7);
            Timestamp MEMBER_1_BIB_DATE_DUE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());
            TestCircHelper.checkOutCopy(member1bib, member1patron, MEMBER_1_BIB_DATE_DUE, MEMBER_1_BIB_DATE_OUT);
            String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

            //set up and check out copies for member 2
            setup.useConsortiumMember(member2);
            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            anotherMember2Site.setAllowDistrictCircs(true);
            setup.add(anotherMember2Site);
            setup.openAllDays(anotherMember2Site);
            // Only the second site's location is used for member 2; the default-site copy below
            // just gives the patron a loan at another site.
            String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);
            String TOKEN = "VALID_TOKEN";
            
            //for second site
            TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
            setup.add(member2bib1);
            TestPatron member2patron1 = TestPatron.getInstance();
            // This patron gets no loans in this test.
            setup.add(member2patron1);
            
            //for switch site
            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            setup.add(member2bib2, anotherMember2Site);
            TestRole member2role = TestRole.getInstance(Permission.PATRON_ROLE);
            member2role.addPermission(Permission.CAT_UD_SEARCH);
            member2role.addPermission(Permission.CIRC_RENEW_OWN_ITEMS);
            // The role is stored at the second site, where the patron who renews is registered.
            setup.add(member2role, anotherMember2Site);
            TestPatron member2patron2 = TestPatron.getInstance();
            member2patron2.setRole(member2role);
            setup.add(member2patron2, anotherMember2Site);
            String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);

            //must set loan period sufficient for checking out in the past and getting a new due date in the future
            Timestamp MEMBER_2_BIB_1_DATE_OUT = TimestampHelper.addDaysToNow(-5);
            // Copy 1 went out 5 days ago and is due at the end of today; copy 2 went out 9 days
            // ago and is due at the end of the day 3 days from now.
            Timestamp MEMBER_2_BIB_1_DATE_DUE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNow());
            Timestamp MEMBER_2_BIB_2_DATE_OUT = TimestampHelper.addDaysToNow(-9);
            Timestamp MEMBER_2_BIB_2_DATE_DUE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(3));
            // Patron types are looked up per site, so the student type ID is fetched again for the
            // second site before its policy is edited.
            PATRON_STUDENT_TYPE_ID = TestPatronType.getTestPatronTypeStudent(anotherMember2Site.getSiteID()).getPatronTypeID();
            val = setup.getCircPolicy(setup.getCircTypeRegular(anotherMember2Site.getSiteID()), PATRON_STUDENT_TYPE_ID);
            // Loan period 5 days at the second site, so a renewal there should land at now plus 5
            // days, not now plus 3.
            val.setLoanPeriod(5L);
            val.setMaxRenewals(1L);
            cp = CircPolicy.findByPrimaryKey(val.getPrimaryKey());
            cp.setCircPolicyValue(val);
            cp = EJBHelper.update(cp);
            // Both copies go to `member2patron2`, one from each of member 2's sites; only the
            // second-site copy is renewed below.
            TestCircHelper.checkOutCopy(member2bib1, member2patron2, MEMBER_2_BIB_1_DATE_DUE, MEMBER_2_BIB_1_DATE_OUT);
            TestCircHelper.checkOutCopy(member2bib2, member2patron2, MEMBER_2_BIB_2_DATE_DUE, MEMBER_2_BIB_2_DATE_OUT);

            //all setting saved into the database, set the current consortium member to none
            setup.useConsortium();

            UDRenewalVO_v2 result;

            // renew on site 1
            result = UniversalDiscoveryServiceTestHelper.doRenew(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, String.valueOf(member1bib.getCopyID()), TOKEN);

            //validate result
            setup.useConsortiumMember(member1);
            // An expected date of now plus 3 matches member 1's policy, not the original due date
            // of tomorrow.
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNewDueDate(member1bib, TimestampHelper.addDaysToNow(3), result);

            // renew on site 2
            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doRenew(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, String.valueOf(member2bib2.getCopyID()), TOKEN);

            //validate result
            setup.useConsortiumMember(member2);
            // An expected date of now plus 5 confirms that the second site's policy was used for
            // this location.
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNewDueDate(member2bib2, TimestampHelper.addDaysToNow(5), result);
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Validates that the get holds web API end point honors the location
     */
    public void testGetHolds_HonorsLocation() throws Exception  {
                
        // Uses the same tracking pattern; holds replace checkouts, and the hold states differ per
        // member.
        try {
            setup.trackAdds();

            //create the 2 consortium members
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
            
            //save consortium member information into the SHARED database tables
            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);
            
            //set up and check out copy for member 1
            setup.useConsortiumMember(member1);
            String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());
            TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
            setup.add(member1bib);
            TestPatron member1patron = TestPatron.getInstance();
            setup.add(member1patron);
            // A ready hold gives member 1's patron exactly one hold on `member1bib`.
            TestHoldTitle member1Hold  = TestHoldTitle.createReady(member1patron, member1bib);
            setup.add(member1Hold);
            String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

            //set up and check out copies for member 2
            setup.useConsortiumMember(member2);
            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            anotherMember2Site.setAllowDistrictCircs(true);
            setup.add(anotherMember2Site);
            String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());
            String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);
            String TOKEN = "VALID_TOKEN";
            
            //for second site
            TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
            setup.add(member2bib1);
            TestPatron member2patron1 = TestPatron.getInstance();
            setup.add(member2patron1);
            String MEMBER_2_USER_GUID_1 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron1);
            
            //for switch site
            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            setup.add(member2bib2, anotherMember2Site);
            TestPatron member2patron2 = TestPatron.getInstance();
            setup.add(member2patron2, anotherMember2Site);
            
            // A third patron takes the second-site copy out, so that copy is unavailable when
            // `member2patron2` places a hold on it.
            TestPatron member2patron3 = TestPatron.getInstance();
            setup.add(member2patron3, anotherMember2Site);
            TestCircHelper.checkOutCopy(member2bib2, member2patron3);
            
            // The hold is created in the pending state and stored at the second site.
            TestHoldTitle member2Hold2 = TestHoldTitle.createPending(member2patron2, member2bib2);
            setup.add(member2Hold2, anotherMember2Site);

            String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);

            //all setting saved into the database, set the current consortium member to none
            setup.useConsortium();

            UDBookbagHoldsVO_v2 result;

            // get all the holds for user 1 
            result = UniversalDiscoveryServiceTestHelper.doGetHolds(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, TOKEN);

            //validate result
            setup.useConsortiumMember(member1);
            UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagHolds(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagHolds(setup.getConnection(), result, member1bib.getTestBib());

            // get all the holds for user 2 from member location 1
            setup.useConsortium();
            // `member2patron1` has no holds at all, so the default-site location returns 0.
            result = UniversalDiscoveryServiceTestHelper.doGetHolds(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, TOKEN);

            //validate result
            setup.useConsortiumMember(member2);
            UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagHolds(result, 0);
            
            // get all the holds for user 2 from the second member (2nd location)
            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doGetHolds(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, TOKEN);

            //validate result
            setup.useConsortiumMember(member2);
            // The second-site location returns the single pending hold of `member2patron2`, on
            // `member2bib2`.
            UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagHolds(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagHolds(setup.getConnection(), result, member2bib2.getTestBib());
            
        }finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Validates that the get document ID web API end point honors the location
     */
    public void testGetDocumentID_HonorsLocation() throws Exception  {
        
        // Uses the same tracking pattern; each member gets its own integrated shelf, and the
        // library site is linked to it.
        try {
            setup.trackAdds();

            //create the 2 consortium members
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
            
            //save consortium member information into the SHARED database tables
            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);
            
            //configure to get integrated FD ebook results in member 1
            setup.useConsortiumMember(member1);
            TestIntegratedLanvalixShelf shelfContainer1 = new TestIntegratedLanvalixShelf();
            // Adds one shelf object with ID 101 and the flag false; its site ID, site name and
            // member GUID then configure `librarySite1`.
            TestIntegratedLanvalixShelfDataMember shelf1 = shelfContainer1.addNewShelfObject(new Long(101), false);
            setup.add(shelfContainer1);

            TestSiteLibrary librarySite1 = TestSiteLibrary.getInstance();
            librarySite1.setCustomerNumber("8675309");
            librarySite1.setSiteShortName("bobo");
            // The library site takes the shelf's site ID as a string, together with the shelf's
            // site name and member GUID, to link the two.
            librarySite1.setLanvalixShelfID(shelf1.getSiteID().toString());
            librarySite1.setLanvalixShelfSiteName(shelf1.getLanvalixShelfSiteName());
            librarySite1.setLanvalixShelfDCPIMemberGUID(shelf1.getDcpiMemberGuid());
            // end config
            setup.add(librarySite1);
            // Member 1's location points at `librarySite1`, where the ebook is added, not at the
            // member's default site.
            String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, librarySite1);

            // Ebook 1 is added at `librarySite1` with ID 1111, and the document-ID call is made
            // with that same ID.
            long MEMBER_1_KTS_ID = 1111L;
            TestIntegratedLanvalixEBook eBook1 = TestIntegratedLanvalixEBook.getInstance(MEMBER_1_KTS_ID);
            setup.add(eBook1, librarySite1);

            // configure to get lanvalix shelf results in member 2
            setup.useConsortiumMember(member2);
            TestIntegratedLanvalixShelf shelfContainer2 = new  TestIntegratedLanvalixShelf();
            TestIntegratedLanvalixShelfDataMember shelf2 = shelfContainer2.addNewShelfObject(new Long(202), false);
            setup.add(shelfContainer2);

           
            TestSiteLibrary librarySite2 = TestSiteLibrary.getInstance();
            librarySite2.setCustomerNumber("8675308");
            librarySite2.setSiteShortName("bobo");
            librarySite2.setLanvalixShelfID(shelf2.getSiteID().toString());
            librarySite2.setLanvalixShelfSiteName(shelf2.getLanvalixShelfSiteName());
            librarySite2.setLanvalixShelfDCPIMemberGUID(shelf2.getDcpiMemberGuid());
            setup.add(librarySite2);
            //end config
            String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());
            // Member 2 has two locations: one at its default site, which holds no ebook, and one
            // at `librarySite2`, which holds ebook 2 with ID 2222.
            String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, librarySite2);
            String TOKEN = "VALID_TOKEN";
            
            long MEMBER_2_KTS_ID = 2222L;
            TestIntegratedLanvalixEBook eBook2 = TestIntegratedLanvalixEBook.getInstance(MEMBER_2_KTS_ID);
            setup.add(eBook2, librarySite2);
            String documentID;
            setup.useConsortium();

            // Get document ID for the sites associated with the location ID for member 1 (lanvalix ebook)
            documentID = UniversalDiscoveryServiceTestHelper.doGetDocumentID(MEMBER_1_LOCATION_ID, String.valueOf(MEMBER_1_KTS_ID), TOKEN);

            // validate
            setup.useConsortiumMember(member1);
            // The expected ID is computed from ebook 1's bib through member 1's connection, so
            // both sides refer to the same record.
            assertEquals("document ID", UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), eBook1.getTestBib()), documentID);

            // Get document ID for the sites associated with the first location ID for member 2 (lanvalix shelf). this will fail
            setup.useConsortium();
            // `fail` throws an assertion error rather than an `Exception`, so the catch below does
            // not swallow it when no exception occurs.
            try {
                // ID 12359 matches neither ebook (1111 and 2222), and the default-site location
                // has no ebook, so the call should fail.
                documentID = UniversalDiscoveryServiceTestHelper.doGetDocumentID(MEMBER_2_LOCATION_ID_1, "12359", TOKEN);
                fail("KTSID not found should have thrown an exception");
            }
            catch (Exception ex) {
                // The caught exception must carry the `InvalidKTSID` error code; any other
                // exception fails the test here.
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidKTSID);
            }

            // Get document ID for the sites associated with the second location ID for member 2 (lanvalix shelf)
            setup.useConsortium();
            documentID = UniversalDiscoveryServiceTestHelper.doGetDocumentID(MEMBER_2_LOCATION_ID_2, String.valueOf(MEMBER_2_KTS_ID), TOKEN);

            // validate
            setup.useConsortiumMember(member2);
            // Ebook 2 is found only through the second location, which is linked to
            // `librarySite2`, where it was added.
            assertEquals("document ID", UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), eBook2.getTestBib()), documentID);

        }finally {
            setup.removeAdds();
        }        
    }
    
    
    /**
     * Runs this class on its own: it sets the leftover-data property, configures logging, and
     * passes the class name to `DestinyTestRunner`.
     */
    public static void main(String[] args) {
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        String[] testCaseName = {UniversalDiscoveryServiceCP2Test.class.getName()};
        DestinyConfigurator.configure();        
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite and wraps it in the shared setup, which is also stored in the static field
     * so the test methods use the same object.
     */
    public static Test suite() {
    	
        String testType = System.getProperty("test_type");
        TestSuite fullSuite = new TestSuite();        
        // `fullSuite` has just been created empty, so its count is 0 and this branch always runs,
        // whatever `test_type` holds.
        if(testType != null || fullSuite == null || fullSuite.countTestCases() < 1){
        	fullSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryServiceCP2Test.class);
        }
        // The setup wraps the whole suite, and the returned wrapper is what the runner executes.
        setup = new UniversalDiscoveryServiceTestSetup(fullSuite);

        return setup;
    }

}
