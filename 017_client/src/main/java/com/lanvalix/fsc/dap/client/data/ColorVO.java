package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A highlight or tag color.
 */
@StripInvalidXml
@XmlRootElement(name = "color")
public class ColorVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String hexValue;

	@XmlElement(name = "id")
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlElement(name = "hexValue")
	public String getHexValue()
	{
		return hexValue;
	}

	public void setHexValue(String hexValue)
	{
		this.hexValue = hexValue;
	}
}
