/*
 * Groups product lists by sales channel, one list per channel, each null until set. gimmeString
 * renders only the library list as text, passing each product to FindawayProductVO.gimmeString.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.List;

/**
 * The structure returned by the findaway web service
 *
 */
public class FindawayProductsStructureVO implements Serializable {
	private static final long serialVersionUID = 1L;

	List<FindawayProductVO> retail;
	List<FindawayProductVO> library;
	List<FindawayProductVO> credit_subscription;
	List<FindawayProductVO> supplemental_credit_subscription;
	List<FindawayProductVO> bundle;
	List<FindawayProductVO> unlimited_subscription;

	public List<FindawayProductVO> getRetail() {
		return retail;
	}
	public void setRetail(List<FindawayProductVO> retail) {
		this.retail = retail;
	}
	public List<FindawayProductVO> getLibrary() {
		return library;
	}
	public void setLibrary(List<FindawayProductVO> library) {
		this.library = library;
	}
	public List<FindawayProductVO> getCredit_subscription() {
		return credit_subscription;
	}
	public void setCredit_subscription(List<FindawayProductVO> credit_subscription) {
		this.credit_subscription = credit_subscription;
	}
	public List<FindawayProductVO> getSupplemental_credit_subscription() {
		return supplemental_credit_subscription;
	}
	public void setSupplemental_credit_subscription(
	List<FindawayProductVO> supplemental_credit_subscription) {
		this.supplemental_credit_subscription = supplemental_credit_subscription;
	}
	public List<FindawayProductVO> getBundle() {
		return bundle;
	}
	public void setBundle(List<FindawayProductVO> bundle) {
		this.bundle = bundle;
	}
	public List<FindawayProductVO> getUnlimited_subscription() {
		return unlimited_subscription;
	}
	public void setUnlimited_subscription(
	List<FindawayProductVO> unlimited_subscription) {
		this.unlimited_subscription = unlimited_subscription;
	}
	/**
	 * Returns an empty string when library is null and ignores all other channels. Each product is
	 * wrapped in a further pair of braces around the braces FindawayProductVO already adds, with
	 * nothing between items, so two products give "library": [{{...}}{{...}}].
	 */
	public String gimmeString(){
		StringBuilder sb = new StringBuilder();
		if (this.library!=null){
			sb.append("\"library\": [");
			for (FindawayProductVO pp : this.library){
				sb.append("{").append(pp.gimmeString()).append("}");
			}
			sb.append("]");
		}

		return sb.toString();
	}
}
