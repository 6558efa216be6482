/*
 * Holds public int length limits for a forecast name and its sort key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * ForecastSpecs
 *
 */
public class ForecastSpecs 
{
    public ForecastSpecs() {
        // empty
    }


    public static final int MAX_LENGTH_NAME = 30;
    public static final int MAX_LENGTH_NAME_SORT_KEY = 90;    
}
