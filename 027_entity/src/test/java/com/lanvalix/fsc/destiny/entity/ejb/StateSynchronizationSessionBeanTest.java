package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.data.MergeBibParameters;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.statesync.StateSyncParameters;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The state-sync insert job: the session bean queues an event with its modified-field mask and its
 * parameters, which the queue reader rebuilds from their XML; on an in-memory H2 database.
 */
public class StateSynchronizationSessionBeanTest extends TestCase {

    private Connection conn;

    protected void setUp() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:statesync", "sa", "");
        conn.createStatement().execute(
            "CREATE TABLE StateSyncQueue (ID BIGINT, EventType INT, ModifiedFields VARBINARY(100), SyncParameters CLOB)");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        conn.createStatement().execute("DROP TABLE StateSyncQueue");
        conn.close();
    }

    public void testAddSyncEventQueuesTheEventWithItsParameters() throws Exception {
        MergeBibParameters params = new MergeBibParameters();
        params.setBestBibID(Long.valueOf(42));
        params.setMergeBibIDs(new ArrayList<Long>(Arrays.asList(Long.valueOf(7), Long.valueOf(8))));
        byte[] mask = { 5, 1 };

        new StateSynchronizationSessionBean().addSyncEvent(Long.valueOf(3), 2, mask, params);

        ResultSet rs = conn.createStatement().executeQuery("SELECT ID, EventType, ModifiedFields, SyncParameters FROM StateSyncQueue");
        assertTrue(rs.next());
        assertEquals(3L, rs.getLong(1));
        assertEquals(2, rs.getInt(2));
        assertTrue(Arrays.equals(mask, rs.getBytes(3)));
        MergeBibParameters read = (MergeBibParameters) StateSyncParameters.buildParamsFromXML(MergeBibParameters.class, rs.getString(4));
        assertEquals(Long.valueOf(42), read.getBestBibID());
        assertEquals(params.getMergeBibIDs(), read.getMergeBibIDs());
        assertFalse(rs.next());
    }

    public void testAFailedInsertIsABaseException() throws Exception {
        conn.createStatement().execute("DROP TABLE StateSyncQueue");
        try {
            new StateSynchronizationSessionBean().addSyncEvent(Long.valueOf(3), 2, new byte[0], new MergeBibParameters());
            fail("no queue table");
        } catch (BaseException expected) {
        } finally {
            conn.createStatement().execute("CREATE TABLE StateSyncQueue (ID BIGINT)");
        }
    }
}
