/*
 * Checks MessageHelper's per-language lookup, bundle caching, list formatting and key-usage
 * tracking, plus CalendarHelper day names, and also holds helpers that write HTML reports about
 * properties files, help files and button images. Each language test snapshots the user context's
 * LocaleHelper and LanguageContext in a TestLocaleHelperState, sets the
 * FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY system property for the international flavor, switches
 * language with set(), asserts on formatMessage results, and in finally calls reset() before
 * clearing the property. The report helpers either load properties files or walk folders, with
 * FileTraversal subclasses collecting findings in onFile, and then write a page through
 * FileHelper.writeLine: the page is started by a call passing false and extended by calls passing
 * true. formatCount and formatCurrentDate use a fixed US English helper, so report text does not
 * depend on the locale a test left in place.
 */
package com.lanvalix.fsc.destiny.util.language;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.LanguageContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import java.io.File;
import java.io.IOException;
import java.util.List;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import java.util.Collections;
import junit.framework.Assert;
import com.lanvalix.fsc.common.URLHelperBase;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.io.BufferedReader;
import java.io.StringReader;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.util.Arrays;
import junit.framework.Test;
import junit.framework.TestSuite;
import org.apache.log4j.BasicConfigurator;

// Tests localized message formatting, resource bundle caching and enumeration formatting.
public class MessageHelperResourceBundlesTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    private static final String I18N_REPORTS_FOLDER = "C:\\I18N Reports\\";

    //-----------------------------------------------
    //  Flags to control which TESTS we run manually:
    //-----------------------------------------------
    private static final boolean GENERATE_I18N_REPORTS                   = false;

    private static final boolean GENERATE_MERGE                          = false;

    private static final String  defaultClientDir = "G:\\projects\\new-destiny\\app\\src\\client\\WEBROOT\\WEB-INF\\";

    private static final boolean GENERATE_LIST_OF_LOCALIZABLE_BUTTONS    = false;

    private static final boolean GENERATE_BUTTONS_DOT_PROPERTIES         = false;

    private static final boolean BUILD_BUTTON_DATA_ARRAY                 = false;
    private static final boolean CREATE_LOCALIZED_CSS_BUTTON_IMAGES      = false;
    private static final boolean CREATE_LOCALIZED_CSS_MISC_IMAGES        = false;

    private static final boolean PROCESS_HTML_DELIVERABLES               = false;

    private static final boolean GENERATE_ENGLISH_ARABIC_HTML_TABLE      = false;

    private static final boolean SCAN_ENGLISH_HELP_FOR_NON_ASCII_CHARACTERS = false;
    private static final boolean SCAN_ARABIC_HELP_FOR_PROPER_CHARACTERS  = false;

    private static final boolean COMPARE_CURRENT_ENGLISH_TO_BASELINED_ENGLISH = false;
    private static final boolean SEARCH_FOR_OLD_ENGLISH_KEYS             = false;
    private static final boolean COMPARE_OLD_HELP_FILES                  = false;
    private static final boolean COMPARE_OLD_HELP_FILES_CONTENT          = false;
    private static final boolean COMPARE_IMAGE_FILES                     = false;
    private static final boolean MERGE_OLD_HELP_FILES                    = false;
    private static final boolean GENERATE_REPORT_INVALID_CHARACTERS_IN_PROPERTIES_FILES = false;

    /**
     * Base names of the properties files that the report methods load for one language at a time,
     * in this order. generateReport_LocalizationKeyWarnings,
     * generateReport_CompareEnglishPropertiesToTargetProperties,
     * generateReport_TargetFilesContainProperText and
     * generateReport_InvalidCharactersInPropertiesFiles each loop over it. getPropertiesFromFiles
     * merges all of them into one Properties, so a key present in two files ends with the value
     * from the file listed later.
     */
    private static final String[] PROPERTIES_FILES = {
        "client_backoffice.properties",
        "client_cataloging.properties",
        "client_circulation.properties",
        "client_common.properties",
        "client_quest.properties",
        "client_district.properties",

        "buttons.properties",

        "session_backoffice.properties",
        "session_cataloging.properties",
        "session_circulation.properties",
        "session_common.properties",
        "session_district.properties",
        "session_conversion.properties",

        "entity.properties",
        "util.properties",
        "jasper_reports.properties",
    };

    //--------------------------------------------------------
    //  These are the ONLY Arabic codepoints that are allowed
    //  in localized string values.
    //--------------------------------------------------------
    private static int[] LEGAL_ARABIC_CODEPOINTS = {
          1569, 1652, 1570, 1571, 1650, 1649, 1572, 1573, 1651, 1574, 1575,
          1653, 1646, 1576, 1659, 1662, 1664, 1578, 1577, 1657, 1660, 1663,
          1661, 1658, 1579, 1580, 1665, 1668, 1667, 1670, 1727, 1669, 1671,
          1581, 1582, 1666, 1583, 1672, 1673, 1676, 1678, 1679, 1674, 1677,
          1584, 1675, 1680, 1585, 1681, 1683, 1689, 1682, 1684, 1685, 1586,
          1687, 1688, 1686, 1587, 1588, 1690, 1691, 1692, 1786, 1589, 1590,
          1693, 1694, 1787, 1591, 1592, 1695, 1593, 1594, 1696, 1788, 1601,
          1697, 1698, 1699, 1700, 1701, 1702, 1647, 1602, 1703, 1704, 1706,
          1603, 1705, 1708, 1710, 1711, 1707, 1709, 1712, 1714, 1715, 1713,
          1716, 1604, 1717, 1718, 1719, 1720, 1605, 1606, 1722, 1723, 1724,
          1725, 1721, 1607, 1726, 1729, 1730, 1731, 1749, 1728, 1608, 1654,
          1732, 1733, 1735, 1655, 1734, 1736, 1737, 1738, 1739, 1743, 1744,
          1609, 1610, 1740, 1656, 1741, 1742, 1745, 1746, 1747, 1548, 1563,
          1567, 1600, 1611, 1613, 1614, 1615, 1616, 1617, 1618, 1612, 215,
          174, 8206, 8207, 160
    };

    /**
     * Codepoints accepted in French values, in the int[] form that colorizedIllegalCodePointString
     * and the invalid-character reports take as legalCodePoints. Those callers only look up
     * codepoints above 127, so the ASCII letters in the table never change a result; only the
     * accented letters and the marked symbols matter.
     */
    private static int[] LEGAL_FRENCH_CODEPOINTS = {
        'a', 'A', 0xE0, 0xC0, 0xE2, 0xC2, 0xE6, 0xC6,
        'b', 'B',
        'c', 'C', 0xE7, 0xC7,
        'd', 'D',
        'e', 'E', 0xE9, 0xC9, 0xE8, 0xC8, 0xEA, 0xCA, 0xEB, 0xCB, 
        'f', 'F',
        'g', 'G',
        'h', 'H',
        'i', 'I', 0xEE, 0xCE, 0xEF, 0xCF,
        'j', 'J',
        'k', 'K',
        'l', 'L',
        'm', 'M',
        'n', 'N',
        'o', 'O', 0xF4, 0xD4, 0x0153, 0x0152,
        'p', 'P',
        'q', 'Q',
        'r', 'R',
        's', 'S',
        't', 'T',
        'u', 'U', 0xF9, 0xD9, 0xFB, 0xDB, 0xFC, 0xDC,
        'v', 'V',
        'w', 'W',
        'x', 'X',
        'y', 'Y', 0xFF, 0x0178,
        'z', 'Z',

        0x2019, // apostrophe
        0x2026, // ellipsis

        0x00D7, // times symbol

        0x00AE, // registered trademark

        0x00A0, // non breaking space (NBSP)
    };

    /**
     * Spanish counterpart of the French table, used the same way: only the entries above 127 are
     * ever compared, so adding or removing ASCII letters here has no effect on the reports.
     */
    private static int[] LEGAL_SPANISH_CODEPOINTS = {
        'a', 'A', 0xE1, 0xC1,
        'b', 'B',
        'c', 'C',
        'd', 'D',
        'e', 'E', 0xE9, 0xC9,
        'f', 'F',
        'g', 'G',
        'h', 'H',
        'i', 'I', 0xED, 0xCD,
        'j', 'J',
        'k', 'K',
        'l', 'L',
        'm', 'M',
        'n', 'N', 0xF1, 0xD1,
        'o', 'O', 0xF3, 0xD3,
        'p', 'P',
        'q', 'Q',
        'r', 'R',
        's', 'S',
        't', 'T',
        'u', 'U', 0xFA, 0xDA, 0xFC, 0xDC,
        'v', 'V',
        'w', 'W',
        'x', 'X',
        'y', 'Y',
        'z', 'Z',
        0xBF, 0xA1,
        0xB0, 0xBA,
        0x2013, 0x2026,
        0x00D7, 0x00AE, // times symbol and registered trademark
        0x00A0
    };


    /**
     * Does NOT contain letters; only the extra codepoints allowed in English values.
     */
    private static int[] LEGAL_ENGLISH_CODEPOINTS = {
        0x2013, 0x2026,
        0x00D7, 0x00AE, // times symbol and registered trademark
        0x00A0
    };


    //--------------------------------------------------------------------
    //  Index of the image path column in the button data
    //--------------------------------------------------------------------
    final static int BUTTON_DATA_COLUMN_IMAGE_PATH = 0;


    //--------------------------------------------------------------------
    //  Index of the default English label column in the button data
    //--------------------------------------------------------------------
    final static int BUTTON_DATA_COLUMN_LABEL = 1;


    //--------------------------------------------------------
    //  Saves the locale helper and language context state so a test
    //  can change it and restore it afterwards.
    //--------------------------------------------------------
    final static class TestLocaleHelperState
    {
        /**
         * Snapshot fields filled once by the constructor and read only by reset(). set() never
         * writes them, so a test may call set() several times in a row and reset() still restores
         * the state from construction time.
         */
        private LocaleHelper.PreferredLanguage originalPreferredLanguage;
        private String originalLocaleHelper_locale;
        private String originalFineCurrencyCharacterCode;
        private int originalSupportedLanguagesMask;
        private int originalLanguageType;
        private boolean originalTranslated;
        private boolean originalLibraryView;
        
        /**
         * Saves the state of both flavors, so reset() finds the originals whichever flavor
         * isInternationalProduct() reports by then.
         */
        public TestLocaleHelperState()
        {
            // Each method fetches the context's LocaleHelper again instead of keeping a reference,
            // so it acts on whatever helper the user context holds at that moment.
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            // The fine currency code is captured and restored even though set() never changes it,
            // so reset() also undoes any change a test made to it through other calls.
            originalSupportedLanguagesMask = lh.getSupportedLanguagesMask();
            originalLocaleHelper_locale = lh.getCurrentLocale();
            originalFineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode();
            
            // Both the LocaleHelper preferred language and the three LanguageContext values are
            // saved, because set() and reset() write one group or the other depending on the
            // product flavor at the time they run.
            originalPreferredLanguage = lh.getPreferredLangauge();
            originalLanguageType = LanguageContext.getLanguageType();
            originalTranslated = LanguageContext.isTranslated();
            originalLibraryView = LanguageContext.isLibraryView();
        }
        
        /**
         * Applies a supported-language bit mask, a locale string and a preferred language. The
         * locale strings used in this class have the form language, country and an empty third
         * part separated by commas, e.g. "fr,CA, ". The mask and locale are always written to the
         * helper; the preferred language goes to LocaleHelper in the international flavor and
         * otherwise to LanguageContext.
         */
        public void set(int localeHelper_supportedLanguage_bitMask,
                        LocaleHelper.PreferredLanguage preferredLanguage,
                        String localeHelper_locale)
        {
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            lh.setSupportedLanguagesMask( localeHelper_supportedLanguage_bitMask );
            lh.setCurrentLocale( localeHelper_locale );

            // The flavor is checked on every call; the tests in this class set
            // FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY before calling set() whenever they want this
            // branch, and clear it only after reset().
            if ( LocaleHelper.isInternationalProduct() )
            {
                lh.setPreferredLanguage( preferredLanguage );
            }
            else
            {
                // In the domestic flavor the language is stored as its integer code, the same kind
                // of value the constructor saved from getLanguageType(), and the translated and
                // library-view switches are both turned on so the chosen language takes effect.
                LanguageContext.setLanguageType( preferredLanguage.getCode() );
                LanguageContext.setTranslated( true );
                LanguageContext.setLibraryView( true );
            }
        }
        
        /**
         * Writes the snapshot back. It has to run while the flavor property still holds the value
         * it had when set() ran, so the same branch undoes what set() wrote; that is why each test
         * calls reset() in finally before clearing the property.
         */
        public void reset()
        {
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            lh.setSupportedLanguagesMask( originalSupportedLanguagesMask );
            lh.setCurrentLocale( originalLocaleHelper_locale );
            lh.setFineCurrencyCharacterCode( originalFineCurrencyCharacterCode );

            if ( LocaleHelper.isInternationalProduct() )
            {
                lh.setPreferredLanguage( originalPreferredLanguage );
            }
            else
            {
                LanguageContext.setLanguageType( originalLanguageType );
                LanguageContext.setTranslated( originalTranslated );
                LanguageContext.setLibraryView( originalLibraryView );
            }
        }
    }

    //--------------------------------------------------------
    public MessageHelperResourceBundlesTest ( String Name_ )
    {
        super( Name_ );
    }

    //--------------------------------------------------------
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    //--------------------------------------------------------
    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    //--------------------------------------------------------
    private String formatCount(int count)
    {
        // Uses the fixed US English helper rather than the context helper, so counts written into
        // reports are grouped the same way whichever locale the last test left in the user
        // context.
        LocaleHelper lh = LocaleHelper.getInstance_US_English();
        return lh.formatNumber(count);
    }

    //--------------------------------------------------------
    private String formatCurrentDate()
    {
        // Current time formatted as a US English date; the report methods put it into their page
        // headings.
        LocaleHelper lh = LocaleHelper.getInstance_US_English();
        return lh.formatDate(TimestampHelper.getNow());
    }

    //--------------------------------------------------------
    public void testJasperReportProperties() throws Exception
    {
        // Runs the international flavor first and the domestic one second; each run restores the
        // context and clears the property itself, so the order does not leak state between the
        // two.
        impl_testJasperReportProperties(true);
        impl_testJasperReportProperties(false);
    }

    //--------------------------------------------------------
    private void impl_testJasperReportProperties(boolean isInternational) throws Exception
    {
        // Created after the flavor property is set, so the constructor's
        // isInternationalProduct() check sees the same property value that set() and reset() see.
        if ( isInternational )
        {
            System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
        }
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        
        try
        {
            if ( isInternational )
            {
                System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            }
            
            // A test-only key whose value differs per language, so each assertion shows which
            // language's bundle answered.
            final String KEY = "unit_tests_only_JasperReports";
            // 15 sets the four low bits of the mask; which language each bit enables is defined by
            // LocaleHelper.
            final int    SUPPORTED_LANGAUGES_MASK = 15;

            // Arabic is only asserted in the international flavor; the domestic run starts
            // directly at English.
            if ( isInternational )
            {
                lhState.set(SUPPORTED_LANGAUGES_MASK,
                            LocaleHelper.PreferredLanguage.ARABIC,
                            "ar,SA, ");
    
                // The expected Arabic value is kept as Unicode escapes and compared exactly with
                // the bundle text, so it must be edited in escape form to stay in step with the
                // properties file.
                assertEquals("Arabic", "Jasper Reports \u0639\u0631\u0628\u064a",
                             MessageHelper.formatMessage(KEY));
            }
            
            // Each set() call replaces the previous language without a reset() in between, so the
            // single snapshot taken above covers the whole sequence.
            lhState.set(SUPPORTED_LANGAUGES_MASK,
                        LocaleHelper.PreferredLanguage.ENGLISH,
                        "en,US, ");

            assertEquals("English", "Jasper Reports English",
                         MessageHelper.formatMessage(KEY));
    
            lhState.set(SUPPORTED_LANGAUGES_MASK,
                        LocaleHelper.PreferredLanguage.FRENCH,
                        "fr,FR, ");

            assertEquals("French", "Jasper Reports Fran\u00e7ais",
                         MessageHelper.formatMessage(KEY));
    
            lhState.set(SUPPORTED_LANGAUGES_MASK,
                        LocaleHelper.PreferredLanguage.SPANISH,
                        "es,MX, ");

            assertEquals("Spanish", "Jasper Reports Espa\u00f1ol",
                         MessageHelper.formatMessage(KEY));
        }
        finally
        {
            // reset() runs before the property is cleared so that it sees the same flavor set()
            // used and writes the saved values back to the right place.
            lhState.reset();
            
            if ( isInternational )
            {
                System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
            }
        }
    }

    //--------------------------------------------------------
    public void testMissingKey() throws Exception
    {
        // A key found in no bundle does not throw; it comes back wrapped in three question marks
        // on each side, e.g. missing_key gives ???missing_key???, which is how a missing
        // translation shows up on screen.
        assertEquals ( "Localized string", "???missing_key???", MessageHelper.formatMessage("missing_key") );
    }

    //--------------------------------------------------------
    //  Expose internals of MessageHelper for test case usage
    //--------------------------------------------------------
    private static final class MessageHelperInternal extends MessageHelper
    {
        /**
         * Exposes the test-only cache accessor through a subclass. The map is keyed by language
         * code, e.g. en, fr or ar, as the caching test reads it.
         */
        public static HashMap<String, Properties> getResourceBundleCache()
        {
            return MessageHelper.getResourceBundleCache_UNIT_TESTS_ONLY();
        }

        public static void purgeResourceBundleCache()
        {
            // Empties the bundle cache so the caching test starts from nothing regardless of which
            // tests ran earlier in the same JVM.
            MessageHelper.purgeResourceBundleCache_UNIT_TESTS_ONLY();
        }
    }

    //-------------------------------------------------------------------------
    public void testPropertiesFileCaching() throws Exception
    {
        // Runs the international flavor first, then the domestic one, each with its own snapshot
        // and cleanup.
        impl_testPropertiesFileCaching(true);
        impl_testPropertiesFileCaching(false);
    }
    
    //-------------------------------------------------------------------------
    private void impl_testPropertiesFileCaching(boolean isInternational) throws Exception
    {
        // Here the snapshot is taken before the flavor property is set, unlike
        // impl_testJasperReportProperties, which sets it first.
        TestLocaleHelperState lhState = new TestLocaleHelperState();

        try
        {
            if ( isInternational )
            {
                System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            }
            
            // 9 sets the lowest and the fourth bit of the mask; the languages those bits enable
            // are defined by LocaleHelper.
            final int    SUPPORTED_LANGUAGES = 9;
            // Cache keys are the two-letter language part of the locale, not the full locale, so
            // en,US and en,GB would share one cached bundle.
            final String CACHE_KEY_ENGLISH   = "en";
            final String CACHE_KEY_FRENCH    = "fr";
            final String CACHE_KEY_ARABIC    = "ar";
            final String KEY = "unit_tests_only_JasperReports";
            
            lhState.set(SUPPORTED_LANGUAGES, LocaleHelper.PreferredLanguage.ENGLISH, "en,US, ");
    
            // clear out anything cached by other tests running in the same session
            MessageHelperInternal.purgeResourceBundleCache();
    
            // The assertions below reread this same map object after formatting, so they only pass
            // if the cache is updated in place rather than replaced.
            HashMap<String, Properties> resourceBundleCache = MessageHelperInternal.getResourceBundleCache();
    
            // Right after the purge nothing is cached for English, nor for the second language
            // each flavor goes on to check.
            assertNull("should not have cached resource bundle for English",
                       resourceBundleCache.get(CACHE_KEY_ENGLISH));
            if ( isInternational )
            {
                assertNull("should not have cached resource bundle for Arabic",
                        resourceBundleCache.get(CACHE_KEY_ARABIC));
            }
            else
            {
                assertNull("should not have cached resource bundle for Arabic",
                        resourceBundleCache.get(CACHE_KEY_FRENCH));
            }
    
            // The first lookup after the purge loads the English bundle and caches it as a side
            // effect, which the next assertion checks.
            assertEquals("English string", "Jasper Reports English",
                         MessageHelper.formatMessage(KEY));
    
            assertNotNull("should now have cached resource bundle for English",
                          resourceBundleCache.get(CACHE_KEY_ENGLISH));
            // Loading English must not load any other language's bundle along with it.
            assertNull("should still not have cached resource bundle for Arabic",
                       resourceBundleCache.get(CACHE_KEY_ARABIC));
    
            if ( isInternational )
            {
                // Switching to Arabic adds a second cache entry and leaves the English entry in
                // place, so bundles accumulate per language until purged.
                lhState.set(SUPPORTED_LANGUAGES, LocaleHelper.PreferredLanguage.ARABIC, "ar,KW, ");
    
                assertEquals("Arabic string", "Jasper Reports \u0639\u0631\u0628\u064a",
                             MessageHelper.formatMessage(KEY));
    
                assertNotNull("should still have cached resource bundle for English",
                              resourceBundleCache.get(CACHE_KEY_ENGLISH));
                assertNotNull("should now have cached resource bundle for Arabic",
                              resourceBundleCache.get(CACHE_KEY_ARABIC));
            }
            else
            {
                // The domestic flavor checks French instead of Arabic.
                lhState.set(SUPPORTED_LANGUAGES, LocaleHelper.PreferredLanguage.FRENCH, "fr,CA, ");
    
                assertEquals("French string", "Jasper Reports Fran\u00e7ais",
                             MessageHelper.formatMessage(KEY));
    
                assertNotNull("should still have cached resource bundle for English",
                              resourceBundleCache.get(CACHE_KEY_ENGLISH));
                assertNotNull("should now have cached resource bundle for French",
                              resourceBundleCache.get(CACHE_KEY_FRENCH));
            }
        }
        finally
        {
            // Restores the context before clearing the flavor property, matching the order used by
            // the other tests.
            lhState.reset();

            if ( isInternational )
            {
                System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
            }
        }
    }

    //-------------------------------------------------------------------------
    public void testFormatMessage_English() throws Exception
    {
        // Each locale runs in both flavors with ENGLISH as the preferred language, and the
        // expected text is English in every case, including the French and Finnish locales, so the
        // preferred language and not the locale's language picks the bundle.
        impl_testFormatMessage_English("en,US, ", true);        // 1033 English
        impl_testFormatMessage_English("en,US, ", false);       // 1033 English
        impl_testFormatMessage_English("fr,CA, ", true);        // 3084 French
        impl_testFormatMessage_English("fr,CA, ", false);       // 3084 French
        impl_testFormatMessage_English("en,IE, ", true);        // 6153 English (Ireland)
        impl_testFormatMessage_English("en,IE, ", false);       // 6153 English (Ireland)
        impl_testFormatMessage_English("en,GB, ", true);        // 2057 English (United Kingdom)
        impl_testFormatMessage_English("en,GB, ", false);       // 2057 English (United Kingdom)
        impl_testFormatMessage_English("fi,FI, ", true);        // 1035 Finnish
        impl_testFormatMessage_English("fi,FI, ", false);       // 1035 Finnish
        impl_testFormatMessage_English("en,AU, ", true);        // 3081 English (Australia)
        impl_testFormatMessage_English("en,AU, ", false);       // 3081 English (Australia)
    }

    //-------------------------------------------------------------------------
    private void impl_testFormatMessage_English(String localeHelper_locale, boolean isInternational) throws Exception
    {
        TestLocaleHelperState lhState = new TestLocaleHelperState();

        try
        {
            if ( isInternational )
            {
                System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            }
            
            // Mask 15 enables the four low bits; only the locale string changes between calls of
            // this method.
            lhState.set(15,
                        LocaleHelper.PreferredLanguage.ENGLISH,
                        localeHelper_locale);

            // Fetched after set() so that formatNumber below uses the locale just applied.
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            assertEquals("Cancel key",
                         "Cancel",
                         MessageHelper.formatMessage("unit_tests_only_Cancel"));

            // A String argument is inserted into the message as it is.
            assertEquals("AddedTitle key",
                         "Added title Goldfinger",
                         MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"Goldfinger"}));

            // A Long argument is formatted with the locale's number rules, so the expected text is
            // built with the same helper's formatNumber rather than a literal; this lets one
            // assertion serve locales with different digit grouping.
            assertEquals("CopiesImported key",
                         "Copies imported: " + lh.formatNumber(1234L),
                         MessageHelper.formatMessage("unit_tests_only_CopiesImported0", new Object[]{Long.valueOf(1234L)}));
        }
        finally
        {
            lhState.reset();

            if ( isInternational )
            {
                System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
            }
        }
    }

    //-------------------------------------------------------------------------
    public void testFormatEnumeration_Basic() throws Exception
    {
        ArrayList<String> list = new ArrayList<String>();
        String[] array = {"Joe","Ricky","Cary","Dan"};
        String EXPECTED = "Joe, Ricky, Cary, Dan";

        list.add("Joe");
        list.add("Ricky");
        list.add("Cary");
        list.add("Dan");

        // The list and array overloads give the same text: items joined by a comma and a space,
        // with no final conjunction, e.g. four names give Joe, Ricky, Cary, Dan.
        assertEquals("Joe, Ricky, Cary, Dan",
                     MessageHelper.formatEnumeration(list));

        assertEquals("Joe, Ricky, Cary, Dan",
                     MessageHelper.formatEnumeration(array));
    }

    //-------------------------------------------------------------------------
    public void testFormatEnumeration_SingleEntry() throws Exception
    {
        ArrayList<String> list = new ArrayList<String>();
        String[] array = {"Joe"};
        String EXPECTED = "Joe";

        list.add("Joe");

        // A single item comes back unchanged, with no separator added.
        assertEquals("Joe",
                     MessageHelper.formatEnumeration(list));

        assertEquals("Joe",
                     MessageHelper.formatEnumeration(array));
    }

    //-------------------------------------------------------------------------
    public void testFormatMessage_Arabic() throws Exception
    {
        // Each locale is run once, always in the international flavor, which this helper sets
        // itself.
        impl_testFormatMessage_Arabic("ar,BH, "); // 15361 Arabic  Bahrain
        impl_testFormatMessage_Arabic("ar,JO, "); // 11265 Arabic  Jordan
        impl_testFormatMessage_Arabic("ar,KW, "); // 13313 Arabic  Kuwait
        impl_testFormatMessage_Arabic("ar,LB, "); // 12289 Arabic  Lebanon
        impl_testFormatMessage_Arabic("ar,OM, "); // 8193  Arabic  Oman
        impl_testFormatMessage_Arabic("ar,QA, "); // 16385 Arabic  Qatar
        impl_testFormatMessage_Arabic("ar,SA, "); // 1025  Arabic  Saudi Arabia
        impl_testFormatMessage_Arabic("ar,AE, "); // 14337 Arabic  U.A.E.
        impl_testFormatMessage_Arabic("ar,YE, "); // 9217  Arabic  Yemen
        impl_testFormatMessage_Arabic("en,US, "); // SHOULD force Arabic even though English selected
    }

    //-------------------------------------------------------------------------
    private void impl_testFormatMessage_Arabic(String localeHelper_locale) throws Exception
    {
        // The snapshot is taken before the flavor property is set; reset() still runs before the
        // property is cleared in finally.
        TestLocaleHelperState lhState = new TestLocaleHelperState();

        try
        {
            // Arabic is only tested in the international flavor, so the property is set
            // unconditionally here.
            System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");

            lhState.set(15,
                        LocaleHelper.PreferredLanguage.ARABIC,
                        localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            // Expected values are kept as Unicode escapes and compared exactly; they must change
            // together with the Arabic test bundle.
            final String CANCEL          = "\u0625\u0644\u063a\u0627\u0621";
            final String ADDED_TITLE     = "\u0627\u0644\u0639\u0646\u0648\u0627\u0646 \u0627\u0644\u0645\u0636\u0627\u0641 \u067f";
            final String COPIES_IMPORTED = "\u0627\u0644\u0646\u064f\u0633\u062e \u0627\u0644\u0645\u0633\u062a\u0648\u0631\u062f\u0629: ";

            assertEquals("Cancel key",
                         CANCEL,
                         MessageHelper.formatMessage("unit_tests_only_Cancel"));

            assertEquals("AddedTitle key",
                         ADDED_TITLE,
                         MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"\u067f"}));

            // The expected text is the translated prefix followed by the number formatted by the
            // context helper, the same pattern as the English test.
            assertEquals("CopiesImported key",
                         COPIES_IMPORTED + lh.formatNumber(4321L),
                         MessageHelper.formatMessage("unit_tests_only_CopiesImported0", new Object[]{Long.valueOf(4321L)}));
        }
        finally
        {
            lhState.reset();

            System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
        }
    }

    //-------------------------------------------------------------------------
    public void testFormatMessage_French() throws Exception
    {
        // Each French locale runs in both flavors; the last pair passes an English locale with
        // FRENCH preferred.
        impl_testFormatMessage_French("fr,BE, ", true); // 2060 Belgium
        impl_testFormatMessage_French("fr,BE, ", false);        // 2060 Belgium
        impl_testFormatMessage_French("fr,CA, ", true); // 3084 Canada
        impl_testFormatMessage_French("fr,CA, ", false);        // 3084 Canada
        impl_testFormatMessage_French("fr,FR, ", true); // 1036 France
        impl_testFormatMessage_French("fr,FR, ", false);        // 1036 France
        impl_testFormatMessage_French("fr,LU, ", true); // 5132 Luxembourg
        impl_testFormatMessage_French("fr,LU, ", false);        // 5132 Luxembourg
        impl_testFormatMessage_French("en,US, ", true); // SHOULD force back to French even though English selected
        impl_testFormatMessage_French("en,US, ", false);
    }

    /**
     * Same three checks as the English variant, with French expectations; the flavor property is
     * set only when isInternational is true and cleared only then.
     */
    private void impl_testFormatMessage_French(String localeHelper_locale, boolean isInternational) throws Exception
    {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try
        {
            if (isInternational) System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            lhState.set(15, LocaleHelper.PreferredLanguage.FRENCH, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            String CANCEL = "Annuler";
            // These expected strings hold non-ASCII characters directly in the source, so the file
            // must be compiled with the encoding it was saved in or the comparisons fail.
            String ADDED_TITLE = "Ajouté le titre Æ";
            String COPIES_IMPORTED = "Exemplaires importés: ";
            assertEquals("Cancel key", CANCEL, MessageHelper.formatMessage("unit_tests_only_Cancel"));
            assertEquals("AddedTitle key", ADDED_TITLE, MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"Æ"}));
            assertEquals("CopiesImported key", COPIES_IMPORTED + lh.formatNumber(4321L), MessageHelper.formatMessage("unit_tests_only_CopiesImported0", new Object[]{Long.valueOf(4321L)}));
        }
        finally
        {
            lhState.reset();
            if (isInternational) System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
        }
    }

    public void testFormatMessage_Spanish() throws Exception
    {
        // Each Spanish locale runs in both flavors; the last pair passes en,US with SPANISH
        // preferred and still expects Spanish text.
        impl_testFormatMessage_Spanish("es,AR, ", true);
        impl_testFormatMessage_Spanish("es,AR, ", false);
        impl_testFormatMessage_Spanish("es,MX, ", true);
        impl_testFormatMessage_Spanish("es,MX, ", false);
        impl_testFormatMessage_Spanish("es,ES, ", true);
        impl_testFormatMessage_Spanish("es,ES, ", false);
        impl_testFormatMessage_Spanish("en,US, ", true);
        impl_testFormatMessage_Spanish("en,US, ", false);
    }

    /**
     * Same three checks as the French variant, with Spanish expectations and the same setup and
     * cleanup order.
     */
    private void impl_testFormatMessage_Spanish(String localeHelper_locale, boolean isInternational) throws Exception
    {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try
        {
            if (isInternational) System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            lhState.set(15, LocaleHelper.PreferredLanguage.SPANISH, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            String CANCEL = "Cancelar";
            // Non-ASCII literals again depend on the source being compiled with the encoding it
            // was saved in.
            String ADDED_TITLE = "Título Añadido ýş";
            String COPIES_IMPORTED = "Copias importadas: ";
            assertEquals("Cancel key", CANCEL, MessageHelper.formatMessage("unit_tests_only_Cancel"));
            assertEquals("AddedTitle key", ADDED_TITLE, MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"ýş"}));
            assertEquals("CopiesImported key", COPIES_IMPORTED + lh.formatNumber(4321L), MessageHelper.formatMessage("unit_tests_only_CopiesImported0", new Object[]{Long.valueOf(4321L)}));
        }
        finally
        {
            lhState.reset();
            if (isInternational) System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
        }
    }

    /** Tests the string concatenation of days closed. */
    public void testConcatenateDaysClosed() throws Exception
    {
        // Only the context snapshot is used here; the flavor property is left untouched.
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try
        {
            lhState.set(1, LocaleHelper.PreferredLanguage.ENGLISH, "en,US, ");
            // The argument holds one letter per day starting with Sunday, C for closed and O for
            // open; null, empty, a string of the wrong length such as four letters, or a week with
            // no C all give an empty string.
            assertEquals("", CalendarHelper.concatenateDaysClosed(null));
            assertEquals("", CalendarHelper.concatenateDaysClosed(""));
            assertEquals("", CalendarHelper.concatenateDaysClosed("COOO")); // wrong string length
            assertEquals("", CalendarHelper.concatenateDaysClosed("OOOOOOO")); // all open
            assertEquals("Sunday", CalendarHelper.concatenateDaysClosed("COOOOOO"));
            // Closed days are listed in week order joined by comma and space, e.g. COOOOCC marks
            // the first, sixth and seventh letters and gives Sunday, Friday, Saturday.
            assertEquals("Sunday, Saturday", CalendarHelper.concatenateDaysClosed("COOOOOC"));
            assertEquals("Sunday, Friday, Saturday", CalendarHelper.concatenateDaysClosed("COOOOCC"));
        }
        finally
        {
            lhState.reset();
        }
    }

    /** Verifies the array of days of the week is localized. */
    public void testGetDays() throws Exception
    {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try
        {
            // With mask 15, SPANISH preferred and the en,US locale, the day names come out in
            // English and the week starts on Sunday.
            lhState.set(15, LocaleHelper.PreferredLanguage.SPANISH, "en,US, ");
            String[] days = CalendarHelper.getDays(true);
            assertEquals(days[0], "Sunday");
            assertEquals(days[1], "Monday");
            assertEquals(days[2], "Tuesday");
            assertEquals(days[3], "Wednesday");
            assertEquals(days[4], "Thursday");
            assertEquals(days[5], "Friday");
            assertEquals(days[6], "Saturday");

            // With mask 4, FRENCH and fr,FR the names are French and the array starts on Monday,
            // so index 0 changes from Sunday to lundi; code indexing this array must allow for the
            // first day moving with the locale.
            lhState.set(4, LocaleHelper.PreferredLanguage.FRENCH, "fr,FR, ");
            days = CalendarHelper.getDays(true);
            assertEquals(days[0], "lundi");
            assertEquals(days[1], "mardi");
            assertEquals(days[2], "mercredi");
            assertEquals(days[3], "jeudi");
            assertEquals(days[4], "vendredi");
            assertEquals(days[5], "samedi");
            assertEquals(days[6], "dimanche");
        }
        finally
        {
            lhState.reset();
        }		
    }

    /** Tests that the MessageHelper is tracking used entries. */
    public void testFormatMessage_UsageTracking() throws Exception
    {
        // Runs both flavors; each run turns tracking on and off itself.
        impl_testFormatMessage_UsageTracking(true);
        impl_testFormatMessage_UsageTracking(false);
    }

    private void impl_testFormatMessage_UsageTracking(boolean isInternational) throws Exception
    {
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        // Creating the wrapper does not yet set the property; add() sets it and remove() in
        // finally takes it away again.
        TestSystemProperty embedUsage = new TestSystemProperty("FSC_DESTINY_TRACK_FORMAT_MESSAGE_USAGE", "true");
        try
        {
            // Tracking is begun before the property is added, so the first round of formatting
            // below records no keys, as the assertion at the end of that round checks.
            MessageHelper.beginUsageTracking_WALKTHROUGH_TESTS_ONLY();
            if (isInternational) System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            lhState.set(15, LocaleHelper.PreferredLanguage.SPANISH, "es,ES, ");

            String KEY_CANCEL = "unit_tests_only_Cancel";
            String KEY_ADDED_TITLE = "unit_tests_only_AddedTitle0";
            String KEY_COPIES_IMPORTED = "unit_tests_only_CopiesImported0";

            String VALUE_CANCEL = "Cancelar";
            String VALUE_ADDED_TITLE = "Título Añadido ýş";
            // The number is a literal here: with es,ES the value 4321 is expected as 4.321, a dot
            // grouping the thousands, while the other tests build the number with formatNumber.
            String VALUE_COPIES_IMPORTED = "Copias importadas: 4.321";

            ArrayList<String> usedKeys = null;

            // format the entries, but tracking is disabled so the MessageHelper shouldn't have any used keys
            assertEquals("Cancel key", VALUE_CANCEL, MessageHelper.formatMessage(KEY_CANCEL));
            assertEquals("AddedTitle key", VALUE_ADDED_TITLE, MessageHelper.formatMessage(KEY_ADDED_TITLE, new Object[]{"ýş"}));
            assertEquals("CopiesImported key", VALUE_COPIES_IMPORTED, MessageHelper.formatMessage(KEY_COPIES_IMPORTED, new Object[]{Long.valueOf(4321L)}));
            usedKeys = MessageHelper.getUsedKeys_WALKTHROUGH_TESTS_ONLY();
            assertEquals("should not have any used keys", 0, usedKeys.size());

            // track used keys
            embedUsage.add();
            // Begun again after the property is on, so this round records each key used.
            MessageHelper.beginUsageTracking_WALKTHROUGH_TESTS_ONLY();
            assertEquals("Cancel key", VALUE_CANCEL, MessageHelper.formatMessage(KEY_CANCEL));
            assertEquals("AddedTitle key", VALUE_ADDED_TITLE, MessageHelper.formatMessage(KEY_ADDED_TITLE, new Object[]{"ýş"}));
            assertEquals("CopiesImported key", VALUE_COPIES_IMPORTED, MessageHelper.formatMessage(KEY_COPIES_IMPORTED, new Object[]{Long.valueOf(4321L)}));
            // Repeating a key adds no second entry; the list keeps each key once in the order it
            // was first used.
            assertEquals("Cancel key", VALUE_CANCEL, MessageHelper.formatMessage(KEY_CANCEL)); // get the same one again
            usedKeys = MessageHelper.getUsedKeys_WALKTHROUGH_TESTS_ONLY();
            assertEquals("should have three keys (deduped)", 3, usedKeys.size());
            assertEquals("key #1", KEY_CANCEL, usedKeys.get(0));
            assertEquals("key #2", KEY_ADDED_TITLE, usedKeys.get(1));
            assertEquals("key #3", KEY_COPIES_IMPORTED, usedKeys.get(2));

            // call beginUsageTracking() again, used keys should be reset
            MessageHelper.beginUsageTracking_WALKTHROUGH_TESTS_ONLY();
            // After the restart only keys used since then are listed, in their new first-use
            // order.
            assertEquals("AddedTitle key", VALUE_ADDED_TITLE, MessageHelper.formatMessage(KEY_ADDED_TITLE, new Object[]{"ýş"}));
            assertEquals("CopiesImported key", VALUE_COPIES_IMPORTED, MessageHelper.formatMessage(KEY_COPIES_IMPORTED, new Object[]{Long.valueOf(4321L)}));
            usedKeys = MessageHelper.getUsedKeys_WALKTHROUGH_TESTS_ONLY();
            assertEquals("should have two keys", 2, usedKeys.size());
            assertEquals("key #1", KEY_ADDED_TITLE, usedKeys.get(0));
            assertEquals("key #2", KEY_COPIES_IMPORTED, usedKeys.get(1));
        }
        finally
        {
            lhState.reset();
            // Removes the tracking property before the flavor property is cleared and after the
            // context is restored.
            embedUsage.remove();
            if (isInternational) System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
        }

    }

    /**
     * Pairs one button image path with the files that refer to it. The constructor records the
     * first referrer, and ButtonImagesFileTraversal appends further distinct ones to the list
     * returned by getReferencePathList, keeping at most five.
     */
    private class ImageButtonReference
    {
        private String imagePath;
        private ArrayList<String> referencePathList = new ArrayList<String>();

        public ImageButtonReference(String imagePath, String referencePath)
        {
            this.imagePath = imagePath;
            this.referencePathList.add(referencePath);
        }
        public String getImagePath()
        {
            return imagePath;
        }
        public ArrayList<String> getReferencePathList()
        {
            return referencePathList;
        }
    }

    /**
     * Template for recursive file scans: traverse walks folders depth first and hands each file
     * that passes the path filters and the subclass's shouldIncludeFile to onFile. Findings are
     * kept in the subclass; traverse never calls outputResults, so the owner calls it after the
     * walk.
     */
    private abstract class FileTraversal
    {
        public final void traverse(File f) throws IOException
        {
            if (f.isDirectory())
            {
                File[] children = f.listFiles();
                for (File child : children) traverse(child);
                return;
            }
            // The canonical path is lowercased and backslashes turned into slashes, so the
            // substring checks below work on Windows paths and regardless of case.
            String path = f.getCanonicalPath().toLowerCase();
            path = StringHelper.replaceAll(path, "\\", "/");
            // Temporary, generated-source and packaged-archive trees are skipped by plain
            // substring, so any path containing these pieces anywhere is skipped, e.g. a folder
            // whose name starts with tmp directly under some folder.
            if (StringHelper.contains(path, "/tmp")) return;
            if (StringHelper.contains(path, "gen-src")) return;
            if (StringHelper.contains(path, "destiny.ear")) return;
            String fileName = f.getName();
            if (fileName.endsWith("_jsp.java")) return; // skip intermediate JSP java files
            if (!shouldIncludeFile(fileName)) return;
            onFile(f);
        }
        /**
         * Called once per accepted file; subclasses accumulate results in their own fields.
         */
        protected abstract void onFile(File f) throws IOException;
        protected abstract boolean shouldIncludeFile(String fileName);
        public abstract void outputResults();
    }

    /**
     * Finds button image paths in source files that call MessageHelper.formatMessage, groups the
     * referring files under each image, and separately lists referrers that shouldIncludeReference
     * rejects.
     */
    private class ButtonImagesFileTraversal extends FileTraversal
    {
        private static final String MESSAGE_HELPER_CALL = "messagehelper.formatmessage"; // IMPORTANT! always lowercase
        /**
         * buttonList holds each distinct image path once and grows in step with
         * buttonReferenceList, which holds the matching reference record;
         * accidentallyLocalizedList holds each rejected referrer once.
         */
        private List<String> buttonList = new ArrayList<String>();
        private List<ImageButtonReference> buttonReferenceList = new ArrayList<ImageButtonReference>();
        private List<String> accidentallyLocalizedList = new ArrayList<String>();
        protected void onFile(File f) throws IOException
        {
            // The whole file is lowercased, so both the formatMessage search and the stored image
            // paths are case-insensitive and lowercase.
            String fileContents = FileHelper.getStringContentsFromFile(f, "UTF-8").toLowerCase();
            // Files without a formatMessage call are ignored entirely, even if they name button
            // images.
            if (StringHelper.find(fileContents, MESSAGE_HELPER_CALL, true) != -1)
            {
                int pathStartIndex = 0;
                int largePathStartIndex = 0;
                int smallPathStartIndex = 0;
                int lastIndex = 0;
                int length = fileContents.length();
                // Caps the scan at 500 passes per file.
                int infiniteLoopChecker = 0;
                do
                {
                    // Both folder prefixes are searched from lastIndex on each pass and the nearer
                    // match is taken, so images are found in file order whichever folder they come
                    // from.
                    largePathStartIndex = fileContents.indexOf("/buttons/large/", lastIndex);
                    smallPathStartIndex = fileContents.indexOf("/buttons/small/", lastIndex);
                    if (largePathStartIndex != -1 && smallPathStartIndex != -1) pathStartIndex = largePathStartIndex < smallPathStartIndex ? largePathStartIndex : smallPathStartIndex;
                    else if (largePathStartIndex != -1) pathStartIndex = largePathStartIndex;
                    else if (smallPathStartIndex != -1) pathStartIndex = smallPathStartIndex;
                    else pathStartIndex = -1;
                    if (pathStartIndex != -1)
                    {
                        // 15 is the length of both /buttons/large/ and /buttons/small/, so this
                        // index is the first character of the image file name.
                        int imageStartIndex = pathStartIndex + 15; // index of first char in file name
                        int imageEndIndex = fileContents.indexOf(".gif", imageStartIndex);
                        // A .gif must follow within 100 characters of the name start, e.g.
                        // /buttons/small/add.gif has its .gif 3 characters after the name start
                        // and gives the image path /buttons/small/add.gif.
                        if (imageEndIndex != -1 && imageEndIndex - imageStartIndex < 100)
                        {
                            // The path runs from the folder prefix through the end of .gif, which
                            // is what the + 4 adds.
                            String imagePath = fileContents.substring(pathStartIndex, imageEndIndex + 4);
                            // get the relative path of the file containing the JSP used for display
                            // this will be used to match up images obtained from the source files with their underlying text as it appears in the UI
                            String referencePath = null;
                            // JSP referrers are stored as their path below the web root, with the
                            // root prefix removed in lowercase because the canonical path was
                            // lowercased; other files are stored by bare file name.
                            if (f.getName().endsWith(".jsp")) referencePath = StringHelper.replaceFirst(f.getCanonicalPath().toLowerCase(), "g:\\projects\\new-destiny\\app\\src\\client\\webroot\\", "");
                            else referencePath = f.getName();
                            if (shouldIncludeReference(referencePath))
                            {
                                // The first sighting of an image creates its record; later
                                // sightings add the referrer only if it is new and fewer than five
                                // are kept.
                                if (!buttonList.contains(imagePath))
                                {
                                    buttonList.add(imagePath);
                                    buttonReferenceList.add(new ImageButtonReference(imagePath, referencePath));
                                }
                                else
                                {
                                    ImageButtonReference buttonReference = buttonReferenceForButtonImagePath(imagePath);
                                    ArrayList<String> referencePathList = buttonReference.getReferencePathList();
                                    if (!referencePathList.contains(referencePath) && referencePathList.size() < 5) referencePathList.add(referencePath);
                                }
                            }
                            else
                            {
                                // Each rejected referrer is listed once, however many images it
                                // names.
                                if (!accidentallyLocalizedList.contains(referencePath)) accidentallyLocalizedList.add(referencePath);
                            }
                            // Moves the search past this image so the next pass finds the
                            // following one.
                            lastIndex = imageEndIndex + 4;
                        }
                    }
                } while (pathStartIndex != -1 && pathStartIndex < length && ++infiniteLoopChecker < 500);
            }
        }
        /**
         * Accepts .jsp and .java files but not this test class, whose button table and
         * formatMessage calls would otherwise match every image path.
         */
        protected boolean shouldIncludeFile(String fileName)
        {
            return (fileName.endsWith(".jsp") || fileName.endsWith(".java"))
                && !fileName.equalsIgnoreCase("MessageHelperResourceBundlesTest.java");
        }

        /**
         * Rejects referrers under district/ or consortium/ folders and any whose path contains
         * asset or textbook anywhere; the path is lowercased and backslashes turned into slashes
         * first so Windows paths match.
         */
        private boolean shouldIncludeReference(String referencePath)
        {
            String normalizedReferencePath = referencePath.toLowerCase();
            normalizedReferencePath = StringHelper.replaceAll(normalizedReferencePath, "\\", "/");
            if (StringHelper.contains(normalizedReferencePath, "district/")) return false;
            if (StringHelper.contains(normalizedReferencePath, "consortium/")) return false;
            if (StringHelper.contains(normalizedReferencePath, "asset")) return false;
            if (StringHelper.contains(normalizedReferencePath, "textbook")) return false;
            return true;
        }

        /**
         * Case-insensitive linear search. onFile only calls it for paths already in buttonList,
         * and every path there was added together with its record, so a record is found.
         */
        private ImageButtonReference buttonReferenceForButtonImagePath(String imagePath)
        {
            for (ImageButtonReference buttonReference : buttonReferenceList)
            {
                if (buttonReference.getImagePath().equalsIgnoreCase(imagePath))
                {
                    return buttonReference;
                }
            }
            return null;
        }
        /**
         * Prints one line per image: the path, then ", " and each referrer, e.g.
         * /buttons/large/add.gif, a.jsp, b.java; after a heading it prints each rejected referrer
         * on its own line.
         */
        public void outputResults()
        {
            for (ImageButtonReference buttonReference : buttonReferenceList)
            {
                System.out.print(buttonReference.getImagePath());
                ArrayList<String> referencePathList = buttonReference.getReferencePathList();
                for (String referencePath : referencePathList)
                {
                    System.out.print(", " + referencePath);
                }
                System.out.println();
            }
            System.out.println("\r\nFiles that should NOT have been localized (contains MessageHelper API calls)\r\n");
            for (String jspPath : accidentallyLocalizedList)
            {
                System.out.println(jspPath);
            }
        }
    }

    public void testGenerateListOfLocalizableButtons() throws Exception
    {
    }

    /**
     * A button label, the key derived from it and the image paths showing that label; it sorts by
     * label text and prints itself in properties-file form.
     */
    private class LocalizedEntry implements Comparable
    {
        private String key;
        private String text;
        private ArrayList<String> imagesList = new ArrayList<String>();
        public LocalizedEntry(String text)
        {
            this.text = text;
            // The key is computed once from the label at construction and not recomputed
            // afterwards.
            this.key = keyForText(text);
        }
        /**
         * Leaves key and text null; getKey and compareTo would then fail on such an entry.
         */
        protected LocalizedEntry() {}
        public String getKey()
        {
            return key;
        }
        public String getText()
        {
            return text;
        }
        public ArrayList<String> getImagesList()
        {
            return imagesList;
        }
        /**
         * Lowercases and trims the word and keeps only letters and digits, e.g. X-ref becomes xref
         * and 'Lost' becomes lost.
         */
        private String normalizeWord(String word)
        {
            StringBuffer sb = new StringBuffer();
            String normalizedWord = word.toLowerCase().trim();
            for (int i = 0; i < normalizedWord.length(); ++i)
            {
                char c = normalizedWord.charAt(i);
                if (Character.isLetterOrDigit(c)) sb.append(c);
            }
            return sb.toString();
        }
        public void addButtonImage(String image)
        {
            imagesList.add(image);
        }
        /**
         * Builds a camel-case key from a label: words are split on single spaces, reduced by
         * normalizeWord, empty results dropped, the first kept lowercase and each later one
         * capitalized. e.g. Save & Run becomes Save and Run and then saveAndRun, Delete 'Lost'
         * gives deleteLost, Top 10 gives top10 and Go! gives go.
         */
        private String keyForText(String text)
        {
            StringBuffer sb = new StringBuffer();
            // replace non-breaking spaces with spaces
            String normalizedText = StringHelper.replaceAll(text, "\u00a0", " ").trim();
            // & becomes the word and before splitting, so it survives the letter-or-digit filter
            // and shows up in the key.
            normalizedText = StringHelper.replaceAll(normalizedText, "&", "and");
            // Splits on single spaces; runs of spaces produce empty pieces, which the length check
            // below drops.
            String[] words = normalizedText.split(" ");
            boolean firstWord = true;
            for (int i = 0; i < words.length; ++i)
            {
                String normalizedWord = normalizeWord(words[i]);
                if (normalizedWord.length() > 0)
                {
                    if (firstWord) firstWord = false;
                    else
                    {
                        StringBuffer wordBuffer = new StringBuffer();
                        for (int w = 0; w < normalizedWord.length(); ++w)
                        {
                            char c = normalizedWord.charAt(w);
                            // Only the first character is uppercased; the rest were already
                            // lowercased by normalizeWord.
                            if (w == 0) wordBuffer.append(Character.toUpperCase(c));
                            else wordBuffer.append(c);
                        }
                        normalizedWord = wordBuffer.toString();
                    }
                    sb.append(normalizedWord);
                }
            }
            return sb.toString();
        }
        /**
         * Properties-file form: an optional line "# images: a, b" listing the images, then
         * key=text, each line ending in CR LF. An entry with no images gets only the key line.
         */
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            boolean firstImage = true;
            for (String imageName : imagesList)
            {
                if (firstImage)
                {
                    firstImage = false;
                    sb.append("# images: ").append(imageName);
                }
                else sb.append(", ").append(imageName);
            }
            sb.append("\r\n").append(getKey()).append("=").append(getText()).append("\r\n");
            return sb.toString();
        }
        // sorted alphabetically by the button text
        public int compareTo(Object rhs)
        {
            LocalizedEntry rhsEntry = (LocalizedEntry)rhs;
            return getText().compareTo(rhsEntry.getText());
        }
    }

    /**
     * Case-insensitive label match, so labels differing only in case share one entry; returns null
     * when none matches, which buildButtonsProperitiesEntries takes as the signal to create one.
     */
    private LocalizedEntry localizedEntryForButtonLabel(ArrayList<LocalizedEntry> localizedEntries, String buttonLabel)
    {
        for (LocalizedEntry entry : localizedEntries)
        {
            if (entry.getText().equalsIgnoreCase(buttonLabel)) return entry;
        }
        return null;
    }

    /**
     * An image path and its label, ordered by path and then by label.
     */
    private class ButtonEntry implements Comparable
    {
        private String imagePath;
        private String text;
        public ButtonEntry(String imagePath, String text)
        {
            this.imagePath = imagePath;
            this.text = text;
        }
        protected ButtonEntry() {}
        public String getImagePath()
        {
            return imagePath;
        }
        public String getText()
        {
            return text;
        }
        public int compareTo(Object rhs)
        {
            ButtonEntry rhsEntry = (ButtonEntry)rhs;
            int result = imagePath.compareTo(rhsEntry.getImagePath());
            // Falls back to the label only when the paths are equal.
            if (result == 0) result = text.compareTo(rhsEntry.getText());
            return result;
        }
    }

    public void testBuildButtonDataArray() throws Exception
    {
    }	

    /**
     * Each row holds an image path at index 0 (BUTTON_DATA_COLUMN_IMAGE_PATH) and its English
     * label at index 1 (BUTTON_DATA_COLUMN_LABEL). Several images can share a label, e.g. Close
     * for close.gif and closex.gif, and buildButtonsProperitiesEntries merges such rows into one
     * entry carrying both images.
     */
    final static String[][] BUTTON_DATA = new String[][] {
        { "/buttons/large/accountfor.gif",       "Account For"             },
        { "/buttons/large/add.gif",              "Add"                     },
        { "/buttons/large/addaccesslevel.gif",   "Add Access Level"        },
        { "/buttons/large/addcirculationtype.gif", "Add Circulation Type"  },
        { "/buttons/large/addcopies.gif",        "Add Copies"              },
        { "/buttons/large/addfine.gif",          "Add Fine"                },
        { "/buttons/large/addhold.gif",          "Add Hold"                },
        { "/buttons/large/addhold2.gif",         "Add Hold"                },
        { "/buttons/large/addlist2.gif",         "Add List"                },
        { "/buttons/large/addloanperiod.gif",    "Add Loan Period"         },
        { "/buttons/large/addnew.gif",           "Add New"                 },
        { "/buttons/large/addnote.gif",          "Add Note"                },
        { "/buttons/large/addpatrontype.gif",    "Add Patron Type"         },
        { "/buttons/large/addpattern.gif",       "Add Pattern"             },
        { "/buttons/large/addquiz.gif",          "Add Quiz"                },
        { "/buttons/large/addreview.gif",        "Add Review"              },
        { "/buttons/large/addsite.gif",          "Add Additional Site"     },
        { "/buttons/large/addsource.gif",        "Add Source"              },
        { "/buttons/large/addsubfield.gif",      "Add Subfield"            },
        { "/buttons/large/addsubjects.gif",      "Add Subject"             },
        { "/buttons/large/addtag.gif",           "Add Tag"                 },
        { "/buttons/large/addtitle.gif",         "Add Title"               },
        { "/buttons/large/addtolistbig.gif",     "Add to List"             },
        { "/buttons/large/addtothislist_elem.gif", "Keep"                  },
        { "/buttons/large/addtowishlist.gif",    "Add to Wish List"        },
        { "/buttons/large/addxref.gif",          "Add X-ref"               },
        { "/buttons/large/approve.gif",          "Approve"                 },
        { "/buttons/large/assignbig.gif",        "Assign"                  },
        { "/buttons/large/assignments.gif",      "Update Assignments"      },
        { "/buttons/large/author.gif",           "Author"                  },
        { "/buttons/large/author_elem.gif",      "Author"                  },
        { "/buttons/large/callnumber.gif",       "Update Patterns"         },
        { "/buttons/large/cancel.gif",           "Cancel"                  },
        { "/buttons/large/check.gif",            "Check"                   },
        { "/buttons/large/clear.gif",            "Clear"                   },
        { "/buttons/large/close.gif",            "Close"                   },
        { "/buttons/large/closex.gif",           "Close"                   },
        { "/buttons/large/continue.gif",         "Continue"                },
        { "/buttons/large/deleteall.gif",        "Delete All"              },
        { "/buttons/large/deletebig.gif",        "Delete"                  },
        { "/buttons/large/deletelost.gif",       "Delete 'Lost'"           },
        { "/buttons/large/deletetitle.gif",      "Delete Title"            },
        { "/buttons/large/digitalresources.gif", "Add Digital Content"     },
        { "/buttons/large/duplicatetitle.gif",   "Duplicate Title"         },
        { "/buttons/large/edit.gif",             "Edit"                    },
        { "/buttons/large/edit2.gif",            "Edit"                    },
        { "/buttons/large/editcopy.gif",         "Edit Copy"               },
        { "/buttons/large/editfines.gif",        "Edit Fines"              },
        { "/buttons/large/editholds.gif",        "Edit Holds"              },
        { "/buttons/large/editpage.gif",         "Edit Page"               },
        { "/buttons/large/edittitle.gif",        "Edit Title"              },
        { "/buttons/large/export.gif",           "Export"                  },
        { "/buttons/large/extract.gif",          "Extract"                  },
        { "/buttons/large/finalizepartial.gif",  "Finalize"                },
        { "/buttons/large/findcopy.gif",         "Find Copy"               },
        { "/buttons/large/findheading.gif",      "Find Heading"            },
        { "/buttons/large/findpatron.gif",       "Find Patron"             },
        { "/buttons/large/findtitles.gif",       "Find Titles"             },
        { "/buttons/large/finished.gif",         "Finished"                },
        { "/buttons/large/getzresults.gif",      "Get Z-Results"           },
        { "/buttons/large/go.gif",               "Go!"                      },
        { "/buttons/large/hide.gif",             "Hide"                    },
        { "/buttons/large/holditbig.gif",        "Hold It!"                },
        { "/buttons/large/holditbig_elem.gif",   "Hold"                    },
        { "/buttons/large/import.gif",           "Import"                  },
        { "/buttons/large/importauthority.gif",  "Import"                  },
        { "/buttons/large/importpatrons.gif",    "Import"                  },
        { "/buttons/large/importreport.gif",     "Import"                  },
        { "/buttons/large/inmylist_elem.gif",    "In List"                 },
        { "/buttons/large/keep.gif",             "Keep"                    },
        { "/buttons/large/keyword.gif",          "Keyword"                 },
        { "/buttons/large/login_submit.gif",     "Log In"                  },
        { "/buttons/large/makeactive.gif",       "Make Active"             },
        { "/buttons/large/marklost.gif",         "Mark Lost"               },
        { "/buttons/large/merge.gif",            "Merge"                   },
        { "/buttons/large/mergepatrons.gif",     "Merge"                   },
        { "/buttons/large/newpatrons.gif",       "New Patron"              },
        { "/buttons/large/newreport.gif",        "New Report"              },
        { "/buttons/large/next.gif",             "Next"                    },
        { "/buttons/large/no.gif",               "No"                      },
        { "/buttons/large/ok.gif",               "OK"                      },
        { "/buttons/large/other.gif",            "Other..."                },
        { "/buttons/large/override.gif",         "Override"                },
        { "/buttons/large/preview2.gif",         "Preview"                 },
        { "/buttons/large/printerfriendly_elem.gif", "Print"                },
        { "/buttons/large/printit.gif",          "Print It!"                },
        { "/buttons/large/printlabels.gif",      "Print Labels"            },
        { "/buttons/large/push.gif",             "Push"                    },
        { "/buttons/large/readingprogram.gif",   "Edit Quiz Info"          },
        { "/buttons/large/receivebig.gif",       "Receive"                 },
        { "/buttons/large/recommendtitle.gif",   "Recommend"               },
        { "/buttons/large/recon.gif",            "Proceed"                   },
        { "/buttons/large/remove.gif",           "Remove"                  },
        { "/buttons/large/remove_x.gif",         "Remove"                  },
        { "/buttons/large/removetitles.gif",     "Remove"                  },
        { "/buttons/large/replace.gif",          "Replace"                 },
        { "/buttons/large/reroutebig.gif",       "Reroute"                 },
        { "/buttons/large/resetlost.gif",        "Reset \"Lost\""          },
        { "/buttons/large/restore.gif",          "Restore"                 },
        { "/buttons/large/run.gif",              "Run"                     },
        { "/buttons/large/runnotices.gif",       "Run Notices"             },
        { "/buttons/large/runreport.gif",        "Run Report"              },
        { "/buttons/large/save.gif",             "Save"                    },
        { "/buttons/large/saveandrun.gif",       "Save & Run"              },
        { "/buttons/large/saveandsend.gif",      "Save & Send"             },
        { "/buttons/large/savecopies.gif",       "Save Copies"             },
        { "/buttons/large/savecopy.gif",         "Save Copy"               },
        { "/buttons/large/savenote.gif",         "Save Note"               },
        { "/buttons/large/savesetup.gif",        "Save Setup"              },
        { "/buttons/large/savetitle.gif",        "Save Title"             },
        { "/buttons/large/search.gif",           "Search"                  },
        { "/buttons/large/selectpatron.gif",     "Select Patron"           },
        { "/buttons/large/selectplus.gif",       "Select"                  },
        { "/buttons/large/send.gif",             "Send"                    },
        { "/buttons/large/series.gif",           "Series"                  },
        { "/buttons/large/series_elem.gif",      "Series"                  },
        { "/buttons/large/show.gif",             "Show"                    },
        { "/buttons/large/sitesubjects.gif",     "Site Subjects"           },
        { "/buttons/large/startnew.gif",         "Start New"               },
        { "/buttons/large/subject.gif",          "Subject"                 },
        { "/buttons/large/subject_elem.gif",     "Subject"                 },
        { "/buttons/large/submit.gif",           "Submit"                  },
        { "/buttons/large/testemail.gif",        "Test Email"              },
        { "/buttons/large/testserver.gif",       "Test Server"             },
        { "/buttons/large/title.gif",            "Title"                   },
        { "/buttons/large/transferpatrons.gif",  "Transfer"                },
        { "/buttons/large/update.gif",           "Update"                  },
        { "/buttons/large/updatecopies.gif",     "Update"                  },
        { "/buttons/large/updateimage.gif",      "Image"                   },
        { "/buttons/large/updatepatrons.gif",    "Update"                  },
        { "/buttons/large/updatewishlist.gif",   "Update"                  },
        { "/buttons/large/uploadpictures.gif",   "Upload"                  },
        { "/buttons/large/uploadscans.gif",      "Upload"                  },
        { "/buttons/large/uploadsound.gif",      "Upload"                  },
        { "/buttons/large/usedefaults.gif",      "Use Defaults"            },
        { "/buttons/large/useeasyeditor.gif",    "Use Easy Editor"         },
        { "/buttons/large/usemarceditor.gif",    "Use MARC Editor"         },
        { "/buttons/large/viewallholds.gif",     "View Requests"           },
        { "/buttons/large/viewdetails.gif",      "View Details"            },
        { "/buttons/large/viewhistory.gif",      "View History"            },
        { "/buttons/large/viewhistory2.gif",     "View History"            },
        { "/buttons/large/viewholds.gif",        "View Holds"              },
        { "/buttons/large/viewlist.gif",         "View List"               },
        { "/buttons/large/viewlost.gif",         "View \"Lost\""           },
        { "/buttons/large/yes.gif",              "Yes"                     },
        { "/buttons/small/add.gif",              "Add"                     },
        { "/buttons/small/addfield.gif",         "Add Field"               },
        { "/buttons/small/addlimiter.gif",       "Add Limiter"             },
        { "/buttons/small/addpagetolist.gif",    "Add Page"                },
        { "/buttons/small/addsubfield.gif",      "Add Subfield"            },
        { "/buttons/small/addtitle.gif",         "Add the Title"           },
        { "/buttons/small/addtocategory.gif",    "Add to this Category"    },
        { "/buttons/small/addtothislist.gif",    "Add to this List"        },
        { "/buttons/small/approve_70.gif",       "Approve"                 },
        { "/buttons/small/change.gif",           "Change"                  },
        { "/buttons/small/citation.gif",         "Edit Citation"           },
        { "/buttons/small/clearall.gif",         "Clear All"               },
        { "/buttons/small/clearall_opaque.gif",  "Clear All"               },
        { "/buttons/small/copies.gif",           "Copies"                  },
        { "/buttons/small/copiesover.gif",       "Copies"                  },
        { "/buttons/small/createfine.gif",       "Create Fine"             },
        { "/buttons/small/decline.gif",          "Decline"                 },
        { "/buttons/small/delete.gif",           "Delete"                  },
        { "/buttons/small/delete_56.gif",        "Delete"                  },
        { "/buttons/small/delete_70.gif",        "Delete"                  },
        { "/buttons/small/destinyhelp.gif",      "Help"                    },
        { "/buttons/small/details.gif",          "Details"                 },
        { "/buttons/small/detailsover.gif",      "Details"                 },
        { "/buttons/small/duplicatedpatron.gif", "Duplicated Patron"       },
        { "/buttons/small/editpatronsmall.gif",  "Edit Patron"             },
        { "/buttons/small/editsmall.gif",        "Edit"                    },
        { "/buttons/small/editsmalllight.gif",   "Edit"                    },
        { "/buttons/small/examine.gif",          "Examine"                 },
        { "/buttons/small/findit.gif",           "Find It"                 },
        { "/buttons/small/finditover.gif",       "Find It"                 },
        { "/buttons/small/hidenote.gif",         "Hide Note"               },
        { "/buttons/small/holdit.gif",           "Hold It!"                 },
        { "/buttons/small/holditover.gif",       "Hold It!"                 },
        { "/buttons/small/illcheckout.gif",      "ILL Checkout"            },
        { "/buttons/small/login.gif",            "Log In"                  },
        { "/buttons/small/logout.gif",           "Log Out"                 },
        { "/buttons/small/lost.gif",             "Lost"                    },
        { "/buttons/small/movebottom.gif",       "Bottom"                  },
        { "/buttons/small/movedown.gif",         "Down"                    },
        { "/buttons/small/movetop.gif",          "Top"                     },
        { "/buttons/small/moveup.gif",           "Up"                      },
        { "/buttons/small/mysearches.gif",       "My Searches"             },
        { "/buttons/small/patronstatus.gif",     "Patron Status"           },
        { "/buttons/small/pickcopy.gif",         "Pick Copy"               },
        { "/buttons/small/play.gif",             "Play"                    },
        { "/buttons/small/printerfriendly.gif",  "Printable"               },
        { "/buttons/small/printlabel.gif",       "Print Label"             },
        { "/buttons/small/printreceipt.gif",     "Receipt"                 },
        { "/buttons/small/processingneeded.gif", "Processing Needed"       },
        { "/buttons/small/pulledsmall.gif",      "Pull Copy"               },
        { "/buttons/small/push.gif",             "Push"                    },
        { "/buttons/small/receivesmall.gif",     "Receive"                 },
        { "/buttons/small/refresh.gif",          "Refresh"                 },
        { "/buttons/small/refreshcalendar.gif",  "Refresh Calendar"        },
        { "/buttons/small/remove_60.gif",        "Remove"                  },
        { "/buttons/small/remove_70.gif",        "Remove"                  },
        { "/buttons/small/removeall.gif",        "Remove All"              },
        { "/buttons/small/removecopies.gif",     "Delete Copies"           },
        { "/buttons/small/renew.gif",            "Renew"                   },
        { "/buttons/small/renewall.gif",         "Renew All"               },
        { "/buttons/small/replacetitle.gif",     "Replace Title"           },
        { "/buttons/small/resetallpatrons.gif",  "Reset All Patrons"       },
        { "/buttons/small/select.gif",           "Select"                  },
        { "/buttons/small/selectall.gif",        "Select All"              },
        { "/buttons/small/selectall_opaque.gif", "Select All"              },
        { "/buttons/small/selectpage.gif",       "Select Page"             },
        { "/buttons/small/selectsmall.gif",      "Select"                  },
        { "/buttons/small/setup.gif",            "Setup"                   },
        { "/buttons/small/shipit.gif",           "Ship It"                 },
        { "/buttons/small/shop.gif",             "Shop"                    },
        { "/buttons/small/showless.gif",         "Less"                    },
        { "/buttons/small/showmore.gif",         "More"                    },
        { "/buttons/small/signup.gif",           "Create New Account"      },
        { "/buttons/small/smallfindheading.gif", "Heading"                 },
        { "/buttons/small/smallgo.gif",          "Go!"                      },
        { "/buttons/small/top10.gif",            "Top 10"                  },
        { "/buttons/small/updatefields.gif",     "Update Fields"           },
        { "/buttons/small/viewallsmall.gif",     "View All"                },
        { "/buttons/small/viewsmall.gif",        "View"                    },
        { "/buttons/small/viewsmall_70.gif",     "View"                    }
    };

    /**
     * Groups BUTTON_DATA rows by label, ignoring case, into LocalizedEntry objects in first-seen
     * order and attaches every image path, then checks that no two entries got the same key. Two
     * different labels that reduce to one key, e.g. Add Note and Add-Note would both give addNote,
     * make it throw.
     */
    private ArrayList<LocalizedEntry> buildButtonsProperitiesEntries() throws Exception
    {
        int i = 0;

        String key = "";
        String buttonLabel = "";

        LocalizedEntry localizedEntry = null;
        ArrayList<LocalizedEntry> localizedEntries = new ArrayList<LocalizedEntry>();

        for (i = 0; i < BUTTON_DATA.length; i++)
        {
            // Reads the label column by its literal index 1, the same column
            // BUTTON_DATA_COLUMN_LABEL names.
            buttonLabel = BUTTON_DATA[i][1];

            localizedEntry = localizedEntryForButtonLabel(localizedEntries, buttonLabel);

            if (localizedEntry == null)
            {
                localizedEntry = new LocalizedEntry(buttonLabel);

                localizedEntries.add(localizedEntry);
            }

            // The image is attached whether the entry was just created or found, so each entry
            // lists its images in table order.
            localizedEntry.addButtonImage(BUTTON_DATA[i][0]);
        }

        ArrayList<String> keys = new ArrayList<String>();

        for (LocalizedEntry entry : localizedEntries)
        {
            key = entry.getKey();

            // Keys are compared exactly here, while labels were grouped ignoring case, so the
            // check catches labels that differ in more than case but reduce to the same key.
            if (! keys.contains(key))
            {
                keys.add(key);
            }
            else
            {
                // Stops at the first duplicate; only that key is named in the message.
                throw new Exception("Duplicate key found: " + key);
            }      
        }

        return localizedEntries;
    }

    /**
     * Holds a key, its source and target translations and an image list. The constructor stores
     * the list it is given in place of the empty default, so later changes to the caller's list
     * show through getImagesList.
     */
    private class MiscImageEntry
    {
        private String key;

        private String sourceTranslation;
        private String targetTranslation;

        private ArrayList<String> imagesList = new ArrayList<String>();

        public MiscImageEntry(String key, String sourceTranslation, String targetTranslation, ArrayList<String> imagesList)
        {
            this.key = key;

            this.sourceTranslation = sourceTranslation;
            this.targetTranslation = targetTranslation;

            this.imagesList = imagesList;
        }

        public ArrayList<String> getImagesList()
        {
            return this.imagesList;
        }

        public String getKey()
        {
            return this.key;
        }

        public String getSourceTranslation()
        {
            return this.sourceTranslation;
        }

        public String getTargetTranslation()
        {
            return this.targetTranslation;
        }
    }

    private ArrayList<String> imagesInCommentLine(String commentLine)
    {
        int commaIndex = 0;
        int startIndex = 0;

        ArrayList<String> imagesList = new ArrayList<String>();
        // Skip the 9-character line prefix; the trailing comma closes the last item
        String normalizedCommentLine = commentLine.substring(9).trim() + ",";

        while (true)
        {
            // Each comma closes one item, which is trimmed and kept, e.g. " a.gif, b.gif" becomes
            // a.gif and b.gif; an empty remainder still yields one empty string because of the
            // appended comma.
            commaIndex = normalizedCommentLine.indexOf(",", startIndex);

            if (commaIndex == -1)
            {
                break;
            }

            imagesList.add(normalizedCommentLine.substring(startIndex, commaIndex).trim());
            startIndex = commaIndex + 1;
        }

        return imagesList;
    }

    /**
     * A suite name and the numbers of its failing tests, sorted with the most failures first and
     * ties broken by suite name.
     */
    private class ATSuite implements Comparable
    {
        private String suiteName;

        private ArrayList<String> failingTests = new ArrayList<String>();

        protected ATSuite()
        {
        }

        public ATSuite(String suiteName)
        {
            this.suiteName = suiteName;
        }

        public String getSuiteName()
        {
            return this.suiteName;
        }

        public void addFailingTest(String failingTest)
        {
            failingTests.add(failingTest);
        }

        public ArrayList<String> getFailingTests()
        {
            return this.failingTests;
        }

        public int getNumberOfFailures()
        {
            return failingTests.size();
        }

        public int compareTo(Object rhsObject)
        {
            int lhsCount = 0;
            int rhsCount = 0;

            ATSuite rhs = (ATSuite)rhsObject;

            lhsCount = failingTests.size();
            rhsCount = rhs.getFailingTests().size();

            // The comparison is reversed on purpose for sorting: a suite with 3 failures sorts
            // before one with 1; equal counts fall back to alphabetical suite names.
            if (lhsCount < rhsCount)
            {
                return 1;
            }
            else if (lhsCount > rhsCount)
            {
                return -1;
            }
            else
            {
                return suiteName.compareTo(rhs.getSuiteName());
            }
        }
    }

    /**
     * Returns a copy of the string with every ASCII digit replaced by its Arabic-Indic digit and
     * all other characters kept.
     */
    private String stringWithArabicDigitRepresentations(String original) throws Exception
    {
        int codePoint = 0;
        int i = 0;
        int length = original.length();

        StringBuffer sb = new StringBuffer();

        for (i = 0; i < length; i++)
        {
            codePoint = original.codePointAt(i);

            // Map ASCII digits '0'..'9' to Arabic-Indic digits U+0660..U+0669
            if ((codePoint >= 0x30) && (codePoint <= 0x39))
            {
                // The offset is 0x630, e.g. '7' (0x37) becomes U+0667.
                codePoint += (0x660 - 0x30);
            }

            sb.appendCodePoint(codePoint);
        }

        return sb.toString();
    }

    public void testCreateLocalizedCSSMiscImages() throws Exception
    {
    }

    public void testGenerateButtonsDotProperties() throws Exception
    {
    }

    public void testCreateLocalizedCSSButtonImages() throws Exception
    {
    }

    /**
     * Reads the rows of an HTML table of failing tests in document order: a suite row makes that
     * suite current, each failure row after it adds a zero-padded test number to the current
     * suite, spacer rows are skipped and any other row fails the run. generateOutput then writes
     * one section per suite with failures.
     */
    private class ATFailureRowParser
    {
        private static final int ROW_TYPE_UNKNOWN = -1;
        private static final int ROW_TYPE_SUITE_NAME = 0;
        private static final int ROW_TYPE_TEST_FAILURE = 1;
        private static final int ROW_TYPE_SPACER = 2;

        private ArrayList<ATSuite> atSuites = new ArrayList<ATSuite>();
        private String currentSuiteName;
        /**
         * Cursor into contents; getNextRow moves it past each row it returns, so parse reads the
         * table once, front to back.
         */
        private int contentIndex = 0;
        private String contents;
        /**
         * May be null when no assignments are wanted; generateOutput checks for null before
         * picking names.
         */
        private String [] personAssigments;

        protected ATFailureRowParser()
        {
        }

        public ATFailureRowParser(String contents, String [] personAssigments_nullForNone)
        {
            this.contents = contents;
            this.personAssigments = personAssigments_nullForNone;
        }

        /**
         * Returns the text from <tr> up to but not including </tr>, so the opening tag is part of
         * the row, and moves the cursor past </tr>. Returns null when no further <tr> exists,
         * which ends parse; a <tr> without a closing tag fails an assertion.
         */
        private String getNextRow()
        {
            String row = null;

            int trStartIndex = contents.indexOf("<tr>", contentIndex);
            if(trStartIndex != -1)
            {
                contentIndex = trStartIndex + "<tr>".length();

                int trEndIndex = contents.indexOf("</tr>", contentIndex);
                Assert.assertTrue("Could not find corresponding closing 'tr' contentIndex: " + contentIndex,
                    trEndIndex != -1);

                contentIndex = trEndIndex + "</tr>".length();

                row = contents.substring(trStartIndex, trEndIndex);
            }

            return row;
        }

        /**
         * Markers are tested in this order, so a row carrying both the suite class and a test
         * number counts as a suite row; a row with none of them is unknown.
         */
        private int getRowType(String row)
        {
            int rowType = ROW_TYPE_UNKNOWN;

            if(row.contains("class=\"failingPackage\""))
            {
                rowType = ROW_TYPE_SUITE_NAME;
            }
            else if(row.contains("testNumber"))
            {
                rowType = ROW_TYPE_TEST_FAILURE;
            }
            else if(row.contains("style=\"height: 24px;\""))
            {
                rowType = ROW_TYPE_SPACER;
            }

            return rowType;
        }

        /**
         * Returns the value of the first anchor name attribute in the row, e.g. <a name="FooTest">
         * gives FooTest.
         */
        private String suiteNameFromRow(String row) throws Exception
        {
            final String START_TOKEN = "<a name=\"";
            final String END_TOKEN = "\"";

            int startTokenIndex = row.indexOf(START_TOKEN, 0);
            if(startTokenIndex == -1)
            {
                Assert.fail("Could not find start token for suite name");
            }

            startTokenIndex += START_TOKEN.length();

            int endTokenIndex = row.indexOf(END_TOKEN, startTokenIndex);
            if(endTokenIndex == -1)
            {
                Assert.fail("Could not find end token for suite name");
            }

            return row.substring(startTokenIndex, endTokenIndex);
        }

        /**
         * Takes the text after the lookup query parameter up to the next quote and left-pads it
         * with zeros to five characters, e.g. 42 becomes 00042; longer numbers are left as they
         * are.
         */
        private String testNumberFromRow(String row)
        {
            final String START_TOKEN = "xp.lookuptest.do?testNumber=";
            final String END_TOKEN = "\"";

            int startTokenIndex = row.indexOf(START_TOKEN, 0);
            if(startTokenIndex == -1)
            {
                Assert.fail("Could not find start token for test number");
            }

            startTokenIndex += START_TOKEN.length();

            int endTokenIndex = row.indexOf(END_TOKEN, startTokenIndex);
            if(endTokenIndex == -1)
            {
                Assert.fail("Could not find end token for test number");
            }

            String testNumber = row.substring(startTokenIndex, endTokenIndex);

            while(testNumber.length() < 5)
            {
                testNumber = "0" + testNumber;
            }

            return testNumber;
        }

        /**
         * Always false, so every failure row is recorded.
         */
        private boolean isDO_NOT_FIX(String row)
        {
            return false;
        }

        /**
         * Linear search by exact name; returns null when the suite has not been seen yet.
         */
        private ATSuite atSuiteForSuiteName(String suiteName)
        {
            for(ATSuite atSuite : atSuites)
            {
                if(atSuite.getSuiteName().equals(suiteName))
                {
                    return atSuite;
                }
            }
            return null;
        }

        /**
         * Reads rows until getNextRow returns null and dispatches on row type. A failure row that
         * appears before any suite row fails the currentSuiteName assertion, so the table must
         * start each group with its suite row.
         */
        public void parse() throws Exception
        {
            String row = null;

            do
            {
                row = getNextRow();
                if(row != null)
                {
                    int rowType = getRowType(row);
                    switch(rowType)
                    {
                        case ROW_TYPE_SUITE_NAME:
                            {
                                String suiteName = suiteNameFromRow(row);
                                Assert.assertNotNull("suiteName", suiteName);

                                // A suite name can appear in more than one group; the existing
                                // ATSuite is reused so its failures accumulate under one entry.
                                ATSuite atSuite = atSuiteForSuiteName(suiteName);
                                if(atSuite == null)
                                {
                                    atSuite = new ATSuite(suiteName);
                                    atSuites.add(atSuite);
                                }

                                // record current suite name
                                currentSuiteName = suiteName;
                            }
                            break;

                        case ROW_TYPE_TEST_FAILURE:
                            {
                                // Failures always go to the most recent suite row's suite.
                                Assert.assertNotNull("currentSuiteName", currentSuiteName);

                                ATSuite atSuite = atSuiteForSuiteName(currentSuiteName);
                                Assert.assertNotNull("atSuite", atSuite);
                                if(! isDO_NOT_FIX(row))
                                {
                                    String testNumber = testNumberFromRow(row);
                                    Assert.assertNotNull("testNumber", testNumber);
                                    atSuite.addFailingTest(testNumber);
                                }
                            }
                            break;

                        case ROW_TYPE_SPACER:
                            // do nothing
                            break;

                        default:
                            // Any unrecognized row stops the parse, so a change in the page layout
                            // surfaces as a failure rather than silently dropped rows.
                            Assert.fail("Unknown row type. HTML format has changed somehow.");
                            break;
                    }
                }
            } while(row != null);
        }

        /**
         * Sorts suites most failures first, starts the output file with the page heading, appends
         * one block per suite that has failures, and closes the page; all writes use windows-1252.
         */
        public void generateOutput(String outputFileName)
        {
            Collections.sort(atSuites);

            File outputFile = new File(outputFileName);

            FileHelper.writeLine("<html><head><title>I18N AT Failures</title></head><body bgcolor=\"DDDDDD\">" +
                    "<h2>I18N AT failures for " + formatCurrentDate() + "</h2>", outputFile, "windows-1252", false);

            StringBuffer sb = new StringBuffer();

            for(ATSuite atSuite : atSuites)
            {
                int numberOfFailures = atSuite.getNumberOfFailures();

                if(numberOfFailures > 0)
                {
                    String suiteName = atSuite.getSuiteName();
                    String headingName = null;

                    // if assignments were passed in, prefix the heading with a randomly chosen person
                    if(personAssigments != null)
                    {
                        // Picks a random name from the assignments for each suite, so which name
                        // heads a given suite changes from run to run.
                        String theAssignedPerson = personAssigments[RandomHelper.getInteger(0, personAssigments.length-1)];
                        headingName = "[" + theAssignedPerson + "] " + atSuite.getSuiteName();
                    }
                    else
                    {
                        headingName = atSuite.getSuiteName();
                    }

                    // The buffer is reused for each suite, so it is emptied before building the
                    // next block.
                    sb.setLength(0);
                    sb.append("<h3>");
                    sb.append(headingName);
                    sb.append(" : ");
                    sb.append(String.valueOf(numberOfFailures));
                    sb.append("</h3>\r\n");
                    sb.append("<pre><code>\r\n");

                    ArrayList<String> failingTests = atSuite.getFailingTests();
                    for(int i = 0; i < numberOfFailures; i++)
                    {
                        // Each failure becomes a JUnit line, e.g. suite FooTest with test 00042
                        // gives newSuite.addTest(new FooTest("00042")); ready to paste into a
                        // suite method.
                        sb.append("\t\tnewSuite.addTest(new ");
                        sb.append(suiteName);
                        sb.append("(\"");
                        sb.append(failingTests.get(i));
                        sb.append("\"));\r\n");
                    }

                    sb.append("</code></pre>\r\n");
                    sb.append("<br/>\r\n");

                    FileHelper.writeLine(sb.toString(), outputFile, "windows-1252", true);
                }
            }

            FileHelper.writeLine("</body></html>", outputFile, "windows-1252", true);
        }
    }

    /**
     * Reads a saved results page as windows-1252, keeps only the body of the failing-by-package
     * table, parses it and writes the sorted report. fail() throws an assertion error, which
     * catch(Exception) does not catch, so a missing marker ends the run with that error, while I/O
     * exceptions are only printed.
     */
    protected void generateReport_FailingATs(String ... personAssignments_nullForNone)
    {
        String contents;

        try
        {
            // First read in the raw AT file for failed ATs
            contents = FileHelper.getStringContentsFromFile("C:\\raw_at_failures.html", "windows-1252");

            // Extract suite data
            final String START_TOKEN = "<table id=\"failingByPackageTable\">";
            final String END_TOKEN = "</table>";
            int startIndex = contents.indexOf(START_TOKEN, 0);
            if(startIndex == -1)
            {
                fail("Could not find starting token of: " + START_TOKEN);
            }

            // Moves past the opening tag so only the table's rows are handed to the parser.
            startIndex += START_TOKEN.length();

            int endIndex = contents.indexOf(END_TOKEN, startIndex);
            if(endIndex == -1)
            {
                fail("Could not find ending token of: " + END_TOKEN);
            }

            contents = contents.substring(startIndex, endIndex);


            ATFailureRowParser parser = new ATFailureRowParser(contents, personAssignments_nullForNone);
            parser.parse();
            parser.generateOutput("C:\\I18N Reports\\i18n_at_failures.html");
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * A properties key and every file it was seen in, one entry per occurrence, so a key repeated
     * within one file lists that file twice.
     */
    private class LocalizedEntryWithReferences implements Comparable
    {
        private String key;
        private ArrayList<String> references = new ArrayList<String>();

        public LocalizedEntryWithReferences(String key, String initialReference)
        {
            this.key = key;
            addReference(initialReference);
        }

        public void addReference(String reference)
        {
            references.add(reference);
        }

        public String getKey()
        {
            return key;
        }

        public ArrayList<String> getReferences()
        {
            return references;
        }

        /**
         * Sorts references into four groups: jasper_reports.properties, buttons.properties,
         * unit_tests_only.properties and all other files, and reports a duplicate only when one
         * group has two or more. e.g. [buttons.properties, client_common.properties] gives false
         * while [client_common.properties, session_common.properties] gives true.
         */
        public boolean hasDuplicates()
        {
            int numberInDefaultGroup = 0;
            int numberInButtonsGroup = 0;
            int numberInUnitTestsGroup = 0;
            int numberInJasperGroup = 0;

            if(references.size() > 1)
            {
                for(String reference : references)
                {
                    if("jasper_reports.properties".equalsIgnoreCase(reference))
                    {
                        numberInJasperGroup++;
                    }
                    else if("buttons.properties".equalsIgnoreCase(reference))
                    {
                        numberInButtonsGroup++;
                    }
                    else if("unit_tests_only.properties".equalsIgnoreCase(reference))
                    {
                        numberInUnitTestsGroup++;
                    }
                    else
                    {
                        numberInDefaultGroup++;
                    }
                }
            }

            // If there are any potential duplicates return true
            return (numberInDefaultGroup > 1
                    || numberInButtonsGroup > 1
                    || numberInUnitTestsGroup > 1 
                    || numberInJasperGroup > 1);
        }

        /**
         * Orders entries by key text, case-sensitively, for the sorted duplicates section.
         */
        public int compareTo(Object rhs)
        {
            LocalizedEntryWithReferences rhsEntry = 
                (LocalizedEntryWithReferences)rhs;

            return getKey().compareTo(rhsEntry.getKey());
        }
    }

    /**
     * Keeps everything through the first '=' and replaces each space character right after it with
     * its own highlighted &nbsp; span, e.g. "k=  v" gives k=, two spans, then v. With no '='
     * indexOf gives -1, so i starts at 0 and leading spaces of the whole string are marked. Only
     * Unicode space characters count; a tab or newline is not highlighted.
     */
    private static String colorizedLeadingSpacesString(String s)
    {
        StringBuffer sb = new StringBuffer();

        int i = s.indexOf('=') + 1; // Start after equal.
        int theLength = s.length();

        sb.append(s.substring(0, i));
        while (i < theLength)
        {
            if (Character.isSpaceChar(s.charAt(i)))
            {
                sb.append("<span style=\"background-color:yellow\">" + "&nbsp;" + "</span>");
                i++;
            }
            else
            {
                sb.append(s.substring(i, theLength));
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Trailing spaces are collapsed into one span with one "&nbsp;" per space. A string made only
     * of spaces is replaced entirely.
     */
    private static String colorizedTrailingSpacesString(String s)
    {
        StringBuffer sb = new StringBuffer();

        int theLength = s.length();
        int i = theLength - 1; // Start at end.
        int numberOfSpaces = 0;

        // Counts space characters back from the end, e.g. "ab  " gives 2 and produces ab followed
        // by one span holding two &nbsp;; as with the leading version, tabs and newlines are not
        // counted.
        while(i >= 0)
        {
            if (Character.isSpaceChar(s.charAt(i)))
            {
                i--;
                numberOfSpaces++;
            }
            else
            {
                break;
            }
        }

        if (numberOfSpaces == 0)
        {
            sb.append(s);
        }
        else
        {
            sb.append(s.substring(0, theLength - numberOfSpaces));
            sb.append("<span style=\"background-color:yellow\">");
            for (int j = 0; j < numberOfSpaces; j++)
            {
                sb.append("&nbsp;");
            }
            sb.append("</span>");
        }

        return sb.toString();
    }

    /**
     * The leading pass runs first; for a value made only of spaces it converts every space, so the
     * trailing pass then finds none and adds nothing.
     */
    private static String colorizedLeadingAndTrailingSpacesString(String s)
    {
        return colorizedTrailingSpacesString(colorizedLeadingSpacesString(s));
    }

    /**
     * Scans .properties files line by line as text, without a properties parser, recording lines
     * with suspicious leading or trailing whitespace, keys ending in an underscore, unknown
     * placeholder types and values that are only {0}. It also collects every key with the files it
     * appears in, for the duplicates section written by outputResultsToFile.
     */
    private class LocalizedPropertiesFileTraversal extends FileTraversal
    {
        // found empty keys
        private ArrayList<String> emptyKeysList = new ArrayList<String>();

        // found concatenations that appear to involve leading whitespace
        private ArrayList<String> leadingWhiteSpaceConcatenationsList = new ArrayList<String>();

        // found concatenations that appear to involve trailing whitespace
        private ArrayList<String> trailingWhiteSpaceConcatenationsList = new ArrayList<String>();

        // found localized strings containing unknown placeholder type
        private ArrayList<String> unknownTypePlaceholdersList = new ArrayList<String>();

        // found entries that contain no actual text, only {0}
        private ArrayList<String> noTextList = new ArrayList<String>();

        // all localized entries found
        private ArrayList<LocalizedEntryWithReferences> entryList = new ArrayList<LocalizedEntryWithReferences>();

        /**
         * Scans each {...} pair in the line. A placeholder with a comma is flagged unless the part
         * after the first comma is one of the listed types, compared ignoring case, or starts with
         * "double,"; placeholders without a comma, such as {0}, always pass. e.g. {1,Date} and
         * {0,double,2} pass while {0,choice,1#one} is flagged.
         */
        private boolean containsIllegalPlaceholder(String s)
        {
            int startIndex = 0;
            int placeholderStartIndex = 0;
            int placeholderEndIndex = 0;

            do
            {
                // Search for placeholder.
                placeholderStartIndex = s.indexOf('{', startIndex);
                if (placeholderStartIndex != -1)
                {
                    // The search resumes just after the '{', so a '{' with no later '}' is simply
                    // passed over and the loop ends when no further '{' is found.
                    startIndex = placeholderStartIndex + 1;
                    placeholderEndIndex = s.indexOf('}', startIndex);
                    if (placeholderEndIndex != -1)
                    {
                        // Found start and end.
                        String placeholder = s.substring(placeholderStartIndex + 1, placeholderEndIndex);

                        // Parse into parts.
                        int commaIndex = placeholder.indexOf(',');
                        if (commaIndex != -1)
                        {
                            String type = placeholder.substring(commaIndex + 1);
                            if (!type.equalsIgnoreCase("date") && !type.equalsIgnoreCase("number")
                             && !type.equalsIgnoreCase("currency") && !type.equalsIgnoreCase("percentage")
                             && !type.startsWith("double,") && !type.equalsIgnoreCase("time")
                             && !type.equalsIgnoreCase("datetime") && !type.equalsIgnoreCase("style")
                             && !type.equalsIgnoreCase("absolutecurrency")
                             && !type.equalsIgnoreCase("blankcurrency"))
                            {
                                return true;
                            }
                        }
                    }
                }
            } while(placeholderStartIndex != -1);

            return false;
        }

        /**
         * Case-insensitive linear search over every entry found so far, so keys differing only in
         * case are merged into one entry.
         */
        private LocalizedEntryWithReferences entryForKey(String key)
        {
            for(LocalizedEntryWithReferences entry : entryList)
            {
                if(entry.getKey().equalsIgnoreCase(key))
                {
                    return entry;
                }
            }
            return null;
        }

        protected void onFile(File f) throws IOException
        {
            // If lines[i] starts with a #, skip
            // otherwise, compare and save contents as appropriate
            String[] lines = FileHelper.readAllLinesFromFile(f, "UTF-8");

            String theKey = null;
            String theValue = null;
            LocalizedEntryWithReferences theEntry = null;

            for(int i = 0; i < lines.length; i++)
            {
                // Only lines starting with # count as comments; other lines are split at the first
                // '=', so entries using ':' or a space as separator, and continuation lines, are
                // not split the way a properties parser would.
                if(! lines[i].startsWith("#")) // found a valid entry
                {
                    // Find equal sign; if none, skip the line
                    int equalsIndex = lines[i].indexOf("=");
                    if(equalsIndex != -1)
                    {
                        // Handle white spaces concatenations that begin with space after equal sign.
                        if(equalsIndex + 1 < lines[i].length() && Character.isWhitespace(lines[i].charAt(equalsIndex + 1)))
                        {
                            leadingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedLeadingSpacesString(lines[i]));
                        }

                        // Handle white spaces concatenations that end with space.
                        if(Character.isWhitespace(lines[i].charAt(lines[i].length() - 1)))
                        {
                            trailingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedTrailingSpacesString(lines[i]));
                        }

                        // If the key ends with an underscore, list it as empty
                        if(lines[i].charAt(equalsIndex - 1) == '_')
                        {
                            emptyKeysList.add(f.getName() + ": " + lines[i]);
                        }

                        // if contains placeholder, is it the correct form?
                        if(containsIllegalPlaceholder(lines[i]))
                        {
                            unknownTypePlaceholdersList.add(f.getName() + ": " + lines[i]);
                        }

                        // Key and value are the raw text on either side of the first '=',
                        // including any spaces and undecoded escapes, so the checks below see \n
                        // as the two characters backslash and n, as written in the file.
                        theKey = lines[i].substring(0, equalsIndex);
                        theValue = lines[i].substring(equalsIndex + 1, lines[i].length());
                        theEntry = entryForKey(theKey);

                        // A value starting or ending with an escaped newline, carriage return or
                        // tab is listed with the whitespace cases.
                        if(theValue.startsWith("\\n") || theValue.startsWith("\\r") || theValue.startsWith("\\t"))
                        {
                            leadingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedLeadingSpacesString(lines[i]));
                        }

                        if(theValue.endsWith("\\n") || theValue.endsWith("\\r") || theValue.endsWith("\\t"))
                        {
                            trailingWhiteSpaceConcatenationsList.add(f.getName() + ": " + colorizedTrailingSpacesString(lines[i]));
                        }

                        // Flags values made of nothing but the first placeholder.
                        if(theValue.equals("{0}"))
                        {
                            noTextList.add(f.getName() + ": " + lines[i]);
                        }

                        // If entry already found, add reference to entry; else add a new entry
                        if(theEntry != null)
                        {
                            theEntry.addReference(f.getName());
                        }
                        else
                        {
                            entryList.add(new LocalizedEntryWithReferences(theKey, f.getName()));
                        }
                    }
                }
            }
        }

        /**
         * Every file ending in .properties under the start folder is read; the path filters of
         * FileTraversal still apply.
         */
        protected boolean shouldIncludeFile(String fileName)
        {
            return(fileName.endsWith(".properties"));
        }

        public void outputResults()
        {
            // do nothing
            // see outputResultsToFile
        }

        /**
         * Appends sections to a page the caller has already started, never truncating it. Most
         * lists are sorted first; noTextList is written in scan order. Counts go through
         * formatCount.
         */
        public void outputResultsToFile(File outputFile, String language)
        {
            Collections.sort(emptyKeysList);
            Collections.sort(leadingWhiteSpaceConcatenationsList);
            Collections.sort(trailingWhiteSpaceConcatenationsList);
            Collections.sort(unknownTypePlaceholdersList);
            // Sorted by key through LocalizedEntryWithReferences.compareTo.
            Collections.sort(entryList);

            FileHelper.writeLine("<h2>" + language + "</h2>", outputFile, "windows-1252", true);

            FileHelper.writeLine("<h3>Keys in .properties files that do not have any text in their values:</h3><pre>",
            outputFile, "windows-1252", true);

            for(String emptyKey : emptyKeysList)
            {
                FileHelper.writeLine(emptyKey, outputFile, "windows-1252", true);
            }
            FileHelper.writeLine("</pre><h4>Total found: " + formatCount(emptyKeysList.size()) + "</h4>",
            outputFile, "windows-1252", true);

            FileHelper.writeLine("<h3>Values in .properties files that appear to be involved in concatenations:</h3><h4>Leading Whilespace</h4><pre>",
            outputFile, "windows-1252", true);

            for(String concatenation : leadingWhiteSpaceConcatenationsList)
            {
                FileHelper.writeLine(concatenation, outputFile, "windows-1252", true);
            }

            FileHelper.writeLine("</pre><h4>Total found: " + formatCount(leadingWhiteSpaceConcatenationsList.size()) + "</h4>" + 
                    "<h4>Trailing Whitespace</h4><pre>", outputFile, "windows-1252", true);
            for(String concatenation : trailingWhiteSpaceConcatenationsList)
            {
                FileHelper.writeLine(concatenation, outputFile, "windows-1252", true);
            }

            FileHelper.writeLine("</pre><h4>Total found: " + formatCount(trailingWhiteSpaceConcatenationsList.size()) + "</h4>",
            outputFile, "windows-1252", true);

            FileHelper.writeLine("<h3>Values in .properties files containing unknown placeholders:</h3><pre>",
            outputFile, "windows-1252", true);

            for(String unknownPlaceholder : unknownTypePlaceholdersList)
            {
                FileHelper.writeLine(unknownPlaceholder, outputFile, "windows-1252", true);
            }

            FileHelper.writeLine("</pre><h4>Total found: " + formatCount(unknownTypePlaceholdersList.size()) + "</h4>",
            outputFile, "windows-1252", true);

            FileHelper.writeLine("<h3>Values in .properties files containing no text:</h3><pre>",
            outputFile, "windows-1252", true);

            for(String unknownPlaceholder : noTextList)
            {
                FileHelper.writeLine(unknownPlaceholder, outputFile, "windows-1252", true);
            }

            FileHelper.writeLine("</pre><h4>Total found: " + formatCount(noTextList.size()) + "</h4>",
            outputFile, "windows-1252", true);

            FileHelper.writeLine("<h3>Keys in .properties files that are duplicates:</h3><pre>",
            outputFile, "windows-1252", true);

            // Counts keys with duplicates, not the number of references listed under them.
            int numberOfKeysWithDuplicates = 0;
            for(LocalizedEntryWithReferences entry : entryList)
            {
                // Only interested in keys that have duplicates
                if(entry.hasDuplicates())
                {
                    numberOfKeysWithDuplicates++;
                    FileHelper.writeLine(entry.getKey() + "   found in:", outputFile, "windows-1252", true);
                    ArrayList<String> references = entry.getReferences();

                    for(String reference : references)
                    {
                        FileHelper.writeLine("    - " + reference, outputFile, "windows-1252", true);
                    }
                }
            }
            FileHelper.writeLine("</pre><h4>Total found: " + formatCount(numberOfKeysWithDuplicates) + "</h4>",
            outputFile, "windows-1252", true);
        }
    }

    /*
     Collects the assertion failure messages found in the given file and the names
     of the test suites mentioned in it.
     */
    private void parseLocalizationErrors(File sourceFile, ArrayList<String> aErrorsList, ArrayList<String> aSuiteNamesList) throws Exception
    {
        // Two passes over the whole file. The first takes each text between an
        // AssertionFailedError marker and the next Assert.fail marker, trimmed, and adds new ones
        // to aErrorsList. The second finds each "Test.test" and takes the class name from the
        // preceding period through the end of "Test", e.g. "...language.FooTest.testBar" gives
        // FooTest.
        String theContents = FileHelper.getStringContentsFromFile(sourceFile, "UTF-8");
        final String FAILURE_MARKER_START = "junit.framework.AssertionFailedError:";
        final String FAILURE_MARKER_END = "junit.framework.Assert.fail";
        int theStart = 0;
        String theError = null;

        do
        {
            theStart = theContents.indexOf(FAILURE_MARKER_START, theStart);

            if (theStart != -1)
            {
                int theErrorStart = theStart + FAILURE_MARKER_START.length();

                theStart = theContents.indexOf(FAILURE_MARKER_END, theErrorStart);

                // When no end marker follows, theStart becomes -1 and the loop ends, so any later
                // failures in the file are not read.
                if (theStart != -1)
                {
                    theError = theContents.substring(theErrorStart, theStart).trim();

                    if (!aErrorsList.contains(theError))
                    {
                        aErrorsList.add(theError);
                    }

                    // Resumes after the end marker so the next search finds the following failure.
                    theStart += FAILURE_MARKER_END.length();
                }
            }
        }while(theStart != -1);

        final String TEST_MARKER = "Test.test";
        theStart = 0;
        String theSuiteName = null;

        do
        {
            theStart = theContents.indexOf(TEST_MARKER, theStart);

            if (theStart != -1)
            {
                // theEnd marks the end of "Test", so the suite name stops before ".test".
                int theEnd = theStart + 4;

                int theCount = theStart;

                // Walks back to the period that precedes the class name; reaching -1 means no
                // period precedes it and nothing is recorded.
                while((theCount >= 0) && (theContents.charAt(theCount) != '.'))
                {
                    // Find the previous period separating 
                    // package structure.
                    theCount--;
                }

                if (theCount >= 0)
                {
                    theSuiteName = theContents.substring(theCount + 1, theEnd);

                    if (!aSuiteNamesList.contains(theSuiteName) )
                    {
                        aSuiteNamesList.add(theSuiteName);
                    }
                }

                theStart = theEnd;
            }
        }while(theStart != -1);
    }

    /**
     * Starts the errors page, collects failures from the two exported CSV files, unit first and
     * acceptance second, into one shared error list but separate suite lists, writes them sorted,
     * and then appends the properties scans for the English and Arabic folders. Exceptions are
     * printed and swallowed, which can leave a partly written page.
     */
    protected void generateReport_LocalizationErrors() throws Exception
    {
        try
        {
            ArrayList<String> theErrorsList = new ArrayList<String>();

            ArrayList<String> theUnitSuiteNamesList = new ArrayList<String>();

            ArrayList<String> theAcceptanceSuiteNamesList = new ArrayList<String>();

            final String UNIT_TEST_CSV  = "C:\\i18n_unit_exceptions.csv";
            final String AT_TEST_CSV = "C:\\i18n_at_exceptions.csv";
            File theOutputFile = new File("C:\\I18N Reports\\i18n_errors.html");

            FileHelper.writeLine
            (
                "<html><head><title>I18N Errors</title></head><body bgcolor=\"DDDDDD\"><h2>I18N Error report for " + formatCurrentDate() + 
                "</h2>", 
                theOutputFile,
                "windows-1252",
                false
            );

            // Both files feed the same error list, so an error seen in both unit and acceptance
            // output is listed once.
            parseLocalizationErrors(new File(UNIT_TEST_CSV), theErrorsList, theUnitSuiteNamesList);
            parseLocalizationErrors(new File(AT_TEST_CSV), theErrorsList, theAcceptanceSuiteNamesList);

            Collections.sort(theErrorsList);
            Collections.sort(theUnitSuiteNamesList);
            Collections.sort(theAcceptanceSuiteNamesList);

            FileHelper.writeLine
            (
                "<h3>Localization Errors in unit and acceptance tests:</h3>", 
                theOutputFile,
                "windows-1252",
                true
            );


            // The suite lists are only written when at least one error was found.
            if (theErrorsList.size() > 0)
            {
                FileHelper.writeLine
                (
                    "<pre>", 
                    theOutputFile,
                    "windows-1252",
                    true
                );

                for (int i = 0; i < theErrorsList.size(); i++)
                {
                    FileHelper.writeLine
                    (
                        theErrorsList.get(i), 
                        theOutputFile,
                        "windows-1252",
                        true
                    );
                }

                FileHelper.writeLine
                (
                    "</pre><h3>Unit test suites revealing these errors:</h3>", 
                    theOutputFile,
                    "windows-1252",
                    true
                );

                if (theUnitSuiteNamesList.size() > 0)
                {
                    FileHelper.writeLine
                    (
                        "<pre><ul>", 
                        theOutputFile,
                        "windows-1252",
                        true
                    );

                    for (int i = 0; i < theUnitSuiteNamesList.size(); i++)
                    {
                        FileHelper.writeLine
                        (
                            "<li>" + theUnitSuiteNamesList.get(i) + "</li>", 
                            theOutputFile,
                            "windows-1252",
                            true
                        );
                    }

                    FileHelper.writeLine
                    (
                        "</ul></pre>", 
                        theOutputFile,
                        "windows-1252",
                        true
                    );
                }
                else
                {
                    FileHelper.writeLine
                    (
                        "<p><emphasis>None</emphasis></p>", 
                        theOutputFile,
                        "windows-1252",
                        true
                    );
                }

                FileHelper.writeLine
                (
                    "<h3>Acceptance test suites revealing these errors:</h3>", 
                    theOutputFile,
                    "windows-1252",
                    true
                );

                if (theAcceptanceSuiteNamesList.size() > 0)
                {
                    FileHelper.writeLine
                    (
                        "<pre>", 
                        theOutputFile,
                        "windows-1252",
                        true
                    );

                    for (int i = 0; i < theAcceptanceSuiteNamesList.size(); i++)
                    {
                        FileHelper.writeLine
                        (
                            theAcceptanceSuiteNamesList.get(i), 
                            theOutputFile,
                            "windows-1252",
                            true
                        );
                    }

                    FileHelper.writeLine
                    (
                        "</pre>", 
                        theOutputFile,
                        "windows-1252",
                        true
                    );
                }
                else
                {
                    FileHelper.writeLine
                    (
                        "<p><emphasis>None</emphasis></p>", 
                        theOutputFile,
                        "windows-1252",
                        true
                    );
                }


                FileHelper.writeLine
                (
                    "</pre>", 
                    theOutputFile,
                    "windows-1252",
                    true
                );
            }
            else
            {
                FileHelper.writeLine
                (
                    "<p><emphasis>None</emphasis></p>", 
                    theOutputFile,
                    "windows-1252",
                    true
                );
            }

            FileHelper.writeLine
            (
                "<hr/>", 
                theOutputFile,
                "windows-1252",
                true
            );

            final String BASE_PATH_ENGLISH = 
                "G:\\projects\\new-destiny\\app\\src\\client\\WEBROOT\\WEB-INF\\languages\\en\\";

            // Each language gets its own traversal object, so duplicate detection never mixes
            // English and Arabic keys.
            LocalizedPropertiesFileTraversal theVisitorEnglish = 
                    new LocalizedPropertiesFileTraversal();

            theVisitorEnglish.traverse(new File(BASE_PATH_ENGLISH));

            theVisitorEnglish.outputResultsToFile(theOutputFile, "English");


            FileHelper.writeLine
            (
                "<hr/>", 
                theOutputFile,
                "windows-1252",
                true
            );

            final String BASE_PATH_ARABIC = 
                "G:\\projects\\new-destiny\\app\\src\\client\\WEBROOT\\WEB-INF\\languages\\ar\\";

            LocalizedPropertiesFileTraversal theVisitorArabic = 
                    new LocalizedPropertiesFileTraversal();

            theVisitorArabic.traverse(new File(BASE_PATH_ARABIC));

            theVisitorArabic.outputResultsToFile(theOutputFile, "Arabic");

            FileHelper.writeLine
            (
                "</body></html>", 
                theOutputFile,
                "windows-1252",
                true
            );
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Turns an English value into its expected key form: text inside <...> tags and from & up to ;
     * is dropped, each {...} is replaced by a running index from 0, and letters and digits are
     * kept with the first one and each after a space capitalized. e.g. "Added {0} of {1} copies"
     * gives Added0Of1Copies and "It's <b>best</b>" gives ItsBest.
     */
    private String valueInKeyForm(String aValue)
    {
        StringBuffer theBuffer = new StringBuffer();
        int theValueLength = aValue.length();
        char theChar = ' ';

        boolean theInPlaceholderFlag = false;
        boolean theInHTMLFlag = false;
        boolean theInEntityFlag = false;
        boolean theCapitalizeFlag = true; // The first character is capitalized.
        int thePlaceholderIndex = 0;

        for(int i = 0; i < theValueLength; i++)
        {
            theChar = aValue.charAt(i);

            // The index counts placeholders in order of appearance, not the number written inside
            // the braces, so {1} then {0} gives 0 then 1.
            if (theChar == '{')
            {
                theInPlaceholderFlag = true;
                theBuffer.append(thePlaceholderIndex++);
            }
            else if (theChar == '}')
            {
                theInPlaceholderFlag = false;
            }
            else if (theChar == '<')
            {
                theInHTMLFlag = true;
            }
            else if (theChar == '>')
            {
                theInHTMLFlag = false;
            }
            else if (theChar == '&')
            {
                // An & starts skipping until the next ';', so an & not followed by ';' hides the
                // rest of the value, e.g. "Save & Run" gives Save.
                theInEntityFlag = true;
            }
            else if (theChar == ';')
            {
                theInEntityFlag = false;
            }
            else if (!theInPlaceholderFlag && !theInHTMLFlag && !theInEntityFlag)
            {
                // Other punctuation such as apostrophes is dropped without starting a new word, so
                // It's stays one word.
                if (theChar == ' ')
                {
                    theCapitalizeFlag = true;
                }
                else if 
                (
                    Character.isAlphabetic(theChar) || 
                    Character.isDigit(theChar)
                )
                {
                    if (theCapitalizeFlag)
                    {
                        theCapitalizeFlag = false;
                        theBuffer.append(Character.toUpperCase(theChar));
                    }
                    else
                    {
                        theBuffer.append(theChar);
                    }
                }
            }
        }

        return theBuffer.toString();
    }

    /**
     * For each file in PROPERTIES_FILES, compares the part of every English key after its last
     * underscore with the key form of its value and lists keys whose value form does not start
     * with that part, ignoring case. e.g. client_common_Cancel=Cancel passes, while
     * client_common_Ok=Continue is listed.
     */
    private void generateReport_LocalizationKeyWarnings() throws Exception
    {
        File theOutputFile = new File("C:\\I18N Reports\\l10n_key_warnings.html");

        FileHelper.writeLine
        (
            "<html><head><title>L10N Key Warnings</title></head><body bgcolor=\"DDDDDD\"><h2>Report for " + formatCurrentDate() + 
            "</h2>", 
            theOutputFile,
            "UTF-8",
            false
        );

        FileHelper.writeLine
        (
            "<p>Keys whose name doesn't match the content of its value.  While not mandatory, it's best to use the localization Eclipse plugin to generate an entry for a partciular sentence.  Doing so will ensure the key will be constructed to match its corresponding value.</p>", 
            theOutputFile,
            "UTF-8",
            true
        );

        FileHelper.writeLine
        (
            "<p>Example: For the sentence &quot;It's best to use the localization Eclipse plugin.&quot;, the key-value pair would be:</br><pre>someFile_ItsBestToUseTheLocalizationEclipsePlugin=It's best to the use the localization Eclipse plugin.</pre></p>", 
            theOutputFile,
            "UTF-8",
            true
        );

        StringBuffer theBuffer = new StringBuffer();
        String thePropertiesFileName = null;
        Properties theEnglishProps = null;
        ArrayList<String> theNonIdealEntries = null;

        for (int i = 0; i < PROPERTIES_FILES.length; i++)
        {
            thePropertiesFileName = PROPERTIES_FILES[i];

            FileHelper.writeLine
            (
                "<h3>" + thePropertiesFileName + "</h3>", 
                theOutputFile,
                "UTF-8",
                true
            );

            FileHelper.writeLine
            (
                "<pre>", 
                theOutputFile,
                "UTF-8",
                true
            );

            // English values are loaded from the server's application-resources folder through
            // getPropertiesFromFile.
            theEnglishProps = getPropertiesFromFile(thePropertiesFileName, "en");

            Set<Object> theEnglishKeys = theEnglishProps.keySet();
            String theEnglishValue = null;
            String theKey = null;

            theNonIdealEntries = new ArrayList<String>();

            for(Iterator iterator = theEnglishKeys.iterator(); iterator.hasNext();)
            {
                theKey = (String)iterator.next();

                theEnglishValue = theEnglishProps.getProperty(theKey);

                // The buffer is shared across keys and emptied before each one.
                theBuffer.setLength(0);

                String theValueInKeyForm = valueInKeyForm(theEnglishValue);
                String theNormalizedKey = null;

                // A key without an underscore is compared whole.
                int theUnderscoreIndex = theKey.lastIndexOf('_');

                if (theUnderscoreIndex != -1)
                {
                    theNormalizedKey = theKey.substring(theUnderscoreIndex + 1).toLowerCase();
                }
                else
                {
                    theNormalizedKey = theKey.toLowerCase();
                }

                if (!theValueInKeyForm.toLowerCase().startsWith(theNormalizedKey))
                {
                    theBuffer.append(theKey).append("=").append(theValueInKeyForm);

                    theNonIdealEntries.add(theBuffer.toString());
                }
            }

            if (theNonIdealEntries.size() > 0)
            {
                for(String theEntry : theNonIdealEntries)
                {
                    FileHelper.writeLine
                    (
                        theEntry, 
                        theOutputFile,
                        "UTF-8",
                        true
                    );
                }
            }

            FileHelper.writeLine
            (
                "</pre><h4>Total found: " + formatCount(theNonIdealEntries.size()) + "</h4>", 
                theOutputFile,
                "UTF-8",
                true
            );
        }
    }

    /**
     * Takes the server home path from URLHelperBase.getJBossHome(), drops its last '/'-separated
     * segment and appends /fsc/applicationResources, e.g. /opt/server/home gives
     * /opt/server/fsc/applicationResources. A home with no '/' is used whole, and one ending in
     * '/' loses only that slash.
     */
    private static String getApplicationResources()
    {
        final String JBOSS_HOME = URLHelperBase.getJBossHome();
        int index = JBOSS_HOME.lastIndexOf('/');
        String theBasePath = null;

        if (index != -1)
        {
            theBasePath = JBOSS_HOME.substring(0, index);
        }
        else
        {
            theBasePath = JBOSS_HOME;
        }

        return theBasePath + "/fsc/applicationResources";
    }

    private static Properties getPropertiesFromFile
    (
        String aPropertiesFileName,
        String aLanguage
    ) throws IOException
    {
        InputStream theStream = null;
        final Properties props = new Properties();

        final StringBuffer sb = new StringBuffer(getApplicationResources());

        sb.append("/languages/");
        sb.append(aLanguage);
        sb.append("/");
        sb.append(aPropertiesFileName);

        try
        {
            theStream = new FileInputStream(new File(sb.toString()));

            props.load(theStream);
        }
        finally
        {
            FileHelper.closeNoThrow(theStream);
        }

        return(props);
    }

    /*
     Reads the translated copy of a properties file for the given language as a list.
     */
    private ArrayList<String> getListFromTanslationFile
    (
        String aPropertiesFileName,
        String aLanguage
    ) throws IOException
    {
        // Builds the path of the translated copy in the language's folder under the reports folder
        // and reads its lines with fileToList, so the file is read as ISO-8859-1.
        final StringBuffer theBuffer = new StringBuffer("C:\\I18N Reports\\");

        theBuffer.append(aLanguage);
        theBuffer.append("\\translated\\");
        theBuffer.append(aPropertiesFileName);

        File theTransFile = new File(theBuffer.toString());

        return fileToList(theTransFile);
    }

    /**
     * Loads a single english.properties file directly under languages, not from a language
     * subfolder.
     */
    private static Properties getOldEnglishPropertiesFromFile() throws IOException
    {
        InputStream theStream = null;
        final Properties props = new Properties();

        final StringBuffer sb = new StringBuffer(getApplicationResources());

        sb.append("/languages/english.properties");

        try
        {
            theStream = new FileInputStream(new File(sb.toString()));

            props.load(theStream);
        }
        finally
        {
            FileHelper.closeNoThrow(theStream);
        }

        return(props);
    }

    /**
     * Loads a baseline copy of a file for one language from a fixed local baseline folder, using
     * the same ISO-8859-1 Properties loading.
     */
    private static Properties getBaselinedPropertiesFromFile(String aPropertiesFileName, String aLanguage) throws IOException
    {
        InputStream theStream = null;
        final Properties props = new Properties();

        final StringBuffer sb = new StringBuffer("C:\\properties_baseline\\");

        sb.append(aLanguage);
        sb.append("\\");
        sb.append(aPropertiesFileName);

        try
        {
            theStream = new FileInputStream(new File(sb.toString()));

            props.load(theStream);
        }
        finally
        {
            FileHelper.closeNoThrow(theStream);
        }

        return(props);
    }

    /**
     * Returns the file's raw lines read as windows-1252, without any properties unescaping, so
     * comments and escapes stay as written.
     */
    private static String[] getRawLinesFromPropertiesFile(String aPropertiesFileName, String aLanguage) throws IOException
    {
        final StringBuffer sb = new StringBuffer(getApplicationResources());

        sb.append("/languages/");
        sb.append(aLanguage);
        sb.append("/");
        sb.append(aPropertiesFileName);

        return FileHelper.readAllLinesFromFile(new File(sb.toString()), "windows-1252");
    }

    /**
     * Loads each named file for one language into its own Properties and copies it into the
     * result, so for a key present in several files the file listed last wins. The first missing
     * file stops the merge with an exception.
     */
    private static Properties getPropertiesFromFiles
    (
        String[] aPropertiesFileNames,
        String aLanguage
    ) throws IOException
    {
        InputStream theStream = null;
        final Properties props = new Properties();

        for (int i = 0; i < aPropertiesFileNames.length; i++)
        {
            final StringBuffer sb = new StringBuffer(getApplicationResources());

            sb.append("/languages/");
            sb.append(aLanguage);
            sb.append("/");
            sb.append(aPropertiesFileNames[i]);

            try
            {
                theStream = new FileInputStream(new File(sb.toString()));

                Properties individualProps = new Properties();
                individualProps.load(theStream);

                props.putAll(individualProps);
            }
            finally
            {
                FileHelper.closeNoThrow(theStream);
            }
        }

        return(props);
    }

    /**
     * Returns each {...} text including the braces, in order of appearance, e.g. "{1} of
     * {0,number}" gives [{1}, {0,number}]. A '{' restarts the buffer, so "{a{b}" yields only {b}.
     */
    private ArrayList<String> placeholdersInValue(String aValue)
    {
        ArrayList<String> theList = new ArrayList<String>();
        int theLength = aValue.length();
        char theValue = ' ';
        boolean theInPlaceholderFlag = false;
        StringBuffer theBuffer = new StringBuffer();

        for(int i = 0; i < theLength; i++)
        {
            theValue = aValue.charAt(i);

            if (theValue == '{')
            {
                theBuffer.setLength(0);
                theBuffer.append(theValue);
                theInPlaceholderFlag = true;
            }
            else if (theValue == '}')
            {
                theBuffer.append(theValue);
                theList.add(theBuffer.toString());
                theInPlaceholderFlag = false;
            }
            else if (theInPlaceholderFlag)
            {
                theBuffer.append(theValue);
            }
        }

        return theList;
    }

    /**
     * True when both lists have the same size and the same elements after sorting, so order in the
     * sentence does not matter but count does, e.g. [{0},{1}] equals [{1},{0}] while [{0}] differs
     * from [{0},{0}]. Both caller lists are sorted in place.
     */
    private boolean arePlaceholdersEqual
    (
        ArrayList<String> aSourcePlaceholders,
        ArrayList<String> aTargetPlaceholders
    )
    {
        boolean theIsEqualFlag = false;

        if (aSourcePlaceholders.size() == aTargetPlaceholders.size())
        {
            Collections.sort(aSourcePlaceholders);
            Collections.sort(aTargetPlaceholders);

            theIsEqualFlag = true;

            final int NUMBER_OF_PLACEHOLDERS = aSourcePlaceholders.size();

            for (int i = 0; i < NUMBER_OF_PLACEHOLDERS; i++)
            {
                if (!aSourcePlaceholders.get(i).equals(aTargetPlaceholders.get(i)))
                {
                    theIsEqualFlag = false;

                    break;
                }
            }
        }
        else
        {
            theIsEqualFlag = false;
        }

        return theIsEqualFlag;
    }

    /**
     * Compares only whether the first and last characters are whitespace, e.g. " Name:" against
     * "Nom :" differs at the start while "a  b" against "ab" does not differ. An empty string
     * counts as having no whitespace at either end.
     */
    private boolean hasWhitespaceDifferences
    (
        String aSourceValue,
        String aTargetValue
    )
    {
        int theSourceLeadingWhitespaceFlag = 0;
        int theSourceTrailingWhitespaceFlag = 0;
        int theTargetLeadingWhitespaceFlag = 0;
        int theTargetTrailingWhitespaceFlag = 0;

        if (aSourceValue.length() > 0)
        {
            theSourceLeadingWhitespaceFlag  = 
                (Character.isWhitespace(aSourceValue.charAt(0))) ? 1 : 0;

            theSourceTrailingWhitespaceFlag = 
                (Character.isWhitespace(aSourceValue.charAt(aSourceValue.length() - 1))) ? 1 : 0;
        }

        if (aTargetValue.length() > 0)
        {
            theTargetLeadingWhitespaceFlag = 
                (Character.isWhitespace(aTargetValue.charAt(0))) ? 1 : 0;


            theTargetTrailingWhitespaceFlag =
                (Character.isWhitespace(aTargetValue.charAt(aTargetValue.length() - 1))) ? 1: 0;
        }

        final boolean HAS_WHITE_SPACE_DIFFERENCE = (theSourceLeadingWhitespaceFlag != theTargetLeadingWhitespaceFlag) ||
                                                   (theSourceTrailingWhitespaceFlag != theTargetTrailingWhitespaceFlag);

        return HAS_WHITE_SPACE_DIFFERENCE;
    }

    /**
     * True only when the value starts with a markup opener, ends with a closer and, once its first
     * and last characters are removed, still contains another opener and another closer. e.g.
     * "<b>Hi</b>" gives true while "<br>" gives false because nothing is left between the
     * brackets.
     */
    private boolean bracketedByHTMLMarkup(String aValue)
    {
        final String theNormalizedValue = aValue.toLowerCase();


        // Lowercasing first lets "&LT;" and "%3C" match the lowercase markers.
        final boolean theBeginsWithMarkupFlag = theNormalizedValue.startsWith("<") || 
                theNormalizedValue.startsWith("&lt;") ||
                theNormalizedValue.startsWith("%3c") ||
                theNormalizedValue.startsWith("\\u003c");

        final boolean theEndsWithMarkupFlag =  theNormalizedValue.endsWith(">") ||
                theNormalizedValue.endsWith("&gt;") ||
                theNormalizedValue.startsWith("%3e") ||
                theNormalizedValue.startsWith("\\u003e");

        boolean theBracketedWithMarkupFlag = false;

        if (theBeginsWithMarkupFlag && 
            theEndsWithMarkupFlag)
        {
            // Only one character is cut from each end, whatever the form of the opener or closer
            // that matched.
            String theTrimmedValue = theNormalizedValue.substring(1, (theNormalizedValue.length() - 1));

            final boolean theContainsAnotherBeginMarkupFlag = theTrimmedValue.indexOf("<") != -1 ||
                theTrimmedValue.indexOf("&lt;") != -1 ||
                theTrimmedValue.indexOf("%3c") != -1 ||
                theTrimmedValue.indexOf("\\u003c") != -1;

            final boolean theContainsAnotherEndMarkupFlag = theTrimmedValue.indexOf(">") != -1 ||
                theTrimmedValue.indexOf("&gt;") != -1 ||
                theTrimmedValue.indexOf("%3e") != -1 ||
                theTrimmedValue.indexOf("\\u003e") != -1;

            theBracketedWithMarkupFlag = theContainsAnotherBeginMarkupFlag && theContainsAnotherEndMarkupFlag;
        }

        return theBracketedWithMarkupFlag;
    }

    /**
     * For each properties file, loads the English and target values and sorts keys into sections:
     * only in English, only in target, placeholder mismatch, leading or trailing whitespace
     * mismatch, identical value, and values wrapped in markup. Only non-empty sections are
     * written, otherwise No Issues; English-only keys are also written to a needsTranslation file
     * through generate_property_files.
     */
    protected void generateReport_CompareEnglishPropertiesToTargetProperties(String targetLanguageIdentifier, String targetLanguage) 
            throws Exception
            {

        final String SOURCE_LANGUAGE = "English";
        final String SOURCE_LANGUAGE_IDENTIFIER = "en";

        String outputFilePath = "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_properties_errors.html";
        File outputFile = new File(outputFilePath);       

        FileHelper.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">", outputFile, "UTF-8", false);
        FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);
        FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">", outputFile, "UTF-8", true);
        FileHelper.writeLine("<title>I18N Properties Issues</title></head><body bgcolor=\"DDDDDD\"><h2>I18N properties issues report for " + formatCurrentDate() + "</h2>", outputFile, "UTF-8", true);

        // Only Arabic is shown right to left in the side-by-side tables.
        String theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";

        for (int i = 0; i < PROPERTIES_FILES.length; i++)
        {
            String propertiesFileName = PROPERTIES_FILES[i]; 

            FileHelper.writeLine("<h3>" + propertiesFileName + "</h3>", outputFile, "UTF-8", true);

            Properties englishProps = getPropertiesFromFile(propertiesFileName, "en");
            Properties targetProps = getPropertiesFromFile(propertiesFileName, targetLanguageIdentifier);

            Set<Object> theEnglishKeys = englishProps.keySet();
            Set<Object> theTargetKeys = targetProps.keySet();

            ArrayList<String> targetKeyList = new ArrayList<String>();
            ArrayList<String> keyOnlyInEnglishList = new ArrayList<String>();
            ArrayList<String> keyOnlyInTargetList = new ArrayList<String>();
            ArrayList<String> valuePlaceholderDifferenceList = new ArrayList<String>();
            ArrayList<String> whitespaceDifferenceList = new ArrayList<String>();
            ArrayList<String> targetValueSameList = new ArrayList<String>();
            ArrayList<String> englishValueHasMarkupList = new ArrayList<String>();
            ArrayList<String> targetValueHasMarkupList = new ArrayList<String>();

            // Gather keys in the target into a list for removal as they are found in the English
            Iterator iterator = theTargetKeys.iterator();
            while (iterator.hasNext())
            {
                String theKey = (String) iterator.next();
                targetKeyList.add(theKey);
            }

            // Walk the English properties and look for target properties
            StringBuffer sb = new StringBuffer();
            Iterator iterator2 = theEnglishKeys.iterator();
            while (iterator2.hasNext())
            {
                String theKey = (String) iterator2.next();
                String theEnglishValue = englishProps.getProperty(theKey);

                if (theTargetKeys.contains(theKey))
                {
                    targetKeyList.remove(theKey);
                    String theTargetValue = targetProps.getProperty(theKey);
                    // check for placeholder differences
                    ArrayList<String> englishPlaceholders = placeholdersInValue(theEnglishValue);
                    ArrayList<String> targetPlaceholders = placeholdersInValue(theTargetValue);
                    // arePlaceholdersEqual sorts both lists in place; they are not used again
                    // afterwards.
                    if (!arePlaceholdersEqual(englishPlaceholders,
                            targetPlaceholders))
                            {
                        sb.setLength(0);
                        sb.append(theKey).append("<br/><table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">\n");
                        sb.append("<tr>");
                        sb.append("<th align=\"right\">").append(SOURCE_LANGUAGE).append("</td>\n");
                        sb.append("<td>").append(theEnglishValue).append("</td>\n");
                        sb.append("</tr><tr>");
                        sb.append("<th align=\"right\">").append(targetLanguage).append("</td>\n");
                        sb.append("<td dir=\"").append(theDirection).append("\">").append(theTargetValue).append("</td>\n");
                        sb.append("</tr></table>");
                        valuePlaceholderDifferenceList.add(sb.toString());
                    }
                    // check for leading and trailing whitespace differences
                    if (hasWhitespaceDifferences(theEnglishValue, theTargetValue))
                    {
                        sb.setLength(0);
                        sb.append(theKey).append("<br/><table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">\n");
                        sb.append("<tr>");
                        sb.append("<th align=\"right\">").append(SOURCE_LANGUAGE).append("</td>\n");
                        // Leading and trailing spaces are highlighted so the difference is visible
                        // in the page.
                        sb.append("<td>").append(colorizedLeadingAndTrailingSpacesString(theEnglishValue)).append("</td>\n");
                        sb.append("</tr><tr>");
                        sb.append("<th align=\"right\">").append(targetLanguage).append("</td>\n");
                        sb.append("<td dir=\"").append(theDirection).append("\">").append(colorizedLeadingAndTrailingSpacesString(theTargetValue)).append("</td>\n");
                        sb.append("</tr></table>");
                        whitespaceDifferenceList.add(sb.toString());
                    }
                    // check for values in the target that appear to be the same as in English
                    if (theEnglishValue.equals(theTargetValue))
                    {
                        sb.setLength(0);
                        sb.append(theKey).append("=").append(theEnglishValue).append("<br/>");
                        targetValueSameList.add(sb.toString());
                    }
                    // check for values that start and end with html markup
                    if (bracketedByHTMLMarkup(theTargetValue))
                    {
                        sb.setLength(0);
                        sb.append(theKey).append("=").append(theTargetValue).append("<br/>");
                        targetValueHasMarkupList.add(sb.toString());
                    }
                } else { // key is in English but not target
                    // Markup checks for English-only keys look at the English value, since there
                    // is no target value to check.
                    keyOnlyInEnglishList.add(theKey + "=" + theEnglishValue);
                    // check for English values that start and end with html markup
                    if (bracketedByHTMLMarkup(theEnglishValue))
                    {
                        sb.setLength(0);
                        sb.append(theKey).append("=").append(theEnglishValue).append("<br/>");
                        englishValueHasMarkupList.add(sb.toString());
                    }
                }
            }
            // This list should only contain keys found in the target but not English
            for (Iterator i2 = targetKeyList.iterator(); i2.hasNext();)
            {
                String theKey = (String) i2.next();
                String theTargetValue = targetProps.getProperty(theKey);
                keyOnlyInTargetList.add(theKey + "=" + theTargetValue);
            }

            // whitespaceDifferenceList and targetValueSameList are not sorted, so they follow the
            // key-set order of the Properties table.
            Collections.sort(keyOnlyInEnglishList);
            Collections.sort(keyOnlyInTargetList);
            Collections.sort(valuePlaceholderDifferenceList);
            Collections.sort(englishValueHasMarkupList);
            Collections.sort(targetValueHasMarkupList);

            boolean hasAnyIssues = false;

            if (keyOnlyInEnglishList.size() > 0)
            {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Keys only found in English " + propertiesFileName + ":</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : keyOnlyInEnglishList)
                {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(keyOnlyInEnglishList.size()) + "</h4>", outputFile, "UTF-8", true);

                // Create the property file for translator corrections based on keyOnlyInEnglishList
                generate_property_files(propertiesFileName, targetLanguageIdentifier, keyOnlyInEnglishList);
            }

            if (keyOnlyInTargetList.size() > 0)
            {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Keys only found in " + targetLanguage + " " + propertiesFileName + ":</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : keyOnlyInTargetList)
                {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(keyOnlyInTargetList.size()) + "</h4>", outputFile, "UTF-8", true);
            }

            if (valuePlaceholderDifferenceList.size() > 0)
            {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values with differences in placeholders:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : valuePlaceholderDifferenceList)
                {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(valuePlaceholderDifferenceList.size()) + "</h4>", outputFile, "UTF-8", true);
            }       

            if (whitespaceDifferenceList.size() > 0)
            {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values with differences in leading/trailing whitespace:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : whitespaceDifferenceList)
                {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(whitespaceDifferenceList.size()) + "</h4>", outputFile, "UTF-8", true);
            }  

            if (targetValueSameList.size() > 0)
            {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values in " + targetLanguage + " " + propertiesFileName + " that were copied from source:</h3><pre>", outputFile, "UTF-8", true);
               for (String entry : targetValueSameList)
               {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(targetValueSameList.size()) + "</h4>", outputFile, "UTF-8", true);
            } 

            if (englishValueHasMarkupList.size() > 0)
            {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values in English " + propertiesFileName + " that begin and end with HTML markup:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : englishValueHasMarkupList)
                {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(englishValueHasMarkupList.size()) + "</h4>", outputFile, "UTF-8", true);
            } 

            if (targetValueHasMarkupList.size() > 0)
            {
                hasAnyIssues = true;
                FileHelper.writeLine("<h3>Values in " + targetLanguage + " " + propertiesFileName + " that begin and end with HTML markup:</h3><pre>", outputFile, "UTF-8", true);
                for (String entry : targetValueHasMarkupList)
                {
                    FileHelper.writeLine(entry, outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("</pre><h4>Total found: " + formatCount(targetValueHasMarkupList.size()) + "</h4>", outputFile, "UTF-8", true);
            } 

            if (!hasAnyIssues)
            {
                FileHelper.writeLine("<h4>No Issues</h4>", outputFile, "UTF-8", true);
            }

            // A rule separates files; none is written after the last one.
            if (i < PROPERTIES_FILES.length - 1)
            {
                FileHelper.writeLine("<hr/>", outputFile, "UTF-8", true);
            }
        }
        FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);
    }

    /**
     * Lowercases the text and keeps letters only, e.g. Back Office gives backoffice and Top 10
     * gives top. The summary link and the section heading both call it, so they always match;
     * phrases differing only in punctuation or digits would share an anchor.
     */
    private String anchorNameForText(String text)
    {
        StringBuffer sb = new StringBuffer();
        int length = text.length();
        final String normalizedText = text.toLowerCase();
        for (int i = 0; i < length; i++)
        {
            char c = normalizedText.charAt(i);
            if (Character.isLetter(c))
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only en, es and fr have names; any other code, ar included, comes back as "Unsupported"
     * followed by the code.
     */
    private String languageNameForLanguageIdentifier(String languageIdentifier)
    {
        String theLanguageName = null;
        if (languageIdentifier.equals("en")) {
            theLanguageName = "English";
        } else if (languageIdentifier.equals("es")) {
            theLanguageName = "Spanish";
        } else if (languageIdentifier.equals("fr")) {
            theLanguageName = "French";
        }
        else
        {
            theLanguageName = "Unsupported " + languageIdentifier;
        }
        return theLanguageName;
    }

    /**
     * For each phrase in TEXT, counts English values containing it and, among those, target values
     * still containing it, over the merged values of all PROPERTIES_FILES; keys missing in the
     * target are skipped. Writes a summary table and then detail sections listing the keys where
     * the phrase was dropped.
     */
    protected void generateReport_NonLocalizedTextConsistency(String targetLanguageIdentifier) throws Exception
    {

        final String COLUMN_TYPE_BRAND_NAME = "Brand Name";
        final String COLUMN_TYPE_ACRONYM    = "Acronym";
        final String COLUMN_TYPE_OTHER      = "Other";

        final int COLUMN_PHRASE = 0;
        final int COLUMN_TYPE   = 1;
        // Phrases are matched case-sensitively as substrings, so a value containing a longer
        // phrase also counts toward every shorter row it contains.
        final String[][] TEXT = new String[][] {
            { "Lanvalix",                         COLUMN_TYPE_BRAND_NAME },
            { "Destiny Quest",                   COLUMN_TYPE_BRAND_NAME },
            { "Alliance",                        COLUMN_TYPE_BRAND_NAME },
            { "Lexile",                          COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts! Enterprise",      COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts Enterprise",       COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts!",                 COLUMN_TYPE_BRAND_NAME },
            { "Reading Counts",                  COLUMN_TYPE_BRAND_NAME },
            { "Accelerated Reader Enterprise",   COLUMN_TYPE_BRAND_NAME },
            { "Accelerated Reader",              COLUMN_TYPE_BRAND_NAME },
            { "Fountas",                         COLUMN_TYPE_BRAND_NAME },
            { "Pinnell",                         COLUMN_TYPE_BRAND_NAME },
            { "WebPath Express",                 COLUMN_TYPE_BRAND_NAME },
            { "SAFARI Montage",                  COLUMN_TYPE_BRAND_NAME },
            { "TitlePeek",                       COLUMN_TYPE_BRAND_NAME },
            { "Title Peek",                      COLUMN_TYPE_BRAND_NAME },
            { "ISBN",                            COLUMN_TYPE_ACRONYM },
            { "LCCN",                            COLUMN_TYPE_ACRONYM },
            { "ISSN",                            COLUMN_TYPE_ACRONYM },
            { "MARC",                            COLUMN_TYPE_ACRONYM },
            { "ILL",                             COLUMN_TYPE_ACRONYM },
            { "Back Office",                     COLUMN_TYPE_OTHER }
        };

        // Indexed like the rows of TEXT; both counters start at zero.
        final int[] SOURCE_COUNT = new int[TEXT.length];
        final int[] TARGET_COUNT = new int[TEXT.length];
        for (int i = 0; i < TEXT.length; i++)
        {
            SOURCE_COUNT[i] = 0;
            TARGET_COUNT[i] = 0;
        }

        String theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";

        final String SOURCE_LANGUAGE_IDENTIFIER = "en";

        String outputFilePath = "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_consistency_errors.html";
        File outputFile = new File(outputFilePath);       

        FileHelper.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">", outputFile, "UTF-8", false);
        FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);
        FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">", outputFile, "UTF-8", true);
        FileHelper.writeLine("<title>I18N Consistency Issues</title></head><body bgcolor=\"DDDDDD\"><h2 id=\"top\" >I18N consistency issues report for "
                + formatCurrentDate() + "</h2>", outputFile, "UTF-8", true);

        Properties englishProps = getPropertiesFromFiles(PROPERTIES_FILES, "en");
        Properties targetProps = getPropertiesFromFiles(PROPERTIES_FILES, targetLanguageIdentifier);

        Set<Object> theEnglishKeys = englishProps.keySet();

        // Firstly, we gather the counts for the list of items of interest
        Iterator iterator = theEnglishKeys.iterator();
        while (iterator.hasNext())
        {
            String theKey = (String) iterator.next();
            String theEnglishValue = englishProps.getProperty(theKey);
            String theTargetValue =  targetProps.getProperty(theKey);
            if (theTargetValue == null)
            {
                continue;
            }
            for (int i = 0; i < TEXT.length; i++)
            {
                // A target hit is only counted when English has the phrase, so TARGET_COUNT never
                // exceeds SOURCE_COUNT.
                if (theEnglishValue.indexOf(TEXT[i][COLUMN_PHRASE]) != -1)
                {
                    SOURCE_COUNT[i]++;
                    if (theTargetValue.indexOf(TEXT[i][COLUMN_PHRASE]) != -1)
                    {
                        TARGET_COUNT[i]++;
                    }
                }
            }
        }

        // Summary table, with links to the detail sections for items that have issues
        StringBuffer sb = new StringBuffer();
        FileHelper.writeLine("<table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">", outputFile, "UTF-8", true);
        FileHelper.writeLine("<tr><th>Text</th><th>Type</th><th>English count</th><th>" + languageNameForLanguageIdentifier(targetLanguageIdentifier) + " count</th><th>Notes</th></tr>", outputFile, "UTF-8", true);
        for (int i = 0; i < TEXT.length; i++)
        {
            boolean needAnchor = false;
            String noteString;
            // A row is only written when English contains the phrase at least once.
            if (SOURCE_COUNT[i] + TARGET_COUNT[i] > 0)
            {
               if (SOURCE_COUNT[i] > 0)
               {
                    // Target zero means the phrase was translated away everywhere: red for brand
                    // names, green for other rows. Target equal to English means it was kept
                    // everywhere: green. Anything in between is red. e.g. a brand row at 5 and 5
                    // is green, 5 and 0 red, and an acronym at 4 and 2 red.
                    if (TARGET_COUNT[i] == 0)
                    {
                        // Brand names are expected to stay untranslated
                        if (TEXT[i][COLUMN_TYPE].equals(COLUMN_TYPE_BRAND_NAME))
                        {
                            noteString = "<b><font color=\"#CC0000\">All translated</font></b>";  
                            needAnchor = true;
                        }
                        else
                        {
                            noteString = "<b><font color=\"#00CC00\">All translated</font></b>";
                        }
                    }
                    else if (TARGET_COUNT[i] == SOURCE_COUNT[i])
                    {
                        // Also acceptable to have none translated
                        noteString = "<b><font color=\"#00CC00\">None translated</font></b>";
                    }
                    else
                    {
                        noteString = "<b><font color=\"#CC0000\">Inconsistency</font></b>";
                        needAnchor = true;
                    }
                }
                else
                {
                    noteString = "&nbsp;";
                }
                final String thePhrase = TEXT[i][COLUMN_PHRASE];
                String textString;
                // Only red rows link to a detail section.
                if (needAnchor)
                {
                    textString = "<a href=\"#" + anchorNameForText(thePhrase) + "\">" + thePhrase + "</a>";
                }
                else
                {
                    textString = thePhrase;                        
                }
                FileHelper.writeLine("<tr><td>" + textString
                                     + "</td><td>" + TEXT[i][COLUMN_TYPE]
                                     + "</td><td>" + formatCount(SOURCE_COUNT[i])
                                     + "</td><td>" + formatCount(TARGET_COUNT[i])
                                     + "</td><td>" + noteString + "</td></tr>", outputFile, "UTF-8", true);
            }
        }
        FileHelper.writeLine("</table><br/>", outputFile, "UTF-8", true);

        for (int i = 0; i < TEXT.length; i++)
        {
            // Detail sections appear for the same rows that got a link: mixed counts, and brand
            // names with no target occurrences; rows with equal counts are skipped by the check
            // below.
            if (SOURCE_COUNT[i] > 0 && (TARGET_COUNT[i] != 0 || TEXT[i][COLUMN_TYPE].equals(COLUMN_TYPE_BRAND_NAME)))
            {
                if (TARGET_COUNT[i] == SOURCE_COUNT[i])
                {
                    continue;
                }
                final String thePhrase = TEXT[i][COLUMN_PHRASE];

                FileHelper.writeLine(
                        "<hr/><h3 id=\"" + anchorNameForText(thePhrase) + "\">" 
                        + thePhrase + "&nbsp;&nbsp;<a href=\"#top\">[TOP]</a></h3>", outputFile, "UTF-8", true);

                StringBuffer issueBuffer = new StringBuffer();
                issueBuffer.append("<ul>\n");

                Iterator iterator2 = theEnglishKeys.iterator();
                while (iterator2.hasNext())
                {
                    String theKey = (String) iterator2.next();
                    String theEnglishValue = englishProps.getProperty(theKey);
                    String theTargetValue = targetProps.getProperty(theKey);
                    if (theTargetValue == null)
                    {
                        continue;
                    }
                    // Only keys where English has the phrase and the target lacks it are listed.
                    if (theEnglishValue.indexOf(thePhrase) != -1)
                    {
                        if (theTargetValue.indexOf(thePhrase) == -1)
                        {
                            // found thePhrase in English but not in target
                            issueBuffer.append("<li><pre>").append(theKey).append("</pre>\n");
                            issueBuffer.append("<table border=\"0\" cellpadding=\"4\" cellspacing=\"0\">\n");
                            issueBuffer.append("<tr valign=\"top\"><th>").append("en").append(":</th><td span=\"ltr\">").append(theEnglishValue).append("</td></tr>\n");
                            issueBuffer.append("<tr valign=\"top\"><th>").append(targetLanguageIdentifier).append(":</th><td span=\"").append(theDirection).append("\">").append(theTargetValue).append("</td></tr>\n");
                            issueBuffer.append("</table></li>\n");
                        }
                    }
                }
                issueBuffer.append("</ul>\n");
                FileHelper.writeLine(issueBuffer.toString(), outputFile, "UTF-8", true);
            }
        }
        FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
        FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);
    }

    /**
     * Walks folders recursively and collects the canonical paths of files whose names end in .htm
     * or .html, ignoring case.
     */
    private class HelpFileFinder
    {
        private ArrayList<String> fileList = new ArrayList<String>();

        public final void traverse(final File f) throws IOException
        {
            if (f.isDirectory())
            {
                final File[] children = f.listFiles();
                for (File child: children)
                {
                    traverse(child);
                }
                return;
            }
            final String normalizedFileName = f.getName().toLowerCase();
            if (!normalizedFileName.endsWith(".htm") && !normalizedFileName.endsWith(".html")) {
                return;
            }
            fileList.add(f.getCanonicalPath());
        }

        public ArrayList<String> getFileList()
        {
            return fileList;
        }
    }

    /**
     * Collects the names, not paths, of .htm and .html files directly inside one folder without
     * recursing; a path that is not a folder adds nothing.
     */
    private class HelpFileNameFinder
    {
        private ArrayList<String> fileList = new ArrayList<String>();

        public final void traverse(final File f)
        {
            if (f.isDirectory())
            {
                final File[] children = f.listFiles();
                for (File child: children)
                {
                    final String normalizedFileName = child.getName().toLowerCase();
                    if (!normalizedFileName.endsWith(".htm") && !normalizedFileName.endsWith(".html")) {
                        continue;
                    }
                    fileList.add(child.getName());
               }
            }
        }

        /**
         * Sorts in place on each call, so lists from different folders are in the same
         * alphabetical order and can be compared by name.
         */
        public ArrayList<String> getFileList()
        {
            Collections.sort(fileList);
            return fileList;
        }
    }

    /**
     * Reads each help file as windows-1252 and lists it when any character from index 3 on is
     * above 127. Starting at index 3 means non-ASCII in the first three characters is not flagged;
     * three is the length of a UTF-8 byte order mark read as windows-1252.
     */
    private void processHelpFilesForNonASCIICharacters(String folderName, ArrayList<String> helpFilePathList,
            File outputFile) throws Exception
    {
        String ORIGINAL_HELP_FILE_ENCODING = "windows-1252";

        int numberOfFilesWithNonASCII = 0;
        boolean needsULTag = true;
        FileHelper.writeLine("<h3>" + folderName + "</h3>\n", outputFile, "UTF-8", true);
        for (String helpFilePath : helpFilePathList)
        {
            String contents = FileHelper.getStringContentsFromFile(helpFilePath, ORIGINAL_HELP_FILE_ENCODING);
            boolean containsNonASCII = false;
            int length = contents.length();
            int codePoint = 0;
            for (int i = 3; i < length; i++)
            {
                codePoint = contents.codePointAt(i);
                if (codePoint < 0 || codePoint > 127)
                {
                    containsNonASCII = true;
                    break;
                }
            }

            if (containsNonASCII)
            {
                numberOfFilesWithNonASCII++;
                // The list tag is opened on the first hit and closed at the end only if there was
                // one; otherwise a No issues line is written.
                if (needsULTag)
                {
                    needsULTag = false;
                    FileHelper.writeLine("<ul>\n", outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("<li>" + helpFilePath + "</li>\n", outputFile, "UTF-8", true);
            }
        }

        if (numberOfFilesWithNonASCII == 0)
            FileHelper.writeLine("<p>No issues</p>\n", outputFile, "UTF-8", true);
        else
            FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
    }

    public void testScanEnglishHelpFilesForNonASCIICharacters() throws Exception
    {
    }

    /**
     * Reads each file as UTF-8 and checks each character: ASCII, U+2014, U+00A0 and a byte order
     * mark at index 0 pass, and any other character above 127 must appear in
     * LEGAL_ARABIC_CODEPOINTS. Each illegal code point is collected once as U+XXXX, and each file
     * containing one is added once to illegalHelpFiles.
     */
    private void processHelpFilesForProperArabicCharacters(ArrayList<String> helpFilePathList,
            ArrayList<String> illegalCodePoints, ArrayList<String> illegalHelpFiles) throws Exception
    {
        for (String helpFilePath : helpFilePathList)
        {
            String contents = FileHelper.getStringContentsFromFile(helpFilePath, "UTF-8");
            boolean fileContainsIllegalCodePoint = false;
            int length = contents.length();
            int codePoint = 0;
            for (int i = 0; i < length; i++)
            {
                boolean illegalCodePoint = true;
                codePoint = contents.codePointAt(i);
                // a byte order mark is allowed only at the start of the file
                if (codePoint == 0xfeff && i == 0)
                    illegalCodePoint = false;
                else if (codePoint == 0x2014)
                    illegalCodePoint = false;
                else if (codePoint == 0xa0)
                    illegalCodePoint = false;
                else if (codePoint < 0 || codePoint > 127)
                {
                    for (int c = 0; c < LEGAL_ARABIC_CODEPOINTS.length; c++)
                        if (codePoint == LEGAL_ARABIC_CODEPOINTS[c])
                        {
                            illegalCodePoint = false;
                            break;
                        }
                }
                else
                    illegalCodePoint = false;

                if (illegalCodePoint)
                {
                    fileContainsIllegalCodePoint = true;
                    // Hex is uppercased and padded to four digits, e.g. 0x6A9 becomes U+06A9;
                    // values above FFFF keep all their digits.
                    String codePointString = Integer.toHexString(codePoint).toUpperCase();
                    while (codePointString.length() < 4)
                        codePointString = "0" + codePointString;

                    codePointString = "U+" + codePointString;
                    if (!illegalCodePoints.contains(codePointString))
                        illegalCodePoints.add(codePointString);
                }
            }

            if (fileContainsIllegalCodePoint)
                illegalHelpFiles.add(helpFilePath);
        }
    }

    public void testScanArabicHelpFilesForProperCharacters() throws Exception
    {
    }

    public void testGenerateEnglishArabicHTMLTable() throws Exception
    {
    }

    public void testProcessHTMLDeliverables() throws Exception
    {
    }

    /**
     * Copies the value, wrapping each code point above 127 that is not in legalCodePoints in a
     * yellow span; ASCII is never checked, so the tables do not need to list it.
     */
    private static String colorizedIllegalCodePointString(String value, int[] legalCodePoints)
    {
        StringBuffer sb = new StringBuffer();
        int length = value.length();
        int numberOfCodePoints = legalCodePoints.length;
        for (int i = 0; i < length; i++)
        {
            int codePoint = value.codePointAt(i);

            if (codePoint > 127)
            {
                boolean validCodePoint = false;
                for (int j = 0; j < numberOfCodePoints; j++)
                    if (codePoint == legalCodePoints[j])
                    {
                        validCodePoint = true;
                        break;
                    }

                if (!validCodePoint)
                    sb.append("<span style=\"background-color:yellow\">").appendCodePoint(codePoint).append("</span>");
                else
                    sb.appendCodePoint(codePoint);
            }
            else
                sb.appendCodePoint(codePoint);
        }

        return sb.toString();
    }

    /**
     * For each properties file of the target language, lists keys whose values contain a code
     * point above 127 that is not in legalCodePoints, each shown with the illegal characters
     * highlighted. Then prints the total of such keys and the distinct illegal code points,
     * sorted.
     */
    private void generateReport_TargetFilesContainProperText(String targetLanguageIdentifier, int[] legalCodePoints)
            throws Exception
    {
        String outputFilePath = "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_mangled_values.html";
        File outputFile = new File(outputFilePath);

        FileHelper
                .writeLine(
                        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">",
                        outputFile, "UTF-8", false);
        FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);
        FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">", outputFile,
                "UTF-8", true);
        FileHelper.writeLine(
                "<title>I18N Mangled Values</title></head><body bgcolor=\"DDDDDD\"><h2 id=\"top\" >Values with mangled values for "
                        + formatCurrentDate() + "</h2>", outputFile, "UTF-8", true);

        int numberOfMangledValues = 0;
        String theKey;
        String theValue;
        ArrayList<String> illegalCodePoints = new ArrayList<String>();
        String theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";
        for (int p = 0; p < PROPERTIES_FILES.length; p++)
        {
            Properties props = getPropertiesFromFile(PROPERTIES_FILES[p], targetLanguageIdentifier);
            Set<Object> theKeySet = props.keySet();
            int numberOfCodePoints = legalCodePoints.length;
            ArrayList<String> mangledValueList = new ArrayList<String>();
            for (Iterator<Object> itKeys = theKeySet.iterator(); itKeys.hasNext();)
            {
                theKey = (String) itKeys.next();
                theValue = props.getProperty(theKey);
                int length = theValue.length();
                for (int i = 0; i < length; i++)
                {
                    int codePoint = theValue.codePointAt(i);
                    if (codePoint > 127)
                    {
                        boolean validCodePoint = false;
                        for (int j = 0; j < numberOfCodePoints; j++)
                            if (codePoint == legalCodePoints[j])
                            {
                                validCodePoint = true;
                                break;
                            }

                        if (!validCodePoint)
                        {
                            String illegalCodePoint = Integer.toHexString(codePoint).toUpperCase();
                            while (illegalCodePoint.length() < 4)
                                illegalCodePoint = "0" + illegalCodePoint;

                            illegalCodePoint = "U+" + illegalCodePoint;
                            if (!illegalCodePoints.contains(illegalCodePoint))
                                illegalCodePoints.add(illegalCodePoint);

                            // A key is counted once per file however many bad characters it has;
                            // the same key in two files counts twice.
                            if (!mangledValueList.contains(theKey))
                            {
                                mangledValueList.add(theKey);
                                ++numberOfMangledValues;
                            }
                        }
                    }
                }
            }

            if (mangledValueList.size() > 0)
            {
                FileHelper.writeLine("<h4>" + PROPERTIES_FILES[p] + "</h4><pre><ul>", outputFile, "UTF-8", true);
                StringBuffer sb = new StringBuffer();
                Collections.sort(mangledValueList);
                for (String key : mangledValueList)
                {
                    sb.append("<li>").append(key).append("<br/><span dir=\"").append(theDirection).append("\">");
                    sb.append(colorizedIllegalCodePointString(props.getProperty(key), legalCodePoints));
                    sb.append("</span>\n");
                }

                FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
                FileHelper.writeLine("</ul></pre>", outputFile, "UTF-8", true);
            }
        }

        FileHelper.writeLine("<h3>Number of keys: " + formatCount(numberOfMangledValues) + "</h3>", outputFile, "UTF-8",
                true);

        if (numberOfMangledValues > 0)
        {
            FileHelper.writeLine("<h3>Illegal Code Points</h3><pre>", outputFile, "UTF-8", true);
            StringBuffer sb = new StringBuffer();
            // Sorted as strings; with four-digit padding and uppercase hex this equals numeric
            // order for values up to FFFF.
            Collections.sort(illegalCodePoints);
            for (String codePoint : illegalCodePoints)
                sb.append(codePoint).append("\n");

            FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
            FileHelper.writeLine("</pre><h4>Number of illegal code points: " + formatCount(illegalCodePoints.size())
                    + "</h4>", outputFile, "UTF-8", true);
        }

        FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);
    }

    public void testCompareCurrentEnglishPropertiesToBaselinedEnglishProperties() throws Exception
    {
    }

    /**
     * For each .jsp or .java file, searches the lowercased contents for every key, also
     * lowercased, and appends the found keys under the file's name to the output; it prints a dot
     * per file, starting a new line every 80.
     */
    private class EnglishPropertiesFileTraversal extends MessageHelperResourceBundlesTest.FileTraversal
    {
        private File outputFile;
        private Set<Object> keys;

        int dotCount = 0;

        public EnglishPropertiesFileTraversal(Set<Object> keys, File outputFile)
        {
            this.keys = keys;
            this.outputFile = outputFile;
        }

        protected void onFile(File f) throws IOException
        {
            System.out.print(".");
            if (++dotCount == 80)
            {
                dotCount = 0;
                System.out.println();
            }

            String fileContents = FileHelper.getStringContentsFromFile(f, "UTF-8").toLowerCase();
            boolean outputFileName = false;
            String theKey;
            String normalizedKey;

            for (Iterator<Object> itKeys = keys.iterator(); itKeys.hasNext();)
            {
                theKey = (String) itKeys.next();
                normalizedKey = theKey.toLowerCase();
                // A plain substring match, so a key is also found inside any longer word that
                // contains it.
                boolean tokenExists = (StringHelper.find(fileContents, normalizedKey, true) != -1);
                if (tokenExists)
                {
                    StringBuffer sb = new StringBuffer();
                    // The file name and list opener are written once, with the first key found in
                    // that file.
                    if (!outputFileName)
                    {
                        sb.append("<p>").append(f.getName()).append("</p>\n");
                        sb.append("<ul>\n");
                        outputFileName = true;
                    }

                    sb.append("<li>").append(theKey).append("</li>\n");
                    FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);
                }
            }

            // The list is closed only for files where at least one key was found.
            if (outputFileName)
                FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
        }

        protected boolean shouldIncludeFile(String fileName)
        {
            return (fileName.endsWith(".jsp") || fileName.endsWith(".java"))
                    && !fileName.equalsIgnoreCase("MessageHelperResourceBundlesTest.java");
        }

        public void outputResults()
        {
        }
    }

    public void testEnglishProperties() throws Exception
    {
    }

    /**
     * Trims each line, drops blank ones and joins the rest with newlines, e.g. "  a \n\n b" gives
     * "a\nb\n", so indentation and blank-line changes do not count as differences.
     */
    private String normalizedHTMLText(String rawText) throws Exception
    {
        BufferedReader reader = new BufferedReader(new StringReader(rawText));
        StringBuffer sb = new StringBuffer();
        try
        {
            String s;
            do
            {
                s = reader.readLine();
                if (s != null)
                {
                    String sNormalized = s.trim();
                    if (sNormalized.length() > 0)
                    {
                        sb.append(sNormalized);
                        sb.append("\n");
                    }
                }
            }
            while (s != null);
        }
        finally
        {
            reader.close();
        }

        return sb.toString();
    }

    /**
     * Compares the visible text of two help files: the body from <body up to </body> is found
     * ignoring case, tags are removed and lines normalized. When they differ both normalized texts
     * are written to a comparison folder. Both files must contain both tags, or substring throws.
     */
    private boolean containsDifferencesInHTML(String rootPath, String enPath, String fileName) throws Exception
    {
        String rootContents = FileHelper.getStringContentsFromFile(rootPath + fileName, "windows-1252");
        String enContents = FileHelper.getStringContentsFromFile(enPath + fileName, "windows-1252");

        String normalizedRootContents = rootContents.toLowerCase();
        String normalizedENContents = enContents.toLowerCase();

        int bodyStartIndex = normalizedRootContents.indexOf("<body");
        int bodyEndIndex = normalizedRootContents.indexOf("</body>");

        String rootBody = rootContents.substring(bodyStartIndex, bodyEndIndex);

        bodyStartIndex = normalizedENContents.indexOf("<body");
        bodyEndIndex = normalizedENContents.indexOf("</body>");
        String enBody = enContents.substring(bodyStartIndex, bodyEndIndex);

        // The non-greedy pattern removes each tag up to its first '>'; since '.' does not match
        // line breaks, a tag split across lines is not removed.
        String rootText = rootBody.replaceAll("\\<.*?>", "");
        String enText = enBody.replaceAll("\\<.*?>", "");

        String normalizedRootText = normalizedHTMLText(rootText);
        String normalizedENText = normalizedHTMLText(enText);

        boolean containsDifferences = !normalizedRootText.equals(normalizedENText);
        if (containsDifferences)
        {
            FileHelper.write(normalizedRootText, "C:\\help_compare\\root\\" + fileName, "windows-1252", false);
            FileHelper.write(normalizedENText, "C:\\help_compare\\en\\" + fileName, "windows-1252", false);
        }

        return containsDifferences;
    }

    /**
     * Compares the help file names in a root folder with those in its en and ar subfolders and
     * writes the names missing on either side, each in its own section, or No issues. The path
     * must end with a separator because the subfolder names are appended to it directly.
     */
    private void compareHelpFiles(String packageName, String path, File outputFile) throws Exception
    {
        HelpFileNameFinder rootFileFinder = null;
        HelpFileNameFinder enFileFinder = null;
        HelpFileNameFinder arFileFinder = null;
        ArrayList<String> rootHelpFilePathList = null;
        ArrayList<String> enHelpFilePathList = null;
        ArrayList<String> arHelpFilePathList = null;

        rootFileFinder = new HelpFileNameFinder();
        rootFileFinder.traverse(new File(path));
        rootHelpFilePathList = rootFileFinder.getFileList();

        enFileFinder = new HelpFileNameFinder();
        enFileFinder.traverse(new File(path + "en\\"));
        enHelpFilePathList = enFileFinder.getFileList();

        arFileFinder = new HelpFileNameFinder();
        arFileFinder.traverse(new File(path + "ar\\"));
        arHelpFilePathList = arFileFinder.getFileList();

        FileHelper.writeLine("<h2>" + packageName + "</h2>", outputFile, "UTF-8", true);
        StringBuffer rootBufferEN = new StringBuffer();
        StringBuffer rootBufferAR = new StringBuffer();
        StringBuffer enBuffer = new StringBuffer();
        StringBuffer enDifferencesBuffer = new StringBuffer();
        StringBuffer arBuffer = new StringBuffer();

        for (Iterator<String> itr = rootHelpFilePathList.iterator(); itr.hasNext();)
        {
            String fileName = itr.next();

            // List lookups are by exact name, so a file differing only in case counts as missing.
            if (!enHelpFilePathList.contains(fileName))
                enBuffer.append("<li>").append(fileName).append("</li>\n");

            if (!arHelpFilePathList.contains(fileName))
                arBuffer.append("<li>").append(fileName).append("</li>\n");
        }

        for (Iterator<String> itr = enHelpFilePathList.iterator(); itr.hasNext();)
        {
            String fileName = itr.next();

            if (!rootHelpFilePathList.contains(fileName))
                rootBufferEN.append("<li>").append(fileName).append("</li>\n");
        }

        for (Iterator<String> itr = arHelpFilePathList.iterator(); itr.hasNext();)
        {
            String fileName = itr.next();

            if (!rootHelpFilePathList.contains(fileName))
                rootBufferAR.append("<li>").append(fileName).append("</li>\n");
        }

        boolean issuesFound = false;

        if (enBuffer.length() > 0)
        {
            issuesFound = true;
            FileHelper.writeLine("<h4>Files in root, but not in 'en'</h4>\r<ul>\n", outputFile, "UTF-8", true);
            FileHelper.writeLine(enBuffer.toString(), outputFile, "UTF-8", true);
            FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
        }

        if (arBuffer.length() > 0)
        {
            issuesFound = true;
            FileHelper.writeLine("<h4>Files in root, but not in 'ar'</h4>\r<ul>\n", outputFile, "UTF-8", true);
            FileHelper.writeLine(arBuffer.toString(), outputFile, "UTF-8", true);
            FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
        }

        if (rootBufferEN.length() > 0)
        {
            issuesFound = true;
            FileHelper.writeLine("<h4>Files in 'en', but not in root</h4>\r<ul>\n", outputFile, "UTF-8", true);
            FileHelper.writeLine(rootBufferEN.toString(), outputFile, "UTF-8", true);
            FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
        }

        if (rootBufferAR.length() > 0)
        {
            issuesFound = true;
            FileHelper.writeLine("<h4>Files in 'ar', but not in root</h4>\r<ul>\n", outputFile, "UTF-8", true);
            FileHelper.writeLine(rootBufferAR.toString(), outputFile, "UTF-8", true);
            FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
        }

        if (enDifferencesBuffer.length() > 0)
        {
            issuesFound = true;
            FileHelper.writeLine("<h4>Files with differences between 'en' and root</h4>\r<ul>\n", outputFile, "UTF-8",
                    true);
            FileHelper.writeLine(enDifferencesBuffer.toString(), outputFile, "UTF-8", true);
            FileHelper.writeLine("</ul>\n", outputFile, "UTF-8", true);
        }

        if (!issuesFound)
            FileHelper.writeLine("<h4>No issues</h4>\n", outputFile, "UTF-8", true);
    }

    public void testCompareOldHelpFiles() throws Exception
    {
    }

    /**
     * Returns the text from <body through </body> inclusive, located ignoring case but cut from
     * the original so case is kept, or null if either tag is missing. The end search starts five
     * characters in, the length of <body, and + 7 is the length of </body>.
     */
    private String extractedBodyTagFromHelpFile(String rootPath) throws Exception
    {
        String rootContents = FileHelper.getStringContentsFromFile(rootPath, "windows-1252");

        String normalizedRootContents = rootContents.toLowerCase();

        String extractedBody = null;
        int startTagIndex = normalizedRootContents.indexOf("<body");
        if (startTagIndex != -1)
        {
            int endTagIndex = normalizedRootContents.indexOf("</body>", startTagIndex + 5);
            if (endTagIndex != -1)
                extractedBody = rootContents.substring(startTagIndex, endTagIndex + 7);
        }

        return extractedBody;
    }

    /**
     * Prefixes a head block declaring UTF-8 and the language's stylesheet and closes the html
     * element; "ar" in any case gets right-to-left direction and the _ar stylesheet, and any other
     * language the _en one.
     */
    private String wrapBodyTagForHelpFile(String body, String language) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        if (language.equalsIgnoreCase("ar"))
        {
            sb.append("<html dir=\"rtl\">\r\n");
            sb.append("<head>\r\n");
            sb.append("<title>\u062a\u0639\u0644\u064a\u0645\u0627\u062a Destiny</title>\r\n");
            sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n");
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"destinyAllViews_ar.css\" />\r\n");
            sb.append("</head>\r\n");
        }
        else
        {
            sb.append("<html>\r\n");
            sb.append("<head>\r\n");
            sb.append("<title>Destiny Help</title>\r\n");
            sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n");
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"destinyAllViews_en.css\" />\r\n");
            sb.append("</head>\r\n");
        }

        sb.append(body);
        sb.append("\r\n</html>\r\n");

        return sb.toString();
    }

    /**
     * For each root help file, overwrites the en copy with the root body wrapped for English and
     * creates an ar copy only when ar has none. The root is read as windows-1252 and written as
     * UTF-8, the charset the wrapper declares; a root file without body tags gets an error line
     * instead.
     */
    private void mergeHelpFiles(final String packageName, final String path, final File outputFile) throws Exception
    {
        HelpFileNameFinder rootFileFinder = null;
        HelpFileNameFinder enFileFinder = null;
        HelpFileNameFinder arFileFinder = null;
        ArrayList<String> rootHelpFilePathList = null;
        ArrayList<String> enHelpFilePathList = null;
        ArrayList<String> arHelpFilePathList = null;

        rootFileFinder = new HelpFileNameFinder();

        rootFileFinder.traverse(new File(path));

        rootHelpFilePathList = rootFileFinder.getFileList();

        enFileFinder = new HelpFileNameFinder();

        enFileFinder.traverse(new File(path + "en\\"));

        enHelpFilePathList = enFileFinder.getFileList();

        arFileFinder = new HelpFileNameFinder();

        arFileFinder.traverse(new File(path + "ar\\"));

        arHelpFilePathList = arFileFinder.getFileList();

        FileHelper.writeLine("<h2>" + packageName + "</h2>\n", outputFile, "UTF-8",
                             true);

        boolean startedULTag = false;

        for (final String fileName : rootHelpFilePathList)
        {

            String extractedRootBody = extractedBodyTagFromHelpFile(path + fileName);

            if (extractedRootBody != null) { // we have a valid help file in root

                final String wrappedBody = wrapBodyTagForHelpFile(extractedRootBody, "en");

                FileHelper.write(wrappedBody, path + "en\\" + fileName, "UTF-8",
                                 false);
                // The list is opened on the first successful write.
                if (!startedULTag)
                {
                    startedULTag = true;
                    FileHelper.writeLine("<ul>\n", outputFile, "UTF-8", true);
                }
                // Merged versus added only changes the log text; the en file is overwritten in
                // both cases.
                if (enHelpFilePathList.contains(fileName))
                {
                    FileHelper.writeLine("<li>" + fileName +
                                         " [MERGED into 'en']</li>\n",
                                         outputFile, "UTF-8", true);
                }
                else
                {
                    FileHelper.writeLine("<li>" + fileName +
                                         " [ADDED to 'en']</li>\n",
                                         outputFile, "UTF-8", true);
                }

            }
            else
            {
                FileHelper.writeLine("<li>" + fileName +
                                     " [ERROR; no &lt;body&gt; tag found in root]</li>\n",
                                     outputFile, "UTF-8", true);
            }

            // An existing ar file is left as it is, so translated Arabic pages are never replaced.
            if (arHelpFilePathList.contains(fileName))
            {
                continue;
            }

            // The root body is read again for the Arabic copy.
            extractedRootBody = extractedBodyTagFromHelpFile(path + fileName);

            if (extractedRootBody != null) { // we have a valid help file in root

                final String wrappedBody = wrapBodyTagForHelpFile(extractedRootBody, "ar");

                FileHelper.write(wrappedBody, path + "ar\\" + fileName, "UTF-8",
                                 false);
                if (!startedULTag)
                {
                    startedULTag = true;
                    FileHelper.writeLine("<ul>\n", outputFile, "UTF-8", true);
                }
                FileHelper.writeLine("<li>" + fileName +
                                     " [ADDED to 'ar']</li>\n", outputFile,
                                     "UTF-8", true);

            }
            else
            {
                FileHelper.writeLine("<li>" + fileName +
                                     " [ERROR; no &lt;body&gt; tag found in root]</li>\n",
                                     outputFile, "UTF-8", true);
            }

        }

    }

    public void testMergeOldHelpFiles() throws Exception
    {
    }

    public void testGenerateI18NReports() throws Exception
    {
    }

    public void testAllEnImageFilesExistInAllLanguages()
    {
    }

    /**
     * Depth-first list of every file under the folder, skipping directories named exactly CVS; the
     * directories themselves are not included.
     */
    private List<File> getAllFilesRecursively(String folder)
    {

        List<File> result = new ArrayList<File>();

        File theFolder = new File(folder);

        if (theFolder != null)
        {

            File[] files = theFolder.listFiles();

            if (files != null) { // null if the folder is not a readable directory

                List<File> filesDirs = Arrays.asList(files);

                for (File file : filesDirs)
                {

                    if (file.isDirectory())
                    {

                        if (!file.getName().equals("CVS")) {

                            result.addAll(getAllFilesRecursively(file.getAbsolutePath()));

                        }

                    }
                    else
                    {
                        result.add(file);
                    }

                }

            }

        }

        return result;

    }

    private void generate_property_files(final String propertiesFileName, final String targetLanguageIdentifier,
                                         final ArrayList<String> keyList)
                                         {

        final String outputDirPath =
            "C:\\I18N Reports\\\\" + targetLanguageIdentifier + "\\needsTranslation\\";

        try
        {

            new File(outputDirPath).mkdirs();

            File outputFile = new File(outputDirPath + "needsTranslation_" +
                                       propertiesFileName);

            boolean theAppendFlag = false;

            for (String line : keyList)
            {
                FileHelper.write(line + "\r\n", outputFile, "windows-1252",
                                 theAppendFlag);
                theAppendFlag = true;
            }
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }

    }

    public void testPrepareTranslatedPropertyFiles() throws Exception
    {
    }

    public void testMergeTranslationsIntoPropertyFiles() throws Exception
    {
    }

    /**
     * Checks files whose names contain .jsp directly in each listed web folder, without recursion,
     * and reports those starting with a doubled or single three-byte byte order mark. It only
     * prints counts and never fails; missing folders are skipped, and files of six bytes or fewer
     * are counted but not checked.
     */
    public void testFindJSPFilesWithByteOrderMarks() throws IOException
    {


        final String baseWebRootpath = "G:\\projects\\new-destiny\\app\\src\\client\\WEBROOT";
        String dirPath;
        String[] directories =
        {"backoffice", "cataloging", "circulation", "common", "consortium", "dashboard",
         "district"

        };

        int filesInterrogated = 0;
        int filesWithBOM = 0;
        int filesWithDoubleBOM = 0;

        for (int i = 0; i < directories.length; i++)
        {
            dirPath = baseWebRootpath + "\\" + directories[i];
            File directoryToRead = new File(dirPath);

            if (directoryToRead.isDirectory())
            {
                File[] filesToRead = directoryToRead.listFiles();
                for (File fileToInterrogate : filesToRead)
                {
                    if (!fileToInterrogate.isDirectory() && fileToInterrogate.getName().contains(".jsp")) {
                        filesInterrogated++;
                        byte[] fileasarray = FileHelper.getContentsFromBinaryFile(fileToInterrogate);
                        byte[] byteOrderMarker = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
//                                                                  -17      -69      -65

                        byte[] duplicateByteOrderMarker =
                            new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
//                                                                             -17      -69      -65      -17      -69      -65
                        if (fileasarray.length > 6)
                        {
                            byte[] firstSixBytes =
                                new byte[] { fileasarray[0], fileasarray[1], fileasarray[2], fileasarray[3],
                                             fileasarray[4], fileasarray[5] };
                            // The doubled mark is tested first, so a file with two marks is
                            // counted only as doubled and not also as single.
                            if (Arrays.equals(duplicateByteOrderMarker, firstSixBytes))
                            {
                                System.out.println("Duplicate BOM!!! Remove BOMs immediately: " +
                                                   fileToInterrogate.getName());
                                filesWithDoubleBOM++;
                            }
                            else
                            {
                                byte[] firstThreeBytes = new byte[] { fileasarray[0], fileasarray[1], fileasarray[2] };
                                if (Arrays.equals(byteOrderMarker, firstThreeBytes))
                                {
                                    System.out.println("BOM should be removed: " + fileToInterrogate.getName());
                                    filesWithBOM++;
                                }
                            }
                        }

                    }
                }
            }

        }
        System.out.println("\r\n\r\nFiles interrogated: " + filesInterrogated);
        System.out.println("Files with BOM: " + filesWithBOM);
        System.out.println("Files with duplicate BOM: " + filesWithDoubleBOM);
    }

    /**
     * Reads lines as ISO-8859-1; a null result from the reader gives an empty list.
     */
    public ArrayList<String> fileToList(final File file) throws IOException
    {
        final String[] fileLines = FileHelper.readAllLinesFromFile(file, "ISO_8859-1");
        final ArrayList<String> lineList = new ArrayList<String>();
        if (fileLines != null)
        {
            for (String line : fileLines)
            {
                lineList.add(line);
            }
        }
        return lineList;
    }

    /**
     * The first line truncates the file and the rest append; an empty list leaves the file
     * untouched.
     */
    public void listToFile(final ArrayList<String> list, final File file) throws Exception
    {
        boolean append = false;
        for (String line : list)
        {
            FileHelper.writeLine(line, file, "ISO_8859-1", append);
            append = true;
        }
    }

    /**
     * Inserts each src line into a copy of targ, before the first non-blank line after the leading
     * # header that compares, ignoring case and with # turned into spaces and trimmed, greater
     * than or equal to it; an identical line is skipped. e.g. targ [# header, a=1, c=3] with src
     * [b=2] gives [# header, a=1, b=2, c=3]. Positions are only meaningful when targ is already
     * sorted that way.
     */
    public ArrayList<String> mergeLines(final ArrayList<String> src, final ArrayList<String> targ)
    {
        ArrayList<String> newList = new ArrayList<String>(targ);
        int insertedLines = 0;
        int skippedLines = 0;
        for (Iterator<String> srcIter = src.iterator(); srcIter.hasNext(); )
        {
            String srcLine = srcIter.next();
            boolean pastHeader = false;
            for (int i = 0; i < newList.size(); i++)
            {
                String targLine = newList.get(i);
                // Lines starting with # are passed over until the first non-blank entry; after
                // that, commented lines take part in the comparison with their # removed.
                if (!targLine.startsWith("#") || pastHeader) {
                    if (!StringHelper.isEmptyOrWhitespace(targLine))
                    {
                        pastHeader = true;
                        if (srcLine.compareToIgnoreCase(targLine.replace('#', ' ').trim()) <= 0) {
                            if (!srcLine.equals(targLine))
                            {
                                newList.add(i, srcLine);
                                ++insertedLines;
                                break;
                            }
                            else
                            {
                                ++skippedLines;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // When fewer lines were inserted or skipped than src holds, the shortfall is printed and
        // that many lines from the end of src are appended.
        if (insertedLines + skippedLines < src.size())
        {
            System.out.println("\n!!!!!!We missed something!!!!!\n");
            System.out.println("Lines not accounted for: " + (src.size() - insertedLines - skippedLines));
            int toInsertCount = src.size() - insertedLines - skippedLines;
            int startAtIndex = src.size() - toInsertCount;
            for (int counter = 0; counter < toInsertCount; counter++)
            {
                newList.add(src.get(startAtIndex + counter));
            }
        }
        return newList;
    }

    /**
     * Like generateReport_TargetFilesContainProperText, lists per file the keys whose values
     * contain a code point above 127 missing from legalCodePoints, then the distinct illegal code
     * points sorted; it creates the language's report folder first and writes a success line when
     * none are found.
     */
    private void generateReport_InvalidCharactersInPropertiesFiles( final String targetLanguageIdentifier,
                                                                   final int[] legalCodePoints) throws Exception
                                                                   {

        Properties props;
        Set<Object> theKeySet;
        String theValue;
        Iterator iterator;
        String theKey;
        int codePoint;
        String theDirection;

        int length;
        int numberOfLegalCodePoints = legalCodePoints.length;

        ArrayList<String> invalidEntryList;
        ArrayList<String> invalidCodePoints = new ArrayList<String>();
        String invalidCodePoint;

        final String outputFilePath =
            "C:\\I18N Reports\\" + targetLanguageIdentifier + "\\i18n_invalid_characters.html";

        StringBuffer sb;

        boolean isValidCodePoint;

        final File outputFile = new File(outputFilePath);

        new File("C:\\I18N Reports\\" + targetLanguageIdentifier + "\\").mkdirs();

        FileHelper.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">",
                             outputFile, "UTF-8", false);

        FileHelper.writeLine("<html>\n<head>", outputFile, "UTF-8", true);

        FileHelper.writeLine("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">",
                             outputFile, "UTF-8", true);

        FileHelper.writeLine("<title>I18N Invalid Characters</title></head><body bgcolor=\"DDDDDD\"><h2 id=\"top\" >I18N Invalid Characters Reported: " +
                             formatCurrentDate() + "</h2>", outputFile,
                             "UTF-8", true);

        theDirection = targetLanguageIdentifier.equals("ar") ? "rtl" : "ltr";

        for (int p = 0; p < PROPERTIES_FILES.length; p++)
        {

            props = getPropertiesFromFile(PROPERTIES_FILES[p], targetLanguageIdentifier);

            theKeySet = props.keySet();

            invalidEntryList = new ArrayList<String>();

            for (iterator = theKeySet.iterator(); iterator.hasNext(); )
            {

                theKey = (String) iterator.next();

                theValue = props.getProperty(theKey);

                length = theValue.length();

                for (int i = 0; i < length; i++)
                {

                    codePoint = theValue.codePointAt(i);

                    // If there is a codepoint higher than 127, then investigate further.
                    // 0-127 are the only legal code points that are ASCII
                    if (codePoint > 127)
                    {

                        isValidCodePoint = false;

                        for (int j = 0; j < numberOfLegalCodePoints; j++)
                        {

                            if (codePoint == legalCodePoints[j])
                            {
                                isValidCodePoint = true;
                                break;
                            }

                        }

                        if (!isValidCodePoint)
                        {

                            invalidCodePoint = Integer.toHexString(codePoint).toUpperCase();

                            // pad the code point to be at least four characters
                            for ( ; invalidCodePoint.length() < 4; invalidCodePoint= "0" + invalidCodePoint ) {
                            }

                            invalidCodePoint = "U+" + invalidCodePoint;

                            if (!invalidCodePoints.contains(invalidCodePoint))
                            {
                                invalidCodePoints.add(invalidCodePoint);
                            }

                            // Each key is listed once per file however many bad characters it
                            // contains.
                            if (!invalidEntryList.contains(theKey))
                            {
                                invalidEntryList.add(theKey);
                            }

                        }

                    }

                }

            }

            if (invalidEntryList.size() > 0)
            {

                FileHelper.writeLine("<h4>" + PROPERTIES_FILES[p] + "</h4><pre><ul>", outputFile, "UTF-8", true);

                sb = new StringBuffer();

                Collections.sort(invalidEntryList);

                for (String key : invalidEntryList)
                {

                    sb.append("<li>").append(key).append("<br/><span dir=\"").append(theDirection).append("\">");

                    sb.append(colorizedIllegalCodePointString(props.getProperty(key),
                        legalCodePoints)).append("</span>\n");
                }

                FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);

                FileHelper.writeLine("</ul></pre>", outputFile, "UTF-8", true);

            }

        }

        if (invalidCodePoints.size() > 0)
        {

            FileHelper.writeLine("<h3>Invalid Code Points</h3><pre>", outputFile, "UTF-8", true);

            sb = new StringBuffer();

            // String order equals numeric order here for padded values up to FFFF.
            Collections.sort(invalidCodePoints);

            for (String invalidCodePointEntry : invalidCodePoints)
            {
                sb.append(invalidCodePointEntry).append("\n");
            }

            FileHelper.writeLine(sb.toString(), outputFile, "UTF-8", true);

            FileHelper.writeLine("</pre><h4>Number of illegal code points: " +
                                 formatCount(invalidCodePoints.size()) +
                                 "</h4>", outputFile, "UTF-8", true);
        }
        else
        {
            FileHelper.writeLine("</pre><h4>All .properties files contain valid characters.</h4>",
                                 outputFile, "UTF-8", true);
        }

        FileHelper.writeLine("</body></html>", outputFile, "UTF-8", true);

    }

    public void testGenerateReport_InvalidCharactersInPropertiesFiles() throws Exception
    {
    }

    /**
     * Sets up basic log4j console logging and runs this class through DestinyTestRunner.
     */
    public static void main(final String[] args)
    {
        BasicConfigurator.configure();
        String[] testCaseName = { MessageHelperResourceBundlesTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        // A new TestSuite holds no tests, so the condition holds and the suite is always built by
        // getSpecificTestMethods for this class.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(MessageHelperResourceBundlesTest.class);
        }
        return newSuite;
    }
}
