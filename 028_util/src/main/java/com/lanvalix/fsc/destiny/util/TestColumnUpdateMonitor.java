package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Watches a table for the columns that change: add() and clearUpdatedColumns() take a snapshot of
 * its rows, and the updated columns are those whose value (in its text form) differs since then in
 * a row that is still there (rows are matched by their primary key). Column names count without regard to case;
 * the ignored columns never count.
 */
public class TestColumnUpdateMonitor implements ITestWrapper {
    private final String tableName;
    private final Set<String> ignoredColumns = new HashSet<String>();
    private Map<String, Map<String, Object>> snapshot;

    public TestColumnUpdateMonitor(String tableName, String[] ignoredColumns) {
        this.tableName = tableName;
        for (String column : ignoredColumns) {
            this.ignoredColumns.add(column.toUpperCase(Locale.ENGLISH));
        }
    }

    public void add(Long siteID, Connection conn) throws Exception {
        clearUpdatedColumns();
    }

    /** Takes a new snapshot: the columns changed so far no longer count. */
    public void clearUpdatedColumns() throws SQLException {
        snapshot = readRows();
    }

    /** @return the names (upper case) of the columns changed since the snapshot */
    public Set<String> getUpdatedColumns() throws SQLException {
        Set<String> updated = new TreeSet<String>();
        Map<String, Map<String, Object>> now = readRows();
        for (Map.Entry<String, Map<String, Object>> row : now.entrySet()) {
            Map<String, Object> before = snapshot.get(row.getKey());
            if (before == null) {
                continue;
            }
            for (Map.Entry<String, Object> column : row.getValue().entrySet()) {
                Object old = before.get(column.getKey());
                if (old == null ? column.getValue() != null : !old.equals(column.getValue())) {
                    updated.add(column.getKey());
                }
            }
        }
        return updated;
    }

    public int getNumColumnsUpdated() throws SQLException {
        return getUpdatedColumns().size();
    }

    public boolean isColumnUpdated(String column) throws SQLException {
        return getUpdatedColumns().contains(column.toUpperCase(Locale.ENGLISH));
    }

    private Map<String, Map<String, Object>> readRows() throws SQLException {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            Set<String> keyColumns = primaryKey(conn);
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM " + tableName);
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, Map<String, Object>> rows = new HashMap<String, Map<String, Object>>();
            while (rs.next()) {
                StringBuilder key = new StringBuilder();
                Map<String, Object> values = new HashMap<String, Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String column = meta.getColumnName(i).toUpperCase(Locale.ENGLISH);
                    Object value = rs.getString(i);
                    if (keyColumns.isEmpty() ? i == 1 : keyColumns.contains(column)) {
                        key.append(value).append('\n');
                    }
                    if (!ignoredColumns.contains(column)) {
                        values.put(column, value);
                    }
                }
                rows.put(key.toString(), values);
            }
            return rows;
        }
        finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
    }

    private Set<String> primaryKey(Connection conn) throws SQLException {
        Set<String> columns = new HashSet<String>();
        DatabaseMetaData meta = conn.getMetaData();
        for (String name : new String[] { tableName, tableName.toUpperCase(Locale.ENGLISH) }) {
            ResultSet rs = meta.getPrimaryKeys(null, null, name);
            try {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME").toUpperCase(Locale.ENGLISH));
                }
            }
            finally {
                DbUtil.closeNoThrow(rs);
            }
            if (!columns.isEmpty()) {
                break;
            }
        }
        return columns;
    }

    /** Nothing is stored: the snapshot goes with the object. */
    public void remove() {
        snapshot = null;
    }

    public void reloadFromEntity() {
    }

    public String getCleanupName() {
        return "column update monitor of " + tableName;
    }

    public boolean isDistrictObject() {
        return true;
    }
}
