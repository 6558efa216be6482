/*
 * Exercises the QuestAudit entity against a live database: direct creation and lookup, rejection
 * of rows whose foreign keys point nowhere, removal of audit rows when a referenced bib, review,
 * recommendation or patron is removed, and the typed addAudit helpers with the type code each must
 * store. The static EntityTestSetup built in suite() wraps every test and supplies the site, the
 * site-admin patron, the database connection and the fixture add and remove calls, so suite() must
 * run before any test method touches it. Each test calls trackAdds, adds fixtures through
 * setup.add and calls removeAdds in a finally block, and tearDown then calls removeAllQuestAudits.
 * Results are checked either through entity getters or through SQL queries that DbUtil runs on
 * setup's connection.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestQuestComment;
import com.lanvalix.fsc.destiny.entity.data.TestQuestConversation;
import com.lanvalix.fsc.destiny.entity.data.TestRecommendation;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.CreateException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the QuestAudit entity class.
 */
public final class QuestAuditTest extends DestinyTestCase {
    
    /**
     * Test type of this test class.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Test set-up entity.
     */
    private static EntityTestSetup setup = null;
    
    /**
     * Constructor for the test.
     * @param name Name of the test method
     */
    public QuestAuditTest(final String name) {
        super(name);
    } 
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override    
    public void tearDown() throws Exception {
        // Runs after every test, before the base teardown; several audits below come from
        // QuestAudit.create or the addAudit helpers and never pass through setup.add, and the "no
        // audits yet" zero-count checks at the start of later tests depend on this step leaving no
        // QuestAudit rows behind. The static setup field is only assigned in suite(), so calling
        // this without the suite would fail with a NullPointerException.
        setup.removeAllQuestAudits();
        super.tearDown();
    }
    
    /**
     * Tests the findByPrimaryKey method.
     * @throws Exception For any unexpected error
     */
    public void testFindByPrimaryKey() throws Exception {
        QuestAudit qa = null;
        Long siteID = setup.getSiteID();
        Long qaID = null;
        TestBib bib = new TestBib();
        TestPatron patron = TestPatron.getInstance();
        TestRecommendation rec = TestRecommendation.getInstance();
        TestBibReview review = null;
        
        try {
            // Paired with removeAdds in the finally block; the fixtures passed to setup.add
            // between the two calls are the ones this test owns.
            setup.trackAdds();
            setup.add(patron);
            setup.add(bib);
            
            // The review and recommendation both take the bib's and patron's IDs, so those two
            // must be added first or the IDs read here would not refer to stored rows.
            review = TestBibReview.getInstance(bib.getBibID());
            review.setPatronID(patron.getPatronID());
            review.setRating(4);
            setup.add(review);
            
            rec.setBibID(bib.getBibID());
            rec.setFromPatronID(patron.getPatronID());
            // The recommendation goes from the new patron to the site-admin test patron, so every
            // foreign key on the audit created below points at a row that exists.
            rec.setToPatronID(setup.getSiteAdminTestPatron(siteID).getPatronID());
            setup.add(rec);
            
            // Judging by the assertions that follow, the first argument is the owner user ID, the
            // second the type, the third the bib ID, the fifth the target user ID, the sixth and
            // seventh the review and recommendation IDs and the eighth the shelf number; the
            // remaining arguments are passed as null.
            qa = QuestAudit.create(
                            setup.getSiteAdminTestPatron(siteID).getUserID(),
                            1,
                            bib.getBibID(),
                            null,
                            patron.getUserID(),
                            review.getReviewID(),
                            rec.getRecommendationID(),
                            6000L,
                            null,
                            null);
            qaID = qa.getAuditID();
            // Dropping the created instance and keeping only its ID means every assertion below
            // reads the object returned by findByPrimaryKey, not the one create handed back.
            qa = null;
            
            qa = QuestAudit.findByPrimaryKey(qaID);

            assertEquals("Wrong OwnerUserID", setup.getSiteAdminTestPatron(siteID).getUserID(),
                    qa.getOwnerUserID());
            assertEquals("Wrong TargetUserID", patron.getUserID(), qa.getTargetUserID());
            assertEquals("Wrong BibID", bib.getBibID(), qa.getBibID());
            assertEquals("Wrong Type", 1, qa.getType());
            assertEquals("Wrong ReviewID", review.getReviewID(), qa.getReviewID());
            assertEquals("Wrong RecommendID", rec.getRecommendationID(), qa.getRecommendationID());
            // Long.valueOf makes both arguments objects; with a bare 6000L literal and a Long
            // getter, the (String, long, long) and (String, Object, Object) overloads would both
            // apply through boxing and the call would not compile.
            assertEquals("Wrong ShelfNumber", Long.valueOf(6000L), qa.getShelfNumber());
            // Checks that the stored creation stamp lies near the current time, with 5 as the
            // allowance that TimestampHelper.compareTimestamps applies, so a fixed or missing date
            // fails.
            assertTrue("Wrong DateAdded",
                            TimestampHelper.compareTimestamps(
                            TimestampHelper.getNow(), qa.getDateAdded(), 5));
        } finally {
            // Runs whether the assertions pass or throw, so the patron, bib, review and
            // recommendation added above do not outlive a failed test.
            setup.removeAdds();
        }
    }    
    
