/*
 * Holds a link target and link name read once from a OneSearchSearchNextPageElement in the
 * constructor. It carries no @XmlRootElement, and here it appears only nested in
 * SearchOneSearchDatabaseElement's next-page lists.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchNextPageElement;

public class SearchOneSearchNextPageElement {

	private String linkHref;
	private String linkName;
	
	public SearchOneSearchNextPageElement ( ) {}

	public SearchOneSearchNextPageElement ( OneSearchSearchNextPageElement oneSearchSearchNextPageElement ) {
		linkHref = oneSearchSearchNextPageElement.getLinkHref();
		linkName = oneSearchSearchNextPageElement.getLinkName();
	}

	public String getLinkHref() {
		return linkHref;
	}

	public void setLinkHref(String linkHref) {
		this.linkHref = linkHref;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
}
