package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import java.util.Collection;

import javax.ejb.FinderException;

/**
 * Server-side tests for BibMaster finders, quiz matching on bib save, WPE heading rules and asset
 * XML handling. Each test removes what it creates in a finally block.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {
	private static EntityTestSetup setup = null;

	public void testFindNextRecordForAllianceReconLimitToBookcartUser() throws Exception {
		TestBib bibBooklist = new TestBib();
		TestBib bibNoBooklist = new TestBib();
		TestPatron patron = TestPatron.getInstance();
		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();
		try {
			setup.add(patron, siteID);
			setup.add(bibBooklist, siteID);
			setup.add(bibNoBooklist, siteID);

			// A fresh job ID from the sequence keeps this job's snapshot rows apart from any other
			// job's.
			Long myListJobID = DbUtil.getNextSEQ("sJobID");
			TestMyList.addBibToMyListSnapShot(conn, myListJobID, bibBooklist.ID);
			
			// A last bib ID of 0 starts the scan at the beginning. Only bibBooklist is in the list
			// snapshot for this job, so bibNoBooklist must never be returned.
			BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
			assertEquals(bibBooklist.ID, value.getBibID());
			try {
				// Resuming after bibBooklist leaves nothing in the snapshot, so the end of the
				// scan is signalled by a FinderException, not by null.
				BibMaster.findNextRecordForAllianceRecon(siteID, bibBooklist.ID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
				fail("Should not find anymore");
			} catch (FinderException ex) {
				// pass
			}
		} finally {
			EntityTestSetup.remove(bibBooklist);
			EntityTestSetup.remove(bibNoBooklist);
			EntityTestSetup.remove(patron);
		}
	}
		
	public void testFindNextRecordForAllianceReconBookcartUserIgnoresTimestamp() throws Exception {
		TestBib[] bibs = TestBib.createArray(5);
		TestPatron patron = TestPatron.getInstance();
		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();
		try {
			setup.add(patron, siteID);
			setup.add(bibs, siteID);
			
			//set last recon date for each bib - one is null, others are not in order.
			BibMaster.findByPrimaryKey(bibs[0].ID).getBibLibrary().setLastReconDate(null);
			// The cutoff below is now minus 30 days. Bibs 1 and 2 (15 and 17 days ago) were
			// reconciled after it and bibs 3 and 4 (40 and 45 days) before it, yet all five must
			// still be returned.
			BibMaster.findByPrimaryKey(bibs[1].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -15));
			BibMaster.findByPrimaryKey(bibs[2].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -17));
			BibMaster.findByPrimaryKey(bibs[3].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -40));
			BibMaster.findByPrimaryKey(bibs[4].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -45));
			
			Long myListJobID = DbUtil.getNextSEQ("sJobID");
			for (int x = 0; x < bibs.length; x++) {
				TestMyList.addBibToMyListSnapShot(conn, myListJobID, bibs[x].ID);
			}
			
			Long lastBibID = new Long(0);
			for (int x = 0; x < bibs.length; x++) {
				// Each call resumes after lastBibID, so bibs must come back in array order.
				// Feeding the found ID back in is what moves the scan forward.
				BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
				assertNotNull(value);
				assertEquals("Did not find bib", bibs[x].ID, value.getBibID());
				lastBibID = value.getBibID();
			}
			try {
				BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
				fail("Should throw a Finder exception showing end of bibs");
			} catch (FinderException ex) {
				// pass
			}
		} finally {
			EntityTestSetup.remove(bibs);
			EntityTestSetup.remove(patron);
		}
	}
	
	
	
	public void testReconMiss() throws Exception {
		BibMaster bm = null;
		TestBib tb = new TestBib();
		try {
			setup.add(tb);
			bm = BibMaster.findByPrimaryKey(tb.ID);
			//test default
			AutoEntityTestHelper.autoTestBooleanField(setup.getConnection(), bm.getBibLibrary(), tb.ID, false, "BibLibrary", "BibID", "reconmiss", "reconMiss");
		} finally {
			EntityTestSetup.remove(tb);
		}
	}
	
	
	public void testFindBySection() throws Exception {
		TestTextbookClass ttc = TestTextbookClass.getInstance(1);
		TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
		try {
			// Adds made after trackAdds are recorded so removeAdds in the finally block can undo
			// them.
			setup.trackAdds();
			setup.add(ttc);
			setup.add(tbx);
			
			// try finding the easy case...should be empty
			Collection coll = BibMaster.findBySectionID(ttc.sections[0].getTextbookClassSectionID());
			assertEquals(0, coll.size());
			
			// assigned to the section, so it should be found
			TestTextbookClassSection.assignTextbookBibToSection(tbx, ttc.sections[0]);
			coll = BibMaster.findBySectionID(ttc.sections[0].getTextbookClassSectionID());
			assertEquals(1, coll.size());
			
			BibMaster bm = (BibMaster)coll.iterator().next();
			assertEquals(tbx.getBibID(), bm.getBibID());
		} finally {
			setup.removeAdds();
		}
	}
	

	
	public void testFindByAssetSection() throws Exception {
		TestTextbookClass ttc = TestTextbookClass.getInstance(1);
		TestAssetAndItem tai  = new TestAssetAndItem();
		try {
			setup.trackAdds();
			setup.add(ttc);
			setup.add(tai);
			
			// try finding the easy case...should be empty
			Collection coll = BibMaster.findBySectionID(ttc.sections[0].getTextbookClassSectionID());
			assertEquals(0, coll.size());
			
			// assigned to the section, so it should be found
			TestTextbookClassSection.assignAssetBibToSection(tai.asset ,ttc.sections[0]);
			// An asset assigned to the section is looked up with findAssetsBySectionID.
			coll = BibMaster.findAssetsBySectionID(ttc.sections[0].getTextbookClassSectionID());
			assertEquals(1, coll.size());
			
			BibMaster bm = (BibMaster)coll.iterator().next();
			assertEquals(tai.getBibID(), bm.getBibID());
		} finally {
			setup.removeAdds();
		}
	}
	

	/**
	 * Checks which quiz matches are kept for a bib. Tag 10 rows are LCCN matches, tag 20 rows ISBN
	 * matches and tag 2000 rows title/author matches. Quizzes with service type 2, called RC in
	 * the messages, are kept alongside a stronger match.
	 */
	public void testMultipleQuizHeadingsGetDeduped() throws Exception {
		String lccn = "95-156543";
		String isbn = "0-929239-99-7";
		final String TITLE = RandomHelper.getTitle();
		final String AUTHOR = RandomHelper.getAuthor();
		
		TestQuiz lccnQuiz1 = TestQuiz.getInstance();
		TestQuiz lccnQuiz2 = TestQuiz.getInstance();
		TestQuiz isbnQuiz1 = TestQuiz.getInstance();
		TestQuiz isbnQuiz2 = TestQuiz.getInstance();
		TestQuiz isbnQuiz3 = TestQuiz.getInstance();
		TestQuiz isbnQuiz4 = TestQuiz.getInstance();
		TestQuiz titleQuiz1 = TestQuiz.getInstance();
		TestQuiz titleQuiz2 = TestQuiz.getInstance();
		TestQuiz titleQuiz3 = TestQuiz.getInstance();
		TestQuiz titleQuiz4 = TestQuiz.getInstance();
		TestQuiz titleQuiz5 = TestQuiz.getInstance();

		LCCN stdLccn = new LCCN(lccn);
		ISBN stdIsbn = new ISBN(isbn);
		
		try {
			setup.trackAdds();

			lccnQuiz1.addStandardNumber(stdLccn);
			setup.add(lccnQuiz1);

			lccnQuiz2.addStandardNumber(stdLccn);
			setup.add(lccnQuiz2);

			isbnQuiz1.addStandardNumber(stdIsbn);
			setup.add(isbnQuiz1);
			
			isbnQuiz2.addStandardNumber(stdIsbn);
			setup.add(isbnQuiz2);
			
			isbnQuiz3.addStandardNumber(stdIsbn);
			setup.add(isbnQuiz3);
			
			isbnQuiz4.addStandardNumber(stdIsbn);
			isbnQuiz4.setServiceType(2L);
			setup.add(isbnQuiz4);
	
			titleQuiz1.setAuthor(AUTHOR);
			titleQuiz1.setTitle(TITLE);
			titleQuiz1.addTitleAuthor(TITLE, AUTHOR);
			setup.add(titleQuiz1);
			
			titleQuiz2.setAuthor(AUTHOR);
			titleQuiz2.setTitle(TITLE);
			titleQuiz2.addTitleAuthor(TITLE, AUTHOR);
			setup.add(titleQuiz2);
			
			titleQuiz3.setAuthor(AUTHOR);
			titleQuiz3.setTitle(TITLE);
			titleQuiz3.addTitleAuthor(TITLE, AUTHOR);
			setup.add(titleQuiz3);
			
			titleQuiz4.setAuthor(AUTHOR);
			titleQuiz4.setTitle(TITLE);
			titleQuiz4.addTitleAuthor(TITLE, AUTHOR);
			setup.add(titleQuiz4);
			
			titleQuiz5.setAuthor(AUTHOR);
			titleQuiz5.setTitle(TITLE);
			titleQuiz5.addTitleAuthor(TITLE, AUTHOR);
			titleQuiz5.setServiceType(2L);
			setup.add(titleQuiz5);
			
			
			// bib1 carries LCCN, ISBN and title/author, but only its LCCN matches are asserted.
			TestBib bib1 = new TestBib();
			bib1.isbn = isbn; 			
			bib1.lccn = lccn;			
			bib1.title = TITLE;
			bib1.author = AUTHOR;
			
			setup.add(bib1);
			
			assertEquals("QuizBib wasn't found for LCCN", 2, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib1.ID + " AND Tagnumber = 10"));
			assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib1.ID + " AND quizID = "+lccnQuiz1.getQuizID()));
			assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib1.ID + " AND quizID = "+lccnQuiz2.getQuizID()));
			
			TestBib bib2 = new TestBib();
			bib2.isbn = isbn;	
			bib2.title = TITLE;
			bib2.author = AUTHOR;
			
			setup.add(bib2);
			
			// All four ISBN quizzes match, including the service type 2 one.
			assertEquals("QuizBib wasn't found for ISBN including RC", 4, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND Tagnumber = 20"));
			assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz1.getQuizID()));
			assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz2.getQuizID()));
			assertEquals("QuizBib wasn't found for ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz3.getQuizID()));
			assertEquals("QuizBib wasn't found for RC ISBN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.ID + " AND quizID = "+isbnQuiz4.getQuizID()));

			// With no ISBN or LCCN, bib3 can only match on title/author, so all five title quizzes
			// are expected.
			TestBib bib3 = new TestBib();
			bib3.title = TITLE;	
			bib3.author = AUTHOR;	
			bib3.series = null;
			
			setup.add(bib3);
			
			assertEquals("QuizBib wasn't found for title/author including RC", 5, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND Tagnumber = 2000"));
			assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz1.getQuizID()));
			assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz2.getQuizID()));
			assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz3.getQuizID()));
			assertEquals("QuizBib wasn't found for title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz4.getQuizID()));
			assertEquals("QuizBib wasn't found for RC title/author", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+titleQuiz5.getQuizID()));
			

			
			// lccn added
			BibMaster bm = BibMaster.findByPrimaryKey(bib3.ID);
			BibMarc marc = bm.retrieveMARCData();
			marc.addTag(marc.createSubfieldTag(10, ' ', ' ', 
					new Subfield('a', lccn)));
			bm.updateMARCData(marc);
			// The write is forced so that the view reflects the new 010 tag before the counts
			// below.
			bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
			
			// Once the LCCN matches, the title/author matches drop from 5 to 1. Only the service
			// type 2 quiz stays.
			assertEquals("QuizBib should be gone for AR title/author only leaving RC", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND Tagnumber = 2000"));

			assertEquals("QuizBib wasn't found for LCCN", 2, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND Tagnumber = 10"));
			assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+lccnQuiz1.getQuizID()));
			assertEquals("QuizBib wasn't found for LCCN", 1, DbUtilCommon.getQueryCount(setup.getConnection(), 
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.ID + " AND quizID = "+lccnQuiz2.getQuizID()));
			
		} finally {
			setup.removeAdds();
			// Besides tracked adds, this clears every bib and copy in the district.
			TestBibAndCopyHelper.removeAllBibsAndCopiesFromDistrict();
		}
	}

	/**
	 * A bib from createBibMaster() accepts a null webPathHeadingID but rejects a real one. A bib
	 * from createBibMaster(false, 3) accepts one.
	 */
	public void testWPECollectionTypeOnlyValidOnWPEBib() throws Exception {
		BibMaster bm = null;
		try {
			bm = BibMaster.createBibMaster();
			try {
				bm.setWebPathHeadingID(null);
			} catch (IllegalArgumentException ex) {
				fail("Can call setWebPathHeadingID with null parameter on a non-wpe record");
			}
			try {
				bm.setWebPathHeadingID(new Long(1));
				fail("Not valid for a not WPE record to have a webPathHeadingID");
			} catch (IllegalArgumentException ex) {
				// pass
			}
			// Removed here because bm is reassigned below, and the finally block only removes the
			// last one.
			bm.remove();
			
			bm = BibMaster.createBibMaster(false,3);
			try {
				bm.setWebPathHeadingID(new Long(1));
			} catch (IllegalArgumentException be) {
				fail("Should be able to setWebPathHeadingID on a WPE record");
			}
			
			
		} finally {
			EJBHelper.removeNoThrow(bm);
		}
	}
	
	
	
	public void testAsset() throws Exception {
		BibMaster bm = null;
		final String DESC = "Description 10";
		try{
			// On creation, MarcData must already hold asset XML (starting with "<asset"), not
			// MARC.
			bm=BibMaster.createBibMaster(false,4);
			
			//TEST THAT CREATION HAS GOTTEN DEFAULTS RIGHT
			assertEquals("default marc data column should look like an asset xml",
				1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID="+bm.getBibID()));
			BibAssetXML xml = EntityTestSetup.createBibAssetXML();
			xml.setComposite1Field(DESC);
			bm.updateXmlData(xml);
			bm.getBibAsset().setTemplateID(new Long(1));
			// The forced write followed by a cache invalidation makes the reads below come back
			// from the database, not from the cached entity.
			EJBHelper.forceWrite();
			EJBHelper.invalidateEntityCache(BibMaster.class);
			
			AssetXML xml2 = (AssetXML)bm.retrieveXmlData();
			assertEquals("xml",xml.toString(),xml2.toString());
			assertEquals("title should match description",DESC,bm.getTitle());
			// The title sort key is built from the composite 1 field with StringHelper.makeSortKey
			// and a length of 9999.
			assertEquals("title should match description",StringHelper.makeSortKey(DESC,(short) 9999),bm.getTitleSortKey());
			// retrieveXmlData must return a new object, not the instance that was passed to
			// updateXmlData.
			assertTrue("should be a COPY of original xml",xml2!=xml);
		}finally{
			EJBHelper.removeNoThrow(bm);
		}
	}
	
	
	public void testAssetWithLeadingArticle() throws Exception {
		BibMaster bm = null;
		
		try{
			setup.trackAdds();
			bm=BibMaster.createBibMaster(false,4);

			//TEST THAT CREATION HAS GOTTEN DEFAULTS RIGHT
			assertEquals("default marc data column should look like an asset xml",
				1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID="+bm.getBibID()));
			
			BibAssetXML xml = EntityTestSetup.createBibAssetXML();
			xml.setComposite1Field("The Best Tablet Ever");
			bm.updateXmlData(xml);
			bm.getBibAsset().setTemplateID(new Long(1));
			EJBHelper.forceWrite();
			EJBHelper.invalidateEntityCache(BibMaster.class);

			assertEquals("title should match description","The Best Tablet Ever",bm.getTitle());
			// The sort key is upper-cased and drops a leading article, for example "The Best
			// Tablet Ever" gives "BEST TABLET EVER". The title itself keeps the article.
			assertEquals("title should match description without leading article","BEST TABLET EVER",bm.getTitleSortKey());
			
			//now try 'more' leading articles
			xml = EntityTestSetup.createBibAssetXML();
			// "A" is dropped the same way: "A Dell Computer" gives "DELL COMPUTER".
			xml.setComposite1Field("A Dell Computer");
			bm.updateXmlData(xml);
			bm.getBibAsset().setTemplateID(new Long(1));
			EJBHelper.forceWrite();
			EJBHelper.invalidateEntityCache(BibMaster.class);
			assertEquals("title should match description","A Dell Computer",bm.getTitle());
			assertEquals("title should match description without leading article","DELL COMPUTER",bm.getTitleSortKey());
			
			xml = EntityTestSetup.createBibAssetXML();
			// "An" is dropped too: "An Acer Laptop" gives "ACER LAPTOP".
			xml.setComposite1Field("An Acer Laptop");
			bm.updateXmlData(xml);
			bm.getBibAsset().setTemplateID(new Long(1));
			EJBHelper.forceWrite();
			EJBHelper.invalidateEntityCache(BibMaster.class);
			assertEquals("title should match description","An Acer Laptop",bm.getTitle());
			assertEquals("title should match description without leading article","ACER LAPTOP",bm.getTitleSortKey());
		}finally{
			EJBHelper.removeNoThrow(bm);
			setup.removeAdds();
		}
	}

	public void testAssetXMLReplacementPriceReflectedInBibAsset_NoTag() throws Exception {
		// No tag at all. The last two arguments are null.
		impl_testAssetXMLReplacementPriceReflectedInBibAsset(null, null, null, null);
	}

	public void testAssetXMLReplacementPriceReflectedInBibAsset_EmptyTag() throws Exception {
		// Empty strings for the first two arguments. The last two stay null, as in the no-tag
		// case.
		impl_testAssetXMLReplacementPriceReflectedInBibAsset("", "", null, null);
	}

	public void testAssetXMLReplacementPriceReflectedInBibAsset_MalformedValue() throws Exception {
		// Malformed values for the first two arguments. The last two stay null, as in the no-tag
		// case.
		impl_testAssetXMLReplacementPriceReflectedInBibAsset("slkjsag", "&#*(%", null, null);
	}


}
