/*
 * Tests FineHelper.calculateFine against a live database, using the connection and site ID of a
 * shared UtilTestSetup that suite() creates and stores in a static field. Before each test, setUp
 * inserts a patron type, a circulation type and a CircPolicy row that joins them, all under fresh
 * sequence IDs, and tearDown deletes those rows again. Most tests rebuild a year of library
 * calendar through CalendarHelper, write the fine increment, period type, maximum and grace period
 * into the policy row, then ask FineHelper for the fine between a due time and a return time and
 * assert the amount. suite() must run before any test, because every other method reads the static
 * setup field.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *  Junit test
 *
 *
 */
public class FineHelperTest extends DestinyTestCase {

    /**
     * "test_type" system property value to run ALL the tests in this class. Tests not declared as "test_type=INTG",
     * "test_type=UNIT" or ""test_type=FUNC", should be assigned to this type (change to UNIT, if appropriate).
     *
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT"; // "INTG", "UNIT, "FUNC"

    /**
     * This static instance is used to setup database state before all tests and tear down database after all tests.
     *
     */
    private static UtilTestSetup setup;

    /**
     * Filled from the sPatronTypeID sequence in each setUp and used as the patron half of the
     * CircPolicy key in every insert, update, delete and FineHelper call.
     */
    private Long patronTypeID = null;

    /**
     * Filled from the sCircTypeID sequence in each setUp; together with patronTypeID it selects
     * the single CircPolicy row that this test reads and writes.
     */
    private Long circTypeID = null;

    /**
     * Creates the test case with the given name.
     *
     *
     *
     * @param Name_ name of the test
     */
    public FineHelperTest(String Name_) {
        super(Name_);

    }

