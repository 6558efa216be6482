package com.lanvalix.fsc.ws.client;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static helpers that treat the message as a resource-bundle key when the bundle has that key, and
 * otherwise as the literal pattern.
 */
public class MessageUtils {

    protected MessageUtils()
    {
        // prevent instantiation
    }

    /**
     * Formats a message string from the given resource bundle. The default
     * locale is used.
     * 
     * @param bundleName
     *            The name of the resource bundle from which to pull the message
     *            string.
     * @param message
     *            The formatted message, if the resource bundle is not found it
     *            is returned unformatted.
     * @param parameters
     *            An array of object parameters to format into the message
     *            string.
     * 
     * @return The formatted message string, if the resource bundle is not found
     *         it is returned unformatted.
     */
    public static String formatMessage(String bundleName, String message, Object... parameters)
    {
        // Reads the default locale at call time, not once per class.
        return formatMessage(bundleName, Locale.getDefault(), message, parameters);
    }

    /**
     * Formats a message string from the given resource bundle.
     * 
     * @param bundleName
     *            The name of the resource bundle from which to pull the message
     *            string.
     * @param locale
     *            The local for which to format the message string.
     * @param message
     *            The formatted message, if the resource bundle is not found it
     *            is returned unformatted.
     * @param parameters
     *            An array of object parameters to format into the message
     *            string.
     * @return The formatted message string, if the resource bundle is not found
     *         it is returned unformatted.
     */
    public static String formatMessage(String bundleName, Locale locale, String message, Object... parameters)
    {
        ResourceBundle bundle = null;

        // load the appropriate resource bundle for translation
        if (bundleName != null && bundleName.trim().length() > 0)
        {
            try
            {
                bundle = ResourceBundle.getBundle(bundleName, locale);
            }
            catch (MissingResourceException e)
            {
                // Message will be returned untranslated
            }
        }

        return formatMessage(bundle, locale, message, parameters);
    }

    /**
     * Formats a message string from the given resource bundle.
     * 
     * @param bundle
     *            The resource bundle from which to pull the message string.
     * @param message
     *            The formatted message, if the resource bundle is not found it
     *            is returned unformatted.
     * @param parameters
     *            An array of object parameters to format into the message
     *            string.
     * @return The formatted message string, if the resource bundle is not found
     *         it is returned unformatted.
     */
    public static String formatMessage(ResourceBundle bundle, String message, Object... parameters)
    {
        return formatMessage(bundle, Locale.getDefault(), message, parameters);
    }

    /**
     * Formats a message string from the given resource bundle.
     * 
     * @param bundle
     *            The resource bundle from which to pull the message string.
     * @param locale
     *            The local for which to format the message string.
     * @param message
     *            The formatted message, if the resource bundle is not found it
     *            is returned unformatted.
     * @param parameters
     *            An array of object parameters to format into the message
     *            string.
     * @return The formatted message string, if the resource bundle is not found
     *         it is returned unformatted.
     */
    public static String formatMessage(ResourceBundle bundle, Locale locale, String message, Object... parameters)
    {
        String formattedMessage = message;

        // A null message is returned as null, and no bundle lookup or formatting is done.
        if(message != null)
        {
            if (bundle != null)
            {
                try
                {
                    // A key missing from the bundle leaves formattedMessage as the key text
                    // itself.
                    formattedMessage = bundle.getString(message);
                }
                catch (MissingResourceException e)
                {
                    // Message will be returned untranslated
                }
            }
    
            // Calling with no varargs passes an empty array, not null, so MessageFormat still runs
            // and single quotes in the text are consumed as quoting. Only an explicit null array
            // skips formatting.
            if (parameters != null)
            {
                try
                {
                    MessageFormat formatter = new MessageFormat(formattedMessage, locale);
                    formattedMessage = formatter.format(parameters);
                }
                catch (IllegalArgumentException iae)
                {
                    // Reached when the pattern is malformed or an argument does not fit its format
                    // element. Each parameter is then appended after "; ", for example "Bad {x"
                    // with ("a", 2) gives "Bad {x; a; 2".
                    StringBuilder sb = new StringBuilder();
    
                    for (int i = 0; i < parameters.length; i++)
                    {
                        sb.append("; ");
                        sb.append(parameters[i]);
                    }
    
                    formattedMessage += sb.toString();
                }
            }
        }

        return formattedMessage;
    }
}
