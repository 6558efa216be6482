/*
 * Checks that a CopyEbookJoin row, keyed by its copy ID, stores and returns a UUID, a checkout
 * method and a last-checked time, and that these round-trip through the entity, its value object
 * and an update. Each test adds a bib with a copy and then a join row for that copy through the
 * shared EntityTestSetup, reads the row back with findByPrimaryKey, and compares fields.
 * trackAdds() before the adds lets removeAdds() in finally undo the inserts, except in the removal
 * test once the entity delete has already done so. suite() must run first, since it creates the
 * static setup.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCopyEbookJoin;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.UUID;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for CopyEbookJoin class
 *
 */
public final class CopyEbookJoinTest extends DestinyTestCase {
    static public final String TEST_ALL_TEST_TYPE = "UNIT";
    static public final String TEST_MODE = "DISTRICT";

    /**
     * Assigned only in suite(); every test reaches the database and its cleanup through it.
     */
    private static EntityTestSetup setup = null;

    public CopyEbookJoinTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testLifeCycle_ReadOnline() throws Exception {
        try {
            setup.trackAdds();
            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy);
            // A random UUID keeps each run's value distinct. The entity returns it as a string,
            // hence the toString() comparisons below.
            UUID uuid = UUID.randomUUID();
            Timestamp dateLastChecked = TimestampHelper.getNow();
            // The arguments are copy ID, UUID, checkout method 1 and last-checked time, and the
            // assertions below read them back in that order.
            TestCopyEbookJoin cej = TestCopyEbookJoin.getInstance(bibWithCopy
                    .getCopyID(), uuid, 1L, dateLastChecked);
            setup.add(cej);
            // The copy ID doubles as the primary key, so one copy has at most one join row.
            CopyEbookJoin join = CopyEbookJoin.findByPrimaryKey(bibWithCopy
                    .getCopyID());
            assertEquals("Wrong copyID", cej.getCopyID(), join.getCopyID());
            assertEquals("Wrong uuid", uuid.toString(), join.getUUID());
            assertEquals("Wrong checkout method", Long.valueOf(1L), join
                    .getCheckoutMethod());
            assertEquals("Wrong dateLastChecked", dateLastChecked, join
                    .getDateLastChecked());
        } finally {
            setup.removeAdds();
        }
    }

    public void testGetCopyEbookJoinVO_ReadOnline() throws Exception {
        try {
            setup.trackAdds();
            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy);
            UUID uuid = UUID.randomUUID();
            // The time is set to the first second of the day a week ago, and the same value must
            // come back both from the entity and from its value object.
            Timestamp dateLastChecked = TimestampHelper
                    .setToFirstSecondOfDay(TimestampHelper.gimmeAWeekAgo());
            TestCopyEbookJoin cej = TestCopyEbookJoin.getInstance(bibWithCopy
                    .getCopyID(), uuid, 1L, dateLastChecked);
            setup.add(cej);
            CopyEbookJoin join = CopyEbookJoin.findByPrimaryKey(bibWithCopy
                    .getCopyID());
            assertEquals("Wrong copyID", bibWithCopy.getCopyID(),
                    join.getCopyID());
            assertEquals("Wrong uuid", uuid.toString(), join.getUUID());
            assertEquals("Wrong checkout method", Long.valueOf(1L), join
                    .getCheckoutMethod());
            assertEquals("Wrong dateLastChecked", dateLastChecked, join
                    .getDateLastChecked());

            // The value object is compared against the test fixture rather than the entity, so
            // this checks the conversion from entity to VO field by field.
            CopyEbookJoinVO vo = join.getVO();
            assertEquals("Wrong copyID", cej.getCopyID(), vo.getCopyID());
            assertEquals("Wrong uuid", cej.getUUID(), vo.getUUID());
            assertEquals("Wrong checkout method", cej.getCheckoutMethod(), vo
                    .getCheckoutMethod());
            assertEquals("Wrong dateLastChecked", cej.getDateLastChecked(), vo
                    .getDateLastChecked());

        } finally {
            setup.removeAdds();
        }
    }

    public void testSetCopyEbookJoinVO_ReadOnline() throws Exception {
        try {
            setup.trackAdds();
            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy);
            UUID uuid = UUID.randomUUID();
            Timestamp dateLastChecked = TimestampHelper.gimmeAWeekAgo();
            TestCopyEbookJoin cej = TestCopyEbookJoin.getInstance(bibWithCopy
                    .getCopyID(), uuid, 1L, dateLastChecked);
            setup.add(cej);

            String uuidNew = UUID.randomUUID().toString();
            Timestamp dateLastCheckedNew = TimestampHelper.getNow();
            CopyEbookJoin join = CopyEbookJoin.findByPrimaryKey(bibWithCopy
                    .getCopyID());
            // Only the UUID and last-checked time change; the checkout method is asserted to still
            // be 1 afterwards.
            join.setUUID(uuidNew);
            join.setDateLastChecked(dateLastCheckedNew);
            // The instance returned by update is checked here. The value object below is taken
            // from the original join, so that instance must carry the new values too.
            CopyEbookJoin cebj = EJBHelper.update(join);
            assertEquals("Wrong copyID", cej.getCopyID(), cebj.getCopyID());
            assertEquals("Wrong uuid", uuidNew, cebj.getUUID());
            assertEquals("Wrong checkout method", Long.valueOf(1L), cebj
                    .getCheckoutMethod());
            assertEquals("Wrong dateLastChecked", dateLastCheckedNew, cebj
                    .getDateLastChecked());

            CopyEbookJoinVO vo = join.getVO();
            assertEquals("Wrong copyID", cej.getCopyID(), vo.getCopyID());
            assertEquals("Wrong uuid", uuidNew, vo.getUUID());
            assertEquals("Wrong checkout method", Long.valueOf(1L), vo
                    .getCheckoutMethod());
            assertEquals("Wrong dateLastChecked", dateLastCheckedNew, vo
                    .getDateLastChecked());

        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByPrimaryKeyAndRemove_ReadOnline() throws Exception {
        boolean removed = false;
        try {
            setup.trackAdds();
            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy);
            UUID uuid = UUID.randomUUID();
            Timestamp dateLastChecked = TimestampHelper.addDaysToNow(-3);
            TestCopyEbookJoin cej = TestCopyEbookJoin.getInstance(bibWithCopy
                    .getCopyID(), uuid, 1L, dateLastChecked);
            setup.add(cej);

            // Counts rows by copy ID with plain SQL on the setup's connection, so the check does
            // not go through the entity layer. The same query runs before the delete, expecting 1,
            // and after it, expecting 0.
            final String QUERY = "SELECT COUNT(*) FROM CopyEbookJoin WHERE copyID = "
                    + bibWithCopy.getCopyID();
            assertEquals("Pre-Query - should have 1 CopyEBookJoin row for copyID: "
                    + bibWithCopy.getCopyID(), (long) 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), QUERY));

            CopyEbookJoin join = CopyEbookJoin.findByPrimaryKey(bibWithCopy
                    .getCopyID());
            assertEquals("Wrong copyID", cej.getCopyID(), join.getCopyID());
            assertEquals("Wrong uuid", uuid.toString(), join.getUUID());
            assertEquals("Wrong checkout method", Long.valueOf(1L), join
                    .getCheckoutMethod());
            assertEquals("Wrong date last checked", dateLastChecked, join
                    .getDateLastChecked());
            // Removes the row through the entity; the post-delete count proves that the removal
            // reached the database.
            EJBHelper.delete(join);

            assertEquals(
                    "Post-Query - should have 0 CopyEBookJoin rows for copyID: "
                            + bibWithCopy.getCopyID(), (long) 0,
                    DbUtilCommon.getQueryCount(setup.getConnection(), QUERY));
            // Set only after the row count reaches 0. While it is false, the finally block calls
            // removeAdds() to clean up.
            removed = true;
        } finally {
            if (!removed) {
                setup.removeAdds();
            }
        }
    }

    /**
     * Main executable.
     */
    public static void main(String[] args) {
        // Sets up logging with debug output before running this class on its own.
        DestinyConfigurator.configure();
        DestinyConfigurator.showDebug();
        String[] testCaseName = { CopyEbookJoinTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and
        // getSpecificTestMethods is used whatever test_type holds.
        if ((testType != null) ||
                (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(CopyEbookJoinTest.class);
        }
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
