package com.lanvalix.fsc.datautil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Runs Transform through its main, as its users start it, on files the test writes.
 */
public class TransformTest extends TestCase
{
    private File dir;

    protected void setUp() throws Exception
    {
        dir = Files.createTempDirectory("transform").toFile();
    }

    private String write(String name, String text) throws IOException
    {
        File f = new File(dir, name);
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(text);
        w.close();
        return f.getAbsolutePath();
    }

    private String read(String path) throws IOException
    {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static final String XSL =
        "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
        + "<xsl:output method=\"xml\" omit-xml-declaration=\"yes\"/>\n"
        + "<xsl:template match=\"/csvfile\"><patrons><xsl:for-each select=\"line\">"
        + "<patron id=\"{*[1]}\"><xsl:value-of select=\"*[2]\"/></patron>"
        + "</xsl:for-each></patrons></xsl:template>\n"
        + "</xsl:stylesheet>\n";

    public void testCsvToXmlWithHeaderNames() throws Exception
    {
        String csv = write("in.csv", "Id;First Name\n7;\"Ann \"\"A&B\"\"\"\n8;Bob\n");
        String out = new File(dir, "out.xml").getAbsolutePath();
        Transform.main(new String[] {"CSVXML", csv, out, "header_names", ";"});
        String xml = read(out);
        assertTrue(xml, xml.contains("<line><Id>7</Id><First_Name>Ann &quot;A&amp;B&quot;</First_Name></line>"));
        assertTrue(xml, xml.contains("<line><Id>8</Id><First_Name>Bob</First_Name></line>"));
        assertTrue(xml, xml.trim().endsWith("</csvfile>"));
    }

    /** A data line with more fields than the header line names the extra ones by position. */
    public void testCsvToXmlWithMoreFieldsThanNames() throws Exception
    {
        String csv = write("in.csv", "Id\n7;Ann\n");
        String out = new File(dir, "out.xml").getAbsolutePath();
        Transform.main(new String[] {"CSVXML", csv, out, "header_names", ";"});
        assertTrue(read(out), read(out).contains("<line><Id>7</Id><field_1>Ann</field_1></line>"));
    }

    public void testXmlToXmlAndChained() throws Exception
    {
        String xsl = write("p.xsl", XSL);
        String xmlIn = write("in.xml", "<csvfile><line><a>1</a><b>x</b></line></csvfile>");
        String out = new File(dir, "out1.xml").getAbsolutePath();
        Transform.main(new String[] {"XMLXML", xmlIn, xsl, out});
        assertEquals("<patrons><patron id=\"1\">x</patron></patrons>", read(out).trim());

        String csv = write("in.csv", "5,Cy\n6,Di\n");
        String out2 = new File(dir, "out2.xml").getAbsolutePath();
        Transform.main(new String[] {"CSVXMLXML", csv, xsl, out2});
        assertEquals("<patrons><patron id=\"5\">Cy</patron><patron id=\"6\">Di</patron></patrons>", read(out2).trim());
    }

    /** Without its output file CSVXMLXML prints the usage, instead of failing with a temporary file left behind. */
    public void testCsvToXmlToXmlWithoutOutputFile() throws Exception
    {
        Transform.main(new String[] {"CSVXMLXML", write("in.csv", "5,Cy\n"), write("p.xsl", XSL)});
    }

    /** The ini file form runs the BeanShell hooks; the loop script drops records by clearing processRecord. */
    public void testIniFileWithScripts() throws Exception
    {
        String csv = write("in.csv", "a\tkeep\nb\tdrop\nc\t\n");
        String loop = write("loop.bsh", "if (fields.size() > 1 && fields.get(1).equals(\"drop\")) parms.processRecord = false;\n");
        String exit = write("exit.bsh", "new java.io.FileWriter(\"" + new File(dir, "count.txt").getAbsolutePath().replace("\\", "/")
            + "\").append(parms.recordsProcessed + \"/\" + parms.recordsSkipped).close();\n");
        String out = new File(dir, "out.xml").getAbsolutePath();
        String ini = write("t.ini", "[Transform]\nAction = csvxml\nDelimiter = \\t\nCsvInpFile = " + csv
            + "\nXmlOutFile = " + out + "\nScriptLoop = " + loop + "\nScriptExit = " + exit + "\n");
        Transform.main(new String[] {ini});
        String xml = read(out);
        assertTrue(xml, xml.contains("<line><field_0>a</field_0><field_1>keep</field_1></line>"));
        assertFalse(xml, xml.contains("drop"));
        assertTrue(xml, xml.contains("<line><field_0>c</field_0></line>"));
        assertEquals("2/1", read(new File(dir, "count.txt").getPath()));
    }

    public void testParseCsvRules()
    {
        Vector v = CSV.parseCSV(" a , ,\"b\\\"c\"x,d,");
        assertEquals(4, v.size());
        assertEquals("a", v.get(0));
        assertEquals("", v.get(1));
        assertEquals("b\"c", v.get(2));
        assertEquals("d", v.get(3));
        assertEquals(0, CSV.parseCSV("   ").size());
    }
}
