package com.lanvalix.fsc.destiny.client.common.httptest;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.HttpNotFoundException;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This test verifies the security surrounding the checking of roles.
 * <p>
 * <h3>General logic of operation</h3>
 * The way that this works is that there are several cases of an illegal access:
 * 		<ol>
 * 		<li>
 * 		When not logged in and attempting to access a 
 * 			servlet for which there is no login requirement.
 * 		</li>
 * 		<li>
 * 		When not logged in and attempting to access something like job
 * 			manager that has a requirement that they log in.  We must show
 * 			them the login form.
 * 		</li>
 * 		<li>
 * 		When logged in as a user without the correct permission
 * 		</li>
 * 		</ol>
 * <p>
 * In each of those three cases we attempt to:
 * <ol>
 * <li>
 * Attempt to access the job manager servlet and get redirected to the login form.
 * </li>
 * <li>
 * Log in to the login form.
 * </li>
 * <li>
 * Verify where we end up after logging in.
 * </li>
 * </ol>
 * The actual tests are implemented as individual methods.
 */
public class SecurityTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	/**
	 * Assigned only in suite(); setUp and the tests read site, role and patron type IDs from it,
	 * so they must run through that suite.
	 */
	private static BaseTestSetup setup;

	
	/*
	 * Some logins that we will use.
	 */
	private Long peonID;
	private Long otherPeonID;
	final String PEON_USER = "peon";
	/**
	 * Must match the password literal passed to addPatron in setUp; the logins use this constant
	 * while setUp passes the string directly.
	 */
	final String PEON_PASSWORD = "password";
	final String OTHER_PEON_USER = "otherpeon";
	final String OTHER_PEON_PASSWORD = "password";
	/**
	 * Constructor
	 * @param name
	 */
	public SecurityTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		// Runs before every test, so each test gets newly added peon and otherpeon accounts with
		// the patron role from setup, not site admin rights.
		super.setUp();
		this.peonID = 
			TestPatronHelper.addPatron(setup.getSiteID(), "P 1610", 
				"First", "Worthless", "Peon", PEON_USER, "password",
				setup.getDefaultPatronTypeID(), 0, true, setup.getPatronRoleID(),
				null, null, null, null, null, TimestampHelper.getNextWeek(),
				new Integer(2038), null);
		// A second, distinct account for testLoginAsOtherLoserOnUnauthorizedAccess, which logs in
		// as a different user than the one already in the session.
		this.otherPeonID = 
			TestPatronHelper.addPatron(setup.getSiteID(), "P 1611", 
				"Other", "Worthless", "Peon", OTHER_PEON_USER, "password",
				setup.getDefaultPatronTypeID(), 0, true, setup.getPatronRoleID(),
				null, null, null, null, null, TimestampHelper.getNextWeek(),
				new Integer(2038), null);
	}

	@Override
	public void tearDown() throws Exception {
		// Patrons are removed after the base tearDown; a null ID means that patron was never
		// assigned and nothing is removed.
		super.tearDown();
		if (this.peonID != null) {
			TestPatronHelper.removePatron(peonID);
		}
		if (this.otherPeonID != null) {
			TestPatronHelper.removePatron(otherPeonID);
		}
	}

	/**
	 * Attempt to perform a request when the system is unavailable. 
	 * This test case makes the system unavailable by calling
	 * store.setServerAvailable(false) then expects the
	 * system unavailable page when making a request.
	 * 
	 * @throws Exception
	 */
	public void testSystemUnavailable() throws Exception {
		WebConversation wc = new WebConversation();
		SessionStoreProxy store = SessionStoreProxy.getSessionStore(null, new Long(0L));
		// The finally block restores availability even if the request or assertion fails;
		// otherwise every later test would get the System Unavailable page.
		try {
			// Affects requests from other conversations too: the new, not-logged-in conversation
			// below gets the unavailable page.
			store.setServerAvailable(false);	
		
			String URI = HttpTestUtil.getHomePageURI(setup.getSiteID());
			WebResponse response = wc.getResponse(URI);
			assertEquals("Did not get the System Unavailable Page",
				"System Unavailable", response.getTitle());
		}
		finally {
			// Reset the system availablity		 		
			store.setServerAvailable(true);	
		}
	}	
	
	
	
	
	/**
	 * This test case will verify that all functionality behaves as designed
	 * around the login functionality.  The test works as follows:
	 * <ol>
	 * <li>Works on basic servlet without permissions.</li>
	 * <li>Works on job manager for superuser.</li>
	 * </ol>
	 * The test should pass.
	 * @throws Exception
	 */
	public void testLoginOnUnauthorizedAccess() throws Exception {
		
		/*
		 * Start at the home page without logging in.
		 */
		WebConversation wc = new WebConversation();
		WebResponse response; 
		response = wc.getResponse(HttpTestUtil.getHomePageURI(setup.getSiteID()));
		
		/*
		 * Now lets go to job manager and make sure that we end up getting
		 * the login form.
		 */
		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/backoffice/servlet/presentjobmanagerform.do?site=" + setup.getSiteID());

		/*
		 * We should be on a page that includes the login form.  Lets log in.
		 * We should end up on job manager.
		 */
		WebForm form = response.getFormWithName("common_servlet_LoginForm");
		// Job manager requires a login, so an anonymous request must come back with the login
		// form; logging in as site admin should then carry on to job manager.
		assertNotNull("Did not go to login form", form);
		WebRequest request = form.getRequest("submit");
		request.setParameter("userLoginName", 
								TestPatron.getSiteAdmin(setup.getSiteID()).getLoginName());
		request.setParameter("userLoginPassword", "password");
		response = wc.getResponse(request);
		// The joblist table appears only on job manager, so finding it proves the login resumed
		// the original request.
		assertNotNull("Did not get to the job manager", 
			response.getTableWithID("joblist"));
	}
	
	/**
	 * This test case will verify that all functionality behaves as designed
	 * around the login functionality.  The test works as follows:
	 * <ol>
	 * <li>Logs in as a regular user.</li>
	 * <li>Works on a front-end page such as textbook search.</li>
	 * <li>Attempts to go to a back office screen.</li>
	 * <li>On the login form we then log in again as the same user.</li>
	 * </ol>
	 * We are expecting to go back to the original page that we were on,
	 * logged in as the peon user.
	 * @throws Exception
	 */
	public void testLoginAsSameLoserOnUnauthorizedAccess() throws Exception {
		WebConversation wc = new WebConversation();
		WebResponse response; 
		response = HttpTestUtil.login(wc, setup.getSiteID(), PEON_USER, PEON_PASSWORD);
		HttpTestUtil.writeResponseToFile(response);

		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/cataloging/servlet/presenttextbooksearchform.do?site=" + setup.getSiteID());
		assertEquals("Did not get to textbook search", 
            "Textbook Search", response.getTitle());
		HttpTestUtil.writeResponseToFile(response);
		
		// now lets go to job manager and make sure that we end up getting
		// the login form.
		
		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/backoffice/servlet/presentjobmanagerform.do?site=" + setup.getSiteID());
		HttpTestUtil.writeResponseToFile(response);

		// we should be on a page that includes the login form.  Lets log in as the same
		// peon and make sure that we end up on presenttextbooksearchform
		// and not on job manager, writing each reponse to a file so that we can view it
		// as html on disk if we wish
		WebForm form = response.getFormWithName("common_servlet_LoginForm");
		// The peon is logged in but lacks job manager rights, so even this authenticated session
		// is sent to the login form.
		assertNotNull("Did not go to login form", form);
		ContextManager.getContextManager().isInConsortiumMode();
		WebRequest request = form.getRequest("submit");
		
		request.setParameter("userLoginName", PEON_USER);
		request.setParameter("userLoginPassword", PEON_PASSWORD);
		response = wc.getResponse(request);
		HttpTestUtil.writeResponseToFile(response);
		// Entering the same user's credentials again returns to the last page that user was
		// allowed to see, textbook search, not the blocked job manager.
		assertEquals("Did not go back to where we came from after logging in as same peon", 
				"Textbook Search", response.getTitle());
		// A title alone could match an anonymous page; the Logout link confirms the session is
		// still logged in.
		assertNotNull("Does not look like we are logged in", response.getLinkWithID("Logout"));
	}

	/**
	 * This test case will verify that all functionality behaves as designed
	 * around the login functionality.  The test works as follows:
	 * <ol>
	 * <li>Logs in as a regular user.</li>
	 * <li>Works on a front-end page such as textbook search.</li>
	 * <li>Attempts to go to a back office screen.</li>
	 * <li>On the login form we then log in as a different user.</li>
	 * </ol>
	 * We are expecting to start a new session on the start page.
	 * @throws Exception
	 */
	public void testLoginAsOtherLoserOnUnauthorizedAccess() throws Exception {
		WebConversation wc = new WebConversation();
		WebResponse response; 
		response = HttpTestUtil.login(wc, setup.getSiteID(), PEON_USER, PEON_PASSWORD);
		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/cataloging/servlet/presenttextbooksearchform.do?site=" + setup.getSiteID());
		assertEquals("Did not get to textbook search", 
            "Textbook Search", response.getTitle());
		
		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/backoffice/servlet/presentjobmanagerform.do?site=" + setup.getSiteID());
		WebForm form = response.getFormWithName("common_servlet_LoginForm");
		assertNotNull("Did not go to login form", form);
		WebRequest request = form.getRequest("submit");
		request.setParameter("userLoginName", OTHER_PEON_USER);
		request.setParameter("userLoginPassword", OTHER_PEON_PASSWORD);
		// we normally go to the start page when we login as a
		// new user after an unauthorized access
		response = wc.getResponse(request);
		// Logging in as a different user drops the old session's return page; the start page is
		// recognised by its basic search form.
		assertNotNull("Did not start a new session -- should be on start page",
			response.getFormWithName("cataloging_servlet_BasicSearchForm"));
		assertNotNull("Does not look like we are logged in", 
		response.getLinkWithID("Logout"));
	}

	/**
	 * This test case will verify that all functionality behaves as designed
	 * around the login functionality.  The test works as follows:
	 * <ol>
	 * <li>Goes to the home page without logging in.</li>
	 * <li>Attempts to go to a back office screen.</li>
	 * <li>On the login form we then log in as a user without rights to that screen.</li>
	 * </ol>
	 * We are expecting to start a new session on the start page.
	 * @throws Exception
	 */
	public void testLoginWithInsufficientRightsAfterUnauthorizedAccess() throws Exception {
		WebConversation wc = new WebConversation();
		WebResponse response; 
		response = wc.getResponse(HttpTestUtil.getHomePageURI(setup.getSiteID()));
		
		// now lets go to job manager and make sure that we end up getting
		// the login form.
		
		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/backoffice/servlet/presentjobmanagerform.do?site=" + setup.getSiteID());

		// we should be on a page that includes the login form.  Lets log in as a user
		// without job manager rights and make sure that we end up on the start page
		// and not on job manager
		WebForm form = response.getFormWithName("common_servlet_LoginForm");
		assertNotNull("Did not go to login form", form);
		WebRequest request = form.getRequest("submit");
		request.setParameter("userLoginName", PEON_USER);
		request.setParameter("userLoginPassword", PEON_PASSWORD);
		// we normally go to the start page when we login as a
		// new user after an unauthorized access
		response = wc.getResponse(request);
		// The peon's login succeeds but gives no job manager rights, so it lands on the start page
		// rather than job manager.
		assertNotNull("Did not start a new session -- should be on start page",
			response.getFormWithName("cataloging_servlet_BasicSearchForm"));
		assertNotNull("Does not look like we are logged in", 
		response.getLinkWithID("Logout"));
	}


	/**
	 * This test case will verify that all functionality behaves as designed
	 * around the login functionality.  The test works as follows:
	 * <ol>
	 * <li>Goes to the home page without logging in.</li>
	 * <li>Works on a front-end page such as textbook search.</li>
	 * <li>Attempts to go to a back office screen.</li>
	 * <li>Cancels the login form.</li>
	 * </ol>
	 * We are expecting to go back to where we were at when we got the unauthorized
	 * access message.
	 * @throws Exception
	 */
	public void testCancelledLoginAfterUnauthorizedAccess() throws Exception {
		WebConversation wc = new WebConversation();
		WebResponse response; 
		response = wc.getResponse(HttpTestUtil.getHomePageURI(setup.getSiteID()));
		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/cataloging/servlet/presenttextbooksearchform.do?site=" + setup.getSiteID());
		assertEquals("Did not get to textbook search", 
            "Textbook Search", response.getTitle());
		response = wc.getResponse(HttpTestUtil.getTomcatURI() 
			+ "/backoffice/servlet/presentjobmanagerform.do?site=" + setup.getSiteID());
		WebForm form = response.getFormWithName("common_servlet_LoginForm");
		assertNotNull("Did not go to login form", form);
		// Submitting with the Struts cancel parameter name marks the request as cancelled, so no
		// credentials are set.
		WebRequest request = form.getRequest("org.apache.struts.taglib.html.CANCEL");
		response = wc.getResponse(request);
		// Cancelling returns to the last page reached before the blocked request, textbook search,
		// not the home page visited first.
		assertEquals("Did not get to textbook search", 
            "Textbook Search", response.getTitle());
	}

	/**
	 * This test case will verify that all functionality behaves as designed
	 * around the login functionality.  The test works as follows:
	 * <ol>
	 * <li>Logs in as the site admin.</li>
	 * <li>Opens textbook search with a short session timeout.</li>
	 * <li>Waits for the session to time out and follows a link.</li>
	 * <li>Logs in again on the login form.</li>
	 * </ol>
	 * We are expecting to end up on the page of the followed link.
	 * @throws Exception
	 */
	public void testTimeout() throws Exception {
		WebConversation wc = new WebConversation();
		WebResponse response; 
		response = HttpTestUtil.login(wc, setup.getSiteID(), setup.getSiteAdmin());
		WebLink link = HttpTestUtil.getLinkWithExactText(response, "Textbook Search");
		assertNotNull("Could not find " + "Textbook Search", link);
		// Appended with '&', so the link's URL must already carry a query string.
		String url = link.getRequest().getURL().toString() + "&timeout=2000";
		
		// open the page with a short session timeout
		response = wc.getResponse(url);
		assertEquals("Did not get to visual search", 
				"Textbook Search", response.getTitle());
		// Must outlast the timeout given on the URL; if the session were still alive, the link
		// would open directly and no login form would appear.
		Thread.sleep(5000);
		response = HttpTestUtil.followLinkWithExactText(response, "Library Search");
		WebForm form = response.getFormWithName("common_servlet_LoginForm");
		assertNotNull("Did not go to login form", form);
		WebRequest request = form.getRequest("submit");
		request.setParameter("userLoginName", TestPatron.getSiteAdmin(setup.getSiteID()).getLoginName());
		request.setParameter("userLoginPassword", "password");
		response = wc.getResponse(request);
		// After logging in again, the target is the link followed after the timeout, Library
		// Search, not the Textbook Search page opened before it.
		assertEquals("Did not go back to where we came from after logging in as same peon", 
            "Library Search", response.getTitle());
		assertNotNull("Does not look like we are logged in", 
            response.getLinkWithID("Logout"));
	}
	
	/**
	 * This test case will verify that all functionality behaves as designed
	 * around the login functionality when the user is explicitly logging out
	 * and then in.  The test will work as follows:
	 * <ol>
	 * <li>Logs in as a valid user.</li>
	 * <li>Logs out.</li>
	 * <li>Attempts to log in with the correct password.</li>
	 * <li>Verify successful login.</li>
	 * </ol>
	 * 
	 * @throws Exception
	 */
	public void testLoginLinkDoesNotJumpBack() throws Exception {
		WebConversation wc = new WebConversation();
		WebResponse response; 
		response = HttpTestUtil.login(wc, setup.getSiteID(), setup.getSiteAdmin());
		response = HttpTestUtil.followLinkWithID(response, "Logout");
		// After an explicit logout the Login link opens the form directly; a valid login here must
		// succeed and not be sent back to a page from before the logout.
		response = HttpTestUtil.followLinkWithID(response, "Login");
		WebForm form = response.getFormWithName("common_servlet_LoginForm");
		WebRequest request = form.getRequest("submit");
		request.setParameter("userLoginName", TestPatron.getSiteAdmin(setup.getSiteID()).getLoginName());
		request.setParameter("userLoginPassword", "password");
		response = wc.getResponse(request);
        assertNotNull("Not logged in after supplying valid credentials", 
				response.getLinkWithID("Logout"));
	}	

	/**
	 * Test that Tomcat is configured to not allow directory browsing.  By
	 * default, when a request is made for a directory, Tomcat displays an
	 * HTML page containing links to the files in the directory and their
	 * sizes.
	 * 
	 * @throws Exception
	 */
	public void testDirectoryBrowsingDisabled() throws Exception {
		WebConversation wc = new WebConversation();

		try {
			// With directory listing disabled, a request for the /common path must end in
			// HttpNotFoundException.
			wc.getResponse(HttpTestUtil.getTomcatURI() + "/common");
			// fail() throws an AssertionFailedError, which the catch below doesn't intercept, so a
			// successful response still fails the test; any other exception errors it.
			fail("We are expecting a 404 error and did not get it");
		}
		catch (HttpNotFoundException ex) {
			assertTrue("We expect a 404 error", ex.toString().indexOf("404") != -1);
		}
	}

	// ********************************************************************************
	// *  Generic Methods - do not change below here:                                 *
	// ********************************************************************************
	public static void main(String args[]) {
		String[] testCaseName = { SecurityTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type"); // get the Junit test_type option
		TestSuite newSuite = new TestSuite();
		// if not ALL test type or it is manual, get only the tests with a specific prefix
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(SecurityTest.class);
		}

		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
