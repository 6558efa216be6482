package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Hold constants associated with the homeroom table
 */
public class HomeroomSpecs
{

    // Field Length definitions
    // ################################################################

    /** Max number of display characters in the name field. */
    public static final int LENGTH_HOMEROOM = 90;

    /** Max number of internal sortable characters. */
    public static final int LENGTH_HOMEROOM_SORTABLE = 90 * 3;


    // Selection Prompt Strings
    // ################################################################

    /** Selection prompt for lookup fields */
    public static final String PROMPT_SELECT_A_HOMEROOM = "-- Select a Homeroom --";


    // Selection Values
    // ################################################################
    
    /** Value to use when lookup is set to select a value */
    public static final Long VALUE_SELECT_A_HOMEROOM = (long) 0;

}
