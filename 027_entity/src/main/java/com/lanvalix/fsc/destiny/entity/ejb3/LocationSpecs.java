package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

/**
 * Constants for location strings
 */
public class LocationSpecs {
	
	// name column
	public static final int MAX_LENGTH_NAME = 50;
	/**
	 * Upper bound for the sort key made from a name of at most MAX_LENGTH_NAME characters.
	 */
	public static final int MAX_LENGTH_NAMESORTKEY = 255;
	
	// "Unspecified" is an asset item location
	public static final String LOCATION_KEY_UNSPECIFIED = "LocationSpecs_Unspecified";
	/**
	 * Unspecified, Undefined and Choose-location all use 0L; only their message keys differ, so
	 * comparing IDs alone treats them the same.
	 */
	public static final Long LOCATION_ID_UNSPECIFIED = 0L;
	
	// "Undefined1" is an asset item location
	public static final String LOCATION_KEY_UNDEFINED = "LocationSpecs_Undefined1";
	public static final Long LOCATION_ID_UNDEFINED = 0L;
	
    // "Use existing" is an asset item location for preserving existing inventory location
    // during an import when "this location is undefined" would be misleadingly inappropriate
    public static final Long LOCATION_ID_USE_EXISTING = -1L;
	
    // "Undefined" is a dropdown option not an asset item location
	public static final Long LOCATION_ID_DROPDOWN_DEFAULT = null;
	/**
	 * Its dropdown VO uses LOCATION_ID_DROPDOWN_DEFAULT (null), while getOptionLocationUndefined
	 * pairs the same label with 0L.
	 */
	public static final String LOCATION_KEY_DROPDOWN_UNDEFINED = "LocationSpecs_Undefined2";
	
	// "Use existing" is a dropdown option not an asset item location
	public static final String LOCATION_KEY_DROPDOWN_USE_EXISTING = "LocationSpecs_UseExisting";

	// "Choose location" is a dropdown option not an asset item location
	public static final Long LOCATION_ID_CHOOSE_LOCATION = 0L;
	public static final String LOCATION_KEY_DROPDOWN_CHOOSE_LOCATION = "LocationSpecs_ChooseLocation";
	
	/**
	 * Holds constants and factory methods only, so it is never instantiated.
	 */
	private LocationSpecs() {}

    /**
     * Pairs -1 with its localized label. This is the value an import uses to keep the item's
     * existing location.
     */
    public static LongStringLookup getOptionLocationUseExisting() {
        return new LongStringLookup(
            LOCATION_ID_USE_EXISTING, 
            MessageHelper.formatMessage(LOCATION_KEY_DROPDOWN_USE_EXISTING)
        );
    }
     
	public static LongStringLookup getOptionLocationUndefined() {
		return new LongStringLookup(
			LOCATION_ID_UNDEFINED, 
			MessageHelper.formatMessage(LOCATION_KEY_DROPDOWN_UNDEFINED)
		);
	}
	
	/**
	 * Returns a fresh VO each call with a null location ID, so it never matches a persisted
	 * location.
	 */
	public static LocationVO getLocationDropdownUndefined() {
		LocationVO undefined = (LocationVO)EJBHelper.getVO(LocationVO.class);
		undefined.setName(MessageHelper.formatMessage(LOCATION_KEY_DROPDOWN_UNDEFINED));
		undefined.setLocationID(LOCATION_ID_DROPDOWN_DEFAULT);
		return undefined;
	}
	
	public static LocationVO getLocationDropdownUnspecified() {
		LocationVO unspecified = (LocationVO)EJBHelper.getVO(LocationVO.class);
		unspecified.setName(MessageHelper.formatMessage(LOCATION_KEY_UNSPECIFIED));
		unspecified.setLocationID(LOCATION_ID_UNSPECIFIED);
		return unspecified;
	}
	
	/**
	 * Choose-location shares ID 0 with Unspecified; only the displayed label differs.
	 */
	public static LocationVO getChooseLocationDropdown() {
		LocationVO undefined = (LocationVO)EJBHelper.getVO(LocationVO.class);
		undefined.setName(MessageHelper.formatMessage(LOCATION_KEY_DROPDOWN_CHOOSE_LOCATION));
		undefined.setLocationID(LOCATION_ID_CHOOSE_LOCATION);
		return undefined;
	}
}
