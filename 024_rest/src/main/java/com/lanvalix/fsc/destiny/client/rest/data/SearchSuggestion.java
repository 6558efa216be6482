/*
 * JAXB bean marshalled as a suggestion element, pairing a suggestion string with an int count;
 * count defaults to 0 and suggestion to null.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="suggestion")
public class SearchSuggestion {
	private int count;
	private String suggestion;
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public String getSuggestion() {
		return suggestion;
	}
	
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
}
