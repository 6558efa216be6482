package com.lanvalix.fsc.destiny.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL Server's catalog functions that the code's SQL calls, for the H2 database that stands in for
 * SQL Server (schema.sql makes them H2 functions): object_id('[schema].[name]') is the ID of the
 * table or view of that name in that schema (dbo when none is named), or null; OBJECTPROPERTY(id,
 * 'IsUserTable') is 1 for a table and 0 for a view.
 */
public final class SqlServerCatalog {

    private SqlServerCatalog() {
    }

    public static Integer objectId(Connection conn, String name) throws SQLException {
        if (name == null) {
            return null;
        }
        String[] parts = name.replace("[", "").replace("]", "").split("\\.");
        String table = parts[parts.length - 1];
        String schema = parts.length > 1 ? parts[parts.length - 2] : "dbo";
        PreparedStatement stmt = conn.prepareStatement("SELECT id FROM dbo.sysobjects WHERE UPPER(name) = UPPER(?)"
            + " AND UPPER(SchemaName) = UPPER(?)");
        try {
            stmt.setString(1, table);
            stmt.setString(2, schema);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? Integer.valueOf(rs.getInt(1)) : null;
        } finally {
            stmt.close();
        }
    }

    public static Integer objectProperty(Connection conn, Integer id, String property) throws SQLException {
        if (id == null || !"IsUserTable".equalsIgnoreCase(property)) {
            return null;
        }
        PreparedStatement stmt = conn.prepareStatement("SELECT xtype FROM dbo.sysobjects WHERE id = ?");
        try {
            stmt.setInt(1, id.intValue());
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? Integer.valueOf("U".equals(rs.getString(1)) ? 1 : 0) : null;
        } finally {
            stmt.close();
        }
    }
}
