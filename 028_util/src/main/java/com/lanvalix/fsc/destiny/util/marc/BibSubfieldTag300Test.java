/*
 * Unit tests for the MARC 300 tag class, checking three things: that BibMarc's factories return a
 * BibSubfieldTag300 for tag 300 (built from a number or parsed from XML), that the constructor
 * keeps every subfield, and, mostly, what punctuateMe does to subfield data. Most punctuation
 * tests pass rows of code and data to doit. It builds the tag, clones it, punctuates the original,
 * logs the before and after dumps, checks the subfield count and returns the tag. The tests then
 * check single subfields through the two assertEquals overloads. The static stream ps is opened by
 * the first doit call and reused by every later call in the same JVM.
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

public class BibSubfieldTag300Test extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public BibSubfieldTag300Test(String name) {
		super(name);
	}

	/**
	 * Only delegates to DestinyTestCase, so each test starts from the base class's fixture and
	 * adds no state of its own.
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	protected void tearDown() throws Exception {		
		super.tearDown();
	}
	
	/**
	 * Checks the factory and clone behaviour that doit relies on. Changing the original's first
	 * indicator to 'x' must leave the clone's indicator at ' ', so the two are distinct objects.
	 * This is why doit can clone before punctuating and still hold the unpunctuated state.
	 */
	public void test300_createAndClone() throws Exception {
		BibMarc marc = new BibMarc();		
		SubfieldTag tag = marc.createSubfieldTag(300, ' ', ' ');
		assertTrue("Incorrect class returned for 300 tag", tag instanceof BibSubfieldTag300);
		SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 300 tag", tag2 instanceof BibSubfieldTag300);
		tag.setFirstIndicator('x');
		assertFalse(
			"Updated clone, should not change original",
			tag.getFirstIndicator() == tag2.getFirstIndicator());
			
		// A tag of another number (245) must not come back as the 300 subclass, so the factory
		// chooses the class by tag number.
		SubfieldTag tag3 = marc.createSubfieldTag(245, '1', ' ');	
		assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag300));
	}
	
	/**
	 * Parses a whole tag from an XML string rather than from a number and indicators. Repeated
	 * codes are kept as separate subfields, in document order.
	 */
	public void test300_XMLCreate() throws Exception {
		BibMarc marc = new BibMarc();		
		String tagAData = "Extent";
		String tagC1Data = "Dimensions 1";
		String tagC2Data = "Dimensions 2";
			
		StringBuffer marcString = new StringBuffer();
		marcString
			.append("<tag number=\"300\" indicator1=\" \" indicator2=\" \" tagID=\"5\">")
			.append("<subfield code=\"a\">").append(tagAData).append("</subfield>")
			.append("<subfield code=\"c\">").append(tagC1Data).append("</subfield>")
			.append("<subfield code=\"c\">").append(tagC2Data).append("</subfield>")
			.append("</tag>");
			
		SubfieldTag tag = marc.createSubfieldTag(marcString.toString());		
		assertTrue("Incorrect class returned for XML 300 tag", tag instanceof BibSubfieldTag300);		
		// Three subfields are expected: one 'a' and the two 'c' entries. The next two checks split
		// this count by code.
		assertEquals("invalid count of tags", 3, tag.getAllSubfields().size());
		assertEquals("invalid count of 300 subfield 'a' tags", 1, tag.getSubfields('a').size());
		assertEquals("invalid count of 300 subfield 'c' tags", 2, tag.getSubfields('c').size());

		Subfield subfield300a = tag.getSubfield('a');
		assertEquals("invalid data in 'a' subfield", tagAData, subfield300a.getData());
		// getSubfields returns the occurrences of a code in order, so index 0 holds the first 'c'
		// from the XML and index 1 the second.
		Subfield subfield300c1 = tag.getSubfields('c').get(0);		
		assertEquals("invalid data in first 'c' subfield", tagC1Data, subfield300c1.getData());
		Subfield subfield300c2 = tag.getSubfields('c').get(1);
		assertEquals("invalid data in second 'c' subfield", tagC2Data, subfield300c2.getData());
	}
	
	/**
	 * Builds one subfield for each code the 300 tag is expected to carry and checks that the
	 * five-argument constructor stores each one under its code. Random 10-character data keeps one
	 * code's value from matching another's by chance.
	 */
	public void test300Constructor() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();

		String EXTENT = RandomHelper.getChars(10);
		Subfield extent = new Subfield('a', EXTENT);
		subfields.add(extent);

		String OTHER_PHYSICAL_DETAILS = RandomHelper.getChars(10);
		Subfield otherPhysicalDetails = new Subfield('b', OTHER_PHYSICAL_DETAILS);
		subfields.add(otherPhysicalDetails);

		String DIMENSIONS = RandomHelper.getChars(10);
		Subfield dimensions = new Subfield('c', DIMENSIONS);
		subfields.add(dimensions);

		String ACCOMPANYING_MATERIAL = RandomHelper.getChars(10);
		Subfield accompanyingMaterial = new Subfield('e', ACCOMPANYING_MATERIAL);
		subfields.add(accompanyingMaterial);

		String TYPE_OF_UNIT = RandomHelper.getChars(10);
		Subfield typeOfUnit = new Subfield('f', TYPE_OF_UNIT);
		subfields.add(typeOfUnit);
		
		String SIZE_OF_UNIT = RandomHelper.getChars(10);
		Subfield sizeOfUnit = new Subfield('g', SIZE_OF_UNIT);
		subfields.add(sizeOfUnit);

		String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
		Subfield materialsSpecified = new Subfield('3', MATERIALS_SPECIFIED);
		subfields.add(materialsSpecified);

		String LINKAGE = RandomHelper.getChars(10);
		Subfield linkage = new Subfield('6', LINKAGE);
		subfields.add(linkage);

		String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
		Subfield fieldLinkAndSequenceNumber = new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER);
		subfields.add(fieldLinkAndSequenceNumber);

		// The two leading zeros and the two blank indicators are the same as in doit and in the
		// other direct constructions in this class.
		BibSubfieldTag300 subfieldTag300 = new BibSubfieldTag300(0, 0, ' ', ' ', subfields);

		assertEquals("Extent", EXTENT, subfieldTag300.getSubfield('a').getData());
		assertEquals("Other physical details", OTHER_PHYSICAL_DETAILS, subfieldTag300.getSubfield('b').getData());
		assertEquals("Dimensions", DIMENSIONS, subfieldTag300.getSubfield('c').getData());
		assertEquals("Accompanying material", ACCOMPANYING_MATERIAL, subfieldTag300.getSubfield('e').getData());
		assertEquals("Type of unit", TYPE_OF_UNIT, subfieldTag300.getSubfield('f').getData());
		assertEquals("Size of unit", SIZE_OF_UNIT, subfieldTag300.getSubfield('g').getData());
		assertEquals("Materials specified", MATERIALS_SPECIFIED, subfieldTag300.getSubfield('3').getData());
		assertEquals("Linkage", LINKAGE, subfieldTag300.getSubfield('6').getData());
		assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, subfieldTag300.getSubfield('8').getData());
	}

	/**
	 * Shared driver for the punctuation tests. Each row of strings is {code, data}, and only the
	 * first character of the code string is used. A row with an empty code string makes charAt
	 * throw StringIndexOutOfBoundsException, and null data fails at the trim call. The method
	 * returns the punctuated tag so that the caller can check single subfields.
	 */
	private BibSubfieldTag300 doit(String[][] strings) throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		int i = -1;
		// Counts subfields whose data is not blank after trimming. The assertion at the end
		// expects punctuation to keep exactly these. For example, rows a="Extent", b="  ",
		// c="Dimensions" give 2, so the punctuated tag must then hold 2 subfields.
		int nonEmptySubfields = 0;
		for(i=0;i<strings.length;i++) {
			Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
			subfields.add(subfield);
			if (!StringHelper.isEmpty(subfield.getData().trim())) {
				nonEmptySubfields++;
			}
		}
		
		BibSubfieldTag300 tag = new BibSubfieldTag300(0, 0, ' ', ' ', subfields);
		
		// Logs the unpunctuated dump to stderr, and the same dump goes to the shared file stream
		// below for side-by-side review.
		System.err.println("\nBefore:" +tag.asSubfieldDump());
		// Opens the log file in FileHelper.getTmpDir() on the first call only. The static field
		// keeps it open, so every later doit call in the run appends to the same stream.
		if (ps == null) {
			ps = new PrintStream (new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag300_Examples_Part_XXX.txt"  ));			
		}
		if (ps != null) {
			ps.println("\r\nBefore:" + tag.asSubfieldDump());
		}

		// The clone has to be taken before punctuateMe, because punctuateMe changes the tag in
		// place. Taken afterwards, the clone would always equal the tag and the 'no changes'
		// message below would print for every case.
		BibSubfieldTag300 tag2 = (BibSubfieldTag300) tag.clone();

		tag.punctuateMe();
		
		System.err.println(" After:" +tag.asSubfieldDump());
		if (ps != null) {
			ps.println(" After:" +tag.asSubfieldDump());
			// Equality between the unpunctuated clone and the punctuated tag means punctuation
			// changed nothing. For example, in test300_TestCaseMARC19 every subfield already ends
			// as expected. The message only records this; no assertion depends on it.
			if (tag2.equals(tag)) {
				ps.println("==> Tags are equal, thus Destiny will not suggest any "
							+ "punctuation changes");
			}
		}
		
		if (tag2.equals(tag)) {
			System.err.println("==> Tags are equal, thus Destiny will not suggest any "
							+ "punctuation changes");
		}
		// Uses getSubfields() with no code, which covers all subfields, so the total after
		// punctuation is compared with the non-blank count from the input.
		assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size());

		return tag;
	}
	
	/**
	 * Shared by all doit calls for the life of the JVM. Nothing shown closes it, so output depends
	 * on the stream flushing when the process ends.
	 */
	static PrintStream ps = null;
	
	/**
	 * Compares one subfield's data by code alone, through getSubfieldData. For repeated codes, use
	 * the overload that takes an occurrence. The code is appended to the message so that a failure
	 * shows which subfield differed.
	 */
	void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception {
		assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
	}

	/**
	 * Compares the data of a repeated code's nth occurrence, counted from zero in tag order. An
	 * occurrence past the number of subfields with that code makes List.get throw
	 * IndexOutOfBoundsException rather than fail the assertion.
	 */
	void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception {
		assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData, tag.getSubfields(code).get(occurence).getData());
	}

	/**
	 * Shows the separator that goes before each subfield. 'a' followed by 'b' gains " :", and 'b'
	 * followed by 'e' gains " +". The last subfield 'e' ends with ")" and is left as it is, so no
	 * period is added after a closing parenthesis.
	 */
	public void test300_TestCase1() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "2 sound cassettes" },
	        { "b", "analog, stereo" },
	        { "e", "1 book ([32] p. : col. ill. ; 28 cm.)" },
		});
	    
	    assertEquals("bad match", tag, 'a', "2 sound cassettes :");
	    assertEquals("bad match", tag, 'b', "analog, stereo +");
	    assertEquals("bad match", tag, 'e', "1 book ([32] p. : col. ill. ; 28 cm.)");
	}

	/**
	 * The separator depends on the next subfield's code: " :" before 'b'. The last subfield gains
	 * a terminal period because it ends with a letter.
	 */
	public void test300_Punct_AAndB_AddsSpaceColonBeforeB_AddsPeriodToEnd() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "Extent" },
	        { "b", "Other physical details" }

		});

	    assertEquals("bad match", tag, 'a', "Extent :");
	    assertEquals("bad match", tag, 'b', "Other physical details.");
	}

	/**
	 * Same pattern with " ;" placed before 'c': "Extent" becomes "Extent ;" and "Dimensions"
	 * becomes "Dimensions.".
	 */
	public void test300_Punct_AAndC_AddsSpaceSemicolonBeforeC_AddsPeriodToEnd() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "Extent" },
	        { "c", "Dimensions" }
		});

	    assertEquals("bad match", tag, 'a', "Extent ;");
	    assertEquals("bad match", tag, 'c', "Dimensions.");
	}

	/**
	 * Here " +" goes before 'e', and the accompanying-material text, the last subfield, gains a
	 * period.
	 */
	public void test300_Punct_AAndE_AddsSpacePlusSignBeforeE_AddsPeriodToEnd() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "Extent" },
	        { "e", "Accompanying material" }
		});

	    assertEquals("bad match", tag, 'a', "Extent +");
	    assertEquals("bad match", tag, 'e', "Accompanying material.");
	}

	/**
	 * A single subfield that already ends with "!" gets no period, so existing terminal
	 * punctuation counts as an ending.
	 */
	public void test300_Punct_AWithFinalPunct_DoesNotAddPeriodToEnd() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "Extent!" }
		});

	    assertEquals("bad match", tag, 'a', "Extent!");
	}

	/**
	 * Without any final punctuation, the only subfield becomes "Extent." after punctuation.
	 */
	public void test300_Punct_AWithNoFinalPunct_AddsPeriodToEnd() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "Extent" }
		});

	    assertEquals("bad match", tag, 'a', "Extent.");
	}
	
	/**
	 * An empty subfield list must not throw during punctuation. There is no assertion, so the test
	 * passes if punctuateMe returns normally.
	 */
	public void test300_Punct_NoSubfields() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		BibSubfieldTag300 tag = new BibSubfieldTag300(0, 0, ' ', ' ', subfields);
		tag.punctuateMe();
	}
	
	/**
	 * Applies an AddStringToLastSubfield punctuator, with an empty objector array, directly to a
	 * 300 tag. It has no assertion and passes if punctuate returns without an exception.
	 */
	public void test300_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add(new Subfield('a', "2 sound cassettes"));
		subfields.add(new Subfield('b', "analog, stereo"));
		BibSubfieldTag300 tag = new BibSubfieldTag300(0, 0, ' ', ' ', subfields);
		AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[0]);
		punct.punctuate(tag);
	}

	// =====================================================================
	// The following are 'real-world' examples used to test the
	// 300 punctuation stuff.



	public void test300_TestCaseMARC1() throws Exception {
	    // An abbreviation period already at the end of 'a' ("p.") stays, and " ;" is added after
	    // it before 'c'. 'c' already ends with a period and gets no second one.
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "a149 p." },
	        { "c", "23 cm." },
		});

	    assertEquals("bad match", tag, 'a', "a149 p. ;");
	    assertEquals("bad match", tag, 'c', "23 cm.");
	}

	public void test300_TestCaseMARC2() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 score (16 p.)" },
	        { "c", "29 cm." },
		});

	    // A closing parenthesis at the end of 'a' still takes the " ;" separator before 'c'.
	    assertEquals("bad match", tag, 'a', "1 score (16 p.) ;");
	    assertEquals("bad match", tag, 'c', "29 cm.");
	}

	public void test300_TestCaseMARC3() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "11 v." },
	        { "b", "ill." },
	        { "c", "24 cm." },
		});

	    // The full a-b-c chain: " :" before 'b', " ;" before 'c', and the final "24 cm." is left
	    // as it is.
	    assertEquals("bad match", tag, 'a', "11 v. :");
	    assertEquals("bad match", tag, 'b', "ill. ;");
	    assertEquals("bad match", tag, 'c', "24 cm.");
	}

	public void test300_TestCaseMARC4() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 map" },
	        { "b", "col." },
	        { "c", "30 x 55 cm." },
		});

	    assertEquals("bad match", tag, 'a', "1 map :");
	    assertEquals("bad match", tag, 'b', "col. ;");
	    assertEquals("bad match", tag, 'c', "30 x 55 cm.");
	}

	public void test300_TestCaseMARC5() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 sound disc (20 min.)" },
	        { "b", "analog, 33 1/3 rpm, stereo." },
	        { "c", "12 in." },
		});

	    // Data in 'b' that already ends with a period keeps it, and " ;" is added after it:
	    // "stereo." becomes "stereo. ;".
	    assertEquals("bad match", tag, 'a', "1 sound disc (20 min.) :");
	    assertEquals("bad match", tag, 'b', "analog, 33 1/3 rpm, stereo. ;");
	    assertEquals("bad match", tag, 'c', "12 in.");
	}

	public void test300_TestCaseMARC6() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "160 slides" },
	        { "b", "col." },
	        { "c", "2 x 2 in." },
		});

	    assertEquals("bad match", tag, 'a', "160 slides :");
	    assertEquals("bad match", tag, 'b', "col. ;");
	    assertEquals("bad match", tag, 'c', "2 x 2 in.");
	}

	public void test300_TestCaseMARC7() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "8 reels of 8 (7557 ft.)" },
	        { "b", "sd., col." },
	        { "c", "35 mm." },
	        { "3", "dupe neg nitrate (copy 2)." },
		});

	    // Subfield '3' at the end takes no separator before it. 'c' keeps its own period and gains
	    // nothing, and '3' is unchanged because it already ends with a period.
	    assertEquals("bad match", tag, 'a', "8 reels of 8 (7557 ft.) :");
	    assertEquals("bad match", tag, 'b', "sd., col. ;");
	    assertEquals("bad match", tag, 'c', "35 mm.");
	    assertEquals("bad match", tag, '3', "dupe neg nitrate (copy 2).");
	}

	public void test300_TestCaseMARC8() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 videocassette of 1 (Beta) (30 min.)" },
	        { "b", "sd., col." },
	        { "c", "1/2 in." },
	        { "3", "(2 copies)" },
		});

	    // When the last subfield '3' ends with ")", it stays as "(2 copies)" without a period.
	    // Before '3', 'c' keeps "1/2 in." unchanged.
	    assertEquals("bad match", tag, 'a', "1 videocassette of 1 (Beta) (30 min.) :");
	    assertEquals("bad match", tag, 'b', "sd., col. ;");
	    assertEquals("bad match", tag, 'c', "1/2 in.");
	    assertEquals("bad match", tag, '3', "(2 copies)");
	}

	public void test300_TestCaseMARC9() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 computer disk" },
	        { "b", "sd., col." },
	        { "c", "3 1/2 in." },
		});

	    assertEquals("bad match", tag, 'a', "1 computer disk :");
	    assertEquals("bad match", tag, 'b', "sd., col. ;");
	    assertEquals("bad match", tag, 'c', "3 1/2 in.");
	}

	public void test300_TestCaseMARC10() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "95 linear ft." },
		});

	    // A single 'a' that already ends with "ft." is left alone, with no second period.
	    assertEquals("bad match", tag, 'a', "95 linear ft.");
	}

	public void test300_TestCaseMARC11() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "10 boxes (24 linear ft.)" },
		});

	    assertEquals("bad match", tag, 'a', "10 boxes (24 linear ft.)");
	}

	public void test300_TestCaseMARC12() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "74 p. of ill., 15 p." },
	        { "c", "28 cm" },
		});

	    // When 'c' has no final period, it gains one: "28 cm" becomes "28 cm.". Meanwhile 'a' gets
	    // " ;" before 'c'.
	    assertEquals("bad match", tag, 'a', "74 p. of ill., 15 p. ;");
	    assertEquals("bad match", tag, 'c', "28 cm.");
	}

	public void test300_TestCaseMARC13() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "27 leaves of plates, 4 p." },
	        { "c", "31 cm" },
		});

	    assertEquals("bad match", tag, 'a', "27 leaves of plates, 4 p. ;");
	    assertEquals("bad match", tag, 'c', "31 cm.");
	}

	public void test300_TestCaseMARC14() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "v." },
	        { "c", "29 cm." },
		});

	    // An 'a' holding only an abbreviation, "v.", keeps its period and takes " ;" after it.
	    assertEquals("bad match", tag, 'a', "v. ;");
	    assertEquals("bad match", tag, 'c', "29 cm.");
	}

	public void test300_TestCaseMARC15() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "v. <1-3 >" },
	        { "c", "25 cm." },
		});

	    // Angle brackets inside 'a' do not affect the separator: "v. <1-3 >" still becomes "v.
	    // <1-3 > ;".
	    assertEquals("bad match", tag, 'a', "v. <1-3 > ;");
	    assertEquals("bad match", tag, 'c', "25 cm.");
	}

	public void test300_TestCaseMARC16() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "42" },
	        { "f", "cu. ft." },
		});

	    // In the a-f pairing, nothing is added between 'a' and 'f'. Here 'f' already ends with a
	    // period, so the tag is unchanged.
	    assertEquals("bad match", tag, 'a', "42");
	    assertEquals("bad match", tag, 'f', "cu. ft.");
	}

	public void test300_TestCaseMARC17() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "3", "poems" },
	        { "a", "1" },
	        { "f", "page" },
	        { "c", "108 cm. x 34.5 cm." },
		});

	    // A leading '3' and the 'a'/'f' pair get no separators, and only 'f' gains " ;" because
	    // 'c' follows it. This is the same input as test300_TestCaseMARC37.
	    assertEquals("bad match", tag, '3', "poems");
	    assertEquals("bad match", tag, 'a', "1");
	    assertEquals("bad match", tag, 'f', "page ;");
	    assertEquals("bad match", tag, 'c', "108 cm. x 34.5 cm.");
	}

	public void test300_TestCaseMARC18() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "diary" },
	        { "a", "1" },
	        { "f", "volume" },
	        { "a", "(463" },
	        { "f", "pages)" },
	        { "c", "17 cm. x 34.5 cm." },
		});

	    // Repeated 'a'/'f' pairs with an opening parenthesis in one 'a'. Only the second 'f'
	    // (occurrence 1), which comes right before 'c', gains " ;". The earlier occurrences keep
	    // their data.
	    assertEquals("bad match", tag, 'a', "diary");
	    assertEquals("bad match", tag, 1, 'a', "1");
	    assertEquals("bad match", tag, 'f', "volume");
	    assertEquals("bad match", tag, 2, 'a', "(463");
	    assertEquals("bad match", tag, 1, 'f', "pages) ;");
	    assertEquals("bad match", tag, 'c', "17 cm. x 34.5 cm.");
	}

	public void test300_TestCaseMARC19() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "17" },
	        { "f", "boxes" },
	        { "a", "(7" },
	        { "f", "linear ft.)" },
		});

	    // Two 'a'/'f' pairs with no other codes. The last 'f' ends with ")", so no period is added
	    // and every subfield keeps its input data.
	    assertEquals("bad match", tag, 'a', "17");
	    assertEquals("bad match", tag, 'f', "boxes");
	    assertEquals("bad match", tag, 1, 'a', "(7");
	    assertEquals("bad match", tag, 1, 'f', "linear ft.)");
	}

	public void test300_TestCaseMARC20() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 reel (312 ft.)" },
	        { "b", "si., b&w" },
	        { "c", "16 mm" },
	        { "3", "ref print." },
		});

	    assertEquals("bad match", tag, 'a', "1 reel (312 ft.) :");
	    assertEquals("bad match", tag, 'b', "si., b&w ;");
	    // In this case 'c' ("16 mm") gains a period even though '3' follows it. The final '3'
	    // already ends with a period and is unchanged.
	    assertEquals("bad match", tag, 'c', "16 mm.");
	    assertEquals("bad match", tag, '3', "ref print.");
	}

	public void test300_TestCaseMARC21() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 reel (312 ft.)" },
	        { "b", "si., b&w" },
	        { "c", "16 mm" },
	        { "3", "dupe neg." },
		});

	    assertEquals("bad match", tag, 'a', "1 reel (312 ft.) :");
	    assertEquals("bad match", tag, 'b', "si., b&w ;");
	    assertEquals("bad match", tag, 'c', "16 mm.");
	    assertEquals("bad match", tag, '3', "dupe neg.");
	}

	public void test300_TestCaseMARC22() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "65 prints" },
	        { "b", "relief process" },
	        { "c", "29 x 22 cm." },
		});

	    assertEquals("bad match", tag, 'a', "65 prints :");
	    assertEquals("bad match", tag, 'b', "relief process ;");
	    assertEquals("bad match", tag, 'c', "29 x 22 cm.");
	}

	public void test300_TestCaseMARC23() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "8 albums (550 photoprints)" },
	        { "c", "51 x 46 cm. or smaller" },
		});

	    // Text after the dimensions in 'c' ("or smaller") still ends the field, so it gains a
	    // period.
	    assertEquals("bad match", tag, 'a', "8 albums (550 photoprints) ;");
	    assertEquals("bad match", tag, 'c', "51 x 46 cm. or smaller.");
	}

	public void test300_TestCaseMARC24() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 score (30 p.)" },
	        { "c", "20 cm. +" },
	        { "a", "16 parts" },
	        { "c", "32 cm." },
		});

	    // A 'c' that already ends with "+" keeps it and gains nothing more before the second 'a'.
	    // The second 'a' (occurrence 1) gains " ;" because 'c' follows it.
	    assertEquals("bad match", tag, 'a', "1 score (30 p.) ;");
	    assertEquals("bad match", tag, 'c', "20 cm. +");
	    assertEquals("bad match", tag, 1, 'a', "16 parts ;");
	    assertEquals("bad match", tag, 1, 'c', "32 cm.");
	}

	public void test300_TestCaseMARC25() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "104 p." },
	        { "b", "ill." },
	        { "c", "20 cm." },
		});

	    assertEquals("bad match", tag, 'a', "104 p. :");
	    assertEquals("bad match", tag, 'b', "ill. ;");
	    assertEquals("bad match", tag, 'c', "20 cm.");
	}

	public void test300_TestCaseMARC26() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "v." },
	        { "b", "ill. (some col.)" },
	        { "c", "25 cm." },
		});

	    // A parenthetical note ending 'b' still takes " ;" after it when 'c' follows.
	    assertEquals("bad match", tag, 'a', "v. :");
	    assertEquals("bad match", tag, 'b', "ill. (some col.) ;");
	    assertEquals("bad match", tag, 'c', "25 cm.");
	}

	public void test300_TestCaseMARC27() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "2 computer disks" },
	        { "b", "sd., col." },
	        { "c", "3 1/2 in." },
		});

	    assertEquals("bad match", tag, 'a', "2 computer disks :");
	    assertEquals("bad match", tag, 'b', "sd., col. ;");
	    assertEquals("bad match", tag, 'c', "3 1/2 in.");
	}

	public void test300_TestCaseMARC28() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 globe" },
	        { "b", "col., wood, mounted on brass stand" },
	        { "c", "12 cm. in diam." },
		});

	    assertEquals("bad match", tag, 'a', "1 globe :");
	    assertEquals("bad match", tag, 'b', "col., wood, mounted on brass stand ;");
	    // Inner words in 'c' ("in diam.") do not matter: it ends with a period and is left as it
	    // is.
	    assertEquals("bad match", tag, 'c', "12 cm. in diam.");
	}

	public void test300_TestCaseMARC29() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 sound disc (20 min.)" },
	        { "b", "analog, 33 1/3 rpm, stereo." },
	        { "c", "12 in." },
		});

	    assertEquals("bad match", tag, 'a', "1 sound disc (20 min.) :");
	    assertEquals("bad match", tag, 'b', "analog, 33 1/3 rpm, stereo. ;");
	    assertEquals("bad match", tag, 'c', "12 in.");
	}

	public void test300_TestCaseMARC30() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 sound disc (56 min.)" },
	        { "b", "digital, stereo." },
	        { "c", "4 3/4 in." },
		});

	    assertEquals("bad match", tag, 'a', "1 sound disc (56 min.) :");
	    assertEquals("bad match", tag, 'b', "digital, stereo. ;");
	    assertEquals("bad match", tag, 'c', "4 3/4 in.");
	}

	public void test300_TestCaseMARC31() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "14 film reels (157 min.)" },
	        { "b", "Panavision" },
	        { "c", "16 mm" },
		});

	    assertEquals("bad match", tag, 'a', "14 film reels (157 min.) :");
	    assertEquals("bad match", tag, 'b', "Panavision ;");
	    assertEquals("bad match", tag, 'c', "16 mm.");
	}

	public void test300_TestCaseMARC32() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 videoreel (Ampex 7003) (15 min.)" },
	        { "b", "sd., b&w" },
	        { "c", "1/2 in." },
		});

	    assertEquals("bad match", tag, 'a', "1 videoreel (Ampex 7003) (15 min.) :");
	    assertEquals("bad match", tag, 'b', "sd., b&w ;");
	    assertEquals("bad match", tag, 'c', "1/2 in.");
	}

	public void test300_TestCaseMARC33() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 print" },
	        { "b", "lithograph, 4 cols." },
	        { "c", "sheet 17 x 21 cm" },
		});

	    assertEquals("bad match", tag, 'a', "1 print :");
	    assertEquals("bad match", tag, 'b', "lithograph, 4 cols. ;");
	    // A 'c' that starts with a word ("sheet") and lacks a final period gains one: "sheet 17 x
	    // 21 cm.".
	    assertEquals("bad match", tag, 'c', "sheet 17 x 21 cm.");
	}

	public void test300_TestCaseMARC34() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "149 p." },
	        { "c", "23 cm" },
		});

	    assertEquals("bad match", tag, 'a', "149 p. ;");
	    assertEquals("bad match", tag, 'c', "23 cm.");
	}

	public void test300_TestCaseMARC35() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "271 p." },
	        { "b", "ill." },
	        { "c", "10 x 27 cm" },
		});

	    assertEquals("bad match", tag, 'a', "271 p. :");
	    assertEquals("bad match", tag, 'b', "ill. ;");
	    assertEquals("bad match", tag, 'c', "10 x 27 cm.");
	}

	public void test300_TestCaseMARC36() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 map" },
	        { "b", "col." },
	        { "c", "200 x 350 cm., folded to 20 x 15 cm., in plastic case 25 x 20 cm." },
		});

	    assertEquals("bad match", tag, 'a', "1 map :");
	    assertEquals("bad match", tag, 'b', "col. ;");
	    // A long 'c' with inner commas and periods is unchanged because it already ends with a
	    // period.
	    assertEquals("bad match", tag, 'c', "200 x 350 cm., folded to 20 x 15 cm., in plastic case 25 x 20 cm.");
	}

	public void test300_TestCaseMARC37() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "3", "poems" },
	        { "a", "1" },
	        { "f", "page" },
	        { "c", "108 cm. x 34.5 cm." },
		});

	    assertEquals("bad match", tag, '3', "poems");
	    assertEquals("bad match", tag, 'a', "1");
	    assertEquals("bad match", tag, 'f', "page ;");
	    assertEquals("bad match", tag, 'c', "108 cm. x 34.5 cm.");
	}

	public void test300_TestCaseMARC38() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 sound cassette (85 min.)" },
	        { "b", "3 3/4 ips, mono." },
	        { "c", "7 1/4 x 3 1/2 in., 1/4 in. tape" },
		});

	    assertEquals("bad match", tag, 'a', "1 sound cassette (85 min.) :");
	    assertEquals("bad match", tag, 'b', "3 3/4 ips, mono. ;");
	    // Inner fractions and commas in 'c' do not stop the terminal period from being added after
	    // "tape".
	    assertEquals("bad match", tag, 'c', "7 1/4 x 3 1/2 in., 1/4 in. tape.");
	}

	public void test300_TestCaseMARC39() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 computer disk" },
	        { "c", "3 1/2 in." },
		});

	    assertEquals("bad match", tag, 'a', "1 computer disk ;");
	    assertEquals("bad match", tag, 'c', "3 1/2 in.");
	}

	public void test300_TestCaseMARC40() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "14 film reels (157 min.)" },
	        { "b", "Panavision" },
	        { "c", "16 mm" },
		});

	    assertEquals("bad match", tag, 'a', "14 film reels (157 min.) :");
	    assertEquals("bad match", tag, 'b', "Panavision ;");
	    assertEquals("bad match", tag, 'c', "16 mm.");
	}

	public void test300_TestCaseMARC41() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 print" },
	        { "b", "lithograph, b&w" },
	        { "c", "image 33 x 41 cm., on sheet 46 x 57 cm." },
		});

	    assertEquals("bad match", tag, 'a', "1 print :");
	    assertEquals("bad match", tag, 'b', "lithograph, b&w ;");
	    assertEquals("bad match", tag, 'c', "image 33 x 41 cm., on sheet 46 x 57 cm.");
	}

	public void test300_TestCaseMARC42() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "40 p." },
	        { "b", "ill. (woodcuts)" },
	        { "c", "20 cm. (8vo)" },
		});

	    assertEquals("bad match", tag, 'a', "40 p. :");
	    assertEquals("bad match", tag, 'b', "ill. (woodcuts) ;");
	    // A 'c' ending with a parenthetical format note is left without a period, as with other
	    // closing parentheses.
	    assertEquals("bad match", tag, 'c', "20 cm. (8vo)");
	}

	public void test300_TestCaseMARC43() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "271 p." },
	        { "b", "ill." },
	        { "c", "21 cm." },
	        { "e", "atlas (37 p., 19 leaves of plates : 19 col. maps ; 37 cm.)"},
		});

	    assertEquals("bad match", tag, 'a', "271 p. :");
	    assertEquals("bad match", tag, 'b', "ill. ;");
	    // 'c' followed by 'e' gains " +" after its existing period. The final 'e' ends with ")"
	    // and stays unchanged, even though it has its own inner ":" and ";".
	    assertEquals("bad match", tag, 'c', "21 cm. +");
	    assertEquals("bad match", tag, 'e', "atlas (37 p., 19 leaves of plates : 19 col. maps ; 37 cm.)");
	}

	public void test300_TestCaseMARC44() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "271 p." },
	        { "b", "ill." },
	        { "c", "21 cm." },
	        { "e", "1 answer book" },
		});

	    assertEquals("bad match", tag, 'a', "271 p. :");
	    assertEquals("bad match", tag, 'b', "ill. ;");
	    assertEquals("bad match", tag, 'c', "21 cm. +");
	    // The same a-b-c-e chain, but 'e' ends with a letter, so it gains a period: "1 answer
	    // book.".
	    assertEquals("bad match", tag, 'e', "1 answer book.");
	}

	public void test300_TestCaseMARC45() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "271 p." },
	        { "b", "ill." },
	        { "c", "21 cm." },
	        { "e", "1 atlas (37 p., 19 leaves : col. maps ; 37 cm.)"},
		});

	    assertEquals("bad match", tag, 'a', "271 p. :");
	    assertEquals("bad match", tag, 'b', "ill. ;");
	    assertEquals("bad match", tag, 'c', "21 cm. +");
	    assertEquals("bad match", tag, 'e', "1 atlas (37 p., 19 leaves : col. maps ; 37 cm.)");
	}

	public void test300_TestCaseMARC46() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 computer disk" },
	        { "c", "3 1/2 in." },
	        { "e", "reference manual"},
		});

	    assertEquals("bad match", tag, 'a', "1 computer disk ;");
	    // Without 'b', 'a' takes " ;" before 'c', and 'c' takes " +" before 'e'. The final
	    // "reference manual" gains a period.
	    assertEquals("bad match", tag, 'c', "3 1/2 in. +");
	    assertEquals("bad match", tag, 'e', "reference manual.");
	}

	public void test300_TestCaseMARC47() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "274 p." },
	        { "b", "col. ill." },
	        { "c", "25 cm. & teacher's manual" },
		});

	    assertEquals("bad match", tag, 'a', "274 p. :");
	    assertEquals("bad match", tag, 'b', "col. ill. ;");
	    // An "&" clause inside 'c' is treated as plain text, and a period is added at its end.
	    assertEquals("bad match", tag, 'c', "25 cm. & teacher's manual.");
	}

	public void test300_TestCaseMARC48() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "3 1., 100 p." },
	        { "b", "illus." },
	        { "c", "25 cm. and portfolio (24 plates) 30 cm." },
		});

	    assertEquals("bad match", tag, 'a', "3 1., 100 p. :");
	    assertEquals("bad match", tag, 'b', "illus. ;");
	    // A 'c' whose last word is followed by "cm." keeps that period and gains nothing.
	    assertEquals("bad match", tag, 'c', "25 cm. and portfolio (24 plates) 30 cm.");
	}

	public void test300_TestCaseMARC49() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "24" },
	        { "f", "file drawers" },
		});

	    assertEquals("bad match", tag, 'a', "24");
	    // The last 'f' gains a period ("file drawers."), while 'a' before it gets no separator.
	    assertEquals("bad match", tag, 'f', "file drawers.");
	}

	public void test300_TestCaseMARC50() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "5" },
	        { "f", "boxes" },
	        { "a", "(3" },
	        { "f", "linear ft.)" },
		});

	    assertEquals("bad match", tag, 'a', "5");
	    assertEquals("bad match", tag, 'f', "boxes");
	    assertEquals("bad match", tag, 1, 'a', "(3");
	    assertEquals("bad match", tag, 1, 'f', "linear ft.)");
	}

	public void test300_TestCaseMARC51() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "3", "records" },
	        { "a", "1" },
	        { "f", "box" },
	        { "g", "2 x 4 x 3 1/2 ft." },
		});

	    // When 'g' follows 'f', no separator is added to 'f'. The final 'g' already ends with a
	    // period and is unchanged.
	    assertEquals("bad match", tag, '3', "records");
	    assertEquals("bad match", tag, 'a', "1");
	    assertEquals("bad match", tag, 'f', "box");
	    assertEquals("bad match", tag, 'g', "2 x 4 x 3 1/2 ft.");
	}

	public void test300_TestCaseMARC52() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "a", "1 reel of 1 (37 ft.)" },
	        { "b", "si., b&w" },
	        { "c", "35 mm" },
	        { "3", "dupe neg." },
		});

	    assertEquals("bad match", tag, 'a', "1 reel of 1 (37 ft.) :");
	    assertEquals("bad match", tag, 'b', "si., b&w ;");
	    assertEquals("bad match", tag, 'c', "35 mm.");
	    assertEquals("bad match", tag, '3', "dupe neg.");
	}

	public void test300_TestCaseMARC53() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "3", "diaries" },
	        { "a", "3" },
	        { "f", "v." },
		});

	    assertEquals("bad match", tag, '3', "diaries");
	    assertEquals("bad match", tag, 'a', "3");
	    // The final 'f' ends with the abbreviation "v.", so it is unchanged. This contrasts with
	    // test300_TestCaseMARC54, where "boxes" gains a period.
	    assertEquals("bad match", tag, 'f', "v.");
	}

	public void test300_TestCaseMARC54() throws Exception {
	    BibSubfieldTag300 tag = doit(new String[][]
	    {
	        { "3", "correspondence" },
	        { "a", "3" },
	        { "f", "boxes" },
		});

	    assertEquals("bad match", tag, '3', "correspondence");
	    assertEquals("bad match", tag, 'a', "3");
	    assertEquals("bad match", tag, 'f', "boxes.");
	}

	// =====================================================================
	// The following are 'real-world' examples used to test the
	// 300 punctuation stuff.  

    public void testAT_21554_TitleAutoPunctuation300TagFlagTagWhenInvalidPunctOnSaveAndCkPunctSelected() throws Exception {
        BibSubfieldTag300 tag = doit(new String[][]
        {
            { "a", "21 pages;" },
            { "b", "large print/" },
            { "c", "8 x 10" },
        });

        // Wrong existing end punctuation is replaced, not added to. "21 pages;" becomes "21 pages
        // :" before 'b', "large print/" becomes "large print ;" before 'c', and "8 x 10" gains a
        // period.
        assertEquals("bad match", tag, 'a', "21 pages :");
        assertEquals("bad match", tag, 'b', "large print ;");
        assertEquals("bad match", tag, 'c', "8 x 10.");
    }

    public void test300_Punct_PunctRemovedFromAWhenBExists() throws Exception {
        BibSubfieldTag300 tag = doit(new String[][]
        {
            { "a", "21 pages;" },
            { "b", "large print" },

        });

        // The ";" typed at the end of 'a' is swapped for " :" because 'b' follows. The final 'b'
        // gains a period.
        assertEquals("bad match", tag, 'a', "21 pages :");
        assertEquals("bad match", tag, 'b', "large print.");
    }

    public void test300_Punct_ExposesErrorRemovesPeriodAfterIll() throws Exception {
        BibSubfieldTag300 tag = doit(new String[][]
        {
            { "a", "1 v. (unpaged) :" },
            { "b", "all ill.;" },
            { "c", "14x21 cm." },

        });

        // An 'a' that already ends with the right " :" is kept as it is. In 'b', "all ill.;" keeps
        // the abbreviation period and only the ";" becomes " ;", giving "all ill. ;".
        assertEquals("bad match", tag, 'a', "1 v. (unpaged) :");
        assertEquals("bad match", tag, 'b', "all ill. ;");
        assertEquals("bad match", tag, 'c', "14x21 cm.");
    }

    public void test300_Punct_ExposesErrorRemovesPeriodAfterP() throws Exception {
        BibSubfieldTag300 tag = doit(new String[][]
        {
            { "a", "149 p. :" },
            { "b", "ill.;" },
            { "c", "23 cm." },

        });

        // Same rule with "p." in 'a': the correct "149 p. :" is kept, and "ill.;" becomes "ill.
        // ;". The period of the abbreviation is not removed along with the wrong separator.
        assertEquals("bad match", tag, 'a', "149 p. :");
        assertEquals("bad match", tag, 'b', "ill. ;");
        assertEquals("bad match", tag, 'c', "23 cm.");
    }

    /**
     * Configures the system through DestinyConfigurator before running, then hands this class's
     * name to DestinyTestRunner so the tests can be run from the command line.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { BibSubfieldTag300Test.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
	
	/**
	 * A freshly built TestSuite holds zero test cases, so the condition holds whether or not the
	 * test_type property is set. The suite returned is therefore the one that
	 * DestinyTestCase.getSpecificTestMethods builds for this class.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if ((testType != null)
			|| (newSuite == null)
			|| (newSuite.countTestCases() < 1))
			newSuite = DestinyTestCase.getSpecificTestMethods(BibSubfieldTag300Test.class);

		return newSuite;
	}
}
