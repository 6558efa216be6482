/*
 * Tests the QuestConversations entity against a live database: each test stores two patrons, a
 * bib, one or two bib reviews and quest audits, then creates a conversation that points at one
 * audit. Results are checked by reading fields back, by calling the finders, or by counting rows
 * with SQL. Every test uses the static setup that suite() builds, so suite() must run before any
 * test method. Each test calls trackAdds before its first add and calls removeAdds in finally, so
 * tracked rows are removed even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuestAudit;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 
 * Unit tests for the QuestConversations entity bean.
 * 
 */
public final class QuestConversationsTest extends DestinyTestCase {

    /**
     * test type that each test will call
     */
    final public static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * EntityTestSetup object to use
     */
    private static EntityTestSetup setup = null;

    /**
     * Constructor.
     * 
     * @param name String
     */
    public QuestConversationsTest(final String name) {
        super(name);
    }

    /**
     * Method run before each test method is executed.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Method run after each test method is executed.
     */
    @Override
    public void tearDown() throws Exception {
        // Removes every quest audit after each test, including audits already deleted or not
        // tracked by removeAdds, and does this before the parent tear-down.
        EntityTestSetup.removeAllQuestAudits();
        super.tearDown();
    }

    /**
     * Invoke <code>QuestConversations.create()</code> and <code>QuestConversations.findByPrimaryKey()</code>
     * 
     */
    public void testCreate_And_FindByPrimaryKey() throws Exception {
        QuestConversations qc = null;
        // Patron 0 is both the audit author and user1 of the conversation, and patron 1 is user2.
        TestPatron[] patrons = TestPatron.createArray(2);
        TestQuestAudit audit = null;
        TestBib bib = new TestBib();
        TestBibReview review = null;

        try {
            // Tracking must start before the first add so that removeAdds in finally knows which
            // rows to delete.
            setup.trackAdds();
            setup.add(patrons);
            setup.add(bib);
            // The review needs the bib's ID, so it can only be built after the bib has been added.
            review = TestBibReview.getInstance(bib.getBibID());
            setup.add(review);
            // The audit links patron 0, the bib and the review, and its ID becomes the
            // conversation's original audit ID.
            audit =
                TestQuestAudit.makeBibReviewCommentAudit(
                    patrons[0].getUserID(),
                    bib.getBibID(),
                    review.getReviewID());
            setup.add(audit);

            // create 
            qc =
                QuestConversations.create(
                    patrons[0].getUserID(),
                    patrons[1].getUserID(),
                    audit.getAuditID());
            // verify
            assertEquals("User1ID", patrons[0].getUserID(), qc.getUser1ID());
            assertEquals("User2ID", patrons[1].getUserID(), qc.getUser2ID());
            assertEquals(
                "AuditID",
                audit.getAuditID(),
                qc.getOriginalAuditID());
            // The creation time must fall within the tolerance of 5 that compareTimestamps allows
            // around the current time.
            assertTrue(
                "Created",
                TimestampHelper.compareTimestamps(
                    TimestampHelper.getNow(),
                    qc.getCreated(),
                    5));

            // Keep only the ID and drop the created object, so the assertions below check what
            // findByPrimaryKey returns.
            Long qcID = qc.getConversationID();
            qc = null;
            qc = QuestConversations.findByPrimaryKey(qcID);
            assertEquals("User1ID", patrons[0].getUserID(), qc.getUser1ID());
            assertEquals("User2ID", patrons[1].getUserID(), qc.getUser2ID());
            assertEquals(
                "AuditID",
                audit.getAuditID(),
                qc.getOriginalAuditID());
            // The current time is read again here, so a slow lookup still has to fit inside the
            // same tolerance.
            assertTrue(
                "Created",
                TimestampHelper.compareTimestamps(
                    TimestampHelper.getNow(),
                    qc.getCreated(),
                    5));

        } finally {
            // clean up
            setup.removeAdds();
        }
    }

