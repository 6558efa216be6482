package com.lanvalix.fsc.dap.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds URLs with query parameters.
 */
public class URLHelper
{
	/**
	 * Appends paramName=paramVal to the URL's query, both URL-encoded in UTF-8; a null value is sent empty.
	 */
	public static String addHREFParam(String url, String paramName, Object paramVal)
	{
		char separator = url.contains("?") ? '&' : '?';
		String paramValue = paramVal != null ? paramVal.toString() : "";
		try
		{
			return url + separator + URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(paramValue, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
