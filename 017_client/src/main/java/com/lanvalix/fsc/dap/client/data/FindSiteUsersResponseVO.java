package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The users of a site that match a FindSiteUsersRequestVO.
 */
@StripInvalidXml
@XmlRootElement(name = "FindSiteUsersResponse")
public class FindSiteUsersResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<UserVO> users = new ArrayList<UserVO>();
	private QueryMetadataVO queryMetadata;

	@XmlElement(name = "user")
	public List<UserVO> getUsers()
	{
		return users;
	}

	public void setUsers(List<UserVO> users)
	{
		this.users = users;
	}

	@XmlElement(name = "queryMetadata")
	public QueryMetadataVO getQueryMetadata()
	{
		return queryMetadata;
	}

	public void setQueryMetadata(QueryMetadataVO queryMetadata)
	{
		this.queryMetadata = queryMetadata;
	}
}
