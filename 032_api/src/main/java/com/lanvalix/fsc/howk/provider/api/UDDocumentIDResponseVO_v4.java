/*
 * Collects the outcome of a document ID lookup, with found entries as document ID and key pairs
 * and failures as bare app primary key strings. The no-arg constructor creates both lists empty so
 * the add methods work at once. The two-arg constructor and the setters store the given lists as
 * they are.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UDDocumentIDResponseVO_v4 {
	
	private List<UDDocumentIDVO_v4> validList;
	private List<String> exceptionList;
	
	
	public UDDocumentIDResponseVO_v4() {
		validList = new ArrayList<UDDocumentIDVO_v4>();
		exceptionList = new ArrayList<String>();
	}


	public UDDocumentIDResponseVO_v4(List<UDDocumentIDVO_v4> validList,
			List<String> exceptionList) {
		this.validList = validList;
		this.exceptionList = exceptionList;
	}

	
	public void addValid(UDDocumentIDVO_v4 vo) {
	    validList.add(vo);
	}
	
	
	public List<UDDocumentIDVO_v4> getValidList() {
		return validList;
	}


	public void setValidList(List<UDDocumentIDVO_v4> validList) {
		this.validList = validList;
	}

	
	/**
	 * Only the key string is kept, not the object itself; a null vo throws NullPointerException.
	 */
	public void addException(UDAppPrimaryKeyVO_v3 vo) {
	    exceptionList.add(vo.getAppPrimaryKey());
	}

	
	public void addException(String appPrimaryKey) {
        exceptionList.add(appPrimaryKey);
    }

	public List<String> getExceptionList() {
		return exceptionList;
	}


	public void setExceptionList(List<String> exceptionList) {
		this.exceptionList = exceptionList;
	}
	
	
}
