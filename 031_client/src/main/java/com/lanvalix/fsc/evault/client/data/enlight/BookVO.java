/*
 * Holds the per-book state exchanged as XML: identity, metadata, DRM and permission objects, sale
 * and pricing terms, subscription and expiry details, reading progress and a set of override
 * flags. JAXB binds each getter marked with @XmlElement, paired with its setter, to a child
 * element of <book>, so a new property needs that same pair to be read and written like the
 * others. Identity rests on ktsId alone: equals, hashCode and compareTo read only that field, so
 * two objects with the same ktsId count as the same book in sets, maps and sorted collections
 * whatever their other fields hold. The class does no checking, and each setter stores what it is
 * given.
 */
package com.lanvalix.fsc.evault.client.data.enlight;

import com.lanvalix.fsc.evault.client.data.BookMetaDataVO;
import com.lanvalix.fsc.evault.client.data.PublisherVO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Enlight Book Value Object.
 */
@XmlRootElement(name = "book")
public class BookVO implements Comparable<BookVO>, Serializable {

	/**
	 * Fixed so that Java serialization of an instance stays compatible across rebuilds while the
	 * fields stay compatible; change it only when the serialized shape breaks.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sole identity key: equals, hashCode and compareTo read nothing else, so changing it on an
	 * object already held in a HashSet or TreeSet leaves the object filed under the old value.
	 */
	protected Long ktsId;
	
	/**
	 * Dates here are kept as strings exactly as received or set, and this class never parses them
	 * or checks their format, unlike netGrossDate, which is a java.util.Date.
	 */
	protected String dateCreated;
	protected String dateUpdated;

	protected BookMetaDataVO bookMetaData;
	protected DrmVO drmPolicy;
	protected PublisherVO publisher;

	/**
	 * Primitive booleans and ints default to false and 0 and are always written as elements. Boxed
	 * fields such as lastOpenPage stay null until set, and JAXB leaves their element out, so
	 * absent and zero can be told apart only for the boxed ones.
	 */
	protected boolean revoked;
	protected Integer lastOpenPage;
	protected String lastAccessDate;
	protected boolean allowsOwnership;
	protected boolean allowsTrial;
	protected boolean allowsSubscription;
	protected boolean forSale;
	protected String netGross;
	protected Date netGrossDate;
	protected boolean agencyPricedTitle;
	protected BigDecimal agencySellingPrice;
	protected BigDecimal netPercentage;
	protected String customerCode;
	protected String distributionRightCode;
	protected int personalNoteCount;
	protected int personalHighlightCount;

	protected String pin;
	protected String shelfAssignmentDate;

	/**
	 * subscriptionPrice, subscriptionDays and actualSubscriptionDays are set independently; no
	 * value here is computed from another, and allowsSubscription does not clear them.
	 */
	protected BigDecimal subscriptionPrice;
	protected Integer subscriptionDays;
    protected Integer actualSubscriptionDays;

	/**
	 * These start as empty lists, so the getters return an empty collection rather than null on a
	 * fresh object. A setter replaces the reference with the caller's collection without copying
	 * it, so later changes to that collection show through here.
	 */
	protected Collection<?> upcs = new ArrayList<>();
	protected List<?> bookMarks = new ArrayList<>();

	protected PrintPermissionVO printPermission;
	protected CopyPermissionVO copyPermission;
	
	protected Integer refundableDays;
	protected boolean deskCopyEligible;
	protected String netOrList;
	protected BigDecimal discount;
	protected String ownershipType;

	protected String expirationDate;
	protected boolean expired;

	/**
	 * Each override flag is stored and marshalled on its own; nothing in this class ties it to the
	 * value field of similar name or changes behaviour when it is set.
	 */
	protected boolean ownershipTypeOverride;
	protected boolean netGrossOverride;
	protected boolean agencyPricingOverride;
	protected boolean customersOverride;

	protected boolean distributionRightsOverride;
	protected boolean refundableDaysOverride;
	protected boolean deskCopyEligibleOverride;
	protected boolean netOrListOverride;

	protected boolean activationExpired = false;

	protected String offlineReadUntilDate;
	protected String offlineDeleteOnDate;
	protected boolean canDownload;

	protected List<?> activations = new ArrayList<>();


