/*
 * Holds, for each asset template, an optional district-level system date ID and works out an
 * effective one that falls back up the template parent chain. A static create builds and stores a
 * row, findByPrimaryKey and remove go through EJBHelper, and getVO copies the entity into an
 * AssetSystemDateJoinVO. After every persist, load or update, postAction fills the transient
 * effectiveSystemDateID. It takes systemDateID directly when set, or otherwise runs a SQL loop
 * over DistrictAssetSystemDateJoin joined to AssetTemplate. The effective value is therefore only
 * current once one of those lifecycle events has run on the instance.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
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
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Class representing the get/set/create methods for the District-level assetSystemDate relationship between asset template and systemDate.
 */
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.SMALL)
@Entity
@Table(name="DistrictAssetSystemDateJoin")
@org.hibernate.annotations.Entity(dynamicUpdate=true)
public class DistrictAssetSystemDateJoin extends ConsortiumEntity
{
	private static final long serialVersionUID = 1L;
	private static DestinyLogger logger = new DestinyLogger("districtassetsystemdatejoin", DistrictAssetSystemDateJoin.class);

	/**
	 * The asset template ID alone is the primary key, so a template has at most one row here;
	 * equals, hashCode and findByPrimaryKey all key on it.
	 */
	@Id
	private Long assetTemplateID;
	/**
	 * When null, handleEffectiveAssetSystemDate looks the date up from ancestor template rows
	 * instead.
	 */
	private Long systemDateID;	
	/**
	 * Not stored in the table; postAction recomputes it, and mergeMyTransients is what carries it
	 * onto another instance.
	 */
	@Transient
	private Long effectiveSystemDateID; 	
	
	public void mergeMyTransients(DistrictAssetSystemDateJoin persistentEntity) {
		persistentEntity.effectiveSystemDateID = this.effectiveSystemDateID;
	}
	
	// Returns object's PK for various API uses
	@Override
	public Serializable getPK() {
		return getAssetTemplateID();
	}

	/**
	 * Two joins are equal when ObjectHelper.equals finds their asset template IDs equal; hashCode
	 * hashes the same ID, giving 0 for a null ID, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean retval = false;
		if (obj instanceof DistrictAssetSystemDateJoin)
		{
			DistrictAssetSystemDateJoin rhs = (DistrictAssetSystemDateJoin)obj;
			retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
		}
		return retval;
	}

	@Override
	public int hashCode()
	{
		return this.getAssetTemplateID() != null ? this.getAssetTemplateID().hashCode() : 0;
	}

	
	public static DistrictAssetSystemDateJoin create(Long assetTemplateID, Long systemDateID) throws CreateException
	 {
	 		DistrictAssetSystemDateJoin f = new DistrictAssetSystemDateJoin();
	 		f.setAssetTemplateID(assetTemplateID);
	 		f.setSystemDateID(systemDateID);

	 		try {
	 			// The instance EJBHelper.create returns replaces f, and that instance is the one
	 			// written and returned; a BaseException from either call becomes a CreateException
	 			// whose message carries both IDs and the stack trace text.
	 			f = EJBHelper.create(f);
			EJBHelper.forceWrite(f);
	 			return f;
	 		} catch (BaseException ex) {
	 			throw new CreateException("Error inserting AssetSystemDateJoin(siteID, assetTemplateID, systemDateID): ("+ assetTemplateID +", "+ systemDateID +"): "+ StringHelper.stackTraceToString(ex));
	 		}
	 }


	/**
	 * Runs after persist, load and update so the effective ID follows the current systemDateID; a
	 * BaseException is wrapped in Hibernate's unchecked CallbackException, which propagates out of
	 * the triggering operation.
	 */
	@PostPersist
	@PostLoad
	@PostUpdate
	private void postAction()
	{
		logger.logEnter("postAction");
		try
		{
			handleEffectiveAssetSystemDate();
		}
		catch (BaseException ex)
		{
			throw new CallbackException("Unable to execute postAction:",ex);
		}
		logger.logExit("postAction");
	}