    /**
     * Invoke <code>QuestConversations.findByOriginalAuditID</code>.
     *
     */
    public void testCreate_And_FindByOriginalAuditID() throws Exception {
        QuestConversations qc = null;
        TestPatron[] patrons = TestPatron.createArray(2);
        TestQuestAudit audit1 = null;
        TestQuestAudit audit2 = null;
        TestBib bib = new TestBib();
        TestBibReview review1 = null;
        TestBibReview review2 = null;

        try {
            setup.trackAdds();
            setup.add(patrons);
            setup.add(bib);
            review1 = TestBibReview.getInstance(bib.getBibID());
            setup.add(review1);
            // A second review on the same bib gives a second, distinct audit that has no
            // conversation.
            review2 = TestBibReview.getInstance(bib.getBibID());
            setup.add(review2);
            audit1 =
                TestQuestAudit.makeBibReviewCommentAudit(
                    patrons[0].getUserID(),
                    bib.getBibID(),
                    review1.getReviewID());
            setup.add(audit1);
            audit2 =
                TestQuestAudit.makeBibReviewCommentAudit(
                    patrons[0].getUserID(),
                    bib.getBibID(),
                    review2.getReviewID());
            // Both audits must exist before the conversation is created for audit2, so the finder
            // has a real audit1 with no match to check.
            setup.add(audit2);

            // create 
            qc =
                QuestConversations.create(
                    patrons[0].getUserID(),
                    patrons[1].getUserID(),
                    audit2.getAuditID());
            // verify
            
            Collection<QuestConversations> qcList =
                QuestConversations.findByOriginalAuditID(audit1.getAuditID());
            // An audit with no conversation gives an empty collection, not null or an exception.
            assertEquals("Should not have found a conversation for this audit", 
                0, qcList.size());
            
            qcList =
                QuestConversations.findByOriginalAuditID(audit2.getAuditID());
            // Exactly one is expected because only one create referenced audit2.
            assertEquals("One conversation in the list",
                1, qcList.size());
            
            // Calling next is only reached once the size has been shown to be 1.
            qc = qcList.iterator().next();
            assertEquals(
                "AuditID",
                audit2.getAuditID(),
                qc.getOriginalAuditID());

        } finally {
            // clean up
            setup.removeAdds();
        }
    }

    /**
     * Showing that deleting an audit will remove any associated conversations. 
     *
     */
    public void testTrigger_DeleteAudit() throws Exception {
        QuestConversations qc = null;
        TestPatron[] patrons = TestPatron.createArray(2);
        TestQuestAudit audit = null;
        TestBib bib = new TestBib();
        TestBibReview review = null;

        try {
            setup.trackAdds();
            setup.add(patrons);
            setup.add(bib);
            review = TestBibReview.getInstance(bib.getBibID());
            setup.add(review);
            audit =
                TestQuestAudit.makeBibReviewCommentAudit(
                    patrons[0].getUserID(),
                    bib.getBibID(),
                    review.getReviewID());
            // Adding the audit through setup lets setup.remove delete it further down. The
            // conversation is then expected to be gone from the database itself, which is checked
            // with a raw COUNT query by conversation ID instead of a finder.
            setup.add(audit);

            // create 
            qc =
                QuestConversations.create(
                    patrons[0].getUserID(),
                    patrons[1].getUserID(),
                    audit.getAuditID());
            
            // remove audit
            setup.remove(audit);
            
            // see that trigger removed conversation
            assertEquals("Should no longer have conversation", 
                0L, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM QuestConversations "+
                    "WHERE conversationID = "+
                    qc.getConversationID()));

        } finally {
            // clean up
            setup.removeAdds();
        }
    }

    /**
     * Run all the tests.
     * @param args String[]
     * @throws Exception when something goes wrong
     */
    public static void main(final String[] args) throws Exception {
        // Sets up logging before the runner starts.
        DestinyConfigurator.configure();

        // The runner is given this class's name, so every test the suite selects runs.
        String[] testCaseName = { QuestConversationsTest.class.getName()};
        // Run all the tests
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Implementation of suite as defined by JUnit TestCase API.
     * @return the test suite wrapped in an entity test setup
     */
    public static Test suite() {

        // When the test_type system property is set, it decides how the suite is built.
        String testType =
            System.getProperty("test_type");
        // get custom suite
        TestSuite newSuite = new TestSuite();
        // By default the suite holds only this one test. When test_type is set, it is replaced by
        // the methods that getSpecificTestMethods picks from this class.
        newSuite.addTest(new QuestConversationsTest("testCreate_And_FindByOriginalAuditID"));
        
        if (testType != null
            || newSuite == null
            || newSuite.countTestCases() < 1) {
            // get all methods in suite
            newSuite = getSpecificTestMethods(QuestConversationsTest.class);
        }

        // wrap in destiny setup
        setup = new EntityTestSetup(newSuite);

        // The test methods read this static field, so they work only after suite() has assigned
        // it.
        return setup;
    }

}
