package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;

import javax.ejb.FinderException;

@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
   private static EntityTestSetup setup = null;

   /**
    * User-defined quizzes are linked to the bib by its ID. FAB quizzes carry only standard numbers
    * and link through the bib's LCCN and ISBN headings. The test checks those links after each
    * MARC update and then checks which quizzes survive removal of the bib.
    */
   public void testDeleteUpdateTitlesWithCustomQuizez() throws Exception
   {
      Connection conn = setup.getConnection();
      final String MATCHING_LCCN = RandomHelper.getLCCN();
      final String MATCHING_ISBN = RandomHelper.getISBN();
      try
      {
         // Tracking starts before anything is added, so that removeAdds in the finally block can
         // take out the bib and all four quizzes even if an assertion fails midway.
         setup.trackAdds();
         TestBib bibWithQuizzes = new TestBib();
         bibWithQuizzes.setLccn(MATCHING_LCCN);
         setup.add(bibWithQuizzes);
         TestQuiz quiz1 = TestQuiz.makeUserQuiz(1L, "USER DEFINED", 0L, 0L,
                  "DUMMY", bibWithQuizzes.author, bibWithQuizzes.getTitle(),
                  bibWithQuizzes.getBibID());
         setup.add(quiz1);
         TestQuiz quiz2 = TestQuiz.makeUserQuiz(2L, "USER DEFINED", 0L, 0L,
                  "DUMMY", bibWithQuizzes.author, bibWithQuizzes.getTitle(),
                  bibWithQuizzes.getBibID());
         setup.add(quiz2);
         // quiz3 matches the bib's LCCN, which the bib carries from the start. quiz4 matches an
         // ISBN that the bib does not have until tag 20 is added below.
         TestQuiz quiz3 = TestQuiz.makeFABQuiz(1L, RandomHelper.getChars(10),
                  0L, 0L, "NON USER DEFINED", null, null,
                  new StandardNumber[] {
                     new LCCN(MATCHING_LCCN)});
         setup.add(quiz3);
         TestQuiz quiz4 = TestQuiz.makeFABQuiz(2L, RandomHelper.getChars(10),
                  0L, 0L, "NON USER DEFINED", null, null,
                  new StandardNumber[] {
                     new ISBN(MATCHING_ISBN)});
         setup.add(quiz4);
         long count = DbUtilCommon.getQueryCount(
                  conn,
                  "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                           + quiz1.getQuizID() + ", " + quiz2.getQuizID()
                           + ") " + "AND BibID = "
                           + bibWithQuizzes.getBibID());
         assertEquals("User Defined Quizzes should still be linked "
                  + "after an update", 2L, count);
         // Only quiz3 is linked here, because the bib has the LCCN but no ISBN yet; that makes the
         // expected count 1.
         count = DbUtilCommon.getQueryCount(
                  conn,
                  "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                           + quiz3.getQuizID() + ", " + quiz4.getQuizID()
                           + ") " + "AND BibID = "
                           + bibWithQuizzes.getBibID());
         assertEquals("User Defined Quizzes should still be linked "
                  + "after an update", 1L, count);
         BibMarc marc;
         BibMaster bm;
         // The bib is reloaded and its stored MARC is edited, so the update goes through BibMaster
         // and its heading processing rather than through the TestBib helper.
         bm = BibMaster.findByPrimaryKey(bibWithQuizzes.getBibID());
         marc = bm.retrieveMARCData();
         // Adding tag 20 with the matching ISBN should link quiz4 on update, which raises the FAB
         // count from 1 to 2.
         marc.addTag(marc.createSubfieldTag(20,
                  ' ', ' ',
                  new Subfield('a', MATCHING_ISBN)));
         bm.updateMARCData(marc);
         // The returned entity replaces bm, and later updates and the remove act on it. The counts
         // that follow read the database through conn, so the update has to be written before
         // those queries run.
         bm =
                  (BibMaster) EJBHelper
                           .updateAndForceWriteTestOnly(bm);
         count =
                  DbUtilCommon.getQueryCount(conn,
                           "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                    + quiz1.getQuizID()
                                    + ", "
                                    + quiz2.getQuizID()
                                    + ")"
                                    + " AND BibID = "
                                    + bibWithQuizzes.getBibID());
         assertEquals("User Defined Quizzes should still be linked "
                  + "after an update", 2L, count);
         count =
                  DbUtilCommon.getQueryCount(conn,
                           "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                    + quiz3.getQuizID()
                                    + ", "
                                    + quiz4.getQuizID()
                                    + ") "
                                    + "AND BibID = "
                                    + bibWithQuizzes.getBibID());
         assertEquals("FAB Online quizzes should be linking up "
                  + "through the headings", 2L, count);
         // Removing both tag 10 and tag 20 drops every heading the FAB quizzes match on, so their
         // count falls to 0. The user-defined links, tied by bib ID, stay at 2.
         marc.deleteTag(10);
         marc.deleteTag(20);
         bm.updateMARCData(marc);
         bm =
                  (BibMaster) EJBHelper
                           .updateAndForceWriteTestOnly(bm);
         count =
                  DbUtilCommon.getQueryCount(conn,
                           "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                                    + quiz1.getQuizID()
                                    + ", "
                                    + quiz2.getQuizID()
                                    + ") "
                                    + "AND BibID = "
                                    + bibWithQuizzes.getBibID());
         assertEquals("User Defined Quizzes should still be linked "
                  + "after an update", 2L, count);
         count = DbUtilCommon.getQueryCount(conn,
                  "SELECT COUNT(*) FROM QuizBibMasterJoin  WHERE QuizID IN ("
                           + quiz3.getQuizID() + ", " + quiz4.getQuizID()
                           + ") " + "AND BibID = "
                           + bibWithQuizzes.getBibID());
         assertEquals("User Defined Quizzes should still be linked "
                  + "after an update", 0L, count);
         // Both headings are restored before removal, so the deletion check below runs while the
         // FAB quizzes are linked. This shows that the link alone does not cause them to be
         // deleted.
         marc.addTag(marc.createSubfieldTag(10,
                  ' ', ' ',
                  new Subfield('a', MATCHING_LCCN)));
         marc.addTag(marc.createSubfieldTag(20,
                  ' ', ' ',
                  new Subfield('a',
                           MATCHING_ISBN)));
         bm.updateMARCData(marc);
         bm =
                  (BibMaster) EJBHelper
                           .updateAndForceWriteTestOnly(bm);
         // Removing the bib should delete the user-defined quiz rows from QuizData and keep both
         // FAB quiz rows.
         bm.remove();
         count =
                  DbUtilCommon.getQueryCount(conn,
                           "SELECT COUNT(*) FROM QuizData WHERE QuizID IN ("
                                    + quiz1.getQuizID()
                                    + ", " + quiz2.getQuizID() + ")");
         assertEquals("User Defined Quizzes should have been deleted", 0L,
                  count);
         count =
                  DbUtilCommon.getQueryCount(conn,
                           "SELECT COUNT(*) FROM QuizData WHERE QuizID IN ("
                                    + quiz3.getQuizID()
                                    + ", " + quiz4.getQuizID() + ")");
         assertEquals("Non User Defined quizzes should not be deleted", 2L, count);
      } finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * The record is stored, and then only its material type is changed to 3. LCCN and title still
    * agree, so the lookup is expected to fail on material type alone.
    */
   public void testMaterialTypeMatchOnStrictMatching() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_LCCN = RandomHelper.getLCCN();
      final String TEST_TITLE = RandomHelper.getTitle();
      try
      {
         BibMarc marc = new BibMarc(2);
         marc.addTag(marc.createSubfieldTag(
            10, 
            ' ', 
            ' ', 
            'a',
            TEST_LCCN));
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
         bibID = setup.addBib(siteID, marc);
         marc.setMaterialType(3);
         try
         {
            BibMaster.findByStrictMatchingRules(marc, 
               null, 0, false);
            fail("Should not have found since material types did not match");
         }
         catch (FinderException fex)
         { /* expected */ }
         
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
      }      
   }
   
   /**
    * A subtype tag is added only after the bib is stored, so the subtype is present on the
    * incoming side only. Strict matching is expected to find nothing.
    */
   public void testMaterialSubTypeMatchOnStrictMatchingSkipsWhenOnlyIncomingHasSubType() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_LCCN = RandomHelper.getLCCN();
      final String TEST_TITLE = RandomHelper.getTitle();
      try
      {
         setup.trackAdds();
         BibMarc marc = new BibMarc(5);
         marc.addTag(marc.createSubfieldTag(
            10, 
            ' ', 
            ' ', 
            'a',
            TEST_LCCN));
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
         bibID = setup.addBib(siteID, marc);
         marc.addTag(marc.createBibSubTypeTag("DVD"));
         try
         {
            BibMaster.findByStrictMatchingRules(marc, 
               null, 0, false);
            fail("Should not have found since material subtypes did not match");
         }
         catch (FinderException fex)
         { /* expected */ }
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
         setup.removeAdds();
      }
   }
   
   /**
    * The stored bib has the "DVD" subtype, and the incoming record has every subtype tag deleted
    * before the lookup. Strict matching is expected to find nothing.
    */
   public void testMaterialSubTypeMatchOnStrictMatchingSkipsWhenOnlyExistingHasSubType() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_LCCN = RandomHelper.getLCCN();
      final String TEST_TITLE = RandomHelper.getTitle();
      try
      {
         setup.trackAdds();
         BibMarc marc = new BibMarc(5);
         marc.addTag(marc.createSubfieldTag(
            10, 
            ' ', 
            ' ', 
            'a',
            TEST_LCCN));
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
         marc.addTag(marc.createBibSubTypeTag("DVD"));
         bibID = setup.addBib(siteID, marc);
         marc.deleteAllBibSubTypeTags();
         try
         {
            BibMaster.findByStrictMatchingRules(marc, 
               null, 0, false);
            fail("Should not have found since material subtypes did not match");
         }
         catch (FinderException fex)
         { /* expected */ }
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
         setup.removeAdds();
      }
   }
   
   /**
    * Both sides carry the same "Filmstrip" subtype, so a FinderException fails the test. The ID of
    * the returned bib is not checked, so any match passes.
    */
   public void testMaterialSubTypeMatchOnStrictMatchingSkipsWhenBothExistingAndIncomingHaveSubType() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_LCCN = RandomHelper.getLCCN();
      final String TEST_TITLE = RandomHelper.getTitle();
      try
      {
         setup.trackAdds();
         BibMarc marc = new BibMarc(5);
         marc.addTag(marc.createSubfieldTag(
            10, 
            ' ', 
            ' ', 
            'a',
            TEST_LCCN));
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
         marc.addTag(marc.createBibSubTypeTag("Filmstrip"));
         bibID = setup.addBib(siteID, marc);
         try
         {
            BibMaster.findByStrictMatchingRules(marc, 
               null, 0, false);
         }
         catch (FinderException fex)
         {
            fail("Should have found since material subtypes match");
         }
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
         setup.removeAdds();
      }
   }
   
   /**
    * The whole file is read with a single read call, and the assertion requires that call to
    * return the full length. The length is cast to int, which limits the resource to files under 2
    * GB.
    */
   public void testMaterialTypeMatchOnStrictMatchingPhase2() throws Exception
   {
      // Only checks that strict matching of this record does not fail.
      String MARC_INPUT_FILE_NAME = "com/lanvalix/fsc/destiny/entity/data/duplicateebooks.001";
      String resourceFileName = DestinyFileHelper.locateResource(getClass(), MARC_INPUT_FILE_NAME);
      File resourceFile = new File(resourceFileName);
      FileInputStream input = new FileInputStream(resourceFile);
      byte[] marcBytes = new byte[(int) resourceFile.length()];
      assertEquals(
         "ops did not read the whole file",
         (int) resourceFile.length(),
         input.read(marcBytes));
      BibMarc marcRec = new BibMarc();
      // initialize must return 0 for the record to count as imported.
      assertEquals(
         "We should be able to import this marc record",
         0,
         marcRec.initialize(marcBytes));
      
      Long bibID = null;
      Long siteID = setup.getSiteID();
      try
      {
         BibMaster bib = BibMaster.createBibMaster(false);
         bib.updateMARCData(marcRec, true);
         bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
         BibMasterSpecs.attachSite(bib.getBibID(), siteID);
         // bibID is set only after the site is attached. If an earlier step throws, the finally
         // block passes null to removeBib.
         bibID = bib.getBibID();
         // No assertion follows. The test fails only if this lookup or one of the earlier steps
         // throws.
         bib = BibMaster.findByStrictMatchingRules(marcRec, null, 0, false);
      }
      finally
      {
         FileHelper.closeNoThrow(input);
         TestBibHelper.removeBib(bibID);
      }
   }

   /**
    * No LCCN is present here, so a match can come only from the title. The lookup is expected to
    * fail because material type 3 differs from the stored record.
    */
   public void testMaterialTypeMatchOnRelaxedMatching() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_TITLE = RandomHelper.getTitle();
      try
      {
         BibMarc marc = new BibMarc(2);
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
         bibID = setup.addBib(siteID, marc);
         marc.setMaterialType(3);
         try
         {
            BibMaster.findByRelaxedMatchingRules(marc, 
               null, 0);
            fail("Should not have found since material types did not match");
         }
         catch (FinderException fex)
         { /* expected */ }
         
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
      }      
   }         
   
   /**
    * Three cases are covered. A missing author on the incoming record still matches, and a
    * different author does not. Finally the author is removed from the stored record, and it must
    * then match an incoming record that has one.
    */
   public void testAuthorOnStrictMatching() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_LCCN = RandomHelper.getLCCN();
      final String TEST_TITLE = RandomHelper.getTitle();
      final String TEST_AUTHOR_1 = RandomHelper.getAuthor();
      final String TEST_AUTHOR_2 = RandomHelper.getAuthor();
      try
      {
         BibMarc marc = new BibMarc(2);
         marc.addTag(marc.createSubfieldTag(
            10, 
            ' ', 
            ' ', 
            'a',
            TEST_LCCN));
         marc.addTag(marc.createSubfieldTag(
            100, 
            ' ', 
            ' ',
            'a',
            TEST_AUTHOR_1));
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
            
         bibID = setup.addBib(siteID, marc);
         
         // test empty author
         marc.deleteTag(100);
         BibMaster bib = 
            BibMaster.findByStrictMatchingRules(marc, null, 0, false);
         assertEquals(bibID, bib.getBibID());  

         // test different author
         marc.addTag(marc.createSubfieldTag(
            100, 
            ' ', 
            ' ',
            'a',
            TEST_AUTHOR_2));
         try
         {
            BibMaster.findByStrictMatchingRules(marc, 
               null, 0, false);
            fail("Should not have found since author's do not match");
         }
         catch (FinderException fex)
         { /* expected */ }
            
         // test empty author in existing
         bib = BibMaster.findByPrimaryKey(bibID);
         // Tag 100 is stripped from the stored record and written back. The final lookup then
         // compares TEST_AUTHOR_2 against a record with no author.
         BibMarc savedMarc = bib.retrieveMARCData();
         savedMarc.deleteTag(100);
         bib.updateMARCData(savedMarc);
         bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
         
         bib = 
            BibMaster.findByStrictMatchingRules(marc, null, 0, false);
         assertEquals(bibID, bib.getBibID());  
         
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
      }      
   }
   
   /**
    * This follows the strict test without an LCCN, so every relaxed lookup depends on title and
    * author only.
    */
   public void testAuthorOnRelaxedMatching() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_TITLE = RandomHelper.getTitle();
      final String TEST_AUTHOR_1 = RandomHelper.getAuthor();
      final String TEST_AUTHOR_2 = RandomHelper.getAuthor();
      try
      {
         BibMarc marc = new BibMarc(2);
         marc.addTag(marc.createSubfieldTag(
            100, 
            ' ', 
            ' ',
            'a',
            TEST_AUTHOR_1));
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
            
         bibID = setup.addBib(siteID, marc);
         
         // test empty author
         marc.deleteTag(100);
         BibMaster bib = 
            BibMaster.findByRelaxedMatchingRules(marc, null, 0);
         assertEquals(bibID, bib.getBibID());  

         // an author of "." in the incoming bib still finds the existing bib
         marc.addTag(marc.createSubfieldTag(
            100, 
            ' ', 
            ' ',
            'a',
            "."));
         bib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
         assertEquals(bibID, bib.getBibID()); 
         
         // test different author: should not find
         marc.deleteTag(100);
         marc.addTag(marc.createSubfieldTag(
            100, 
            ' ', 
            ' ',
            'a',
            TEST_AUTHOR_2));
         try
         {
            BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            fail("Should not have found since author's do not match");
         }
         catch (FinderException fex)
         { /* expected */ }
            
         // test empty author in existing
         bib = BibMaster.findByPrimaryKey(bibID);
         BibMarc savedMarc = bib.retrieveMARCData();
         savedMarc.deleteTag(100);
         bib.updateMARCData(savedMarc);
         bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
         
         bib = 
            BibMaster.findByRelaxedMatchingRules(marc, null, 0);
         assertEquals(bibID, bib.getBibID());  
         
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
      }      
   }
   
   /**
    * The stored record has 1995 in 260 $c. A missing date on the incoming record should still
    * match. 1997 against 1995 should not. A stored record with no date should match an incoming
    * 1997.
    */
   public void testPublicationDateOnStrictMatching() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_LCCN = RandomHelper.getLCCN();
      final String TEST_TITLE = RandomHelper.getTitle();
      try
      {
         BibMarc marc = new BibMarc(2);

         // Both date tags are built up front so that the same SubfieldTag objects can be added and
         // removed at each step.
         final SubfieldTag PUB_DATE_1995 = marc.createSubfieldTag(
            260, 
            ' ', 
            ' ', 
            'c',
            "1995");
         final SubfieldTag PUB_DATE_1997 = marc.createSubfieldTag(
            260, 
            ' ', 
            ' ', 
            'c',
            "1997");
            
         marc.addTag(marc.createSubfieldTag(
            10, 
            ' ', 
            ' ', 
            'a',
            TEST_LCCN));
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
         marc.addTag(PUB_DATE_1995);
            
         bibID = setup.addBib(siteID, marc);
         
         // test empty pub date
         marc.deleteTag(260);
         BibMaster bib = 
            BibMaster.findByStrictMatchingRules(marc, null, 0 ,  false);
         assertEquals(bibID, bib.getBibID());  

         // test pub date: should not find since the existing bib
         // and the record being matched have different dates
         marc.addTag(PUB_DATE_1997);
         try
         {
            BibMaster.findByStrictMatchingRules(marc, 
               null, 0, false);
            fail("Should not have found since publication dates do not match");
         }
         catch (FinderException fex)
         { /* expected */ }
            
         // test empty pub date in existing ... should find
         bib = BibMaster.findByPrimaryKey(bibID);
         BibMarc savedMarc = bib.retrieveMARCData();
         // Tag 8 is removed along with 260, since the MARC 008 field also holds a date. Without
         // it, the stored record would not be date-free for the last lookup.
         savedMarc.deleteTag(8);
         savedMarc.deleteTag(260);
         bib.updateMARCData(savedMarc);
         bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
         
         bib = 
            BibMaster.findByStrictMatchingRules(marc, null, 0, false);
         assertEquals(bibID, bib.getBibID());  
         
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
      }      
   }
   
   /**
    * This is the strict publication-date test without an LCCN, so title and date decide each
    * relaxed lookup.
    */
   public void testPublicationDateOnRelaxedMatching() throws Exception
   {
      Long bibID = null;
      Long siteID = setup.getSiteID();
      final String TEST_TITLE = RandomHelper.getTitle();
      try
      {
         BibMarc marc = new BibMarc(2);

         final SubfieldTag PUB_DATE_1995 = marc.createSubfieldTag(
            260, 
            ' ', 
            ' ', 
            'c',
            "1995");
         final SubfieldTag PUB_DATE_1997 = marc.createSubfieldTag(
            260, 
            ' ', 
            ' ', 
            'c',
            "1997");
            
         marc.addTag(marc.createSubfieldTag(
            245, 
            ' ', 
            '0', 
            'a',
            TEST_TITLE));
         marc.addTag(PUB_DATE_1995);
            
         bibID = setup.addBib(siteID, marc);
         
         // test empty pub date
         marc.deleteTag(260);
         BibMaster bib = 
            BibMaster.findByRelaxedMatchingRules(marc, null, 0);
         assertEquals(bibID, bib.getBibID());  

         // test pub date: should not find since the existing bib
         // and the record being matched have different dates
         marc.addTag(PUB_DATE_1997);
         try
         {
            BibMaster.findByRelaxedMatchingRules(marc, 
               null, 0);
            fail("Should not have found since publication dates do not match");
         }
         catch (FinderException fex)
         { /* expected */ }
            
         // test empty pub date in existing: should find since 
         // relaxed rules can match if record being matched against 
         // has a date and existing record does not.
         bib = BibMaster.findByPrimaryKey(bibID);
         BibMarc savedMarc = bib.retrieveMARCData();
         // As in the strict test, both 008 and 260 are removed, so the stored record is left with
         // no date in either field.
         savedMarc.deleteTag(8);
         savedMarc.deleteTag(260);
         bib.updateMARCData(savedMarc);
         bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
         
         bib = 
            BibMaster.findByRelaxedMatchingRules(marc, null, 0);
         assertEquals(bibID, bib.getBibID());  
         
      }
      finally
      {
         TestBibHelper.removeBib(bibID);
      }      
   }
}