	// Uses the own system date if set, otherwise walks up the asset template parents until one has a system date
	private void handleEffectiveAssetSystemDate() throws BaseException
	{
		if (this.systemDateID != null)
		{
			this.setEffectiveSystemDateID(this.systemDateID);
		}
		else
		{
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			String query = "";

			try
			{
				conn = new com.lanvalix.fsc.destiny.util.PooledConnection();
				stmt = conn.createStatement();

				// The T-SQL loop starts at this template's row and, while no date is found, reads
				// its ParentID and SystemDateID. For example, template 5 with a null date and
				// parent 3, whose row holds date 7, yields 7 on the second pass. A template with
				// no row in this table sets the current ID to NULL, ending the loop with
				// @SystemDateID NULL.
				query = "" +
				"  DECLARE @CurrentAssetTemplateID INT SET @CurrentAssetTemplateID = " + this.assetTemplateID + "\r\n" +
				"  DECLARE @SystemDateID INT SET @SystemDateID = NULL\r\n" +
				"  \r\n" +
				"  WHILE ((@CurrentAssetTemplateID IS NOT NULL) AND (@SystemDateID IS NULL)) BEGIN\r\n" +
				"    SELECT @CurrentAssetTemplateID = ast.ParentID, @SystemDateID = SystemDateID\r\n" +
				"    FROM DistrictAssetSystemDateJoin aj\r\n" +
				"    JOIN AssetTemplate ast ON ast.AssetTemplateID = aj.AssetTemplateID \r\n" +
				"    WHERE ast.AssetTemplateID = @CurrentAssetTemplateID\r\n" +
				"    IF @@ROWCOUNT = 0 SET @CurrentAssetTemplateID = NULL\r\n" +
				"  END\r\n" +
				" \r\n" +
				"  SELECT @SystemDateID AS SystemDateID\r\n" +
				"";
				rs = stmt.executeQuery(query);

				// getLong returns 0 for a SQL NULL, so a chain with no date anywhere leaves the
				// effective ID as 0 rather than null.
				while (rs.next())
					this.setEffectiveSystemDateID(new Long(rs.getLong("SystemDateID")));
			}
			catch (SQLException ex)
			{
				throw new BaseException("Error getting effective AssetSystemDate\n-->"+query,ex);
			}
			finally
			{
				// Closes the result set, statement and connection on success and failure alike,
				// without throwing.
				com.lanvalix.fsc.destiny.util.DbUtil.closeNoThrow(rs, stmt, conn);
			}
		}
	}

	/**
	 * Get a blank value object for this bean
	 * @return AssetSystemDateJoinVO
	 */
	public static AssetSystemDateJoinVO getBlankVO() {
		return (AssetSystemDateJoinVO) EJBHelper.getVO(AssetSystemDateJoinVO.class);
	}

	public static AssetSystemDateJoinVO getVO(DistrictAssetSystemDateJoin asdj) {
		AssetSystemDateJoinVO vo = getBlankVO();
		vo.initialize(asdj);
		return vo;
	}

	public AssetSystemDateJoinVO getVO() {
		return getVO(this);
	}

	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	public static DistrictAssetSystemDateJoin findByPrimaryKey(Long assetTemplateID) throws FinderException {
		return (DistrictAssetSystemDateJoin) EJBHelper.findByPK(DistrictAssetSystemDateJoin.class, assetTemplateID);
	}


	public Long getAssetTemplateID() {
		return assetTemplateID;
	}

	public void setAssetTemplateID(Long assetTemplateID) {
		this.assetTemplateID = assetTemplateID;
	}

	public Long getSystemDateID() {
		return systemDateID;
	}

	public void setSystemDateID(Long systemDateID) {
		this.systemDateID = systemDateID;
	}

	public Long getEffectiveSystemDateID() {
		return this.effectiveSystemDateID;
	}

	private void setEffectiveSystemDateID(Long effectiveSystemDate) {
		this.effectiveSystemDateID = effectiveSystemDate;
	}
	

}
