package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Creates or updates a user of the DAP's own staff.
 */
@StripInvalidXml
@XmlRootElement(name = "SaveInternalUserRequest")
public class SaveInternalUserRequestVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private InternalUserVO user;
	private String password;

	@XmlElement(name = "user")
	public InternalUserVO getUser()
	{
		return user;
	}

	public void setUser(InternalUserVO user)
	{
		this.user = user;
	}

	@XmlElement(name = "password")
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
