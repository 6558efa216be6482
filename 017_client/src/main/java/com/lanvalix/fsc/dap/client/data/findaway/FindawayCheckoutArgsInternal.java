/*
 * Carries the arguments for a checkout made against a specific license: the license id, the
 * listener it is for, and an optional loan period in minutes.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

public class FindawayCheckoutArgsInternal implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Here the checkout names a license directly, whereas FindawayCheckoutArgs names an audiobook
	 * and an account.
	 */
	private String license_id;
	private String external_listener_id;
	private Integer loan_period_minutes;
	
	
	public String getLicense_id() {
		return license_id;
	}


	public void setLicense_id(String license_id) {
		this.license_id = license_id;
	}


	public String getExternal_listener_id() {
		return external_listener_id;
	}


	public void setExternal_listener_id(String external_listener_id) {
		this.external_listener_id = external_listener_id;
	}


	public Integer getLoan_period_minutes() {
		return loan_period_minutes;
	}


	public void setLoan_period_minutes(Integer loan_period_minutes) {
		this.loan_period_minutes = loan_period_minutes;
	}


}
