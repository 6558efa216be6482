/*
 * Checks StringHelper's text utilities against fixed inputs and expected outputs. It covers sort
 * keys (digit padding, accent stripping, punctuation removal), a separate sort key for site short
 * names, keyword normalization with optional hyphen splitting, name truncation, password strength,
 * duration formatting, and a search for text inside a UTF-8 file. Each test method calls static
 * StringHelper methods and compares the results. setUp and tearDown do nothing, so the tests share
 * no state and can run in any order. suite() wraps the collected tests in CommonUtilsTestSetup
 * before returning them.
 */
package com.lanvalix.fsc.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for the StringHelper utils
 */
public class StringHelperTest extends TestCase {
	
	/**
	 * Test type this test belongs to.
	 */
	final public static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Marks this test as runnable on its own.
     */
	final public static boolean RUNS_STANDALONE = true;

	/**
	 * Creates the test with the given name.
	 */
	public StringHelperTest(String name) {
		super(name);
	}

	protected void setUp() {
		// do nothing
	}

	protected void tearDown() {
		// do nothing
	}

    /**
     * makeSortKey is expected to upper-case letters, drop periods, underscores and apostrophes,
     * and collapse each remaining run of whitespace to one space. It also left-pads every run of
     * digits with zeros to ten digits.
     */
    public void testMakeSortKey() throws Exception {
        // test null, do not use assertNull() 
        assertEquals("", StringHelper.makeSortKey(null, 9999));
        
        // test empty string
        assertEquals("", StringHelper.makeSortKey("", 9999));

        // test string with spaces and periods
        assertEquals("A D", StringHelper.makeSortKey("a . d", 9999));
        
        // test purely numeric string
        assertEquals("0000000123", StringHelper.makeSortKey("123", 9999));
        // Padding "2" to 0000000002 and "123" to 0000000123 makes keys sort by numeric value
        // rather than character by character, so 2 comes before 123.
        assertEquals("0000000002", StringHelper.makeSortKey("2", 9999));
        
        // test alphabetic string, upper and lower case
        assertEquals("BIG ED", StringHelper.makeSortKey("biG Ed", 9999));
        
        // test punctuation: periods, underscores, and apostrophies
        assertEquals("BIGED", StringHelper.makeSortKey("biG_Ed", 9999));
        // Apostrophes and periods are removed without leaving a space, so the pieces on either
        // side join into one word.
        assertEquals("BIGED", StringHelper.makeSortKey("biG'Ed", 9999));
        assertEquals("BIGED", StringHelper.makeSortKey("biG.Ed", 9999));
        
        // make sure that Java naming conventions (e.g. camel case) are handled properly
        assertEquals("TESTMAKESORTKEY", StringHelper.makeSortKey("testMakeSortKey", 9999));
        
        // test some mixed numeric & alpha cases
        assertEquals("Input:Dave", "DAVE", StringHelper.makeSortKey("Dave", 9999));
        // Digits attached to letters are still padded as their own run: "dAve2" gives DAVE
        // followed by 0000000002.
        assertEquals("Input:dAve2", "DAVE0000000002", StringHelper.makeSortKey("dAve2", 9999));
        assertEquals("Input:dave3", "DAVE0000000003", StringHelper.makeSortKey("dave3", 9999));
        assertEquals("Input:DAVE100", "DAVE0000000100", StringHelper.makeSortKey("DAVE100", 9999));
        assertEquals("Input:DAVE 1", "DAVE 0000000001", StringHelper.makeSortKey("DAVE 1", 9999));
        assertEquals("Input:DAVE 100", "DAVE 0000000100", StringHelper.makeSortKey("DAVE 100", 9999));
        // The period is dropped before padding, so "100.4" becomes the single run 1004, padded to
        // 0000001004.
        assertEquals("Input:DAVE100.4", "DAVE00000001004", StringHelper.makeSortKey("DAVE100.4", 9999));
        // The tab and the space after it collapse into one space, and words after the number keep
        // their place.
        assertEquals("Input:DAVE\t 100 XYXXY", "DAVE 0000000100 XYXXY", StringHelper.makeSortKey("DAVE\t 100 XYXXY", 9999));
        assertEquals("Input:BANG YOUR HEAD", "BANG YOUR HEAD", StringHelper.makeSortKey("Bang your head", 9999));
        
        // test numerics following the letter P
        assertEquals("P 0000177884", StringHelper.makeSortKey("P 0000177884", 9999));
        // A seven-digit run such as 0257867 gains three zeros to reach ten digits, while the
        // ten-digit run in the case above is left unchanged.
        assertEquals("P0000257867", StringHelper.makeSortKey("P0257867", 9999));
        assertEquals("TEST", StringHelper.makeSortKey("test", 9999));
    }
    
