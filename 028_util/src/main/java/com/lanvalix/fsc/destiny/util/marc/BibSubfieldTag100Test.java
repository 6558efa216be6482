/*
 * Unit tests for the MARC 100 field class, checking that it is chosen by the record's tag factory
 * for tag number 100 both by number and from XML, that clones are independent, that the
 * constructor keeps every subfield, and above all what punctuateMe does to a list of subfields.
 * Most punctuation cases go through the doit helper: it builds a tag from code/data pairs, clones
 * it, punctuates it, and logs the before and after dumps. It then checks that only subfields with
 * non-blank data survive. Each case then asserts the expected data per subfield code, with null
 * meaning that subfield is gone. A static print stream is shared by every doit call in the same
 * JVM.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibSubfieldTag100Test extends DestinyTestCase {
   public final static String TEST_ALL_TEST_TYPE = "UNIT";

   public BibSubfieldTag100Test(String name) {
      super(name);
   }

   @Override
   protected void setUp() throws Exception {
      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Checks factory dispatch and cloning together: number 100 gives the 100 class, its clone keeps
    * that class, and number 245 gives some other class. After the clone is made, only the
    * original's first indicator is changed to 'x'. The assertion needs the two indicators to
    * differ, which holds only if the clone does not share indicator state with the original.
    */
   public void test100_createAndClone() throws Exception {

      BibMarc marc = new BibMarc();

      SubfieldTag tag = marc.createSubfieldTag(100, '1', ' ');

      assertTrue("Incorrect class returned for 100 tag", tag instanceof BibSubfieldTag100);

      SubfieldTag tag2 = tag.clone();

      assertTrue("Incorrect class returned for 100 tag", tag2 instanceof BibSubfieldTag100);

      tag.setFirstIndicator('x');

      assertFalse("Updated clone, should not change original", tag.getFirstIndicator() == tag2.getFirstIndicator());

      SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');

      assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag100));


   }

   /**
    * Parses a tag from an XML fragment instead of a number. The fragment repeats subfield 'c', so
    * the test proves that repeats are kept as separate entries in document order: three subfields
    * in all, one 'a' and two 'c'.
    */
   public void test100_XMLCreate() throws Exception {

      BibMarc marc = new BibMarc();

      String tagAData = "Personal name";
      String tagC1Data = "Titles and words associated with a name 1";
      String tagC2Data = "Titles and words associated with a name 2";

      StringBuffer marcString = new StringBuffer();
      marcString.append("<tag number=\"100\" indicator1=\"1\" indicator2=\" \" tagID=\"5\">")
            .append("<subfield code=\"a\">").append(tagAData).append("</subfield>")
            .append("<subfield code=\"c\">").append(tagC1Data).append("</subfield>")
            .append("<subfield code=\"c\">").append(tagC2Data).append("</subfield>")
            .append("</tag>");

      // The XML carries the tag number, both indicators and a tagID attribute in one tag element,
      // and each subfield has its code in a code attribute and its data as element text.
      SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());

      assertTrue("Incorrect class returned for XML 100 tag", tag4 instanceof BibSubfieldTag100);

      assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());

      assertEquals("invalid count of 100 subfield 'a' tags", 1, tag4.getSubfields('a').size());

      assertEquals("invalid count of 100 subfield 'c' tags", 2, tag4.getSubfields('c').size());

      assertEquals("invalid data in 'a' subfield", tagAData, tag4.getSubfield('a').getData());

      // Index 0 and index 1 must match the first and second 'c' elements in the order they appear
      // in the XML, so the parser must not reorder or merge repeated codes.
      assertEquals("invalid data in first 'c' subfield", tagC1Data, tag4.getSubfields('c').get(0).getData());

      assertEquals("invalid data in second 'c' subfield", tagC2Data, tag4.getSubfields('c').get(1).getData());

   }

   /**
    * Builds one subfield for each of nineteen codes, letters and digits alike, each with ten
    * random characters, and checks that the constructor stores every value under its own code.
    * Because the values are random, one code returning another code's data would almost surely
    * fail the matching assertion.
    */
   public void test100Constructor() throws Exception {
      List<Subfield> subfields = new ArrayList<Subfield>();

      String PERSONAL_NAME = RandomHelper.getChars(10);
      subfields.add(new Subfield('a', PERSONAL_NAME));

      String NUMERATION = RandomHelper.getChars(10);
      subfields.add(new Subfield('b', NUMERATION));

      String TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
      subfields.add(new Subfield('c', TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME));

      String DATES_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
      subfields.add(new Subfield('d', DATES_ASSOCIATED_WITH_A_NAME));

      String RELATOR_TERM = RandomHelper.getChars(10);
      subfields.add(new Subfield('e', RELATOR_TERM));

      String DATE_OF_A_WORK = RandomHelper.getChars(10);
      subfields.add(new Subfield('f', DATE_OF_A_WORK));

      String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
      subfields.add(new Subfield('g', MISCELLANEOUS_INFORMATION));

      String ATTRIBUTION_QUALIFIER = RandomHelper.getChars(10);
      subfields.add(new Subfield('j', ATTRIBUTION_QUALIFIER));

      String FORM_SUBHEADING = RandomHelper.getChars(10);
      subfields.add(new Subfield('k', FORM_SUBHEADING));

      String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
      subfields.add(new Subfield('l', LANGUAGE_OF_A_WORK));

      String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
      subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK));

      String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
      subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));

      String FULLER_FORM_OF_NAME = RandomHelper.getChars(10);
      subfields.add(new Subfield('q', FULLER_FORM_OF_NAME));

      String TITLE_OF_A_WORK = RandomHelper.getChars(10);
      subfields.add(new Subfield('t', TITLE_OF_A_WORK));

      String AFFILIATION = RandomHelper.getChars(10);
      subfields.add(new Subfield('u', AFFILIATION));

      String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
      subfields.add(new Subfield('0', AUTHORITY_RECORD_CONTROL_NUMBER));

      String RELATOR_CODE = RandomHelper.getChars(10);
      subfields.add(new Subfield('4', RELATOR_CODE));

      String LINKAGE = RandomHelper.getChars(10);
      subfields.add(new Subfield('6', LINKAGE));

      String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
      subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

      // The two leading int arguments are zero here, as in every direct construction in this
      // class; the indicators are '1' and blank.
      BibSubfieldTag100 tag = new BibSubfieldTag100(0, 0, '1', ' ', subfields);

      assertEquals("Personal name", PERSONAL_NAME, tag.getSubfield('a').getData());
      assertEquals("Numeration", NUMERATION, tag.getSubfield('b').getData());
      assertEquals("Titles and words associated with a name", TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME, tag.getSubfield('c').getData());
      assertEquals("Dates associated with a name", DATES_ASSOCIATED_WITH_A_NAME, tag.getSubfield('d').getData());
      assertEquals("Relator term", RELATOR_TERM, tag.getSubfield('e').getData());
      assertEquals("Date of a work", DATE_OF_A_WORK, tag.getSubfield('f').getData());
      assertEquals("Miscellaneous information", MISCELLANEOUS_INFORMATION, tag.getSubfield('g').getData());
      assertEquals("Attribution qualifier", ATTRIBUTION_QUALIFIER, tag.getSubfield('j').getData());
      assertEquals("Form subheading", FORM_SUBHEADING, tag.getSubfield('k').getData());
      assertEquals("Language of a work", LANGUAGE_OF_A_WORK, tag.getSubfield('l').getData());
      assertEquals("Number of part/section of a work", NUMBER_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('n').getData());
      assertEquals("Name of part/section of a work", NAME_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('p').getData());
      assertEquals("Fuller form of name", FULLER_FORM_OF_NAME, tag.getSubfield('q').getData());
      assertEquals("Title of a work", TITLE_OF_A_WORK, tag.getSubfield('t').getData());
      assertEquals("Affiliation", AFFILIATION, tag.getSubfield('u').getData());
      assertEquals("Authority record control number", AUTHORITY_RECORD_CONTROL_NUMBER, tag.getSubfield('0').getData());
      assertEquals("Relator code", RELATOR_CODE, tag.getSubfield('4').getData());
      assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
      assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());

   }

   /**
    * Shortcut for the common case: runs the punctuation check with first indicator '1'.
    */
   private BibSubfieldTag100 doit(String strings[][]) throws Exception {
      return doit('1', strings);
   }

   /**
    * Opened lazily by the first doit call and then reused by all later calls in the same JVM, so
    * every case appends its before/after dumps to one temporary file.
    */
   static PrintStream ps = null;


   /**
    * Turns each {code, data} row into a Subfield, using only the first character of the code
    * string, so each code string must be non-empty. It builds a tag with the given first indicator
    * and a blank second one, then punctuates the tag in place. It returns the punctuated tag so
    * the caller can assert on each subfield.
    */
   private BibSubfieldTag100 doit(char firstIndicator, String strings[][]) throws Exception {

      List<Subfield> subfields = new ArrayList<Subfield>();

      int i = -1;
      // Counts rows whose data is non-blank after trimming, which is how many subfields must
      // remain after punctuation. For rows {a, spaces only} and {b, text} the count is 1, so the
      // blank 'a' must be removed.
      int nonEmptySubfields = 0;
      for (i = 0; i < strings.length; i++) {

         Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);

         subfields.add(subfield);

         if (!StringHelper.isEmpty(subfield.getData().trim())) {
            nonEmptySubfields++;
         }
      }

      BibSubfieldTag100 tag = new BibSubfieldTag100(0, 0, firstIndicator, ' ', subfields);

      // The dump before punctuation goes to standard error first. The same dump goes to the shared
      // file just below, framed with a CR/LF so each case starts on a new line there.
      System.err.println("\nBefore:" + tag.asSubfieldDump());

      if (ps == null) {
         ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag100_Examples_Part_XXX.txt"));
      }

      if (ps != null) {
         ps.println("\r\nBefore:" + tag.asSubfieldDump());
      }

      // The clone is taken before punctuateMe runs, so it keeps the unpunctuated subfields for the
      // comparison after.
      BibSubfieldTag100 tag2 = (BibSubfieldTag100) tag.clone();

      // Punctuates the original in place; everything asserted afterward reads from this same
      // object.
      tag.punctuateMe();

      System.err.println(" After:" + tag.asSubfieldDump());

      if (ps != null) {
         ps.println(" After:" + tag.asSubfieldDump());

         // If the punctuated tag still equals its pre-punctuation clone, punctuation changed
         // nothing. A note saying that no punctuation change would be suggested is logged.
         if (tag2.equals(tag)) {
            ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
         }
      }

      if (tag2.equals(tag)) {
         System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
      }
      // This is the only assertion shared by every doit case. Punctuation must drop each subfield
      // whose data is empty or all whitespace and keep all others, even one whose data becomes
      // empty, as in the single-comma 'q' case.
      assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size());

      return tag;
   }

   /**
    * Compares the data of the subfield with the given code against the expected text. Cases pass
    * null as expected data to assert that the subfield no longer exists after punctuation.
    */
   void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception {
      assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
   }

   /**
    * Like the overload above, but picks one of several same-code subfields by zero-based
    * occurrence. List.get throws IndexOutOfBoundsException if fewer occurrences exist, so a
    * missing repeat fails the case with an exception, not an assertion message.
    */
   void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception {
      assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData, tag.getSubfields(code).get(occurence).getData());
   }

   /**
    * Input that already carries full punctuation (a comma closing the parenthesized 'q' and a
    * period closing 'd') must come back unchanged.
    */
   public void test100_TestCase1() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M."}, {"q", "(Richard Milhous),"}, {"d", "1913-1994."},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
      assertEquals("bad match", tag, 'q', "(Richard Milhous),");
      assertEquals("bad match", tag, 'd', "1913-1994.");
   }

   /**
    * A numeration 'b' already ends in a comma and 'd' is an open range ending in a hyphen. Nothing
    * changes: 'a' gets no comma before 'b', and the trailing hyphen takes no period.
    */
   public void test100_TestCase2() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Elizabeth"}, {"b", "II,"}, {"c", "Queen of Great Britain,"}, {"d", "1926-"},});

      assertEquals("bad match", tag, 'a', "Elizabeth");
      assertEquals("bad match", tag, 'b', "II,");
      assertEquals("bad match", tag, 'c', "Queen of Great Britain,");
      assertEquals("bad match", tag, 'd', "1926-");
   }

   /**
    * Already punctuated 'a', 'c' and 'd' values pass through untouched, including a 'd' that holds
    * an internal abbreviation period.
    */
   public void test100_TestCase2a() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Black Foot,"}, {"c", "Chief,"}, {"d", "d. 1887."},});

      assertEquals("bad match", tag, 'a', "Black Foot,");
      assertEquals("bad match", tag, 'c', "Chief,");
      assertEquals("bad match", tag, 'd', "d. 1887.");
   }


   /**
    * An 'a' that ends with an initial's period followed by a comma keeps that exact ending before
    * 'd'.
    */
   public void test100_TestCase1a() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Ingram, George W.,"}, {"d", "1830-1915."},});

      assertEquals("bad match", tag, 'a', "Ingram, George W.,");
      assertEquals("bad match", tag, 'd', "1830-1915.");
   }

   /**
    * Punctuating a tag with no subfields must not throw; there is no other assertion.
    */
   public void test100_Punct_NoSubfields() throws Exception {

      List<Subfield> subfields = new ArrayList<Subfield>();

      BibSubfieldTag100 tag = new BibSubfieldTag100(0, 0, '1', ' ', subfields);

      tag.punctuateMe();

   }

   /**
    * Smallest case: a lone 'a' with no ending punctuation receives a terminal period.
    */
   public void test100_Punct_AOnly_EndsWithoutPeriod_PeriodIsAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M"},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
   }

   /**
    * An open range in 'd' ends with a hyphen, which takes no period, while 'a' still gets a comma
    * before 'd'.
    */
   public void test100_Punct_AWithD_DEndsWithDash_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M"}, {"d", "1913-"},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M,");
      assertEquals("bad match", tag, 'd', "1913-");
   }

   public void test100_Punct_AWithD_DEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M"}, {"d", "1913-1994"},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M,");
      assertEquals("bad match", tag, 'd', "1913-1994.");
   }

   /**
    * A comma is appended after an existing period on 'a', so a value ending "M." becomes "M.,";
    * the period is not replaced.
    */
   public void test100_Punct_AWithD_AEndsWithPeriodDEndsWithDash_CommaAddedToA_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M."}, {"d", "1913-"},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.,");
      assertEquals("bad match", tag, 'd', "1913-");
   }

   public void test100_Punct_AWithD_AEndsWithPeriodDEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M."}, {"d", "1913-1994"},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.,");
      assertEquals("bad match", tag, 'd', "1913-1994.");
   }

   /**
    * Before a parenthesized 'q', 'a' gets no comma. A 'q' ending in a close parenthesis takes no
    * terminal period.
    */
   public void test100_Punct_AWithQ_AEndsWithPeriodQEndsWithCloseParen_NoCommaAddedToA_NoPeriodIsAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M."}, {"q", "(Richard Milhous)"},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
      assertEquals("bad match", tag, 'q', "(Richard Milhous)");
   }

   /**
    * Runs AddStringToLastSubfield with "!" and an empty objector array directly on a tag. Nothing
    * is asserted, so the case only shows that having no objectors does not make punctuate throw.
    */
   public void test100_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "Nixon, Richard M."));
      subfields.add(new Subfield('q', "(Richard Milhous)"));

      BibSubfieldTag100 tag = new BibSubfieldTag100(0, 0, '1', ' ', subfields);

      AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[]{});

      punct.punctuate(tag);

   }

   /**
    * Before a numeration 'b', 'a' gets no separator, and 'b', being last, receives the period.
    */
   public void test100_Punct_AWithB_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * Trailing punctuation on 'a' before 'b' is removed when the final word is longer than one
    * letter: "Blooby." loses its period.
    */
   public void test100_Punct_AWithB_AEndsWithPunctNotTerminatingInitialLetter_PunctRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul Blooby."}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul Blooby");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * A period after a single-letter final word counts as an initial's period and is kept before
    * 'b'.
    */
   public void test100_Punct_AWithB_AEndsWithPunctTerminatingInitialLetter_PunctIsNotRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul Q."}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul Q.");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * A run of periods after an initial is not kept as the initial's period; all of them go.
    * "Q....." becomes "Q", so only a single period after an initial survives.
    */
   public void test100_Punct_AWithB_AEndsWithMultiplePeriodsTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul Q....."}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul Q");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * A mixed run of periods, question marks and commas after an initial is also stripped in full,
    * leaving the bare letter.
    */
   public void test100_Punct_AWithB_AEndsWithMultipleMiscPunctTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul Q.?.,."}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul Q");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * A trailing run that mixes question marks, periods, commas and a colon is stripped entirely
    * from 'a' before 'b'.
    */
   public void test100_Punct_AWithB_AEndsWithMultipleMiscPunct_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul Q?.,:?"}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul Q");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * Five trailing periods after a multi-letter word are all removed, the same as a single one
    * would be.
    */
   public void test100_Punct_AWithB_AEndsWithMultiplePunctNotTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul Blarby....."}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul Blarby");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * Subfield order is taken as given, not re-sorted: 'd' sits between 'a' and 'b'. 'a' gets its
    * comma before 'd', the open range keeps its hyphen, and the last subfield 'b' gets the period.
    */
   public void test100_Punct_AWithDAndB_DEndsWithHyphen_HyphenIsNotRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"d", "1887-"}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul,");
      assertEquals("bad match", tag, 'd', "1887-");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * A parenthesized 'q' whose text contains a hyphen and an exclamation mark is left as is, and
    * the following 'b' is still the one that ends with the period.
    */
   public void test100_Punct_AWithQAndB_QEndsWithCloseParen_ParenIsNotRemoved_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"q", "(Johnny-Boy!)"}, {"b", "II"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'q', "(Johnny-Boy!)");
      assertEquals("bad match", tag, 'b', "II.");
   }

   /**
    * 'b' followed by 'c' gets a comma, and 'c', being last, gets the period.
    */
   public void test100_Punct_AWithBAndC_CommaAddedToB_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"b", "II"}, {"c", "Pope"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'b', "II,");
      assertEquals("bad match", tag, 'c', "Pope.");
   }

   /**
    * A 'b' that already ends with a comma is not given a second one.
    */
   public void test100_Punct_AWithBEndsWithCommaAndC_CommaLeftOnB_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"b", "II,"}, {"c", "Pope"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'b', "II,");
      assertEquals("bad match", tag, 'c', "Pope.");
   }

   /**
    * 'b' gets a comma before an open-range 'd', the range keeps its hyphen before 'u', and the
    * final 'u' gets the period.
    */
   public void test100_Punct_AWithBAndDAndU_CommaAddedToB_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"b", "II"}, {"d", "1886-"}, {"u", "The Vatican"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'b', "II,");
      assertEquals("bad match", tag, 'd', "1886-");
      assertEquals("bad match", tag, 'u', "The Vatican.");
   }

   /**
    * A relator term 'e' after 'b' makes 'b' take a comma and 'e' take the closing period.
    */
   public void test100_Punct_AWithBAndE_CommaAddedToB_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"b", "II"}, {"e", "religious fanatic"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'b', "II,");
      assertEquals("bad match", tag, 'e', "religious fanatic.");
   }

   /**
    * Repeated 'e' subfields are handled one by one: the first 'e' and the 'c' each take a comma
    * because something follows them, and only the last 'e' takes the period.
    */
   public void test100_Punct_AWithBAndMultipleEs_CommaAddedBefore1stE_CommaAddedBeforeC_CommaAddedBefore2ndE_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"b", "II"}, {"e", "religious fanatic"},
            {"c", "pope-guy"},
            {"e", "religious fanatic"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'b', "II,");
      assertEquals("bad match", tag, 0, 'e', "religious fanatic,");
      assertEquals("bad match", tag, 'c', "pope-guy,");
      assertEquals("bad match", tag, 1, 'e', "religious fanatic.");
   }

   /**
    * A bare 'q' is wrapped in parentheses. Because 'u' follows, the period goes on 'u', and 'a'
    * gets no comma before 'q'.
    */
   public void test100_Punct_AWithQWithNoParensAndEndingU_QEnclosedInParens_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"q", "And The Band"}, {"u", "The Vatican"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'q', "(And The Band)");
      assertEquals("bad match", tag, 'u', "The Vatican.");
   }

   /**
    * When the wrapped 'q' is last, no period is added after its closing parenthesis.
    */
   public void test100_Punct_AWithQWithNoParensAtTheEnd_QEnclosedInParens_NoPeriodAddedToEndDueToQ() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"q", "And The Band"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'q', "(And The Band)");
   }

   /**
    * An open range in a middle 'd' keeps its trailing hyphen, with no comma after it before 'u'.
    */
   public void test100_Punct_AWithDInTheMiddleWithOpenDeathDate_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"d", "1886-"}, {"u", "The Vatican"},});

      assertEquals("bad match", tag, 'a', "John Paul,");
      assertEquals("bad match", tag, 'd', "1886-");
      assertEquals("bad match", tag, 'u', "The Vatican.");
   }

   /**
    * A closed range in 'd' before 'u' is also left bare, with no comma. Compare the case where 'd'
    * is followed by 'e', in which 'd' does receive a comma.
    */
   public void test100_Punct_AWithDInTheMiddleWithClosedDeathDate_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"d", "1886-2306"}, {"u", "The Vatican"},});

      assertEquals("bad match", tag, 'a', "John Paul,");
      assertEquals("bad match", tag, 'd', "1886-2306");
      assertEquals("bad match", tag, 'u', "The Vatican.");
   }

   /**
    * An abbreviation period inside 'd' is left alone, and 'd' gets no comma before 'u'.
    */
   public void test100_Punct_AWithDInTheMiddleWithEmbeddedPeriod_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"d", "d. 2763"}, {"u", "The Vatican"},});

      assertEquals("bad match", tag, 'a', "John Paul,");
      assertEquals("bad match", tag, 'd', "d. 2763");
      assertEquals("bad match", tag, 'u', "The Vatican.");
   }

   /**
    * An open-range 'd' before a final 'c' stays as is; the period lands on 'c'.
    */
   public void test100_Punct_AWithDWithOpenDeathDateFollowedByCAtTheEnd_NoCommaAfterD_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"d", "1886-"}, {"c", "Popage"},});

      assertEquals("bad match", tag, 'a', "John Paul,");
      assertEquals("bad match", tag, 'd', "1886-");
      assertEquals("bad match", tag, 'c', "Popage.");
   }

   /**
    * Same as the 'c' case but with a final 'e': the hyphen-ended 'd' is untouched.
    */
   public void test100_Punct_AWithDWithOpenDeathDateFollowedByEAtTheEnd_NoCommaAfterD_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "John Paul"}, {"d", "1886-"}, {"e", "Popage"},});

      assertEquals("bad match", tag, 'a', "John Paul,");
      assertEquals("bad match", tag, 'd', "1886-");
      assertEquals("bad match", tag, 'e', "Popage.");
   }

   /**
    * A parenthesized 'q' with no comma gets a comma after its closing parenthesis when 'd'
    * follows; 'd', already ending with a period, stays the same.
    */
   public void test100_Punct_QWithParensWithNoCommaFollowedByDWithPeriod_AddsCommaToQ() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M."}, {"q", "(Richard Milhous)"}, {"d", "1913-1994."},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
      assertEquals("bad match", tag, 'q', "(Richard Milhous),");
      assertEquals("bad match", tag, 'd', "1913-1994.");
   }

   /**
    * A lone empty 'q' must be removed: doit expects zero subfields left after punctuation.
    */
   public void test100_Punct_EmptyQ() throws Exception {
      doit(new String[][]{{"q", ""},});
   }

   /**
    * A single-character 'q' is still wrapped, giving "(X)", and no period follows.
    */
   public void test100_Punct_QWithOneChar_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"q", "X"},});

      assertEquals("bad match", tag, 'q', "(X)");
   }

   /**
    * A 'q' holding only a comma survives doit's count check because its trimmed data is not blank.
    * Punctuation then empties it rather than removing it, so the subfield stays with empty data
    * and no parentheses.
    */
   public void test100_Punct_QWithOneComma_EmptiesQAndNoParens() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"q", ","},});

      assertEquals("bad match", tag, 'q', "");
   }

   /**
    * Wrapping does not look for an existing opening parenthesis: a lone "(" becomes "(()".
    */
   public void test100_Punct_QWithOneOpenParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"q", "("},});

      assertEquals("bad match", tag, 'q', "(()");
   }

   /**
    * Likewise a lone ")" is wrapped into "())".
    */
   public void test100_Punct_QWithOneCloseParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"q", ")"},});

      assertEquals("bad match", tag, 'q', "())");
   }

   /**
    * A bare 'q' followed by 'd' is wrapped and then given a comma outside the closing parenthesis.
    */
   public void test100_Punct_AWithQWithNoParensAndNoCommaThenDAtEnd_EncloseQInParens_AddsCommaBeforeD() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M."}, {"q", "Richard Milhous"}, {"d", "1913-1994."},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
      assertEquals("bad match", tag, 'q', "(Richard Milhous),");
      assertEquals("bad match", tag, 'd', "1913-1994.");
   }

   /**
    * A trailing comma inside a bare 'q' is moved outside the parentheses: "X," becomes "(X),", not
    * "(X,)".
    */
   public void test100_Punct_AWithQWithNoParensAndCommaThenDAtEnd_EncloseQInParensAccountsForComma_AddsCommaBeforeD() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Nixon, Richard M."}, {"q", "Richard Milhous,"}, {"d", "1913-1994."},});

      assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
      assertEquals("bad match", tag, 'q', "(Richard Milhous),");
      assertEquals("bad match", tag, 'd', "1913-1994.");
   }

   /**
    * Trailing spaces on the last subfield are trimmed before the period is added, so the period
    * sits right after the last digit.
    */
   public void test100_Punct_AWithDWithEndingWhiteSpaceAtEnd__AddsCommaBeforeD_TrimsD_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Hollis, Martin"}, {"d", "1861      "},});

      assertEquals("bad match", tag, 'a', "Hollis, Martin,");
      assertEquals("bad match", tag, 'd', "1861.");
   }

   /**
    * Leading and trailing spaces in 'q' are trimmed before wrapping, and an exclamation mark
    * inside stays within the parentheses.
    */
   public void test100_Punct_AAndQWithStartingAndEndingWhiteSpaceAtEnd_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Hollis, Martin"}, {"q", "    Blurg!      "},});

      assertEquals("bad match", tag, 'a', "Hollis, Martin");
      assertEquals("bad match", tag, 'q', "(Blurg!)");
   }

   /**
    * An all-whitespace 'a' is removed, so getSubfieldData returns null for it. The final 'b'
    * already ends with "!", so no period is added.
    */
   public void test100_Punct_AAllWhiteSpaceAndBAtEndWithEndingPunctuation_EmptiesA_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "       "}, {"b", "Blurg!"},});

      assertEquals("bad match", tag, 'a', null);
      assertEquals("bad match", tag, 'b', "Blurg!");
   }

   /**
    * Once the blank 'j' is removed, 'a' becomes the last subfield and receives the period.
    */
   public void test100_Punct_AAndJAllWhiteSpace_EmptiesJ() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Blah"}, {"j", "                "},});

      assertEquals("bad match", tag, 'a', "Blah.");
      assertEquals("bad match", tag, 'j', null);
   }

   /**
    * After the blank 'a' is dropped, 'e' is the only subfield left and takes the period.
    */
   public void test100_Punct_AAllWhiteSpaceAndEAtEnd_NoCommaAddedToA_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "            "}, {"e", "What"},});

      assertEquals("bad match", tag, 'a', null);
      assertEquals("bad match", tag, 'e', "What.");
   }

   /**
    * The blank 'k' is removed. The comma that would have gone before 'k' lands on 'a', since 'e'
    * now follows 'a' directly.
    */
   public void test100_Punct_AAndKAllWhiteSpaceAndEAtEnd_NoCommaAddedToK_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Paul, John"}, {"k", "            "}, {"e", "What"},});

      assertEquals("bad match", tag, 'a', "Paul, John,");
      assertEquals("bad match", tag, 'k', null);
      assertEquals("bad match", tag, 'e', "What.");
   }

   /**
    * Blank 'b' and 'c' are removed from between real subfields. Commas are placed by what remains:
    * 'a' before the first 'e', that 'e' before the second, which ends with a period.
    */
   public void test100_Punct_AWithBWhiteSpaceAndCWhiteSpaceAndInterleavedMultipleEs_NoCommaAddedToCOrE_CommaAddedBeforeC_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Paul, John"}, {"b", "             "},
            {"e", "religious fanatic"},
            {"c", "                  "},
            {"e", "religious fanatic"},});

      assertEquals("bad match", tag, 'a', "Paul, John,");
      assertEquals("bad match", tag, 'b', null);
      assertEquals("bad match", tag, 0, 'e', "religious fanatic,");
      assertEquals("bad match", tag, 'c', null);
      assertEquals("bad match", tag, 1, 'e', "religious fanatic.");
   }

   /**
    * Two 'e' subfields after 'a': the first takes a comma and the second takes the closing period.
    */
   public void test100_Punct_Dave() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Paul, John"}, {"e", "religious fanatic 1"},
            {"e", "religious fanatic 2"},});

      assertEquals("bad match", tag, 'a', "Paul, John,");
      assertEquals("bad match", tag, 0, 'e', "religious fanatic 1,");
      assertEquals("bad match", tag, 1, 'e', "religious fanatic 2.");
   }

   /**
    * Empty 'a' and 'd' are both removed, leaving no subfields, and each lookup returns null.
    */
   public void test100_Punct_AEmptyAndDEmpty() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", ""}, {"d", ""},});

      assertEquals("bad match", tag, 'a', null);
      assertEquals("bad match", tag, 'd', null);
   }

   /**
    * A 'c' fully enclosed in parentheses gets no comma before it on 'a' and no period after its
    * closing parenthesis.
    */
   public void test100_Punct_AAndCEnclosedInParens_NoCommaAddedToA_NoPeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "DChwazzzzzzz"}, {"c", "(The King)"},});

      assertEquals("bad match", tag, 'a', "DChwazzzzzzz");
      assertEquals("bad match", tag, 'c', "(The King)");
   }

   /**
    * A period after a parenthesized final 'c' is removed rather than kept.
    */
   public void test100_Punct_AAndCEnclosedInParensWithPeriod_NoCommaAddedToA() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "DChwazzzzzzz"}, {"c", "(The King)."},});

      assertEquals("bad match", tag, 'a', "DChwazzzzzzz");
      assertEquals("bad match", tag, 'c', "(The King)");
   }

   /**
    * A '4' code is not treated as the last subfield for punctuation: 'a' takes the period and the
    * '4' value is unchanged.
    */
   public void test100_Punct_AAnd4_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Blrafffffff"}, {"4", "whoooooooozit"},});

      assertEquals("bad match", tag, 'a', "Blrafffffff.");
      assertEquals("bad match", tag, '4', "whoooooooozit");
   }

   /**
    * A one-character 'c' gets the terminal period, and 'a' gets the comma before it.
    */
   public void test100_Punct_AAndCWithOneCharacter_CommaAddedToA_PeriodAddedToEnd() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "DChwazzzzzzz"}, {"c", "X"},});

      assertEquals("bad match", tag, 'a', "DChwazzzzzzz,");
      assertEquals("bad match", tag, 'c', "X.");
   }




   /**
    * Plain name with a closed range: comma after 'a', period after 'd'.
    */
   public void test100_TestCaseMARC1() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Adams, Henry"}, {"d", "1838-1918"},});

      assertEquals("bad match", tag, 'a', "Adams, Henry,");
      assertEquals("bad match", tag, 'd', "1838-1918.");
   }

   /**
    * Non-ASCII letters in 'a' do not affect punctuation.
    */
   public void test100_TestCaseMARC2() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Riaño, Juan Facundo"}, {"d", "1828-1901"},});

      assertEquals("bad match", tag, 'a', "Riaño, Juan Facundo,");
      assertEquals("bad match", tag, 'd', "1828-1901.");
   }

   /**
    * A bare 'q' between an initial-ended 'a' and 'd' is wrapped and given a comma. 'a' keeps its
    * initial's period with no comma.
    */
   public void test100_TestCaseMARC3() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Fowler, T. M."}, {"q", "Thaddeus Mortimer"},
            {"d", "1842-1922"},});

      assertEquals("bad match", tag, 'a', "Fowler, T. M.");
      assertEquals("bad match", tag, 'q', "(Thaddeus Mortimer),");
      assertEquals("bad match", tag, 'd', "1842-1922.");
   }

   /**
    * Neither trailing '4' nor '0' counts as the last subfield for punctuation, so the period goes
    * on 'a'. The '0' value, which has its own parentheses, stays untouched.
    */
   public void test100_TestCaseMARC4() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Bach, Johann Sebastian"}, {"4", "aut"},
            {"0", "(DE-101c)310008891"},});

      assertEquals("bad match", tag, 'a', "Bach, Johann Sebastian.");
      assertEquals("bad match", tag, '4', "aut");
      assertEquals("bad match", tag, '0', "(DE-101c)310008891");
   }

   /**
    * Runs with first indicator '3'; a lone 'a' still gets a period.
    */
   public void test100_TestCaseMARC5() throws Exception {
      final BibSubfieldTag100 tag = doit('3', new String[][]{{"a", "Farquhar family"},});

      assertEquals("bad match", tag, 'a', "Farquhar family.");
   }

   /**
    * A closed-range 'd' followed by 'e' takes a comma, unlike a 'd' followed by 'u'.
    */
   public void test100_TestCaseMARC6() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Morgan, John Pierpont"}, {"d", "1837-1913"},
            {"e", "collector"},});

      assertEquals("bad match", tag, 'a', "Morgan, John Pierpont,");
      assertEquals("bad match", tag, 'd', "1837-1913,");
      assertEquals("bad match", tag, 'e', "collector.");
   }

   /**
    * An open-range 'd' before 'e' keeps its bare hyphen with no comma.
    */
   public void test100_TestCaseMARC7() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Fitzgerald-Jones, Sandra"}, {"d", "1938-"},
            {"e", "interviewer"},});

      assertEquals("bad match", tag, 'a', "Fitzgerald-Jones, Sandra,");
      assertEquals("bad match", tag, 'd', "1938-");
      assertEquals("bad match", tag, 'e', "interviewer.");
   }

   /**
    * Hyphens inside 'a' are not treated as a trailing hyphen; 'a' still takes a comma before 'd'.
    */
   public void test100_TestCaseMARC8() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Vérez-Peraza, Elena"}, {"d", "1919-"},});

      assertEquals("bad match", tag, 'a', "Vérez-Peraza, Elena,");
      assertEquals("bad match", tag, 'd', "1919-");
   }

   public void test100_TestCaseMARC9() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "McIntosh, Paula"},});

      assertEquals("bad match", tag, 'a', "McIntosh, Paula.");
   }

   /**
    * Runs with first indicator '0'. A comma inside 'c' does not stop the period from being added
    * at its end.
    */
   public void test100_TestCaseMARC10() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "John"}, {"c", "the Baptist, Saint"},});

      assertEquals("bad match", tag, 'a', "John,");
      assertEquals("bad match", tag, 'c', "the Baptist, Saint.");
   }

   /**
    * With first indicator '0', 'a' takes no comma before 'b'; the later 'b' and 'c' each take one,
    * and 'd' ends with a period.
    */
   public void test100_TestCaseMARC11() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "John"}, {"b", "II Comnenus"},
            {"c", "Emperor of the East"},
            {"d", "1088-1143"},});

      assertEquals("bad match", tag, 'a', "John");
      assertEquals("bad match", tag, 'b', "II Comnenus,");
      assertEquals("bad match", tag, 'c', "Emperor of the East,");
      assertEquals("bad match", tag, 'd', "1088-1143.");
   }

   /**
    * An all-digit 'a' is punctuated like any other text.
    */
   public void test100_TestCaseMARC12() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "110908"},});

      assertEquals("bad match", tag, 'a', "110908.");
   }

   /**
    * A final single-letter word with no period gets one added, so "Dr. X" becomes "Dr. X.".
    */
   public void test100_TestCaseMARC13() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "Dr. X"},});

      assertEquals("bad match", tag, 'a', "Dr. X.");
   }

   public void test100_TestCaseMARC14() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "Author of The diary of a physician"},
            {"d", "1807-1877"},});

      assertEquals("bad match", tag, 'a', "Author of The diary of a physician,");
      assertEquals("bad match", tag, 'd', "1807-1877.");
   }

   /**
    * Commas and an apostrophe inside 'c' are kept, and a comma is still appended before 'd'.
    */
   public void test100_TestCaseMARC15() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "Claude"}, {"c", "d'Abbeville, pere"},
            {"d", "d. 1632"},});

      assertEquals("bad match", tag, 'a', "Claude,");
      assertEquals("bad match", tag, 'c', "d'Abbeville, pere,");
      assertEquals("bad match", tag, 'd', "d. 1632.");
   }

   public void test100_TestCaseMARC16() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "Howard"},});

      assertEquals("bad match", tag, 'a', "Howard.");
   }

   public void test100_TestCaseMARC17() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Fitzgerald, David"},});

      assertEquals("bad match", tag, 'a', "Fitzgerald, David.");
   }

   public void test100_TestCaseMARC18() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Chiang, Kai-shek"}, {"d", "1887-1975"},});

      assertEquals("bad match", tag, 'a', "Chiang, Kai-shek,");
      assertEquals("bad match", tag, 'd', "1887-1975.");
   }

   public void test100_TestCaseMARC19() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Watson"}, {"c", "Rev"},});

      assertEquals("bad match", tag, 'a', "Watson,");
      assertEquals("bad match", tag, 'c', "Rev.");
   }

   /**
    * A period-comma pair inside 'a' does not count as ending punctuation; the period goes at the
    * very end.
    */
   public void test100_TestCaseMARC20() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Q., Mike"},});

      assertEquals("bad match", tag, 'a', "Q., Mike.");
   }

   public void test100_TestCaseMARC21() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Blackbeard, Author of"}, {"d", "1777-1852"},});

      assertEquals("bad match", tag, 'a', "Blackbeard, Author of,");
      assertEquals("bad match", tag, 'd', "1777-1852.");
   }

   public void test100_TestCaseMARC22() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Le Conte, John Eatton"}, {"d", "1784-1860"},});

      assertEquals("bad match", tag, 'a', "Le Conte, John Eatton,");
      assertEquals("bad match", tag, 'd', "1784-1860.");
   }

   /**
    * An 'a' ending with an initial's period gets a comma appended after the period before 'd'.
    */
   public void test100_TestCaseMARC23() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "El-Abiad, Ahmed H."}, {"d", "1926-"},});

      assertEquals("bad match", tag, 'a', "El-Abiad, Ahmed H.,");
      assertEquals("bad match", tag, 'd', "1926-");
   }

   /**
    * With first indicator '0' and an open range last, no period is added, and 'a' takes no comma
    * before 'b'.
    */
   public void test100_TestCaseMARC24() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "John Paul"}, {"b", "II"}, {"c", "Pope"},
            {"d", "1920-"},});

      assertEquals("bad match", tag, 'a', "John Paul");
      assertEquals("bad match", tag, 'b', "II,");
      assertEquals("bad match", tag, 'c', "Pope,");
      assertEquals("bad match", tag, 'd', "1920-");
   }

   /**
    * A final 'c' that already ends with a period gets no second one.
    */
   public void test100_TestCaseMARC25() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Seuss"}, {"c", "Dr."},});

      assertEquals("bad match", tag, 'a', "Seuss,");
      assertEquals("bad match", tag, 'c', "Dr.");
   }

   public void test100_TestCaseMARC26() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Churchill, Winston"}, {"c", "Sir"},
            {"d", "1874-1965"},});

      assertEquals("bad match", tag, 'a', "Churchill, Winston,");
      assertEquals("bad match", tag, 'c', "Sir,");
      assertEquals("bad match", tag, 'd', "1874-1965.");
   }

   /**
    * A 'c' ending with a period followed by 'd' gets a comma appended after that period.
    */
   public void test100_TestCaseMARC27() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Ward, Humphrey"}, {"c", "Mrs."}, {"d", "1851-1920"},});

      assertEquals("bad match", tag, 'a', "Ward, Humphrey,");
      assertEquals("bad match", tag, 'c', "Mrs.,");
      assertEquals("bad match", tag, 'd', "1851-1920.");
   }

   public void test100_TestCaseMARC28() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Walle-Lissnijder"}, {"c", "vande"},});

      assertEquals("bad match", tag, 'a', "Walle-Lissnijder,");
      assertEquals("bad match", tag, 'c', "vande.");
   }

   /**
    * A question mark inside the range in 'd' is left as is and a period is still added at the end.
    */
   public void test100_TestCaseMARC29() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "Thomas"}, {"c", "Aquinas, Saint"},
            {"d", "1225?-1274"},});

      assertEquals("bad match", tag, 'a', "Thomas,");
      assertEquals("bad match", tag, 'c', "Aquinas, Saint,");
      assertEquals("bad match", tag, 'd', "1225?-1274.");
   }

   /**
    * A second 'c' after 'd' shows that 'd' with an internal abbreviation period gets no comma
    * before a parenthesized 'c'. That final parenthesized 'c' takes no period.
    */
   public void test100_TestCaseMARC30() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "Black Foot"}, {"c", "Chief"}, {"d", "d. 1877"},
            {"c", "(Spirit)"},});

      assertEquals("bad match", tag, 'a', "Black Foot,");
      assertEquals("bad match", tag, 'c', "Chief,");
      assertEquals("bad match", tag, 'd', "d. 1877");
      assertEquals("bad match", tag, 1, 'c', "(Spirit)");
   }

   public void test100_TestCaseMARC31() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Levi, James"}, {"d", "fl. 1706-1739"},});

      assertEquals("bad match", tag, 'a', "Levi, James,");
      assertEquals("bad match", tag, 'd', "fl. 1706-1739.");
   }

   /**
    * Spaces, a word and an abbreviation period inside the range in 'd' do not block the terminal
    * period.
    */
   public void test100_TestCaseMARC32() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Joannes Aegidius, Zamorensis"},
            {"d", "1240 or 41-ca. 1316"},});

      assertEquals("bad match", tag, 'a', "Joannes Aegidius, Zamorensis,");
      assertEquals("bad match", tag, 'd', "1240 or 41-ca. 1316.");
   }

   /**
    * An 'a' of spaced initials ending with a period gets no comma before 'q'. The bare 'q' is
    * wrapped and then given a comma before 'd'.
    */
   public void test100_TestCaseMARC33() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "H. D."}, {"q", "Hilda Doolittle"},
            {"d", "1886-1961"},});

      assertEquals("bad match", tag, 'a', "H. D.");
      assertEquals("bad match", tag, 'q', "(Hilda Doolittle),");
      assertEquals("bad match", tag, 'd', "1886-1961.");
   }

   public void test100_TestCaseMARC34() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Gresham, G. A."}, {"q", "Geoffrey Austin"},});

      assertEquals("bad match", tag, 'a', "Gresham, G. A.");
      assertEquals("bad match", tag, 'q', "(Geoffrey Austin)");
   }

   public void test100_TestCaseMARC35() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Smith, Elizabeth"}, {"q", "Ann Elizabeth"},});

      assertEquals("bad match", tag, 'a', "Smith, Elizabeth");
      assertEquals("bad match", tag, 'q', "(Ann Elizabeth)");
   }

   /**
    * A 'c' ending with a period before 'q' gets no comma, while the wrapped 'q' gets one before
    * 'd'.
    */
   public void test100_TestCaseMARC36() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Beeton"}, {"c", "Mrs."}, {"q", "Isabella Mary"},
            {"d", "1836-1865"},});

      assertEquals("bad match", tag, 'a', "Beeton,");
      assertEquals("bad match", tag, 'c', "Mrs.");
      assertEquals("bad match", tag, 'q', "(Isabella Mary),");
      assertEquals("bad match", tag, 'd', "1836-1865.");
   }

   /**
    * A parenthesized word at the end of 'a' does not count as a closing parenthesis that blocks
    * the comma, so 'a' still takes one before 'c'.
    */
   public void test100_TestCaseMARC37() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "`Atthawimonbandit (To)"}, {"c", "Phra"},
            {"d", "1883-1973"},});

      assertEquals("bad match", tag, 'a', "`Atthawimonbandit (To),");
      assertEquals("bad match", tag, 'c', "Phra,");
      assertEquals("bad match", tag, 'd', "1883-1973.");
   }

   /**
    * An initial-ended 'a' before 'u' gets no comma, and commas inside 'u' do not stop the final
    * period.
    */
   public void test100_TestCaseMARC38() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Brown, B. F."},
            {"u", "Chemistry Dept., American University"},});

      assertEquals("bad match", tag, 'a', "Brown, B. F.");
      assertEquals("bad match", tag, 'u', "Chemistry Dept., American University.");
   }

   /**
    * Initials without a space in 'a' and an abbreviation period ending 'd' both take a comma after
    * the period when more subfields follow. The final 'j' takes the period.
    */
   public void test100_TestCaseMARC39() throws Exception {
      final BibSubfieldTag100 tag = doit('0', new String[][]{{"a", "E.S."}, {"c", "Meister"}, {"d", "15th cent."},
            {"j", "Follower of"},});

      assertEquals("bad match", tag, 'a', "E.S.,");
      assertEquals("bad match", tag, 'c', "Meister,");
      assertEquals("bad match", tag, 'd', "15th cent.,");
      assertEquals("bad match", tag, 'j', "Follower of.");
   }

   public void test100_TestCaseMARC40() throws Exception {
      final BibSubfieldTag100 tag = doit(new String[][]{{"a", "Reynolds, Joshua"}, {"c", "Sir"}, {"d", "1723-1792"},
            {"j", "Pupil of"},});

      assertEquals("bad match", tag, 'a', "Reynolds, Joshua,");
      assertEquals("bad match", tag, 'c', "Sir,");
      assertEquals("bad match", tag, 'd', "1723-1792,");
      assertEquals("bad match", tag, 'j', "Pupil of.");
   }

   /**
    * Sets up logging through the configurator, then runs this class by name through the shared
    * test runner.
    */
   public static void main(String[] args) {
      DestinyConfigurator.configure();
      String[] testCaseName = new String[1];
      testCaseName[0] = BibSubfieldTag100Test.class.getName();
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Reads the test_type system property and builds the suite for this class. The returned suite
    * comes from getSpecificTestMethods applied to this class.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
         return newSuite;
      } else {
         return (DestinyTestCase.getSpecificTestMethods(BibSubfieldTag100Test.class));
      }
   }

}
