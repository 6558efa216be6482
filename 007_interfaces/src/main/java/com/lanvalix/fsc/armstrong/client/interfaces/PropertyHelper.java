package com.lanvalix.fsc.armstrong.client.interfaces;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.util.Offset;
import com.lanvalix.fsc.commons.util.XML;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class <code>PropertyHelper</code> provides some helper functions to facilitate conversion
 * of parameters read from the Properties file.
 */
public class PropertyHelper {

	private static final Logger logger = Logger.getLogger(PropertyHelper.class);

	/** Not instantiated */
	protected PropertyHelper() {
		super();
	}

	/**
	 * return boolean from System properties
	 */
	public static boolean getSystemProperty(String key, boolean defaultValue) {
		return getProperty(System.getProperties(), key, defaultValue);
	}

	/**
	 * returns boolean from provided Properties object
	 */
	public static boolean getProperty(Properties props, String key, boolean defaultValue) {
		// This call is not required, so a missing or empty key yields defaultValue. The catch
		// falls back to the same default and only logs.
		Boolean result = new Boolean(defaultValue);

		try {
			result = PropertyHelper.getPropertyAsBoolean(props, key, result);
		} catch(Exception ex) {
			if (logger.isInfoEnabled()) {
				logger.info("Error parsing property \"" + key + "\" - returning default value of: " + defaultValue, ex);
			}
		}

		return result.booleanValue();
	}

	/**
	 * long from System properties
	 */
	public static long getSystemProperty(String key, long defaultValue) {
		return getProperty(System.getProperties(), key, defaultValue);
	}

	/**
	 * returns long from provided Properties object
	 */
	public static long getProperty(Properties props, String key, long defaultValue) {
		// A non-numeric value also ends at defaultValue, e.g. "12x" with default 5 returns 5.
		Long result = new Long(defaultValue);

		try {
			result = PropertyHelper.getPropertyAsLong(props, key, result);
		} catch(Exception ex) {
			if (logger.isInfoEnabled()) {
				logger.info("Error parsing property \"" + key + "\" - returning default value of: " + defaultValue, ex);
			}
		}

		return result.longValue();
	}

	/**
	 * int from System properties
	 */
	public static int getSystemProperty(String key, int defaultValue) {
		return getProperty(System.getProperties(), key, defaultValue);
	}

	/**
	 * returns int from provided Properties object
	 */
	public static int getProperty(Properties props, String key, int defaultValue) {
		Integer result = new Integer(defaultValue);

		try {
			result = PropertyHelper.getPropertyAsInteger(props, key, result);
		} catch(Exception ex) {
			if (logger.isInfoEnabled()) {
				logger.info("Error parsing property \"" + key + "\" - returning default value of: " + defaultValue, ex);
			}
		}

		return result.intValue();
	}

	/**
	 * Long from System properties
	 */
	public static Long getSystemPropertyAsLong(String key, Long defaultValue) throws Exception {
		return getPropertyAsLong(System.getProperties(), key, defaultValue);
	}

	/**
	 * returns Long from provided Properties object
	 */
	public static Long getPropertyAsLong(Properties props, String key, Long defaultValue) throws Exception {
		return getPropertyAsLong(props, key, defaultValue, false);
	}

	/**
	 * returns Long from System properties
	 */
	public static Long getSystemPropertyAsLong(String key, Long defaultValue, boolean required) throws Exception {
		return getPropertyAsLong(System.getProperties(), key, defaultValue, required);
	}

	/**
	 * returns Long from provided Properties object
	 */
	public static Long getPropertyAsLong(Properties props, String key, Long defaultValue, boolean required) throws Exception {
		// result stays null for a missing, empty or unparseable value. Only then does required
		// choose between throwing and defaultValue.
		Long result = null;
		String prop = props.getProperty(key);

		if (StringHelper.isEmpty(prop) == false) {
			try {
				result = new Long(prop);
			} catch (NumberFormatException e) {
				logger.error("Error parsing " + key + " as Long with value of " + defaultValue, e);
			}
		}
		if (result == null) {
			if (required) {
				// An unparseable value counts as missing, so "abc" for a required key throws here.
				throw new Exception("Property " + key + " must be supplied");
			} else {
				result = defaultValue;
			}
		}

		return result;
	}