	/**
	 * Orders books by ascending ktsId, consistent with equals. Both objects need a non-null ktsId:
	 * a null on this side fails at getKtsId().compareTo, and a null on the other side fails inside
	 * Long.compareTo, each with a NullPointerException. Example: ids 7 and 12 give a negative
	 * result, so 7 sorts first.
	 */
	public int compareTo(BookVO o) {
		return getKtsId().compareTo(o.getKtsId());
	}

	@Override
	public int hashCode() {
		// Uses the usual prime-31 scheme, reduced to the one field that equals compares. Example:
		// ktsId 5 gives 31 * 1 + 5 = 36, and a null ktsId gives 31, which matches equals treating
		// two null ids as equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ktsId == null) ? 0 : ktsId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This is an instanceof test rather than a class comparison, so a subclass instance with
		// the same ktsId is equal to a plain BookVO.
		if (!(obj instanceof BookVO)) {
			return false;
		}
		BookVO other = (BookVO) obj;
		// Two objects whose ktsId are both null count as equal, so several books without an id
		// collapse into one entry in a HashSet.
		if (ktsId == null) {
			if (other.ktsId != null) {
				return false;
			}
		} else if (!ktsId.equals(other.ktsId)) {
			return false;
		}
		return true;
	}

	@XmlElement(name = "dateCreated")
	public String getDateCreated() {
		// dateCreated is already a String, so toString returns the same text; the result is the
		// stored value, or null when unset.
		return dateCreated == null ? null : dateCreated.toString();
	}

	public void setDateCreated(final String dateCreated) {
		this.dateCreated = dateCreated;
	}

	@XmlElement(name = "dateUpdated")
	public String getDateUpdated() {
		return dateUpdated == null ? null : dateUpdated.toString();
	}

