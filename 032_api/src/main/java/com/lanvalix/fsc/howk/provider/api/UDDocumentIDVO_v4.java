/*
 * Pairs one document ID with an app primary key. Jackson builds it through the no-arg constructor
 * and setters. Without an equals override, two instances with the same values are still not equal.
 */
package com.lanvalix.fsc.howk.provider.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UDDocumentIDVO_v4 {

	private String documentID;
	private String appPrimaryKey;
	
	
	public UDDocumentIDVO_v4() {
	}

	
	public UDDocumentIDVO_v4(String documentID, String appPrimaryKey) {
		this.documentID = documentID;
		this.appPrimaryKey = appPrimaryKey;
	}


	public String getDocumentID() {
		return documentID;
	}

	
	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}
	
	
	public String getAppPrimaryKey() {
		return appPrimaryKey;
	}
	
	
	public void setAppPrimaryKey(String appPrimaryKey) {
		this.appPrimaryKey = appPrimaryKey;
	}	
	

	
}
