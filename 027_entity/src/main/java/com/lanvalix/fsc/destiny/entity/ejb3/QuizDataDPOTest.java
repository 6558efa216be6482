/*
 * Tests the QuizData finder queries against records the tests store through the shared
 * EntityTestSetup: findBySiteAndBib, findByBibID, findOwnedQuizzesBySite and
 * findByBibIDForAlliance. Each test builds sites, bibs and quizzes in memory, then calls trackAdds
 * and adds them. It then runs one finder and checks the count, and sometimes the IDs or order, of
 * the QuizData rows returned. In finally it calls removeAdds to undo the tracked adds. setUp first
 * deletes every quiz so counts reflect only the current test's data. The static setup field is
 * assigned only in suite(), so the tests rely on suite() having run before them.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestQuizHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class QuizDataDPOTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";

   /**
    * Shared fixture created in suite() around the whole suite. Every test uses it to store records
    * and later remove the ones it tracked.
    */
   private static EntityTestSetup setup = null;

   /**
    * Constructor for QuizDataDPOTest.
    * @param Name_
    */
   public QuizDataDPOTest(String Name_) {
      super(Name_);
   }

   /**
    * @see TestCase#setUp()
    */
   public void setUp() throws Exception {
      super.setUp();

      // Deletes all quizzes before each test, so an assertion such as "3 quizzes" cannot pick up
      // rows left by an earlier test or earlier run.
      TestQuizHelper.removeAllQuizes();
   }

   /**
    * @see TestCase#tearDown()
    */
   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Builds two bibs and seven quizzes across two sites, then checks which quizzes
    * findBySiteAndBib returns for site1, for site2, and for no site at all.
    */
   public void testFindByBibAndSite() throws Exception {
      TestSite site1 = new TestSite();
      TestSite site2 = new TestSite();

      // First quiz set
      final String AUTHOR = RandomHelper.getAuthorFemale();
      // The title gets a random digit appended so the two title sets differ from each other and
      // from other data.
      final String TITLE = "Dan rules the world with Eric: Vol. " + RandomHelper.getDigitOfPI();
      final String LCCN = "99-2923";
      final String ISBN = "1-893115-02-X";

      // Second quiz set
      final String AUTHOR2 = RandomHelper.getAuthorMale();
      final String TITLE2 = "Ed rules the world with Eric: Vol. " + RandomHelper.getDigitOfPI();
      final String LCCN2 = "95-156543";
      final String ISBN2 = "1-861005-06-7";

      try {
         // Starts recording adds so the finally block can remove exactly what this test stored,
         // even when an assertion fails part way through.
         setup.trackAdds();
         setup.add(site1);
         setup.add(site2);

         TestBib tbib = new TestBib();
         tbib.author = AUTHOR;
         tbib.setTitle(TITLE);
         tbib.setLccn(LCCN);
         tbib.setIsbn(ISBN);
         setup.add(tbib, site1);

         // tq1 carries both tbib's LCCN and ISBN, under type codes 10 and 20, so it matches tbib
         // by standard number rather than by a direct bib link.
         TestQuiz tq1 = TestQuiz.makeFABQuiz(1L, "1003", 20L, 43L, "Nursery School", AUTHOR, TITLE, new StandardNumber[]{StandardNumberFactory.create(10, LCCN), StandardNumberFactory.create(20, ISBN)});
         setup.add(tq1, site1);

         TestBib tbib2 = new TestBib();
         tbib2.author = AUTHOR2;
         tbib2.setTitle(TITLE2);
         tbib2.setLccn(LCCN2);
         // tbib2 gets an LCCN but no ISBN, so only quizzes carrying LCCN2 can match it by number.
         setup.add(tbib2, site1);

         TestQuiz tq2 = TestQuiz.makeFABQuiz(1L, "1004", 20L, 43L, "Nursery School2", AUTHOR2, TITLE2, new StandardNumber[]{StandardNumberFactory.create(10, LCCN2), StandardNumberFactory.create(20, ISBN2)});
         setup.add(tq2, site1);

         // tq3 is a user quiz tied to tbib's ID directly, even though its author and title come
         // from the second set.
         TestQuiz tq3 = TestQuiz.makeUserQuiz(1L, "1005", 15L, 43L, "Nursery School2", AUTHOR2, TITLE2, tbib.getBibID());
         setup.add(tq3, site1);

         // tq4 matches tbib only by ISBN, and the site1 result below is expected to leave it out.
         TestQuiz tq4 = TestQuiz.makeFABQuiz(1L, "1006", 20L, 43L, "Nursery School", AUTHOR, TITLE, new StandardNumber[]{StandardNumberFactory.create(20, ISBN)});
         setup.add(tq4, site1);

         // Add a quiz owned by site2.
         TestQuiz tq5 = TestQuiz.createMatchOnMasterFileQuiz(tq1.getQuizNumber(), 1);
         // tq5 is built from tq1's quiz number and stored under site2. It is not among the two
         // quizzes expected for site2.
         setup.add(tq5, site2);

         TestQuiz tq6 = TestQuiz.makeFABQuiz(1L, "1007", 20L, 43L, "Nursery School", AUTHOR, TITLE, new StandardNumber[]{StandardNumberFactory.create(10, LCCN), StandardNumberFactory.create(20, ISBN)});
         setup.add(tq6, site2);
         
         // tq7 reuses quiz number 1007 from tq6 but with a different first argument and only the
         // ISBN, and it is stored at site1 rather than site2.
         TestQuiz tq7 = TestQuiz.makeFABQuiz(2L, "1007", 20L, 43L, "Nursery School", AUTHOR, TITLE, new StandardNumber[]{StandardNumberFactory.create(20, ISBN)});
         setup.add(tq7, site1);

         // Expects exactly tq3, tq1 and tq7 for site1 and tbib. tq4 is excluded, and tq6 belongs
         // to site2.
         List coll = (List)QuizData.findBySiteAndBib(site1.getSiteID(), tbib.getBibID());
         assertEquals("Incorrect number of quizes returned.", 3, coll.size());
         List expected = new ArrayList();
         expected.add(tq3.getQuizID());
         expected.add(tq1.getQuizID());
         expected.add(tq7.getQuizID());
         
         // Compares by index, so the finder's result order matters: tq3 first, then tq1, then tq7.
         // A change in sorting breaks this check even if the same three quizzes come back.
         for (int i = 0; i < coll.size(); i++) {
            Long actualID = ((QuizData)coll.get(i)).getQuizID();
            Long expectedID = (Long)expected.get(i);
            assertEquals("Incorrect quiz found.", expectedID, actualID);
         }

         // query the quizzes for site2
         coll = (List)QuizData.findBySiteAndBib(site2.getSiteID(), tbib.getBibID());
         // For site2 the order is not checked. A size of 2 together with containsAll means the
         // result holds exactly tq1 and tq6, provided there are no duplicates.
         assertEquals("Incorrect number of quizes returned.", 2, coll.size());

         // validate the correct quizes were returned
         expected = new ArrayList();
         expected.add(tq1.getQuizID());// over-ridden quiz
         expected.add(tq6.getQuizID());// over-riding quiz

         List actual = new ArrayList();
         Iterator iter = coll.iterator();
         while (iter.hasNext()) {
            Long element = ((QuizData)iter.next()).getQuizID();
            actual.add(element);
         }

         assertTrue("Incorrect quiz found.", actual.containsAll(expected));

         //Now, null site ID, just bib
         coll = (List)QuizData.findBySiteAndBib(null, tbib2.getBibID());
         assertEquals("Incorrect number of quizes returned.", 1, coll.size());
         QuizData qdFound = ((QuizData)coll.iterator().next());

         assertEquals("Incorrect quiz found.", tq2.getQuizID(), qdFound.getQuizID());

      }
      finally {
         // Runs whether the test passes or fails, removing every record added since trackAdds.
         setup.removeAdds();
      }
   }

   /**
    * Checks that findByBibID returns quizzes for a bib regardless of which site stores them.
    */
   public void testFindByBibID() throws Exception {
      // Uses the fixture's own site for two of the quizzes, while site2 holds the third. This mix
      // shows the finder does not filter by site.
      Long siteID = setup.getSiteID();

      TestSite site2 = new TestSite();
      TestBib bib = new TestBib();
      TestQuiz[] quiz = new TestQuiz[3]; 

      final String QUIZ_1 = "11111";
      final String QUIZ_2 = "22222";
      final String QUIZ_3 = "33333";

      final String TEST_LCCN = RandomHelper.getLCCN();

      try {
         setup.trackAdds();

         setup.add(site2);

         bib.lccn = TEST_LCCN;
         setup.add(bib, siteID);

         // quiz[0] is linked to the bib only through the bib's LCCN. quiz[1] and quiz[2] are user
         // quizzes tied to the bib's ID.
         quiz[0] = TestQuiz.makeFABQuiz(1L, "11111", 10L, 5L, "6", bib.title, bib.author, new StandardNumber[]{new LCCN(TEST_LCCN)});
         quiz[1] = TestQuiz.makeUserQuiz(1L, "22222", 10L, 5L, "7", bib.title, bib.author, bib.getBibID());
         quiz[2] = TestQuiz.makeUserQuiz(1L, "33333", 10L, 5L, "6", bib.title, bib.author, bib.getBibID());
         setup.add(quiz[0], siteID);
         setup.add(quiz[1], siteID);
         setup.add(quiz[2], site2.getSiteID());

         List quizIDs = new ArrayList();
         for (int i = 0; i < quiz.length; i++)
            quizIDs.add(quiz[i].getQuizID());
        
         // Expects all three quizzes from both sites. The size check plus containsAll means no
         // extra or missing IDs, though order is not checked.
         Collection c = QuizData.findByBibID(bib.ID);
         assertEquals("number of quizzes", 3, c.size());
         Iterator iter = c.iterator();
         List compareIDs = new ArrayList();
         while (iter.hasNext()) {
            QuizData qd = (QuizData)iter.next();
            compareIDs.add(qd.getQuizID());
         }
         
         assertTrue("should contain all quizzes", compareIDs.containsAll(quizIDs));
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Test that all owned TITLE quizzes for each site in the system are retrieved
    * when a site is specified.
    */
   public void testFindOwnedQuizzesBySite() throws Exception {

      // sites
      TestSite[] sites = TestSite.createArray(3);

      // quizzes
      TestQuiz[] ownedQuizzes = TestQuiz.createArray(4, 1);// service type: master/AR.
      // masterQuiz is stored with site ID 0 below. It is not counted for any of the three test
      // sites.
      TestQuiz masterQuiz = TestQuiz.getInstance(1);// service type: master/AR.
      TestQuiz[] localQuizzes = TestQuiz.createArray(3, 1);// service type: master/AR.

      // bibs
      TestBib[] bibs = TestBib.createArray(3);

      // site constants
      final int SITE_1 = 0;
      final int SITE_2 = 1;
      final int SITE_3 = 2;

      // Service type for each owned quiz by index. Traced with siteIndecies: quiz0 has type 1 at
      // site2, quiz1 type 2 at site3, quiz2 type 1 at site3, and quiz3 type 2 at site3. That gives
      // site1 0/0, site2 1/0 and site3 1/2 for types 1/2, matching the assertions at the end.
      int[] serviceTypes = {1,2,1,2};

      // associate each quiz with...
      // slot 0 : site2
      // slot 1 : site3
      // slot 2 : site3
      // slot 3 : site3
      int[] siteIndecies = {1,2,2,2};
        
      try {
         setup.trackAdds();

         // add sites
         setup.add(sites);

         //add bibs
         setup.add(bibs);

         // add master quiz
         setup.add(masterQuiz, new Long(0L));

         // add owned quizzes
         for (int i = 0; i < ownedQuizzes.length; i++) {
            // The type must be set before the add so it is stored with the quiz.
            ownedQuizzes[i].setServiceType(serviceTypes[i]); 
            setup.add(ownedQuizzes[i],  sites[siteIndecies[i]].getSiteID());
         }

         // add local quizzes
         for (int i = 0; i < localQuizzes.length; i++) {
               // Each array slot is replaced by a user quiz for bib i and stored at site i. Site1
               // thus holds a quiz yet expects 0 owned quizzes, so these user quizzes must not
               // count as owned.
               localQuizzes[i] = TestQuiz.makeUserQuiz(1L, bibs[i]);
            setup.add(localQuizzes[i], sites[i]);
         }

         // try invalid arguments
         try {
            // A null site ID must raise an exception. fail() throws an Error, not an Exception, so
            // the empty catch cannot hide a missing exception.
            QuizData.findOwnedQuizzesBySite(null, 1L);
            fail("Should not be here");
         }
         catch (Exception ex) {
            ;
         }
         
         try {
            // A service type of 0 must also be rejected. As above, only an Exception from the
            // finder reaches the empty catch.
            QuizData.findOwnedQuizzesBySite(sites[SITE_1].getSiteID(), 0L);
            fail("Should not be here");
         }
         catch (Exception ex) {
            ;
         }

         // find owned quizzes for each site
         Collection c = null;
         // Checks each site against each service type, following the counts traced from
         // serviceTypes and siteIndecies.
         c = QuizData.findOwnedQuizzesBySite(sites[SITE_1].getSiteID(), 1L);
         assertEquals("Site 1 owned AR quizzes", 0, c.size());

         c = QuizData.findOwnedQuizzesBySite(sites[SITE_1].getSiteID(), 2L);
         assertEquals("Site 1 owned AR quizzes", 0, c.size());

         c = QuizData.findOwnedQuizzesBySite(sites[SITE_2].getSiteID(), 1L);
         assertEquals("Site 2 owned AR quizzes", 1, c.size());

         c = QuizData.findOwnedQuizzesBySite(sites[SITE_2].getSiteID(), 2L);
         assertEquals("Site 2 owned AR quizzes", 0, c.size());

         c = QuizData.findOwnedQuizzesBySite(sites[SITE_3].getSiteID(), 1L);
         assertEquals("Site 3 owned AR quizzes", 1, c.size());

         c = QuizData.findOwnedQuizzesBySite(sites[SITE_3].getSiteID(), 2L);
         assertEquals("Site 3 owned AR quizzes", 2, c.size());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Checks that findByBibIDForAlliance finds a quiz that matches the bib only on title and
    * author, with no standard number.
    */
   public void testFindByBibIDForAlliance_TitleAuthorOnly() throws Exception {

      TestBib bib = new TestBib();
      bib.series = null;// empty out the series

      TestQuiz quizTitleAuthor = TestQuiz.getInstance(); // default service type
      // Copying the bib's title and author onto the quiz is the only link between the two in this
      // test.
      quizTitleAuthor.setTitle(bib.getTitle());
      quizTitleAuthor.setAuthor(bib.getAuthor());
       
      try {
         setup.trackAdds();

         // bib and quizzes
         setup.add(bib);
         setup.add(quizTitleAuthor);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         assertEquals("number of quizzes", 1, c.size());
         QuizData qd = (QuizData)c.iterator().next();
         assertEquals("quizID", quizTitleAuthor.getQuizID(), qd.getQuizID());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Checks a match made only through a shared ISBN. The quiz keeps its default title and author.
    */
   public void testFindByBibIDForAlliance_StandardNumberOnly() throws Exception {

      TestBib bib = new TestBib();
      bib.setIsbn(RandomHelper.getISBN());

      TestQuiz quizStandardNumber = TestQuiz.getInstance(); // default service type
      quizStandardNumber.addStandardNumber(new ISBN(bib.getIsbn()));
       
      try {
         setup.trackAdds();

         // bib and quizzes
         setup.add(bib);
         setup.add(quizStandardNumber);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         assertEquals("number of quizzes", 1, c.size());
         QuizData qd = (QuizData)c.iterator().next();
         assertEquals("quizID", quizStandardNumber.getQuizID(), qd.getQuizID());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * One quiz carries both the bib's ISBN and LCCN. A size of 1 shows that matching on two numbers
    * still returns the quiz only once.
    */
   public void testFindByBibIDForAlliance_MultipleStandardNumbersOnSameQuiz() throws Exception {

      TestBib bib = new TestBib();
      bib.setLccn(RandomHelper.getLCCN());
      bib.setIsbn(RandomHelper.getISBN());

      TestQuiz quizStandardNumber = TestQuiz.getInstance();
      quizStandardNumber.addStandardNumber(new ISBN(bib.getIsbn()));
      quizStandardNumber.addStandardNumber(new LCCN(bib.getLccn()));
       
      try {
         setup.trackAdds();

         // bib
         setup.add(bib);

         // quizzes
         setup.add(quizStandardNumber);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         assertEquals("number of quizzes", 1, c.size());
         QuizData qd = (QuizData)c.iterator().next();
         assertEquals("quizID", quizStandardNumber.getQuizID(), qd.getQuizID());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Each quiz matches a different number of the same bib, ISBN on one and LCCN on the other, so
    * both are returned.
    */
   public void testFindByBibIDForAlliance_MultipleStandardNumbersOnDifferentQuizzes() throws Exception {

      TestBib bib = new TestBib();
      bib.setLccn(RandomHelper.getLCCN());
      bib.setIsbn(RandomHelper.getISBN());

      TestQuiz quizStandardNumber1 = TestQuiz.getInstance();
      TestQuiz quizStandardNumber2 = TestQuiz.getInstance();
      quizStandardNumber1.addStandardNumber(new ISBN(bib.getIsbn()));
      quizStandardNumber2.addStandardNumber(new LCCN(bib.getLccn()));
       
      try {
         setup.trackAdds();

         // bib
         setup.add(bib);

         // quizzes
         setup.add(quizStandardNumber1);
         setup.add(quizStandardNumber2);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         // The size is checked but order is not, unlike the otherwise similar test that follows.
         assertEquals("number of quizzes", 2, c.size());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * One quiz matches by LCCN and another by title and author. Only the standard-number quiz is
    * expected, so here a number match wins over a title/author match.
    */
   public void testFindByBibIDForAlliance_StandardNumberAndTitleAuthor() throws Exception {

      TestBib bib = new TestBib();
      bib.setLccn(RandomHelper.getLCCN());

      TestQuiz quizStandardNumber = TestQuiz.getInstance();
      quizStandardNumber.addStandardNumber(new LCCN(bib.getLccn()));

      TestQuiz quizTitleAuthor = TestQuiz.getInstance();
      quizTitleAuthor.setTitle(bib.getTitle());
      quizTitleAuthor.setAuthor(bib.getAuthor());
       
      try {
         setup.trackAdds();

         // bib
         setup.add(bib);

         // quizzes
         setup.add(quizStandardNumber);
         setup.add(quizTitleAuthor);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         assertEquals("number of quizzes", 1, c.size());
         QuizData qd = (QuizData)c.iterator().next();
         assertEquals("quizID", quizStandardNumber.getQuizID(), qd.getQuizID());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Only the two standard-number quizzes are stored. The two title/author quizzes are built but
    * never added to the fixture.
    */
   public void testFindByBibIDForAlliance_MultipleStandardNumberAndTitleAuthor() throws Exception {

      TestBib bib = new TestBib();
      bib.setLccn(RandomHelper.getLCCN());
      bib.setIsbn(RandomHelper.getISBN());

      TestQuiz quizStandardNumber1 = TestQuiz.getInstance();
      TestQuiz quizStandardNumber2 = TestQuiz.getInstance();
      TestQuiz quizTitleAuthor1 = TestQuiz.getInstance();
      quizTitleAuthor1.setTitle(bib.getTitle());
      quizTitleAuthor1.setAuthor(bib.getAuthor());
      TestQuiz quizTitleAuthor2 = TestQuiz.getInstance();
      quizTitleAuthor2.setTitle(bib.getTitle());
      quizTitleAuthor2.setAuthor(bib.getAuthor());
      quizStandardNumber1.addStandardNumber(new ISBN(bib.getIsbn()));
      quizStandardNumber2.addStandardNumber(new LCCN(bib.getLccn()));
       
      try {
         setup.trackAdds();

         // bib
         setup.add(bib);

         // quizzes
         setup.add(quizStandardNumber1);
         setup.add(quizStandardNumber2);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         // Expects the ISBN quiz before the LCCN quiz, in the order they were added. Changing
         // either the add order or the finder's sort breaks these positional checks.
         assertEquals("number of quizzes", 2, c.size());
         Iterator itr = c.iterator();
         QuizData qd = (QuizData)itr.next();
         assertEquals("quizID", quizStandardNumber1.getQuizID(), qd.getQuizID());
         qd = (QuizData)itr.next();
         assertEquals("quizID", quizStandardNumber2.getQuizID(), qd.getQuizID());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Quizzes match bib's numbers, but the query uses bib1, which is given no ISBN or LCCN, so
    * nothing is expected to come back.
    */
   public void testFindByBibIDForAlliance_Nothing() throws Exception {

      TestBib bib = new TestBib();
      TestBib bib1 = new TestBib();
      bib.setLccn(RandomHelper.getLCCN());
      bib.setIsbn(RandomHelper.getISBN());

      TestQuiz quizStandardNumber1 = TestQuiz.getInstance();
      TestQuiz quizStandardNumber2 = TestQuiz.getInstance();
      TestQuiz quizTitleAuthor1 = TestQuiz.getInstance();
      quizTitleAuthor1.setTitle(bib.getTitle());
      quizTitleAuthor1.setAuthor(bib.getAuthor());
      TestQuiz quizTitleAuthor2 = TestQuiz.getInstance();
      quizTitleAuthor2.setTitle(bib.getTitle());
      quizTitleAuthor2.setAuthor(bib.getAuthor());
      quizStandardNumber1.addStandardNumber(new ISBN(bib.getIsbn()));
      quizStandardNumber2.addStandardNumber(new LCCN(bib.getLccn()));
       
      try {
         setup.trackAdds();

         // bib
         setup.add(bib);
         setup.add(bib1);

         // quizzes
         setup.add(quizStandardNumber1);
         setup.add(quizStandardNumber2);

         // find for bib 1
         Collection c = QuizData.findByBibIDForAlliance(bib1.getBibID());
         assertEquals("number of quizzes", 0, c.size());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * The two matching quizzes sit at different sites. A count of 2 shows the alliance finder
    * searches across sites.
    */
   public void testFindByBibIDForAlliance_QuizzesInMultipleSites() throws Exception {

      TestSite site1 = new TestSite();
      TestSite site2 = new TestSite();
      TestBib bib = new TestBib();
      bib.setLccn(RandomHelper.getLCCN());
      bib.setIsbn(RandomHelper.getISBN());

      TestQuiz quizStandardNumber1 = TestQuiz.getInstance();
      TestQuiz quizStandardNumber2 = TestQuiz.getInstance();
      quizStandardNumber1.addStandardNumber(new ISBN(bib.getIsbn()));
      quizStandardNumber2.addStandardNumber(new LCCN(bib.getLccn()));
       
      try {
         setup.trackAdds();

         // sites
         setup.add(site1);
         setup.add(site2);

         // bib
         setup.add(bib);

         // quizzes
         setup.add(quizStandardNumber1, site1);
         setup.add(quizStandardNumber2, site2);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         assertEquals("number of quizzes", 2, c.size());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Mixes service types: three type 2 quizzes (two by number, one by title/author) and two type 1
    * quizzes matched only by title/author. Three results are expected: both type 2 number matches,
    * then the first type 1 title/author quiz. The type 2 title/author quiz and the second type 1
    * quiz are left out.
    */
   public void testFindByBibIDForAlliance_MultipleServiceTypesComplexCase() throws Exception {

      TestBib bib = new TestBib();
      bib.setLccn(RandomHelper.getLCCN());
      bib.setIsbn(RandomHelper.getISBN());
      // Series is cleared, as in the title/author-only test, before the title/author quizzes copy
      // the bib's title and author.
      bib.series = null;

      // RC
      TestQuiz quizRCStandardNumber1 = TestQuiz.getInstance(2);
      quizRCStandardNumber1.addStandardNumber(new ISBN(bib.getIsbn()));
      TestQuiz quizRCStandardNumber2 = TestQuiz.getInstance(2);
      quizRCStandardNumber2.addStandardNumber(new LCCN(bib.getLccn()));
      TestQuiz quizRCTitleAuthor = TestQuiz.getInstance(2);
      quizRCTitleAuthor.setTitle(bib.getTitle());
      quizRCTitleAuthor.setAuthor(bib.getAuthor());

      // AR
      TestQuiz quizARTitleAuthor1 = TestQuiz.getInstance(1);
      quizARTitleAuthor1.setTitle(bib.getTitle());
      quizARTitleAuthor1.setAuthor(bib.getAuthor());
      TestQuiz quizARTitleAuthor2 = TestQuiz.getInstance(1);
      quizARTitleAuthor2.setTitle(bib.getTitle());
      quizARTitleAuthor2.setAuthor(bib.getAuthor());
       
      try {
         setup.trackAdds();

         // bib
         setup.add(bib);

         // quizzes
         setup.add(quizRCStandardNumber1);
         setup.add(quizRCStandardNumber2);
         setup.add(quizRCTitleAuthor);
         setup.add(quizARTitleAuthor1);
         setup.add(quizARTitleAuthor2);

         // find
         Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
         // The positional checks below also fix the result order: number matches first, in the
         // order added, then the title/author match.
         assertEquals("number of quizzes", 3, c.size());
         Iterator itr = c.iterator();
         QuizData qd = (QuizData)itr.next();
         assertEquals("quizID", quizRCStandardNumber1.getQuizID(), qd.getQuizID());
         qd = (QuizData)itr.next();
         assertEquals("quizID", quizRCStandardNumber2.getQuizID(), qd.getQuizID());
         qd = (QuizData)itr.next();
         assertEquals("quizID", quizARTitleAuthor1.getQuizID(), qd.getQuizID());
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Entry point for running this class alone. It configures logging, then hands the class name to
    * the test runner.
    */
   public static void main(String[] args) {
      DestinyConfigurator.configure();
      String[] testCaseName = {QuizDataDPOTest.class.getName()};

      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite() {
      // Reads the test_type system property. It only matters in the condition below, where any
      // non-null value also takes the branch.
      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();
      
      // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
      // taken whatever test_type holds.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = getSpecificTestMethods(QuizDataDPOTest.class); 
      }
      
      // Wraps the suite in EntityTestSetup and stores it in the static field. It is the only place
      // setup gets a value, and every test uses it.
      setup = new EntityTestSetup(newSuite);
      return setup;
   }
}
