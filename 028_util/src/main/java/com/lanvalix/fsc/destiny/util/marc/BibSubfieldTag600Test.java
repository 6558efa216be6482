/*
 * Unit tests for the punctuation and construction rules of BibSubfieldTag600. Tags are built three
 * ways: through the BibMarc factory from a tag number or an XML fragment, or directly from a list
 * of subfields. Most tests go through doit, which builds a tag from code/data pairs and snapshots
 * it with a clone. It then calls punctuateMe, logs before/after dumps to stderr and to a temp file
 * held in the static ps, and checks that blank subfields were dropped. Two assertEquals overloads
 * then read the punctuated data back by code, or by code and zero-based occurrence.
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
 * Runs under JUnit 3, so each public method starting with "test" is one case, and a new instance
 * is made per case. This is why the shared log stream has to be static.
 */
public class BibSubfieldTag600Test extends DestinyTestCase {

	/**
	 * Public string constant labelling the test type as "UNIT". Nothing in this class reads it.
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Stays null until the first doit call opens the temp file. Because it is static, every later
	 * doit in the same JVM appends to that one stream, whichever test instance runs it.
	 */
	static PrintStream ps = null;

	/**
	 * JUnit 3 name constructor: the test method name goes to the base class, which uses it to pick
	 * the method to run.
	 */
	public BibSubfieldTag600Test(String name) {
		super(name);
	}

