/*
 * Unit tests for BibSubfieldTag264, the subfield tag built for MARC field 264. They check that the
 * MARC factory, XML parsing, cloning and the constructor all produce this class with its subfields
 * intact. They then pin the exact output of punctuateMe on many sample fields. Most punctuation
 * tests go through doit, which builds the tag from code/data pairs, keeps an unpunctuated clone,
 * punctuates the original, logs both dumps to stderr and to one shared temp file, and checks the
 * subfield count. Two local assertEquals overloads then compare one subfield, found by code alone
 * or by code and zero-based occurrence, with the expected text.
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
 * JUnit 3 style test case: each public void method whose name starts with test is a test, and
 * suite() builds the list of tests to run through the inherited static getSpecificTestMethods.
 */
public class BibSubfieldTag264Test extends DestinyTestCase {
    /**
     * Public label "UNIT" for this class's test category; nothing in this class reads it.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Static, so every doit call in the same JVM writes to one PrintStream. It stays null until
     * the first doit call opens the file, and later calls reuse it.
     */
    static PrintStream ps = null;
    /**
     * JUnit 3 gives the name of the test method to run, and it is passed on unchanged.
     */
    public BibSubfieldTag264Test(String name) {
        super(name);
    }

    /**
     * Adds nothing to the shared fixture setup; the tag under test is built inside each test
     * method.
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        // Only delegates, because no test here holds resources of its own beyond the static ps
        // stream.
        super.tearDown();
    }

    /**
     * Checks that the factory picks the subclass from the tag number: 264 gives BibSubfieldTag264
     * and 245 gives some other class. It also checks that clone() keeps the subclass and that the
     * copy's first indicator is separate: after the original's indicator changes from ' ' to 'x',
     * the clone still reports ' '.
     */
    public void test264_createAndClone() throws Exception {
        BibMarc marc = new BibMarc();
        SubfieldTag tag = marc.createSubfieldTag(264,' ','1');
        assertTrue("Incorrect class returned for 264 tag",tag instanceof BibSubfieldTag264);
        SubfieldTag tag2 = tag.clone();
        assertTrue("Incorrect class returned for 264 tag",tag2 instanceof BibSubfieldTag264);
        tag.setFirstIndicator('x');
        assertFalse("Updated clone, should not change original",tag.getFirstIndicator() == tag2.getFirstIndicator());
        SubfieldTag tag3 = marc.createSubfieldTag(245,' ',' ');
        assertTrue("Incorrect class returned for 245 tag",!(tag3 instanceof BibSubfieldTag264));
    }

    /**
     * Builds one 264 tag as an XML string with one 'a' and two 'c' subfields, then parses it
     * through createSubfieldTag(String). The counts 3, 1 and 2 show that a repeated code is kept
     * as two entries, not merged or overwritten. The get(0)/get(1) checks show that the repeats
     * stay in document order.
     */
    public void test264_XMLCreate() throws Exception {
        BibMarc marc = new BibMarc();
        String tagAData = "Place of publication, distribution, etc.";
        String tagC1Data = "Date of publication, distribution, etc. 1";
        String tagC2Data = "Date of publication, distribution, etc. 2";
        StringBuffer marcString = new StringBuffer();
        // The tagID attribute is part of the XML form the parser accepts; none of the assertions
        // below read it back.
        marcString.append("<tag number=\"264\" indicator1=\" \" indicator2=\"1\" tagID=\"5\">")
        .append("<subfield code=\"a\">").append(tagAData).append("</subfield>")
        .append("<subfield code=\"c\">").append(tagC1Data).append("</subfield>")
        .append("<subfield code=\"c\">").append(tagC2Data).append("</subfield>")
        .append("</tag>");

        SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
        assertTrue("Incorrect class returned for XML 264 tag",tag4 instanceof BibSubfieldTag264);
        assertEquals("invalid count of tags",3,tag4.getAllSubfields().size());
        assertEquals("invalid count of 264 subfield 'a' tags",1, tag4.getSubfields('a').size());
        assertEquals("invalid count of 264 subfield 'c' tags",2, tag4.getSubfields('c').size());
        assertEquals("invalid data in 'a' subfield",tagAData, tag4.getSubfield('a').getData());
        assertEquals("invalid data in first 'c' subfield",tagC1Data, tag4.getSubfields('c').get(0).getData());
        assertEquals("invalid data in second 'c' subfield",tagC2Data, tag4.getSubfields('c').get(1).getData());
    }

