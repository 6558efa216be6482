package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateVopacSubjectsJoblet;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;

@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {
  private static EntityTestSetup setup = null;


  public void testBibHeadingsIncludesSubtitleIn2000Tag() throws Exception
  {
    try
    {
      setup.trackAdds();
      
      TestBib bib = new TestBib();
      bib.setTitle(RandomHelper.getTitle("", 40));
      bib.subtitle = "My subtitle";
      setup.add(bib);
      
      TestBib bib2 = new TestBib();
      bib2.setTitle(bib.getTitle());
      bib2.subtitle = "Other subtitle";
      bib2.setAuthor(bib.getAuthor());
      setup.add(bib2);
      
      TestBib bib3 = new TestBib();
      bib3.setTitle(bib.getTitle());
      bib3.subtitle = bib.subtitle;
      bib3.setAuthor(bib.getAuthor());
      setup.add(bib3);
      
      
      TestQuiz quiz = TestQuiz.makeFABQuiz(1L, bib);      
      setup.add(quiz);

      TestQuiz userQuiz = TestQuiz.makeUserQuiz(1L, bib);
      setup.add(userQuiz);
      
      assertEquals("Should not have a quiz bib join for bib, because of matching isbn",
          1, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.getBibID() +
          " AND quizID = " + quiz.getQuizID()));
      
      assertEquals("Should not have a user quiz bib join for bib",
          1, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib.getBibID() +
          " AND quizID = " + userQuiz.getQuizID()));
      
      long count = DbUtil.getQueryCount(setup.getConnection(),
          "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib2.getBibID() +
          " AND quizID = " + quiz.getQuizID());
      
      assertEquals("Should not have a quiz bib join for bib2, because of different subtitle",
                   0, count);
      
      // bib3 copies title, author and subtitle from bib, yet no join to the FAB quiz is expected,
      // so those three fields alone do not link a bib to this quiz.
      assertEquals(
          "Should not have a quiz bib join for bib3, because current quizzes do not include subtitle in quiz headings",
          0,
          DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT count(*) FROM QuizBibBySiteView WHERE bibID = " + bib3.getBibID() +
          " AND quizID = " + quiz.getQuizID()));
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testBibHeadingsAuthorHeadingsForVopacNarrowing() throws Exception
  {
    Long bibID = null;
    // AUTHORS, TAG_NUMBERS and BIRTH are read by the same index and must stay the same length;
    // each index becomes one author tag with $a and $d.
    final String[] AUTHORS = {"\u00fd\u015f", "Jones, Norah", "Hua, Dwayne", "Keach, Chris",
        "Spears, Brian", "Simmons, Neal"};
    final int[] TAG_NUMBERS = {100, 110, 111, 700, 710, 711};
    final String[] BIRTH = {"1945", "1923", "1967", "1984", "1999", "2001"};
    
    try
    {
      setup.trackAdds();
      
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ',
          new Subfield('a', RandomHelper.getTitle())));
      for(int i=0; i<BIRTH.length; i++)
      {
        marc.addTag(BibMarc.createNewSubFieldTag(TAG_NUMBERS[i], ' ', ' ',
            new char[] {'a', 'd'}, new String[] {AUTHORS[i], BIRTH[i]}));
      }
      BibMaster bib = BibMaster.createBibMaster(false, 0);
      // The ID is taken before the write so the finally block can remove the bib even if a later
      // step fails.
      bibID = bib.getBibID();
      bib.updateMARCData(marc);
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      
      // Six author tags give six TagType 7 headings, one per tag.
      assertEquals(6, DbUtilCommon.getQueryCount(setup.getConnection(),
          "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 7));
      
      for(int i=0; i<BIRTH.length; i++)
      {
        // The expected SearchKey is built with the same makeSortKey call and the same limit of
        // 150.
        String searchKey = StringHelper.makeSortKey(AUTHORS[i], 150);
        // DisplayKey must equal $a alone, without $d: tag 110 with "Jones, Norah" and "1923" gives
        // DisplayKey 'Jones, Norah'. N'' literals keep non-ASCII names intact in the comparison.
        // The values are concatenated into the SQL, so they must not contain a single quote.
        String sql = "Select count(*) from BibHeadings "
          + "WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 7
          + " AND SearchKey = N'" + searchKey + "'"
          + " AND tagNumber = " + TAG_NUMBERS[i]
          + " AND DisplayKey = N'" + AUTHORS[i] + "'"
          + " AND CollectionType = " + 0
          + " AND SiteID = 0";
        
        assertEquals("iteration #" + i, 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
      }
      
      assertEquals(6, DbUtilCommon.getQueryCount(setup.getConnection(),
          "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 2));
    }
    finally
    {
      // The bib was created through BibMaster rather than setup.add, so it is removed by ID here.
      TestBibHelper.removeBib(bibID);
      setup.removeAdds();
    }
  }
  
  public void testBibHeadingsAuthorHeadingsDoesNotUseSubfieldE() throws Exception
  {
    Long bibID = null;
    final String AUTHOR = "Jones, Norah";
    final String AUTHOR_E = "illustrator";
    final int TAG_NUMBER = 100;
    
    try
    {
      setup.trackAdds();
      
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ',
          new Subfield('a', RandomHelper.getTitle())));
      marc.addTag(BibMarc.createNewSubFieldTag(100, ' ', ' ', new Subfield[] {
          new Subfield('a', AUTHOR), new Subfield('e', AUTHOR_E)}));
      BibMaster bib = BibMaster.createBibMaster(false, 0);
      bibID = bib.getBibID();
      bib.updateMARCData(marc);
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      
      // Subfield $e must not appear in either heading: both DisplayKeys equal "Jones, Norah"
      // without "illustrator".
      assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
          "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 7
          + " AND DisplayKey=N'" + AUTHOR + "'"));
      
      assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
          "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 2
          + " AND DisplayKey=N'" + AUTHOR + "'"));
      
    }
    finally
    {
      TestBibHelper.removeBib(bibID);
      setup.removeAdds();
    }
  }
  
  public void testBibHeadings245CDoesNotProduceVopacAuthorTag() throws Exception
  {
    Long bibID = null;
    final String AUTHOR = "Jones, Norah";
    final String TITLE = RandomHelper.getTitle();
    
    try
    {
      setup.trackAdds();
      
      BibMarc marc = new BibMarc(2);
      SubfieldTag tag245 = BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {'a', 'c'}, new String[] {TITLE, "Jones, Norah"});
      marc.addTag(tag245);
      BibMaster bib = BibMaster.createBibMaster(false, 0);
      bibID = bib.getBibID();
      bib.updateMARCData(marc);
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      
      // A name in 245 $c must not produce a TagType 7 heading.
      assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(),
          "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 7));
      
      assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
          "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 2));
      
    }
    finally
    {
      TestBibHelper.removeBib(bibID);
      setup.removeAdds();
    }
  }
  
  public void testBibHeadingsDoesNOtBuildEmptyVopacHeadings() throws Exception
  {
    Long bibID = null;
    final int TAG_NUMBER = 100;
    
    try
    {
      setup.trackAdds();
      
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ',
          new Subfield('a', RandomHelper.getTitle())));
      // One 100 tag has only $d and the other has an empty $a with $d; neither may yield a TagType
      // 7 heading.
      marc.addTag(BibMarc.createNewSubFieldTag(100, ' ', ' ', 'd', "1945"));
        
      marc.addTag(BibMarc.createNewSubFieldTag(100, ' ', ' ',
          new char[] {'a', 'd'}, new String[] {"", "1996"}));
      BibMaster bib = BibMaster.createBibMaster(false, 0);
      bibID = bib.getBibID();
      bib.updateMARCData(marc);
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      
      assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(),
          "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
          + " AND TagType = " + 7));
      
    }
    finally
    {
      TestBibHelper.removeBib(bibID);
      setup.removeAdds();
    }
  }

  public void testAddOrModifyBibMasterCreatesPendingVopacSubjectEntries() throws Exception
  {
    Connection conn = setup.getConnection();
    Long bibID = null;
    
    try
    {
      setup.trackAdds();
      // Disabled for this context while pending rows are counted, and re-enabled in the finally
      // block.
      UpdateVopacSubjectsJoblet.disableForMyContext();
      
      // Textbooks, assets and media bibs must not create pending rows; only the regular bib below
      // does.
      TestTextbook textbook = new TestTextbook();
      setup.add(textbook);
      long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
          + textbook.getBibID()); 
      assertEquals("A pending record should not exist for textbook", 0, count);
      
      TestAsset asset = TestAsset.getInstance();
      setup.add(asset);
      count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
          + asset.getBibID());
      assertEquals("A pending record should not exist for asset", 0, count);

      TestSiteMedia mediaSite = new TestSiteMedia();
      setup.add(mediaSite);
      TestBib mediaBib = new TestBib();
      setup.add(mediaBib, mediaSite);
      count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
          + mediaBib.getBibID());
      assertEquals("A pending record should not exist for media", 0, count);
      
      TestBib bib = new TestBib();
      // Subject is cleared so the 650 tag is the bib's only subject entry.
      bib.subject = null;
      bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0', 'a', "Subject1"));
      setup.add(bib);
      
      bibID = bib.getBibID();
      count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
          + bib.getBibID());
      assertEquals("A pending record should exist", 1, count);
      
      BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
      BibMarc marc = bm.retrieveMARCData();
      marc.addTag(BibMarc.createNewSubFieldTag(610, '0', '0', 'a', "Subject2"));
      bm.updateMARCData(marc);
      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
      
      count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject WHERE BibID = "
          + bib.getBibID());
      // Adding a 610 and forcing a write raises the count from 1 to 2.
      assertEquals("A pending record should exist", 2, count);
    }
    finally
    {
      setup.removeAdds();
      
      // Pending rows are deleted directly; bibID stays null if the bib was never added.
      if (bibID != null)
      {
        try
        {
          DbUtil.executeUpdate(conn,
              "DELETE FROM PendingVopacSubject WHERE bibID = " + bibID);
        }
        catch (Exception ex)
        {
          // Cleanup is best effort; failures are ignored
        }
      }
      
      UpdateVopacSubjectsJoblet.enableForMyContext();
    }
  }

  
  public static void testRPSBibheadingOnlyForBookAndEbook() throws Exception
  {
    Connection conn = setup.getConnection();
    String TITLE = RandomHelper.getTitle();
    String AUTHOR = RandomHelper.getAuthor();
        
    try
    {
      setup.trackAdds();
      TestBib[] bibs = TestBib.createArray(18);
      
      // Index 0 is left unused so that each index equals the bib type it sets, 1 through 17.
      for (int i = 1; i <= 17; i++)
      {
        // Series is cleared because a series tag suppresses the 2000 heading (see
        // testNoRPSBibheadingIfSeriesTag), which would hide the bib type rule.
        bibs[i].series = null;
        bibs[i].setBibType(i);
        bibs[i].setTitle(TITLE);
        bibs[i].setAuthor(AUTHOR);
        setup.add(bibs[i]);
      }

      // The quiz has no standard numbers and uses the same TITLE and AUTHOR as the bibs.
      TestQuiz quiz = TestQuiz.makeFABQuiz(2L, "123",
          20L, 165L, "MG", AUTHOR, TITLE, new StandardNumber[0]);
      setup.add(quiz);
      
      String sql = null;
      long count = 0;
      for (int i = 1; i <= 17; i++)
      {
        sql = "SELECT COUNT(*) FROM BibHeadings WHERE bibID = " + bibs[i].getBibID() + 
        " AND TagNumber = " + 2000;
        count = DbUtil.getQueryCount(conn, sql);
        // Only bib types 2, 4 and 12 get a TagNumber 2000 heading; the other 14 must have none.
        if (bibs[i].getBibType() == 2 ||
            bibs[i].getBibType() == 4 ||
            bibs[i].getBibType() == 12)
        {
          assertEquals("Should find RPS title author heading for bibtype = " + i, 1, count);
        }
        else
        {
          assertEquals("Should find no RPS title author heading for bibtype = " + i, 0, count);
        }
      }
      sql = "SELECT COUNT(*) FROM QuizBibBySiteView WHERE siteID = " + setup.getSiteID();
      count = DbUtil.getQueryCount(conn, sql);
      // All 17 bibs share TITLE and AUTHOR with the quiz, but only the three with a 2000 heading
      // are expected to join it.
      assertEquals("Wrong number of quizzes", 3, count);
    }
    finally
    {
      setup.removeAdds();
    }
  }

  public static void testNoRPSBibheadingIfSeriesTag() throws Exception
  {
    Connection conn = setup.getConnection();
    
    try
    {
      int[] SERIES_TAGS =  new int[] {400, 410, 411, 440, 490};
      setup.trackAdds();
      TestBib[] bibs = TestBib.createArray(SERIES_TAGS.length);
      
      for (int i = 0; i < bibs.length; i++)
      {
        bibs[i].series = null;
        // Each bib gets a different series tag, one of 400, 410, 411, 440 and 490, so every series
        // tag number is checked.
        bibs[i].addSubfieldTagToList(BibMarc.createNewSubFieldTag(SERIES_TAGS[i],
            ' ', ' ', 'a', "Series"));
        // ISBNs are cleared and bibs 1 to 4 copy the title and author of bibs[0], so title and
        // author are what they share with the quiz.
        bibs[i].isbn = null;
        if (i != 0)
        {
          bibs[i].setTitle(bibs[0].getTitle());
          bibs[i].setAuthor(bibs[0].getAuthor());
        }
      }
      // All bibs are added in one call, after every series tag is in place.
      setup.add(bibs);
      
      TestQuiz quiz = TestQuiz.makeFABQuiz(2L, bibs[0]);     
      setup.add(quiz);
      
      // noSeries matches bibs[0] on title and author but has no series tag; it alone should get
      // the 2000 heading, and the site should have exactly one quiz join.
      TestBib noSeries = new TestBib();
      noSeries.series = null;
      noSeries.setTitle(bibs[0].getTitle());
      noSeries.setAuthor(bibs[0].getAuthor());
      setup.add(noSeries);
      
      for (int i = 0; i < bibs.length; i++)
      {
        String sql = "SELECT COUNT(*) FROM BibHeadings WHERE bibID = " + bibs[i].getBibID() + 
            " AND TagNumber = " + 2000;
        long count = DbUtil.getQueryCount(setup.getConnection(), sql);
        assertEquals("Should find no RPS title author heading", 0, count);
      }
      
      String sql = "SELECT COUNT(*) FROM BibHeadings WHERE bibID = "
        + noSeries.getBibID() + " AND TagNumber = " + 2000;
      long count = DbUtil.getQueryCount(conn, sql);
      assertEquals("Should find RPS title author heading when no Series", 1, count);
      
      sql = "SELECT COUNT(*) FROM QuizBibBySiteView WHERE siteID = "
        + setup.getSiteID();
      count = DbUtil.getQueryCount(conn, sql);
      assertEquals("Wrong number of quizzes", 1, count);
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  
  
  
  public static void testRPSBibheadingRespectsSystemProperty() throws Exception
  {
    String TITLE = RandomHelper.getTitle();
    String AUTHOR = RandomHelper.getAuthor();
    Connection conn = setup.getConnection();
    try
    {
      setup.trackAdds();
      
      // The property is added before the quiz and bib so it is already in effect when they are
      // written.
      setup.add(new TestSystemProperty("LIMIT_TITLEAUTHOR_QUIZ_MATCHING", "false"));
      
      TestQuiz quiz = TestQuiz.makeFABQuiz(2L, "123",
          20L, 165L, "MG", AUTHOR, TITLE, new StandardNumber[0]);
      setup.add(quiz);
      
      TestBib bib = new TestBib();
      // Bib type 17 gets no 2000 heading in testRPSBibheadingOnlyForBookAndEbook, so the join
      // asserted below depends on LIMIT_TITLEAUTHOR_QUIZ_MATCHING being false.
      bib.setBibType(17);
      bib.setTitle(TITLE);
      bib.setAuthor(AUTHOR);
      
      setup.add(bib);
      
      String sql = "SELECT COUNT(*) FROM QuizBibBySiteView WHERE siteID = " + setup.getSiteID() +
        " AND bibID = " + bib.getBibID();
      long count = DbUtil.getQueryCount(conn, sql);
      assertEquals("Wrong number of quizzes", 1, count);
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  // With no retries the forced deadlock makes the rebuild fail;
  // with one retry the rebuild is expected to succeed
  public static void testDeleteHeadings_RetryIfDeadlock() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestBib bib = new TestBib();
      setup.add(bib);
      BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
      
      // Make BibMaster simulate a deadlock
      UserContext.setTestProperty("PROPERTY_THROW_DEADLOCK_TEST_ONL", "x"); 
      // With zero retries the simulated deadlock must surface as an exception.
      TestSystemProperty prop = new TestSystemProperty("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY", 0L);
      setup.add(prop);
      // fail() throws an Error, not an Exception, so the catch below does not swallow it; only an
      // exception from the rebuild lets the test pass this point.
      try
      {
        bm.rebuildMarcHeadingAndQuizLinks_TESTINGONLY();
        fail("Should have blown a sql exception");
      }
      catch (Exception ex)
      {
      }
      
      // The deadlock flag is set again before the second rebuild, which with one retry must finish
      // without throwing.
      UserContext.setTestProperty("PROPERTY_THROW_DEADLOCK_TEST_ONL", "x"); 
      prop = new TestSystemProperty("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY", 1L);
      setup.add(prop);
      bm.rebuildMarcHeadingAndQuizLinks_TESTINGONLY();
    }
    finally
    {
      setup.removeAdds();
      // The retry setting is also removed by name so neither value stays set for later tests.
      EntityTestSetup.removeTestingSystemProperty("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY");
    }
  }

  public void testBibMasterArchiveUpdateEBookField() throws Exception
  {
    Connection conn = setup.getConnection();
    
    TestBibAndCopy tbRegular = new TestBibAndCopy();
    
    TestAudit audit = TestAudit.create(3);
    TestAudit audit2 = TestAudit.create(3);
    
    try
    {
      setup.trackAdds();
      
      setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
      TestConfigSite configSite = TestConfigSite.getCurrentSite(setup.getSiteID());
      
      configSite.setCustomerNumber("2857187");
      setup.add(configSite);
      
      setup.add(tbRegular);
      audit.setBibID(tbRegular.getBibID());
      audit.setCopyID(tbRegular.getCopyID());
      setup.add(audit);
      
      TestLegacyLanvalixEBook eBook = TestLegacyLanvalixEBook.createLanvalixEBook("31")
          .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "7",
              new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
                  TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
      setup.add(eBook);
      
      audit2.setBibID(eBook.getBibID());
      audit2.setCopyID(eBook.getCopyID(0, 0));
      setup.add(audit2);
      // Each bib has one archive row; the LanvalixEBook flag is 0 for the regular bib and 1 for the
      // eBook.
      assertEquals(1,
          DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE LanvalixEBook = 0 AND BibID = " + tbRegular.getBibID()));
      assertEquals(1,
          DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE LanvalixEBook = 1 AND BibID = " + eBook.getBibID()));
      
      // make tbRegular now look like eBook
      BibMarc marc = BibMaster.findByPrimaryKey(eBook.getBibID()).retrieveMARCData();
      // Copying the eBook's MARC onto the regular bib must set its archive flag to 1 while keeping
      // a single row.
      BibMaster b = BibMaster.findByPrimaryKey(tbRegular.getBibID());
      b.updateMARCData(marc);
      // The forced write makes the change reach BibMasterArchive before the count.
      b = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(b);
      
      assertEquals(1,
          DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE LanvalixEBook = 1 AND BibID = " + tbRegular.getBibID()));
    }
    finally
    {
      setup.removeAdds();
    }
  }
}
