/*
 * Abstract serializable value object for an order. Callers get a concrete instance through
 * getInstance, which defers to EJBHelper, and then work only with the abstract accessors declared
 * here. initialize and merge take an Orders entity and leave the copying rules to subclasses,
 * while getPK exposes the order ID as the key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class OrdersVO implements EntityVO, Serializable {
	/**
	 * Fixed version id; changing it makes instances serialized under the current value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The class is abstract, so the object comes from EJBHelper.getVO keyed by this class. A
	 * result of another type fails the cast with ClassCastException, while null passes the cast
	 * unchecked.
	 */
	public static OrdersVO getInstance() {
		return (OrdersVO) EJBHelper.getVO(OrdersVO.class);
	}
	
	public abstract void initialize(Orders order);
	public abstract void merge(Orders order);
	public abstract Long getOrderID();
	public abstract void setOrderID(Long orderID);
	public abstract Long getStateOrderID();
	public abstract void setStateOrderID(Long stateOrderID);
	public abstract Long getMemberID();
	public abstract void setMemberID(Long memberID);
	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);
	public abstract Timestamp getDateCreated();
	public abstract void setDateCreated(Timestamp dateCreated);
	public abstract Timestamp getCurrentStatusDate();
	public abstract void setCurrentStatusDate(Timestamp currentStatusDate);
	/**
	 * Status is a raw int code, and this class enforces no range on it.
	 */
	public abstract int getStatus();
	public abstract void setStatus(int status);
	public abstract boolean isVisibleInArchive();
	public abstract void setVisibleInArchive(boolean visibleInArchive);
	/**
	 * Removal is tracked by three independent flags, for textbook repository, site and district,
	 * each with its own setter further down.
	 */
	public abstract boolean isRemovedAtTextbookRepository();
	public abstract boolean isRemovedAtSite();
	public abstract boolean isRemovedAtDistrict();
	public abstract boolean isNoteExists();
	public abstract void setNoteExists(boolean noteExists);
	public abstract void setRemovedAtTextbookRepository(boolean removed);
	public abstract void setRemovedAtSite(boolean removed);
	public abstract void setRemovedAtDistrict(boolean removed);
	public abstract String getName();
	public abstract void setName(String name);
	public abstract String getPhoneNumber();
	public abstract void setPhoneNumber(String phoneNumber);
	public abstract String getFaxNumber();
	public abstract void setFaxNumber(String faxNumber);
	public abstract String getEmailAddress();
	public abstract void setEmailAddress(String emailAddress);
	public abstract Timestamp getShipAfterDate();
	public abstract void setShipAfterDate(Timestamp shipAfterDate);
	public abstract String getOrderNumber();
	public abstract void setOrderNumber(String orderNumber);
	public abstract boolean isOrderGenerated();
	public abstract void setOrderGenerated(boolean orderGenerated);
	public abstract boolean isPreorder();
	public abstract void setPreorder(boolean preorder);
	public abstract boolean isPreOrderApproved();
	public abstract void setPreOrderApproved(boolean preOrderApproved);
	public abstract Long getPreorderConfigID();
	public abstract void setPreorderConfigID(Long preorderConfigID);
	public abstract int getCollectionType();
	public abstract void setCollectionType(int collectionType);

	/**
	 * The key is the order ID alone, returned as a Long, which is Serializable. Two instances with
	 * the same ID therefore yield equal keys.
	 */
	public Serializable getPK() {
		return getOrderID();
	}
}
