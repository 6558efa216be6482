/*
 * Integration tests for BibMasterSessionBean that run against a live database through the shared
 * EntityTestSetup. They cover three areas: merging losing bibs into a best bib (copies, holds,
 * fines, audits, reviews, quizzes, lists, class groups, textbooks and MARC descriptive form),
 * attaching and detaching sites, and building, queuing and pruning Vopac subject and heading rows.
 * suite() must run first, because it creates the EntityTestSetup kept in the static setup field
 * that the tests use for connections and fixtures. setUp empties the four Vopac tables and turns
 * the Vopac subjects joblet off for this context; tearDown empties them again before turning it
 * back on. Most tests call setup.trackAdds() and undo their fixtures with setup.removeAdds() in a
 * finally block; the rest remove what they added one by one.
 */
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
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.data.TestBibDocumentJoin;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.URLHelper;
import java.io.File;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.MediaSearchOptions;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import javax.ejb.FinderException;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestBibWishList;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalResource;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeading;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeadingBibMasterJoin;
import com.lanvalix.fsc.destiny.entity.data.TestVopacSubject;
import com.lanvalix.fsc.destiny.entity.data.VopacSubjectReturn;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.destiny.entity.data.TestCitation;
import java.util.Collection;
import com.lanvalix.fsc.destiny.entity.data.MergeDeletedBibResult;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferItems;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import java.util.Iterator;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestRunner;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style case: tests are public no-argument methods whose names start with test, gathered
 * by suite() below through getSpecificTestMethods and wrapped in the EntityTestSetup decorator.
 */
public final class BibMasterSessionTest extends DestinyTestCase {

    //~ Static fields/initializers ===========================================================================================
    private static EntityTestSetup setup = null;

    //~ Instance fields ======================================================================================================
    private String title = null;
    /**
     * MARC record rebuilt in setUp holding only a 245 $a with the random title. The attach and
     * detach tests store it on a new bib and then search for that title, to see whether the bib is
     * keyword-searchable at the site.
     */
    private BibMarc marc = null;
    /**
     * Made with new in setUp. The attach, detach, hitlist and partial-merge tests instead go
     * through a BibMasterSession obtained from EJBFactory.lookup.
     */
    private BibMasterSessionBean bean    = null;
    /**
     * Connection fetched from the shared setup in setUp. The Vopac tests and
     * validateVopacHeadingHierarchy query through this field, while many merge tests declare a
     * local conn of the same name that hides it.
     */
    private Connection           conn    = null;

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    //~ Constructors =========================================================================================================
    public BibMasterSessionTest(String Name_) {
        // Name_ is the test method name that JUnit runs for this instance.
        super(Name_);
    }

