/*
 * Holds only string constants: an attribute name and the value it is expected to carry, a status
 * attribute name, a site-id URL parameter name, four availability status values and two property
 * keys for host and port.
 */
package com.lanvalix.fsc.dcpi.api.data;

public class LanvalixShelfSpecs {

	/**
	 * Attribute name whose expected value is LANVALIX_DESIGNATION_VALUE_FS.
	 */
	public final static String LANVALIX_DESIGNATION = "Lanvalix Designation";

	public final static String LANVALIX_DESIGNATION_VALUE_FS = "LanvalixShelf";

	public final static String LANVALIX_SHELF_TRUE_STATUS = "FS True Status";

	public final static String URLPARAM_LANVALIX_SHELF_SITEID = "SITEID";

	/**
	 * Availability statuses are plain strings, so callers compare them with equals rather than by
	 * identity.
	 */
	public final static String AVAILABILITY_STATUS_UNKOWN = "UNKNOWN";

	public final static String AVAILABILITY_STATUS_IN = "IN";

	public final static String AVAILABILITY_STATUS_INUSE = "INUSE";

	public final static String AVAILABILITY_STATUS_OUT = "OUT";

	// Property Names
	public static final String PROPERTY_LANVALIX_SHELF_HOST = "PROPERTY_LANVALIX_SHELF_HOST";

	public static final String PROPERTY_LANVALIX_SHELF_PORT = "PROPERTY_LANVALIX_SHELF_PORT";

}
