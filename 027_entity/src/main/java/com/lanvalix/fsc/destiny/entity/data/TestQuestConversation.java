/*
 * Test wrapper for a quest conversation between two users that refers to an audit. add checks the
 * three IDs, creates the QuestConversations row and copies the stored values back, which fills in
 * the generated conversation ID that getPrimaryKey, remove and reloadFromEntity use. Comment
 * wrappers take that ID as their conversation, so a conversation is added before its comments.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestConversations;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestConversationsVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

import junit.framework.Assert;

public abstract class TestQuestConversation extends QuestConversationsVO implements ITestWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * Forwards the current time, taken when the object is built, as the creation date.
     */
    public static TestQuestConversation getInstance(Long user1ID, Long user2ID, Long auditID)  {
       return getInstance(user1ID, user2ID, auditID, TimestampHelper.getNow());
    }
    
    public static TestQuestConversation getInstance(Long user1ID, Long user2ID, Long auditID, Timestamp created)  {
        TestQuestConversation result = (TestQuestConversation) EJBHelper.getVO(TestQuestConversation.class);
        result.setUser1ID(user1ID);
        result.setUser2ID(user2ID);
        result.setAuditID(auditID);
        result.setCreated(created);

        return result; 
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // Both users and the audit ID must be non-null; the creation date is not checked.
        Assert.assertNotNull("You must have an user1ID", getUser1ID());
        Assert.assertNotNull("You must have an user2ID", getUser2ID());
        Assert.assertNotNull("You must have an auditID", getAuditID());
        QuestConversations qc = QuestConversations.create(getUser1ID(), getUser2ID(), getAuditID(), getCreated());
        // Copying back is what sets the conversation ID on this wrapper.
        EntityHelper.copyPropertiesForTestingOnly(this, qc.getQuestConversationsValue());
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
     */
    @Override
    public void remove() {
        // Before add the conversation ID is null, the lookup fails and the error is ignored.
        try {
            QuestConversations.findByPrimaryKey(getConversationID()).remove();
        } catch (Exception ex) {
            // ignore errors
        }
    }

    public void reloadFromEntity() throws Exception {
        QuestConversations result = QuestConversations.findByPrimaryKey(getConversationID());
        EntityHelper.copyPropertiesForTestingOnly(this, result.getQuestConversationsValue());
    }

    public Long getPrimaryKey() {
        return getConversationID();
    }

    @Override
    public String getCleanupName() {
        return "Quest Conversation";
    }

}
