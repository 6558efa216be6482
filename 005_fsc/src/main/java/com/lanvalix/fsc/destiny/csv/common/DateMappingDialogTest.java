/*
 * JUnit 3 tests that check what DateMappingDialog returns for a sample date string, either for one
 * pattern or for a whole group of patterns. Each result is expected to be a pair: the pattern
 * itself, then the date written as MM/dd/yyyy, or null. Each test builds its own dialog with a
 * null parent, so setUp and tearDown only pass through to TestCase. suite() and main() let the
 * class run on its own in the text runner.
 */
package com.lanvalix.fsc.destiny.csv.common;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DateMappingDialogTest extends TestCase
{
	public static final String			TEST_ALL_TEST_TYPE			= "UNIT";
	public static final String			TEST_MODE					= "DISTRICT";


	public DateMappingDialogTest(String name)
	{
		super(name);
	}


	@Override
	@SuppressWarnings("unused")
	public void setUp() throws Exception
	{
		super.setUp();
	}


	@Override
	@SuppressWarnings("unused")
	public void tearDown() throws Exception
	{
		super.tearDown();
	}


	@SuppressWarnings("unused")
	public void testGetDestinyFormattedDate() throws Exception
	{
		// Element 0 must echo the pattern passed in, and element 1 must hold the date rewritten as
		// MM/dd/yyyy; for example, 20070102 read as yyyyMMdd gives 01/02/2007. Howk is not a
		// usable pattern, so the test expects the pattern back with a null date rather than an
		// exception.
		DateMappingDialog dlg = new DateMappingDialog(null);

		Assert.assertEquals("yyyyMMdd", dlg.getDestinyFormattedDate("20070102", "yyyyMMdd")[0]);
		Assert.assertEquals("01/02/2007", dlg.getDestinyFormattedDate("20070102", "yyyyMMdd")[1]);
		Assert.assertEquals("01/02/1974", dlg.getDestinyFormattedDate("January 2, 1974", "MMMM d, yyyy")[1]);
		Assert.assertEquals("Howk", dlg.getDestinyFormattedDate("20070102", "Howk")[0]);
		Assert.assertNull(dlg.getDestinyFormattedDate("20070102", "Howk")[1]);
	}



	@SuppressWarnings("unused")
	public void testGetDestinyFormattedDateTableYMD_Together() throws Exception
	{

		DateMappingDialog dlg = new DateMappingDialog(null);
		// Group 2 is expected to list 26 year-month-day patterns in the same order as
		// PATTERN_YMD_ARRAY in DateMappingOutDialog. A pattern that does not fit the layout need
		// not give null: for yyMMd the expected 07/17/2023 results from splitting 20071112 into
		// 20, 07 and 1112, and day 1112 counted from July 2020 rolls forward to 17 July 2023.
		String[][] results = dlg.getDestinyFormattedDateTable("20071112", 2);
		String[][] expected =
			{
				{ "yyMMd",				"07/17/2023" },
				{ "yyMMdd",				"07/17/2023" },
				{ "yyyyMMd",			"11/12/2007" },
				{ "yyyyMMdd",			"11/12/2007" },
				{ "yy-M-d",				null },
				{ "yy-M-dd",			null },
				{ "yy-MM-d",			null },
				{ "yy-MM-dd",			null },
				{ "yyyy-M-d",			null },
				{ "yyyy-MM-dd",			null },
				{ "yyyy-M-d",			null },
				{ "yyyy-MM-dd",			null },
				{ "yy/M/d",				null },
				{ "yy/M/dd",			null },
				{ "yy/MM/d",			null },
				{ "yy/MM/dd",			null },
				{ "yyyy/M/d",			null },
				{ "yyyy/M/dd",			null },
				{ "yyyy/MM/d",			null },
				{ "yyyy/MM/dd",			null },
				{ "yy M d",				null },
				{ "yy M dd",			null },
				{ "yy MM d",			null },
				{ "yy MM dd",			null },
				{ "yyyy MM d",			null },
				{ "yyyy MM dd",			null },
			};

		// Only the expected rows are checked, so extra rows in the result would still pass; the
		// message names the row and column of the first mismatch.
		for (int i = 0; i < expected.length; i++)
		{
			for (int j = 0; j < expected[i].length; j++)
			{
				Assert.assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
			}
		}
	}


	@SuppressWarnings("unused")
	public void testGetDestinyFormattedDateTableYMD_Dashes() throws Exception
	{

		DateMappingDialog dlg = new DateMappingDialog(null);
		// With dashes, every dash pattern is expected to give 11/12/2007, the yy ones included,
		// because a two-digit year followed by a separator takes all four digits of 2007. The
		// undelimited patterns still give odd dates: yyMMd reads 20, 07 and -11, which is 11 days
		// before 1 July 2020, that is 06/19/2020.
		String[][] results = dlg.getDestinyFormattedDateTable("2007-11-12", 2);
		String[][] expected =
			{
				{ "yyMMd",				"06/19/2020" },
				{ "yyMMdd",				"06/19/2020" },
				{ "yyyyMMd",			"11/01/2006" },
				{ "yyyyMMdd",			"11/01/2006" },
				{ "yy-M-d",				"11/12/2007" },
				{ "yy-M-dd",			"11/12/2007" },
				{ "yy-MM-d",			"11/12/2007" },
				{ "yy-MM-dd",			"11/12/2007" },
				{ "yyyy-M-d",			"11/12/2007" },
				{ "yyyy-MM-dd",			"11/12/2007" },
				{ "yyyy-M-d",			"11/12/2007" },
				{ "yyyy-MM-dd",			"11/12/2007" },
				{ "yy/M/d",				null },
				{ "yy/M/dd",			null },
				{ "yy/MM/d",			null },
				{ "yy/MM/dd",			null },
				{ "yyyy/M/d",			null },
				{ "yyyy/M/dd",			null },
				{ "yyyy/MM/d",			null },
				{ "yyyy/MM/dd",			null },
				{ "yy M d",				null },
				{ "yy M dd",			null },
				{ "yy MM d",			null },
				{ "yy MM dd",			null },
				{ "yyyy MM d",			null },
				{ "yyyy MM dd",			null },
			};

		for (int i = 0; i < expected.length; i++)
		{
			for (int j = 0; j < expected[i].length; j++)
			{
				Assert.assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
			}
		}
	}


	@SuppressWarnings("unused")
	public void testGetDestinyFormattedDateTableYMD_Slashes() throws Exception
	{

		DateMappingDialog dlg = new DateMappingDialog(null);
		// Slashes stop every undelimited and dash pattern, so only the eight slash rows are
		// expected to carry a date.
		String[][] results = dlg.getDestinyFormattedDateTable("2007/11/12", 2);
		String[][] expected =
			{
				{ "yyMMd",				null },
				{ "yyMMdd",				null },
				{ "yyyyMMd",			null },
				{ "yyyyMMdd",			null },
				{ "yy-M-d",				null },
				{ "yy-M-dd",			null },
				{ "yy-MM-d",			null },
				{ "yy-MM-dd",			null },
				{ "yyyy-M-d",			null },
				{ "yyyy-MM-dd",			null },
				{ "yyyy-M-d",			null },
				{ "yyyy-MM-dd",			null },
				{ "yy/M/d",				"11/12/2007" },
				{ "yy/M/dd",			"11/12/2007" },
				{ "yy/MM/d",			"11/12/2007" },
				{ "yy/MM/dd",			"11/12/2007" },
				{ "yyyy/M/d",			"11/12/2007" },
				{ "yyyy/M/dd",			"11/12/2007" },
				{ "yyyy/MM/d",			"11/12/2007" },
				{ "yyyy/MM/dd",			"11/12/2007" },
				{ "yy M d",				null },
				{ "yy M dd",			null },
				{ "yy MM d",			null },
				{ "yy MM dd",			null },
				{ "yyyy MM d",			null },
				{ "yyyy MM dd",			null },
			};

		for (int i = 0; i < expected.length; i++)
		{
			for (int j = 0; j < expected[i].length; j++)
			{
				Assert.assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
			}
		}
	}



	@SuppressWarnings("unused")
	public void testGetDestinyFormattedDateTableYMD_Spaces() throws Exception
	{

		DateMappingDialog dlg = new DateMappingDialog(null);
		// Besides the six space patterns, the undelimited patterns are expected to yield a date
		// here rather than null, such as 01/01/2007 for yyyyMMd.
		String[][] results = dlg.getDestinyFormattedDateTable("2007 11 12", 2);
		String[][] expected =
			{
				{ "yyMMd",				"07/11/2020" },
				{ "yyMMdd",				"07/11/2020" },
				{ "yyyyMMd",			"01/01/2007" },
				{ "yyyyMMdd",			"01/01/2007" },
				{ "yy-M-d",				null },
				{ "yy-M-dd",			null },
				{ "yy-MM-d",			null },
				{ "yy-MM-dd",			null },
				{ "yyyy-M-d",			null },
				{ "yyyy-MM-dd",			null },
				{ "yyyy-M-d",			null },
				{ "yyyy-MM-dd",			null },
				{ "yy/M/d",				null },
				{ "yy/M/dd",			null },
				{ "yy/MM/d",			null },
				{ "yy/MM/dd",			null },
				{ "yyyy/M/d",			null },
				{ "yyyy/M/dd",			null },
				{ "yyyy/MM/d",			null },
				{ "yyyy/MM/dd",			null },
				{ "yy M d",				"11/12/2007" },
				{ "yy M dd",			"11/12/2007" },
				{ "yy MM d",			"11/12/2007" },
				{ "yy MM dd",			"11/12/2007" },
				{ "yyyy MM d",			"11/12/2007" },
				{ "yyyy MM dd",			"11/12/2007" },
			};

		for (int i = 0; i < expected.length; i++)
		{
			for (int j = 0; j < expected[i].length; j++)
			{
				Assert.assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
			}
		}
	}








	@SuppressWarnings("unused")
	public void testGetDestinyFormattedDateTableMDY() throws Exception
	{

		DateMappingDialog dlg = new DateMappingDialog(null);
		// Group 0 is expected to begin with the 34 month-day-year patterns, ending in month-name
		// forms. For MMddyy the last field takes the remaining 2007 whole, so 11122007 is expected
		// as 11/12/2007, while every delimited pattern gives null.
		String[][] results = dlg.getDestinyFormattedDateTable("11122007", 0);
		String[][] expected =
			{
				{ "MMddyy",				"11/12/2007" },
				{ "MMddyyyy",			"11/12/2007" },
				{ "M-d-yy",				null },
				{ "M-dd-yy",			null },
				{ "MM-d-yy",			null },
				{ "MM-dd-yy",			null },
				{ "M-d-yyyy",			null },
				{ "M-dd-yyyy",			null },
				{ "MM-d-yyyy",			null },
				{ "MM-dd-yyyy",			null },
				{ "M/d/yy",				null },
				{ "M/dd/yy",			null },
				{ "MM/d/yy",			null },
				{ "MM/dd/yy",			null },
				{ "M/d/yyyy",			null },
				{ "M/dd/yyyy",			null },
				{ "MM/d/yyyy",			null },
				{ "MM/dd/yyyy",			null },
				{ "M d yy",				null },
				{ "M dd yy",			null },
				{ "MM d yy",			null },
				{ "MM dd yy",			null },
				{ "M d yyyy",			null },
				{ "M dd yyyy",			null },
				{ "MM d yyyy",			null },
				{ "MM dd yyyy",			null },
				{ "MMMM d, yyyy",		null },
				{ "MMMM dd, yyyy",		null },
				{ "MMMM d, yy",			null },
				{ "MMMM dd, yy",		null },
				{ "MMM d, yyyy",		null },
				{ "MMM dd, yyyy",		null },
				{ "MMM d, yy",			null },
				{ "MMM dd, yy",			null },
			};

		for (int i = 0; i < expected.length; i++)
		{
			for (int j = 0; j < expected[i].length; j++)
			{
				Assert.assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
			}
		}
	}


	/* ////////////////////////////////////////////////////////////////////// *
	 * Unit Test Suite Generation Hook.
	 * ////////////////////////////////////////////////////////////////////// */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A newly built TestSuite holds no tests, so the second test is always true, and every
		// test method of this class is loaded whatever the test_type property holds.
		if ((testType != null) || newSuite.countTestCases() < 1)
		{
			newSuite = new TestSuite(DateMappingDialogTest.class);
		}
		return newSuite;
	}


	/* ////////////////////////////////////////////////////////////////////// *
	 * Generic Test Caller.
	 * ////////////////////////////////////////////////////////////////////// */
	public static void main(String[] args)
	{
		// Runs this class's suite in the JUnit text runner; -noloading tells the runner not to
		// load the test class through its own reloading class loader.
		String[] s = { "-noloading", DateMappingDialogTest.class.getName() };
		TestRunner.main(s);
	}

}
