/*
 * Holds the length limits for consortium group names and their sort keys.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class ConsortiumGroupSpecs {
	public static final int MAX_GROUP_NAME_LENGTH = 240;

	public static final int MAX_GROUP_NAME_SORTKEY_LENGTH = 240;
}
