package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateVopacSubjectsJoblet;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Server-side tests of BibMaster persistence, finders and removal side effects. Each test deletes
 * the rows it creates in its finally block so that later tests start from the same data.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {
	private static EntityTestSetup setup = null;

	/* makes sure WP Express records are never found by relaxed or strict
	 * matching rules. */
	public void testMatchingRulesIgnoresWebPathExpresRecords() throws Exception {
		BibMaster bib = null;
		final String TITLE = RandomHelper.getChars(10);
		final String AUTHOR = RandomHelper.getChars(10);
		final String LCCN = RandomHelper.getLCCN();
		try {
			BibMarc marc = new BibMarc(2);
			marc.addTag(marc.createSubfieldTag(10, ' ', ' ',
					'a', LCCN));
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));

			marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));

			// write
			bib = BibMaster.createBibMaster(false, 3);
			bib.updateMARCData(marc);
			bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

			// mark it as a WebPath Express record
			bib.setWebPathHeadingID(new Long(1000));

			try {
				// The finder gets the same MARC that created the record, so LCCN, title and author
				// all match. A FinderException here can only come from the WebPath heading ID
				// setting.
				BibMaster.findByRelaxedMatchingRules(marc, null, 0);
				fail("Should not find WebPath Express records in relaxed matching rules");
			}
			catch (FinderException fex) {
			}

			try {
				BibMaster.findByStrictMatchingRules(marc, null, 0, false);
				fail("Should not find WebPath Express records in strict matching rules");
			}
			catch (FinderException fex) {
			}
		}
		finally {
			if (bib != null)
				bib.remove();
		}
	}

	public void testBibmasterSupportsUnicode() throws Exception {
		BibMaster bib = null;
		final String TEST_CHARACTERS = "\u00FD\u015F";
		final String TEST_CHARACTERS_SORT_KEY = "YS";

		try {
			BibMarc marc = new BibMarc();
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a',
					TEST_CHARACTERS));

			bib = BibMaster.createBibMaster();
			bib.updateMARCData(marc);
			bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

			// The N'' prefix makes SQL Server treat the literal as Unicode. Without it, the two
			// non-Latin-1 characters could be converted before the comparison. The sort key is
			// expected in its folded form, "YS".
			assertEquals(
					"Title should contain Unicode",
					1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM BibMaster WHERE BibID = "
									+ bib.getBibID() + " AND Title = N'"
									+ TEST_CHARACTERS + "'" + " AND TitleSortKey = N'"
									+ TEST_CHARACTERS_SORT_KEY + "'"));

			assertEquals(
					"bibheadings should contain Unicode",
					1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM BibHeadings WHERE BibID = "
									+ bib.getBibID() + " AND DisplayKey = N'"
									+ TEST_CHARACTERS + "'" + " AND SearchKey = N'"
									+ TEST_CHARACTERS_SORT_KEY + "'"));

		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}
	}

	public void testFindNextRecord() throws Exception {
		Long siteID = setup.getSiteID();
		Long bibID = null;
		Long bibID1 = null;

		try {
			bibID = setup.addBib(siteID, new BibMarc());
			bibID1 = setup.addBib(siteID, new BibMarc());

			// This relies on bibID1 being the next BibID after bibID. The second call then has no
			// later record and must throw.
			BibMaster bib = BibMaster.findNextRecord(bibID);
			assertEquals("Should have found next record", bibID1, bib
					.getBibID());
			try {
				bib = BibMaster.findNextRecord(bib.getBibID());
				fail("Should have been finished");
			}
			catch (FinderException fex) {
				// good
			}
		}
		finally {
			TestBibHelper.removeBib(bibID);
			TestBibHelper.removeBib(bibID1);
		}

	}

	public void testCreateTransactionDate() throws Exception {
		BibMaster bib = null;
		try {
			bib = BibMaster.createBibMaster();
			bib.updateMARCData(new BibMarc(), true);
			bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
			BibMarc marc = bib.retrieveMARCData();
			assertNotNull("Should have found tag 5", marc.getTag(5));

			/* update again with the transaction date flag off */
			bib.updateMARCData(new BibMarc(), false);
			bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
			assertNotNull("Should have found tag 5", marc.getTag(5));
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}
	}

	public void testTransactionDateWithoutTimestamp() throws Exception {
		Long bibID = null;
		Connection conn = setup.getConnection();
		Timestamp weekAgo = TimestampHelper.gimmeAWeekAgo(true);

		try {
			BibMaster bib = BibMaster.createBibMaster();
			bibID = bib.getBibID();

			// The update date is backdated directly in the database, behind the entity layer, to a
			// week ago.
			DbUtilCommon.executeUpdate(conn,
					"UPDATE BibMaster SET dateUpdated= "
							+ TimestampHelper.makeLiteralForDatabase(weekAgo)
							+ " WHERE bibID = " + bibID);

			// The cached entity must be dropped first. Otherwise refresh would return the original
			// date instead of the backdated one.
			EJBHelper.invalidateEntityCache(BibMaster.class, bib.getBibID());
			bib = (BibMaster) EJBHelper.refresh(bib);

			BibMarc bibMarc = new BibMarc();
			bibMarc.buildTransactionDate(weekAgo);
			String org005 = bibMarc.getTag(5).getDisplayable();

			// This path must leave both tag 005 and dateUpdated as they are. The two asserts below
			// check each one.
			bib.updateMARCDataWithoutTimestamp(bibMarc);

			bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
			EJBHelper.invalidateEntityCache(BibMaster.class, bibID);
			bib = BibMaster.findByPrimaryKey(bibID);
			BibMarc marc = bib.retrieveMARCData();
			assertNotNull("Should have found tag 5", marc.getTag(5));

			String str005 = marc.getTag(5).getDisplayable();
			assertEquals("org005 should equal str005", org005, str005);

			assertEquals(weekAgo.getTime(), bib.getDateUpdated().getTime(),
					10.0f);

			// Now make sure that calling it with the timestamp will cause it
			// to be generated
			bibMarc.buildTransactionDate(TimestampHelper.getNow());
			// Tag 005 starts with yyyyMMdd, so only the first 8 characters are compared. The time
			// of day differs between building this value and the entity generating its own.
			org005 = StringHelper.leftMost(bibMarc.getTag(5).getDisplayable(),
					8);

			EJBHelper.invalidateEntityCache(BibMaster.class, bibID);
			// This passes the MARC that was read back, with its week-old 005. The timestamped
			// update must replace that 005 with today's date.
			bib.updateMARCData(marc);

			bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
			EJBHelper.invalidateEntityCache(BibMaster.class, bibID);
			bib = BibMaster.findByPrimaryKey(bibID);
			marc = bib.retrieveMARCData();
			assertNotNull("Should have found tag 5", marc.getTag(5));

			str005 = StringHelper.leftMost(marc.getTag(5).getDisplayable(), 8);
			assertEquals("org005 should equal str005", org005, str005);
			assertEquals(TimestampHelper.truncToDay(TimestampHelper.getNow()),
					TimestampHelper.truncToDay(bib.getDateUpdated()));
		}
		finally {
			TestBibHelper.removeBib(bibID);
		}

	}

	/*
	 * This method tests that none of the sort_key fields or the SearchKey
	 * field of the BIBHEADINGS table overflow (while creating a BibMaster
	 * record with those fields).
	 */
	public void testOverflowOnSortKeysAndHeadings() throws Exception {
		// Test data
		final String TITLE = RandomHelper.getChars(148);
		final String AUTHOR = RandomHelper.getChars(148);
		final String EDITION = RandomHelper.getChars(148);
		final String PUBLISHER = RandomHelper.getChars(148);
		final String EXTENT = RandomHelper.getChars(148);

		BibMaster bm = null;
		BibMarc marc = new BibMarc(2);
		marc
				.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a',
						TITLE + " 1")));

		marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a',
				AUTHOR + " 1")));

		marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a',
				EDITION + " 1")));

		SubfieldTag publisher = marc.createSubfieldTag(260, ' ', ' ',
				new Subfield('b', PUBLISHER + " 1"));
		marc.addTag(publisher);

		marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a',
				EXTENT + " 1")));

		try {

			// Test that BibMaster.updateMARCData(BibMarc marc) doesn't create
			// an overflow
			bm = BibMaster.createBibMaster(false);

			bm.updateMARCData(marc);

			bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

			assertEquals("sort key should truncate not overflow",
					StringHelper.makeSortKey(TITLE, 9999) + " 0", bm
							.getTitleSortKey());
			assertEquals("sort key should truncate not overflow",
					StringHelper.makeSortKey(AUTHOR, 9999) + " 0", bm
							.getAuthorSortKey());
			assertEquals("sort key should truncate not overflow",
					StringHelper.makeSortKey(EDITION, 9999) + " 0", bm
							.getEditionSortKey());
			assertEquals("sort key should truncate not overflow",
					StringHelper.makeSortKey(PUBLISHER, 9999) + " 0", bm
							.getPublisherSortKey());
			assertEquals("sort key should truncate not overflow",
					StringHelper.makeSortKey(EXTENT, 9999) + " 0", bm
							.getBibLibrary().getExtentSortKey());

			// Test that the SearchKey field of the BIBHEADINGS table
			// doesn't exceed 400 characters
			String forceHeadingOverflow = "a";
			// This builds "a1 2 3 ... 50 ": 1 + 9*2 + 41*3 = 142 characters. The expected value is
			// its sort key capped at 400.
			for (int i = 1; i < 51; i++) {
				forceHeadingOverflow = forceHeadingOverflow + "" + i + " ";
			}
			String expected = StringHelper.makeSortKey(forceHeadingOverflow,
					400);
			// The new MARC replaces the whole record. Only the 245 and 100 headings are checked;
			// the 650 is not queried.
			marc = new BibMarc(2);

			marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a',
					forceHeadingOverflow)));

			marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a',
					forceHeadingOverflow)));

			marc.addTag(marc.createSubfieldTag(650, ' ', ' ', new Subfield('a',
					forceHeadingOverflow)));

			bm.updateMARCData(marc);

			bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = "
					+ bm.getBibID() + " AND TagNumber = 245 " + " AND TagType = "
					+ MarcHelper.getTagType(245) + " AND SearchKey='"
					+ expected + "'";

			assertEquals("Search key should not overflow", 1, DbUtilCommon
					.getQueryCount(setup.getConnection(), sqlStr));

			sqlStr = "Select count(*) from BibHeadings WHERE BibID = "
					+ bm.getBibID() + " AND TagNumber = 100 " + " AND TagType = "
					+ MarcHelper.getTagType(100) + " AND SearchKey='"
					+ expected + "'";

			assertEquals("Search key should not overflow", 1, DbUtilCommon
					.getQueryCount(setup.getConnection(), sqlStr));
		}
		finally {
			EJBHelper.removeNoThrow(bm);
		}
	}

	/**
	 * Ensures that SubjectHeadings that no longer show up in the MARC get
	 * removed from the db
	 */
	public void testRemovingSubjectsRemovesBibHeadings() throws Exception {
		Long siteID = setup.getSiteID();
		String[][] subfields = { { "245", "a", "DANMH TITLE" },
				{ "600", "a", "Dan" }, { "610", "a", "Michael" } };
		BibMarc marc = EntityTestSetup.createMarc(subfields);
		Long bibID = null;

		try {
			bibID = setup.addBib(siteID, marc);

			String sql = "SELECT count(*) FROM BibHeadings WHERE BibID = "
					+ bibID;

			// These three tags give five heading rows. After the 600 is dropped, the count must
			// fall by exactly one, and none of the remaining rows may be for tag 600.
			assertEquals("Heading count before removing subject headings", 5,
					DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			// This edits the same MARC object used to add the bib. It is then written back through
			// the entity, not inserted as a new bib.
			marc.deleteTag(600);

			BibMaster bm = BibMaster.findByPrimaryKey(bibID);
			bm.updateMARCData(marc);
			bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

			assertEquals("Heading count after removing one subject heading", 4,
					DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			assertEquals("Make sure we removed the right subject headings", 0,
					DbUtilCommon.getQueryCount(setup.getConnection(), sql
							+ " AND TagNumber = 600"));
		}
		finally {
			TestBibHelper.removeBib(bibID);
		}

	}

	/**
	 * Ensures that when a bib is deleted, the holds that reference the bib
	 * are deleted as well. This test does not run in a transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testCacheClearOnHold() throws Exception {
		Long patronID = null;
		Long bibID = null;
		Long siteID = setup.getSiteID();

		TestHoldTitle hold = null;

		try {
			// The hold and the other added rows are tracked so removeAdds can delete whatever is
			// left. This matters because the test runs without a transaction to roll back.
			setup.trackAdds();

			bibID = setup.addBib(siteID);
			patronID = TestPatronHelper.addPatron(siteID);
			hold = TestHoldTitle.createPending(patronID, bibID)
					.andSetPriority(3L).andSetDateExpire(
							TimestampHelper.getNextWeek());
			setup.add(hold, siteID);

			// we have a title and a patron - now, we need to remove the title
			TestBibHelper.removeBib(bibID);
			// Cleared so the finally block does not try to remove the bib that was already
			// deleted.
			bibID = null;

			try {
				Hold.findByPrimaryKey(hold.getHoldID());
					fail("hold should've been deleteD");
			}
			catch (FinderException fex) {
				// good
			}
		}
		finally {

			TestPatronHelper.removePatron(patronID);
			TestBibHelper.removeBib(bibID);
			setup.removeAdds();
		}
	}

	public void testRemoveRemovesLuceneKeywords() throws Exception {

		Long siteID = setup.getSiteID();

		TestBib bib = new TestBib();
		final String SEARCH_TERM = RandomHelper.getChars(30);
		MarcKeyword mk = null;
		try {
			bib.subject = SEARCH_TERM;

			setup.addBib(siteID, bib);
			// The bib is indexed directly, so the first search can see it without waiting for
			// background indexing.
			KeywordUtil.indexMarc(bib.ID);

			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
			// This is a quoted phrase of 30 random characters, so the added bib should be the only
			// possible hit.
			asqd.search1 = "\"" + SEARCH_TERM + "\"";
			asqd.searchPhrasing1 = "any";
			asqd.siteID = null;
			asqd.limitToCollectionType = 0;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

			mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults kwr = mk.searchDocuments(asqd, Integer.MAX_VALUE,
					true);

			assertEquals("number of keyword hits returned", 1, kwr
					.getPrimaryKeys().size());

			// now, remove the bib.

			TestBibHelper.removeBib(bib);

			// The removal is flushed before the finder runs, so the finder reads the committed
			// state.
			EJBHelper.forceWrite();

			try {
				BibMaster.findByPrimaryKey(bib.ID);
				fail("should have deleted");
			}
			catch (FinderException ex) {
			}

			// Removal from the keyword index happens in the offline MARC keyword process.
			// Searching before it finishes could still return the deleted bib.
			TestKeywordHelper.waitForOfflineMarcKeywordProcess(10000L);

			AdvancedSearchQueryData asqd1 = new AdvancedSearchQueryData();
			asqd1.search1 = "\"" + SEARCH_TERM + "\"";
			asqd1.searchPhrasing1 = "any";
			asqd1.siteID = null;
			asqd1.limitToCollectionType = 0;
			asqd1.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

			kwr = mk.searchDocuments(asqd1, Integer.MAX_VALUE, true);

			assertEquals("number of keyword hits returned", 0, kwr
					.getPrimaryKeys().size());
		}
		finally {
			TestBibHelper.removeBib(bib);
		}
	}

	/*
	 * Removing a bib queues it for VOPAC subject processing.
	 */
	public void testRemoveAddsBibToPendingVopacSubjectQueue()
			throws Exception {
		TestBib bib = new TestBib();
		try {
			setup.trackAdds();
			bib.subject = "Stuff";
			setup.add(bib);

			// First the processing triggered by the add is allowed to finish. Then processing is
			// disabled, so the row queued by the removal is not consumed before it is counted.
			UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
			UpdateVopacSubjectsJoblet.disableForMyContext();

			TestBibHelper.removeBib(bib);

			long count = DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
									+ bib.getBibID());

			assertEquals("Wrong number of Pending Entries", 1, count);
		}
		finally {
			// Re-enabled in the finally block so a failed assert does not leave VOPAC subject
			// processing disabled for this context.
			UpdateVopacSubjectsJoblet.enableForMyContext();
			setup.removeAdds();
		}
	}

	/*
	 * Makes sure that tags 521 subfield $a with accompanying 521 subfield $b
	 * containing the text "Lexile" get put in BibLibrary
	 */
	public void testLexileTagsArePulledFromRecord() throws Exception {
		BibMaster bibMaster = null;
		try {
			// Setup empty BibMaster
			bibMaster = BibMaster.createBibMaster();

			BibMarc marc = new BibMarc();

			// Create 245
			SubfieldTag sTag = marc.createSubfieldTag(245, '1', '0');
			sTag.addSubfield(new Subfield('a', "Stuff"));
			marc.addTag(sTag);

			// Create a unrelated 521 that shouldn't be captured
			sTag = marc.createSubfieldTag(521, '8', ' ');
			sTag.addSubfield(new Subfield('a', "Not a Lexile"));
			marc.addTag(sTag);

			// First 521 field, another unrelated field
			sTag = marc.createSubfieldTag(521, '8', ' ');
			sTag.addSubfield(new Subfield('a', "Inv BR 3847"));
			sTag.addSubfield(new Subfield('b', "Lexile"));
			marc.addTag(sTag);

			// Second 521 field, Correct for extraction
			sTag = marc.createSubfieldTag(521, '8', ' ');
			// The test expects this later Lexile 521 to win over the earlier one.
			sTag.addSubfield(new Subfield('a', "BR 549"));
			sTag.addSubfield(new Subfield('b', "Lexile"));
			marc.addTag(sTag);

			bibMaster.updateMARCData(marc, true);

			// Update and force write to the database
			bibMaster = (BibMaster) EJBHelper
					.updateAndForceWriteTestOnly(bibMaster);

			assertEquals("BR 549", bibMaster.getBibLibrary()
					.getLexileDisplayable());
			// Sortable form example: "BR 549" becomes "0549BR". The number is zero-padded to four
			// digits and the BR marker moves after it.
			assertEquals("0549BR", bibMaster.getBibLibrary().getLexileSortable());
		}
		finally {
			EJBHelper.removeNoThrow(bibMaster);
		}
	}
	
	public void testVendorIDTrigger() throws Exception {
		BibMaster bm = null;
		final String VENDOR_NAME = RandomHelper.getChars(10);
		Long vendorID = null;
		try {
			vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

			bm = BibMaster
					.createBibMaster(false, 1);

			BibTextbook bt = bm.getBibTextbook();
			bt.setVendorID(vendorID);
			bt = (BibTextbook) EJBHelper.updateAndForceWriteTestOnly(bt);
		
			// The entity is re-read so the vendor name comes from the database after the
			// BibTextbook write. Only the vendor ID was set; the name is expected to be filled in
			// from it.
			bm = BibMaster.findByPrimaryKey(bm.getBibID());

			assertEquals("Vendor", VENDOR_NAME, bm.getBibTextbook().getVendor());
				
			// The entity and its value object must report the same vendor name.
			assertEquals("believe it or not, these used to be different",
				bm.getBibTextbook().getVendor(), bm.getBibTextbookValue()
						.getVendor());

		}
		finally {
			EJBHelper.removeNoThrow(bm);
			TestTextbookVendor.removeVendor(vendorID);
		}
	}

}
