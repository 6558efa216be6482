/*
 * Creates quest comments for tests and writes the comment audit that goes with each one, keeping
 * that audit's ID on the wrapper. add inserts the QuestComments row first, then decides whether
 * the comment audit copies bib, review and shelf values from the conversation's original audit,
 * calls QuestAudit.addAuditComment and reads the newest auditID over the given connection. The
 * conversation must already exist, since add looks it up by key; remove deletes only the comment
 * row.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestAudit;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestComments;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestCommentsVO;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestConversations;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

import junit.framework.Assert;

public abstract class TestQuestComment extends QuestCommentsVO implements ITestWrapper {
    private static final long serialVersionUID = 1L;

    /* ID of the audit row written when the comment is added */
    private Long auditID;
    
    
    /**
     * Forwards the current time, taken at build time, as the creation date.
     */
    public static TestQuestComment getInstance(Long conversationID, Long userID, String data)  {
        return getInstance(conversationID, userID, data, TimestampHelper.getNow());
    }
    
    /**
     * Marks the comment approved; hidden is left unset and passed to create as it stands.
     */
    public static TestQuestComment getInstance(Long conversationID, Long userID, String data, Timestamp created)  {
        TestQuestComment result = (TestQuestComment) EJBHelper.getVO(TestQuestComment.class);
        result.setConversationID(conversationID);
        result.setUserID(userID);
        result.setData(data);
        result.setCreated(created);
        result.setApproved(true);

        return result; 
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // The three checks require conversation, user and text to be non-null before anything is
        // written.
        Assert.assertNotNull("You must have an user1ID", getConversationID());
        Assert.assertNotNull("You must have an user2ID", getUserID());
        Assert.assertNotNull("You must have an auditID", getData());
        
        QuestComments qc = QuestComments.create(getConversationID(), getUserID(), getData(), getCreated(), getHidden(), getApproved());
        QuestConversations conv = QuestConversations.findByPrimaryKey(getConversationID());
        Long bibID = null;
        Long reviewID = null;
        Long shelfNumber = null;
        // The comment inserted above is counted on both sides, so equal counts mean every comment
        // in the conversation is from this user: a first comment gives 1 == 1 and takes bib,
        // review and shelf from the original audit, while 3 total against 2 from this user leaves
        // them null.
        if ( QuestComments.findByConversationID(getConversationID()).size() == QuestComments.findByConversationIDAndUserID(getConversationID(), getUserID()).size() ) {
            // If the conversation's original audit cannot be found this throws after the comment
            // row already exists.
            QuestAudit qa = QuestAudit.findByPrimaryKey(conv.getOriginalAuditID());
            bibID = qa.getBibID();
            reviewID = qa.getReviewID();
            shelfNumber = qa.getShelfNumber();
        }
        QuestAudit.addAuditComment( getUserID(), bibID, reviewID, shelfNumber,
                getConversationID(),qc.getCommentID(), getCreated() );
        EntityHelper.copyPropertiesForTestingOnly(this, qc.getQuestCommentsValue());
        // Runs after addAuditComment so that the audit that call wrote is in the table when the
        // last ID is read.
        setAuditID(EntityTestSetup.getLastID(conn, "QuestAudit", "auditID"));
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
     */
    @Override
    public void remove() {
        try {
            // Deletes the comment only; the audit written by add stays, and lookup or delete
            // errors are ignored.
            QuestComments.findByPrimaryKey(getCommentID()).remove();
        } catch (Exception ex) {
            // ignore errors
        }

    }

    public void reloadFromEntity() throws Exception {
        QuestComments result = QuestComments.findByPrimaryKey(getCommentID());
        EntityHelper.copyPropertiesForTestingOnly(this, result.getQuestCommentsValue());
    }

    public Long getPrimaryKey() {
        return getCommentID();
    }


    @Override
    public String getCleanupName() {
        return "Quest Comment";
    }


    /**
     * Null until add has run.
     */
    public Long getAuditID() {
        return auditID;
    }


    public void setAuditID(Long auditID) {
        this.auditID = auditID;
    }

}
