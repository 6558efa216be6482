package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HoldStateHelperTest extends DestinyTestCase
{
	/**
	 * Shared by every test method and assigned only in suite(), so the tests rely on suite()
	 * having built the fixture before they run.
	 */
	private static EntityTestSetup setup = null;

	// Note: These attributes and methods are for testing Multi-Site Reserve ILL adds and transitions.

	private enum Association { SINGLE, MULTI }

	private void implAdd_TestMultiSiteReserveILL_EnRoute( Association association_ ) throws Exception
	{
		// The reserve window runs from now to five days from now, and shipping is also dated now.
		final Timestamp RESERVE_START = TimestampHelper.getNow();
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow( 5 );
		final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

		try
		{
			// Tracking starts before the first add, so the removeAdds call in the finally block
			// can drop every object added below, even when an assertion fails part way.
			setup.trackAdds();

 			TestSiteLibrary lendingSiteA = new TestSiteLibrary();
 			setup.add( lendingSiteA );
			TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add( lendingSiteB );
			TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add( requestingSite );

			TestPatron patron = TestPatron.getInstance();
			// The requesting site is the patron's site. The lending sites only hold the copies.
			setup.add(patron, requestingSite);
			if (association_ == Association.MULTI)
			{
		 		TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				// With MULTI the patron is also tied to setup.getSite(), on top of the requesting
				// site it was added with.
				setup.add( sitePatron, setup.getSite() );
			}

			// Two copies of the bib go to lending site A, and the extra copy below goes to site B.
			// That gives three copies of one bib spread over two lending sites.
			TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
			setup.add( bibWithCopies, lendingSiteA );

	    	TestCopy extraCopy = new TestCopy();
	    	TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

	    	//Set reserve ILL lead time at the lending sites to zero.
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

	    	TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createEnRoute(
	    		patron,
	    		bibWithCopies,
	    		RESERVE_START,
	    		RESERVE_END,
	    		DATE_SHIPPED,
	    		new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[]
	    		{
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
	    		}
            );
	    	setup.add( multiSiteReserveILL );

	    	int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
	    	// Two participating sites and three copies still give only two reserve objects: the
	    	// group at index 0 and the ILL at index 1. The type checks below depend on that order.
	    	assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
			assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
			assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
		}
		finally
		{
			// This runs on success and on failure, so a later run of the same helper starts
			// without this run's sites, patron or reserve.
			setup.removeAdds();
		}
	}

	/**
	 * Both association kinds run in one test method. Each call tracks and removes its own adds, so
	 * the MULTI run does not see the SINGLE run's objects.
	 */
	public void testAdd_TestMultiSiteReserveILL_EnRouteLost() throws Exception
	{
	    implAdd_TestMultiSiteReserveILL_EnRouteLost( Association.SINGLE );
	    implAdd_TestMultiSiteReserveILL_EnRouteLost( Association.MULTI );
    }

    private void implAdd_TestMultiSiteReserveILL_EnRouteLost( Association association_ ) throws Exception
    {
		final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

		try
		{
			setup.trackAdds();

 			TestSiteLibrary lendingSiteA = new TestSiteLibrary();
 			setup.add( lendingSiteA );
			TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add( lendingSiteB );
			TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add( requestingSite );

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);
			if (association_ == Association.MULTI)
			{
		 		TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add( sitePatron, setup.getSite() );
			}

			TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
			setup.add( bibWithCopies, lendingSiteA );

	    	TestCopy extraCopy = new TestCopy();
	    	TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

	    	//Set reserve ILL lead time at the lending sites to zero.
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

	    	// This lost variant takes only the patron, the ship date and the participating sites.
	    	// It is given no bib and no reserve dates.
	    	TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createEnRouteLost(
	    		patron,
	    		DATE_SHIPPED,
	    		new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[]
	    		{
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
	    		}
            );
	    	setup.add( multiSiteReserveILL );

	    	int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
	    	// The lost variant is expected to give the same two objects, in the same order, as the
	    	// en route variant.
	    	assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
			assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
			assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
		}
		finally
		{
			setup.removeAdds();
		}
    }


	public void testAdd_TestMultiSiteReserveILL_Received() throws Exception
	{
		implAdd_TestMultiSiteReserveILL_Received( Association.SINGLE );
		implAdd_TestMultiSiteReserveILL_Received( Association.MULTI );
	}

	private void implAdd_TestMultiSiteReserveILL_Received( Association association_ ) throws Exception
	{
		// Shipped and received are both stamped now, the same as the reserve start.
		final Timestamp RESERVE_START = TimestampHelper.getNow();
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow( 5 );
		final Timestamp DATE_SHIPPED = TimestampHelper.getNow();
		final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

		try
		{
			setup.trackAdds();

 			TestSiteLibrary lendingSiteA = new TestSiteLibrary();
 			setup.add( lendingSiteA );
			TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add( lendingSiteB );
			TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add( requestingSite );

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);
			if (association_ == Association.MULTI)
			{
		 		TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add( sitePatron, setup.getSite() );
			}

			TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
			setup.add( bibWithCopies, lendingSiteA );

	    	TestCopy extraCopy = new TestCopy();
	    	TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

	    	//Set reserve ILL lead time at the lending sites to zero.
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

	    	TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createReceived(
	    		patron,
	    		bibWithCopies,
	    		RESERVE_START,
	    		RESERVE_END,
	    		DATE_SHIPPED,
	    		DATE_RECEIVED,
	    		new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[]
	    		{
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
	    		}
            );
	    	setup.add( multiSiteReserveILL );

	    	int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
	    	assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
			assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
			assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
		}
		finally
		{
			setup.removeAdds();
		}
	}




	public void testAdd_TestMultiSiteReserveILL_CheckedOut() throws Exception
	{
		implAdd_TestMultiSiteReserveILL_CheckedOut( Association.SINGLE );
		implAdd_TestMultiSiteReserveILL_CheckedOut( Association.MULTI );
	}

	private void implAdd_TestMultiSiteReserveILL_CheckedOut( Association association_ ) throws Exception
	{
		// The checked-out variant is given a reserve end but no reserve start.
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow( 5 );
		final Timestamp DATE_SHIPPED = TimestampHelper.getNow();
		final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

		try
		{
			setup.trackAdds();

 			TestSiteLibrary lendingSiteA = new TestSiteLibrary();
 			setup.add( lendingSiteA );
			TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add( lendingSiteB );
			TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add( requestingSite );

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);
			if (association_ == Association.MULTI)
			{
		 		TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add( sitePatron, setup.getSite() );
			}

			TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
			setup.add( bibWithCopies, lendingSiteA );

	    	TestCopy extraCopy = new TestCopy();
	    	TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

	    	//Set reserve ILL lead time at the lending sites to zero.
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

	    	TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createCheckedOut(
	    		patron,
	    		RESERVE_END,
	    		DATE_SHIPPED,
	    		DATE_RECEIVED,
	    		new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[]
	    		{
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
	    		}
            );
	    	setup.add( multiSiteReserveILL );

	    	int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
	    	assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
			assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
			assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testAdd_TestMultiSiteReserveILL_CheckedBackInLost() throws Exception
	{
		testAdd_TestMultiSiteReserveILL_CheckedBackInLost( Association.SINGLE );
		testAdd_TestMultiSiteReserveILL_CheckedBackInLost( Association.MULTI );
	}

	/**
	 * JUnit 3 runs only public, no-argument methods whose names start with "test", so this private
	 * overload is not picked up as a test of its own.
	 */
	private void testAdd_TestMultiSiteReserveILL_CheckedBackInLost( Association association_ ) throws Exception
	{
		// The shipped, received and checked-back-in dates are all taken at nearly the same moment,
		// so their order is not tested here.
		final Timestamp DATE_SHIPPED = TimestampHelper.getNow();
		final Timestamp DATE_RECEIVED = TimestampHelper.getNow();
		final Timestamp DATE_CHECKED_BACK_IN = TimestampHelper.getNow();

		try
		{
			setup.trackAdds();

 			TestSiteLibrary lendingSiteA = new TestSiteLibrary();
 			setup.add( lendingSiteA );
			TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add( lendingSiteB );
			TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add( requestingSite );

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);
			if (association_ == Association.MULTI)
			{
		 		TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add( sitePatron, setup.getSite() );
			}

			TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
			setup.add( bibWithCopies, lendingSiteA );

	    	TestCopy extraCopy = new TestCopy();
	    	TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

	    	//Set reserve ILL lead time at the lending sites to zero.
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
	    	TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

	    	TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createCheckedBackInLost(
	    		patron,
	    		DATE_SHIPPED,
	    		DATE_RECEIVED,
	    		DATE_CHECKED_BACK_IN,
	    		new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[]
	    		{
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
	    			TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
	    		}
            );
	    	setup.add( multiSiteReserveILL );

	    	int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
	    	assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
			assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
			assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testStateTransitions_TestMultiSiteReserveILL() throws Exception
	{
    // NO TEST METHODS
    }


	/**
	 * Logging is configured before the runner starts, and the runner is given only this class's
	 * name.
	 */
	public static void main( String[] args_ )
	{
		DestinyConfigurator.configure();

		String[] testCaseName = { HoldStateHelperTest.class.getName() };

		DestinyTestRunner.main( testCaseName );
	}

	public static Test suite()
	{
		String testType = System.getProperty( "test_type" );
		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new HoldStateHelperTest("testAdd_TestLanvalixEBookBooking_CanOnlyAddToMediaSite"));
		newSuite.addTest(new HoldStateHelperTest("testAdd_TestLanvalixEBookBooking_Pending"));
		newSuite.addTest(new HoldStateHelperTest("testAdd_TestLanvalixEBookBooking_CheckedOut"));

		// A non-null "test_type" system property, or an empty fixed list, replaces the suite with
		// the one getSpecificTestMethods builds for this class.
		if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
		{
			newSuite = getSpecificTestMethods(HoldStateHelperTest.class);
		}

		// The fixture wraps whichever suite was chosen above, and the static field keeps it for
		// the test methods to add to and remove from.
		setup = new EntityTestSetup( newSuite );
		return setup;
	}
}
