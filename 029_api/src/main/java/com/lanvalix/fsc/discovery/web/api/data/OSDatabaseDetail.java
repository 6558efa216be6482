/*
 * Builds a display model from one OneSearchSearchResultElement in its constructor. It copies the
 * link data, derives paging flags and HTML-ready header and count messages, and wraps each result
 * entry in an OSResultElement. With only getters, everything is fixed at construction.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultEntryElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.struts.util.ResponseUtils;

public class OSDatabaseDetail implements Serializable {
	private String imageSource;
	private String linkHref;
	private String linkName;
	private String blurbage;

	private Boolean hasNext;
	private Boolean hasPrev;
	private Boolean hasResults;

	private String headerMessage;
	private String errorMessage;
	private String resultCountMessage;

	private List<OSResultElement> results = new ArrayList<OSResultElement>();

	public OSDatabaseDetail(OneSearchSearchResultElement searchResultElement) {
		this.imageSource = searchResultElement.getImageSource();
		this.linkHref = searchResultElement.getLinkHref();
		this.linkName = searchResultElement.getLinkName();
		this.blurbage = searchResultElement.getBlurbage();
		// True only when a next-page entry list exists and is not empty.
		this.hasNext = searchResultElement.getNextPageEntries() != null && searchResultElement.getNextPageEntries().size() > 0 ;
		String startRecord = searchResultElement.getBeginningRecord();
		// A beginning record of "11" gives true and "1" gives false; text StringHelper.isNumber
		// rejects gives false without parsing.
		this.hasPrev = StringHelper.isNumber(startRecord) && Integer.parseInt(startRecord) > 1;

		String totalRecords = searchResultElement.getTotalRecords();
		// Results without a total count still count as results, with an empty string in place of
		// the number.
		if (totalRecords == null && searchResultElement.getResults().size() > 0) {
			totalRecords = "";
		}
		if (totalRecords != null) {
			this.hasResults = Boolean.TRUE;
			// The search text passes through ResponseUtils.filter for HTML escaping. With search
			// "cats", total "57" and records 11 to 20, the messages read "Results for
			// &quot;cats&quot;:&nbsp;57" and "Showing: 11&nbsp;-&nbsp;20".
			this.headerMessage = "Results for &quot;" + ResponseUtils.filter(searchResultElement.getSearchString()) + "&quot;:&nbsp;" + totalRecords;
			this.resultCountMessage = "Showing: " + searchResultElement.getBeginningRecord() + "&nbsp;-&nbsp;" + searchResultElement.getEndingRecord();
		} else {
			// With no total and no results, the flags computed above are overridden to false and
			// only the filtered error message is kept; errorMessage stays null on the success
			// path.
			this.hasResults = Boolean.FALSE;
			this.headerMessage = "";
			this.errorMessage = ResponseUtils.filter(searchResultElement.getErrorMessage());
			this.resultCountMessage = "";
			this.hasNext = Boolean.FALSE;
			this.hasPrev = Boolean.FALSE;
		}

		// Entries are wrapped in both branches, in source order.
		for (OneSearchSearchResultEntryElement result : searchResultElement.getResults()) {
			this.results.add(new OSResultElement(result));
		}
	}

	public String getImageSource() {
		return imageSource;
	}

	public String getLinkHref() {
		return linkHref;
	}

	public String getLinkName() {
		return linkName;
	}

	public String getBlurbage() {
		return blurbage;
	}

	public Boolean getHasNext() {
		return hasNext;
	}

	public Boolean getHasPrev() {
		return hasPrev;
	}

	public Boolean getHasResults() {
		return hasResults;
	}

	public String getHeaderMessage() {
		return headerMessage;
	}

	public String getResultCountMessage() {
		return resultCountMessage;
	}

	public List<OSResultElement> getResults() {
		return results;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
