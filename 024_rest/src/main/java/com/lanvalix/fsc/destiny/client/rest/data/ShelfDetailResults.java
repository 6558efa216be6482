/*
 * JAXB result for shelf details, holding TitleRecord entries under a titles wrapper plus a
 * separately set titleCount. Nothing ties titleCount to the list size; callers must keep them
 * consistent.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ShelfDetailResults {

	private int titleCount;
	List<TitleRecord> titles;
	
	public ShelfDetailResults() {
		super();
		titles = new ArrayList<TitleRecord>();
	}

	public int getTitleCount() {
		return titleCount;
	}

	public void setTitleCount(int titleCount) {
		this.titleCount = titleCount;
	}
	
	@XmlElementWrapper(name="titles")
	@XmlElement(name="titleRecord")
	public List<TitleRecord> getTitles() {
		return titles;
	}

	public void setTitles(List<TitleRecord> titles) {
		this.titles = titles;
	}
	
	/**
	 * Appends to the current list, so the caller must not have set it to null through setTitles.
	 */
	public void addTitleRecord(TitleRecord titleRecord) {
		titles.add(titleRecord);
	}
}
