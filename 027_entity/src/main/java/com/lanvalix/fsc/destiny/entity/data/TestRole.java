package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.RoleVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Test wrapper for a role. Permissions are collected in memory and written as Permissions rows
 * only in add or updateRole.
 */
public abstract class TestRole implements ITestWrapper, RoleVO{

    @Override
    public boolean isDistrictObject() {
        return true;
    }
    
    /**
     * Null until commonInitialize runs, which every factory method does.
     */
    public Collection<Permission> permissions = null;

    /** Permissions that are taken out of the permissions collection when add is called. */
    public Collection<Permission> permissionsToRemove = null;
    
    public static TestRole getInstance(){
        TestRole role = (TestRole) EJBHelper.getVO(TestRole.class);
        role.commonInitialize();
        return role;
    }
    public static TestRole getInstance(String roleName){
        TestRole role = (TestRole) EJBHelper.getVO(TestRole.class);
        role.commonInitialize();
        role.setRoleName(roleName);
        return role;
    }

    public static TestRole getInstance(Permission defaultPermission){
        TestRole role = (TestRole) EJBHelper.getVO(TestRole.class);
        role.commonInitialize();
        role.permissions.add(defaultPermission);
        return role;
    }
    
    /**
     * Duplicates in the arguments are not filtered here; add inserts each entry as given.
     */
    public static TestRole getInstance(Permission... defaultPermissions){
        TestRole role = (TestRole) EJBHelper.getVO(TestRole.class);
        role.commonInitialize();
        
        for (int index = 0; index < defaultPermissions.length; index++){
            role.permissions.add(defaultPermissions[index]);
        }
        return role;
    }

    /**
     * Raw list: every element must be a Permission, or add fails with ClassCastException while
     * iterating.
     */
    public static TestRole getInstance(List defaultPermissions){
        TestRole role = (TestRole) EJBHelper.getVO(TestRole.class);
        role.commonInitialize();
        role.permissions.addAll(defaultPermissions);
        return role;
    }

    
    public static TestRole getInstance(Permission.DefaultRoleParameter permission_DefaultRole){
        TestRole role = (TestRole) EJBHelper.getVO(TestRole.class);
        role.commonInitialize();
        
        // the default permissions are resolved in add(siteID, conn), once the site type is known.
        role.defaultRolePermissionType = permission_DefaultRole;
        return role;
    }
    
    private void commonInitialize(){
        // Random name, so repeated instances are unlikely to share a name, though uniqueness is
        // not guaranteed.
        setRoleName(RandomHelper.getFunnyWord() + (int)RandomHelper.getNumber(100, 999, 0));
        permissions = new ArrayList<Permission>();
        permissionsToRemove = new ArrayList<Permission>();
        // 14,400,000 ms / 3,600,000 ms per hour = 4 hours.
        setSessionTimeoutMillis(14400000);
        defaultRolePermissionType = null;
    }
    
    /** creates a TestRole who's permissionsArray contains all permissions except the ones passed in through the permissionsToRemove
     * array. Permissions in this object will be removed when add is called.
     * In Addition, this object WILL NOT TAKE INTO ACCOUNT APP TYPE. You MUST
     * remove all permissions for a staff/teacher role explicitly.*/
    public static TestRole createWithAllPermissionsExcept(Permission... permissionsToRemove){
        TestRole role = getInstance();
        role.permissions = new ArrayList<Permission>(Permission.getAllPermissions());
        // Arrays.asList gives a fixed-size list, so removePermission on this role throws
        // UnsupportedOperationException.
        role.permissionsToRemove = Arrays.asList(permissionsToRemove);
        
        return role;
    }
    
    /** Provides a TestRole object that contains the permissions of an existing role
     * with the given name at the given site.
     * 
     * This does NOT take into account app type or the session timeout of the
     * existing role.*/
    public static TestRole createDuplicateRole(Connection conn, Long siteID, String roleName)
            throws Exception{
        
        TestRole role = getInstance();
        role.permissions = new ArrayList<Permission>();
        
        Role r = Role.findByRoleName(siteID, roleName, false);

        // now iterate through the Permissions table and add items.
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try{
            String sqlStr = "Select Permission from Permissions  WHERE roleID = " + r.getRoleID();
            rs = stmt.executeQuery(sqlStr);
            while(rs.next()){
                Permission perm = Permission.getPermissionByDescription(rs.getString("Permission"));
                if (perm != null){
                    // only add permissions whose description is recognized.
                    role.permissions.add(perm);
                }
            }
        } finally{
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }

        return role;
    }
    
