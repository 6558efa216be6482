package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;

import java.sql.Connection;

/**
 * Exercises Universal Discovery searches end to end through UniversalDiscoveryServiceTestHelper.
 * Every test adds its data through the shared setup inside try/finally, so the exact result counts
 * assume nothing from an earlier test is left behind.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase
{
    /**
     * Every test calls methods on this without a null check, so it must be assigned before any
     * test method runs.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;
        
    /**
     * Test Helper Method <p>
     * 
     * Test searching for a given type of user (guest, admin, patron, etc).
     * 
     * @param userType - 0 guest, 1 patron, 2 district user with the admin role, 3 Destiny administrator
     * @throws Exception
     */
    private void impl_testSearch_UserType(int userType) throws Exception
    {
        try
        {
            // Tracking starts before the first add, so removeAdds in the finally block can undo
            // everything added here even when an assertion fails partway.
            setup.trackAdds();
            
            // With guest all-sites search off for the setup site, a guest search is limited to
            // that site. The expected count of 3 depends on that scope.
            setGuestCanSearchAllSitesForUniversalDiscovery(setup.getSite(), false);

            // Setup test data
            TestBib bib1 = new TestBib("Happy Cats");
            setup.add(bib1);
            TestBib bib2 = new TestBib("Happy Dogs");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Sad Cats");
            setup.add(bib3);
            // bib4's title has no "Cats"; only its author does. An ALL search is therefore
            // expected to match on author as well as title. "Happy Dogs" is the one bib that must
            // not match, giving 3 hits: bib1, bib3, bib4.
            TestBib bib4 = new TestBib("Something");
            bib4.setAuthor("Cats");
            setup.add(bib4);

            TestRole role = null;
            TestPatron patron = null;
            TestDistrictUser districtUser = null;
            
            String USER_GUID = null;
            
            // There is no default branch. A userType other than 0 to 3 leaves USER_GUID null and
            // passes it on to doSearch.
            switch(userType)
            {
                case 0: // guest
                    USER_GUID = "guest";
                    
                    break;
                    
                case 3: // Destiny administrator
                    USER_GUID = "destinyadministrator";
                    
                    break;
                    
                case 1: // patron
                    // This role comes from getInstance() without a base role and only gains
                    // CAT_UD_SEARCH.
                    role = TestRole.getInstance();
                    role.addPermission(Permission.CAT_UD_SEARCH);
                    setup.add(role);
                    
                    patron = TestPatron.getInstance();
                    patron.setRole(role);
                    setup.add(patron);
                    
                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
                    
                    break;
                    
                case 2: // district user with the admin role
                    // The district user is given site access and the setup's admin role before
                    // being added, so its GUID is resolved from a stored record.
                    districtUser = TestDistrictUser.getInstance();
                    districtUser.setAllowSiteAccess(true);
                    districtUser.setRoleID(setup.getAdminRoleID());
                    setup.add(districtUser);
                    
                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);
                    
                    break;            
            }
            
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String TOKEN = "VALID_TOKEN";

            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.ALL, "Cats");

            // Every userType runs the same query and expects the same three bibs, so the user kind
            // is not expected to change which records are found.
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");

            assertNotNull("result", result);

            Connection conn = setup.getConnection();
            
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 3);
            // These bibs are added without copies and are expected to report UNKNOWN. The
            // TestBibAndCopy records in testSearch_SearchTypes expect IN.
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib3, AvailabilityStatus.UNKNOWN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib4, AvailabilityStatus.UNKNOWN);            
        }
        finally
        {
            setup.removeAdds();
        }

    }

    /**
     * Almost completely foreign language search phrase
     * 
     * @throws Exception
     */
    public void testSearch_Unicode() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            // The title and the query use the same two non-ASCII characters, and exactly one hit
            // is expected.
            TestBib bib = new TestBib("\u00FD\u015F");
            setup.add(bib);

            // The patron role has CAT_SEARCH_ALL_SITES_WITH_UD removed, but the search below runs
            // as "guest", not as this patron.
            TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
            patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            setup.add(patronRole);

            TestPatron patron = TestPatron.getInstance();
            patron.setRole(patronRole);
            setup.add(patron);

            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "\u00FD\u015F");
            
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String TOKEN = "VALID_TOKEN";

            // Nothing in this test sets the guest all-sites flag, so the count of 1 relies on no
            // other record in scope having this title.
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "guest", queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, bib, AvailabilityStatus.UNKNOWN);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * All supported search types
     * 
     * @throws Exception
     */
    public void testSearch_SearchTypes() throws Exception
    {
        // The random 5-character suffix makes each term unique to this run, so leftover records
        // from other tests or runs cannot add hits.
        String CATS = "Cats" + RandomHelper.getChars(5);
        String RATS = "Rats" + RandomHelper.getChars(5);
        String BATS = "Bats" + RandomHelper.getChars(5);
        String BIRDS = "Birds" + RandomHelper.getChars(5);
        String FISH = "Fish" + RandomHelper.getChars(5);
        
        try
        {
            setup.trackAdds();
            
            // The five terms are rotated across title, author, note, series and subject, so each
            // term sits in each field of exactly one bib. For CATS: title of bibWithCopy1, subject
            // of 2, series of 3, note of 4, author of 5. Each field-specific search therefore
            // finds exactly one bib, and ALL finds all five.
            TestBibAndCopy bibWithCopy1 = new TestBibAndCopy(CATS);
            bibWithCopy1.getTestBib().author = RATS;
            bibWithCopy1.getTestBib().note = BIRDS;
            bibWithCopy1.getTestBib().series = FISH;
            bibWithCopy1.getTestBib().subject = BATS;            
            setup.add(bibWithCopy1);

            TestBibAndCopy bibWithCopy2 = new TestBibAndCopy(RATS);
            bibWithCopy2.getTestBib().author = BIRDS;
            bibWithCopy2.getTestBib().note = FISH;
            bibWithCopy2.getTestBib().series = BATS;
            bibWithCopy2.getTestBib().subject = CATS;            
            setup.add(bibWithCopy2);

            TestBibAndCopy bibWithCopy3 = new TestBibAndCopy(BIRDS);
            bibWithCopy3.getTestBib().author = FISH;
            bibWithCopy3.getTestBib().note = BATS;
            bibWithCopy3.getTestBib().series = CATS;
            bibWithCopy3.getTestBib().subject = RATS;            
            setup.add(bibWithCopy3);

            TestBibAndCopy bibWithCopy4 = new TestBibAndCopy(FISH);
            bibWithCopy4.getTestBib().author = BATS;
            bibWithCopy4.getTestBib().note = CATS;
            bibWithCopy4.getTestBib().series = RATS;
            bibWithCopy4.getTestBib().subject = BIRDS;            
            setup.add(bibWithCopy4);

            TestBibAndCopy bibWithCopy5 = new TestBibAndCopy(BATS);
            bibWithCopy5.getTestBib().author = CATS;
            bibWithCopy5.getTestBib().note = RATS;
            bibWithCopy5.getTestBib().series = BIRDS;
            bibWithCopy5.getTestBib().subject = FISH;            
            setup.add(bibWithCopy5);

            Connection conn = setup.getConnection();
            
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String USER_GUID = "guest";
            String TOKEN = "VALID_TOKEN";
            
            // The flag is turned off after the data is added and before the first search, so every
            // search below is scoped to the setup site.
            setGuestCanSearchAllSitesForUniversalDiscovery(setup.getSite(), false);
            
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, CATS);            
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            // These bibs have copies and are expected to report IN, unlike the copy-less TestBib
            // records elsewhere, which expect UNKNOWN.
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy1, AvailabilityStatus.IN);            
            
            queryVO = new ProviderQueryVO(SearchType.AUTHOR, CATS);
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy5, AvailabilityStatus.IN);

            queryVO = new ProviderQueryVO(SearchType.NOTES, CATS);
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy4, AvailabilityStatus.IN);

            queryVO = new ProviderQueryVO(SearchType.SERIES, CATS);
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy3, AvailabilityStatus.IN);

            queryVO = new ProviderQueryVO(SearchType.SUBJECT, CATS);
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy2, AvailabilityStatus.IN);

            // ALL must match CATS in any of the five fields, so every bib is a hit: 5 results.
            queryVO = new ProviderQueryVO(SearchType.ALL, CATS);
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 5);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy1, AvailabilityStatus.IN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy2, AvailabilityStatus.IN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy3, AvailabilityStatus.IN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy4, AvailabilityStatus.IN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy5, AvailabilityStatus.IN);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    

    /**
     * Searches each of two sites as a guest who may not search all sites and makes sure that each site
     * returns only its own resources.
     * 
     * @throws Exception
     */
    public void testSearch_SiteSpecfic_Guest() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            // Setup test data
            TestSiteLibrary site_a = new TestSiteLibrary("Site A");
            // Two fresh sites keep these results apart from the setup site's own data.
            setup.add(site_a);
    
            TestSiteLibrary site_b = new TestSiteLibrary("Site B");
            setup.add(site_b);
    
            // Both titles contain "Calculus", so the only thing separating them in the results is
            // which site each was added to.
            TestBib bib1 = new TestBib("Calculus I");
            setup.add(bib1, site_a);

            TestBib bib2 = new TestBib("Calculus II");
            setup.add(bib2, site_b);

            // Both sites have the flag off, so each guest search should see only that site's bib.
            setGuestCanSearchAllSitesForUniversalDiscovery(site_a, false);
            setGuestCanSearchAllSitesForUniversalDiscovery(site_b, false);
            
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");
            
            // site a
            String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);
            
            // site b
            String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);

            String TOKEN = "VALID_TOKEN";
            
            Connection conn = setup.getConnection();
            
            // now search for same resources across 2 sites
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, "guest", queryVO, "VALID_TOKEN");
            // One hit means the other site's "Calculus II" was excluded.
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
    
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, "guest", queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
        }
        finally
        {
            setup.removeAdds();
        }
    }    
    
        
    /**
     * Searches each of two sites as a guest who may search all sites and makes sure that each site
     * returns its own resources as well as those of the other site.
     * 
     * @throws Exception
     */
    public void testSearch_District_Guest() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            // Setup test data
            TestSiteLibrary site_a = new TestSiteLibrary("Site A");
            setup.add(site_a);
    
            TestSiteLibrary site_b = new TestSiteLibrary("Site B");
            setup.add(site_b);
    
            // The titles differ from the site-specific tests ("III"/"IV" rather than "I"/"II").
            // The count of 2 below still relies on those earlier bibs having been removed, because
            // "Calculus" matches them too.
            TestBib bib1 = new TestBib("Calculus III");
            setup.add(bib1, site_a);
            
            TestBib bib2 = new TestBib("Calculus IV");
            setup.add(bib2, site_b);

            // With the flag on for both sites, a guest at either location should see both sites'
            // bibs.
            setGuestCanSearchAllSitesForUniversalDiscovery(site_a, true);
            setGuestCanSearchAllSitesForUniversalDiscovery(site_b, true);
            
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");
            
            // site a
            String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);
            
            // site b
            String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);

            String TOKEN = "VALID_TOKEN";
            
            Connection conn = setup.getConnection();
            
            // now search for same resources across 2 sites
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, "guest", queryVO, "VALID_TOKEN");
            // 2 = this site's bib plus the other site's bib.
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
    
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, "guest", queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
        }
        finally
        {
            setup.removeAdds();
        }
    }    


    /**
     * Searches each of two sites as a patron of that site who may not search all sites and makes sure
     * that each site returns only its own resources.
     * 
     * @throws Exception
     */
    public void testSearch_SiteSpecfic_Patron() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            // Setup test data
            TestSiteLibrary site_a = new TestSiteLibrary("Site A");
            setup.add(site_a);
    
            TestSiteLibrary site_b = new TestSiteLibrary("Site B");
            setup.add(site_b);
    
            TestBib bib1 = new TestBib("Calculus I");
            setup.add(bib1, site_a);

            TestBib bib2 = new TestBib("Calculus II");
            setup.add(bib2, site_b);

            // Each site gets its own patron role without CAT_SEARCH_ALL_SITES_WITH_UD, and each
            // patron is added to that site only.
            TestRole patronRole_a = TestRole.getInstance(Permission.PATRON_ROLE);
            patronRole_a.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            setup.add(patronRole_a, site_a);

            TestPatron patron_a = TestPatron.getInstance();
            patron_a.setRole(patronRole_a);
            setup.add(patron_a, site_a);
            
            TestRole patronRole_b = TestRole.getInstance(Permission.PATRON_ROLE);
            patronRole_b.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            setup.add(patronRole_b, site_b);

            TestPatron patron_b = TestPatron.getInstance();
            patron_b.setRole(patronRole_b);
            setup.add(patron_b, site_b);
            
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");
            
            // site a
            String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);
            
            // site b
            String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);

            String USER_GUID_A = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron_a);
            String USER_GUID_B = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron_b);
            
            String TOKEN = "VALID_TOKEN";
            
            Connection conn = setup.getConnection();
            
            // now search for same resources across 2 sites
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, USER_GUID_A, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
            
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, USER_GUID_B, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
        }
        finally
        {
            setup.removeAdds();
        }
    }    
    
        
    /**
     * Searches each of two sites as a patron who may search all sites and makes sure that each site
     * returns its own resources as well as those of the other site.
     * 
     * @throws Exception
     */
    public void testSearch_District_Patron() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            // Setup test data
            TestSiteLibrary site_a = new TestSiteLibrary("Site A");
            setup.add(site_a);
    
            TestSiteLibrary site_b = new TestSiteLibrary("Site B");
            setup.add(site_b);
    
            TestBib bib1 = new TestBib("Calculus III");
            setup.add(bib1, site_a);
            
            TestBib bib2 = new TestBib("Calculus IV");
            setup.add(bib2, site_b);

            // Patron is in home site of site a
            TestRole patronRole_a = TestRole.getInstance(Permission.PATRON_ROLE);
            // The all-sites permission is added to the role at both sites. The patron's home role
            // at site a and its visitor role at site b both grant it.
            patronRole_a.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            setup.add(patronRole_a, site_a);
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(patronRole_a);
            setup.add(patron, site_a);
            
            // Patron is a visitor in site b
            TestRole patronRole_b = TestRole.getInstance(Permission.PATRON_ROLE);
            patronRole_b.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            setup.add(patronRole_b, site_b);
            
            // The same patron is linked to site b as a visitor with site b's role rather than
            // being added again as a new patron.
            TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            sitePatron.setRole(patronRole_b);
            setup.add(sitePatron, site_b);
            
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");
            
            // site a
            String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);
            
            // site b
            String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);
            
            // One GUID is used for both locations, so the second search is the same patron
            // searching from the site where it is a visitor.
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);

            String TOKEN = "VALID_TOKEN";
            
            Connection conn = setup.getConnection();
            
            // now search for same resources across 2 sites
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, USER_GUID, queryVO, "VALID_TOKEN");
            // Because the role grants all-sites search, both bibs are expected from either
            // location.
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
    
            result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
        }
        finally
        {
            setup.removeAdds();
        }
    }    
}