    /**
     * makeSortKeyWithMaxPadding takes the pad width as its second argument instead of the fixed
     * ten digits: "123" with width 5 becomes 00123, and "2" with width 3 becomes 002.
     */
    public void testMakeSortKeyWithMaxPadding() throws Exception {
        // test null, do not use assertNull() 
        assertEquals("", StringHelper.makeSortKeyWithMaxPadding(null, 3));
        
        // test empty string
        assertEquals("", StringHelper.makeSortKeyWithMaxPadding("", 3));

        // test string with spaces and periods
        assertEquals("A D", StringHelper.makeSortKeyWithMaxPadding("a . d", 2));
        
        // test purely numeric string
        assertEquals("00123", StringHelper.makeSortKeyWithMaxPadding("123", 5));
        // a number longer than the padding is left as is
        assertEquals("123", StringHelper.makeSortKeyWithMaxPadding("123", 2));
        assertEquals("002", StringHelper.makeSortKeyWithMaxPadding("2", 3));
        
        // test alphabetic string, upper and lower case
        assertEquals("BIG ED", StringHelper.makeSortKeyWithMaxPadding("biG Ed", 3));
        
        // make sure that Java naming conventions (e.g. camel case) are handled properly
        assertEquals("TESTMAKESORTKEY", StringHelper.makeSortKeyWithMaxPadding("testMakeSortKey", 4));
    }
    
    /**
     * makeSiteShortNameSortKey differs from makeSortKey: null comes back as null, spaces and
     * periods are removed entirely rather than collapsed, digit runs are not padded, and accents
     * are stripped (ö to O, Ñ to N).
     */
    public void testMakeShortNameSortKey() throws Exception {
    	String[] shortNameList = new String[]{null, "", "akey.1", ".    whitespace 1 ", "12345678901234567890", "öaÑa"};
    	String[] sortKeys = new String[]{null, "", "AKEY1", "WHITESPACE1", "12345678901234567890", "OANA"};
    	
    	// Both arrays are read with the same index, so each input must sit at the same position as
    	// its expected key.
    	for(int i = 0; i < shortNameList.length; i++) {
    		assertEquals(sortKeys[i], StringHelper.makeSiteShortNameSortKey(shortNameList[i]));
    	}
    }
    
    /**
     * Strings made only of symbols or inverted punctuation reduce to an empty key, since such
     * characters are dropped rather than kept.
     */
    public void testMakeSortKey_StripsSymbolsAndPunctuation() throws Exception {
    	// test passing in a string containing only irrelevant characters
    	assertEquals("Symbols should be stripped", "", StringHelper.makeSortKey("£°©®", 9999));
    	assertEquals("punctuation should be stripped", "", StringHelper.makeSortKey("¡¿", 9999));
    }
    
    /**
     * The expected output keeps ø as Ø, while every other letter here loses its mark and is
     * reduced to its upper-case base letter.
     */
    public void testMakeSortKey_StripsDiacriticalMarksAndMakesUppercase() throws Exception {
    	// test normalization of characters - should strip off any diacritical marks and make the base
    	// letters uppercase
    	String testString = "åÈïøÛÝñÇ";
    	String expectedString = "AEIØUYNC";
    	assertEquals("all diacritical marks should be stripped off and base characters made uppercase",
    		"AEIØUYNC", StringHelper.makeSortKey("åÈïøÛÝñÇ", 9999));
    }
    
