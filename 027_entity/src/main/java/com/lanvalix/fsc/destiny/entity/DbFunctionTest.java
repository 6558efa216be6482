/*
 * Runs CircCatAdmin SQL functions through the JDBC connection held by the shared EntityTestSetup
 * and checks each single result against an expected value. suite() builds that setup and stores it
 * in the static field, so the tests only work when run through suite() or main().
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.data.TestCategory;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DbFunctionTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Assigned only in suite(); each test reads its connection and site ID from here.
	 */
	private static EntityTestSetup setup = null;


	/**
	 * Constructor for DbFunctionTest.
	 * @param name
	 */

	public DbFunctionTest (String name)
	{
		super(name);
	}

	@Override
	protected void setUp () throws Exception
	{
		super.setUp();
	}

	@Override
	protected void tearDown () throws Exception
	{
		super.tearDown();
	}

	public void testIsEmptyString () throws Exception
	{
		// Each value is spliced straight into the SELECT as a SQL literal, so strings carry their
		// own quotes and NULL is the bare keyword.
		String[] TEST_VALUES = { "'    999.99'", "''", "NULL", "'999'" };
		// One flag per TEST_VALUES entry by position: a blank-padded number or '999' counts as not
		// empty (0), while an empty string and NULL both count as empty (1).
		int[] EXPECTED_RESULT = { 0, 1, 1, 0 };
		
		for(int index = 0; index < TEST_VALUES.length; index++)
		{
			assertEquals(TEST_VALUES[index],
						 EXPECTED_RESULT[index],
						 DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT CircCatAdmin.IsEmptyString(" + TEST_VALUES[index] + ")"));
		}
	}
	
	public void testIsEmptyInt() throws Exception
	{
		String[] TEST_VALUES = { "NULL", "99", "0" };
		// Only NULL is expected to count as empty; zero is a real value, so "0" gives 0 just like
		// "99".
		int[] EXPECTED_RESULT = { 1, 0, 0 };
		
		for(int index = 0; index < TEST_VALUES.length; index++)
		{
			assertEquals(TEST_VALUES[index],
						 EXPECTED_RESULT[index],
						 DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT CircCatAdmin.IsEmptyInt(" + TEST_VALUES[index] + ")"));
		}
	}
	
	public void testGetCategoryNames() throws Exception
	{
		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();
		// create bib and 3 copies ... one copy will have no Categories
		TestBib bib = new TestBib();
		TestCopy[] copies = TestCopy.createArray(3);
		List rows;
		String[] row;
		String actual;
		// Starts null so the finally block can still pass it on if category creation fails before
		// the array is built.
		Long[] categories = null;

		try
		{	
			setup.add(bib, siteID);
			TestCopyHelper.addCopies(siteID, bib, copies );	
			
			// create two categories and attach one to a copy and both to another
			categories = new Long []{
							TestCategory.addCategory(siteID, "Ralph's Category"),
							TestCategory.addCategory(siteID, "Michael's Category")
							};
			TestCategory.attachCopyToCategory(copies[1].ID, categories[0]);
			TestCategory.attachCopyToCategory(copies[2].ID, categories[0]);
			TestCategory.attachCopyToCategory(copies[2].ID, categories[1]);
			
		    // Copy 0 has no categories, so one row holding an empty string is expected, not zero
		    // rows.
		    rows = DbUtilCommon.getQueryRowsAsList(
			        conn, 
			        "SELECT CircCatAdmin.getCategoryNames(" + copies[0].ID +", null, null)");
			assertEquals(1, rows.size());
			row = (String[]) rows.get(0);
			actual = row[0];
			assertEquals("", actual);

		    rows = DbUtilCommon.getQueryRowsAsList(
			        conn, 
			        "SELECT CircCatAdmin.getCategoryNames(" + copies[1].ID +", null, null)");
			assertEquals(1, rows.size());
			row = (String[]) rows.get(0);
			actual = row[0];
			assertEquals("Ralph's Category", actual);

		    rows = DbUtilCommon.getQueryRowsAsList(
			        conn, 
			        "SELECT CircCatAdmin.getCategoryNames(" + copies[2].ID +", null, null)");
			assertEquals(1, rows.size());
			row = (String[]) rows.get(0);
			actual = row[0];
			// With both categories attached, the names come back joined by ", " with Michael's
			// first, though Ralph's was created first.
			assertEquals("Michael's Category, Ralph's Category", actual);

		}
		finally
		{
			// Runs even when an assertion fails, so the added rows don't linger into later tests.
			setup.remove(copies);
			setup.remove(bib);
			TestCategory.removeCategories( categories);
		}
		
	}
	
	/**
	 * Use this main in your IDE, ok?
	 * @param args
	 */
	public static void main (String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = {(DbFunctionTest.class).getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite ()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// newSuite was just created empty, so countTestCases() is 0 and this branch always runs,
		// letting getSpecificTestMethods choose the methods whatever test_type holds.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(DbFunctionTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		
		return setup;
	}
	
}
