/*
 * Exercises BibSubfieldTag730 under JUnit 3: the BibMarc factory (by tag number and by an XML
 * string), clone independence, the constructor's storage of subfield data and, for most methods,
 * the output of punctuateMe. The punctuation tests all pass code/data pairs to doit, which builds
 * the tag, clones it, punctuates it, writes before/after dumps to System.err and to a temp file
 * through the shared static stream ps, and checks the subfield count. The two extra assertEquals
 * overloads then compare the data of one subfield, picked by code or by code plus zero-based
 * occurrence. suite() collects the test methods through getSpecificTestMethods.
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

/**
 * Test of the punctuation rules for field <b>730</b>.
 */

public class BibSubfieldTag730Test
   extends DestinyTestCase
{
   public final static String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Shared by every doit call in the run: it starts null, is opened once on the first doit call,
    * and every later dump goes into that same file; opening a FileOutputStream by name truncates
    * any file of that name left from an earlier run.
    */
   static PrintStream ps = null;

   /**
    * JUnit 3 constructor; the name selects which test method this instance runs.
    */
   public BibSubfieldTag730Test(String name)
   {
    super(name);
   }

   /**
    * Only delegates to DestinyTestCase; no fixture is shared, since every test builds its own
    * BibMarc, subfield list or tag.
    */
   protected void setUp() throws Exception
   {
      super.setUp();
   }

   /**
    * Only delegates to DestinyTestCase; ps is not touched here, so it carries over from one test
    * to the next.
    */
   protected void tearDown() throws Exception
   {
      super.tearDown();
   }




   /**
    *
    * SubfieldTag serialization test for class BibSubfieldTag730
    * - do create, clone, change and make sure the clone
    * did not change, and check the created tags are of the correct class <br>
    *
    *
    * @throws Exception
    */
   public void test730_createAndClone()
      throws Exception
   {
      // The factory picks the tag class from the tag number, so the instanceof checks below test
      // that dispatch; the indicators are passed as the chars '0' and ' '.
      BibMarc marc = new BibMarc();
      SubfieldTag tag = marc.createSubfieldTag(730, '0',' ');
      assertTrue("Incorrect class returned for 730 tag", tag instanceof BibSubfieldTag730);
      // The clone's class is checked too, so cloning must itself produce a BibSubfieldTag730.
      SubfieldTag tag2 = tag.clone();
      assertTrue("Incorrect class returned for 730 tag", tag2 instanceof BibSubfieldTag730);

      // changing the original must not change the clone
      tag.setFirstIndicator('x');
      // The original's first indicator goes from '0' to 'x'; the assertion passes only if the
      // clone still holds '0', showing the clone keeps its own indicator state.
      assertFalse("Updated clone, should not change original",
         tag.getFirstIndicator() == tag2.getFirstIndicator());


      // a 245 tag must not be created as a 730 tag
      SubfieldTag tag3 = marc.createSubfieldTag(245,' ', ' ');
      // Tag 245 through the same factory must yield some other class, so the 730 subclass is tied
      // to that number and not returned for every tag.
      assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag730));

   }




    /**
     *
     * SubfieldTag serialization test for class BibSubfieldTag730
     * - do create, assert the the xml string does not fail <br>
     *
     *
     * @throws Exception
     */
    public void test730_XMLCreate()
       throws Exception
    {
       BibMarc marc = new BibMarc();

       // define some test tag data
       String tagAData = "Uniform title";
       String tagD1Data = "Date of treaty signing 1";
       String tagD2Data = "Date of treaty signing 2";

       // Builds the serialized form read by the String overload of createSubfieldTag: a tag
       // element with number, both indicators and a tagID attribute, holding one 'a' and two 'd'
       // subfield elements in that order.
       StringBuffer marcString = new StringBuffer();
       marcString.append("<tag number=\"730\" indicator1=\"0\" indicator2=\" \" tagID=\"5\">")
       .append("<subfield code=\"a\">")
       .append(tagAData)
       .append("</subfield>")
       .append("<subfield code=\"d\">")
       .append(tagD1Data)
       .append("</subfield>")
       .append("<subfield code=\"d\">")
       .append(tagD2Data)
       .append("</subfield>")
       .append("</tag>");


       // Parsing must pick the class from the number attribute, just as the numeric overload does.
       SubfieldTag tag = marc.createSubfieldTag(marcString.toString());
       assertTrue("Incorrect class returned for XML 730 tag", tag instanceof BibSubfieldTag730);

       // 3 is one 'a' plus two 'd'; a repeated code must be kept as two separate subfields, not
       // merged or overwritten.
       assertEquals("invalid count of tags", 3, tag.getAllSubfields().size() );
       assertEquals("invalid count of 730 subfield 'a' tags", 1, tag.getSubfields('a').size() );
       assertEquals("invalid count of 730 subfield 'd' tags", 2, tag.getSubfields('d').size() );

       assertEquals("invalid data in 'a' subfield", tagAData,
          tag.getSubfield('a').getData());
       // getSubfields('d') keeps document order: index 0 holds the first 'd' element's text and
       // index 1 the second.
       assertEquals("invalid data in first 'd' subfield", tagD1Data,
          tag.getSubfields('d').get(0).getData());
       assertEquals("invalid data in second 'd' subfield", tagD2Data,
          tag.getSubfields('d').get(1).getData());

    }


    /**
     * Verify all the 730 tag subfields are initialized to a value.
     *
     * SUCCESS = <br>
     * all subfield values are initialized by constructor to SubfieldTag730 <br>
     *
     *
     * @throws Exception
     */
    public void test730Constructor()
        throws Exception
     {
        // create new 730 subfields set, default length
        java.util.List<Subfield> subfields = new ArrayList<Subfield>();

        // test for subfield 'a'
        String UNIFORM_TITLE = RandomHelper.getChars(10);
        // Each of the 20 codes below is added once with a fresh value from RandomHelper, so a
        // later getSubfield(code) has exactly one match and each check compares against this run's
        // input rather than a fixed string.
        subfields.add( new Subfield('a', UNIFORM_TITLE) );

        // test for subfield 'd'
        String DATE_OF_TREATY_SIGNING = RandomHelper.getChars(10);
        subfields.add( new Subfield('d', DATE_OF_TREATY_SIGNING) );

        // test for subfield 'f'
        String DATE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add( new Subfield('f', DATE_OF_A_WORK) );

        // test for subfield 'g'
        String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
        subfields.add( new Subfield('g', MISCELLANEOUS_INFORMATION) );

        // test for subfield 'h'
        String MEDIUM = RandomHelper.getChars(10);
        subfields.add( new Subfield('h', MEDIUM) );

        // test for subfield 'k'
        String FORM_SUBHEADING = RandomHelper.getChars(10);
        subfields.add( new Subfield('k', FORM_SUBHEADING) );

        // test for subfield 'l'
        String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add( new Subfield('l', LANGUAGE_OF_A_WORK) );

        // test for subfield 'm'
        String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add( new Subfield('m', MEDIUM_OF_PERFORMANCE_FOR_MUSIC) );

        // test for subfield 'n'
        String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add( new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK) );

        // test for subfield 'o'
        String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add( new Subfield('o', ARRANGED_STATEMENT_FOR_MUSIC) );

        // test for subfield 'p'
        String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add( new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK) );

        // test for subfield 'r'
        String KEY_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add( new Subfield('r', KEY_FOR_MUSIC) );

        // test for subfield 's'
        String VERSION = RandomHelper.getChars(10);
        subfields.add( new Subfield('s', VERSION) );

        // test for subfield 't'
        String TITLE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add( new Subfield('t', TITLE_OF_A_WORK) );

        // test for subfield 'x'
        String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
        subfields.add( new Subfield('x', INTERNATIONAL_STANDARD_SERIAL_NUMBER) );

        // test for subfield '0'
        String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
        subfields.add( new Subfield('0', AUTHORITY_RECORD_CONTROL_NUMBER) );

        // test for subfield '3'
        String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
        subfields.add( new Subfield('3', MATERIALS_SPECIFIED) );

        // test for subfield '5'
        String INSTITUTION_TO_WHICH_FIELD_APPLIES = RandomHelper.getChars(10);
        subfields.add( new Subfield('5', INSTITUTION_TO_WHICH_FIELD_APPLIES) );

        // test for subfield '6'
        String LINKAGE = RandomHelper.getChars(10);
        subfields.add( new Subfield('6', LINKAGE) );

        // test for subfield '8'
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
        subfields.add( new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER) );


        // Built directly, not through BibMarc, so this checks that the constructor alone keeps
        // every subfield's data.
        BibSubfieldTag730 bibTag730 = new BibSubfieldTag730( 0, 0, '0', ' ', subfields);

        // create a test case for every subfield

        // a = Uniform title
        assertEquals("Uniform title", UNIFORM_TITLE, bibTag730.getSubfield('a').getData() );

        // d = Date of treaty signing
        assertEquals("Date of treaty signing", DATE_OF_TREATY_SIGNING, bibTag730.getSubfield('d').getData() );

        // f = Date of a work
        assertEquals("Date of a work", DATE_OF_A_WORK, bibTag730.getSubfield('f').getData() );

        // g = Miscellaneous information
        assertEquals("Miscellaneous information", MISCELLANEOUS_INFORMATION, bibTag730.getSubfield('g').getData() );

        // h = Medium
        assertEquals("Medium", MEDIUM, bibTag730.getSubfield('h').getData() );

        // k = Form subheading
        assertEquals("Form subheading", FORM_SUBHEADING, bibTag730.getSubfield('k').getData() );

        // l = Language of a work
        assertEquals("Language of a work", LANGUAGE_OF_A_WORK, bibTag730.getSubfield('l').getData() );

        // m = Medium of performance for music
        assertEquals("Medium of performance for music", MEDIUM_OF_PERFORMANCE_FOR_MUSIC, bibTag730.getSubfield('m').getData() );

        // n = Number of part/section of a work
        assertEquals("Number of part/section of a work", NUMBER_OF_PART_SECTION_OF_A_WORK, bibTag730.getSubfield('n').getData() );

        // o = Arranged statement for music
        assertEquals("Arranged statement for music", ARRANGED_STATEMENT_FOR_MUSIC, bibTag730.getSubfield('o').getData() );

        // p = Name of part/section of a work
        assertEquals("Name of part/section of a work", NAME_OF_PART_SECTION_OF_A_WORK, bibTag730.getSubfield('p').getData() );

        // r = Key for music
        assertEquals("Key for music", KEY_FOR_MUSIC, bibTag730.getSubfield('r').getData() );

        // s = Version
        assertEquals("Version", VERSION, bibTag730.getSubfield('s').getData() );

        // t = Title of a work
        assertEquals("Title of a work", TITLE_OF_A_WORK, bibTag730.getSubfield('t').getData() );

        // x = International Standard Serial Number
        assertEquals("International Standard Serial Number", INTERNATIONAL_STANDARD_SERIAL_NUMBER, bibTag730.getSubfield('x').getData() );

        // 0 = Authority record control number
        assertEquals("Authority record control number", AUTHORITY_RECORD_CONTROL_NUMBER, bibTag730.getSubfield('0').getData() );

        // 3 = Materials specified
        assertEquals("Materials specified", MATERIALS_SPECIFIED, bibTag730.getSubfield('3').getData() );

        // 5 = Institution to which field applies
        assertEquals("Institution to which field applies", INSTITUTION_TO_WHICH_FIELD_APPLIES, bibTag730.getSubfield('5').getData() );

        // 6 = Linkage
        assertEquals("Linkage", LINKAGE, bibTag730.getSubfield('6').getData() );

        // 8 = Field link and sequence number
        assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, bibTag730.getSubfield('8').getData() );


    }

   /**
    * Does a punctuation suggestion for a 730 tag.
    *
    * @param x tag in same format as a BibSubfieldTag730
    */
   private BibSubfieldTag730 doit(String[][] x) throws Exception
   {
      // Defaults the indicators to first '0' and second ' ', the pair most tests here use; tests
      // that need second indicator '2' call the three-argument form directly.
      return doit('0',' ',x);
   }

   /**
    * Given a bib tag's indicators, and its subfields, returns the punctuated SubfieldTag of class BibSubfieldTag730.
    *
    * @param first 1st indicator of tag to return
    * @param second 2nd indicator of tag to return
    * @param x subfields of tag to return in the format expected for the tag, where each element [i] is a pair:
    * <br> - [i][0] is the subfield code
    * <br> - [i][1] is the subfield data
    */
   private BibSubfieldTag730 doit(char first, char second, String[][] x) throws Exception
   {
      java.util.List<Subfield> subfields = new java.util.ArrayList<Subfield>();
      BibSubfieldTag730 tag;
      Subfield subfield;
      int i=-1;
      int nonEmptySubfields = 0;
      // Each row becomes one Subfield in row order; only the first character of the code string is
      // used, so an empty code string would throw StringIndexOutOfBoundsException.
      for (i=0; i < x.length; i++)
      {
         subfield = new Subfield(x[i][0].charAt(0),x[i][1]);
         subfields.add(subfield);
         // Counts rows whose data is non-blank after trimming; the final assertion expects
         // punctuateMe to leave exactly this many subfields, e.g. rows {a,"x"} and {n,"  "} give a
         // count of 1. Every table in this class has non-blank data, so there the count equals
         // x.length.
         if (StringHelper.isEmpty(subfield.getData().trim()) == false)
         {
            ++nonEmptySubfields;
         }

      }
      // Built straight from the list, so before punctuation the tag holds the rows exactly as
      // given.
      tag = new BibSubfieldTag730(0,0,first,second,subfields);
      // Dumped before punctuation so the console shows each case's input next to its output.
      System.err.println("\nBefore:"+tag.asSubfieldDump());
      if (ps == null)
      {
         // The tmp dir string is joined to the file name by plain concatenation, so the file lands
         // inside that directory only if the returned path already ends in a separator.
         ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag730_Examples_Part_XXX.txt"));
      }
      // True whenever the branch above has run, since a failed open throws instead of leaving ps
      // null.
      if (ps!=null)
      {
         ps.println("\r\nBefore:"+tag.asSubfieldDump());
      }
      // The clone must be taken before punctuateMe changes tag in place; equals between the clone
      // and the result then tells whether any punctuation change would be suggested.
      BibSubfieldTag730 before = (BibSubfieldTag730)tag.clone();
      tag.punctuateMe();
      System.err.println(" After:"+tag.asSubfieldDump());
      if (ps!=null)
      {
         ps.println(" After:"+tag.asSubfieldDump());
         // An unchanged tag is flagged in the file, so the cases where nothing would be suggested
         // stand out among the dumps.
         if (before.equals(tag))
         {
            ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
         }
      }
      // Same equality check, reported on System.err whether or not ps exists.
      if (before.equals(tag))
      {
            System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
      }

      // Checks only the count; callers check each subfield's text with the assertEquals overloads
      // below.
      assertEquals("Punctuated tag has wrong number of subfields",
                   nonEmptySubfields,
                   tag.getSubfields().size());
      // Returns the punctuated instance, not the clone, so callers assert on the output.
      return tag;
   }

   /**
    * Assert two strings has equal.  This method also outputs the code being checked.
    */
   void assertEquals(String message, SubfieldTag tag, char code, String expectedData)
      throws Exception
   {
      // Appends the code to the message so a failure names the subfield. Where a code repeats,
      // tests here pair this form with the first occurrence's expected text, e.g. 'n' with "Level
      // 1." in test730_TestCaseJudyY2, and use the occurrence form for later ones.
      assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
   }

   /**
    * Assert two strings has equal.  This method also outputs the code and index being checked.
    */
   void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData)
      throws Exception
   {
      // occurence is a zero-based index into that code's subfields, so 1 is the second 'p' or 'n';
      // an index past the end throws from List.get, which JUnit reports as an error rather than a
      // failed assertion.
      assertEquals(message + " code=" + code + " occurence=" + occurence,
                   expectedData,
                   tag.getSubfields(code).get(occurence).getData());
   }


   /**
    * Test a punctuation case with just the letter a.  Tests that the last character in the string "a" is not punctuated.
    * (Result -> a)
    */
   public void test730_TestCase11()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "PM (New York, N.Y. : Daily ed.)" },
      });
      // The input ends in ')' and comes back unchanged even though it holds inner periods and a
      // colon; as in test730_TestCaseMARC7, no period follows a closing parenthesis.
      assertEquals("bad match", actualTag, 'a',"PM (New York, N.Y. : Daily ed.)");
   }


   /**
    * Test case 1 from the repeating group test spreadsheet.
    */
   public void test730_TestCaseJudyY1()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Hello reader!" },
            { "n", "Level 1" },
            { "l", "Spanish" },
      });
      // 'a' ends in '!', which is kept as is, while 'n' and 'l', which lack end marks, each gain a
      // period: "Level 1" becomes "Level 1.".
      assertEquals("bad match", actualTag, 'a',"Hello reader!");
      assertEquals("bad match", actualTag, 'n',"Level 1.");
      assertEquals("bad match", actualTag, 'l',"Spanish.");
   }


   /**
    * Test case 2 from the repeating group test spreadsheet.
    */
   public void test730_TestCaseJudyY2()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Sunshine books" },
            { "n", "Level 1" },
            { "n", "Set F" },
      });
      // A period ends every subfield that precedes an 'n' and the last subfield too: "Sunshine
      // books" becomes "Sunshine books." and the second 'n' "Set F" becomes "Set F.".
      assertEquals("bad match", actualTag, 'a',"Sunshine books.");
      assertEquals("bad match", actualTag, 'n',"Level 1.");
      assertEquals("bad match", actualTag, 1, 'n',"Set F.");
   }

   /**
    * Test case 3 from the repeating group test spreadsheet.
    */
   public void test730_TestCaseJudyY3a()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Read Write, Inc. phonics." },
            { "n", "Set u," },
            { "p", "Orange." },
            { "p", "Non-fiction." },
      });
      // The input already carries the expected marks; since test730_TestCaseJudyY3b expects the
      // same output from unpunctuated input, the pair shows existing marks are not doubled, e.g.
      // "Orange." stays "Orange." and never becomes "Orange..".
      assertEquals("bad match", actualTag, 'a',"Read Write, Inc. phonics.");
      assertEquals("bad match", actualTag, 'n',"Set u,");
      assertEquals("bad match", actualTag, 'p',"Orange.");
      assertEquals("bad match", actualTag, 1, 'p',"Non-fiction.");
   }

   /**
    * Test case 3 from the repeating group test spreadsheet.<br>
    * <b>THE ONLY DIFFERENCE between this test and test730_TestCaseJudyY3a is that periods are
    * missing on the input.</b>  Otherwise, the results should behave exactly the same!
    */
   public void test730_TestCaseJudyY3b()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Read Write, Inc. phonics" },  // missing period..
            { "n", "Set u" },    // missing period..
            { "p", "Orange" },   // missing period..
            { "p", "Non-fiction" },   // missing period..
      });
      // The 'n' before a 'p' takes a comma, "Set u" becomes "Set u,", while the 'a' before 'n' and
      // each 'p' take a period.
      assertEquals("bad match", actualTag, 'a',"Read Write, Inc. phonics.");
      assertEquals("bad match", actualTag, 'n',"Set u,");
      assertEquals("bad match", actualTag, 'p',"Orange.");
      assertEquals("bad match", actualTag, 1, 'p',"Non-fiction.");
   }


   /**
    * Test case 4 from the repeating group test spreadsheet.
    */
   public void test730_TestCaseJudyY4a()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Bible." },
            { "p", "N.T." },
            { "p", "Romans." },
            { "l", "English." },
            { "s", "Revised standard." },
      });
      // "N.T." and every other value here already end in a period, and each is returned unchanged.
      assertEquals("bad match", actualTag, 'a',"Bible.");
      assertEquals("bad match", actualTag, 'p',"N.T.");
      assertEquals("bad match", actualTag, 1, 'p',"Romans.");
      assertEquals("bad match", actualTag, 'l',"English.");
      assertEquals("bad match", actualTag, 's',"Revised standard.");
   }

   /**
    * Test case 4 from the repeating group test spreadsheet.<br>
    * <b>THE ONLY DIFFERENCE between this test and test730_TestCaseJudyY4a is that periods are
    * missing on the input.</b>  Otherwise, the results should behave exactly the same!
    */
   public void test730_TestCaseJudyY4b()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Bible" },
            { "p", "N.T." },
            { "p", "Romans" },
            { "l", "English" },
            { "s", "Revised standard" },
      });
      // Only values without a final period gain one: "Bible" becomes "Bible." and "Romans" becomes
      // "Romans.", while "N.T." is left alone.
      assertEquals("bad match", actualTag, 'a',"Bible.");
      assertEquals("bad match", actualTag, 'p',"N.T.");
      assertEquals("bad match", actualTag, 1, 'p',"Romans.");
      assertEquals("bad match", actualTag, 'l',"English.");
      assertEquals("bad match", actualTag, 's',"Revised standard.");
   }


   /**
    * Test case 5 from the repeating group test spreadsheet.
    */
   public void test730_TestCaseJudyY5a()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Bible." },
            { "p", "N.T." },
            { "l", "Chinese." },
            { "f", "1988." },
      });
      // Every value already ends in a period, including the date in 'f', and none is doubled.
      assertEquals("bad match", actualTag, 'a',"Bible.");
      assertEquals("bad match", actualTag, 'p',"N.T.");
      assertEquals("bad match", actualTag, 'l',"Chinese.");
      assertEquals("bad match", actualTag, 'f',"1988.");
   }

   /**
    * Test case 5 from the repeating group test spreadsheet.<br>
    * <b>THE ONLY DIFFERENCE between this test and test730_TestCaseJudyY5a is that periods are
    * missing on the input.</b>  Otherwise, the results should behave exactly the same!
    */
   public void test730_TestCaseJudyY5b()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Bible" },
            { "p", "N.T." },
            { "l", "Chinese" },
            { "f", "1988" },
      });
      // "1988" becomes "1988.": a date in a final 'f' gains the same period as text, and the 'l'
      // before it gains one too.
      assertEquals("bad match", actualTag, 'a',"Bible.");
      assertEquals("bad match", actualTag, 'p',"N.T.");
      assertEquals("bad match", actualTag, 'l',"Chinese.");
      assertEquals("bad match", actualTag, 'f',"1988.");
   }


   /**
    * Subfields a, m and r: commas between them and a period at the end.
    */
   public void test730_TestCaseChumpTask1()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Concertos" },
            { "m", "violin, string orchestra" },
            { "r", "D major" },
      });
      // The 'a' before 'm' and the 'm' before 'r' each end in a comma, and the final 'r' in a
      // period; the comma inside the 'm' text is untouched, and only its end gains ",".
      assertEquals("bad match", actualTag, 'a',"Concertos,");
      assertEquals("bad match", actualTag, 'm',"violin, string orchestra,");
      assertEquals("bad match", actualTag, 'r',"D major.");
   }


   /**
    * The rule for a plain 'a' followed by 'n': a period closes 'a' and a period closes the tag.
    */
   public void test730_Punct_AWithN_PeriodAddedBeforeN_PeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title" },
         { "n", "Number of part/section of a work" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title.");
   assertEquals("bad match", actualTag, 'n',"Number of part/section of a work.");
}

   /**
    * The same period-before and period-at-end pattern as the 'n' case, with 'h' following 'a'.
    */
   public void test730_Punct_AWithH_PeriodAddedBeforeH_PeriodAddedToEnd()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Uniform title" },
            { "h", "Medium" },
      });
      assertEquals("bad match", actualTag, 'a',"Uniform title.");
      assertEquals("bad match", actualTag, 'h',"Medium.");
   }

   public void test730_Punct_AWithL_PeriodAddedBeforeL_PeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title" },
         { "l", "Language of a work" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title.");
   assertEquals("bad match", actualTag, 'l',"Language of a work.");
}

   public void test730_Punct_AWithK_PeriodAddedBeforeK_PeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title" },
         { "k", "Form subheading" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title.");
   assertEquals("bad match", actualTag, 'k',"Form subheading.");
}

   public void test730_Punct_AWithS_PeriodAddedBeforeS_PeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title" },
         { "s", "Version" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title.");
   assertEquals("bad match", actualTag, 's',"Version.");
}

   public void test730_Punct_AWithF_PeriodAddedBeforeF_PeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title" },
         { "f", "Date of a work" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title.");
   assertEquals("bad match", actualTag, 'f',"Date of a work.");
}

   public void test730_Punct_AWithP_PeriodAddedBeforeP_PeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title" },
         { "p", "Name of part/section of a work" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title.");
   assertEquals("bad match", actualTag, 'p',"Name of part/section of a work.");
}

   /**
    * With 'n' followed by 'p', the 'n' takes a comma instead of a period: "Number of part/section
    * of a work" gains ",", matching test730_TestCaseMARC10 and test730_TestCaseMARC25.
    */
   public void test730_Punct_AWithNAndP_PeriodAddedBeforeN_CommaAddedBeforeP_PeriodAddedToEnd()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Uniform title" },
            { "n", "Number of part/section of a work" },
            { "p", "Name of part/section of a work" },
      });
      assertEquals("bad match", actualTag, 'a',"Uniform title.");
      assertEquals("bad match", actualTag, 'n',"Number of part/section of a work,");
      assertEquals("bad match", actualTag, 'p',"Name of part/section of a work.");
   }

   /**
    * The simplest case: a single 'a' with no end mark gains a period.
    */
   public void test730_Punct_AWithNoFinalPunct_AddsPeriodToEnd()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Uniform title" },
      });
      assertEquals("bad match", actualTag, 'a',"Uniform title.");
   }

   /**
    * A value ending in ')' gains no period, so "(Uniform title)" is returned unchanged.
    */
   public void test730_Punct_AWithFinalPunct_NoPeriodAddedToEnd()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "(Uniform title)" },
      });
      assertEquals("bad match", actualTag, 'a',"(Uniform title)");
   }

   /**
    * When 'd' follows 'a', the 'a' is left with no end mark and 'd' is wrapped in parentheses; the
    * closing ')' then ends the tag, so no period follows it.
    */
   public void test730_Punct_AWithD_DEnclosedInParens_NoPeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title" },
         { "d", "Date of treaty signing" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title");
   assertEquals("bad match", actualTag, 'd',"(Date of treaty signing)");
   
   }
   
   /**
    * A period already ending 'a' is removed before a 'd': "Uniform title." becomes "Uniform
    * title".
    */
   public void test730_Punct_AWithD_AWithPunct_DEnclosedInParens_APunctRemoved_NoPeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title." },
         { "d", "Date of treaty signing" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title");
   assertEquals("bad match", actualTag, 'd',"(Date of treaty signing)");
   
   }
   
   /**
    * 'g' follows the same period-before and period-at-end pattern as 'n', 'h', 'l', 'k', 's', 'f'
    * and 'p' above.
    */
   public void test730_Punct_AWithG_PeriodAddedBeforeG_PeriodAddedToEnd()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Uniform title" },
            { "g", "Miscellaneous information" },
      });
      assertEquals("bad match", actualTag, 'a',"Uniform title.");
      assertEquals("bad match", actualTag, 'g',"Miscellaneous information.");
   }
   
   /**
    * An existing ';' on 'a' is replaced, not kept: "Uniform title;" becomes "Uniform title."
    * before 'g'.
    */
   public void test730_Punct_AWithG_AWithPunct_APunctRemoved_PeriodAddedBeforeG_PeriodAddedToEnd()
   throws Exception
{
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title;" },
         { "g", "Miscellaneous information" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title.");
   assertEquals("bad match", actualTag, 'g',"Miscellaneous information.");
}

   /**
    * An 'm' after 'a' makes 'a' end in a comma rather than the period it takes before 'g', 'h',
    * 'k', 'l', 'n', 'p', 's' or 'f' in the tests above.
    */
   public void test730_Punct_AWithM_CommaAddedBeforeM__PeriodAddedToEnd()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
            { "a", "Uniform title" },
            { "m", "Medium of performance for music" },
      });
      assertEquals("bad match", actualTag, 'a',"Uniform title,");
      assertEquals("bad match", actualTag, 'm',"Medium of performance for music.");
   }
   
   /**
    * An existing period on 'a' is swapped for the comma: "Uniform title." becomes "Uniform
    * title,".
    */
   public void test730_Punct_AWithM_AWithPunct_APunctRemoved_CommaAddedBeforeM__PeriodAddedToEnd()
   throws Exception
{
	   
   BibSubfieldTag730 actualTag;
   actualTag = doit( new String[][] {
         { "a", "Uniform title." },
         { "m", "Medium of performance for music" },
   });
   assertEquals("bad match", actualTag, 'a',"Uniform title,");
   assertEquals("bad match", actualTag, 'm',"Medium of performance for music.");
   }
   
   // ===============================================================================
   // MISC TEST CASES
   // ===============================================================================
   /**
    * Test the punctuation of a 730 with no subfields.
    */
   public void test730_Punct_NoSubfields()
      throws Exception
   {
      BibSubfieldTag730 tag;
      java.util.List<Subfield> subfields = new ArrayList<Subfield>();
      tag = new BibSubfieldTag730(0,0,'1',' ',subfields);
      // Checks only that punctuateMe on an empty subfield list completes: any exception fails the
      // test, and nothing about the result is asserted.
      tag.punctuateMe();
   }

   /**
    * Adding a string to the last subfield with a punctuator that has no objectors must not fail.
    */
   public void test730_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors()
      throws Exception
   {
        List<Subfield> subfields = new ArrayList<Subfield>();
          subfields.add(new Subfield('a',"Nixon, Richard M."));
          subfields.add(new Subfield('q',"(Richard Milhous)"));
          BibSubfieldTag730 tag = new BibSubfieldTag730(0,0,'1',' ',subfields);
          // An empty objector array leaves nothing that can hold the punctuator back; the test
          // passes as long as punctuate returns without throwing, and the list includes a 'q' code
          // that the constructor test does not use.
          AddStringToLastSubfield punct = new AddStringToLastSubfield("!",new ISubfieldObjector[0]);
          punct.punctuate(tag);
   }

   public void test730_TestCaseMARC1()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a", "Oil, paint and drug reporter" },
      });
      // The inner commas in 'a' are untouched; only the final period is added.
      assertEquals("bad match", actualTag, 'a',"Oil, paint and drug reporter.");
   }

   /**
    * Uses second indicator 2.
    */
   public void test730_TestCaseMARC2()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      // Uses second indicator '2' instead of ' '; the lone 'x' still gains a final period, so
      // "Tarski's world" becomes "Tarski's world.".
      actualTag = doit( '0','2',new String[][] {
         { "x", "Tarski's world" },
      });
      assertEquals("bad match", actualTag, 'x',"Tarski's world.");
   }

   public void test730_TestCaseMARC3()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a", "Bible" },
         { "p", "O.T." },
         { "p", "Judges V" },
         { "l", "German" },
         { "s", "Grether" },
      });
      // Same shape as test730_TestCaseJudyY4b: "O.T." keeps its single period while "Judges V"
      // gains one.
      assertEquals("bad match", actualTag, 'a',"Bible.");
      assertEquals("bad match", actualTag, 'p',"O.T.");
      assertEquals("bad match", actualTag, 1, 'p',"Judges V.");
      assertEquals("bad match", actualTag, 'l',"German.");
      assertEquals("bad match", actualTag, 's',"Grether.");
   }


   public void test730_TestCaseMARC4()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Index librorum prohibitorum" },
         { "f","1570" },
         { "5","[NUC symbol]" },
      });
      // The '5' comes last, ends in ']' and is returned without a period, while the 'f' before it
      // gains one: "1570" becomes "1570.".
      assertEquals("bad match", actualTag, 'a',"Index librorum prohibitorum.");
      assertEquals("bad match", actualTag, 'f',"1570.");
      assertEquals("bad match", actualTag, '5',"[NUC symbol]");
   }

   public void test730_TestCaseMARC5()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Actualités-Service" },
         { "n","No 306 (Supplement 1)" },
      });
      // The 'n' ends in ')', so no period is added, while the 'a' before it still gains one; the
      // accented character passes through unchanged.
      assertEquals("bad match", actualTag, 'a',"Actualités-Service.");
      assertEquals("bad match", actualTag, 'n',"No 306 (Supplement 1)");
   }

   public void test730_TestCaseMARC6()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Cancionero musical de Segovia" },
         { "k","Selections" },
         { "f","1980" },
      });
      // Both 'k' and the closing 'f' gain periods, as does 'a' before 'k'.
      assertEquals("bad match", actualTag, 'a',"Cancionero musical de Segovia.");
      assertEquals("bad match", actualTag, 'k',"Selections.");
      assertEquals("bad match", actualTag, 'f',"1980.");
   }

   public void test730_TestCaseMARC7()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Gone with the wind (Motion picture)" },
      });
      // A parenthetical qualifier at the end of 'a' means no added period; test730_TestCaseMARC9,
      // 18, 20 and 23 repeat this with other text.
      assertEquals("bad match", actualTag, 'a',"Gone with the wind (Motion picture)");
   }

   public void test730_TestCaseMARC8()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a", "Frankfurt heute" },
         { "h","Motion picture" },
      });
      assertEquals("bad match", actualTag, 'a',"Frankfurt heute.");
      assertEquals("bad match", actualTag, 'h',"Motion picture.");
   }

   public void test730_TestCaseMARC9()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a", "20/20 (Television program)" },
      });
      assertEquals("bad match", actualTag, 'a',"20/20 (Television program)");
   }

   public void test730_TestCaseMARC10()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Fabrication of biteplane" },
         { "n","Part 1" },
         { "p","Waxing on mounted cards" },
      });
      // The 'n' before 'p' takes a comma: "Part 1" becomes "Part 1,".
      assertEquals("bad match", actualTag, 'a',"Fabrication of biteplane.");
      assertEquals("bad match", actualTag, 'n',"Part 1,");
      assertEquals("bad match", actualTag, 'p',"Waxing on mounted cards.");
   }

   public void test730_TestCaseMARC11()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "x", "Weinwirtschaft" },
      });
      // With second indicator ' ', a lone 'x' gains a period just as in test730_TestCaseMARC2 with
      // '2'.
      assertEquals("bad match", actualTag, 'x',"Weinwirtschaft.");
   }

   public void test730_TestCaseMARC12()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a", "Weinwirtschaft" },
         { "p","Technik" },
      });
      assertEquals("bad match", actualTag, 'a',"Weinwirtschaft.");
      assertEquals("bad match", actualTag, 'p',"Technik.");
   }

   public void test730_TestCaseMARC13()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Weinwirtschaft" },
         { "p","Markt." },
      });
      // The 'p' value "Markt." keeps its single period.
      assertEquals("bad match", actualTag, 'a',"Weinwirtschaft.");
      assertEquals("bad match", actualTag, 'p',"Markt.");
   }

   public void test730_TestCaseMARC14()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Baubedarf Manager" },
      });
      assertEquals("bad match", actualTag, 'a',"Baubedarf Manager.");
   }

   public void test730_TestCaseMARC15()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Farbenfachgeschäft" },
      });
      assertEquals("bad match", actualTag, 'a',"Farbenfachgeschäft.");
   }

   public void test730_TestCaseMARC16()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Getränke Revue" },
      });
      // Non-ASCII letters in the data do not affect the result; the period is simply appended.
      assertEquals("bad match", actualTag, 'a',"Getränke Revue.");
   }

   public void test730_TestCaseMARC17()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a", "Client characteristic & population movement report for quarter ..." },
         { "p","Probation subsidy" },
      });
      // A value ending in "..." is left as is, with no period added to 'a'; the closing 'p' gains
      // one.
      assertEquals("bad match", actualTag, 'a',"Client characteristic & population movement report for quarter ...");
      assertEquals("bad match", actualTag, 'p',"Probation subsidy.");
   }

   public void test730_TestCaseMARC18()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Foreign affairs (Council on Foreign Relations)" },
      });
      assertEquals("bad match", actualTag, 'a',"Foreign affairs (Council on Foreign Relations)");
   }

   public void test730_TestCaseMARC19()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Bücherkommentare" },
      });
      assertEquals("bad match", actualTag, 'a',"Bücherkommentare.");
   }

   public void test730_TestCaseMARC20()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","People speak (Radio program)" },
      });
      assertEquals("bad match", actualTag, 'a',"People speak (Radio program)");
   }

   public void test730_TestCaseMARC21()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit('0','2',new String[][] {
         { "x","Automatic heat and air conditioning" },
      });
      // Second indicator '2' again; the 'x' is punctuated the same way as with ' '.
      assertEquals("bad match", actualTag, 'x',"Automatic heat and air conditioning.");
   }

   public void test730_TestCaseMARC22()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit('0','2',new String[][] {
         { "a","Tarski's world" },
         { "f","1993" },
      });
      // With second indicator '2', 'a' before 'f' still takes a period and the final 'f' gains
      // one.
      assertEquals("bad match", actualTag, 'a',"Tarski's world.");
      assertEquals("bad match", actualTag, 'f',"1993.");
   }

   public void test730_TestCaseMARC23()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","60 minutes (Television program)" },
      });
      assertEquals("bad match", actualTag, 'a',"60 minutes (Television program)");
   }

   public void test730_TestCaseMARC24()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit('0','2',new String[][] {
         { "a","Bonn Convention" },
         { "d","(1952)" },
         { "f","1980" },
      });
      // 'd' is already "(1952)", so it is not wrapped again, but unlike the cases where 'd' ends
      // the tag it gains a period because 'f' follows; the 'a' before 'd' still gets no mark.
      assertEquals("bad match", actualTag, 'a',"Bonn Convention");
      assertEquals("bad match", actualTag, 'd',"(1952).");
      assertEquals("bad match", actualTag, 'f',"1980.");
   }

   public void test730_TestCaseMARC25()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit( new String[][] {
         { "a","Economics library selections" },
         { "n","Series I" },
         { "p","New books in economics" },
      });
      // Same 'a', 'n', 'p' pattern as test730_TestCaseMARC10: period, comma, period.
      assertEquals("bad match", actualTag, 'a',"Economics library selections.");
      assertEquals("bad match", actualTag, 'n',"Series I,");
      assertEquals("bad match", actualTag, 'p',"New books in economics.");
   }

   public void test730_TestCaseMARC26()
      throws Exception
   {
      BibSubfieldTag730 actualTag;
      actualTag = doit('0','2',new String[][] {
         { "a","God save the king" },
         { "o","arr." },
         { "f","1982" },
      });
      // The 'a' before 'o' ends in ';', the 'o' value "arr." keeps its own single period, and 'f'
      // gains the final period.
      assertEquals("bad match", actualTag, 'a',"God save the king;");
      assertEquals("bad match", actualTag, 'o',"arr.");
      assertEquals("bad match", actualTag, 'f',"1982.");
   }

      /**
       * Lets the class be run on its own from the command line.
       */
      public static void main(String[] args)
      {
         DestinyConfigurator.configure();
         // The runner receives this class's fully qualified name; DestinyConfigurator.configure()
         // is called first, so it has run before any test executes.
         String[] testCaseName = {BibSubfieldTag730Test.class.getName()};
         DestinyTestRunner.main(testCaseName);
      }

      public static Test suite()
      {
         // The test_type system property is used only in the condition below.
         String testType = System.getProperty("test_type");

         TestSuite newSuite = new TestSuite();

         // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
         // taken whether or not test_type is set; the returned suite always comes from
         // getSpecificTestMethods.
         if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
         {
            newSuite = getSpecificTestMethods(BibSubfieldTag730Test.class);
         }

         // return suite
         return newSuite;
      }
}
