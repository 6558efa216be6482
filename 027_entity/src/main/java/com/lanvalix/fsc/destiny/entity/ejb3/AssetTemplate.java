package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.AssetTemplateHierarchyValue;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PreRemove;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * One node of the asset template hierarchy; a root has a null parentID. IDs come from the
 * sAssetTemplateID sequence, and dynamicUpdate limits each UPDATE to changed columns.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", 
parameters = {@Parameter(name = "seqName", value = "sAssetTemplateID")})
@NamedQueries(value = {
		@NamedQuery(name = "AssetTemplate.findRootNode", query = "FROM AssetTemplate WHERE parentID IS NULL"),
		@NamedQuery(name = "AssetTemplate.findRootNodeNotNull", query = "FROM AssetTemplate WHERE parentID = :parentID AND name = :name"),
		@NamedQuery(name = "AssetTemplate.findRootNodeNull", query = "FROM AssetTemplate WHERE parentID IS NULL AND name = :name"),
		@NamedQuery(name = "AssetTemplate.findByCopyID", query = "FROM AssetTemplate at,  BibAsset ba,   Copy c   WHERE c.bibID = ba.bibID AND "
				+ "at.assetTemplateID = ba.templateID AND c.copyID=:copyID"),
		@NamedQuery(name = "AssetTemplate.findByFullyQualifiedName", query = "FROM AssetTemplate WHERE FullyQualifiedName = :fqn"),
        @NamedQuery(name="AssetTemplate.findByBibID", query="FROM AssetTemplate at, BibAsset ba WHERE ba.templateID = at.assetTemplateID AND bibID = :bibID")
})
public class AssetTemplate extends ConsortiumEntity implements Serializable
{
	private static DestinyLogger logger = new DestinyLogger("assettemplate",AssetTemplate.class);
	
	@Transient
	private AssetTemplateHierarchyValue assetTemplateHierarchyValue = null;
	
	@Transient
	private Boolean software  = null;
	
	@Transient
	private Boolean assignedBySoftware  = null;
	
	@Transient
    private Long cachedHierarchyAsignmentID = null;
	
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
	private Long assetTemplateID;
    private String name;
    private String	nameSortKey;
    private Timestamp	dateUpdated;
    private Long parentID;
    private Long assignedToAssetTemplateID;
    private boolean transferCheckedOutItems;
    private Long composite1FieldID;
    private Long composite2FieldID;
    private Long composite3FieldID;
    private Long composite4FieldID;
    
    @Column(insertable=false)
    private String	fullyQualifiedName;
    
    private Integer depreciableLife;
    private Integer depreciationConvention;
    private boolean inheritDepreciation = true;
    
    private boolean maintenanceEnabled = false;
    private Integer	maintenanceNotificationWindow;
    private Integer	maintenanceNotificationUnitOfMeasure;
    private String	maintenanceNotificationDescription;
    
    private boolean kit = false;
    private boolean textbookAsset = false;
    
    @PostUpdate
	private void postUpdate(){
		logger.logEnter("postUpdate");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		    
		try {
			conn = new PooledConnection();
			stmt = conn.createStatement();
			// fullyQualifiedName is never written by the entity, so after every update the stored
			// value is read back into this instance.
			rset = stmt.executeQuery("SELECT FullyQualifiedName FROM AssetTemplate WHERE AssetTemplateID = " + getAssetTemplateID());
			if (rset.next()) {
				this.fullyQualifiedName = rset.getString("FULLYQUALIFIEDNAME");
			}
			// invalidate the entity cache for all other asset templates so that
			// updated copies are read from the database
			EJBHelper.invalidateEntityCache(conn, AssetTemplate.class, "SELECT AssetTemplateID FROM AssetTemplate WHERE AssetTemplateID <> " + getAssetTemplateID());
		} catch (SQLException ex) {
			// Callbacks cannot throw checked exceptions, so SQL and connection failures become
			// CallbackException.
			throw new CallbackException("Unable to store data for assetTemplateID: " + getAssetTemplateID(), ex);
		} catch (BaseException ex) {
			throw new CallbackException("Unable to obtain connection.", ex);
		} finally {
			DbUtil.closeNoThrow(rset, stmt, conn);
		}

		logger.logExit("postUpdate");
	}
    