    /**
     * Ligatures stay single characters and only change case; they are not split into two letters.
     */
    public void testMakeSortKey_KeepsLigaturesAndMakesUppercase() throws Exception {
    	// test normalization of characters - should NOT strip ligatures but should make them uppercase
    	String ligatureString = "æÆœŒ";
    	String expectedString = "ÆÆŒŒ";
    	assertEquals("ligatures should be kept and made uppercase",
    		"ÆÆŒŒ", StringHelper.makeSortKey("æÆœŒ", 9999));
    }
    
    /**
     * Writes "12345" and two non-ASCII characters as UTF-8 into a temp file. It then expects
     * existsInFile to find both strings and to reject one that was never written.
     */
    public void testExistsInFile() throws Exception {
    	File file = null;
    	OutputStreamWriter writer = null;
    	try {
	    	file = File.createTempFile("testExistsInFile", ".txt");
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write("12345");
			writer.write("ýş");
	        // The writer must be closed before searching so the bytes reach the file. Setting it
	        // to null stops the finally block from closing it a second time.
	        writer.close();
	        writer = null;
	        
	        assertTrue("Contains did not return true on a ASCII7 string that existed", StringHelper.existsInFile(file, "12345"));
	        assertTrue("Contains did not return true on a UTF-8 string that existed", StringHelper.existsInFile(file, "ýş"));
	        assertTrue("Contains returned true on a string that did not exist", ! StringHelper.existsInFile(file, "fubar"));
	        
	        // Deleting the file right after the searches checks that existsInFile left no stream
	        // open on it. file is then set to null so the finally block skips it.
	        assertTrue("Could not delete the file; something is locking it", file.delete());
	        file = null;
    	} finally {
    		if (writer != null) {
    			writer.close();
    		}
    		if (file != null && file.exists()) {
    			file.delete();
    		}
    	}
    }
    
    /**
     * Each array holds lower- and upper-case accented forms of one letter, and validateArray
     * expects every form to reduce to that single base letter.
     */
    public void testNormalizationWithTurkishChars() throws Exception {
    	// there are special chars for Turkish that should still be stripped of their diacritical marks
    	String[] diacriticStringA = new String[]{"â", "Â"};
    	String[] diacriticStringC = new String[]{"ç", "Ç"};
    	String[] diacriticStringG = new String[]{"ğ", "Ğ"};
    	// Both dotless ı and dotted İ must map to plain I, the same as î and Î.
    	String[] diacriticStringI = new String[]{"î", "Î", "ı", "İ"};
    	String[] diacriticStringO = new String[]{"ö", "Ö"};
    	String[] diacriticStringS = new String[]{"ş", "Ş"};
    	String[] diacriticStringU = new String[]{"û", "Û", "ü"};
    	
    	// test each array with expected base letter
    	validateArray(diacriticStringA, "A");
    	validateArray(diacriticStringC, "C");
    	validateArray(diacriticStringG, "G");
    	validateArray(diacriticStringI, "I");
    	validateArray(diacriticStringO, "O");
    	validateArray(diacriticStringS, "S");
    	validateArray(diacriticStringU, "U");
    }
    
    /**
     * Runs makeSortKey on every element and fails on the first result that does not equal
     * expectedString exactly.
     */
    private void validateArray(String[] testString, String expectedString) {
		for (int i=0; i < testString.length; i++) {
			assertEquals("Should be " + expectedString + ".", expectedString, StringHelper.makeSortKey(testString[i], 9999));
		}
	}
    
    /**
     * With the hyphen flag false, hyphens and periods are removed and the pieces are joined.
     * Letters are upper-cased and stripped of accents, and null gives an empty string.
     */
    public void testNormalizeKeywordForLucene() throws Exception {
    	assertEquals("AED", StringHelper.normalizeKeywordForLucene("aed", false));
    	assertEquals("BRIAN SPEARS", StringHelper.normalizeKeywordForLucene("brian spears", false));
    	assertEquals("OOO", StringHelper.normalizeKeywordForLucene("ôöo.", false));
    	assertEquals("I", StringHelper.normalizeKeywordForLucene("ı", false));
    	assertEquals("ENDOFYEAR", StringHelper.normalizeKeywordForLucene("end-of-year", false));
    	assertEquals("", StringHelper.normalizeKeywordForLucene(null, false));
    }
    
