/*
 * Unit tests for AuthorityMarc, written against JUnit 3 through DestinyTestCase, that check how
 * authority records choose tracing and authorized tags, read cross-reference flags from the 008,
 * copy themselves, track the dirty flag, merge and deduplicate tags, import binary records and
 * validate them. Each test builds its own records, either in memory through
 * UtilTestSetup.createAuthorityMarc and the createFixedTag/createSubfieldTag factories, or from
 * binary files under REMOTE_DATA read with DestinyFileHelper and FileHelper. No state is shared
 * between tests, so they can run in any order. suite() decides which tests run, and by default it
 * runs only testIsDirty.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The class is final and every test method is public, takes no arguments and starts with "test",
 * so the JUnit 3 runner finds the tests by reflection and by name.
 */
public final class AuthorityMarcTest extends DestinyTestCase {
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Classpath-relative folder that the import tests join with a file name;
	 * DestinyFileHelper.locateResource turns the result into a file path that is then read as raw
	 * bytes.
	 */
	public static final String REMOTE_DATA = 
		"com/lanvalix/fsc/destiny/util/marc/data/";
	
	public AuthorityMarcTest(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		// Only delegates to the base class, because each test creates its own AuthorityMarc and
		// needs no shared fixture.
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * For getTracingTags(2) the following tags qualify:
	 * 
	 * 		400, 410, 411, 430, 448, 450, 451, 455,
	 * 		500, 510, 511, 530, 548, 550, 551, 555
	 * 
	 * Any other tag gives an empty list from getTracingTags(2), and the
	 * qualifying tags are not returned by getTracingTags(3) or
	 * getTracingTags(4). Without an 008 tag no tracing tags are found.
	 *  
	 * @throws Exception
	 */
	public void testGetTracingTags() throws Exception {
		// this 008 value says it has "see also" references but does not have
		// any $w in its data! These should still be tracing tags!
		final String TAG_008 = "800208n| acannabb|          |a aaa";
		// The good tags are the 4xx and 5xx tags ending in 00, 10, 11, 30, 48, 50, 51 and 55; the
		// bad tags are their near neighbours, such as 405, 412 and 505, plus unrelated tags down
		// to the control tag 8.
		final int[] GOOD_TAGS = {400,410,411,430,448,450,451,455,500,510,511,530,548,550,551,555};
		final int[] BAD_TAGS = {405,412,420,505,512,440,490,590,600,245,8};
		AuthorityMarc marc = new AuthorityMarc();
		List tags;
		
		// test for an empty marc
		tags = marc.getTracingTags(2);
		assertNotNull(tags);
		assertEquals(0,tags.size());
		tags = marc.getTracingTags(3);
		assertNotNull(tags);
		assertEquals(0,tags.size());
		tags = marc.getTracingTags(4);
		assertNotNull(tags);
		assertEquals(0,tags.size());		

		String[][] subfields = {
				{"100", "a", "Armstrong, Louis"},
				{"400", "a", "Armstrong, Lewis"}
		};
		// Each row is {tag, subfield code, data}. The record has a qualifying 400 but no 008, so
		// the check below shows that the 008 is a precondition for tracing tags, not only the tag
		// number.
		marc = UtilTestSetup.createAuthorityMarc(subfields);
		
		// test for a MARC with no 008 tag
		tags = marc.getTracingTags(2);
		assertNotNull(tags);
		assertEquals("Should not find any tracing tags if the Authority Marc has no 008 tag",
				0,
				tags.size());
		
		// For each good tag the 008 holds "abb" at positions 14 to 16, which turns on main entries
		// only, so the same 4xx/5xx tag must appear for type 2 and must be absent for types 3 and
		// 4.
		for(int index = 0; index < GOOD_TAGS.length; index++){
			subfields = new String[][] {
					{"100", "a", "Armstrong, Louis"},
					{Integer.toString(GOOD_TAGS[index]),"a", "Armstrong, Lewis"}
			};
			marc = UtilTestSetup.createAuthorityMarc(subfields);
			// The 008 is added as a fixed tag after the helper builds the subfield tags; the
			// helper rows here carry only subfield data.
			marc.addTag(marc.createFixedTag(8, TAG_008));
			tags = marc.getTracingTags(2);
			assertNotNull(tags);
			assertEquals(1,tags.size());
			SubfieldTag tag1 = (SubfieldTag) tags.get(0);
			assertNotNull("Expected the " + GOOD_TAGS[index] + " tag",
					tag1);
			assertEquals("Tag Number",
					GOOD_TAGS[index],
					tag1.getTagNumber());
			// The displayable form keeps the raw $a text, while the sortable form is upper-cased
			// with the comma dropped, so "…, Lewis" becomes "… LEWIS".
			assertEquals("Armstrong, Lewis",
					tag1.getDisplayable());
			assertEquals("ARMSTRONG LEWIS",
					tag1.getSortable());
			// now get the tracing tags for tag type 3
			tags = marc.getTracingTags(3);
			assertNotNull(tags);
			assertEquals(0,
					tags.size());
			// now get the tracing tags for tag type 4
			tags = marc.getTracingTags(4);
			assertNotNull(tags);
			assertEquals(0,
					tags.size());
		}
		
		// With the same 008, which allows main entries, a tag outside the list still gives
		// nothing, so the tag number alone rules these out.
		for(int index = 0; index < BAD_TAGS.length; index++) {
			subfields = new String[][] {
					{"100", "a", "Armstrong, Louis"},
					{Integer.toString(BAD_TAGS[index]),"a", "Armstrong, Lewis"}
			};
			marc = UtilTestSetup.createAuthorityMarc(subfields);
			marc.addTag(marc.createFixedTag(8, TAG_008));
			tags = marc.getTracingTags(2);
			assertNotNull(tags);
			assertEquals(0,
					tags.size());
		}
	}

	/*
	 * A 400 whose $w has 'a' in position 3 is not returned as a tracing tag;
	 * only the following 410 is.
	 */
	public void testEntryTypeInWSubfieldPosition3() throws Exception {
		// This 008 value is required for subfield W to be in play!
		final String TAG_008_ALLOW_ALL = "800208n| acannaaa|          |a aaa";
		
		// The 008 "aaa" allows every entry type, so the only thing that can drop the 400 is its
		// own $w.
		String[][] subfields = null;
		AuthorityMarc marc = null;
		List tags = null;
		AuthoritySubfieldTag tag = null;
		
		// A row whose tag is null adds its subfield to the tag from the row before it, so "nnna"
		// is the $w of the 400. Its position 1 is 'n', which under an all-allowing 008 would keep
		// the tag (see row 0 of EXPECTED_RESULTS_ALL), so the 'a' at position 3 is what excludes
		// it.
		subfields = new String [][] {
				{"100","a","Pemberly, Alan"},
				{"400","a","Pemberlee, Alan"},
				{null, "w", "nnna"},
				{"410","a","Pemberli, Alan"}
		};
		
		marc = UtilTestSetup.createAuthorityMarc(subfields);
		marc.addTag(marc.createFixedTag(8,
				TAG_008_ALLOW_ALL));
		tags = marc.getTracingTags(2);
		assertNotNull(tags);
		assertEquals(1,tags.size());
		// The cast is safe for the test because tags built from authority records are
		// AuthoritySubfieldTag instances; the size check above proves exactly one survived.
		tag = (AuthoritySubfieldTag) tags.get(0);
		
		assertNotNull("Expected the 410 tag",
				tag);
		assertEquals("Tag Number",
				410,
				tag.getTagNumber());
		assertEquals("Pemberli, Alan",
				tag.getDisplayable());
	}
	
	/*
	 * Position 1 of $w selects the entry types (main, subject, series) a
	 * tracing tag applies to. When it selects none ('n', 'h' or missing),
	 * the 008 settings decide.
	 *  
	 * @throws Exception
	 */
	public void testEntryTypeInWSubfieldPosition1() throws Exception {

		// This 008 value as well as the next is required for subfield W to
		// be in play
		final String TAG_008_ALLOW_NONE = "800208n| acannbbb|          |a aaa";
		final String TAG_008_ALLOW_ALL = "800208n| acannaaa|          |a aaa";
		// Row i of both result tables matches SUBFIELD_W[i]. Position 1 runs through 'n' and 'a'
		// to 'h', and the last value "n" is one character long, so it has no position 1 at all.
		final String[] SUBFIELD_W = { "nnnn", "nann", "nbnn", "ncnn", "ndnn", "nenn", "nfnn", "ngnn", "nhnn", "n"};
		
		// declare these guys above so i don't end up screwing up responding
		// to the tests
		final int TAG_MAIN_ENTRY = 2;
		final int TAG_SUBJECT_ENTRY = 3;
		final int TAG_SERIES_ENTRY = 4;
		// columns: main entry, subject entry, series entry
		final int[][] EXPECTED_RESULTS_NONE = {
				{ 0, 0, 0 },
				{ 1, 0, 0 },
				{ 0, 1, 0 },
				{ 0, 0, 1 },
				{ 1, 1, 0 },
				{ 1, 0, 1 },
				{ 0, 1, 1 },
				{ 1, 1, 1 },
				{ 0, 0, 0 },
				{ 0, 0, 0 }
		};
		// This table differs from EXPECTED_RESULTS_NONE only in rows 0, 8 and 9, where position 1
		// is 'n', 'h' or missing. For example, "ncnn" (row 3) gives series only under both 008
		// values, so a $w that names entry types wins even over an 008 that allows all of them.
		final int[][] EXPECTED_RESULTS_ALL = {
				{ 1, 1, 1 },	// 0
				{ 1, 0, 0 },	// 1
				{ 0, 1, 0 },	// 2
				{ 0, 0, 1 },	// 3
				{ 1, 1, 0 },	// 4
				{ 1, 0, 1 },	// 5
				{ 0, 1, 1 },	// 6
				{ 1, 1, 1 },	// 7
				{ 1, 1, 1 },	// 8
				{ 1, 1, 1 }		// 9
		};
		
		String[][] subfields = null;
		AuthorityMarc marc = null;
		List tags = null;
		
		// POSITION 1 - Main Entry/Subject Entry/Series Entry

		// run all the tests for positional value 'b' - only the entry types
		// selected by $w position 1 should be found
		for(int i = 0; i < SUBFIELD_W.length; i++) {
			// The same 100/400/$w record is rebuilt for each $w value so that no result carries
			// over between iterations; only the 008 differs between the two loops.
			subfields = new String[][] {
					{"100", "a", "Dravik, Simon"},
					{"400", "a", "Dravic, Simon"},
					{null, "w", SUBFIELD_W[i]}
			};
			
			marc = UtilTestSetup.createAuthorityMarc(subfields);
			marc.addTag(marc.createFixedTag(8, TAG_008_ALLOW_NONE));

			// The three calls ask the same record about each entry type in turn, and each result
			// size must be 0 or 1 because the record has a single 400.
			tags = marc.getTracingTags(TAG_MAIN_ENTRY);
			assertNotNull(tags);
			assertEquals("Main Entry line " + i,
					EXPECTED_RESULTS_NONE[i][0],
					tags.size());
			
			tags = marc.getTracingTags(TAG_SUBJECT_ENTRY);
			assertNotNull(tags);
			assertEquals("Subject Entry line " + i,
					EXPECTED_RESULTS_NONE[i][1],
					tags.size());

			tags = marc.getTracingTags(TAG_SERIES_ENTRY);
			assertNotNull(tags);
			assertEquals("Series Entry line " + i,
					EXPECTED_RESULTS_NONE[i][2],
					tags.size());
		}
		
		// run all the tests for positional value 'a' - everything except the
		// empty set should succeed where cross referencing is supported
		for(int i = 0; i < SUBFIELD_W.length; i++) {
			subfields = new String[][] {
					{"100", "a", "Dravik, Simon"},
					{"400", "a", "Dravic, Simon"},
					{null, "w", SUBFIELD_W[i]}
			};
			
			marc = UtilTestSetup.createAuthorityMarc(subfields);
			marc.addTag(marc.createFixedTag(8, TAG_008_ALLOW_ALL));

			tags = marc.getTracingTags(TAG_MAIN_ENTRY);
			assertNotNull(tags);
			assertEquals("Main Entry line " + i,
					EXPECTED_RESULTS_ALL[i][0],
					tags.size());
			
			tags = marc.getTracingTags(TAG_SUBJECT_ENTRY);
			assertNotNull(tags);
			assertEquals("Subject Entry line " + i,
					EXPECTED_RESULTS_ALL[i][1],
					tags.size());

			tags = marc.getTracingTags(TAG_SERIES_ENTRY);
			assertNotNull(tags);
			assertEquals("Series Entry line " + i,
					EXPECTED_RESULTS_ALL[i][2],
					tags.size());
		}
	}
	/**
	 * Checks the main, subject and series entry cross reference flags read
	 * from positions 14 to 16 of the 008 tag. A too short 008 or unknown
	 * values give no cross references.
	 *  
	 * @throws Exception
	 */
	public void testEntryTypesIn008() throws Exception {
		// Positions 14, 15 and 16 of the 008 hold the main, subject and series flags: 'a' reads as
		// true, and 'b' or any other character reads as false. Row 5 is only seven characters
		// long, so those positions do not exist and all three flags are false instead of an error.
		final String[] TAG_008 = {
				/*0*/ "800208n| acannaaa|          |a aaa", 
				/*1*/ "800208n| acannbbb|          |a aaa",
				/*2*/ "800208n| acannabb|          |a aaa", 
				/*3*/ "800208n| acannaba|          |a aaa",
				/*4*/ "800208n| acannbab|          |a aaa", 
				/*5*/ "800208n", 
				/*6*/ "800208n| acanncd?|          |a aaa"
		};
		final boolean[][] EXPECTED_RESULTS = {
				{ true,  true,  true, },	// 0
				{ false, false, false, },	// 1
				{ true,  false, false, },	// 2
				{ true,  false, true, },	// 3
				{ false, true,  false, },	// 4
				{ false, false, false, },	// 5
				{ false, false, false, }	// 6
		};
		
		for(int index = 0; index < TAG_008.length; index++) {
			// Each row gets a fresh record holding only the 008, which shows that the three flags
			// depend on the 008 alone and not on any 1xx or 4xx tag.
			AuthorityMarc marc = new AuthorityMarc();
			marc.addTag(marc.createFixedTag(8, TAG_008[index]));
			assertEquals("Main Entry Cross Reference",
					EXPECTED_RESULTS[index][0],
					marc.isMainEntryCrossReference());
			assertEquals("Subject Entry Cross Reference",
					EXPECTED_RESULTS[index][1],
					marc.isSubjectEntryCrossReference());
			assertEquals("Series Entry Cross Reference",
					EXPECTED_RESULTS[index][2],
					marc.isSeriesEntryCrossReference());

		}
	}
	
	/**
	 * The authorized tag is the record's heading tag, found among 100 to 155 and the subdivision
	 * range 180 to 185. The subclass that comes back depends on the tag number, and subdivision
	 * tags carry no sortable value.
	 */
	public void testGetAuthorizedTag() throws Exception {
		final int[] GOOD_TAGS = {
				100, 110, 111, 130, 148, 150, 151, 155, 180, 181, 182, 185 };
		final int[] BAD_TAGS = { 101, 102, 450, 8, 199 };
		AuthorityMarc marc = new AuthorityMarc();
		AuthoritySubfieldTag tag;
		
		// verification for an empty MARC
		tag = marc.getAuthorizedTag();
		assertNull("Empty MARC should give us a null Authorized tag",
				tag);
		
		// Each record also holds a 400, so the lookup has to skip tracing tags and pick the
		// heading.
		for (int index = 0; index < GOOD_TAGS.length; index++) {
			String[][] subfields = {
					{Integer.toString(GOOD_TAGS[index]), "a", "Armstrong, Louis"},
					{"400", "a", "Armstrong, Lewis"}
			};
			marc = UtilTestSetup.createAuthorityMarc(subfields);
			tag = marc.getAuthorizedTag();
			assertNotNull("Expected the good tag",
					tag);
			assertEquals("Tag Number",
					GOOD_TAGS[index],
					tag.getTagNumber());
			// A 100 comes back as the personal-name subclass and 180 to 185 as the subdivision
			// subclass, whose $a is not indexed, so getSortable() is null. Every other good tag
			// sorts as the upper-cased $a without its comma.
			if(tag.getTagNumber() == 100) {
				assertTrue(tag instanceof AuthoritySubfieldTagPersonalName);
			} else if(tag.getTagNumber() >= 180 && tag.getTagNumber() <= 185){
				assertTrue(tag instanceof AuthoritySubfieldTagSubdivision);
				assertNull("Subfield a is not indexed",
						tag.getSortable());
			} else {
				assertEquals("ARMSTRONG LOUIS",
						tag.getSortable());
			}
			assertEquals("Armstrong, Louis",
					tag.getDisplayable());
		}
		
		// Tags such as 101, 102 and 199 lie inside the 1xx block but are not heading tags, so a
		// record whose only candidate is one of them has no authorized tag, even though it has a
		// 400.
		for (int index = 0; index < BAD_TAGS.length; index++) {
			String[][] subfields = {
					{Integer.toString(BAD_TAGS[index]), "a", "Armstrong, Louis"},
					{"400", "a", "Armstrong, Lewis"},
			};

			marc = UtilTestSetup.createAuthorityMarc(subfields);
			tag = marc.getAuthorizedTag();
			assertNull(tag);
		}
	}

	/**
	 * Works like getAuthorizedTag but leaves out the subdivision tags 180 to 185, so every tag it
	 * does return has a non-null sortable value.
	 */
	public void testGetAuthorizedTagForHeadings() throws Exception {
		final int[] GOOD_TAGS = {100, 110, 111, 130, 148, 150, 151, 155 };
		final int[] BAD_TAGS = {101, 180, 181, 182, 185, 199 };
		AuthorityMarc marc = new AuthorityMarc();
		AuthoritySubfieldTag tag;
		
		// verification for an empty MARC
		tag = marc.getAuthorizedTagForHeadings();
		assertNull("Empty MARC should give us a null Authorized",
				tag);
		
		for (int index = 0; index < GOOD_TAGS.length; index++) {
			String[][] subfields = {
					{Integer.toString(GOOD_TAGS[index]), "a", "Armstrong, Louis"},
					{"400", "a", "Armstrong, Lewis"}
			};
			marc = UtilTestSetup.createAuthorityMarc(subfields);
			tag = marc.getAuthorizedTagForHeadings();
			assertNotNull("Expected the " + GOOD_TAGS[index] + " tag",
					tag);
			assertEquals("Tag Number",
					GOOD_TAGS[index],
					tag.getTagNumber());
			assertEquals("Armstrong, Louis",
					tag.getDisplayable());
			assertEquals("ARMSTRONG LOUIS",
					tag.getSortable());
		}
		for (int index = 0; index < BAD_TAGS.length; index++) {
			String[][] subfields = {
					{Integer.toString(BAD_TAGS[index]), "a", "Armstrong, Louis"},
					{"400", "a", "Armstrong, Lewis"},
			};
			marc = UtilTestSetup.createAuthorityMarc(subfields);
			tag = marc.getAuthorizedTagForHeadings();
			assertNull("Should not have found authorized tag for heading",
					tag);
		}
	}

	public void testCopyMarc() throws Exception {
		AuthorityMarc marc1 = new AuthorityMarc();
		// The record mixes a fixed 005, subfield tags and a 300 with an empty $a, so the copy is
		// checked for both tag kinds and for empty data.
		marc1.addTag(marc1.createFixedTag(5, "20021212121212.0"));
		marc1.addTag(marc1.createSubfieldTag(245, '0', '0', new Subfield('a', "My title")));
		marc1.addTag(marc1.createSubfieldTag(300, ' ', ' ', new Subfield('a', "")));
		marc1.addTag(marc1.createSubfieldTag(500, ' ', ' ', new Subfield('a', "My name is")));
		
		// The toString comparison is made before any change, and each later change goes to marc1
		// only, so a value that still matches in marc2 proves the copy holds its own tags,
		// subfields and fixed data.
		AuthorityMarc marc2 = marc1.copyAuthorityMarc();
		assertEquals("Both MARC objects should be equal",
				marc1.toString(),
				marc2.toString());
		marc1.deleteTag(300);
		assertNotNull("300 tag should still exist in cloned MARC object",
				marc2.getTag(300));
		assertNull("300 tag should NOT exist in original MARC object",
				marc1.getTag(300));

		SubfieldTag tag4 = (SubfieldTag)marc1.getTag(500);
		Subfield s = tag4.getSubfield('a');
		s.setData("Your name is");
		// The changed subfield is written back through updateSubfield and then updateTag; the
		// first assert below checks that this path really changed the original.
		tag4.updateSubfield(s);
		marc1.updateTag(tag4);
		
		assertEquals("Original MARC",
				"Your name is",
				((SubfieldTag)marc1.getTag(500)).getSubfield('a').getData());
		assertEquals("Cloned MARC",
				"My name is",
				((SubfieldTag)marc2.getTag(500)).getSubfield('a').getData());
		
		FixedTag fTag = (FixedTag)marc1.getTag(5);
		fTag.setTagData("20021010101010.0");
		marc1.updateTag(fTag);
		assertEquals("Original MARC",
				"20021010101010.0",
				((FixedTag)marc1.getTag(5)).getTagData());
		assertEquals("Cloned MARC",
				"20021212121212.0",
				((FixedTag)marc2.getTag(5)).getTagData());
		
	}

	/**
	 * A new record starts with no tags; the leader is not counted by size().
	 */
	public void testConstructMarc() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		assertEquals("The AuthorityMarc size should have been empty",
				0L,
				marc.size());
	}

