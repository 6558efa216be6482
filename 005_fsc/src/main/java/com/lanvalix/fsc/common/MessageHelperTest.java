/*
 * Tests MessageHelper's enumeration formatting and its placeholder substitution.
 * fillInValueParameters takes a resource key, a template with placeholders written as {index} or
 * {index,type[,option]}, and varargs arguments. When something goes wrong, these tests expect a
 * returned text of the form "???" + key + "~|~" + message + "???" rather than an exception. The
 * locale-independent tests call it directly. The locale-sensitive tests loop over every
 * LOCALE_CONSTANTS entry twice, once with ARABIC and once with ENGLISH preferred, and compare the
 * output with the matching LocaleHelper formatter. Those loops change the shared LocaleHelper from
 * UserContext.getMyContextLocaleHelper(), so each iteration takes a TestLocaleHelperState snapshot
 * first and restores it in a finally block.
 */
package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test case for MessageHelper
 * 
 */
public class MessageHelperTest extends TestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	
	// This list of test constants is used by all of the tests in this test case.  Each test will be executed:
    // 1) Once for ARABIC use case
    // 2) Once for ENGLISH use case
    // 3) For each LOCALE in this list, each test will run both ARABIC and ENGLISH test cases
	private static final String[] LOCALE_CONSTANTS = new String[] {
                 // Arabic, Bahrain
                 // Arabic, Jordan
                 // Arabic, Kuwait
                 // Arabic, Lebanon
                 // Arabic, Oman
                 // Arabic, Qatar
                 // Arabic, Saudi Arabia
                 // Arabic, United Arab Emirates
                 // Arabic, Yemen Republic
			     "ar,BH, ",
			     "ar,JO, ",
			     "ar,KW, ",
			     "ar,LB, ",
			     "ar,OM, ",
			     "ar,QA, ",
			     "ar,SA, ",
			     "ar,AE, ",
			     "ar,YE, ",

                 // Catalan (Spain)
			     "ca,ES, ",

                 // Dutch (Belgium)
				 // Dutch (Netherlands)
			     "nl,BE, ",
			     "nl,NL, ",

                 // English (Australia)
			     // English (Canada)
			     // English (Ireland)
	             // English (United Kingdom)
			     // English (United States)
			     "en,AU, ",
			     "en,CA, ",
			     "en,IE, ",
			     "en,GB, ",
			     "en,US, ",

	             // Finnish (Finland)
			     "fi,FI, ",

	             // French (Belgium)
				 // French (Canada)
			     // French (France)
			     // French (Luxembourg)
			     "fr,BE, ",
			     "fr,CA, ",
			     "fr,FR, ",
			     "fr,LU, ",

	             // German (Austria)
				 // German (Germany)
			     // German (Luxembourg)
			     "de,AT, ",
			     "de,DE, ",
			     "de,LU, ",

			     // Italian (Italy)
			     "it,IT, ",

		         // Portuguese (Portugal)
			     "pt,PT, ",

			     // Spanish (Argentina)
			     // Spanish (Mexico)
			     // Spanish (Spain)
			     "es,AR, ",
			     "es,MX, ",
			     "es,ES, ",

		         // Turkish (Turkey)
			     "tr,TR, ",
    };
	
	/**
	 * Inner class that captures the LocaleHelper state and restores to the original state at the end of the test
	 */
	final static class TestLocaleHelperState
	{
		/**
		 * These four fields hold a snapshot of the shared LocaleHelper settings. Only the
		 * constructor writes them and only reset reads them, so one instance puts back exactly the
		 * state it saw when it was created.
		 */
		private LocaleHelper.PreferredLanguage originalPreferredLanguage;
		private String originalLocaleHelper_locale;
		private int originalSupportedLanguagesMask;
		/**
		 * The fine currency character code is captured even though set never changes it. Because
		 * reset always writes it back, whatever the code under test leaves in that setting is
		 * restored too.
		 */
		private String originalFineCurrencyCharacterCode;
		
		/**
		 * This must be constructed before set is called. Each impl method builds it outside its
		 * try block, so the snapshot records the settings left by the previous iteration's reset,
		 * not the values about to be applied.
		 */
		public TestLocaleHelperState(){
			// The helper is fetched from UserContext on every call rather than kept in a field, so
			// the constructor, set and reset each act on whatever instance that call returns at
			// the time.
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			this.originalPreferredLanguage = lh.getPreferredLangauge();
			this.originalLocaleHelper_locale = lh.getCurrentLocale();
			this.originalSupportedLanguagesMask = lh.getSupportedLanguagesMask();
			this.originalFineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode();
		}

		/**
		 * Applies the mask, the preferred language and the locale string, in that order, and
		 * leaves the fine currency code alone. Every caller in this class passes the mask 15 and
		 * one LOCALE_CONSTANTS entry such as "fr,CA, ", which goes to setCurrentLocale unchanged.
		 */
		public void set(int localeHelper_supportedLanguage_bitMask
				, LocaleHelper.PreferredLanguage preferredLanguage
				, String localeHelper_locale)
		{
			// Fetched again here, so the values land on the same helper that the formatters and
			// MessageHelper read through UserContext during the assertions.
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			lh.setSupportedLanguagesMask(localeHelper_supportedLanguage_bitMask);
			lh.setPreferredLanguage(preferredLanguage);
			lh.setCurrentLocale(localeHelper_locale);
		}
		
		/**
		 * Writes back all four captured values. Callers invoke it from finally, so a failed
		 * assertion under one locale does not leave the next loop iteration, or a later test
		 * method, running with that locale, language or mask.
		 */
		public void reset(){
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			lh.setPreferredLanguage(this.originalPreferredLanguage);
			lh.setCurrentLocale(this.originalLocaleHelper_locale);
			lh.setSupportedLanguagesMask(this.originalSupportedLanguagesMask);
			lh.setFineCurrencyCharacterCode(this.originalFineCurrencyCharacterCode);
		}
	}

	
	/**
	 * The standard JUnit 3 name constructor. The name picks which test method a given TestCase
	 * instance runs.
	 */
	public MessageHelperTest(String name) {
		super(name);
	}

	/**
	 * There is no shared fixture. LocaleHelper changes are made and undone inside each impl
	 * method, because every locale iteration needs its own snapshot and restore.
	 */
	@Override
	public void setUp() throws Exception
	{
	}

	/**
	 * Nothing is undone here; each impl method's finally block restores the LocaleHelper before
	 * the next iteration begins.
	 */
	@Override
	public void tearDown() throws Exception
	{
	}
	
    /**
     * Checks formatting of empty and single-element enumerations
     */
    public void testFormatEnumeration() throws Exception
    {
        // A one-element list, used to check that the List overload returns its lone element with
        // nothing added around it.
        List<String> l = new ArrayList<String>();
        l.add("test");
        // The raw ArrayList exercises the collection overload and the empty String array exercises
        // the array overload. Both are expected to give the empty string, not null.
        assertEquals("", MessageHelper.formatEnumeration(new ArrayList()));
        assertEquals("", MessageHelper.formatEnumeration(new String[] {}));
        // A single element comes back unchanged from both the array and the List overload, so no
        // separator or joining word is added when there is only one item.
        assertEquals("test", MessageHelper.formatEnumeration(new String[] {"test"}));
        assertEquals("test", MessageHelper.formatEnumeration(l));
    }
    
    /**
    * Does not require LocaleHelper state changes
    * @throws Exception
    */
   public void testFillInValueParameters_MangledTokensGenerateErrors() throws Exception{
	    final String KEY = "unittest_key";
	    
	    // An unterminated "{0" is reported as "At least one closing '}' not found". With KEY
	    // "unittest_key" the full expected result is "???unittest_key~|~At least one closing '}'
	    // not found???", and no part of the template or argument text appears in it.
	    assertEquals("malformed token should have generated an error"
                        ,"???" + KEY + "~|~At least one closing '}' not found???"
                        , MessageHelper.fillInValueParameters(KEY
                                                              , "{0"  // syntax missing closing curly brace
                                                              , "ABC" // simple string argument
                                                              )
                        );
        // A comma followed by nothing yields an empty format type, and the message quotes it as
        // ''. The brace is closed, so this is reported as a type problem rather than a syntax
        // problem.
        assertEquals("missing format specifier should have generated an error"
                        ,"???" + KEY + "~|~Unknown formatType ''???"
                        , MessageHelper.fillInValueParameters(KEY
                                                              , "{0,}" // missing format specifier
                                                              , "ABC"  // simple string argument
                                                              )
                        );
        // The spaces stop "{ 0 }" from being recognised as a placeholder. The single argument
        // "ABC" therefore has no slot, and the error is "Too many arguments" rather than a parse
        // error.
        assertEquals("improper syntax should have generated an error"
                        ,"???" + KEY + "~|~Too many arguments???"
                        , MessageHelper.fillInValueParameters(KEY
                                                              , "{ 0 }" // extra space inside the curly braces should behave like a wrong token
                                                              , "ABC"   // simple string argument
                                                              )
                        );
        // "[0] 1}" has no opening brace, so no placeholder is found and both "XYZ" and "DEF" are
        // surplus. The stray '}' on its own does not trigger the closing-brace error.
        assertEquals("malformed token should have generated an error"
                        ,"???" + KEY + "~|~Too many arguments???"
                        , MessageHelper.fillInValueParameters(KEY
                                                              , "[0] 1}" // missing left curly brace
                                                              , "XYZ"
                                                              , "DEF"
                                                              )
                        );
        // Adding a type does not change the outcome. The unterminated "{0,number" gives the same
        // closing-brace message as "{0", even though 456L is a Long that a number placeholder
        // would accept.
        assertEquals("malformed token should have generated an error"
                        ,"???" + KEY + "~|~At least one closing '}' not found???"
                        , MessageHelper.fillInValueParameters(KEY
                                                              , "{0,number" // missing right curly brace
                                                              , 456L
                                                              )
                        );
    }
   
   
   /**
    * Does not require LocaleHelper state changes
    * @throws Exception
    */
    public void testFillInValueParameters_OrderOfParameters() throws Exception{
        final String KEY = "unittest_IHaveNCats";
        
        // The first part of a placeholder is the argument index. "{0,number}" needs a Long, which
        // is why the argument is written 2L and not 2.
        assertEquals("sequential increasing"
                     , "I have 2 cats."
                     , MessageHelper.fillInValueParameters(KEY
                                                           , "I have {0,number} {1}." // The first parameter is a number
                                                           , 2L                       // long parameter
                                                           , "cats"                   // simple string parameter
                                                           )
                     );
        // Swapping both the indices and the argument order gives the same sentence. This shows
        // that placeholders are matched to arguments by index, not by where they appear in the
        // template.
        assertEquals("sequential decreasing"
                     , "I have 2 cats."
                     , MessageHelper.fillInValueParameters(KEY
                                                           , "I have {1,number} {0}."
                                                           , "cats"
                                                           , 2L
                                                           )
                     );
        assertEquals("jumbled order"
                     , "I have 2 cats."
                     , MessageHelper.fillInValueParameters(KEY
                                                           , "{1} {3} {0,number} {2}."
                                                           , 2L
                                                           , "I"
                                                           , "cats"
                                                           , "have"
                                                           )
                     );
    }
    
   
   /**
    * Does not require LocaleHelper state changes
    * @throws Exception
    */
    public void testFillInValueParameters_WrongTypesGenerateErrors() throws Exception {
        // A placeholder with no type is the 'string' type and accepts only String. 0L is a Long,
        // so the message names java.lang.String. The expected result is the error text alone, not
        // the template with the placeholder kept.
        assertEquals("wrong type for 'string' should be left as-is"
                        ,"???string_key~|~'string' can only accept java.lang.String???"
                        , MessageHelper.fillInValueParameters("string_key"
                                                               , "{0}"   // Simple String placeholder
                                                               , 0L      // number was incorrectly used
                                                               )
                        );
        // 'number' accepts only java.lang.Long, so the String "ABC" is refused with a message
        // naming that class.
        assertEquals("wrong type for 'number' should be left as-is"
                        ,"???number_key~|~'number' can only accept java.lang.Long???"
                        , MessageHelper.fillInValueParameters("number_key"
                                                               , "{0,number}" // the type of the placeholder is 'number'
                                                               , "ABC"        // a String was incorrectly used 
                                                               )
                        );
        // A well-formed "{0,double,2}" still refuses the Long 123L. Only java.lang.Double is
        // accepted, and the long is not widened.
        assertEquals("wrong type for 'double' should be left as-is"
                        ,"???double_key~|~'double' can only accept java.lang.Double???"
                        , MessageHelper.fillInValueParameters("double_key"
                                                               , "{0,double,2}" // the type of the placeholder is 'double'
                                                               , 123L           // a long was incorrectly used 
                                                               )
                        );
        
        // The four date and time types share one rule: the argument must be a java.sql.Timestamp
        // or a java.util.Date. Timestamp is a subclass of Date, and both are named in the message.
        assertEquals("wrong type for 'time' should be left as-is"
                        ,"???time_key~|~'time' can only accept java.sql.Timestamp and java.util.Date???"
                        , MessageHelper.fillInValueParameters("time_key"
                                                               , "{0,time}" // the type of the placeholder is 'time'
                                                               , "XYZ"      // a String was incorrectly used 
                                                               )
                        );
        // The literal 3.14 autoboxes to Double, which 'date' refuses.
        assertEquals("wrong type for 'date' should be left as-is"
                        ,"???date_key~|~'date' can only accept java.sql.Timestamp and java.util.Date???"
                        , MessageHelper.fillInValueParameters("date_key"
                                                               , "{0,date}" // the type of the placeholder is 'date'
                                                               , 3.14       // a Double was incorrectly used
                                                               )
                        );
        // The literal 42 autoboxes to Integer, which 'datetime' refuses with the same
        // Timestamp-or-Date message.
        assertEquals("wrong type for 'datetime' should be left as-is"
                        ,"???datetime_key~|~'datetime' can only accept java.sql.Timestamp and java.util.Date???"
                        , MessageHelper.fillInValueParameters("datetime_key"
                                                               , "{0,datetime}"  // the type of the placeholder is 'datetime'
                                                               , 42              // a number was incorrectly used
                                                               )
                        );
        // 'datetimezone' follows the same Timestamp-or-Date rule as 'time', 'date' and 'datetime'.
        // Each message starts with the placeholder's own type name.
        assertEquals("wrong type for 'datetimezone' should be left as-is"
                        ,"???datetimezone_key~|~'datetimezone' can only accept java.sql.Timestamp and java.util.Date???"
                        , MessageHelper.fillInValueParameters("datetimezone_key"
                                                               , "{0,datetimezone}"  // the type of the placeholder is 'datetimezone'
                                                               , "DEF"               // a String was incorrectly used
                                                               )
                        );
        // 'percentage' takes a java.lang.Double, as 'double' does, so the Long 78L is refused.
        assertEquals("wrong type for 'percentage' should be left as-is"
                        ,"???percentage_key~|~'percentage' can only accept java.lang.Double???"
                        , MessageHelper.fillInValueParameters("percentage_key"
                                                               , "{0,percentage}" // the type of the placeholder is 'percentage'
                                                               , 78L              // number was incorrectly used
                                                               )
                        );
        // All three currency types require a com.lanvalix.fsc.common.CurrencyValue, so a bare
        // Double amount such as 78.82 is refused.
        assertEquals("wrong type for 'currency' should be left as-is"
                        ,"???currency_key~|~'currency' can only accept com.lanvalix.fsc.common.CurrencyValue???"
                        , MessageHelper.fillInValueParameters("currency_key"
                                                                , "{0,currency}" // the type of the placeholder is 'currency'
                                                                , 78.82          // a Double was incorrectly used instead of a CurrencyValue
                                                                )
                         );
        // A negative Double is refused in the same way. The sign plays no part in the type check
        // for 'absolutecurrency'.
        assertEquals("wrong type for 'absolutecurrency' should be left as-is"
                        ,"???absolutecurrency_key~|~'absolutecurrency' can only accept com.lanvalix.fsc.common.CurrencyValue???"
                        , MessageHelper.fillInValueParameters("absolutecurrency_key"
                                                                , "{0,absolutecurrency}" // the type of the placeholder is 'absolutecurrency'
                                                                , -123.45                // a Double was incorrectly used instead of a CurrencyValue
                                                                )
                         );
        // Even the String "0" is refused, so a textual zero is not treated like a zero
        // CurrencyValue by 'blankcurrency'.
        assertEquals("wrong type for 'blankcurrency' should be left as-is"
                        ,"???blankcurrency_key~|~'blankcurrency' can only accept com.lanvalix.fsc.common.CurrencyValue???"
                        , MessageHelper.fillInValueParameters("blankcurrency_key"
                                                                , "{0,blankcurrency}" // the type of the placeholder is 'blankcurrency'
                                                                , "0"                 // a string was incorrectly used instead of a CurrencyValue
                                                                )
                         );
    }
    
    
    /**
     * Does not require LocaleHelper state changes
     * @throws Exception
     */
     public void testFillInValueParameters_UnknownTypesGenerateError() throws Exception{
         // Type names outside the known set are echoed back in the message exactly as written,
         // here 'float', whatever argument accompanies them.
         final String KEY = "unittest_key";
         assertEquals("unknown type 'float' should have generated an error"
                         ,"???" + KEY + "~|~Unknown formatType 'float'???"
                         , MessageHelper.fillInValueParameters(KEY
                                                               , "{0,float}"
                                                               , Float.valueOf(0.0f)
                                                               )
                         );
    
         // The argument's class makes no difference. Passing this test instance still gives only
         // the unknown-type message, quoting "messagehelpertest" in the case written in the
         // template.
         assertEquals("unknown type 'messagehelpertest' should have generated an error"
                         ,"???" + KEY + "~|~Unknown formatType 'messagehelpertest'???"
                         , MessageHelper.fillInValueParameters(KEY
                                                               , "{0,messagehelpertest}"
                                                               , this
                                                               )
                         );
         // A String argument, which would suit a plain placeholder, does not avoid the error; the
         // unknown type 'bogus' alone decides the result.
         assertEquals("unknown type 'bogus' should have generated an error"
                         ,"???" + KEY + "~|~Unknown formatType 'bogus'???"
                         , MessageHelper.fillInValueParameters(KEY
                                                               , "{0,bogus}"
                                                               , "DEF"
                                                               )
                         );
     }
     
     
     /**
      * Does not require LocaleHelper state changes
      * @throws Exception
      */
      public void testFillInValueParameters_NotEnoughtParametersGeneratesError() throws Exception{
          final String KEY = "unittest_key";
          // There are four placeholders but only three arguments, so {3} has no value. The call
          // returns the "Not all placeholders were filled in" message instead of partial text.
          assertEquals("too few parameters should have generated an error"
                          ,"???" + KEY + "~|~Not all placeholders were filled in???"
                          , MessageHelper.fillInValueParameters(KEY
                                                                , "{0} quick {1} fox {2} over the {3} dog"
                                                                , "The"
                                                                , "brown"
                                                                , "jumps"	    // missing a word for parameter #3
                                                                )
                          );
          // The second count {1,number} has no argument. The message is the same one given for
          // plain string placeholders.
          assertEquals("too few parameters should have generated an error"
                          ,"???" + KEY + "~|~Not all placeholders were filled in???"
                          , MessageHelper.fillInValueParameters(KEY
                                                                , "First Count: {0,number} | Second Count: {1,number}"
                                                                , 123L	                  // missing a parameter for #1
                                                                )
                          );
          // The cast passes a null varargs array, not a one-element array holding null. The call
          // is expected to treat this as no arguments and return the unfilled-placeholder message
          // rather than throw.
          assertEquals("too few parameters should have generated an error"
                          ,"???" + KEY + "~|~Not all placeholders were filled in???"
                          , MessageHelper.fillInValueParameters(KEY
                                                                , "Count: {0,number}"
                                                                , (Object[])null	  // missing parameter #0
                                                                )
                          );
      }

      
      /**
       * Does not require LocaleHelper state changes
       * @throws Exception
       */
       public void testFillInValueParameters_DoesNotGenerateErrorWhenValueContainsCurlyBrace() throws Exception{
           final String KEY = "unittest_key";
           final String VALUE = "Legal character: {0}";
           
           // Argument text is inserted verbatim. A lone "{" in a value neither starts a new
           // placeholder nor triggers the closing-brace error.
           assertEquals("value should be allowed to contain a curly brace"
                           ,"Legal character: {"
                           , MessageHelper.fillInValueParameters(KEY        // resource key
                                                                 , VALUE    // basic value
                                                                 , "{"      // good thing there is no escaping happening with this parameter, otherwise it would be left out!
                                                                 )
                           );
           // Likewise, a lone "}" in an argument is copied into the output unchanged.
           assertEquals("value should be allowed to contain a curly brace"
                           ,"Legal character: }"
                           , MessageHelper.fillInValueParameters(KEY        // resource key
                                                                 , VALUE    // basic value
                                                                 , "}"      // good thing there is no escaping happening with this parameter, otherwise it would be left out!
                                                                 )
                           );
       }

       
       /**
        * Does not require LocaleHelper state changes
        * @throws Exception
        */
        public void testFillInValueParameters_MultipleErrorsReportsFirstOneFound() throws Exception{
            final String KEY = "unittest_key";
            // Only one error block is produced. With "ABC" for {0} and nothing for {1,number}, the
            // result is a single "???...???" with the unfilled-placeholder message, not one block
            // per problem and not "ABC" followed by an error.
            assertEquals("should report first error only"
                            ,"???" + KEY + "~|~Not all placeholders were filled in???"
                            , MessageHelper.fillInValueParameters(KEY
                                                                  , "string: {0} number: {1,number}" // two placeholders
                                                                  , "ABC"                            // there is no parameter for the second placeholder
                                                                  )
                            );
        }

       
    /**
     * Does not require LocaleHelper state changes
     * @throws Exception
     */
     public void testFillInValueParameters_GeneratesError() throws Exception{
         final String KEY = "unittest_key";
         // Seven arguments are given for two placeholders. Surplus arguments turn the whole result
         // into the "Too many arguments" message rather than being dropped.
         assertEquals("extra parameters should have generated an error"
                         ,"???" + KEY + "~|~Too many arguments???"
                         , MessageHelper.fillInValueParameters(KEY
                                                               , "{0} quick {1} fox"	// only 2 placeholders to fill in
                                                               , "The"
                                                               , "brown"
                                                               , "jumps"	// there are extra parameters
                                                               , "over"
                                                               , "the"
                                                               , "lazy"
                                                               , "dog"
                                                               )
                         );
    
         // The same rule applies to typed placeholders: 456L has no {1,number} to fill.
         assertEquals("extra parameters should have generated an error"
                         ,"???" + KEY + "~|~Too many arguments???"
                         , MessageHelper.fillInValueParameters(KEY
                                                               , "Count: {0,number}" // only 1 placeholder to fill in
                                                               , 123L                // there is an extra parameter
                                                               , 456L
                                                               )
                         );
     }


     /**
      * Does not require LocaleHelper state changes
      * @throws Exception
      */
      public void testFillInValueParameters_AvoidsValueAsPlaceholderIssue() throws Exception{
          final String KEY = "unittest_key";

          // ensure that the parameters substitution does not insert data after a placeholder has been accounted for
          // this is a problem because some parameter values will look like placeholders (like "{1}")
          // but those should not be treated as placeholders
          assertEquals("should insert both values"
                          ,"one: {1} two: {2}"	// only 2 placeholders to fill in
                          , MessageHelper.fillInValueParameters("unittest_key"
                                                                , "one: {0} two: {1}"
                                                                , "{1}"
                                                                , "{2}"
                                                                )
                          );
      }
      
	/**
	 * Runs the String checks under all 31 LOCALE_CONSTANTS entries, first with ARABIC and then
	 * with ENGLISH preferred, making 62 calls in total. Every locale-driven test method below
	 * follows this same two-pass pattern.
	 */
	public void testFillInValueParameters_String() throws Exception
	{
		for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
			impl_testFillInValueParameters_String(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
		}
		for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
			impl_testFillInValueParameters_String(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
		}
	}
	
	/**
	 * Plain string placeholders are expected to give identical text in every locale and language,
	 * so these assertions use literal expected strings instead of a LocaleHelper formatter.
	 */
	private void impl_testFillInValueParameters_String(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        // Created before the try, so the snapshot already exists when finally runs. If
        // construction threw, the settings would not yet have been changed, so there would be
        // nothing to restore.
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final String KEY = "unittest_key";

		try{
			// This is a quick test to ensure that the LocaleHelper global settings don't cause a disruption in the behavior
			lhState.set(15, preferredLanguage, localeHelper_locale);

			// An empty String argument is valid and simply yields an empty result. This differs
			// from a missing argument, which gives the unfilled-placeholder message.
			assertEquals("empty string"
						,""
						, MessageHelper.fillInValueParameters("unittest_key", "{0}", "")
						);
			// The Long is refused for a plain placeholder under every locale, and the message text
			// itself is not localized.
			assertEquals("non-String object"
						,"???unittest_key~|~'string' can only accept java.lang.String???"
						, MessageHelper.fillInValueParameters("unittest_key", "{0}", 123L)
						);
			assertEquals("single substitution"
						, "ABC"
						, MessageHelper.fillInValueParameters("unittest_key", "{0}", "ABC")
						);
			assertEquals("multiple substitution"
						, "The quick brown fox."
						, MessageHelper.fillInValueParameters("unittest_key", "The {0} brown {1}.", "quick", "fox")
						);
			assertEquals("substitution at start"
						, "Help me!"
						, MessageHelper.fillInValueParameters("unittest_key", "{0} me!", "Help")
						);
			assertEquals("substitution at end"
						, "Languages are complex"
						, MessageHelper.fillInValueParameters("unittest_key", "Languages are {0}", "complex")
						);
			// A repeated {0} does not reuse the single argument for each occurrence. With one
			// argument, the later occurrences stay unfilled and the call reports that.
			assertEquals("multiple occurances with single argument leads to 'not all placeholders filled in'"
                        ,"???unittest_key~|~Not all placeholders were filled in???"
                        , MessageHelper.fillInValueParameters("unittest_key"
                        										, "{0} {0} {0}"
                        										, "one"
                        										)
                        );
			// With three arguments, only index 0 is ever referenced, so the arguments at indices 1
			// and 2 are surplus and the call reports too many arguments.
			assertEquals("multiple occurances with matching arguments leads to 'too many arguments'"
                        ,"???unittest_key~|~Too many arguments???"
                        , MessageHelper.fillInValueParameters("unittest_key"
                        										, "{0} {0} {0}"
                        										, "one", "two", "three"
                        										)
                        );
			// The source escapes give two non-ASCII characters. They are passed in and expected
			// back unchanged, with no escaping or re-encoding by the substitution.
			assertEquals("Unicode"
			            , "Test of Unicode: " + "\u00FD\u015F" // HTML string escape equivalent = "&#253;&#351;"
			            , MessageHelper.fillInValueParameters("unittest_key"
			                                                  , "Test of Unicode: {0}"
			                                                  , "\u00FD\u015F"
			                                                  )
			            );
		}finally{
			// This runs even when an assertion above fails, so the next locale in the loop, and
			// any later test, starts from the settings captured by lhState.
			lhState.reset();
		}
	}
	
	
    /**
     * The same two-pass locale loop, here for 'number' placeholders.
     */
    public void testFillInValueParameters_Number() throws Exception
    {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Number(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Number(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }
    
    /**
     * The expected texts come from the same LocaleHelper the placeholder uses. This checks that
     * 'number' produces exactly what formatNumber(long) gives under the current locale, not any
     * fixed digits or grouping.
     */
    private void impl_testFillInValueParameters_Number(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final String KEY = "unittest_key";

        try{
            lhState.set(15, preferredLanguage, localeHelper_locale);

            // Fetched after set, so its formatters already reflect the locale and preferred
            // language being tested.
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            
            // Whatever formatNumber(1000L) returns for this locale is what "{0,number}" must
            // produce, character for character.
            assertEquals("single substitution"
                        , lh.formatNumber(1000L)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,number}", 1000L)
                        );
            // The int literal 1000 autoboxes to Integer, which 'number' refuses even though the
            // value would fit in a Long.
            assertEquals("wrong type"
                        ,"???unittest_key~|~'number' can only accept java.lang.Long???"
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,number}", 1000)
                        );
            // The two arguments are the int range limits written as Long literals, so one template
            // checks both signs at the edges of the int range.
            assertEquals("multiple substitution"
                        , "positive: " + lh.formatNumber(2147483647L) + " negative: " + lh.formatNumber(-2147483648L)
                        , MessageHelper.fillInValueParameters("unittest_key", "positive: {0,number} negative: {1,number}", 2147483647L, -2147483648L)
                        );
        }finally{
            lhState.reset();
        }
    }
    
	
    /**
     * The same two-pass locale loop, for 'percentage' placeholders.
     */
    public void testFormatMessageWithParameters_Percentage() throws Exception {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Percentage(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Percentage(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }

    /**
     * The percentage placeholder is expected to give exactly what formatPercentage(Double) returns
     * for the active locale and language.
     */
    private void impl_testFillInValueParameters_Percentage(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception 
    {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final String KEY = "unittest_key";
        
        try{
            lhState.set(15, preferredLanguage, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            assertEquals("single substitution"
                        , lh.formatPercentage(56.011)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,percentage}", 56.011)
                        );
            // Integer 1000 fails because 'percentage' accepts only Double, in every locale.
            assertEquals("wrong type"
                        ,"???unittest_key~|~'percentage' can only accept java.lang.Double???"
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,percentage}", 1000)
                        );
            assertEquals("multiple substitution"
                        , "positive: " + lh.formatPercentage(-67.985) + " negative: " + lh.formatPercentage(20.085)
                        , MessageHelper.fillInValueParameters("unittest_key", "positive: {0,percentage} negative: {1,percentage}", -67.985, 20.084)
                        );
        }finally{
            lhState.reset();
        }
    }
    
    /**
     * The same two-pass locale loop, for 'double' placeholders.
     */
    public void testFormatMessageWithParameters_Double() throws Exception {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Double(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Double(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }

    /**
     * A 'double' placeholder carries a precision as its third part. Each one is expected to equal
     * formatNumber(value, precision) under the active locale.
     */
    private void impl_testFillInValueParameters_Double(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final String KEY = "unittest_key";
        
        try{
            lhState.set(15, preferredLanguage, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            // "{0,double,2}" maps to formatNumber(56.011, 2); the precision from the template
            // becomes the formatter's second argument.
            assertEquals("single substitution"
                        , lh.formatNumber(56.011, 2)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,double,2}", 56.011)
                        );
            // Without the third part, the call returns the missing-precision message instead of
            // choosing a default precision.
            assertEquals("missing precision embeds localization error"
                        ,"???unittest_key~|~Missing precision specifer for 'double' placeholder???"
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,double}", 56.011)
                        );
            // A non-numeric precision such as "F" gives a separate invalid-precision message,
            // distinct from the missing case.
            assertEquals("malformed precision embeds localization error"
                        ,"???unittest_key~|~Invalid precision specifer for 'double' placeholder???"
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,double,F}", 56.011)
                        );
            // Each placeholder uses its own precision: index 0 with 0, index 1 with 3, index 2
            // with 1 and index 3 with 2. This checks that precisions are kept per placeholder
            // within a single template.
            assertEquals("multiple substitution"
                        , "precision 0: " + lh.formatNumber(-68.985, 0) 
                            + " precision 3: " + lh.formatNumber(20.086, 3)
                            + " precision 1: " + lh.formatNumber(20.085, 1)
                            + " precision 2: " + lh.formatNumber(20.084, 2)
                        , MessageHelper.fillInValueParameters("unittest_key", "precision 0: {0,double,0} precision 3: {1,double,3} precision 1: {2,double,1} precision 2: {3,double,2}"
                                                              , -68.985, 20.086, 20.085, 20.084)
                        );
        }finally{
            lhState.reset();
        }
    }
    
    
    
    /**
     * The same two-pass locale loop, for 'time' placeholders.
     */
    public void testFormatMessageWithParameters_Time() throws Exception {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Time(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Time(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }

    /**
     * Checks that 'time' accepts both Timestamp and Date and renders each exactly as formatTime
     * does for the active locale.
     */
    private void impl_testFillInValueParameters_Time(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        // The instants are computed before the locale is changed; only their rendering depends on
        // the locale.
        final Timestamp TIMESTAMP_NOW = TimestampHelper.getNow();
        final Timestamp TIMESTAMP_LAST_WEEK = TimestampHelper.addDaysToNow(-7);
        final Timestamp TIMESTAMP_NEXT_WEEK = TimestampHelper.addDaysToNow(+7);
        // Each Date is built from the matching Timestamp's milliseconds, so both forms hold the
        // same instant and the Date assertions mirror the Timestamp ones.
        final Date DATE_NOW = new Date(TIMESTAMP_NOW.getTime());
        final Date DATE_LAST_WEEK = new Date(TIMESTAMP_LAST_WEEK.getTime());
        final Date DATE_NEXT_WEEK = new Date(TIMESTAMP_NEXT_WEEK.getTime());
        final String KEY = "unittest_key";
        
        try{
            lhState.set(15, preferredLanguage, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            // The expected side formats the same instant, so the assertion does not depend on the
            // clock value itself, only on both sides seeing the same value.
            assertEquals("single substitution (timestamp)"
                        , lh.formatTime(TIMESTAMP_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,time}", TIMESTAMP_NOW)
                        );
            // Last week and next week place values on either side of now within one template, each
            // expected to use formatTime independently.
            assertEquals("multiple substitution (timestamp)"
                        , "last week: " + lh.formatTime(TIMESTAMP_LAST_WEEK) + " next week: " + lh.formatTime(TIMESTAMP_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,time} next week: {1,time}", TIMESTAMP_LAST_WEEK, TIMESTAMP_NEXT_WEEK)
                        );
            assertEquals("single substitution (date)"
                        , lh.formatTime(DATE_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,time}", DATE_NOW)
                        );
            assertEquals("multiple substitution (date)"
                        , "last week: " + lh.formatTime(DATE_LAST_WEEK) + " next week: " + lh.formatTime(DATE_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,time} next week: {1,time}", DATE_LAST_WEEK, DATE_NEXT_WEEK)
                        );
        }finally{
            lhState.reset();
        }
    }
    
    
    /**
     * The same two-pass locale loop, for 'date' placeholders.
     */
    public void testFormatMessageWithParameters_Date() throws Exception {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Date(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Date(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }

    /**
     * Mirrors the time test, but 'date' must match formatDate for both Timestamp and Date
     * arguments.
     */
    private void impl_testFillInValueParameters_Date(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final Timestamp TIMESTAMP_NOW = TimestampHelper.getNow();
        final Timestamp TIMESTAMP_LAST_WEEK = TimestampHelper.addDaysToNow(-7);
        final Timestamp TIMESTAMP_NEXT_WEEK = TimestampHelper.addDaysToNow(+7);
        final Date DATE_NOW = new Date(TIMESTAMP_NOW.getTime());
        final Date DATE_LAST_WEEK = new Date(TIMESTAMP_LAST_WEEK.getTime());
        final Date DATE_NEXT_WEEK = new Date(TIMESTAMP_NEXT_WEEK.getTime());
        final String KEY = "unittest_key";
        
        try{
            lhState.set(15, preferredLanguage, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            assertEquals("single substitution (timestamp)"
                        , lh.formatDate(TIMESTAMP_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,date}", TIMESTAMP_NOW)
                        );
            assertEquals("multiple substitution (timestamp)"
                        , "last week: " + lh.formatDate(TIMESTAMP_LAST_WEEK) + " next week: " + lh.formatDate(TIMESTAMP_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,date} next week: {1,date}", TIMESTAMP_LAST_WEEK, TIMESTAMP_NEXT_WEEK)
                        );
            assertEquals("single substitution (date)"
                        , lh.formatDate(DATE_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,date}", DATE_NOW)
                        );
            assertEquals("multiple substitution (date)"
                        , "last week: " + lh.formatDate(DATE_LAST_WEEK) + " next week: " + lh.formatDate(DATE_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,date} next week: {1,date}", DATE_LAST_WEEK, DATE_NEXT_WEEK)
                        );
        }finally{
            lhState.reset();
        }
    }

    
    /**
     * The same two-pass locale loop, for 'datetime' placeholders.
     */
    public void testFormatMessageWithParameters_DateTime() throws Exception {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_DateTime(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_DateTime(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }

    /**
     * Mirrors the time test, with 'datetime' expected to match formatDateAndTime for both argument
     * types.
     */
    private void impl_testFillInValueParameters_DateTime(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final Timestamp TIMESTAMP_NOW = TimestampHelper.getNow();
        final Timestamp TIMESTAMP_LAST_WEEK = TimestampHelper.addDaysToNow(-7);
        final Timestamp TIMESTAMP_NEXT_WEEK = TimestampHelper.addDaysToNow(+7);
        final Date DATE_NOW = new Date(TIMESTAMP_NOW.getTime());
        final Date DATE_LAST_WEEK = new Date(TIMESTAMP_LAST_WEEK.getTime());
        final Date DATE_NEXT_WEEK = new Date(TIMESTAMP_NEXT_WEEK.getTime());
        final String KEY = "unittest_key";
        
        try{
            lhState.set(15, preferredLanguage, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            assertEquals("single substitution (timestamp)"
                        , lh.formatDateAndTime(TIMESTAMP_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,datetime}", TIMESTAMP_NOW)
                        );
            assertEquals("multiple substitution (timestamp)"
                        , "last week: " + lh.formatDateAndTime(TIMESTAMP_LAST_WEEK) + " next week: " + lh.formatDateAndTime(TIMESTAMP_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,datetime} next week: {1,datetime}", TIMESTAMP_LAST_WEEK, TIMESTAMP_NEXT_WEEK)
                        );
            assertEquals("single substitution (date)"
                        , lh.formatDateAndTime(DATE_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,datetime}", DATE_NOW)
                        );
            assertEquals("multiple substitution (date)"
                        , "last week: " + lh.formatDateAndTime(DATE_LAST_WEEK) + " next week: " + lh.formatDateAndTime(DATE_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,datetime} next week: {1,datetime}", DATE_LAST_WEEK, DATE_NEXT_WEEK)
                        );
        }finally{
            lhState.reset();
        }
    }
    
    
    /**
     * The same two-pass locale loop, for 'datetimezone' placeholders.
     */
    public void testFormatMessageWithParameters_DateTimeZone() throws Exception {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_DateTimeZone(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_DateTimeZone(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }

    /**
     * Mirrors the time test, with 'datetimezone' expected to match formatDateAndTimeWithTimeZone
     * for both Timestamp and Date.
     */
    private void impl_testFillInValueParameters_DateTimeZone(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final Timestamp TIMESTAMP_NOW = TimestampHelper.getNow();
        final Timestamp TIMESTAMP_LAST_WEEK = TimestampHelper.addDaysToNow(-7);
        final Timestamp TIMESTAMP_NEXT_WEEK = TimestampHelper.addDaysToNow(+7);
        final Date DATE_NOW = new Date(TIMESTAMP_NOW.getTime());
        final Date DATE_LAST_WEEK = new Date(TIMESTAMP_LAST_WEEK.getTime());
        final Date DATE_NEXT_WEEK = new Date(TIMESTAMP_NEXT_WEEK.getTime());
        final String KEY = "unittest_key";
        
        try{
            lhState.set(15, preferredLanguage, localeHelper_locale);

            LocaleHelper lh = UserContext.getMyContextLocaleHelper();

            assertEquals("single substitution (timestamp)"
                        , lh.formatDateAndTimeWithTimeZone(TIMESTAMP_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,datetimezone}", TIMESTAMP_NOW)
                        );
            assertEquals("multiple substitution (timestamp)"
                        , "last week: " + lh.formatDateAndTimeWithTimeZone(TIMESTAMP_LAST_WEEK) + " next week: " + lh.formatDateAndTimeWithTimeZone(TIMESTAMP_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,datetimezone} next week: {1,datetimezone}", TIMESTAMP_LAST_WEEK, TIMESTAMP_NEXT_WEEK)
                        );
            assertEquals("single substitution (date)"
                        , lh.formatDateAndTimeWithTimeZone(DATE_NOW)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,datetimezone}", DATE_NOW)
                        );
            assertEquals("multiple substitution (date)"
                        , "last week: " + lh.formatDateAndTimeWithTimeZone(DATE_LAST_WEEK) + " next week: " + lh.formatDateAndTimeWithTimeZone(DATE_NEXT_WEEK)
                        , MessageHelper.fillInValueParameters("unittest_key", "last week: {0,datetimezone} next week: {1,datetimezone}", DATE_LAST_WEEK, DATE_NEXT_WEEK)
                        );
        }finally{
            lhState.reset();
        }
    }
    
     
    /**
     * The same two-pass locale loop, for 'currency' placeholders.
     */
    public void testFormatMessageWithParameters_Currency() throws Exception {
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Currency(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
        }
        for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
            impl_testFillInValueParameters_Currency(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
        }
    }

    /**
     * 'currency' output is expected to equal formatCurrency(value, 0) for every character code in
     * the supported-currencies map, under each locale and language.
     */
    private void impl_testFillInValueParameters_Currency(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        final String KEY = "unittest_key";
        
        try {
            lhState.set(15, preferredLanguage, localeHelper_locale);
        
            // Only the map's keys, the character codes, are used; its Integer values play no part
            // in these checks.
            Map<String,Integer> supportedCurrenciesMap = CurrencyValue.getSupportedCurrencies_UNIT_TESTS_ONLY();
            Set<String> supportedCharacterCodes = supportedCurrenciesMap.keySet();
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            
            // Option 0 is the formatCurrency option that the assertions below pair with the
            // 'currency' placeholder.
            final int CURRENCY_OPTION = 0;
            for(String characterCode : supportedCharacterCodes){
                // A zero amount for each code. CurrencyValue is built from a long amount and the
                // character code.
                CurrencyValue cv_zero = new CurrencyValue(0L,characterCode);
                assertEquals("single substitution"
                        , lh.formatCurrency(cv_zero, 0)
                        , MessageHelper.fillInValueParameters("unittest_key", "{0,currency}", cv_zero)
                        );
    
                // Integer.MIN_VALUE and MAX_VALUE are widened to long, giving amounts of
                // -2147483648 and 2147483647, and both are checked in one template.
                CurrencyValue cv_min = new CurrencyValue((long) Integer.MIN_VALUE, characterCode);
                CurrencyValue cv_max = new CurrencyValue((long) Integer.MAX_VALUE, characterCode);
                assertEquals("multiple substitution"
                        , "min: " + lh.formatCurrency(cv_min, 0) + " max: " + lh.formatCurrency(cv_max, 0)
                        , MessageHelper.fillInValueParameters("unittest_key", "min: {0,currency} max: {1,currency}", cv_min, cv_max)
                        );
            }
        }finally{
            lhState.reset();
        }
    }
    
    
   /**
    * The same two-pass locale loop, for 'absolutecurrency' placeholders.
    */
   public void testFormatMessageWithParameters_AbsoluteCurrency() throws Exception {
       for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
           impl_testFillInValueParameters_AbsoluteCurrency(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
       }
       for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
           impl_testFillInValueParameters_AbsoluteCurrency(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
       }
   }

   /**
    * 'absolutecurrency' must equal formatCurrency(value, 2), the option held in CURRENCY_OPTION,
    * for every supported code.
    */
   private void impl_testFillInValueParameters_AbsoluteCurrency(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
       final TestLocaleHelperState lhState = new TestLocaleHelperState();
       final String KEY = "unittest_key";
       
       try {
           lhState.set(15, preferredLanguage, localeHelper_locale);

           LocaleHelper lh = UserContext.getMyContextLocaleHelper();

           final int CURRENCY_OPTION = 2;
           Map<String,Integer> supportedCurrenciesMap = CurrencyValue.getSupportedCurrencies_UNIT_TESTS_ONLY();
           Set<String> supportedCharacterCodes = supportedCurrenciesMap.keySet();
           for(String characterCode : supportedCharacterCodes){
               CurrencyValue cv_zero = new CurrencyValue(0L,characterCode);
               assertEquals("single substitution"
                       , lh.formatCurrency(cv_zero, CURRENCY_OPTION)
                       , MessageHelper.fillInValueParameters("unittest_key", "{0,absolutecurrency}", cv_zero)
                       );

               // The negative minimum is included so that whatever option 2 does with the sign is
               // compared against the placeholder's output.
               CurrencyValue cv_min = new CurrencyValue((long) Integer.MIN_VALUE, characterCode);
               CurrencyValue cv_max = new CurrencyValue((long) Integer.MAX_VALUE, characterCode);
               assertEquals("multiple substitution"
                       , "min: " + lh.formatCurrency(cv_min, CURRENCY_OPTION) + " max: " + lh.formatCurrency(cv_max, CURRENCY_OPTION)
                       , MessageHelper.fillInValueParameters("unittest_key", "min: {0,absolutecurrency} max: {1,absolutecurrency}", cv_min, cv_max)
                       );
           }
       }finally{
           lhState.reset();
       }
   }
   
   
   /**
    * The same two-pass locale loop, for 'blankcurrency' placeholders.
    */
   public void testFormatMessageWithParameters_BlankCurrency() throws Exception {
       for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
           impl_testFillInValueParameters_BlankCurrency(LocaleHelper.PreferredLanguage.ARABIC, LOCALE_CONSTANTS[i]);
       }
       for(int i = 0; i < LOCALE_CONSTANTS.length; i++){
           impl_testFillInValueParameters_BlankCurrency(LocaleHelper.PreferredLanguage.ENGLISH, LOCALE_CONSTANTS[i]);
       }
   }

   /**
    * Only zero amounts are checked here. For them, the placeholder is expected to render as
    * nothing at all, with no formatter call on the expected side.
    */
   private void impl_testFillInValueParameters_BlankCurrency(LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale) throws Exception {
       final TestLocaleHelperState lhState = new TestLocaleHelperState();
       final String KEY = "unittest_key";
       
       try {
           lhState.set(15, preferredLanguage, localeHelper_locale);
        
           Map<String,Integer> supportedCurrenciesMap = CurrencyValue.getSupportedCurrencies_UNIT_TESTS_ONLY();
           Set<String> supportedCharacterCodes = supportedCurrenciesMap.keySet();

           for(String characterCode : supportedCharacterCodes){
               CurrencyValue cv_zero = new CurrencyValue(0L,characterCode);
               // A zero CurrencyValue is expected to give the empty string in every currency,
               // locale and language.
               assertEquals("single substitution"
                       , ""
                       , MessageHelper.fillInValueParameters("unittest_key", "{0,blankcurrency}", cv_zero)
                       );
    
               // Trace: "hel" + "" + "lo" + "" = "hello". The empty rendering leaves the
               // surrounding text joined, with no spacing added at either placeholder.
               assertEquals("multiple substitution"
                       , "hello"
                       , MessageHelper.fillInValueParameters("unittest_key", "hel{0,blankcurrency}lo{1,blankcurrency}", cv_zero, cv_zero)
                       );
           }
       }finally{
           lhState.reset();
       }
   }
     
   
	/**
	 * Launcher test for text version
	 */
	public static void main(String[] args)
	{
		// Passes this class's name to the JUnit text runner, which builds and runs the tests from
		// it.
		String[] testCaseName = { MessageHelperTest.class.getName() };
		junit.textui.TestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		// Read from the JVM system properties; null when the property is not set.
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		
		// A freshly created TestSuite holds zero tests, so countTestCases() is 0 and this
		// condition is true whatever test_type holds. The suite is therefore always rebuilt from
		// this class.
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1){
			// The JUnit 3 class constructor collects every public method whose name starts with
			// "test", including all the locale-loop methods above.
			newSuite = new TestSuite(MessageHelperTest.class);
		}
		// Every test, including the locale loops, runs inside this CommonUtilsTestSetup wrapper
		// around the suite.
		return new CommonUtilsTestSetup(newSuite);
	}
	
	
}
