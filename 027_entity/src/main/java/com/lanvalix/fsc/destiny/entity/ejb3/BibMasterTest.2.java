package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;

/**
 * Runs against the database through the shared setup; each test undoes what it adds in a finally
 * block.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
	/**
	 * Every test dereferences this, so it must be set before any test method runs.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Tests that a BibMaster with a very long author and title keeps the full
	 * MARC data while its author and title attributes are cut to 150
	 * characters.
	 */
	@SuppressWarnings("unchecked")
	public void testBibCreateWithVeryLongTitle() throws Exception {
		// This should be enough to make it break tests if no truncating is
		// done in the database.
		BibMaster bibMaster = null;

		// Must stay at least 150 characters long, because the author checks below call
		// substring(0, 150), which throws on a shorter string.
		final String insanelyLargeSubfield = "130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a130a";
		final String insanelyLargeTitle = "Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Great Expectations";

		// The outer try makes sure the bib is removed even when creation or one of the checks
		// fails.
		try {
			try {
				bibMaster = BibMaster.createBibMaster();
				BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

				// Get a Marc object and add basic required fields.
				final BibMarc marc = new BibMarc();
				// Created as tag 110, which is the tag the read-back below looks up.
				final SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
				Subfield sub = new Subfield('a', insanelyLargeSubfield);
				tag300.addSubfield(sub);
				marc.addTag(tag300);

				final SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
				sub = new Subfield('a', insanelyLargeTitle);
				tag245.addSubfield(sub);
				marc.addTag(tag245);

				// This value is what getBibType is expected to return after the reload.
				marc.setMaterialType(9);

				// fill the marcblob attribute that was just set
				bibMaster.updateMARCData(marc);
				// force the update to be written
				bibMaster = (BibMaster) (EJBHelper
						.updateAndForceWriteTestOnly(bibMaster));
			} catch (Exception e) {
				fail("failed to create BibMaster: " + e);
			}

			Long bibID = null;

			try {
				bibID = bibMaster.getBibID();
				// Reloads by primary key, so the checks see the stored row rather than the
				// instance that was just written.
				bibMaster = BibMaster.findByPrimaryKey(bibID);

				BibMarc marc = bibMaster.retrieveMARCData();
				assertNotNull("The BibMarc should exist", marc);
				// Only two tags are added above, yet five are expected back.
				assertEquals(5, marc.size());

				SubfieldTag tag110 = (SubfieldTag) marc.getTag(110);
				assertNotNull(tag110);
				assertEquals(insanelyLargeSubfield, tag110.getSubfieldData('a'));

				SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
				assertNotNull(tag245);
				assertEquals(insanelyLargeTitle, tag245.getSubfieldData('a'));

				// attributes
				assertEquals(9, bibMaster.getBibType());
				// The author attribute is the first 150 characters of 110 subfield a. Its sort key
				// is built from the tag's sortable form, cut to 150 and upper-cased.
				assertEquals(insanelyLargeSubfield.substring(0, 150), bibMaster
						.getAuthor());
				assertEquals(tag110.getSortable().substring(0, 150).toUpperCase(),
						bibMaster.getAuthorSortKey());
				// leftMost does not throw on short input, unlike the substring calls above. The
				// title sort key is upper-cased first and then cut to 150.
				assertEquals(StringHelper.leftMost(insanelyLargeTitle, 150),
						bibMaster.getTitle());
				assertEquals(StringHelper.leftMost(insanelyLargeTitle
						.toUpperCase(), 150), bibMaster.getTitleSortKey());

			} catch (Exception e) {
				fail("failed to find bib master: " + e);
			}
		} finally {
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	/**
	 * Tests that a BibMaster is created properly with default data when added
	 * via an EJB container. Specifically - it should have a "default call
	 * number" set.
	 */
	public void testAddBibopulatesDefaultCallNumber() throws Exception {
		Long bibID = null;
		Long siteID = setup.getSiteID();

		try {
			BibMarc marc = new BibMarc();

			// Subfield a of tag 082 is what the default call number is expected to come from.
			marc.addTag(marc.createSubfieldTag(82, ' ', ' ', new Subfield('a',
					"FIC 100")));
			marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
					"Bob Jones")));
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
					"Another Title")));

			// Added through setup.addBib rather than createBibMaster, which is the path that sets
			// the default call number.
			bibID = setup.addBib(siteID, marc);

			BibMaster bm = BibMaster.findByPrimaryKey(bibID);
			assertEquals("FIC 100", bm.getDefaultCallNumber());

		} finally {
			// bibID is still null here if addBib failed.
			TestBibHelper.removeBib(bibID);
		}
	}

	/**
	 * tests that quiz headings are generated appropriately when adding a bib
	 * <ol>
	 * 
	 * <li>1. Create 4 quizzes one with LCCN, one with ISBN, one with ISSN, and
	 * one with a title </li>
	 * <li>2. Add a bib with an LCCN, ISBN, ISSN, and a title that match the
	 * quizzes above </li>
	 * <li>3. check that a quiz heading exists only for the LCCN quiz</li>
	 * </ol>
	 * 
	 * @throws Exception
	 */
	public void testAddBibGeneratesQuizHeadings() throws Exception {
		Long bibID = null;
		Long siteID = setup.getSiteID();

		// Fixed numbers; the same ISBN and ISSN are also used in the RDA test.
		String lccn = "95-156543";
		String isbn = "0-929239-99-7";
		String issn = "1077-7199";
		String TITLE = RandomHelper.getTitle();
		String AUTHOR = RandomHelper.getAuthor();

		TestQuiz lccnQuiz = TestQuiz.getInstance();
		TestQuiz isbnQuiz = TestQuiz.getInstance();
		TestQuiz issnQuiz = TestQuiz.getInstance();
		TestQuiz titleQuiz = TestQuiz.getInstance();

		try {
			// 1. create quizzes
			lccnQuiz.addStandardNumber(new LCCN(lccn));
			setup.add(lccnQuiz);

			isbnQuiz.addStandardNumber(new ISBN(isbn));
			setup.add(isbnQuiz);

			issnQuiz.addStandardNumber(new ISSN(issn));
			setup.add(issnQuiz);

			titleQuiz.setAuthor(AUTHOR);
			titleQuiz.setTitle(TITLE);
			titleQuiz.addTitleAuthor(TITLE, AUTHOR);
			setup.add(titleQuiz);

			// Make sure no headings currently exist
			assertEquals("QuizBib was found for LCCN", 0L, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
									+ lccnQuiz.getQuizID()));

			assertEquals("QuizBib was found for ISBN", 0L, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
									+ isbnQuiz.getQuizID()));

			assertEquals("QuizBib was found for ISSN", 0L, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
									+ issnQuiz.getQuizID()));

			assertEquals("QuizBib was found for title", 0L, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = "
									+ titleQuiz.getQuizID()));

			// 2. create a bib that matches the quizzes
			BibMarc marc = new BibMarc();

			marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
					AUTHOR)));
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
					TITLE)));
			marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a',
					isbn)));
			marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a',
					issn)));
			marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a',
					lccn)));

			// After the add, only the LCCN quiz should be linked to the bib. The checks below read
			// QuizBibBySiteView, while the checks above read QuizBibMasterJoin.
			bibID = setup.addBib(siteID, marc);

			// 3. check that proper headings now exist
			assertEquals("QuizBib wasn't found for LCCN", 1L, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID
									+ " AND quizID = "
									+ lccnQuiz.getQuizID()));

			assertEquals("QuizBib shouldn't be found for ISBN", 0L, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID
									+ " AND quizID = "
									+ isbnQuiz.getQuizID()));

			assertEquals("QuizBib shouldn't be found for ISSN", 0L, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID
									+ " AND quizID = "
									+ issnQuiz.getQuizID()));

			assertEquals("QuizBib shouldn't be found for title/author", 0L,
					DbUtilCommon.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID
									+ " AND quizID = "
									+ titleQuiz.getQuizID()));
		} finally {
			TestBibHelper.removeBib(bibID);
			setup.remove(titleQuiz);
			setup.remove(lccnQuiz);
			setup.remove(isbnQuiz);
			setup.remove(issnQuiz);
		}
	}

	/**
	 * Tests that adding a bib with RDA 336, 337 and 338 fields generates the
	 * expected BibHeadings rows.
	 * 
	 * @throws Exception
	 */
	public void testAddBibGeneratesRDAHeadings() throws Exception {
		Long bibID = null;
		BibMaster bibMaster = null;

		// set up our RDA values to expect to find in BibHeadings
		Subfield sub2 = new Subfield('2', "rdacontent");

		String TITLE = RandomHelper.getTitle();
		String AUTHOR = RandomHelper.getAuthor();
		String ISBN = "0-929239-99-7";
		String RDA_MEDIA_TYPE = "text";
		String RDA_MEDIA_TYPE_CODE = "txt";
		String RDA_CARRIER_TYPE = "unmediated";
		String RDA_CARRIER_TYPE_CODE = "n";
		String RDA_CONTENT_TYPE = "volume";
		String RDA_CONTENT_TYPE_CODE = "nc";

		bibMaster = BibMaster.createBibMaster();
		BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

		// Get a Marc object and add basic required fields.
		BibMarc marc = new BibMarc();

		marc.setMaterialType(2);
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
				AUTHOR)));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
				TITLE)));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a',
				"0-929239-99-7")));

		// add RDA media type fields
		SubfieldTag tag336 = marc.createSubfieldTag(336, ' ', ' ');
		// Two identical subfield a values. The 336 check expects two headings whose DisplayKey is
		// either text or txt.
		Subfield mediaType = new Subfield('a', "text");
		Subfield mediaType2 = new Subfield('a', "text");
		tag336.addSubfield(mediaType);
		tag336.addSubfield(mediaType2);
		tag336.addSubfield(sub2);
		marc.addTag(tag336);

		// add RDA carrier type fields.
		SubfieldTag tag337 = marc.createSubfieldTag(337, ' ', ' ');
		// Only the code n is supplied. The 337 check still expects two headings matching either n
		// or unmediated.
		Subfield carrierType = new Subfield('b', "n");
		tag337.addSubfield(carrierType);
		marc.addTag(tag337);

		// add first two RDA content type fields (same, except for subfield a or
		// b).
		SubfieldTag tag338 = marc.createSubfieldTag(338, ' ', ' ');
		// One 338 tag carries the term and the second carries the code. Together they should yield
		// two headings matching volume or nc.
		Subfield contentType = new Subfield('a', "volume");
		tag338.addSubfield(contentType);
		tag338.addSubfield(sub2);
		marc.addTag(tag338);

		SubfieldTag tag338_2 = marc.createSubfieldTag(338, ' ', ' ');
		Subfield contentTypeCode = new Subfield('b', "nc");
		tag338_2.addSubfield(contentTypeCode);
		tag338_2.addSubfield(sub2);
		marc.addTag(tag338_2);

		// fill the marcblob attribute that was just set
		bibMaster.updateMARCData(marc);

		// force the update to be written
		bibMaster = (BibMaster) (EJBHelper.updateAndForceWriteTestOnly(bibMaster));

		try {

			// Go look for RDA headings
			// 336

			assertEquals("Wrong number of headings", 2,
					DbUtilCommon
							.getQueryCount(setup.getConnection(),
									"Select count(*) from BibHeadings WHERE "
											+ "BibID = "
											+ bibMaster.getBibID()
											+ " AND TagNumber = 336 "
											+ " AND TagType = "
											+ MarcHelper.getTagType(336)
											+ " AND (DisplayKey = '"
											+ RDA_MEDIA_TYPE
											+ "' OR DisplayKey = '"
											+ RDA_MEDIA_TYPE_CODE + "')"));

			assertEquals("Wrong number of headings", 2,
					DbUtilCommon
							.getQueryCount(setup.getConnection(),
									"Select count(*) from BibHeadings WHERE "
											+ "BibID = "
											+ bibMaster.getBibID()
											+ " AND TagNumber = 337 "
											+ " AND TagType = "
											+ MarcHelper.getTagType(337)
											+ " AND (DisplayKey = '"
											+ RDA_CARRIER_TYPE
											+ "' OR DisplayKey = '"
											+ RDA_CARRIER_TYPE_CODE + "')"));

			assertEquals("Wrong number of headings", 2,
					DbUtilCommon
							.getQueryCount(setup.getConnection(),
									"Select count(*) from BibHeadings WHERE "
											+ "BibID = "
											+ bibMaster.getBibID()
											+ " AND TagNumber = 338 "
											+ " AND TagType = "
											+ MarcHelper.getTagType(338)
											+ " AND (DisplayKey = '"
											+ RDA_CONTENT_TYPE
											+ "' OR DisplayKey = '"
											+ RDA_CONTENT_TYPE_CODE + "')"));

		} finally {
			TestBibHelper.removeBib(bibID);
		}
	}

	/**
	 * Test that a bib create marks several different quizzes as matching by
	 * ISBN, as opposed to just marking the last match.
	 * 
	 * @throws Exception
	 */
	public void testAddBibGeneratesQuizHeadingsForMultipleISBNs()
			throws Exception {
		// Five ISBNs appear only on the bib, five on both the bib and quizzes, and five only on
		// quizzes.
		ISBN[] bibISBNs = new ISBN[5];
		for (int i = 0; i < bibISBNs.length; i++)
			bibISBNs[i] = new ISBN(RandomHelper.getISBN());

		// ISBNs that are on the bib and also on quizzes
		ISBN[] matchingISBNs = new ISBN[5];
		for (int i = 0; i < matchingISBNs.length; i++)
			matchingISBNs[i] = new ISBN(RandomHelper.getISBN());

		// ISBNs that are only on quizzes, never on the bib
		ISBN[] quizISBNS = new ISBN[5];
		for (int i = 0; i < quizISBNS.length; i++)
			quizISBNS[i] = new ISBN(RandomHelper.getISBN());

		Long bibID = null;
		Long siteID = setup.getSiteID();

		try {
			// Pairs with removeAdds in the finally block. Unlike the other quiz test, these
			// quizzes are not removed one by one.
			setup.trackAdds();

			// Quizzes 1 to 5 each hold at least one of the bib's ISBNs and
			// should be matched; quiz 6 holds none and should not be.
			StandardNumber[] s = new StandardNumber[] { quizISBNS[0],
					matchingISBNs[0], quizISBNS[1], };

			TestQuiz quiz1 = TestQuiz.makeFABQuiz(1L, s);
			setup.add(quiz1);

			// Holds two matching ISBNs, so it checks that a quiz with several matches is still
			// counted once.
			s = new StandardNumber[] { matchingISBNs[1], quizISBNS[2],
					matchingISBNs[2], };
			TestQuiz quiz2 = TestQuiz.makeFABQuiz(1L, s);
			setup.add(quiz2);

			s = new StandardNumber[] { matchingISBNs[3], quizISBNS[3],
					quizISBNS[4], };
			TestQuiz quiz3 = TestQuiz.makeFABQuiz(1L, s);
			setup.add(quiz3);

			s = new StandardNumber[] { matchingISBNs[4], };
			TestQuiz quiz4 = TestQuiz.makeFABQuiz(1L, s);
			setup.add(quiz4);

			// matchingISBNs[2] is on both quiz2 and quiz5, so one bib ISBN must mark two quizzes.
			s = new StandardNumber[] { quizISBNS[3], matchingISBNs[2], };
			TestQuiz quiz5 = TestQuiz.makeFABQuiz(1L, s);
			setup.add(quiz5);

			// Holds only quiz-side ISBNs, so it must not be matched.
			s = new StandardNumber[] { quizISBNS[3], quizISBNS[2], quizISBNS[0] };
			TestQuiz quiz6 = TestQuiz.makeFABQuiz(1L, s);
			setup.add(quiz6);

			// 2. create a bib with the matching ISBNs and its own ISBNs
			BibMarc marc = new BibMarc();

			marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a',
					RandomHelper.getAuthor())));
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',
					RandomHelper.getTitle())));
			// Each ISBN gets its own 020 tag, ten in all: the five matching ones first, then the
			// five bib-only ones.
			for (int i = 0; i < matchingISBNs.length; i++) {
				marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield(
						'a', matchingISBNs[i].getDisplayable())));
			}
			for (int i = 0; i < bibISBNs.length; i++) {
				marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield(
						'a', bibISBNs[i].getDisplayable())));
			}

			bibID = setup.addBib(siteID, marc);

			// Verify the quizzes match
			TestQuiz[] expected = { quiz1, quiz2, quiz3, quiz4, quiz5 };

			Connection conn = setup.getConnection();
			long count = DbUtil.getQueryCount(conn,
					"SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = "
							+ bibID);
			// Expected total is 5: one row each for quiz1 to quiz5, including quiz2 despite its
			// two matches, and none for quiz6.
			assertEquals("Wrong number of quizzes", expected.length, count);

			for (int i = 0; i < expected.length; i++) {
				count = DbUtil
						.getQueryCount(
								conn,
								"SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = "
										+ bibID
										+ " AND QuizID = "
										+ expected[i].getQuizID());
				assertEquals("Quiz " + i + "should be matched", 1, count);
			}
		} finally {
			// Tracked quizzes are removed before the bib. bibID may still be null if addBib
			// failed.
			setup.removeAdds();
			TestBibHelper.removeBib(bibID);
		}
	}

}
