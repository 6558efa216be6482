/*
 * Drives the district-level REST service end to end through DistrictServiceTestHelper and
 * CatalogViewServiceTestHelper. Each test builds a RestSession, logs in, lists sites or districts,
 * or adds a review, then asserts on the parsed LoginResults, SiteResults, DistrictResults,
 * MyInfoResults or TitleDetailRecord. All tests share the static BaseTestSetup created in suite(),
 * which supplies site IDs, role IDs, session stores and the database fixtures. The usual order is
 * setup.trackAdds(), then setup.add(...) for every fixture or config change, then the service
 * calls, then setup.removeAdds() in finally so the next test starts from the same data. State
 * changed outside setup.add, such as a Users row, a customer number or a global SSL property, is
 * saved first and put back by hand in finally.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.client.rest.data.DistrictRecord;
import com.lanvalix.fsc.destiny.client.rest.data.DistrictResults;
import com.lanvalix.fsc.destiny.client.rest.data.LoginResults;
import com.lanvalix.fsc.destiny.client.rest.data.MyInfoResults;
import com.lanvalix.fsc.destiny.client.rest.data.ReviewRecord;
import com.lanvalix.fsc.destiny.client.rest.data.SiteRecord;
import com.lanvalix.fsc.destiny.client.rest.data.SiteResults;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.BibReview;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiAccessControl;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiMember;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.testwrapper.TestOnlineResource;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.TestSiteDistrictWarehouse;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Every test reads the static setup field, which only suite() assigns, so running a test method
 * without going through suite() leaves setup null and the first setup call throws a
 * NullPointerException.
 */
