/*
 * Holds the integer codes and display strings for return and return-line statuses, the codes for
 * what was done with removed copies, and the text-length limits that the entity setters apply.
 * getDisplayableName is the only method and turns a return status code into its label.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Convenient place for return property values.
 */
public final class ReturnsSpecs {


    // Returns status
    public static final int STATUS_UNSENT = 0;
    /**
     * The return codes run from 0 to 5 and overlap the bib codes below, so a value alone does not
     * show which set it came from.
     */
    public static final int STATUS_APPROVED = 1;
    public static final int STATUS_DENIED = 2;
    public static final int STATUS_INWAREHOUSE = 3;
    public static final int STATUS_SUBMITTED = 4;
    public static final int STATUS_COMPLETED = 5;
    // ReturnsBibs statuses
    public static final int STATUS_BIB_UNKNOWN = 0;
    public static final int STATUS_BIB_DENIED = 1;
    public static final int STATUS_BIB_APPROVED = 2;
    public static final int STATUS_BIB_RECEIVED = 3;
    // CopiesRemoved action taken values
    public static final int STATUS_COPY_REMOVED_UNKNOWN = -1;
    /**
     * Copy-removal codes start at -1 for unknown, so 0 means stock and does not mean unset.
     */
    public static final int STATUS_COPY_REMOVED_STOCK = 0;
    public static final int STATUS_COPY_REMOVED_RECYCLED = 1;
    public static final int STATUS_COPY_REMOVED_REBIND = 2;
    public static final int STATUS_COPY_REMOVED_RETURNED_TO_VENDOR = 3;
    // ReturnsBibs statuses

    public static final String STATUS_STRING_BIB_UNKNOWN = "Unknown";
    public static final String STATUS_STRING_BIB_DENIED = "Denied";
    public static final String STATUS_STRING_BIB_APPROVED = "Approved";
    public static final String STATUS_STRING_BIB_RECEIVED = "Received";
    // Returns statuses
    public static final String STATUS_STRING_UNSENT = "Unsent";
    public static final String STATUS_STRING_APPROVED = "Approved";
    public static final String STATUS_STRING_DENIED = "Denied";
    public static final String STATUS_STRING_SUBMITTED = "Submitted";
    public static final String STATUS_STRING_INWAREHOUSE = "In Warehouse";
    public static final String STATUS_STRING_COMPLETED = "Completed";

    public static final int MAX_RETURNS_TITLE_PER_SEARCH = 25;

    /**
     * The limits for email through RMA, edition through ISBN, and note text and user name equal
     * the literals in the Returns, ReturnBibs and ReturnNote setters. Those setters do not read
     * these constants, so changing a value here leaves the truncation unchanged.
     */
    public static final int EMAIL_MAX_LENGTH = 200;
    public static final int PHONE_MAX_LENGTH = 30;
    public static final int FAX_MAX_LENGTH = 30;
    public static final int NAME_MAX_LENGTH = 129;
    public static final int REASON_FOR_RETURN_MAX_LENGTH = 255;
    public static final int RMA_MAX_LENGTH = 64;

    public static final int EDITION_MAX_LENGTH = 150;
    public static final int TITLE_MAX_LENGTH = 150;
    public static final int TITLE_SORTABLE_MAX_LENGTH = 150;
    public static final int PUBLISHER_MAX_LENGTH = 150;
    public static final int ISBN_MAX_LENGTH = 20;
    public static final int BARCODE_MAX_LENGTH = 50;
    public static final int BARCODE_SORTABLE_MAX_LENGTH = 50;

    public static final int MAX_LENGTH_NOTE_TEXT = 500;
    public static final int MAX_LENGTH_USER_NAME = 50;

    public ReturnsSpecs() {
    }

    /**
     * @param status int
     * @return The text form of the status.
     */
    public static String getDisplayableName(int status) {
        // Only the six return status codes are mapped, and any other value, such as -1 or 6,
        // yields the empty string rather than null. A bib status passed here is read as a return
        // code, so STATUS_BIB_APPROVED (2) comes back as Denied.
        String retval = null;

        switch (status) {
        case STATUS_UNSENT:
            retval = STATUS_STRING_UNSENT;
            break;
        case STATUS_APPROVED:
            retval = STATUS_STRING_APPROVED;
            break;
        case STATUS_DENIED:
            retval = STATUS_STRING_DENIED;
            break;
        // For example, 3 maps to In Warehouse and 4 to Submitted, because STATUS_INWAREHOUSE has
        // the lower code of the two.
        case STATUS_INWAREHOUSE:
            retval = STATUS_STRING_INWAREHOUSE;
            break;
        case STATUS_SUBMITTED:
            retval = STATUS_STRING_SUBMITTED;
            break;
        case STATUS_COMPLETED:
            retval = STATUS_STRING_COMPLETED;
            break;
        default:
            retval = "";
            break;
        }

        return retval;
    }
}