	public void testAuthorityForBibMarc() throws Exception {
		// Raw bytes of a whole record passed to initialize(), which parses them and returns a
		// status code instead of throwing.
		byte[] data = { 48, 48, 48, 54, 53, 110, 32, 32, 32, 32, 50, 50, 48, 
				48, 48, 52, 57, 32, 97, 32, 52, 53, 48, 48, 50, 52, 53, 48, 48,
				48, 55, 48, 48, 48, 48, 48, 51, 48, 48, 48, 48, 48, 55, 48, 48,
				48, 48, 55, 30, 49, 52, 31, 97, 69, 100, 30, 49, 51, 31, 97, 
				69, 100, 30, 30, 29 };
		
		AuthorityMarc marc = new AuthorityMarc();
		// The assert's message calls 9 the code for no title; the same code 9 comes back in
		// testBadLeaderAppearsToBeBibMarc.
		assertEquals("Expected code for no title",
				9,
				marc.initialize(data));
	}
	
	/**
	 * Checks which AuthorityMarc methods change the dirty state of the marc.
	 * 
	 * The count of declared methods in AuthorityMarc guards this test: a new
	 * method may also edit the dirty state, so this test has to be kept up
	 * to date with it.
	 * 
	 * @throws Exception
	 */
	public void testIsDirty() throws Exception{
		AuthorityMarc marc = new AuthorityMarc();
		assertTrue("New marc should be clean",!marc.isDirty());
		// The constructor that takes an XML string with a leader attribute must also start clean,
		// so parsing does not count as an edit.
		marc = new AuthorityMarc("<marc leader=\"01267nam  2200349 a 4500\"></marc>");
		assertTrue("New marc should be clean",!marc.isDirty());
		
		SubfieldTag tagLccn = marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "12-1234"));
		marc.addTag(tagLccn);
		assertTrue("addTag",marc.isDirty());
		// After each mutating call the flag is reset with setDirty(false), so each later assertion
		// checks that one call on its own.
		marc.setDirty(false);
		assertTrue("setDirty", !marc.isDirty());
		
		// The 010 already holds this exact $a, yet addEditSubfieldTag still marks the record
		// dirty; the flag records the call, not a change in the data.
		marc.addEditSubfieldTag(10, new Character(' '), new Character(' '), 'a', "12-1234");
		assertTrue("addEditSubfieldTag",marc.isDirty());
		marc.setDirty(false);
		
		marc.deleteTag(10);
		assertTrue("deleteTag",marc.isDirty());
		
		FixedTag tag1 = marc.createFixedTag(1,"ABC");
		marc.addTag(tag1);
		marc.setDirty(false);
		// deleteTag is checked in both forms, by tag number above and by tag object here, and then
		// deleteTagByID by the tag's id field.
		marc.deleteTag(marc.getTag(1));
		assertTrue("deleteTag",marc.isDirty());
		
		tag1 = marc.createFixedTag(1,"ABC");
		marc.addTag(tag1);
		marc.setDirty(false);
		marc.deleteTagByID(marc.getTag(1).tagID);
		assertTrue("deleteTagByID",marc.isDirty());
		marc.setDirty(false);
		
		AuthorityMarc junkMarc = new AuthorityMarc();
		// Merging an empty record adds nothing but still marks the record dirty.
		marc.merge(junkMarc);
		assertTrue("merge",marc.isDirty());
		marc.setDirty(false);
		
		// An empty array deletes nothing, yet the record still becomes dirty.
		marc.deleteTags(new int[0]);
		assertTrue("deleteTags",marc.isDirty());
		marc.setDirty(false);
		
		marc.setLeader("00000nam a         4500 ");
		assertTrue("setLeader",marc.isDirty());
		marc.setDirty(false);
		
		// validate and getExpectedLeader6Char must leave the flag clear.
		marc.validate(new ArrayList<String>());
		assertTrue(!marc.isDirty());
		marc.setDirty(false);
		
		marc.getExpectedLeader6Char();
		assertTrue(!marc.isDirty());
		
		// The 130 has second indicator '0' while its $a starts with "The ", so fixLeadingArticles
		// has an indicator to change, and that change makes the record dirty.
		SubfieldTag tag130 = marc.createSubfieldTag(130, ' ', '0', new Subfield('a', "The red barn"));
		marc.addTag(tag130);
		marc.setDirty(false);
		marc.fixLeadingArticles();
		assertTrue(marc.isDirty());
		
		// getDeclaredMethods counts every method declared in AuthorityMarc, private and
		// compiler-generated ones included, so adding or removing any method breaks this assertion
		// until the count of 27 is updated.
		assertEquals("New method detected this test may be affected",27,AuthorityMarc.class.getDeclaredMethods().length);
	}
	
	/**
	 * Test the basic merge abilities of AuthorityMarc
	 * 1 - Demonstrate lccn or other existing tags will be added/replaced
	 * 2 - Demonstrate that existing 1xx,4xx tags will persist
	 * 3 - Demonstrate that new 1xx/4xx tags will be added that don't already exist
	 *
	 * @throws Exception
	 */
	public void testAuthorityBasicMerge() throws Exception {
		
		AuthorityMarc marc = new AuthorityMarc();
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Title")));

		AuthorityMarc marcNew = new AuthorityMarc();
		marcNew.addTag(marcNew.createSubfieldTag(10, ' ', ' ', new Subfield('a', "lccn")));
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Another Title")));
		
		// Merge result: the identical 100 is not repeated, the 400 "Another Title" is added beside
		// the existing 400 "Title", and the 010 is new, giving 1 + 2 + 1 = 4 tags.
		marc.merge(marcNew);
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals(2, marc.getAllTags(400).size() );
		assertEquals(1, marc.getAllTags(10).size() );
		assertEquals(4, marc.getAllTags().size() );
	}

	/**
	 * Test the basic merge abilities of AuthorityMarc
	 * A new 400 carrying a $w is added next to an existing 400 with the
	 * same heading.
	 *
	 * @throws Exception
	 */
	public void testAuthorityBasicMergeWithSubfieldW() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Title")));

		AuthorityMarc marcNew = new AuthorityMarc();
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		// The incoming 400 has $w "hg" before the same $a "Title". It still ends up as a second
		// 400, so a tracing tag that differs only by a $w is not treated as a duplicate.
		ArrayList list = new ArrayList<Subfield>();
		list.add(new Subfield('w', "hg"));
		list.add(new Subfield('a', "Title"));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', list));

		marc.merge(marcNew);
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals(2, marc.getAllTags(400).size() );
	}
	
	/**
	 * Test the basic merge abilities of AuthorityMarc
	 * 1 - Demonstrate that dups wont be added
	 *
	 * @throws Exception
	 */
	public void testAuthorityBasicMergeDoesDuDupe() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		List subfieldList = new ArrayList<Subfield>();
		subfieldList.add(new Subfield('a', "Title"));
		subfieldList.add(new Subfield('d', "1992 -"));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		// The same subfieldList instance is passed to tags in both records, so the incoming 400
		// matches the existing one field for field.
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', subfieldList));

		AuthorityMarc marcNew = new AuthorityMarc();
		marcNew.addTag(marcNew.createSubfieldTag(10, ' ', ' ', new Subfield('a', "lccn")));
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', subfieldList));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Another Title")));
		
		// The matching $a/$d 400 is dropped as a duplicate and only "Another Title" is added: one
		// 100, two 400s and one 010, 4 tags in all.
		marc.merge(marcNew);
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals(2, marc.getAllTags(400).size() );
		assertEquals(1, marc.getAllTags(10).size() );
		assertEquals(4, marc.getAllTags().size() );
	}
	
	/**
	 * Test the basic merge abilities of AuthorityMarc
	 * 1 - Demonstrate that dups wont be added
	 *
	 * @throws Exception
	 */
	public void testAuthorityBasicMergeDoesDuDupeMultipleIdentialTags() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		List subfieldList = new ArrayList<Subfield>();		
		List subfieldList2 = new ArrayList<Subfield>();
		subfieldList.add(new Subfield('a', "Title"));
		subfieldList.add(new Subfield('d', "1992 -"));
		
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', subfieldList));

		AuthorityMarc marcNew = new AuthorityMarc();
		// The only difference from the existing 400 is the trailing ";" in $a. Both reduce to the
		// same sort key, so the merge treats them as duplicates and the record keeps one 400.
		subfieldList2.add(new Subfield('a', "Title;"));
		subfieldList2.add(new Subfield('d', "1992 -"));
		marcNew.addTag(marcNew.createSubfieldTag(10, ' ', ' ', new Subfield('a', "lccn")));
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', subfieldList2));
	
		marc.merge(marcNew);
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals("400 tags have same sort key - we shouldda dedupped em",1, marc.getAllTags(400).size() );
	}

	
	/**
	 * Test the basic merge abilities of AuthorityMarc
	 * 1 - Demonstrate that dups wont be added
	 *
	 * @throws Exception
	 */
	public void testAuthorityBasicMergeDoesDuDupeManyCopiesOnThis() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		List subfieldList = new ArrayList<Subfield>();		
		subfieldList.add(new Subfield('a', "Title"));
		subfieldList.add(new Subfield('d', "1992 -"));
		
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', subfieldList));
		// The record already holds the same 400 "Title" twice. The merge does not collapse these
		// existing copies; it only refuses incoming duplicates.
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Title")));

		AuthorityMarc marcNew = new AuthorityMarc();
		marcNew.addTag(marcNew.createSubfieldTag(10, ' ', ' ', new Subfield('a', "lccn")));
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', subfieldList));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Another Title")));
		marcNew.addTag(marcNew.createSubfieldTag(400, ' ', ' ', new Subfield('a', "Title")));
	
		// Of the three incoming 400s only "Another Title" is new, so the 400 count goes from 3 to
		// 4 and the total is 1 + 4 + 1 = 6.
		marc.merge(marcNew);
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals(4, marc.getAllTags(400).size() );
		assertEquals(1, marc.getAllTags(10).size() );
		assertEquals(6, marc.getAllTags().size() );
	}
	
	/**
	 * Test the basic merge abilities of AuthorityMarc
	 * 
	 * Non-repeatable tags such as 043, 066 and 788 that already exist are
	 * kept; the incoming copies are not added.
	 *
	 * @throws Exception
	 */
	public void testAuthorityBasicMerge788IsNonRepeatable() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		List subfieldList = new ArrayList<Subfield>();		
		subfieldList.add(new Subfield('a', "Title"));
		subfieldList.add(new Subfield('d', "1992 -"));
		
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', subfieldList));
		marc.addTag(marc.createSubfieldTag(43, ' ', ' ', new Subfield('a', "Sub 43")));
		marc.addTag(marc.createSubfieldTag(66, ' ', ' ', new Subfield('a', "Sub 66")));
		marc.addTag(marc.createSubfieldTag(788, ' ', ' ', new Subfield('a', "Sub 788")));

		AuthorityMarc marcNew = new AuthorityMarc();
		marcNew.addTag(marcNew.createSubfieldTag(10, ' ', ' ', new Subfield('a', "lccn")));
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marcNew.addTag(marcNew.createSubfieldTag(43, ' ', ' ', new Subfield('a', "Sub 43 2")));
		marcNew.addTag(marcNew.createSubfieldTag(66, ' ', ' ', new Subfield('a', "Sub 66 2")));
		marcNew.addTag(marcNew.createSubfieldTag(788, ' ', ' ', new Subfield('a', "Sub 788 Is Different")));
	
		// The 043, 066 and 788 already exist and are not repeatable, so their incoming versions
		// are dropped and the original values remain: 100, 400, 043, 066, 788 and the new 010 make
		// 6 tags.
		marc.merge(marcNew);
		assertEquals(6, marc.getAllTags().size() );
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals(1, marc.getAllTags(400).size() );
		assertEquals(1, marc.getAllTags(10).size() );
		
		assertEquals(1, marc.getAllTags(788).size() );
		assertEquals("Sub 788", marc.getTag(788).getDisplayable());
		
		assertEquals(1, marc.getAllTags(43).size() );
		assertEquals("Sub 43", marc.getTag(43).getDisplayable());
		
		assertEquals(1, marc.getAllTags(66).size() );
		assertEquals("Sub 66", marc.getTag(66).getDisplayable());
	}

	/**
	 * Test the basic merge abilities of AuthorityMarc
	 * 
	 * Non-repeatable tags such as 043, 066 and 788 that are missing from the
	 * record get added by the merge.
	 *
	 * @throws Exception
	 */
	public void testAuthorityBasicMerge788GetsAdded() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		List subfieldList = new ArrayList<Subfield>();		
		subfieldList.add(new Subfield('a', "Title"));
		subfieldList.add(new Subfield('d', "1992 -"));
		
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', subfieldList));

		AuthorityMarc marcNew = new AuthorityMarc();
		marcNew.addTag(marcNew.createSubfieldTag(10, ' ', ' ', new Subfield('a', "lccn")));
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marcNew.addTag(marcNew.createSubfieldTag(43, ' ', ' ', new Subfield('a', "Sub 43")));
		marcNew.addTag(marcNew.createSubfieldTag(66, ' ', ' ', new Subfield('a', "Sub 66")));
		marcNew.addTag(marcNew.createSubfieldTag(788, ' ', ' ', new Subfield('a', "Sub 788")));
	
		// Here the non-repeatable tags are missing from the target, so they are copied in: 100,
		// 400, 010, 043, 066 and 788 make 6 tags.
		marc.merge(marcNew);
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals(1, marc.getAllTags(400).size() );
		assertEquals(1, marc.getAllTags(10).size() );
		
		assertEquals(1, marc.getAllTags(43).size() );
		assertEquals(1, marc.getAllTags(66).size() );
		assertEquals(1, marc.getAllTags(788).size() );
		assertEquals("Sub 788", marc.getTag(788).getDisplayable());

		assertEquals(6, marc.getAllTags().size() );
	}
	
	
	/**
	 * The control tags 1, 3, 5, 8 must stay unique after a merge: once a
	 * control tag exists, the incoming one is not imported.
	 * @throws Exception
	 */
	public void testAuthorityBasicMergeControlTagsDontGetReplicated() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		marc.addTag(marc.createFixedTag(1, "asdf1"));
		marc.addTag(marc.createFixedTag(3, "asdf3"));
		marc.addTag(marc.createFixedTag(5, "asdf5"));
		marc.addTag(marc.createFixedTag(8, "asdf8"));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marc.addTag(marc.createSubfieldTag(400, ' ', ' ', new Subfield('a', "stuff")));

		AuthorityMarc marcNew = new AuthorityMarc();
		marcNew.addTag(marcNew.createSubfieldTag(10, ' ', ' ', new Subfield('a', "lccn")));
		marcNew.addTag(marcNew.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Title")));
		marcNew.addTag(marcNew.createFixedTag(1, "asdf1a"));
		marcNew.addTag(marcNew.createFixedTag(3, "asdf3a"));
		marcNew.addTag(marcNew.createFixedTag(5, "asdf5a"));
		marcNew.addTag(marcNew.createFixedTag(8, "asdf8a"));
		// The control tags 001, 003, 005 and 008 keep their first values, and the total of 7 is
		// those four plus 100, 400 and the new 010.
		marc.merge(marcNew);
		assertEquals(1, marc.getAllTags(1).size() );
		assertEquals(1, marc.getAllTags(3).size() );
		assertEquals(1, marc.getAllTags(5).size() );
		assertEquals(1, marc.getAllTags(8).size() );
		assertEquals(1, marc.getAllTags(100).size() );
		assertEquals(1, marc.getAllTags(400).size() );
		assertEquals(1, marc.getAllTags(10).size() );
		assertEquals(7, marc.getAllTags().size() );
	}
	
	/**
	 * isTagRepeatable is static and needs no record. The lists cover control tags, low 0xx data
	 * tags and 788 on the non-repeatable side, and a spread of 0xx tags on the repeatable side.
	 */
	public void testAuthorityIsRepeatable() throws Exception {
		final int TAG_IS_NOTREPEATABLE[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 40, 42, 43, 45, 66, 73, 788 };
		final int TAG_IS_REPEATABLE[] = { 14, 16, 20, 22, 35, 50, 52, 53, 55, 60, 65, 70, 72, 82, 83, 86, 87 };
		for(int x = 0; x < TAG_IS_NOTREPEATABLE.length; x++) {
			assertTrue("Tag " + TAG_IS_NOTREPEATABLE[x] + " should not be repeatable",!AuthorityMarc.isTagRepeatable(TAG_IS_NOTREPEATABLE[x]));
		}
		for(int x = 0; x < TAG_IS_REPEATABLE.length; x++) {
			assertTrue("Tag " + TAG_IS_REPEATABLE[x] + " should be repeatable",AuthorityMarc.isTagRepeatable(TAG_IS_REPEATABLE[x]));
		}
		
	}
	
	public void testBasicImportOfAuthority() throws Exception {
		String fname = "authtest1.001";
		
		AuthorityMarc marc = new AuthorityMarc();
		
		//this can be used to load a file:
		String dataFile = DestinyFileHelper.locateResource(getClass(), REMOTE_DATA + fname);

		// initialize() returns 0 when the bytes parse as an authority record; the non-zero case is
		// the 9 seen in the bibliographic-leader tests.
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		assertEquals(0,retVal);
		
		// Subfield tags from an imported authority record come back as AuthoritySubfieldTag, so
		// these casts hold. The checks cover both indicators, the $a data and the subfield count.
		AuthoritySubfieldTag ast = (AuthoritySubfieldTag)marc.getTag(100);
		assertNotNull(ast);
		assertEquals('1',ast.getFirstIndicator());
		assertEquals(' ',ast.getSecondIndicator());
		assertEquals("Owen",ast.getSubfieldData('a'));
		assertEquals(1,ast.getAllSubfields().size());
		
		AuthoritySubfieldTag ast1 = (AuthoritySubfieldTag)marc.getTag(400);
		assertNotNull(ast1);
		assertEquals('1',ast1.getFirstIndicator());
		assertEquals(' ',ast1.getSecondIndicator());
		assertEquals("Tarvel400, Owen",ast1.getSubfieldData('a'));
		assertEquals("Mr. Poopson",ast1.getSubfieldData('d'));
		assertEquals(2,ast1.getAllSubfields().size());
		
		AuthoritySubfieldTag ast2 = (AuthoritySubfieldTag)marc.getTag(500);
		assertNotNull(ast2);
		assertEquals('1',ast2.getFirstIndicator());
		assertEquals(' ',ast2.getSecondIndicator());
		assertEquals("Tarvel500, Owen",ast2.getSubfieldData('a'));
		assertEquals(1,ast2.getAllSubfields().size());
		
		FixedTag ft = (FixedTag)marc.getTag(8);
		assertNotNull(ft);
		// For a fixed tag the displayable form is the raw tag data, compared here in full.
		assertEquals("030303 n acannaabn           a aaa     d",ft.getDisplayable());	

		FixedTag ft1 = (FixedTag)marc.getTag(5);
		assertNotNull(ft1);
	}

	
	
	public void testNo1XXTag() throws Exception {
		String fname = "authno100tag.001";
		
		AuthorityMarc marc = new AuthorityMarc();
		String dataFile = DestinyFileHelper.locateResource(getClass(), REMOTE_DATA + fname);
		
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		assertEquals(0,retVal);
		
		// getAllTags accepts an array of tag numbers, here filled with the 1xx numbers from 100
		// upward, so one call shows that the file holds no heading tag.
		int [] hundredTags = new int[100];
		for (int x = 100; x < 199; x++)
			hundredTags[x-100] = x;
		assertEquals(0,marc.getAllTags(hundredTags).size());
		assertNull(marc.getAuthorizedTag());
	}
	
	public void testBadSubfieldIndicator() throws Exception {
		
		String fname = "badsubfield.001";

		AuthorityMarc marc = new AuthorityMarc();
		String dataFile = DestinyFileHelper.locateResource(getClass(), REMOTE_DATA + fname);
		
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		// The import still succeeds: the subfield coded '(' is skipped, and per the message the
		// 'H' subfield is kept as 'h'.
		assertEquals(0,retVal);
		assertEquals("the 680 with a paren that should be bad and thrown out - one with H should be kept as h",1,marc.getAllTags(680).size());
		assertNotNull(((SubfieldTag)marc.getTag(680)).getSubfield('h'));
		
		// The import records a warning about the skipped 680 subfield.
		List list = marc.getImportWarnings();
		assertNotNull(list);
		assertEquals("Tag 680 subfield '(' skipped. Invalid subfield indicator.",
				list.get(0));
		assertEquals(1,list.size());
		
		
		// The warning is still reported by a validate() call
		ArrayList warnings = new ArrayList<String>();
		// validate() returns true even with the warning, so an import warning is reported but does
		// not fail validation.
		assertTrue(marc.validate(warnings));
		assertEquals(1,warnings.size());
		assertEquals("Tag 680 subfield '(' skipped. Invalid subfield indicator.",
				warnings.get(0));
	}
	
	public void testNo008Tag() throws Exception {
		String fname = "authno008.001";
		
		AuthorityMarc marc = new AuthorityMarc();
		String dataFile = DestinyFileHelper.locateResource(getClass(), REMOTE_DATA + fname);
		
		// A record without an 008 still imports with status 0, and import does not create one;
		// validate() is the step that adds a default 008 (see marc4 in
		// testValidateAuthorityRecord).
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		assertEquals(0,retVal);
		
		assertEquals("Thatcher, Margaret",((AuthoritySubfieldTag)marc.getTag(100)).getDisplayable());
		assertNull(marc.getTag(8));
	}
	
	public void testMultiple1XXTag() throws Exception {
		String fname = "authtwo100tags.001";
		
		AuthorityMarc marc = new AuthorityMarc();
		String dataFile = DestinyFileHelper.locateResource(getClass(), REMOTE_DATA + fname);
		
		// Import accepts two 100 tags with status 0; the duplicate main entry is reported only by
		// validate(), as marc3 shows.
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		assertEquals(0,retVal);
	}
	
	public void testBadLeaderAppearsToBeBibMarc() throws Exception {
		String fname = "authbadleaderinfo.001";
		
		AuthorityMarc marc = new AuthorityMarc();
		String dataFile = DestinyFileHelper.locateResource(getClass(), REMOTE_DATA + fname);
		
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		assertEquals(9,retVal);
	}
	
	public void testValidateAuthorityMarcWithNo100A() throws Exception {
		String fname = "no100a.001";
		
		AuthorityMarc marc = new AuthorityMarc();
		String dataFile = DestinyFileHelper.locateResource(getClass(), REMOTE_DATA + fname);
		
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		assertEquals(0,retVal);
		
		ArrayList list = new ArrayList<String>();
		// validate() returns false and adds one message, because the 100 exists but has no $a.
		assertEquals(false,marc.validate(list));
		assertEquals(1,list.size());
		assertEquals("Tag 100 does not contain a primary entry (subfield a)",list.get(0));
	}
	
	public void testValidateAuthorityRecordWithNonSortable100Tag() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		marc.addTag(marc.createFixedTag(8, "Stuff"));
		// A $a of "*" yields no usable sortable heading, so the 100 does not count as a main
		// entry. The heading message always comes first and the main-entry message second.
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', "*"));
		
		ArrayList messages = new ArrayList<String>();
		assertTrue(!marc.validate(messages));
		assertEquals("Authority heading: Unknown", messages.get(0));
		assertEquals("Record contains no Main Entry",messages.get(1));
	}
	

	public void testValidateAuthorityRecord() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		marc.addTag(marc.createFixedTag(8, "Stuff"));
		
		ArrayList messages = new ArrayList<String>();
		assertTrue(!marc.validate(messages));
		assertEquals("Authority heading: Unknown", messages.get(0));
		assertEquals("Record contains no Main Entry",messages.get(1));
		
		AuthorityMarc marc1 = new AuthorityMarc();
		marc1.addTag(marc1.createFixedTag(8, "Stuff"));
		// A lone 181 is a subdivision, not a main entry, so validation fails just as it does for a
		// record with only an 008.
		marc1.addTag(marc1.createSubfieldTag(181, ' ', ' ', 'a', "Stuff"));
		
		ArrayList messages1 = new ArrayList<String>();
		assertTrue(!marc1.validate(messages1));
		assertEquals("Authority heading: Unknown", messages1.get(0));
		assertEquals("Record contains no Main Entry",messages1.get(1));
		
		AuthorityMarc marc2 = new AuthorityMarc();
		// 198 lies in the 1xx block but is not a heading tag, so it does not count as a main
		// entry.
		marc2.addTag(marc2.createSubfieldTag(198, '1', '0', 'a', "Stuff"));
		marc2.addTag(marc2.createFixedTag(8, "Stuff"));
		
		ArrayList messages2 = new ArrayList<String>();
		assertTrue(!marc2.validate(messages2));
		assertEquals("Authority heading: Unknown", messages2.get(0));
		assertEquals("Record contains no Main Entry",messages2.get(1));
		
		AuthorityMarc marc3 = new AuthorityMarc();
		marc3.addTag(marc3.createFixedTag(8, "Stuff"));
		// Two 100 tags give a different second message, multiple main entries, while the heading
		// is still reported as unknown.
		marc3.addTag(marc3.createSubfieldTag(100, '1', '0', 'a', "Stuff"));
		marc3.addTag(marc3.createSubfieldTag(100, '1', '0', 'a', "Stuff2"));
		
		ArrayList messages3 = new ArrayList<String>();
		assertTrue(!marc3.validate(messages3));
		assertEquals("Authority heading: Unknown", messages3.get(0));
		assertEquals("Record contains multiple main entries",messages3.get(1));
		
		AuthorityMarc marc4 = new AuthorityMarc();
		marc4.addTag(marc4.createSubfieldTag(100, '1', '0', 'a', "Stuff"));
		
		ArrayList messages4 = new ArrayList<String>();
		// A single 100 without an 008 passes, and validate() itself adds a default 008, reporting
		// that in the first message and, in the second, that no cross-references can be generated.
		assertTrue(marc4.validate(messages4));
		assertEquals("Record did not contain a 008 tag. 008 tag was created with default values",messages4.get(0));
		assertEquals("No cross-references can be generated.",messages4.get(1));

		FixedTag ft = (FixedTag)marc4.getTag(8);
		assertNotNull(ft);
		// The created 008 holds "bbb" at positions 14 to 16, so all three cross-reference flags
		// read false, which matches the second message.
		assertEquals("bbb",ft.getSubString(14,3));
		
		String data = ft.getTagData();
		
		// Concatenating with "" turns the date into a String whatever type get6DigitDate returns;
		// the default 008 starts with the current six-digit date.
		assertTrue(data.startsWith("" + StringHelper.get6DigitDate()));
		assertEquals('n',data.charAt(6));
		assertEquals('0',data.charAt(29));
		assertEquals('0',data.charAt(31));
		assertEquals('0',data.charAt(33));
		assertEquals('d',data.charAt(39));
		assertEquals(' ',data.charAt(32));
		assertEquals(' ',data.charAt(34));
		assertEquals(' ',data.charAt(35));
		assertEquals(' ',data.charAt(36));
		assertEquals(' ',data.charAt(37));
		assertEquals(' ',data.charAt(38));
		assertEquals(' ',data.charAt(28));
		
		// Positions 7 to 13 and 17 to 18 of the default 008 are blanks, as are the single
		// positions checked just above.
		for(int x = 7; x < 14; x++)
			assertEquals("Position x= " + x,' ',data.charAt(x));

		for(int x = 17; x < 19; x++)
			assertEquals("Position x= " + x,' ',data.charAt(x));
	}
	
	public void testDefaultPosition6Value() throws Exception {
		AuthorityMarc marc = new AuthorityMarc();
		// A new record's default leader already holds at position 6 the character that
		// getExpectedLeader6Char reports.
		assertEquals(marc.getExpectedLeader6Char(),marc.getLeader().charAt(6));
	}
	
	public void testLeadingArticles() throws Exception {

		AuthorityMarc marc = new AuthorityMarc();
		marc.addTag(marc.createFixedTag(8, "Stuff"));
		marc.addTag(marc.createSubfieldTag(130, ' ', ' ', 'a', "the Stuff"));
		// The $a "the Stuff" starts with a four-character article, "the " including the space, so
		// the 130's second indicator becomes '4'.
		marc.fixLeadingArticles();
		assertEquals("make sure leading article is 4",
				'4',
				marc.getAuthorizedTag().getSecondIndicator());

		
		marc = new AuthorityMarc();
		marc.addTag(marc.createFixedTag(8, "Stuff"));
		marc.addTag(marc.createSubfieldTag(130, ' ', ' ', 'a', "Stuff"));
		// With no leading article the indicator becomes '0', so the 130's indicator is set even
		// when it was blank.
		marc.fixLeadingArticles();
		assertEquals("make sure leading article is 0",
				'0',
				marc.getAuthorizedTag().getSecondIndicator());

		marc = new AuthorityMarc();
		marc.addTag(marc.createFixedTag(8, "Stuff"));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', "the Stuff"));
		// The same text in a 100 leaves the second indicator blank: only the 130 is changed.
		marc.fixLeadingArticles();
		assertEquals("we only fix up leading indicates on the 130 according to customer - not just any authorized tag",
				' ',
				marc.getAuthorizedTag().getSecondIndicator());		

	}

	public static void main(String[] args) {
		// Sets up logging before running this class by name through DestinyTestRunner.
		DestinyConfigurator.configure();
		String[] testCaseName = {AuthorityMarcTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	/**
	 * Runs only testIsDirty unless the test_type system property is set;
	 * then getSpecificTestMethods chooses the tests.
	 * 
	 * @return the appropriate test suite
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		
		
		// Since this one test is always added, the suite is non-null and counts at least one case,
		// so in practice only a null test_type decides the branch below.
		newSuite.addTest(new AuthorityMarcTest("testIsDirty"));
		
		// if no test type is set and we have tests to run
		if (testType == null && newSuite != null
				&& newSuite.countTestCases() >= 1) {
			return newSuite;
		}
		else
		{
			// When test_type is set, the inherited getSpecificTestMethods picks the tests for this
			// class.
			return getSpecificTestMethods(AuthorityMarcTest.class);
		}
	}
}
