/*
 * Runs server-side JUnit tests against BibMaster and its database side effects: duplicate-title
 * lookup, DigitalResource rows created from 856 tags, the 590 tag and shelf state under the
 * integrated-shelf district setting, CurriculumTagBibmasterJoin rows derived from a bib's ISBNs,
 * and lookup by sha1 values. Every test calls setup.trackAdds() first, saves test records through
 * the shared static EntityTestSetup, and calls setup.removeAdds() in a finally block. The
 * curriculum tests also clear both curriculum tables in that block, because their checks count
 * every row in the join table. Those tests insert CurriculumTagHeading rows with raw SQL before
 * the bib is saved. The private helpers then compare the join table against expected (tag, bib)
 * pairs and gather every mismatch into one message. The static setup field is assigned only in
 * suite(), so the tests need to run through the suite it wraps.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag020;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test class whose methods share one EntityTestSetup; its connection is used both for saving
 * entities and for the direct SQL counts below.
 */
@ServerSideTest
public final class BibMaster2Test extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Fixture shared by all tests. It is null until suite() builds it, and every test calls its
	 * trackAdds, add and removeAdds methods and uses its database connection.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * The name is handed to DestinyTestCase, and JUnit uses it to pick the single test method this
	 * instance runs.
	 */
	public BibMaster2Test(String Name_) {
		super(Name_);
	}

	/**
	 * Super relaxed search for a title match: the titles and authors match,
	 * while the ISBN, LCCN and ISSN of the two bibs differ.
	 * 
	 * @throws Exception
	 */
	public void testFindDuplicateTitle_SuperRelaxed() throws Exception {
		TestBibAndCopy bib1 = new TestBibAndCopy();
		TestBibAndCopy bib2 = new TestBibAndCopy();

		try {
			// Starting tracking before any add lets removeAdds in the finally block delete both
			// bibs even when an assertion fails halfway through.
			setup.trackAdds();

			bib1.setTitle("Find me!");
			bib1.setAuthor("Tom Cruise");
			// ISSN, LCCN and ISBN are 1037 here and 4444 on bib2, so no identifier is shared and
			// only the title and author can tie the two bibs together.
			bib1.setIssn("1037");
			bib1.setLccn("1037");
			bib1.setIsbn("1037");
			setup.add(bib1);

			bib2.setTitle("Find me!");
			bib2.setAuthor("Tom Cruise");
			bib2.setIsbn("4444");
			bib2.setLccn("4444");
			bib2.setIssn("4444");
			setup.add(bib2);

			// The MARC passed to the search is read back from the stored bib2, so the search sees
			// the record as it was persisted, not the in-memory test object.
			BibMarc bm = BibMaster.findByPrimaryKey(bib2.getBibID())
					.retrieveMARCData();
			// bib2's own ID is passed in and the test expects bib1 back, so the search must skip
			// the bib whose ID it is given even though that bib matches itself.
			BibMaster result = BibMaster.findSuperRelaxedMatchingTitle(bm,
					bib2.getBibID(), 0);
			assertEquals("Should have found title", bib1.getBibID(), result
					.getBibID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Related to the test above, but this time the titles also differ by pub
	 * dates, which the super relaxed search ignores.
	 * 
	 * @throws Exception
	 */
	public void testFindDuplicateTitle_PubyearsDontMatter_SuperRelaxed()
			throws Exception {

		TestBibAndCopy bib1 = new TestBibAndCopy();
		TestBibAndCopy bib2 = new TestBibAndCopy();

		try {
			setup.trackAdds();

			bib1.setTitle("Find me!");
			bib1.setAuthor("Tom Cruise");
			bib1.setIssn("1037");
			bib1.setLccn("1037");
			bib1.setIsbn("1037");
			// Pub dates are 2003 here and 2004 on bib2; the assertion still expects bib1, so the
			// differing year must not prevent the match.
			bib1.setPubDate("2003");
			setup.add(bib1);

			bib2.setTitle("Find me!");
			bib2.setAuthor("Tom Cruise");
			bib2.setIsbn("4444");
			bib2.setLccn("4444");
			bib2.setIssn("4444");
			bib2.setPubDate("2004");
			setup.add(bib2);

			BibMarc bm = BibMaster.findByPrimaryKey(bib2.getBibID())
					.retrieveMARCData();
			// Same call and arguments as the test above; the pub date is the only thing that has
			// changed.
			BibMaster result = BibMaster.findSuperRelaxedMatchingTitle(bm,
					bib2.getBibID(), 0);
			assertEquals("Should have found title", bib1.getBibID(), result
					.getBibID());
		} finally {
			setup.removeAdds();
		}
	}

	/*
	 * Saved bib with 856 tag will add a row in the DigitalResource table
	 */
	public void testSavedBibWith856TagAddsARowInDigitalResourceTable()
			throws Exception {
		TestBibAndCopy bib1 = new TestBibAndCopy();
		// bib2 is a textbook bib, so this test checks that both kinds of save write a
		// DigitalResource row.
		TestTextbookBibAndCopy bib2 = new TestTextbookBibAndCopy();
		try {
			setup.trackAdds();

			bib1.setTitle("Find me!");
			bib1.setAuthor("Tom Cruise");
			bib1.setIssn("1037");
			bib1.setLccn("1037");
			bib1.setIsbn("1037");
			bib1.setPubDate("2003");
			// The MARC is printed before and after the 856 tag is added, so the difference can be
			// seen in the test output.
			System.out.println("XML1:"
					+ bib1.getTestBib().getBibMarc().toString());
			// Builds an 856 tag with first indicator '4', a blank second indicator and subfield u
			// holding the URL. Later this URL is expected as the FileName of the DigitalResource
			// row.
			bib1.getTestBib().addSubfieldTagToList(
					BibMarc.createNewSubFieldTag(856, '4', ' ', 'u',
							"www.cnn.com"));
			System.out.println("XML2:"
					+ bib1.getTestBib().getBibMarc().toString());
			setup.add(bib1);

			bib2.setTitle("Find me!");
			bib2.setAuthor("Tom Cruise");
			// The textbook bib gets only an ISBN and a pub date; no LCCN or ISSN is needed for the
			// 856 row to be created.
			bib2.setIsbn("4444");
			bib2.setPubDate("2004");
			bib2.getTestBib().addSubfieldTagToList(
					BibMarc.createNewSubFieldTag(856, '4', ' ', 'u',
							"www.google.com"));
			setup.add(bib2);

			// Exactly one row must match both the bib ID and the URL; a count of 0 or 2 fails, so
			// repeated inserts from a single save are caught as well.
			assertEquals("Should have added DigitalResource row", 1L,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM DigitalResource WHERE BibID="
									+ bib1.getBibID()
									+ " AND FileName='www.cnn.com'"));

			// The second bib is checked with its own URL, so the two rows must not be mixed up
			// between the bibs.
			assertEquals("Should have added DigitalResource row", 1L,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM DigitalResource WHERE BibID="
									+ bib2.getBibID()
									+ " AND FileName='www.google.com'"));
		} finally {
			setup.removeAdds();
		}
	}

	// if you have integrated lanvalix shelf, but don't add one of the lanvalix
	// shelf ebooks assert the 590
	// tag isn't added
	public void testCreateRegularEbookDoesNotAdd590tag() throws Exception {
		try {
			setup.trackAdds();
			// Turns on the integrated-shelf setting and saves that district config before the bib,
			// so the bib's save runs with the setting already in place.
			TestConfigDistrict tcd = TestConfigDistrict.getInstance()
					.andSetOnIntegratedLanvalixShelf(true);
			setup.add(tcd);
			TestBib bib = new TestBib("The Title");
			// Same bib type as the shelf tests below; the difference here is that no 856 tag with
			// an x subfield is added.
			bib.setBibType(4);
			setup.add(bib);

			BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
			BibMarc marc = bm.retrieveMARCData();
			// getTag returns null when the record has no tag with that number, which is the
			// expected outcome for this non-shelf bib.
			assertNull("Should not have a 590 tag", marc.getTag(590));

		} finally {
			setup.removeAdds();
		}
	}

	// with integrated lanvalix shelf, if a shelf bib with an 856 tag has its
	// marc updated such that the shelf bibness is removed, it is no longer a
	// shelfbib and its ktsid is set to null
	public void testUpdateMarcShelfBibToNonEbookRemovesShelfBibness()
			throws Exception {
		try {
			setup.trackAdds();
			TestConfigDistrict tcd = TestConfigDistrict.getInstance()
					.andSetOnIntegratedLanvalixShelf(true);
			setup.add(tcd);
			TestBib bib = new TestBib("The Title");
			bib.setBibType(4);
			// An 856 with blank indicators and an x subfield carrying Ktsid(808) is what makes
			// this bib a shelf bib in the assertions that follow.
			bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ',
					new Subfield[] { new Subfield('x', "Ktsid(808)") }));
			setup.add(bib);

			BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
			assertTrue(bm.isShelfBib());
			// The 808 inside the subfield text ends up as the entity's shelf ktsid, compared as a
			// Long.
			assertEquals(new Long(808L), bm.getShelfKtsid());

			BibMarc marc = bm.retrieveMARCData();
			// Tag 8 is read as a FixedTag so its fixed-length data string can be edited one
			// character at a time.
			FixedTag tf = (FixedTag) marc.getTag(8);
			String tfData = tf.getTagData();
			// not a shelf bib anymore
			String tfData2 = tfData.substring(0, 23) + "a"
					+ tfData.substring(24);
			assertEquals(40, tfData2.length());
			// The edited string has to pass through three steps, or the entity never sees it: set
			// on the tag, written back into the MARC with updateTag, then stored on the entity
			// with updateMARCData.
			tf.setTagData(tfData2);
			marc.updateTag(tf);
			bm.updateMARCData(marc);
			// need to persist that change
			bm = EJBHelper.update(bm);
			assertFalse("Should not be a shelf bib", bm.isShelfBib());
			assertNull("Should not have a ktsid", bm.getShelfKtsid());

		} finally {
			setup.removeAdds();
		}
	}

	// an ebook with a ktsid in its 856 tag is a shelf bib and gets a 590 tag
	public void testCreateShelfEbookDoesAdd590tag() throws Exception {
		try {
			setup.trackAdds();
			TestConfigDistrict tcd = TestConfigDistrict.getInstance()
					.andSetOnIntegratedLanvalixShelf(true);
			setup.add(tcd);
			TestBib bib = new TestBib("The Title");
			bib.setBibType(4);
			bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ',
					new Subfield[] { new Subfield('x', "Ktsid(808)") }));
			setup.add(bib);

			BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
			BibMarc marc = bm.retrieveMARCData();
			// Same setup as the update test above but without any later edit, so the saved MARC is
			// expected to carry a 590 tag.
			assertNotNull("Should have a 590 tag", marc.getTag(590));

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Wraps one (tag ID, ISBN) pair in an array so the plural helper does the insert.
	 */
	private void addCurriculumTagHeading(Connection conn,
			String curriculumTagId, String isbn) throws Exception {
		addCurriculumTagHeadings(conn,
				new String[][] { { curriculumTagId, isbn } });
	}

	/**
	 * Inserts one CurriculumTagHeading row per pair by building the SQL as a string. The tag ID
	 * goes in unquoted, as a number, and the ISBN goes in as a quoted string. An empty array
	 * inserts nothing.
	 */
	private void addCurriculumTagHeadings(Connection conn,
			String[][] curriculumTagIdIsbnPairs) throws Exception {
		for (String[] curriculumTagIdIsbnPair : curriculumTagIdIsbnPairs) {
			DbUtil
					.executeUpdate(conn,
							"INSERT INTO CurriculumTagHeading (CurriculumTagId, Isbn) VALUES ("
									+ curriculumTagIdIsbnPair[0] + ", '"
									+ curriculumTagIdIsbnPair[1] + "')");
		}
	}

	/**
	 * Loads the bib, deletes its first 020 tag whose sortable value equals the given ISBN, then
	 * stores the MARC and persists the entity. forceWrite runs before returning, ahead of the
	 * caller's join-table checks.
	 */
	private void removeIsbnFromBib(String isbn, Long bibId) throws Exception {
		BibMaster bm = BibMaster.findByPrimaryKey(bibId);
		BibMarc marc = bm.retrieveMARCData();
		// getAllTags(20) may return objects other than BibSubfieldTag020; the instanceof test
		// skips those.
		List isbnTags = marc.getAllTags(20);
		boolean removedTheIsbn = false;
		for (Iterator isbnTagItr = isbnTags.iterator(); isbnTagItr.hasNext();) {
			Object obj = isbnTagItr.next();
			if (obj instanceof BibSubfieldTag020) {
				BibSubfieldTag020 isbnTag = (BibSubfieldTag020) obj;
				String isbnData = isbnTag.getSortableExtended();
				if (isbn.equals(isbnData)) {
					// The tag is deleted by its tagID, and break stops the loop so at most one
					// matching 020 is removed even if the ISBN appears twice.
					marc.deleteTagByID(isbnTag.tagID);
					removedTheIsbn = true;
					break;
				}
			}
		}
		// removedTheIsbn is false whenever this branch runs, so the assertTrue always fails, with
		// a message naming the ISBN and the bib ID.
		if (!removedTheIsbn)
			assertTrue("Attempting to remove isbn:" + isbn
					+ " from Bib with bibId:" + bibId
					+ " - that isbn was not in the bib marc data",
					removedTheIsbn);
		bm.updateMARCData(marc);
		EJBHelper.update(bm);
		EJBHelper.forceWrite();
	}

	/**
	 * Appends a new 020 tag with blank indicators and the ISBN in subfield a, without checking for
	 * duplicates. It then persists and writes the change the same way removeIsbnFromBib does.
	 */
	private void addIsbnToBib(String isbn, Long bibId) throws Exception {
		BibMaster bm = BibMaster.findByPrimaryKey(bibId);
		BibMarc marc = bm.retrieveMARCData();
		SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ', 'a', isbn);
		marc.addTag(isbnTag);
		bm.updateMARCData(marc);
		EJBHelper.update(bm);
		EJBHelper.forceWrite();
	}

	/**
	 * Expects zero rows in the whole join table, not just rows for one bib.
	 */
	private void validateCurriculumTagBibmasterJoinTableHasNoRows(
			Connection conn) throws Exception {
		String errorMessage = validateCurriculumTagBibmasterJoinTableNumberOfRows(
				conn, 0);
		assertNull(errorMessage);
	}

	/**
	 * Returns null when the table's total row count equals the expected number, otherwise a
	 * message. For example, expected 2 and actual 3 gives "... expected:2, actual:3". It does not
	 * assert, so callers can combine its message with others.
	 */
	private String validateCurriculumTagBibmasterJoinTableNumberOfRows(
			Connection conn, int expectedNumberOfRows) throws Exception {
		String errorMessage = null;
		long actual = DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM CurriculumTagBibmasterJoin");
		if (actual != expectedNumberOfRows)
			errorMessage = "Number of rows in CurriculumTagBibmasterJoin table"
					+ " -- expected:" + expectedNumberOfRows + ", actual:"
					+ actual;
		return errorMessage;
	}

	/**
	 * Single-pair form of the row check; it also requires the table to hold exactly one row in
	 * total.
	 */
	private void validateCurriculumTagBibmasterJoinTableRow(Connection conn,
			String curriculumTagId, String bibId) throws Exception {
		validateCurriculumTagBibmasterJoinTableRows(conn,
				new String[][] { { curriculumTagId, bibId } });
	}

	/**
	 * Pairs each tag ID with the same bib ID. For example, {"1","2"} with bib "7" becomes
	 * {{"1","7"},{"2","7"}}, which is then checked as a full set.
	 */
	private void validateCurriculumTagBibmasterJoinTableRows(Connection conn,
			String[] curriculumTagIds, String bibId) throws Exception {
		String[][] curriculumTagIdBibIdPairs = new String[curriculumTagIds.length][];
		for (int i = 0; i < curriculumTagIds.length; i++)
			curriculumTagIdBibIdPairs[i] = new String[] { curriculumTagIds[i],
					bibId };
		validateCurriculumTagBibmasterJoinTableRows(conn,
				curriculumTagIdBibIdPairs);
	}

	/**
	 * Each pair must match exactly one row, and the table's total must equal the number of pairs,
	 * so unlisted extra rows also fail. The pairs therefore need to be distinct: a repeated pair
	 * raises the expected total while still matching only one row. All problems are joined with
	 * newlines and reported by one assertNull.
	 */
	private void validateCurriculumTagBibmasterJoinTableRows(Connection conn,
			String[][] curriculumTagIdBibIdPairs) throws Exception {
		String errorMessage = null;
		for (String[] curriculumTagIdBibIdPair : curriculumTagIdBibIdPairs) {
			long count = DbUtil
					.getQueryCount(
							conn,
							"SELECT COUNT(*) FROM CurriculumTagBibmasterJoin WHERE CurriculumTagId = "
									+ curriculumTagIdBibIdPair[0]
									+ " AND BibId = "
									+ curriculumTagIdBibIdPair[1]);
			if (count != 1) {
				// The first problem starts from an empty string and each later one is put on a new
				// line, so a single failure message lists every mismatch.
				if (errorMessage == null)
					errorMessage = "";
				else
					errorMessage += "\n";
				errorMessage += "Expected CurriculumTagBibmasterJoin to have one row"
						+ " with CurriculumTagId:"
						+ curriculumTagIdBibIdPair[0]
						+ " and BibId:"
						+ curriculumTagIdBibIdPair[1]
						+ " -- expected:" + "1, actual:" + count;
			}
		}
		// The total-count check runs even when per-pair checks already failed, so the message
		// shows both the missing rows and the overall count.
		String numberOfRowsErrorMessage = validateCurriculumTagBibmasterJoinTableNumberOfRows(
				conn, curriculumTagIdBibIdPairs.length);
		if (numberOfRowsErrorMessage != null) {
			if (errorMessage == null)
				errorMessage = "";
			else
				errorMessage += "\n";
			errorMessage += numberOfRowsErrorMessage;
		}
		assertNull(errorMessage);
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithNoIsbns()
			throws Exception {
		try {
			setup.trackAdds();
			// Neither a heading nor a set ISBN list is given for this bib, so the join table is
			// expected to stay empty after the save.
			TestBib bib = new TestBib("Test Title", true);
			setup.add(bib);
			validateCurriculumTagBibmasterJoinTableHasNoRows(setup
					.getConnection());
		} finally {
			// Headings are inserted by raw SQL and join rows are produced by saves, so both tables
			// are cleared in full here as well as the tracked adds. Any leftover row would break
			// the whole-table counts in the next test.
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithOneIsbnAndNoRelatedCurriculumTags()
			throws Exception {
		try {
			setup.trackAdds();
			// The default TestBib carries an ISBN (other tests read it with getIsbn), but no
			// heading matches it, so no join row should appear.
			TestBib bib = new TestBib();
			setup.add(bib);
			validateCurriculumTagBibmasterJoinTableHasNoRows(setup
					.getConnection());
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithMultipleIsbnsAndNoRelatedCurriculumTags()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			// Two ISBNs but no headings: multiple ISBNs alone must not create join rows.
			bib.setIsbns(Arrays.asList(new String[] { "9781602707061",
					"9781616411602" }));
			setup.add(bib);
			validateCurriculumTagBibmasterJoinTableHasNoRows(setup
					.getConnection());
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithOneIsbnAndOneRelatedCurriculumTag()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib();
			String isbn = bib.getIsbn();
			String curriculumTagId = "1";
			// The heading is inserted before the bib is added, so the join row checked below has
			// to come from the bib's own save.
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId,
					isbn);
			setup.add(bib);
			// The bib ID is turned into a string because the helpers splice it straight into the
			// SQL text.
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRow(setup.getConnection(),
					curriculumTagId, bibId);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithOneIsbnAndMultipleCurriculumTags()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib();
			String isbn = bib.getIsbn();
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			// Two tags share one ISBN, so the single bib should end up with two join rows, one per
			// tag.
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId1, isbn }, { curriculumTagId2, isbn } });
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId1, curriculumTagId2 }, bibId);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsEachWithOneIsbnAndMultipleCurriculumTags()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib();
			String isbn1 = bib1.getIsbn();
			TestBib bib2 = new TestBib();
			String isbn2 = bib2.getIsbn();
			String curriculumTagId11 = "11";
			String curriculumTagId12 = "12";
			String curriculumTagId21 = "21";
			String curriculumTagId22 = "22";
			// Four headings, two per ISBN, across two bibs: four join rows are expected, each tied
			// to the right bib, and no others.
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId11, isbn1 },
					{ curriculumTagId12, isbn1 },
					{ curriculumTagId21, isbn2 },
					{ curriculumTagId22, isbn2 } });
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId11, bibId1 },
							{ curriculumTagId12, bibId1 },
							{ curriculumTagId21, bibId2 },
							{ curriculumTagId22, bibId2 } });
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithMultipleIsbnsAndOneCurriculumTagRelatedToOneOfTheIsbns()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			String isbn1 = "9781602707061";
			String isbn2 = "9781616411602";
			// Only isbn1 has a heading, so the bib gets one join row and isbn2 adds nothing.
			bib.setIsbns(Arrays.asList(new String[] { isbn1, isbn2 }));
			String curriculumTagId = "1";
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId,
					isbn1);
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRow(setup.getConnection(),
					curriculumTagId, bibId);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsWithMultipleIsbnsAndOneCurriculumTagRelatedToOneOfTheIsbns()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib("Test Title 1", true);
			String isbn11 = "9781602707061";
			String isbn12 = "9781616411602";
			bib1.setIsbns(Arrays.asList(new String[] { isbn11, isbn12 }));
			TestBib bib2 = new TestBib("Test Title 2", true);
			String isbn21 = "9781619631298";
			String isbn22 = "9780439903745";
			bib2.setIsbns(Arrays.asList(new String[] { isbn21, isbn22 }));
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			// Each bib has one headed ISBN out of two, so the table should hold two rows, one per
			// bib.
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId1,
					isbn11);
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId2,
					isbn21);
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId1, bibId1 },
							{ curriculumTagId2, bibId2 } });
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithMultipleIsbnsAndMultipleCurriculumTagsRelatedToOneOfTheIsbns()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			String isbn1 = "9781602707061";
			String isbn2 = "9781616411602";
			bib.setIsbns(Arrays.asList(new String[] { isbn1, isbn2 }));
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			// Both tags point at isbn1 and none at isbn2, so two rows are expected, both for this
			// bib.
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId1, isbn1 }, { curriculumTagId2, isbn1 } });
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId1, curriculumTagId2 }, bibId);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsWithMultipleIsbnsAndMultipleCurriculumTagsRelatedToOneOfTheIsbns()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib("Test Title 1", true);
			String isbn11 = "9781602707061";
			String isbn12 = "9781616411602";
			bib1.setIsbns(Arrays.asList(new String[] { isbn11, isbn12 }));
			TestBib bib2 = new TestBib("Test Title 2", true);
			String isbn21 = "9781619631298";
			String isbn22 = "9780439903745";
			bib2.setIsbns(Arrays.asList(new String[] { isbn21, isbn22 }));
			String curriculumTagId11 = "11";
			String curriculumTagId12 = "12";
			String curriculumTagId21 = "21";
			String curriculumTagId22 = "22";
			// bib1 gets its two tags through isbn11 alone, while bib2's two tags come through two
			// different ISBNs. Both cases should give two rows per bib.
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId11, isbn11 },
					{ curriculumTagId12, isbn11 },
					{ curriculumTagId21, isbn21 },
					{ curriculumTagId22, isbn22 } });
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId11, bibId1 },
							{ curriculumTagId12, bibId1 },
							{ curriculumTagId21, bibId2 },
							{ curriculumTagId22, bibId2 } });
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithMultipleIsbnsAndMultipleCurriculumTagsRelatedToMultipleIsbns()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			String isbn11 = "9781602707061";
			String isbn121 = "9781616411602";
			String isbn122 = "9781619631298";
			String isbn21 = "9780439903745";
			String isbn221 = "9780329704322";
			String isbn222 = "9780329859787";
			bib.setIsbns(Arrays.asList(new String[] { isbn11, isbn121, isbn122,
					isbn21, isbn221, isbn222 }));
			String curriculumTagId11 = "10";
			String curriculumTagId12 = "11";
			String curriculumTagId21 = "20";
			String curriculumTagId22 = "21";
			// Tag "11" heads two of this bib's ISBNs, as does "21", yet each (tag, bib) pair must
			// appear exactly once. So six headings are expected to give four join rows.
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId11, isbn11 },
					{ curriculumTagId12, isbn121 },
					{ curriculumTagId12, isbn122 },
					{ curriculumTagId21, isbn21 },
					{ curriculumTagId22, isbn221 },
					{ curriculumTagId22, isbn222 } });
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId11, curriculumTagId12,
							curriculumTagId21, curriculumTagId22 }, bibId);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsWithMultipleIsbnsAndMultipleCurriculumTagsRelatedToMultipleIsbns()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib("Test Title 1", true);
			String isbn111 = "9781602707061";
			String isbn1121 = "9781616411602";
			String isbn1122 = "9781619631298";
			String isbn121 = "9780439903745";
			String isbn1221 = "9780329704322";
			String isbn1222 = "9780329859787";
			bib1.setIsbns(Arrays.asList(new String[] { isbn111, isbn1121,
					isbn1122, isbn121, isbn1221, isbn1222 }));
			TestBib bib2 = new TestBib("Test Title 2", true);
			String isbn211 = "9780545346634";
			String isbn2121 = "9780061689734";
			String isbn2122 = "9780329885410";
			String isbn221 = "9780329885472";
			String isbn2221 = "9780329885496";
			String isbn2222 = "9780152053901";
			bib2.setIsbns(Arrays.asList(new String[] { isbn211, isbn2121,
					isbn2122, isbn221, isbn2221, isbn2222 }));
			String curriculumTagId111 = "111";
			String curriculumTagId112 = "112";
			String curriculumTagId121 = "121";
			String curriculumTagId122 = "122";
			String curriculumTagId211 = "211";
			String curriculumTagId212 = "212";
			String curriculumTagId221 = "221";
			String curriculumTagId222 = "222";
			// Twelve headings over two bibs, with tags 112, 122, 212 and 222 each heading two
			// ISBNs of the same bib. The expected result is eight rows, four per bib.
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId111, isbn111 },
					{ curriculumTagId112, isbn1121 },
					{ curriculumTagId112, isbn1122 },
					{ curriculumTagId121, isbn121 },
					{ curriculumTagId122, isbn1221 },
					{ curriculumTagId122, isbn1222 },
					{ curriculumTagId211, isbn211 },
					{ curriculumTagId212, isbn2121 },
					{ curriculumTagId212, isbn2122 },
					{ curriculumTagId221, isbn221 },
					{ curriculumTagId222, isbn2221 },
					{ curriculumTagId222, isbn2222 } });
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId111, bibId1 },
							{ curriculumTagId112, bibId1 },
							{ curriculumTagId121, bibId1 },
							{ curriculumTagId122, bibId1 },
							{ curriculumTagId211, bibId2 },
							{ curriculumTagId212, bibId2 },
							{ curriculumTagId221, bibId2 },
							{ curriculumTagId222, bibId2 } });
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithOneIsbnAndOneRelatedCurriculumTagThenBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib();
			String isbn = bib.getIsbn();
			String curriculumTagId = "1";
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId,
					isbn);
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRow(setup.getConnection(),
					curriculumTagId, bibId);
			// remove the bib
			setup.remove(bib);
			validateCurriculumTagBibmasterJoinTableHasNoRows(setup
					.getConnection());
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithOneIsbnAndMultipleCurriculumTagsThenBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib();
			String isbn = bib.getIsbn();
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId1, isbn }, { curriculumTagId2, isbn } });
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId1, curriculumTagId2 }, bibId);
			// remove the bib
			setup.remove(bib);
			validateCurriculumTagBibmasterJoinTableHasNoRows(setup
					.getConnection());
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithMultipleIsbnsAndOneCurriculumTagRelatedToOneOfTheIsbnsThenBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			String isbn1 = "9781602707061";
			String isbn2 = "9781616411602";
			bib.setIsbns(Arrays.asList(new String[] { isbn1, isbn2 }));
			String curriculumTagId = "1";
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId,
					isbn1);
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRow(setup.getConnection(),
					curriculumTagId, bibId);
			// remove the bib
			setup.remove(bib);
			validateCurriculumTagBibmasterJoinTableHasNoRows(setup
					.getConnection());
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithMultipleIsbnsAndMultipleCurriculumTagsRelatedToMultipleIsbnsThenBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			String isbn11 = "9781602707061";
			String isbn121 = "9781616411602";
			String isbn122 = "9781619631298";
			String isbn21 = "9780439903745";
			String isbn221 = "9780329704322";
			String isbn222 = "9780329859787";
			bib.setIsbns(Arrays.asList(new String[] { isbn11, isbn121, isbn122,
					isbn21, isbn221, isbn222 }));
			String curriculumTagId11 = "10";
			String curriculumTagId12 = "11";
			String curriculumTagId21 = "20";
			String curriculumTagId22 = "21";
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId11, isbn11 },
					{ curriculumTagId12, isbn121 },
					{ curriculumTagId12, isbn122 },
					{ curriculumTagId21, isbn21 },
					{ curriculumTagId22, isbn221 },
					{ curriculumTagId22, isbn222 } });
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId11, curriculumTagId12,
							curriculumTagId21, curriculumTagId22 }, bibId);
			// remove the bib
			setup.remove(bib);
			validateCurriculumTagBibmasterJoinTableHasNoRows(setup
					.getConnection());
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsEachWithOneIsbnAndOneRelatedCurriculumTagThenFirstBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib();
			String isbn1 = bib1.getIsbn();
			TestBib bib2 = new TestBib();
			String isbn2 = bib2.getIsbn();
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId1,
					isbn1);
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId2,
					isbn2);
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId1, bibId1 },
							{ curriculumTagId2, bibId2 } });
			// remove bib1
			setup.remove(bib1);
			validateCurriculumTagBibmasterJoinTableRow(setup.getConnection(),
					curriculumTagId2, bibId2);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsEachWithOneIsbnAndMultipleCurriculumTagsThenFirstBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib();
			String isbn1 = bib1.getIsbn();
			TestBib bib2 = new TestBib();
			String isbn2 = bib2.getIsbn();
			String curriculumTagId11 = "11";
			String curriculumTagId12 = "12";
			String curriculumTagId21 = "21";
			String curriculumTagId22 = "22";
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId11, isbn1 },
					{ curriculumTagId12, isbn1 },
					{ curriculumTagId21, isbn2 },
					{ curriculumTagId22, isbn2 } });
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId11, bibId1 },
							{ curriculumTagId12, bibId1 },
							{ curriculumTagId21, bibId2 },
							{ curriculumTagId22, bibId2 } });
			// remove bib1
			setup.remove(bib1);
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId21, bibId2 },
							{ curriculumTagId22, bibId2 } });
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsWithMultipleIsbnsAndOneCurriculumTagRelatedToOneOfTheIsbnsThenFirstBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib("Test Title 1", true);
			String isbn11 = "9781602707061";
			String isbn12 = "9781616411602";
			bib1.setIsbns(Arrays.asList(new String[] { isbn11, isbn12 }));
			TestBib bib2 = new TestBib("Test Title 2", true);
			String isbn21 = "9781619631298";
			String isbn22 = "9780439903745";
			bib2.setIsbns(Arrays.asList(new String[] { isbn21, isbn22 }));
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId1,
					isbn11);
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId2,
					isbn21);
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId1, bibId1 },
							{ curriculumTagId2, bibId2 } });
			// remove bib1
			setup.remove(bib1);
			validateCurriculumTagBibmasterJoinTableRow(setup.getConnection(),
					curriculumTagId2, bibId2);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_TwoBibsWithMultipleIsbnsAndMultipleCurriculumTagsRelatedToMultipleIsbnsThenFirstBibDeleted()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib1 = new TestBib("Test Title 1", true);
			String isbn111 = "9781602707061";
			String isbn1121 = "9781616411602";
			String isbn1122 = "9781619631298";
			String isbn121 = "9780439903745";
			String isbn1221 = "9780329704322";
			String isbn1222 = "9780329859787";
			bib1.setIsbns(Arrays.asList(new String[] { isbn111, isbn1121,
					isbn1122, isbn121, isbn1221, isbn1222 }));
			TestBib bib2 = new TestBib("Test Title 2", true);
			String isbn211 = "9780545346634";
			String isbn2121 = "9780061689734";
			String isbn2122 = "9780329885410";
			String isbn221 = "9780329885472";
			String isbn2221 = "9780329885496";
			String isbn2222 = "9780152053901";
			bib2.setIsbns(Arrays.asList(new String[] { isbn211, isbn2121,
					isbn2122, isbn221, isbn2221, isbn2222 }));
			String curriculumTagId111 = "111";
			String curriculumTagId112 = "112";
			String curriculumTagId121 = "121";
			String curriculumTagId122 = "122";
			String curriculumTagId211 = "211";
			String curriculumTagId212 = "212";
			String curriculumTagId221 = "221";
			String curriculumTagId222 = "222";
			addCurriculumTagHeadings(setup.getConnection(), new String[][] {
					{ curriculumTagId111, isbn111 },
					{ curriculumTagId112, isbn1121 },
					{ curriculumTagId112, isbn1122 },
					{ curriculumTagId121, isbn121 },
					{ curriculumTagId122, isbn1221 },
					{ curriculumTagId122, isbn1222 },
					{ curriculumTagId211, isbn211 },
					{ curriculumTagId212, isbn2121 },
					{ curriculumTagId212, isbn2122 },
					{ curriculumTagId221, isbn221 },
					{ curriculumTagId222, isbn2221 },
					{ curriculumTagId222, isbn2222 } });
			setup.add(bib1);
			setup.add(bib2);
			final String bibId1 = String.valueOf(bib1.getBibID());
			final String bibId2 = String.valueOf(bib2.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[][] { { curriculumTagId111, bibId1 },
							{ curriculumTagId112, bibId1 },
							{ curriculumTagId121, bibId1 },
							{ curriculumTagId122, bibId1 },
							{ curriculumTagId211, bibId2 },
							{ curriculumTagId212, bibId2 },
							{ curriculumTagId221, bibId2 },
							{ curriculumTagId222, bibId2 } });
			// remove bib1
			setup.remove(bib1);
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId211, curriculumTagId212,
							curriculumTagId221, curriculumTagId222 }, bibId2);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithTwoIsbnsAndTwoRelatedCurriculumTagsThenFirstIsbnIsRemoved()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			String isbn1 = "9781602707061";
			String isbn2 = "9781616411602";
			bib.setIsbns(Arrays.asList(new String[] { isbn1, isbn2 }));
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId1,
					isbn1);
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId2,
					isbn2);
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId1, curriculumTagId2 }, bibId);
			// Deleting isbn1's 020 tag from the saved bib is expected to drop the tag-1 join row
			// and keep the tag-2 row.
			removeIsbnFromBib(isbn1, bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRow(setup.getConnection(),
					curriculumTagId2, bibId);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	public void testBuildingCurriculumTagBibmasterJoinTable_BibWithTwoIsbnsAndTwoRelatedCurriculumTagsThenAdditionalIsbnIsAdded()
			throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = new TestBib("Test Title", true);
			String isbn1 = "9781602707061";
			String isbn2 = "9781616411602";
			String isbn3 = "9781619631298";
			bib.setIsbns(Arrays.asList(new String[] { isbn1, isbn2 }));
			String curriculumTagId1 = "1";
			String curriculumTagId2 = "2";
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId1,
					isbn1);
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId2,
					isbn2);
			setup.add(bib);
			final String bibId = String.valueOf(bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId1, curriculumTagId2 }, bibId);
			String curriculumTagId3 = "3";
			// The heading for isbn3 is inserted after the bib was saved, so no row for tag 3
			// exists until the ISBN is added to the bib below.
			addCurriculumTagHeading(setup.getConnection(), curriculumTagId3,
					isbn3);
			// Adding isbn3 to the MARC and persisting it should create the tag-3 row next to the
			// two existing rows, for three in total.
			addIsbnToBib(isbn3, bib.getBibID());
			validateCurriculumTagBibmasterJoinTableRows(setup.getConnection(),
					new String[] { curriculumTagId1, curriculumTagId2,
							curriculumTagId3 }, bibId);
		} finally {
			setup.removeAllCurriculumTagHeadings();
			setup.removeAllCurriculumTagBibmasterJoins();
			setup.removeAdds();
		}
	}

	/**
	 * Finding bibs by a list of sha1 values
	 */
	public void testFindBySha1() throws Exception {

		try {
			setup.trackAdds();

			// test null collection
			Collection<BibMaster> bms = BibMaster.findBySha1((List) null);
			assertNotNull(bms);
			assertEquals("Number of results", 0, bms.size());

			// test empty collection
			List<String> emptyList = new ArrayList<String>();
			// An empty list must likewise return an empty, non-null collection.
			bms = BibMaster.findBySha1(emptyList);
			assertNotNull(bms);
			assertEquals("Number of results", 0, bms.size());

			// non-null list
			final TestBib bib1 = TestBib.getInstance();
			setup.add(bib1);
			final TestBib bib2 = TestBib.getInstance();
			setup.add(bib2);
			final TestBib bib3 = TestBib.getInstance();
			setup.add(bib3);
			final TestBib bib4 = TestBib.getInstance();
			setup.add(bib4);
			// The list names bib4, bib1 and bib3 but not bib2, and adds a value made of quote,
			// wildcard and percent characters that no bib has. Exactly three results are therefore
			// expected.
			List<String> documentList = Arrays.asList(new String[] {
					bib4.getSha1(), "'?BadSha1%_\"", bib1.getSha1(),
					bib3.getSha1() });

			bms = BibMaster.findBySha1(documentList);

			assertNotNull(bms);
			assertEquals("Number of results", 3, bms.size());

			for (BibMaster bm : bms) {
				// Every returned bib's sha1 must be in the request list; together with the size of
				// 3, this rules out bib2 and any match on the odd value.
				assertTrue("Contains bib", documentList.contains(bm.getSha1()));
			}

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Sets up logging with DestinyConfigurator before running this class through DestinyTestRunner
	 * as a standalone program.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String testCaseName[] = { BibMaster2Test.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite and stores its EntityTestSetup wrapper in the static field the tests use.
	 */
	public static Test suite() {
		String test_type = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// pick the test methods to run, filtered by the test_type property
		if (test_type != null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(BibMaster2Test.class);
		}
		// The wrapper is both saved for the tests and returned to JUnit, so the test methods and
		// the runner share the same setup object.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
