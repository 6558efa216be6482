package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

/**
 * A license of an audiobook at Findaway; checkout_id is set while it is checked out.
 */
public class FindawayLicenseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	String id;
	String account_id;
	String audiobook_id;
	String checkout_id;
	String type;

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

	public String getCheckout_id()
	{
		return checkout_id;
	}

	public void setCheckout_id(String checkout_id)
	{
		this.checkout_id = checkout_id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
