/*
 * Tests the HomeGroup entity in three ways: create and read back, update with sort-name derivation
 * and length truncation, and deletion along with its owning ConfigSite. The create and update
 * tests use the default site from the static EntityTestSetup built in suite() and remove their
 * group in finally with EJBHelper.removeNoThrow. The cascade test makes its own ConfigSite and
 * removes it in finally through EntityTestSetup.removeSiteBackDoor.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestHomeHelper;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class HomeGroupTest extends DestinyTestCase 
{
	// We want this test to be run whenever
	// All Tests are run.
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned only in suite(); the tests read its site ID and connection from it.
	 */
	private static EntityTestSetup setup = null;

	public HomeGroupTest(String name) 
	{
		super(name);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();

		
		
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testCreate() throws Exception 
	{
		HomeGroup hg=null;
		try
		{
			hg = HomeGroup.create(setup.getSiteID(), 10, "Description");
			HomeGroup lookup = HomeGroup.findByPrimaryKey(hg.getGroupID());
			assertNotNull("Couldn't find created home group", lookup);
			assertEquals(setup.getSiteID(),lookup.getSiteID());
			assertEquals(10,lookup.getSortOrder());
			assertEquals("Description",lookup.getGroupName());
			// The sortable name is the group name in upper case: "Description" gives
			// "DESCRIPTION".
			assertEquals("DESCRIPTION",lookup.getGroupNameSortable());
		}
		finally
		{
			// After this removal the site must hold no HomeGroup rows, which the count query after
			// the finally block checks.
			EJBHelper.removeNoThrow(hg);
		}
		
		// Confirm we're left with no records
		assertEquals(0L,DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM HOMEGROUP WHERE SITEID = "+setup.getSiteID()));
		
		
	}
	
	public void testUpdate() throws Exception 
	{
		HomeGroup hg = null;
		try
		{
			hg = HomeGroup.create(setup.getSiteID(), 10, "Description");
			HomeGroup lookup = HomeGroup.findByPrimaryKey(hg.getGroupID());
			//Try to update it
			lookup.setSortOrder(20);
			lookup.setGroupName("Des'cription X"); //Check for base sanitization too
			lookup = EJBHelper.update(lookup);
			
			lookup = HomeGroup.findByPrimaryKey(lookup.getGroupID());
			assertEquals(20,lookup.getSortOrder());
			assertEquals("Des'cription X",lookup.getGroupName());
			// In the sortable form the apostrophe is dropped and the letters are upper-cased, so
			// "Des'cription X" gives "DESCRIPTION X". The displayed name keeps the apostrophe.
			assertEquals("DESCRIPTION X",lookup.getGroupNameSortable());
			
			
			// Now check it cuts off at max length
			String massiveChars = RandomHelper.getChars(100); // This is > larger than 50 (field max length)
			lookup.setGroupName(massiveChars);
			lookup = EJBHelper.update(lookup);
			lookup = HomeGroup.findByPrimaryKey(lookup.getGroupID());
			// Only the first 50 of the 100 random characters survive the update and reload.
			assertEquals(StringHelper.leftMost(massiveChars,50),lookup.getGroupName());
			
		}
		finally
		{
			EJBHelper.removeNoThrow(hg);
		}
		
	}
	
	public void testCascadeDeleteFromConfigSite() throws Exception
	{
		Long siteID = null;
		Long homeID = null;
		try
		{
			// A separate site is created so that deleting it leaves the shared setup site
			// untouched.
			ConfigSite cs = ConfigSite.create(RandomHelper.getChars(10), RandomHelper.getChars(5));
			siteID = cs.getSiteID();
			
			// The group is inserted on the new site through TestHomeHelper; the count query for
			// its GroupID must then give 1.
			homeID = TestHomeHelper.addHomeGroup(siteID, RandomHelper.getChars(10), 0);	
			String sql = "SELECT COUNT(*) FROM HomeGroup WHERE GroupID = "+homeID;
			HomeGroup home = HomeGroup.findByPrimaryKey(homeID);
			home.getGroupID();
			
			assertEquals(1L,DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Removing the site must also delete its home groups, so the same count query must
			// then give 0.
			ConfigSite.findByPrimaryKey(siteID).remove();
			
			// Confirm we don't have a homegroup
			assertEquals(0L,DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Also check with a find
			try
			{
				// Either the lookup or the read on the earlier home reference may throw. The test
				// passes only if ConcurrencyException reports the exception as coming from a
				// missing row. fail() throws an AssertionFailedError, which is an Error, so
				// catch(Exception) does not swallow it.
				HomeGroup.findByPrimaryKey(homeID);
				home.getGroupID();
				fail("Should not have found homegroup");
			}
			catch(Exception fex)
			{
				if (ConcurrencyException.isFromMissingDatabaseRow(fex))
				{
					// Expected
					homeID = null;
				}
				else
				{
					fail("Row should not be found");
				}
			}
			
			
		}
		finally
		{
			// Runs whether or not the checks pass, removing the test site by its ID.
			EntityTestSetup.removeSiteBackDoor(siteID);
		}
		
	
	}

	
	

	//-------------------------------------------------
	// the Test runners and listners are here
	//-------------------------------------------------  
  
  
	/**
	 * Creates a test suite using special tests settings.
	 * @return Test with test results information.
	 */
	public static Test suite()
	{
	  // override test method if this run is for all tests or just one type    
	  String testType = System.getProperty("test_type");
	  TestSuite newSuite = new TestSuite();
	  if (testType != null ||
		  (newSuite == null) ||
		  (newSuite.countTestCases() < 1) )
	  {
		 // A new TestSuite counts 0 tests, so the suite always comes from getSpecificTestMethods.
		 newSuite = getSpecificTestMethods(HomeGroupTest.class); // see DestinyTestCase
	  }
	 
	  //Create test setup and return value
	  setup = new EntityTestSetup(newSuite); 
	  // The wrapper returned here is the same object the tests reach through the static setup
	  // field.
	  return setup;
	}
  
	/**
	 * Runs the set of tests in this class.
	 * @param args standard arguments for the runner
	 */
	public static void main(String args[])
	{
		// Configures logging through DestinyConfigurator before the runner starts, when the class
		// is run directly.
		DestinyConfigurator.configure();
		// run the test cases in this class
		String[] testCaseName = {HomeGroupTest.class.getName()};
		// Passes this class's name to the runner so that only these tests run.
		DestinyTestRunner.main(testCaseName);
	}
	


}
