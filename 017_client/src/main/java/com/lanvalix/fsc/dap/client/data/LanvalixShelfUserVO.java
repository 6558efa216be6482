package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user of a library shelf for whom a reader session is started.
 */
@StripInvalidXml
@XmlRootElement(name = "LanvalixShelfUser")
public class LanvalixShelfUserVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String userGuid;
	private String userName;
	private String customerNumber;
	private Integer divisionID;
	private Long lanvalixShelfSiteID;

	@XmlElement(name = "userGuid")
	public String getUserGuid()
	{
		return userGuid;
	}

	public void setUserGuid(String userGuid)
	{
		this.userGuid = userGuid;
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

	@XmlElement(name = "divisionID")
	public Integer getDivisionID()
	{
		return divisionID;
	}

	public void setDivisionID(Integer divisionID)
	{
		this.divisionID = divisionID;
	}

	@XmlElement(name = "lanvalixShelfSiteID")
	public Long getLanvalixShelfSiteID()
	{
		return lanvalixShelfSiteID;
	}

	public void setLanvalixShelfSiteID(Long lanvalixShelfSiteID)
	{
		this.lanvalixShelfSiteID = lanvalixShelfSiteID;
	}
}
