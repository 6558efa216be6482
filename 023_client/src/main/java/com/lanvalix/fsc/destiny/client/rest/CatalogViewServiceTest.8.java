package com.lanvalix.fsc.destiny.client.rest;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.client.rest.data.ListRecord;
import com.lanvalix.fsc.destiny.client.rest.data.PublicLists;
import com.lanvalix.fsc.destiny.client.rest.data.SearchLimiter;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthConsumer;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.jbosshelper.jmx.JMXDelegation;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

import javax.management.ObjectName;

public class CatalogViewServiceTest extends DestinyTestCase {

	/**
	 * Shared by every test; each test brackets its records with trackAdds and removeAdds so they
	 * don't leak into the next test.
	 */
	private static DCPITestSetup setup = null;

	/**
	 * Asserts that a request made on an expired session is answered with
	 * a different hash key. The session is expired manually through JMX.
	 */
	public void testSessionTimeout_RefreshesHashKey() throws Exception {
		final String CTX_NAME = UserContext.getMyContextName();
		final String SITE = setup.getSiteShortName(setup.getSiteID());

		try {
			/*
			 * Step 1: Create our environment.
			 */
			setup.trackAdds();

			// Admin role with short timeout
			TestRole role = TestRole.getInstance(Permission.ADMIN_ROLE);
			setup.add(role);

			// Admin user
			TestPatron admin = TestPatron.getInstance(role.getRoleID());
			setup.add(admin);
			// The timeout is set after the admin is added, through the role id rather than the
			// role object.
			TestRole.setRoleTimeout(role.getRoleID(), 1000);

			/*
			 * Step 2: Login domain session.
			 */
			RestSession session = new RestSession(setup.getSiteID());

			String url = "http://" + HttpTestUtil.getLocalHostNoProtocol() +
					"/rest/" + session.getVersionPath() + "district/login";

			// Add query params to the URL
			url = URLHelper.addHREFParam(url, "contextName", CTX_NAME);
			url = URLHelper.addHREFParam(url, "site", SITE);
			url = URLHelper.addHREFParam(url, "userName", admin.getLoginID());
			url = URLHelper.addHREFParam(url, "password", "PASSWORD");
	        HttpURLConnection u = (HttpURLConnection) new URL(url).openConnection();
			u.setRequestProperty("Accept", "application/json");

			// Reading the body sends the request; the session cookie and hashKey header are then
			// read from that same response.
			URLHelper.parseHttpURLConnectionBodyContents(u);

			// Extract the hash key
			BaseRestServiceTestHelper.setSessionCookieFromResponse(u, session);
			// Kept to compare with the hash key of the later request; if the login response has no
			// hashKey header this is null and the final comparison throws NullPointerException
			// instead of failing the assertion.
			String hashResult = u.getHeaderField("hashKey");

			// Waits five seconds before the session is inspected, so every run of this test takes
			// at least that long on wall-clock time.
			Thread.sleep(5000);

			/*
			 * Step 3: Verify our session exists, then expire it.
			 */

			JMXDelegation peerMBean = new JMXDelegation(EJBHelper.getLocalJMXServiceURL(),
					new ObjectName("jboss.web:type=Manager,path=/,host=localhost"));

			// Empty arguments and signature for the no-argument listSessionIds operation; reused
			// for both listings.
			Object[] params = new Object[0];
			String[] signature = new String[0];

			String result = (String)peerMBean.invoke("listSessionIds", params, signature);

			// contains is case-sensitive, so this only matches when listSessionIds reports ids in
			// the same upper case used here.
			assertTrue("hash: " + session.getSessionID().toUpperCase() + " not found in: " + result,
					result.contains(session.getSessionID().toUpperCase()));

			// JMX invoke needs the parameter types by class name, so the signature holds String's
			// name to match the single session id argument.
			Object[] params2 = new Object[] { session.getSessionID() };
			String[] signature2 = new String[] { String.class.getName() };
			peerMBean.invoke("expireSession", params2, signature2);

			String result3 = (String)peerMBean.invoke("listSessionIds", params, signature);

			// After expireSession the id must be gone, or the later request would not run on an
			// expired session.
			assertFalse("hash: " + session.getSessionID().toUpperCase() + " not found in: " + result3,
					result3.contains(session.getSessionID().toUpperCase()));

			/*
			 * Step 4: Do an operation on the expired session and verify the
			 * hash key changed.
			 */
			String url2 = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/top10";
			url2 = URLHelper.addHREFParam(url2, "contextName", CTX_NAME);
			url2 = URLHelper.addHREFParam(url2, "site", SITE);
			HttpURLConnection u2 = (HttpURLConnection) new URL(url2).openConnection();

			// The new connection carries no cookies of its own, so the expired id is sent by hand
			// as JSESSIONID; the service must answer it with a fresh hash key.
			u2.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
			u2.setRequestProperty("Accept", "application/json");

			URLHelper.parseHttpURLConnectionBodyContents(u2);

			String hashResult2 = u2.getHeaderField("hashKey");

			assertFalse("should have different hashes", hashResult.equals(hashResult2));
		}
		finally {
			// Removes what was passed to setup.add since trackAdds, even when an assertion fails.
			setup.removeAdds();
		}
	}