public class DistrictServiceTest extends BaseAnyDestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Shared fixture for all tests, assigned once in suite(); it provides the site, roles, session
	 * stores and connection, and its trackAdds/removeAdds pair records and undoes each setup.add
	 * made during a test.
	 */
	private static BaseTestSetup setup = null;

	/**
	 * Named booleans passed as the useIntegratedSite argument of
	 * impl_testLogin_CanLinkToLanvalixShelf, so each wrapper test reads as a description of its
	 * case; the two constants are simply true and false.
	 */
	private static final boolean USE_INTEGRATED_SITE = true;
	private static final boolean DO_NOT_USE_INTEGRATED_SITE = false;

	/**
	 * useLoggedInUser argument: true creates a patron with its own role and logs in with its
	 * credentials, false logs in with null login ID and password, which the service treats as a
	 * guest.
	 */
	private static final boolean USE_LOGGED_IN_USER = true;
	private static final boolean USE_GUEST = false;

	/**
	 * loggedInUserHasPermission argument: decides whether the new role gains or loses
	 * CAT_UD_SEARCH; it is only read when a logged-in user is created, so guest cases ignore it.
	 */
	private static final boolean GOTO_SHELF_PERMISSION_ON = true;
	private static final boolean GOTO_SHELF_PERMISSION_OFF = false;

    /**
     * JUnit 3 style constructor; the name is the test method this instance will run.
     */
    public DistrictServiceTest(String testName) {
        super(testName);
    }

    public void setUp() throws Exception {
    	super.setUp();
    }

    public void tearDown() throws Exception {
		super.tearDown();
    }

	/**
	 * Builds the failure text for validateSiteRecordCollection, one line per record as
	 * siteID=<id>,siteName=<name> followed by a newline; an empty collection gives an empty
	 * string, and a null ID or name is appended as the text null by StringBuilder.
	 */
	private String displayableListOfSiteRecords(Collection<SiteRecord> sites) {
		StringBuilder rtn = new StringBuilder();
		for (SiteRecord dtr : sites) {
			rtn.append("siteID=").append(dtr.getSiteID()).
				append(",siteName=").append(dtr.getSiteName()).
				append("\n");
		}
		return rtn.toString();
	}

	/**
	 * Checks the records against the expected IDs position by position in iteration order. The
	 * size is asserted first so the iterator cannot run out inside the loop, and a null entry in
	 * expected demands a record whose siteID is null. Every message carries the whole list, so
	 * expecting {5, 7} against records 5 and 9 fails on the second element and prints both
	 * records.
	 */
	private void validateSiteRecordCollection(Collection<SiteRecord> list, Long[] expected) {
		assertEquals("List:\n" + displayableListOfSiteRecords(list), expected.length, list.size());
		Iterator<SiteRecord> itr = list.iterator();
		for (Long id : expected) {
			SiteRecord sr = (SiteRecord) itr.next();
			Long srSiteID = sr.getSiteID();
			// A null expected entry must be checked with assertNull, since the record's ID is
			// compared as a Long object.
			if (id == null) {
				assertNull("List:\n" + displayableListOfSiteRecords(list), srSiteID);
			} else {
				assertEquals("List:\n" + displayableListOfSiteRecords(list), id, srSiteID);
			}
		}
	}

	/**
	 * A null context name passed to the Quest site listing must raise CogniteAPIException; if the
	 * helper returns normally, fail() ends the test with the given message.
	 */
	public void testListSites_NoContextNameThrowsException() throws Exception {
		try {
			DistrictServiceTestHelper.doListSitesForQuest(new RestSession(setup.getSiteID()), null, false);
			fail("Expected exception to be thrown");
		} catch (CogniteAPIException ex) {
			// success
		} finally {
			setup.removeAdds();
		}

	}
	/**
	 * Runs only outside consortium mode, where exactly one district is expected and it must match
	 * this server's context name and the district name BaseTestSetup reports; in consortium mode
	 * the body is skipped and the test passes without calling the service.
	 */
	public void testListDistricts_ReturnsOnlyOneDistrict() throws Exception {
		if (!ContextManager.getContextManager().isInConsortiumMode()) {
			try {
				final String MY_CONTEXT_NAME = UserContext.getMyContextName();
				final String MY_DISTRICT_NAME = BaseTestSetup.getDistrictName();
				
				setup.trackAdds();
				// The session is built for site ID 0 rather than setup's site, and no login is
				// made before listing the districts.
				DistrictResults districts = DistrictServiceTestHelper.doListDistricts(new RestSession(new Long(0)), false);
				assertEquals("Number of districts found", 1, districts.getDistrictList().size());
				// Taking only the first element is enough because the previous assertion fixed the
				// list size at one.
				DistrictRecord d = (DistrictRecord) districts.getDistrictList().iterator().next();
				assertEquals("District name", MY_DISTRICT_NAME, d.getDistrictName());
				assertEquals("Context name", MY_CONTEXT_NAME, d.getContextName());
			} finally {
				setup.removeAdds();
			}
		}
	}


	/**
	 * Logs in the site administrator with valid credentials and checks that every failure flag is
	 * false, the success and guest flags are right, and the name fields are copied from the
	 * administrator patron.
	 */
	public void testLogin() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());

		final TestPatron admin = TestPatron.getSiteAdmin(setup.getSiteID());

		try {
			setup.trackAdds();

			// Arguments after the session are a false flag, the context name, the site short name,
			// the login ID, the password, and a final false that testLogin_SSLRequired shows to be
			// the non-secure request form.
			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, admin.getLoginID(), "password", false);
			// parseLoginResults turns the raw response text into LoginResults; the same parse is
			// used after every login in this class.
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", false, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", true, lr.isSuccess());
			// Timeout for a successful login is 30 * 60 * 1000 = 1,800,000 ms, thirty minutes; the
			// long suffix keeps the product a long so the long overload of assertEquals is used
			// against the getter.
			assertEquals("Session Timeout", 30 * 60 * 1000L, lr.getSessionTimeoutInMillis());
			assertEquals("Guest", false, lr.isGuest());
			// The response's list ID must equal the sticky list ID in the administrator's own
			// session store, so the login ties the session to that list.
			assertEquals("ListID", setup.getSiteAdminSessionStore().getStickyListID(), lr.getListID());
			
			assertEquals("first name", admin.getFirstName(), lr.getFirstName());
			assertEquals("last name", admin.getLastName(), lr.getLastName());
			assertEquals("middle name", admin.getMiddleName(), lr.getMiddleName());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Logs in two non-patron accounts in turn, a newly created district user and then the built-in
	 * administrator, checking that each gets the sticky list ID of its own session store and that
	 * names come from a login name or a fixed label rather than patron fields.
	 */
	public void testLoginAsDistrictUser() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());

		try {
			setup.trackAdds();
			// The district user is built with the site's admin role; setup.add registers it so
			// removeAdds deletes it after the test.
			final TestDistrictUser du = TestDistrictUser.getInstance(true, true, true, true, true, setup.getAdminRoleID(setup.getSiteID()), true);
			setup.add(du);
			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, du.getLoginID(), du.getPassword(), false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", false, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Session Timeout", 30 * 60 * 1000L, lr.getSessionTimeoutInMillis());
			assertEquals("Guest", false, lr.isGuest());
			// The district user's session store is looked up through BaseTestSetup by the user
			// object, and its sticky list ID must match the login response.
			assertEquals("ListID", BaseTestSetup.getDistrictUserSessionStore(du).getStickyListID(), lr.getListID());
			
			// A district user has no patron name fields here, so the first name carries the login
			// name and the last and middle names are null.
			assertEquals("first name", du.getLoginName(), lr.getFirstName());
			assertEquals("last name", null, lr.getLastName());
			assertEquals("middle name", null, lr.getMiddleName());

			// Same session shape and flags, now with the administrator credentials held by
			// BaseTestSetup; a fresh RestSession keeps this login apart from the first.
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, BaseTestSetup.getDestinyAdmin().getLoginID(), BaseTestSetup.getDestinyAdmin().getPassword(), false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", false, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Session Timeout", 30 * 60 * 1000L, lr.getSessionTimeoutInMillis());
			assertEquals("Guest", false, lr.isGuest());
			assertEquals("ListID", setup.getDestinyAdminSessionStore().getStickyListID(), lr.getListID());
			
			// The administrator's first name is the fixed label Destiny Administrator, again with
			// null last and middle names.
			assertEquals("first name", "Destiny Administrator", lr.getFirstName());
			assertEquals("last name", null, lr.getLastName());
			assertEquals("middle name", null, lr.getMiddleName());

			
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * The first login shows the credentials work; after the DISABLE_RESTUL_LOGINS system property
	 * is set to yes, the same call returns an empty string instead of a result that could be
	 * parsed.
	 */
	public void testLogin_SystemPropertySet() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();

		try {
			setup.trackAdds();
			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "password", false);
			assertNotNull(result);

			// Added through setup so removeAdds clears it; left in place, every later login in
			// this suite would come back empty as asserted here.
			setup.add(new TestSystemProperty("DISABLE_RESTUL_LOGINS", "yes"));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "password", false);
			assertEquals("", result);
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Null login ID and password make a guest login: a session ID is still issued, success is true
	 * with the normal thirty-minute timeout, isGuest is true and all three name fields are null.
	 */
	public void testLogin_asGuest() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());

		try {
			setup.trackAdds();
			
			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, null, null, false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", false, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Session Timeout", 30 * 60 * 1000L, lr.getSessionTimeoutInMillis());
			assertEquals("Guest", true, lr.isGuest());
			
			assertNull("first name", lr.getFirstName());
			assertNull("last name", lr.getLastName());
			assertNull("middle name", lr.getMiddleName());
			
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Toggles one role permission at a time on the admin role and logs in again after each change
	 * to read the matching bit back from LoginResults. The assertions fix the flag's meaning:
	 * adding a TestPermissionOnRole with true is followed by the bit reading false, and with false
	 * by the bit reading true. A later add for the same permission decides the next login's
	 * result, and all of them are undone together by removeAdds.
	 */
	public void testLogin_Permissions() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();
		// Named HASH but passed as the plain password argument, the same value the other admin
		// logins use.
		final String HASH = "PASSWORD";
		
		try {
			setup.trackAdds();

			// Marks the current site as both an asset site and a textbook site before any login,
			// so the asset and textbook permission bits below are read with those site types
			// switched on.
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setAssetSite(true);
			tcs.setTextbookSite(true);
			setup.add(tcs);
					
				
			
			
			// First pair: flag true, then a fresh login, then the review bit must read false.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEWS, true));
			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can submit reviews", false, lr.getPermissions().isCanSubmitLibraryReviews());
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEWS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can submit reviews", true, lr.getPermissions().isCanSubmitLibraryReviews());

			
			// Each pair re-logs in with a new RestSession, so every assertion reads permissions
			// computed at that login rather than cached from an earlier one.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can submit review comments", false, lr.getPermissions().isCanSubmitLibraryReviewComments());
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can submit review comments", true, lr.getPermissions().isCanSubmitLibraryReviewComments());
			
			
			// Digital resource search, basic search, public lists, my lists, holds and book club
			// all follow the same true-then-false order.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can search digital resources", false, lr.getPermissions().isCanSearchDigitalResources());
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can search digital resources", true, lr.getPermissions().isCanSearchDigitalResources());

			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_BASIC_SEARCH, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can search basic stuff", false, lr.getPermissions().isCanDoBasicSearch());
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_BASIC_SEARCH, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can search basic stuff", true, lr.getPermissions().isCanDoBasicSearch());
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_VIEW_PUBLIC_LISTS, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can view public lists", false, lr.getPermissions().isCanViewPublicLists());
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_VIEW_PUBLIC_LISTS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can view public lists", true, lr.getPermissions().isCanViewPublicLists());

			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can view my lists", false, lr.getPermissions().isCanViewMyList());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can view my lists", true, lr.getPermissions().isCanViewMyList());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PLACE_HOLD_FOR_SELF, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can place hold", false, lr.getPermissions().isCanPlaceHold());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PLACE_HOLD_FOR_SELF, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can place hold", true, lr.getPermissions().isCanPlaceHold());
	
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Use Bookclub", false, lr.getPermissions().isCanUseBookclub());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Use Bookclub", true, lr.getPermissions().isCanUseBookclub());

			
			// From here the pairs start with false, so the expected values run true then false;
			// the order is swapped but the mapping of flag to bit stays the same.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.ABLE_TO_POST_TO_SOCIAL_MEDIA_SITES, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Post to Social Media Sites", true, lr.getPermissions().isCanPostToSocialMediaSites());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.ABLE_TO_POST_TO_SOCIAL_MEDIA_SITES, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Post to Social Media Sites", false, lr.getPermissions().isCanPostToSocialMediaSites());
	
	
			// Checkout, check-in, copy status, items out and block overrides each come as an
			// asset, library and textbook triple, each with its own permission and getter.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_ASSET_CHECKOUT, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Assets", true, lr.getPermissions().isCanCheckoutAsset());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_ASSET_CHECKOUT, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Assets", false, lr.getPermissions().isCanCheckoutAsset());
	
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Library", true, lr.getPermissions().isCanCheckoutLibrary());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Library", false, lr.getPermissions().isCanCheckoutLibrary());
	
	
			// Textbook checkout is the one permission whose bit also depends on a site setting,
			// traced through the next four logins.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT_TEXTBOOK, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Textbook", true, lr.getPermissions().isCanCheckoutTextbook());
			
			// With the textbook permission flag still false, switching setTextbookCircViewToPatron
			// off on its own drops the textbook checkout bit to false.
			TestConfigSite tcs2 = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs2.setTextbookCircViewToPatron(false);
			setup.add(tcs2);
			
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Textbook", false, lr.getPermissions().isCanCheckoutTextbook());
			
			// The true flag now withholds the permission; with the patron view already off the bit
			// stays false.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKOUT_TEXTBOOK, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Textbook", false, lr.getPermissions().isCanCheckoutTextbook());
			
			// Switching the patron view back on does not restore the bit while the flag is true,
			// so the bit needs both: false with view on gave true, false with view off gave false,
			// true with view off and true with view on both gave false.
			TestConfigSite tcs3 = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs3.setTextbookCircViewToPatron(true);
			setup.add(tcs3);
			
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkout Textbook", false, lr.getPermissions().isCanCheckoutTextbook());
			
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_ASSET_CHECKIN, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkin Asset", true, lr.getPermissions().isCanCheckinAsset());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_ASSET_CHECKIN, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkin Asset", false, lr.getPermissions().isCanCheckinAsset());
	
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKIN, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkin Library", true, lr.getPermissions().isCanCheckinLibrary());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKIN, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkin Library", false, lr.getPermissions().isCanCheckinLibrary());
	
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKIN_TEXTBOOK, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkin Textbook", true, lr.getPermissions().isCanCheckinTextbook());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_CHECKIN_TEXTBOOK, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Checkin Textbook", false, lr.getPermissions().isCanCheckinTextbook());
	
	
			// CIRC_VIEW_ITEM_STATUS drives the asset copy-status bit while CIRC_VIEW_COPY_STATUS
			// below drives the library one; the permission names and getter names do not line up
			// word for word, so pair them as the code does.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_ITEM_STATUS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Resource Status", true, lr.getPermissions().isCanViewCopyStatusAsset());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_ITEM_STATUS, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Resource Status", false, lr.getPermissions().isCanViewCopyStatusAsset());
	
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_COPY_STATUS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Library Status", true, lr.getPermissions().isCanViewCopyStatusLibrary());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_COPY_STATUS, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Library Status", false, lr.getPermissions().isCanViewCopyStatusLibrary());
	
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_COPY_STATUS_TEXTBOOK, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Textbook Status", true, lr.getPermissions().isCanViewCopyStatusTextbook());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_COPY_STATUS_TEXTBOOK, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Textbook Status", false, lr.getPermissions().isCanViewCopyStatusTextbook());
	
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_PATRON_STATUS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Patron Status", true, lr.getPermissions().isCanViewPatronStatus());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_VIEW_PATRON_STATUS, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View Patron Status", false, lr.getPermissions().isCanViewPatronStatus());
	
			
			// Items-out viewing is split three ways like check-in, each permission mapped to its
			// own getter.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View asset items out", true, lr.getPermissions().isCanViewItemsOutAsset());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PATRON_STATUS_VIEW_ASSET_ITEMS_OUT, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View asset items out", false, lr.getPermissions().isCanViewItemsOutAsset());
	
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View library items out", true, lr.getPermissions().isCanViewItemsOutLibrary());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PATRON_STATUS_VIEW_LIBRARY_ITEMS_OUT, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View library items out", false, lr.getPermissions().isCanViewItemsOutLibrary());
	
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View textbook items out", true, lr.getPermissions().isCanViewItemsOutTextbook());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PATRON_STATUS_VIEW_TEXTBOOK_ITEMS_OUT, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can View textbook items out", false, lr.getPermissions().isCanViewItemsOutTextbook());
			
	
			// Block overrides follow the same asset, library and textbook split as checkouts and
			// check-ins above.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_ASSET_OVERRIDE_BLOCKS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Override Asset Blocks", true, lr.getPermissions().isCanOverrideBlocksAsset());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_ASSET_OVERRIDE_BLOCKS, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Override Asset Blocks", false, lr.getPermissions().isCanOverrideBlocksAsset());
	
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_OVERRIDE_BLOCKS, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Override Library Blocks", true, lr.getPermissions().isCanOverrideBlocksLibrary());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_OVERRIDE_BLOCKS, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Override Library Blocks", false, lr.getPermissions().isCanOverrideBlocksLibrary());
	
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_OVERRIDE_BLOCKS_TEXTBOOK, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Override Textbook Blocks", true, lr.getPermissions().isCanOverrideBlocksTextbook());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_OVERRIDE_BLOCKS_TEXTBOOK, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Override Textbook Blocks", false, lr.getPermissions().isCanOverrideBlocksTextbook());
			
			
			// The last two pairs cover hold options; the admin role keeps these final true flags
			// until removeAdds runs in finally.
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Hold Multiple Copies", true, lr.getPermissions().isCanPlaceHoldOnMultipleCopies());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Hold Multiple Copies", false, lr.getPermissions().isCanPlaceHoldOnMultipleCopies());
			
			
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES, false));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Place Hold On Available Copies", true, lr.getPermissions().isCanPlaceHoldOnAvailableCopies());
	
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES, true));
			result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
			lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Can Place Hold On Available Copies", false, lr.getPermissions().isCanPlaceHoldOnAvailableCopies());
			
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Forces a login lockout by giving the admin user a lock timestamp a week ahead plus a
	 * district lockout delay, then expects a refusal flagged only as locked out, with no session
	 * ID and a -1 timeout.
	 */
	public void testLogin_LockedOut() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();

		Users u = null;
		Timestamp oldLoginLocked = null;
		try {
			setup.trackAdds();
			// The Users row is changed through the entity itself, not through setup.add, so the
			// old lock value is put back by hand in finally.
			u = Users.findByPrimaryKey(TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
			// Kept so finally can write the original lock value back; it may be null, and null is
			// written back unchanged.
			oldLoginLocked = u.getLoginLocked();
			// Seven days from now, so the lock is still in force when the login runs a moment
			// later.
			u.setLoginLocked(TimestampHelper.addDays(7));
			// Persists the changed entity before the login call reads the user.
			EJBHelper.update(u);
			TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
			// The delay of 10 goes in through setup.add, so removeAdds restores the district
			// config.
			cd.setLoginLockoutDelay(10);
			setup.add(cd);

			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "PASSWORD", false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			// A locked-out login issues no session ID.
			assertNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", true, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", false, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", false, lr.isSuccess());
			// A refused login reports -1 instead of the thirty-minute timeout, the same as every
			// other failure case in this class.
			assertEquals("Session Timeout", -1L, lr.getSessionTimeoutInMillis());
		} finally {
			// The nested try makes removeAdds run even if restoring the Users row throws.
			try {
				// u stays null when trackAdds or the lookup failed, in which case nothing was
				// changed and nothing is restored.
				if (u != null) {
					// A fresh lookup is used for the restore instead of reusing the instance
					// changed above.
					Users restored = Users.findByPrimaryKey(TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
					restored.setLoginLocked(oldLoginLocked);
					EJBHelper.update(restored);
				}
			} finally {
				setup.removeAdds();
			}
		}
	}


	/**
	 * With both system properties set to null, logging in the admin with PASSWORD is refused as
	 * not secure; no session is issued and the other failure flags stay false.
	 */
	public void testLogin_PasswordNotSecure() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();

		try {
			setup.trackAdds();
			// Both properties go through setup, so removeAdds puts their earlier values back after
			// the test.
			setup.add(new TestSystemProperty("InternalToFSC", null));
			setup.add(new TestSystemProperty("ALLOW_INSECURE_PASSWORDS", null));

			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "PASSWORD", false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", true, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", false, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", false, lr.isSuccess());
			assertEquals("Session Timeout", -1L, lr.getSessionTimeoutInMillis());

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Makes the admin password look never updated and sets expiry to one day, so the login is
	 * refused as expired with no session ID.
	 */
	public void testLogin_PasswordExpired() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();

		try {
			setup.trackAdds();
			// Raw SQL goes around the entity layer, so the Users entity cache is invalidated next
			// to make later reads see the NULL passwordUpdated; this row change is not registered
			// with setup.
			DbUtil.executeUpdate(setup.getConnection(), "UPDATE Users SET passwordUpdated = NULL WHERE userID = " + TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
			EJBHelper.invalidateEntityCache(Users.class);
			// Uses getInstance here, unlike getCurrentDistrict in the lockout test; the expiry is
			// set to 1 day.
			TestConfigDistrict cd = TestConfigDistrict.getInstance();
			cd.setPasswordExpirationDays(1L);
			setup.add(cd);
			// Flushes pending entity writes so the district config is in the database before the
			// login call runs.
			EJBHelper.forceWrite();
			
			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "PASSWORD", false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", true, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", false, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", false, lr.isSuccess());
			assertEquals("Session Timeout", -1L, lr.getSessionTimeoutInMillis());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Wrong password for a real user: only the invalid-credentials flag is set, no session is
	 * issued and the timeout is -1.
	 */
	public void testLogin_InvalidPassword() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();

		try {
			setup.trackAdds();

			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "asdf", false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", true, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", false, lr.isSuccess());
			assertEquals("Session Timeout", -1L, lr.getSessionTimeoutInMillis());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Turns on the global SSL requirement and checks both request forms: a non-secure login fails
	 * with the SecurityError code, and a secure one passes the SSL check and reaches the
	 * credential check, where the hashed asdf value is rejected as an invalid password.
	 */
	public void testLogin_SSLRequired() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();
		// The hash of asdf is sent as the password; it does not match the admin's password, which
		// is why the secure call ends in invalid credentials rather than success.
		final String HASH = EncryptionHelper.hashToString("asdf");

		// Lets the client accept the server's certificate for the secure call; switched back off
		// in finally.
		setup.setAllowNonTrustedSSLCertificates(true);
		SessionStoreProxy store = new SessionStoreProxy();
		// The earlier value of the global enabledSSL property, null when it was never set, decides
		// how finally restores it.
		Boolean sslEnabledFlag = (Boolean) store.getGlobalProperty("enabledSSL");
		try {
			try {
				store.setSSLEnabled(true);
				DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, false);
				// Reached only if the non-secure login was accepted while SSL was required.
				fail("should die");
			} catch (CogniteAPIException ex) {
				// The exception's error code, not just its type, must be SecurityError.
				assertEquals("Code", CogniteAPIException.CogniteAPIErrorCode.SecurityError, ex.getCogniteAPIError());
			}

			// The final argument true is the secure request form, which the SSL requirement
			// accepts.
			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, HASH, true);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", true, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", false, lr.isSuccess());
			assertEquals("Session Timeout", -1L, lr.getSessionTimeoutInMillis());
		} finally {
			setup.setAllowNonTrustedSSLCertificates(false);
			// Restores the exact earlier state: puts the old value back, or removes the property
			// when there was none, so later tests see SSL as before.
			if (sslEnabledFlag != null){
				store.setGlobalProperty("enabledSSL", sslEnabledFlag);
			} else {
				store.removeGlobalProperty("enabledSSL");
			}
		}
	}

	/**
	 * Without turning SSL on, sends a secure request with a wrong password; a CogniteAPIException
	 * raised by the call must carry the Unknown error code. Only the certificate setting is
	 * changed, and it is reset in finally.
	 */
	public void testLogin_SSLNotRequired_RequestIsSecure() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();

		setup.setAllowNonTrustedSSLCertificates(true);
		try {
			DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "asdf", true);
		} catch (CogniteAPIException ex) {
			assertEquals("Code", CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());
		} finally {
			setup.setAllowNonTrustedSSLCertificates(false);
		}
	}

	/**
	 * An unknown login ID with the usual password yields the same flags as a wrong password: only
	 * the invalid-credentials flag is true, with no session ID and a -1 timeout.
	 */
	public void testLogin_InvalidUsername() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = "asdf";

		try {
			setup.trackAdds();

			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "PASSWORD", false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNull("Session ID", lr.getSessionID());
			assertEquals("Locked out", false, lr.isLockedOut());
			assertEquals("Expired", false, lr.isPasswordExpired());
			assertEquals("Password not secure", false, lr.isPasswordNotSecure());
			assertEquals("Invalid username or password", true, lr.isInvalidUsernameOrPassword());
			assertEquals("Success", false, lr.isSuccess());
			assertEquals("Session Timeout", -1L, lr.getSessionTimeoutInMillis());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Temporarily sets the site's customer number to a fixed value; the login still succeeds, but
	 * the isCanUseDestinyQuest permission bit must be false.
	 */
	public void testLogin_NoMoreSupport() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SSN = setup.getSiteShortName(setup.getSiteID());
		final String USERNAME = TestPatron.getSiteAdmin(setup.getSiteID()).getLoginID();

		String oldCustNum = null;
		try {
			setup.trackAdds();

			// Read before the change so finally can put it back; the customer number is not
			// changed through setup.add.
			oldCustNum = setup.getSiteCustomerNumber(setup.getSiteID());
			setup.setSiteCustomerNumber(setup.getSiteID(), "1206574");

			String result = DistrictServiceTestHelper.doLogin(new RestSession(setup.getSiteID()), false, CTX_NAME, SSN, USERNAME, "PASSWORD", false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Can Use Destiny Quest?", false, lr.getPermissions().isCanUseDestinyQuest());
		} finally {
			setup.removeAdds();
			// Restored only when an old number was read, and only after removeAdds has run.
			if (oldCustNum != null) {
				setup.setSiteCustomerNumber(setup.getSiteID(), oldCustNum);
			}
		}
	}


	/**
	 * Logs in a new patron whose role may submit reviews and comments without approval, adds a
	 * rating-1 review, and checks it in the REST response, through the review facade and on the
	 * BibReview entity.
	 */
	public void testReviewIt() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SITE = setup.getSiteShortName(setup.getSiteID());
		final TestBibAndCopy bib = new TestBibAndCopy();
		final TestPatron p = TestPatron.getInstance();

		try {
			setup.trackAdds();

			setup.add(bib);
			setup.add(p);

			// All three flags are false, which by the pattern in testLogin_Permissions grants
			// them, including skipping comment approval.
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEWS, false));
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS, false));
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED, false));


			RestSession session = new RestSession(setup.getSiteID());
			// The same RestSession is passed to addReview, so the review is made under this
			// patron's login.
			DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), p.getLoginName(), "PASSWORD", false);

			// Adds a review with rating 1 and the given comment; the returned title detail already
			// reflects it.
			TitleDetailRecord rir = CatalogViewServiceTestHelper.addReview(session, false, CTX_NAME, SITE, bib.getBibID(), 1, "Comment");
			assertEquals("Already reviewed", true, rir.getReviewInfoRecord().isAlreadyReviewedByUser());

			assertEquals("Review list", 1, rir.getReviewInfoRecord().getReviewList().size());
			// The REST record carries the rating as the string 1, while the facade value below
			// gives the int 1.
			assertEquals("Review 1 rating", "1", ((ReviewRecord) rir.getReviewInfoRecord().getReviewList().get(0)).getRating());
			assertEquals("Review 1 comment", "Comment", ((ReviewRecord) rir.getReviewInfoRecord().getReviewList().get(0)).getComment());

			BibReviewFacade brf = (BibReviewFacade) EJBFactory.lookup(BibReviewFacadeBean.class);
			// Reads approved reviews straight from the facade, showing the review was stored as
			// approved rather than only echoed in the response.
			BibReviewValueList brvl = brf.getApprovedReviews(bib.getBibID(), false);
			assertEquals(1, brvl.getTotalReviews());
			BibReviewValue brv = (BibReviewValue) brvl.getReviewsWithComments().get(0);
			// The comment and patron ID are checked on the BibReview entity loaded by the review
			// ID taken from the facade value.
			BibReview review = (BibReview) EJBHelper.findByPK(BibReview.class, brv.getReviewID());
			assertEquals("Comment", "Comment", review.getComments());
			assertEquals("Patron ID", p.getPatronID(), review.getPatronID());
			assertEquals("Rating", 1, brv.getRating());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Runs as a guest twice: with approval required, the first review is recorded but hidden, then
	 * with approval skipped a second review appears, and the facade counts only that approved one.
	 */
	public void testReviewIt_ApprovalNeeded() throws Exception {
		final TestBibAndCopy bib = new TestBibAndCopy();
		final String SITE = setup.getSiteShortName(setup.getSiteID());

		try {
			setup.trackAdds();

			setup.add(bib);

			// The guest role may submit reviews and comments, and the true flag on the
			// approval-skip permission withholds it, so guest reviews need approval.
			setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEWS, false));
			setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS, false));
			setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED, true));


			RestSession session = new RestSession(setup.getSiteID());
			// Null credentials log this session in as a guest, as in testLogin_asGuest.
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), null, null, false);

			TitleDetailRecord rir = CatalogViewServiceTestHelper.addReview(session, false, UserContext.getMyContextName(), SITE, bib.getBibID(), 1, "abc");
			// isAlreadyReviewedByUser is true while the visible list is empty: the submission
			// counts for this user but is not shown.
			assertEquals("Already reviewed", true, rir.getReviewInfoRecord().isAlreadyReviewedByUser());

			assertEquals("Review list", 0, rir.getReviewInfoRecord().getReviewList().size());

			BibReviewFacade brf = (BibReviewFacade) EJBFactory.lookup(BibReviewFacadeBean.class);
			BibReviewValueList brvl = brf.getApprovedReviews(bib.getBibID(), false);
			// Zero approved reviews confirms the first submission was not approved on its own.
			assertEquals(0, brvl.getTotalReviews());

			// Grant the permission so reviews no longer need approval
			setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_REVIEW_COMMENT_APPROVAL_NOT_REQUIRED, false));

			// A fresh guest session for the second review, after the permission change.
			session = new RestSession(setup.getSiteID());
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), null, null, false);

			rir = CatalogViewServiceTestHelper.addReview(session, false, UserContext.getMyContextName(), SITE, bib.getBibID(), 1, "abc");
			assertEquals("Already reviewed", true, rir.getReviewInfoRecord().isAlreadyReviewedByUser());

			// This time the review shows in the response with the submitted comment and rating.
			assertEquals("Review list", 1, rir.getReviewInfoRecord().getReviewList().size());
			assertEquals("Review comment", "abc", ((ReviewRecord) rir.getReviewInfoRecord().getReviewList().get(0)).getComment());
			assertEquals("Review rating", "1", ((ReviewRecord) rir.getReviewInfoRecord().getReviewList().get(0)).getRating());

			brf = (BibReviewFacade) EJBFactory.lookup(BibReviewFacadeBean.class);
			brvl = brf.getApprovedReviews(bib.getBibID(), false);
			// The total is 1, not 2: the earlier review made while approval was required is still
			// not counted.
			assertEquals(1, brvl.getTotalReviews());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Adds a second site and a district warehouse, renames the current site, and expects exactly
	 * two sites in order, the current site then the new one, with the warehouse left out.
	 */
	public void testListSites_Basic() throws Exception {
		try {
			final String CONTEXT = UserContext.getMyContextName();

			setup.trackAdds();
			TestSite site = new TestSite();
			setup.add(site);

			TestSiteDistrictWarehouse dw = TestSiteDistrictWarehouse.getInstance();
			setup.add(dw);

			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setSiteName("AAA Test Site");
			setup.add(cs);

			// Listed once with the final flag false and once with true; both calls must return the
			// same two records in the same order.
			SiteResults sites = DistrictServiceTestHelper.doListSitesForQuest(new RestSession(setup.getSiteID()), CONTEXT, false);
			assertNotNull(sites);
			assertEquals(2, sites.getSiteList().size());
			// Parallel arrays indexed by position in the returned list; the current site's name
			// comes from the renamed config.
			final String[] EXPECTED_SSNs = new String[] { cs.getSiteShortName(), site.getSiteShortName() };
			final Long[] EXPECTED_SITEIDs = new Long[] { cs.getSiteID(), site.getSiteID() };
			final String[] EXPECTED_SITENAMEs = new String[] { cs.getSiteName(), site.getName() };

			int index = 0;
			for (SiteRecord rec : sites.getSiteList()) {
				assertEquals("SiteID", EXPECTED_SITEIDs[index], rec.getSiteID());
				assertEquals("SiteShortName", EXPECTED_SSNs[index], rec.getSiteShortName());
				assertEquals("SiteName", EXPECTED_SITENAMEs[index], rec.getSiteName());
				index++;
			}

			// Second call with the flag set to true, checked against the same expected arrays.
			sites = DistrictServiceTestHelper.doListSitesForQuest(new RestSession(setup.getSiteID()), CONTEXT, true);
			assertNotNull(sites);
			assertEquals(2, sites.getSiteList().size());
			index = 0;
			for (SiteRecord rec : sites.getSiteList()) {
				assertEquals("SiteID", EXPECTED_SITEIDs[index], rec.getSiteID());
				assertEquals("SiteShortName", EXPECTED_SSNs[index], rec.getSiteShortName());
				assertEquals("SiteName", EXPECTED_SITENAMEs[index], rec.getSiteName());
				index++;
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Adds asset, textbook and media sites next to the current site; the Quest listing returns
	 * only the current site, which reports library and textbook support but neither media nor
	 * asset.
	 */
	public void testListSites_ListsOnlyLibraries() throws Exception {
		try {
			final String CONTEXT = UserContext.getMyContextName();

			setup.trackAdds();

			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setSiteName("AAA Site");
			setup.add(cs);
			
			TestSiteAsset aSite = new TestSiteAsset();
			aSite.setName("BBB Site");
			setup.add(aSite);
			
			TestSiteTextbook tbSite = new TestSiteTextbook();
			tbSite.setName("CCC Site");
			setup.add(tbSite);
			
			TestSiteMedia mediaSite = new TestSiteMedia();
			mediaSite.setName("DDD Site");
			setup.add(mediaSite);

			// Only the current site is expected back, so the three other sites added above must be
			// filtered out by the listing.
			SiteResults sites = DistrictServiceTestHelper.doListSitesForQuest(new RestSession(setup.getSiteID()), CONTEXT, false);
			assertNotNull(sites);
			final String[] EXPECTED_SSNs = new String[] { cs.getSiteShortName()};
			final Long[] EXPECTED_SITEIDs = new Long[] { cs.getSiteID()};
			final String[] EXPECTED_SITENAMEs = new String[] { cs.getSiteName()};
			final boolean[] EXPECTED_SUPPORT_LIBRARYs = new boolean[] {true};
			final boolean[] EXPECTED_SUPPORT_MEDIAs = new boolean[] {false};
			final boolean[] EXPECTED_SUPPORT_ASSETs = new boolean[] {false};
			final boolean[] EXPECTED_SUPPORT_TEXTBOOKs = new boolean[] {true};

			// Size is checked before the loop so the index cannot run past the expected arrays.
			assertEquals(EXPECTED_SITEIDs.length, sites.getSiteList().size());

			int index = 0;
			for (SiteRecord rec : sites.getSiteList()) {
				assertEquals("SiteID", EXPECTED_SITEIDs[index], rec.getSiteID());
				assertEquals("SiteShortName", EXPECTED_SSNs[index], rec.getSiteShortName());
				assertEquals("SiteName", EXPECTED_SITENAMEs[index], rec.getSiteName());
				assertEquals("Supports library", EXPECTED_SUPPORT_LIBRARYs[index], rec.isLibrary());
				assertEquals("Supports media", EXPECTED_SUPPORT_MEDIAs[index], rec.isMedia());
				assertEquals("Supports asset", EXPECTED_SUPPORT_ASSETs[index], rec.isAsset());
				assertEquals("Supports textbook", EXPECTED_SUPPORT_TEXTBOOKs[index], rec.isTextbook());
				index++;
			}
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Uses the version 3 listing with partner interest, passing the four sites as the product-type
	 * filter; all four come back with their own support flags, then a second call passing only the
	 * asset site returns only that one.
	 */
	public void testListSites_CircFlavor() throws Exception {
		try {
			final String CONTEXT = UserContext.getMyContextName();

			setup.trackAdds();

			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setSiteName("AAA Site");
			setup.add(cs);

			// The current site object, passed below as one of the filter entries; its config was
			// renamed above.
			TestSite localSite = setup.getCurrentSite();
			
			TestSiteAsset aSite = new TestSiteAsset();
			aSite.setName("BBB Site");
			setup.add(aSite);
			

			TestSiteTextbook tbSite = new TestSiteTextbook();
			tbSite.setName("CCC Site");
			setup.add(tbSite);
			
			TestSiteMedia mediaSite = new TestSiteMedia();
			mediaSite.setName("DDD Site");
			setup.add(mediaSite);

			RestSession session = new RestSession(setup.getSiteID());
			// Both doListSites calls in this test use this version 3 session.
			session.setVersion(3);
			final boolean INTEREST_IN_PARTNERS = true;
			// The trailing site objects are the product-type filter, one of each kind set up
			// above.
			SiteResults sites = DistrictServiceTestHelper.doListSites(session, CONTEXT, INTEREST_IN_PARTNERS, localSite, aSite, tbSite, mediaSite);
			assertNotNull(sites);
			String[] EXPECTED_SSNs = new String[] {
						cs.getSiteShortName(),
						aSite.getSiteShortName(),
						tbSite.getSiteShortName(),
						mediaSite.getSiteShortName(),
			};
			Long[] EXPECTED_SITEIDs = new Long[] {
						cs.getSiteID(),
						aSite.getSiteID(),
						tbSite.getSiteID(),
						mediaSite.getSiteID(),
					};
			String[] EXPECTED_SITENAMEs = new String[] {
						cs.getSiteName(),
						aSite.getName(),
						tbSite.getName(),
						mediaSite.getName(),
					};
			// Read column-wise: the current library site is library and textbook, the asset site
			// only asset, the textbook site only textbook, and the media site both library and
			// media.
			boolean[] EXPECTED_SUPPORT_LIBRARYs = new boolean[] {
	                true,
	                false,
					false,											// textbook are a flavor
					true, 
			};
			boolean[] EXPECTED_SUPPORT_MEDIAs = new boolean[] {
	                false,
	                false,
					false,
					true, 
			};
			boolean[] EXPECTED_SUPPORT_ASSETs = new boolean[] { 
					false,
					true,
					false,
					false,
			};
			boolean[] EXPECTED_SUPPORT_TEXTBOOKs = new boolean[] {
					true,											// textbook is a flavor
					false,
					true,
					false,	
			};
			// Four records expected, one per filter entry, matched by position.
			assertEquals(EXPECTED_SITEIDs.length, sites.getSiteList().size());

			int index = 0;
			for (SiteRecord rec : sites.getSiteList()) {
				assertEquals("SiteID", EXPECTED_SITEIDs[index], rec.getSiteID());
				assertEquals("SiteShortName", EXPECTED_SSNs[index], rec.getSiteShortName());
				assertEquals("SiteName", EXPECTED_SITENAMEs[index], rec.getSiteName());
				assertEquals("Supports library", EXPECTED_SUPPORT_LIBRARYs[index], rec.isLibrary());
				assertEquals("Supports media", EXPECTED_SUPPORT_MEDIAs[index], rec.isMedia());
				assertEquals("Supports asset", EXPECTED_SUPPORT_ASSETs[index], rec.isAsset());
				assertEquals("Supports textbook", EXPECTED_SUPPORT_TEXTBOOKs[index], rec.isTextbook());
				index++;
			}

			// Filtering on the asset site alone narrows the result to that one record with only
			// the asset flag set.
			sites = DistrictServiceTestHelper.doListSites(session, CONTEXT, INTEREST_IN_PARTNERS, aSite);
			assertNotNull(sites);
			EXPECTED_SSNs = new String[] {aSite.getSiteShortName()};
			EXPECTED_SITEIDs = new Long[] { aSite.getSiteID() };
			EXPECTED_SITENAMEs = new String[] { aSite.getName() }; 
			EXPECTED_SUPPORT_LIBRARYs = new boolean[] { false };
			EXPECTED_SUPPORT_MEDIAs   = new boolean[] { false };
			EXPECTED_SUPPORT_ASSETs = new boolean[] { true };
			EXPECTED_SUPPORT_TEXTBOOKs = new boolean[] {false};

			assertEquals(EXPECTED_SITEIDs.length, sites.getSiteList().size());
			index = 0;
			for (SiteRecord rec : sites.getSiteList()) {
				assertEquals("SiteID", EXPECTED_SITEIDs[index], rec.getSiteID());
				assertEquals("SiteShortName", EXPECTED_SSNs[index], rec.getSiteShortName());
				assertEquals("SiteName", EXPECTED_SITENAMEs[index], rec.getSiteName());
				assertEquals("Supports library", EXPECTED_SUPPORT_LIBRARYs[index], rec.isLibrary());
				assertEquals("Supports media", EXPECTED_SUPPORT_MEDIAs[index], rec.isMedia());
				assertEquals("Supports asset", EXPECTED_SUPPORT_ASSETs[index], rec.isAsset());
				assertEquals("Supports textbook", EXPECTED_SUPPORT_TEXTBOOKs[index], rec.isTextbook());
				index++;
			}

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A null TestSiteBase array, cast to pick that overload, means no product-type filter; the
	 * result matches the four-site list of the circ flavor test, flags included.
	 */
	public void testListSites_NoProductType() throws Exception {
		try {
			final String CONTEXT = UserContext.getMyContextName();

			setup.trackAdds();

			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setSiteName("AAA Site");
			setup.add(cs);
			
			TestSiteAsset aSite = new TestSiteAsset();
			aSite.setName("BBB Site");
			setup.add(aSite);
			
			TestSiteTextbook tbSite = new TestSiteTextbook();
			tbSite.setName("CCC Site");
			setup.add(tbSite);
			
			TestSiteMedia mediaSite = new TestSiteMedia();
			mediaSite.setName("DDD Site");
			setup.add(mediaSite);

			RestSession session = new RestSession(setup.getSiteID());
			session.setVersion(3);

            final boolean INTEREST_IN_PARTNERS = true;
			SiteResults sites = DistrictServiceTestHelper.doListSites(session, CONTEXT, INTEREST_IN_PARTNERS, (TestSiteBase[]) null);
			assertNotNull(sites);
			final String[] EXPECTED_SSNs = new String[] {
						cs.getSiteShortName(),
						aSite.getSiteShortName(),
						tbSite.getSiteShortName(),
						mediaSite.getSiteShortName(),
			};
			final Long[] EXPECTED_SITEIDs = new Long[] {
						cs.getSiteID(),
						aSite.getSiteID(),
						tbSite.getSiteID(),
						mediaSite.getSiteID(),
					};
			final String[] EXPECTED_SITENAMEs = new String[] {
						cs.getSiteName(),
						aSite.getName(),
						tbSite.getName(),
						mediaSite.getName(),
					};
			final boolean[] EXPECTED_SUPPORT_LIBRARYs = new boolean[] {
	                true,
	                false,
	                false,
	                true,
			};
			final boolean[] EXPECTED_SUPPORT_MEDIAs = new boolean[] {
	                false,
	                false,
	                false,
	                true,
			};
			final boolean[] EXPECTED_SUPPORT_ASSETs = new boolean[] { 
					false,
					true,
					false,
					false,
			};
			final boolean[] EXPECTED_SUPPORT_TEXTBOOKs = new boolean[] {
					true,
					false,
					true,
					false,
			};
			// Same count and order as when all four types are passed explicitly.
			assertEquals(EXPECTED_SITEIDs.length, sites.getSiteList().size());

			int index = 0;
			for (SiteRecord rec : sites.getSiteList()) {
				assertEquals("SiteID", EXPECTED_SITEIDs[index], rec.getSiteID());
				assertEquals("SiteShortName", EXPECTED_SSNs[index], rec.getSiteShortName());
				assertEquals("SiteName", EXPECTED_SITENAMEs[index], rec.getSiteName());
				assertEquals("Supports library", EXPECTED_SUPPORT_LIBRARYs[index], rec.isLibrary());
				assertEquals("Supports media", EXPECTED_SUPPORT_MEDIAs[index], rec.isMedia());
				assertEquals("Supports asset", EXPECTED_SUPPORT_ASSETs[index], rec.isAsset());
				assertEquals("Supports textbook", EXPECTED_SUPPORT_TEXTBOOKs[index], rec.isTextbook());
				index++;
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * An unknown product type string returns a non-null result whose site list is empty rather
	 * than raising an error.
	 */
	public void testListSites_BadProductType() throws Exception {
		try {
			final String CONTEXT = UserContext.getMyContextName();

			setup.trackAdds();

			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setSiteName("AAA Site");
			setup.add(cs);

			TestSiteAsset aSite = new TestSiteAsset();
			aSite.setName("BBB Site");
			setup.add(aSite);
			
			TestSiteTextbook tbSite = new TestSiteTextbook();
			tbSite.setName("CCC Site");
			setup.add(tbSite);
			
			TestSiteMedia mediaSite = new TestSiteMedia();
			mediaSite.setName("DDD Site");
			setup.add(mediaSite);

			RestSession session = new RestSession(setup.getSiteID());
			session.setVersion(3);

            final boolean INTEREST_IN_PARTNERS = true;
			// The String overload receives the unknown type fred.
			SiteResults sites = DistrictServiceTestHelper.doListSites(session, CONTEXT, INTEREST_IN_PARTNERS, "fred");

			assertNotNull(sites);
			assertEquals("should not sites", 0, sites.getSiteList().size());
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Normally we do not return a District Warehouse Site.
	 */
	public void testListSites_NoDistrictWarehouseIsReturned() throws Exception
	{
		// The sites match the earlier listing tests plus a district warehouse named ZZZ District
		// Warehouse; the expected IDs leave the warehouse out.
		try {
			final String CONTEXT = UserContext.getMyContextName();

			setup.trackAdds();

			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setSiteName("AAA Site");
			setup.add(cs);
			
			TestSiteAsset aSite = new TestSiteAsset();
			aSite.setName("BBB Site");
			setup.add(aSite);
			
			TestSiteTextbook tbSite = new TestSiteTextbook();
			tbSite.setName("CCC Site");
			setup.add(tbSite);
			
			TestSiteMedia mediaSite = new TestSiteMedia();
			mediaSite.setName("DDD Site");
			setup.add(mediaSite);

			
			TestSiteDistrictWarehouse dw = TestSiteDistrictWarehouse.getInstance();
			dw.setName("ZZZ District Warehouse");
			setup.add(dw);
			
			
			RestSession session = new RestSession(setup.getSiteID());
			session.setVersion(3);

			// The cast selects the String overload with a null product type, and all four ordinary
			// sites come back while the warehouse is still absent.
			SiteResults sites = DistrictServiceTestHelper.doListSites(session, CONTEXT, true, (String)null);
			assertNotNull(sites);
			// Notice the id list is missing the district warehouse site ID (dw.getSiteID() )
			Long[] expected = new Long[] {
					setup.getSiteID(),
					aSite.getSiteID(),
					tbSite.getSiteID(),
					mediaSite.getSiteID()
			};
			// Ordered check through the helper: the current site, then asset, textbook and media.
			validateSiteRecordCollection(sites.getSiteList(), expected);
		} finally {
			setup.removeAdds();
		}		
	}


	/**
	 * Turns on the district's integrated shelf, gives a patron a shelf checkout of an ebook copy,
	 * and expects MyInfo to list it as the one checkout, flagged as a shelf ebook with the bib's
	 * title and the same ID.
	 */
	public void testMyInfoIntegratedShelfLanvalixEbookCheckouts() throws Exception {
		// Used for the ebook, its availability and the checkout so all three refer to one title.
		final Long KTSID = 108563L;
		
		try {
			setup.trackAdds();

			// andSetOnIntegratedLanvalixShelf returns the config, so it can be added in the same
			// statement.
			TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict().andSetOnIntegratedLanvalixShelf(true);
			setup.add(tcd);
			
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			// One copy at the current site; its call number at index 0 identifies the checked-out
			// copy below.
			TestIntegratedLanvalixEBook ebook = TestIntegratedLanvalixEBook.getInstance(KTSID).andAddCopies(setup.getSiteID(), 1);
			ebook.getTestBib().setTitle("ebook title");
			setup.add(ebook);
			
			// Due two days ahead and checked out two days ago, so the checkout is current when
			// MyInfo runs.
			final Timestamp dueDate = TimestampHelper.addDays(2);
			final Timestamp checkedOutDate = TimestampHelper.addDays(-2);

			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			
			// The shelf object's own site ID, not setup's site ID, is what the availability, the
			// checkout and the site config refer to.
			TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(69), false);
			shelfContainer.addTitleAvailablity(shelf.getSiteID(), KTSID, 0, 1, false);
			shelfContainer.addCheckout(shelf.getSiteID(), patron, ebook.getCopyCallNumber(0), KTSID, "http://www.shelf-host.example", dueDate, checkedOutDate);
			
			// The container is added only after its shelf, availability and checkout are filled
			// in.
			setup.add(shelfContainer);
			
			// Points the current site config at the shelf's site ID, as a string, and its name,
			// linking the site to the shelf container added above.
			TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
			tcs.setLanvalixShelfID(shelf.getSiteID().toString());
			tcs.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			setup.add(tcs);
			
			final RestSession session = new RestSession(setup.getSiteID());
			session.setVersion(3);

			// Logs the patron in on the version 3 session that getMyInfo then uses.
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), tcs.getSiteShortName(), patron.getLoginID(), "PASSWORD", false);
			
			MyInfoResults results = DistrictServiceTestHelper.getMyInfo(session, true, UserContext.getMyContextName(), tcs.getSiteShortName());
			List<TitleRecord> checkouts = results.getCheckOuts();
			// Exactly one checkout is expected, the shelf checkout built above.
			assertEquals("number of records", 1, checkouts.size());
			TitleRecord record = checkouts.get(0);
			assertEquals("lanvalix ebook", true, record.isLanvalixShelfEBook());
			assertEquals("title", ebook.getTestBib().getTitle(), record.getTitle());
			// Long.valueOf converts the record's value so both sides of assertEquals are Long.
			assertEquals("ktsID", KTSID, Long.valueOf(record.getKtsID()));
			// The record's dcpiRecordGUID is expected to be the literal bogus for this shelf
			// checkout.
			assertEquals("dcpiRecordGUID", "bogus", record.getDcpiRecordGUID());
			
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Non-integrated site with a logged-in user who has the search permission: still no shelf
	 * link.
	 */
	public void testLogin_CanLinkToLanvalixShelf_NonIntegratedSite() throws Exception {
		impl_testLogin_CanLinkToLanvalixShelf(DO_NOT_USE_INTEGRATED_SITE, USE_LOGGED_IN_USER, GOTO_SHELF_PERMISSION_ON,
				false, "Should not have link for non-integration site with logged in user");
	}
	
	/**
	 * Integrated site with a guest: the link is expected, and the permission argument is not read
	 * for guests.
	 */
	public void testLogin_CanLinkToLanvalixShelf_IntegratedSite_Guest() throws Exception {
		impl_testLogin_CanLinkToLanvalixShelf(USE_INTEGRATED_SITE, USE_GUEST, GOTO_SHELF_PERMISSION_OFF,
				true, "Should have link for integration site with guest");
	}

	/**
	 * Integrated site and a user whose role has CAT_UD_SEARCH: the link is expected.
	 */
	public void testLogin_CanLinkToLanvalixShelf_IntegratedSite_UserWithPermission() throws Exception {
		impl_testLogin_CanLinkToLanvalixShelf(USE_INTEGRATED_SITE, USE_LOGGED_IN_USER, GOTO_SHELF_PERMISSION_ON,
				true, "Should have link for integration site with user that has permission");
	}

	/**
	 * Integrated site but the user's role lacks CAT_UD_SEARCH: no link.
	 */
	public void testLogin_CanLinkToLanvalixShelf_IntegratedSite_UserWithoutPermission() throws Exception {
		impl_testLogin_CanLinkToLanvalixShelf(USE_INTEGRATED_SITE, USE_LOGGED_IN_USER, GOTO_SHELF_PERMISSION_OFF,
				false, "Should not have link for integration site with user that doesn't have permission");
	}

	/**
	 * Builds a fresh library site, optionally attaches a site shelf, optionally creates a patron
	 * whose new role has or lacks CAT_UD_SEARCH, then logs in on that site with version 5 and
	 * checks isCanLinkToLanvalixShelf. Across the four callers the link needs an integrated site,
	 * and a logged-in user also needs CAT_UD_SEARCH, while a guest on an integrated site gets it.
	 */
	private void impl_testLogin_CanLinkToLanvalixShelf(boolean useIntegratedSite, boolean useLoggedInUser, boolean loggedInUserHasPermission,
			boolean expectedCanLinkToLanvalixShelf, String assertionFailureMessage) throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		
		TestPatron patron = null;
		TestLanvalixShelf siteShelf = null;
		try {
			setup.trackAdds();

			TestSiteLibrary librarySite = new TestSiteLibrary();
			librarySite.setCustomerNumber("1234567");
			// A new site rather than setup's default one, so the shelf and role settings here do
			// not touch the shared site.
			setup.add(librarySite);

			if (useIntegratedSite) {
				// Each run builds the shelf from a new random UUID string; setDistrictShelf(false)
				// and shelf ID 3 are set before it is added against librarySite.
				siteShelf = TestLanvalixShelf.getInstance(UUID.randomUUID().toString());
				siteShelf.setDistrictShelf(false);
				siteShelf.setUpdateConfigSite(true);
				siteShelf.setShelfID(new Long(3));
				setup.add(siteShelf, librarySite);
			}

			// Final locals assigned on each branch; null for both gives a guest login.
			final String theLoginID;
			final String thePassword;
			if (useLoggedInUser) {
				TestRole role = TestRole.getInstance();
				// The role gains or loses CAT_UD_SEARCH, the permission the link depends on for
				// logged-in users.
				if (loggedInUserHasPermission) {
					role.addPermission(Permission.CAT_UD_SEARCH);
				} else {
					role.removePermission(Permission.CAT_UD_SEARCH);
				}
				setup.add(role, librarySite);

				// The patron is built on the new role, so its permissions come from that role.
				patron = TestPatron.getInstance(role);
				patron.setLoginName("myusername");
				patron.setPassword("mypassword");
				theLoginID = patron.getLoginName();
				thePassword = patron.getPassword();
				setup.add(patron, librarySite);
			} else {
				theLoginID = null;
				thePassword = null;
			}

			RestSession session = new RestSession(librarySite.getSiteID());
			// Version 5 session aimed at the new site and its short name.
			session.setVersion(5);
			final String SSN = setup.getSiteShortName(librarySite.getSiteID());

			String result = DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SSN, theLoginID, thePassword, false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Success", true, lr.isSuccess());
			// A guest login is expected exactly when no user was created.
			assertEquals("Guest", !useLoggedInUser, lr.isGuest());
			assertEquals(assertionFailureMessage, expectedCanLinkToLanvalixShelf, lr.getPermissions().isCanLinkToLanvalixShelf());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * One list holding two bibs gives a total size of 2.
	 */
	public void testLogin_MyListsTotalSize_SingleList() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		
		try {
			setup.trackAdds();

			TestSiteLibrary librarySite = new TestSiteLibrary();
			setup.add(librarySite);

			TestPatron patron = TestPatron.getInstance();
			patron.setLoginName("myusername");
			patron.setPassword("mypassword");
			setup.add(patron, librarySite);

			// Two bib-and-copy fixtures, both added to the new site and put on the single list.
			TestBibAndCopy[] bibWithCopies = TestBibAndCopy.createArray(2);
			setup.add(bibWithCopies, librarySite);
			
			TestMyList myList = TestMyList.getInstance(patron.getUserID());
			myList.addBibsToMyList(bibWithCopies);
			setup.add(myList, librarySite);

			RestSession session = new RestSession(librarySite.getSiteID());
			session.setVersion(5);
			final String SSN = setup.getSiteShortName(librarySite.getSiteID());

			String result = DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SSN, patron.getLoginID(), patron.getPassword(), false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Guest", false, lr.isGuest());
			assertEquals("Total size of all lists (single list)", 2, lr.getMyListsTotalSize());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Two lists for one patron with five entries: the first holds the library bib, the provider
	 * bib and a search citation, the second a digital-content entry and a saved web citation, so
	 * the total is 3 + 2 = 5.
	 */
	public void testLogin_MyListsTotalSize_MultipleLists() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		
		try {
			setup.trackAdds();

			TestSiteLibrary librarySite = new TestSiteLibrary();
			setup.add(librarySite);

			// Enables digital resources on the new site and sets its customer number before the
			// provider fixtures are added.
			TestConfigSite tcs = TestConfigSite.getInstance(librarySite.getSiteID());
			tcs.setAllowDigitalResources(true);
			tcs.setCustomerNumber("1206579");
			setup.add(tcs, librarySite);
			
			TestDigitalContentProvider provider = TestDigitalContentProvider.createSafariMontage();
			setup.add(provider, librarySite);
			
			// Access control, member and provider are built in that order because each later
			// fixture takes the earlier ones as arguments.
			TestDcpiAccessControl ac = TestDcpiAccessControl.getInstance();
			setup.add(ac, librarySite);
			
			TestDcpiMember member = TestDcpiMember.getInstance(ac);
			setup.add(member, librarySite);
			
			TestDcpiProvider digitalProvider = TestDcpiProvider.getInstance(ac, member);
			setup.add(digitalProvider, librarySite);

			TestPatron patron = TestPatron.getInstance();
			patron.setLoginName("myusername");
			patron.setPassword("mypassword");
			setup.add(patron, librarySite);

			TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
			setup.add(libraryBibCopy, librarySite);
			
			TestDcpiRecord dcpiRecord = TestDcpiRecord.getInstance(digitalProvider);
			setup.add(dcpiRecord, librarySite);

			// Linked to the content provider by its ID before being added, then put on the first
			// list by bib ID.
			TestBib safariBib = new TestBib();
			safariBib.setBibType(5);
			safariBib.setDigitalContentProviderID(provider.getDigitalContentProviderID());
			setup.add(safariBib, librarySite);
			
			TestMyList myList1 = TestMyList.getInstance(patron.getUserID());
			myList1.addBibToMyList(libraryBibCopy);
			myList1.addBibToMyList(safariBib.getBibID());
			setup.add(myList1, librarySite);
			
			TestMyList myList2 = TestMyList.getInstance(patron.getUserID());
			// The digital-content record reaches the list through its own list entry rather than a
			// bib ID.
			myList2.addDcpiContent(dcpiRecord.getMyListEntry());
			setup.add(myList2, librarySite);
			
			// Each citation is created against a list and counts as one more entry in it, which
			// the total of 5 bears out.
			TestOnlineResource resource = TestOnlineResource.createRandomExistingOneSearchCitation(myList1);
			setup.add(resource, librarySite);
			
			TestOnlineResource website = TestOnlineResource.createRandomSavedWebPathCitation(myList2);
			setup.add(website, librarySite);

			RestSession session = new RestSession(librarySite.getSiteID());
			session.setVersion(5);
			final String SSN = setup.getSiteShortName(librarySite.getSiteID());

			String result = DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SSN, patron.getLoginID(), patron.getPassword(), false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Guest", false, lr.isGuest());
			// Counts entries across both lists, not lists; the list count is asserted separately
			// in testLogin_MyListsCount_MultipleLists.
			assertEquals("Total size of all lists (multiple lists)", 5, lr.getMyListsTotalSize());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Same data as the single-list size test, but asserts the number of lists, 1.
	 */
	public void testLogin_MyListsCount_SingleList() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		
		try {
			setup.trackAdds();

			TestSiteLibrary librarySite = new TestSiteLibrary();
			setup.add(librarySite);

			TestPatron patron = TestPatron.getInstance();
			patron.setLoginName("myusername");
			patron.setPassword("mypassword");
			setup.add(patron, librarySite);

			TestBibAndCopy[] bibWithCopies = TestBibAndCopy.createArray(2);
			setup.add(bibWithCopies, librarySite);
			
			TestMyList myList = TestMyList.getInstance(patron.getUserID());
			myList.addBibsToMyList(bibWithCopies);
			setup.add(myList, librarySite);

			RestSession session = new RestSession(librarySite.getSiteID());
			session.setVersion(5);
			final String SSN = setup.getSiteShortName(librarySite.getSiteID());

			String result = DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SSN, patron.getLoginID(), patron.getPassword(), false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Guest", false, lr.isGuest());
			assertEquals("Total count off all my lists (single list)", 1, lr.getNumberOfMyLists());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Same data as the multiple-list size test; the two TestMyList instances give a list count of
	 * 2 regardless of the five entries.
	 */
	public void testLogin_MyListsCount_MultipleLists() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		
		try {
			setup.trackAdds();

			TestSiteLibrary librarySite = new TestSiteLibrary();
			setup.add(librarySite);

			TestConfigSite tcs = TestConfigSite.getInstance(librarySite.getSiteID());
			tcs.setAllowDigitalResources(true);
			tcs.setCustomerNumber("1206579");
			setup.add(tcs, librarySite);
			
			TestDigitalContentProvider provider = TestDigitalContentProvider.createSafariMontage();
			setup.add(provider, librarySite);
			
			TestDcpiAccessControl ac = TestDcpiAccessControl.getInstance();
			setup.add(ac, librarySite);
			
			TestDcpiMember member = TestDcpiMember.getInstance(ac);
			setup.add(member, librarySite);
			
			TestDcpiProvider digitalProvider = TestDcpiProvider.getInstance(ac, member);
			setup.add(digitalProvider, librarySite);

			TestPatron patron = TestPatron.getInstance();
			patron.setLoginName("myusername");
			patron.setPassword("mypassword");
			setup.add(patron, librarySite);

			TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
			setup.add(libraryBibCopy, librarySite);
			
			TestDcpiRecord dcpiRecord = TestDcpiRecord.getInstance(digitalProvider);
			setup.add(dcpiRecord, librarySite);

			TestBib safariBib = new TestBib();
			safariBib.setBibType(5);
			safariBib.setDigitalContentProviderID(provider.getDigitalContentProviderID());
			setup.add(safariBib, librarySite);
			
			TestMyList myList1 = TestMyList.getInstance(patron.getUserID());
			myList1.addBibToMyList(libraryBibCopy);
			myList1.addBibToMyList(safariBib.getBibID());
			setup.add(myList1, librarySite);
			
			TestMyList myList2 = TestMyList.getInstance(patron.getUserID());
			myList2.addDcpiContent(dcpiRecord.getMyListEntry());
			setup.add(myList2, librarySite);
			
			TestOnlineResource resource = TestOnlineResource.createRandomExistingOneSearchCitation(myList1);
			setup.add(resource, librarySite);
			
			TestOnlineResource website = TestOnlineResource.createRandomSavedWebPathCitation(myList2);
			setup.add(website, librarySite);

			RestSession session = new RestSession(librarySite.getSiteID());
			session.setVersion(5);
			final String SSN = setup.getSiteShortName(librarySite.getSiteID());

			String result = DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SSN, patron.getLoginID(), patron.getPassword(), false);
			LoginResults lr = DistrictServiceTestHelper.parseLoginResults(result, false);
			assertNotNull("Session ID", lr.getSessionID());
			assertEquals("Success", true, lr.isSuccess());
			assertEquals("Guest", false, lr.isGuest());
			assertEquals("Number of My Lists (multiple lists)", 2, lr.getNumberOfMyLists());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Runs this class directly: turns on the leftover-data check property, configures logging,
	 * then hands the class name to DestinyTestRunner.
	 */
	public static void main(String[] args) {
		// Set before the runner starts so it applies to the whole run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = new String[]{DistrictServiceTest.class.getName()};
		
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the JUnit suite and wraps it in the shared BaseTestSetup; the static setup field is
	 * assigned here, and every test reads it.
	 */
	public static Test suite() {
		// test_type system property, null when not set.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A new TestSuite holds no tests, so countTestCases() is 0 here and the suite is built by
		// DestinyTestCase.getSpecificTestMethods for this class.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(DistrictServiceTest.class);
		}
		// The decorator is both stored and returned, so the runner executes every test through
		// setup and they all share it.
		setup = new BaseTestSetup(newSuite);
		return setup;		
	}

}
