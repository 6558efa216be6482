package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

/**
 * One field error in an error answer from Findaway.
 */
public class SubError implements Serializable
{
	private static final long serialVersionUID = 1L;

	String field;
	String code;

	public String getField()
	{
		return field;
	}

	public void setField(String field)
	{
		this.field = field;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}
}
