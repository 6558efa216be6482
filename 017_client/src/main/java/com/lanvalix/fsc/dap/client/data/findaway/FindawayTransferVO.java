/*
 * Records one completed license transfer: its id, the license moved, the source and destination
 * accounts, and the modification time as a raw string. The five-argument constructor fills
 * everything at once; the no-argument one leaves all fields null for the setters to fill.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

/**
 *  ID -
 * - License ID -
 * - FROM Account ID -
 * - TO Account ID -
 * - Transfered Timestamp
 */
public class FindawayTransferVO{

	private String id;
	private String license_id;
    private String destination_account_id;
    private String source_account_id;
    private String modified_date;
	public FindawayTransferVO(){

	}

	/**
	 * The order is id, license, destination, source, date. All five are Strings, so swapped
	 * destination and source arguments compile and silently reverse the transfer's direction.
	 */
	public FindawayTransferVO(String id, String license_id, String destination_account_id, String source_account_id, String modified_date){
		this.id = id;
		this.license_id = license_id;
		this.destination_account_id = destination_account_id;
		this.source_account_id = source_account_id;
		this.modified_date = modified_date;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
	public String getSource_account_id() {
		return source_account_id;
	}
	public void setSource_account_id(String source_account_id) {
		this.source_account_id = source_account_id;
	}
	public String getModified_date() {
		return modified_date;
	}
	public void setModified_date(String modified_date) {
		this.modified_date = modified_date;
	}

}
