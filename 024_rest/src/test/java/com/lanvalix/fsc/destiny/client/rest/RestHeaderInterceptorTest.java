package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.commons.security.EncryptionHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * A call that names a site gets the hash of its session's ID in the "hashKey" header, the site
 * being found by its short name in ConfigSite. On the server as it starts, on the example seed.
 */
public class RestHeaderInterceptorTest extends TestCase {

    private static StartedServer server;

    public static Test suite() {
        return new TestSetup(new TestSuite(RestHeaderInterceptorTest.class)) {
            @Override
            protected void setUp() throws Exception {
                server = new StartedServer(StartedServer.EXAMPLE_SEED);
            }

            @Override
            protected void tearDown() throws Exception {
                server.stop();
            }
        };
    }

    private HttpURLConnection open(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest" + path)).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        return conn;
    }

    private HttpURLConnection get(String path) throws Exception {
        HttpURLConnection conn = open(path);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            fail(conn.getResponseCode() + ": " + new String(conn.getErrorStream().readAllBytes(), "UTF-8"));
        }
        return conn;
    }

    public void testSiteCallGetsItsSessionHash() throws Exception {
        HttpURLConnection conn = get("/version/?site=NH");
        String cookie = conn.getHeaderField("Set-Cookie");
        assertNotNull("the site's session store makes a session", cookie);
        String sessionID = cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
        assertEquals(EncryptionHelper.hashToString(sessionID), conn.getHeaderField("hashKey"));
    }

    public void testNoHashWithoutAKnownSite() throws Exception {
        assertNull(get("/version/").getHeaderField("hashKey"));
        // the server answers a call naming an unknown site with an error (DistrictInterceptor)
        HttpURLConnection unknown = open("/version/?site=Nowhere");
        assertEquals(500, unknown.getResponseCode());
        assertNull(unknown.getHeaderField("hashKey"));
    }
}
