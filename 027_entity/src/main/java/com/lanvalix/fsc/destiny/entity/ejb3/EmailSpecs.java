package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Shared constants for email addresses.
 */
public class EmailSpecs {
    
    /**
     * Maximum allowable length for email address.
     */
    public final static int EMAIL_MAX_LENGTH = 200;

}
