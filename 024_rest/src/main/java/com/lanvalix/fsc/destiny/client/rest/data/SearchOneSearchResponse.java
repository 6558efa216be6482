/*
 * Top-level response of a OneSearch search for XML binding: a search ID, a complete flag and the
 * per-database SearchOneSearchDatabaseElement entries. The entry list starts empty, and addElement
 * appends to it in call order.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SearchOneSearchResponse {

	/**
	 * Null until setSearchID is called, while complete defaults to false.
	 */
	private Long searchID;
	
	private boolean complete;
	
	private List<SearchOneSearchDatabaseElement> databaseEntries = new ArrayList<>();

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	@XmlElementWrapper(name="databaseEntries")
	@XmlElement(name="databaseEntry")
	public List<SearchOneSearchDatabaseElement> getDatabaseEntries() {
		return databaseEntries;
	}

	/**
	 * Replaces the list object, so later addElement calls go to the caller's list, and they throw
	 * NullPointerException if null was passed.
	 */
	public void setDatabaseEntries(List<SearchOneSearchDatabaseElement> databaseEntries) {
		this.databaseEntries = databaseEntries;
	}

	public Long getSearchID() {
		return searchID;
	}

	public void setSearchID(Long searchID) {
		this.searchID = searchID;
	}
	
	public void addElement ( SearchOneSearchDatabaseElement searchOneSearchDatabaseElement ) {
		databaseEntries.add ( searchOneSearchDatabaseElement );
	}
}
