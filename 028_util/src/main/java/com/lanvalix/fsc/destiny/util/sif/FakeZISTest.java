/*
 * Runs a FakeZIS server on a fixed local port and talks to it as a SIF agent would, through an
 * HTTP Connection built for localhost on that port. setUp stops any server still held in the
 * static field and starts a new one, and tearDown stops it and clears the field. The messaging
 * test sends a non-SIF request, then ping, sleep, wakeup, two get-message requests and an unknown
 * control. It requires a non-null reply each time, and after sleep and wakeup it reads the
 * server's sleeping flag directly. suite() wraps the selected test methods in a UtilTestSetup.
 */
package com.lanvalix.fsc.destiny.util.sif;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.sif.data.SIFMessageHelper;
import com.lanvalix.fsc.destiny.util.sif.transport.Connection;
import com.lanvalix.fsc.destiny.util.sif.transport.Connection_HTTPS;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.IOException;
import java.util.Hashtable;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit and JUnit Tests for 'FakeZIS'.
 */
public class FakeZISTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	private static UtilTestSetup setup;

	public static final int ZIS_PORT = 7080;

	public static final String ZIS_KEYSTORE = "destiny.keystore";

	public static final String ZIS_KEYSTORE_PASSWORD = "changeit";

	public static final String ZIS_PATH = "/siftestzone";

	/**
	 * Static and shared by setUp, the test and tearDown; it is null between tests once tearDown
	 * has run.
	 */
	static FakeZIS fakeZIS = null;

	/**
	 * Constructor for FakeZISTest.
	 * 
	 * @param name
	 */
	public FakeZISTest(final String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Stops a server left over from an earlier run before a new one is started on the same
		// ZIS_PORT.
		if (fakeZIS != null) {
			fakeZIS.stop();
		}

		fakeZIS = new FakeZIS(ZIS_PORT);
	}

	@Override
	protected void tearDown() throws Exception {
		if (fakeZIS != null) {
			fakeZIS.stop();
			// Clearing the reference lets the next setUp skip its stop call.
			fakeZIS = null;
		}

		super.tearDown();
	}

	public void testBasicMessaging() throws Exception {
		final Connection conn = getFakeAgentHTTPConnection();
		final String header = SIFMessageHelper.buildHeader("fakeAgent");
		final String BAD_MSG = "GET /index.html HTTP/1.1";
		final String MSG_PING = SIFMessageHelper.buildSystemControl(header, "SIF_Ping");
		final String MSG_SLEEP = SIFMessageHelper.buildSystemControl(header, "SIF_Sleep");
		final String MSG_WAKEUP = SIFMessageHelper.buildSystemControl(header, "SIF_Wakeup");

		final String MSG_GETMSG = SIFMessageHelper.buildSystemControl(header, "SIF_GetMessage");
		final String MSG_BADMSG = SIFMessageHelper.buildSystemControl(header, "Junk_A_Rama");

		// Make sure ZIS can handle a bad message
		byte[] ack = conn.sendMessage(BAD_MSG.getBytes("UTF-8"));
		assertNotNull("Server didn't respond", ack);

		// Runs between the malformed request and the first SIF message, so every later assertion
		// runs after this reset.
		fakeZIS.reset();

		// Verify a ping...
		ack = conn.sendMessage(MSG_PING.getBytes("UTF-8"));
		assertNotNull("Server didn't respond", ack);

		// Verify ZIS Sleep
		ack = conn.sendMessage(MSG_SLEEP.getBytes("UTF-8"));
		assertNotNull("Server didn't respond", ack);
		// The flag is read from the in-process server object, not from the content of the ack.
		assertTrue("ZIS thinks agent is awake", fakeZIS.isAgentSleeping());

		// Verify ZIS WakeUp
		ack = conn.sendMessage(MSG_WAKEUP.getBytes("UTF-8"));
		assertNotNull("Server didn't respond", ack);
		assertFalse("ZIS thinks agent is sleeping", fakeZIS.isAgentSleeping());

		// Two entries are queued under the same key before the two GetMessage requests below; the
		// test only checks that each request gets some reply, not which entry comes back.
		fakeZIS.addMessageToQueue("XYZZY", "<SIF_Message>Test</SIF_Message>".getBytes("UTF-8"));
		// The payload is a path string encoded as bytes, not the contents of a file.
		fakeZIS.addMessageToQueue("XYZZY", (FileHelper.getTmpDir() + "test.xml").getBytes("UTF-8"));

		// Verify GetMessage
		ack = conn.sendMessage(MSG_GETMSG.getBytes("UTF-8"));
		assertNotNull("Server didn't respond", ack);

		// Send another GetMessage
		ack = conn.sendMessage(MSG_GETMSG.getBytes("UTF-8"));
		assertNotNull("Server didn't respond", ack);

		// A control name the server has no case for must still produce a non-null reply.
		ack = conn.sendMessage(MSG_BADMSG.getBytes("UTF-8"));
		assertNotNull("Server didn't respond", ack);
	}

	/**
	 * Type, Host, Port and Path go in as strings and are passed through initialize, so the
	 * returned connection can send straight away.
	 */
	protected Connection getFakeAgentHTTPConnection() throws IOException {
		final Hashtable info = new Hashtable();
		info.put("Type", "HTTP");
		info.put("Host", "localhost");
		info.put("Port", String.valueOf(ZIS_PORT));
		info.put("Path", ZIS_PATH);
		final Connection conn = new Connection_HTTPS();
		((Connection_HTTPS) conn).setDebugMode(false);
		conn.initialize(info);
		return conn;
	}

	public static Test suite() {
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A new TestSuite holds no tests, so the count check is true and the methods always come
		// from getSpecificTestMethods, whether or not test_type is set.
		if ((testType != null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(FakeZISTest.class);
		}

		// Kept in a static field and returned, so UtilTestSetup wraps the whole suite.
		setup = new UtilTestSetup(newSuite);

		return setup;
	}

	public static void main(String[] args) {
		final String[] testCaseName = {FakeZISTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

}
