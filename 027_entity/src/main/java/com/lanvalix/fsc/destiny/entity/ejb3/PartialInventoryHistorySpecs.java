/*
 * Holds integer codes for partial inventory history states and for the set of copies a partial
 * inventory is limited to, plus one fixed reset timestamp. Only the three limiter constants carry
 * a PartialInventoryHistorySpecsType annotation. The two static lookups ask AnnotationHelper for
 * the limiter field whose value equals the given code, then read either the annotation's name or
 * its typeReport. When the helper throws NoSuchFieldException, each lookup returns fixed fallback
 * text instead of propagating the exception.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.annotation.AnnotationHelper;

import java.sql.Timestamp;

public class PartialInventoryHistorySpecs {

    public static final int MAX_LENGTH_FIELD_NAME = 30;
    public static final int MAX_LENGTH_FIELD_NAME_SORT_KEY = 90;
    /**
     * The state codes reuse the value 0 that the limiter codes also use; the lookups below pass
     * the PARTIAL_INVENTORY_STATE_LIMITER name as their filter so that these state fields are kept
     * apart from the limiters.
     */
    public static final int PARTIAL_INVENTORY_STATE_ALL = 0;
    public static final int PARTIAL_INVENTORY_STATE_RUNNING = 1;
    public static final int PARTIAL_INVENTORY_STATE_COMPLETED = 2;
    public static final int PARTIAL_INVENTORY_STATE_RUNNING_ORDER_DATE_ASCENDING = 3;
    public static final int PARTIAL_INVENTORY_STATE_RUNNING_ORDER_NAME_ASCENDING = 4;
    public static final int PARTIAL_INVENTORY_STATE_ARCHIVE = 5;
    /**
     * Built once when the class loads, so every caller shares this same Timestamp instance.
     */
    public static final Timestamp UNBARCODED_UNACCOUNTED_FOR_RESET_DATE = TimestampHelper.makeTimestamp(1980, 0, 1, 23, 59, 59);

    /**
     * All Copies has an empty typeReport, so a report for code 0 gets the same empty text as a
     * code whose field is not found.
     */
    @PartialInventoryHistorySpecsType(name = "All Copies", typeReport = "")
    public static final int PARTIAL_INVENTORY_STATE_LIMITER_ALL_COPIES = 0;

    @PartialInventoryHistorySpecsType(name = "District Owned Copies", typeReport = "District owned")
    public static final int PARTIAL_INVENTORY_STATE_LIMITER_DISTRICT_OWNED_COPIES = 1;

    @PartialInventoryHistorySpecsType(name = "State Owned Copies", typeReport = "State owned")
    public static final int PARTIAL_INVENTORY_STATE_LIMITER_STATE_OWNED_COPIES = 2;

    /**
     * Example: 2 resolves to the State Owned Copies field and returns its name; if the helper
     * throws NoSuchFieldException for a code, the result is "undefined".
     */
    public static String getStateLimiterDisplayable(int stateLimiterType) {
        String typeDisplayable = null;
        try {
            PartialInventoryHistorySpecsType annotation = AnnotationHelper.getAnnotationForStaticFieldWithValue(PartialInventoryHistorySpecs.class, PartialInventoryHistorySpecsType.class, "PARTIAL_INVENTORY_STATE_LIMITER", stateLimiterType);
            typeDisplayable = annotation.name();
        } catch (NoSuchFieldException ex) {
            typeDisplayable = "undefined";
        }
        return typeDisplayable;
    }

    /**
     * Same lookup as the method above, but it reads typeReport: code 1 gives "District owned", and
     * a code whose field is not found gives an empty string.
     */
    public static String getDisplayableTypeReportByStateLimiter(int dataType) {
        String result = null;
        try {
            PartialInventoryHistorySpecsType annotation = AnnotationHelper.getAnnotationForStaticFieldWithValue(PartialInventoryHistorySpecs.class, PartialInventoryHistorySpecsType.class, "PARTIAL_INVENTORY_STATE_LIMITER", dataType);
            result = annotation.typeReport();
        } catch (NoSuchFieldException ex) {
            result = "";
        }
        return result;
    }

    private PartialInventoryHistorySpecs() {
    }

}
