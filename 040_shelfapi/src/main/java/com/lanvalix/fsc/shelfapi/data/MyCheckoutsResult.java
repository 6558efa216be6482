/*
 * Carries one checked-out e-resource as a JAXB root element named checkout, and every value is
 * written as an XML attribute through its annotated getters. MyCheckoutsResults holds a list of
 * these objects, one per checkout element. Due and checkout dates stay as the strings read from
 * the document and are not parsed in this class. equals and hashCode cover all nineteen fields, so
 * two entries match only when every attribute matches. The list-level equals in MyCheckoutsResults
 * relies on that through contains.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class is a representation of the result node for a checkout API
 * results XML document.  The e-resource information for each checkout
 * is found in result.
 */
@XmlRootElement(name="checkout")
public class MyCheckoutsResult implements Serializable {
	/**
	 * The identifiers are boxed Longs, so an absent attribute stays null; equals and hashCode
	 * treat null as its own value.
	 */
	private Long lanvalixShelfSiteID;
	private Long div;
	private String cust;
	private Long ktsid;
	private String title;
	private String dcpiMetaRecordGUID;
	/**
	 * Both dates keep the raw text of the dueBack and added attributes, so their format is
	 * whatever the XML supplies.
	 */
	private String dueDate;
	private String checkedOutDate;
	private String callNumber;
	private String url;
	/**
	 * Copy counts and flags are primitives, so a missing attribute leaves 0 or false rather than
	 * null.
	 */
	private int totalCopies;
	private int circCopies;
	private int availableCopies;
	private boolean unlimited;
	private boolean inUse;
	private String coverImageLink;
	private boolean orc_supported;
	private boolean offline_allowed;
	private boolean is_downloaded;

