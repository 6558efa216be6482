/*
 * Checks that TableExtractor turns a table's rows into a text file named table-<table>.txt in
 * java.io.tmpdir, and that it produces no file for a table without rows. Each test creates
 * MY_LITTLE_TABLE, runs processTable, checks the result and drops the table in a finally block.
 * The static setup holds the shared connection and the tracking of added entities. It is assigned
 * only in suite(), so the tests depend on being run through that suite.
 */
package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests <code>TableExtractor</code>.
 * 
 * @see TableExtractor
 */
public final class TableExtractorTest extends DestinyTestCase {
	
	/** The type of test run all */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/** Whether this test can be run standalone */
	public static final boolean RUNS_STANDALONE = true;
	
	/** The <code>Logger</code> */
	private Logger logger = Logger.getLogger(TableExtractorTest.class);
	
	/** The Setup */
	private static BaseTestSetup setup = null;

	/**
	 * Constructor.
	 * 
	 * @param testName
	 */
	public TableExtractorTest(String testName) {
		super(testName);
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Tests <code>processTable()</code> functionality.
	 */
	public void testGetTableContents() throws Exception
	{
		TestDistrictUser du = TestDistrictUser.getInstance(false, true, false, true, false);
		String tmpDir = System.getProperty("java.io.tmpdir");
		// The expected output file is placed in this directory, so it is created if missing; the
		// result of mkdir is ignored when it already exists.
		new File(tmpDir).mkdir();
		File f = null;
		BufferedReader bf = null;
		final String TABLE_NAME = "MY_LITTLE_TABLE";
		// Captured once, so the inserted value and the expected output line come from the same
		// instant.
		final Timestamp NOW = TimestampHelper.getNow();
		
		try
		{
			// create table and write some data
			setup.trackAdds();
			// trackAdds is called before add so that removeAdds in the finally block can undo the
			// added user.
			setup.add(du);
			DbUtil.executeUpdate(setup.getConnection(), "CREATE TABLE MY_LITTLE_TABLE (intField INT PRIMARY KEY, stringField VARCHAR(100), timestampField DATETIME)");
			// The embedded double quotes must appear verbatim in the output, as the stringField
			// assertion below checks.
			DbUtil.executeUpdate(setup.getConnection(), "INSERT INTO MY_LITTLE_TABLE (intField, stringField, timestampField) VALUES(500, 'More \"testing\" gibberish', " + TimestampHelper.makeLiteralForDatabase(NOW) + ")");
			// The second row covers edge values: an empty string is expected as nothing after the
			// colon, and a null timestamp as the text null.
			DbUtil.executeUpdate(setup.getConnection(), "INSERT INTO MY_LITTLE_TABLE (intField, stringField, timestampField) VALUES(501, '', null)");
			
			// get the data as text
			Connection conn = setup.getConnection();
			TableExtractor te = new TableExtractor(logger, conn);
			f = te.processTable("MY_LITTLE_TABLE", "");
			// A separator is appended when java.io.tmpdir does not already end with one.
			if (!tmpDir.endsWith(File.separator))
				tmpDir = tmpDir + File.separator;
			assertEquals(tmpDir + "table-" + TABLE_NAME + ".txt", f.getAbsolutePath());
			// Each row is written as the table name, then one tab-indented "column: value" line
			// per column, with rows separated by a blank line.
			bf = FileHelper.getNewBufferedReader(f, "windows-1252");
			String line = bf.readLine();
			assertEquals(TABLE_NAME, line);
			line = bf.readLine();
			assertEquals("\t" + "intField" + ": " + "500", line);
			line = bf.readLine();
			assertEquals("\t" + "stringField" + ": " + "More \"testing\" gibberish", line);
			line = bf.readLine();
			assertEquals("\t" + "timestampField" + ": " + NOW.toString(), line);
			line = bf.readLine();
			// The blank line ends the first row's block, and the next block repeats the table
			// name.
			assertEquals("", line);
			line = bf.readLine();
			assertEquals(TABLE_NAME, line);
			line = bf.readLine();
			assertEquals("\t" + "intField" + ": " + "501", line);
			line = bf.readLine();
			assertEquals("\t" + "stringField" + ": " + "", line);
			line = bf.readLine();
			assertEquals("\t" + "timestampField" + ": " + "null", line);
		}
		finally
		{
			setup.removeAdds();
			// The reader is closed before its file is deleted, and both helpers swallow failures
			// so cleanup continues.
			FileHelper.closeNoThrow(bf);
			FileHelper.deleteNoThrow(f);
			// Dropping the table even after a failed assertion lets the next test create
			// MY_LITTLE_TABLE again.
			DbUtil.executeUpdate(setup.getConnection(), "DROP TABLE MY_LITTLE_TABLE");
		}
	}
	
	/**
	 * Tests <code>processTable()</code> functionality where a table is fine but has no data.
	 */
	public void testGetTableContents_TableNoData() throws Exception
	{
		TestDistrictUser du = TestDistrictUser.getInstance(false, true, false, true, false);
		String tmpDir = System.getProperty("java.io.tmpdir");
		new File(tmpDir).mkdir();
		File f = null;
		final String TABLE_NAME = "MY_LITTLE_TABLE";
		
		try
		{
			// create an empty table
			setup.trackAdds();
			setup.add(du);
			DbUtil.executeUpdate(setup.getConnection(), "CREATE TABLE MY_LITTLE_TABLE (intField INT PRIMARY KEY, stringField VARCHAR(100), timestampField DATETIME)");
			
			// get the data as text which should be nothing
			Connection conn = setup.getConnection();
			TableExtractor te = new TableExtractor(logger, conn);
			f = te.processTable("MY_LITTLE_TABLE", "");
			if (!tmpDir.endsWith(File.separator))
				tmpDir = tmpDir + File.separator;
			// A null File means processTable produced nothing for the empty table; the path is
			// used only in the failure message.
			assertNull(tmpDir + "table-" + TABLE_NAME + ".txt" + " should not have been created", f);
		}
		finally
		{
			setup.removeAdds();
			DbUtil.executeUpdate(setup.getConnection(), "DROP TABLE MY_LITTLE_TABLE");
		}
	}
	
	/**
	 * Runs this test case standalone.
	 */
	public static void main(String argv[])
	{
		DestinyConfigurator.configure();
		String[] testCaseName = {TableExtractorTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of tests to run.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// add in your tests here
		newSuite.addTest(new TableExtractorTest("testGetTableContents_TableNoData"));
		// if no tests add all tests
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			// Any test_type value, even an empty one, replaces the suite with the methods chosen
			// by getSpecificTestMethods.
			newSuite = DestinyTestCase.getSpecificTestMethods(TableExtractorTest.class);
		}
		// Wrapping the suite assigns the static setup that both tests use.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}

}
