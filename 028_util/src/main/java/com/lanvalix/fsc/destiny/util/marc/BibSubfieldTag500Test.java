/*
 * Tests the MARC 500 general-note tag class. They check that BibMarc builds it from a tag number
 * or an XML fragment, that a clone does not share indicator state, and that the subfield-list
 * constructor keeps every code's data. Most tests check punctuation. They go through doit, which
 * builds a tag from code/data pairs, clones it, calls punctuateMe, logs before and after dumps to
 * stderr and to a temp file held in the static ps, and checks the subfield count. The overloaded
 * assertEquals helpers then compare subfield data by code, or by code and occurrence. suite()
 * chooses which methods run.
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

public class BibSubfieldTag500Test extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Shared by every doit call in the JVM. It is opened on the first call and reused afterwards,
     * so all before and after dumps of one run go into the same temp file.
     */
    static PrintStream ps = null;
    
    public BibSubfieldTag500Test(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Checks that createSubfieldTag(500, ...) returns the 500 subclass, that clone() keeps that
     * subclass, and that another tag number gives a different class.
     */
    public void test500_createAndClone() throws Exception {
        BibMarc marc = new BibMarc();
        SubfieldTag tag = marc.createSubfieldTag(500, ' ', ' ');
        assertTrue("Incorrect class returned for 500 tag", tag instanceof BibSubfieldTag500);        

        SubfieldTag tag2 = tag.clone();
        assertTrue("Incorrect class returned for 500 tag", tag2 instanceof BibSubfieldTag500);
        // The original is changed after cloning. The clone keeps ' ' while the original becomes
        // 'x', so the assertion fails if the two share indicator state.
        tag.setFirstIndicator('x');
        assertFalse("Updated clone, should not change original", tag.getFirstIndicator() == tag2.getFirstIndicator());
        
        // verify that a different tag is returned
        SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
        assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag500));        
    }
    
    public void test500_XMLCreate() throws Exception {
        final BibMarc marc = new BibMarc();
        
        String tagAData = "General note";
        String tag81Data = "Field link and sequence number 1";
        String tag82Data = "Field link and sequence number 2";
        
        StringBuffer marcString = new StringBuffer();
        
        // The fragment repeats code 8. This checks that repeated codes stay as separate subfields,
        // in document order.
        marcString.append("<tag number=\"500\" indicator1=\" \" indicator2=\" \" tagID=\"5\">")
        
            .append("<subfield code=\"a\">")
            .append(tagAData)
            .append("</subfield>")
            .append("<subfield code=\"8\">")
            .append(tag81Data)
            .append("</subfield>")
            .append("<subfield code=\"8\">")
            .append(tag82Data)
            .append("</subfield>")
            .append("</tag>");
        
        SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
        
        assertTrue("Incorrect class returned for XML 500 tag", tag4 instanceof BibSubfieldTag500);
        // The expected 3 is one 'a' subfield plus two '8' subfields.
        assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());

        assertEquals("invalid count of 500 subfield 'a' tags", 1, tag4.getSubfields('a').size());
        assertEquals("invalid count of 500 subfield '8' tags", 2, tag4.getSubfields('8').size());
        
        assertEquals("invalid data in 'a' subfield",tagAData, tag4.getSubfield('a').getData());
        // Index 0 and index 1 must match the order the two '8' elements appear in the XML.
        assertEquals("invalid data in first '8' subfield",tag81Data, tag4.getSubfields('8').get(0).getData());
        assertEquals("invalid data in second '8' subfield",tag82Data, tag4.getSubfields('8').get(1).getData());
    }
    
    /** Test the subfield list constructor. */
    public void test500Constructor() throws Exception {
        // Uses one subfield for each code 'a', '3', '5', '6' and '8', with random ten-character
        // data, so each getSubfield assertion checks the data of its own code rather than fixed
        // text.
        List<Subfield> subfields = new ArrayList<Subfield>();
        
        String GENERAL_NOTE = RandomHelper.getChars(10);
        subfields.add(new Subfield('a',GENERAL_NOTE));
        
        String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
        subfields.add(new Subfield('3',MATERIALS_SPECIFIED));
        
        String INSTITUTION_TO_WHICH_FIELD_APPLIES = RandomHelper.getChars(10);
        subfields.add(new Subfield('5',INSTITUTION_TO_WHICH_FIELD_APPLIES));
        
        String LINKAGE = RandomHelper.getChars(10);
        subfields.add(new Subfield('6',LINKAGE));
      
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('8',FIELD_LINK_AND_SEQUENCE_NUMBER));
        
        BibSubfieldTag500 tag = new BibSubfieldTag500(0,0,' ',' ',subfields);
        
        assertEquals("General note", GENERAL_NOTE, tag.getSubfield('a').getData());
        assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield('3').getData());
        assertEquals("Institution to which field applies", INSTITUTION_TO_WHICH_FIELD_APPLIES, tag.getSubfield('5').getData());
        assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
        assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
    }
    
    /**
     * Each row of strings is {code, data}, and only the first character of the code string is
     * used, so an empty code string throws. The returned tag has already been punctuated.
     */
    private BibSubfieldTag500 doit(String[][] strings) throws Exception {
    	int i = -1;
        List<Subfield> subfields = new ArrayList<Subfield>();
        Subfield subfield;
        int nonEmptySubfields = 0;
        // Counts the subfields whose data is not blank after trim. The count at the end expects
        // punctuateMe to drop blank subfields. For example, {{"a","x"},{"5"," "}} expects 1
        // subfield.
        for (i = 0; i < strings.length; i++) {
            subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
            subfields.add(subfield);
            if (!StringHelper.isEmpty(subfield.getData().trim())) {
            	nonEmptySubfields++;
            }
        }
        BibSubfieldTag500 tag = new BibSubfieldTag500(0, 0, ' ', ' ', subfields);
        BibSubfieldTag500 dup;
        System.err.println("\nBefore:" + tag.asSubfieldDump());
        if (ps == null) {
            // The file name is joined directly onto FileHelper.getTmpDir(). Because ps is static,
            // this branch runs only once per JVM.
            ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag500_Examples_Part_XXX.txt"));
        }
        if (ps != null) ps.println("\r\nBefore:" + tag.asSubfieldDump());
        // The clone is taken before punctuateMe, so dup keeps the unpunctuated state. If dup still
        // equals tag afterwards, punctuation changed nothing, and a note saying so is printed.
        dup = (BibSubfieldTag500) tag.clone();
        tag.punctuateMe();
    	System.err.println(" After:" + tag.asSubfieldDump());
        if (ps != null) {
            ps.println(" After:" + tag.asSubfieldDump());
            if (dup.equals(tag)) ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        }
        if (dup.equals(tag)) System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        // Punctuation must leave exactly the non-blank subfields counted above.
        assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size());
        return tag;
    }
    
    /**
     * Compares the data that getSubfieldData returns for the code, and adds the code to the
     * failure message so the failing subfield can be identified.
     */
    void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception {
    	assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
    }
    
    /**
     * occurence is a zero-based index into getSubfields(code). An index past the list size makes
     * List.get throw instead of failing the assertion.
     */
    void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception {
    	assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData, tag.getSubfields(code).get(occurence).getData());
    }
    
    public void test500_Test_ChumpTask1a() throws Exception {
        BibSubfieldTag500 tag = null;
        // A period inside closing quotes counts as final punctuation, so the text is expected back
        // unchanged.
        tag = doit(new String [][] {{"a", "\"First published 953.\""}});
        assertEquals("bad match", tag, 'a', "\"First published 953.\"");
    }
    public void test500_Test_ChumpTask1b() throws Exception {
        BibSubfieldTag500 tag = null;
        // A period after a closing quote that already holds one is removed. "\"First published
        // 953.\"." becomes "\"First published 953.\"", the same result as the case above.
        tag = doit(new String [][] {{"a", "\"First published 953.\"."}});
        assertEquals("bad match", tag, 'a', "\"First published 953.\"");
    }

    
    /**
     * Text with no final punctuation gets a single period added to the 'a' data.
     */
    public void test500_Punct_AWithNoFinalPunct_AddsPeriodToEnd() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][]{{"a", "General note"}});
        assertEquals("bad match", tag, 'a', "General note.");        
    }
    
    public void test500_Punct_AWithFinalPunct1_NoPeriodAddedToEnd() throws Exception {
        BibSubfieldTag500 tag = null;
        // An exclamation mark is accepted as final punctuation, so no period is added.
        tag = doit(new String[][]{{"a", "General note!"}});
        assertEquals("bad match", tag, 'a', "General note!");        
    }
    
    public void test500_Punct_AWithFinalPunct2_NoPeriodAddedToEnd() throws Exception {
        BibSubfieldTag500 tag = null;
        // A question mark is treated the same way as an exclamation mark.
        tag = doit(new String[][]{{"a", "General note?"}});
        assertEquals("bad match", tag, 'a', "General note?");        
    }
    
    /**
     * Punctuating a tag without subfields must not fail.
     * @throws Exception
     */
    public void test500_Punct_NoSubfields() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();     
        
        // The tag holds no subfields. The test passes as long as punctuateMe does not throw.
        BibSubfieldTag500 tag = new BibSubfieldTag500(0,0, ' ',' ',subfields);
        tag.punctuateMe(); 
    }

    /**
     * Punctuating the last subfield with no objectors must not fail.
     * @throws Exception
     */
    public void test500_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception {
    	List<Subfield> subfields = new ArrayList<Subfield>();
    	BibSubfieldTag500 tag;
    	AddStringToLastSubfield punct;
    	// An empty objector array means no subfield is excluded from AddStringToLastSubfield.
    	ISubfieldObjector[] myObjectors = new ISubfieldObjector[0];

        subfields.add(new Subfield('a', "Nixon, Richard M."));
        subfields.add(new Subfield('q', "(Richard Milhous)"));
        tag = new BibSubfieldTag500(0,0, ' ',' ',subfields);
        punct = new AddStringToLastSubfield("!", myObjectors);
              
    	// Calls the punctuator directly instead of punctuateMe. There is no assertion, so the test
    	// passes if no exception is thrown.
    	punct.punctuate(tag);
    }
    
    public void test500_TestCaseJudyY1() throws Exception {
        BibSubfieldTag500 tag = null;
        // Same rule as test500_Test_ChumpTask1b: the extra period after "today." in quotes is
        // dropped.
        tag = doit(new String[][] {{"a", "This is the day \"today.\"."}});
        assertEquals("bad match", tag, 'a', "This is the day \"today.\"");
    }
    public void test500_TestCaseJudyY2() throws Exception {
        BibSubfieldTag500 tag = null;
        // The period goes on the 'a' subfield, while the later '5' subfield keeps "DLC" unchanged.
        // So the period is not simply added to whichever subfield comes last.
        tag = doit(new String[][] {{"a", "Day is done--Publishes Weekly"},{"5", "DLC"}});
        assertEquals("bad match", tag, 'a', "Day is done--Publishes Weekly.");
        assertEquals("bad match", tag, '5', "DLC");
    }
    
    public void test500_TestCaseMARC1() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Recast in bronze from artist's plaster original of 1903"}});
        assertEquals("bad match", tag, 'a', "Recast in bronze from artist's plaster original of 1903.");
    }
    public void test500_TestCaseMARC2() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Translated from German"}});
        assertEquals("bad match", tag, 'a', "Translated from German.");
    }
    public void test500_TestCaseMARC3() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Caption title"}});
        assertEquals("bad match", tag, 'a', "Caption title.");
    }
    public void test500_TestCaseMARC4() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Program notes by Phillip Ramey on album"}});
        assertEquals("bad match", tag, 'a', "Program notes by Phillip Ramey on album.");
    }
    public void test500_TestCaseMARC5() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Formerly known as: The unidentified soldier"}});
        assertEquals("bad match", tag, 'a', "Formerly known as: The unidentified soldier.");
    }
    public void test500_TestCaseMARC6() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Based on a play which originally appeared in France as \"Un peu plus tard, un peu plus t\u00f4t.\""}});
        assertEquals("bad match", tag, 'a', "Based on a play which originally appeared in France as \"Un peu plus tard, un peu plus t\u00f4t.\"");
    }
    public void test500_TestCaseMARC7() throws Exception {
        BibSubfieldTag500 tag = null;
        // The text already ends in the period of "t.p.", so no second period is added.
        tag = doit(new String[][] {{"a", "Imprint stamped on verso of t.p."}});
        assertEquals("bad match", tag, 'a', "Imprint stamped on verso of t.p.");
    }
    public void test500_TestCaseMARC8() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Three-dimensional film: Natural vision"}});
        assertEquals("bad match", tag, 'a', "Three-dimensional film: Natural vision.");
    }
    public void test500_TestCaseMARC9() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Slides in pocket"}});
        assertEquals("bad match", tag, 'a', "Slides in pocket.");
    }
    public void test500_TestCaseMARC10() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Includes index"}});
        assertEquals("bad match", tag, 'a', "Includes index.");
    }
    public void test500_TestCaseMARC11() throws Exception {
        BibSubfieldTag500 tag = null;
        // The text ends with "8.", so it is returned unchanged. The quotes and the dash earlier in
        // the text do not affect the result.
        tag = doit(new String[][] {{"a", "\"The first American Jewish weekly of its kind\"--The Jewish encyclopedia, v. 8."}});
        assertEquals("bad match", tag, 'a', "\"The first American Jewish weekly of its kind\"--The Jewish encyclopedia, v. 8.");
    }
    public void test500_TestCaseMARC12() throws Exception {
        BibSubfieldTag500 tag = null;
        // Periods and semicolons inside the text are ignored. Only the end is checked, and a
        // period is added after "newspapers".
        tag = doit(new String[][] {{"a", "Subsequent publishers: William M. Swain & Co., 1857-64; George W. Childs, 1864. Cf. Pa. Hist. Commission. A checklist of Pa. newspapers"}});
        assertEquals("bad match", tag, 'a', "Subsequent publishers: William M. Swain & Co., 1857-64; George W. Childs, 1864. Cf. Pa. Hist. Commission. A checklist of Pa. newspapers.");
    }
    public void test500_TestCaseMARC13() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Separately cataloged after vol. for 1972"},{"5", "DLC"}});
        assertEquals("bad match", tag, 'a', "Separately cataloged after vol. for 1972.");
        assertEquals("bad match", tag, '5', "DLC");
    }
    public void test500_TestCaseMARC14() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Many items are stamped \"impounded.\""}});
        assertEquals("bad match", tag, 'a', "Many items are stamped \"impounded.\"");
    }
    public void test500_TestCaseMARC15() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Vols. for 1954- by H. S. Olson"}});
        // The open-ended "1954-" in the middle has no effect. The period is added after the final
        // word.
        assertEquals("bad match", tag, 'a', "Vols. for 1954- by H. S. Olson.");
    }
    public void test500_TestCaseMARC16() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Source of data: Survey of Consumer Finances, conducted from 1946-1971, by the Economic Behavior Prog., Survey Research Center, University of Michigan"}});
        assertEquals("bad match", tag, 'a', "Source of data: Survey of Consumer Finances, conducted from 1946-1971, by the Economic Behavior Prog., Survey Research Center, University of Michigan.");
    }
    public void test500_TestCaseMARC17() throws Exception {
        BibSubfieldTag500 tag = null;
        // Another check that the '5' subfield is left alone while 'a' gets its period.
        tag = doit(new String[][] {{"a", "From the papers of the Chase family"},{"5", "DLC"}});
        assertEquals("bad match", tag, 'a', "From the papers of the Chase family.");
        assertEquals("bad match", tag, '5', "DLC");
    }
    public void test500_TestCaseMARC18() throws Exception {
        BibSubfieldTag500 tag = null;
        // The bracketed opening and the inner semicolon do not change the result. Only the period
        // at the end of 'a' is added.
        tag = doit(new String[][] {{"a", "[Library's] copy has bookplate of the Benedictine Monastery in Grafschaft; inscribed by Thomas Jefferson"},{"5", "DLC"}});
        assertEquals("bad match", tag, 'a', "[Library's] copy has bookplate of the Benedictine Monastery in Grafschaft; inscribed by Thomas Jefferson.");
        assertEquals("bad match", tag, '5', "DLC");
    }
    public void test500_TestCaseMARC19() throws Exception {
        BibSubfieldTag500 tag = null;
        tag = doit(new String[][] {{"a", "Plates 4, 5, and 9 are wanting"},{"5", "DLC"}});
        assertEquals("bad match", tag, 'a', "Plates 4, 5, and 9 are wanting.");
        assertEquals("bad match", tag, '5', "DLC");
    }
    public void test500_TestCaseMARC20() throws Exception {
        BibSubfieldTag500 tag = null;
        // A '5' value other than "DLC" is also left unchanged.
        tag = doit(new String[][] {{"a", "University Library's copy has ms. notes by author on endpapers"},{"5", "WU"}});
        assertEquals("bad match", tag, 'a', "University Library's copy has ms. notes by author on endpapers.");
        assertEquals("bad match", tag, '5', "WU");
    }

    // Standard main method entry point so that this test case can be run from
    // the command line.
    public static void main(String[] args) {
        // Logging configuration runs before the test runner starts.
        DestinyConfigurator.configure();
        String[] testCaseName = { BibSubfieldTag500Test.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        // A newly built TestSuite holds no tests, so countTestCases() is below 1 and the branch
        // below always replaces it.
        TestSuite newSuite = new TestSuite();

        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // getSpecificTestMethods builds the suite from this class.
            newSuite = DestinyTestCase
                    .getSpecificTestMethods(BibSubfieldTag500Test.class);
        }
        return newSuite;
    }
}
