package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/*
 * Implementations must provide both
 * merge() and initialize()
 */
public abstract class OrderNoteVO implements EntityVO, Serializable {
	/**
	 * Use this class to get a new instance of the vo without knowing what it
	 * actually is
	 */
	public static OrderNoteVO getInstance() {
		// EJBHelper resolves the concrete VO class; callers work only with this abstract type.
		return (OrderNoteVO) EJBHelper.getVO(OrderNoteVO.class);
	}
	
	/**
	 * initialize
	 */
	public abstract void initialize(OrderNote bean);
	
	/**
	 * merge
	 */
	public abstract void merge(OrderNote bean);
	
	/**
	 * copyThisVO
	 * 
	 * Copy this vo
	 */
	public abstract OrderNoteVO copyThisVO();
	
	//
	// Primary Key Methods
	//
	@Override
	public Serializable getPK() {
		// Both key methods return noteID, which is null for a note that has not been created yet.
		return this.getNoteID();
	}
	
	public Long getPrimaryKey() {
		return this.getNoteID();
	}
	
	public abstract Long getOrderID();
	public abstract void setOrderID(Long orderID);
	
	public abstract Timestamp getCreated();
	
	public abstract void setCreated(Timestamp created);
	
	public abstract Long getStateSiteID();
	public abstract void setStateSiteID(Long stateSiteID);
	
	public abstract String getNoteText();
	
	public abstract void setNoteText(String noteText);
	
	public abstract String getUserName();
	
	public abstract void setUserName(String userName);
	
	public abstract Long getNoteID();

	public abstract void setNoteID(Long noteID);
	
	public abstract void updateDirtyFields(String[] dirtyFieldArray, boolean asNewVO);
}
