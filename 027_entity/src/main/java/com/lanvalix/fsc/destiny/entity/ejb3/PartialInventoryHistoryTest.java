/*
 * Tests the PartialInventoryHistory entity against a live database: creating rows from arguments
 * or from a VO, the finders by site, district partial, name and state/member/site, the sort and
 * state modes of findBySiteID, the cascade on site removal, the user-delete trigger and currency
 * unit assignment. suite() builds the EntityTestSetup decorator and stores it in a static field
 * that every test and tearDown read, so the tests depend on being run through suite(). Most tests
 * call setup.trackAdds() before adding fixtures and setup.removeAdds() in finally. tearDown then
 * deletes any history rows still left for the setup site and all district histories.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestOrder;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 test case; each public test method is run on a fresh instance whose setUp refreshes NOW.
 */
public final class PartialInventoryHistoryTest extends DestinyTestCase {
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";

  /**
   * Null until suite() assigns it. setUp does not touch it, but tearDown and almost every test
   * dereference it, so a test run without the suite wrapper fails on the first use.
   */
  private static EntityTestSetup setup = null;
  /**
   * Per-test "current" timestamp. Tests pass it to create() as the fourth argument and build
   * relative dates from it, so all dates within one test share one base instant.
   */
  private Timestamp NOW = null;

