package com.lanvalix.fsc.delta;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Runs SortFile on an old and a new export, then Delta on the sorted files, through their mains.
 */
public class DeltaTest extends TestCase
{
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FSC-Destiny-PatronImport version=\"2\">\n";
    private static final String TAIL = "</FSC-Destiny-PatronImport>\n";

    private File dir;

    protected void setUp() throws Exception
    {
        dir = Files.createTempDirectory("delta").toFile();
    }

    private String file(String name, String text) throws IOException
    {
        File f = new File(dir, name);
        if (text != null)
            Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getAbsolutePath();
    }

    private String lines(String path) throws IOException
    {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").replace("\r", "");
    }

    public void testSortThenDelta() throws Exception
    {
        String oldIn = file("old.xml", HEAD + "<p>c</p>\n<p>a</p>\n\n<p>b</p>\n" + TAIL);
        String newIn = file("new.xml", HEAD + "<p>d</p>\n<p>b</p>\n<p>a2</p>\n<p>a</p>\n" + TAIL);
        String oldSorted = file("old.sorted", null);
        String newSorted = file("new.sorted", null);
        String delta = file("delta.xml", null);

        SortFile.main(new String[] {oldIn, oldSorted});
        SortFile.main(new String[] {newIn, newSorted});
        assertEquals(HEAD + "<p>a</p>\n<p>b</p>\n<p>c</p>\n" + TAIL, lines(oldSorted));

        Delta.main(new String[] {oldSorted, newSorted, delta});
        assertEquals(HEAD + "<p>a2</p>\n<p>d</p>\n" + TAIL, lines(delta));
    }

    /** Without an old file every new record is written. */
    public void testMissingOldFileWritesAll() throws Exception
    {
        String newIn = file("new.xml", HEAD + "<p>a</p>\n<p>b</p>\n" + TAIL);
        String delta = file("delta.xml", null);
        Delta.main(new String[] {new File(dir, "none.xml").getPath(), newIn, delta});
        assertEquals(HEAD + "<p>a</p>\n<p>b</p>\n" + TAIL, lines(delta));
    }
}
