package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * How a library shelf synchronizes its patrons with the library system.
 */
@StripInvalidXml
@XmlRootElement(name = "DestinySync")
public class DestinySyncVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean enabled;
	private String url;
	private String contextName;

	@XmlElement(name = "enabled")
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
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

	@XmlElement(name = "contextName")
	public String getContextName()
	{
		return contextName;
	}

	public void setContextName(String contextName)
	{
		this.contextName = contextName;
	}
}
