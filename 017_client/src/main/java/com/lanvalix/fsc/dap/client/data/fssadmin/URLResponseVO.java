package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A URL the server built.
 */
@StripInvalidXml
@XmlRootElement(name = "URLResponse")
public class URLResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String url;

	@XmlElement(name = "url")
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
