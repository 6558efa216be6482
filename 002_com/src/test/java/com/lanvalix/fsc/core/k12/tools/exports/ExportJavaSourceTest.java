package com.lanvalix.fsc.core.k12.tools.exports;

import com.zennevo.utils.DataGrid;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Writing a grid with header, trailer, comment, wrapping and escaping.
 */
public class ExportJavaSourceTest extends TestCase {

    public void testWriteData() throws Exception {
        DataGrid grid = new DataGrid();
        grid.append();
        grid.set("name", "Lee \"Al\"");
        grid.set("credit", Double.valueOf(1.5));
        grid.append();
        grid.set("name", "Bo");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExportJavaSource.writeData(out, grid, Arrays.asList("name", "credit"), Arrays.asList("Name", "Credit"), "HEAD",
                "TRAIL", "NOTE", ExportJavaSource.FORMAT_EOL_WINDOWS, Character.valueOf('\\'), Character.valueOf(';'),
                Character.valueOf('"'), true, true, true, true);
        assertEquals("HEAD\r\n\"Name\";\"Credit\"\r\n\"Lee \\\"Al\\\"\";\"1.5\"\r\n\"Bo\";\"\"\r\nTRAIL\r\nNOTE\r\n",
                out.toString("UTF-8"));

        out.reset();
        ExportJavaSource.writeData(out, grid, Arrays.asList("name", "credit"), null, null, null, null,
                ExportJavaSource.FORMAT_EOL_UNIX, Character.valueOf('\\'), Character.valueOf(';'), Character.valueOf('"'),
                false, false, false, false);
        assertEquals("Lee \"Al\"1.5\nBo\n", out.toString("UTF-8"));
    }
}
