/*
 * Carries a request's list of app primary keys, with equality and hashing over that list alone.
 * Jackson skips unknown JSON properties and leaves out a null list when writing.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class UDAppPrimaryKeyRequestVO_v3 {
	
	private List<String> appPrimaryKeyList;
	
	/**
	 * Constructor
	 */
	public UDAppPrimaryKeyRequestVO_v3() {
		// Starting with an empty list lets add() work straight after the no-arg constructor.
		this.appPrimaryKeyList = new ArrayList<String>();
	}
	
	/**
	 * Constructor
	 * @param documentList VO Argument
	 */
	public UDAppPrimaryKeyRequestVO_v3(final List<String> documentList) {
		// Keeps the caller's list itself, so later changes to it show here, and a null argument
		// makes add() throw NullPointerException.
		this.appPrimaryKeyList = documentList;
	}
	
	/**
	 * Get
	 * @return List of String
	 */
	public List<String> getDocumentList() {
		// Jackson takes the JSON property name, documentList, from this getter and setter pair,
		// not from the field.
		return this.appPrimaryKeyList;
	}
	/**
	 * Set with the value passed in
	 * @param documentList List of String 
	 */
	public void setDocumentList(final List<String> documentList) {
		this.appPrimaryKeyList = documentList;
	}
	/**
	 * Add a new document ID
	 * @param documentId String
	 */
	public void add(final String documentId) {
		this.appPrimaryKeyList.add(documentId);
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// A null list gives 31 * 1 + 0 = 31.
		result = prime
				* result
				+ ((this.appPrimaryKeyList == null) ? 0 : this.appPrimaryKeyList
						.hashCode());
		return result;
	}
	
	/**
	 * Compare.
	 */
	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance is never equal to this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final UDAppPrimaryKeyRequestVO_v3 other = (UDAppPrimaryKeyRequestVO_v3) obj;
		if (this.appPrimaryKeyList == null) {
			if (other.appPrimaryKeyList != null) {
				return false;
			}
		} else if (!this.appPrimaryKeyList.equals(other.appPrimaryKeyList)) {
			return false;
		}
		return true;
	}
	
}
