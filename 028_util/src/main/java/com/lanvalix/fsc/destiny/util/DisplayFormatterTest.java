/*
 * Exercises DisplayFormatter's static text helpers with JUnit assertions. It covers building
 * addresses and names when parts are missing, scaling and rounding percentages, the order of the
 * hold-priority labels, fixed-width line wrapping with and without newline handling, and
 * day-of-week lists that depend on locale. Most tests call the formatter directly with literal
 * inputs. The day-of-week test instead changes the context LocaleHelper returned by UserContext
 * through TestLocaleHelperState. That helper captures the settings when constructed, applies test
 * values with set, and writes the originals back with reset from a finally block, so later tests
 * see the original locale.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DisplayFormatterTest extends DestinyTestCase {
   
   public static final String TEST_ALL_TEST_TYPE = "UNIT"; 
    /**
     * Constructor for DisplayFormatterTest.
     * @param name
     */
    public DisplayFormatterTest(String name) {
        super(name);
    }    
    
    /**
     * formatAddress(street, suite, city, state, zip) returns one entry for each present street or
     * suite value, then one combined line for city, state and zip. A null piece drops itself and
     * its separator, so a null city gives "IL 60435" and a null state gives "Joliet, 60435".
     */
    public void testFormatAddress() throws Exception {
        // full address
        List fullAddress = null;
        
        fullAddress = DisplayFormatter.formatAddress(
            "100 Sample Dr.", "Apt. A-100", "Joliet", "IL", "60435");
        assertEquals(3, fullAddress.size());
        assertEquals("100 Sample Dr.", fullAddress.get(0));
        assertEquals("Apt. A-100", fullAddress.get(1));
        assertEquals("Joliet, IL 60435", fullAddress.get(2));
        
        // Minus street address
        fullAddress = DisplayFormatter.formatAddress(
            null, "Apt. A-100", "Joliet", "IL", "60435");
        assertEquals(2, fullAddress.size());
        assertEquals("Apt. A-100", fullAddress.get(0));
        assertEquals("Joliet, IL 60435", fullAddress.get(1));
        
        // Minus suite number
        fullAddress = DisplayFormatter.formatAddress(
            "100 Sample Dr.", null, "Joliet", "IL", "60435");
        assertEquals(2, fullAddress.size());
        assertEquals("100 Sample Dr.", fullAddress.get(0));
        assertEquals("Joliet, IL 60435", fullAddress.get(1));
        
        // Minus city
        fullAddress = DisplayFormatter.formatAddress(
            "100 Sample Dr.", "Apt. A-100", null, "IL", "60435");
        assertEquals(3, fullAddress.size());
        assertEquals("100 Sample Dr.", fullAddress.get(0));
        assertEquals("Apt. A-100", fullAddress.get(1));
        assertEquals("IL 60435", fullAddress.get(2));
        
        // Minus state
        fullAddress = DisplayFormatter.formatAddress(
            "100 Sample Dr.", "Apt. A-100", "Joliet", null, "60435");
        assertEquals(3, fullAddress.size());
        assertEquals("100 Sample Dr.", fullAddress.get(0));
        assertEquals("Apt. A-100", fullAddress.get(1));
        assertEquals("Joliet, 60435", fullAddress.get(2));
        
        // Minus zip
        fullAddress = DisplayFormatter.formatAddress(
            "100 Sample Dr.", "Apt. A-100", "Joliet", "IL", null);
        assertEquals(3, fullAddress.size());
        assertEquals("100 Sample Dr.", fullAddress.get(0));
        assertEquals("Apt. A-100", fullAddress.get(1));
        assertEquals("Joliet, IL", fullAddress.get(2));
        
        // Minus state and zip
        fullAddress = DisplayFormatter.formatAddress(
            "100 Sample Dr.", "Apt. A-100", "Joliet", null, null);
        assertEquals(3, fullAddress.size());
        assertEquals("100 Sample Dr.", fullAddress.get(0));
        assertEquals("Apt. A-100", fullAddress.get(1));
        assertEquals("Joliet", fullAddress.get(2));
        
        // With every part null no line is produced at all, not even an empty last line, so the
        // list is empty.
        fullAddress = DisplayFormatter.formatAddress(null, null, null, null, null);
        assertEquals(0, fullAddress.size());
    }

    /**
     * The three-argument form puts the last name first with a comma, as in "Smith, Joe Michael".
     * Without a last name the comma goes too and only "Joe" remains. Without a first name the
     * middle name follows the comma alone.
     */
    public void testFormatPatronName() throws Exception {
        String fullName = null;
        
        fullName = DisplayFormatter.formatPatronName("Joe", "Michael", "Smith");
        assertEquals("Smith, Joe Michael", fullName);
        
        fullName = DisplayFormatter.formatPatronName("Joe", null, "Smith");
        assertEquals("Smith, Joe", fullName);
        
        fullName = DisplayFormatter.formatPatronName("Joe", null, null);
        assertEquals("Joe", fullName);
        
        fullName = DisplayFormatter.formatPatronName(null, "JoeMid", "Smith");
        assertEquals("Smith, JoeMid", fullName);
        
        // In the four-argument form, true gives the same last-first layout as the three-argument
        // form, while false gives first, middle and last joined by single spaces.
        boolean firstNameFirst = true;
        fullName = DisplayFormatter.formatPatronName("Joe", "Michael", "Smith", firstNameFirst);
        assertEquals("Smith, Joe Michael", fullName);
        firstNameFirst = false; //for the rest of the tests
        
        fullName = DisplayFormatter.formatPatronName("Joe", "Michael", "Smith", firstNameFirst);
        assertEquals("Joe Michael Smith", fullName);

        fullName = DisplayFormatter.formatPatronName("Joe", null, "Smith", firstNameFirst);
        assertEquals("Joe Smith", fullName);

        fullName = DisplayFormatter.formatPatronName(null, "Michael", "Smith", firstNameFirst);
        assertEquals("Michael Smith", fullName);

        // Empty strings are skipped the same way as null, so no leading, trailing or doubled
        // spaces appear in the result.
        fullName = DisplayFormatter.formatPatronName("", "Carl", "Ketsup", firstNameFirst);
        assertEquals("Carl Ketsup", fullName);

        fullName = DisplayFormatter.formatPatronName("Goofy", "Carl", "", firstNameFirst);
        assertEquals("Goofy Carl", fullName);

        fullName = DisplayFormatter.formatPatronName("Jimmy", "", "Ketsup", firstNameFirst);
        assertEquals("Jimmy Ketsup", fullName);

    }

    /**
     * The result is the first argument as a percentage of the second, times 100 and rounded. 1/3
     * gives 33.33% stored as 3333, 2/3 gives 6666.67 rounded up to 6667, and a second argument of
     * zero yields 0.
     */
    public void testGetPercentageAsLong() throws Exception {
        assertEquals(new Long(0L), DisplayFormatter.getPercentageAsLong(1.0, 0.0));
        assertEquals(new Long(1000L), DisplayFormatter.getPercentageAsLong(10.0, 100.0));
        assertEquals(new Long(3333L), DisplayFormatter.getPercentageAsLong(1.0, 3.0));
        assertEquals("This one checks rounding, too", new Long(6667L), DisplayFormatter.getPercentageAsLong(2.0, 3.0));
    }

    /**
     * The labels are expected from lowest to highest priority. The loop compares each position
     * after the length check, so the same labels in another order fail.
     */
    public void testOrderOfHoldPriorities() throws Exception {
        String[] localHoldPriorityStrings = { "Lowest", "Low", "Standard",
                "High", "Urgent", "Reserved" };
        String[] holdPriorityStrings = DisplayFormatter.getHoldPriorityStrings();
        assertEquals(localHoldPriorityStrings.length,
                holdPriorityStrings.length);
        for (int x = 0; x < localHoldPriorityStrings.length; x++) {
            assertEquals(localHoldPriorityStrings[x], holdPriorityStrings[x]);
        }
    }

    /**
     * Present name parts are joined first-middle-last with spaces. When all three are null, the
     * login name passed last is returned instead.
     */
    public void testFormatUserName() throws Exception {
        String fullName = DisplayFormatter.formatUserName("Joe", "Michael",
                "Smith", "jsmith");
        assertEquals("Joe Michael Smith", fullName);

        fullName = DisplayFormatter.formatUserName(null, null, null, "jsmith");
        assertEquals("jsmith", fullName);
        
    }    
    
    /**
     * Runs this class by name through DestinyTestRunner.
     */
    public static void main(String[] args) {
        String[] testCaseName = { DisplayFormatterTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public void testWrapString() throws Exception {
        
        //String wrap character: " .,-"
        final String[] ORIGINAL_STRING =
            new String[] { "abcdefg", "ab cd",  "ab     cd", "ab.cd", "ab,cd", "ab-cd", "abcd", "abcd ef", "ab d ef", "  abcd", "abcde",  "abc",  "" };
        // EXPECTED[i] is the complete line list for ORIGINAL_STRING[i], so both arrays must keep
        // the same length and order.
        final String[][] EXPECTED =
            new String[][] { {"abcd", "efg"}, {"ab", "cd"}, {"ab", "cd"} , {"ab.", "cd"}, {"ab,", "cd"}, {"ab-", "cd"}, {"abcd"}, {"abcd", "ef"}, {"ab d", "ef"}, {"abcd"}, {"abcd", "e"}, {"abc"}, {""}   };
        
        for( int i = 0; i < ORIGINAL_STRING.length; i++ ) {
            String original = ORIGINAL_STRING[i];
            String[] expected = EXPECTED[i];
            List results = DisplayFormatter.wrapString( original, 4 );
            
            assertNotNull( "no results for '" + original + "'", results );
            assertEquals( "invalid line count for '" + original + "'", 
                    expected.length, results.size() );
            
            for( int j = 0; j < expected.length; j++ ) {
                assertEquals( "Did not get expected at [" + i + ", " + j + "]", expected[j], results.get( j ) );
            }
        } 
        
        // Both the null-input case and the width-0 case must return an empty list rather than
        // null.
        assertEquals( "null input should return empty list", 0,
                DisplayFormatter.wrapString( null, 4 ).size() );
        assertEquals( "0 line size should return empty list", 0,
                DisplayFormatter.wrapString( "abcd", 0 ).size() );
    }
    
    public void testWrapStringHonorNewLine() throws Exception {
        
        // A line also ends at \n, \r\n or a lone \r. A single trailing newline adds no empty line,
        // but a second one does, so "abcd\n\n" gives "abcd" and "". A newline on its own yields
        // one empty line.
        final String[] ORIGINAL_STRING =
            new String[] { "abcd\n", "abcd\n\n", "ab\r\ncd", "ab\rcd", "abcd\n\nef", "\n"  };
        final String[][] EXPECTED =
            new String[][] { {"abcd",}, {"abcd", ""}, { "ab", "cd" }, { "ab", "cd" }, { "abcd", "", "ef" }, { "" }  };
            
        for( int i = 0; i < ORIGINAL_STRING.length; i++ ) {
            String original = ORIGINAL_STRING[i];
            
            String[] expected = EXPECTED[i];
            List results = DisplayFormatter.wrapStringHonorNewLine( original, 4 );
            
            assertNotNull( "no results for '" + original + "'", results );
            assertEquals( "invalid line count for '" + original + "'", expected.length, results.size() );
            
            for( int j = 0; j < expected.length; j++ ) {
                assertEquals( "Did not get expected at [" + i + ", " + j + "]", expected[j], results.get( j ) );
            }
        } 
        
        // The newline-aware variant must give the same empty-list results for null input and a
        // width of 0.
        assertEquals( "null input should return empty list", 0,
                DisplayFormatter.wrapStringHonorNewLine( null, 4 ).size() );
        assertEquals( "0 line size should return empty list", 0,
                DisplayFormatter.wrapStringHonorNewLine( "abcd", 0 ).size() );
        
    }
 
    /**
     * Saves the context LocaleHelper settings so a test can change them
     * and restore them afterwards.
     */
    static final class TestLocaleHelperState
    {
        /**
         * These fields hold the snapshot taken in the constructor, and reset writes them back.
         */
        private LocaleHelper.PreferredLanguage originalPreferredLanguage;
        private String originalLocaleHelper_locale;
        private int originalSupportedLanguagesMask;
        private String originalFineCurrencyCharacterCode;
        
        /**
         * The constructor captures the four settings at creation time. It must therefore be
         * created before set is called, or the snapshot would hold the test values.
         */
        public TestLocaleHelperState()
        {
            LocaleHelper lh =  UserContext.getMyContextLocaleHelper();

            originalPreferredLanguage = lh.getPreferredLangauge();
            originalLocaleHelper_locale = lh.getCurrentLocale();
            originalSupportedLanguagesMask = lh.getSupportedLanguagesMask();
            originalFineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode();         
        }
        
        /**
         * Changes only the supported-language mask, the preferred language and the locale. The
         * fine currency code is left as it was.
         */
        public void set( 
                int localeHelper_supportedLanguage_bitMask,
                LocaleHelper.PreferredLanguage preferredLanguage,
                String localeHelper_locale )
        {
            LocaleHelper lh =  UserContext.getMyContextLocaleHelper();

            lh.setSupportedLanguagesMask( localeHelper_supportedLanguage_bitMask );
            lh.setPreferredLanguage( preferredLanguage );
            lh.setCurrentLocale( localeHelper_locale );
        }
        
        /**
         * Restores all four captured values, including the currency code that set never changes.
         */
        public void reset()
        {
            LocaleHelper lh =  UserContext.getMyContextLocaleHelper();
            
            lh.setPreferredLanguage( originalPreferredLanguage );
            
            lh.setCurrentLocale( originalLocaleHelper_locale );
            
            lh.setSupportedLanguagesMask( originalSupportedLanguagesMask );
            
            lh.setFineCurrencyCharacterCode( originalFineCurrencyCharacterCode );            
        }
    }
    
    private static final boolean GENERATE_SELECTED_DAYS_OF_WEEK_EXPECTED_DATA 
       = false;

    private static final boolean GENERATE_SELECTED_DAYS_OF_WEEK_OUTPUT = false;

    /**
     * Runs the shared check once per locale case. Each expected array lists the seven labels in
     * the order the flag positions map to for that locale. Position 0 is "Sun" for en,US but
     * "lun." and "lun" for the French and Spanish cases.
     */
    public void testFormatSelectedDaysOfWeek()
    throws Exception
    {
        {
            String[] BAHRAIN_DAYS_OF_WEEK =
            {
              "س",
              "ح",
              "ن",
              "ث",
              "ر",
              "خ",
              "ج",
            };
            
            // The Bahrain labels are checked once under English and once under Arabic preferred
            // language, so the output is expected to be the same under both settings.
            impl_testFormatSelectedDaysOfWeek( 
                    "ar,BH, ", // Bahrain
                    BAHRAIN_DAYS_OF_WEEK,   
                    LocaleHelper.PreferredLanguage.ENGLISH );
                                
            impl_testFormatSelectedDaysOfWeek( 
                    "ar,BH, ", // Bahrain
                    BAHRAIN_DAYS_OF_WEEK,   
                    LocaleHelper.PreferredLanguage.ARABIC );    
        }

        {
            String[] JORDAN_DAYS_OF_WEEK =
            {
                "السبت",
                "الأحد",
                "الاثنين",
                "الثلاثاء",
                "الأربعاء",
                "الخميس",
                "الجمعة",
            };
            String localeHelper_locale = "ar,JO, "; //  Jordan
            impl_testFormatSelectedDaysOfWeek( 
                    localeHelper_locale, 
                    JORDAN_DAYS_OF_WEEK,   
                    LocaleHelper.PreferredLanguage.ENGLISH );
            impl_testFormatSelectedDaysOfWeek( 
                    localeHelper_locale, 
                    JORDAN_DAYS_OF_WEEK,   
                    LocaleHelper.PreferredLanguage.ENGLISH );
        }

        String localeHelper_locale = "fr,FR, "; 
        impl_testFormatSelectedDaysOfWeek( 
                localeHelper_locale,
                new String[] {
                "lun.",
                "mar.",
                "mer.",
                "jeu.",
                "ven.",
                "sam.",
                "dim."
                },
                LocaleHelper.PreferredLanguage.FRENCH );

        localeHelper_locale = "es,ES, "; 
        impl_testFormatSelectedDaysOfWeek( 
                localeHelper_locale,
                new String[] {
//                 MON 1st day of week
                "lun",
                "mar",
                "mié",
                "jue",
                "vie",
                "sáb",
                "dom"
                },
                LocaleHelper.PreferredLanguage.SPANISH );

        localeHelper_locale = "en,US, "; 
        impl_testFormatSelectedDaysOfWeek(
                localeHelper_locale,  
                new String[] {
                  // US, SUN 1st day of week
                "Sun",
                "Mon",
                "Tue",
                "Wed",
                "Thu",
                "Fri",
                "Sat"
                },
                LocaleHelper.PreferredLanguage.ENGLISH );
    }

    /**
     * Applies the given locale settings, then checks four inputs against the expected labels: no
     * days, each single day, a three-day mix and all seven days. The finally block restores the
     * original settings even when an assertion fails.
     */
    public void impl_testFormatSelectedDaysOfWeek( 
        String localeHelper_locale,
        String[] expectedDaysOfWeek_HonoringFirstDayForLocale,
        LocaleHelper.PreferredLanguage preferredLanguage )
        throws Exception
    {
        // The snapshot is taken here, before set changes anything.
        TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            
            // The same mask value is applied in every locale case.
            final int localeHelper_supportedLanguage_bitMask = 15; 
            
            /**
             * Assign the test values
             */
            {
                lhState.set(
                        localeHelper_supportedLanguage_bitMask,
                        preferredLanguage,
                        localeHelper_locale );
            }

            // separator placed between the listed days
            String enumerationSeparator = null;
            {
                // The separator is fetched after the test locale is applied, so the assertions use
                // a separator resolved under the same settings the formatter sees.
                enumerationSeparator = MessageHelper.formatMessage("enumerationSeparator");
                
            }
            
            {
                // With no flag set, the formatter returns an empty string, not null.
                String output = 
                    DisplayFormatter.formatSelectedDaysOfWeek(
                            new boolean[] { false, false, false, false, false, false, false } );
                assertEquals( "should be empty string if no days set", "", output );
            }
            
            /**
             * input / expected - for a single day in 1..7 set it
             */
            for(int i = 0; i < 7; ++i) {
                // input
                boolean[] dayOfWeekFlags_DaysOfWeekIndexedFromOneToSeven =
                    new boolean[7];
                // Only position i is true, so the output must be exactly the single label at index
                // i, with no separator.
                dayOfWeekFlags_DaysOfWeekIndexedFromOneToSeven[i] = true;

                // expected result - must know locale if selected index means SUN or MON
                String exptectdValue = 
                    expectedDaysOfWeek_HonoringFirstDayForLocale[i];     
                
                // output 
                String output = 
                    DisplayFormatter.formatSelectedDaysOfWeek(
                            dayOfWeekFlags_DaysOfWeekIndexedFromOneToSeven );

                // compare output with expected
                assertEquals( "single day " +  ( i + 1), exptectdValue, output );
            }
                   
            // input / expected - a mixture day  of the week set it
            {
                String output = null;
                // Flags 1, 2 and 4 give labels 1, 2 and 4 joined by the separator in index order,
                // with nothing before the first label or after the last.
                output = 
                    DisplayFormatter.formatSelectedDaysOfWeek(
                            new boolean[] { false, true, true, false, true, false, false } ); // set 2nd, 3rd and 5th day

                assertEquals( "mixture of days",
                        expectedDaysOfWeek_HonoringFirstDayForLocale[1] 
                                + enumerationSeparator 
                                + expectedDaysOfWeek_HonoringFirstDayForLocale[2]
                                + enumerationSeparator 
                                + expectedDaysOfWeek_HonoringFirstDayForLocale[4], 
                        output );
            }

            // input / expected - a mixture day  of the week set it
            {
                String output = null;
                
                // With all flags set, all seven labels are expected in index order, giving six
                // separators.
                output = 
                    DisplayFormatter.formatSelectedDaysOfWeek(
                            new boolean[] { true, true, true, true, true, true, true } ); // set all the days
                
                assertEquals( "mixture of days",
                          expectedDaysOfWeek_HonoringFirstDayForLocale[0] 
                              + enumerationSeparator 
                              + expectedDaysOfWeek_HonoringFirstDayForLocale[1]
                              + enumerationSeparator 
                              + expectedDaysOfWeek_HonoringFirstDayForLocale[2] 
                              + enumerationSeparator 
                              + expectedDaysOfWeek_HonoringFirstDayForLocale[3] 
                              + enumerationSeparator 
                              + expectedDaysOfWeek_HonoringFirstDayForLocale[4] 
                              + enumerationSeparator 
                              + expectedDaysOfWeek_HonoringFirstDayForLocale[5]
                              + enumerationSeparator 
                              + expectedDaysOfWeek_HonoringFirstDayForLocale[6],               
                  output );                
                
            }

        } finally {
            lhState.reset();
        }
    }

    /**
     * Without a test_type system property, the suite holds only testFormatSelectedDaysOfWeek,
     * because the other two conditions are false once that test has been added. When the property
     * is set, the suite is replaced by whatever DestinyTestCase.getSpecificTestMethods builds for
     * this class.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
            TestSuite newSuite = new TestSuite();
            newSuite.addTest(new DisplayFormatterTest("testFormatSelectedDaysOfWeek"));
            if ( (testType != null ) || (newSuite == null) || newSuite.countTestCases() < 1 ) {
                newSuite = DestinyTestCase
                    .getSpecificTestMethods(DisplayFormatterTest.class);
            }
            return newSuite;
    }    
}
