package com.lanvalix.fsc.jrsupport;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import junit.framework.TestCase;

import bsh.Interpreter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Runs the example report (src/test/resources/example/labels.jrxml) in JasperReports with
 * JRWScriptlet and JRWResultSetDataSource, through its start script labels.bsh.
 */
public class LabelsReportTest extends TestCase
{
    private File example() throws Exception
    {
        return new File(getClass().getResource("/example/labels.bsh").toURI()).getParentFile();
    }

    public void testLabelsReport() throws Exception
    {
        File out = File.createTempFile("labels", ".csv");
        Interpreter bsh = new Interpreter();
        bsh.set("bsh.args", new String[] {out.getPath()});
        bsh.source(new File(example(), "labels.bsh").getPath());

        // label 1 is left blank, each row is printed twice, and the scriptlet's script saw each label
        String csv = new String(Files.readAllBytes(out.toPath()), "UTF-8").replace("\r", "");
        assertEquals("Holes\nHoles\nCharlotte's Web\nCharlotte's Web\n"
            + "Printed: null;Holes;Holes;Charlotte's Web;Charlotte's Web;\n", csv);
    }

    /** A script parameter naming a .bsh file that is not there stops the report. */
    public void testMissingScriptFile() throws Exception
    {
        JasperReport report = JasperCompileManager.compileReport(new File(example(), "labels.jrxml").getPath());
        HashMap params = new HashMap();
        params.put("AFTER_DETAIL_EVAL", new File(example(), "none.bsh").getPath());
        try {
            JasperFillManager.fillReport(report, params, new JRMapCollectionDataSource(java.util.Collections.singletonList(new HashMap())));
            fail("no script file");
        } catch (JRException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("none.bsh"));
        }
    }
}