	/**
	 * Integer from System properties
	 */
	public static Integer getSystemPropertyAsInteger(String key, Integer defaultValue) throws Exception {
		return PropertyHelper.getPropertyAsInteger(System.getProperties(), key, defaultValue);
	}

	/**
	 * returns Integer from provided Properties object
	 */
	public static Integer getPropertyAsInteger(Properties props, String key, Integer defaultValue) throws Exception {
		return getPropertyAsInteger(props, key, defaultValue, false);
	}

	/**
	 * returns Integer from System Properties
	 */
	public static Integer getSystemPropertyAsInteger(String key, Integer defaultValue, boolean required) throws Exception {
		return getPropertyAsInteger(System.getProperties(), key, defaultValue, required);
	}

	/**
	 * returns Integer from provided Properties object
	 */
	public static Integer getPropertyAsInteger(Properties props, String key, Integer defaultValue, boolean required) throws Exception {
		Integer result = null;
		String prop = props.getProperty(key);

		if (StringHelper.isEmpty(prop) == false) {
			try {
				result = new Integer(prop);
			} catch (NumberFormatException e) {
				logger.error("Error parsing " + key + " as Integer with value of " + defaultValue, e);
			}
		}
		if (result == null) {
			if (required) {
				throw new Exception("Property " + key + " must be supplied");
			} else {
				result = defaultValue;
			}
		}

		return result;
	}

	/**
	 * Boolean from System properties
	 */
	public static Boolean getSystemPropertyAsBoolean(String key, Boolean defaultValue) throws Exception {
		return getPropertyAsBoolean(System.getProperties(), key, defaultValue);
	}

	/**
	 * returns Boolean from provided Properties object
	 */
	public static Boolean getPropertyAsBoolean(Properties props, String key, Boolean defaultValue) throws Exception {
		return getPropertyAsBoolean(props, key, defaultValue, false);
	}

	/**
	 * returns Boolean from System properties
	 */
	public static Boolean getSystemPropertyAsBoolean(String key, Boolean defaultValue, boolean required) throws Exception {
		return getPropertyAsBoolean(System.getProperties(), key, defaultValue, required);
	}

	/**
	 * returns Boolean from provided Properties object
	 */
	public static Boolean getPropertyAsBoolean(Properties props, String key, Boolean defaultValue, boolean required) throws Exception {
		Boolean result = null;
		String prop = props.getProperty(key);

		if (StringHelper.isEmpty(prop) == false) {
			// new Boolean(String) is true only for "true" in any case. Other non-empty text such
			// as "yes" gives false, not the default.
			result = new Boolean(prop);
		}
		if (result == null) {
			if (required) {
				throw new Exception("Property " + key + " must be supplied");
			} else {
				result = defaultValue;
			}
		}

		return result;
	}

	/**
	 * Returns a Properties object with all of the properties extracted from the provided XML string.
	 */
	public static Properties getPropertiesFromXML(String xml) {

		Properties p = new Properties();
		StringBuffer buffer = new StringBuffer();
		Offset offset = new Offset();

		// Null or empty input returns an empty Properties.
		if ((xml != null) && (xml.length() > 0)) {
			while (XML.getElement(xml, "property", buffer, offset)) {
				String nestedXML = buffer.toString();
				// The same buffer is reused for every lookup, so each result is copied to a String
				// before the next call.
				XML.getElementBody(nestedXML, "name", buffer);
				String name = buffer.toString();
				XML.getElementBody(nestedXML, "value", buffer);
				String value = buffer.toString();
				// If a name appears twice, the later value replaces the earlier one.
				p.setProperty(name, value);
			}
		}

		return p;
	}

	/**
	 * Given a set of Properties, a String is returned that has the properties embedded in XML.
	 */
	public static String setPropertiesToXML(Properties props) {

		StringBuffer result = new StringBuffer(1024);

		result.append("<properties>");
		// propertyNames also includes keys from the defaults, and its order is not fixed.
		Enumeration elem = props.propertyNames();
		while (elem.hasMoreElements()) {
			String name = (String)elem.nextElement();
			// Names and values are appended without XML escaping. getPropertiesFromXML reads them
			// back from the same name and value tags.
			result.append("<property><name>").append(name).append("</name>");
			result.append("<value>").append(props.getProperty(name)).append("</value>");
			result.append("</property>");
		}
		result.append("</properties>");

		return result.toString();
	}
}
