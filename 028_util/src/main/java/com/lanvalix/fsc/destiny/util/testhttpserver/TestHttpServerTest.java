/*
 * Tests TestHttpServer together with URLHelper. setUp starts a server on fixed port 7070 before
 * each test, and tearDown stops it. The test registers canned responses for a GET and a POST to
 * the same query URL, then checks that URLHelper's GET and POST downloads return the matching
 * payloads. Three download timeouts are set as system properties for the duration of the test.
 */
package com.lanvalix.fsc.destiny.util.testhttpserver;

import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TestHttpServerTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final boolean RUNS_STANDALONE = true;

	private TestHttpServer server;

	public static final int PORT_NUM = 7070;

	/**
	 * Static, so it keeps counting across test instances in the same JVM; each run prints it and
	 * then increments it.
	 */
	private static int loopCount = 0;

	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public TestHttpServerTest(String name) {
		super(name);
	}

	/**
	 * 
	 * @throws Exception
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	public void setUp() throws Exception {
		super.setUp();
		server = new TestHttpServer(PORT_NUM, 0, 0);
		server.startServer();
	}

	/**
	 * 
	 * @throws Exception
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	public void tearDown() throws Exception {
		// Stop errors are only printed, so the field is still cleared and super.tearDown() still
		// runs.
		try {
			server.stopServer();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		server = null;
		super.tearDown();
	}

	public void testGetAndPost() throws Exception {
		System.out.println("loopCount=" + loopCount++);
		final String GET_PAYLOAD = "this is a GET payload\n";
		final String POST_PAYLOAD = "this is a POST payload\n";
		// Each property is applied by add() below, and the finally block calls remove() on all
		// three whatever the outcome.
		TestSystemProperty prop1 = new TestSystemProperty("URLDOWNLOAD_CONNECT_TIMEOUT", "10000");
		TestSystemProperty prop2 = new TestSystemProperty(
				"URLDOWNLOAD_CONNECTION_AVAILABLE_TIMEOUT", "10000");
		TestSystemProperty prop3 = new TestSystemProperty("URLDOWNLOAD_DATA_TIMEOUT", "10000");
		try {
			prop1.add();
			prop2.add();
			prop3.add();

			server.addRequestResponsePair(new RequestResponsePair(
					"/?queryString=this&anotherTerm=that", GET_PAYLOAD
							.getBytes("UTF-8")));
			// Uses the same URL as the GET pair. This one carries true and the exact request body
			// that the POST below sends.
			server.addRequestResponsePair(new RequestResponsePair(
					"/?queryString=this&anotherTerm=that", true,
					"<requestBody></requestBody>\n", POST_PAYLOAD
							.getBytes("UTF-8")));

			// now do a GET
			String result = null;
			result = URLHelper.downloadFromURLToString(server.getServerURL()
					+ "?queryString=this&anotherTerm=that", null, 1);
			assertEquals("Invalid payload for GET", GET_PAYLOAD, result);
			// then a POST
			result = URLHelper.downloadFromURLToStringByPOST(server
					.getServerURL()
					+ "?queryString=this&anotherTerm=that",
					"<requestBody></requestBody>\n", "text/xml", 2);
			assertEquals("Invalid payload for POST", POST_PAYLOAD, result);

		} finally {
			prop1.remove();
			prop2.remove();
			prop3.remove();
		}
	}

	/**
	 * For command line test running.
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Tell log4j to configure itself the Destiny way
		DestinyConfigurator.configure();
		String[] testCaseName = { TestHttpServerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// When test_type is unset, only testGetAndPost runs; when it is set, the suite is rebuilt
		// by getSpecificTestMethods.
		newSuite.addTest(new TestHttpServerTest("testGetAndPost"));
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TestHttpServerTest.class);
		}
		return newSuite;
	}

}
