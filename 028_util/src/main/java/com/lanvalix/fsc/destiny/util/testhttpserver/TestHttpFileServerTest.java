package com.lanvalix.fsc.destiny.util.testhttpserver;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public final class TestHttpFileServerTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public TestHttpFileServerTest(String name) {
		super(name);
	}

	/**
	 * 
	 * @throws Exception
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * 
	 * @throws Exception
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testDownloadFile_Get() throws Exception {
		TestHttpFileServer server = new TestHttpFileServer();
		final String TEST_STRING = "This is a test file";
		final String TEST_PATH = "somePath/test.txt";
		File file = FileHelper.createTempFile("test", "txt");
		FileHelper.write(TEST_STRING, file, "UTF-8", false);
		try {
			// add the file path AND map it to the virtual path
			server.addFilePath(TEST_PATH, file, "text/xml");
			server.startServer();

			// verify that the file is found
			URL url = new URL("HTTP://127.0.0.1:" + server.getPort() + "/"
					+ TEST_PATH);
			HttpClient client = new HttpClient();
			HostConfiguration hc = client.getHostConfiguration();
			// Host, port and protocol go on the HostConfiguration, so the method itself carries
			// only the path "/somePath/test.txt".
			hc.setHost(url.getHost(), url.getPort(), url.getProtocol());
			GetMethod method = new GetMethod(url.getPath());
			int statusCode = client.executeMethod(method);
			assertEquals("failed status", 200,
					statusCode);
			String responseBody = method.getResponseBodyAsString();
			// The body must equal the UTF-8 text written above exactly, with nothing appended.
			assertEquals("file contents bad", TEST_STRING, responseBody);
		}
		finally {
			server.stopServer();
			if (file != null) {
				file.delete();
			}
		}
	}

	public void testDownloadFile_Post() throws Exception {
		TestHttpFileServer server = new TestHttpFileServer();
		final String TEST_STRING = "This is a test file";
		final String TEST_PATH = "somePath/test.txt";
		File file = FileHelper.createTempFile("test", "txt");
		FileHelper.write(TEST_STRING, file, "UTF-8", false);
		try {
			// add the file path AND map it to the virtual path
			server.addFilePath(TEST_PATH, file, "text/xml");
			server.startServer();

			// verify that the file is found
			URL url = new URL("HTTP://127.0.0.1:" + server.getPort() + "/"
					+ TEST_PATH);
			HttpClient client = new HttpClient();
			HostConfiguration hc = client.getHostConfiguration();
			hc.setHost(url.getHost(), url.getPort(), url.getProtocol());
			// Same exchange as the GET test but as a POST with no body; the server must still
			// answer with the file contents.
			PostMethod method = new PostMethod(url.getPath());
			int statusCode = client.executeMethod(method);
			assertEquals("failed status", 200,
					statusCode);
			String responseBody = method.getResponseBodyAsString();
			assertEquals("file contents bad", TEST_STRING, responseBody);
		}
		finally {
			server.stopServer();
			if (file != null) {
				file.delete();
			}
		}
	}

	public void testDownloadFile_FileNotFound() throws Exception {
		TestHttpFileServer server = new TestHttpFileServer();
		try {
			server.startServer();

			// verify that an unmapped file is not found
			URL url = new URL("HTTP://127.0.0.1:" + server.getPort()
					+ "/dummy.txt");
			HttpClient client = new HttpClient();
			HostConfiguration hc = client.getHostConfiguration();
			hc.setHost(url.getHost(), url.getPort(), url.getProtocol());
			PostMethod method = new PostMethod(url.getPath());
			int statusCode = client.executeMethod(method);
			assertEquals("failed status", 404,
					statusCode);
		} finally {
			server.stopServer();
		}
	}

	public void testHttpHeadRequestSupport() throws Exception {
		TestHttpFileServer server = new TestHttpFileServer();
		final String TEST_STRING = "This is a test file";
		final String TEST_PATH = "somePath/test.txt";
		File file = FileHelper.createTempFile("test", "txt");
		FileHelper.write(TEST_STRING, file, "UTF-8", false);
		try {
			// add the file path AND map it to the virtual path
			server.addFilePath(TEST_PATH, file, "text/xml");
			server.startServer();

			// verify that the file is found
			URL url = new URL("HTTP://127.0.0.1:" + server.getPort() + "/"
					+ TEST_PATH);
			HttpClient client = new HttpClient();
			HostConfiguration hc = client.getHostConfiguration();
			hc.setHost(url.getHost(), url.getPort(), url.getProtocol());
			HeadMethod method = new HeadMethod(url.getPath());
			int statusCode = client.executeMethod(method);
			assertEquals("failed status", 200,
					statusCode);

			// get the headers
			Header header = method.getResponseHeader("Content-Length");
			// "This is a test file" is 19 ASCII characters, so written as UTF-8 both the file
			// length and the expected Content-Length are 19.
			assertEquals("wrong response header", String.valueOf(file.length()),
					header.getValue());
			header = method.getResponseHeader("Content-Type");
			// The content type comes from the addFilePath argument, not from the .txt file name.
			assertEquals("wrong response header", "text/xml", header.getValue());
			header = method.getResponseHeader("Content-Location");
			// Content-Location must echo the full request URL, including scheme, host, port and
			// path.
			assertEquals("wrong response header", url.toString(), header
					.getValue());
			header = method.getResponseHeader("Last-Modified");
			// The expected text is rebuilt from the file's own timestamp with the format in
			// buildLastModifiedString.
			assertEquals("wrong response header", buildLastModifiedString(file),
					header.getValue());
			header = method.getResponseHeader("Accept-Ranges");
			assertEquals("wrong response header", "bytes", header.getValue());
			header = method.getResponseHeader("Server");
			assertEquals("wrong response header", "TestHttpFileServer", header
					.getValue());
			header = method.getResponseHeader("Date");
			// Only presence is checked, since this value changes with every request.
			assertNotNull("wrong response header", header.getValue());
		}
		finally {
			server.stopServer();
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Formats the file's last-modified time as expected in the
	 * Last-Modified response header.
	 * 
	 * @param file
	 * @return
	 */
	public static String buildLastModifiedString(File file) {
		// A SimpleDateFormat built this way uses the JVM's default locale and time zone, so the
		// day and month names and the zone abbreviation follow those settings. The header
		// assertion passes only if the server produces the same text.
		DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
		return format.format(new Date(file.lastModified()));
	}

	/**
	 * For command line test running.
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Tell log4j to configure itself the Destiny way
		DestinyConfigurator.configure();
		String[] testCaseName = { TestHttpFileServerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// When test_type is unset, the suite holds only the not-found test. When it is set, the
		// suite is rebuilt through getSpecificTestMethods. The null and count checks cannot be
		// true here because one test was just added.
		newSuite.addTest(new TestHttpFileServerTest("testDownloadFile_FileNotFound"));
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TestHttpFileServerTest.class);
		}
		return newSuite;
	}

}
