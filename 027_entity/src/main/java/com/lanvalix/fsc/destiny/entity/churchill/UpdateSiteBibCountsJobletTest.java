/*
 * Tests the queue that keeps per-site bib availability counts up to date. In these tests, adding a
 * bib or copy or checking out a copy puts a row in PendingSiteBibCounts. The rows are then
 * consumed by the joblet (updateSiteBibCounts up to a sequence, or run) or by calling the stored
 * procedures UpdateHitlistInformationForSiteBib and UpdateHitlistInformationChunk directly, and
 * the SiteBib counts are then checked. setUp turns off the joblet and the offline-stats wait flag
 * so each test decides when rows are processed; tearDown restores both and empties the queue. All
 * tests share the static EntityTestSetup built in suite() for the connection, the built-in site
 * and add/remove tracking.
 */
package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBibPK;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.CallableStatement;
import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the scenarios handled by {@link UpdateSiteBibCountsJoblet}.
 * 
 */
public class UpdateSiteBibCountsJobletTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Created only in suite() and used by every test and by tearDown. It stays null unless the
	 * class runs through suite(), so the tests depend on suite() having built it.
	 */
	private static EntityTestSetup setup = null;
	
	/**
	 * Holds the flag value returned when setUp switched the flag off, so tearDown puts back
	 * whatever was there before and does not force a fixed value.
	 */
	private boolean originalWaitForOfflineCirculationStats;
	
	/**
	 * Default constructor.
	 * @param name
	 */
	public UpdateSiteBibCountsJobletTest(String name) {
		super(name);
	}
	
	/*
	 * (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override protected void setUp() throws Exception {
		
		super.setUp();
		
		//disable this flag so we can process pending hitlist update rows as we see fit in each test.
		originalWaitForOfflineCirculationStats = TestStatHelper.updateWaitForOfflineCirculationStats(false);
		
		// Keeps the joblet from consuming PendingSiteBibCounts rows for this context. The
		// row-existence checks in the tests then see rows exactly as the adds and checkouts left
		// them, until a test processes them itself.
		UpdateSiteBibCountsJoblet.disableForMyContext();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	@Override protected void tearDown() throws Exception {
		
		// re-enable the joblet disabled in setUp
		UpdateSiteBibCountsJoblet.enableForMyContext();
		
		// Undoes setUp in reverse order, restoring the flag value saved in setUp after the joblet
		// has been turned back on.
		TestStatHelper.updateWaitForOfflineCirculationStats(originalWaitForOfflineCirculationStats);
		
		//clear entries from PendingSiteBibCounts table
		DbUtil.executeUpdateNoThrow(setup.getConnection(), "DELETE FROM PendingSiteBibCounts");
		
		// PendingSiteBibCounts has been emptied by this point whether the test passed or failed.
		// This matters because several tests assert the row count of the whole table, for example
		// exactly 5, 6 or 9 rows.
		super.tearDown();
	}
	
	/**
	 * Baseline case with one available, visible copy: the add queues one pending row, the stored
	 * procedure consumes it, and validateSiteBibCount is given 1,1,1,1,0,0. The other Track tests
	 * follow the same steps but change the copy's state first.
	 */
	public void testUpdateCircCounts_TrackAvailable() throws Exception {
		TestSite site = new TestSite();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		try {
			
			// The site is added before the bib and copy that are attached to it. The finally block
			// removes them in the opposite order.
			setup.add(site);
			setup.add(bibCopy, site);
			
			// Clears SiteBib counts for the shared setup site ID while this test's pending row is
			// still queued, before it is processed below.
			TestBibHelper.clearSiteBibCounts(setup.getSiteID());
			
			// 0. validate row is inserted into PendingSiteBibCounts table immediately after add
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), true);
			// Processes only this site/bib pair through UpdateHitlistInformationForSiteBib. The
			// check that follows shows that the procedure also deletes the pending row it
			// consumed.
			processOfflineCirculationCounts(site.getSiteID(), bibCopy.getBibID());
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), false);
			
			//verify count
			TestBibHelper.validateSiteBibCount(site.getSiteID(), bibCopy.getBibID(), 1, 1, 1, 1, 0, 0);
		}
		finally {
			// Removal runs in finally, so a failed assertion still leaves no bib, copy or site
			// behind for the next test.
			setup.remove(bibCopy);
			setup.remove(site);
		}
	}
	
	/**
	 * Same steps as the available case, except that the copy is marked lost before counts are
	 * cleared.
	 */
	public void testUpdateCircCounts_TrackLost() throws Exception {
		TestSite site = new TestSite();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		try {
			
			setup.add(site);
			setup.add(bibCopy, site);
			
			// Marks the copy lost while the row from the add is still queued. The check below
			// demands exactly one row, so the status change must not add a second row for the same
			// site and bib.
			TestCopyHelper.makeCopyLost(site.getSiteID(), null, bibCopy.getCopyID());
			
			TestBibHelper.clearSiteBibCounts(setup.getSiteID());
			
			//0. validate row is inserted into PendingSiteBibCounts table immediately after add
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), true);
			processOfflineCirculationCounts(site.getSiteID(), bibCopy.getBibID());
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), false);
			
			// Compared with the available case, the last four expected values flip from 1,1,0,0 to
			// 0,0,1,1 for a lost copy.
			TestBibHelper.validateSiteBibCount(site.getSiteID(), bibCopy.getBibID(), 1, 1, 0, 0, 1, 1);
		}
		finally {
			setup.remove(bibCopy);
			setup.remove(site);
		}
	}
	
	/**
	 * Same steps as the available case, with the copy hidden from patrons before counts are
	 * cleared.
	 */
	public void testUpdateCircCounts_TrackHidden() throws Exception {
		TestSite site = new TestSite();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		try {
			
			setup.add(site);
			setup.add(bibCopy, site);
			
			// Hides the copy with a direct SQL update. The single pending row checked next is
			// still the one queued by the add.
			hideCopy(bibCopy.getCopyID());
			
			TestBibHelper.clearSiteBibCounts(setup.getSiteID());
			
			//0. validate row is inserted into PendingSiteBibCounts table immediately after add
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), true);
			processOfflineCirculationCounts(site.getSiteID(), bibCopy.getBibID());
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), false);
			
			// Compared with the available case, only the second and fourth expected values drop to
			// 0 when the copy is hidden.
			TestBibHelper.validateSiteBibCount(site.getSiteID(), bibCopy.getBibID(), 1, 0, 1, 0, 0, 0);
		}
		finally {
			setup.remove(bibCopy);
			setup.remove(site);
		}
	}
	
	/**
	 * Same steps as the available case, with the copy checked out before counts are cleared.
	 */
	public void testUpdateCircCounts_TrackUnavailable() throws Exception {
		TestSite site = new TestSite();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		try {
			
			setup.add(site);
			setup.add(bibCopy, site);
			
			// Checks the copy out to the site's admin patron, so no separate TestPatron has to be
			// added and removed.
			TestCircHelper.checkOutCopy(bibCopy.getCopyID(), TestPatronHelper.getSiteAdminPatron(site.getSiteID()).getPatronID());
			
			TestBibHelper.clearSiteBibCounts(setup.getSiteID());
			
			//0. validate row is inserted into PendingSiteBibCounts table immediately after add
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), true);
			processOfflineCirculationCounts(site.getSiteID(), bibCopy.getBibID());
			validatePendingSiteBibCounts(site.getSiteID(), bibCopy.getBibID(), false);
			
			// A checked-out copy gives 1,1,0,0,0,0. The third and fourth values drop to 0, and the
			// last two stay 0, unlike the lost case.
			TestBibHelper.validateSiteBibCount(site.getSiteID(), bibCopy.getBibID(), 1, 1, 0, 0, 0, 0);
		}
		finally {
			setup.remove(bibCopy);
			setup.remove(site);
		}
	}
	
	/**
	 * Textbooks also get a PendingSiteBibCounts row.
	 * @throws Exception
	 */
	public void testUpdateCircCounts_DoesNotIgnoreTextbooks() throws Exception {
		
		// Only the queuing is checked here. The row is never processed, so tearDown's DELETE is
		// what clears it.
		TestSite site = new TestSite();
		TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
		try {
			
			setup.add(site);
			setup.add(textCopy, site);
			
			// A textbook bib and copy added to a plain TestSite must still produce exactly one
			// pending row.
			validatePendingSiteBibCounts(site.getSiteID(), textCopy.getBibID(), true);
			
		}
		finally {
			setup.remove(textCopy);
			setup.remove(site);
		}
	}
	
	/**
	 * Tests that pending rows are processed only up to the given sequence.
	 * @throws Exception
	 */
	public void testUpdateSiteBibCountsJoblet_Chunking() throws Exception {
		
		// Passed to updateSiteBibCounts directly, so the joblet works on the connection that the
		// assertions read from.
		Connection conn = setup.getConnection();
		
		TestSite site = new TestSite();
		// Four bib/copy pairs queue four rows. Their Sequence values act as cut-offs below.
		TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(4);

		// Built directly and never scheduled. Only updateSiteBibCounts is called on it, with an
		// explicit sequence each time.
		UpdateSiteBibCountsJoblet joblet = new UpdateSiteBibCountsJoblet();		
		try {
			
			// Every add from here on is recorded, so removeAdds in finally deletes the site and
			// all four bibs together.
			setup.trackAdds();
			setup.add(site);
			setup.add(bibCopies, site);
			
			// All four rows must be queued before any processing. Otherwise the later false checks
			// would not show that processing removed them.
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[0].getBibID(), true);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[1].getBibID(), true);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[2].getBibID(), true);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[3].getBibID(), true);
			
			//process rows up to and including the second row's sequence
			joblet.updateSiteBibCounts(conn, getSequenceFromPendingSiteBibCountRow(site.getSiteID(), bibCopies[1].getBibID()));
			// Row 0 disappears along with row 1 although only row 1's sequence was passed. The
			// test relies on rows being queued in array order with sequences that grow.
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[0].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[1].getBibID(), false);
			// Rows beyond the cut-off sequence must stay queued for a later call.
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[2].getBibID(), true);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[3].getBibID(), true);
			
			//process rows up to and including the third row's sequence
			joblet.updateSiteBibCounts(conn, getSequenceFromPendingSiteBibCountRow(site.getSiteID(), bibCopies[2].getBibID()));
			// Rows 0 and 1 are already gone, so passing row 2's sequence handles just row 2 and
			// leaves row 3.
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[0].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[1].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[2].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[3].getBibID(), true);
			
			//process the remaining row
			joblet.updateSiteBibCounts(conn, getSequenceFromPendingSiteBibCountRow(site.getSiteID(), bibCopies[3].getBibID()));
			// After the last cut-off, none of this test's rows remain.
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[0].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[1].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[2].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[3].getBibID(), false);

		}
		finally {
			// Removes everything recorded since trackAdds, in one call, even if an assertion above
			// failed.
			setup.removeAdds();
		}
	}
	
	/**
	 * Tests the run(..) of the joblet. 
	 * 
	 */
	public void testUpdateSiteBibCountsJoblet_RunMethod() throws Exception {
				
		// Same four-row setup as the chunking test, but the rows are consumed through run instead
		// of explicit cut-offs.
		TestSite site = new TestSite();
		TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(4);

		// Built directly; the test calls run(false) on it once.
		UpdateSiteBibCountsJoblet joblet = new UpdateSiteBibCountsJoblet();		
		// The chunk size is set first, so it is already in force when run reads it.
		try {
			//set joblet to chunk after 2 records
			setup.setTestingSystemProperty(UpdateSiteBibCountsJoblet.CHUNK_SIZE_KEY, "2");
			
			setup.trackAdds();
			setup.add(site);
			setup.add(bibCopies, site);
			
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[0].getBibID(), true);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[1].getBibID(), true);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[2].getBibID(), true);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[3].getBibID(), true);

			//run joblet
			joblet.run(false);

			// A single run(false) call must clear all four rows although the chunk size is 2, so
			// these checks cover more than one chunk's worth of rows.
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[0].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[1].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[2].getBibID(), false);
			validatePendingSiteBibCounts(site.getSiteID(), bibCopies[3].getBibID(), false);
		}
		finally {
			setup.removeAdds();
			// Removed in finally so that the chunk size of 2 does not carry over into other tests.
			setup.removeTestingSystemProperty(UpdateSiteBibCountsJoblet.CHUNK_SIZE_KEY);
		}
	}
	
	/**
	 * Asserts that exactly one SiteBib row exists for the pair and that its four count columns are
	 * still NULL. That is the state after a bib is added but before its pending row is processed.
	 * Each column is read by its own query, and assertNull needs DbUtil.getQueryString to give
	 * null for a NULL column.
	 */
	private void validateSiteBibHasNoCopyInfo(Connection conn,
			ITestSite testSite, ITestBib testBib) throws Exception {
		
		Long siteID = testSite.getSiteID();
		Long bibID = testBib.getBibID();
		
		// Both a missing row (count 0) and a duplicate (count 2) fail this check.
		assertEquals("did not find SiteBib for SiteID: " + siteID + " and BibID: " + bibID,
				1L,
				DbUtil.getQueryCount(conn, 
						"SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		
		assertNull("available count",
				DbUtil.getQueryString(conn, 
						"SELECT AvailableCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		assertNull("available visible count",
				DbUtil.getQueryString(conn, 
						"SELECT AvailableVisibleCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		
		assertNull("total count",
				DbUtil.getQueryString(conn, 
						"SELECT TotalCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		assertNull("total visible count",
				DbUtil.getQueryString(conn, 
						"SELECT TotalVisibleCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		
	}
	
	/**
	 * Checks one SiteBib row against expected local figures and checks the Copy table against
	 * expected offsite and district figures. The local available value is compared with both
	 * AvailableCount and AvailableVisibleCount, and the total with both TotalCount and
	 * TotalVisibleCount, so callers must have no hidden copies. The last four figures come from
	 * COUNT queries over Copy, not from SiteBib, so they check the data the procedures read rather
	 * than their output.
	 */
	private void validateSiteBibCopyCounts(Connection conn,
			ITestSite testSite, ITestBib testBib, 
			long expectedTotalCount,
			long expectedLocalAvailableCopyCount,
			long expectedTotalSiteBasedOffsiteCopyCount,
			long expectedAvailableSiteBasedOffsiteCopyCount,
			long expectedTotalDistrictLanvalixEBookCopyCount,
			long expectedAvailableDistrictLanvalixEBookCopyCount) throws Exception {
		
		Long siteID = testSite.getSiteID();
		Long bibID = testBib.getBibID();
		
		assertEquals("did not find SiteBib for SiteID: " + siteID + " and BibID: " + bibID,
				1L,
				DbUtil.getQueryCount(conn, 
						"SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		
		// Values are compared as strings because the column is read with getQueryString. A
		// still-NULL column fails against, for example, "0".
		assertEquals("local copy available count",
				String.valueOf(expectedLocalAvailableCopyCount),
				DbUtil.getQueryString(conn, 
						"SELECT AvailableCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		assertEquals("local copy available visible count",
				String.valueOf(expectedLocalAvailableCopyCount),
				DbUtil.getQueryString(conn, 
						"SELECT AvailableVisibleCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		
		assertEquals("total count",
				String.valueOf(expectedTotalCount),
				DbUtil.getQueryString(conn, 
						"SELECT TotalCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		assertEquals("total visible count",
				String.valueOf(expectedTotalCount),
				DbUtil.getQueryString(conn, 
						"SELECT TotalVisibleCount FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID));
		
		// Counts copies of this bib held at any other site. District copies, which have a NULL
		// SiteID, are left out of this count.
		assertEquals("total number of site-based offsite copies",
				expectedTotalSiteBasedOffsiteCopyCount, 
				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy c WHERE c.SiteID IS NOT NULL AND c.SiteID <> " + siteID + " AND c.BibID = " + bibID));			
		// Status 0 is the status these queries count as available, as the message says.
		// String.valueOf(0L) only writes it as 0 in the SQL.
		assertEquals("number of available site-based offsite copies",
				expectedAvailableSiteBasedOffsiteCopyCount,
				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy c WHERE c.SiteID IS NOT NULL AND c.SiteID <> " + siteID + " AND c.Status = " + String.valueOf(0L) + " AND c.BibID = " + bibID));				
		
		// District copies are those with a NULL SiteID, whichever site's SiteBib is being checked.
		// These two figures are therefore the same for every site checked against one bib.
		assertEquals("total number of district Lanvalix eBook copies",
				expectedTotalDistrictLanvalixEBookCopyCount, 
				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy c WHERE c.SiteID IS NULL AND c.BibID = " + bibID));
		assertEquals("number of available district Lanvalix eBook copies",
				expectedAvailableDistrictLanvalixEBookCopyCount, 
				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy c WHERE c.SiteID IS NULL AND c.Status = " + String.valueOf(0L) + " AND c.BibID = " + bibID));
		
	}
	
	/**
	 * Runs UpdateHitlistInformationChunk once and checks the PendingSiteBibCounts row count before
	 * and after it, so callers state how many rows they expect queued and left. The counts cover
	 * the whole table rather than one site, which is why tearDown empties it between tests.
	 */
	private void callUpdateHitlistInformationChunk(Connection conn, 
			long expectedPendingSiteBibCountsRowsBefore, 
			long expectedPendingSiteBibCountsRowsAfter) throws Exception {
		
		CallableStatement stmt = null;
		
		assertEquals("prior to function call - PendingSiteBibCounts row count", 
				expectedPendingSiteBibCountsRowsBefore, 
				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts"));
		
		try {
			//call the function
			stmt = setup.getConnection().prepareCall("{CALL UpdateHitlistInformationChunk(?)}");
			// The single argument is 2147483647, the largest int value. Every caller expects 0
			// rows left afterwards, meaning all queued rows are handled in one call.
			stmt.setLong(1, 2147483647L);
			stmt.execute();
		}
		finally {
			// Closed in finally even when execute throws, so a failed call does not leave the
			// statement open.
			DbUtil.closeNoThrow(stmt);
		}
		
		assertEquals("after function call - PendingSiteBibCounts row count",
				expectedPendingSiteBibCountsRowsAfter,
				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts"));
	}
	
	/**
	 * Asset items are queued and counted like library copies. Two items give two rows, and after
	 * the first call both are total 1 and available 1. Checking one out queues exactly one new
	 * row, and after the second call only that item's available count drops to 0 while its total
	 * stays 1.
	 */
	public void testUpdateHitlistInformationChunk_DoesUpdateAvailabilityCountsForAssetItems() throws Exception {
		
		try {
			setup.trackAdds();
			
			TestSiteAsset assetSite = new TestSiteAsset();
			setup.add(assetSite);
			
			TestPatron patron = TestPatron.getInstance();
			// The patron is added at the asset site and is the borrower for the checkout below.
			setup.add(patron, assetSite);
			
			TestAssetAndItem assetWithAvailableItem = new TestAssetAndItem();
			setup.add(assetWithAvailableItem, assetSite);
			
			TestAssetAndItem assetWithCheckedOutItem = new TestAssetAndItem();
			setup.add(assetWithCheckedOutItem, assetSite);
			
			// Obtained after all adds, and then used for every query and procedure call in the
			// test.
			Connection conn = setup.getConnection();

			//validate SiteBib initially has no copy counts set
			
			validateSiteBibHasNoCopyInfo(conn, assetSite, assetWithAvailableItem);
			validateSiteBibHasNoCopyInfo(conn, assetSite, assetWithCheckedOutItem);

			//update hitlist information
			
			callUpdateHitlistInformationChunk(conn, 2L, 0L);
			
			//validate counts after update
			
			validateSiteBibCopyCounts(conn, assetSite, assetWithAvailableItem, 1L, 1L, 0L, 0L, 0L, 0L);
			// Before any checkout, both items show the same counts: total 1 and available 1.
			validateSiteBibCopyCounts(conn, assetSite, assetWithCheckedOutItem, 1L, 1L, 0L, 0L, 0L, 0L);
			
			//check out one item
			
			TestCircHelper.checkOutCopy(assetWithCheckedOutItem, patron);
			
			//update hitlist information
			
			callUpdateHitlistInformationChunk(conn, 1L, 0L);
			
			//validate no change in total copy counts; valid change in available counts
			
			validateSiteBibCopyCounts(conn, assetSite, assetWithAvailableItem, 1L, 1L, 0L, 0L, 0L, 0L);
			// Only the checked-out item changes: available goes from 1 to 0 and the total is
			// unchanged.
			validateSiteBibCopyCounts(conn, assetSite, assetWithCheckedOutItem, 1L, 0L, 0L, 0L, 0L, 0L);
			
		} finally {
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Three sites each hold their own bibs, textbooks and eBooks, and no bib is shared between
	 * sites, so every offsite and district figure below is 0. Ten bibs queue ten rows, and six
	 * checkouts (one per item to be checked out) queue six more. The two eBooks have two copies
	 * each, so they go from total 2 and available 2 to total 2 and available 1.
	 */
	public void testUpdateHitlistInformationChunk_SiteBasedCopies() throws Exception {
		
		try {
			setup.trackAdds();
			
			// The integrated shelf setting is turned off for the current district before any site
			// is added. Every eBook test in this class starts the same way.
			TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict().andSetOnIntegratedLanvalixShelf(false);
			setup.add(cd);
			
			TestSiteLibrary librarySite = new TestSiteLibrary();
			librarySite.setCustomerNumber("1111111");
			setup.add(librarySite);
			
			TestSiteTextbook textbookSite = new TestSiteTextbook();
			textbookSite.setCustomerNumber("2222222");
			setup.add(textbookSite);
			
			TestSiteMedia mediaSite = new TestSiteMedia();
			mediaSite.setCustomerNumber("4444444");
			setup.add(mediaSite);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			TestBibAndCopy bibWithAvailableCopy = new TestBibAndCopy();
			setup.add(bibWithAvailableCopy, librarySite);
			
			TestBibAndCopy bibWithCheckedOutCopy = new TestBibAndCopy();
			setup.add(bibWithCheckedOutCopy, librarySite);
			
			TestTextbookBibAndCopy textbookWithAvailableCopy = new TestTextbookBibAndCopy();
			setup.add(textbookWithAvailableCopy, textbookSite);
			
			TestTextbookBibAndCopy textbookWithCheckedOutCopy = new TestTextbookBibAndCopy();
			setup.add(textbookWithCheckedOutCopy, textbookSite);
			
			// Library eBook with two copies in a site-based 856 for librarySite. getTestCopy(0, 0)
			// below picks the first copy of that 856.
			TestLegacyLanvalixEBook libraryEBook = TestLegacyLanvalixEBook.createLanvalixEBook(
					"11").andAdd856WithDestinyCustomerNumber(librarySite, "1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {				
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(libraryEBook, librarySite);
			
			TestTextbookBibAndCopy eTextbookWithAvailableCopy = TestTextbookBibAndCopy.createETextbook();
			setup.add(eTextbookWithAvailableCopy, textbookSite);
			
			TestTextbookBibAndCopy eTextbookWithCheckedOutCopy = TestTextbookBibAndCopy.createETextbook();
			setup.add(eTextbookWithCheckedOutCopy, textbookSite);
			
			TestBibAndCopy mediaBibWithAvailableCopy = new TestBibAndCopy();
			setup.add(mediaBibWithAvailableCopy, mediaSite);
			
			TestBibAndCopy mediaBibWithCheckedOutCopy = new TestBibAndCopy();
			setup.add(mediaBibWithCheckedOutCopy, mediaSite);
			
			TestLegacyLanvalixEBook mediaEBook = TestLegacyLanvalixEBook.createLanvalixEBook(
					"22").andAdd856WithDestinyCustomerNumber(mediaSite, "2",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {				
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(mediaEBook, mediaSite);
			
			Connection conn = setup.getConnection();

			//validate SiteBib initially has no copy counts set
			
			validateSiteBibHasNoCopyInfo(conn, librarySite, bibWithAvailableCopy);
			validateSiteBibHasNoCopyInfo(conn, librarySite, bibWithCheckedOutCopy);
			validateSiteBibHasNoCopyInfo(conn, textbookSite, textbookWithAvailableCopy);
			validateSiteBibHasNoCopyInfo(conn, textbookSite, textbookWithCheckedOutCopy);
			validateSiteBibHasNoCopyInfo(conn, mediaSite, mediaBibWithAvailableCopy);
			validateSiteBibHasNoCopyInfo(conn, mediaSite, mediaBibWithCheckedOutCopy);
			validateSiteBibHasNoCopyInfo(conn, librarySite, libraryEBook);
			validateSiteBibHasNoCopyInfo(conn, textbookSite, eTextbookWithAvailableCopy);
			validateSiteBibHasNoCopyInfo(conn, textbookSite, eTextbookWithCheckedOutCopy);
			validateSiteBibHasNoCopyInfo(conn, mediaSite, mediaEBook);
			
			//update hitlist information
			
			callUpdateHitlistInformationChunk(conn, 10L, 0L);
			
			//validate counts after update
			
			validateSiteBibCopyCounts(conn, librarySite, bibWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, librarySite, bibWithCheckedOutCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, textbookWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, textbookWithCheckedOutCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, mediaSite, mediaBibWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, mediaSite, mediaBibWithCheckedOutCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			// The eBooks hold two copies, so both total and available are 2 before any checkout.
			validateSiteBibCopyCounts(conn, librarySite, libraryEBook, 2L, 2L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, eTextbookWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, eTextbookWithCheckedOutCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, mediaSite, mediaEBook, 2L, 2L, 0L, 0L, 0L, 0L);
			
			//check out one item for each Bib, textbook and eBook at the three sites
			
			TestCircHelper.checkOutCopy(bibWithCheckedOutCopy, patron);
			TestCircHelper.checkOutCopy(textbookWithCheckedOutCopy, patron);
			TestCircHelper.checkOutCopy(mediaBibWithCheckedOutCopy, patron);
			// Checks out one of libraryEBook's two copies. mediaEBook below loses its second copy
			// instead, and in both cases available drops from 2 to 1.
			TestCircHelper.checkOutCopy(libraryEBook.getTestCopy(0, 0), patron);
			TestCircHelper.checkOutCopy(eTextbookWithCheckedOutCopy, patron);
			TestCircHelper.checkOutCopy(mediaEBook.getTestCopy(0, 1), patron);
			
			//update hitlist information
			
			callUpdateHitlistInformationChunk(conn, 6L, 0L);
			
			//validate no change in total copy counts; valid change in available counts
			
			validateSiteBibCopyCounts(conn, librarySite, bibWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, librarySite, bibWithCheckedOutCopy, 1L, 0L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, textbookWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, textbookWithCheckedOutCopy, 1L, 0L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, mediaSite, mediaBibWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, mediaSite, mediaBibWithCheckedOutCopy, 1L, 0L, 0L, 0L, 0L, 0L);
			// Total stays 2 and available drops to 1, because only one of the two copies was
			// checked out.
			validateSiteBibCopyCounts(conn, librarySite, libraryEBook, 2L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, eTextbookWithAvailableCopy, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, textbookSite, eTextbookWithCheckedOutCopy, 1L, 0L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, mediaSite, mediaEBook, 2L, 1L, 0L, 0L, 0L, 0L);
			
		} finally {
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Tests the pending rows and resulting counts for eBook copies associated
	 * to site-based call numbers and to a district-based call number.
	 * @throws Exception
	 */
	public void testUpdateHitlistInformationChunk_NestedCursors() throws Exception {
		
		// Two site eBooks and one district eBook share librarySite. The district eBook is expected
		// to get rows for two sites plus a NULL-site row, so one chunk call has to deal with
		// several site rows for the same bib.
		try {
			setup.trackAdds();
			
			setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
			
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance();
			configDistrict.setCustomerNumber("5789090");
			setup.add(configDistrict);
			
			TestSiteLibrary librarySite = new TestSiteLibrary();
			librarySite.setCustomerNumber("2395873");
			setup.add(librarySite);
			
			TestLegacyLanvalixEBook siteEBook1 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"11").andAdd856WithDestinyCustomerNumber(librarySite, "1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(siteEBook1, librarySite);
			
			// districtEBook has only a district 856. Even so, the checks below expect SiteBib rows
			// for both the built-in site and librarySite, plus a pending row with a NULL SiteID.
			TestLegacyLanvalixEBook districtEBook = TestLegacyLanvalixEBook.createLanvalixEBook(
					"22").andAddDistrict856("2",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(districtEBook, librarySite);
			
			TestLegacyLanvalixEBook siteEBook2 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"33").andAdd856WithDestinyCustomerNumber(librarySite, "3",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {				
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(siteEBook2, librarySite);
			
			Connection conn = setup.getConnection();

			//validate SiteBib initially has no copy counts set
			
			validateSiteBibHasNoCopyInfo(conn, librarySite, siteEBook1);
			// The built-in site from setup has a SiteBib row for the district eBook even though
			// the eBook was added with librarySite.
			validateSiteBibHasNoCopyInfo(conn, setup.getSite(), districtEBook);
			validateSiteBibHasNoCopyInfo(conn, librarySite, districtEBook);
			validateSiteBibHasNoCopyInfo(conn, librarySite, siteEBook2);
			
			// Five rows: one each for the two site eBooks at librarySite, two for the district
			// eBook at the built-in site and librarySite, and one NULL-site row from its district
			// copy.
			assertEquals("number of pending site bib count rows",
					5L,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts"));
			assertEquals("pending site bib row #1 - siteEBook1", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + librarySite.getSiteID() + " AND BibID = " + siteEBook1.getBibID()));
			assertEquals("pending site bib row #2 - siteEBook2", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + librarySite.getSiteID() + " AND BibID = " + siteEBook2.getBibID()));
			assertEquals("pending site bib row #3 - districtEBook at built-in site", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + setup.getSiteID() + " AND BibID = " + districtEBook.getBibID()));
			assertEquals("pending site bib row #4 - districtEBook at librarySite", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + librarySite.getSiteID() + " AND BibID = " + districtEBook.getBibID()));
			assertEquals("pending site bib row #5 - null siteID", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + districtEBook.getBibID()));
			
			//update hitlist information
			
			callUpdateHitlistInformationChunk(conn, 5L, 0L);
			
			assertEquals("number of pending site bib count rows",
					0L,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts"));
			
			//validate counts after update
			
			validateSiteBibCopyCounts(conn, librarySite, siteEBook1, 1L, 1L, 0L, 0L, 0L, 0L);
			validateSiteBibCopyCounts(conn, librarySite, siteEBook2, 1L, 1L, 0L, 0L, 0L, 0L);
			// District eBook: total 1 and local available 0 at both sites, with its single copy
			// showing only in the district figures (1, 1).
			validateSiteBibCopyCounts(conn, librarySite, districtEBook, 1L, 0L, 0L, 0L, 1L, 1L);
			validateSiteBibCopyCounts(conn, setup.getSite(), districtEBook, 1L, 0L, 0L, 0L, 1L, 1L);
		
		} finally {
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Three eBooks tied to the built-in site give two rows each: one for the built-in site and one
	 * with a NULL SiteID from their district copies. eBook2 has two district 856s, and eBook3 has
	 * both a site 856 and a district 856, yet each still gets one row per SiteID, for 6 in total.
	 */
	public void testAddToOfflineHitlistCountUpdate_DistrictEBooks() throws Exception {
		
		/*
		 * Tests that the trigger to add rows to PendingSiteBibCounts fires for
		 * district Lanvalix eBooks.
		 */
		
		try {
			setup.trackAdds();
			
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false);
			configDistrict.setCustomerNumber("2390587");
			setup.add(configDistrict);
			
			// Config for the built-in site, so it has a customer number alongside the district's.
			TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
			configSite.setCustomerNumber("5190124");
			setup.add(configSite);
									
			TestLegacyLanvalixEBook eBook1 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"82").andAddDistrict856("2",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			// Added without a site argument. The pending rows below land on the built-in site and
			// on a NULL SiteID.
			setup.add(eBook1);
			
			TestLegacyLanvalixEBook eBook2 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"94").andAddDistrict856("5",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					}).andAddDistrict856("6",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook2);
			
			// The site 856 uses the built-in site's ID, so both its site-based and district copies
			// map to the built-in site's single row.
			TestLegacyLanvalixEBook eBook3 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"84").andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					}).andAddDistrict856("5",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook3);
			
			Connection conn = setup.getConnection();
			
			assertEquals("number of pending site bib count rows",
					6L,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts"));
			assertEquals("pending site bib row #1 - eBook1 association", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + setup.getSiteID() + " AND BibID = " + eBook1.getBibID()));
			assertEquals("pending site bib row #2 - eBook1 district copy insert trigger", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + eBook1.getBibID()));
			assertEquals("pending site bib row #3 - eBook2 association", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + setup.getSiteID() + " AND BibID = " + eBook2.getBibID()));
			assertEquals("pending site bib row #4 - eBook2 district copy insert trigger", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + eBook2.getBibID()));
			assertEquals("pending site bib row #3 - eBook3 association", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + setup.getSiteID() + " AND BibID = " + eBook3.getBibID()));
			assertEquals("pending site bib row #3 - eBook3 district copy insert trigger", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + eBook3.getBibID()));

		} finally {
			setup.removeAdds();
		}

	}
	
	/**
	 * With two sites, each eBook gets one row per site plus one NULL-site row: 3 x 3 = 9. A site's
	 * expected total is its own site copies plus all district copies, while local available counts
	 * only its own copies. For example, eBook3 has 3 copies at otherSite and 2 district copies, so
	 * otherSite expects total 5 and available 3, and the built-in site expects total 2 and
	 * available 0, with 3 offsite copies.
	 */
	public void testUpdateHitlistInformationForSiteBib_UpdatesAvailabilityCountsForDistrictEBookCopies() throws Exception {
		
		/*
		 * Tests that the available copy count column for site bib rows
		 * are updated as expected for copies associated to the built-in
		 * and other sites, both site-based and at the district level.
		 */
		
		try {
			setup.trackAdds();
			
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false);
			configDistrict.setCustomerNumber("2390587");
			setup.add(configDistrict);
			
			TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
			configSite.setCustomerNumber("5190124");
			setup.add(configSite);
			
			TestSiteLibrary otherSite = new TestSiteLibrary();
			otherSite.setCustomerNumber("0932859");
			setup.add(otherSite);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
									
			TestLegacyLanvalixEBook eBook1 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"82").andAddDistrict856("2",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook1);
			
			TestLegacyLanvalixEBook eBook2 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"94").andAddDistrict856("5",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					}).andAddDistrict856("6",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook2);
			
			TestLegacyLanvalixEBook eBook3 = TestLegacyLanvalixEBook.createLanvalixEBook(
					"84").andAdd856WithDestinyCustomerNumber(otherSite, "1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					}).andAddDistrict856("5",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook3);
			
			Connection conn = setup.getConnection();

			//validate SiteBib initially has no copy counts set
			
			validateSiteBibHasNoCopyInfo(conn, setup.getSite(), eBook1);
			validateSiteBibHasNoCopyInfo(conn, otherSite, eBook1);
			validateSiteBibHasNoCopyInfo(conn, setup.getSite(), eBook2);
			validateSiteBibHasNoCopyInfo(conn, otherSite, eBook2);
			validateSiteBibHasNoCopyInfo(conn, setup.getSite(), eBook3);
			validateSiteBibHasNoCopyInfo(conn, otherSite, eBook3);
			
			assertEquals("number of pending site bib count rows",
					9L,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts"));
			assertEquals("pending site bib row #1 - eBook1 association to built-in site", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + setup.getSiteID() + " AND BibID = " + eBook1.getBibID()));
			assertEquals("pending site bib row #2 - eBook1 association to other site", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + otherSite.getSiteID() + " AND BibID = " + eBook1.getBibID()));
			assertEquals("pending site bib row #3 - eBook1 district copy insert trigger", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + eBook1.getBibID()));
			assertEquals("pending site bib row #4 - eBook2 association to built-in site", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + setup.getSiteID() + " AND BibID = " + eBook2.getBibID()));
			assertEquals("pending site bib row #5 - eBook2 association to other site", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + otherSite.getSiteID() + " AND BibID = " + eBook2.getBibID()));
			assertEquals("pending site bib row #6 - eBook2 district copy insert trigger", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + eBook2.getBibID()));
			assertEquals("pending site bib row #7 - eBook3 association to built-in site", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + setup.getSiteID() + " AND BibID = " + eBook3.getBibID()));
			assertEquals("pending site bib row #8 - eBook3 association to other site", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID = " + otherSite.getSiteID() + " AND BibID = " + eBook3.getBibID()));
			assertEquals("pending site bib row #9 - eBook3 district copy insert trigger", 
					1L, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + eBook3.getBibID()));
			
			//update hitlist information
			
			callUpdateHitlistInformationChunk(conn, 9L, 0L);
			
			//validate counts after update
			
			validateSiteBibCopyCounts(conn, setup.getSite(), eBook1, 1L, 0L, 0L, 0L, 1L, 1L);
			// eBook2's two district 856s hold 1 + 2 copies, so the total is 3 and the district
			// figures are 3 and 3, with no local copies.
			validateSiteBibCopyCounts(conn, setup.getSite(), eBook2, 3L, 0L, 0L, 0L, 3L, 3L);
			validateSiteBibCopyCounts(conn, setup.getSite(), eBook3, 2L, 0L, 3L, 3L, 2L, 2L);
			// otherSite holds eBook3's three site copies, so its local available is 3, and its
			// offsite figures are 0 because no other site holds copies.
			validateSiteBibCopyCounts(conn, otherSite, eBook3, 5L, 3L, 0L, 0L, 2L, 2L);
			
			//check out copies
			
			TestCircHelper.checkOutCopy(eBook1.getCopyID(0, 0), patron.getPatronID());
			// (0, 1) is the second copy of eBook3's site 856 at otherSite and (1, 1) the second
			// copy of its district 856. The drops from 3 to 2 local and from 2 to 1 district below
			// reflect this.
			TestCircHelper.checkOutCopy(eBook3.getCopyID(0, 1), patron.getPatronID());
			TestCircHelper.checkOutCopy(eBook3.getCopyID(1, 1), patron.getPatronID());
			
			//update hitlist information for copies
			
			callUpdateHitlistInformationChunk(conn, 3L, 0L);
			
			//validate counts after update
			
			validateSiteBibCopyCounts(conn, setup.getSite(), eBook1, 1L, 0L, 0L, 0L, 1L, 0L);
			// eBook2 had no checkout, so its figures stay exactly as before.
			validateSiteBibCopyCounts(conn, setup.getSite(), eBook2, 3L, 0L, 0L, 0L, 3L, 3L);
			// At the built-in site, local available stays 0, while offsite available drops from 3
			// to 2 and district available from 2 to 1.
			validateSiteBibCopyCounts(conn, setup.getSite(), eBook3, 2L, 0L, 3L, 2L, 2L, 1L);
			// otherSite sees the same two drops: local available from 3 to 2 and district
			// available from 2 to 1.
			validateSiteBibCopyCounts(conn, otherSite, eBook3, 5L, 2L, 0L, 0L, 2L, 1L);
			
		} finally {
			setup.removeAdds();
		}
	
	}
	
	/**
	 * Four rows are queued: one for each of sites A, B and C plus a NULL-site row. Once B's
	 * SiteBib row is deleted, neither an empty run nor the run after a checkout may recreate it.
	 * Meanwhile A and C keep their rows and see district available drop from 2 to 1.
	 */
	public void testDoesNotReInsertSiteBibRowsForDistrictLanvalixEBooksNotWantedByASite() throws Exception {
		
		/*
		 * Tests that UpdateHitlistInformationChunk does not insert SiteBib rows
		 * for district eBook copies where the corresponding site was not supposed
		 * to have a call number.
		 * 
		 * Expected availability counts are confirmed as well. No SiteBib row should
		 * exist for Site B after the call to update hitlist information.
		 */
		
		try {		
			setup.trackAdds();
			
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false);
			configDistrict.setCustomerNumber("5093185");
			setup.add(configDistrict);
			
			TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
			configSite.setCustomerNumber("3894773");
			setup.add(configSite);
			
			// Site A is the built-in site from setup, not a newly added one.
			ITestSite siteA = setup.getSite(); 
			
			TestSiteLibrary siteB = new TestSiteLibrary();
			siteB.setCustomerNumber("0172941");
			setup.add(siteB);
			
			TestSiteLibrary siteC = new TestSiteLibrary();
			siteC.setCustomerNumber("1048129");
			setup.add(siteC);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
									
			TestLegacyLanvalixEBook eBook = TestLegacyLanvalixEBook.createLanvalixEBook(
					"11").andAddDistrict856("1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
							TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook);
			
			Connection conn = setup.getConnection();

			/*
			 * Update hitlist information for all site bib rows.
			 */
			callUpdateHitlistInformationChunk(conn, 4L, 0L);
			
			//validate counts after update for all three sites
			
			validateSiteBibCopyCounts(conn, siteA, eBook, 2L, 0L, 0L, 0L, 2L, 2L);
			// Before the delete, site B gets the same counts as A and C: total 2 from the two
			// district copies.
			validateSiteBibCopyCounts(conn, siteB, eBook, 2L, 0L, 0L, 0L, 2L, 2L);
			validateSiteBibCopyCounts(conn, siteC, eBook, 2L, 0L, 0L, 0L, 2L, 2L);
			
			//remove the SiteBib row for Site B
			
			SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteB.getSiteID(), eBook.getBibID()));
			// Removed through the entity layer. Because the NoThrow variant is used, the count
			// query below is what confirms the delete.
			EJBHelper.removeNoThrow(sb); 
			// Reused for all three checks that B's SiteBib row stays absent.
			final String SITE_B_SITE_BIB_QUERY = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteB.getSiteID() + " AND BibID = " + eBook.getBibID();
			
			assertEquals("should not have SiteBib for Site B", 
					0L, 
					DbUtil.getQueryCount(conn, SITE_B_SITE_BIB_QUERY));
			
			// Nothing is queued, so the call has no rows to process, and it still must not bring
			// back B's row.
			callUpdateHitlistInformationChunk(conn, 0L, 0L);
			
			assertEquals("should not have SiteBib for Site B", 
					0L, 
					DbUtil.getQueryCount(conn, SITE_B_SITE_BIB_QUERY));
			
			//sanity check counts
			
			validateSiteBibCopyCounts(conn, siteA, eBook, 2L, 0L, 0L, 0L, 2L, 2L);
			validateSiteBibCopyCounts(conn, siteC, eBook, 2L, 0L, 0L, 0L, 2L, 2L);
			
			//check out one copy
			
			TestCircHelper.checkOutCopy(eBook.getCopyID(0, 0), patron.getPatronID());
			
			//call UpdateHitlistInformationChunk to get tracking in Destiny to know one copy is checked out.
			
			assertEquals("prior to function call - PendingSiteBibCounts row count",
					1L,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts"));
			// The checkout of a district copy queues only a NULL-site row, not one per site.
			// Processing that single row is what changes the counts for A and C below.
			assertEquals("pending row should be for null siteID",
					1L,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE SiteID IS NULL AND BibID = " + eBook.getBibID()));
			
			callUpdateHitlistInformationChunk(conn, 1L, 0L);
			
			//change in availability counts should be correct
			
			assertEquals("should not have SiteBib for Site B", 
					0L, 
					DbUtil.getQueryCount(conn, SITE_B_SITE_BIB_QUERY));
			// Site A: total still 2, and district available drops from 2 to 1 after one copy is
			// checked out.
			validateSiteBibCopyCounts(conn, siteA, eBook, 2L, 0L, 0L, 0L, 2L, 1L);
			validateSiteBibCopyCounts(conn, siteC, eBook, 2L, 0L, 0L, 0L, 2L, 1L);
					
		} finally {
			setup.removeAdds();
		}
	}
	

	/**
	 * Hides a copy so it won't be visible to patron
	 * @param copyID - the id of the copy to hide
	 * @throws Exception
	 */
	private void hideCopy(Long copyID) throws Exception{
		// copyID is concatenated into the SQL, so a null ID produces CopyID = null, which matches
		// no row.
		String sqlStmt = " UPDATE Copy SET HideFromPatron = 1 WHERE CopyID = " + copyID;
		DbUtil.executeUpdate(setup.getConnection(), sqlStmt);
	}
	
	/**
	 * Validates whether a PendingSiteBibCounts row exists for the given site and bib.
	 * @param siteID - the site to search for the newly inserted row
	 * @param bibID - the bib to search for the newly inserted row
	 * @param exists - true when row is expected to be found, false when the row should not be found
	 * @throws Exception
	 */
	private void validatePendingSiteBibCounts(Long siteID, Long bibID, boolean exists) throws Exception {
		// A null siteID produces siteID = null, which matches no row, so this helper cannot check
		// NULL-site rows. Tests that need them query SiteID IS NULL directly.
		long count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM PendingSiteBibCounts WHERE siteID = " + siteID + " AND BibID = " + bibID);
		// Passes only with exactly one row when exists is true and zero rows otherwise, so a
		// duplicate count of 2 fails either way.
		assertTrue(exists ? count == 1 : count ==  0);
	}
	
	/**
	 * Processes a single PendingSiteBibCounts row.
	 * @param siteID - the site to search
	 * @param bibID - the bib To search
	 * @throws Exception
	 */
	private void processOfflineCirculationCounts(Long siteID, Long bibID) throws Exception {
		CallableStatement stmt = null;
		try {
			// Handles one site/bib pair, unlike UpdateHitlistInformationChunk, which handles every
			// queued row at once.
			stmt = setup.getConnection().prepareCall("{CALL UpdateHitlistInformationForSiteBib(?, ?)}");
			// setLong takes a primitive, so a null siteID or bibID throws NullPointerException
			// during unboxing, before the procedure runs.
			stmt.setLong(1, siteID);
			stmt.setLong(2, bibID);
			stmt.execute();
		}
		finally {
			// Closed even if execute fails, so the shared connection is not left with an open
			// statement.
			DbUtil.closeNoThrow(stmt);
		}
	}
	
	/**
	 * Gets the sequence of the PendingSiteBibCounts row for the given site and bib.
	 * @param siteID - the site to search for the identifying row
	 * @param bibID - the bib to search for the identifying row
	 * @return the sequence of the row
	 * @throws Exception
	 */
	public long getSequenceFromPendingSiteBibCountRow( Long siteID, Long bibID) throws Exception {
		// Reuses getQueryCount to read the single Sequence value rather than a count. The chunking
		// test passes this value as the cut-off to updateSiteBibCounts.
		return DbUtil.getQueryCount(setup.getConnection(), "SELECT Sequence FROM PendingSiteBibCounts WHERE SiteID = " + siteID + " AND BibID = " + bibID);
	}
	
	/**
	 * Runs this test case.
	 * @param args - None.
	 */
	public static void main(String[] args) {
		String[] testCaseName = { UpdateSiteBibCountsJobletTest.class.getName() };
		// Sets up logging before the class name is handed to the runner, which then builds the
		// tests through suite().
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}
	
	/**
	 * Returns a test suite for this class.
	 * @return test suite containing the tests to be run
	 */
	public static Test suite() {

		// When test_type is set, the hand-built suite is replaced by the methods that
		// getSpecificTestMethods picks. Otherwise only
		// testUpdateHitlistInformationChunk_NestedCursors runs.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		newSuite.addTest(new UpdateSiteBibCountsJobletTest("testUpdateHitlistInformationChunk_NestedCursors"));

		// Once one test has been added, newSuite is non-null and holds 1 test, so the test_type
		// property alone decides whether it is replaced.
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(UpdateSiteBibCountsJobletTest.class);
		}
		
		// The suite is wrapped in EntityTestSetup and stored in the static field the tests use,
		// and the wrapper is what gets returned.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
