package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.OneSearchRole;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;

/**
 * Exercises Universal Discovery launch params and search through the test helper. Each test calls
 * trackAdds first and removeAdds in finally, so the records it adds are removed even when an
 * assertion fails.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

   /**
    * Shared by every test in the class. The trackAdds and removeAdds pairing in each test is what
    * keeps one test's records out of the next.
    */
   private static UniversalDiscoveryServiceTestSetup setup = null;
   
   public void testLaunchUDParams_PopulatesAllValues_Guest() throws Exception {
      try {
         setup.trackAdds();
         
         // Set up district flags
         final String DISTRICT_CUSTOMER_NUMBER = "1206579";  
         TestConfigDistrict configDistrict = TestConfigDistrict.getInstance();
         configDistrict.setCustomerNumber(DISTRICT_CUSTOMER_NUMBER);
         configDistrict.setAllowAwardWinners(false); // explicitly set a flag to false in order to enforce test.
         
         setup.add(configDistrict);
         
         // Set up details for a valid Lanvalix Shelf
         TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
         TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(101), false);
         setup.add(shelfContainer);
         
         // Set up details for a valid site
         final String SITE_CUSTOMER_NUMBER = "8675309";
         TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
         librarySite.setCustomerNumber(SITE_CUSTOMER_NUMBER);
         librarySite.setSiteShortName("bobo");
         // The site copies its Lanvalix Shelf fields from the shelf added above, so "lanvalix shelf
         // site ID" can be compared against the site's own value.
         librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
         librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
         librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
         // Checked by "has titlepeek", and allowOneSearch by "has OneSearch".
         librarySite.setAllowTitlePeek(true);
         // The Guest role is still given CAT_WEB_PATH_EXPRESS_SEARCH below, yet "has WebPath" is
         // expected false. The site flag decides the subscription regardless of that role
         // permission.
         librarySite.setAllowWebpathExpressSearch(Boolean.FALSE);
         librarySite.setAllowOneSearch(true);

         setup.add(librarySite);
         
         // Set UD flags on the Guest role at the new site
         Long guestRoleID = setup.getGuestRoleID(librarySite);
         setup.addPermissionToRole(guestRoleID, Permission.CAT_GUEST_EXIT_UD);
         setup.addPermissionToRole(guestRoleID, Permission.CAT_UD_SEARCH);
         // Removing this permission is what makes "show curriculum tags" false. The exit and
         // search permissions map to "can exit UD" and "guest can search".
         setup.removePermission(guestRoleID, Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
         setup.addPermissionToRole(guestRoleID, Permission.CAT_ONE_SEARCH);
         setup.addPermissionToRole(guestRoleID, Permission.CAT_WEB_PATH_EXPRESS_SEARCH);

         // The same value is the request's input and the expected location ID in the result.
         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
         final String SITE_GUID = UniversalDiscoveryServiceTestHelper.siteGUIDForSite(librarySite);
         UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");
         
         assertNotNull("result", result);
         assertEquals("location ID", LOCATION_ID, result.getLocationID());
         assertEquals("user GUID", "guest", result.getUserGuid());
         assertNull("first name", result.getFirstName());
         assertNull("last name", result.getLastName());
         assertNull("login ID", result.getUsername());
         assertNull("patron type description", result.getPatronType());
         assertEquals("one search identity", OneSearchRole.GUEST, result.getOneSearchRole());
         assertEquals("site customer number", SITE_CUSTOMER_NUMBER, result.getSiteCustomerNumber());
         assertEquals("district customer number", DISTRICT_CUSTOMER_NUMBER, result.getDistrictCustomerNumber());
         assertEquals("locale identifier", "en,US, ", result.getDestinyLocale_v2());
         assertEquals("site name", librarySite.getName(), result.getSiteName());
         assertFalse("has awards", result.isHasAwards());
         assertTrue("has titlepeek", result.isHasTitlepeek());
         assertTrue("has OneSearch", result.isHasOneSearchSubscription());
         assertFalse("has WebPath", result.isHasWPESubscription());
         assertEquals("user type", UDLaunchParams.UserType.Guest, result.getUserType());
         assertEquals("lanvalix shelf site ID", librarySite.getLanvalixShelfID(), result.getLanvalixShelfSiteID());
         
         assertTrue("can exit UD", result.isCanExitUD());
         assertTrue("guest can search", result.isGuestCanSearch());
         assertFalse("show curriculum tags", result.isShowCurriculumTags());
         assertEquals("locale", "en,US, ", result.getDestinyLocale_v2());
         // The scope key is the site GUID with a fixed suffix; a site GUID of "abc" gives
         // "abc_LocalHiddensNO".
         assertEquals("scope key", SITE_GUID + "_LocalHiddensNO", result.getScopeKey_v2());
      }
      finally {
         setup.removeAdds();
      }
   }
   
   public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_Guest() throws Exception {
      impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(0);
   }
   
   public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_Patron() throws Exception {
      impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(1);
   }
   
   public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_DistrictUser() throws Exception {
      impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(2);
   }
   
   public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_DestinyAdministrator() throws Exception {
      impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(3);
   }
   
   /**
    * userType 0 is a guest, 1 a patron, 2 a district user and 3 the Destiny administrator. Any
    * other value leaves USER_GUID null.
    */
   private void impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(int userType) throws Exception {
      try {
         setup.trackAdds();
         
         // Seven random digits, for example "4051122", give the location ID
         // "SITECUSTOMERNUMBER:4051122" below.
         final String CUSTOMER_NUMBER = RandomHelper.getDigits(7);
         TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
         librarySite.setCustomerNumber(CUSTOMER_NUMBER);
         // All five reading-program flags are turned on, so each of the five v8 "can display"
         // flags is expected true for every user type.
         librarySite.setAllowReadingLevelAndInterestLevelSearches(true);
         librarySite.setUseAcceleratedReader(Boolean.TRUE);
         librarySite.setUseReadingCounts(Boolean.TRUE);
         librarySite.setUseLexile(Boolean.TRUE);
         librarySite.setUseFountasAndPinnell(true);
         
         setup.add(librarySite);
         
         // set up the patron/user/guest who will be doing the search
         String USER_GUID = null;
         
         TestRole role = null;
         TestPatron patron = null;
         TestDistrictUser districtUser = null;

         switch(userType) {
            case 0: {
               // "guest" and "destinyadministrator" are passed as literal user GUIDs, and no
               // records are added for them.
               USER_GUID = "guest";
               break;
            }
            
            case 1: {
               // The role and patron are added at the new site rather than the default one, so the
               // patron belongs to the site being launched.
               role = TestRole.getInstance(Permission.PATRON_ROLE);
               role.addPermission(Permission.CAT_UD_SEARCH);
               setup.add(role, librarySite);

               patron = TestPatron.getInstance();
               patron.setRole(role);
               setup.add(patron, librarySite);
               USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
               break;
            }
            
            case 2: {
               // Given the admin role and site access so the district user can act at the new
               // site.
               districtUser = TestDistrictUser.getInstance();; //district-level user has all permissions
               districtUser.setAllowSiteAccess(true);
               districtUser.setRoleID(setup.getAdminRoleID());
               setup.add(districtUser);
               USER_GUID = UniversalDiscoverySpecs.userGUIDForUser_TEST_ONLY(districtUser);
               break;
            }
            
            case 3: {
               USER_GUID = "destinyadministrator";
               break;
            }
         }
         
         // The request names the site only by customer number. The result must still carry the
         // standard location ID computed on the next line, so the service has to resolve the
         // number to that site.
         final String LOCATION_ID_WITH_CUSTOMER_NUMBER = "SITECUSTOMERNUMBER:" + CUSTOMER_NUMBER;
         final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
         // The customer-number form carries no district context, so the context name is passed
         // separately.
         final String CONTEXT_NAME = UserContext.getMyContextName();
         final String TOKEN = "VALID_TOKEN";
         UDLaunchParams result = UniversalDiscoveryServiceTestHelper.
               doLaunchUDParamsWithCustomerNumberLocationID(CONTEXT_NAME, LOCATION_ID_WITH_CUSTOMER_NUMBER, USER_GUID, "VALID_TOKEN");
         
         assertNotNull("result", result);
         assertEquals("location ID", LOCATION_ID, result.getLocationID());
         assertEquals("user GUID", USER_GUID, result.getUserGuid());
         
         assertTrue("can display RL and IL", result.isCanDisplayRLandIL_v8());
         assertTrue("can display AR", result.isCanDisplayAR_v8());
         assertTrue("can display RC", result.isCanDisplayRC_v8());
         assertTrue("can display Lexile", result.isCanDisplayLexile_v8());
         assertTrue("can display Fountas", result.isCanDisplayFountas_v8());
      }
      finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_TokenHandling() throws Exception {
      try {
         setup.trackAdds();

         TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
         setup.add(bibWithCopy);
         
         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
         // This keeps the count at exactly one hit: only this site's copy can match.
         setGuestCanSearchAllSitesForUniversalDiscovery(setup.getSite(), false); // limit search to single site

         // Exactly one hit is expected, so the bib's title must match no other record at this
         // site.
         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.ALL, bibWithCopy.getTitle()); // search using bib's title         
         UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "guest", queryVO, "VALID_TOKEN");
         UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
         // The copy added with the bib is expected to report availability IN.
         UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, bibWithCopy, AvailabilityStatus.IN);
         
         try{
            // Same search with a different token. The code check means any exception other than
            // InvalidAASPToken also fails the test.
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "guest", queryVO, "INVALID_TOKEN");
            fail("expected invalid token to throw an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_InvalidQueryParameter() throws Exception {
      try {
         setup.trackAdds();
         
         TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
         // Without search-all-sites the patron's search is limited to a single site. The later
         // tests set up their patrons the same way.
         patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
         setup.add(patronRole);
         TestPatron patron = TestPatron.getInstance();
         patron.setRole(patronRole);
         setup.add(patron);

         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
         final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
         final String TOKEN = "VALID_TOKEN";
         
         try {
            // A null query object is expected to surface as a generic server 500. A query object
            // holding a null search value gives InvalidParameter instead, as checked next.
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, null, "VALID_TOKEN");
            fail("null query parameter should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
         }

         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.ALL, null); // null search value
         try {
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            fail("query parameter with null search query should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_MalformedLocation() throws Exception {
      try {
         setup.trackAdds();
         
         TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
         patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
         setup.add(patronRole);
         TestPatron patron = TestPatron.getInstance();
         patron.setRole(patronRole);
         setup.add(patron);

         // A location ID that cannot be parsed gives InvalidParameter. One that parses but matches
         // no site gives InvalidLocation, as in testSearch_LocationNotFound.
         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
         final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
         final String TOKEN = "VALID_TOKEN";
         
         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

         try {
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            fail("Malformed location should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_LocationNotFound() throws Exception {
      try {
         setup.trackAdds();
         
         TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
         patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
         setup.add(patronRole);
         TestPatron patron = TestPatron.getInstance();
         patron.setRole(patronRole);
         setup.add(patron);

         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
         final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
         final String TOKEN = "VALID_TOKEN";
         
         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

         try {
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            fail("Location not found should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_MalformedUser() throws Exception {
      try {
         setup.trackAdds();
         
         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
         // Malformed, unknown and null user GUIDs all yield the same InvalidUser code.
         final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
         final String TOKEN = "VALID_TOKEN";
         
         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

         try {
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            fail("Malformed user should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_UserNotFound() throws Exception {
      try {
         setup.trackAdds();
         
         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
         final String TOKEN = "VALID_TOKEN";
         
         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

         try {
            // The test expects this well-formed GUID to match no user.
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", queryVO, "VALID_TOKEN");
            fail("User not found should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_UnsupportedUser() throws Exception {
      try {
         setup.trackAdds();
         
         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
         final String TOKEN = "VALID_TOKEN";
         
         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Cats");

         try {
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, null, queryVO, "VALID_TOKEN");
            fail("Bad search term should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_InvalidSearchTerm() throws Exception {
      try {
         setup.trackAdds();
         
         TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
         patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
         setup.add(patronRole);
         TestPatron patron = TestPatron.getInstance();
         patron.setRole(patronRole);
         setup.add(patron);

         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
         final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
         final String TOKEN = "VALID_TOKEN";
         
         // A lone "*" is rejected with InvalidSearchTerm and is not treated as match-all.
         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "*");

         try {
            UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            fail("Bad search term should have thrown an exception");
         } catch (Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidSearchTerm);
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testSearch_NoResultsFound() throws Exception {
      try {
         setup.trackAdds();
         
         TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
         patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
         setup.add(patronRole);
         TestPatron patron = TestPatron.getInstance();
         patron.setRole(patronRole);
         setup.add(patron);

         ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "No Such Title");
         
         final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
         final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
         final String TOKEN = "VALID_TOKEN";
         
         UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
         // A search with no match returns a result with zero hits and does not throw.
         UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 0);
      } finally {
         setup.removeAdds();
      }
   }
   
   /**
    * The user type codes have the same meaning as in the launch-param tests: 0 guest, 1 patron, 2
    * district user, 3 Destiny administrator.
    */
   public void testSearch_UserType_Guest() throws Exception {
      impl_testSearch_UserType(0);
   }
   
   public void testSearch_UserType_Patron() throws Exception {
      impl_testSearch_UserType(1);
   }
   
   public void testSearch_UserType_DistrictUser() throws Exception {
      impl_testSearch_UserType(2);
   }
   
   public void testSearch_UserType_DestinyAdmin() throws Exception {
      impl_testSearch_UserType(3);
   }

}
