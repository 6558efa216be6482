/*
 * Serializable root XML wrapper named searchResults that holds NoteSearchResultVO items, each
 * written as a searchResult element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(
		name = "searchResults"
		)
public class NoteSearchResultCollectionVO
			implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty by default; setResults stores the given reference as is, including null.
	 */
	private List<NoteSearchResultVO> results = new ArrayList<NoteSearchResultVO>();

	/**
	 * @return the results
	 */
	@XmlElement(name="searchResult")
	public List<NoteSearchResultVO> getResults()
	{
		return results;
	}

	/**
	 * @param results the results to set
	 */
	public void setResults(List<NoteSearchResultVO> results)
	{
		this.results = results;
	}
	
}
