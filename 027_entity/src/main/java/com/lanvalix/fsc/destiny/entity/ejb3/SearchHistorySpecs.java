/*
 * Holds the numeric codes used by search history records: search groups, search types, bit flags
 * for fixed limiters, size limits, and the system property that caps how many history entries are
 * kept. It also maps a search type onto a visual search type code and reads the cap at runtime.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MappedConstants;

public class SearchHistorySpecs extends MappedConstants {
	public static final int REVISION_DEFAULT = 1;
	
	/**
	 * Group codes run 1 to 5, one for each search area.
	 */
	public static final int SEARCH_GROUP_LIBRARY = 1;
	public static final int SEARCH_GROUP_VISUAL = 2;
	public static final int SEARCH_GROUP_WEBPATH = 3;
	public static final int SEARCH_GROUP_STANDARDS = 4;
	public static final int SEARCH_GROUP_QUEST = 5;
	
    /**
     * Type numbering runs 1 to 15 across all groups instead of restarting in each group, so no two
     * types share a code even when their groups differ.
     */
    public static final int SEARCH_TYPE_LIBRARY_BASIC = 1;
    public static final int SEARCH_TYPE_LIBRARY_POWER = 2;
    public static final int SEARCH_TYPE_LIBRARY_NUMBER = 3;
    public static final int SEARCH_TYPE_LIBRARY_BARCODE = 4;
    public static final int SEARCH_TYPE_LIBRARY_BRIEF = 5;
    public static final int SEARCH_TYPE_VISUAL_POWER = 6;
    public static final int SEARCH_TYPE_VISUAL_WEBSITE = 7;
    public static final int SEARCH_TYPE_VISUAL_CATEGORY = 8;
    public static final int SEARCH_TYPE_VISUAL_PUBLIC_LIST = 9;
    public static final int SEARCH_TYPE_WEBPATH = 10;
    public static final int SEARCH_TYPE_WEBPATH_VISUAL = 11;
    public static final int SEARCH_TYPE_WEBPATH_BROWSE = 12;
    public static final int SEARCH_TYPE_STANDARDS = 13;
    public static final int SEARCH_TYPE_STANDARDS_BROWSE = 14;
    public static final int SEARCH_TYPE_QUEST_BASIC = 15;
    
	/**
	 * Each limiter is a distinct power of two, so several fit in one long; for example, reading
	 * level plus format gives 0x0001 | 0x0040 = 0x0041, and a flag is tested with (flags &
	 * LIMITER_FORMAT) != 0.
	 */
	public static final long LIMITER_READING_LEVEL = 0x0001;
	public static final long LIMITER_POINT_VALUE = 0x0002;
	public static final long LIMITER_MATERIAL_TYPE = 0x0004;
	public static final long LIMITER_ONLINE_RESOURCES = 0x0008;
	public static final long LIMITER_PUBLICATION_YEAR = 0x0010;
	public static final long LIMITER_CIRC_TYPE = 0x0020;
	public static final long LIMITER_FORMAT = 0x0040;
	public static final long LIMITER_AR_LEVEL = 0x0080;
	public static final long LIMITER_RC_LEVEL = 0x0100;
	public static final long LIMITER_INTEREST_GRADE_LEVEL = 0x0200;
	public static final long LIMITER_READING_GRADE_LEVEL = 0x0400;
	public static final long LIMITER_CALL_NUMBER_RANGE = 0x0800;
    public static final long LIMITER_SEARCH_LANVALIX_EBOOKS = 0x1000;
	
	/**
	 * Key of the system property read by getMaxSearchHistory; the default is kept as a String so
	 * it can be passed straight to System.getProperty.
	 */
	public static final String SEARCH_HISTORY_MAX_RECORDS = "searchHistoryMaxRecords";
	public static final String SEARCH_HISTORY_DEFAULT_MAX_RECORDS = "20";
	
	public static final int MAX_DESCRIPTION = 256;
    public static final int MAX_ADDITIONAL_LIMITERS = 256;

	// maps a search history search type to the visual search type code
	public static int translateToVisualSearchSearchType(int normalSearchType) {
		switch(normalSearchType) {
			case SEARCH_TYPE_VISUAL_WEBSITE: return 2;
			case SEARCH_TYPE_VISUAL_CATEGORY: return 3;
			case SEARCH_TYPE_VISUAL_PUBLIC_LIST: return 4;
			default: return 1;
		}
	}

	/**
	 * Reads the property on every call, so a changed value takes effect on the next call. When the
	 * property is unset the result is 20, and a non-numeric value makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public static long getMaxSearchHistory()
	{
		String maxStr = System.getProperty(SEARCH_HISTORY_MAX_RECORDS, SEARCH_HISTORY_DEFAULT_MAX_RECORDS);
		
		return Long.parseLong(maxStr);
	}
}
