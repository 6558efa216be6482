/*
 * Runs a blocking accept loop on a background thread for tests, over plain TCP or TLS. A
 * constructor stores the settings, starts a thread on run, and returns once that thread has
 * registered itself. run creates the server socket, then wraps each accepted socket in a
 * Connection_SIF and hands it to the notifier, by default this object, which answers with a
 * success ack. shutdown clears the shared keepRunning flag, interrupts the thread and joins it.
 */
package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.XML;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class SIFTestListener implements SIFTestListenerNotifier, Runnable {
	private static SIFLogger logger = new SIFLogger("sif", SIFTestListener.class);
	Connection_SIF conn;
	/**
	 * INIT before run starts, RUNNING once it starts, FAILED when the socket cannot be created or
	 * accept throws IOException, ENDED after a normal stop.
	 */
	public static final int STATUS_INIT = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_ENDED = 3;
	private int status = STATUS_INIT;

	public int getStatus() {
		return status;
	}

	/**
	 * Read by the accept loop on the listener thread; cleared by shutdown from the calling thread,
	 * or by the loop itself after a false handler result or a failed setup.
	 */
	public boolean keepRunning;
	protected boolean secure;
	protected boolean useClientAuth;
	protected int port;
	protected SIFTestListenerNotifier notifier;
	protected String ksName;
	protected String ksPW;
	private String lastMsgID;
	private String lastAckMsgID;
	private Thread currentThread;
	private String lastXMLReturned;

	/**
	 * A null notifier makes the listener its own handler. The accept thread is started before the
	 * constructor returns.
	 */
	public SIFTestListener(final int port, final boolean secure,
			final boolean useClientAuth, final String ksName, final String ksPW,
			final SIFTestListenerNotifier notifier) {
		this.port = port;
		keepRunning = true;
		this.secure = secure;
		this.useClientAuth = useClientAuth;
		this.ksName = ksName;
		this.ksPW = ksPW;
		currentThread = null;

		if (notifier != null) {
			this.notifier = notifier;
		} else {
			this.notifier = this;
		}
		startThread();
	}

	public SIFTestListener(final int port, final SIFTestListenerNotifier notifier) {
		this.port = port;
		keepRunning = true;
		this.secure = false;
		this.useClientAuth = false;
		this.ksName = null;
		this.ksPW = null;
		this.notifier = notifier;
		currentThread = null;
		startThread();
	}

	public SIFTestListener(final int port) {
		this.port = port;
		keepRunning = true;
		this.secure = false;
		this.useClientAuth = false;
		this.ksName = null;
		this.ksPW = null;
		this.notifier = this;
		currentThread = null;
		startThread();
	}

	/**
	 * Starts run on a new thread and sleeps in 10 ms steps until run has stored currentThread, so
	 * shutdown has a thread to interrupt and join once a constructor returns.
	 */
	private void startThread() {
		Thread thread = new Thread(this);
		thread.start();
		// Wait until the listener thread has registered itself
		while (currentThread == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException iex) {
			}
		}
	}

	public void run() {
		SIFTestListener notifyInstance = this;
		ServerSocket ss = null;
		ServerSocketFactory ssf = null;
		status = STATUS_RUNNING;
		currentThread = Thread.currentThread();

		// create the server socket with validation
		try {
			notifyInstance.keepRunning = true;

			// Create server socket
			ssf = null;
			if (secure) {

				logger.logSif("Processing secure");

				// TLS context whose key managers come from a JKS store at ksName. ksPW unlocks
				// both the store and its keys, passing null trust managers leaves default trust,
				// and Connection_SIF.random is the randomness source. In secure mode ksName and
				// ksPW must be set.
				SSLContext ctx = SSLContext.getInstance("TLS");
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				KeyStore ks = KeyStore.getInstance("JKS");
				ks.load(new FileInputStream(ksName), ksPW.toCharArray());
				kmf.init(ks, ksPW.toCharArray());
				ctx.init(kmf.getKeyManagers(), null, Connection_SIF.random);
				ssf = ctx.getServerSocketFactory();
			} else {
				ssf = ServerSocketFactory.getDefault();
			}

			logger.logSif("Create server socket");

			ss = ssf.createServerSocket(port);
			// Client auth applies only to TLS sockets, so useClientAuth has no effect when secure
			// is false.
			if (useClientAuth && (ss instanceof SSLServerSocket)) {

				logger.logSif("Setting client auth");

				SSLServerSocket ssls = (SSLServerSocket) ss;
				ssls.setNeedClientAuth(true);
			}
			// accept then blocks for at most five seconds before throwing a timeout, which is an
			// InterruptedIOException, so the loop rechecks keepRunning; shutdown therefore returns
			// within about five seconds.
			ss.setSoTimeout(5000);
		} catch (Exception e) {
			// With no usable socket the accept loop is skipped and the status stays FAILED.
			notifyInstance.keepRunning = false;
			String errmsg = "Unable to start listener - error: ";
			if (e instanceof BindException) {
				logger.error(errmsg + "Port " + port + " is already used", e);
			} else {
				logger.error(errmsg, e);
			}
			status = STATUS_FAILED;
		}

		// Loop accepting new connections
		while (notifyInstance.keepRunning) {
			Socket s = null;

			// Create a new connection object for the given socket
			try {
				s = ss.accept();

				logger.logSif("Incoming client request");

				Connection_SIF conn = new Connection_SIF();
				conn.initializeUsingSocket(s, "/", secure);
				// The handler runs on this thread, so the next accept waits until it returns; a
				// false result ends the loop.
				if (!notifyInstance.notifier.incomingConnection(conn)) {
					notifyInstance.keepRunning = false;
				}
			} catch (InterruptedIOException ie) {
				// Just check keepRunning
			} catch (IOException ioe) {
				// The loop still continues while keepRunning holds; FAILED is kept because only
				// RUNNING is turned into ENDED below.
				status = STATUS_FAILED;
				logger.error("SIFTest::Listener error: ", ioe);
				// TODO: Cannot recover. Indicate unrecoverable error
			}
		}

		// Cleanup and finish
		if (ss != null) {
			try {

				logger.logSif("Close server socket");

				ss.close();
			} catch (Exception ignore) {
			}
		}
		if (status == STATUS_RUNNING) {
			status = STATUS_ENDED;
		}
	}

	/**
	 * Reads one request with a two-minute read timeout and decodes it with the platform charset.
	 * It takes SIF_SourceId and SIF_MsgId, or "None supplied" for each, and replies with a success
	 * status ack (code 0) that has a SIFRecv header. Read and write errors are swallowed, the
	 * connection is closed if still open, and true is returned so the listener keeps accepting.
	 */
	public boolean incomingConnection(Connection_SIF conn) {
		StringBuffer sb = new StringBuffer();

		// Grab client request
		try {
			conn.socket.setSoTimeout(120000); // Block for 2 minutes.
			byte[] msg = conn.receiveRequest();
			if ((msg != null) && (msg.length > 0)) {
				String strXML = new String(msg);
				String sourceID, orgID;
				if (XML.getElementBody(strXML, "SIF_SourceId", sb)) {
					sourceID = sb.toString();
				} else {
					sourceID = "None supplied";
				}
				if (XML.getElementBody(strXML, "SIF_MsgId", sb)) {
					orgID = sb.toString();
				} else {
					orgID = "None supplied";
				}

				int code = 0;
				String statMsg = "Success";
				String ack = Message.buildAck_Status(
						Message.buildHeader("SIFRecv"), sourceID, orgID, code, statMsg);
				// Kept for getLastXMLReturned.
				lastXMLReturned = new String(ack.getBytes());
				conn.sendResponse(ack.getBytes());
			}
		} catch (IOException ioe) {
		}
		if (conn.isOpen()) {
			try {
				conn.close();
			} catch (java.io.IOException ioe) {
			}
		}

		return true;
	}

	public static void main(String[] args) {
	}

	public String getLastMsgID() {
		return lastMsgID;
	}

	public String getLastAckMsgID() {
		return lastAckMsgID;
	}

	public String getLastXMLReturned() {
		return lastXMLReturned;
	}

	/**
	 * Clears keepRunning, interrupts the thread and waits for it to end; a later call finds the
	 * null reference and returns at once.
	 */
	public void shutdown() {
		keepRunning = false;
		if (currentThread != null) {
			currentThread.interrupt();
			try {
				currentThread.join();
			} catch (InterruptedException iex) {
			} finally {
				currentThread = null;
			}
		}
	}
}
