/*
 * Carries a list of ShelfKtsidCopyCountVO entries with a list of site IDs and one provider ID,
 * through plain accessors with no checks; the lists stay null until set.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB can marshal this as a root element, binding through the public getter and setter pairs
 * because the fields are package-private and unannotated.
 */
@XmlRootElement
public class KtsidInfo implements Serializable {
	List<ShelfKtsidCopyCountVO> copyCountKtsids;

	List<Long> siteIDs;
	Long providerID;

	/**
	 * @return the siteIDs
	 */
	public List<Long> getSiteIDs() {
		return siteIDs;
	}

	/**
	 * @param siteIDs
	 *            the siteIDs to set
	 */
	public void setSiteIDs(final List<Long> siteIDs) {
		this.siteIDs = siteIDs;
	}

	/**
	 * @return the providerID
	 */
	public Long getProviderID() {
		return providerID;
	}

	/**
	 * @param providerID
	 *            the providerID to set
	 */
	public void setProviderID(final Long providerID) {
		this.providerID = providerID;
	}

	public List<ShelfKtsidCopyCountVO> getCopyCountKtsids() {
		return copyCountKtsids;
	}

	public void setCopyCountKtsids(final List<ShelfKtsidCopyCountVO> copyCountKtsids) {
		this.copyCountKtsids = copyCountKtsids;
	}
}
