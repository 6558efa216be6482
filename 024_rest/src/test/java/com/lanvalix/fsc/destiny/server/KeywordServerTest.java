package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordSpecs;
import com.lanvalix.fsc.jbosshelper.boot.Shutdown;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;

/**
 * The keyword server: the start with fsc/bin/keywordserver.properties (another JVM) serves the
 * RemoteLuceneService as Destiny:service=Lucene; a library server whose KEYWORD_SERVER_URL names it
 * indexes and finds a patron there, and Shutdown keywordserver's shutdown stops it.
 */
public class KeywordServerTest extends TestCase {

    public void testIndexAndSearchOnTheKeywordServer() throws Exception {
        File home = Files.createTempDirectory("keyword-home").toFile();
        FileUtils.copyDirectory(new File("target/server-home"), home);
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        FileUtils.writeStringToFile(new File(home, "fsc/bin/keywordserver.properties"), "KEYWORD_JNDI_PORT=" + port + "\n", "UTF-8", true);
        Process keywordServer = new ProcessBuilder("java", "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens",
            "java.base/java.io=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED", "-DCONFIG_PROPERTIES_NAME=keywordserver.properties",
            "-cp", System.getProperty("java.class.path"), DestinyServer.class.getName(), home.getPath())
            .redirectErrorStream(true).redirectOutput(new File(home, "keywordserver.log")).start();
        try {
            for (int i = 0; i < 600 && !listening(port); i++) {
                Thread.sleep(100);
            }
            StartedServer server = new StartedServer(StartedServer.EXAMPLE_SEED, "KEYWORD_SERVER_URL=localhost:" + port);
            try {
                PatronKeyword keyword = PatronKeywordSpecs.createInstance();
                keyword.index(Long.valueOf(2));
                assertEquals(Collections.singleton(Long.valueOf(2)), keyword.searchDocuments(null, "lester").keySet());
            } finally {
                server.stop();
            }
            // the keyword server keeps each context's indexes apart
            IndexReader reader = IndexReader.open(FSDirectory.open(new File(home, "fsc/districtResources.district/indexes/patron")));
            assertEquals(1, reader.numDocs());
            reader.close();

            Shutdown.doShutdown(String.valueOf(port));
            assertTrue("the keyword server stopped", keywordServer.waitFor(60, TimeUnit.SECONDS));
        } finally {
            keywordServer.destroy();
            FileUtils.deleteQuietly(home);
        }
    }

    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
