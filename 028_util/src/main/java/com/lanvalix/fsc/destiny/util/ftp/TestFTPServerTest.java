package com.lanvalix.fsc.destiny.util.ftp;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Test case for the <code>TestFTPServer</code> class.
 *
 */
public class TestFTPServerTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Creates a new <code>TestFTPServerTest</code> instance.
	 *
	 * @param name a <code>String</code> value containing the test name.
	 */
	public TestFTPServerTest(String name)
	{
		super(name);
	}

	/**
	 * Test that a TestFTPServer user can log in, upload a file, etc.
	 *
	 * @exception Exception if an error occurs
	 */
	public void testFTPServer()
		throws Exception
	{
		String contents = RandomHelper.getChars(20);
		// The file is relative to the working directory and has the same name that is later used
		// on the server.
		File sourceFile = new File("france.xml");
		FileHelper.write(contents, sourceFile.getAbsolutePath(), "UTF-8", false);
		TestFTPServer server = null;
		try
		{
			String dir = FileHelper.getTmpDir();
			server = new TestFTPServer(dir, "user", "password");
			server.startServer();

			FTPClient ftpClient = new FTPClient();
			// FTPClient connects to the standard FTP port 21 here, so the test relies on the
			// server being bound to DEFAULT_SERVER_PORT.
			ftpClient.connect("127.0.0.1");
			boolean success = ftpClient.login("user", "password");
			assertTrue("Failed to login", success);
			InputStream in = new FileInputStream(sourceFile);
			success = ftpClient.appendFile("france.xml", in);
			assertTrue("Failed to upload file", success);
			int result = ftpClient.dele("france.xml");
			// 250 and 221 are the standard FTP replies for a completed file action and for closing
			// the control connection.
			assertEquals("wrong delete result", result, 250);
			result = ftpClient.quit();
			assertEquals("wrong quit result", result, 221);
		}
		finally
		{
			// Stopping in finally keeps the listening thread from outliving a failed test.
			if (server != null) server.stopServer();
			FileHelper.deleteNoThrow(sourceFile);
		}
	}

	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { TestFTPServerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Get the test suite for this test class.
	 *
	 * @return a <code>Test</code> value
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new TestFTPServerTest("testFTPServer"));

		if (testType != null
			|| newSuite == null
			|| newSuite.countTestCases() < 1 )
		{
			newSuite = getSpecificTestMethods(TestFTPServerTest.class);
		}
		return newSuite;
	}
}
