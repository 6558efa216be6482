/*
 * Holds one checkout summary of guid, title, due date and call number, written as child elements
 * under a root named by JAXB's default from the class name. equals and hashCode both cover exactly
 * these four fields.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class ShelfCheckoutsResult implements Serializable {
	private String guid;
	private String title;
	private String dueDate;
	private String callNumber;
	
	/**
	 * Concatenates the four labelled values with no separator between them, e.g. guid g1 and due
	 * date d give Guid: g1DueDate: d followed by the rest.
	 */
	@Override
	public String toString() {
		String result = "Guid: " + guid;
		result += "DueDate: " + dueDate;
		result += "Title: " + title;
		result += "CallNumber: " + callNumber;
		return result;
	}
	
	/**
	 * Starts false, so null or any object that is not a ShelfCheckoutsResult is unequal. It then
	 * compares guid, dueDate, title and callNumber in turn, each null-safe, and each later check
	 * runs only while all earlier ones matched.
	 */
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other instanceof ShelfCheckoutsResult) {
			if (((ShelfCheckoutsResult) other).guid == null) {
				result = (guid == null);
			} else {
				result = ((ShelfCheckoutsResult) other).guid.equals(guid);
			}
			
			if (result) {
				if (((ShelfCheckoutsResult) other).dueDate == null) {
					result = (dueDate == null);
				} else {
					result = ((ShelfCheckoutsResult) other).dueDate.equals(dueDate);
				}
			}
			if (result) {
				if (((ShelfCheckoutsResult) other).title == null) {
					result = (title == null);
				} else {
					result = ((ShelfCheckoutsResult) other).title.equals(title);
				}
			}
			if (result) {
				if (((ShelfCheckoutsResult) other).callNumber == null) {
					result = (callNumber == null);
				} else {
					result = ((ShelfCheckoutsResult) other).callNumber.equals(callNumber);
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Hashes the four fields joined with commas, with null fields becoming the text null, so equal
	 * objects give equal strings and equal hashes; e.g. g1, null, T, C hashes the string
	 * g1,null,T,C,.
	 */
	@Override
	public int hashCode() {
		String intermediaryString = guid + "," + dueDate + "," + title + "," + callNumber + ",";
		return intermediaryString.hashCode();
	}
	
	@XmlElement (name = "guid")
	public String getGuid() {
		return guid;
	}
	public void setGuid(String pGuid) {
		guid = pGuid;
	}
	
	@XmlElement (name = "title")
	public String getTitle() {
		return title;
	}
	public void setTitle(String pTitle) {
		title = pTitle;
	}
	
	@XmlElement (name = "dueDate")
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String pDueDate) {
		dueDate = pDueDate;
	}
	
	@XmlElement (name = "callNumber")
	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String pCallNumber) {
		callNumber = pCallNumber;
	}

}
