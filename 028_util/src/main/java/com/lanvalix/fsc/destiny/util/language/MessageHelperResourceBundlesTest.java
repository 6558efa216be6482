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
     * Unlike the English list, this one includes the plain Latin letters, so every letter a French
     * value may contain has to be listed here.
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
     * Like the French list, this one includes the plain letters along with the extra marks a
     * Spanish value may use.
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
         * These fields are filled once by the constructor and written back by reset(). set() never
         * updates them.
         */
        private LocaleHelper.PreferredLanguage originalPreferredLanguage;
        private String originalLocaleHelper_locale;
        private String originalFineCurrencyCharacterCode;
        private int originalSupportedLanguagesMask;
        private int originalLanguageType;
        private boolean originalTranslated;
        private boolean originalLibraryView;
        
        /**
         * isInternationalProduct() is checked here and again in set() and reset(). If its answer
         * changes in between, reset() restores fields this constructor never filled, which still
         * hold their defaults (null, 0, false).
         */
        public TestLocaleHelperState()
        {
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            originalSupportedLanguagesMask = lh.getSupportedLanguagesMask();
            originalLocaleHelper_locale = lh.getCurrentLocale();
            originalFineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode();
            
            if ( LocaleHelper.isInternationalProduct() )
            {
                originalPreferredLanguage = lh.getPreferredLangauge();
            }
            else
            {
                originalLanguageType = LanguageContext.getLanguageType();
                originalTranslated = LanguageContext.isTranslated();
                originalLibraryView = LanguageContext.isLibraryView();
            }
        }
        
        /**
         * In the non-international flavor preferredLanguage must not be null, since getCode() is
         * called on it. That path also always forces translated and library view to true.
         */
        public void set(int localeHelper_supportedLanguage_bitMask,
                        LocaleHelper.PreferredLanguage preferredLanguage,
                        String localeHelper_locale)
        {
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            lh.setSupportedLanguagesMask( localeHelper_supportedLanguage_bitMask );
            lh.setCurrentLocale( localeHelper_locale );

            if ( LocaleHelper.isInternationalProduct() )
            {
                lh.setPreferredLanguage( preferredLanguage );
            }
            else
            {
                LanguageContext.setLanguageType( preferredLanguage.getCode() );
                LanguageContext.setTranslated( true );
                LanguageContext.setLibraryView( true );
            }
        }
        
        /**
         * The fine currency code is restored even though set() never changes it, so a test that
         * alters it through the locale helper is undone as well.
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
        // Always uses the US English helper, so the result does not depend on whatever locale a
        // test has put into the user context.
        LocaleHelper lh = LocaleHelper.getInstance_US_English();
        return lh.formatNumber(count);
    }

    //--------------------------------------------------------
    private String formatCurrentDate()
    {
        LocaleHelper lh = LocaleHelper.getInstance_US_English();
        return lh.formatDate(TimestampHelper.getNow());
    }

    //--------------------------------------------------------
    public void testJasperReportProperties() throws Exception
    {
        // Runs the same checks under both product flavors. Each run saves and restores the locale
        // state on its own.
        impl_testJasperReportProperties(true);
        impl_testJasperReportProperties(false);
    }

    //--------------------------------------------------------
    private void impl_testJasperReportProperties(boolean isInternational) throws Exception
    {
        // Created before the flavor property below is set, so the constructor's
        // isInternationalProduct() check runs with the property in whatever state it had on entry.
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        
        try
        {
            if ( isInternational )
            {
                // The property is set only for the international run and is cleared in finally, so
                // later tests start without it.
                System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            }
            
            final String KEY = "unit_tests_only_JasperReports";
            final int    SUPPORTED_LANGAUGES_MASK = 15;

            if ( isInternational )
            {
                lhState.set(SUPPORTED_LANGAUGES_MASK,
                            LocaleHelper.PreferredLanguage.ARABIC,
                            "ar,SA, ");
    
                // Arabic is checked only in the international flavor. The English, French and
                // Spanish checks below run in both flavors.
                assertEquals("Arabic", "Jasper Reports \u0639\u0631\u0628\u064a",
                             MessageHelper.formatMessage(KEY));
            }
            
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
            // reset() runs before the property is cleared, so its isInternationalProduct() check
            // sees the same property value that set() saw.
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
        // A missing key is expected to come back wrapped in question marks rather than throw. For
        // the key "missing_key" that gives "???missing_key???".
        assertEquals ( "Localized string", "???missing_key???", MessageHelper.formatMessage("missing_key") );
    }

    //--------------------------------------------------------
    //  Expose internals of MessageHelper for test case usage
    //--------------------------------------------------------
    private static final class MessageHelperInternal extends MessageHelper
    {
        /**
         * The caching test keeps this map and checks it again after later formatMessage calls, so
         * it relies on getting the cache itself rather than a snapshot.
         */
        public static HashMap<String, Properties> getResourceBundleCache()
        {
            return MessageHelper.getResourceBundleCache_UNIT_TESTS_ONLY();
        }

        /**
         * Empties the shared cache so that later null checks are not disturbed by bundles other
         * tests already loaded.
         */
        public static void purgeResourceBundleCache()
        {
            MessageHelper.purgeResourceBundleCache_UNIT_TESTS_ONLY();
        }
    }

    //-------------------------------------------------------------------------
    public void testPropertiesFileCaching() throws Exception
    {
        impl_testPropertiesFileCaching(true);
        impl_testPropertiesFileCaching(false);
    }
    
    //-------------------------------------------------------------------------
    private void impl_testPropertiesFileCaching(boolean isInternational) throws Exception
    {
        TestLocaleHelperState lhState = new TestLocaleHelperState();

        try
        {
            if ( isInternational )
            {
                System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            }
            
            final int    SUPPORTED_LANGUAGES = 9;
            final String CACHE_KEY_ENGLISH   = "en";
            final String CACHE_KEY_FRENCH    = "fr";
            final String CACHE_KEY_ARABIC    = "ar";
            final String KEY = "unit_tests_only_JasperReports";
            
            lhState.set(SUPPORTED_LANGUAGES, LocaleHelper.PreferredLanguage.ENGLISH, "en,US, ");
    
            // clear out anything cached by other tests running in the same session
            MessageHelperInternal.purgeResourceBundleCache();
    
            // Fetched once, right after the purge, and reused for every check below.
            HashMap<String, Properties> resourceBundleCache = MessageHelperInternal.getResourceBundleCache();
    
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
    
            // This lookup is what loads and caches the English bundle, so the assertNotNull below
            // only holds if no earlier formatMessage ran after the purge.
            assertEquals("English string", "Jasper Reports English",
                         MessageHelper.formatMessage(KEY));
    
            assertNotNull("should now have cached resource bundle for English",
                          resourceBundleCache.get(CACHE_KEY_ENGLISH));
            assertNull("should still not have cached resource bundle for Arabic",
                       resourceBundleCache.get(CACHE_KEY_ARABIC));
    
            if ( isInternational )
            {
                // Loading a second language must add a cache entry without evicting the English
                // one. The checks below need both entries at once.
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
                // The locale is fr,CA but the check uses the key "fr", so the cache is expected to
                // be keyed by language only, not by country.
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
        // Every locale runs with English as the preferred language and expects the same English
        // text, including for the French and Finnish locales. The language comes from the
        // preferred language setting, not from the locale.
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
            
            lhState.set(15,
                        LocaleHelper.PreferredLanguage.ENGLISH,
                        localeHelper_locale);

            // Fetched after set(), so the expected number is formatted with the same locale that
            // formatMessage uses. The expected string therefore follows each locale's digit
            // grouping.
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            assertEquals("Cancel key",
                         "Cancel",
                         MessageHelper.formatMessage("unit_tests_only_Cancel"));

            assertEquals("AddedTitle key",
                         "Added title Goldfinger",
                         MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"Goldfinger"}));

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

        // The list and array overloads must give identical output, joining entries with a comma
        // and a space and adding nothing after the last entry.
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

        // With a single entry no separator is added, and the entry comes back unchanged.
        assertEquals("Joe",
                     MessageHelper.formatEnumeration(list));

        assertEquals("Joe",
                     MessageHelper.formatEnumeration(array));
    }

    //-------------------------------------------------------------------------
    public void testFormatMessage_Arabic() throws Exception
    {
        impl_testFormatMessage_Arabic("ar,BH, "); // 15361 Arabic  Bahrain
        impl_testFormatMessage_Arabic("ar,JO, "); // 11265 Arabic  Jordan
        impl_testFormatMessage_Arabic("ar,KW, "); // 13313 Arabic  Kuwait
        impl_testFormatMessage_Arabic("ar,LB, "); // 12289 Arabic  Lebanon
        impl_testFormatMessage_Arabic("ar,OM, "); // 8193  Arabic  Oman
        impl_testFormatMessage_Arabic("ar,QA, "); // 16385 Arabic  Qatar
        impl_testFormatMessage_Arabic("ar,SA, "); // 1025  Arabic  Saudi Arabia
        impl_testFormatMessage_Arabic("ar,AE, "); // 14337 Arabic  U.A.E.
        impl_testFormatMessage_Arabic("ar,YE, "); // 9217  Arabic  Yemen
        // The locale is English but the preferred language is Arabic, and Arabic text is still
        // expected. The preferred language decides the bundle, not the locale.
        impl_testFormatMessage_Arabic("en,US, "); // SHOULD force Arabic even though English selected
    }

    //-------------------------------------------------------------------------
    private void impl_testFormatMessage_Arabic(String localeHelper_locale) throws Exception
    {
        TestLocaleHelperState lhState = new TestLocaleHelperState();

        try
        {
            // Always set, because the Arabic expectations here are tested only under the
            // international flavor.
            System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");

            lhState.set(15,
                        LocaleHelper.PreferredLanguage.ARABIC,
                        localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            // The expected values are kept as escape sequences, so they survive files or tools
            // that are not read as UTF-8.
            final String CANCEL          = "\u0625\u0644\u063a\u0627\u0621";
            final String ADDED_TITLE     = "\u0627\u0644\u0639\u0646\u0648\u0627\u0646 \u0627\u0644\u0645\u0636\u0627\u0641 \u067f";
            final String COPIES_IMPORTED = "\u0627\u0644\u0646\u064f\u0633\u062e \u0627\u0644\u0645\u0633\u062a\u0648\u0631\u062f\u0629: ";

            assertEquals("Cancel key",
                         CANCEL,
                         MessageHelper.formatMessage("unit_tests_only_Cancel"));

            assertEquals("AddedTitle key",
                         ADDED_TITLE,
                         MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"\u067f"}));

            // The suffix is built from lh.formatNumber, so the expected digits match the Arabic
            // locale in effect rather than a hard-coded form.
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
}
