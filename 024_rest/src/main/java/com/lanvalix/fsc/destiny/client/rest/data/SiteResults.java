/*
 * JAXB result listing SiteRecord entries under a sites wrapper, starting from an empty ArrayList
 * that addSiteRecord appends to.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SiteResults {

	Collection<SiteRecord> siteList; 

	public SiteResults() {
		super();
		siteList = new ArrayList<SiteRecord>();
	}
	
	@XmlElementWrapper(name="sites")
	@XmlElement(name="siteRecord")
	public Collection<SiteRecord> getSiteList() {
		return siteList;
	}

	/**
	 * Accepts any Collection, so a later addSiteRecord depends on the supplied collection being
	 * non-null and supporting add.
	 */
	public void setSiteList(Collection<SiteRecord> siteList) {
		this.siteList = siteList;
	}
	
	public void addSiteRecord(SiteRecord siteRecord) {
		siteList.add(siteRecord);
	}
}
