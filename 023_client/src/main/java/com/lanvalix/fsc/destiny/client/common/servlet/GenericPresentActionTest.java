/*
 * End-to-end web test that drives the running application through HttpUnit. It logs in, follows
 * the Reports links to the Patron Barcode Labels form, submits it, and polls the job list until
 * the report job reaches a final state. It checks that ordinary pages carry a Cache-Control
 * header, and that the PDF opened through the View link carries exactly "no-cache, no-store,
 * must-revalidate, private" with no name= in its Content-Type. The static setup built in suite()
 * supplies the site ID.
 */
package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.util.GregorianCalendar;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

public final class GenericPresentActionTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	private static BaseTestSetup setup = null;

	public GenericPresentActionTest(String testName) {
		super(testName);
	}

	protected void setUp() throws Exception {
		super.setUp();

	}

	protected void tearDown() throws Exception {

		super.tearDown();
	}

	public void testNoCacheHeaderForPDFView() throws Exception {

		WebConversation wc=new WebConversation();

		WebResponse response=null;

		Long siteID=setup.getSiteID();

		// Two test patrons are added before the report runs and are removed in the finally block
		// through TestPatronHelper, whether or not an assertion fails.
		TestPatron[] patrons = TestPatron.createArray(2);

		try{

			setup.add(patrons);

			// Each navigation step returns the next WebResponse, so response always holds the
			// current page of the same WebConversation session.
			response=HttpTestUtil.login(wc, siteID);

			//→ get the Reports page
			response = HttpTestUtil.followLinkWithID(response, "TopLevelReports");

			response=HttpTestUtil.followLinkWithID(response, "Patron Reports");

			//→ get the page to run a Patron Barcode Labels report
			response=HttpTestUtil.followLinkWithID(response, "PatronBarcodeLabels");

			assertNotNull("Should have a CACHE-CONTROL all other responses",
					response.getHeaderField("CACHE-CONTROL"));

			WebForm form=HttpTestUtil.getForm(response, "backoffice_servlet_PatronLabelForm");

			// Sets circDesk formatting, then submits the form through the runReport button.
			form.setParameter("formattedFor", "circDesk");

			response=form.submit(form.getSubmitButton("runReport"));

			assertNotNull("Should have a CACHE-CONTROL all other responses",
					response.getHeaderField("CACHE-CONTROL"));

			// The deadline is 180 seconds from now. With a 500 ms pause and a page refresh on each
			// pass, the loop makes at most about 360 passes before failing the test.
			GregorianCalendar endTime = BaseTestSetup.getSecondsFromNow(180L);

			//→ check to see if it finished
			while ((!StringHelper.contains(HttpTestUtil.getTable(response, "joblist").getTableCell(3, 4).getText(), "Completed"))
					&& (!StringHelper.contains(HttpTestUtil.getTable(response, "joblist").getTableCell(3, 4).getText(), "Stopped"))
					&& (!StringHelper.contains(HttpTestUtil.getTable(response, "joblist").getTableCell(3, 4).getText(), "Failed"))){

				if(BaseTestSetup.isTimeExpired(endTime)){

					Assert.fail("job never seemed to finish, no View Summary link - cannot complete test.  Waited at least 180 seconds.");
				}

				Thread.sleep(500);

				// Clicking Refresh loads a new job list, and the next status check reads from that
				// page.
				response=response.getLinkWith("Refresh").click();

			}

			WebTable table=HttpTestUtil.getTable(response, "joblist");

			// Column 5 of the same row holds the View link that opens the generated PDF.
			TableCell tc=table.getTableCell(3, 5);

			response=tc.getLinkWith("View").click();

			assertNotNull("Should have a CACHE-CONTROL on pdf",
					response.getHeaderField("CACHE-CONTROL"));

			// The PDF response must carry the full no-cache value as a single exact string, not
			// just some Cache-Control header.
			assertEquals("Should have a CACHE-CONTROL on pdf",
					"no-cache, no-store, must-revalidate, private", response.getHeaderField("CACHE-CONTROL"));

			assertTrue("Should not have a name= parameter on CONTENT-TYPE header for pdf",
					!StringHelper.contains(response.getHeaderField("CONTENT-TYPE"), "name="));

		}finally{

			TestPatronHelper.removePatrons(patrons);

		}

	}

	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { GenericPresentActionTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite the same way as the other test classes. The new suite is empty, so
	 * getSpecificTestMethods always supplies the tests, and setup is assigned before any test
	 * runs.
	 */
	public static Test suite() throws Exception {

		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		if ((testType != null)
				|| (newSuite == null)
				|| (newSuite.countTestCases() < 1)) {

			newSuite = getSpecificTestMethods(GenericPresentActionTest.class);
		}

		setup = new BaseTestSetup(newSuite);

		return setup;
	}


}
