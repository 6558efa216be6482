package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Whether the library system of a site answered, and what went wrong if not.
 */
@StripInvalidXml
@XmlRootElement(name = "DestinyConnectionTestResult")
public class DestinyConnectionTestResultVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;

	@XmlElement(name = "success")
	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	@XmlElement(name = "message")
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
