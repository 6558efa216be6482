package com.lanvalix.fsc.destiny.util.marc;

import junit.framework.TestCase;

/** The MARC record library: stored XML form, ISO 2709 round trip, material type, field rules. */
public class MarcRecordRulesTest extends TestCase {

    private BibMarc sample() {
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', "0-306-40615-2 (pbk.)"));
        marc.addTag(marc.createSubfieldTag(100, '1', ' ', 'a', "Crichton, Michael."));
        SubfieldTag title = marc.createSubfieldTag(245, '1', '4', new Subfield('a', "The sphere \"<&>\" :"));
        title.addSubfield(new Subfield('b', "a novel /"));
        title.addSubfield(new Subfield('c', "Michael Crichton."));
        marc.addTag(title);
        marc.addTag(marc.createSubfieldTag(260, ' ', ' ', 'c', "c1987."));
        marc.addTag(marc.createSubfieldTag(521, '8', ' ', new Subfield('a', "820L")));
        ((SubfieldTag) marc.getTag(521)).addSubfield(new Subfield('b', "Lexile"));
        return marc;
    }

    public void testStoredFormRoundTrip() {
        BibMarc marc = sample();
        String xml = marc.toString();
        assertTrue(xml.startsWith("<marc leader=\"" + marc.getLeader() + "\"><tag number=\"8\" tagID=\"1\">"));
        assertTrue(xml.contains("<subfield code=\"a\">The sphere &quot;&lt;&amp;&gt;&quot; :</subfield>"));
        BibMarc copy = new BibMarc(xml);
        assertEquals(xml, copy.toString());
        assertEquals(7, copy.nextTagID);
        assertEquals("The sphere \"<&>\" :", ((SubfieldTag) copy.getTag(245)).getSubfieldData('a'));
    }

    public void testIso2709RoundTrip() throws Exception {
        BibMarc marc = sample();
        byte[] raw = marc.getExportBytes();
        String text = new String(raw, "UTF-8");
        assertEquals(raw.length, Integer.parseInt(text.substring(0, 5)));
        assertEquals("4500", text.substring(20, 24));
        assertEquals("008", text.substring(24, 27));
        assertEquals(Marc.RECORD_TERMINATOR, text.charAt(text.length() - 1));

        BibMarc read = new BibMarc();
        assertEquals(Marc.INIT_OK, read.initialize(raw));
        assertEquals(marc.getAllTags().size(), read.getAllTags().size());
        assertEquals("a novel /", read.getMainTitleTag().getSubfieldData('b'));
        assertEquals('4', read.getMainTitleTag().getSecondIndicator());

        read.deleteTag(245);
        assertEquals(Marc.INIT_NO_TITLE, new BibMarc().initialize(read.getExportBytes()));
        assertEquals(Marc.INIT_BAD_LEADER, new BibMarc().initialize("Junky Data that is no record".getBytes("UTF-8")));
    }

    public void testMaterialTypeAndFields() {
        BibMarc marc = sample();
        assertEquals(2, marc.getMaterialType());
        marc.setMaterialType(4);
        assertEquals("e-book from 008/23", 4, marc.getMaterialType());
        assertEquals(14, new BibMarc(14).getMaterialType());

        assertEquals("Crichton, Michael", marc.getAuthor());
        assertEquals(Integer.valueOf(1987), marc.getPublishingYear());
        assertEquals("SPHERE A NOVEL", marc.getMainTitleTag().getSortable().substring(0, 14).toUpperCase());
        assertTrue(marc.getSortableISBNs().contains("0306406152"));
        assertEquals("820", marc.getWellFormedLexileTag().getLexileMeasure());
        BibMarc empty = new BibMarc();
        assertEquals("   95156543", empty.createSubfieldTag(10, ' ', ' ', 'a', "95-156543").getSortable());
        assertEquals("0937175595", empty.createSubfieldTag(20, ' ', ' ', 'a', "0-937175-59-5").getSortable());
        assertEquals("0046225X", empty.createSubfieldTag(22, ' ', ' ', 'a', "0046-225x").getSortable());
        assertEquals(1, MarcHelper.getTagType(245));
        assertEquals(3, MarcHelper.getTagType(650));
        assertEquals("Blue room", MarcHelper.removeLeadingArticle("  THE Blue room"));
        assertEquals("0.5", MarcHelper.makeValidReadingGradeLevel(".5"));
        assertEquals("", MarcHelper.makeValidReadingGradeLevel("5.00"));
    }
}
