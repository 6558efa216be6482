/*
 * Builds quest audit value objects for tests and, through the ITestWrapper methods, writes each
 * one as a QuestAudit entity, reloads it and deletes it. Every static factory gets a fresh
 * instance from EJBHelper.getVO, sets the owner, a fixed numeric type code and the IDs that kind
 * of audit carries, and uses the current time when no date is given. The shorter overloads only
 * forward null as the date. The audit ID is not set by any factory; it arrives when add copies the
 * created entity's values back, and getPrimaryKey, remove and reloadFromEntity all look the row up
 * by that ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestAudit;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestAuditVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

import junit.framework.Assert;

/**
 * Abstract, so instances come from EJBHelper.getVO rather than a constructor; the audit fields are
 * those inherited from QuestAuditVO.
 */
public abstract class TestQuestAudit extends QuestAuditVO implements ITestWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * Sets only the owner; the caller must still call setType with a value above zero, or the
     * assertion at the start of add fails.
     */
    public static TestQuestAudit getInstance(final Long ownerUserID) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        return result;
    }

    //
    // Friends
    //

    public static TestQuestAudit makeFriendRequestAudit(Long ownerUserID, Long targetUserID) {
        // Passing null makes the longer overload stamp the current time.
        return makeFriendRequestAudit(ownerUserID, targetUserID, null);
    }
    /**
     * Friend audits set the owner and target user and leave bib, review, recommendation and shelf
     * unset; the codes are 1 here, 2 for accepted, 4 for denied and 3 for removed, so they do not
     * follow the order of the factories.
     */
    public static TestQuestAudit makeFriendRequestAudit(Long ownerUserID, Long targetUserID, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(1);
        result.setTargetUserID(targetUserID);
        // The fallback time is taken when the object is built, not when add runs, so a value built
        // early and added later keeps the earlier timestamp.
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    public static TestQuestAudit makeFriendAcceptedAudit(Long ownerUserID, Long targetUserID) {
        return makeFriendAcceptedAudit(ownerUserID, targetUserID, null);
    }
    public static TestQuestAudit makeFriendAcceptedAudit(Long ownerUserID, Long targetUserID, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(2);
        result.setTargetUserID(targetUserID);
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    public static TestQuestAudit makeFriendDeniedAudit(Long ownerUserID, Long targetUserID) {
        return makeFriendDeniedAudit(ownerUserID, targetUserID, null);
    }
    public static TestQuestAudit makeFriendDeniedAudit(Long ownerUserID, Long targetUserID, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(4);
        result.setTargetUserID(targetUserID);
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    public static TestQuestAudit makeFriendRemovedAudit(Long ownerUserID, Long targetUserID) {
        return makeFriendRemovedAudit(ownerUserID, targetUserID, null);
    }
    public static TestQuestAudit makeFriendRemovedAudit(Long ownerUserID, Long targetUserID, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(3);
        result.setTargetUserID(targetUserID);
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }
    
    //
    // Reviews
    // 
    
    public static TestQuestAudit makeBibReviewCommentAudit(Long ownerUserID, Long bibID, Long reviewID) {
        return makeBibReviewCommentAudit(ownerUserID, bibID, reviewID, null);
    }
    /**
     * Review audits set the bib and review IDs but no target user; this one uses code 12 and the
     * rated factory below uses code 10.
     */
    public static TestQuestAudit makeBibReviewCommentAudit(Long ownerUserID, Long bibID, Long reviewID, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(12);
        result.setBibID(bibID);
        result.setReviewID(reviewID);
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    public static TestQuestAudit makeBibReviewRatedAudit(Long ownerUserID, Long bibID, Long reviewID ) {
        return makeBibReviewRatedAudit(ownerUserID, bibID, reviewID, null);
    }
    public static TestQuestAudit makeBibReviewRatedAudit(Long ownerUserID, Long bibID, Long reviewID, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(10);
        result.setBibID(bibID);
        result.setReviewID(reviewID);
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }
    
    public static TestQuestAudit makeBibRecommendationAudit(Long ownerUserID, Long targetUserID, Long bibID, Long recommendationID) {
        return makeBibRecommendationAudit(ownerUserID, targetUserID, bibID, recommendationID, null);
    }
    /**
     * The only factory here that sets a recommendation ID; it also sets target user and bib,
     * leaves the review ID unset and uses code 11.
     */
    public static TestQuestAudit makeBibRecommendationAudit(Long ownerUserID, Long targetUserID, Long bibID, Long recommendationID, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(11);
        result.setTargetUserID(targetUserID);
        result.setBibID(bibID);
        result.setRecommendationID(recommendationID);
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    //
    // Shelves
    //
    
    public static TestQuestAudit makeShelfAddAudit(Long ownerUserID, Long bibID, int shelfNumber) {
        return makeShelfAddAudit(ownerUserID, bibID, shelfNumber, null);
    }
    /**
     * The int shelf number is boxed into a Long, e.g. 3 becomes 3L; add, remove and move use codes
     * 20, 21 and 22 and differ in nothing else.
     */
    public static TestQuestAudit makeShelfAddAudit(Long ownerUserID, Long bibID, int shelfNumber, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(20);
        result.setBibID(bibID);
        result.setShelfNumber(new Long(shelfNumber));
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    public static TestQuestAudit makeShelfRemoveAudit(Long ownerUserID, Long bibID, int shelfNumber) {
        return makeShelfRemoveAudit(ownerUserID, bibID, shelfNumber, null);
    }
    public static TestQuestAudit makeShelfRemoveAudit(Long ownerUserID, Long bibID, int shelfNumber, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(21);
        result.setBibID(bibID);
        result.setShelfNumber(new Long(shelfNumber));
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    public static TestQuestAudit makeShelfMoveAudit(Long ownerUserID, Long bibID, int shelfNumber) {
        return makeShelfMoveAudit(ownerUserID, bibID, shelfNumber, null);
    }
    public static TestQuestAudit makeShelfMoveAudit(Long ownerUserID, Long bibID, int shelfNumber, Timestamp dateAdded) {
        TestQuestAudit result = (TestQuestAudit) EJBHelper.getVO(TestQuestAudit.class);
        result.setOwnerUserID(ownerUserID);
        result.setType(22);
        result.setBibID(bibID);
        result.setShelfNumber(new Long(shelfNumber));
        if (dateAdded == null) dateAdded = TimestampHelper.getNow();
        result.setDateAdded(dateAdded);
        return result;
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add()
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // Guards against a value from getInstance whose type was never set.
        Assert.assertTrue("You must set the audit type before calling add!", getType() > 0);
        // The fourth, ninth and tenth arguments are always null, so whatever those parameters of
        // create hold cannot be set through this wrapper.
        QuestAudit audit = QuestAudit.create(getOwnerUserID(), getType(), getBibID(), null, getTargetUserID(),
                getReviewID(), getRecommendationID(), getShelfNumber(), null, null, getDateAdded());
        // Copies the stored entity's values, including its generated audit ID, onto this wrapper
        // so later calls can find the row.
        EntityHelper.copyPropertiesForTestingOnly(this, audit.getQuestAuditValue());

    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
     */
    @Override
    public void remove() {
        // Failures are swallowed, so removing an audit that was never added or is already gone
        // does nothing.
        try {
            QuestAudit.findByPrimaryKey(getAuditID()).remove();
        } catch (Exception ex) {
            // ignore errors
        }
    }

    /**
     * Overwrites every local field with the stored row; throws if the audit ID is null or the row
     * no longer exists.
     */
    public void reloadFromEntity() throws Exception {
        QuestAudit result = QuestAudit.findByPrimaryKey(getAuditID());
        EntityHelper.copyPropertiesForTestingOnly(this, result.getQuestAuditValue());
    }

    public Long getPrimaryKey() {
        return getAuditID();
    }

    @Override
    public String getCleanupName() {
        return "Quest Audit";
    }
}
