/*
 * Records which system date applies to an asset template at a site, keyed by the pair (siteID,
 * assetTemplateID) through AssetSystemDateJoinPK. After every insert, load and update, a callback
 * fills the transient effectiveSystemDateID. It takes the row's own systemDateID when that is set;
 * otherwise it takes the first date the database finds by walking up parent templates. Equality
 * and hashing use only the composite key, so two instances for the same site and template are
 * equal whatever dates they hold.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Maps a system date to a specific asset system (template) for a site.
 */
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.SMALL)
@IdClass(value = AssetSystemDateJoinPK.class)
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
public class AssetSystemDateJoin extends ConsortiumEntity {
	private static final long serialVersionUID = 1L;

	private static DestinyLogger logger = new DestinyLogger("assetsystemdatejoin", AssetSystemDateJoin.class);
	
	@Id
	private Long siteID;
	
	@Id
	private Long assetTemplateID;

	private Long systemDateID; // This attribute is mutable
	
	@Transient
	private Long effectiveSystemDateID; // calculated after insert, load and update

	/**
	 * 	Provide uniform access to transient values--which will not persist in db (and do not need to).
	 */
	public void mergeMyTransients(AssetSystemDateJoin persistentEntity){
		// The effective date is @Transient and never stored, so without this copy the persistent
		// instance would keep no value or a stale one.
		persistentEntity.effectiveSystemDateID = this.effectiveSystemDateID;
	}
	
	public Serializable getPK() {
        return new AssetSystemDateJoinPK(siteID, assetTemplateID);
    }
	
	public AssetSystemDateJoinPK getPrimaryKey() {
        return (AssetSystemDateJoinPK)getPK();
    }
	
	public boolean equals(Object o) {
        boolean retval = false;

        // Any object that is not an AssetSystemDateJoin, including null, compares unequal;
        // otherwise the composite keys are compared through ObjectHelper.equals.
        if (o instanceof AssetSystemDateJoin) {
        	AssetSystemDateJoin rhs = (AssetSystemDateJoin)o;

            retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
        }
        return retval;
    }

    public int hashCode() {
        int retval = 0;

        // getPrimaryKey always builds a new key object, so the 0 branch is never taken and the
        // hash is the key's hash, which keeps it consistent with equals.
        retval = (getPrimaryKey() != null) ? getPrimaryKey().hashCode() : 0;

        return retval;
    }
    
    public static AssetSystemDateJoin create(Long siteID, Long assetTemplateID, Long systemDateID) throws CreateException {
    	
    	AssetSystemDateJoin f = new AssetSystemDateJoin();
        f.setSiteID(siteID);
        f.setAssetTemplateID(assetTemplateID);
        f.setSystemDateID(systemDateID);
        
        try {
        	
            // The instance returned by EJBHelper.create replaces the local one and is the one
            // passed to forceWrite; a BaseException from either call becomes a CreateException
            // that names all three IDs.
            f = EJBHelper.create(f);
            EJBHelper.forceWrite(f);
            
        } catch (BaseException ex) {
            throw new CreateException("Error inserting AssetSystemDateJoin(siteID, assetTemplateID, systemDateID): (" + siteID + ", " + assetTemplateID + ", " + systemDateID+ "): " + StringHelper.stackTraceToString(ex));
        }
        return f;
    }
    

	/**
	 * Generate the effective AssetSystemDate by walking up parent asset templates if necessary
	 */
	@PostPersist
	@PostLoad
	@PostUpdate
	private void postAction(){
		logger.logEnter("postAction");
		
		try {
			handleEffectiveAssetSystemDate();
		} catch (BaseException ex) {
			// Hibernate callbacks cannot throw checked exceptions, so a BaseException is wrapped
			// in the unchecked CallbackException, which propagates out of the persist, load or
			// update that fired it.
			throw new CallbackException("Unable to execute postAction:", ex);
		}
		
		logger.logExit("postAction");
	}

