package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * <p>
 * Title: SIFTest
 * </p>
 * 
 * <p>
 * Description: Unit test for SIF classes: Send, Recv, Connection
 * </p>
 * 
 */
public class SIFTest extends TestCase
{

	// STATIC*************************************************************************************************************

	private static SIFLogger logger = new SIFLogger("sif", SIFTest.class);
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Path appended to curDir to reach this package's folder; every data file below is curDir +
	 * BASE + "data/...".
	 */
	public static final String BASE = "/src/com/lanvalix/fsc/common/sif/";

	/**
	 * Root folder for test data: the canonical tools/common-utils folder under the ancestor folder
	 * found by the name "new-destiny". Backslashes become forward slashes so it joins with BASE on
	 * any platform. If resolving it throws IOException, it is left empty and paths then start at
	 * BASE alone.
	 */
	static String curDir = null;
	static
	{
		try
		{
			File parent = FileHelper.locateParentFolder(new File("."), "new-destiny");
			curDir = new File(parent.getAbsolutePath() + "/tools/common-utils/").getCanonicalPath();
			curDir = curDir.replace('\\', '/');
		}
		catch (IOException ioe)
		{
			curDir = "";
		}
	}

	/**
	 * Passed to setDebug on every receiver and sender built in this class.
	 */
	static boolean DEBUG = false;

	// INSTANCE***********************************************************************************************************

