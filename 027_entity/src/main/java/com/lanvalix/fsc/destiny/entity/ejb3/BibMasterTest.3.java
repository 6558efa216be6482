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
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.util.ArrayList;
import java.util.List;

// Server-side tests for BibMaster: quiz links, oversized field handling,
// and creation and lookup of bib records.
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {

	private static EntityTestSetup setup = null;

	/**
	 * Verify records is tied to the correct QuizMasterHeadings when updated
	 */

	public void testUpdateBibGeneratesQuizHeadings() throws Exception {

		Long bibID = null;

		Long siteID = setup.getSiteID();
		// These same numbers key the quizzes below and are later written into the bib's MARC. A
		// quiz links only once the matching tag is present.
		String isbn = "0-929239-99-7";
		String lccn = "95-156543";
		String issn = "1077-7199";
		Long lccnQuizID = null;
		Long isbnQuizID = null;
		Long issnQuizID = null;

		try {
			// The quizzes added through setup are tracked, so removeAdds in the finally block
			// removes them.
			setup.trackAdds();

			// create a mock quiz record and add it to the db
			TestQuiz lccnQuiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new LCCN(lccn) } );
			setup.add(lccnQuiz);
			lccnQuizID = lccnQuiz.getQuizID();
			
			TestQuiz isbnQuiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new ISBN(isbn) } );
			setup.add(isbnQuiz);
			isbnQuizID = isbnQuiz.getQuizID();

			TestQuiz issnQuiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new ISSN(issn) } );
			setup.add(issnQuiz);
			issnQuizID = issnQuiz.getQuizID();

			// now, create a bib record
			bibID = EntityTestSetup.addBib(siteID, "shiz", "nit", 2);
			// The bib starts with no 010, 020 or 022 tag, so none of the three quizzes can match
			// yet.
			BibMaster bibMaster = BibMaster.findByPrimaryKey(bibID);

			// no quiz bib match should be found
			assertEquals("QuizBib was found for LCCN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + lccnQuizID));

			assertEquals("QuizBib was found for ISBN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + isbnQuizID));

			assertEquals("QuizBib was found for ISSN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + issnQuizID));

			// update the marc to have the issn, then update the bib's date so
			// it'll force a quiz sync
			BibMarc marc = bibMaster.retrieveMARCData();
			// Tag 22 carries the ISSN. Only the ISSN quiz should link after this update.
			marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', issn)));
			bibMaster.updateMARCData(marc);
			// Keep the returned entity. The later updates and reads go through it, not the
			// instance written here.
			bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);

			// make sure a link was created between the QuizMaster and Bib using
			// the issnQuiz, but using the date the bib last synced with quizzes

			String updatedDate = DbUtilCommon.getQueryString(setup
					.getConnection(),
					"SELECT updated FROM QuizBibMasterJoin WHERE bibID = "
							+ bibID + " AND quizID = " + issnQuizID);
			assertNotNull("QuizMasterBibJoin date should not be null",
					updatedDate);

			// LCCN and ISBN shouldn't have a connection yet, but should have
			// one for ISSN
			assertEquals("QuizBib found for LCCN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + lccnQuizID));
			assertEquals("QuizBib found for ISBN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + isbnQuizID));
			assertEquals("QuizBib wasn't found for ISSN", 1, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + issnQuizID));

			// do the same with the ISBN. Update the marc, update the database,
			// and check that the rec was updated and the one for ISSN wasn't
			marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', isbn)));
			bibMaster.updateMARCData(marc);
			bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);

			assertEquals("QuizBib found for LCCN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + lccnQuizID));
			assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + isbnQuizID));
			// Once the 020 is added, the view is expected to drop the ISSN link even though the
			// 022 tag stays in the MARC. The join row for ISSN remains with its first updated
			// stamp, so the sync leaves that row alone.
			assertEquals("QuizBib found for ISSN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + issnQuizID));
			// The updated stamp on the ISSN join row must survive later syncs unchanged.
			assertEquals("QuizMasterBibJoin date should not have been updated",
					updatedDate, DbUtilCommon.getQueryString(setup
							.getConnection(),
							"SELECT updated FROM QuizBibMasterJoin WHERE bibID = "
									+ bibID + " AND quizID = " + issnQuizID));

			// finally, add an LCCN and make sure it matches, then do another
			// update and make sure we don't have extra copies
			marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', lccn)));
			bibMaster.updateMARCData(marc);
			bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);
			// With 010, 020 and 022 all present, only the LCCN quiz is expected in the view.
			// Adding tags on this reused marc therefore changes which single link the view
			// reports.
			assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + lccnQuizID));
			assertEquals("QuizBib found for ISBN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + isbnQuizID));
			assertEquals("QuizBib found for ISSN", 0, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = "
									+ bibID + " AND quizID = " + issnQuizID));
			// A further sync must still not touch the ISSN join row's updated stamp.
			assertEquals("QuizMasterBibJoin date should not have been updated",
					updatedDate, DbUtilCommon.getQueryString(setup
							.getConnection(),
							"SELECT updated FROM QuizBibMasterJoin WHERE bibID = "
									+ bibID + " AND quizID = " + issnQuizID));

		} finally {
			TestBibHelper.removeBib(bibID);
			setup.removeAdds();
		}

	}

	/**
	 * Evaluate whether the links are removed when the bib is removed
	 */

	public void testDeleteQuizLinks() throws Exception {
		Long bibID = null;

		Long siteID = setup.getSiteID();
		String isbn = "0-929239-99-7";

		try {
			setup.trackAdds();

			BibMarc marc = new BibMarc();
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
			marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', isbn)));

			// now, create a bib record
			bibID = EntityTestSetup.addBib(siteID, marc);

			TestQuiz quiz = TestQuiz.makeFABQuiz( 1l, new StandardNumber[] { new ISBN(isbn) } );
			setup.add(quiz);

			// The quiz is added after the bib already exists, yet a link is expected at once.
			// Adding a quiz therefore has to match existing bibs by standard number.
			assertEquals("QuizBib link wasn't created", 1, DbUtilCommon
					.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = "
									+ bibID));
			BibMaster bibMaster = BibMaster.findByPrimaryKey(bibID);
			bibMaster.remove();

			// the bib is gone, so the finally block has nothing left to remove
			Long removedBibID = bibID;
			bibID = null;

			// The join rows must go with the bib itself. The tracked quiz is still present at this
			// point.
			assertEquals("QuizBib link was left behind after a delete", 0,
					DbUtilCommon.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = "
									+ removedBibID));

		} finally {
			setup.removeAdds();
			TestBibHelper.removeBib(bibID);
		}

	}

	/**
	 * When a bib is added with an electronic resource url that is too long,
	 * make sure it is truncated.
	 * 
	 * @throws Exception
	 */
	public void testElectronicResourceTooBigIsTruncated() throws Exception {
		BibMaster bibMaster = null;

		String testTitle = "Great Expectations" + RandomHelper.getChars(10);
		// Random content of a fixed length gives the exact boundary the truncation assert checks
		// against.
		String ELECTRONIC_RESOURCE = RandomHelper.getChars(2048);

		try {
			// Create and attach to site
			bibMaster = BibMaster.createBibMaster();
			BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

			// Create a simple MARC tag with 245 title tag
			BibMarc marc = new BibMarc();
			FixedTag fixedTag = marc.createFixedTag(8,
					"950320s19911983enk00000000000000010");
			marc.addTag(fixedTag);
			SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
			Subfield sub = new Subfield('a', testTitle);
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			marc.addTag(marc.createSubfieldTag(856, '4', ' ', 'u',
					ELECTRONIC_RESOURCE + "XXXXXX"));

			bibMaster.updateMARCData(marc);
			bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);
			// 2048 random characters plus six X's go into 856$u, 2054 in all. Only the first 2048
			// are expected back, so the cut falls exactly at 2048.
			assertEquals("Electronic resource should have been truncated to fit",
					ELECTRONIC_RESOURCE, bibMaster.getElectronicResource());

		} finally {
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	/**
	 * When a bib is added with a standard number field that results in
	 * something too long, make sure it is truncated.
	 * 
	 * @throws Exception
	 */
	public void testStandardNumberTooBigIsTruncated() throws Exception {
		BibMaster bibMaster = null;

		String testTitle = "Great Expectations" + RandomHelper.getChars(10);

		// The ten-digit ISBN is followed by free text in the same 020$a, which the displayable
		// form turns into a long qualifier.
		String dataFromCustomer = "0671298542 morning!  How are you feeling?  I see Marlowe is already here again.  I wonder how long it will take to get a new principle.  Boy you didn\'t miss anything at church last night.  We didn\'t get home until 7:45 and we didn\'t even stay for the meeting.  Sometimes Tobias just doesn\'t know when to quit.  He read all those pages about communion-and all 24 questions!!!!!  Sometimes he is a little gung-ho.  Well, here come my checkouts.  I\'ll talk to you later.  Love";

		// The expected value is 150 characters: 21 for "ISBN: 0-671-29854-2 (" and 129 of the
		// trailing text. The closing parenthesis is cut off, and the ten-digit ISBN comes back
		// hyphenated.
		String truncatedExpected = "ISBN: 0-671-29854-2 ( morning!  How are you feeling?  I see Marlowe is already here again.  I wonder how long it will take to get a new principle.  Bo";

		try {
			// Create and attach to site
			bibMaster = BibMaster.createBibMaster();
			BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

			// Create standard number 
			BibMarc marc = new BibMarc();
			FixedTag fixedTag = marc.createFixedTag(8,
					"950320s19911983enk00000000000000010");
			marc.addTag(fixedTag);
			SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
			Subfield sub = new Subfield('a', testTitle);
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			List list = new ArrayList();
			list.add(new Subfield('a', dataFromCustomer));
			// First indicator 'a' and a separate BibMarc are used to build this tag. It is still
			// added to marc before the save.
			BibSubfieldTag tag2 = (BibSubfieldTag) new BibMarc().createSubfieldTag(20, 'a', ' ',list);
			marc.addTag(tag2);

			bibMaster.updateMARCData(marc);
			bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);
			// compare get and get display-able to see that we're the same.
			assertEquals("should have been truncated to fit", truncatedExpected, bibMaster
					.getDisplayableISBNOrISSN());
			// Both displayable getters must return the same truncated string.
			assertEquals("should have been truncated to fit", truncatedExpected, bibMaster
					.getDisplayableStandardNumber());
			

		} finally {
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	/**
	 * When a bib is added with an unusable extent in its 300 tag, the extent
	 * should be ignored.
	 *  
	 * @throws Exception
	 */
	public void testBibMasterCreateWithOversizedExtent() throws Exception {
		// This value sits in 300$a in place of a page extent.
		final String EXTENT = "Ser.# BA9907202662M";
		final String LANGUAGE = "eng";

		BibMaster bibMaster = null;

		try {
			// Create and attach to site
			bibMaster = BibMaster.createBibMaster();
			BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

			// Simulate a 300 tag from customer data
			BibMarc marc = new BibMarc();
			// The fixed 008 data is 35 characters, so the appended "eng" lands at positions 35 to
			// 37, the MARC 21 language positions that getLanguage reads back.
			FixedTag fixedTag = marc.createFixedTag(8,
					"950320s19911983enk00000000000000010"
							+ LANGUAGE);
			marc.addTag(fixedTag);
			marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a',
			"Test title")));
			marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a',
					EXTENT)));
			bibMaster.updateMARCData(marc);
			bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);
			Long bibID = bibMaster.getBibID();

			bibMaster = BibMaster.findByPrimaryKey(bibID);
			// The unusable extent comes back as an empty string, not null. The value is read after
			// a fresh lookup, so it reflects what was stored.
			assertEquals("Should not have found extent","",bibMaster.getBibLibrary().getExtent());

			 } 
		finally {
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	/**
	 * Test creating a BibMaster correctly saves all of its data, and then
	 * gets it out correctly.
	 */
	public void testBibMasterCreateAndFind() throws Exception {
		final String EDITION = "2nd ed.";
		final String EDITION_KEY = "0000000002ND ED";
		final String PUBLISHER260a = "Stockholm ; New York :";
		final String LANGUAGE = "eng";
		final String PUBLISHER = "Philomel Books";
		final String EXTENT = "300 p.";
		final String EXTENT_KEY = "0000000300 P";
		final String LEXILE_DISPLAY = "BR 1234";
		final String LEXILE_SORT = "1234BR";

		BibMaster bibMaster = null;

		String testTitle = "Great Expectations" + RandomHelper.getChars(10);
		// The expected title key uses the same sort-key routine and length limit as the entity.
		String matchTitle = StringHelper.makeSortKey(testTitle, 9999);
		String ELECTRONIC_RESOURCE = "http://www.google.com";
		String ISBN = "0937175595";
		try {
			// Create and attach to site
			bibMaster = BibMaster.createBibMaster();
			BibMasterSpecs.attachSite(bibMaster.getBibID(), setup.getSiteID());

			// Create a simple MARC tag with 245 title tag
			BibMarc marc = new BibMarc();
			FixedTag fixedTag = marc.createFixedTag(8,
					"950320s19911983enk00000000000000010"
							+ LANGUAGE);
			marc.addTag(fixedTag);
			SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
			Subfield sub = new Subfield('a', "Dickens, Charles");
			tag300.addSubfield(sub);
			marc.addTag(tag300);
			SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
			sub = new Subfield('a', testTitle);
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			SubfieldTag tag260 = marc.createSubfieldTag(260, '0', '0');
			sub = new Subfield('a', PUBLISHER260a);
			tag260.addSubfield(sub);
			sub = new Subfield('b', PUBLISHER);
			tag260.addSubfield(sub);
			sub = new Subfield('c', "c3242");
			tag260.addSubfield(sub);

			marc.addTag(tag260);
			// USE FOR CATEGORY
			marc.setMaterialType(9);
			marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a',
					EDITION)));

			marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a',
					EXTENT)));
			marc.addTag(marc.createSubfieldTag(856, '4', ' ', 'u',
					ELECTRONIC_RESOURCE));
			marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', ISBN));
			SubfieldTag tag521 = marc.createSubfieldTag (521,'8',' ');
			sub = new Subfield('a',LEXILE_DISPLAY);
			tag521.addSubfield(new Subfield('a',LEXILE_DISPLAY));
			tag521.addSubfield(new Subfield('b',"Lexile"));
			marc.addTag(tag521);
			// A freshly created bib with no WebPath data has neither a WebPath heading nor the
			// express flag.
			assertNull("This is not a weppath record",bibMaster.getWebPathHeadingID());
			assertTrue("This is not a weppath record", !bibMaster.isWebPathExpressRecord());
			
			// Save this MARC data
			bibMaster.updateMARCData(marc);
			bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);
			assertEquals("Electronic Resource", ELECTRONIC_RESOURCE, bibMaster
					.getElectronicResource());
			// The TitlePeek ISBN is expected to be the raw 020$a, without hyphens.
			assertEquals("Titlepeek ISBN", ISBN, bibMaster.getTitlePeekISBN());
			Long bibID = bibMaster.getBibID();

			assertEquals("believe it or not, these used to not match", bibMaster
					.getBibID(), bibMaster.getBibID());
			assertEquals("believe it or not, these used to not match", bibMaster
					.getCreated(), bibMaster.getCreated());

			// reload like we just restarted the server
			bibMaster = BibMaster.findByPrimaryKey(bibID);
			// retrieve and make sure it matches what we put in
			marc = bibMaster.retrieveMARCData();
			assertNotNull("The BibMarc should exist", marc);
			// Nine tags are added above. The expected count of 11 includes two entries that this
			// test does not add itself.
			assertEquals(11, marc.size());
			tag300 = (SubfieldTag) marc.getTag(110);
			assertNotNull(tag300);
			assertEquals("Dickens, Charles", tag300.getSubfieldData('a'));
			tag245 = (SubfieldTag) marc.getTag(245);
			assertNotNull(tag245);
			assertEquals(testTitle, tag245.getSubfieldData('a'));

			// Bib type 9 comes from setMaterialType(9), not from a MARC tag.
			assertEquals(9, bibMaster.getBibType());
			assertEquals("believe it or not, these used to not match",
					bibMaster.getBibType(), bibMaster.getBibType());
			assertEquals("Dickens, Charles", bibMaster.getAuthor());
			// The sort key upper-cases the 110$a and drops the comma.
			assertEquals("DICKENS CHARLES", bibMaster.getAuthorSortKey());
			assertEquals("believe it or not, these used to not match",
					bibMaster.getAuthor(), bibMaster.getAuthor());
			assertEquals("believe it or not, these used to not match",
					bibMaster.getAuthorSortKey(), bibMaster.getAuthorSortKey());
			assertEquals(testTitle, bibMaster.getTitle());
			assertEquals(
					"believe it or not, these used to not be the same",
					bibMaster.getTitle(), bibMaster.getTitle());
			assertEquals(matchTitle, bibMaster
					.getTitleSortKey());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getTitleSortKey(), bibMaster.getTitleSortKey());

			// The 260$c value "c3242" yields year 3242, so the leading "c" is dropped before the
			// number is parsed.
			assertEquals("Publication Year", new Integer(3242), bibMaster
					.getPublicationYear());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getPublicationYear(), bibMaster
							.getPublicationYear());

			assertEquals("Publisher", PUBLISHER, bibMaster.getPublisher());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getPublisher(), bibMaster.getPublisher());

			assertEquals("Publisher260a", PUBLISHER260a, bibMaster
					.getBibLibrary().getPublisher260a());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getBibLibrary().getPublisher260a(), bibMaster
							.getBibLibrary().getPublisher260a());
			assertEquals("Language", LANGUAGE, bibMaster.getLanguage());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getLanguage(), bibMaster.getLanguage());

			assertEquals("Edition", EDITION, bibMaster.getEdition());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getEdition(), bibMaster.getEdition());

			assertEquals("Extent", EXTENT, bibMaster.getBibLibrary()
					.getExtent());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getBibLibrary().getExtent(), bibMaster
							.getBibLibrary().getExtent());

			// The publisher sort key must match makeSortKey with the same 9999 limit used for the
			// title.
			assertEquals("Publisher Sort Key",
					StringHelper.makeSortKey(PUBLISHER, 9999),
					bibMaster.getPublisherSortKey());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getPublisherSortKey(), bibMaster
							.getPublisherSortKey());

			// "2nd ed." becomes "0000000002ND ED": the number is zero-padded to ten digits, the
			// text is upper-cased and the period is removed.
			assertEquals("Edition Sort Key", EDITION_KEY, bibMaster
					.getEditionSortKey());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getEditionSortKey(), bibMaster
							.getEditionSortKey());

			// "300 p." becomes "0000000300 P" by the same padding rule used for the edition key.
			assertEquals("Extent Sort Key", EXTENT_KEY, bibMaster
					.getBibLibrary().getExtentSortKey());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getBibLibrary().getExtentSortKey(), bibMaster
							.getBibLibrary().getExtentSortKey());

			assertEquals("Electronic Resource", ELECTRONIC_RESOURCE,
					bibMaster.getElectronicResource());
			assertEquals("believe it or not, these used to not be the same",
					bibMaster.getElectronicResource(), bibMaster
							.getElectronicResource());

			assertEquals("Titlepeek ISBN", ISBN, bibMaster.getTitlePeekISBN());
			
			assertEquals("Displayable Lexile", LEXILE_DISPLAY, bibMaster.getBibLibrary().getLexileDisplayable());
			assertEquals("believe it or not, these used to not be the same",bibMaster.getBibLibrary()
					.getLexileDisplayable(),bibMaster.getBibLibrary().getLexileDisplayable());
			
			// The sortable Lexile moves the "BR" prefix behind the number: "BR 1234" sorts as
			// "1234BR".
			assertEquals("Sortable Lexile", LEXILE_SORT, bibMaster.getBibLibrary().getLexileSortable());
			assertEquals("believe it or not, these used to not be the same",bibMaster.getBibLibrary().getLexileSortable(),
					bibMaster.getBibLibrary().getLexileSortable());
			
			} finally {
			EJBHelper.removeNoThrow(bibMaster);
		}
	}
}
