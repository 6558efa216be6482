package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordSpecs;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordSpecs;

import java.io.File;
import java.util.Collections;

import junit.framework.TestCase;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;

/**
 * The server's Lucene service (Destiny:service=Lucene, lucene-service.xml): a title indexed through
 * MarcKeywordBean and a patron indexed through PatronKeywordBean are found through it, in the index
 * folders that 001's LuceneTester reads (&lt;home&gt;/fsc/districtResources/indexes/marc, patron).
 */
public class LuceneServiceTest extends TestCase {

    public void testTitleAndPatronIndexedAndFound() throws Exception {
        StartedServer server = new StartedServer(StartedServer.EXAMPLE_SEED);
        try {
            MarcKeyword marc = MarcKeywordSpecs.createInstance();
            marc.index(Long.valueOf(7));
            assertEquals(Collections.singletonList(Long.valueOf(7)), marc.doSearchDirectlyToLucene_FOR_TEST_ONLY("galaxy", "TITLE").getPrimaryKeys());
            PatronKeyword keyword = PatronKeywordSpecs.createInstance();
            keyword.index(Long.valueOf(2));
            assertEquals(Collections.singleton(Long.valueOf(2)), keyword.searchDocuments(null, "lester").keySet());
            IndexReader reader = IndexReader.open(FSDirectory.open(new File(server.home(), "fsc/districtResources/indexes/patron")));
            assertEquals(1, reader.numDocs());
            reader.close();
        } finally {
            server.stop();
        }
    }
}
