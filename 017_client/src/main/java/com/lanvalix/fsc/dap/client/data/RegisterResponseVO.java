package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome of registering a device for a session.
 */
@StripInvalidXml
@XmlRootElement(name = "RegisterResponse")
public class RegisterResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String statusMessage;
	private String deviceGuid;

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

	@XmlElement(name = "deviceGuid")
	public String getDeviceGuid()
	{
		return deviceGuid;
	}

	public void setDeviceGuid(String deviceGuid)
	{
		this.deviceGuid = deviceGuid;
	}
}
