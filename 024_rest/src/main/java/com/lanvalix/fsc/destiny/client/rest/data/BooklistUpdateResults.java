package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Provides results of booklist changes. Limited to return of status. 
 * 
 */
@XmlRootElement
public class BooklistUpdateResults {

	// Completion status.
	private boolean success = false;
	private String listName;
	
	/**
	 * Reports false until setSuccess(true) is called, since the field starts false.
	 */
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public String getListName() {
		return listName;
	}
	public void setListName(String listName) {
		this.listName = listName;
	}
	
	
}
