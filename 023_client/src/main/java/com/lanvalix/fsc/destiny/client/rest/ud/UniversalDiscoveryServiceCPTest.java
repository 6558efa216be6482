package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.LoginCredentialsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderLocalCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.ProviderResultVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDHoldResult;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UDMarcData;
import com.lanvalix.fsc.howk.provider.api.UDPermissions;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.OneSearchRole;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Verifies that the Universal Discovery Service RESTful Web Service honors the location ID in a consortium
 * with two members, where the second member has an additional site. Covered are:
 * 
 *      1) launchUDParams
 *      2) validateUser
 *      3) search
 *      4) retrieveMARCRecord
 *      5) retrieveMARCRecordSiteInfo
 *      6) retrievePermissions
 *      7) retrieveTitleDetails
 *      8) addHold
 *      9) removeHold
 *     10) getOpenURL
 */

public class UniversalDiscoveryServiceCPTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

    /**
     * Assigned only in suite(). A test method run without going through suite() finds null here
     * and fails on its first setup call.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;

    /**
     * Selects the endpoint impl_testLaunchUDparamsAPI calls: launchUDParams with a user GUID, or
     * validateUser with the patron's login ID and password.
     */
    private static final int LAUNCH_PARAMS_API_MAIN = 0;
    private static final int LAUNCH_PARAMS_API_VALIDATE_USER = 1;

    /**
     * The name is the test method to run, as used when suite() builds a single test.
     */
    public UniversalDiscoveryServiceCPTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Adds or removes the all-sites UD search permission on the guest role of the given site.
     * Every caller first selects the member that owns that site.
     */
    private void setGuestCanSearchAllSitesForUniversalDiscovery(ITestSite testSite, boolean canSearchAllSites) throws Exception {

        Long guestRoleID = setup.getGuestRoleID(testSite.getSiteID());

        if (canSearchAllSites) {
            setup.addPermissionToRole(guestRoleID, Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
        } else {
            setup.removePermission(guestRoleID, Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
        }

    }

    /**
     * Same data and expectations as the validateUser variant; only the launch call differs.
     */
    public void testLaunchUDparams_HonorsLocation() throws Exception {
        impl_testLaunchUDparamsAPI(LAUNCH_PARAMS_API_MAIN);
    }

    public void testValidateUser_HonorsLocation() throws Exception {
        impl_testLaunchUDparamsAPI(LAUNCH_PARAMS_API_VALIDATE_USER);
    }

    /**
     * Launches UD (via launchUDParams or validateUser) at several locations and verifies the returned
     * parameters belong to the requested site.
     * @throws Exception
     */
    private void impl_testLaunchUDparamsAPI(int api) throws Exception {

        try {

            // Starts recording added data. The removeAdds in finally deletes every record added
            // after this, even when an assertion fails, so each test leaves the database as it
            // found it. Data added before this call is not removed.
            setup.trackAdds();

            // create district 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create district 2 cause that is how we test "youre not suppose to be here cause it's symetrical"
            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // Members are added with the consortium selected. Data for a member is added after
            // useConsortiumMember switches to it.
            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // put something into site config so we can test we launched at the "correct" site

            setup.useConsortiumMember(member1);
            TestConfigDistrict member1_districtConfig = TestConfigDistrict.getInstance();
            member1_districtConfig.setCustomerNumber("1212121");
            member1_districtConfig.setAllowAwardWinners(true);
            setup.add(member1_districtConfig);
            TestConfigSite member1_configSite = TestConfigSite.getInstance(member1.getSiteID());
            member1_configSite.setCustomerNumber("3434343");
            member1_configSite.setAllowTitlePeek(false);
            member1_configSite.setAllowWebpathExpressSearch(true);
            member1_configSite.setAllowOneSearch(true);
            setup.add(member1_configSite);

            // Location IDs are derived per member and per site. Member 2 gets two, one for each
            // site, and every call below names the one it acts for.
            String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestRole staffRole = TestRole.getInstance();
            staffRole.addPermission(Permission.CAT_UD_SEARCH);
            // Identity 1 is expected back as OneSearchRole.STAFF for member 1's patron. Identity 0
            // on the student role comes back as STUDENT.
            staffRole.setOneSearchIdentity(1);
            staffRole.addPermission(Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
            staffRole.addPermission(Permission.CAT_ONE_SEARCH);
            staffRole.addPermission(Permission.CAT_WEB_PATH_EXPRESS_SEARCH);
            setup.add(staffRole);

            TestPatronType member1_patronType = TestPatronType.getInstance();
            setup.add(member1_patronType);

            TestPatron member1_patron = TestPatron.getInstance();
            member1_patron.setPatronType(member1_patronType);
            member1_patron.setRole(staffRole);
            setup.add(member1_patron);

            String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1_patron);

            // configure the guest role, such that guest can't search UD or curriculum tags
            Long guestRoleID = setup.getGuestRoleID(member1.getSiteID());
            // Without UD search on member 1's guest role, the launch at member 1 expects
            // isGuestCanSearch false.
            setup.removePermission(guestRoleID, Permission.CAT_UD_SEARCH);
            setup.removePermission(guestRoleID, Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
            // end of: configure the guest role, such that guest can't search UD or curriculum tags

            setup.useConsortiumMember(member2);
            TestConfigSite member2_configSite = TestConfigSite.getInstance(member2.getSiteID());
            member2_configSite.setCustomerNumber("5656565");
            member2_configSite.setAllowTitlePeek(true);
            member2_configSite.setAllowWebpathExpressSearch(false);
            member2_configSite.setAllowOneSearch(true);
            setup.add(member2_configSite);

            // configure the guest role, such that he can't escape UD
            guestRoleID = setup.getGuestRoleID(member2.getSiteID());
            setup.removePermission(guestRoleID, Permission.CAT_GUEST_EXIT_UD);

            TestConfigDistrict member2_districtConfig = TestConfigDistrict.getInstance();
            member2_districtConfig.setCustomerNumber("1206579");
            member2_districtConfig.setAllowAwardWinners(false);
            setup.add(member2_districtConfig);

            // create shelf, so we can test member 2 launches at the shelf site (ie. the second site) VS. the default site
            TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
            // The shelf's site ID, site name and DCPI member GUID are copied onto the new site
            // below.
            TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(101), false);
            setup.add(shelfContainer);

            //create the shelf site
            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            anotherMember2Site.setSiteShortName("bobo");
            // The shelf's site ID becomes this site's Lanvalix Shelf ID, and the launch at this
            // site must return it. Both default sites have no shelf and return null.
            anotherMember2Site.setLanvalixShelfID(shelf.getSiteID().toString());
            anotherMember2Site.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
            anotherMember2Site.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
            // This is the same number as member 2's district config. The launch at this site
            // therefore expects "1206579" as both district and site customer number.
            anotherMember2Site.setCustomerNumber("1206579");
            anotherMember2Site.setAllowTitlePeek(false);
            anotherMember2Site.setAllowWebpathExpressSearch(Boolean.TRUE);
            anotherMember2Site.setAllowOneSearch(false);
            setup.add(anotherMember2Site);
            assertNotNull("sanity check; non-null Shelf ID", anotherMember2Site.getLanvalixShelfID());

            // now create a student to test that they'd have an OneSearch role of student
            TestRole studentRole = TestRole.getInstance();
            studentRole.addPermission(Permission.CAT_UD_SEARCH);
            studentRole.setOneSearchIdentity(0);
            // Without curriculum tags on the student role, the launch at the shelf site expects
            // isShowCurriculumTags false.
            studentRole.removePermission(Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
            // Adding the role, patron type and patron with this site attaches them to the shelf
            // site. Member 2's patron therefore launches at the second location ID.
            setup.add(studentRole, anotherMember2Site);

            TestPatronType member2_patronType = TestPatronType.getInstance();
            setup.add(member2_patronType, anotherMember2Site);

            TestPatron member2_patron = TestPatron.getInstance();
            member2_patron.setPatronType(member2_patronType);
            member2_patron.setRole(studentRole);
            setup.add(member2_patron, anotherMember2Site);

            String MEMBER_2_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2_patron);

            String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            String TOKEN = "VALID_TOKEN";

            // allow the guest of member 2 to search UD and curriculum tags
            guestRoleID = setup.getGuestRoleID(member2.getSiteID());
            // Gives member 2's guest UD search and curriculum-tag search. The guest launch at
            // member 2's default site expects both flags true.
            setup.addPermissionsToRole(guestRoleID, new Permission[] { Permission.CAT_UD_SEARCH });
            setup.addPermissionsToRole(guestRoleID, new Permission[] { Permission.CAT_SEARCH_CURRICULUM_TAGS_UD });

            // the admin role at the shelf site can search UD, but not curriculum tags
            guestRoleID = setup.getAdminRoleID(anotherMember2Site);
            setup.addPermissionsToRole(guestRoleID, new Permission[] { Permission.CAT_UD_SEARCH });
            setup.removePermission(guestRoleID, Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);

            // now we're ready to test!
            setup.useConsortium();

            UDLaunchParams result = null;
            if (api == LAUNCH_PARAMS_API_MAIN) {
                result = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, TOKEN);
            } else {
                result = UniversalDiscoveryServiceTestHelper.doValidateUser(MEMBER_1_LOCATION_ID, new LoginCredentialsVO(member1_patron.getLoginID(), member1_patron.getPassword()), TOKEN);
            }
            assertNotNull("result", result);
            assertEquals("location ID", MEMBER_1_LOCATION_ID, result.getLocationID());
            assertEquals("user GUID", MEMBER_1_USER_GUID, result.getUserGuid());
            assertEquals("first name", member1_patron.getFirstName(), result.getFirstName());
            assertEquals("last name", member1_patron.getLastName(), result.getLastName());
            assertEquals("login ID", member1_patron.getLoginID(), result.getUsername());
            assertEquals("patron type", member1_patronType.getPatronTypeDescription(), result.getPatronType());
            assertEquals("user type", UDLaunchParams.UserType.Account, result.getUserType());
            assertEquals("OneSearch role", OneSearchRole.STAFF, result.getOneSearchRole());
            assertEquals("can exit", true, result.isCanExitUD());
            assertEquals("guest can search", false, result.isGuestCanSearch());
            assertEquals("show curriculum tags", true, result.isShowCurriculumTags());
            // These values trace to the configs above. District "1212121" and awards on come from
            // member 1's district config; site "3434343", TitlePeek off and WebPath on come from
            // its site config.
            assertEquals("district customer number", "1212121", result.getDistrictCustomerNumber());
            assertEquals("site customer number", "3434343", result.getSiteCustomerNumber());
            assertEquals("site name", member1.getSite().getName(), result.getSiteName());
            assertEquals("Lanvalix Shelf ID", null, result.getLanvalixShelfSiteID());
            assertEquals("has awards", true, result.isHasAwards());
            assertEquals("has titlepeek", false, result.isHasTitlepeek());
            assertEquals("has WebPath", true, result.isHasWPESubscription());
            assertEquals("has OneSearch", true, result.isHasOneSearchSubscription());

            // Only the main API is checked for the guest. validateUser takes a patron's login ID
            // and password, which a guest launch does not have.
            if (api == LAUNCH_PARAMS_API_MAIN) {
                setup.useConsortium();
                result = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(MEMBER_2_LOCATION_ID_1, "guest", TOKEN);
                assertNotNull("result", result);
                assertEquals("location ID", MEMBER_2_LOCATION_ID_1, result.getLocationID());
                assertEquals("user GUID", "guest", result.getUserGuid());
                assertEquals("first name", null, result.getFirstName());
                assertEquals("last name", null, result.getLastName());
                assertEquals("login ID", null, result.getUsername());
                assertEquals("patron type", null, result.getPatronType());
                assertEquals("user type", UDLaunchParams.UserType.Guest, result.getUserType());
                assertEquals("OneSearch role", OneSearchRole.GUEST, result.getOneSearchRole());
                assertEquals("can exit", false, result.isCanExitUD());
                assertEquals("guest can search", true, result.isGuestCanSearch());
                assertEquals("show curriculum tags", true, result.isShowCurriculumTags());
                // "1206579" comes from member 2's district config and "5656565" from its
                // default-site config. Awards off comes from the district; TitlePeek on and
                // WebPath off come from the site.
                assertEquals("district customer number", "1206579", result.getDistrictCustomerNumber());
                assertEquals("site customer number", "5656565", result.getSiteCustomerNumber());
                assertEquals("site name", member2.getSite().getName(), result.getSiteName());
                assertEquals("Lanvalix Shelf ID", null, result.getLanvalixShelfSiteID());
                assertEquals("has awards", false, result.isHasAwards());
                assertEquals("has titlepeek", true, result.isHasTitlepeek());
                assertEquals("has WebPath", false, result.isHasWPESubscription());
                assertEquals("has OneSearch", false, result.isHasOneSearchSubscription());
            }

            setup.useConsortium();
            if (api == LAUNCH_PARAMS_API_MAIN) {
                result = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID, TOKEN);
            } else {
                result = UniversalDiscoveryServiceTestHelper.doValidateUser(MEMBER_2_LOCATION_ID_2, new LoginCredentialsVO(member2_patron.getLoginID(), member2_patron.getPassword()), TOKEN);
            }
            assertNotNull("result", result);
            assertEquals("location ID", MEMBER_2_LOCATION_ID_2, result.getLocationID());
            assertEquals("user GUID", MEMBER_2_USER_GUID, result.getUserGuid());
            assertEquals("first name", member2_patron.getFirstName(), result.getFirstName());
            assertEquals("last name", member2_patron.getLastName(), result.getLastName());
            assertEquals("login ID", member2_patron.getLoginID(), result.getUsername());
            assertEquals("patron type", member2_patronType.getPatronTypeDescription(), result.getPatronType());
            assertEquals("user type", UDLaunchParams.UserType.Account, result.getUserType());
            // Student identity 0 maps to OneSearchRole.STUDENT here.
            assertEquals("OneSearch role", OneSearchRole.STUDENT, result.getOneSearchRole());
            assertEquals("can exit", true, result.isCanExitUD());
            assertEquals("guest can search", true, result.isGuestCanSearch());
            assertEquals("show curriculum tags", false, result.isShowCurriculumTags());
            assertEquals("district customer number", "1206579", result.getDistrictCustomerNumber());
            assertEquals("site customer number", "1206579", result.getSiteCustomerNumber());
            assertEquals("site name", anotherMember2Site.getName(), result.getSiteName());
            assertEquals("Lanvalix Shelf ID", anotherMember2Site.getLanvalixShelfID(), result.getLanvalixShelfSiteID());
            assertEquals("has awards", false, result.isHasAwards());
            assertEquals("has titlepeek", false, result.isHasTitlepeek());
            assertEquals("has WebPath", false, result.isHasWPESubscription());
            assertEquals("has OneSearch", false, result.isHasOneSearchSubscription());

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Verifies that launchUDParams resolves the alternate forms of a location ID (site customer number and
     * site GUID) to the site of the given context.
     *  
     * @throws Exception
     */
    public void testLaunchUDparams_AlternateFormsOfLocationID() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // configure a site customer number such that we can look up the site without context URL
            final String COMMON_SITE_CUSTOMER_NUMBER = "3434343";

            setup.useConsortiumMember(member1);

            TestConfigSite member1_configSite = TestConfigSite.getInstance(member1.getSiteID());
            member1_configSite.setCustomerNumber(COMMON_SITE_CUSTOMER_NUMBER);
            setup.add(member1_configSite);

            final String MEMBER_1_CONTEXT_NAME = member1.getContextName();

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            // Gives "SITECUSTOMERNUMBER:3434343", the same string as member 2's. The service must
            // still answer with each member's canonical location ID.
            final String MEMBER_1_LOCATION_ID_WITH_CUSTOMER_NUMBER = "SITECUSTOMERNUMBER:"
                    + COMMON_SITE_CUSTOMER_NUMBER;

            final String MEMBER_1_LOCATION_ID_WITH_SITE_GUID = UniversalDiscoveryServiceTestHelper.siteGUIDForSite(member1.getSite());

            TestRole member1_role = TestRole.getInstance();
            member1_role.addPermission(Permission.CAT_UD_SEARCH);
            setup.add(member1_role);

            TestPatron member1_patron = TestPatron.getInstance();
            member1_patron.setRole(member1_role);
            setup.add(member1_patron);

            final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1_patron);

            // end of: create customer 1

            // create member 2 
            setup.useConsortiumMember(member2);

            TestConfigSite member2_configSite = TestConfigSite.getInstance(member2.getSiteID());
            member2_configSite.setCustomerNumber(COMMON_SITE_CUSTOMER_NUMBER);
            setup.add(member2_configSite);

            final String MEMBER_2_CONTEXT_NAME = member2.getContextName();

            final String MEMBER_2_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_WITH_CUSTOMER_NUMBER = "SITECUSTOMERNUMBER:"
                    + COMMON_SITE_CUSTOMER_NUMBER;

            final String MEMBER_2_LOCATION_ID_WITH_SITE_GUID = UniversalDiscoveryServiceTestHelper.siteGUIDForSite(member2.getSite());

            TestRole member2_role = TestRole.getInstance();
            member2_role.addPermission(Permission.CAT_UD_SEARCH);
            setup.add(member2_role);

            TestPatron member2_patron = TestPatron.getInstance();
            member2_patron.setRole(member2_role);
            setup.add(member2_patron);

            final String MEMBER_2_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2_patron);

            // The assertions compare returned location IDs with these values. If both members
            // shared one, a launch resolved to the wrong member would still pass.
            if (MEMBER_2_LOCATION_ID.equals(MEMBER_1_LOCATION_ID)) {
                fail("For this test to work, members must have unique context names and thus unique location IDs");
            }
            // end of: create member 2 

            assertEquals("For this test to work, location IDs must match", MEMBER_1_LOCATION_ID_WITH_CUSTOMER_NUMBER, MEMBER_1_LOCATION_ID_WITH_CUSTOMER_NUMBER);

            final String TOKEN = "VALID_TOKEN";

            setup.useConsortium();

            // location ID given as site customer number
            UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doLaunchUDParamsWithCustomerNumberLocationID(MEMBER_1_CONTEXT_NAME,
                    MEMBER_1_LOCATION_ID_WITH_CUSTOMER_NUMBER, MEMBER_1_USER_GUID, TOKEN);
            assertNotNull("result", result);
            // The alternate form goes in, but the result carries the canonical location ID. That
            // is what proves the lookup resolved to member 1's site.
            assertEquals("location ID", MEMBER_1_LOCATION_ID, result.getLocationID());
            assertEquals("user GUID", MEMBER_1_USER_GUID, result.getUserGuid());
            assertEquals("first name", member1_patron.getFirstName(), result.getFirstName());
            assertEquals("last name", member1_patron.getLastName(), result.getLastName());

            setup.useConsortium();

            // location ID given as site customer number
            result = UniversalDiscoveryServiceTestHelper.doLaunchUDParamsWithCustomerNumberLocationID(MEMBER_2_CONTEXT_NAME, MEMBER_2_LOCATION_ID_WITH_CUSTOMER_NUMBER,
                    MEMBER_2_USER_GUID, TOKEN);
            assertNotNull("result", result);
            assertEquals("location ID", MEMBER_2_LOCATION_ID, result.getLocationID());
            assertEquals("user GUID", MEMBER_2_USER_GUID, result.getUserGuid());
            assertEquals("first name", member2_patron.getFirstName(), result.getFirstName());
            assertEquals("last name", member2_patron.getLastName(), result.getLastName());

            setup.useConsortium();

            // location ID given as site GUID
            result = UniversalDiscoveryServiceTestHelper.doLaunchUDParamsWithCustomerNumberLocationID(MEMBER_1_CONTEXT_NAME, MEMBER_1_LOCATION_ID_WITH_SITE_GUID, MEMBER_1_USER_GUID,
                    TOKEN);
            // The site GUID form goes through the same helper as the customer-number form; only
            // the location ID string differs.
            assertNotNull("result", result);
            assertEquals("location ID", MEMBER_1_LOCATION_ID, result.getLocationID());
            assertEquals("user GUID", MEMBER_1_USER_GUID, result.getUserGuid());
            assertEquals("first name", member1_patron.getFirstName(), result.getFirstName());
            assertEquals("last name", member1_patron.getLastName(), result.getLastName());

            setup.useConsortium();

            // location ID given as site GUID
            result = UniversalDiscoveryServiceTestHelper.doLaunchUDParamsWithCustomerNumberLocationID(MEMBER_2_CONTEXT_NAME, MEMBER_2_LOCATION_ID_WITH_SITE_GUID, MEMBER_2_USER_GUID,
                    TOKEN);
            assertNotNull("result", result);
            assertEquals("location ID", MEMBER_2_LOCATION_ID, result.getLocationID());
            assertEquals("user GUID", MEMBER_2_USER_GUID, result.getUserGuid());
            assertEquals("first name", member2_patron.getFirstName(), result.getFirstName());
            assertEquals("last name", member2_patron.getLastName(), result.getLastName());

        } finally {
            setup.removeAdds();
        }

    }

    public void testSearch_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            // Every bib title in this test contains "Calculus", so one query matches all of them.
            // The result counts show which sites and members were searched: 1 for member 1, and 2
            // or 1 for member 2 depending on the all-sites permission.
            TestBib member1bib = new TestBib("Calculus I");
            setup.add(member1bib);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            final String TOKEN = "VALID_TOKEN";

            TestBib member2bib1 = new TestBib("Calculus II");
            setup.add(member2bib1);

            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            // Only this bib has a copy, and it is added at the second site. Searched from member
            // 2's default site it is expected as UNKNOWN, and from its own site as IN, so
            // availability is judged against the requesting site.
            setup.add(member2bib2, anotherMember2Site);

            // end of: create another site

            // load results from current site should not load results from other members, even if Guest can search them
            // case 1: security setting to not allow, so don't load
            // case 2: security setting to allow, so do load
            // case 3: security setting to not allow, so don't load
            // end of: load results from current site should not load results from other members, even if Guest can search them

            // case 1 
            setup.useConsortiumMember(member1);
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.ALL, "Calculus");
            // The permission sits on the guest role of the given site, so this affects only guests
            // launching at member 1's default site. One hit is expected: member 1's own bib.
            setGuestCanSearchAllSitesForUniversalDiscovery(member1.getSite(), false);

            setup.useConsortium();
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(MEMBER_1_LOCATION_ID, "guest", queryVO, TOKEN);

            setup.useConsortiumMember(member1);

            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);

            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, member1bib, AvailabilityStatus.UNKNOWN);

            // case 2
            setup.useConsortiumMember(member2);

            // Even with all-sites search allowed, the two expected hits are member 2's own bibs
            // from both of its sites. Member 1's "Calculus I" must stay out.
            setGuestCanSearchAllSitesForUniversalDiscovery(member2.getSite(), true);

            queryVO = new ProviderQueryVO(SearchType.ALL, "Calculus");

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doSearch(MEMBER_2_LOCATION_ID_1, "guest", queryVO, TOKEN);

            setup.useConsortiumMember(member2);

            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);

            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, member2bib1, AvailabilityStatus.UNKNOWN);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, member2bib2, AvailabilityStatus.UNKNOWN);

            // case 3
            setup.useConsortiumMember(member2);

            setGuestCanSearchAllSitesForUniversalDiscovery(member2.getSite(), false);

            queryVO = new ProviderQueryVO(SearchType.ALL, "Calculus");

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doSearch(MEMBER_2_LOCATION_ID_1, "guest", queryVO, TOKEN);

            setup.useConsortiumMember(member2);

            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);

            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, member2bib1, AvailabilityStatus.UNKNOWN);

            // end of: load results from current site should not load results from other members, even if Guest can search them

            // search at another site honors that site-ness
            // case 1: a search that matches no bib returns nothing

            // case 1 
            setup.useConsortiumMember(member2);

            setGuestCanSearchAllSitesForUniversalDiscovery(anotherMember2Site, false);

            // No bib title contains this phrase, so zero results are expected whatever the site.
            queryVO = new ProviderQueryVO(SearchType.ALL, "Linear Algebra");

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doSearch(MEMBER_2_LOCATION_ID_2, "guest", queryVO, TOKEN);

            setup.useConsortiumMember(member2);

            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 0);

            // end of: search at another site honors that site-ness

            // search with special characters finds nothing
            // case 1: no search results

            // case 1 
            setup.useConsortiumMember(member2);

            setGuestCanSearchAllSitesForUniversalDiscovery(member2.getSite(), false);

            // Two non-ASCII characters that match no bib title. The search must return an empty
            // result rather than throw.
            final String QUERY_WITH_SPECIAL_CHARS = "\u00FD\u015F";
            queryVO = new ProviderQueryVO(SearchType.ALL, QUERY_WITH_SPECIAL_CHARS);

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doSearch(MEMBER_2_LOCATION_ID_1, "guest", queryVO, TOKEN);

            setup.useConsortiumMember(member1);

            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 0);

            // end of: search with special characters finds nothing

            // search from the second site does not search other sites when the guest may not search all sites
            // case 1: only the bib of the second site is found

            // case 1 
            setup.useConsortiumMember(member2);

            setGuestCanSearchAllSitesForUniversalDiscovery(anotherMember2Site, false);

            queryVO = new ProviderQueryVO(SearchType.ALL, "Calculus");

            setup.useConsortium();
            // The same query from member 2's default site with the permission on found two bibs.
            // From the second site without it, only that site's bib may come back.
            result = UniversalDiscoveryServiceTestHelper.doSearch(MEMBER_2_LOCATION_ID_2, "guest", queryVO, TOKEN);

            setup.useConsortiumMember(member2);

            // the same search at the default site found bibs at two sites; here only the second site's bib is returned
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);

            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, member2bib2, AvailabilityStatus.IN);

            // end of: search from the second site does not search other sites when the guest may not search all sites

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Returns the provider result for a document ID; fails if it is not found.
     * @param marcDataVO from the result
     * @param documentID to get
     */
    private ProviderResultVO providerResultVOForDocumentID(UDMarcData marcDataVO, String documentID) throws Exception {

        // Both arguments must be non-null. A null provider result list counts as no match, and the
        // method fails rather than returning null. Lookup by ID keeps the assertions independent
        // of list order.
        assertNotNull("marcDataVO", marcDataVO);
        assertNotNull("documentID", documentID);

        ProviderResultVO foundRecord = null;

        List<ProviderResultVO> recordList = marcDataVO.getProviderResultVOs();
        if (recordList != null) {
            for (ProviderResultVO record : recordList) {
                if (documentID.equals(record.getDocumentID())) {
                    foundRecord = record;
                    break;
                }
            }
        }
        assertNotNull("Could not find VO for documentID: " + documentID, foundRecord);

        return foundRecord;

    }

    public void testRetrieveMarcRecord_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestBib member1bib = new TestBib("Calculus I");
            setup.add(member1bib);
            // Document IDs are read through setup.getConnection() while the owning member is
            // selected, right after the bib is added.
            final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            TestBib member2bib1 = new TestBib("Calculus II");
            setup.add(member2bib1);
            final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);

            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            setup.add(member2bib2, anotherMember2Site);
            final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

            final String TOKEN = "VALID_TOKEN";
            // end of: create another site

            // retrieve MARC record honors location ID
            // case 1: honors location ID from current site  
            // case 2: honors location ID from default site of member 2
            // case 3: honors location ID from other site of member 2

            // case 1: honors location ID from current site

            setup.useConsortium();
            // The first document belongs to member 1 and the extra one to member 2's second site.
            // The expected outcome is one provider result, with the foreign ID echoed back in the
            // exception list.
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(MEMBER_1_DOCUMENT_ID, new String[] { MEMBER_2_DOCUMENT_ID_2 });

            UDMarcData result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(MEMBER_1_LOCATION_ID, documentListVO, TOKEN);

            assertNotNull("result", result);

            List<ProviderResultVO> providerResultList = result.getProviderResultVOs();
            assertNotNull("providerResultList", providerResultList);
            assertEquals("number of provider results", 1, providerResultList.size());

            ProviderResultVO providerResult = providerResultList.get(0);
            assertEquals("document ID", MEMBER_1_DOCUMENT_ID, providerResult.getDocumentID());

            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 1, exceptionList.size());
            assertEquals("Exception", MEMBER_2_DOCUMENT_ID_2, exceptionList.get(0));

            // end of: case 1: honors location ID from current site

            // case 2: honors location ID from default site of member 2

            setup.useConsortium();
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(MEMBER_2_DOCUMENT_ID_1, new String[] { MEMBER_2_DOCUMENT_ID_2 });

            // From member 2's default site, the document held at the second site is returned too,
            // with no exception. MARC retrieval spans all sites of a member but no other member.
            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(MEMBER_2_LOCATION_ID_1, documentListVO, TOKEN);

            assertNotNull("result", result);

            providerResultList = result.getProviderResultVOs();
            assertNotNull("providerResultList", providerResultList);
            assertEquals("number of provider results", 2, providerResultList.size());

            // Looked up by ID because the order of the two results is not asserted.
            providerResult = providerResultVOForDocumentID(result, MEMBER_2_DOCUMENT_ID_1);
            assertEquals("document ID #1", MEMBER_2_DOCUMENT_ID_1, providerResult.getDocumentID());

            providerResult = providerResultVOForDocumentID(result, MEMBER_2_DOCUMENT_ID_2);
            assertEquals("document ID #2", MEMBER_2_DOCUMENT_ID_2, providerResult.getDocumentID());

            exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());

            // end of: case 2: honors location ID from default site of member 2

            // case 3: honors location ID from other site of member 2

            setup.useConsortium();
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(MEMBER_2_DOCUMENT_ID_1, new String[] { MEMBER_2_DOCUMENT_ID_2 });

            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(MEMBER_2_LOCATION_ID_2, documentListVO, TOKEN);

            assertNotNull("result", result);

            providerResultList = result.getProviderResultVOs();
            assertNotNull("providerResultList", providerResultList);
            assertEquals("number of provider results", 2, providerResultList.size());

            providerResult = providerResultVOForDocumentID(result, MEMBER_2_DOCUMENT_ID_1);
            assertEquals("document ID #1", MEMBER_2_DOCUMENT_ID_1, providerResult.getDocumentID());

            providerResult = providerResultVOForDocumentID(result, MEMBER_2_DOCUMENT_ID_2);
            assertEquals("document ID #2", MEMBER_2_DOCUMENT_ID_2, providerResult.getDocumentID());

            exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());

            // end of: case 3: honors location ID from other site of member 2

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Returns the site details record for a document ID; fails if it is not found.
     * @param siteMarcInfo from the result
     * @param documentID to get
     */
    private ProviderSiteDetailsVO providerSiteDetailsRecordForDocumentID(UDSiteMarcInfo siteMarcInfo, String documentID) throws Exception {

        // Same as providerResultVOForDocumentID, but searches getCacheableResults and returns the
        // first record with a matching document ID.
        assertNotNull("siteMarcInfo", siteMarcInfo);
        assertNotNull("documentID", documentID);

        ProviderSiteDetailsVO foundRecord = null;

        List<ProviderSiteDetailsVO> recordList = siteMarcInfo.getCacheableResults();
        if (recordList != null) {
            for (ProviderSiteDetailsVO record : recordList) {
                if (documentID.equals(record.getDocumentID())) {
                    foundRecord = record;
                    break;
                }
            }
        }
        assertNotNull("Could not find record for documentID: " + documentID, foundRecord);

        return foundRecord;

    }

    public void testRetrieveMarcRecordSiteInfo_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestBib member1bib = new TestBib("Calculus I");
            setup.add(member1bib);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);
            final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            TestBib member2bib1 = new TestBib("Calculus II");
            setup.add(member2bib1);
            final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);

            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            setup.add(member2bib2, anotherMember2Site);
            final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

            final String TOKEN = "VALID_TOKEN";
            // end of: create another site

            // retrieve MARC site info honors location ID and user
            // case 1: honors location ID from current site  
            // case 2: honors location ID from default site of member 2
            // case 3: honors location ID from other site of member 2

            // case 1: honors location ID from current site

            setup.useConsortium();

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(MEMBER_1_DOCUMENT_ID, new String[] { MEMBER_2_DOCUMENT_ID_2 });

            // Uses a real user GUID for member 1; the member 2 cases below use "guest".
            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, documentListVO, TOKEN);

            assertNotNull("result", result);

            List<ProviderSiteDetailsVO> providerResultList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerResultList", providerResultList);
            assertEquals("number of provider results", 1, providerResultList.size());

            ProviderSiteDetailsVO providerResult = providerResultList.get(0);
            assertEquals("document ID", MEMBER_1_DOCUMENT_ID, providerResult.getDocumentID());
            assertEquals("location ID", MEMBER_1_LOCATION_ID, providerResult.getLocationID());

            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 1, exceptionList.size());
            assertEquals("Exception", MEMBER_2_DOCUMENT_ID_2, exceptionList.get(0));

            // end of: case 1: honors location ID from current site

            // case 2: honors location ID from default site of member 2

            setup.useConsortium();

            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(MEMBER_2_DOCUMENT_ID_1, new String[] { MEMBER_2_DOCUMENT_ID_2 });

            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(MEMBER_2_LOCATION_ID_1, "guest", documentListVO, TOKEN);

            assertNotNull("result", result);

            providerResultList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerResultList", providerResultList);
            assertEquals("number of provider results", 2, providerResultList.size());

            providerResult = providerSiteDetailsRecordForDocumentID(result, MEMBER_2_DOCUMENT_ID_1);
            assertEquals("location ID", MEMBER_2_LOCATION_ID_1, providerResult.getLocationID());

            providerResult = providerSiteDetailsRecordForDocumentID(result, MEMBER_2_DOCUMENT_ID_2);
            // The document held at the second site still reports the location ID of the default
            // site that was asked. Site details follow the requesting location, not where the copy
            // lives.
            assertEquals("location ID", MEMBER_2_LOCATION_ID_1, providerResult.getLocationID());

            exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());

            // end of: case 2: honors location ID from default site of member 2

            // case 3: honors location ID from other site of member 2

            setup.useConsortium();

            // Only one document is requested, and the empty array adds no further IDs. A count of
            // 1 with no exceptions shows the second site sees its own document and labels it with
            // its own location ID.
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(MEMBER_2_DOCUMENT_ID_2, new String[] {});

            result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(MEMBER_2_LOCATION_ID_2, "guest", documentListVO, TOKEN);

            assertNotNull("result", result);

            providerResultList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerResultList", providerResultList);
            assertEquals("number of provider results", 1, providerResultList.size());

            providerResult = providerSiteDetailsRecordForDocumentID(result, MEMBER_2_DOCUMENT_ID_2);
            assertEquals("location ID", MEMBER_2_LOCATION_ID_2, providerResult.getLocationID());

            exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());

            // end of: case 3: honors location ID from other site of member 2

        } finally {
            setup.removeAdds();
        }

    }

    public void testRetrievePermissions_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
            member1bib.setBarcode("T 123");
            setup.add(member1bib);

            TestRole member1role = TestRole.getInstance(Permission.PATRON_ROLE);
            member1role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            member1role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(member1role);

            TestPatron member1patron = TestPatron.getInstance();
            member1patron.setRole(member1role);
            setup.add(member1patron);

            final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

            final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
            member2bib1.setBarcode("T 456");
            setup.add(member2bib1);
            final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);

            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            member2bib2.setBarcode("T 789");
            setup.add(member2bib2, anotherMember2Site);

            TestRole member2role = TestRole.getInstance(Permission.PATRON_ROLE);
            member2role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            member2role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(member2role);

            TestPatron member2patron1 = TestPatron.getInstance();
            member2patron1.setRole(member2role);
            setup.add(member2patron1);

            TestPatron member2patron2 = TestPatron.getInstance();
            member2patron2.setRole(member2role);
            setup.add(member2patron2, anotherMember2Site);

            // A ready hold of patron 1 on "Calculus II". The permissions for that title are
            // expected as can-hold false and can-remove true.
            TestHoldTitle hold = TestHoldTitle.createReady(member2patron1, member2bib1);
            setup.add(hold);

            final String MEMBER_2_USER_GUID_1 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron1);

            final String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);

            final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

            final String TOKEN = "VALID_TOKEN";
            // end of: create another site

            // create document list
            List<String> documentIDList = new ArrayList<String>();
            documentIDList.add(MEMBER_1_DOCUMENT_ID);
            UDDocumentListVO documentListVO_MEMBER_1_DOCUMENT_1 = new UDDocumentListVO(documentIDList);

            documentIDList = new ArrayList<String>();
            documentIDList.add(MEMBER_2_DOCUMENT_ID_1);
            UDDocumentListVO documentListVO_MEMBER_2_DOCUMENT_1 = new UDDocumentListVO(documentIDList);

            documentIDList = new ArrayList<String>();
            documentIDList.add(MEMBER_2_DOCUMENT_ID_2);
            UDDocumentListVO documentListVO_MEMBER_2_DOCUMENT_2 = new UDDocumentListVO(documentIDList);
            // end of: create document list

            // retrieve permissions honors locationID
            // case 1: retrieve permissions for a guest doesn't find local copy from another location id
            // case 2: retrieve permissions with valid locationID does honor valid locationID
            // case 3: retrieve permissions honors locationID of member 2's sites

            // case 1: retrieve permissions for a guest doesn't find local copy from another location id

            setup.useConsortium();
            UDPermissions result = null;
            // A guest at member 1 asking about member 2's document gets no permission record. The
            // ID comes back in the exception list instead.
            result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(MEMBER_1_LOCATION_ID, "guest", documentListVO_MEMBER_2_DOCUMENT_2, TOKEN);
            List<ProviderPermissionsVO> permissionRecordList = result.getProviderPermissionsVOs();
            assertNotNull("permissionRecordList", permissionRecordList);
            assertEquals("number of permission records", 0, permissionRecordList.size());
            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 1, exceptionList.size());
            assertEquals("exception #1", MEMBER_2_DOCUMENT_ID_2, exceptionList.get(0));

            // end of: case 1: retrieve permissions for a guest doesn't find local copy from another location id

            // case 2: retrieve permissions with valid locationID does honor valid locationID

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, documentListVO_MEMBER_1_DOCUMENT_1, TOKEN);
            permissionRecordList = result.getProviderPermissionsVOs();
            assertNotNull("permissionRecordList", permissionRecordList);
            assertEquals("number of permission records", 1, permissionRecordList.size());
            exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());
            ProviderPermissionsVO permissionRecord = permissionRecordList.get(0);
            // Member 1's patron has no hold on this title, so holding is allowed and removing is
            // not, even though the role may delete holds.
            assertEquals("can hold", true, permissionRecord.isCanHold());
            assertEquals("can remove hold", false, permissionRecord.isCanRemoveHold());

            // end of: case 2: retrieve permissions with valid locationID does honor valid locationID

            // case 3: retrieve permissions honors locationID of member 2's sites

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, documentListVO_MEMBER_2_DOCUMENT_1, TOKEN);
            permissionRecordList = result.getProviderPermissionsVOs();
            assertNotNull("permissionRecordList", permissionRecordList);
            assertEquals("number of permission records", 1, permissionRecordList.size());
            exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());
            permissionRecord = permissionRecordList.get(0);
            assertEquals("can hold", false, permissionRecord.isCanHold());
            assertEquals("can remove hold", true, permissionRecord.isCanRemoveHold());

            setup.useConsortium();
            // Patron 2 at the second site has no hold on "Calculus III", so can-hold is true and
            // can-remove is false.
            result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, documentListVO_MEMBER_2_DOCUMENT_2, TOKEN);
            permissionRecordList = result.getProviderPermissionsVOs();
            assertNotNull("permissionRecordList", permissionRecordList);
            assertEquals("number of permission records", 1, permissionRecordList.size());
            exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());
            permissionRecord = permissionRecordList.get(0);
            assertEquals("can hold", true, permissionRecord.isCanHold());
            assertEquals("can remove hold", false, permissionRecord.isCanRemoveHold());

            // end of: case 3: retrieve permissions honors locationID of member 2's sites

        } finally {
            setup.removeAdds();
        }

    }

    public void testRetrieveTitleDetails_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
            member1bib.setBarcode("T 123");
            setup.add(member1bib);

            TestPatron member1patron = TestPatron.getInstance();
            setup.add(member1patron);

            final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

            final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
            member2bib1.setBarcode("T 456");
            setup.add(member2bib1);
            final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);

            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            member2bib2.setBarcode("T 789");
            setup.add(member2bib2, anotherMember2Site);
            final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

            final String TOKEN = "VALID_TOKEN";
            // end of: create another site

            // retrieve title details honors location ID
            // case 1: fail to retrieve title details for a document from another location id
            // case 2: honors locationID of member 1
            // case 3: fail to retrieve title details of member 1's document at member 2
            // case 4: honors locationID of member 2's default site
            // case 5: honors locationID of member 2's second site

            // case 1: fail to retrieve title details for a document from another location id

            setup.useConsortium();
            UDTitleDetails result = null;
            // fail() throws an AssertionFailedError, which is an Error and not an Exception, so
            // the catch below does not swallow it. Only an exception from the service call reaches
            // the error-code check. The same holds for every try, fail and catch in this class.
            try {
                result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(MEMBER_1_LOCATION_ID, "guest", MEMBER_2_DOCUMENT_ID_2, TOKEN);
                fail("invalid document should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
             }
            // end of: case 1: fail to retrieve title details for a document from another location id

            // case 2: honors locationID of member 1

            setup.useConsortium();
            // Barcode "T 123" belongs only to member 1's copy, so the single local copy proves the
            // details came from member 1.
            result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, MEMBER_1_DOCUMENT_ID, TOKEN);
            List<ProviderLocalCopyDetailsVO> localCopyList = result.getLocalCopyDetails();
            assertNotNull("localCopyList", localCopyList);
            assertEquals("number of local copies", 1, localCopyList.size());
            ProviderLocalCopyDetailsVO localCopy = localCopyList.get(0);
            assertEquals("barcode", "T 123", localCopy.getBarcode());

            // end of: case 2: honors locationID of member 1

            // case 3: fail to retrieve title details of member 1's document at member 2

            setup.useConsortium();
            try {
                result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(MEMBER_2_LOCATION_ID_1, "guest", MEMBER_1_DOCUMENT_ID, TOKEN);
                fail("invalid document should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
            }

            // end of: case 3: fail to retrieve title details of member 1's document at member 2

            // case 4: honors locationID of member 2's default site

            setup.useConsortium();
            // The guest at member 2's default site reads the default site's title, identified by
            // barcode "T 456". The second site's copy "T 789" is checked in the next case.
            result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(MEMBER_2_LOCATION_ID_1, "guest", MEMBER_2_DOCUMENT_ID_1, TOKEN);
            localCopyList = result.getLocalCopyDetails();
            assertNotNull("localCopyList", localCopyList);
            assertEquals("number of local copies", 1, localCopyList.size());
            localCopy = localCopyList.get(0);
            assertEquals("barcode", "T 456", localCopy.getBarcode());

            // end of: case 4: honors locationID of member 2's default site

            // case 5: honors locationID of member 2's second site

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(MEMBER_2_LOCATION_ID_2, "guest", MEMBER_2_DOCUMENT_ID_2, TOKEN);
            localCopyList = result.getLocalCopyDetails();
            assertNotNull("localCopyList", localCopyList);
            assertEquals("number of local copies", 1, localCopyList.size());
            localCopy = localCopyList.get(0);
            assertEquals("barcode", "T 789", localCopy.getBarcode());

            // end of: case 5: honors locationID of member 2's second site

        } finally {
            setup.removeAdds();
        }

    }

    public void testAddHold_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
            member1bib.setBarcode("T 123");
            setup.add(member1bib);

            TestRole member1role = TestRole.getInstance(Permission.PATRON_ROLE);
            // Member 1's patron role lacks the place-hold permission, which the permission case
            // relies on.
            member1role.removePermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            setup.add(member1role);

            TestPatron member1patron = TestPatron.getInstance();
            member1patron.setRole(member1role);
            setup.add(member1patron);

            final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

            final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
            member2bib1.setBarcode("T 456");
            setup.add(member2bib1);
            final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);

            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            member2bib2.setBarcode("T 789");
            setup.add(member2bib2, anotherMember2Site);

            TestRole member2role = TestRole.getInstance(Permission.PATRON_ROLE);
            member2role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            member2role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(member2role);

            TestPatron member2patron1 = TestPatron.getInstance();
            member2patron1.setRole(member2role);
            setup.add(member2patron1);

            TestPatron member2patron2 = TestPatron.getInstance();
            member2patron2.setRole(member2role);
            setup.add(member2patron2, anotherMember2Site);

            TestHoldTitle titleHold = TestHoldTitle.createReady(member2patron1, member2bib1);
            setup.add(titleHold);

            final String MEMBER_2_USER_GUID_1 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron1);

            final String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);

            final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

            final String TOKEN = "VALID_TOKEN";
            // end of: create another site

            // add hold honors location IDs
            // case 1: title does not exist (at this site)
            // case 2: patron without permission to place holds (member 1)
            // case 3: title of another site (member 2, site 1)
            // case 4: title hold already exists (member 2, site 1)
            // case 5: title of another site (member 2, site 2)
            // case 6: title hold can be placed (member 2, site 2)

            // case 1: title does not exist (at this site)

            setup.useConsortium();
            UDHoldResult result = null;

            try {
                // This patron also lacks the place-hold permission, yet the expected code is
                // InvalidDocument and not AddHoldFailure. A document outside the requested member
                // is reported before the permission is looked at.
                result = UniversalDiscoveryServiceTestHelper.doAddHold(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, MEMBER_2_DOCUMENT_ID_2, TOKEN);
                fail("invalid document should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
            }

            // end of: case 1: title does not exist (at this site)

            // case 2: patron without permission to place holds (member 1)

            setup.useConsortium();
            try {
                result = UniversalDiscoveryServiceTestHelper.doAddHold(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, MEMBER_1_DOCUMENT_ID, TOKEN);
                fail("no permission to add holds should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure);
            }

            // end of: case 2: patron without permission to place holds (member 1)

            // case 3: title of another site (member 2, site 1)

            setup.useConsortium();
            try {
                // This document belongs to the same member, so it is not InvalidDocument as in the
                // member 1 case. The hold is refused with AddHoldFailure because the title's copy
                // sits at member 2's other site.
                result = UniversalDiscoveryServiceTestHelper.doAddHold(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, MEMBER_2_DOCUMENT_ID_2, TOKEN);
                fail("attempting to place an ILL should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure);
            }

            // case 4: title hold already exists (member 2, site 1)
            setup.useConsortium();
            try {
                // The ready hold added for patron 1 on "Calculus II" makes a second hold on it
                // fail.
                result = UniversalDiscoveryServiceTestHelper.doAddHold(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, MEMBER_2_DOCUMENT_ID_1, TOKEN);
                fail("attempting to add a hold where there is already a hold should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure);
            }

            // case 5: title of another site (member 2, site 2)
            setup.useConsortium();
            try {
                // Patron 2 belongs to the second site and asks for the default site's title, the
                // mirror of case 3. The outcome is the same AddHoldFailure.
                result = UniversalDiscoveryServiceTestHelper.doAddHold(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, MEMBER_2_DOCUMENT_ID_1, TOKEN);
                fail("attempting to place an ILL should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure);
            }

            // case 6: title hold can be placed (member 2, site 2)
            setup.useConsortiumMember(member2);

            // Counts by patron ID. The pre-check of 0 and post-check of 1 show the call added
            // exactly one hold for patron 2.
            final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE PatronID = " + member2patron2.getPatronID();
            final Connection conn = setup.getConnection();

            assertEquals("Number of holds (pre-check)", 0, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));

            // add a hold for patron 2 at site 2
            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doAddHold(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, MEMBER_2_DOCUMENT_ID_2, TOKEN);

            // Counted with member 2 selected, as in the pre-check.
            setup.useConsortiumMember(member2);
            assertEquals("Number of holds (post-check)", 1, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));

            // validate the added hold
            List<Long> holdIDList = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT HoldID FROM Hold WHERE PatronID = " + member2patron2.getPatronID());
            assertNotNull("holdIDList", holdIDList);
            assertEquals("number of holds", 1, holdIDList.size());

            Long holdID = holdIDList.get(0);
            // The returned hold's expiry date feeds the expected message. For example: "\"Calculus
            // III\" is available now. Please pick up before ", then the localized date, then ".".
            TestHoldTitle addedHold = TestHoldTitle.validateHoldRowState(holdID, 1001);

            // end of: validate the added hold
            assertEquals("message", "\"" + member2bib2.getTitle() + "\" is available now. Please pick up before " + HttpTestUtil.timestampToLocalizedDateString(addedHold.getDateExpire()) + ".",
                    result.getResultMessage());

            // verify the result permissions show no more hold
            ProviderPermissionsVO permissionsVO = result.getPermissionVO();
            assertNotNull("permissionsVO", permissionsVO);
            // After placing, the returned permissions flip: no further hold is allowed, but the
            // new one can be removed.
            assertEquals("can hold", false, permissionsVO.isCanHold());
            assertEquals("can remove hold", true, permissionsVO.isCanRemoveHold());
            // end of: verify the result permissions show no more hold

            // member 1 has no holds
            setup.useConsortiumMember(member1);
            // An unfiltered count with member 1 selected. None of the hold calls, including the
            // failed ones, may have written a hold for member 1.
            assertEquals("Member 1 holds", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold"));

        } finally {
            setup.removeAdds();
        }

    }

    public void testRemoveHold_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
            member1bib.setBarcode("T 123");
            setup.add(member1bib);

            TestRole member1role = TestRole.getInstance(Permission.PATRON_ROLE);
            // Without the delete-hold permission, member 1's patron cannot remove the pending hold
            // added below. That hold exists so the failure comes from the permission and not from
            // a missing hold.
            member1role.removePermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(member1role);

            TestPatron member1patron = TestPatron.getInstance();
            member1patron.setRole(member1role);
            setup.add(member1patron);

            TestHoldTitle pendingHold_member_1 = TestHoldTitle.createPending(member1patron, member1bib);
            setup.add(pendingHold_member_1);

            final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

            final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
            member2bib1.setBarcode("T 456");
            setup.add(member2bib1);
            final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);

            TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
            member2bib2.setBarcode("T 789");
            setup.add(member2bib2, anotherMember2Site);

            TestRole member2role_patron1 = TestRole.getInstance(Permission.PATRON_ROLE);
            member2role_patron1.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            member2role_patron1.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(member2role_patron1);

            TestRole member2role_patron2 = TestRole.getInstance(Permission.PATRON_ROLE);
            member2role_patron2.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            member2role_patron2.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(member2role_patron2, anotherMember2Site);

            TestPatron member2patron1 = TestPatron.getInstance();
            member2patron1.setRole(member2role_patron1);
            setup.add(member2patron1);

            TestPatron member2patron2 = TestPatron.getInstance();
            member2patron2.setRole(member2role_patron2);
            setup.add(member2patron2, anotherMember2Site);

            TestHoldTitle readyTitleHold = TestHoldTitle.createReady(member2patron1, member2bib1);
            setup.add(readyTitleHold);

            TestHoldTitle pendingTitleHold = TestHoldTitle.createPending(member2patron2, member2bib2);
            // Patron 2's pending hold on "Calculus III" at the second site; the last case removes
            // it.
            setup.add(pendingTitleHold, anotherMember2Site);

            final String MEMBER_2_USER_GUID_1 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron1);

            final String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);

            final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

            final String TOKEN = "VALID_TOKEN";
            // end of: create another site

            // remove holds honors location IDs
            // case 1: title does not exist (at this site)
            // case 2: patron without permission to remove holds (member 1)
            // case 3: hold is ready (member 2, site 1)
            // case 4: pending hold is removed (member 2, site 2)

            // case 1: title does not exist (at this site)

            setup.useConsortium();
            UDHoldResult result = null;

            try {
                // As in the add-hold test, a document of another member yields InvalidDocument
                // even though this patron also lacks the delete-hold permission.
                result = UniversalDiscoveryServiceTestHelper.doRemoveHold(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, MEMBER_2_DOCUMENT_ID_2, TOKEN);
                fail("invalid document should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
            }

            // end of: case 1: title does not exist (at this site)

            // case 2: patron without permission to remove holds (member 1)

            setup.useConsortium();
            try {
                result = UniversalDiscoveryServiceTestHelper.doRemoveHold(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, MEMBER_1_DOCUMENT_ID, TOKEN);
                fail("no permission to remove the hold should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RemoveHoldFailure);
            }

            // end of: case 2: patron without permission to remove holds (member 1)

            // case 3: hold is ready (member 2, site 1)

            setup.useConsortium();
            try {
                // Patron 1 of member 2 has the delete-hold permission. The RemoveHoldFailure here
                // comes from the hold being ready (made with createReady), not from missing
                // rights.
                result = UniversalDiscoveryServiceTestHelper.doRemoveHold(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, MEMBER_2_DOCUMENT_ID_1, TOKEN);
                fail("attempt to remove a ready hold should thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RemoveHoldFailure);
            }

            // case 4: pending hold is removed (member 2, site 2)
            setup.useConsortiumMember(member2);

            // Counted by the hold's own ID, so the post-check of 0 shows exactly that hold was
            // deleted.
            final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE HoldID = " + pendingTitleHold.getHoldID();
            final Connection conn = setup.getConnection();

            assertEquals("Number of holds (pre-check)", 1, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));

            // remove the pending hold of patron 2 at site 2
            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doRemoveHold(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, MEMBER_2_DOCUMENT_ID_2, TOKEN);

            setup.useConsortiumMember(member2);

            assertEquals("Number of holds (post-check)", 0, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));

            // verify the result permissions show no more hold
            ProviderPermissionsVO permissionsVO = result.getPermissionVO();
            assertNotNull("permissionsVO", permissionsVO);
            // After removal the permissions flip back: the title can be held again, and there is
            // nothing to remove.
            assertEquals("can hold", true, permissionsVO.isCanHold());
            assertEquals("can remove hold", false, permissionsVO.isCanRemoveHold());
            // end of: verify the result permissions show no more hold

            // validate the state of patron 1's ready hold
            readyTitleHold.reloadFromEntityAndValidate(1002);

        } finally {
            setup.removeAdds();
        }

    }

    public void testGetOpenURL_HonorsLocation() throws Exception {

        try {

            setup.trackAdds();

            // create customer 1
            TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            // create customer 2 cause that is how we test "youre not suppose to be here cause it's symetrical"

            TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

            setup.useConsortium();
            setup.add(member1);
            setup.add(member2);

            // end of: create customer 2

            setup.useConsortiumMember(member1);

            final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());

            TestBibAndCopy member1bib = TestBibAndCopy.getInstance();
            member1bib.setBibType(4);
            setup.add(member1bib);
            // In MARC 856, subfield u holds a URL and z a public note. Two URLs are added per bib,
            // and the expected result is the first, the 'abc' one. Each bib uses a different host,
            // so the URL names the bib the service read.
            TestBibHelper.addTagToBib(member1bib.getBibID(), 856, "http://www.memberone.com?query='abc'", 'u');
            TestBibHelper.addTagToBib(member1bib.getBibID(), 856, "A Cool Site", 'z');
            TestBibHelper.addTagToBib(member1bib.getBibID(), 856, "http://www.memberone.com?query='xyz'", 'u');
            TestBibHelper.addTagToBib(member1bib.getBibID(), 856, "Another Cool Site", 'z');

            TestPatron member1patron = TestPatron.getInstance();
            setup.add(member1patron);

            final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

            final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);

            // create another site
            setup.useConsortiumMember(member2);

            TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
            setup.add(anotherMember2Site);

            final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());

            final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);

            TestBibAndCopy member2bib1 = TestBibAndCopy.getInstance();
            member2bib1.setBibType(4);
            setup.add(member2bib1);
            TestBibHelper.addTagToBib(member2bib1.getBibID(), 856, "http://www.membertwositeone.com?query='abc'", 'u');
            TestBibHelper.addTagToBib(member2bib1.getBibID(), 856, "A Cool Site", 'z');
            TestBibHelper.addTagToBib(member2bib1.getBibID(), 856, "http://www.membertwositeone.com?query='xyz'", 'u');
            TestBibHelper.addTagToBib(member2bib1.getBibID(), 856, "Another Cool Site", 'z');
            final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);

            TestBibAndCopy member2bib2 = TestBibAndCopy.getInstance();
            member2bib2.setBibType(4);
            setup.add(member2bib2, anotherMember2Site);
            TestBibHelper.addTagToBib(member2bib2.getBibID(), 856, "http://www.membertwositetwo.com?query='abc'", 'u');
            TestBibHelper.addTagToBib(member2bib2.getBibID(), 856, "A Cool Site", 'z');
            TestBibHelper.addTagToBib(member2bib2.getBibID(), 856, "http://www.membertwositetwo.com?query='xyz'", 'u');
            TestBibHelper.addTagToBib(member2bib2.getBibID(), 856, "Another Cool Site", 'z');

            TestPatron member2patron1 = TestPatron.getInstance();
            setup.add(member2patron1);

            TestPatron member2patron2 = TestPatron.getInstance();
            setup.add(member2patron2, anotherMember2Site);

            final String MEMBER_2_USER_GUID_1 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron1);

            final String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);

            final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

            final String TOKEN = "VALID_TOKEN";
            // end of: create another site

            // retrieve open URL honors location ID
            // case 1: fail to retrieve Open URL for a document from another location id
            // case 2: honors locationID of member 1
            // case 3: fail to retrieve Open URL of member 1's document at member 2
            // case 4: honors locationID of member 2's default site
            // case 5: honors locationID of member 2's second site

            // case 1: fail to retrieve Open URL for a document from another location id

            setup.useConsortium();
            String result = null;
            try {
                result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(MEMBER_1_LOCATION_ID, "guest", MEMBER_2_DOCUMENT_ID_2, TOKEN);
                fail("invalid document should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
            }
            // end of: case 1: fail to retrieve Open URL for a document from another location id

            // case 2: honors locationID of member 1

            result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, MEMBER_1_DOCUMENT_ID, TOKEN);
            // The consortium selection made before case 1 still holds for this call.
            assertNotNull("result", result);
            assertEquals("URL", "http://www.memberone.com?query='abc'", result);

            // end of: case 2: honors locationID of member 1

            // case 3: fail to retrieve Open URL of member 1's document at member 2

            setup.useConsortium();
            try {
                result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, MEMBER_1_DOCUMENT_ID, TOKEN);
                fail("invalid document should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
            }

            // end of: case 3: fail to retrieve Open URL of member 1's document at member 2

            // case 4: honors locationID of member 2's default site

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(MEMBER_2_LOCATION_ID_1, "guest", MEMBER_2_DOCUMENT_ID_1, TOKEN);
            assertNotNull("result", result);
            assertEquals("URL", "http://www.membertwositeone.com?query='abc'", result);

            // end of: case 4: honors locationID of member 2's default site

            // case 5: honors locationID of member 2's second site

            setup.useConsortium();
            result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, MEMBER_2_DOCUMENT_ID_2, TOKEN);
            assertNotNull("result", result);
            // The 'abc' URL of the second site's bib, not that of the default site.
            assertEquals("URL", "http://www.membertwositetwo.com?query='abc'", result);

            // end of: case 5: honors locationID of member 2's second site

        } finally {
            setup.removeAdds();
        }

    }

    public static void main(String[] args) {

        // Set before the runner starts, so it is in place for every test in this run.
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");

        final String[] testCaseName = { UniversalDiscoveryServiceCPTest.class.getName() };
        // Logging is configured before DestinyTestRunner.main runs the class.
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {

        // Any value, even an empty string, counts as set, because only null is checked.
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new UniversalDiscoveryServiceCPTest("testLaunchUDparams_AlternateFormsOfLocationID"));

        // With no test_type property the suite holds only
        // testLaunchUDparams_AlternateFormsOfLocationID. The other test methods run only when
        // test_type is set, or when the one-test suite is empty;
        // DestinyTestCase.getSpecificTestMethods then builds the suite instead.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryServiceCPTest.class);
        }

        // Every test method reads this static field, so the suite must be built here before any
        // test runs. The returned decorator also owns the created data and switches the consortium
        // context.
        setup = new UniversalDiscoveryServiceTestSetup(newSuite);
        return setup;

    }

}
