/*
 * Sends one SIF message repeatedly to a server over HTTP or HTTPS and records what was sent and
 * received. From the command line, main builds an instance, parseArgs fills its settings and reads
 * the message file, and execute then opens a Connection_SIF and sends the message count times.
 * Embedding code can instead use the setters and call execute. Every setting is a field that
 * execute reads, so all must be set before it runs. The log file wraps each logged entry between
 * an opening <a> line and a closing </a>.
 */
package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.UUID;
import com.lanvalix.fsc.common.XML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;

import org.apache.log4j.PropertyConfigurator;

public class SIFSend {
	SIFLogger logger = new SIFLogger("SIF", SIFSend.class);

	private static final String LOG4J_CONFIGURATION = "com/lanvalix/fsc/common/sif/data/log4j.properties";

	/**
	 * Set only by main; when true, execute prints a dot before each send and a colon with a
	 * newline after it, so a line with only a dot shows a send still in progress.
	 */
	boolean console;
	private boolean debug;
	private String logFile;
	private boolean logAcks;
	private boolean logIds;
	private boolean logMsgs = true;
	private String host;
	private int port;
	private String uri;
	private String protocol;
	private boolean clientAuth;
	private boolean persistConn;
	private boolean fSendExpect;
	private int count;
	private int pauseCount; // after pause_count messages, sleep pause_seconds
	private int pauseSeconds;
	/**
	 * When true, each send gets a fresh UUID in place of the SIF_MsgId body; otherwise every copy
	 * keeps the message's own id.
	 */
	private boolean genGUID;
	private String ts;
	private String tsPW;
	private String ks;
	private String ksPW;
	/**
	 * When true, execute removes every CRLF pair from the message before sending.
	 */
	private boolean stripCRLF;
	/**
	 * Message text that execute sends, filled by setFileName or setOutputMsg.
	 */
	private String outputMsg;

	/**
	 * Defaults used when the caller sets nothing: acks logged to SIFSend.log, HTTPS, a persistent
	 * connection, one message and no pauses. log4j is configured from a classpath resource here,
	 * before any logging happens.
	 */
	public SIFSend() {
		logAcks = true;
		logFile = "SIFSend.log";
		protocol = "HTTPS";
		persistConn = true;
		count = 1;
		pauseCount = 0;
		pauseSeconds = 0;

		PropertyConfigurator.configure(SIFSend.class.getClassLoader().getResource(LOG4J_CONFIGURATION));
	}

	public static void main(String[] args) throws Exception {
		SIFSend sifSend = new SIFSend();
		sifSend.console = true;
		// execute runs only when parseArgs got at least the five positional arguments.
		if (sifSend.parseArgs(args))
			sifSend.execute();
	}

	private boolean parseArgs(String[] args) throws Exception {
		String str;
		int i;

		if (args.length < 5) {
			System.out.println("SIFSend - v1.0");
			System.out.println("usage: SIFSend protocol host port uri file [options]");
			System.out.println("  Options:");
			System.out.println("    /authClient - Use client authentication ");
			System.out.println("    /cNNNN - Number of times to send message");
			System.out.println("    /debug - Display request and response headers");
			System.out.println("    /expect - Generate 'Expect 100 Continue' request prior to message");
			System.out.println("    /genMsgId - Generate GUIDs for each message");
			System.out.println("    /ksFILENAME - Name of client keystore file to use");
			System.out.println("    /kpwPASSWORD - Password for client keystore file");
			System.out.println("    /tsFILENAME - Name of trusted keystore file to use");
			System.out.println("    /tpwPASSWORD - Password for trusted keystore file");
			System.out.println("    /lfFILENAME - Name of log file to use");
			System.out.println("    /lids - Log GUIDs only");
			System.out.println("    /noAcksLogged - Do not log Acks");
			System.out.println("    /noLogFile - Do not log messages");
			System.out.println("    /noPersist - New connection for each message");
			System.out.println("    /pNNNN:SS - After every NNNN messages, pause SS seconds");
			return false;
		}

		Security.addProvider(Security.getProvider("SunJSSE"));
		// Default log name derives from the message file, e.g. msgs/order.xml gives
		// result_order.xml; a later /lf option overrides it.
		logFile = "result_" + new File(args[4]).getName();

		for (i = 5; i < args.length; i++) {
			// Only the lowercased copy is used for matching, and values are cut from the original
			// args[i], so file names and passwords keep their case.
			str = args[i].toLowerCase();

			if (str.startsWith("/a")) {
				clientAuth = true;
			} else if (str.startsWith("/c")) {
				// The text after /c is the count, e.g. /c25 gives 25; 1 is the fallback passed to
				// toInt.
				count = MiscHelper.toInt(str.substring(2), 1);
			} else if (str.startsWith("/d")) {
				debug = true;
			} else if (str.startsWith("/e")) {
				fSendExpect = true;
			} else if (str.startsWith("/g")) {
				genGUID = true;
			} else if (str.startsWith("/ts")) {
				ts = args[i].substring(3);
			} else if (str.startsWith("/tpw")) {
				tsPW = args[i].substring(4);
			} else if (str.startsWith("/ks")) {
				ks = args[i].substring(3);
			} else if (str.startsWith("/kpw")) {
				ksPW = args[i].substring(4);
			} else if (str.startsWith("/lf")) {
				logFile = args[i].substring(3);
			} else if (str.startsWith("/li")) {
				// Logging ids only also turns off ack logging.
				logAcks = false;
				logIds = true;
			} else if (str.startsWith("/noa")) {
				logAcks = false;
			} else if (str.startsWith("/nol")) {
				logMsgs = false;
			} else if (str.startsWith("/nop")) {
				persistConn = false;
			} else if (str.startsWith("/p")) {
				// For /p10:5, j is the colon's index, so pauseCount is 10 and pauseSeconds is 5.
				int j = str.indexOf(':');
				pauseCount = MiscHelper.toInt(str.substring(2, j), 0);
				pauseSeconds = MiscHelper.toInt(str.substring(j + 1), 0);
			}
		}

		protocol = args[0];
		host = args[1];
		// 8000 is the fallback passed to toInt when the port argument does not convert.
		port = MiscHelper.toInt(args[2], 8000);
		uri = args[3];

		// The message file is read as UTF-8 now, so the message is in memory before execute.
		setFileName(args[4]);

		return true;
	}

