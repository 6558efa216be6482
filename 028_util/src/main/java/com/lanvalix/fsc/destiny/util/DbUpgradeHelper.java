package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database work of the upgrade steps, done through the caller's connection (and so in its transaction).
 */
public final class DbUpgradeHelper {

    private DbUpgradeHelper() {
    }

    /** @return the next number of the named sequence in SeqTable (whose currentValue holds the next number to hand out) */
    public static Long getNextID(Connection conn, String seqName) throws BaseException {
        PreparedStatement update = null;
        PreparedStatement select = null;
        ResultSet rs = null;
        try {
            update = conn.prepareStatement("UPDATE SeqTable SET currentValue = currentValue + 1 WHERE seqName = ?");
            update.setString(1, seqName);
            if (update.executeUpdate() != 1) {
                throw new SQLException("No sequence " + seqName + " in SeqTable");
            }
            select = conn.prepareStatement("SELECT currentValue FROM SeqTable WHERE seqName = ?");
            select.setString(1, seqName);
            rs = select.executeQuery();
            rs.next();
            return Long.valueOf(rs.getLong(1) - 1);
        }
        catch (SQLException ex) {
            throw new BaseException("Could not take the next number of sequence " + seqName, ex);
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, select, null);
            DbUtilCommon.closeNoThrow(update);
        }
    }
}
