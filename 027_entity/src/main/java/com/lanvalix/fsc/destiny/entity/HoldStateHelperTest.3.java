package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestReserve;
import com.lanvalix.fsc.destiny.entity.data.TestReserveILL;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.sql.Timestamp;

/**
 * Each impl method runs once per Association value with freshly built fixtures. Everything it adds
 * is torn down before the next run.
 */
public class HoldStateHelperTest extends DestinyTestCase
{
	private static EntityTestSetup setup = null;

	/**
	 * SINGLE leaves each patron on its home site only. MULTI also links the patron to a second
	 * site through a TestSitePatron, so each case is checked with both patron layouts.
	 */
	private enum Association
	{
		SINGLE,

		MULTI
	}

	// TESTEXTENSION Interlibrary Loan (ILL) Reserve
	private void implAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus(
			Association association) throws Exception
	{
		TestSiteLibrary sourceSite = new TestSiteLibrary();
		TestSiteLibrary destinationSite = new TestSiteLibrary();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		TestReserveILL reserveILL = null;
		final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

		try
		{
			// Everything added after this call is undone by removeAdds() in the finally block,
			// even when an assertion fails. Without it, the MULTI run would see the SINGLE run's
			// rows.
			setup.trackAdds();

			setup.add(sourceSite);
			setup.add(destinationSite);
			// The copy belongs to the source library and the patron to the destination library.
			// The reserve is then added at the source site.
			setup.add(bibCopy, sourceSite);
			setup.add(patron, destinationSite);
			if (association == Association.MULTI)
			{
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			// The copy is read fresh before and after the reserve is added. The second read must
			// not reuse the first instance, which would still hold the earlier status.
			Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
			assertEquals("copy should be available", 0L, theCopy.getStatus());

			// Only creating a ready ILL reserve is expected to move the copy from status 0 to 101.
			// The copy status is never set directly in this method.
			reserveILL = TestReserveILL.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
			setup.add(reserveILL, sourceSite);

			theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
			assertEquals("copy should be on hold", 101L, theCopy.getStatus());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	// TESTEXTENSION Reserve
	public void testAdd_TestReserve_CanOnlyAddToLibrarySite() throws Exception
	{
		implAdd_TestReserve_CanOnlyAddToLibrarySite(Association.SINGLE);
		implAdd_TestReserve_CanOnlyAddToLibrarySite(Association.MULTI);
	}

	private void implAdd_TestReserve_CanOnlyAddToLibrarySite(Association association)
			throws Exception
	{
		TestSiteLibrary librarySite = new TestSiteLibrary();
		TestSiteTextbook textbookSite = new TestSiteTextbook();
		TestSiteMedia mediaSite = new TestSiteMedia();
		TestSiteMedia otherMediaSite = new TestSiteMedia();
		TestSiteAsset assetSite = new TestSiteAsset();
		TestSite comboSite = TestSite.createCombo_ALL();
		TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
		TestBibAndCopy textbookBibCopy = new TestBibAndCopy();
		TestBibAndCopy mediaBibCopy = new TestBibAndCopy();
		TestBibAndCopy assetBibCopy = new TestBibAndCopy();
		TestBibAndCopy comboBibCopy = new TestBibAndCopy();
		TestPatron libraryPatron = TestPatron.getInstance();
		TestPatron textbookPatron = TestPatron.getInstance();
		TestPatron mediaPatron = TestPatron.getInstance();
		TestPatron assetPatron = TestPatron.getInstance();
		TestPatron comboPatron = TestPatron.getInstance();
		TestReserve unapprovedReserve = null;
		TestReserve pendingReserve = null;
		TestReserve toBePulledReserve = null;
		TestReserve readyReserve = null;
		TestReserve readyReserveCombo = null;
		// The reserve window starts 7 days out and ends 14 days out, so it lies wholly in the
		// future.
		final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

		try
		{
			setup.trackAdds();

			setup.add(librarySite);
			setup.add(textbookSite);
			setup.add(mediaSite);
			setup.add(otherMediaSite);
			setup.add(assetSite);
			setup.add(comboSite);
			setup.add(libraryBibCopy, librarySite);
			setup.add(textbookBibCopy, textbookSite);
			setup.add(mediaBibCopy, mediaSite);
			setup.add(assetBibCopy, assetSite);
			setup.add(comboBibCopy, comboSite);
			setup.add(libraryPatron, librarySite);
			setup.add(textbookPatron, textbookSite);
			setup.add(mediaPatron, mediaSite);
			setup.add(assetPatron, assetSite);
			setup.add(comboPatron, comboSite);
			if (association == Association.MULTI)
			{
				setup.add(TestSitePatron.getInstance(libraryPatron), setup.getSiteID());
				setup.add(TestSitePatron.getInstance(textbookPatron), setup.getSiteID());
				// In MULTI the media patron is linked to a second media site rather than to
				// setup.getSiteID(), so the media case covers a patron spread over two media
				// sites.
				setup.add(TestSitePatron.getInstance(mediaPatron), otherMediaSite);
				setup.add(TestSitePatron.getInstance(assetPatron), setup.getSiteID());
				setup.add(TestSitePatron.getInstance(comboPatron), setup.getSiteID());
			}

			unapprovedReserve = TestReserve.createUnapproved(textbookPatron, textbookBibCopy,
					RESERVE_START, RESERVE_END);
			// The expected failure is caught as Exception. As long as fail() raises an Error, as
			// JUnit's does, a missing rejection still fails the test instead of being swallowed
			// here.
			try
			{
				setup.add(unapprovedReserve, textbookSite);
				fail("adding a TestReserve to a textbook site should have thrown an exception");
			}
			catch (Exception ex)
			{
				// Expected
			}

			pendingReserve = TestReserve.createPending(mediaPatron, mediaBibCopy, RESERVE_START,
					RESERVE_END);
			try
			{
				setup.add(pendingReserve, mediaSite);
				fail("adding a TestReserve to a media site should have thrown an exception");
			}
			catch (Exception ex)
			{
				// Expected
			}

			toBePulledReserve = TestReserve.createToBePulled(assetPatron, assetBibCopy,
					RESERVE_START, RESERVE_END);
			try
			{
				setup.add(toBePulledReserve, assetSite);
				fail("adding a TestReserve to an asset site should have thrown an exception");
			}
			catch (Exception ex)
			{
				// Expected
			}

			// This reserve uses the library patron and library copy but is added to the media
			// site. The rejection therefore has to come from the target site's type, not from
			// where its data lives.
			readyReserve = TestReserve
					.createReady(libraryPatron, libraryBibCopy, RESERVE_START, RESERVE_END);
			try
			{
				setup.add(readyReserve, mediaSite);
				fail("adding a TestReserve to a media site should have thrown an exception");
			}
			catch (Exception ex)
			{
				// Expected
			}

			// The combo site built by createCombo_ALL is the one non-library site where adding a
			// reserve must succeed. No exception is expected here.
			readyReserveCombo = TestReserve
					.createReady(comboPatron, comboBibCopy, RESERVE_START, RESERVE_END);
			setup.add(readyReserveCombo, comboSite);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	// TESTEXTENSION Reserve
	public void testStateTransitions_TestReserve() throws Exception
	{
		implStateTransitions_TestReserve(Association.SINGLE);
		implStateTransitions_TestReserve(Association.MULTI);
	}

	private void implStateTransitions_TestReserve(Association association) throws Exception
	{
		TestReserve unapprovedReserve = null;
		TestReserve pendingReserve = null;
		TestReserve toBePulledReserve = null;
		TestReserve readyReserve = null;
		TestPatron patron = TestPatron.getInstance();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		// The ready reserve gets its own copy, so it does not share bibCopy with the unapproved,
		// pending and to-be-pulled reserves.
		TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();
		TestSiteLibrary librarySite = new TestSiteLibrary();
		final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);

		try
		{
			setup.trackAdds();

			setup.add(librarySite);
			setup.add(patron, librarySite);
			setup.add(bibCopy, librarySite);
			setup.add(bibCopyOnHold, librarySite);
			if (association == Association.MULTI)
			{
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			unapprovedReserve = TestReserve.createUnapproved(patron, bibCopy, RESERVE_START,
					RESERVE_END);
			setup.add(unapprovedReserve, librarySite);
			// Each validate call is judged from the state the reserve was created in. The test
			// expects validation not to change that state, so several targets can be checked one
			// after another on the same reserve. A target that must be refused is wrapped in
			// try/fail/catch. A target that is allowed simply must not throw.
			unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
			unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
			unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
			try
			{
				unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
				fail("should not be allowed to move from unapproved to ready");
			}
			catch (Exception ex)
			{
				// Expected
			}

			pendingReserve = TestReserve.createPending(patron, bibCopy, RESERVE_START, RESERVE_END);
			setup.add(pendingReserve, librarySite);
			// From here on, moving back to an earlier state is refused. Pending and later reserves
			// accept fewer of the four target codes than the unapproved one.
			pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
			pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
			try
			{
				pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
				fail("should not be allowed to move from pending to unapproved");
			}
			catch (Exception ex)
			{
				// Expected
			}
			try
			{
				pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
				fail("should not be allowed to move from pending to ready");
			}
			catch (Exception ex)
			{
				// Expected
			}

			toBePulledReserve = TestReserve.createToBePulled(patron, bibCopy, RESERVE_START,
					RESERVE_END);
			setup.add(toBePulledReserve, librarySite);
			toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
			toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
			try
			{
				toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
				fail("should not be allowed to move from to-be-pulled to unapproved");
			}
			catch (Exception ex)
			{
				// Expected
			}
			try
			{
				toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
				fail("should not be allowed to move from to-be-pulled to pending");
			}
			catch (Exception ex)
			{
				// Expected
			}

			readyReserve = TestReserve.createReady(patron, bibCopyOnHold, RESERVE_START,
					RESERVE_END);
			setup.add(readyReserve, librarySite);
			readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
			readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
			try
			{
				readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
				fail("should not be allowed to move from ready to unapproved");
			}
			catch (Exception ex)
			{
				// Expected
			}
			try
			{
				readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
				fail("should not be allowed to move from ready to pending");
			}
			catch (Exception ex)
			{
				// Expected
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	// TESTEXTENSION Interlibrary Loan (ILL) Reserve
	public void testValidateSuite_TestReserveILL_NullHoldThrowsException() throws Exception
	{
		// None of these calls needs fixtures, because a null ID must be refused before any lookup.
		// Each validator gets its own try block, so one missing check cannot hide the rest.
		try
		{
			HoldStateHelper.validateReserveILLUnapproved(null, false);
			fail("validateReserveILLUnapproved with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLUnapproved_SpecialCase_6_5(null);
			fail("validateReserveILLUnapproved_SpecialCase_6_5 with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLDeclined(null, false);
			fail("validateReserveILLDeclined with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLPending(null, false);
			fail("validateReserveILLPending with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLToBePulled(null, false);
			fail("validateReserveILLToBePulled with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLReady(null, false);
			fail("validateReserveILLReady with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLEnRoute(null, false);
			fail("validateReserveILLEnRoute with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			// The two-ID validators are probed once per argument, with the other argument
			// non-null. The 0 only serves as a non-null filler.
			HoldStateHelper.validateReserveILLEnRouteLost(null, new Long(0));
			fail("validateReserveILLEnRouteLost with null copyID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLEnRouteLost(new Long(0), null);
			fail("validateReserveILLEnRouteLost with null patronID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLReceived(null, false);
			fail("validateReserveILLReceived with null holdID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLCheckedOut(null, new Long(0));
			fail("validateReserveILLCheckedOut with null copyID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLCheckedOut(new Long(0), null);
			fail("validateReserveILLCheckedOut with null patronID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLCheckedBackIn(null, new Long(0));
			fail("validateReserveILLCheckedBackIn with null copyID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLCheckedBackIn(new Long(0), null);
			fail("validateReserveILLCheckedBackIn with null patronID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLCheckedBackInLost(null, new Long(0));
			fail("validateReserveILLCheckedBackInLost with null copyID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}

		try
		{
			HoldStateHelper.validateReserveILLCheckedBackInLost(new Long(0), null);
			fail("validateReserveILLCheckedBackInLost with null patronID should have thrown exception");
		}
		catch (Exception ex)
		{
			// expected
		}
	}

	// TESTEXTENSION Interlibrary Loan (ILL) Reserve
	public void testAdd_TestReserveILL_Unapproved() throws Exception
	{
		implAdd_TestReserveILL_Unapproved(Association.SINGLE);
		implAdd_TestReserveILL_Unapproved(Association.MULTI);
	}

	private void implAdd_TestReserveILL_Unapproved(Association association) throws Exception
	{
		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		TestReserveILL singleReserveILL = null;
		// Three shapes are added: a lone reserve, a group of one and a group of two. This covers
		// the grouping code at its smallest and a multi-member size.
		TestReserveILL[] reserveILLGroupWithOne = null;
		TestReserveILL[] reserveILLGroupWithMany = null;
		// The two groups get distinct hold group IDs, so the one-member and two-member groups stay
		// separate.
		final long HOLD_GROUP_ID_1 = 997;
		final long HOLD_GROUP_ID_2 = 998;
		final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

		try
		{
			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(destinationLibrarySite);
			setup.add(bibCopy, sourceLibrarySite);
			setup.add(patron, destinationLibrarySite);
			if (association == Association.MULTI)
			{
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			// These add methods assert nothing. They pass only if every add completes without
			// throwing.
			singleReserveILL = TestReserveILL.createUnapproved(patron, bibCopy, RESERVE_START,
					RESERVE_END);
			setup.add(singleReserveILL, sourceLibrarySite);

			reserveILLGroupWithOne = TestReserveILL.createUnapprovedGroup(patron, bibCopy,
					RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
			setup.add(reserveILLGroupWithOne, sourceLibrarySite);

			reserveILLGroupWithMany = TestReserveILL.createUnapprovedGroup(patron, bibCopy,
					RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
			setup.add(reserveILLGroupWithMany, sourceLibrarySite);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	// TESTEXTENSION Interlibrary Loan (ILL) Reserve
	public void testAdd_TestReserveILL_Declined() throws Exception
	{
		implAdd_TestReserveILL_Declined(Association.SINGLE);
		implAdd_TestReserveILL_Declined(Association.MULTI);
	}

	private void implAdd_TestReserveILL_Declined(Association association) throws Exception
	{
		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		TestReserveILL singleReserveILL = null;
		TestReserveILL[] reserveILLGroupWithOne = null;
		TestReserveILL[] reserveILLGroupWithMany = null;
		final long HOLD_GROUP_ID_1 = 997;
		final long HOLD_GROUP_ID_2 = 998;
		final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);
		// The decline date is the current time, which falls before the reserve window.
		final Timestamp DECLINE_DATE = TimestampHelper.getNow();

		try
		{
			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(destinationLibrarySite);
			setup.add(bibCopy, sourceLibrarySite);
			setup.add(patron, destinationLibrarySite);
			if (association == Association.MULTI)
			{
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			singleReserveILL = TestReserveILL.createDeclined(patron, bibCopy, RESERVE_START,
					RESERVE_END, DECLINE_DATE);
			setup.add(singleReserveILL, sourceLibrarySite);

			reserveILLGroupWithOne = TestReserveILL.createDeclinedGroup(patron, bibCopy,
					RESERVE_START, RESERVE_END, DECLINE_DATE, 1, HOLD_GROUP_ID_1);
			setup.add(reserveILLGroupWithOne, sourceLibrarySite);

			reserveILLGroupWithMany = TestReserveILL.createDeclinedGroup(patron, bibCopy,
					RESERVE_START, RESERVE_END, DECLINE_DATE, 2, HOLD_GROUP_ID_2);
			setup.add(reserveILLGroupWithMany, sourceLibrarySite);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	// TESTEXTENSION Interlibrary Loan (ILL) Reserve
	public void testAdd_TestReserveILL_Pending() throws Exception
	{
		implAdd_TestReserveILL_Pending(Association.SINGLE);
		implAdd_TestReserveILL_Pending(Association.MULTI);
	}

	private void implAdd_TestReserveILL_Pending(Association association) throws Exception
	{
		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		TestReserveILL singleReserveILL = null;
		TestReserveILL[] reserveILLGroupWithOne = null;
		TestReserveILL[] reserveILLGroupWithMany = null;
		final long HOLD_GROUP_ID_1 = 997;
		final long HOLD_GROUP_ID_2 = 998;
		final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

		try
		{
			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(destinationLibrarySite);
			setup.add(bibCopy, sourceLibrarySite);
			setup.add(patron, destinationLibrarySite);
			if (association == Association.MULTI)
			{
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			singleReserveILL = TestReserveILL.createPending(patron, bibCopy, RESERVE_START,
					RESERVE_END);
			setup.add(singleReserveILL, sourceLibrarySite);

			reserveILLGroupWithOne = TestReserveILL.createPendingGroup(patron, bibCopy,
					RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
			setup.add(reserveILLGroupWithOne, sourceLibrarySite);

			reserveILLGroupWithMany = TestReserveILL.createPendingGroup(patron, bibCopy,
					RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
			setup.add(reserveILLGroupWithMany, sourceLibrarySite);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	// TESTEXTENSION Interlibrary Loan (ILL) Reserve
	public void testAdd_TestReserveILL_ToBePulled() throws Exception
	{
		implAdd_TestReserveILL_ToBePulled(Association.SINGLE);
		implAdd_TestReserveILL_ToBePulled(Association.MULTI);
	}

}
