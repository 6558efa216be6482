package com.lanvalix.fsc.howk.provider.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UDAppPrimaryKeyVO_v3 {
	
	/**
	 * Pairs an app key with its document ID. Both stay null with the no-arg constructor.
	 */
	private String appPrimaryKey;
	private String documentID;
	
	/**
	 * Constructor
	 */
	public UDAppPrimaryKeyVO_v3() {
		super();
	}
	
	/**
	 * Constructor
	 * @param appPrimaryKey VO Argument
	 * @param value VO Argument
	 */
	public UDAppPrimaryKeyVO_v3(final String appPrimaryKey, final String value) {
		super();
		this.appPrimaryKey = appPrimaryKey;
		// The argument named value is stored as the document ID.
		this.documentID = value;
	}
	
	/**
	 * Get
	 * @return Text
	 */
	public String getAppPrimaryKey() {
		return this.appPrimaryKey;
	}
	/**
	 * Set with the value passed in
	 * @param appPrimaryKey String 
	 */
	public void setAppPrimaryKey(final String appPrimaryKey) {
		this.appPrimaryKey = appPrimaryKey;
	}
	
	/**
	 * Get
	 * @return Text
	 */
	public String getDocumentID() {
		return this.documentID;
	}
	/**
	 * Set with the value passed in
	 * @param documentID String 
	 */
	public void setDocumentID(final String documentID) {
		this.documentID = documentID;
	}

}
