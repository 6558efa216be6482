package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.ExtentVO;

import junit.framework.TestCase;

/** Material subtypes, reading program quizzes (526), RDA vocabularies, brief records, merging and shelf links. */
public class MarcLocalDataRulesTest extends TestCase {

    public void testSubTypesAreListedByNameWithOtherLast() {
        List<BibSubType> l = BibSubType.findAllBibSubTypesByBibTypeID(16, false);
        assertEquals("Audio Cassette", l.get(0).getBibSubTypeName());
        assertEquals("Audiobook - Digital", l.get(1).getBibSubTypeName());
        assertEquals("Other", l.get(l.size() - 1).getBibSubTypeName());
        assertEquals(l.size() - 1, BibSubType.findAllBibSubTypesByBibTypeID(16, true).size());
        assertNull(BibSubType.findByBibTypeAndName(2, "DVD"));
        assertEquals(112, BibSubType.findByBibTypeAndName(5, "DVD").getBibSubTypeID());
        assertEquals("DVD", BibType.getBibTypeALT(5, Long.valueOf(112)));
        assertEquals(5, BibType.getBibTypeFromAlt(BibType.getBibTypeALT(5, null)));
        assertEquals(5, BibType.getBibTypeFromAlt("film/video"));
    }

    public void testSubTypeTagAndAudiobooks() {
        BibMarc marc = new BibMarc(16);
        marc.addTag(marc.createSubfieldTag(926, ' ', ' ', 'a', "Vendor note"));
        marc.addTag(marc.createSubfieldTag(856, '4', '0', 'u', "http://des.baker-taylor.com/Title?itemid=1"));
        marc.updateBibSubTypeForAudiobooks();
        assertEquals("Audiobook - Digital", marc.getBibSubType());
        marc.deleteAllBibSubTypeTags();
        assertNull(marc.getBibSubType());
        assertEquals("the vendor's 926 stays", 1, marc.countTags(926));

        marc = new BibMarc(16);
        marc.addTag(marc.createSubfieldTag(856, '4', '0', 'u', "http://des.bakker-taylor.com/Title"));
        marc.updateBibSubTypeForAudiobooks();
        assertNull(marc.getBibSubType());
    }

    public void testReadingProgramQuiz() {
        BibSubfieldTag526 quiz = new BibSubfieldTag526(Long.valueOf(2), Long.valueOf(53), Long.valueOf(46), "MG", "Q1", "Destiny(7)");
        assertEquals("5.3", quiz.getSubfieldData('c'));
        assertEquals(BibSubfieldTag526.PROGRAM_READING_COUNTS, quiz.identifyReadingProgramType());
        assertEquals(Long.valueOf(46), quiz.getPointValue());

        BibMarc marc = new BibMarc();
        BibSubfieldTag526 t = (BibSubfieldTag526) marc.createSubfieldTag(526, '0', ' ', 'a', "Accelerated Reader.");
        t.addSubfield(new Subfield('c', "20.0"));
        t.addSubfield(new Subfield('d', "130.0"));
        assertEquals(BibSubfieldTag526.PROGRAM_ACCELERATED_READER, t.identifyReadingProgramType());
        t.setSubfieldData('d', "130.1");
        assertEquals("points out of range", 0, t.identifyReadingProgramType());
        t.setSubfieldData('d', "1");
        t.setSubfieldData('a', "ARchive");
        assertEquals("AR must stand alone", 0, t.identifyReadingProgramType());
    }

    public void testRdaVocabularies() throws Exception {
        RDATagElement content = RDASpecsManager.getRdaSpecsParser().findByTagnumber(336);
        assertEquals("rdacontent", content.getSource());
        assertEquals("txt", content.findByDescription("Text").getCode());
        assertNull(content.findByCode(null));
        RDASpecsParser p = RDASpecsParser.parse("<RDA_SPECS><TAG tagnumber=\"337\"><SOURCE>rdamedia</SOURCE>"
            + "<ENTRY code=\"s\"><DESC><![CDATA[audio]]></DESC></ENTRY></TAG></RDA_SPECS>");
        assertEquals("audio", p.findByTagnumber(337).findByCode("s").getDesc());
        assertNull(p.findByTagnumber(338));
        try {
            RDASpecsParser.parse("<RDA_SPECS>");
            fail("not well-formed");
        } catch (java.io.IOException expected) {
        }
    }

