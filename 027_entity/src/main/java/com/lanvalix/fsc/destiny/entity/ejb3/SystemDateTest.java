/*
 * Tests the SystemDate entity and the status labels from SystemDateSpecs against a live database.
 * Covered are the finders by primary key, site, date and description, plus create, update, remove
 * and description truncation. Each test builds rows through TestSystemDate and the shared
 * EntityTestSetup, then checks results through the entity API or by counting rows over the setup's
 * JDBC connection. Rows are removed again in a finally block. The static setup is assigned only in
 * suite() and read in setUp, so the tests must run through suite(). Some tests write rows behind
 * the entity layer and invalidate the entity cache before reading back.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSystemDate;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class SystemDateTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Shared by every test instance and null until suite() assigns it; setUp dereferences it, so
   * running a test method without going through suite() fails before the test body runs.
   */
  private static EntityTestSetup setup = null;

  private Connection conn = null;

  private Long siteID;

  public SystemDateTest(String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Site ID and connection are re-read from the shared setup before each test, so every test
    // works against the setup's site and its open connection.
    siteID = setup.getSiteID();
    conn = setup.getConnection();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Adds two rows, finds each by primary key and matches descriptions, then deletes both through
   * the entity; the finally block also asks the setup to remove them, so cleanup still happens if
   * an assertion fails before remove().
   */
  public void testFindByPrimaryKeyAndRemove() throws Exception {

    TestSystemDate testDate = TestSystemDate.getInstance();
    TestSystemDate testDate2 = TestSystemDate.getInstance();

    try {
      setup.add(testDate2, siteID);
      setup.add(testDate, siteID);

      SystemDate systemDate = SystemDate.findByPrimaryKey(testDate.
          getSystemDateID());
      assertEquals("shoud have found systemDate", testDate.
          getDescription(), systemDate.getDescription());

      SystemDate systemDate2 = SystemDate.findByPrimaryKey(testDate2.
          getSystemDateID());
      assertEquals("shoud have found systemDate", testDate2.
          getDescription(), systemDate2.getDescription());

      systemDate.remove();
      systemDate2.remove();

      // Counting with raw SQL on the setup connection confirms the delete reached the table rather
      // than only the entity layer; only the first row's ID is checked here.
      assertEquals("Textbook location should be removed", 0L,
          DbUtilCommon.getQueryCount(conn,
          "SELECT COUNT(*) FROM SystemDate WHERE SystemDateID = " +
          testDate.getSystemDateID()));
    }
    finally {
      setup.remove(testDate);
      setup.remove(testDate2);
    }
  }

  /**
   * With no collection type set, the expected label follows from where now lies against start and
   * end: both a week ago gives Past, a week ago to next week gives Current, both next week gives
   * Future.
   */
  public void testGetStatusDescription() throws Exception {
    SystemDateVO sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);

    Timestamp lastWeek = TimestampHelper.gimmeAWeekAgo();
    Timestamp nextWeek = TimestampHelper.getNextWeek();

    // Check-out start days stay at zero for all three cases in this test.
    sdv.setCheckOutStartDays(0);

    sdv.setStartDate(lastWeek);
    sdv.setEndDate(lastWeek);
    assertEquals("Past", SystemDateSpecs.getStatusDescription(sdv));
    sdv.setStartDate(lastWeek);
    sdv.setEndDate(nextWeek);
    assertEquals("Current", SystemDateSpecs.getStatusDescription(sdv));
    sdv.setStartDate(nextWeek);
    sdv.setEndDate(nextWeek);
    assertEquals("Future", SystemDateSpecs.getStatusDescription(sdv));
  }

  /**
   * With collection type 4, the first four cases leave start and end null and vary only the due
   * date and loan period; the last three repeat the start/end cases of testGetStatusDescription
   * under type 4 and expect the same labels.
   */
  public void testGetStatusDescription_ResourceManager() throws Exception {
    SystemDateVO sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);

    Timestamp lastWeek = TimestampHelper.gimmeAWeekAgo();
    Timestamp nextWeek = TimestampHelper.getNextWeek();

    // Thirty check-out start days here, against zero in the start/end cases further down.
    sdv.setCheckOutStartDays(30);

    sdv.setStartDate(null);
    sdv.setEndDate(null);
    sdv.setDueDate(null);
    sdv.setCollectionType(4);
    // No dates at all still yields Current for collection type 4.
    assertEquals("Current", SystemDateSpecs.getStatusDescription(sdv));

    // one year date
    sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
    sdv.setCheckOutStartDays(30);
    sdv.setStartDate(null);
    sdv.setEndDate(null);
    sdv.setDueDate(null);
    // A fixed 365-day loan period with no dates is also expected to report Current.
    sdv.setLoanPeriodFixedDays(new Long(365L));
    sdv.setCollectionType(4);
    assertEquals("Current", SystemDateSpecs.getStatusDescription(sdv));

    // The VO is fetched again before each case, so values set for the previous case, such as the
    // loan period, are not reused.
    sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
    sdv.setCheckOutStartDays(30);
    sdv.setStartDate(null);
    sdv.setEndDate(null);
    sdv.setDueDate(lastWeek);
    sdv.setCollectionType(4);
    // With start and end null, a due date a week ago alone gives Past, while one a week ahead
    // (next case) gives Current.
    assertEquals("Past", SystemDateSpecs.getStatusDescription(sdv));

    sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
    sdv.setCheckOutStartDays(30);
    sdv.setStartDate(null);
    sdv.setEndDate(null);
    sdv.setDueDate(nextWeek);
    sdv.setCollectionType(4);
    assertEquals("Current", SystemDateSpecs.getStatusDescription(sdv));

    sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);

    sdv.setCheckOutStartDays(0);

    sdv.setStartDate(lastWeek);
    sdv.setEndDate(lastWeek);
    sdv.setCollectionType(4);

    assertEquals("Past", SystemDateSpecs.getStatusDescription(sdv));

    sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);

    sdv.setCheckOutStartDays(0);

    sdv.setStartDate(lastWeek);
    sdv.setEndDate(nextWeek);
    sdv.setCollectionType(4);

    assertEquals("Current", SystemDateSpecs.getStatusDescription(sdv));
    sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);

    sdv.setCheckOutStartDays(0);

    sdv.setStartDate(nextWeek);
    sdv.setEndDate(nextWeek);
    sdv.setCollectionType(4);
    assertEquals("Future", SystemDateSpecs.getStatusDescription(sdv));

  }

  /**
   * Three rows are added: Ziggy on the test site, NotFound on a second site, and AssetTime on the
   * test site built with getInstance(4); the finder is called with siteID and 1.
   */
  public void testFindBySiteID() throws Exception {
    TestSystemDate systemDate = TestSystemDate.getInstance();
    systemDate.setDescription("Ziggy");

    Long siteID2 = null;
    TestSystemDate systemDate2 = TestSystemDate.getInstance();
    systemDate2.setDescription("NotFound");
    TestSystemDate systemDate3 = TestSystemDate.getInstance(4);
    systemDate3.setDescription("AssetTime");

    try {
      siteID2 = TestSiteHelper.addSite();
      systemDate.setCheckOutStartDays(10);
      // Ziggy gets 10 check-out start days so it can be told apart from the setup's own row, which
      // carries 30.
      systemDate.add(siteID, setup.getConnection());
      // added to a second site so it must not be found
      systemDate2.add(siteID2, setup.getConnection());
      systemDate3.add(siteID, setup.getConnection());

      // Two results are expected: the setup's own date, whose description is derived from
      // setup.getStatisticalMonth(), and Ziggy; NotFound is on another site and AssetTime is not
      // in the result for argument 1.
      Collection col = SystemDate.findBySiteID(siteID, 1);
      assertEquals(2, col.size());

      Iterator itr = col.iterator();
      // The assertions rely on iteration order: the setup's date comes first, then Ziggy.
      SystemDate sysDate = (SystemDate) itr.next();
      assertEquals(SystemDateSpecs.getSystemDateDescription(setup.
          getStatisticalMonth()),
          sysDate.getDescription());
      assertEquals("Checkout Start Days", 30, sysDate.getCheckOutStartDays());
      sysDate = (SystemDate) itr.next();
      assertEquals("Ziggy", sysDate.getDescription());
      assertEquals("Checkout start days", 10, sysDate.getCheckOutStartDays());
    }

    finally {
      setup.remove(systemDate);
      setup.remove(systemDate2);
      setup.remove(systemDate3);
      // siteID2 stays null here if addSite threw before returning.
      setup.removeSiteBackDoor(siteID2);

    }
  }

  /**
   * Nothing in this test sets check-out start days on the VO, so the 30 asserted after create
   * comes from defaulting in the VO or in create().
   */
  public void testCreate_UsesCheckOutStartsProperty() throws Exception {

    SystemDate sd = null;
    try {
      SystemDateVO sdv = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
      sdv.setDescription("Hi");
      sdv.setDueDate(TimestampHelper.getNextMonday());
      sdv.setEndDate(TimestampHelper.getNextWeek());
      sdv.setStartDate(TimestampHelper.gimmeAWeekAgo());
      sd = SystemDate.create(sdv);
      assertEquals("Check out starts days", 30, sd.getCheckOutStartDays());

    }
    finally {
      // sd is null when create() threw, and then there is no row to remove.
      if (sd != null) {
        sd.remove();
      }
    }
  }

  /**
   * Walks one row through create, entity update, a direct SQL update and delete, checking the
   * table by SQL after each entity write and checking the entity after the SQL write.
   */
  public void testLifeCycle() throws Exception {
    TestSystemDate systemDate = TestSystemDate.getInstance();
    final String DESCRIPTION_1 = RandomHelper.getChars(10);
    final String DESCRIPTION_2 = RandomHelper.getChars(10);
    try {
      systemDate.setSiteID(siteID);
      SystemDate sDate = SystemDate.create(systemDate);
      // The row must match on ID, site, description and a sort key built from the description with
      // StringHelper.makeSortKey and length 150; the N'' literals pass the text as Unicode string
      // literals.
      assertEquals("System date not added correctly", 1l, DbUtilCommon.
          getQueryCount(
          conn,
          "SELECT COUNT(*) FROM SystemDate  WHERE SystemDateID = " +
          sDate.getSystemDateID() +
          " and siteID = " + systemDate.getSiteID() +
          " and description = N'" + systemDate.getDescription() + "'" +
          " and descriptionsortkey = N'" +
          StringHelper.makeSortKey(systemDate.getDescription(), 150) + "'"));

      sDate.setDescription(DESCRIPTION_1);
      // The change is written out before the direct SQL count below, which reads the table rather
      // than the entity.
      EJBHelper.updateAndForceWriteTestOnly(sDate);

      assertEquals("system date not changed correctly", 1l,
          DbUtilCommon.getQueryCount(
          conn,
          "SELECT COUNT(*) FROM SystemDate  WHERE SystemDateID = " +
          sDate.getSystemDateID() +
          " and siteID = " + siteID +
          " and description = N'" + DESCRIPTION_1 + "'" +
          " and descriptionsortkey = N'" +
          StringHelper.makeSortKey(DESCRIPTION_1, 150) + "'"));

      // This update bypasses the entity, so the cached SystemDate still holds DESCRIPTION_1 until
      // the cache is invalidated below.
      DbUtilCommon.executeUpdate(conn,
          "update systemDate set description = N'" + DESCRIPTION_2 + "'" +
          " where systemdateid = " + sDate.getSystemDateID());

      // refresh the entity cache so the backdoor name change is visible
      EJBHelper.invalidateEntityCache(SystemDate.class);
      sDate = SystemDate.findByPrimaryKey(sDate.getSystemDateID());

      assertEquals("system date not updated on backdoor correctly", DESCRIPTION_2,
          sDate.getDescription());

      sDate.remove();

      assertEquals("system date not removed in database", 0L,

          DbUtilCommon.getQueryCount(conn,
          "SELECT COUNT(*) FROM SystemDate WHERE SystemDateID = " +
          systemDate.getSystemDateID()));

    }

    finally {
      setup.remove(systemDate);
    }
  }

  /**
   * The description is 351 characters: "1" followed by 350 random characters. Both the full text
   * and its leftmost 50 characters are expected to find the same row, so lookup must still match
   * after the stored description is truncated.
   */
  public void testTruncateAndFindByDescriptionTruncated() throws
      Exception {
    SystemDate obj;
    TestSystemDate sysDate;
    sysDate = TestSystemDate.getInstance();
    final String NAME_TOO_LONG =
        "1" + RandomHelper.getChars(350);

    try {
      sysDate.setDescription(NAME_TOO_LONG);
      sysDate.setSiteID(siteID);
      obj = SystemDate.create(sysDate);
      SystemDate found;

      // The trailing 1 is the same collection-type style argument used by the other finder calls
      // in this class.
      found = SystemDate.findByDescription(siteID, NAME_TOO_LONG, 1);

      assertEquals("should have found using full name",
          obj.getSystemDateID(), found.getSystemDateID());
      found = SystemDate.findByDescription(siteID,
          StringHelper.leftMost(NAME_TOO_LONG, 50),
          1);
      assertEquals("should have found using truncated name",
          obj.getSystemDateID(),
          found.getSystemDateID());
      obj.remove();
    }
    finally {
      setup.remove(sysDate);
    }

  }

  /**
   * Testing that the local copy of "setStartDate()" truncates the
   * time when creating or updating the system date
   */

  public void testStartDateSetsToTheFirstSecondOfTheDay() throws Exception {
    // trackAdds records what setup.add inserts, so the removeAdds call in finally deletes exactly
    // those rows without naming them.
    TestSystemDate tsd = TestSystemDate.getInstance(1);

    try {
      setup.trackAdds();
      tsd.setStartDate(TimestampHelper.getNow());
      setup.add(tsd);
      // The expected value is today's date set to its first second, computed from a fresh now,
      // while the stored start date came from an earlier now.
      assertEquals(TimestampHelper.setToFirstSecondOfDay(TimestampHelper.
          getNow()),
          SystemDate.findByPrimaryKey(tsd.getSystemDateID()).
          getStartDate());
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Two rows get identical start, end and due timestamps but different sites and collection types
   * (4 and 1); each lookup passes its own site and type and must return its own row.
   */
  public void testFindByDate() throws Exception {
    // The local siteID shadows the field and holds the same setup value.
    Long siteID = setup.getSiteID();
    Long siteID2 = null;

    TestSystemDate[] dates = TestSystemDate.createArray(2);

    try {
      siteID2 = TestSiteHelper.addSite();

      dates[0].setStartDate(TimestampHelper.
                            makeTimestamp(2004, 10, 2, 12, 59, 59));
      dates[0].setEndDate(TimestampHelper.
                          makeTimestamp(2004, 11, 2, 23, 59, 59));
      dates[0].setDueDate(TimestampHelper.
                          makeTimestamp(2004, 19, 2, 23, 59, 59));
      dates[0].setCollectionType(4);

      dates[1].setStartDate(TimestampHelper.
                            makeTimestamp(2004, 10, 2, 12, 59, 59));
      dates[1].setEndDate(TimestampHelper.
                          makeTimestamp(2004, 11, 2, 23, 59, 59));
      dates[1].setDueDate(TimestampHelper.
                          makeTimestamp(2004, 19, 2, 23, 59, 59));
      dates[1].setCollectionType(1);

      setup.add(dates[0], siteID);
      setup.add(dates[1], siteID2);

      // The start timestamp is rebuilt from the same arguments rather than read back from
      // dates[0], so the finder must match on an equal value.
      SystemDate date = SystemDate.
          findByDate(siteID,
                     TimestampHelper.makeTimestamp(2004, 10, 2, 12, 59, 59),
                     dates[0].getEndDate(),
                     dates[0].getDueDate(),
                     4);
      assertEquals(dates[0].getSystemDateID(), date.getSystemDateID());
      // The dates are identical, but since we requested by collection type, we
      // should get back the one that matches.
      date = SystemDate.
          findByDate(siteID2,
                     TimestampHelper.makeTimestamp(2004, 10, 2, 12, 59, 59),
                     dates[0].getEndDate(),
                     dates[0].getDueDate(),
                     1);
      assertEquals(dates[1].getSystemDateID(), date.getSystemDateID());

      // If date is not found an exception gets thrown
      try {
        // offDate is built from different arguments than the stored start date, so no row on
        // siteID2 matches and findByDate is expected to throw FinderException.
        Timestamp offDate = TimestampHelper.
            makeTimestamp(2004, 10, 17, 23, 59, 59);
        date = SystemDate.
            findByDate(siteID2,
                       offDate,
                       dates[0].getEndDate(),
                       dates[0].getDueDate(),
                       1);
        fail("Should not find system date");
      }
      catch (FinderException ex) {
        // expected
      }

    }
    finally {
      setup.remove(dates);
      // siteID2 is still null if addSite failed before returning.
      setup.removeSiteBackDoor(siteID2);
    }
  }

  /**
   * Test specifically for where the due date can be null, i.e. a Year checkout
   * date.
   *
   * @throws Exception
   */

  public void testFindByDate_without_dueDate() throws Exception {
    // Both rows share start, end, site and collection type 1 and differ only in due date; this
    // overload takes no due date and returns a collection.
    Long siteID = setup.getSiteID();

    TestSystemDate[] dates = TestSystemDate.createArray(2);

    final Timestamp START = TimestampHelper.makeTimestamp(2004, 10, 2, 12,
        59, 59);
    final Timestamp END = TimestampHelper.makeTimestamp(2004, 11, 2, 23, 59,
        59);

    try {
      dates[0].setStartDate(START);
      dates[0].setEndDate(END);
      dates[0].setDueDate(TimestampHelper.makeTimestamp(2004, 19, 2, 12, 59,
          59));
      dates[0].setCollectionType(1);

      dates[1].setStartDate(START);
      dates[1].setEndDate(END);
      dates[1].setDueDate(TimestampHelper.makeTimestamp(2004, 14, 2, 12, 59,
          59));
      dates[1].setCollectionType(1);

      // dates[0] has a later due date.
      setup.add(dates, siteID);

      // The expected order puts dates[1] before dates[0], and dates[0] has the later due date.
      Collection col = SystemDate.findByDate(siteID, START,
          dates[0].getEndDate(),
          1, false);

      assertEquals("Number of results", 2, col.size());

      Iterator iter = col.iterator();
      SystemDate sd = (SystemDate) iter.next();
      assertEquals("", dates[1].getSystemDateID(), sd.getSystemDateID());

      sd = (SystemDate) iter.next();
      assertEquals("", dates[0].getSystemDateID(), sd.getSystemDateID());

    }
    finally {
      setup.remove(dates);
    }

  }

  /**
   * Looks up two rows by description with collection type 1, changes one row's fixed loan period
   * and checks both the entity and the table, then expects the same description under type 4 to
   * throw FinderException.
   */
  public void testFindByDescription() throws Exception {
    TestSystemDate testDate = TestSystemDate.getInstance();
    TestSystemDate testDate2 = TestSystemDate.getInstance();

    try {

      setup.add(testDate2, siteID);
      setup.add(testDate, siteID);

      SystemDate systemDate = SystemDate.findByDescription(siteID,
          testDate.
          getDescription(), 1);
      assertEquals("should have found systemDate", testDate.
          getDescription(), systemDate.getDescription());
      systemDate.setLoanPeriodFixedDays(new Long(3L));
      // The loan period is written out before the cache is cleared and before the SQL count below
      // reads the table.
      EJBHelper.updateAndForceWriteTestOnly(systemDate);

      // clear cache so it reflects the changes made outside the cache
      EJBHelper.invalidateEntityCache(SystemDate.class);

      // The value is read through the same entity reference after the cache is invalidated.
      assertEquals(new Long(3L), systemDate.getLoanPeriodFixedDays());

      assertEquals(1L,
          DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM SystemDate where systemdateID = " +
          systemDate.getSystemDateID() + " AND LoanPeriodFixedDays = 3"));

      SystemDate systemDate2 = SystemDate.findByDescription(siteID,
          testDate2.
          getDescription(), 1);
      assertEquals("should have found systemDate", testDate2.
          getDescription(), systemDate2.getDescription());
      try {
        // testDate2 was added with collection type 1 defaults, so the lookup with type 4 has
        // nothing to match.
        systemDate2 = SystemDate.findByDescription(siteID,
            testDate2.
            getDescription(), 4);
        fail("Should not have found the asset system date.");
      }
      catch (FinderException fex) {
        // expected
      }

    }
    finally {
      setup.remove(testDate);
      setup.remove(testDate2);
    }
  }

  /**
   * Runs this class alone through DestinyTestRunner, which receives the class name.
   */
  public static void main(String args[]) throws Exception {
    String[] testCaseName = {
        SystemDateTest.class.getName()};

    DestinyTestRunner.main(testCaseName);
  }

  /**
   * A freshly built TestSuite holds no tests, so countTestCases() is below 1 and the if branch
   * runs whatever test_type holds; the suite always comes from getSpecificTestMethods.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType != null ||
        // if above condition is not true, then all test are run, including
        // time intensive ones
        newSuite == null ||
        newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(
          SystemDateTest.class);
    }

    // Wrapping the suite in EntityTestSetup and storing it in the static field is what gives setUp
    // its site ID and connection.
    setup = new EntityTestSetup(newSuite);

    // return the complete package as an ensure suite so setup and teardown will
    // happen properly
    return setup;
  }
}
