package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Whether the provider could retrieve one title, by document id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDTitleStatusVO_v10 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String documentId;
	private UDTitleRetrievalStatus_v10 status;

	public UDTitleStatusVO_v10() {
	}

	public UDTitleStatusVO_v10(String documentId, UDTitleRetrievalStatus_v10 status) {
		this.documentId = documentId;
		this.status = status;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public UDTitleRetrievalStatus_v10 getStatus() {
		return status;
	}

	public void setStatus(UDTitleRetrievalStatus_v10 status) {
		this.status = status;
	}

}