    // Creates and persists a template under parentID, copies the parent's group permissions, and
    // loads the stored FullyQualifiedName.
    public static AssetTemplate create(String name, Timestamp dateUpdated, Long parentID) throws CreateException {
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rset = null;
    	AssetTemplate at = new AssetTemplate();
    	try {
    		// Matches the field default; set here anyway, like the other initial values.
    		at.setInheritDepreciation(true);

    		at.setName(name);
    		at.setDateUpdated(dateUpdated);
    		at.setParentID(parentID);
    		// New templates start with unit of measure 0, not null.
    		at.setMaintenanceNotificationUnitOfMeasure(0);
    		// The entity is persisted first so the generated ID exists for the permission copy and
    		// the FullyQualifiedName read below.
    		at = EJBHelper.create(at);
    		
    		// copy the parent's group permissions to the new asset template
    		conn = new PooledConnection();
    		stmt = conn.createStatement();
    		// For a root, parentID is null and "= null" is never true in SQL, so no group
    		// permissions are copied.
    		String sql = "INSERT INTO AssetTemplateGroupJoin (AssetTemplateGroupID, AssetTemplateID, AllowView) \r\n" +
    		"SELECT p.AssetTemplateGroupID, " + at.getAssetTemplateID() + ", p.AllowView\r\n" +
    		"FROM AssetTemplateGroupJoin p \r\n" +
    		"WHERE p.AssetTemplateID = " + parentID;
    		
    		stmt.execute(sql);
    		// FullyQualifiedName is never inserted by the entity, so the stored value is read back
    		// after the row exists.
    		rset = stmt.executeQuery("SELECT FullyQualifiedName FROM AssetTemplate WHERE AssetTemplateID = " + at.getAssetTemplateID());
    		if (rset.next()) {
    			at.fullyQualifiedName = rset.getString("FULLYQUALIFIEDNAME");
    		}
    	} catch (SQLException ex) {
    		throw new CreateException("Unable to create assetTemplate" + StringHelper.stackTraceToString(ex));
    	} catch (BaseException ex) {
    		throw new CreateException("AssetTemplate.ejbCreate() (assetTemplateID: " + at.getAssetTemplateID() + ") -- " + StringHelper.stackTraceToString(ex));
    	} finally {
    		DbUtil.closeNoThrow(rset, stmt, conn);
    	}
    	return at;
    }
     
