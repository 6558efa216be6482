package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * MessageHelper provides native language messaging functionality. By accepting keys rather than messages directly, the MessageHelper allows
 * the type of native language to change without changing the code.
 */
public class MessageHelper {
    private static final String BUNDLE_CLIENT_BACKOFFICE = "client_backoffice.properties";
    private static final String BUNDLE_CLIENT_CATALOGING = "client_cataloging.properties";
    private static final String BUNDLE_CLIENT_CIRCULATION = "client_circulation.properties";
    private static final String BUNDLE_CLIENT_COMMON = "client_common.properties";
    private static final String BUNDLE_CLIENT_QUEST = "client_quest.properties";
    private static final String BUNDLE_CLIENT_DISTRICT = "client_district.properties";
    private static final String BUNDLE_BUTTONS = "buttons.properties";
    private static final String BUNDLE_SESSION_BACKOFFICE = "session_backoffice.properties";
    private static final String BUNDLE_SESSION_CATALOGING = "session_cataloging.properties";
    private static final String BUNDLE_SESSION_CIRCULATION = "session_circulation.properties";
    private static final String BUNDLE_SESSION_COMMON = "session_common.properties";
    private static final String BUNDLE_SESSION_DISTRICT = "session_district.properties";
    private static final String BUNDLE_SESSION_CONVERSION = "session_conversion.properties";
    private static final String BUNDLE_ENTITY = "entity.properties";
    private static final String BUNDLE_UTIL = "util.properties";
    private static final String BUNDLE_JASPER_REPORTS = "jasper_reports.properties";
    private static final String UNIT_TEST_ONLY_BUNDLE = "unit_tests_only.properties";

    /**
     * Files are merged in this order, so a key defined in several files takes the value from the
     * last one. Every file must load for a language, because one IOException discards the whole
     * set.
     */
    private static final String[] LOCALIZED_FILES = {BUNDLE_CLIENT_BACKOFFICE, BUNDLE_CLIENT_CATALOGING,
            BUNDLE_CLIENT_CIRCULATION, BUNDLE_CLIENT_COMMON, BUNDLE_CLIENT_QUEST, BUNDLE_CLIENT_DISTRICT,
            BUNDLE_BUTTONS, BUNDLE_SESSION_BACKOFFICE, BUNDLE_SESSION_CATALOGING, BUNDLE_SESSION_CIRCULATION,
            BUNDLE_SESSION_COMMON, BUNDLE_SESSION_DISTRICT, BUNDLE_SESSION_CONVERSION, BUNDLE_ENTITY,
            BUNDLE_UTIL, BUNDLE_JASPER_REPORTS, UNIT_TEST_ONLY_BUNDLE};

    private static final boolean ENABLE_MESSAGE_HELPER_DEVELOPER_OPTIONS = false;

    /**
     * When this system property is set, every key successfully looked up by formatMessage is recorded, so that unused keys can be found.
     */
    public static final String SYSTEM_PROPERTY_FSC_DESTINY_TRACK_FORMAT_MESSAGE_USAGE = "FSC_DESTINY_TRACK_FORMAT_MESSAGE_USAGE";

    /**
     * System property naming the languages whose strings should be pseudo-localized.
     */
    public static final String SYSTEM_PROPERTY_FSC_DESTINY_PSEUDO_LOCALIZED_LANGUAGES = "FSC_DESTINY_PSUEDO_LOCALIZED_LANGUAGES";

    private static boolean COMPUTED_PSEUDO_LOCALIZED_LANGUAGES = false;
    private static ArrayList<String> PSEUDO_LOCALIZED_LANGUAGES = new ArrayList<String>();

