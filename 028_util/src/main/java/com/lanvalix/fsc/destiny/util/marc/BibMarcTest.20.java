package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;

public class BibMarcTest extends DestinyTestCase {

    public void testCreateFromString() throws Exception {
        String MARC = "245 _a Cats /\n"
                    + "    _c Doe, Jane.\n"
                    + "260 _a Chicago, IL :\n"
                    + "    _b Bogart,\n"
                    + "    _c c2007.\n"
                    + "300 _a 1 v. (unpaged) :\n"
                    + "    _b all ill ;\n"
                    + "    _c 14x21 cm.\n"
                    + "400  0# _a Felines\n"
                    + "520 _a This is just a content note.\n"
                    + "521 _a AD 100\n"
                    + "    _b Lexile.\n"
                    + "521 0# _a 3.2\n"
                    + "       _b Sample Software Testing.\n"
                    + "521 1 # _a 001-003.\n"
                    + "521 2 # _a K-3.\n"
                    + "856 4 # _u http://www.catalog.example";

        BibMarc marc = BibMarc.createFromString(BibType.Type.BOOK, MARC);
        // Sixteen lines form ten tags. Each line starting with a three-digit number opens a tag,
        // and indented lines add subfields to it: 245, 260, 300, 400, 520, four 521s and 856.
        assertEquals("wrong count of tags", 10, marc.size());

        SubfieldTag tag;
        // Indexes follow input order. Indexes 2, 7 and 8 are not checked.
        tag = (SubfieldTag) marc.getTagByID(0);
        assert2SubfieldsEqual(245, ' ',' ','a',"Cats /", 'c',"Doe, Jane.", tag);
        tag = (SubfieldTag) marc.getTagByID(1);
        assert3SubfieldsEqual(260, ' ',' ','a',"Chicago, IL :", 'b',"Bogart,", 'c',"c2007.", tag);
        tag = (SubfieldTag) marc.getTagByID(3);
        // "400  0#" shows that '#' reads back as a blank indicator and that extra spacing before
        // the indicators is accepted.
        assert1SubfieldEqual(400, '0',' ','a',"Felines", tag);
        tag = (SubfieldTag) marc.getTagByID(4);
        assert1SubfieldEqual(520, ' ',' ','a',"This is just a content note.", tag);
        tag = (SubfieldTag) marc.getTagByID(5);
        assert2SubfieldsEqual(521, ' ',' ','a',"AD 100", 'b',"Lexile.", tag);
        tag = (SubfieldTag) marc.getTagByID(6);
        assert2SubfieldsEqual(521, '0',' ','a',"3.2",'b',"Sample Software Testing.", tag);
        tag = (SubfieldTag) marc.getTagByID(9);
        // "4 #" with a space between the indicators still yields '4' and a blank.
        assert1SubfieldEqual(856, '4',' ','u',"http://www.catalog.example", tag);
    } // testCreateFromString()

    private void assert1SubfieldEqual(
                      int tagNum,
                      char ind1,
                      char ind2,
                      char code,
                      String data,
                      SubfieldTag actualTag
                 ) {
        String message = "expect: "+tagNum+"|"+ind1+"|"+ind2+"|_"+code+" "+data;
        assertEquals(message+": bad tagnum", tagNum, actualTag.getTagNumber());
        assertEquals(message+": bad ind1", ind1, actualTag.getFirstIndicator());
        assertEquals(message+": bad ind2", ind2, actualTag.getSecondIndicator());
        // Checks the exact subfield count, so an extra parsed subfield fails even when the
        // expected one matches.
        assertEquals(message+": too many tags", 1, actualTag.getAllSubfields().size());
        assertEquals(message+": bad code+data: code="+code, data, actualTag.getSubfieldData(code));
    }
    private void assert2SubfieldsEqual(
                      int tagNum,
                      char ind1,
                      char ind2,
                      char code1,
                      String data1,
                      char code2,
                      String data2,
                      SubfieldTag actualTag
                 ) {
        String message = "expect: "+tagNum+"|"+ind1+"|"+ind2+"|_"+code1+" "+data1+"|_"+code2+" "+data2;
        assertEquals(message+": bad tagnum",tagNum, actualTag.getTagNumber());
        assertEquals(message+": bad ind1",ind1, actualTag.getFirstIndicator());
        assertEquals(message+": bad ind2",ind2, actualTag.getSecondIndicator());
        assertEquals(message+": bad tag count", 2, actualTag.getAllSubfields().size());
        // Each code is looked up through getSubfieldData, so the expected codes in one call should
        // differ from each other.
        assertEquals(message+": bad code1+data1: code1="+code1, data1, actualTag.getSubfieldData(code1));
        assertEquals(message+": bad code2+data2: code2="+code2, data2, actualTag.getSubfieldData(code2));
    }
    private void assert3SubfieldsEqual(
                      int tagNum,
                      char ind1,
                      char ind2,
                      char code1,
                      String data1,
                      char code2,
                      String data2,
                      char code3,
                      String data3,
                      SubfieldTag actualTag
                 ) {
        String message = "expect: "+tagNum+"|"+ind1+"|"+ind2+"|_"+code1+" "+data1+"|_"+code2+" "+data2+"|_"+code3+" "+data3;
        assertEquals(message+": bad tagnum", tagNum, actualTag.getTagNumber());
        assertEquals(message+": bad ind1", ind1, actualTag.getFirstIndicator());
        assertEquals(message+": bad ind2", ind2, actualTag.getSecondIndicator());
        assertEquals(message+": bad tag count", 3, actualTag.getAllSubfields().size());
        assertEquals(message+": bad code1+data1: code1="+code1, data1, actualTag.getSubfieldData(code1));
        assertEquals(message+": bad code2+data2: code2="+code2, data2, actualTag.getSubfieldData(code2));
        assertEquals(message+": bad code3+data3: code3="+code3, data3, actualTag.getSubfieldData(code3));
    }



