package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

/**
 * A purchase of audiobook licenses at Findaway.
 */
public class FindawayPurchaseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	String id;
	String account_id;
	String audiobook_id;
	Integer quantity;
	Double purchase_price;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getAccount_id()
	{
		return account_id;
	}

	public void setAccount_id(String account_id)
	{
		this.account_id = account_id;
	}

	public String getAudiobook_id()
	{
		return audiobook_id;
	}

	public void setAudiobook_id(String audiobook_id)
	{
		this.audiobook_id = audiobook_id;
	}

	public Integer getQuantity()
	{
		return quantity;
	}

	public void setQuantity(Integer quantity)
	{
		this.quantity = quantity;
	}

	public Double getPurchase_price()
	{
		return purchase_price;
	}

	public void setPurchase_price(Double purchase_price)
	{
		this.purchase_price = purchase_price;
	}
}
