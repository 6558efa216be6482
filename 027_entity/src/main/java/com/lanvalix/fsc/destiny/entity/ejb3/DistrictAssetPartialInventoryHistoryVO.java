/*
 * Defines the value-object contract for a district partial inventory history record as an abstract
 * serializable type, so callers use it without naming a concrete class. getInstance obtains the
 * implementation through EJBHelper, and initialize and merge each take a
 * DistrictAssetPartialInventoryHistory bean and may throw BaseException. The remaining members are
 * paired accessors for identifiers, timestamps, name fields, counts and flags.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * value object for DistrictAssetPartialInventoryHistory
 *
 */
public abstract class DistrictAssetPartialInventoryHistoryVO implements EntityVO, Serializable {
    /**
     * Fixed so that serialized instances keep the same stream class identifier across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Delegates to EJBHelper.getVO with this abstract class and casts the returned object, so a
     * ClassCastException results if that call returns some other type.
     */
    public static DistrictAssetPartialInventoryHistoryVO getInstance () {
        return (DistrictAssetPartialInventoryHistoryVO)EJBHelper.getVO(DistrictAssetPartialInventoryHistoryVO.class);
    }

    public abstract void initialize (DistrictAssetPartialInventoryHistory bean) throws BaseException;

    public abstract void merge (DistrictAssetPartialInventoryHistory bean) throws BaseException;

    public abstract java.lang.Long getDistrictPartialID ();

    public abstract void setDistrictPartialID (java.lang.Long districtPartialID);

    public abstract java.sql.Timestamp getDateStarted ();

    public abstract void setDateStarted (java.sql.Timestamp dateStarted);

    public abstract java.sql.Timestamp getScheduledEndDate ();

    public abstract void setScheduledEndDate (java.sql.Timestamp scheduledEndDate);

    public abstract java.sql.Timestamp getDateEnded ();

    public abstract void setDateEnded (java.sql.Timestamp dateEnded);

    /**
     * Length limits for the name and its sort key are declared in
     * DistrictAssetPartialInventoryHistorySpecs, as 30 and 90.
     */
    public abstract java.lang.String getName ();

    public abstract void setName (java.lang.String name);

    public abstract java.lang.String getNameSortKey ();

    public abstract void setNameSortKey (java.lang.String nameSortKey);

    public abstract java.lang.Long getStartedByUserID ();

    public abstract void setStartedByUserID (java.lang.Long startedByUserID);

    /**
     * The primitive int cannot report an absent value, unlike the boxed Long and Boolean fields.
     */
    public abstract int getCollectionType ();

    public abstract void setCollectionType (int collectionType);

    public abstract Long getCompletedReportJobID();

	public abstract void setCompletedReportJobID (Long completedReportJobID);

    /**
     * The boxed Boolean may be null, so unboxing it directly in a condition can throw
     * NullPointerException.
     */
    public abstract Boolean getMarkedLost();

	public abstract void setMarkedLost (Boolean markedLost);

    public abstract Long getAccountedFor();

	public abstract void setAccountedFor (Long accountedFor);

    public abstract Long getConsumablesAdjusted();

	public abstract void setConsumablesAdjusted (Long consumablesAdjusted);

    public abstract java.lang.Long getUnaccountedFor();

	public abstract void setUnaccountedFor (java.lang.Long unaccountedFor);

    public abstract Long getStateInventoryID();
	
	public abstract void setStateInventoryID (Long stateInventoryID);

    /**
     * The primitive boolean flags from here on have no null state.
     */
    public abstract boolean isCheckInOnScan ();

    public abstract void setCheckInOnScan (boolean checkInOnScan);

    public abstract boolean isIncludeCopiesWithBarcodes ();

    public abstract void setIncludeCopiesWithBarcodes (boolean includeCopiesWithBarcodes);

    public abstract boolean isIncludeCopiesWithoutBarcodes ();

    public abstract void setIncludeCopiesWithoutBarcodes (boolean includeCopiesWithoutBarcodes);

    public abstract boolean isIncludeConsumables ();

    public abstract void setIncludeConsumables (boolean includeConsumables);

    public abstract boolean isArchived ();

    public abstract void setArchived (boolean archived);
}
