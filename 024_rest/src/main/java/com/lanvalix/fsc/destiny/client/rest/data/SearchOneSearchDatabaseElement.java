/*
 * Converts one database's block of a OneSearch result, a OneSearchSearchResultElement, into a
 * JAXB-bindable form. The session-aware constructor copies sixteen string fields as given. It then
 * rebuilds six lists by wrapping each source entry in its matching class: next-page links,
 * next-page post links, other links, remaps, remap operators and search results. Before it is
 * wrapped, each result entry has determineInSelectedList called with the session's sticky list ID.
 * The no-argument constructor leaves every string null and every list empty, and setters fill the
 * element during unmarshalling.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchNextPageElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchOtherLinkElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultEntryElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultRemapElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SearchOneSearchDatabaseElement {
	
	private String javaScript;
	private String searchString;
	/**
	 * Record positions and totals stay as the source's text, with no parsing or checking, so "1",
	 * "10" and "250" pass through unchanged.
	 */
	private String beginningRecord;
	private String endingRecord;
	private String totalRecords;
	private String noRecords;
	private String imageSource;
	private String linkHref;
	private String linkName;
	private String blurbage;
	private String translatorName;
	/**
	 * The error, warning and diagnostic messages are copied independently, so one being set
	 * neither clears nor implies the others.
	 */
	private String errorMessage;
	private String warningMessage;
	private String diagnosticMessage;
	private String dataSource;
	private String subscription;
	/**
	 * Lists start empty rather than null, so a source with no entries of a kind yields an empty
	 * list, and the constructor's loops can append without further setup.
	 */
	private List<SearchOneSearchNextPageElement> nextPageEntries = new ArrayList<>();
	private List<SearchOneSearchOtherLinkElement> otherLinksEntries = new ArrayList<>();
	/**
	 * Shares the SearchOneSearchNextPageElement type with nextPageEntries; the two are told apart
	 * only by the field and XML wrapper that hold them.
	 */
	private List<SearchOneSearchNextPageElement> nextPagePostEntries = new ArrayList<>();
	private List<SearchOneSearchRemapElement> remapEntries = new ArrayList<>();
	private List<SearchOneSearchRemapElement> remapOperatorEntries = new ArrayList<>();
	private List<SearchOneSearchResultElement> searchResultEntries = new ArrayList<>();
	
	public SearchOneSearchDatabaseElement ( ) {}
	
	/**
	 * Each source getter is cast through a raw List to a typed list, and that cast is unchecked.
	 * An element of another type therefore surfaces as ClassCastException only when the loop
	 * assigns it, and a null source list throws NullPointerException when iterated.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SearchOneSearchDatabaseElement ( SessionStoreProxy session, OneSearchSearchResultElement oneSearchSearchResultElement ) throws BaseException {
		javaScript = oneSearchSearchResultElement.getJavaScript();
		searchString = oneSearchSearchResultElement.getSearchString();
		beginningRecord = oneSearchSearchResultElement.getBeginningRecord();
		endingRecord = oneSearchSearchResultElement.getEndingRecord();
		totalRecords = oneSearchSearchResultElement.getTotalRecords();
		noRecords = oneSearchSearchResultElement.getNoRecords();
		imageSource = oneSearchSearchResultElement.getImageSource();
		linkHref = oneSearchSearchResultElement.getLinkHref();
		linkName = oneSearchSearchResultElement.getLinkName();
		blurbage = oneSearchSearchResultElement.getBlurbage();
		translatorName = oneSearchSearchResultElement.getTranslatorName();
		errorMessage = oneSearchSearchResultElement.getErrorMessage();
		warningMessage = oneSearchSearchResultElement.getWarningMessage();
		diagnosticMessage = oneSearchSearchResultElement.getDiagnosticMessage();
		dataSource = oneSearchSearchResultElement.getDataSource();
		subscription = oneSearchSearchResultElement.getSubscription();
		
		// Entries are appended one by one in iteration order, so every list keeps the source's
		// order.
		for ( OneSearchSearchNextPageElement oneSearchSearchNextPageElement : (List<OneSearchSearchNextPageElement>) (List) oneSearchSearchResultElement.getNextPageEntries() ) {
			nextPageEntries.add( new SearchOneSearchNextPageElement( oneSearchSearchNextPageElement ) );
		}
		for ( OneSearchSearchNextPageElement oneSearchSearchNextPageElement : (List<OneSearchSearchNextPageElement>) (List) oneSearchSearchResultElement.getNextPagePostEntries() ) {
			nextPagePostEntries.add( new SearchOneSearchNextPageElement( oneSearchSearchNextPageElement ) );
		}
		for ( OneSearchSearchOtherLinkElement oneSearchSearchOtherLinkElement : (List<OneSearchSearchOtherLinkElement>) (List) oneSearchSearchResultElement.getOtherLinksEntries() ) {
			otherLinksEntries.add( new SearchOneSearchOtherLinkElement( oneSearchSearchOtherLinkElement ) );
		}
		for ( OneSearchSearchResultRemapElement oneSearchSearchResultRemapElement : (List<OneSearchSearchResultRemapElement>) (List) oneSearchSearchResultElement.getRemapEntries() ) {
			remapEntries.add( new SearchOneSearchRemapElement( oneSearchSearchResultRemapElement ) );
		}
		for ( OneSearchSearchResultRemapElement oneSearchSearchResultRemapElement : (List<OneSearchSearchResultRemapElement>) (List) oneSearchSearchResultElement.getRemapOperatorEntries() ) {
			remapOperatorEntries.add( new SearchOneSearchRemapElement( oneSearchSearchResultRemapElement ) );
		}
		for ( OneSearchSearchResultEntryElement oneSearchSearchResultEntryElement : (List<OneSearchSearchResultEntryElement>) (List) oneSearchSearchResultElement.getResults() ) {
			// session.getStickyListID() is read again for each result. Because the call on the
			// source entry comes first, the SearchOneSearchResultElement is built from the entry
			// after determineInSelectedList has run.
			oneSearchSearchResultEntryElement.determineInSelectedList( session.getStickyListID () );
			searchResultEntries.add( new SearchOneSearchResultElement( oneSearchSearchResultEntryElement ) );
		}
	}

	public String getJavaScript() {
		return javaScript;
	}

	public void setJavaScript(String javaScript) {
		this.javaScript = javaScript;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getBeginningRecord() {
		return beginningRecord;
	}

	public void setBeginningRecord(String beginningRecord) {
		this.beginningRecord = beginningRecord;
	}

	public String getEndingRecord() {
		return endingRecord;
	}

	public void setEndingRecord(String endingRecord) {
		this.endingRecord = endingRecord;
	}

	public String getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(String totalRecords) {
		this.totalRecords = totalRecords;
	}

	public String getNoRecords() {
		return noRecords;
	}

	public void setNoRecords(String noRecords) {
		this.noRecords = noRecords;
	}

	public String getImageSource() {
		return imageSource;
	}

	public void setImageSource(String imageSource) {
		this.imageSource = imageSource;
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

	public String getBlurbage() {
		return blurbage;
	}

	public void setBlurbage(String blurbage) {
		this.blurbage = blurbage;
	}

	public String getTranslatorName() {
		return translatorName;
	}

	public void setTranslatorName(String translatorName) {
		this.translatorName = translatorName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}

	public String getDiagnosticMessage() {
		return diagnosticMessage;
	}

	public void setDiagnosticMessage(String diagnosticMessage) {
		this.diagnosticMessage = diagnosticMessage;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	/**
	 * This list and nextPagePostEntries both name their items nextPageEntry, so clients must use
	 * the wrapper name to tell them apart.
	 */
	@XmlElementWrapper(name="nextPageEntries")
	@XmlElement(name="nextPageEntry")
	public List<SearchOneSearchNextPageElement> getNextPageEntries() {
		return nextPageEntries;
	}

	/**
	 * The list setters keep the caller's list itself rather than a copy, so later changes the
	 * caller makes to it show through here.
	 */
	public void setNextPageEntries(List<SearchOneSearchNextPageElement> nextPageEntries) {
		this.nextPageEntries = nextPageEntries;
	}

	/**
	 * The wrapper is named otherLinkEntries, singular Link, although the property is
	 * otherLinksEntries; XML consumers see the wrapper name.
	 */
	@XmlElementWrapper(name="otherLinkEntries")
	@XmlElement(name="otherEntry")
	public List<SearchOneSearchOtherLinkElement> getOtherLinksEntries() {
		return otherLinksEntries;
	}

	public void setOtherLinksEntries(List<SearchOneSearchOtherLinkElement> otherLinksEntries) {
		this.otherLinksEntries = otherLinksEntries;
	}

	@XmlElementWrapper(name="nextPagePostEntries")
	@XmlElement(name="nextPageEntry")
	public List<SearchOneSearchNextPageElement> getNextPagePostEntries() {
		return nextPagePostEntries;
	}

	public void setNextPagePostEntries(List<SearchOneSearchNextPageElement> nextPagePostEntries) {
		this.nextPagePostEntries = nextPagePostEntries;
	}

	@XmlElementWrapper(name="remapEntries")
	@XmlElement(name="remapEntry")
	public List<SearchOneSearchRemapElement> getRemapEntries() {
		return remapEntries;
	}

	public void setRemapEntries(List<SearchOneSearchRemapElement> remapEntries) {
		this.remapEntries = remapEntries;
	}

	/**
	 * Like remapEntries, each item is named remapEntry, and only this wrapper marks operator
	 * remaps.
	 */
	@XmlElementWrapper(name="remapOperatorEntries")
	@XmlElement(name="remapEntry")
	public List<SearchOneSearchRemapElement> getRemapOperatorEntries() {
		return remapOperatorEntries;
	}

	public void setRemapOperatorEntries(List<SearchOneSearchRemapElement> remapOperatorEntries) {
		this.remapOperatorEntries = remapOperatorEntries;
	}

	/**
	 * Each item is a SearchOneSearchResultElement that the constructor built after the sticky-list
	 * call on its source entry.
	 */
	@XmlElementWrapper(name="searchResultEntries")
	@XmlElement(name="searchResultEntry")
	public List<SearchOneSearchResultElement> getSearchResultEntries() {
		return searchResultEntries;
	}

	public void setSearchResultEntries(List<SearchOneSearchResultElement> searchResultEntries) {
		this.searchResultEntries = searchResultEntries;
	}
}
