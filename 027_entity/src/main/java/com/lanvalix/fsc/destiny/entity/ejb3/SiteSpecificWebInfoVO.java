/*
 * Abstract value object for one site's web info record, keyed by its web info ID and tying a site
 * ID and bib ID to an electronic resource string and its displayable form. Concrete subclasses
 * supply every accessor plus the initialize and merge steps that work against a
 * SiteSpecificWebInfo entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class SiteSpecificWebInfoVO implements EntityVO, Serializable {
    	
    private static final long serialVersionUID = 1L;

	/**
	 * The web info ID doubles as this object's primary key.
	 */
	public Serializable getPK() {
		return this.getWebInfoID();
	}

	/**
	 * Whatever EJBHelper.getVO returns for this abstract class is cast here, so a result of
	 * another type fails with ClassCastException.
	 */
	public static SiteSpecificWebInfoVO getInstance() {
		return (SiteSpecificWebInfoVO)EJBHelper.getVO(SiteSpecificWebInfoVO.class);
	}
	
	public abstract void initialize(SiteSpecificWebInfo entity) throws BaseException;
	
	public abstract void merge(SiteSpecificWebInfo entity) throws BaseException;

	public abstract Long getWebInfoID();
	public abstract void setWebInfoID(Long webInfoID);
	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);
	public abstract Long getBibID();
	public abstract void setBibID(Long bibID);
	
	public abstract String getElectronicResource();
	public abstract void setElectronicResource(String electronicResource);
	
	public abstract String getElectronicResourceDisplayable();
	public abstract void setElectronicResourceDisplayable(String electronicResourceDisplayable);
	

}
