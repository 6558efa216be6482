package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A link from a MARC 856 field: its URL and description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Provider856Link implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String description;

	public Provider856Link() {
	}

	public Provider856Link(String url, String description) {
		this.url = url;
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
