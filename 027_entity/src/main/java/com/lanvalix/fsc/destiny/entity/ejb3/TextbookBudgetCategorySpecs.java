package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * TextbookBudgetCategorySpecs defines the max values for its data fields static
 * values 
 */
public class TextbookBudgetCategorySpecs
{
    /*
     * Entity Specific Maximum value
     */
	public static final int MAX_LENGTH_NAME = 50; 
	/**
	 * A name is capped at 50 characters, and its sort key at 255.
	 */
	public static final int MAX_LENGTH_NAMESORTKEY = 255;
}
