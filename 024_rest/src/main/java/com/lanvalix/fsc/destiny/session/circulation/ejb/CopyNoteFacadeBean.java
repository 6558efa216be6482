package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyNote;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyNoteVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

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
public class CopyNoteFacadeBean extends SessionBase implements CopyNoteFacade, CopyNoteFacadeLocal
{
    @Override
    public List<CopyNoteVO> getNotes(Long copyID, boolean forCheckin) throws BaseException
    {
        List<CopyNoteVO> notes = new ArrayList<CopyNoteVO>();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT CopyNoteID, NoteText, Urgent, Updated FROM CopyNote WHERE CopyID = ?"
                + (forCheckin ? " AND Urgent = ?" : "") + " ORDER BY Updated DESC, CopyNoteID DESC");
            stmt.setLong(1, copyID.longValue());
            if (forCheckin) {
                stmt.setBoolean(2, true);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                CopyNoteVO note = CopyNote.getBlankVO();
                note.setCopyNoteID(Long.valueOf(rs.getLong(1)));
                note.setCopyID(copyID);
                note.setNoteText(rs.getString(2));
                note.setUrgent(rs.getBoolean(3));
                note.setUpdated(rs.getTimestamp(4));
                notes.add(note);
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the notes of copy " + copyID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return notes;
    }
}
