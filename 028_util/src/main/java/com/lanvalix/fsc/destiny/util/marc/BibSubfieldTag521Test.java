/*
 * JUnit 3 tests for BibSubfieldTag521, the tag object that BibMarc builds for tag number 521. The
 * tests cover creation through the factory, clone and XML string, the parsing and validation of
 * lexile, F&P, interest-grade and reading-grade values, and the punctuation applied by
 * punctuateMe. Private builders make a tag with a chosen first indicator, filled either through a
 * typed setter or from raw 'a'/'b' subfields. The shared doit helper punctuates a tag and logs its
 * before and after dumps to stderr and to a temp file. That file is opened once through the static
 * ps and reused by every later doit call in the same JVM.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.InterestGradeLevels;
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

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 finds each public void method whose name starts with test by reflection. Each one builds
 * its own tags, so no test depends on another's state apart from the shared ps stream.
 */
public class BibSubfieldTag521Test extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * JUnit 3 passes the name of the test method to run, and the base class uses it to pick that
	 * method.
	 */
	public BibSubfieldTag521Test(String name)
	{
		super(name);
	}

	/**
	 * Only delegates to the base class; every test builds its own fixtures inline.
	 */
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
	 * setLexile is expected to split one lexile string into two subfields, placed in the list in
	 * the order 'a' then 'b'.
	 */
	public void testConstructionOfLexile() throws Exception
	{
		BibMarc marc = new BibMarc();
		// The cast is safe only because the factory returns the 521 subclass for tag 521, which
		// test521 checks separately.
		BibSubfieldTag521 tag = (BibSubfieldTag521) marc.createSubfieldTag(521,' ',' ');
		tag.setLexile("BR 1234");
		List list = tag.getAllSubfields();
		assertEquals('a',((Subfield)list.get(0)).getCode());
		assertEquals('b',((Subfield)list.get(1)).getCode());
	}

	/**
	 * isLexile needs only a 'b' subfield reading "Lexile". isWellFormedLexile also needs a valid
	 * 'a' value. Each assertion below adds one subfield and checks both predicates again.
	 */
	public void testDifferenceBetweenIsLexileAndIsWellFormedLexile() throws Exception
	{
		BibMarc marc = new BibMarc();
		BibSubfieldTag521 tag = (BibSubfieldTag521) marc.createSubfieldTag(521,' ',' ');		
		// An unrelated 'z' subfield alone satisfies neither predicate.
		tag.addSubfield(new Subfield('z',"Lexile"));
		assertFalse("Sub b requred for well formed",tag.isWellFormedLexile());
		assertFalse("Sub b requred for lexile",tag.isLexile());

		// From here on the 'b' marker is present, so isLexile turns true while the tag still has
		// no 'a' to parse.
		tag.addSubfield(new Subfield('b',"Lexile"));
		assertFalse("Still not well formed... Need a sub a",tag.isWellFormedLexile());
		assertTrue("This is a lexile tag... Even though not well formed",tag.isLexile());
		
		// "AD 543" is a valid code-and-measure pair, which completes the well-formed case.
		tag.addSubfield(new Subfield('a',"AD 543"));
		assertTrue("Valid sub a is well formed...",tag.isWellFormedLexile());
		assertTrue("Any well formed lexile tag will be a lexile tag -- DUH",tag.isLexile());
	}

	/**
	 * Checks that each way of producing a 521 tag (factory, clone, XML) keeps the subclass, and
	 * that other tag numbers do not get it.
	 */
	public void test521() throws Exception
	{
		BibMarc marc = new BibMarc();

		SubfieldTag tag = marc.createSubfieldTag(521, ' ', ' ');
		assertTrue("Incorrect class returned for 521 tag", tag instanceof BibSubfieldTag521);
		
		// clone must be overridden to return the subclass, or every later cast to
		// BibSubfieldTag521 would fail.
		SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 521 tag", tag2 instanceof BibSubfieldTag521);
		
		SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
		assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag521));
		
		StringBuffer marcString = new StringBuffer();
		// The XML form carries number, both indicators and a tagID attribute, with one element per
		// subfield.
		marcString.append("<tag number=\"521\" indicator1=\" \" indicator2=\" \" tagID=\"5\">");
		marcString.append("<subfield code=\"a\">AD 200</subfield>");
		marcString.append("<subfield code=\"b\">Lexile</subfield>");
		marcString.append("</tag>");
		
		SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
		
		// Exactly the two subfields in the XML are expected, so parsing must not add or merge any.
		assertEquals("invalid count of subfields", 2, tag4.getAllSubfields().size());
		assertEquals("invalid count of 521 'a' subfields", 1, tag4.getSubfields('a').size());
		assertTrue("Incorrect class returned for XML 521 tag", tag4 instanceof BibSubfieldTag521);
	}
	
	/**
	 * Builds a lexile tag through the setter, starting from a null subfield list with a blank
	 * first indicator. Invalid input surfaces as a BaseException from setLexile.
	 */
	private BibSubfieldTag521 buildTestTag521(String lexile) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, ' ', ' ', null);
		tag.setLexile(lexile);
		return tag;
	}
	
	/**
	 * Builds an F&P tag from raw subfields with first indicator '8', skipping any null argument.
	 * This lets tests feed text the setters would reject and check how the getters parse it
	 * afterwards.
	 */
	private BibSubfieldTag521 buildFountasAndPinnellTestTag521(String a, String b) throws Exception
	{
		BibSubfieldTag521 tag = null;
		Subfield a_field = null;
		Subfield b_field = null;
		// Order matters: 'a' is added before 'b', matching the order the setters produce.
		ArrayList<Subfield> fields = new ArrayList<Subfield>();
		if (a!=null)
		{
			a_field = new Subfield('a', a);
			fields.add(a_field);
		}
			if (b!=null)
			{
			b_field = new Subfield('b', b);
			fields.add(b_field);
		}
		
		tag = new BibSubfieldTag521(521, 0, 0, '8', ' ', fields);
		return tag;
	}	
	
	/**
	 * Goes through setFountasAndPinnell, which validates its input and throws BaseException for
	 * null or unknown codes.
	 */
	private BibSubfieldTag521 buildFountasAndPinnellTestTag521(String fAndP) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '8', ' ', null);
		tag.setFountasAndPinnell(fAndP);
		return tag;
	}	

	/**
	 * setFountasAndPinnellUsingGuidedReading accepts only a bare level code. Prefixed text that
	 * the constructor path tolerates is rejected here, as test521Constructor_FountasAndPinnell
	 * shows.
	 */
	private BibSubfieldTag521 buildFountasAndPinnellTestTag521UsingGuidedReading(String fAndP) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '8', ' ', null);
		tag.setFountasAndPinnellUsingGuidedReading(fAndP);
		return tag;
	}

	/**
	 * Interest-grade tags use first indicator '2'.
	 */
	private BibSubfieldTag521 buildInterestGradeLevelTestTag521(String interestGradeLevel) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '2', ' ', null);
		tag.setInterestGradeLevel(interestGradeLevel);
		return tag;
	}

	/**
	 * Adds a 'b' subfield reading "Lexile" after a valid interest grade, so tests can check that
	 * the lexile marker stops the tag from counting as an interest grade level.
	 */
	private BibSubfieldTag521 buildInterestGradeLevelTestTag521WithLexile(String interestGradeLevel) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '2', ' ', null);
		tag.setInterestGradeLevel(interestGradeLevel);
		tag.addSubfield(new Subfield('b',"Lexile"));
		return tag;
	}
	
	/**
	 * Reading-grade tags use first indicator '0'. The trailing "Lexile" 'b' subfield is expected
	 * to disqualify the tag as a reading grade level.
	 */
	private BibSubfieldTag521 buildReadingGradeLevelTestTag521WithLexile(String readingGradeLevel) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '0', ' ', null);
		tag.setReadingGradeLevel(readingGradeLevel);
		tag.addSubfield(new Subfield('b',"Lexile"));
		return tag;
	}

	/**
	 * Plain reading-grade builder; range and format checks happen inside setReadingGradeLevel.
	 */
	private BibSubfieldTag521 buildReadingGradeLevelTestTag521(String readingGradeLevel) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '0', ' ', null);
		tag.setReadingGradeLevel(readingGradeLevel);
		return tag;
	}
	
	/**
	 * Appends a period so tests can check that a terminal period is tolerated by
	 * setInterestGradeLevel and isInterestGradeLevel.
	 */
	private BibSubfieldTag521 buildInterestGradeLevelTestTag521WithPunctuation(String interestGradeLevel) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '2', ' ', null);
		tag.setInterestGradeLevel(interestGradeLevel+".");
		return tag;
	}

	/**
	 * Same period-tolerance check for reading grade levels.
	 */
	private BibSubfieldTag521 buildReadingGradeLevelTestTag521WithPunctuation(String readingGradeLevel) throws Exception
	{
		BibSubfieldTag521 tag = null;
		tag = new BibSubfieldTag521(521, 0, 0, '0', ' ', null);
		tag.setReadingGradeLevel(readingGradeLevel+".");
		return tag;
	}
	
	/**
	 * Covers lexile parsing: rejected inputs, whitespace trimming, code-only, measure-only and
	 * combined values, and the sortable form. The static getLexileSortable is expected to agree
	 * with the instance getter on the same raw string.
	 */
	public void test521Constructor() throws Exception
	{
		String LEXILE_CODE = MarcHelper.lexileCodes[0];
		// A code-only value sorts as four zeros followed by the code.
		String SORTABLE_CODE = "0000"+MarcHelper.lexileCodes[0];
		String LEXILE_MEASURE = RandomHelper.getDigits(4);
		// A measure-only value sorts as the measure padded with two spaces.
		String SORTABLE_MEASURE = LEXILE_MEASURE+"  ";
		String LEXILE_CODE_AND_MEASURE = LEXILE_CODE+" "+LEXILE_MEASURE;
		// A combined value sorts as the measure first, then the code uppercased. With a two-letter
		// code such as AD and measure 1234, the three forms are "0000AD", "1234  " and "1234AD",
		// each six characters wide.
		String SORTABLE_CODE_AND_MEASURE = LEXILE_MEASURE+LEXILE_CODE.toUpperCase();
		
		BibSubfieldTag521 tag = null;
		
		try
		{
			// A code that is not in MarcHelper.lexileCodes is rejected.
			tag = buildTestTag521("XX"+RandomHelper.getDigits(4));
			fail("should fail with invalid lexile code");
		}
		catch (BaseException ex)
		{
		}
		try
		{
			tag = buildFountasAndPinnellTestTag521("XX"+RandomHelper.getDigits(4));
			fail("should fail with invalid F&P");
		}
		catch (BaseException ex)
		{
		}
		
		try
		{
			// A measure from getDigits(5) is rejected, while the getDigits(4) measures used below
			// are accepted, so a change in allowed measure length shows up here.
			tag = buildTestTag521("AD"+RandomHelper.getDigits(5));
			fail("should fail with invalid lexile measure");
		}
		catch (BaseException ex)
		{
		}
		try
		{
			// A measure must be digits; random characters after a valid code are rejected.
			tag = buildTestTag521("AD"+RandomHelper.getChars(4));
			fail("should fail with invalid lexile measure");
		}
		catch (BaseException ex)
		{
		}
		try
		{
			// A code placed after the measure is rejected, so the accepted order is code then
			// measure.
			tag = buildTestTag521(RandomHelper.getDigits(4)+"AD");
			fail("should fail with invalid lexile measure");
		}
		catch (BaseException ex)
		{
		}

		try
		{
			// A null lexile must raise BaseException, not a NullPointerException, or the catch
			// would not match.
			tag = buildTestTag521(null);
			fail("should fail with invalid lexile measure");
		}
		catch (BaseException ex)
		{
		}
		// Leading and trailing spaces are trimmed before parsing, and a missing part comes back as
		// null, not as an empty string.
		tag = buildTestTag521("   "+LEXILE_CODE);
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", LEXILE_CODE, tag.getLexileCode());
		assertNull("lexile measure", tag.getLexileMeasure());
		assertEquals("lexile displayable", LEXILE_CODE, tag.getLexileDisplayable());
		assertEquals("lexile sortable", SORTABLE_CODE, tag.getLexileSortable());
		assertEquals("lexile sortable", SORTABLE_CODE, BibSubfieldTag521.getLexileSortable("   "+LEXILE_CODE));
		
		tag = buildTestTag521("    "+LEXILE_MEASURE);
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile measure", LEXILE_MEASURE, tag.getLexileMeasure());
		assertNull("lexile code", tag.getLexileCode());
		assertEquals("lexile displayable", LEXILE_MEASURE, tag.getLexileDisplayable());
		assertEquals("lexile sortable", SORTABLE_MEASURE, tag.getLexileSortable());	
		assertEquals("lexile sortable", SORTABLE_MEASURE, BibSubfieldTag521.getLexileSortable("    "+LEXILE_MEASURE));
				
		tag = buildTestTag521(LEXILE_CODE+"   ");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", LEXILE_CODE, tag.getLexileCode());
		assertNull("lexile measure", tag.getLexileMeasure());
		assertEquals("lexile displayable", LEXILE_CODE, tag.getLexileDisplayable());
		assertEquals("lexile sortable", SORTABLE_CODE, tag.getLexileSortable());		
		assertEquals("lexile sortable", SORTABLE_CODE, BibSubfieldTag521.getLexileSortable(LEXILE_CODE+"   "));
		
		tag = buildTestTag521(LEXILE_MEASURE+"   ");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile measure", LEXILE_MEASURE, tag.getLexileMeasure());
		assertNull("lexile code", tag.getLexileCode());
		assertEquals("lexile displayable", LEXILE_MEASURE, tag.getLexileDisplayable());
		assertEquals("lexile sortable", SORTABLE_MEASURE, tag.getLexileSortable());	
		assertEquals("lexile sortable", SORTABLE_MEASURE, BibSubfieldTag521.getLexileSortable(LEXILE_MEASURE+"   "));
				
		// Runs of several spaces between code and measure still parse. The displayable form puts
		// exactly one space between them, for example "AD 1234".
		tag = buildTestTag521("   "+LEXILE_CODE+"    "+LEXILE_MEASURE+"   ");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile measure", LEXILE_MEASURE, tag.getLexileMeasure());
		assertEquals("lexile code", LEXILE_CODE, tag.getLexileCode());
		assertEquals("lexile displayable", LEXILE_CODE_AND_MEASURE, tag.getLexileDisplayable());
		assertEquals("lexile sortable", SORTABLE_CODE_AND_MEASURE, tag.getLexileSortable());	
		assertEquals("lexile sortable", SORTABLE_CODE_AND_MEASURE, BibSubfieldTag521.getLexileSortable("   "+LEXILE_CODE+"    "+LEXILE_MEASURE+"   "));
				
		tag = buildTestTag521(LEXILE_MEASURE);
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile measure", LEXILE_MEASURE, tag.getLexileMeasure());
		assertNull("lexile code", tag.getLexileCode());
		assertEquals("lexile displayable", LEXILE_MEASURE, tag.getLexileDisplayable());
		assertEquals("lexile sortable", SORTABLE_MEASURE, tag.getLexileSortable());	
		assertEquals("lexile sortable", SORTABLE_MEASURE, BibSubfieldTag521.getLexileSortable(LEXILE_MEASURE));
				
		tag = buildTestTag521(LEXILE_CODE);
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", LEXILE_CODE, tag.getLexileCode());
		assertNull("lexile measure", tag.getLexileMeasure());
		assertEquals("lexile displayable", LEXILE_CODE, tag.getLexileDisplayable());
		assertEquals("lexile sortable", SORTABLE_CODE, tag.getLexileSortable());	
		assertEquals("lexile sortable", SORTABLE_CODE, BibSubfieldTag521.getLexileSortable(LEXILE_CODE));
				
		// Each code listed here must parse on its own as a well-formed lexile code.
		tag = buildTestTag521("AD");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", "AD", tag.getLexileCode());

		tag = buildTestTag521("BR");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", "BR", tag.getLexileCode());

		tag = buildTestTag521("IG");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", "IG", tag.getLexileCode());

		tag = buildTestTag521("NC");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", "NC", tag.getLexileCode());

		tag = buildTestTag521("NP");
		assertTrue("is lexile", tag.isWellFormedLexile());
		assertEquals("lexile code", "NP", tag.getLexileCode());

		// A tag with no subfields is neither a lexile nor an F&P tag. Both predicates must handle
		// the empty list without throwing.
		tag = new BibSubfieldTag521(521, 0, 0, ' ', ' ', null);
		assertTrue("shouldn't be lexile", !tag.isWellFormedLexile());
		assertTrue("shouldn't be F&P either", !tag.isWellFormedFountasAndPinnell());
	}
	
	/**
	 * Covers F&P parsing along two paths, raw subfields through the constructor and the validating
	 * setters. It also separates isFountasAndPinnell, a loose text marker, from
	 * isWellFormedFountasAndPinnell, which also needs a parsable level code.
	 */
	public void test521Constructor_FountasAndPinnell() throws Exception
	{		
		BibSubfieldTag521 tag = null;
		try
		{
			// Both setters must reject null with BaseException.
			tag = buildFountasAndPinnellTestTag521(null);
			fail("should fail with invalid F&P");
		}
		catch (BaseException ex)
		{
			
		}		

		try
		{
			tag = buildFountasAndPinnellTestTag521UsingGuidedReading(null);
			fail("should fail with invalid F&P");
		}
		catch (BaseException ex)
		{
			
		}

		// The level code is taken from the end of a labelled 'a' value, with the trailing period
		// dropped. The test pins the sortable value 2 for A, and the expected values 1 for LB, 15
		// for N and 28 for Z+ below.
		tag = buildFountasAndPinnellTestTag521("Fountas & Pinnell Guided Reading Level: A.", null);
		assertTrue("is F&P", tag.isWellFormedFountasAndPinnell());
		assertEquals("F&P", "A", tag.getFountasAndPinnell());
		assertEquals("F&P Sortable", 2, tag.getFountasAndPinnellSortable().intValue());
		
		// LZ is not a recognised code. The text still marks the tag as F&P, but the value and
		// sortable getters return null, not an exception.
		tag = buildFountasAndPinnellTestTag521("Fountas & Pinnell Guided Reading Level: LZ.", null);
		assertTrue("validates on sub_b", tag.isFountasAndPinnell());
		assertFalse("does not validate as an F&P tag", tag.isWellFormedFountasAndPinnell());
		assertNull("F&P value should not exist", tag.getFountasAndPinnell());
		assertNull("F&P Sortable should not exist", tag.getFountasAndPinnellSortable());
		
		// A 'b' of "fp" is enough to mark the tag as F&P, and the bare 'a' code LB parses.
		tag = buildFountasAndPinnellTestTag521("LB", "fp");
		assertTrue("is F&P", tag.isWellFormedFountasAndPinnell());
		assertEquals("F&P", "LB", tag.getFountasAndPinnell());
		assertEquals("F&P Sortable", 1, tag.getFountasAndPinnellSortable().intValue());
		
		// LLB is not a valid code, so only the loose predicate holds.
		tag = buildFountasAndPinnellTestTag521("LLB", "Fountas & Pinnell");
		assertTrue("validates on sub_b", tag.isFountasAndPinnell());
		assertFalse("does not validate as an F&P tag", tag.isWellFormedFountasAndPinnell());
		assertNull("F&P value should not exist", tag.getFountasAndPinnell());
		assertNull("F&P Sortable should not exist", tag.getFountasAndPinnellSortable());

		tag = buildFountasAndPinnellTestTag521("LLB", "Guided Reading");
		assertTrue("validates on sub_b", tag.isFountasAndPinnell());
		assertFalse("does not validate as an F&P tag", tag.isWellFormedFountasAndPinnell());
		assertNull("F&P value should not exist", tag.getFountasAndPinnell());
		assertNull("F&P Sortable should not exist", tag.getFountasAndPinnellSortable());
		
		// A 'b' containing "Guided Reading" also marks the tag as F&P.
		tag = buildFountasAndPinnellTestTag521("W", "Guided Reading");
		assertTrue("validates on sub_b", tag.isFountasAndPinnell());
		assertTrue("validates as an F&P tag", tag.isWellFormedFountasAndPinnell());
		assertNotNull("F&P value should exist", tag.getFountasAndPinnell());
		assertNotNull("F&P Sortable should exist", tag.getFountasAndPinnellSortable());
		
		// Through the constructor, any label ending in a colon before the code is ignored, even
		// reversed text, as the next case shows.
		tag = buildFountasAndPinnellTestTag521("Guided Reading: W", "Guided Reading");
		assertTrue("validates on sub_b", tag.isFountasAndPinnell());
		assertTrue("validates as an F&P tag", tag.isWellFormedFountasAndPinnell());
		assertNotNull("F&P value should exist", tag.getFountasAndPinnell());
		assertNotNull("F&P Sortable should exist", tag.getFountasAndPinnellSortable());

		tag = buildFountasAndPinnellTestTag521("gnidaeR dediuG: W", "Guided Reading");
		assertTrue("validates on sub_b", tag.isFountasAndPinnell());
		assertTrue("validates as an F&P tag", tag.isWellFormedFountasAndPinnell());
		assertNotNull("F&P value should exist", tag.getFountasAndPinnell());
		assertNotNull("F&P Sortable should exist", tag.getFountasAndPinnellSortable());
		
		// The guided-reading setter accepts a bare code and writes a 'b' that satisfies
		// isFountasAndPinnell.
		tag = buildFountasAndPinnellTestTag521UsingGuidedReading("W");
		assertTrue("validates on sub_b", tag.isFountasAndPinnell());
		assertTrue("validates as an F&P tag", tag.isWellFormedFountasAndPinnell());
		assertNotNull("F&P value should exist", tag.getFountasAndPinnell());
		assertNotNull("F&P Sortable should exist", tag.getFountasAndPinnellSortable());		
		
		try
		{
			// Unlike the constructor path, this setter rejects any label before the code.
			tag = buildFountasAndPinnellTestTag521UsingGuidedReading("Guided Reading: W");
			fail("should fail with invalid F&P");
		}
		catch (BaseException ex)
		{
			
		}

		try
		{
			tag = buildFountasAndPinnellTestTag521UsingGuidedReading("gnidaeR dediuG: W");
			fail("should fail with invalid F&P");
		}
		catch (BaseException ex)
		{
			
		}
		
		// Lowercase input is normalised, so "n" is stored and returned as "N".
		tag = buildFountasAndPinnellTestTag521("n");
		assertTrue("is F&P", tag.isWellFormedFountasAndPinnell());
		assertEquals("F&P", "N", tag.getFountasAndPinnell());
		assertEquals("F&P Sortable", 15, tag.getFountasAndPinnellSortable().intValue());
		
		// Codes with a plus suffix are valid levels too.
		tag = buildFountasAndPinnellTestTag521("Z+");
		assertTrue("is F&P", tag.isWellFormedFountasAndPinnell());
		assertEquals("F&P", "Z+", tag.getFountasAndPinnell());
		assertEquals("F&P Sortable", 28, tag.getFountasAndPinnellSortable().intValue());
	}
	
	
	/**
	 * Interest grade levels use first indicator '2'. Invalid text is rejected, a lexile marker
	 * disqualifies the tag, a trailing period is allowed, and every MARC range from
	 * InterestGradeLevels round-trips through the tag.
	 */
	public void testInterestGradeLevels() throws Exception
	{
		BibSubfieldTag521 tag = null;
		try
		{
			tag = buildInterestGradeLevelTestTag521("XXXX-Invalid");
			fail("Should not be able to build an invalid interest grade level");
		}
		catch (BaseException ex)
		{
		}
		// Either outcome passes here: building may throw BaseException, or the tag must report
		// false because of its lexile 'b' subfield.
		try
		{
			tag = buildInterestGradeLevelTestTag521WithLexile("3-6");
			assertFalse("is not a valid InterestGradeLevel",tag.isInterestGradeLevel());
		}
		catch (BaseException ex)
		{
		}
		
		tag = buildInterestGradeLevelTestTag521WithPunctuation("3-6");
		assertTrue("Should be a valid interest grade level", tag.isInterestGradeLevel());

		
		// For each known range, the displayable value must equal its description. The from and to
		// sortable values must match the range's own bounds, so the tag and InterestGradeLevels
		// must stay in step.
		InterestGradeLevels.InterestGradeLevel[] gradeLevels = InterestGradeLevels
				.getMarcInterestGradeLevelRangesArray();
		for (int i = 0; i < gradeLevels.length; i++)
		{
			tag = buildInterestGradeLevelTestTag521(gradeLevels[i].getRangeDescription());
			assertEquals("displayable text did not match for " + gradeLevels[i].getRangeDescription(),
					gradeLevels[i].getRangeDescription(), tag.getInterestGradeLevelDisplayable());
			assertEquals("interest grade level from did not match for " + gradeLevels[i],
					gradeLevels[i].getRangeFrom(), tag.getInterestGradeLevelFromSortable());
			assertEquals("interest grade level to did not match for " + gradeLevels[i],
					gradeLevels[i].getRangeTo(), tag.getInterestGradeLevelToSortable());
		}
	}

	/**
	 * The search form of "3-6." is a space-separated list of two-digit, zero-padded tokens. The
	 * test pins the exact string "05 06 07 08" for this input.
	 */
	public void testGetInterestGradeLevelForLucene() throws Exception
	{
		BibSubfieldTag521 tag = null;

		tag = buildInterestGradeLevelTestTag521WithPunctuation("3-6");
		
		assertTrue("Should be a valid interest grade level", tag.isInterestGradeLevel());
		assertEquals("Not valid data", "05 06 07 08", tag.getInterestGradeLevelForLucene());
	}
	
	/**
	 * Reading grade levels use first indicator '0'. The expected results show at most one decimal
	 * digit, an upper limit that accepts "20.0" but not "20.1", and an optional integer part as in
	 * ".7".
	 */
	public void testReadingGradeLevels() throws Exception
	{
		BibSubfieldTag521 tag = null;
		
		try
		{
			tag = buildReadingGradeLevelTestTag521("XXXX-Invalid");
			fail("Should not be able to build an reading grade level");
		}
		catch (BaseException ex)
		{
		}
		try
		{
			// "20.1" is rejected while "20.0" below is accepted, which fixes the upper bound.
			tag = buildReadingGradeLevelTestTag521("20.1");
			fail("Should not be able to build an reading grade level");
		}
		catch (BaseException ex)
		{
		}
		try
		{
			// Two or more decimal digits are rejected.
			tag = buildReadingGradeLevelTestTag521("1.23");
			fail("Should not be able to build an reading grade level");
		}
		catch (BaseException ex)
		{
		}
		try
		{
			tag = buildReadingGradeLevelTestTag521("1.23456");
			fail("Should not be able to build an reading grade level");
		}
		catch (BaseException ex)
		{
		}
		try
		{
			// As with interest grades, a lexile 'b' either makes building throw or makes
			// isReadingGradeLevel false.
			tag = buildReadingGradeLevelTestTag521WithLexile("1.2");
			assertFalse("Not a valid ReadingLevel",tag.isReadingGradeLevel());
		}
		catch (BaseException ex)
		{
		}
		
		try
		{
			// A trailing period must be accepted, and any BaseException here fails the test.
			tag = buildReadingGradeLevelTestTag521WithPunctuation("1.2");
			assertTrue("Should be valid ReadingLevel",tag.isReadingGradeLevel());
		}
		catch (BaseException ex)
		{
			fail("Should be valid ReadingLevel, 1.2.");
		}
				
		// The displayable value echoes the input unchanged, so ".7" is not rewritten to "0.7" and
		// "18" gets no ".0".
		String[] gradeLevels = { "0.0", ".7", "1.5", "8.9", "18", "20.0" };
		for (int i = 0; i < gradeLevels.length; i++)
		{
			tag = buildReadingGradeLevelTestTag521(gradeLevels[i]);
			assertEquals("displayable text did not match for " + gradeLevels[i],
					gradeLevels[i], tag.getReadingGradeLevelDisplayable());
		}		
	}
	
	/**
	 * Fixes the matching rules of isFountasAndPinnell. The check appears to be a case-insensitive
	 * substring match, on "fountas" or "pinnell" in 'a' when 'b' is absent, and on "fountas",
	 * "pinnell", "fp", "f&p", "f & p" or "guided reading" in 'b'.
	 */
	public void testIsFountasAndPinnell() throws Exception 
	{
		BibSubfieldTag521 tag = null;
		try 
		{
			// LW holds none of the marker words, and with no 'b' nothing else can qualify the tag.
			tag = buildFountasAndPinnellTestTag521("LW", null);
			Assert.assertFalse("no subfield b and subfield a is not f or p", tag.isFountasAndPinnell());
			
			tag = buildFountasAndPinnellTestTag521("fountas", null);
			Assert.assertTrue("no subfield b and subfield a is fountas or pinnell", tag.isFountasAndPinnell());
			
			tag = buildFountasAndPinnellTestTag521("pinnell", null);
			Assert.assertTrue("no subfield b and subfield a is fountas or pinnell", tag.isFountasAndPinnell());
			
			tag = buildFountasAndPinnellTestTag521("Fountas and Pinnell guided reading level: A.", null);
			Assert.assertTrue("no subfield b and subfield a is fountas or pinnell", tag.isFountasAndPinnell());
			
			// Both words are misspelled and no other marker is present, so the tag is not F&P.
			tag = buildFountasAndPinnellTestTag521("LW", "Fountans and Pinelle");
			Assert.assertFalse("misspelled", tag.isFountasAndPinnell());

			// Mixed case still matches "pinnell", even with the first word misspelled.
			tag = buildFountasAndPinnellTestTag521("LW", "Fountans and PiNnEll");
			Assert.assertTrue("subfield b matches on pinnell", tag.isFountasAndPinnell());

			tag = buildFountasAndPinnellTestTag521("LW", "pinnell");
			Assert.assertTrue("subfield b matches on pinnell", tag.isFountasAndPinnell());

			tag = buildFountasAndPinnellTestTag521("LW", "FouNtaS and Pinnelasdfl");
			Assert.assertTrue("subfield b matches on fountas", tag.isFountasAndPinnell());

			tag = buildFountasAndPinnellTestTag521("LW", "fountas");
			Assert.assertTrue("subfield b matches on fountas", tag.isFountasAndPinnell());

			tag = buildFountasAndPinnellTestTag521("LW", "fountas pinnell");
			Assert.assertTrue("subfield b matches on fountas and pinnell", tag.isFountasAndPinnell());

			tag = buildFountasAndPinnellTestTag521("LW", "fountaspinnell");
			Assert.assertTrue("subfield b matches on fountas and pinnell", tag.isFountasAndPinnell());
			
			tag = buildFountasAndPinnellTestTag521("LW", "FP");
			Assert.assertTrue("subfield b matches", tag.isFountasAndPinnell());
			
			// Any embedded "fp" counts, here inside "asdfpasdf".
			tag = buildFountasAndPinnellTestTag521("LW", "asdfpasdf");
			Assert.assertTrue("subfield b matches", tag.isFountasAndPinnell());

			// The ampersand forms match with or without spaces around the &.
			tag = buildFountasAndPinnellTestTag521("LW", "F&P");
			Assert.assertTrue("subfield b matches", tag.isFountasAndPinnell());
			
			tag = buildFountasAndPinnellTestTag521("LW", "F & P");
			Assert.assertTrue("subfield b matches", tag.isFountasAndPinnell());
		} 
		catch (Throwable t)
		{
			throw t;
		}
	}
	
	/**
	 * Each string must yield a null parsed code. The cases are non-codes such as 12, L1, LZZ and
	 * LA, invalid codes even after a label, and labels without a colon, such as "Fountas LA".
	 */
	public void testGetParsedLevelCode_invalidSubs() throws Exception
	{
		BibSubfieldTag521 tag = null;
		
		String[] invalidSubs = { "Fntaas: 12", "Fountas: 12", "uonuon yu : ibvy7g8", "L1", "LZZ", "LA", "Fountas: LLB", "LLB", "LWB", "LLZ", "Fountas: LA", "Fountas:LA", "Fountas LA", "Fountas & Pinnell guided reading level: LZ." };
		
		for(String invalidSub : invalidSubs){
		
			// Only 'a' is set, so getParsedLevelCode works from the 'a' text alone.
			tag = buildFountasAndPinnellTestTag521(invalidSub, null);
			Assert.assertNull("should be empty for code " + invalidSub, tag.getParsedLevelCode());
		}
	}
	
	/**
	 * Every code in MarcHelper.fountasPinnellCodes, lowercased, must parse back to its canonical
	 * form after each listed prefix. This includes the empty prefix, misspelled labels, no space
	 * after the colon, and several colons.
	 */
	public void testGetParsedLevelCode_validSubs() throws Exception
	{
		BibSubfieldTag521 tag = null;
		
		String[] prefixes = {"", "Fountas: ", "Fntas: ", "Fountas:", "Fountas and Pinnell guided reading level: ", "Fountas: Pinnell: Level: "};
		try
		{
			for(int i = 0; i < prefixes.length; i++)
			{
				for(int j = 0; j < MarcHelper.fountasPinnellCodes.length; j++)
				{
					String fnp = prefixes[i] + MarcHelper.fountasPinnellCodes[j].toLowerCase();
					String result = MarcHelper.fountasPinnellCodes[j];
					
					// Index 4 is the long sentence-style prefix, and a trailing period is added
					// only there to check that a closing period is dropped.
					if(i == 4)
						fnp += ".";

					tag = buildFountasAndPinnellTestTag521(fnp, null);
					Assert.assertEquals("Prefix = '" + prefixes[i] + "', should be " + MarcHelper.fountasPinnellCodes[j] + " for string '" + fnp + "'" , result, tag.getParsedLevelCode());
				}
			}
		}
		catch (Throwable t)
		{
			throw t;
		}		
	}
	
	/**
	 * Besides the subclass checks, this confirms the clone is independent: changing the original's
	 * first indicator must leave the clone's unchanged.
	 */
	public void test521_createAndClone() throws Exception
	{
		BibMarc marc = new BibMarc();

		SubfieldTag tag = marc.createSubfieldTag(521, ' ', ' ');
		assertTrue("Incorrect class returned for 521 tag", tag instanceof BibSubfieldTag521);
		
		SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 521 tag", tag2 instanceof BibSubfieldTag521);
		
		// Both tags started with ' ', so after this change the indicators must differ unless clone
		// shares state.
		tag.setFirstIndicator('x');
		assertFalse("Updated clone, should not change original", 
				tag.getFirstIndicator() == tag2.getFirstIndicator());
			
		SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
		assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag521));

	}
	
	/**
	 * Repeated subfields with the same code must all survive XML parsing, in document order.
	 */
	public void test521_XMLCreate() throws Exception
	{
		BibMarc marc = new BibMarc();		
		
		final String tagAData = "Target audience note";
		final String tag81Data = "Field link and sequence number 1";
		final String tag82Data = "Field link and sequence number 2";
		
		StringBuffer marcString = new StringBuffer();
		marcString.append("<tag number=\"521\" indicator1=\" \" indicator2=\" \" tagID=\"5\">")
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
		
		assertTrue("Incorrect class returned for XML 521 tag", tag4 instanceof BibSubfieldTag521);
		
		assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());
		assertEquals("invalid count of 521 subfield 'a' tags", 1, tag4.getSubfields('a').size());
		// Both '8' subfields are kept, not collapsed into one.
		assertEquals("invalid count of 521 subfield '8' tags", 2, tag4.getSubfields('8').size());		
		assertEquals("invalid data in 'a' subfield", tagAData, tag4.getSubfield('a').getData());
		// getSubfields returns the repeats in the order they appear in the XML.
		assertEquals("invalid data in first '8' subfield", tag81Data, tag4.getSubfields('8').get(0).getData());
		assertEquals("invalid data in second '8' subfield", tag82Data, tag4.getSubfields('8').get(1).getData());
	}
	
	/**
	 * Every subfield passed to the constructor must stay retrievable by its code with its data
	 * unchanged, including the digit codes 3, 6 and 8.
	 */
	public void test521Constructor2() throws Exception
	{
		List<Subfield> subfields = new ArrayList<Subfield>();
		
		final String TARGET_AUDIENCE_NOTE = RandomHelper.getChars(10);
		subfields.add(new Subfield('a', TARGET_AUDIENCE_NOTE));
		final String SOURCE = RandomHelper.getChars(10);
		subfields.add(new Subfield('b', SOURCE));
		final String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
		subfields.add(new Subfield('3', MATERIALS_SPECIFIED));
		final String LINKAGE = RandomHelper.getChars(10);
		subfields.add(new Subfield('6', LINKAGE));
		final String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));
		
		BibSubfieldTag521 tag = new BibSubfieldTag521(521, 0, 0, ' ', ' ', subfields);
			
		assertEquals("Target audience note", TARGET_AUDIENCE_NOTE, tag.getSubfield('a').getData());
		assertEquals("Source", SOURCE, tag.getSubfield('b').getData());
		assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield('3').getData());
		assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
		assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
	}
	
	/**
	 * Shared across all doit calls and tests; it is opened lazily on the first call and appended
	 * to from then on.
	 */
	static PrintStream ps = null;

	/**
	 * Convenience form that uses blank first and second indicators.
	 */
	private BibSubfieldTag521 doit(String[][] strings) 
		throws Exception
	{
		return doit(' ', ' ', strings);
	}

	/**
	 * Takes pairs of {code, data}, with the code taken from the first character of the first
	 * string. It builds the tag, punctuates it with punctuateMe, and returns the punctuated tag.
	 * It counts pairs with non-blank data because punctuateMe is expected to drop blank subfields;
	 * the final assertion checks that count.
	 */
	private BibSubfieldTag521 doit(char firstIndicator, char secondIndicator, String[][] strings) 
		throws Exception
	{
		List<Subfield> subfields = new ArrayList<Subfield>();
		int i = -1;
		
		int nonEmptySubfields = 0;
		for (i = 0; i < strings.length; i++)
		{
			Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
			subfields.add(subfield);
			
			// Data that is empty after trimming is left out of the count, so a pair like {"a", "
			// "} is expected to disappear.
			if (!StringHelper.isEmpty(subfield.getData().trim()))
				nonEmptySubfields++;
		}
		BibSubfieldTag521 tag = new BibSubfieldTag521(521, 0, 0, firstIndicator, secondIndicator, subfields);

		System.err.println("\nBefore:" + tag.asSubfieldDump());
		if (ps == null)
		{
			// FileHelper.getTmpDir() is concatenated directly with the file name, so it must
			// return a path that ends in a separator.
			ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir()+"Story_58584_Tag521_Examples_Part_XXX.txt"));
		}
		
		if (ps != null)
		{
			ps.println("\r\nBefore:" + tag.asSubfieldDump());
		}
		
		// The clone is taken before punctuating, so it keeps the original data for the comparison
		// below.
		BibSubfieldTag521 tag2 = (BibSubfieldTag521) tag.clone();

		tag.punctuateMe();

		System.err.println(" After:" + tag.asSubfieldDump());
		if (ps != null)
		{
			ps.println(" After:" + tag.asSubfieldDump());
			// Equal before and after means punctuateMe changed nothing for this input.
			if (tag2.equals(tag))
				ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");

		}
		if (tag2.equals(tag))
			System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");

		// For {"3","Photographs"},{"a","General public"} the count is 2, and the punctuated tag
		// must still have two subfields.
		assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields,
				tag.getSubfields().size());
		return tag;
	}

	/**
	 * Checks the data that getSubfieldData returns for a code; in the repeated-'a' cases this is
	 * expected to be the first occurrence.
	 */
	void assertEquals(String message, SubfieldTag tag, char code, String expectedData)
		throws Exception
	{
		assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
	}

	/**
	 * Checks a specific occurrence by zero-based index into getSubfields(code), for repeated
	 * codes.
	 */
	void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData)
		throws Exception
	{
		assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData,
				tag.getSubfields(code).get(occurence).getData());
	}

	/**
	 * @see com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521#punctuateMe()
	 */
	public void test521_Test_ChumpTaskFrom500Tag1b() throws Exception
	{
		// A period after a closing quote is removed when the quoted text already ends with a
		// period, so the result ends at the quote.
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{ "a", "\"First published 953.\"."}
		});

		assertEquals("bad match", tag, 'a', "\"First published 953.\"");
	}

	/**
	 * No assertion: the test passes if punctuateMe handles an empty subfield list without
	 * throwing.
	 */
	public void test521_Punct_NoSubfields() throws Exception
	{
		List<Subfield> subfields = new ArrayList<Subfield>();
		BibSubfieldTag521 tag = new BibSubfieldTag521(521, 0, 0, '1', ' ', subfields);
		tag.punctuateMe();
	}

	/**
	 * Punctuates a tag with an AddStringToLastSubfield that has no objectors.
	 * @throws Exception
	 */
	public void test521_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception
	{
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add(new Subfield('a',"This is a note"));
		subfields.add(new Subfield('g',"this is additional information"));
		BibSubfieldTag521 tag = new BibSubfieldTag521(521, 0, 0, '1', ' ', subfields);

		// empty array indicates no objectors...
		AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[0]);
		// No assertion: passes if punctuate completes without throwing when there are no
		// objectors.
		punct.punctuate(tag);
	}

	public void test521_TestCaseChumpTask1a() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{ "3", "Photographs"},
			{ "a", "General public"},
		});

		assertEquals("bad match", tag, '3', "Photographs");
		assertEquals("bad match", tag, 'a', "General public.");
	}

	/**
	 * Non-final '3' subfields lose a trailing period; only the last subfield ends in a period.
	 */
	public void test521_TestCaseChumpTask1b() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{ "3", "Photographs."},
			{ "a", "General public"},
		});
		assertEquals("bad match", tag, '3', "Photographs");
		assertEquals("bad match", tag, 'a', "General public.");
	}

	/**
	 * A trailing comma on the '3' subfield is stripped the same way.
	 */
	public void test521_TestCaseChumpTask1c() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{ "3", "Photographs,", },
			{ "a", "General public", },
		});
		assertEquals("bad match", tag, '3', "Photographs");
		assertEquals("bad match", tag, 'a', "General public.");
	}

	/**
	 * Data that already ends in a period is not given a second one.
	 */
	public void test521_TestCaseMARC1() throws Exception
	{
		BibSubfieldTag521 tag = doit('0', ' ', new String[][]
		{
			{"a", "3.1."},
		});
		assertEquals("bad match", tag, 'a', "3.1.");
	}

	/**
	 * Data ending in a digit gets a period added, such as "008-012" becoming "008-012.".
	 */
	public void test521_TestCaseMARC2() throws Exception
	{
		BibSubfieldTag521 tag = doit('1', ' ', new String[][]
		{
			{"a", "008-012"},
		});
		assertEquals("bad match", tag, 'a', "008-012.");
	}

	public void test521_TestCaseMARC3() throws Exception
	{
		BibSubfieldTag521 tag = doit('1', ' ', new String[][]
		{
			{"a", "7-10"},
		});
		assertEquals("bad match", tag, 'a', "7-10.");
	}

	public void test521_TestCaseMARC4() throws Exception
	{
		BibSubfieldTag521 tag = doit('2', ' ', new String[][]
		{
			{"a", "7 & up"},
		});
		assertEquals("bad match", tag, 'a', "7 & up.");
	}

	/**
	 * When repeated 'a' subfields are followed by a 'b', the 'a' values stay as they are and only
	 * the last subfield, 'b', gets the period.
	 */
	public void test521_TestCaseMARC5() throws Exception
	{
		BibSubfieldTag521 tag = doit('3', ' ', new String[][]
		{
			{"a", "Vision impaired"},
			{"a", "fine motor skills impaired"},
			{"a", "audio learner"},
			{"b", "LENOCA"},
		});
		assertEquals("bad match", tag, 'a', "Vision impaired");
		assertEquals("bad match", tag, 1, 'a', "fine motor skills impaired");
		assertEquals("bad match", tag, 2, 'a', "audio learner");
		assertEquals("bad match", tag, 'b', "LENOCA.");
	}

	public void test521_TestCaseMARC6() throws Exception
	{
		BibSubfieldTag521 tag = doit('4', ' ', new String[][]
		{
			{"a", "Highly motivated"},
			{"a", "high interest"},
			{"b", "LENOCA"},
		});
		assertEquals("bad match", tag, 'a', "Highly motivated");
		assertEquals("bad match", tag, 1, 'a', "high interest");
		assertEquals("bad match", tag, 'b', "LENOCA.");
	}

	/**
	 * Commas inside the text are untouched; only the end of the last subfield changes.
	 */
	public void test521_TestCaseMARC7() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"a", "Program designed for geographers, planners, geologists, " +
			"meteorologists and others who have a professional " +
			"interest in analyzing spatial data"},
		});
		assertEquals("bad match", tag, 'a', "Program designed for geographers, planners, " +
			"geologists, meteorologists and others who have a professional " +
			"interest in analyzing spatial data.");
	}

	public void test521_TestCaseMARC8() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"a", "Clinical students, postgraduate house officers"},
		});
		assertEquals("bad match", tag, 'a', "Clinical students, postgraduate house officers.");
	}

	/**
	 * Data ending in an abbreviation with a period keeps that single period.
	 */
	public void test521_TestCaseMARC9() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"a", "Lawrence Livermore Laboratory, G-Division, Physics Dept."},
		});
		assertEquals("bad match", tag, 'a', "Lawrence Livermore Laboratory, G-Division, Physics Dept.");
	}

	/**
	 * A period inside closing quotes counts as terminal, so nothing is appended after the quote.
	 */
	public void test521_TestCaseMARC10() throws Exception
	{
		BibSubfieldTag521 tag = doit('8', ' ', new String[][]
		{
			{"a", "\"Roman Catholics.\""},
		});
		assertEquals("bad match", tag, 'a', "\"Roman Catholics.\"");
	}

	public void test521_TestCaseMARC11() throws Exception
	{
		BibSubfieldTag521 tag = doit('2', ' ', new String[][]
		{
			{"a", "9-12"},
		});
		assertEquals("bad match", tag, 'a', "9-12.");
	}

	public void test521_TestCaseMARC12() throws Exception
	{
		BibSubfieldTag521 tag = doit('4', ' ', new String[][]
		{
			{"a", "Moderately motivated"},
		});
		assertEquals("bad match", tag, 'a', "Moderately motivated.");
	}

	public void test521_TestCaseMARC13() throws Exception
	{
		BibSubfieldTag521 tag = doit('8', ' ', new String[][]
		{
			{"a", "For remedial reading programs"},
		});
		assertEquals("bad match", tag, 'a', "For remedial reading programs.");
	}

	public void test521_TestCaseMARC14() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"a", "Junior high school through college students and adults"},
		});
		assertEquals("bad match", tag, 'a', "Junior high school through college students and adults.");
	}

	public void test521_TestCaseMARC15() throws Exception
	{
		BibSubfieldTag521 tag = doit('8', ' ', new String[][]
		{
			{"a", "MPAA rating: R"},
		});
		assertEquals("bad match", tag, 'a', "MPAA rating: R.");
	}

	public void test521_TestCaseMARC16() throws Exception
	{
		BibSubfieldTag521 tag = doit('1', ' ', new String[][]
		{
			{"a", "009-012"},
		});
		assertEquals("bad match", tag, 'a', "009-012.");
	}

	public void test521_TestCaseMARC17() throws Exception
	{
		BibSubfieldTag521 tag = doit('0', ' ', new String[][]
		{
			{"a", "5"},
		});
		assertEquals("bad match", tag, 'a', "5.");
	}

	public void test521_TestCaseMARC18() throws Exception
	{
		BibSubfieldTag521 tag = doit('3', ' ', new String[][]
		{
			{"a", "Tactile learner"},
			{"a", "discalculia"},
			{"b", "Center for Disabilities"},
		});
		assertEquals("bad match", tag, 'a', "Tactile learner");
		assertEquals("bad match", tag, 1, 'a', "discalculia");
		assertEquals("bad match", tag, 'b', "Center for Disabilities.");
	}

	/**
	 * Here an 'a' that is not last keeps its period, unlike the '3' cases above, and the last 'b'
	 * already ending in a period is unchanged.
	 */
	public void test521_TestCaseMARC19() throws Exception
	{
		BibSubfieldTag521 tag = doit('2', ' ', new String[][]
		{
			{"a", "K-3."},
			{"b", "Lanvalix Library Book Co."},
		});
		assertEquals("bad match", tag, 'a', "K-3.");
		assertEquals("bad match", tag, 'b', "Lanvalix Library Book Co.");
	}

	public void test521_TestCaseMARC20() throws Exception
	{
		BibSubfieldTag521 tag = doit('3', ' ', new String[][]
		{
			{"a", "Visually impaired"},
			{"b", "LENOCA"},
		});
		assertEquals("bad match", tag, 'a', "Visually impaired");
		assertEquals("bad match", tag, 'b', "LENOCA.");
	}

	public void test521_TestCaseMARC21() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"3", "Photographs"},
			{"a", "General public"},
		});
		assertEquals("bad match", tag, '3', "Photographs");
		assertEquals("bad match", tag, 'a', "General public.");
	}

	public void test521_TestCaseMARC22() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"3", "Films"},
			{"a", "Trainees"},
		});
		assertEquals("bad match", tag, '3', "Films");
		assertEquals("bad match", tag, 'a', "Trainees.");
	}

	public void test521_TestCaseMARC23() throws Exception
	{
		BibSubfieldTag521 tag = doit('3', ' ', new String[][]
		{
			{"3", "Puzzles"},
			{"a", "Tactile learner"},
		});
		assertEquals("bad match", tag, '3', "Puzzles");
		assertEquals("bad match", tag, 'a', "Tactile learner.");
	}

	public void test521_TestCaseMARC24() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"3", "Annual reports"},
			{"a", "Congressional oversight committee"},
		});
		assertEquals("bad match", tag, '3', "Annual reports");
		assertEquals("bad match", tag, 'a', "Congressional oversight committee.");
	}

	/**
	 * An initialism ending in a period already counts as terminal punctuation.
	 */
	public void test521_TestCaseMARC25() throws Exception
	{
		BibSubfieldTag521 tag = doit(new String[][]
		{
			{"3", "Daily Intelligence Summary"},
			{"a", "President of the United States, F.E.O."},
		});
		assertEquals("bad match", tag, '3', "Daily Intelligence Summary");
		assertEquals("bad match", tag, 'a', "President of the United States, F.E.O.");
	}
	
	/**
	 * Sets up logging with the log4j configurator first, then runs this class by name through the
	 * test runner.
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { BibSubfieldTag521Test.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}
	
	/**
	 * Builds the suite JUnit runs, reading the test_type system property.
	 */
	public static Test suite()
	{

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		if (testType == null && newSuite != null && newSuite.countTestCases() >= 1)
		{
			return newSuite;
		}
		else
		{	
			// Test selection is left to getSpecificTestMethods, called with this class.
			return getSpecificTestMethods(BibSubfieldTag521Test.class);
		}
	}	
}
