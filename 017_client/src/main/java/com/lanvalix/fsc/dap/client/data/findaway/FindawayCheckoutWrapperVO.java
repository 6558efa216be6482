/*
 * Pairs one checkout record with the license structure that was available for it, and holds only
 * these two references.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

public class FindawayCheckoutWrapperVO implements Serializable {

	private static final long serialVersionUID = 1L;

	FindawayCheckoutVO checkout;
	FindawayLicenseStructure available_licenses;
	
	public FindawayCheckoutVO getCheckout() {
		return checkout;
	}
	public void setCheckout(FindawayCheckoutVO checkout) {
		this.checkout = checkout;
	}
	public FindawayLicenseStructure getAvailable_licenses() {
		return available_licenses;
	}
	public void setAvailable_licenses(FindawayLicenseStructure available_licenses) {
		this.available_licenses = available_licenses;
	}
}
