/*
 * Unit tests for how BibReportItem turns a BibMarc record into report text. Each test builds a
 * fresh record with createSubfieldTag and addTag, wraps it with a call number and a notes flag,
 * and compares getHeaderHTML, getHeaderPDF, getNotesHTML, getNotesPDF or getCallNumber to an exact
 * string. The expected strings fix the formatting rules: which subfields of tags 100/110, 245,
 * 250, 260 and 505/511/520 are kept, the separators and the closing period, HTML escaping, and the
 * order in which tags are joined. No state is shared between tests, and main and suite let the
 * class run alone or through the test_type system property.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibReportItemTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * JUnit 3 gives each test instance the name of the method it runs, and the constructor passes
	 * that name up to DestinyTestCase.
	 */
	public BibReportItemTest(String name) {
		super(name);
	}
	
	public void test245A() throws Exception {
		// only an "a" subfield:  return subfield 'a' followed by period.
		BibMarc marc = new BibMarc(2);
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Shiznit")));
		// The second argument is the call number, which getCallNumber returns, and the third turns
		// notes on.
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// In HTML a lone 245 $a is wrapped in <U> tags, while the PDF form below carries the same
		// text without them; both get the added period.
		assertEquals("<U>Shiznit.</U>", bri.getHeaderHTML());
		assertEquals("Shiznit.", bri.getHeaderPDF());
	}
	
	/**
	 * trimRightCharIfEndsWith takes a set of candidate characters as its second argument, here ':'
	 * and '/'. For "this is a test :" the colon goes along with the space before it, which leaves
	 * "this is a test".
	 */
	public void testHelper() throws Exception {
		String s = "this is a test :";
		// if a string ends in a colon [and spaces], return the string prior to the colon
		assertEquals("this is a test", BibReportItem.trimRightCharIfEndsWith(s, ":/"));
	} 
	
	public void test245AB() throws Exception {
		// "a" subfield is followed by colon, "b" is followed by period.
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit"));
		subs.add(new Subfield('b', "subshiz"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// $a and $b are joined with " : ", and only the last piece gets the period, all inside a
		// single <U> pair.
		assertEquals("<U>Shiznit : subshiz.</U>", bri.getHeaderHTML());
	}

	
	public void testTemp245AB() throws Exception {
		// "a" subfield is followed by colon, "b" is followed by period.
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit"));
		subs.add(new Subfield('b', "subshiz"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		// A fourth constructor argument of true appends " [Temporary]" after the closing </U>,
		// outside the underline.
		BibReportItem bri = new BibReportItem(marc, "FIC", true, true);
		assertEquals("<U>Shiznit : subshiz.</U> [Temporary]", bri.getHeaderHTML());
	}
	
	
	public void test245ABWithExtraPunctuation() throws Exception {
		// extra punctuation in subfields should be properly stripped.  (<punctuation><whitespace>*)*<punctuation><end>
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit :"));
		subs.add(new Subfield('b', "subshiz /"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// The " :" already ending $a and the " /" ending $b are stripped, so the output is the
		// same as with plain subfields.
		assertEquals("<U>Shiznit : subshiz.</U>", bri.getHeaderHTML());
		// now test with extra whitespace before the trailing punctuation
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		// Several spaces before the '/' are removed as well, and the '/' on $a is replaced by the
		// normal " : " separator rather than kept.
		subs.add(new Subfield('a', "Shiznit    /"));
		subs.add(new Subfield('b', "subshiz :"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("<U>Shiznit : subshiz.</U>", bri.getHeaderHTML());
	}
	
	public void test245AWithOtherCharsAtEndsOfSubfields() throws Exception {
		// ending quotes are escaped if in the a subfield.
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit?"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// When $a already ends in '?', the formatter adds no period, and the same holds for the
		// '-', '!' and '.' cases that follow. An existing '.' is not doubled.
		assertEquals("<U>Shiznit?</U>", bri.getHeaderHTML());
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit-"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("<U>Shiznit-</U>", bri.getHeaderHTML());
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit!"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("<U>Shiznit!</U>", bri.getHeaderHTML());
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "\"Shiznit\""));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// Quotes are escaped to &quot;, and a closing quote gets no period after it.
		assertEquals("<U>&quot;Shiznit&quot;</U>", bri.getHeaderHTML());
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit."));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("<U>Shiznit.</U>", bri.getHeaderHTML());
	}
	
	public void test245ABWithOtherCharsAtEndsOfSubfields() throws Exception {
		// other trailing characters are kept and no period is added.
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit?"));
		subs.add(new Subfield('b', "subShiznit-"));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// The '?' on $a stays in front of the " : " separator, and the '-' ending $b blocks the
		// closing period.
		assertEquals("<U>Shiznit? : subShiznit-</U>", bri.getHeaderHTML());
	}
	
	public void test250() throws Exception {
		// just return subfield 'a' followed by period
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(250, ' ', ' ', subs));
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// Only $a of a 250 is kept and $x is dropped; unlike 245, there is no <U> wrapper.
		assertEquals("Shiznit.", bri.getHeaderHTML());
		// test escaping
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "<Shiznit."));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(250, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// The '<' is escaped to &lt;, and the existing final '.' is not doubled.
		assertEquals("&lt;Shiznit.", bri.getHeaderHTML());
	}
	
	public void test260ABC() throws Exception {
		// test all 3 subfields
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('b', "B"));
		subs.add(new Subfield('c', "C"));
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', subs));
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// 260 joins $a to $b with " : " and $b to $c with ", ", then closes with a period, so A,
		// B, C gives "A : B, C.".
		assertEquals("A : B, C.", bri.getHeaderHTML());
	}
	
	public void testAuthorTag() throws Exception {
		// test the author's field only
		BibMarc marc;
		ArrayList subs;
		BibReportItem bri;
		
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('z', "2"));
		marc.addTag(marc.createSubfieldTag(110, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// For 110 the subfields shown, $z included, are joined with single spaces and closed with
		// a period: "A" and "2" give "A 2.".
		assertEquals("A 2.", bri.getHeaderHTML());

		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('b', "B"));
		subs.add(new Subfield('z', "fred"));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// A 100 follows the same rule as 110: "A", "B" and "fred" give "A B fred.".
		assertEquals("A B fred.", bri.getHeaderHTML());

		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('b', "B"));
		subs.add(new Subfield('z', "<jack"));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// With no $a the output starts at $b, and the '<' in $z is escaped.
		assertEquals("B &lt;jack.", bri.getHeaderHTML());
	}
		
	public void test260Various() throws Exception {
		// bunch of completely unrelated cases.. since there are a lot of cases needed to be tested.
		// probably should refactor to be more efficient in testing requirements.

		// quick test to verify ordering works for 260
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('b', "B"));
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', subs));
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		assertEquals("A : B.", bri.getHeaderHTML());
		
		// test 2 subfields
		marc = new BibMarc(2);
		subs = new ArrayList(3);
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('c', "C"));
		subs.add(new Subfield('x', "X"));
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// $x is ignored, and because $b is missing, $c follows $a with " : " rather than ", ".
		assertEquals("A : C.", bri.getHeaderHTML());
		
		// test removal of comma
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('b', "B,"));
		subs.add(new Subfield('c', "C"));
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// The comma already ending $b is not doubled by the ", " separator: "B," and "C" give "B,
		// C.".
		assertEquals("B, C.", bri.getHeaderHTML());
		
		// test with just c and escaping
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('c', "<C"));
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		// With only $c there is no separator to add; the '<' is escaped and the period appended.
		assertEquals("&lt;C.", bri.getHeaderHTML());
		
		// test with just a
		marc = new BibMarc(2);
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "A"));
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', subs));
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("A.", bri.getHeaderHTML());
	}
	
	public void test505a() throws Exception {
		// just return subfield 'a' followed by period.. if multiple 505s then separate by two spaces
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList();
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(505, ' ', ' ', subs));
		
		// A second 505 goes into the same record, so its note must follow the first one, two
		// spaces after it.
		subs = new ArrayList();
		subs.add(new Subfield('a', "portillos > barnellis"));
		subs.add(new Subfield('x', "Eddie."));
		marc.addTag(marc.createSubfieldTag(505, ' ', ' ', subs));
		
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		// Only the HTML form escapes '>' to &gt;, and the PDF form keeps the raw text.
		assertEquals("A.  portillos &gt; barnellis.", bri.getNotesHTML());
		assertEquals("A.  portillos > barnellis.", bri.getNotesPDF());
	}

	public void test511a() throws Exception {
		// just return subfield a followed by period.. if multiple 511s then separate by two spaces
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList();
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(511, ' ', ' ', subs));
		
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		assertEquals("A.", bri.getNotesHTML());
		
		// test two tags 511
		marc = new BibMarc(2);
		subs = new ArrayList();
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(511, ' ', ' ', subs));
		
		subs = new ArrayList();
		subs.add(new Subfield('a', "B"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(511, ' ', ' ', subs));
		
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("A.  B.", bri.getNotesHTML());
	}
	
	public void test520a() throws Exception {
		// test one tag 520
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList();
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(520, ' ', ' ', subs));
		
		BibReportItem bri = new BibReportItem(marc, "FIC", true);
		assertEquals("A.", bri.getNotesHTML());
		
		// test two tags
		marc = new BibMarc(2);
		subs = new ArrayList();
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(520, ' ', ' ', subs));
		
		subs = new ArrayList();
		subs.add(new Subfield('a', "B"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(520, ' ', ' ', subs));
		
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("A.  B.", bri.getNotesHTML());
		
		// now test ordering of tags
		marc = new BibMarc(2);
		subs = new ArrayList();
		subs.add(new Subfield('a', "A511"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(511, ' ', ' ', subs));
		
		subs = new ArrayList();
		subs.add(new Subfield('a', "B520"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(520, ' ', ' ', subs));

		subs = new ArrayList();
		subs.add(new Subfield('a', "C505"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(505, ' ', ' ', subs));
		
		bri = new BibReportItem(marc, "FIC", true);
		assertEquals("C505.  A511.  B520.", bri.getNotesHTML());
	}
	
	public void testGetCallNumber() throws Exception {
	    
	    // With an empty record, notes off and a null call number, getCallNumber returns "" rather
	    // than null.
	    BibReportItem bibItem = new BibReportItem(new BibMarc(2), null, false);
	    assertEquals("null call number should give a blank back for the call number", "", bibItem.getCallNumber());
     
	}
	
	public void testAssembly() throws Exception {
		// put it all together
		BibMarc marc = new BibMarc(2);
		ArrayList subs = new ArrayList(2);
		subs.add(new Subfield('a', "Shiznit"));
		subs.add(new Subfield('b', "subshiz"));
		// The 245 is added before the author tag, yet the header expected below puts the author
		// first.
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', subs));
		
		// enter an author
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "A"));
		subs.add(new Subfield('b', "B"));
		subs.add(new Subfield('z', "fred"));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', subs));
		
		
		// just do this for one 511, 520, and 505
		// now test ordering of tags
		subs = new ArrayList();
		subs.add(new Subfield('a', "A511"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(511, ' ', ' ', subs));
		
		subs = new ArrayList();
		subs.add(new Subfield('a', "B520"));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(520, ' ', ' ', subs));

		subs = new ArrayList();
		subs.add(new Subfield('a', "C505"));
		// The '<' here sits in 505 $x, which the notes leave out, so the notes result below
		// contains nothing escaped.
		subs.add(new Subfield('x', "<Shxxxxxiznit."));
		marc.addTag(marc.createSubfieldTag(505, ' ', ' ', subs));

		// now 250
		subs = new ArrayList(2);
		subs.add(new Subfield('a', "<Shiznit250."));
		subs.add(new Subfield('x', "Shxxxxxiznit."));
		// The '<' in this 250 $a is the one that shows up as &lt; in the header.
		marc.addTag(marc.createSubfieldTag(250, ' ', ' ', subs));

		// now 260
		subs = new ArrayList(3);
		subs.add(new Subfield('a', "A260"));
		subs.add(new Subfield('c', "C260"));
		subs.add(new Subfield('x', "X"));
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', subs));

		// now create a report item

		BibReportItem bri = new BibReportItem(marc, "FIC2", true);
		
		assertEquals("FIC2", bri.getCallNumber());
		assertEquals("C505.  A511.  B520.", bri.getNotesHTML());
		// The header joins author, 245, 250 and 260 with two spaces in that order, whatever order
		// the tags were added in. Only the 245 part is underlined, and the 260 $x is dropped.
		assertEquals("A B fred.  <U>Shiznit : subshiz.</U>  &lt;Shiznit250.  A260 : C260.", bri.getHeaderHTML());
		
		// without notes, the notes come back empty
		bri = new BibReportItem(marc, "FIC1", false);
		assertEquals("FIC1", bri.getCallNumber());
		assertEquals("", bri.getNotesHTML());
		assertEquals("A B fred.  <U>Shiznit : subshiz.</U>  &lt;Shiznit250.  A260 : C260.", bri.getHeaderHTML());
    }
	
	
	public static void main(String[] args) {
        // Logging is set up through DestinyConfigurator before the runner starts, and the runner
        // then receives this class's fully qualified name as its only argument.
        DestinyConfigurator.configure();
        String[] testCaseName = {BibReportItemTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // The test_type system property picks which suite is built. When it is null and the new
        // suite already counts at least one test, that suite is returned.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if ((testType == null) && (newSuite != null) && (newSuite.countTestCases() >= 1)) {
            return newSuite;
        }
        else {
            // In every other case the suite comes from getSpecificTestMethods for this class.
            return getSpecificTestMethods(BibReportItemTest.class);
        }
    }
}