	@Override
	public String toString() {
		// Builds a single line of space-separated "Label: value" pairs; string concatenation
		// prints a null field as "null".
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
		result += " orc_supported: " + orc_supported;
		result += " offline_allowed: " + offline_allowed;
		result += " is_downloaded: " + is_downloaded;
		return (result);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Identity short-cut first, then the null and exact-class checks. Because getClass must
		// match exactly, a subclass instance never equals this one even when all fields agree.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MyCheckoutsResult other = (MyCheckoutsResult) obj;
		// Each reference field uses the same null-safe pattern: two nulls match, a null and a
		// non-null differ, and otherwise String or Long equals decides.
		if (dcpiMetaRecordGUID == null) {
			if (other.dcpiMetaRecordGUID != null) {
				return false;
			}
		}
		else if (!dcpiMetaRecordGUID.equals(other.dcpiMetaRecordGUID))
			return false;
		// Primitive ints and booleans compare with ==. The first mismatch returns false without
		// checking the remaining fields.
		if (availableCopies != other.availableCopies)
			return false;
		if (callNumber == null) {
			if (other.callNumber != null)
				return false;
		}
		else if (!callNumber.equals(other.callNumber))
			return false;
		if (checkedOutDate == null) {
			if (other.checkedOutDate != null)
				return false;
		}
		else if (!checkedOutDate.equals(other.checkedOutDate))
			return false;
		if (circCopies != other.circCopies)
			return false;
		if (cust == null) {
			if (other.cust != null)
				return false;
		}
		else if (!cust.equals(other.cust))
			return false;
		if (div == null) {
			if (other.div != null)
				return false;
		}
		else if (!div.equals(other.div))
			return false;
		if (dueDate == null) {
			if (other.dueDate != null)
				return false;
		}
		else if (!dueDate.equals(other.dueDate))
			return false;
		if (lanvalixShelfSiteID == null) {
			if (other.lanvalixShelfSiteID != null)
				return false;
		}
		else if (!lanvalixShelfSiteID.equals(other.lanvalixShelfSiteID))
			return false;
		if (inUse != other.inUse)
			return false;
		if (ktsid == null) {
			if (other.ktsid != null)
				return false;
		}
		else if (!ktsid.equals(other.ktsid))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		}
		else if (!title.equals(other.title))
			return false;
		if (totalCopies != other.totalCopies)
			return false;
		if (unlimited != other.unlimited)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		}
		else if (!url.equals(other.url))
			return false;
		if (coverImageLink == null) {
			if (other.coverImageLink != null)
				return false;
		}
		else if (!coverImageLink.equals(other.coverImageLink))
			return false;
		if (orc_supported != other.orc_supported)
			return false;
		if (offline_allowed != other.offline_allowed)
			return false;
		if (is_downloaded != other.is_downloaded)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the same nineteen fields that equals checks into a running 31-based hash. A null
		// adds 0 and a boolean adds 1231 or 1237, so equal objects hash alike. For example, with a
		// null GUID and availableCopies 2, the first two steps give 31*1+0=31 and then
		// 31*31+2=963. Int overflow simply wraps around.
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
		result = prime * result + ((coverImageLink == null) ? 0 : coverImageLink.hashCode());
		result = prime * result
				+ (orc_supported ? 1231 : 1237);
		result = prime * result
				+ (offline_allowed ? 1231 : 1237);
		result = prime * result
				+ (is_downloaded ? 1231 : 1237);
		return result;
	}
	
	@XmlAttribute(name="title")
	public String getTitle() {
		return (title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The Java name differs from the XML name: dueDate is read from and written to the dueBack
	 * attribute.
	 */
	@XmlAttribute(name="dueBack")
	public String getDueDate() {
		return (dueDate);
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	@XmlAttribute(name="callNumber")
	public String getCallNumber() {
		return (callNumber);
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	@XmlAttribute(name="ktsid")
	public Long getKtsid() {
		return (ktsid);
	}

	public void setKtsid(Long ktsid) {
		this.ktsid = ktsid;
	}

	@XmlAttribute(name="totalCopies")
	public int getTotalCopies() {
		return (totalCopies);
	}

	public void setTotalCopies(int totalCopies) {
		this.totalCopies = totalCopies;
	}

	@XmlAttribute(name="circCopies")
	public int getCircCopies() {
		return (circCopies);
	}

	public void setCircCopies(int circCopies) {
		this.circCopies = circCopies;
	}

	@XmlAttribute(name="availableCopies")
	public int getAvailableCopies() {
		return (availableCopies);
	}

	public void setAvailableCopies(int availableCopies) {
		this.availableCopies = availableCopies;
	}

	/**
	 * In XML, unlimited appears as the unlimitedCopies attribute.
	 */
	@XmlAttribute(name="unlimitedCopies")
	public boolean isUnlimited() {
		return (unlimited);
	}

	public void setUnlimited(boolean unlimited) {
		this.unlimited = unlimited;
	}

	@XmlAttribute(name="inUse")
	public boolean isInUse() {
		return (inUse);
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	/**
	 * In XML, checkedOutDate appears as the added attribute.
	 */
	@XmlAttribute(name="added")
	public String getCheckedOutDate() {
		return (checkedOutDate);
	}

	public void setCheckedOutDate(String checkedOutDate) {
		this.checkedOutDate = checkedOutDate;
	}

	@XmlAttribute(name="div")
	public Long getDiv() {
		return(div);
	}

	public void setDiv(Long div) {
		this.div = div;
	}

	@XmlAttribute(name="cust")
	public String getCust() {
		return(cust);
	}

	public void setCust(String cust) {
		this.cust = cust;
	}

	@XmlAttribute(name="lanvalixShelfSiteID")
	public Long getLanvalixShelfSiteID() {
		return (lanvalixShelfSiteID);
	}

	public void setLanvalixShelfSiteID(Long lanvalixShelfSiteID) {
		this.lanvalixShelfSiteID = lanvalixShelfSiteID;
	}

	@XmlAttribute(name="url")
	public String getUrl() {
		return (url);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@XmlAttribute(name="dcpiMetaRecordGUID")
	public String getDcpiMetaRecordGUID() {
		return (dcpiMetaRecordGUID);
	}

	public void setDcpiMetaRecordGUID(String author) {
		this.dcpiMetaRecordGUID = author;
	}
	
	@XmlAttribute(name="coverImageLink")
	public String getCoverImageLink() {
		return coverImageLink;
	}
	
	public void setCoverImageLink(String coverImageLink) {
		this.coverImageLink = coverImageLink;
	}
	
	/**
	 * These three flags keep their underscore names unchanged as XML attribute names, and the
	 * JavaBean accessors follow the same spelling.
	 */
	@XmlAttribute(name="orc_supported")
	public boolean isOrc_supported() {
		return (orc_supported);
	}

	public void setOrc_supported(boolean orc_supported) {
		this.orc_supported = orc_supported;
	}
	
	@XmlAttribute(name="offline_allowed")
	public boolean isOffline_allowed() {
		return (offline_allowed);
	}

	public void setOffline_allowed(boolean offline_allowed) {
		this.offline_allowed = offline_allowed;
	}
	
	@XmlAttribute(name="is_downloaded")
	public boolean isIs_downloaded() {
		return (is_downloaded);
	}

	public void setIs_downloaded(boolean is_downloaded) {
		this.is_downloaded = is_downloaded;
	}
}
