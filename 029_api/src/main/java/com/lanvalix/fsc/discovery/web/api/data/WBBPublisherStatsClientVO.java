/*
 * Holds one usage record: site user id, publisher id and name, access date, customer number and
 * division id. Every field is an object type, so each stays null until its setter runs. This lets
 * callers tell an absent id or division from a zero. The class has no logic beyond plain getters
 * and setters.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A POJO to hold publisher usage statistics that are pertinent to 
 * an specific user.
 * 
 */
public class WBBPublisherStatsClientVO implements Serializable {	
	/**
	 * A fixed serialVersionUID keeps Java-serialized copies readable across compatible changes to
	 * the fields.
	 */
	private static final long serialVersionUID = 1L;

	private Long siteUserID = null;
	private Long wbbPublisherID = null;
	private String publisherName = null;
	private Date accessDate;
	private String customerNumber;
	private Integer divisionID;

	public Long getSiteUserID() {
		return siteUserID;
	}
	public void setSiteUserID(Long siteUserID) {
		this.siteUserID = siteUserID;
	}
	public Long getWbbPublisherID() {
		return wbbPublisherID;
	}
	public void setWbbPublisherID(Long wbbPublisherID) {
		this.wbbPublisherID = wbbPublisherID;
	}
	public String getPublisherName() {
		return publisherName;
	}
	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}
	public Date getAccessDate() {
		return accessDate;
	}
	public void setAccessDate(Date accessDate) {
		this.accessDate = accessDate;
	}
	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	public Integer getDivisionID() {
		return divisionID;
	}
	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}
}
