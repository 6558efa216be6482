/*
 * Holds the IDs of site users to remove, marshalled as a SiteUserDeleteCollection root with one
 * siteUsersID element per ID.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SiteUserDeleteCollection")
public class SiteUserDeleteCollectionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty rather than null, and the getter returns this live list, so callers can add IDs
	 * directly.
	 */
	private List<Long>siteUsersID = new ArrayList<>();

	@XmlElement(name="siteUsersID")
	public List<Long> getSiteUsersID() {
		return siteUsersID;
	}

	public void setSiteUsersID(List<Long> siteUsersID) {
		this.siteUsersID = siteUsersID;
	}

}
