package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Constants for DistrictAssetPartialInventoryHistory.
 */
public class DistrictAssetPartialInventoryHistorySpecs {
	/** maximum name field length */
    public static final int MAX_LENGTH_NAME = 30;
    /** maximum size (actual length) of the name sort key field */
    public static final int MAX_SIZE_NAME_SORT_KEY = 90;
}