    /**
     * SetUp
     *
     *
     * @exception Exception
     */
    @Override
    protected void setUp() throws Exception {
        // The base setUp runs before any database work is done here.
        super.setUp();

        Statement stmt = null;
        ResultSet rs = null;

        try {
            // setUp draws new sequence values on every run, so each test gets its own PatronType,
            // CircType and CircPolicy rows.
            patronTypeID = DbUtil.getNextSEQ("sPatronTypeID");
            circTypeID = DbUtil.getNextSEQ("sCircTypeID");

            stmt = setup.getConnection().createStatement();

            // SIFType is stored as '1', and the description and sort key are random five-character
            // strings.
            stmt.executeUpdate(
                    "INSERT INTO PatronType (SiteID, PatronTypeID, PatronTypeDescription, PatronTypeSortKey, SIFType) "
                            + " VALUES(" + setup.getSiteID() + ", " + patronTypeID + ", '"
                            + RandomHelper.getChars(5) + "', " + "'" + RandomHelper.getChars(5)
                                    + "','1')");

            Long currencyUnitID = null;
            // Only the first ConfigDistrict row is read. If there is none, currencyUnitID stays
            // null and the string concatenation below writes the SQL literal null into
            // CurrencyUnitID.
            rs = stmt.executeQuery("SELECT FineCurrencyUnitID FROM ConfigDistrict");
            if (rs.next()) {
                currencyUnitID = ObjectHelper.makeLongFromObject(rs.getObject("FineCurrencyUnitID"));
            }

            // The circulation type gets a default loan period of 10 and the district's fine
            // currency unit.
            stmt.executeUpdate("INSERT INTO CircType (SiteID, CircTypeID, CircTypeDescription, "
                    + "CircTypeSortKey, DefaultLoanPeriod, CurrencyUnitID) " + " VALUES(" + setup.getSiteID() + ", "
                    + circTypeID + ", " + "'" + RandomHelper.getChars(5) + "', " + "'"
                    + RandomHelper.getChars(5) + "', 10," + currencyUnitID + ")");

            // The policy row starts with only its two keys; the fine settings are written later by
            // updateCircPolicy or by the test itself.
            stmt.executeUpdate("INSERT INTO CircPolicy (CircTypeID, PatronTypeID) " + " VALUES(" + circTypeID + ", "
                    + patronTypeID + ")");

        } finally {
            // Closing in finally releases the result set and the statement even when an insert
            // fails partway through.
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * TearDown
     *
     *
     * @exception Exception
     */
    @Override
    protected void tearDown() throws Exception {
        // The base tearDown runs first; the rows made in setUp are then removed over the shared
        // connection.
        super.tearDown();

        Statement stmt = null;

        try {
            stmt = setup.getConnection().createStatement();

            // The CircPolicy row, which names both types, is deleted before the PatronType and
            // CircType rows.
            String sql1 = "DELETE FROM CircPolicy WHERE CircTypeID= " + circTypeID + " AND PatronTypeID = " + patronTypeID;

            stmt.executeUpdate(sql1);

            String sql2 = "DELETE FROM PatronType WHERE PatronTypeID= " + patronTypeID;

            stmt.executeUpdate(sql2);

            String sql3 = "DELETE FROM CircType WHERE CircTypeID = " + circTypeID;
            stmt.executeUpdate(sql3);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * Overwrites all four fine columns of this test's CircPolicy row, so the next FineHelper read
     * of that row sees the new values.
     */
    private void updateCircPolicy(Connection conn, long fineIncrement, long maximumFine, long gracePeriod, boolean isHourly)
            throws Exception {

        Statement stmt = null;
        String sql = null;

        try {

            // PeriodType is written as 1 for hourly checkouts and 0 otherwise;
            // testFixedAppliesGradePeriod sets the value 2 directly.
            sql = "UPDATE CircPolicy SET FineIncrement = " + fineIncrement + ", " + " PeriodType = " + (isHourly ? "1" : "0")
                    + ", " + " MaximumFine = " + maximumFine + ", " + " GracePeriod = " + gracePeriod
                    + " WHERE CircTypeID = " + circTypeID + " AND PatronTypeID = " + patronTypeID;

            stmt = conn.createStatement();

            stmt.executeUpdate(sql);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * Stores the given policy first and then calculates through FineHelper on the same connection,
     * so the calculation reads the values just written.
     */
    private long calculateFine(Connection conn, Long siteID, Timestamp dateDue, Timestamp dateReturned, long fineIncrement,
            long maximumFine, long gracePeriod, boolean isHourlyCheckout) throws Exception {
        updateCircPolicy(conn, fineIncrement, maximumFine, gracePeriod, isHourlyCheckout);
        return FineHelper.calculateFine(conn, siteID, dateDue, dateReturned, circTypeID, patronTypeID);
    }

    private long calculateFine(Connection conn, Long siteID, Timestamp dateDue, Timestamp dateReturned, long fineIncrement,
            long maximumFine) throws Exception {
        // Shorthand for a daily policy with no grace period.
        return calculateFine(conn, siteID, dateDue, dateReturned, fineIncrement, maximumFine, 0, false);
    }

    /**
     * Uses an hourly policy with an increment of 10, a maximum of 1000 and a grace period of 1, on
     * a 2001 calendar where every day is open.
     */
    public void testCalculateHourlyFineWithGracePeriod() throws Exception {

        Long siteID = setup.getSiteID();
        Connection con = setup.getConnection();

        // Month arguments are zero-based, so (2001, 0, 1) is 1 January. The same open time of
        // 16:00 and closed time of 8:00 are used by every test that builds a calendar.
        Timestamp closedTime = TimestampHelper.makeTimestamp(2001, 0, 1, 8, 0, 0);
        Timestamp openTime = TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0);

        // All seven positions are 'O', so no day in the pattern is closed.
        String openCloseString = "OOOOOOO";

        // Deleting the year first lets createYear rebuild it even when an earlier test or run left
        // one behind.
        CalendarHelper.deleteYear(con, siteID, 2001);
        CalendarHelper.createYear(con, siteID, 2001, openCloseString, openTime, closedTime);

        Timestamp dateDue = null;
        Timestamp dateReturned = null;
        long fine = 0;

        // within grace period
        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 9, 0, 0);
        // Due at 9:00 and returned an hour later on the same day, the item carries no fine under a
        // one-period grace.
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 1, 10, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 1, true);
        assertEquals(0, fine);

        // Returned eight hours late on the same day, the item is still expected to carry no fine
        // under this policy.
        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 9, 0, 0);
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 1, 17, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 1, true);
        assertEquals(0, fine);

        // Returned at 10:00 the next day, the item is expected to carry a fine of 20, which is two
        // increments of 10.
        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 9, 0, 0);
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 2, 10, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 1, true);
        assertEquals(20, fine);

