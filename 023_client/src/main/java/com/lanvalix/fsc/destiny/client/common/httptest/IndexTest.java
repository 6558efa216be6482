package com.lanvalix.fsc.destiny.client.common.httptest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 
 * <p>Title: IndexTest.java</p>
 * <p>Description: HTTP-based JUnit test</p>
 */
public final class IndexTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned only in suite(); the tests read the site ID from it, so they must be run through
	 * the suite that suite() returns.
	 */
	private static BaseTestSetup setup;

	/**
	 * Constructor
	 * @param name
	 */
	public IndexTest(String name) {
		super(name);
	}
	
	public void testMenuPersistance() throws Exception {
		/*
		 * log in so that we have all of the tabs.
		 */
		WebConversation wc = new WebConversation();
		WebResponse response;
		WebLink link;
		response = HttpTestUtil.login(wc, setup.getSiteID(), 
			UtilTestSetup.getSiteAdmin(setup.getSiteID()));
		link = response.getLinkWithID("TopLevelBackOffice");
		assertNotNull("Couldn't find the " + "TopLevelBackOffice" + " menu tab", link);
		response = wc.getResponse(link.getRequest());
		assertNotNull("Couldn't get a response from the " + "TopLevelBackOffice" 
			+ " menu tab", response);
		
		// now find a sub-menu 
		link = response.getLinkWithID("Manage Patrons");
		assertNotNull("Couldn't find the Find Patron menu link", link);
		response = wc.getResponse(link.getRequest());

		// now make sure that we are still on the patron submenu...
		link = response.getLinkWithID("Import Patrons");
		assertNotNull("Couldn't find the " + "Import Patrons" + " menu link", link);
		
		// now logout as admin 
		link = response.getLinkWithID("Logout");
		// Logging out and back in on the same WebConversation checks that a new admin login still
		// shows the catalog tab and its menu items.
		response = wc.getResponse(link.getRequest());
		
		// now log back in as admin
		response = HttpTestUtil.login(wc, setup.getSiteID(), 
			UtilTestSetup.getSiteAdmin(setup.getSiteID()));
		// lets verify that the catalog tab is there
		link = response.getLinkWithID("TopLevelCatalog");
		assertNotNull("Couldn't find the " + "TopLevelCatalog" + " menu tab", link);
		
		// now lets verify that there is at least one menu item in this tab
		link = response.getLinkWithID("Library Search");
		assertNotNull("Couldn't find the " + "Library Search" + " menu link",
				link);
	}

	/**
	 * Goes to the home page for this site and verifies that all links point
	 * to valid places.
	 * @throws Exception
	 */
	public void testCheckLinks() throws Exception {
		WebConversation conversation = new WebConversation();
		String homePageURI = HttpTestUtil.getHomePageURI(setup.getSiteID());
		WebResponse homePage = conversation.getResponse(homePageURI);
		WebLink[] links = homePage.getLinks();
		// Only links on the anonymous home page are followed, one level deep, on one shared
		// conversation; the first failing link ends the test.
		for (int i = 0; i < links.length; i++) {
			WebLink link = links[i];
			try {
				conversation.getResponse(link.getRequest());
			}
			catch (Exception ex) {
				// Failures on links whose URL contains "destinyhelp" are tolerated; an exception
				// on any other link fails the test.
				if (!StringHelper.contains(link.getURLString(), "destinyhelp")) {
					fail("The link pointing to " + link.getURLString() + " failed: " + ex.toString());
				}
			}
		}
	}

	// ********************************************************************************
	// *  Generic Methods - do not change below here:                                 *
	// ********************************************************************************
	public static void main(String args[]) {
		String[] testCaseName = { IndexTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type"); // get the Junit test_type option
		TestSuite newSuite = new TestSuite();
		// if not ALL test type or it is manual, get only the tests with a specific prefix
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(IndexTest.class);
		}

		// Must be assigned before any test runs, since every test reads its site data from this
		// static field.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
