package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Roles of a site.
 */
@StripInvalidXml
@XmlRootElement(name = "RoleCollection")
public class RoleCollectionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<RoleVO> roles = new ArrayList<RoleVO>();

	@XmlElement(name = "role")
	public List<RoleVO> getRoles()
	{
		return roles;
	}

	public void setRoles(List<RoleVO> roles)
	{
		this.roles = roles;
	}
}