    // The English alphabet mapped to Arabic equivalents
    static final String[] ENGLISH_TO_ARABIC = new String[]{"\u0627", "\u0628", "\u067E", "\u062C", "\u062D", "\u062E", "\u062F", "\u068E", "\u0630", "\u0631", "\u0632", "\u0633", "\u0635", "\u0636", "\u0638", "\u0639", "\u063A", "\u0641", "\u0642", "\u0643", "\u0644", "\u0645", "\u0646", "\u0647", "\u0648", "\u06D0"};
    // The English alphabet mapped to French equivalents
    static final String[] ENGLISH_TO_FRENCH = new String[]{"\u00C2", "B", "\u00C7", "D", "\u00CA", "F", "G", "H", "\u00CE", "J", "K", "L", "M", "N", "\u0152", "P", "Q", "R", "S", "T", "\u00DB", "V", "W", "X", "\u0178", "Z"};
    // The English alphabet mapped to Spanish equivalents
    static final String[] ENGLISH_TO_SPANISH = new String[]{"\u00C1", "B", "C", "D", "\u00C9", "F", "G", "H", "\u00CD", "J", "K", "L", "M", "\u00D1", "\u00D3", "P", "Q", "R", "S", "T", "\u00DA", "V", "W", "X", "Y", "Z"};

    // A cache of properties for various languages. This list will get actively loaded as languages are first encountered.
    private static HashMap<String, Properties> resourceBundleCache = new HashMap<String, Properties>();

    // For walkthroughs. Keys are added as they are used.
    private static ArrayList<String> usedKeys = new ArrayList<String>();

    /**
     * MessageHelper is not instantiable.
     */
    protected MessageHelper() {
    }

    /**
     * The pseudo-localization feature is meant to be used on a string that is displayed concatenated to a value string (from the database) that can
     * change at runtime. Since the type and language of the characters that may be used for these values are not known, you'll want to pseudo-localize
     * *just* your string, not your display string as a whole.
     *
     * @param original
     *        The string you're going to pseudo-localize.
     * @param lookupTable
     *        An array of Strings designed to replace the English alphabet analogues according to the ISO codepage.
     */
    private static String pseudoLocalize(String original, String[] lookupTable) {
        StringBuffer sb = new StringBuffer();
        // The whole string is lowercased first, so uppercase letters are translated as well. Text
        // copied through inside braces and markup comes out lowercased.
        String normalized = original.toLowerCase();
        int len = original.length();

        // Defaults to false
        boolean insidePlaceholder = false;
        boolean insideHTMLMarkup = false;
        boolean insideCharacterEntity = false;

        for (int i = 0; i < len; i++) {
            char c = normalized.charAt(i);

            // Placeholders, HTML markup and character entities are copied through untranslated.
            if (c == '{') {
                // The flags do not nest, so any '}' ends placeholder mode however many '{' came
                // before it.
                insidePlaceholder = true;
                sb.append(c);
            } else if (c == '}') {
                insidePlaceholder = false;
                sb.append(c);
            } else if (c == '<') {
                insideHTMLMarkup = true;
                sb.append(c);
            } else if (c == '>') {
                insideHTMLMarkup = false;
                sb.append(c);
            } else if (c == '&') {
                // Note that we're being a bit cavalier here, just because you see the
                // ampersand doesn't mean it's really an entity reference
                // (e.g., "fish & chips"), but only assume this if the next character
                // is not a SPACE.
                if (i < len - 1 && normalized.charAt(i + 1) != ' ') {
                    // Letters stay untranslated from here until the next ';', even if none
                    // follows.
                    insideCharacterEntity = true;
                }

                sb.append(c);
            } else if (c == ';') {
                // A ';' always ends entity mode, even when no '&' started one.
                insideCharacterEntity = false;

                sb.append(c);
            } else if (insidePlaceholder || insideHTMLMarkup || insideCharacterEntity) {
                // These parts we don't translate
                sb.append(c);
            } else if (c >= 'a' && c <= 'z') {
                // Only a-z are translated.
                int lookupIndex = c - 'a';
                // 'a' gives index 0 and 'z' gives 25, so every lookup table needs 26 entries.
                sb.append(lookupTable[lookupIndex]);
            } else {
                // Digits, punctuation, whitespace and non-ASCII characters pass through unchanged.
                sb.append(c);
            }
        }

        return sb.toString();
    }

    private static void getPropertiesFromFile(Properties props, String propertiesFilePath, String languageIdentifier) throws IOException {
        InputStream theStream = null;
        // properties of this one file
        Properties individualProps = new Properties();

        try {
            // create the stream for the filename passed in
            theStream = new FileInputStream(new File(propertiesFilePath));

            // load this file and merge it into the combined properties
            individualProps.load(theStream);
            // The file is first loaded into its own Properties, so a load that fails part way adds
            // none of its keys to the combined set.
            props.putAll(individualProps);
        } finally {
            // close the stream
            FileHelper.closeNoThrow(theStream);
        }
    }

