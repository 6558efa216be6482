package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Users found by a search.
 */
@StripInvalidXml
@XmlRootElement(name = "UserCollection")
public class UserCollectionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<UserVO> users = new ArrayList<UserVO>();

	@XmlElement(name = "user")
	public List<UserVO> getUsers()
	{
		return users;
	}

	public void setUsers(List<UserVO> users)
	{
		this.users = users;
	}
}
