/*
 * Holds an href, name and description for an extra link, read once from a
 * OneSearchSearchOtherLinkElement. It has no root-element annotation and appears nested in
 * SearchOneSearchDatabaseElement.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchOtherLinkElement;

public class SearchOneSearchOtherLinkElement {

	private String linkHref;
	private String linkName;
	private String linkDescription;

	public SearchOneSearchOtherLinkElement ( ) {}
	
	/**
	 * A null source throws NullPointerException on the first getter call, and null source values
	 * stay null here.
	 */
	public SearchOneSearchOtherLinkElement ( OneSearchSearchOtherLinkElement oneSearchSearchOtherLinkElement ) {
		linkDescription = oneSearchSearchOtherLinkElement.getLinkDescription();
		linkHref = oneSearchSearchOtherLinkElement.getLinkHref();
		linkName = oneSearchSearchOtherLinkElement.getLinkName();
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

	public String getLinkDescription() {
		return linkDescription;
	}

	public void setLinkDescription(String linkDescription) {
		this.linkDescription = linkDescription;
	}
}
