package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

public class BibMarcTest extends DestinyTestCase {

	public void testBuildSortable() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		BibSubfieldTag tag = null;
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The Burbs"));
		assertEquals("Sortable", "BURBS", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, '_', '_', new Subfield('a', "The Burbs"));
		// A second indicator of '_' is not a digit, so no leading characters are skipped.
		assertEquals("Sortable", "THE BURBS", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', '4', new Subfield('a', "The Hardy Boys."));
		tag.addSubfield(new Subfield('n', "50."));
		// Subfield n keeps only its digits and is zero-padded to ten places: "50." becomes
		// 0000000050. The second indicator '4' drops the four leading characters "The ".
		assertEquals("Sortable", "HARDY BOYS 0000000050", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', '4', new Subfield('a', "The Hardy Boys."));
		tag.addSubfield(new Subfield('n', "50."));
		tag.addSubfield(new Subfield('n', "500000."));
		assertEquals("Sortable", "HARDY BOYS 0000000050 0000500000", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', '4', new Subfield('a', "The Hardy Boys."));
		tag.addSubfield(new Subfield('a', "Dirty Boys."));
		tag.addSubfield(new Subfield('n', "50."));
		tag.addSubfield(new Subfield('n', "500000."));
		// The second subfield a ("Dirty Boys.") is left out of the key while both n values stay,
		// so only the first a counts here.
		assertEquals("Sortable", "HARDY BOYS 0000000050 0000500000", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', ' ', new Subfield('a', "The Hardy Boys."));
		assertEquals("Sortable", "THE HARDY BOYS", tag.buildSortable("anp", "np"));
		// The letter 'a' in the indicators skips nothing, just like '_' above.
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, 'a', 'a', new Subfield('a', "The Burbs"));
		assertEquals("Sortable", "THE BURBS", tag.buildSortable("anp", "np"));
		// expect that this won't die for any indicator value
		for (int i = 0; i < 256; i++) {
			try {
				BibSubfieldTag bibTag = (BibSubfieldTag) marc.createSubfieldTag(245, (char) i, (char) i, new Subfield(
						'a', "The Burbs"));
				bibTag.buildSortable("anp", "np");
			} catch (Throwable th) {
				fail("BuildSortable died on indicator of " + (char) i);
			}
		}
		// The indicator '8' is longer than "abc", so nothing is dropped and the whole value forms
		// the key.
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, ' ', '8', new Subfield('a', "abc"));
		assertEquals("Sortable", "ABC", tag.buildSortable("anp", "np"));
	}

	/**
	 * Testing the MarcHelper.correctMarc method
	 * 
	 * @throws Exception
	 */
	public void testCorrectMarc() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = marc.createSubfieldTag(245, '1', '2');
		tag.addSubfield(new Subfield('b', "Subfield b"));
		tag.addSubfield(new Subfield('h', "Subfield h"));
		tag.addSubfield(new Subfield('a', "The Subfield a"));
		marc.addTag(tag);
		// correctMarc returns the record, so the result is assigned back to marc. Every later call
		// checks all tags again, not just the one added last.
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(245);
		// With no 100 tag the 245 first indicator becomes '0'. The second becomes '4', worked out
		// from the leading "The " in subfield a.
		assertEquals("245 First indicator", '0', tag.getFirstIndicator());
		assertEquals("245 Second indicator", '4', tag.getSecondIndicator());
		List subfields = tag.getAllSubfields();
		Subfield sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('h', sub.getCode());
		sub = (Subfield) subfields.get(2);
		// Subfield a moves first, and the other subfields stay in their original b-before-h order
		// only in reverse: h, then b.
		assertEquals('b', sub.getCode());

		tag = marc.createSubfieldTag(100, ' ', ' ');
		tag.addSubfield(new Subfield('d', "1800-?"));
		tag.addSubfield(new Subfield('a', "Eddie G."));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(245);
		// The same 245 tag now gets first indicator '1', because a 100 tag is present in the
		// record.
		assertEquals("245 First indicator", '1', tag.getFirstIndicator());
		assertEquals("245 Second indicator", '4', tag.getSecondIndicator());
		tag = (SubfieldTag) marc.getTag(100);
		assertEquals("100 First indicator", '1', tag.getFirstIndicator());
		assertEquals("100 Second indicator", ' ', tag.getSecondIndicator());
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('d', sub.getCode());

		tag = marc.createSubfieldTag(246, ' ', ' ');
		tag.addSubfield(new Subfield('a', "The ripwinkle"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(246);
		assertEquals("246 First indicator", '3', tag.getFirstIndicator());

		tag = marc.createSubfieldTag(440, ' ', ' ');
		tag.addSubfield(new Subfield('v', "44"));
		tag.addSubfield(new Subfield('a', "The ripwinkle"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(440);
		assertEquals("440 Second indicator", '4', tag.getSecondIndicator());
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('v', sub.getCode());

		tag = marc.createSubfieldTag(260, ' ', ' ');
		tag.addSubfield(new Subfield('b', "Publisher"));
		tag.addSubfield(new Subfield('c', "Year"));
		tag.addSubfield(new Subfield('a', "Place"));
		tag.addSubfield(new Subfield('a', "Place2"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(260);
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		// The two subfield a values stay together ahead of b and c.
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(2);
		assertEquals('b', sub.getCode());
		sub = (Subfield) subfields.get(3);
		assertEquals('c', sub.getCode());

		tag = marc.createSubfieldTag(300, ' ', ' ');
		tag.addSubfield(new Subfield('b', "sub b"));
		tag.addSubfield(new Subfield('c', "sub c"));
		tag.addSubfield(new Subfield('a', "sub a"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(300);
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('b', sub.getCode());
		sub = (Subfield) subfields.get(2);
		assertEquals('c', sub.getCode());

		tag = marc.createSubfieldTag(730, '0', ' ');
		tag.addSubfield(new Subfield('a', "The BOOK"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(730);
		// For 730 the nonfiling count goes in the first indicator: '4' for "The ".
		assertEquals("730 first indicator", '4', tag.getFirstIndicator());
	}

	/**
	 * Testing the MarcHelper.getDisplayablePreferredStandardNumber method
	 * 
	 * @throws Exception
	 */
	public void testGetDisplayablePreferredStandardNumber() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// don't have any standard number
		SubfieldTag tag = marc.createSubfieldTag(245, ' ', ' ');
		tag.addSubfield(new Subfield('a', "this is my title"));
		marc.addTag(tag);
		// The preference order checked below is LCCN, then ISBN, then ISSN. An invalid number is
		// passed over in favour of the next valid kind.
		assertEquals("don't have any standard number - expect null", null, MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// invalid ISSN
		tag = marc.createSubfieldTag(22, ' ', ' ');
		tag.addSubfield(new Subfield('a', "9999"));
		marc.addTag(tag);
		assertNull("invalid ISSN - expect no displayable std num", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid ISSN
		tag = marc.createSubfieldTag(22, ' ', ' ');
		tag.addSubfield(new Subfield('a', "10876944"));
		marc.addTag(tag);
		// An eight-digit ISSN is shown with a hyphen after the fourth digit: "10876944" becomes
		// "1087-6944".
		assertEquals("valid ISSN - no LCCN or ISBN", "ISSN: 1087-6944", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// invalid ISBN
		tag = marc.createSubfieldTag(20, ' ', ' ');
		tag.addSubfield(new Subfield('a', "88888"));
		marc.addTag(tag);
		assertEquals("invalid ISBN should give us the good ISSN", "ISSN: 1087-6944", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid ISBN
		tag = marc.createSubfieldTag(20, ' ', ' ');
		tag.addSubfield(new Subfield('a', "157610531-8"));
		marc.addTag(tag);
		// The ISBN is re-hyphenated: "157610531-8" becomes "1-57610-531-8".
		assertEquals("valid ISBN - no LCCN", "ISBN: 1-57610-531-8", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// invalid LCCN - should just return ISBN
		tag = marc.createSubfieldTag(10, ' ', ' ');
		tag.addSubfield(new Subfield('a', "badlyf?ormatted:"));
		marc.addTag(tag);
		assertEquals("bad LCCN - should get the ISBN back", "ISBN: 1-57610-531-8", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid LCCN
		tag = marc.createSubfieldTag(10, ' ', ' ');
		tag.addSubfield(new Subfield('a', "12-1234"));
		marc.addTag(tag);
		assertEquals("Should get LCCN back", "LCCN:    12-1234", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid LCCN with a leading zero in the serial number
		marc.deleteTag(10);
		tag = marc.createSubfieldTag(10, ' ', ' ');
		tag.addSubfield(new Subfield('a', "13-0730"));
		marc.addTag(tag);
		assertEquals("Should get LCCN back", "LCCN:    13-730", MarcHelper.getDisplayablePreferredStandardNumber(marc));
	}

	/**
	 * Test the creation of enhanced subfield tags using the createSubfieldTag
	 * method that takes an XML String.
	 * 
	 * @throws Exception
	 */
	public void testCreateSubfieldTagXML() throws Exception {
		StringBuffer tagString = new StringBuffer();
		// MessageFormat replaces {0} with the tag number. A plain apostrophe in this pattern would
		// be read as a quote and lost, so only &apos; is used here.
		tagString.append("<tag number=\"{0}\" indicator1=\"1\" indicator2=\"4\" tagID=\"10\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		tagString.append("<subfield code=\"b\">   All     about circles.</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		// The subfield code is an escaped quote character, so the XML path must also decode
		// entities inside attributes.
		tagString
				.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");
		String xmlPattern = tagString.toString();

		// Create map between tag number and class name.
		HashMap setOfSpecialTags = new HashMap();
		setOfSpecialTags.put(new Integer(10), BibSubfieldTag010.class.getName());
		setOfSpecialTags.put(new Integer(20), BibSubfieldTag020.class.getName());
		setOfSpecialTags.put(new Integer(22), BibSubfieldTag022.class.getName());
		setOfSpecialTags.put(new Integer(100), BibSubfieldTag100.class.getName());
		setOfSpecialTags.put(new Integer(245), BibSubfieldTag245.class.getName());
		setOfSpecialTags.put(new Integer(246), BibSubfieldTag246.class.getName());
		setOfSpecialTags.put(new Integer(260), BibSubfieldTag260.class.getName());
		setOfSpecialTags.put(new Integer(264), BibSubfieldTag264.class.getName());
		setOfSpecialTags.put(new Integer(300), BibSubfieldTag300.class.getName());
		setOfSpecialTags.put(new Integer(490), BibSubfieldTag490.class.getName());
		setOfSpecialTags.put(new Integer(500), BibSubfieldTag500.class.getName());
		setOfSpecialTags.put(new Integer(505), BibSubfieldTag505.class.getName());
		setOfSpecialTags.put(new Integer(521), BibSubfieldTag521.class.getName());
		setOfSpecialTags.put(new Integer(526), BibSubfieldTag526.class.getName());
		setOfSpecialTags.put(new Integer(534), BibSubfieldTag534.class.getName());
		setOfSpecialTags.put(new Integer(700), BibSubfieldTag700.class.getName());
		setOfSpecialTags.put(new Integer(730), BibSubfieldTag730.class.getName());
		setOfSpecialTags.put(new Integer(800), BibSubfieldTag800.class.getName());
		setOfSpecialTags.put(new Integer(810), BibSubfieldTag810.class.getName());
		setOfSpecialTags.put(new Integer(811), BibSubfieldTag811.class.getName());
		setOfSpecialTags.put(new Integer(830), BibSubfieldTag830.class.getName());
		setOfSpecialTags.put(new Integer(852), BibSubfieldTag852.class.getName());
		setOfSpecialTags.put(new Integer(856), BibSubfieldTag856.class.getName());

		// Subject Headings
		setOfSpecialTags.put(new Integer(600), BibSubfieldTag600.class.getName());
		setOfSpecialTags.put(new Integer(610), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(611), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(630), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(648), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(650), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(651), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(655), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(690), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(691), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(692), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(693), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(694), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(695), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(696), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(697), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(698), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(699), BibSubfieldTagSubjectHeadings.class.getName());

		// Create MARC object for testing.
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');

		// Traverse possible values for tag number and check the creation of
		// special objects.
		String xml = null;
		SubfieldTag subfieldTag = null;
		SubfieldTag xmlSubfieldTag = null;
		// The loop starts at 10 because lower tag numbers are fixed tags with no indicators or
		// subfields.
		for (int i = 10; i < 1000; i++) {
			// The number is passed as a String, so MessageFormat inserts it unchanged with no
			// number formatting.
			String[] args = { Integer.toString(i) };
			xml = MessageFormat.format(xmlPattern, (Object[]) args);
			xmlSubfieldTag = bibMarc.createSubfieldTag(xml);
			subfieldTag = bibMarc.createSubfieldTag(i, ' ', ' ', 'a', "a data");

			Object specialClassName = setOfSpecialTags.get(new Integer(i));
			if (specialClassName != null) {
				// The XML path and the numeric path must map each tag number to the same class.
				assertEquals("No Enhanced class for tag " + i, specialClassName, subfieldTag.getClass().getName());
				assertEquals("No Enhanced class for tag " + i, specialClassName, xmlSubfieldTag.getClass().getName());
			} else {
				assertEquals("No BibSubfieldTag class for tag " + i, BibSubfieldTag.class.getName(), subfieldTag
						.getClass().getName());
				assertEquals("No BibSubfieldTag class for tag " + i, BibSubfieldTag.class.getName(), xmlSubfieldTag
						.getClass().getName());
			}
		}
	}

	/**
	 * Test the creation of enhanced "Fixed Tags". Fixed tags do not have
	 * indicators or subfields.
	 * 
	 * @throws Exception
	 */
	public void testCreateFixedTag006XML() throws Exception {
		StringBuffer tagString = new StringBuffer();
		tagString.append("<tag number=\"6\" tagID=\"10\">");
		tagString.append("a           000 0");
		tagString.append("</tag>");
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		String xml = tagString.toString();
		FixedTag tag = bibMarc.createFixedTag(xml);
		assertTrue(tag instanceof BibFixedTag);
	}

	public void testImportOfBadSubfield() throws Exception {
		String MARC_INPUT_FILE_NAME = "invalidsubfield.001";
		String resourceFileName = DestinyFileHelper.locateResource(getClass(), "com/lanvalix/fsc/destiny/util/data/"
				+ MARC_INPUT_FILE_NAME);
		File resourceFile = new File(resourceFileName);
		FileInputStream input = new FileInputStream(resourceFile);
		byte[] marcBytes = new byte[(int) resourceFile.length()];
		// A single read is expected to fill the whole buffer. A short read fails here rather than
		// parsing a truncated record.
		assertEquals("ops did not read the whole file", (int) resourceFile.length(), input.read(marcBytes));
		BibMarc marcRec = null;

		marcRec = new BibMarc();
		marcRec.setCharacterCodingScheme(' ');
		// initialize returns 0 when the import succeeds. A bad subfield is reported as a warning,
		// not as a failure.
		assertEquals("We should be able to import this marc record", 0, marcRec.initialize(marcBytes));

		List list = marcRec.getImportWarnings();
		assertEquals(1, list.size());
		// The warning text is compared exactly, so any change to its wording breaks this test.
		assertEquals("Tag 245 subfield '%' skipped. Invalid subfield indicator.", list.get(0));

		input.close();
	}

	/**
	 * The record comes from a file whose directory holds entries with zero length and zero
	 * position. Import must still recover the good tags.
	 */
	public void test0Lenand0PosDirEntries() throws Exception {
		String MARC_INPUT_FILE_NAME = "offsetzero.001";
		String resourceFileName = DestinyFileHelper.locateResource(getClass(), "com/lanvalix/fsc/destiny/util/data/"
				+ MARC_INPUT_FILE_NAME);
		File resourceFile = new File(resourceFileName);
		FileInputStream input = new FileInputStream(resourceFile);
		byte[] marcBytes = new byte[(int) resourceFile.length()];
		assertEquals("ops did not read the whole file", (int) resourceFile.length(), input.read(marcBytes));

		BibMarc marcRec = new BibMarc();
		marcRec.setCharacterCodingScheme(' ');
		assertEquals("We should be able to import this marc record", 0, marcRec.initialize(marcBytes));

		assertEquals("Tag data incorrect for tag 001", "1", ((FixedTag) marcRec.getTag(1)).getTagData());
		assertEquals("Tag data incorrect for tag 005", "20021016160102.0", ((FixedTag) marcRec.getTag(5)).getTagData());
		assertEquals("Tag data incorrect for tag 008", "731023s1969    nyu           000 1 eng  ", ((FixedTag) marcRec
				.getTag(8)).getTagData());
		// The leading spaces in the 010 value are kept as they are in the file.
		assertEquals("Tag data incorrect for tag 010 subfield a", "   73188691", ((SubfieldTag) marcRec.getTag(10))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 020 subfield a", "0814907059", ((SubfieldTag) marcRec.getTag(20))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 040 subfield a", "DLC", ((SubfieldTag) marcRec.getTag(40))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 040 subfield c", "DLC", ((SubfieldTag) marcRec.getTag(40))
				.getSubfield('c').getData());
		assertEquals("Tag data incorrect for tag 000 subfield a", "Wood, James,", ((SubfieldTag) marcRec.getTag(100))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 100 subfield d", "1918-", ((SubfieldTag) marcRec.getTag(100))
				.getSubfield('d').getData());
		assertEquals("Tag data incorrect for tag 245 subfield a", "Three blind mice.", ((SubfieldTag) marcRec
				.getTag(245)).getSubfield('a').getData());
		// None of the 852 tags from the bad directory entries may survive the import.
		assertEquals("Should hae not kept any of the bad 852", 0, marcRec.getAllTags(852).size());
		assertEquals("Tag data incorrect for tag 900 subfield a", "1", ((SubfieldTag) marcRec.getTag(900)).getSubfield(
				'a').getData());
		input.close();
	}

	public void testInitializeWithBlank008() throws Exception {
		// create a BibMarc from scratch
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// create the blank 008
		marc.addTag(marc.createFixedTag(8, StringHelper.createString(' ', 40)));

		// create something else (might not have to even create another field, just the 008 might be enough to cause the
		// exception)
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Potty face")));

		byte[] data = marc.getExportBytes();

		// now see if we can re-create the marc record from the raw byte data
		BibMarc newRecord = new BibMarc();
		newRecord.setCharacterCodingScheme(' ');
		int result = 0;
		try {
			// Only BaseException is caught here. Any other exception still fails the test, with
			// its own stack trace.
			result = newRecord.initialize(data);
		} catch (BaseException ex) {
			fail("An exception should not have been thrown when calling BibMarc.initialize() with an empty 008 tag");
		}
		assertEquals(0, result);

		// make sure we can pull out the 008 EVEN THOUGH it contains empty space
		FixedTag tag2 = (FixedTag) newRecord.getTag(8);

		// The value is trimmed before its length is checked. Forty blanks would trim to 0, so the
		// re-read 008 must begin and end with non-blank characters to reach 40.
		String tagData = tag2.getTagData().trim();
		assertEquals(40, tagData.length());
	}
}
