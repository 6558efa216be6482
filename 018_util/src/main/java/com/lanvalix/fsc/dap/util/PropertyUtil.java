package com.lanvalix.fsc.dap.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class PropertyUtil {
	
	/**
	 * Load system configuration property as a URL and load it as a
	 * configuration file. The URL may a local file (i.e., <code>file://</code>
	 * of a path) or a network URL (i.e., <code>http://</code> or similar).
	 * 
	 * @param propertyName the system property defines the configuration URL
	 * 
	 * @return configuration properties
	 * 
	 * @throws IOException if there is a problem setting up or reading from the
	 * remote URL
	 */
	public static Properties
	loadSystemProperty(String propertyName) throws IOException {
		// A missing or blank system property fails here with RuntimeException before any
		// connection is opened.
		String configurationURL =
			PropertyUtil.getRequiredProperty(
				System.getProperties(),
				propertyName);
		
		// A malformed value throws MalformedURLException, an IOException, from the URL
		// constructor.
		InputStream inputStream = new URL(configurationURL).openStream();
		Properties properties = new Properties();
		try {
			properties.load(inputStream);
		} finally {
			// Closed even when load fails.
			IOUtils.closeQuietly(inputStream);
		}
		return properties;
	}

	/**
	 * Return property value or throw a runtime exception
	 * 
	 * @param propertyName non-<code>null</code>, non-white-space, property name
	 * 
	 * @return non-<code>null</code>, non-white-space property value
	 * 
	 * @throws RuntimeException if property value was not found
	 */
	public static String getRequiredProperty(
			Properties properties,
			String propertyName) {
		String propertyValue = properties.getProperty(propertyName);
		// Whitespace-only values count as missing. A present value is returned untrimmed.
		if (StringUtils.isBlank(propertyValue)) {
			throw new RuntimeException("missing property: " + propertyName);
		}
		return propertyValue;
	}

	/**
	 * Return the <code>int</code> value of a required property
	 * 
	 * @param propertyName name of property to get its value
	 * 
	 * @return non-<code>null</code> property value
	 * 
	 * @exception RuntimeException if the value can not be parsed as an
	 * <code>Integer</code> value
	 */
	public static int getRequiredIntegerProperty(
				Properties properties,
				String propertyName) {
		String propertyValue = getRequiredProperty(properties, propertyName);
		try {
			// parseInt rejects surrounding spaces, so a value such as "5 " fails. The
			// NumberFormatException is not kept as the cause.
			return Integer.parseInt(propertyValue);
		} catch (NumberFormatException e) {
			throw
				new RuntimeException(
					"invalid property value: "
						+ "property=" + propertyName
						+ ", value=" + propertyValue);
		}
	}
}