    public void testCreateFromString_NoTagNums() throws Exception {
        String MARC = "    _a Cats /\n"
                    + "    _c Doe, Jane.\n";

        BibMarc marc = BibMarc.createFromString(BibType.Type.BOOK, MARC);
        assertNotNull("bad object", marc);
        // Subfield lines with no tag number before them are discarded. The result is an empty
        // record rather than an exception or null.
        assertEquals("wrong count of tags", 0, marc.size());
    } // testCreateFromString_NoTagNums()

    public void testCreateFromString_Empty() throws Exception {
        String MARC = "";

        BibMarc marc = BibMarc.createFromString(BibType.Type.BOOK, MARC);
        assertNotNull("bad object", marc);
        // An empty string gives an empty record, not null.
        assertEquals("wrong count of tags", 0, marc.size());
    }

    /**
     * Overload of assertEquals chosen by argument types; it compares each field of a MarcInputRow.
     */
    private void assertEquals(
                      int tagNum,
                      char ind1,
                      char ind2,
                      char code,
                      String data,
                      BibMarc.MarcInputRow actualRow
                 ) throws Exception
    {
        assertEquals("bad tagnum", tagNum, actualRow.tagNum);
        assertEquals("bad ind1", ind1, actualRow.ind1);
        assertEquals("bad ind2", ind2, actualRow.ind2);
        assertEquals("bad code", code, actualRow.code);
        assertEquals("bad data", data, actualRow.data);
    }