	private void handleEffectiveAssetSystemDate() throws BaseException {
		// A stored date wins; the database is queried only when systemDateID is null, which on
		// load means one extra query per such row.
		if (systemDateID != null){
			this.setEffectiveSystemDateID(systemDateID);
		}
		else {
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			String query = "";
			
			try {
				// The connection, statement and result set are closed in the finally block,
				// whether the query succeeds or fails.
				conn = new PooledConnection();
				stmt = conn.createStatement();
				// The T-SQL walks from this template up through ParentID and stops at the first
				// level with a SystemDateID for this site, where there is no parent, or at a level
				// with no row for this site. Example: template 5 has no date and its parent 3 has
				// date 7, so the effective date is 7.
				query = 	"  DECLARE @CurrentAssetTemplateID INT SET @CurrentAssetTemplateID = " + assetTemplateID + "\r\n" + 
							"  DECLARE @SystemDateID INT SET @SystemDateID = NULL\r\n" + 
							"  \r\n" + 
							"  WHILE ((@CurrentAssetTemplateID IS NOT NULL) AND (@SystemDateID IS NULL)) BEGIN\r\n" + 
							"    SELECT @CurrentAssetTemplateID = ast.ParentID, @SystemDateID = SystemDateID\r\n" + 
							"    FROM AssetSystemDateJoin aj\r\n" + 
							"    JOIN AssetTemplate ast ON ast.AssetTemplateID = aj.AssetTemplateID \r\n" + 
							"    WHERE ast.AssetTemplateID = @CurrentAssetTemplateID\r\n" +
							"    AND aj.SiteID = " + siteID + "\r\n" +
							"    IF @@ROWCOUNT = 0 SET @CurrentAssetTemplateID = NULL\r\n" +
							"  END\r\n" +
							" \r\n" + 
							"  SELECT @SystemDateID AS SystemDateID\r\n" +
							"";
				
				for (rs = stmt.executeQuery(query); rs.next();){
					// The script selects one row; JDBC getLong returns 0 for SQL NULL, so when no
					// level has a date the effective ID becomes 0, not null.
					this.setEffectiveSystemDateID(new Long(rs.getLong("SystemDateID")));
				}
			}
			catch (SQLException ex){
				// The full query text is appended to the message.
				throw new BaseException("Error getting effective AssetSystemDate\n-->" + query, ex);
			}
			finally {
				DbUtil.closeNoThrow(rs, stmt, conn);
			}
		}
	}
    
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }
    
    public static AssetSystemDateJoin findByPrimaryKey(AssetSystemDateJoinPK pk) throws FinderException {
    	// Loading through this finder triggers postAction, so the returned entity already has its
    	// effective date filled.
    	return  (AssetSystemDateJoin)EJBHelper.findByPrimaryKey(AssetSystemDateJoin.class, pk);
    }
    
    public static AssetSystemDateJoinVO getBlankVO() {
    	return EJBHelper.getVO(AssetSystemDateJoinVO.class);
    }
    
    public static AssetSystemDateJoinVO getVO(AssetSystemDateJoin asdj) {
    	// Gets an empty VO from EJBHelper and lets it copy its fields from the given entity.
    	AssetSystemDateJoinVO vo = getBlankVO();
    	vo.initialize(asdj);
    	return vo;
    }
    
    public AssetSystemDateJoinVO getVO() {
    	return getVO(this);
    }

	public Long getSiteID() { return siteID; }
	public void setSiteID(Long siteID) { this.siteID = siteID; }
	
	public Long getAssetTemplateID() { return assetTemplateID; }
	public void setAssetTemplateID(Long assetTemplateID) { this.assetTemplateID = assetTemplateID; }
	
	public Long getSystemDateID() { return systemDateID; }
	public void setSystemDateID(Long systemDateID) { this.systemDateID = systemDateID; }
	
	public Long getEffectiveSystemDateID() { return effectiveSystemDateID; }
	/**
	 * Private, so only the post-action calculation sets the effective date.
	 */
	private void setEffectiveSystemDateID(Long effectiveSystemDate) { this.effectiveSystemDateID = effectiveSystemDate; }
}
