package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One value users can be filtered by, and how many users have it.
 */
@StripInvalidXml
@XmlRootElement(name = "UserFilterValue")
public class UserFilterValueVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String value;
	private int count;

	@XmlElement(name = "value")
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@XmlElement(name = "count")
	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
