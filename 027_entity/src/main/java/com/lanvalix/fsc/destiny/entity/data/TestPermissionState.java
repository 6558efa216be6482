/*
 * Snapshots the whole Permissions table when added and writes the snapshot back on cleanup, so a
 * test can change permissions freely. add saves every RoleID and Permission pair in permList. It
 * also maps each role's SortableRoleName in the given site (or the district when siteID is null)
 * to the first RoleID seen. remove deletes all permissions and reinserts the saved pairs. When a
 * saved role no longer exists, its old name is used to find the role with that name now, and the
 * site's default role is repointed the same way.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.FinderException;

/**
 * TestPermissionState records the permission data when added and restores
 * it when removed.
 */
public class TestPermissionState implements ITestWrapper {

    /**
     * Saved pairs in the order read, duplicates included; remove does nothing when this is empty.
     */
    private ArrayList<LongStringLookup> permList = new ArrayList<LongStringLookup>();
    /**
     * The connection passed to add, reused by remove and every role lookup. This class never
     * closes it, so it must still be open when remove runs.
     */
    private Connection cachedConn = null;
    /**
     * Role name to RoleID as of add. Because names are the keys, only the first RoleID is kept
     * when two roles share a name.
     */
    private HashMap<String, Long> oldRoleIDMap = new HashMap<String, Long>();
    private Long siteID = null;


   public void add(Long siteID, Connection conn) throws Exception {
       cachedConn = conn;
       Statement stmt = null;
       ResultSet rs = null;
       this.siteID = siteID;
       try {
           stmt = conn.createStatement();
           rs = stmt.executeQuery("SELECT RoleID, Permission FROM Permissions");
           while (rs.next()) {
               Long roleID = new Long(rs.getLong("RoleID"));
               String perm = rs.getString("Permission");
               permList.add(new LongStringLookup(roleID, perm));
               // The site filter becomes IS NULL for a null siteID, since = NULL matches no row in
               // SQL.
               String roleDesc = DbUtil.getQueryString(cachedConn, "SELECT SortableRoleName "+
                                    "from Role where roleid = "+roleID+
                                    " AND SiteID " +
                                    (siteID == null ? " IS NULL " : " = "+siteID));

               // First occurrence wins: later permissions of the same role map the same name to
               // the same ID.
               if (oldRoleIDMap.get(roleDesc) == null){
                   oldRoleIDMap.put(roleDesc, roleID);
               }
           }

       } finally {
           DbUtil.closeNoThrow(rs, stmt, null);
       }
   }

   public void remove() {
       if (cachedConn != null && permList.size() > 0) {
           Statement stmt = null;
           boolean permissionsRemoved = false;
           try {
               stmt = cachedConn.createStatement();
               // All rows are cleared before reinserting, so permissions added during the test are
               // dropped. If this delete fails, nothing is reinserted.
               stmt.executeUpdate("DELETE FROM Permissions");
               permissionsRemoved = true;
           } catch (SQLException ex) {
               permissionsRemoved = false;
           } finally {
               DbUtil.closeNoThrow(stmt);
           }

           if (permissionsRemoved) {
               PreparedStatement pstmt = null;
               try {
                   pstmt = cachedConn.prepareStatement("INSERT INTO Permissions(RoleID, Permission) VALUES(?, ?)");
                   Iterator<LongStringLookup> iter = permList.iterator();
                   while (iter.hasNext()) {
                       LongStringLookup lsl = iter.next();
                       long roleID = lsl.getLongID();
                       //make sure the role still exists
                       if (!doesRoleIDExist(roleID)) {
                           //need to re-find roleID using name
                           String roleDesc = getOldRoleNameForID(roleID);
                           // Example: for a saved pair (5, P) where role 5 is gone and a role with
                           // the same name now has ID 9, the pair is reinserted as (9, P).
                           roleID = getNewRoleIDForName(roleDesc);
                       }
                       pstmt.setLong(1, roleID);
                       pstmt.setString(2, lsl.getStringDesc());
                       // One insert per saved pair. An SQLException leaves the loop for the outer
                       // catch, so later pairs are not restored.
                       pstmt.execute();
                   }

                   //fix default role ID for site
                   if (siteID != null) {
                       try {

                           // A missing ConfigSite row is reported and skipped; the permissions
                           // already reinserted stay.
                           ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
                           Long roleID = cs.getDefaultRoleID();
                           if (roleID != null) {
                               if (!doesRoleIDExist(roleID)) {
                                   //need to re-find roleID using name
                                   String roleDesc =
                                           getOldRoleNameForID(roleID);
                                   long newRoleID =
                                           getNewRoleIDForName(roleDesc);
                                   cs.setDefaultRoleID(new Long(newRoleID));
                               }
                           }
                       } catch (FinderException ex) {
                           System.err.println("Error restoring default site role TestPermissionState.remove(). "+ex.getMessage());

                       }
                   }

               } catch (SQLException ex) {
                  System.err.println("Error restoring permissions in TestPermissionState.remove(). "+ex.getMessage());
               } finally {
                   DbUtil.closeNoThrow(pstmt);
               }
           }
       }

   }

   /**
    * A query failure is rethrown as an SQLException naming the role; in remove, that ends the
    * restore loop.
    */
   private boolean doesRoleIDExist(long roleID) throws SQLException {
       boolean result = false;
       try {
           result = DbUtil.getQueryCount(cachedConn, "SELECT COUNT(*) FROM ROLE WHERE RoleID=" + roleID) > 0;
           return result;
       } catch (SQLException ex) {
           throw new SQLException("Error validating role " + roleID);
       }
   }

   /**
    * Reverse lookup: scans oldRoleIDMap for the name whose saved ID equals roleID.
    */
   private String getOldRoleNameForID(long roleID) {
       Iterator keyIter = oldRoleIDMap.keySet().iterator();

       boolean found = false;
       String curKey = null;
       while (keyIter.hasNext() && !found) {
         curKey = (String)keyIter.next();
          if (oldRoleIDMap.get(curKey).longValue() == roleID){
             found = true;
         }

       }
       return curKey;
   }


   /**
    * Uses the same site filter as add, with IS NULL for the district. It doubles quotes in the
    * name and returns the RoleID that DbUtil.getQueryCount reads for it.
    */
   long getNewRoleIDForName(String roleName) throws SQLException {
       String whereSiteID = " AND SiteID = "+siteID;

       long roleID = -1;
       if (siteID == null) {
           whereSiteID = " AND SiteID is null";
       }

       // quotes in the role name are doubled so they stay inside the SQL literal
       String escapedRoleName = roleName == null ? null : roleName.replace("'", "''");

       try {
           roleID = DbUtil.getQueryCount(cachedConn,
                                         "SELECT RoleID " +
                   "from Role where SortableRoleName='" + escapedRoleName + "'" +
                   whereSiteID);
           return roleID;
       } catch (SQLException ex) {
           throw new SQLException("Error getting new role name for old role " +
                                  roleName);
       }

   }

   /**
    * No entity backs this wrapper, so reload and restore do nothing; the restore is done in
    * remove.
    */
   public void reloadFromEntity() throws Exception {
   }

   public void restoreToEntity() throws Exception {
   }

   public String getCleanupName() {
       return "PermissionState";
   }

   public boolean isDistrictObject() {
       return true;
   }
}
