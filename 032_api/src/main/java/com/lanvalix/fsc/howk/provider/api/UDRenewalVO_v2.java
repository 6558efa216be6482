package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The result of renewing a checkout: the new due date, or the provider's message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDRenewalVO_v2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dueDate;
	private String message;

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
