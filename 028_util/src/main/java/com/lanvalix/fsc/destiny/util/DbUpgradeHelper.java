package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;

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

    /** Runs the statement with the values as its parameters. */
    private static void update(Connection conn, String sql, Object... values) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
        finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /** Deletes the rows of the table whose column holds the ID (nothing for null). */
    private static void removeWhere(Connection conn, String table, String column, Long id) throws SQLException {
        if (id != null) {
            update(conn, "DELETE FROM " + table + " WHERE " + column + " = ?", id);
        }
    }

    /** @return the ID of a new site of the name (its short name too) */
    public static Long addSite(Connection conn, String siteName) throws SQLException {
        Long siteID = getNextID(conn, "sSiteID");
        update(conn, "INSERT INTO ConfigSite (SiteID, SiteName, SiteShortName) VALUES (?, ?, ?)", siteID, siteName, siteName);
        return siteID;
    }

    public static void removeSite(Connection conn, Long siteID) throws SQLException {
        removeWhere(conn, "ConfigSite", "SiteID", siteID);
    }

    /** @return the ID of a new title (a book) with no MARC record */
    public static Long addBib(Connection conn) throws SQLException {
        Long bibID = getNextID(conn, "sBibID");
        update(conn, "INSERT INTO BibMaster (BibID, BibType, Title) VALUES (?, ?, ?)", bibID, Integer.valueOf(0), "Title " + bibID);
        return bibID;
    }

    /** Removes the title and its rows at the sites. */
    public static void removeBib(Connection conn, Long bibID) throws SQLException {
        removeWhere(conn, "SiteBib", "BibID", bibID);
        removeWhere(conn, "BibMaster", "BibID", bibID);
    }

    /** @return the ID of a new circulation type of the site, in the columns it had before upgrade 1003 */
    public static Long addCircType_DEPRECATED_PRE_DBUPGRADE_1003(Connection conn, Long siteID) throws SQLException {
        Long circTypeID = getNextID(conn, "sCircTypeID");
        String description = "Circ type " + circTypeID;
        update(conn, "INSERT INTO CircType (CircTypeID, SiteID, CircTypeDescription, CircTypeSortKey) VALUES (?, ?, ?, ?)",
               circTypeID, siteID, description, description.toUpperCase());
        return circTypeID;
    }

    public static void removeCircType(Connection conn, Long circTypeID) throws SQLException {
        removeWhere(conn, "CircType", "CircTypeID", circTypeID);
    }

    /** @return the ID of a new available copy of the title at the site, attached to the site */
    public static Long addCopy(Connection conn, Long siteID, Long bibID, Long circTypeID, String callNumber, String deweyNumber,
                               String barcode, Long price) throws SQLException {
        Long copyID = getNextID(conn, "sCopyID");
        update(conn, "INSERT INTO Copy (CopyID, SiteID, BibID, CircTypeID, CallNumber, DeweyNumber, CopyBarcode, Price, Status)"
               + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0)", copyID, siteID, bibID, circTypeID, callNumber,
               deweyNumber == null ? null : new java.math.BigDecimal(deweyNumber), barcode, price);
        return copyID;
    }

    public static void removeCopy(Connection conn, Long copyID) throws SQLException {
        removeWhere(conn, "Copy", "CopyID", copyID);
    }

    /** @return the ID of a new role of the site, with no permissions */
    public static Long addRole(Connection conn, Long siteID, String roleName) throws SQLException {
        Long roleID = getNextID(conn, "sRoleID");
        update(conn, "INSERT INTO Role (SiteID, RoleID, RoleName, SortableRoleName) VALUES (?, ?, ?, ?)", siteID, roleID, roleName,
               StringHelper.makeSortKey(roleName, 60));
        return roleID;
    }

    /** Removes the role with its permissions. */
    public static void removeRole(Connection conn, Long roleID) throws SQLException {
        removeWhere(conn, "Permissions", "RoleID", roleID);
        removeWhere(conn, "Role", "RoleID", roleID);
    }

    /** Gives the role the permission (its description, as the Permissions table holds it). */
    public static void addPermission(Connection conn, Long roleID, String permission) throws SQLException {
        update(conn, "INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)", roleID, permission);
    }
}
