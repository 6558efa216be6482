package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The permissions of a role at a site (its Permissions rows, read once), each usable where the
 * store is.
 */
public class RolePermissions extends AbstractPermissions {

    private static final long serialVersionUID = 1L;

    private final Set<Permission> held = new HashSet<Permission>();

    public RolePermissions(Connection conn, Long roleID) throws SQLException {
        held.addAll(readPermissions(conn, roleID));
    }

    /** @return the permissions that the role's Permissions rows name (rows of unknown permissions are skipped) */
    static Collection<Permission> readPermissions(Connection conn, Long roleID) throws SQLException {
        Set<Permission> result = new HashSet<Permission>();
        PreparedStatement stmt = conn.prepareStatement("SELECT Permission FROM Permissions WHERE RoleID = ?");
        ResultSet rs = null;
        try {
            stmt.setObject(1, roleID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Permission permission = Permission.getPermissionByDescription(rs.getString(1));
                if (permission != null) {
                    result.add(permission);
                }
            }
        }
        finally {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    public boolean hasPermission(Permission permission) {
        return held.contains(permission);
    }

    @Override
    protected boolean canDoPermission(PermissionStore store, Permission permission) {
        return hasPermission(permission) && permission.canDo(store);
    }
}
