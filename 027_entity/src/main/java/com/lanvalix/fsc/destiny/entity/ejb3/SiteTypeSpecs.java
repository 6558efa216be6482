/*
 * Static constants and localized names for site types: negative special-case IDs, fixed IDs and
 * names for district media and warehouse, description length limits, a minimum site ID and
 * location query words.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;

public class SiteTypeSpecs
{

	/**
	 * The private constructor blocks instantiation; every member is static.
	 */
	private SiteTypeSpecs()
	{
	}

        /**
         * Each call resolves the text through MessageHelper rather than caching it.
         */
        public static String getSiteTypeName_NoSiteTypeAssigned() {
                return MessageHelper.formatMessage("SiteTypeSpecs_NoSiteTypeAssigned");
        }
	
        public static String getSiteTypeName_OtherCollections() {
                return MessageHelper.formatMessage("SiteTypeSpecs_OtherCollections");
        }
	
	/**
	 * Fixed English names that the constant names mark as test-only, separate from the
	 * message-based lookups above.
	 */
	public static final String TEST_ONLY_ENGLISH_SITE_TYPE_NAME_UNASSIGNED = "No Site Type Assigned";

    public static final String TEST_ONLY_ENGLISH_SITE_TYPE_NAME_DEFAULT_ELEM = "Elementary Schools";
    
    public static final String TEST_ONLY_ENGLISH_SITE_TYPE_NAME_DEFAULT_MIDDLE = "Middle Schools";
    
    public static final String TEST_ONLY_ENGLISH_SITE_TYPE_NAME_DEFAULT_HIGH = "High Schools";
	
	public static final int MAX_SITE_TYPE_DESCRIPTION_LENGTH = 50;
	
	/**
	 * The sortable form allows 70 characters, 20 more than the 50-character description.
	 */
	public static final int MAX_SITE_TYPE_DESCRIPTION_SORTABLE_LENGTH = 70;
	/**
	 * Special IDs run from -4 to -1, apart from the positive district IDs 4 and 5.
	 */
	public static final Long SITE_TYPE_ID_NONE = new Long(-4);
	public static final Long SITE_TYPE_ID_UNASSIGNED = new Long(-3);
	public static final Long SITE_TYPE_ID_MY_LIBRARY = new Long(-2);
    public static final Long SITE_TYPE_ID_ALL_LIBRARIES = new Long(-1);
    public static final Long SITE_TYPE_ID_DISTRICT_MEDIA = new Long(4);
    public static final Long SITE_TYPE_ID_DISTRICT_WAREHOUSE = new Long(5);
    public static final String SITE_TYPE_NAME_DISTRICT_MEDIA = "District Media";
    public static final String SITE_TYPE_NAME_DISTRICT_WAREHOUSE = "District Warehouse";

    public static final long MINIMUM_SITE_ID = 100;
    
    public static final String LOCATION_QUERY_LOCAL = "local";
    public static final String LOCATION_QUERY_ALL = "all";
}
