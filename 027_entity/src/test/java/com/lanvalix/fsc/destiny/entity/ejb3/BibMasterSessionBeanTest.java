package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import junit.framework.TestCase;

/**
 * The bib master maintenance job: merging a title into the one kept moves its copies in chunks of
 * MERGE_BIBS_COPY_BATCH_COUNT, one mergeCopies call a chunk until a call moves none, as the merge
 * facade calls the session bean; on an in-memory H2 database in SQL Server mode.
 */
public class BibMasterSessionBeanTest extends TestCase {

    private Connection conn;

    protected void setUp() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:mergebibs;MODE=MSSQLServer", "sa", "");
        conn.createStatement().execute("CREATE TABLE Copy (CopyID BIGINT, BibID BIGINT)");
        conn.createStatement().execute("INSERT INTO Copy VALUES (11, 9), (12, 9), (13, 9), (14, 9), (15, 9), (21, 8)");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        System.setProperty(BibMasterSessionBean.PROPERTY_MERGE_BIBS_COPY_BATCH_COUNT, "2");
    }

    protected void tearDown() throws Exception {
        System.clearProperty(BibMasterSessionBean.PROPERTY_MERGE_BIBS_COPY_BATCH_COUNT);
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        conn.createStatement().execute("DROP ALL OBJECTS");
        conn.close();
    }

    public void testMergeMovesTheCopiesChunkByChunk() throws Exception {
        BibMasterSessionBean bean = new BibMasterSessionBean();
        StringBuilder moved = new StringBuilder();
        int count;
        do {
            count = bean.mergeCopies(Long.valueOf(7), Long.valueOf(9), "merge 9 into 7:");
            moved.append(count).append(' ');
        } while (count > 0);
        assertEquals("2 2 1 0 ", moved.toString());

        ResultSet rs = conn.createStatement().executeQuery("SELECT BibID, COUNT(*) FROM Copy GROUP BY BibID ORDER BY BibID");
        assertTrue(rs.next());
        assertEquals(7L, rs.getLong(1));
        assertEquals(5, rs.getInt(2));
        assertTrue(rs.next());
        assertEquals("another title's copies stay", 8L, rs.getLong(1));
        assertFalse(rs.next());
    }
}
