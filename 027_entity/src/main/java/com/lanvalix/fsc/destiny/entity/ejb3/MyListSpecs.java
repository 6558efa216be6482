/*
 * Constants for list field length limits, and the user ID zero used for guests.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class MyListSpecs 
{
    public static final int MAX_SIZE_NAME = 30;
    public static final int MAX_SIZE_NAME_SORT_KEY = 255;
    public static final int MAX_SIZE_DESCRIPTION = 1000;
    public static final Long GUEST_USER_ID = (Long)0L;
}