    public void testGetLanvalixEBookURLs_MediaReadOnlineFromLibrarySite() throws Exception
    {
        try {
            BibMarc record = new BibMarc();
            record.setCharacterCodingScheme(' ');
            record.setMaterialType(4);
            record.addTag(record.createSubfieldTag(245, '0','0',
                new Subfield('a', "Test Vendor Ebook")));
            List subfields = new ArrayList();

            /* an eBook URL with subfield 5 */
            subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/cool?cust=1234567"));
            subfields.add(new Subfield('5', "Destiny(100)"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            subfields.clear();

            /* an eBook URL without subfield 5 */
            subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/groovy?cust=1234567"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            subfields.clear();

            /* some other kind of URL */
            subfields.add(new Subfield('u', "http://google.com"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            subfields.clear();

            /* another eBook URL with subfield 5 */
            subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/nice?cust=1234567"));
            subfields.add(new Subfield('5', "Destiny(101)"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            subfields.clear();


            /* an 856 that doesn't contain any subfield 'u' */
            subfields.add(new Subfield('z', "test"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));

            // Only the three eBook URLs come back, in tag order, whether or not their 856 has $5.
            // The URL on another host and the 856 holding only $z are skipped.
            List<String> results = record.getLanvalixEBookURLs_MediaReadOnlineFromLibrarySite();
            assertNotNull("results", results);
            assertEquals("number of URLS", 3, results.size());
            assertEquals("URL #1", "http://www.lanvalixEBooks.com/cool?cust=1234567", results.get(0));
            assertEquals("URL #2", "http://www.lanvalixEBooks.com/groovy?cust=1234567", results.get(1));
            assertEquals("URL #3", "http://www.lanvalixEBooks.com/nice?cust=1234567", results.get(2));

        }
        catch (Throwable t) {
            throw t;
        }
    } // testGetLanvalixEBookURLs_MediaReadOnlineFromLibrarySite()


    public void testRenumberLocal600TagsTo690() throws Exception
    {
        BibMarc marc;
        SubfieldTag tag2;

        marc = new BibMarc();
        marc.addTag(BibMarc.createNewSubFieldTag(
            245, '0', '0',
            new Subfield[] { new Subfield('a', "Title") }));
        marc.addTag(BibMarc.createNewSubFieldTag(
            600, '1', '2',
            new Subfield[] {
                new Subfield('a', "Subject"),
                new Subfield('b', "More Data"),
                new Subfield('5', "Destiny(101)")
            }));

        // A 600 carrying $5 is renumbered to 690. It keeps both indicators and every subfield, $5
        // included, and the record is marked dirty.
        marc.renumberLocal600TagsTo690();
        assertTrue(marc.isDirty());

        assertNull(marc.getTag(600));
        assertNotNull(marc.getTag(690));
        tag2 = (SubfieldTag) marc.getTag(690);
        assertEquals('1', tag2.getFirstIndicator());
        assertEquals('2', tag2.getSecondIndicator());
        assertNotNull(tag2.getSubfield('a'));
        assertNotNull(tag2.getSubfield('b'));
        assertNotNull(tag2.getSubfield('5'));


        // Clears the 690 so the next case starts with no 690 present.
        marc.deleteTag(690);
        marc.addTag(BibMarc.createNewSubFieldTag(
            600, '1', '2',
            new Subfield[] {
                new Subfield('a', "Subject"),
                new Subfield('b', "More Data") }));

        // Reset so the dirty flag reflects only the renumber call below.
        marc.setDirty(false);
        marc.renumberLocal600TagsTo690();
        // A 600 without $5 is left as a 600, and the record stays clean.
        assertFalse(marc.isDirty());


        // Removes the unrenumbered 600 left by the previous case.
        marc.deleteTag(600);
        marc.addTag(BibMarc.createNewSubFieldTag(
            600, '1', '2',
            new Subfield[] {
                new Subfield('a', "Subject"),
                new Subfield('b', "More Data"),
                new Subfield('5', "Destiny(101)")
            }));
        marc.addTag(BibMarc.createNewSubFieldTag(
            690, '1', '2',
            new Subfield[] {
                new Subfield('a', "Subject"),
                new Subfield('b', "More Data"),
                new Subfield('5', "Destiny(101)")
            }));

        marc.setDirty(false);
        marc.renumberLocal600TagsTo690();
        // The 600 with $5 is still renumbered, and the record is marked dirty, even though an
        // identical 690 already exists.
        assertTrue(marc.isDirty());
        assertEquals(0, marc.getAllTags(600).size());
        // The renumbered tag does not become a second 690; only one 690 remains.
        assertEquals(1, marc.getAllTags(690).size());
    } // testRenumberLocal600TagsTo690()


    public void testGetUniversalDiscoveryMarcBytes() throws Exception
    {
        final String TITLE = RandomHelper.getChars(100);
        final String AUTHOR = RandomHelper.getChars(25);
        final String COPY = RandomHelper.getChars(10);
        final String SUBJECT = RandomHelper.getChars(50);

        byte[] marcBytes;
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
        marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
        marc.addTag(marc.createSubfieldTag(690, ' ', ' ', 'a', SUBJECT));

        marcBytes = marc.getUniversalDiscoveryMarcBytes();
        assertNotNull(marcBytes);

        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        // Four tags go in but only two directory entries come out, so the export drops two of
        // them. The random data only has to fill the fields.
        assertEquals("Directory size", 2, dir.size());
    } // testGetUniversalDiscoveryMarcBytes()


    public void testGetUniversalDiscoveryMarcBytes_Handles040Tag() throws Exception
    {
        final String TITLE = RandomHelper.getChars(100);
        final String AUTHOR = RandomHelper.getChars(25);
        final String COPY = RandomHelper.getChars(10);
        final String SUBJECT = RandomHelper.getChars(50);

        byte[] marcBytes;
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
        marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
        marc.addTag(marc.createSubfieldTag(690, ' ', ' ', 'a', SUBJECT));

        marcBytes = marc.getUniversalDiscoveryMarcBytes();
        assertNotNull(marcBytes);
        // The exported bytes are parsed back so the output can be inspected tag by tag.
        BibMarc result = new BibMarc(2);
        result.initialize(marcBytes);
        List<Tag> tags = result.getAllTags(40);
        // An 040 holding only $a is dropped entirely rather than emitted empty.
        assertEquals("If no e subfield then don't return the tag", 0, tags.size());

        // test record with a, b, c, d and e subfields
        marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield[] {
                new Subfield('a', "a subfield"),
                new Subfield('b', "b subfield"),
                new Subfield('c', "c subfield"),
                new Subfield('d', "d subfield"),
                new Subfield('e', "e subfield")
        }));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
        marcBytes = marc.getUniversalDiscoveryMarcBytes();
        assertNotNull(marcBytes);
        result = new BibMarc(2);
        result.initialize(marcBytes);
        tags = result.getAllTags(40);
        // Only $e survives from the 040; $a through $d are removed.
        assertEquals("Only return the e subfield", 1, tags.size());
        SubfieldTag sTag = (SubfieldTag) tags.get(0);
        List<Subfield> subfields = sTag.getAllSubfields();
        assertEquals("Only 1 e", 1, subfields.size());
        assertEquals("Should be the e subfield", 'e', subfields.get(0).getCode());
        assertEquals("Should be the e subfield", "e subfield", subfields.get(0).getData());

        // test with a record with multiple e subfields out of code order
        marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield[] {
                new Subfield('a', "a subfield"),
                new Subfield('e', "e subfield 1"),
                new Subfield('b', "b subfield"),
                new Subfield('c', "c subfield"),
                new Subfield('d', "d subfield"),
                new Subfield('e', "e subfield 2"),
        }));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
        marcBytes = marc.getUniversalDiscoveryMarcBytes();
        assertNotNull(marcBytes);
        result = new BibMarc(2);
        result.initialize(marcBytes);
        tags = result.getAllTags(40);
        assertEquals("Only return the e subfields", 1, tags.size());
        sTag = (SubfieldTag) tags.get(0);
        subfields = sTag.getAllSubfields();
        // Both $e subfields are kept in their input order, and the subfields between them are
        // removed.
        assertEquals("2 e's", 2, subfields.size());
        assertEquals("Should be the e subfield", 'e', subfields.get(0).getCode());
        assertEquals("Should be the e subfield", "e subfield 1", subfields.get(0).getData());
        assertEquals("Should be the e subfield", 'e', subfields.get(1).getCode());
        assertEquals("Should be the e subfield", "e subfield 2", subfields.get(1).getData());

        // 040 is non-repeatable, but a badly cataloged record may hold more than one;
        // only one 040 tag is expected back
        marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield[] {
                new Subfield('a', "a subfield"),
                new Subfield('c', "c subfield"),
        }));
        marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('e', "40 tag is non repeatable")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
        marcBytes = marc.getUniversalDiscoveryMarcBytes();
        assertNotNull(marcBytes);
        result = new BibMarc(2);
        result.initialize(marcBytes);
        tags = result.getAllTags(40);
        // Only the second 040 has an $e, and the single tag that comes back holds just that $e.
        assertEquals("Bad cataloged record, only return 1 of the 40 tags", 1, tags.size());
        sTag = (SubfieldTag) tags.get(0);
        subfields = sTag.getAllSubfields();
        assertEquals("Only 1 e", 1, subfields.size());
        assertEquals("Should be the e subfield", 'e', subfields.get(0).getCode());
        assertEquals("Should be the e subfield", "40 tag is non repeatable", subfields.get(0).getData());

    } // testGetUniversalDiscoveryMarcBytes_Handles040Tag()


