/*
 * Runs one log entry through AutoUpdateFormatter and compares the formatter's whole output with a
 * fixed report string. The entry has no millis and carries a URL-encoded query string. It is fed
 * in with readEntry and read back once with getOutput. The expected text shows the parameters
 * decoded into tab-separated columns for customer number, version, OS and product flags, under a
 * count header.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

final public class AutoUpdateFormatterTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * The expected report uses carriage return plus line feed, and the output must match that byte
	 * for byte.
	 */
	public static final String CRLF = "\r\n";

	public AutoUpdateFormatterTest(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testFrontToBack() throws Exception
	{

		String URLs[] = {
				"No update found, Request: /update"
		};

		// Encoded values such as 9.0+%28rc21%29 must come out as 9.0 (rc21), so the test also
		// covers plus signs and percent escapes.
		String PARAMS[] = {
				"destinyVersion=9.0+%28rc21%29&clientDomain=upper-circ&osDescription=Windows+2003+" +
				"Standard+Edition&customerNumber=3559780&productTypeLibrary=true&productTypeTextbook=false" +
				"&productTypeAsset=false&productTypeMedia=false"
		};

		AutoUpdateFormatter frmt = new AutoUpdateFormatter(9999);

		LogEntryObject[] data = new LogEntryObject[1];
		for(int i = 0; i < data.length; i++)
		{
			data[i] = new LogEntryObject();
			data[i].setNdc("()");
			data[i].setUrl(URLs[i]);
			// The millis value is null, so the formatter must accept entries that carry no timing.
			data[i].setMillis(null);
			data[i].setUrlParams(PARAMS[i]);

			frmt.readEntry(data[i]);
		}

		String result = frmt.getOutput();

		// The header says 1 out of 1 entries because one entry was read. The OS value is padded
		// with dots, and the flags appear in LIBRARY, TEXTBOOK, ASSET, MEDIA column order.
		String EXPECTED = CRLF +
			"Displaying " + data.length + " out of " + data.length + " entries." + CRLF +
			"CUSTOMER NUMBER\tDESTINY VERSION\tOS\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tLIBRARY\tTEXTBOOK\tASSET\tMEDIA" + CRLF +
			"3559780\t\t\t9.0 (rc21)\t\tWindows 2003 Standard Edition...................................................\ttrue\tfalse\t\tfalse\tfalse" + CRLF;

		assertEquals(EXPECTED, result);
	}

	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[] { AutoUpdateFormatterTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite suite = new TestSuite();
		suite.addTest(new AutoUpdateFormatterTest( "testFrontToBack" ));

		// With no test_type system property, the suite holding testFrontToBack is returned.
		// Otherwise the choice of tests is left to DestinyTestCase.getSpecificTestMethods.
		if(testType == null && suite != null && suite.countTestCases() >= 1)
			return suite;
		else
			return DestinyTestCase.getSpecificTestMethods(AutoUpdateFormatterTest.class);
	}

}