    /**
     * With the flag true, each hyphenated word stays in place in its joined form, and its split
     * parts are appended at the end in the order the words appeared. For example, "green
     * water-polo hot-deploy suit" ends with WATER POLO HOT DEPLOY after SUIT.
     */
    public void testNormalizeKeywordForLuceneHonorsHyphenFlag() throws Exception {
    	assertEquals("WATERPOLO WATER POLO", StringHelper.normalizeKeywordForLucene("water-polo", true));
    	assertEquals("WATERPOLO", StringHelper.normalizeKeywordForLucene("water-polo", false));
    	
    	//split hyphen words
    	assertEquals("CULDESAC CUL DE SAC", StringHelper.normalizeKeywordForLucene("cul-de-sac", true));
    	assertEquals("CULDESAC", StringHelper.normalizeKeywordForLucene("cul-de-sac", false));
    	
    	//mixed hyphen/not hyphen
    	assertEquals("GREEN WATERPOLO SUIT WATER POLO", StringHelper.normalizeKeywordForLucene("green water-polo suit", true));
    	
    	//mixed hyphen/not hyphen with two hyphenated words
    	assertEquals("GREEN WATERPOLO HOTDEPLOY SUIT WATER POLO HOT DEPLOY", 
    			StringHelper.normalizeKeywordForLucene("green water-polo hot-deploy suit", true));
    	//again only with :-) on the end
    	assertEquals("GREEN WATERPOLO HOTDEPLOY SUIT WATER POLO HOT DEPLOY", 
    			StringHelper.normalizeKeywordForLucene("green water-polo hot-deploy suit :-)", true));
    	// The trailing ":-)" in the case above adds no token. A null input gives an empty string
    	// even with the flag set.
    	assertEquals("", StringHelper.normalizeKeywordForLucene(null, true));
    }
    
    /**
     * Names in "Last, First Middle" form are kept whole at 46 characters (the 34-character surname
     * case). At 49 characters or more, the first name is cut to its initial plus a period and the
     * middle name is dropped. A 42-character surname with no comma comes back unchanged, and null
     * returns null.
     */
    public void testTruncatePatronLastFirstMiddleName() throws Exception {
    	// test various combinations of names
    	assertNull(StringHelper.truncatePatronLastFirstMiddleName(null));
    	assertEquals("Smith, John Peter", StringHelper.truncatePatronLastFirstMiddleName("Smith, John Peter"));
    	assertEquals("Smith67891123456789212345678931234, John Peter", StringHelper.truncatePatronLastFirstMiddleName("Smith67891123456789212345678931234, John Peter"));
    	assertEquals("Smith6789112345678921234567893123456789412, J.", StringHelper.truncatePatronLastFirstMiddleName("Smith6789112345678921234567893123456789412, John Peter"));
    	assertEquals("Smith, J.", StringHelper.truncatePatronLastFirstMiddleName("Smith, John56789112345678921234567893123456789412 Peter"));
    	assertEquals("Smith6789112345678921234567893123456789412, P.", StringHelper.truncatePatronLastFirstMiddleName("Smith6789112345678921234567893123456789412, Peter"));
    	assertEquals("Smith6789112345678921234567893123456789412", StringHelper.truncatePatronLastFirstMiddleName("Smith6789112345678921234567893123456789412"));
    }

    /**
     * The same cut applies in "First Middle Last" order, with the initial placed before the
     * surname, as in "J. Smith".
     */
    public void testTruncatePatronFirstMiddleLastName() throws Exception {
    	// test various combinations of names
    	assertNull(StringHelper.truncatePatronFirstMiddleLastName(null));
    	assertEquals("John Peter Smith", StringHelper.truncatePatronFirstMiddleLastName("John Peter Smith"));
    	assertEquals("John Peter Smith67891123456789212345678931234", StringHelper.truncatePatronFirstMiddleLastName("John Peter Smith67891123456789212345678931234"));
    	assertEquals("J. Smith6789112345678921234567893123456789412", StringHelper.truncatePatronFirstMiddleLastName("John Peter Smith6789112345678921234567893123456789412"));
    	assertEquals("J. Smith", StringHelper.truncatePatronFirstMiddleLastName("John56789112345678921234567893123456789412 Peter Smith"));
    	assertEquals("P. Smith6789112345678921234567893123456789412", StringHelper.truncatePatronFirstMiddleLastName("Peter Smith6789112345678921234567893123456789412"));
    	assertEquals("Smith6789112345678921234567893123456789412", StringHelper.truncatePatronFirstMiddleLastName("Smith6789112345678921234567893123456789412"));
    }

