package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Value object of HoldDeclined. Abstract, so instances come only from EJBHelper.getVO.
 */
public abstract class HoldDeclinedVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	public static HoldDeclinedVO getInstance() {
		return EJBHelper.getVO(HoldDeclinedVO.class);
	}

	public abstract void initialize(HoldDeclined hd) throws BaseException;
	public abstract void merge(HoldDeclined hd) throws BaseException;

	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);

	public abstract Long getHoldID();
	public abstract void setHoldID(Long holdID);

	public abstract String getDeclinedNote();
	public abstract void setDeclinedNote(String declinedNote);

	public abstract Long getUserID();
	public abstract void setUserID(Long userID);

	public abstract Timestamp getCreated();
	public abstract void setCreated(Timestamp created);

	/** The key is the site and the hold. */
	public Serializable getPK() {
		return new HoldDeclinedPK(getSiteID(), getHoldID());
	}
}
