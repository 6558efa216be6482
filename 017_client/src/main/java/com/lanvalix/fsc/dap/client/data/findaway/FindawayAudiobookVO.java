/*
 * Combines one audiobook's metadata with active and inactive product and promotion structures.
 * Besides getters and setters, it has gimmeString, which builds a brace-wrapped text dump. It also
 * has hashCode(product), which blends the audiobook's id-based hash with one product's pricing
 * details into a single int.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

public class FindawayAudiobookVO implements Serializable {

	private static final long serialVersionUID = 1L;

	FindawayAudiobookDetailVO audiobook;
	FindawayProductsStructureVO active_products;
	FindawayPromotionsStructureVO active_promotions;
	FindawayProductsStructureVO inactive_products;
	FindawayPromotionsStructureVO inactive_promotions;
	
	/**
	 * @return the audiobook
	 */
	public FindawayAudiobookDetailVO getAudiobook() {
		return audiobook;
	}
	/**
	 * @param audiobook the audiobook to set
	 */
	public void setAudiobook(FindawayAudiobookDetailVO audiobook) {
		this.audiobook = audiobook;
	}
	/**
	 * @return the active_products
	 */
	public FindawayProductsStructureVO getActive_products() {
		return active_products;
	}
	/**
	 * @param active_products the active_products to set
	 */
	public void setActive_products(FindawayProductsStructureVO active_products) {
		this.active_products = active_products;
	}
	/**
	 * @return the active_promotions
	 */
	public FindawayPromotionsStructureVO getActive_promotions() {
		return active_promotions;
	}
	/**
	 * @param active_promotions the active_promotions to set
	 */
	public void setActive_promotions(FindawayPromotionsStructureVO active_promotions) {
		this.active_promotions = active_promotions;
	}
	/**
	 * @return the inactive_products
	 */
	public FindawayProductsStructureVO getInactive_products() {
		return inactive_products;
	}
	/**
	 * @param inactive_products the inactive_products to set
	 */
	public void setInactive_products(FindawayProductsStructureVO inactive_products) {
		this.inactive_products = inactive_products;
	}
	/**
	 * @return the inactive_promotions
	 */
	public FindawayPromotionsStructureVO getInactive_promotions() {
		return inactive_promotions;
	}
	/**
	 * @param inactive_promotions the inactive_promotions to set
	 */
	public void setInactive_promotions(FindawayPromotionsStructureVO inactive_promotions) {
		this.inactive_promotions = inactive_promotions;
	}

	/**
	 * Writes only the audiobook and the two product structures, each under a quoted key and only
	 * when non-null, so with every field null the result is "{}". The promotion fields are never
	 * written.
	 */
	public String gimmeString() {
		StringBuilder builder = new StringBuilder("{");
		if(this.audiobook != null) {
			builder.append("\"audiobook\": ").append(this.audiobook.gimmeString());
		}
		if(this.active_products != null) {
			builder.append("\"active_products\": ").append(this.active_products.gimmeString());
		}
		if(this.inactive_products != null) {
			builder.append("\"inactive_products\": ").append(this.inactive_products.gimmeString());
		}
		builder.append("}");
		return builder.toString();
	}
	
	
	/**
	 * Overloads hashCode with a parameter instead of overriding Object.hashCode, so collections
	 * still use identity hashing for this class. It starts from 1, or from the audiobook's id hash
	 * when an audiobook is present. It then folds in product id, isbn, list price, content cost
	 * and territories with the multiplier 31, using 0 for each null. With no audiobook and no
	 * product the result is 1.
	 */
	public int hashCode(FindawayProductVO product) {
		final int prime = 31;
		int result = 1;
		if(this.audiobook != null) {
			// This replaces the starting value instead of mixing into it, so the result depends
			// only on the audiobook's id plus the product fields that follow.
			result = this.audiobook.hashCode();
		}
		if(product != null) {
			/* get more specific */
			result = prime * result + ((product.getId() == null) ? 0 : product.getId().hashCode());
			result = prime * result + ((product.getIsbn() == null) ? 0 : product.getIsbn().hashCode());
			result = prime * result + ((product.getList_price() == null) ? 0 : product.getList_price().hashCode());
			result = prime * result + ((product.getContent_cost() == null) ? 0 : product.getContent_cost().hashCode());
			result = prime * result + ((product.getTerritories() == null) ? 0 : product.getTerritories().hashCode());
		}
		return result;
	}
	
}
