/*
 * Tests the DAP patron sync service's getRoster and getPatron operations by calling
 * DapDestinyServiceTestHelper's simulate methods. Each call takes an API version number, an access
 * token string and a site GUID, and getPatron also takes a patron GUID and a Boolean flag. Every
 * test first calls setup.trackAdds() and creates any patrons, roles, sites or system properties
 * through setup.add. It then calls the service and checks either the returned value object or the
 * thrown exception's status and message. Last, it calls setup.removeAdds() in a finally block. The
 * static setup object is created in suite(), so the tests rely on suite() having run first.
 */
package com.lanvalix.fsc.destiny.client.rest.dap;

import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyServiceException;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyPatronVO;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyRosterEntryVO;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyRosterVO;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DapApiFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DapApiFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiPatronVO;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.util.List;

import javax.ws.rs.core.Response;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The JUnit 3 style applies: each public void method whose name starts with test is one case, and
 * suite() decides which of them run.
 */
public class DapDestinyPatronSyncServiceTest extends BaseAnyDestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * This field is shared by every test and assigned only in suite(). Each test dereferences it
     * at once, so a test method run without going through suite() throws a NullPointerException on
     * its first line.
     */
    private static BaseTestSetup setup = null;

    public  DapDestinyPatronSyncServiceTest(String testName) {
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
     * Version 1 must return a roster with at least one entry even though this test adds no
     * patrons. Version 2 must throw, because no getRoster exists there.
     */
    public void testGetRoster_Versioning() throws Exception {
        try {
            // Set up
            setup.trackAdds();
            
            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            // The site GUID comes from the ConfigSite row for the setup's site, so the service is
            // queried for the same site the fixtures are created in.
            String SITE_GUID = cs.getGuid();

            // Get Roster, verify result exists
            DestinyRosterVO result = DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "VALID_TOKEN", SITE_GUID);
            assertNotNull("result", result);
            assertTrue("result not empty", result.getEntries().size() > 0);
            
            // Get Roster, verify non-existant API in interface throws exception 
            try {
                // Catching plain Exception means any exception type passes as long as its message
                // matches the text below exactly. The call to fail() throws an error that this
                // catch does not handle.
                result = DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(2, "VALID_TOKEN", SITE_GUID);
                fail("calling non-existant API in interface should have thrown exception");
            }
            catch (Exception ex) {
                assertEquals("exception message", "No API 'getRoster' found in version 2", ex.getMessage());
            }
            
        }
        finally {
            setup.removeAdds();
        }        
    }
    
    /**
     * Checks that the global system property DISABLE_DAP_SYNC_SERVICE_API set to "true" turns off
     * getRoster. It first gets a baseline roster with the property absent.
     */
    public void testGetRoster_Disable() throws Exception {
        try {
            // Set up
            setup.trackAdds();
            UtilTestFacade testFacade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            testFacade.installMockAASPTokenValidator_TEST_ONLY();
            
            // Access Token
            String TOKEN = "VALID_TOKEN";
            
            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();

            // Get Roster with the disable property NOT set
            TestSystemProperty.removePropery("DISABLE_DAP_SYNC_SERVICE_API"); // make sure the property is not set yet
            DestinyRosterVO result = DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "VALID_TOKEN", SITE_GUID);
            assertNotNull("result", result);
            assertTrue("result not empty", result.getEntries().size() > 0);
            
            // Set disable property
            TestSystemProperty tsp = TestSystemProperty.createGlobal("DISABLE_DAP_SYNC_SERVICE_API", "true");      
            // Registering the property with setup lets the finally block's removeAdds clear it
            // again. Otherwise the flag would still be set for whatever runs next.
            setup.add(tsp);
            
            // Try calling GET ROSTER with disable property set, verify exception occurs
            try {
                result = DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "VALID_TOKEN", SITE_GUID);
                fail("API should be disabled");
            }
            catch (WebServiceException ex) {
                // A disabled API shows up as a WebServiceException carrying HTTP 500, not as a
                // DAPDestinyServiceException. getStatusCode() turns the enum into the int that
                // getResponseHttpCode() returns, for example 500.
                assertEquals("Error code", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getResponseHttpCode());                        
            }
                        
        }
        finally {
            setup.removeAdds();
        }        
    }
    
    /**
     * Three patrons are added with login names "zzp1", "p2" and null. The roster must then hold
     * exactly three entries in a fixed order.
     */
    public void testGetRoster_Ordering() throws Exception {   
        try {
            // Set up
            setup.trackAdds();
            // create some patrons
            TestPatron p1 = TestPatron.getInstance();
            p1.setLoginName("zzp1");
            setup.add(p1);
            
            TestPatron p2 = TestPatron.getInstance();
            p2.setLoginName("p2");
            setup.add(p2);
            
            TestPatron p3 = TestPatron.getInstance();
            // p3 has no login name. Since the expected count is 3 (admin, p2, p1), a patron with a
            // null login name is expected to be left out of the roster.
            p3.setLoginName(null);
            setup.add(p3);

            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();

            // Get Roster, verify order is correct
            DestinyRosterVO result = DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "VALID_TOKEN", SITE_GUID);
            assertNotNull("result", result);
            
            // Ordering: setup admin, p2, p1
            List<DestinyRosterEntryVO> list = result.getEntries();
            // The three entries are the setup's site admin plus p1 and p2. This assumes the
            // default site has no other patrons.
            assertEquals("count", 3, list.size()); 
            
            Patron pSiteAdmin = Patron.findByPrimaryKey(setup.getAdminPatronID());
            // The roster entry's patron GUID is compared with the admin's getUserGUID(). The
            // expected order is admin, then "p2" before "zzp1", which fits sorting by login name
            // ("p2" < "zzp1").
            assertEquals("admin###", pSiteAdmin.getUserGUID(), list.get(0).getPatronGuid()); // admin
            assertEquals("p2", p2.getGuid(), list.get(1).getPatronGuid()); // p2
            assertEquals("p1", p1.getGuid(), list.get(2).getPatronGuid()); // p1            
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Each roster entry's checksum must equal the checksum from DapApiFacade.getPatronDetails for
     * the same patron, and the two patrons' checksums must differ.
     */
    public void testGetRoster_Checksum() throws Exception {
        try {
            setup.trackAdds();
            UtilTestFacade testFacade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            testFacade.installMockAASPTokenValidator_TEST_ONLY();

            // Create some patrons
            TestPatron p1 = TestPatron.getInstance();
            p1.setLoginName("p1");
            p1.setManageReadingPaths(PatronSpecs.MANAGE_READING_PATHS_FALSE);
            setup.add(p1);
            
            Patron pSiteAdmin = Patron.findByPrimaryKey(setup.getAdminPatronID());
            // The admin gets MANAGE_READING_PATHS_TRUE and p1 gets MANAGE_READING_PATHS_FALSE.
            // This makes their data differ, so the final assertion can expect different checksums.
            pSiteAdmin.setManageReadingPaths(PatronSpecs.MANAGE_READING_PATHS_TRUE);
            // The change is saved with EJBHelper.update before any service call; otherwise both
            // the details lookup and the roster would read the old value.
            EJBHelper.update(pSiteAdmin);
            
            // Access Token
            String TOKEN = "VALID_TOKEN";
            
            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            // Get DapApiFacade
            DapApiFacade dapApiFacade = (DapApiFacade) EJBFactory.lookup(DapApiFacadeBean.class);

            // Get patron details from Destiny
            DapApiPatronVO dapApiPatronVOp1 = dapApiFacade.getPatronDetails(SITE_GUID, p1.getUserGUID(), Boolean.FALSE);
            // Details are fetched straight from the facade for both patrons, with FALSE for p1 and
            // TRUE for the admin as the third argument. These are the reference checksums for the
            // roster entries.
            DapApiPatronVO dapApiPatronVOSiteAdmin = dapApiFacade.getPatronDetails(SITE_GUID, pSiteAdmin.getUserGUID(), Boolean.TRUE);
            
            // Get Roster
            DestinyRosterVO result = DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "VALID_TOKEN", SITE_GUID);
            assertNotNull("result", result);
            
            List<DestinyRosterEntryVO> list = result.getEntries();
            // The expected count of 2 is the admin plus p1. Index 0 is the admin and index 1 is
            // p1, in the same order as the ordering test.
            assertEquals("count", 2, list.size()); 
            
            // Verify roster checksum matches patron checksum                        
            assertEquals("admin###", dapApiPatronVOSiteAdmin.getChecksum(), list.get(0).getChecksum()); // admin
            assertEquals("p1", dapApiPatronVOp1.getChecksum(), list.get(1).getChecksum()); // p1
                        
            // Verify checksum is different for each entry
            assertNotSame("Different Checksums", list.get(0).getChecksum(), list.get(1).getChecksum());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * An unknown site GUID must make getRoster fail. No ConfigSite lookup is needed because the
     * GUID is a made-up literal.
     */
    public void testGetRoster_InvalidSiteGuid() throws Exception {      
        try {
            // Set up
            setup.trackAdds();
            
            // Access Token
            String TOKEN = "VALID_TOKEN";
            
            // Get Roster, verify InvalidSiteGuid causes exception
            String INVALID_SITE_GUID = "InvalidSiteGuid";
            try {
                DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "VALID_TOKEN", INVALID_SITE_GUID);
                fail("calling API with invalid Site GUID in interface should have thrown exception");
            }
            catch (DAPDestinyServiceException dse) {
                // If the exception is a DAPDestinyServiceException, both the NOT_FOUND status and
                // the exact message "Site not found" must match.
                assertEquals("Error code", Response.Status.NOT_FOUND, dse.getErrorCode());
                assertEquals("exception message", "Site not found", dse.getMessage());
            }
            catch (Exception e) {
                // Any other exception type also passes, as long as it has a non-null message. So
                // this test accepts failures raised outside the service's own exception type.
                assertNotNull("error message", e.getMessage());
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * The literal "VALID_TOKEN" must be accepted and "INVALID_TOKEN" refused with FORBIDDEN.
     * installMockAASPTokenValidator_TEST_ONLY is called before both requests.
     */
    public void testGetRoster_AccessToken() throws Exception {       
        try {
            // Set up
            setup.trackAdds();
            UtilTestFacade test = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            // The facade is looked up through EJBFactory by its bean class and cast to the
            // UtilTestFacade interface.
            test.installMockAASPTokenValidator_TEST_ONLY();
           
            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            // Get Roster, verify access to result
            DestinyRosterVO result = DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "VALID_TOKEN", SITE_GUID);
            assertNotNull("result", result);
            assertTrue("result not empty", result.getEntries().size() > 0);
            
            // Get Roster - verify invalid token causes no access to result
            String INVALID_TOKEN = "INVALID_TOKEN";
            try {
                DapDestinyServiceTestHelper.simulateGetRoster_VERSION_TESTING_ONLY(1, "INVALID_TOKEN", SITE_GUID);
                fail("calling API with invalid access token should have thrown exception");
            }
            catch (DAPDestinyServiceException dse) {
                // A rejected token is reported through DAPDestinyServiceException with status
                // FORBIDDEN. No message is checked here, unlike the site and user lookups.
                assertEquals("Error code", Response.Status.FORBIDDEN, dse.getErrorCode());
            }
        }
        finally {
            setup.removeAdds();
        }

    }
    
    /**
     * Builds two patrons that differ in every field, then checks that version 1 of getPatron maps
     * each field from the matching patron. It also checks that Access Level comes from the role
     * name, Instructor from manage reading paths, and Shelf Admin from the role's shelf
     * administration permission.
     */
    public void testGetPatron_Contents_v1() throws Exception {
        try {
            // Set up
            setup.trackAdds();
            
            // Create role without permission and a patron with it
            TestRole withoutPerm = TestRole.getInstance();
            // p1's role has BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION removed and p1 has
            // MANAGE_READING_PATHS_FALSE, so both Boolean outputs are expected to be FALSE for p1.
            withoutPerm.removePermission(Permission.BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION);
            setup.add(withoutPerm);

            TestPatron p1 = TestPatron.getInstance();
            p1.setRole(withoutPerm);
            p1.setManageReadingPaths(PatronSpecs.MANAGE_READING_PATHS_FALSE);
            setup.add(p1);
            
            // Create role with permission and a patron with it
            TestRole withPerm = TestRole.getInstance();
            // p2's role is given the permission and p2 has MANAGE_READING_PATHS_TRUE, so both
            // Boolean outputs are expected to be TRUE for p2.
            withPerm.addPermission(Permission.BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION);
            setup.add(withPerm);

            TestPatron p2 = TestPatron.getInstance();
            p2.setRole(withPerm);
            p2.setManageReadingPaths(PatronSpecs.MANAGE_READING_PATHS_TRUE);
            setup.add(p2);

            // Ensure the compared values are different between the two patrons
            assertNotSame("Access Level", p1.getRoleID(), p2.getRoleID());
            assertNotSame("Access Level", withPerm.getRoleName(), withoutPerm.getRoleName());
            assertNotSame("First Name", p1.getFirstName(), p2.getFirstName());
            assertNotSame("GUID", p1.getGuid(), p2.getGuid());
            assertNotSame("Last Name", p1.getLastName(), p2.getLastName());            
            assertNotSame("Patron Barcode", p1.getPatronBarcode(), p2.getPatronBarcode());
            assertNotSame("Patron Type", p1.getPatronTypeDescription(), p2.getPatronTypeDescription());
            assertNotSame("Username", p1.getLoginID(), p2.getLoginID());       
            assertNotSame("Date Created", p1.getCreated(), p2.getCreated());
            assertNotSame("Instructor", p1.getManageReadingPaths(), p2.getManageReadingPaths());
            
            // Access Token
            String TOKEN = "VALID_TOKEN";
            
            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            //
            // Get first patron and check resulting values match first patron's values
            //
            DestinyPatronVO result = DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, 
            		"VALID_TOKEN", SITE_GUID, p1.getGuid(), Boolean.FALSE);
            // Both getPatron calls pass Boolean.FALSE as the last argument. The Instructor and
            // Shelf Admin results therefore depend only on the patron and role set up above.
            assertNotNull("result", result);
            
            // Access Level is compared with the role name rather than a role id. The checksum is
            // only required to be present, because its value is covered by the checksum test.
            assertEquals("Access Level", withoutPerm.getRoleName(), result.getAccessLevel());
            assertNotNull("Checksum", result.getChecksum());
            assertEquals("First Name", p1.getFirstName(), result.getFirstName());
            assertEquals("GUID", p1.getGuid(), result.getGuid());
            assertEquals("Last Name", p1.getLastName(), result.getLastName());            
            assertEquals("Patron Barcode", p1.getPatronBarcode(), result.getPatronBarcode());
            assertEquals("Patron Type", p1.getPatronTypeDescription(), result.getPatronType());
            assertEquals("Username", p1.getLoginID(), result.getUsername());       
            assertEquals("Date Created", p1.getCreated(), result.getDateCreated());
            // Instructor is FALSE because p1 was given MANAGE_READING_PATHS_FALSE. Shelf Admin is
            // FALSE because p1's role lacks the shelf administration permission.
            assertEquals("Instructor", Boolean.FALSE, result.getInstructor());
            assertEquals("Shelf Admin", Boolean.FALSE, result.getShelfAdmin());
            
            //
            // Get second patron and check resulting values match second patron's values
            //
            result = DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "VALID_TOKEN", SITE_GUID, p2.getGuid(), Boolean.FALSE);
            assertNotNull("result", result);
            
            assertEquals("Access Level", withPerm.getRoleName(), result.getAccessLevel());
            assertNotNull("Checksum", result.getChecksum());
            assertEquals("First Name", p2.getFirstName(), result.getFirstName());
            assertEquals("GUID", p2.getGuid(), result.getGuid());
            assertEquals("Last Name", p2.getLastName(), result.getLastName());            
            assertEquals("Patron Barcode", p2.getPatronBarcode(), result.getPatronBarcode());
            assertEquals("Patron Type", p2.getPatronTypeDescription(), result.getPatronType());
            assertEquals("Username", p2.getLoginID(), result.getUsername());       
            assertEquals("Date Created", p2.getCreated(), result.getDateCreated());
            // The TRUE values mirror p2's MANAGE_READING_PATHS_TRUE and its role's added
            // permission.
            assertEquals("Instructor", Boolean.TRUE, result.getInstructor());
            assertEquals("Shelf Admin", Boolean.TRUE, result.getShelfAdmin());
        }
        finally {
            setup.removeAdds();
        }        
    }

    /**
     * Version 1 of getPatron must return the site admin by GUID, and version 2 must throw because
     * no getPatron exists there.
     */
    public void testGetPatron_Versioning() throws Exception {        
        try {
            // Set up
            setup.trackAdds();
           
            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            Patron pSiteAdmin = Patron.findByPrimaryKey(setup.getAdminPatronID());
            String siteAdminGuid = pSiteAdmin.getUserGUID();
            
            // Get Patron, verify result returned
            DestinyPatronVO result = DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "VALID_TOKEN",
                    SITE_GUID, siteAdminGuid, Boolean.FALSE);
            assertNotNull("result", result);
            // The returned GUID must equal the admin's getUserGUID(), which the request used as
            // the patron GUID.
            assertEquals("result not empty", siteAdminGuid, result.getGuid());
            
            // Get Patron, verify non-existant API in interface throws exception 
            try {
                result = DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(2, "VALID_TOKEN",
                        SITE_GUID, siteAdminGuid, Boolean.FALSE);
                fail("calling non-existant API in interface should have thrown exception");
            }
            catch (Exception ex) {
                // Any exception type passes as long as the message names getPatron and version 2
                // exactly.
                assertEquals("exception message", "No API 'getPatron' found in version 2", ex.getMessage());
            }
            
        }
        finally {
            setup.removeAdds();
        }
    }


    /**
     * With a valid token but an unknown site GUID, getPatron must fail with NOT_FOUND before the
     * patron is looked up. The patron GUID used is a real one (the site admin's).
     */
    public void testGetPatron_InvalidSiteGuid() throws Exception {        
        try {
            // Set up
            setup.trackAdds();
            UtilTestFacade testFacade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            testFacade.installMockAASPTokenValidator_TEST_ONLY();
            
            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID
            String INVALID_SITE_GUID = "InvalidSiteGuid";
            
            // Grab Site Admin - use userGuid to check
            Patron pSiteAdmin = Patron.findByPrimaryKey(setup.getAdminPatronID());
            String siteAdminGuid = pSiteAdmin.getUserGUID();
            
            // Get Patron, verify InvalidSiteGuid causes no access to result
            try {
                DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "VALID_TOKEN",
                        INVALID_SITE_GUID, siteAdminGuid, Boolean.FALSE);
                fail("calling API with invalid Site GUID in interface should have thrown exception");
            }
            catch (DAPDestinyServiceException dse) {
                assertEquals("Error code", Response.Status.NOT_FOUND, dse.getErrorCode());
                // This message is the same "Site not found" that getRoster gives, so both
                // operations report an unknown site the same way.
                assertEquals("exception message", "Site not found", dse.getMessage());
            }
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * A patron GUID that matches no user at all must give NOT_FOUND with the message "Invalid
     * User".
     */
    public void testGetPatron_InvalidUserGuid() throws Exception {
        try {
            // Set up
            setup.trackAdds();
            UtilTestFacade testFacade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            testFacade.installMockAASPTokenValidator_TEST_ONLY();
            
            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            // Fake user guid
            String INVALID_USER_GUID = "InvalidUserGuid";
            
            // Get Patron, verify InvalidUserGuid causes no access to result
            try {
                DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "VALID_TOKEN",
                        SITE_GUID, INVALID_USER_GUID, Boolean.FALSE);
                fail("calling API with invalid Site GUID in interface should have thrown exception");
            }
            catch (DAPDestinyServiceException dse) {
                assertEquals("Error code", Response.Status.NOT_FOUND, dse.getErrorCode());
                // "Invalid User" is kept apart from "User not found", which the next test expects
                // for a real user at a different site.
                assertEquals("exception message", "Invalid User", dse.getMessage());
            }
        }
        finally {
            setup.removeAdds();
        }        
    }

    /**
     * A patron that exists only at a second site must not be returned when the default site's GUID
     * is used.
     */
    public void testGetPatron_PatronNotFound() throws Exception {
        try {
            // Set up
            setup.trackAdds();
            
            // Create second site
            TestSiteLibrary otherSite = TestSiteLibrary.getInstance();
            setup.add(otherSite);

            // Add patron to second site
            TestPatron p1 = TestPatron.getInstance();
            p1.setLoginName("p1");
            // The two-argument setup.add places p1 at otherSite rather than at the setup's default
            // site.
            setup.add(p1, otherSite);
            
            UtilTestFacade testFacade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            testFacade.installMockAASPTokenValidator_TEST_ONLY();
                       
            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID (for default site)
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            // Get Patron, verify patron of another site is not found
            try {
                DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "VALID_TOKEN",
                    SITE_GUID, p1.getGuid(), Boolean.FALSE); // Attempts to get test patron at default site
                fail("calling API with valid UserGUID not at this site should have thrown exception");
            }
            catch (DAPDestinyServiceException dse) {
                assertEquals("Error code", Response.Status.NOT_FOUND, dse.getErrorCode());
                // The GUID is valid but the site does not match, so the message is "User not
                // found" rather than the "Invalid User" given for an unknown GUID.
                assertEquals("exception message", "User not found", dse.getMessage());
            }
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Mirrors the roster access token test for getPatron: the site admin is returned with
     * "VALID_TOKEN" and refused with "INVALID_TOKEN".
     */
    public void testGetPatron_AccessToken() throws Exception {
        try {
            // Set up
            setup.trackAdds();
            UtilTestFacade test = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            test.installMockAASPTokenValidator_TEST_ONLY();
           
            // Access Token
            String TOKEN = "VALID_TOKEN";

            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            // Grab Site Admin - use userGuid to check
            Patron pSiteAdmin = Patron.findByPrimaryKey(setup.getAdminPatronID());
            String siteAdminGuid = pSiteAdmin.getUserGUID();

            // Get Patron, verify access to result
            DestinyPatronVO result = DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(
                    1, "VALID_TOKEN", SITE_GUID, siteAdminGuid, Boolean.FALSE);
            // The GUID check also fails with a NullPointerException if result is null, since there
            // is no separate assertNotNull here.
            assertEquals("No error", siteAdminGuid, result.getGuid());
            
            // Get Patron, verify invalid token causes no access to result
            String INVALID_TOKEN = "INVALID_TOKEN";
            try {
                DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "INVALID_TOKEN", SITE_GUID, siteAdminGuid, Boolean.FALSE);
                fail("calling API with invalid access token should have thrown exception");
            }
            catch (DAPDestinyServiceException dse) {
                // Only the FORBIDDEN status is compared. The exception message is not part of what
                // this test requires.
                assertEquals("Error code", Response.Status.FORBIDDEN, dse.getErrorCode());
            }
        }
        finally {
            setup.removeAdds();
        }                
    }
    
    /**
     * Checks that the same global DISABLE_DAP_SYNC_SERVICE_API property also turns off getPatron
     * after a successful baseline call.
     */
    public void testGetPatron_Disable() throws Exception {
        try {
            // Set up
            setup.trackAdds();
            
            // Access Token
            String TOKEN = "VALID_TOKEN";
            
            // Site GUID
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            String SITE_GUID = cs.getGuid();
            
            Patron pSiteAdmin = Patron.findByPrimaryKey(setup.getAdminPatronID());
            String siteAdminGuid = pSiteAdmin.getUserGUID();
            
            // Get Patron, verify result returned
            DestinyPatronVO result = DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "VALID_TOKEN",
                SITE_GUID, siteAdminGuid, Boolean.FALSE);
            assertNotNull("result", result);
            assertEquals("result not empty", siteAdminGuid, result.getGuid());    
            
            // Set disable property
            TestSystemProperty tsp = TestSystemProperty.createGlobal("DISABLE_DAP_SYNC_SERVICE_API", "true");
            // Added through setup so the finally block's removeAdds can clear it, as in the roster
            // disable test.
            setup.add(tsp);
            
            // Try calling Get Patron with disable property set, verify exception occurs
            try {
                DapDestinyServiceTestHelper.simulateGetPatron_VERSION_TESTING_ONLY(1, "VALID_TOKEN",
                        SITE_GUID, siteAdminGuid, Boolean.FALSE);
                fail("API should be disabled");
            }
            catch (WebServiceException ex) {
                // As with getRoster, a disabled getPatron surfaces as a WebServiceException with
                // HTTP 500.
                assertEquals("Error code", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getResponseHttpCode());
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Lets this class run on its own: it sets a system property, configures logging through
     * DestinyConfigurator, and hands the class name to DestinyTestRunner.
     */
    public static void main(String[] args) {
        // The property is set before the runner starts so that it is already present when the
        // tests and their setup read system properties.
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        String[] testCaseName = {DapDestinyPatronSyncServiceTest.class.getName()};
        DestinyConfigurator.configure(); 
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite these tests run in and wraps it in a BaseTestSetup, which is stored in the
     * static field the tests use.
     */
    public static Test suite() {
        // The test_type system property is read here; it is only checked for null.
        final String testType = System.getProperty("test_type");

        // check if the suite is empty
        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite has zero test cases, so countTestCases() < 1 holds and the suite
        // is always filled by DestinyTestCase.getSpecificTestMethods for this class.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(DapDestinyPatronSyncServiceTest.class);
        }
        // The wrapper is both returned to JUnit and kept in the static field, so the tests call
        // trackAdds and removeAdds on the same object JUnit runs them through.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }

}
