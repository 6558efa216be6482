package com.lanvalix.fsc.destiny.csv.patronimport;

import java.io.File;
import java.util.concurrent.TimeUnit;

import com.lanvalix.fsc.common.FileHelper;

import junit.framework.TestCase;

/**
 * Runs the patron import converter from the command line, as its users do, on a CSV file and a
 * field template made here.
 */
public class PatronImportConverterTest extends TestCase
{
    private File dir;

    protected void setUp() throws Exception {
        dir = File.createTempFile("patronimport", "");
        dir.delete();
        dir.mkdirs();
    }

    private int run(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = PatronImportConverter.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "console.txt")).start();
        assertTrue("the converter ends", process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }

    public void testConvertsRowsByTheFieldTemplate() throws Exception {
        FileHelper.writeTextFile(new File(dir, "import.properties"), new String[] {
                "MatchUsingDistrictID=true", "InputRowsToSkip=1", "field_type_total=5",
                "field_siteShortName={1}", "field_barcode={2}", "field_districtID={3}",
                "field_lastName={4}", "field_firstName={5}" });
        FileHelper.writeTextFile(new File(dir, "in.csv"), new String[] {
                "Site,Barcode,DistrictID,Last,First",
                "FSC,P100,D100,Smith,John",
                "FSC,P101,D101,\"Jones, Jr\",Mary",
                "FSC,P102,too few fields" });

        assertEquals(0, run("in.csv", "out.xml", "import.properties"));

        String xml = FileHelper.getStringContentsFromFile(new File(dir, "out.xml"), "UTF-8");
        assertEquals(2, xml.split("<Patron action=\"addmodify\">", -1).length - 1);
        assertTrue(xml, xml.contains("<DistrictID><![CDATA[D101]]></DistrictID>"));
        assertTrue(xml, xml.contains("<LastName><![CDATA[Jones, Jr]]></LastName>"));
        String log = FileHelper.getStringContentsFromFile(new File(dir, "out-log.txt"), "UTF-8");
        assertTrue(log, log.contains("Row 4 skipped because there are too few fields."));
    }

    public void testVariableValueKeepsDollarSign() throws Exception {
        FileHelper.writeTextFile(new File(dir, "import.properties"), new String[] {
                "MatchUsingDistrictID=true", "InputRowsToSkip=1", "field_type_total=5",
                "field_siteShortName={1}", "field_barcode={2}", "field_districtID={3}",
                "field_lastName={4}", "field_variable1={5}", "field_password={field_variable1}" });
        FileHelper.writeTextFile(new File(dir, "in.csv"), new String[] {
                "Site,Barcode,DistrictID,Last,Password",
                "FSC,P100,D100,Smith,Spring$2024" });

        assertEquals(0, run("in.csv", "out.xml", "import.properties"));

        String xml = FileHelper.getStringContentsFromFile(new File(dir, "out.xml"), "UTF-8");
        assertTrue(xml, xml.contains("<Password><![CDATA[Spring$2024]]></Password>"));
    }
}