    public static String formatEnumeration(String firstItem, String... nextItems) {
        StringBuffer sb = new StringBuffer();
        // The first item is always written with no separator before it, and a null first item
        // appears as "null".
        sb.append(firstItem);

        if (nextItems != null) {
            int numberOfItems = nextItems.length;
            // The separator is looked up once, and only when a next-items array is present.
            String enumerationSeparator = MessageHelper.formatMessage("enumerationSeparator");
            for (int i = 0; i < numberOfItems; i++) {
                sb.append(enumerationSeparator);
                sb.append(nextItems[i]);
            }
        }

        return sb.toString();
    }

    public static String formatEnumeration(String[] enumeratedItems) {
        StringBuffer sb = new StringBuffer();
        if (enumeratedItems != null && enumeratedItems.length > 0) {
            int numberOfItems = enumeratedItems.length;
            // A single item is returned without looking up the separator, and null or empty input
            // gives "". For items "a","b","c" the separator appears twice.
            if (numberOfItems > 1) {
                String enumerationSeparator = MessageHelper.formatMessage("enumerationSeparator");
                for (int i = 0; i < numberOfItems; i++) {
                    sb.append(enumeratedItems[i]);
                    if (i < (numberOfItems - 1)) {
                        sb.append(enumerationSeparator);
                    }
                }
            } else {
                sb.append(enumeratedItems[0]);
            }
        }

        return sb.toString();
    }

    public static String formatEnumeration(List<String> enumeratedItems) {
        StringBuffer sb = new StringBuffer();
        if (enumeratedItems != null && enumeratedItems.size() > 0) {
            int numberOfItems = enumeratedItems.size();
            // Follows the array form: null or empty gives "", and one item skips the separator
            // lookup.
            if (numberOfItems > 1) {
                String enumerationSeparator = MessageHelper.formatMessage("enumerationSeparator");
                for (int i = 0; i < numberOfItems; i++) {
                    sb.append(enumeratedItems.get(i));
                    if (i < (numberOfItems - 1)) {
                        sb.append(enumerationSeparator);
                    }
                }
            } else {
                sb.append(enumeratedItems.get(0));
            }
        }

        return sb.toString();
    }

    public static String formatMessage(String key) {
        // The cast passes a null array rather than an array holding one null. That sends
        // fillInValueParameters down its no-parameters branch.
        return formatMessage(key, (Object[]) null);
    }

    public static String formatMessage(String key, Object... valueParameters) {
        // Resolved per call for the current user's language. The result may be null, which
        // buildMessage shows as "???key???".
        Properties properties = getLanguageProperties();

        return buildMessage(properties, key, valueParameters);
    }

    /**
     * @return the Quest client properties for the current language, or null if they could not be loaded
     */
    public static Properties getLanguagePropertiesForQuest() {
        Properties properties = null;

        // get the languageCode
        LocaleHelper lh = UserContext.getMyContextLocaleHelper();
        String languageIdentifier = lh.getLanguageIdentiferForLocalizedResources();

        // check the cache fo the hashtable
        String cacheKey = languageIdentifier + "_Quest";
        // The "_Quest" suffix keeps this one-file set apart from the full set, which
        // getLanguageProperties caches under the bare identifier in the same map.
        synchronized (MessageHelper.class) {
            properties = resourceBundleCache.get(cacheKey);
        }

        // if not found, create it since we'll be adding it
        if (properties == null) {
            try {
                // create a hashtable
                properties = new Properties();

                // now get the individual parts and populate this variable
                String path = null;

                // Only the Quest client bundle is loaded here. None of the other files in
                // LOCALIZED_FILES are read.
                path = lh.getLocalizedPropertiesPath(BUNDLE_CLIENT_QUEST);

                getPropertiesFromFile(properties, path, languageIdentifier);

                // if NOT NULL, store this back in the cache
                if (properties != null) {
                    synchronized (MessageHelper.class) {
                        resourceBundleCache.put(cacheKey, properties);
                    }
                } // if
            } catch (IOException ex) {
                properties = null;
            }
        } // if (properties == null)

        return properties;
    }

