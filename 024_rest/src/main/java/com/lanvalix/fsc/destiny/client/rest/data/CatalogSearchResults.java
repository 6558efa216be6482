/*
 * Gathers one catalog search response for XML: a title count, an error flag, and the titles,
 * limiters and limiter history. Callers fill it through the add methods, each of which appends to
 * the collection currently held. The setters replace a collection outright, so after setting one
 * to null its add method throws a NullPointerException. The title count is set on its own and is
 * never derived from the titles collection.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is the top level container for the catalog search results.
 * 
 */
@XmlRootElement
public class CatalogSearchResults {

	/**
	 * This is independent of titles.size(); nothing here keeps the two equal.
	 */
	private int titleCount;
	private boolean dcpiError;
	/**
	 * These fields are package-private and start empty, so a fresh instance serializes empty
	 * wrapper elements.
	 */
	Collection<TitleRecord> titles = new ArrayList<TitleRecord>();
	Collection<SearchLimiter> limiters = new ArrayList<SearchLimiter>();
	List<LimiterHistoryElement> limiterHistory = new ArrayList<LimiterHistoryElement>();

	/**
	 * Getters/Setters
	 */
	public int getTitleCount() {
		return titleCount;
	}
	public void setTitleCount(int titleCount) {
		this.titleCount = titleCount;
	}
	
	@XmlElementWrapper(name = "titles")
	@XmlElement(name = "titleRecord")
	public Collection<TitleRecord> getTitles() {
		return titles;
	}
	public void setTitles(Collection<TitleRecord> titles) {
		this.titles = titles;
	}
	/**
	 * Appends to whichever collection was last set, or to the starting ArrayList, where insertion
	 * order is kept.
	 */
	public void addTitleRecord(TitleRecord record) {
		titles.add(record);
	}
	
	@XmlElementWrapper(name = "limiters")
	@XmlElement(name = "limiter")
	public Collection<SearchLimiter> getLimiters() {
		return limiters;
	}
	public void setLimiters(Collection<SearchLimiter> limiters) {
		this.limiters = limiters;
	}
	/**
	 * Adds to the limiters collection, which is written out as limiter elements under a single
	 * limiters wrapper.
	 */
	public void addLimiter(SearchLimiter limiter) {
		this.limiters.add(limiter);
	}
	
	/**
	 * Each entry appears as a history element. Being a List, it keeps the order in which the add
	 * method appended the entries.
	 */
	@XmlElementWrapper(name = "limiterHistory")
	@XmlElement(name = "history")
	public List<LimiterHistoryElement> getLimiterHistory() {
		return limiterHistory;
	}
	public void setLimiterHistory(List<LimiterHistoryElement> limiterHistory) {
		this.limiterHistory = limiterHistory;
	}
	public void addLimiterHistory(LimiterHistoryElement limiterHistoryElement) {
		this.limiterHistory.add(limiterHistoryElement);
	}
	@XmlElement(name = "dcpiError")
	public boolean isDcpiError() {
		return dcpiError;
	}
	public void setDcpiError(boolean dcpiError) {
		this.dcpiError = dcpiError;
	}
	

}