	/**
	 * Only delegates to DestinyTestCase. Each test builds its own tags, so no per-test state is
	 * prepared here.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Only delegates to DestinyTestCase. Tags are local to each test, so there is nothing to
	 * release here beyond what the base does.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Checks that BibMarc.createSubfieldTag chooses the subclass by tag number. It also checks
	 * that clone gives an independent copy rather than a shared one.
	 */
	public void test600_createAndClone() throws Exception {
		final BibMarc marc = new BibMarc();
		// Indicators '1' and '0' are passed as chars. Number 600 is what must yield a
		// BibSubfieldTag600.
		final SubfieldTag tag = marc.createSubfieldTag(600, '1', '0');
		assertTrue("Incorrect class returned for 600 tag", tag instanceof BibSubfieldTag600);
		// clone is declared to return SubfieldTag, so the subclass check below shows that the
		// override keeps the runtime type.
		final SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 600 tag", tag2 instanceof BibSubfieldTag600);
		// Only the original is changed after cloning ('1' becomes 'x'). If the clone shared the
		// indicator, both would read 'x' and the assertFalse would fail.
		tag.setFirstIndicator('x');
		assertFalse("Updated clone, should not change original", tag.getFirstIndicator() == tag2.getFirstIndicator());
		
		// A 245 tag from the same factory must come back as some other class, which shows the 600
		// subclass is not the default.
		final SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
		assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag600));

	}

	/**
	 * Builds a 600 tag from its XML form and checks that repeated subfield codes survive parsing,
	 * each as a separate subfield and in document order.
	 */
	public void test600_XMLCreate() throws Exception {
		final BibMarc marc = new BibMarc();
		
		final String tagAData = "Personal name";
		final String tagC1Data = "Titles and words associated with a name 1";
		final String tagC2Data = "Titles and words associated with a name 2";
		
		final StringBuffer marcString = new StringBuffer();
		// Fragment layout read by the factory: number and both indicators as attributes, plus a
		// tagID, then one subfield element per occurrence. Here that is one 'a' and two 'c'.
		marcString.append("<tag number=\"600\" indicator1=\"1\" indicator2=\"0\" tagID=\"5\">")
			.append("<subfield code=\"a\">").append(tagAData).append("</subfield>")
			.append("<subfield code=\"c\">").append(tagC1Data).append("</subfield>")
			.append("<subfield code=\"c\">").append(tagC2Data).append("</subfield>")
		.append("</tag>");
		
		// The string overload of createSubfieldTag parses the XML. The number attribute decides
		// the subclass, just like the numeric overload.
		final SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
		assertTrue("Incorrect class returned for XML 600 tag", tag4 instanceof BibSubfieldTag600);
		
		// getAllSubfields counts every occurrence: one 'a' plus two 'c' gives 3.
		assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());
		assertEquals("invalid count of 600 subfield 'a' tags", 1, tag4.getSubfields('a').size());
		assertEquals("invalid count of 600 subfield 'c' tags", 2, tag4.getSubfields('c').size());
		
		// getSubfield returns a single subfield, which is enough for 'a' since it occurs once. The
		// repeated 'c' is read through the getSubfields list instead.
		assertEquals("invalid data in 'a' subfield", tagAData, tag4.getSubfield('a').getData());
		// List index 0 and 1 must match the order of the elements in the XML, so parsing keeps
		// occurrence order.
		assertEquals("invalid data in first 'c' subfield",tagC1Data, tag4.getSubfields('c').get(0).getData());
		assertEquals("invalid data in second 'c' subfield",tagC2Data, tag4.getSubfields('c').get(1).getData());
	}
	
	/**
	 * Feeds the constructor one subfield for each code in a fixed set. It then checks that each
	 * can be read back unchanged, with no punctuation applied.
	 */
	public void test600Constructor() throws Exception {
		final List<Subfield> subfields = new ArrayList<Subfield>();
		
		// Random 10-character data means a match shows that this exact subfield was stored under
		// its code, not a default or a neighbour's value.
		final String PERSONAL_NAME = RandomHelper.getChars(10);
		subfields.add(new Subfield('a', PERSONAL_NAME));                                                //Personal name (NR)
		final String NUMERATION = RandomHelper.getChars(10);
		subfields.add(new Subfield('b', NUMERATION));									   //Numeration (NR)
		final String TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
		subfields.add(new Subfield('c', TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME));      //Titles and words associated with a name (R)
		final String DATES_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
		subfields.add(new Subfield('d', DATES_ASSOCIATED_WITH_A_NAME));                 //Dates associated with a name (NR)
		final String RELATOR_TERM = RandomHelper.getChars(10);
		subfields.add(new Subfield('e', RELATOR_TERM));                                 //Relator term (R)
		final String DATE_OF_A_WORK = RandomHelper.getChars(10);
		subfields.add(new Subfield('f', DATE_OF_A_WORK));                                               //Date of a work (NR)
		final String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
		subfields.add(new Subfield('g', MISCELLANEOUS_INFORMATION));                                    //Miscellaneous information (R)
		final String MEDIUM = RandomHelper.getChars(10);
		subfields.add(new Subfield('h', MEDIUM));                                                //Medium (NR)
		final String ATTRIBUTION_QUALIFIER = RandomHelper.getChars(10);
		subfields.add(new Subfield('j', ATTRIBUTION_QUALIFIER));                                                //Attribution qualifier (R)
		final String FORM_SUBHEADING = RandomHelper.getChars(10);
		subfields.add(new Subfield('k', FORM_SUBHEADING));                                                //Form subheading (R)
		final String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
		subfields.add(new Subfield('l', LANGUAGE_OF_A_WORK));                                                //Language of a work (NR)
		final String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
		subfields.add(new Subfield('m', MEDIUM_OF_PERFORMANCE_FOR_MUSIC));                                                //Medium of performance for music (R)
		final String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
		subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK));                                                //Number of part/section of a work (R)
		final String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
		subfields.add(new Subfield('o', ARRANGED_STATEMENT_FOR_MUSIC));                                                //Arranged statement for music (NR)
		final String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
		subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));                                                //Name of part/section of a work (R)
		final String FULLER_FORM_OF_NAME = RandomHelper.getChars(10);
		subfields.add(new Subfield('q', FULLER_FORM_OF_NAME));                                                //Fuller form of name (NR)
		final String KEY_FOR_MUSIC = RandomHelper.getChars(10);
		subfields.add(new Subfield('r', KEY_FOR_MUSIC));                                                //Key for music (NR)
		final String VERSION = RandomHelper.getChars(10);
		subfields.add(new Subfield('s', VERSION));                                                //Version (NR)
		final String TITLE_OF_A_WORK = RandomHelper.getChars(10);
		subfields.add(new Subfield('t', TITLE_OF_A_WORK));                                              //Title of a work (NR)
		final String AFFILIATION = RandomHelper.getChars(10);
		subfields.add(new Subfield('u', AFFILIATION));                                              //Affiliation (R)
		final String FORM_SUBDIVISION = RandomHelper.getChars(10);
		subfields.add(new Subfield('v', FORM_SUBDIVISION));                                     //Form subdivision (R)
		final String GENERAL_SUBDIVISION = RandomHelper.getChars(10);
		subfields.add(new Subfield('x', GENERAL_SUBDIVISION));                                  //General subdivision (R)
		final String CHRONOLOGICAL_SUBDIVISION = RandomHelper.getChars(10);
		subfields.add(new Subfield('y', CHRONOLOGICAL_SUBDIVISION));                            //Chronological subdivision (R)
		final String GEOGRAPHIC_SUBDIVISION = RandomHelper.getChars(10);
		subfields.add(new Subfield('z', GEOGRAPHIC_SUBDIVISION));                               //Geographic subdivision (R)
		final String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('0', AUTHORITY_RECORD_CONTROL_NUMBER));                      //Authority record control number (R)
		final String SOURCE_OF_HEADING_OR_TERM = RandomHelper.getChars(10);
		subfields.add(new Subfield('2', SOURCE_OF_HEADING_OR_TERM));                         //Source of heading or term (NR)
		final String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
		subfields.add(new Subfield('3', MATERIALS_SPECIFIED));                         //Materials specified (NR)
		final String RELATOR_CODE = RandomHelper.getChars(10);
		subfields.add(new Subfield('4', RELATOR_CODE));                         //Relator code (NR)
		final String LINKAGE = RandomHelper.getChars(10);
		subfields.add(new Subfield('6', LINKAGE));                         //Linkage (NR)
		final String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));                         //Field link and sequence number (NR)

		// Constructor arguments are two ints, the first and second indicator, and the subfield
		// list. The ints are 0 here, as in every direct construction in this class.
		final BibSubfieldTag600 tag = new BibSubfieldTag600(0, 0, '1', ' ', subfields);
		// Each code occurs once, so getSubfield(code) can only match the one value added for it.
		// The message strings are just labels.
		assertEquals("Personal name", PERSONAL_NAME, tag.getSubfield('a').getData());
		assertEquals("Numeration", NUMERATION, tag.getSubfield('b').getData());
		assertEquals("Titles and words associated with a name", TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME, tag.getSubfield('c').getData());
		assertEquals("Dates associated with a name", DATES_ASSOCIATED_WITH_A_NAME, tag.getSubfield('d').getData());
		assertEquals("Relator term", RELATOR_TERM, tag.getSubfield('e').getData());
		assertEquals("Date of a work", DATE_OF_A_WORK, tag.getSubfield('f').getData());
		assertEquals("Miscellaneous information", MISCELLANEOUS_INFORMATION, tag.getSubfield('g').getData());
		assertEquals("Medium", MEDIUM, tag.getSubfield('h').getData());
		assertEquals("Attribution qualifier", ATTRIBUTION_QUALIFIER, tag.getSubfield('j').getData());
		assertEquals("Form subheading", FORM_SUBHEADING, tag.getSubfield('k').getData());
		assertEquals("Language of a work", LANGUAGE_OF_A_WORK, tag.getSubfield('l').getData());
		assertEquals("Medium of performance for music", MEDIUM_OF_PERFORMANCE_FOR_MUSIC, tag.getSubfield('m').getData());
		assertEquals("Number of part/section of a work", NUMBER_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('n').getData());
		assertEquals("Arranged statement for music", ARRANGED_STATEMENT_FOR_MUSIC, tag.getSubfield('o').getData());
		assertEquals("Name of part/section of a work", NAME_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('p').getData());
		assertEquals("Fuller form of name", FULLER_FORM_OF_NAME, tag.getSubfield('q').getData());
		assertEquals("Key for music", KEY_FOR_MUSIC, tag.getSubfield('r').getData());
		assertEquals("VERSION", VERSION, tag.getSubfield('s').getData());
		assertEquals("Title of a work", TITLE_OF_A_WORK, tag.getSubfield('t').getData());
		assertEquals("Affiliation", AFFILIATION, tag.getSubfield('u').getData());
		assertEquals("International Standard Serial Number", FORM_SUBDIVISION, tag.getSubfield('v').getData());
		assertEquals("International Standard Serial Number", GENERAL_SUBDIVISION, tag.getSubfield('x').getData());
		assertEquals("International Standard Serial Number", CHRONOLOGICAL_SUBDIVISION, tag.getSubfield('y').getData());
		assertEquals("International Standard Serial Number", GEOGRAPHIC_SUBDIVISION, tag.getSubfield('z').getData());
		assertEquals("Authority record control number", AUTHORITY_RECORD_CONTROL_NUMBER, tag.getSubfield('0').getData());
		assertEquals("Institution to which field applies", SOURCE_OF_HEADING_OR_TERM, tag.getSubfield('2').getData());
		assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield('3').getData());
		assertEquals("Relator code", RELATOR_CODE, tag.getSubfield('4').getData());
		assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
		assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
	}

	/**
	 * Shortcut using indicators '1' and '0'. Most punctuation tests use it; the MARC cases pass
	 * their own indicators.
	 */
	private BibSubfieldTag600 doit(final String strings[][]) throws Exception {
		return doit('1','0', strings);
	}

	/**
	 * Shared driver: builds the tag, logs, clones, punctuates, logs again, and asserts the
	 * subfield count. It returns the punctuated tag for per-code assertions. Each row of strings
	 * is {code, data}, and only the first character of the code string is used.
	 */
	private BibSubfieldTag600 doit(final char firstIndicator, final char secondIndicator, final String strings[][]) throws Exception {
		final List<Subfield> subfields = new ArrayList<Subfield>();
		int i = -1;
		// Expected number of subfields left after punctuation: rows whose data is non-empty once
		// trimmed. For example, {"a","       "},{"b","Blurg!"} gives 1, since the all-space 'a' is
		// expected to be removed.
		int nonEmptySubfields = 0;

		for (i = 0; i < strings.length; i++) {
			// Data is stored untrimmed, so the punctuator sees the leading and trailing spaces;
			// the trim happens only in the count below.
			final Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
			subfields.add(subfield);
			// A row whose data is only punctuation, such as ",", still counts as non-empty here.
			// That is why the lone-comma 'q' test keeps one subfield, even though its data becomes
			// "".
			if (!StringHelper.isEmpty(subfield.getData().trim())) {
				nonEmptySubfields++;
			}
		}
		final BibSubfieldTag600 tag = new BibSubfieldTag600(0, 0, firstIndicator, secondIndicator, subfields);
		// The stderr dump comes before the clone and punctuation, so it shows the raw input.
		System.err.println("\nBefore:" + tag.asSubfieldDump());
		// The file opens once per JVM. getTmpDir's result is joined to the name with no separator
		// added, so it must already end in one for the file to land inside that directory.
		if (ps == null) {
			ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag600_Examples_Part_XXX.txt"));
		}
		if (ps != null) {
			ps.println("\r\nBefore:" + tag.asSubfieldDump());
		}
		// The snapshot is taken before punctuateMe mutates tag, so it keeps the unpunctuated state
		// for the equality check below. The cast is needed because clone is declared to return
		// SubfieldTag.
		final BibSubfieldTag600 tag2 = (BibSubfieldTag600) tag.clone();
		// Punctuates in place. The same object is dumped, counted and returned, so callers see the
		// mutated data.
		tag.punctuateMe();
		System.err.println(" After:" + tag.asSubfieldDump());
		if (ps != null) {
			ps.println(" After:" + tag.asSubfieldDump());
		}
		// Equal tags mean punctuation changed nothing. That outcome is only reported on stderr,
		// never asserted, so a no-op punctuation does not fail a test by itself.
		if (tag2.equals(tag)) {
			System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
		}
		// Blank subfields must have been removed: after the whitespace-only 'b' and 'c' are
		// dropped, the a, b, e, c, e input must leave 3.
		assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size());
		return tag;
	}

	/**
	 * Reads a code through getSubfieldData and adds the code to the failure message. Tests pass
	 * null as the expected value for subfields that punctuation removed.
	 */
	void assertEquals(final String message, final SubfieldTag tag, final char code, final String expectedData) throws Exception {
		assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
	}

	/**
	 * Picks one occurrence of a repeated code by zero-based index into getSubfields(code). An
	 * index past the last occurrence makes List.get throw rather than fail the assertion.
	 */
	void assertEquals(final String message, final SubfieldTag tag, final int occurence, final char code, final String expectedData) throws Exception {
		assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData, tag.getSubfields(code).get(occurence).getData());
	}

	/**
	 * Input that is already punctuated must come through unchanged: 'a' already ends in a comma
	 * before 'd', and the final 'd' already ends in a period.
	 */
	public void test600_TestCase3() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                            { "a", "Reagan, Ronald," },
				                                            { "d", "1894-2004." }, });

		assertEquals("bad match", tag, 'a', "Reagan, Ronald,");
		assertEquals("bad match", tag, 'd', "1894-2004.");
	}
	
	/**
	 * Built directly rather than through doit, with an empty list. The only check is that
	 * punctuateMe returns without throwing when there is nothing to punctuate.
	 */
	public void test600_Punct_NoSubfields() throws Exception {
		final List<Subfield> subfields = new ArrayList<Subfield>();

		final BibSubfieldTag600 tag = new BibSubfieldTag600(0, 0, '1', ' ', subfields);
		tag.punctuateMe();
	}

	/**
	 * A lone 'a' is the last subfield, so it gets the closing period: a value ending in "M"
	 * becomes one ending in "M.".
	 */
	public void test600_Punct_AOnly_EndsWithoutPeriod_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                            { "a", "Nixon, Richard M" }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
	}

	/**
	 * A 'd' ending in a hyphen (an open date) stays unchanged and gets no closing period. The 'a'
	 * before it still gets a comma.
	 */
	public void test600_Punct_AWithD_DEndsWithDash_NoPeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "Nixon, Richard M" },
				   													{ "d", "1913-" }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M,");
		assertEquals("bad match", tag, 'd', "1913-");
	}

	/**
	 * A closed date range ends the field, so it gets the period ("1913-1994."). The 'a' still gets
	 * its comma.
	 */
	public void test600_Punct_AWithD_DEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "Nixon, Richard M" },
				   													{ "d", "1913-1994" }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M,");
		assertEquals("bad match", tag, 'd', "1913-1994.");
	}

	/**
	 * The comma goes after an existing period, not in place of it, so an 'a' ending in "M." ends
	 * in "M.,".
	 */
	public void test600_Punct_AWithD_AEndsWithPeriodDEndsWithDash_CommaAddedToA_NoPeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "Nixon, Richard M." },
																				   { "d", "1913-" }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.,");
		assertEquals("bad match", tag, 'd', "1913-");
	}

	public void test600_Punct_AWithD_AEndsWithPeriodDEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "Nixon, Richard M." },
																				   { "d", "1913-1994" }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.,");
		assertEquals("bad match", tag, 'd', "1913-1994.");
	}

	/**
	 * A parenthesized 'q' at the end gets no period after ")". The 'a' before it gets no comma and
	 * keeps its trailing initial period.
	 */
	public void test600_Punct_AWithQ_AEndsWithPeriodQEndsWithCloseParen_NoCommaAddedToA_NoPeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "Nixon, Richard M." },
                                                                                   { "q", "(Richard Milhous)" }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
		assertEquals("bad match", tag, 'q', "(Richard Milhous)");
	}

	/**
	 * Runs the AddStringToLastSubfield punctuator by itself with an empty objector array and the
	 * string "!". Nothing is asserted, so the case only shows that punctuate does not throw with
	 * no objectors.
	 */
	public void test600_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception {
		final List<Subfield> subfields = new ArrayList<Subfield>();

		subfields.add(new Subfield('a', "Nixon, Richard M."));
		subfields.add(new Subfield('q', "(Richard Milhous)"));

		final BibSubfieldTag600 tag = new BibSubfieldTag600(0, 0, '1', ' ', subfields);

		final AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[0]);
		punct.punctuate(tag);
	}

	/**
	 * 'b' directly after 'a' gets no comma on 'a'. 'b' is last, so "II" becomes "II.".
	 */
	public void test600_Punct_AWithB_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul" },
				   													{ "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * A single period after a full word in 'a' is removed before 'b': "John Paul Blooby." becomes
	 * "John Paul Blooby".
	 */
	public void test600_Punct_AWithB_AEndsWithPunctNotTerminatingInitialLetter_PunctNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Blooby." },
				   													{ "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Blooby");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * A single period after a one-letter initial is kept: "John Paul Q." stays as is before 'b'.
	 */
	public void test600_Punct_AWithB_AEndsWithPunctTerminatingInitialLetter_PunctIsNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Q." },
				   													{ "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Q.");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * A run of periods is removed completely, even after an initial: "Q....." becomes "Q", not
	 * "Q.".
	 */
	public void test600_Punct_AWithB_AEndsWithMultiplePeriodsTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Q....." },
				   													{ "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Q");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * Mixed trailing punctuation after an initial is stripped as a whole: "Q.?.,." becomes "Q".
	 */
	public void test600_Punct_AWithB_AEndsWithMultipleMiscPunctTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Q.?.,." },
				   													{ "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Q");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * The same stripping applies when the run starts with a non-period character: "Q?.,:?" becomes
	 * "Q".
	 */
	public void test600_Punct_AWithB_AEndsWithMultipleMiscPunct_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Q?.,:?" },
				   													{ "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Q");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * A run of periods after a full word is also stripped completely: "Blarby....." becomes
	 * "Blarby".
	 */
	public void test600_Punct_AWithB_AEndsWithMultiplePunctNotTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul Blarby....." },
																				   { "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Blarby");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * Order a, d, b: 'a' gets a comma before 'd', the open date "1887-" keeps its hyphen with
	 * nothing added, and the final 'b' gets the period.
	 */
	public void test600_Punct_AWithDAndB_DEndsWithHyphen_HyphenIsNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                            { "a", "John Paul" },
				                                            { "d", "1887-" },
				   					                        { "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul,");
		assertEquals("bad match", tag, 'd', "1887-");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * The parenthesized 'q' is left exactly as given, including the "!" inside the parentheses.
	 * The following 'b' adds no comma to it and gets the closing period itself.
	 */
	public void test600_Punct_AWithQAndB_QEndsWithCloseParen_ParenIsNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
                                                                                   { "a", "John Paul" },
                                                                                   { "q", "(Johnny-Boy!)" },
				                                                                   { "b", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'q', "(Johnny-Boy!)");
		assertEquals("bad match", tag, 'b', "II.");
	}

	/**
	 * 'b' followed by 'c' gets a comma ("II,"), 'a' before 'b' still gets none, and the last 'c'
	 * gets the period.
	 */
	public void test600_Punct_AWithBAndC_CommaAddedToB_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul" },
				   													{ "b", "II" },
                                                                    { "c", "Pope" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'b', "II,");
		assertEquals("bad match", tag, 'c', "Pope.");
	}

	/**
	 * An existing trailing comma on 'b' is not doubled; "II," stays "II,".
	 */
	public void test600_Punct_AWithBEndsWithCommaAndC_CommaLeftOnB_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "b", "II," },
																				   { "c", "Pope" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'b', "II,");
		assertEquals("bad match", tag, 'c', "Pope.");
	}

	/**
	 * In a, b, d, u the comma lands on 'b' before 'd', the open date "1886-" gets nothing, and the
	 * final 'u' gets the period.
	 */
	public void test600_Punct_AWithBAndDAndU_CommaAddedToB_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "b", "II" },
																				   { "d", "1886-" },
																				   { "u", "The Vatican" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'b', "II,");
		assertEquals("bad match", tag, 'd', "1886-");
		assertEquals("bad match", tag, 'u', "The Vatican.");
	}

	/**
	 * A relator term 'e' after 'b' puts a comma on 'b'. As the last subfield, 'e' ends with the
	 * period.
	 */
	public void test600_Punct_AWithBAndE_CommaAddedToB_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "b", "II" },
				                                                                   { "e", "religious fanatic" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'b', "II,");
		assertEquals("bad match", tag, 'e', "religious fanatic.");
	}

	/**
	 * With repeated 'e' interleaved with 'c', every non-final subfield after 'b' gets a comma and
	 * only the last 'e' gets the period. The occurrence overload tells the two 'e' values apart.
	 */
	public void test600_Punct_AWithBAndMultipleEs_CommaAddedBefore1stE_CommaAddedBeforeC_CommaAddedBefore2ndE_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul" },
				   													{ "b", "II" },
                                                                    { "e", "religious fanatic" },
				                                                    { "c", "pope-guy" },
                                                                    { "e", "religious fanatic" },                                                                    
				                                                   });

		// 'a' has no comma here because the next subfield is 'b'.
		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'b', "II,");
		assertEquals("bad match", tag, 0, 'e', "religious fanatic,");
		assertEquals("bad match", tag, 'c', "pope-guy,");
		assertEquals("bad match", tag, 1, 'e', "religious fanatic.");
	}

	/**
	 * A 'q' without parentheses is wrapped: "And The Band" becomes "(And The Band)". No comma
	 * follows it before 'u', and 'u' gets the period.
	 */
	public void test600_Punct_AWithQWithNoParensAndEndingU_QEnclosedInParens_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "q", "And The Band" },
				                                                                   { "u", "The Vatican" },
				                                                                 });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'q', "(And The Band)");
		assertEquals("bad match", tag, 'u', "The Vatican.");
	}

	/**
	 * 'q' is last, so after wrapping it ends in ")" and no period is added.
	 */
	public void test600_Punct_AWithQWithNoParensAtTheEnd_QEnclosedInParens_NoPeriodAddedToEndDueToQ() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "q", "And The Band" },
				                                                                 });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'q', "(And The Band)");
	}

	/**
	 * The open date in the middle keeps its hyphen and gets no comma before 'u'. 'a' still gets
	 * the comma before 'd'.
	 */
	public void test600_Punct_AWithDInTheMiddleWithOpenDeathDate_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "d", "1886-" },
																				   { "u", "The Vatican" }, });

		assertEquals("bad match", tag, 'a', "John Paul,");
		assertEquals("bad match", tag, 'd', "1886-");
		assertEquals("bad match", tag, 'u', "The Vatican.");
	}

	/**
	 * A closed date range before 'u' also gets nothing added, so "1886-2306" stays bare, unlike
	 * the 'd' followed by 'e' cases later.
	 */
	public void test600_Punct_AWithDInTheMiddleWithClosedDeathDate_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "d", "1886-2306" },
																				   { "u", "The Vatican" }, });

		assertEquals("bad match", tag, 'a', "John Paul,");
		assertEquals("bad match", tag, 'd', "1886-2306");
		assertEquals("bad match", tag, 'u', "The Vatican.");
	}

	/**
	 * A period inside 'd' ("d. 2763") is left alone, since only the end of a value is examined.
	 */
	public void test600_Punct_AWithDInTheMiddleWithEmbeddedPeriod_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "d", "d. 2763" },
																				   { "u", "The Vatican" }, });

		assertEquals("bad match", tag, 'a', "John Paul,");
		assertEquals("bad match", tag, 'd', "d. 2763");
		assertEquals("bad match", tag, 'u', "The Vatican.");
	}

	/**
	 * After an open-date 'd', a following 'c' adds no comma to the 'd'; the final 'c' gets the
	 * period.
	 */
	public void test600_Punct_AWithDWithOpenDeathDateFollowedByCAtTheEnd_NoCommaAfterD_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "d", "1886-" },                
																				   { "c", "Popage" } }); 

		assertEquals("bad match", tag, 'a', "John Paul,");
		assertEquals("bad match", tag, 'd', "1886-");
		assertEquals("bad match", tag, 'c', "Popage.");
	}

	/**
	 * The same rule holds when 'e' follows an open date: "1886-" is unchanged and 'e' ends with a
	 * period.
	 */
	public void test600_Punct_AWithDWithOpenDeathDateFollowedByEAtTheEnd_NoCommaAfterD_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
																				   { "a", "John Paul" },
																				   { "d", "1886-" },                
																				   { "e", "Popage" }, }); 

		assertEquals("bad match", tag, 'a', "John Paul,");
		assertEquals("bad match", tag, 'd', "1886-");
		assertEquals("bad match", tag, 'e', "Popage.");
	}
	/**
	 * A parenthesized 'q' before 'd' gets a comma after the ")" ("(Richard Milhous),"). The 'd'
	 * already ending in a period stays unchanged.
	 */
	public void test600_Punct_QWithParensWithNoCommaFollowedByDWithPeriod_AddsCommaToQ() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Nixon, Richard M." },
                                                                       { "q", "(Richard Milhous)" },
				                                                       { "d", "1913-1994." }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
		assertEquals("bad match", tag, 'q', "(Richard Milhous),");
		assertEquals("bad match", tag, 'd', "1913-1994.");
	}

	/**
	 * Single empty 'q': no per-code assertion, only doit's count, which expects 0 subfields left.
	 */
	public void test600_Punct_EmptyQ() throws Exception {
		doit(new String[][] { 
				                                                       { "q", "" }, });
	}

	/**
	 * Even a one-character 'q' is wrapped: "X" becomes "(X)". No period follows the ")".
	 */
	public void test600_Punct_QWithOneChar_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "q", "X" }, });

		assertEquals("bad match", tag, 'q', "(X)");
	}

	/**
	 * A 'q' of just "," is stripped to "" and not wrapped. The subfield itself stays, because doit
	 * counted "," as non-empty and expects 1.
	 */
	public void test600_Punct_QWithOneComma_EmptiesQAndNoParens() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "q", "," }, });

		assertEquals("bad match", tag, 'q', "");
	}

	/**
	 * A lone "(" does not count as already enclosed, so it is wrapped again: "(" becomes "(()".
	 */
	public void test600_Punct_QWithOneOpenParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "q", "(" }, });

		assertEquals("bad match", tag, 'q', "(()");
	}

	/**
	 * A lone ")" is likewise wrapped: ")" becomes "())".
	 */
	public void test600_Punct_QWithOneCloseParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "q", ")" }, });

		assertEquals("bad match", tag, 'q', "())");
	}

	/**
	 * An unwrapped 'q' before 'd' is wrapped first, then the comma goes after the ")": "Richard
	 * Milhous" becomes "(Richard Milhous),".
	 */
	public void test600_Punct_AWithQWithNoParensAndNoCommaThenDAtEnd_EncloseQInParens_AddsCommaBeforeD() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Nixon, Richard M." },
                                                                       { "q", "Richard Milhous" },
				                                                       { "d", "1913-1994." }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
		assertEquals("bad match", tag, 'q', "(Richard Milhous),");
		assertEquals("bad match", tag, 'd', "1913-1994.");
	}

	/**
	 * A trailing comma inside 'q' is moved outside: "Richard Milhous," becomes "(Richard
	 * Milhous),", not "(Richard Milhous,),".
	 */
	public void test600_Punct_AWithQWithNoParensAndCommaThenDAtEnd_EncloseQInParensAccountsForComma_AddsCommaBeforeD() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Nixon, Richard M." },
                                                                       { "q", "Richard Milhous," },
				                                                       { "d", "1913-1994." }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
		assertEquals("bad match", tag, 'q', "(Richard Milhous),");
		assertEquals("bad match", tag, 'd', "1913-1994.");
	}

	/**
	 * A colon ending 'a' is not replaced; the comma goes after it ("Lindon:,"). Trailing spaces on
	 * 'd' are trimmed before the period is added ("1861.").
	 */
	public void test600_Punct_AWithColonAndDWithEndingWhiteSpaceAtEnd__AddsCommaBeforeD_TrimsD_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Wexmoor, Lindon:" },
				                                                       { "d", "1861      " }, });

		assertEquals("bad match", tag, 'a', "Wexmoor, Lindon:,");
		assertEquals("bad match", tag, 'd', "1861.");
	}

	/**
	 * Spaces around 'q' are trimmed before wrapping: "    Blurg!      " becomes "(Blurg!)".
	 */
	public void test600_Punct_AAndQWithStartingAndEndingWhiteSpaceAtEnd_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Wexmoor, Lindon" },
                                                                       { "q", "    Blurg!      " }, });

		assertEquals("bad match", tag, 'a', "Wexmoor, Lindon");
		assertEquals("bad match", tag, 'q', "(Blurg!)");
	}

	/**
	 * An all-space 'a' is removed, so reading it gives null. 'b' already ends in "!", so no period
	 * is added.
	 */
	public void test600_Punct_AAllWhiteSpaceAndBAtEndWithEndingPunctutation_EmptiesA_NoPeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "       " },
                                                                       { "b", "Blurg!" }, });

		assertEquals("bad match", tag, 'a', null);
		assertEquals("bad match", tag, 'b', "Blurg!");
	}

	/**
	 * Removing the blank 'j' leaves 'a' as the last subfield, so 'a' gets the closing period
	 * ("Blah.").
	 */
	public void test600_Punct_AAndJAllWhiteSpace_EmptiesJ() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Blah" },
                                                                       { "j", "                " }, });

		assertEquals("bad match", tag, 'a', "Blah.");
		assertEquals("bad match", tag, 'j', null);
	}

	/**
	 * With blank 'a' removed there is nothing to put a comma on, and the lone 'e' takes the
	 * period.
	 */
	public void test600_Punct_AAllWhiteSpaceAndEAtEnd_NoCommaAddedToA_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "            " },
                                                                       { "e", "What" }, });

		assertEquals("bad match", tag, 'a', null);
		assertEquals("bad match", tag, 'e', "What.");
	}

	/**
	 * The blank 'k' is removed before comma placement, so 'a' is judged against the following 'e'
	 * and gets the comma.
	 */
	public void test600_Punct_AAndKAllWhiteSpaceAndEAtEnd_NoCommaAddedToK_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Paul, John" },
				                                                       { "k", "            " },
                                                                       { "e", "What" }, });

		assertEquals("bad match", tag, 'a', "Paul, John,");
		assertEquals("bad match", tag, 'k', null);
		assertEquals("bad match", tag, 'e', "What.");
	}

	/**
	 * Blank 'b' and 'c' are removed, and commas follow the remaining order a, e, e: 'a' and the
	 * first 'e' get commas, and the last 'e' gets the period.
	 */
	public void test600_Punct_AWithBWhiteSpaceAndCWhiteSpaceAndInterleavedMultipleEs_NoCommaAddedToCOrE_CommaAddedBeforeC_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				                                                       { "a", "Paul, John" },
				                                                       { "b", "             " },
                                                                       { "e", "religious fanatic" },
				                                                       { "c", "                  " },
                                                                       { "e", "religious fanatic" },
                                                                     });

		assertEquals("bad match", tag, 'a', "Paul, John,");
		assertEquals("bad match", tag, 'b', null);
		assertEquals("bad match", tag, 0, 'e', "religious fanatic,");
		assertEquals("bad match", tag, 'c', null);
		assertEquals("bad match", tag, 1, 'e', "religious fanatic.");
	}

	/**
	 * Both subfields are empty, so both read back as null and doit expects 0 left.
	 */
	public void test600_Punct_AEmptyAndDEmpty() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] {
				                                                       { "a", "" },
                                                                       { "d", "" }, });

		assertEquals("bad match", tag, 'a', null);
		assertEquals("bad match", tag, 'd', null);
	}

	/**
	 * A parenthesized 'c' at the end keeps its form without a period, and 'a' gets no comma before
	 * it.
	 */
	public void test600_Punct_AAndCEnclosedInParens_NoCommaAddedToA_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] {
				                                                       { "a", "DChwazzzzzzz" },
                                                                       { "c", "(The King)" }, });

		assertEquals("bad match", tag, 'a', "DChwazzzzzzz");
		assertEquals("bad match", tag, 'c', "(The King)");

	}

	/**
	 * A period after the closing parenthesis of 'c' is stripped: "(The King)." becomes "(The
	 * King)". 'a' stays without a comma.
	 */
	public void test600_Punct_AAndCEnclosedInParensWithPeriod_CommaAddedToA() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] {
				                                                       { "a", "DChwazzzzzzz" },
                                                                       { "c", "(The King)." }, });

		assertEquals("bad match", tag, 'a', "DChwazzzzzzz");
		assertEquals("bad match", tag, 'c', "(The King)");
	}

	/**
	 * Relator code '4' is not treated as the last subfield for punctuation: the period goes on 'a'
	 * ("Blrafffffff.") and '4' is left as given.
	 */
	public void test600_Punct_AAnd4_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] {
				                                                       { "a", "Blrafffffff" },
                                                                       { "4", "whoooooooozit" }, });

		assertEquals("bad match", tag, 'a', "Blrafffffff.");
		assertEquals("bad match", tag, '4', "whoooooooozit");
	}

	/**
	 * 'a' before a title 't' gets a period, not a comma, and 't' ends with one as well.
	 */
	public void test600_Punct_AAndT_PeriodAddedToA_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] {
				                                                       { "a", "Blrafffffff" },
                                                                       { "t", "whoooooooozit" }, });

		assertEquals("bad match", tag, 'a', "Blrafffffff.");
		assertEquals("bad match", tag, 't', "whoooooooozit.");
	}

	/**
	 * Form subdivision 'v' after 'a' works like 'b': no comma on 'a', and the final 'v' gets the
	 * period.
	 */
	public void test600_Punct_AWithV_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul" },
				   													{ "v", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'v', "II.");
	}

	/**
	 * A single period after a full word in 'a' is removed before 'v', as it is before 'b'.
	 */
	public void test600_Punct_AWithV_AEndsWithPunctNotTerminatingInitialLetter_PunctNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Blooby." },
				   													{ "v", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Blooby");
		assertEquals("bad match", tag, 'v', "II.");
	}

	/**
	 * General subdivision 'x' follows the same rule as 'v': no comma on 'a', period on the final
	 * 'x'.
	 */
	public void test600_Punct_AWithX_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul" },
				   													{ "x", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'x', "II.");
	}

	/**
	 * The single trailing period after a word is stripped before 'x' too.
	 */
	public void test600_Punct_AWithX_AEndsWithPunctNotTerminatingInitialLetter_PunctNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Blooby." },
				   													{ "x", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Blooby");
		assertEquals("bad match", tag, 'x', "II.");
	}

	/**
	 * Chronological subdivision 'y' follows the same pattern as 'v' and 'x'.
	 */
	public void test600_Punct_AWithY_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul" },
				   													{ "y", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'y', "II.");
	}

	/**
	 * The single trailing period after a word is stripped before 'y' too.
	 */
	public void test600_Punct_AWithY_AEndsWithPunctNotTerminatingInitialLetter_PunctNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Blooby." },
				   													{ "y", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Blooby");
		assertEquals("bad match", tag, 'y', "II.");
	}

	/**
	 * Geographic subdivision 'z' follows the same pattern as the other subdivisions.
	 */
	public void test600_Punct_AWithZ_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul" },
				   													{ "z", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul");
		assertEquals("bad match", tag, 'z', "II.");
	}

	/**
	 * The single trailing period after a word is stripped before 'z' too.
	 */
	public void test600_Punct_AWithZ_AEndsWithPunctNotTerminatingInitialLetter_PunctNotRemoved_PeriodAddedToEnd() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { 
				   													{ "a", "John Paul Blooby." },
				   													{ "z", "II" }, });

		assertEquals("bad match", tag, 'a', "John Paul Blooby");
		assertEquals("bad match", tag, 'z', "II.");
	}


	/**
	 * First indicator '0' with a parenthesized 'c': nothing is added, the same as the
	 * default-indicator case with 'c' in parentheses.
	 */
	public void test600_MARC1() throws Exception {
		final BibSubfieldTag600 tag = doit('0', '0',
				                                              new String[][] { { "a", "Elijah" },
				                                                               { "c", "(Biblical prophet)" }, });

		assertEquals("bad match", tag, 'a', "Elijah");
		assertEquals("bad match", tag, 'c', "(Biblical prophet)");
	}

	/**
	 * First indicator '3' with a 'v' subdivision: 'a' is untouched and 'v' gets the period.
	 */
	public void test600_MARC2() throws Exception {
		final BibSubfieldTag600 tag = doit('3', '0',
				                                              new String[][] { { "a", "Clark family" },
				                                                               { "v", "Fiction" }, });

		assertEquals("bad match", tag, 'a', "Clark family");
		assertEquals("bad match", tag, 'v', "Fiction.");
	}

	/**
	 * Same shape as the earlier indicator-'0' case with a parenthesized 'c': both values come back
	 * unchanged.
	 */
	public void test600_MARC3() throws Exception {
		final BibSubfieldTag600 tag = doit('0', '0',
				                                              new String[][] { { "a", "Zacchaeus" },
				                                                               { "c", "(Biblical character)" }, });

		assertEquals("bad match", tag, 'a', "Zacchaeus");
		assertEquals("bad match", tag, 'c', "(Biblical character)");
	}

	/**
	 * A closed date before 'x' gets no comma. The middle subdivisions stay bare, and only the last
	 * 'v' gets the period. The plain 'z' lookup returns the first 'z'; occurrence 1 is the second.
	 */
	public void test600_MARC4() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { { "a", "Pushkin, Aleksandr Sergeevich" },
				                                            { "d", "1799-1837" },
				                                            { "x", "Museums" }, { "z", "Russia (Federation)" },
                                                            { "z", "Moscow" }, { "v", "Maps" }, });

		assertEquals("bad match", tag, 'a', "Pushkin, Aleksandr Sergeevich,");
		assertEquals("bad match", tag, 'd', "1799-1837");
		assertEquals("bad match", tag, 'x', "Museums");
		assertEquals("bad match", tag, 'z', "Russia (Federation)");
		assertEquals("bad match", tag, 1, 'z', "Moscow");
		assertEquals("bad match", tag, 'v', "Maps.");
	}

	/**
	 * Second indicator '2': 'q' is wrapped and gets a comma before 'd', the open date "1913-" is
	 * unchanged, and the final 'x' gets the period.
	 */
	public void test600_MARC5() throws Exception {
		final BibSubfieldTag600 tag = doit('1', '2',
				                                              new String[][] { { "a", "Nixon, Richard M." },
				                                                               { "q", "Richard Milhouse" },
				                                                               { "d", "1913-" },
				                                                               { "x", "Psychology" }, });

		assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
		assertEquals("bad match", tag, 'q', "(Richard Milhouse),");
		assertEquals("bad match", tag, 'd', "1913-");
		assertEquals("bad match", tag, 'x', "Psychology.");
	}

	/**
	 * A 'v' ending in a digit still gets the closing period ("Early works to 1800.").
	 */
	public void test600_MARC6() throws Exception {
		final BibSubfieldTag600 tag = doit('0', '0',
				                                              new String[][] { { "a", "Gautama Buddha" },
				                                                               { "v", "Early works to 1800" },
				                                                               });

		assertEquals("bad match", tag, 'a', "Gautama Buddha");
		assertEquals("bad match", tag, 'v', "Early works to 1800.");
	}

	/**
	 * 'x' before 'y' gets no comma. The comma inside 'y' is left alone, and 'y' gets the closing
	 * period.
	 */
	public void test600_MARC7() throws Exception {
		final BibSubfieldTag600 tag = doit('0', '0',
				                                              new String[][] { { "a", "Jesus Christ" },
				                                                               { "x", "History of doctrines" },
				                                                               { "y", "Early church, ca. 30-600" },
				                                                               });

		assertEquals("bad match", tag, 'a', "Jesus Christ");
		assertEquals("bad match", tag, 'x', "History of doctrines");
		assertEquals("bad match", tag, 'y', "Early church, ca. 30-600.");
	}

	/**
	 * Like the indicator '2' case but with default indicators and a closed date. The closed 'd'
	 * before 'x' stays bare.
	 */
	public void test600_MARC8() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { { "a", "Kennedy, John F." },
				                                            { "q", "John Fitzgerald" },
				                                            { "d", "1917-1963" }, { "x", "Assassination" }, });

		assertEquals("bad match", tag, 'a', "Kennedy, John F.");
		assertEquals("bad match", tag, 'q', "(John Fitzgerald),");
		assertEquals("bad match", tag, 'd', "1917-1963");
		assertEquals("bad match", tag, 'x', "Assassination.");
	}

	/**
	 * A 'd' without a hyphen ("d 1521") at the end gets the period, and 'a' gets the comma before
	 * it.
	 */
	public void test600_MARC9() throws Exception {
		final BibSubfieldTag600 tag = doit('1', '1',
				                                              new String[][] { { "a", "Magellan, Ferdinand" },
				                                                               { "d", "d 1521" }, });

		assertEquals("bad match", tag, 'a', "Magellan, Ferdinand,");
		assertEquals("bad match", tag, 'd', "d 1521.");
	}

	/**
	 * A closed date followed by 'e' gets a comma ("1926-1962,"). A closed date followed by 'x' or
	 * 'u' stays bare.
	 */
	public void test600_MARC10() throws Exception {
		final BibSubfieldTag600 tag = doit(new String[][] { { "a", "Monroe, Marilyn" },
				                                            { "d", "1926-1962" }, { "e", "depicted" }, });

		assertEquals("bad match", tag, 'a', "Monroe, Marilyn,");
		assertEquals("bad match", tag, 'd', "1926-1962,");
		assertEquals("bad match", tag, 'e', "depicted.");
	}

	/**
	 * The same 'd' then 'e' comma rule holds under indicators '1' and '2'.
	 */
	public void test600_MARC11() throws Exception {
		final BibSubfieldTag600 tag = doit('1', '2',
				                                              new String[][] { { "a", "Clovio, Giulio" },
				                                                               { "d", "1498-1578" },
				                                                               { "e", "depicted" }, });

		assertEquals("bad match", tag, 'a', "Clovio, Giulio,");
		assertEquals("bad match", tag, 'd', "1498-1578,");
		assertEquals("bad match", tag, 'e', "depicted.");
	}
	
	/**
	 * Second indicator '7' with a source in '2'. Two tags differ only in whether 'd' or 'y'
	 * follows 'x', and each is checked both per subfield and through getDisplayable.
	 */
	public void test_AT_13393_DPO_SiteSpecificSubjectSiteID999() throws Exception {

		final BibSubfieldTag600 tag = doit('0', '7',
                                           new String[][] { { "a", "Personal Subject" },
                                                            { "x", "Subcategory X" },
                                                            { "d", "Subcategory Y" },
                                                            { "z", "Subcategory Z" },
                                                            { "2", "sears" },
														  }
		                                  );

		// 'd' after 'x' makes 'x' take a comma, 'd' stays bare before 'z', the final 'z' gets the
		// period, and '2' is untouched.
		assertEquals("bad match", tag, 'a', "Personal Subject");
		assertEquals("bad match", tag, 'x', "Subcategory X,");
		assertEquals("bad match", tag, 'd', "Subcategory Y");
		assertEquals("bad match", tag, 'z', "Subcategory Z.");
		assertEquals("bad match", tag, '2', "sears");
		// In the displayable form 'x' and 'z' follow " -- " separators, while 'd' follows the
		// comma punctuation on 'x'. The '2' source does not appear in the text.
		assertEquals("bad disp",  tag.getDisplayable(), "Personal Subject -- Subcategory X, Subcategory Y -- Subcategory Z.");

		// With 'y' in place of 'd', 'x' gets no comma and every subdivision is joined with " -- ".
		final BibSubfieldTag600 tag2 = doit('0', '7',
                                            new String[][] { { "a", "Personal Subject" },
                                                             { "x", "Subcategory X" },
                                                             { "y", "Subcategory Y" },
                                                             { "z", "Subcategory Z" },
                                                             { "2", "sears" },
		                                                   }
		                                   );

		assertEquals("bad match", tag2, 'a', "Personal Subject");
		assertEquals("bad match", tag2, 'x', "Subcategory X");
		assertEquals("bad match", tag2, 'y', "Subcategory Y");
		assertEquals("bad match", tag2, 'z', "Subcategory Z.");
		assertEquals("bad match", tag2, '2', "sears");
		assertEquals("bad disp",  tag2.getDisplayable(), "Personal Subject -- Subcategory X -- Subcategory Y -- Subcategory Z.");
	}

	/**
	 * Entry point for running this class alone: configures logging first, then passes the class
	 * name to DestinyTestRunner.
	 */
	public static void main(final String args[]) {
		DestinyConfigurator.configure();
		final String[] testCaseName = { BibSubfieldTag600Test.class.getName() };
        DestinyTestRunner.main(testCaseName);
	}

	/**
	 * A freshly made TestSuite is never null and holds 0 cases. The condition is therefore always
	 * true, and the returned suite always comes from getSpecificTestMethods whatever the test_type
	 * property holds.
	 */
	public static Test suite() {
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(BibSubfieldTag600Test.class);
		}
		return newSuite;
	}

}