	/**
	 * Verifies that hidden materials are found only by a user whose role
	 * may see hidden materials.
	 */
	public void testSearch_LoggedIn_HiddenMaterials() throws Exception {
		try {
			/*
			 * Step 1: Create two testusers:
			 * One which has ability to see hidden materials
			 * One which does not have permission
			 */
			setup.trackAdds();

			// Our rolez
			setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_SHOW_HIDDEN_MATERIALS));
			// The patron role's entry differs from the admin's only by the trailing true; step 3
			// expects this role not to see the hidden title.
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_SHOW_HIDDEN_MATERIALS, true));

			// Our guys
			TestPatron canSeeHiddens = TestPatron.getInstance(setup.getAdminRoleID());
			setup.add(canSeeHiddens);
			TestPatron canNotSeeHiddens = TestPatron.getInstance(setup.getPatronRoleID());
			setup.add(canNotSeeHiddens);

			// Create our hidden materials circ type and bib
			TestCircType hiddenType = TestCircType.getInstance("HIDDEN", 7L);
			hiddenType.setHideFromPatron(true);
			setup.add(hiddenType);

			TestBibAndCopy bib = new TestBibAndCopy("Hidden Bib");
			// The circ type must be saved first so its id exists when the bib and copy are added.
			bib.setCircTypeID(hiddenType.getCircTypeID());
			setup.add(bib);

			TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
			setup.add(consumer);

			TestOAuthUser u1 = TestOAuthUser.getInstance(canSeeHiddens, consumer);
			setup.add(u1);
			TestOAuthUser u2 = TestOAuthUser.getInstance(canNotSeeHiddens, consumer);
			setup.add(u2);

			/*
			 * Step 2: Search our title, verify we see the title
			 */
			RestSession session = new RestSession(setup.getSiteID());
			CatalogViewServiceTestHelper.loginSession(session, u1);

			// Pending offline operations are flushed once, before the first search; the second
			// search uses the same data without another flush.
			setup.flushPendingOfflineOperations();

			CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session,
					UserContext.getMyContextName(), bib.getTitle(), null, 1);

			assertEquals("Wrong number of titles", 1, result.getTitleCount());

			// Safe to take the first title because the count was just asserted to be 1.
			TitleRecord record = result.getTitles().iterator().next();
			assertEquals("Wrong title", record.getTitle(), bib.getTitle());

			/*
			 * Step 3: Search our title, verify we do not see the title
			 */
			session = new RestSession(setup.getSiteID());
			CatalogViewServiceTestHelper.loginSession(session, u2);
			result = CatalogViewServiceTestHelper.searchTitles(session,
					UserContext.getMyContextName(), bib.getTitle(), null, 1);

			assertEquals("Wrong number of titles", 0, result.getTitleCount());

		}
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Two titles sharing a search term but with different extents should produce the extent pages
	 * limiter.
	 */
	public void testSearch_LimiterIsReturnedWhenAppropriate() throws Exception {
		try {
			/*
			 * Step 1: Create two TestBibs, and add. Ensure they have different
			 * extents.
			 */
			setup.trackAdds();

			String searchTermWithExtent = "Cognite";
			// Two bibs are needed because a single result returns no limiters, as the
			// single-result test shows.
			TestBib[] bibsWithExtent = TestBib.createArray(2, searchTermWithExtent);
			// Different extent values give the limiter more than one choice.
			bibsWithExtent[0].extent = "250 p.";
			bibsWithExtent[1].extent = "500 p.";

			setup.add(bibsWithExtent);

			// Add in a single entry, just to make sure that limiters are not returned
			// when an entry is only returned.
			TestBib singleton = new TestBib();
			setup.add(singleton);

			/*
			 * Step 2: Submit a search for the search term. Ensure a limiter is returned.
			 */

			RestSession session = new RestSession(setup.getSiteID());

			CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(
					session, UserContext.getMyContextName(), searchTermWithExtent);

			assertNotNull("Should have returned some limiters", result.getLimiters());

			Collection<SearchLimiter> limiters = result.getLimiters();
			boolean found = false;

			for (SearchLimiter limiter : limiters) {
				// 17 is the extent pages limiter type
				if (limiter.getType() == 17) {
					found = true;
					assertEquals("Wrong name for extent limiter", "Extent - Pages", limiter.getName());
				}
			}

			assertEquals("Did not find extent limiter in search results", true, found);
		}
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Titles with no extent must not produce the extent pages limiter, though the limiter
	 * collection itself is still non-null.
	 */
	public void testSearch_LimiterIsNotReturnedWhenNoDataIsApplicable() throws Exception {
		try {
			/*
			 * Step 1: Create two TestBibs, and add. Ensure they do not have an extent.
			 */
			setup.trackAdds();

			String searchTermWithoutExtent = "Awesome";
			// Both extents are cleared so no matching title carries extent data.
			TestBib[] bibsWithoutExtent = TestBib.createArray(2, searchTermWithoutExtent);
			bibsWithoutExtent[0].extent = null;
			bibsWithoutExtent[1].extent = null;

			setup.add(bibsWithoutExtent);

			/*
			 * Step 2: Submit a search for the first search term.  Ensure a limiter is NOT returned.
			 */

			RestSession session = new RestSession(setup.getSiteID());

			CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(
					session, UserContext.getMyContextName(), searchTermWithoutExtent);

			assertNotNull("Should have returned some limiters", result.getLimiters());

			Collection<SearchLimiter> limiters = result.getLimiters();
			for (SearchLimiter limiter : limiters) {
				// 17 is the extent pages limiter type
				if (limiter.getType() == 17) {
					fail("Should not have returned an extent pages limiter");
				}
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testSearch_CogniteAPIErrorExceptionEscapesJSON() throws Exception {
		try {
			/*
			 * Step 1: Create our session
			 */
			setup.trackAdds();
			final String SEARCH = "Red\"";

			RestSession session = new RestSession(setup.getSiteID());

			try {
				// The trailing double quote makes the keyword search fail to parse.
				SearchTitlesRequest str = new SearchTitlesRequest(setup.getSiteID(), "Red\"");
				str.setContextName(UserContext.getMyContextName());
				CatalogViewServiceTestHelper.searchTitles(session, str, true);
			}
			catch(CogniteAPIException ex) {
				// The expected message quotes the term in upper case, with the quote character
				// kept as sent.
				assertEquals("Invalid keyword search: Parse Exception: RED\"", ex.getMessage());
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Verifies that limiters are not returned when only a single title is returned.
	 */
	public void testSearch_LimitersNotReturnedWhenSingleResult() throws Exception {
		try {
			/*
			 * Step 1: Create a TestBib, add it to the db
			 */
			setup.trackAdds();

			TestBib singleton = new TestBib();
			setup.add(singleton);

			/*
			 * Step 2: Perform a search. Ensure limiters set is not null (should
			 * be an empty set).
			 */
			RestSession session = new RestSession(setup.getSiteID());
			CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(
					session, UserContext.getMyContextName(), singleton.getTitle());

			/*
			 * Verify we have an empty limiters set.
			 */
			assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
			// The single-result case returns an empty collection, not null.
			assertEquals("Should not have any limiters for a single bib", 0, result.getLimiters().size());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetPublicLists() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
		final String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		try {
			/*
			 * Step 1: Add our records
			 */
			setup.trackAdds();

			// Create our test data objects
			TestPatron patron = TestPatron.getInstance();
			TestBibAndCopy bib = new TestBibAndCopy();
			setup.add(patron);
			setup.add(bib);

			/*
			 * Step 2: Verify we have no records
			 */
			PublicLists results = CatalogViewServiceTestHelper.doGetPublicLists(session,
					false, CTX_NAME, SITE);

			// The baseline count of zero assumes no other public lists exist for this site.
			assertEquals(0, results.getLists().size());

			/*
			 * Step 3: Add a public and non-public list, verify we only have one record
			 */
			TestMyList list1 = TestMyList.createPublicList("Public List", "Whatever", bib, patron);
			setup.add(list1);

			// Built without createPublicList, so it is a private list and must not appear among
			// the public lists.
			TestMyList list2 = TestMyList.getInstance();
			list2.setPatron(patron);
			list2.setName("My List");
			list2.addBibToMyList(bib);
			setup.add(list2);

			results = CatalogViewServiceTestHelper.doGetPublicLists(
					session, false, CTX_NAME, SITE);
			assertEquals(1, results.getLists().size());
			// Only the public list may be returned, matched by both name and id.
			assertEquals(list1.getName(), results.getLists().get(0).getListName());
			assertEquals(list1.getListID(), results.getLists().get(0).getListID());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetPublicLists_SortedByTitle() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
		final String SITE = setup.getSiteShortName(setup.getSiteID());
		RestSession session = new RestSession(setup.getSiteID());
		try {
			/*
			 * Step 1: Add our records
			 */
			setup.trackAdds();

			// Create our test data objects
			TestPatron patron = TestPatron.getInstance();
			TestBibAndCopy bib = new TestBibAndCopy();
			setup.add(patron);
			setup.add(bib);

			/*
			 * Step 2: Verify we have no records
			 */
			PublicLists results = CatalogViewServiceTestHelper.doGetPublicLists(session,
					false, CTX_NAME, SITE);

			assertEquals(0, results.getLists().size());

			/*
			 * Step 3: Add two public lists, we should return them sorted by their name
			 */
			TestMyList list1 = TestMyList.createPublicList("Public List", "Whatever", bib, patron);
			setup.add(list1);

			// Added after "Public List" but sorts before it, so the expected order shows sorting
			// by name, not by insertion.
			TestMyList list2 = TestMyList.createPublicList("A Public List", "Whatever", bib, patron);
			setup.add(list2);

			results = CatalogViewServiceTestHelper.doGetPublicLists(session,
					false, CTX_NAME, SITE);
			assertEquals(2, results.getLists().size());

			assertEquals(list2.getName(), results.getLists().get(0).getListName());
			assertEquals(list2.getListID(), results.getLists().get(0).getListID());

			assertEquals(list1.getName(), results.getLists().get(1).getListName());
			assertEquals(list1.getListID(), results.getLists().get(1).getListID());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetPublicLists_Permissions() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
		final String SITE = setup.getSiteShortName(setup.getSiteID());
		try {
			setup.trackAdds();
			// Gives the guest role the public lists permission, so an error here comes from the
			// missing login, not the missing permission.
			setup.add(new TestPermissionOnRole(setup.getGuestRoleID(),
					Permission.CAT_VIEW_PUBLIC_LISTS, true));
			try {
				// Since no login credentials are provided and in a guest context,
				// service should return authentication errors.
				RestSession session = new RestSession(setup.getSiteID());
				CatalogViewServiceTestHelper.doGetPublicLists(session, false, CTX_NAME, SITE);
			}
			catch (CogniteAPIException ex) {
				assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Returns the patron's stored password value as is; the shelf and duplicate-review tests log
	 * in with it, while others pass the literal PASSWORD.
	 */
	private String getPasswordHash(final TestPatron patron) {
		return patron.getPassword();
	}

	//////////////////////
	// Add Review tests //
	//////////////////////
	public void testReviewIt_InvalidPermissions() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
		final String SITE = setup.getSiteShortName(setup.getSiteID());
		TestBibAndCopy bib = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
		try {
			/*
			 * Step 1: Create an patron object and bib
			 */
			setup.trackAdds();
			setup.add(bib);
			setup.add(p);

			// Set permissions
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
					Permission.CAT_SUBMIT_LIBRARY_REVIEWS, true));
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
					Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS, true));

			// Modify the role so that the session expires immediately (a simulated timeout)
			TestRole r = TestRole.lookupRole(setup.getConnection(), setup.getPatronRoleID());
			// Saved through updateRole on the test connection so the login below picks up the 500
			// millisecond timeout.
			r.setSessionTimeoutMillis(500);
			r.updateRole(setup.getConnection());

			/*
			 * Step 2: Login us with a session, then attempt to add the review. This
			 * should fail due to a timeout.
			 */
			RestSession session = new RestSession(setup.getSiteID());
			DistrictServiceTestHelper.doLogin(session, false,
					CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
					p.getLoginName(), "PASSWORD", false);
				try {
					CatalogViewServiceTestHelper.addReview(session, false, CTX_NAME,
							SITE, bib.getBibID(), 1, "Comment");
					fail("Should have caught CogniteAPIException");
				}
				catch (CogniteAPIException ex) {
					assertEquals("APIErrorCode", CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testReviewIt_ReviewAlreadyExists() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
		TestBibAndCopy bib = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
		final String SITE = setup.getSiteShortName(setup.getSiteID());
		try {
			/*
			 * Step 1: Create an patron object and bib, our permissions, and
			 * a review.
			 */
			setup.trackAdds();
			setup.add(bib);
			setup.add(p);

			// Permissions
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
					Permission.CAT_SUBMIT_LIBRARY_REVIEWS));
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
					Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS));

			// Create our review
			TestBibReview review = TestBibReview.getInstance(bib.getBibID());
			// The seeded review belongs to the patron who logs in, so the submission below is a
			// duplicate.
			review.setPatronID(p.getPatronID());
			setup.add(review);

			/*
			 * Step 2: Login us with a session and attempt to add the
			 * review again. This should fail, and throw an exception.
			 */
			RestSession session = new RestSession(setup.getSiteID());
			DistrictServiceTestHelper.doLogin(session, false,
					UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()),
					p.getLoginID(), getPasswordHash(p), false);

				try {
				CatalogViewServiceTestHelper.addReview(session, false, CTX_NAME,
						SITE, bib.getBibID(), 1, null);
				fail("Expected CogniteAPIException");
			}
			catch (CogniteAPIException ex) {
				assertEquals("code",
						CogniteAPIException.CogniteAPIErrorCode.ReviewAlreadySubmitted, ex.getCogniteAPIError());
			}

			/*
			 * Step 3: Ensure the returned review count is 1; the service should not
			 * verify our review.
			 */
			BibReviewFacade brf = (BibReviewFacade) EJBFactory.lookup(BibReviewFacadeBean.class);
			// Counts approved reviews only; a total of 1 means the seeded review is counted and
			// the rejected resubmission added nothing.
			BibReviewValueList brvl = brf.getApprovedReviews(bib.getBibID(), false);
			assertEquals(1, brvl.getTotalReviews());
		}
		finally {
			setup.removeAdds();
		}
	}

	// removeFromShelf

	public void testRemoveFromShelf() throws Exception {
		final TestBib bib = new TestBib();
		final TestPatron p = TestPatron.getInstance();
		
		try {
			/*
			 * Step 1: Create requisite records
			 */
			setup.trackAdds();
			// Patrons need the book club permission before shelf operations are allowed.
			setup.addPermissionsToRole(setup.getPatronRoleID(),
					new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB});
			
			setup.add(p);
			setup.add(bib);
			
			// Add to shelfID 1
			TestBibHelper.addBibToShelf(setup, bib, p, 1);
			
			/*
			 * Step 2: Login us, attempt to remove from shelf
			 */
			RestSession session = new RestSession(setup.getSiteID());
			DistrictServiceTestHelper.doLogin(session, false, 
					UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()),
					p.getLoginID(), 
                    getPasswordHash(p), false);
			ShelfUpdateResults results = CatalogViewServiceTestHelper.
                    removeFromShelf(session, 
                    					false,
                    					UserContext.getMyContextName(), 
                    					setup.getSiteShortName(setup.getSite()), 
                    					bib.getBibID());
            
            // Step 3: validate our results
            assertEquals("Could not remove bib from shelf", true, results.isSuccess());
            // Counts rows for this bib on every shelf, so zero means it is gone from shelf 1 and
            // was not put on any other.
            assertEquals("Did not remove bib from shelf", 0L, DbUtil.getQueryCount(setup.getConnection(), 
            		"SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID()));
		} finally {
			setup.removeAdds();
		}
		
	}
	
	// addToShelf
	
	public void testAddToShelf_move() throws Exception {
		final TestBib bib = new TestBib();
		final TestPatron p = TestPatron.getInstance();

		try {
			setup.trackAdds();
			setup.addPermissionsToRole(setup.getPatronRoleID(),
					new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB});
			
			setup.add(p);
			setup.add(bib);
			
			// Add to shelfID 1
			TestBibHelper.addBibToShelf(setup, bib, p, 1);
			
			// Login 
			RestSession session = new RestSession(setup.getSiteID());
			DistrictServiceTestHelper.doLogin(
					session, 
					false, 
                    UserContext.getMyContextName(), 
                    setup.getSiteShortName(setup.getSiteID()), 
                    p.getLoginID(), 
					getPasswordHash(p), 
					false);
			
			// Add to shelf 0, this should move the title
			ShelfUpdateResults results = CatalogViewServiceTestHelper.
					addToShelf(session, 
							false, 
							UserContext.getMyContextName(), 
							setup.getSiteShortName(setup.getSite()), 
							bib.getBibID(),
                            new Long(0));
			
			// Validate our results
			assertEquals("Could not add bib to shelf", true , results.isSuccess());
			// A move leaves no row for this bib on the old shelf.
			assertEquals("Did not add bib to shelf", 0L,	DbUtil.getQueryCount(setup.getConnection(), 
					"SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID() + " AND ShelfNumber = " + 1));
			// and exactly one row on shelf 0, not a copy on both shelves.
			assertEquals("Did not add bib to shelf", 1L, DbUtil.getQueryCount(setup.getConnection(), 
					"SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID() + " AND ShelfNumber = " + 0));
		} finally {
			setup.removeAdds();
		}
	}
	
}
