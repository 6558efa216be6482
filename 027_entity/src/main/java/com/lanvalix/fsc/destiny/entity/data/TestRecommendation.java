/*
 * Builds recommendation test objects with defaults of the current time, approved and not hidden.
 * Each getInstance overload narrows down to the no-argument one, which gets its instance from
 * EJBHelper.getVO because the class is abstract and cannot be constructed directly. add persists
 * the object through Recommendation.create and copies the entity back with initialize. If the
 * recommendation is approved and names both patrons, add also writes a book-recommended quest
 * audit and keeps it on the object. remove and reloadFromEntity look the row up by recommendation
 * ID, so they only find it after add has run.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestAudit;
import com.lanvalix.fsc.destiny.entity.ejb3.Recommendation;
import com.lanvalix.fsc.destiny.entity.ejb3.RecommendationVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

public abstract class TestRecommendation extends RecommendationVO implements ITestWrapper {

    public static TestRecommendation getInstance() {
        TestRecommendation tr = (TestRecommendation) EJBHelper.getVO(TestRecommendation.class);
        tr.setDateAdded(TimestampHelper.getNow());
        tr.setApproved(true);
        tr.setHidden(Boolean.FALSE);
        return tr;
    }

    public static TestRecommendation getInstance(boolean isApproved) {
        TestRecommendation tr = getInstance();
        tr.setApproved(isApproved);
        return tr;
    }

    /**
     * A null patron ID or empty comments leaves that field unset. The caller can give only the
     * fields a test needs.
     */
    public static TestRecommendation getInstance(Long bibID, Long fromPatron, Long toPatron, String comments) {
        TestRecommendation tr = getInstance();
        tr.setBibID(bibID);
        if (fromPatron != null) tr.setFromPatronID(fromPatron);
        if (toPatron != null) tr.setToPatronID(toPatron);
        if (!StringHelper.isEmpty(comments)) tr.setComments(comments);
        tr.setHidden(Boolean.FALSE);
        return tr;
    }

    public static TestRecommendation getInstance(ITestBib bib, ITestPatron fromPatron, ITestPatron toPatron, String comments) {
        // The bib and both patron wrappers must be non-null, because their IDs are read directly.
        return getInstance(bib.getBibID(), fromPatron.getPatronID(), toPatron.getPatronID(), comments);
    }

    public static TestRecommendation getInstance(ITestBib bib, ITestPatron fromPatron, ITestPatron toPatron, String comments, Timestamp dateAdded) {
        TestRecommendation tr = getInstance(bib.getBibID(), fromPatron.getPatronID(), toPatron.getPatronID(), comments);
        // Replaces the current-time date set by the base getInstance, so tests can backdate a
        // recommendation.
        tr.setDateAdded(dateAdded);
        return tr;
    }

    public static TestRecommendation getInstance(ITestBib bib, ITestPatron fromPatron, ITestPatron toPatron, String comments, Timestamp dateAdded, boolean isApproved, Long editedByPatronID) {
        TestRecommendation tr = getInstance(bib.getBibID(), fromPatron.getPatronID(), toPatron.getPatronID(), comments);
        tr.setDateAdded(dateAdded);
        tr.setApproved(isApproved);
        // The edited-by patron is stored as given, null included.
        tr.setEditedByPatronID(editedByPatronID);
        return tr;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // The date is read before create and initialize, so it is the caller's value that is later
        // copied onto the audit.
        Timestamp dateAdded = this.getDateAdded();

        Recommendation rec = Recommendation.create(this);
        this.initialize(rec);

        // auto create audit
        if (this.isApproved() && this.getFromPatronID() != null && this.getToPatronID() != null) {
            try {
                // Both patrons are looked up to pass their user IDs. The recommendation ID is read
                // only after initialize, so the audit links to the created row.
                QuestAudit qa = QuestAudit.addAuditBookRecommended(Patron.findByPrimaryKey(getFromPatronID()).getUserID(), Patron.findByPrimaryKey(getToPatronID()).getUserID(), getBibID(), getRecommendationID());
                this.setAuditID(qa.getAuditID());
                this.setQuestAudit(qa);
                // With no date on the recommendation, the audit keeps the date it was created
                // with.
                if (dateAdded != null) {
                    // keep the audit's date the same as the recommendation's date added
                    qa.setDateAdded(dateAdded);
                    EJBHelper.update(qa);
                }
            } catch (FinderException ex) {
                // no audit to write
            }
        }
    }

    @Override
    public void remove() {
        // Any exception is swallowed, so removing an unsaved or already deleted recommendation has
        // no visible effect.
        try {
            Recommendation.findByPrimaryKey(this.getRecommendationID()).remove();
        } catch (Exception ex) {
        }
    }

    public void reloadFromEntity() throws Exception {
        Recommendation rec = Recommendation.findByPrimaryKey(this.getRecommendationID());
        this.initialize(rec);
    }

    public Long getPrimaryKey() {
        return getRecommendationID();
    }

    @Override
    public String getCleanupName() {
        return "Recommendation";
    }

    /**
     * Each element is a separate default instance that has not been persisted. A count of 0 gives
     * an empty array, and a negative count throws NegativeArraySizeException.
     */
    public static TestRecommendation[] createArray(int numberOfItems) {
        TestRecommendation[] rec = new TestRecommendation[numberOfItems];
        for (int x = 0; x < numberOfItems; x++) {
            rec[x] = TestRecommendation.getInstance();
        }
        return rec;
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * Set only by add, when it creates an audit.
     */
    private Long auditID;

    public Long getAuditID() {
        return auditID;
    }

    public void setAuditID(Long auditID) {
        this.auditID = auditID;
    }

    private QuestAudit questAudit;

    public QuestAudit getQuestAudit() {
        return questAudit;
    }

    public void setQuestAudit(QuestAudit questAudit) {
        this.questAudit = questAudit;
    }
}
