/*
 * JAXB-mapped holder for a list of site IDs, marshalled under the root element SiteIdCollection.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="SiteIdCollection")
public class SiteIdCollection implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, so the getter returns null only after setSiteIds(null).
	 */
	private ArrayList<Long> siteIds = new ArrayList<>();

	@XmlElement(name="siteIds")
	public ArrayList<Long> getSiteIds() {
		return siteIds;
	}

	public void setSiteIds(ArrayList<Long> siteIds) {
		this.siteIds = siteIds;
	}

}