    public static Properties getLanguageProperties() {
        Properties properties = null;

        // get the languageCode
        LocaleHelper lh = UserContext.getMyContextLocaleHelper();
        String languageIdentifier = lh.getLanguageIdentiferForLocalizedResources();

        // check the cache fo the hashtable
        synchronized (MessageHelper.class) {
            properties = resourceBundleCache.get(languageIdentifier);
        }

        // if not found, create it since we'll be adding it
        if (properties == null) {
            // A failed load returns null and caches nothing, so the next call tries all the files
            // again.
            try {
                // create a hashtable
                properties = new Properties();

                // now get the individual parts and populate this variable
                for (int i = 0; i < LOCALIZED_FILES.length; i++) {
                    String path = null;

                    path = lh.getLocalizedPropertiesPath(LOCALIZED_FILES[i]);

                    getPropertiesFromFile(properties, path, languageIdentifier);
                } // for

                // if NOT NULL, store this back in the cache
                if (properties != null) {
                    synchronized (MessageHelper.class) {
                        resourceBundleCache.put(languageIdentifier, properties);
                    }
                } // if
            } catch (IOException ex) {
                properties = null;
            }
        } // if (properties == null)

        return properties;
    }

    static String buildMessage(Properties properties, String key, Object... valueParameters) {
        String message = null;

        // A null property set (a failed load) or a null key falls through to the marker. Key
        // "title" then shows as "???title???".
        if (properties != null && key != null) {
            String formatString = properties.getProperty(key);
            if (formatString != null) {
                message = fillInValueParameters(key, formatString, valueParameters);
            }
        }

        // A missing key is shown marked with ??? on both sides.
        if (message == null) {
            message = "???" + key + "???";
        } else if (System.getProperty(SYSTEM_PROPERTY_FSC_DESTINY_TRACK_FORMAT_MESSAGE_USAGE) != null) {
            if (!usedKeys.contains(key)) {
                usedKeys.add(key);
            }
        }

        return message;
    }

    /**
     * DESTINY PRIVILEGED UNIT TEST USE ONLY
     * <p>
     * Clears the keys recorded so far. Keys are only recorded while the SYSTEM_PROPERTY_FSC_DESTINY_TRACK_FORMAT_MESSAGE_USAGE system property is
     * set.
     * <p>
     * You can call this method repeatedly, which is very helpful during walkthrough tests.
     */
    public static void beginUsageTracking_WALKTHROUGH_TESTS_ONLY() {
        // Clears the list in place, which also empties any list already returned by
        // getUsedKeys_WALKTHROUGH_TESTS_ONLY.
        usedKeys.clear();
    }

    /**
     * DESTINY PRIVILEGED UNIT TEST USE ONLY
     * <p>
     * Returns the unique keys that were successfully requested since tracking began.
     * <p>
     * You can call this method repeatedly, which is very helpful during walkthrough tests.
     */
    public static ArrayList<String> getUsedKeys_WALKTHROUGH_TESTS_ONLY() {
        // Returns the live list, not a copy.
        return usedKeys;
    }

    /**
     * When an error occurs in message resource processing, points to the exact location of the error by embedding it within the message using
     * established indicators.
     * 
     * @param buffer
     * @param key
     * @param error
     * @return always true
     */
    private static boolean embedLocalizationError(StringBuffer buffer, String key, String error) {
        // The whole buffer is replaced with "???key~|~error???", and any partly filled text is
        // dropped.
        buffer.setLength(0);
        buffer.append("???").append(key).append("~|~").append(error).append("???");

        // Returning true lets a caller record the error and set its error flag in one statement.
        return true;
    }

    // Curly brace placeholders are swapped for noncharacters before substitution, so that braces
    // inside substituted values are not mistaken for placeholders.

    private static final String PLACEHOLDER_START = "{";
    private static final int PLACEHOLDER_START_CODEPOINT = PLACEHOLDER_START.codePointAt(0);
    private static final int PLACEHOLDER_END_CODEPOINT = "}".codePointAt(0);

    private static final String NORMALIZED_PLACEHOLDER_START = "\uFFFE";
    private static final String NORMALIZED_PLACEHOLDER_END = "\uFFFF";