    /**
     * Naive search for pattern as a contiguous run inside data, trying every start offset. An
     * empty pattern never enters the inner loop, so it returns false, not true.
     */
    private boolean contains(byte[] data, byte[] pattern)
    {
        int nextPattern = 0;
        int dataLength = data.length;
        int patternLength = pattern.length;

        // nextPattern is reset in the update clause, so a partial match at one offset never
        // carries over to the next offset.
        for(int i = 0; i < dataLength; i++, nextPattern = 0) {
            // The bound on i + nextPattern stops a match from running past the end of data. With
            // data {0,1,2,3,4} and pattern {0,1,2,3,4,0}, five bytes match, then index 5 fails the
            // bound and the result is false.
            while(nextPattern < patternLength &&
                  i + nextPattern < dataLength &&
                  data[i + nextPattern] == pattern[nextPattern])
            {
                nextPattern++;
                // Success is declared only once every pattern byte has matched, so the loop can
                // simply end on a mismatch.
                if (nextPattern == patternLength) {
                    return true;
                }
            } // while more things to check ....
        } // for each offset into data
        return false;
    } // contains(*)
    public void testContains() throws Exception
    {
        byte[] data = new byte[] { 0, 1, 2, 3, 4 };

        byte[] find1 = new byte[] { 0 };
        byte[] find2 = new byte[] { 2 };
        byte[] find3 = new byte[] { 4 };
        byte[] find4 = new byte[] { 8 };

        byte[] find5 = new byte[] { 0, 1 };
        byte[] find6 = new byte[] { 1, 2, 3 };
        byte[] find7 = new byte[] { 3, 4 };
        byte[] find8 = new byte[] { 0, 1, 2, 3, 4 };
        byte[] find9 = new byte[] { 16, 0, 0, 0, 0 };
        byte[] find10 = new byte[] { 16, 0, 0, 0, 0, 0 };
        byte[] find11 = new byte[] { 0, 1, 2, 3, 4, 0 };
        byte[] find12 = new byte[] { 17, 18 };

        assertTrue("start", contains(data, find1));
        assertTrue("middle", contains(data, find2));
        assertTrue("end", contains(data, find3));
        assertFalse("not-found", contains(data, find4));

        assertTrue("start", contains(data, find5));
        assertTrue("middle", contains(data, find6));
        assertTrue("end", contains(data, find7));

        assertTrue("exact match of all data", contains(data, find8));

        assertFalse("same length pattern as data; no match", contains(data, find9));
        assertFalse("pattern longer than data; no match", contains(data, find10));
        assertFalse("pattern longer than data; pattern bytes do match data up to data.length", contains(data, find11));
        assertFalse("pattern length less than data; no match", contains(data, find12));
    } // testContains(*)

