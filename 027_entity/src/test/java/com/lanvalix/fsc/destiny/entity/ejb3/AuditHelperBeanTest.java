package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import junit.framework.TestCase;

/**
 * The audit job: the circulation code writes pending audit records, numbered from SeqTable, and
 * archive rows for things no longer in the live tables; on an in-memory H2 database, which the
 * application login reaches through DbUtil's own connection (JDBC_URL).
 */
public class AuditHelperBeanTest extends TestCase {

    private static final String URL = "jdbc:h2:mem:audit;DB_CLOSE_DELAY=-1";

    private Connection conn;

    protected void setUp() throws Exception {
        conn = DriverManager.getConnection(URL, "sa", "");
        Statement stmt = conn.createStatement();
        stmt.execute("CREATE USER IF NOT EXISTS " + DbUtilCommon.CIRCCATADMIN_LOGIN + " PASSWORD '"
            + DbUtilCommon.CIRCCATADMIN_PASSWORD.replace("'", "''") + "' ADMIN");
        stmt.execute("CREATE TABLE SeqTable (SeqName VARCHAR(50), CurrentValue BIGINT)");
        stmt.execute("INSERT INTO SeqTable VALUES ('sAuditID', 500), ('sCircTypeID', 70)");
        stmt.execute("CREATE TABLE PendingAudit (AuditID BIGINT, Created TIMESTAMP, TransType INT, TransModifier INT,"
            + " CopyID BIGINT, PatronID BIGINT, DateDue TIMESTAMP, OriginatorUserID BIGINT, CopyStatus BIGINT,"
            + " PatronEmpowered BOOLEAN, Amount BIGINT, CurrencyUnitID BIGINT)");
        stmt.execute("CREATE TABLE CircType (CircTypeID BIGINT)");
        stmt.execute("CREATE TABLE CircTypeArchive (CircTypeID BIGINT, CircTypeDescription VARCHAR(100), CircTypeSortKey VARCHAR(100))");
        System.setProperty(DbUtilCommon.SERVER_PROPERTY_JDBC_URL, URL);
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        System.clearProperty(DbUtilCommon.SERVER_PROPERTY_JDBC_URL);
        conn.createStatement().execute("DROP ALL OBJECTS");
        conn.close();
    }

    public void testPendingAuditsTakeTheirNumbersAndTheDueDateThatWins() throws Exception {
        Patron patron = new Patron();
        patron.setPatronID(Long.valueOf(9));
        Copy copy = new Copy();
        Timestamp copyDue = Timestamp.valueOf("2026-03-01 12:00:00");
        copy.setDateDue(copyDue);
        Timestamp originalDue = Timestamp.valueOf("2026-02-01 12:00:00");
        AuditHelperBean bean = new AuditHelperBean();

        Long first = bean.createPendingAudit(patron, copy, 1, 0, 3L, true, Long.valueOf(4), 0L, null, Long.valueOf(250), null);
        Long second = bean.createPendingAudit(copy, 2, 0, 3L, false, null, 0L, originalDue, null, null);

        assertEquals(Long.valueOf(500), first);
        assertEquals(Long.valueOf(501), second);
        ResultSet rs = conn.createStatement().executeQuery(
            "SELECT AuditID, PatronID, DateDue, Amount, OriginatorUserID FROM PendingAudit ORDER BY AuditID");
        assertTrue(rs.next());
        assertEquals(9L, rs.getLong(2));
        assertEquals(copyDue, rs.getTimestamp(3));
        assertEquals(250L, rs.getLong(4));
        assertTrue(rs.next());
        assertNull("no patron", rs.getObject(2));
        assertEquals("the original due date wins over the copy's", originalDue, rs.getTimestamp(3));
        assertFalse(rs.next());
        assertEquals(502L, DbUtil.getQueryCount(conn, "SELECT CurrentValue FROM SeqTable WHERE SeqName = 'sAuditID'"));
    }

    public void testACircTypeArchiveIsReusedUntilTheCircTypeIsLiveAgain() throws Exception {
        AuditHelperBean bean = new AuditHelperBean();

        Long created = bean.findOrCreateCircTypeArchiveForCircTypeThatDoesNotExistInTheRealCircTypeTable("Reference");
        assertEquals(Long.valueOf(70), created);
        assertEquals(created, bean.findOrCreateCircTypeArchiveForCircTypeThatDoesNotExistInTheRealCircTypeTable("Reference"));

        conn.createStatement().execute("INSERT INTO CircType VALUES (70)");
        assertEquals(Long.valueOf(71), bean.findOrCreateCircTypeArchiveForCircTypeThatDoesNotExistInTheRealCircTypeTable("Reference"));
    }
}
