package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestReserveILL;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.sql.Timestamp;

public class HoldStateHelperTest extends DestinyTestCase {

	/**
	 * Shared by every test in the class. Each scenario brackets its adds with trackAdds and
	 * removeAdds, so nothing is left over between scenarios.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * SINGLE uses the patron as created. MULTI also adds a TestSitePatron for it under
	 * setup.getSiteID().
	 */
	private enum Association { SINGLE, MULTI };

	/**
	 * There are two sub-tests: (a) add a TestReserveILL in each possible state
	 * to the library site, and then remove it, and (b) add a TestReserveILL in
	 * each state to the combo site, and then remove it. This tests that
	 * TestReserveILLs in any state can be added to library sites, and undoes
	 * the effect.
	 * <p>
	 * Afterwards checks that none of the TestReserveILLs can be added to a
	 * textbook, media or asset site.
	 *
	 * @param association	whether to make the TestPatron a MultiPatron.
	 */
	private void implAdd_TestReserveILL_CanOnlyAddToLibrarySite(Association association) throws Exception {

		// Eleven states, one per description and per create pair, indexed 0 to 10. Each state gets
		// its own copy in both bib-and-copy arrays.
		final int NUMBER_OF_RESERVE_ILLS = 11;
		final int NUMBER_OF_INVALID_SITES = 3;

		TestSiteBase[] invalidSites = new TestSiteBase[NUMBER_OF_INVALID_SITES];

		final int INVALID_SITE_TEXTBOOK = 0;
		final int INVALID_SITE_ASSET = 1;
		final int INVALID_SITE_MEDIA = 2;

		TestSiteLibrary librarySite = new TestSiteLibrary();
		TestSite comboSite = TestSite.createCombo_ALL();
		TestSiteLibrary siteToLendTo = new TestSiteLibrary();
		TestPatron patron = TestPatron.getInstance();
		TestBibAndCopy[] libraryBibAndCopies = TestBibAndCopy.createArray(NUMBER_OF_RESERVE_ILLS);
		TestBibAndCopy[] comboBibAndCopies = TestBibAndCopy.createArray(NUMBER_OF_RESERVE_ILLS);
		TestReserveILL[] librarySiteReserveILLs = new TestReserveILL[NUMBER_OF_RESERVE_ILLS];
		TestReserveILL[] comboSiteReserveILLs = new TestReserveILL[NUMBER_OF_RESERVE_ILLS];

		// The order must match the indices of the create calls below. Entry r labels the state of
		// librarySiteReserveILLs[r] in the failure messages.
		String[] theStateDescriptions = { //
			"unapproved", //
			"declined", //
			"pending", //
			"to-be-pulled", //
			"ready", //
			"en-route", //
			"lost en-route", //
			"received", //
			"checked out", //
			"checked back in", //
			"checked back in lost" };

		// One timestamp feeds every date argument, so all dates on each ILL are equal.
		Timestamp TODAY = TimestampHelper.getNow();

		try {

			// From here on, every add is recorded so that the finally block can undo it.
			setup.trackAdds();

			setup.add(librarySite);
			setup.add(comboSite);
			setup.add(siteToLendTo);
			setup.add(libraryBibAndCopies, librarySite);
			setup.add(comboBibAndCopies, comboSite);
			// The patron belongs to siteToLendTo, not to the sites that own the copies.
			setup.add(patron, siteToLendTo);

			// Only MULTI adds the site patron. Everything else is the same for both associations.
			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			librarySiteReserveILLs[0] = TestReserveILL.createUnapproved(patron, libraryBibAndCopies[0], TODAY, TODAY);
			comboSiteReserveILLs[0] = TestReserveILL.createUnapproved(patron, comboBibAndCopies[0], TODAY, TODAY);
			librarySiteReserveILLs[1] = TestReserveILL.createDeclined(patron, libraryBibAndCopies[1], TODAY, TODAY, TODAY);
			comboSiteReserveILLs[1] = TestReserveILL.createDeclined(patron, comboBibAndCopies[1], TODAY, TODAY, TODAY);
			librarySiteReserveILLs[2] = TestReserveILL.createPending(patron, libraryBibAndCopies[2], TODAY, TODAY);
			comboSiteReserveILLs[2] = TestReserveILL.createPending(patron, comboBibAndCopies[2], TODAY, TODAY);
			librarySiteReserveILLs[3] = TestReserveILL.createToBePulled(patron, libraryBibAndCopies[3], TODAY, TODAY);
			comboSiteReserveILLs[3] = TestReserveILL.createToBePulled(patron, comboBibAndCopies[3], TODAY, TODAY);
			librarySiteReserveILLs[4] = TestReserveILL.createReady(patron, libraryBibAndCopies[4], TODAY, TODAY);
			comboSiteReserveILLs[4] = TestReserveILL.createReady(patron, comboBibAndCopies[4], TODAY, TODAY);
			librarySiteReserveILLs[5] = TestReserveILL.createEnRoute(patron, libraryBibAndCopies[5], TODAY, TODAY, TODAY);
			comboSiteReserveILLs[5] = TestReserveILL.createEnRoute(patron, comboBibAndCopies[5], TODAY, TODAY, TODAY);
			librarySiteReserveILLs[6] = TestReserveILL.createEnRouteLost(patron, libraryBibAndCopies[6], TODAY);
			comboSiteReserveILLs[6] = TestReserveILL.createEnRouteLost(patron, comboBibAndCopies[6], TODAY);
			librarySiteReserveILLs[7] = TestReserveILL.createReceived(patron, libraryBibAndCopies[7], TODAY, TODAY, TODAY, TODAY);
			comboSiteReserveILLs[7] = TestReserveILL.createReceived(patron, comboBibAndCopies[7], TODAY, TODAY, TODAY, TODAY);
			librarySiteReserveILLs[8] = TestReserveILL.createCheckedOut(patron, libraryBibAndCopies[8], TODAY, TODAY, TODAY);
			comboSiteReserveILLs[8] = TestReserveILL.createCheckedOut(patron, comboBibAndCopies[8], TODAY, TODAY, TODAY);
			librarySiteReserveILLs[9] = TestReserveILL.createCheckedBackIn(patron, libraryBibAndCopies[9], TODAY, TODAY, TODAY);
			comboSiteReserveILLs[9] = TestReserveILL.createCheckedBackIn(patron, comboBibAndCopies[9], TODAY, TODAY, TODAY);
			librarySiteReserveILLs[10] = TestReserveILL.createCheckedBackInLost(patron, libraryBibAndCopies[10], TODAY, TODAY, TODAY);
			comboSiteReserveILLs[10] = TestReserveILL.createCheckedBackInLost(patron, comboBibAndCopies[10], TODAY, TODAY, TODAY);

			invalidSites[INVALID_SITE_TEXTBOOK] = new TestSiteTextbook();
			invalidSites[INVALID_SITE_ASSET] = new TestSiteAsset();
			invalidSites[INVALID_SITE_MEDIA] = new TestSiteMedia();

			// The invalid sites are added before the loops, so each rejected add targets a site
			// that already exists.
			setup.add(invalidSites);

			for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
				setup.add(librarySiteReserveILLs[r], librarySite);
				// Each ILL is removed right after it is added, so the same objects can be added
				// again to the invalid sites in the later loops.
				EntityTestSetup.remove(librarySiteReserveILLs[r]);
			}

			for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
				setup.add(comboSiteReserveILLs[r], comboSite);
				EntityTestSetup.remove(comboSiteReserveILLs[r]);
			}

