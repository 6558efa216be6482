package com.lanvalix.fsc.dap.client.data;

/**
 * The kinds of resources (titles that are no plain e-books) and the type codes they are stored under.
 */
public enum ResourceTypeCode
{
	AUDIO(0), INTERACTIVE(1), LIGHTBOX(2);

	private final Integer code;

	ResourceTypeCode(Integer code)
	{
		this.code = code;
	}

	public Integer getCode()
	{
		return code;
	}
}
