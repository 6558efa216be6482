package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The documents a provider search found, best first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDSearchResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<DocumentReference> documentReferences = new ArrayList<DocumentReference>();

	public UDSearchResult() {
	}

	public UDSearchResult(List<DocumentReference> documentReferences) {
		this.documentReferences = documentReferences;
	}

	public List<DocumentReference> getDocumentReferences() {
		return documentReferences;
	}

	public void setDocumentReferences(List<DocumentReference> documentReferences) {
		this.documentReferences = documentReferences;
	}
}