    /**
     * Each brace becomes a one-character mark, so the buffer length and index i stay valid while
     * it is edited in place. Unmatched braces are converted too.
     */
    private static void normalizePlaceholders(StringBuffer formatBuffer) {
        int length = formatBuffer.length();
        int codePoint = 0;

        for (int i = 0; i < length; i++) {
            codePoint = formatBuffer.codePointAt(i);

            if (codePoint == PLACEHOLDER_START_CODEPOINT) {
                formatBuffer.replace(i, i + 1, NORMALIZED_PLACEHOLDER_START);
            } else if (codePoint == PLACEHOLDER_END_CODEPOINT) {
                formatBuffer.replace(i, i + 1, NORMALIZED_PLACEHOLDER_END);
            }
        }
    }

    static String fillInValueParameters(String key, String formatString, Object... valueParameters) {
        String result = null;

        if (valueParameters != null) {
            StringBuffer formattedMessage = new StringBuffer(formatString);

            // Swap out all curly braces to avoid them in the message itself
            normalizePlaceholders(formattedMessage);

            // The current user's locale formats dates, numbers and currency. It is fetched once,
            // even if no typed placeholder needs it.
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            int theNumberOfParameters = valueParameters.length;
            boolean didEmbedLocalizationError = false;

            for (int i = 0; i < theNumberOfParameters; i++) {
                // Indices are sought in order, and only the first occurrence of each is replaced.
                // A repeated "{0}" therefore stays in place and fails the unfilled-placeholder
                // check below.
                String tokenStart = NORMALIZED_PLACEHOLDER_START + String.valueOf(i);
                int tokenStartIndex = formattedMessage.indexOf(tokenStart);

                if (tokenStartIndex >= 0) {
                    // The search starts at this placeholder's start mark, so the nearest following
                    // end mark closes it.
                    int tokenEndIndex = formattedMessage.indexOf(NORMALIZED_PLACEHOLDER_END, tokenStartIndex);

                    // Simple string substitutions
                    if (tokenEndIndex == (tokenStartIndex + tokenStart.length())) {
                        if (valueParameters[i] instanceof String) {
                            // Any other value, null included, embeds an error instead of being
                            // converted to text.
                            formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, (String) valueParameters[i]);
                        } else {
                            didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'string' can only accept java.lang.String");
                        }
                    }

                    // Type-specific substitutions
                    else if (tokenEndIndex != -1) {
                        // Skips the comma after the index. For "{0,date}" the start index plus 2
                        // plus 1 lands on "d", which yields "date".
                        String formatType = formattedMessage.substring(tokenStartIndex + tokenStart.length() + 1, tokenEndIndex);

                        if (formatType != null) {
                            if ("date".equalsIgnoreCase(formatType)) {
                                // Timestamp is tested before Date because it is a subclass of
                                // java.util.Date and would otherwise take the Date overload. The
                                // time and datetime branches below use the same order.
                                if (valueParameters[i] instanceof java.sql.Timestamp) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatDate((java.sql.Timestamp) valueParameters[i]));
                                } else if (valueParameters[i] instanceof java.util.Date) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatDate((java.util.Date) valueParameters[i]));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'date' can only accept java.sql.Timestamp and java.util.Date");
                                }
                            } else if ("number".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof Long) {
                                    // Only Long is accepted here, so an Integer argument embeds an
                                    // error.
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatNumber((Long) valueParameters[i]));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'number' can only accept java.lang.Long");
                                }
                            } else if ("currency".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof CurrencyValue) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatCurrency((CurrencyValue) valueParameters[i], 0));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'currency' can only accept com.lanvalix.fsc.common.CurrencyValue");
                                }
                            } else if ("percentage".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof Double) {
                                    // A percentage takes a Double, while "number" takes only Long.
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatPercentage((Double) valueParameters[i]));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'percentage' can only accept java.lang.Double");
                                }
                            }

                            // Doubles carry their precision after the comma, e.g. "double,2"
                            else if (formatType.indexOf("double,") == 0) {
                                if (valueParameters[i] instanceof Double) {
                                    try {
                                        int precision = Integer.parseInt(formatType.substring("double,".length()));
                                        formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatNumber((Double) valueParameters[i], precision));
                                    } catch (java.lang.NumberFormatException ex) {
                                        didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "Invalid precision specifer for 'double' placeholder");
                                    }
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'double' can only accept java.lang.Double");
                                }
                            }

                            // Other type-specific handling

                            else if ("time".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof java.sql.Timestamp) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatTime((java.sql.Timestamp) valueParameters[i]));
                                } else if (valueParameters[i] instanceof java.util.Date) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatTime((java.util.Date) valueParameters[i]));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'time' can only accept java.sql.Timestamp and java.util.Date");
                                }
                            } else if ("datetime".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof java.sql.Timestamp) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatDateAndTime((java.sql.Timestamp) valueParameters[i]));
                                } else if (valueParameters[i] instanceof java.util.Date) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatDateAndTime((java.util.Date) valueParameters[i]));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'datetime' can only accept java.sql.Timestamp and java.util.Date");
                                }
                            } else if ("datetimezone".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof java.sql.Timestamp) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatDateAndTimeWithTimeZone((java.sql.Timestamp) valueParameters[i]));
                                } else if (valueParameters[i] instanceof java.util.Date) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatDateAndTimeWithTimeZone((java.util.Date) valueParameters[i]));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'datetimezone' can only accept java.sql.Timestamp and java.util.Date");
                                }
                            } else if ("absolutecurrency".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof CurrencyValue) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatCurrency((CurrencyValue) valueParameters[i],
                                            2));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'absolutecurrency' can only accept com.lanvalix.fsc.common.CurrencyValue");
                                }
                            } else if ("blankcurrency".equalsIgnoreCase(formatType)) {
                                if (valueParameters[i] instanceof CurrencyValue) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, lh.formatCurrency((CurrencyValue) valueParameters[i],
                                            1));
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'blankcurrency' can only accept com.lanvalix.fsc.common.CurrencyValue");
                                }
                            } else if ("style".equalsIgnoreCase(formatType)) {
                                // The value is inserted exactly as a bare placeholder would insert
                                // it. Only the type name in the format string differs.
                                if (valueParameters[i] instanceof String) {
                                    formattedMessage.replace(tokenStartIndex, tokenEndIndex + 1, (String) valueParameters[i]);
                                } else {
                                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "'style' can only accept java.lang.String");
                                }
                            } else if (formatType.indexOf("double") != -1) {
                                didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "Missing precision specifer for 'double' placeholder");
                            } else {
                                didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "Unknown formatType '" + formatType + "'");
                            }
                        } else {
                            didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "Missing formatType");
                        }
                    }

                    // No end token
                    else {
                        // A start mark was found, but no end mark follows it anywhere in the
                        // buffer.
                        didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "At least one closing '}' not found");
                    }
                }

                // No start token
                else {
                    // Index i has no placeholder, meaning more arguments were passed than the
                    // format string uses.
                    didEmbedLocalizationError = embedLocalizationError(formattedMessage, key, "Too many arguments");
                }

                // After an error the buffer holds only the error text, so substitution stops at
                // the first problem.
                if (didEmbedLocalizationError) {
                    break;
                }
            }

            // Substituted values keep their literal braces. Only placeholders left over from the
            // format string still carry the normalized start mark.
            if (formattedMessage.indexOf(NORMALIZED_PLACEHOLDER_START) != -1) {
                embedLocalizationError(formattedMessage, key, "Not all placeholders were filled in");
            }

            result = formattedMessage.toString();
        } else {
            // With a null parameter array, any '{' counts as an unfilled placeholder. An empty
            // varargs array takes the other branch instead and fails the final check there.
            if (formatString.indexOf(PLACEHOLDER_START) != -1) {
                StringBuffer formattedMessage = new StringBuffer(formatString);
                embedLocalizationError(formattedMessage, key, "Not all placeholders were filled in");

                result = formattedMessage.toString();
            } else {
                result = formatString;
            }
        }

        return result.toString();
    }

    // Unit test accessors

    protected static HashMap<String, Properties> getResourceBundleCache_UNIT_TESTS_ONLY() {
        return resourceBundleCache;
    }

    protected static void purgeResourceBundleCache_UNIT_TESTS_ONLY() {
        // Replaces the map instead of clearing it, so a map obtained earlier from the accessor
        // keeps its old entries.
        resourceBundleCache = new HashMap<String, Properties>();
    }
}
