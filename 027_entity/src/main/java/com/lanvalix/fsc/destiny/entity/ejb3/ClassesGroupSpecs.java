package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Field constraints.
 */
public class ClassesGroupSpecs
{

    /**
     * Maximum length=200 chars
     */
    public static final int NAME_MAX_LENGTH = 200;

	/**
	 * Maximum length=200 chars
	 */
	public static final int SORTABLE_NAME_MAX_LENGTH = 200;
	
}
