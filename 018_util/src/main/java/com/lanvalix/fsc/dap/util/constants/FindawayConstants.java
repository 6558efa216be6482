package com.lanvalix.fsc.dap.util.constants;

/**
 * Class should hold any internal constants used by
 * Findaway particularly.
 */

public class FindawayConstants {

    /**
     * Starting value for the IDs given to Findaway books.
     */
    public static final int FINDAWAY_BOOK_ID_START_VALUE = 100000000;

    /**
     * Findaway Audio default loan period of 14 days in minutes
     */
    public static final int FINDAWAY_AUDIOBOOK_LOAN_PERIOD_MINS = 14 * 24 * 60; // Short form for: 20160;

    /**
     * Findaway Audio default loan period of 14 days in days
     */
    public static final int FINDAWAY_AUDIOBOOK_LOAN_PERIOD_DAYS = 14;

}
