/*
 * Carries the inputs of one search as a serializable value: customer, query text, start and hit
 * count, mode, several ids, and a group of limiters. equals and hashCode cover the same eighteen
 * fields with nulls allowed, so two parameter sets built the same way match and hash alike. Such a
 * set can act as a map key as long as neither it nor its lists change afterwards. toString prints
 * each of those eighteen fields on its own line.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WPESearchParams implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * setSearchMode accepts any int, and nothing here checks the value against these constants.
	 */
	public static int SEARCH_MODE_LEGACY = 1;
	public static int SEARCH_MODE_NEW = 2;
	public static int SEARCH_MODE_STANDARDS = 3;
	
	private String customerNumber;
	private String searchString;
	/**
	 * Primitive fields default to 0 or false, and equals and hashCode treat those defaults like
	 * any set value.
	 */
	private int start;
	private int maxHits;
    private String gradeLimiter;
    private String topLevelDomainLimiter;
    private String lexileMeasureSortableLimiter;
	private List<String> deweys;
	private int searchMode;
	/**
	 * Null means unset; equals treats two nulls as equal, and hashCode maps null to 0.
	 */
	private Long urlID = null;
	private Long themeID = null;
	private Long familyID = null;
	private Long headingID = null;
	private boolean imageSearch;
	private String formatTypeLimiter;
	private String sourceTypeLimiter;
	private List<String> languageLimiterList;
	private List<String> familyLimiterList;
	
	/**
	 * Returns true when both are null or when one.equals(two) holds, and false when exactly one is
	 * null. Lists go through List.equals, so order counts: [a, b] and [b, a] differ.
	 */
	private boolean objectsEqual(Object one, Object two)
	{
		boolean result = false;
		if (one == null && two == null)
		{
			result = true;
		}
		else
		if (one != null && two != null)
		{
			result = one.equals(two);
		}
		
		return result;
	}
	
	/**
	 * Joins the elements with the delimiter, so [a, b] with ", " gives "a, b". For a null or empty
	 * list it returns null, so toString prints 'null' in both cases, and a null element throws
	 * NullPointerException.
	 */
	private String listToString(String delimiter, List<String> list)
	{
		String result = null;
		
		if (list != null && list.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			for (int x = 0; x < list.size(); x++)
			{
				if (x > 0)
				{
					sb.append(delimiter);
				}
				
				sb.append(list.get(x).toString());
			}
			
			result = sb.toString();
		}
		
		return result;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Each field is written as name='value' plus a newline, and StringBuilder.append prints a
		// null field as null.
		sb.append("customerNumber='").append(customerNumber).append("'\n");
		sb.append("searchString='").append(searchString).append("'\n");
		sb.append("start='").append(start).append("'\n");
		sb.append("maxHits='").append(maxHits).append("'\n");
		sb.append("gradeLimiter='").append(gradeLimiter).append("'\n");
		sb.append("topLevelDomainLimiter='").append(topLevelDomainLimiter).append("'\n");
		sb.append("lexileMeasureSortableLimiter='").append(lexileMeasureSortableLimiter).append("'\n");
		sb.append("searchMode='").append(searchMode).append("'\n");
		sb.append("formatTypeLimiter='").append(formatTypeLimiter).append("'\n");
		sb.append("sourceTypeLimiter='").append(sourceTypeLimiter).append("'\n");
		sb.append("languageLimiterList='").append(listToString(", ", languageLimiterList)).append("'\n");
		sb.append("familyLimiterList='").append(listToString(", ", familyLimiterList)).append("'\n");
		sb.append("deweys='").append(listToString(", ", deweys)).append("'\n");
		sb.append("urlID='").append(urlID).append("'\n");
		sb.append("familyID='").append(familyID).append("'\n");
		sb.append("headingID='").append(headingID).append("'\n");
		sb.append("themeID='").append(themeID).append("'\n");
		sb.append("imageSearch='").append(imageSearch).append("'\n");
		
		return sb.toString();
	}


	
	@Override
	public boolean equals(Object other) 
	{
		boolean result = false;
		// Any WPESearchParams, subclasses included, is compared field by field, and the && chain
		// stops at the first mismatch.
		if (other != null && other instanceof WPESearchParams)
		{
			WPESearchParams incoming = (WPESearchParams)other;
			
			// Some fields are read through getters and some directly; here both give the same
			// field value.
			result = objectsEqual(customerNumber, incoming.getCustomerNumber())
					&& objectsEqual(searchString, incoming.getSearchString())
					&& start == incoming.getStart()
					&& maxHits == incoming.getMaxHits()
					&& objectsEqual(gradeLimiter, incoming.getGradeLimiter())
					&& objectsEqual(topLevelDomainLimiter, incoming.getTopLevelDomainLimiter())
					&& objectsEqual(lexileMeasureSortableLimiter, incoming.getLexileMeasureSortableLimiter())
					&& objectsEqual(deweys, incoming.getDeweys())
					&& objectsEqual(urlID, incoming.getUrlID())
					&& objectsEqual(familyID, incoming.getFamilyID())
					&& objectsEqual(headingID, incoming.getHeadingID())
					&& searchMode == incoming.searchMode
					&& imageSearch == incoming.imageSearch
					&& objectsEqual(formatTypeLimiter, incoming.formatTypeLimiter)
					&& objectsEqual(sourceTypeLimiter, incoming.sourceTypeLimiter)
					&& objectsEqual(languageLimiterList, incoming.languageLimiterList)
					&& objectsEqual(familyLimiterList, incoming.familyLimiterList)
					&& objectsEqual(themeID, incoming.themeID);
		}
		
		return result;
	}
	
	
	/**
	 * Starts from 1 and folds each field in as result = 31 * result + hash, letting int overflow
	 * wrap. With every field null, 0 or false, each step just multiplies by 31, giving 31^18
	 * wrapped to int. A field's share depends on its place in this order, so reordering the lines
	 * changes every hash.
	 */
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((customerNumber == null) ? 0 : customerNumber.hashCode());
		result = prime * result + ((searchString == null) ? 0 : searchString.hashCode());
		result = prime * result + start;
		// A boolean counts as 1 or 0.
		result = prime * result + (imageSearch ? 1 : 0);
		result = prime * result + maxHits;
		result = prime * result + searchMode;
		result = prime * result + ((gradeLimiter == null) ? 0 : gradeLimiter.hashCode());
		result = prime * result + ((urlID == null) ? 0 : urlID.hashCode());
		result = prime * result + ((themeID == null) ? 0 : themeID.hashCode());
		result = prime * result + ((familyID == null) ? 0 : familyID.hashCode());
		result = prime * result + ((headingID == null) ? 0 : headingID.hashCode());
		result = prime * result + ((topLevelDomainLimiter == null) ? 0 : topLevelDomainLimiter.hashCode());
		result = prime * result + ((lexileMeasureSortableLimiter == null) ? 0 : lexileMeasureSortableLimiter.hashCode());
		// Lists hash by their content, so adding to one after this object is stored in a
		// hash-based collection changes its hash.
		result = prime * result + ((deweys == null) ? 0 : deweys.hashCode());
		result = prime * result + ((formatTypeLimiter == null) ? 0 : formatTypeLimiter.hashCode());
		result = prime * result + ((sourceTypeLimiter == null) ? 0 : sourceTypeLimiter.hashCode());
		result = prime * result + ((languageLimiterList == null) ? 0 : languageLimiterList.hashCode());
		result = prime * result + ((familyLimiterList == null) ? 0 : familyLimiterList.hashCode());
		return result;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	
	public String getSearchString() {
		return searchString;
	}
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	
	public int getMaxHits() {
		return maxHits;
	}
	public void setMaxHits(int maxHits) {
		this.maxHits = maxHits;
	}
	
	public String getGradeLimiter() {
		return gradeLimiter;
	}
	public void setGradeLimiter(String gradeLimiter) {
		this.gradeLimiter = gradeLimiter;
	}
	
	public String getTopLevelDomainLimiter() {
		return topLevelDomainLimiter;
	}
	public void setTopLevelDomainLimiter(String topLevelDomainLimiter) {
		this.topLevelDomainLimiter = topLevelDomainLimiter;
	}


	public String getLexileMeasureSortableLimiter() {
		return lexileMeasureSortableLimiter;
	}
	public void setLexileMeasureSortableLimiter(String lexileMeasureSortableLimiter) {
		this.lexileMeasureSortableLimiter = lexileMeasureSortableLimiter;
	}




	/**
	 * Returns the live list, so changes made through it alter equals and hashCode.
	 */
	public List<String> getDeweys() {
		return deweys;
	}
	/**
	 * Stores the caller's list itself, so the caller's later changes show up here.
	 */
	public void setDeweys(List<String> deweys) {
		this.deweys = deweys;
	}
	/**
	 * Creates the list on first use and skips any value that List.contains already finds, so
	 * adding "500" twice keeps one entry.
	 */
	public void addDewey(String dewey) {
		if (deweys == null) 
			deweys = new ArrayList<String>();
		if (!deweys.contains(dewey)) // only add dewey to a set of deweys once
			deweys.add(dewey);
	}

	
	public String getFormatTypeLimiter() {
		return formatTypeLimiter;
	}
	public void setFormatTypeLimiter(String formatTypeLimiter) {
		this.formatTypeLimiter = formatTypeLimiter;
	}

	
	public String getSourceTypeLimiter() {
		return sourceTypeLimiter;
	}
	public void setSourceTypeLimiter(String sourceTypeLimiter) {
		this.sourceTypeLimiter = sourceTypeLimiter;
	}

	
	public List<String> getLanguageLimiterList() {
		return languageLimiterList;
	}
	public void setLanguageLimiterList(List<String> languageLimiter) {
		this.languageLimiterList = languageLimiter;
	}

	/**
	 * Unlike addDewey, this keeps duplicates: adding "en" twice gives two entries, and that list
	 * then differs from one that holds a single "en".
	 */
	public void addLanguageLimiter(String languageLimiter) {
		if (languageLimiterList == null)
			languageLimiterList = new ArrayList<String>();
		languageLimiterList.add(languageLimiter);
	}
	
	
	
	public List<String> getFamilyLimiterList() {
		return familyLimiterList;
	}
	public void setFamilyLimiterList(List<String> familyLimiterList) {
		this.familyLimiterList = familyLimiterList;
	}
	
	/**
	 * Works like addLanguageLimiter, creating the list on first use and keeping duplicates.
	 */
	public void addFamilyLimiter(String familyLimiter) {
		if (familyLimiterList == null)
			familyLimiterList = new ArrayList<String>();
		familyLimiterList.add(familyLimiter);
	}	
	
	
	public int getSearchMode() {
		return searchMode;
	}
	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}



	public Long getUrlID() {
		return urlID;
	}
	public void setUrlID(Long urlID) {
		this.urlID = urlID;
	}
	
	
	public Long getFamilyID() {
		return familyID;
	}
	public void setFamilyID(Long familyID) {
		this.familyID = familyID;
	}
	
	
	public Long getHeadingID() {
		return headingID;
	}
	public void setHeadingID(Long headingID) {
		this.headingID = headingID;
	}
	

	
	public Long getThemeID() {
		return themeID;
	}
	public void setThemeID(Long themeID) {
		this.themeID = themeID;
	}
	
	
	public boolean isImageSearch() {
		return imageSearch;
	}
	public void setImageSearch(boolean imageSearch) {
		this.imageSearch = imageSearch;
	}
}
