/*
 * Defines a serializable value object for a historical note, with abstract accessors and entity
 * hooks. Callers get a concrete instance from getInstance, then pass a HistoricalNote entity to
 * initialize or merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class HistoricalNoteVO implements EntityVO, Serializable {
	private static final long serialVersionUID = 1L;
	
	public abstract void initialize(HistoricalNote entity) throws BaseException;
	
	public abstract void merge(HistoricalNote entity) throws BaseException;
	
	/**
	 * Asks EJBHelper for an object keyed by this abstract class and casts it, so a returned object
	 * of another type throws ClassCastException here.
	 */
	public static HistoricalNoteVO getInstance() {
		return (HistoricalNoteVO)EJBHelper.getVO(HistoricalNoteVO.class);
	}
	
	public abstract Long getHistoricalNoteID();

	public abstract void setHistoricalNoteID(Long historicalNoteID);

	public abstract String getNoteText();

	public abstract void setNoteText(String noteText);
}
