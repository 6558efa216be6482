package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A parent registering with a student's PIN, or a reading event reported under it.
 */
@StripInvalidXml
@XmlRootElement(name = "ParentPINRegistration")
public class ParentPINRegistrationVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String emailAddress;
	private String pin;
	private String ktsId;

	@XmlElement(name = "emailAddress")
	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	@XmlElement(name = "pin")
	public String getPin()
	{
		return pin;
	}

	public void setPin(String pin)
	{
		this.pin = pin;
	}

	@XmlElement(name = "ktsId")
	public String getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(String ktsId)
	{
		this.ktsId = ktsId;
	}
}