			// Only the library-site ILLs are tried against the invalid sites. Each was removed
			// above, so a failed add leaves nothing behind.
			for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
				try {
					setup.add(librarySiteReserveILLs[r], invalidSites[INVALID_SITE_TEXTBOOK]);
					fail("adding a '" + theStateDescriptions[r] + "' TestReserveILL to a textbook site should have thrown an exception");
				}
				catch (Exception ex) {
				}
			}

			for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
				try {
					setup.add(librarySiteReserveILLs[r], invalidSites[INVALID_SITE_MEDIA]);
					fail("adding a '" + theStateDescriptions[r] + "' TestReserveILL to a media site should have thrown an exception");
				}
				catch (Exception ex) {
				}
			}

			// This isn't a state-transition check, but we might as well make
			// sure that each TestReserveILL *cannot* be added to the asset
			// site.
			for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
				try {
					setup.add(librarySiteReserveILLs[r], invalidSites[INVALID_SITE_ASSET]);
					fail("adding a '" + theStateDescriptions[r] + "' TestReserveILL to an asset site should have thrown an exception");
				}
				catch (Exception ex) {
				}
			}

		}
		finally {
			// This runs even when an add or fail throws, so every add since trackAdds is undone
			// and the shared setup starts the next call clean.
			setup.removeAdds();
		}

	}

	public void testStateTransitions_TestReserveILL() throws Exception {

	}

	/**
	 * Every validator is given a null argument. Two-argument validators are called twice, with
	 * null first in one position and then in the other, so each null is checked on its own.
	 */
	public void testValidateSuite_TestHoldILL_NullHoldThrowsException() throws Exception {

		try {
			HoldStateHelper.validateHoldILLUnapproved(null);
			fail("validateHoldILLUnapproved with null holdID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLDeclined(null, false);
			fail("validateHoldILLDeclined with null holdID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLPending(null, false);
			fail("validateHoldILLPending with null holdID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLToBePulled(null, false);
			fail("validateHoldILLToBePulled with null holdID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLReady(null, false);
			fail("validateHoldILLReady with null holdID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLEnRoute(null, false);
			fail("validateHoldILLEnRoute with null holdID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			// The non-null 0L leaves the null argument as the only one under test.
			HoldStateHelper.validateHoldILLEnRouteLost(null, new Long(0L));
			fail("validateHoldILLEnRouteLost with null copyID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLEnRouteLost(new Long(0L), null);
			fail("validateHoldILLEnRouteLost with null patronID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLReceived(null, false);
			fail("validateHoldILLReceived with null holdID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLCheckedOut(null, new Long(0L));
			fail("validateHoldILLCheckedOut with null copyID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLCheckedOut(new Long(0L), null);
			fail("validateHoldILLCheckedOut with null patronID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLCheckedBackIn(null, new Long(0L));
			fail("validateHoldILLCheckedBackIn with null copyID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLCheckedBackIn(new Long(0L), null);
			fail("validateHoldILLCheckedBackIn with null patronID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLCheckedBackInLost(null, new Long(0L));
			fail("validateHoldILLCheckedBackInLost with null copyID should have thrown exception");
		}
		catch (Exception ex) {
		}

		try {
			HoldStateHelper.validateHoldILLCheckedBackInLost(new Long(0L), null);
			fail("validateHoldILLCheckedBackInLost with null patronID should have thrown exception");
		}
		catch (Exception ex) {
		}

	}

	/**
	 * SINGLE runs first, then MULTI. removeAdds inside each call means the MULTI run starts with
	 * none of the SINGLE data.
	 */
	public void testAdd_TestHoldILL_Unapproved() throws Exception {
		implAdd_TestHoldILL_Unapproved(Association.SINGLE);
		implAdd_TestHoldILL_Unapproved(Association.MULTI);
	}

	/**
	 * The copy is owned by the source site and the patron by the auxiliary site. The hold is added
	 * at the source site, and the test passes when no add throws.
	 */
	private void implAdd_TestHoldILL_Unapproved(Association association) throws Exception {

		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;

		try {

			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(auxiliaryLibrarySite);
			setup.add(bibAndCopy, sourceLibrarySite);
			setup.add(patron, auxiliaryLibrarySite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			// The hold is created only after the patron and copy are added, because it is built
			// from both of them.
			holdILL = TestHoldILL.createUnapproved(patron, bibAndCopy);
			setup.add(holdILL, sourceLibrarySite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_Declined() throws Exception {
		implAdd_TestHoldILL_Declined(Association.SINGLE);
		implAdd_TestHoldILL_Declined(Association.MULTI);
	}

	private void implAdd_TestHoldILL_Declined(Association association) throws Exception {

		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;
		Timestamp DECLINE_DATE = TimestampHelper.getNow();

		try {

			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(auxiliaryLibrarySite);
			setup.add(bibAndCopy, sourceLibrarySite);
			setup.add(patron, auxiliaryLibrarySite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			holdILL = TestHoldILL.createDeclined(patron, bibAndCopy, DECLINE_DATE);
			setup.add(holdILL, sourceLibrarySite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_Declined_AutoFulfill() throws Exception {
		implAdd_TestHoldILL_Declined_AutoFulfill(Association.SINGLE);
		implAdd_TestHoldILL_Declined_AutoFulfill(Association.MULTI);
	}

	private void implAdd_TestHoldILL_Declined_AutoFulfill(Association association) throws Exception {

		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;
		Timestamp DECLINE_DATE = TimestampHelper.getNow();

		try {

			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(auxiliaryLibrarySite);
			setup.add(bibAndCopy, sourceLibrarySite);
			setup.add(patron, auxiliaryLibrarySite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			// andMakeAutoFulfill is chained onto the declined hold before the add, so the stored
			// hold already carries the flag.
			holdILL = TestHoldILL.createDeclined(patron, bibAndCopy, DECLINE_DATE).andMakeAutoFulfill();
			setup.add(holdILL, sourceLibrarySite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_Pending() throws Exception {
		implAdd_TestHoldILL_Pending(Association.SINGLE);
		implAdd_TestHoldILL_Pending(Association.MULTI);
	}

	private void implAdd_TestHoldILL_Pending(Association association) throws Exception {

		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;

		try {

			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(auxiliaryLibrarySite);
			setup.add(bibAndCopy, sourceLibrarySite);
			setup.add(patron, auxiliaryLibrarySite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			holdILL = TestHoldILL.createPending(patron, bibAndCopy, 1L);
			setup.add(holdILL, sourceLibrarySite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_Pending_AutoFulfill() throws Exception {
		implAdd_TestHoldILL_Pending_AutoFulfill(Association.SINGLE);
		implAdd_TestHoldILL_Pending_AutoFulfill(Association.MULTI);
	}

	private void implAdd_TestHoldILL_Pending_AutoFulfill(Association association) throws Exception {

		// lendingSite and requestingSite play the same roles that the source and auxiliary sites
		// play in the other scenarios.
		TestSiteLibrary lendingSite = new TestSiteLibrary();
		TestSiteLibrary requestingSite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;

		try {

			setup.trackAdds();

			setup.add(lendingSite);
			setup.add(requestingSite);
			setup.add(bibAndCopy, lendingSite);
			setup.add(patron, requestingSite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			// This is the same pending hold as the plain pending scenario, with the auto-fulfill
			// flag set before the add.
			holdILL = TestHoldILL.createPending(patron, bibAndCopy, 1L).andMakeAutoFulfill();
			setup.add(holdILL, lendingSite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_ToBePulled() throws Exception {
		implAdd_TestHoldILL_ToBePulled(Association.SINGLE);
		implAdd_TestHoldILL_ToBePulled(Association.MULTI);
	}

	private void implAdd_TestHoldILL_ToBePulled(Association association) throws Exception {

		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;

		try {

			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(auxiliaryLibrarySite);
			setup.add(bibAndCopy, sourceLibrarySite);
			setup.add(patron, auxiliaryLibrarySite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			holdILL = TestHoldILL.createToBePulled(patron, bibAndCopy, 2L);
			setup.add(holdILL, sourceLibrarySite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_ToBePulled_AutoFulfill() throws Exception {
		implAdd_TestHoldILL_ToBePulled_AutoFulfill(Association.SINGLE);
		implAdd_TestHoldILL_ToBePulled_AutoFulfill(Association.MULTI);
	}

	private void implAdd_TestHoldILL_ToBePulled_AutoFulfill(Association association) throws Exception {

		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;

		try {

			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(auxiliaryLibrarySite);
			setup.add(bibAndCopy, sourceLibrarySite);
			setup.add(patron, auxiliaryLibrarySite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			// This is the same to-be-pulled hold as the plain scenario, with the auto-fulfill flag
			// set before the add.
			holdILL = TestHoldILL.createToBePulled(patron, bibAndCopy, 2L).andMakeAutoFulfill();
			setup.add(holdILL, sourceLibrarySite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_Ready() throws Exception {
		implAdd_TestHoldILL_Ready(Association.SINGLE);
		implAdd_TestHoldILL_Ready(Association.MULTI);
	}

	private void implAdd_TestHoldILL_Ready(Association association) throws Exception {

		TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
		TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

		TestBibAndCopy bibAndCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();

		TestHoldILL holdILL = null;

		try {

			setup.trackAdds();

			setup.add(sourceLibrarySite);
			setup.add(auxiliaryLibrarySite);
			setup.add(bibAndCopy, sourceLibrarySite);
			setup.add(patron, auxiliaryLibrarySite);

			if (association == Association.MULTI) {
				TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
				setup.add(sitePatron, setup.getSiteID());
			}

			holdILL = TestHoldILL.createReady(patron, bibAndCopy);
			setup.add(holdILL, sourceLibrarySite);

		}
		finally {
			setup.removeAdds();
		}

	}

	public void testAdd_TestHoldILL_Ready_AutoFulfill() throws Exception {
		implAdd_TestHoldILL_Ready_AutoFulfill(Association.SINGLE);
		implAdd_TestHoldILL_Ready_AutoFulfill(Association.MULTI);
	}

}
