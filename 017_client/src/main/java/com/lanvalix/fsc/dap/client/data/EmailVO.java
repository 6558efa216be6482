package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An e-mail the server was asked to send.
 */
@StripInvalidXml
@XmlRootElement(name = "email")
public class EmailVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String fromName;
	private String fromAddress;
	private String toAddresses;
	private String subject;
	private boolean sent;

	@XmlElement(name = "fromName")
	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	@XmlElement(name = "fromAddress")
	public String getFromAddress()
	{
		return fromAddress;
	}

	public void setFromAddress(String fromAddress)
	{
		this.fromAddress = fromAddress;
	}

	@XmlElement(name = "toAddresses")
	public String getToAddresses()
	{
		return toAddresses;
	}

	public void setToAddresses(String toAddresses)
	{
		this.toAddresses = toAddresses;
	}

	@XmlElement(name = "subject")
	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	@XmlElement(name = "sent")
	public boolean isSent()
	{
		return sent;
	}

	public void setSent(boolean sent)
	{
		this.sent = sent;
	}
}
