/*
 * Carries arbitrary strings through XML. A string containing any character outside the accepted
 * XML ranges is replaced by its UTF-8 bytes in Base64, wrapped as B64{...}. The reverse method
 * restores such strings and passes all others through unchanged.
 */
package com.lanvalix.fsc.destiny.bcconnector.impl;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterUtil
{
	private static final Logger logger = LoggerFactory.getLogger(FilterUtil.class);

	public static boolean validXMLChar(char c)
	{
		if (c >= 0x20 && c <= 0xD7FF || c >= 0xE000 && c <= 0xFFFD || c >= 0x10000 && c <= 0x10FFFF || c == 0x9 || c == 0xA || c == 0xD) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null counts as valid, and the loop stops at the first invalid char.
	 */
	public static boolean validXMLChars(String str)
	{
		boolean result = true;
		if (str != null) {
			int len = str.length();
			for (int i = 0; i < len && result; i++) {
				result = validXMLChar(str.charAt(i));
			}
		}

		return result;
	}

	/**
	 * Valid and null strings come back unchanged; a string holding a 0x01 control char becomes
	 * "B64{", its Base64 text and "}".
	 */
	public static String filterInvalidCharsForXML(String str)
	{
		if (!validXMLChars(str)) {
			try {
				str = "B64{" + new String(Base64.encodeBase64(str.getBytes("UTF-8"))) + "}";
			} catch (UnsupportedEncodingException uee) {
				str = null;
				logger.error("UTF-8 encoding not supported by this JVM");
			}
		}

		return str;
	}

	public static String unfilterInvalidCharsForXML(String str)
	{
		// Only strings with the "B64{" prefix are decoded. The decoded bytes are turned into text
		// with UTF-8.
		if (str != null && str.startsWith("B64{")) {
			try {
				// substring(4) drops the prefix, and every "}" in the rest is removed, not only
				// the closing one.
				str = new String(Base64.decodeBase64(str.substring(4).replace("}", "").getBytes("UTF-8")), "UTF-8");
			} catch (UnsupportedEncodingException uee) {
				str = null;
				logger.error("UTF-8 encoding not supported by this JVM");
			}
		}

		return str;
	}

}
