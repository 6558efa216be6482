/*
 * Holds integer codes named as event types, numbered from 1 upward, so callers can name each kind
 * instead of using a bare number.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

/**
 * Holds only static final ints, with no lookup from a value back to its name.
 */
public class StateSynchronizationSpecs_Constants
{
	/**
	 * Every constant has a distinct value, so any code identifies at most one name.
	 */
	public static final int EVENT_TYPE_TEXTBOOK_BIB_ADDED = 1;
	public static final int EVENT_TYPE_TEXTBOOK_BIB_UPDATED = 2;
	public static final int EVENT_TYPE_BIBMASTER_UPDATED = 3;
	public static final int EVENT_TYPE_TEXTBOOK_BIB_DELETED = 4;
	public static final int EVENT_TYPE_TEXTBOOK_COPY_ADDED = 5;
	public static final int EVENT_TYPE_TEXTBOOK_COPY_UPDATED = 6;
	public static final int EVENT_TYPE_COPY_UPDATED = 7;
	public static final int EVENT_TYPE_TEXTBOOK_COPY_DELETED = 8;
	public static final int EVENT_TYPE_MEMBER_ADDED = 9;
	public static final int EVENT_TYPE_MEMBER_REMOVED = 10;
	public static final int EVENT_TYPE_CONFIG_DISTRICT_UPDATED = 11;
	public static final int EVENT_TYPE_CONFIG_SITE_ADDED = 12;
	public static final int EVENT_TYPE_CONFIG_SITE_UPDATED = 13;
	public static final int EVENT_TYPE_CONFIG_SITE_DELETED = 14;
	public static final int EVENT_TYPE_MEMBER_ADDED_EXISTING = 15;
	public static final int EVENT_TYPE_PUBLISHER_UPDATED = 16;
	//17 is not used
	public static final int EVENT_TYPE_CLASSIFICATION_UPDATED = 18;
	public static final int EVENT_TYPE_SUBJECT_UPDATED = 19;
	public static final int EVENT_TYPE_BUDGET_CATEGORY_ADDED = 20;
	public static final int EVENT_TYPE_BUDGET_CATEGORY_UPDATED = 21;
	public static final int EVENT_TYPE_BUDGET_CATEGORY_DELETED = 22;
	/**
	 * Equals 23, one more than the highest named code, 22, and names no event itself.
	 */
	public static final int EVENT_TYPE_MAX = 23;
}
