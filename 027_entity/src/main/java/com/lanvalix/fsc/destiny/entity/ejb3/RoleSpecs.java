/*
 * Holds role constants and small helpers: name length limits, fixed role names, identity codes
 * with their display text, and the default session timeout. canDeleteOrChangeRoleName decides
 * whether a role is protected, the FromString methods turn display text into 0 or 1, and the
 * timeout getter lets a system property replace the default.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;

public class RoleSpecs
{
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, i.e. 30 minutes. It is computed in int, which holds this
	 * value without overflow.
	 */
	public static final long DEFAULT_SESSION_TIMEOUT_IN_MILLIS = 1000 * 60 * 30;
	public static final int MAX_ROLENAME_SORTABLE_LENGTH = 60;
	public static final int MAX_ROLENAME_LENGTH = 60;
	public static final int ONE_SEARCH_IDENTITY_STUDENT = 0;
	public static final int ONE_SEARCH_IDENTITY_STAFF = 1;
	public static final int BIBLIONASIUM_IDENTITY_STUDENT = 0;
	public static final int BIBLIONASIUM_IDENTITY_STAFF = 1;
	public static final String ONE_SEARCH_IDENTITY_DISPLAY_STUDENT = "Student";
	public static final String ONE_SEARCH_IDENTITY_DISPLAY_STAFF = "Staff";
	public static final String DIGITAL_RESOURCE_IDENTITY_DISPLAY_STUDENT = "Student";
	public static final String DIGITAL_RESOURCE_IDENTITY_DISPLAY_STAFF = "Staff";
	public static final String BIBLIONASIUM_IDENTITY_DISPLAY_STUDENT = "Student";
	public static final String BIBLIONASIUM_IDENTITY_DISPLAY_STAFF = "Staff";
	public static final String ROLE_ADMINISTRATOR = "Administrator";
	public static final String ROLE_LIBRARY_ADMINISTRATOR = "Library Administrator";
	public static final String ROLE_RESOURCE_ADMINISTRATOR = "Resource Administrator";
	public static final String ROLE_TEXTBOOK_ADMINISTRATOR = "Textbook Administrator";
	public static final String ROLE_GUEST = "Guest";
	public static final String ROLE_STAFF = "Staff";
	public static final String ROLE_TEACHER = "Teacher"; 
	public static final String ROLE_PATRON = "Patron"; 
	/**
	 * Protected on every site, compared without regard to case.
	 */
	public static final String[] DO_NOT_DELETE_OR_RENAME_ROLES =
		{ROLE_ADMINISTRATOR, ROLE_GUEST};
	
	private RoleSpecs()
	{
		
	}
	
	/** 
	 * @param roleName the role name to check.
	 * @param isAssetSite if {@code true} then check for the "{@value com.lanvalix.fsc.destiny.entity.ejb3.RoleSpecs#ROLE_RESOURCE_ADMINISTRATOR}" case
	 * @param isLibrarySite  if {@code true} then check for the "{@value com.lanvalix.fsc.destiny.entity.ejb3.RoleSpecs#ROLE_LIBRARY_ADMINISTRATOR}" case
	 * @param isTextbookSite if {@code true} then check for the "{@value com.lanvalix.fsc.destiny.entity.ejb3.RoleSpecs#ROLE_TEXTBOOK_ADMINISTRATOR}" case
	 */
	public static boolean canDeleteOrChangeRoleName(final String roleName, final boolean isAssetSite, final boolean isLibrarySite, final boolean isTextbookSite) {
		// Starts permissive, and any match below turns it false. A null roleName matches nothing,
		// since equalsIgnoreCase returns false for null. Example: "guest" gives false on any site,
		// while "Library Administrator" gives false only when isLibrarySite is true.
		boolean result = true;
		for (int i = 0; i < DO_NOT_DELETE_OR_RENAME_ROLES.length; i++)
		{
			if (DO_NOT_DELETE_OR_RENAME_ROLES[i].equalsIgnoreCase(roleName))
			{
				result = false;
				break;
			}
		}
		// Each administrator name is protected only on a site of its own kind.
		if (isAssetSite && ROLE_RESOURCE_ADMINISTRATOR.equalsIgnoreCase(roleName))
		{
			result = false;
		}
		else if (isLibrarySite && ROLE_LIBRARY_ADMINISTRATOR.equalsIgnoreCase(roleName))
		{
			result = false;
		}
		else if (isTextbookSite && ROLE_TEXTBOOK_ADMINISTRATOR.equalsIgnoreCase(roleName))
		{
			result = false;
		}
		return result;
	}
	
	public static int getOneSearchIdentityFromString(final String identity)
	{
		// Any text other than "Staff" in some case, null included, yields 0.
		int retVal = ONE_SEARCH_IDENTITY_STUDENT;
		
		if (ONE_SEARCH_IDENTITY_DISPLAY_STAFF.equalsIgnoreCase(identity))
			retVal = ONE_SEARCH_IDENTITY_STAFF;
		
		return retVal;		
	}
	
	public static int getDigitalResourceIdentityFromString(final String identity)
	{
		int retVal = ONE_SEARCH_IDENTITY_STUDENT;
		
		if (DIGITAL_RESOURCE_IDENTITY_DISPLAY_STAFF.equalsIgnoreCase(identity))
			retVal = ONE_SEARCH_IDENTITY_STAFF;
		
		return retVal;		
	}

	public static int getBiblionasiumIdentityFromString(final String identity)
	{
		int retVal = BIBLIONASIUM_IDENTITY_STUDENT;

		if (BIBLIONASIUM_IDENTITY_DISPLAY_STAFF.equalsIgnoreCase(identity))
			retVal = BIBLIONASIUM_IDENTITY_STAFF;

		return retVal;		
	}

	public static long getDistrictUserDefaultSessionTimeoutInMillis()
	{
		long result = DEFAULT_SESSION_TIMEOUT_IN_MILLIS;
		// A DISTRICT_USER_SESSION_TIMEOUT_IN_MILLIS property that StringHelper.isNumber accepts
		// replaces the default. Example: "3600000" returns 3,600,000.
		final String timeoutOverride = System.getProperty("DISTRICT_USER_SESSION_TIMEOUT_IN_MILLIS");
		if (!StringHelper.isEmpty(timeoutOverride) && StringHelper.isNumber(timeoutOverride))
		{
			// parseInt accepts only values in the int range and throws NumberFormatException for
			// larger ones.
			result = java.lang.Integer.parseInt(timeoutOverride);
		}
		return result;
	}
	
}
