/*
 * Abstract serializable value object holding the settings, timestamps and counts of a partial
 * inventory history record. These cover site and member owners, start, end, scheduled, approval
 * and finalize times, and selection settings such as collection type, barcode and consumable
 * inclusion and adoption years. Instances come from getInstance through EJBHelper. initialize and
 * merge exchange state with a PartialInventoryHistory entity and, unlike their order counterparts,
 * may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class PartialInventoryHistoryVO implements EntityVO,
		Serializable {
	/**
	 * Pinned version id; altering it breaks deserialization of instances serialized under the
	 * current value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The concrete class is chosen by EJBHelper.getVO from this class key. A wrong type fails the
	 * cast with ClassCastException, while null passes it.
	 */
	public static PartialInventoryHistoryVO getInstance() {
		return (PartialInventoryHistoryVO) EJBHelper
				.getVO(PartialInventoryHistoryVO.class);
	}

	/**
	 * Declared to throw the checked BaseException, so every caller must handle or propagate it,
	 * which the order value object does not require.
	 */
	public abstract void initialize(PartialInventoryHistory history)
			throws BaseException;

	public abstract void merge(PartialInventoryHistory history)
			throws BaseException;

	public abstract Long getPartialID();

	public abstract void setPartialID(Long partialID);

	public abstract Long getSiteID();

	public abstract void setSiteID(Long siteID);

	/**
	 * This count, like accountedFor and unaccountedFor, is a boxed Long. An unset value can
	 * therefore be null, and unboxing it into a long throws NullPointerException.
	 */
	public abstract Long getConsumablesAdjusted();

	public abstract void setConsumablesAdjusted(Long consumablesAdjusted);

	public abstract Timestamp getDateStarted();

	public abstract void setDateStarted(Timestamp dateStarted);

	public abstract Timestamp getDateEnded();

	public abstract void setDateEnded(Timestamp dateEnded);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract Long getStartedByUserID();

	public abstract void setStartedByUserID(Long startedByUserID);

	public abstract String getNameSortKey();

	public abstract void setNameSortKey(String nameSortKey);

	public abstract Timestamp getAccountedForSince();

	public abstract void setAccountedForSince(Timestamp accountedForSince);

	public abstract boolean isIncludeCheckedOutItems();

	public abstract void setIncludeCheckedOutItems(boolean includeCheckedOutItems);

	/**
	 * Comparator, inventoryLocationSelection, limiterType and stateLimiter are plain int codes
	 * with no range enforced at this level.
	 */
	public abstract int getComparator();

	public abstract void setComparator(int comparator);

	public abstract int getInventoryLocationSelection();

	public abstract void setInventoryLocationSelection(
			int inventoryLocationSelection);

	/**
	 * Price and estimated billing are held as whole Long values, with the currency unit kept
	 * separately in currencyUnitID.
	 */
	public abstract Long getPrice();

	public abstract void setPrice(Long price);

	public abstract Long getEstimatedBilling();

	public abstract void setEstimatedBilling(Long estimatedBilling);

	public abstract Long getCurrencyUnitID();

	public abstract void setCurrencyUnitID(Long currencyUnitID);

	public abstract int getLimiterType();

	public abstract void setLimiterType(int limiterType);

	public abstract Long getCompletedReportJobID();

	public abstract void setCompletedReportJobID(Long completedReportJobID);

	public abstract Long getAccountedFor();

	public abstract void setAccountedFor(Long accountedFor);

	public abstract Long getDistrictPartialID();

	public abstract void setDistrictPartialID(Long districtPartialID);

	/**
	 * Unlike the other flags, this is a boxed Boolean, so it has three states: true, false and
	 * null. Testing it directly in an if throws NullPointerException when it is null.
	 */
	public abstract Boolean getMarkedLost();

	public abstract void setMarkedLost(Boolean markedLost);

	public abstract Long getUnaccountedFor();

	public abstract void setUnaccountedFor(Long unaccountedFor);

	public abstract int getCollectionType();

	public abstract void setCollectionType(int collectionType);

	public abstract int getStateLimiter();

	public abstract void setStateLimiter(int stateLimiter);

	/**
	 * The range bounds are held as Strings; compared with String.compareTo, "10" sorts before "9".
	 */
	public abstract String getRangeFrom();

	public abstract void setRangeFrom(String rangeFrom);

	public abstract String getRangeTo();

	public abstract void setRangeTo(String rangeTo);

	public abstract Long getMemberID();

	public abstract void setMemberID(Long memberID);

	public abstract Long getStateInventoryID();

	public abstract void setStateInventoryID(Long stateInventoryID);

	public abstract boolean isCheckInOnScan();

	public abstract void setCheckInOnScan(boolean checkInOnScan);

	/**
	 * The adoption year bounds are nullable Integers, so either one can be null independently of
	 * the other.
	 */
	public abstract Integer getAdoptionYearStart();

	public abstract void setAdoptionYearStart(Integer adoptionYearStart);

	public abstract Integer getAdoptionYearEnd();

	public abstract void setAdoptionYearEnd(Integer adoptionYearEnd);

	public abstract boolean isIncludeCopiesWithBarcodes();

	/**
	 * Barcoded and non-barcoded copies have separate flags, so both, either or neither may be
	 * included.
	 */
	public abstract void setIncludeCopiesWithBarcodes(
			boolean isIncludeCopiesWithBarcodes);

	public abstract boolean isIncludeCopiesWithoutBarcodes();

	public abstract void setIncludeCopiesWithoutBarcodes(
			boolean isIncludeCopiesWithoutBarcodes);

	public abstract boolean isIncludeConsumables();

	public abstract void setIncludeConsumables(boolean includeConsumables);

	public abstract Timestamp getScheduledEndDate();

	public abstract void setScheduledEndDate(Timestamp scheduledEndDate);

	public abstract Timestamp getApprovedDate();

	public abstract void setApprovedDate(Timestamp approvedDate);

	public abstract boolean isArchived();

	public abstract void setArchived(boolean archived);

	public abstract boolean isReportExists();

	public abstract void setReportExists(boolean reportExists);

	public abstract boolean isWasReset();

	public abstract void setWasReset(boolean wasReset);

	public abstract Timestamp getFinalizedDate();

	public abstract void setFinalizedDate(Timestamp finalizedDate);
}
