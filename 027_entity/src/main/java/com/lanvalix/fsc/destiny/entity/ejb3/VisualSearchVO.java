/*
 * Abstract value object that mirrors the VisualSearch columns. VisualSearch gets a concrete
 * instance from EJBHelper.getVO, fills it through initialize, and passes itself to merge when a
 * VO's values are applied back.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class VisualSearchVO implements Serializable, EntityVO
{
	private static final long	serialVersionUID	= 1L;

	public abstract void initialize(VisualSearch bean);

	public abstract void merge(VisualSearch bean);

	/**
	 * Returns getPrimaryKey rather than getNodeID; both are abstract, so the concrete class
	 * decides how the two relate.
	 */
	public Serializable getPK()
	{
		return getPrimaryKey();
	}

	public abstract Long getPrimaryKey();

	public abstract void setPrimaryKey(Long primaryKey);

	public abstract Long getSiteID();

	public abstract void setSiteID(Long siteID);

	public abstract Long getNodeID();

	public abstract void setNodeID(Long nodeID);

	public abstract Long getParentID();

	public abstract void setParentID(Long parentID);

	public abstract int getNodeType();

	public abstract void setNodeType(int nodeType);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract String getImageName();

	public abstract void setImageName(String imageName);

	public abstract String getSearchSyntax();

	public abstract void setSearchSyntax(String searchSyntax);

	/**
	 * Uses a get prefix, while the entity's accessor for the same field is named isDisplayImage.
	 */
	public abstract boolean getDisplayImage();

	public abstract void setDisplayImage(boolean displayImage);
}
