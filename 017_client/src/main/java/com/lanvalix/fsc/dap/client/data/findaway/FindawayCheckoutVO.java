/*
 * Records one checkout: its ids, the account, listener and license involved, the content id, four
 * dates and the loan length in minutes. FindawayCheckoutWithBookInfoVO copies these values and
 * derives a due date from checkout_date and loan_period_minutes. FindawayCheckoutWrapperVO pairs
 * this record with the available licenses.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.Date;

public class FindawayCheckoutVO implements Serializable {

	private static final long serialVersionUID = 1L;

	String checkout_id;
	String account_id;
	String external_listener_id;
	String license_id;
	/**
	 * The Date objects are mutable and the getters and setters hand out the same references, so
	 * changing a returned Date changes this record too.
	 */
	Date checkout_date;
	Date checkin_date;
	Date expiration_date;
	Date modified_date;
	String content_id;
	/**
	 * A non-null value here requires checkout_date to be set as well, because
	 * FindawayCheckoutWithBookInfoVO adds this many minutes to checkout_date.
	 */
	Long loan_period_minutes;
	
	public String getCheckout_id() {
		return checkout_id;
	}
	public void setCheckout_id(String checkout_id) {
		this.checkout_id = checkout_id;
	}
	public String getAccount_id() {
		return account_id;
	}
	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
	public String getExternal_listener_id() {
		return external_listener_id;
	}
	public void setExternal_listener_id(String external_listener_id) {
		this.external_listener_id = external_listener_id;
	}
	public String getLicense_id() {
		return license_id;
	}
	public void setLicense_id(String license_id) {
		this.license_id = license_id;
	}
	public Date getCheckout_date() {
		return checkout_date;
	}
	public void setCheckout_date(Date checkout_date) {
		this.checkout_date = checkout_date;
	}
	public Date getCheckin_date() {
		return checkin_date;
	}
	public void setCheckin_date(Date checkin_date) {
		this.checkin_date = checkin_date;
	}
	public Date getExpiration_date() {
		return expiration_date;
	}
	public void setExpiration_date(Date expiration_date) {
		this.expiration_date = expiration_date;
	}
	public Date getModified_date() {
		return modified_date;
	}
	public void setModified_date(Date modified_date) {
		this.modified_date = modified_date;
	}
	public String getContent_id() {
		return content_id;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	public Long getLoan_period_minutes() {
		return loan_period_minutes;
	}
	public void setLoan_period_minutes(Long loan_period_minutes) {
		this.loan_period_minutes = loan_period_minutes;
	}
}
