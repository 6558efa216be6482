/*
 * Wraps the list of alternative search suggestions that WPESearchResult marshals under
 * SUGGESTIONS, writing each entry as a repeated ALTSEARCHTERMS element.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * The wrapper class for the ResultSuggestion to be returned on search
 */
public class WPESuggestionWrapper implements Serializable
{
  	private static final long serialVersionUID = 1L;
  	private List<WPESuggestionSearchResultElement> suggestionResultElement;

  	/**
  	 * The list is created here so that WPESearchResult can add suggestions straight away. If
  	 * setSuggestionResultElement is given null, a later add through the getter fails with a
  	 * NullPointerException.
  	 */
  	public WPESuggestionWrapper()
    {
        suggestionResultElement = new ArrayList<WPESuggestionSearchResultElement>();
    }

    @XmlElement(name = "ALTSEARCHTERMS")
	public List<WPESuggestionSearchResultElement> getSuggestionResultElement()
	{
		return suggestionResultElement;
	}
	public void setSuggestionResultElement(List<WPESuggestionSearchResultElement> suggestionResultElement)
	{
		this.suggestionResultElement = suggestionResultElement;
	}  	    
}
