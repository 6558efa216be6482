/*
 * Test wrapper for a friend join row keyed by the pair (myUserID, friendUserID). add reuses an
 * existing row or creates one, writes an audit matching the status and dates it to the join's
 * added time, and for approved or denied status also makes sure the reverse row (friend, me)
 * exists. The reverse row is kept in otherJoin and the audit ID in auditID; remove deletes both
 * join rows, and the audit ID is only read back through its getter.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestAudit;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestFriendJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestFriendJoinPK;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestFriendJoinVO;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestMyQuestSpecs;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

@SuppressWarnings("serial")
public abstract class TestQuestFriendJoin extends QuestFriendJoinVO implements ITestWrapper {
    /**
     * Set by add for approved or denied status, whether the reverse row was found or created, so
     * remove deletes a reverse row even if it existed before the test.
     */
    QuestFriendJoin otherJoin = null;
    
    /* ID of the audit row written for this join's status */
    Long auditID = null;
    
    /**
     * A null dateAdded or updated becomes the current time, e.g. passing null for both gives two
     * timestamps taken at build time.
     */
    public static TestQuestFriendJoin getInstance(Long myUserID, Long friendUserID, int status, Timestamp updated, Timestamp dateAdded) {
        TestQuestFriendJoin tqfj =(TestQuestFriendJoin) EJBHelper.getVO(TestQuestFriendJoin.class);
        QuestFriendJoinPK pk = new QuestFriendJoinPK(myUserID,friendUserID);
        tqfj.setQuestFriendJoinPK(pk);
        tqfj.setUpdated(updated);
        tqfj.setStatus(status);
        tqfj.setStatus(status);
        if(dateAdded == null) {
            tqfj.setAdded(TimestampHelper.getNow());
        } else {
            tqfj.setAdded(dateAdded);
        }
        if(updated == null) {
            tqfj.setUpdated(TimestampHelper.getNow());
        }else {
            tqfj.setUpdated(updated);
        }
        
    return tqfj;
    }
    
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        
      QuestFriendJoin join = null;
        
        try {
            // When the row already exists, this wrapper's values are copied onto that entity
            // instead of creating a second row for the same key.
            join = QuestFriendJoin.findByPrimaryKey(getPrimaryKey().getMyUserID(), getPrimaryKey().getFriendUserID());
            EntityHelper.copyPropertiesForTestingOnly(join,this);
        } catch(FinderException ex) {
            join = QuestFriendJoin.create(getPrimaryKey().getMyUserID(), getPrimaryKey().getFriendUserID(),
                    getStatus(),getUpdated(), getAdded());
        }
        
        // Statuses other than these three write no audit, and the audit ID stays null.
        if(getStatus() == QuestMyQuestSpecs.FRIEND_STATUS_REQUESTED) {
            QuestAudit audit = QuestAudit.addAuditFriendRequested(getPrimaryKey().getMyUserID(), getPrimaryKey().getFriendUserID());
            // The new audit is redated to the join's added time and saved, so its date matches the
            // dateAdded given to getInstance rather than the moment add ran.
            if(join.getAdded() != null) {
                audit.setDateAdded(join.getAdded());
                EJBHelper.update(audit);
            }
            setAuditID(audit.getAuditID());
        }else if(getStatus() == QuestMyQuestSpecs.FRIEND_STATUS_APPROVED) {
            QuestAudit audit = QuestAudit.addAuditFriendAccepted(getPrimaryKey().getMyUserID(), getPrimaryKey().getFriendUserID());
            if(join.getAdded() != null) {
                audit.setDateAdded(join.getAdded());
                EJBHelper.update(audit);
            }
            setAuditID(audit.getAuditID());
        }else if(getStatus() == QuestMyQuestSpecs.FRIEND_STATUS_DENIED) {
            QuestAudit audit = QuestAudit.addAuditFriendDenied(getPrimaryKey().getMyUserID(), getPrimaryKey().getFriendUserID());
            if(join.getAdded() != null) {
                audit.setDateAdded(join.getAdded());
                EJBHelper.update(audit);
            }
            setAuditID(audit.getAuditID());
        }
        
        // Approved and denied joins need the reverse row too; it gets the same status and
        // timestamps as this one.
        if(getStatus() == QuestMyQuestSpecs.FRIEND_STATUS_APPROVED || getStatus() == QuestMyQuestSpecs.FRIEND_STATUS_DENIED) {
            try {
                otherJoin = QuestFriendJoin.findByPrimaryKey(getPrimaryKey().getFriendUserID(), getPrimaryKey().getMyUserID());
                
            } catch(FinderException ex) {
                otherJoin = QuestFriendJoin.create(getPrimaryKey().getFriendUserID(), getPrimaryKey().getMyUserID(),
                        getStatus(),getUpdated(), getAdded());
            }
        }
        
        
        // Takes the key from the entity and refreshes every field from it, so the wrapper shows
        // what is stored.
        setQuestFriendJoinPK((QuestFriendJoinPK) join.getPK());
        initialize(join);
    }
    
    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
     */
    @Override
    public void remove() {
        // The reverse row is removed first; errors on either row are ignored.
        if (otherJoin != null) try { otherJoin.remove(); } catch (Exception ex) {}
        try {
            QuestFriendJoin.findByPrimaryKey(getQuestFriendJoinPK()).remove();
        } catch (Exception ex) {
            // ignore errors
        }
    }

    public void reloadFromEntity() throws Exception {
        QuestFriendJoin qfj = QuestFriendJoin.findByPrimaryKey(getQuestFriendJoinPK());
        initialize(qfj);
    }

    public QuestFriendJoinPK getPrimaryKey() {
        return getQuestFriendJoinPK();
    }

    @Override
    public String getCleanupName() {
        return "Quest Friend Join";
    }
    
    public static TestQuestFriendJoin createRequestedFriend(Long myUserID, Long friendUserID, 
            Timestamp dateAddedNullForToday) throws Exception {
        // Passes status 0 and a null updated time, so updated is always the current time and added
        // is too when the argument is null.
        return getInstance(myUserID, friendUserID, 
                0, null, dateAddedNullForToday);
    }

    
    public static TestQuestFriendJoin createApprovedFriend(Long myUserID, Long friendUserID,
            Timestamp dateAddedNullForToday) throws Exception {
        // The same as createRequestedFriend except for status 1.
        return getInstance(myUserID, friendUserID, 
                1, null, dateAddedNullForToday);
    }

    
    @Override
    public boolean isDistrictObject() {
        return true;
    }

    /**
     * @return the auditID
     */
    public Long getAuditID() {
        return auditID;
    }

    /**
     * @param auditID the auditID to set
     */
    public void setAuditID(Long auditID) {
        this.auditID = auditID;
    }

}
