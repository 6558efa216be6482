/*
 * Converts between values and locale-specific text for a fixed set of region keys such as "en,US,
 * ". It covers dates, times, plain numbers, percentages and currency amounts held as integer minor
 * units. A static table maps each key to date, time and number patterns. setCurrentLocale looks a
 * key up, copies its patterns into the instance, builds the Locale and compiles the currency
 * regexes, so it must run before any format or parse call; each factory does this. Formatting
 * applies those patterns to JDK formatters built for the Locale, while parsing feeds the integer
 * part of input through a right-to-left state machine and scales a separately parsed fraction.
 * Static helpers also resolve localized resource paths from the preferred language, the
 * supported-language mask and system properties.
 */
package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.LanguageContext;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocaleHelper implements Serializable 
{

	public static final long serialVersionUID = -3687477594052926252L;

	/**
	 * Read once at class load from the LOCALE_HELPER_IMAGE_VERSION system property, defaulting to
	 * 3. getLocalizedImagePath appends it to every image URL, so changing the property changes
	 * each URL.
	 */
	private final static Integer cacheVersion = Integer.getInteger("LOCALE_HELPER_IMAGE_VERSION", 3);
	
	/**
	 * Internal language codes carried by PreferredLanguage.
	 * getLanguageIdentiferForLocalizedResources switches on them, so each must stay distinct.
	 */
	private static final int LANGUAGE_CODE_ENGLISH = 0;
	private static final int LANGUAGE_CODE_SPANISH = 1;
	private static final int LANGUAGE_CODE_FRENCH = 2;
    private static final int LANGUAGE_CODE_ARABIC = 3;

	/**
	 * Two-letter identifiers used as the language folder name in the resource and image paths
	 * built below.
	 */
	public static final String LANGUAGE_IDENTIFIER_ARABIC = "ar";
	
	public static final String LANGUAGE_IDENTIFIER_ENGLISH = "en";

	public static final String LANGUAGE_IDENTIFIER_FRENCH = "fr";
	
	public static final String LANGUAGE_IDENTIFIER_SPANISH = "es";
	
	/**
	 * Bit flags tested against supportedLanguagesMask. Each language has its own bit (1, 2, 4, 8),
	 * so they combine with |; for example 5 enables English and French.
	 */
	public static final int SUPPORTED_LANGUAGE_MASK_ARABIC = 8;
	
	public static final int SUPPORTED_LANGUAGE_MASK_ENGLISH = 1;
	
	public static final int SUPPORTED_LANGUAGE_MASK_FRENCH = 4;
	
	public static final int SUPPORTED_LANGUAGE_MASK_SPANISH = 0x00000002;
	
	public static final String WEB_PAGE_DIRECTIONALITY_RIGHT_TO_LEFT = "rtl";
	
	public static final String WEB_PAGE_DIRECTIONALITY_LEFT_TO_RIGHT = "ltr";
	
	/**
	 * Region keys have the form language,country,variant, and the trailing ", " gives an empty
	 * variant after trimming. The exact string, trailing space included, is the key into
	 * FORMAT_PATTERNS, so callers must pass it verbatim.
	 */
	public static final String LOCALE_ENGLISH_UNITEDSTATES = "en,US, ";
	
	public static final String LOCALE_CATALAN_SPAIN = "ca,ES, ";
	public static final String LOCALE_DUTCH_BELGIUM = "nl,BE, ";
	public static final String LOCALE_DUTCH_NETHERLANDS = "nl,NL, ";
	public static final String LOCALE_ENGLISH_AUSTRALIA = "en,AU, ";
	public static final String LOCALE_ENGLISH_CANADA = "en,CA, ";
	public static final String LOCALE_ENGLISH_IRELAND = "en,IE, ";
	public static final String LOCALE_ENGLISH_UNITED_KINGDOM = "en,GB, ";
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
	public static final String LOCALE_ARABIC_BAHRAIN = "ar,BH, ";
	public static final String LOCALE_ARABIC_JORDAN = "ar,JO, ";
	public static final String LOCALE_ARABIC_KUWAIT = "ar,KW, ";
	public static final String LOCALE_ARABIC_LEBANON = "ar,LB, ";
	public static final String LOCALE_ARABIC_OMAN = "ar,OM, ";
	public static final String LOCALE_ARABIC_QATAR = "ar,QA, ";
	public static final String LOCALE_ARABIC_SAUDI_ARABIA = "ar,SA, ";
	public static final String LOCALE_ARABIC_UNITED_ARAB_EMIRATES = "ar,AE, ";
	public static final String LOCALE_ARABIC_YEMEN = "ar,YE, ";
	
	/**
	 * The region key last applied by setCurrentLocale. The next call compares against it, so
	 * repeating the same key skips the reload.
	 */
	private String  currentLocale;
	
	/**
	 * Pairs each language with its internal code and folder identifier. Declaration order differs
	 * from code order, so compare with getCode rather than ordinal.
	 */
	public enum PreferredLanguage 
	{
		ARABIC(LANGUAGE_CODE_ARABIC, LANGUAGE_IDENTIFIER_ARABIC), 
		ENGLISH(LANGUAGE_CODE_ENGLISH, LANGUAGE_IDENTIFIER_ENGLISH), 
		FRENCH(LANGUAGE_CODE_FRENCH, LANGUAGE_IDENTIFIER_FRENCH), 
		SPANISH(LANGUAGE_CODE_SPANISH, LANGUAGE_IDENTIFIER_SPANISH);
		
		private int code;
		private String identifier;
		
		private PreferredLanguage(int code, String identifier) 
		{
			this.code = code;
			this.identifier = identifier;
		}
		
		public int getCode() 
		{
			return code;
		}

		public String getIdentifer()
		{
			return identifier;
		}
	}

	/**
	 * Defaults for a new instance, which every factory overwrites. The mask only matters in the
	 * international product, where a language whose bit is missing falls back to English
	 * resources.
	 */
	private PreferredLanguage preferredLanguage = PreferredLanguage.ENGLISH;
	private int supportedLanguagesMask = SUPPORTED_LANGUAGE_MASK_ENGLISH;
	/**
	 * Currency code used when parsing with PARSE_CURRENCY_OPTION_ALLOW_FINE_UNIT_ONLY. The
	 * factories set it either to USD or to the region's own currency.
	 */
	private String fineCurrencyCharacterCode;
	/**
	 * This field and the pattern fields below are derived from the region key by setCurrentLocale
	 * and stay null until it runs. Every formatter and parser reads them.
	 */
	private Locale locale;
	private String datePattern;
	private String datePattern_MonthAndYearOnly;
	private String timePattern;
	private String timePatternWithTimeZone;
	private String numberPattern;
	/**
	 * True when a negative number carries its sign before the digits. impl_parseNumber uses it to
	 * decide whether the locale's minus sign is accepted at the left end or the right end.
	 */
	private boolean minusSignOnLeft;
	
	private static final boolean MINUS_SIGN_ON_LEFT = true;
	private static final boolean MINUS_SIGN_ON_RIGHT = false;
	
	/**
	 * Immutable bundle of the per-region patterns stored as the values of FORMAT_PATTERNS.
	 */
	private static final class DestinyFormatPatterns implements Serializable, Comparable
	{
		private static final long serialVersionUID = 1L;
		
		public DestinyFormatPatterns(String datePattern, String timePattern, String timePatternWithTimeZone, String numberPattern, boolean minusSignOnLeft, String datePattern_MonthAndYearOnly)
		{
			this.datePattern = datePattern;
			this.timePattern = timePattern;
			this.timePatternWithTimeZone = timePatternWithTimeZone;
			this.numberPattern = numberPattern;
			this.minusSignOnLeft = minusSignOnLeft;
			this.datePattern_MonthAndYearOnly = datePattern_MonthAndYearOnly;
		}
		
		/**
		 * Compares field by field: date pattern, time pattern, time with zone, number pattern,
		 * sign side, then month-year pattern, and the first difference decides. Right-side sign
		 * (false maps to 0) sorts before left-side. A null field in either operand throws
		 * NullPointerException.
		 */
		public int compareTo(Object obj)
		{
			int result = datePattern.compareTo(((DestinyFormatPatterns) obj).datePattern);
			if (result == 0)
			{
				result = timePattern.compareTo(((DestinyFormatPatterns) obj).timePattern);
			}
			if (result == 0)
			{
				result = timePatternWithTimeZone.compareTo(((DestinyFormatPatterns) obj).timePatternWithTimeZone);
			}
			if (result == 0)
			{
				result = numberPattern.compareTo(((DestinyFormatPatterns) obj).numberPattern);
			}
			if (result == 0)
			{
				Long lhs = minusSignOnLeft ? Long.valueOf(1L) : Long.valueOf(0L);
				Long rhs = ((DestinyFormatPatterns) obj).minusSignOnLeft ? Long.valueOf(1L) : Long.valueOf(0L);
				result = lhs.compareTo(rhs);
			}
			if (result == 0)
			{
				result = datePattern_MonthAndYearOnly.compareTo(((DestinyFormatPatterns) obj).datePattern_MonthAndYearOnly);
			}
			
			return result;
		}
		
        public String getDatePattern()
        {
	        return datePattern;
        }
		
        public String getTimePattern()
        {
	        return timePattern;
        }
		
        public String getTimePatternWithTimeZone()
        {
	        return timePatternWithTimeZone;
        }
		
        public String getNumberPattern()
        {
	        return numberPattern;
        }
		
        public boolean isMinusSignOnLeft()
        {
	        return minusSignOnLeft;
        }

        
        public String getDatePattern_MonthAndYearOnly()
        {
        	return datePattern_MonthAndYearOnly;
        }
		
		private String datePattern;
		private String timePattern;
		private String timePatternWithTimeZone;
		private String numberPattern;
		private boolean minusSignOnLeft;
		private String datePattern_MonthAndYearOnly;
	};
	
	/**
	 * Raw TreeMap from region key to DestinyFormatPatterns, filled once in the static block below.
	 * setCurrentLocale dereferences the lookup result, so only keys present here may be applied.
	 */
	static final Map FORMAT_PATTERNS;
	
	/**
	 * Divisors that turn a stored amount in minor units into major units; for example 12345 / 100
	 * = 123.45.
	 */
	private static final BigDecimal CURRENCY_DIVISOR_TWO_DECIMAL_PLACES = new BigDecimal(100L);
	private static final BigDecimal CURRENCY_DIVISOR_THREE_DECIMAL_PLACES = new BigDecimal(1000L);
	private static final BigDecimal CURRENCY_DIVISOR_NO_DECIMAL_PLACES = new BigDecimal(1L);
	
	static 
	{
		FORMAT_PATTERNS = new TreeMap();
		
		// Arabic regions use a 12-hour clock with the zone printed first. They put the minus sign
		// after the number, both in the negative subpattern and through minusSignOnLeft = false,
		// which the parser honours.
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_BAHRAIN    ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_JORDAN     ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_KUWAIT     ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_LEBANON    ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_OMAN       ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_QATAR      ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_SAUDI_ARABIA     ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_UNITED_ARAB_EMIRATES    ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ARABIC_YEMEN     ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "hh:mm a", "z hh:mm a", "#,##0.###;#,##0.###-", false /* minusSignOnLeft */, "MM/yyyy"));
		// The remaining regions put the minus sign first. For en-US and fr-CA the number pattern
		// instead wraps negatives in parentheses, which only affects formatting, since parsing
		// reads the minus sign as minusSignOnLeft directs.
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_CATALAN_SPAIN    ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "HH:mm" , "HH:mm z"   ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_DUTCH_BELGIUM    ,new LocaleHelper.DestinyFormatPatterns("d/MM/yyyy" , "H:mm" , "H:mm z"    ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_DUTCH_NETHERLANDS, new LocaleHelper.DestinyFormatPatterns("d-M-yyyy" , "H:mm" , "H:mm z"    ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "M-yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ENGLISH_AUSTRALIA, new LocaleHelper.DestinyFormatPatterns("d/MM/yyyy" , "h:mm a", "h:mm a z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ENGLISH_CANADA   , new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "h:mm a", "h:mm a z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ENGLISH_IRELAND  ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ENGLISH_UNITED_KINGDOM  ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ENGLISH_UNITEDSTATES    ,new LocaleHelper.DestinyFormatPatterns("M/d/yyyy"  , "h:mm a", "h:mm a z" ,"#,##0.###;(#,##0.###)", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_FINNISH_FINLAND  ,new LocaleHelper.DestinyFormatPatterns("d.M.yyyy" , "H:mm" , "H:mm z"    ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "M.yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_FRENCH_BELGIUM   ,new LocaleHelper.DestinyFormatPatterns("d/MM/yyyy" , "H:mm" , "H:mm z"    ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_FRENCH_CANADA    ,new LocaleHelper.DestinyFormatPatterns("yyyy-MM-dd", "HH:mm", "HH:mm z"  ,"#,##0.###;(#,##0.###)", true  /* minusSignOnLeft */, "yyyy-MM"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_FRENCH_FRANCE    ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_FRENCH_LUXEMBOURG,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_GERMAN_AUSTRIA   ,new LocaleHelper.DestinyFormatPatterns("dd.MM.yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM.yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_GERMAN_GERMANY   ,new LocaleHelper.DestinyFormatPatterns("dd.MM.yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM.yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_GERMAN_LUXEMBOURG,new LocaleHelper.DestinyFormatPatterns("dd.MM.yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM.yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_ITALIAN_ITALY    ,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "H.mm" , "H.mm z"   ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_PORTUGESE_PORTUGAL,new LocaleHelper.DestinyFormatPatterns("dd-MM-yyyy", "H:mm", "H:mm z"   ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM-yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_SPANISH_ARGENTINA,new LocaleHelper.DestinyFormatPatterns("dd/MM/yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_SPANISH_MEXICO   ,new LocaleHelper.DestinyFormatPatterns("d/MM/yyyy" , "hh:mm a" , "hh:mm a z","#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_SPANISH_SPAIN    ,new LocaleHelper.DestinyFormatPatterns("d/MM/yyyy" , "H:mm" , "H:mm z"    ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM/yyyy"));
		LocaleHelper.FORMAT_PATTERNS.put(LocaleHelper.LOCALE_TURKISH_TURKEY   ,new LocaleHelper.DestinyFormatPatterns("dd.MM.yyyy", "HH:mm", "HH:mm z"  ,"#,##0.###;-#,##0.###", true  /* minusSignOnLeft */, "MM.yyyy"));
	}

	/**
	 * Pattern with its display text and an integer SQL conversion type. Instances sort by pattern
	 * alone, so two with the same pattern compare equal.
	 */
	public static final class SupportedType implements Serializable, Comparable 
	{
        private static final long serialVersionUID = 1L;
        String pattern;
		String displayPattern;
		int sqlConversionType;
		
		public SupportedType(String pattern, String displayPattern, int sqlConversionType) 
		{
			this.pattern = pattern;
			this.displayPattern = displayPattern;
			this.sqlConversionType = sqlConversionType;
		}

		public int compareTo(Object obj) 
		{
			return pattern.compareTo(((SupportedType) obj).pattern);
		}
		
		/**
		 * Exposes the pair with the pattern as code and the display text as description.
		 */
		public StringStringLookup getStringStringLookup() 
		{
			return new StringStringLookup(pattern, displayPattern);
		}
		
		public int getSQLConversionType() 
		{
			return sqlConversionType;
		}
	}
	
	/**
	 * Fallback currency code when no locale is set. The US-English factories also use it as the
	 * fine currency.
	 */
	static final String CURRENCY_CODE_ENGLISH_UNITED_STATES = "USD";
	
	public static final String SYMBOL_DOLLAR_SIGN = "$";
	public static final String SYMBOL_EURO = "\u20ac";
	public static final String SYMBOL_POUND_SIGN = "\u00a3";
	public static final String SYMBOL_TURKISH_LIRA = "YTL";
	
	/**
	 * Static tables filled by the next static block. isCurrencySeparator and
	 * isCurrencySymbolOrCodeAtIndex scan them in array order.
	 */
	static int[] CURRENCY_SEPARATORS;
	static String[] CURRENCY_SYMBOLS;
	static String[] CURRENCY_CODES;
	
	/**
	 * Region keys offered by getDestinyLocalesForComboBox; isInternationalProduct decides which of
	 * the two lists is used.
	 */
	static final String[] SUPPORTED_LOCALES_DOMESTIC;
	static final String[] SUPPORTED_LOCALES_INTERNATIONAL;
	
    /**
     * Appended to each Arabic symbol below for display. The symbol table used for matching holds
     * the versions without it, because parsing removes this mark from input first.
     */
    private static final String RIGHT_TO_LEFT_MARK = "\u200f";
    
	static final String SYMBOL_BAHRAINI_DINAR_SANS_DIRECTIONALITY_MARK = "\u062f.\u0628.";
    static final String SYMBOL_JORDANIAN_DINAR_SANS_DIRECTIONALITY_MARK = "\u062f.\u0623.";
    static final String SYMBOL_KUWAITI_DINAR_SANS_DIRECTIONALITY_MARK = "\u062f.\u0643.";
    static final String SYMBOL_LEBANESE_POUND_SANS_DIRECTIONALITY_MARK = "\u0644.\u0644.";
    static final String SYMBOL_OMANI_RIAL_SANS_DIRECTIONALITY_MARK = "\u0631.\u0639.";
    static final String SYMBOL_QATARI_RIYAL_SANS_DIRECTIONALITY_MARK = "\u0631.\u0642.";
    static final String SYMBOL_SAUDI_RIYAL_SANS_DIRECTIONALITY_MARK = "\u0631.\u0633.";
    static final String SYMBOL_UAE_DIRHAM_SANS_DIRECTIONALITY_MARK = "\u062f.\u0625.";
    static final String SYMBOL_YEMENI_RIAL_SANS_DIRECTIONALITY_MARK = "\u0631.\u064a.";

    /**
     * Display forms: each Arabic symbol followed by the right-to-left mark.
     */
    public static final String SYMBOL_BAHRAINI_DINAR = SYMBOL_BAHRAINI_DINAR_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_JORDANIAN_DINAR = SYMBOL_JORDANIAN_DINAR_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_KUWAITI_DINAR = SYMBOL_KUWAITI_DINAR_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_LEBANESE_POUND = SYMBOL_LEBANESE_POUND_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_OMANI_RIAL = SYMBOL_OMANI_RIAL_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_QATARI_RIYAL = SYMBOL_QATARI_RIYAL_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_SAUDI_RIYAL = SYMBOL_SAUDI_RIYAL_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_UAE_DIRHAM = SYMBOL_UAE_DIRHAM_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    public static final String SYMBOL_YEMENI_RIAL = SYMBOL_YEMENI_RIAL_SANS_DIRECTIONALITY_MARK + RIGHT_TO_LEFT_MARK;
    
    /**
     * No-break space. When a locale groups thousands with it, the number parser substitutes an
     * ordinary space, because parseNumber has already turned every no-break space in the input
     * into a space.
     */
    public static final char SPACE_GROUPING = '\u00A0';
    
	/**
	 * Generic pattern pieces. PATTERN_YEAR_4DIGIT_FORMAT is also what the date parser looks for
	 * before it retries with a two-digit year.
	 */
	public static final String PATTERN_TIME_FORMAT = "h:mm a";
	public static final String PATTERN_TIMEZONE_FORMAT = "z";
	public static final String PATTERN_YEAR_4DIGIT_FORMAT = "yyyy";
	public static final String PATTERN_MONTH_LONG_FORMAT = "MMMM";
	public static final String PATTERN_DAY_OF_WEEK = "EEEE";

	/**
	 * Passed as the errorOffset of the ParseException thrown by the date parser, so callers read
	 * getErrorOffset() to learn why a date failed.
	 */
	public static final int ERROR_CODE_FIELD_WAS_EMPTY = 1;
	public static final int ERROR_CODE_FIELD_WAS_INVALID = 2;
	public static final int ERROR_CODE_FIELD_OUTSIDE_ALLOWED_RANGE = 3;
	
	static 
	{
		// Characters stored as ints so they compare directly with code points. 1548 is the Arabic
		// comma, the same value as CODE_POINT_ARABIC_COMMA.
		final int STANDARD_CURRENCY_SEPARATOR_SPACE = (int) ' ';
		final int STANDARD_CURRENCY_SEPARATOR_COMMA = (int) ',';
		final int ARABIC_CURRENCY_SEPARATOR_COMMA = 1548;
		final int STANDARD_CURRENCY_SEPARATOR_PERIOD = (int) '.';
		
		CURRENCY_SEPARATORS = new int[] {
			STANDARD_CURRENCY_SEPARATOR_SPACE,
			STANDARD_CURRENCY_SEPARATOR_COMMA,
			ARABIC_CURRENCY_SEPARATOR_COMMA,
			STANDARD_CURRENCY_SEPARATOR_PERIOD
		};
		
		// In isCurrencySymbolOrCodeAtIndex these symbols are tried before any code, while in the
		// regex built by initializePatterns they follow the codes. The Arabic entries omit the
		// right-to-left mark.
		CURRENCY_SYMBOLS = new String[] 
		{
			SYMBOL_DOLLAR_SIGN,
			SYMBOL_EURO,
			SYMBOL_POUND_SIGN,
			SYMBOL_TURKISH_LIRA,
			SYMBOL_BAHRAINI_DINAR_SANS_DIRECTIONALITY_MARK,
			SYMBOL_JORDANIAN_DINAR_SANS_DIRECTIONALITY_MARK,
			SYMBOL_KUWAITI_DINAR_SANS_DIRECTIONALITY_MARK,
			SYMBOL_LEBANESE_POUND_SANS_DIRECTIONALITY_MARK,
			SYMBOL_OMANI_RIAL_SANS_DIRECTIONALITY_MARK,
			SYMBOL_QATARI_RIYAL_SANS_DIRECTIONALITY_MARK,
			SYMBOL_SAUDI_RIYAL_SANS_DIRECTIONALITY_MARK,
			SYMBOL_UAE_DIRHAM_SANS_DIRECTIONALITY_MARK,
			SYMBOL_YEMENI_RIAL_SANS_DIRECTIONALITY_MARK
		};
		
		// The repeated EUR entries leave lookups unchanged, because matching stops at the first
		// hit and returns only its length.
		CURRENCY_CODES =  new String[] 
		{
			"BHD", // Bahraini Dinar, Arabic
			"JOD", // Jordanian Dinar, Arabic
			"KWD", // Kuwaiti Dinar, Arabic
			"LBP", // Lebanese Pound, Arabic
			"OMR", // Omani Rial, Arabic
			"QAR", // Qatari Rial, Arabic
			"SAR", // Saudi Riyal, Arabic
			"AED", // UAE Dirham, Arabic
			"YER", // Yemeni Rial, Arabic
			"EUR", // Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"AUD", // Australian Dollar, English
			"CAD", // Canadian Dollar, English, French
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"GBP", // United Kingdom, English
			"USD", // United States, English
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"CAD", // Canada, French
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"ARS", // Argentinian Peso, Spanish
			"MXN", // Mexican Peso, Spanish
			"EUR", // (Duplicate) Euro, Spain, France, Belgium, Luxembourg, Germany, Italy, Portugal, Netherlands, Finland, Austria, Ireland
			"TRY"  // Turkish Lira, Turkish
		};
		
		// Domestic product choices. US English appears here and in the international list, so both
		// products offer it.
		SUPPORTED_LOCALES_DOMESTIC = new String[] 
		{
			LOCALE_CATALAN_SPAIN,
			LOCALE_DUTCH_BELGIUM,
			LOCALE_DUTCH_NETHERLANDS,
			LOCALE_ENGLISH_AUSTRALIA,
			LOCALE_ENGLISH_CANADA,
			LOCALE_ENGLISH_IRELAND,
			LOCALE_ENGLISH_UNITED_KINGDOM,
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
			LOCALE_TURKISH_TURKEY
		};
		
		SUPPORTED_LOCALES_INTERNATIONAL = new String[] 
		{
			LOCALE_ARABIC_BAHRAIN,
			LOCALE_ARABIC_JORDAN,
			LOCALE_ARABIC_KUWAIT,
			LOCALE_ARABIC_LEBANON,
			LOCALE_ARABIC_OMAN,
			LOCALE_ARABIC_QATAR,
			LOCALE_ARABIC_SAUDI_ARABIA,
			LOCALE_ARABIC_UNITED_ARAB_EMIRATES,
			LOCALE_ARABIC_YEMEN,
			LOCALE_ENGLISH_UNITEDSTATES
		};
	}
	
	public String getLocalizedPropertiesPath(String propertiesFileName) 
	{
		StringBuffer sb = new StringBuffer( getApplicationResources());
		sb.append("/languages/");
		sb.append( getLanguageIdentiferForLocalizedResources() );
		sb.append("/");
		sb.append(propertiesFileName);
		return sb.toString();
	}

	/**
	 * Same layout as getLocalizedPropertiesPath, but always under the en folder whatever the
	 * preferred language.
	 */
	public String getPseudoLocalizedPropertiesPath(String propertiesFileName) 
	{
		StringBuffer sb = new StringBuffer(getApplicationResources());
		sb.append("/languages/en/");
		sb.append(propertiesFileName);
		return sb.toString();
	}

	/**
	 * Same path rule as the properties path, applied to a stylesheet name.
	 */
	public String getLocalizedStyleSheetPath(String cssFileName) 
	{
		StringBuffer sb = new StringBuffer( getApplicationResources() );
		sb.append("/languages/");
		sb.append( getLanguageIdentiferForLocalizedResources() );
		sb.append("/");
		sb.append(cssFileName);
		return sb.toString();
	}

	/**
	 * Unlike the resource paths, no '/' is inserted after the language folder, so
	 * imageRelativePath must begin with one. For example "/logo.png" gives
	 * "/images/fr/logo.png?cachevers=3" under the default version.
	 */
	public String getLocalizedImagePath(String imageRelativePath) {
		StringBuffer sb = new StringBuffer("/images/");
		sb.append( getLanguageIdentiferForLocalizedResources() );
		sb.append(imageRelativePath);
		sb.append("?cachevers=").append(cacheVersion);
		return sb.toString();
	}

	private static String getApplicationResources()
	{
		// Drops the last path segment of the JBoss home, so "/opt/jboss" gives
		// "/opt/fsc/applicationResources". A home with no '/' is used whole.
		String jbossHome = URLHelperBase.getJBossHome();
		// the resources live beside the JBoss home directory
		int index = jbossHome.lastIndexOf('/');	
		String basePath = null;
				
		if(index != -1){				
			basePath = jbossHome.substring(0, index);
		}		
		else{
			basePath = jbossHome;
		}
		return( basePath + "/fsc/applicationResources" );
	}

	/**
	 * Returns en unless a translated folder is both requested and enabled. In the international
	 * product the preferred language also needs its bit in supportedLanguagesMask, so SPANISH with
	 * mask 1 still yields en. In the domestic product only a translated library view with language
	 * type 1 or 2 switches to es or fr.
	 */
	public String getLanguageIdentiferForLocalizedResources() 
	{
		String theLanguage = null;

		if( isInternationalProduct() == true ) 
		{
			switch( getPreferredLangauge().getCode() ) 
			{
				case LANGUAGE_CODE_ENGLISH:
					break;
	
				case LANGUAGE_CODE_SPANISH:
					if ((supportedLanguagesMask & SUPPORTED_LANGUAGE_MASK_SPANISH) != 0) 
					{
						theLanguage = LANGUAGE_IDENTIFIER_SPANISH;
					}
					break;
	
				case LANGUAGE_CODE_FRENCH:
					if ((supportedLanguagesMask & SUPPORTED_LANGUAGE_MASK_FRENCH) != 0) 
					{
						theLanguage = LANGUAGE_IDENTIFIER_FRENCH;
					}
					break;

			    case LANGUAGE_CODE_ARABIC:
			        if ((supportedLanguagesMask & SUPPORTED_LANGUAGE_MASK_ARABIC) != 0)
			        {
			        	theLanguage = LANGUAGE_IDENTIFIER_ARABIC;
			        }
	
				default:
					break;
			}
		} 
		else if (LanguageContext.isTranslated() && LanguageContext.isLibraryView()) 
		{
			// LanguageContext is consulted only outside the international product. Its type values
			// 1 and 2 are the same numbers as LANGUAGE_CODE_SPANISH and LANGUAGE_CODE_FRENCH.
			switch (LanguageContext.getLanguageType()) 
			{
				case 1:
					theLanguage = LocaleHelper.LANGUAGE_IDENTIFIER_SPANISH;
					break;
	
				case 2:
					theLanguage = LocaleHelper.LANGUAGE_IDENTIFIER_FRENCH;
					break;
	
				default:
					break;
	
			}
		}

		// Any path that leaves theLanguage unset, English included, falls back to en.
		return (theLanguage != null) ? theLanguage : LANGUAGE_IDENTIFIER_ENGLISH;
	}	

	/**
	 * Builds the default US-English helper. The setCurrentLocale call inside it also loads the
	 * en-US patterns and compiles the currency regexes.
	 */
	public static LocaleHelper getInstance_ForUseOnlyByUserContext() 
	{
		LocaleHelper lh = new LocaleHelper();
		lh.setPreferredLanguage( LocaleHelper.PreferredLanguage.ENGLISH );
		lh.setCurrentLocale( LOCALE_ENGLISH_UNITEDSTATES );
		lh.setSupportedLanguagesMask( SUPPORTED_LANGUAGE_MASK_ENGLISH );
		lh.setFineCurrencyCharacterCode( CURRENCY_CODE_ENGLISH_UNITED_STATES ); //USD
		return lh;
	}

	/**
	 * Produces the same configuration as getInstance_ForUseOnlyByUserContext through a separate
	 * entry point.
	 */
	public static LocaleHelper getInstance_US_English() 
	{
		LocaleHelper lh = new LocaleHelper();
		lh.setPreferredLanguage(LocaleHelper.PreferredLanguage.ENGLISH);
		lh.setCurrentLocale(LocaleHelper.LOCALE_ENGLISH_UNITEDSTATES);
		lh.setSupportedLanguagesMask(SUPPORTED_LANGUAGE_MASK_ENGLISH);
		lh.setFineCurrencyCharacterCode( CURRENCY_CODE_ENGLISH_UNITED_STATES ); //USD
		return lh;
	}

	// Unit test support only.
    static LocaleHelper getInstance_LOCALE_HELPER_UNIT_TESTS_ONLY( PreferredLanguage  preferredLanguage, int localeHelper_supportedLanguageMask, String localeHelper_Locale )
    {
        // The fine currency is taken from the region, so "fr,FR, " gives EUR. setCurrentLocale
        // must run first because the region code is read from the Locale it builds.
        LocaleHelper lh = new LocaleHelper();
        lh.setPreferredLanguage( preferredLanguage );
        lh.setCurrentLocale( localeHelper_Locale );
        lh.setSupportedLanguagesMask( localeHelper_supportedLanguageMask );  
        lh.setFineCurrencyCharacterCode( lh.getRegionFormatCurrencyCharacterCode() );
        return lh;
    }
    
	// Only for looking up currency codes during the currency unit database upgrade.
	private static LocaleHelper getInstance_ForCurrencyUnitDbUpgradeOnly(String localeHelper_Locale) {
		// Guards setCurrentLocale, which needs a key present in FORMAT_PATTERNS. An unknown key
		// returns null, and currencyCharacterCodeForLocale_ForCurrencyUnitDbUpgradeOnly then falls
		// back to USD.
		if (!FORMAT_PATTERNS.containsKey(localeHelper_Locale))
		{
			return null;
		}
		LocaleHelper lh = new LocaleHelper();

		lh.setPreferredLanguage(LocaleHelper.PreferredLanguage.ENGLISH);
		lh.setCurrentLocale(localeHelper_Locale);
		lh.setSupportedLanguagesMask(SUPPORTED_LANGUAGE_MASK_ENGLISH);
		lh.setFineCurrencyCharacterCode( lh.getRegionFormatCurrencyCharacterCode() );
		return lh;
	}

	/**
	 * Private, so instances come only from the factories, and each of them applies a region key
	 * before returning.
	 */
	private LocaleHelper() 
	{
	}
	
	/**
	 * Splits on commas and trims each part, so "en,US, " gives Locale("en","US",""). It returns
	 * null for null input or fewer than two parts, such as "en"; tokens after the third are
	 * ignored.
	 */
	static Locale localeStringToLocaleObject(String localeStr) 
	{
		Locale newLocale = null;
		String language = null;
		String country = null;
		String variant = "";
		
		if (localeStr != null) 
		{
			StringTokenizer toker = new StringTokenizer(localeStr, ",");
			
			if (toker.hasMoreTokens()) 
			{
				language = toker.nextToken().trim();
				
				if (toker.hasMoreTokens()) 
				{
					country = toker.nextToken().trim();
					
					if (toker.hasMoreTokens()) 
					{
						variant = toker.nextToken().trim();
					}
				}
			}
		}
		
		if (language != null && country != null) 
		{
			newLocale = new Locale(language, country, variant);
		}
		
		return newLocale;
	}

	/**
	 * Inverse of localeStringToLocaleObject, writing each empty part as a single space. en_US
	 * therefore yields "en,US, ", the same form as the region constants. Throws
	 * NullPointerException if no locale has been set.
	 */
	public String localeToString() 
	{
		StringBuffer result = new StringBuffer();
		String language = locale.getLanguage().trim();
		String country = locale.getCountry().trim();
		String variant = locale.getVariant().trim();
		
		result.append(StringHelper.isEmpty(language) ? " " : language).append(",").append(StringHelper.isEmpty(country) ? " ": country).append(",").append(StringHelper.isEmpty(variant) ? " " : variant);
		
		return result.toString();
	}

	/**
	 * Removes the first occurrence of the symbol, then the first occurrence of the code in what
	 * remains. Each is removed together with the whitespace and right-to-left marks around it.
	 */
	String removeFirstFoundCurrencySymbolOrCodeAndTrim(String normalizedInput, String normalizedCurrencySymbol, String normalizedCurrencyCode) 
	{
		StringBuffer sb = new StringBuffer(normalizedInput);
			int indexOfSymbol = sb.indexOf(normalizedCurrencySymbol);
			
			if (indexOfSymbol != -1) 
			{
				impl_RemoveCurrencySymbolOrCodeAtIndex(sb, normalizedCurrencySymbol, indexOfSymbol);
			}

			int indexOfCurrencyCode = sb.indexOf(normalizedCurrencyCode);
			if (indexOfCurrencyCode != -1) 
			{
				impl_RemoveCurrencySymbolOrCodeAtIndex(sb, normalizedCurrencyCode, indexOfCurrencyCode);
			}
		
			return sb.toString().trim();
	}
	
	/**
	 * Widens the cut from the symbol or code to the whitespace and right-to-left marks on both
	 * sides. For "12 $ " with "$" at 3, the backward scan adds the space at 2 and the forward scan
	 * the space at 4, so replace(2,5) leaves "12".
	 */
	private void impl_RemoveCurrencySymbolOrCodeAtIndex(StringBuffer sb, String normalizedSymbolOrCode, int indexOfSymbolOrCode)
	 {
		int symbolOrCodeLength = normalizedSymbolOrCode.length();
		int numberOfCharactersToRemove = symbolOrCodeLength;
		int startingIndex = indexOfSymbolOrCode - 1;
		for(int i = startingIndex; i >= 0; i--) 
		{
			int codePoint = sb.codePointAt(i);
			if(!Character.isWhitespace(codePoint) && (codePoint != CODE_POINT_RIGHT_TO_LEFT_MARK)) 
			{
				break;
			} 
			else 
			{
				indexOfSymbolOrCode--;
				numberOfCharactersToRemove++;
			}
		}

		// The forward scan starts just past the symbol, measured from the already widened start.
		startingIndex = indexOfSymbolOrCode + numberOfCharactersToRemove;
		int inputLength = sb.length();
		for(int i = startingIndex; i < inputLength; i++) 
		{
			int codePoint = sb.codePointAt(i);
			if(!Character.isWhitespace(codePoint) && (codePoint != CODE_POINT_RIGHT_TO_LEFT_MARK)) 
			{
				break;
			}
			else 
			{
				numberOfCharactersToRemove++;
			}
		}
		
		sb.replace(indexOfSymbolOrCode, indexOfSymbolOrCode + numberOfCharactersToRemove, "");
	}
	
	/**
	 * Patterns copied from FORMAT_PATTERNS by setCurrentLocale; they are null until it runs.
	 */
	public String getExcelOutputDatePattern() 
	{
		return datePattern;
	}
	
	public String getGizmoDatePattern_MonthAndYearOnly()
	{
		return datePattern_MonthAndYearOnly;
	}

	public String getExcelOutputTimePattern() 
	{
		return timePattern;
	}

	/**
	 * Joins the two patterns with one space, for example "M/d/yyyy h:mm a" for en-US.
	 * parseDateAndTime expects the same combination.
	 */
	public String getExcelOutputDateAndTimePattern() 
	{
		return datePattern + " " + timePattern;
	}
	
	/**
	 * Returns the region currency for a known region key, so "de,DE, " gives EUR, and USD for null
	 * or unknown keys.
	 */
	public static String currencyCharacterCodeForLocale_ForCurrencyUnitDbUpgradeOnly(String localeHelper_locale) 
	{
		String currencyCharacterCode = null;

		if (localeHelper_locale != null) 
		{
			LocaleHelper lh = getInstance_ForCurrencyUnitDbUpgradeOnly(localeHelper_locale);
			if (lh != null) 
			{
				currencyCharacterCode = lh.getRegionFormatCurrencyCharacterCode();
			}
		}

		return (currencyCharacterCode != null) ? currencyCharacterCode : CURRENCY_CODE_ENGLISH_UNITED_STATES;
	}

	/**
	 * System property names read by isInternationalProduct. The test-only flavor property takes
	 * precedence whenever it is set.
	 */
	public static final String SYSTEM_PROPERTY_FSC_DESTINY_INTERNATIONAL = "FSC_DESTINY_INTERNATIONAL";
	public static final String SYSTEM_PROPERTY_FSC_DATABASE_COLLATION = "FSC_DATABASE_COLLATION";
	public static final String SYSTEM_PROPERTY_FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY = "FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY";
	public static final String FSC_DESTINY_PRODUCT_FLAVOR_DOMESTIC_TEST_ONLY = "domestic";
	public static final String FSC_DESTINY_PRODUCT_FLAVOR_INTERNATIONAL_TEST_ONLY = "international";

	/**
	 * Reads system properties on every call, so a change takes effect at once. When the test
	 * flavor property is present it decides alone, and only "international" in any case returns
	 * true. Otherwise the mere presence of FSC_DESTINY_INTERNATIONAL, whatever its value, makes
	 * the product international.
	 */
	public static boolean isInternationalProduct() 
	{
		boolean theInternationalProductFlag = false;

		String propertyForTestOnly = System.getProperty( SYSTEM_PROPERTY_FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY );
		if (propertyForTestOnly != null) 
		{
			theInternationalProductFlag = FSC_DESTINY_PRODUCT_FLAVOR_INTERNATIONAL_TEST_ONLY.equalsIgnoreCase( propertyForTestOnly );
		}
		else
		{
			theInternationalProductFlag = System.getProperty ( SYSTEM_PROPERTY_FSC_DESTINY_INTERNATIONAL ) != null ;
		}

		return( theInternationalProductFlag );
	}
	
	public static Locale getCollationLocale() 
	{
		// Returns a language-only Locale: ar for the international product and en otherwise.
		return isInternationalProduct() ? new Locale(LANGUAGE_IDENTIFIER_ARABIC) : new Locale(LANGUAGE_IDENTIFIER_ENGLISH);
	}

	/**
	 * Each entry pairs the region key with Locale.getDisplayName(). That name is rendered in the
	 * JVM's default display locale, not in the helper's own locale.
	 */
	public static List getDestinyLocalesForComboBox() 
	{
		List result = new ArrayList();

		String[] theLocales = null;
		
		if (LocaleHelper.isInternationalProduct()) 
		{
			theLocales = LocaleHelper.SUPPORTED_LOCALES_INTERNATIONAL;
		} 
		else 
		{
			theLocales = LocaleHelper.SUPPORTED_LOCALES_DOMESTIC;
		}
		
		for (int index = 0; index < theLocales.length; index++) 
		{
			Locale locale = LocaleHelper.localeStringToLocaleObject(theLocales[index]);
			result.add(new StringStringLookup(theLocales[index], locale.getDisplayName()));
		}
		
		return (result);
	}

	/**
	 * Defaults: append the currency code and use US symbols, so the decimal separator is always
	 * '.'.
	 */
	public String formatCurrencyForExport(CurrencyValue value) 
	{
		return formatCurrencyForExport(value, true /* outputCurrencyCode */, false /* useRegionFormat */);
	}
	
	public String formatCurrencyForExport(CurrencyValue value, boolean outputCurrencyCode) 
	{
		return formatCurrencyForExport(value, outputCurrencyCode, false /* useRegionFormat */);
	}

	/**
	 * Formats an amount in minor units without grouping. The code comes from the value or, when
	 * blank, from the region, and its minor units pick the pattern and divisor. Amount 12345 with
	 * USD (2 minor units) becomes 123.45 and returns "123.45USD" with no space. A null amount
	 * returns "" even when outputCurrencyCode is true, because the code is only looked up for
	 * non-null amounts.
	 */
	public String formatCurrencyForExport(CurrencyValue value, boolean outputCurrencyCode, boolean useRegionFormat) 
	{
		String returnedPrice = "";
		String currencyCode = "";
		
		if (value.getAmount() != null) 
		{
			currencyCode = value.getCharacterCode();

			if (StringHelper.isEmptyOrWhitespace(currencyCode)) 
			{
				Currency currency = Currency.getInstance(locale);
				currencyCode = currency.getCurrencyCode();
			}

			int fractionDigits = CurrencyValue.getMinorUnits(currencyCode);
						
			DecimalFormatSymbols symbols = useRegionFormat ? DecimalFormatSymbols.getInstance(locale) : DecimalFormatSymbols.getInstance(Locale.US);
			String formatString;
			BigDecimal divisor;
			// Counts other than 0 and 3 fall back to two decimal places.
			switch (fractionDigits) 
			{
				case 0:
					formatString = "#0";
					divisor = CURRENCY_DIVISOR_NO_DECIMAL_PLACES;
				    break;
				case 3:
					formatString = "#0.000";
					divisor = CURRENCY_DIVISOR_THREE_DECIMAL_PLACES;
				    break;
				case 2:
				default:
					formatString = "#0.00";
					divisor = CURRENCY_DIVISOR_TWO_DECIMAL_PLACES;
				    break;
			}
			
			DecimalFormat formatter = new DecimalFormat(formatString, symbols);
			formatter.setGroupingUsed(false);
			
			// Dividing by 1, 100 or 1000 with BigDecimal is exact, so nothing is rounded before
			// formatting.
			BigDecimal bd = new BigDecimal(value.getAmount().longValue());
			bd = bd.divide(divisor);
			
			returnedPrice = formatter.format(bd);
		}
		
		return returnedPrice + (outputCurrencyCode ? currencyCode : "" );
	}
	
	/**
	 * Fixed yyyy-MM-dd with US symbols, independent of the helper's region; null gives "".
	 */
	public static String formatDateForExport(Timestamp value) 
	{
		if (value != null) 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			return sdf.format(value);
		}
		
		return "";
	}
	
	/**
	 * Parses an imported date given in the normalized yyyyMMdd form.
	 */
	public static Timestamp parseDateForImport( String dateString ) throws ParseException
	{
		// Delegates entirely, so the same non-lenient parsing and SQL Server range checks apply.
		return( parseNormalizedDate ( dateString ));
	}
	
	/**
	 * Formats a Timestamp as a yyyyMMdd date string.
	 */
	public static String formatNormalizedDate( Timestamp value)
	{
		if (value != null) 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

			return sdf.format(value);
		}
		
		return "";
	}
	
	/**
	 * Converts a yyyyMMdd date string to a Timestamp.
	 * Throws if the date is outside the range allowed by SQL Server.
	 */
	public static Timestamp parseNormalizedDate( String dateString ) throws ParseException
	{
		// Null or empty input returns null rather than throwing.
		Timestamp result = null;

		// Non-lenient parsing rejects impossible days, such as the 31st of a 30-day month, instead
		// of rolling them forward. No Locale is passed, so the JVM default locale and time zone
		// apply.
		DateFormat  dateFormat = new SimpleDateFormat ("yyyyMMdd");
		dateFormat.setLenient(false);
		
		if( !StringHelper.isEmpty (dateString ))
		{
			result = new Timestamp (dateFormat.parse( dateString ).getTime());
			
			if (result.before(TimestampHelper.EARLIEST_SQL_SERVER_DATE)) 
			{
				throw new ParseException("The date is prior to the earliest allowed by SQL Server", 0);
			}
			
			if (result.after(TimestampHelper.LATEST_SQL_SERVER_DATE)) 
			{
				throw new ParseException("The date is after the latest allowed by SQL Server", 0);
			}
		}
		
		return result;
	}
	// ********** Format Methods

	public String formatNumber(long number) 
	{
		return formatNumber(Long.valueOf(number));
	}

	/**
	 * A null number formats as 0. The region pattern is applied to a locale number instance, so
	 * the locale supplies the separators: 1234567 becomes "1,234,567" for en-US and "1.234.567"
	 * for de-DE.
	 */
	public String formatNumber(Long number) 
	{
		if (number == null)
		{
			number = Long.valueOf(0);
		}

		DecimalFormat numberFormatter = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
		numberFormatter.applyPattern(numberPattern);
		return numberFormatter.format(number.longValue());
	}
	
	public String formatNumber(double number, int precision) 
	{
		return formatNumber(Double.valueOf(number), precision);
	}
	    
	/**
	 * Forces exactly precision fraction digits with half-up rounding on top of the region pattern.
	 * In en-US, 1234.5 gives "1,234.50" with precision 2, and "1,235" with no separator at
	 * precision 0. Null formats as 0.
	 */
	public String formatNumber(Double number, int precision) 
	{
		if (number == null) {
			number = Double.valueOf(0);
		}   
		
		DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(locale);
		
		formatter.applyPattern( numberPattern);
		formatter.setRoundingMode(RoundingMode.HALF_UP);
		formatter.setDecimalSeparatorAlwaysShown(precision > 0);
		formatter.setMinimumFractionDigits(precision);
		formatter.setMaximumFractionDigits(precision);
		formatter.setGroupingUsed(true);
		return formatter.format(number.doubleValue());
	}

	// ********** percentage format methods
	
	private static final int PERCENTAGE_PRECISION = 2;

	public String formatPercentage(double number) 
	{
		return formatPercentage(Double.valueOf(number));
	}

	/**
	 * The percent formatter multiplies by 100, so the value, already a percentage, is divided by
	 * 100 first. 12.5 becomes 0.125 and prints as "12.50%" in en-US, and null prints as zero with
	 * two decimals.
	 */
	public String formatPercentage(Double number) 
	{
		DecimalFormat formatter = (DecimalFormat) DecimalFormat.getPercentInstance(locale);
		formatter.setDecimalSeparatorAlwaysShown(true);
		formatter.setMinimumFractionDigits(PERCENTAGE_PRECISION);
		formatter.setMaximumFractionDigits(PERCENTAGE_PRECISION);

		if( number != null ) {
			number = number / 100;
		}
		else {
			number = 0.0;
		}
				
		return formatter.format( number.doubleValue() );
	}
	
	// ********** money format methods

	public static final int CURRENCY_OPTION_DEFAULT = 0;
	/**
	 * Bit flags for formatCurrency's mask that may be combined; 3 both blanks zeros and drops the
	 * sign.
	 */
	public static final int CURRENCY_OPTION_ZERO_BECOMES_BLANK = CURRENCY_OPTION_DEFAULT + 1;
	public static final int CURRENCY_OPTION_ABSOLUTE_VALUE = CURRENCY_OPTION_DEFAULT + 2;
	
	/**
	 * Formats an amount in minor units with the region's currency layout. The value's code, or the
	 * region code when it has none, picks minor units from the supported-currency map, falling
	 * back to the region's. When that code differs from the region's, the pattern's currency sign
	 * is replaced with the code itself. In en-US, -1234 USD with CURRENCY_OPTION_ABSOLUTE_VALUE
	 * becomes 1234, then "$12.34".
	 */
	public String formatCurrency(CurrencyValue normalizedValue, int localeHelper_currencyOptionsMask) 
	{
		if (normalizedValue == null || normalizedValue.getAmount() == null) 
		{
			return "";
		}

		long valueToFormat = normalizedValue.getAmount();

		if ((valueToFormat == 0) && ((localeHelper_currencyOptionsMask & CURRENCY_OPTION_ZERO_BECOMES_BLANK) != 0)) 
		{
			return "";
		}

		if ((valueToFormat < 0) && ((localeHelper_currencyOptionsMask & CURRENCY_OPTION_ABSOLUTE_VALUE) != 0)) 
		{
			valueToFormat = Math.abs(valueToFormat);
		}

		Locale regionLocale = getLocale();

		// Formatter, region currency and region code all derive from getLocale(), the Locale built
		// by setCurrentLocale.
		DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance(regionLocale);
		Currency regionCurrency = Currency.getInstance(regionLocale);
		String regionCharacterCode = regionCurrency.getCurrencyCode();
		String characterCode = normalizedValue.getCharacterCode();
		
		if (characterCode == null)
		{ 			
			characterCode = getRegionFormatCurrencyCharacterCode();
		}

		Map<String, Integer> supportedCurrencies = CurrencyValue.getSupportedCurrencies_LOCALE_HELPER_USE_ONLY ();
		Integer fractionDigitsInteger = null;
		
		if(supportedCurrencies != null)
		{ 			
			fractionDigitsInteger = supportedCurrencies.get(characterCode); 
		}
		int fractionDigits = (fractionDigitsInteger != null) ? fractionDigitsInteger.intValue(): getRegionFormatCurrencyMinorUnits();

		formatter.setDecimalSeparatorAlwaysShown(fractionDigits > 0);
		formatter.setMinimumFractionDigits(fractionDigits);
		formatter.setMaximumFractionDigits(fractionDigits);

		formatter.setGroupingUsed(true);

		// The pattern is read after the digit settings and reapplied with the code substituted.
		// applyPattern resets the fraction settings from the pattern, which is why they are set
		// again afterwards.
		String thePattern = formatter.toPattern();

		if (!regionCharacterCode.equals(characterCode)) 
		{
			thePattern = StringHelper.replaceAll(thePattern, "\u00A4", characterCode);
		}
		formatter.applyPattern(thePattern);
		formatter.setDecimalSeparatorAlwaysShown(fractionDigits > 0);
		formatter.setMinimumFractionDigits(fractionDigits);
		formatter.setMaximumFractionDigits(fractionDigits);
		formatter.setGroupingUsed(true);

		// Zero fraction digits keep the integer as it is; three divide by 1000, and any other
		// positive count divides by 100.
		BigDecimal bd = new BigDecimal(valueToFormat);

 
		if( fractionDigits > 0){
			BigDecimal divisor = fractionDigits == 3 ? CURRENCY_DIVISOR_THREE_DECIMAL_PLACES : CURRENCY_DIVISOR_TWO_DECIMAL_PLACES;
			bd = bd.divide(divisor);

		}		
		 
		return formatter.format(bd);
	}

	// ********** time format methods

	public String formatTime(Date date_CannotBeNull) 
	{
		// The Date overloads wrap the value in a Timestamp and throw NullPointerException on null;
		// the Timestamp overloads return "" for null instead.
		return formatTime(new Timestamp(date_CannotBeNull.getTime()));
	}
	
	/**
	 * Starts from the locale's SHORT time format so the locale's symbols, such as the AM/PM text,
	 * are kept, then applies the region time pattern.
	 */
	public String formatTime(Timestamp t) 
	{
		if (t != null) 
		{
			SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale);

			formatter.applyPattern(timePattern);
			return formatter.format(t);
		}
		return "";
	}

	// ********** date format methods

	public String formatDate(Date date_CannotBeNull) 
	{
		return formatDate(new Timestamp(date_CannotBeNull.getTime()));
	}
	
	public String formatDate(Timestamp t) 
	{
		if (t != null) 
		{
			// Same approach as formatTime: locale symbols from the SHORT date instance, with the
			// region date pattern applied on top.
			SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
			formatter.applyPattern(datePattern);
			return formatter.format(t);
		}
		return "";
	}

	// ********** date and time format methods
	public String formatDateAndTime(Date date_CannotBeNull) 
	{
		return formatDateAndTime(new Timestamp(date_CannotBeNull.getTime()));
	}
	
	/**
	 * Appends the time only when TimestampHelper.isEndOfDay is false, so an end-of-day timestamp
	 * prints as a bare date.
	 */
	public String formatDateAndTime(Timestamp t) 
	{
		if (t != null) 
		{
			StringBuffer sb = new StringBuffer(formatDate(t));

			if (!TimestampHelper.isEndOfDay(t)) 
			{
				sb.append(" ").append(formatTime(t));
			}

			return sb.toString();
		}

		return "";
	}

	public String formatDateAndTimeWithTimeZone(Date date_CannotBeNull) 
	{
		return formatDateAndTimeWithTimeZone(new Timestamp(date_CannotBeNull.getTime()));
	}
	
	/**
	 * Always appends the time, using the pattern with zone, which is "h:mm a z" for en-US.
	 */
	public String formatDateAndTimeWithTimeZone(Timestamp t) 
	{
		if (t != null) 
		{
			StringBuffer sb = new StringBuffer(formatDate(t));
			SimpleDateFormat timeFormatter = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale);

			timeFormatter.applyPattern(timePatternWithTimeZone);
			sb.append(" ").append(timeFormatter.format(t));

			return sb.toString();
		}

		return "";
	}
	
	//Gizmo Date Format
	public String formatDate_MonthYearOnly(Date date_CannotBeNull) 
	{
		return formatDate_MonthYearOnly(new Timestamp(date_CannotBeNull.getTime()));
	}
	
	/**
	 * Uses the region's month-and-year pattern: MM/yyyy for most regions, M-yyyy for nl-NL.
	 */
	public String formatDate_MonthYearOnly(Timestamp t) 
	{
		if (t != null) 
		{
			SimpleDateFormat monthYearFormatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
			monthYearFormatter.applyPattern(datePattern_MonthAndYearOnly);
			return monthYearFormatter.format(t);
		}
		
		return "";
	}
	
	// ********** average year format methods

	private static final int AVERAGE_YEAR_PRECISION = 1;

	public String formatAverageYear(double number) 
	{
		return formatAverageYear(Double.valueOf(number));
	}
	 
	/**
	 * One decimal, always shown, no grouping: 2003.46 gives "2003.5" in en-US. Null gives "".
	 */
	public String formatAverageYear(Double number) 
	{
		if (number != null) 
		{
			DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
			
			formatter.setDecimalSeparatorAlwaysShown(true);
			formatter.setMinimumFractionDigits(AVERAGE_YEAR_PRECISION);
			formatter.setMaximumFractionDigits(AVERAGE_YEAR_PRECISION);
			formatter.setGroupingUsed(false);
			
			return formatter.format(number.doubleValue());
		}
		
		return "";
	}
	
	// ********** parse methods

	// ********** returns null if could not be parsed.
	public Long parseNumber(String text) 
	{
		// Turns no-break spaces into spaces and trims before the state machine runs. A thousands
		// separator written as a no-break space then matches the space that impl_parseNumber
		// substitutes for it.
		Long value = null;
		if (text != null) 
		{
			text = StringHelper.replaceAll(text, "\u00A0", " ").trim();
			value = impl_parseNumber(text);
		}

		return value;
	}

	/**
	 * Fifteen digits keep the accumulated value and multiplier well below Long.MAX_VALUE, so the
	 * multiply-and-add cannot overflow.
	 */
	private static final int MAXIMUM_MANTISSA_DIGITS = 15;
	private static final int MAXIMUM_FRACTION_DIGITS = 15;

	/**
	 * Flags for parseFraction: enforce requires exactly the currency's minor digits; otherwise 1
	 * to 15 digits are padded or cut.
	 */
	static final boolean ENFORCE_CORRECT_NUMBER_OF_FRACTIONAL_DIGITS = true;
	static final boolean DO_NOT_ENFORCE_CORRECT_NUMBER_OF_FRACTIONAL_DIGITS = false;
	
	// ********** returns null if could not be parsed.
	private Long impl_parseNumber(String text) 
	{
		// Reads the text right to left through NUMBER_PARSE_RULES, adding digit times multiplier.
		// Ungrouped input may have any digit count, but once a separator appears each group to its
		// left must hold exactly three digits. For en-US "1,234": 4, 3, 2 reach DIGIT_3 with 234,
		// ',' moves to GROUPING_SEPARATOR, and 1 reaches DIGIT_4 with 1234, a valid end. "12,34"
		// fails because DIGIT_2 has no rule for a separator.
		boolean validNumber = false;
		long value = 0;
		long multiplier = 1;
		int numberOfDigits = 0;
		boolean isNegative = false;
		
		if (text != null && text.length() > 0) 
		{
			int state = PARSE_STATE_INITIAL;			
			validNumber = true;

			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
			char minusSign = symbols.getMinusSign();
			char thousandsSeparator = symbols.getGroupingSeparator();
			// Only one side accepts the minus sign. The other side is given char 0, so the
			// locale's minus sign is never classified for it.
			char leftMinusSign = minusSignOnLeft ? minusSign : (char) 0;
			char rightMinusSign = minusSignOnLeft ? (char) 0 : minusSign;

			// No-break spaces already arrive as ordinary spaces from parseNumber.
			if (thousandsSeparator == SPACE_GROUPING) 
			{
				thousandsSeparator = ' ';
			}
						
			int startIndex = text.length() - 1;
			for (int i = startIndex; i >= 0; i--) 
			{
				char c = text.charAt(i);					
				int inputType = PARSE_TYPE_OTHER;

				if (Character.isDigit(c)) 
				{
					inputType = PARSE_TYPE_DIGIT;
				}
				else if (c == thousandsSeparator) 
				{
					inputType = PARSE_TYPE_GROUPING_SEPARATOR;
				}
				else if (c == leftMinusSign) 
				{
					inputType = PARSE_TYPE_LEFT_MINUS_SIGN;
				}
				else if (c == rightMinusSign) 
				{
					inputType = PARSE_TYPE_RIGHT_MINUS_SIGN;
				}

				boolean ruleFound = false;
				int action = PARSE_ACTION_NOTHING;

				// The first matching rule wins. A state and input pair with no rule makes the
				// number invalid, for example a fourth digit in a group, which is DIGIT_6 followed
				// by a digit.
				for (int r = 0; r < NUMBER_PARSE_RULES.length && !ruleFound; r++) 
				{
					if (NUMBER_PARSE_RULES[r][PARSE_RULE_START_STATE] == state && NUMBER_PARSE_RULES[r][PARSE_RULE_INPUT_TYPE] == inputType) 
					{
						state = NUMBER_PARSE_RULES[r][PARSE_RULE_END_STATE];
						action = NUMBER_PARSE_RULES[r][PARSE_RULE_ACTION];
						ruleFound = true;
					}
				}

				if (ruleFound) 
				{
					if (action == PARSE_ACTION_ADD_DIGIT) 
					{
						// Character.isDigit accepts digits from any script, but only ASCII,
						// Arabic-Indic (U+0660 to U+0669) and extended Arabic-Indic (U+06F0 to
						// U+06F9) digits are converted. Any other digit invalidates the number.
						int codePoint = text.codePointAt(i);
						int digit = -1;

						if (codePoint >= '0' && codePoint <= '9') 
						{
							digit = codePoint - '0';
						}
						else if (codePoint >= 0x660 && codePoint <= 0x669) 
						{
							digit = codePoint - 0x660;
						}
						else if (codePoint >= 0x6f0 && codePoint <= 0x6f9) 
						{
							digit = codePoint - 0x6f0;
						}

						if (digit == -1) 
						{
							validNumber = false;
							break;
						}
						
						if (++numberOfDigits > MAXIMUM_MANTISSA_DIGITS) 
						{
							validNumber = false;
							break;
						}

						value += digit * multiplier;
						multiplier *= 10;
					}
					else if (action == PARSE_ACTION_NEGATE) 
					{
						isNegative = true;
					}

					if (state == PARSE_STATE_ERROR) 
					{
						validNumber = false;
						break;
					}
				}
				else 
				{
					validNumber = false;
					break;
				}
			}
	
			// Rejects input that ends with no digits, with only a right minus sign, or with a
			// dangling separator; for example ",123" ends in GROUPING_SEPARATOR.
			switch (state) 
			{
				case PARSE_STATE_ERROR:
				case PARSE_STATE_INITIAL:
				case PARSE_STATE_RIGHT_MINUS_SIGN:
				case PARSE_STATE_GROUPING_SEPARATOR:
					validNumber = false;
					break;
				default:
					break;
			}
		}

		// The sign is applied after accumulation: "-12" with the sign on the left accumulates 12
		// and returns -12.
		return validNumber ? Long.valueOf(isNegative ? -1 * value : value) : null;
	}
	
	public boolean isValidNumber(String text) 
	{
		return parseNumber(text) != null;
	}

	/**
	 * Both bounds are inclusive; unparseable text counts as out of range.
	 */
	public boolean isValidNumberInRange(String text, long minimumValue, long maximumValue) 
	{
		Long value = parseNumber(text);
		
		if (value != null) 
		{
			return value.longValue() >= minimumValue && value.longValue() <= maximumValue;
		}
		
		return false;
	}
		
	/**
	 * Returns the fraction scaled to numberOfRequiredDigits digits, or null. With enforcement the
	 * length must match exactly; otherwise 1 to 15 digits are allowed, shorter text is padded with
	 * zeros on the right and longer text is truncated. With 2 required, "5" gives 50, "567" gives
	 * 56 with no rounding, and "05" gives 5.
	 */
	Long parseFraction(String text, int numberOfRequiredDigits, boolean enforceCorrectNumberOfFractionalDigits) 
	{
		boolean validFraction = false;
		Long value = null;
		
		if (text != null) 
		{
			int length = text.length();
			
			if (enforceCorrectNumberOfFractionalDigits) 
			{
				validFraction = length == numberOfRequiredDigits;
			}
			else 
			{
				validFraction = length > 0 && length <= MAXIMUM_FRACTION_DIGITS;
			}
			
			if (validFraction) 
			{
				for(int i = 0; i < length; i++) 
				{
					if (!Character.isDigit(text.charAt(i))) 
					{
						validFraction = false;
						break;
					}
				}
				
				if (validFraction) 
				{
					try {
						if (length == numberOfRequiredDigits) 
						{
							value = Long.parseLong(text);
						}
						else if (length < numberOfRequiredDigits) 
						{
							StringBuffer sb = new StringBuffer(text);
							int numberOfZerosToAdd =  numberOfRequiredDigits - length;
							
							for(int i = 0; i < numberOfZerosToAdd; i++) 
							{
								sb.append("0");
							}
							
							text = sb.toString();
							value = Long.parseLong(text);
						}
						else 
						{
							text = text.substring(0, numberOfRequiredDigits);
							value = Long.parseLong(text);
						}
					}
					catch (NumberFormatException ex) 
					{
						validFraction = false;
						value = null;
					}
				}
			}
		}

		return value;
	}

	/**
	 * Choose which symbol and codes impl_parseCurrency may strip and which code it assigns. Any
	 * value other than 0 and 1 behaves like REGION_FORMAT_ONLY.
	 */
	public static final int PARSE_CURRENCY_OPTION_ALLOW_ALL = 0;
	public static final int PARSE_CURRENCY_OPTION_ALLOW_FINE_UNIT_ONLY = 1;
	public static final int PARSE_CURRENCY_OPTION_ALLOW_REGION_FORMAT_ONLY = 2;
	
	/**
	 * Strict entry point: the fraction must have exactly the currency's minor digits, so for USD
	 * "12.5" fails and "12.50" gives 1250.
	 */
	public CurrencyValue parseCurrency(String text, int localeHelper_parseCurrencyOption) throws ParseException 
	{
		return impl_parseCurrency( text, ENFORCE_CORRECT_NUMBER_OF_FRACTIONAL_DIGITS, REMOVE_CURRENCY_SYMBOL_OR_CODE, localeHelper_parseCurrencyOption, null );
	}
	
	/**
	 * Code points compared during trimming. 8207 is U+200F, the right-to-left mark, and 160 is the
	 * no-break space.
	 */
	private static final int CODE_POINT_MINUS_SIGN = (int) '-';
	private static final int CODE_POINT_COMMA = (int) ',';
	private static final int CODE_POINT_FULL_STOP = (int) '.';
	private static final int CODE_POINT_ARABIC_COMMA = 1548;
	private static final int CODE_POINT_RIGHT_TO_LEFT_MARK = 8207;
	private static final int CODE_POINT_NO_BREAK_SPACE = 160;
	private static final int CODE_POINT_SPACE = 32;

	/**
	 * Deprecated in favour of parseCurrencyForImport, which also returns the currency code. This
	 * version always works in the region currency.
	 */
	@Deprecated
	public long parseCurrencyForImport_OLD( String text ) throws ParseException 
	{
		long value = 0;

		if (StringHelper.isEmpty( text ) == false)
		{
			String normalizedText = normalizedCurrencyText( text ).trim();
			// A leading "_9" is removed before further parsing, as in parseCurrencyForImport.
			if (normalizedText.startsWith("_9"))
			{
				normalizedText = normalizedText.substring(2).trim();
			}
			if (normalizedText.length() <= 0) 
			{
				throw new ParseException("Input of " + text + " is an invalid currency.", 0);
			}

			Currency currency = Currency.getInstance( locale );
			DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale);
			char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
			
			String currencySymbol = decimalFormatSymbols.getCurrencySymbol();
			String currencyCode = currency.getCurrencyCode();
			currencySymbol = StringHelper.replaceAll(currencySymbol, "\u200F" /* RIGHT_TO_LEFT_MARK */, "").trim();
			
			normalizedText = trimNonCurrencyText(normalizedText, currencySymbol, currencyCode);
			normalizedText = removeFirstFoundCurrencySymbolOrCodeAndTrim(normalizedText, currencySymbol, currencyCode);

			if (normalizedText.length() == 0) 
			{
				throw new ParseException("Input of " + text + " is an invalid currency.", 0);
			}

          int decimalSymbolIndex = normalizedText.indexOf(decimalSeparator);
          boolean containsDecimalSeparator = decimalSymbolIndex != -1;
          int numberOfFractionDigits = currency.getDefaultFractionDigits();

      	// Fraction digits beyond the region currency's default are cut off before parsing, so
      	// "12.345" for USD becomes "12.34".
      	if(containsDecimalSeparator)
          {
      		int endingIndex = decimalSymbolIndex + numberOfFractionDigits + 1;
      		int length = normalizedText.length();
      		if(endingIndex > length)
      		{
      			endingIndex = length;
      		}
      		normalizedText = normalizedText.substring(0, endingIndex);
          }
			value = impl_parseCurrency_OLD(normalizedText, DO_NOT_ENFORCE_CORRECT_NUMBER_OF_FRACTIONAL_DIGITS, DO_NOT_REMOVE_CURRENCY_SYMBOL_OR_CODE);
          if(containsDecimalSeparator == false){
              long divisor = currency.getDefaultFractionDigits() == 3 ? 1000L: 100L;
              value = value / divisor;
          }
		}

		return value;
	}

	/**
	 * Lenient import parse: normalizes the text, lets stripAllButNumberFromInput pick the currency
	 * and rebuild the number, then parses number plus code with all supported codes allowed and
	 * the detected code as override. Blank input yields zero in the region currency. In en-US,
	 * "1234" with no code is rebuilt as "12.34" and parsed to 1234 in USD.
	 */
	public com.lanvalix.fsc.common.CurrencyValue  parseCurrencyForImport( String text, String currencyCodeOverrideForNoCurrency) throws ParseException
	{
		CurrencyValue value = null;

		if (StringHelper.isEmpty( text ) == false)
		{
			String normalizedText = normalizedCurrencyText(text).trim();
			// A leading "_9" is removed first; text consisting of nothing else is rejected just
			// below.
			if (normalizedText.startsWith("_9"))
			{
				normalizedText = normalizedText.substring(2).trim();
			}
			
			if (normalizedText.length() <= 0) 
			{
				throw new ParseException("Input of " + text + " is an invalid currency.", 0);
			}
			
			StringStringLookup ssl = stripAllButNumberFromInput(normalizedText, currencyCodeOverrideForNoCurrency);
			// The number is rejoined with its code at the end, so impl_parseCurrency can strip the
			// code from that end and record it.
			if(ssl != null)
				normalizedText = ssl.getStringDesc() + ssl.getStringCode();
			
			if (normalizedText.length() == 0) 
			{
				throw new ParseException("Input of " + text + " is an invalid currency.", 0);
			}
			
			value = impl_parseCurrency(normalizedText, DO_NOT_ENFORCE_CORRECT_NUMBER_OF_FRACTIONAL_DIGITS, REMOVE_CURRENCY_SYMBOL_OR_CODE, LocaleHelper.PARSE_CURRENCY_OPTION_ALLOW_ALL, ssl==null ? currencyCodeOverrideForNoCurrency : ssl.getStringCode() );
		}
		else
		{
			value = new CurrencyValue(0L, getRegionFormatCurrencyCharacterCode());
		}
		
		return value;
	}

	
	
	/**
	 * Drops right-to-left marks, turns no-break spaces into spaces and upper-cases the rest, so
	 * later symbol and code matching ignores case; "usd 12" becomes "USD 12".
	 */
	private String normalizedCurrencyText(String text) 
	{
		StringBuffer sb = new StringBuffer();
		int length = text.length();
		int codePoint = 0;
		
		for(int i = 0; i < length; i++) 
		{
			codePoint = text.codePointAt(i);
			
			if (codePoint != CODE_POINT_RIGHT_TO_LEFT_MARK) 
			{
				if (codePoint == CODE_POINT_NO_BREAK_SPACE) 
				{
					codePoint = CODE_POINT_SPACE;
				}
				else 
				{
					codePoint = Character.toUpperCase(codePoint);
				}
				
				sb.appendCodePoint(codePoint);
			}
		}
			
		return sb.toString();		
	}

	/**
	 * Cuts leading and trailing text that is neither part of the number nor the symbol or code.
	 * The left scan stops at a digit, '.', ',', '-', the Arabic comma, or a symbol or code
	 * starting there. For "TOTAL: $12.50 EACH" with "$" and "USD", the left scan stops at index 7
	 * and the right scan at the final '0', giving "$12.50".
	 */
	static String trimNonCurrencyText(String text, String normalizedCurrencySymbol, String normalizedCurrencyCode ) 
	{
		int length = text.length();
		int currencySymbolLength = normalizedCurrencySymbol.length();
		int currencyCodeLength = normalizedCurrencyCode.length();
		
		int startIndex = 0;
		for(int i = 0; i < length; i++) 
		{
			int theCodePoint = text.codePointAt( i );
			if( Character.isDigit(theCodePoint) || theCodePoint == CODE_POINT_FULL_STOP || theCodePoint == CODE_POINT_COMMA || theCodePoint == CODE_POINT_MINUS_SIGN ||
					(text.indexOf( normalizedCurrencySymbol, startIndex ) == startIndex) || (text.indexOf( normalizedCurrencyCode, startIndex ) == startIndex) ||
					theCodePoint == CODE_POINT_ARABIC_COMMA ) 
			{
				break;
			}
			else 
			{
				startIndex++;
			}
		}
		
		int endIndex = length - 1;	
		// The right scan stops at a number character, or at a symbol or code that starts at that
		// position; in the latter case the symbol's full length is kept in the result.
		for( int i = endIndex; i > startIndex; i-- ) 
		{
			int theCodePoint = text.codePointAt( i );
			if( Character.isDigit(theCodePoint) || theCodePoint == CODE_POINT_FULL_STOP || theCodePoint == CODE_POINT_COMMA || theCodePoint == CODE_POINT_MINUS_SIGN ||
					theCodePoint == CODE_POINT_ARABIC_COMMA )
			{
				break;
			}
			else if( text.indexOf( normalizedCurrencySymbol, endIndex ) == endIndex  )
			{
				endIndex += currencySymbolLength - 1;
				break;
			}
			else if ( text.indexOf( normalizedCurrencyCode, endIndex ) == endIndex  )
			{
				endIndex += currencyCodeLength - 1;
				break;
			}
			else
			{
				endIndex--;
			}
		}
		
		return text.substring(startIndex, endIndex + 1).trim();
	}
	
	/**
	 * Returns the removed code, exactly as written in the input, as the lookup code, with the text
	 * trimmed as in trimNonCurrencyText as the description. "usd 12.50" gives code "usd" and text
	 * "12.50"; the code is null when no supported code occurs.
	 */
	static StringStringLookup trimNonCurrencyText_WithAllCurrencies(String text, String normalizedCurrencySymbol, String normalizedCurrencyCode ) 
	{
		// Remove the first supported currency code found in the text
		StringBuilder sb = new StringBuilder("(");
		boolean firstTime = true;
		for(String code : CurrencyValue.getSupportedCurrencies_LOCALE_HELPER_USE_ONLY().keySet())
		{
			if(!firstTime)
				sb.append("|");
			firstTime = false;
			sb.append("(").append(code).append( ")" );
		}
		sb.append(")");
		Pattern p = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE );
		String returnCode = null;
		StringBuffer rt = new StringBuffer();
		Matcher m = p.matcher(text);
		// Only the first match is replaced; appendTail copies the rest unchanged.
		if (m.find()) {
			returnCode = m.group(1);
			m.appendReplacement(rt, ""); 
		}
		m.appendTail(rt);
		text = rt.toString();
		
		int length = text.length();
		int currencySymbolLength = normalizedCurrencySymbol.length();
		int currencyCodeLength = normalizedCurrencyCode.length();
		
		int startIndex = 0;
		for(int i = 0; i < length; i++) 
		{
			int theCodePoint = text.codePointAt( i );
			if( Character.isDigit(theCodePoint) || theCodePoint == CODE_POINT_FULL_STOP || theCodePoint == CODE_POINT_COMMA || theCodePoint == CODE_POINT_MINUS_SIGN ||
					(text.indexOf( normalizedCurrencySymbol, startIndex ) == startIndex) || (text.indexOf( normalizedCurrencyCode, startIndex ) == startIndex) ||
					theCodePoint == CODE_POINT_ARABIC_COMMA ) 
			{
				break;
			}
			else 
			{
				startIndex++;
			}
		}
		
		int endIndex = length - 1;	
		for( int i = endIndex; i > startIndex; i-- ) 
		{
			int theCodePoint = text.codePointAt( i );
			if( Character.isDigit(theCodePoint) || theCodePoint == CODE_POINT_FULL_STOP || theCodePoint == CODE_POINT_COMMA || theCodePoint == CODE_POINT_MINUS_SIGN ||
					theCodePoint == CODE_POINT_ARABIC_COMMA )
			{
				break;
			}
			else if( text.indexOf( normalizedCurrencySymbol, endIndex ) == endIndex  )
			{
				endIndex += currencySymbolLength - 1;
				break;
			}
			else if ( text.indexOf( normalizedCurrencyCode, endIndex ) == endIndex  )
			{
				endIndex += currencyCodeLength - 1;
				break;
			}
			else
			{
				endIndex--;
			}
		}
		return new StringStringLookup(returnCode, text.substring(startIndex, endIndex + 1).trim());
	}
	
	/**
	 * Detects the currency and rewrites the amount as a plain number using the region decimal
	 * separator, returning code and number, or null when no digits are found. A code in the text
	 * must be a supported one; a symbol must equal the region symbol, otherwise ParseException.
	 * Without either, the supplied default is used if supported, or the region code when no
	 * default is given.
	 */
	public StringStringLookup stripAllButNumberFromInput(String text, String defaultCurrencyCode) throws ParseException
	{
		text = text.replace (new String("\u00a0").charAt(0), new String(" ").charAt(0));
		String currencyCode = null;
		StringStringLookup ssl = null;
		boolean incomingCurrencyCodeFound = true;
		
		Matcher m = currencyCodeAndSymbolPattern.matcher(text);
		if (m.find()) 
		{
			String symbolOrCode = m.group(1).toUpperCase();
			if (CurrencyValue.getSupportedCurrencies_LOCALE_HELPER_USE_ONLY().keySet().contains(symbolOrCode))
			{
				currencyCode = symbolOrCode;
			}
			else 
			{
				if ( getRegionFormatCurrencySymbol().equals (symbolOrCode) )
				{
					currencyCode = getRegionFormatCurrencyCharacterCode();
				}
				else
				{
					throw new ParseException("Incoming currency symbol does not match the region format currency symbol", 0);
				}
			}
		}

		// no currency code was found in the value
		if (com.lanvalix.fsc.commons.string.StringHelper.isEmptyOrWhitespace (currencyCode))
		{
			incomingCurrencyCodeFound = false;
			if (com.lanvalix.fsc.commons.string.StringHelper.isEmptyOrWhitespace (defaultCurrencyCode))
			{
				currencyCode = getRegionFormatCurrencyCharacterCode();
			}
			else
			{
				if (CurrencyValue.getSupportedCurrencies_LOCALE_HELPER_USE_ONLY().keySet().contains(defaultCurrencyCode))
				{
					currencyCode = defaultCurrencyCode;
				}
				else
				{
					throw new ParseException("The default currency code '"+ defaultCurrencyCode +"' is not supported.", 0);
				}
			}
		}

		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		char decimalSeparator = symbols.getDecimalSeparator();
		char thousandsSeparator = symbols.getGroupingSeparator();
		char minusSign = symbols.getMinusSign();
		
		// Negative amounts are refused outright wherever the minus sign appears in the text.
		if( text.indexOf(minusSign) != -1)
		{
			throw new ParseException("there was a minus sign in the incoming text", 0);
		}

		if (thousandsSeparator == SPACE_GROUPING) 
		{
			thousandsSeparator = ' ';
		}

		
		// Minor units of the chosen currency, not of the region, drive the padding and the implied
		// decimal point below.
		int currDecimals = CurrencyValue.getMinorUnits(currencyCode);
		
		// Groups: 3 holds digits with thousands separators, 5 the optional decimal separator, 6
		// the digits after it. For input that starts with the separator, 8 and 9 hold the
		// separator and the digits.
		m = currencyAmountPattern.matcher(text);
		if(m.find())
		{
			String mantissa = m.group(3);
			String decimals = m.group(6);
			String decSymbol = m.group(5);
			if(com.lanvalix.fsc.commons.string.StringHelper.isEmptyOrWhitespace (mantissa))
			{
				mantissa = "0";
				decimals = m.group(9);
				decSymbol = m.group(8);
			}
			else
			{
				mantissa = mantissa.trim();
				// With two minor digits, a thousands separator exactly three characters from the
				// end of the mantissa is rejected; in en-US "12,34" has its comma where a decimal
				// point would stand.
				if( currDecimals == 2 && mantissa.length() > currDecimals + 1 && mantissa.charAt(mantissa.length() - currDecimals - 1) == thousandsSeparator)
					throw new ParseException("unable to parse number, incorrect placement of thousands separator", 0);
				
				if(mantissa.indexOf(thousandsSeparator) != -1){
					mantissa = mantissa.replaceAll("[" + thousandsSeparator + "]", "");
				}
			}
			
			// special Case decimal parse fix for USD/Euro mismatch
			if(!getRegionFormatCurrencyCharacterCode().equals(CURRENCY_CODE_ENGLISH_UNITED_STATES) && decimalSeparator != CODE_POINT_FULL_STOP && currDecimals == 2 && (currencyCode.equals(CURRENCY_CODE_ENGLISH_UNITED_STATES) || (!incomingCurrencyCodeFound))){
				// Applies only when the region is not USD, its decimal separator is not '.', the
				// currency has two minor digits, and the amount is in USD or carried no code. If
				// the text then ends in '.' and two digits, optionally followed by non-digits, the
				// decimals read by region rules must be two long, otherwise ParseException.
				String usDecimalRegex ="(\\.\\d{2}([^\\d]*$|$))";
				Pattern decimalsForUSPattern = Pattern.compile(usDecimalRegex, Pattern.CASE_INSENSITIVE );
				Matcher tempMatcher = decimalsForUSPattern.matcher(text);
				boolean foundUSPatternInIncomingText = false;
				if (tempMatcher.find()) 
				{
					String group1 = m.group(1);
					if(!StringHelper.isEmptyOrWhitespace(group1)){
						foundUSPatternInIncomingText = true;
					}
				}
				if(decimals.length() != 2 && foundUSPatternInIncomingText){
					throw new ParseException("potential problem with incoming text", 0);
				}
			}
			
			// An explicit decimal separator must be the region's or '.'. The decimals are then
			// padded with zeros or cut to the currency's minor digits, so "5" becomes "50" for two
			// digits.
			if( !StringHelper.isEmptyOrWhitespace(decSymbol) )
			{
				if( decSymbol.equals(String.valueOf(decimalSeparator)) || decSymbol.equals(".") )
				{
				   while( currDecimals > decimals.length()){
	                    decimals = decimals + "0";                   
	                }
                if( currDecimals < decimals.length()){
                                decimals = decimals.substring(0, currDecimals);
                }
				}
				else
					throw new ParseException("Decimals do not match", 0);
			}

			String number = null;
			// With decimals, mantissa and decimals together may hold at most 15 digits. For a
			// currency with no minor digits the decimals are dropped.
			if( !com.lanvalix.fsc.commons.string.StringHelper.isEmptyOrWhitespace (decimals))
			{
				if( currDecimals > 0 )
				{
					if( mantissa.length() + decimals.length() > MAXIMUM_MANTISSA_DIGITS )
						throw new ParseException("could not parse number", 0);
					number = mantissa + decimalSeparator + decimals;
				}
				else if(mantissa.length() > MAXIMUM_MANTISSA_DIGITS)
					throw new ParseException("could not parse number", 0);
				else
					number = mantissa;
			}
			else if( currDecimals > 0 )
			{
				// Without a separator, the last minor-digit count of digits becomes the fraction.
				// With two, "1234" gives "12.34" using the region separator, while "5" is padded
				// to "05" and gives ".05".
				while( mantissa.length() < currDecimals ){
					mantissa = "0" + mantissa;
				}
				number = mantissa.substring(0, mantissa.length() - currDecimals) + decimalSeparator + mantissa.substring(mantissa.length() - currDecimals, mantissa.length());
				if( number.length() - 1 > MAXIMUM_MANTISSA_DIGITS )
					throw new ParseException("could not parse number", 0);
			}
			else if(mantissa.length() > MAXIMUM_MANTISSA_DIGITS)
					throw new ParseException("could not parse number", 0);
			else
				number = mantissa;
			
			ssl = new StringStringLookup(currencyCode, number);
		}
		
		return ssl;
	}
	
	/**
	 * True for a space, comma, Arabic comma or full stop.
	 */
	static boolean isCurrencySeparator(int codePoint) 
	{
		for(int i = 0; i < CURRENCY_SEPARATORS.length; i++) 
		{
			if (codePoint == CURRENCY_SEPARATORS[i]) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the symbol, then the code, but only when its first occurrence sits at the very start
	 * or end of the upper-cased text.
	 */
	@Deprecated
	String removeCurrencySymbolOrCodeFromEndsOnlyAndTrim_OLD(String original, String currencySymbol, String currencyCode) 
	{
		String normalizedInput = original.toUpperCase().trim();
		StringBuffer sb = new StringBuffer(normalizedInput);

		int indexOfSymbol = sb.indexOf(currencySymbol);
		if (indexOfSymbol >= 0) 
		{
			if ((indexOfSymbol == 0) || (indexOfSymbol == (sb.length() - currencySymbol.length())))
			{
				sb.replace(indexOfSymbol, indexOfSymbol + currencySymbol.length(), "");
			}
		}

		int indexOfCode = sb.indexOf(currencyCode);
		if (indexOfCode >= 0) 
		{
			if ((indexOfCode == 0) || (indexOfCode == (sb.length() - currencyCode.length())))
			{
				sb.replace(indexOfCode, indexOfCode + currencyCode.length(), "");
			}
		}
		
		return sb.toString().trim();
	}
	
	/**
	 * Inner, non-static holder pairing the stripped text with the code found, which is null when
	 * nothing was removed.
	 */
	class NormalizedCurrencyInput 
	{
		public NormalizedCurrencyInput(String normalizedText, String characterCode) 
		{
			this.normalizedText = normalizedText;
			this.characterCode = characterCode;
		}
		
		public String getNormalizedText() 
		{
			return normalizedText;
		}
		
		public String getCharacterCode() 
		{
			return characterCode;
		}
		private String normalizedText;
		private String characterCode;
	}
	
	/**
	 * Normalizes the text (no-break space to space, right-to-left marks removed, upper case) and
	 * removes a symbol or code only when its first occurrence is at the start or end. Checks run
	 * as symbol, then single code, then each code of the set in its iteration order until one is
	 * removed, and a later removal overwrites the found code. In en-US with ALLOW_ALL, "EUR 12.50"
	 * gives "12.50" and EUR, while "$12.50" gives USD from the region.
	 */
	NormalizedCurrencyInput removeCurrencySymbolOrCodeFromEndsOnlyAndTrim(String original, String currencySymbol, String singleCurrencyCode, Set<String> multipleCurrencyCodes) 
	{
		String normalizedInput = StringHelper.replaceAll(original, "\u00A0", " ");
		normalizedInput = StringHelper.replaceAll(normalizedInput, "\u200F" /* RIGHT_TO_LEFT_MARK */, "").toUpperCase().trim();

		String foundCharacterCode = null;
		StringBuffer sb = new StringBuffer(normalizedInput);
		
		if (currencySymbol != null)
		{
    		int indexOfSymbol = sb.indexOf(currencySymbol);
    		if (indexOfSymbol >= 0) 
    		{
    			if ((indexOfSymbol == 0) || (indexOfSymbol == (sb.length() - currencySymbol.length())))
    			{
    				sb.replace(indexOfSymbol, indexOfSymbol + currencySymbol.length(), "");
    				foundCharacterCode = getRegionFormatCurrencyCharacterCode();
    			}
    		}
		}
		
		if (singleCurrencyCode != null)
		{
    		int indexOfCode = sb.indexOf(singleCurrencyCode);
    		if (indexOfCode >= 0) 
    		{
    			if ((indexOfCode == 0) || (indexOfCode == (sb.length() - singleCurrencyCode.length())))
    			{
    				sb.replace(indexOfCode, indexOfCode + singleCurrencyCode.length(), "");
    				foundCharacterCode = singleCurrencyCode;
    			}
    		}
		}
		
		if (multipleCurrencyCodes != null)
		{
        	for (String characterCode : multipleCurrencyCodes) 
        	{
        		int indexOfCode = sb.indexOf(characterCode);
        		if (indexOfCode >= 0) 
        		{
        			if ((indexOfCode == 0) || (indexOfCode == (sb.length() - characterCode.length())))
        			{
        				sb.replace(indexOfCode, indexOfCode + characterCode.length(), "");
        				foundCharacterCode = characterCode;
        				break;
        			}
        		}
        	}
		}
		
		return new NormalizedCurrencyInput(sb.toString().trim(), foundCharacterCode);
	}
	
	/**
	 * Returns the length of a currency symbol or code that starts at startingIndex, trying symbols
	 * first, or 0 when none does; "EUR12" at 0 gives 3.
	 */
	static int isCurrencySymbolOrCodeAtIndex(String text, int startingIndex) 
	{
		if (text != null && text.length() > 0) 
		{
			for(int i = 0; i < CURRENCY_SYMBOLS.length; i++) 
			{
				if (text.indexOf(CURRENCY_SYMBOLS[i], startingIndex) == startingIndex) 
				{
					return CURRENCY_SYMBOLS[i].length();
				}
			}
			for(int i = 0; i < CURRENCY_CODES.length; i++) 
			{
				if (text.indexOf(CURRENCY_CODES[i], startingIndex) == startingIndex) 
				{
					return CURRENCY_CODES[i].length();
				}
			}
		}
		
		return 0;
	}

	static final boolean REMOVE_CURRENCY_SYMBOL_OR_CODE = true;
	static final boolean DO_NOT_REMOVE_CURRENCY_SYMBOL_OR_CODE = false;

	/**
	 * @return Long value as a currency unit.
	 */
	private long impl_parseCurrency_OLD(String text, boolean enforceCorrectNumberOfFractionalDigits, boolean removeCurrencySymbolOrCode) throws ParseException 
	{
		// Older form of impl_parseCurrency that always uses the region currency for symbol, code
		// and minor units, and returns only the amount.
		long value = 0;

		if (! StringHelper.isEmpty( text ) )
		{
			String normalizedText = StringHelper.replaceAll(text, "\u00A0", " ");
			normalizedText = StringHelper.replaceAll(normalizedText, "\u200F", "" /* RIGHT_TO_LEFT_MARK */).trim();
			
			DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(locale);
			Currency currency = Currency.getInstance( locale );

			if (removeCurrencySymbolOrCode) 
			{
				String currencySymbol = decimalSymbols.getCurrencySymbol();
				String currencyCode = currency.getCurrencyCode();
				currencySymbol = StringHelper.replaceAll(currencySymbol, "\u200F" /* RIGHT_TO_LEFT_MARK */, "").trim();
			
				normalizedText = removeCurrencySymbolOrCodeFromEndsOnlyAndTrim_OLD( normalizedText, currencySymbol, currencyCode );
			}

			if (normalizedText.length() <= 0) 
			{
				throw new ParseException("Could not parse the given curreny", 0);
			}

			boolean validNumber = false;
			long mantissa = 0;
			long fraction = 0;

			char decimalSymbol = decimalSymbols.getDecimalSeparator();
			int decimalSymbolIndex = normalizedText.indexOf( decimalSymbol, 0);
			boolean mantissaValid = false;
			boolean mantissaHasAtLeastOneDigit = false;
			boolean fractionValid = false;

			if (decimalSymbolIndex != -1) 
			{
				if (decimalSymbolIndex > 0) 
				{
					String mantissaString = normalizedText.substring(0, decimalSymbolIndex);
					Long mantissaNumber = impl_parseNumber(mantissaString);
					if (mantissaNumber != null) 
					{
						if( mantissaNumber >= 0 ) 
						{
							mantissaValid = true;
							mantissaHasAtLeastOneDigit = true;
							mantissa = mantissaNumber;
						}
					}
				}				
				else 
				{
					mantissaValid = true;
					mantissa = 0;
				}
				
				if (decimalSymbolIndex < normalizedText.length() - 1) 
				{
					String fractionString = normalizedText.substring(decimalSymbolIndex + 1);
					Long fractionNumber = parseFraction(fractionString, currency.getDefaultFractionDigits(), enforceCorrectNumberOfFractionalDigits);
					
					if (fractionNumber != null) 
					{
						fractionValid = true;
						fraction = fractionNumber;
					}
				}
				else 
				{
					fractionValid = mantissaHasAtLeastOneDigit;
					fraction = 0;
				}

				validNumber = mantissaValid && fractionValid;
			}
			else 
			{
				Long mantissaNumber = impl_parseNumber(normalizedText);

				if (mantissaNumber != null) 
				{
					if( mantissaNumber >= 0 ) 
					{
						validNumber = true;
						mantissa = mantissaNumber;
					}
				}
			}

			if (!validNumber) 
			{
				throw new ParseException("Could not parse the given currency", 0);
			}
			
			long multiplier = (currency.getDefaultFractionDigits() == 3) ? 1000 : 100;

			value = mantissa * multiplier + fraction;
		}
		
		return value;
	}
	
	/**
	 * Parses text into a CurrencyValue in minor units, throwing ParseException when it is invalid.
	 * When stripping is on, the option decides which symbol and codes may be removed from the
	 * ends, and the one removed sets the code and its minor units. The number is then split at the
	 * region decimal separator; impl_parseNumber reads the integer part and parseFraction the
	 * rest. In en-US with ALLOW_ALL and enforcement, "$1,234.56" gives 123456 USD; empty text
	 * yields zero.
	 */
	private CurrencyValue impl_parseCurrency(String text, boolean enforceCorrectNumberOfFractionalDigits, boolean removeCurrencySymbolOrCode, int localeHelper_parseCurrencyOption, String currencyCodeOverride) throws ParseException 
	{
		long value = 0;
		String characterCode = null;
		
		// The override only matters when the text holds no code and the option is not
		// ALLOW_FINE_UNIT_ONLY.
		boolean useCurrencyCodeOverride = !StringHelper.isEmptyOrWhitespace( currencyCodeOverride );
		
		if (! StringHelper.isEmpty( text ) )
		{
			String normalizedText = StringHelper.replaceAll(text, "\u00A0", " ");
			normalizedText = StringHelper.replaceAll(normalizedText, "\u200F", "" /* RIGHT_TO_LEFT_MARK */).trim();
			
			DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(locale);
			Currency currency = Currency.getInstance( locale );
			int minorUnits = currency.getDefaultFractionDigits();
						
			if (removeCurrencySymbolOrCode) 
			{
				String currencySymbol = null;
				String singleCurrencyCode = null;
				Set<String> multipleCurrencyCodes = null;
				
				Map<String, Integer> supportedCurrenciesMap = CurrencyValue.getSupportedCurrencies_LOCALE_HELPER_USE_ONLY();

				// ALLOW_ALL accepts the region symbol and any supported code; the final branch
				// accepts only the region symbol and the region code.
				if (localeHelper_parseCurrencyOption == PARSE_CURRENCY_OPTION_ALLOW_ALL) 
				{
					currencySymbol = decimalSymbols.getCurrencySymbol();
					singleCurrencyCode = null;
					multipleCurrencyCodes = supportedCurrenciesMap.keySet();
				}
				else if (localeHelper_parseCurrencyOption == PARSE_CURRENCY_OPTION_ALLOW_FINE_UNIT_ONLY) 
				{
					// The region symbol is accepted only when the region currency is the fine
					// currency, so a symbol cannot stand for a fine amount in some other currency.
					String theFineCurrencyCharacterCode = getFineCurrencyCharacterCode();
					if (currency.getCurrencyCode().equals(theFineCurrencyCharacterCode)) 
					{
						currencySymbol = decimalSymbols.getCurrencySymbol();
					}
					else 
					{
						currencySymbol = null;
					}
					
					singleCurrencyCode = theFineCurrencyCharacterCode;
					multipleCurrencyCodes = null;
				}
				else 
				{
					currencySymbol = decimalSymbols.getCurrencySymbol();
					singleCurrencyCode = currency.getCurrencyCode();
					multipleCurrencyCodes = null;
				}
				
				if (currencySymbol != null) 
				{
					currencySymbol = StringHelper.replaceAll(currencySymbol, "\u200F" /* RIGHT_TO_LEFT_MARK */, "").trim();
				}
				
				NormalizedCurrencyInput normalizedInput = removeCurrencySymbolOrCodeFromEndsOnlyAndTrim(normalizedText, currencySymbol, singleCurrencyCode, multipleCurrencyCodes);
				normalizedText = normalizedInput.getNormalizedText();
				characterCode = normalizedInput.getCharacterCode();
				
				if (characterCode == null)
				{
					if (localeHelper_parseCurrencyOption == PARSE_CURRENCY_OPTION_ALLOW_FINE_UNIT_ONLY) 
					{
						characterCode = getFineCurrencyCharacterCode();
					}
					else 
					{
						if(!useCurrencyCodeOverride)
							characterCode = getRegionFormatCurrencyCharacterCode();
						else
							characterCode = currencyCodeOverride;
					}
				}

				// Minor units follow the detected code: a code that the supported map lists with 3
				// scales by 1000. A code missing from the map uses the region's minor units.
				Integer minorUnitInteger = supportedCurrenciesMap.get(characterCode);
				if (minorUnitInteger != null) 
				{
					minorUnits = minorUnitInteger.intValue();
				} 
				else 
				{
					minorUnits = getRegionFormatCurrencyMinorUnits();
				}
			}

			if (normalizedText.length() <= 0) 
			{
				throw new ParseException("Could not parse the given curreny", 0);
			}

			boolean validNumber = false;
			long mantissa = 0;
			long fraction = 0;

			// The split always uses the region decimal separator, whatever currency was detected.
			char decimalSymbol = decimalSymbols.getDecimalSeparator();
			int decimalSymbolIndex = normalizedText.indexOf( decimalSymbol, 0);
			boolean mantissaValid = false;
			boolean mantissaHasAtLeastOneDigit = false;
			boolean fractionValid = false;

			if (decimalSymbolIndex != -1) 
			{
				// A leading separator, as in ".50", gives mantissa 0. A trailing one, as in "12.",
				// is accepted only when digits precede it, so a lone "." fails.
				if (decimalSymbolIndex > 0) 
				{
					String mantissaString = normalizedText.substring(0, decimalSymbolIndex);
					Long mantissaNumber = impl_parseNumber(mantissaString);
					if (mantissaNumber != null) 
					{
						// Negative mantissas are rejected, so currency input can never be
						// negative.
						if( mantissaNumber >= 0 ) 
						{
							mantissaValid = true;
							mantissaHasAtLeastOneDigit = true;
							mantissa = mantissaNumber;
						}
					}
				}				
				else 
				{
					mantissaValid = true;
					mantissa = 0;
				}
				
				if (decimalSymbolIndex < normalizedText.length() - 1) 
				{
					String fractionString = normalizedText.substring(decimalSymbolIndex + 1);
					Long fractionNumber = parseFraction(fractionString, minorUnits, enforceCorrectNumberOfFractionalDigits);
					
					if (fractionNumber != null) 
					{
						fractionValid = true;
						fraction = fractionNumber;
					}
				}
				else 
				{
					fractionValid = mantissaHasAtLeastOneDigit;
					fraction = 0;
				}

				validNumber = mantissaValid && fractionValid;
			}
			else 
			{
				Long mantissaNumber = impl_parseNumber(normalizedText);

				if (mantissaNumber != null) 
				{
					if( mantissaNumber >= 0 ) 
					{
						validNumber = true;
						mantissa = mantissaNumber;
					}
				}
			}

			if (!validNumber) 
			{
				throw new ParseException("Could not parse the given currency", 0);
			}
						
			// Scales to minor units: mantissa 1234 and fraction 56 with 2 minor units give
			// 1234*100 + 56 = 123456.
			long multiplier = 0;
			switch( minorUnits ) {
				case 0:
					multiplier = 1;
					break;
				case 3:
					multiplier = 1000;
					break;
				case 2:
				default:
					multiplier = 100;
					break;
			}
			
			value = mantissa * multiplier + fraction;
		}
		
		// Reached when stripping was off or the text was empty. The code is then chosen by the
		// option alone, without the override.
		if (characterCode == null)
		{
			if (localeHelper_parseCurrencyOption == PARSE_CURRENCY_OPTION_ALLOW_FINE_UNIT_ONLY) 
			{
				characterCode = getFineCurrencyCharacterCode();   
			}
			else 
			{
				characterCode = getRegionFormatCurrencyCharacterCode();
			}
		}

		return new CurrencyValue(value, characterCode);
	}

	
	/**
	 * True when the strict parse succeeds; the parsed value is discarded.
	 */
	public boolean isValidCurrency(String text, int localeHelper_parseCurrencyOption) 
	{
		return impl_isValidCurrency( text, ENFORCE_CORRECT_NUMBER_OF_FRACTIONAL_DIGITS, REMOVE_CURRENCY_SYMBOL_OR_CODE, localeHelper_parseCurrencyOption );
	}

	private boolean impl_isValidCurrency(String text, boolean enforceCorrectNumberOfFractionalDigits, boolean removeCurrencySymbolOrCode, int localeHelper_parseCurrencyOption) 
	{
		boolean result = false;
		try 
		{
			impl_parseCurrency( text, enforceCorrectNumberOfFractionalDigits, removeCurrencySymbolOrCode, localeHelper_parseCurrencyOption, null );
			result = true;
		}
		catch (ParseException pex) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Mask bit that lets blank input parse to null instead of throwing.
	 */
	public static final int PARSE_DATE_OPTION_DEFAULT = 0;
	public static final int PARSE_DATE_OPTION_ALLOW_BLANK = PARSE_DATE_OPTION_DEFAULT + 1;
	
	public Timestamp parseDate(String text, int localeHelper_parseDateOptionsMask) throws ParseException 
	{
		return impl_parseDateAndTime( text, datePattern, localeHelper_parseDateOptionsMask );
	}
	
	/**
	 * Swallows ParseException, so null means either invalid input or, with ALLOW_BLANK, blank
	 * input.
	 */
	public Timestamp parseDate_NoThrow( String text, int localeHelper_parseDateOptionsMask) 
	{
		Timestamp result = null;
		try 
		{
			result = parseDate(text, localeHelper_parseDateOptionsMask);
		}
		catch (ParseException ex) 
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Expects date and time separated by a single space, the same layout as
	 * getExcelOutputDateAndTimePattern.
	 */
	public Timestamp parseDateAndTime(String text) throws ParseException 
	{
		StringBuffer sb = new StringBuffer(datePattern);
		
		sb.append(" ");
		sb.append(timePattern);
		
		return impl_parseDateAndTime(text, sb.toString(), PARSE_DATE_OPTION_DEFAULT);
	}

	public Timestamp parseTime(String text) throws ParseException 
	{
		StringBuffer sb = new StringBuffer(timePattern);

		return impl_parseDateAndTime(text, sb.toString(), PARSE_DATE_OPTION_DEFAULT);
	}
	
	
	/**
	 * Blank text returns null when the ALLOW_BLANK bit is set and throws with
	 * ERROR_CODE_FIELD_WAS_EMPTY otherwise. Unparseable text throws with
	 * ERROR_CODE_FIELD_WAS_INVALID, and a date outside the SQL Server range throws with
	 * ERROR_CODE_FIELD_OUTSIDE_ALLOWED_RANGE.
	 */
	private Timestamp impl_parseDateAndTime(String text, String pattern, int localeHelper_parseDateOptionsMask) throws ParseException 
	{
		Timestamp result = null;

		if (!StringHelper.isEmptyOrWhitespace (text)) 
		{
			// Text and pattern both go through the same replacement of '-' and '.' by '/', so for
			// example "d-M-yyyy" and "d.M.yyyy" regions accept any of the three separators.
			text = StringHelper.replaceAll(text, "-", "/");
			text = StringHelper.replaceAll(text, ".", "/");
			
			pattern = StringHelper.replaceAll(pattern, "-", "/");
			pattern = StringHelper.replaceAll(pattern, ".", "/");
			result = impl_parseDateAndTime( text, pattern );
			// A two-digit year typed against yyyy parses as a literal year below 100 in
			// non-lenient mode. The retry with yy lets SimpleDateFormat place it in its century
			// window instead.
			if (((result == null) || (TimestampHelper.getYear( result ) < 100)) && pattern.contains( PATTERN_YEAR_4DIGIT_FORMAT )) 
			{
				result = impl_parseDateAndTime( text, pattern.replace( PATTERN_YEAR_4DIGIT_FORMAT, "yy" ) );
			}
			if (result == null) 
			{
				throw new ParseException( "Date field is invalid. Date: " + text + " pattern: " + pattern, ERROR_CODE_FIELD_WAS_INVALID );
			}
			else if (result.before(TimestampHelper.EARLIEST_SQL_SERVER_DATE) || result.after(TimestampHelper.LATEST_SQL_SERVER_DATE)) 
			{
				throw new ParseException("Date field is outside allowed range", ERROR_CODE_FIELD_OUTSIDE_ALLOWED_RANGE);
			}
		}
		else if ((localeHelper_parseDateOptionsMask & PARSE_DATE_OPTION_ALLOW_BLANK) == 0 ) 
		{
			throw new ParseException("Date field is not allowed to be empty or null", ERROR_CODE_FIELD_WAS_EMPTY);
		}
		
		return result;
	}

	/**
	 * Requires the whole text to be consumed, so trailing characters such as an extra time part
	 * give null rather than a partial date.
	 */
	private Timestamp impl_parseDateAndTime(String text, String pattern) 
	{
		Timestamp result = null;
		
		DateFormat df = new SimpleDateFormat(pattern, locale);
		df.setLenient(false);
		
		ParsePosition pos = new ParsePosition(0);
		Date parsedDate = df.parse(text, pos);
		
		if ((parsedDate != null) && (pos.getIndex() == text.length())) 
		{
			result = new Timestamp(parsedDate.getTime());
		}

		return result;
	}

	// ********** get localized month names

	public String[] localizedMonthNames(boolean longFormat) 
	{
		// getMonths returns 13 entries, the last for a thirteenth month and empty in the Gregorian
		// calendar, so only the first twelve are copied.
		String[] normalizedResult = new String[12];

		@SuppressWarnings("static-access")
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		String[] result = longFormat ? symbols.getMonths() : symbols.getShortMonths();

		for(int i = 0; i < normalizedResult.length; i++) 
		{
			normalizedResult[i] = result[i];
		}
		
		return normalizedResult;
	}

	/**
	 * Indexes the names directly with TimestampHelper.getMonth, so it expects a zero-based month
	 * where 0 is January.
	 */
	public String formatMonth(Timestamp date) 
	{
		StringBuffer sb = new StringBuffer();

		if (date != null) 
		{
			int month = TimestampHelper.getMonth(date);
			sb.append(localizedMonthNames(true)[month]);
		}

		return sb.toString();
	}
	
	// ********** get localized day of week names

	public String[] localizedDayOfWeekNames(boolean longFormat) 
	{
		// getWeekdays is indexed by Calendar day constants, with index 0 unused and Sunday at 1,
		// so result[i + 1] yields an array starting with Sunday.
		String[] normalizedResult = new String[7];

		@SuppressWarnings("static-access")
		DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		
		String[] result = longFormat ? symbols.getWeekdays() : symbols.getShortWeekdays();

		for(int i = 0; i < normalizedResult.length; i++) 
		{
			normalizedResult[i] = result[i + 1];
		}
		
		return normalizedResult;
	}
	public String formatDayOfWeek(Timestamp timestamp) 
	{
		StringBuffer sb = new StringBuffer();

		if (timestamp != null) 
		{
			// The one-based day, where 1 is Sunday, is shifted to index the zero-based array.
			int dayOfWeekOneBased = TimestampHelper.getDayOfWeek(timestamp);
			sb.append(localizedDayOfWeekNames(true)[dayOfWeekOneBased - 1]);
		}

		return sb.toString();
	}

	/**
	 * The region currency's default fraction digits, or 2 when no locale has been set.
	 */
	public int getRegionFormatCurrencyMinorUnits() 
	{
		int minorUnits = 2;
		if (locale != null) 
		{
			Currency currency = Currency.getInstance( locale );

			if (currency != null) 
			{
				minorUnits = currency.getDefaultFractionDigits();
			}
		}

		return minorUnits;
	}
	
	/**
	 * The region currency's code, or USD when no locale has been set.
	 */
	public String getRegionFormatCurrencyCharacterCode() 
	{
		String characterCode = CURRENCY_CODE_ENGLISH_UNITED_STATES;
		if (locale != null) 
		{
			Currency currency = Currency.getInstance( locale );

			if (currency != null) 
			{
				characterCode = currency.getCurrencyCode();
			}
		}

		return characterCode;
	}

	/**
	 * The symbol is rendered for the region locale, so de-DE gives "€"; Locale.US is used when no
	 * locale has been set.
	 */
	public String getRegionFormatCurrencySymbol() 
	{
		Locale symbolLocale = (locale != null) ? locale : Locale.US;
		Currency currency = Currency.getInstance( symbolLocale );

		return (currency != null) ? currency.getSymbol( symbolLocale ) : "$";
	}
	
	public PreferredLanguage getPreferredLangauge() 
	{
		return preferredLanguage;
	}

	public void setPreferredLanguage(PreferredLanguage preferredLanguage) 
	{
		this.preferredLanguage = preferredLanguage;
	}

	public int getSupportedLanguagesMask() 
	{
		return supportedLanguagesMask;
	}

	public void setSupportedLanguagesMask(int localeHelper_supportedLanguageMask) 
	{
		this.supportedLanguagesMask = localeHelper_supportedLanguageMask;
	}
	
	public Locale getLocale() 
	{
		return locale;
	}

	public String getCurrentLocale() 
	{
		return currentLocale;
	}

	/**
	 * Null falls back to en-US, and the key must exist in FORMAT_PATTERNS. The Locale is built
	 * before initializePatterns because the regexes read that locale's separators. Repeating the
	 * current key returns without rebuilding anything.
	 */
	public void setCurrentLocale(String currentLocale) 
	{
		if (currentLocale == null) 
		{
			currentLocale = LOCALE_ENGLISH_UNITEDSTATES;
		}
		
		if (this.currentLocale == null || !this.currentLocale.equals(currentLocale)) 
		{
			this.currentLocale = currentLocale;
			
			locale = LocaleHelper.localeStringToLocaleObject(currentLocale);
			DestinyFormatPatterns formatPatterns = (DestinyFormatPatterns) FORMAT_PATTERNS.get(currentLocale);
			
			datePattern = formatPatterns.getDatePattern(); 
			datePattern_MonthAndYearOnly = formatPatterns.getDatePattern_MonthAndYearOnly(); 
			timePattern = formatPatterns.getTimePattern();
			timePatternWithTimeZone = formatPatterns.getTimePatternWithTimeZone(); 
			numberPattern = formatPatterns.getNumberPattern();
			minusSignOnLeft = formatPatterns.isMinusSignOnLeft();

			initializePatterns();
		}
	}

	public String getFineCurrencyCharacterCode()
	{
		return fineCurrencyCharacterCode;
	}

	public void setFineCurrencyCharacterCode(String fineCurrencyCharacterCode) 
	{
		this.fineCurrencyCharacterCode = fineCurrencyCharacterCode;
	}
	
	/**
	 * Builds the two regexes used by stripAllButNumberFromInput. The first alternates every
	 * supported code, then every entry of CURRENCY_SYMBOLS with "$" escaped, matched
	 * case-insensitively, and find returns the leftmost hit. The second matches the first amount:
	 * digits mixed with thousands separators plus an optional decimal part, or a decimal separator
	 * followed by digits. For en-US it is (((\d(\d|[,])*)([.]?)(\d*))|(([.])(\d+))).
	 */
	private void initializePatterns() 
	{
		StringBuilder sb = new StringBuilder("(");
		boolean firstTime = true;
		for (String code : CurrencyValue.getSupportedCurrencies_LOCALE_HELPER_USE_ONLY().keySet())
		{
			if (!firstTime)
			{
				sb.append("|");
			}
			firstTime = false;
			sb.append("(").append(code).append( ")" );
		}
		for (String symbol : CURRENCY_SYMBOLS)
		{
			if (!firstTime)
			{
				sb.append("|");
			}
			firstTime = false;
			sb.append("(");
			if (symbol.equals( "$"))
			{
				sb.append("\\");
			}
			sb.append(symbol).append( ")" );
		}
		sb.append(")");
		currencyCodeAndSymbolPattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE );
		
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		char decimalSeparator = symbols.getDecimalSeparator();
        String thousandsSeparator = String.valueOf(symbols.getGroupingSeparator());
        // A no-break-space separator is widened to \s, so ordinary spaces can also group the
        // digits of an amount.
        if (thousandsSeparator.equals("\u00a0"))
        {
            thousandsSeparator = "\\s";
        }
		String patternString = "(((\\d(\\d|[" + thousandsSeparator + "])*)([" + decimalSeparator + "]?)(\\d*))|((["+decimalSeparator+"])(\\d+)))";
		currencyAmountPattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE );
	}
	
	/**
	 * Compiled per region by initializePatterns and rebuilt on every region change.
	 */
	private Pattern currencyCodeAndSymbolPattern;
	private Pattern currencyAmountPattern;
	
	/**
	 * States of the right-to-left number scanner. DIGIT_1 to DIGIT_3 count the digits of the
	 * rightmost group, and DIGIT_GENERAL means more than three digits with no separator so far.
	 * DIGIT_4 to DIGIT_6 count a three-digit group to the left of a separator.
	 */
	private static final int PARSE_STATE_ERROR = 0;
	private static final int PARSE_STATE_INITIAL = 1;
	private static final int PARSE_STATE_LEFT_MINUS_SIGN = 2;
	private static final int PARSE_STATE_RIGHT_MINUS_SIGN = 3;
	private static final int PARSE_STATE_DIGIT_1 = 4;
	private static final int PARSE_STATE_DIGIT_2 = 5;
	private static final int PARSE_STATE_DIGIT_3 = 6;
	private static final int PARSE_STATE_DIGIT_4 = 7;
	private static final int PARSE_STATE_DIGIT_5 = 8;
	private static final int PARSE_STATE_DIGIT_6 = 9;
	private static final int PARSE_STATE_DIGIT_GENERAL = 10;
	private static final int PARSE_STATE_GROUPING_SEPARATOR = 11;
	
	/**
	 * Character classes assigned in impl_parseNumber. Any character left unclassified is OTHER,
	 * which always leads to the error state.
	 */
	private static final int PARSE_TYPE_DIGIT = 0;
	private static final int PARSE_TYPE_LEFT_MINUS_SIGN = 1;
	private static final int PARSE_TYPE_RIGHT_MINUS_SIGN = 2;
	private static final int PARSE_TYPE_GROUPING_SEPARATOR = 3;
	private static final int PARSE_TYPE_OTHER = 4;
	
	/**
	 * NEGATE only sets a flag; the sign is applied once the scan ends.
	 */
	private static final int PARSE_ACTION_NOTHING = 0;
	private static final int PARSE_ACTION_ADD_DIGIT = 1;
	private static final int PARSE_ACTION_NEGATE = 2;
	
	/**
	 * Column indexes into each NUMBER_PARSE_RULES row: start state, input type, end state, action.
	 */
	private static final int PARSE_RULE_START_STATE = 0;
	private static final int PARSE_RULE_INPUT_TYPE = 1;
	private static final int PARSE_RULE_END_STATE = 2;
	private static final int PARSE_RULE_ACTION = 3;	
	// State transitions applied while scanning the text from right to left
	private static final int[][] NUMBER_PARSE_RULES = new int[][] {
		{ PARSE_STATE_INITIAL, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_RIGHT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_INITIAL, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_1, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_INITIAL, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_INITIAL, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_INITIAL, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		
		{ PARSE_STATE_RIGHT_MINUS_SIGN, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_1, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_RIGHT_MINUS_SIGN, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_RIGHT_MINUS_SIGN, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_RIGHT_MINUS_SIGN, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_RIGHT_MINUS_SIGN, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_DIGIT_1, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_2, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_DIGIT_1, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_LEFT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_DIGIT_1, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_1, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_1, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_DIGIT_2, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_3, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_DIGIT_2, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_LEFT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_DIGIT_2, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_2, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_2, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_DIGIT_3, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_GENERAL, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_DIGIT_3, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_GROUPING_SEPARATOR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_3, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_LEFT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_DIGIT_3, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_3, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_DIGIT_GENERAL, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_GENERAL, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_DIGIT_GENERAL, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_LEFT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_DIGIT_GENERAL, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_GENERAL, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_GENERAL, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_LEFT_MINUS_SIGN, PARSE_TYPE_DIGIT, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_LEFT_MINUS_SIGN, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_LEFT_MINUS_SIGN, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_LEFT_MINUS_SIGN, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_LEFT_MINUS_SIGN, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_GROUPING_SEPARATOR, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_4, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_GROUPING_SEPARATOR, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_GROUPING_SEPARATOR, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_GROUPING_SEPARATOR, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_GROUPING_SEPARATOR, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_DIGIT_4, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_5, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_DIGIT_4, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_LEFT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_DIGIT_4, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_4, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_4, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_DIGIT_5, PARSE_TYPE_DIGIT, PARSE_STATE_DIGIT_6, PARSE_ACTION_ADD_DIGIT },
		{ PARSE_STATE_DIGIT_5, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_LEFT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_DIGIT_5, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_5, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_5, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },

		{ PARSE_STATE_DIGIT_6, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_GROUPING_SEPARATOR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_6, PARSE_TYPE_LEFT_MINUS_SIGN, PARSE_STATE_LEFT_MINUS_SIGN, PARSE_ACTION_NEGATE },
		{ PARSE_STATE_DIGIT_6, PARSE_TYPE_RIGHT_MINUS_SIGN, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_6, PARSE_TYPE_GROUPING_SEPARATOR, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
		{ PARSE_STATE_DIGIT_6, PARSE_TYPE_OTHER, PARSE_STATE_ERROR, PARSE_ACTION_NOTHING },
	};
		
}
