package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateVopacSubjectsJoblet;
import com.lanvalix.fsc.destiny.entity.data.MergeBibResult;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestClassesGroup;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRecommendation;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tests for mergeBibsIndividualTransactions. Each test builds its records, merges one or more
 * losing bibs into a best bib, and then checks the database with SQL counts. Cleanup runs in
 * finally so a failed assertion still removes the test rows.
 */
public final class BibMasterSessionTest extends DestinyTestCase {

    //~ Static fields/initializers ===========================================================================================
    private static EntityTestSetup setup = null;

    //~ Instance fields ======================================================================================================
    private String title = null;
    private BibMarc marc = null;
    private BibMasterSessionBean bean    = null;
    private Connection           conn    = null;

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    //~ Constructors =========================================================================================================
    public BibMasterSessionTest(String Name_) {
        super(Name_);
    }

    //~ Methods ==============================================================================================================
    @Override
    public void setUp() throws Exception {
        super.setUp();
        this.conn = setup.getConnection();
        // The subjects joblet is turned off for this context before the Vopac tables are cleared,
        // so it cannot add rows during a test. tearDown turns it back on.
        UpdateVopacSubjectsJoblet.disableForMyContext();
        // The join table is cleared before the tables it joins, and the same order is used in
        // tearDown.
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeadingBibMasterJoin");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeading");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacSubject");
        DbUtil.executeUpdate(this.conn,"DELETE FROM PendingVopacSubject");
        this.title  = RandomHelper.getTitle();
        this.marc   = new BibMarc();
        this.marc.addTag(this.marc.createSubfieldTag(245, ' ', ' ', 'a', this.title));
        this.bean   = new BibMasterSessionBean();

    } //setUp

    @Override
    public void tearDown() throws Exception {
        // Clears the Vopac tables again, then re-enables the joblet, and only then runs the base
        // tearDown. This keeps the state that setUp changed from leaking into other tests.
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeadingBibMasterJoin");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeading");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacSubject");
        DbUtil.executeUpdate(this.conn,"DELETE FROM PendingVopacSubject");
        UpdateVopacSubjectsJoblet.enableForMyContext();
        super.tearDown();
    } //tearDown

    public void testMergeBibsMovesCopies() throws Exception {
        Connection conn  = setup.getConnection();
        TestBib bestBib  = new TestBib();
        TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(3);
        Long siteID = setup.getSiteID();

        try {
            setup.addBib(siteID, bestBib);
            TestBibAndCopyHelper.addBibAndCopies(siteID, bibCopies);

            // Only the three losing bibs are listed; the best bib is passed separately.
            List bibsToMerge = Arrays.asList(new Long[] {bibCopies[0].getBibID(), bibCopies[1].getBibID(), bibCopies[2].getBibID()});
            try {
                // A null best bib ID must be rejected with this exact message text before any work
                // is done.
                this.bean.mergeBibsIndividualTransactions(null, bibsToMerge);
                fail("We expected a BaseException!");
            } catch (BaseException bex) {
                assertTrue(StringHelper.contains(
                                bex.getMessage(),
                                "Cannot call mergeBibs with a null bestBibID"));
            } //catch

            // Checked after the rejected call: nothing moved and all three bibs still exist. This
            // proves the null check fails before any change.
            assertEquals("Copies", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Copy WHERE bibID = " + bestBib.ID));
            assertEquals("Bibs", 3, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE bibID IN " + DbUtil.buildArrayFromCol(bibsToMerge.iterator())));

            // Each of the three bibs brings its copies over, and the result counts 3 moved copies.
            MergeBibResult mbr = this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            assertEquals("moved copies", 3, mbr.getCopiesMoved());
            assertEquals("Copies should be moved", 3, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Copy WHERE bibID = " + bestBib.ID));
            // Merged bibs are deleted, not just emptied.
            assertEquals("Bibs should be deleted", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE bibID IN " + DbUtil.buildArrayFromCol(bibsToMerge.iterator())));
        } finally {
            // Removes the copies and bibs in finally even when the merge or an assertion fails.
            TestBibAndCopyHelper.removeBibAndCopies(bibCopies);
            TestBibHelper.removeBib(bestBib);
        } //finally
    } //testMergeBibsMovesCopies

    public void testMergeBibsMovesBibsInClassGroups() throws Exception {
        Connection conn = setup.getConnection();
        try {
            // Everything passed to setup.add after trackAdds is removed by removeAdds in the
            // finally block.
            setup.trackAdds();
            TestBib bestBib    = new TestBib();
            setup.add(bestBib);
            TestBib losingBib = new TestBib();
            setup.add(losingBib);
            List bibsToMerge = Arrays.asList(new Long[] {losingBib.getBibID()});

            TestTextbookClass clazz    = TestTextbookClass.getInstance();
            setup.add(clazz);
            TestTextbookClass clazz2   = TestTextbookClass.getInstance();
            setup.add(clazz2);

            TestClassesGroup group = TestClassesGroup.getInstance("Group 1", clazz)
                                                 .andAttachBib(bestBib)
                                                 .andAttachBib(losingBib);
            setup.add(group);

            TestClassesGroup group2 = TestClassesGroup.getInstance("Group 2", clazz2).andAttachBib(losingBib);
            setup.add(group2);

            this.bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMerge);

            // Group 1 held both bibs before the merge. Exactly one row must remain, so the losing
            // bib's row is dropped rather than re-pointed into a duplicate.
            List<Long> bibs = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT BibID FROM ClassesGroupBibJoin WHERE ClassesGroupID = "+group.getClassesGroupID());
            assertEquals("Should only have 1 bib in the group", 1, bibs.size());
            assertEquals("The bib should be the best bib", bestBib.getBibID(), bibs.get(0));

            // Group 2 held only the losing bib. Its single row must now point at the best bib.
            bibs = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT BibID FROM ClassesGroupBibJoin WHERE ClassesGroupID = "+group2.getClassesGroupID());
            assertEquals("Should only have 1 bib in the group", 1, bibs.size());
            assertEquals("The bib should be the best bib", bestBib.getBibID(), bibs.get(0));
        } finally {
            setup.removeAdds();
        } //finally
    } //testMergeBibsMovesBibsInClassGroups


    public void testMergeBibsMovesBibsInClassGroups_Asset() throws Exception {
        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();
            TestSiteAsset site = TestSiteAsset.getInstance();
            setup.add(site);
            TestAsset bestBib  = TestAsset.getInstance();
            setup.add(bestBib, site);
            TestAsset losingBib = TestAsset.getInstance();
            setup.add(losingBib, site);
            List bibsToMerge = Arrays.asList(new Long[] {losingBib.getBibID()});

            TestTextbookClass clazz    = TestTextbookClass.getInstance();
            setup.add(clazz);
            TestTextbookClass clazz2   = TestTextbookClass.getInstance();
            setup.add(clazz2);

            // Same checks as the TestBib version, with asset records added under a fresh asset
            // site instead of bibs.
            TestClassesGroup group = TestClassesGroup.getInstance("Group 1", clazz, 4)
                                                 .andAttachBib(bestBib)
                                                 .andAttachBib(losingBib);
            setup.add(group);

            TestClassesGroup group2 = TestClassesGroup.getInstance("Group 2", clazz2, 4).andAttachBib(losingBib);
            setup.add(group2);

            this.bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMerge);

            List<Long> bibs = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT BibID FROM ClassesGroupBibJoin WHERE ClassesGroupID = "+group.getClassesGroupID());
            assertEquals("Should only have 1 bib in the group", 1, bibs.size());
            assertEquals("The bib should be the best bib", bestBib.getBibID(), bibs.get(0));

            bibs = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT BibID FROM ClassesGroupBibJoin WHERE ClassesGroupID = "+group2.getClassesGroupID());
            assertEquals("Should only have 1 bib in the group", 1, bibs.size());
            assertEquals("The bib should be the best bib", bestBib.getBibID(), bibs.get(0));
        } finally {
            setup.removeAdds();
        } //finally
    } //testMergeBibsMovesBibsInClassGroups_Asset


    public void testMergeBibsMovesRecommendations() throws Exception {
        Connection conn  = setup.getConnection();
        TestBib[] bib = TestBib.createArray(2);
        TestPatron patron = TestPatron.getInstance();
        TestRecommendation rec = TestRecommendation.getInstance();
        TestRole role = TestRole.getInstance();

        try {
            setup.trackAdds();
            setup.add(role);
            // The role gets patron empowerment permissions before the patron is saved with it.
            setup.addPermissionsForPatronEmpowermentToRole(role.getRoleID());
            patron.setRole(role);
            setup.add(patron);
            setup.add(bib);

            // The recommendation goes from the site admin to the new patron and points at the bib
            // that will be merged away.
            rec.setBibID(bib[1].getBibID());
            rec.setDateAdded(TimestampHelper.getNow());
            rec.setFromPatronID(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());
            rec.setToPatronID(patron.getPatronID());
            setup.add(rec);

            List bibsToMerge = Arrays.asList(new Long[] {bib[1].getBibID()});

            this.bean.mergeBibsIndividualTransactions(bib[0].getBibID(), bibsToMerge);
            assertEquals("Bib should be deleted", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE bibID=" + bib[1].getBibID()));
            // The recommendation must follow its bib to the surviving bib instead of being deleted
            // with it.
            assertEquals("Surviving Bib should have the recommendation", 1, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Recommendation WHERE bibID=" + bib[0].getBibID()));
        } finally {
            setup.removeAdds();
        } //finally
    } //testMergeBibsMovesRecommendations

    public void testMergeWithFine() throws Exception {
        Long siteID     = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestBib bestBib = new TestBib();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        Long fineID = null;

        try {
            setup.addBib(siteID, bestBib);
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
            setup.add(patron);

            //add a fine for the copy to the patron
            long amtBilled      = 100;
            long amtPaid        = 0;
            long calcDaysLate   = 0;
            // One fine of 100 billed, 0 paid and 0 days late, on the copy of the bib that will be
            // merged.
            fineID = TestFine.addFine(siteID, patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), amtBilled, amtPaid, calcDaysLate);

            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibCopy.getBibID());

            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE bibID = " + bibCopy.getBibID()
                                       + " AND copyID = " + bibCopy.getCopyID()
                                                             );

            assertEquals("Fine", 1, count);

            //have the old bib merge in to the new bib
            this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // The fine's bib ID changes to the best bib, while its copy ID stays the same because
            // the copy itself is moved, not replaced.
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE bibID = " + bibCopy.getBibID());
            assertEquals("Fine should not be attached to the old bib", 0, count);

            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE bibID = " + bestBib.ID);
            assertEquals("Fine should be attached to the bestBib", 1, count);

            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE copyID = " + bibCopy.getCopyID());
            assertEquals("Fine should still be attached to the old copy", 1, count);
        } finally {
            // Cleanup removes the fine before the patron and the copy it refers to.
            TestFine.removeFine(fineID);
            setup.remove(patron);
            setup.remove(bibCopy);
            setup.remove(bestBib);
        } //finally
    } //testMergeWithFine

    public void testMergeWithHold() throws Exception {
        Long siteID         = setup.getSiteID();
        Connection conn     = setup.getConnection();
        Timestamp NEXT_WEEK_EOD = TimestampHelper.getNextWeek(true);

        try {
            setup.trackAdds();
            TestBib bestBib      = new TestBib();
            setup.add(bestBib);
            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy);
            TestPatron patron    = TestPatron.getInstance();
            setup.add(patron);
            // A hold in ready state on the copy, expiring at the end of the day one week from now.
            TestHoldTitle hold = TestHoldTitle.createReady(patron, bibCopy)
                                   .andSetDateExpire(NEXT_WEEK_EOD);
            setup.add(hold, siteID);

            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibCopy.getBibID());

            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Hold WHERE bibID = " + bibCopy.getBibID() + " AND copyID = " + bibCopy.getCopyID());
            assertEquals("Hold", 1, count);

            //have the old bib merge in to the new bib
            this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // As with fines, the hold is re-pointed to the best bib but keeps the same copy.
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Hold WHERE bibID = " + bibCopy.getBibID());
            assertEquals("Hold should not be attached to the old bib", 0, count);
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Hold WHERE bibID = " + bestBib.getBibID());
            assertEquals("Hold should be attached to the bestBib", 1, count);
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Hold WHERE copyID = " + bibCopy.getCopyID());
            assertEquals("Hold should still be attached to the old copy", 1, count);
        } finally {
            setup.removeAdds();
        } //finally
    } //testMergeWithHold

    public void testMergeWithStats() throws Exception {
        Long siteID     = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestBib bestBib = new TestBib();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        try {
            setup.addBib(siteID, bestBib);
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
            setup.add(patron);

            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibCopy.getBibID());

            //checkout a copy to a patron and check back in, again so we
            //have 2 stats for this copy
            TestCircHelper.checkOutCopy(bibCopy,patron,TimestampHelper.getNextWeek(),TimestampHelper.getNow());
            TestCircHelper.checkInCopy(bibCopy.getCopyID());

            assertEquals("stats not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE CopyID = "+bibCopy.getCopyID()+" AND BibID = "+bibCopy.getBibID()));

            //have the old bib merge in to the new bib
            this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // Both Audit rows must move to the best bib, keeping the same copy ID.
            assertEquals("stats should be moved", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE CopyID = "+bibCopy.getCopyID()+" AND BibID = "+bibCopy.getBibID()));
            assertEquals("stats should be moved", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE CopyID = "+bibCopy.getCopyID()+" AND BibID = "+bestBib.ID));
        } finally {
            // Removes the records in finally even if a checkout, merge or assertion fails.
            setup.remove(bibCopy);
            setup.remove(bestBib);
            setup.remove(patron);
        } //finally
    } //testMergeWithStats

    public void testMergeWithTextbookAssignedToClassSections()
        throws Exception {
        Connection conn = setup.getConnection();

        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        // Two classes with two sections each; the loops below index them as
        // classes[0..1].sections[0..1].
        TestTextbookClass[] classes = TestTextbookClass.createArray(2, 2);

        try {
            setup.add(bibBest);
            setup.add(bibNotSoGood);
            setup.add(classes);

            // The best bib and the merged bib both sit on section 0 of class 0, so the merge has
            // to handle an existing attachment as well as move new ones.
            TestTextbookClassSection.assignTextbookBibToSection(
                bibBest, classes[0].sections[0]);

            TestTextbookClassSection.assignTextbookBibToSection(
                bibNotSoGood, classes[0].sections[0]);
            TestTextbookClassSection.assignTextbookBibToSection(
                bibNotSoGood, classes[0].sections[1]);
            TestTextbookClassSection.assignTextbookBibToSection(
                bibNotSoGood, classes[1].sections[1]);

            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibNotSoGood.ID);

            bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);

            String sql = "SELECT count(*) FROM TextbookClassSectionBibMasterJoinView WHERE bibID = "
                + bibNotSoGood.ID;
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("bibNotSoGood shouldn't have any attachments to any class "
                + "sections AFTER the merge", 0, count);

            // The best bib had 1 section and the merged bib had 3, one of them the same section
            // (class 0, section 0). 1 + 3 - 1 shared = 3, so a shared section must not produce a
            // second row.
            sql = "SELECT count(*) FROM TextbookClassSectionBibMasterJoinView WHERE bibID = "
                + bibBest.ID;
            count = DbUtil.getQueryCount(conn, sql);
            assertEquals("bibBest should have all of bibNotSoGood's attachments", 3,
                count);

            // Rows are classes, columns are sections. Section 1 of class 1 was never assigned a
            // textbook, so it stays at 0; the shared section 0 of class 0 stays at 1.
            int[][] EXPECTED_COUNT = new int[][] {
                    { 1, 1 }, { 0, 1 }
                };

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    sql = "SELECT count(*) FROM TextbookClassSectionBibMasterJoinView WHERE bibID = "
                        + bibBest.ID + " AND textbookClassSectionID = "
                        + classes[i].sections[j].getTextbookClassSectionID();
                    count = DbUtil.getQueryCount(conn, sql);
                    assertEquals("bibBest should have all of bibNotSoGood's attachments",
                        EXPECTED_COUNT[i][j], count);
                }
            }
        } finally {
            // Classes are removed before the textbooks that were assigned to their sections.
            setup.remove(classes);
            setup.remove(bibNotSoGood);
            setup.remove(bibBest);
        }
    }

    /**
     * Verifies that where a best bib and 1+ other record(s) are both Default Textbook(s) for a Class, the default
     * after the merge is the best bib.
     * @throws Exception
     */
    public void testMergeWithTextbookDoesDefaultTextbooks()
        throws Exception {
        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        TestTextbookClass ttc = TestTextbookClass.getInstance(1);
        TestTextbookClass ttc2 = TestTextbookClass.getInstance(1);

        try {
            setup.trackAdds();

            setup.add(bibBest);
            setup.add(bibNotSoGood);
            setup.add(ttc);
            setup.add(ttc2);

            ttc.assignTextbookAsDefault(setup.getConnection(), bibNotSoGood);

            // Class ttc2 has both bibs as defaults, while ttc has only the merged bib. After the
            // merge each class must list the best bib exactly once and the merged bib not at all.
            ttc2.assignTextbookAsDefault(setup.getConnection(), bibNotSoGood);
            ttc2.assignTextbookAsDefault(setup.getConnection(), bibBest);

            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibNotSoGood.ID);

            bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);

            // The default textbook for class ttc moved from the merged bib to the best bib.
            assertEquals(1,
                DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM TextbookClassBibDefaultJoinView WHERE BIBID = " +
                    bibBest.getBibID() + " AND textbookclassID = " +
                    ttc.getTextbookClassID()));
            assertEquals(0,
                DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM TextbookClassBibDefaultJoinView WHERE BIBID = " +
                    bibNotSoGood.getBibID() + " AND textbookclassID = " +
                    ttc.getTextbookClassID()));

            // Class ttc2 already had the best bib as a default, and it must still have exactly one
            // such row.
            assertEquals(1,
                DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM TextbookClassBibDefaultJoinView WHERE BIBID = " +
                    bibBest.getBibID() + " AND textbookclassID = " +
                    ttc2.getTextbookClassID()));
            assertEquals(0,
                DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM TextbookClassBibDefaultJoinView WHERE BIBID = " +
                    bibNotSoGood.getBibID() + " AND textbookclassID = " +
                    ttc2.getTextbookClassID()));
        } finally {
            setup.removeAdds();
        }
    }

} //class BibMasterSessionTest
