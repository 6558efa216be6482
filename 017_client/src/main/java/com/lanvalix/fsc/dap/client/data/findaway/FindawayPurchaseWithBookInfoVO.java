/*
 * Combines one purchase with the purchased book's title and authors in a single serialisable
 * record. One constructor pulls every field from a FindawayPurchaseVO and a FindawayAudiobookVO;
 * the other takes the purchase fields directly and leaves title and author null.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.List;

/**
 * Keeps track of the description fields for a purchase, as well as the book spec
 *
 */
public class FindawayPurchaseWithBookInfoVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Integer licenses;
	private String audiobook_id;
	private String account_id;
	private Double purchase_price;
	private String title;
	private List<String> author;
	
	/**
	 * The argument order is id, licenses, price, account, audiobook; price sits between licenses
	 * and the two String ids.
	 */
	public FindawayPurchaseWithBookInfoVO(String id, Integer licenses, Double purchase_price, String account_id, String audiobook_id){
		this.id = id;
		this.licenses = licenses;
		this.purchase_price = purchase_price;
		this.account_id = account_id;
		this.audiobook_id = audiobook_id;
	}
	
	/**
	 * The purchase's quantity becomes licenses. book.getAudiobook() must not return null, or this
	 * throws.
	 */
	public FindawayPurchaseWithBookInfoVO(FindawayPurchaseVO purchase, FindawayAudiobookVO book){
		this.id = purchase.getId();
		this.licenses = purchase.getQuantity();
		this.audiobook_id = book.getAudiobook().getId();
		this.account_id = purchase.getAccount_id();
		this.purchase_price = purchase.getPurchase_price();
		this.title = book.getAudiobook().getTitle();
		this.author = book.getAudiobook().getAuthors();
		
	}
	
	/**
	 * Leaves every field null until the setters fill them.
	 */
	public FindawayPurchaseWithBookInfoVO() {
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;

	}
	public Integer getLicenses() {
		return licenses;
	}
	public void setLicenses(Integer licenses) {
		this.licenses = licenses;
	}
	public String getAudiobook_id() {
		return audiobook_id;
	}
	public void setAudiobook_id(String audiobook_id) {
		this.audiobook_id = audiobook_id;
	}
	public String getAccount_id() {
		return account_id;
	}
	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
	public Double getPurchase_price() {
		return purchase_price;
	}
	public void setPurchase_price(Double purchase_price) {
		this.purchase_price = purchase_price;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public List<String> getAuthor() {
		return author;
	}

	public void setAuthor(List<String> author) {
		this.author = author;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
