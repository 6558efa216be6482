package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Server-side tests of bibliographic master records for textbooks, assets
 * and supplements: stored values, ISBN and title lookups, and the headings
 * generated from them.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
  /**
   * Shared by every test. Each test removes what it adds in its finally block.
   */
  private static EntityTestSetup setup = null;

  public void testTextbookValue() throws Exception
  {
    TestTextbook text = new TestTextbook();
    Long publisherID = null;
    try
    {
      setup.add(text);

      publisherID = setup.addPublisher("Harbor Lane Press");

      BibMasterVO vo = BibMaster.getVO(text.ID);
      assertEquals("title from bibmaster", text.title, vo.getTitle());
      // A new textbook starts without a publisher, so the ID read back later can only come from
      // the update.
      assertNull("PublisherID", vo.getTextbookPublisherID());
      vo.setTextbookPublisherID(publisherID);

      BibMaster bm = BibMaster.findByPrimaryKey(vo.getBibID());
      // The value set on the VO reaches the entity only through merge, and the forced write then
      // stores it.
      vo.merge(bm);
      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
      BibTextbook.findByPrimaryKey(text.ID);
      assertEquals("PublisherID", publisherID, bm.getTextbookPublisherID());
      
    }
    finally
    {
      setup.remove(text);
      setup.removePublisher(publisherID);
    }
  }


  public void testAssetValue() throws Exception
  {
    TestAsset bib = TestAsset.getInstance();
    try
    {
      setup.add(bib);
      BibMasterVO vo = BibMaster.getVO(bib.getBibID());
      assertEquals("title from bibmaster", bib.getTitle(), vo.getTitle());
      // A new asset has no image caption, so the value checked later can only come from this
      // update.
      assertNull("Image Caption Name", vo.getImageCaption());
      vo.setImageCaption("Very strange picture");

      BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
      vo.merge(bm);
      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
      // The record is read again by primary key so the check sees the stored caption, not the
      // returned entity.
      BibMaster db2 = BibMaster.findByPrimaryKey(bib.getBibID());
      assertEquals("Image Caption Name", "Very strange picture", db2.getImageCaption());
    }
    finally
    {
      setup.remove(bib);
    }
  }

  
  /**
   * Setting the MARC data of a WebPath Express bib must not fail.
   */
  public void testSetMarcData_WebPathExpress() throws Exception
  {
    TestBib bib = TestBib.createWPE();
    try
    {
      setup.add(bib);
      BibMaster bm = BibMaster.findByPrimaryKey(bib.ID);
      try
      {
        // The MARC data is written back unchanged. Any Throwable from the update or the write
        // fails the test.
        bm.updateMARCData(bm.retrieveMARCData());
        bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
      }
      catch (Throwable th)
      {
        fail("We should be allowed to setMarcData but nothing intertesting happens");
      }  
    }
    finally
    {
      setup.remove(bib);
    }
  }