  public PartialInventoryHistoryTest(String name) {
    super(name);
  }


  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Captured once per test so that later comparisons, such as setToFirstSecondOfDay(NOW), use
    // exactly the value handed to create().
    NOW = TimestampHelper.getNow();
  }


  @Override
  protected void tearDown() throws Exception {
    // Removes histories left for the setup site, for example by a test that failed before its
    // finally block. Otherwise later tests that count rows or expect exact finder sizes would see
    // them.
    TestPartialInventoryHistory.removePartialInventoryHistories(setup.getSiteID());
    // District histories are cleared globally, not per site, because the district fixtures created
    // here are not tied to the setup site.
    TestDistrictPartialInventoryHistory.removeAllDistrictPartialInventoryHistories();
    super.tearDown();
  }


  /**
   * Only tapih is linked to the district record and tapih2 is left unlinked, so a finder that
   * ignored the district ID would return two rows instead of one.
   */
  public void testFindByDistrictInventoryID() throws Exception {
    TestDistrictPartialInventoryHistory districtPartial = TestDistrictPartialInventoryHistory.getInstance(null, 4);
    TestPartialInventoryHistory tapih = TestPartialInventoryHistory.getInstance(null);
    TestPartialInventoryHistory tapih2 = TestPartialInventoryHistory.getInstance(null);

    try {
      setup.add(districtPartial);
      // The district record must be added first so that its generated ID exists before it is
      // copied onto tapih.
      tapih.setDistrictPartialID(districtPartial.getDistrictPartialID());
      setup.add(tapih);
      setup.add(tapih2);

      // Expects exactly the one linked history; its partial ID is compared below to make sure the
      // right row came back.
      Collection coll = PartialInventoryHistory.findByDistrictID(districtPartial.getDistrictPartialID());
      assertEquals(1, coll.size());
      assertEquals(tapih.getPartialID(), ((PartialInventoryHistory) coll.iterator().next()).getPartialID());
    } finally {
      EntityTestSetup.remove(tapih);
      EntityTestSetup.remove(districtPartial);
    }
  }


  /**
   * Checks that a null starter and a zero starter are both accepted by create() and stored as
   * given: null stays null and 0 is kept as 0, not turned into null.
   */
  public void testPassingZeroAndNullInForStartedByUserIDCreate() throws Exception {
    PartialInventoryHistory pih1 = null;
    PartialInventoryHistory pih2 = null;
    Long siteID = setup.getSiteID();
    String partialInventoryName = RandomHelper.getChars(30);

    try {
      // Starts recording fixtures added through setup so that removeAdds() in finally can delete
      // them even if an assertion fails midway.
      setup.trackAdds();

      // null
      pih1 = PartialInventoryHistory.create(siteID, partialInventoryName, null, NOW, 4);
      // Reloading by primary key confirms that the row exists and belongs to the setup site. The
      // starter is read from the created instance, not from the lookup.
      PartialInventoryHistory lookup = PartialInventoryHistory.findByPrimaryKey(pih1.getPartialID());
      assertEquals(siteID, lookup.getSiteID());
      assertNull(pih1.getStartedByUserID());

      // 0
      pih2 = PartialInventoryHistory.create(siteID, partialInventoryName, new Long(0), NOW, 4);
      lookup = PartialInventoryHistory.findByPrimaryKey(pih2.getPartialID());
      assertEquals(siteID, lookup.getSiteID());
      assertEquals(new Long(0), pih2.getStartedByUserID());

    } finally {
      EJBHelper.removeNoThrow(pih1);
      EJBHelper.removeNoThrow(pih2);
      setup.removeAdds();
    }

    // no rows may be left behind for the site
    assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM PartialInventoryHistory "
        + "WHERE SITEID = " + setup.getSiteID()));
  }


  /**
   * Creates a history through the argument form of create() and checks every default that create()
   * sets on the columns it is not given.
   */
  public void testCreate() throws Exception {
    PartialInventoryHistory pih = null;
    Long siteID = setup.getSiteID();
    String partialInventoryName = RandomHelper.getChars(30);
    TestPatron user = TestPatron.getInstance();

    try {
      setup.trackAdds();

      setup.add(user);
      // Arguments are site, name, starter user, accounted-for-since timestamp and collection type.
      // The user is added first so that the starter ID refers to an existing user.
      pih = PartialInventoryHistory.create(siteID, partialInventoryName, user.getUserID(), NOW, 4);
      PartialInventoryHistory lookup = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());

      assertEquals(siteID, lookup.getSiteID());
      assertNotNull(lookup.getDateStarted());
      // The start date is set to a real instant rather than pushed to the end of the day.
      assertTrue(!TimestampHelper.isEndOfDay(lookup.getDateStarted()));
      assertNull(lookup.getDateEnded());
      assertEquals(partialInventoryName, pih.getName());
      // The sort key is derived from the name with a 90-character limit;
      // testNameSortKeyTruncatedIfNeeded covers the truncation.
      assertEquals(StringHelper.makeSortKey(partialInventoryName, 90), pih.getNameSortKey());
      assertEquals(user.getUserID(), pih.getStartedByUserID());
      // The fourth create argument is stored truncated to the first second of its day, so NOW at
      // 14:35 becomes 00:00:00 of the same date.
      assertEquals(TimestampHelper.setToFirstSecondOfDay(NOW), pih.getAccountedForSince());
      assertNull(lookup.getDistrictPartialID());
      assertNull(lookup.getAccountedFor());
      assertNull(lookup.getUnaccountedFor());
      assertNull(lookup.getMarkedLost());
      // The fifth create argument is stored as the collection type.
      assertEquals(lookup.getCollectionType(), 4);
      assertNull(lookup.getRangeFrom()); // range - from
      assertNull(lookup.getRangeTo()); // range - to
      // Check-in-on-scan defaults to true, while the state limiter defaults to 0 and the
      // state/member IDs stay null.
      assertTrue(lookup.isCheckInOnScan());
      assertEquals(0, lookup.getStateLimiter());
      assertNull(lookup.getStateInventoryID());
      assertNull(lookup.getMemberID());
      assertFalse(lookup.isWasReset());


    } finally {
      EJBHelper.removeNoThrow(pih);
      setup.removeAdds();
    }

    // no rows may be left behind for the site
    assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM PartialInventoryHistory "
        + "WHERE SITEID = " + setup.getSiteID()));
  }


  /**
   * Fills every VO setter, saves it with create(vo) and reloads the row to check which values are
   * stored exactly, which are derived and which are ignored.
   */
  public void testCreateWithVO() throws Exception {
    // The district user supplies a real starter ID for the startedByUserID column.
    TestDistrictUser dua = TestDistrictUser.getInstance(false, false, false, false, true);

    PartialInventoryHistory pih = null;
    String NAME = RandomHelper.getChars(20);

    Timestamp TOMORROW = TimestampHelper.getTomorrow();
    Timestamp TODAY = TimestampHelper.getNow();
    Timestamp YESTERDAY = TimestampHelper.getYesterday();
    Timestamp LASTWEEK = TimestampHelper.addDays(TimestampHelper.getNow(), -7);
    Timestamp THREEAGO = TimestampHelper.addDays(TimestampHelper.getNow(), -3);
    Timestamp TWOAGO = TimestampHelper.addDays(TimestampHelper.getNow(), -2);

    try {

      /*
       * set up for tests of math and foreign keys,
       */
      setup.trackAdds();
      setup.add(dua);

      // District history fixture whose generated ID is written into the VO's districtPartialID, so
      // that column points at an existing row.
      TestDistrictPartialInventoryHistory tph = TestDistrictPartialInventoryHistory.getInstance();
      tph.setDateStarted(LASTWEEK);
      tph.setName(NAME);
      setup.add(tph);

      //setup vo
      PartialInventoryHistoryVO vo = (PartialInventoryHistoryVO) EJBHelper.getVO(PartialInventoryHistoryVO.class);

      //design check:  see if the base class has changed
      int ejbSetterCount = 0;
      // getDeclaredMethods counts only methods declared on the backing bean class itself,
      // inherited ones excluded. Any name starting with "set" counts, so adding or removing a
      // column changes the count and breaks the 40 below.
      Method[] methods = vo.getBackingBeanClass().getDeclaredMethods();
      for (Method method : methods) {
        if (method.getName().startsWith("set")) {
          ejbSetterCount++;
        }
      }

      assertEquals("Wrong number of setters in entity.  Were columns added to or removed from PartialInventoryHistory???", 40, ejbSetterCount);

      //design check:  see if the vo is in sync with base class
      int voSetterCount = 0;
      // Same count on the VO class. Equal counts are the test's check that the VO was updated in
      // step with the entity.
      methods = vo.getClass().getDeclaredMethods();
      for (Method method : methods) {
        if (method.getName().startsWith("set")) {
          voSetterCount++;
        }
      }

      assertEquals("Wrong number of setters in VO.  Were columns added to or removed from DistrictAssetPartialInventoryHistoryVO???", ejbSetterCount, voSetterCount);

      long PRICE = 123456578905L;
      long ESTIMATED_BILLING = 653456578905L;

      // set values
      vo.setPartialID(new Long(3));
      vo.setSiteID(new Long(4));
      vo.setDateStarted(YESTERDAY);
      vo.setDateEnded(TODAY);
      vo.setScheduledEndDate(TOMORROW);
      vo.setApprovedDate(LASTWEEK);
      // After the reload the stored sort key is "NEWNAME": the value set on the next line is not
      // used.
      vo.setName("newname"); //the sort key is derived from this in upper case
      vo.setNameSortKey("wont show up"); //ignored
      vo.setStartedByUserID(dua.getUserID());
      // THREEAGO is the only timestamp that comes back altered: it is truncated to the first
      // second of its day, while the started, ended, scheduled, approved and finalized dates come
      // back unchanged.
      vo.setAccountedForSince(THREEAGO);
      vo.setIncludeCheckedOutItems(true);
      vo.setComparator(3);
      vo.setPrice(new Long(123456578905L));
      vo.setEstimatedBilling(new Long(653456578905L));
      vo.setLimiterType(2);
      vo.setInventoryLocationSelection(1);
      vo.setCompletedReportJobID(new Long(40));
      vo.setDistrictPartialID(tph.getDistrictPartialID());
      vo.setMarkedLost(Boolean.TRUE);
      vo.setAccountedFor(new Long(90));
      vo.setUnaccountedFor(new Long(77));
      vo.setConsumablesAdjusted(new Long(65));
      vo.setCollectionType(3);
      vo.setRangeTo("to");
      vo.setRangeFrom("from");
      vo.setStateLimiter(3);
      vo.setStateInventoryID(new Long(1002));
      vo.setMemberID(new Long(345));
      vo.setCheckInOnScan(true);
      vo.setAdoptionYearStart(new Integer(200));
      vo.setAdoptionYearEnd(new Integer(300));
      vo.setIncludeCopiesWithBarcodes(true);
      vo.setIncludeCopiesWithoutBarcodes(true);
      vo.setIncludeConsumables(true);
      vo.setArchived(true);
      vo.setReportExists(true);
      vo.setFinalizedDate(TWOAGO);
      vo.setWasReset(false);

      //save vo
      pih = PartialInventoryHistory.create(vo);
      assertNotNull(pih);
      // Reloaded by primary key so that the assertions read what was persisted, not what the VO
      // held.
      pih = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());

      //make sure one and only one new row was inserted
      long count = DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM PartialInventoryHistory");
      // The count covers the whole table, not one site, so this assumes no other history rows
      // exist; tearDown's cleanup of leftovers from earlier tests matters here.
      assertEquals("wrong count", 1, count);

      //verify the values were set
      assertFalse("getPartialID", new Long(3).equals(pih.getPartialID()));
      assertEquals("getSiteID", new Long(4), pih.getSiteID());
      assertEquals("getDateStarted", YESTERDAY, pih.getDateStarted());
      assertEquals("getDateEnded", TODAY, pih.getDateEnded());
      assertEquals("getScheduledEndDate", TOMORROW, pih.getScheduledEndDate());
      assertEquals("getApprovedDate", LASTWEEK, pih.getApprovedDate());
      assertEquals("getName", "newname", pih.getName());
      assertEquals("getNameSortKey", "NEWNAME", pih.getNameSortKey());
      assertEquals("getStartedByUserID", dua.getUserID(), pih.getStartedByUserID());
      assertEquals("getAccountedForSince", TimestampHelper.setToFirstSecondOfDay(THREEAGO), pih.getAccountedForSince());
      assertEquals("getIncludeCheckedOutItems", true, pih.isIncludeCheckedOutItems());
      assertEquals("getComparator", 3, pih.getComparator());
      assertEquals("getPrice", new Long(123456578905L), pih.getPrice());
      assertEquals("getEstimatedBilling", new Long(653456578905L), pih.getEstimatedBilling());
      assertEquals("getLimiterType", 2, pih.getLimiterType());
      assertEquals("getInventoryLocationSelection", 1, pih.getInventoryLocationSelection());
      assertEquals("getCompletedReportJobID", new Long(40), pih.getCompletedReportJobID());
      assertEquals("getDistrictPartialID", tph.getDistrictPartialID(), pih.getDistrictPartialID());
      // markedLost is a Boolean object; booleanValue() would throw if the stored value came back
      // null.
      assertTrue("getMarkedLost", pih.getMarkedLost().booleanValue());
      assertEquals("getAccountedFor", new Long(90), pih.getAccountedFor());
      assertEquals("getUnaccountedFor", new Long(77), pih.getUnaccountedFor());
      assertEquals("getConsumablesAdjusted", new Long(65), pih.getConsumablesAdjusted());
      assertEquals("getCollectionType", 3, pih.getCollectionType());
      assertEquals("getRangeTo", "to", pih.getRangeTo());
      assertEquals("getRangeFrom", "from", pih.getRangeFrom());
      assertEquals("getStateLimiter", 3, pih.getStateLimiter());
      assertEquals("getStateInventoryID", new Long(1002), pih.getStateInventoryID());
      assertEquals("getMemberID", new Long(345), pih.getMemberID());
      assertTrue("getCheckInOnScan", pih.isCheckInOnScan());
      assertEquals("getAdoptionYearStart", new Integer(200), pih.getAdoptionYearStart());
      assertEquals("getAdoptionYearEnd", new Integer(300), pih.getAdoptionYearEnd());
      assertTrue("getIncludeCopiesWithBarcodes", pih.isIncludeCopiesWithBarcodes());
      assertTrue("getIncludeCopiesWithoutBarcodes", pih.isIncludeCopiesWithoutBarcodes());
      assertTrue("getIncludeConsumables", pih.isIncludeConsumables());
      assertTrue("getArchived", pih.isArchived());
      assertTrue("getReportExists", pih.isReportExists());
      assertEquals("getFinalizedDate", TWOAGO, pih.getFinalizedDate());
      assertFalse("wasReset", pih.isWasReset());

    } finally {
      // Removes the created history before removeAdds(), which also deletes the tracked district
      // history and district user.
      EJBHelper.removeNoThrow(pih);
      // tph and dua deleted by this too
      setup.removeAdds();
    }

  }


  /**
   * Creates the district record through the entity's own create() instead of a test helper, links
   * a site history to it and checks the linked fields both through the finder and with raw SQL.
   */
  public void testStoreAndLoadForDistrictInventoryFields() throws Exception {
    PartialInventoryHistory pih = null;
    Long siteID = setup.getSiteID();
    String partialInventoryName = RandomHelper.getChars(30);
    TestPatron user = TestPatron.getInstance();
    DistrictAssetPartialInventoryHistory dapih = null;

    Long ACCOUNTED_FOR = new Long(8);
    Long UNACCOUNTED_FOR = new Long(9);
    Boolean MARKED_LOST = Boolean.TRUE;

    try {
      setup.trackAdds();

      setup.add(user);
      // The district record is created with a name and starter, then its counts are set and saved
      // with EJBHelper.update.
      dapih = DistrictAssetPartialInventoryHistory.create("xxxx", user.getUserID(), 4);
      dapih.setName("name");
      dapih.setAccountedFor(ACCOUNTED_FOR);
      dapih.setUnaccountedFor(UNACCOUNTED_FOR);
      dapih.setMarkedLost(MARKED_LOST);
      // update() returns the refreshed reference, so the result is reassigned; later calls use the
      // returned instance.
      dapih = EJBHelper.update(dapih);

      pih = PartialInventoryHistory.create(siteID, partialInventoryName, user.getUserID(), NOW, 4);
      pih.setDistrictPartialID(dapih.getDistrictPartialID());
      pih.setAccountedFor(ACCOUNTED_FOR);
      pih.setUnaccountedFor(UNACCOUNTED_FOR);
      pih.setMarkedLost(MARKED_LOST);
      // Renaming after create recomputes the sort key on update, so "joe" is checked as "JOE"
      // below.
      pih.setName("joe");
      pih.setStateLimiter(2);
      pih.setStateInventoryID(new Long(3));
      pih.setMemberID(new Long(4));
      pih = EJBHelper.update(pih);

      PartialInventoryHistory lookup = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());

      assertEquals("districtPartialID", dapih.getDistrictPartialID(), lookup.getDistrictPartialID());
      assertEquals("accountedFor", ACCOUNTED_FOR, lookup.getAccountedFor());
      assertEquals("unaccountedFor", UNACCOUNTED_FOR, lookup.getUnaccountedFor());
      assertEquals("markedLost", MARKED_LOST, lookup.getMarkedLost());
      assertEquals("joe", lookup.getName());
      assertEquals("JOE", lookup.getNameSortKey());
      assertEquals(2, lookup.getStateLimiter());
      assertEquals(new Long(3), lookup.getStateInventoryID());
      assertEquals(new Long(4), lookup.getMemberID());

      // go direct to db

      String sql = "SELECT COUNT(*) FROM PartialInventoryHistory"
          + " WHERE PARTIALiD = " + pih.getPartialID()
          + " AND accountedFor = " + ACCOUNTED_FOR
          + " AND unaccountedFor = " + UNACCOUNTED_FOR
          + " AND markedLost = " + 1
          + " AND districtPartialID = " + dapih.getDistrictPartialID();

      // The raw SQL checks the stored columns directly, bypassing any entity caching; Boolean.TRUE
      // for markedLost is expected to be stored as 1.
      assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

    } finally {
      EJBHelper.removeNoThrow(pih);
      setup.removeAdds();
    }

  }


  /**
   * Same checks as testStoreAndLoadForDistrictInventoryFields, but the district record comes from
   * the TestDistrictPartialInventoryHistory helper and is saved through setup.add.
   */
  public void testTestDistrictAssetPartialInventoryHistoryClass() throws Exception {
    PartialInventoryHistory pih = null;
    Long siteID = setup.getSiteID();
    String partialInventoryName = RandomHelper.getChars(30);
    TestPatron user = TestPatron.getInstance();
    TestDistrictPartialInventoryHistory dapih = null;

    Long ACCOUNTED_FOR = new Long(8);
    Long UNACCOUNTED_FOR = new Long(9);
    Boolean MARKED_LOST = Boolean.TRUE;

    try {
      setup.trackAdds();

      setup.add(user);
      dapih = TestDistrictPartialInventoryHistory.getInstance(user.getUserID(), 4);
      dapih.setName("name");
      dapih.setAccountedFor(ACCOUNTED_FOR);
      dapih.setUnaccountedFor(UNACCOUNTED_FOR);
      dapih.setMarkedLost(MARKED_LOST);
      // Adding it through setup both inserts it and lets removeAdds() delete it in finally.
      setup.add(dapih);

      pih = PartialInventoryHistory.create(siteID, partialInventoryName, user.getUserID(), NOW, 4);
      pih.setDistrictPartialID(dapih.getDistrictPartialID());
      pih.setAccountedFor(ACCOUNTED_FOR);
      pih.setUnaccountedFor(UNACCOUNTED_FOR);
      pih.setMarkedLost(MARKED_LOST);
      pih = EJBHelper.update(pih);

      PartialInventoryHistory lookup = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());

      assertEquals("districtPartialID", dapih.getDistrictPartialID(), lookup.getDistrictPartialID());
      assertEquals("accountedFor", ACCOUNTED_FOR, lookup.getAccountedFor());
      assertEquals("unaccountedFor", UNACCOUNTED_FOR, lookup.getUnaccountedFor());
      assertEquals("markedLost", MARKED_LOST, lookup.getMarkedLost());

      // go direct to db

      String sql = "SELECT COUNT(*) FROM PartialInventoryHistory"
          + " WHERE PARTIALiD = " + pih.getPartialID()
          + " AND accountedFor = " + ACCOUNTED_FOR
          + " AND unaccountedFor = " + UNACCOUNTED_FOR
          + " AND markedLost = " + 1
          + " AND districtPartialID = " + dapih.getDistrictPartialID();

      // One matching row proves that all four district-related columns and the link were written
      // as set.
      assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

    } finally {
      EJBHelper.removeNoThrow(pih);
      setup.removeAdds();
    }

  }


  /**
   * Builds a separate site with its own role, patron type and patron, creates a history there,
   * then deletes the site directly and expects the history row to be gone and no longer findable.
   */
  public void testCascadeDeleteFromConfigSite() throws Exception {

    Long siteID = null;
    PartialInventoryHistory pih = null;
    Long partialID = null;
    TestPatron[] patron = TestPatron.createArray(1);
    TestPatronType patronType = TestPatronType.getInstance();
    TestRole role = TestRole.getInstance();

    try {

      // Create new site
      ConfigSite cs = ConfigSite.create(RandomHelper.getChars(10), RandomHelper.getChars(5));
      siteID = cs.getSiteID();

      // The role and patron type are added to the new site and then made its defaults. Each change
      // is saved with update before the next fixture is added, and the patron is added last.
      setup.add(role, TestSiteHelper.getTestSite(siteID));
      cs.setDefaultRoleID(role.getRoleID());
      cs = EJBHelper.update(cs);
      setup.add(patronType, TestSiteHelper.getTestSite(siteID));
      cs.setDefaultPatronTypeID(patronType.getPatronTypeID());
      cs = EJBHelper.update(cs);
      setup.add(patron, TestSiteHelper.getTestSite(siteID));

      // The new site's patron is the starter, so the history row references users and a site that
      // are all removed together.
      pih = PartialInventoryHistory.create(siteID, "testCascadeDelete", patron[0].getUserID(), NOW, 4);

      partialID = pih.getPartialID();
      // Loading the entity first puts it in the entity cache, so the test also checks that the
      // cache invalidation below is what stops a stale hit.
      PartialInventoryHistory.findByPrimaryKey(partialID); // To set entity cache

      // remove site 
      EntityTestSetup.removeSiteBackDoor(siteID);
      // Without this invalidation the finder below could return the cached entity even though its
      // row has been deleted.
      EJBHelper.invalidateEntityCache(PartialInventoryHistory.class);

      assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM PARTIALINVENTORYHISTORY WHERE PartialID = " + partialID));
      try {
        // fail() throws an AssertionFailedError, which is an Error, not an Exception, so it passes
        // through the catch below rather than being swallowed.
        PartialInventoryHistory.findByPrimaryKey(partialID);
        fail("Should not have found partialinventoryhistory");
      } catch (Exception fex) {
        // Only a missing-row exception counts as success. pih is then cleared so that the finally
        // block does not try to remove a row that no longer exists.
        if (ConcurrencyException.isFromMissingDatabaseRow(fex)) {
          pih = null;
        } else {
          fail("Row should not be found");
        }
      }

    } finally {
      EJBHelper.removeNoThrow(pih);
    }
  }


  /**
   * Creates two histories in the setup site and one in a second site under a name that also exists
   * in the first site, to check that findBySiteID filters by site.
   */
  public void testGetBySiteID() throws Exception {
    PartialInventoryHistory pih = null;
    PartialInventoryHistory pih2 = null;
    PartialInventoryHistory pih3 = null;
    Long siteID = setup.getSiteID();
    TestSite site2 = new TestSiteAsset();
    // The "A" and "B" prefixes fix the expected order for mode 0: the "A" history, pih, is
    // expected first.
    String partialInventoryName = "A" + RandomHelper.getChars(29);
    String partialInventoryName2 = "B" + RandomHelper.getChars(29);
    TestPatron[] users = TestPatron.createArray(2);

    try {

      setup.trackAdds();

      setup.add(site2);
      setup.add(users[0], TestSiteHelper.getTestSite(siteID));
      setup.add(users[1], site2);
      pih = PartialInventoryHistory.create(siteID, partialInventoryName, users[0].getUserID(), NOW, 4);
      pih2 = PartialInventoryHistory.create(siteID, partialInventoryName2, users[0].getUserID(), NOW, 4);
      // pih3 reuses pih's name in site2, so a name-only match would wrongly pull it into the first
      // site's results.
      pih3 = PartialInventoryHistory.create(site2.getSiteID(), partialInventoryName, users[1].getUserID(), NOW, 4);

      // The second argument selects the sort/state mode and the third the collection type, which
      // must match the value passed to create().
      Collection c = PartialInventoryHistory.findBySiteID(siteID, 0, 4);
      assertEquals(2, c.size());
      Iterator itr = c.iterator();
      PartialInventoryHistory worker = (PartialInventoryHistory) itr.next();
      assertEquals(pih.getPartialID(), worker.getPartialID());

      c = PartialInventoryHistory.findBySiteID(site2.getSiteID(), 0, 4);
      assertEquals(1, c.size());
      worker = (PartialInventoryHistory) itr.next();
      assertEquals(pih2.getPartialID(), worker.getPartialID());

    } finally {
      EJBHelper.removeNoThrow(pih);
      EJBHelper.removeNoThrow(pih2);
      EJBHelper.removeNoThrow(pih3);
      setup.removeAdds();
    }
  }


  /*
   * This tests that if the default sort for in-progress is selected, that the findBySiteID Method
   * returns a list of PartialInventoryHistory ordered by date started in reverse order
   * (most recent date first).
   */
  public void testFindBySiteIDInProgressSortsByDateMostRecentlyStarted() throws Exception {
    // Three histories with start dates of yesterday, today and tomorrow, each set after create()
    // and saved with update.
    PartialInventoryHistory pih = null;
    PartialInventoryHistory pih2 = null;
    PartialInventoryHistory pih3 = null;
    Long siteID = setup.getSiteID();
    Timestamp YESTERDAY = TimestampHelper.addDays(NOW, -1);
    Timestamp TOMMORROW = TimestampHelper.addDays(NOW, 1);

    try {

      setup.trackAdds();

      // Date started is today
      pih = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih.setDateStarted(NOW);
      pih = EJBHelper.update(pih);

      // Date started is yesterday
      pih2 = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih2.setDateStarted(YESTERDAY);
      pih2 = EJBHelper.update(pih2);

      // Date started is tommorrow
      pih3 = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih3.setDateStarted(TOMMORROW);
      pih3 = EJBHelper.update(pih3);

      // Mode 1 is expected to return the newest start first: tomorrow (pih3), then today (pih),
      // then yesterday (pih2).
      Collection c = PartialInventoryHistory.findBySiteID(siteID, 1, 4);

      assertEquals(3, c.size());
      Iterator itr = c.iterator();
      assertEquals(pih3.getPartialID(), ((PartialInventoryHistory) itr.next()).getPartialID());
      assertEquals(pih.getPartialID(), ((PartialInventoryHistory) itr.next()).getPartialID());
      assertEquals(pih2.getPartialID(), ((PartialInventoryHistory) itr.next()).getPartialID());

    } finally {
      EJBHelper.removeNoThrow(pih);
      EJBHelper.removeNoThrow(pih2);
      EJBHelper.removeNoThrow(pih3);
      setup.removeAdds();
    }
  }


  /**
   * Like the previous test but with mode 3, plus a fourth history that is ended and so must be
   * excluded.
   */
  public void testFindBySiteIDInProgressSortsByDateAscending() throws Exception {

    PartialInventoryHistory pih = null;
    PartialInventoryHistory pih2 = null;
    PartialInventoryHistory pih3 = null;
    PartialInventoryHistory pih4 = null;
    Long siteID = setup.getSiteID();
    Timestamp YESTERDAY = TimestampHelper.addDays(NOW, -1);
    Timestamp TOMMORROW = TimestampHelper.addDays(NOW, 1);

    try {

      setup.trackAdds();

      // Date started is today
      pih = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih.setDateStarted(NOW);
      pih = EJBHelper.update(pih);

      // Date started is yesterday
      pih2 = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih2.setDateStarted(YESTERDAY);
      pih2 = EJBHelper.update(pih2);

      // Date started is tommorrow
      pih3 = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih3.setDateStarted(TOMMORROW);
      pih3 = EJBHelper.update(pih3);

      // Date started is tomorrow, but has a date ended so it isn't in progress
      pih4 = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih4.setDateStarted(TOMMORROW);
      pih4.setDateEnded(TOMMORROW);
      pih4 = EJBHelper.update(pih4);


      // Four rows exist but only three are expected: pih4 has an end date. The remaining ones come
      // back oldest start first: pih2, pih, pih3.
      Collection c = PartialInventoryHistory.findBySiteID(siteID, 3, 4);

      assertEquals(3, c.size());
      Iterator<PartialInventoryHistory> itr = c.iterator();
      assertEquals(pih2.getPartialID(), itr.next().getPartialID());
      assertEquals(pih.getPartialID(), itr.next().getPartialID());
      assertEquals(pih3.getPartialID(), itr.next().getPartialID());

    } finally {
      EJBHelper.removeNoThrow(pih);
      EJBHelper.removeNoThrow(pih2);
      EJBHelper.removeNoThrow(pih3);
      EJBHelper.removeNoThrow(pih4);
      setup.removeAdds();
    }
  }


  /*
   * This tests that the in-progress partial inventories returned by the findBySiteID Method
   * can be ordered by name.
   */
  public void testFindBySiteIDInProgressSortsByName() throws Exception {
    PartialInventoryHistory pih = null;
    PartialInventoryHistory pih2 = null;
    PartialInventoryHistory pih3 = null;
    PartialInventoryHistory pih4 = null;
    PartialInventoryHistory pih5 = null;

    // The array starts out holding nulls copied from the locals. The loop assigns new entities
    // into the array elements only, so the local variables stay null.
    PartialInventoryHistory[] pihs = {pih, pih2, pih3, pih4, pih5};

    Long siteID = setup.getSiteID();

    // Names are created in a scrambled order so that the result order can only come from sorting.
    String[] INVENTORY_NAME = {"Beta", "Gamma", "Alpha", "Epsilon", "Delta"};
    // Index 3, "Epsilon", is ended below, so the expected sorted list has four names and omits it.
    String[] INVENTORY_NAME_SORT = {"Alpha", "Beta", "Delta", "Gamma"};

    try {

      setup.trackAdds();

      for (int x = 0; x < pihs.length; x++) {
        pihs[x] = PartialInventoryHistory.create(siteID, INVENTORY_NAME[x], null, NOW, 4);
        pihs[x].setDateStarted(NOW);
        // Each entity is saved after its start date is set, and the returned reference replaces
        // the array element.
        pihs[x] = EJBHelper.update(pihs[x]);
      }

      // Set one partial to have a date ended so it shows up as not being "in progress"
      pihs[3].setDateEnded(TimestampHelper.addDaysToNow(1));
      pihs[3] = EJBHelper.update(pihs[3]);
      
      // Mode 4 is expected to return the four unended histories sorted by name.
      Collection c = PartialInventoryHistory.findBySiteID(siteID, 4, 4);

      assertEquals(4, c.size());
      Iterator<PartialInventoryHistory> itr = c.iterator();
      for (int x = 0; x < INVENTORY_NAME_SORT.length; x++) {
        assertEquals(INVENTORY_NAME_SORT[x], itr.next().getName());
      }

    } finally {
      EJBHelper.removeNoThrow(pih);
      EJBHelper.removeNoThrow(pih2);
      EJBHelper.removeNoThrow(pih3);
      EJBHelper.removeNoThrow(pih4);
      EJBHelper.removeNoThrow(pih5);
      setup.removeAdds();
    }
  }


  /*
   * This tests that if the default sort for completed is selected, that the findBySiteID Method
   * returns a list of PartialInventoryHistory ordered by date ended in reverse order
   * (most recent date first).
   */
  public void testFindBySiteIDCompltedSortsByDateMostRecentlyCompleted() throws Exception {
    // Three histories ended yesterday, today and tomorrow; mode 2 is expected to list the latest
    // end date first: pih3, pih2, pih.
    PartialInventoryHistory pih = null;
    PartialInventoryHistory pih2 = null;
    PartialInventoryHistory pih3 = null;
    Long siteID = setup.getSiteID();
    Timestamp YESTERDAY = TimestampHelper.addDays(NOW, -1);
    Timestamp TOMMORROW = TimestampHelper.addDays(NOW, 1);

    try {

      setup.trackAdds();

      // Date ended is yesterday
      pih = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih.setDateEnded(YESTERDAY);
      pih = EJBHelper.update(pih);

      // Date ended is today
      pih2 = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih2.setDateEnded(NOW);
      pih2 = EJBHelper.update(pih2);

      // Date ended is tommorrow
      pih3 = PartialInventoryHistory.create(siteID, RandomHelper.getChars(10), null, NOW, 4);
      pih3.setDateEnded(TOMMORROW);
      pih3 = EJBHelper.update(pih3);

      Collection c = PartialInventoryHistory.findBySiteID(siteID, 2, 4);

      assertEquals(3, c.size());
      Iterator<PartialInventoryHistory> itr = c.iterator();
      assertEquals(pih3.getPartialID(), itr.next().getPartialID());
      assertEquals(pih2.getPartialID(), itr.next().getPartialID());
      assertEquals(pih.getPartialID(), itr.next().getPartialID());


    } finally {
      EJBHelper.removeNoThrow(pih);
      EJBHelper.removeNoThrow(pih2);
      EJBHelper.removeNoThrow(pih3);
      setup.removeAdds();
    }
  }


  /**
   * Collection type 1 throughout. Modes 1, 2 and 5 are labelled in the inline comments as active,
   * inactive and all; the test moves two histories through ending and archiving and checks the
   * count each mode returns at every step.
   */
  public void testGetBySiteIDByState() throws Exception {
    PartialInventoryHistory pih = null;
    PartialInventoryHistory pih2 = null;
    Long siteID = setup.getSiteID();
    TestSiteTextbook site2 = new TestSiteTextbook();
    String partialInventoryName = RandomHelper.getChars(30);
    String partialInventoryName2 = RandomHelper.getChars(30);
    TestPatron[] users = TestPatron.createArray(2);

    Collection c = null;
    Iterator<PartialInventoryHistory> itr = null;

    try {

      setup.trackAdds();

      setup.add(site2);
      setup.add(users[0], TestSiteHelper.getTestSite(siteID));
      setup.add(users[1], site2);
      //ACTIVE
      c = PartialInventoryHistory.findBySiteID(siteID, 1, 1);
      assertEquals(0, c.size());

      //INACTIVE
      c = PartialInventoryHistory.findBySiteID(siteID, 2, 1);
      assertEquals(0, c.size());

      //ALL
      c = PartialInventoryHistory.findBySiteID(siteID, 5, 1);
      assertEquals(0, c.size());

      //now add two records
      pih = PartialInventoryHistory.create(siteID, partialInventoryName, users[0].getUserID(), NOW, 1);
      pih2 = PartialInventoryHistory.create(siteID, partialInventoryName2, users[0].getUserID(), NOW, 1);

      //ACTIVE
      c = PartialInventoryHistory.findBySiteID(siteID, 1, 1);
      assertEquals(2, c.size());
      itr = c.iterator();

      //set one complete
      pih.setDateEnded(TimestampHelper.getNow()); //complete it
      pih.setFinalizedDate(TimestampHelper.getNow()); //finalize it
      pih.setStateInventoryID(new Long(1));
      pih = EJBHelper.update(pih);

      //ACTIVE
      c = PartialInventoryHistory.findBySiteID(siteID, 1, 1);
      // Once pih is ended, only pih2 remains in mode 1, and mode 2 returns pih alone.
      assertEquals(1, c.size());
      itr = c.iterator();
      PartialInventoryHistory worker = itr.next();
      assertEquals(pih2.getPartialID(), worker.getPartialID());
      //INACTIVE
      c = PartialInventoryHistory.findBySiteID(siteID, 2, 1);
      assertEquals(1, c.size());
      itr = c.iterator();
      worker = itr.next();
      assertEquals(pih.getPartialID(), worker.getPartialID());

      //set other complete 
      pih2.setDateEnded(TimestampHelper.getNow()); //complete it
      pih2.setFinalizedDate(TimestampHelper.getNow()); //finalize it
      pih2.setStateInventoryID(new Long(1));
      // After both are ended, mode 1 is expected to return nothing.
      pih2 = EJBHelper.update(pih2);
      
      //archive one.  should still show up for ALL
      pih.setArchived(true);
      pih = EJBHelper.update(pih);

      //ACTIVE
      c = PartialInventoryHistory.findBySiteID(siteID, 1, 1);
      assertEquals(0, c.size());

      //INACTIVE
      c = PartialInventoryHistory.findBySiteID(siteID, 2, 1);
      assertEquals(1, c.size());
      itr = c.iterator();
      worker = itr.next();
      assertEquals(pih2.getPartialID(), worker.getPartialID());

      //ALL
      c = PartialInventoryHistory.findBySiteID(siteID, 5, 1);
      assertEquals(2, c.size());

    } finally {
      EJBHelper.removeNoThrow(pih);
      EJBHelper.removeNoThrow(pih2);
      setup.removeAdds();
    }
  }


  /**
   * Creates the same two names in two sites, so each lookup must match on both site and name to
   * return exactly one history.
   */
  public void testFindBySiteIDAndName() throws Exception {
    PartialInventoryHistory pih = null;
    PartialInventoryHistory pih2 = null;
    PartialInventoryHistory pih3 = null;
    PartialInventoryHistory pih4 = null;
    TestSite site1 = new TestSiteAsset();
    TestSite site2 = new TestSiteAsset();
    String partialInventoryName = RandomHelper.getChars(30);
    String partialInventoryName2 = RandomHelper.getChars(30);
    TestPatron[] users = TestPatron.createArray(2);

    Collection c = null;
    Iterator<PartialInventoryHistory> itr = null;

    try {

      setup.trackAdds();

      setup.add(site1);
      setup.add(site2);
      setup.add(users[0], site1);
      setup.add(users[1], site2);
      Long site1ID = site1.getSiteID();
      Long site2ID = site2.getSiteID();
      pih = PartialInventoryHistory.create(site1ID, partialInventoryName, users[0].getUserID(), NOW, 4);
      pih2 = PartialInventoryHistory.create(site1ID, partialInventoryName2, users[0].getUserID(), NOW, 4);
      pih3 = PartialInventoryHistory.create(site2ID, partialInventoryName, users[1].getUserID(), NOW, 4);
      pih4 = PartialInventoryHistory.create(site2ID, partialInventoryName2, users[1].getUserID(), NOW, 4);
      // Asks for the second name in site 1; pih2 is the only history that matches both.
      c = PartialInventoryHistory.findBySiteIDAndName(site1ID, partialInventoryName2, 1, 4);
      assertEquals(1, c.size());
      itr = c.iterator();
      PartialInventoryHistory apih = itr.next();
      assertEquals("Invalid history", pih2.getPartialID(), apih.getPartialID());

      // Asks for the first name in site 2; pih3 matches, while pih shares the name but is in site
      // 1.
      c = PartialInventoryHistory.findBySiteIDAndName(site2ID, partialInventoryName, 1, 4);
      assertEquals(1, c.size());
      itr = c.iterator();
      apih = itr.next();
      assertEquals("Invalid history", pih3.getPartialID(), apih.getPartialID());

    } finally {
      EJBHelper.removeNoThrow(pih);
      EJBHelper.removeNoThrow(pih2);
      EJBHelper.removeNoThrow(pih3);
      EJBHelper.removeNoThrow(pih4);
      setup.removeAdds();
    }
  }


  /**
   * Builds a name whose sort key is longer than 90 characters, to check that the stored key is cut
   * to its leftmost 90.
   */
  public void testNameSortKeyTruncatedIfNeeded() throws Exception {
    PartialInventoryHistory pih = null;

    Long siteID = setup.getSiteID();
    // Making the random part a sort key first, with a large limit, lets it be appended to the
    // expected key as it is.
    String chars = StringHelper.makeSortKey(RandomHelper.getChars(15), 9999);
    // Each "1" is padded to ten digits in the sort key. Eight of them separated by seven spaces
    // take 87 characters, so the suffix pushes the key past 90.
    String partialInventoryName = "1 1 1 1 1 1 1 1" + chars;
    TestPatron user = TestPatron.getInstance();

    try {

      setup.trackAdds();

      setup.add(user);

      pih = PartialInventoryHistory.create(siteID, partialInventoryName, user.getUserID(), NOW, 4);
      PartialInventoryHistory lookup = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());

      assertEquals(StringHelper.leftMost("0000000001 0000000001 0000000001 0000000001 "
          + "0000000001 0000000001 0000000001 0000000001"
          + chars, 90), lookup.getNameSortKey());

    } finally {
      EJBHelper.removeNoThrow(pih);
      setup.removeAdds();
    }
  }


  /**
   * Deletes the starting user and expects a database trigger to null startedByUserID in the
   * history row, and a fresh lookup to show the null as well.
   */
  public void testUserDeleteTrigger() throws Exception {
    PartialInventoryHistory pih = null;

    Long siteID = setup.getSiteID();
    String partialInventoryName = RandomHelper.getChars(5);
    TestPatron user = TestPatron.getInstance();

    try {

      setup.trackAdds();

      setup.add(user);

      pih = PartialInventoryHistory.create(siteID, partialInventoryName, user.getUserID(), NOW, 4);

      PartialInventoryHistory lookup = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());
      // Confirms the link to the user before the delete, so the later null is caused by the
      // delete.
      assertEquals(user.getUserID(), pih.getStartedByUserID());

      //delete the user
      EJBHelper.delete(Users.class, user.getUserID());

      //trigger should have fired.  Make sure usersid is null
      lookup = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());

      // Raw SQL proves that the database changed, independent of any cached entity state.
      assertEquals("database trigger should have fired", 1,
          DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM PartialInventoryHistory"
                  + " WHERE partialID=" + pih.getPartialID()
                  + " AND startedByUserID IS NULL"));

      // The entity loaded after the delete must also report null, so the row change has to reach
      // the loaded entity and not be masked by a cached copy.
      assertNull("Cache should be flushed", lookup.getStartedByUserID());

    } finally {
      EJBHelper.removeNoThrow(pih);
      setup.removeAdds();
    }
  }


  /**
   * Creates a history with neither a starter nor an accounted-for-since timestamp and checks that
   * completedReportJobID starts out null.
   */
  public void testCompletedReportJobID() throws Exception {
    PartialInventoryHistory apih = null;
    try {

      apih = PartialInventoryHistory.create(setup.getSiteID(), RandomHelper.getChars(10), null, null, 4);
      assertNull("completedReportJobID", apih.getCompletedReportJobID());

    } finally {
      EJBHelper.removeNoThrow(apih);
    }
  }


  /**
   * findByName filters on collection type as well as name: two histories share a random name, with
   * types 4 and 1, and the type-4 lookup must return only the first.
   */
  public void testFindByName() throws Exception {
    PartialInventoryHistory dapih = null;
    PartialInventoryHistory dapih2 = null;
    String NAME = RandomHelper.getChars(20);

    try {

      setup.trackAdds();

      //first, make sure we don't find any
      Collection<PartialInventoryHistory> c = PartialInventoryHistory.findByName(NAME, 4);
      // A fresh 20-character random name should not match anything before the test creates its
      // rows.
      assertEquals("expect none", 0, c.size());

      //now create one
      dapih = PartialInventoryHistory.create(setup.getSiteID(), NAME,
          TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), TimestampHelper.gimmeAWeekAgo(true), 4);
      assertNotNull(dapih);

      //add one with another type, it shouldn't be returned
      dapih2 = PartialInventoryHistory.create(setup.getSiteID(), NAME,
          TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), TimestampHelper.gimmeAWeekAgo(true), 1);
      assertNotNull(dapih2);

      //check that we find it by name
      c = PartialInventoryHistory.findByName(NAME, 4);
      assertEquals("expected count", 1, c.size());
      assertEquals("expected count", dapih.getPartialID(),
          c.iterator().next().getPartialID());

    } finally {
      EJBHelper.removeNoThrow(dapih);
      EJBHelper.removeNoThrow(dapih2);
      setup.removeAdds();
    }
  }


  /**
   * Make sure the new fields for Inventory Reports survive when saved and loaded.
   *
   * @throws Exception
   */
  public void testInventoryReportFields() throws Exception {
    // Checks that the Archived and ReportExists flags default to false, are saved by update, and
    // are re-read from the database after direct SQL edits.
    TestPartialInventoryHistory inventory = null;
    TestPatron patron = TestPatron.getInstance();

    try {
      setup.trackAdds();

      setup.add(patron);
      inventory = TestPartialInventoryHistory.getInstance(patron.getUserID());
      setup.add(inventory);

      PartialInventoryHistory pih = PartialInventoryHistory.findByPrimaryKey(inventory.getPartialID());
      assertNotNull(pih);

      // default
      assertFalse(pih.isArchived());
      assertFalse(pih.isReportExists());

      // update
      pih.setArchived(true);
      pih.setReportExists(true);
      pih = EJBHelper.update(pih);

      // Direct SQL confirms that both flags were stored as 1.
      assertEquals("Should contain the update values for InventoryReports", 1,
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM PartialInventoryHistory "
              + "   WHERE PartialID = "
              + inventory.getPartialID() + "   AND Archived=1 AND ReportExists=1"));

      // change Archived to 0 in the DB, expect it false after load
      DbUtil.executeUpdate(setup.getConnection(), "UPDATE PartialInventoryHistory SET Archived=0 WHERE PartialID = " + inventory.getPartialID());
      // The row was changed behind the entity's back, so the cached entity for this key is
      // dropped; otherwise the reload could still report Archived as true.
      EJBHelper.invalidateEntityCache(PartialInventoryHistory.class, inventory.getPartialID());
      pih = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());
      assertFalse(pih.isArchived());
      assertTrue(pih.isReportExists());

      // change ReportExists to 0 in the DB, expect it false after load
      DbUtil.executeUpdate(setup.getConnection(), "UPDATE PartialInventoryHistory SET ReportExists=0 WHERE PartialID = " + inventory.getPartialID());
      // The same invalidation is repeated after the second direct edit so that ReportExists is
      // re-read as false.
      EJBHelper.invalidateEntityCache(PartialInventoryHistory.class, inventory.getPartialID());
      pih = PartialInventoryHistory.findByPrimaryKey(pih.getPartialID());
      assertFalse(pih.isArchived());
      assertFalse(pih.isReportExists());

    } finally {
      setup.removeAdds();
    }
  }


  /**
   * Argument order is state inventory ID, member ID, site ID. A lookup with the right state and
   * member IDs but another site must throw FinderException, and the real site must return the
   * fixture.
   */
  public void testFindByStateSiteMemberID() throws Exception {
    TestPartialInventoryHistory tpih = TestPartialInventoryHistory.getInstance(null, 1);
    try {
      setup.trackAdds();
      tpih.setMemberID(new Long(200));
      tpih.setStateInventoryID(new Long(300));
      setup.add(tpih);

      try {
        // Site 40 is used as a site that does not match the fixture's site.
        PartialInventoryHistory.findByStateInventoryIDMemberIDAndSiteID(new Long(300), new Long(200), new Long(40));
        fail("Expected a finder exception");
      } catch (FinderException fex) {
        // good
      }

      PartialInventoryHistory pih = PartialInventoryHistory.findByStateInventoryIDMemberIDAndSiteID(new Long(300), new Long(200), tpih.getSiteID());

      assertEquals(tpih.getPartialID(), pih.getPartialID());
    } finally {
      setup.removeAdds();
    }
  }


  /**
   * Test <strong>PartialInventoryHistory's</strong> <code>create</code> and <code>update</code>
   * and the currency unit they assign.
   *
   * @throws java.lang.Exception
   */
  public void testCreateAndUpdateUsesRegionFormatCurrencyUnit() throws Exception {
    // Walks one history through price and estimated-billing changes and checks when its currency
    // unit ID is set, kept, reset or cleared.
    PartialInventoryHistory pih = null;

    try {
      setup.trackAdds();

      Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
      assertNotNull("currencyUnitID_USD", currencyUnitID_USD);

      Long currencyUnitID_GBP = CurrencyUnit.findByCharacterCode("GBP").getCurrencyUnitID();
      assertNotNull("currencyUnitID_GBP", currencyUnitID_GBP);

      Long currencyUnitID_EUR = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
      assertNotNull("currencyUnitID_EUR", currencyUnitID_EUR);

      // The IDs must differ for the later equality checks to tell the units apart.
      assertFalse("USD must be different ID than GBP", currencyUnitID_USD.equals(currencyUnitID_GBP));
      assertFalse("GBP must be different ID than EUR", currencyUnitID_GBP.equals(currencyUnitID_EUR));


      TestOrder order = TestOrder.makeOnOrder();
      setup.add(order);

      TestTextbook textbook = new TestTextbook();
      setup.add(textbook);

      PartialInventoryHistoryVO vo = PartialInventoryHistoryVO.getInstance();
      vo.setSiteID(setup.getSiteID());
      vo.setDateStarted(TimestampHelper.getNow());
      vo.setName("My Inventory");
      vo.setStartedByUserID(EntityTestSetup.getSiteAdminUserID(setup.getSiteID()));
      vo.setAccountedForSince(TimestampHelper.getYesterday());
      vo.setCollectionType(1);
      // The VO sets only site, start date, name, starter, accounted-for-since and collection type,
      // so no money field is set yet.
      pih = PartialInventoryHistory.create(vo);
      assertNull("didn't set price or est billing, so shouldn't have currency unit", pih.getCurrencyUnitID());


      // create price
      pih.setPrice(new Long(4585));
      // Setting a price on update fills in the currency unit, expected here to be USD.
      pih = EJBHelper.update(pih);

      assertEquals("default fine currency unit ID should be USD", currencyUnitID_USD, pih.getCurrencyUnitID());

      // update price to null
      pih.setPrice(null);
      // create est billing
      pih.setEstimatedBilling(new Long(987));
      // With the price cleared but an estimated billing present, the currency unit stays USD.
      pih = EJBHelper.update(pih);
      assertEquals("default fine currency unit ID should be USD", currencyUnitID_USD, pih.getCurrencyUnitID());

      // test when set to something other than default.
      pih.setCurrencyUnitID(currencyUnitID_EUR);
      // An explicitly chosen unit is kept on update instead of being replaced by the default.
      pih = EJBHelper.update(pih);
      assertEquals("fine currency unit ID should be EUR", currencyUnitID_EUR, pih.getCurrencyUnitID());
      // set to null, should reset to USD
      pih.setCurrencyUnitID(null);
      // Clearing the unit while a money value is present makes update fill the default back in.
      pih = EJBHelper.update(pih);
      assertEquals("fine currency unit ID should be USD", currencyUnitID_USD, pih.getCurrencyUnitID());

      // change the region format, and make sure it doesn't change
      TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("fr,FR, ");
      configDistrict.setFineCurrencyUnitID(currencyUnitID_GBP);
      setup.add(configDistrict);
      // update the price, make sure it doesn't update at this point.
      pih.setPrice(new Long(329857));
      // set currency unit to null
      pih.setCurrencyUnitID(null);
      pih = EJBHelper.update(pih);
      assertEquals("fine currency unit ID should be USD", currencyUnitID_EUR, pih.getCurrencyUnitID());

      // update price to null
      pih.setPrice(null);
      pih.setEstimatedBilling(null);
      pih = EJBHelper.update(pih);
      // Once price and estimated billing are both null, the update clears the currency unit.
      assertNull("nulled the price, so shouldn't have currency unit", pih.getCurrencyUnitID());

    } finally {
      // pih stays null if create() never returned, in which case there is nothing to remove.
      if (pih != null) {
        EJBHelper.removeNoThrow(pih);
      }

      setup.removeAdds();
    }
  }


  /**
   * Configures logging with DestinyConfigurator, then runs this class by name through
   * DestinyTestRunner.
   */
  public static void main(String[] args) {
    DestinyConfigurator.configure();

    String[] testCaseName = {PartialInventoryHistoryTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }


  /**
   * Builds the suite run by the runner and wraps it in the shared EntityTestSetup.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();
    // By default the suite holds only the currency unit test.
    newSuite.addTest(new PartialInventoryHistoryTest("testCreateAndUpdateUsesRegionFormatCurrencyUnit"));
    // newSuite was just created and holds one test, so in practice it is replaced only when the
    // test_type system property is set.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(PartialInventoryHistoryTest.class);
    }
    // The decorator is also kept in the static field, which is how the test methods and tearDown
    // reach the site and the database connection.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }


}
