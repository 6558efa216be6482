package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UDAppPrimaryKeyResponseVO_v3 {
	
	private List<UDAppPrimaryKeyVO_v3> validList;
	private List<String> exceptionList;
	
	/**
	 * Constructor
	 */
	public UDAppPrimaryKeyResponseVO_v3() {
		// Both lists start empty so the add methods work on a new response.
		this.validList = new ArrayList<UDAppPrimaryKeyVO_v3>();
		this.exceptionList = new ArrayList<String>();
	}
	
	/**
	 * Constructor
	 * @param validList VO Argument
	 * @param exceptionList VO Argument
	 */
	public UDAppPrimaryKeyResponseVO_v3(final List<UDAppPrimaryKeyVO_v3> validList,
			final List<String> exceptionList) {
		// Either list may be null here, and the matching add method then throws
		// NullPointerException.
		this.validList = validList;
		this.exceptionList = exceptionList;
	}
	
	/**
	 * Add to validList
	 * @param vo VO Argument
	 */
	public void addValid(final UDAppPrimaryKeyVO_v3 vo) {
		this.validList.add(vo);
	}
	
	/**
	 * Get
	 * @return List of UDAppPrimaryKeyVO_v3
	 */
	public List<UDAppPrimaryKeyVO_v3> getValidList() {
		return this.validList;
	}
	/**
	 * Set with the value passed in
	 * @param validList List of UDAppPrimaryKeyVO_v3 
	 */
	public void setValidList(final List<UDAppPrimaryKeyVO_v3> validList) {
		this.validList = validList;
	}

	/**
	 * Add to exceptionList
	 * @param vo VO Argument
	 */
	public void addException(final UDAppPrimaryKeyVO_v3 vo) {
		// Only the key is recorded and the document ID is dropped. A null vo throws
		// NullPointerException.
		this.exceptionList.add(vo.getAppPrimaryKey());
	}
	
	/**
	 * Add to exceptionList
	 * @param appPrimaryKey String 
	 */
	public void addException(final String appPrimaryKey) {
		this.exceptionList.add(appPrimaryKey);
	}
	
	/**
	 * Get
	 * @return List of String
	 */
	public List<String> getExceptionList() {
		return this.exceptionList;
	}
	/**
	 * Set with the value passed in
	 * @param exceptionList List of String 
	 */
	public void setExceptionList(final List<String> exceptionList) {
		this.exceptionList = exceptionList;
	}

	
}