    /**
     * Passes one subfield for each of the codes a, b, c, 3, 6 and 8 straight to the constructor,
     * then reads each one back with getSubfield. Each value is 10 random characters, so a match
     * can only come from the list given, not from a default or a value left over from another
     * test.
     */
    public void test264Constructor() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        String PLACE_OF_PUBLICATION_DISTRIBUTION_ETC = RandomHelper.getChars(10);
        subfields.add(new Subfield('a',PLACE_OF_PUBLICATION_DISTRIBUTION_ETC));
        String NAME_OF_PUBLISHER_DISTRIBUTOR_ETC = RandomHelper.getChars(10);
        subfields.add(new Subfield('b',NAME_OF_PUBLISHER_DISTRIBUTOR_ETC));
        String DATE_OF_PUBLICATION_DISTRIBUTION_ETC = RandomHelper.getChars(10);
        subfields.add(new Subfield('c',DATE_OF_PUBLICATION_DISTRIBUTION_ETC));
        String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
        subfields.add(new Subfield('3',MATERIALS_SPECIFIED));
        String LINKAGE = RandomHelper.getChars(10);
        subfields.add(new Subfield('6',LINKAGE));
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('8',FIELD_LINK_AND_SEQUENCE_NUMBER));
        // The two leading zeros and the blank indicators are the same values that doit and the
        // other constructor tests pass; no assertion here depends on them.
        BibSubfieldTag264 tag = new BibSubfieldTag264(0,0,' ',' ',subfields);
        assertEquals("Place of publication, distribution, etc.", PLACE_OF_PUBLICATION_DISTRIBUTION_ETC, tag.getSubfield('a').getData());
        assertEquals("Name of publisher, distributor, etc.", NAME_OF_PUBLISHER_DISTRIBUTOR_ETC, tag.getSubfield('b').getData());
        assertEquals("Date of publication, distribution, etc.", DATE_OF_PUBLICATION_DISTRIBUTION_ETC, tag.getSubfield('c').getData());
        assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield('3').getData());
        assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
        assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
    }

    /**
     * Shorthand for the common case of blank first and second indicators.
     */
    private BibSubfieldTag264 doit(String[][] strings) throws Exception {
        return doit(' ',' ',strings);
    }
    /**
     * Each row of strings is {code, data}. Only the first character of the code string is used, so
     * "a" becomes 'a' and an empty code string throws StringIndexOutOfBoundsException. Data must
     * not be null because it is trimmed. Returns the punctuated tag so the caller can assert on
     * its subfields.
     */
    private BibSubfieldTag264 doit(char firstIndicator,char secondIndicator, String[][] strings) throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // The -1 is overwritten by the loop's own initial value, so i only ever counts rows.
        int i = -1;
        int nonEmptySubfields = 0;
        for (i = 0; i < strings.length;i++) {
            Subfield subfield = new Subfield(strings[i][0].charAt(0),strings[i][1]);
            subfields.add(subfield);
            // Counts subfields whose data is not empty after trimming. For example, rows "London",
            // "  ", "1978" give 2. The assertion after punctuation uses this count, so punctuateMe
            // is expected to drop blank subfields and keep every other one.
            if (!StringHelper.isEmpty(subfield.getData().trim())) {
                nonEmptySubfields++;
            }
        }
        BibSubfieldTag264 tag = new BibSubfieldTag264(0,0,firstIndicator,secondIndicator,subfields);
        // The dump before punctuation lets a failing case be compared by eye with the " After:"
        // line printed next.
        System.err.println("\nBefore:" + tag.asSubfieldDump());
        // The file is opened only once per JVM, because ps is static. FileOutputStream truncates
        // an existing file of that name, so one run's examples replace the previous run's. The
        // path is the file name appended to FileHelper.getTmpDir().
        if (ps == null)
            ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag264_Examples_Part_XXX.txt"));
        if (ps != null) ps.println("\r\nBefore:" + tag.asSubfieldDump());
        // The clone must be taken before punctuateMe, because punctuateMe changes tag in place.
        // tag2 therefore keeps the unpunctuated state for the equality check below. clone() is
        // declared to return SubfieldTag, hence the cast.
        BibSubfieldTag264 tag2 = (BibSubfieldTag264)tag.clone();
        // The step under test. Everything printed after this line, and every assertion in the
        // calling test, sees the punctuated subfields.
        tag.punctuateMe();
        System.err.println(" After:" + tag.asSubfieldDump());
        if (ps != null) {
            ps.println(" After:" + tag.asSubfieldDump());
            // Equality with the unpunctuated clone means punctuateMe changed nothing. The note is
            // written to the file here and to stderr below, so it appears in both logs.
            if (tag2.equals(tag)) ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        }
        if (tag2.equals(tag)) System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        // Checks only the count. The text of each subfield is left to the calling test's
        // assertions.
        assertEquals("Punctuated tag has wrong number of subfields",nonEmptySubfields,tag.getSubfields().size());
        return tag;
    }

    /**
     * Compares the data of subfield code as returned by getSubfieldData, which the tests use for
     * the first occurrence. The code is appended to the message so a failure shows which subfield
     * differed.
     */
    void assertEquals(String message, SubfieldTag tag,char code, String expectedData) throws Exception {
        assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
    }
    /**
     * occurence is zero-based, so 1 selects the second subfield with that code. If the tag has
     * fewer occurrences, get throws IndexOutOfBoundsException instead of failing the assertion.
     */
    void assertEquals(String message, SubfieldTag tag,int occurence, char code, String expectedData) throws Exception {
        assertEquals(message + " code=" + code + " occurence=" + occurence,expectedData, tag.getSubfields(code).get(occurence).getData());
    }

    /**
     * Input that already carries the expected punctuation: " :" after a, "," after b and a final
     * "." on c. All three values must come back unchanged.
     */
    public void test264_TestCase6() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Minneapolis, Minn. :"},{"b","Free Spirit Pub.,"},{"c","c1996."}});
        assertEquals("bad match",tag,'a',"Minneapolis, Minn. :");
        assertEquals("bad match",tag,'b',"Free Spirit Pub.,");
        assertEquals("bad match",tag,'c',"c1996.");
    }
    /**
     * Two place/publisher pairs. "Octopus ;" already ends a b that is followed by a new a, and
     * must be kept as is.
     */
    public void test264_TestCase7And8() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London :"},{"b","Octopus ;"},{"a","New York :"},{"b","Penguin,"},{"c","1978."}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Octopus ;");
        assertEquals("bad match",tag,1,'a',"New York :");
        assertEquals("bad match",tag,1,'b',"Penguin,");
        assertEquals("bad match",tag,'c',"1978.");
    }
    /**
     * A ";" already ending an a that is followed by a second a must be kept. The second a,
     * followed by b, keeps its " :".
     */
    public void test264_TestCase8a() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London ;"},{"a","New York :"},{"b","Penguin,"},{"c","1978."}});
        assertEquals("bad match",tag,'a',"London ;");
        assertEquals("bad match",tag,1,'a',"New York :");
        assertEquals("bad match",tag,'b',"Penguin,");
        assertEquals("bad match",tag,'c',"1978.");
    }
    /**
     * Second indicator '4'. "Pa:" gains a space before the colon to become "Pa :", while c stays
     * "2008, c2009" with no final period. Compare MARC19, where the same kind of date under a
     * blank second indicator gains one.
     */
    public void test264_TestCaseGeneral() throws Exception {
        BibSubfieldTag264 tag = doit(' ','4', new String[][]{{"a","Pittsburg, Pa:"},{"b","Good Books,"},{"c","2008, c2009"}});
        assertEquals("bad match",tag,'a',"Pittsburg, Pa :");
        assertEquals("bad match",tag,'b',"Good Books,");
        assertEquals("bad match",tag,'c',"2008, c2009");
    }
    /**
     * Brackets that open in a and close in b are left alone. Existing " :" and "," are kept, and
     * the final c keeps its period.
     */
    public void test264_TestCase9() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[S.l. :"},{"b","s.n.],"},{"c","2003."}});
        assertEquals("bad match",tag,'a',"[S.l. :");
        assertEquals("bad match",tag,'b',"s.n.],");
        assertEquals("bad match",tag,'c',"2003.");
    }
    /**
     * An a followed by another a ends in " ;" no matter what it ended with: "London," becomes
     * "London ;". c "[1969]" ends with a bracket and gets no period.
     */
    public void test264_TestCaseMKC1() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London,"},{"a","New York :"},{"b","Hamlyn,"},{"c","[1969]"}});
        assertEquals("bad match",tag,'a',"London ;");
        assertEquals("bad match",tag,1,'a',"New York :");
        assertEquals("bad match",tag,'b',"Hamlyn,");
        assertEquals("bad match",tag,'c',"[1969]");
    }
    /**
     * Here "London :" becomes "London ;" because the next subfield is another a. The last subfield
     * "1978" gains a final period.
     */
    public void test264_TestCaseMKC2() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London :"},{"a","New York :"},{"b","Penguin,"},{"c","1978"}});
        assertEquals("bad match",tag,'a',"London ;");
        assertEquals("bad match",tag,1,'a',"New York :");
        assertEquals("bad match",tag,'b',"Penguin,");
        assertEquals("bad match",tag,'c',"1978.");
    }
    /**
     * An empty subfield list must punctuate without throwing. The test has no assertions, so
     * finishing normally is the pass condition.
     */
    public void test264_Punct_NoSubfields() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        BibSubfieldTag264 tag = new BibSubfieldTag264(0,0,' ',' ',subfields);
        tag.punctuateMe();
    }
    /**
     * "A.M." ends in a single-letter initial, so its period stays and " ;" is added after it. The
     * last a gains a final period.
     */
    public void test264_Punct_2As_FirstAWithFinalInitial_LeavesPeriodAndAddsSpaceSemicolon_AddsPeriodToEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","A.M."},{"a","New York"}});
        assertEquals("bad match",tag,'a',"A.M. ;");
        assertEquals("bad match",tag,1,'a',"New York.");
    }
    /**
     * The plain case of two places: the first a gains " ;" and the last a gains ".".
     */
    public void test264_Punct_AWith2ndA_1stAEndsWithoutSpaceSemicolon_SpaceSemicolonAddedTo1stA_PeriodIsAddedToEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"a","New York"}});
        assertEquals("bad match",tag,'a',"London ;");
        assertEquals("bad match",tag,1,'a',"New York.");
    }
    /**
     * A b followed by another b gains " :", the same ending as an a followed by a b. The last b
     * gains ".".
     */
    public void test264_Punct_AWith2Bs_SpaceSemicolonAddedBeforeBothBs_PeriodIsAddedToEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","Octopus"},{"b","Penguin"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Octopus :");
        assertEquals("bad match",tag,1,'b',"Penguin.");
    }
    /**
     * A subfield followed by c gains a comma with no space before it ("London,"). The last
     * subfield "2666" gains ".".
     */
    public void test264_Punct_AWithC_CommaAddedBeforeC_PeriodIsAddedToEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"c","2666"}});
        assertEquals("bad match",tag,'a',"London,");
        assertEquals("bad match",tag,'c',"2666.");
    }
    /**
     * A last subfield that already ends in "!" counts as punctuated, so no period is added.
     */
    public void test264_Punct_AWithCWithPunct_CommaAddedBeforeC_PunctLeftAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"c","2666!"}});
        assertEquals("bad match",tag,'a',"London,");
        assertEquals("bad match",tag,'c',"2666!");
    }
    /**
     * Before a q subfield, a gains nothing, and the last subfield ending in ")" is left unchanged.
     */
    public void test264_Punct_AWithQ_QWithClosingParen_PunctLeftAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"q","(666 printing)"}});
        assertEquals("bad match",tag,'a',"London");
        assertEquals("bad match",tag,'q',"(666 printing)");
    }
    /**
     * A closing angle bracket at the end of c counts as final punctuation, so "<6666->" is kept as
     * is.
     */
    public void test264_Punct_AWithC_CWithClosingAngleBracket_CommaAddedBeforeC_PunctLeftAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"c","<6666->"}});
        assertEquals("bad match",tag,'a',"London,");
        assertEquals("bad match",tag,'c',"<6666->");
    }
    /**
     * A closing square bracket at the end of c counts as final punctuation, so no period follows
     * "1971]".
     */
    public void test264_Punct_AWithC_CWithClosingBracket_CommaAddedBeforeC_PunctLeftAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"c","1953 [i.e. 1971]"}});
        assertEquals("bad match",tag,'a',"London,");
        assertEquals("bad match",tag,'c',"1953 [i.e. 1971]");
    }
    /**
     * A b that already ends in a comma is left alone, and a still gains " :" before it.
     */
    public void test264_Punct_AWithB_BWithEndingComma_SpaceColonAddedBeforeB_PunctLeftAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","Penguin,"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Penguin,");
    }
    /**
     * Builds a single a subfield only. A lone "London" gains just the final period.
     */
    public void test264_Punct_AWithEAndF_FWithPunct_SpaceSemicolonAddedBeforeF_PunctLeftAloneAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"}});
        assertEquals("bad match",tag,'a',"London.");
    }
    /**
     * Same input and expectation as the previous test: one a subfield that ends with a period.
     */
    public void test264_Punct_AWithEAndFAndG_GWithPunct_SpaceSemicolonAddedBeforeF_CommaAddedBeforeG_PunctLeftAloneAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"}});
        assertEquals("bad match",tag,'a',"London.");
    }
    /**
     * Like the q case: before g, a gains no separator, and g ending in ")" is left unchanged.
     */
    public void test264_Punct_AWithG_GWithPunct_PunctLeftAloneAtEnd() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"g","(1963 printing)"}});
        assertEquals("bad match",tag,'a',"London");
        assertEquals("bad match",tag,'g',"(1963 printing)");
    }
    /**
     * Runs an AddStringToLastSubfield punctuator that appends "!" and is given an empty array of
     * objectors. The test has no assertions, so the pass condition is that punctuate(tag) returns
     * without throwing.
     */
    public void test264_BibSubfieldClassWithNoObjectors() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a',"London"));
        subfields.add(new Subfield('b',"Octopus"));
        BibSubfieldTag264 tag = new BibSubfieldTag264(0,0,'1',' ',subfields);
        AddStringToLastSubfield punct = new AddStringToLastSubfield("!",new ISubfieldObjector[0]);
        punct.punctuate(tag);
    }
    /**
     * Two place/publisher pairs and a date. a before b gets " :", b before a gets " ;", b before c
     * gets "," and the last c gets ".".
     */
    public void test264_TestCaseMARC1() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Paris"},{"b","Gauthier-Villars"},{"a","Chicago"},{"b","University of Chicago Press"},{"c","1955"}});
        assertEquals("bad match",tag,'a',"Paris :");
        assertEquals("bad match",tag,'b',"Gauthier-Villars ;");
        assertEquals("bad match",tag,1,'a',"Chicago :");
        assertEquals("bad match",tag,1,'b',"University of Chicago Press,");
        assertEquals("bad match",tag,'c',"1955.");
    }
    /**
     * First indicator '2' with a leading subfield 3, which is left unchanged. a before b gets "
     * :", and since the field ends at b, "Vogue" gains a final ".".
     */
    public void test264_TestCaseMARC2() throws Exception {
        BibSubfieldTag264 tag = doit('2',' ',new String[][]{{"3","1980-May 1993"},{"a","London"},{"b","Vogue"}});
        assertEquals("bad match",tag,'3',"1980-May 1993");
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Vogue.");
    }
    /**
     * First indicator '3'. A b followed by another b gains " :". The last b already ends with the
     * period of "G.P.O.", so nothing is added.
     */
    public void test264_TestCaseMARC3() throws Exception {
        BibSubfieldTag264 tag = doit('3',' ',new String[][]{{"3","1998-"},{"a","Washington, D.C. :"},{"b","National Agriculture Library"},{"b","For sale by the Supt. of Docs., U.S. G.P.O."}});
        assertEquals("bad match",tag,'3',"1998-");
        assertEquals("bad match",tag,'a',"Washington, D.C. :");
        assertEquals("bad match",tag,'b',"National Agriculture Library :");
        assertEquals("bad match",tag,1,'b',"For sale by the Supt. of Docs., U.S. G.P.O.");
    }
    /**
     * "N.Y." ends in a single-letter initial, so its period stays and " :" is appended after it.
     */
    public void test264_TestCaseMARC4() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","New York, N.Y."},{"b","Elsevier"},{"c","1984"}});
        assertEquals("bad match",tag,'a',"New York, N.Y. :");
        assertEquals("bad match",tag,'b',"Elsevier,");
        assertEquals("bad match",tag,'c',"1984.");
    }
    /**
     * A bracket inside a does not stop the separator: "Rio [de Janeiro]" gains " :".
     */
    public void test264_TestCaseMARC5() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Rio [de Janeiro]"},{"b","Delta"},{"c","1967"}});
        assertEquals("bad match",tag,'a',"Rio [de Janeiro] :");
        assertEquals("bad match",tag,'b',"Delta,");
        assertEquals("bad match",tag,'c',"1967.");
    }
    /**
     * Same rule as the previous test with a different bracketed place: " :" goes after the closing
     * bracket.
     */
    public void test264_TestCaseMARC6() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Cambridge [Cambridgeshire]"},{"b","University of Cambridge Press"},{"c","1980"}});
        assertEquals("bad match",tag,'a',"Cambridge [Cambridgeshire] :");
        assertEquals("bad match",tag,'b',"University of Cambridge Press,");
        assertEquals("bad match",tag,'c',"1980.");
    }
    /**
     * An a that starts with a letter before the bracket still gets " :" after the closing bracket.
     */
    public void test264_TestCaseMARC7() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","a[S.l.]"},{"b","Insight Press"},{"c","1981"}});
        assertEquals("bad match",tag,'a',"a[S.l.] :");
        assertEquals("bad match",tag,'b',"Insight Press,");
        assertEquals("bad match",tag,'c',"1981.");
    }
    /**
     * A parenthesis inside a does not count as final punctuation here: a still gains " :", and c
     * gains a final "." after "c1975".
     */
    public void test264_TestCaseMARC8() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Washington, D.C. (1649 K St., N.W., Washington 20006)"},
                {"b","Wider Opportunities for Women"},{"c","1979 printing, c1975"}});
        assertEquals("bad match",tag,'a',"Washington, D.C. (1649 K St., N.W., Washington 20006) :");
        assertEquals("bad match",tag,'b',"Wider Opportunities for Women,");
        assertEquals("bad match",tag,'c',"1979 printing, c1975.");
    }

    /**
     * a opens a bracket that closes in b. a gets " :", b keeps its "]" and gains ",", and c ending
     * in "]" gets no period.
     */
    public void test264_TestCaseMARC9() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Belfast [i.e. Dublin"},{"b","s.n.]"},{"c","1946 [reprinted 1965]"}});
        assertEquals("bad match",tag,'a',"Belfast [i.e. Dublin :");
        assertEquals("bad match",tag,'b',"s.n.],");
        assertEquals("bad match",tag,'c',"1946 [reprinted 1965]");
    }

    /**
     * The period of "[S.l." stays before " :" and that of "s.n." stays before ",". The last c,
     * ending in "?]", is left unchanged.
     */
    public void test264_TestCaseMARC10() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[S.l."},{"b","s.n."},{"c","15--?]"}});
        assertEquals("bad match",tag,'a',"[S.l. :");
        assertEquals("bad match",tag,'b',"s.n.,");
        assertEquals("bad match",tag,'c',"15--?]");
    }

    /**
     * Two a subfields in a row: the first gains " ;" and the second, followed by b, gains " :".
     */
    public void test264_TestCaseMARC11() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","New York"},{"a","Berlin"},{"b","Springer Verlag"},{"c","1977"}});
        assertEquals("bad match",tag,'a',"New York ;");
        assertEquals("bad match",tag,1,'a',"Berlin :");
        assertEquals("bad match",tag,'b',"Springer Verlag,");
        assertEquals("bad match",tag,'c',"1977.");
    }

    /**
     * a ending in "?]" still gets " :". A first b followed by a second a gets " ;". The last b,
     * ending in "G.P.O.", keeps its period and gains ",". A final "1986-" ending in a hyphen gets
     * no period.
     */
    public void test264_TestCaseMARC12() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[Reston, Va.?]"},{"b","U.S. Geological Survey"},
                {"a","Washington, D.C."},{"b","For sale by the Supt. of Docs., U.S. G.P.O."},
                {"c","1986-"}});
        assertEquals("bad match",tag,'a',"[Reston, Va.?] :");
        assertEquals("bad match",tag,'b',"U.S. Geological Survey ;");
        assertEquals("bad match",tag,1,'a',"Washington, D.C. :");
        assertEquals("bad match",tag,1,'b',"For sale by the Supt. of Docs., U.S. G.P.O.,");
        assertEquals("bad match",tag,'c',"1986-");
    }
    /**
     * "Co." before c loses its period and becomes "Co,", while "[s.l.]" gets " :" after the
     * bracket.
     */
    public void test264_TestCaseMARC13() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[Philadelphia]"},{"b","United States Pharacopeial Convention"},{"a","[s.l.]"},
                {"b","Distributed by Mack Pub. Co."},{"c","1980-"}});
        assertEquals("bad match",tag,'a',"[Philadelphia] :");
        assertEquals("bad match",tag,'b',"United States Pharacopeial Convention ;");
        assertEquals("bad match",tag,1,'a',"[s.l.] :");
        assertEquals("bad match",tag,1,'b',"Distributed by Mack Pub. Co,");
        assertEquals("bad match",tag,'c',"1980-");
    }
    /**
     * A bracketed place followed by b gets " :". The date 1975 gains a period.
     */
    public void test264_TestCaseMARC14() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[New York]"},{"b","American Statistical Association"},{"c","1975"}});
        assertEquals("bad match",tag,'a',"[New York] :");
        assertEquals("bad match",tag,'b',"American Statistical Association,");
        assertEquals("bad match",tag,'c',"1975.");
    }
    /**
     * A b followed by another b gains " :" even when it already contains commas. The last b before
     * c keeps the period of "G.P.O." and adds ",".
     */
    public void test264_TestCaseMARC15() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Washington, D.C."},
                {"b","U.S. Dept. of Agriculture, Forest Service"},{"b","For sale by the Supt. of Docs. U.S. G.P.O."},
                {"c","1981"}});
        assertEquals("bad match",tag,'a',"Washington, D.C. :");
        assertEquals("bad match",tag,'b',"U.S. Dept. of Agriculture, Forest Service :");
        assertEquals("bad match",tag,1,'b',"For sale by the Supt. of Docs. U.S. G.P.O.,");
        assertEquals("bad match",tag,'c',"1981.");
    }
    /**
     * A b that is a whole bracketed "[s.n.]" gains "," after the bracket. A date range ending in a
     * digit gains ".".
     */
    public void test264_TestCaseMARC16() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Victoria, B.C."},
                {"b","[s.n.]"},{"c","1898-1945"}});
        assertEquals("bad match",tag,'a',"Victoria, B.C. :");
        assertEquals("bad match",tag,'b',"[s.n.],");
        assertEquals("bad match",tag,'c',"1898-1945.");
    }

    /**
     * Same input and expectations as MARC1, so the pair-after-pair rules are checked twice.
     */
    public void test264_TestCaseMARC17() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Paris"},{"b","Gauthier-Villars"},{"a","Chicago"},{"b","University of Chicago Press"},{"c","1955"}});
        assertEquals("bad match",tag,'a',"Paris :");
        assertEquals("bad match",tag,'b',"Gauthier-Villars ;");
        assertEquals("bad match",tag,1,'a',"Chicago :");
        assertEquals("bad match",tag,1,'b',"University of Chicago Press,");
        assertEquals("bad match",tag,'c',"1955.");
    }
    /**
     * The most common shape, a, b, c: the results are " :", "," and a final ".".
     */
    public void test264_TestCaseMARC18() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","New York"},{"b","Xerox Films"},{"c","1973"}});
        assertEquals("bad match",tag,'a',"New York :");
        assertEquals("bad match",tag,'b',"Xerox Films,");
        assertEquals("bad match",tag,'c',"1973.");
    }
    /**
     * A date with an internal comma still gains a final period, because only its last character is
     * checked.
     */
    public void test264_TestCaseMARC19() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","Collins"},{"c","1967, c1965"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Collins,");
        assertEquals("bad match",tag,'c',"1967, c1965.");
    }
    /**
     * "Tenn." ends in a word of more than one letter, so its period is dropped before " :" is
     * added: "Oak Ridge, Tenn :".
     */
    public void test264_TestCaseMARC20() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Oak Ridge, Tenn."},{"b","U.S. Dept. of Energy"},{"c","April 15, 1977"}});
        assertEquals("bad match",tag,'a',"Oak Ridge, Tenn :");
        assertEquals("bad match",tag,'b',"U.S. Dept. of Energy,");
        assertEquals("bad match",tag,'c',"April 15, 1977.");
    }
    /**
     * A date ending in "]" is left without a final period.
     */
    public void test264_TestCaseMARC21() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","Sussex Tapes"},{"c","1968 [i.e. 1971]"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Sussex Tapes,");
        assertEquals("bad match",tag,'c',"1968 [i.e. 1971]");
    }
    /**
     * c followed by g gets no comma and no period, and g ending in ")" stays unchanged.
     */
    public void test264_TestCaseMARC22() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","Macmillan"},{"c","1971"},{"g","(1973 printing)"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Macmillan,");
        assertEquals("bad match",tag,'c',"1971");
        assertEquals("bad match",tag,'g',"(1973 printing)");
    }
    /**
     * A field with only c: the single subfield is also the last one and gains ".".
     */
    public void test264_TestCaseMARC23() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"c","1908-1924"}});
        assertEquals("bad match",tag,'c',"1908-1924.");
    }
    /**
     * Brackets spanning a and b: "[S.l." gains " :" and "s.n.]" gains ",". c gains ".".
     */
    public void test264_TestCaseMARC24() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[S.l."},{"b","s.n.]"},{"c","1970"}});
        assertEquals("bad match",tag,'a',"[S.l. :");
        assertEquals("bad match",tag,'b',"s.n.],");
        assertEquals("bad match",tag,'c',"1970.");
    }
    /**
     * Two full place/publisher/date groups. The c that ends the first group gains " ;" because an
     * a follows it. The second group's b gets "," and the final c ending in "]" is left alone.
     */
    public void test264_TestCaseMARC25() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Paris"},{"b","Impr. Vincent"},{"c","1798"},{"a","[i.e. Bruxelles"},{"b","Moens"},{"c","1883]"}});
        assertEquals("bad match",tag,'a',"Paris :");
        assertEquals("bad match",tag,'b',"Impr. Vincent,");
        assertEquals("bad match",tag,'c',"1798 ;");
        assertEquals("bad match",tag,1,'a',"[i.e. Bruxelles :");
        assertEquals("bad match",tag,1,'b',"Moens,");
        assertEquals("bad match",tag,1,'c',"1883]");
    }
    /**
     * A date in angle brackets with an internal space is left unchanged at the end.
     */
    public void test264_TestCaseMARC26() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Stuttgart"},{"b","Klett-Cotta"},{"c","<1981- >"}});
        assertEquals("bad match",tag,'a',"Stuttgart :");
        assertEquals("bad match",tag,'b',"Klett-Cotta,");
        assertEquals("bad match",tag,'c',"<1981- >");
    }
    /**
     * A bracketed b gains "," after the bracket, and the date range gains a final period.
     */
    public void test264_TestCaseMARC27() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","[s.n.]"},{"c","1889-1912"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"[s.n.],");
        assertEquals("bad match",tag,'c',"1889-1912.");
    }
    /**
     * "etc." before b drops its period ("etc :"). The last b "Time Inc." already ends with a
     * period and is not given another.
     */
    public void test264_TestCaseMARC28() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Chicago, etc."},{"b","Time Inc."}});
        assertEquals("bad match",tag,'a',"Chicago, etc :");
        assertEquals("bad match",tag,'b',"Time Inc.");
    }
    /**
     * "E.P." inside b does not change its ending: b before c simply gains ",".
     */
    public void test264_TestCaseMARC29() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","New York"},{"b","E.P. Dutton"},{"c","1980"}});
        assertEquals("bad match",tag,'a',"New York :");
        assertEquals("bad match",tag,'b',"E.P. Dutton,");
        assertEquals("bad match",tag,'c',"1980.");
    }
    /**
     * A date ending in "?]" gets no final period.
     */
    public void test264_TestCaseMARC30() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[Pennsylvania"},{"b","s.n.]"},{"c","1878-[1927?]"}});
        assertEquals("bad match",tag,'a',"[Pennsylvania :");
        assertEquals("bad match",tag,'b',"s.n.],");
        assertEquals("bad match",tag,'c',"1878-[1927?]");
    }
    /**
     * A date that starts with "c" is treated like any other and gains a final period.
     */
    public void test264_TestCaseMARC31() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","New York"},{"b","Published by W. Schaus"},{"c","c1860"}});
        assertEquals("bad match",tag,'a',"New York :");
        assertEquals("bad match",tag,'b',"Published by W. Schaus,");
        assertEquals("bad match",tag,'c',"c1860.");
    }
    /**
     * A long publisher name followed by c gains "," and nothing else.
     */
    public void test264_TestCaseMARC32() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","Arts Council of Great Britain"},{"c","1976"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Arts Council of Great Britain,");
        assertEquals("bad match",tag,'c',"1976.");
    }
    /**
     * "Md." and "Va." drop their periods before " :". A b that ends in "]" and is followed by
     * another a gets " ;".
     */
    public void test264_TestCaseMARC33() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Bethesda, Md."},
                {"b","Toxicology Information Program, National Library of Medicine [producer]"},
                {"a","Springfield, Va."},
                {"b","National Technical Information Service [distributor]"},{"c","1974-"}});
        assertEquals("bad match",tag,'a',"Bethesda, Md :");
        assertEquals("bad match",tag,'b',"Toxicology Information Program, National Library of Medicine [producer] ;");
        assertEquals("bad match",tag,1,'a',"Springfield, Va :");
        assertEquals("bad match",tag,1,'b',"National Technical Information Service [distributor],");
        assertEquals("bad match",tag,'c',"1974-");
    }
    /**
     * Plain single-group example with the standard " :", "," and "." results.
     */
    public void test264_TestCaseMARC34() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Harmondsworth"},{"b","Penguin"},{"c","1949"}});
        assertEquals("bad match",tag,'a',"Harmondsworth :");
        assertEquals("bad match",tag,'b',"Penguin,");
        assertEquals("bad match",tag,'c',"1949.");
    }
    /**
     * Two places before one publisher: "Paris ;", then "New York :". A date ending in "-" gets no
     * period.
     */
    public void test264_TestCaseMARC35() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Paris"},{"a","New York"},{"b","Vogue"},{"c","1964-"}});
        assertEquals("bad match",tag,'a',"Paris ;");
        assertEquals("bad match",tag,1,'a',"New York :");
        assertEquals("bad match",tag,'b',"Vogue,");
        assertEquals("bad match",tag,'c',"1964-");
    }
    /**
     * Same input and expectations as MARC2 with first indicator '2'.
     */
    public void test264_TestCaseMARC36() throws Exception {
        BibSubfieldTag264 tag = doit('2',' ',new String[][]{{"3","1980-May 1993"},{"a","London"},{"b","Vogue"}});
        assertEquals("bad match",tag,'3',"1980-May 1993");
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Vogue.");
    }
    /**
     * First indicator '3' with subfield 3 "June 1993-" left unchanged. The field ends at b, which
     * gains ".".
     */
    public void test264_TestCaseMARC37() throws Exception {
        BibSubfieldTag264 tag = doit('3',' ',new String[][]{{"3","June 1993-"},{"a","London"},{"b","Elle"}});
        assertEquals("bad match",tag,'3',"June 1993-");
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Elle.");
    }
    /**
     * Subfield 3 containing "?" is left unchanged. The last b gains ".".
     */
    public void test264_TestCaseMARC38() throws Exception {
        BibSubfieldTag264 tag = doit('2',' ',new String[][]{{"3","2000?-2002"},{"a","New York"},{"b","Columbia University Press"}});
        assertEquals("bad match",tag,'3',"2000?-2002");
        assertEquals("bad match",tag,'a',"New York :");
        assertEquals("bad match",tag,'b',"Columbia University Press.");
    }
    /**
     * "N.Y." keeps its period before " :", and "E. Steiger" gains ",".
     */
    public void test264_TestCaseMARC39() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","New York, N.Y."},{"b","E. Steiger"},{"c","1878-1879"}});
        assertEquals("bad match",tag,'a',"New York, N.Y. :");
        assertEquals("bad match",tag,'b',"E. Steiger,");
        assertEquals("bad match",tag,'c',"1878-1879.");
    }
    /**
     * Same input and expectations as MARC30.
     */
    public void test264_TestCaseMARC40() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[Pennsylvania"},{"b","s.n.]"},{"c","1878-[1927?]"}});
        assertEquals("bad match",tag,'a',"[Pennsylvania :");
        assertEquals("bad match",tag,'b',"s.n.],");
        assertEquals("bad match",tag,'c',"1878-[1927?]");
    }
    /**
     * "Okla." drops its period before " :", and a date in angle brackets is left as is.
     */
    public void test264_TestCaseMARC41() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Tulsa, Okla."},{"b","Winchester Press"},{"c","<1981- >"}});
        assertEquals("bad match",tag,'a',"Tulsa, Okla :");
        assertEquals("bad match",tag,'b',"Winchester Press,");
        assertEquals("bad match",tag,'c',"<1981- >");
    }
    /**
     * A date wholly enclosed in square brackets gets no final period.
     */
    public void test264_TestCaseMARC42() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","London"},{"b","Howard League for Penal Reform"},{"c","[c1965-c1983]"}});
        assertEquals("bad match",tag,'a',"London :");
        assertEquals("bad match",tag,'b',"Howard League for Penal Reform,");
        assertEquals("bad match",tag,'c',"[c1965-c1983]");
    }
    /**
     * A two-subfield field ending at b: b gains a final ".".
     */
    public void test264_TestCaseMARC43() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","[New York]"},{"b","American Statistical Association"}});
        assertEquals("bad match",tag,'a',"[New York] :");
        assertEquals("bad match",tag,'b',"American Statistical Association.");
    }
    /**
     * "S.C." keeps its period before " :", while "Co." drops its period before ",".
     */
    public void test264_TestCaseMARC44() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Colombia, S.C."},{"b","H.W. Williams Co."},{"c","1982"}});
        assertEquals("bad match",tag,'a',"Colombia, S.C. :");
        assertEquals("bad match",tag,'b',"H.W. Williams Co,");
        assertEquals("bad match",tag,'c',"1982.");
    }
    /**
     * "G.P.O." keeps its period and gains ",". An open-ended date "1981-" gets no period.
     */
    public void test264_TestCaseMARC45() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Washington"},{"b","U.S. G.P.O."},{"c","1981-"}});
        assertEquals("bad match",tag,'a',"Washington :");
        assertEquals("bad match",tag,'b',"U.S. G.P.O.,");
        assertEquals("bad match",tag,'c',"1981-");
    }
    /**
     * A date ending in ">" is left unchanged.
     */
    public void test264_TestCaseMARC46() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","New York"},{"b","Macmillan"},{"c","1981-<1982>"}});
        assertEquals("bad match",tag,'a',"New York :");
        assertEquals("bad match",tag,'b',"Macmillan,");
        assertEquals("bad match",tag,'c',"1981-<1982>");
    }
    /**
     * An open-ended date "1979-" is left without a final period.
     */
    public void test264_TestCaseMARC47() throws Exception {
        BibSubfieldTag264 tag = doit(new String[][]{{"a","Amsterdam"},{"b","Elsevier"},{"c","1979-"}});
        assertEquals("bad match",tag,'a',"Amsterdam :");
        assertEquals("bad match",tag,'b',"Elsevier,");
        assertEquals("bad match",tag,'c',"1979-");
    }
    /**
     * Runs only this class from the command line. DestinyConfigurator.configure() is called before
     * DestinyTestRunner.main so its setup is in place before any test runs.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String testCaseName[] = {BibSubfieldTag264Test.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * The test_type system property is read here and may be null.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so countTestCases() is 0 and this branch is always
        // taken. The returned suite therefore always comes from getSpecificTestMethods, whatever
        // test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibSubfieldTag264Test.class);
        }
        return newSuite;
    }
}
