package com.lanvalix.fsc.dap.client.data.internal.legacy;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to the legacy e-book servlet: the status and the reader URL.
 */
@StripInvalidXml
@XmlRootElement(name = "LegacyCircResponse")
public class LegacyCircResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String statusMessage;
	private String readerUrl;

	@XmlElement(name = "statusCode")
	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	@XmlElement(name = "statusMessage")
	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	@XmlElement(name = "readerUrl")
	public String getReaderUrl()
	{
		return readerUrl;
	}

	public void setReaderUrl(String readerUrl)
	{
		this.readerUrl = readerUrl;
	}
}
