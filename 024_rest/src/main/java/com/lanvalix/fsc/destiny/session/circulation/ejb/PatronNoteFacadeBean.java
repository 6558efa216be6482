package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.session.circulation.data.NoteRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class PatronNoteFacadeBean extends SessionBase implements PatronNoteFacade, PatronNoteFacadeLocal
{
    @Override
    public List<NoteRecord> getNotes(SessionStoreProxy store, Long patronID, boolean mostUrgent) throws BaseException
    {
        PooledConnection conn = null;
        try {
            conn = new PooledConnection();
            return findNotes(conn, patronID, store.getSiteID(), mostUrgent);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the notes of patron " + patronID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /**
     * @return the patron's notes at the site and those of no site, newest first (the urgent ones
     *         first when mostUrgent)
     */
    public static List<NoteRecord> findNotes(Connection conn, Long patronID, Long siteID, boolean mostUrgent) throws SQLException
    {
        List<NoteRecord> notes = new ArrayList<NoteRecord>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT PatronNoteID, NoteText, Urgent FROM PatronNote WHERE PatronID = ? AND (SiteID = ? OR SiteID IS NULL)"
                + " ORDER BY " + (mostUrgent ? "Urgent DESC, " : "") + "Updated DESC, PatronNoteID DESC");
            stmt.setLong(1, patronID.longValue());
            stmt.setLong(2, siteID.longValue());
            rs = stmt.executeQuery();
            while (rs.next()) {
                notes.add(new NoteRecord(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getBoolean(3)));
            }
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
        return notes;
    }
}
