/*
 * JAXB root for a list of SearchSuggestion entries; the constructor starts the list empty so an
 * unfilled instance marshals an empty wrapper.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="suggestions")
public class SearchSuggestions {
	private List<SearchSuggestion> suggestions;
	
	public SearchSuggestions() {
		suggestions = new ArrayList<SearchSuggestion>();
	}
	
	/**
	 * The wrapper name repeats the root name, so the XML nests as suggestions, then suggestions,
	 * then one suggestion element per entry.
	 */
	@XmlElementWrapper(name="suggestions")
	@XmlElement(name="suggestion")
	public List<SearchSuggestion> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(List<SearchSuggestion> suggestionList) {
		this.suggestions = suggestionList;
	}
	
}
