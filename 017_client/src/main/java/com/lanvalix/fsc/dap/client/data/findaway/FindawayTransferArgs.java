/*
 * Holds the two values needed to transfer one license to another account.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

public class FindawayTransferArgs {
	private String license_id;
	private String destination_account_id;

	public FindawayTransferArgs (){

	}
	/**
	 * The license transfer object
	 * @param destination_account_id
	 * @param license_id
	 */
	public FindawayTransferArgs(String destination_account_id, String license_id){
		// Takes the destination account first and the license second, the reverse of the field
		// order; both are Strings, so swapping them compiles silently.
		this.destination_account_id = destination_account_id;
		this.license_id = license_id;
	}
	public String getLicense_id() {
		return license_id;
	}
	public void setLicense_id(String license_id) {
		this.license_id = license_id;
	}
	public String getDestination_account_id() {
		return destination_account_id;
	}
	public void setDestination_account_id(String destination_account_id) {
		this.destination_account_id = destination_account_id;
	}

}
