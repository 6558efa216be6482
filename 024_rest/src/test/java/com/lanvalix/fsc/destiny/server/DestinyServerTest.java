package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.destiny.client.rest.StartedServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * The server as the README starts it, on the example seed: one resource of each group answers
 * over HTTP, also on a district's own path.
 */
public class DestinyServerTest extends TestCase {

    private StartedServer server;

    @Override
    protected void setUp() throws Exception {
        server = new StartedServer(StartedServer.EXAMPLE_SEED);
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop();
    }

    public void testEachGroupAnswers() throws Exception {
        assertAnswer("/rest/version", "{\"version\":5}");
        assertAnswer("/rest/v3/district/sites?contextName=district", "\"siteShortName\":\"SE\"");
        assertAnswer("/rest/catalog/titles?contextName=district&site=NH&searchString=galaxy", "\"id\":7");
        assertAnswer("/destiny/context/district/rest/v3/circulation/scanpatron?site=NH&barcode=P100", "\"lastFirstMiddleName\":\"Lee, Ann\"");
        assertAnswer("/rest/sysctrl/search?ctrlnum=45678", "Adams, Douglas");
    }

    private void assertAnswer(String path, String expected) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url(path)).openConnection();
        if (!path.startsWith("/rest/sysctrl")) {
            conn.setRequestProperty("Accept", "application/json");
        }
        assertEquals(path, 200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        try {
            String answer = IOUtils.toString(in, "UTF-8");
            assertTrue(path + ": " + answer, answer.contains(expected));
        } finally {
            in.close();
        }
    }
}
