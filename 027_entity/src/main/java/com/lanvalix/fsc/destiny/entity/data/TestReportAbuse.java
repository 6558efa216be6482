/*
 * Builds abuse-report test objects that point at either a recommendation or a conversation, then
 * persists, reloads and deletes them. Each getInstance variant stamps the current time as the
 * creation date and sets the reporting user. add stamps the site ID and refuses to create a report
 * that has neither target ID. removeAllAbuses clears the whole table outside the per-object
 * cleanup path.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ReportAbuse;
import com.lanvalix.fsc.destiny.entity.ejb3.ReportAbuseVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestReportAbuse extends ReportAbuseVO implements ITestWrapper {

    /**
     * Sets no target, so the caller must set a conversation ID or a recommendation ID before add,
     * or the assertion in add fails.
     */
    public static TestReportAbuse getInstance(Long userID) {
        TestReportAbuse tr = (TestReportAbuse) EJBHelper.getVO(TestReportAbuse.class);
        tr.setCreated(TimestampHelper.getNow());
        tr.setUserID(userID);
        return tr;
    }

    public static TestReportAbuse getInstance(Long userID, TestRecommendation rec) {
        TestReportAbuse tr = (TestReportAbuse) EJBHelper.getVO(TestReportAbuse.class);
        tr.setCreated(TimestampHelper.getNow());
        tr.setUserID(userID);
        // Copies the recommendation's current ID. If rec has not been added yet, that ID is null
        // and the report has no recommendation target.
        tr.setRecommendationID(rec.getRecommendationID());
        return tr;
    }

    public static TestReportAbuse getInstance(Long userID, TestQuestConversation tqc) {
        TestReportAbuse tr = (TestReportAbuse) EJBHelper.getVO(TestReportAbuse.class);
        tr.setCreated(TimestampHelper.getNow());
        tr.setUserID(userID);
        tr.setConversationID(tqc.getConversationID());
        return tr;
    }

    @Override
    public void add(Long siteID, java.sql.Connection conn) throws Exception {
        // The site ID comes from the caller of add, not from a factory, so it is set just before
        // create to be stored with the row.
        this.setSiteID(siteID);
        // Fails with an assertion error before anything is written when both target IDs are null.
        Assert.assertTrue("The conversation ID or the recommendation ID must not be null for a valid object", getConversationID() != null || getRecommendationID() != null);
        ReportAbuse rec = ReportAbuse.create(this);
        this.initialize(rec);
    }

    @Override
    public void remove() {
        try {
            // Errors are swallowed, so removing a report that was never added or is already gone
            // does nothing.
            ReportAbuse.findByPrimaryKey(this.getAbuseID()).remove();
        } catch (Exception ex) {
        }
    }

    public void reloadFromEntity() throws Exception {
        ReportAbuse rec = ReportAbuse.findByPrimaryKey(this.getAbuseID());
        this.initialize(rec);
    }

    public Long getPrimaryKey() {
        return getAbuseID();
    }

    @Override
    public String getCleanupName() {
        return "ReportAbuse";
    }


    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * Helper method to remove all abuses directly in the database.
     * @param conn
     * @throws java.lang.Exception
     */
    public static void removeAllAbuses(Connection conn) throws Exception {
        // Deletes every report row regardless of site, so it also removes reports that other
        // objects in the same test still refer to.
        DbUtil.executeUpdate(conn, "DELETE FROM ReportAbuse");

        // drop cached ReportAbuse entities made stale by the direct delete
        EJBHelper.invalidateEntityCache(ReportAbuse.class);
    }
}
