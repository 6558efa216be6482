/*
 * Tests for the QuestComments entity and the QuestAudit rows tied to comments. Each test adds
 * patrons, a bib, usually a review, a seed audit and a conversation. It then creates comments,
 * reads back their fields, and uses SQL COUNT queries to check which QuestAudit rows exist.
 * QuestComments.create by itself is expected to write no audit row; one appears only after an
 * explicit QuestAudit.addAuditComment call. The static setup built by suite() supplies the
 * database connection and the fixture tracking, and tearDown clears every QuestAudit row after
 * each test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestQuestConversation;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Every test method wraps its work in try/finally: trackAdds at the start and removeAdds in the
 * finally block. Rows passed to setup.add are therefore deleted even when an assertion fails
 * partway through.
 */
public final class QuestCommentsTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Shared by all tests and null until suite() assigns it. The test methods dereference it
    * directly, so they only work when run through the suite that suite() returns.
    */
   private static EntityTestSetup setup = null;


   public QuestCommentsTest (String name)
   {
      super(name);
   }

   public void setUp() throws Exception
   {
      super.setUp();
   }

   public void tearDown() throws Exception
   {
      // Deletes every QuestAudit row before the superclass teardown runs. This also catches rows
      // that were never passed to setup.add, such as those written by addAuditComment and
      // addAuditShelfMoved, so table-wide counts in later tests start from empty.
      EntityTestSetup.removeAllQuestAudits();
      super.tearDown();
   }

   public void testCreate_And_FindByPrimaryKey() throws Exception
   {
      QuestComments qc = null;
      TestPatron[] patrons = TestPatron.createArray(2);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         // Starts recording each object passed to setup.add, so that removeAdds in the finally
         // block can delete exactly those rows.
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         // The review is built from the bib's ID, and the audit from the patron, bib and review
         // IDs. The adds therefore follow this order, with each ID read only after its owner was
         // added.
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         audit = TestQuestAudit.makeBibReviewCommentAudit(patrons[0].getUserID(), bib.getBibID(), review.getReviewID());
         setup.add(audit);

         // The conversation runs from patron 0 to patron 1 and hangs off the seed audit's ID.
         // Every comment in this test uses its conversation ID.
         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);

         // Six-argument form: the conversation, the author, the text, a creation time,
         // Boolean.FALSE, and a trailing true. testQuestCommentsApproved shows that this form
         // yields approved true.
         qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Green shirts.", TimestampHelper
               .getNow(), Boolean.FALSE, true);

         assertEquals("Conversation ID", tqc.getConversationID(), qc.getConversationID());
         assertEquals("User ID", patrons[0].getUserID(), qc.getUserID());
         assertEquals("Data", "Green shirts.", qc.getData());
         // The stored creation time must fall within the tolerance of 5 passed to
         // compareTimestamps, measured from a fresh getNow() call.
         assertTrue("Created", TimestampHelper.compareTimestamps(TimestampHelper.getNow(), qc.getCreated(), 5));

         // Creating the comment must not have written any audit row for its comment ID; the audit
         // comes only from the addAuditComment call below.
         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         // Arguments are the owner, bib, review, a null fourth value, the conversation, the
         // comment and a time. The fourth slot is the one the shelf-move tests fill with a shelf
         // number.
         QuestAudit.addAuditComment(patrons[0].getUserID(), bib.getBibID(), review.getReviewID(), null, qc.getConversationID(), qc.getCommentID(),
               TimestampHelper.getNow());

         // Exactly one row must match type 69 together with the owner, bib, review and comment IDs
         // passed above. This shows each of those values was stored.
         assertEquals("Number of comment audits created", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
               + " AND ownerUserID = " + patrons[0].getUserID() + " AND bibID = " + bib.getBibID() + " AND reviewID = "
               + review.getReviewID() + " AND commentID = " + qc.getCommentID()));

         Long qcID = qc.getCommentID();
         // Clearing the reference before findByPrimaryKey means the assertions below read the
         // entity fetched by its key, not the object returned by create.
         qc = null;

         qc = QuestComments.findByPrimaryKey(qcID);

         assertEquals("Conversation ID", tqc.getConversationID(), qc.getConversationID());
         assertEquals("User ID", patrons[0].getUserID(), qc.getUserID());
         assertEquals("Data", "Green shirts.", qc.getData());
         assertTrue("Created", TimestampHelper.compareTimestamps(TimestampHelper.getNow(), qc.getCreated(), 5));
      } finally
      {
         // Removes the tracked patrons, bib, review, audit and conversation. The comment itself is
         // not passed to setup.add.
         setup.removeAdds();
      }
   }

   public void testCreate_AutoLookupOfBibIDAndReviewIDForAudit() throws Exception
   {
      QuestComments qc = null;
      QuestComments qc2 = null;
      TestPatron[] patrons = TestPatron.createArray(2);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         audit = TestQuestAudit.makeBibReviewCommentAudit(patrons[0].getUserID(), bib.getBibID(), review.getReviewID());
         setup.add(audit);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);

         // This first comment is audited with its bib and review IDs given explicitly. The second
         // comment, further down, is audited with both left null.
         qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Green shirts.", TimestampHelper.getNow(), Boolean.FALSE, true);

         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         QuestAudit.addAuditComment(patrons[0].getUserID(), bib.getBibID(), review.getReviewID(), null, qc.getConversationID(), qc.getCommentID(),
               TimestampHelper.getNow());

         // Filtering on the comment ID alone must find one row, and the longer query below must
         // find the same row matched by owner, bib, review and conversation.
         assertEquals("Number of comment audits created", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));
         assertEquals(
               "Number of comment audits created",
               1,
               DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
                     + " AND ownerUserID = " + patrons[0].getUserID() + " AND bibID = " + bib.getBibID() + " AND reviewID = " + review.getReviewID()
                     + " AND conversationID = " + tqc.getConversationID()));

         // A reply from patron 1 in the same conversation. Like the first comment, it must have no
         // audit until addAuditComment is called for it.
         qc2 = QuestComments.create(tqc.getConversationID(), patrons[1].getUserID(), "Pink shirts.", TimestampHelper.getNow(), Boolean.FALSE, true);

         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc2.getCommentID()));

         // Bib and review are passed as null; only the conversation and comment IDs tie this audit
         // to the thread.
         QuestAudit.addAuditComment(patrons[1].getUserID(), null, null, null, qc.getConversationID(), qc2.getCommentID(), TimestampHelper.getNow());

         assertEquals("Number of comment audits created", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc2.getCommentID()));
         // Both comment audits in the conversation now match type 69, one per comment, giving a
         // count of 2.
         assertEquals("Number of comment audits created", 2, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
               + " AND conversationID = " + tqc.getConversationID()));
         assertEquals(
               "Number of comment audits created",
               1,
               DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
                     + " AND ownerUserID = " + patrons[0].getUserID() + " AND bibID = " + bib.getBibID() + " AND reviewID = " + review.getReviewID()
                     + " AND conversationID = " + tqc.getConversationID()));
         // Patron 1's audit must have NULL bibID and reviewID. The nulls passed in are stored as
         // they are, not filled from the conversation's seed audit.
         assertEquals("Number of comment audits created", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
               + " AND ownerUserID = " + patrons[1].getUserID() + " AND bibID IS NULL AND reviewID IS NULL AND conversationID = "
               + tqc.getConversationID()));
      } finally
      {
         // The comments were never passed to setup.add, so they are removed here by hand before
         // removeAdds deletes the tracked rows.
         EJBHelper.removeNoThrow(qc);
         EJBHelper.removeNoThrow(qc2);
         setup.removeAdds();
      }
   }

   public void testCreate_MultipleCommentsBySingleUserWithNoResponses_BibReview() throws Exception
   {
      TestPatron[] patrons = TestPatron.createArray(2);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         audit = TestQuestAudit.makeBibReviewCommentAudit(patrons[0].getUserID(), bib.getBibID(), review.getReviewID());
         setup.add(audit);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);

         // Same author, bib-review seed audit, and no reply from patron 1. Both comments in this
         // test come from patron 0.
         QuestComments qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Pat is a DB.", TimestampHelper.getNow(), Boolean.FALSE,
               true);

         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         QuestAudit.addAuditComment(patrons[0].getUserID(), bib.getBibID(), review.getReviewID(), null, qc.getConversationID(), qc.getCommentID(),
               TimestampHelper.getNow());

         assertEquals(
               "Number of comment audits created",
               1,
               DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
                     + " AND ownerUserID = " + patrons[0].getUserID() + " AND bibID = " + bib.getBibID() + " AND reviewID = " + review.getReviewID()
                     + " AND conversationID = " + tqc.getConversationID()));

         // Reassigning qc makes the checks below target the second comment's ID. The first
         // comment's audit row stays in the table.
         qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Pat is a Jerk.", TimestampHelper.getNow(), Boolean.FALSE, true);

         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         // The follow-up audit gives only the owner, conversation and comment, with bib, review
         // and the fourth value all null.
         QuestAudit.addAuditComment(patrons[0].getUserID(), null, null, null, qc.getConversationID(), qc.getCommentID(), TimestampHelper.getNow());

         // The count covers the whole conversation, so it includes the first comment's audit and
         // the second one, giving 2.
         assertEquals("Number of comment audits created", 2, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
               + " AND conversationID = " + tqc.getConversationID()));
      } finally
      {
         setup.removeAdds();
      }
   }

   public void testCreate_MultipleCommentsBySingleUserWithNoResponses_ShelfMove() throws Exception
   {
      TestPatron[] patrons = TestPatron.createArray(2);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         // The seed audit here is a shelf-move audit for shelf 1. The review is still added, but
         // this audit is not built from it.
         audit = TestQuestAudit.makeShelfMoveAudit(patrons[0].getUserID(), bib.getBibID(), 1);
         setup.add(audit);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);

         QuestComments qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Pat is a DB.", TimestampHelper.getNow(), Boolean.FALSE,
               true);

         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         // The fourth argument, 1 here, is what the query below matches as shelfNumber; reviewID
         // is passed as null.
         QuestAudit.addAuditComment(patrons[0].getUserID(), bib.getBibID(), null, new Long(1), qc.getConversationID(), qc.getCommentID(), TimestampHelper
               .getNow());

         assertEquals(
               "Number of comment audits created",
               1,
               DbUtil.getQueryCount(setup.getConnection(),
                     "SELECT COUNT(*) FROM QuestAudit WHERE type = 69" + " AND ownerUserID = " + patrons[0].getUserID()
                           + " AND bibID = " + bib.getBibID() + " AND shelfNumber = " + 1 + " AND conversationID = " + tqc.getConversationID()));

         qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Pat is a Jerk.", TimestampHelper.getNow(), Boolean.FALSE, true);

         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         QuestAudit.addAuditComment(patrons[0].getUserID(), null, null, null, qc.getConversationID(), qc.getCommentID(), TimestampHelper.getNow());

         // Both comment audits belong to patron 0 in this conversation, so filtering on owner and
         // conversation gives 2.
         assertEquals(
               "Number of comment audits created",
               2,
               DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE type = 69"
                     + " AND ownerUserID = " + patrons[0].getUserID() + " AND conversationID = " + tqc.getConversationID()));
      } finally
      {
         setup.removeAdds();
      }
   }

   public void testCreate_LookupShelfNumberForAudit() throws Exception
   {
      QuestComments qc = null;
      TestPatron[] patrons = TestPatron.createArray(2);
      TestBib bib = new TestBib();
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);

         // The seed audit is written through QuestAudit directly and is not passed to setup.add.
         // The QuestAudit clearing in tearDown deletes it.
         QuestAudit audit = QuestAudit.addAuditShelfMoved(patrons[0].getUserID(), bib.getBibID(), 1);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);

         qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Green shirts.", TimestampHelper.getNow(), Boolean.FALSE, true);

         assertEquals("Shold not have an audit yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         // Bib and shelf number 1 are passed explicitly, matching the shelf-move seed audit
         // created above.
         QuestAudit.addAuditComment(patrons[0].getUserID(), bib.getBibID(), null, new Long(1), qc.getConversationID(), qc.getCommentID(), TimestampHelper
               .getNow());

         assertEquals(
               "Number of comment audits created",
               1,
               DbUtil.getQueryCount(setup.getConnection(),
                     "SELECT COUNT(*) FROM QuestAudit WHERE type = 69" + " AND ownerUserID = " + patrons[0].getUserID()
                           + " AND bibID = " + bib.getBibID() + " AND shelfNumber = " + 1 + " AND conversationID = " + tqc.getConversationID()));

      } finally
      {
         // The comment is removed by hand because it was never tracked by setup.
         EJBHelper.removeNoThrow(qc);
         setup.removeAdds();
      }
   }

   public void testTrigger_DeleteOriginalAudit() throws Exception
   {
      QuestComments qc = null;
      TestPatron[] patrons = TestPatron.createArray(2);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         audit = TestQuestAudit.makeBibReviewCommentAudit(patrons[0].getUserID(), bib.getBibID(), review.getReviewID());
         setup.add(audit);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);

         qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Green shirts.", TimestampHelper.getNow(), Boolean.FALSE, true);

         assertEquals("Conversation ID", tqc.getConversationID(), qc.getConversationID());
         assertEquals("User ID", patrons[0].getUserID(), qc.getUserID());
         assertEquals("Data", "Green shirts.", qc.getData());
         assertTrue("Created", TimestampHelper.compareTimestamps(TimestampHelper.getNow(), qc.getCreated(), 5));

         assertEquals("Shold not have an audit for the comment yet.", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit WHERE commentID = "
               + qc.getCommentID()));

         QuestAudit.addAuditComment(patrons[0].getUserID(), bib.getBibID(), review.getReviewID(), null, qc.getConversationID(), qc.getCommentID(),
               TimestampHelper.getNow());

         // The count covers the whole QuestAudit table: the seed audit plus the comment audit
         // gives 2. This depends on tearDown having cleared rows from earlier tests.
         assertEquals("Number audits", 2, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit"));

         // Removing only the seed audit must also leave the comment audit gone, so the table-wide
         // count drops from 2 to 0.
         setup.remove(audit);
         assertEquals("Number audits", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM QuestAudit"));

      } finally
      {
         setup.removeAdds();
      }
   }

   public void testMaxLength() throws Exception
   {
      QuestComments qc = null;
      TestPatron[] patrons = TestPatron.createArray(2);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         audit = TestQuestAudit.makeBibReviewCommentAudit(patrons[0].getUserID(), bib.getBibID(), review.getReviewID());
         setup.add(audit);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);

         // The text is 1000 characters long. The stored data must equal its first 255 characters,
         // so 745 characters are dropped on create.
         String data = RandomHelper.getChars(1000);
         // Three-argument form with no time or flags; testQuestCommentsApproved shows that it
         // leaves approved false.
         qc = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), data);      
         assertEquals("Data", data.substring(0, 255), qc.getData());

      } finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByConversationID() throws Exception
   {
      QuestComments qc2 = null;
      TestPatron[] patrons = TestPatron.createArray(3);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         audit = TestQuestAudit.makeBibReviewCommentAudit(patrons[0].getUserID(), bib.getBibID(), review.getReviewID());
         setup.add(audit);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);
         // A second conversation from patron 0 to patron 2 that uses the same seed audit. This way
         // the two comments differ only by conversation.
         TestQuestConversation tqc2 = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[2].getUserID(), audit.getAuditID());
         setup.add(tqc2);

         // The comment in the first conversation is not kept; it exists only so the finder has a
         // row it must leave out.
         QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Green shirts.");
         qc2 = QuestComments.create(tqc2.getConversationID(), patrons[0].getUserID(), "Yellow shirts.");
         
         // Of the two comments, only the one in tqc2 belongs to that conversation, so the
         // collection must hold exactly one entry, with qc2's ID.
         Collection<QuestComments> list = QuestComments.findByConversationID(tqc2.getConversationID());
         
         assertNotNull(list);
         assertEquals(1, list.size());
         
         QuestComments comment = list.iterator().next();
         assertEquals("commentID", qc2.getCommentID(), comment.getCommentID());
         
      } finally
      {
         setup.removeAdds();
      }
   }

   public void testQuestCommentsApproved() throws Exception
   {
      QuestComments comments;
      QuestComments qc2 = null;
      TestPatron[] patrons = TestPatron.createArray(3);
      TestQuestAudit audit = null;
      TestBib bib = new TestBib();
      TestBibReview review = null;
      try
      {
         setup.trackAdds();
         setup.add(patrons);
         setup.add(bib);
         review = TestBibReview.getInstance(bib.getBibID());
         setup.add(review);
         audit = TestQuestAudit.makeBibReviewCommentAudit(patrons[0].getUserID(), bib.getBibID(), review.getReviewID());
         setup.add(audit);

         TestQuestConversation tqc = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[1].getUserID(), audit.getAuditID());
         setup.add(tqc);
         TestQuestConversation tqc2 = TestQuestConversation.getInstance(patrons[0].getUserID(), patrons[2].getUserID(), audit.getAuditID());
         setup.add(tqc2);

         comments = QuestComments.create(tqc.getConversationID(), patrons[0].getUserID(), "Green shirts.");
         // A comment made with the three-argument create must report approved false.
         assertFalse("Default approved is false", comments.getApproved());
         // The six-argument create with a trailing true must report approved true right away.
         qc2 = QuestComments.create(tqc2.getConversationID(), patrons[0].getUserID(), "Yellow shirts.", TimestampHelper.getNow(), Boolean.FALSE, true);
         assertTrue("Default approved is false", qc2.getApproved());
         
         // Both entities go through forceWrite before being looked up again by primary key, so the
         // checks below run on entities fetched after that write.
         EJBHelper.forceWrite(comments);
         EJBHelper.forceWrite(qc2);
         QuestComments chk = QuestComments.findByPrimaryKey(comments.getPrimaryKey());
         assertFalse("Approved should be false", chk.getApproved());
         
         chk = QuestComments.findByPrimaryKey(qc2.getPrimaryKey());
         assertTrue("Approved should be true", chk.getApproved());
         
         
      } finally
      {
         setup.removeAdds();
      }
      
   }
   
   public static void main(String[] args) throws Exception
   {
      // Logging is configured before the runner starts. The runner is given only this class's
      // name.
      DestinyConfigurator.configure();
      String[] testCaseName = new String[] { QuestCommentsTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      // Read from a JVM system property; any non-null value meets the first clause of the
      // condition below.
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      // A newly built TestSuite holds no tests, so countTestCases() is 0 and the condition holds
      // even when test_type is unset. The suite therefore comes from getSpecificTestMethods.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(QuestCommentsTest.class);
      }

      // Wrapping the suite in EntityTestSetup and storing the result in the static field gives
      // every test method access to the same setup object and connection.
      setup = new EntityTestSetup(newSuite);

      return setup;
   }

}
