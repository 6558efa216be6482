/*
 * Tests the ranked lists that TopTitlesCacheFacade.loadTopTitles returns, where each entry pairs a
 * bib ID with a circulation count. Each test builds patrons, bibs, copies, configuration and
 * circulation records through the shared EntityTestSetup, builds a TopTitlesPK describing the
 * query, loads the list and asserts its size, order and counts. Most tests follow the same order:
 * trackAdds, add records, record checkouts or stats, build a key, load, assert, then removeAdds in
 * a finally block so cleanup runs even when an assertion fails. setUp and tearDown clear the
 * method cache of loadTopTitles so one test cannot see a list cached by another, and some tests
 * clear it mid-test when the data or settings behind an unchanged key change. The static setup is
 * created only in suite() and supplies the default site ID that every test queries.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestFountas;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.BibTypeList;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TopTitlesROTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Shared fixture for every test in the class. It is null until suite() assigns it, so a test
    * method run without going through suite() fails on its first setup call. Records added without
    * an explicit site, such as bib in testGetData_getOnlyCurrentSiteStats_ForBottomStats, are
    * expected under this fixture's site ID.
    */
   private static EntityTestSetup setup = null;

   /**
    * Looked up again in setUp before every test. The tests call only loadTopTitles on it, and the
    * TopTitlesPK they pass carries the whole query: site, period, bib types, ranking direction and
    * any filters.
    */
   TopTitlesCacheFacade facade = null;

   public TopTitlesROTest(String name) {
      super(name);
   }

   /**
    * Clears cached loadTopTitles results before the facade is looked up, so the first load of a
    * test reads that test's records rather than a list cached under an equal key by an earlier
    * test. testGetData_Caching depends on this because its first load must see exactly one
    * circulation.
    */
   public void setUp() throws Exception {
      super.setUp();
      EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
      facade = (TopTitlesCacheFacade) EJBFactory.lookup(TopTitlesCacheFacadeBean.class);
   }

   /**
    * Clears the cache before the parent teardown so lists built from records that removeAdds has
    * just removed are not served to the next test. Several tests also clear it in their own
    * finally blocks.
    */
   public void tearDown() throws Exception {
      EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
      super.tearDown();
   }

   /**
    * Top list of six single-copy titles where five are checked out once each. The untouched sixth
    * title is expected to be absent, which shows that a top query (sixth key argument true) lists
    * only titles that have circulations in the period.
    */
   public void testGetData() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         // Six bibs with one copy each. Only indexes 0 to 4 get a checkout below, so index 5 is
         // the title that must stay out of the list.
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(6, 1);
         setup.add(bibCopy);

         // check out the first 5 bibs, 6th bib never checked out
         for (int i = 0; i < 5; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron);
         }
         // Arguments are the site, period length 30 with period type 2, bib type 2, hidden titles
         // included (fifth argument, see testGetData_RespectsHiddenTitleRules) and top rather than
         // bottom ranking (sixth argument). Most later tests use this same six-argument shape or
         // extend it.
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         // Five entries, one for each checked-out bib. The never-circulated sixth bib would make
         // this 6 if zero-count titles were listed in a top query.
         assertEquals(5, topTitles.size());
         for (int i = 0; i < 5; i++) {
            assertEquals(bibCopy[i].getBibID(), topTitles.get(i).getLongID());
            // All five counts tie at 1, and the loop expects the same order the bibs have in the
            // array. A change to how ties among equal counts are ordered shows up here first.
            assertEquals(new Long(1), topTitles.get(i).getLongVal());
         }

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Bottom list (sixth argument false) over all bib types (bib type 0). It holds one title with
    * one checkout, one title with none, and a textbook and an asset item that must not be listed.
    */
   public void testGetData_getBottom() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         TestBibAndCopy tbac1 = new TestBibAndCopy();
         setup.add(tbac1);
         // This overload takes raw copy and patron IDs instead of the test objects. tbac1 ends
         // with one circulation, and tbac2, which gets no checkout, ends with zero.
         TestCircHelper.checkOutCopy(tbac1.getCopyID(), patron.getPatronID());

         TestBibAndCopy tbac2 = new TestBibAndCopy();
         setup.add(tbac2);

         // The textbook and asset records are added only to show that they are left out. The
         // expected size is 2 even though bib type 0 places no limit on bib type.
         TestTextbookBibAndCopy tb = new TestTextbookBibAndCopy();
         setup.add(tb);

         TestAssetAndItem asset = new TestAssetAndItem();
         setup.add(asset);

         // Nine-argument form of the key. The seventh and eighth arguments are the lower and upper
         // call-number bounds, where null means no bound, as testGetData_CallNumberRange shows.
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 0, true, false, null, null, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         // Two entries: tbac1 and tbac2. Neither the textbook nor the asset appears, although both
         // have zero circulations and a bottom list otherwise includes zero-count titles.
         assertEquals(2, topTitles.size());

         // A bottom ranking puts the fewest circulations first, so tbac2 with 0 comes before tbac1
         // with 1.
         assertEquals(tbac2.getBibID(), topTitles.get(0).getLongID());
         assertEquals(tbac1.getBibID(), topTitles.get(1).getLongID());

      } finally {
         setup.removeAdds();
         // The cache is cleared again after removeAdds. tearDown does the same, so the cache is
         // clear for the next test either way.
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
      }
   }

   /**
    * Same data and expectations as testGetData_getBottom, plus a district flagged for the
    * integrated shelf, a site with a shelf ID and customer number, and a shelf ebook whose 856
    * refers to this site. The expected two-title list shows that this ebook is not among the
    * bottom titles.
    */
   public void testGetData_getBottom_IgnoresLanvalixShelfBibs() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         // The district flag and the site's shelf ID and customer number are the settings under
         // which the ebook added next must still be excluded from the bottom list.
         TestConfigDistrict tcd = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true);
         setup.add(tcd);

         TestConfigSite cs = TestConfigSite.getInstance(siteID);
         cs.setLanvalixShelfID("1357");
         cs.setCustomerNumber("0029784");
         setup.add(cs);

         // Ebook with one copy available in the catalog. It has no circulations, so if it were not
         // excluded it would rank among the zero-circulation bottom titles and push the expected
         // count above 2.
         TestLegacyLanvalixEBook book = TestLegacyLanvalixEBook.createLanvalixEBook("101");
         book.setTitle("Marcelo in the real world");
         book.andAdd856WithDestinyCustomerNumber(siteID, "2",
               new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] { TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR() });
         setup.add(book);

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         TestBibAndCopy tbac1 = new TestBibAndCopy();
         setup.add(tbac1);
         TestCircHelper.checkOutCopy(tbac1.getCopyID(), patron.getPatronID());

         TestBibAndCopy tbac2 = new TestBibAndCopy();
         setup.add(tbac2);

         TestTextbookBibAndCopy tb = new TestTextbookBibAndCopy();
         setup.add(tb);

         TestAssetAndItem asset = new TestAssetAndItem();
         setup.add(asset);

         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 0, true, false, null, null, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         // The expected size and order are the same as in testGetData_getBottom: the ebook adds
         // nothing to the list.
         assertEquals(2, topTitles.size());

         assertEquals(tbac2.getBibID(), topTitles.get(0).getLongID());
         assertEquals(tbac1.getBibID(), topTitles.get(1).getLongID());

      } finally {
         setup.removeAdds();
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
      }
   }

   /**
    * Bottom statistics are scoped to the queried site. bib lives at the default site and bib2 at a
    * second site, and only bib is expected, even though both have zero circulations and would
    * qualify on count alone.
    */
   public void testGetData_getOnlyCurrentSiteStats_ForBottomStats() throws Exception {
      Long siteID = setup.getSiteID();
      TestSite site = new TestSite();
      try {

         setup.trackAdds();

         setup.add(site);

         TestBibAndCopy bib = new TestBibAndCopy();
         TestBibAndCopy bib2 = new TestBibAndCopy();

         setup.add(bib);
         // The two-argument add places bib2 and its copy at the new site rather than at the
         // fixture's site.
         setup.add(bib2, site);

         // Bottom query for the default site with bib type 2 and no call-number bounds.
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, false, null, null, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         // One entry: bib2, which sits at the other site, is not counted in this site's bottom
         // list.
         assertEquals(1, topTitles.size());

         assertEquals(bib.getBibID(), topTitles.get(0).getLongID());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Ordering of a bottom list that mixes counts: three zero-circulation titles and two
    * one-circulation titles, with titles chosen so that alphabetical order differs from the order
    * the bibs were created.
    */
   public void testGetData_getBottomMultipleZeroCircsAndCircs_OrdersCorrectly() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         TestBibAndCopy tbac1 = new TestBibAndCopy();
         tbac1.setTitle("WWW");
         setup.add(tbac1);
         TestCircHelper.checkOutCopy(tbac1.getCopyID(), patron.getPatronID());

         TestBibAndCopy tbac2 = new TestBibAndCopy();
         setup.add(tbac2);
         tbac2.setTitle("MMM");

         TestBibAndCopy tbac3 = new TestBibAndCopy();
         tbac3.setTitle("AAA");
         setup.add(tbac3);

         TestBibAndCopy tbac4 = new TestBibAndCopy();
         tbac4.setTitle("ZZZ");
         setup.add(tbac4);

         TestBibAndCopy tbac5 = new TestBibAndCopy();
         tbac5.setTitle("BBB");
         setup.add(tbac5);
         TestCircHelper.checkOutCopy(tbac5.getCopyID(), patron.getPatronID());

         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, false, null, null, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(5, topTitles.size());

         // The expected order is count ascending, then title ascending: AAA, MMM and ZZZ at 0
         // circulations, then BBB and WWW at 1. A sort by creation order would put MMM first and
         // fail at index 0. A sort by count alone would leave BBB's position before WWW at index 3
         // unchecked.
         assertEquals(tbac3.getBibID(), topTitles.get(0).getLongID());
         assertEquals(tbac2.getBibID(), topTitles.get(1).getLongID());
         assertEquals(tbac4.getBibID(), topTitles.get(2).getLongID());
         assertEquals(tbac5.getBibID(), topTitles.get(3).getLongID());
         assertEquals(tbac1.getBibID(), topTitles.get(4).getLongID());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Call-number bounds apply per copy, not per bib. bib2 has one copy at AAA and one at ZZZ, and
    * each range query expects bib2's count to include only the copies whose call number falls
    * inside the bounds.
    */
   public void testGetData_CallNumberRange() throws Exception {

      TestBibAndCopy bib1 = new TestBibAndCopy();
      TestBibAndCopies bib2 = TestBibAndCopies.create(2);
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         bib1.setTitle("Title 1");
         bib2.setTitle("Title 2");

         bib1.setCallNumber("AAA");
         // bib2's two copies get different call numbers so the ZZZ-only queries can split its
         // circulations. bib1's single copy sits at the lower bound.
         bib2.copies[0].setCallNumber("AAA");
         bib2.copies[1].setCallNumber("ZZZ");
         setup.add(bib1);
         setup.add(bib2);

         TestCircHelper.checkOutCopy(bib1.getTestCopy(), patron);
         TestCircHelper.checkOutCopy(bib2.copies[0], patron);
         TestCircHelper.checkOutCopy(bib2.copies[1], patron);

         // The range AAA to ZZZ covers all three copies. bib2 with 2 circulations ranks above bib1
         // with 1.
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "AAA", "ZZZ", true);

         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         LongLongLookup lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(2), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // With both bounds at ZZZ, only bib2's ZZZ copy matches, so bib2 is expected alone with
         // 1. This shows the bounds are inclusive at both ends.
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "ZZZ", "ZZZ", true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from ZZZ up
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "ZZZ", null, true);

         // A null upper bound leaves the range open above ZZZ. The result matches the ZZZ-to-ZZZ
         // query because no call number here sorts after ZZZ.
         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check up to ZZZ
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, null, "ZZZ", true);

         // A null lower bound matches everything up to ZZZ, giving the same two-title result as
         // the AAA-to-ZZZ query.
         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(2), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Like testGetData_CallNumberRange, but bib2 has four copies at BBB, CCC, FIC and ZZZ, all
    * checked out. Each range's count for bib2 therefore equals how many of those four call numbers
    * the range covers.
    */
   public void testGetData_CallNumberRangeAllCheckedOut() throws Exception {

      TestBibAndCopy bib1 = new TestBibAndCopy();
      TestBibAndCopies bib2 = TestBibAndCopies.create(4);

      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         bib1.setTitle("Title 1");
         bib2.setTitle("Title 2");

         bib1.setCallNumber("AAA");
         bib2.copies[0].setCallNumber("BBB");
         bib2.copies[1].setCallNumber("CCC");
         bib2.copies[2].setCallNumber("FIC");
         bib2.copies[3].setCallNumber("ZZZ");
         setup.add(bib1);
         setup.add(bib2);

         TestCircHelper.checkOutCopy(bib1.getTestCopy(), patron);
         TestCircHelper.checkOutCopy(bib2.copies[0], patron);
         TestCircHelper.checkOutCopy(bib2.copies[1], patron);
         TestCircHelper.checkOutCopy(bib2.copies[2], patron);
         TestCircHelper.checkOutCopy(bib2.copies[3], patron);

         // AAA to ZZZ covers all four bib2 copies, so bib2's expected count is 4. bib1 adds its
         // single AAA copy.
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "AAA", "ZZZ", true);

         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         LongLongLookup lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(4), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from ZZZ to ZZZ
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "ZZZ", "ZZZ", true);

         // ZZZ alone keeps only bib2's last copy: bib2 has count 1 and bib1 drops out.
         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from ZZZ up
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "ZZZ", null, true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check up to ZZZ
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, null, "ZZZ", true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(4), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from no upper or lower call numbers
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, null, null, true);

         // Leaving out both bounds behaves like the widest range, so the counts match the
         // AAA-to-ZZZ query.
         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(4), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from AAA to AAA
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "AAA", "AAA", true);

         // AAA alone matches only bib1's copy. bib2 has no copy at AAA, so it is absent rather
         // than listed with 0, because this is a top query.
         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

      } finally {
         setup.removeAdds();
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
      }

   }

   /**
    * Bottom list limited to call numbers E through FIC, over a period of length 10 with period
    * type 2. The circulating bibs are checked out and back in repeatedly to build counts of 4, 2,
    * 3 and 6, and the five FIC titles stay at zero.
    */
   public void testGetData_CallNumberRange_BottomCirculating() throws Exception {

      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         TestPatron p1 = TestPatron.getInstance();
         p1.setBarcode("P1");
         TestPatron p2 = TestPatron.getInstance();
         p2.setBarcode("P2");
         TestPatron p3 = TestPatron.getInstance();
         p3.setBarcode("P3");
         setup.add(p1, siteID);
         setup.add(p2, siteID);
         setup.add(p3, siteID);

         TestBibAndCopy bc1 = new TestBibAndCopy("Ant");
         bc1.setBarcode("X1");
         bc1.setCallNumber("321.0");
         setup.add(bc1, siteID);
         // Each check-out adds one circulation, so after four rounds bc1 has 4. bc2, bc3 and bc4
         // get 2, 3 and 6 the same way.
         for (int i = 0; i < 4; i++) {
            TestCircHelper.checkOutCopy(bc1.getTestCopy(), p1);
            TestCircHelper.checkInCopy(bc1.getTestCopy().getCopyID());
         }

         TestBibAndCopy bc2 = new TestBibAndCopy("Bat");
         bc2.setBarcode("X2");
         bc2.setCallNumber("320.Arg");
         setup.add(bc2, siteID);
         for (int i = 0; i < 2; i++) {
            TestCircHelper.checkOutCopy(bc2.getTestCopy(), p1);
            TestCircHelper.checkInCopy(bc2.getTestCopy().getCopyID());
         }

         TestBibAndCopy bc3 = new TestBibAndCopy("Cat");
         bc3.setBarcode("X3");
         bc3.setCallNumber("320.90");
         setup.add(bc3, siteID);
         for (int i = 0; i < 3; i++) {
            TestCircHelper.checkOutCopy(bc3.getTestCopy(), p1);
            TestCircHelper.checkInCopy(bc3.getTestCopy().getCopyID());
         }

         TestBibAndCopy bc4 = new TestBibAndCopy("Dog");
         bc4.setBarcode("X4");
         bc4.setCallNumber("E ABC");
         setup.add(bc4, siteID);
         for (int i = 0; i < 6; i++) {
            TestCircHelper.checkOutCopy(bc4.getTestCopy(), p1);
            TestCircHelper.checkInCopy(bc4.getTestCopy().getCopyID());
         }

         // Five titles with the same call number, FIC, and no circulations. The upper bound is FIC
         // itself, so with inclusive bounds they fall inside the range.
         TestBibAndCopy titleA = new TestBibAndCopy("TitleA");
         titleA.setCallNumber("FIC");
         setup.add(titleA, siteID);

         TestBibAndCopy titleB = new TestBibAndCopy("TitleB");
         titleB.setCallNumber("FIC");
         setup.add(titleB, siteID);

         TestBibAndCopy titleC = new TestBibAndCopy("TitleC");
         titleC.setCallNumber("FIC");
         setup.add(titleC, siteID);

         TestBibAndCopy titleD = new TestBibAndCopy("TitleD");
         titleD.setCallNumber("FIC");
         setup.add(titleD, siteID);

         TestBibAndCopy titleE = new TestBibAndCopy("TitleE");
         titleE.setCallNumber("FIC");
         setup.add(titleE, siteID);

         // check from E to FIC
         TopTitlesPK pk = new TopTitlesPK(siteID, 10, 2, 2, true, false, "E", "FIC", true);
         // The range E to FIC keeps bc4 (E ABC) and the FIC titles. bc1, bc2 and bc3, whose call
         // numbers start with digits, are expected to fall outside it.
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         // Six entries: the five zero-circulation FIC titles first, ordered TitleA to TitleE by
         // title because their counts tie, then bc4 with 6. Unlike a top list, a bottom list
         // includes zero-count titles.
         assertEquals(6, topTitles.size());

         LongLongLookup lookup = topTitles.get(0);
         assertEquals("Bib ID", titleA.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(0), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", titleB.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(0), lookup.getLongVal());

         lookup = topTitles.get(2);
         assertEquals("Bib ID", titleC.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(0), lookup.getLongVal());

         lookup = topTitles.get(3);
         assertEquals("Bib ID", titleD.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(0), lookup.getLongVal());

         lookup = topTitles.get(4);
         assertEquals("Bib ID", titleE.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(0), lookup.getLongVal());

         lookup = topTitles.get(5);
         assertEquals("Bib ID", bc4.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(6), lookup.getLongVal());

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Removing copies after they circulated must not lose their circulations. bib1 and bib2 each
    * lose one copy that was checked out, and every range query still counts those checkouts under
    * the call number the removed copy had.
    */
   public void testGetData_CallNumberRangeAllCheckedOut_DeletedCopiesCircsAreCounted() throws Exception {

      TestBibAndCopy bib1 = new TestBibAndCopy();
      TestBibAndCopies bib2 = TestBibAndCopies.create(4);
      TestCopy copy = new TestCopy();

      try {

         setup.trackAdds();
         Long siteID = setup.getSiteID();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         bib1.setTitle("Title 1");
         bib2.setTitle("Title 2");

         bib1.setCallNumber("AAA");
         bib2.copies[0].setCallNumber("BBB");
         bib2.copies[1].setCallNumber("CCC");
         bib2.copies[2].setCallNumber("FIC");
         bib2.copies[3].setCallNumber("ZZZ");
         setup.add(bib1);
         setup.add(bib2);

         // A second copy on bib1 that is never checked out, so bib1 still has a copy after its
         // original copy is removed below.
         TestCopyHelper.addCopy(siteID, bib1.getBibID(), copy);

         TestCircHelper.checkOutCopy(bib1.getTestCopy(), patron);
         TestCircHelper.checkOutCopy(bib2.copies[0], patron);
         TestCircHelper.checkOutCopy(bib2.copies[1], patron);
         TestCircHelper.checkOutCopy(bib2.copies[2], patron);
         TestCircHelper.checkOutCopy(bib2.copies[3], patron);

         // Removal happens after all checkouts. It takes out bib1's AAA copy and bib2's BBB copy,
         // each of which has one circulation.
         TestCopyHelper.removeCopy(bib1.getTestCopy().getCopyID());
         TestCopyHelper.removeCopy(bib2.copies[0].getCopyID());

         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "AAA", "ZZZ", true);

         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         LongLongLookup lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         // The counts equal those in testGetData_CallNumberRangeAllCheckedOut: the removed copies'
         // circulations still count, giving 4 for bib2 and 1 for bib1.
         assertEquals("Circulations", new Long(4), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from ZZZ to ZZZ
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "ZZZ", "ZZZ", true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from AAA to CCC
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "AAA", "CCC", true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         // AAA to CCC: bib2 counts the removed BBB copy and the CCC copy for 2, and bib1 counts
         // its removed AAA copy for 1.
         assertEquals("Circulations", new Long(2), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from BBB to FIC
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "BBB", "FIC", true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         // BBB to FIC takes bib2's BBB, CCC and FIC copies for a count of 3. bib1 is left out
         // because its only circulated copy was at AAA.
         assertEquals("Circulations", new Long(3), lookup.getLongVal());

         // check from ZZZ up
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "ZZZ", null, true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check up to ZZZ
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, null, "ZZZ", true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(4), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from no upper or lower call numbers
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, null, null, true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(4), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check from AAA to AAA
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true, "AAA", "AAA", true);

         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         lookup = topTitles.get(0);
         // bib1 is found at AAA only through its removed copy, because the copy added later was
         // never checked out.
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());

         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         // check bottom titles with no upper or lower bounds
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, false, null, null, true);

         // A bottom ranking with no bounds over the same data reverses the order: bib1 with 1
         // comes before bib2 with 4.
         topTitles = facade.loadTopTitles(pk);

         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         lookup = topTitles.get(0);
         assertEquals("Bib ID", bib1.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(1), lookup.getLongVal());

         lookup = topTitles.get(1);
         assertEquals("Bib ID", bib2.getBibID(), lookup.getLongID());
         assertEquals("Circulations", new Long(4), lookup.getLongVal());

      } finally {
         setup.removeAdds();
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
      }

   }

   /**
    * Shows that the facade returns a cached list for an equal key. A renewal between two loads
    * with the same pk leaves the count at 1 until the method cache is cleared, after which the
    * renewal counts as a second circulation.
    */
   public void testGetData_Caching() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         // create the data
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);
         TestBibAndCopy bibCopy = new TestBibAndCopy();
         setup.add(bibCopy);
         TestCircHelper.checkOutCopy(bibCopy.getTestCopy(), patron);
         // get the data
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy.getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());
         // renew the copy and make sure the counts did not change thanks to
         // caching
         TestCircHelper.renewCopy(bibCopy.getCopyID(), patron.getPatronID(), TimestampHelper.getTomorrow(), TimestampHelper.getNow());
         // This is the same pk object as the first load, so the cached list is returned and the
         // renewal is not yet reflected.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy.getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());
         // clear the cache and make sure the counts did change
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // After the cache is cleared, the load reads current data: the checkout plus the renewal
         // give a count of 2.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy.getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Checks the period window. Bibs 0 to 3 are checked out now, bib 4 is dated 49 days back and
    * bib 5 about two years back, and each query below varies the period length and period type.
    */
   public void testGetData_LimitedByTime() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(6, 1);
         setup.add(bibCopy);

         // check out the first 4 bibs now, 5th bib checked out 49 days in the
         // past, 6th bib checked out about 2 years in the past
         for (int i = 0; i < 4; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron);
         }
         // Long overload: the due date is next week, and the two later timestamps date this
         // checkout 49 days before now.
         TestCircHelper.checkOutCopy(bibCopy[4].getCopyID(), patron.getPatronID(), TimestampHelper.getNextWeek(), TimestampHelper.addDaysToNow(-49), TimestampHelper.addDaysToNow(-49));
         // Both timestamps are two years before tomorrow, which puts this checkout just under two
         // years back.
         TestCircHelper.checkOutCopy(bibCopy[5].getCopyID(), patron.getPatronID(), TimestampHelper.getNextWeek(), TimestampHelper.addYears(TimestampHelper.getTomorrow(), -2),
               TimestampHelper.addYears(TimestampHelper.getTomorrow(), -2));

         // if we're looking for the past 49 days we shouldn't see books 5 or 6
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true);
         // Length 49 with period type 2 leaves out the checkout dated 49 days back, so only the
         // four current checkouts are expected.
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(4, topTitles.size());

         for (int i = 0; i < 4; i++) {
            assertEquals(bibCopy[i].getBibID(), topTitles.get(i).getLongID());
            assertEquals(new Long(1), topTitles.get(i).getLongVal());
         }

         // if we're looking for the past 50 days we should see book 5 (not book
         // 6)
         pk = new TopTitlesPK(siteID, 50, 2, 2, true, true);
         // Length 50 with the same period type reaches the 49-day-old checkout but not the
         // two-year-old one, giving 5 entries.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(5, topTitles.size());

         for (int i = 0; i < 5; i++) {
            assertEquals(bibCopy[i].getBibID(), topTitles.get(i).getLongID());
            assertEquals(new Long(1), topTitles.get(i).getLongVal());
         }

         // a length of 2 with period type 1 should include book 5 (not book 6)
         pk = new TopTitlesPK(siteID, 2, 1, 2, true, true);
         // Period type 1 with length 2 is expected to include the 49-day checkout and exclude the
         // one from about two years back.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(5, topTitles.size());

         for (int i = 0; i < 5; i++) {
            assertEquals(bibCopy[i].getBibID(), topTitles.get(i).getLongID());
            assertEquals(new Long(1), topTitles.get(i).getLongVal());
         }

         // a length of 1 with period type 0 should include book 5 (not book 6)
         pk = new TopTitlesPK(siteID, 1, 0, 2, true, true);
         // Period type 0 with length 1 is expected to give the same five titles.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(5, topTitles.size());

         for (int i = 0; i < 5; i++) {
            assertEquals(bibCopy[i].getBibID(), topTitles.get(i).getLongID());
            assertEquals(new Long(1), topTitles.get(i).getLongVal());
         }

         // a length of 2 with period type 0 should include books 5 and 6
         pk = new TopTitlesPK(siteID, 2, 0, 2, true, true);
         // Period type 0 with length 2 reaches back far enough for the checkout dated two years
         // before tomorrow, so all six titles are expected.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(6, topTitles.size());

         for (int i = 0; i < 6; i++) {
            assertEquals(bibCopy[i].getBibID(), topTitles.get(i).getLongID());
            assertEquals(new Long(1), topTitles.get(i).getLongVal());
         }

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Bib-type filtering: bib 0 keeps the default bib type, bib 1 is set to 5, and both circulate
    * once.
    */
   public void testGetData_LimitedByBibType() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         // create 2 bibs, the second one with bib type 5
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(2, 1);
         bibCopy[1].setBibType(5);
         setup.add(bibCopy);

         // check out both bibs

         for (int i = 0; i < bibCopy.length; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron);
         }

         // Bib type 2 returns only bib 0, so the bib set to type 5 is excluded.
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // check for bib type 5 only
         pk = new TopTitlesPK(siteID, 50, 2, 5, true, true);
         // Bib type 5 returns only bib 1. The period length of 50 makes no difference here because
         // all checkouts are current.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());

         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // check that both bibs come back if bib type is 0
         pk = new TopTitlesPK(siteID, 50, 2, 0, true, true);
         // Bib type 0 places no limit on bib type, so both bibs are expected, in array order
         // because both counts are 1.
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         for (int i = 0; i < bibCopy.length; i++) {
            assertEquals(bibCopy[i].getBibID(), topTitles.get(i).getLongID());
            assertEquals(new Long(1), topTitles.get(i).getLongVal());
         }

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Reading-program filtering with one quiz per title. Circulation counts come out as book 1 = 2
    * (patrons 0 and 2), book 2 = 1 (patron 0) and book 3 = 3 (patrons 0, 1 and 2). The quizzes
    * give books 1, 2 and 3 the value pairs 25/35, 50/60 and 75/85.
    */
   public void testGetData_LimitedByReadingCounts_SingleQuizPerTitle() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         String[] ISBN = { RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN() };

         TestPatron[] patron = TestPatron.createArray(3);
         setup.add(patron);

         TestQuiz[] quiz = TestQuiz.createArray(3, 2);

         // create the bibs
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(3, 1);

         for (int i = 0; i < bibCopy.length; i++) {
            bibCopy[i].setIsbn(ISBN[i]);
         }

         setup.add(bibCopy);

         // check out each book to patron 0 once
         // check out book 3 also to patron 1 once and patron 2 once
         // have patron 2 check out book 1 once
         for (int i = 0; i < bibCopy.length; i++) {
            // One check-out and check-in per book for patron 0 gives each book its first
            // circulation. The calls after the loop add the extra ones for books 3 and 1.
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron[0]);
            TestCircHelper.checkInCopy(bibCopy[i].getTestCopy().getCopyID());
         }

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[1]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[0].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[0].getTestCopy().getCopyID());

         // create 3 quizzes, one per title
         quiz[0] = TestQuiz.makeUserQuiz(2L, "LOC1", 25L, 35L, "MG", bibCopy[0].testBib);
         // The first argument, 2, matches the reading-program argument 2 in every key of this
         // test. The third and fourth arguments are the values that the key's first and second
         // ranges are checked against.
         quiz[1] = TestQuiz.makeUserQuiz(2L, "LOC1", 50L, 60L, "MG", bibCopy[1].testBib);
         quiz[2] = TestQuiz.makeUserQuiz(2L, "LOC1", 75L, 85L, "MG", bibCopy[2].testBib);

         setup.add(quiz);

         // create top title pk limiting reading statistics to 50-70 and 0-1300
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, 50, 70, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 2
         assertNotNull(topTitles);
         // Key shape: after the call-number bounds come the program code, a first min/max pair and
         // a second min/max pair. 50-70 on the first pair matches only book 2's 50, and 0-1300 on
         // the second pair admits all, so book 2 is returned alone with count 1.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // change top title pk to 0-200 and 40-60
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, new Long(0).intValue(), new Long(200).intValue(), 40, 60, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 2
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // Both pairs narrowed at once, 50-70 and 40-60. Book 2 (50 and 60) satisfies both, and
         // the other books fail the first pair.
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, 50, 70, 40, 60, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 2
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // change top title pk to 0-200 and 0-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, new Long(0).intValue(), new Long(200).intValue(), new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 3 are returned and book order is 3, 1, 2
         assertNotNull(topTitles);
         // Wide ranges on both pairs keep all three books, ranked by count: book 3 with 3, book 1
         // with 2, book 2 with 1.
         assertEquals(3, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(2).getLongID());
         assertEquals(new Long(1), topTitles.get(2).getLongVal());

         // change top title pk to 0-200 and 40-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, new Long(0).intValue(), new Long(200).intValue(), 40, new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 3 and 2
         assertNotNull(topTitles);
         // Second pair from 40: book 1's 35 falls below it, leaving book 3 (85) and book 2 (60).
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 0-200 and 0-60
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, new Long(0).intValue(), new Long(200).intValue(), new Long(0).intValue(), 60, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 1 and 2
         assertNotNull(topTitles);
         // Second pair up to 60: book 3's 85 is above it, leaving book 1 (35) and book 2, whose 60
         // sits exactly on the inclusive upper bound.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 50-200 and 0-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, 50, new Long(200).intValue(), new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 3 and 2
         assertNotNull(topTitles);
         // First pair from 50: book 1's 25 is below it, leaving book 3 (75) and book 2, whose 50
         // sits on the inclusive lower bound.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 0-60 and 0-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, new Long(0).intValue(), 60, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 1 and 2
         assertNotNull(topTitles);
         // First pair up to 60: book 3's 75 is above it, leaving book 1 (25) and book 2 (50),
         // ranked 2 then 1 by count.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Same data, circulations and expectations as the single-quiz reading-counts test, but the
    * quizzes and keys use program code 1 instead of 2. Both program codes are therefore expected
    * to filter on the same two value pairs.
    */
   public void testGetData_LimitedByAcceleratedReader_SingleQuizPerTitle() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();
         TestPatron[] patron = TestPatron.createArray(3);
         setup.add(patron);

         TestQuiz[] quiz = TestQuiz.createArray(3, 1);

         // create the bibs
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(3, 1);

         setup.add(bibCopy);

         // check out each book to patron 0 once
         // check out book 3 also to patron 1 once and patron 2 once
         // have patron 2 check out book 1 once
         for (int i = 0; i < bibCopy.length; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron[0]);
            TestCircHelper.checkInCopy(bibCopy[i].getTestCopy().getCopyID());
         }

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[1]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[0].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[0].getTestCopy().getCopyID());

         // create 3 quizzes, one per title
         quiz[0] = TestQuiz.makeUserQuiz(1L, "LOC1", 25L, 35L, "MG", bibCopy[0].testBib);
         // Program code 1 is used on the quizzes and on every key below. When the key's program
         // does not match the quiz's, no titles are expected, as the two-site test shows.
         quiz[1] = TestQuiz.makeUserQuiz(1L, "LOC1", 50L, 60L, "MG", bibCopy[1].testBib);
         quiz[2] = TestQuiz.makeUserQuiz(1L, "LOC1", 75L, 85L, "MG", bibCopy[2].testBib);

         setup.add(quiz);

         // create top title pk limiting reading statistics to 50-70 and 0-1300
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, 50, 70, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 2
         assertNotNull(topTitles);
         // The first pair 50-70 again selects only book 2, since 25, 50 and 75 are the first
         // values of the three quizzes.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // change top title pk to 0-200 and 40-60
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, new Long(0).intValue(), new Long(200).intValue(), 40, 60, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 2
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, 50, 70, 40, 60, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 2
         assertNotNull(topTitles);
         // Both pairs narrowed together still leave only book 2 with its single circulation.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // change top title pk to 0-200 and 0-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, new Long(0).intValue(), new Long(200).intValue(), new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 3 are returned and book order is 3, 1, 2
         assertNotNull(topTitles);
         // Wide ranges keep all three books, ranked 3, 2, 1 by count.
         assertEquals(3, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(2).getLongID());
         assertEquals(new Long(1), topTitles.get(2).getLongVal());

         // change top title pk to 0-200 and 40-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, new Long(0).intValue(), new Long(200).intValue(), 40, new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 3 and 2
         assertNotNull(topTitles);
         // From 40 on the second pair, book 1's 35 drops out.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 0-200 and 0-60
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, new Long(0).intValue(), new Long(200).intValue(), new Long(0).intValue(), 60, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 1 and 2
         assertNotNull(topTitles);
         // Up to 60 on the second pair, book 3's 85 drops out.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 50-200 and 0-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, 50, new Long(200).intValue(), new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 3 and 2
         assertNotNull(topTitles);
         // From 50 on the first pair, book 1's 25 drops out.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 0-60 and 0-1300
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, new Long(0).intValue(), 60, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 are returned and book order is 1 and 2
         assertNotNull(topTitles);
         // Up to 60 on the first pair, book 3's 75 drops out.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Book 3 has two quizzes, 75/85 and 55/65. A title qualifies if any of its quizzes fits the
    * ranges, and its count is still its circulation count of 3, not multiplied by its number of
    * quizzes.
    */
   public void testGetData_LimitedByReadingCounts_MultipleQuizPerTitle() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         String[] ISBN = { RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN() };

         TestPatron[] patron = TestPatron.createArray(3);
         setup.add(patron);

         TestQuiz[] quiz = TestQuiz.createArray(4, 2);

         // create the bibs
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(3, 1);

         for (int i = 0; i < bibCopy.length; i++) {
            bibCopy[i].setIsbn(ISBN[i]);
         }

         setup.add(bibCopy);

         // check out each book to patron 0 once
         // check out book 3 also to patron 1 once and patron 2 once
         // have patron 2 check out book 1 once
         for (int i = 0; i < bibCopy.length; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron[0]);
            TestCircHelper.checkInCopy(bibCopy[i].getTestCopy().getCopyID());
         }

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[1]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[0].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[0].getTestCopy().getCopyID());

         // create 4 quizzes, two of them for book 3
         quiz[0] = TestQuiz.makeUserQuiz(2L, "LOC1", 25L, 35L, "MG", bibCopy[0].testBib);
         quiz[1] = TestQuiz.makeUserQuiz(2L, "LOC1", 50L, 60L, "MG", bibCopy[1].testBib);
         quiz[2] = TestQuiz.makeUserQuiz(2L, "LOC1", 75L, 85L, "MG", bibCopy[2].testBib);
         // Second quiz for book 3. Its first value, 55, falls inside the 50-70 range used next,
         // while the other quiz's 75 does not.
         quiz[3] = TestQuiz.makeUserQuiz(2L, "LOC1", 55L, 65L, "MG", bibCopy[2].testBib);

         setup.add(quiz);

         // create top title pk limiting reading statistics to 50-70 and 0-1300
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, 50, 70, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that only 2 returned and that it is book 3 and book 2
         assertNotNull(topTitles);
         // Book 3 qualifies through its 55/65 quiz and keeps count 3, and book 2 qualifies through
         // its 50. Book 1 (25) does not qualify.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 0-200 and 65-85
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, new Long(0).intValue(), new Long(200).intValue(), 65, 85, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 3
         assertNotNull(topTitles);
         // Second pair 65-85: book 3 matches through either quiz (85 or 65), while book 2's 60 and
         // book 1's 35 fall below the range.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Program-code-1 version of the multiple-quiz test, with the same data and expected results.
    */
   public void testGetData_LimitedByAcceleratedReader_MultipleQuizPerTitle() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         String[] ISBN = { RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN() };

         TestPatron[] patron = TestPatron.createArray(3);
         setup.add(patron);

         TestQuiz[] quiz = TestQuiz.createArray(4, 2);

         // create the bibs
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(3, 1);

         for (int i = 0; i < bibCopy.length; i++) {
            bibCopy[i].setIsbn(ISBN[i]);
         }

         setup.add(bibCopy);

         // check out each book to patron 0 once
         // check out book 3 also to patron 1 once and patron 2 once
         // have patron 2 check out book 1 once
         for (int i = 0; i < bibCopy.length; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron[0]);
            TestCircHelper.checkInCopy(bibCopy[i].getTestCopy().getCopyID());
         }

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[1]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[0].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[0].getTestCopy().getCopyID());

         // create 4 quizzes, two of them for book 3
         quiz[0] = TestQuiz.makeUserQuiz(1L, "LOC1", 25L, 35L, "MG", bibCopy[0].testBib);
         quiz[1] = TestQuiz.makeUserQuiz(1L, "LOC1", 50L, 60L, "MG", bibCopy[1].testBib);
         quiz[2] = TestQuiz.makeUserQuiz(1L, "LOC1", 75L, 85L, "MG", bibCopy[2].testBib);
         quiz[3] = TestQuiz.makeUserQuiz(1L, "LOC1", 55L, 65L, "MG", bibCopy[2].testBib);

         setup.add(quiz);

         // create top title pk limiting reading statistics to 50-70 and 0-1300
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, 50, 70, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that only 2 returned and that it is book 3 and book 2
         assertNotNull(topTitles);
         // As with program code 2, book 3 appears once with count 3 even though two of its quizzes
         // exist.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // change top title pk to 0-200 and 65-85
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, new Long(0).intValue(), new Long(200).intValue(), 65, 85, true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 3
         assertNotNull(topTitles);
         // Only book 3 has a second value in 65-85, through either of its quizzes.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Quizzes and counts are scoped by site. The bib has a copy at each site, with one circulation
    * at the default site and two at the new site. quizAR (program 1) is added at the default site
    * and quizRC (program 2) at the new site, and each of the four keys pairs a site with a
    * program.
    */
   public void testGetData_LimitedByAcceleratedReader_AR_And_RC_QuizPerTitle_OneAtTwoSites() throws Exception {
      Long siteID = setup.getSiteID();
      TestSite site = new TestSite(true, false, false);
      try {
         setup.trackAdds();
         setup.add(site);

         String[] ISBN = { RandomHelper.getISBN() };

         TestPatron[] patron = TestPatron.createArray(3);
         setup.add(patron[0]);
         setup.add(patron[1], site.getSiteID());
         setup.add(patron[2], site.getSiteID());

         // single bib at this site
         TestBibAndCopy bibCopy = new TestBibAndCopy();
         bibCopy.testBib.setIsbn(ISBN[0]);

         setup.add(bibCopy);

         TestCopy copy = new TestCopy();
         copy.setBibID(bibCopy.getBibID());
         // Second copy of the same bib, placed at the new site. Its two circulations below count
         // only for that site.
         setup.add(copy, site.getSiteID());

         // check out the book once (at current site)
         TestCircHelper.checkOutCopy(bibCopy.testCopy, patron[0]);
         TestCircHelper.checkInCopy(bibCopy.testCopy.getCopyID());

         // check out the book once (at new site)
         TestCircHelper.checkOutCopy(copy, patron[1]);
         TestCircHelper.checkInCopy(copy.getCopyID());

         // check out the book once more time (at new site)
         TestCircHelper.checkOutCopy(copy, patron[2]);
         TestCircHelper.checkInCopy(copy.getCopyID());

         // create quizzes for AR at current site level and RC at the new site
         // level
         TestQuiz quizAR = TestQuiz.makeUserQuiz(1L, "LOC1", 75L, 85L, "MG", bibCopy.testBib);
         TestQuiz quizRC = TestQuiz.makeUserQuiz(2L, "LOC1", 55L, 65L, "MG", bibCopy.testBib);
         setup.add(quizAR);
         // Adding quizRC with the new site's ID places it at that site, while quizAR goes to the
         // fixture's site.
         setup.add(quizRC, site.getSiteID());

         // create top title pk limiting AR statistics, results should include
         // book
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               1, 10, 100, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that book is returned and has 1 stat
         assertNotNull(topTitles);

         // Default site with program 1: the bib matches the quiz stored at this site and shows
         // only this site's one circulation.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy.getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());

         // create top title pk limiting RC statistics at current site
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               2, 10, 100, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that no data is returned for this site
         assertNotNull(topTitles);

         // Default site with program 2: the only program 2 quiz is at the other site, so nothing
         // is returned here even though the bib circulates at this site.
         assertEquals(0, topTitles.size());

         // create top title pk limiting AR statistics at other site
         pk = new TopTitlesPK(site.getSiteID(), 49, 2, 2, true, true, null, null,
               1, 10, 100, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify no data at other site
         assertNotNull(topTitles);

         // New site with program 1: the program 1 quiz exists only at the default site, so the
         // list is empty.
         assertEquals(0, topTitles.size());

         // create top title pk limiting RC statistics at other site
         pk = new TopTitlesPK(site.getSiteID(), 49, 2, 2, true, true, null, null,
               2, 10, 100, new Long(0).intValue(), new Long(1300).intValue(), true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that book is returned and has 2 stats
         assertEquals(1, topTitles.size());
         // New site with program 2: the matching quiz is there, and the count is the two
         // circulations of the copy at that site.
         assertEquals(bibCopy.getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }


   /**
    * Lexile filtering with program code 3. Each bib's lexile field is set directly to a plain 100,
    * the code at index 1 alone, the code at index 2 followed by 500, and null. Circulation counts
    * are 2, 1, 3 and 1 for books 1 to 4.
    */
   public void testGetData_LimitedByLexile() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         String[] ISBN = { RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN() };

         // Book 4's null lexile is never expected in any result below, even with the code at index
         // 0 and no limits.
         String[] lexiles = { "100", AdvancedSearchQueryData.LEXILE_RANGE_CODES[1], AdvancedSearchQueryData.LEXILE_RANGE_CODES[2] + " 500", null };

         TestPatron[] patron = TestPatron.createArray(lexiles.length);
         setup.add(patron);

         // create the bibs
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(lexiles.length, 1);

         for (int i = 0; i < bibCopy.length; i++) {
            bibCopy[i].setIsbn(ISBN[i]);
            bibCopy[i].getTestBib().lexile = lexiles[i];
         }

         setup.add(bibCopy);

         // check out each book to patron 0 once
         // check out book 3 also to patron 1 once and patron 2 once
         // have patron 2 check out book 1 once
         for (int i = 0; i < bibCopy.length; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron[0]);
            TestCircHelper.checkInCopy(bibCopy[i].getTestCopy().getCopyID());
         }

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[1]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[0].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[0].getTestCopy().getCopyID());

         // create top title pk limiting the default lexile code to 1-1000
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[new Integer(ReadingProgramSpecs.LEXILE_CODE_DEFAULT).intValue()], "1", "1000", true);

         // get data
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that only 2 returned and that it is book 3 and book 1
         assertNotNull(topTitles);
         // The default lexile code with limits 1-1000 returns book 3 (3 circulations) and book 1
         // (2). Book 2, which has a code but no number, and book 4, with null, are not expected.
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());

         // create top title pk limiting the default lexile code to 75-100
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // Narrowing to 75-100 keeps book 1 at 100 on the inclusive upper bound and drops book 3's
         // 500.
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[new Integer(ReadingProgramSpecs.LEXILE_CODE_DEFAULT).intValue()], "75", "100", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 1
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

         // create top title pk with lexile code 1 and no limits (show
         // book 2)
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // The code at index 1 with both limits as empty strings matches book 2, whose lexile is
         // that code alone. Empty limits act as no bound.
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[1], "", "", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 2
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(1), topTitles.get(0).getLongVal());
         // create top title pk with lexile code 1 and limits 1-1000
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[1], "1", "1000", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that no data is returned
         assertNotNull(topTitles);
         // The same code with limits 1-1000 returns nothing: book 2 has no number to compare, so
         // numeric limits exclude it.
         assertEquals(0, topTitles.size());
         // create top title pk with lexile code 2 and limits 1-500
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[2], "1", "500", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 3
         assertNotNull(topTitles);
         // The code at index 2 with limits 1-500 matches book 3 at 500, inclusive.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

         // create top title pk with lexile code 2 up to 500, blank
         // min start
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[2], "", "500", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 3
         assertNotNull(topTitles);
         // An empty lower limit with 500 as the upper limit gives the same single result as 1-500.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

         // create top title pk with lexile code 2 from 1, blank max
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[2], "1", "", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 3
         assertNotNull(topTitles);
         // An empty upper limit with 1 as the lower limit also returns only book 3.
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

         // create top title pk with lexile code 2 and no limits
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[2], "", "", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 1 returned and that it is book 3
         assertNotNull(topTitles);
         assertEquals(1, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

         // create top title pk with lexile code 0 and no limits
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null,
               3, AdvancedSearchQueryData.LEXILE_RANGE_CODES[0], "", "", true);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 3 returned
         assertNotNull(topTitles);
         // The code at index 0 with no limits returns every title that has a lexile (books 3, 1
         // and 2, by count), leaving out only book 4 with null.
         assertEquals(3, topTitles.size());
         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[0].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());
         assertEquals(bibCopy[1].getBibID(), topTitles.get(2).getLongID());
         assertEquals(new Long(1), topTitles.get(2).getLongVal());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * F&P levels read from each bib's fountasPinnell field (last argument false): B, WB, null and Y
    * on books 1 to 4, with circulation counts 2, 1, 3 and 2. Bounds are passed as strings of
    * MarcHelper.findFountasAndPinnell results, with -1 meaning no bound.
    */
   public void testGetData_LimitedByFountasAndPinnell() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         String[] ISBN = { RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN() };

         String[] fountasPinnellCodes = { "B", "WB", null, "Y" };

         TestPatron[] patron = TestPatron.createArray(4);
         setup.add(patron);

         // create the bibs
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(4, 1);

         for (int i = 0; i < bibCopy.length; i++) {
            bibCopy[i].setIsbn(ISBN[i]);
            bibCopy[i].getTestBib().fountasPinnell = fountasPinnellCodes[i];
         }

         setup.add(bibCopy);

         // check out each book to patron 0 once
         // check out book 3 also to patron 1 once and patron 2 once
         // have patron 2 check out book 1 once
         // have patron 2 check out book 4 once
         for (int i = 0; i < bibCopy.length; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron[0]);
            TestCircHelper.checkInCopy(bibCopy[i].getTestCopy().getCopyID());
         }

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[1]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[0].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[0].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[3].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[3].getTestCopy().getCopyID());

         // create top title pk limiting reading statistics from -1 (no
         // selection) to -1
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null,
               null, 4, "-1", "-1", true, false);

         // get data
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that book 3, which has a null f and p level, is not in the
         // data
         assertNotNull(topTitles);
         // With no bounds, book 3 is still dropped because its null level gives nothing to match,
         // even though its 3 circulations are the most.
         assertEquals(3, topTitles.size());

         // Books 1 and 4 tie at 2 and book 1 is expected first. Book 2 follows with 1.
         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[3].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());

         assertEquals(bibCopy[1].getBibID(), topTitles.get(2).getLongID());
         assertEquals(new Long(1), topTitles.get(2).getLongVal());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics to levels B to Y
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               String.valueOf(MarcHelper.findFountasAndPinnell("B")), String.valueOf(MarcHelper.findFountasAndPinnell("Y")), true, false);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that only 2 are returned, book 1 and book 4
         assertNotNull(topTitles);
         // B to Y keeps books 1 (B) and 4 (Y) on the inclusive bounds and leaves out book 2 (WB).
         assertEquals(2, topTitles.size());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[3].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics to Z - Z
         // which should result in no data
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               String.valueOf(MarcHelper.findFountasAndPinnell("Z")), String.valueOf(MarcHelper.findFountasAndPinnell("Z")), true, false);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 0 returned
         assertNotNull(topTitles);
         // Z to Z matches no book's level, so the list is empty rather than null.
         assertEquals(0, topTitles.size());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics from B to no max
         // (-1)
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               String.valueOf(MarcHelper.findFountasAndPinnell("B")), "-1", true, false);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 returned, data is book 1 and book 4
         assertNotNull(topTitles);
         // From B with no upper bound, the result is again books 1 and 4, with book 2's WB still
         // excluded.
         assertEquals(2, topTitles.size());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[3].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics from no min (-1) to
         // X
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               "-1", String.valueOf(MarcHelper.findFountasAndPinnell("X")), true, false);

         // get data
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 returned, data is book 1 and book 2
         assertNotNull(topTitles);
         // Up to X with no lower bound, book 4's Y is outside the range, and book 2 (WB) appears
         // alongside book 1.
         assertEquals(2, topTitles.size());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Same circulation pattern, but the site enables F&P, and levels come from TestFountas records
    * keyed by ISBN instead of the bib field (last argument true). Books 1 to 3 get records with B,
    * WB and Y, and book 4 gets none.
    */
   public void testGetData_LimitedByFountasAndPinnellService() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         // F&P is a licensed service for this site
         TestConfigSite site = TestConfigSite.getCurrentSite(siteID);
         site.setAllowFountasAndPinnell(true);
         site.setUseFountasAndPinnell(true);
         setup.add(site);

         String[] isbn = { RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN(), RandomHelper.getISBN() };

         // Three codes for four ISBNs. The loop below runs over tf.length, so book 4's ISBN never
         // gets an F&P record.
         String[] fountasPinnellCodes = { "B", "WB", "Y" };

         TestPatron[] patron = TestPatron.createArray(4);
         setup.add(patron);

         // create the bibs
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(4, 1);

         for (int i = 0; i < bibCopy.length; i++) {
            bibCopy[i].setIsbn(isbn[i]);
         }
         setup.add(bibCopy);

         // add f&p records for all but one of the books
         TestFountas tf[] = new TestFountas[fountasPinnellCodes.length];
         for (int x = 0; x < tf.length; x++) {
            // Each record is keyed by an ISBN built from the same random string that was set on
            // bibCopy[x].
            tf[x] = TestFountas.getInstance(new ISBN(isbn[x]));
            tf[x].setFountasLevel(fountasPinnellCodes[x]);
         }
         setup.add(tf);

         // check out each book to patron 0 once
         // check out book 3 also to patron 1 once and patron 2 once
         // have patron 2 check out book 1 once
         // have patron 2 check out book 4 once
         for (int i = 0; i < bibCopy.length; i++) {
            TestCircHelper.checkOutCopy(bibCopy[i].getTestCopy(), patron[0]);
            TestCircHelper.checkInCopy(bibCopy[i].getTestCopy().getCopyID());
         }

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[1]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[2].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[2].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[0].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[0].getTestCopy().getCopyID());

         TestCircHelper.checkOutCopy(bibCopy[3].getTestCopy(), patron[2]);
         TestCircHelper.checkInCopy(bibCopy[3].getTestCopy().getCopyID());

         // create top title pk limiting reading statistics from -1 (no
         // selection) to -1
         TopTitlesPK pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null,
               null, 4, "-1", "-1", true, true);

         // get data with F&P corrections
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);

         // verify that the books with an F&P record show up in the correct
         // order
         assertNotNull(topTitles);
         // With no bounds, the books that have records are returned by count: book 3 (Y) with 3,
         // book 1 (B) with 2, book 2 (WB) with 1. Book 4, which has no record, is left out despite
         // its 2 circulations.
         assertEquals(3, topTitles.size());

         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());

         assertEquals(bibCopy[1].getBibID(), topTitles.get(2).getLongID());
         assertEquals(new Long(1), topTitles.get(2).getLongVal());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics to levels B to Y
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               String.valueOf(MarcHelper.findFountasAndPinnell("B")), String.valueOf(MarcHelper.findFountasAndPinnell("Y")), true, true);

         // get data with F&P corrections
         topTitles = facade.loadTopTitles(pk);

         // verify that only 2 are returned, book 3 and book 1
         assertNotNull(topTitles);
         // B to Y keeps book 3 (Y) and book 1 (B). Book 2's WB is excluded, as in the bib-field
         // test.
         assertEquals(2, topTitles.size());

         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics to Z - Z
         // which should result in no data regardless of corrections
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               String.valueOf(MarcHelper.findFountasAndPinnell("Z")), String.valueOf(MarcHelper.findFountasAndPinnell("Z")), true, true);

         // get data with F&P corrections
         topTitles = facade.loadTopTitles(pk);

         // verify that 0 returned
         assertNotNull(topTitles);
         // Z to Z returns an empty list here too.
         assertEquals(0, topTitles.size());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics from B to no max
         // (-1)
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               String.valueOf(MarcHelper.findFountasAndPinnell("B")), "-1", true, true);

         // get data with F&P corrections
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 returned, data is book 3 and then book 1
         assertNotNull(topTitles);
         assertEquals(2, topTitles.size());

         assertEquals(bibCopy[2].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(3), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         // create top title pk limiting reading statistics from no min (-1) to
         // X
         pk = new TopTitlesPK(siteID, 49, 2, 2, true, true, null, null, 4,
               "-1", String.valueOf(MarcHelper.findFountasAndPinnell("X")), true, true);

         // get data with F&P corrections
         topTitles = facade.loadTopTitles(pk);

         // verify that 2 returned, data is book 1 and book 2
         assertNotNull(topTitles);
         // Up to X, book 3's Y is outside the range, leaving book 1 and book 2.
         assertEquals(2, topTitles.size());

         assertEquals(bibCopy[0].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());

         assertEquals(bibCopy[1].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The fifth key argument decides whether titles whose copies use a circulation type hidden from
    * patrons are counted. T1 and T2 get such a type. T1 and T4 circulate twice, and T2 and T3
    * once.
    */
   public void testGetData_RespectsHiddenTitleRules() throws Exception {

      Long siteID = setup.getSiteID();

      final int T1 = 0;
      final int T2 = 1;
      final int T3 = 2;
      final int T4 = 3;

      try {

         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(4, 1);
         // A circulation type with hideFromPatron set, added before the bibs that reference its
         // ID.
         TestCircType hiddenType = TestCircType.getInstance();
         hiddenType.setHideFromPatron(true);
         setup.add(hiddenType);

         // assign hidden type to bibs 1 and 2
         bibCopy[T1].setCircTypeID(hiddenType.getCircTypeID());
         bibCopy[T2].setCircTypeID(hiddenType.getCircTypeID());

         setup.add(bibCopy);

         // check out T1 and T4 twice, T2 and T3 once
         TestCircHelper.checkOutCopy(bibCopy[T1].getTestCopy(), patron);
         // Two checkouts of the same copy without a check-in between are expected to count as two
         // circulations for T1.
         TestCircHelper.checkOutCopy(bibCopy[T1].getTestCopy(), patron);
         // hidden T2 must not show up when hidden titles are excluded
         TestCircHelper.checkOutCopy(bibCopy[T2].getTestCopy(), patron);
         TestCircHelper.checkOutCopy(bibCopy[T3].getTestCopy(), patron);
         TestCircHelper.checkOutCopy(bibCopy[T4].getTestCopy(), patron);
         TestCircHelper.checkOutCopy(bibCopy[T4].getTestCopy(), patron);

         // when hidden titles are excluded we should only see T4 and T3
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, false, true);
         List<LongLongLookup> topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         // With the fifth argument false, T1 and T2 disappear, and T4 (2) ranks above T3 (1).
         assertEquals(2, topTitles.size());
         assertEquals(bibCopy[T4].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[T3].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(1), topTitles.get(1).getLongVal());

         // when displaying both hidden and not hidden we should see 4 books
         // in the following order:
         // [0] T1 (2x) and [1] T4 (2x) tied for #1, [2] T2 and [3] T3 tied for
         // 3rd
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         topTitles = facade.loadTopTitles(pk);
         assertNotNull(topTitles);
         // With hidden titles included, ties are expected in array order: T1 before T4 at 2, and
         // T2 before T3 at 1.
         assertEquals(4, topTitles.size());
         assertEquals(bibCopy[T1].getBibID(), topTitles.get(0).getLongID());
         assertEquals(new Long(2), topTitles.get(0).getLongVal());
         assertEquals(bibCopy[T4].getBibID(), topTitles.get(1).getLongID());
         assertEquals(new Long(2), topTitles.get(1).getLongVal());
         assertEquals(bibCopy[T2].getBibID(), topTitles.get(2).getLongID());
         assertEquals(new Long(1), topTitles.get(2).getLongVal());
         assertEquals(bibCopy[T3].getBibID(), topTitles.get(3).getLongID());
         assertEquals(new Long(1), topTitles.get(3).getLongVal());

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Order among equal counts: three bibs share one title, each circulates once, and only their
    * authors and call numbers differ.
    */
   public void testGetData_Sorting() throws Exception {
      final Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         final TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(3);
         bibCopy[1].setTitle(bibCopy[0].getTitle());
         bibCopy[2].setTitle(bibCopy[0].getTitle());

         bibCopy[0].setAuthor("Beta");
         bibCopy[1].setAuthor("Beta");
         bibCopy[2].setAuthor("Alpha");

         bibCopy[0].setCallNumber("Gamma");
         bibCopy[1].setCallNumber("Delta");

         setup.add(bibCopy);

         for (TestBibAndCopy bc : bibCopy) {
            TestCircHelper.checkOutCopy(bc.getTestCopy(), patron);
         }

         final TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         List<LongLongLookup> list = facade.loadTopTitles(pk);

         assertEquals(3, list.size());

         // The expected order is 2, 0, 1. The Alpha author comes first, then the two Beta entries
         // with bib 0 ahead of bib 1, although Delta would sort before Gamma as a call number.
         final int[] expected = { 2, 0, 1 };
         for (int i = 0; i < expected.length; i++) {
            LongLongLookup lookup = list.get(i);
            assertEquals(bibCopy[expected[i]].getBibID(), lookup.getLongID());
         }

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * In-library use combined with the key's respect-config flag. bnc gets a stat with arguments 1
    * and 1, anotherBNC gets a patron-linked stat with 1 and 0, and the site's
    * includeTopTenInLibrary setting is switched between loads.
    */
   public void testGetData_InLibraryUse() throws Exception {
      final Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();
         // we create a patron and two TestBibAndCopy. Test normal behavior vs
         // in library use
         // test all bibs are returned at first
         // then check they are filtered out
         final TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         final TestBibAndCopy bnc = new TestBibAndCopy();
         bnc.setTitle("ABC");
         setup.add(bnc);

         final TestBibAndCopy anotherBNC = new TestBibAndCopy();
         anotherBNC.setTitle("BCD");
         setup.add(anotherBNC);

         TestConfigSite cs = TestConfigSite.getInstance(siteID);
         // The setting starts on, so the first load is expected to list both bibs.
         cs.setIncludeTopTenInLibrary(true);
         setup.add(cs);

         // bnc has checkout,in_library_use stats. anotherBNC has just
         // checkout_stat
         EntityTestSetup.addStats(bnc.getTestCopy(), 1, 1, TimestampHelper.getNow());
         // The overload with a patron attaches anotherBNC's stat to that patron, while bnc's stat
         // is added without one.
         EntityTestSetup.addStats(patron, anotherBNC.getTestCopy(), 1, 0, TimestampHelper.getNow());

         final TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         // The flag is set on the key after construction. With it true the site setting changes
         // the result; the last load turns it off and gets both bibs regardless.
         pk.setRespectConfigSiteSetting(true);

         List<LongLongLookup> list = facade.loadTopTitles(pk);
         assertEquals(2, list.size());

         // After the setting is turned off and restoreToEntity is called, the cache for this key
         // is cleared. Without that clear, the unchanged pk would return the cached two-title
         // list, as testGetData_Caching shows.
         cs.setIncludeTopTenInLibrary(false);
         cs.restoreToEntity();
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles", pk);

         list = facade.loadTopTitles(pk);
         // With the setting off, only anotherBNC is expected, and bnc drops out of the list
         // entirely.
         assertEquals(1, list.size());
         LongLongLookup lookup = list.get(0);
         assertEquals(anotherBNC.getBibID(), lookup.getLongID());

         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles", pk);
         // The flag is changed on the same pk after its cache is cleared. With the flag false the
         // site setting is ignored and both bibs return.
         pk.setRespectConfigSiteSetting(false);
         list = facade.loadTopTitles(pk);
         assertEquals(2, list.size());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Same stats, without touching the site setting or the respect flag. The top list counts both
    * bibs, while the bottom list is expected to hold only anotherBNC.
    */
   public void testGetData_InLibraryUse_TopBottomTitles() throws Exception {
      final Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();
         // we create a patron and two TestBibAndCopy. Test the top titles will
         // include in_library_use
         // but bottom titles will not be affected
         final TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         final TestBibAndCopy bnc = new TestBibAndCopy();
         bnc.setTitle("ABC");
         setup.add(bnc);

         final TestBibAndCopy anotherBNC = new TestBibAndCopy();
         anotherBNC.setTitle("BCD");
         setup.add(anotherBNC);

         // bnc has checkout,in_library_use stats. anotherBNC has just
         // checkout_stat
         EntityTestSetup.addStats(bnc.getTestCopy(), 1, 1, TimestampHelper.getNow());
         EntityTestSetup.addStats(patron, anotherBNC.getTestCopy(), 1, 0, TimestampHelper.getNow());

         // top title include in library use
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);

         List<LongLongLookup> list = facade.loadTopTitles(pk);
         assertEquals(2, list.size());

         // check bottom titles
         pk = new TopTitlesPK(siteID, 30, 2, 2, true, false);
         // Bottom query over the same data: bnc is not expected, only anotherBNC.
         list = facade.loadTopTitles(pk);
         assertEquals(1, list.size());
         LongLongLookup lookup = list.get(0);
         assertEquals(anotherBNC.getBibID(), lookup.getLongID());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Five patron types, all flagged for the top ten, with one patron of each type and one stat per
    * patron on its own bib. With the key respecting the site setting, all five bibs are expected.
    */
   public void testGetData_AllPatronTypes() throws Exception {
      final Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         final TestPatronType[] pt = TestPatronType.createArray(5);
         for (int i = 0; i < pt.length; i++) {
            pt[i].setIncludeInTopTen(true);
         }

         setup.add(pt);

         final TestPatron[] patron = TestPatron.createArray(5);
         for (int i = 0; i < patron.length; i++) {
            patron[i].setPatronTypeID(pt[i].getPatronTypeID());
         }

         setup.add(patron);

         final TestBibAndCopy[] bnc = TestBibAndCopy.createArray(5, 1);
         setup.add(bnc);
         for (int i = 0; i < bnc.length; i++) {
            // This overload takes no timestamp. The expected count of 5 shows that these stats
            // fall inside the 30-length period.
            EntityTestSetup.addStats(patron[i], bnc[i].getTestCopy(), 1, 0);
         }

         final TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         pk.setRespectConfigSiteSetting(true);

         List<LongLongLookup> list = facade.loadTopTitles(pk);
         assertEquals(5, list.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Bib-type filtering with BibType.Type values: five bibs of different types, each with one
    * checkout stat.
    */
   public void testGetData_SomeBibTypes() throws Exception {
      final Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         final TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         final TestBibAndCopy[] bnc = TestBibAndCopy.createArray(5, 1);
         bnc[0].setBibType(BibType.Type.ARCHIVE);
         bnc[1].setBibType(BibType.Type.BOOK);
         bnc[2].setBibType(BibType.Type.COMPUTER);
         bnc[3].setBibType(BibType.Type.EBOOK);
         bnc[4].setBibType(BibType.Type.EQUIPMENT);

         setup.add(bnc);
         for (int i = 0; i < bnc.length; i++) {
            EntityTestSetup.addStats(patron, bnc[i].getTestCopy(), 1, 0);
         }

         // Bib type 2 in the key is expected to return only bnc[1], the bib set to BOOK.
         TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         List<LongLongLookup> list = facade.loadTopTitles(pk);
         assertEquals(1, list.size());
         assertEquals(bnc[1].getBibID(), list.get(0).getLongID());

         // A key built with a BibTypeList instead of a single number. BOOK and COMPUTER select
         // bnc[1] and bnc[2], expected in that order because both counts are 1.
         pk = new TopTitlesPK(siteID, 30, 2, BibTypeList.getInstance(new BibType.Type[] { BibType.Type.BOOK, BibType.Type.COMPUTER }), true, true);
         list = facade.loadTopTitles(pk);
         assertEquals(2, list.size());
         assertEquals(bnc[1].getBibID(), list.get(0).getLongID());
         assertEquals(bnc[2].getBibID(), list.get(1).getLongID());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Only patron types 1 and 3 are flagged for the top ten. Each patron's stat goes to its own
    * bib, so the flag decides which bibs are counted.
    */
   public void testGetData_SomePatronTypes() throws Exception {
      final Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();
         final TestPatronType[] pt = TestPatronType.createArray(5);
         pt[0].setIncludeInTopTen(false);
         pt[1].setIncludeInTopTen(true);
         pt[2].setIncludeInTopTen(false);
         pt[3].setIncludeInTopTen(true);
         pt[4].setIncludeInTopTen(false);

         setup.add(pt);

         final TestPatron[] patron = TestPatron.createArray(5);
         for (int i = 0; i < patron.length; i++) {
            patron[i].setPatronTypeID(pt[i].getPatronTypeID());
         }

         setup.add(patron);

         final TestBibAndCopy[] bnc = TestBibAndCopy.createArray(5, 1);
         setup.add(bnc);
         for (int i = 0; i < bnc.length; i++) {
            EntityTestSetup.addStats(patron[i], bnc[i].getTestCopy(), 1, 0);
         }

         final TopTitlesPK pk = new TopTitlesPK(siteID, 30, 2, 2, true, true);
         pk.setRespectConfigSiteSetting(true);

         List<LongLongLookup> list = facade.loadTopTitles(pk);
         // With the site setting respected, only the bibs circulated by patrons of types 1 and 3
         // are expected, in index order.
         assertEquals(2, list.size());

         int[] expected = { 1, 3 };
         for (int i = 0; i < expected.length; i++) {
            LongLongLookup lookup = list.get(i);
            assertEquals(bnc[expected[i]].getBibID(), lookup.getLongID());
         }

         // The cache is cleared for this key before its flag is changed in place, so the next load
         // does not return the cached two-title list.
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles", pk);
         pk.setRespectConfigSiteSetting(false);
         list = facade.loadTopTitles(pk);
         // Ignoring the site setting counts every patron type, so all five bibs return.
         assertEquals(5, list.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Key equality on the bib-type part: two keys with a null bib-type list are equal, a null list
    * differs from an empty one, and lists holding the same types in a different order are equal.
    */
   public void testEquals() throws Exception {
      final Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         // The fourth argument is null in place of a bib type. Only the site ID comes from the
         // fixture, and nothing is added between trackAdds and removeAdds.
         TopTitlesPK null1 = new TopTitlesPK(siteID, 30, 2, null, false, false);
         TopTitlesPK null2 = new TopTitlesPK(siteID, 30, 2, null, false, false);

         assertTrue("null null", null1.equals(null2));
         assertTrue("null null", null2.equals(null1));

         // An empty BibTypeList is not equal to null in either direction.
         TopTitlesPK empty = new TopTitlesPK(siteID, 30, 2, BibTypeList.getInstance(new BibType.Type[0]), false, false);
         assertFalse("empty null", empty.equals(null1));
         assertFalse("null empty", null1.equals(empty));

         // Same two types in the opposite order. Equality is expected both ways, so it does not
         // depend on list order.
         TopTitlesPK bookComp = new TopTitlesPK(siteID, 30, 2, BibTypeList.getInstance(new BibType.Type[] { BibType.Type.COMPUTER, BibType.Type.BOOK }), false, false);
         TopTitlesPK compBook = new TopTitlesPK(siteID, 30, 2, BibTypeList.getInstance(new BibType.Type[] { BibType.Type.BOOK, BibType.Type.COMPUTER }), false, false);

         assertTrue(bookComp.equals(compBook));
         assertTrue(compBook.equals(bookComp));

         assertFalse(null1.equals(bookComp));
         assertFalse(bookComp.equals(null1));

         assertFalse(empty.equals(bookComp));
         assertFalse(bookComp.equals(empty));

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Runs this class on its own: logging is configured first, leftover-data detection is switched
    * on through a system property, and the runner is given the class name.
    */
   public static void main(String[] args) throws Exception {
      DestinyConfigurator.configure();
      String[] testCaseName = { TopTitlesROTest.class.getName() };
      // The property is set before the runner starts, so it is in place for the whole run.
      System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Reads the test_type system property, builds the suite from getSpecificTestMethods, wraps it
    * in a new EntityTestSetup and returns that wrapper as the test to run.
    */
   public static Test suite() {
      final String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if ((testType != null) || (newSuite == null) || newSuite.countTestCases() < 1) {

         newSuite = DestinyTestCase.getSpecificTestMethods(TopTitlesROTest.class);
      }

      // Assigning the static field here is what makes setup non-null for the test methods. A
      // second call to suite() replaces the fixture.
      setup = new EntityTestSetup(newSuite);

      return setup;

   }
}
