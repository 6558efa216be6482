package com.lanvalix.fsc.dap.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the DAP's user messages by key in the bundle com/lanvalix/fsc/dap/util/messages and fills
 * in their {0}, {1} ... arguments.
 */
public class MessageHelper
{
	private static final String BUNDLE = "com.lanvalix.fsc.dap.util.messages";

	/**
	 * @return the formatted message, or the key itself when the bundle has no such message.
	 */
	public static String getMessage(String key, Object... args)
	{
		String pattern;
		try
		{
			pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
		return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
	}
}
