/*
 * Holds length limits for alternate site type description fields, plain and sortable.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class AlternateSiteTypeSpecs
{
	public static final int MAX_LENGTH_ALTERNATE_SITE_TYPE_DESCRIPTION = 50;
	public static final int MAX_LENGTH_ALTERNATE_SITE_TYPE_DESCRIPTION_SORTABLE = 50;
}
