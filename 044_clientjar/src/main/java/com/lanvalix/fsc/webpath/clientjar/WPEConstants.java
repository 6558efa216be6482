/*
 * Collects request parameter names, system property keys, log levels, product names and numeric
 * ids for formats, source types, MARC tags and subject heading sources. Two helpers use them:
 * levelToString turns a log level into a message prefix, and addWPEParamsToURL appends user,
 * guid-check and application parameters through HTTPHelper.addHREFParam. descriptionToImage
 * derives an image file name from a description.
 */
package com.lanvalix.fsc.webpath.clientjar;

public class WPEConstants  {
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_GUID_PREFIX="WPERULES";
	
	/**
	 * Suffixed with the guid version, so version 2 is read from the property GUID_PREFIX_2; when
	 * unset, DEFAULT_GUID_PREFIX is used.
	 */
	public static final String PROPERTY_GUID_PREFIX = "GUID_PREFIX_";
	
	public static final String PROPERTY_GUID_VERSION = "GUID_VERSION";
	
	public static final String PARAM_USER_GUID = "userGUID";
	
	public static final String PARAM_GUID_VERSION = "gv";
	
	public static final String PARAM_GUID_CODE = "gc";

	public static final String PARAM_CUSTOMER_NUMBER = "customernumber";
	
	public static final String PARAM_APP_SIGNATURE = "appsignature";
	
	public static final String PARAM_APP_VERSION = "appversion";
	
	/**
	 * levelToString needs these three values to stay distinct, since they are case labels in one
	 * switch.
	 */
	public static final int LOG_LEVEL_INFO = 0;
	
	public static final int LOG_LEVEL_WARNING = 1;
	
	public static final int LOG_LEVEL_ERROR = 2;
	
	public static final String GRADE_LEVEL_ALL = "all";
	
	public static final String PRODUCT_NAME_WPE = "WebPathExpress";
	
	public static final String PRODUCT_NAME_DESTINY = "Destiny";
	
	public static final String PRODUCT_NAME_LEGACY = "Legacy";
	
	public static final String PRODUCT_NAME_COGNITE = "Cognite";
	
	public static final String PRODUCT_NAME_STATE_STANDARDS = "StateStandards";
	
	public static final String PRODUCT_NAME_MOBILE = "Mobile";
	
	public static final int GRADE_LEVEL_TARGET_STUDENT = 1;
	
	public static final int GRADE_LEVEL_TARGET_TEACHER = 2;
	
	/**
	 * "Image Collection/Maps" becomes "imagecollectionmaps.gif": lower-cased, spaces and slashes
	 * removed, .gif appended; other whitespace such as tabs is kept, and null returns null.
	 */
	public static String descriptionToImage(String incoming) {
		
		if (incoming != null) {
			incoming = incoming.toLowerCase();
			incoming = incoming.replaceAll(" ", "");
			incoming = incoming.replaceAll("/", "");
			incoming = incoming +".gif";			
		}
		
		return incoming;
	}
	
	public static final Long FORMAT_TYPE_ANIMATION = 8L;
	
	public static final Long FORMAT_TYPE_AUDIO = 9L;
	
	public static final Long FORMAT_TYPE_EBOOK = 10L;
	
	public static final Long FORMAT_TYPE_EDUCATIONAL_GAME = 11L;
	
	public static final Long FORMAT_TYPE_IMAGE_COLLECTION = 12L;
	
	public static final Long FORMAT_TYPE_MUSIC = 13L;
	
	public static final Long FORMAT_TYPE_VIDEO = 14L;
	

	
	public static final Long SOURCE_TYPE_DICTIONARY_THESAURUS = 1L;
	
	public static final Long SOURCE_TYPE_ENCYCLOPEDIA = 2L;
	
	public static final Long SOURCE_TYPE_MAGAZINE = 3L;
	
	public static final Long SOURCE_TYPE_MAP_ATLAS = 4L;
	
	public static final Long SOURCE_TYPE_NEWS_SOURCE = 5L;
	
	public static final Long SOURCE_TYPE_PRIMARY_SOURCE_MATERIAL = 6L;

	
	
	public static final int MARC_TAG_ID_600_PERSONAL_NAME = 600;

	public static final int MARC_TAG_ID_610_CORPORATE_NAME = 610;

	public static final int MARC_TAG_ID_611_MEETING_NAME = 611;

	public static final int MARC_TAG_ID_630_UNIFORM_TITLE = 630;

	public static final int MARC_TAG_ID_650_TOPICAL_TERM = 650;

	public static final int MARC_TAG_ID_651_GEOGRAPHICAL_NAME = 651;

	
	// Subject Heading Source Types
	
	public static final int SUBJECT_HEADING_SOURCE_TYPE_LIBRARY_OF_CONGRESS = 1;
	
	public static final int SUBJECT_HEADING_SOURCE_TYPE_SEARS = 2;
	
	public static final int SUBJECT_HEADING_SOURCE_TYPE_LC_CHILDREN = 3;
	
	public static final int SUBJECT_HEADING_SOURCE_TYPE_CANADIAN = 4;
	
	/**
	 * Helper method to convert an int log level to its String prefix.
	 * 
	 * @param level level as integer
	 * @return level as string
	 */
	public static final String levelToString(int level) {

		String ret;
		// 1 gives "WARNING:", but an unlisted value such as 5 gives "Unknown Level 5" with no
		// colon.
		switch (level) {
		case LOG_LEVEL_INFO: ret="INFO:";
		break;
		case LOG_LEVEL_ERROR: ret="ERROR:";
		break;
		case LOG_LEVEL_WARNING: ret="WARNING:";
		break;
		default: ret="Unknown Level "+level;
		break;
		}
		return ret;
	}

	/**
	 * 
	 * Adds the user guid, its security code and the application parameters to the url.  
	 * 
	 *
	 * @param url
	 * @param guid
	 * @param appSignature Application signature for the usage throughout Destiny.
	 * @param appVersion
	 * @return the url with the parameters appended
	 */
	public static String addWPEParamsToURL(String url, String guid, String appSignature, String appVersion){
		// Parameters are appended in a fixed order: userGUID, gv, gc, appsignature, appversion; a
		// null guid skips all three guid parameters.
		if (guid != null) {
			url = HTTPHelper.addHREFParam(url,  PARAM_USER_GUID, guid);
			// The version defaults to "1", and both the gv parameter and the prefix lookup use it.
			String guidVersion = System.getProperty(PROPERTY_GUID_VERSION,"1");
			url = HTTPHelper.addHREFParam(url,  PARAM_GUID_VERSION, guidVersion);
			// Generate the security code using the guid and the version of guid.
			String sc =  System.getProperty(PROPERTY_GUID_PREFIX+guidVersion, DEFAULT_GUID_PREFIX)+guid;
			// gc is String.hashCode of prefix plus guid, so it can be negative and start with a
			// minus sign; the platform specifies that hash, so the same prefix and guid always
			// give the same code.
			url = HTTPHelper.addHREFParam(url,  PARAM_GUID_CODE, String.valueOf(sc.hashCode()));
		}
		if (appSignature != null) {
			url = HTTPHelper.addHREFParam(url,  PARAM_APP_SIGNATURE, appSignature);
		}
		if (appVersion != null) {			
			url = HTTPHelper.addHREFParam(url,  PARAM_APP_VERSION, appVersion);
		}
		return url;
	
	}

}
