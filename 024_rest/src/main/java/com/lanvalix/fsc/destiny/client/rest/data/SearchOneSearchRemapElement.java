/*
 * Holds a before/after pair of strings copied from a OneSearchSearchResultRemapElement without
 * checking or change. SearchOneSearchDatabaseElement uses it for both its remap lists, which
 * differ only in the list that holds them.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultRemapElement;

public class SearchOneSearchRemapElement {
	private String after;
	private String before;
	
	public SearchOneSearchRemapElement ( ) {}
	
	public SearchOneSearchRemapElement ( OneSearchSearchResultRemapElement oneSearchSearchResultRemapElement ) {
		after = oneSearchSearchResultRemapElement.getAfter();
		before = oneSearchSearchResultRemapElement.getBefore();
	}
	
	public String getAfter() {
		return after;
	}
	public void setAfter(String after) {
		this.after = after;
	}
	public String getBefore() {
		return before;
	}
	public void setBefore(String before) {
		this.before = before;
	}
}
