/*
 * Carries an external listener id and a set of account ids as arguments for an authenticate
 * request.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

public class FindawayAuthenticateArgs {
	
	private String external_listener_id;

	private String[]	account_ids;

	public FindawayAuthenticateArgs() {}

	/**
	 * The parameter order is listener id first, then the account array. The array reference is
	 * stored directly, so later changes the caller makes to it are visible here.
	 */
	public FindawayAuthenticateArgs( String external_listener_id, String[] accountIds ) {		
		this.account_ids = accountIds;
		this.external_listener_id = external_listener_id;
	}

	public String getExternal_listener_id() {
		return external_listener_id;
	}

	public void setExternal_listener_id( String external_listener_id ) {
		this.external_listener_id = external_listener_id;
	}

	public String[] getAccount_ids() {
		return account_ids;
	}

	/**
	 * Although named in the singular, this replaces the whole account_ids array.
	 */
	public void setAccount_id(String[] account_ids) {
		this.account_ids = account_ids;
	}

	
}
