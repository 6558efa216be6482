/*
 * Integration tests for the BibMaster entity, run server side against a live database through one
 * shared EntityTestSetup fixture. Each test builds sites, bibs, textbooks, assets, quizzes or
 * users with the fixture, then calls BibMaster finders and update paths and checks the results,
 * often with direct COUNT queries on heading, join and view tables. Most tests call trackAdds
 * first and removeAdds in finally; the rest remove each object by hand, bibs and users before the
 * sites they were added to. The fixture is created in suite(), so every test depends on suite()
 * having run first.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestTemplateDropdownList;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public final class BibMasterDPOTest extends DestinyTestCase
{
	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	public final static String TEST_MODE = "DISTRICT";
	/**
	 * Shared by every test method; null until suite() builds it around the selected tests, so no
	 * test can run outside that suite.
	 */
	private static EntityTestSetup setup = null;

	public BibMasterDPOTest(String Name_)
	{
		super(Name_);

	}
	
	/**
	 * Checks that relaxed matching is scoped by the collection-type argument. By the test's own
	 * messages, 0 is library, 1 is textbook and 2 is media. The media bib is added at a media
	 * site; the library bib and textbook go to the fixture's default site.
	 */
	public void testRelaxedMatching_MediaSites() throws Exception
	{
	    TestSiteMedia mediaSite = new TestSiteMedia();
	    TestBib mediaBib = new TestBib();
	    TestBib libraryBib = new TestBib();
	    TestTextbook textBib = new TestTextbook();
	    
        try
        {
            setup.add(mediaSite);
            setup.add(mediaBib, mediaSite.getSiteID());
            setup.add(libraryBib);
            setup.add(textBib);
            // Each bib is re-read from the database so the MARC passed to the finder is what was
            // actually stored, not the test object's in-memory values.
            BibMarc mediaMarc = BibMaster.findByPrimaryKey(mediaBib.ID).retrieveMARCData();
            BibMarc libraryMarc = BibMaster.findByPrimaryKey(libraryBib.ID).retrieveMARCData();
            BibMarc textMarc = BibMaster.findByPrimaryKey(textBib.ID).retrieveMARCData();
            
            try
            {
                // A FinderException, not a null result, signals no match, so each negative case
                // wraps the call and fails if it returns.
                BibMaster.findByRelaxedMatchingRules(mediaMarc, null, 0);
                fail("Should not have found media in library");
            }
            catch(FinderException ex)
            {
             // It's all good...
            }
            
            try
            {
                BibMaster.findByRelaxedMatchingRules(mediaMarc,null,1);
                fail("Should not have found media in textbook collection type");
            }
            catch(FinderException ex)
            {
                // Good.  We can't find media in collection types other than 2.
            }
            
            try
            {
                BibMaster.findByRelaxedMatchingRules(textMarc,null,2);
                fail("Should not have found textbook in media");
            }
            catch(FinderException ex)
            {
                // Good.  We won't find textbooks searching media.
            }
            
            try
            {
                BibMaster.findByRelaxedMatchingRules(libraryMarc,null,2);
                fail("Should not have found library bib in media");
            }
            catch(FinderException ex)
            {
                // Good.  We can't find library bibs from media.
            }
            // The positive cases: each bib must still match itself when the collection type fits
            // its own kind.
            BibMaster result = BibMaster.findByRelaxedMatchingRules(mediaMarc,null,2);
            assertNotNull(result);
            result = BibMaster.findByRelaxedMatchingRules(libraryMarc,null,0);
            assertNotNull(result);
            
        }
        finally
        {
            // Removal runs in reverse order of creation, so the media bib goes before the media
            // site it belongs to.
            setup.remove(textBib);
            setup.remove(libraryBib);
            setup.remove(mediaBib);
            setup.remove(mediaSite);
        }
	}
	
	/**
	 * A plain library bib is given the same title and ISBN as textbooks[0]; the finder must return
	 * only the textbook, so exactly one row whose ID is the textbook's.
	 */
	public void testFindTextbookByTitleAndISBN() throws Exception
	{
		TestTextbook[] textbooks = TestTextbook.createArray(2);
		TestBib bib = new TestBib();

		try
		{
			// trackAdds records every object added from here on so removeAdds in finally can
			// delete them all, even if an assertion fails midway.
			setup.trackAdds();
			bib.title = textbooks[0].title;
			bib.isbn = textbooks[0].isbn;
			setup.add(textbooks);
			setup.add(bib);

			Collection c = BibMaster.findTextbookByTitleAndISBN(
				textbooks[0].title,
				textbooks[0].isbn);

			assertEquals(1, c.size());
			Iterator i = c.iterator();
			BibMaster bm = (BibMaster) i.next();
			assertEquals(textbooks[0].getBibID(), bm.getBibID());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Same check as the textbook version but with assets flagged as textbook assets; only the
	 * first asset gets a known 13-digit ISBN, which the plain bib copies.
	 */
	public void testFindTextbookByTitleAndISBN_Resource() throws Exception
	{
		TestAsset[] textbooks = TestAsset.createArray(2);
		TestBib bib = new TestBib();

		try
		{
			setup.trackAdds();
			textbooks[0].setIsbns(new String[] {RandomHelper.getISBN13Digit()} );
			textbooks[0].setTextbookAsset(true);
			textbooks[1].setTextbookAsset(true);
			bib.title = textbooks[0].getTitle();
			bib.isbn = textbooks[0].getIsbns().get(0);
			setup.add(textbooks);
			setup.add(bib);

			Collection c = BibMaster.findTextbookByTitleAndISBN(
				textbooks[0].getTitle(),
				textbooks[0].getIsbns().get(0));

			assertEquals(1, c.size());
			Iterator i = c.iterator();
			BibMaster bm = (BibMaster) i.next();
			assertEquals(textbooks[0].getBibID(), bm.getBibID());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Identical to the previous test except the ISBN is 10 digits, so the finder must match both
	 * ISBN lengths.
	 */
	public void testFindTextbookByTitleAndISBN_10Digit_Resource() throws Exception
	{
		TestAsset[] textbooks = TestAsset.createArray(2);
		TestBib bib = new TestBib();

		try
		{
			setup.trackAdds();
			textbooks[0].setIsbns(new String[] {RandomHelper.getISBN10Digit()} );
			textbooks[0].setTextbookAsset(true);
			textbooks[1].setTextbookAsset(true);
			bib.title = textbooks[0].getTitle();
			bib.isbn = textbooks[0].getIsbns().get(0);
			setup.add(textbooks);
			setup.add(bib);

			Collection c = BibMaster.findTextbookByTitleAndISBN(
				textbooks[0].getTitle(),
				textbooks[0].getIsbns().get(0));

			assertEquals(1, c.size());
			Iterator i = c.iterator();
			BibMaster bm = (BibMaster) i.next();
			assertEquals(textbooks[0].getBibID(), bm.getBibID());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Two bibs with the same title at different sites: a null site ID must return both, and a
	 * specific site ID only the bib held there.
	 */
	public void testFindByDisplayableTitleAndMaterial_BySite() throws Exception
	{
		TestBibAndCopy b1 = new TestBibAndCopy();
		TestBibAndCopy b2 = new TestBibAndCopy();
		TestSiteLibrary site2 = new TestSiteLibrary();

		try
		{
			setup.trackAdds();
			setup.add(site2);
			b1.setTitle("The Dance");
			setup.add(b1);
			b2.setTitle("The Dance");
			// b2 is added with site2 instead of the fixture's default site, which is what makes
			// the per-site filter below distinguishable.
			setup.add(b2, site2);

			// The arguments after the title are passed as 2 and 0 in every call in this file; only
			// the title and the final site ID vary.
			Collection c = BibMaster.findByDisplayableTitleAndMaterial("The Dance", 2, 0, null);
			assertEquals(2, c.size());

			c = BibMaster.findByDisplayableTitleAndMaterial("The Dance", 2, 0, setup.getSiteID());
			assertEquals(1, c.size());
			Iterator i = c.iterator();
			BibMaster bm = (BibMaster) i.next();
			assertEquals(b1.getBibID(), bm.getBibID());

			Collection c2 = BibMaster.findByDisplayableTitleAndMaterial("The Dance", 2, 0, site2.getSiteID());
			assertEquals(1, c2.size());
			bm = (BibMaster)c2.iterator().next();
			assertEquals(b2.getBibID(), bm.getBibID());
			
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Checks exact title matching: "The Dance" must not pick up "Dance!", and "The Dance!" must
	 * match nothing.
	 */
	public void testFindByDisplayableTitleAndMaterial() throws Exception
	{
		TestBibAndCopy b1 = new TestBibAndCopy();
		TestBibAndCopy b2 = new TestBibAndCopy();
		TestBibAndCopy b3 = new TestBibAndCopy();

		try
		{
			setup.trackAdds();
			b1.setTitle("Dance!");
			setup.add(b1);
			b2.setTitle("The Dance");
			setup.add(b2);
			// Appending the int 20 yields a 152-character title: 150 random characters followed by
			// the text "20". The last query expects the finder to still locate it.
			b3.setTitle(RandomHelper.getASCII7String(150)+20);
			setup.add(b3);

			Collection c = BibMaster.findByDisplayableTitleAndMaterial("The Dance", 2, 0, null);
			assertEquals(1, c.size());
			Iterator i = c.iterator();
			BibMaster bm = (BibMaster) i.next();
			assertEquals(b2.getBibID(), bm.getBibID());

			Collection c2 = BibMaster.findByDisplayableTitleAndMaterial("The Dance!", 2, 0, null);
			assertEquals(0, c2.size());
			
			c2 = BibMaster.findByDisplayableTitleAndMaterial(b3.getTitle(), 2, 0, null);
			assertEquals("Make sure we can find by title longer than max title by truncating", 1,c2.size());

		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * IDs "A" and "AA" check that the text ID lookup is exact rather than a prefix match:
	 * searching "A" must return one bib, the first textbook.
	 */
	public void testFindTextbookByTextID() throws Exception
	{
		TestTextbook[] textbooks = TestTextbook.createArray(2);

		try
		{
			setup.trackAdds();
			textbooks[0].textbookID = "A";
			textbooks[1].textbookID = "AA";
			setup.add(textbooks);

			Collection c = BibMaster.findTextbookByTextID(textbooks[0].textbookID);
			assertEquals(1, c.size());
			Iterator i = c.iterator();
			BibMaster bm = (BibMaster) i.next();
			assertEquals(textbooks[0].getBibID(), bm.getBibID());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * The asset form of the text ID test; both assets must be flagged as textbook assets for the
	 * finder to consider them.
	 */
	public void testFindTextbookByTextID_Resource() throws Exception
	{
		TestAsset[] textbooks = TestAsset.createArray(2);

		try
		{
			setup.trackAdds();
			textbooks[0].setTextbookID("A");
			textbooks[1].setTextbookID("AA");
			textbooks[0].setTextbookAsset(true);
			textbooks[1].setTextbookAsset(true);
			setup.add(textbooks);

			Collection c = BibMaster.findTextbookByTextID(textbooks[0].getTextbookID());
			assertEquals(1, c.size());
			Iterator i = c.iterator();
			BibMaster bm = (BibMaster) i.next();
			assertEquals(textbooks[0].getBibID(), bm.getBibID());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Mirror of the relaxed media-site test using strict matching; the trailing false flag is
	 * passed unchanged in every call here.
	 */
	public void testStrictMatching_MediaSites() throws Exception
    {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBib mediaBib = new TestBib();
        TestBib libraryBib = new TestBib();
        TestTextbook textBib = new TestTextbook();
        
        try
        {
            setup.add(mediaSite);
            setup.add(mediaBib, mediaSite.getSiteID());
            setup.add(libraryBib);
            setup.add(textBib);
            BibMarc mediaMarc = BibMaster.findByPrimaryKey(mediaBib.ID).retrieveMARCData();
            BibMarc libraryMarc = BibMaster.findByPrimaryKey(libraryBib.ID).retrieveMARCData();
            BibMarc textMarc = BibMaster.findByPrimaryKey(textBib.ID).retrieveMARCData();
            
            try
            {
                // Media data searched as library (type 0) must throw FinderException; a returned
                // result reaches fail().
                BibMaster.findByStrictMatchingRules(mediaMarc, null, 0, false);
                fail("Should not have found media in library");
            }
            catch(FinderException ex)
            {
             // It's all good...
            }
            
            try
            {
                BibMaster.findByStrictMatchingRules(mediaMarc,null,1, false);
                fail("Should not have found media if searching for a textbook type");
            }
            catch(FinderException ex)
            {
                // Good.  We can't find media in collection types other than 2.
            }
            
            try
            {
                BibMaster.findByStrictMatchingRules(textMarc,null,2, false);
                fail("Should not have found textbook at media site");
            }
            catch(FinderException ex)
            {
                // Good.  We won't find textbooks searching media.
            }
            
            try
            {
                BibMaster.findByStrictMatchingRules(libraryMarc,null,2, false);
                fail("Should not have found library bib in media");
            }
            catch(FinderException ex)
            {
                // Good.  We can't find library collection items when searching media level.
            }
            // Positive cases: media found under type 2, library bib found under type 0.
            BibMaster result = BibMaster.findByStrictMatchingRules(mediaMarc,null,2, false);
            assertNotNull(result);
            
            result = BibMaster.findByStrictMatchingRules(libraryMarc,null,0, false);
            assertNotNull(result);
            
        }
        finally
        {
            setup.remove(textBib);
            setup.remove(libraryBib);
            setup.remove(mediaBib);
            setup.remove(mediaSite);
        }
    }
	
	/**
	 * Walks the recon finder one record at a time. The arguments used here are site ID, last bib
	 * ID returned, list job ID, a cutoff timestamp 30 days back, a flag and a collection type.
	 * bib1 is added at site1, bib2 at site2.
	 */
	public void testFindNextRecordForAllianceReconLimitedBySite() throws Exception
	{
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		
		TestBib bib1 = new TestBib();
		TestBib bib2 = new TestBib();
		
		// Cutoff 30 days before now; new bibs have no earlier recon, so they qualify.
		Timestamp ts = TimestampHelper.addDays(TimestampHelper.getNow(), -30);
		
		try
		{
			setup.add(site1);
			setup.add(site2);
			
			setup.add(bib1, site1.getSiteID());
			setup.add(bib2, site2.getSiteID());
			
			// if null is passed in as the siteid, we shouldn't limit it by that...
			BibMaster bm = BibMaster.findNextRecordForAllianceRecon(new Long(0), new Long(0), null, ts, false, 0);
			assertEquals(bib1.ID, bm.getBibID());
			
			// A null site ID behaves like 0 here: both calls start from last ID 0 and expect bib1
			// first.
			bm = BibMaster.findNextRecordForAllianceRecon(null, new Long(0), null, ts, false, 0);
			assertEquals(bib1.ID, bm.getBibID());
			
			// Passing bib1 as the last ID moves the cursor on; with no site limit the next record
			// expected is bib2 from the other site.
			bm = BibMaster.findNextRecordForAllianceRecon(null, bib1.ID, null, ts, false, 0);
			assertEquals(bib2.ID, bm.getBibID());
			
			// Limited to site1, the first record is bib1, and the next call after bib1 must throw
			// because bib2 lives only at site2.
			bm = BibMaster.findNextRecordForAllianceRecon(site1.getSiteID(), new Long(0), null, ts, false, 0);
			assertEquals(bib1.ID, bm.getBibID());
			
			try
			{
				bm = BibMaster.findNextRecordForAllianceRecon(site1.getSiteID(), bib1.ID, null, ts, false, 0);
				fail("second record should not be found");
			}
			catch(FinderException ex)
			{
				
			}
			
			// Limited to site2 and starting from 0, bib2 is the first record.
			bm = BibMaster.findNextRecordForAllianceRecon(site2.getSiteID(), new Long(0), null, ts, false, 0);
			assertEquals(bib2.ID, bm.getBibID());
		}
		finally
		{
			setup.remove(bib1);
			setup.remove(bib2);
			setup.remove(site1);
			setup.remove(site2);
		}
		
	}
	
	
	
/**
 * bib1 sits at a media site and bib2 at a regular site. With collection type 0 the walk starts at
 * bib2, skipping the media bib; with type 2 it returns bib1.
 */
public void testFindNextRecordForAllianceReconLimitedByCollectionType() throws Exception
	{
		TestSiteMedia site1 = new TestSiteMedia();
		TestSite site2 = new TestSite();
		
		TestBib bib1 = new TestBib();
		TestBib bib2 = new TestBib();
		
		Timestamp ts = TimestampHelper.addDays(TimestampHelper.getNow(), -30);
		
		try
		{
			setup.add(site1);
			setup.add(site2);
			
			setup.add(bib1, site1.getSiteID());
			setup.add(bib2, site2.getSiteID());
			
			BibMaster bm = BibMaster.findNextRecordForAllianceRecon(new Long(0), new Long(0), null, ts, false, 0);
			assertEquals(bib2.ID, bm.getBibID());
			
			bm = BibMaster.findNextRecordForAllianceRecon(new Long(0), new Long(0), null, ts, false, 2);
			assertEquals(bib1.ID, bm.getBibID());
		}
		finally
		{
			setup.remove(bib1);
			setup.remove(bib2);
			setup.remove(site1);
			setup.remove(site2);
		}
		
	}
	
	
	/**
	 * Mixes a media bib, a library bib and a textbook. Under type 0 with no site limit only bib2
	 * is expected: after bib2 nothing follows, so neither the textbook nor the media bib is
	 * returned.
	 */
	public void testFindNextRecordForAllianceReconWithMediaSite() throws Exception
	{
		TestSiteMedia mediaSite = new TestSiteMedia();
		TestSite site2 = new TestSite();
		
		TestBib bib1 = new TestBib();
		TestBib bib2 = new TestBib();
		TestTextbook textbook = new TestTextbook();
		
		Timestamp ts = TimestampHelper.addDays(TimestampHelper.getNow(), -30);
		
		try
		{
			setup.add(mediaSite);
			setup.add(site2);
			
			setup.add(bib1, mediaSite);
			setup.add(bib2, site2);
			setup.add(textbook, site2);
			
			BibMaster bm = BibMaster.findNextRecordForAllianceRecon(new Long(0), new Long(0), null, ts, false, 0);
			assertEquals(bib2.ID, bm.getBibID());
			
			try
			{
				bm = BibMaster.findNextRecordForAllianceRecon(null, bib2.ID, null, ts, false, 0);
				fail("second record should not be found");
			}
			catch(FinderException ex)
			{
				
			}
			
			// Limited to the media site with type 2, bib1 comes first and nothing follows it.
			bm = BibMaster.findNextRecordForAllianceRecon(mediaSite.getSiteID(), new Long(0), null, ts, false, 2);
			assertEquals(bib1.ID, bm.getBibID());
			
			try
			{
				bm = BibMaster.findNextRecordForAllianceRecon(mediaSite.getSiteID(), bib1.ID, null, ts, false, 2);
				fail("second record should not be found");
			}
			catch(FinderException ex)
			{
				
			}
		}
		finally
		{
			// The textbook is removed before site2 because it was added to site2.
			setup.remove(bib1);
			setup.remove(bib2);
			setup.remove(textbook);
			setup.remove(mediaSite);
			setup.remove(site2);
		}
	}
	
	
	/**
	 * Checks that a list snapshot job widens the recon walk. Five bibs at the default site, one at
	 * site2 and one at a media site all go into the snapshot; the walk must return the five, then
	 * the other-site bib, and then throw, leaving out the media bib.
	 */
	public void testFindNextRecordForAllianceReconBookcartMultiSite() throws Exception
	{
		TestBib[] bibs = TestBib.createArray(5);
		TestBib otherSitebib = new TestBib();
		TestBib mediaBib = new TestBib();
		TestSiteMedia mediaSite = new TestSiteMedia();
		// A patron is added at the default site. This test and the cataloger variant differ only
		// in the user created.
		TestPatron patron = TestPatron.getInstance();
		
		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();
		TestSite site2 = new TestSite();
		
		try
		{
			setup.add(site2);
			setup.add(mediaSite);
			setup.add(patron, siteID);
			setup.add(bibs, siteID);
			setup.add(otherSitebib, site2.getSiteID());
			setup.add(mediaBib, mediaSite);
			
			
			// vary the last recon dates; every bib in the snapshot should still be returned.
            BibMaster.findByPrimaryKey(bibs[0].ID).getBibLibrary().setLastReconDate(null);
            BibMaster.findByPrimaryKey(bibs[1].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -15));
            BibMaster.findByPrimaryKey(bibs[2].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -17));
            BibMaster.findByPrimaryKey(bibs[3].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -40));
            BibMaster.findByPrimaryKey(bibs[4].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -45));
			
			// A fresh job ID from the sJobID sequence ties all snapshot rows together, keeping
			// them apart from any other job's rows.
			Long myListJobID = DbUtil.getNextSEQ("sJobID");
			for (int x=0;x<bibs.length;x++)
			{
				// Writes the snapshot rows straight through the test connection, one per bib ID.
				TestMyList.addBibToMyListSnapShot(conn, myListJobID, bibs[x].ID);
			}
			TestMyList.addBibToMyListSnapShot(conn, myListJobID, otherSitebib.ID);
			TestMyList.addBibToMyListSnapShot(conn, myListJobID, mediaBib.ID);
			
			Long lastBibID = new Long(0);
			BibMaster value = null;
			// Each call passes the previous result's ID as lastBibID, so the loop expects the five
			// bibs back in the order they were added, one per call.
			for (int x=0;x<bibs.length;x++)
			{
				
				// myListJob and siteID together should bring back all of the bibs from our snapshot.
				value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
				assertNotNull(value);
				assertEquals("Did not find bib", bibs[x].ID, value.getBibID());
				lastBibID = value.getBibID();
			}
			
			// We should also be able to pick up the other bib in another site.
			value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
			assertNotNull(value);
			assertEquals("Did not find bib", otherSitebib.ID, value.getBibID());
			lastBibID = value.getBibID();
			
			
			try
			{
				// The media bib is in the snapshot but must not come back; the walk ends with a
				// FinderException.
				value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
				fail("Should throw a Finder exception showing end of bibs");
			}
			catch(FinderException ex)
			{
				
			}
		}
		finally
		{
			setup.remove(bibs);
			setup.remove(otherSitebib);
			setup.remove(mediaBib);
			setup.remove(patron);
			setup.remove(site2);
			setup.remove(mediaSite);
		}
		
	}
	
	
	/**
	 * Same snapshot walk as the multi-site test, but with a district user instead of a patron; the
	 * expected sequence is identical.
	 */
	public void testFindNextRecordForAllianceReconBookcartDistrictCataloger() throws Exception
	{
		TestBib[] bibs = TestBib.createArray(5);
		TestBib otherSitebib = new TestBib();
		TestBib mediaBib = new TestBib();
		
		TestSiteMedia mediaSite = new TestSiteMedia();
		
		TestDistrictUser cataloger = TestDistrictUser.getInstance(false, true, false, false, false);
		
		
		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();
		
		TestSite site2 = new TestSite();
		
		try
		{
			setup.add(site2);
			setup.add(mediaSite);
			setup.add(cataloger, siteID);
			
			setup.add(bibs, siteID);
			setup.add(otherSitebib, site2.getSiteID());
			setup.add(mediaBib, mediaSite);
			
			
			
			// vary the last recon dates; every bib in the snapshot should still be returned.
            BibMaster.findByPrimaryKey(bibs[0].ID).getBibLibrary().setLastReconDate(null);
            BibMaster.findByPrimaryKey(bibs[1].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -15));
            BibMaster.findByPrimaryKey(bibs[2].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -17));
            BibMaster.findByPrimaryKey(bibs[3].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -40));
            BibMaster.findByPrimaryKey(bibs[4].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -45));
			
			Long myListJobID = DbUtil.getNextSEQ("sJobID");
			for (int x=0;x<bibs.length;x++)
			{
				TestMyList.addBibToMyListSnapShot(conn, myListJobID, bibs[x].ID);
			}
			TestMyList.addBibToMyListSnapShot(conn, myListJobID, otherSitebib.ID);
			TestMyList.addBibToMyListSnapShot(conn, myListJobID, mediaBib.ID);
			
			Long lastBibID = new Long(0);
			BibMaster value = null;
			for (int x=0;x<bibs.length;x++)
			{
				
				// myListJob and siteID together should bring back all of the bibs from our snapshot.
				value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
				assertNotNull(value);
				assertEquals("Did not find bib", bibs[x].ID, value.getBibID());
				lastBibID = value.getBibID();
			}
			
			// We should also be able to pick up the other bib in another site.
			value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
			assertNotNull(value);
			assertEquals("Did not find bib", otherSitebib.ID, value.getBibID());
			lastBibID = value.getBibID();
			
			
			try
			{
				value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, myListJobID, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
				fail("Should throw a Finder exception showing end of bibs");
			}
			catch(FinderException ex)
			{
				
			}
		}
		finally
		{
			setup.remove(bibs);
			setup.remove(otherSitebib);
			setup.remove(mediaBib);
			
			setup.remove(cataloger);
			
			setup.remove(site2);
			setup.remove(mediaSite);
		}
		
	}
	
	/**
	 * A media bib matching a quiz by LCCN must not be linked to that quiz.
	 */
	public void testMediaBibMasterDoesNotBuildQuizHeadings() throws Exception
	{
		// Builds a quiz and a media bib that share title, author and LCCN, then counts
		// QuizBibMasterJoin rows linking them.
		QuizData qd = null;
		Long quizID = null;
		
		QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
		
		BibMaster bib = null;
		
		String AUTHOR = RandomHelper.getAuthorFemale();
		String TITLE = "Sam rules the world with Alex: Vol. " + RandomHelper.getDigitOfPI();
		String LCCN = RandomHelper.getLCCN();
		
		try
		{
			// Standard number type 10 is paired with the LCCN; the MARC record below also carries
			// the LCCN in tag 10.
			qdhValue.addStandardNumber(StandardNumberFactory.create(10, LCCN));
			qdhValue.setAuthor(AUTHOR);
			qdhValue.setInterestLevel("Nursery School");
			qdhValue.setPoints(20L);
			qdhValue.setQuizNumber("1003");
			qdhValue.setReadingLevel(43L);
			qdhValue.setServiceType(1L);
			qdhValue.setSiteID(setup.getSiteID());
			qdhValue.setTitle(TITLE);
			
			// The quiz is created directly through the entity rather than the fixture, so the
			// finally block must remove it explicitly.
			qd = QuizData.create(qdhValue);
			
			quizID = qd.getQuizID();
		
			BibMarc marc = new BibMarc();
			marc.addTag(marc.createSubfieldTag(245, '1','0',new Subfield('a', TITLE)));
			marc.addTag(marc.createSubfieldTag(100, ' ',' ',new Subfield('a', AUTHOR)));
			marc.addTag(marc.createSubfieldTag(10,  ' ',' ',new Subfield('a', LCCN)));
		
			// collection type 2 is media
			bib = BibMaster.createBibMaster(false, 2);
			bib.updateMARCData(marc);
			
			// The update persists the bib so the join table can be queried; the assert expects
			// zero join rows for this media bib.
			bib = EJBHelper.update(bib);
			
			String sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID + " AND BibID=" + bib.getBibID();
			assertEquals("Quiz and bibmaster should be related", 0L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
		}
		finally
		{
			// removeNoThrow is used on both, so a null from a failed create, or a removal error,
			// cannot mask the test's own exception.
			EJBHelper.removeNoThrow(qd);
			EJBHelper.removeNoThrow(bib);
			
		}
		
	}
	
	/**
	 * Duplicate site-specific tags for the same site produce a single heading per site,
	 * and tags for a site that doesn't exist produce none.
	 */
	public void testSiteSpecificTagsRespectDuplicatsAcrossSites() throws Exception
	{
		// One bib carries four 690 tags: one for libSite1, two identical ones for libSite2, and
		// one for a site ID that has no site. Expected headings: one, one and zero.
		TestSiteLibrary libSite1 = new TestSiteLibrary();
		TestSiteLibrary libSite2 = new TestSiteLibrary();
		
		TestBib bib = new TestBib();
		
		
		try
		{
			setup.trackAdds();
			setup.add(libSite1);
			setup.add(libSite2);
			
			// The made-up site is libSite2's ID plus one, for example 58 if libSite2 is 57; the
			// test assumes no site with that ID exists.
			Long fakeSite = new Long(libSite2.getSiteID().longValue() + 1);
			
			bib.addSiteSpecificSubject(690, libSite1.getSiteID(), "XXX");
			bib.addSiteSpecificSubject(690, libSite2.getSiteID(), "XXX");
			bib.addSiteSpecificSubject(690, libSite2.getSiteID(), "XXX");
			bib.addSiteSpecificSubject(690, fakeSite, "XXX");
			setup.add(bib);
			
			String sql = "SELECT COUNT(*) FROM BibHeadings WHERE TagNumber = 690 AND SiteID = " + libSite1.getSiteID();
			assertEquals("Heading for site 1 not found", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));	
			
			sql = "SELECT COUNT(*) FROM BibHeadings WHERE TagNumber = 690 AND SiteID = " + libSite2.getSiteID();
			assertEquals("Heading for site 2 not found", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			sql = "SELECT COUNT(*) FROM BibHeadings WHERE TagNumber = 690 AND SiteID = " + fakeSite;
			// The message is shared with the previous check, but this one asserts no heading for
			// the made-up site.
			assertEquals("Heading for site 2 not found", 0, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * This test is to ensure that the quiz headings which are found across the entire district
	 * get cleaned up properly when adding such a quiz as a new bib to the system.  This
	 * makes sure that adding a new bib uses the District quiz headings finder rather than
	 * the default site-specific finder. 
	 */
	public void testAddBibCleansUpQuizHeadingsAcrossDistrict() throws Exception
	{
		// Quizzes are spread over three sites and the bib is added at site1, then attached to
		// site2. The view is then checked per quiz to see which links were built.
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		TestSite site3 = new TestSite();
		
		TestBib bib = new TestBib();
		
		// Fixed standard numbers are used so the quizzes and the bib are sure to share them; title
		// and author are random so the title quizzes only match this bib.
		String lccn = "95-156543";
		String isbn = "0-929239-99-7";
		String TITLE = RandomHelper.getTitle();
		String AUTHOR = RandomHelper.getAuthor();
		
		TestQuiz lccnQuiz = null;
		TestQuiz isbnQuiz1 = null;
		TestQuiz isbnQuiz2 = null;
		TestQuiz isbnQuiz3 = null;
		
		TestQuiz titleQuiz1 = null;
		TestQuiz titleQuiz2 = null;
		TestQuiz titleQuiz3 = null;
		
		// These StandardNumber objects are handed to the quizzes, while the bib gets the raw
		// strings; the match depends on both normalizing to the same value.
		StandardNumber LCCN = new LCCN(lccn);
		StandardNumber ISBN = new ISBN(isbn);
		
		try
		{
			setup.trackAdds();
			
			setup.add(site1);
			setup.add(site2);
			setup.add(site3);
			
			//make sure findTitleQuiz() not coming into play
			lccnQuiz = TestQuiz.makeFABQuiz(1L,	//long serviceType
					new StandardNumber[] {LCCN}	//Collection 
					);																	
			// The LCCN quiz goes to site1; the test expects its link.
			setup.add(lccnQuiz, site1);
			
			isbnQuiz1 = TestQuiz.makeFABQuiz(1L,//long serviceType 
					new StandardNumber[] {ISBN}	//Collection 
					);																	
			// isbnQuiz1 at site1 is expected to have no link, while the two site2 ISBN quizzes
			// each get one.
			setup.add(isbnQuiz1, site1);
			
			isbnQuiz2 = TestQuiz.makeFABQuiz(1L,//long serviceType 
					new StandardNumber[] {ISBN}	//Collection 
					);																	
			setup.add(isbnQuiz2, site2);
			
			isbnQuiz3 = TestQuiz.makeFABQuiz(1L,//long serviceType 
					new StandardNumber[] {ISBN}	//Collection 
					);																	
			setup.add(isbnQuiz3, site2);
			
			
			// Title quizzes carry no standard numbers, so only title and author can match them;
			// they sit at site1, site2 and site3. The other arguments are random values.
			titleQuiz1 = TestQuiz.makeFABQuiz(1L,   //long serviceType
					RandomHelper.getDigits(6),
					Long.parseLong(RandomHelper.getDigits(3)),
					Long.parseLong(RandomHelper.getDigits(2)),
					RandomHelper.getChars(6),
					AUTHOR, //String author
					TITLE, // String title
					new StandardNumber[] {} //Collection SNs 
					);
			setup.add(titleQuiz1, site1);
			
			titleQuiz2 = TestQuiz.makeFABQuiz(1L,   // long serviceType
					RandomHelper.getDigits(6),
					Long.parseLong(RandomHelper.getDigits(3)),
					Long.parseLong(RandomHelper.getDigits(2)),
					RandomHelper.getChars(6),
					AUTHOR,  // String author
					TITLE,   // String title
					new StandardNumber[] {} //Collection SNs
					);
			setup.add(titleQuiz2, site2);
			
			titleQuiz3 = TestQuiz.makeFABQuiz(1L,   //long serviceType
					RandomHelper.getDigits(6),
					Long.parseLong(RandomHelper.getDigits(3)),
					Long.parseLong(RandomHelper.getDigits(2)),
					RandomHelper.getChars(6),
					AUTHOR,  // String author
					TITLE,   // String title
					new StandardNumber[] {}  //Collection SN
					);
			setup.add(titleQuiz3, site3);
			
			bib.setTitle(TITLE);
			bib.author = AUTHOR;
			bib.setLccn(lccn);
			bib.setIsbn(isbn);
			bib.series = null;
			
			// The bib is created at site1, then linked to site2 outside the bean, so the view
			// counts below reflect both sites.
			setup.add(bib, site1);
			TestBibHelper.attachSiteToBib(bib.getBibID(), site2.getSiteID());
			
			assertEquals("QuizBib wasn't found for LCCN", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.ID + " AND quizID = " + lccnQuiz.getQuizID() ));
			
			
			assertEquals("QuizBib wasn't found for ISBN", 0,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.ID + " AND quizID = " + isbnQuiz1.getQuizID() ));
			
			assertEquals("QuizBib wasn't found for ISBN", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.ID + " AND quizID = " + isbnQuiz2.getQuizID() ));
			
			assertEquals("QuizBib wasn't found for ISBN", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.ID + " AND quizID = " + isbnQuiz3.getQuizID() ));
			
			// Of the three title quizzes only titleQuiz3, at site3, is expected to be linked; the
			// ones at site1 and site2 are not.
			assertEquals("QuizBib wasn't found for title/author", 0,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.ID + " AND quizID = " + titleQuiz1.getQuizID() ));
			
			assertEquals("QuizBib wasn't found for title/author", 0,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.ID + " AND quizID = " + titleQuiz2.getQuizID() ));
			
			assertEquals("QuizBib wasn't found for title/author", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.ID + " AND quizID = " + titleQuiz3.getQuizID() ));
			
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Adding a bib through the BibMaster bean creates QuizBibMasterJoin links
	 * for the district quizzes it matches.
	 */
	public void testUpdateBibCreatesMasterQuizLinks() throws Exception
	{
		// Two quizzes added at site 0, one by LCCN and one by ISBN, must each produce a
		// QuizBibMasterJoin row when the bib is added.
		TestSite site1 = new TestSite();
		TestBib bib = new TestBib();
		
		String lccn = "95-156543";
		String isbn = "0-929239-99-7";
		String TITLE = RandomHelper.getTitle();
		String AUTHOR = RandomHelper.getAuthor();
		
		try
		{
			setup.trackAdds();
			
			setup.add(site1);
			
			//make sure findTitleQuiz() not coming into play
			TestQuiz lccnQuiz = TestQuiz.makeFABQuiz(1L,	//long serviceType
					new StandardNumber[] {new LCCN(lccn)}	//Collection 
					);																	
			// Site ID 0 is passed for both quizzes instead of a real site.
			setup.add(lccnQuiz, new Long(0));
			
			TestQuiz isbnQuiz = TestQuiz.makeFABQuiz(1L,//long serviceType 
					new StandardNumber[] {new ISBN(isbn)}	//Collection 
					);																	
			setup.add(isbnQuiz, new Long(0));
			
			bib.setTitle(TITLE);
			bib.author = AUTHOR;
			bib.setLccn(lccn);
			bib.setIsbn(isbn);
			
			setup.add(bib, site1);
			
			// Tag number 10 is the LCCN tag here; the second query counts every other link and
			// expects exactly one, the ISBN match.
			assertEquals("QuizBib wasn't found for LCCN", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = " + bib.ID + " AND tagNumber = 10 AND quizID = " + lccnQuiz.getQuizID() ));
			
			assertEquals("Missing extra match", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),
					"SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = " + bib.ID + " AND tagNumber <> 10 "));
		}
		finally
		{
			setup.removeAdds();
		}
		
	}
	
	/**
	 * District catalogers should not see Media in recon Miss finder
	 */
	public void testFindNextRecordForAllianceMissFromDistrictCatalogerIgnoresMedia() throws Exception
	{
		// A recon-miss media bib must not be returned when the finder is called with a null site,
		// the district-level search.
		TestBib media = new TestBib();

		TestSiteMedia tms = new TestSiteMedia();

		try
		{
			setup.add(tms);
			setup.add(media, tms);



			BibMaster bm = BibMaster.findByPrimaryKey(media.ID);
			// The flag lives on the BibLibrary child, and updateAndForceWriteTestOnly writes it to
			// the database so the finder's query can see it.
			bm.getBibLibrary().setReconMiss(true);
			EJBHelper.updateAndForceWriteTestOnly(bm.getBibLibrary());

			try
			{
				// Both arguments null: no site limit and no last bib ID. A FinderException is the
				// expected outcome.
				BibMaster.findNextRecordForAllianceMiss(null, null);
				fail("District cataloger should always ignore media");
			}
			catch(FinderException ex) 
			{

			}

		}
		finally
		{
			setup.remove(media);
			setup.remove(tms);
		}
	}
	
	/**
	 * A media site sees the recon misses of its own media records.
	 */
	public void testFindNextRecordForAllianceMissForMediaSite() throws Exception
	{
		// The counterpart to the previous test: the same media recon miss is returned when the
		// media site's own ID is passed.
		TestBib media = new TestBib();

		TestSiteMedia tms = new TestSiteMedia();

		try
		{
			setup.add(tms);
			setup.add(media, tms);



			BibMaster value = null;

			BibMaster bm = BibMaster.findByPrimaryKey(media.ID);
			bm.getBibLibrary().setReconMiss(true);
			EJBHelper.updateAndForceWriteTestOnly(bm.getBibLibrary());

			value = BibMaster.findNextRecordForAllianceMiss(tms.siteID, null);
			assertNotNull(value);
			assertEquals("Did not find bib", media.ID, value.getBibID());


		}
		finally
		{
			setup.remove(media);
			setup.remove(tms);
		}
	}
	
	
	
	/**
	 * Flags both a library bib and a media bib as recon misses; at the district level only the
	 * library bib is expected, and the walk then ends.
	 */
	public void testFindNextRecordForAllianceMiss() throws Exception
	{
		TestBib bib = new TestBib();
		TestBib media = new TestBib();

		TestSiteMedia tms = new TestSiteMedia();

		try
		{
			setup.add(tms);
			setup.add(bib);
			setup.add(media, tms);



			BibMaster value = null;

			BibMaster bm = BibMaster.findByPrimaryKey(bib.ID);
			bm.getBibLibrary().setReconMiss(true);
			EJBHelper.updateAndForceWriteTestOnly(bm.getBibLibrary());

			bm = BibMaster.findByPrimaryKey(media.ID);
			bm.getBibLibrary().setReconMiss(true);
			EJBHelper.updateAndForceWriteTestOnly(bm.getBibLibrary());

			value = BibMaster.findNextRecordForAllianceMiss(null, null);
			assertNotNull(value);
			assertEquals("Did not find bib", bib.ID, value.getBibID());

			try
			{
				// Continuing after the library bib must throw, since the only other miss is the
				// media bib.
				value = BibMaster.findNextRecordForAllianceMiss(null, bib.ID);
				fail("Should have found the Recon Miss");
			}
			catch(FinderException ex)
			{
				// The media bib is not returned at the district level.
			}





		}
		finally
		{
			setup.remove(bib);
			setup.remove(media);
			setup.remove(tms);
		}
	}
	
	/**
	 * A library bib and an asset are each searched under their own collection type and the other
	 * one; the assert messages label 0 as library and 4 as asset. Only the matching type should
	 * return a row.
	 */
	public void testFindByTitleAndCollectionType() throws Exception
	{
	    TestBib bib = new TestBib();
	    TestAsset asset = TestAsset.getInstance();
	    // The long composite value serves as the asset's title, which the last two queries search
	    // by.
	    asset.setComposite1Field("1 2 3 4 5 6 7 8 9 10 aBc./'asasdf 1 2 3 4 5 6 7"); // very long title.
	    try
	    {
	        setup.trackAdds();
	        setup.add(asset);
	        setup.add(bib);
	    
	        Collection result = BibMaster.findByTitleAndCollectionType(bib.getTitle(), 4);
	        assertEquals("shouldn't find lib book with asset collection type", 0, result.size());
	        
	        result = BibMaster.findByTitleAndCollectionType(bib.getTitle(), 0);
	        assertEquals("lib title match", 1, result.size());
	        
	        result = BibMaster.findByTitleAndCollectionType(asset.getTitle(), 0);
	        assertEquals("shouldn't find asset book with lib collection type", 0, result.size());
	        
	        result = BibMaster.findByTitleAndCollectionType(asset.getTitle(), 4);
	        assertEquals("asset title match", 1, result.size());
	    }
	    finally
	    {
	        setup.removeAdds();
	    }
	    
	}
	
	/**
	 * Image filename and caption are stored at most 40 characters long; 50 random characters are
	 * written and the first 40 are expected back.
	 */
	public void testTruncateImageFields() throws Exception
	{
		TestAsset asset = TestAsset.getInstance();
		try
		{
			setup.add(asset);
			
			BibMaster bm = BibMaster.findByPrimaryKey(asset.getBibID());
			String imageName = RandomHelper.getChars(50);
			bm.setImageFilename(imageName);
			// Each set is followed by a forced write so the returned bean reflects what was saved,
			// including the truncation.
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			assertEquals("image file name", StringHelper.leftMost(imageName, 40), bm.getImageFilename());
			
			String imageCaption = RandomHelper.getChars(50);
			bm.setImageCaption(imageCaption);
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			assertEquals("image caption name", StringHelper.leftMost(imageCaption, 40), bm.getImageCaption());
		}
		finally
		{
			setup.remove(asset);
		}
	}
	
	/**
	 * This test is checking for picture removal in the bean remove method.
	 * When a bib master bean is removed, and a picture image filename exists, it is supposed
	 * to get removed.
	 * @throws Exception
	 */
	public void testMissingCodeFromEJBRemove() throws Exception
	{
		// The image is copied into the asset picture folder under the name the bean is given, so
		// bean removal has a real file to delete.
		TestAsset testAsset = TestAsset.getInstance();
		String UTIL_MARC_DATA ="com/lanvalix/fsc/destiny/util/marc/data/";
		String dataFile = DestinyFileHelper.locateResource(this.getClass(), UTIL_MARC_DATA + "testthumb.gif");
		File fp = new File(URLHelper.getAssetPictureBasePath());
		// The base folder may not exist on a fresh server; it is created so the file copy does not
		// fail.
		if (!fp.exists()) fp.mkdirs();
		try
		{
			setup.add(testAsset);
			
			FileHelper.copyFile(dataFile, URLHelper.getAssetPictureBasePath()+"testthumb.gif");
			
			BibMaster bm = BibMaster.findByPrimaryKey(testAsset.getBibID());
			bm.setImageFilename("testthumb.gif");
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			// bm.remove() deletes the bean directly; the file must be gone straight after.
			bm.remove();
			assertFalse(new File(URLHelper.getAssetPictureBasePath()+"testthumb.gif").exists());
			
		}
		finally
		{
			// The file is deleted again quietly in case bean removal left it behind, so later runs
			// start clean.
			FileHelper.deleteNoThrow(URLHelper.getAssetPictureBasePath()+"testthumb.gif");
			setup.remove(testAsset);
		}
	}
	
	
	
	
	/**
	 * The media version of the image removal check; the bib is added at a media site, so its
	 * picture is expected under the media picture path.
	 */
	public void testMissingCodeFromEJBRemoveForMedia() throws Exception
	{
		TestSiteMedia tsm = new TestSiteMedia();
		TestBib tb = new TestBib();
		
		String UTIL_MARC_DATA ="com/lanvalix/fsc/destiny/util/marc/data/";
		String dataFile = DestinyFileHelper.locateResource(this.getClass(), UTIL_MARC_DATA + "testthumb.gif");
		File fp = new File(URLHelper.getMediaPictureBasePath());
		if (!fp.exists()) fp.mkdirs();
		try
		{
			setup.add(tsm);
			setup.add(tb, tsm);
			
			FileHelper.copyFile(dataFile, URLHelper.getMediaPictureBasePath()+"testthumb.gif");
			
			BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
			bm.setImageFilename("testthumb.gif");
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			
			bm.remove();
			assertFalse(new File(URLHelper.getMediaPictureBasePath()+"testthumb.gif").exists());
			
		}
		finally
		{
			FileHelper.deleteNoThrow(URLHelper.getMediaPictureBasePath()+"testthumb.gif");
			setup.remove(tb);
			setup.remove(tsm);
		}	
	}

	/**
	 * The textbook version of the image removal check, using the textbook picture path.
	 */
	public void testRemoveTextbookCoverImage() throws Exception
	{
		TestTextbook tt = new TestTextbook();

		String UTIL_MARC_DATA ="com/lanvalix/fsc/destiny/util/marc/data/";
		String dataFile = DestinyFileHelper.locateResource(this.getClass(), UTIL_MARC_DATA + "testthumb.gif");
		File fp = new File(URLHelper.getTextbookPictureBasePath());
		if (!fp.exists()) fp.mkdirs();
		try
		{
			setup.add(tt);

			FileHelper.copyFile(dataFile, URLHelper.getTextbookPictureBasePath()+"testthumb.gif");

			BibMaster bm = BibMaster.findByPrimaryKey(tt.getBibID());
			bm.setImageFilename("testthumb.gif");
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);

			bm.remove();
			assertFalse(new File(URLHelper.getTextbookPictureBasePath()+"testthumb.gif").exists());

		}
		finally
		{
			FileHelper.deleteNoThrow(URLHelper.getTextbookPictureBasePath()+"testthumb.gif");
			setup.remove(tt);
		}
	}

	
	/**
	 * A site-specific heading naming a media site is indexed as a general (site 0) heading.
	 */
	public void testSiteSpecificHeadingsForMediaLibraryAreIndexedAsGeneral() throws Exception
	{
		// A bib with a 690 heading whose subfield 5 names a media site must have that heading
		// indexed under site ID 0, not under the media site.
		BibMaster bib = null;
		String title = RandomHelper.getTitle();
		TestSiteMedia mediaSite = new TestSiteMedia();
		try
		{
			setup.trackAdds();
			setup.add(mediaSite);
			// The int passed to BibMarc here is the bib type; the bib itself is created with
			// collection type 0.
			BibMarc marc = new BibMarc(2);

			// Add a site specific heading tag.
			SubfieldTag tag = marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data"));
			// Subfield 5 carries the site ID inside the fixed wrapper text, which is how the
			// heading is tied to a specific site.
			tag.addSubfield(new Subfield('5', "Destiny(" + mediaSite.getSiteID() + ")"));
			marc.addTag(tag);
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));
			bib = BibMaster.createBibMaster(false, 0);
			bib.updateMARCData(marc);
			bib = EJBHelper.updateAndForceWriteTestOnly(bib);
			// The trailing newline in the SQL is only whitespace between clauses.
			assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), "Select count(*) from BibHeadings WHERE BibID = "+bib.getBibID() + " AND DisplayKey = 'test1Data'\n"+ " AND siteID=0"));
		}
		finally
		{
			EJBHelper.removeNoThrow(bib);
			setup.removeAdds();
		}
	}

	
	public void testFindByRelaxedRulesFindsSubType() throws Exception
	{
		// With ISBN, ISSN and LCCN cleared, the relaxed matcher has none of those numbers to go
		// on; the bib must still find itself, with bib type 5 and the DVD subtype set.
		TestBib bib = new TestBib();
		// The subtype row is looked up by bib type and name, so the test assumes one named DVD
		// exists for type 5.
		BibSubType subType = BibSubType.findByBibTypeAndName(5, "DVD");
		try
		{
			setup.trackAdds();
			bib.setIsbn(null);
			bib.setIssn(null);
			bib.setLccn(null);
			bib.setBibType(5);			
			// Both the MARC subtype tag and the library subtype ID are set so the stored record
			// and its MARC agree.
			bib.addSubfieldTagToList(new BibMarc().createBibSubTypeTag("DVD"));
			bib.setBibSubTypeID(subType.getBibSubTypeIDAsLong());
			setup.add(bib);
			
			BibMarc marc = BibMaster.findByPrimaryKey(bib.getBibID()).retrieveMARCData();
			BibMaster bm = BibMaster.findByRelaxedMatchingRules(marc,null,0);
			
			assertEquals(bib.getBibID(), bm.getBibID());
			
			
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * A DVD subtype in a 926 tag must be turned into the library's subtype ID when MARC is saved,
	 * and cleared when those tags are removed.
	 */
	public void testBibSubTypeIsDeterminedFromMarc() throws Exception
	{
		BibMaster bib = null;
		String title = RandomHelper.getTitle();
		BibSubType subType = BibSubType.findByBibTypeAndName(5, "DVD");
		try
		{
			setup.trackAdds();
			
			// Create a Bib with a material type of DVD
			BibMarc marc = new BibMarc(5);
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));
			ArrayList subfields = new ArrayList();
            subfields.add(new Subfield('a',"Destiny Material Type"));
            subfields.add(new Subfield('b',"DVD"));
			// The 926 tag holds a label in subfield a and the subtype name in subfield b.
			marc.addTag(marc.createSubfieldTag(926, ' ', ' ', subfields));
			bib = BibMaster.createBibMaster(false, 0);
			bib.updateMARCData(marc);
			bib = EJBHelper.updateAndForceWriteTestOnly(bib);
			
			assertEquals("Wrong collection type, expected LIBRARY", 0, BibMaster.findByPrimaryKey(bib.getBibID()).getCollectionType());
			assertEquals(subType.getBibSubTypeIDAsLong(), bib.getBibLibrary().getBibSubTypeID());
			
			// now delete the subtype data
			marc.deleteAllBibSubTypeTags();
			bib.updateMARCData(marc);
			assertNull(bib.getBibLibrary().getBibSubTypeID());
		}
		finally
		{
			EJBHelper.removeNoThrow(bib);
			setup.removeAdds();
		}
	}

	/**
	 * Same as the previous test but created with collection type 2, so the subtype rule must hold
	 * for media too.
	 */
	public void testBibSubTypeIsDeterminedFromMarcMedia() throws Exception
	{
		BibMaster bib = null;
		String title = RandomHelper.getTitle();
		BibSubType subType = BibSubType.findByBibTypeAndName(5, "DVD");
		try
		{
			setup.trackAdds();
			
			// Create a Bib with a material type of DVD
			BibMarc marc = new BibMarc(5);
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));
			ArrayList subfields = new ArrayList();
            subfields.add(new Subfield('a',"Destiny Material Type"));
            subfields.add(new Subfield('b',"DVD"));
			marc.addTag(marc.createSubfieldTag(926, ' ', ' ', subfields));
			bib = BibMaster.createBibMaster(false, 2);
			bib.updateMARCData(marc);
			bib = EJBHelper.updateAndForceWriteTestOnly(bib);
			
			assertEquals("Wrong collection type, expected MEDIA", 2, BibMaster.findByPrimaryKey(bib.getBibID()).getCollectionType());
			assertEquals(subType.getBibSubTypeIDAsLong(), bib.getBibLibrary().getBibSubTypeID());
			
			// now delete the subtype data
			marc.deleteAllBibSubTypeTags();
			bib.updateMARCData(marc);
			assertNull(bib.getBibLibrary().getBibSubTypeID());
		}
		finally
		{
			EJBHelper.removeNoThrow(bib);
			setup.removeAdds();
		}
	}
	
	
	/**
	 * Builds an asset template with six custom fields, fills an asset, checks the heading rows
	 * each field produces, then edits the values and checks the headings are rebuilt.
	 */
	public void testRebuildAssetHeadings() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestSiteAsset site = new TestSiteAsset();
			setup.add(site);
			TestAssetTemplate template = TestAssetTemplate.getInstance("Our Template");
			setup.add(template);
			TestTemplateDropdownList dropDown = TestTemplateDropdownList.getInstance(2);
			dropDown.getOption(0).setOptionValue("Red");
			dropDown.getOption(1).setOptionValue("Blue");
			setup.add(dropDown);
			
			// create one field of each tested data type
			TestAssetTemplateField[] field = TestAssetTemplateField.createArray(6);
			for (TestAssetTemplateField f: field)
			{
				f.setAssetTemplate(template);
				f.setTemplateType(0);
				f.setFieldType(0);
			}
			field[0].setDataType(0);
			field[1].setDataType(1);
			field[2].setDataType(2);
			field[3].setDataType(13);
			// The dropdown field must point at a list holding the value it is given; "Blue" is
			// option 1.
			field[3].setDropdownListID(dropDown.getDropdownListID());
			field[4].setDataType(3);
			field[5].setDataType(7);
			setup.add(field);
			
			TestAsset asset = TestAsset.getInstance();
			asset.setAssetTemplateID(template);
			asset.setFieldValue(field[0].getFieldName(), "Monday  Night  Football");
			asset.setFieldValue(field[1].getFieldName(), "1974");
			asset.setFieldValue(field[2].getFieldName(), "1/2/1974");
			asset.setFieldValue(field[3].getFieldName(), "Blue");
			asset.setFieldValue(field[4].getFieldName(), "1.25");
			asset.setFieldValue(field[5].getFieldName(), "Yes");
			setup.add(asset);
			
			// check the headings
			Collection c = AssetTemplateField.findByFieldName("Description");
			assertTrue("Should have found only one description", c.size() == 1);
			AssetTemplateField atf = (AssetTemplateField)c.iterator().next();
			
			// Title
			String sql = "SELECT COUNT(*) FROM AssetHeadingsText WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + atf.getAssetTemplateFieldID() +
				" AND Data = N'" + asset.getTitle() + "'" + 
				" AND SortableData = N'" + asset.getTitleSortKey() + "'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Text
			sql = "SELECT COUNT(*) FROM AssetHeadingsText WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[0].getAssetTemplateFieldID() +
				" AND Data = N'Monday  Night  Football'" + 
				" AND SortableData = N'MONDAY NIGHT FOOTBALL'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Numeric
			sql = "SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[1].getAssetTemplateFieldID() +
				" AND Data = 1974";
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			// "1.25" is expected as 125 in the numeric table, which has no decimal point.
			sql = "SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[4].getAssetTemplateFieldID() +
				" AND Data = 125";
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Date
			sql = "SELECT COUNT(*) FROM AssetHeadingsText WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[2].getAssetTemplateFieldID() +
				" AND Data = N'19740102'" + 
				" AND SortableData = N'19740102'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Dropdown
			sql = "SELECT COUNT(*) FROM AssetHeadingsText WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[3].getAssetTemplateFieldID() +
				" AND Data = N'Blue'" + 
				" AND SortableData = N'BLUE'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Boolean
			sql = "SELECT COUNT(*) FROM AssetHeadingsText WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[5].getAssetTemplateFieldID() +
				" AND Data = N'Yes'" + 
				" AND SortableData = N'1'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// rerun headings
			BibMaster bm = BibMaster.findByPrimaryKey(asset.getBibID());
			// The cast assumes the bean's XML data is asset XML, which holds for an asset bib.
			BibAssetXML xml = (BibAssetXML)bm.retrieveXmlData();
			// change the text and numeric values, clear out the rest
			xml.setDataValue(field[0].getAssetTemplateFieldID(), "Tuesday  Night  Football", false);
			xml.setDataValue(field[1].getAssetTemplateFieldID(), "1962", false);
			// Empty strings clear the date, dropdown, decimal and boolean values before the
			// headings are rebuilt.
			xml.setDataValue(field[2].getAssetTemplateFieldID(), "", false);
			xml.setDataValue(field[3].getAssetTemplateFieldID(), "", false);
			xml.setDataValue(field[4].getAssetTemplateFieldID(), "", false);
			xml.setDataValue(field[5].getAssetTemplateFieldID(), "", false);
			bm.updateXmlData(xml);
			EJBHelper.updateAndForceWriteTestOnly(bm);
			
			// Check the headings again
			sql = "SELECT COUNT(*) FROM AssetHeadingsText WHERE BibID = " + asset.getBibID();
			// Exactly three text headings must remain for the bib in all, one of them the new
			// field[0] value.
			assertEquals("Text Headings", 3, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			sql = "SELECT COUNT(*) FROM AssetHeadingsText WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[0].getAssetTemplateFieldID() +
				" AND Data = N'Tuesday  Night  Football'" + 
				" AND SortableData = N'TUESDAY NIGHT FOOTBALL'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			// Only one numeric heading may remain, the new 1962, so the cleared 1.25 row must be
			// gone.
			sql = "SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE BibID = " + asset.getBibID();
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			sql = "SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE BibID = " + asset.getBibID() + " AND AssetTemplateFieldID = " + field[1].getAssetTemplateFieldID() +
				" AND Data = 1962";
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * An 856 tag with subfields u and y fills the bib's ElectronicResource and
	 * ElectronicResourceDisplayable columns. A 110-character link text is then expected to be
	 * stored cut to its first 50 characters.
	 */
	public void testElectronicResourceDisplayable() throws Exception
	{
		TestBib bib = new TestBib();
		String URL = "http://www.google.com";
		String LINK = "Click Me!";
		String LONG_LINK = RandomHelper.getChars(110);
		
		try
		{
			setup.trackAdds();
			bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ', new char[] {'u', 'y'}, new String[] {URL,LINK}));
			setup.add(bib);
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL +"' " +
							"AND ElectronicResourceDisplayable = 'Click Me!' AND BibID = " + bib.getBibID()));
			BibMaster bMaster = BibMaster.findByPrimaryKey(bib.getBibID());
			assertEquals("Bad electronic resource", URL,
					bMaster.getElectronicResource());
			assertEquals("Bad electronic resource displayable", LINK,
					bMaster.getElectronicResourceDisplayable());
			
			BibMarc bm = bMaster.retrieveMARCData();
			// Replaces the 856 subfield y with the long text; the nulls leave the tag's indicators
			// unchanged.
			bm.addEditSubfieldTag(856, null, null, 'y', LONG_LINK);
			bMaster.updateMARCData(bm);
			bMaster = EJBHelper.updateAndForceWriteTestOnly(bMaster);
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL + "' " + 
							"AND ElectronicResourceDisplayable = N'" + StringHelper.leftMost(LONG_LINK, 50) + "'" +
							" AND BibID = " + bib.getBibID()));
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * The textbook version of the electronic resource test; same inputs and the same 50-character
	 * cut.
	 */
	public void testTextbookElectronicResourceDisplayable() throws Exception
	{
		TestTextbook bib = new TestTextbook();
		String URL = "http://www.google.com";
		String LINK = "Click Me!";
		String LONG_LINK = RandomHelper.getChars(110);
		
		try
		{
			setup.trackAdds();
			bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ', new char[] {'u', 'y'}, new String[] {URL,LINK}));
			setup.add(bib);
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL +"' " +
							"AND ElectronicResourceDisplayable = 'Click Me!' AND BibID = " + bib.getBibID()));
			BibMaster bMaster = BibMaster.findByPrimaryKey(bib.getBibID());
			assertEquals("Bad electronic resource", URL,
					bMaster.getElectronicResource());
			assertEquals("Bad electronic resource displayable", LINK,
					bMaster.getElectronicResourceDisplayable());
			
			BibMarc bm = bMaster.retrieveMARCData();
			bm.addEditSubfieldTag(856, null, null, 'y', LONG_LINK);
			bMaster.updateMARCData(bm);
			bMaster = EJBHelper.updateAndForceWriteTestOnly(bMaster);
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL + "' " + 
							"AND ElectronicResourceDisplayable = N'" + StringHelper.leftMost(LONG_LINK, 50) + "'" +
							" AND BibID = " + bib.getBibID()));
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * This test is to make sure that a resource displayable is set up properly
	 * if the electronic resource is on the 856u, and there is a note on 856z,
	 * but there is no 856y subfield.  It should look up the z.
	 */
	public void testElectronicResourceDisplayable_WhenNoSubfieldYUsesZ() throws Exception
	{
		// Without an 856 y subfield, the z note becomes the displayable text; once a y is added,
		// the y value replaces it.
		TestBib bib = new TestBib();
		String URL = "http://www.google.com";
		String NOTE = "Click This Note!";
		String LINK = "Click Me!";
		
		try
		{
			setup.trackAdds();
			bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ', new char[] {'u', 'z'}, new String[] {URL,NOTE}));
			setup.add(bib);
			
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL +"' " +
							"AND ElectronicResourceDisplayable = 'Click This Note!' AND BibID = " + bib.getBibID()));
			BibMaster bMaster = BibMaster.findByPrimaryKey(bib.getBibID());
			
			BibMarc bm = bMaster.retrieveMARCData();
			// we should now have a link
			bm.addEditSubfieldTag(856, null, null, 'y', LINK);
			bMaster.updateMARCData(bm);
			bMaster = EJBHelper.updateAndForceWriteTestOnly(bMaster);
			
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL + "' " + 
							"AND ElectronicResourceDisplayable = 'Click Me!' AND BibID = " + bib.getBibID()));
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * This test is to make sure that a resource displayable is set up properly
	 * if the electronic resource is on the 856u, and there is a note on 856z,
	 * but there is no 856y subfield.  It should look up the z.
	 */
	public void testTextbookElectronicResourceDisplayable_WhenNoSubfieldYUsesZ() throws Exception
	{
		// Textbook version of the y/z fallback test, with identical expectations.
		TestTextbook bib = new TestTextbook();
		String URL = "http://www.google.com";
		String NOTE = "Click This Note!";
		String LINK = "Click Me!";
		
		try
		{
			setup.trackAdds();
			bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ', new char[] {'u', 'z'}, new String[] {URL,NOTE}));
			setup.add(bib);
			
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL +"' " +
							"AND ElectronicResourceDisplayable = 'Click This Note!' AND BibID = " + bib.getBibID()));
			BibMaster bMaster = BibMaster.findByPrimaryKey(bib.getBibID());
			
			BibMarc bm = bMaster.retrieveMARCData();
			// we should now have a link
			bm.addEditSubfieldTag(856, null, null, 'y', LINK);
			bMaster.updateMARCData(bm);
			bMaster = EJBHelper.updateAndForceWriteTestOnly(bMaster);
			
			assertEquals("Wrong number of Safari Montage records", 1,
					DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM BibMaster WHERE ElectronicResource = '" + URL + "' " + 
							"AND ElectronicResourceDisplayable = 'Click Me!' AND BibID = " + bib.getBibID()));
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * This is to check that System Control Number is getting tracked outside of
	 * the master marc record.
	 * @throws Exception
	 */
	public void testFindBySystemControlNumber() throws Exception
	{
		try
		{
			setup.trackAdds();
			// The same system control number is put in tag 35 on a media bib and a library bib;
			// the finder must return only the library bib.
			TestSiteMedia med = new TestSiteMedia();
			setup.add(med);
			
			TestSiteLibrary lib = new TestSiteLibrary();
			setup.add(lib);
			
			TestBib mediabib = new TestBib();
			mediabib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(35, ' ', ' ', 'a', "(IcrF)134FR"));
			setup.add(mediabib, med);
			
			TestBib libbib = new TestBib();
			libbib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(35, ' ', ' ', 'a', "(IcrF)134FR"));
			setup.add(libbib, lib);
			
			Collection<BibMaster> c = BibMaster.findAllBySystemControlNumber("(IcrF)134FR");

			assertNotNull(c);
			assertEquals(1, c.size());
			assertEquals(c.iterator().next().getBibID(), libbib.getBibID());
			
			
		}
		catch(Throwable f)
		{
			// The Throwable is rethrown unchanged, so the test still fails with the original error
			// after removeAdds in finally runs.
			throw f;
		}
		finally
		{
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Some special test setup requirements you must have in order to run this test.
	 * You must add this to the JBOSS_HOME/server/default/conf/jboss-log4j.xml to get
	 * this test working out.
	 * 
    <category name="com.lanvalix.fsc.destiny.entity.ejb3.BibMasterBean" >
        <priority value="DEBUG" />   
    </category>
	 * @param args
	 */
    public static void main(String[] args)
    {
        // Logging is set up before the runner starts, with debug output enabled.
        DestinyConfigurator.configure();
        DestinyConfigurator.showDebug();
        // The runner receives this class's name as its only argument, so it runs just these tests.
        String[] testCaseName = new String[] { BibMasterDPOTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
        
    }
	
	public static Test suite()
	{
		// A test_type system property switches selection, but a freshly built TestSuite has no
		// tests, so its count is below 1 and getSpecificTestMethods runs either way.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(BibMasterDPOTest.class);
		}

		// The selected tests are wrapped in the entity fixture, and the same object is kept in the
		// static setup field that every test method uses.
		setup = new EntityTestSetup(newSuite);

		return setup;
	}

}
