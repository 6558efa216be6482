/*
 * Maximum lengths for dropdown option values, field names and their sort keys (50 and 150
 * characters).
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class TemplateDropdownSpecs
{
	public static final int MAX_LENGTH_OPTION_VALUE = 50;
	public static final int MAX_LENGTH_OPTION_VALUE_SORTKEY = 150;
	public static final int MAX_LENGTH_FIELD_NAME = 50;
	public static final int MAX_LENGTH_FIELD_NAME_SORTKEY = 150;
}