    /** array of roles with the Admin permissions.
     * */
    public static TestRole[] createArray(int num){
        TestRole[] result = new TestRole[num];
        for (int index = 0; index < num; index++){
            // Each role gets its own random name and the Admin permission set for a non-media
            // site.
            result[index] = getInstance(Permission.getPermissionsByRole("Admin", false));
        }
        
        return result;
    }
    
    /** Marks the permission to be removed from the permission collection when add is called. */
    public void removePermission(Permission permission) throws Exception{
        // Applied only in add. updateRole writes the permissions collection and ignores this list.
        permissionsToRemove.add(permission);
    }
    
    /** This API allows a "Role" to apply a single permission to itself that is not in its
     * original permission list in its constructor. */
    public void addPermission(Permission permToAdd) throws Exception{
        if (permToAdd != null){
            
            // ensure we don't re-add an item.
            boolean found = false;
            Iterator<Permission> itr = permissions.iterator();
            while (itr.hasNext()){
                Permission perm  = itr.next();
                // Duplicates are matched by description. The default-permission merge in add uses
                // contains instead.
                if (perm.getDescription().equals(permToAdd.getDescription())){
                    found = true;
                    break;
                }
            }
            if (!found){
                permissions.add(permToAdd);
            }
        }
    }

    public static List getInvertedPermissionsArrayAsPermissionList(Permission excludedPermissions){
        // helper method that allows the use of one permission instead of a permission[]
        return getInvertedPermissionsArrayAsPermissionList(new Permission[]{excludedPermissions});
    }
    
    /**
     * Exclusions are matched by description, and entries must be non-null. An empty array returns
     * every permission.
     */
    public static List getInvertedPermissionsArrayAsPermissionList(Permission[] excludedPermissions){
        ArrayList result = new ArrayList<Permission>();
        Collection coll = Permission.getAllPermissions();
        Iterator<Permission> itr = coll.iterator();
        while (itr.hasNext()){
            Permission perm = itr.next();
            
            boolean found = false;
            for (int index = 0; index < excludedPermissions.length; index++){
                if (excludedPermissions[index].getDescription().equals(perm.getDescription())){
                    found = true;
                    break;
                }
            }
            if (!found){
                    result.add(perm);
            }
        }
        
        return result;
    }
    
    public static List getAllPermissionsAsPermissionList(){
        ArrayList result = new ArrayList<Permission>();
        Collection coll = Permission.getAllPermissions();
        Iterator<Permission> itr = coll.iterator();
        while (itr.hasNext()){
            Permission perm = itr.next();
            result.add(perm);
        }
        return result;
    }
    
    
    private Permission.DefaultRoleParameter defaultRolePermissionType = null;
    
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
    
        boolean isMedia = false;
        // With no site ID the role is treated as non-media.
        if (siteID != null){
            isMedia = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(ConfigSite.findByPrimaryKey(siteID).getSiteTypeID());    
        }
        
        setSiteID(siteID);
        
        Role role = new Role(siteID, getRoleName(), getSessionTimeoutMillis(), isMedia,
                isDistrictRole(), isDistrictWarehouseRole());
        role = EJBHelper.create(role);
        
        // Generated IDs are copied back before merge and update, so those calls work on the stored
        // row.
        setRoleID(role.getRoleID());
        setSiteID(role.getSiteID());
        setPK(role.getPK());
        
        merge(role);
        
        EJBHelper.update(role);
        // Overwrites this wrapper's fields from the stored role.
        reloadFromEntity();
        
