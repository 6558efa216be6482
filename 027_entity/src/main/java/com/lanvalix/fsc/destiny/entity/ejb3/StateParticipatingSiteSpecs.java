/*
 * Holds fixed maximum lengths for district, site, context and site type text, with a separate sort
 * key limit for each name except the context name.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class StateParticipatingSiteSpecs {
    public static final int MAX_LENGTH_DISTRICT_NAME = 240;
    
    /**
     * The district sort key allows 720, three times the district name's 240, while the site name
     * sort key keeps 240.
     */
    public static final int MAX_LENGTH_DISTRICT_NAME_SORT_KEY = 720;
    
    public static final int MAX_LENGTH_SITE_NAME = 240;
    
    public static final int MAX_LENGTH_SITE_NAME_SORT_KEY = 240;
    
    public static final int MAX_CONTEXT_NAME = 240;
    
    public static final int MAX_LENGTH_SITE_SHORT_NAME = 10;
    
    public static final int MAX_LENGTH_SITE_SHORT_NAME_SORT_KEY = 10;
    
    public static final int MAX_LENGTH_SITE_TYPE_DESCRIPTION = 50;
    
    public static final int MAX_LENGTH_SITE_TYPE_DESCRIPTION_SORT_KEY = 70;
    
}
