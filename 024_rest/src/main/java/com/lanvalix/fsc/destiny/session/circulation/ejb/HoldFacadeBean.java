package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldSpecs;
import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class HoldFacadeBean extends SessionBase implements HoldFacade, HoldFacadeLocal
{
    @Override
    public void placeHoldForSelf(SessionStoreProxy store, Long bibID, int holdType, int quantity) throws BaseException
    {
        Long patronID = store.getLoggedInPatronID();
        if (patronID == null) {
            throw new UnauthorizedAccessException("Only a patron who is logged in places holds for self");
        }
        if (holdType != HoldSpecs.HOLD_TYPE_TITLE) {
            throw new BaseException("A patron holds titles; copies are held at the desk");
        }
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            for (HoldForPatronValue hold : findHolds(conn, patronID)) {
                if (hold.getBibID().equals(bibID)) {
                    throw new BaseException("The patron holds title " + bibID + " already");
                }
            }
            stmt = conn.prepareStatement("SELECT pt.PendingHoldExpire FROM SitePatron sp JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID"
                + " WHERE sp.SiteID = ? AND sp.PatronID = ?");
            stmt.setLong(1, store.getSiteID().longValue());
            stmt.setLong(2, patronID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new UnauthorizedAccessException("Patron " + patronID + " doesn't belong to site " + store.getSiteID());
            }
            int expireDays = rs.getInt(1);
            for (int i = 0; i < Math.max(quantity, 1); i++) {
                Hold.create(store.getSiteID(), patronID, bibID, TimestampHelper.addDays(expireDays, true));
            }
        } catch (CreateException ex) {
            throw new BaseException("Failed to place a hold on title " + bibID, ex);
        } catch (SQLException ex) {
            throw new BaseException("Failed to place a hold on title " + bibID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    @Override
    public List<HoldForPatronValue> getAllHoldsForPatron(SessionStoreProxy store, Long patronID) throws BaseException
    {
        PooledConnection conn = null;
        try {
            conn = new PooledConnection();
            return findHolds(conn, patronID);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the holds of patron " + patronID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    @Override
    public void deleteHold(SessionStoreProxy store, Long holdID, boolean ownHoldOnly) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            if (ownHoldOnly) {
                stmt = conn.prepareStatement("DELETE FROM Hold WHERE HoldID = ? AND PatronID = ?");
                stmt.setObject(2, store.getLoggedInPatronID());
            } else {
                stmt = conn.prepareStatement("DELETE FROM Hold WHERE HoldID = ?");
            }
            stmt.setLong(1, holdID.longValue());
            if (stmt.executeUpdate() == 0 && ownHoldOnly) {
                throw new UnauthorizedAccessException("Hold " + holdID + " is not the patron's");
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to delete hold " + holdID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /** @return the patron's holds at every site, oldest first */
    public static List<HoldForPatronValue> findHolds(Connection conn, Long patronID) throws SQLException
    {
        List<HoldForPatronValue> holds = new ArrayList<HoldForPatronValue>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT h.HoldID, h.BibID, h.CopyID, b.Title, h.DatePlaced, h.ExpireDate, s.SiteShortName, s.SiteName"
                + " FROM Hold h JOIN BibMaster b ON b.BibID = h.BibID JOIN ConfigSite s ON s.SiteID = h.SiteID"
                + " WHERE h.PatronID = ? ORDER BY h.DatePlaced, h.HoldID");
            stmt.setLong(1, patronID.longValue());
            rs = stmt.executeQuery();
            while (rs.next()) {
                Long copyID = rs.getObject(3, Long.class);
                holds.add(new HoldForPatronValue(Long.valueOf(rs.getLong(1)), Long.valueOf(rs.getLong(2)), copyID, rs.getString(4),
                    rs.getTimestamp(5), rs.getTimestamp(6), HoldFacadeSpecs.getDisplayableStatus(copyID), null, rs.getString(7), rs.getString(8)));
            }
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
        return holds;
    }
}