        // handle default permissions here.
        if (defaultRolePermissionType != null){
            String permRoleName = null;
            // A type that matches none of these leaves permRoleName null when getPermissionsByRole
            // is called.
            if (defaultRolePermissionType.equals(Permission.ADMIN_ROLE)){
                permRoleName = "Admin";
            } else if (defaultRolePermissionType.equals(Permission.STAFF_ROLE)){
                permRoleName = "Staff";
            } else if (defaultRolePermissionType.equals(Permission.TEACHER_ROLE)){
                permRoleName = "Teacher";
            } else if (defaultRolePermissionType.equals(Permission.PATRON_ROLE)){
                permRoleName = "Patron";
            } else if (defaultRolePermissionType.equals(Permission.GUEST_ROLE)){
                permRoleName = "Guest";
            } else if (defaultRolePermissionType.equals(Permission.LIBRARY_ADMIN_ROLE)){
                permRoleName = "LibraryAdmin";
            } else if (defaultRolePermissionType.equals(Permission.TEXTBOOK_ADMIN_ROLE)){
                permRoleName = "TextbookAdmin";
            } else if (defaultRolePermissionType.equals(Permission.RESOURCE_ADMIN_ROLE)){
                permRoleName = "AssetAdmin";
            } 
            
            // The default set depends on whether the site is a district media site.
            Permission[] defaultPermissions = Permission.getPermissionsByRole(permRoleName, isMedia);
            
            for (int index = 0; index < defaultPermissions.length; index++){
                // do not add it twice.
                if (!permissions.contains(defaultPermissions[index])){
                    permissions.add(defaultPermissions[index]);
                }
            }
        }
        
        // remove them from the collection so they never get added
        Iterator<Permission> itr = permissionsToRemove.iterator();
        while (itr.hasNext()){
            Permission perm = itr.next();
            if (permissions.contains(perm)){
                permissions.remove(perm);
            }
        }
        
        // add our permissions
        itr = permissions.iterator();
        while (itr.hasNext()){ 
            Permission perm = itr.next();
            // One Permissions row per collection entry; duplicates in the collection are inserted
            // as given.
            EntityTestSetup.addPermissionToRole(conn, getRoleID(), perm); 
        }
        
        EJBHelper.update(this);
        
