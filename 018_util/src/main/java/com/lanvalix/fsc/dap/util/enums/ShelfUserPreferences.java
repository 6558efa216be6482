package com.lanvalix.fsc.dap.util.enums;

/**
 * Names of the user preference properties kept for 'shelf' users.
 *
 */
public enum ShelfUserPreferences {

    /**
     * name() returns these constants exactly as written, including the mixed-case suffixes.
     */
    USER_PROPERTY_Desktop,
    USER_PROPERTY_Mobile,
    USER_PROPERTY_Tablet,
    USER_PROPERTY_currentMyList,
    USER_PROPERTY_patronAssignNextBarcode,
    USER_PROPERTY_patronSortByOption,
    USER_PROPERTY_preferredView,
    USER_PROPERTY_productViewType,
    USER_PROPERTY_questNarrowingSort,
    USER_PROPERTY_searchAcrossDistrict,
    USER_PROPERTY_vopacTitleDetailsTab

}
