/*
 * Checks FileHelper.isXMLFile, called with "UTF-8", against a series of contents written into one
 * temporary file. The contents are XML with and without a leading UTF-8 byte order mark, the same
 * ASCII text produced by several charsets, an empty file, CSV text, a bare declaration prefix, a
 * single letter and a longer document. Each write with false replaces the contents and each write
 * with true appends, so the mark goes in first and the body follows it. The finally block deletes
 * the file.
 */
package com.lanvalix.fsc.common;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * begin-user-doc An automated JUnit test for FileHelper
 * 
 * end-user-doc
 */
public class FileHelperTest extends TestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * begin-user-doc Constructor end-user-doc
	 */
	public FileHelperTest(String name) {
		super(name);
	}

	public void setup() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testIsXMLFile() throws Exception {
		File file = File.createTempFile("foo", ".xml");
		final byte[] UTF_8_BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
		final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"><foo/>";

		try {
			FileHelper.write(UTF_8_BOM, file, false);
			FileHelper.write(XML.getBytes("UTF-8"), file, true);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			FileHelper.write(XML.getBytes("UTF-8"), file, false);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			// The text is pure ASCII, so ISO-8859-1, windows-1256, windows-1252 and MacRoman all
			// give the same bytes as UTF-8, and each of these cases must still be accepted.
			FileHelper.write(XML.getBytes("ISO-8859-1"), file, false);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			FileHelper.write(XML.getBytes("windows-1256"), file, false);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));


			FileHelper.write(XML.getBytes("windows-1252"), file, false);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			FileHelper.write(XML.getBytes("MacRoman"), file, false);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			// Empty content must be rejected, as must the CSV line that follows.
			FileHelper.write(new byte[0], file, false);
			assertFalse("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			final String CSV = "Walter, 12, \"This is a String\"";
			FileHelper.write(CSV.getBytes("UTF-8"), file, false);
			assertFalse("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			// The declaration start alone, cut off inside the encoding attribute, is accepted
			// after the mark, whereas a single letter is not.
			final String HEADER = "<?xml version=\"1.0\" encoding=\"";
			FileHelper.write(UTF_8_BOM, file, false);
			FileHelper.write(HEADER.getBytes("UTF-8"), file, true);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			final String LETTER = "a";
			FileHelper.write(UTF_8_BOM, file, false);
			FileHelper.write(LETTER.getBytes("UTF-8"), file, true);
			assertFalse("xml validation", FileHelper.isXMLFile(file, "UTF-8"));

			final String XML3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"><foo>01234567890123456789012345678901234567890123456789</foo>";
			FileHelper.write(UTF_8_BOM, file, false);
			FileHelper.write(XML3.getBytes("UTF-8"), file, true);
			assertTrue("xml validation", FileHelper.isXMLFile(file, "UTF-8"));
		} finally {
			file.delete();
		}
	}

	/**
	 * begin-user-doc Execute the test cases in console mode End-user-doc
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String[] s = { "-noloading", FileHelperTest.class.getName() };
		TestRunner.main(s);
	}

	/**
	 * begin-user-doc Returns the test suite end-user-doc
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// testIsXMLFile is added by name, so the suite is not empty. Without the test_type
		// property only that test runs; with it, the suite is rebuilt from all test methods of the
		// class.
		newSuite.addTest(new FileHelperTest("testIsXMLFile"));

		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = new TestSuite(FileHelperTest.class);
		}
		return new CommonUtilsTestSetup(newSuite);
	}
}
