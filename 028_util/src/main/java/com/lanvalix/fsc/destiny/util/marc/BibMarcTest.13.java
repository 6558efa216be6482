package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.Collection;
import java.util.List;

/**
 * Checks BibMarc's standard-number extraction, standard-number moves, the RDA publisher lookup and
 * the RDA tag merge.
 */
public class BibMarcTest extends DestinyTestCase {

    public void testGetStandardNumbers() throws Exception {
        // Tag numbers pair by index with dataList. 010 appears three times and 020 twice, and the
        // order is not ascending.
        int[] list= {10, 20, 22, 10, 10, 20}; //out of order
        String[] dataList = {
                RandomHelper.getLCCN(),
                RandomHelper.getISBN(),
                RandomHelper.getISSN(),
                RandomHelper.getLCCN(),
                RandomHelper.getLCCN(),
                RandomHelper.getISBN()
        };  

        //intentionally created some duplicate tag numbers
        
        BibMarc marc = new BibMarc();
        // Records built with the instance createSubfieldTag set a coding scheme first; the RDA
        // tests use the static factory and skip this.
        marc.setCharacterCodingScheme(' ');
        SubfieldTag tag;
        for (int x=0; x<list.length; x++) { //just need to set first subfield a for the bean test - that's all.
           int tagNo = list[x];
           tag = marc.createSubfieldTag(tagNo, ' ', ' ',
                   new Subfield('a', dataList[x]));
           marc.addTag(tag);
        }
        
        Collection stdNumList = marc.getStandardNumbers();
        assertNotNull(stdNumList);
        //make sure all the created numbers are in the retrieved list
        for (int i=0; i<list.length; i++) {
            // The expected value is built from the same tag number and data pair, so contains()
            // depends on StandardNumber equality, not on identity.
            StandardNumber expected = StandardNumberFactory.create(list[i], dataList[i]);
            assertTrue(stdNumList.contains(expected));
        }
        //make sure that the retrieved list doesn't have any extra numbers
        assertEquals("Extra standard numbers in the list", list.length, stdNumList.size());
    }
    
    /**
     * Testing our special constructor, which we use when creating BibMarc 
     * records for eBooks.
     */
    public void testConstructAsEBook() throws Exception {
        // The int argument becomes the material type unchanged.
        BibMarc marc = new BibMarc(4);
        assertEquals(4, marc.getMaterialType());
    }
    
    /**
     * Testing our code to move standard numbers to the target if none
     * already exist there.
     */
    public void testMoveStandardNumbersIfNoneExist() throws Exception {
        String LCCN= RandomHelper.getLCCN();
        String ISBN= RandomHelper.getISBN();
        String ISSN= RandomHelper.getISSN();
        int[] STANDARD_NUMBERS = { 10, 20, 22 };
        BibMarc targetMarc = new BibMarc();
        BibMarc sourceMarc = new BibMarc();
        targetMarc.setCharacterCodingScheme(' ');
        sourceMarc.setCharacterCodingScheme(' ');
        
        // starting with an empty target marc for LCCN, ISBN and ISSN
        sourceMarc.addTag(sourceMarc.createSubfieldTag(
                10, ' ', ' ', 'a', LCCN));
        sourceMarc.addTag(sourceMarc.createSubfieldTag(
                20, ' ', ' ', 'a', ISBN));
        sourceMarc.addTag(sourceMarc.createSubfieldTag(
                22, ' ', ' ', 'a', ISSN));
        
        // The target is empty, so all three source standard numbers are copied.
        targetMarc.moveStandardNumbersIfNoneExist(sourceMarc);
        
        // make sure all three standard numbers were added
        assertEquals("All standard numbers should have been added", 3, targetMarc.getAllTags(STANDARD_NUMBERS).size());
        
        // reset our target, adding an LCCN only
        targetMarc = new BibMarc();
        targetMarc.setCharacterCodingScheme(' ');
        
        // trying to move the other standard numbers over
        String TARGET_LCCN = RandomHelper.getLCCN();
        targetMarc.addTag(targetMarc.createSubfieldTag(
                10, ' ', ' ', 'a', TARGET_LCCN));
        // The target already holds one 010, so nothing is moved, not even the 020 and 022 it
        // lacks. The "none exist" check covers the standard numbers as a group, not each tag.
        targetMarc.moveStandardNumbersIfNoneExist(sourceMarc);
        
        // make sure the original standard number is our only standard number
        assertEquals("Should only have our original standard numbers", 1, targetMarc.getAllTags(STANDARD_NUMBERS).size());
        Tag tag = targetMarc.getTag(10);
        // The surviving 010 must be the target's own value, not the source's LCCN.
        assertEquals("Should be source tag", TARGET_LCCN, tag.getDisplayable());
    }
    
