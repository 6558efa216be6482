package com.lanvalix.fsc.common.consortium;

/**
 * Class for specifying consortium system property keys.
 * If you are adding a new public property, you should
 * add it to this class.
 */
public class ContextSystemPropertiesSpecs {
	/**
	 * Property keys whose value is the same as their own name.
	 */
	public static final String CONSORTIUM_NOTIFICATION_MESSAGE = "CONSORTIUM_NOTIFICATION_MESSAGE";
	public static final String SYSTEM_PROPERTY_UPDATES_PENDING = "SYSTEM_PROPERTY_UPDATES_PENDING";
}