	public void setDateUpdated(final String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	@XmlElement(name = "ktsId")
	public Long getKtsId() {
		return ktsId;
	}

	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	@XmlElement(name = "bookMetaData")
	public BookMetaDataVO getBookMetaData() {
		return bookMetaData;
	}

	public void setBookMetaData(BookMetaDataVO bookMetaData) {
		this.bookMetaData = bookMetaData;
	}

	@XmlElement(name = "drmPolicy")
	public DrmVO getDrmPolicy() {
		return drmPolicy;
	}

	public void setDrmPolicy(DrmVO drmPolicy) {
		this.drmPolicy = drmPolicy;
	}

	@XmlElement(name = "publisher")
	public PublisherVO getPublisher() {
		return publisher;
	}

	public void setPublisher(PublisherVO publisher) {
		this.publisher = publisher;
	}

	@XmlElement(name = "revoked")
	public boolean isRevoked() {
		return revoked;
	}

	public void setRevoked(boolean revoked) {
		this.revoked = revoked;
	}

	@XmlElement(name = "lastOpenPage")
	public Integer getLastOpenPage() {
		return lastOpenPage;
	}

	public void setLastOpenPage(Integer lastOpenPage) {
		this.lastOpenPage = lastOpenPage;
	}

	@XmlElement(name = "lastAccessDate")
	public String getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(String lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	@XmlElement(name = "allowsOwnership")
	public boolean isAllowsOwnership() {
		return allowsOwnership;
	}

	public void setAllowsOwnership(boolean allowsOwnership) {
		this.allowsOwnership = allowsOwnership;
	}
	
	@XmlElement(name = "allowsTrial")
	public boolean isAllowsTrial() {
		return allowsTrial;
	}

	public void setAllowsTrial(boolean allowsTrial) {
		this.allowsTrial = allowsTrial;
	}

	@XmlElement(name = "allowsSubscription")
	public boolean isAllowsSubscription() {
		return allowsSubscription;
	}

	public void setAllowsSubscription(boolean allowsSubscription) {
		this.allowsSubscription = allowsSubscription;
	}

	@XmlElement(name = "forSale")
	public boolean isForSale() {
		return forSale;
	}

	public void setForSale(boolean forSale) {
		this.forSale = forSale;
	}

	@XmlElement(name = "personalNoteCount")
	public int getPersonalNoteCount() {
		return personalNoteCount;
	}

	public void setPersonalNoteCount(int personalNoteCount) {
		this.personalNoteCount = personalNoteCount;
	}

	@XmlElement(name = "personalHighlightCount")
	public int getPersonalHighlightCount() {
		return personalHighlightCount;
	}

	public void setPersonalHighlightCount(int personalHighlightCount) {
		this.personalHighlightCount = personalHighlightCount;
	}

	/**
	 * Wrapped list: it marshals as one <upcs> element holding a <upc> child per item. An empty
	 * collection still yields an empty <upcs> wrapper, while a null one omits it.
	 */
	@XmlElementWrapper(name = "upcs")
	@XmlElement(name = "upc")
	public Collection<?> getUpcs() {
		return upcs;
	}

	public void setUpcs(Collection<?> upcs) {
		this.upcs = upcs;
	}

	/**
	 * Uses the same wrapped form as upcs, with one <bookMark> per entry inside <bookMarks>.
	 */
	@XmlElementWrapper(name = "bookMarks")
	@XmlElement(name = "bookMark")
	public List<?> getBookMarks() {
		return bookMarks;
	}

	public void setBookMarks(List<?> bookMarks) {
		this.bookMarks = bookMarks;
	}

	@XmlElement(name = "netGross")
	public String getNetGross() {
		return netGross;
	}

	public void setNetGross(String netGross) {
		this.netGross = netGross;
	}

	/**
	 * This is the one date held as java.util.Date; JAXB writes it in XML Schema dateTime form,
	 * whereas the other dates pass through as plain strings.
	 */
	@XmlElement(name = "netGrossDate")
	public Date getNetGrossDate() {
		return netGrossDate;
	}

	public void setNetGrossDate(Date netGrossDate) {
		this.netGrossDate = netGrossDate;
	}

	@XmlElement(name = "agencyPricedTitle")
	public boolean isAgencyPricedTitle() {
		return agencyPricedTitle;
	}

	public void setAgencyPricedTitle(boolean agencyPricedTitle) {
		this.agencyPricedTitle = agencyPricedTitle;
	}

	@XmlElement(name = "agencySellingPrice")
	public BigDecimal getAgencySellingPrice() {
		return agencySellingPrice;
	}

	public void setAgencySellingPrice(BigDecimal agencySellingPrice) {
		this.agencySellingPrice = agencySellingPrice;
	}

	@XmlElement(name = "netPercentage")
	public BigDecimal getNetPercentage() {
		return netPercentage;
	}

	public void setNetPercentage(BigDecimal netPercentage) {
		this.netPercentage = netPercentage;
	}

	@XmlElement(name = "pin")
	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	@XmlElement(name = "shelfAssignmentDate")
	public String getShelfAssignmentDate() {
		return shelfAssignmentDate;
	}

	public void setShelfAssignmentDate(String purchaseDate) {
		this.shelfAssignmentDate = purchaseDate;
	}

	@XmlElement(name = "subscriptionPrice")
	public BigDecimal getSubscriptionPrice() {
		return subscriptionPrice;
	}

	public void setSubscriptionPrice(BigDecimal subscriptionPrice) {
		this.subscriptionPrice = subscriptionPrice;
	}

	@XmlElement(name = "subscriptionDays")
	public Integer getSubscriptionDays() {
		return subscriptionDays;
	}

	public void setSubscriptionDays(Integer subscriptionDays) {
		this.subscriptionDays = subscriptionDays;
	}

	@XmlElement(name = "actualSubscriptionDays")
	public Integer getActualSubscriptionDays() {
		return actualSubscriptionDays;
	}

	public void setActualSubscriptionDays(Integer actualSubscriptionDays) {
		this.actualSubscriptionDays = actualSubscriptionDays;
	}

	@XmlElement(name = "customerCode")
	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	/**
	 * The copy and print permission objects are separate from drmPolicy; this class derives
	 * neither from the other, so each must be set on its own.
	 */
	@XmlElement(name = "copyPermission")
	public CopyPermissionVO getCopyPermission() {
		return copyPermission;
	}

	public void setCopyPermission(CopyPermissionVO copyDrm) {
		this.copyPermission = copyDrm;
	}

	@XmlElement(name = "printPermission")
	public PrintPermissionVO getPrintPermission() {
		return printPermission;
	}

	public void setPrintPermission(PrintPermissionVO printDrm) {
		this.printPermission = printDrm;
	}

	@XmlElement(name = "distributionRightCode")
	public String getDistributionRightCode() {
		return distributionRightCode;
	}

	public void setDistributionRightCode(String distributionRightCode) {
		this.distributionRightCode = distributionRightCode;
	}

	@XmlElement(name = "ownershipTypeOverride")
	public boolean isOwnershipTypeOverride() {
		return ownershipTypeOverride;
	}

	public void setOwnershipTypeOverride(boolean ownershipTypeOverride) {
		this.ownershipTypeOverride = ownershipTypeOverride;
	}

	@XmlElement(name = "netGrossOverride")
	public boolean isNetGrossOverride() {
		return netGrossOverride;
	}

	public void setNetGrossOverride(boolean netGrossOverride) {
		this.netGrossOverride = netGrossOverride;
	}

	@XmlElement(name = "agencyPricingOverride")
	public boolean isAgencyPricingOverride() {
		return agencyPricingOverride;
	}

	public void setAgencyPricingOverride(boolean agencyPricingOverride) {
		this.agencyPricingOverride = agencyPricingOverride;
	}

	@XmlElement(name = "customersOverride")
	public boolean isCustomersOverride() {
		return customersOverride;
	}

	public void setCustomersOverride(boolean customersOverride) {
		this.customersOverride = customersOverride;
	}

	@XmlElement(name = "distributionRightsOverride")
	public boolean isDistributionRightsOverride() {
		return distributionRightsOverride;
	}

	public void setDistributionRightsOverride(boolean distributionRightsOverride) {
		this.distributionRightsOverride = distributionRightsOverride;
	}

	@XmlElement(name = "refundableDaysOverride")
	public boolean isRefundableDaysOverride() {
		return refundableDaysOverride;
	}

	public void setRefundableDaysOverride(boolean refundableDaysOverride) {
		this.refundableDaysOverride = refundableDaysOverride;
	}

	@XmlElement(name = "deskCopyEligibleOverride")
	public boolean isDeskCopyEligibleOverride() {
		return deskCopyEligibleOverride;
	}

	public void setDeskCopyEligibleOverride(boolean deskCopyEligibleOverride) {
		this.deskCopyEligibleOverride = deskCopyEligibleOverride;
	}

	@XmlElement(name = "netOrListOverride")
	public boolean isNetOrListOverride() {
		return netOrListOverride;
	}

	public void setNetOrListOverride(boolean netOrListOverride) {
		this.netOrListOverride = netOrListOverride;
	}

	@XmlElement(name = "refundableDays")
	public Integer getRefundableDays() {
		return refundableDays;
	}

	public void setRefundableDays(Integer refundableDays) {
		this.refundableDays = refundableDays;
	}

	@XmlElement(name = "deskCopyEligible")
	public boolean isDeskCopyEligible() {
		return deskCopyEligible;
	}

	public void setDeskCopyEligible(boolean deskCopyEligible) {
		this.deskCopyEligible = deskCopyEligible;
	}

	@XmlElement(name = "netOrList")
	public String getNetOrList() {
		return netOrList;
	}

	public void setNetOrList(String netOrList) {
		this.netOrList = netOrList;
	}

	@XmlElement(name = "discount")
	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	@XmlElement(name = "ownershipType")
	public String getOwnershipType() {
		return ownershipType;
	}

	public void setOwnershipType(String ownershipType) {
		this.ownershipType = ownershipType;
	}

	@XmlElement(name = "expirationDate")
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	@XmlElement(name = "activationExpired")
	public boolean isActivationExpired() {
		return activationExpired;
	}

	public void setActivationExpired(boolean activationExpired) {
		this.activationExpired = activationExpired;
	}

	@XmlElement(name = "expired")
	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	/**
	 * With no name given, JAXB derives the element name from the property: offlineReadUntilDate
	 * here, and for isCanDownload below, canDownload. This matches the explicit names used
	 * elsewhere.
	 */
	@XmlElement
	public String getOfflineReadUntilDate() {
		return offlineReadUntilDate;
	}

	public void setOfflineReadUntilDate(String offlineReadUntilDate) {
		this.offlineReadUntilDate = offlineReadUntilDate;
	}

	@XmlElement
	public String getOfflineDeleteOnDate() {
		return offlineDeleteOnDate;
	}

	public void setOfflineDeleteOnDate(String offlineDeleteOnDate) {
		this.offlineDeleteOnDate = offlineDeleteOnDate;
	}

	@XmlElement
	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

}
