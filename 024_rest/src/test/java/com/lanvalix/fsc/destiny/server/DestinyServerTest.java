package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.destiny.client.rest.StartedServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * The server as the README starts it, on the example seed and the shipped AASP token file: one
 * resource of each group answers over HTTP, also on a district's own path.
 */
public class DestinyServerTest extends TestCase {

    private StartedServer server;

    @Override
    protected void setUp() throws Exception {
        server = new StartedServer(StartedServer.EXAMPLE_SEED, "AASP_TOKEN_FILE=fsc/bin/aasp-tokens.properties");
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop();
    }

    public void testEachGroupAnswers() throws Exception {
        assertAnswer("/rest/version", "<version>5</version>");
        assertAnswer("/rest/v3/district/sites?contextName=district", "\"siteShortName\":\"SE\"");
        assertAnswer("/rest/catalog/titles?contextName=district&site=NH&searchString=galaxy", "\"id\":7");
        assertAnswer("/destiny/context/district/rest/v3/circulation/scanpatron?site=NH&barcode=P100", "\"lastFirstMiddleName\":\"Lee, Ann\"");
        assertAnswer("/rest/sysctrl/search?ctrlnum=45678", "Adams, Douglas");
        assertAnswer("/rest/destinyauthapi/authenticate?context=district&siteShortName=SE&username=kate&password=SECRET",
                     "userGUID=\"patron-guid-3\"");
        assertAnswer("/rest/analytics/ssm/metadata?contextName=district", "North High");
        // AASP's calls on the shipped token file, once the district's registration is loaded
        HttpURLConnection refresh = (HttpURLConnection) new URL(server.url("/rest/aasp/1/callback/refreshregistration?token=aasp-51d0"))
            .openConnection();
        refresh.setRequestMethod("POST");
        assertTrue(refresh.getResponseCode() < 300);
        assertAnswer("/rest/destiny/v1/sites/list?token=aasp-51d0", "\"siteGuid\":\"site-guid-south\"");
        assertAnswer("/rest/ud/v11/launchUDparams/patron-guid-1/context%3Adistrict%7Csite%3Asite-guid-north?token=ud-7f3a",
                     "\"siteName\":\"North High\"");
        assertAnswer("/rest/dap/v1/sync/destiny/site-guid-north/patron/patron-guid-1?accessToken=dap-9c2e", "\"patronBarcode\":\"P100\"");
    }

    private void assertAnswer(String path, String expected) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url(path)).openConnection();
        conn.setRequestProperty("Content-Type", "application/json");
        if (path.contains("/district/") || path.contains("/catalog/") || path.contains("/circulation/") || path.contains("/v1/sites")) {
            conn.setRequestProperty("Accept", "application/json");
        }
        assertEquals(path + ": " + (conn.getResponseCode() == HttpURLConnection.HTTP_OK ? "" : IOUtils.toString(conn.getErrorStream(), "UTF-8")),
                     HttpURLConnection.HTTP_OK, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        try {
            String answer = IOUtils.toString(in, "UTF-8");
            assertTrue(path + ": " + answer, answer.contains(expected));
        } finally {
            in.close();
        }
    }
}
