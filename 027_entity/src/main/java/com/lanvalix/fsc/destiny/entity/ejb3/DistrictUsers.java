/*
 * Stores district-level permission flags and role IDs for one user, keyed by a userID the caller
 * supplies rather than a generated one. create fills every flag through the setters and persists
 * the entity through EJBHelper.create. The userGUID column is never inserted, so after each insert
 * postPersist reads the database-filled value back over a separate pooled JDBC connection. Before
 * a delete, preRemove updates user caches through UsersSpecs and invalidates the cached Users
 * entity with the same ID. findByGuid rejects any string that is not a UUID before running its
 * named query.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.UUID;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostPersist;
import javax.persistence.PreRemove;

import org.hibernate.CallbackException;

/**
 * The :UserGUID parameter name must match the key findByGuid puts in its map.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@NamedQueries(
		@NamedQuery(name="DistrictUsers.findByGuid",
				query="FROM DistrictUsers WHERE userGUID = :UserGUID"))
public class DistrictUsers extends ConsortiumEntity {
		
		/**
		 * Has no generator and no setter; create assigns the field directly, so the caller owns
		 * the key value.
		 */
		@Id
		private Long userID;

		private boolean patronAdmin;
		
		/**
		 * Stored in the copyAdmin column even though the field is named libraryCopyAdmin.
		 */
		@Column(name="copyAdmin")
		private boolean libraryCopyAdmin;
		
		private boolean allowCreateDistrictReports;
		
		private boolean textbookCopyAdmin;
		
		private boolean assetAdmin;

		private boolean districtBatchRequestor;
		
		private Long roleID;
		
		private Long assetTemplateGroupID;
		
		private boolean allowSiteAccess;
		
		private Long districtWarehouseRoleID;

		private boolean displayLibraryDashboard;
		
		private boolean displayTextbookDashboard;
		
		private boolean displayAssetDashboard;
		
		/**
		 * Excluded from inserts, so the value comes from the database and is loaded by
		 * postPersist.
		 */
		@Column(insertable = false)
		private String userGUID;
	

		public DistrictUsers() {	
			
		}
	
		public static DistrictUsers findByPrimaryKey(Long primaryKey)
			throws FinderException {		
			return (DistrictUsers)EJBHelper.findByPK(DistrictUsers.class, primaryKey);			
			}
		
		
		/**
		 * Create a DistrictUsers
		 */	
		public static DistrictUsers create (Long userID,
				boolean isPatronAdmin,
				boolean isLibraryCopyAdmin,
				boolean allowCreateDistrictReports,
				boolean isTextbookCopyAdmin,
				boolean isAssetAdmin,
				Long roleID,
				Long assetTemplateGroupID,
				boolean allowSiteAccess,
				Long districtWarehouseRoleID,
				boolean displayLibraryDashboard,
				boolean displayTextbookDashboard,
				boolean displayAssetDashboard,
				boolean districtBatchRequestor)
		throws CreateException {
			// The instance returned is the one EJBHelper.create gives back. A BaseException
			// becomes a CreateException whose message names only the userID.
			DistrictUsers du = new DistrictUsers();
			du.userID = userID;
			du.setPatronAdmin(isPatronAdmin);
			du.setLibraryCopyAdmin(isLibraryCopyAdmin);
			du.setAllowCreateDistrictReports(allowCreateDistrictReports);
			du.setTextbookCopyAdmin(isTextbookCopyAdmin);
			du.setAssetAdmin(isAssetAdmin);
			du.setRoleID(roleID);
			du.setAssetTemplateGroupID(assetTemplateGroupID);
			du.setAllowSiteAccess(allowSiteAccess);
			du.setDistrictWarehouseRoleID(districtWarehouseRoleID);
			du.setDisplayLibraryDashboard(displayLibraryDashboard);
			du.setDisplayTextbookDashboard(displayTextbookDashboard);
			du.setDisplayAssetDashboard(displayAssetDashboard);
			du.setDistrictBatchRequestor(districtBatchRequestor);
			try {
				du = (DistrictUsers)EJBHelper.create((Object)du);
			} catch (BaseException ex)  {
				throw new CreateException ("Unable to create district user for userID: "
						+ userID);
			}
			return du;
		}

		public void remove() throws RemoveException {
			EJBHelper.delete(this);		        
		}	
		
		public static DistrictUsers findByGuid(String guid) throws FinderException {
			// UUID.fromString throws for a malformed string and NullPointerException for null, and
			// the catch handles both. For example, "abc" or null yields a FinderException and no
			// query runs.
			try {
				// Validate the guid before querying the database.
				UUID.fromString(guid);
			} catch (Exception ex) {
				throw new FinderException("GUID  '" + guid +
						"' is malformed and thus could not be found");
			}
			HashMap <String, Object> vals = new HashMap<String,Object>(1);	
			// The key must match the :UserGUID parameter of the named query.
			vals.put("UserGUID", guid);
			return (DistrictUsers)EJBHelper.find("DistrictUsers.findByGuid", vals);
		}
		
		/**
		 * Runs before the row is deleted. Only a BaseException is wrapped, in a CallbackException
		 * that propagates out of the delete. The connection is closed in finally either way.
		 */
		@PreRemove
		private void preRemove () {
			Connection con = null;
			try {
				con =  new PooledConnection();
				UsersSpecs.updateCacheWhenDeleteUserOccurs(con, this.userID);
				// Drops the cached Users entity keyed by the same userID.
				EJBHelper.invalidateEntityCache(Users.class, userID);
			} catch (BaseException ex) {
				throw new CallbackException("Failure in preRemove deleting district user " +
						"(userID: "
						+ userID
						+ ") -- " + StringHelper.stackTraceToString(ex));
			} finally {
				DbUtilCommon.closeNoThrow(con);
			}
		}
		
		/**
		 * Load the userGUID field from the datastore after insert.
		 */
		@PostPersist
		private void postPersist() {
			Connection con = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			 
			String sql =  "SELECT userGUID " +
					"FROM DistrictUsers " +
					"WHERE UserID = ?";
			try {
				con = new PooledConnection();
				stmt = con.prepareStatement(sql);
				// setLong unboxes userID, so a null ID throws here and is wrapped by the catch
				// below.
				stmt.setLong(1, userID);
				rs = stmt.executeQuery();
				if ( ! rs.next() ) {
					throw new NoSuchEntityException("Row does not exist");
				} else {
					int colIndex = 1;
				    // Only one column is selected, so colIndex is used once, at 1.
				    setUserGUID(rs.getString(colIndex++));
				}
				
			} catch (Exception ex) {
				throw new CallbackException("Failure loading data for row " +
						"(userID: "
						+ userID
						+ ")", ex);
			} finally {
				// Closes the result set, statement and connection without throwing, on success and
				// on failure.
				DbUtilCommon.closeNoThrow(rs, stmt, con);
			}
			
		}

		public Long getUserID() {
			return userID;
		}

		public boolean isPatronAdmin() {
			return patronAdmin;
		}

		public void setPatronAdmin(boolean isPatronAdmin) {
			this.patronAdmin = isPatronAdmin;
		}

		public boolean isLibraryCopyAdmin() {
			return libraryCopyAdmin;
		}

		public void setLibraryCopyAdmin(boolean newValue) {
			this.libraryCopyAdmin = newValue;
		}

		public boolean isAssetAdmin() {
			return assetAdmin;
		}

		public void setAssetAdmin(boolean newValue) {
			this.assetAdmin = newValue;
		}

		public boolean isAllowSiteAccess() {
			return allowSiteAccess;
		}

		public void setAllowSiteAccess(boolean newValue) {
			this.allowSiteAccess = newValue;
		}

		/**
		 * @return the textbookCopyAdmin
		 */
		public boolean isTextbookCopyAdmin() {
			return textbookCopyAdmin;
		}

		/**
		 * @param newValue the textbookCopyAdmin to set
		 */
		public void setTextbookCopyAdmin(boolean newValue) {
			this.textbookCopyAdmin = newValue;
		}

		/**
		 * @return the roleID
		 */
		public Long getRoleID() {
			return roleID;
		}

		/**
		 * @param newValue the roleID to set
		 */
		public void setRoleID(Long newValue) {
			this.roleID = newValue;
		}

		public Long getAssetTemplateGroupID() {
			return assetTemplateGroupID;
		}

		public void setAssetTemplateGroupID(Long assetTemplateGroupID) {
			this.assetTemplateGroupID = assetTemplateGroupID;
		}

		public boolean isAllowCreateDistrictReports() {
			return allowCreateDistrictReports;
		}

		public void setAllowCreateDistrictReports(boolean isAllowCreateDistrictReports) {
			this.allowCreateDistrictReports = isAllowCreateDistrictReports;
		}

		public Long getDistrictWarehouseRoleID() {
			return districtWarehouseRoleID;
		}
	
		public void setDistrictWarehouseRoleID(Long districtWarehouseRoleID) {
			this.districtWarehouseRoleID = districtWarehouseRoleID;
		}
		
		/**
		 * The caller-supplied userID serves as the key.
		 */
		public Serializable getPK() {
			return getUserID();
		}

		public boolean isDisplayTextbookDashboard() {
			return displayTextbookDashboard;
		}

		public void setDisplayTextbookDashboard(boolean displayTextbookDashboard) {
			this.displayTextbookDashboard = displayTextbookDashboard;
		}

		public boolean isDisplayLibraryDashboard() {
			return displayLibraryDashboard;
		}

		public void setDisplayLibraryDashboard(boolean displayLibraryDashboard) {
			this.displayLibraryDashboard = displayLibraryDashboard;
		}

		public boolean isDisplayAssetDashboard() {
			return displayAssetDashboard;
		}

		public void setDisplayAssetDashboard(boolean displayAssetDashboard) {
			this.displayAssetDashboard = displayAssetDashboard;
		}

		public boolean isDistrictBatchRequestor() {
			return districtBatchRequestor;
		}

		public void setDistrictBatchRequestor(boolean districtBatchRequestor) {
			this.districtBatchRequestor = districtBatchRequestor;
		}

		public String getUserGUID() {
			return userGUID;
		}

		public void setUserGUID(String userGUID) {
			this.userGUID = userGUID;
		}
		
	}
