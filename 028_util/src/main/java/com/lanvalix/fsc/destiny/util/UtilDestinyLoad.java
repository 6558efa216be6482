package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.CalendarHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stock data of a new site that needs no entity: its calendar years.
 */
public final class UtilDestinyLoad {

    private UtilDestinyLoad() {
    }

    /**
     * Creates the site's calendar for the year (one Calendar row a day), unless it has one, with
     * the site's default days open and opening and closing times (ConfigSite).
     */
    public static void loadStockYear(Connection conn, Long siteID, int year) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String daysOpen = null;
        Timestamp opening = null;
        Timestamp closing = null;
        try {
            stmt = conn.prepareStatement("SELECT DefaultDaysOpen, DefaultOpeningTime, DefaultClosingTime FROM ConfigSite WHERE SiteID = ?");
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            if (rs.next()) {
                daysOpen = rs.getString(1);
                opening = rs.getTimestamp(2);
                closing = rs.getTimestamp(3);
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        if (daysOpen == null || daysOpen.length() < 7) {
            daysOpen = "COOOOOC";
        }
        if (opening == null) {
            opening = Timestamp.valueOf("2000-01-01 08:00:00");
        }
        if (closing == null) {
            closing = Timestamp.valueOf("2000-01-01 16:00:00");
        }
        CalendarHelper.createYear(conn, siteID, year, daysOpen, opening, closing);
    }
}
