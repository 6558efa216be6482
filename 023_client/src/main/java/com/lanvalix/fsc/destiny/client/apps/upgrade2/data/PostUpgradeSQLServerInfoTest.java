/*
 * Exercises the static report queries of PostUpgradeSQLServerInfo against a live test database,
 * and compares the strings they return. Each test seeds copies, fines, patrons or checkout audits
 * through the shared BaseTestSetup before querying. Every test follows the same order: trackAdds,
 * add the seed records, query through setup.getConnection(), assert, then removeAdds in a finally
 * block. Counts come back as strings, and the transfer text is built from zero or more lines that
 * each end in CRLF.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PostUpgradeSQLServerInfoTest
extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final boolean RUNS_STANDALONE = true;
   
      
   /**
    * Shared fixture assigned only by suite() and used by every test for adding records, getting
    * the connection and cleanup; if the test methods run without suite(), it stays null and each
    * test fails with a NullPointerException.
    */
   private static BaseTestSetup setup = null;

   /**
    * Constructor for PostUpgradeSQLServerInfoTest.
    * @param testName
    */
   public PostUpgradeSQLServerInfoTest(String testName) {
      super(testName);
   }

   /**
    * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
    */
   public void setUp() throws Exception {
      super.setUp();
   }

   /**
    * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
    */
   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Only textbook copies may be counted: the two plain bib copies also carry statuses 200 and
    * 100, and the expected totals leave them out.
    */
   public void testGetTextbooksWithStatus() throws Exception {
      TestTextbookBibAndCopy tb1 = new TestTextbookBibAndCopy();
      TestTextbookBibAndCopy tb2 = new TestTextbookBibAndCopy();
      TestTextbookBibAndCopy tb3 = new TestTextbookBibAndCopy();
      TestBibAndCopy b21 = new TestBibAndCopy();
      TestBibAndCopy b22 = new TestBibAndCopy();
      
      try {
         // Called before any add and paired with removeAdds in the finally block, which runs even
         // when an assertion throws.
         setup.trackAdds();
         // 200 = lost, 100 = checked out
         b21.setStatus(200L);
         b22.setStatus(100L);

         tb1.setStatus(100L);
         tb2.setStatus(200L);
         tb3.setStatus(100L);
         
         setup.add(b21);
         setup.add(tb1);
         setup.add(tb2);
         setup.add(b22);
         setup.add(tb3);
         
         // Status 200 is held by tb2 and by b21, but b21 is not a textbook, so the expected count
         // is 1.
         String result = PostUpgradeSQLServerInfo.getTextbooksWithStatus(
               setup.getConnection(),
               200L);
         assertEquals("Count of textbooks lost", "1", result);

         // tb1, tb3 and b22 have status 100; leaving out the non-textbook b22 gives 2.
         result = PostUpgradeSQLServerInfo.getTextbooksWithStatus(
               setup.getConnection(),
               100L);
         assertEquals("Count of textbooks checked out", "2", result);
         
         // No seeded copy has status 0, so the query must still return the string "0" rather than
         // an empty result.
         result = PostUpgradeSQLServerInfo.getTextbooksWithStatus(
               setup.getConnection(),
               0L);
         assertEquals("Count of textbooks available", "0", result);
         
      } finally { 
         setup.removeAdds(); 
      }
      }

   /**
    * The expected values treat fine amounts as cents: the seven positive amounts sum to
    * 100+200+300+425+500+600+700 = 2825, shown as "$28.25", while the -800 fine is left out of
    * both the count and the sum.
    */
   public void testGetFines() throws Exception {
      TestFine[] fines = TestFine.createArray(8, new long[] { 100, 200, 300,
            425, 500, 600, 700, -800 });
      TestPatron badPatron = TestPatron.getInstance();

      try {
         setup.trackAdds();
         // The patron is added before the fines, which then reference it by patron ID.
         setup.add(badPatron);

         // associate the fines created above with a patron in the database
         for (TestFine fine : fines) {
            fine.setPatronID(badPatron.getPatronID());
         }
         setup.add(fines);

         String result = PostUpgradeSQLServerInfo
               .getTotalOutstandingFineCount(setup.getConnection());
         // Seven of the eight fines count as outstanding; the -800 entry does not.
         assertEquals("Count of fines", "7", result);
         result = PostUpgradeSQLServerInfo
               .getTotalOutstandingFineAmount(setup.getConnection());
         assertEquals("Sum of fines", "$28.25", result);
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The three audits separate date from item type: a1 is a textbook checkout at the start of last
    * statistical year, a2 a textbook checkout at the start of the current one, and a3 a
    * non-textbook checkout at the start of last year. Only a1 is expected to count, so the range
    * includes the first instant of last year and excludes the first instant of this year.
    */
   public void testGetTextbookCheckoutsForLastYear() throws Exception {
      TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
      TestBibAndCopy b21 = new TestBibAndCopy();
      TestPatron pat = TestPatron.getInstance();
      // Statistical month from the test setup, used to place the audit timestamps exactly on
      // statistical-year boundaries.
      int statMonth = setup.getStatisticalMonth();

      try {
         setup.trackAdds();
         setup.add(bib);
         setup.add(b21);
         setup.add(pat);

         TestAudit a1 = TestAudit.create();
         TestAudit a2 = TestAudit.create();
         TestAudit a3 = TestAudit.create();
         a1.makeCheckoutStat(pat.getPatronID(), bib.getBibID(),
               bib.getCopyID(), false, TimestampHelper
                     .gimmeStartOfLastStatYear(statMonth));
         a2.makeCheckoutStat(pat.getPatronID(), bib.getBibID(),
               bib.getCopyID(), false, TimestampHelper
                     .gimmeStartOfStatYear(statMonth));
         a3.makeCheckoutStat(pat.getPatronID(), b21.getBibID(), b21
               .getCopyID(), false, TimestampHelper
               .gimmeStartOfLastStatYear(statMonth));
         setup.add(a1);
         setup.add(a2);
         setup.add(a3);

         String result = PostUpgradeSQLServerInfo
               .getTextbookCheckoutsForLastYear(setup.getConnection());
         // The result is a full labelled sentence with no trailing line break, unlike the transfer
         // text.
         assertEquals("Textbook Copies Checked Out Last Year for the District: 1", result);
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Only copies with status 105 produce a line; with none, the text is an empty string rather
    * than a zero count.
    */
   public void testGetTextBookAndAssetTransferCountText_Textbook() throws Exception {
      TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray(5);
      try {
         setup.trackAdds();

         setup.add(textCopy);

         String result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Text should be blank.", "", result);

         // 105 = transfer status
         Copy copy = Copy.findByPrimaryKey(textCopy[2].getCopyID());
         copy.setStatus(105L);
         EJBHelper.update(copy);
         result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Incorrect string message",
               "Number of Textbook Transfers in the District: 1\r\n", result);

         copy = Copy.findByPrimaryKey(textCopy[1].getCopyID());
         copy.setStatus(105L);
         EJBHelper.update(copy);
         result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Incorrect string message",
               "Number of Textbook Transfers in the District: 2\r\n", result);
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Same sequence as the textbook case, but the seeded records are assets and the line is
    * labelled Asset.
    */
   public void testGetTextBookAndAssetTransferCountText_Asset() throws Exception {
      TestAssetAndItem[] assetItem = TestAssetAndItem.createArray(5);
      try {
         setup.trackAdds();
         setup.add(assetItem);

         String result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Text should be blank.", "", result);

         Copy copy = Copy.findByPrimaryKey(assetItem[2].getCopyID());
         copy.setStatus(105L);
         EJBHelper.update(copy);
         result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Incorrect string message",
               "Number of Asset Transfers in the District: 1\r\n", result);

         copy = Copy.findByPrimaryKey(assetItem[1].getCopyID());
         copy.setStatus(105L);
         EJBHelper.update(copy);
         result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Incorrect string message",
               "Number of Asset Transfers in the District: 2\r\n", result);
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The two kinds are counted separately, and the expected text puts the textbook line before the
    * asset line, each ending with CRLF.
    */
   public void testGetTextBookAndAssetTransferCountText_AssetAndTextbook() throws Exception {
      TestAssetAndItem[] assetItem = TestAssetAndItem.createArray(5);
      TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray(5);
      try {
         setup.trackAdds();
         setup.add(assetItem);
         setup.add(textCopy);

         String result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Text should be blank.", "", result);

         Copy copy = Copy.findByPrimaryKey(assetItem[2].getCopyID());
         copy.setStatus(105L);
         EJBHelper.update(copy);

         Copy copy2 = Copy.findByPrimaryKey(textCopy[2].getCopyID());
         copy2.setStatus(105L);
         EJBHelper.update(copy2);

         result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Incorrect string message",
               "Number of Textbook Transfers in the District: 1\r\n" +
               "Number of Asset Transfers in the District: 1\r\n", result);

         copy = Copy.findByPrimaryKey(assetItem[1].getCopyID());
         copy.setStatus(105L);
         EJBHelper.update(copy);

         copy2 = Copy.findByPrimaryKey(textCopy[1].getCopyID());
         copy2.setStatus(105L);
         EJBHelper.update(copy2);

         result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Incorrect string message",
               "Number of Textbook Transfers in the District: 2\r\n" +
               "Number of Asset Transfers in the District: 2\r\n", result);

         // Only an asset changes here, so the textbook count stays at 2 while the asset count
         // rises to 3.
         copy = Copy.findByPrimaryKey(assetItem[0].getCopyID());
         copy.setStatus(105L);
         EJBHelper.update(copy);

         result = PostUpgradeSQLServerInfo
               .getTextBookAndAssetTransferCountText(setup.getConnection());
         assertEquals("Incorrect string message",
               "Number of Textbook Transfers in the District: 2\r\n" +
               "Number of Asset Transfers in the District: 3\r\n", result);
      }
      finally {
         setup.removeAdds();
      }
   }

   /**
    * Runs this class alone through DestinyTestRunner after DestinyConfigurator.configure().
    */
   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String testCaseName[] = { PostUpgradeSQLServerInfoTest.class.getName() };

      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The new TestSuite holds no tests, so countTestCases() is 0 and the condition is always true.
    * The suite is therefore always built by getSpecificTestMethods, whatever test_type says. It is
    * then wrapped in BaseTestSetup, stored in the static setup field the tests use, and returned.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(PostUpgradeSQLServerInfoTest.class);
      }

      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
