/*
 * Stateless session bean that queues state synchronization events by inserting one StateSyncQueue
 * row for each addSyncEvent call. It runs under a required transaction, so the insert joins the
 * caller's transaction when one exists and otherwise starts a new one.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.statesync.StateSyncParameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class StateSynchronizationSessionBean extends SessionBase 
    implements StateSynchronizationSession, StateSynchronizationSessionLocal  {

    private static final DestinyLogger logger = 
            new DestinyLogger ("statesynchronization", StateSynchronizationSessionBean.class);

    @Override
    public void addSyncEvent(Long primaryKey, int eventType, byte[] modifiedFields, StateSyncParameters params) 
            throws BaseException {

        Connection conn = null;
        PreparedStatement stmnt = null;

        try {
            conn = new PooledConnection();
            String sql = "INSERT INTO StateSyncQueue (ID, EventType, ModifiedFields, SyncParameters) VALUES (?,?,?,?)";
            stmnt = conn.prepareStatement(sql);
            // A null primaryKey fails when it is unboxed, throwing a NullPointerException that the
            // SQLException handler does not catch.
            stmnt.setLong(1, primaryKey);
            stmnt.setInt(2, eventType);
            stmnt.setBytes(3, modifiedFields);
            // The parameters are stored as text through their toString output.
            stmnt.setString(4, params.toString());

            stmnt.executeUpdate();

        } catch (SQLException sqle) {
            // SQL errors are rethrown as BaseException with a message that lists the event values.
            throw new BaseException("Could not insert into StateSyncQueue :"+primaryKey+", "
                    +eventType+", "
                    +String.valueOf(modifiedFields)+", "
                    +params.toString());
        } finally {
            // Closes the connection on both the success path and the failure path.
            DbUtil.closeNoThrow (conn);
        }

    }
                
}
