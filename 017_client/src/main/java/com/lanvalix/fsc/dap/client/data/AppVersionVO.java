package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A newer version of an application that a client may update to.
 */
@StripInvalidXml
@XmlRootElement(name = "AppVersion")
public class AppVersionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String version;
	private String url;
	private boolean required;

	@XmlElement(name = "version")
	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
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

	@XmlElement(name = "required")
	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}
}
