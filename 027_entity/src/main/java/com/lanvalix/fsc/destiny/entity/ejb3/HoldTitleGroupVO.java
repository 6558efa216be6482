package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value object of HoldTitleGroup; instances come from EJBHelper.getVO, or test data that implements it.
 */
public interface HoldTitleGroupVO extends EntityVO, Serializable {

	void initialize(HoldTitleGroup htg) throws BaseException;
	void merge(HoldTitleGroup htg) throws BaseException;

	Long getHoldTitleGroupID();
	void setHoldTitleGroupID(Long holdTitleGroupID);

	Long getSiteID();
	void setSiteID(Long siteID);

	String getName();
	void setName(String name);

	String getSortableName();

	/** The key is the group's id. */
	default Serializable getPK() {
		return getHoldTitleGroupID();
	}
}
