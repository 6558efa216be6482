package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value object of HoldTitleGroup. Abstract, so instances come only from EJBHelper.getVO.
 */
public abstract class HoldTitleGroupVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void initialize(HoldTitleGroup htg) throws BaseException;
	public abstract void merge(HoldTitleGroup htg) throws BaseException;

	public abstract Long getHoldTitleGroupID();
	public abstract void setHoldTitleGroupID(Long holdTitleGroupID);

	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract String getSortableName();

	/** The key is the group's id. */
	public Serializable getPK() {
		return getHoldTitleGroupID();
	}
}
