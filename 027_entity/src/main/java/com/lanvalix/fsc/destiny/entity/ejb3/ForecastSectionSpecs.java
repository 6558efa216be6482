/*
 * Holds public int length limits for a section suffix and its sort key; it keeps no state.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * ForecastSectionSpecs
 *
 */
public class ForecastSectionSpecs 
{
    public ForecastSectionSpecs() {
        // empty
    }

    public static final int MAX_LENGTH_SUFFIX = 20;
    public static final int MAX_LENGTH_SUFFIX_SORT_KEY = 100;    
}
