/*
 * One matchbook entry that holds an LCCN and any number of ISBNs, with each ISBN written as its
 * own ISBN element.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WPEMatchbookVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until addISBN or setIsbnList runs; addISBN creates the list on first use and keeps
	 * duplicate values.
	 */
	private List<String> isbnList;
	private String lccn;

 
	@XmlElement(name="ISBN")
	public List<String> getIsbnList() {
		return isbnList;
	}
	public void setIsbnList(List<String> isbnList) {
		this.isbnList = isbnList;
	}
	public void addISBN(String isbn) {
		if (isbnList == null)
			isbnList = new ArrayList<String>();
		isbnList.add(isbn);
	}
	
	@XmlElement(name="LCCN")
	public String getLccn() {
		return lccn;
	}
	public void setLccn(String lccn) {
		this.lccn = lccn;
	}
}
