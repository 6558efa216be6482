package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Tests the functionality of the bibliographic MARC record object. 
 **/
public class BibMarcTest extends DestinyTestCase {
    /**
     * Checks the display rows: one row per tag plus a leading "Leader" row, sorted by tag number
     * rather than by the order added. Here 245 is added first but comes after 100, and 005 lands
     * second.
     */
    public void testGetMarcVOListOutput() throws Exception {
        final String TITLE_1 = "The Mystery Men";
        final String ISBN_1 = "0-1234-1234-X";
        final String AUTHOR_1 = "Doe, Jordan";
        final String TIME_1 = "20021213121344.3";
        final String SUBJECT_1 = "Cats";
        final String SUBJECT_2 = "Gatling Guns";

        final String TITLE_2 = "Another Title";
        final String CONTENT_TYPE_1 = "text";
        final String MEDIA_TYPE = "unmediated";
        final String CARRIER_TYPE_1 = "volume";

        final String CONTENT_TYPE_2 = "unspecified";
        final String CARRIER_TYPE_2 = "object";
            
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        // Title, 336 and 338 are each added once here. A lone title is not deletable, but a lone
        // 336 or 338 is until the RDA markers are set further down.
        SubfieldTag tag = marc.createSubfieldTag(245, '0', '4', new Subfield('a', TITLE_1));
        tag.addSubfield(new Subfield('c', "by Jordan Doe"));
        marc.addTag(tag);        
        tag = marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR_1));
        marc.addTag(tag);
        FixedTag fTag = marc.createFixedTag(5, TIME_1);
        marc.addTag(fTag);
        tag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN_1));
        marc.addTag(tag);
        tag = marc.createSubfieldTag(650, ' ', '4', new Subfield('a', SUBJECT_1));
        marc.addTag(tag);
        tag = marc.createSubfieldTag(650, ' ', '4', new Subfield('a', SUBJECT_2));
        marc.addTag(tag);
        tag = marc.createSubfieldTag(336, ' ', ' ', new Subfield('a', CONTENT_TYPE_1));
        marc.addTag(tag);
        tag = marc.createSubfieldTag(337, ' ', ' ', new Subfield('a', MEDIA_TYPE));
        marc.addTag(tag);
        tag = marc.createSubfieldTag(338, ' ', ' ', new Subfield('a', CARRIER_TYPE_1));
        marc.addTag(tag);
        
        Collection c = marc.getMarcVOListOutput(false);

        // 10 rows are the leader plus the nine tags added above.
        assertEquals(10, c.size());

        Iterator iter = c.iterator();
        MarcVO item = (MarcVO) iter.next();
        assertEquals(false, item.isDeletable());
        assertEquals("Leader", item.getDisplayableLabel());
        assertEquals("000", item.getDisplayableTagNumber());
        // Fixed rows show "&nbsp;" for both indicators and an empty subfield code. Subfield rows
        // show the raw indicator characters, blanks included.
        assertEquals("&nbsp;", item.getDisplayableIndicator1());
        assertEquals("&nbsp;", item.getDisplayableIndicator2());
        assertEquals("", item.getDisplayableSubfieldCode(0));
        // The displayed leader leaves out its first 5 characters: the 24-character default "
        // nam          a     " shows as the 19 characters from position 5 on.
        assertEquals("nam          a     ", item.getDisplayableSubfieldData(0));
        // Fixed tags always take one row and are marked non-breaking.
        assertEquals("Row count is 1 for fixed tags", 1, item.getRowCount());
        assertTrue("Fixed tags don't break", item.isNonbreaking());

        item = (MarcVO) iter.next();
        assertEquals(false, item.isDeletable());
        assertEquals("Date & Time", item.getDisplayableLabel());
        assertEquals("005", item.getDisplayableTagNumber());
        assertEquals("&nbsp;", item.getDisplayableIndicator1());
        assertEquals("&nbsp;", item.getDisplayableIndicator2());
        assertEquals("", item.getDisplayableSubfieldCode(0));
        assertEquals(TIME_1, item.getDisplayableSubfieldData(0));

        item = (MarcVO) iter.next();
        // Leader and 005 rows are never deletable. Ordinary subfield tags such as 020 are.
        assertEquals(true, item.isDeletable());
        assertEquals("ISBN", item.getDisplayableLabel());
        assertEquals("020", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(ISBN_1, item.getDisplayableSubfieldData(0));
        assertEquals("Incorrect row count", 1,
        		item.getRowCount());
        
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("ME: Pers Name", item.getDisplayableLabel());
        assertEquals("100", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(AUTHOR_1, item.getDisplayableSubfieldData(0));
        assertTrue("Subfield tags do break", ! item.isNonbreaking());

        item = (MarcVO) iter.next();
        // The only 245 in the record is not deletable. Compare the check after a second 245 is
        // added.
        assertEquals(false, item.isDeletable());
        assertEquals("Title", item.getDisplayableLabel());
        assertEquals("245", item.getDisplayableTagNumber());
        assertEquals("0", item.getDisplayableIndicator1());
        assertEquals("4", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(TITLE_1, item.getDisplayableSubfieldData(0));
        assertEquals("_c", item.getDisplayableSubfieldCode(1));
        assertEquals("by Jordan Doe", item.getDisplayableSubfieldData(1));
        // Row count equals the number of subfields, here $a and $c.
        assertEquals("Incorrect row count", 2,
        		item.getRowCount());
        
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Content Type", item.getDisplayableLabel());
        assertEquals("336", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(CONTENT_TYPE_1, item.getDisplayableSubfieldData(0));

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Media Type", item.getDisplayableLabel());
        assertEquals("337", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(MEDIA_TYPE, item.getDisplayableSubfieldData(0));

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Carrier Type", item.getDisplayableLabel());
        assertEquals("338", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(CARRIER_TYPE_1, item.getDisplayableSubfieldData(0));

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Subj: Topical", item.getDisplayableLabel());
        assertEquals("650", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals("4", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(SUBJECT_1, item.getDisplayableSubfieldData(0));

        // Repeated tags with the same number stay in the order they were added.
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Subj: Topical", item.getDisplayableLabel());
        assertEquals("650", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals("4", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(SUBJECT_2, item.getDisplayableSubfieldData(0));

        // A second 245 makes both titles deletable. The 040 with $e rda and the leader change
        // below together make a lone 336 or 338 non-deletable.
        tag = marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', TITLE_2));        
        marc.addTag(tag);
        tag = marc.createSubfieldTag(40, ' ', ' ', new Subfield('e', "rda"));
        marc.addTag(tag);

        String originalLeader = marc.getLeader();
        StringBuffer rdaLeader = new StringBuffer(originalLeader);
        // Position 18 of the full 24-character leader holds 'a' by default and becomes 'i' here.
        rdaLeader.setCharAt(18,'i');

        marc.setLeader(rdaLeader.toString());

        c = marc.getMarcVOListOutput(false);

        // 12 rows are the earlier 10 plus the second 245 and the 040.
        assertEquals(12, c.size());

        iter = c.iterator();

        item = (MarcVO) iter.next();
        assertEquals(false, item.isDeletable());
        assertEquals("Leader", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(false, item.isDeletable());
        assertEquals("Date & Time", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("ISBN", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        // 040 sorts between 020 and 100 even though it was added last.
        assertEquals("Cataloging Source", item.getDisplayableLabel());
        assertEquals("040", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_e", item.getDisplayableSubfieldCode(0));
        assertEquals("rda", item.getDisplayableSubfieldData(0));

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("ME: Pers Name", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        // Both 245 rows are now deletable. The first one added still comes first.
        assertEquals("Title", item.getDisplayableLabel());
        assertEquals("245", item.getDisplayableTagNumber());
        assertEquals("0", item.getDisplayableIndicator1());
        assertEquals("4", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(TITLE_1, item.getDisplayableSubfieldData(0));
        assertEquals("_c", item.getDisplayableSubfieldCode(1));
        assertEquals("by Jordan Doe", item.getDisplayableSubfieldData(1));
        assertEquals("Incorrect row count", 2,
        		item.getRowCount());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Title", item.getDisplayableLabel());
        assertEquals("245", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(TITLE_2, item.getDisplayableSubfieldData(0));
        
        item = (MarcVO) iter.next();
        // With the RDA markers set, the single 336 can no longer be deleted. The 337 below stays
        // deletable.
        assertEquals(false, item.isDeletable());
        assertEquals("Content Type", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Media Type", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(false, item.isDeletable());
        assertEquals("Carrier Type", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Subj: Topical", item.getDisplayableLabel());
        
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Subj: Topical", item.getDisplayableLabel());

        // Adding a second 336 and a second 338 makes every row of those tags deletable again.
        tag = marc.createSubfieldTag(336, ' ', ' ', new Subfield('a', CONTENT_TYPE_2));        
        marc.addTag(tag);
        tag = marc.createSubfieldTag(338, ' ', ' ', new Subfield('a', CARRIER_TYPE_2));        
        marc.addTag(tag);
        
        c = marc.getMarcVOListOutput(false);

        // 14 rows are the earlier 12 plus the new 336 and 338.
        assertEquals(14, c.size());

        iter = c.iterator();

        item = (MarcVO) iter.next();
        assertEquals(false, item.isDeletable());
        assertEquals("Leader", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(false, item.isDeletable());
        assertEquals("Date & Time", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("ISBN", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Cataloging Source", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("ME: Pers Name", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Title", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Title", item.getDisplayableLabel());
        
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Content Type", item.getDisplayableLabel());

        // The new 336 follows the existing one and comes before 337.
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Content Type", item.getDisplayableLabel());
        assertEquals("336", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(CONTENT_TYPE_2, item.getDisplayableSubfieldData(0));
        
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Media Type", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Carrier Type", item.getDisplayableLabel());
        
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Carrier Type", item.getDisplayableLabel());
        assertEquals("338", item.getDisplayableTagNumber());
        assertEquals(" ", item.getDisplayableIndicator1());
        assertEquals(" ", item.getDisplayableIndicator2());
        assertEquals("_a", item.getDisplayableSubfieldCode(0));
        assertEquals(CARRIER_TYPE_2, item.getDisplayableSubfieldData(0));
        
        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Subj: Topical", item.getDisplayableLabel());

        item = (MarcVO) iter.next();
        assertEquals(true, item.isDeletable());
        assertEquals("Subj: Topical", item.getDisplayableLabel());
    }
    
    /**
     * The sortable LCCN drops the "/AC/r95" suffix and the hyphen, pads the serial part to 6
     * digits and prefixes 3 blanks. "94-14680/AC/r95" becomes "   94014680".
     */
    public void testGetSortableTagsBuildLCCNarray() throws Exception {
    	BibMarc marc = new BibMarc();
    	marc.setCharacterCodingScheme(' ');
    	marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
    	marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Test Author")));
    	marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a',"94-14680/AC/r95")));

        marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a',"94-14590/AC/r95")));

        final String lccnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(10).iterator());
        // buildStringArrayFromCol wraps each value as N'...' inside parentheses, comma separated,
        // in tag order.
        assertEquals("list not as expected", "(N'   94014680', N'   94014590')", lccnList);
    }
    
    
    public void testGetSortableTags() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Test Author")));

        marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94-14680/AC/r95")));
        marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94-14590/AC/r95")));

        // The sortable ISBN drops the hyphens: "0-672-31110-0" becomes "0672311100". The value
        // "invalid tag" added next yields no entry at all.
        marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-672-31110-0")));
        marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "invalid tag")));

        // The sortable ISSN drops the hyphen: "0740-1590" becomes "07401590".
        marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0740-1590")));
        marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0352-1982")));

        List expectedLCCNs = new ArrayList();
        expectedLCCNs.add("   94014680");
        expectedLCCNs.add("   94014590");
        assertEquals("Should have only lccn tags from marc", expectedLCCNs, marc.getSortableTags(10));

        List expectedISBNs = new ArrayList();
        expectedISBNs.add("0672311100");
        assertEquals("Should have only isbn tags from marc", expectedISBNs, marc.getSortableTags(20));

        List expectedISSNs = new ArrayList();
        expectedISSNs.add("07401590");
        expectedISSNs.add("03521982");
        assertEquals("Should have only issn tags from marc", expectedISSNs, marc.getSortableTags(22));
    }

    /**
     * Checks the default 008 for each leader type and level, then how build008Tag fills or keeps
     * the date type and dates at positions 6-14.
     */
    public void testBuild008() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        // The 008 is 40 characters: the 6-character date from the helper, then 12 characters
        // starting with 'n' at position 6, then 17 material-specific characters (18-34), then "eng
        // d" at 35-39. Each middle string below must be exactly 17 characters or the suffix
        // shifts.
        String prefix = TimestampHelper.convertDateToStringForTag008(TimestampHelper.getNow()) + "n           ";
        String suffix = "eng d";

        // Each leader type/level pair builds its own default 008 tag.
        do008TagTest("am", marc.createFixedTag(8, prefix  + "           000 0 " + suffix));
        do008TagTest("as", marc.createFixedTag(8, prefix  + " r p       0    0" + suffix));
        // The two characters go into leader positions 6 and 7 as given, "c%" included.
        do008TagTest("c%", marc.createFixedTag(8, prefix  + "uua         n    " + suffix));
        do008TagTest("em", marc.createFixedTag(8, prefix  + "       a     0   " + suffix));
        do008TagTest("gl", marc.createFixedTag(8, prefix  + "---            vl" + suffix));
        do008TagTest("i ", marc.createFixedTag(8, prefix  + "nnn         f    " + suffix));

        do008TagTest("jm", marc.createFixedTag(8, prefix  + "uun              " + suffix));

        do008TagTest("km", marc.createFixedTag(8, prefix  + "nnn            in" + suffix));
        do008TagTest("mm", marc.createFixedTag(8, prefix  + "        b  000 0 " + suffix));
        do008TagTest("om", marc.createFixedTag(8, prefix  + "nnn            bn" + suffix));
        do008TagTest("pm", marc.createFixedTag(8, prefix  + "                 " + suffix));
        do008TagTest("rm", marc.createFixedTag(8, prefix  + "nnn            rn" + suffix));

        do008TagTest("tm", marc.createFixedTag(8, prefix  + "           000 0 " + suffix));


        // The 260 tag supplies the date that goes into the 008.

        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "Title")));
        // A plain year in 260 $c gives type 's' with that year as date 1 and a blank date 2:
        // "s1980    ".
        marc.addTag(marc.createSubfieldTag(260, ' ', ' ', new Subfield('c', "1980")));
        marc.build008Tag();
        FixedTag tag008 = (FixedTag) marc.getTag(8);
        assertEquals("s1980    ", tag008.getTagData().substring(6,15));

        // A date with a copyright date builds a "t" type date.
        marc.deleteTag(260);
        marc.addTag(marc.createSubfieldTag(260, ' ', ' ', new Subfield('c', "1999, c2000")));
        marc.build008Tag();
        tag008 = (FixedTag) marc.getTag(8);
        assertEquals("t19992000", tag008.getTagData().substring(6,15));

        // Without a 260 tag the existing dates are kept.
        marc.deleteTag(260);
        marc.build008Tag();
        tag008 = (FixedTag) marc.getTag(8);
        assertEquals("t19992000", tag008.getTagData().substring(6,15));

        // This 008 has date type 'n' and blank dates. The 260 present does not overwrite them, so
        // positions 6-14 stay "n        ".
        marc.deleteTag(8);
        marc.addTag(marc.createSubfieldTag(260, ' ', ' ', new Subfield('c', "1999, c2000")));
        marc.addTag(marc.createFixedTag(8, prefix  + "uua         n    " + suffix));
        marc.build008Tag();
        tag008 = (FixedTag) marc.getTag(8);
        assertEquals("n        ", tag008.getTagData().substring(6,15));

        // An existing "d" type date is kept.
        marc.deleteTag(8);
        marc.addTag(marc.createFixedTag(8, TimestampHelper.convertDateToStringForTag008(TimestampHelper.getNow()) + "d19331987   uua         n    " + suffix));
        marc.build008Tag();
        tag008 = (FixedTag) marc.getTag(8);
        assertEquals("d19331987", tag008.getTagData().substring(6,15));

        // An existing "t" type date is rebuilt from the 260 tag.
        marc.deleteTag(8);
        // The 260 added at the 'n' case is still present and supplies the rebuilt dates.
        marc.addTag(marc.createFixedTag(8, TimestampHelper.convertDateToStringForTag008(TimestampHelper.getNow()) + "t19331987   uua         n    " + suffix));
        marc.build008Tag();
        tag008 = (FixedTag) marc.getTag(8);
        assertEquals("t19992000", tag008.getTagData().substring(6,15));
        
        
    }

    /**
     * Builds a record whose leader is only 8 characters, ending with the type at position 6 and
     * the level at position 7. It then compares its generated 008 with the expected tag through
     * the displayable form.
     */
    private void do008TagTest(String leader0607, Tag expected008) throws Exception {
        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        // setMaterialType can rewrite leader positions 6 and 7 (see the end of testLeader). It
        // runs before setLeader so the given type and level are what build008Tag reads.
        record.setMaterialType(2);
        record.setLeader("     n" + leader0607);
        record.build008Tag();
        assertNotNull("Expected tag 008", record.getTag(8));
        assertEquals("Tags should match",
                        expected008.getDisplayable(),
                        record.getTag(8).getDisplayable());
    }


    /**
     * Each material type passed to the constructor sets leader positions 6 and 7. 4, 12 and the
     * no-argument constructor all give "am", and 13 and 17 both give "rm".
     */
    public void testLeader() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');        
        assertEquals("     nam          a     ", marc.getLeader());

        marc = new BibMarc(4);
        assertEquals("     nam          a     ", marc.getLeader());

        marc = new BibMarc(1);
        assertEquals("     nbm          a     ", marc.getLeader());

        marc = new BibMarc(3);
        assertEquals("     nmm          a     ", marc.getLeader());

        marc = new BibMarc(5);
        assertEquals("     ngm          a     ", marc.getLeader());

        marc = new BibMarc(6);
        assertEquals("     nkm          a     ", marc.getLeader());

        marc = new BibMarc(7);
        assertEquals("     nom          a     ", marc.getLeader());

        marc = new BibMarc(8);
        assertEquals("     ntm          a     ", marc.getLeader());

        marc = new BibMarc(9);
        assertEquals("     nem          a     ", marc.getLeader());

        marc = new BibMarc(10);
        assertEquals("     npm          a     ", marc.getLeader());

        marc = new BibMarc(11);
        assertEquals("     ncm          a     ", marc.getLeader());

        marc = new BibMarc(12);
        assertEquals("     nam          a     ", marc.getLeader());

        marc = new BibMarc(13);
        assertEquals("     nrm          a     ", marc.getLeader());

        marc = new BibMarc(14);
        assertEquals("     njm          a     ", marc.getLeader());

        marc = new BibMarc(16);
        assertEquals("     nim          a     ", marc.getLeader());

        marc = new BibMarc(15);
        // 15 is the one type here whose level at position 7 is 's' rather than 'm'.
        assertEquals("     nas          a     ", marc.getLeader());

        marc = new BibMarc(17);
        assertEquals("     nrm          a     ", marc.getLeader());

        // setMaterialType(2) leaves a custom leader untouched. setMaterialType(1) rewrites only
        // positions 6 and 7 (to 'b' and 'm') and keeps every other character.
        marc.setLeader("     xaxx        xx     ");
        marc.setMaterialType(2);
        assertEquals("     xaxx        xx     ", marc.getLeader());
        marc.setMaterialType(1);
        assertEquals("     xbmx        xx     ", marc.getLeader());
    }

}
