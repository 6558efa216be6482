package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests SiteBib rows by changing entities, then counting matching rows with direct SQL. Every test
 * reads its site ID and connection from the static setup that suite() builds.
 */
public final class SiteBibDPOTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Assigned only in suite(). Running a test without going through suite() leaves this null, and
	 * setUp fails.
	 */
	private static EntityTestSetup setup = null;

	protected BibMaster bibMaster;
	protected SiteBibPK siteBibPK;

	protected Long siteID;
	protected Long bibID;

	public SiteBibDPOTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();

		// Each test gets a fresh bib keyed against the shared setup site. tearDown removes that
		// bib again.
		bibMaster = BibMaster.createBibMaster();
		siteID = setup.getSiteID();
		bibID = bibMaster.getBibID();
		siteBibPK = new SiteBibPK(siteID, bibID);
	}

	public void tearDown() throws Exception {
		EJBHelper.removeNoThrow(bibMaster);

		super.tearDown();
	}

	/**
	 * This test ensures that the CopyID of the SiteBib is set to the only copy,
	 * when the only copy is hidden/not-visible to opac patrons.
	 */
	public void testVisibleCopyIDTrigger() throws Exception {
		Long siteID1 = setup.getSiteID();
		Long siteID2 = null;

		BibAndCopyID bibCopy = null;

		Copy site1Copy = null;
		Copy	site2Copy = null;
		Copy	site2Copy2 = null;

		CircType circType = null;

		String query = null;

		try {
			// A second site lets one site's VisibleCopyID change while the first site's row is
			// checked for staying the same.
			siteID2 = TestSiteHelper.addSite(RandomHelper.getSiteName());

			bibCopy = TestBibAndCopyHelper.addBibAndCopy(siteID, "Test Hidden Hitlist", "Pat Sample", 2, "T 1849047834", "Fic Call");

			site1Copy = Copy.findByPrimaryKey(bibCopy.copyID);			
			
			// Attach a second site to the bib, and add a single copy to that site
			// using a circ type of its own.
			TestBibHelper.attachSiteToBib(bibCopy.bibID, siteID2);
			circType = CircTypeSpecs.createInstance(siteID2, "Test Hidden");
			site2Copy = CopySpecs.createInstance(siteID2, bibCopy.bibID, "T 3384574");
			site2Copy.setCircTypeID(circType.getCircTypeID());
			
			// By doing a separate update instead of putting the circtypeID at
			// creation, the trigger that sets VisibleCopyID will have to work.
			site2Copy = EJBHelper.update(site2Copy);
			
			// Wait for the offline circulation stats so the visibleCopyID is
			// up to date before checking it.
			TestStatHelper.waitForOfflineCirculationStats();

			// Both sites should have their own copy as copyID and visibleCopyID.
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID1 + " AND BibID = " + bibCopy.bibID + " AND CopyID = " + site1Copy.getCopyID() + " AND VisibleCopyID = " + site1Copy.getCopyID();
			// Each count query requires every column to match at once. A result of 1 means the row
			// exists with exactly these IDs, and 0 means at least one value differs.
			assertEquals("Site one should have its own copy as copyID and visibleCopyID", 1, DbUtilCommon.getQueryCount(setup.getConnection(), query));			
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID2 + " AND BibID = " + bibCopy.bibID + " AND CopyID = " + site2Copy.getCopyID() + " AND VisibleCopyID = " + site2Copy.getCopyID();
			assertEquals("Site two should have its own copy as copyID and visibleCopyID", 1, DbUtilCommon.getQueryCount(setup.getConnection(), query));			
			
			// Change the circ type on the second site to being hidden.
			circType.setHideFromPatron(true);
			// Only the circ type is changed here, not the copy itself. Site one's copy does not
			// use this circ type, so its row must be unaffected.
			circType = EJBHelper.update(circType);

			TestStatHelper.waitForOfflineCirculationStats();
			
			// The SiteBib for the first site on this bib should have copyID and visibleCopyID set,
			// but for the second site the visibleCopyID will be null, since it's the only copy, but is hidden.
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID1 + " AND BibID = " + bibCopy.bibID + " AND CopyID = " + site1Copy.getCopyID() + " AND VisibleCopyID = " + site1Copy.getCopyID();
			assertEquals("Site one should have its own copy as copyID and visibleCopyID", 1, DbUtilCommon.getQueryCount(setup.getConnection(), query));			
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID2 + " AND BibID = " + bibCopy.bibID + " AND CopyID = " + site2Copy.getCopyID() + " AND VisibleCopyID IS NULL";
			assertEquals("Site two should have its own copy as copyID, but no visibleCopyID", 1, DbUtilCommon.getQueryCount(setup.getConnection(), query));			
			
			// Add a second copy at the second site that is not hidden, at the
			// checked-out status, which should become the visibleCopyID.
			site2Copy2 = CopySpecs.createInstance(siteID2, bibCopy.bibID, "T 3384575");
			site2Copy2.setStatus(CopySpecs.STATUS_CHECKED_OUT);
			site2Copy2 = EJBHelper.update(site2Copy2);
			
			TestStatHelper.waitForOfflineCirculationStats();
			
			// Now we expect the second site's copyID to be the hidden copy,
			// and the visibleCopyID to be the checked-out copy.
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID1 + " AND BibID = " + bibCopy.bibID + " AND CopyID = " + site1Copy.getCopyID() + " AND VisibleCopyID = " + site1Copy.getCopyID();
			assertEquals("Site one should have its own copy as copyID and visibleCopyID", 1, DbUtilCommon.getQueryCount(setup.getConnection(), query));			
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID2 + " AND BibID = " + bibCopy.bibID + " AND CopyID = " + site2Copy.getCopyID() + " AND VisibleCopyID = " + site2Copy2.getCopyID();
			assertEquals("Site two should have its hidden copy as copyID, and its checked-out copy as visibleCopyID", 1, DbUtilCommon.getQueryCount(setup.getConnection(), query));			
			
		} finally {
			// The second-site copy is removed before the circ type it was given, and the site is
			// removed last. removeNoThrow lets the remaining cleanup run even if one removal
			// fails.
			EJBHelper.removeNoThrow(site2Copy);
			TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
			EJBHelper.removeNoThrow( circType );
			setup.removeSiteBackDoor(siteID2);
		}
	}

	public void testSiteBibInsertTriggerIsIgnoredForTextbooks()
			throws Exception {
		Long siteID = setup.getSiteID();

		BibMaster bm = null;
		Copy copy = null;
		SiteBib siteBib = null;

		java.sql.Connection conn = setup.getConnection();

		final String COUNT_QUERY = "SELECT COUNT(*) FROM SiteBib WHERE CopyID = ";

		try {
			// create an orphan textbook...create copy up front
			bm = BibMaster.createBibMaster(false, 1);
			copy = Copy.create(siteID, bm.getBibID(), RandomHelper
					.getBarcode(14), null);

			// now link the site to the bib, which will cause the insert trigger
			// to fire, and assign a copyID to the siteBib if it is an
			// ebook...we want this to not happen with textbook
			siteBib = SiteBib.create(siteID, bm.getBibID());

			// This counts across all SiteBib rows for the copy, so 0 means no row at all picked up
			// this copy's ID.
			assertEquals("Insert trigger should not update copyID for textbook",
					0, DbUtilCommon.getQueryCount(conn, COUNT_QUERY
							+ copy.getCopyID()));
		} finally {
			// Removal runs in reverse order of creation: the link first, then the copy, then the
			// bib it belongs to.
			EJBHelper.removeNoThrow(siteBib);
			EJBHelper.removeNoThrow(copy);
			EJBHelper.removeNoThrow(bm);
		}
	}

	public void testEditingMediaCircTypeID() throws Exception {
		TestSiteMedia site = new TestSiteMedia();
		TestBib bib = new TestBib();

		try {
			// trackAdds records everything added after it, so removeAdds in finally undoes all of
			// it. Adding the bib with the site creates the SiteBib row looked up below.
			setup.trackAdds();
			setup.add(site);
			setup.add(bib, site);

			SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(site.getSiteID(), bib.ID));
			
			assertNotNull("SiteBib", sb);
			// A newly linked row starts with no MediaCircTypeID, so a count of 1 after the update
			// shows the update wrote it.
			assertNull("MediaCircTypeID", sb.getMediaCircTypeID());

			Long circTypeID = TestSiteHelper.getDefaultCircTypeID(site.getSiteID());
			
			sb.setMediaCircTypeID(circTypeID);

			sb = EJBHelper.update(sb);
			
			long count = DbUtil.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM SiteBib\n" + 
					"WHERE siteID = " + site.getSiteID() + "\n" +
					"AND bibID = " + bib.ID + "\n" +
					"AND mediaCircTypeID = " + circTypeID);
			
			assertEquals("Should have changed the mediaCircTypeID", 1, count);

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Same checks as testEditingMediaCircTypeID, but the row is found from the two IDs through
	 * findByNewPrimaryKey instead of a SiteBibPK.
	 */
	public void testFindByNewPrimaryKey() throws Exception {
		TestSiteMedia site = new TestSiteMedia();
		TestBib bib = new TestBib();

		try {
			setup.trackAdds();
			setup.add(site);
			setup.add(bib, site);

			SiteBib sb = SiteBib.findByNewPrimaryKey(site.getSiteID(), bib.ID);
			
			assertNotNull("SiteBib", sb);
			assertNull("MediaCircTypeID", sb.getMediaCircTypeID());

			Long circTypeID = TestSiteHelper.getDefaultCircTypeID(site.getSiteID());
			
			sb.setMediaCircTypeID(circTypeID);

			sb = EJBHelper.update(sb);
			
			long count = DbUtil.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM SiteBib\n" + 
					"WHERE siteID = " + site.getSiteID() + "\n" +
					"AND bibID = " + bib.ID + "\n" +
					"AND mediaCircTypeID = " + circTypeID);
			
			assertEquals("Should have changed the mediaCircTypeID", 1, count);

		} finally {
			setup.removeAdds();
		}
	}
	
	
	public void testSuggestionsInSiteBib() throws Exception {
		TestSite site = new TestSite();
		TestBib bib = new TestBib();

		try {
			setup.trackAdds();
			setup.add(site);
			setup.add(bib, site);

			// The suggestions are written with raw SQL, bypassing the entity, so the getters below
			// show what the entity reads back. This UPDATE does not set SuggestionsLastUpdated, so
			// its non-null check depends on the database filling it.
			DbUtil.executeUpdate(setup.getConnection(), 
					"UPDATE SiteBib SET suggestedBibID1 = 100, suggestedBibID2 = 101, suggestedBibID3 = 102, suggestedBibID4 = 103, suggestedBibID5 = 104 " +
							"WHERE SiteID = " + site.getSiteID() + " AND BibID = " + bib.getBibID());
			
			SiteBib sb = SiteBib.findByNewPrimaryKey(site.getSiteID(), bib.ID);
			
			assertNotNull("SiteBib", sb);
			assertNotNull("SuggestionsLastUpdated", sb.getSuggestionsLastUpdated());
			assertEquals("suggestedBibID1", new Long(100), sb.getSuggestedBibID1());
			assertEquals("suggestedBibID2", new Long(101), sb.getSuggestedBibID2());
			assertEquals("suggestedBibID3", new Long(102), sb.getSuggestedBibID3());
			assertEquals("suggestedBibID4", new Long(103), sb.getSuggestedBibID4());
			assertEquals("suggestedBibID5", new Long(104), sb.getSuggestedBibID5());
		} finally {
			setup.removeAdds();
		}
	}

	public static void main(String[] args) throws Exception {
		DestinyConfigurator.configure();

		String[] testCaseName = { SiteBibDPOTest.class.getName() };

		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		// A freshly built suite counts zero tests, so this branch always runs and
		// getSpecificTestMethods chooses the methods.
		String testType = System.getProperty("test_type");
		junit.framework.TestSuite newSuite = new TestSuite();

		if (testType != null
				|| (newSuite == null || newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(SiteBibDPOTest.class);
		}

		// Wrapping the suite also stores the setup in the static field that every test uses.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
