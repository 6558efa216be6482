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
 * Unit tests for creating, cloning and punctuating MARC 246 (varying form of title) fields.
 */
public class BibSubfieldTag246Test extends DestinyTestCase{
	/**
	 * Test type of all tests in this class
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * This stream is shared by all tests in the class. It is null until the first doit call opens
	 * the examples file.
	 */
	static PrintStream ps = null;

	public BibSubfieldTag246Test(String name) {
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
	 * Test method to create and clone a MARC 246 field
	 * 
	 * @throws Exception whenever
	 */
	public void test246_createAndClone() throws Exception {

		// Get instance of BibMarc
		BibMarc marc = new BibMarc();

		SubfieldTag tag = marc.createSubfieldTag(246, '0', ' ');
		assertTrue("Incorrect class returned for 246 tag", tag instanceof BibSubfieldTag246);
		SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 246 tag", tag2 instanceof BibSubfieldTag246);
		// This changes the original after cloning. The assertion below then requires the clone to
		// keep its own first indicator '0', which proves the clone does not share indicator state
		// with the original.
		tag.setFirstIndicator('x');
		assertFalse("Updated clone, should not change original", tag.getFirstIndicator() == tag2.getFirstIndicator());
		// A 245 goes through the same factory, so the factory must pick the 246 subclass by tag
		// number and not hand it to every tag.
		SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
		assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag246));
	}

	/**
	 * Test method to verify a MARC 246 field from XML
	 * 
	 * @throws Exception whenever
	 */
	public void test246_XMLCreate() throws Exception {

		// Get instance of BibMarc
		BibMarc marc = new BibMarc();

		// Test-specific Strings
		String tagAData = "Title proper/short title";
		String tagN1Data = "Number of part/section of a work 1";
		String tagN2Data = "Number of part/section of a work 2";

		// Setup marc String
		StringBuffer marcString = new StringBuffer();
		// The XML repeats subfield code 'n'. The checks below require both occurrences to be kept,
		// in document order, and not merged.
		marcString.append("<tag number=\"246\" indicator1=\"0\" indicator2=\" \" tagID=\"5\">")
				.append("<subfield code=\"a\">").append(tagAData).append("</subfield>")
				.append("<subfield code=\"n\">").append(tagN1Data).append("</subfield>")
				.append("<subfield code=\"n\">").append(tagN2Data).append("</subfield>")
				.append("</tag>");

		// Create new tag
		SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());

		// Assert correct type returned
		assertTrue("Incorrect class returned for XML 246 tag", tag4 instanceof BibSubfieldTag246);

		// Assert correct number of subfields
		assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());
		assertEquals("invalid count of 246 subfield 'a' tags", 1, tag4.getSubfields('a').size());
		assertEquals("invalid count of 246 subfield 'n' tags", 2, tag4.getSubfields('n').size());

		// Verify the data strings are correct
		assertEquals("invalid data in 'a' subfield", tagAData, tag4.getSubfield('a').getData());
		// getSubfields(code) is indexed from zero, and index 0 is the first 'n' in the XML.
		assertEquals("invalid data in first 'n' subfield", tagN1Data, tag4.getSubfields('n').get(0).getData());
		assertEquals("invalid data in second 'n' subfield", tagN2Data, tag4.getSubfields('n').get(1).getData());
	}

	/**
	 * Test method for a MARC 246 field to verify properties
	 * 
	 * @throws Exception whenever
	 */
	public void test246Constructor() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();

		// Each value is 10 random characters, so an assertion passes only if the data really came
		// from the matching subfield code.
		final String TITLE_PROPER_SHORT_TITLE = RandomHelper.getChars(10);
		subfields.add(new Subfield('a', TITLE_PROPER_SHORT_TITLE));

		final String REMAINDER_OF_TITLE = RandomHelper.getChars(10);
		subfields.add(new Subfield('b', REMAINDER_OF_TITLE));

		final String DATE_OR_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
		subfields.add(new Subfield('f', DATE_OR_SEQUENTIAL_DESIGNATION));

		final String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
		subfields.add(new Subfield('g', MISCELLANEOUS_INFORMATION));

		final String MEDIUM = RandomHelper.getChars(10);
		subfields.add(new Subfield('h', MEDIUM));

		final String DISPLAY_TEXT = RandomHelper.getChars(10);
		subfields.add(new Subfield('i', DISPLAY_TEXT));

		final String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
		subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK));

		final String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
		subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));

		final String INSTITUTION_TO_WHICH_FIELD_APPLIES = RandomHelper.getChars(10);
		subfields.add(new Subfield('5', INSTITUTION_TO_WHICH_FIELD_APPLIES));

		final String LINKAGE = RandomHelper.getChars(10);
		subfields.add(new Subfield('6', LINKAGE));

		final String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

		// The constructor must keep every subfield reachable by its code, including the digit
		// codes '5', '6' and '8'.
		BibSubfieldTag246 tag = new BibSubfieldTag246(0, 0, '0', ' ', subfields);
		assertEquals("Title", TITLE_PROPER_SHORT_TITLE, tag.getSubfield('a').getData());
		assertEquals("Remainder of title", REMAINDER_OF_TITLE, tag.getSubfield('b').getData());
		assertEquals("Statement of responsibility, etc.", DATE_OR_SEQUENTIAL_DESIGNATION, tag.getSubfield('f')
				.getData());
		assertEquals("Inclusive dates", MISCELLANEOUS_INFORMATION, tag.getSubfield('g').getData());
		assertEquals("Medium", MEDIUM, tag.getSubfield('h').getData());
		assertEquals("Form", DISPLAY_TEXT, tag.getSubfield('i').getData());
		assertEquals("Number of part/section of a work", NUMBER_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('n')
				.getData());
		assertEquals("Name of part/section of a work", NAME_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('p').getData());
		assertEquals("Version", INSTITUTION_TO_WHICH_FIELD_APPLIES, tag.getSubfield('5').getData());
		assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
		assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
	}

	/**
	 * Punctuate a MARC 246 field built with indicators '0' and ' '
	 * 
	 * @param strings pairs of subfield code and data
	 * @return punctuated field
	 * @throws Exception whenever
	 */
	private BibSubfieldTag246 doit(String strings[][]) throws Exception {
		// These are the default indicators for cases that don't test indicator handling.
		return doit('0', ' ', strings);
	}

	/**
	 * Build and punctuate a MARC 246 field, then check that empty subfields were dropped
	 * 
	 * @param firstIndicator
	 * @param secondIndicator
	 * @param strings pairs of subfield code and data
	 * @return punctuated field
	 * @throws Exception whenever
	 */
	private BibSubfieldTag246 doit(char firstIndicator, char secondIndicator, String strings[][]) throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		int i = -1;

		int nonEmptySubfields = 0;

		for (i = 0; i < strings.length; i++) {
			// Only the first character of the code string is used as the subfield code. The second
			// element is the data.
			Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
			subfields.add(subfield);
			// Trimming first means a whitespace-only subfield counts as empty, the same as "".
			// Only subfields that count here are expected to survive punctuation.
			if (!StringHelper.isEmpty(subfield.getData().trim())) {
				nonEmptySubfields++;
			}
		}

		BibSubfieldTag246 tag = new BibSubfieldTag246(0, 0, firstIndicator, secondIndicator, subfields);

		// Every doit call prints the state before and after to stderr as well as to the file, so
		// the two outputs can be compared in a console run.
		System.err.println("\nBefore:" + tag.asSubfieldDump());
		// The stream is static and opened lazily, so every doit call in the JVM appends to the
		// same file in the temp directory. Calls after the first reuse it.
		if (ps == null) {
			ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir()
					+ "Story_58584_Tag246_Examples_Part_XXX.txt"));
		}

		// At this point ps is never null. The FileOutputStream constructor throws rather than
		// returning when the file cannot be opened, and that exception leaves doit.
		if (ps != null) {
			ps.println("\r\nBefore:" + tag.asSubfieldDump());
		}

		// Keep the unpunctuated state to compare against
		BibSubfieldTag246 tag2 = (BibSubfieldTag246)tag.clone();

		// Time to punctuate
		tag.punctuateMe();

		System.err.println(" After:" + tag.asSubfieldDump());
		if (ps != null) {
			ps.println(" After:" + tag.asSubfieldDump());

			// The clone holds the state from before punctuation. If it still equals the punctuated
			// tag, punctuateMe changed nothing.
			if (tag2.equals(tag)) {
				ps
						.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
			}
		}

		if (tag2.equals(tag)) {
			System.err
					.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
		}

		// Each input whose data is blank after trimming must be gone after punctuateMe, and
		// nothing may be added. For example, {a,"x"},{b,"  "},{n,"1"} gives nonEmptySubfields = 2,
		// so the punctuated tag must hold exactly 2 subfields.
		assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size());

		return tag;
	}

	/**
	 * Asserts the data of the subfield with the given code
	 * 
	 * @param message
	 * @param tag
	 * @param code
	 * @param expectedData
	 * @throws Exception whenever
	 */
	void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception {
		// This overload checks the data returned by getSubfieldData for the code, and adds the
		// code to the failure message.
		assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
	}

	/**
	 * Asserts the data of the given occurrence of the subfields with the given code
	 * 
	 * @param message
	 * @param tag
	 * @param occurence
	 * @param code
	 * @param expectedData
	 * @throws Exception whenever
	 */
	void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception {
		// occurence is an index into the list of subfields that have this code. The message
		// includes it so a failure names which repeat was wrong.
		assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData, tag.getSubfields(code).get(
				occurence).getData());
	}

	/**
	 * A token ending in a period followed by N keeps its punctuation
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCase4c() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "World of dogs." }, { "n", "Vol. 1" } });
		// 'a' already ends in a period before 'n', so no second period is added.
		assertEquals("bad match", tag, 'a', "World of dogs.");
		assertEquals("bad match", tag, 'n', "Vol. 1");
	}

	/**
	 * A token ending in an abbreviation keeps its period
	 * 
	 * @throws Exception
	 */
	public void test246_JudyTestCase1() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Running Title A.M." } });
		assertEquals("bad match", tag, 'a', "Running Title A.M.");
	}

	/**
	 * A token with A and I is properly punctuated
	 * 
	 * @throws Exception
	 */
	public void test246_JudyTestCase2() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "i", "Title on title screen" },
				{ "a", "Gone with the wind (Motion picture)." } });
		// 'i' followed by 'a' gets a colon. Because 'a' is the last subfield, its trailing period
		// is removed.
		assertEquals("bad match", tag, 'i', "Title on title screen:");
		assertEquals("bad match", tag, 'a', "Gone with the wind (Motion picture)");
	}

	/**
	 * A token with A and N, P is properly punctuated
	 * 
	 * @throws Exception
	 */
	public void test246_JudyTestCase3() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Gone with the wind." }, { "n", "Volume 1." },
				{ "p", "The good times." } });
		assertEquals("bad match", tag, 'a', "Gone with the wind.");
		// 'n' followed by 'p' gets a comma. The final 'p' loses its trailing period, while 'a'
		// keeps its period before 'n'.
		assertEquals("bad match", tag, 'n', "Volume 1,");
		assertEquals("bad match", tag, 'p', "The good times");
	}

	/**
	 * A token with A and B, p is properly punctuated
	 * 
	 * @throws Exception
	 */
	public void test246_JudyTestCase4() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Gone with the wind" }, { "b", "The good times" },
				{ "p", "those were the days" } });
		// Before 'b', 'a' gets " :", a space and then a colon. 'b' gets a period because 'p'
		// follows it.
		assertEquals("bad match", tag, 'a', "Gone with the wind :");
		assertEquals("bad match", tag, 'b', "The good times.");
		assertEquals("bad match", tag, 'p', "those were the days");
	}

	/**
	 * A token with A and H, is properly punctuated.
	 * 
	 * @throws Exception whenever
	 * 
	 */
	public void test246_JudyTestCase5() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Gone with the wind." }, { "h", "sound recording." } });
		assertEquals("bad match", tag, 'a', "Gone with the wind");
		// 'h' is wrapped in square brackets, and the periods are dropped from both 'a' and 'h'.
		assertEquals("bad match", tag, 'h', "[sound recording]");
	}

	/**
	 * A token with A and H, is properly punctuated.
	 * 
	 * @throws Exception whenever
	 * 
	 */
	public void test246_JudyTestCase6() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Gone with the wind." }, { "h", "[sound recording]." } });
		assertEquals("bad match", tag, 'a', "Gone with the wind");
		// When 'h' is already bracketed, the brackets are not added twice. Only the period after
		// them is dropped.
		assertEquals("bad match", tag, 'h', "[sound recording]");
	}

	/**
	 * A token with A and G, is properly punctuated.
	 * 
	 * @throws Exception whenever
	 * 
	 */
	public void test246_JudyTestCase7() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Gone with the wind" }, { "g", "varies slightly." } });
		assertEquals("bad match", tag, 'a', "Gone with the wind");
		// 'g' is wrapped in parentheses and loses its trailing period.
		assertEquals("bad match", tag, 'g', "(varies slightly)");
	}

	/**
	 * A token with A and G, is properly punctuated.
	 * 
	 * @throws Exception whenever
	 * 
	 */
	public void test246_JudyTestCase8() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Gone with the wind." }, { "g", "(varies slightly)." } });
		assertEquals("bad match", tag, 'a', "Gone with the wind");
		assertEquals("bad match", tag, 'g', "(varies slightly)");
	}

	/**
	 * 246 first subfield occurrence correctly ends in comma when second subfield occurrence is subfield
	 * f
	 * 
	 * @throws Exception
	 */
	public void test246_JudyTestCase9() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Running title A.M." }, { "f", "July 1976-" } });
		// "A.M." counts as an abbreviation, so its period stays, and a comma is added because 'f'
		// follows.
		assertEquals("bad match", tag, 'a', "Running title A.M.,");
		assertEquals("bad match", tag, 'f', "July 1976-");
	}

	/**
	 * 246 has no subfields
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_NoSubfields() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();

		// With an empty subfield list, the test passes as long as punctuateMe does not throw.
		BibSubfieldTag246 tag = new BibSubfieldTag246(0, 0, '1', ' ', subfields);
		tag.punctuateMe();
	}

	/**
	 * LastTagMaybeAddPunct - Test for when there are no objectors
	 * 
	 * @throws Exception
	 */
	public void test246_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception {
		// This test has no assertions. It only requires AddStringToLastSubfield to run against a
		// 246 tag when given an empty objector array.
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add(new Subfield('a', "Sam I am /"));
		subfields.add(new Subfield('c', "Dr. Seuss."));
		BibSubfieldTag246 tag = new BibSubfieldTag246(0, 0, '1', '0', subfields);

		// Create our own Punctuator without any objectors
		AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[] {});

		// run the code we want to test
		punct.punctuate(tag);
	}

	/**
	 * A token followed by N must end in a period.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithN_PeriodIsAddedBeforeN() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper" }, { "n", "Number of part of a work" } });
		// When 'a' has no final punctuation and 'n' follows, a period is added.
		assertEquals("bad match", tag, 'a', "Title proper.");
		assertEquals("bad match", tag, 'n', "Number of part of a work");
	}

	/**
	 * A token followed by P must end in a period.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithP_PeriodIsAddedBeforeP() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper" }, { "p", "Name of part of a work" } });
		assertEquals("bad match", tag, 'a', "Title proper.");
		assertEquals("bad match", tag, 'p', "Name of part of a work");
	}

	/**
	 * A token followed by N and P gets a period before N and a comma before P.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithNThenP_PeriodIsAddedBeforeN_CommaIsAddedBeforeP() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper" }, { "n", "Number of part of a work" },
				{ "p", "Name of part of a work" } });
		assertEquals("bad match", tag, 'a', "Title proper.");
		assertEquals("bad match", tag, 'n', "Number of part of a work,");
		assertEquals("bad match", tag, 'p', "Name of part of a work");
	}

	/**
	 * A token with H must be enclosed in square brackets.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithH_AWithPunct_PunctIsRemovedBeforeH_HIsEnclosedInSquareBrackets()
			throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper." }, { "h", "Medium" } });
		assertEquals("bad match", tag, 'a', "Title proper");
		assertEquals("bad match", tag, 'h', "[Medium]");
	}

	/**
	 * Punctuation at the end of a token is removed before F.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithF_AWithPunct_PunctIsRemovedBeforeF() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper;" }, { "f", "Date" } });
		// A ';' at the end of 'a' is stripped before 'f', while the period of an abbreviation is
		// not (477).
		assertEquals("bad match", tag, 'a', "Title proper");
		assertEquals("bad match", tag, 'f', "Date");
	}

	/**
	 * A token ending in an abbreviation keeps its period and gets a comma before F.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithF_AEndsWithAbbrev_PunctIsNotRemovedAndCommaIsAddedBeforeF() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "N." }, { "f", "Date" } });
		// Even a single letter plus period, "N.", is treated as an abbreviation before 'f'.
		// Compare 522, where the same pattern inside 'g' loses its period.
		assertEquals("bad match", tag, 'a', "N.,");
		assertEquals("bad match", tag, 'f', "Date");
	}

	/**
	 * A token ending in a closing quote keeps it and gets a comma before F.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithF_AEndsWithFinalPunct_PunctIsNotRemovedBeforeF() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "\"Title proper\"" }, { "f", "Date" } });
		assertEquals("bad match", tag, 'a', "\"Title proper\",");
		assertEquals("bad match", tag, 'f', "Date");
	}

	/**
	 * A token ending in an exclamation mark keeps it and gets a comma before F.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithF_AEndsWithMarkOfPunct_PunctIsRemovedBeforeF() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper!" }, { "f", "Date" } });
		// A '!' at the end of 'a' is kept, and the comma goes after it: "Title proper!,".
		assertEquals("bad match", tag, 'a', "Title proper!,");
		assertEquals("bad match", tag, 'f', "Date");
	}

	/**
	 * A token followed by I must not end with punctuation.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithI_AWithPunct_PunctIsRemovedBeforeI() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper;" }, { "i", "Display text" } });
		assertEquals("bad match", tag, 'a', "Title proper");
		assertEquals("bad match", tag, 'i', "Display text");
	}

	/**
	 * A token with G must have parentheses around it and end without punctuation.
	 * 
	 * @throws Exception whenever
	 */
	public void test246_Punct_AWithG_GEndsWithAbbrev_GEnclosedInParensAndPunctIsRemovedFromG() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "a", "Title proper" }, { "g", "M." } });
		assertEquals("bad match", tag, 'a', "Title proper");
		assertEquals("bad match", tag, 'g', "(M)");
	}

	/**
	 * MARC Test Case 1
	 * 246 0_|i|Added title page title on some issues:|a|Annual report
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC1() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "i", "Added title page title on some issues:" },
				{ "a", "Annual report" } });
		// A colon already at the end of 'i' is not doubled.
		assertEquals("bad match", tag, 'i', "Added title page title on some issues:");
		assertEquals("bad match", tag, 'a', "Annual report");
	}

	/**
	 * MARC Test Case 2
	 * 246 13|a|California State Assembly file analysis
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC2() throws Exception {
		BibSubfieldTag246 tag = doit('1', '3', new String[][] { { "a", "California State Assembly file analysis" },
				});
		assertEquals("bad match", tag, 'a', "California State Assembly file analysis");
	}

	/**
	 * MARC Test Case 3
	 * 246 2_|a|American Library Association bulletin
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC3() throws Exception {
		BibSubfieldTag246 tag = doit('2', ' ', new String[][] { { "a", "American Library Association bulletin" },
				});
		assertEquals("bad match", tag, 'a', "American Library Association bulletin");
	}

	/**
	 * MARC Test Case 4
	 * 246 31|a|Zeitschrift f{umlaut over u}r allgemeine Wissenschaftstheorie
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC4() throws Exception {
		BibSubfieldTag246 tag = doit('3', '1', new String[][] { { "a", "Zeitschrift f\u00fcr allgemeine Wissenschaftstheorie" },
				});
		assertEquals("bad match", tag, 'a', "Zeitschrift f\u00fcr allgemeine Wissenschaftstheorie");
	}

	/**
	 * MARC Test Case 5
	 * 246 1_|a|Four corners power review
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC5() throws Exception {
		BibSubfieldTag246 tag = doit('1', ' ', new String[][] { { "a", "Four corners power review" },
				});
		assertEquals("bad match", tag, 'a', "Four corners power review");
	}

	/**
	 * MARC Test Case 6
	 * 246 0_|i|Panel title:|a|Welcome to big Wyoming
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC6() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "i", "Panel title:" },
				{ "a", "Welcome to big Wyoming" } });
		assertEquals("bad match", tag, 'i', "Panel title:");
		assertEquals("bad match", tag, 'a', "Welcome to big Wyoming");
	}

	/**
	 * MARC Test Case 7
	 * 246 1_|i|Also known as:|a|COMPENDEX
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC7() throws Exception {
		BibSubfieldTag246 tag = doit('1', ' ', new String[][] { { "i", "Also known as:" }, { "a", "COMPENDEX" } });
		assertEquals("bad match", tag, 'i', "Also known as:");
		assertEquals("bad match", tag, 'a', "COMPENDEX");
	}

	/**
	 * MARC Test Case 8
	 * 246 1_|i|Augmented title:|a|Development of electro-optical laser velocimeter system for flame
	 * studies
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC8() throws Exception {
		BibSubfieldTag246 tag = doit('1', ' ', new String[][] { { "i", "Augmented title:" },
				{ "a", "Development of electro-optical laser velocimeter system for flame studies" } });
		assertEquals("bad match", tag, 'i', "Augmented title:");
		assertEquals("bad match", tag, 'a', "Development of electro-optical laser velocimeter system for flame studies");
	}

	/**
	 * MARC Test Case 9
	 * 246 3_|a|African seminar series
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC9() throws Exception {
		BibSubfieldTag246 tag = doit('3', ' ', new String[][] { { "a", "African seminar series" } });
		assertEquals("bad match", tag, 'a', "African seminar series");
	}

	/**
	 * MARC Test Case 10
	 * 246 30|a|Zeitschrift f{umlaut over u}r analytische Chemie
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC10() throws Exception {
		BibSubfieldTag246 tag = doit('3', '0', new String[][] { { "a", "Zeitschrift f\u00fcr analytische Chemie" } });
		assertEquals("bad match", tag, 'a', "Zeitschrift f\u00fcr analytische Chemie");
	}

	/**
	 * MARC Test Case 11
	 * 246 30|a|Financial advisory services
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC11() throws Exception {
		BibSubfieldTag246 tag = doit('3', '0', new String[][] { { "a", "Financial advisory services" } });
		assertEquals("bad match", tag, 'a', "Financial advisory services");
	}

	/**
	 * MARC Test Case 12
	 * 246 30|a|Modern writing
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC12() throws Exception {
		BibSubfieldTag246 tag = doit('3', '0', new String[][] { { "a", "Modern writing" } });
		assertEquals("bad match", tag, 'a', "Modern writing");
	}

	/**
	 * MARC Test Case 13
	 * 246 10|a|LRMP
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC13() throws Exception {
		BibSubfieldTag246 tag = doit('1', '0', new String[][] { { "a", "LRMP" } });
		assertEquals("bad match", tag, 'a', "LRMP");
	}

	/**
	 * MARC Test Case 14
	 * 246 11|a|Nihon
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC14() throws Exception {
		BibSubfieldTag246 tag = doit('1', '1', new String[][] { { "a", "Nihon" } });
		assertEquals("bad match", tag, 'a', "Nihon");
	}

	/**
	 * MARC Test Case 15
	 * 246 31|a|Moderne Probleme der Pharmakopsychiatrie
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC15() throws Exception {
		BibSubfieldTag246 tag = doit('3', '1',
				new String[][] { { "a", "Moderne Probleme der Pharmakopsychiatrie" }, });
		assertEquals("bad match", tag, 'a', "Moderne Probleme der Pharmakopsychiatrie");
	}

	/**
	 * MARC Test Case 16
	 * 246 31|a|Probl{grave over e}mes actuels de pharmacopsychiatrie
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC16() throws Exception {
		BibSubfieldTag246 tag = doit('3', '1',
				new String[][] { { "a", "Probl\u00E8mes actuels de pharmacopsychiatrie" }, });
		assertEquals("bad match", tag, 'a', "Probl\u00E8mes actuels de pharmacopsychiatrie");
	}

	/**
	 * MARC Test Case 17
	 * 246 31|a|Archives for meteorology, geophysics, and bioclimatology|n|Serie A|p|Meteorology
	 * and geophysics
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC17() throws Exception {
		BibSubfieldTag246 tag = doit('3', '1',
				new String[][] { { "a", "Archives for meteorology, geophysics, and bioclimatology" },
						{ "n", "Serie A" }, { "p", "Meteorology and geophysics" } });
		assertEquals("bad match", tag, 'a', "Archives for meteorology, geophysics, and bioclimatology.");
		assertEquals("bad match", tag, 'n', "Serie A,");
		assertEquals("bad match", tag, 'p', "Meteorology and geophysics");
	}

	/**
	 * MARC Test Case 18
	 * 246 12|a|Creating jobs|f|1980
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC18() throws Exception {
		BibSubfieldTag246 tag = doit('1', '2', new String[][] { { "a", "Creating jobs" }, { "f", "1980" } });
		// When 'a' has no final punctuation, nothing is added before 'f'. Compare 378, 477, 488
		// and 499, where a period, closing quote or '!' is kept and a comma is appended.
		assertEquals("bad match", tag, 'a', "Creating jobs");
		assertEquals("bad match", tag, 'f', "1980");
	}

	/**
	 * MARC Test Case 19
	 * 246 12|a|Commodities in industry|f|1940
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC19() throws Exception {
		BibSubfieldTag246 tag = doit('1', '2', new String[][] { { "a", "Commodities in industry" },
				{ "f", "1940" } });
		assertEquals("bad match", tag, 'a', "Commodities in industry");
		assertEquals("bad match", tag, 'f', "1940");
	}

	/**
	 * MARC Test Case 20
	 * 246 12|a|Commodity statistics|f|1942
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC20() throws Exception {
		BibSubfieldTag246 tag = doit('1', '2', new String[][] { { "a", "Commodity statistics" }, { "f", "1942" } });
		assertEquals("bad match", tag, 'a', "Commodity statistics");
		assertEquals("bad match", tag, 'f', "1942");
	}

	/**
	 * MARC Test Case 21
	 * 246 13|a|California State Assembly file analysis
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC21() throws Exception {
		BibSubfieldTag246 tag = doit('1', '3', new String[][] { { "a", "California State Assembly file analysis" },
				});
		assertEquals("bad match", tag, 'a', "California State Assembly file analysis");
	}

	/**
	 * MARC Test Case 22
	 * 246 13|a|California Legislature State Assembly analysis
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC22() throws Exception {
		BibSubfieldTag246 tag = doit('1', '3', new String[][] { { "a", "California Legislature State Assembly analysis" },
				});
		assertEquals("bad match", tag, 'a', "California Legislature State Assembly analysis");
	}

	/**
	 * MARC Test Case 23
	 * 246 3_|a|4 letzte Lieder
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC23() throws Exception {
		BibSubfieldTag246 tag = doit('3', ' ', new String[][] { { "a", "4 letzte Lieder", } });
		assertEquals("bad match", tag, 'a', "4 letzte Lieder");
	}

	/**
	 * MARC Test Case 24
	 * 246 30|a|Letzte Lieder
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC24() throws Exception {
		BibSubfieldTag246 tag = doit('3', '0', new String[][] { { "a", "Letzte Lieder" } });
		assertEquals("bad match", tag, 'a', "Letzte Lieder");
	}

	/**
	 * MARC Test Case 25
	 * 246 14|a|State publications monthly checklist|f|July 1976-
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC25() throws Exception {
		BibSubfieldTag246 tag = doit('1', '4',
				new String[][] { { "a", "State publications monthly checklist" }, { "f", "July 1976-" } });
		assertEquals("bad match", tag, 'a', "State publications monthly checklist");
		assertEquals("bad match", tag, 'f', "July 1976-");
	}

	/**
	 * MARC Test Case 26
	 * 246 14|a|Qantas annual report
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC26() throws Exception {
		BibSubfieldTag246 tag = doit('1', '4', new String[][] { { "a", "Qantas annual report" } });
		assertEquals("bad match", tag, 'a', "Qantas annual report");
	}

	/**
	 * MARC Test Case 27
	 * 246 15|a|Murshid al-Sudan|f|1982-1983
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC27() throws Exception {
		BibSubfieldTag246 tag = doit('1', '5', new String[][] { { "a", "Murshid al-Sudan" }, { "f", "1982-1983" } });
		assertEquals("bad match", tag, 'a', "Murshid al-Sudan");
		assertEquals("bad match", tag, 'f', "1982-1983");
	}

	/**
	 * MARC Test Case 28
	 * 246 16|a|Newspaper index|f|Jan. 1982-
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC28() throws Exception {
		BibSubfieldTag246 tag = doit('1', '6', new String[][] { { "a", "Newspaper index" }, { "f", "Jan. 1982-" } });
		assertEquals("bad match", tag, 'a', "Newspaper index");
		assertEquals("bad match", tag, 'f', "Jan. 1982-");
	}

	/**
	 * MARC Test Case 29
	 * 246 3_|a|BEEC bulletin
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC29() throws Exception {
		BibSubfieldTag246 tag = doit('3', ' ', new String[][] { { "a", "BEEC bulletin" } });
		assertEquals("bad match", tag, 'a', "BEEC bulletin");
	}

	/**
	 * MARC Test Case 30
	 * 246 17|a|B.E.E.C. bulletin
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC30() throws Exception {
		BibSubfieldTag246 tag = doit('1', '7', new String[][] { { "a", "B.E.E.C. bulletin" } });
		assertEquals("bad match", tag, 'a', "B.E.E.C. bulletin");
	}

	/**
	 * MARC Test Case 31
	 * 246 18|a|Chartbook on aging
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC31() throws Exception {
		BibSubfieldTag246 tag = doit('1', '8', new String[][] { { "a", "Chartbook on aging" } });
		assertEquals("bad match", tag, 'a', "Chartbook on aging");
	}

	/**
	 * MARC Test Case 32
	 * 246 14|a|State publications monthly checklist|f|July 1976-
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC32() throws Exception {
		BibSubfieldTag246 tag = doit('1', '4',
				new String[][] { { "a", "State publications monthly checklist" }, { "f", "July 1976-" } });
		assertEquals("bad match", tag, 'a', "State publications monthly checklist");
		assertEquals("bad match", tag, 'f', "July 1976-");
	}

	/**
	 * MARC Test Case 33
	 * 246 04|a|&lt;variant title&gt;|g|(varies slightly)
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC33() throws Exception {
		BibSubfieldTag246 tag = doit('0', '4', new String[][] { { "a", "<variant title>" }, { "g", "(varies slightly)" } });
		assertEquals("bad match", tag, 'a', "<variant title>");
		// When 'g' already has parentheses and no trailing punctuation, it stays unchanged.
		assertEquals("bad match", tag, 'g', "(varies slightly)");
	}

	/**
	 * MARC Test Case 34
	 * 246 0_|i|At head of title:|a|Science and public affairs|f|Jan. 1970-Apr. 1974
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC34() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "i", "At head of title:" },
				{ "a", "Science and public affairs" }, { "f", "Jan. 1970-Apr. 1974" } });
		assertEquals("bad match", tag, 'i', "At head of title:");
		assertEquals("bad match", tag, 'a', "Science and public affairs");
		assertEquals("bad match", tag, 'f', "Jan. 1970-Apr. 1974");
	}

	/**
	 * MARC Test Case 35
	 * 246 0_|i|Title on container:|a|New Brunswick royal gazette
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC35() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "i", "Title on container:" },
				{ "a", "New Brunswick royal gazette" } });
		assertEquals("bad match", tag, 'i', "Title on container:");
		assertEquals("bad match", tag, 'a', "New Brunswick royal gazette");
	}

	/**
	 * MARC Test Case 36
	 * 246 0_|i|Alternate issues published with title:|a|Chicago daily telegraph
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC36() throws Exception {
		BibSubfieldTag246 tag = doit(new String[][] { { "i", "Alternate issues published with title:" },
				{ "a", "Chicago daily telegraph" } });
		assertEquals("bad match", tag, 'i', "Alternate issues published with title:");
		assertEquals("bad match", tag, 'a', "Chicago daily telegraph");
	}

	/**
	 * MARC Test Case 37
	 * 246 3_|a|&lt;title of reissue&gt;;|5|DLC
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC37() throws Exception {
		BibSubfieldTag246 tag = doit('3', ' ', new String[][] { { "a", "<title of reissue>;" }, { "5", "DLC" } });
		// Before subfield '5' the trailing ';' of 'a' is kept. This differs from 'f' (466) and 'i'
		// (510), where it is removed.
		assertEquals("bad match", tag, 'a', "<title of reissue>;");
		assertEquals("bad match", tag, '5', "DLC");
	}

	/**
	 * MARC Test Case 38
	 * 246 14|a|Weather bureau technical paper|f|no. 3-
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC38() throws Exception {
		BibSubfieldTag246 tag = doit('1', '4',
				new String[][] { { "a", "Weather bureau technical paper" }, { "f", "no. 3-" } });
		assertEquals("bad match", tag, 'a', "Weather bureau technical paper");
		assertEquals("bad match", tag, 'f', "no. 3-");
	}

	/**
	 * MARC Test Case 39
	 * 246 10|a|Los Angeles Police Department crime report
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC39() throws Exception {
		BibSubfieldTag246 tag = doit('1', '0', new String[][] { { "a", "Los Angeles Police Department crime report" } });
		assertEquals("bad match", tag, 'a', "Los Angeles Police Department crime report");
	}

	/**
	 * MARC Test Case 40
	 * 246 05|a|Liste de publication|f|-Oct. 1977
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC40() throws Exception {
		BibSubfieldTag246 tag = doit('0', '5', new String[][] { { "a", "Liste de publication" }, { "f", "-Oct. 1977" } });
		assertEquals("bad match", tag, 'a', "Liste de publication");
		// 'f' data that begins with '-' is left as it is, with no separator added to 'a'.
		assertEquals("bad match", tag, 'f', "-Oct. 1977");
	}

	/**
	 * MARC Test Case 41
	 * 246 14|a|Rentabilidad|f|19 -1976
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC41() throws Exception {
		BibSubfieldTag246 tag = doit('1', '4',
				new String[][] { { "a", "Rentabilidad" }, { "f", "19 -1976" } });
		assertEquals("bad match", tag, 'a', "Rentabilidad");
		assertEquals("bad match", tag, 'f', "19 -1976");
	}

	/**
	 * MARC Test Case 42
	 * 246 3_|a|Educational and industrial television
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC42() throws Exception {
		BibSubfieldTag246 tag = doit('3', ' ', new String[][] { { "a", "Educational and industrial television" } });
		assertEquals("bad match", tag, 'a', "Educational and industrial television");
	}

	/**
	 * MARC Test Case 43
	 * 246 3_|a|EITV
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC43() throws Exception {
		BibSubfieldTag246 tag = doit('3', ' ', new String[][] { { "a", "EITV" } });
		assertEquals("bad match", tag, 'a', "EITV");
	}

	/**
	 * MARC Test Case 44
	 * 246 13|a|E-ITV|f|Jan. 1981-May 1983
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC44() throws Exception {
		BibSubfieldTag246 tag = doit('1', '3', new String[][] { { "a", "E-ITV" }, { "f", "Jan. 1981-May 1983" } });
		assertEquals("bad match", tag, 'a', "E-ITV");
		assertEquals("bad match", tag, 'f', "Jan. 1981-May 1983");
	}

	/**
	 * MARC Test Case 45
	 * 246 17|a|E&amp;ITV|f|Jan. 1980-Apr. 1981
	 * 
	 * @throws Exception whenever
	 */
	public void test246_TestCaseMARC45() throws Exception {
		BibSubfieldTag246 tag = doit('1', '7', new String[][] { { "a", "E&ITV" }, { "f", "Jan. 1980-Apr. 1981" } });
		assertEquals("bad match", tag, 'a', "E&ITV");
		assertEquals("bad match", tag, 'f', "Jan. 1980-Apr. 1981");
	}

	/**
	 * Manual test entry point: configures logging and runs this test class.
	 */
	public static void main(String[] args) {
		// Logging is configured before the runner starts, because the tests run outside the usual
		// harness here.
		DestinyConfigurator.configure();
		String[] testCaseName = { BibSubfieldTag246Test.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Automated test entry point.
	 * 
	 * @return The test suite, possibly empty.
	 */
	public static Test suite() {

		// The value of test_type is only compared with null. Its content is not read.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// fall back to the test methods selected for this class
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(BibSubfieldTag246Test.class);
		}
		return newSuite;
	}
}
