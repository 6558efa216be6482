/*
 * Wraps site-user requests for JAXB under a siteUsers root, each written as a siteUser element;
 * the list starts empty.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="siteUsers")
public class SiteUserRequestCollectionVO {
	private List<SiteUserRequestVO> siteUsers;
	
	
	
	public SiteUserRequestCollectionVO() {
		this.siteUsers = new ArrayList<SiteUserRequestVO>();
	}

	@XmlElement(name="siteUser")
	public List<SiteUserRequestVO> getSiteUsers() {
		return siteUsers;
	}

	/**
	 * Replaces the list outright, and null is stored as given.
	 */
	public void setSiteUsers(List<SiteUserRequestVO> siteUsers) {
		this.siteUsers = siteUsers;
	}
}
