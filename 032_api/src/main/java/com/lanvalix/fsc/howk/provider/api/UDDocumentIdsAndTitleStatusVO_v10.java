/*
 * Wraps a map from document ID to UDTitleStatusVO_v10 for JSON, ignoring unknown properties, and
 * for JAXB as a root element. With the no-arg constructor, results stays null until setResults is
 * called.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A map of document IDs to their related title status.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public class UDDocumentIdsAndTitleStatusVO_v10 {

	private Map<String, UDTitleStatusVO_v10> results;

	public UDDocumentIdsAndTitleStatusVO_v10() {
	}

	/**
	 * Stores the caller's map itself, so later changes to that map show up here.
	 */
	public UDDocumentIdsAndTitleStatusVO_v10(Map<String, UDTitleStatusVO_v10> results) {
		this.results = results;
	}

	public Map<String, UDTitleStatusVO_v10> getResults() {
		return results;
	}

	public void setResults(Map<String, UDTitleStatusVO_v10> results) {
		this.results = results;
	}

}
