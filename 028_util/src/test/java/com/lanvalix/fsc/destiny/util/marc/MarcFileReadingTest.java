package com.lanvalix.fsc.destiny.util.marc;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

/** A file of ISO 2709 records split by MarcReader; records whose length is wrong are skipped. */
public class MarcFileReadingTest extends TestCase {

    private static byte[] record(String title) {
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '1', '0', 'a', title));
        return marc.getExportBytes();
    }

    public void testRecordsAreSplitAndBadOnesSkipped() throws Exception {
        byte[] first = record("First title");
        byte[] second = record("Second title \u00e9");
        byte[] bad = record("Bad length");
        bad[4] = (byte) (bad[4] == '9' ? '0' : bad[4] + 1); // one byte too many: no terminator where it says
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(first);
        file.write(bad);
        file.write(second);
        file.write("00100junk".getBytes("US-ASCII")); // a record cut off at the end of the file

        MarcReader reader = new MarcReader(new java.io.ByteArrayInputStream(file.toByteArray()));
        try {
            assertTrue(Arrays.equals(first, reader.getNextRecord()));
            byte[] read = reader.getNextRecord();
            assertTrue(Arrays.equals(second, read));
            BibMarc marc = new BibMarc();
            assertEquals(Marc.INIT_OK, marc.initialize(read));
            assertEquals("Second title \u00e9", marc.getSubfieldData(245, 'a'));
            assertNull(reader.getNextRecord());
            assertNull(reader.getNextRecord());
        } finally {
            MarcReader.closeNoThrow(reader);
        }
        assertNull(new MarcReader("", null).getNextRecord());
    }

    public void testImportLeavesOutBadIndicatorsAndSubfieldCodes() {
        BibMarc marc = new BibMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '1', '_', 'a', "Title"));
        marc.addTag(marc.createSubfieldTag(300, '1', '*', 'a', "300 p."));
        SubfieldTag note = marc.createSubfieldTag(500, ' ', ' ', 'A', "Upper-case code");
        note.addSubfield(new Subfield('(', "no code"));
        marc.addTag(note);
        byte[] raw = marc.getExportBytes();

        BibMarc read = new BibMarc();
        assertEquals(Marc.INIT_OK, read.initialize(raw));
        assertFalse(read.isDirty());
        assertEquals(' ', ((SubfieldTag) read.getTag(245)).getSecondIndicator());
        assertNull(read.getTag(300));
        assertEquals("Upper-case code", read.getSubfieldData(500, 'a'));
        assertEquals(1, ((SubfieldTag) read.getTag(500)).getAllSubfields().size());
        assertEquals(java.util.Arrays.asList("300 tag contained invalid indicators and was deleted.",
            "Tag 500 subfield '(' skipped. Invalid subfield indicator."), read.getImportWarnings());

        assertEquals(Marc.INIT_WRONG_RECORD_TYPE, new AuthorityMarc().initialize(raw));
        raw[6] = (byte) 'z';
        assertEquals(Marc.INIT_WRONG_RECORD_TYPE, new BibMarc().initialize(raw));
    }
}
