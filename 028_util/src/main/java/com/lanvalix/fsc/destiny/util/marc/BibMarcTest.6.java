package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.io.File;
import java.util.List;

/**
 * Tests for BibMarc: loading raw record bytes and the marc XML string form, export, cleanse, spine
 * label call number choice, and FSC-style subfields on 852.
 */
public class BibMarcTest extends DestinyTestCase {

    //
    // METHODS
    //
    public void testMarcInitializeBytes() throws Exception {
        // Raw record bytes. Negative entries are bytes above 127, which is how Java's signed byte
        // holds them.
        byte[] marcBytes = {48, 48, 53, 51, 52, 110, 97, 109, 32, 32, 50, 50, 48, 48, 49, 53, 55, 32, 97, 32, 52, 53, 48, 48, 48, 48, 49, 48, 48, 51, 51, 48, 48, 48, 48, 48, 48, 48, 53, 48, 48, 49, 55, 48, 48, 48, 51, 51, 48, 48, 56, 48, 48, 52, 49, 48, 48, 48, 53, 48, 48, 49, 48, 48, 48, 49, 51, 48, 48, 48, 57, 49, 48, 50, 48, 48, 48, 50, 53, 48, 48, 49, 48, 52, 48, 50, 50, 48, 48, 49, 52, 48, 48, 49, 50, 57, 49, 48, 48, 48, 48, 49, 56, 48, 48, 49, 52, 51, 50,
                52, 53, 48, 48, 51, 56, 48, 48, 49, 54, 49, 51, 48, 48, 48, 48, 49, 51, 48, 48, 49, 57, 57, 54, 48, 48, 48, 48, 56, 50, 48, 48, 50, 49, 50, 54, 48, 48, 48, 48, 56, 50, 48, 48, 50, 57, 52, 30, 65, 56, 65, 49, 52, 55, 50, 66, 57, 55, 56, 69, 52, 53, 57, 65, 66, 49, 52, 51, 66, 48, 70, 50, 70, 68, 50, 56, 55, 51, 53, 49, 30, 50, 48, 48, 50, 48, 52, 48, 52, 49, 49, 51, 51, 48, 48, 46, 48, 30, 48, 50, 48, 52, 48, 52, 115, 49, 57, 117, 117, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
                48, 48, 48, 32, 48, 32, 101, 110, 103, 32, 100, 30, 32, 32, 31, 97, 52, 55, 48, 48, 56, 57, 51, 50, 30, 32, 32, 31, 97, 48, 45, 57, 49, 52, 51, 55, 56, 45, 50, 54, 45, 48, 32, 40, 112, 98, 107, 46, 41, 30, 32, 32, 31, 97, 48, 48, 52, 54, 45, 50, 50, 53, 88, 30, 49, 32, 31, 97, -91, -28, 78, -28, 110, -24, 69, 32, -24, 121, -24, 79, -61, 30, 49, 51, 31, 97, 84, 104, 101, 32, 69, 100, 39, 115, 32, 50, 52, 53, 31, 98, 84, 104, 101, 32, 87, 104, 111, 108, 101, 32, 83, 116, 111, 114, 121, 31, 99, 69, 100, 30, 32, 32, 31, 97, 69, 100, 39, 115, 32,
                51, 48, 48, 30, 49, 55, 31, 97, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 97, 31, 100, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 100, 31, 120, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 120, 31, 118, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 118, 31, 50, 115, 101, 97, 114, 115, 30, 49, 55, 31, 97, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 97, 31, 100, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 100, 31, 120, 69, 100, 39, 115, 32,
                54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 120, 31, 118, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 118, 31, 50, 115, 101, 97, 114, 115, 30, 29};

        BibMarc marc = new BibMarc();
        // Each test here sets this to a space right after construction. The expected subfield text
        // below is asserted under that setting.
        marc.setCharacterCodingScheme(' ');
        marc.initialize(marcBytes);
        // Calling initialize a second time on the same instance with the same bytes must still
        // return 0, so re-initializing has to succeed.
        assertEquals(0, marc.initialize(marcBytes));

        SubfieldTag tag = (SubfieldTag) marc.getTag(100);
        // The expected text holds non-ASCII characters, so this assert checks how bytes above 127
        // are mapped to characters.
        assertEquals("ÆÑñË ÿÖ©", tag.getSubfield('a').getData());

        tag = (SubfieldTag) marc.getTag(245);
        assertEquals("The Ed's 245", tag.getSubfield('a').getData());
        assertEquals("The Whole Story", tag.getSubfield('b').getData());
        assertEquals("Ed", tag.getSubfield('c').getData());
        // Indicators come back as chars, not digits, so the assert compares against '1' and '3'.
        assertEquals('1', tag.getFirstIndicator());
        assertEquals('3', tag.getSecondIndicator());

        tag = (SubfieldTag) marc.getTag(300);
        assertEquals("Ed's 300", tag.getSubfield('a').getData());

        // Repeated tags are returned in record order. Index 0 must be the "Part 1" tag and index 1
        // the "Part 2" tag.
        List list = marc.getAllTags(600);
        tag = (SubfieldTag) list.get(0);
        assertEquals("Ed's 600 Part 1a", tag.getSubfield('a').getData());
        assertEquals("Ed's 600 Part 1d", tag.getSubfield('d').getData());
        assertEquals("Ed's 600 Part 1x", tag.getSubfield('x').getData());
        assertEquals("Ed's 600 Part 1v", tag.getSubfield('v').getData());
        assertEquals("sears", tag.getSubfield('2').getData());
        tag = (SubfieldTag) list.get(1);
        assertEquals("Ed's 600 Part 2a", tag.getSubfield('a').getData());
        assertEquals("Ed's 600 Part 2d", tag.getSubfield('d').getData());
        assertEquals("Ed's 600 Part 2x", tag.getSubfield('x').getData());
        assertEquals("Ed's 600 Part 2v", tag.getSubfield('v').getData());
        assertEquals("sears", tag.getSubfield('2').getData());

        // Bogus data
        marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Kay Dorn")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('c', "C DATA")));
        // Tags added before initialize must not make it fail. The return value is still 0.
        assertEquals(0, marc.initialize(marcBytes));

        marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Kay Dorn")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Bogus")));
        // A tag with no subfields is created here. The load below must still return 0.
        marc.addTag(marc.createSubfieldTag(500, ' ', ' '));
        marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "This is a 600")));

        byte[] marcBytesWithEmpty852Tag = {48, 48, 54, 53, 49, 99, 97, 109, 32, 32, 50, 50, 48, 48, 50, 50, 57, 117, 97, 32, 52, 53, 48, 48, 48, 48, 49, 48, 48, 49, 51, 48, 48, 48, 48, 48, 48, 48, 56, 48, 48, 52, 49, 48, 48, 48, 49, 51, 48, 49, 48, 48, 48, 49, 55, 48, 48, 48, 53, 52, 48, 56, 50, 48, 48, 50, 48, 48, 48, 48, 55, 49, 49, 48, 48, 48, 48, 51, 50, 48, 48, 48, 57, 49, 50, 52, 53, 48, 48, 54, 56, 48, 48, 49, 50, 51, 50, 54, 48, 48, 48, 52, 49, 48, 48, 49, 57, 49, 51, 48, 48, 48, 48, 52, 49, 48, 48, 50, 51, 50, 52,
                57, 48, 48, 48, 50, 52, 48, 48, 50, 55, 51, 53, 48, 48, 48, 48, 50, 48, 48, 48, 50, 57, 55, 53, 48, 52, 48, 48, 50, 54, 48, 48, 51, 49, 55, 54, 53, 48, 48, 48, 49, 56, 48, 48, 51, 52, 51, 54, 53, 48, 48, 48, 50, 48, 48, 48, 51, 54, 49, 55, 49, 48, 48, 48, 50, 49, 48, 48, 51, 56, 49, 56, 53, 50, 48, 48, 48, 51, 48, 48, 52, 48, 50, 57, 48, 48, 48, 48, 49, 48, 48, 48, 52, 48, 53, 57, 49, 48, 48, 48, 48, 54, 48, 48, 52, 49, 53, 30,
                108, 115, 115, 48, 48, 55, 48, 51, 49, 53, 52, 32, 30, 55, 50, 48, 49, 48, 53, 115, 49, 57, 54, 57, 32, 32, 32, 32, 110, 121, 117, 97, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 48, 48, 49, 32, 48, 32, 101, 110, 103, 32, 100, 30, 32, 32, 31, 97, 32, 32, 32, 54, 49, 48, 49, 53, 51, 50, 52, 32, 30, 48, 32, 31, 97, 53, 53, 49, 46, 52, 54, 31, 98, 69, 78, 71, 31, 50, 50, 48, 30, 49, 32, 31, 97, 69, 110, 103, 101, 108, 44, 32, 76, 101, 111, 110, 97, 114, 100, 44, 31, 100, 49, 57, 49, 54, 45, 49, 57, 54, 52, 46, 30, 49, 52, 31, 97, 84, 104,
                101, 32, 115, 101, 97, 32, 47, 31, 99, 98, 121, 32, 76, 101, 111, 110, 97, 114, 100, 32, 69, 110, 103, 101, 108, 32, 97, 110, 100, 32, 116, 104, 101, 32, 101, 100, 105, 116, 111, 114, 115, 32, 111, 102, 32, 84, 105, 109, 101, 45, 76, 105, 102, 101, 32, 66, 111, 111, 107, 115, 46, 30, 32, 32, 31, 97, 78, 101, 119, 32, 89, 111, 114, 107, 32, 58, 31, 98, 84, 105, 109, 101, 45, 76, 105, 102, 101, 32, 66, 111, 111, 107, 115, 44, 31, 99, 99, 49, 57, 54, 57, 46, 30, 32, 32, 31, 97, 49, 57, 48, 32, 112, 46, 32, 58, 31, 98, 105, 108, 108, 46, 32, 40, 115, 111, 109, 101, 32, 99, 111, 108, 46, 41, 32,
                59, 31, 99, 50, 56, 32, 99, 109, 46, 30, 48, 32, 31, 97, 76, 105, 102, 101, 32, 110, 97, 116, 117, 114, 101, 32, 108, 105, 98, 114, 97, 114, 121, 30, 32, 32, 31, 97, 73, 110, 99, 108, 117, 100, 101, 115, 32, 105, 110, 100, 101, 120, 46, 30, 32, 32, 31, 97, 66, 105, 98, 108, 105, 111, 103, 114, 97, 112, 104, 121, 58, 32, 112, 46, 32, 49, 56, 53, 46, 30, 32, 48, 31, 97, 79, 99, 101, 97, 110, 111, 103, 114, 97, 112, 104, 121, 46, 30, 32, 48, 31, 97, 77, 97, 114, 105, 110, 101, 32, 98, 105, 111, 108, 111, 103, 121, 46, 30, 50, 48, 31, 97, 84, 105, 109, 101, 45, 76, 105,
                102, 101, 32, 66, 111, 111, 107, 115, 46, 30, 32, 32, 30, 32, 32, 31, 97, 82, 32, 69, 78, 71, 30, 32, 32, 31, 97, 49, 30, 29};

        // After loading, 245 must be reachable and 852 must not be, even though tags were added to
        // this instance beforehand.
        assertEquals(0, marc.initialize(marcBytesWithEmpty852Tag));

        assertNotNull("Should have a 245", marc.getTag(245));
        assertNull("Should NOT have a 852", marc.getTag(852));
    }

    // currently not expected behaviour - Modify when behaviour changes.
    public void testDocument852withTrailingSpaceBarcodeIsStrippedShouldNotBe() throws Exception {
        String MARC = "<marc leader=\"00651cam  2200229ua 4500\">\r\n   <tag number=\"100\" indicator1=\" \" indicator2=\" \" tagID=\"0\">   <subfield code=\"a\">Kay Dorn</subfield></tag><tag number=\"245\" indicator1=\" \" indicator2=\" \" tagID=\"1\">   <subfield code=\"a\">Bogus</subfield></tag><tag number=\"852\" indicator1=\" \" indicator2=\" \" tagID=\"3\"><subfield code=\"p\">3085700001059 </subfield></tag></marc>";

        // The string constructor parses the marc XML form. No separate initialize call is needed
        // before getTag.
        BibMarc marc = new BibMarc(MARC);
        marc.setCharacterCodingScheme(' ');

        assertNotNull("Should have a 245", marc.getTag(245));
        assertNotNull("Should have a 852", marc.getTag(852));
        BibSubfieldTag tag = (BibSubfieldTag) marc.getTag(852);
        // The string form keeps the trailing space in the 852 p data.
        assertEquals("3085700001059 ", tag.getSubfield('p').getData());

        byte[] marcBytes = marc.getExportBytes();

        // These offsets pin the export layout. The 13-digit barcode runs from index 88 to 100 (88
        // + 13 - 1), and its trailing space is at 101. Any change to the leader, the directory or
        // the tags shifts every offset.
        assertEquals(112, marcBytes[87]); // p
        assertEquals(51, marcBytes[88]); // 3
        assertEquals(57, marcBytes[100]); // 9
        assertEquals(32, marcBytes[101]); // SPACE

        marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        assertEquals(0, marc.initialize(marcBytes));

        tag = (BibSubfieldTag) marc.getTag(852);
        // After the bytes are loaded back, the trailing space is gone, so the export and import
        // round trip is not lossless for this data.
        assertEquals("3085700001059", tag.getSubfield('p').getData());
    }

    public void testImportTitleWithNoTitle() throws Exception {
        String fname = "TEST-notitletag.001";
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        String dataFile = DestinyFileHelper.locateResource(this.getClass(), "com/lanvalix/fsc/destiny/util/marc/data/"
                + fname);
        // The file is read as binary and passed to the same byte-array initialize used above.
        int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
        // initialize returns 2, not 0, for a record without a title tag. Callers can tell this
        // case apart from success.
        assertEquals(2, retVal);
    }

    public void testIndicatorsOnCreated245() throws Exception {
        int[] authorTagNumbers = {100, 110, 111};
        for (int i = 0; i < authorTagNumbers.length; i++) {
            BibMarc marc = new BibMarc();
            marc.setCharacterCodingScheme(' ');
            SubfieldTag tag = marc.createSubfieldTag(authorTagNumbers[i], '1', '4');
            tag.addSubfield(new Subfield('a', "Dummy Author"));
            marc.addTag(tag);
            tag = marc.createSubfieldTag(240, '0', '0');
            tag.addSubfield(new Subfield('a', "Dummy Title"));
            marc.addTag(tag);
            // cleanse builds a 245 from the 240 when no 245 exists. The assertions below check the
            // indicators it picks.
            marc.cleanse();
            SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
            assertNotNull("Did not copy 240 to 245 on cleanse", tag245);
            // With a 100, 110 or 111 author tag present, the created 245 gets first indicator '1'.
            assertEquals("Had author tag, incorrect first indicator", '1', tag245.getFirstIndicator());
        } // for each author tag int value
        // test tags for which there should be no 1's in first indicator for created 245
        int[] authorTagNumbers2 = {700, 710, 711};
        for (int i = 0; i < authorTagNumbers2.length; i++) {
            BibMarc marc = new BibMarc();
            marc.setCharacterCodingScheme(' ');
            SubfieldTag tag = marc.createSubfieldTag(authorTagNumbers2[i], '1', '4');
            tag.addSubfield(new Subfield('a', "Dummy Author"));
            marc.addTag(tag);
            tag = marc.createSubfieldTag(240, '0', '0');
            tag.addSubfield(new Subfield('a', "Dummy Title"));
            marc.addTag(tag);
            marc.cleanse();
            SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
            assertNotNull("Did not copy 240 to 245 on cleanse", tag245);
            // Only 7xx tags being present does not count as an author, so the first indicator is
            // '0'.
            assertEquals("Had no author tag, incorrect first indicator", '0', tag245.getFirstIndicator());
        } // for each no 1 author tag int value
        // test versus various leading articles for second indicators
        String TEST_TITLE = "Cool Test";
        String[] leadingArticles = {"", "A ", "An ", "The ", "THE ", "YE ", "DE "};
        for (int i = 0; i < leadingArticles.length; i++) {
            BibMarc marc = new BibMarc();
            marc.setCharacterCodingScheme(' ');
            // Here the title comes from a 130, not a 240, and the record has no author tag.
            SubfieldTag tag = marc.createSubfieldTag(130, '0', ' ');
            tag.addSubfield(new Subfield('a', leadingArticles[i] + TEST_TITLE));
            marc.addTag(tag);
            marc.cleanse();
            int nonfilingCharacterSize = leadingArticles[i].length();
            SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
            assertNotNull("Did not copy 240 to 245 on cleanse", tag245);
            // The second indicator is the nonfiling count: the article's length including its
            // trailing space, as a digit. For example "" gives '0', "An " gives '3' and "The "
            // gives '4'. This char arithmetic only yields a digit for lengths 0 to 9.
            assertEquals("Leading article '" + leadingArticles[i] + "', incorrect second indicator", (char) ('0' + nonfilingCharacterSize),
                    tag245.getSecondIndicator());
        } // for each leading article value
    }

    public void testGetDefaultSpineLabelCallNumber() throws Exception {
        String ninetyTwoCallNumber = "92CallNum";
        String eightyTwoCallNumber = "82aCallNum";

        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        // A record with no call number tags gives null, not an empty string.
        assertNull("Spine Label call number on an empty marc should be null", marc.getDefaultSpineLabelCallNumber());

        Subfield sub;
        SubfieldTag tag;

        sub = new Subfield('a', "MyBook");
        tag = marc.createSubfieldTag(245, ' ', ' ', sub);
        // A 245 is present so the record is not title-less while the call number tags are added
        // and removed.
        tag = (SubfieldTag) marc.addTag(tag);

        // adding the 92a tag should make that be the label
        sub = new Subfield('a', ninetyTwoCallNumber);
        tag = marc.createSubfieldTag(92, ' ', ' ', sub);
        tag = (SubfieldTag) marc.addTag(tag);
        assertEquals("Spine Label call number should get the 92a tag since no 82a", ninetyTwoCallNumber,
                marc.getDefaultSpineLabelCallNumber());

        // now, if we delete the 92 and add an 82, thats correct, and add back the 92 and check again
        marc.deleteTag(tag);
        sub = new Subfield('a', eightyTwoCallNumber);
        tag = marc.createSubfieldTag(82, ' ', ' ', sub);
        tag = (SubfieldTag) marc.addTag(tag);
        assertEquals("Spine Label call number should be the 82a tag", eightyTwoCallNumber, marc.getDefaultSpineLabelCallNumber());

        // now, adding back the 92a tag, should not make it be the label
        sub = new Subfield('a', ninetyTwoCallNumber);
        tag = marc.createSubfieldTag(92, ' ', ' ', sub);
        // The 092 is added after the 082. The 082 must still win, so the choice depends on the tag
        // number and not on insertion order.
        tag = (SubfieldTag) marc.addTag(tag);
        assertEquals("Spine Label call number should get the 82a tag before the 92a", eightyTwoCallNumber,
                marc.getDefaultSpineLabelCallNumber());
    }

    public void testFSCSubfields() throws Exception {
        BibMarc bibMarc = new BibMarc();
        bibMarc.setCharacterCodingScheme(' ');
        Subfield sub;
        SubfieldTag tag;
        // Special FSC subfield
        sub = new Subfield('x', "FSC@aR@b9@b7@c19991212@fVendorLibraryBook@gholdc@i124@jIssue");
        tag = bibMarc.createSubfieldTag(852, '0', '0', sub);

        // put another subfield x on
        sub = new Subfield('x', "FUND:123344");
        tag.addSubfield(sub);

        // and another subfield x
        sub = new Subfield('x', "Stuff");
        tag.addSubfield(sub);

        List xFields = tag.getSubfields('x');
        assertNotNull(xFields);
        // Subfields added later with the same code are appended. All three x subfields must be
        // returned, in the order they were added.
        assertEquals("returned tag list has correct count", 3, xFields.size());

        sub = (Subfield) xFields.get(0);
        assertNotNull(sub);
        // Only the first x subfield is checked for the FSC type. The later plain x values are not
        // required to be FSCSubfield.
        assertTrue("The first subfield should be an FSCSubfield", sub instanceof FSCSubfield);
        FSCSubfield fscSub = (FSCSubfield) sub;

        assertEquals("Bad FSC subfield value", "R", fscSub.getDataField('a'));
        // With the code b repeated, getDataField returns the first value, "9".
        assertEquals("Bad FSC subfield value", "9", fscSub.getDataField('b'));
        assertEquals("Bad FSC subfield value", "19991212", fscSub.getDataField('c'));

        assertEquals("Bad FSC subfield value", "VendorLibraryBook", fscSub.getDataField('f'));
        assertEquals("Bad FSC subfield value", "holdc", fscSub.getDataField('g'));

        assertEquals("Bad FSC subfield value", "124", fscSub.getDataField('i'));
        assertEquals("Bad FSC subfield value", "Issue", fscSub.getDataField('j'));

        // Now test the use of multiple subfield b's
        List dataFields = null;
        dataFields = fscSub.getDataFields('b');
        assertNotNull(dataFields);
        assertEquals("Number of 'b' data fields", 2, dataFields.size());
        assertEquals("FSC Subfield first 'b' value", "9", dataFields.get(0));
        // getDataFields returns every value for the code in source order: "9" then "7".
        assertEquals("FSC Subfield second 'b' value", "7", dataFields.get(1));
    }

}
