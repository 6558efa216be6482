package com.lanvalix.fsc.commons.io.file;

import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.TestCase;

/**
 * Fields written by CSVWriter as CSVReader reads them back.
 */
public class CSVWriterTest extends TestCase
{
    public void testFieldWithQuotesReadsBack() throws Exception {
        StringWriter out = new StringWriter();
        CSVWriter writer = new CSVWriter(out);
        writer.writeField("say \"hi\"");
        writer.writeField("2");
        writer.newLine();

        String[] fields = new CSVReader(new StringReader(out.toString())).parseLine();
        assertEquals("say \"hi\"", fields[0]);
        assertEquals("2", fields[1]);
    }
}