    /**
     * The expected rule is at least eight characters, at least one letter and one digit, and no
     * spaces anywhere. "a1ddddd" and "123456i" fail at seven characters, while "1234567a" passes
     * at eight.
     */
    public void testIsStrongPassword() throws Exception {
        assertFalse(StringHelper.isStrongPassword("a"));
        assertFalse(StringHelper.isStrongPassword("1"));
        assertFalse(StringHelper.isStrongPassword("12345678"));
        assertFalse(StringHelper.isStrongPassword("asdfgrtd"));
        assertFalse(StringHelper.isStrongPassword("a1ddddd"));
        assertFalse(StringHelper.isStrongPassword("123456i"));
        assertFalse(StringHelper.isStrongPassword(" 123456a"));
        assertFalse(StringHelper.isStrongPassword("123456a "));
        assertFalse(StringHelper.isStrongPassword("12 3456a"));
        assertFalse(StringHelper.isStrongPassword("12 3456abcde"));
        assertTrue(StringHelper.isStrongPassword("awederf8"));
        assertTrue(StringHelper.isStrongPassword("1234567a"));
        assertTrue(StringHelper.isStrongPassword("12345kjhidd"));
        assertTrue(StringHelper.isStrongPassword("12345678sldkjf"));
        assertTrue(StringHelper.isStrongPassword("aswdefrg1231243"));
    }
    
    /**
     * With true, the value is shown in the largest unit with one decimal: 2509 ms gives 2.5 secs
     * and 258000 ms gives 4.3 mins. The unit is singular at 1.0, and values under a second are
     * whole milliseconds.
     */
    public void testFormatMillis() throws Exception {
    	assertEquals("10 ms", StringHelper.formatMillisToDisplayableTime(10L, true));
    	assertEquals("1.0 sec", StringHelper.formatMillisToDisplayableTime(1001L, true));
    	assertEquals("2.0 secs", StringHelper.formatMillisToDisplayableTime(2020L, true));
    	assertEquals("2.5 secs", StringHelper.formatMillisToDisplayableTime(2509L, true));
    	assertEquals("1.0 min", StringHelper.formatMillisToDisplayableTime(60000L, true));
    	assertEquals("1.1 mins", StringHelper.formatMillisToDisplayableTime(66000L, true));
    	assertEquals("4.0 mins", StringHelper.formatMillisToDisplayableTime(240000L, true));
    	assertEquals("4.3 mins", StringHelper.formatMillisToDisplayableTime(258000L, true));
    	// With false, the value is split into whole days, hours and minutes, and zero parts are
    	// left out. For example, 371568000 ms is 4 days plus 7 hrs plus 768000 ms, which is 12.8
    	// minutes shown as 12, so minutes are cut, not rounded.
    	assertEquals("1 hr", StringHelper.formatMillisToDisplayableTime(3600000L, false));
    	assertEquals("4 hrs, 18 mins", StringHelper.formatMillisToDisplayableTime(15480000L, false));
    	assertEquals("4 days, 7 hrs, 12 mins", StringHelper.formatMillisToDisplayableTime(371568000L, false));
    	assertEquals("1 day", StringHelper.formatMillisToDisplayableTime(86400000L, false));
    }

	/**
	 * Runs this class through JUnit's text-based runner.
	 */
	public static void main(String[] args) {
		String[] testCaseName = { StringHelperTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * A new TestSuite() starts with no tests, so the class-wide suite is built here whether or not
	 * the test_type system property is set. The result is wrapped in CommonUtilsTestSetup.
	 */
	public static Test suite() {
		/* Runs all tests of this class when test_type is set or the suite is empty */
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = new TestSuite(StringHelperTest.class);
		}
		return new CommonUtilsTestSetup(newSuite);
	}
}