    public void testGetUniversalDiscoveryMarcBytes_allTags() throws Exception
    {
        byte[] marcBytes;
        final String DATA = "TAGVALUE";

        BibMarc marc = new BibMarc();
        // tags less than 10 are fixed tags not subfield tags, so record will be built differently
        marc.setCharacterCodingScheme(' ');
        for (int i = 1; i < 10; i++) {
            String data = StringHelper.makeSortKeyWithMaxPadding(Integer.toString(i), 3);
            // Tags 1 to 9 take plain data with no indicators or subfields. The marker suffix still
            // lets contains find them.
            marc.addTag(marc.createFixedTag(i, DATA + data));
        }

        // build tags 10 to 999, put the tag's number in the tag data
        // so we can check for them later as needed
        for (int i = 10; i < 1000; i++) {
            String data = StringHelper.makeSortKeyWithMaxPadding(Integer.toString(i), 3);
            // tag 40 needs an e subfield
            if (i == 40) {
                // The 040 test shows that an 040 without $e is dropped entirely. The $e lets tag
                // 40 be checked for inclusion like every other tag.
                marc.addTag(marc.createSubfieldTag(i, ' ', ' ', 'e', DATA + data));

            } else {
                marc.addTag(marc.createSubfieldTag(i, ' ', ' ', 'a', DATA + data));
            }
        }

        marcBytes = marc.getUniversalDiscoveryMarcBytes();
        assertNotNull(marcBytes);

        // compare tags that should be on the new record with the array of tags we want removed
        boolean[] tagInclusion = new boolean[1000];
        tagInclusion[0] = false; // unused, so array index and tag numbers line up
        // make all true
        for (int i = 1; i <= 999; i++) {
            tagInclusion[i] = true;
        }
        // set the tags we want removed to false
        for (int i = 0; i < BibMarc.universalDiscoveryTagsToRemove.length; i++) {
            tagInclusion[BibMarc.universalDiscoveryTagsToRemove[i]] = false;
        }

        // now make sure the new assembled record includes the correct tags
        for (int i=1; i <= 999; i++) {
            // Built with the same helper as the tag data, so the search bytes equal what was
            // stored. No marker may be a prefix of another tag's marker, or an excluded tag could
            // be reported as present inside an included one.
            byte[] test = (DATA + StringHelper.makeSortKeyWithMaxPadding(Integer.toString(i), 3)).getBytes("UTF-8");
            if (tagInclusion[i]) {
                assertTrue("tag " + i + " should have been included", contains(marcBytes, test));
            } else {
                assertFalse("tag " + i + " should have been excluded", contains(marcBytes, test));
            }
        }

        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        // One directory entry per kept tag. Tags 1 to 999 were added, so with, say, 40 removed
        // tags, 959 remain. This count holds only if the remove list has no duplicates and no 0.
        assertEquals("Directory size", 999-BibMarc.universalDiscoveryTagsToRemove.length, dir.size());
    } // testGetUniversalDiscoveryMarcBytes_allTags()

} // class BibMarcTest
