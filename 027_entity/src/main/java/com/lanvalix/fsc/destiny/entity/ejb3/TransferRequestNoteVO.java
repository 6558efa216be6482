/*
 * Defines the value object for a transfer request note: an abstract bean whose getters and setters
 * carry the note's keys, text, user ID, timestamp and parent note ID, with the concrete class
 * obtained through a static factory.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class TransferRequestNoteVO implements EntityVO, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Left to subclasses; both take the note entity and may throw BaseException.
	 */
	public abstract void initialize(TransferRequestNote entity) throws BaseException;
	public abstract void merge(TransferRequestNote entity) throws BaseException;
	
	/**
	 * Asks EJBHelper for the object it returns for this class and casts it, so a result of another
	 * type fails here with a ClassCastException.
	 */
	public static TransferRequestNoteVO getInstance() {
		return (TransferRequestNoteVO)EJBHelper.getVO(TransferRequestNoteVO.class);
	}
	
	public abstract Long getTransferRequestID();
	public abstract void setTransferRequestID(Long transferRequestID);
	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);
	public abstract Long getTransferRequestNoteID();
	public abstract void setTransferRequestNoteID(Long transferRequestNoteID);
	public abstract String getNote();
	public abstract void setNote(String note);
	public abstract Long getUserID();
	public abstract void setUserID(Long userID);
	public abstract Timestamp getDateAdded();
	public abstract void setDateAdded(Timestamp dateAdded);
	public abstract Long getParentNoteID();
	public abstract void setParentNoteID(Long parentNoteID);
}
