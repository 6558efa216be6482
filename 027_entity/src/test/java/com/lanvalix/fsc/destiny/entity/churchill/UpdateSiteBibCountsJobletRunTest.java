package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The periodic joblets: UpdateSiteBibCountsJoblet, run as the job service runs it directly, hands the
 * pending site/bib counts to the database procedure in blocks of CHUNK_SIZE sequence numbers; on an
 * in-memory H2 database whose procedure records its calls.
 */
public class UpdateSiteBibCountsJobletRunTest extends TestCase {

    static {
        DefaultDistrictContextManager.useAsContextManager();
    }

    private static final List<Long> chunkCalls = new ArrayList<Long>();

    /** The database procedure UpdateHitlistInformationChunk of the test database. */
    public static void updateHitlistInformationChunk(long maximumSequence) {
        chunkCalls.add(Long.valueOf(maximumSequence));
    }

    private Connection conn;

    protected void setUp() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:sitebibcounts", "sa", "");
        conn.createStatement().execute("CREATE TABLE PendingSiteBibCounts (Sequence BIGINT)");
        conn.createStatement().execute("CREATE ALIAS UpdateHitlistInformationChunk FOR '"
            + UpdateSiteBibCountsJobletRunTest.class.getName() + ".updateHitlistInformationChunk'");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        chunkCalls.clear();
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        System.clearProperty(UpdateSiteBibCountsJoblet.CHUNK_SIZE_KEY);
        conn.createStatement().execute("DROP ALL OBJECTS");
        conn.close();
    }

    public void testPendingCountsGoToTheDatabaseInChunks() throws Exception {
        for (int sequence = 11; sequence <= 260; sequence++) {
            conn.createStatement().execute("INSERT INTO PendingSiteBibCounts VALUES (" + sequence + ")");
        }
        System.setProperty(UpdateSiteBibCountsJoblet.CHUNK_SIZE_KEY, "100");

        new UpdateSiteBibCountsJoblet().run(false);

        assertEquals("[111, 211, 260]", chunkCalls.toString());
    }

    public void testNothingPendingCallsNothing() throws Exception {
        new UpdateSiteBibCountsJoblet().run(false);
        assertEquals(0, chunkCalls.size());
    }
}
