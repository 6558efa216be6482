package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Asks for a token with which a Titlewave user may preview a title.
 */
@StripInvalidXml
@XmlRootElement(name = "TitlewavePreview")
public class TitlewavePreviewVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String ktsId;
	private String userName;
	private String customerNumber;
	private TitleWaveUserType userType;

	@XmlElement(name = "ktsId")
	public String getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(String ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "userName")
	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber()
	{
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber)
	{
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "userType")
	public TitleWaveUserType getUserType()
	{
		return userType;
	}

	public void setUserType(TitleWaveUserType userType)
	{
		this.userType = userType;
	}
}
