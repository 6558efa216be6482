package com.lanvalix.fsc.dap.util;

/**
 * DAPConstants are constants that are used throughout
 * the entire portal application.  These are commonly
 * string-format literals.
 * 
 */

public class DAPConstants
{
	/**
	 * ISO 8601 Format: yyyy-MM-dd'T'HH:mm:ss-00 (Time Zone +- 0:00)
	 */
	public static final String ISO_DATETIME_TIME_ZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";	//2017-04-04T15:15:00-08:00
	
	/**
	 * ISO Format: yyyy-MM-dd'T'HH:mm:ss <br /> SimpleDateFormat helper string: yyyy-MM-dd'T'HH:mm:ss
	 */
	public static final String STANDARD_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";	//2017-04-04T15:15:00
	
	/**
	 * Flash Format: yyyy-MM-dd HH:mm:ss.SSS <br /> SimpleDateFormat helper string: yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static final String FLASH_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";	//2017-04-04 15:15:00.000
	
	/**
	 * Date-only Format: yyyy-MM-dd <br /> SimpleDateFormat helper string: yyyy-MM-dd
	 */
	public static final String STANDARD_DATETIMELESS_FORMAT = "yyyy-MM-dd";	//2017-04-04
	
	/** Globally used for reviews by users. */
	public static final String UD_DATE_FORMAT_REVIEWS = "MM-dd-yyyy";	 // 04-04-2017

}
