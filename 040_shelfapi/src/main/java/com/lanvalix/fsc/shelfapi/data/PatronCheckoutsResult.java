/*
 * Holds one checked-out item as a flat bean that JAXB writes as a checkout element, with every
 * property mapped to an XML attribute through its getter. Dates stay as strings exactly as set,
 * and the copy counts are plain ints that default to 0. equals, hashCode and toString each read
 * all sixteen fields, so a field added later must go into all three to keep equal objects hashing
 * alike.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "checkout")
public class PatronCheckoutsResult implements Serializable {
	
	// Boxed Long ids, unlike the int counts below, can be null; equals and hashCode treat null as
	// a value of its own.
	private Long lanvalixShelfSiteID; 
	private Long div;
	private String cust;
	private Long ktsid;
	private String title;
	private String dcpiMetaRecordGUID;
	private String dueDate;
	private String checkedOutDate;
	private String callNumber;
	private String url;
	// Counts are primitives, so an unset count reads as 0 and is written out as an attribute with
	// value 0 rather than left out.
	private int totalCopies;
	private int circCopies;
	private int availableCopies;
	private boolean unlimited;
	private boolean inUse;
	private String coverImageLink;
	
	// Joins every field as a label and its value separated by spaces, printing null fields as the
	// word null; the labels differ from the XML attribute names, e.g. div is labelled DivisonID.
	@Override
	public String toString() 
	{
		String result = "DivisonID: " + div;
		result += " FLRCustomerNumber: " + cust;
		result += " LanvalixShelfSiteID: " + lanvalixShelfSiteID; 
		result += " Ktsid: " + ktsid;
		result += " DueDate: " + dueDate;
		result += " Title: " + title;
		result += " DCPIMetaRecordGUID: " + dcpiMetaRecordGUID;
		result += " CallNumber: " + callNumber;
		result += " TotalCopies: " + totalCopies;
		result += " CircCopies: " + circCopies;
		result += " AvailableCopies: " + availableCopies;
		result += " Unlimited: " + unlimited;
		result += " InUse: " + inUse;
		result += " CheckedOutDate: " + checkedOutDate;
		result += " URL: " + url;
		result += " coverImageLink: " + coverImageLink;
		
		return result;
	}
	
	// Equal only to another object of exactly this class, so a subclass instance never matches,
	// and only when all sixteen fields agree; the int and boolean fields compare with !=.
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PatronCheckoutsResult other = (PatronCheckoutsResult) obj;
		// Each reference field follows the same null-safe pattern: null matches only null,
		// otherwise String or Long equals decides.
		if (dcpiMetaRecordGUID == null) {
			if (other.dcpiMetaRecordGUID != null)
				return false;
		} else if (!dcpiMetaRecordGUID.equals(other.dcpiMetaRecordGUID))
			return false;
		if (availableCopies != other.availableCopies)
			return false;
		if (callNumber == null) {
			if (other.callNumber != null)
				return false;
		} else if (!callNumber.equals(other.callNumber))
			return false;
		if (checkedOutDate == null) {
			if (other.checkedOutDate != null)
				return false;
		} else if (!checkedOutDate.equals(other.checkedOutDate))
			return false;
		if (circCopies != other.circCopies)
			return false;
		if (cust == null) {
			if (other.cust != null)
				return false;
		} else if (!cust.equals(other.cust))
			return false;
		if (div == null) {
			if (other.div != null)
				return false;
		} else if (!div.equals(other.div))
			return false;
		if (dueDate == null) {
			if (other.dueDate != null)
				return false;
		} else if (!dueDate.equals(other.dueDate))
			return false;
		if (lanvalixShelfSiteID == null) {
			if (other.lanvalixShelfSiteID != null)
				return false;
		} else if (!lanvalixShelfSiteID.equals(other.lanvalixShelfSiteID))
			return false;
		if (inUse != other.inUse)
			return false;
		if (ktsid == null) {
			if (other.ktsid != null)
				return false;
		} else if (!ktsid.equals(other.ktsid))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (totalCopies != other.totalCopies)
			return false;
		if (unlimited != other.unlimited)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if(coverImageLink == null) {
			if (other.coverImageLink != null)
				return false;
		} else if (!coverImageLink.equals(other.coverImageLink))
			return false;
		return true;
	}

	// Folds each field into a running total as result = 31 * result + fieldHash, in the same field
	// order as equals, with null as 0 and booleans as 1231 or 1237; overflow wraps silently.
	// Example: dcpiMetaRecordGUID null gives 31 * 1 + 0 = 31, then availableCopies 2 gives 31 * 31
	// + 2 = 963.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((dcpiMetaRecordGUID == null) ? 0 : dcpiMetaRecordGUID
						.hashCode());
		result = prime * result + availableCopies;
		result = prime * result
				+ ((callNumber == null) ? 0 : callNumber.hashCode());
		result = prime * result
				+ ((checkedOutDate == null) ? 0 : checkedOutDate.hashCode());
		result = prime * result + circCopies;
		result = prime * result + ((cust == null) ? 0 : cust.hashCode());
		result = prime * result + ((div == null) ? 0 : div.hashCode());
		result = prime * result + ((dueDate == null) ? 0 : dueDate.hashCode());
		result = prime
				* result
				+ ((lanvalixShelfSiteID == null) ? 0 : lanvalixShelfSiteID
						.hashCode());
		result = prime * result + (inUse ? 1231 : 1237);
		result = prime * result + ((ktsid == null) ? 0 : ktsid.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + totalCopies;
		result = prime * result + (unlimited ? 1231 : 1237);
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((coverImageLink == null) ? 0 :coverImageLink.hashCode());
		return result;
	}

	// Getters carry the XML attribute names, and some differ from the property: dueDate is written
	// as dueBack, checkedOutDate as added and unlimited as unlimitedCopies.
	@XmlAttribute (name = "title")
	public String getTitle() 
	{
		return title;
	}

	// Setters store the value as given with no checks, so null and empty strings pass through; a
	// null attribute is left out when marshalled.
	public void setTitle(String title) 
	{
		this.title = title;
	}

	@XmlAttribute (name = "dueBack")
	public String getDueDate() 
	{
		return dueDate;
	}

	public void setDueDate(String dueDate) 
	{
		this.dueDate = dueDate;
	}

	@XmlAttribute (name = "callNumber")
	public String getCallNumber() 
	{
		return callNumber;
	}

	public void setCallNumber(String callNumber) 
	{
		this.callNumber = callNumber;
	}
	
	@XmlAttribute (name = "ktsid")
	public Long getKtsid() 
	{
		return ktsid;
	}
	
	public void setKtsid(Long ktsid) 
	{
		this.ktsid = ktsid;
	}
	
	@XmlAttribute (name = "totalCopies")
	public int getTotalCopies() 
	{
		return totalCopies;
	}
	
	public void setTotalCopies(int totalCopies) 
	{
		this.totalCopies = totalCopies;
	}
	
	@XmlAttribute (name = "circCopies")
	public int getCircCopies() 
	{
		return circCopies;
	}
	
	public void setCircCopies(int circCopies) 
	{
		this.circCopies = circCopies;
	}
	
	@XmlAttribute (name = "availableCopies")
	public int getAvailableCopies() 
	{
		return availableCopies;
	}
	
	public void setAvailableCopies(int availableCopies) 
	{
		this.availableCopies = availableCopies;
	}
	
	@XmlAttribute (name = "unlimitedCopies")
	public boolean isUnlimited() 
	{
		return unlimited;
	}
	
	public void setUnlimited(boolean unlimited) 
	{
		this.unlimited = unlimited;
	}
	
	@XmlAttribute (name = "inUse")
	public boolean isInUse() 
	{
		return inUse;
	}
	
	public void setInUse(boolean inUse) 
	{
		this.inUse = inUse;
	}
	
	// The setter's parameter is named timeStamp but it fills checkedOutDate, which marshals as the
	// added attribute; the string is kept as given, with no date parsing.
	@XmlAttribute (name = "added")
	public String getCheckedOutDate() 
	{
		return checkedOutDate;
	}
	
	public void setCheckedOutDate(String timeStamp) 
	{
		this.checkedOutDate = timeStamp;
	}
	
	@XmlAttribute (name = "div")
	public Long getDiv() 
	{
		return div;
	}
	
	public void setDiv(Long div) 
	{
		this.div = div;
	}
	
	@XmlAttribute (name = "cust")
	public String getCust() 
	{
		return cust;
	}
	
	public void setCust(String cust) 
	{
		this.cust = cust;
	}
	
	@XmlAttribute (name = "lanvalixShelfSiteID")
	public Long getLanvalixShelfSiteID() 
	{
		return lanvalixShelfSiteID;
	}
	
	public void setLanvalixShelfSiteID(Long lanvalixShelfSiteID) 
	{
		this.lanvalixShelfSiteID = lanvalixShelfSiteID;
	}
	
	@XmlAttribute (name = "url")
	public String getUrl() 
	{
		return url;
	}
	
	public void setUrl(String url) 
	{
		this.url = url;
	}

	@XmlAttribute (name="dcpiMetaRecordGUID")
	public String getDcpiMetaRecordGUID() {
		return dcpiMetaRecordGUID;
	}

	public void setDcpiMetaRecordGUID(String dcpiMetaRecordGUID) {
		this.dcpiMetaRecordGUID = dcpiMetaRecordGUID;
	}

	@XmlAttribute (name="coverImageLink")
	public String getCoverImageLink() {
		return coverImageLink;
	}

	public void setCoverImageLink(String coverImageLink) {
		this.coverImageLink = coverImageLink;
	}

}
