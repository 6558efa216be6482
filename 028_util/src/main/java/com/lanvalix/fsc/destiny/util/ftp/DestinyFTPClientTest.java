package com.lanvalix.fsc.destiny.util.ftp;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is a test case for the <code>DestinyFTPClient</code> class.
 *
 */
public class DestinyFTPClientTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Creates a new <code>DestinyFTPClientTest</code> instance.
	 *
	 * @param name a <code>String</code> value containing the test name.
	 */
	public DestinyFTPClientTest(String name)
	{
		super(name);
	}

	/**
	 * Test that FTP in test mode actually writes a local file.
	 *
	 * @exception Exception if an error occurs
	 */
	public void testFTPTestMode()
		throws Exception
	{
		File targetFile = FileHelper.createTempFile("testFTP", ".xml");
		String contents = RandomHelper.getChars(20);
		File sourceFile = FileHelper.createTempFileFromString(contents, "UTF-8");

		try
		{
			// Test mode is expected to write to the local path formed from the target's parent
			// directory and name, which is why the result can be read back from targetFile.
			DestinyFTPClient.uploadFile("DestinyFTPServer", null, null,
				sourceFile, targetFile.getParent(), targetFile.getName());
			String actualContents = FileHelper.getStringContentsFromFile(targetFile, "UTF-8");
			assertEquals("Wrong file contents", contents, actualContents);
		}
		finally
		{
			// Both temp files are deleted even when the upload or the assertion fails.
			FileHelper.deleteNoThrow(targetFile);
			FileHelper.deleteNoThrow(sourceFile);
		}
	}

	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { DestinyFTPClientTest.class.getName() };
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
		newSuite.addTest(new DestinyFTPClientTest("testFTPTestMode"));

		// A set test_type property replaces this fixed list with the methods from
		// getSpecificTestMethods.
		if (testType != null
			|| newSuite == null
			|| newSuite.countTestCases() < 1 )
		{
			newSuite = getSpecificTestMethods(DestinyFTPClientTest.class);
		}
		return newSuite;
	}
}