    /**
     * Tests the create method.
     * @throws Exception For any unexpected error
     */
    public void testCreate() throws Exception {
        QuestAudit qa = null;
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestPatron patron = TestPatron.getInstance();
        TestRecommendation rec = TestRecommendation.getInstance();
        TestBibReview review = null;
        
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(bib);
            
            review = TestBibReview.getInstance(bib.getBibID());
            review.setPatronID(patron.getPatronID());
            review.setRating(4);
            setup.add(review);
            
            rec.setBibID(bib.getBibID());
            rec.setFromPatronID(patron.getPatronID());
            rec.setToPatronID(setup.getSiteAdminTestPatron(siteID).getPatronID());
            setup.add(rec);
            
            // Bad FKs
            try {
                // The owner, bib, target, review and recommendation IDs here are fixed numbers
                // that the test expects to match no stored rows, so the database must reject the
                // insert and create must surface that as a CreateException.
                QuestAudit.create(
                            1000L,
                            1,
                            3000L,
                            null,
                            2000L,
                            4000L,
                            5000L,
                            6000L,
                            null,
                            null);
                // If create succeeds, fail throws an AssertionFailedError, which is not a
                // CreateException, so it escapes the empty catch below and fails the test; any
                // other exception type from create also propagates.
                fail("Create should have failed due to foreign key constraints");
            } catch (CreateException ex) {
            }
            
            // Same arguments as in testFindByPrimaryKey but with real fixture IDs; the assertions
            // read straight off the returned instance without a reload.
            qa = QuestAudit.create(
                            setup.getSiteAdminTestPatron(siteID).getUserID(),
                            1,
                            bib.getBibID(),
                            null,
                            patron.getUserID(),
                            review.getReviewID(),
                            rec.getRecommendationID(),
                            6000L,
                            null,
                            null);

            assertEquals("Wrong OwnerUserID", setup.getSiteAdminTestPatron(siteID).getUserID(),
                    qa.getOwnerUserID());
            assertEquals("Wrong TargetUserID", patron.getUserID(), qa.getTargetUserID());
            assertEquals("Wrong BibID", bib.getBibID(), qa.getBibID());
            assertEquals("Wrong Type", 1, qa.getType());
            assertEquals("Wrong ReviewID", review.getReviewID(), qa.getReviewID());
            assertEquals("Wrong RecommendID", rec.getRecommendationID(), qa.getRecommendationID());
            assertEquals("Wrong ShelfNumber", Long.valueOf(6000L), qa.getShelfNumber());
            assertTrue("Wrong DateAdded",
                            TimestampHelper.compareTimestamps(
                            TimestampHelper.getNow(), qa.getDateAdded(), 5));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests QuestAudit deletion after bib deletion.
     * @throws Exception For any unexpected error
     */
    public void testTrigger_BibDelete() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestBibReview review = null;
        TestQuestAudit audit = null;
        
        try {
            setup.trackAdds();
            setup.add(bib);

            review = TestBibReview.getInstance(bib.getBibID());
            // Here the review author is the site-admin test patron, so the bib is the only fixture
            // this test adds besides the review and the audit.
            review.setPatronID(setup.getSiteAdminTestPatron(siteID).getPatronID());
            review.setRating(4);
            setup.add(review);

            // Builds an audit that refers to both the bib and its review, owned by the site admin;
            // it is added through setup like any other fixture, which assigns the auditID used in
            // the queries below.
            audit = TestQuestAudit.makeBibReviewCommentAudit(
                    setup.getSiteAdminUserID(siteID),
                    bib.getBibID(),
                    review.getReviewID(),
                    null);
            setup.add(audit);
            // The SQL checks the row directly instead of through the entity, so the result
            // reflects what is in the table; the auditID is a number concatenated into the
            // statement text.
            assertEquals("Should have audit", 1L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
            
            // Only the bib is removed; the audit is never removed explicitly, so the count of zero
            // that follows can only hold if the database drops audit rows whose bib goes away.
            setup.remove(bib);
            assertEquals("Should not have audit", 0L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
        } finally {
            // Runs removeAdds even though the bib, and with it the audit, may already be gone.
            setup.removeAdds();
        }
    }

    /**
     * Tests QuestAudit deletion after review deletion.
     * @throws Exception For any unexpected error
     */
    public void testTrigger_ReviewDelete() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestBibReview review = null;
        TestQuestAudit audit = null;
        
        try {
            setup.trackAdds();
            setup.add(bib);

            review = TestBibReview.getInstance(bib.getBibID());
            review.setPatronID(setup.getSiteAdminTestPatron(siteID).getPatronID());
            review.setRating(4);
            setup.add(review);

            // Same bib-and-review audit as the bib-delete test, so the two differ only in which
            // referenced row is removed.
            audit = TestQuestAudit.makeBibReviewCommentAudit(
                    setup.getSiteAdminUserID(siteID),
                    bib.getBibID(),
                    review.getReviewID(),
                    null);
            setup.add(audit);
            assertEquals("Should have audit", 1L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
            
            // Removing the review alone must take the audit row with it, while the bib it also
            // refers to stays in place until removeAdds.
            setup.remove(review);
            assertEquals("Should not have audit", 0L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests QuestAudit deletion after recommendation deletion.
     * @throws Exception For any unexpected error
     */
    public void testTrigger_RecommendationDelete() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        // The recommendation goes from this test's patron to the site-admin patron; the audit
        // built from it names the site admin as owner and the patron as target.
        TestRecommendation rec = TestRecommendation.getInstance();
        TestQuestAudit audit = null;
        
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(bib);
            
            rec.setBibID(bib.getBibID());
            rec.setFromPatronID(patron.getPatronID());
            rec.setToPatronID(setup.getSiteAdminTestPatron(siteID).getPatronID());
            setup.add(rec);

            // The audit refers to the bib, the patron and the recommendation, so removing the
            // recommendation alone is what decides whether the row survives.
            audit = TestQuestAudit.makeBibRecommendationAudit(
                    setup.getSiteAdminUserID(siteID),
                    patron.getUserID(),
                    bib.getBibID(),
                    rec.getRecommendationID(),
                    null);
            setup.add(audit);
            assertEquals("Should have audit", 1L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
            
            // The count of zero that follows holds only if the database removes audit rows that
            // point at the removed recommendation.
            setup.remove(rec);
            assertEquals("Should not have audit", 0L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests QuestAudit deletion after patron deletion in the role of
     * owner.
     * @throws Exception For any unexpected error
     */
    public void testTrigger_PatronDelete_Owner() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        TestBib bib = new TestBib();
        TestBibReview review = null;
        TestQuestAudit audit = null;
        
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(bib);

            review = TestBibReview.getInstance(bib.getBibID());
            // The patron is both the review author and, below, the audit owner, so removing it
            // exercises the owner side of the audit's user references.
            review.setPatronID(patron.getPatronID());
            review.setRating(4);
            setup.add(review);

            audit = TestQuestAudit.makeBibReviewCommentAudit(
                    patron.getUserID(),
                    bib.getBibID(),
                    review.getReviewID(),
                    null);
            setup.add(audit);
            assertEquals("Should have audit", 1L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
            // Expected to remove the audit row because its owner user is gone; the bib stays until
            // removeAdds.
            setup.remove(patron);

            assertEquals("Should not have audit", 0L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests QuestAudit deletion after patron deletion in the role of
     * target.
     * @throws Exception For any unexpected error
     */
    public void testTrigger_PatronDelete_Target() throws Exception {
        Long siteID = setup.getSiteID();
        TestPatron patron = TestPatron.getInstance();
        TestQuestAudit audit = null;
        
        try {
            setup.trackAdds();
            setup.add(patron);
            
            // A friend-request audit carries only the two users, with no bib, review or
            // recommendation, so the patron as target is the only thing tying this row to the
            // removed fixture.
            audit = TestQuestAudit.makeFriendRequestAudit(
                    setup.getSiteAdminUserID(siteID),
                    patron.getUserID(),
                    null);
            setup.add(audit);
            assertEquals("Should have audit", 1L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
            // Removing the target patron must be enough to take the audit row with it, while the
            // owner, the site admin, remains.
            setup.remove(patron);

            assertEquals("Should not have audit", 0L, DbUtil.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE auditID = "
                    + audit.getAuditID()));
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Tests the QuestAudit.addAuditFriendRequested method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditFriendRequested() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            // Confirms the table starts empty, which relies on tearDown having cleared audits left
            // by earlier tests; a stray row here fails the test before the helper is called.
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));
            // The helper builds the row from just the two user IDs and returns the created entity;
            // p1 becomes the owner and p2 the target.
            QuestAudit audit = QuestAudit.addAuditFriendRequested(p1.getUserID(), p2.getUserID());
            
            // The friend helpers use types 1 (requested), 2 (accepted), 3 (removed) and 4
            // (denied); each test pins one of these codes.
            assertEquals(1, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(p2.getUserID(), audit.getTargetUserID());
        } finally {
            setup.removeAdds();
        }
    }    
    
    /**
     * Tests the QuestAudit.addAuditFriendRemoved method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditFriendRemoved() throws Exception {
        try {
            setup.trackAdds();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));
            // Same owner and target order as the request helper; only the stored type changes.
            QuestAudit audit = QuestAudit.addAuditFriendRemoved(p1.getUserID(), p2.getUserID());
            
            // Removal is type 3, not the next value after request; accepted is 2 and is checked
            // further down.
            assertEquals(3, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(p2.getUserID(), audit.getTargetUserID());
        } finally {
            setup.removeAdds();
        }        
    }
    
    /**
     * Tests the QuestAudit.addAuditFriendDenied method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditFriendDenied() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));
            // Denial keeps p1 as owner and p2 as target, the same roles as the other friend
            // helpers.
            QuestAudit audit = QuestAudit.addAuditFriendDenied(p1.getUserID(), p2.getUserID());
            
            assertEquals(4, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(p2.getUserID(), audit.getTargetUserID());
        } finally {
            setup.removeAdds();
        }        
    }

    /**
     * Tests the QuestAudit.addAuditFriendAccepted method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditFriendAccepted() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));
            // Acceptance records p1 as owner and p2 as target, the same order used by the request
            // helper.
            QuestAudit audit = QuestAudit.addAuditFriendAccepted(p1.getUserID(), p2.getUserID());
            
            assertEquals(2, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(p2.getUserID(), audit.getTargetUserID());
        } finally {
            setup.removeAdds();
        }        
    }

    /**
     * Tests the QuestAudit.addAuditShelfAdded method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditShelfAdded() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            // TestBibAndCopy is used instead of TestBib for the shelf, review and recommendation
            // helper tests, so the bib ID comes from that fixture.
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib);
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));
            // The third argument, 1, is the shelf number; the helper stores it alongside the owner
            // and bib.
            QuestAudit audit = QuestAudit.addAuditShelfAdded(p1.getUserID(), bib.getBibID(), 1);
            
            // The shelf helpers use types 20 (added), 21 (removed) and 22 (moved).
            assertEquals(20, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(bib.getBibID(), audit.getBibID());
            // getShelfNumber returns an object, so intValue turns it into an int for comparison
            // with the literal 1; a null shelf number would throw a NullPointerException here
            // rather than fail the assertion.
            assertEquals(1, audit.getShelfNumber().intValue());
        } finally {
            setup.removeAdds();
        }                
    }

    /**
     * Tests the QuestAudit.addAuditShelfRemoved method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditShelfRemoved() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib);
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));
            // Same arguments as the shelf-added test; only the type written by the helper differs.
            QuestAudit audit = QuestAudit.addAuditShelfRemoved(p1.getUserID(), bib.getBibID(), 1);
            
            assertEquals(21, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(bib.getBibID(), audit.getBibID());
            assertEquals(1, audit.getShelfNumber().intValue());            
        } finally {
            setup.removeAdds();
        }                        
    }

    /**
     * Tests the QuestAudit.addAuditShelfMoved method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditShelfMoved() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib);
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));
            // Same arguments again; this helper is also used below to produce the audit that
            // anchors a conversation.
            QuestAudit audit = QuestAudit.addAuditShelfMoved(p1.getUserID(), bib.getBibID(), 1);
            
            assertEquals(22, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(bib.getBibID(), audit.getBibID());
            assertEquals(1, audit.getShelfNumber().intValue());            
        } finally {
            setup.removeAdds();
        }                                
    }
    
    /**
     * Tests the QuestAudit.addAuditBookReviewedCommented method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditBookReviewed() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib);            
            TestBibReview review = TestBibReview.getInstance(bib.getBibID());
            review.setPatronID(p1.getPatronID());
            review.setSiteID(setup.getSiteID());
            // The review is stored by BibReview.create directly rather than through setup.add, so
            // the helper receives a review ID the entity layer assigned.
            BibReview reviewEntity = BibReview.create(review);
            
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));            
            // Owner, bib and review ID go in; the returned audit carries all three plus type 12.
            QuestAudit audit = QuestAudit.addAuditBookReviewedCommented(p1.getUserID(), bib.getBibID(), reviewEntity.getReviewID());
            
            // Reviewing and commenting share type 12 whether the subject is a bib or a DCPI
            // record; the record kind shows only in which reference field is filled.
            assertEquals(12, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(bib.getBibID(), audit.getBibID());
            assertEquals(reviewEntity.getReviewID(), audit.getReviewID());
        } finally {
            setup.removeAdds();
        }                                
    }

    /**
     * Tests the QuestAudit.addAuditDCPIReviewedCommented method for a DCPI record.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditDCPIReviewed() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            // A fresh 32-character ASCII string serves as the DCPI record GUID, so the review is
            // tied to no bib at all.
            TestBibReview review = TestBibReview.getInstance(RandomHelper.getASCII7String(32));
            review.setPatronID(p1.getPatronID());
            review.setSiteID(setup.getSiteID());
            BibReview reviewEntity = BibReview.create(review);
            
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));            
            // The GUID is read back from the review fixture, so the audit receives the same value
            // the review was built with.
            QuestAudit audit = QuestAudit.addAuditDCPIReviewedCommented(p1.getUserID(), review.getDcpiRecordGUID(), reviewEntity.getReviewID());
            
            assertEquals(12, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            // For a DCPI review the bib reference stays null and the GUID field holds the record
            // instead.
            assertNull(audit.getBibID());
            assertEquals(review.getDcpiRecordGUID(), audit.getDcpiRecordGUID());
            assertEquals(reviewEntity.getReviewID(), audit.getReviewID());
        } finally {
            setup.removeAdds();
        }                                
    }

    /**
     * Tests the QuestAudit.addAuditBookReviewedRated method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditBookRated() throws Exception {
        try {
            setup.trackAdds();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib);
            TestBibReview review = TestBibReview.getInstance(bib.getBibID());
            review.setPatronID(p1.getPatronID());
            review.setSiteID(setup.getSiteID());
            BibReview reviewEntity = BibReview.create(review);
            
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));                        
            // Rating takes the same owner, bib and review arguments as the comment helper; only
            // the stored type differs.
            QuestAudit audit = QuestAudit.addAuditBookReviewedRated(p1.getUserID(), bib.getBibID(), reviewEntity.getReviewID());
            
            // Rating is type 10, both for a bib and for a DCPI record.
            assertEquals(10, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(bib.getBibID(), audit.getBibID());
            assertEquals(reviewEntity.getReviewID(), audit.getReviewID());                        
        } finally {
            setup.removeAdds();
        }                                        
    }

    /**
     * Tests the QuestAudit.addAuditDCPIReviewedRated method for a DCPI record.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditDCPIRated() throws Exception {
        try {
            setup.trackAdds();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestBibReview review = TestBibReview.getInstance(RandomHelper.getASCII7String(32));
            review.setPatronID(p1.getPatronID());
            review.setSiteID(setup.getSiteID());
            BibReview reviewEntity = BibReview.create(review);
            
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));                        
            // Same DCPI setup as the comment test, so the rating helper must also leave the bib
            // null and copy the GUID.
            QuestAudit audit = QuestAudit.addAuditDCPIReviewedRated(p1.getUserID(), review.getDcpiRecordGUID(), reviewEntity.getReviewID());
            
            assertEquals(10, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertNull(audit.getBibID());
            assertEquals(review.getDcpiRecordGUID(), audit.getDcpiRecordGUID());
            assertEquals(reviewEntity.getReviewID(), audit.getReviewID());                        
        } finally {
            setup.removeAdds();
        }                                        
    }

    /**
     * Tests the QuestAudit.addAuditBookRecommended method.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditBookRecommended() throws Exception {
        try {
            setup.trackAdds();            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib);
            // Builds a recommendation of the bib from p1 to p2 with comment text; it is stored
            // through Recommendation.create below rather than setup.add.
            TestRecommendation rec = TestRecommendation.getInstance(bib, p1, p2, "My comments.");
            Recommendation recEntity = Recommendation.create(rec);
            
            assertEquals("There should be no audits yet", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestAudit"));                                    
            // Argument order is owner, target, bib, recommendation; the assertions check that p1
            // lands as owner and p2 as target.
            QuestAudit audit = QuestAudit.addAuditBookRecommended(p1.getUserID(), p2.getUserID(), bib.getBibID(), recEntity.getRecommendationID());
            
            // Recommending is type 11, between the rating (10) and review-comment (12) types.
            assertEquals(11, audit.getType());
            assertEquals(p1.getUserID(), audit.getOwnerUserID());
            assertEquals(p2.getUserID(), audit.getTargetUserID());
            assertEquals(bib.getBibID(), audit.getBibID());
            assertEquals(recEntity.getRecommendationID(), audit.getRecommendationID());            
        } finally {
            setup.removeAdds();
        }                                                
    }
    
    /**
     * Tests the audit that is added when a comment is added to a conversation.
     * @throws Exception For any unexpected error
     */
    public void testAddAuditCommentWhenCommentAdded() throws Exception {
        try {
            setup.trackAdds();
            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib);
            // A shelf-moved audit owned by p1 on the bib serves as the subject of the
            // conversation; its auditID is what ties the conversation, and through it the new
            // comment, back to the bib.
            QuestAudit a = QuestAudit.addAuditShelfMoved(p1.getUserID(), bib.getBibID(), 1);
            // The conversation is between p1 and p2 and points at the shelf audit; it must be
            // added before the comment, which needs its conversationID.
            TestQuestConversation conv = TestQuestConversation.getInstance(
                    p1.getUserID(), p2.getUserID(), a.getAuditID());
            setup.add(conv);
            // The comment is posted by p2, not the conversation's first user, which is why the
            // audit checked below is owned by p2.
            TestQuestComment comment = TestQuestComment.getInstance(
                    conv.getConversationID(), p2.getUserID(), "stuff");
            // Only the comment is added here; no QuestAudit call follows, so the type 69 row found
            // below can only have been written as a result of adding the comment.
            setup.add(comment);

            // The query selects auditID rather than a count, and the long the helper returns is
            // used as that row's primary key; the commentID filter picks the audit belonging to
            // this comment alone.
            long auditID = DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT auditID FROM QuestAudit WHERE type = 69 AND commentID = "
                    + comment.getCommentID());
            QuestAudit audit = QuestAudit.findByPrimaryKey(auditID);
            
            assertEquals(69, audit.getType());
            assertEquals(p2.getUserID(), audit.getOwnerUserID());
            // The bib is not passed with the comment; it reaches the new audit through the
            // conversation's link to the shelf audit created above.
            assertEquals(bib.getBibID(), audit.getBibID());
            // No review is involved, since the conversation hangs off a shelf audit, so the review
            // reference must stay null.
            assertEquals(null, audit.getReviewID());
            assertEquals(conv.getConversationID(), audit.getConversationID());
            assertEquals(comment.getCommentID(), audit.getCommentID());            
        } finally {
            setup.removeAdds();
        }                                                        
    }
    
    ///////////////////////// TEST SUITE METHODS ////////////////////////////
    
    /**
     * Run test cases in this class.
     * @param args not used
     * @throws Exception From the database setup methods
     */
    public static void main(final String[] args) throws Exception {
        // Sets up logging through the project's log4j configurator before any test runs.
        DestinyConfigurator.configure();
        String[] testCaseName = new String[1];
        testCaseName[0] = QuestAuditTest.class.getName();
        // Passes this class's name as the single argument, so the runner executes this class's
        // suite.
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * Method used by JUnit to determine what test methods to run in what order.
     * Automatically called by the JUnit framework.
     * @return the Test to be executed
     * @see junit.framework.Test
     * @see junit.framework.TestSuite
     */
    public static Test suite() {
        // The test_type system property only affects the condition below; it may be unset, in
        // which case this is null.
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // use the specific test methods unless the suite already has tests
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // The TestSuite above is freshly built and empty, so countTestCases() is 0 and this
            // line always runs whatever test_type holds; the suite comes from
            // getSpecificTestMethods for this class.
            newSuite = getSpecificTestMethods(QuestAuditTest.class);
        }
        
        // Wrap the TestSuite as a decorator TestSetup object 
        setup = new EntityTestSetup(newSuite);
        // The returned EntityTestSetup wraps every test in the suite, and it is also stored in the
        // static setup field that each test and tearDown reads, so this method must run before any
        // test executes.
        return setup;
    }
}
