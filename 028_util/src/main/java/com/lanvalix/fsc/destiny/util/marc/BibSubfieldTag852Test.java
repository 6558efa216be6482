/*
 * Exercises BibSubfieldTag852, the holdings tag from which the tests read back barcode, call
 * number, price, funding and copy details. Tags are made in two ways: through
 * BibMarc.createSubfieldTag from a list of Subfield objects and fetched back with getTag(852), or
 * directly with the sixteen-argument constructor, whose positional values are then checked through
 * getters and raw subfields. Other tests round-trip a whole record through BibMarc.toString and
 * the string constructor, check the static copy-price converter and its warnings list, and split
 * overflow subfields off with getOverflow. Each test builds its own tags and lists.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the tag 852
 * 
 */
public class BibSubfieldTag852Test extends DestinyTestCase
{
   /**
    * Constructor for BibSubfieldTag852Test.
    * 
    * @param name test name
    */
   public BibSubfieldTag852Test(String name)
   {
      super(name);
   }

   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   @Override
   protected void setUp() throws Exception
   {
      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception
   {
      super.tearDown();
   }

   /**
    * Each block builds a fresh BibMarc holding one 852 tag and checks how getCallNumber joins
    * subfields k, h, i and m: k first, then h, then each i, then m, with one space between parts
    * unless a part already supplies it or an i begins with a period.
    */
   public void testGetCallNumber() throws Exception
   {
      //
      // Just the "in order" params
      //
      BibMarc marc = new BibMarc();
      // Subfields are added in the order h, k, m, i, so the expected string shows that
      // getCallNumber reorders them rather than following insertion order.
      List subList = new ArrayList();
      subList.add(new Subfield('h', "hh"));
      subList.add(new Subfield('k', "kk"));
      subList.add(new Subfield('m', "mm"));
      subList.add(new Subfield('i', "ii"));

      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', subList));
      BibSubfieldTag852 tag852 = (BibSubfieldTag852) marc.getTag(852);
      // Trace: kk, a space, hh, a space and ii, then a space and mm gives kk hh ii mm.
      assertEquals(
            "should concat the subfields of interest in order " +
                  "k h i m, space after k and before m and before i " +
                  "(if not start with period)", "kk hh ii mm", tag852
                  .getCallNumber());

      //
      // Leading spaces already present
      //
      marc = new BibMarc();
      subList = new ArrayList();
      subList.add(new Subfield('h', "hh"));
      // The leading spaces on k and i must not double up; the expected result matches the first
      // case exactly, so the leading space on k is also gone.
      subList.add(new Subfield('k', " kk"));
      subList.add(new Subfield('m', "mm"));
      subList.add(new Subfield('i', " ii"));

      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', subList));
      tag852 = (BibSubfieldTag852) marc.getTag(852);
      assertEquals("don't put in extra white space after k and before m " +
            "if already space at end of h or begining of i", "kk hh ii mm",
            tag852.getCallNumber());

      //
      // No space before period
      //
      marc = new BibMarc();
      subList = new ArrayList();
      subList.add(new Subfield('h', "hh"));
      subList.add(new Subfield('k', "kk"));
      subList.add(new Subfield('m', "mm"));
      // An i starting with a period joins straight onto h as hh.ii, while m still gets its
      // separating space.
      subList.add(new Subfield('i', ".ii"));

      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', subList));
      tag852 = (BibSubfieldTag852) marc.getTag(852);
      assertEquals("no space before i if starts with period",
            "kk hh.ii mm", tag852.getCallNumber());

      //
      // Remove extra period in m if starts with period
      //
      marc = new BibMarc();
      subList = new ArrayList();
      subList.add(new Subfield('h', "hh"));
      subList.add(new Subfield('k', "kk"));
      // A leading period on m is removed and the usual separating space is used instead, so .mm
      // ends up as mm.
      subList.add(new Subfield('m', ".mm"));
      subList.add(new Subfield('i', "ii"));

      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', subList));
      tag852 = (BibSubfieldTag852) marc.getTag(852);
      assertEquals("strip period from m if starts with period",
            "kk hh ii mm", tag852.getCallNumber());

      //
      // Stick multiple i's together
      //
      marc = new BibMarc();
      subList = new ArrayList();
      subList.add(new Subfield('h', "hh"));
      subList.add(new Subfield('k', "kk"));
      subList.add(new Subfield('m', "mm"));
      // Repeated i subfields keep their record order; the one starting with a period attaches to
      // the previous i without a space, and the others are separated by spaces.
      subList.add(new Subfield('i', "ii1"));
      subList.add(new Subfield('i', ".ii2"));
      subList.add(new Subfield('i', "ii3"));

      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', subList));
      tag852 = (BibSubfieldTag852) marc.getTag(852);
      assertEquals("subfield i is repeatable", "kk hh ii1.ii2 ii3 mm",
            tag852.getCallNumber());

      //
      // Missing h
      //
      marc = new BibMarc();
      subList = new ArrayList();
      // With no h, the space after k is still written and is not removed before the period-led i,
      // so the result is kk .ii rather than kk.ii.
      subList.add(new Subfield('k', "kk"));
      subList.add(new Subfield('i', ".ii"));

      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', subList));
      tag852 = (BibSubfieldTag852) marc.getTag(852);
      assertEquals("missing h still add a space after k", "kk .ii",
            tag852.getCallNumber());
   }

   public void test852() throws Exception
   {
      LocaleHelper lh = UserContext.getMyContextLocaleHelper();
      // Constructor arguments by position: barcode, MARC organization code, sublocation, copy
      // price, copy number, call number, funding source, circulation type description, category
      // descriptions, acquisition date, vendor, descriptions, enumerations, overflow subfield XML,
      // copy ID, and a boolean that the currency test sets to true.
      BibSubfieldTag852 tag852 = new BibSubfieldTag852("xxx", "siteShort",
            "sublocation", new CurrencyValue(new Long(100),
                  lh.getRegionFormatCurrencyCharacterCode()), "77",
            "FIC asdf", "Books for Kids", null, null, null, null, null, null,
            null, new Long(128), false);
      assertEquals("xxx", tag852.getBarcode());
      assertEquals("siteShort", tag852.getMarcOrganizationCode());
      assertEquals("sublocation", tag852.getSublocation());
      // The price is built from the context locale's currency code but compared against USD, so
      // this assertion holds only when that locale's code is USD; getCopyPrice is called with
      // null.
      assertEquals(new CurrencyValue(new Long(100), "USD"), tag852
            .getCopyPrice(null));
      assertEquals("77", tag852.getCopyNumber());
      // A call number given to the constructor comes back unchanged, including its inner space.
      assertEquals("FIC asdf", tag852.getCallNumber());
      assertEquals("Books for Kids", tag852.getFundingSource());
      assertEquals(new Long(128), tag852.getCopyID());
   }

   /**
    * @throws Exception
    */
   public void test852WithCurrency() throws Exception
   {
      LocaleHelper lh = UserContext.getMyContextLocaleHelper();
      BibSubfieldTag852 tag852 = new BibSubfieldTag852("xxx", "siteShort",
            "sublocation", new CurrencyValue(new Long(100),
                  lh.getRegionFormatCurrencyCharacterCode()), "77",
            "FIC asdf", "Books for Kids", null, null, null, null, null, null,
            null, new Long(128), true);
      assertEquals("xxx", tag852.getBarcode());
      assertEquals("siteShort", tag852.getMarcOrganizationCode());
      assertEquals("sublocation", tag852.getSublocation());
      assertEquals(new CurrencyValue(new Long(100), "USD"), tag852
            .getCopyPrice(null));
      assertEquals("77", tag852.getCopyNumber());
      assertEquals("FIC asdf", tag852.getCallNumber());
      assertEquals("Books for Kids", tag852.getFundingSource());
      assertEquals(new Long(128), tag852.getCopyID());
      // With the final flag true, subfield 9 holds the price as text: the amount 100 is expected
      // as 1.00 followed by the currency code, so the stored amount is read as hundredths.
      assertEquals("1.00USD", tag852.getSubfieldData('9'));
   }

   /**
    * Both constructions must complete: an all-null tag must not throw NullPointerException, and a
    * blank barcode must not throw BaseException; any other exception still fails the test through
    * the throws clause.
    */
   public void testNullDataIn852() throws Exception
   {
      try
      {
         new BibSubfieldTag852(null, null, null, (CurrencyValue) null, null,
               null, null, null, null, null, null, null, null,
               null, null, false);
      } catch (NullPointerException nex)
      {
         fail("A barcode can be null.");
      }

      try
      {
         new BibSubfieldTag852(" ", null, null, (CurrencyValue) null, null,
               null, null, null, null, null, null, null, null, null,
               null, false);
      } catch (BaseException ex)
      {
         fail("A barcode can be blank.");
      }

      // A tag given only a barcode returns null, not empty strings or empty lists, from each of
      // the other getters checked below.
      BibSubfieldTag852 tag852 = new BibSubfieldTag852("T 101", null, null,
            (CurrencyValue) null, null, null, null, null, null, null, null,
            null, null, null, null, false);

      assertEquals("barcode", "T 101", tag852.getBarcode());
      assertNull("marc organization code", tag852.getMarcOrganizationCode());
      assertNull("copy number", tag852.getCopyNumber());
      assertNull("call number", tag852.getCallNumber());
      assertNull("funding source", tag852.getFundingSource());
      assertNull("Circtype description", tag852.getCircTypeDescription());
      assertNull("Category description", tag852.getCategoryDescriptions());
      assertNull("Acquisition date", tag852.getAcquisitionDate());
      assertNull("Vendor", tag852.getVendor());
      assertNull("Descriptions", tag852.getDescriptions());
      assertNull("Enumerations", tag852.getEnumerations());
      assertNull("copyID", tag852.getCopyID());

   }

   public void testFSCSpecificSubfieldX() throws Exception
   {
      LocaleHelper lh = UserContext.getMyContextLocaleHelper();
      BibSubfieldTag852 tag852 = new BibSubfieldTag852("xxx", "siteShort",
            "sublocation", new CurrencyValue(new Long(100),
                  lh.getRegionFormatCurrencyCharacterCode()), "77",
            "FIC asdf", "Books for Kids", null, null, null, null, null, null,
            null, new Long(101), false);
      // Subfield x repeats: first the funding source as FUND: plus its value, then the copy ID as
      // COPYID: plus 101, and the size of 2 shows that no other x is produced for these arguments.
      List subs = tag852.getSubfields('x');
      assertEquals("Should only have the funding source tag", 2, subs.size());
      assertEquals("Funding Source", "FUND:Books for Kids",
            ((Subfield) subs.get(0)).getData());
      assertEquals("Copy ID", "COPYID:101", ((Subfield) subs.get(1))
            .getData());

      Timestamp ACQUISITION_DATE = TimestampHelper
            .dateStringToTimestamp_TEST_ONLY("12/25/1989");
      List descriptions = Arrays.asList(new String[] { "a", "b", "c", });
      List enumerations = Arrays.asList(new String[] { "d", "e", "f", });
      List categories = Arrays.asList(new String[] { "Cat", "Kitten", });
      // Every optional value is set here so each getter can be compared with what was passed; list
      // equality compares contents, so the lists read back need only hold the same elements in the
      // same order.
      tag852 = new BibSubfieldTag852("T 1", null, null, (CurrencyValue) null,
            null, null, null, "Dog", categories, ACQUISITION_DATE, "Vendor",
            descriptions, enumerations, null, null, false);
      assertEquals("Circtype description", "Dog", tag852
            .getCircTypeDescription());
      assertEquals("Category descriptions", categories, tag852
            .getCategoryDescriptions());
      assertEquals("Acquisition date", ACQUISITION_DATE, tag852
            .getAcquisitionDate());
      assertEquals("Vendor", "Vendor", tag852.getVendor());
      assertEquals("Descriptions", descriptions, tag852.getDescriptions());
      assertEquals("Enumerations", enumerations, tag852.getEnumerations());

      /*
       * null at end
       */
      descriptions = Arrays.asList(new String[] { "a", "b", null, });
      enumerations = Arrays.asList(new String[] { "d", null, null, });
      // Trailing null entries are dropped: a, b, null reads back as a, b and d, null, null reads
      // back as d.
      tag852 = new BibSubfieldTag852("T 1", null, null, (CurrencyValue) null,
            null, null, null, "Dog", null, ACQUISITION_DATE, "Vendor",
            descriptions, enumerations, null, null, false);

      descriptions = Arrays.asList(new String[] { "a", "b" });
      enumerations = Arrays.asList(new String[] { "d", });
      assertEquals("Descriptions", descriptions, tag852.getDescriptions());
      assertEquals("Enumerations", enumerations, tag852.getEnumerations());

      /*
       * null in second position
       */
      descriptions = Arrays.asList(new String[] { "a", null, null, });
      enumerations = Arrays.asList(new String[] { "d", "e", null, });
      // Again only trailing nulls occur: a, null, null reads back as a, and d, e, null reads back
      // as d, e.
      tag852 = new BibSubfieldTag852("T 1", null, null, (CurrencyValue) null,
            null, null, null, "Dog", null, ACQUISITION_DATE, "Vendor",
            descriptions, enumerations, null, null, false);

      descriptions = Arrays.asList(new String[] { "a", });
      enumerations = Arrays.asList(new String[] { "d", "e", });
      assertEquals("Descriptions", descriptions, tag852.getDescriptions());
      assertEquals("Enumerations", enumerations, tag852.getEnumerations());

      /*
       * blanks
       */
      descriptions = Arrays.asList(new String[] { "a", "", "c" });
      enumerations = Arrays.asList(new String[] { "d", "e", "" });
      // Empty strings stay as entries, even in last place, so both lists read back exactly as
      // passed; only null entries are trimmed.
      tag852 = new BibSubfieldTag852("T 1", null, null, (CurrencyValue) null,
            null, null, null, "Dog", null, ACQUISITION_DATE, "Vendor",
            descriptions, enumerations, null, null, false);

      assertEquals("Descriptions", descriptions, tag852.getDescriptions());
      assertEquals("Enumerations", enumerations, tag852.getEnumerations());
   }

   public void testFSCSpecificSubfieldXCorrectFSCmarker() throws Exception
   {
      LocaleHelper lh = UserContext.getMyContextLocaleHelper();
      BibSubfieldTag852 tag852 = new BibSubfieldTag852("xxx", "siteShort",
            "sublocation", new CurrencyValue(new Long(100),
                  lh.getRegionFormatCurrencyCharacterCode()), "77",
            "FIC asdf", null, "circtypedeschere", null, null, null, null,
            null, null, null, false);
      // getSubfieldData returns the raw x text, which is expected to be FSC@ followed by a and
      // then the circulation type description.
      String data = tag852.getSubfieldData('x');
      assertEquals("Raw data should be prepended with FSC@",
            "FSC@acirctypedeschere", data);
   }

   public void testCopyPriceConversionRules() throws Exception
   {
      List warnings = new ArrayList();

      // convertCopyPrice rejects a negative amount by returning null and adding exactly one
      // message, quoting the input text, to the caller's warnings list.
      assertNull("should empty out negative price",
            BibSubfieldTag852.convertCopyPrice("$-10.00", warnings));
      assertEquals("should be a warning", 1, warnings.size());
      assertEquals("Copy price of \"$-10.00\" is invalid; field left blank.",
            (String) warnings.get(0));

      warnings.clear();
   }

   public void testSetCallNumber() throws Exception
   {
      BibMarc marc = new BibMarc();
      BibSubfieldTag852 tag = (BibSubfieldTag852) marc.createSubfieldTag(852,
            ' ', ' ');
      // The subfield uses the first code in SUBFIELD_CODES_CALL_NUMBER, so getCallNumber sees a
      // call number made of that single part.
      tag.addSubfield(new Subfield(BibSubfieldTag852.SUBFIELD_CODES_CALL_NUMBER[0],
            "FIC"));

      assertEquals("FIC", tag.getCallNumber());
      // Writing the current call number back through setCallNumber and reading it again must leave
      // FIC unchanged.
      tag.setCallNumber(tag.getCallNumber());
      assertEquals("FIC", tag.getCallNumber());
   }

   public void testOverflow852() throws Exception
   {
      // The overflow XML supplies subfields a, z, c and 5 in MARCXML subfield form; the
      // sublocation argument is null, so subfield a can only come from this text.
      final String OVERFLOW_852 = "<subfield code=\"a\">Sublocation</subfield>"
            + "<subfield code=\"z\">z</subfield>"
            + "<subfield code=\"c\">c</subfield>" + "<subfield code=\"5\">5</subfield>";

      LocaleHelper lh = UserContext.getMyContextLocaleHelper();
      BibSubfieldTag852 tag852 = new BibSubfieldTag852("xxx", "siteShort",
            null, new CurrencyValue(new Long(100), lh
                  .getRegionFormatCurrencyCharacterCode()), "77",
            "FIC asdf", "Books for Kids", null, null, null, null, null, null,
            OVERFLOW_852, null, false);

      // All four overflow subfields become subfields of the tag itself.
      assertNotNull("subfield 'a'", tag852.getSubfield('a'));
      assertNotNull("subfield 'z'", tag852.getSubfield('z'));
      assertNotNull("subfield 'c'", tag852.getSubfield('c'));
      assertNotNull("subfield '5'", tag852.getSubfield('5'));

      // getOverflow returns a tag holding z, c and 5 but not a, so subfield a is treated as a
      // regular 852 value even when it arrives through the overflow text.
      BibSubfieldTag852 overflowStuff = tag852.getOverflow();

      assertNull("subfield 'a'", overflowStuff.getSubfield('a'));
      assertNotNull("subfield 'z'", overflowStuff.getSubfield('z'));
      assertNotNull("subfield 'c'", overflowStuff.getSubfield('c'));
      assertNotNull("subfield '5'", overflowStuff.getSubfield('5'));
   }

   /**
    * This test will ensure that the 852$z tag doesn't get looked at when
    * getting the barcode
    */
   public void testGetBarcode() throws Exception
   {
      // The record is built, serialized with toString and parsed back through the string
      // constructor, so the barcode is read from real record text.
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "Test Marc"));
      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'z',
            "Not the barcode"));

      BibSubfieldTag852 tag852 = new BibSubfieldTag852(marc.toString());
      // Only subfield z is present, and it must not be taken as the barcode, so getBarcode returns
      // null.
      assertNull(tag852.getBarcode());
   }

   /**
    * This test will ensure that the 852$p tag gets looked at when getting the barcode,
    * and that white space should not be trimmed.
    */
   public void testGetBarcodeWithTrailingSpace() throws Exception
   {
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "Test Marc"));
      marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'p',
         "3085700005145 "));

      // Subfield p is read as the barcode and returned with its trailing space intact.
      BibSubfieldTag852 tag852 = new BibSubfieldTag852(marc.toString());
      assertNotNull(tag852.getBarcode());
      assertEquals("bad barcode", "3085700005145 ", tag852.getBarcode());
   }

   public static void main(String[] args)
   {
      // Logging is configured through DestinyConfigurator before DestinyTestRunner runs this class
      // by name.
      DestinyConfigurator.configure();
      String[] testCaseName = new String[] { BibSubfieldTag852Test.class
            .getName(), };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");

      // A newly built TestSuite holds no tests, so the branch below always runs and
      // getSpecificTestMethods supplies the suite that is returned.
      TestSuite newSuite = new TestSuite();

      // use the specific test methods when a test type is set or the default suite is empty
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase
               .getSpecificTestMethods(com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag852Test.class);
      }

      return newSuite;
   }
}
