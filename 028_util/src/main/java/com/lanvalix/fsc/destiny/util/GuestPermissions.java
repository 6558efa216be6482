package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * What a visitor who has not logged in may do: the permissions of the site's Guest role. A server
 * that authenticates its Z39.50 server for Sagebrush (AUTHENTICATE_ZSERVER_FOR_SAGEBRUSH) gives
 * guests none.
 */
public class GuestPermissions extends RolePermissions {

    private static final long serialVersionUID = 1L;

    public static final String GUEST_ROLE_NAME = "Guest";

    private final boolean disabled = System.getProperty("AUTHENTICATE_ZSERVER_FOR_SAGEBRUSH") != null;

    public GuestPermissions(Connection conn, Long guestRoleID) throws SQLException {
        super(conn, guestRoleID);
    }

    /** @return the ID of the site's Guest role, null when it has none */
    public static Long getGuestID(Connection conn, Long siteID) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID = ? AND RoleName = ?");
        ResultSet rs = null;
        try {
            stmt.setObject(1, siteID);
            stmt.setString(2, GUEST_ROLE_NAME);
            rs = stmt.executeQuery();
            return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return !disabled && super.hasPermission(permission);
    }
}
