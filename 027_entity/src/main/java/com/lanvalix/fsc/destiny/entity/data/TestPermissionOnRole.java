/*
 * Test fixture that changes one permission on one role and reverses the change on cleanup. The
 * remove flag from the constructor picks the direction: false grants permission to roleID, true
 * takes it away. add stores the boolean that the UtilTestSetup call returns in mustUndo, and
 * remove runs the opposite call only when that flag is true.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.sql.Connection;

public class TestPermissionOnRole implements ITestWrapper {

    protected Long roleID;
    protected Permission permission;
    /**
     * mustUndo stays false until add sets it, so remove does nothing if add never ran or reported
     * no change.
     */
    protected boolean remove, mustUndo;

    public TestPermissionOnRole(Long roleID, Permission permission) {
        this(roleID, permission, false);
    }

    public TestPermissionOnRole(Long roleID, Permission permission, boolean remove) {
        this.setRoleID(roleID);
        this.setPermission(permission);
        this.setRemove(remove);

    }

    /**
     * The caller's connection is used as given and is not closed here.
     */
    public void add(Long siteID, Connection conn) throws Exception {
        if (remove){
            mustUndo = UtilTestSetup.removePermission(conn, roleID, permission);
        }
        else
            mustUndo = UtilTestSetup.addPermissionToRole(conn, roleID, permission);
    }

    public String getCleanupName() {
        return "PermissionOnRole";
    }

    public boolean isDistrictObject() {
        return true;
    }

    public void reloadFromEntity() throws Exception {
    }

    /**
     * Opens its own PooledConnection instead of reusing add's connection, and closes it in every
     * case. A failure of the undo call is ignored, so remove does not throw.
     */
    public void remove() {
        Connection conn = null;
            if (mustUndo){
                try{

                conn = new PooledConnection();
                if(remove) {
                    UtilTestSetup.addPermissionToRole(conn, roleID, permission);
                }
                else {
                    UtilTestSetup.removePermission(conn, roleID, permission);
                }
            } catch (Exception ex) {} finally {
                DbUtil.closeNoThrow(conn);
            }
        }
    }

    /**
     * @return the roleID
     */
    public Long getRoleID() {
        return roleID;
    }

    /**
     * @param roleID the roleID to set
     */
    public void setRoleID(Long roleID) {
        this.roleID = roleID;
    }

    /**
     * @return the permission
     */
    public Permission getPermission() {
        return permission;
    }

    /**
     * @param permission the permission to set
     */
    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    /**
     * @return the remove
     */
    public boolean isRemove() {
        return remove;
    }

    /**
     * @param remove the remove to set
     */
    public void setRemove(boolean remove) {
        this.remove = remove;
    }

}
