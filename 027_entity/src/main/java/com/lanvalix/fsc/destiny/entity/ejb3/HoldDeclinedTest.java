/*
 * Exercises the HoldDeclined entity against a database. Each data test registers two sites, a
 * patron, a bib and a pending hold through the shared EntityTestSetup, records declines with
 * HoldDeclined.create, then reads them back with findByHoldID. The static setup field is assigned
 * only in suite(), so the tests depend on being run through that suite. Each data test calls
 * trackAdds before adding anything and removeAdds in finally, so its records are cleaned up even
 * when an assertion fails. testEquals uses no database and compares value objects only.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class HoldDeclinedTest extends DestinyTestCase
{
	// We want this test to be run whenever
	// All Tests are run.
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	//Allow this test to run under district context
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Shared by every test and null until suite() wraps the suite in an EntityTestSetup, which
	 * then supplies the sites, users and tracked adds and removals.
	 */
	private static EntityTestSetup setup = null;

	public HoldDeclinedTest(String name)
	{
		super(name);
	}
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testFindByHoldID() throws Exception
	{
		TestSite[] sites = TestSite.createArray(2);
		TestHoldTitle hold = null;
		TestPatron patron = TestPatron.getInstance();
		TestBib bib = new TestBib();
		try
		{
			// Must come before the adds so that removeAdds in the finally block covers everything
			// registered below.
			setup.trackAdds();
			setup.add(sites);
			// The patron is added at the first site and the bib at the second, so the hold links
			// records from two sites; the hold itself is added at the first site.
			setup.add(patron, sites[0]);
			setup.add(bib, sites[1]);
			hold = TestHoldTitle.createPending(patron, bib);
			setup.add(hold, sites[0]);
			
			HoldDeclinedVO hdv = HoldDeclinedVO.getInstance();
			hdv.setHoldID(hold.getHoldID());
			hdv.setSiteID(sites[0].getSiteID());
			hdv.setUserID(EntityTestSetup.getSiteAdminUserID(sites[0].getSiteID()));
			hdv.setCreated(TimestampHelper.getNow());
			HoldDeclined.create(hdv);
			
			// The same value object is reused with only the site, user and timestamp changed, so
			// the second create records a decline of the same hold by the other site.
			hdv.setSiteID(sites[1].getSiteID());
			hdv.setUserID(EntityTestSetup.getSiteAdminUserID(sites[1].getSiteID()));
			hdv.setCreated(TimestampHelper.getNow());
			HoldDeclined.create(hdv);
			
			// Both declines carry one hold ID, so the finder must return one entry per declining
			// site: 2 here.
			Collection c = HoldDeclined.findByHoldID(hold.getHoldID());

			assertEquals("number of sites", 2, c.size());
		}
		finally
		{
			setup.removeAdds();
		}
		
	}

	public void testFindByHoldIDWithNote() throws Exception
	{
		TestSite[] sites = TestSite.createArray(2);
		TestHoldTitle hold = null;
		TestPatron patron = TestPatron.getInstance();
		TestBib bib = new TestBib();
		try
		{
			setup.trackAdds();
			setup.add(sites);
			setup.add(patron, sites[0]);
			setup.add(bib, sites[1]);
			hold = TestHoldTitle.createPending(patron, bib);
			setup.add(hold, sites[0]);
			
			HoldDeclinedVO hdv = HoldDeclinedVO.getInstance();
			hdv.setHoldID(hold.getHoldID());
			hdv.setSiteID(sites[0].getSiteID());
			hdv.setDeclinedNote("\u00fd\u015f"); // Non-ASCII characters
			hdv.setUserID(EntityTestSetup.getSiteAdminUserID(sites[0].getSiteID()));
			// A week-old timestamp is used; the read-back checks only the hold ID, site ID and
			// note.
			hdv.setCreated(TimestampHelper.getLastWeek());
			HoldDeclined.create(hdv);
			
			Collection c = HoldDeclined.findByHoldID(hold.getHoldID());

			assertEquals("number of sites", 1, c.size());
			HoldDeclined result = (HoldDeclined) c.iterator().next();
			assertEquals("hold ID", hold.getHoldID(), result.getHoldID());
			assertEquals("site ID", sites[0].getSiteID(), result.getSiteID());
			// The note must survive the round trip through the database unchanged.
			assertEquals("note", "\u00fd\u015f", result.getDeclinedNote());
		}
		finally
		{
			setup.removeAdds();
		}		
	}

	
	/**
	 * hdv and hdv2 are built with the same hold ID 500, site ID 501 and note, while hdv1 differs
	 * in all three, so equals must be false for the first pair and true for the second.
	 */
	public void testEquals() throws Exception
	{
		
		HoldDeclinedVO hdv = HoldDeclinedVO.getInstance();
		hdv.setHoldID(500L);
		hdv.setSiteID(501L);
		hdv.setDeclinedNote("test note");
		
		HoldDeclinedVO hdv1 = HoldDeclinedVO.getInstance();
		hdv1.setHoldID(503L);
		hdv1.setSiteID(504L);
		hdv1.setDeclinedNote("test note second part");
		
		
		HoldDeclinedVO hdv2 = HoldDeclinedVO.getInstance();
		hdv2.setHoldID(500L);
		hdv2.setSiteID(501L);
		hdv2.setDeclinedNote("test note");
		
		assertFalse(hdv.equals(hdv1));
		assertTrue(hdv.equals(hdv2));
		
		
	}
	
	/** Test that removing a hold will cascade delete its HoldDeclined entries */
	public void testCascadeDeleteFromHold() throws Exception {
		TestSite[] sites = TestSite.createArray(2);
		TestHoldTitle hold = null;
		TestPatron patron = TestPatron.getInstance();
		TestBib bib = new TestBib();
		try
		{
			setup.trackAdds();
			setup.add(sites);
			setup.add(patron, sites[0]);
			setup.add(bib, sites[1]);
			hold = TestHoldTitle.createPending(patron, bib);
			setup.add(hold, sites[0]);
			
			HoldDeclinedVO hdv = HoldDeclinedVO.getInstance();
			hdv.setHoldID(hold.getHoldID());
			hdv.setSiteID(sites[0].getSiteID());
			hdv.setUserID(EntityTestSetup.getSiteAdminUserID(sites[0].getSiteID()));
			hdv.setCreated(TimestampHelper.getNow());
			HoldDeclined.create(hdv);
			
			
			Collection c = HoldDeclined.findByHoldID(hold.getHoldID());
			assertEquals("Should be an entry", 1, c.size());
			
			// Removes the hold directly. The follow-up find must then return no declines for that
			// hold ID, so a remaining row means the delete did not cascade.
			EntityTestSetup.remove(hold);
			
			c = HoldDeclined.findByHoldID(hold.getHoldID());
			assertEquals("CASCADE DELETE on Hold should have removed HoldDeclined entry", 0, c.size());
			
		
		}
		finally
		{
			setup.removeAdds();
		}
		
	}
	
	//-------------------------------------------------
	// the Test runners and listners are here
	//-------------------------------------------------	

	/**
	 * Runs the set of tests.
	 * @param args
	 */
	public static void main(String args[]) throws Exception
	{
		// run all of the test cases in this class
		String[] testCaseName = {HoldDeclinedTest.class.getName()};
		// Passes this class's name to DestinyTestRunner so that only these tests run.
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Creates a test runner with an inner class for setup and tear down
	 * for the tests in this file.
	 * @return Test with test results information.
	 */
	public static Test suite()
	{
		// override test method if this run is for all tests or just one type		
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
		// always taken: the suite always comes from getSpecificTestMethods, whether or not
		// test_type is set.
		if (testType != null ||
			newSuite == null ||
		    newSuite.countTestCases() < 1 )
		{
			newSuite = getSpecificTestMethods(HoldDeclinedTest.class); // see DestinyTestCase
		}
	
		//Create test setup and return value
		setup = new EntityTestSetup(newSuite); // see EntityTestSetup
		// Returns the EntityTestSetup wrapper rather than the bare suite, so its setup and
		// teardown surround all the tests. Assigning the static field here is what gives the test
		// methods their setup.
		return setup;
	}

}