	public void execute() throws IOException, Exception {
		Connection_SIF conn;
		byte[] ack;
		String guid, msg;
		int i;
		int sent = 0;
        boolean secure;
        
        guid = "";
		msg = null;
		secure = protocol.equalsIgnoreCase("HTTPS");

		conn = new Connection_SIF();
		conn.setDebug(debug);
		conn.keepAlive = persistConn;
		// Client authentication passes both stores even when the protocol is HTTP; HTTPS alone
		// passes only the trust store, and plain HTTP passes none.
		if (clientAuth)
			conn.initialize(host, port, uri, ts, tsPW, ks, ksPW);
		else if (secure)
			conn.initialize(host, port, uri, ts, tsPW, null, null);
		else 
			conn.initialize(host, port, uri, null, null, null, null);
		

		FileOutputStream fos = null;
		if (logMsgs) {
			// fos stays null when messages are not logged, which is why every write below is
			// guarded by logMsgs.
			fos = new FileOutputStream(logFile);
			fos.write("<a>\r\n".getBytes());
		}

		if (logger.isDebugEnabled()) {
			String debug;
			debug = "SIFSend connecting to " + uri + " at " + host + " port " + port;
			if (secure)
				debug += " (HTTPS)";
			else
				debug += " (HTTP)";
			logger.debug(debug);
			if (persistConn)
				logger.debug("  Connection mode: Persistent");
			else
				logger.debug("  Connection mode: Non-persistent");

			debug = "  Logfile: ";
			if (logMsgs) {
				debug += logFile;
				if (logAcks)
					debug += " (Requests and Responses are logged)";
				else if (logIds)
					debug += " (Only GUIDs are logged)";
				else
					debug += " (Requests are logged)";
			} else {
				debug += "None";
			}
			logger.debug(debug);
			if (protocol.equalsIgnoreCase("HTTPS")) {
				logger.debug("  Trusted keystore: " + ks);
				logger.debug("  Trusted keystore password: ********");
				logger.debug("  Using client authentication: " + clientAuth);
				if (clientAuth) {
					logger.debug("    Client cert store: " + ts);
					logger.debug("    Client cert store password: ********");
				}
			}
			debug = "  Sending " + count + " messages ";
			if (genGUID)
				debug += "with a different GUID for each message";
			else
				debug += "with the same GUID for each message";
			logger.debug(debug);

			if (pauseCount > 0)
				logger.debug("  There will be a " + pauseSeconds + " second delay after every " + pauseCount
						+ " messages");
		}

		if (stripCRLF == true)
			msg = StringHelper.replaceAll(outputMsg, "\r\n", "");
		else
			msg = outputMsg;

		StringBuffer sb = new StringBuffer();
		// guid starts as the existing SIF_MsgId text that getElementBody puts in sb, so ids-only
		// logging has a value even without genGUID; it stays empty when the element is absent.
		if (XML.getElementBody(msg, "SIF_MsgId", sb))
			guid = sb.toString();
		

		try {
			sb = new StringBuffer();
			logger.debug("Sending messages");
			long started = System.currentTimeMillis();
			for (i = 0; i < count; i++) {
				// The i > 0 test skips a pause before the first message; with pauseCount 3, pauses
				// come before indexes 3, 6 and so on, i.e. after every third send.
				if (pauseCount > 0 && i % pauseCount == 0 && i > 0) {
					MiscHelper.sleep(pauseSeconds * 1000);
				}
				// sent is counted before sending, so on failure it is the 1-based number of the
				// message that failed.
				sent++;

				// The final message goes out with keepAlive false, whatever persistConn was.
				if (i == count - 1)
					conn.keepAlive = false;

				if (genGUID) {
					// sb is reused across iterations to hold the current SIF_MsgId body, which the
					// replace below swaps for the new UUID.
					if (XML.getElementBody(msg, "SIF_MsgId", sb)) {
						guid = UUID.getUUID();
					
						msg = StringHelper.replaceAll(msg, sb.toString(), guid);
					}
				}

				if (console) {
					System.out.print(".");
					System.out.flush();
				}
				if (logMsgs) {
					// The entry written is either the GUID alone or the full message, one per
					// line.
					if (logIds)
						fos.write((guid + "\r\n").getBytes());
					else
						fos.write((msg + "\r\n").getBytes());
				}

				// The message is sent as UTF-8 bytes; fSendExpect is passed through to the
				// connection.
				ack = conn.sendMessage(msg.getBytes("utf-8"), fSendExpect);
				if (console) {
					System.out.println(":");
					System.out.flush();
				}
				// An ack is written only when ack logging is on and the response has content.
				if (logMsgs && logAcks && ack != null && ack.length > 0) {
					fos.write(ack);
					fos.write("\r\n".getBytes());
				}
			}
			started = System.currentTimeMillis() - started;
			if (logger.isDebugEnabled())
				logger.debug("Time to send " + count + " messages: " + started + " milliseconds");
		} catch (IOException io) {
			logger.error(msg);
			logger.error("Error sending message " + sent + ": " + io);
			throw io;
		} finally {
			System.gc();
			// Runs on success and failure alike, so the log file always gets its closing </a> and
			// is closed.
			if (logMsgs) {
				fos.write("\r\n</a>".getBytes());
				fos.close();
			}
		}
	}

