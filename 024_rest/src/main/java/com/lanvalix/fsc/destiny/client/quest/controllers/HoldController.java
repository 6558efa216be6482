package com.lanvalix.fsc.destiny.client.quest.controllers;

import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronTypeSpecs;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.QuestJSONObject;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.common.DbUtilCommon;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Places the logged-in patron's holds on a title, one a copy wanted (a teacher may hold several copies of a class
 * set). The answer holds the "holdMessage" and "errors" lists that the page or app shows.
 */
public class HoldController
{
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private SessionStoreProxy store;

    public void setStore(SessionStoreProxy store)
    {
        this.store = store;
    }

    /**
     * @param quantity how many copies the patron wants, as text
     */
    public QuestJSONObject HoldGranter(Long bibID, String quantity) throws BaseException
    {
        QuestJSONObject answer = new QuestJSONObject();
        List<String> messages = new ArrayList<String>();
        List<String> errors = new ArrayList<String>();
        answer.put("holdMessage", messages);
        answer.put("errors", errors);
        Long patronID = store.getLoggedInPatronID();
        int wanted;
        try {
            wanted = Integer.parseInt(quantity.trim());
        } catch (RuntimeException ex) {
            wanted = 0;
        }
        if (patronID == null) {
            errors.add("Log in to place a hold.");
            return answer;
        }
        if (wanted < 1) {
            errors.add("The number of copies to hold must be at least 1.");
            return answer;
        }
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT COUNT(*) FROM Copy WHERE BibID = ? AND SiteID = ? AND HideFromPatron = ? AND Status <> ?");
            stmt.setLong(1, bibID.longValue());
            stmt.setLong(2, store.getSiteID().longValue());
            stmt.setBoolean(3, false);
            stmt.setLong(4, CopySpecs.STATUS_LOST);
            rs = stmt.executeQuery();
            int holdable = rs.next() ? rs.getInt(1) : 0;
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            stmt = conn.prepareStatement("SELECT COUNT(*) FROM Hold WHERE BibID = ? AND PatronID = ?");
            stmt.setLong(1, bibID.longValue());
            stmt.setLong(2, patronID.longValue());
            rs = stmt.executeQuery();
            int held = rs.next() ? rs.getInt(1) : 0;
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            if (holdable - held < wanted) {
                errors.add("Only " + Math.max(0, holdable - held) + " more copies of this title can be held.<br/>No hold was placed.");
                return answer;
            }
            long expireDays = PatronTypeSpecs.DEFAULT_PENDING_HOLD_EXPIRE;
            long priority = PatronTypeSpecs.DEFAULT_PRIORITY;
            stmt = conn.prepareStatement("SELECT pt.PendingHoldExpire, pt.DefaultPriority FROM SitePatron sp JOIN PatronType pt"
                + " ON pt.PatronTypeID = sp.PatronTypeID WHERE sp.PatronID = ? AND sp.SiteID = ?");
            stmt.setLong(1, patronID.longValue());
            stmt.setLong(2, store.getSiteID().longValue());
            rs = stmt.executeQuery();
            if (rs.next()) {
                expireDays = rs.getLong(1);
                priority = rs.getLong(2);
            }
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            rs = null;
            long now = System.currentTimeMillis();
            stmt = conn.prepareStatement("INSERT INTO Hold (HoldID, SiteID, PatronID, BibID, Type, IsReady, Priority, DatePlaced, ExpireDate,"
                + " DeliveryMethod, DistrictHold, AutoFulfill, PulledStatus, Approved) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            for (int i = 0; i < wanted; i++) {
                stmt.setLong(1, DbUtil.getNextSEQ("sHoldID").longValue());
                stmt.setLong(2, store.getSiteID().longValue());
                stmt.setLong(3, patronID.longValue());
                stmt.setLong(4, bibID.longValue());
                stmt.setLong(5, HoldSpecs.HOLD_TYPE_TITLE);
                stmt.setLong(6, HoldSpecs.HOLD_STATUS_NOT_READY);
                stmt.setLong(7, priority);
                stmt.setTimestamp(8, new Timestamp(now));
                stmt.setTimestamp(9, new Timestamp(now + expireDays * DAY_MILLIS));
                stmt.setLong(10, HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP);
                stmt.setBoolean(11, false);
                stmt.setBoolean(12, false);
                stmt.setLong(13, HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED);
                stmt.setBoolean(14, true);
                stmt.executeUpdate();
            }
            messages.add(wanted == 1 ? "Your hold has been placed." : "Your holds on " + wanted + " copies have been placed.");
            return answer;
        } catch (SQLException ex) {
            throw new BaseException("Failed to place the holds of patron " + patronID + " on title " + bibID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }
}
