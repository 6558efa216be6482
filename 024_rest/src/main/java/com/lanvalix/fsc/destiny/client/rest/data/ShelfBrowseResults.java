/*
 * JAXB result for a shelf browse, pairing a list of TitleRecord entries with an int starting point
 * that defaults to 0; the list starts empty and grows through addTitleRecord or is replaced
 * wholesale by setTitles.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="shelfbrowse")
public class ShelfBrowseResults {

	private int startingPoint;
	List<TitleRecord> titles;
	
	public ShelfBrowseResults() {
		super();
		titles = new ArrayList<TitleRecord>();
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
	 * Appends to whichever list is current, including one given to setTitles, so a null list set
	 * there makes this throw NullPointerException.
	 */
	public void addTitleRecord(TitleRecord titleRecord) {
		titles.add(titleRecord);
	}

	public int getStartingPoint() {
		return startingPoint;
	}

	public void setStartingPoint(int startingPoint) {
		this.startingPoint = startingPoint;
	}
}
