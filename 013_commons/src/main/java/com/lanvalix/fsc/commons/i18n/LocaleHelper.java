package com.lanvalix.fsc.commons.i18n;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.string.StringStringLookup;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Formats and parses prices, numbers and dates for one locale and one short date format, both
 * taken from system properties at construction unless a locale is given.
 */
@Deprecated
public class LocaleHelper
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds the DEFAULT locale. The default value is "en,US, ".
   */
  public static final String DEFAULT_LOCALE_STR = "en,US, ";

  // Locale constants
  public static final String LOCALE_CATALAN_SPAIN = "ca,ES, ";
  public static final String LOCALE_DUTCH_BELGIUM = "nl,BE, ";
  public static final String LOCALE_DUTCH_NETHERLANDS = "nl,NL, ";
  public static final String LOCALE_ENGLISH_AUSTRALIA = "en,AU, ";
  public static final String LOCALE_ENGLISH_CANADA = "en,CA, ";
  public static final String LOCALE_ENGLISH_IRELAND = "en,IE, ";
  public static final String LOCALE_ENGLISH_UNITEDSTATES = "en,US, ";
  public static final String LOCALE_FINNISH_FINLAND = "fi,FI, ";
  public static final String LOCALE_FRENCH_BELGIUM = "fr,BE, ";
  public static final String LOCALE_FRENCH_CANADA = "fr,CA, ";
  public static final String LOCALE_FRENCH_FRANCE = "fr,FR, ";
  public static final String LOCALE_FRENCH_LUXEMBOURG = "fr,LU, ";
  public static final String LOCALE_GERMAN_AUSTRIA = "de,AT, ";
  public static final String LOCALE_GERMAN_GERMANY = "de,DE, ";
  public static final String LOCALE_GERMAN_LUXEMBOURG = "de,LU, ";
  public static final String LOCALE_ITALIAN_ITALY = "it,IT, ";
  public static final String LOCALE_PORTUGESE_PORTUGAL = "pt,PT, ";
  public static final String LOCALE_SPANISH_ARGENTINA = "es,AR, ";
  public static final String LOCALE_SPANISH_MEXICO = "es,MX, ";
  public static final String LOCALE_SPANISH_SPAIN = "es,ES, ";
  public static final String LOCALE_TURKISH_TURKEY = "tr,TR, ";

  /**
   * Holds the maximum value for a price scalar. A price scalar is the raw number used for price values. To
   * retrieve the actual price, the price scalar must be divided by 100. For example, if the price scalar is
   * 54321 then the actual price is $543.21.
   */
  public static final long MAX_PRICE_AMOUNT = 999999999;

  /**
   * Sentinel for maxAllowedValue that disables the upper limit in validatePrice.
   */
  public static final long MAX_PRICE_AMOUNT_NOT_ENCFORCED = -1;

  public static final String SYMBOL_EURO = "\u20ac";

  /**
   * The no-break space; some locales use it as the grouping separator.
   */
  public static final char SPACE_GROUPING = (char) 160;

  public static final String PATTERN_TIME_FORMAT = "h:mm a";

  public static final String PATTERN_TIMEZONE_FORMAT = "z";

  public static final String PATTERN_YEAR_4DIGIT_FORMAT = "yyyy";

  public static final String PATTERN_MONTH_LONG_FORMAT = "MMMM";

  public static final String PATTERN_DAY_OF_WEEK = "EEEE";

  public static final String PATTERN_SHORT_DATE_FORMAT_MM_DD_YYYY = "M/d/yyyy";
  public static final String PATTERN_SHORT_DATE_FORMAT_DD_MM_YYYY = "d/M/yyyy";

  static final String SHORT_DATE_DISPLAY_FORMAT_MM_DD_YYYY = "mm/dd/yyyy";

  static final String SHORT_DATE_DISPLAY_FORMAT_DD_MM_YYYY = "dd/mm/yyyy";

  /**
   * SQL Conversion type
   */
  static final int SHORT_DATE_SQL_FORMAT_MM_DD_YY = 101;

  /**
   * SQL Conversion type
   */
  static final int SHORT_DATE_SQL_FORMAT_DD_MM_YY = 103;

  /**
   * Keyed by parse pattern. Each value supplies the display text and the SQL conversion type that
   * getSQLDateColumnAsString_ShortDate branches on.
   */
  static final Map<String, SupportedType> SHORT_DATE_FORMATS = new TreeMap<String, SupportedType>();

  static
  {
    // Add the two options
    SHORT_DATE_FORMATS.put(LocaleHelper.PATTERN_SHORT_DATE_FORMAT_DD_MM_YYYY, new SupportedType(
      LocaleHelper.PATTERN_SHORT_DATE_FORMAT_DD_MM_YYYY, SHORT_DATE_DISPLAY_FORMAT_DD_MM_YYYY,
      SHORT_DATE_SQL_FORMAT_DD_MM_YY));

    SHORT_DATE_FORMATS.put(LocaleHelper.PATTERN_SHORT_DATE_FORMAT_MM_DD_YYYY, new SupportedType(
      LocaleHelper.PATTERN_SHORT_DATE_FORMAT_MM_DD_YYYY, SHORT_DATE_DISPLAY_FORMAT_MM_DD_YYYY,
      SHORT_DATE_SQL_FORMAT_MM_DD_YY));
  }

  /**
   * Currency symbol for US dollars.
   */
  static final String CURREENCY_LOCALE_USD = "USD";

  /**
   * Currency symbol for Canadian dollars.
   */
  static final String CURREENCY_LOCALE_CAD = "CAD";

  /**
   * Currency symbol for Euros.
   */
  static final String CURREENCY_LOCALE_EUR = "EUR";

  /**
   * Currency symbol for Australian dollars.
   */
  static final String CURREENCY_LOCALE_AUD = "AUD";

  /**
   * Currency symbol for Mexican Pesos.
   */
  static final String CURREENCY_LOCALE_MXN = "MXN";

  /**
   * Currency symbol for New Turkish Lira.
   */
  static final String CURREENCY_LOCALE_TRY = "TRY";

  /**
   * Displayable name for US dollars.
   */
  static final String CURREENCY_LOCALE_DISPLAYABLE_USD = "U.S. Dollar";

  /**
   * Displayable name for Canadian dollars.
   */
  static final String CURREENCY_LOCALE_DISPLAYABLE_CAD = "Canadian Dollar";

  /**
   * Displayable name for Euros.
   */
  static final String CURREENCY_LOCALE_DISPLAYABLE_EUR = "Euro";

  /**
   * Displayable name for Australian dollars.
   */
  static final String CURREENCY_LOCALE_DISPLAYABLE_AUD = "Australian Dollar";

  /**
   * Displayable name for Mexican Pesos.
   */
  static final String CURREENCY_LOCALE_DISPLAYABLE_MXN = "Mexican Peso";

  /**
   * Displayable name for New Turkish Lira.
   */
  static final String CURREENCY_LOCALE_DISPLAYABLE_TRY = "New Turkish Lira";

  static final Map<String, String> CURRENCY_LOCALE_FORMATS = new TreeMap<String, String>();

  static
  {
    // Only the USD entry is registered.
    CURRENCY_LOCALE_FORMATS.put(CURREENCY_LOCALE_USD, CURREENCY_LOCALE_DISPLAYABLE_USD);
  }

  /** for testing only, this should always be false! */
  public static boolean testMode = false;

  public static final double TESTMODE_CONVERTDOUBLETOSTRING_VALUE = 21474836.47;
  public static final String TESTMODE_CONVERTDOUBLETOSTRING_STR = "21,474,836.47";

  public static final int TESTMODE_COMMATIZE_VALUE = 2147483647;

  public static final String TESTMODE_COMMATIZE_STR = "2,147,483,647";

  public static final long TESTMODE_CONVERTPRICETOSTRING_VALUE = 121474836470L;

  public static final String TESTMODE_CONVERTPRICETOSTRING_STR = "$1,214,748,364.70";

  protected Locale locale;
  protected String shortDateFormat;
  protected String currentLocale;

  static final public String SYS_PROP_KEY_CURRENT_LOCALE_SHORT_DATE_FORMAT = "com.lanvalix.fsc.destiny.util.DestinyLocale.shortdateformat";
  static final public String SYS_PROP_KEY_CURRENT_LOCALE = "com.lanvalix.fsc.destiny.util.DestinyLocale.currentlocale";

  /**
   * This will be thrown when a field in the input is required but was given an empty string.
   */
  public static final int ERROR_CODE_FIELD_WAS_EMPTY = 1;

  /**
   * This will be thrown when a field in the input is in an invalid value. Examples: bad format or Month is not
   * 1 - 12 or date doesn't exist
   */
  public static final int ERROR_CODE_FIELD_WAS_INVALID = 2;

  /**
   * This will be thrown when a field falls outside of the range that MSSQL Server can handle.
   */
  public static final int ERROR_CODE_FIELD_OUTSIDE_ALLOWED_RANGE = 3;

  public LocaleHelper()
  {
    // System properties are read on every construction, so setAllDestinyLocaleSystemProperties
    // only affects helpers created afterwards. The explicit argument is applied after this call so
    // that it overrides the property.
    setAllSystemPropertiesBasedValues();
    this.locale = localeStringToLocaleObject(this.currentLocale);
  }

  public LocaleHelper(Locale locale)
  {
    setAllSystemPropertiesBasedValues();
    // currentLocale keeps the system property value here, so getCurrentLocaleString can differ
    // from getLocale.
    this.locale = locale;
  }

  public LocaleHelper(String localeStr)
  {
    setAllSystemPropertiesBasedValues();
    if (localeStr != null)
    {
      this.currentLocale = localeStr;
    }
    this.locale = localeStringToLocaleObject(this.currentLocale);
  }

  /**
   * Sets all values based on system properties.
   */
  private void setAllSystemPropertiesBasedValues()
  {
    this.shortDateFormat = System.getProperty(SYS_PROP_KEY_CURRENT_LOCALE_SHORT_DATE_FORMAT,
                                              PATTERN_SHORT_DATE_FORMAT_MM_DD_YYYY);

    this.currentLocale = System.getProperty(SYS_PROP_KEY_CURRENT_LOCALE, DEFAULT_LOCALE_STR);

    // Any format that is not a key of SHORT_DATE_FORMATS falls back to M/d/yyyy. This keeps
    // getShortDateSQLConversionType from looking up a missing entry.
    if (StringHelper.isEmpty(this.shortDateFormat) || !SHORT_DATE_FORMATS.containsKey(this.shortDateFormat))
    {
      this.shortDateFormat = PATTERN_SHORT_DATE_FORMAT_MM_DD_YYYY;
    }
  }

  /**
   * Convert a locale String into a Locale object. The String is in this format: "en,US, ".
   * 
   * @param localeStr The locale string.
   * @return The Locale version of the locale string.
   */
  static Locale localeStringToLocaleObject(String localeStr)
  {
    Locale newLocale = null;
    String language = null;
    String country = null;
    String variant = "";

    if (localeStr != null)
    {
      // StringTokenizer skips empty tokens and the parts are trimmed. So "en,US, " gives the
      // variant "", and ",US" yields only the language "US" and no country.
      StringTokenizer toker = new StringTokenizer(localeStr, ",");
      if (toker.hasMoreTokens())
      {
        // parse language
        language = toker.nextToken().trim();

        if (toker.hasMoreTokens())
        {
          // parse country
          country = toker.nextToken().trim();

          if (toker.hasMoreTokens())
          {
            // parse variant
            variant = toker.nextToken().trim();
          }
        }
      }
    }

    // Both language and country are required. Anything less returns null, and then getLocale
    // returns null.
    if (language != null && country != null)
    {
      newLocale = new Locale(language, country, variant);
    }

    return newLocale;
  }

  /**
   * Return the locale.
   * 
   * @return The locale.
   */
  public Locale getLocale()
  {
    return this.locale;
  }

  /**
   * Return the locale matching the short date format: US for M/d/yyyy, otherwise UK.
   * 
   * @return The date locale.
   */
  public Locale getDateLocale()
  {
    // M/d/yyyy maps to Locale.US and every other supported format maps to Locale.UK.
    return PATTERN_SHORT_DATE_FORMAT_MM_DD_YYYY.equals(shortDateFormat) ? Locale.US : Locale.UK;
  }

  /**
   * Return the locale in string format.
   * 
   * @return The locale in string format.
   */
  public String localeToString()
  {
    StringBuffer result = new StringBuffer();
    String language = locale.getLanguage().trim();
    String country = locale.getCountry().trim();
    String variant = locale.getVariant().trim();

    // Empty parts are written as a single space so that the output has the same three-part form
    // the parser reads, for example "en,US, ".
    result.append(StringHelper.isEmpty(language) ? " " : language).append(",");
    result.append(StringHelper.isEmpty(country) ? " " : country).append(",");
    result.append(StringHelper.isEmpty(variant) ? " " : variant);

    return result.toString();
  }

  /**
   * Convert a percentage value to a string using the appropriate number of decimal places.
   * 
   * @param percent The percentage value to display.
   * @return The formatted string.
   */
  public String convertPercentToReportString(double percent)
  {
    NumberFormat format = NumberFormat.getPercentInstance(locale);
    format.setMaximumFractionDigits(2);
    format.setMinimumFractionDigits(2);
    format.setMinimumIntegerDigits(2);
    // The input is in percent units: 12.5 becomes 0.125 and prints "12.50%" in en_US. The two
    // minimum integer digits turn 5 into "05.00%".
    return format.format(percent / 100.0);
  }

  /**
   * Round a double value to one decimal place and return a string representation of it. This is a static
   * version of the same method, making it possible to use placed where no Locale objects are needed.
   * 
   * @param number The value to round and display.
   * @param localeStr The locale string to use when formatting.
   * @param useGrouping Indicates whether or not to use the locale's thousands separator.
   * @return The formatted string.
   */
  public static String roundDoubleToOneDecimalString(double number, String localeStr, boolean useGrouping)
  {
    return (new LocaleHelper(localeStr)).roundDoubleToOneDecimalString(number, useGrouping);
  }

  /**
   * Round a double value to one decimal place and return a string representation of it. This is a static
   * version of the same method, making it possible to use placed where no Locale objects are needed.
   * 
   * @param number The value to round and display.
   * @param localeStr The locale string to use when formatting.
   * @param useGrouping Indicates whether or not to use the locale's thousands separator.
   * @return The formatted string.
   */
  public static String roundDoubleToOneDecimalString(Double number, String localeStr, boolean useGrouping)
  {
    if (number != null)
    {
      return (new LocaleHelper(localeStr)).roundDoubleToOneDecimalString(number.doubleValue(), useGrouping);
    }
    else
    {
      return null;
    }
  }

  /**
   * Round a double value to one decimal place and return a string representation of it.
   * 
   * @param number The value to round and display.
   * @param useGrouping Indicates whether or not to use the locale's thousands separator.
   * @return The formatted string.
   */
  public String roundDoubleToOneDecimalString(Double number, boolean useGrouping)
  {
    if (number == null)
    {
      return null;
    }

    return roundDoubleToOneDecimalString(number.doubleValue(), useGrouping);
  }

  /**
   * Round a double value to one decimal place and return a string representation of it.
   * 
   * @param number The value to round and display.
   * @param useGrouping Indicates whether or not to use the locale's thousands separator.
   * @return The formatted string
   */
  public String roundDoubleToOneDecimalString(double number, boolean useGrouping)
  {
    // Rounds half up before formatting, so 2.25 gives 22.5, rounds to 23 and prints "2.3".
    // NumberFormat's default half-even rounding would print "2.2". Negative halves round toward
    // positive infinity: -2.25 gives "-2.2".
    long rounded = Math.round(number * 10);
    NumberFormat format = NumberFormat.getNumberInstance(locale);
    format.setMaximumFractionDigits(1);
    format.setMinimumFractionDigits(1);
    format.setMinimumIntegerDigits(1);
    format.setGroupingUsed(useGrouping);

    return format.format(rounded / 10.0);
  }

  /**
   * Convert a double-width price value to a formatted string. The double-width value is a price value with no
   * decimal point in it. For example, to represent $543.21 you would pass 54321.
   * 
   * @param price The posted price to display.
   * @param displayZeroAsBlank If true, then zero will return as empty string.
   * @return The formatted string. Ex: $123.45.
   */
  public String convertPriceToString(Long price, boolean displayZeroAsBlank)
  {
    if (price != null)
    {
      // In test mode the argument is replaced by a fixed value, so the output no longer depends on
      // the price passed in.
      if (testMode)
      {
        price = new Long(TESTMODE_CONVERTPRICETOSTRING_VALUE);
      }

      if (displayZeroAsBlank && price.longValue() == 0)
      {
        return "";
      }

      NumberFormat format = NumberFormat.getCurrencyInstance(locale);
      // The value is in cents: 54321 prints as "$543.21" in en_US.
      return format.format(price.longValue() / 100.0);
    }

    return "";
  }

  /**
   * Format the absolute value of a long as a currency value.
   * 
   * @param value The long to format.
   * @return The formatted string (e.g., $1,234.34). If input is null, then return an empty string.
   */
  public String formatAbsolutePrice(Long value)
  {
    Long newValue = null;

    // Convert to absolute value.
    newValue = value;
    if (newValue != null)
    {
      // Prices are shown without a sign, so -54321 formats like 54321.
      newValue = new Long(Math.abs(newValue.longValue()));
    }

    return convertPriceToString(newValue, false);
  }

  /**
   * Convert a double value to a formatted string.
   * 
   * @param value The double value to display.
   * @param minIntDigits The minimum number of digits allowable to left of the decimal point.
   * @param fractionDigits The number of decimal places to display to right of the decimal point.
   * @return The formatted string.
   */
  public String convertDoubleToString(double value, int minIntDigits, int fractionDigits)
  {
    NumberFormat nf = NumberFormat.getNumberInstance(locale);

    if (testMode)
    {
      value = TESTMODE_CONVERTDOUBLETOSTRING_VALUE;
    }

    nf.setMinimumIntegerDigits(minIntDigits);
    nf.setMaximumFractionDigits(fractionDigits);
    nf.setMinimumFractionDigits(fractionDigits);

    return nf.format(value);
  }

  /**
   * Convenience method for determining validity
   * 
   * @param price The dollars and cents value
   * @return True is the parsing of the value succeeded
   */
  public boolean isValidPrice(String price)
  {
    // validatePrice returns 0 without throwing for input it treats as empty, so that input counts
    // as valid here.
    boolean result = false;

    try
    {
      this.validatePrice(price);
      result = true;
    }
    catch (ParseException pex)
    {
      result = false;
    }

    return result;
  }

  /**
   * Parse a string containing price and return it as a double-width value.
   * 
   * @param price The string representation of the price.
   * @return The double-width version of the price.
   * @throws ParseException If parsing fails.
   */
  public long validatePrice(String price) throws ParseException
  {
    return validatePrice(price, false, MAX_PRICE_AMOUNT);
  }

  public long validatePrice(String price, long maxAllowedValue) throws ParseException
  {
    return validatePrice(price, false, maxAllowedValue);
  }

  /**
   * Parse a string containing price and return it as a double-width value. This method also attempts to parse
   * "special" decimal values when importing files which do not normally have a decimal separator, e.g.
   * "_9123.45" is parsed as 123.45 instead of the standard conversion which simply looks like 9,123.45 instead.
   * 
   * @param price The string representation of the price.
   * @return The double-width version of the price.
   */
  public long validatePriceForImport(String price) throws ParseException
  {
    return validatePrice(price, true, MAX_PRICE_AMOUNT);
  }

  /**
   * Validate a price string and return it as a double-width value.
   * 
   * @param price The string representation of the price to validate.
   * @param importMode True indicates that "special" decimal values used for CSV file imports should be
   *          processed. For example, if true, "_9123.45" is parsed as 123.45 instead of the standard
   *          conversion which simply looks like 9,123.45 instead.
   * @param maxAllowedValue If the price is higher than this value, then return an exception.
   * @return The price
   */
  private long validatePrice(String price,
                             boolean importMode,
                             long maxAllowedValue)
    throws ParseException
  {
    long lPrice = 0;
    boolean foundDecimalSepertator = false;

    if (!StringHelper.isEmpty(price))
    {
      char decimalSeparator = new DecimalFormatSymbols(locale).getDecimalSeparator();

      // Strip the "_9" prefix used by imports.
      String temp = StringHelper.trimEnds(price);
      if (importMode && temp.startsWith("_9"))
      {
        temp = temp.substring(2).trim();
      }

      double dPrice = 0.0;

      // Strict validation unless importing on the US locale.
      dPrice = this.validatePriceWithLocale(temp, this.locale, importMode, !Locale.US.equals(this.locale) || !importMode);

      // Found a decimal separator is used to determine the percentage that the price is
      // formatted in
      foundDecimalSepertator = StringHelper.contains(temp, String.valueOf(decimalSeparator));

      // If we are importing and we haven't found a decimal sperater than we need to divide
      // By 100 to get US cents
      if (!foundDecimalSepertator && importMode)
      {
        dPrice = dPrice / 100;
      }

      // Convert to long.
      lPrice = Math.round(dPrice);

      // The limit is compared in cents, so the default 999999999 allows up to 9,999,999.99.
      // Passing MAX_PRICE_AMOUNT_NOT_ENCFORCED (-1) skips this check.
      if ((maxAllowedValue != MAX_PRICE_AMOUNT_NOT_ENCFORCED) && lPrice > maxAllowedValue)
      {
        throw new ParseException("Exceeded maximum price amount of " + maxAllowedValue, 0);
      }

      if (lPrice < 0)
      {
        // Throw a parse exception if the value is negative
        throw new ParseException("Negative value not allowed", 0);
      }

      // A positive amount that rounds to zero cents is rejected, for example "0.004" gives 0.4 and
      // rounds to 0.
      if (lPrice == 0 && dPrice > 0.0)
      {
        throw new ParseException("Price Value is not correct", 0);
      }
    }

    return lPrice;
  }

  private double validatePriceWithLocale(String price,
                                         Locale localeParameter,
                                         boolean removeExtraCharacters,
                                         boolean strictValidation)
    throws ParseException
  {
    String symbol = (new DecimalFormatSymbols(localeParameter)).getCurrencySymbol();
    char decimalSeparator = (new DecimalFormatSymbols(localeParameter)).getDecimalSeparator();
    char groupingSeparator = (new DecimalFormatSymbols(localeParameter)).getGroupingSeparator();

    double dPrice = 0.0;

    // changing regular spaces to &nbsp when the locale groups with &nbsp
    String stripped = price;

    // Users type a plain space, but the parser for locales that group with the no-break space
    // expects character 160. The spaces are converted before validation and parsing.
    if (groupingSeparator == SPACE_GROUPING)
    {
      stripped = StringHelper.replaceAll(stripped, " ", String.valueOf(SPACE_GROUPING));
    }

    if (removeExtraCharacters)
    {
      // Remove leading characters (unless ones required by locale).
      stripped = removeLeadingCharacters(stripped, symbol, decimalSeparator, groupingSeparator);

      // Remove all parentheses characters.
      stripped = StringHelper.removeChars(stripped, "()");
    }

    // now check the number before it is stripped of Currency Symbol to ensure it is valid
    if (strictValidation && !isValidCurrency(stripped, localeParameter))
    {
      throw new ParseException(price + " is not a valid number", 0);
    }
    else
    {

      // Remove the currency symbol.
      stripped = StringHelper.removeChars(stripped.toUpperCase(), symbol.toUpperCase());

      stripped = stripped.trim();
    }

    // Only on the lenient path. Trailing text is cut after the symbol has been removed, so a
    // suffix symbol does not stop the number early.
    if (!strictValidation && removeExtraCharacters)
    {
      stripped = removeTrailingCharacters(stripped, decimalSeparator, groupingSeparator);
    }

    if (!strictValidation && !isValidCurrency(stripped, localeParameter))
    {
      throw new ParseException(price + " is not a valid number", 0);
    }

    // Returns cents as a double, for example "1,234.5" in en_US gives 1234.5 * 100 = 123450.0.
    // Rounding to a long is left to the caller.
    dPrice = NumberFormat.getNumberInstance(localeParameter).parse(stripped).doubleValue() * 100;

    return dPrice;
  }

  /**
   * This should be used to check for valid Currencies
   * 
   * @param currency
   * @param locale
   * @return
   */
  public static boolean isValidCurrency(String currency, Locale locale)
  {

    String symbol = (new DecimalFormatSymbols(locale)).getCurrencySymbol();

    char decimalSeperator =
      (new DecimalFormatSymbols(locale)).getDecimalSeparator();
    char groupingSeperator =
      (new DecimalFormatSymbols(locale)).getGroupingSeparator();
    return isValidCurrency(currency, symbol, decimalSeperator, groupingSeperator);
  }

  /**
   * Package-visible so it can be tested with different separators.
   * 
   * @param currency
   * @param symbol
   * @param decimalSeparator
   * @param groupingSeparator
   * @return
   */
  static boolean isValidCurrency(String currency,
                                 String symbol,
                                 char decimalSeparator,
                                 char groupingSeparator)
  {
    // Scans the text once as a small state machine and stops at the first character that cannot
    // belong to an amount; the result is true only if the scan reaches the end. One '-' is allowed
    // before the digits. One currency symbol is allowed, either before the digits start or after
    // they end. Whitespace is allowed outside the digits. The grouping separators must be three
    // digits apart, and only one decimal separator is allowed. For example, with '$', '.' and ',':
    // "$1,234.56" and "$-5" are valid, while "-$5", "12,34", "1,2345", "$12$45" and "1 2" are not.
    // Empty input gives false.
    boolean result = false;
    char temp;
    boolean startedDigitsMode = false;
    boolean endedDigitsMode = false;
    int symbolCount = 0;
    boolean foundDecimalSeparator = false;
    int groupingCount = 0;
    boolean foundGroupingSeparator = false;

    boolean foundDigits = false;
    boolean isDigit = false;

    if (!StringHelper.isEmpty(currency))
    {

      currency = currency.toUpperCase();
      symbol = symbol.toUpperCase();

      /*
       * The idea here is to go through and check the characters and stop on the first bad character This method
       * will return false if an unexpecetd Character is found: Some non digit symbol is found when the non
       * digit section was already previously started ( really just if we are using a prefix currency ( EURO
       * Symbol is at the end so that won't be a problem.) Some extra grouping symbols or decmial symbols are
       * found These characters is really only examined when in the digits section.
       */
      int i = 0;
      for (i = 0; i < currency.length(); i++)
      {

        temp = currency.charAt(i);

        isDigit = Character.isDigit(temp) || isGroupingSeparator(temp, groupingSeparator) || temp == decimalSeparator;

        if (!isDigit)
        {
          // A '-' is only allowed before the digits start (rejects things like 12-3)
          if (temp == '-')
          {
            if (startedDigitsMode)
            {
              // checking for invalid charachters this is invalid so exiting
              break;
            }
            isDigit = true;
            startedDigitsMode = true;
          }
        }

        if (isDigit)
        {
          if (endedDigitsMode)
          {
            // have recently found a digt and already ended we shouldn't
            // I know after a char sequence with '-'' wouldnt' form a valid currency
            // but we don't need to worry about that here.
            break;
          }

          // It makes no sense to ever go back to false once it
          // is set to be true.
          startedDigitsMode = true;
          if (Character.isDigit(temp))
          {
            // Found some digits
            foundDigits = true;
          }

          if (temp == decimalSeparator)
          {
            // Reaching the decimal separator closes the last group, so it also needs exactly three
            // digits, as in "1,234.5". Either a second decimal separator or a short group such as
            // "1,23.5" ends the scan as invalid.
            if ((foundGroupingSeparator && groupingCount != 3) || foundDecimalSeparator)
            {
              // too many decimals or too many grouping sperators with a not matching number of
              // digits to the current grouping
              break;
            }
            foundDecimalSeparator = true;

          }
          else if (foundDecimalSeparator && (temp == SPACE_GROUPING || temp == (char) 32))
          {
            // if we have two spaces next to each other it isn't valid and will be caught on the next pass
            foundGroupingSeparator = false;

          }
          else if (isGroupingSeparator(temp, groupingSeparator))
          {
            if (foundDecimalSeparator || (foundGroupingSeparator && groupingCount != 3))
            {
              // Either a grouping spererator after a decimal or two grouping spererores with digit
              break;
            }
            foundGroupingSeparator = true;
            groupingCount = 0;

          }
          else if (foundGroupingSeparator && !foundDecimalSeparator)
          {
            groupingCount = groupingCount + 1;
          }
        }
        else
        {
          if (startedDigitsMode)
          {
            endedDigitsMode = true;
          }

          if (currency.startsWith(symbol, i))
          {
            // A symbol is only accepted when the digits have not started or have already ended.
            // Both flags are then equal. A symbol seen in the middle of the digits is rejected,
            // and so is a second symbol.
            if (symbolCount > 0 || (startedDigitsMode != endedDigitsMode))
            {
              // Either multiple symbols or
              // For a $12$45 string where we must be eding the
              // digit mode ( because of another symbol) and this ends being true agian
              break;
            }
            // Skip past the rest of the symbol
            symbolCount = symbolCount + 1;
            // Moves past the remaining characters of a multi-character symbol; the loop's own
            // increment steps past the last one. With an empty symbol this moves back one place,
            // so the same character is read again. On that second visit symbolCount is already 1
            // and the scan stops.
            i = i + (symbol.length() - 1);

          }
          else
          {

            if (!Character.isWhitespace(temp))
            {
              // Non currency start was found so not valid
              break;
            }
          }
        }
      }
      // groupingCount holds the digits seen since the last grouping separator, so it must be
      // exactly 3 when the string ends. The first group is never counted, so "12345,678" passes.
      // foundDigits rejects strings such as "$" or "-" that have no digits at all.
      result =
        (!foundGroupingSeparator || groupingCount == 3) && i == currency.length() && foundDigits;
      // If we have a group sperator we need the number of groups between each of them that is in a group to be
      // equal to 3

    }
    return result;
  }

  private static boolean isGroupingSeparator(char temp,
                                             char groupingSeperator)
  {
    return temp == groupingSeperator || ((temp == (char) 32) && groupingSeperator == (char) 160);
  }

  /**
   * Remove characters that appear at the start of a price as from the user.
   * 
   * @param price The price.
   * @param symbol The currency symbol.
   * @param decimalSeparator The decimal separator character for the current locale.
   * @param groupingSeparator The grouping (thousands) separator character for the current locale.
   * @return The price with unwanted leading characters removed.
   */
  private String removeLeadingCharacters(String price, String symbol, char decimalSeparator, char groupingSeparator)
  {
    int index = 0;

    // First, look for first valid character: 0-9, negative sign, decimal separator,
    // grouping separator, currency symbol.
    String priceUC = price.toUpperCase();
    symbol = symbol.toUpperCase();
    // Skips leading text up to the first digit, '-', separator or currency symbol. For example
    // "Price: $12.00" becomes "$12.00".
    for (; index < priceUC.length(); index++)
    {
      char ch = priceUC.charAt(index);
      if (Character.isDigit(ch) || (ch == '-') || ch == decimalSeparator || ch == groupingSeparator
          || priceUC.startsWith(symbol, index))
      {
        break;
      }
    }

    return price.substring(index);
  }

  /**
   * Remove characters that appear at the end of a price as from the user.
   * 
   * @param price The price.
   * @param decimalSeparator The decimal separator character for the current locale.
   * @param groupingSeparator The grouping (thousands) separator character for the current locale.
   * @return The price with unwanted trailing characters removed.
   */
  private String removeTrailingCharacters(String price, char decimalSeparator, char groupingSeparator)
  {
    int trimmer = 0;
    int index = 0;

    // Remove any trailing characters.
    // Scan from left to right looking for first non-digit.
    // Digits, the decimal separator, and the grouping (thousands) separator are
    // allowed, but if a decimal separator is used, then all characters after it
    // must be digits.
    String priceUC = price.toUpperCase();
    boolean foundDecimal = false;
    // Keeps the longest leading run of digits and separators, with only digits after the decimal
    // separator. "12.50abc" becomes "12.50" and "12.5.3" becomes "12.5". A leading '-' leaves an
    // empty string, which then fails validation.
    while (index < priceUC.length())
    {
      char ch = priceUC.charAt(index);
      if ((foundDecimal && !Character.isDigit(ch))
          || (!Character.isDigit(ch) && ch != decimalSeparator && ch != groupingSeparator))
      {
        break;
      }

      if (ch == decimalSeparator)
      {
        foundDecimal = true;
      }
      index++;
      trimmer = index;
    }

    return price.substring(0, trimmer);
  }

  /**
   * Format the value as currency according to the locale.
   * 
   * @param value The value.
   * @param localeStr The locale string to use for formatting.
   * @return Currency formatted according to locale.
   */
  public static String formatCurrency(Integer value, String localeStr)
  {
    return LocaleHelper.formatCurrency(new Long(value.intValue()), localeStr);
  }

  /**
   * Format the value as currency according to the locale.
   * 
   * @param value The value.
   * @param localeStr The locale string to use for formatting.
   * @return Currency formatted according to locale.
   */
  public static String formatCurrency(Long value, String localeStr)
  {
    return (new LocaleHelper(localeStr)).convertPriceToString(value, false);
  }

  /**
   * Format the given value as an integer with commas for thousands.
   * 
   * @param value The value to format.
   * @param localeStr The locale string to use for formatting.
   * @return The value formatted as an integer with commas.
   */
  public static String formatCommatize(Integer value, String localeStr)
  {
    return LocaleHelper.formatCommatize(value, localeStr, false);
  }

  /**
   * Format the given value as an integer with commas for thousands.
   * 
   * @param value The value to format.
   * @param localeStr The locale string to use for formatting.
   * @param displayZeroAsBlank If true, then zero will return as empty string.
   * @return The value formatted as an integer with commas.
   */
  public static String formatCommatize(Long value, String localeStr, boolean displayZeroAsBlank)
  {
    // A null value is formatted as 0, so it becomes "0", or "" when displayZeroAsBlank is set.
    // formatCommatizeWithNullAsBlank returns "" for null instead.
    if (value == null)
    {
      value = new Long(0);
    }
    return LocaleHelper.formatCommatize(value.longValue(), localeStr, displayZeroAsBlank);
  }

  /**
   * Format the given value as an integer with commas for thousands. If null value then return an empty string.
   * 
   * @param value The value to format.
   * @param localeStr The locale string to use for formatting.
   * @return The value formatted as an integer with commas.
   */
  public static String formatCommatizeWithNullAsBlank(Long value, String localeStr)
  {
    if (value != null)
    {
      return LocaleHelper.formatCommatize(value, localeStr);
    }
    else
    {
      return "";
    }
  }

  /**
   * Format the given value as an integer with commas for thousands.
   * 
   * @param value The value to format.
   * @param localeStr The locale string to use for formatting.
   * @param displayZeroAsBlank If true, then zero will return as empty string.
   * @return The value formatted as an integer with commas.
   */
  public static String formatCommatize(Integer value, String localeStr, boolean displayZeroAsBlank)
  {
    if (value == null)
    {
      value = new Integer(0);
    }
    return LocaleHelper.formatCommatize(value.longValue(), localeStr, displayZeroAsBlank);
  }

  /**
   * Format the given value as an integer with commas for thousands.
   * 
   * @param value The value to format.
   * @param localeStr The locale string to use for formatting.
   * @param displayZeroAsBlank If true, then zero will return as empty string.
   * @return The value formatted as an integer with commas.
   */
  private static String formatCommatize(long value,
                                        String localeStr,
                                        boolean displayZeroAsBlank)
  {
    if (displayZeroAsBlank && value == 0)
    {
      return "";
    }
    return (new LocaleHelper(localeStr)).commatize(value);
  }

  /**
   * Format the given value as an integer with commas for thousands.
   * 
   * @param value The value to format.
   * @param localeStr The locale string to use for formatting.
   * @return The value formatted as an integer with commas.
   */
  public static String formatCommatize(Long value, String localeStr)
  {
    return LocaleHelper.formatCommatize(value, localeStr, false);
  }

  /**
   * Convert an integer value to a string with commas for thousands.
   * 
   * @param number The value to format.
   * @return The value formatted with commas as a string.
   */
  public String commatize(Long number)
  {
    if (number != null)
    {
      return commatize(number.longValue());
    }
    else
    {
      // A null value is shown as "0" rather than an empty string.
      return "0";
    }
  }

  /**
   * Convert a long integer value to a string with commas for thousands.
   * 
   * @param number The value to format.
   * @return The value formatted with commas as a string.
   */
  public String commatize(long number)
  {
    StringBuffer result = new StringBuffer(64);
    NumberFormat format = NumberFormat.getIntegerInstance(locale);

    if (testMode)
    {
      number = TESTMODE_COMMATIZE_VALUE;
    }

    if (number < 0)
    {
      // Negative values are shown in parentheses instead of with a sign, for example -1234 gives
      // "(1,234)".
      result.append("(").append(format.format(Math.abs(number))).append(")");
    }
    else
    {
      result.append(format.format(number));
    }

    return result.toString();
  }

  /**
   * Format a double as a percent value.
   * 
   * @param value The value.
   * @param localeStr The locale string to use for formatting.
   * @return The formatted string.
   */
  public static String formatPercent(double value, String localeStr)
  {
    return (new LocaleHelper(localeStr)).convertPercentToReportString(value);
  }

  public String convertToString_ShortDate(Date date,
                                          boolean includeTime)
  {
    // date is dereferenced here, so null throws a NullPointerException.
    return convertToString_ShortDate(new Timestamp(date.getTime()), includeTime);
  }

  public String convertToString_ShortDate(Timestamp date,
                                          boolean includeTime)
  {
    return convertToString(date, shortDateFormat, includeTime);
  }

  public Timestamp convertToDateNoThrow_ShortDate(String date,
                                                  boolean allowEmpty,
                                                  boolean includeTime)
  {
    Timestamp ts = null;
    try
    {
      ts = convertToDate_ShortDate(date, allowEmpty, includeTime, true);
    }
    catch (ConvertException ex)
    {
      // ignore exception
    }
    return ts;
  }

  /**
   * Convert a string in the short date format to a date. If the date is empty and empty values are allowed then
   * a null date is returned. If the date given cannot be parsed properly, then a ConvertException is thrown.
   * 
   * @param date The string that represents the date.
   * @param allowEmpty If true, then an empty date will not throw an exception.
   * @param includeTime If the time should be included.
   * @param allow2DigitYear Allow 2 digit years to be used.
   * @return The parsed date.
   */
  public Timestamp convertToDate_ShortDate(String date,
                                           boolean allowEmpty,
                                           boolean includeTime,
                                           boolean allow2DigitYear)
    throws ConvertException
  {
    return convertToDate(date, getShortDateFormat(includeTime), allowEmpty, allow2DigitYear);
  }

  /**
   * Return the short date format defined by the setting
   * 
   * @return
   */
  public String getShortDateFormat(boolean includeTime)
  {
    // For example "M/d/yyyy h:mm a" when the time is included.
    return shortDateFormat + (includeTime ? " " + PATTERN_TIME_FORMAT : "");
  }

  /**
   * Overrides the short date format. Intended for testing only.
   * 
   * @param shortDateFormat The short date format.
   */
  public void setShortDateFormat_TestingOnly(String shortDateFormat)
  {
    this.shortDateFormat = shortDateFormat;
  }

  /**
   * Exception that provides a field code for reporting.
   */
  public static class ConvertException
    extends Exception
  {
    private static final long serialVersionUID = 1L;

    /** The field code */
    private int errorCode;

    /**
     * Constructor.
     * 
     * @param message The human-readable exception message.
     * @param errorCode The error code.
     */
    public ConvertException(String message, int errorCode)
    {
      super(message);
      this.errorCode = errorCode;
    }

    /**
     * Constructor.
     * 
     * @param message The human-readable exception message.
     * @param errorCode The error code.
     * @param rootCause The root cause of the exception.
     */
    public ConvertException(String message, int errorCode, Throwable rootCause)
    {
      super(message, rootCause);
      this.errorCode = errorCode;
    }

    /**
     * Retrieve the error code.
     * 
     * @return The error code.
     */
    public int getErrorCode()
    {
      return this.errorCode;
    }
  }

  public String getSQLDateColumnAsString_ShortDate(String columnName,
                                                   boolean includeTime)
  {
    String datePart = "";
    String timePart = "";

    int sqlConverstionType = getShortDateSQLConversionType();

    // Only the two conversion types registered in SHORT_DATE_FORMATS produce a date part; any
    // other value leaves the date part empty.
    if (sqlConverstionType == SHORT_DATE_SQL_FORMAT_MM_DD_YY)
    {
      datePart =
         "CAST(DATEPART(month, COLUMN_NAME) AS NVARCHAR) + '/' + CAST(DATEPART(day, COLUMN_NAME) AS NVARCHAR) + '/' + CAST(DATEPART(year, COLUMN_NAME) AS NVARCHAR)\r\n";
    }
    else if (sqlConverstionType == SHORT_DATE_SQL_FORMAT_DD_MM_YY)
    {
      datePart =
         "CAST(DATEPART(day, COLUMN_NAME) AS NVARCHAR) + '/' + CAST(DATEPART(month, COLUMN_NAME) AS NVARCHAR) + '/' + CAST(DATEPART(year, COLUMN_NAME) AS NVARCHAR)\r\n";
    }

    if (includeTime)
    {
      // Time is omitted when it is 23:59:59
      timePart =
         "+ CASE \r\n" +
    		 "  WHEN \r\n" +
    		 "    (DATEPART(hour, COLUMN_NAME) <> 23 OR \r\n" +
    		 "     DATEPART(minute, COLUMN_NAME) <> 59 OR \r\n" +
    		 "     DATEPART(second, COLUMN_NAME) <> 59\r\n" +
    		 "     )THEN\r\n" +
         "        ' ' +\r\n" +
        "        CASE \r\n" +
         "          WHEN DATEPART(hour, COLUMN_NAME) = 0  THEN '12'\r\n" +
         "          WHEN DATEPART(hour, COLUMN_NAME) BETWEEN 1 AND 11 THEN CAST(DATEPART(hour, COLUMN_NAME) AS NVARCHAR)\r\n" +
         "          WHEN DATEPART(hour, COLUMN_NAME) = 12 THEN '12'\r\n" +
         "          ELSE CAST(DATEPART(hour, COLUMN_NAME) - 12 AS NVARCHAR)\r\n" +
         "        END\r\n" +
         "        + ':' + \r\n" +
         "        CASE \r\n" +
         "           WHEN DATEPART(minute, COLUMN_NAME) < 10 THEN '0'\r\n" +
         "           ELSE ''\r\n" +
         "        END \r\n" +
         "        + CAST(DATEPART(minute, COLUMN_NAME) AS NVARCHAR) +\r\n" +
         "       \r\n " +
      		 "        \r\n" +
         "        CASE \r\n" +
      		 "          WHEN DATEPART(hour, COLUMN_NAME) BETWEEN 0 AND 11 THEN ' AM'\r\n" +
      		 "          ELSE ' PM'\r\n" +
      		 "        END\r\n" +
         "   \r\n" +
         "   ELSE ''\r\n" +
         "   END\r\n";
    }

    String result = "(\r\n" + datePart + timePart + ")\r\n";

    // Every COLUMN_NAME placeholder is replaced. columnName is used as a regex replacement string,
    // where '$' and '\' have special meaning.
    return result.replaceAll("COLUMN_NAME", columnName);
  }

  private String convertToString(Calendar cal,
                                 String pattern,
                                 boolean includeTime)
  {
    String result = "";

    if (cal != null)
    {
      // A time of exactly 23:59:59 is treated as "no time" and is left out. The SQL built in
      // getSQLDateColumnAsString_ShortDate applies the same rule, so both outputs agree.
      if ((includeTime) &&
          (cal.get(Calendar.HOUR_OF_DAY) != 23 || cal.get(Calendar.MINUTE) != 59 || cal.get(Calendar.SECOND) != 59))
      {
        pattern += (" " + PATTERN_TIME_FORMAT);
      }

      DateFormat dateFormat = new SimpleDateFormat(pattern);
      result = dateFormat.format(cal.getTime());
    }

    return result;
  }

  public static String convertToString(Timestamp timestamp,
                                       String pattern,
                                       boolean includeTime)
  {
    String result = "";

    if (timestamp != null)
    {
      result = convertToString(timestamp.getTime(), pattern, includeTime, false);
    }

    return result;
  }

  public static String convertToString(Date date,
                                       String pattern,
                                       boolean includeTime,
                                       boolean includeTimeZone)
  {
    if (date != null)
    {
      return convertToString(date.getTime(), pattern, includeTime, includeTimeZone);
    }
    else
    {
      return "";
    }
  }

  public static String convertToString(Timestamp timestamp,
                                       String pattern,
                                       boolean includeTime,
                                       boolean includeTimeZone)
  {
    if (timestamp != null)
    {
      return convertToString(timestamp.getTime(), pattern, includeTime, includeTimeZone);
    }
    else
    {
      return "";
    }
  }

  /**
   * @param date The date to get string format of.
   * @param pattern The pattern to create the date in.
   * @param includeTime Include the time unless it is 23:59:59.
   * @param includeTimeZone
   * @return The string date.
   */
  public static String convertToString(long date,
                                       String pattern,
                                       boolean includeTime,
                                       boolean includeTimeZone)
  {
    String result = "";

    // Build a string.
    Date theDate = new Date(date);
    if (pattern != null)
    {
      if (includeTime)
      {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(date);
        // The hour is read in the JVM default time zone. SimpleDateFormat also uses the JVM
        // default locale, not this helper's locale, for month and day names.
        if (cal.get(Calendar.HOUR_OF_DAY) != 23 || cal.get(Calendar.MINUTE) != 59 || cal.get(Calendar.SECOND) != 59)
        {
          pattern += (" " + PATTERN_TIME_FORMAT);
        }
      }

      if (includeTimeZone)
      {
        pattern += (" " + PATTERN_TIMEZONE_FORMAT);
      }

      DateFormat dateFormat = new SimpleDateFormat(pattern);
      result = dateFormat.format(theDate);
    }

    return result;
  }

  private Timestamp convertToDate(String date,
                                  String pattern,
                                  boolean allowEmpty, 
                                  boolean allow2DigitYear)
    throws ConvertException
  {
    Timestamp result = null;

    if (!StringHelper.isEmpty(date))
    {
      // Dashes are accepted as date separators, so "3-4-2020" parses under "M/d/yyyy".
      date = date.replaceAll("-", "/");
      result = convertToDate(pattern, date);
      // Under a "yyyy" pattern, a typed two-digit year parses literally, so "3/4/20" gives year
      // 20. The retry with "yy" lets SimpleDateFormat place it within its century window, giving
      // 2020. Without allow2DigitYear such a date is treated as invalid.
      if (result == null || TimestampHelper.getYear(result) < 100)
      {
        if (!allow2DigitYear)
        {
          result = null;
        }
        else
        {
          if(pattern.contains(PATTERN_YEAR_4DIGIT_FORMAT))
          {
            result = convertToDate(pattern.replace(PATTERN_YEAR_4DIGIT_FORMAT, "yy"), date); 
          }
        }
      }

      if (result == null)
      {
        throw new ConvertException("Date field is invalid. Date: " + date + " pattern: " + pattern, LocaleHelper.ERROR_CODE_FIELD_WAS_INVALID);
      }

      // Ensure that the date falls within the range for MSSQL Server. Note: that this would be
      // caught when attempting to store it into the database anyways, but let's prevent the user
      // from entering the date in the first place.
      if (result.before(TimestampHelper.EARLIEST_MSSQL_SERVER_DATE) || result.after(TimestampHelper.LATEST_MSSQL_SERVER_DATE))
      {
        throw new ConvertException("Date field is outside allowed range", LocaleHelper.ERROR_CODE_FIELD_OUTSIDE_ALLOWED_RANGE);
      }
    }
    else if (!allowEmpty)
    {
      throw new ConvertException("Date field is not allowed to be empty or null", LocaleHelper.ERROR_CODE_FIELD_WAS_EMPTY);
    }

    return result;
  }

  /**
   * @param pattern The pattern of the date
   * @param date The date
   * @return The parsed date, or null if it does not match the whole pattern
   */
  private Timestamp convertToDate(String pattern, String date)
  {
    Timestamp result = null;

    DateFormat dateFormat = new SimpleDateFormat(pattern);
    // Non-lenient parsing rejects dates that do not exist, such as 2/30/2020. The ParsePosition
    // check rejects trailing text, such as "1/2/2020xyz", which parse would otherwise ignore.
    dateFormat.setLenient(false);

    // Parse the date; the whole string must be consumed.
    ParsePosition pos = new ParsePosition(0);
    Date parsedDate = dateFormat.parse(date, pos);
    if (parsedDate != null && pos.getIndex() == date.length())
    {
      result = new Timestamp(parsedDate.getTime());
    }

    return result;
  }

  /**
   * String format for time
   */
  public String convertToString_TimeOnly(Timestamp date)
  {
    return convertToString(date, PATTERN_TIME_FORMAT, false);
  }

  /**
   * Parse a time string, returning null if it cannot be parsed.
   */
  public Timestamp convertToDateNoThrow_TimeOnly(String date, boolean allowEmpty)
  {
    Timestamp ts = null;
    try
    {
      ts = convertToDate_TimeOnly(date, allowEmpty);
    }
    catch (ConvertException ex)
    {
      // ignore exception
    }
    return ts;
  }

  /**
   * Parse a time string.
   * 
   * @param date The time string (h:mm a)
   * @param allowEmpty boolean True will not throw an exception for an empty or null date value
   * @return The parsed time
   */
  public Timestamp convertToDate_TimeOnly(String date, boolean allowEmpty)
    throws ConvertException
  {
    // SimpleDateFormat fills in the date part of a time-only value from its epoch default.
    return convertToDate(date, PATTERN_TIME_FORMAT, allowEmpty, false);
  }

  /**
   * String format for Calendar year
   */
  public String getYear(Timestamp date)
  {
    return convertToString(date, PATTERN_YEAR_4DIGIT_FORMAT, false);
  }

  /**
   * Return the name of the day of the week, optionally pluralized.
   */
  public String getDayOfWeek(Timestamp date,
                             boolean makePlural)
  {
    // The quoted 's' is a literal suffix, so "Monday" becomes "Mondays".
    return convertToString(date, PATTERN_DAY_OF_WEEK + (makePlural ? "'s'" : ""), false);
  }

  /**
   * Return the name of the day of the week, optionally pluralized.
   */
  public String getDayOfWeek(Calendar cal,
                             boolean makePlural)
  {
    return convertToString(cal, PATTERN_DAY_OF_WEEK + (makePlural ? "'s'" : ""), false);
  }

  /**
   * Pattern for the time
   */
  public String getTimeFormat()
  {
    return PATTERN_TIME_FORMAT;
  }

  /**
   * Return the SQL conversion type for the current short date format.
   * 
   * @return the integer that represets the SQL conversion type
   */
  public int getShortDateSQLConversionType()
  {
    // Returns null and throws here if shortDateFormat was set, through
    // setShortDateFormat_TestingOnly, to a pattern not in SHORT_DATE_FORMATS.
    SupportedType type = SHORT_DATE_FORMATS.get(this.shortDateFormat);
    return type.getSQLConversionType();
  }

  public List<StringStringLookup> getShortDateFormatsForComboBox()
  {
    List<StringStringLookup> result = new ArrayList<StringStringLookup>();
    // TreeMap orders by pattern, and 'M' sorts before 'd'. So M/d/yyyy is listed first.
    Iterator<SupportedType> itr = SHORT_DATE_FORMATS.values().iterator();

    while (itr.hasNext())
    {
      SupportedType type = itr.next();
      result.add(type.getStringStringLookup());
    }

    return result;
  }

  public static final class SupportedType
    implements Serializable, Comparable<Object>
  {
    private static final long serialVersionUID = 1L;
    String pattern;
    String displayPattern;
    int sqlConversionType;

    /**
     * @param pattern
     * @param displayPattern
     * @param sqlConversionType
     */
    public SupportedType(String pattern, String displayPattern, int sqlConversionType)
    {
      this.pattern = pattern;
      this.displayPattern = displayPattern;
      this.sqlConversionType = sqlConversionType;
    }

    @Override
    public int compareTo(Object obj)
    {
      // Orders by pattern only; any other argument type throws ClassCastException.
      return this.pattern.compareTo(((SupportedType) obj).pattern);
    }

    public StringStringLookup getStringStringLookup()
    {
      return new StringStringLookup(this.pattern, this.displayPattern);
    }

    public int getSQLConversionType()
    {
      return this.sqlConversionType;
    }
  }

  private static final String[] SUPPORTED_LOCALES = new String[] {
    LOCALE_CATALAN_SPAIN,
    LOCALE_DUTCH_BELGIUM,
    LOCALE_DUTCH_NETHERLANDS,
    LOCALE_ENGLISH_AUSTRALIA,
    LOCALE_ENGLISH_CANADA,
    LOCALE_ENGLISH_IRELAND,
    LOCALE_ENGLISH_UNITEDSTATES,
    LOCALE_FINNISH_FINLAND,
    LOCALE_FRENCH_BELGIUM,
    LOCALE_FRENCH_CANADA,
    LOCALE_FRENCH_FRANCE,
    LOCALE_FRENCH_LUXEMBOURG,
    LOCALE_GERMAN_AUSTRIA,
    LOCALE_GERMAN_GERMANY,
    LOCALE_GERMAN_LUXEMBOURG,
    LOCALE_ITALIAN_ITALY,
    LOCALE_PORTUGESE_PORTUGAL,
    LOCALE_SPANISH_ARGENTINA,
    LOCALE_SPANISH_MEXICO,
    LOCALE_SPANISH_SPAIN,
    LOCALE_TURKISH_TURKEY };

  public static List<StringStringLookup> getDestinyLocalesForComboBox()
  {
    List<StringStringLookup> result = new ArrayList<StringStringLookup>();
    for (int index = 0; index < SUPPORTED_LOCALES.length; index++)
    {
      LocaleHelper helper = new LocaleHelper(SUPPORTED_LOCALES[index]);
      Locale locale = helper.getLocale();
      // The label is the display name in the JVM default locale; the value is the locale string
      // that the constructor accepts.
      result.add(new StringStringLookup(SUPPORTED_LOCALES[index], locale.getDisplayName()));
    }

    return result;
  }

  /**
   * Resets the System Properties for Locale and Short Date Format
   * 
   * @param localeString
   * @param shortDateFormat
   */
  public static void setAllDestinyLocaleSystemProperties(String localeString,
                                                         String shortDateFormat)
  {

    System.setProperty(SYS_PROP_KEY_CURRENT_LOCALE_SHORT_DATE_FORMAT, shortDateFormat);
    System.setProperty(SYS_PROP_KEY_CURRENT_LOCALE, localeString);
  }

  /**
   * This will return the cents amount as a plain decimal value with two fraction digits, e.g. 1234.50.
   * 
   * @param value the amount in cents as a Long
   * @returns the value without currency symbol or grouping separator, or an empty string for null.
   */
  public static String formatCurrencyForExport(Long value)
  {
    String returnedPrice = "";

    if (value != null)
    {
      // The symbols come from the JVM default locale, not this helper's locale. There is no
      // grouping: 123450 gives "1234.50" and -5 gives "-0.05".
      DecimalFormat format = new DecimalFormat("#0.00");
      returnedPrice = format.format(value.longValue() / 100.0);
    }

    return returnedPrice;
  }

  /**
   * Return the date in the format of yyyy-MM-dd with no time zone.
   * 
   * @param value
   * @return
   */
  public static String formatDateForExport(Timestamp value)
  {
    String result = "";
    if (value != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_YEAR_4DIGIT_FORMAT + "-MM-dd");
      result = sdf.format(value);
    }
    return result;
  }

  /**
   * Return the date in the format yyyyMMdd, e.g.: 20111017
   * 
   * @param value
   * @return
   */
  public static String formatDateForURL(Timestamp value)
  {
    String result = "";
    if (value != null)
    {
      SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_YEAR_4DIGIT_FORMAT + "MMdd");
      result = sdf.format(value);
    }
    return result;
  }

  /**
   * This method uses the Locale to parse the number into a Long. If the parsed result is not a Long, a
   * ParseException is thrown. If the string is not a valid number at all, a ParseException is thrown as well.
   * 
   * @param number
   * @return
   */
  public Long parseLongFromString(String number)
    throws ParseException
  {
    char decimalSeperator = (new DecimalFormatSymbols(locale)).getDecimalSeparator();
    char groupingSeperator = (new DecimalFormatSymbols(locale)).getGroupingSeparator();

    // The symbol passed here is empty, so every character after the first position that is not a
    // digit or separator falls into the symbol branch and is rejected on its second visit. Plain
    // numbers like "1,234" or "-12" pass.
    if (isValidCurrency(number, "", decimalSeperator, groupingSeperator))
    {
      Number num = NumberFormat.getInstance(locale).parse(number);
      // NumberFormat returns a Long for whole values that fit in a long and a Double otherwise, so
      // "1.5" is rejected here.
      if (num instanceof Long)
      {
        return (Long) num;
      }
      else
      {
        throw new ParseException(number + " is not a properly formatted Long.", 0);
      }
    }
    else
    {
      throw new ParseException(number + " is not a properly formatted number.", 0);
    }
  }

  /**
   * This method uses the Locale to parse the number into a Double. If the parsed result is not a Double or a Long, a
   * ParseException is thrown. If the string is not a valid number at all, a ParseException is thrown as well.
   * 
   * @param number
   * @return
   */
  public Double parseDoubleFromString(String number)
    throws ParseException
  {
    char decimalSeperator = (new DecimalFormatSymbols(locale)).getDecimalSeparator();
    char groupingSeperator = (new DecimalFormatSymbols(locale)).getGroupingSeparator();

    if (isValidCurrency(number, "", decimalSeperator, groupingSeperator))
    {
      Number num = NumberFormat.getInstance(locale).parse(number);
      if (num instanceof Double || num instanceof Long)
      {
        return Double.valueOf(num.doubleValue());
      }
      else
      {
        throw new ParseException(number + " is not a properly formatted Double.", 0);
      }
    }
    else
    {
      throw new ParseException(number + " is not a properly formatted number.", 0);
    }
  }

  public String getCurrentLocaleString()
  {
    return this.currentLocale;
  }

  public String getCurrencyCode()
  {
    Currency c = Currency.getInstance(this.getLocale());
    // Throws if the locale has no currency. For en_US this gives "$ USD".
    return c.getSymbol(this.getLocale()) + " " + c.getCurrencyCode();
  }
}