	public SIFTest(String name)
	{
		super(name);
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	/**
	 * Builds the suite JUnit runs; TestSuite(SIFTest.class) collects each public test method of
	 * this class by reflection.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if ((testType == null) && (newSuite.countTestCases() >= 1))
		{
			return newSuite;
		}
		return new TestSuite(SIFTest.class);
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Runs the plain HTTP round trip twice, once with receiver ack success code 0 and once with 1;
	 * both passes must deliver the file and leave an ack file.
	 */
	public void testSIF() throws Exception
	{
		int[] ackCodes =
		{0, 1};

		logger.logSif("testSIF");
		for (int i = 0; i < ackCodes.length; i++)
		{
			// Deleting both output files first makes the comparison and the exists check below
			// depend on this pass only.
			File outFile = new File(curDir + BASE + "data/sifrx.txt");
			FileHelper.deleteNoThrow(outFile);
			FileHelper.deleteNoThrow(curDir + BASE + "data/sifack.txt");

			SIFRecv receiver = new SIFRecv();
			receiver.setDebug(DEBUG);
			receiver.setLogWriter(new FileWriter(outFile));
			receiver.setLogAcks(false);
			receiver.setPort(8081);
			receiver.setUri("/");
			receiver.setAckSuccessCode(ackCodes[i]);
			receiver.start();
			// Polls once per second until getRunStatus() reports 0. count reaches 6 after the
			// sixth sleep, so the test fails if the receiver is not up within about six seconds.
			int count = 0;
			while (receiver.getRunStatus() != 0)
			{
				MiscHelper.sleep(1000);
				count++;
				if (count > 5)
				{
					fail("Receiver never started.");
				}
			}
			SIFSend sender = new SIFSend();
			sender.setHost("127.0.0.1");
			sender.setDebug(DEBUG);
			sender.setFileName(curDir + BASE + "data/siftx.txt");
			sender.setLogFile(curDir + BASE + "data/sifack.txt");
			// Port and URI are read back from the receiver so both ends agree.
			sender.setPort(receiver.getPort());
			sender.setProtocol("HTTP");
			sender.setUri(receiver.getUri());
			sender.execute();
			// Gives the receiver time to write the received body to sifrx.txt before that file is
			// read.
			MiscHelper.sleep(3000);

			// Compare out and in buffers
			String siftxContents = FileHelper.getStringContentsFromFile(curDir + BASE + "data/siftx.txt", "windows-1252");
			// The receiver's log holds the body followed by a CR LF pair, so the expected text
			// gets the same two characters; for example, a file "ABC" must be logged as "ABC\r\n".
			siftxContents = siftxContents + "\r\n";
			String sifrxContents = FileHelper.getStringContentsFromFile(curDir + BASE + "data/sifrx.txt", "windows-1252");
			assertEquals("Contents should match", sifrxContents, siftxContents);
			assertTrue("Cannot find ack file", new File(curDir + BASE + "data/sifack.txt").exists());

			// Asks the receiver to stop before the next pass starts another one on port 8081.
			receiver.setKeepRunning(false);
		}
	}

	/**
	 * Same round trip over HTTPS on port 8082 with server-side TLS only. The receiver uses
	 * SifTestRecv.ks as both key store and trust store, and client auth is off, so the sender sets
	 * only a trust store, SifTestSend.ks.
	 */
	public void testSIF_HTTPS() throws Exception
	{
		logger.logSif("testSIF_HTTPS");
		File outFile = new File(curDir + BASE + "data/sifrx.txt");
		FileHelper.deleteNoThrow(outFile);
		FileHelper.deleteNoThrow(curDir + BASE + "data/sifack.txt");

		SIFRecv receiver = new SIFRecv();
		receiver.setDebug(DEBUG);
		receiver.setLogWriter(new FileWriter(outFile));
		receiver.setLogAcks(false);
		receiver.setPort(8082);
		receiver.setUri("/");

		// Setup SSL
		receiver.setClientAuth(false);
		receiver.setSecure(true);
		receiver.setKsName(curDir + BASE + "data/SifTestRecv.ks");
		receiver.setKsPW("destiny");
		receiver.setTsName(curDir + BASE + "data/SifTestRecv.ks");
		receiver.setTsPW("destiny");

		// Ready to go
		receiver.start();
		int count = 0;
		while (receiver.getRunStatus() != 0)
		{
			MiscHelper.sleep(1000);
			count++;
			if (count > 5)
			{
				fail("Receiver never started.");
			}
		}
		SIFSend sender = new SIFSend();

		// Setup SSL
		sender.setTs(curDir + BASE + "data/SifTestSend.ks");
		sender.setTsPW("destiny");

		sender.setHost("127.0.0.1");
		sender.setPort(receiver.getPort());
		sender.setDebug(DEBUG);
		sender.setFileName(curDir + BASE + "data/siftx.txt");
		sender.setLogFile(curDir + BASE + "data/sifack.txt");
		sender.setPort(receiver.getPort());
		sender.setProtocol("HTTPS");
		sender.setUri(receiver.getUri());
		sender.execute();
		MiscHelper.sleep(3000);

		// Compare out and in buffers
		String siftxContents = FileHelper.getStringContentsFromFile(curDir + BASE + "data/siftx.txt", "windows-1252");
		siftxContents = siftxContents + "\r\n"; /* Recv appends a crLf */
		String sifrxContents = FileHelper.getStringContentsFromFile(curDir + BASE + "data/sifrx.txt", "windows-1252");
		assertEquals("Contents should match", sifrxContents, siftxContents);
		assertTrue("Cannot find ack file", new File(curDir + BASE + "data/sifack.txt").exists());

		receiver.setKeepRunning(false);
	}

	/**
	 * HTTPS variant on port 8083 with client auth turned on at both ends. Besides its trust store,
	 * the sender also sets a key store, both SifTestSend.ks, so certificates are configured on
	 * both sides of the handshake.
	 */
	public void testSIF_HTTPS_CLIENT_AUTH() throws Exception
	{
		logger.logSif("testSIF_HTTPS_CLIENT_AUTH");
		File outFile = new File(curDir + BASE + "data/sifrx.txt");
		FileHelper.deleteNoThrow(outFile);
		FileHelper.deleteNoThrow(curDir + BASE + "data/sifack.txt");

		SIFRecv receiver = new SIFRecv();
		receiver.setDebug(DEBUG);
		receiver.setLogWriter(new FileWriter(outFile));
		receiver.setLogAcks(false);
		receiver.setPort(8083);
		receiver.setUri("/");

		// Setup SSL
		receiver.setClientAuth(true);
		receiver.setSecure(true);
		receiver.setKsName(curDir + BASE + "data/SifTestRecv.ks");
		receiver.setKsPW("destiny");
		receiver.setTsName(curDir + BASE + "data/SifTestRecv.ks");
		receiver.setTsPW("destiny");

		// Ready to go
		receiver.start();
		int count = 0;
		while (receiver.getRunStatus() != 0)
		{
			MiscHelper.sleep(1000);
			count++;
			if (count > 5)
			{
				fail("Receiver never started.");
			}
		}
		SIFSend sender = new SIFSend();

		// Setup SSL
		sender.setClientAuth(true);
		sender.setKs(curDir + BASE + "data/SifTestSend.ks");
		sender.setKsPW("destiny");
		sender.setTs(curDir + BASE + "data/SifTestSend.ks");
		sender.setTsPW("destiny");

		sender.setHost("127.0.0.1");
		sender.setPort(receiver.getPort());
		sender.setDebug(DEBUG);
		sender.setFileName(curDir + BASE + "data/siftx.txt");
		sender.setLogFile(curDir + BASE + "data/sifack.txt");
		sender.setPort(receiver.getPort());
		sender.setProtocol("HTTPS");
		sender.setUri(receiver.getUri());
		sender.execute();
		MiscHelper.sleep(3000);

		// Compare out and in buffers
		String siftxContents = FileHelper.getStringContentsFromFile(curDir + BASE + "data/siftx.txt", "windows-1252");
		siftxContents = siftxContents + "\r\n"; /* Recv appends a crLf */
		String sifrxContents = FileHelper.getStringContentsFromFile(curDir + BASE + "data/sifrx.txt", "windows-1252");
		assertEquals("Contents should match", sifrxContents, siftxContents);
		assertTrue("Cannot find ack file", new File(curDir + BASE + "data/sifack.txt").exists());

		receiver.setKeepRunning(false);
	}

	/**
	 * Notifier that prints one line to stderr and returns true, so a listener using it keeps
	 * accepting connections.
	 */
	class BasicNotifier implements SIFTestListenerNotifier
	{
		public boolean incomingConnection(Connection_SIF conn)
		{
			System.err.println("BasicNotifier:incomingConnection");
			return true;
		}
	};

	/**
	 * Sends add.xml once to a SIFTestListener on port 9999. The only checks are that the listener
	 * reports RUNNING before the send and that execute completes without throwing.
	 */
	public void testSIFListenerSingleMessage() throws Exception
	{
		File outFile = new File(curDir + BASE + "data/sifrx.txt");
		FileHelper.deleteNoThrow(outFile);
		FileHelper.deleteNoThrow(curDir + BASE + "data/sifack.txt");

		SIFTestListener receiver = null;
		try
		{
			logger.logSif("testSIFListenerSingleMessage::try");
			// The constructor returns only after the listener thread has started, so the status
			// can be checked at once.
			receiver = new SIFTestListener(9999);
			assertEquals(SIFTestListener.STATUS_RUNNING, receiver.getStatus());

			SIFSend sender = new SIFSend();
			sender.setHost("127.0.0.1");
			sender.setDebug(DEBUG);
			sender.setFileName(curDir + BASE + "data/add.xml");
			sender.setLogFile(curDir + BASE + "data/sifack.txt");
			sender.setPort(9999);
			sender.setProtocol("HTTP");
			sender.setUri("/");
			sender.execute();
		}
		finally
		{
			// receiver stays null if the constructor throws, hence the guard; shutting down in
			// finally frees port 9999 for the next listener test.
			if (receiver != null)
			{
				receiver.shutdown();
			}
			logger.logSif("testSIFListenerSingleMessage::finally");
		}
	}

	public void testSIFListenerMultipleMessages() throws Exception
	{
		File outFile = new File(curDir + BASE + "data/sifrx.txt");
		FileHelper.deleteNoThrow(outFile);
		FileHelper.deleteNoThrow(curDir + BASE + "data/sifack.txt");

		SIFTestListener receiver = null;
		try
		{
			logger.logSif("testSIFListenerMultipleMessages::try");
			receiver = new SIFTestListener(9999);
			assertEquals(SIFTestListener.STATUS_RUNNING, receiver.getStatus());

			// Four separate SIFSend instances each send add.xml. After each send and a
			// three-second pause the listener must still report RUNNING, which the default handler
			// allows by returning true.
			for (int i = 0; i < 4; i++)
			{
				SIFSend sender = new SIFSend();
				sender.setHost("127.0.0.1");
				sender.setDebug(DEBUG);
				sender.setFileName(curDir + BASE + "data/add.xml");
				sender.setLogFile(curDir + BASE + "data/sifack.txt");
				sender.setPort(9999);
				sender.setProtocol("HTTP");
				sender.setUri("/");
				sender.execute();

				MiscHelper.sleep(3000);

				assertEquals(SIFTestListener.STATUS_RUNNING, receiver.getStatus());
			}
		}
		finally
		{
			if (receiver != null)
			{
				receiver.shutdown();
			}
			logger.logSif("testSIFListenerMultipleMessages::finally");
		}
	}

	/**
	 * Shutdown joins the listener thread, which marks itself ENDED on leaving its loop, so the
	 * status is final when the assert runs. The second shutdown in finally does nothing because
	 * the thread reference was cleared.
	 */
	public void testSIFListenerShutdown() throws Exception
	{
		SIFTestListener receiver = null;
		try
		{
			logger.logSif("testSIFListenerShutdown::try");
			receiver = new SIFTestListener(9999);
			assertEquals(SIFTestListener.STATUS_RUNNING, receiver.getStatus());

			receiver.shutdown();

			assertEquals(SIFTestListener.STATUS_ENDED, receiver.getStatus());
		}
		finally
		{
			if (receiver != null)
			{
				receiver.shutdown();
			}
			logger.logSif("testSIFListenerShutdown::finally");
		}
	}

	// for debug

	public static void main(String[] args)
	{
		// Runs this class through the JUnit text runner for manual debugging.
		String[] s =
		{"-noloading", SIFTest.class.getName()};
		TestRunner.main(s);
	}
}