        // Creates an "Unlimited" group for the role and grants view on every AssetTemplate present
        // now; templates created later are not joined.
        Long assetTemplateGroupID = AssetTemplateGroup.create(getRoleID(), "Unlimited", true).
        getAssetTemplateGroupID();
        String sql = "INSERT INTO AssetTemplateGroupJoin (AssetTemplateGroupID, AssetTemplateID, AllowView)\r\n" + 
        "SELECT "+assetTemplateGroupID+", AssetTemplateID, 1\r\n" +
        "FROM AssetTemplate";
        DbUtil.executeUpdate(conn, sql);
    }

    @Override
    public void remove() {
        // removal can fail when related objects are removed first; ignore that.
        try{
            EJBHelper.delete(this);
        }catch(Exception ex){
        }
    }

    public void reloadFromEntity() throws Exception {
        Role role = (Role) EJBHelper.findByPK(Role.class, getRoleID());        
        EntityHelper.copyPropertiesForTestingOnly(this, role);        
    }

    @Override
    public String getCleanupName() {
        return "Role";
    }
    
    /**
     * Returns a copy, so changing the list does not change this role.
     */
    public List getPermissions(){
        List list = new ArrayList();
        list.addAll(permissions);
        return list;
    }
    
    
    /** Sets the session timeout of the role with the given ID.
     * 
     * Be sure you set it to an appropriate level once you aquire it, 
     * and set it back once you're done.
     * */
    public static void setRoleTimeout(Long roleID, int timeoutMillis)
            throws Exception {
        
        if (roleID != null){
            Role role = (Role) EJBHelper.findByPK(Role.class, roleID);
            role.setSessionTimeoutMillis(timeoutMillis);
            EJBHelper.update(role);
        }
    }

    /**
     * Returns the role timeout value for a given role name and site, or -1
     * if no role name is given.
     */
    public static int getRoleTimeout(Connection conn, String roleName, Long siteID)
            throws Exception {

        if (!StringHelper.isEmpty(roleName)){
            // Single quotes are doubled so names with apostrophes match. A null site uses IS NULL
            // because "= NULL" never matches in SQL.
            return (int)DbUtilCommon.getQueryCount(conn, "SELECT SessionTimeoutMillis FROM ROLE WHERE RoleName = '"
                    + roleName.replace("'", "''") + "' AND siteID " + (siteID == null ? "IS NULL" : "=" + siteID));
        }
        
        return -1;
    }

    /**
     * Sets the role timeout for a given role and for a given site and
     * invalidates the cache for that role.
     */
    public static void setRoleTimeout(Connection conn, String roleName, Long siteID,
            int timeoutMillis) throws Exception {

        if (!StringHelper.isEmpty(roleName)){
        
            String escapedRoleName = roleName.replace("'", "''");
            String whereClause = null;
            // Same NULL handling as getRoleTimeout; the where clause is reused below for cache
            // invalidation.
            if (siteID == null) {
                whereClause = " WHERE RoleName = '" + escapedRoleName + "' AND siteID IS NULL";
            } else {
                whereClause = " WHERE RoleName = '" + escapedRoleName + "' AND siteID=" + siteID;
            }
            String sql = "UPDATE ROLE set SessionTimeoutMillis = " + timeoutMillis
                    + whereClause;
    
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.executeUpdate(sql);
            
                // invalidate entity cache so roles will reload with new value.
                
                EJBHelper.invalidateEntityCache(conn, Role.class, "SELECT RoleID FROM Role " + whereClause);
            } finally{
                DbUtilCommon.closeNoThrow(stmt);
            }
        }
    }

    /** Deletes the given role if it has a role ID. */
    public static void removeRole(TestRole role) throws Exception{
        if (role != null && role.getRoleID() != null){
            EJBHelper.deleteNoThrow(Role.class, role.getRoleID());
        }
    }
    
    public void clearPermissions(){
        this.permissions.clear();
        this.permissionsToRemove.clear();
    }
    
    /** Rewrites the Permissions rows of this role from the permissions collection.
     * Call this method any time permissions are modified.
     * */
    public void updateRole(Connection conn) throws Exception {
        
        Statement stmt = null;
        HashMap map = new HashMap();
        try {
            stmt = conn.createStatement();
            // Rewrites from scratch: all rows for the role are deleted, then each permission is
            // inserted once, deduplicated by description.
            stmt.executeUpdate("DELETE FROM Permissions WHERE roleID = " + this.getRoleID());
            Iterator<Permission> permIter = permissions.iterator();
            while(permIter.hasNext()){
                Permission permission = permIter.next();
                if (map.get(permission.getDescription()) == null){
                    stmt.executeUpdate("INSERT INTO Permissions (RoleID, Permission) VALUES ("
                            + this.getRoleID() + ", '" + permission + "')");
                    map.put(permission.getDescription(), Boolean.TRUE);
                }
            }   
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }
    
    
    
    /** Find a Role and return it as a VO, including any Permissions assigned to it.
     * Only the permissions, RoleID, RoleName and SiteID are filled in. */
    public static TestRole lookupRole(Connection conn, Long roleID) throws Exception{
        Statement stmt = null;
        ResultSet rset = null;
        TestRole result = TestRole.getInstance();
        
        try {
            
            stmt = conn.createStatement();
            
            rset = stmt
                    .executeQuery("SELECT Permission FROM Permissions WHERE roleID = "
                            + roleID);
            while (rset.next()) {
                String permission = rset.getString("PERMISSION");
                // As in createDuplicateRole, only permissions whose description is recognized are added.
                Permission perm = Permission.getPermissionByDescription(permission);
                if (perm != null){
                    result.permissions.add(perm);
                }
            }
            result.setRoleID(roleID);
            
            String getRolesSql = "SELECT * FROM Role WHERE RoleID = " + roleID;
            rset = stmt.executeQuery(getRolesSql);
            if (rset.next()) {
                result.setRoleName(rset.getString("ROLENAME"));
                // getLong returns 0 for SQL NULL, so a role with a null SiteID comes back with
                // site ID 0, not null.
                result.setSiteID(new Long(rset.getLong("SITEID")));
                
            }
        } finally {
            DbUtil.closeNoThrow(rset);
            DbUtil.closeNoThrow(stmt);
        }
        
        return result;
    
    }
}
