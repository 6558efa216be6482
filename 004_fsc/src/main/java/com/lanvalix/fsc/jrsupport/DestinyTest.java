/*
 * Pins down, through JUnit 3 test methods, the expected output of the static label-formatting
 * helpers on Destiny. These helpers convert tenths to decimal text, HTML-escape strings, map
 * condition codes to names and replace spaces in barcodes, and most tests cover how spine call
 * numbers and volume lines are broken into newline-separated text. Each wrapCallNumber case builds
 * a fresh StringBuffer, because the method writes its result into the buffer it is given, and then
 * compares that buffer's content. The formatSpineCallNumber cases call it with a width and, in
 * some overloads, a Boolean that changes where the text may break. No state is shared between
 * tests, and setUp and tearDown only delegate to TestCase.
 */
package com.lanvalix.fsc.jrsupport;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DestinyTest 
    extends TestCase
{
     public static final  String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * JUnit 3 stores the name and uses it to pick which test method runs when a single case is
     * built by name.
     */
    public DestinyTest(String name)
    {
        super(name);
    }
    
    private static final Integer BIG0 = new Integer(0);
    public static Integer BIG6 = new Integer(6);

    @Override
    public void setUp()
        throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown()
        throws Exception
    {
        super.tearDown();
    }
    
    /**
     * The long is read as tenths and always gets exactly one decimal digit: 34 gives "3.4", 1004
     * gives "100.4", 5 gives "0.5", and 0 gives "0.0" rather than "0".
     */
    public void testConvertQuizLongToDecimalString() throws Exception
    {
        assertEquals("3.4", Destiny.convertQuizLongToDecimalString(34L) );
        assertEquals("0.5", Destiny.convertQuizLongToDecimalString(5L) );
        assertEquals("0.0", Destiny.convertQuizLongToDecimalString(0L) );
        assertEquals("100.4", Destiny.convertQuizLongToDecimalString(1004L) );
    }
    
    /**
     * The first argument is the copy number and the rest are up to three label/value pairs. Each
     * non-empty pair is expected on its own line, with "c. N" last. The labels "vol" and "vol."
     * come out as "v.", so "vol", "11" gives "v. 11". Labels such as "issue", "Any" or "Disco" are
     * kept as given, and empty pairs produce no line.
     */
    public void testFormatSpineVolumeInfo() throws Exception
    {
        assertEquals("v. 5\nissue 9\nv. 11\nc. 4", 
                Destiny.formatSpineVolumeInfo("4", "v.", "5", "issue","9","vol", "11"));
        assertEquals("v. 5\nc. 4", 
                Destiny.formatSpineVolumeInfo("4", "v.", "5", "","","", ""));
        assertEquals("v. 5\nv. 9\nAny 8\nc. 4", 
                Destiny.formatSpineVolumeInfo("4", "v.", "5", "vol.", "9", "Any", "8"));
        assertEquals("v. 5\nv. 9\nv. 11\nc. 4", 
                Destiny.formatSpineVolumeInfo("4", "v.", "5", "v.", "9", "vol", "11"));
        assertEquals("Disco 8\nc. 4", 
                Destiny.formatSpineVolumeInfo("4","Disco", "8", "","","", ""));
    }
    
    /**
     * A whitespace-only copy number drops the "c." line, and blank pairs are dropped. When every
     * part is null or empty the result is the empty string, never null.
     */
    public void testFormatSpineVolumeInfo_EmptyValues() throws Exception
    {
        String EMPTY = "    ";
        assertEquals("Disco 8",
                Destiny.formatSpineVolumeInfo(EMPTY, "Disco", "8", " ", "  ", "     ", ""));
        assertEquals("", Destiny.formatSpineVolumeInfo(null, null, "", "", "", "", ""));
        assertEquals("", Destiny.formatSpineVolumeInfo(null, null, null, null, null, null, null));
    }
    
    /**
     * A call number that is blank or null yields "" whatever font, size, width or break flag is
     * passed.
     */
    public void testFormatSpineCallNumber_EmptyValues() throws Exception
    {
        String EMPTY = "   ";
        assertEquals("", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(100),
                Boolean.TRUE,
                EMPTY));
        assertEquals("", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(100),
                Boolean.TRUE,
                null));
    }
    
    /**
     * The apostrophe becomes the numeric "&#39;", and null passes through as null, not "".
     */
    public void testFilter() throws Exception
    {
        assertEquals("&lt;", Destiny.filter("<"));
        assertEquals("&gt;", Destiny.filter(">"));
        assertEquals("&amp;", Destiny.filter("&"));
        assertEquals("&quot;", Destiny.filter("\""));
        assertEquals("&#39;", Destiny.filter("\'"));
        assertEquals("a", Destiny.filter("a"));
        // Each markup character is escaped on its own, while letters pass through, so a tag string
        // becomes a run of entities with its text intact.
        assertEquals("a&lt;b&gt;alex&lt;/b&gt;", Destiny.filter("a<b>alex</b>"));
        assertEquals(null, Destiny.filter(null));
    }
    
    /**
     * At width 50 with the Boolean set, a short bracketed call number comes back unchanged,
     * brackets included.
     */
    public void testFormatSpineCallNumber_BracketedCallNum() throws Exception
    {
        assertEquals("[FIC]",
                Destiny.formatSpineCallNumber(
                        null,
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        Boolean.TRUE, 
                        "[FIC]"));
    }
    
    /**
     * At width 6, "12345." fits, so the period stays with its digits. "123456" fills the line
     * exactly, so the period goes onto a line alone. For "1234567." the digits are cut after six
     * and the period joins the leftover "7".
     */
    public void testCallNumberBoundryConditions() throws Exception
    {
        StringBuffer sb = null;        
        
        sb = new StringBuffer();
        Destiny.wrapCallNumber("12345.12345 QUI", 6, sb);
        assertEquals("12345.\n12345\nQUI", sb.toString());
        
        sb = new StringBuffer();
        Destiny.wrapCallNumber("123456.123456 QUI", 6, sb);
        assertEquals("123456\n.\n123456\nQUI", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("1234567.1234567 QUI", 6, sb);
        assertEquals("123456\n7.\n123456\n7\nQUI", sb.toString());
    }
    
    /**
     * These cases show that a space always starts a new line even when the whole text would fit:
     * "976.123 FIC" is 11 characters at width 12 and is still split. Dotted text that fits, such
     * as "1.123.232", stays whole.
     */
    public void testNoSuffix() throws Exception
    {
        StringBuffer sb = null;        
        
        sb = new StringBuffer();
        Destiny.wrapCallNumber("976", 12, sb);
        assertEquals("976", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("976.123 FIC", 12, sb);
        assertEquals("976.123\nFIC", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("976.123", 12, sb);
        assertEquals("976.123", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("1.123.232", 12, sb);
        assertEquals("1.123.232", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("1.123.2 FIC", 12, sb);
        assertEquals("1.123.2\nFIC", sb.toString());


        sb = new StringBuffer();
        // A run with no usable break point is cut hard at the width, so at width 6 "12345678.9"
        // becomes "123456" and "78.9".
        Destiny.wrapCallNumber("12345678.9", 6, sb);
        assertEquals("123456\n78.9", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("123456.9", 6, sb);
        assertEquals("123456\n.9", sb.toString());


        sb = new StringBuffer();
        // "976.1234567890" is 14 characters, too long for 12. It breaks just after the period, and
        // the remaining 10 digits fit on one line.
        Destiny.wrapCallNumber("976.1234567890", 12, sb);
        assertEquals("976.\n1234567890", sb.toString());

        sb = new StringBuffer();
        // Twenty digits with no period or space are cut at exactly 12 characters, and the rest
        // goes on the next line.
        Destiny.wrapCallNumber("12345678901234567890", 12, sb);
        assertEquals("123456789012\n34567890", sb.toString());
    }
    
    /**
     * At width 1 every character, the period included, ends up on its own line.
     */
    public void testOneCharWide() throws Exception
    {
        StringBuffer sb = null;        
        
        sb = new StringBuffer();
        Destiny.wrapCallNumber("976", 1, sb);
        assertEquals("9\n7\n6", sb.toString());
        
        sb = new StringBuffer();
        Destiny.wrapCallNumber("976.3", 1, sb);
        assertEquals("9\n7\n6\n.\n3", sb.toString());
    }
    
    public void testPunct() throws Exception
    {
        StringBuffer sb = null;        
        
        // test punctuation
        sb = new StringBuffer();
        // At 11 characters the text is longer than width 6, so it breaks after each period, and
        // every period stays at the end of the piece before it.
        Destiny.wrapCallNumber("FIC.123.456", 6, sb);
        assertEquals("FIC.\n123.\n456", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("FICE.1234.4567", 6, sb);
        assertEquals("FICE.\n1234.\n4567", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("FICE.1234.4567", 6, sb);
        assertEquals("FICE.\n1234.\n4567", sb.toString());


        sb = new StringBuffer();
        // "976..3" is exactly 6 characters, so at width 6 it is not broken even though it has
        // periods.
        Destiny.wrapCallNumber("976..3", 6, sb);
        assertEquals("976..3", sb.toString());

        sb = new StringBuffer();
        // At width 3 the digits fill the first line, so both periods move to the next line with
        // the "3".
        Destiny.wrapCallNumber("976..3", 3, sb);
        assertEquals("976\n..3", sb.toString());

        sb = new StringBuffer();
        // At width 4 the first period still fits after "976", and the second period starts the
        // next line.
        Destiny.wrapCallNumber("976..3", 4, sb);
        assertEquals("976.\n.3", sb.toString());
        
        sb = new StringBuffer();
        // Spaced-out periods break at the spaces, giving ".." a line of its own even though the
        // whole text is only 8 characters.
        Destiny.wrapCallNumber("976 .. 3", 6, sb);
        assertEquals("976\n..\n3", sb.toString());
        
        // multiple spaces should be stripped
        sb = new StringBuffer();
        Destiny.wrapCallNumber("FIC  123", 10, sb);
        assertEquals("FIC\n123", sb.toString());
        
        sb = new StringBuffer();
        // A slash does not cause a break, whereas the space in the next case does.
        Destiny.wrapCallNumber("FIC/1", 10, sb);
        assertEquals("FIC/1", sb.toString());
        
        sb = new StringBuffer();
        Destiny.wrapCallNumber("[FIC] /1", 10, sb);
        assertEquals("[FIC]\n/1", sb.toString());

        // Allow alphas at the beginning, but strip all whitespace
        sb = new StringBuffer();
        // Leading spaces produce no empty first line, and the alphabetic tokens each get their own
        // line.
        Destiny.wrapCallNumber("     FIC STI", 10, sb);
        assertEquals("FIC\nSTI", sb.toString());
        
        sb = new StringBuffer();
        Destiny.wrapCallNumber("     FIC    STI     ", 10, sb);
        assertEquals("FIC\nSTI", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("     FIC    STI     ", 10, sb);
        assertEquals("FIC\nSTI", sb.toString());
        
        sb = new StringBuffer();
        // A lone period after trailing spaces still becomes its own final line.
        Destiny.wrapCallNumber("     FIC    STI     .", 10, sb);
        assertEquals("FIC\nSTI\n.", sb.toString());
    }
    
    public void testRjlogFiles() throws Exception
    {        
        StringBuffer sb = null;
        
        sb = new StringBuffer();
        // Without a space, repeated periods after "593.4" stay on one line, and only the space
        // before "STO" breaks.
        Destiny.wrapCallNumber("593.4.. STO", 10, sb);
        assertEquals("593.4..\nSTO", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("E YOL Yolen, J.", 10, sb);
        assertEquals("E\nYOL\nYolen,\nJ.", sb.toString());

        sb = new StringBuffer();
        // At width 3 the six-character "Yolen," is cut into "Yol" and "en,", so the comma stays
        // with the tail.
        Destiny.wrapCallNumber("E YOL Yolen, J.", 3, sb);
        assertEquals("E\nYOL\nYol\nen,\nJ.", sb.toString());

        sb = new StringBuffer();
        // Symbols such as "*", "#", "$" and "+" are kept as part of their tokens and never cause a
        // break.
        Destiny.wrapCallNumber("KT* 372# TAL,", 10, sb);
        assertEquals("KT*\n372#\nTAL,", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("F BAL.", 10, sb);
        assertEquals("F\nBAL.", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("PRO ECO+", 10, sb);
        assertEquals("PRO\nECO+", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("21TMILL00053150$", 10, sb);
        assertEquals("21TMILL000\n53150$", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("R 759.9 FOO", 10, sb);
        assertEquals("R\n759.9\nFOO", sb.toString());

        sb = new StringBuffer();
        Destiny.wrapCallNumber("R 759.9 FOO V.7", 10, sb);
        assertEquals("R\n759.9\nFOO\nV.7", sb.toString());
               
        sb = new StringBuffer();
        // A run made only of punctuation is cut every five characters like any unbroken text. The
        // periods and commas inside it do not cause an earlier break.
        Destiny.wrapCallNumber("!@#$%^&*():;[]`\\|',.<>", 5, sb);
        assertEquals("!@#$%\n^&*()\n:;[]`\n\\|',.\n<>", sb.toString());
        
    }
        
    public void testWrapCallNumber() throws Exception
    {
      StringBuffer sb = null;        
    
    
      sb = new StringBuffer();
      Destiny.wrapCallNumber("dia.critic", 3, sb);
      // At width 3, "dia" fills the line, the period is left alone on a line, and "critic" is cut
      // into two three-character pieces.
      assertEquals("dia\n.\ncri\ntic", sb.toString());
      
      sb = new StringBuffer();
      // At width 6 the nine digits are cut after six, and the period attaches to the leftover
      // "789". The next nine digits are cut the same way.
      Destiny.wrapCallNumber("123456789.123456789 QUI", 6, sb);
      assertEquals("123456\n789.\n123456\n789\nQUI", sb.toString());
      
      sb = new StringBuffer();
      Destiny.wrapCallNumber("123456.123456789 QUI", 6, sb);
      assertEquals("123456\n.\n123456\n789\nQUI", sb.toString());
      
      sb = new StringBuffer();
      // At width 9, "123456." is 7 characters and fits, so it stays together, and the nine digits
      // after it fill a line exactly.
      Destiny.wrapCallNumber("123456.123456789 QUI", 9, sb);
      assertEquals("123456.\n123456789\nQUI", sb.toString());

      sb = new StringBuffer();
      Destiny.wrapCallNumber("123456789.123456789 QUI", 9, sb);
      assertEquals("123456789\n.\n123456789\nQUI", sb.toString());
      
      sb = new StringBuffer();
      Destiny.wrapCallNumber("123456789.123456789 123456789", 9, sb);
      assertEquals("123456789\n.\n123456789\n123456789", sb.toString());
      
      sb = new StringBuffer();
      // A 10-digit final token at width 9 leaves a single "0" on the last line. The next case
      // shows that extra spaces between tokens change nothing.
      Destiny.wrapCallNumber("123456789.123456789 1234567890", 9, sb);
      assertEquals("123456789\n.\n123456789\n123456789\n0", sb.toString());
      
      sb = new StringBuffer();
      Destiny.wrapCallNumber("123456789.123456789   1234567890", 9, sb);
      assertEquals("123456789\n.\n123456789\n123456789\n0", sb.toString());
      
      sb = new StringBuffer();
      // "123.0098" is 8 characters, over width 6, so it breaks after the period even though
      // neither piece needs cutting.
      Destiny.wrapCallNumber("123.0098 QUI", 6, sb);
      assertEquals("123.\n0098\nQUI", sb.toString());
      
      // a zero width leaves the text unwrapped
      sb = new StringBuffer();
      Destiny.wrapCallNumber("123456789.123456789 QUI", 0, sb);
      assertEquals("123456789.123456789 QUI", sb.toString());

    }
    
    public void testFormatSpineCallNumber_Dewey() throws Exception
    {
        // At width 100 with the Boolean false, the whole call number stays on one line. With the
        // Boolean true and the same width, the next case breaks it at the space.
        assertEquals("021.0098 QUI", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(100),
                Boolean.FALSE,
                "021.0098 QUI"));
        
        assertEquals("021.0098\nQUI", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(100),
                Boolean.TRUE,
                "021.0098 QUI"));
 
        // Here the width argument is not a character count: at 3 the text splits only at the
        // period and the space, and the four-digit "0098" is not cut.
        assertEquals("021.\n0098\nQUI", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(3),
                Boolean.FALSE,
                "021.0098 QUI"));

        // Even at width 3 the 10-character "123456789." stays on one line, so no piece is cut by
        // length in this overload.
        assertEquals("123456789.\n123456789\nQUI", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(3),
                Boolean.FALSE,
                "123456789.123456789 QUI"));
        
        // With the Boolean true at width 100, only the space breaks, and the long dotted number
        // stays whole.
        assertEquals("123456789.123456789\nQUI", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(100),
                Boolean.TRUE,
                "123456789.123456789 QUI"));
    }

 
    public void testFormatSpineVolumeInfo_SpecialChars() throws Exception
    {
        // The label is escaped, and a label with an empty value is followed by a space before the
        // "c. 1" line.
        assertEquals("&amp;&lt;$..C \nc. 1", 
                Destiny.formatSpineVolumeInfo("1", "&<$..C", "", "","","",""));

    }
    
    public void testFormatSpineCallNumber_SpecialChars() throws Exception
    {
        // This overload has no Boolean argument. At width 50 the space still causes a break, and
        // the "&" comes back as "&amp;".
        assertEquals("ABC&amp;\n123", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        "ABC& 123"));

        assertEquals("ABC&lt;\n1234", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        "ABC< 1234"));

        // The three-character token is escaped into a 14-character line and is not split.
        assertEquals("ABCD\n&#39;&lt;&amp;", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        "ABCD \'<&"));
    }

    public void testFormatSpineText_SueTest() throws Exception
    {
        // test the Call Number
        assertEquals("dia.critic", Destiny.formatSpineCallNumber(
                null, 
                new Integer(0), 
                new Integer(12), 
                new Integer(50), 
                "dia.critic"));
        
        // test the Volume break up
        assertEquals("Disco 8", 
                Destiny.formatSpineVolumeInfo("", "Disco", "8", "","","",""));
        
        // narrow test
        assertEquals("dia.\ncritic", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(3),
                Boolean.FALSE,
                "dia.critic"));
      
        // A few more edge cases
        assertEquals("diacritic", Destiny.formatSpineCallNumber("Arial", 
                new Integer(1),
                new Integer(14),
                new Integer(3),
                Boolean.FALSE,
                "diacritic"));
    }
    
    public void testFormatBarcodeForLabelPrinting() throws Exception
    {
        // Every space becomes "=", and strings without spaces come back unchanged whatever their
        // length or first letter.
        assertEquals("P1", Destiny.formatBarcodeForLabelPrinting("P1"));
        assertEquals("P=1", Destiny.formatBarcodeForLabelPrinting("P 1"));
        assertEquals("T=1", Destiny.formatBarcodeForLabelPrinting("T 1"));
        assertEquals("ASDF", Destiny.formatBarcodeForLabelPrinting("ASDF"));
        assertEquals("A=123=B", Destiny.formatBarcodeForLabelPrinting("A 123 B"));
        assertEquals("X1", Destiny.formatBarcodeForLabelPrinting("X1"));
        assertEquals("X=1", Destiny.formatBarcodeForLabelPrinting("X 1"));
        assertEquals("X0000001", Destiny.formatBarcodeForLabelPrinting("X0000001"));
        assertEquals("X=1234567", Destiny.formatBarcodeForLabelPrinting("X 1234567"));
        assertEquals("X=12345678", Destiny.formatBarcodeForLabelPrinting("X 12345678"));
    }
    
    public void testFormatSpineCallNumber_BigLongCallNum() throws Exception
    {
        // 50 chars long
        assertEquals("13245678901324567890132456789013245678901324567890", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        "13245678901324567890132456789013245678901324567890"));
        
        // test the Volume break up
        assertEquals("Disco 8", 
                Destiny.formatSpineVolumeInfo("", "Disco", "8", "","","",""));
        
        // 19 chars long, exercise the "whole call number fits on 1 line" code path
        assertEquals("1324567890123456789", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        "1324567890123456789"));
        
        // At width 100 with the Boolean false, the text stays on one line, while at width 50 the
        // same call breaks at the space.
        assertEquals("131.1 DAN", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(100), 
                        Boolean.FALSE,
                        "131.1 DAN"));
        
        // rigidly enforce the width
        assertEquals("131.1\nDAN", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        Boolean.FALSE,
                        "131.1 DAN"));
        
        // more sophisticatd formatting that allows for whitespace breaks
        assertEquals("131.1\nDAN", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(100), 
                        Boolean.TRUE,
                        "131.1 DAN"));
        
        // enforce the width narrower and allow a break on the very long word
        assertEquals("132.\n4567890123456789", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(5), 
                        "132.4567890123456789"));
        
        // At width 200 the call number is returned on one line.
        assertEquals("FIC 132.4567890123456789", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(200), 
                        "FIC 132.4567890123456789"));
        
        // At width 100 without the Boolean, it breaks at both the space and the period.
        assertEquals("FIC\n132.\n4567890123456789", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(100), 
                        "FIC 132.4567890123456789"));

        // With the Boolean true at width 50, it breaks only at the space, keeping the dotted
        // number whole.
        assertEquals("FIC\n132.4567890123456789", 
                Destiny.formatSpineCallNumber(
                        null, 
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(50), 
                        Boolean.TRUE, 
                        "FIC 132.4567890123456789"));

    }
    
    /**
     * Codes 0 to 4 map in order to the five names through both the int and the Integer overload. A
     * null Integer gives null, not an empty string.
     */
    public void testGetConditionCode() throws Exception
    {
        int[] DATA = {0, 1, 2, 3, 4};
        String[] EXPECTED = {"New", "Good", "Fair", "Poor", "Unusable"};
        
        // normal tests        
        for ( int index = 0; index < DATA.length; ++index)
        {
            assertEquals("condition string", EXPECTED[index], Destiny.getConditionString(DATA[index])); 
            assertEquals("condition string", EXPECTED[index], Destiny.getConditionString(new Integer(DATA[index]))); 
        }
        assertEquals("condition string", null, Destiny.getConditionString(null));
    }
    
    /**
     * A null call number yields "" rather than null, even with the Boolean false.
     */
    public void testFormatSpineText_NullCallNumber() throws Exception
    {
        assertEquals("",
                Destiny.formatSpineCallNumber(
                        null,
                        new Integer(0), 
                        new Integer(12), 
                        new Integer(100), 
                        Boolean.FALSE,
                        null));        
    }

    
    public static Test suite()
    {
        String testType =  System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A newly built TestSuite holds no cases, so this branch is taken whatever test_type
        // holds, and the suite built from every test method of the class is returned.
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(DestinyTest.class);
        }
        return newSuite;
    }

    /**
      * main method for direct JVM invocation
      */
     public static void main(String[] args)
     {
          // Passes the class name to the JUnit text runner so that the test methods of this class
          // run from a plain main entry point.
          String[] s = {"-noloading", DestinyTest.class.getName() };
          TestRunner.main(s);
     }
}
