/*
 * Sends one message round trip through an HTTP listener that ConnectionMgr starts on a local port.
 * The test case registers itself as the handler, which records each request body and answers
 * "Okay". setUp first tries to connect to that port and fails the test if anything accepts,
 * because the listener needs the port free. The test then checks that the client received "Okay"
 * and that the handler saw exactly the bytes that were sent. In a finally block the handler is
 * unregistered and the manager shut down, even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.util.sif.transport;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit and JUnit Tests for sif.transport
 *
 */
public class TransportTest extends DestinyTestCase implements ConnectionHandler {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
	private static UtilTestSetup setup;

	/**
	 * Passed to ConnectionMgr.startup; 65535 is 2^16 - 1.
	 */
	public static final int MAX_MESSAGE_SIZE = 65535;

	public static final String TEST_HOST = "localhost";
	public static final int TEST_PORT = 7082;
	public static final int TEST_PORT_SSL = 7482;

	/**
	 * Constructor
	 * @param name
	 */
	public TransportTest(String name) {
		super(name);
	}

	/**
	 * Filled by handleConnection on the listener side; JUnit 3 creates a fresh instance for each
	 * test method, so it starts empty in each test.
	 */
	ArrayList inpQueue = new ArrayList();

	/**
	 * Reads the request body before writing the reply, and the client's sendMessage gets "Okay"
	 * back as its ack.
	 */
	public void handleConnection(Connection conn) throws IOException {
		inpQueue.add(conn.receiveRequest());

		// Send a response
		conn.sendResponse("Okay".getBytes("UTF-8"));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Fail if our test port is already bound
		try {
			// A successful connect means something is already listening, so the test fails.
			// UnknownHostException is caught before IOException because it is a subclass; any
			// other IOException, such as a refused connection, counts as a free port.
			final Socket socket = new Socket(TEST_HOST,TEST_PORT);
			socket.close();
			fail("'ZIS' found on "+TEST_HOST+":"+TEST_PORT);

		} catch (UnknownHostException ex) {
			fail("Unvalid host: "+TEST_HOST);

		} catch (IOException ex) {
			// If we got here, the port should be available
		}
	}


    /**
     * Tests a message round trip over the HTTP transport.
     */
	public void testTransportHTTP() throws Exception {

		ConnectionMgr cm = new ConnectionMgr();
		// The listener port and the handler are set before startup; startup is called inside the
		// try, so the finally block runs even if it throws.
		cm.addHttpListener(TEST_PORT);
		cm.registerHandler(this);

		try {
			cm.startup(MAX_MESSAGE_SIZE);

			final Hashtable info = new Hashtable();
			info.put("Type", "HTTP");
			info.put("Host", TEST_HOST);
			info.put("Port",String.valueOf(TEST_PORT));
			info.put("Path", "/siftest");
			final String MSG = "<Test type=\"unit\">Round-trip</Test>";

			final Connection conn = new Connection_HTTPS();
			((Connection_HTTPS)conn).setDebugMode(false);
			conn.initialize(info);

			byte[] ack = null;
			try {
				ack = conn.sendMessage(MSG.getBytes("UTF-8"));

			} catch (Exception e) {
				// Any send failure becomes a test failure carrying the exception message.
				fail(e.getMessage());
			}
			
			assertNotNull("Server didn't respond", ack);
			assertEquals("Server didn't respond","Okay",new String(ack));

			// Exactly one request must have reached the handler, and its bytes must decode to MSG.
			assertEquals("Wrong number of messages", 1, inpQueue.size());
			assertEquals("Message not correct", MSG, new String((byte[]) inpQueue.get(0)));

		} finally {
			// The handler is removed before the manager shuts down.
			cm.unregisterHandler();
			cm.shutdown();
		}
	}

	public static Test suite() {
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A new TestSuite is empty, so the count check is true and getSpecificTestMethods supplies
		// the test methods.
		if ((testType != null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(TransportTest.class);
		}
		
		setup = new UtilTestSetup(newSuite);
		
		return setup;
	}

	public static void main(String[] args) {
		final String[] testCaseName = {TransportTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

}
