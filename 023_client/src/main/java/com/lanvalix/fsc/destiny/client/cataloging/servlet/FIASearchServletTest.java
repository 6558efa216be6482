/*
 * Tests a keyword search servlet against the database. Each test adds a titled bib through the
 * shared setup, indexes it, builds search parameters and runs the keyword search against a session
 * store for the parameters' site. It then checks either the result count or the exact XML
 * produced, and removes the bibs it added in a finally block. The static setup field is assigned
 * only in suite(), so the tests rely on running inside that BaseTestSetup for the site, connection
 * and bib helpers.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.client.cataloging.data.FIAParameters;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.cataloging.data.MarcKeywordList;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public final class FIASearchServletTest extends TestCase {

	public FIASearchServletTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
	}

	public void tearDown() throws Exception {
	}

	/**
	 * The expected link pairs the setup site with SITE_TYPE_ID_ALL_LIBRARIES, so this test pins
	 * down what getParamsObject falls back to when extraParams is null.
	 */
	public void testXMLResultsWithoutSiteID() throws Exception {

		String result = null;
		SessionStoreProxy store = null;
		MarcKeywordList returnList = null;
		Long bibID = null;
		FIASearchServlet fiaSearchServlet = new FIASearchServlet();

		String keywordText = RandomHelper.getTitle();
		String authorName = RandomHelper.getAuthor();
		String offsetWithinResults = "0";
		String numberOfResults = "25";
		String extraParams = null;

		try {
			// The bib is indexed right after it is added so that the keyword search below can
			// match its random title.
			bibID = setup.addBib(setup.getSiteID(), keywordText, authorName,
					2);
			KeywordUtil.indexMarc(bibID);

			FIAParameters fiaParams = fiaSearchServlet.getParamsObject(
					keywordText, offsetWithinResults, numberOfResults,
					extraParams);
			// The store is looked up for the site that the parameters resolved, not for a site
			// passed in directly, with null as the first argument.
			store = SessionStoreProxy.getSessionStore(null, fiaParams
					.getSiteID());
			returnList = fiaSearchServlet.doKeywordSearch(store, fiaParams);
			// The expected string holds a single RESULT element, so the random title must match
			// exactly one bib for the comparison to pass.
			result = fiaSearchServlet.getXMLResults(returnList.getResults(),
					fiaParams);

			// build the expected result string
			Long siteToUse = setup.getSiteID();
			String expectedData = new StringBuilder()
					.append("<RESULT><BIB_TYPE_ICON><![CDATA[")
					.append(
							HttpTestUtil
									.localizedImagePathForRelativePath("/icons/materialtype/book.png"))
					.append(
							"]]></BIB_TYPE_ICON><BIB_TYPE_STRING><![CDATA[Book]]></BIB_TYPE_STRING>")
					.append("<TITLE><![CDATA[")
					.append(keywordText)
					.append("]]></TITLE>")
					.append("<AUTHOR><![CDATA[")
					.append(authorName)
					.append("]]></AUTHOR>")
					.append(
							"<FULL_TEXT_LINK><![CDATA[/cataloging/servlet/presenttitledetailform.do?")
					.append("site=").append(siteToUse).append("&siteTypeID=")
					.append(SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES).append(
							"&bibID=").append(bibID).append(
							"]]></FULL_TEXT_LINK>").append("</RESULT>")
					.toString();

			assertEquals("Invalid XML", expectedData, // Expected
					result); // Actual
		} finally {
			// bibID is still null here if addBib threw, and removeBib is called in either case.
			TestBibHelper.removeBib(bibID);
		}

	}

	/**
	 * Adds two bibs whose titles share the "Potty" prefix, a WebPath Express bib and a regular
	 * bib. A search on "Potty" must return only the regular one, even with WebPath Express allowed
	 * for the site.
	 */
	public void testFIASearchDoesNotReturnWebPathResults() throws Exception {
		String COMMON_TITLE = "Potty";
		Long webPathBibID = null;
		Long bibID = null;

		FIASearchServlet fiaSearchServlet = new FIASearchServlet();
		// extraParams is "siteID,siteTypeID"; for example site 12 gives "12," followed by the
		// my-library type ID.
		String extraParams = setup.getSiteID() + ","
				+ SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
		FIAParameters fiaParams = fiaSearchServlet.getParamsObject(
				COMMON_TITLE, "0", "25", extraParams);
		SessionStoreProxy store = SessionStoreProxy.getSessionStore(null,
				fiaParams.getSiteID());
		MarcKeywordList returnList = null;
		String testTitle = "Potty " + RandomHelper.getFunnyWord();

		Connection conn = setup.getConnection();
		Long siteID = setup.getSiteID();

		// The site's current WebPath Express flag is saved so that the finally block can put it
		// back after the test forces it on.
		boolean origWPE = setup.getAllowWebPathExpress(conn, siteID);
		try {

			setup.setAllowWebPathExpress(conn, siteID, true);

			// Add the WebPath
			webPathBibID = TestBibHelper.addWebPathExpressBib(COMMON_TITLE
					+ " " + RandomHelper.getFunnyWord(),
					"http://www.TurdWords.com", "WebPath");
			KeywordUtil.indexMarc(webPathBibID);

			// Let's add a record that should show up in the results
			bibID = setup.addBib(setup.getSiteID(), testTitle, RandomHelper
					.getAuthor(), 2);
			KeywordUtil.indexMarc(bibID);

			returnList = fiaSearchServlet.doKeywordSearch(store, fiaParams);
			List list = returnList.getResults();
			// The count of 1 assumes that no other indexed record in the site matches "Potty".
			assertEquals("Should not have returned the WebPath Record", 1, list
					.size());
			// And make sure it's the right title
			Iterator iter = list.iterator();
			// Each returned record must carry the regular bib's title, which confirms that the
			// single hit is not the WebPath record.
			while (iter.hasNext()) {
				KeywordSearchRecord item = (KeywordSearchRecord) iter.next();
				assertEquals("Test title", testTitle, item.getTitle());			
			}
		} finally {
			// Both bibs are removed before the flag is restored on the same connection, and either
			// ID may be null if an earlier step failed.
			setup.removeWebPathExpressBib(webPathBibID);
			TestBibHelper.removeBib(bibID);
			// Set back the old setting for WebPath Express
			setup.setAllowWebPathExpress(conn, siteID, origWPE);
		}
	}

	/**
	 * Differs from the test without a site ID only in passing "siteID,MY_LIBRARY", so the expected
	 * link carries SITE_TYPE_ID_MY_LIBRARY instead of the all-libraries type.
	 */
	public void testXMLResultsWithSiteID() throws Exception {

		String result = null;
		SessionStoreProxy store = null;
		MarcKeywordList returnList = null;
		Long bibID = null;
		FIASearchServlet fiaSearchServlet = new FIASearchServlet();

		String keywordText = RandomHelper.getTitle();
		String authorName = RandomHelper.getAuthor();
		String offsetWithinResults = "0";
		String numberOfResults = "25";
		String extraParams = setup.getSiteID() + ","
				+ SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

		try {
			bibID = setup.addBib(setup.getSiteID(), keywordText, authorName,
					2);
			KeywordUtil.indexMarc(bibID);

			FIAParameters fiaParams = fiaSearchServlet.getParamsObject(
					keywordText, offsetWithinResults, numberOfResults,
					extraParams);
			store = SessionStoreProxy.getSessionStore(null, fiaParams
					.getSiteID());
			returnList = fiaSearchServlet.doKeywordSearch(store, fiaParams);
			result = fiaSearchServlet.getXMLResults(returnList.getResults(),
					fiaParams);


			// build the expected result string
			String expectedData = new StringBuilder()
					.append("<RESULT><BIB_TYPE_ICON><![CDATA[")
					.append(
							HttpTestUtil
									.localizedImagePathForRelativePath("/icons/materialtype/book.png"))
					.append(
							"]]></BIB_TYPE_ICON><BIB_TYPE_STRING><![CDATA[Book]]></BIB_TYPE_STRING>")
					.append("<TITLE><![CDATA[")
					.append(keywordText)
					.append("]]></TITLE>")
					.append("<AUTHOR><![CDATA[")
					.append(authorName)
					.append("]]></AUTHOR>")
					.append(
							"<FULL_TEXT_LINK><![CDATA[/cataloging/servlet/presenttitledetailform.do?")
					.append("site=").append(setup.getSiteID()).append(
							"&siteTypeID=").append(
							SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY).append(
							"&bibID=").append(bibID).append(
							"]]></FULL_TEXT_LINK>").append("</RESULT>")
					.toString();

			// The match is on the exact string, so any change to element order, CDATA wrapping or
			// link parameter order fails it.
			assertEquals("Invalid XML", expectedData, // Expected
					result); // Actual
		} finally {
			TestBibHelper.removeBib(bibID);
		}

	}

	/**
	 * a simple main to run the test directly and display the relevant output
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		// Logging is configured before the runner starts so that test output is written through
		// the configured loggers.
		DestinyConfigurator.configure();

		// run all test methods declared in this file
		String[] testCaseName = { FIASearchServletTest.class.getName() };
		DestinyTestRunner.main(testCaseName);

	}

	/**
	 * Builds the suite of tests to run, wrapped in a
	 * <code>BaseTestSetup</code>.
	 * 
	 * @return a suite of tests
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A new TestSuite is never null and has no test cases, so this condition is always true
		// and getSpecificTestMethods always supplies the tests, whatever test_type holds.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase
					.getSpecificTestMethods(FIASearchServletTest.class);
		}
		// wrap the suite in a test setup
		setup = new BaseTestSetup(newSuite);
		return setup;
	}

	private static BaseTestSetup setup = null;

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
}
