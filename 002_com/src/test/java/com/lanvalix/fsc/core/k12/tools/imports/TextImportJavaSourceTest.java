package com.lanvalix.fsc.core.k12.tools.imports;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Splitting of text import lines into records, and the records the import skips.
 */
public class TextImportJavaSourceTest extends TestCase {

    /**
     * Keeps each record it is given; a record whose first field is "bad" fails.
     */
    static class RecordingImport extends TextImportJavaSource {
        final List<String> m_records = new ArrayList<String>();
        int[] m_lengths;

        @Override
        protected int getFieldCount() {
            return 3;
        }

        @Override
        protected int[] getFieldLengths() {
            return m_lengths;
        }

        @Override
        protected void importRecord(List<String> record, int recordNumber) throws Exception {
            if (record.get(0).equals("bad")) {
                throw new Exception("bad record");
            }
            m_records.add(recordNumber + ":" + record);
        }
    }

    private static String run(RecordingImport recordingImport, String text) throws Exception {
        File file = File.createTempFile("import", ".txt");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        ByteArrayOutputStream results = new ByteArrayOutputStream();
        recordingImport.runTool(null, file, results, null);
        return results.toString("UTF-8");
    }

    public void testDelimitedValuesEscapesAndStartingLine() throws Exception {
        RecordingImport delimited = new RecordingImport();
        delimited.setStartingLine(1);
        delimited.setUseValueDelimiters(true);
        delimited.setUseEscapes(true);
        run(delimited, "\uFEFFa,b,c\n\"x, y\",\"say \"\"hi\"\"\",back\\,slash\n,,\n");
        assertEquals("[2:[x, y, say \"hi\", back,slash], 3:[, , ]]", delimited.m_records.toString());

        RecordingImport plain = new RecordingImport();
        run(plain, "\uFEFF\"a,b\",c\n");
        assertEquals("[1:[\"a, b\", c]]", plain.m_records.toString());
    }

    public void testFixedWidthAndSkippedRecords() throws Exception {
        RecordingImport fixed = new RecordingImport();
        fixed.m_lengths = new int[] {3, 2, 4};
        run(fixed, "ABCDEFG\n");
        assertEquals("[1:[ABC, DE, FG]]", fixed.m_records.toString());

        RecordingImport skipping = new RecordingImport();
        String log = run(skipping, "a,b,c\na,b\nbad,b,c\n");
        assertEquals(2, skipping.getSkipCount());
        assertEquals(1, skipping.m_records.size());
        assertTrue(log, log.contains("Records skipped: 2"));
        assertTrue(log, log.contains("Line 2: Expected 3 fields, found 2"));
        assertTrue(log, log.contains("Line 3: bad record"));
    }
}
