/*
 * Server-side JUnit tests for the SiteBib entity, which links one site to one bib and is keyed by
 * a SiteBibPK of site ID and bib ID. The static EntityTestSetup built in suite() supplies the
 * default site, a JDBC connection and add/remove tracking. setUp makes a fresh, unattached
 * BibMaster and its key for each test, and tearDown deletes it. Tests attach or detach sites
 * through BibMasterSpecs or the test helpers, then check finders, counts and columns, often
 * through SQL COUNT queries. Where a value is filled in by circulation statistics, a test waits
 * for offline stats before reading it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public final class SiteBibTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Shared by every test instance and assigned only in suite(); setUp calls setup.getSiteID(),
	 * so suite() must run before any test.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Recreated in setUp for each test; siteID comes from the shared setup and bibID from the new
	 * bibMaster.
	 */
	private BibMaster bibMaster;
	private SiteBibPK siteBibPK;
	private Long siteID;
	private Long bibID;

	public SiteBibTest(String name)
	{
		super(name);
	}

	public void setUp() throws Exception
	{
		super.setUp();
		// The new bib has no site attached, so siteBibPK starts out naming a row that does not
		// exist; testFindByPrimaryKey relies on this.
		bibMaster = BibMaster.createBibMaster();
		siteID = setup.getSiteID();
		bibID = bibMaster.getBibID();
		siteBibPK = new SiteBibPK(siteID, bibID);
	}

	public void tearDown( ) throws Exception
	{
		// Deletes the per-test bib before the superclass teardown runs.
		EJBHelper.deleteNoThrow(bibMaster);
		super.tearDown();
	}

	public void testIsTextbook() throws Exception
	{
		BibMaster bmTextbook = null;
		BibMaster bm = null;
		try
		{
			bm = BibMaster.createBibMaster();
			// The SiteBib collection type follows its BibMaster: the plain bib should give 0 and
			// the bib made with (false, 1) should give 1.
			bmTextbook = BibMaster.createBibMaster(false, 1);
			BibMasterSpecs.attachSite(bm, siteID);
			BibMasterSpecs.attachSite(bmTextbook, siteID);

			// attachSite must run first, because it is what creates the SiteBib row this finder
			// looks up.
			SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bm.getBibID()));

			assertEquals(
					"The site bib should not be a textbook if the BibMaster isn't",
					0, sb.getCollectionType());

			sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bmTextbook.getBibID()));

			assertEquals("The site bib should be a textbook if the BibMaster is",
					1, sb.getCollectionType());
		}
		finally
		{
			// Runs in finally so both bibs are removed even when an assertion fails.
			EJBHelper.removeNoThrow(bm);
			EJBHelper.removeNoThrow(bmTextbook);
		}
	}

	public void testFindByPrimaryKey() throws Exception
	{
		try
		{
			// No site is attached yet, so a missing row must surface as a FinderException rather
			// than a null.
			SiteBib.findByPrimaryKey(siteBibPK);
			fail("Expected a finder exception");
		}
		catch (FinderException fd)
		{
			// ignore it's the expected condition
		}

		try
		{
			// Attaching the default site creates the row for siteBibPK (default site ID, this
			// bib's ID).
			BibMasterSpecs.attachSite(bibMaster, setup.getSiteID());
			SiteBib siteBib = SiteBib.findByPrimaryKey(siteBibPK);
			assertNotNull("siteBib should exist", siteBib);
			assertEquals(bibMaster.getBibID(), siteBib.getBibID());
			assertEquals(setup.getSiteID(), siteBib.getSiteID());
		}
		finally
		{
			// Detaches in finally so the link does not outlive the test when an assertion fails.
			BibMasterSpecs.detachSite(bibMaster, setup.getSiteID());
		}
	}

	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testFindByBibID() throws Exception
	{
		// With no attachment, the finder returns an empty collection instead of throwing.
		Collection<SiteBib> bibs = SiteBib.findByBibID(bibMaster.getBibID());

		assertTrue("No Sites should be attached to bib", bibs.isEmpty());

		BibMasterSpecs.attachSite(bibMaster, setup.getSiteID());
		bibs = SiteBib.findByBibID(bibMaster.getBibID());

		assertTrue("Sites should be attached to bib", bibs.size() > 0);

		SiteBib sb = bibs.iterator().next();
		// Reads a field of the first result to check that the bean actually loads.
		sb.getBibID();

		ConfigSite configSite = null;

		try
		{
			// Uses the current time plus random characters so each run gets a distinct site.
			configSite = ConfigSite.create("testFindByBibID" + System.currentTimeMillis(), RandomHelper.getChars(10));
			BibMasterSpecs.attachSite(bibMaster, configSite.getSiteID());
			bibs = SiteBib.findByBibID(bibMaster.getBibID());
			// The bib is now attached to the default site and the new site, so exactly 2 rows are
			// expected.
			assertEquals("More than one site should be attached to bib", 2,
					bibs.size());
		}
		finally
		{
			if (configSite != null)
			{
				// Removing the site also clears its SiteBib row, as
				// testCascadeDeleteFromConfigSite checks.
				configSite.remove();
			}
		}
	}

	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testCacheClearOnHold() throws Exception
	{
		Long patronID = null;
		Long bibID = null;
		Long siteID = setup.getSiteID();
		TestHoldTitle hold = null;

		try
		{
			// trackAdds must come before the adds so that removeAdds in finally can undo them.
			setup.trackAdds();
			bibID = EntityTestSetup.addBib(siteID);
			patronID = TestPatronHelper.addPatron(siteID);
			// A pending hold on the bib, with priority 3 and expiring next week, is tied to this
			// site's patron.
			hold = TestHoldTitle.createPending(patronID, bibID).andSetPriority(3L)
					.andSetDateExpire(TimestampHelper.getNextWeek());

			setup.add(hold, siteID);
			// Detaching the site from the bib is expected to delete holds on it, which the finder
			// below confirms.
			TestBibHelper.detachSiteFromBib(bibID, siteID);
			try
			{
				// if the hold was deleted then this should throw an exception
				Hold.findByPrimaryKey(hold.getHoldID());
				fail("hold should've been deleteD");
			}
			catch (FinderException fex)
			{
				// we should get this
			}
		}
		finally
		{
			// The patron and the bib are removed explicitly before removeAdds undoes the tracked
			// hold.
			TestPatronHelper.removePatron(patronID);
			TestBibHelper.removeBib(bibID);
			setup.removeAdds();
		}
	}

	public void testCreateWithRemove() throws Exception
	{
		Long siteID = setup.getSiteID();
		BibMaster bibMaster = null;
		SiteBib siteBib = null;

		try
		{
			bibMaster = BibMaster.createBibMaster();
			siteBib = SiteBib.create(siteID, bibMaster.getBibID());
			try
			{
				// Deleting the SiteBib directly must succeed without first detaching through
				// BibMasterSpecs.
				EJBHelper.delete(siteBib);
				// Clears the reference so the finally block does not try to delete the row a
				// second time.
				siteBib = null;
			}
			catch (Exception ex)
			{
				fail("Remove failed");
			}
		}
		finally
		{
			EJBHelper.deleteNoThrow(siteBib);
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testCascadeDeleteFromConfigSite() throws Exception
	{
		Long siteID = setup.getSiteID();
		TestBib bib = new TestBib();

		try
		{
			//set up a site
			ConfigSite cs = ConfigSite
					.create(RandomHelper.getChars(10), RandomHelper.getChars(5));
			// Switches to a throwaway site so that deleting it below cannot touch the default
			// site's rows.
			siteID = cs.getSiteID();

			//create a bib and attach it to the site
			setup.addBib(siteID, bib);
			TestBibHelper.attachSiteToBib(bib.ID, siteID);

			//verify that the site bib row now exists
			String sql = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID
					+ " AND BibID = " + bib.ID;
			// Loading the bean puts it into the entity layer before the site is deleted underneath
			// it.
			SiteBib bean = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bib.ID));
			bean.getBibID();
			// The SQL built above is kept and reused after the delete, so the before and after
			// counts check the same (SiteID, BibID) pair.
			assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			//now delete the site
			ConfigSite.findByPrimaryKey(siteID).remove();

			//ensure the site bib row no longer exists
			assertEquals(0L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			// Clearing siteID marks the site as already deleted, so the finally block will not
			// remove it again.
			siteID = null;
			try
			{
				bean = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bib.ID));
				fail("Should not have found bean");
			}
			catch (FinderException ex)
			{
				//ok this is expected
			}
		}
		finally
		{
			//cleanup data bits that we may not have deleted
			if (this.bibID != null)
			{
				TestBibHelper.detachSiteFromBib(bib.ID, siteID);
			}
			// Reached with a non-null siteID only when a step failed before the site was deleted.
			if (siteID != null)
			{
				ConfigSite.findByPrimaryKey(siteID).remove();
			}
		}
	}//end testCascadeDeleteFromConfigSite()

	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testCreatedDate() throws Exception
	{
		BibMaster bm = null;
		SiteBib bib = null;
		try
		{
			bm = BibMaster.createBibMaster();
			// create must stamp Created itself, since the test sets no value before this
			// assertion.
			bib = SiteBib.create(siteID, bm.getBibID());
			assertNotNull(bib.getCreated());
			// A time next week truncated to whole seconds is both distinct from the creation time
			// and able to compare equal after a database round trip.
			Timestamp created = TimestampHelper.truncToSecond(TimestampHelper.getNextWeek());

			assertEquals(
					1L,
					DbUtilCommon.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM SITEBIB WHERE Created IS NOT NULL and bibID ="
									+ bib.getBibID()));

			// Writes the column through plain SQL, bypassing the entity layer.
			EntityTestSetup
					.executeSimpleSQL(setup.getConnection(), "Update SiteBib set created="
							+ TimestampHelper.makeLiteralForDatabase(created)
							+ " Where BibID = " + bib.getBibID());

			// Without this invalidation the finder could return the cached bean that still holds
			// the original Created value.
			EJBHelper.invalidateEntityCache(SiteBib.class, bib.getPK());
			assertEquals(created,
					SiteBib.findByPrimaryKey((SiteBibPK)bib.getPK()).getCreated());
		}
		finally
		{
			EJBHelper.removeNoThrow(bm);
		}
	}

	public void testCreatedDateUpdatedOnSiteBibWhenWithinTransaction() throws Exception
	{
		BibMaster bm = null;
		SiteBib bib = null;
		try
		{
			bm = BibMaster.createBibMaster();
			// Runs in the test's default transaction, and the COUNT below checks that the row and
			// its Created value can be read through setup's connection.
			bib = SiteBib.create(siteID, bm.getBibID());
			assertNotNull(bib.getCreated());
			// Verify the created date was also stored in the database
			assertEquals(
					1L,
					DbUtilCommon.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM SITEBIB WHERE Created IS NOT NULL and bibID ="
									+ bib.getBibID()));
		}
		finally
		{
			EJBHelper.removeNoThrow(bm);
		}
	}
	public void testAvailbleCount() throws Exception
	{
		BibMaster bm = null;
		SiteBib bib = null;
		try
		{
			setup.trackAdds();
			TestBibAndCopy tbac = new TestBibAndCopy();
			// A TestBibAndCopy adds one bib with one copy at the site, so the available count
			// should be 1.
			setup.add(tbac, siteID);
			bib = SiteBib.findByNewPrimaryKey(siteID, tbac.getBibID());
			assertNotNull(bib.getAvailableCount());
			assertEquals(new Long(1), bib.getAvailableCount());
		}
		finally
		{
			setup.removeAdds();
			EJBHelper.removeNoThrow(bm);
		}
	}
	public void testLostCount() throws Exception
	{
		BibMaster bm = null;
		SiteBib bib = null;
		try
		{
			setup.trackAdds();
			TestBibAndCopy tbac = new TestBibAndCopy();
			setup.add(tbac, siteID);
			Copy c = Copy.findByPrimaryKey(tbac.getCopyID());
			// Setting the copy to lost, updating it and forcing the write all happen before the
			// stats wait, so the stats see the new status.
			c.setStatus(CopySpecs.STATUS_LOST);
			c = EJBHelper.update(c);
			EJBHelper.forceWrite(c);
			TestStatHelper.waitForOfflineCirculationStats();
			// The bean is loaded only after the stats finish, so it carries the recomputed lost
			// count of 1.
			bib = SiteBib.findByNewPrimaryKey(siteID, tbac.getBibID());
			assertNotNull(bib.getLostCount());
			assertEquals(new Long(1), bib.getLostCount());
		}
		finally
		{
			setup.removeAdds();
			EJBHelper.removeNoThrow(bm);
		}
	}

	public void testLostVisibleCount() throws Exception
	{
		BibMaster bm = null;
		SiteBib bib = null;
		try
		{
			setup.trackAdds();
			
			TestCircType circTypeHidden = TestCircType.getInstance("Hidden Type",
					0L);
			// The copy is placed in a circulation type hidden from patrons.
			circTypeHidden.setHideFromPatron(true);
			setup.add(circTypeHidden);
			
			TestBibAndCopy tbac = new TestBibAndCopy();
			tbac.setCircTypeID(circTypeHidden.getCircTypeID());
			setup.add(tbac, siteID);
			Copy c = Copy.findByPrimaryKey(tbac.getCopyID());
			c.setStatus(CopySpecs.STATUS_LOST);
			c = EJBHelper.update(c);
			EJBHelper.forceWrite(c);
			TestStatHelper.waitForOfflineCirculationStats();
			bib = SiteBib.findByNewPrimaryKey(siteID, tbac.getBibID());
			assertNotNull(bib.getLostCount());
			assertNotNull(bib.getLostVisibleCount());
			assertEquals(new Long(1), bib.getLostCount());
			// The lost copy counts in LostCount (1) but not in LostVisibleCount (0), because its
			// circ type is hidden.
			assertEquals(new Long(0), bib.getLostVisibleCount());
		}
		finally
		{
			setup.removeAdds();
			EJBHelper.removeNoThrow(bm);
		}
	}
	
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testVisibleCopyIDTrigger() throws Exception
	{
		// siteID1 and the siteID field both come from setup.getSiteID(), so every copy here is at
		// the same site.
		Long siteID1 = setup.getSiteID();
		BibAndCopyID bibCopy = null;
		Copy hiddenCopy = null;
		Copy checkedOutCopy = null;
		CircType circType = null;
		String query = null;

		
		try
		{
			// Adds a bib with one ordinary copy, kept as bibCopy.copyID.
			bibCopy = TestBibAndCopyHelper.addBibAndCopy(siteID, "Test Hidden Hitlist",
					"Alex Sample", 2, "T 1849047834",
					"Fic Call");

			// create a visible copy at site one
			
			circType = CircTypeSpecs.createInstance(siteID1, "Test Hidden");
			// A second copy at the same site, given its own circ type, which starts out visible.
			hiddenCopy = CopySpecs.createInstance(siteID1, bibCopy.bibID, 
					"T 3384574");
			hiddenCopy.setCircTypeID(circType.getCircTypeID());
			hiddenCopy = EJBHelper.update(hiddenCopy);
			// Make sure stats are updated
			TestStatHelper.waitForOfflineCirculationStats();
			// query for site bib that has CopyID and VisibleCopyID set to hidden copy
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID1 
				+ " AND BibID = " + bibCopy.bibID + " AND CopyID = " + hiddenCopy.getCopyID()
				+ " AND VisibleCopyID = " + hiddenCopy.getCopyID();
			// With both copies visible, the hidden-to-be copy is expected as both CopyID and
			// VisibleCopyID.
			assertEquals("Site one should have its own copy as copyID and visibleCopyID", 
					1L, DbUtilCommon.getQueryCount(setup.getConnection(), query));

			// change circ type to hidden from patron
			
			circType.setHideFromPatron(true);
			EJBHelper.update(circType);
			// Make sure stats are updated
			TestStatHelper.waitForOfflineCirculationStats();
			// query for site bib record with same copyID and new VisibleCopyID
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID1 
			+ " AND BibID = " + bibCopy.bibID + " AND CopyID = " + hiddenCopy.getCopyID()
			+ " AND VisibleCopyID = " + bibCopy.copyID;
			// Once its circ type is hidden, CopyID stays on that copy but VisibleCopyID moves to
			// the original visible copy.
			assertEquals("Site one should have its own copy as copyID, but no visibleCopyID", 
				1L,	DbUtilCommon.getQueryCount(setup.getConnection(), query));
			
			// remove the original copy, add checked out copy
			
			TestCopyHelper.removeCopy(bibCopy.copyID);
			// Cleared so that removeBibAndCopy in finally does not try to remove the copy deleted
			// just above.
			bibCopy.copyID = null;
			checkedOutCopy = CopySpecs.createInstance(siteID1, bibCopy.bibID, 
					"T 3384575");
			checkedOutCopy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
			checkedOutCopy = EJBHelper.update(checkedOutCopy);
			// Make sure stats are updated
			TestStatHelper.waitForOfflineCirculationStats();
			// query for site bib record with still same copyID and now checked-out copy id
			query = "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID1 
					+ " AND BibID = " + bibCopy.bibID + " AND CopyID = " + hiddenCopy.getCopyID()
					+ " AND VisibleCopyID = " + checkedOutCopy.getCopyID();
			// With the visible copy gone, the new checked-out copy becomes VisibleCopyID while
			// CopyID still points at the hidden copy.
			assertEquals("Site one should have its hidden copy as copyID, and its checked-out copy as visibleCopyID", 
					1L,	DbUtilCommon.getQueryCount(setup.getConnection(), query));
		}
		finally
		{
			// The copies are removed before their circ type and before the bib they belong to.
			EJBHelper.removeNoThrow(hiddenCopy);
			EJBHelper.removeNoThrow(checkedOutCopy);
			TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
			EJBHelper.removeNoThrow(circType);
		}
	}

	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testDeleteSiteBibRemovesLocalQuizData() throws Exception {
		TestSite site = new TestSite(true, false, false);
		TestSite otherSite = new TestSite(true, false, false);
		TestBib bib = new TestBib();
		TestCopy copy = new TestCopy();
		Connection conn = setup.getConnection();

		try {
			setup.trackAdds();
			setup.add(site);
			setup.add(otherSite);
			setup.add(bib, site);
			// Adding a copy at otherSite ties the bib to that site too, so the bib has one SiteBib
			// row per site.
			TestCopyHelper.addCopy(otherSite, bib, copy);
			
			// add several quizzes
			TestQuiz quiz1 = TestQuiz.makeUserQuiz(1L, bib);
			// quiz1 is a user quiz at site and quiz2 a user quiz at otherSite; quiz3 at site is
			// matched by the bib's ISBN instead.
			setup.add(quiz1, site);
			
			TestQuiz quiz2 = TestQuiz.makeUserQuiz(1L, bib);
			setup.add(quiz2, otherSite);
			TestQuiz quiz3 = TestQuiz.makeFABQuiz(1L, new StandardNumber[] { new ISBN(bib.isbn) });
			setup.add(quiz3, site);
			
			// look up the SiteBib relationship and delete it
			SiteBibPK pk = new SiteBibPK(site.getSiteID(), bib.getBibID());
			SiteBib sb = SiteBib.findByPrimaryKey(pk);
			// Deleting only the (site, bib) row should remove quiz1 but leave quiz2 (other site)
			// and quiz3 (ISBN-based) in place.
			EJBHelper.delete(sb);
			// verify that the quiz is gone
			assertEquals("Quiz still exists", 
					0, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz1.getQuizID()));
			assertEquals("Quiz still exists",
					1, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz2.getQuizID()));
			assertEquals("Quiz still exists",
					1, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz3.getQuizID()));
			try {
				// for good measure verify the quiz can't be found by PK
				QuizData.findByPrimaryKey(quiz1.getQuizID());
				fail("Should not find quiz");
			} catch (FinderException fe) {
				// expected 
			}
		} finally {
			setup.removeAdds();
		}
	}
	
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testSiteBibChangesUpdateMcFeelyVersion() throws Exception {
		try {
			setup.trackAdds();

			// Create a bib attached to one site 
			TestSite site = new TestSite(true, false, false);
			setup.add(site);
			TestSite otherSite = new TestSite(true, false, false);
			setup.add(otherSite);
			TestBib bib = new TestBib();
			setup.add(bib, site);
			// The bib's SHA-1 is the document key under which the site-info version is stored.
			String docID = bib.getSha1();

			// set the version for it after it has been set up.
			final Long VERSION = new Long(System.currentTimeMillis());
			UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);
			
			// add a copy at the site, which would update the sitebib row's numCopies and available copies fields,
			// but since the sitebib already existed before the bib was created, the currentVersion shouldn't be expired
			TestCopy copy1 = new TestCopy();
			// The site already had a SiteBib row for this bib, so only row data changes and the
			// version must stay VERSION.
			TestCopyHelper.addCopy(site, bib, copy1);
			Long version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
			assertEquals("We should have a version because a sitebib record already existed when the bib was created", VERSION, version);

			// add a copy at another site should forceUpdate the hitlist, which will expire the site info.
			// We set it again after the update.
			TestCopy copy2 = new TestCopy();
			// The first copy at otherSite changes which sites hold the bib, so the version is
			// expected to be cleared.
			TestCopyHelper.addCopy(otherSite, bib, copy2);
			version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
			assertNull(version);
			UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);
			
			// detaching a site from a bib should remove the sitebib row.
			SiteBibPK pk = new SiteBibPK(site.getSiteID(), bib.getBibID());
			SiteBib sb = SiteBib.findByPrimaryKey(pk);
			// Removing a site from the bib must clear the version again.
			EJBHelper.delete(sb);
			
			// the site info should have expired again and we set it again.
			version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
			assertNull(version);
			UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);

			// add another copy at a site already attached to the bib; this only modifies sitebib row data,
			// so the site info should not expire.
			TestCopy copy3 = new TestCopy();
			// otherSite already holds the bib, so this copy changes only row data and the version
			// must survive the forced hitlist update.
			TestCopyHelper.addCopy(otherSite, bib, copy3);
			BibMasterSpecs.forceUpdateHitlistInformation(bib.getBibID()); // update outside a transaction
			version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
			assertEquals("We should have a version because modified sitebib row data should not affect our site list", VERSION, version);
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public static void main(String args[]) throws Exception
	{		
		// Logging is configured before the runner starts, then only this class's tests are run.
		DestinyConfigurator.configure();
		String[] testCaseName =
		{ SiteBibTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		// Reads the test_type system property; the suite itself is built by getSpecificTestMethods
		// from this class.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = null;
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
			newSuite=getSpecificTestMethods(SiteBibTest.class);
		// Wrapping the suite in EntityTestSetup and keeping it in the static field gives every
		// test the same setup; the wrapper is what the runner executes.
		setup = new EntityTestSetup(newSuite);

		return setup;
	}

}
