package com.lanvalix.fsc.destiny.session.common;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import junit.framework.Test;

/**
 * The set-up of the tests of the digital content (DCPI) and the title services that show it: the
 * session layer's set-up, plus the site's reading program flags that those services show.
 */
public class DCPITestSetup extends BaseTestSetup {

    public DCPITestSetup(Test test) {
        super(test);
    }

    /** @return the user ID of the site's administrator */
    public static Long getSiteAdminUserID(Long siteID) throws Exception {
        return TestPatron.getSiteAdmin(siteID).getUserID();
    }

    /** Turns the site's Accelerated Reader quizzes on or off. */
    public static void setUseAcceleratedReader(Connection conn, Long siteID, boolean use) throws SQLException {
        setSiteFlag(conn, "UPDATE ConfigSite SET useAcceleratedReader = ? WHERE siteID = ?", siteID, use);
    }

    /** Turns the site's Reading Counts quizzes on or off. */
    public static void setUseReadingCounts(Connection conn, Long siteID, boolean use) throws SQLException {
        setSiteFlag(conn, "UPDATE ConfigSite SET useReadingCounts = ? WHERE siteID = ?", siteID, use);
    }

    private static void setSiteFlag(Connection conn, String sql, Long siteID, boolean value) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.setBoolean(1, value);
            stmt.setLong(2, siteID.longValue());
            stmt.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
        EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite");
    }
}
