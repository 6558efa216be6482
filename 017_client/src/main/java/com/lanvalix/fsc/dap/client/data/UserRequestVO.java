package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Creates or updates a user and the user's accounts at sites.
 */
@StripInvalidXml
@XmlRootElement(name = "UserRequest")
public class UserRequestVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private String firstName;
	private String middleName;
	private String lastName;
	private List<SiteUserRequestVO> siteUsers = new ArrayList<SiteUserRequestVO>();

	@XmlElement(name = "firstName")
	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	@XmlElement(name = "middleName")
	public String getMiddleName()
	{
		return middleName;
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}

	@XmlElement(name = "lastName")
	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	@XmlElement(name = "siteUser")
	public List<SiteUserRequestVO> getSiteUsers()
	{
		return siteUsers;
	}

	public void setSiteUsers(List<SiteUserRequestVO> siteUsers)
	{
		this.siteUsers = siteUsers;
	}
}
