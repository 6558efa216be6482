package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Field size specifications for Category type.
 */
public class CategorySpecs
{
    /** maximum size of CategorySortKey field */
    public static final int MAX_SIZE_CATEGORY_SORT_KEY = 90;
    /** maximum size of CategoryType Description field */
    public static final int MAX_SIZE_CATEGORY_TYPE_DESCRIPTION = 90;
    
}
