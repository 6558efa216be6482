package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Builds LogEntryObjects straight from NDC strings, without a parser, and checks the per-site
 * counts that SiteActivityFormatter reports.
 */
public final class SiteActivityFormatterTest extends DestinyTestCase {

	//The name of the test group for which this test class should be run
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**	The carriage return line feed string */
	public static final String CRLF = "\r\n";

	/**
	 * Constructor for the test class
	 *
	 * @param testName The name of the test
	 */
	public SiteActivityFormatterTest(String testName) {
		super(testName);
	}

	/**
	 * This method must be called before every test case.
	 *
	 * @exception Exception the test cannot be set up
	 */
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * This method must be called after every test case
	 *
	 * @exception Exception the test cannot be torn down
	 */
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * This method tests front to back operation of the SiteActivityFormatter
	 * class
	 *
	 * @exception Exception the entries cannot be formatted
	 */
	public void testFrontToBack() throws Exception {

		// Only the NDC is set on each entry, so the site comes from its siteID token. The last
		// entry has no siteID.
		final String[] NDC = {
				"(127.0.0.1 ID:16414 siteID:100)",
				"(127.0.0.1 ID:16414 siteID:100)",
				"(127.0.0.1 ID:16414 siteID:101)",
				"(127.0.0.2 ID:16414 siteID:122)",
				"(203.0.113.1 ID:16414)"};

		SiteActivityFormatter testObj = new SiteActivityFormatter();
		LogEntryObject[] entries = new LogEntryObject[NDC.length];
		for(int i=0;i<entries.length;i++) {
			entries[i] = new LogEntryObject();
			entries[i].setNdc(NDC[i]);
			testObj.readEntry(entries[i]);
		}

		String result = testObj.getOutput();

		// Site 100 appears twice, and 101 and 122 once each. The entry without a siteID is counted
		// under "No siteID", which is printed last.
		final String EXPECTED =
			CRLF+
			"SITE ID                                                                               COUNT"+CRLF+
			"100.............................................................................          2"+CRLF+
			"101.............................................................................          1"+CRLF+
			"122.............................................................................          1"+CRLF+
			"No siteID.......................................................................          1"+CRLF;

		assertEquals(EXPECTED,result);
	}

	/**
	 * This method tests output of the SiteActivityFormatter class
	 *
	 * @exception Exception the entries cannot be formatted
	 */
	public void testFrontToBackConsortium() throws Exception {

		// Entries from two contexts are interleaved, and dist2 is seen first.
		final String[] NDC = {
				"(127.0.0.1 Context:dist2 ID:16414 siteID:101)",
				"(127.0.0.1 Context:dist2 ID:16414 siteID:100)",
				"(127.0.0.1 Context:dist2 ID:16414 siteID:101)",
				"(127.0.0.2 Context:dist2 ID:16414 siteID:122)",
				"(203.0.113.1 Context:dist2 ID:16414)",
				"(127.0.0.1 Context:dist1 ID:16414 siteID:100)",
				"(127.0.0.1 Context:dist1 ID:16414 siteID:100)",};

		SiteActivityFormatter testObj = new SiteActivityFormatter();
		LogEntryObject[] entries = new LogEntryObject[NDC.length];
		for(int i=0;i<entries.length;i++) {
			entries[i] = new LogEntryObject();
			entries[i].setNdc(NDC[i]);
			testObj.readEntry(entries[i]);
		}

		String result = testObj.getOutput();

		// Each context gets its own header and table. dist1 is printed before dist2 even though
		// dist2 arrives first. Within dist2, site 101 with count 2 leads, ahead of 100 and 122
		// with one each, and "No siteID" stays last.
		final String EXPECTED =
			CRLF+
			"Context:dist1"+CRLF+
			"SITE ID                                                                               COUNT"+CRLF+
			"100.............................................................................          2"+CRLF+
			CRLF+
			"Context:dist2"+CRLF+
			"SITE ID                                                                               COUNT"+CRLF+
			"101.............................................................................          2"+CRLF+
			"100.............................................................................          1"+CRLF+
			"122.............................................................................          1"+CRLF+
			"No siteID.......................................................................          1"+CRLF;

		assertEquals(EXPECTED,result);
	}

	/**
	 * The main method which kicks off the Test Reflection
	 *
	 * @param args The array of command line arguments
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {SiteActivityFormatterTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * The method which runs the reflection of the test class
	 *
	 * @return The Test Suite to run
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite ts = new TestSuite();

		// ts is still empty here, so countTestCases() is 0. The suite therefore always comes from
		// getSpecificTestMethods, whether or not test_type is set.
		if (testType != null || (ts == null || ts.countTestCases() < 1)) {
			ts = DestinyTestCase.getSpecificTestMethods(SiteActivityFormatterTest.class);
		}
		return ts;
	}
}
