/*
 * Abstract value object for one note on a copy, holding its own ID, the owning copy ID, an urgent
 * flag, the text and an update timestamp. Concrete subclasses implement the accessors and the
 * initialize and merge pair that work with a CopyNote.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class CopyNoteVO implements EntityVO, Serializable {
	private static final long serialVersionUID = 1L;

	
	@Override
	public Serializable getPK() {
		return getCopyNoteID();
	}
	
	public abstract void initialize(CopyNote bean);
	
	public abstract void merge(CopyNote bean);
	
	public abstract Long getCopyNoteID();

	public abstract void setCopyNoteID(Long copyNoteID);

	public abstract Long getCopyID();

	public abstract void setCopyID(Long copyID);

	public abstract boolean isUrgent();

	public abstract void setUrgent(boolean urgent);

	public abstract String getNoteText();

	public abstract void setNoteText(String noteText);

	public abstract Timestamp getUpdated();

	public abstract void setUpdated(Timestamp updated);	


}
