/*
 * Tests the static generators of RandomHelper under JUnit 3. Most tests call one generator many
 * times (often 1000 or 100) and check every result against a length limit, a set of banned
 * characters, a 7-bit character range, or a parse through the ISBN, ISSN or LCCN classes that must
 * yield a non-null sortable form. Several tests compare two random results and expect them to
 * differ, so they can fail by chance. validateASCII7Only is shared by the barcode, login, user
 * name and password tests. impl_getFullAlphabetChars checks one alphabet per call and returns that
 * language's code for a final UnicodeHelper check.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.UnicodeHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

public class RandomHelperTest extends DestinyTestCase {

  //~ Static fields/initializers

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  //~ Constructors

  public RandomHelperTest(String name) {
    super(name);
  }

  //~ Methods

  public void testSiteShortName() throws Exception {
    // Checks 1000 samples so that a rare overlong name is likely to show up; the limit is
    // inclusive, so a name of exactly 10 characters passes.
    String theShortSiteName = null;
    for (int i = 0; i < 1000; i++) {
      theShortSiteName = RandomHelper.getSiteShortName();
      Assert.assertTrue("Short site name should be smaller than 10 chars", theShortSiteName.length() <= 10);
    }
  }

  public void testSiteTypeName() throws Exception {
    String theSiteType = null;
    for (int i = 0; i < 1000; i++) {
      theSiteType = RandomHelper.getSiteTypeName();
      Assert.assertTrue("Site Type name should be smaller than 50 chars", theSiteType.length() <= 50);
    }
  }

  public void testRandomCharacter() throws Exception {
    // Both the number of samples and the string length come from getNumber with the given bounds,
    // so they vary between runs.
    int TEST_SIZE = (int) RandomHelper.getNumber(10L, 50L, 0);
    int MAGIC_NUMBER = (int) RandomHelper.getNumber(5L, 7L, 0);
    String[] results = new String[TEST_SIZE];
    for (int index = 0; index < results.length; index++) {
      results[index] = RandomHelper.getChars(MAGIC_NUMBER);
    }

    // One extra string is compared against every earlier one; a single equal pair fails the test,
    // which with short strings and many samples can happen by chance.
    String compare = RandomHelper.getChars(MAGIC_NUMBER);
    for (int index = 0; index < results.length; index++) {
      Assert.assertTrue("Calling getChars " + TEST_SIZE + " times asking for " + MAGIC_NUMBER + " characters " +
          "did not return a unique result. " + "(" + compare + " vs. " +
          results[index] + ")",
          !compare.equals(results[index]));
    }
  }

  public void testRandomTitleRestrictions() throws Exception {
    int NUMBER_OF_TRIES_TO_TRY = 1000;
    int MAX_LENGTH_TITLE = 120;
    String title = null;
    // Each of the 1000 titles must be at most 120 characters and must contain none of , - : ; ! ?
    // and no double space.
    for (int i = 0; i < 1000; i++) {
      title = RandomHelper.getTitle();
      if (title.length() > 120) {
        fail("Max title is 120 and yours is " + title.length() + ". The title is '" + title + "'");
      }

      assertTrue("Title cannot contain any ',' " + title, !StringHelper.contains(title, ","));
      assertTrue("Title cannot contain any '-' " + title, !StringHelper.contains(title, "-"));
      assertTrue("Title cannot contain any ':' " + title, !StringHelper.contains(title, ":"));
      assertTrue("Title cannot contain any ';' " + title, !StringHelper.contains(title, ";"));
      assertTrue("Title cannot contain any '!' " + title, !StringHelper.contains(title, "!"));
      assertTrue("Title cannot contain any '?' " + title, !StringHelper.contains(title, "?"));
      assertTrue("Title cannot contain any '  ' " + title, !StringHelper.contains(title, "  "));
    }
  }

  public void testGetDigitOfPI() throws Exception {

    long number = RandomHelper.getDigitOfPI();

    // Test to validate that the digit is in range.
    Assert.assertTrue("Digit of PI should have been between 0 and 9 (inclusive)", (number >= 0) && (number < 10));
  }

  /**
   * May occasionally fail if RandomHelper returns the same value twice.
   */
  public void testRandomMethod() throws Exception {
    Assert.assertTrue(!RandomHelper.callMethod().equals(RandomHelper.callMethod()));
  }

  public void testRandomInteger() throws Exception {
    // verify it returns 2 different ints
    Assert.assertTrue(RandomHelper.getInteger() != RandomHelper.getInteger());
  }

  public void testGetLCCN() throws Exception {

    String lccn = null;

    // A string counts as a valid LCCN when the LCCN class can build a non-null sortable form from
    // it.
    for (int i = 0; i < 1000; i++) {
      lccn = RandomHelper.getLCCN();
      this.assertNotNull("LCCN " + lccn + " is invalid", new LCCN(lccn).getSortable());
    } // end of for loop
  }

  public void testGetLCCNs() throws Exception {

    String[] lccn = RandomHelper.getLCCNs(2);

    this.assertEquals(2, lccn.length);
    this.assertNotNull("LCCN " + lccn[0] + " is invalid", new LCCN(lccn[0]).getSortable());
    this.assertNotNull("LCCN " + lccn[1] + " is invalid", new LCCN(lccn[1]).getSortable());
  }

  public void testGetLCCNArray() throws Exception {

    LCCN[] lccns = RandomHelper.getLCCNArray(2);

    this.assertEquals(2, lccns.length);
    this.assertNotNull("LCCN " + lccns[0] + " is invalid", lccns[0].getSortable());
    this.assertNotNull("LCCN " + lccns[1] + " is invalid", lccns[1].getSortable());
  }

  public void testGetLCCNWithLeadingZeroes() throws Exception {

    // Split the value into prefix, numbers, dash, leading zeroes and serial
    Pattern pattern = null;
    // For "ab12-0034" the groups are "ab", "12", "-", "00" and "34". Without a dash the greedy
    // second group takes the zeros: "12003" gives "1200", no dash, "" and "3". find() also accepts
    // a match on only part of the string.
    pattern = Pattern.compile("([A-Za-z]{0,2})(\\d+)?([-])?(0*)(\\d+)");

    boolean foundPrefix = false;
    boolean foundNumbers = false;
    boolean foundDash = false;
    boolean foundZeds = false;
    boolean foundSerial = false;

    // The flags add up across all 50 samples, so each part must appear in at least one sample, not
    // in every sample.
    for (int i = 0; i < 50; i++) {

      String random = RandomHelper.getLCCNwithLeadingZeroes();

      Matcher matcher = pattern.matcher(random);
      assertTrue("no match", matcher.find());

      String prefix = matcher.group(1);
      String numbers = matcher.group(2);
      String dash = matcher.group(3);
      String zeds = matcher.group(4);
      String serial = matcher.group(5);

      if (!StringHelper.isEmpty(prefix)) {
        foundPrefix = true;
      }
      if (!StringHelper.isEmpty(numbers)) {
        foundNumbers = true;
      }
      if (!StringHelper.isEmpty(dash)) {
        foundDash = true;
      }
      if (!StringHelper.isEmpty(zeds)) {
        foundZeds = true;
      }
      if (!StringHelper.isEmpty(serial)) {
        foundSerial = true;
      }

    } // end of for loop

    assertTrue("did not find something", foundPrefix && foundNumbers && foundDash && foundZeds && foundSerial);
  }

  public void testFlipACoin() throws Exception {

    int heads = 0;
    int tails = 0;

    for (int i = 0; i < 100; i++) {
      if (RandomHelper.flipACoin()) {
        heads++;
      } else {
        tails++;
      }
    } // end of for loop

    // With 100 flips each side must come up more than 20 times, so a run of 80 or more of one side
    // fails the test.
    assertTrue("no heads", heads > 0);
    assertTrue("no tails", tails > 0);

    assertTrue("bad distribution heads", heads > 20);
    assertTrue("bad distribution tails", tails > 20);
  }

  public void testGetISBN() throws Exception {

    String isbnStr = null;

    for (int i = 0; i < 1000; i++) {
      isbnStr = RandomHelper.getISBN();
      assertNotNull("ISBN " + isbnStr + " is invalid", new ISBN(isbnStr).getSortable());
    } // end of for loop
  }

  public void testGetISBNArray() throws Exception {

    ISBN[] isbns = RandomHelper.getISBNArray(2);

    this.assertEquals(2, isbns.length);
    this.assertNotNull("ISBN " + isbns[0] + " is invalid", isbns[0].getSortable());
    this.assertNotNull("ISBN " + isbns[1] + " is invalid", isbns[1].getSortable());
  }

  public void testGetISBNs() throws Exception {

    // Every string must be exactly 10 or 13 characters long and must parse as an ISBN. None may be
    // 10 characters long, so this generator must produce only 13-digit ISBNs.
    String[] isbn = RandomHelper.getISBNs(100);

    assertEquals(100, isbn.length);

    int count10Digits = 0;
    int count13Digits = 0;

    for (int i = 0; i < isbn.length; i++) {
      if (isbn[i].length() == 10) {
        count10Digits++;
      } else if (isbn[i].length() == 13) {
        count13Digits++;
      } else {
        fail("Invalid ISBN length " + isbn[i]);
      }

      assertNotNull("ISBN " + isbn[i] + " is invalid", new ISBN(isbn[i]).getSortable());
    } // end of for loop

    assertTrue("Should have some 13 digits ISBNS", count13Digits > 0);
    assertEquals("Number of 10-digit ISBNs", 0, count10Digits);
  }

  public void testGetISBNs10Digit() throws Exception {

    // The reverse of testGetISBNs: all 100 strings must be 10 characters long and none may be 13.
    String[] isbn = RandomHelper.getISBNs10Digit(100);

    assertEquals(100, isbn.length);

    int count10Digits = 0;
    int count13Digits = 0;

    for (int i = 0; i < isbn.length; i++) {
      if (isbn[i].length() == 10) {
        count10Digits++;
      } else if (isbn[i].length() == 13) {
        count13Digits++;
      } else {
        fail("Invalid ISBN length " + isbn[i]);
      }

      assertNotNull("ISBN " + isbn[i] + " is invalid", new ISBN(isbn[i]).getSortable());
    } // end of for loop

    assertEquals("Number of 13-digit ISBNs", 0, count13Digits);
    assertEquals("Number of 10-digit ISBNs", 100, count10Digits);
  }

  public void testGetISSN() throws Exception {

    String issn = null;

    for (int i = 0; i < 1000; i++) {
      issn = RandomHelper.getISSN();
      assertNotNull("ISSN " + issn + " is invalid", new ISSN(issn).getSortable());
    } // end of for loop
  }

  public void testGetISSNs() throws Exception {

    String[] issn = RandomHelper.getISSNs(2);

    this.assertEquals(2, issn.length);
    this.assertNotNull("ISSN " + issn[0] + " is invalid", new ISSN(issn[0]).getSortable());
    this.assertNotNull("ISSN " + issn[1] + " is invalid", new ISSN(issn[1]).getSortable());
  }

  public void testGetISSNArray() throws Exception {

    ISSN[] issns = RandomHelper.getISSNArray(2);

    this.assertEquals(2, issns.length);
    // getDisplayable is used only to build the failure message; validity rests on getSortable.
    this.assertNotNull("ISSN " + issns[0].getDisplayable() + " is invalid", issns[0].getSortable());
    this.assertNotNull("ISSN " + issns[1].getDisplayable() + " is invalid", issns[1].getSortable());
  }

  public void testGetPhrase() throws Exception {

    String phrase = RandomHelper.getPhrase(5);

    // The length must match the requested count exactly, so "5" means characters, not words.
    this.assertEquals(5, phrase.length());

  }

  public void testGetPhraseDoesNotStartWithASpace() throws Exception {

    // 1000 phrases of 50 characters each; any phrase whose first character is a space fails.
    for (int x=0; x<1000; x++) {
      String phrase = RandomHelper.getPhrase(50);
      assertTrue("Failed on pass number "+x, phrase.charAt(0) != ' ');
    }

  }

  public void testBarcodeIsASCII7Only() throws Exception {
    // Test several generated barcodes for values that have any 8th bit set
    for (int i=0; i<100; i++) {    
      validateASCII7Only(RandomHelper.getBarcode(12));
      // Covers every barcode overload used here, with both true/false combinations of the two flag
      // arguments, in each of 100 rounds.
      validateASCII7Only(RandomHelper.getBarcode("Lanvalix Classic", false, false));
      validateASCII7Only(RandomHelper.getBarcode("Lanvalix Classic", false, true));
      validateASCII7Only(RandomHelper.getBarcode("Lanvalix Classic", true, false));
      validateASCII7Only(RandomHelper.getBarcode("Lanvalix Classic", true, true));
      validateASCII7Only(RandomHelper.getBarcode("XYZ", 7));
      validateASCII7Only(RandomHelper.getBarcodeCopy());
      validateASCII7Only(RandomHelper.getBarcodeCopy(true));
      validateASCII7Only(RandomHelper.getBarcodeCopy(false));
      validateASCII7Only(RandomHelper.getBarcodeCopyClassic());
      validateASCII7Only(RandomHelper.getBarcodeCopyTextbookClassic());
      validateASCII7Only(RandomHelper.getBarcodePatron());
      validateASCII7Only(RandomHelper.getBarcodePatronClassic());
    }
  }

  public void testBarcodeAsset() throws Exception {
    // Test several generated barcodes for values that have any 8th bit set
    for (int i=0; i<100; i++) {    
      validateASCII7Only(RandomHelper.getBarcodeAsset());
    }
  }

  public void testRemoveTrailingLogicStopWords() throws Exception {
    // Test null pointer
    try {
      // A null argument must give null back without throwing. Any exception is caught here and
      // turned into a failure.
      assertNull(RandomHelper.removeTrailingLogicStopWords(null));
    }
    catch (Exception ex) {
      fail("removeLogicStopWords should not blow an exception with null parameter");
    }

    // Inputs and expected outputs are paired by index. A trailing "and", "or" or "not" is removed
    // only as a whole word and in any case: "AND" becomes "", while "sand", "knot", "for" and
    // "SAND" stay as they are. Several stop words in a row are all removed, so "am is are was were
    // or and not" becomes "am is are was were". The space before a removed word goes too, and
    // leading stop words such as in "AND SHE WAS" stay.
    String[] testStr = {"", "and", "sand", "not", "knot", "or", "for", "Pickles and Cucumbers and", "Pickles or Cucumbers or", "Pickles not Cucumbers not",
        "am is are was were or and not", "AND", "SAND", "AND SHE WAS"};
    String[] expected = {"", "", "sand", "", "knot", "", "for", "Pickles and Cucumbers", "Pickles or Cucumbers", 
        "Pickles not Cucumbers", "am is are was were", "", "SAND", "AND SHE WAS"};

    for (int i=0; i<testStr.length; i++) {
      String test = RandomHelper.removeTrailingLogicStopWords(testStr[i]);
      assertEquals("removeLogicStopWords failed", expected[i], test);
    }
  }

  public void testLoginnameIsASCII7Only() throws Exception {
    // Test several generated login names for values that have any 8th bit set
    for (int i=0; i<100; i++) {    
      validateASCII7Only(RandomHelper.getLoginname());
      validateASCII7Only(RandomHelper.getLoginname(5));
      validateASCII7Only(RandomHelper.getLoginname("CAT"));
      validateASCII7Only(RandomHelper.getLoginname("A", 6));
    }
  }

  public void testUsernameIsASCII7Only() throws Exception {
    // Test several generated user names for values that have any 8th bit set
    for (int i=0; i<100; i++) {    
      validateASCII7Only(RandomHelper.getUsername());
      validateASCII7Only(RandomHelper.getUsername(5));
      validateASCII7Only(RandomHelper.getUsername("CAT"));
      validateASCII7Only(RandomHelper.getUsername("A", 6));
    }
  }

  public void testPasswordIsASCII7Only() throws Exception {
    // Test several generated passwords for values that have any 8th bit set
    for (int i=0; i<100; i++) {    
      validateASCII7Only(RandomHelper.getPassword());
      validateASCII7Only(RandomHelper.getPassword(4));
      validateASCII7Only(RandomHelper.getPassword("BEE"));
      validateASCII7Only(RandomHelper.getPassword("X", 9));
    }
  }

  /**
   * Tests only the 0x80 bit of each UTF-16 char: 'A' (0x41) passes and 'é' (0xE9) fails.
   */
  private void validateASCII7Only(String string) throws Exception {
    int length = string.length();
    char c = 0;
    for (int i=0; i<length; i++) {
      c = string.charAt(i);
      Assert.assertTrue("Illegal ASCII7 Char '" + c + "'", (c & 0x80) == 0);
    }
  }

  /**
   * Test the MD5 generator.
   */
  public void testRandomMD5() throws Exception {
    String md5 = RandomHelper.getMD5();                 //get an MD5 from RandomHelper
    // Both checks together require exactly 32 lowercase hex digits; an uppercase digit would fail
    // the pattern.
    assertEquals("MD5 should be 32 characters", 32, md5.length());
    assertEquals("MD5 should only contain 0-9 and a-f", true, md5.matches("[0-9a-f]{32}"));  //just in case its the wrong case
  }

  public void testGetFullAlphabetChars() throws Exception {
    
    // Each call pairs a display name, the language code passed to getFullAlphabetChars, and the
    // UnicodeHelper array with the expected characters. The codes it returns are collected and
    // handed to validateOfficiallySupportedLanguages.
    List<Long> theLanguageList = new ArrayList<Long>();
    theLanguageList.add(impl_getFullAlphabetChars("English", 0, UnicodeHelper.ALPHABET_ENGLISH));

    theLanguageList.add(impl_getFullAlphabetChars("French", 3, UnicodeHelper.ALPHABET_FRENCH));

    theLanguageList.add(impl_getFullAlphabetChars("Spanish", 7, UnicodeHelper.ALPHABET_SPANISH));

    theLanguageList.add(impl_getFullAlphabetChars("Turkish", 8, UnicodeHelper.ALPHABET_TURKISH));

    theLanguageList.add(impl_getFullAlphabetChars("Dutch", 2, UnicodeHelper.ALPHABET_DUTCH));

    theLanguageList.add(impl_getFullAlphabetChars("Italian", 5, UnicodeHelper.ALPHABET_ITALIAN));

    theLanguageList.add(impl_getFullAlphabetChars("Portuguese", 6, UnicodeHelper.ALPHABET_PORTUGUESE));

    theLanguageList.add(impl_getFullAlphabetChars("German", 4, UnicodeHelper.ALPHABET_GERMAN));

    theLanguageList.add(impl_getFullAlphabetChars("Arabic", 1, UnicodeHelper.ALPHABET_ARABIC));

    UnicodeHelper.validateOfficiallySupportedLanguages("testGetFullAlphabetChars",theLanguageList);
  }

  private Long impl_getFullAlphabetChars(String languageName, int language, String[] fullAlphabetEntries) throws Exception {
    
    // The expected text is all array entries joined in order. The generator must return the same
    // length and the same code point at every char index, so both the order and the content of the
    // alphabet are checked.
    StringBuilder builder = new StringBuilder();
    String fullAlphabetText = RandomHelper.getFullAlphabetChars(language);

    for (int i = 0; i < fullAlphabetEntries.length; i++) {
      builder.append(fullAlphabetEntries[i]);
    }
    
    String theExpectedText = builder.toString();
    
    assertEquals("number of characters for "+languageName, theExpectedText.length(), fullAlphabetText.length());
    
    for (int i =0; i < theExpectedText.length(); i++) {
      assertEquals("mismatch of character at index " + 
                    i + " for language " + languageName, 
                    theExpectedText.codePointAt(i), 
                    fullAlphabetText.codePointAt(i));
    }
    
    // The code is returned as a Long so it can go into the caller's List<Long>.
    return new Long(language);
    
  }

  public static void main(String[] args) {
    // Logging is configured before the runner starts, because the test run does not do it itself.
    DestinyConfigurator.configure();

    String[] testCaseName = {
        RandomHelperTest.class.getName()
        };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // newSuite was just created empty, so countTestCases() is 0 and this condition always holds.
    // The returned suite always comes from getSpecificTestMethods, whether or not the test_type
    // property is set.
    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
      newSuite = getSpecificTestMethods(RandomHelperTest.class);
    }

    return newSuite;
  }
}
