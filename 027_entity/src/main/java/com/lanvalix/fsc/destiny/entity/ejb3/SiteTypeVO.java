/*
 * Abstract value object for a site type, keyed by site type ID, with a sort priority, a
 * description and a sortable description; subclasses implement the accessors and the initialize
 * and merge steps with SiteType.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class SiteTypeVO implements EntityVO, Serializable {
    
    private static final long serialVersionUID = 1L;

	public Serializable getPK() {
		return this.getSiteTypeID();
	}

	public abstract void initialize(SiteType entity);
	
	public abstract void merge(SiteType entity);

	public abstract Long getSiteTypeID();
	public abstract void setSiteTypeID(Long siteTypeID);
	public abstract int getSiteTypeSortPriority();
	public abstract void setSiteTypeSortPriority(int siteTypeSortPriority);
	public abstract String getSiteTypeDescription();
	public abstract void setSiteTypeDescription(String siteTypeDescription);
	/**
	 * Unlike the other fields, the sortable description has no setter here.
	 */
	public abstract String getSiteTypeDescriptionSortable();
}
