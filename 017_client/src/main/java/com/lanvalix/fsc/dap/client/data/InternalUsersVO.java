package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The users of the DAP's own staff.
 */
@StripInvalidXml
@XmlRootElement(name = "InternalUsers")
public class InternalUsersVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<InternalUserVO> users = new ArrayList<InternalUserVO>();

	@XmlElement(name = "user")
	public List<InternalUserVO> getUsers()
	{
		return users;
	}

	public void setUsers(List<InternalUserVO> users)
	{
		this.users = users;
	}
}
