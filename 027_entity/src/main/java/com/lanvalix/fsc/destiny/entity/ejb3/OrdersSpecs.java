/*
 * Shared constants for orders: status codes and their display labels, length limits that setters
 * in Orders and OrderNote pass to StringHelper.truncate, sort and date-comparison option codes,
 * and preorder approval codes. Its only behaviour is getDisplayableName, which maps a status code
 * to its label.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;

/**
 * Final and made only of static members, so it serves purely as a holder of shared values.
 */
public final class OrdersSpecs {
    
    
    // order statuses
    public static final int STATUS_UNSENT = 1;
    /**
     * Status codes run from 1 to 6 with no zero, so a status left at the int default of 0 matches
     * none of them.
     */
    public static final int STATUS_SUBMITTED = 2;
    public static final int STATUS_DENIED = 3;
    public static final int STATUS_ON_ORDER = 4;
    public static final int STATUS_RECEIVING = 5;
    public static final int STATUS_COMPLETED = 6;
    
    // max lengths
    public static final int MAX_LENGTH_EMAIL_ADDRESS = 200;
    public static final int MAX_LENGTH_PHONE = 30;
    public static final int MAX_LENGTH_FAX = 30;
    public static final int MAX_LENGTH_NAME = 50;
    public static final int MAX_LENGTH_NOTE = 500;
    public static final int MAX_LENGTH_ORDER_QUANTITY = 4;
    public static final int MAX_LENGTH_ORDER_ENROLLMENT = 4;
    /**
     * OrderNote.setNoteText and setUserName pass these two limits to StringHelper.truncate.
     */
    public static final int MAX_LENGTH_NOTE_TEXT = 500;
    public static final int MAX_LENGTH_USER_NAME = 50;
    
    // sort sortBy options available
    public static final int SORTBY_DATECREATED = 1;
    public static final int SORTBY_TITLECOUNT = 2;
    public static final int SORTBY_TOTALCOPIES = 3;
    public static final int SORTBY_AMOUNT = 4;
    
    /**
     * These date codes start at 0, unlike the status and sort codes, which start at 1.
     */
    public static final int PARAM_AFTER_DATE = 0;
    public static final int PARAM_ON_DATE = 1;
    public static final int PARAM_BEFORE_DATE = 2;
    
    
    // new group of sites used for collecting other (non textbook) orders
    public static final String SITE_TYPE_OTHER_COLLECTIONS = "Other Collections";
    
    /**
     * Computed once when the class is initialised, from the label above.
     */
    public static final String SITE_TYPE_OTHER_COLLECTIONS_SORT_KEY =
            StringHelper.makeSortKey(SITE_TYPE_OTHER_COLLECTIONS, 70);
    
    
    public static final String APPROVED_STATUS_DISPLAYABLE = "Approved";
    public static final String STATUS_DISPLAYABLE_UNSENT = "Unsent"; //Nickname for status_unsent
    public static final String STATUS_DISPLAYABLE_SUBMITTED = "Submitted"; //Nickname for STATUS_SUBMITTED
    public static final String STATUS_DISPLAYABLE_DENIED = "Denied";   //Nickname for STATUS_DENIED
    public static final String STATUS_DISPLAYABLE_ON_ORDER = "On Order";   //Nickname for STATUS_ON_ORDER
    /**
     * STATUS_RECEIVING is shown to users as "Shipped", so the label differs from the constant's
     * name.
     */
    public static final String STATUS_DISPLAYABLE_RECEIVING = "Shipped";    //Nickname for STATUS_RECEIVING
    public static final String STATUS_DISPLAYABLE_COMPLETED = "Completed"; //Nickname for STATUS_COMPLETED
    
 
    public static String getDisplayableName(int status) {
        // Every branch overwrites this starting value. An unknown code, for example 0 or 7,
        // reaches default and yields an empty string rather than "Unsent", while 5 yields
        // "Shipped".
        String result = OrdersSpecs.STATUS_DISPLAYABLE_UNSENT;
        switch (status) {
            case OrdersSpecs.STATUS_UNSENT:
                result = OrdersSpecs.STATUS_DISPLAYABLE_UNSENT;
                break;
            case OrdersSpecs.STATUS_SUBMITTED:
                result = OrdersSpecs.STATUS_DISPLAYABLE_SUBMITTED;
                break;
            case OrdersSpecs.STATUS_DENIED:
                result = OrdersSpecs.STATUS_DISPLAYABLE_DENIED;
                break;
            case OrdersSpecs.STATUS_ON_ORDER:
                result =  OrdersSpecs.STATUS_DISPLAYABLE_ON_ORDER;
                break;
            case OrdersSpecs.STATUS_RECEIVING:
                result = OrdersSpecs.STATUS_DISPLAYABLE_RECEIVING;
                break;
            case OrdersSpecs.STATUS_COMPLETED:
                result = OrdersSpecs.STATUS_DISPLAYABLE_COMPLETED;
                break;
            default:
                result = "";
        }
        
        return result;
    }
    
    
    
    //Preorder approval/unapproval constants
    
    public static final int PREORDER_APPROVED_STATUS = 0;
    /**
     * Preorder codes are numbered separately from the STATUS_ codes: submitted is 1 here but 2
     * above, so the two sets must not be mixed.
     */
    public static final int PREORDER_SUBMITTED_STATUS = 1;
    public static final int PREORDER_UNSENT_STATUS = 2;
    
    
    
}
