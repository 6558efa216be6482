/*
 * Abstract value object for a note on a transfer, holding its text, author name, site, creation
 * timestamp and owning transfer ID. Instances come from getInstance, are loaded from or merged
 * into a TransferNote bean, and can be duplicated with copyThisVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class TransferNoteVO implements EntityVO, Serializable {

	public static TransferNoteVO getInstance() {
		return (TransferNoteVO) EJBHelper.getVO(TransferNoteVO.class);
	}
	
	public abstract void initialize(TransferNote bean);

	public abstract void merge(TransferNote bean);

	public abstract TransferNoteVO copyThisVO();

	@Override
	public Serializable getPK() {
		// Both getPK and getPrimaryKey return the note ID. getPK widens it to Serializable for
		// EntityVO, while getPrimaryKey keeps the Long type.
		return getNoteID();
	}
	public Long getPrimaryKey() {
		return this.getNoteID();
	}

    public abstract Long getTransferID();

	public abstract void setTransferID(Long transferID);

	public abstract Timestamp getCreated();

	public abstract void setCreated(Timestamp created);

	public abstract Long getSiteID();

	public abstract void setSiteID(Long siteID);

	public abstract String getNoteText();

	public abstract void setNoteText(String noteText);

	public abstract String getUserName();

	public abstract void setUserName(String userName);

	public abstract Long getNoteID();

	public abstract void setNoteID(Long noteID);

	/**
	 * Takes an array of field names together with a single dirty flag, which applies to every name
	 * in the array.
	 */
	public abstract void updateDirtyFields(String[] in, boolean isDirty);
}
