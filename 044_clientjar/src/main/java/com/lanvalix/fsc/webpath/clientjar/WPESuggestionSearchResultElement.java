package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * One alternative search term that WebPath suggests for a search.
 */
public class WPESuggestionSearchResultElement implements Serializable {
	private static final long serialVersionUID = 1L;
	private String term;

	@XmlElement(name = "TERM")
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
}
