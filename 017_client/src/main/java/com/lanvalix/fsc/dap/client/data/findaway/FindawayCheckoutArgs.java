/*
 * Carries the arguments for a checkout request: consumer key, audiobook id, account id and an
 * optional loan period in minutes.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

public class FindawayCheckoutArgs implements Serializable {

	private String consumer_key;
	private String audiobook_id;
	private String account_id;
	/**
	 * This is an Integer, so null is allowed and means no loan period was given.
	 * FindawayCheckoutVO holds the same value as a Long.
	 */
	private Integer loan_period_minutes;
	

	public String getConsumer_key() {
		return consumer_key;
	}

	public void setConsumer_key(String consumer_key) {
		this.consumer_key = consumer_key;
	}
	
	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getAudiobook_id() {
		return audiobook_id;
	}

	public void setAudiobook_id(String audiobook_id) {
		this.audiobook_id = audiobook_id;
	}

	public Integer getLoan_period_minutes() {
		return loan_period_minutes;
	}

	public void setLoan_period_minutes(Integer loan_period_minutes) {
		this.loan_period_minutes = loan_period_minutes;
	}
	
}
