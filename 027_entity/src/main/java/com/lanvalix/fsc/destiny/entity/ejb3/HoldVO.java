package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Value object of Hold. Abstract, so instances come only from EJBHelper.getVO.
 */
public abstract class HoldVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void initialize(Hold hold) throws BaseException;
	public abstract void merge(Hold hold) throws BaseException;

	public abstract Long getHoldID();
	public abstract void setHoldID(Long holdID);

	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);

	public abstract long getDeliveryMethod();
	public abstract void setDeliveryMethod(long deliveryMethod);

	public abstract boolean isDistrictHold();
	public abstract void setDistrictHold(boolean districtHold);

	public abstract boolean isAutoFulfill();
	public abstract void setAutoFulfill(boolean autoFulfill);

	public abstract Long getPatronID();
	public abstract void setPatronID(Long patronID);

	public abstract Long getBibID();
	public abstract void setBibID(Long bibID);

	public abstract Long getCopyID();
	public abstract void setCopyID(Long copyID);

	public abstract long getType();
	public abstract void setType(long type);

	public abstract long getIsReady();
	public abstract void setIsReady(long isReady);

	public abstract long getPulledStatus();
	public abstract void setPulledStatus(long pulledStatus);

	public abstract Long getHoldGroupID();
	public abstract void setHoldGroupID(Long holdGroupID);

	public abstract long getPriority();
	public abstract void setPriority(long priority);

	public abstract Timestamp getExpireDate();
	public abstract void setExpireDate(Timestamp expireDate);

	public abstract Timestamp getDatePlaced();
	public abstract void setDatePlaced(Timestamp datePlaced);

	public abstract Timestamp getReserveStartDate();
	public abstract void setReserveStartDate(Timestamp reserveStartDate);

	public abstract Timestamp getUnavailableDate();
	public abstract void setUnavailableDate(Timestamp unavailableDate);

	public abstract Timestamp getDeclineDate();
	public abstract void setDeclineDate(Timestamp declineDate);

	public abstract String getDeclinedNote();
	public abstract void setDeclinedNote(String declinedNote);

	public abstract boolean isApproved();
	public abstract void setApproved(boolean approved);

	/** The key is the hold's id. */
	public Serializable getPK() {
		return getHoldID();
	}
}
