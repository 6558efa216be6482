/*
 * Serializable copy of one search result entry. When built, it takes the link, description, title
 * and record number from a OneSearchSearchResultEntryElement, and setters can change each field
 * afterward.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultEntryElement;

import java.io.Serializable;

public class OSResultElement implements Serializable {

	private String linkHref;
	private String description;
	private String title;
	private String recordNumber;

	/**
	 * Reads the four values once from the source entry, so later changes to that entry are not
	 * seen here. A null source throws NullPointerException.
	 */
	public OSResultElement(OneSearchSearchResultEntryElement result) {
		this.linkHref = result.getLinkHref();
		this.description = result.getDescription();
		this.title = result.getTitle();
		this.setRecordNumber(result.getRecordNumber());
	}

	public String getLinkHref() {
		return linkHref;
	}

	public void setLinkHref(String linkHref) {
		this.linkHref = linkHref;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRecordNumber(String recordNumber) {
		this.recordNumber = recordNumber;
	}

	public String getRecordNumber() {
		return recordNumber;
	}
}
