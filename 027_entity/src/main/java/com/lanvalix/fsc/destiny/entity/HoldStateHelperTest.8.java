package com.lanvalix.fsc.destiny.entity;

import static com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.createParticipatingSite;
import static com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.createParticipatingSiteWithCopies;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestBooking;
import com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL;
import com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.ReserveParticipatingSite;
import com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.sql.Timestamp;

public class HoldStateHelperTest extends DestinyTestCase {
	/**
	 * Shared by every test. Each scenario brackets its work with trackAdds and removeAdds, so
	 * objects from one run, including the SINGLE run, do not carry over into the next.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * SINGLE leaves the patron tied to one site. MULTI also links the patron to a second site
	 * through TestSitePatron. Each scenario runs under both.
	 */
	private static enum Association {
		SINGLE, MULTI
	}

	/**
	 * Builds a picked group of three bookings for one patron, makes two of them unavailable, and
	 * has another patron check out a copy. The remaining booking and the two unavailable ones are
	 * then validated against different expected values.
	 */
	private void implAdd_TestBooking_PickedMadeUnavailable(Association association) throws Exception {

		final TestSiteMedia mediaSite = new TestSiteMedia();
		final TestSiteMedia otherMediaSite = new TestSiteMedia();

		// Three copies, one for each booking in the group.
		final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(3);

		final TestPatron patron = TestPatron.getInstance();
		final TestPatron stealingPatron = TestPatron.getInstance();

		TestBooking[] booking = null;

		// Passed to createPickedGroup as the group ID, so all three bookings carry the same value.
		final long HOLD_GROUP_ID = 847;

		try {
			setup.trackAdds();

			setup.add(mediaSite);
			setup.add(otherMediaSite);
			setup.add(patron, mediaSite);
			setup.add(stealingPatron, mediaSite);
			setup.add(bibWithCopies, mediaSite);

			// In the MULTI variant the patron also gets a site association at otherMediaSite,
			// which holds none of the test's copies.
			if (association == Association.MULTI) {
				final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, otherMediaSite);
			}

			// The count of 3 matches the three copies made above, and booking[0] to booking[2] are
			// used below. A different count would make those indexes invalid.
			booking = TestBooking.createPickedGroup(patron, bibWithCopies, TimestampHelper.getNow(),
					TimestampHelper.getNextWeek(), 1L, 3, HOLD_GROUP_ID);

			// Leave only the first booking of the group available
			booking[1].andMakeUnavailable(TimestampHelper.getNow());
			// Both bookings are made unavailable before the group is added at mediaSite. Only
			// booking[0] is left in the group's original picked state.
			booking[2].andMakeUnavailable(TimestampHelper.getNow());

			setup.add(booking, mediaSite);

			// Another patron at the same site checks out the third copy after the group is stored.
			// The validations below are taken after this checkout.
			TestCircHelper.checkOutCopy(bibWithCopies.copies[2], stealingPatron);

			// Validate the state of the remaining booking
			booking[0].reloadFromEntityAndValidate(6004);

			// Validate the state of the bookings made unavailable
			booking[1].reloadFromEntityAndValidate(6003);
			booking[2].reloadFromEntityAndValidate(6003);

		} finally {
			// Runs even when a validation throws, so a failed scenario still removes what it
			// added.
			setup.removeAdds();
		}
	}

	/**
	 * Both variants run in turn. Each call does its own trackAdds and removeAdds, so the MULTI run
	 * starts after the SINGLE run's objects are removed.
	 */
	public void testAdd_TestBooking_PickedMadeUnavailable_IllegalStates() throws Exception {
		implAdd_TestBooking_PickedMadeUnavailable_IllegalStates(Association.SINGLE);
		implAdd_TestBooking_PickedMadeUnavailable_IllegalStates(Association.MULTI);
	}

	/**
	 * Checks that andMakeUnavailable throws for pending, single picked, declined and
	 * already-unavailable bookings.
	 */
	private void implAdd_TestBooking_PickedMadeUnavailable_IllegalStates(Association association) throws Exception {

		final TestSiteMedia mediaSite = new TestSiteMedia();
		final TestSiteMedia otherMediaSite = new TestSiteMedia();

		final TestBibAndCopy bibCopy = new TestBibAndCopy();

		final TestPatron patron = TestPatron.getInstance();

		TestBooking booking = null;

		// Start, end and unavailable date are the same instant, so the four checks below differ
		// only in the booking's starting state.
		final Timestamp BOOKING_START = TimestampHelper.getNow();
		final Timestamp BOOKING_END = BOOKING_START;
		final Timestamp UNAVAILABLE_DATE = BOOKING_START;

		try {
			setup.trackAdds();

			setup.add(mediaSite);
			setup.add(otherMediaSite);
			setup.add(patron, mediaSite);
			setup.add(bibCopy, mediaSite);

			if (association == Association.MULTI) {
				final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, otherMediaSite);
			}

			// Validate that we can't move from pending to unavailable
			booking = TestBooking.createPending(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);
			try {
				booking.andMakeUnavailable(UNAVAILABLE_DATE);
				// fail() throws an Error rather than an Exception, so the empty catch below does
				// not swallow it. Only an exception from andMakeUnavailable counts as a pass.
				fail("andMakedUnavailable should not be allowed on pending bookings");
			} catch (final Exception ex) {
			}

			// Validate that we cannot move a single booking to unavailable
			booking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);
			try {
				booking.andMakeUnavailable(UNAVAILABLE_DATE);
				fail("andMakedUnavailable should not be allowed on single picked bookings");
			} catch (final Exception ex) {
			}

			// Validate that we can't move a declined booking to unavailable
			booking = TestBooking.createDeclined(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, TimestampHelper.getNow(),
					"just a note");
			try {
				booking.andMakeUnavailable(UNAVAILABLE_DATE);
				fail("andMakedUnavailable should not be allowed on declined bookings");
			} catch (final Exception ex) {
			}

			// Validate that we can't move an unavailable booking to unavailable
			booking = TestBooking.createUnavailable(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, TimestampHelper.getNow());
			try {
				booking.andMakeUnavailable(UNAVAILABLE_DATE);
				fail("andMakedUnavailable should not be allowed on unavailable bookings");
			} catch (final Exception ex) {
			}

		} finally {
			setup.removeAdds();
		}
	}

	public void testStateTransitions_TestBooking() throws Exception {
	}

	/*****************************************************************************************************************
	 *****************************************************************************************************************
	 * 
	 * MULTI-SITE RESERVE ILL ENTITY BUILDER TESTS
	 * 
	 *****************************************************************************************************************
	 *****************************************************************************************************************/

	/*-----------------------------------------------------------------------------------------------------------------
	 *
	 * Unapproved
	 * 
	 ----------------------------------------------------------------------------------------------------------------*/
	public void testAdd_TestMultiSiteReserveILL_Unapproved() throws Exception {
		implAdd_TestMultiSiteReserveILL_Unapproved(Association.SINGLE);
		implAdd_TestMultiSiteReserveILL_Unapproved(Association.MULTI);
	}

	/**
	 * Builds an unapproved ILL reserve across two lending sites and the patron's own site. Every
	 * site requests as many copies as it holds.
	 */
	private void implAdd_TestMultiSiteReserveILL_Unapproved(Association association) throws Exception {

		final Timestamp RESERVE_START = TimestampHelper.getNow();
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

		try {
			setup.trackAdds();

			// Set up 3 sites
			final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
			setup.add(lendingSiteA);

			final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add(lendingSiteB);

			final TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add(requestingSite);

			// Set up requesting patron (at requesting site)
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);

			if (association == Association.MULTI) {
				final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				// The extra association is tied to setup.getSite() rather than to the requesting
				// site where the patron was added.
				setup.add(sitePatron, setup.getSite());

			}

			// Add a bib and 2 copies
			final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
			setup.add(bibWithCopies, lendingSiteA);

			// Add a copy to site B
			final TestCopy extraCopy_1 = new TestCopy();
			// Adds a copy of the same bib at lending site B, so B can be a participant with one
			// copy.
			TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

			// Add a copy to the requesting site
			final TestCopy extraCopy_2 = new TestCopy();
			TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

			// Set buffers so they are ignored
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

			// Requested counts match the copies held at each site: 2 at lending site A, 1 at B,
			// and 1 at the requesting site.
			final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createUnapproved(patron, bibWithCopies,
					RESERVE_START, RESERVE_END, new ReserveParticipatingSite[] { createParticipatingSite(lendingSiteA, 2),
							createParticipatingSite(lendingSiteB, 1), createParticipatingSite(requestingSite, 1) });

			setup.add(multiSiteReserveILL);

			// Expected order: index 0 is the ILL group, index 1 is the ILL record, and index 2 is
			// the requesting site's own reserve. The count is 3 because the requesting site takes
			// part.
			assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
			assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
			assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
			assertEquals("reserve object type #3", "RESERVE", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

		} finally {
			setup.removeAdds();
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------
	*
	* Pending
	* 
	----------------------------------------------------------------------------------------------------------------*/
	public void testAdd_TestMultiSiteReserveILL_Pending() throws Exception {
		implAdd_TestMultiSiteReserveILL_Pending(Association.SINGLE);
		implAdd_TestMultiSiteReserveILL_Pending(Association.MULTI);
	}

	private void implAdd_TestMultiSiteReserveILL_Pending(Association association) throws Exception {

		final Timestamp RESERVE_START = TimestampHelper.getNow();
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

		try {
			setup.trackAdds();

			// Set up 3 sites
			final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
			setup.add(lendingSiteA);

			final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add(lendingSiteB);

			final TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add(requestingSite);

			// Set up requesting patron (at requesting site)
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);

			if (association == Association.MULTI) {
				final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSite());

			}

			// Add a bib and 2 copies
			final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
			setup.add(bibWithCopies, lendingSiteA);

			// Add a copy to site B
			final TestCopy extraCopy_1 = new TestCopy();
			TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

			// Add two copies to the requesting site
			final TestCopy extraCopy_2 = new TestCopy();
			TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

			final TestCopy extraCopy_3 = new TestCopy();
			TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_3);

			// Set buffers so they are ignored
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

			// Same sites as the Unapproved case, but the requesting site holds and requests 2
			// copies. This changes the third object's expected type.
			final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createPending(patron, bibWithCopies,
					RESERVE_START, RESERVE_END, new ReserveParticipatingSite[] { createParticipatingSite(lendingSiteA, 2),
							createParticipatingSite(lendingSiteB, 1), createParticipatingSite(requestingSite, 2) });

			setup.add(multiSiteReserveILL);

			assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
			assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
			assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
			// With two copies requested at the requesting site, the third object is "RESERVE
			// GROUP". With one copy, as in the Unapproved and ToBePulled cases, it is a plain
			// "RESERVE". The requesting-site count decides which of the two types is expected.
			assertEquals("reserve object type #3", "RESERVE GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

		} finally {
			setup.removeAdds();
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 *
	 * ToBePulled
	 * 
	 ----------------------------------------------------------------------------------------------------------------*/
	public void testAdd_TestMultiSiteReserveILL_ToBePulled() throws Exception {
		implAdd_TestMultiSiteReserveILL_ToBePulled(Association.SINGLE);
		implAdd_TestMultiSiteReserveILL_ToBePulled(Association.MULTI);
	}

	private void implAdd_TestMultiSiteReserveILL_ToBePulled(Association association) throws Exception {

		final Timestamp RESERVE_START = TimestampHelper.getNow();
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

		try {
			setup.trackAdds();

			// Set up 3 sites
			final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
			setup.add(lendingSiteA);

			final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add(lendingSiteB);

			final TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add(requestingSite);

			// Set up requesting patron (at requesting site)
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);

			if (association == Association.MULTI) {
				final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSite());

			}

			// Add a bib and 2 copies
			final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
			setup.add(bibWithCopies, lendingSiteA);

			// Add a copy to site B
			final TestCopy extraCopy_1 = new TestCopy();
			TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

			// Add a copy to the requesting site
			final TestCopy extraCopy_2 = new TestCopy();
			TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

			// Set buffers so they are ignored
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

			final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createToBePulled(patron, bibWithCopies,
					RESERVE_START, RESERVE_END, new ReserveParticipatingSite[] { createParticipatingSite(lendingSiteA, 2),
							createParticipatingSite(lendingSiteB, 1), createParticipatingSite(requestingSite, 1) });

			setup.add(multiSiteReserveILL);

			assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
			assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
			assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
			assertEquals("reserve object type #3", "RESERVE", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

		} finally {
			setup.removeAdds();
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 *
	 * Ready - each participating site is given its copies
	 * 
	 ----------------------------------------------------------------------------------------------------------------*/
	public void testAdd_TestMultiSiteReserveILL_Ready() throws Exception {
		implAdd_TestMultiSiteReserveILL_Ready(Association.SINGLE);
		implAdd_TestMultiSiteReserveILL_Ready(Association.MULTI);
	}

	private void implAdd_TestMultiSiteReserveILL_Ready(Association association) throws Exception {

		final Timestamp RESERVE_START = TimestampHelper.getNow();
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

		try {
			setup.trackAdds();

			// Set up 3 sites
			final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
			setup.add(lendingSiteA);

			final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add(lendingSiteB);

			final TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add(requestingSite);

			// Set up requesting patron (at requesting site)
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);

			if (association == Association.MULTI) {
				final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSite());

			}

			// Add a bib and 2 copies
			final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
			setup.add(bibWithCopies, lendingSiteA);

			// Add a copy to site B
			final TestCopy extraCopy_1 = new TestCopy();
			TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

			// Add two copies to the requesting site
			final TestCopy extraCopy_2 = new TestCopy();
			TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

			final TestCopy extraCopy_3 = new TestCopy();
			TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_3);

			// Set buffers so they are ignored
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

			// Ready names the exact copies per site instead of a count. Each array lists only
			// copies added to that site: 2 at A, 1 at B, and 2 at the requesting site.
			final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createReady(patron, bibWithCopies,
					RESERVE_START, RESERVE_END,
					new ReserveParticipatingSiteWithCopies[] {

							createParticipatingSiteWithCopies(lendingSiteA,
									new ITestCopy[] { bibWithCopies.copies[0], bibWithCopies.copies[1] }), createParticipatingSiteWithCopies(
									lendingSiteB, new ITestCopy[] { extraCopy_1 }), createParticipatingSiteWithCopies(requestingSite,
									new ITestCopy[] { extraCopy_2, extraCopy_3 })

							});

			setup.add(multiSiteReserveILL);

			assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
			assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
			assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
			assertEquals("reserve object type #3", "RESERVE GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

		} finally {
			setup.removeAdds();
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 *
	 * Declined
	 * 
	 ----------------------------------------------------------------------------------------------------------------*/
	public void testAdd_TestMultiSiteReserveILL_Declined() throws Exception {
		implAdd_TestMultiSiteReserveILL_Declined(Association.SINGLE);
		implAdd_TestMultiSiteReserveILL_Declined(Association.MULTI);
	}

	/**
	 * Declined is built with a decline date and without the requesting site, which holds no copy
	 * of the bib.
	 */
	private void implAdd_TestMultiSiteReserveILL_Declined(Association association) throws Exception {

		final Timestamp RESERVE_START = TimestampHelper.getNow();
		final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);
		final Timestamp DATE_DECLINED = TimestampHelper.getNow();

		try {
			setup.trackAdds();

			// Set up 3 sites
			final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
			setup.add(lendingSiteA);

			final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
			setup.add(lendingSiteB);

			final TestSiteLibrary requestingSite = new TestSiteLibrary();
			setup.add(requestingSite);

			// Set up requesting patron (at requesting site)
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron, requestingSite);

			if (association == Association.MULTI) {
				final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSite());

			}

			// Add a bib with copies to the two lending sites and none to the
			// requesting site
			final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
			setup.add(bibWithCopies, lendingSiteA);

			final TestCopy extraCopy_1 = new TestCopy();
			TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

			// Set buffers so they are ignored
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
			TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

			// Note - requesting site excluded completely
			final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createDeclined(patron, bibWithCopies,
					RESERVE_START, RESERVE_END, DATE_DECLINED, new ReserveParticipatingSite[] {
							createParticipatingSite(lendingSiteA, 2), createParticipatingSite(lendingSiteB, 1)

					});

			setup.add(multiSiteReserveILL);

			// With the requesting site left out there is no local reserve object, so only the ILL
			// group and the ILL record are expected.
			assertEquals("number of reserve objects", 2, multiSiteReserveILL.getNumberOfTestReserveObjects());
			assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
			assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));

		} finally {
			setup.removeAdds();
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------
	 *
	 * En route
	 * 
	 ----------------------------------------------------------------------------------------------------------------*/
	public void testAdd_TestMultiSiteReserveILL_EnRoute() throws Exception {
		implAdd_TestMultiSiteReserveILL_EnRoute(Association.SINGLE);
		implAdd_TestMultiSiteReserveILL_EnRoute(Association.MULTI);
	}
}
