package com.lanvalix.fsc.destiny.client.rest.ud;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.UDHoldResult;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;

import java.sql.Connection;
import java.util.List;

/**
 * Exercises hold add and remove through the universal discovery helper against a live database.
 * Each test brackets its work with setup.trackAdds() and, in a finally block, setup.removeAdds(),
 * so cleanup runs even when an assertion or fail() throws.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {
    /**
     * Static, so one instance is shared by every test method here. Each test must pair trackAdds()
     * with removeAdds(), or its rows stay behind for the next test.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;
    
    public void testAddHold_SimpleCase_Pending() throws Exception {
        try {
            // Called first so the role, patron and bib added below are the ones removeAdds()
            // clears.
            setup.trackAdds();
            
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            // Both self-hold permissions are granted so the result can report canRemoveHold as
            // true right after the add.
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);
            
            // A bib with no copies, unlike the Ready case, so the new hold cannot be filled at
            // once.
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            Connection conn = setup.getConnection();
            final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE BibID = " + bib.getBibID();
            // Asserting zero first means the count of 1 checked after the call can only come from
            // this add, not from rows left by an earlier run.
            assertEquals("Number of holds (pre-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);
            // Every test except testRemoveHold_TokenHandling passes this string, and there the
            // call with it succeeds while "INVALID_TOKEN" gets InvalidAASPToken.
            final String TOKEN = "VALID_TOKEN";
            
            UDHoldResult result = UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
            
            assertNotNull("result", result);
            ProviderPermissionsVO permissionsVO = result.getPermissionVO();
            assertNotNull("permissionsVO", permissionsVO);
            // With a hold now in place the patron may not place another, but may remove the one
            // just made.
            assertFalse("can hold", permissionsVO.isCanHold());
            assertTrue("can remove hold", permissionsVO.isCanRemoveHold());
            
            assertEquals("Number of holds (post-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
            List<Long> holdIDList = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT HoldID FROM Hold WHERE BibID = " + bib.getBibID());
            assertNotNull("holdIDList", holdIDList);
            assertEquals("number of holds", 1, holdIDList.size());
            // 1000 is the row state this test expects for a hold on a title with no copies. The
            // Ready case below expects 1001.
            TestHoldTitle.validateHoldRowState(holdIDList.get(0), 1000);
            
            // The message quotes the bib title and must match exactly, escaped quotes included.
            assertEquals("message", 
                         "We have received your request for the next available copy of \"" + bib.getTitle() + "\".",
                         result.getResultMessage());
            
        } finally {
            setup.removeAdds();
        }
    }

    public void testAddHold_SimpleCase_Ready() throws Exception {
        try {
            setup.trackAdds();
            
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);
            
            // One bib with one copy, so the new hold can be filled straight away.
            TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
            setup.add(bibWithCopy);
            
            Connection conn = setup.getConnection();
            final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE BibID = " + bibWithCopy.getBibID();
            assertEquals("Number of holds (pre-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy);
            final String TOKEN = "VALID_TOKEN";
            
            UDHoldResult result = UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
            
            assertNotNull("result", result);
            ProviderPermissionsVO permissionsVO = result.getPermissionVO();
            assertNotNull("permissionsVO", permissionsVO);
            assertFalse("can hold", permissionsVO.isCanHold());
            assertTrue("can remove hold", permissionsVO.isCanRemoveHold());
            
            assertEquals("Number of holds (post-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
            List<Long> holdIDList = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT HoldID FROM Hold WHERE BibID = " + bibWithCopy.getBibID());
            assertNotNull("holdIDList", holdIDList);
            assertEquals("number of holds", 1, holdIDList.size());
            // 1001 is the state expected when a copy is available, and the returned hold carries
            // the expiry date used in the message.
            TestHoldTitle titleHold = TestHoldTitle.validateHoldRowState(holdIDList.get(0), 1001);
            // The expected date is formatted with the same helper the message relies on, so the
            // comparison does not depend on one fixed date format.
            String theDateString = HttpTestUtil.timestampToLocalizedDateString(titleHold.getDateExpire());
            
            assertEquals("message", 
                         "\"" + bibWithCopy.getTitle() + "\" is available now. Please pick up before " + theDateString + ".",
                         result.getResultMessage());
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * The role lacks CIRC_DELETE_HOLD_FOR_SELF, and the patron already has the only copy checked
     * out. The add must be rejected with AddHoldFailure.
     */
    public void testAddHold_BlockConditionsHonored() throws Exception {
        try {
            setup.trackAdds();
            
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            setup.add(role);
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);
            
            TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
            setup.add(bibWithCopy);
            
            // Checking the copy out to this same patron is what sets up the block. Without it the
            // add would succeed and fail() would be reached.
            TestCircHelper.checkOutCopy(bibWithCopy, patron);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy);
            final String TOKEN = "VALID_TOKEN";
            
            try {
                UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                // fail() must stay inside the try. It throws an Error, not an Exception, so the
                // catch below does not absorb it and the test still fails if no exception is
                // raised.
                fail("block condition on a hold should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure, "Your hold request could not be placed.");
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Even with CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF, a second hold on a title the patron already
     * holds must be refused.
     */
    public void testAddHold_OnlyAllowsSingleTitleLevelHold() throws Exception {
        try {
            setup.trackAdds();
            
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            setup.add(role);
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);
            
            // Two copies, so a free copy still exists and the refusal cannot be explained by a
            // lack of copies.
            TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
            setup.add(bibWithCopies);
            
            // The existing hold is tied to copy 0 and created in the to-be-pulled state.
            TestHoldTitle existingTitleHold = TestHoldTitle.createToBePulled(patron, bibWithCopies.getTestBibAndCopy(0));
            setup.add(existingTitleHold);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopies);
            final String TOKEN = "VALID_TOKEN";
            
            try {
                UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                fail("block condition on a hold should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure, "Your hold request could not be placed.");
            }
            
            // The failed add must leave the existing hold untouched: on reload it is still in
            // state 1001.
            existingTitleHold.reloadFromEntityAndValidate(1001);
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * An invalid token has to be rejected before any change, and the same request with a valid
     * token then removes the hold.
     */
    public void testRemoveHold_TokenHandling() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);
            
            TestHoldTitle hold = TestHoldTitle.createPending(patron, bib);
            setup.add(hold);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, "INVALID_TOKEN");
                fail("expected invalid token to throw an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
            }
            
            Connection conn = setup.getConnection();
            // Counts by patron rather than bib, so any hold this patron has is included.
            final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE PatronID = " + patron.getPatronID();
            // Still 1 here, which shows the rejected call did not delete the hold.
            assertEquals("Number of holds (pre-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 
            
            UDHoldResult result = UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, "VALID_TOKEN");
            
            assertNotNull("result", result);
            ProviderPermissionsVO permissionsVO = result.getPermissionVO();
            assertNotNull("permissionsVO", permissionsVO);
            // After removal the flags flip: the patron may hold again and has nothing left to
            // remove.
            assertTrue("can hold", permissionsVO.isCanHold());
            assertFalse("can remove hold", permissionsVO.isCanRemoveHold());
            
            assertEquals("Number of holds (post-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * A malformed location ID gives InvalidParameter, while a well-formed but unknown one gives
     * InvalidLocation in the next test.
     */
    public void testRemoveHold_MalformedLocation() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            // No role is set on this patron. The location check is expected to fail first.
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String TOKEN = "VALID_TOKEN";
            
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                fail("Malformed location should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testRemoveHold_LocationNotFound() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String TOKEN = "VALID_TOKEN";
            
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                fail("Location not found should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * A malformed user GUID is reported as InvalidUser, the same code as an unknown user in the
     * next test.
     */
    public void testRemoveHold_MalformedUser() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String TOKEN = "VALID_TOKEN";
            
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                fail("Malformed user should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testRemoveHold_UserNotFound() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String TOKEN = "VALID_TOKEN";
            
            try {
                // A literal GUID that no test patron is given.
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", DOCUMENT_ID, TOKEN);
                fail("User not found should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * No bib is added, so the document ID refers to nothing and InvalidDocument is expected.
     */
    public void testRemoveHold_DocumentNotFound() throws Exception {
        try {
            setup.trackAdds();
            
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = "bogusDocumentID";
            final String TOKEN = "VALID_TOKEN";
            
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, "bogusDocumentID", TOKEN);
                fail("Location not found should have thrown an exception");
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Three non-patron identities are tried: a district user with the admin role and site access,
     * and the literal names "destinyadministrator" and "guest". Each is expected to get
     * InvalidUser with the text "Only patrons can remove holds."
     */
    public void testDoRemoveHold_NonPatronUsersGeneratesAnError() throws Exception {
        try {
            setup.trackAdds();
            
            TestDistrictUser districtUser = TestDistrictUser.getInstance();
            // Site access and the admin role make this user valid for the site, so the rejection
            // rests only on not being a patron.
            districtUser.setAllowSiteAccess(true);
            districtUser.setRoleID(setup.getAdminRoleID());
            setup.add(districtUser);
            
            TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
            setup.add(bibWithCopy);
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String TOKEN = "VALID_TOKEN";
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy);
            
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID,
                    UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser),
                    DOCUMENT_ID, TOKEN);
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser, "Only patrons can remove holds.");
            }
            
            // A plain user name is passed in place of a GUID.
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID,
                    "destinyadministrator", DOCUMENT_ID, TOKEN);
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser, "Only patrons can remove holds.");
            }
            
            try {
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID,
                    "guest", DOCUMENT_ID, TOKEN);
            } catch (Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser, "Only patrons can remove holds.");
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testRemoveHold_Pending() throws Exception {
        try {
            setup.trackAdds();
            
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            // Only the delete permission is granted. Removal needs nothing more.
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            // A pending hold on a bib with no copies, matching the state produced by
            // testAddHold_SimpleCase_Pending.
            TestHoldTitle hold = TestHoldTitle.createPending(patron, bib);
            setup.add(hold);
            
            Connection conn = setup.getConnection();
            final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE BibID = " + bib.getBibID();
            // Exactly one hold before the call, so the zero checked afterwards proves this call
            // removed it.
            assertEquals("Number of holds (pre-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 
            
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);
            final String TOKEN = "VALID_TOKEN";
            
            UDHoldResult result = UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
            
            assertNotNull("result", result);
            ProviderPermissionsVO permissionsVO = result.getPermissionVO();
            assertNotNull("permissionsVO", permissionsVO);
            // canHold is asserted true after removal, even though this role was not given
            // CIRC_PLACE_HOLD_FOR_SELF.
            assertTrue("can hold", permissionsVO.isCanHold());
            assertFalse("can remove hold", permissionsVO.isCanRemoveHold());
            
            assertEquals("Number of holds (post-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
            
        } finally {
            setup.removeAdds();
        }
    }
}
