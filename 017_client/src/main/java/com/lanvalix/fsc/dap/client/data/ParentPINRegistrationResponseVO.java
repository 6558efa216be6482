package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome of a parent registration.
 */
@StripInvalidXml
@XmlRootElement(name = "ParentPINRegistrationResponse")
public class ParentPINRegistrationResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String statusMessage;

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
}