    //~ Methods ==============================================================================================================
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // The static setup is assigned only in suite(), so it must have run before any test
        // reaches this line; otherwise setup is still null here.
        this.conn = setup.getConnection();
        // Turns the Vopac subjects joblet off for this test's context, and tearDown reverses it.
        // The Vopac tests count whole tables, so the rows they see must come only from the calls
        // they make.
        UpdateVopacSubjectsJoblet.disableForMyContext();
        // Rows are deleted child first. Join rows reference headings by vopacHeadingID, and
        // headings reference subjects by vopacSubjectID, as the joins in the queries below show.
        // This order never leaves a row pointing at a parent already removed.
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeadingBibMasterJoin");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeading");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacSubject");
        // The pending queue is emptied as well, so a test counting PendingVopacSubject rows sees
        // only the entries its own bibs create. testUpdateVopacSubjectsWorksFromJobletQueue relies
        // on exactly five.
        DbUtil.executeUpdate(this.conn,"DELETE FROM PendingVopacSubject");
        // A random title keeps the site-limited keyword searches in the attach and detach tests
        // from matching any other bib.
        this.title  = RandomHelper.getTitle();
        this.marc   = new BibMarc();
        // 245 with blank indicators and subfield a: the title field that the keyword search in
        // those tests queries by the random title.
        this.marc.addTag(this.marc.createSubfieldTag(245, ' ', ' ', 'a', this.title));
        // A fresh bean per test, so no state carries from one test to the next through this field.
        this.bean   = new BibMasterSessionBean();

    } //setUp

    /**
     * Clears the same four Vopac tables as setUp, in the same child-first order. Then it
     * re-enables the joblet, and only after that calls the base tearDown.
     */
    @Override
    public void tearDown() throws Exception {
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeadingBibMasterJoin");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacHeading");
        DbUtil.executeUpdate(this.conn,"DELETE FROM VopacSubject");
        DbUtil.executeUpdate(this.conn,"DELETE FROM PendingVopacSubject");
        // Re-enabled only once the tables are empty, undoing setUp's steps in reverse.
        UpdateVopacSubjectsJoblet.enableForMyContext();
        super.tearDown();
    } //tearDown

    /**
     * Checks that a null best bib ID is refused without touching any data. Then a real merge must
     * move all three copies onto the best bib and delete the three losing BibMaster rows.
     */
    public void testMergeBibsMovesCopies() throws Exception {
        Connection conn  = setup.getConnection();
        TestBib bestBib  = new TestBib();
        // Three bibs, each with one copy; these are the bibs that get merged away.
        TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(3);
        Long siteID = setup.getSiteID();

        try {
            setup.addBib(siteID, bestBib);
            TestBibAndCopyHelper.addBibAndCopies(siteID, bibCopies);

            // The best bib never appears in its own merge list; only the losing bib IDs go here.
            List bibsToMerge = Arrays.asList(new Long[] {bibCopies[0].getBibID(), bibCopies[1].getBibID(), bibCopies[2].getBibID()});
            try {
                // With a null best bib ID the call must throw a BaseException carrying this
                // message. The two counts that follow prove nothing was moved or deleted before it
                // threw.
                this.bean.mergeBibsIndividualTransactions(null, bibsToMerge);
                fail("We expected a BaseException!");
            } catch (BaseException bex) {
                assertTrue(StringHelper.contains(
                                bex.getMessage(),
                                "Cannot call mergeBibs with a null bestBibID"));
            } //catch

            // Still zero copies on the best bib and three losing bibs present, so the rejected
            // call changed nothing.
            assertEquals("Copies", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Copy WHERE bibID = " + bestBib.ID));
            // buildArrayFromCol turns the ID list into the parenthesized list that follows IN.
            assertEquals("Bibs", 3, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE bibID IN " + DbUtil.buildArrayFromCol(bibsToMerge.iterator())));

            MergeBibResult mbr = this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // getCopiesMoved reports 3 here, one per losing bib, matching the Copy rows counted on
            // the best bib on the next line.
            assertEquals("moved copies", 3, mbr.getCopiesMoved());
            assertEquals("Copies should be moved", 3, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Copy WHERE bibID = " + bestBib.ID));
            assertEquals("Bibs should be deleted", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE bibID IN " + DbUtil.buildArrayFromCol(bibsToMerge.iterator())));
        } finally {
            // finally runs these removals even when an assertion fails, so later tests do not
            // inherit the bibs and copies.
            TestBibAndCopyHelper.removeBibAndCopies(bibCopies);
            TestBibHelper.removeBib(bestBib);
        } //finally
    } //testMergeBibsMovesCopies

    /**
     * Builds two class groups, one holding both bibs and one holding only the losing bib. After
     * the merge each group must hold the best bib exactly once.
     */
    public void testMergeBibsMovesBibsInClassGroups() throws Exception {
        Connection conn = setup.getConnection();
        try {
            // From here on every setup.add is recorded, so removeAdds in finally deletes it
            // wherever the test stops.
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

            // Group 1 already contains the best bib. Merging the losing bib must not leave a
            // second join row for the best bib in this group.
            TestClassesGroup group = TestClassesGroup.getInstance("Group 1", clazz)
                                                 .andAttachBib(bestBib)
                                                 .andAttachBib(losingBib);
            setup.add(group);

            // Group 2 contains only the losing bib, so the merge must replace that entry with the
            // best bib, not just drop it.
            TestClassesGroup group2 = TestClassesGroup.getInstance("Group 2", clazz2).andAttachBib(losingBib);
            setup.add(group2);

            this.bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMerge);

            // One row, equal to the best bib: the losing bib's join was removed rather than
            // rewritten into a duplicate.
            List<Long> bibs = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT BibID FROM ClassesGroupBibJoin WHERE ClassesGroupID = "+group.getClassesGroupID());
            assertEquals("Should only have 1 bib in the group", 1, bibs.size());
            assertEquals("The bib should be the best bib", bestBib.getBibID(), bibs.get(0));

            // Group 2 now holds the best bib, showing that its losing join was re-pointed, not
            // deleted.
            bibs = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT BibID FROM ClassesGroupBibJoin WHERE ClassesGroupID = "+group2.getClassesGroupID());
            assertEquals("Should only have 1 bib in the group", 1, bibs.size());
            assertEquals("The bib should be the best bib", bestBib.getBibID(), bibs.get(0));
        } finally {
            setup.removeAdds();
        } //finally
    } //testMergeBibsMovesBibsInClassGroups


    /**
     * Same group scenario as the previous test, but the bibs are resources added under an asset
     * site, and the groups are made with the three-argument getInstance.
     */
    public void testMergeBibsMovesBibsInClassGroups_Asset() throws Exception {
        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();
            TestSiteAsset site = TestSiteAsset.getInstance();
            setup.add(site);
            TestAsset bestBib  = TestAsset.getInstance();
            // Both resources are added under the asset site created just above, not under the
            // default site.
            setup.add(bestBib, site);
            TestAsset losingBib = TestAsset.getInstance();
            setup.add(losingBib, site);
            List bibsToMerge = Arrays.asList(new Long[] {losingBib.getBibID()});

            TestTextbookClass clazz    = TestTextbookClass.getInstance();
            setup.add(clazz);
            TestTextbookClass clazz2   = TestTextbookClass.getInstance();
            setup.add(clazz2);

            TestClassesGroup group = TestClassesGroup.getInstance("Group 1", clazz, 4)
                                                 .andAttachBib(bestBib)
                                                 .andAttachBib(losingBib);
            setup.add(group);

            TestClassesGroup group2 = TestClassesGroup.getInstance("Group 2", clazz2, 4).andAttachBib(losingBib);
            setup.add(group2);

            // The assertions below are the same as in the library-book test, so the group rewrite
            // applies to resources too.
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


    /**
     * A recommendation on the losing bib must follow the merge onto the surviving bib, while the
     * losing BibMaster row is deleted.
     */
    public void testMergeBibsMovesRecommendations() throws Exception {
        Connection conn  = setup.getConnection();
        TestBib[] bib = TestBib.createArray(2);
        TestPatron patron = TestPatron.getInstance();
        TestRecommendation rec = TestRecommendation.getInstance();
        TestRole role = TestRole.getInstance();

        try {
            setup.trackAdds();
            setup.add(role);
            // The role receives the patron empowerment permissions before the patron who will
            // receive the recommendation is given that role.
            setup.addPermissionsForPatronEmpowermentToRole(role.getRoleID());
            patron.setRole(role);
            setup.add(patron);
            setup.add(bib);

            // The recommendation sits on bib[1], the bib that will be merged away. It is sent from
            // the site administrator to the new patron.
            rec.setBibID(bib[1].getBibID());
            rec.setDateAdded(TimestampHelper.getNow());
            rec.setFromPatronID(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());
            rec.setToPatronID(patron.getPatronID());
            setup.add(rec);

            List bibsToMerge = Arrays.asList(new Long[] {bib[1].getBibID()});

            // bib[0] survives; bib[1] is the only losing bib.
            this.bean.mergeBibsIndividualTransactions(bib[0].getBibID(), bibsToMerge);
            assertEquals("Bib should be deleted", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE bibID=" + bib[1].getBibID()));
            // Exactly one recommendation on the survivor: the row was re-pointed, not copied.
            assertEquals("Surviving Bib should have the recommendation", 1, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Recommendation WHERE bibID=" + bib[0].getBibID()));
        } finally {
            setup.removeAdds();
        } //finally
    } //testMergeBibsMovesRecommendations

    /**
     * A fine stays on its copy while its bibID follows that copy to the best bib.
     */
    public void testMergeWithFine() throws Exception {
        Long siteID     = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestBib bestBib = new TestBib();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Declared outside try so finally can remove the fine after a failure; it is still null if
        // addFine never returned.
        Long fineID = null;

        try {
            setup.addBib(siteID, bestBib);
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
            setup.add(patron);

            //add a fine for the copy to the patron
            long amtBilled      = 100;
            long amtPaid        = 0;
            long calcDaysLate   = 0;
            // A fine of 100 billed, 0 paid and 0 days late, tied to the losing bib and its only
            // copy.
            fineID = TestFine.addFine(siteID, patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), amtBilled, amtPaid, calcDaysLate);

            // Only the losing bib is listed; the best bib is passed as its own argument.
            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibCopy.getBibID());

            // Precondition: exactly one fine matches the old bib and copy pair.
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE bibID = " + bibCopy.getBibID()
                                       + " AND copyID = " + bibCopy.getCopyID()
                                                             );

            assertEquals("Fine", 1, count);

            //have the old bib merge in to the new bib
            this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // After the merge no fine still carries the old bib ID.
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE bibID = " + bibCopy.getBibID());
            assertEquals("Fine should not be attached to the old bib", 0, count);

            // The same fine now carries the best bib's ID.
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE bibID = " + bestBib.ID);
            assertEquals("Fine should be attached to the bestBib", 1, count);

            // The copyID is unchanged, because the copy itself moved to the best bib rather than
            // being replaced.
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Fine WHERE copyID = " + bibCopy.getCopyID());
            assertEquals("Fine should still be attached to the old copy", 1, count);
        } finally {
            // The fine is removed first, before the patron and the copy it refers to.
            TestFine.removeFine(fineID);
            setup.remove(patron);
            setup.remove(bibCopy);
            setup.remove(bestBib);
        } //finally
    } //testMergeWithFine

    /**
     * A ready hold on the losing bib's copy must move to the best bib and keep its copy.
     */
    public void testMergeWithHold() throws Exception {
        Long siteID         = setup.getSiteID();
        Connection conn     = setup.getConnection();
        // Next week's date with the end-of-day flag, used as the ready hold's expiry.
        Timestamp NEXT_WEEK_EOD = TimestampHelper.getNextWeek(true);

        try {
            setup.trackAdds();
            TestBib bestBib      = new TestBib();
            setup.add(bestBib);
            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy);
            TestPatron patron    = TestPatron.getInstance();
            setup.add(patron);
            // Ready hold for the patron on the losing bib's copy, expiring at the end of next
            // week.
            TestHoldTitle hold = TestHoldTitle.createReady(patron, bibCopy)
                                   .andSetDateExpire(NEXT_WEEK_EOD);
            setup.add(hold, siteID);

            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibCopy.getBibID());

            // Precondition: exactly one hold on the old bib and copy.
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM Hold WHERE bibID = " + bibCopy.getBibID() + " AND copyID = " + bibCopy.getCopyID());
            assertEquals("Hold", 1, count);

            //have the old bib merge in to the new bib
            this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // The same three checks as for fines follow: no hold on the old bib, one on the best
            // bib, and still one on the same copy.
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

    /**
     * Circulation audit rows for a copy must be rewritten from the losing bib to the best bib.
     */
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
            // One checkout plus this checkin leaves the two Audit rows that are counted next.
            TestCircHelper.checkInCopy(bibCopy.getCopyID());

            // Both rows still carry the old bib ID.
            assertEquals("stats not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE CopyID = "+bibCopy.getCopyID()+" AND BibID = "+bibCopy.getBibID()));

            //have the old bib merge in to the new bib
            this.bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // No rows are left with the old bib ID and two carry the best bib ID, both for the
            // same copy, so the merge rewrites BibID in place.
            assertEquals("stats should be moved", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE CopyID = "+bibCopy.getCopyID()+" AND BibID = "+bibCopy.getBibID()));
            assertEquals("stats should be moved", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE CopyID = "+bibCopy.getCopyID()+" AND BibID = "+bestBib.ID));
        } finally {
            setup.remove(bibCopy);
            setup.remove(bestBib);
            setup.remove(patron);
        } //finally
    } //testMergeWithStats

    /**
     * Section assignments of the losing textbook move to the best textbook, and a section both
     * already share is kept once.
     */
    public void testMergeWithTextbookAssignedToClassSections()
        throws Exception {
        Connection conn = setup.getConnection();

        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        // Two classes with two sections each, as the sections[0] and sections[1] lookups below
        // require.
        TestTextbookClass[] classes = TestTextbookClass.createArray(2, 2);

        try {
            setup.add(bibBest);
            setup.add(bibNotSoGood);
            setup.add(classes);

            // The best textbook is on class 0, section 0.
            TestTextbookClassSection.assignTextbookBibToSection(
                bibBest, classes[0].sections[0]);

            // The losing textbook is on class 0 section 0 (shared with the best), class 0 section
            // 1 and class 1 section 1.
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
            // No section still points at the losing textbook.
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("bibNotSoGood shouldn't have any attachments to any class "
                + "sections AFTER the merge", 0, count);

            sql = "SELECT count(*) FROM TextbookClassSectionBibMasterJoinView WHERE bibID = "
                + bibBest.ID;
            count = DbUtil.getQueryCount(conn, sql);
            // Three, not four: the best textbook's own section plus the losing textbook's two
            // other sections, with the shared class 0 section 0 counted once.
            assertEquals("bibBest should have all of bibNotSoGood's attachments", 3,
                count);

            // Expected rows for the best textbook, indexed [class][section]. Class 0 has 1 and 1.
            // Class 1 has 0 for section 0, which neither textbook was assigned to, and 1 for
            // section 1.
            int[][] EXPECTED_COUNT = new int[][] {
                    { 1, 1 }, { 0, 1 }
                };

            // Checks each of the four sections against the table above. A 2 for class 0 section 0
            // would mean the shared assignment was duplicated.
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
        // Default-textbook rows: class ttc has only the losing textbook as its default, and class
        // ttc2 has both. After the merge each class has exactly one default row, for the best
        // textbook.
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

            // ttc: only the losing textbook is its default, so the merge must move this row to the
            // best textbook.
            ttc.assignTextbookAsDefault(setup.getConnection(), bibNotSoGood);

            // ttc2: both textbooks are defaults, so the merge must drop the losing row instead of
            // creating a second row for the best textbook.
            ttc2.assignTextbookAsDefault(setup.getConnection(), bibNotSoGood);
            ttc2.assignTextbookAsDefault(setup.getConnection(), bibBest);

            List bibsToMerge = new ArrayList<Object>(1);
            bibsToMerge.add(bibNotSoGood.ID);

            bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);

            // One default row for the best textbook and none for the losing one on ttc; the same
            // pair of checks then runs for ttc2.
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


    /**
     * Supplements of a losing primary textbook are re-parented to the best textbook instead of
     * being removed with it.
     */
    public void testMergeWithTextbookContainingSupplements() throws Exception {
        Long siteID = setup.getSiteID();
        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        TestTextbook bibResourceKit = new TestTextbook();
        TestTextbook bibTeachersEdition = new TestTextbook();
        try {
            setup.add(bibBest);

            // The losing textbook gets a teacher's edition and a resource kit as its supplements.
            setup.addTextbookAndTeachersEditionAndResourceKit
                (siteID, bibNotSoGood, bibTeachersEdition, bibResourceKit);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.ID);

            bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);

            BibMaster bibMaster;
            // The teacher's edition now names the best textbook as its parent.
            bibMaster = BibMaster.findByPrimaryKey(bibTeachersEdition.ID);
            assertEquals("Teachers Edition should be moved to best bib", 
                            bibBest.ID, 
                            bibMaster.getBibTextbook().getParentBibID());

            // The resource kit is re-parented the same way.
            bibMaster = BibMaster.findByPrimaryKey(bibResourceKit.ID);
            assertEquals("Resource Kit should be moved to best bib", 
                            bibBest.ID, 
                            bibMaster.getBibTextbook().getParentBibID()); 
        } finally {
            setup.removeTextbookAndSupplements(bibNotSoGood);
            setup.removeTextbookAndSupplements(bibBest);
        }

    }


    /**
     * Resource version of the supplement test: parentBibID is read from the BibAsset instead of
     * the BibTextbook.
     */
    public void testMergeWithAssetsContainingSupplements() throws Exception {
        Long siteID = setup.getSiteID();
        TestAsset bibBest = TestAsset.getInstance();
        TestAsset bibNotSoGood = TestAsset.getInstance();
        TestAsset bibResourceKit = TestAsset.getInstance();
        TestAsset bibTeachersEdition = TestAsset.getInstance();
        try {
            setup.add(bibBest);

            setup.addTextbookAndTeachersEditionAndResourceKit
                (siteID, bibNotSoGood, bibTeachersEdition, bibResourceKit);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.getBibID());

            bean.mergeBibsIndividualTransactions(bibBest.getBibID(), bibsToMerge);

            BibMaster bibMaster;
            bibMaster = BibMaster.findByPrimaryKey(bibTeachersEdition.getBibID());
            assertEquals("Teachers Edition should be moved to best bib", 
                            bibBest.getBibID(), 
                            bibMaster.getBibAsset().getParentBibID());

            bibMaster = BibMaster.findByPrimaryKey(bibResourceKit.getBibID());
            assertEquals("Resource Kit should be moved to best bib", 
                            bibBest.getBibID(), 
                            bibMaster.getBibAsset().getParentBibID()); 
        } finally {
            setup.removeAssetAndSupplements(bibNotSoGood);
            setup.removeAssetAndSupplements(bibBest);
        }

    }


    /**
     * A digital document attached to the losing resource is moved to the best resource.
     */
    public void testMergeResourcesWithDigitalContent() throws Exception {
        try {
            setup.trackAdds();
            TestAsset bibBest = TestAsset.getInstance();
            setup.add(bibBest);

            TestAsset bibNotSoGood = TestAsset.getInstance();
            setup.add(bibNotSoGood);

            // The document belongs to the losing resource before the merge.
            TestBibDocumentJoin doc = TestBibDocumentJoin.getInstance(bibNotSoGood.getBibID());
            setup.add(doc);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.getBibID());

            bean.mergeBibsIndividualTransactions(bibBest.getBibID(), bibsToMerge);

            // verify
            doc.reloadFromEntity();
            // The fixture was refreshed from the stored row just before, so this is the bib ID the
            // merge wrote.
            assertEquals("should be new bibID", bibBest.getBibID(), doc.getBibID());
        } finally {
            setup.removeAdds();
        }
    }


    /**
     * When a moved document's name clashes with one the best resource already has, the moved
     * document is renamed; a document whose name does not clash keeps it.
     */
    public void testMergeResourcesWithDigitalContent_DuplicateName() throws Exception {
        try {
            setup.trackAdds();
            TestAsset bibBest = TestAsset.getInstance();
            setup.add(bibBest);

            // The best resource already owns a document named docDupe.
            TestBibDocumentJoin docDupe = TestBibDocumentJoin.getInstance(bibBest.getBibID());
            docDupe.setDocName("docDupe");
            setup.add(docDupe);

            TestAsset bibNotSoGood = TestAsset.getInstance();
            setup.add(bibNotSoGood);

            // The losing resource has one clashing name, docDupe, and one free name, docDupe2.
            TestBibDocumentJoin doc = TestBibDocumentJoin.getInstance(bibNotSoGood.getBibID());
            doc.setDocName("docDupe");
            setup.add(doc);

            TestBibDocumentJoin doc2 = TestBibDocumentJoin.getInstance(bibNotSoGood.getBibID());
            doc2.setDocName("docDupe2");
            setup.add(doc2);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.getBibID());

            bean.mergeBibsIndividualTransactions(bibBest.getBibID(), bibsToMerge);

            // verify
            doc.reloadFromEntity();
            assertEquals("should be new bibID", bibBest.getBibID(), doc.getBibID());
            // Renamed to docDupe3, not docDupe2. docDupe2 is the name of the other moved document,
            // which keeps it, so the new suffix has to avoid a name already in use after the move.
            assertEquals("name should be renamed", "docDupe3", doc.getDocName());

            doc2.reloadFromEntity();
            assertEquals("should be new bibID", bibBest.getBibID(), doc2.getBibID());
            // The non-clashing document moves with its name unchanged.
            assertEquals("name should not be renamed", "docDupe2", doc2.getDocName());
        } finally {
            setup.removeAdds();
        }
    }


    /**
     * A losing textbook's cover image file is deleted from the picture directory by the merge.
     */
    public void testMergeWithTextbookContainingCoverImages() throws Exception {
        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();

        // Classpath folder holding the test MARC data, including the thumbnail copied below.
        String UTIL_MARC_DATA = "com/lanvalix/fsc/destiny/util/marc/data/";
        String dataFile = DestinyFileHelper.locateResource(this.getClass(), UTIL_MARC_DATA + "testthumb.gif");
        // The picture directory may not exist yet, so it is created before the image is copied
        // into it.
        File fp = new File(URLHelper.getTextbookPictureBasePath());

        if (!fp.exists()) {
            fp.mkdirs();
        }

        try {
            // The image is placed under the textbook picture base path with the same file name the
            // bib will refer to.
            FileHelper.copyFile(dataFile, URLHelper.getTextbookPictureBasePath() + "testthumb.gif");
            setup.add(bibBest);
            setup.add(bibNotSoGood);

            // set coverimage
            BibMaster bm = BibMaster.findByPrimaryKey(bibNotSoGood.getBibID());
            // Only the losing bib refers to the image; the change is saved through
            // EJBHelper.update.
            bm.setImageFilename("testthumb.gif");
            bm = EJBHelper.update(bm);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.ID);

            bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);

            // The file no longer exists after the merge, so removing the losing bib also removed
            // its image file.
            assertFalse(new File(URLHelper.getTextbookPictureBasePath() + "testthumb.gif").exists());
        } finally {
            // deleteNoThrow removes the copied file in case the merge left it behind.
            FileHelper.deleteNoThrow(URLHelper.getTextbookPictureBasePath() + "testthumb.gif");
            setup.removeTextbookAndSupplements(bibNotSoGood);
            setup.removeTextbookAndSupplements(bibBest);
        }
    }


    /**
     * Quiz links after a merge. A quiz matched by the best bib's own ISBN stays. A quiz matched
     * only through the losing bib's LCCN is dropped. A local quiz on the losing bib moves to the
     * best bib.
     */
    public void testMergeWithQuizzes() throws Exception {
        Connection conn = setup.getConnection();

        // Random standard numbers: the ISBN goes only on the best bib and the LCCN only on the
        // losing bib, so each FAB quiz below matches just one of them.
        String isbn = RandomHelper.getISBN();
        String lccn = RandomHelper.getLCCN();
        TestBib bestBib = new TestBib();
        bestBib.isbn = isbn;
        TestBib bibToMove = new TestBib();
        bibToMove.lccn = lccn;

        // Filled once the quizzes are added, then used in the QuizBibMasterJoin queries.
        Long quizIDs[] = new Long[3];

        try {
            setup.trackAdds();
            setup.add(bestBib);
            setup.add(bibToMove);

            List bibsToMove = new ArrayList(1); 
            bibsToMove.add(bibToMove.ID); 

            // make three quizzes
            // quizzes[0] is a FAB quiz that matches the isbn of bestBib
            // quizzes[1] is a FAB quiz that applies to bibToMove
            // quizzes[2] is a local quiz that applies to bibToMove
            TestQuiz[] quizzes = { TestQuiz.makeFABQuiz(1, new StandardNumber[]{ new ISBN(isbn) } ),
                                   TestQuiz.makeFABQuiz(1, new StandardNumber[]{ new LCCN(lccn) } ),
                                   TestQuiz.makeUserQuiz(1, "UD", 100, 100, "Something", bibToMove.author, 
                                                    bibToMove.getTitle(), bibToMove.getBibID()) };

            // Adding the quizzes creates their QuizBibMasterJoin rows, which the next three checks
            // confirm.
            setup.add(quizzes);

            for (int i=0; i<quizzes.length; i++) {
                quizIDs[i] = quizzes[i].getQuizID();
            }

            long count;

            // make sure exactly one bib matches the first quiz.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[0]); 
            // Quiz 0 is joined to exactly one bib, the one carrying the matching ISBN.
            assertEquals("Matches both bibs", 1, count);

            // make sure bibToMove matches the second quiz
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[1] + 
                                              " AND bibID = " + bibToMove.ID); 
            // Quiz 1 is joined to the losing bib through its LCCN.
            assertEquals("Matches the bibToMove", 1, count);

            // make sure bibToMove matches the third quiz
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[2] + 
                                              " AND bibID = " + bibToMove.ID); 
            // Quiz 2, the user quiz, is joined directly to the losing bib's ID.
            assertEquals("Matches the bibToMove", 1, count);

            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);

            // make sure the quiz joins for the deleted bib are deleted
            count = DbUtilCommon.getQueryCount(conn, 
                               "SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = " + bibToMove.ID);
            // No join rows keep the losing bib's ID.
            assertEquals("Quiz join was deleted", 0, count);

            // make sure that the quiz for the first isbn of the bib still match.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[0] +
                                              " AND bibID = " + bestBib.ID); 
            // Quiz 0 still matches the best bib by ISBN.
            assertEquals("Should still match the best bib on isbn", 1, count);

            // quiz[1] was associated to a another lccn of the other bib, it should have been deleted
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[1] + 
                                              " AND bibID = " + bestBib.ID); 
            // Quiz 1 matched only through the losing bib's LCCN, and the best bib has no such
            // LCCN, so its join is removed rather than moved.
            assertEquals("Should not match the best bib on lccn", 0, count);

            // make sure the two quizzes match the best bib.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = " + bestBib.ID); 
            // Two joins remain on the best bib: quiz 0, and quiz 2 moved from the losing bib.
            assertEquals("Should now be 3 quizzes that match the best bib", 2, count);

            // make sure the quiz for the first isbn of the bib still match.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[0]); 
            // Quiz 0 still has exactly one join in total, so nothing was duplicated for it.
            assertEquals("Quiz join was deleted", 1, count);

            // quiz[1] was associated to a another lccn of the deleted bib, it should also be deleted
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[1]); 
            // Quiz 1 has no join left anywhere.
            assertEquals("Quiz join was not deleted", 0, count);

            // local quiz for the merged bib, should be reattached to the best bib.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[2]); 
            // Quiz 2 keeps exactly one join, now on the best bib.
            assertEquals("Quiz join was deleted", 1, count);

        } finally {
            setup.removeAdds();
        }  
    }


    /*
     * User quizzes are local and merge down to site specific entries.
     * Dup quizzes merge should be aware of site, they should be deleted if they match
     * the site and bib of another quiz.
     * 
     */
    public void testMergeBibsDedupesIdenticalUserQuizzes() throws Exception {
        // A user quiz on a losing bib is deleted when a user quiz with the same service type,
        // points, reading level, quiz number and interest level already exists for the best bib at
        // the same site. A differing field, a different site, or a match only against a FAB quiz
        // keeps the quiz and moves it.
        try {
            setup.trackAdds();
            TestBib bibToMerge = new TestBib();
            setup.add(bibToMerge);

            TestBib bestBib = new TestBib();
            setup.add(bestBib);            

            // The quizzes below reuse these values, changing one thing at a time to show which
            // differences keep a quiz.
            int DUP_SERVICE_TYPE = 1;
            int DUP_POINTS = 120;
            int DUP_READING_LEVEL = 1260;
            String DUP_INTERESET_LEVEL = "IL12345";
            String DUP_QUIZ_NUMBER = "Q12345";

            // User quizz
            //---------------------------------------------------------------------
            TestQuiz bestQuiz = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bestBib);
            // bestQuiz: user quiz on the best bib carrying all the shared values.
            bestQuiz.setPoints(DUP_POINTS);
            bestQuiz.setReadingLevel(DUP_READING_LEVEL);
            bestQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            bestQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(bestQuiz);

            // FAB Quiz that duplicates the user quiz data
            //---------------------------------------------------------------------
            TestQuiz fabQuiz = TestQuiz.makeFABQuiz(2, bestBib);
            // fabQuiz: a FAB quiz of service type 2 on the best bib with the same values.
            fabQuiz.setPoints(DUP_POINTS);
            fabQuiz.setReadingLevel(DUP_READING_LEVEL);
            fabQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            fabQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(fabQuiz);

            // dedupedQuiz duplicates bestQuiz and is expected to get deleted;
            // localQuizMatchesFABQuiz is expected to remain
            //---------------------------------------------------------------------
            TestQuiz dedupedQuiz = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge); 
            // dedupedQuiz matches bestQuiz in every compared field and sits at the same site, so
            // the merge deletes it.
            dedupedQuiz.setPoints(DUP_POINTS);
            dedupedQuiz.setReadingLevel(DUP_READING_LEVEL);
            dedupedQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            dedupedQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(dedupedQuiz);

            // Same values as fabQuiz, but it is a user quiz. It survives the merge, so a FAB quiz
            // does not count as a duplicate of a user quiz.
            TestQuiz localQuizMatchesFABQuiz = TestQuiz.makeUserQuiz(2, bibToMerge);
            localQuizMatchesFABQuiz.setPoints(DUP_POINTS);
            localQuizMatchesFABQuiz.setReadingLevel(DUP_READING_LEVEL);
            localQuizMatchesFABQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizMatchesFABQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizMatchesFABQuiz);

            // We expect these to be moved to the best bib when the bibs are merged
            //---------------------------------------------------------------------
            TestQuiz localQuizDiffPoints = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            // Points 69 instead of 120. This quiz and the next three each differ from bestQuiz in
            // one field and must be moved, not deleted.
            localQuizDiffPoints.setPoints(69);
            localQuizDiffPoints.setReadingLevel(DUP_READING_LEVEL);
            localQuizDiffPoints.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizDiffPoints.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizDiffPoints);            

            TestQuiz localQuizDiffReadingLevel = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            localQuizDiffReadingLevel.setPoints(DUP_POINTS);
            localQuizDiffReadingLevel.setReadingLevel(69);
            localQuizDiffReadingLevel.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizDiffReadingLevel.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizDiffReadingLevel);            

            TestQuiz localQuizDiffQuizNumber = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            localQuizDiffQuizNumber.setPoints(DUP_POINTS);
            localQuizDiffQuizNumber.setReadingLevel(DUP_READING_LEVEL);
            localQuizDiffQuizNumber.setQuizNumber("69");
            localQuizDiffQuizNumber.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizDiffQuizNumber);            

            TestQuiz localQuizDiffInterestLevel = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            localQuizDiffInterestLevel.setPoints(DUP_POINTS);
            localQuizDiffInterestLevel.setReadingLevel(DUP_READING_LEVEL);
            localQuizDiffInterestLevel.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizDiffInterestLevel.setInterestLevel("69");
            setup.add(localQuizDiffInterestLevel);

            // This quiz has been attached to a different site so it should not be deleted
            //---------------------------------------------------------------------
            TestSite site = new TestSite();
            // A second site is attached to the losing bib so a quiz can be added for that site.
            setup.add(site);
            TestBibHelper.attachSiteToBib(site, bibToMerge);

            TestQuiz dupQuizDiffSite = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge); 
            dupQuizDiffSite.setPoints(DUP_POINTS);
            dupQuizDiffSite.setReadingLevel(DUP_READING_LEVEL);
            dupQuizDiffSite.setQuizNumber(DUP_QUIZ_NUMBER);
            // Added under the second site with the same points, reading level and quiz number as
            // bestQuiz; being at another site, it is kept at that site.
            setup.add(dupQuizDiffSite, site);

            // merge the bibs
            List<Long> bibsToMove = new ArrayList<Long>();
            bibsToMove.add(bibToMerge.getBibID());

            // Merge the losing bib into the best bib.
            bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMove);

            // verify expected quizs do exists
            Object[][] quizShouldExist = {
                {setup.getSiteID(), bestQuiz.getQuizID(), "bestQuiz"},
                {setup.getSiteID(), fabQuiz.getQuizID(), "fabQuiz"}, 
                {setup.getSiteID(), localQuizMatchesFABQuiz.getQuizID(), "localQuizMatchesFABQuiz"}, 
                {setup.getSiteID(), localQuizDiffPoints.getQuizID(), "localQuizDiffPoints"}, 
                {setup.getSiteID(), localQuizDiffReadingLevel.getQuizID(), "localQuizDiffReadingLevel"},
                {setup.getSiteID(), localQuizDiffQuizNumber.getQuizID(), "localQuizDiffQuizNumber"},
                {setup.getSiteID(), localQuizDiffInterestLevel.getQuizID(), "localQuizDiffInterestLevel"},
                {site.getSiteID(), dupQuizDiffSite.getQuizID(), "dupQuizDiffSite"}
            };

            // Each row is {site, quiz ID, label}. Every listed quiz must appear once in
            // QuizBibBySiteView for its site on the best bib.
            for (int i=0; i<quizShouldExist.length; i++) {
                assertEquals("Quiz " + quizShouldExist[i][2] + " with site " + quizShouldExist[i][0] + " and id " + quizShouldExist[i][1] + " should exist", 1,
                    DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizBibBySiteView "
                        + " WHERE SiteID = " + quizShouldExist[i][0] + 
                        " AND QuizID = " + quizShouldExist[i][1] + 
                        " AND BibID = " + bestBib.getBibID()));
            }

            //verify expected quizs no longer exist
            Object[][] quizShouldNotExist = {
                {setup.getSiteID(), dedupedQuiz.getQuizID(), "dedupedQuiz"},
                {setup.getSiteID(), dupQuizDiffSite.getQuizID(), "dupQuizDiffSite"}
            };

            // dedupedQuiz has no row at the default site. dupQuizDiffSite has none there either;
            // it appears only at its own site, as checked above.
            for (int i=0; i<quizShouldNotExist.length; i++) {
                assertEquals("Quiz " + quizShouldNotExist[i][2] + " with site " + quizShouldNotExist[i][0] + " and id " + quizShouldNotExist[i][1] + " should not exist", 0,
                    DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizBibBySiteView "
                        + " WHERE SiteID = " + quizShouldNotExist[i][0] + 
                        " AND QuizID = " + quizShouldNotExist[i][1] + 
                        " AND BibID = " + bestBib.getBibID()));
            }    

            // Nothing in the view still refers to the losing bib at any site.
            assertEquals("There shouldn't be any quizzes for the merged bibID", 0,
                DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizBibBySiteView "
                     + "WHERE BibID = " + bibToMerge.getBibID()));
        } finally {
            setup.removeAdds(); 
        }    
    }


    /*
     * Ensure that when two bibs on a MyLists are merged, they are properly merged for all users involved
     */
    public void testMergeBibsOnMyListRefreshedTheBestTitle() throws Exception {
        // Two district users' lists: one holds only the losing bib, the other holds both bibs.
        // After the merge the second list must hold the best bib exactly once.
        TestBib mergedBib = new TestBib();
        mergedBib.title = "Math One";

        TestBib bestBib = new TestBib();
        bestBib.title = "Math 1";

        TestDistrictUser cat = TestDistrictUser.createCat();
        TestDistrictUser cat2 = TestDistrictUser.createTxt();

        try {
            setup.trackAdds();
            setup.add(bestBib);
            setup.add(mergedBib);

            setup.add(cat);
            setup.add(cat2);

            // One list per user; entries are attached before the lists are added below.
            TestMyList myList = TestMyList.getInstance(cat.getUserID());
            TestMyList myList2 = TestMyList.getInstance(cat2.getUserID());
            myList.addBibToMyList(mergedBib);
            myList2.addBibToMyList(mergedBib);
            // The second list has both bibs, so the merge must collapse two entries into one.
            myList2.addBibToMyList(bestBib);

            setup.add(myList);
            setup.add(myList2);

            ArrayList mergedList = new ArrayList();
            mergedList.add(mergedBib.getBibID());

            bean.mergeBibsIndividualTransactions(bestBib.ID, mergedList);

            long myListCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) "
                + " FROM MYLISTDETAIL "
                + " WHERE LISTID = " + myList.getListID() +
                " AND BibID = " + bestBib.getBibID());

            // Exactly one entry for the best bib on the second list, not two.
            myListCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) "
                    + " FROM MYLISTDETAIL "
                    + " WHERE LISTID = " + myList2.getListID() +
                    " AND BibID = " + bestBib.getBibID());
            assertEquals("expected to refreshed the booklist", 1, myListCount);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Loads each entity before the merge, so the entity layer holds it. Afterwards the removed
     * BibMaster and SiteBib must be reported missing by their finders, and the moved copy, fine
     * and hold must show the best bib.
     */
    public void testMergeBibsInvalidatesEntityCache() throws Exception {

        // ---------------- Test mergeBibs() ----------------
        Long siteID = setup.getSiteID();

        Timestamp NEXT_WEEK_EOD = TimestampHelper.getNextWeek(true);
        try {
            setup.trackAdds();

            TestBibAndCopy bestBib = new TestBibAndCopy();
            setup.add(bestBib);

            TestBibAndCopy bibToRemove = new TestBibAndCopy();
            setup.add(bibToRemove);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            // A damaged-item fine for the patron on the losing bib's copy.
            TestFine damaged = TestFine.createDamaged(patron, bibToRemove, 100L, 100L, 100L);
            setup.add(damaged);

            // A ready hold for the same patron on the losing bib, expiring at the end of next
            // week.
            TestHoldTitle ready = TestHoldTitle.createReady(patron, bibToRemove).andSetDateExpire(NEXT_WEEK_EOD);
            setup.add(ready);

            List bibsToMerge = new ArrayList();
            bibsToMerge.add(bibToRemove.getBibID());

            // Each of these lookups loads the entity before the merge and confirms it starts on
            // the losing bib.
            Copy copy = Copy.findByPrimaryKey(bibToRemove.getCopyID());
            assertNotNull("Copy exists", copy);
            assertEquals("Copy attached to correct bib", bibToRemove.getBibID(), copy.getBibID());

            Fine fine = Fine.findByPrimaryKey(damaged.getFineID());
            assertNotNull("Fine exists", fine);
            assertEquals("Fine attached to correct bib", bibToRemove.getBibID(), fine.getBibID());

            Hold hold = Hold.findByPrimaryKey(ready.getHoldID());
            assertNotNull("Hold exists", hold);
            assertEquals("Hold attached to correct bib", bibToRemove.getBibID(), hold.getBibID());

            // SiteBib is keyed by site and bib together.
            SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibToRemove.getBibID()));
            assertNotNull("SiteBib exists", sb);
            assertEquals("SiteBib attached to correct bib", bibToRemove.getBibID(), sb.getBibID());

            BibMaster bib = BibMaster.findByPrimaryKey(bibToRemove.getBibID());
            assertNotNull("Bib exists", bib);

            bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMerge);

            // The finder must throw FinderException; a successful find would mean the removed row
            // is still being served.
            try {
                // Verify that the BibMaster entity was destroyed
                bib = BibMaster.findByPrimaryKey(bibToRemove.getBibID());
                fail("Bib should have been destroyed from the Entity Cache!");
            } catch (FinderException ex) {
                // NOOP
            }

            // Same check for the SiteBib row of the losing bib at the default site.
            try {
                // Verify that the SiteBib entity was destroyed
                sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibToRemove.getBibID()));
                fail("SiteBib should have been destroyed from the Entity Cache!");
            } catch (FinderException ex) {
                // NOOP
            }

            // Verify that the Copy is attached to the correct bib
            copy = Copy.findByPrimaryKey(bibToRemove.getCopyID());
            // The copy, found again by key, now points at the best bib.
            assertEquals("Copy attached to correct bib", bestBib.getBibID(), copy.getBibID());

            // Verify that the Fine is attached to the correct bib
            fine = EJBHelper.refresh(fine);
            // The fine loaded before the merge is refreshed rather than found again, and it shows
            // the best bib.
            assertEquals("Fine attached to correct bib", bestBib.getBibID(), fine.getBibID());

            // Verify that the Hold is attached to the correct bib
            hold = Hold.findByPrimaryKey(ready.getHoldID());
            assertEquals("Hold attached to correct bib", bestBib.getBibID(), hold.getBibID());
        } finally {
            setup.removeAdds();
        }
    }

    // Check that after merging, the SiteBib rows of the merged bibs are gone and
    // only the surviving bib is associated with the site.
    public void testMergeWithSiteBib() throws Exception {

        // create some bibs; only the bibs to be removed stay associated with the site
        TestBib bestBib = new TestBib();

        // Two losing bibs, which become the only bibs attached to the default site once the best
        // bib is detached below.
        TestBib[] bibsToRemove = TestBib.createArray(2);

        TestCopy[] copies = TestCopy.createArray(2);

        Long siteID = setup.getSiteID();

        Connection conn = setup.getConnection();
        try {
            //---Setup---
            setup.addBib(siteID, bestBib);
            // After this the best bib has no SiteBib row at the default site, so any row it has
            // after the merge was made by the merge.
            TestBibHelper.detachSiteFromBib(bestBib.ID, siteID);

            // Add bibs to be removed to site (site association)
            setup.addBibs(siteID, bibsToRemove);

            //create new copies for those bibs and merge them with bestBib       
            for(int i=0; i<copies.length; i++) {
                // Each losing bib gets one copy at the default site.
                TestCopyHelper.addCopy(siteID, bibsToRemove[i], copies[i]);
            }
            List bibsToMove = new ArrayList(1);

            //add only the bibs w/ copies
            bibsToMove.add(bibsToRemove[0].ID);
            bibsToMove.add(bibsToRemove[1].ID);

            //---Verify---
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE siteID = " + siteID);
            // Two SiteBib rows at the site, both for losing bibs.
            assertEquals("Only the two bibs to be removed should be associated with this site", 2, count);

            //---Exercise---
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);

            //---Verify---
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE siteID = " + siteID);
            // One row left: the losing rows are removed and the best bib is attached to their site
            // in their place.
            assertEquals("Only the surviving bib should be associated with this site", 1, count);

            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE siteID = " + siteID + " AND bibID = " + bestBib.ID);
            assertEquals("Only the surviving bib should be associated with this site", 1, count);
        } finally {
            //---Cleanup---
            TestCopyHelper.removeCopies(copies);
            TestBibHelper.removeBibs(bibsToRemove);
            TestBibHelper.removeBib(bestBib);
        }
    }

    /**
     * SiteBib.CopyID and VisibleCopyID for the best bib point at its checked-out copy until the
     * merge brings in an available copy, which then takes its place.
     */
    public void testMergeSetsBestAvailableCopyInfo() throws Exception {

        TestBibAndCopy bestBib = new TestBibAndCopy();
        TestBibAndCopy bibToRemove = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();

        Connection conn = setup.getConnection();
        try {
            //---Setup---
            setup.add(patron);

            //create the bib and site association
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bestBib, patron.getPatronID(),
                TimestampHelper.getNextWeek(), TimestampHelper.getNow());
            // The losing bib's copy is added without being checked out, so it is available.
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibToRemove);

            List bibsToMove = new ArrayList(1);
            bibsToMove.add(bibToRemove.getBibID());

            //---Verify---
            assertEquals("the best copy should be checked out", bestBib.getCopyID().longValue(),DbUtilCommon.getQueryCount(conn,
                "SELECT CopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));
            // getQueryCount returns the single number the query yields, here a copy ID, not a row
            // count; later tests read ReviewCount and ReviewTotal the same way. Both columns start
            // on the best bib's only copy, which is checked out.
            assertEquals("the best visible copy should be checked out", bestBib.getCopyID().longValue(),DbUtilCommon.getQueryCount(conn,
                "SELECT VisibleCopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));

            //---Exercise---
            bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMove);

            // wait for the offline circulation stats
            TestStatHelper.waitForOfflineCirculationStats();

            //---Verify---
            assertEquals("the best copy should now be available", bibToRemove.getCopyID().longValue(),
                         DbUtilCommon.getQueryCount(conn,
                                                    "SELECT CopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));
            // Both columns now hold the moved available copy. These checks run only after the wait
            // for offline circulation stats has returned.
            assertEquals("the best visible copy should now be available", bibToRemove.getCopyID().longValue(),
                         DbUtilCommon.getQueryCount(conn,
                                                    "SELECT VisibleCopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));
        } finally {
            //---Cleanup---
            setup.remove(bestBib);
            setup.remove(bibToRemove);
            setup.remove(patron);
        }
    }

    /**
     * Test that attaching a bib to a site creates a SiteBib record
     * for the site and does not keyword the bib.
     */
    public void testAttachSite() throws Exception {
        // attachSite must create the SiteBib row but leave keyword data alone. A bib indexed
        // before attaching is still not found by a title search limited to that site.
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        BibMaster bm = null;
        try {
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);

            //Create a BibMaster
            bm = BibMaster.createBibMaster();
            // The record holding the random title is stored on the new bib and saved.
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);

            // Index the MARC record manually
            KeywordUtil.indexMarc(bm.getBibID());

            //Attach the site
            s.attachSite(bm, siteID);

            //Verify that the site is attached
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE bibID = "+bm.getBibID()+
                                                    " AND siteID = "+siteID);
            // The SiteBib row for this bib and site now exists.
            assertEquals("SiteBib record should have been created by config site", 1L, count);

            //Verify that it has not been re-loaded
            AdvancedSearchQueryData qd = new AdvancedSearchQueryData();

            // Search for the random title within the site's own library.
            qd.search1 = title;
            qd.searchType1 = 1;
            qd.searchPhrasing1 = "all";
            qd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            qd.siteID = siteID;

            SearchResults results = KeywordUtil.doMarcKeywordSearch(qd, 100, true, MediaSearchOptions.getNoMediaSearch());
            // No hits: attaching did not make the bib searchable at the site.
            assertEquals("attachSite MUST not keyword bibmaster",0,results.getPrimaryKeys().size());
        }
        finally {
            // The bib is removed even when an assertion failed.
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * This method does a simple test of detachSite.  It verifies that
     * the SiteBib record is removed and the bib is no longer found by
     * a keyword search.
     */
    public void testDetachSite() throws Exception {
        // detachSite must remove the SiteBib row and update the keyword data, so a site-limited
        // title search no longer finds the bib.
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        BibMaster bm = null;
        try {
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);

            //Create a BibMaster
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);

            //Attach a site bib
            TestBibHelper.attachSiteToBib(bm.getBibID(), siteID);

            // Index the MARC record manually
            KeywordUtil.indexMarc(bm.getBibID());

            //Detach the site
            s.detachSite(bm, siteID);

            //Verify that the site is removed
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE bibID = "+bm.getBibID()+
                                                    " AND siteID = "+siteID);
            // The SiteBib row for this bib and site is gone.
            assertEquals("Site bib should be removed", 0L, count);

            // The same site-limited title search as in testAttachSite.
            AdvancedSearchQueryData qd = new AdvancedSearchQueryData();

            qd.search1 = title;
            qd.searchType1 = 1;
            qd.searchPhrasing1 = "all";
            qd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            qd.siteID = siteID;

            SearchResults results = KeywordUtil.doMarcKeywordSearch(qd, 100, true, MediaSearchOptions.getNoMediaSearch());
            // No hits after detaching, although the bib was indexed while it was attached.
            assertEquals("detachSite should update the keywords",0,results.getPrimaryKeys().size());
        }
        finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    // Tests that detaching a site from a bib deletes that site's local QuizData records
    // for the bib, while other sites' quizzes and FAB quizzes remain.
    public void testDeleteSiteBibRemovesLocalQuizData() throws Exception {
        // Two sites. The bib is attached to site directly and to otherSite through a copy, so
        // detaching from site leaves it attached elsewhere.
        TestSite site = new TestSite(true, false, false);
        TestSite otherSite = new TestSite(true, false, false);
        TestBib bib = new TestBib();
        TestCopy copy = new TestCopy();
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(site);
            setup.add(otherSite);

            setup.add(bib, site);
            TestCopyHelper.addCopy(otherSite, bib, copy);

            // Add quizzes
            TestQuiz quiz1 = TestQuiz.makeUserQuiz(1L, bib);
            // quiz1 is a user quiz at site, quiz2 a user quiz at otherSite, and quiz3 a FAB quiz
            // matched by the bib's ISBN, added at site.
            setup.add(quiz1, site);
            TestQuiz quiz2 = TestQuiz.makeUserQuiz(1L, bib);
            setup.add(quiz2, otherSite);
            TestQuiz quiz3 = TestQuiz.makeFABQuiz(1L, new StandardNumber[] { new ISBN(bib.isbn) });
            setup.add(quiz3, site);

            //detach the site from the bib
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
            // Detach through the looked-up session.
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            s.detachSite(bm, site.getSiteID());

            // Check that only the local user quiz is gone.
            assertEquals("Quiz still exists", 0, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz1.getQuizID()));
            // quiz1 is gone, while quiz2 at the other site and the FAB quiz3 remain.
            assertEquals("Quiz still exists", 1, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz2.getQuizID()));
            assertEquals("Quiz still exists", 1, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz3.getQuizID()));
            // The finder also reports quiz1 as missing.
            try {
                QuizData.findByPrimaryKey(quiz1.getQuizID());
                fail("Should not find quiz");
            } catch (FinderException ex) {
                // ignore this
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that a newly added bib is considered attached to the site it gets
     * attached to.
     */
    public void testSiteAttached() throws Exception {

        // siteAttached must be false for a fresh bib and true once a SiteBib row exists.
        Long siteID = setup.getSiteID();
        BibMaster bm = null;
        try {
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);

            //Verify SiteBib row for the bib is not present
            bm = BibMaster.createBibMaster();

            // A newly created bib has no SiteBib row for the default site.
            assertTrue("Site is not attached", !s.siteAttached(bm.getBibID(), siteID));

            //Add a site bib
            TestBibHelper.attachSiteToBib(bm.getBibID(), siteID);

            //Verify siteAttached
            assertTrue("Site is now attached", s.siteAttached(bm.getBibID(), siteID));
        }
        finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * Test that attaching a supplement bib to a site creates associations
     * for the supplement and its parent.
     */
    public void testAttachSiteWithSupplement() throws Exception {

        // Attaching a supplement to a site must also attach its parent textbook.
        TestBib libraryBook = new TestBib();
        TestTextbook primaryText = new TestTextbook();
        TestTextbook supplement = new TestTextbook();
        Long siteID = setup.getSiteID();
        // Reassigned inside try to the ID of the newly created site, where all three bibs are
        // added.
        Long siteID2 = setup.getSiteID();
        Connection conn = setup.getConnection();

        try {
            // A separate site, so the three bibs start attached there and not at the default site.
            siteID2 = TestSiteHelper.addSite();

            //---Setup---
             //Create a library book
            setup.addBib(siteID2, libraryBook);

            //Create a primary textbook
            setup.addBib(siteID2, primaryText);

            //Create a supplement
            supplement.parentBibID = primaryText.ID;
            // The supplement's parent is the primary textbook.
            supplement.supplementStatus = 1;
            setup.addBib(siteID2, supplement);

            //---Execution/Verification---
            //Attach library book site, check that no row without a bib exists
            BibMasterSpecs.attachSite(libraryBook.ID, siteID);
            // Attaching a library book must not create a SiteBib row without a bib ID.
            assertEquals("library association", 0,
                         DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID IS NULL"));

            //Attach supplement, check for supplement and primary text associations
            BibMasterSpecs.attachSite(supplement.ID, siteID);
            // After the supplement is attached, both it and its parent have rows at the default
            // site.
            assertEquals("supplement association", 1,
                DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + supplement.ID));
            assertEquals("parent association", 1,
                DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + primaryText.ID));
        } finally {
            //---Cleanup---
            TestBibHelper.removeBib(libraryBook);
            TestBibHelper.removeBib(supplement);
            TestBibHelper.removeBib(primaryText);
            // The extra site is removed last, after its bibs.
            setup.removeSiteBackDoor(siteID2);
        }
    } 

    /**
     * Merges involving a textbook supplement are refused with the same message in three cases:
     * when the losing bib is a supplement, when both bibs are supplements, and when the losing bib
     * is the best bib's own parent.
     */
    public void testMergeShouldNotMergeSupplements() throws Exception {
        Long siteID = setup.getSiteID();

        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        TestTextbook bibResourceKit = new TestTextbook();
        TestTextbook bibTeachersEdition = new TestTextbook();

        try {
            setup.add(bibBest);
            setup.addTextbookAndTeachersEditionAndResourceKit(siteID, bibNotSoGood,
                bibTeachersEdition, bibResourceKit);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibResourceKit.ID);

            //can't merge a resource kit
            try {
                // Resource kit into the best textbook: the losing bib is a supplement.
                bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);
                fail("Expected a BaseException when merging supplements");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a textbook supplement"));
            }
            bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibResourceKit.ID);

            //can't merge a teacher's edition
            try {
                // Resource kit into the teacher's edition: both bibs are supplements.
                bean.mergeBibsIndividualTransactions(bibTeachersEdition.ID, bibsToMerge);
                fail("Expected a BaseException when merging supplements");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a textbook supplement"));
            }
            bibsToMerge = new ArrayList(1);
            // can't merge a parent
            bibsToMerge.add(bibNotSoGood.ID);
            try {
                // Primary textbook into its own teacher's edition: the best bib is a supplement.
                bean.mergeBibsIndividualTransactions(bibTeachersEdition.ID, bibsToMerge);
                fail("Expected a BaseException when merging supplements");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a textbook supplement"));
            }
        }
        finally {
            setup.removeTextbookAndSupplements(bibNotSoGood);
            setup.removeTextbookAndSupplements(bibBest);
        }
    }

    /**
     * Library books and textbooks cannot be merged, in either direction.
     */
    public void testMergeShouldNotMergeTextbooksWithLibraryBooks() throws Exception {
        TestTextbook testTextbook = new TestTextbook();
        TestBib testBib = new TestBib();

        try {
            setup.add(testTextbook);
            setup.add(testBib);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(testTextbook.ID);

            try {
                // Textbook merged into a library book.
                bean.mergeBibsIndividualTransactions(testBib.ID, bibsToMerge);
                fail("Expected a BaseException when merging textbook with library book");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(),
                    "Can not merge bibs with different collection types"));
            }

            bibsToMerge = new ArrayList(1);
            bibsToMerge.add(testBib.ID);

            try {
                // Library book merged into a textbook.
                bean.mergeBibsIndividualTransactions(testTextbook.ID, bibsToMerge);
                fail("Expected a BaseException when merging library book with a textbook");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(),
                    "Can not merge bibs with different collection types"));
            }

        }
        finally {
            setup.remove(testBib);
            setup.remove(testTextbook);
        }
    }

    /**
     * forceUpdateHitlistInformation must recompute the SiteBib counts for a bib at once.
     */
    public void testForceUpdateHitlistInformation() throws Exception {
        Long siteID = setup.getSiteID();
        TestBibAndCopy testBib = new TestBibAndCopy();
        // Turns off waiting for offline circulation stats and keeps the previous setting, which
        // finally restores.
        boolean origWait = TestStatHelper.updateWaitForOfflineCirculationStats(false);

        try {
            setup.add(testBib);

            TestBibHelper.clearSiteBibCounts(siteID);
            // After clearing, all six counts checked by validateSiteBibCount are zero.
            TestBibHelper.validateSiteBibCount(siteID, testBib.getBibID(), 0, 0, 0, 0, 0, 0);

            BibMasterSession bms = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
            bms.forceUpdateHitlistInformation(testBib.getBibID());

            // The forced update sets the first four counts to 1 and leaves the last two at 0 for
            // this bib with one copy.
            TestBibHelper.validateSiteBibCount(siteID, testBib.getBibID(), 1, 1, 1, 1, 0, 0);
        }
        finally {
            setup.remove(testBib);
            TestStatHelper.updateWaitForOfflineCirculationStats(origWait);
        }
    }

    /**
     * updateBibReviewsOnSiteBib must count only approved reviews from the given site: ReviewCount
     * is their number and ReviewTotal the sum of their ratings.
     */
    public void testUpdateBibReviewsOnSiteBib() throws Exception {
        try {
            setup.trackAdds();

            //Create a bib
            TestBib bib = new TestBib();
            setup.add(bib);

            //Create a site
            TestSiteLibrary libsite = new TestSiteLibrary();
            setup.add(libsite);

            //Make sure the bib is attached to the new site too
            TestBibHelper.attachSiteToBib(bib.getBibID(), libsite.getSiteID());


            //Create two reviews for this bib, one approved, one not approved
            BibReviewVO vo = BibReviewVO.getInstance();
            // Approved, rating 2, at the default site: counted.
            vo.setBibID(bib.getBibID());
            vo.setSiteID(setup.getSiteID());
            vo.setRating(2);
            vo.setApproved(true);
            BibReview.create(vo);

            BibReviewVO vo1 = BibReviewVO.getInstance();
            // Not approved, rating 3: left out.
            vo1.setBibID(bib.getBibID());
            vo1.setSiteID(setup.getSiteID());
            vo1.setRating(3);
            vo1.setApproved(false);
            BibReview.create(vo1);

            //Now, create one review at another site - make sure it is not counted
            BibReviewVO vo2 = BibReviewVO.getInstance();
            // Approved, rating 4, but at the other site: left out.
            vo2.setBibID(bib.getBibID());
            vo2.setSiteID(libsite.getSiteID());
            vo2.setRating(4);
            vo2.setApproved(true);
            BibReview.create(vo2);

            // Worked example: only the rating-2 review counts, so the default site row expects
            // ReviewCount 1 and ReviewTotal 2.
            bean.updateBibReviewsOnSiteBib(setup.getSiteID(), bib.getBibID());

            String sql = "Select COUNT(*) from SiteBib WHERE bibID = " + bib.getBibID() + " AND SiteID = " + setup.getSiteID() + " AND ReviewCount = 1 AND ReviewTotal = 2";
            long count = DbUtil.getQueryCount(setup.getConnection(), sql);
            assertEquals("Should have found row for book review counts",1,count);

            //Now as a double check add a book with no reviews
            TestBib bib2 = new TestBib();
            setup.add(bib2);
            // A bib with no reviews gets a row with both values at 0, rather than no row.
            bean.updateBibReviewsOnSiteBib(setup.getSiteID(), bib2.getBibID());

            sql = "Select COUNT(*) from SiteBib WHERE bibID = " + bib2.getBibID() + " AND SiteID = " + setup.getSiteID() + " AND ReviewCount = 0 AND ReviewTotal = 0";
            count = DbUtil.getQueryCount(setup.getConnection(), sql);
            assertEquals("Should have found row for book review counts", 1, count);


        } finally { setup.removeAdds(); }
    }

    /**
     * Reviews from different patrons are all kept, and each site's ReviewCount and ReviewTotal are
     * recomputed from the reviews at that site.
     */
    public void testMergeWithBibReviewsWithTwoDifferentPatrons() throws Exception {

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();

        TestPatron patron = TestPatron.getInstance();
        TestPatron otherPatron = TestPatron.getInstance();

        TestSiteLibrary site2 = new TestSiteLibrary();
        TestPatron patron3 = TestPatron.getInstance();

        try {	
            setup.trackAdds();
            EntityTestSetup.addBib(siteID, bestBib);
            EntityTestSetup.addBib(siteID, otherBib);

            setup.add(patron);
            setup.add(otherPatron);

            setup.add(site2);

            //Make sure the best bib is attached to site2, so the review counts we get for site2 are valid
            TestBibHelper.attachSiteToBib(bestBib.getBibID(), site2.getSiteID());

            // patron3 belongs to site2, so that patron's review on the best bib is counted only in
            // the site2 row.
            setup.add(patron3, site2);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());

            //Add one review for the best bib, and a different review for other bib
            TestBibReview brBest = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 4 , "Best Bib in the world");
            setup.add(brBest);

            TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), otherPatron.getPatronID(), 1, "Merge me out please");
            setup.add(brOther);


            //Add third review for the best bib at another site
            TestBibReview r3 = TestBibReview.getInstance(bestBib.getBibID(), patron3.getPatronID(), 3, "review for best bib at a different site");
            setup.add(r3, site2);



            //Reviews not merged yet, check that
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID() + " AND PatronID = " + otherPatron.getPatronID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron3.getPatronID()));

            // Before the merge, the default site row for the best bib shows 1 review totalling 4,
            // and the other bib's row shows 1 review.
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + siteID));

            // site2 row for the best bib: 1 review totalling 3.
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));		



            //Do the Merge
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            //Check that we have properly merged the counts
            //The best bib should have 2 reviews from 2 different patrons

            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );

            // All three reviews now sit on the best bib, one per patron.
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron3.getPatronID() + " AND siteid=" + site2.getSiteID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + otherPatron.getPatronID()));

            // Worked example: the default site becomes 2 reviews totalling 4 + 1 = 5, while site2
            // stays at 1 review totalling 3.
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));
            assertEquals("reviews not moved yet", 5, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));

            //The other bib should have no SiteBib row left
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE BibID = " + otherBib.getBibID() + " AND SiteID = " + siteID));

        } finally { setup.removeAdds(); }

    }


    /**
     * When the same patron reviewed both bibs, only one review remains on the best bib. Here the
     * rating-4 review stays, so the totals do not change.
     */
    public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOut() throws Exception {

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();

        TestPatron patron = TestPatron.getInstance();

        try {	
            setup.trackAdds();
            EntityTestSetup.addBib(siteID, bestBib);
            EntityTestSetup.addBib(siteID, otherBib);

            setup.add(patron);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());

            //Add one review for each bib
            TestBibReview brBest = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 4 , "Best Bib in the world");
            setup.add(brBest);

            TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), patron.getPatronID(), 1, "Merge me out please");
            setup.add(brOther);

            //Reviews not merged yet, check that
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));

            // Before the merge, the best bib shows 1 review totalling 4 and the other bib 1 review
            // totalling 1.
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + siteID));

            //Do the Merge
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            //Get the reviews for the best bib, and check that the right one is still there
            assertEquals(1, BibReview.findByBibID(bestBib.getBibID()).size());


            // After the merge: 1 review totalling 4, not 2 reviews totalling 5.
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));	


        } finally { setup.removeAdds(); }

    }


    /**
     * Wish list entries from the same patron are both kept and both re-pointed to the best bib,
     * unlike duplicate reviews.
     */
    public void testMergeWithBibWishListWithSamePatron() throws Exception {

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();

        TestPatron patron = TestPatron.getInstance();

        try {	
            setup.trackAdds();
            EntityTestSetup.addBib(siteID, bestBib);
            EntityTestSetup.addBib(siteID, otherBib);

            setup.add(patron);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());

            TestBibWishList bwlBest = TestBibWishList.getInstance(bestBib.getBibID(), patron.getPatronID(), "best book ever");
            setup.add(bwlBest);

            TestBibWishList bwlOther = TestBibWishList.getInstance(otherBib.getBibID(), patron.getPatronID(), "worst book ever");
            setup.add(bwlOther);

            //Wish lists not merged yet, check that
            assertEquals("wishlists not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT DISTINCT COUNT(BibID) FROM BibWishList"));

            //Do the Merge
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            // Two rows remain but only one distinct bib ID: the losing entry was re-pointed rather
            // than dropped as a duplicate.
            assertEquals("one of our wished disappeared!", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibWishList"));
            assertEquals("bibs have NOT been merged to a single title", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(DISTINCT BibID) FROM BibWishList"));


        } finally { setup.removeAdds(); }

    }

    /**
     * Reviews from different patrons, on bibs attached to different sites, both move to the best
     * bib, and each site row counts only that site's review.
     */
    public void testMergeWithBibReviewsWithDifferentPatronsAtDifferentSites() throws Exception {

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();

        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();

        TestSiteLibrary libsite = new TestSiteLibrary();
        try {
            setup.trackAdds();
            setup.add(libsite);

            EntityTestSetup.addBib(siteID, bestBib);
            // The losing bib is attached only to libsite.
            EntityTestSetup.addBib(libsite.getSiteID(), otherBib);

            setup.add(patron);
            setup.add(patron2, libsite);


            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());

            //Add one review for each bib
            TestBibReview brBest = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 4 , "Best Bib in the world");
            brBest.setCreated(TimestampHelper.gimmeAWeekAgo());

            setup.add(brBest);

            TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), patron2.getPatronID(), 1, "Merge me out please");
            // The losing bib's review is added under libsite.
            setup.add(brOther, libsite);

            //Reviews not merged yet, check that
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + libsite.getSiteID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + libsite.getSiteID()));

            //Do the Merge
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            //Get the reviews for the best bib, and check that both are now on it
            assertEquals(2, BibReview.findByBibID(bestBib.getBibID()).size());
            // Both review rows keep their IDs and now carry the best bib's ID.
            assertEquals(bestBib.getBibID(), BibReview.findByPrimaryKey(brBest.getReviewID()).getBibID());
            assertEquals(bestBib.getBibID(), BibReview.findByPrimaryKey(brOther.getReviewID()).getBibID());


            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron2.getPatronID()));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));


            // Default site row: 1 review, total 4. The libsite row, which the best bib now has,
            // holds 1 review with total 1.
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));	

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + libsite.getSiteID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + libsite.getSiteID()));


        } finally { setup.removeAdds(); }

    }

    /**
     * The same patron reviewed two losing bibs and not the best bib; only the newer review
     * survives on the best bib.
     */
    @SuppressWarnings("all")
    //make sure reviews stay with the books when you merge bibs
    public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOutNoBestBibReview()
    throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();
        TestBib anotherOtherBib = new TestBib();
        TestPatron patron = TestPatron.getInstance();

        try {
            setup.trackAdds();
            setup.addBib(siteID, bestBib);
            setup.addBib(siteID, otherBib);

            // Added without naming a site, yet the precondition checks below find its SiteBib row
            // at the default site.
            setup.add(anotherOtherBib);

            setup.add(patron);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());
            bibsToMerge.add(anotherOtherBib.getBibID());

            TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), patron.getPatronID(), 1, "Merge me out please");

            // Dated a week ago, which makes it the older of the patron's two reviews.
            brOther.setCreated(TimestampHelper.gimmeAWeekAgo());

            setup.add(brOther);

            TestBibReview brAnotherOther = TestBibReview.getInstance(anotherOtherBib.getBibID(), patron.getPatronID(), 3, "Merge me out please");

            setup.add(brAnotherOther);

            //pre-conditions
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview "));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()));

            //pre-conditions
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
            // The best bib starts with 0 reviews and a total of 0.
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()  + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()  + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));

            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));

            // Worked example: the week-old rating 1 is dropped and the newer rating 3 kept, so the
            // best bib shows 1 review totalling 3.
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
        } finally {
            setup.removeAdds();
        }

    }

    /**
     * The best bib's own review is kept when the losing bibs have none, and its counts stay at 1
     * and 3.
     */
    @SuppressWarnings("all")
    //make sure the best bib keeps its review when the merged-out bibs have none
    public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOutNoReviewsOnMergedOutBibs()
    throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();
        TestBib anotherOtherBib = new TestBib();
        TestPatron patron = TestPatron.getInstance();

        try {
            setup.trackAdds();
            setup.addBib(siteID, bestBib);
            setup.addBib(siteID, otherBib);

            setup.add(anotherOtherBib);

            setup.add(patron);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());
            bibsToMerge.add(anotherOtherBib.getBibID());

            TestBibReview br = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 3, "I should be here");

            setup.add(br);


            //pre-conditions
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview "));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()));

            //pre-conditions
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));

            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));

            // Counts are unchanged by the merge.
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Three patrons and five reviews. Each patron ends with one review on the best bib; where a
     * patron reviewed two losing bibs, the newer review is kept.
     */
    @SuppressWarnings("all")
    //make sure reviews stay with the books when you merge bibs  with multiple patrons multiple bibs
    public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOutManyPatronsManyReviews()
         throws Exception {

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();
        TestBib anotherOtherBib = new TestBib();
        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
        TestPatron patron3 = TestPatron.getInstance();

        try {
            setup.trackAdds();
            setup.addBib(siteID, bestBib);
            setup.addBib(siteID, otherBib);

            setup.add(anotherOtherBib);

            setup.add(patron);
            setup.add(patron2);
            setup.add(patron3);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());
            bibsToMerge.add(anotherOtherBib.getBibID());

            // patron: rating 3 on the best bib.
            TestBibReview br = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 3, "blah");
            setup.add(br);

            TestBibReview br1 = TestBibReview.getInstance(otherBib.getBibID(), patron2.getPatronID(), 4, "blah");
            // patron2: rating 4, a week old, on otherBib; the next review gives patron2 a current
            // rating 2 on anotherOtherBib.
            br1.setCreated(TimestampHelper.gimmeAWeekAgo());
            setup.add(br1);

            TestBibReview br2 = TestBibReview.getInstance(anotherOtherBib.getBibID(), patron2.getPatronID(), 2, "blah");
            setup.add(br2);

            TestBibReview br3 = TestBibReview.getInstance(otherBib.getBibID(), patron3.getPatronID(), 1, "blah");
            // patron3: rating 1, current, on otherBib; the next review gives patron3 a week-old
            // rating 5 on anotherOtherBib.
            setup.add(br3);

            TestBibReview br4 = TestBibReview.getInstance(anotherOtherBib.getBibID(), patron3.getPatronID(), 5, "blah");
            br4.setCreated(TimestampHelper.gimmeAWeekAgo());
            setup.add(br4);

            //pre-conditions
            assertEquals("reviews not moved yet", 5, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview "));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()));

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
            // Before the merge: otherBib has 2 reviews totalling 4 + 1 = 5, and anotherOtherBib 2
            // reviews totalling 2 + 5 = 7.
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 5, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 7, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));

            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron2.getPatronID()));
            assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron3.getPatronID()));

            assertEquals("bib should be gone", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));
            assertEquals("bib should be gone", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));

            // Worked example: the kept ratings are 3, then 2 (patron2's newer) and 1 (patron3's
            // newer), so 3 reviews totalling 6.
            assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
            assertEquals("reviews not moved yet", 6, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
        } finally {
            setup.removeAdds();
        }

    }

    /**
     * A digital resource on the losing bib is not carried onto the best bib, while a plain 856
     * link from the losing bib is.
     */
    public void testMergeBibStripsDigitalResources() throws Exception {
        TestBib bestBib = new TestBib();
        TestBib otherBib = new TestBib();

        try {
            setup.trackAdds();

            setup.add(bestBib);
            setup.add(otherBib);

            // Digital resource attached to the losing bib.
            TestDigitalResource.addDigitalResource(otherBib.getBibID(), "Fart", null, "junk.txt", null);

            // Plain 856 link field with indicators 4 and 0 and the address in subfield u.
            BibSubfieldTag856 tag856 = (BibSubfieldTag856) BibMarc.createNewSubFieldTag(856, '4', '0', 'u', "http://www.cnn.com");
            TestBibHelper.addTagToBib(otherBib.getBibID(), tag856);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(otherBib.getBibID());

            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

            BibMaster bm = BibMaster.findByPrimaryKey(bestBib.getBibID());
            BibMarc marc = bm.retrieveMARCData();

            // Should have the http://www.cnn.com 856 (with dr. removed from it)
            assertEquals(1, marc.getAllTags(856).size());
            // Exactly one 856 remains on the best bib, as checked just above, and it is the plain
            // link: not a digital resource, same subfield u.
            tag856 = (BibSubfieldTag856) marc.getTag(856);
            assertFalse(tag856.isDigitalResource());
            assertEquals("http://www.cnn.com", tag856.getSubfieldData('u'));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Two losing bibs that are both on one list collapse into a single entry for the best bib.
     */
    public void testMergeBibsHandlesMultipleDuplicatesInMyList() throws Exception {
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            TestSiteLibrary site = new TestSiteLibrary();
            setup.add(site);

            Long roleID = setup.getAdminRoleID(site);
            // The site's admin role is given the merge-titles permission.
            setup.addPermissionToRole(roleID, Permission.CAT_MANAGE_MERGE_TITLES);

            TestBibAndCopies bibCopies1 = TestBibAndCopies.create(2);
            setup.add(bibCopies1, site);

            TestBibAndCopies bibCopies2 = TestBibAndCopies.create(2);
            setup.add(bibCopies2, site);

            TestBibAndCopies bibCopies3 = TestBibAndCopies.create(2);
            setup.add(bibCopies3, site);

            TestPatron user1 = TestPatron.getInstance();
            user1.setRoleID(roleID);
            setup.add(user1, site);

            // my lists
            TestMyList adminList = TestMyList.getInstance(TestPatron.getSiteAdmin(site).getUserID());
            // The admin list holds all three bibs.
            adminList.addBibToMyList(bibCopies1.bib);
            adminList.addBibToMyList(bibCopies2.bib);
            adminList.addBibToMyList(bibCopies3.bib);
            setup.add(adminList, site);

            TestMyList userList = TestMyList.getInstance(user1.getUserID());
            // The user list holds only the two bibs that will be merged away, not the best bib.
            userList.addBibToMyList(bibCopies2.bib);
            userList.addBibToMyList(bibCopies3.bib);
            setup.add(userList, site);

            List bibsToMerge = new ArrayList();
            bibsToMerge.add(bibCopies2.getBibID());
            bibsToMerge.add(bibCopies3.getBibID());

            bean.mergeBibsIndividualTransactions(bibCopies1.getBibID(), bibsToMerge);

            long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM MyListDetail WHERE listID = " + userList.getListID());
            // The user list holds one entry, for the best bib, not two.
            assertEquals("Should have one entry", 1, count);
            count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM MyListDetail WHERE listID = " + userList.getListID() + " AND bibID = " + bibCopies1.getBibID());
            assertEquals("Should have one entry", 1, count);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * updateVopacSubjectsAndHeadings on a bib ID without a BibMaster row returns true and removes
     * that bib's join rows. The heading and subject are left for the separate cleanup.
     */
    public void testUpdateVopacSubjectsRemovesDeletedBibs() throws Exception {
        try {
            setup.trackAdds();

            TestVopacSubject subject = new TestVopacSubject();
            setup.add(subject);

            TestVopacHeading heading = new TestVopacHeading(subject);
            setup.add(heading);

            // ID 1 serves as a bib with no BibMaster row; only a join row is created for it.
            Long deletedBibID = new Long(1);
            TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(heading, deletedBibID);
            setup.add(join);

            boolean result = bean.updateVopacSubjectsAndHeadings(deletedBibID);
            assertTrue("Object should have been marked deleted", result);

            long count = DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE BibID = " + deletedBibID);
            assertEquals("Join Should be gone", 0, count);

            count = DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE VopacHeadingID = " + heading.getVopacHeadingID());
            assertEquals("Heading should be there", 1, count);

            count = DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE VopacSubjectID = " + subject.getVopacSubjectID());
            assertEquals("Subject should be there", 1, count);

        } finally {
            setup.removeAdds();
        }
    }

    public void testUpdateVopacSubjectsAndHeadings() throws Exception {
        /* create a bib with a couple of entries in the subject section */
        TestBib bib = new TestBib();
        // No default subject, so only the 650 added below produces headings.
        bib.subject = null; 

        // add a bib entity 650 field with subcategories
        String[] subjects = new String[] {"Olympics", "Greece","Ancient", "History", "Skip This"};
        // Subfields a, x, x form the subject chain Olympics > Greece > Ancient, and v gives the
        // genre History; the value under code 1 produces nothing. That makes 4 subjects, 4
        // headings and 4 joins, 3 of tag type 3 and 1 of tag type 8.
        bib.addSubfieldTagToList(
            BibMarc.createNewSubFieldTag( 
                650, '0', '0', new char[]{'a', 'x', 'x', 'v', '1'}, subjects));            

        try {
            setup.trackAdds();
            setup.add(bib);

            boolean result = bean.updateVopacSubjectsAndHeadings(bib.getBibID());
            // false: the bib still exists.
            assertFalse("Bib was not deleted", result);

            assertEquals("Should have exactly 4 Vopac subject entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));

            assertEquals("Should have exactly 4 Vopac headings entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading"));

            assertEquals("Vopac headings should all be tag type of subject", 
                3, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE TagType = 3"));

            assertEquals("Vopac headings should all be tag type of genre", 
                1, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE TagType = 8"));


            assertEquals("Should have exactly 4 BibMaster Vopac heading join entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin"));                

            assertEquals("Should have exactly 4 BibMaster library heading join entries", 
                4, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID()));

            // Subject chain: Olympics at the top, Greece under it, Ancient under Greece, all of
            // tag type 3.
            validateVopacHeadingHierarchy(
                    bib.getBibID(), 3, 
                    subjects[0], subjects[1], subjects[2]);
            // The genre History is a top-level heading of type 8, not a child of the subject
            // chain.
            validateVopacHeadingHierarchy(
                    bib.getBibID(), 8, subjects[3]);
        } finally {
            setup.removeAdds();
        }
    }

    // tests to make sure the vopac headings respect the maximum field length
    public void testUpdateVopacSubjectsAndHeadingsRespectsMaximum() throws Exception {
        /* create a bib with a subject one character longer than the maximum */
        TestBib bib = new TestBib();
        // 401 characters, one more than the 400 the heading keeps.
        final String SUBJECT = RandomHelper.getChars(401);
        bib.subject = SUBJECT; 

        try {
            setup.trackAdds();
            setup.add(bib);

            boolean result = bean.updateVopacSubjectsAndHeadings(bib.getBibID());
            assertFalse("Bib was not deleted", result);

            assertEquals("Should have exactly 1 Vopac subject entries", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));

            // Sort key built with the same 400-character limit the stored heading uses.
            final String sortKey = StringHelper.makeSortKey(SUBJECT, 400);
            // The stored subject must equal the first 400 characters, with the matching sort key,
            // as a heading with no parent.
            final String sqlString = new StringBuilder()
                .append("SELECT COUNT(*) FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID WHERE data = N'") 
                .append(SUBJECT.substring(0, 400))
                .append("' ")
                .append("and SortableData = N'")
                .append(sortKey)
                .append("'")
                .append(" AND parentID  IS NULL").toString();

            long queryCount = DbUtil.getQueryCount(conn, sqlString);
            assertEquals("expected to find our subject for query : " + sqlString, 1, queryCount);

        } finally {
            setup.removeAdds();
        }
    }


    // Make sure that all of our subject tags end up in the vopac headings.
    public void testUpdateVopacSubjectsAndHeadingsTagCoverage() throws Exception {
        /* create a bib with every subject tag defined */
        TestBib bib = new TestBib();
        // One $a per subject tag listed in MARC_SUBJECT_TAGS, each with its own random
        // 22-character value.
        bib.subject = null; 

        final int[] TAGS = BibMarc.MARC_SUBJECT_TAGS;
        final String[] subjects = new String[TAGS.length];
        for(int i = 0; i < subjects.length; i++) {
            subjects[i] = RandomHelper.getChars(22);
            bib.addSubfieldTagToList(
                BibMarc.createNewSubFieldTag(TAGS[i], ' ', ' ', 'a', subjects[i]));            
        }

        try {
            setup.trackAdds();
            setup.add(bib);

            bean.updateVopacSubjectsAndHeadings(bib.getBibID());

            // Tags whose values must not become Vopac subjects.
            final int[] excludedTags = new int[] {
                653,
                654,
                656, 
                657, 
                658,
            };

            // binarySearch below needs a sorted array.
            Arrays.sort(excludedTags);
            // Expected subjects: one per tag, minus the five excluded tags.
            final int numExpectedTags = subjects.length - excludedTags.length;
            assertEquals("Should have exactly " + numExpectedTags + " Vopac subject entries", 
                numExpectedTags, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));

            for(int i = 0; i < subjects.length; i++) {
                int tagNumber = TAGS[i];
                long count = DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" +
                    subjects[i] + "'");

                // binarySearch returns a non-negative index only when the tag is in the excluded
                // list.
                if(Arrays.binarySearch(excludedTags, tagNumber) >= 0) {
                    assertEquals("Should not find excluded tagNumber = " + tagNumber, 0, count);
                } else {
                    assertEquals("Should find included tagNumber = " + tagNumber, 1, count);
                }            
            }
        } finally {
            setup.removeAdds();
        }
    }

    // Make sure we are picking up our site-specific local subject terms.
    public void testUpdateVopacSubjectsAndHeadings_SiteSpecificSubject() throws Exception {
        /* create a bib with a couple of entries in the subject section */
        TestBib bib = new TestBib();
        // Only district-wide subject data becomes a Vopac subject; the site-specific 690 adds
        // none.
        bib.subject = null; 

        // A 690 tied to the default site.
        bib.addSiteSpecificSubject(690, setup.getSiteID(), "SiteSubject");

        // A plain 690 with no site.
        bib.addSubfieldTagToList(
            BibMarc.createNewSubFieldTag( 
                690, '0', '0', 'a', "DistrictSubject"));            

        try {
            setup.trackAdds();
            setup.add(bib);

            bean.updateVopacSubjectsAndHeadings(bib.getBibID());

            assertEquals("Should have a Vopac subject entry", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));            

            // The single subject is the district one.
            assertEquals("Should be our district subject", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT (*) FROM VopacSubject where Data = N'DistrictSubject'"));
        } finally {
            setup.removeAdds();
        }
    }

    // Should skip any trailing punctuation from Subject headings, but not 
    // COMPLETELY change subject heading
    public void testUpdateVopacSubjectsAndHeadings_TrimsTrailingPunctuation() throws Exception {
        // Each pair is {stored subject, expected Vopac subject}. A trailing period, comma or
        // hyphen is removed, while inner punctuation and parentheses are kept.
        final String[][] TEST_CASES = new String[][] {
            new String[] {"xxxx.", "xxxx"},
            new String[] {"yyyy,", "yyyy"},
            new String[] {"zzzz-", "zzzz"},
            new String[] {"Potter, Harry (Fictional character)", "Potter, Harry (Fictional character)"},
        };

        try {
            setup.trackAdds();

            for(int i = 0; i < TEST_CASES.length; i++) {
                TestBib bib = new TestBib();
                // Each case uses its own bib, so the subjects do not mix.
                bib.subject = TEST_CASES[i][0]; 
                setup.add(bib);

                bean.updateVopacSubjectsAndHeadings(bib.getBibID());

                assertEquals("Should be trimmed subject: " + StringHelper.arrayToString(TEST_CASES[i]), 
                    1, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT (*) FROM VopacSubject WHERE Data = N'" +
                    TEST_CASES[i][1] + "'"));
            }
        } finally {
            setup.removeAdds();
        }
    }

    // Make sure that we do not create duplicate records in the 
    // Vopac tables as we save our subject headings.
    public void testUpdateVopacSubjectsAndHeadings_DoesNotCreateDuplicates() throws Exception {
        /* create a bib with a couple of entries in the subject section */
        TestBib bib = new TestBib();
        // Subject, heading and join rows that already match the bib's 650 are reused; only the
        // missing History genre is added.
        bib.subject = null; 

        // add a bib entity 650 field with subcategories
        String[] subjects = new String[] {"Olympics", "Greece","Ancient", "History", "Skip This"};
        bib.addSubfieldTagToList(
            BibMarc.createNewSubFieldTag( 
                650, '0', '0', new char[]{'a', 'x', 'x', 'v', '1'}, subjects));            

        try {
            setup.trackAdds();

            final String[] subjectNames = new String[] {
                subjects[0], subjects[1], subjects[2],
            };

            // Subjects Olympics, Greece and Ancient exist before the bib is processed.
            TestVopacSubject[] dupSubjects = TestVopacSubject.createArray(subjectNames);
            setup.add(dupSubjects);
            TestVopacHeading[] dupHeadings = TestVopacHeading.createArray(dupSubjects);

            // The headings are chained, each one's parent being the one before, which is the shape
            // the bean builds for a, x, x.
            Long parentID = null;
            for(int i = 0; i < dupHeadings.length; i++) {
                dupHeadings[i].setParentID(parentID);
                setup.add(dupHeadings[i]);
                parentID = dupHeadings[i].getVopacHeadingID();
            }

            setup.add(bib);

            // The bib is already joined to all three headings.
            TestVopacHeadingBibMasterJoin[] joins = TestVopacHeadingBibMasterJoin.createArray(
                dupHeadings, bib.getBibID());
            setup.add(joins);

            bean.updateVopacSubjectsAndHeadings(bib.getBibID());

            // Worked example: 3 existing subjects + History = 4 subjects, 4 headings and 4 joins,
            // with no second copy of the first three.
            assertEquals("Should have exactly 3 Vopac subject entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));

            assertEquals("Should have exactly 3 Vopac headings entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading"));

            assertEquals("Should have exactly 3 BibMaster Vopac heading join entries", 
                4, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID()));

            // Validate that the data exists in the right order, etc.
            parentID = null;
            // Walks the three-level chain from the top, each step looking up a heading under the
            // previous level's ID.
            for(int i = 0; i < 3; i++) {
                String subject = subjects[i];
                final String sortKey = StringHelper.makeSortKey(
                    subject, 400);
                String sqlString = new StringBuilder()
                    .append("SELECT COUNT(*) FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID WHERE data = N'") 
                    .append(subject)
                    .append("' and SortableData = N'")
                    .append(sortKey)
                    .append("'")
                    .append(" AND parentID ")
                    .append(parentID == null ? " IS NULL" : " = " + parentID).toString();

                long queryCount = DbUtil.getQueryCount(conn, sqlString);
                assertEquals("expected to find our subject for query : " + sqlString, 1, queryCount);

                sqlString = new StringBuilder()
                .append("SELECT lh.vopacHeadingID FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID WHERE data = N'") 
                .append(subject)
                .append("' and SortableData = N'")
                .append(sortKey)
                .append("'")
                .append(" AND parentID ")
                .append(parentID == null ? " IS NULL" : " = " + parentID).toString();

                // getQueryCount returns the selected vopacHeadingID. It becomes the parent for the
                // next level and the heading the join check below uses.
                parentID = new Long(DbUtil.getQueryCount(conn, sqlString));

                // Make sure we do not have a duplicate join for the combination of our
                // vopac heading and bibMaster records.
                sqlString = "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin" + 
                    " WHERE bibID = " + bib.getBibID() + 
                    " AND vopacHeadingID = " + parentID;

                queryCount = DbUtil.getQueryCount(conn, sqlString);
                assertEquals("expected to find join : " + sqlString, 1, queryCount);                
            }                
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * processPendingVopacSubject(n) handles at most n queued bibs per call, the earliest entries
     * first, and removes each processed queue entry.
     */
    public void testUpdateVopacSubjectsWorksFromJobletQueue() throws Exception {
        TestBib[] bibs = TestBib.createArray(5);

        try {
            setup.trackAdds();
            // Adding the bibs queues them in PendingVopacSubject, which setUp left empty.
            setup.add(bibs);

            int NUMBER_TO_PROCESS = 3;
            List recIDs = new ArrayList();
            for(int i = 0; i < bibs.length; i++) {

                if(i < NUMBER_TO_PROCESS) {
                    Long bibID = bibs[i].getBibID();
                    // Reads the Sequence value of the bib's queue entry through getQueryCount. It
                    // is kept for the first three bibs so their removal can be checked.
                    long recid = DbUtil.getQueryCount(conn, "SELECT Sequence FROM PendingVopacSubject WHERE BibID = " + bibID);
                    recIDs.add(new Long(recid));
                }
            }

            int numberProcessed = 
                bean.processPendingVopacSubject(NUMBER_TO_PROCESS).getNumberProcessed();
            // With five queued and a limit of 3, the first call processes 3, leaving 2 in the
            // queue.
            assertEquals("Wrong number processed", NUMBER_TO_PROCESS, numberProcessed);

            assertEquals("Number of Vopac subjects was wrong", NUMBER_TO_PROCESS, 
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            assertEquals("Number of entries in the queue was wrong", bibs.length - NUMBER_TO_PROCESS,  
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject"));

            // The first three bibs, whose sequence values were kept, now have their subjects, and
            // their queue entries are gone.
            for(int i = 0; i < NUMBER_TO_PROCESS; i++) {
                assertEquals("Should have exactly 1 Vopac subject entries", 1, 
                    DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + bibs[i].subject + "'"));

                long count = DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM PendingVopacSubject WHERE sequence = " + recIDs.get(i));
                assertEquals("Recid should be gone", 0, count);
            }

            numberProcessed = 
                bean.processPendingVopacSubject(NUMBER_TO_PROCESS).getNumberProcessed();
            // The second call processes the remaining 2, although the limit is 3.
            assertEquals("Wrong number processed", (bibs.length - NUMBER_TO_PROCESS), numberProcessed);

            assertEquals("Number of Vopac subjects was wrong", bibs.length, 
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            assertEquals("Number of entries in the queue was wrong",  
                0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject"));

            for(int i = 0; i < bibs.length; i++) {
                assertEquals("Should have exactly 1 Vopac subject entries", 1, 
                    DbUtil.getQueryCount(conn, 
                        "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + bibs[i].subject + "'"));
            }
        }         finally {
            setup.removeAdds();
        }
    }

    /**
     * A queued ID without a BibMaster row counts both as processed and as deleted.
     */
    public void testUpdateVopacSubjectsCountsDeleted() throws Exception {
        try {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            TestVopacSubject subject = new TestVopacSubject();
            setup.add(subject);

            TestVopacHeading heading = new TestVopacHeading(subject);
            setup.add(heading);

            // For our deleted bib, we just need to create a join entry.  We don't need 
            // to create a BibMaster record since we are pretending that it has already 
            // been removed.
            Long deletedBibID = new Long(bib.getBibID().longValue() + 1);
            // The ID just after the real bib's serves as a removed bib; only a join row is made
            // for it.
            TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(heading, deletedBibID);
            setup.add(join);

            // Queued by hand; the real bib was queued when it was added.
            DbUtil.executeUpdate(conn, "INSERT INTO PendingVopacSubject(bibID) VALUES(" + deletedBibID + ")");
            VopacSubjectReturn results = bean.processPendingVopacSubject(100);

            int numberProcessed = results.getNumberProcessed();
            // 2 processed, the real bib and the removed one, and 1 deleted.
            assertEquals("Wrong number processed", 2, numberProcessed);

            int numberDeleted = results.getNumberDeleted();
            assertEquals("Wrong number deleted", 1, numberDeleted);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * A queue entry with bib ID -1 is processed without counting a deletion, turns on the
     * complete-cleanup flag and leaves the queue empty.
     */
    public void testUpdateVopacSubjectsRecognizesForceCleanup() throws Exception {
        try {
            setup.trackAdds();

            DbUtil.executeUpdate(conn, "INSERT INTO PendingVopacSubject(bibID) VALUES(-1)");
            VopacSubjectReturn results = bean.processPendingVopacSubject(100);

            int numberProcessed = results.getNumberProcessed();
            assertEquals("Wrong number processed", 1, numberProcessed);

            int numberDeleted = results.getNumberDeleted();
            assertEquals("Wrong number deleted", 0, numberDeleted);
            assertTrue("Flag should be on", results.isCompleteCleanup());

            long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject");
            assertEquals("Pending queue should be empty", 0, count);
        } finally {
            setup.removeAdds();
        }
    }    

    // make sure we can cleanup our unused headings/subjects.
    public void testCleanupUnusedVopacSubjectsAndHeadings() throws Exception {
        // cleanupUnusedVopacSubjectsAndHeadings(false) drops headings and subjects that have no
        // join rows, but keeps every join row.
        TestBib bib = new TestBib();

        final String[] subjects = new String[] {"Olympics", "Greece","Ancient"};

        try {
            setup.trackAdds();

            final String[] subjectNames = new String[] {
                subjects[0], subjects[1], subjects[2],
            };

            // XXX has no heading at all, so it is removed.
            TestVopacSubject extraSubject = new TestVopacSubject("XXX");
            setup.add(extraSubject);

            TestVopacSubject[] dupSubjects = TestVopacSubject.createArray(subjectNames);
            setup.add(dupSubjects);

            TestVopacHeading[] dupHeadings = TestVopacHeading.createArray(dupSubjects);

            // Chained headings Olympics > Greece > Ancient.
            Long parentID = null;
            for(int i = 0; i < dupHeadings.length; i++) {
                dupHeadings[i].setParentID(parentID);
                setup.add(dupHeadings[i]);
                parentID = dupHeadings[i].getVopacHeadingID();
            }

            setup.add(bib);

            // get rid of headings 0 and 2, as well as the extra subject.
            TestVopacHeadingBibMasterJoin join = 
                new TestVopacHeadingBibMasterJoin(dupHeadings[1], bib.getBibID());
            // Only the middle heading, Greece, is joined to the real bib.
            setup.add(join);

            // this heading has two bibs pointing to it.
            TestVopacHeadingBibMasterJoin join2 = 
                new TestVopacHeadingBibMasterJoin(
                    dupHeadings[1], new Long(bib.getBibID().longValue()+1));
            // A second join for Greece, to a bib ID with no BibMaster row.
            setup.add(join2);

            // Worked example: Olympics, Ancient and XXX go; Greece stays, with its heading and
            // both joins.
            bean.cleanupUnusedVopacSubjectsAndHeadings(false);

            assertEquals("Should have exactly 1 Vopac subject entries", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));

            assertEquals("Should have exactly 1 Vopac subject entries", 
                1, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + subjects[1] + "'"));

            assertEquals("Should have exactly 1 Vopac headings entries", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading"));

            assertEquals("Should have exactly 1 Vopac headings entries", 1, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE VopacHeadingID = " + 
                dupHeadings[1].getVopacHeadingID()));

            // With false, both joins are kept, including the one to the missing bib.
            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 
                2, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin"));                

            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 1, 
                DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin " + 
                    "WHERE bibID = " + bib.getBibID() + " AND vopacHeadingID = " + 
                    dupHeadings[1].getVopacHeadingID()));            

            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 1,
                DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin " + 
                    "WHERE bibID = " + join2.getBibID() + " AND vopacHeadingID = " + 
                    dupHeadings[1].getVopacHeadingID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * With true, cleanup also removes join rows whose bib has no BibMaster row.
     */
    public void testCleanupUnusedVopacSubjectsAndHeadingsAndJoin() throws Exception {
        TestBib bib = new TestBib();
        String [] subjects = new String [] {"Olympics", "Greece", "Ancient"};

        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // a VopacSubject entry with no relations
            String [] subjectNames = new String [] {subjects[0], subjects[1], subjects[2]};
            TestVopacSubject extraSubject = new TestVopacSubject("XXX");
            setup.add(extraSubject);

            // And VopacSubject entries with VopacHeadings, one of which has an entry in the join table
            TestVopacSubject [] dupSubjects = TestVopacSubject.createArray(subjectNames);
            setup.add(dupSubjects);
            // create headings around them, each one the child of the previous one
            TestVopacHeading [] dupHeadings = TestVopacHeading.createArray(dupSubjects);
            Long parentID = null;
            for (int i = 0; i < dupHeadings.length; i++) {
                dupHeadings[i].setParentID(parentID);
                setup.add(dupHeadings[i]);
                parentID = dupHeadings[i].getVopacHeadingID();
            } // end loop

            // join the 2nd heading to our bib (keep me) and to a bib that doesn't exist (delete me);
            // first we need to put the bib in the system (can't join to nothing)
            setup.add(bib);
            // then put the join where they are in the middle
            TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(dupHeadings [1], bib.getBibID() );
            setup.add(join);

            // join to a bib that doesn't exist - delete me
            TestVopacHeadingBibMasterJoin join2 = new TestVopacHeadingBibMasterJoin(dupHeadings [1], new Long(bib.getBibID().longValue() + 1));
            // This join points at a bib ID with no BibMaster row.
            setup.add(join2);

            // clean up the unused subjects, headings and joins
            bean.cleanupUnusedVopacSubjectsAndHeadings(true);

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 1 Vopac subject entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // Only Greece remains.
            assertEquals("Should have exactly 1 Vopac subject entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + subjects[1] + "'")
                );

            assertEquals("Should have exactly 1 Vopac headings entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );

            assertEquals("Should have exactly 1 Vopac headings entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE VopacHeadingID = " + dupHeadings [1].getVopacHeadingID() )
                );

            // One join left: the one to the missing bib was removed, unlike in the false case.
            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );

            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() + " AND vopacHeadingID = " + dupHeadings [1].getVopacHeadingID())
                );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Subjects containing apostrophes are stored with their exact text.
     */
    public void testUpdateVopacSubjectsRespectsSpecialCharacters() throws Exception {
        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // the bib's MARC data needs to have the subjects in it, so we'll add one subject tag;
            // the new Subjects should come from that one tag entry.
            TestBib bib = new TestBib();
            bib.subject = null;

            // give it some new subjects
            String [] subjects = new String [] {"Ant's", "Bug's", "Dogs"};
            // One 650 with subfields a, x, x, giving three subjects.
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0', new char [] {'a', 'x', 'x'}, subjects));

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have all Vopac subject entries",
                subjects.length, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // and see if it worked
            for (int i = 0; i < subjects.length; i++) {
                // makeSafeSQLString escapes the apostrophe, so the literal in the count query
                // matches the stored value.
                assertEquals("Should have found Vopac subject \"" + subjects [ i ] + "\"",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + QueryBuffer.makeSafeSQLString(subjects [ i ]) + "'")
                    );
            } // end looper
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Running the update again after the MARC data changes replaces the bib's joins, and cleanup
     * then removes the subjects no bib uses.
     */
    public void testUpdateVopacSubjectsAndHeadingsUpdateToBibMaster()
    throws Exception {
        // the bib's MARC data needs to have the subjects in it, so we'll add one subject tag;
        // the new Subjects should come from that one tag entry.
        TestBib bib = new TestBib();
        bib.subject = null;

        // First version: a 650 with Subject1 and Subject2.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0',
            new char [] {'a', 'x'}, new String [] {"Subject1", "Subject2"}));

        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // replace the subject tag with a different one
            BibMaster b = BibMaster.findByPrimaryKey(bib.getBibID() );
            BibMarc marc = b.retrieveMARCData();
            // The 650 is removed and a 610 with three new subjects is added.
            marc.deleteTag(650);

            String [] NEW_SUBJECTS = new String [] {"Subject3", "Subject4", "Subject5"};
            marc.addTag(BibMarc.createNewSubFieldTag(610, '0', '0',
                new char [] {'a', 'x', 'x'}, NEW_SUBJECTS));

            // Saved through the entity before the second update reads it.
            b.updateMARCData(marc);
            b = EJBHelper.update(b);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // 3 joins: the two old ones were replaced by the three new ones.
            assertEquals("Should have new Vopac subject join entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // do some cleanup
            bean.cleanupUnusedVopacSubjectsAndHeadings(false);

            // After cleanup, Subject1 and Subject2 have no joins and are gone, leaving 3 subjects.
            assertEquals("Should have new Vopac subject entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // and see if it worked
            for (int i = 0; i < NEW_SUBJECTS.length; i++) {
                assertEquals("Should find subject '" + NEW_SUBJECTS [ i ] + "'",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT (*) FROM VopacSubject WHERE Data = N'" + NEW_SUBJECTS [ i ] + "'")
                    );
            } // end loop
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Two citations on one list, for two bibs merged into a third bib, leave a single citation on
     * the surviving bib. It keeps the first citation's title.
     */
    public void testMergeCitationCitationDoesNotExist() throws Exception {
        Long siteID = setup.getSiteID();

        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // create a cat user
            TestDistrictUser du = TestDistrictUser.createCat();
            setup.add(du);

            // create 3 bibs
            TestBib titleA = new TestBib("TitleA");
            setup.add(titleA);
            TestBib titleB = new TestBib("TitleB");
            setup.add(titleB);
            // titleC is the best bib; its title text is never checked.
            TestBib titleC = new TestBib("TitleB");
            setup.add(titleC);

            // create a user
            TestPatron patron = TestPatron.getInstance();
            patron.setRoleID(setup.getRoleID(siteID, "Administrator") );
            setup.add(patron);

            // Create some citation data
            final String CITATION_TITLE = "XXXX";

            // The patron's default list is fetched or created, and both losing bibs are added to
            // it with a citation each.
            Long patronListID = TestMyList.getOrCreateDefaultMyList(conn, patron.getUserID());
            TestMyList.addBibToExistingMyList(conn, patronListID, titleA.getBibID());            
            TestCitation citation = TestCitation.getInstance();
            citation.populate(titleA, patronListID);
            citation.setTitle(CITATION_TITLE);
            setup.add(citation);

            TestMyList.addBibToExistingMyList(conn, patronListID, titleB.getBibID());
            final String CITATION_TITLE2 = "YYYY";
            TestCitation citation2 = TestCitation.getInstance();
            citation2.populate(titleB, patronListID);
            citation2.setTitle(CITATION_TITLE2);
            setup.add(citation2);

            // merge the bibs
            List list = new ArrayList();
            list.add(titleA.getBibID() );
            list.add(titleB.getBibID() );

            // The merge reports no errors.
            MergeBibResult result = bean.mergeBibsIndividualTransactions(titleC.getBibID(), list);
            assertNull(result.getErrors());

            // one citation should be left, pointing to the merged bib and keeping the first title
            Collection<Citation> col = Citation.findCitationsByListIDAndCitationType(patronListID, 0);
            // One citation is left for the list.
            assertEquals("Wrong number of citations", 1, col.size());
            Citation c = col.iterator().next();
            assertEquals("Wrong bib", titleC.getBibID(), c.getBibID());
            // Its title is XXXX, from the citation on the first listed losing bib.
            assertEquals("Wrong title", CITATION_TITLE, c.getTitle());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Genre handling across subject tags. The v subfields in 600, 610, 611, 630, 650 and 651
     * become genre chains, a 655 with second indicator 0 gives a top-level genre, and the other
     * parts added here produce nothing.
     */
    public void testUpdateVopacSubjectsAndHeadingsHandlesGenreTags()
    throws Exception {
        // the bib's MARC data needs to have the subject and genre tags in it
        TestBib bib = new TestBib();
        bib.subject = null;

        // LC - Library of Congress
        String [] genres655 = RandomHelper.getCharsArray(10, 2);
        // 655 with second indicator 0: only its $a becomes a genre.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(655, ' ', '0', new char [] {'a', 'x'}, genres655));

        // Invalid indicator
        String [] genres655invalid = RandomHelper.getCharsArray(10, 2);
        // This 655 adds no heading, as the totals below show.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(655, '0', '0', new char [] {'a', 'x'}, genres655invalid));

        String [] genres600 = RandomHelper.getCharsArray(10, 3);
        // For each of these six tags, $a is a subject and the two $v values form a genre chain.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(600, '0', '0', new char [] {'a', 'v', 'v'}, genres600));

        String [] genres610 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(610, '0', '0', new char [] {'a', 'v', 'v'}, genres610));

        String [] genres611 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(611, '0', '0', new char [] {'a', 'v', 'v'}, genres611));

        String [] genres630 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(630, '0', '0', new char [] {'a', 'v', 'v'}, genres630));

        String [] genres650 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0', new char [] {'a', 'v', 'v'}, genres650));

        String [] genres651 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(651, '0', '0', new char [] {'a', 'v', 'v'}, genres651));

        String [] genres648 = RandomHelper.getCharsArray(10, 3);
        // 648: only $a counts, as a subject; its $v values add nothing.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(648, '0', '0', new char [] {'a', 'v', 'v'}, genres648));

        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 3 Vopac subject entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // Worked example: six tags give 1 subject + 2 genres each = 18; the valid 655 gives 1
            // genre and 648 gives 1 subject. That is 20 headings, 7 of type 3 and 13 of type 8.
            assertEquals("Should have exactly 3 Vopac headings entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                7, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                13, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        8));
            assertEquals("Should have exactly 20 BibMaster Vopac heading join entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 20 BibMaster library heading join entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // and see if it worked (tag type 8 is genre, 3 is subject)
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres655 [0]);
            // Each tag's genre chain starts at its first $v and has no parent link to that tag's
            // $a subject.
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres600 [1], genres600 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres610 [1], genres610 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres611 [1], genres611 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres630 [1], genres630 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres650 [1], genres650 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres651 [1], genres651 [2]);
            // 648's $a is a type-3 heading.
            validateVopacHeadingHierarchy(bib.getBibID(), 3, genres648 [0]);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Within one field, subject subfields and genre subfields build two separate chains, each in
     * order of appearance.
     */
    public void testUpdateVopacSubjectsAndHeadingsHandlesWithMixedSubfieldTypes()
    throws Exception {
        // the bib's MARC data needs to have the subjects in it, so we'll add one subject tag;
        // the new Subjects should come from that one tag entry.
        TestBib bib = new TestBib();
        bib.subject = null;

        // one tag with subject and genre subfields mixed
        String [] genres600 = RandomHelper.getCharsArray(10, 7);
        // Codes a, v, v, x, v, 0, x for values 0 to 6: a and x give subjects 0, 3 and 6, v gives
        // genres 1, 2 and 4, and code 0 is skipped, so there are 6 headings.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(600, '0', '0',
            new char [] {'a', 'v', 'v', 'x', 'v', '0', 'x'}, genres600));

        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 6 Vopac subject entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            assertEquals("Should have exactly 6 Vopac headings entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " +
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " +
                        8));
            assertEquals("Should have exactly 6 BibMaster Vopac heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 6 BibMaster library heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // and see if it worked
            validateVopacHeadingHierarchy(bib.getBibID(), 3, genres600 [0], genres600 [3], genres600 [6]);
            // Genre chain 1 > 2 > 4 of type 8, alongside the subject chain 0 > 3 > 6 of type 3
            // checked just above.
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres600 [1], genres600 [2], genres600 [4]);
        } finally {
            setup.removeAdds();
        }
    }

    // Ensure headings are properly deduped (unique) 
    public void testUpdateVopacSubjectsHandlesSameSubjectAndGenre()
    throws Exception {
        // Equal text is stored once as a subject, but as a separate heading for each tag type and
        // position it takes.
        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            TestBib bib = new TestBib();
            bib.subject = null;

            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Fiction</subfield>
            //   <subfield code="v">Santa</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v' }, new String [] { "Fiction", "Santa" }));
            // Same heading, diff order
            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Fiction</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v' }, new String [] { "Santa", "Fiction" }));
            // Same heading, 3 paths, diff order
            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Barbara</subfield>
            //   <subfield code="v">Fiction</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v', 'v' }, new String [] { "Santa", "Barbara", "Fiction" }));

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 3 Vopac subject entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // Worked example: the subjects Fiction, Santa and Barbara give 3 rows. Headings: type
            // 3 Fiction and Santa; type 8 top-level Santa, Fiction and Barbara, plus Fiction under
            // Barbara, for 6 in all.
            assertEquals("Should have exactly 5 Vopac headings entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                2, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        8));
            assertEquals("Should have exactly 6 BibMaster Vopac heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 6 BibMaster library heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );
            // and see if it worked
            validateVopacHeadingHierarchy(bib.getBibID(), 3, "Fiction");
            // Santa as a subject comes from two fields but is a single heading.
            validateVopacHeadingHierarchy(bib.getBibID(), 3, "Santa");

            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Santa");
            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Fiction");
            // Fiction under Barbara is a different heading from the top-level Fiction genre,
            // because its parent differs.
            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Barbara", "Fiction");
        } finally {
            setup.removeAdds();
        }
    }

    // Handle a case where multiple subjects/genres share the same node at each level
    public void testUpdateVopacSubjectsMultSubjectsGenresSameLevelDeduped()
    throws Exception {
        // Headings from different fields and from the bib's genre that share text and position are
        // merged into one chain.
        try {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            TestBib bib = new TestBib();
            bib.subject = null;

            // top node for the subjects should be Santa
            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Barbara</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v' }, new String [] { "Santa", "Barbara" }));
            // same subject, with a longer genre path
            //<datafield tag="610" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Barbara</subfield>
            //   <subfield code="v">Fiction</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(610,
                    ' ', ' ', new char [] { 'a', 'v', 'v' }, new String [] { "Santa", "Barbara", "Fiction" }));
            // a top level genre that is the same as the genre subfields above
            bib.genre = "Barbara";

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 3 Vopac subject entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // Worked example: the subject Santa (type 3) and the genre chain Barbara > Fiction
            // (type 8) are the only 3 headings. Both fields and the bib genre reuse the top-level
            // Barbara.
            assertEquals("Should have exactly 5 Vopac headings entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                2, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        8));
            assertEquals("Should have exactly 3 BibMaster Vopac heading join entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 3 BibMaster library heading join entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // and see if it worked
            validateVopacHeadingHierarchy(bib.getBibID(), 3, "Santa");

            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Barbara", "Fiction");
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Asserts a heading chain for the bib. The first heading has no parent and each next one is a
     * child of the previous; every level exists exactly once with the given tag type, and the bib
     * is joined to every level. Headings go into the SQL literals unescaped, so callers pass text
     * without single quotes.
     */
    private void validateVopacHeadingHierarchy(Long bibID,
                                               int tagType,
                                               String ... headings)
    throws Exception {
        // used in the hierarchy to validate that the children have the correct parents
        Long parentID = null;

        // loop through and make sure they match
        for (int i = 0; i < headings.length; i++) {
            // create the test data again
            String heading = headings [ i ];
            // Sort key computed with the same 400-character limit as the stored data.
            String sortKey = StringHelper.makeSortKey(heading, 400);
            // On the first pass parentID is null, which selects a top-level heading through IS
            // NULL; later passes require the previous level's ID.
            String sqlString =
                "SELECT COUNT(*) FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID " +
                "WHERE data = N'" + heading + "' and SortableData = N'" + sortKey + "'" +
                " AND lh.tagType = " + tagType + " AND parentID " +
                (parentID == null ? " IS NULL" : " = " + parentID);

            // existence of the entry
            long queryCount = DbUtil.getQueryCount(conn, sqlString);
            assertEquals("expected to find our subject for query : " + sqlString,
                1, queryCount
                );

            // look up the heading's id
            sqlString =
                "SELECT lh.vopacHeadingID FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID " +
                "WHERE data = N'" + heading + "' and SortableData = N'" + sortKey + "'" +
                " AND lh.tagType = " + tagType + " AND parentID " +
                (parentID == null ? " IS NULL" : " = " + parentID);

            // save off our parent for the next loop
            parentID = new Long(DbUtil.getQueryCount(conn, sqlString));

            // existence of the entry in the BibMaster join
            sqlString =
                "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bibID +
                " AND vopacHeadingID = " + parentID;
            // The join must exist for this exact heading ID, not just for a heading with the same
            // text.
            queryCount = DbUtil.getQueryCount(conn, sqlString);
            assertEquals("expected to find join : " + sqlString,
                1, queryCount
                );
        } // end looper
    }

    /**
     * Bibs merged before an invalid bib ID stay merged; the bibs after it
     * are not merged.
     */
    public void testMergeBibsIndividualTransactions_partialSuccess() throws Exception {
        // Merging runs bib by bib in separate transactions. Bibs merged before an unknown ID stay
        // merged when it throws, and bibs after it are untouched.
        TestTextbookBibAndCopy bestBib = new TestTextbookBibAndCopy();
        TestTextbookBibAndCopy[] bibs = TestTextbookBibAndCopy.createArray(4);
        try {
            setup.trackAdds();
            setup.add(bibs);
            setup.add(bestBib);            
            List<Long> mergeList = new ArrayList<Long>();
            mergeList.add(bibs[0].getBibID());
            mergeList.add(bibs[1].getBibID());
            // ID 1, used as a bib that is not found, sits third in the list.
            mergeList.add(new Long(1));
            mergeList.add(bibs[2].getBibID());
            mergeList.add(bibs[3].getBibID());

            try {
                BibMasterSession bms = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
                // Called through the session lookup with the test-only wrapper, which must throw
                // BaseException on the missing bib.
                bms.TEST_ONLY_DO_NOT_USE_mergeBibsWrapTransaction(bestBib.getBibID(), mergeList);
                fail("Should fail due to invalid BibID (not found)");
            } catch (BaseException ex) {
                // ignore, expected exception
            }

            // Bibs 0 and 1 are gone and their copies are on the best bib, so they were not rolled
            // back.
            assertEquals("should have merged in these bibs (shouldn't have been rolled back)",
                    0, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM BibMaster WHERE BibID IN (" + 
                            bibs[0].getBibID() + "," +
                            bibs[1].getBibID() + ")"));
            assertEquals("should have merged in these copies (shouldn't have been rolled back)",
                    2, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM Copy WHERE BibID=" + bestBib.getBibID() +
                            " AND CopyID IN (" + 
                            bibs[0].getCopyID() + "," +
                            bibs[1].getCopyID() + ")"));
            // Bibs 2 and 3 remain with their copies, so processing stopped at the failing ID.
            assertEquals("should NOT have merged in these bibs",
                    2, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM BibMaster WHERE BibID IN (" + 
                            bibs[2].getBibID() + "," +
                            bibs[3].getBibID() + ")"));
            assertEquals("should NOT have merged in these copies",
                    0, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM Copy WHERE BibID=" + bestBib.getBibID() +
                            " AND CopyID IN (" + 
                            bibs[2].getCopyID() + "," +
                            bibs[3].getCopyID() + ")"));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Assert not only that these deleted contains these entries,
     * but they should have correct data (minimal check at the moment).
     */
    private void checkDeletedBibsContains(List<MergeDeletedBibResult> deletedBibs, TestBibAndCopy[] expectedContents) throws Exception {
        // The sizes must match first, so extra or missing deleted entries fail here; then every
        // expected bib ID must appear.
        assertEquals("deleted count", expectedContents.length, deletedBibs.size());

        for (int i = 0; i < expectedContents.length; i++) {
            boolean found = false;
            Iterator<MergeDeletedBibResult> iterator = deletedBibs.iterator();
            // Linear search that ends at the first matching bib ID.
            while (iterator.hasNext() && !found) {
                MergeDeletedBibResult deleted = iterator.next();
                found = deleted.getDeletedBib().getBibID().equals(expectedContents[i].getBibID()); 
            }

            assertTrue("did not find deleted bibID " + expectedContents[i].getBibID() + " in list", found);
        }
    }

    /**
     * A fully successful merge of four bibs fills in the result: the best bib, 4 copies moved, all
     * four deleted bibs, no errors and zero global-merge rollup counters.
     */
    public void testMergeBibsIndividualTransactions_completeSuccessResultPopulated() throws Exception {
        TestBibAndCopy bestBib = new TestBibAndCopy();
        TestBibAndCopy[] bibs = TestBibAndCopy.createArray(4);
        try {
            setup.trackAdds();
            setup.add(bibs);
            setup.add(bestBib);            
            List<Long> mergeList = new ArrayList<Long>();
            mergeList.add(bibs[0].getBibID());
            mergeList.add(bibs[1].getBibID());
            mergeList.add(bibs[2].getBibID());
            mergeList.add(bibs[3].getBibID());

            MergeBibResult result = bean.mergeBibsIndividualTransactions(bestBib.getBibID(), mergeList);
            assertNotNull(result);
            assertEquals("bestBibID", bestBib.getBibID(), result.getBestBib().getBibID());
            assertEquals("copies moved", 4, result.getCopiesMoved());

            // TODO check for data
            checkDeletedBibsContains(result.getDeletedBibs(), bibs);
            assertNull(result.getErrors());
            // Both rollup counters stay at 0 for this call.
            assertEquals(0, result.getMaxRollupsAllowed_globalMerge());
            assertEquals(0, result.getTotalRollupsExecuted_globalMerge());

            assertEquals("should have merged in all bibs",
                    0, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM BibMaster WHERE BibID IN (" + 
                            bibs[0].getBibID() + "," +
                            bibs[1].getBibID() + "," +
                            bibs[2].getBibID() + "," +
                            bibs[3].getBibID() + ")"));
            assertEquals("should have merged in all copies",
                    4, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM Copy WHERE BibID=" + bestBib.getBibID() +
                            " AND CopyID IN (" + 
                            bibs[0].getCopyID() + "," +
                            bibs[1].getCopyID() + "," +
                            bibs[2].getCopyID() + "," +
                            bibs[3].getCopyID() + ")"));            
        } finally {
            setup.removeAdds();
        }
    }

    public void testMergeFacadeGroup2_mergeCopyMove() throws Exception {
        TestBibAndCopies oldBib = TestBibAndCopies.create(10);
        TestBib newBib = new TestBib();
        // Batch size 2 for copy moves, added through setup so removeAdds takes it away again.
        TestSystemProperty copyMoveProp = new TestSystemProperty("MERGE_BIBS_COPY_BATCH_COUNT", "2");
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(copyMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            assertEquals("copies on old bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));

            // Worked example: 10 copies with batch size 2. The return is the full 10, so the call
            // repeats batches until none are left.
            assertEquals("should have moved", oldBib.copies.length, 
                    bean.mergeFacadeGroup2_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy"));

            assertEquals("copies on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));        
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Ensure that the batch property is honored.
     */
    public void testMergeCopyMoveHonorsBatchProperty() throws Exception {
        // mergeCopies moves one batch per call and returns how many it moved.
        final int TOTAL = 10;
        final int CHUNK = 5;
        TestBibAndCopies oldBib = TestBibAndCopies.create(10);
        TestBib newBib = new TestBib();
        TestSystemProperty copyMoveProp = new TestSystemProperty("MERGE_BIBS_COPY_BATCH_COUNT", "5");
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(copyMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            assertEquals("copies on old bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));

            // First call: 5 of the 10.
            assertEquals("should have moved", CHUNK, 
                    bean.mergeCopies(newBib.getBibID(), oldBib.getBibID(), "dummy"));

            assertEquals("copies on old bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));

            // call again to move the remaining five (the total is 10, so these are all)
            assertEquals("should have moved", CHUNK, 
                    bean.mergeCopies(newBib.getBibID(), oldBib.getBibID(), "dummy"));

            assertEquals("copies on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));

            // call again to ensure nothing happens
            assertEquals("should have moved", 0, 
                    bean.mergeCopies(newBib.getBibID(), oldBib.getBibID(), "dummy"));

            // After the empty third call the counts are unchanged at 0 and 10.
            assertEquals("copies on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * mergeFacadeGroup4_chunkedTransactions moves all ten holds with batch size 2.
     */
    public void testMergeFacadeGroup4_mergeHoldMove() throws Exception {
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestHoldCopy[] holds = new TestHoldCopy[10];
        TestBib newBib = new TestBib();
        TestSystemProperty holdMoveProp = new TestSystemProperty("MERGE_BIBS_HOLD_BATCH_COUNT", "2");

        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(holdMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            for (int i = 0; i < holds.length; i++) {
                // Ten pending copy holds by the site administrator on the losing bib's copy.
                holds[i] = TestHoldCopy.createPending(setup.getSiteAdmin(), oldBib);
            }
            setup.add(holds);

            assertEquals("holds on old bib", holds.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));

            // The return value is not checked here, only the resulting counts.
            bean.mergeFacadeGroup4_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("holds on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", holds.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Ensure that the batch property is honored.
     */
    public void testMergeHoldMoveHonorsBatchProperty() throws Exception {
        // mergeHolds moves one batch per call: 5, then the other 5, then nothing.
        final int TOTAL = 10;
        final int CHUNK = 5;
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestHoldCopy[] holds = new TestHoldCopy[10];
        TestBib newBib = new TestBib();
        TestSystemProperty holdMoveProp = new TestSystemProperty("MERGE_BIBS_HOLD_BATCH_COUNT", "5");

        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(holdMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            for (int i = 0; i < holds.length; i++) {
                holds[i] = TestHoldCopy.createPending(setup.getSiteAdmin(), oldBib);
            }
            setup.add(holds);

            assertEquals("holds on old bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));

            // First batch of 5.
            bean.mergeHolds(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("holds on old bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));

            bean.mergeHolds(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("holds on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));

            bean.mergeHolds(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("holds on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * mergeFacadeGroup5_chunkedTransactions moves all ten audit rows with batch size 2.
     */
    public void testMergeFacadeGroup5_mergeAuditMove() throws Exception {
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestAudit[] audits = TestAudit.createArray(10);
        TestBib newBib = new TestBib();
        TestSystemProperty auditMoveProp = new TestSystemProperty("MERGE_BIBS_AUDIT_BATCH_COUNT", "2");

        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(auditMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            for (int i = 0; i < audits.length; i++) {
                // Each audit is a checkout by the site administrator on the losing bib's copy.
                audits[i].setBibID(oldBib.getBibID());
                audits[i].setCopyID(oldBib.getCopyID());
                audits[i].setTransType(AuditSpecs.TRANS_CHECKOUT);
                audits[i].setPatronID(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());
            }
            setup.add(audits);

            assertEquals("audits on old bib", audits.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            bean.mergeFacadeGroup5_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("audits on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", audits.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Ensure that the batch property is honored.
     */
    public void testMergeAuditMoveHonorsBatchProperty() throws Exception {
        // mergeAudits moves one batch of 5 per call.
        final int TOTAL = 10;
        final int CHUNK = 5;
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestAudit[] audits = TestAudit.createArray(10);
        TestBib newBib = new TestBib();
        TestSystemProperty auditMoveProp = new TestSystemProperty("MERGE_BIBS_AUDIT_BATCH_COUNT", "5");

        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(auditMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            for (int i = 0; i < audits.length; i++) {
                audits[i].setBibID(oldBib.getBibID());
                audits[i].setCopyID(oldBib.getCopyID());
                audits[i].setTransType(AuditSpecs.TRANS_CHECKOUT);
                audits[i].setPatronID(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());
            }
            setup.add(audits);

            assertEquals("audits on old bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            // First batch of 5.
            bean.mergeAudits(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("audits on old bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            bean.mergeAudits(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("audits on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            bean.mergeAudits(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("audits on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * mergeFacadeGroup6_chunkedTransactions moves all ten transfer items with batch size 2.
     */
    public void testMergeFacadeGroup6_mergeTransferItemsMove() throws Exception {
        TestBibAndCopies oldBib = TestBibAndCopies.create(10);

        TestSite lib2 = new TestSite();
        TestTransfer transfer;
        TestBib newBib = new TestBib();
        TestSystemProperty transferItemMoveProp = new TestSystemProperty("MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT", "2");
        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();
            setup.add(lib2);
            setup.add(transferItemMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            // A transfer from the default site to lib2.
            transfer = TestTransfer.getInstance(setup.getSiteID(), 
                    lib2.getSiteID(),
                    0);
            setup.add(transfer);

            for (int i = 0; i < oldBib.copies.length; i++) {
                // One transfer item per copy of the losing bib; TransferItems carries the BibID
                // that the counts filter on.
                TestTransferItems.addTransferItem(conn, transfer.getTransferID(), oldBib.copies[i].getCopyID());
            }

            assertEquals("transfer items on old bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));

            bean.mergeFacadeGroup6_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("transfer items on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * mergeTransferItems moves one batch of CHUNK items per call.
     */
    public void testMergeTransferItemsMoveHonorsBatchProperty() throws Exception {
        int TOTAL = 10;
        int CHUNK = 5;

        TestBibAndCopies oldBib = TestBibAndCopies.create(TOTAL);
        TestSite lib2 = new TestSite();
        TestBib newBib = new TestBib();
        // The property value is CHUNK written as text.
        TestSystemProperty transferItemMoveProp = 
            new TestSystemProperty("MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT", 
            "" + CHUNK);

        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            setup.add(lib2);
            setup.add(transferItemMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            TestTransfer transfer = 
                TestTransfer.getInstance(setup.getSiteID(), lib2.getSiteID(), 0);
            setup.add(transfer);

            for (int i=0; i < oldBib.copies.length; i++) {
                TestTransferItems.addTransferItem(conn, transfer.getTransferID(), 
                    oldBib.copies[i].getCopyID());
            }

            assertEquals("transfer items on old bib", TOTAL, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", 0, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));

            // each merge call moves at most one batch of transfer items
            bean.mergeTransferItems(newBib.getBibID(), oldBib.getBibID(), "dummy");

            // After one call, 10 - 5 = 5 items are left on the old bib.
            assertEquals("transfer items on old bib", TOTAL-CHUNK, 
                DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", CHUNK, 
                DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));

            bean.mergeTransferItems(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("transfer items on old bib", 0, 
                DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", TOTAL, 
                DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));

            bean.mergeTransferItems(newBib.getBibID(), oldBib.getBibID(), "dummy");

            assertEquals("transfer items on old bib", 0, 
                DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", TOTAL, 
                DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }


    /**
     * District descriptive form set to 1, the case the test name calls RDA-preferred. Merging an
     * RDA bib into an AACR2 best bib converts the result to RDA: 040 $e rda, no 245 $h, the 260
     * rewritten as a 264 with RDA punctuation, and the losing bib's RDA fields and other fields
     * added.
     */
    public void testMergeRDAToAACR2_RDAPreferred() throws Exception {
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            // Losing bib: an RDA film with 264 $a, the content, media and carrier fields 336 to
            // 338, a local 690 subject and a 521.
            TestBib bibToMove = new TestBib(BibType.Type.FILM);
            bibToMove.setTitle("Snow White");
            bibToMove.setAuthor("Disney");
            bibToMove.setRda(true);
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                264, ' ', '1', 
                new char[] {'a'}, 
                new String[] {"Chicago"}));
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                336, ' ', ' ', 
                new char[] {'a', '2'}, 
                new String[] {"text", "rdacontent"}));
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                337, ' ', ' ', 
                new char[] {'a', '2'}, 
                new String[] {"video", "rdamedia"}));
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                338, ' ', ' ', 
                new char[] {'a', '2'}, 
                new String[] {"volume", "rdacarrier"}));
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                690, ' ', ' ', 'a', "RDA Subject"));
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                521, ' ', ' ', 'a', "MPAA rating: G"));

            setup.add(bibToMove);


            TestBib bestBib = new TestBib(BibType.Type.FILM);
            bestBib.setAuthor("Disney");
            bestBib.setTitle("Snow White");
            // Best bib: an AACR2 film with a 245 $h medium, an extent, a summary, a local subject
            // and a 260.
            bestBib.medium = "[videorecording]";
            bestBib.extent = "89 minutes";
            bestBib.summary = "summary";
            bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                690, ' ', ' ', 'a', "AACR2 Subject"));
            bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                260, ' ', ' ', 
                new char[] {'a', 'b', 'c'}, 
                new String[] {"New York, NY", "McGraw Hill", "1964"}));
            setup.add(bestBib);


            TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
            // District setting read during the merge; it is saved through setup.add.
            cd.setDescriptiveCatForm(1);
            setup.add(cd);

            List bibsToMove = new ArrayList(1);
            bibsToMove.add(bibToMove.ID);


            // Preconditions: only the losing bib is RDA.
            assertTrue(bibToMove.isRda());
            assertFalse(bestBib.isRda());

            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);


            long count = 
                DbUtilCommon.getQueryCount(conn, 
                    "SELECT count(*) FROM BibMaster WHERE bibID = " + bibToMove.ID);
            assertEquals("losing bib should be deleted", 0, count);


            BibMarc marc = 
                BibMaster.findByPrimaryKey(bestBib.getBibID()).retrieveMARCData();

            // The merged record now conforms to RDA.
            assertTrue("should be RDA", marc.doesConformToRda());
            assertEquals("leader", "     ngm          i     ", marc.getLeader());

            // 040 $e carries rda.
            BibSubfieldTag tag = (BibSubfieldTag) marc.getTag(40);
            assertNotNull("should have 040", tag);
            Subfield sub = tag.getSubfield('e');
            assertNotNull("should have 040_e", sub);
            assertEquals("040_e", "rda", sub.getData());

            SubfieldTag titleTag = marc.getMainTitleTag();
            // The 245 $h medium is removed.
            assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
            assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

            SubfieldTag authorTag = marc.getMainAuthorTag();
            assertEquals("author", "Disney", authorTag.getSubfieldData('a'));

            // No 260 is left.
            tag = (BibSubfieldTag) marc.getTag(260);
            assertNull("should not have 260", tag);

            tag = (BibSubfieldTag) marc.getTag(264);
            assertNotNull("should have 264", tag);
            List<Subfield> subfields = tag.getAllSubfields();
            subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 264", 3, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            // The 264 holds the best bib's 260 data, not the losing bib's Chicago, with
            // punctuation added: a colon after the place, a comma after the publisher, and a
            // period after the date.
            assertEquals("264_a", "New York, NY :", subfields.get(0).getData());
            assertEquals('b', subfields.get(1).getCode());
            assertEquals("264_b", "McGraw Hill,", subfields.get(1).getData());
            assertEquals('c', subfields.get(2).getCode());
            assertEquals("264_c", "1964.", subfields.get(2).getData());

            // 300 $a comes from the best bib's extent.
            tag = (BibSubfieldTag) marc.getTag(300);
            assertNotNull("should have 300", tag);
            assertEquals("300_a", "89 minutes", tag.getSubfieldData('a'));

            // 336 to 338 come from the losing bib unchanged.
            tag = (BibSubfieldTag) marc.getTag(336);
            assertNotNull("should have 336", tag);
            subfields.clear();
            subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 336", 2, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            assertEquals("336_a", "text", subfields.get(0).getData());
            assertEquals('2', subfields.get(1).getCode());
            assertEquals("336_2", "rdacontent", subfields.get(1).getData());

            tag = (BibSubfieldTag) marc.getTag(337);
            assertNotNull("should have 337", tag);
            subfields.clear();
            subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 337", 2, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            assertEquals("337_a", "video", subfields.get(0).getData());
            assertEquals('2', subfields.get(1).getCode());
            assertEquals("337_2", "rdamedia", subfields.get(1).getData());

            tag = (BibSubfieldTag) marc.getTag(338);
            assertNotNull("should have 338", tag);
            subfields.clear();
            subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 338", 2, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            assertEquals("338_a", "volume", subfields.get(0).getData());
            assertEquals('2', subfields.get(1).getCode());
            assertEquals("338_2", "rdacarrier", subfields.get(1).getData());

            tag = (BibSubfieldTag) marc.getTag(520);
            assertNotNull("should have 520", tag);
            assertEquals("520_a", "summary", tag.getSubfieldData('a'));

            tag = (BibSubfieldTag) marc.getTag(521);
            assertNotNull("should have 521", tag);
            assertEquals("521_a", "MPAA rating: G", tag.getSubfieldData('a'));

            // Both 690 subjects are kept, the best bib's first.
            List tags = marc.getAllTags(690);
            assertEquals("should have 2 subjects", 2, tags.size());
            SubfieldTag st = (SubfieldTag) tags.get(0);
            assertEquals("subject", "AACR2 Subject", 
                st.getSubfield('a').getData());
            st = (SubfieldTag) tags.get(1);
            assertEquals("subject", "RDA Subject", 
                st.getSubfield('a').getData());
        } finally {
            setup.removeAdds();
        }
    }


    /**
     * Form set to 0, the case the test name calls AACR2-preferred. Merging an AACR2 bib into an
     * RDA best bib converts the result to AACR2: no 040, the losing bib's medium becomes the 245
     * $h, and the best bib's 264 is kept without punctuation changes.
     */
    public void testMergeAACR2ToRDA_AACR2Preferred() throws Exception {
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            TestBib bestBib = new TestBib(BibType.Type.FILM);
            bestBib.setTitle("Snow White");
            bestBib.setAuthor("Disney");
            // Best bib: RDA, with a 264 and the fields 336 to 338.
            bestBib.setRda(true);
            bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                264, ' ', '1', 
                new char[] {'a', 'b', 'c'}, 
                new String[] {"New York, NY", "McGraw Hill", "1964"}));
            bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                336, ' ', ' ', 
                new char[] {'a', '2'}, 
                new String[] {"text", "rdacontent"}));
            bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                337, ' ', ' ', 
                new char[] {'a', '2'}, 
                new String[] {"video", "rdamedia"}));
            bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                338, ' ', ' ', 
                new char[] {'a', '2'}, 
                new String[] {"volume", "rdacarrier"}));
            bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                690, ' ', ' ', 'a', "RDA Subject"));
            bestBib.extent = "89 minutes";
            bestBib.summary = "summary";
            setup.add(bestBib);

            // Losing bib: AACR2, with a medium, a 521, a local subject and a 260.
            TestBib bibToMove = new TestBib(BibType.Type.FILM);
            bibToMove.setAuthor("Disney");
            bibToMove.setTitle("Snow White");
            bibToMove.medium = "[videorecording]";
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                521, ' ', ' ', 'a', "MPAA rating: G"));
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                690, ' ', ' ', 'a', "AACR2 Subject"));
            bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                260, ' ', ' ', 
                new char[] {'a'}, 
                new String[] {"Chicago"}));
            setup.add(bibToMove);


            TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
            cd.setDescriptiveCatForm(0);
            setup.add(cd);

            List bibsToMove = new ArrayList(1);
            bibsToMove.add(bibToMove.ID);


            assertFalse(bibToMove.isRda());
            assertTrue(bestBib.isRda());

            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);


            long count = 
                DbUtilCommon.getQueryCount(conn, 
                    "SELECT count(*) FROM BibMaster WHERE bibID = " + bibToMove.ID);
            assertEquals("losing bib should be deleted", 0, count);


            BibMarc marc = 
                BibMaster.findByPrimaryKey(bestBib.getBibID()).retrieveMARCData();

            assertFalse("should not be RDA", marc.doesConformToRda());
            assertEquals("leader", "     ngm          a     ", marc.getLeader());

            BibSubfieldTag tag = (BibSubfieldTag) marc.getTag(40);
            // No 040 after the conversion.
            assertNull("should not have 040", tag);

            SubfieldTag titleTag = marc.getMainTitleTag();
            // 245 $h is taken from the losing bib's medium.
            assertNotNull("should have 245_h", titleTag.getSubfieldData('h'));
            assertEquals("245_h", "[videorecording]", titleTag.getSubfieldData('h'));
            assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

            SubfieldTag authorTag = marc.getMainAuthorTag();
            assertEquals("author", "Disney", authorTag.getSubfieldData('a'));

            // The losing bib's 260 is not added.
            tag = (BibSubfieldTag) marc.getTag(260);
            assertNull("should not have 260", tag);

            tag = (BibSubfieldTag) marc.getTag(264);
            assertNotNull("should have 264", tag);
            List<Subfield> subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 264", 3, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            // The 264 is the best bib's own, unchanged.
            assertEquals("264_a", "New York, NY", subfields.get(0).getData());
            assertEquals('b', subfields.get(1).getCode());
            assertEquals("264_b", "McGraw Hill", subfields.get(1).getData());
            assertEquals('c', subfields.get(2).getCode());
            assertEquals("264_c", "1964", subfields.get(2).getData());

            tag = (BibSubfieldTag) marc.getTag(300);
            assertNotNull("should have 300", tag);
            assertEquals("300_a", "89 minutes", tag.getSubfieldData('a'));

            tag = (BibSubfieldTag) marc.getTag(336);
            assertNotNull("should have 336", tag);
            subfields.clear();
            subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 336", 2, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            assertEquals("336_a", "text", subfields.get(0).getData());
            assertEquals('2', subfields.get(1).getCode());
            assertEquals("336_2", "rdacontent", subfields.get(1).getData());

            tag = (BibSubfieldTag) marc.getTag(337);
            assertNotNull("should have 337", tag);
            subfields.clear();
            subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 337", 2, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            assertEquals("337_a", "video", subfields.get(0).getData());
            assertEquals('2', subfields.get(1).getCode());
            assertEquals("337_2", "rdamedia", subfields.get(1).getData());

            tag = (BibSubfieldTag) marc.getTag(338);
            assertNotNull("should have 338", tag);
            subfields.clear();
            subfields = tag.getAllSubfields();
            assertEquals("number of subfields for 338", 2, subfields.size());
            assertEquals('a', subfields.get(0).getCode());
            assertEquals("338_a", "volume", subfields.get(0).getData());
            assertEquals('2', subfields.get(1).getCode());
            assertEquals("338_2", "rdacarrier", subfields.get(1).getData());

            tag = (BibSubfieldTag) marc.getTag(520);
            assertNotNull("should have 520", tag);
            assertEquals("520_a", "summary", tag.getSubfieldData('a'));

            tag = (BibSubfieldTag) marc.getTag(521);
            assertNotNull("should have 521", tag);
            assertEquals("521_a", "MPAA rating: G", tag.getSubfieldData('a'));

            // The best bib's RDA subject comes first, then the merged AACR2 one.
            List tags = marc.getAllTags(690);
            assertEquals("should have 2 subjects", 2, tags.size());
            SubfieldTag st = (SubfieldTag) tags.get(0);
            assertEquals("subject", "RDA Subject", 
                st.getSubfield('a').getData());
            st = (SubfieldTag) tags.get(1);
            assertEquals("subject", "AACR2 Subject", 
                st.getSubfield('a').getData());
        } finally {
            setup.removeAdds();
        }
    }


    /**
     * isResourceContainer is true only for a resource flagged as a container. A non-container, an
     * unknown ID and null all give false without throwing.
     */
    public void testIsResourceContainer() throws Exception {
        try {
            setup.trackAdds();

            TestSiteAsset site = TestSiteAsset.getInstance();
            setup.add(site);

            TestAsset container = TestAsset.getInstance();
            container.setResourceContainer(true);
            setup.add(container, site);

            TestAsset nonContainer = TestAsset.getInstance();
            setup.add(nonContainer, site);

            assertTrue("container", bean.isResourceContainer(container.getBibID()));
            assertFalse("non-container", 
                bean.isResourceContainer(nonContainer.getBibID()));
            assertFalse("bib not exist", bean.isResourceContainer(new Long(-1)));
            assertFalse("null", bean.isResourceContainer(null));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * BibSubTypeID on save: for bib type 16 an 856 link sets it. The textbook-manager ebook URL
     * alone does not, and neither does bib type 17 with the same 856.
     */
    public void testAudiobook_BakerAndTaylor() throws Exception {
        Connection conn = setup.getConnection();
        String testURL = "test.baker-taylor.com";

        try {
            setup.trackAdds();

            {
                TestBib bib2 = TestBib.getInstance();
                // Type 16 with only the ebook URL field: the subtype stays null.
                bib2.setBibType(16);
                bib2.setLanvalixEBookURL_TextbookManagerOnly("test.bakker-taylor.com");
                setup.add(bib2);
                assertEquals("BibSubType should be changed", 1, 
                    DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM BibLibrary WHERE BibID=" + bib2.getBibID() +
                    " AND BibSubTypeID IS NULL"));
            }

            {
                TestBib bib3 = TestBib.getInstance();
                bib3.setBibType(16);
                bib3.setLanvalixEBookURL_TextbookManagerOnly(null);
                // Type 16 with the link in an 856 $u: the subtype is set to the expected value.
                bib3.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                    856, '0', '0', 'u', "test.baker-taylor.com"));
                setup.add(bib3);
                assertEquals("BibSubType should be changed", 1, 
                    DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM BibLibrary WHERE BibID=" + bib3.getBibID() +
                    " AND BibSubTypeID=" + 161));
            }

            {
                TestBib bib4 = TestBib.getInstance();
                // Type 17 with the same 856: the subtype stays null.
                bib4.setBibType(17);
                bib4.setLanvalixEBookURL_TextbookManagerOnly(null);
                bib4.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
                    856, '0', '0', 'u', "test.baker-taylor.com"));
                setup.add(bib4);
                assertEquals("BibSubType should be changed", 1, 
                    DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM BibLibrary WHERE BibID=" + bib4.getBibID() +
                    " AND BibSubTypeID IS NULL"));
            }
        }

        finally {
            setup.removeAdds();
        }  
    }

    /**
     * Runs this class directly: leftover-data detection is turned on, logging is configured, and
     * then the project's test runner is started on this class name.
     */
    public static void main(String[] args) {
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        DestinyConfigurator.configure();
        String[] testCaseName = { BibMasterSessionTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite and wraps it in EntityTestSetup. The static setup field is set only here,
     * so this must run before any test.
     */
    public static Test suite() {
        // test_type is read from the system properties.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A newly created TestSuite has no tests, so this condition always holds, and
        // getSpecificTestMethods supplies the tests whether or not test_type is set.
        if(testType != null || newSuite.countTestCases() < 1 ) {
            newSuite = getSpecificTestMethods(BibMasterSessionTest.class);
        }

        // The decorator is both stored for the tests and returned to the runner.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
} //class BibMasterSessionTest
