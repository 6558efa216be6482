package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Basic specs and constants for the Consortium.
 */
public class ConsortiumSpecs
{

	public static final int MAX_GROUP_NAME_SORTABLE_LENGTH = 240;

	/**
	 * Uses -1 as the unknown marker, the same number ConsortiumMember.create checks on a group ID.
	 */
	public static final Long UNKNOWN_MEMBER_ID = new Long(-1L);
	
	public static final String CONSORTIUM_ADMIN_USER_NAME = "superadmin";
	
}
