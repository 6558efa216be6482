package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The MARC record of one document, as the provider encodes it. Cached under its document id.
 */
@JsonIgnoreProperties(value={"cacheId"},ignoreUnknown=true)
public class ProviderResultVO implements Cacheable, Serializable {
	private static final long serialVersionUID = 1L;

	private String documentID;
	private byte[] marcData;

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public byte[] getMarcData() {
		return marcData;
	}

	public void setMarcData(byte[] marcData) {
		this.marcData = marcData;
	}

	@Override
	public String getCacheId() {
		return documentID;
	}
}
