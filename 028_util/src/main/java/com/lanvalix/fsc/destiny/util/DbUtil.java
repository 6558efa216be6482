package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * JDBC helpers of the server on top of DbUtilCommon: the district's JDBC url, the SeqTable
 * sequences and a few single-value queries.
 */
public class DbUtil extends DbUtilCommon {

    public static final String PROPERTY_DB_PORT = "db.port";

    /** SQL Server errors for a duplicate key in a unique index (2601) or constraint (2627). */
    public static final int SQL_DUPLICATE_INDEX_ERROR = 2601;
    public static final int SQL_DUPLICATE_CONSTRAINT_ERROR = 2627;

    private static final Pattern UNIQUE_IDENTIFIER =
        Pattern.compile("\\{?[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\}?");

    /** Only one thread at a time takes numbers, so no two callers get the same one. */
    private static final Object SEQ_TOKEN = new Object();

    protected DbUtil() {
    }

    /**
     * @return the JDBC url of the current district's database (the configured default when the
     *         thread has no district); a set JDBC_URL names the database outright.
     */
    public static String getJDBCUrl() {
        String configured = System.getProperty(SERVER_PROPERTY_JDBC_URL);
        if (configured != null) {
            return configured;
        }
        UserContext context = UserContext.getMyThreadUserContext();
        if (context == null || context.getDistrictContext() == null) {
            return MSSQL_LOCAL;
        }
        return buildJDBCURL(DB_HOST, System.getProperty(PROPERTY_DB_PORT, "1433"), DB_INSTANCE,
                            context.getDistrictContext().getDbName());
    }

    /** @return a new connection with the application login, for tests and tools. */
    public static Connection getCircCatAdminConnectionForTesting() throws SQLException {
        return getConnection(getJDBCUrl(), CIRCCATADMIN_LOGIN, CIRCCATADMIN_PASSWORD);
    }

    /** @return a new connection with the server administrator's login, for tests and tools. */
    public static Connection getSaConnectionForTesting() throws SQLException {
        return getSaConnectionForTesting(true);
    }

    /**
     * @param useConnectionWrapper false hands out the driver's own connection, not the wrapped one
     * @return a new connection with the server administrator's login, for tests and tools
     */
    public static Connection getSaConnectionForTesting(boolean useConnectionWrapper) throws SQLException {
        return useConnectionWrapper ? getConnection(getJDBCUrl(), SQL_SA_LOGIN, SQL_SA_PASSWORD)
            : getConnectionNoWrapper(null, getJDBCUrl(), SQL_SA_LOGIN, SQL_SA_PASSWORD);
    }

    /** @return the next number of the named sequence in SeqTable. */
    public static Long getNextSEQ(String seqName) throws BaseException {
        return getNextSEQRange(seqName, 1);
    }

    /**
     * Takes count numbers of the named sequence at once. SeqTable.currentValue holds the next
     * number to hand out.
     *
     * @return the first of them
     */
    public static Long getNextSEQRange(String seqName, int count) throws BaseException {
        synchronized (SEQ_TOKEN) {
            Connection conn = null;
            PreparedStatement update = null;
            PreparedStatement select = null;
            ResultSet rs = null;
            try {
                conn = getCircCatAdminConnectionForTesting();
                conn.setAutoCommit(false);
                update = conn.prepareStatement("UPDATE SeqTable SET currentValue = currentValue + ? WHERE seqName = ?");
                update.setInt(1, count);
                update.setString(2, seqName);
                if (update.executeUpdate() != 1) {
                    throw new BaseException("No sequence " + seqName + " in SeqTable");
                }
                select = conn.prepareStatement("SELECT currentValue FROM SeqTable WHERE seqName = ?");
                select.setString(1, seqName);
                rs = select.executeQuery();
                rs.next();
                long last = rs.getLong(1);
                conn.commit();
                return Long.valueOf(last - count);
            } catch (SQLException ex) {
                try {
                    if (conn != null) {
                        conn.rollback();
                    }
                } catch (SQLException ignore) {
                    // the connection is closed below
                }
                throw new BaseException("Failed to take " + count + " of sequence " + seqName, ex);
            } finally {
                closeNoThrow(rs);
                closeNoThrow(select);
                closeNoThrow(update);
                closeNoThrow(conn);
            }
        }
    }

    /** @return the table's column names, lower-cased, by their 1-based position */
    public static Map<Integer, String> getTableColumnMap(Connection conn, String tableName) throws BaseException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0");
            ResultSetMetaData meta = rs.getMetaData();
            Map<Integer, String> columns = new HashMap<Integer, String>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.put(Integer.valueOf(i), meta.getColumnName(i).toLowerCase());
            }
            return columns;
        } catch (SQLException ex) {
            throw new BaseException("Could not read the columns of " + tableName, ex);
        } finally {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }
    }

    /** @return true when a duplicate key in a unique index or constraint lies under ex. */
    public static boolean isDuplicateException(Throwable ex) {
        for (Throwable t = ex; t != null; t = BaseException.next(t)) {
            if (t instanceof SQLException) {
                int code = ((SQLException) t).getErrorCode();
                if (code == SQL_DUPLICATE_INDEX_ERROR || code == SQL_DUPLICATE_CONSTRAINT_ERROR) {
                    return true;
                }
            }
            String message = t.getMessage();
            if (message != null && (message.contains("duplicate key") || message.contains("Violation of PRIMARY KEY")
                                    || message.contains("Violation of UNIQUE KEY"))) {
                return true;
            }
            if (BaseException.next(t) == t) {
                break;
            }
        }
        return false;
    }

    /** @return the first column of the first row as a Long, null when there is no row or it is NULL. */
    public static Long getQueryLong(Connection conn, String sql) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (!rs.next()) {
                return null;
            }
            long value = rs.getLong(1);
            return rs.wasNull() ? null : Long.valueOf(value);
        } finally {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }
    }

    /** @return the first column of the first row as a boolean, false when there is no row. */
    public static boolean getQueryBoolean(Connection conn, String sql) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            return rs.next() && rs.getBoolean(1);
        } finally {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }
    }

    /** @return true when the table has no rows. */
    public static boolean isTableEmpty(Connection conn, String tableName) throws SQLException {
        return !getQueryHasNext(conn, "SELECT TOP 1 1 FROM " + tableName);
    }

    /** @return true when the text is a GUID (a SQL Server uniqueidentifier). */
    public static boolean isUniqueIdentifier(String text) {
        return text != null && UNIQUE_IDENTIFIER.matcher(text.trim()).matches();
    }

    /** @return true when the collation name is a case-insensitive one (…_CI_…). */
    public static boolean isCaseInsensitiveCollationProperty(String collation) {
        return collation != null && collation.toUpperCase().contains("_CI_");
    }
}
