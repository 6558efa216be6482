/*
 * Bundles the values sent when buying licenses for a product: account, product, quantity, price,
 * an external purchase reference and territory. The constructor sets them once and the setters can
 * change them later; nothing is validated, so nulls pass through.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

public class FindawayPurchaseBookArgs{
	private static final long serialVersionUID = 1L;

	/**
	 * The number of licenses bought; it is boxed, so it can be null.
	 */
	private Integer quantity;//how many licenses
	private String account_id;
	private String product_id;
	private Double purchase_price;
	private String ext_purchase_id;
	private String territory;
	/**
	 * Parameters supplied when purchasing a book from findaway
	 * @param account_id
	 * @param product_id
	 * @param quantity
	 * @param purchase_price
	 * @param ext_purchase_id
	 * @param territory
	 */
	public FindawayPurchaseBookArgs(String account_id, String product_id, Integer quantity, Double purchase_price, String ext_purchase_id, String territory){
		// The parameter order is account, product, quantity, price, external id, territory.
		// Account and product are both Strings, as are external id and territory, so swapped
		// arguments compile without error.
		this.account_id = account_id;
		this.product_id = product_id;
		this.quantity = quantity;
		this.ext_purchase_id = ext_purchase_id;
		this.purchase_price = purchase_price;
		this.territory = territory;
	}

	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public String getAccount_id() {
		return account_id;
	}
	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public Double getPurchase_price() {
		return purchase_price;
	}
	public void setPurchase_price(Double purchase_price) {
		this.purchase_price = purchase_price;
	}
	public String getExt_purchase_id() {
		return ext_purchase_id;
	}
	public void setExt_purchase_id(String ext_purchase_id) {
		this.ext_purchase_id = ext_purchase_id;
	}

	public String getTerritory() {
		return territory;
	}

	public void setTerritory(String territory) {
		this.territory = territory;
	}

}
