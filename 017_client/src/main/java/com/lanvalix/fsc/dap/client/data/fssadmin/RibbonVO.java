package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A ribbon (a banner with a link) shown on a site.
 */
@StripInvalidXml
@XmlRootElement(name = "ribbon")
public class RibbonVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String text;
	private String url;
	private String color;

	@XmlElement(name = "text")
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@XmlElement(name = "url")
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	@XmlElement(name = "color")
	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}
}
