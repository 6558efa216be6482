/*
 * Holds license lists grouped by sales channel, one list for each of retail, library, credit
 * subscription, supplemental credit subscription, bundle and unlimited subscription. The getters
 * and setters return and store the list references as given. A channel that was never set stays
 * null, not empty, so callers must check for null before iterating.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.util.List;

public class FindawayLicenseStructure {

	/**
	 * These fields are package-private, so code in the same package can read them without the
	 * getters.
	 */
	List<FindawayLicenseVO> retail;
	List<FindawayLicenseVO> library;
	List<FindawayLicenseVO> credit_subscription;
	List<FindawayLicenseVO> supplemental_credit_subscription;
	List<FindawayLicenseVO> bundle;
	List<FindawayLicenseVO> unlimited_subscription;

	public List<FindawayLicenseVO> getRetail() {
		return retail;
	}
	public void setRetail(List<FindawayLicenseVO> retail) {
		this.retail = retail;
	}
	public List<FindawayLicenseVO> getLibrary() {
		return library;
	}
	public void setLibrary(List<FindawayLicenseVO> library) {
		this.library = library;
	}
	public List<FindawayLicenseVO> getCredit_subscription() {
		return credit_subscription;
	}
	public void setCredit_subscription(List<FindawayLicenseVO> credit_subscription) {
		this.credit_subscription = credit_subscription;
	}
	public List<FindawayLicenseVO> getSupplemental_credit_subscription() {
		return supplemental_credit_subscription;
	}
	public void setSupplemental_credit_subscription(
			List<FindawayLicenseVO> supplemental_credit_subscription) {
		this.supplemental_credit_subscription = supplemental_credit_subscription;
	}
	public List<FindawayLicenseVO> getBundle() {
		return bundle;
	}
	public void setBundle(List<FindawayLicenseVO> bundle) {
		this.bundle = bundle;
	}
	public List<FindawayLicenseVO> getUnlimited_subscription() {
		return unlimited_subscription;
	}
	public void setUnlimited_subscription(
			List<FindawayLicenseVO> unlimited_subscription) {
		this.unlimited_subscription = unlimited_subscription;
	}

}
