/*
 * Holds the facts shown for one bib in a merge report: its ID, title, standard number and copy
 * count, each nullable and filled through setters after the no-argument constructor.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;

public class MergeBibRecord implements Serializable {
	private Long bibID;
	private String title;
	private String stdNum;
	/**
	 * Boxed, so an unset count reads as null rather than zero.
	 */
	private Long copyCount;

	public MergeBibRecord() {
		
	}
	
	public Long getBibID() {
		return bibID;
	}
	
	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getStdNum() {
		return stdNum;
	}
	
	public void setStdNum(String stdNum) {
		this.stdNum = stdNum;
	}

	public Long getCopyCount() {
		return copyCount;
	}

	public void setCopyCount(Long copyCount) {
		this.copyCount = copyCount;
	}
}
