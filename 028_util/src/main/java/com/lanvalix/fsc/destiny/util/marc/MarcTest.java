/*
 * Exercises the MARC record model through BibMarc. Tags and subfields are built with the record's
 * factory methods, then added, looked up by number or ID, edited, deleted and punctuated. They are
 * also rendered to an XML-like string form and parsed back, or exported to bytes that a fresh
 * BibMarc reads with initialize; that call returns 0 on success and a specific int code for each
 * failure asserted here. Most tests build their own record, while getTestMarc and createMarc
 * supply shared fixtures and doSubfieldTagTest with gimmePunctuatedTag runs punctuate on one tag
 * by itself. Round-trip tests always export first and assert only on the re-imported copy; suite
 * and main run the class under the project's JUnit 3 runner.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style: each public void method whose name starts with test is one case. Cases create
 * their own records, so no record object is shared between them; only the two tag-data constants
 * and the helper fixtures are common.
 */
public final class MarcTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Data for fixed tag 1 in several tests. Its 32 characters are part of the 72-byte growth
	 * asserted in testSizeInBytes: 32 here plus 40 for TAG_008.
	 */
	private static final String TAG_001 = "C147341E6C8F45B6ACC83245FFA0B18F";
	/**
	 * Data for fixed tag 8, exactly 40 characters long. That is the same length
	 * testFixedTagLengths asserts for tag 8, so storing it should neither pad nor cut it.
	 */
	private static final String TAG_008 = "860331s1979    njua   j      000 0beng d";
	
	/**
     * Constructor.
	 *
	 * @param name the test name
	 */
	public MarcTest(String name) { super(name); }

	/**
	 * Pairs a subfield code with its data so doSubfieldTagTest can take raw Lists of input and
	 * expected subfields. As a non-static inner class, it can only be created from an instance of
	 * this test class, which the test methods provide.
	 */
	private class SubfieldAndDataContainer {
		public char subfield;
		public String data;

		SubfieldAndDataContainer(char newSubfield, String newData) {
			this.subfield = newSubfield;
			this.data = newData;
		}
	}

    /**
     * Only delegates to DestinyTestCase, so any per-test preparation lives there; each test still
     * creates the records it needs itself.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Only delegates to DestinyTestCase; nothing created by a test needs explicit release here
     * because every record is a local object.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

	/**
	 * Two tags are added first so the record is non-empty when its leader is read, edited by
	 * position and written back.
	 */
	public void testChangeBookToEBook() throws Exception {
		BibMarc bibMarc = new BibMarc(2);
		SubfieldTag subfieldTag =
			bibMarc.createSubfieldTag(245, '0', '3', 'a', "The book");
		bibMarc.addTag(subfieldTag);

		subfieldTag = bibMarc.createSubfieldTag(100, ' ', '1', 'a', "Marlow, Quill");
		bibMarc.addTag(subfieldTag);

		// getLeader pads short leaders with spaces, as testGetLeaderFixesLength asserts. That
		// keeps the setCharAt calls, which reach index 18, inside the buffer; a string shorter
		// than 19 characters would throw StringIndexOutOfBoundsException.
		String leader = bibMarc.getLeader();
		// The leader is copied into a StringBuffer because String is immutable. Indices are
		// zero-based, so setCharAt(5, ...) changes the sixth character of the leader.
		StringBuffer customizableLeader = new StringBuffer(leader);
		customizableLeader.setCharAt(5,'p');

		// Positions 6 to 8 are overwritten together. In MARC 21 these leader positions hold the
		// type of record, the bibliographic level and the type of control.
		customizableLeader.setCharAt(6,'a');
		customizableLeader.setCharAt(7,'d');
		customizableLeader.setCharAt(8,'a');

		// Positions 17 and 18 complete the edit. The whole leader is then stored again as one
		// string through setLeader.
		customizableLeader.setCharAt(17,'4');
		customizableLeader.setCharAt(18, 'i');

		leader = customizableLeader.toString();
		bibMarc.setLeader(leader);
		// setMaterialType(4) runs after the hand-edited leader is stored. The assertion requires
		// the leader to read back exactly as set, so any change setMaterialType made to positions
		// 5 to 18 would fail this test.
		bibMarc.setMaterialType(4);
		assertEquals("leader", leader, bibMarc.getLeader());
	}

	/**
	 * Testing addEditSubfieldTag
	 * @throws Exception
	 */
	public void testAddEditSubfieldTag() throws Exception {

		// getTestMarc builds a fresh record on each call, so the edits below cannot reach other
		// tests. In that fixture the 730 tag starts with indicators 0 and 0 and has subfields a, b
		// and c.
		final Marc marc = getTestMarc();
		StringBuffer tagString = null;

		// This should SUCCESSFULLY CHANGE the value of the "b" subfield
		marc.addEditSubfieldTag(730, new Character('8'), null, 'b', "Revised corn chips");

		// Create XML object to compare
		tagString = new StringBuffer();
		// Expected result of passing '8' and null for the indicators: the first indicator becomes
		// 8, while the null second indicator leaves the existing 0 in place. Only subfield b
		// changes, and the a, b, c order is kept. buildString(false) leaves out the tagID
		// attribute that toString includes.
		tagString.append("<tag number=\"730\" indicator1=\"8\" indicator2=\"0\">");
		tagString.append("<subfield code=\"a\">Fritos</subfield>");
		tagString.append("<subfield code=\"b\">Revised corn chips</subfield>");
		tagString.append("<subfield code=\"c\">Lay, Frito</subfield>");
		tagString.append("</tag>");

		assertEquals(tagString.toString(), marc.getTag(730).buildString(false));

		// This should SUCCESSFULLY CHANGE the subfield value to being EMPTY
		marc.addEditSubfieldTag(730, new Character('8'), null, 'b', "");

		// Create XML object to compare
		tagString = new StringBuffer();
		// After b is set to the empty string, the subfield is still present. It is written as an
		// empty element in its original position, between a and c.
		tagString.append("<tag number=\"730\" indicator1=\"8\" indicator2=\"0\">");
		tagString.append("<subfield code=\"a\">Fritos</subfield>");
		tagString.append("<subfield code=\"b\"></subfield>");
		tagString.append("<subfield code=\"c\">Lay, Frito</subfield>");
		tagString.append("</tag>");

		assertEquals(tagString.toString(), marc.getTag(730).buildString(false));



		// This should ADD a new tag 300
		marc.addEditSubfieldTag(300, new Character('4'), new Character('5'), 'a', "This is a 300 a");

		// Create XML object to compare
		tagString = new StringBuffer();
		// The fixture has no 300 tag, so addEditSubfieldTag is expected to create one. It carries
		// both given indicators and the single subfield a.
		tagString.append("<tag number=\"300\" indicator1=\"4\" indicator2=\"5\">");
		tagString.append("<subfield code=\"a\">This is a 300 a</subfield>");
		tagString.append("</tag>");

		assertEquals(tagString.toString(), marc.getTag(300).buildString(false));


		// This should result in the 300 tag being unchanged.
		marc.addEditSubfieldTag(300, new Character('4'), new Character('5'), 'a', null);

		// Null data is asserted to leave the existing 300 untouched. The comparison therefore
		// reuses the expected string built for the previous step.
		assertEquals("300 tag should not be changed when updated with null data", tagString.toString(), marc.getTag(300).buildString(false));

		// Kinda the same thing, only pass in an empty string instead of null. This should result in the tag still existing,
		// but with an empty 'a' field.
		marc.addEditSubfieldTag(300, new Character('4'), new Character('5'), 'a', "");

		// Unlike null, the empty string is stored: the tag survives and its a subfield holds "".
		// testVerifyRemoveEmptySubfields shows that blank subfields are gone after an export and
		// re-import.
		SubfieldTag subfieldTag = (SubfieldTag)marc.getTag(300);
		assertNotNull("300 tag with empty subfield should still exist", subfieldTag);
		assertEquals("300_a should be empty", "", subfieldTag.getSubfield('a').getData());

	}

	/**
	 * Testing countTags
	 * @throws Exception
	 */
	public void testCountTags() throws Exception {

		// Test with empty marc
		Marc marc = new BibMarc();
		// A new BibMarc has no tags, so countTags returns 0 instead of failing.
		assertEquals("Wrong 400 tag count", 0, marc.countTags(400));

		// Only one 400 tag
		marc = getTestMarc();
		// The fixture holds exactly one 400 tag; adding one more gives 2.
		assertEquals("Wrong 400 tag count", 1, marc.countTags(400));

		// Now two 400 tags
		marc.addTag( marc.createSubfieldTag(400, '8', ' ', 'a', "Revised corn chips"));
		assertEquals("Wrong 400 tag count", 2, marc.countTags(400));

		// testDeleteSubfieldTag shows that a list returned by getAllTags keeps its size after
		// deleteTag. That is why index 1 is still valid here after the entry at index 0 has been
		// deleted from the record.
		final List tags400 = marc.getAllTags(400);

		// deleteTag(Tag) removes one specific tag, so the count drops from 2 to 1. deleteTag(int),
		// by contrast, removes every tag with that number.
		marc.deleteTag( (Tag) tags400.get(0));
		assertEquals("Wrong 400 tag count", 1, marc.countTags(400));

		marc.deleteTag( (Tag) tags400.get(1));
		assertEquals("Wrong 400 tag count", 0, marc.countTags(400));

	}

	/**
	 * Validating containsTagData
	 * @throws Exception
	 */
	public void testContainsTagData() throws Exception {

		// Brand spanking new Marc
		Marc marc = new BibMarc();

		// baseTag is created by marc but never added to it. marc serves only as a tag factory
		// here; newMarc is the record being searched.
		SubfieldTag baseTag = marc.createSubfieldTag(510, '1', '2');
		Subfield baseSubfield = new Subfield('a', " BS data, ");
		baseTag.addSubfield(baseSubfield);

		// A whole new Marc for comparison purposes.
		// This is technically the main Marc to search
		Marc newMarc = new BibMarc();
		// An empty record contains no tag data, so the search fails.
		assertTrue("Marc should NOT contain the tag - it is empty", !newMarc.containsTagData(baseTag));

		newMarc.addTag(baseTag);
		assertTrue("Marc should contain the tag", newMarc.containsTagData(baseTag));


		baseSubfield = new Subfield('b', "asdf");
		baseTag.addSubfield(baseSubfield);
		// The negative result means the 510 already stored in newMarc does not gain subfield b
		// through baseTag. It also means a probe carrying a subfield the stored tag lacks does not
		// count as a match.
		assertTrue("Marc should NOT contain the new tag - it has more subfields", !newMarc.containsTagData(baseTag));

		newMarc.addTag(baseTag);
		// newMarc now holds two 510 tags, one with a only and one with a and b. The second one
		// matches the probe.
		assertTrue("Marc should contain the new tag", newMarc.containsTagData(baseTag));


		baseTag = marc.createSubfieldTag(510, '1', '2');
		baseSubfield = new Subfield('a', " BS data, ");
		baseTag.addSubfield(baseSubfield);

		baseSubfield = new Subfield('b', " a,  SD f  ");
		baseTag.addSubfield(baseSubfield);
		// Worked example of the normalized comparison: b holds " a,  SD f  " here and "asdf" in
		// the stored tag. The two are asserted to match, so the comparison ignores at least the
		// spaces, commas and case differences shown.
		assertTrue("Marc should contain the new tag - normalization comparison of data", newMarc.containsTagData(baseTag));


		baseTag = marc.createSubfieldTag(510, '1', '3');
		baseSubfield = new Subfield('a', " BS data, ");
		baseTag.addSubfield(baseSubfield);

		baseSubfield = new Subfield('b', " a,  SD f  ");
		baseTag.addSubfield(baseSubfield);
		// The subfields are the same as before, but the second indicator is 3 instead of 2.
		// Indicators are not normalized, so there is no match.
		assertTrue("Marc should NOT contain the new tag - indicators do not match", !newMarc.containsTagData(baseTag));

	}

	/**
	 * Validating the is UTF8 functionality
	 * @throws Exception
	 */
	public void testIsUtf8() throws Exception {
		BibMarc bibMarc = new BibMarc();

		// Only lowercase 'a' as the character coding scheme reports UTF-8. Blank, 'x' and
		// uppercase 'A' all report false, so the check is case-sensitive.
		bibMarc.setCharacterCodingScheme(' ');
		assertFalse("sb MARC", bibMarc.isUTF8());

		bibMarc.setCharacterCodingScheme('a');
		assertTrue("sb MARC", bibMarc.isUTF8());

		bibMarc.setCharacterCodingScheme('x');
		assertFalse("sb MARC", bibMarc.isUTF8());

		bibMarc.setCharacterCodingScheme('A');
		assertFalse("sb MARC", bibMarc.isUTF8());

	}
	/**
	 * Verify punctuation handling of the 010 tag
	 * @throws Exception
	 */
	public void testPunctuate010Tag() throws Exception {
		// Base data for every case below. Tag number 10 passed to doSubfieldTagTest is tag 010,
		// written without leading zeros like every tag number in this file.
		final String subfieldAData = "98-18273";
		//
		// TEST 1:
		//
		// Trailing semicolon is removed.
		// Tag = 010
		// a           98-18273;
		List expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer('a', subfieldAData));

		List originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer('a', subfieldAData + ";"));

		// Each case runs through doSubfieldTagTest on a fresh record, so the result of one case
		// cannot carry into the next.
		doSubfieldTagTest(10, originalData, expectedData);

		//
		// TEST 2:
		//
		// Trailing periods are removed.
		// Tag = 010
		// a           98-18273...
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer('a', subfieldAData));

		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer('a', subfieldAData + "..."));

		doSubfieldTagTest(10,originalData, expectedData);

		//
		// TEST 3:
		//
		// No real data, just punctuation: the subfield ends up empty.
		// Tag = 010
		// a          ,. / ;
		expectedData = new ArrayList();
		// The expected list still has one entry. doSubfieldTagTest therefore expects the tag and
		// its a subfield to survive with empty data, instead of the tag being removed, which an
		// empty expected list would assert.
		expectedData.add( new SubfieldAndDataContainer('a', ""));

		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer('a', ",. / ;"));

		doSubfieldTagTest(10,originalData, expectedData);


		//
		// TEST 4:
		//
		// Trailing parentheses and punctuation are removed.
		// Tag = 010
		// a          98-18273
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer('a', subfieldAData));

		originalData = new ArrayList();
		// The trailing run mixes spaces, five closing parentheses, semicolons, periods and a
		// comma. All of it, including the spaces in between, must be stripped back to the bare
		// number.
		originalData.add( new SubfieldAndDataContainer('a', subfieldAData + " )))))  ;  ;.;.,"));

		doSubfieldTagTest(10,originalData, expectedData);

	}


	/**
	 * Test delete subfield tags
	 * @throws Exception
	 */
	public void testDeleteTagNumber() throws Exception {
		Marc marc = new BibMarc();

		// Set up the Marc
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR")) );
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "TITLE")) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', new Subfield('p', "P 100")) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', new Subfield('p', "P 101")) );

		// Two 852 tags plus one 100 and one 245 make four.
		assertEquals( "size of marc", 4, marc.getAllTags().size() );

		// Delete every 852 tag
		marc.deleteTag( 852 );

		// deleteTag(int) removes every tag with the given number: 4 - 2 = 2.
		assertEquals( "size of marc", 2, marc.getAllTags().size() );
	}

    /**
     * Make sure those two tags are the only ones deleted
     * @throws Exception
     */
    public void testDeleteTagsFromTo() throws Exception {
		Marc marc = new BibMarc();

		// Set up the Marc
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR")) );
		marc.addTag( marc.createSubfieldTag(101, ' ', ' ', new Subfield('a', "AUTHOR")) );
		marc.addTag( marc.createSubfieldTag(102, ' ', ' ', new Subfield('p', "P 100")) );
		marc.addTag( marc.createSubfieldTag(103, ' ', ' ', new Subfield('p', "P 101")) );

		// Delete the 101 through 102 tags
		marc.deleteTags( 101, 102 );

		// deleteTags(from, to) includes both bounds: 101 and 102 are removed, while 100 and 103
		// remain.
		assertEquals( "size of marc", 2, marc.getAllTags().size() );
		assertNotNull( "Tag 100 is there", marc.getTag(100));
		assertNotNull( "Tag 103 is there", marc.getTag(103));
	}
    /**
     * Deleting a list of tags.
     * @throws Exception
     */
	public void testDeleteTagList() throws Exception {
		Marc marc = new BibMarc();

		List tags = new ArrayList();
		SubfieldTag tag100 = marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR") );
		SubfieldTag tag101 = marc.createSubfieldTag(101, ' ', ' ', new Subfield('a', "AUTHOR") );

		tags.add(tag100);
		tags.add(tag101);

		marc.addTag(tag100);
		marc.addTag(tag101);

		marc.addTag( marc.createSubfieldTag(102, ' ', ' ', new Subfield('p', "P 100")) );
		marc.addTag( marc.createSubfieldTag(103, ' ', ' ', new Subfield('p', "P 101")) );

		tags = new ArrayList();

		// The list given to deleteTags is built from getTag results, that is, the tags as the
		// record returns them, not the objects first passed to addTag.
		tags.add(marc.getTag(100));
		tags.add(marc.getTag(101));

		marc.deleteTags(tags);

		// Two of the four tags are removed, and the two that were not listed remain.
		assertEquals( "size of marc", 2, marc.getAllTags().size() );
		assertNotNull( "Tag 102 is there", marc.getTag(102));
		assertNotNull( "Tag 103 is there", marc.getTag(103));

	}
	/**
	 * Test the list addTags methods
	 * @throws Exception
	 */
	public void testAddTagList() throws Exception {
		Marc marc = new BibMarc();

		List tags = new ArrayList();
		SubfieldTag tag100 = marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR") );
		SubfieldTag tag101 = marc.createSubfieldTag(101, ' ', ' ', new Subfield('a', "AUTHOR") );

		tags.add(tag100);
		tags.add(tag101);

		// addTags adds each entry of the list, so an empty record ends up with 2 tags.
		marc.addTags(tags);

		assertEquals( "size of marc", 2, marc.getAllTags().size() );
		assertNotNull( "Tag 102 is there", marc.getTag(100));
		assertNotNull( "Tag 103 is there", marc.getTag(101));


	}

	/**
	 * Testing payload with invalid header will not initialize
	 * @throws Exception
	 */
	public void testMarcInitializeBadLeader() throws Exception {
		Marc marc = new BibMarc();

		// Both null input and a malformed payload give return code 1 from initialize. Callers
		// detect failure from the int result; no exception is expected here.
		assertEquals(1, marc.initialize(null));

		// In this leader, the base-address positions 12 to 16, which MARC 21 defines as digits,
		// hold letters. The text appended after it is arbitrary.
		String marcString =
			"00534nam  22eeeeeea 45000";
		marcString = marcString + "klajsdfksadjkfajsdfkasjdf";

		assertEquals(1, marc.initialize(marcString.getBytes("UTF-8")));
	}
	/**
	 * Test get all tags
	 * @throws Exception
	 */
	public void testAllTags() throws Exception {
		// Tag numbers to match. Tag 8 is given as the int 8, the same way fixed tags are numbered
		// everywhere in this file.
		int[] list = new int[] { 8, 500, 505, 521 };

		// Brand spanking new Marc
		Marc marc = createMarc();

		marc.addTag( marc.createSubfieldTag(500, ' ', ' ', new Subfield('a', "xxx")) );
		marc.addTag( marc.createSubfieldTag(505, ' ', ' ', new Subfield('a', "xxx")) );
		marc.addTag( marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "xxx")) );
		marc.addTag( marc.createFixedTag(8, "860331s1979    njua   j      000 0beng d") );
		marc.addTag( marc.createSubfieldTag(500, ' ', ' ', new Subfield('a', "xxx")) );
		marc.addTag( marc.createSubfieldTag(505, ' ', ' ', new Subfield('a', "xxx")) );
		marc.addTag( marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "xxx")) );

		// createMarc already holds a 245, which is not in the list. So 3 + 1 + 3 = 7 of the 8 tags
		// match, and repeated numbers such as the two 500s are each returned.
		List matches = marc.getAllTags(list);

		assertNotNull( matches );
		assertEquals(7, matches.size());
	}

	/**
	 * Test using get tag by ID
	 * @throws Exception
	 */
	public void testGetTagByID() throws Exception {

		Marc marc = new BibMarc();

		// Set up the Marc
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR")) );
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "TITLE")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 1")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 2")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 3")) );

		List tags = marc.getAllTags(300);
		// The three 300s were added in order "Something 1", "Something 2", "Something 3", and the
		// list keeps that order.
		assertEquals( "size of marc", 3, tags.size() );

		// Grab the second tag and get its ID
		int tagID = ( (SubfieldTag) tags.get(1)).tagID;

		// Retrieve it and make sure it is correct
		SubfieldTag foundTag = (SubfieldTag) marc.getTagByID(tagID);
		// getTagByID must return the tag whose ID was read from index 1 of the list. That is the
		// second 300, which holds "Something 2".
		assertEquals("Should have found second tag", tagID, foundTag.tagID);
		assertEquals("Should have found second tag", "Something 2", foundTag.getSubfield('a').getData() );
	}

	/**
	 * Test updating a tag by ID
	 * @throws Exception
	 */
	public void testUpdateTagByID() throws Exception {

		Marc marc = new BibMarc();

		// Set up the Marc
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR")) );
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "TITLE")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 1")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 2")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 3")) );

		List tags = marc.getAllTags(300);
		assertEquals( "size of marc", 3, tags.size() );

		// Grab the second tag ID
		int tagID = ( (SubfieldTag) tags.get(1)).tagID;

		// Modify the underlying tag
		SubfieldTag newTag = marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 4"));
		// updateTag(int, Tag) puts the new tag under the given ID. The next assertions require the
		// ID to stay the same while the data becomes the new tag's data.
		marc.updateTag(tagID, newTag);

		// Retrieve it with the old ID and make sure it is updated
		SubfieldTag foundTag = (SubfieldTag) marc.getTagByID(tagID);
		assertEquals("Should have found second tag", tagID, foundTag.tagID);
		assertEquals("Should have found second tag", "Something 4", foundTag.getSubfield('a').getData() );
	}
	/**
	 * Always verify that we remove subfields that are empty or have blank data.
	 * @throws Exception
	 */
	public void testVerifyRemoveEmptySubfields() throws Exception {
		BibMarc bibMarc = new BibMarc();
		// A blank coding scheme is set before export, the same way as in the other round-trip
		// tests here.
		bibMarc.setCharacterCodingScheme(' ');

		// This tag gets two b subfields, one of only spaces and one empty. After the round trip
		// neither should remain; subfields a and c are not checked.
		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(260, ' ', ' ');
		subfieldTag.addSubfield( new Subfield('a', "New York"));
		subfieldTag.addSubfield( new Subfield('b', "           "));
		subfieldTag.addSubfield( new Subfield('b', ""));
		subfieldTag.addSubfield( new Subfield('c', "c1993"));
		bibMarc.addTag(subfieldTag);

		subfieldTag = bibMarc.createSubfieldTag(245, '1', '4');
		subfieldTag.addSubfield( new Subfield('a', "This is a test title"));
		bibMarc.addTag(subfieldTag);

		// getExportBytes serializes the record, and a new BibMarc then parses the bytes with
		// initialize, where 0 means success.
		byte[] newMarcBytes = bibMarc.getExportBytes();

		bibMarc = new BibMarc();
		assertEquals("Should be successful import", 0, bibMarc.initialize(newMarcBytes));
		SubfieldTag publishing = (SubfieldTag) bibMarc.getTag(260);

		// getSubfields returns an empty list, not null, when no subfield matches.
		final List subfield5 = publishing.getSubfields('b');
		assertEquals("Expected NO empty tags for empty data", 0, subfield5.size());
	}
	/**
	 * Verify what the requirements for having a blank indicator in the imported Marc
	 * @throws Exception
	 */
	public void testVerifyBlankIndicators() throws Exception {

		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag subfieldTag = null;
		byte[] newMarcBytes = null;
		FixedTag fixedTag = null;

		//
		// TEST 1 (m1)
		//
		fixedTag = bibMarc.createFixedTag(8, TAG_008);
		// This will WORK!!!

		bibMarc = new BibMarc();
		// The record that set the coding scheme is replaced before use, so this first export runs
		// with a new BibMarc's default scheme. fixedTag, built by the discarded record, is added
		// here and reused in the third and fourth cases.
		subfieldTag = bibMarc.createSubfieldTag(245, ' ', ' ');

		subfieldTag.addSubfield(new Subfield('a', "This is a title"));
		subfieldTag.addSubfield(new Subfield('b',"     "));
		bibMarc.addTag(subfieldTag);
		bibMarc.addTag(fixedTag);

		newMarcBytes = bibMarc.getExportBytes();
		bibMarc = new BibMarc();

		assertEquals("Should be ok two space indicators", 0, bibMarc.initialize(newMarcBytes));
		// Two tags come back after import: the 245 and the 008.
		assertEquals("Expected no tags since initialize failed", 2, bibMarc.getAllTags().size());

		// Blank indicators in both positions survive export and import unchanged.
		assertEquals("1st indicator in m3 must be empty", ' ', ((SubfieldTag)bibMarc.getTag(245)).getFirstIndicator());
		assertEquals("2nd indicator in m3 must be empty", ' ', ((SubfieldTag)bibMarc.getTag(245)).getSecondIndicator());

		//
		// TEST 2 (m2)
		//
		bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		// The second case has no 008 tag, and import still succeeds with both subfield tags
		// present.
		subfieldTag = bibMarc.createSubfieldTag(245, '2', '4');
		subfieldTag.addSubfield(new Subfield('a', "This is a title"));
		subfieldTag.addSubfield(new Subfield('b',"     "));
		bibMarc.addTag(subfieldTag);

		// 100 14|aThe Sucky Bob

		subfieldTag = bibMarc.createSubfieldTag(100, '1', '4');
		subfieldTag.addSubfield(new Subfield('a', "The Sucky Bob"));
		bibMarc.addTag(subfieldTag);

		newMarcBytes = bibMarc.getExportBytes();
		bibMarc = new BibMarc();

		assertEquals("Should fail based on invalid 260 tag", 0, bibMarc.initialize(newMarcBytes));
		assertEquals("Expected no tags since initialize failed", 2, bibMarc.getAllTags().size());

		// Non-blank indicators keep their exact values, for both the 100 and the 245.
		assertEquals("1st indicator must be maintained", '1', ((SubfieldTag)bibMarc.getTag(100)).getFirstIndicator());
		assertEquals("2nd indicator must be maintained", '4', ((SubfieldTag)bibMarc.getTag(100)).getSecondIndicator());

		assertEquals("1st indicator in m2 must be maintained", '2', ((SubfieldTag)bibMarc.getTag(245)).getFirstIndicator());
		assertEquals("2nd indicator in m2 must be maintained", '4', ((SubfieldTag)bibMarc.getTag(245)).getSecondIndicator());

		//
		// TEST 3 (m3)
		//
		bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');

		subfieldTag = bibMarc.createSubfieldTag(245, ' ', '4');   // <--- m3
		subfieldTag.addSubfield(new Subfield('a',"The book is terrible"));
		subfieldTag.addSubfield(new Subfield('c',"Fred"));
		bibMarc.addTag(subfieldTag);

		bibMarc.addTag(fixedTag);

		newMarcBytes = bibMarc.getExportBytes();
		bibMarc = new BibMarc();

		// A blank first indicator with a non-blank second indicator is accepted and kept as is.
		assertEquals("Should be ok first indicator blank", 0, bibMarc.initialize(newMarcBytes));
		assertEquals("Expected one 245 and one 008 tag", 2, bibMarc.getAllTags().size());

		assertEquals("1st indicator in m3 invalid", ' ', ((SubfieldTag)bibMarc.getTag(245)).getFirstIndicator());
		assertEquals("2nd indicator in m3 invalid", '4', ((SubfieldTag)bibMarc.getTag(245)).getSecondIndicator());

		//
		// TEST 4 (m4)
		//

		bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');

		subfieldTag = bibMarc.createSubfieldTag(245, '1', ' ');
		subfieldTag.addSubfield(new Subfield('a',"REALLY terrible book."));
		subfieldTag.addSubfield(new Subfield('c',"Fred"));
		bibMarc.addTag(subfieldTag);

		bibMarc.addTag(fixedTag);

		newMarcBytes = bibMarc.getExportBytes();
		bibMarc = new BibMarc();

		// This is the mirror case, with a non-blank first indicator and a blank second indicator;
		// both are kept.
		assertEquals("Should be ok second indicator", 0, bibMarc.initialize(newMarcBytes));
		assertEquals("Expected one 245 and one 008 tag", 2, bibMarc.getAllTags().size());

		assertEquals("1st indicator in m3 invalid", '1', ((SubfieldTag)bibMarc.getTag(245)).getFirstIndicator());
		assertEquals("2nd indicator in m3 invalid", ' ', ((SubfieldTag)bibMarc.getTag(245)).getSecondIndicator());

	}

	/**
	 * Size of Marc
	 * @throws Exception
	 */
	public void testSizeInBytes() throws Exception {

		Marc marc = new BibMarc();

		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		subfield = new Subfield('k', "Book");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('b', "Remainder of Title");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Hardcover");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('c', "Responsibility");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Another form");
		subfieldTag.addSubfield(subfield);
		marc.addTag(subfieldTag);

		subfield = new Subfield('a', "Science fiction");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);

		// 83 is the size of the 245 with six subfields plus the 600 with one subfield.
		Assert.assertEquals("Marc size in bytes before adding fixed tags", 83L, marc.sizeInBytes());

		FixedTag fixedTag = marc.createFixedTag(1, TAG_001);
		marc.addTag(fixedTag);

		fixedTag = marc.createFixedTag(8, TAG_008);
		marc.addTag(fixedTag);

		// Worked number: adding fixed tags 001 and 008 raises the size from 83 to 155, an increase
		// of 72, which equals their data lengths 32 + 40.
		Assert.assertEquals("Marc size in bytes after adding fixed tags", 155L, marc.sizeInBytes());


		// This should have no effect
		subfield = new Subfield('a', "");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);

		// A 600 whose only subfield is empty leaves the size at 155. Empty subfield data therefore
		// adds nothing and does not throw.
		Assert.assertEquals("Really just making sure no null pointer exception", 155L, marc.sizeInBytes());
	}

    /**
     * Test the tag equals(Tag) functionality
     * @throws Exception
     */
    public void testTagEquals() throws Exception {
        Marc marc = new BibMarc();

        // createFixedTag with no data gives a tag that differs from one holding "1234567890", so
        // equals compares the fixed data.
        Tag lhs = marc.createFixedTag(245);
        assertEquals(false, lhs.equals(marc.createFixedTag(245, "1234567890")));

        lhs = marc.createFixedTag(245, "1234567890");
        // Two separately created fixed tags with the same number and data are equal, so equals
        // compares content rather than object identity.
        assertEquals(true, lhs.equals(marc.createFixedTag(245, "1234567890")));

        // Each negative check below changes exactly one of these: second indicator, tag number,
        // subfield data or subfield code. Together they show that each of these fields takes part
        // in equals.
        lhs = marc.createSubfieldTag(245, '1', '2', new Subfield('a', "Killer Fish"));
        //2nd indicator differs
        assertEquals(false, lhs.equals(marc.createSubfieldTag(245, '1', '1', new Subfield('a', "Killer Fish"))));
        //Tag number differs
        assertEquals(false, lhs.equals(marc.createSubfieldTag(246, '1', '2', new Subfield('a', "Killer Fish"))));
        //Subfield data differs
        assertEquals(false, lhs.equals(marc.createSubfieldTag(245, '1', '2', new Subfield('a', "Killer"))));
        //Subfield code differs
        assertEquals(false, lhs.equals(marc.createSubfieldTag(245, '1', '2', new Subfield('b', "Killer Fish"))));

        // Identical number, indicators and subfield give true.
        assertEquals(true, lhs.equals(marc.createSubfieldTag(245, '1', '2', new Subfield('a', "Killer Fish"))));

    }

	/**
	 * Get Subfield
	 * @throws Exception
	 */
	public void testGetSubfieldData() throws Exception {

		Marc marc = new BibMarc();
		SubfieldTag subfieldTag = marc.createSubfieldTag(100, '1', '2');
		subfieldTag.addSubfield(new Subfield('a', "Author a"));
		subfieldTag.addSubfield(new Subfield('b', "Author b"));
		marc.addTag(subfieldTag);

		subfieldTag = marc.createSubfieldTag(245, '1', '2');
		subfieldTag.addSubfield(new Subfield('b', "Subfield b"));
		subfieldTag.addSubfield(new Subfield('h', "Subfield h"));
		subfieldTag.addSubfield(new Subfield('a', "The Subfield a"));
		marc.addTag(subfieldTag);

		// MarcHelper.getSubfieldData finds a subfield by code wherever it sits in the tag. In the
		// 245, subfield a was added last and is still found.
		Assert.assertEquals("Author b", MarcHelper.getSubfieldData(marc, 100, 'b'));

		Assert.assertEquals("Subfield b", MarcHelper.getSubfieldData(marc, 245, 'b'));
		Assert.assertEquals("Subfield h", MarcHelper.getSubfieldData(marc, 245, 'h'));
		Assert.assertEquals("The Subfield a", MarcHelper.getSubfieldData(marc, 245, 'a'));

		// A missing subfield code and a missing tag both give null rather than an exception.
		Assert.assertNull("No data should return us a null", MarcHelper.getSubfieldData(marc, 245, 's'));
		Assert.assertNull("No data should return us a null", MarcHelper.getSubfieldData(marc, 290, 's'));

	}

	/**
	 * Gets the subfielddata list
	 * @throws Exception
	 */
	public void testGetSubfieldDataList() throws Exception {

		Marc marc = new BibMarc();
		SubfieldTag subfieldTag = marc.createSubfieldTag(100, '1', '2');
		subfieldTag.addSubfield(new Subfield('a', "Author a"));
		subfieldTag.addSubfield(new Subfield('b', "Author b"));
		marc.addTag(subfieldTag);

		subfieldTag = marc.createSubfieldTag(245, '1', '2');
		subfieldTag.addSubfield(new Subfield('b', "Subfield b"));
		subfieldTag.addSubfield(new Subfield('h', "Subfield h"));
		marc.addTag(subfieldTag);

		subfieldTag = marc.createSubfieldTag(245, '1', '2');
		subfieldTag.addSubfield(new Subfield('b', "2nd Subfield b"));
		marc.addTag(subfieldTag);

		// getSubfieldDataList gathers data from every 245 in the record, here one b from each of
		// the two tags.
		Assert.assertEquals(2, MarcHelper.getSubfieldDataList(marc, 245, 'b').size());
		Assert.assertTrue(MarcHelper.getSubfieldDataList(marc, 245, 'b').contains("Subfield b"));
		Assert.assertTrue(MarcHelper.getSubfieldDataList(marc, 245, 'b').contains("2nd Subfield b"));


		Assert.assertEquals(1, MarcHelper.getSubfieldDataList(marc, 245, 'h').size());
		// With no match the result is an empty list, not null, for both an absent code and an
		// absent tag number.
		Assert.assertEquals(0, MarcHelper.getSubfieldDataList(marc, 245, 'z').size());

		Assert.assertEquals(0, MarcHelper.getSubfieldDataList(marc, 290, 's').size());

	}
	/**
	 * Verify that we have certain tag fixed lengths.
	 * @throws Exception
	 */
	public void testFixedTagLengths() throws Exception {
		// Line these up agains the list of defines in the code.
		// (The -1 means that there is no expected size.) )

		int[] expectedTagSize = new int[] { 24, -1, -1, -1, -1, 16, 18, -1, 40, -1};
		// Parallel to expectedTagSize by index: tags 0, 5, 6 and 8 have fixed lengths 24, 16, 18
		// and 40, and tags 1 to 4, 7 and 9 have no fixed length.
		int[] fixedLengthTags = new int[] { 0,   1,  2,  3,  4,  5,  6,  7,  8,  9};

		BibMarc bibMarc = new BibMarc();
		FixedTag fixedTag = null;
		for (int i=0; i<fixedLengthTags.length; i++) {

			// Path 1, creating a tag from its number alone: fixed-length tags come back padded to
			// their length, and the others come back empty.
			fixedTag = bibMarc.createFixedTag(fixedLengthTags[i]);
			if (expectedTagSize[i] != -1) {
				assertEquals("Verify fixed tag length tag = " + fixedLengthTags[i], expectedTagSize[i], fixedTag.getTagData().length());
			} else {
				assertEquals("Should default to zero since no set length", 0, fixedTag.getTagData().length());
			}

			// Path 2, passing empty data explicitly: fixed-length tags are padded here too.
			fixedTag = bibMarc.createFixedTag(fixedLengthTags[i],"");
			if (expectedTagSize[i] != -1) {
				assertEquals("Verify fixed tag length", expectedTagSize[i], fixedTag.getTagData().length());
			} else {
				assertEquals("Should default to zero since no set length", 0, fixedTag.getTagData().length());
			}

			// Path 3, parsing the string form with empty content, gives the same lengths as paths
			// 1 and 2.
			fixedTag = bibMarc.createFixedTag("<tag number=\"" + fixedLengthTags[i] + "\" tagID=\"0\"></tag>");
			if (expectedTagSize[i] != -1) {
				assertEquals("Verify fixed tag length", expectedTagSize[i], fixedTag.getTagData().length());
			} else {
				assertEquals("Should default to zero since no set length", 0, fixedTag.getTagData().length());
			}

			// Path 4, calling setTagData("") on an existing tag, applies the length rule again.
			fixedTag.setTagData("");
			if (expectedTagSize[i] != -1) {
				assertEquals("Verify fixed tag length", expectedTagSize[i], fixedTag.getTagData().length());
			} else {
				assertEquals("Should default to zero since no set length", 0, fixedTag.getTagData().length());
			}


			// Path 5 sets a long run of 'a' characters. For fixed-length tags the length still
			// equals the expected size, so longer data is cut to it; for tag 8 that is 40
			// characters. Tags with no set length keep their data non-empty.
			fixedTag.setTagData("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
			if (expectedTagSize[i] != -1) {
				assertEquals("Verify fixed tag length", expectedTagSize[i], fixedTag.getTagData().length());
			} else {
				assertTrue("Should default to zero since no set length", 0 != fixedTag.getTagData().length());
			}

		}
	}
	/**
	 * Make sure that we can successfully import a fixed tag
	 * @throws Exception
	 */
	public void testFixedLengthTags() throws Exception {

		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		// Ten characters of data for tag 1, with a comma at index 4.
		FixedTag fixedTag = bibMarc.createFixedTag(1, "Poop,Peter");
		bibMarc.addTag(fixedTag);
		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(245, '1', '4');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);
		subfieldTag = bibMarc.createSubfieldTag(300, '1', '2');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);

		byte[] newMarcBytes = bibMarc.getExportBytes();
		bibMarc = new BibMarc();

		// Export followed by initialize into a new record should return 0.
		assertEquals("Expected success",0, bibMarc.initialize(newMarcBytes));
		fixedTag = (FixedTag) bibMarc.getTag(1);

		assertNotNull("001 Tag should be here", fixedTag);
		assertEquals("Expect 001 text", "Poop,Peter", fixedTag.getTagData());
		// getSubString takes a start index and a length: (5, 5) gives characters 5 to 9 of the
		// ten, the part after the comma.
		assertEquals("Expect 001 sub text", "Peter", fixedTag.getSubString(5,5));
		// Worked boundaries: 5 + 99 runs past the 10-character data, and 55 starts past its end.
		// Both return null rather than a partial string or an exception.
		assertNull("Expect NO sub text", fixedTag.getSubString(5, 99));
		assertNull("Expect NO sub text", fixedTag.getSubString(55, 5));

		// buildString(true) adds the tagID attribute; after import this tag carries ID 0.
		assertEquals("Expect 001 XML","<tag number=\"1\" tagID=\"0\">Poop,Peter</tag>", fixedTag.buildString(true));

	}
	/**
	 * Verify that getLeader pads a short leader to its full length
	 * @throws Exception
	 */
	public void testGetLeaderFixesLength() throws Exception {

        BibMarc bibMarc = new BibMarc();
        // Five characters go in, and getLeader returns them followed by spaces up to the full
        // leader length.
        bibMarc.setLeader("17263");
        String newLeader = bibMarc.getLeader();
        assertNotNull(newLeader);
        assertEquals("17263                   ", newLeader);
    }

	/**
	 * Verify that an invalid tag number returns error code
	 * @throws Exception
	 */
	public void testBadTagNumber() throws Exception {

		// First we have to autoset the UTF setting.
		BibMarc bibMarc = new BibMarc();
		// Coding scheme 'a', which isUTF8 treats as UTF-8, is set before export, so the record is
		// exported under that scheme.
		bibMarc.setCharacterCodingScheme('a');

		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(999, '1', '4');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);

		subfieldTag = bibMarc.createSubfieldTag(300, '1', '4');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);

		byte[] newMarcBytes = bibMarc.getExportBytes();

		// crappify the byte array containing this marc (that is, convert 999 tag
		// into something non-numeric)...
		String theMangledData = new String(newMarcBytes, "UTF-8");
		// replaceFirst swaps only the first "999" in the decoded record. The replacement has the
		// same length and is ASCII, so re-encoding keeps every byte count and offset intact, and
		// only a tag number becomes non-numeric.
		theMangledData = StringHelper.replaceFirst(theMangledData, "999", "ABC");
		newMarcBytes = theMangledData.getBytes("UTF-8");

		bibMarc = new BibMarc();
		// initialize is expected to return code 6 for this damaged record.
		assertEquals("Expected code for no title", 6, bibMarc.initialize(newMarcBytes));
	}

	/**
	 * Verify that we are enforcing the tag indicators.
	 * @throws Exception
	 */
	public void testBadTagIndicator() throws Exception {

		// isValidIndicator accepts digits, lowercase and uppercase letters and underscore. It
		// rejects '*' and the non-ASCII micro sign.
		assertTrue("Numerics permitted", MarcHelper.isValidIndicator('1'));
		assertTrue("Alphas permitted", MarcHelper.isValidIndicator('a'));
		assertTrue("Capitals permitted", MarcHelper.isValidIndicator('A'));
		assertTrue("Non-alphas not permitted", !MarcHelper.isValidIndicator('*'));

		assertTrue("Underscore Is Permitted", MarcHelper.isValidIndicator('_'));
		assertTrue("a is valid", MarcHelper.isValidIndicator('a'));
		assertTrue("* is invalid", !MarcHelper.isValidIndicator('*'));
		assertTrue("\u00b5 is invalid", !MarcHelper.isValidIndicator('\u00b5'));

		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');

		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(245, '1', '4');
		subfieldTag.addSubfield(new Subfield('a', "Title"));
		bibMarc.addTag(subfieldTag);

		subfieldTag = bibMarc.createSubfieldTag(100, '1', '4');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);

		// The 300 gets '*' as its second indicator, which isValidIndicator rejects.
		subfieldTag = bibMarc.createSubfieldTag(300, '1', '*');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);

		byte[] newMarcBytes = bibMarc.getExportBytes();

		bibMarc = new BibMarc();
		// A bad indicator does not fail the import, which returns code 0. The offending tag is
		// removed and one warning text is recorded instead.
		assertEquals("Do not reject a record on a bad indicator", 0, bibMarc.initialize(newMarcBytes));
		assertEquals(0, bibMarc.getAllTags(300).size());

		List list = bibMarc.getImportWarnings();
		assertNotNull(list);
		assertEquals(1, list.size());

		// The exact warning wording is asserted, so changing that text in the import code breaks
		// this test.
		assertEquals("300 tag contained invalid indicators and was deleted.", list.get(0));
	}

	/**
	 * Import bibmarc with _ as indicator and verify convert to space
	 * @throws Exception
	 */
	public void testIndicatorConversion() throws Exception {

		// First we have to autoset the UTF setting.
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		FixedTag fixedTag = bibMarc.createFixedTag(1, "Poop,Peter");
		bibMarc.addTag(fixedTag);

		// Underscores are used as both indicators; after import they are expected to read back as
		// blanks.
		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(245, '_', '_');
		subfieldTag.addSubfield(new Subfield('c', "Ed"));
		bibMarc.addTag(subfieldTag);

		byte[] newMarcBytes = bibMarc.getExportBytes();

		bibMarc = new BibMarc();

		assertEquals("Expected success", 0,  bibMarc.initialize(newMarcBytes));
		subfieldTag = (SubfieldTag) bibMarc.getTag(245);
		assertEquals(' ', subfieldTag.getFirstIndicator());
		assertEquals(' ', subfieldTag.getSecondIndicator());
	}
	/**
	 * Verify you cannot use anything other than delimiter 31 from the ASCII table
	 * @throws Exception
	 */
	public void testBadSubDelimiter() throws Exception {

		// First we have to autoset the UTF setting.
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');

		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(245, '1', '4');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);

		subfieldTag = bibMarc.createSubfieldTag(300, '1', '3');
		subfieldTag.addSubfield(new Subfield('a', "Ed"));
		bibMarc.addTag(subfieldTag);

		byte[] newMarcBytes = bibMarc.getExportBytes();

		// Poke around to find a delimiter and muck it up...
		for (int i = 0; i < newMarcBytes.length; i++) {
			// Byte 31 (0x1F, the ASCII unit separator) is the subfield delimiter in exported
			// records. Only the first one is replaced, and then the loop stops.
			if ( newMarcBytes[i] == 31 ) {
				newMarcBytes[i] = 37; // <-- This is not 31.
				break;
			}
		}

		bibMarc = new BibMarc();
		// initialize is expected to report the damaged delimiter with code 10.
		assertEquals("Expected error code for bad delimiter", 10 , bibMarc.initialize(newMarcBytes));
	}

	/**
	 * Test deleteTagByID, assuped that getTagByID works.
	 * @throws Exception
	 */
	public void testDeleteTagByID() throws Exception {

		Marc marc = new BibMarc();

		// Set up the Marc
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR")) );
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "TITLE")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 1")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 2")) );
		marc.addTag( marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "Something 3")) );

		List tags = marc.getAllTags(300);
		assertEquals( "size of marc", 3, tags.size() );

		// Grab the second tag ID
		int tagID = ( (SubfieldTag) tags.get(1)).tagID;

		// Now delete it from the marc and verify results
		marc.deleteTagByID(tagID);
		// The list is read again after deletion; the list fetched before deleteTagByID still has
		// three entries.
		tags = marc.getAllTags(300);

		assertEquals( "size of marc", 2, tags.size() );
		// Two of the three 300s remain, and neither has the deleted ID.
		assertTrue("Second tag should no longer be in list", ( (SubfieldTag) tags.get(0)).tagID != tagID);
		assertTrue("Second tag should no longer be in list", ( (SubfieldTag) tags.get(1)).tagID != tagID);
	}

	/**
	 * Testing deleting tags
	 * @throws Exception
	 */
	public void testDeleteTags() throws Exception {

		Marc marc = new BibMarc();

		// Set up the Marc
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "AUTHOR")) );
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "TITLE")) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', new Subfield('p', "P 100")) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', new Subfield('p', "P 101")) );

		assertEquals( "size of marc", 4, marc.getAllTags().size() );

		int arrayOfTags[] = new int[2];
		// The array names 245 once and 852 once, but the record holds two 852s. Both 852s and the
		// 245 are removed, leaving only the 100: 4 - 3 = 1.
		arrayOfTags[0] = 245;
		arrayOfTags[1] = 852;

		// Now delete a few tags
		marc.deleteTags(arrayOfTags);

		assertEquals( "size of marc", 1, marc.getAllTags().size() );
		assertNotNull( "tag 100 survived", marc.getTag(100));
	}

	/**
	 * Test that we are appending punctuation
	 * @throws Exception
	 */
	public void testPunctuateMarc() throws Exception {

		Marc marc = new BibMarc();

		// Set up the Marc
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Gone with the wind")) );
		marc.addTag( marc.createSubfieldTag(650, ' ', ' ', new Subfield('a', "Wild West")) );

		// punctuate works on every tag in the record at once.
		marc.punctuate();

		// Neither value had final punctuation, so each gains a period. getDisplayable returns the
		// tag's data text including it.
		assertEquals( "245 should exist", "Gone with the wind.", marc.getTag(245).getDisplayable());
		assertEquals( "650 should have a period appended to it", "Wild West.", marc.getTag(650).getDisplayable());
	}
	/**
	 * Builds a tag from the original data, punctuates it and compares it with the expected data.
	 * @param tagNumber
	 * @param originalData
	 * @param expectedData
	 * @throws Exception
	 */
	private void doSubfieldTagTest( int tagNumber, List originalData, List expectedData )
		throws Exception {

		// Indicators are blank in every case, so the results depend only on the subfield data.
		Marc bibMarc = new BibMarc();
		SubfieldTag originalTag = bibMarc.createSubfieldTag(tagNumber, ' ', ' ');

		// Subfields are added in list order, so the input tag has them in the order the caller
		// listed them.
		for ( int index = 0; index < originalData.size(); index++ ) {
			SubfieldAndDataContainer data = (SubfieldAndDataContainer) originalData.get( index );
			Subfield newSubfield = new Subfield(data.subfield, data.data);
			originalTag.addSubfield(newSubfield);
		}

		SubfieldTag punctuatedTag = null;
		// Punctuation runs in a separate single-tag record built by gimmePunctuatedTag, so no
		// other tag can affect the result.
		punctuatedTag = (SubfieldTag)gimmePunctuatedTag(originalTag);

		// An empty expected list means punctuate should have removed the tag, so getTag returns
		// null.
		if ( expectedData.size() == 0 ) {
			assertNull("We expected there to be NO subfields left over, delete tag.", punctuatedTag);
		} else {

			assertNotNull("I expected there to be a tag", punctuatedTag);
			// The subfield counts must match exactly before the data is compared code by code.
			assertEquals(expectedData.size(), punctuatedTag.getAllSubfields().size());
			for ( int index = 0; index < expectedData.size(); index++ ) {
				SubfieldAndDataContainer data = (SubfieldAndDataContainer) expectedData.get( index );
				// Lookup is by code, so the expected entries need not be listed in the tag's own
				// order.
				String subfieldData = punctuatedTag.getSubfieldData( data.subfield );
				assertEquals(data.data, subfieldData);

			}
		}
	}

	/**
	 * Function that builds a tiny marc and punctuates a tag in it and returns
	 * that tag
	 * @param originalTag
	 * @throws Exception
	 * @return the punctuated tag, or null if it was removed
	 */
	private Tag gimmePunctuatedTag( Tag originalTag )
		throws Exception {
		// A new record on every call keeps this tag alone while punctuate runs.
		Marc bibMarc = new BibMarc();
		bibMarc.addTag(originalTag);
		bibMarc.punctuate();

		// The number is read from the original object. The result is whatever the record holds
		// under that number after punctuation, or null if punctuate removed the tag.
		int tagNumber = originalTag.getTagNumber();
		// Only the first tag with this number is returned
		return bibMarc.getTag(tagNumber);
	}

	/**
	 * Test the Marc constructor.
	 * @throws Exception
	 */
	public void testConstructMarc() throws Exception {
		Marc marc = new BibMarc();
		// size() counts tags, and a new record has none.
		Assert.assertEquals("The Marc size should have been empty", 0L, marc.size() );
	}

	/**
	 * Test adding a SubfieldTag to a Marc.
	 * @throws Exception
	 */
	public void testAddSubfieldTag() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		marc.addTag(subfieldTag);
		Assert.assertEquals("The Marc should contain one tag", 1L, marc.size() );
		// getTag returns null for a number that is absent; casting null to SubfieldTag is allowed.
		subfieldTag = (SubfieldTag)marc.getTag(100);
		Assert.assertNull("The 100 tag shouldn't exist", subfieldTag);
		subfieldTag = (SubfieldTag)marc.getTag(245);
		Assert.assertNotNull("The 245 tag should exist", subfieldTag);
		Assert.assertEquals("The tag number should match", 245, subfieldTag.getTagNumber());
		Assert.assertEquals("The first indicator should be '1'", '1', subfieldTag.getFirstIndicator());
		Assert.assertEquals("The second indicator should be '5'", '5', subfieldTag.getSecondIndicator());
		// getSubfieldData also returns null for a code that is missing.
		Assert.assertNull("The 'b' subfield shouldn't exist", subfieldTag.getSubfieldData('b'));
		String data = subfieldTag.getSubfieldData('a');
		Assert.assertNotNull("The 'a' subfield should exist", data);
		Assert.assertEquals("The subfield should be 'Sphere'", "Sphere", data);
	}
	
	/**
	 * Test adding a collection of subfields to a subfield tag
	 * @throws Exception
	 */
	public void testAddAllSubfields() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		
		assertEquals("The tag should contain one subfield", 1, subfieldTag.getAllSubfields().size());
		
		//Happy path
		ArrayList newSubFields = new ArrayList();
		newSubFields.add(new Subfield('b', "Sphere b"));
		newSubFields.add(new Subfield('c', "Test me c"));
		
		// addAllSubfields returns how many subfields it added: 2 here, taking the tag from 1 to 3
		// subfields.
		int countAdded = subfieldTag.addAllSubfields(newSubFields);
		
		assertEquals("The number added was incorrect", 2, countAdded);
		assertEquals("The tag should contain one subfield", 3, subfieldTag.getAllSubfields().size());
		
		//Null check
		countAdded = subfieldTag.addAllSubfields(null);
		// Null is accepted and adds nothing. The empty list below does the same.
		assertEquals("The null should have added zero items", 0, countAdded);
		
		//Empty List
		countAdded = subfieldTag.addAllSubfields(new ArrayList());
		assertEquals("The empty list should have added zero items", 0, countAdded);
	}

	/**
	 * Test adding a FixedTag to a Marc.
	 * @throws Exception
	 */
	public void testAddFixedTag() throws Exception {
		Marc marc = new BibMarc();
		FixedTag fixedTag = marc.createFixedTag(8, TAG_008);
		marc.addTag(fixedTag);
		Assert.assertEquals("The Marc should contain one tag", 1L, marc.size() );
		// Asking for tag 6, which is absent, gives null.
		fixedTag = (FixedTag)marc.getTag(6);
		Assert.assertNull("The 006 tag shouldn't exist", fixedTag);
		fixedTag = (FixedTag)marc.getTag(8);
		Assert.assertNotNull("The 8 tag should exist", fixedTag);
		Assert.assertEquals("The tag number should match", 8, fixedTag.getTagNumber());
		Assert.assertEquals("The tag data should match", TAG_008, fixedTag.getTagData());
	}

	/**
	 * Test retrieving a list of SubfieldTags.
	 * @throws Exception
	 */
	public void testGetAllSubfieldTags() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Science fiction");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Something else");
		subfieldTag = marc.createSubfieldTag(650, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Fantasy");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Another 650");
		subfieldTag = marc.createSubfieldTag(650, '0', '0', subfield);
		marc.addTag(subfieldTag);
		Assert.assertEquals("The Marc should contain five tags", 5L, marc.size() );
		List tagList = marc.getAllTags(600);
		// getAllTags(600) returns both 600s in the order they were added.
		Assert.assertEquals("We should have returned 2 600 tags", 2, tagList.size());
		Assert.assertEquals("Science fiction", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		Assert.assertEquals("Fantasy", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		tagList = marc.getAllTags(650);
		Assert.assertEquals("We should have returned 2 650 tags", 2, tagList.size());
		Assert.assertEquals("Something else", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		Assert.assertEquals("Another 650", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		tagList = marc.getAllTags(245);
		Assert.assertEquals("We should have returned 1 245 tag", 1, tagList.size());
		Assert.assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		tagList = marc.getAllTags(300);
		Assert.assertEquals("We should have returned 0 300 tags", 0, tagList.size());
		int tagsToGet[] = {245, 650};
		// The int[] overload returns every tag whose number is listed: one 245 and two 650s make
		// 3.
		tagList = marc.getAllTags(tagsToGet);
		Assert.assertEquals("We should have returned 3 tags", 3, tagList.size());
		Assert.assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		Assert.assertEquals("Something else", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		Assert.assertEquals("Another 650", ((SubfieldTag)tagList.get(2)).getSubfieldData('a'));
		// The steps that follow check isolation: a subfield is added to a tag taken from this
		// list, and the list is then cleared.
		tagList = marc.getAllTags();
		subfield = new Subfield('b', "Subfield B");
		((SubfieldTag)tagList.get(0)).addSubfield(subfield);
		tagList.clear();
		tagList = marc.getAllTags();
		// All five tags are still present and the 245 has no b subfield, so objects returned by
		// getAllTags() do not write through to the record.
		Assert.assertEquals("We should have returned all 5 tags", 5, tagList.size());
		Assert.assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		Assert.assertNull("The 'b' subfield shouldn't exist", ((SubfieldTag)tagList.get(0)).getSubfieldData('b'));
		Assert.assertEquals("Science fiction", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		Assert.assertEquals("Something else", ((SubfieldTag)tagList.get(2)).getSubfieldData('a'));
		Assert.assertEquals("Fantasy", ((SubfieldTag)tagList.get(3)).getSubfieldData('a'));
		Assert.assertEquals("Another 650", ((SubfieldTag)tagList.get(4)).getSubfieldData('a'));
	}

	/**
	 * Test deleting a SubfieldTag from a Marc.
	 * @throws Exception
	 */
	public void testDeleteSubfieldTag() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Science fiction");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Something else");
		subfieldTag = marc.createSubfieldTag(650, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Fantasy");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Another 650");
		subfieldTag = marc.createSubfieldTag(650, '0', '0', subfield);
		marc.addTag(subfieldTag);
		Assert.assertEquals("The Marc should contain five tags", 5L, marc.size() );
		List tags600 = marc.getAllTags(600);
		Assert.assertEquals("We should have both 600s in the List", 2, tags600.size());
		subfieldTag = (SubfieldTag)tags600.get(1);
		// deleteTag removes the second 600, the one holding "Fantasy".
		marc.deleteTag(subfieldTag);
		// The list returned before the deletion still has 2 entries; it is separate from the
		// record's own storage.
		Assert.assertEquals("We should still have both 600s in the List", 2, tags600.size());
		Assert.assertEquals("The Marc should contain four tags", 4L, marc.size() );
		tags600 = marc.getAllTags(600);
		Assert.assertEquals("There should only be 1 600 tag left.", 1, tags600.size());
		subfieldTag = (SubfieldTag)tags600.get(0);
		Assert.assertEquals("Science fiction", subfieldTag.getSubfieldData('a'));
		// Add 100 tag
		SubfieldTag subfieldTag100 = marc.createSubfieldTag(100, '0', '0');
		subfield = new Subfield('a', "whatever");
		subfieldTag100.addSubfield(subfield);
		marc.addTag(subfieldTag100);
		// Try deleting a 100 tag that was never added (shouldn't work).
		try {
			// This new 100 has the same number and indicators as the stored 100 but was never
			// added to the record. deleteTag throws TagNotFoundException, so tags are not matched
			// for deletion by number alone.
			subfieldTag100 = marc.createSubfieldTag(100, '0', '0');
			marc.deleteTag(subfieldTag100);
			Assert.fail("We should get an exception deleting a tag not found");
		} catch (TagNotFoundException ex) {
			// We caught the correct exception...
		}
		// The failed delete leaves both the stored 100 and the 245 in place.
		Assert.assertNotNull("100 tag should NOT have been deleted because not right ID", marc.getTag(100));
		Assert.assertNotNull("245 tag should NOT have been deleted because not right tag number", marc.getTag(245));
		
	}

	/**
	 * Test retrieving a collection of Subfields.
	 * @throws Exception
	 */
	public void testGetAllSubfields() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		subfield = new Subfield('k', "Book");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('b', "Remainder of Title");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Hardcover");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('c', "Responsibility");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Another form");
		subfieldTag.addSubfield(subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Science fiction");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfieldTag = (SubfieldTag)marc.getTag(245);
		// getSubfields('a') lists the subfields with that code. The cast expects the list to be an
		// ArrayList.
		ArrayList subList = (ArrayList)subfieldTag.getSubfields('a');
		Assert.assertEquals("We should have returned 1 subfield a", 1, subList.size());
		Assert.assertEquals("Sphere", ((Subfield)subList.get(0)).getData());
		Assert.assertEquals('a', ((Subfield)subList.get(0)).getCode());
		// The three k subfields come back in tag order.
		subList = (ArrayList)subfieldTag.getSubfields('k');
		Assert.assertEquals("We should have returned 3 subfield k", 3, subList.size());
		Assert.assertEquals("Book", ((Subfield)subList.get(0)).getData());
		Assert.assertEquals('k', ((Subfield)subList.get(0)).getCode());
		Assert.assertEquals("Hardcover", ((Subfield)subList.get(1)).getData());
		Assert.assertEquals('k', ((Subfield)subList.get(1)).getCode());
		Assert.assertEquals("Another form", ((Subfield)subList.get(2)).getData());
		Assert.assertEquals('k', ((Subfield)subList.get(2)).getCode());
		// Isolation check: the first subfield from getAllSubfields gets new data and a new code,
		// and the list is then cleared.
		subList = (ArrayList)subfieldTag.getAllSubfields();
		subfield = (Subfield)subList.get(0);
		subfield.setData("The Andromeda Strain");
		subfield.setCode('b');
		subList.clear();
		subList = (ArrayList)subfieldTag.getAllSubfields();
		// The tag still has six subfields and the first is still an a holding "Sphere". So the
		// returned subfields and the list do not write through to the tag.
		Assert.assertEquals("We should have returned 6 subfields", 6, subList.size());
		Assert.assertEquals("Sphere", ((Subfield)subList.get(0)).getData());		
		Assert.assertEquals('a', ((Subfield)subList.get(0)).getCode());		
		Assert.assertEquals("Book", ((Subfield)subList.get(1)).getData());		
		Assert.assertEquals('k', ((Subfield)subList.get(1)).getCode());		
		Assert.assertEquals("Remainder of Title", ((Subfield)subList.get(2)).getData());		
		Assert.assertEquals('b', ((Subfield)subList.get(2)).getCode());		
		Assert.assertEquals("Hardcover", ((Subfield)subList.get(3)).getData());		
		Assert.assertEquals('k', ((Subfield)subList.get(3)).getCode());		
		Assert.assertEquals("Responsibility", ((Subfield)subList.get(4)).getData());		
		Assert.assertEquals('c', ((Subfield)subList.get(4)).getCode());		
		Assert.assertEquals("Another form", ((Subfield)subList.get(5)).getData());		
		Assert.assertEquals('k', ((Subfield)subList.get(5)).getCode());		
	}

	/**
	 * Test deleting a Subfield from a SubfieldTag.
	 * @throws Exception
	 */
	public void testDeleteSubfield() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		subfield = new Subfield('k', "Book");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('b', "Remainder of Title");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Hardcover");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('c', "Responsibility");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Another form");
		subfieldTag.addSubfield(subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Science fiction");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfieldTag = (SubfieldTag)marc.getTag(245);
		List subList = subfieldTag.getSubfields('k');
		Assert.assertEquals("We should have 3 'k's in the List", 3, subList.size());
		subfield = (Subfield)subList.get(1);
		// This deletes the middle k, the one holding "Hardcover".
		subfieldTag.deleteSubfield(subfield);
		// The earlier list keeps its 3 entries; only the tag changes, going from 6 to 5 subfields.
		Assert.assertEquals("We should still have 3 'k's in the List", 3, subList.size());
		Assert.assertEquals("The tag should contain five subfields", 5, subfieldTag.getAllSubfields().size());
		subList = subfieldTag.getSubfields('k');
		// The remaining k subfields keep their order: "Book", then "Another form".
		Assert.assertEquals("There should only be 2 'k's left.", 2, subList.size());
		subfield = (Subfield)subList.get(0);
		Assert.assertEquals("Book", subfield.getData());
		subfield = (Subfield)subList.get(1);
		Assert.assertEquals("Another form", subfield.getData());
	}

	/**
	 * Test updating a Subfield.
	 * @throws Exception
	 */
	public void testUpdateSubfield() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		subfield = new Subfield('k', "Book");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('b', "Remainder of Title");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Hardcover");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('c', "Responsibility");
		subfieldTag.addSubfield(subfield);
		subfield = new Subfield('k', "Another form");
		subfieldTag.addSubfield(subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Science fiction");
		subfieldTag = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfieldTag = (SubfieldTag)marc.getTag(245);
		// Get the a
		List subList = subfieldTag.getSubfields('a');
		Assert.assertEquals("There is only one 'a' subfield", 1, subList.size());
		subfield = (Subfield)subList.get(0);
		// Both data and code change; the code goes from a to z.
		subfield.setData("The Andromeda Strain");
		subfield.setCode('z');
		// updateSubfield writes the changed subfield into the tag, and updateTag then writes the
		// tag into the record. The assertions re-read the record through getTag, so they depend on
		// this write-back chain rather than on the local objects.
		subfieldTag.updateSubfield(subfield);
		marc.updateTag(subfieldTag);
		// Now go get the 245 tag
		subfieldTag = (SubfieldTag)marc.getTag(245);
		subList = subfieldTag.getSubfields('a');
		Assert.assertEquals("There should be NO 'a' subfields", 0, subList.size());
		subList = subfieldTag.getSubfields('z');
		Assert.assertEquals("There is only one 'z' subfield", 1, subList.size());
		subfield = (Subfield)subList.get(0);
		Assert.assertEquals("The Andromeda Strain", subfield.getData());
		Assert.assertEquals('z', subfield.getCode());
	}

	/**
	 * Test updating a Tag.
	 * @throws Exception
	 */
	public void testUpdateTag() throws Exception {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '1', '5', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Science fiction");
		subfieldTag = marc.createSubfieldTag(610, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Something else");
		subfieldTag = marc.createSubfieldTag(650, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Fantasy");
		subfieldTag = marc.createSubfieldTag(610, '0', '0', subfield);
		marc.addTag(subfieldTag);
		subfield = new Subfield('a', "Another 650");
		subfieldTag = marc.createSubfieldTag(650, '0', '0', subfield);
		marc.addTag(subfieldTag);
		FixedTag fixedTag = marc.createFixedTag(8, TAG_008);
		marc.addTag(fixedTag);
		Assert.assertEquals("The Marc should contain six tags", 6L, marc.size() );
		List tags610 = marc.getAllTags(610);
		Assert.assertEquals("We should have both 610s in the List", 2, tags610.size());
		subfieldTag = (SubfieldTag)tags610.get(1);
		// The indicators and the tag number of the second 610 are changed, and the number goes
		// from 610 to 651.
		subfieldTag.setFirstIndicator('5');
		subfieldTag.setSecondIndicator('3');
		subfieldTag.setTagNumber(651);
		// updateTag(Tag) finds the stored entry even though the tag number changed, so the record
		// still has six tags and only one 610.
		marc.updateTag(subfieldTag);
		Assert.assertEquals("We should still have two tags in the List", 2, tags610.size());
		Assert.assertEquals("The Marc should contain six tags", 6L, marc.size() );
		tags610 = marc.getAllTags(610);
		Assert.assertEquals("There should only be 1 610 tag left.", 1, tags610.size());
		subfieldTag = (SubfieldTag)marc.getTag(651);
		Assert.assertNotNull("Make sure the 651 tag exists", subfieldTag);
		Assert.assertEquals('5', subfieldTag.getFirstIndicator());
		Assert.assertEquals('3', subfieldTag.getSecondIndicator());
		Assert.assertEquals(651, subfieldTag.getTagNumber());
		Assert.assertEquals("Fantasy", subfieldTag.getSubfieldData('a'));
		List tags008= marc.getAllTags(8);
		Assert.assertEquals("We should have only one 008 tag", 1, tags008.size());
		fixedTag = (FixedTag)tags008.get(0);
		// Fixed tag 008 becomes tag 1 with new data. The record still holds six tags, now with no
		// 008 and one 001.
		fixedTag.setTagNumber(1);
		fixedTag.setTagData("C147341E6C8F45B6ACC83245FFA0B18F");
		marc.updateTag(fixedTag);
		Assert.assertEquals("The Marc should still contain six tags", 6L, marc.size() );
		tags008= marc.getAllTags(8);
		Assert.assertEquals("We shouldn't have any more 008 tags", 0, tags008.size());
		List tags001= marc.getAllTags(1);
		Assert.assertEquals("We should have one 001 tag", 1, tags001.size());
		fixedTag = (FixedTag)tags001.get(0);
		Assert.assertEquals(1, fixedTag.getTagNumber());
		Assert.assertEquals("C147341E6C8F45B6ACC83245FFA0B18F", fixedTag.getTagData());

		// Create 999 tag with a single "a" subfield. This should create said new tag in the Marc
		subfieldTag = marc.createSubfieldTag(999, ' ', ' ');
		subfield = new Subfield('a', "Some data");
		subfieldTag.addSubfield(subfield);
		// addTag returns the tag, used here as a SubfieldTag. The later updateTag on it replaces
		// the stored 999 instead of adding another, which gives one 999 with subfields a and b.
		subfieldTag = marc.addTag(subfieldTag);
		subfield = new Subfield('b', "Some other data");
		subfieldTag.addSubfield(subfield);
		subfieldTag = (SubfieldTag)marc.updateTag(subfieldTag);
		Assert.assertEquals(1, marc.getAllTags(999).size());
		Assert.assertEquals(2, ((SubfieldTag)marc.getTag(999)).getAllSubfields().size());
	}

	/**
	 * Test toString of a Subfield.
	 * @throws Exception
	 */
	public void testSubfieldToString() throws Exception {
		Marc marc = getTestMarc();
		SubfieldTag subfieldTag = (SubfieldTag)marc.getTag(245);
		Assert.assertNotNull("Tag shouldn't be null", subfieldTag);
		Subfield subfield = subfieldTag.getSubfield('a');
		Assert.assertNotNull("Subfield shouldn't be null", subfield);
		// toString renders a subfield as an XML element, with the code as an attribute and the
		// data as text.
		Assert.assertEquals("<subfield code=\"a\">Sphere</subfield>", subfield.toString());
		// Check a subfield with a ["] in it.
		subfield = subfieldTag.getSubfield('\"');
		Assert.assertNotNull("Subfield shouldn't be null", subfield);
		// The five XML special characters are escaped as &quot; &lt; &gt; &apos; &amp;, both in
		// the code attribute and in the data.
		Assert.assertEquals("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>",
				subfield.toString());
	}

	/**
	 * Test CTOR with Subfield toString data.
	 * @throws Exception
	 */
	public void testSubfieldFromString() throws Exception {
		// The constructor taking a String parses the form that toString produces.
		Subfield subfield = new Subfield("<subfield code=\"a\">Sphere</subfield>");
		Assert.assertEquals('a', subfield.getCode());
		Assert.assertEquals("Sphere", subfield.getData());
		// Check a subfield with a ["] in it.
		subfield = new Subfield("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		Assert.assertEquals('\"', subfield.getCode());
		// Entity references are decoded back to the raw characters, which makes this the inverse
		// of testSubfieldToString.
		Assert.assertEquals("This is a \"test\" of the < > character\'s & the ampersand", subfield.getData());
	}

	/**
	 * Shared fixture: a new record with fixed tags 1 and 8 followed by 15 subfield tags, added in
	 * this order. testCountTags relies on it having one 400, and testAddEditSubfieldTag on a 730
	 * with indicators 0 0 and subfields a, b, c. The string tests rely on a 245 whose a is
	 * "Sphere" and which has a subfield coded '"' containing all five XML special characters.
	 */
	private Marc getTestMarc() throws Exception {
		Marc marc = new BibMarc();
		marc.addTag(marc.createFixedTag(1, TAG_001));
		marc.addTag(marc.createFixedTag(8, TAG_008));
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag2 = marc.createSubfieldTag(245, '0', '0', subfield);
		// The leading spaces, the inner run of spaces and the trailing " /" are kept as given;
		// testTagToString expects them back unchanged.
		subfield = new Subfield('b', "   All     about circles. /");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Rhys-Davies, John");
		subfieldTag2.addSubfield(subfield);
		// This has a subfield of ["]
		subfield = new Subfield('\"', "This is a \"test\" of the < > character's & the ampersand");
		// A subfield coded '"' exercises escaping in the code attribute as well as in the data.
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Fritos");
		subfieldTag2 = marc.createSubfieldTag(730, '0', '0', subfield);
		subfield = new Subfield('b', "Original corn chips");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Lay, Frito");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Eight-ball");
		subfieldTag2 = marc.createSubfieldTag(740, '0', '0', subfield);
		subfield = new Subfield('b', "Magical device");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Hasbro Corp.");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Rhys-Davies, John");
		subfieldTag2 = marc.createSubfieldTag(100, '0', '0', subfield);
		subfield = new Subfield('b', "Salah");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Gimli");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Till, David");
		subfieldTag2 = marc.createSubfieldTag(700, '0', '0', subfield);
		subfield = new Subfield('b', "Human");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Male");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Celko, Joe");
		subfieldTag2 = marc.createSubfieldTag(711, '0', '0', subfield);
		subfield = new Subfield('b', "Smartie");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Lemon-flavored");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Sams Publishing");
		subfieldTag2 = marc.createSubfieldTag(260, '0', '0', subfield);
		subfield = new Subfield('b', "201 West 103rd Street");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Indianapolis, Indiana 46290");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "SQL");
		subfieldTag2 = marc.createSubfieldTag(600, '0', '0', subfield);
		subfield = new Subfield('b', "Computer Programming Language");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Smarties");
		subfieldTag2 = marc.createSubfieldTag(650, '0', '0', subfield);
		subfield = new Subfield('b', "Fruity candy");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Sour candy");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		// Data starting with a long run of spaces, kept as given in the fixture.
		subfield = new Subfield('a', "                           dummies");
		subfieldTag2 = marc.createSubfieldTag(695, '0', '0', subfield);
		subfield = new Subfield('b', "intelligent people");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "i.e., geeks");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "! For Dummies");
		subfieldTag2 = marc.createSubfieldTag(400, '0', '0', subfield);
		subfield = new Subfield('b', "intelligent people");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "i.e., geeks");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "Another series");
		subfieldTag2 = marc.createSubfieldTag(440, '0', '0', subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "For Smarties");
		subfieldTag2 = marc.createSubfieldTag(800, '0', '0', subfield);
		subfield = new Subfield('b', "! stupid people");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "i.e., ! geeks");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "I'm about to fall asleep");
		subfieldTag2 = marc.createSubfieldTag(270, '0', '0', subfield);
		subfield = new Subfield('b', "Michael");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "x = y + 43");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		subfield = new Subfield('a', "This is another note");
		subfieldTag2 = marc.createSubfieldTag(500, '0', '0', subfield);
		subfield = new Subfield('b', "It is a boring note! :-)");
		subfieldTag2.addSubfield(subfield);
		subfield = new Subfield('c', "Is it lunch time yet?");
		subfieldTag2.addSubfield(subfield);
		marc.addTag(subfieldTag2);
		
		return marc;
	}

	/**
	 * Test toString of a Tag.
	 * @throws Exception
	 */
	public void testTagToString() throws Exception {
		Marc marc = getTestMarc();
		Tag tag = marc.getTag(1);
		Assert.assertNotNull("Tag shouldn't be null", tag);
		StringBuffer tagString = new StringBuffer();
		// Fixed tags render only the number and tagID attributes, with the raw data as element
		// text and no indicator attributes.
		tagString.append("<tag number=\"1\" tagID=\"" + tag.tagID + "\">");
		tagString.append(TAG_001);
		tagString.append("</tag>");
		Assert.assertEquals(tagString.toString(), tag.toString());
		tag = null;
		tag = marc.getTag(245);
		Assert.assertNotNull("Tag shouldn't be null", tag);
		tagString = new StringBuffer();
		// Subfield tags add indicator1 and indicator2 before tagID. The subfields follow in
		// insertion order with their whitespace kept.
		tagString.append("<tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"" + tag.tagID + "\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		tagString.append("<subfield code=\"b\">   All     about circles. /</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		tagString.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");
		Assert.assertEquals(tagString.toString(), tag.toString());
	}

	/**
	 * Test fetching multiple subfields from a single tag.
	 * @throws Exception
	 */
	public void testTagGetSubfields() throws Exception {

		Marc marc = new BibMarc();
		SubfieldTag subfieldTag245 = marc.createSubfieldTag(245, '0', '4');
		subfieldTag245.addSubfield(new Subfield('a', "The Red Barn : "));
		subfieldTag245.addSubfield(new Subfield('b', "Ducks on the Run \\ "));
		subfieldTag245.addSubfield(new Subfield('c', "by Barney Fife"));
		subfieldTag245.addSubfield(new Subfield('d', "this is not used"));
		
		// getSubfields(String) treats each character as a code: "abd" returns a, b and d in tag
		// order and leaves out c.
		List subList = subfieldTag245.getSubfields("abd");
		
		assertEquals("Should get back 3 subfields", 3, subList.size());
		assertEquals("First subfield should be subfield 'a'", 'a', ((Subfield)subList.get(0)).getCode());
		assertEquals("Second subfield should be subfield 'b'", 'b', ((Subfield)subList.get(1)).getCode());
		assertEquals("Third subfield should be subfield 'd'", 'd', ((Subfield)subList.get(2)).getCode());
	}
	/**
	 * Test CTOR with tag toString data.
	 * @throws Exception
	 */
	public void testTagFromString() throws Exception {
		Marc marc = new BibMarc();
		StringBuffer tagString = new StringBuffer();
		// Create a subfield tag...
		tagString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"4\" tagID=\"10\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		tagString.append("<subfield code=\"b\">   All     about circles.</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		tagString.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");
		// createSubfieldTag(String) parses the form that toString emits, including the tagID
		// attribute. The ID is taken as given (10) and is not assigned by the record.
		SubfieldTag subfieldTag = marc.createSubfieldTag(tagString.toString());
		Assert.assertEquals(4, subfieldTag.getAllSubfields().size());
		Assert.assertEquals(245, subfieldTag.getTagNumber());
		Assert.assertEquals('1', subfieldTag.getFirstIndicator());
		Assert.assertEquals('4', subfieldTag.getSecondIndicator());
		Assert.assertEquals(10, subfieldTag.tagID);
		// Create a fixed tag...
		tagString = new StringBuffer();
		tagString.append("<tag number=\"1\" tagID=\"25\">");
		tagString.append(TAG_001);
		tagString.append("</tag>");
		// Fixed tags parse the same way, taking ID 25 from the string.
		FixedTag fixedTag = marc.createFixedTag(tagString.toString());
		Assert.assertEquals(1, fixedTag.getTagNumber());
		Assert.assertEquals(TAG_001, fixedTag.getTagData());
		Assert.assertEquals(25, fixedTag.tagID);
	}

	/**
	 * Test toString of a Marc.
	 * @throws Exception
	 */
	public void testMARCToString() throws Exception {
		Marc marc = new BibMarc();

		// Create a blank book
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag245 = marc.createSubfieldTag(245, '1', '5', subfield);
		subfield = new Subfield('k', "Book");
		subfieldTag245.addSubfield(subfield);
		subfield = new Subfield('b', "Remainder of Title");
		subfieldTag245.addSubfield(subfield);
		subfield = new Subfield('k', "Hardcover");
		subfieldTag245.addSubfield(subfield);
		subfield = new Subfield('c', "Responsibility");
		subfieldTag245.addSubfield(subfield);
		subfield = new Subfield('k', "Another form");
		subfieldTag245.addSubfield(subfield);
		marc.addTag(subfieldTag245);
		subfield = new Subfield('a', "Science fiction");

		SubfieldTag subfieldTag600 = marc.createSubfieldTag(600, '0', '0', subfield);
		marc.addTag(subfieldTag600);
		FixedTag fixedTag = marc.createFixedTag(1, TAG_001);
		marc.addTag(fixedTag);
		fixedTag = marc.createFixedTag(8, TAG_008);
		marc.addTag(fixedTag);

		// Build with old tag list...
		subfieldTag245 = (SubfieldTag)marc.getTag(245);
		subfieldTag600 = (SubfieldTag)marc.getTag(600);
		FixedTag fixedTag1 = (FixedTag)marc.getTag(1);
		FixedTag fixedTag2 = (FixedTag)marc.getTag(8);
		StringBuffer marcString = new StringBuffer();
		// Record form: a marc element with the leader as an attribute, then every tag in insertion
		// order (245, 600, 1, 8), not sorted by tag number.
		marcString.append("<marc leader=\"" + marc.getLeader() + "\">");
		marcString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"5\" tagID=\"" + subfieldTag245.tagID + "\">");
		marcString.append("<subfield code=\"a\">Sphere</subfield>");
		marcString.append("<subfield code=\"k\">Book</subfield>");
		marcString.append("<subfield code=\"b\">Remainder of Title</subfield>");
		marcString.append("<subfield code=\"k\">Hardcover</subfield>");
		marcString.append("<subfield code=\"c\">Responsibility</subfield>");
		marcString.append("<subfield code=\"k\">Another form</subfield>");
		marcString.append("</tag>");
		marcString.append("<tag number=\"600\" indicator1=\"0\" indicator2=\"0\" tagID=\"" + subfieldTag600.tagID + "\">");
		marcString.append("<subfield code=\"a\">Science fiction</subfield>");
		marcString.append("</tag>");
		marcString.append("<tag number=\"1\" tagID=\"" + fixedTag1.tagID + "\">");
		marcString.append(TAG_001);
		marcString.append("</tag>");
		marcString.append("<tag number=\"8\" tagID=\"" + fixedTag2.tagID + "\">");
		marcString.append(TAG_008);
		marcString.append("</tag>");
		marcString.append("</marc>");
		Assert.assertEquals(marcString.toString(), marc.toString());
	}

	/**
	 * Test CTOR with a String argument that is a marc.
	 * @throws Exception
	 */
	public void testMarcFromString() throws Exception {

		// Create a marc string...
		StringBuffer marcString = new StringBuffer();

		// Use the leader of a virtual 'book'
		marcString.append("<marc leader=\"     nbm          a     \">");

		marcString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"5\" tagID=\"1\">");
		marcString.append("<subfield code=\"a\">Sphere</subfield>");
		marcString.append("<subfield code=\"k\">Book</subfield>");
		marcString.append("<subfield code=\"b\">Remainder of Title</subfield>");
		marcString.append("<subfield code=\"k\">Hardcover</subfield>");
		marcString.append("<subfield code=\"c\">Responsibility</subfield>");
		marcString.append("<subfield code=\"k\">Another form</subfield>");
		marcString.append("</tag>");
		
		marcString.append("<tag number=\"600\" indicator1=\"0\" indicator2=\"0\" tagID=\"2\">");
		marcString.append("<subfield code=\"a\">Science fiction</subfield>");
		marcString.append("</tag>");
		
		marcString.append("<tag number=\"1\" tagID=\"3\">");
		marcString.append(TAG_001);
		marcString.append("</tag>");
		
		marcString.append("<tag number=\"8\" tagID=\"4\">");
		marcString.append(TAG_008);
		marcString.append("</tag>");
		
		marcString.append("</marc>");

		// The BibMarc(String) constructor parses a whole record in the string form, including the
		// tag IDs.
		Marc marc = new com.lanvalix.fsc.destiny.util.marc.BibMarc(marcString.toString());

		Assert.assertEquals(4, marc.getAllTags().size());

		// nextTagID is read directly as a field. After parsing tags with IDs 1 to 4 it is asserted
		// to be 5, so the next tag added would get ID 5.
		Assert.assertEquals(5, marc.nextTagID);
	}
	
    /**
     * Minimal record holding one 245 whose a subfield is "Sphere"; used as a base for testAllTags.
     */
    private Marc createMarc() throws BaseException {
		Marc marc = new BibMarc();
		Subfield subfield = new Subfield('a', "Sphere");
		SubfieldTag subfieldTag = marc.createSubfieldTag(245, '0', '0', subfield);
		marc.addTag(subfieldTag);
		return marc;
    }
    
    /**
     * Verify that is dirty functions properly.
     * @throws Exception
     */
    public void testIsDirty() throws Exception {
        Marc marc = new BibMarc();
        // Both a new record and a freshly parsed record start clean.
        assertTrue("New marc should be clean", !marc.isDirty());
        
        marc = new BibMarc("<marc leader=\"01267nam  2200349 a 4500\"></marc>");
        assertTrue("New marc should be clean", !marc.isDirty());
        
        SubfieldTag tagLccn = marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "12-1234"));
        marc.addTag(tagLccn);
        assertTrue("addTag", marc.isDirty());
        // setDirty(false) resets the flag after each step, so every assertion below is about the
        // single call before it.
        marc.setDirty(false);
        assertTrue("setDirty", !marc.isDirty());
        
        // This writes the value the 010 already holds and still sets dirty, so the flag marks
        // calls rather than actual changes in content.
        marc.addEditSubfieldTag(10, new Character(' '), new Character(' '), 'a', "12-1234");
        assertTrue("addEditSubfieldTag", marc.isDirty());
        marc.setDirty(false);
        
        marc.deleteTag(10);
        assertTrue("deleteTag", marc.isDirty());
        marc.setDirty(false);
        
        // The record has no tags at this point, yet remove9xxTags still sets dirty.
        marc.remove9xxTags();
        assertTrue("remove9xxTags", marc.isDirty());
        
        FixedTag tag1 = marc.createFixedTag(1, "ABC");
        marc.addTag(tag1);
        marc.setDirty(false);
        
        marc.deleteTag(marc.getTag(1));
        assertTrue("deleteTag", marc.isDirty());
        
        tag1 = marc.createFixedTag(1, "ABC");
        marc.addTag(tag1);
        marc.setDirty(false);
        
        marc.deleteTagByID(marc.getTag(1).tagID);
        assertTrue("deleteTagByID", marc.isDirty());
        marc.setDirty(false);
        
        // An empty int array deletes nothing but is still expected to set dirty. The same holds
        // further down for empty lists passed to deleteTags and addTags.
        marc.deleteTags(new int[]{});
        assertTrue("deleteTags", marc.isDirty());
        marc.setDirty(false);
        
        marc.punctuate();
        assertTrue("punctuate", marc.isDirty());
        marc.setDirty(false);
        
        marc.setLeader("00000nam a         4500 ");
        assertTrue("setLeader", marc.isDirty());
        marc.setDirty(false);
        
        // buildTransactionDate writes the 005 tag, so it dirties the record.
        marc.buildTransactionDate(TimestampHelper.getNow());
        assertTrue("buildTransactionDate", marc.isDirty());
        marc.setDirty(false);
        
        // Computing the expected leader character must not leave the marc dirty.
        marc.getExpectedLeader6Char();
        assertTrue("setMaterialType", !marc.isDirty());
        marc.setDirty(false);
        
        // An 856 is added only so the removal call that follows has something to act on.
        SubfieldTag tag856 = marc.createSubfieldTag(856, ' ', ' ', new Subfield('u', "http://www.webpathexpress.com/express.dll/856?h=00000005306"));
        marc.addTag(tag856);
        marc.removeWebPathExpressTags();
        assertTrue("removeWebPathExpressTags", marc.isDirty());
        marc.setDirty(false);
        
        // deleteTags(10, 100) on a record without such tags is still expected to set dirty.
        marc.deleteTags(10, 100);
        assertTrue("deleteTags", marc.isDirty());
        marc.setDirty(false);
        
        marc.deleteTags(new ArrayList());
        assertTrue("deleteTags", marc.isDirty());
        marc.setDirty(false);
        
        marc.addTags(new ArrayList());
        assertTrue("addTags", marc.isDirty());
        marc.setDirty(false);

        // Changing the coding scheme counts as a modification of the record.
        marc.setCharacterCodingScheme(' ');
        assertTrue("setCharacterCodingScheme", marc.isDirty());
        
        
		// Reflection counts every method declared directly in Marc, at any access level and
		// excluding inherited ones. With 70 expected, adding or removing any Marc method fails
		// this test, which is the prompt to add a matching isDirty check.
		int length = Marc.class.getDeclaredMethods().length;
		assertEquals("New method detected this test may be affected - add an isDirty() test if your new method modifies the marc", 
				70, length);
        
    }

	/**
	 * Test some of the basic BaseMarc methods like creating tags.
	 * @throws Exception
	 */
	public void testBaseMarcCreate() throws Exception {

		final Marc marc = new BibMarc();

		// Five-argument overload: number, two indicators, then the code and data of one subfield.
		// Letters are used as indicators, which isValidIndicator allows.
		SubfieldTag tag = marc.createSubfieldTag(400, 'a', 'b', 'r', "data");
		
		assertEquals(400, tag.getTagNumber());
		assertEquals('a', tag.getFirstIndicator());
		assertEquals('b', tag.getSecondIndicator());
		// code and data are read as fields directly, without getters.
		assertEquals('r', tag.getSubfield('r').code);
		assertEquals("data", tag.getSubfield('r').data);
		
		// createSubfield builds a standalone subfield that is not attached to any tag.
		final Subfield sub = marc.createSubfield('r', "zyx");
		assertEquals('r', sub.code);
		assertEquals("zyx", sub.data);
		
		// This overload takes a Subfield object and attaches it to the new tag.
		tag = marc.createSubfieldTag(123, 'r', 't', sub);
		assertEquals(123, tag.getTagNumber());
		assertEquals('r', tag.getFirstIndicator());
		assertEquals('t', tag.getSecondIndicator());
		assertEquals('r', tag.getSubfield('r').code);
		assertEquals("zyx", tag.getSubfield('r').data);
		
		final Subfield sub2 = marc.createSubfield('x', "x2");
		final List tags = new ArrayList();
		tags.add(sub);
		tags.add(sub2);
		
		// This overload takes a List of Subfield objects; the list named tags holds two subfields,
		// and both end up in the tag.
		tag = marc.createSubfieldTag(456, '5', '2', tags);
		assertEquals(456, tag.getTagNumber());
		assertEquals('5', tag.getFirstIndicator());
		assertEquals('2', tag.getSecondIndicator());
		assertEquals(2, tag.getAllSubfields().size());
		assertEquals('r', tag.getSubfield('r').code);
		assertEquals("zyx", tag.getSubfield('r').data);
		assertEquals('x', tag.getSubfield('x').code);
		assertEquals("x2", tag.getSubfield('x').data);
		
		// The overload without subfields gives a tag whose subfield list is empty.
		tag = marc.createSubfieldTag(567, '6', 'a');
		assertEquals(567, tag.getTagNumber());
		assertEquals('6', tag.getFirstIndicator());
		assertEquals('a', tag.getSecondIndicator());
		assertEquals(0, tag.getAllSubfields().size());
		
		
		// Tag 2 has no fixed length in testFixedTagLengths, so the 14-character data is kept as
		// given.
		final FixedTag ftag = marc.createFixedTag(2, "32342342342342");
		assertEquals(2, ftag.getTagNumber());
		assertEquals("32342342342342", ftag.getTagData());
	}
	
	/**
	 * Verifying that copying a marc maintains the tag IDs and NOT 0,1,2.
	 * @throws Exception
	 */
	public void testCopyMarcMaintainsTagID() throws Exception {
		final BibMarc m = new BibMarc();
		// IDs are handed out from 0 in addTag order: the 100 gets 0, the 110 gets 1 and the 120
		// gets 2.
		m.addTag( m.createSubfieldTag(100, ' ', ' ', 'a', "Quill"));
		m.addTag( m.createSubfieldTag(110, ' ', ' ', 'a', "Quill"));
		m.addTag( m.createSubfieldTag(120, ' ', ' ', 'a', "Quill"));
		// Deleting the 110 removes ID 1 and leaves a gap in the IDs.
		m.deleteTag(110);
		
		final BibMarc testMarc = new BibMarc();
		// copyMarcInto fills testMarc from m. The copied tags keep IDs 0 and 2 instead of being
		// renumbered 0 and 1.
		m.copyMarcInto(testMarc);
		
		final List tagList = testMarc.getAllTags();
		assertEquals(2, tagList.size());
		assertEquals(0, ((SubfieldTag)tagList.get(0)).tagID);
		assertEquals(2, ((SubfieldTag)tagList.get(1)).tagID);
	}
	
	/**
	 * Verify proper behavior when building the 005 tag
	 * @throws Exception
	 */
	public void testBuildTransactionDate() throws Exception {
		Timestamp lastUpdatedTS = TimestampHelper.getNow();
		// The expected 005 text is formatted from the same timestamp by
		// TimestampHelper.convertDateToStringForTag005.
		String lastUpdated = TimestampHelper.convertDateToStringForTag005(lastUpdatedTS);
        

		BibMarc m = new BibMarc();
		m.buildTransactionDate(lastUpdatedTS);
		// buildTransactionDate creates fixed tag 5 holding that text.
		FixedTag tag = (FixedTag) m.getTag(5);
		assertEquals("Invalid Last Transaction Date", lastUpdated, tag.getTagData());

		// Try to set the date again...
		Timestamp nextUpdatedTS = TimestampHelper.getNow();
		String nextUpdated = TimestampHelper.convertDateToStringForTag005(nextUpdatedTS);
		
		// A second call replaces the 005 data rather than adding another 005. The final count of 1
		// checks this even if both timestamps format to the same text.
		m.buildTransactionDate(nextUpdatedTS);
		tag = (FixedTag) m.getTag(5);
		assertEquals("Invalid Next Transaction Date", nextUpdated, tag.getTagData());
	
		assertEquals("Number of tags", 1, m.getAllTags().size());
	}

	/**
	 * Verify that isBibMarc depends on the record type in the leader
	 * @throws Exception
	 */

	public void testIsBibMarc() throws Exception {
		BibMarc bibMarc = new BibMarc();
		bibMarc.addTag(bibMarc.createSubfieldTag(245, '1', '4', 'a', "Bib Record"));
		// setMaterialType(2) is applied before export, and the imported copy is expected to count
		// as bibliographic.
		bibMarc.setMaterialType(2);
		byte[] bibBtyes = bibMarc.getExportBytes();
		
		BibMarc testMarc = new BibMarc();
		testMarc.initialize(bibBtyes);
		assertTrue(testMarc.isBibMarc());

		String origLeader = testMarc.getLeader();
		char[] leaderChanged = origLeader.toCharArray();
		// Index 6 of the leader, the MARC 21 type-of-record position, is set to 'z'. isBibMarc
		// then returns false, so its answer follows that character.
		leaderChanged[6] = 'z';
		testMarc.setLeader(new String( leaderChanged));
		assertTrue( !testMarc.isBibMarc());
	}
	/**
	 * Launch to JUNIT
	 */
	public static void main(String args[]) {
		// Logging is configured before the runner starts, so log output during the tests uses the
		// project's configuration.
		DestinyConfigurator.configure();
		// The runner receives this class's fully qualified name and runs its tests.
		String[] testCaseName = new String[]{MarcTest.class.getName()};
        
		// Does a full on junit test of it...
		DestinyTestRunner.main(testCaseName);

	}
	/**
	 *
	 * @return the test suite
	 */
	public static Test suite() {
		// Null means do all for UNIT test (DO NOT REMOVE )
		String testType = System.getProperty("test_type");

		// The suite starts out empty; getSpecificTestMethods decides which of this class's test
		// methods it will contain.
		TestSuite newSuite = new TestSuite();
		// Only search if VM arg was Unit and there is a matching test ID.
		if ((testType != null) || newSuite == null || newSuite.countTestCases() < 1) {
			// getSpecificTestMethods is inherited from the base test case and builds the suite
			// from MarcTest's test methods.
			newSuite = getSpecificTestMethods(MarcTest.class);
		}
		return newSuite;
	}


}
