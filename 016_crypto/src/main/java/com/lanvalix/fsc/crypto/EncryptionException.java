package com.lanvalix.fsc.crypto;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * EncryptionException - The exception that defines all exceptions that occur
 * in the encryption process.
 */
@SuppressWarnings("unused")
public class EncryptionException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Bundle base name used by the constructors that take no ResourceBundle.
	 */
	public static String RESOURCE_MESSAGES = "com.lanvalix.fsc.crypto.messages";
	
	/**
	 * Construct an EncryptionException based on a locale specific resource bundle. The 
	 * parameter names come from the resource bundle and the parameter values 
	 * are substituted into the resource to provide the specific message 
	 * information.
	 * 
	 * @param messageName - The name of the message to be generated (resource bundle).
	 * @param parameters - The parameters used to format the message. Optional.
	 */
	public EncryptionException(String messageName, Object... parameters)
	{
		// The message is resolved once, with the default locale at construction time. A name
		// missing from the bundle is used as the literal message text.
		super(EncryptionException.formatMessage(RESOURCE_MESSAGES, Locale.getDefault(), messageName, parameters));
	}
	
	/**
	 * Construct an EncryptionException by passing up the exception thrown in the 
	 * lower level.
	 * 
	 * @param ex the exception to pass upward to the calling method
	 */
	public EncryptionException(Throwable ex)
	{
		// Exception then takes its detail message from cause.toString(), or null when the cause is
		// null.
		super(ex);
	}
	
	public EncryptionException(String messageName, Throwable cause, Object... parameters)
	{
		super(EncryptionException.formatMessage(RESOURCE_MESSAGES, Locale.getDefault(), messageName, parameters), cause);
	}	
	
	/**
	 * Construct an EncryptionException based on a locale specific resource bundle. The 
	 * parameter names come from the resource bundle and the parameter values 
	 * are substituted into the resource to provide the specific message 
	 * information.
	 * 
	 * @param rb - The resource bundle that contains the static message name, value mapping.
	 * @param messageName - The name of the message to be generated (resource bundle).
	 * @param parameters - The parameters used to format the message. Optional.
	 */
	public EncryptionException(ResourceBundle rb, String messageName, Object... parameters)
	{
		super(EncryptionException.formatMessage(rb, Locale.getDefault(),  messageName, parameters));
	}	
	
	/**
	 * Construct an EncryptionException based on a locale specific resource bundle. The 
	 * parameter names come from the resource bundle and the parameter values 
	 * are substituted into the resource to provide the specific message 
	 * information.
	 * 
	 * @param rb - The resource bundle that contains the static message name, value mapping.
	 * @param messageName - The name of the message to be generated (resource bundle).
	 * @param parameters - The parameters used to format the message. Optional.
	 */
	public EncryptionException(ResourceBundle rb, String messageName, Throwable cause, Object... parameters)
	{
		super(EncryptionException.formatMessage(rb, Locale.getDefault(),  messageName, parameters), cause);
	}	
	
	/**
	 * @param str - The string to be checked 
	 * @return true if null or empty (trimmed), false otherwise.
	 */
	public static boolean isNullOrEmpty(String str) 
	{
		// Whitespace-only strings count as empty.
		return (str == null || str.trim().length() == 0);
	}	
	
	/**
	 * @param rb - The name of the resource bundle to look the message up in.
	 * @param locale - The locale used for the bundle and the formatting.
	 * @param format - The message name or the message itself.
	 * @param parameters - The parameters used to format the message.
	 * @return the message formatted according to the passed parameters.
	 */
	public static String formatMessage(String rb, Locale locale, final String format, final Object... parameters) 
	{
		ResourceBundle bundle = null;
		// A null, blank or unfound bundle name leaves the bundle null, so the format text is then
		// used as given.
		if (rb != null && rb.trim().length() > 0) {
			try {
				bundle = ResourceBundle.getBundle(rb, locale);
			} catch (MissingResourceException mre) {
				// Ignore
			}
		}
		return EncryptionException.formatMessage(bundle, locale, format, parameters);
	}
	
	/**
	 * @param bundle - The resource bundle to look the message up in, may be null.
	 * @param locale - The locale used for the formatting.
	 * @param format - The message name or the message itself.
	 * @param parameters - The parameters used to format the message.
	 * @return the message formatted according to the passed parameters.
	 */
	public static String formatMessage(ResourceBundle bundle, Locale locale, final String format, final Object... parameters) 
	{
		// A null format returns null unchanged.
		String formattedMessage = format;
		if (format != null) {
			// First try and pick up the format from a resource bundle if one exists
			if (bundle != null) {
				try {
					formattedMessage = bundle.getString(format);
				} catch (MissingResourceException mre) {
					// Use the message as passed in
				}
			}
			// Calling with no varargs passes an empty array, not null, so MessageFormat still
			// runs. Single quotes are then consumed as quoting, and "{0}" with no argument stays
			// "{0}".
			if (parameters != null) {
				try {
					MessageFormat formatter = new MessageFormat(formattedMessage,
							locale);
					formattedMessage = formatter.format(parameters);
				} catch (IllegalArgumentException iae) {
					// A malformed pattern or an argument that does not fit its format element
					// keeps the unformatted text and appends each parameter after "; ". For
					// example, "Bad {x" with "a" and "b" gives "Bad {x; a; b".
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < parameters.length; i++) {
						sb.append("; ");
						sb.append(parameters[i]);
					}
					formattedMessage = formattedMessage + sb.toString();
				}
			}
		}

		return formattedMessage;
	}
}