	public void setClientAuth(boolean clientAuth) {
		this.clientAuth = clientAuth;
	}

	/**
	 * Reads the whole file at once and decodes it as UTF-8, replacing any message set earlier.
	 */
	public void setFileName(String fileName) throws IOException {
		outputMsg = new String(FileHelper.readAll(fileName), "UTF-8");
	}

	/**
	 * Supplies the message text directly, as an alternative to reading it from a file.
	 */
	public void setOutputMsg(String buf) {
		outputMsg = buf;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setFSendExpect(boolean fSendExpect) {
		this.fSendExpect = fSendExpect;
	}

	public void setGenGUID(boolean genGUID) {
		this.genGUID = genGUID;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setTsPW(String tsPW) {
		this.tsPW = tsPW;
	}

	public void setLogAcks(boolean logAcks) {
		this.logAcks = logAcks;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public void setLogIds(boolean logIds) {
		this.logIds = logIds;
	}

	public void setLogMsgs(boolean logMsgs) {
		this.logMsgs = logMsgs;
	}

	/**
	 * Zero or less turns pausing off in execute.
	 */
	public void setPauseCount(int pauseCount) {
		this.pauseCount = pauseCount;
	}

	/**
	 * Multiplied by 1000 in execute to give the sleep in milliseconds.
	 */
	public void setPauseSeconds(int pauseSeconds) {
		this.pauseSeconds= pauseSeconds;
	}

	/**
	 * Only sets keepAlive for the earlier sends; execute always turns it off for the last one.
	 */
	public void setPersistConn(boolean persistConn) {
		this.persistConn = persistConn;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Compared case-insensitively with HTTPS in execute; any other value means plain HTTP.
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isClientAuth() {
		return clientAuth;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isFSendExpect() {
		return fSendExpect;
	}

	public boolean isGenGUID() {
		return genGUID;
	}

	public String getHost() {
		return host;
	}

	public String getTs() {
		return ts;
	}

	public String getTsPW() {
		return tsPW;
	}

	public boolean isLogAcks() {
		return logAcks;
	}

	public String getLogFile() {
		return logFile;
	}

	public boolean isLogIds() {
		return logIds;
	}

	public boolean isLogMsgs() {
		return logMsgs;
	}

	public int getPauseCount() {
		return pauseCount;
	}

	public int getPauseSeconds() {
		return pauseSeconds;
	}

	public boolean isPersistConn() {
		return persistConn;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getUri() {
		return uri;
	}

	public String getKs() {
		return ks;
	}

	public String getKsPW() {
		return ksPW;
	}

	/**
	 * The client keystore is passed to the connection only when client authentication is on.
	 */
	public void setKs(String ks) {
		this.ks = ks;
	}

	public void setKsPW(String ksPW) {
		this.ksPW = ksPW;
	}
}
