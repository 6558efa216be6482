/*
 * Abstract serializable value object for an asset system date join: subclasses supply site, asset
 * template, system date and effective date accessors plus initialize and merge with the entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * AssetSystemDateJoin VO class.
 */
public abstract class AssetSystemDateJoinVO implements EntityVO, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Builds a new composite key from site ID and asset template ID on every call, so it tracks
	 * their current values; the system date fields are not part of it.
	 */
	public Serializable getPK()
	{
		return new AssetSystemDateJoinPK(getSiteID(), getAssetTemplateID());
	}
	
	public abstract void initialize(AssetSystemDateJoin em);
	public abstract void merge(AssetSystemDateJoin em);
	
	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);
	
	public abstract Long getAssetTemplateID();
	public abstract void setAssetTemplateID(Long assetTemplateID);
	
	public abstract Long getSystemDateID();
	public abstract void setSystemDateID(Long systemDateID);
	
	public abstract Long getEffectiveSystemDate();
	public abstract void setEffectiveSystemDate(Long effectiveSystemDate);
	
	
}
