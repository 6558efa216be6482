package com.lanvalix.fsc.test.lucene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Runs the index tool as its users do, on a patron index under FSC_DESTINY_HOME/fsc/districtResources/indexes/patron:
 * query mode reads queries from standard input, dump mode lists the documents and their terms.
 */
public class LuceneTesterTest extends TestCase
{
    private File home;

    protected void setUp() throws Exception
    {
        home = Files.createTempDirectory("destinyhome").toFile();
        File indexFolder = new File(home, "fsc/districtResources/indexes/patron");
        IndexWriter writer = new IndexWriter(FSDirectory.open(indexFolder),
            new IndexWriterConfig(Version.LUCENE_31, new StandardAnalyzer(Version.LUCENE_31)));
        writer.addDocument(patron("42", "Mary Smith grade 5"));
        writer.addDocument(patron("43", "John Smith grade 6"));
        writer.close();
    }

    private static Document patron(String patronID, String any)
    {
        Document doc = new Document();
        doc.add(new Field("patronID", patronID, Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field("ANY", any, Field.Store.NO, Field.Index.ANALYZED));
        return doc;
    }

    public void testQueryFindsPatronsWithAllWords() throws Exception
    {
        String out = run("mary smith\n", "-f", home.getPath(), "-p", "-q");
        assertTrue(out, out.contains("1 total matching documents"));
        assertTrue(out, out.contains("0. 42"));
        assertFalse(out, out.contains(". 43"));
    }

    public void testDumpListsTermsOfEachDocument() throws Exception
    {
        String out = run("", "--fsc_destiny_home", home.getPath(), "--patron", "--dump");
        assertTrue(out, out.contains("stored,indexed<patronID:42>"));
        assertTrue(out, out.contains("mary"));
        assertTrue(out, out.matches("(?s).*  0=[^\\n]*smith[^\\n]*\\n.*"));
    }

    private static String run(String input, String... args) throws Exception
    {
        PrintStream savedOut = System.out;
        InputStream savedIn = System.in;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
        try
        {
            LuceneTester.main(args);
        }
        finally
        {
            System.setOut(savedOut);
            System.setIn(savedIn);
        }
        return bytes.toString("UTF-8");
    }
}
