package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBundle;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.util.ArrayList;
import java.util.Arrays;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Server-side tests of BibMaster: cache eviction on remove, the matching finders, stored wide
 * price values, series display values and the stored Sha1.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {
   private static EntityTestSetup setup = null;

   /**
    * SUPPORTS joins a caller's transaction if there is one and otherwise runs without one.
    */
   @TransactionAttribute(TransactionAttributeType.SUPPORTS)
   public void testRemoveBibMasterInvalidateBibAsset() throws Exception {
      try
      {
         // Everything added after this call is removed again by removeAdds in the finally block,
         // even if an assertion fails.
         setup.trackAdds();
         TestAsset asset = TestAsset.getInstance();
         setup.add(asset);
         BibMaster bm = BibMaster.findByPrimaryKey(asset.getBibID());
         assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, asset.getBibID()));
         // BibAsset is cached under the same bib ID as its BibMaster.
         assertTrue("should be cached", EJBHelper.isEntityCached(BibAsset.class, asset.getBibID()));
         // Removing the master must also evict the BibAsset cache entry, not only its own.
         bm.remove();
         assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
         assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibAsset.class, bm.getBibID()));
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByTextbookMatchingStrictMultipleISBNsSkipsBundles() throws Exception {
      String[] isbns = RandomHelper.getISBNs(2);
      TestTextbookBundle tb = new TestTextbookBundle();
      tb.addIsbn(isbns[0]);
      tb.addIsbn(isbns[1]);
      tb.setTitle("test textbook");
      //do all of the initial setup for this test
      try
      {
         setup.trackAdds();
         setup.add(tb);
         // Runs state synchronization now rather than waiting, so the bundle's stored data is in
         // place before the lookups below.
         EntityTestSetup.runStateSynchronizationNow();
         BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
         TextbookMarc marc = (TextbookMarc)bm.retrieveMARCData();
         //change the marc records to only have one isbn
         TextbookMarcVO vo = marc.getVO();
         // This clears both ISBNs and keeps only the first. The search record then shares just one
         // of the bundle's two ISBNs.
         vo.setIsbns(new ArrayList<>());
         vo.addIsbn(isbns[0]);
         TextbookMarc marc2 = new TextbookMarc(vo);
         //try to find ourselves by match, should fail since the bundle is skipped
         try
         {
            // The last argument set to true makes the finder skip bundles. The bundle's only
            // record then has no match, and the finder throws instead of returning.
            BibMaster.findByTextbookMatchingRules(marc2, null, true, null, 0, true);
            fail("Should not have found this bundle!");
         }
         catch(FinderException fex){}
         // With bundles allowed, the same one-ISBN record must resolve to the bundle created
         // above.
         BibMaster bmMatch_2 = BibMaster.findByTextbookMatchingRules(marc2, null, true, null, 0, false);
         assertEquals("Wrong Bib", tb.getBibID(), bmMatch_2.getBibID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testDCPIDoesntMatch() throws Exception {
      Long bibID = null;
      Long bibID2 = null;
      try
      {
         setup.trackAdds();
         Long siteID = setup.getSiteID();
         TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
         setup.add(tdcp);
         BibMarc bm = new BibMarc(5);
         bm.addTag(bm.createSubfieldTag(245, '0', '0', 'a', "Dog"));
         bm.addTag(tdcp.createMatchTag());
         bibID = EntityTestSetup.addBib(siteID, bm);
         BibMarc bm2 = new BibMarc(5);
         bm2.addTag(bm2.createSubfieldTag(245, '0', '0', 'a', "Dog"));
         try
         {
            // The stored bib carries the provider match tag and the search record does not. The
            // same title alone must not make a relaxed match.
            BibMaster.findAllByRelaxedMatchingRules(bm2, null, 0);
            fail("Should've gotten a finder exception");
         }
         catch(FinderException fex){}
         //now reverse them and test again
         TestBibHelper.removeBib(bibID);
         bibID = null;
         bibID2 = EntityTestSetup.addBib(siteID, bm2);
         try
         {
            // Reverse case: the search record carries the provider tag, but the stored one does
            // not. Relaxed matching must still fail.
            BibMaster.findAllByRelaxedMatchingRules(bm, null, 0);
            fail("Should've gotten a finder exception");
         }
         catch(FinderException fex){}
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
         TestBibHelper.removeBib(bibID2);
         setup.removeAdds();
      }
   }

   public void testDCPIMatches() throws Exception {
      Long bibID = null;
      Long bibID2 = null;
      try
      {
         setup.trackAdds();
         Long siteID = setup.getSiteID();
         TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
         setup.add(tdcp);
         BibMarc bm = new BibMarc(5);
         bm.addTag(bm.createSubfieldTag(245, '0', '0', 'a', "Dog"));
         bm.addTag(tdcp.createMatchTag());
         bibID = EntityTestSetup.addBib(siteID, bm);
         BibMarc bm2 = new BibMarc(5);
         bm2.addTag(bm2.createSubfieldTag(245, '0', '0', 'a', "Dog"));
         bm2.addTag(tdcp.createMatchTag());
         // With the same title and the same provider tag on both sides, relaxed matching returns
         // exactly the one stored bib.
         assertEquals(1, BibMaster.findAllByRelaxedMatchingRules(bm2, null, 0).size());
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
         TestBibHelper.removeBib(bibID2);
         setup.removeAdds();
      }
   }

   public void testDCPIDoesntMatch_Strict() throws Exception {
      try
      {
         setup.trackAdds();
         TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
         setup.add(tdcp);
         TestBib tb = new TestBib();
         tb.setBibType(5);
         tb.addSubfieldTagToList(tdcp.createMatchTag());
         tb.setIsbn(RandomHelper.getISBN());
         setup.add(tb);
         BibMarc bm2 = BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
         // Drops the provider match tag from the copy only. The stored bib still carries it, so
         // the records differ just in that tag.
         bm2.deleteTag(tdcp.createMatchTag().getTagNumber());
         try
         {
            BibMaster.findAllByStrictMatchingRules(bm2, null, 0, false);
            fail("Should've gotten a finder exception");
         }
         catch(FinderException fex){}
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testBibTextbookAndBibMasterArchive_LargeCurrencyValues() throws Exception{
      try
      {
         setup.trackAdds();
         // This value exceeds the int maximum of 2147483647. Both the entity getter and the stored
         // BibTextbook and BibMasterArchive columns must keep the full 64-bit value.
         final long REPLACEMENT_PRICE = 807461234995L;
         TestTextbook textbook = new TestTextbook();
         textbook.replacementPrice = new Long(REPLACEMENT_PRICE);
         setup.add(textbook);
         BibTextbook bt = BibTextbook.findByPrimaryKey(textbook.getBibID());
         assertEquals("replacement price", Long.valueOf(REPLACEMENT_PRICE), bt.getReplacementPrice());
         assertEquals("Should have large value in BibTextbook", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + textbook.getBibID() + " AND ReplacementPrice = " + REPLACEMENT_PRICE));
         assertEquals("Should have large value in BibMasterArchive", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID = " + textbook.getBibID() + " AND ReplacementPrice = " + REPLACEMENT_PRICE));
      }
      finally
      {
         setup.removeAdds();
      }      
   }
   public static void testSeriesDisplayableFrom490Or440Tag() throws Exception {
      try {
      	setup.trackAdds();
         //setting up the data
         char[] codes = new char[] {'a','v'};
         String[] data = new String[] {"Series1", "Series2"};
         TestBib[] bibs = TestBib.createArray(6);
         bibs[0].series = null;
         //only data in first 440 tag ($a)
         bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'a', "Series 1") );
         //only data in the first 490 tag ($x excluded)
         bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'x', "Series 2") );
         bibs[0].isbn = null;

         bibs[1].series = null;
         //only data in the first 490 tag ($v)
         bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 2") );
         //only data in the first 440 tag ($a excluded)
         bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'i', "Series 3") );
         bibs[1].isbn = null;

         bibs[2].series = null;
         //no data in tags
         bibs[2].isbn = null;

         bibs[3].series = null;
         //$a in the first 490 tag
         bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'a', "Series 2") );
         //$v in the second 490 tag (excluded)
         bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 3") );
         bibs[3].isbn = null;

         bibs[4].series = null;
         //$a and $v in the 490 tags
         bibs[4].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', codes, data) );
         bibs[4].isbn = null;

         setup.add(bibs);
         
         bibs[5].series = null;
         //$a and $v in the 440 tags
         bibs[5].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', codes, data) );
         bibs[5].isbn = null;
         setup.add(bibs);
         //verify the seriesDisplayable values in BibLibrary
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[0].getBibID() + " AND seriesDisplayable='" + "Series 1" + "'"));
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[1].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
         // A bib with no series tags must leave SeriesDisplayable null, not empty.
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[2].getBibID() + " AND seriesDisplayable IS NOT NULL"));          
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' in first tag", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[3].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
         // When one tag carries both $a and $v, the values are joined with a single space:
         // "Series1" and "Series2" give "Series1 Series2".
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[4].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[5].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
      }
      finally
      {
         setup.removeAdds();
      }      
   }
   public static void testSeriesDisplayableFrom490Or440Tag_MediaSite() throws Exception {
      try {
         setup.trackAdds();
         TestSiteMedia media = new TestSiteMedia();
         setup.add(media);
         //setting up the data
         char[] codes = new char[] {'a','v'};
         String[] data = new String[] {"Series1", "Series2"};
         TestBib[] bibs = TestBib.createArray(6);
         bibs[0].series = null;
         //only data in first 440 tag ($a)
         bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'a', "Series 1") );
         //only data in the first 490 tag ($x excluded)
         bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'x', "Series 2") );
         bibs[0].isbn = null;

         bibs[1].series = null;
         //only data in the first 490 tag ($v)
         bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 2") );
         //only data in the first 440 tag ($a excluded)
         bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'i', "Series 3") );
         bibs[1].isbn = null;

         bibs[2].series = null;
         //no data in tags
         bibs[2].isbn = null;

         bibs[3].series = null;
         //$a in the first 490 tag
         bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'a', "Series 2") );
         //$v in the second 490 tag (excluded)
         bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', 'v', "Series 3") );
         bibs[3].isbn = null;

         bibs[4].series = null;
         //$a and $v in the 490 tags
         bibs[4].addSubfieldTagToList(BibMarc.createNewSubFieldTag(490, ' ', ' ', codes, data) );
         bibs[4].isbn = null;

         bibs[5].series = null;
         //$a and $v in the 440 tags
         bibs[5].addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', codes, data) );
         bibs[5].isbn = null;

         // These bibs are added under the media site's ID rather than the default site. The
         // BibLibrary checks below therefore cover that site.
         setup.add(bibs, media.getSiteID());
         //verify the seriesDisplayable values in BibLibrary
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[0].getBibID() + " AND seriesDisplayable='" + "Series 1" + "'"));
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[1].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[2].getBibID() + " AND seriesDisplayable IS NOT NULL"));          
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' in first tag", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[3].getBibID() + " AND seriesDisplayable='" + "Series 2" + "'"));
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 490 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[4].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
         assertEquals("Should have updated SeriesDisplayable in BibLibrary for Tag 440 for 'a' and 'v' concatinated", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibLibrary where bibId = " + bibs[5].getBibID() + " AND seriesDisplayable='" + "Series1 Series2" + "'"));
      }
      finally
      {
         setup.removeAdds();
      }      
   }
   
   public void testAppendBibIDToMarcBytes() throws Exception {
      byte[] marcBytes = new byte[] { (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xff };
      Long bibID_1 = Long.valueOf(1);
      // 257 is 0x101, so its low byte equals that of 1. The two outputs differ only if more than
      // the lowest byte of the ID is appended.
      Long bibID_2 = Long.valueOf(257);
      byte[] result_1 = BibMaster.appendBibIDToMarcBytes (marcBytes, bibID_1);
      byte[] result_2 = BibMaster.appendBibIDToMarcBytes (marcBytes, bibID_2);
      assertFalse("should be different output values", Arrays.equals(result_1, result_2));
   }

   public void testSha1InBibMarc() throws Exception {
      try {
         setup.trackAdds();
         TestBib bib = TestBib.getInstance();
         setup.add(bib);
         BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
         assertNotNull(bm.getSha1());
         // The expected value is computed from the connection, the MARC data and the bib ID. The
         // stored Sha1 must equal it right after the add.
         String sha1 = BibMaster.universalDiscoveryDocumentIDForBibMARC(setup.getConnection(), bm.retrieveMARCData(), bib.getBibID());
         assertEquals("sha1 should be computed", sha1, bm.getSha1());
         BibMarc bibMarc = bm.retrieveMARCData();
         //check that adding in the same record generates the same sha1 value
         bm.updateMARCData(bibMarc);
         String newSha1 = bm.getSha1();
         assertEquals("no change to the bibmarc should result in same sha1 code", sha1, newSha1);
         // check that changing the marc record results in a change in the sha1
         bibMarc = bm.retrieveMARCData();
         // Adding any new tag changes the record content, so the stored Sha1 must change.
         SubfieldTag tag600 = bibMarc.createSubfieldTag(600, '0', '0', new Subfield('a', "Adams, Cecil"));
         bibMarc.addTag(tag600);
         bm.updateMARCData(bibMarc);
         newSha1 = bm.getSha1();
         assertFalse("change in the marc record should modify sha1", sha1.equals(newSha1));
      } finally {
         setup.removeAdds();
      }
   }
}