/**
   * Both supplements of a parent textbook are found by the parent's bib ID,
   * whatever their supplement status (2 and 1 here).
   */
  public void testFindSupplementsByParentBibID() throws Exception {
      TestTextbook tb = new TestTextbook();
      TestTextbook supp = new TestTextbook();
      TestTextbook ted = new TestTextbook();
      try {
      	// Everything added after this call is removed together by removeAdds in the finally block.
      	setup.trackAdds();
          setup.add(tb);
          supp.setParentBibID(tb.getBibID());
          supp.supplementStatus = 2;
          setup.add(supp);
          Collection<BibMaster> coll = BibMaster.findSupplementsByParentBibID(tb.getBibID());
          // Only one supplement exists at this point, so the first element must be it.
          BibMaster bm = coll.iterator().next();
          assertEquals("Wrong supplement", supp.getBibID(), bm.getBibID());
          
          ted.setParentBibID(tb.getBibID());
          ted.supplementStatus = 1;
          setup.add(ted);
          coll = BibMaster.findSupplementsByParentBibID(tb.getBibID());
          assertEquals("Didn't get ALL of the suppliments",2,coll.size());
          // Order matters here: the supplement added first (status 2) must come before the one
          // added later (status 1), so results are not sorted by ascending status.
          Iterator<BibMaster> itr = coll.iterator();
          bm = itr.next();
          assertEquals("Wrong supplement", supp.getBibID(), bm.getBibID());
          bm = itr.next();
          assertEquals("Wrong supplement", ted.getBibID(), bm.getBibID());
      }
      finally {
          setup.removeAdds();
      }
  }
  
  public void testFindTextbookByTextID() throws Exception
  {
    TestTextbook text1 = new TestTextbook();
    TestTextbook text2 = new TestTextbook();

    try
    {
      setup.add(text1);
      setup.add(text2);

      BibMaster bm1 = EJBHelper.findByPK(BibMaster.class, text1.getBibID());
      BibTextbook bibText = bm1.getBibTextbook();
      // A newly added textbook has no text ID until one is set through its MARC data.
      assertNull("textID", bibText.getTextID());
      TextbookMarc marc1 = new TextbookMarc();
      // Subfield c of tag 595 holds the text ID that findTextbookByTextID matches.
      SubfieldTag tag = marc1.createSubfieldTag(595, ' ', ' ', new Subfield('c', "123454"));
      marc1.addTag(tag);
      bm1.updateMARCData(marc1);
      bm1 = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm1);
      bm1 = EJBHelper.findByPK(bm1);

      //Now test the other exact same BibMaster record
      BibMaster bm2 = EJBHelper.findByPK(BibMaster.class, text2.getBibID());
      TextbookMarc marc2 = new TextbookMarc();
      tag = marc1.createSubfieldTag(595, ' ', ' ', new Subfield('c', "WABBLEWU"));
      marc2.addTag(tag);
      bm2.updateMARCData(marc2);
      bm2 = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm2);

      // text2 carries a different text ID, so exactly one record, text1's, must match.
      Collection<BibMaster> coll = BibMaster.findTextbookByTextID("123454");
      assertEquals("Incorrect size", 1, coll.size());
      BibMaster targ = coll.iterator().next();
      assertEquals("Wrong BibMaster record", bm1.getBibID(), targ.getBibID());

    }
    finally
    {
      setup.remove(text1);
    }
  }

  /** 
   * test finding textbooks by an ISBN and a TITLE.
   * @throws Exception
   */
  public void testFindTextbookByTitleAndISBN() throws Exception
  {
    String ISBN = RandomHelper.getISBN();
    String ISSN = RandomHelper.getISSN();
    String TITLE = RandomHelper.getTitle();
    TestTextbook txt = new TestTextbook();
    txt.setIsbn(ISBN);
    txt.setTitle(TITLE);
    TestTextbook txt2 = new TestTextbook();
    txt2.setIsbn(ISSN);
    txt2.setTitle(TITLE);
    
    // A plain bib with the same ISBN and title must not be returned, because these lookups cover
    // textbooks only.
    TestBib bib = new TestBib();
    bib.setIsbn(ISBN);
    bib.setTitle(TITLE);

    // This TestTextbook will test a title with odd spacing or punctuation - 
    // it should come out when searching for it by the sortkey
    TestTextbook txt3 = new TestTextbook();
    txt3.setIsbn(ISBN);
    // The runs of spaces and the punctuation must be normalised in the title sort key, or this
    // title would not match. txt already shares this ISBN, so a count of 1 shows the title still
    // tells them apart.
    String TITLE3 = "Title    with extra-spaces and 1 punctuation. and 3 numbers.";
    txt3.setTitle(TITLE3);
    
    TestTextbook txt4 = new TestTextbook();
    txt4.setIsbn(ISBN);
    String TITLE4 = "The title with leading article";
    txt4.setTitle(TITLE4);

    try
    {
      setup.trackAdds();

      setup.add(txt);
      setup.add(txt2);
      setup.add(bib);

      Collection col = BibMaster.findTextbookByTitleAndISBN(TITLE, ISBN);
      assertEquals(TITLE, 1, col.size());
      BibMaster bm = (BibMaster) col.iterator().next();
      assertEquals(txt.getBibID(), bm.getBibID());

      // txt2 was given an ISSN through setIsbn, yet no textbook may be found for it.
      col = BibMaster.findTextbookByTitleAndISBN(TITLE, ISSN);
      assertEquals(0, col.size());
      
      // make sure we find it by its sortkey too.
      setup.add(txt3);
      
      col = BibMaster.findTextbookByTitleAndISBN(TITLE3, ISBN);
      assertEquals("verify we're finding using the sortkey", 1, col.size());

      // Its stored title sort key must be uppercased with the leading article dropped: "The title
      // with leading article" is stored as 'TITLE WITH LEADING ARTICLE'.
      setup.add(txt4);
      
      // let's make sure we remove the leading article
      assertEquals("Make sure we understand leading articles", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMaster where titlesortkey='TITLE WITH LEADING ARTICLE'"));
      col = BibMaster.findTextbookByTitleAndISBN(TITLE4, ISBN);
      assertEquals("verify leading articles work", 1, col.size());
      
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /** 
   * test finding textbooks by an ISBN.
   * @throws Exception
   */
  public void testFindTextbookByISBN() throws Exception
  {
    String ISBN = RandomHelper.getISBN();
    String ISSN = RandomHelper.getISSN();
    String TITLE = RandomHelper.getTitle();
    TestTextbook txt = new TestTextbook();
    txt.setIsbn(ISBN);
    txt.setTitle(TITLE);
    TestTextbook txt2 = new TestTextbook();
    txt2.setIsbn(ISSN);
    txt2.setTitle(TITLE);
    
    TestBib bib = new TestBib();
    bib.setIsbn(ISBN);
    bib.setTitle(TITLE);

    try
    {
      setup.trackAdds();

      setup.add(txt);
      setup.add(txt2);
      setup.add(bib);

      Collection col = BibMaster.findTextbookByISBN(ISBN);
      assertEquals(1, col.size());
      BibMaster bm = (BibMaster) col.iterator().next();
      assertEquals(txt.getBibID(), bm.getBibID());

      // The textbook stored with an ISSN in its ISBN field must not be returned.
      col = BibMaster.findTextbookByISBN(ISSN);
      assertEquals(0, col.size());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * make sure if we've got multiple ISBN fields we can find the textbook by either.
   * @throws Exception
   */
  public void testFindTextbookByISBNMultiple() throws Exception
  {
    String[] isbns = RandomHelper.getISBNs(2);
    String TITLE = RandomHelper.getTitle();
    // The textbook is built with both ISBNs, and a lookup by either one must return this same
    // record.
    TestTextbook txt = new TestTextbook(TITLE, isbns);

    try
    {
      setup.trackAdds();

      setup.add(txt);

      Collection col = BibMaster.findTextbookByISBN(isbns[0]);
      assertEquals(1, col.size());
      BibMaster bm = (BibMaster) col.iterator().next();
      assertEquals(txt.getBibID(), bm.getBibID());

      col = BibMaster.findTextbookByISBN(isbns[1]);
      assertEquals(1, col.size());
      bm = (BibMaster) col.iterator().next();
      assertEquals(txt.getBibID(), bm.getBibID());


    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * make sure if we've got multiple ISBN fields we can find the textbook by either.
   * @throws Exception
   */
  public void testFindTextbookByTitleISBNMultiple() throws Exception
  {
    String[] isbns = RandomHelper.getISBNs(2);
    String TITLE = RandomHelper.getTitle();
    // Title plus either ISBN must find the same single record.
    TestTextbook txt = new TestTextbook(TITLE, isbns);

    try
    {
      setup.trackAdds();

      setup.add(txt);


      Collection col = BibMaster.findTextbookByTitleAndISBN(TITLE, isbns[0]);
      assertEquals(1, col.size());
      BibMaster bm = (BibMaster) col.iterator().next();
      assertEquals(txt.getBibID(), bm.getBibID());

      col = BibMaster.findTextbookByTitleAndISBN(TITLE, isbns[1]);
      assertEquals(1, col.size());
      bm = (BibMaster) col.iterator().next();
      assertEquals(txt.getBibID(), bm.getBibID());


    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testTextbookMultipleISBNsPersist() throws Exception
  {
    Connection conn = setup.getConnection();
    try
    {
      setup.trackAdds();
      
      TestTextbook textbook = new TestTextbook();
      // With no ISBN, titlepeekisbn is stored as an empty string, not NULL, which is why the check
      // below compares with ''.
      textbook.setIsbn(null);
      setup.add(textbook);

      BibMaster t = BibMaster.findByPrimaryKey(textbook.getBibID());
      TextbookMarc marc = (TextbookMarc) t.retrieveMARCData();
      TextbookMarcVO marcVO = marc.getVO();

      assertEquals("Wrong titlepeek ISBN in database", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Bibmaster WHERE BibID = " + textbook.getBibID() + " AND titlepeekisbn = ''"));

      String[] ISBNS = RandomHelper.getISBNs(5);
      for(int i = 0; i < ISBNS.length; i++)
      {
        marcVO.addIsbn(ISBNS[i]);
      }

      marc = new TextbookMarc(marcVO);
      t.updateMARCData(marc);
      t = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(t);
      
      // The title peek ISBN is the first ISBN in the list, so after adding 5 it is ISBNS[0].
      assertEquals("Wrong titlepeek ISBN in database", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Bibmaster WHERE BibID = " + textbook.getBibID() + " AND titlepeekisbn = '" + ISBNS[0] + "'"));

      //Invalidate the entity and reload it to ensure the order is correct in the database
      EJBHelper.invalidateEntityCache(BibMaster.class, t.getBibID());
      
      t = BibMaster.findByPrimaryKey(textbook.getBibID());
      marc = (TextbookMarc) t.retrieveMARCData();
      marcVO = marc.getVO();
      // After the cache is cleared the record is read from the database, so the count and order
      // checked here are what was stored.
      assertEquals("Wrong number of ISBNS", ISBNS.length, marcVO.getIsbns().size());
      for(int i = 0; i < ISBNS.length; i++)
      {
        assertEquals("Wrong ISBN in position " + i, ISBNS[i], marcVO.getIsbns().get(i));
      }
      
      assertEquals("Wrong titlepeekISBN", ISBNS[0], t.getTitlePeekISBN());

      // After the first ISBN is dropped, the peek ISBN must move to the new first one, ISBNS[1],
      // and 5 - 1 = 4 ISBNs must remain in their original order.
      marcVO.getIsbns().remove(0);
      
      marc = new TextbookMarc(marcVO);
      t.updateMARCData(marc);
      t = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(t);
      
      assertEquals("Wrong titlepeek ISBN in database", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Bibmaster WHERE BibID = " + textbook.getBibID() + " AND titlepeekisbn = '" + ISBNS[1] + "'"));
      
      //Invalidate the entity and reload it to ensure the order is correct in the database
      EJBHelper.invalidateEntityCache(BibMaster.class, t.getBibID());

      t = BibMaster.findByPrimaryKey(textbook.getBibID());
      marc = (TextbookMarc) t.retrieveMARCData();
      marcVO = marc.getVO();
      // One ISBN was removed, so 5 - 1 = 4 remain, each shifted down one position.
      assertEquals("Wrong number of ISBNS", ISBNS.length - 1, marcVO.getIsbns().size());
      for(int i = 1; i < ISBNS.length; i++)
      {
        assertEquals("Wrong ISBN in position " + i, ISBNS[i], marcVO.getIsbns().get(i - 1));
      }
      
      assertEquals("Wrong titlepeekISBN", ISBNS[1], t.getTitlePeekISBN());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testTextbookBibHeadingsConstructedForISBN() throws Exception
  {
    Connection conn = setup.getConnection();
    try
    {
      setup.trackAdds();
      
      TestTextbook textbook = new TestTextbook();
      textbook.setIsbn(null);
      setup.add(textbook);
      
      // With no ISBN there are no headings yet, so every heading counted below comes from the
      // ISBNs: 5 ISBNs must give exactly 5 rows.
      assertEquals("Wrong number of bibheadings", 0L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + textbook.getBibID()));

      BibMaster t = BibMaster.findByPrimaryKey(textbook.getBibID());
      TextbookMarc marc = (TextbookMarc) t.retrieveMARCData();
      TextbookMarcVO marcVO = marc.getVO();

      String[] ISBNS = RandomHelper.getISBNs(5);
      for(int i = 0; i < ISBNS.length; i++)
      {
        marcVO.addIsbn(ISBNS[i]);
      }

      marc = new TextbookMarc(marcVO);
      t.updateMARCData(marc);
      t = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(t);
      
      assertEquals("Wrong number of bibheadings", 5L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + textbook.getBibID()));

      for(int i = 0; i < ISBNS.length; i++)
      {
        // Each ISBN must give exactly one tag 20 heading whose search key is the extended sortable
        // form and whose display key is the displayable form of that ISBN.
        String sortkey = new ISBN(ISBNS[i]).getSortableExtended();
        String displaykey = new ISBN(ISBNS[i]).getDisplayable();
        assertEquals("Wrong bibheading for ISBN " + i, 1L, DbUtil.getQueryCount(conn,
            "SELECT COUNT(*) FROM BibHeadings " +
            "WHERE BibID = " + textbook.getBibID() + " " +
            "AND searchKey = '" + sortkey + "'" +
            " AND DisplayKey = '" + displaykey + "'" +
            " AND collectiontype = " + 1 +
            " AND TagNumber = 20 AND TAGTYPE = 0 AND SiteID = 0" +
            " "));
      }

      marcVO.getIsbns().remove(0);
      
      marc = new TextbookMarc(marcVO);
      t.updateMARCData(marc);
      t = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(t);

      // The heading for the removed ISBN must be deleted, not left behind, leaving 4 of the
      // original 5.
      assertEquals("Wrong number of bibheadings", 4L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + textbook.getBibID()));

      for(int i = 1; i < ISBNS.length; i++)
      {
        String sortkey = new ISBN(ISBNS[i]).getSortableExtended();
        String displaykey = new ISBN(ISBNS[i]).getDisplayable();
        assertEquals("Wrong bibheading for ISBN " + i, 1L, DbUtil.getQueryCount(conn,
            "SELECT COUNT(*) FROM BibHeadings " +
            "WHERE BibID = " + textbook.getBibID() + " " +
            "AND searchKey = '" + sortkey + "'" +
            " AND DisplayKey = '" + displaykey + "'" +
            " AND collectiontype = " + 1 +
            " AND TagNumber = 20 AND TAGTYPE = 0 AND SiteID = 0" +
            " "));
      }
      
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testTextbookHeadingsIncludesOnlyTextbooks() throws Exception
  {
    Connection conn = setup.getConnection();
    try
    {
      setup.trackAdds();
      
      TestTextbook textbook = new TestTextbook();
      setup.add(textbook);
      
      TestBib librarybook = new TestBib();
      setup.add(librarybook);
      
      TestSiteMedia mediaSite = new TestSiteMedia();
      setup.add(mediaSite);
      TestBib mediabib = new TestBib();
      setup.add(mediabib, mediaSite);
      
      // These counts run over whole tables, so they hold only while no other bibs are in the test
      // database. The textbook must appear only in TextbookHeadings, the library bib only in
      // LibraryHeadings, and the bib added under the media site only in MediaHeadings.
      assertEquals("Wrong number of textbookheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookHeadings"));
      assertEquals("Wrong number of textbookheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookHeadings WHERE BibID = " + textbook.getBibID()));
      
      assertEquals("Wrong number of libraryheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(Distinct BibID) FROM LibraryHeadings"));
      // getQueryCount returns the single value of the query, so here it reads the one distinct
      // BibID rather than a count. This works only because the line above proved there is exactly
      // one.
      assertEquals("Wrong number of libraryheadings", librarybook.getBibID().longValue(), DbUtil.getQueryCount(conn, "SELECT Distinct BibID FROM LibraryHeadings"));

      assertEquals("Wrong number of mediaheadings", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(Distinct BibID) FROM MediaHeadings"));
      assertEquals("Wrong number of mediaheadings", mediabib.getBibID().longValue(), DbUtil.getQueryCount(conn, "SELECT Distinct BibID FROM MediaHeadings WHERE BibID = " + mediabib.getBibID()));
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testMultipleISBNTestTextbook() throws Exception
  {
    try
    {
      setup.trackAdds();

      String[] myISBNs = RandomHelper.getISBNs(4);
      String tbTitle = RandomHelper.getTitle();
      // All four ISBNs must be stored, in the order given, with the title unchanged.
      TestTextbook textbook = new TestTextbook(tbTitle, myISBNs);
      setup.add(textbook);      
  
      
      BibMaster t = BibMaster.findByPrimaryKey(textbook.getBibID());
      TextbookMarc marc = (TextbookMarc) t.retrieveMARCData();
  
      TextbookMarcVO marcVO = marc.getVO();
      assertEquals("Title didn't match", tbTitle, marcVO.getTitle());

      assertEquals("Wrong number of ISBNs", myISBNs.length, marcVO.getIsbns().size());
      
      for (int i = 0; i < myISBNs.length; i++)
      {
        assertEquals("Wrong ISBN", myISBNs[i], marcVO.getIsbns().get(i));
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }
}
