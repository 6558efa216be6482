package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A document a search found: its id, the adapter's relevance (0 to 1), its availability and the\napplication's key for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private String documentID;
	private float adapterRelevance;
	private AvailabilityStatus availabilityStatus;
	private String appPrimaryKey;

	public DocumentReference() {
	}

	public DocumentReference(String documentID, float adapterRelevance, AvailabilityStatus availabilityStatus) {
		this.documentID = documentID;
		this.adapterRelevance = adapterRelevance;
		this.availabilityStatus = availabilityStatus;
	}

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public float getAdapterRelevance() {
		return adapterRelevance;
	}

	public void setAdapterRelevance(float adapterRelevance) {
		this.adapterRelevance = adapterRelevance;
	}

	public AvailabilityStatus getAvailabilityStatus() {
		return availabilityStatus;
	}

	public void setAvailabilityStatus(AvailabilityStatus availabilityStatus) {
		this.availabilityStatus = availabilityStatus;
	}


	public String getAppPrimaryKey() {
		return appPrimaryKey;
	}

	public void setAppPrimaryKey(String appPrimaryKey) {
		this.appPrimaryKey = appPrimaryKey;
	}
}