        // Due one second before midnight and returned at 10:00 the next day, the item is expected
        // to carry one increment, 10.
        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 23, 59, 59);
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 2, 10, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 1, true);
        assertEquals(10, fine);
    }

    /**
     * Uses the same calendar, increment and maximum as the grace-period test, but with a grace
     * period of 0.
     */
    public void testCalculateHourlyFineWithNoGracePeriod() throws Exception {

        Long siteID = setup.getSiteID();
        Connection con = setup.getConnection();

        Timestamp closedTime = TimestampHelper.makeTimestamp(2001, 0, 1, 8, 0, 0);
        Timestamp openTime = TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0);

        String openCloseString = "OOOOOOO";

        CalendarHelper.deleteYear(con, siteID, 2001);
        CalendarHelper.createYear(con, siteID, 2001, openCloseString, openTime, closedTime);

        Timestamp dateDue = null;
        Timestamp dateReturned = null;
        long fine = 0;

        // No grace period
        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 10, 0, 0);
        // With no grace, returning one minute late already costs one increment of 10.
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 1, 10, 1, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 0, true);
        assertEquals(10, fine);

        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 10, 0, 0);
        // Returned six hours late on the due day, the item still carries one increment, 10.
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 0, true);
        assertEquals(10, fine);

        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 10, 0, 0);
        // Returned at 11:00 the next day, the fine is 20; the case below, returned exactly 24
        // hours late, also expects 20.
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 2, 11, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 0, true);
        assertEquals(20, fine);

        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 10, 0, 0);
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 2, 10, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 0, true);
        assertEquals(20, fine);

        // Don't charge for returned before due date
        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 10, 0, 0);
        // Returned an hour before the due time, the item carries no fine.
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 1, 9, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 0, true);
        assertEquals(0, fine);

        // Crossing over into next overdue day
        dateDue = TimestampHelper.makeTimestamp(2001, 0, 1, 23, 59, 59);
        // Crossing midnight by seconds and returning at 9:00 costs one increment, 10.
        dateReturned = TimestampHelper.makeTimestamp(2001, 0, 2, 9, 0, 0);
        fine = calculateFine(con, siteID, dateDue, dateReturned, 10, 1000, 0, true);
        assertEquals(10, fine);
    }

    public void testCalculateFine() throws Exception {
        Long siteID = setup.getSiteID();
        Connection con = setup.getConnection();

        // Every case here uses a daily policy with no grace period.
        Timestamp closedTime = TimestampHelper.makeTimestamp(2001, 0, 1, 8, 0, 0);
        Timestamp openTime = TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0);

        String openCloseString = "OOOOOOO";

        CalendarHelper.deleteYear(con, siteID, 2001);
        CalendarHelper.createYear(con, siteID, 2001, openCloseString, openTime, closedTime);

        // Due at 23:59:59 on 1 January and returned at midday on 10 January, nine days at 10 give
        // 90, which is under the maximum of 1000.
        long fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2001, 0, 1, 23, 59, 59),
                TimestampHelper.makeTimestamp(2001, 0, 10, 12, 0, 0), 10, 1000);
        assertEquals(90, fine);

        // (2000, 11, 31) is 31 December 2000. Ten days to 10 January at 20 would be 200, so the
        // maximum caps the fine at 100.
        fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2000, 11, 31, 23, 59, 59),
                TimestampHelper.makeTimestamp(2001, 0, 10, 12, 0, 0), 20, 100);
        assertEquals(100, fine);

        // Test large currency values.
        fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2001, 11, 29, 23, 59, 59),
                TimestampHelper.makeTimestamp(2001, 11, 31, 0, 0, 0), 11111111111L, 99999999999L);
        // Due on 29 December and returned at midnight starting 31 December, two increments of
        // 11111111111 give 22222222222, below the maximum of 99999999999. These amounts exceed the
        // int range, so the result relies on long arithmetic.
        assertEquals("large currency value", 22222222222L, fine);

        // date due is null
        fine = calculateFine(con, siteID, null, TimestampHelper.getNow(), 1, 1);
        // A null due date yields 0 instead of an exception.
        assertEquals("Due date is null, should return zero", 0, fine);

        // return date is less than the due date
        fine = calculateFine(con, siteID, TimestampHelper.getNextWeek(), TimestampHelper.getNow(), 1, 1);
        // Due next week and returned now, the item carries no fine.
        assertEquals("Returned date is less than due date, should be zippo", 0, fine);

        fine = calculateFine(con, siteID, TimestampHelper.getNow(), TimestampHelper.getNextWeek(), 0, 10);
        // A zero increment yields 0 even for a return a week late.
        assertEquals("Zero fine increment, should return zero", 0, fine);

        fine = calculateFine(con, siteID, TimestampHelper.getNow(), TimestampHelper.getNextWeek(), 10, 0);
        // A maximum of 0 yields 0 rather than leaving the fine unlimited.
        assertEquals("Zero max fine, should return zero", 0, fine);
    }

    public void testCalculateFineWithClosedDays() throws Exception {
        String openCloseString = "";
        Timestamp closedTime = TimestampHelper.makeTimestamp(2001, 0, 1, 8, 0, 0);
        Timestamp openTime = TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0);

        Long siteID = setup.getSiteID();
        Connection con = setup.getConnection();

        // The two 'C' positions mark closed days in the weekly pattern used for 2002.
        openCloseString = "OOOCCOO";

        CalendarHelper.deleteYear(con, siteID, 2002);
        CalendarHelper.createYear(con, siteID, 2002, openCloseString, openTime, closedTime);

        // Due on 1 April 2002 (month 3) and returned on 5 April, four calendar days pass, but the
        // expected fine is 20, two increments of 10. Days marked closed in the pattern are
        // therefore expected not to count.
        long fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2002, 3, 1, 23, 59, 59),
                TimestampHelper.makeTimestamp(2002, 3, 5, 12, 0, 0), 10, 500);
        assertEquals(20, fine);

        openCloseString = "OOOCCOO";

        // The same pattern is rebuilt before the second check, which keeps the dates but lowers
        // the maximum.
        CalendarHelper.deleteYear(con, siteID, 2002);
        CalendarHelper.createYear(con, siteID, 2002, openCloseString, openTime, closedTime);

        fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2002, 3, 1, 23, 59, 59),
                TimestampHelper.makeTimestamp(2002, 3, 5, 12, 0, 0), 10, 15);
        // The maximum of 15 caps the 20 that the same dates produced above.
        assertEquals(15, fine);
    }

    public void testMaxFineAmount() throws Exception {
        Long siteID = setup.getSiteID();
        Connection con = setup.getConnection();

        Timestamp closedTime = TimestampHelper.makeTimestamp(2001, 0, 1, 8, 0, 0);
        Timestamp openTime = TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0);

        String openCloseString = "OOOOOOO";

        CalendarHelper.deleteYear(con, siteID, 2001);
        CalendarHelper.createYear(con, siteID, 2001, openCloseString, openTime, closedTime);

        // From 1 to 30 January at 10 a day would be far above 50, so the maximum of 50 is
        // returned.
        long fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2001, 0, 1, 23, 59, 59),
                TimestampHelper.makeTimestamp(2001, 0, 30, 12, 0, 0), 10, 50);
        assertEquals(50, fine);
    }

    public void testGracePeriods() throws Exception {
        Long siteID = setup.getSiteID();
        Connection con = setup.getConnection();

        Timestamp closedTime = TimestampHelper.makeTimestamp(2001, 0, 1, 8, 0, 0);
        Timestamp openTime = TimestampHelper.makeTimestamp(2001, 0, 1, 16, 0, 0);

        String openCloseString = "OOOOOOO";

        CalendarHelper.deleteYear(con, siteID, 2001);
        CalendarHelper.createYear(con, siteID, 2001, openCloseString, openTime, closedTime);

        // Nine days late under a daily grace period of 10, the item is expected to carry no fine.
        long fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2001, 0, 1, 23, 59, 59),
                TimestampHelper.makeTimestamp(2001, 0, 10, 12, 0, 0), 10, 50, 10, false);
        assertEquals(0, fine);

        // With a grace period of 3 and a return 29 days late, the fine reaches the cap of 50.
        fine = calculateFine(con, siteID, TimestampHelper.makeTimestamp(2001, 0, 1, 23, 59, 59),
                TimestampHelper.makeTimestamp(2001, 0, 30, 12, 0, 0), 10, 50, 3, false);
        assertEquals(50, fine);
    }

    /**
     * Writes the grace period of 15 and PERIODTYPE 2 directly and leaves the other fine columns as
     * setUp inserted them. The item is then due at the last second of the day a week ago and
     * returned now, which falls within the grace, so 0 is expected.
     */
    public void testFixedAppliesGradePeriod() throws Exception {

        Long siteID = setup.getSiteID();

        PreparedStatement stmt = null;
        try {
            // Update Grace period in circpolicy
            stmt = setup.getConnection().prepareStatement(
                    "UPDATE CIRCPOLICY SET GracePeriod=15 WHERE CircTypeID = ? AND PatronTypeID = ?");
            stmt.setLong(1, circTypeID);
            stmt.setLong(2, patronTypeID);
            stmt.executeUpdate();
            // The first statement is closed here before the variable is reused, because the
            // finally block closes only the second statement.
            DbUtilCommon.closeNoThrow(stmt);

            stmt = setup.getConnection().prepareStatement(
                    "UPDATE CIRCPOLICY SET PERIODTYPE=2 WHERE CircTypeID = ? AND PatronTypeID = ?");
            stmt.setLong(1, circTypeID);
            stmt.setLong(2, patronTypeID);
            stmt.executeUpdate();
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }

        // fine should be zero
        assertEquals(
                0,
                FineHelper.calculateFine(setup.getConnection(), siteID,
                        TimestampHelper.setToLastSecondOfDay(TimestampHelper.gimmeAWeekAgo()), TimestampHelper.getNow(),
                        circTypeID, patronTypeID));

    }

    /**
     * Calls DestinyConfigurator.configure() and then runs this class's tests through
     * DestinyTestRunner.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();

        String[] testCaseName = { FineHelperTest.class.getName() };

        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() < 1 is true and
        // getSpecificTestMethods always builds the suite, whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(FineHelperTest.class);
        }
        // The suite is wrapped in UtilTestSetup and stored in the static field, which gives setUp,
        // tearDown and every test the connection and site ID they read.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
}