    @PostPersist
    private void postPersist() {
        String assetPolicySQL = null;
        String districtAssetPolicySQL = null;
        
        Long theParentID = getParentID();
        
        /*
         * If the parentID is null this is a root node of an asset hierarchy and does not
         * inherit any asset policies from the parent. Instead, circulation is allowed
         * by default.
         */
        if(theParentID == null) {
            // One row per patron type in every site, all with checkout allowed. SystemDateID comes
            // from that site's AssetSystemDateJoin row for this template, or NULL when it has
            // none.
            assetPolicySQL = "INSERT INTO AssetPolicy (patrontypeid, assettemplateid, allowcheckout, SystemDateID) " 
                + "SELECT pt.patrontypeid, " + this.getAssetTemplateID() + ", 1 AS AllowCheckout, asdj.SystemDateID FROM patrontype pt "
                + "LEFT JOIN AssetSystemDateJoin asdj on asdj.SiteID = pt.SiteID AND asdj.AssetTemplateID = " + this.getAssetTemplateID();
            
            // Districtwide policies that get added aren't specific to a system date.
            districtAssetPolicySQL = "INSERT INTO DistrictAssetPolicy (patrontypeid, assettemplateid, allowcheckout, SystemDateID) "
                + "SELECT pt.patrontypeid, " + this.getAssetTemplateID() + ", 1 AS AllowCheckout, NULL FROM patrontype pt "
                + " WHERE pt.SiteID IS NULL";
        }
        else {
            // A child copies each of the parent's policy rows with its allowCheckout value, and
            // SystemDateID is always NULL.
            assetPolicySQL = "INSERT INTO AssetPolicy (patrontypeid, assettemplateid, allowCheckout, SystemDateID) " + 
                "SELECT ap.patrontypeid, " + this.getAssetTemplateID()
                + ", ap.allowCheckout, NULL FROM AssetPolicy ap WHERE ap.assetTemplateID=" + theParentID;

            districtAssetPolicySQL = "INSERT INTO DistrictAssetPolicy (patrontypeid, assettemplateid, allowCheckout, SystemDateID) " + 
                "SELECT ap.patrontypeid, " + this.getAssetTemplateID()
                + ", ap.allowCheckout, NULL FROM DistrictAssetPolicy ap WHERE ap.assetTemplateID=" + theParentID;
        }
        
        Connection conn = null;
        
        try {
            conn = new PooledConnection();
            
            DbUtil.executeUpdate(conn, assetPolicySQL);
            DbUtil.executeUpdate(conn, districtAssetPolicySQL);
        }
        catch(BaseException ex) {
            throw new CallbackException("Failed to create asset policies rows for" 
                    + "template ID " + this.getAssetTemplateID(), ex);
        }
        catch(SQLException ex) {
            throw new CallbackException("Failed to create asset policies rows for" 
                    + "template ID " + this.getAssetTemplateID(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }
    
    /**
     * Find the asset template using the fully qualified name of the template, i.e. the
     * path or lineage of the node in the asset template hierarchy.
     * 
     * @param fqn - The fully qualified name passed in, it can be prefixed with
     * "Assets > " or "Resources > ".
     * 
     * @return - {@link AssetTemplate} object or null if nothing was found.
     * @throws EJB3FinderException 
     */
    public static AssetTemplate findByFullyQualifiedName(String fqn) throws EJB3FinderException {
    	// fqn must not be null, because trim() is called on it.
    	String temp = fqn.trim();
    	AssetTemplate result = null;
    	// A bare "Assets" or "Resources" maps straight to primary key 1.
    	if ("Assets".equals(temp) || "Resources".equals(temp)){
    		result =  AssetTemplate.findByPrimaryKey(1L);
    	} else {
    		// Only one leading prefix is removed, and it must match exactly, including the spaces.
    		// Example: "Assets > Laptops > Carts" is searched as "Laptops > Carts".
    		if(temp.indexOf("Assets > ") == 0 ){
    			temp = StringHelper.replaceFirst(temp, "Assets > ", "");
    		} else if (temp.indexOf("Resources > ") == 0 ){
    			temp = StringHelper.replaceFirst(temp, "Resources > ", "");
    		}
    		HashMap<String, Object> parms = new HashMap<String, Object>(1);
    		parms.put("fqn",temp);
    		result = (AssetTemplate)EJBHelper.findFirst("AssetTemplate.findByFullyQualifiedName", parms);
    	}
    	return result;
    }
    
    // The root is a template with a null parentID; if there is more than one, only the first found
    // is returned.
    public static AssetTemplate findRootNode() throws EJB3FinderException {
    	return (AssetTemplate)EJBHelper.findFirst("AssetTemplate.findRootNode");
    }
    
    public static AssetTemplate findByNameAndParentID(String templateName, Long parentID) throws EJB3FinderException{
    	AssetTemplate at = null;
    	HashMap<String, Object> parms = new HashMap<String, Object>(2);
    	parms.put("name", templateName);
		// NULL needs its own query, because "parentID = :parentID" never matches a NULL parent in
		// SQL.
		if(parentID == null) {
			at = (AssetTemplate) EJBHelper.findFirst("AssetTemplate.findRootNodeNull", parms);
		} else {
			parms.put("parentID", parentID);
			at = (AssetTemplate) EJBHelper.findFirst("AssetTemplate.findRootNodeNotNull",parms);
		}
		return at;
    }
    
    public static AssetTemplate findByCopyID(Long copyID) throws EJB3FinderException{
    	HashMap<String, Object> parms = new HashMap<String, Object>(1);
    	parms.put("copyID", copyID);
    	Object[] result = EJBHelper.findFirstWithJoin("AssetTemplate.findByCopyID",parms);
    	// The join query returns one array per row in FROM order, so element 0 is the
    	// AssetTemplate.
    	return (AssetTemplate)result[0];
    }

	public static AssetTemplate findByCopyID_NoForceWrite(Long copyID) throws EJB3FinderException, BaseException {
		// Performs the same query as named query "AssetTemplate.findByCopyID" without force writes.
    	HashMap<String, Object> parms = new HashMap<String, Object>(1);
    	parms.put("copyID", copyID);
		
		QueryBuffer qb = new QueryBuffer();
		qb
		.append(" SELECT ").append(EJBHelper.getSelectColumnsString("AssetTemplate", "at_FindByCopyID")) 			.append("\r\n")
		.append(" FROM AssetTemplate at_FindByCopyID, ") 															.append("\r\n")
		.append(" BibAsset ba,  ") 																					.append("\r\n")
		.append(" Copy c  ") 																						.append("\r\n")
		.append(" WHERE c.bibID = ba.bibID AND at_FindByCopyID.assetTemplateID = ba.templateID AND c.copyID = ");
		// copyID is bound as a prepared-statement parameter, not concatenated into the SQL.
		qb.addParameter(copyID);
		
		List<AssetTemplate> list = EJBHelper.findAll_NoForceWrite(qb.toPreparedString(), AssetTemplate.class, null, qb.getParameters());
		// Unlike findByCopyID, an empty result here always throws.
		if(list.size() == 0) {
			throw new EJB3FinderException("Unable to find result for copyID: " + copyID);
		}
		return list.get(0);
    }

	public static AssetTemplate findByPrimaryKey(Long primID) throws EJB3FinderException{
		return (AssetTemplate)EJBHelper.findByPK(AssetTemplate.class,primID);
	}
	
	public static AssetTemplate findByBibID(Long bibID) throws EJB3FinderException {
        HashMap<String,Object> parms = new HashMap<String, Object>(1);
        parms.put("bibID", bibID);
        // Element 0 is the AssetTemplate, as in findByCopyID.
        Object[] result = EJBHelper.findFirstWithJoin("AssetTemplate.findByBibID", parms);
        return (AssetTemplate)result[0]; 
    }
	
	public AssetTemplateHierarchyValue getAssetTemplateHierarchyValue() throws BaseException {
		// A new value object is built on every call; nothing is cached.
		return new AssetTemplateHierarchyValue(getAssetTemplateValue());
	}
	
	/**
	 * Gets if this asset is a software asset or is part of one
	 * @throws BaseException
	 */
	public boolean isSoftware() throws BaseException {
		// The result is cached on this instance and never cleared, so later hierarchy changes are
		// not seen by the same object.
		if(this.software == null) {
			this.software = new Boolean(false);
		// Counts templates in the set from CircCatAdmin.GetAssetTemplateIDs for this ID that carry
		// an AssignedToAssetTemplateID.
		String softwareSQL = "SELECT COUNT(*) \r\n" +
								"FROM AssetTemplate t \r\n" +
								"JOIN CircCatAdmin.GetAssetTemplateIDs(" + this.getAssetTemplateID() + ") p ON t.AssetTemplateID = p.AssetTemplateID\r\n" +
								"WHERE t.AssignedToAssetTemplateID IS NOT NULL";

		Connection conn = null;
		try {
			conn = new PooledConnection();
			if(DbUtil.getQueryCount(conn,softwareSQL) > 0) {
				this.software = new Boolean(true);
			}
		}
		catch(SQLException sex) {
			throw new BaseException("Failed to execute sql:" + softwareSQL,sex);
		}
		finally {
			DbUtil.closeNoThrow(conn);
		}
		
		
		}
		return this.software;
	}
	/**
	 * Gets if this asset has been checked out to software
	 * @throws BaseException
	 */
	public boolean isAssignedBySoftware() throws BaseException {
		// Cached on this instance the same way as isSoftware.
		if(this.assignedBySoftware == null) {
			this.assignedBySoftware = new Boolean(false);
		
		// Counts templates whose AssignedToAssetTemplateID falls in the set from
		// CircCatAdmin.GetAssetTemplateIDs for this ID.
		String assignedBySoftwareSQL = "SELECT COUNT(*) \r\n" +
										"FROM AssetTemplate t \r\n" +
										"JOIN CircCatAdmin.GetAssetTemplateIDs(" + this.getAssetTemplateID() + ") p \r\n"+
										"   ON t.AssignedToAssetTemplateID = p.AssetTemplateID\r\n";

		Connection conn = null;
		try {
			conn = new PooledConnection();
			if(DbUtil.getQueryCount(conn,assignedBySoftwareSQL) > 0) {
				this.assignedBySoftware = new Boolean(true);
			}
		}
		catch(SQLException sex) {
			throw new BaseException("Failed to execute sql:" + assignedBySoftwareSQL,sex);
		}
		finally {
			DbUtil.closeNoThrow(conn);
		}
		
		
		}
		return this.assignedBySoftware;
	}
	/**
	 * gets the asset template id that this asset is assigned to set via hierarchy
	 * position.
	 * @throws BaseException
	 */
	public Long getInheritedAssignmentID() throws BaseException {
		// Computed only for software templates and only while the cached value is null. For any
		// other template this returns null.
		if(this.cachedHierarchyAsignmentID == null && this.isSoftware()) {
			String assignedBySoftwareSQL = "SELECT t.AssignedToAssetTemplateID \r\n" +
											"FROM AssetTemplate t \r\n" +
											"JOIN CircCatAdmin.GetAssetTemplateIDs(" + this.getAssetTemplateID() + ") p \r\n"+
											"   ON t.AssetTemplateID = p.AssetTemplateID\r\n" +
											"WHERE t.AssignedToAssetTemplateID IS NOT NULL";
			
			Connection conn = null;
			try {
				conn = new PooledConnection();
				this.cachedHierarchyAsignmentID = new Long(DbUtil.getQueryCount(conn,assignedBySoftwareSQL));
			}
			catch(SQLException sex) {
				throw new BaseException("Failed to execute sql:" + assignedBySoftwareSQL,sex);
			}
			finally {
				DbUtil.closeNoThrow(conn);
			}
		
		
		}
		return this.cachedHierarchyAsignmentID;
	}
	/**
	 * Get a collection of Long objects containing all the asset template IDs in the system.
	 * @throws BaseException
	 */
	public static Collection<Long> findAllAssetTemplateIDs() throws BaseException {
		Connection conn = null;
		Collection<Long> assetTemplateIDs = null;
		final String sql = "SELECT AssetTemplateID FROM AssetTemplate";
		try {
			conn = new PooledConnection();
			// Every template ID, in whatever order the database returns.
			assetTemplateIDs = DbUtil.getQueryRowsAsListOfLongs(conn, sql);
		} catch(SQLException sex) {
			throw new BaseException("Failed to execute sql:" + sql, sex);
		} finally {
			DbUtil.closeNoThrow(conn);
		}
		return assetTemplateIDs;
	}
	/**
	 * Find an asset templateID and all its children.
	 * If an assetTemplateGroupID is provided, only the templates that are viewable by the
	 * asset template group are returned. A viewable template is included even when some of
	 * its ancestors are not viewable.
	 * @param assetTemplateID
	 * @param assetTemplateGroupID
	 * @throws BaseException
	 */
    public static Collection<Long> findAssetTemplateIDAndAllChildren(Long assetTemplateID, Long assetTemplateGroupID) throws BaseException {
        Connection conn = null;
        Collection<Long> results = new ArrayList<Long>();
        Statement stmt = null;
        ResultSet rset = null;
        String allowStatusValue = " 1 ";
        String joinClause = " ";
        if(assetTemplateGroupID != null) {
        	allowStatusValue = " atgj.AllowView ";
        	joinClause = " \r\n" + "LEFT  JOIN AssetTemplateGroupJoin atgj  ON at.AssetTemplateID = atgj.AssetTemplateID AND atgj.AssetTemplateGroupID   = " + assetTemplateGroupID;
        }
        // The whole table is loaded in one query and the tree is walked in memory, instead of
        // querying once per level.
        String sql = "SELECT at.AssetTemplateID, at.ParentID, " + allowStatusValue + " FROM AssetTemplate at " + joinClause + "\r\n";
        HashMap<Long,AssetTemplateInfoVO> map = new HashMap<Long,AssetTemplateInfoVO>();

        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            while ( rset.next() ) {
                    Long key = new Long(rset.getLong(1));
                    Long parent = new Long(rset.getLong(2));
                    // With no group the third column is the literal 1, so every template is
                    // viewable. With a group, the LEFT JOIN leaves NULL where the group has no
                    // row, and getBoolean reads NULL as false.
                    boolean isViewable = rset.getBoolean(3);
                    
                    AssetTemplateInfoVO vo = new AssetTemplateInfoVO(parent,isViewable);
                    map.put(key,vo);

            }
            
        } catch (SQLException ex) {
            throw new BaseException("Failed to execute sql:" + sql, ex);
        } finally {
            DbUtil.closeNoThrow(rset, stmt, conn);
        }
        
        // Viewability is tested only on each template itself, never on its ancestors, so a
        // viewable template is kept even under hidden ones. The result follows HashMap order,
        // which is unspecified.
        for (Long a : map.keySet()) {
            if (isAssetChildOf(map,a,assetTemplateID) && map.get(a).isViewable()) {
                results.add(a);
            }
        }
        
        return results;
    }
    
    // Walks up the parent chain from child and returns true once it reaches parentID, so a
    // template counts as its own child. A root's parent is read as 0 (getLong returns 0 for SQL
    // NULL), which ends the walk. Example: with 7 -> 3 -> 1 -> 0, asking for child 7 under 3
    // returns true, and under 5 returns false.
    private static boolean isAssetChildOf(HashMap<Long,AssetTemplateInfoVO> map, Long child, Long parentID) {
        Long chk = child;
        while ( chk != null && chk.longValue() != 0 ) {
            if (chk.equals(parentID)) return true;
            chk = map.get(chk).getParentID();
        }
        return false;
    }
    
    public void remove() throws RemoveException {
    	try {
    		// A cache-invalidation failure is only logged and does not stop the delete.
    		EJBHelper.invalidateEntityCache(AssetSystemDateJoin.class);
    	} catch (BaseException ex) {
    		logger.error("Error flushing entity cache for Asset System Date Join");
    	}
    	EJBHelper.delete(this);
    }
    
    @PreRemove
    private void preRemove(){
		String whereClause = " WHERE TemplateID = " + getAssetTemplateID() ;
		// Assets of the removed template are moved up to its parent. For a root, getParentID() is
		// null and the statement becomes "SET TemplateID = null".
		String update = "UPDATE BibAsset SET TemplateID = " + getParentID() + whereClause;
		String cacheQuery = " SELECT BibID FROM BibAsset " + whereClause;
		Connection conn = null;
		try {
			// The caches must be invalidated before the UPDATE, because afterwards no BibAsset row
			// has this TemplateID and cacheQuery would match nothing.
			conn = new PooledConnection();
			//Before we update assets invalidate the cache for assets & bibs.
			EJBHelper.invalidateEntityCache(conn,BibAsset.class,cacheQuery);
			EJBHelper.invalidateEntityCache(conn,BibMaster.class,cacheQuery);
            // Invalidated as a whole, since the join rows are not selected by this template's
            // bibs.
            EJBHelper.invalidateEntityCache(AssetSystemDateJoin.class);

			//Update the asset's template.
			DbUtil.executeUpdate(conn,update);
            
            // Delete any entries we may have in the join table
            // with the partial inventory profile table
            DbUtil.executeUpdate(conn, "DELETE FROM AssetPartialInventoryAssetTemplateJoin WHERE AssetTemplateID = " + getAssetTemplateID());
		} catch (BaseException ex) {
			// JPA callbacks cannot throw checked exceptions, so failures are wrapped in
			// Hibernate's unchecked CallbackException.
			throw new CallbackException("Failed to move assets from template " 
					+ getAssetTemplateID()
					+ " to template " 
					+ getParentID(), ex);
		} catch (SQLException ex){
			throw new CallbackException("Failed to move assets from template " 
					+ getAssetTemplateID()
					+ " to template " 
					+ getParentID(), ex);
		} finally {
			DbUtil.closeNoThrow(conn);
		}
    }
    
	/**
	 * Returns the assetTemplateID
	 * @return Long
	 */
	public Long getAssetTemplateID() {
		return assetTemplateID;
	}

	public void setAssetTemplateID(Long id) {
		// The ID is assigned by the generator; ignore
	}
	
	public String getFullyQualifiedName() {
		return fullyQualifiedName;
	}
	
	// The argument is ignored; the value only ever comes from the database.
	public void setFullyQualifiedName(Long id) {
		
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		// The name is cut to 40 characters before the sort key is built, so the key always
		// reflects the stored name.
		this.name = StringHelper.leftMost(name, 40);
		this.nameSortKey = StringHelper.makeSortKey(this.name,255);
	}
	
	/**
	 * Returns the nameSortKey
	 * @return String
	 */
	public String getNameSortKey() {
		return nameSortKey;
	}
	/**
	 * Returns the dateUpdated
	 * @return Timestamp
	 */
	public Timestamp getDateUpdated() {
		return dateUpdated;
	}

	/**
	 * Sets the dateUpdated
	 * @param dateUpdated The dateUpdated to set
	 */
	public void setDateUpdated(Timestamp dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	/**
	 * Returns the parentID
	 * @return Long
	 */
	public Long getParentID() {
		return parentID;
	}

	/**
	 * Sets the parentID
	 * @param parentID The parentID to set
	 */
	public void setParentID(Long parentID) {
		this.parentID = parentID;
	}

	/**
	 * Returns the assignedToAssetTemplateID
	 * @return Long
	 */
	public Long getAssignedToAssetTemplateID() {
		return assignedToAssetTemplateID;
	}

	/**
	 * Sets the assignedToAssetTemplateID
	 * @param p The assignedToAssetTemplateID to set
	 */
	public void setAssignedToAssetTemplateID(Long p) {
		assignedToAssetTemplateID = p;
	}

	// Builds a VO from this entity's current fields.
	public AssetTemplateVO getAssetTemplateValue(){
		AssetTemplateVO vo = (AssetTemplateVO)EJBHelper.getVO(AssetTemplateVO.class);
		vo.initialize(this);
		return vo;
	}
	
	/**
	 * Sets the AssetTemplateVO
	 * @param value Set all the fields in the entity from the VO
	 */
	public void setAssetTemplateValue(AssetTemplateVO value){
		// The VO copies its fields onto this entity.
		value.merge(this);
	}
	
	/**
	 * Returns the composite1FieldID
	 * @return Long
	 */
	public Long getComposite1FieldID() {
		return composite1FieldID;
	}

	/**
	 * Sets the composite1FieldID
	 * @param p The composite1FieldID to set
	 */
	public void setComposite1FieldID(Long p) {
		composite1FieldID = p;
	}

	/**
	 * Returns the composite2FieldID
	 * @return Long
	 */
	public Long getComposite2FieldID() {
		return composite2FieldID;
	}

	/**
	 * Sets the composite2FieldID
	 * @param p The composite2FieldID to set
	 */
	public void setComposite2FieldID(Long p) {
		composite2FieldID = p;
	}

	/**
	 * Returns the composite3FieldID
	 * @return Long
	 */
	public Long getComposite3FieldID() {
		return composite3FieldID;
	}

	/**
	 * Sets the composite3FieldID
	 * @param p The composite3FieldID to set
	 */
	public void setComposite3FieldID(Long p) {
		composite3FieldID = p;
	}

	/**
	 * Returns the composite4FieldID
	 * @return Long
	 */
	public Long getComposite4FieldID() {
		return composite4FieldID;
	}

	/**
	 * Sets the composite4FieldID
	 * @param p The composite4FieldID to set
	 */
	public void setComposite4FieldID(Long p) {
		composite4FieldID = p;
	}
	
	/**
	 * Returns the depreciableLife
	 * @return Integer
	 */
	public Integer getDepreciableLife() {
		return depreciableLife;
	}

	/**
	 * Sets the depreciableLife
	 * @param depreciableLife The depreciableLife to set
	 */
	public void setDepreciableLife(Integer depreciableLife) {
		this.depreciableLife = depreciableLife;
	}

	/**
	 * Returns the depreciationConvention
	 * @return Integer
	 */
	public Integer getDepreciationConvention() {
		return depreciationConvention;
	}

	/**
	 * Sets the depreciationConvention
	 * @param depreciationConvention The depreciationConvention to set
	 */
	public void setDepreciationConvention(Integer depreciationConvention) {
		this.depreciationConvention = depreciationConvention;
	}

	/**
	 * Returns the inheritDepreciation
	 * @return boolean
	 */
	public boolean isInheritDepreciation() {
		return inheritDepreciation;
	}

	/**
	 * Sets the inheritDepreciation
	 * @param inheritDepreciation The inheritDepreciation to set
	 */
	public void setInheritDepreciation(boolean inheritDepreciation) {
		this.inheritDepreciation = inheritDepreciation;
	}
	
	/**
	 * Returns the transferCheckedOutItems
	 * @return boolean
	 */
	public boolean isTransferCheckedOutItems() {
		return transferCheckedOutItems;
	}

	/**
	 * Sets the transferCheckedOutItems
	 * @param transferCheckedOutItems The transferCheckedOutItems to set
	 */
	public void setTransferCheckedOutItems(boolean transferCheckedOutItems) {
		this.transferCheckedOutItems = transferCheckedOutItems;
	}
	
	/**
	 * @return Returns the maintenanceEnabled.
	 */
	public boolean isMaintenanceEnabled() {
		return maintenanceEnabled;
	}

	/**
	 * @param maintenanceEnabled The maintenanceEnabled to set.
	 */
	public void setMaintenanceEnabled(boolean maintenanceEnabled) {
		this.maintenanceEnabled = maintenanceEnabled;
	}

	/**
	 * @return Returns the maintenanceNotificationWindow.
	 */
	public Integer getMaintenanceNotificationWindow() {
		return this.maintenanceNotificationWindow;
	}

	/**
	 * @param maintenanceNotificationWindow The maintenanceNotificationWindow to set.
	 */
	public void setMaintenanceNotificationWindow(Integer maintenanceNotificationWindow) {
		this.maintenanceNotificationWindow = maintenanceNotificationWindow;
	}

	/**
	 * @return Returns the maintenanceNotificationUnitOfMeasure.
	 */
	public Integer getMaintenanceNotificationUnitOfMeasure() {
		return this.maintenanceNotificationUnitOfMeasure;
	}

	/**
	 * @param maintenanceNotificationUnitOfMeasure The maintenanceNotificationUnitOfMeasure to set.
	 */
	public void setMaintenanceNotificationUnitOfMeasure(Integer maintenanceNotificationUnitOfMeasure) {
		this.maintenanceNotificationUnitOfMeasure = maintenanceNotificationUnitOfMeasure;
	}

	/**
	 * @return Returns the maintenanceNotificationDescription.
	 */
	public String getMaintenanceNotificationDescription() {
		return this.maintenanceNotificationDescription;
	}

	/**
	 * @param maintenanceNotificationDescription The maintenanceNotificationDescription to set.
	 */
	public void setMaintenanceNotificationDescription(String maintenanceNotificationDescription) {
		this.maintenanceNotificationDescription = maintenanceNotificationDescription;
	}

	/**
	 * @return Returns the kit.
	 */
	public boolean isKit() {
		return kit;
	}

	/**
	 * @param kit The kit to set.
	 */
	public void setKit(boolean kit) {
		this.kit = kit;
	}

	/**
	 * @return Returns the textbookAsset.
	 */
	public boolean isTextbookAsset() {
		return textbookAsset;
	}

	/**
	 * @param textbookAsset The textbookAsset to set.
	 */
	public void setTextbookAsset(boolean textbookAsset) {
		this.textbookAsset = textbookAsset;
	}

	// The primary key is the generated assetTemplateID.
	public Serializable getPK() {
		return getAssetTemplateID();
	}
	

}
