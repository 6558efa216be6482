package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.entity.data.TestDeliverySchedule;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests HoldRequestForm's bold day headers, delivery schedule message and patron site lookup
 * against records tracked and removed per test.
 */
public class HoldRequestFormTest extends DestinyTestCase {

	/**
	 * Subclass that lets tests inject a session store and call setupTimestamps; as an inner class
	 * it needs an enclosing test instance.
	 */
	public class TestHoldRequestForm extends HoldRequestForm {

		protected TestHoldRequestForm() {
		}

		public TestHoldRequestForm(SessionStoreProxy ssp) {
			this.store = ssp;
		}

		public void setStore(SessionStoreProxy ssp) {
			this.store = ssp;
		}

		/**
		 * Only delegates to the parent; declared public so the tests can call it.
		 */
		@Override
		public void setupTimestamps(String day, String month, String year,
				boolean comingFromMyList) {
			super.setupTimestamps(day, month, year, comingFromMyList);
		}
	}

	public HoldRequestFormTest(String testName) {
		super(testName);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	public void testSetupBoldDayHeaders_MediaSiteUsesPatronPreferredSiteOpenSchedule()
			throws Exception {

		try {
			// Tracking starts before any add so removeAdds in finally deletes everything created
			// here.
			setup.trackAdds();

			TestSiteLibrary requestingSite = new TestSiteLibrary("Requesting");
			setup.add(requestingSite);

			TestSiteMedia mediaSite = new TestSiteMedia("Media");
			setup.add(mediaSite);

			// create a patron and associate with site "Requesting"
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// Requesting is the preferred site; the media site link added next is not preferred.
			patron.associateWithSiteAndMakePreferred(requestingSite);
			// associate patron to media site as well
			patron.associateWithSite(mediaSite);

			// The form reads the current patron from this store, so the patron ID must be set
			// before the form is built.
			SessionStoreProxy store = BaseTestSetup
					.getSiteAdminSessionStore(requestingSite);
			store.setCurrentPatronID(patron.getPatronID());

			// set all delivery days for the Media site
			TestDeliverySchedule.setAllDeliveryDays(mediaSite, setup, true);

			// make the Media site deliver to the Requesting site only on Wed and
			// Fri.
			TestDeliverySchedule.setDeliveryDays(mediaSite, requestingSite,
					false, false, false, true, false, true, false);

			TestHoldRequestForm form = new TestHoldRequestForm(store);
			form.setSiteID(mediaSite.getSiteID());
			form.setDateFrom("7/21/2009");
			// Arguments are day, month, year in that order.
			form.setupTimestamps("1", "2", "2009", false);

			// setup the bold day headers using the default type. This should
			// keep everything off.
			form.setupBoldDayHeaders();

			// The seven flags run Sunday first: Wednesday and Friday are indexes 3 and 5.
			assertEquals("bad getBoldDayHeaders default", new boolean[] {
					false, false, false, false, false, false, false },
					form.displayableCalendar.getBoldDayHeaders());

			// setup the bold day headers using Media type. This should setup
			// based on the MEDIA site and PATRON.
			form
					.setTitleCollectionType(2);
			form.setupBoldDayHeaders();

			assertEquals("bad getBoldDayHeaders media", new boolean[] { false,
					false, false, true, false, true, false }, form
					.displayableCalendar.getBoldDayHeaders());

		} finally {
			setup.removeAdds();
		}

	}

	public void testGimmeDeliveryScheduleMessage_NotMediaReturnsNbsp()
			throws Exception {
		try {
			setup.trackAdds();

			TestSiteMedia mediaSite = new TestSiteMedia("Media");
			setup.add(mediaSite);

			SessionStoreProxy store = BaseTestSetup
					.getSiteAdminSessionStore(mediaSite);
			TestHoldRequestForm form = new TestHoldRequestForm(store);
			form.setSiteID(mediaSite.getSiteID());
			form.setDateFrom("7/21/2009");
			form.setupTimestamps("1", "2", "2009", false);
			// With no collection type set, the message is the HTML non-breaking space entity, not
			// an empty string.
			assertEquals("bad return", "&nbsp;", form
					.gimmeDeliveryScheduleMessage());

		} finally {
			setup.removeAdds();
		}
	}

	public void testGimmeDeliveryScheduleMessage_MediaSiteUsesPatronPreferredSiteOpenSchedule()
			throws Exception {
		try {
			setup.trackAdds();

			TestSiteLibrary requestingSite = new TestSiteLibrary("Requesting");
			setup.add(requestingSite);

			TestSiteMedia mediaSite = new TestSiteMedia("Media");
			setup.add(mediaSite);

			// create a patron and associate with site "Requesting"
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			patron.associateWithSiteAndMakePreferred(requestingSite);
			// associate patron to media site as well
			patron.associateWithSite(mediaSite);

			SessionStoreProxy store = BaseTestSetup
					.getSiteAdminSessionStore(requestingSite);
			store.setCurrentPatronID(patron.getPatronID());

			// set all delivery days for the Media site
			TestDeliverySchedule.setAllDeliveryDays(mediaSite, setup, true);

			// make the Media site deliver to the Requesting site only on Wed and
			// Fri.
			TestDeliverySchedule.setDeliveryDays(mediaSite, requestingSite,
					false, false, false, true, false, true, false);

			TestHoldRequestForm form = new TestHoldRequestForm(store);
			form.setSiteID(mediaSite.getSiteID());
			form.setDateFrom("7/21/2009");
			form.setupTimestamps("1", "2", "2009", false);
			form
					.setTitleCollectionType(2);
			// Days are listed in week order joined by ", ", and the site named is the patron's
			// preferred site.
			assertEquals(
					"bad message",
					"Delivery & Pick Up for " + requestingSite.getName() + " is on Wednesday, Friday",
					form.gimmeDeliveryScheduleMessage());

		} finally {
			setup.removeAdds();
		}

	}

	public void testGetSiteNameFromPatronID_UsesPreferredSite() throws Exception {
		try {
			setup.trackAdds();

			TestSiteLibrary requestingSite = new TestSiteLibrary("Requesting");
			setup.add(requestingSite);

			TestSiteMedia mediaSite = new TestSiteMedia("Media");
			setup.add(mediaSite);
			
			// create a patron and associate with site "Requesting"
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			patron.associateWithSiteAndMakePreferred(requestingSite);
			// associate patron to media site as well
			patron.associateWithSite(mediaSite);
			
			// Static method inherited from HoldRequestForm; with the patron tied to two sites,
			// only the preferred flag decides the name.
			assertEquals("bad site name", requestingSite.getName(), TestHoldRequestForm.getSiteNameFromPatronID(patron.getPatronID()));
			
			// now change preferred to media site
			patron.changePreferredSiteTo(mediaSite);
			
			// this should fail if preferred site isn't rolled into query.
			assertEquals("bad site name", mediaSite.getName(), TestHoldRequestForm.getSiteNameFromPatronID(patron.getPatronID()));
			
			
		} finally {
			setup.removeAdds();
		}

	}

	// used to compare arrays of booleans
	private void assertEquals(String message, boolean[] expected, boolean[] actual) {
		assertEquals(message + ": bad array sizes", expected.length, actual.length);

		if (!Arrays.equals(expected, actual)) {
			fail(message + "\nexp: " + arrayToString(expected) + "\nact: " + arrayToString(actual));
		}
	}
	
	/**
	 * Formats as "[false, true]"; an empty array gives "[]".
	 */
	public static String arrayToString(boolean[] objects) {
		StringBuilder result = new StringBuilder();
		result.append("[");
		for (int i = 0; i < objects.length; i++) {
			if (i > 0) {
				result.append(", ");
			}
			result.append(objects[i]);
		}
		result.append("]");
		
		return result.toString();
	}

	/**
	 * a simple main to run the test directly and display the relevant output
	 *
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure(); 

		// run all test methods declared in this file
		String[] testCaseName = {HoldRequestFormTest.class.getName()};
		DestinyTestRunner.main(testCaseName);

	}

	/**
	 * Builds the suite of tests to run, wrapped in a <code>BaseTestSetup</code>.
	 *
	 * @return a suite of tests
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// newSuite is new and empty, so this branch always runs, whatever test_type holds.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(HoldRequestFormTest.class);
		}
		//create a test setup for the basic functionality
		setup = new BaseTestSetup(newSuite);
		return setup;
	}

	private static BaseTestSetup setup = null;
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";
}