    /**
     * Testing our code to retrieve a RDA publisher and publishing year.
     */
    public void testGetPublisherForRDATags() throws Exception {
        BibMarc sourceMarc = new BibMarc();
        // Leader position 18 is 'i'. Together with 040 $e "rda", this is the combination the RDA
        // check accepts.
        sourceMarc.setLeader("     ngm          i     ");

        // add RDA 040 $e
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', 'e', "rda"));

        // add 264
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(264, ' ', '1', new char[]{'a', 'b', 'c'}, new String[]{"Boston, MA", "Harcourt Press", "1997"}));

        // add also 260
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new char[]{'a', 'b', 'c'}, new String[]{"New York, NY", "McGraw Hill", "1964"}));

        // When both 264 and 260 are present, the publisher and year are read from 264. Year $c
        // "1997" comes back as an Integer.
        assertEquals("Harcourt Press",sourceMarc.getPublisher());
        assertEquals(new Integer(1997), sourceMarc.getPublishingYear());

        // remove 264 and check if 260 is being read
        sourceMarc.deleteTags(new int[]{264});

        // Once the 264 is removed, the publisher and year fall back to 260.
        assertEquals("McGraw Hill",sourceMarc.getPublisher());
        assertEquals(new Integer(1964), sourceMarc.getPublishingYear());
    }

    /**
     * Testing our code to move RDA tags to the target.
     */
    public void testMoveRDATags() throws Exception {
        BibMarc targetMarc = new BibMarc();
        BibMarc sourceMarc = new BibMarc();
        sourceMarc.setLeader("     ngm          i     ");

        // add RDA 40 $e
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(
                40, ' ', ' ', 'e', "rda"));
        
        // add RDA 264
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(
                264, ' ', '1', new char[] {'a', 'b', 'c'}, new String[] {"New York, NY", "McGraw Hill", "1964"}));

        // additional RDA stuff
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {'a', '2'}, new String[] {"text", "rdacontent"}));
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {'a', '2'}, new String[] {"video", "rdamedia"}));
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {'a', '2'}, new String[] {"volume", "rdacarrier"}));
        
        // The source conforms to RDA through leader 'i' plus 040 $e "rda".
        assertTrue("should be RDA", sourceMarc.doesConformToRda());
        
        // Leader position 18 is 'a' and the 040 has no $e, so the target does not conform to RDA
        // before the move.
        targetMarc.setLeader("     ngm          a     ");
        
        // Regular non-RDA 245
        targetMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {'a', 'h'}, new String[] {"Snow White", "[videorecording]"}));
        
        // non-RDA 040
        targetMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new char[] {'a', 'c', 'd'}, new String[] {"DLC", "DLC", "IMchF-DB"}));
        
        assertFalse("should not be RDA", targetMarc.doesConformToRda());
        
        // Moving the RDA tags merges 040 $e into the existing 040, drops 245 $h, copies leader
        // position 18 and adds the source's 264 and 336-338.
        targetMarc.moveRDATags(sourceMarc);
        
        assertTrue("should be RDA", targetMarc.doesConformToRda());
        // Here the whole leader matches the source only because both records share "ngm"; see the
        // third case below.
        assertEquals("leader", "     ngm          i     ", targetMarc.getLeader());
        
        BibSubfieldTag bibTag = null;
        Subfield sub = null;
        List<Subfield> subfields = null;
        
        // check 040
        bibTag = (BibSubfieldTag) targetMarc.getTag(40);
        assertNotNull("should have 040", bibTag);
        sub = bibTag.getSubfield('a');
        assertNotNull("should have 040_a", sub);
        // The target's existing 040 subfields survive; $e is added alongside them, not by
        // replacing the field.
        assertEquals("040_a", "DLC", sub.getData());
        sub = bibTag.getSubfield('c');
        assertNotNull("should have 040_c", sub);
        assertEquals("040_c", "DLC", sub.getData());
        sub = bibTag.getSubfield('d');
        assertNotNull("should have 040_d", sub);
        assertEquals("040_d", "IMchF-DB", sub.getData());
        sub = bibTag.getSubfield('e');
        assertNotNull("should have 040_e", sub);
        assertEquals("040_e", "rda", sub.getData());
        
       // check 245
        SubfieldTag titleTag = targetMarc.getMainTitleTag();
        // The bracketed 245 $h is removed as part of the move, while 245 $a is left untouched.
        assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
        assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));
        
        // check 264
        bibTag = (BibSubfieldTag) targetMarc.getTag(264);
        assertNotNull("should have 264", bibTag);
        subfields = bibTag.getAllSubfields();
        // Subfield order a, b, c from the source 264 is preserved.
        assertEquals("number of subfields for 264", 3, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        assertEquals("264_a", "New York, NY", subfields.get(0).getData());
        assertEquals('b', subfields.get(1).getCode());
        assertEquals("264_b", "McGraw Hill", subfields.get(1).getData());
        assertEquals('c', subfields.get(2).getCode());
        assertEquals("264_c", "1964", subfields.get(2).getData());

        // check 336
        bibTag = (BibSubfieldTag) targetMarc.getTag(336);
        assertNotNull("should have 336", bibTag);
        subfields.clear();
        subfields = bibTag.getAllSubfields();
        assertEquals("number of subfields for 336", 2, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        assertEquals("336_a", "text", subfields.get(0).getData());
        assertEquals('2', subfields.get(1).getCode());
        assertEquals("336_2", "rdacontent", subfields.get(1).getData());
        
        // check 337
        bibTag = (BibSubfieldTag) targetMarc.getTag(337);
        assertNotNull("should have 337", bibTag);
        subfields.clear();
        subfields = bibTag.getAllSubfields();
        assertEquals("number of subfields for 337", 2, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        assertEquals("337_a", "video", subfields.get(0).getData());
        assertEquals('2', subfields.get(1).getCode());
        assertEquals("337_2", "rdamedia", subfields.get(1).getData());
        
        // check 338
        bibTag = (BibSubfieldTag) targetMarc.getTag(338);
        assertNotNull("should have 338", bibTag);
        subfields.clear();
        subfields = bibTag.getAllSubfields();
        assertEquals("number of subfields for 338", 2, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        assertEquals("338_a", "volume", subfields.get(0).getData());
        assertEquals('2', subfields.get(1).getCode());
        assertEquals("338_2", "rdacarrier", subfields.get(1).getData());

        // Found RDA 264 in the source that overrides non-RDA 260 in the target as well.
        
        // new records
        targetMarc = new BibMarc(); // target
        sourceMarc = new BibMarc(); // source
        
        sourceMarc.setLeader("     ngm          i     ");
        
        // add RDA 040 $e
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(
                40, ' ', ' ', 'e', "rda"));
        
        // add RDA 264
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(
                264, ' ', '1', new char[] {'a', 'b', 'c'}, new String[] {"New York, NY", "McGraw Hill", "1964"}));

        // additional RDA stuff
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {'a', '2'}, new String[] {"text", "rdacontent"}));
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {'a', '2'}, new String[] {"video", "rdamedia"}));
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {'a', '2'}, new String[] {"volume", "rdacarrier"}));
        
        assertTrue("should be RDA", sourceMarc.doesConformToRda());
        
        targetMarc.setLeader("     ngm          a     ");
        
        // Regular non-RDA 245
        targetMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {'a', 'h'}, new String[] {"Snow White", "[videorecording]"}));
        
        // non-RDA 040
        targetMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new char[] {'a', 'c', 'd'}, new String[] {"DLC", "DLC", "IMchF-DB"}));

        // non-RDA 260
        targetMarc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new char[] {'a', 'b', 'c'}, new String[] {"Chicago, IL", "Scholastic", "1999"}));
        
        assertFalse("should not be RDA", targetMarc.doesConformToRda());
        
        targetMarc.moveRDATags(sourceMarc);
        
        assertTrue("should be RDA", targetMarc.doesConformToRda());
        assertEquals("leader", "     ngm          i     ", targetMarc.getLeader());
        
        // check 040
        bibTag = (BibSubfieldTag) targetMarc.getTag(40);
        assertNotNull("should have 040", bibTag);
        sub = bibTag.getSubfield('a');
        assertNotNull("should have 040_a", sub);
        assertEquals("040_a", "DLC", sub.getData());
        sub = bibTag.getSubfield('c');
        assertNotNull("should have 040_c", sub);
        assertEquals("040_c", "DLC", sub.getData());
        sub = bibTag.getSubfield('d');
        assertNotNull("should have 040_d", sub);
        assertEquals("040_d", "IMchF-DB", sub.getData());
        sub = bibTag.getSubfield('e');
        assertNotNull("should have 040_e", sub);
        assertEquals("040_e", "rda", sub.getData());
        
       // check 245
        titleTag = targetMarc.getMainTitleTag();
        assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
        assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));
        
        // there shouldn't be a 260 anymore - it's been replaced by the non-repeatable RDA 264
        bibTag = (BibSubfieldTag) targetMarc.getTag(260);
        assertNull("There should be no 260", bibTag);

        List tagList = targetMarc.getAllTags(264);
        // Only one 264 may remain, so the converted 260 takes the place of the source 264 rather
        // than sitting beside it.
        assertEquals("should have one 264 tag", 1, tagList.size());
    
        bibTag = (BibSubfieldTag) tagList.get(0);
        subfields.clear();
        subfields = bibTag.getAllSubfields();
        assertEquals("number of subfields for 260", 3, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        // The target's 260 is rewritten as a 264 with ISBD punctuation added: "Chicago, IL" gains
        // " :", "Scholastic" gains "," and "1999" gains ".". The source's own 264 (New York) is
        // not kept.
        assertEquals("264_a", "Chicago, IL :", subfields.get(0).getData());
        assertEquals('b', subfields.get(1).getCode());
        assertEquals("264_b", "Scholastic,", subfields.get(1).getData());
        assertEquals('c', subfields.get(2).getCode());
        assertEquals("264_c", "1999.", subfields.get(2).getData());

        // check 336
        bibTag = (BibSubfieldTag) targetMarc.getTag(336);
        assertNotNull("should have 336", bibTag);
        subfields.clear();
        subfields = bibTag.getAllSubfields();
        assertEquals("number of subfields for 336", 2, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        assertEquals("336_a", "text", subfields.get(0).getData());
        assertEquals('2', subfields.get(1).getCode());
        assertEquals("336_2", "rdacontent", subfields.get(1).getData());
        
        // check 337
        bibTag = (BibSubfieldTag) targetMarc.getTag(337);
        assertNotNull("should have 337", bibTag);
        subfields.clear();
        subfields = bibTag.getAllSubfields();
        assertEquals("number of subfields for 337", 2, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        assertEquals("337_a", "video", subfields.get(0).getData());
        assertEquals('2', subfields.get(1).getCode());
        assertEquals("337_2", "rdamedia", subfields.get(1).getData());
        
        // check 338
        bibTag = (BibSubfieldTag) targetMarc.getTag(338);
        assertNotNull("should have 338", bibTag);
        subfields.clear();
        subfields = bibTag.getAllSubfields();
        assertEquals("number of subfields for 338", 2, subfields.size());
        assertEquals('a', subfields.get(0).getCode());
        assertEquals("338_a", "volume", subfields.get(0).getData());
        assertEquals('2', subfields.get(1).getCode());
        assertEquals("338_2", "rdacarrier", subfields.get(1).getData());

        // Really just need one field in the source
        
        // new records
        targetMarc = new BibMarc(); // target
        sourceMarc = new BibMarc(); // source
        
        // This leader differs from the target's in positions 5-7, which shows that those positions
        // are not copied.
        sourceMarc.setLeader("     nts          i     "); // new leader (it shouldn't differ)
        
        // add RDA 040 $e
        sourceMarc.addTag(BibMarc.createNewSubFieldTag(
                40, ' ', ' ', 'e', "rda"));
        // leader, 040 $e is a valid RDA combination for the easiest RDA check
        
        targetMarc.setLeader("     ctm          a     ");
        
        // Regular non-RDA 245
        targetMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));
        
        assertFalse("should not be RDA", targetMarc.doesConformToRda());
        
        // The source has only a 040 $e and the leader code. Nothing else comes across, so no 264
        // or 336-338 appear afterwards.
        targetMarc.moveRDATags(sourceMarc);
        
        assertTrue("should be RDA", targetMarc.doesConformToRda());
        // Only leader position 18 is taken from the source. The target keeps its own "ctm" while
        // 'a' becomes 'i', even though the source leader reads "nts".
        assertEquals("leader", "     ctm          i     ", targetMarc.getLeader());
        
        // check 040 - just checking $e, and assuming it will be there
        bibTag = (BibSubfieldTag) targetMarc.getTag(40);
        assertNotNull("should have 040", bibTag);
        sub = bibTag.getSubfield('e');
        assertNotNull("should have 040_e", sub);
        assertEquals("040_e", "rda", sub.getData());
        
       // check 245
        titleTag = targetMarc.getMainTitleTag();
        // The target 245 never had $h here, so this only confirms the move adds none.
        assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
        assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));
        
        // there shouldn't be a 264
        bibTag = (BibSubfieldTag) targetMarc.getTag(264);
        assertNull("should not have 264", bibTag);

        // there shouldn't be a 336
        bibTag = (BibSubfieldTag) targetMarc.getTag(336);
        assertNull("should not have 336", bibTag);
        
        // there shouldn't be a 337
        bibTag = (BibSubfieldTag) targetMarc.getTag(337);
        assertNull("should not have 337", bibTag);
        
        // there shouldn't be a 338
        bibTag = (BibSubfieldTag) targetMarc.getTag(338);
        assertNull("should not have 338", bibTag);
    }
}
