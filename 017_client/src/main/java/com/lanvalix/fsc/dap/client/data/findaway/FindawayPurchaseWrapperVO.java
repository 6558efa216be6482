/*
 * Pairs a purchase record with the list of records for its licenses, both typed as
 * FindawayPurchaseVO and held as plain references that stay null until set.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.List;

/**
 * Findaway VO contains both the purchase and the license
 *
 */
public class FindawayPurchaseWrapperVO implements Serializable{
	private static final long serialVersionUID = 1L;

	FindawayPurchaseVO purchase;
	List<FindawayPurchaseVO> licenses;
	
	public FindawayPurchaseVO getPurchase() {
		return purchase;
	}
	public void setPurchase(FindawayPurchaseVO purchase) {
		this.purchase = purchase;
	}
	public List<FindawayPurchaseVO> getLicenses() {
		return licenses;
	}
	public void setLicenses(List<FindawayPurchaseVO> licenses) {
		this.licenses = licenses;
	}
	
}