    public void testBriefRecordAndCallNumber() {
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(304, ' ', ' ', 'a', "x"));
        marc.addTag(marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "Cats")));
        ((SubfieldTag) marc.getTag(690)).addSubfield(new Subfield('5', "Destiny(107)"));
        assertTrue("a site's own subject does not count for the library", marc.isBrief(0));
        assertFalse(marc.isBrief(2));
        assertNull(marc.getDefaultSpineLabelCallNumber());
        marc.addTag(marc.createSubfieldTag(92, ' ', ' ', 'a', "92 CAT"));
        marc.addTag(marc.createSubfieldTag(82, ' ', ' ', 'a', "599.75"));
        DefaultCallNumber dcn = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertEquals("599.75", dcn.defaultCallNumber);
        assertEquals(Integer.valueOf(82), dcn.tagNumber);
    }

    public void testMergeLocalTagsAndMoveRda() {
        BibMarc kept = new BibMarc();
        kept.addTag(kept.createSubfieldTag(856, '4', ' ', 'u', "http://a.example"));
        BibMarc other = new BibMarc();
        BibSubfieldTag856 same = (BibSubfieldTag856) other.createSubfieldTag(856, '4', ' ', 'u', "http://a.example");
        same.setDigitalResource(true);
        other.addTag(same);
        other.addTag(other.createSubfieldTag(500, ' ', ' ', 'a', "not local"));
        other.addTag(other.createSubfieldTag(949, ' ', ' ', 'a', "local"));
        kept.mergeDeDupLocalTags(other);
        assertEquals(1, kept.countTags(856));
        assertTrue(((BibSubfieldTag856) kept.getTag(856)).isDigitalResource());
        assertEquals(0, kept.countTags(500));
        assertEquals(1, kept.countTags(949));

        BibMarc rda = new BibMarc();
        rda.setLeaderChar(18, 'i');
        rda.addTag(rda.createSubfieldTag(40, ' ', ' ', 'e', "rda"));
        rda.addTag(rda.createSubfieldTag(336, ' ', ' ', 'a', "text"));
        kept.addTag(kept.createSubfieldTag(40, ' ', ' ', 'a', "DLC"));
        kept.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new Subfield[] {new Subfield('a', "Snow White"), new Subfield('h', "[videorecording]")}));
        kept.moveRDATags(rda);
        assertTrue(kept.doesConformToRda());
        assertNull(kept.getMainTitleTag().getSubfieldData('h'));
        assertEquals(1, kept.countTags(336));
        kept.moveAACR2Tags(new BibMarc());
        assertFalse(kept.doesConformToRda());
        assertEquals(0, kept.countTags(336));
        assertEquals("DLC", kept.getSubfieldData(40, 'a'));
    }

    public void testExtentAndShelfLinks() {
        ExtentVO vo = MarcHelper.parseExtentInfo("1 videocassette (ca. 2 hr., 4 min.) :");
        assertEquals(ExtentVO.UNIT_MINUTE, vo.getUnit());
        assertEquals(124, vo.getQuantity());
        vo = MarcHelper.parseExtentInfo("78 pages; 16 minutes");
        assertEquals("minutes win over pages", 16, vo.getQuantity());
        assertEquals(ExtentVO.UNIT_PAGE, MarcHelper.parseExtentInfo("245 p. :").getUnit());
        assertNull(MarcHelper.parseExtentInfo("4 ming").getUnit());

        BibMarc marc = new BibMarc(4);
        marc.addTag(marc.createSubfieldTag(856, '4', ' ', 'u', "http://shelf.example/t.do?cust=1&ktsid=10101"));
        assertEquals(Long.valueOf(10101), MarcHelper.findLanvalixShelfKtsid(marc));
        marc.addTag(marc.createSubfieldTag(856, ' ', ' ', 'x', "Ktsid(555)"));
        assertEquals("the note wins", Long.valueOf(555), MarcHelper.findLanvalixShelfKtsid(marc));
        MarcHelper.removeAllLanvalixShelfTags(marc);
        assertEquals(0, marc.countTags(856));
        marc.setMaterialType(2);
        assertNull(MarcHelper.findLanvalixShelfKtsid(marc));

        marc.addTag(marc.createSubfieldTag(956, ' ', ' ', new Subfield('u', "http://a.example")));
        ((SubfieldTag) marc.getTag(956)).addSubfield(new Subfield('5', "40"));
        MarcHelper.restoreResoldMarcWebLinks(marc);
        SubfieldTag link = (SubfieldTag) marc.getTag(856);
        assertEquals('4', link.getFirstIndicator());
        assertNull(link.getSubfieldData('5'));
        assertEquals(0, marc.countTags(956));
    }

    public void testConvertToRdaAndEditing() {
        BibMarc marc = new BibMarc(5);
        marc.addEditSubfieldTag(245, null, Character.valueOf('4'), 'a', "The film");
        marc.addEditSubfieldTag(245, null, null, 'h', "[videorecording]");
        marc.addEditSubfieldTag(245, null, null, 'b', null);
        marc.addTag(marc.createSubfieldTag(260, ' ', ' ', 'b', "Studio"));
        assertEquals('4', marc.getMainTitleTag().getSecondIndicator());
        MarcHelper.convertRecordToRda(marc);
        assertTrue(marc.doesConformToRda());
        assertNull(marc.getMainTitleTag().getSubfieldData('h'));
        assertEquals("Studio", marc.getPublisher());
        assertEquals("vd", marc.getSubfieldData(338, 'b'));
        assertEquals("rdamedia", marc.getSubfieldData(337, '2'));
        assertTrue("33X count toward no brief record", marc.isBrief(0));
    }

    public void testTextbookIsbnsAndResponsibility() {
        TextbookMarcVO vo = new TextbookMarcVO();
        vo.setIsbns(new String[] {"0-306-40615-2", "9780306406157", "BOGUS", null});
        assertEquals("the 13-digit form repeats the first", 1, vo.getIsbns().size());
        TextbookMarc marc = new TextbookMarc();
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', "Twain, Mark"));
        assertEquals("Twain, Mark", marc.getAuthor());
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'c', "Roe, Jane."));
        assertEquals("Roe, Jane", marc.getAuthor());
    }

    public void testBuildMarcAndDeleteTagRange() {
        BibMarc marc = BibMarc.buildMarc("Sphere", "Crichton, Michael", "Oceans", null, 2, "1987", null, "0306406152", null, true,
            null, null, null);
        assertTrue(marc instanceof TextbookMarc);
        assertEquals("Sphere", marc.getTitle());
        assertEquals(Integer.valueOf(1987), marc.getPublishingYear());
        assertEquals(1, marc.getSortableISBNs().size());
        assertNull("no series was given", marc.getTag(490));
        marc.deleteTags(600, 699);
        assertNull(marc.getTag(650));
        assertNotNull(marc.getTag(245));
    }
}
