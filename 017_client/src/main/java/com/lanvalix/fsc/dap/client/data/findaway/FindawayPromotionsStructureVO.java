/*
 * Groups promotion lists by sales channel, using the same six channel names as the product and
 * license structures. Each getter returns the stored list reference itself, so a caller that
 * modifies it changes this object's state. A channel that was never set stays null.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.List;

/**
 * FIndaway promotions object
 *
 */
public class FindawayPromotionsStructureVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These fields are package-private, so code in the same package can read them without the
	 * getters.
	 */
	List<FindawayPromotionVO> retail;
	List<FindawayPromotionVO> library;
	List<FindawayPromotionVO> credit_subscription;
	List<FindawayPromotionVO> supplemental_credit_subscription;
	List<FindawayPromotionVO> bundle;
	List<FindawayPromotionVO> unlimited_subscription;

	public List<FindawayPromotionVO> getRetail() {
		return retail;
	}
	public void setRetail(List<FindawayPromotionVO> retail) {
		this.retail = retail;
	}
	public List<FindawayPromotionVO> getLibrary() {
		return library;
	}
	public void setLibrary(List<FindawayPromotionVO> library) {
		this.library = library;
	}
	public List<FindawayPromotionVO> getCredit_subscription() {
		return credit_subscription;
	}
	public void setCredit_subscription(List<FindawayPromotionVO> credit_subscription) {
		this.credit_subscription = credit_subscription;
	}
	public List<FindawayPromotionVO> getSupplemental_credit_subscription() {
		return supplemental_credit_subscription;
	}
	public void setSupplemental_credit_subscription(
	List<FindawayPromotionVO> supplemental_credit_subscription) {
		this.supplemental_credit_subscription = supplemental_credit_subscription;
	}
	public List<FindawayPromotionVO> getBundle() {
		return bundle;
	}
	public void setBundle(List<FindawayPromotionVO> bundle) {
		this.bundle = bundle;
	}
	public List<FindawayPromotionVO> getUnlimited_subscription() {
		return unlimited_subscription;
	}
	public void setUnlimited_subscription(
	List<FindawayPromotionVO> unlimited_subscription) {
		this.unlimited_subscription = unlimited_subscription;
	}

}
