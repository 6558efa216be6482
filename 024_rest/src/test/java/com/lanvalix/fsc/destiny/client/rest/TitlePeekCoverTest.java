package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * A hit list's title shows its cover from the title peek server (TITLEPEEK_URL: 028's MockTitlepeekServer) at a site
 * that allows title peek: the server fetches the cover of the title's ISBN in the background, then names it by its
 * passthrough path, which answers the GIF. On the server as it starts, on the example seed.
 */
public class TitlePeekCoverTest extends TestCase {

    private MockTitlepeekServer titlePeek;
    private StartedServer server;

    @Override
    protected void setUp() throws Exception {
        titlePeek = new MockTitlepeekServer();
        server = new StartedServer(StartedServer.EXAMPLE_SEED, "TITLEPEEK_URL=" + System.getProperty("TITLEPEEK_URL"));
        Connection db = server.db();
        Statement stmt = db.createStatement();
        stmt.execute("UPDATE ConfigSite SET AllowTitlePeek = TRUE WHERE SiteShortName = 'NH'");
        stmt.close();
        db.close();
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop();
        titlePeek.stopServer();
    }

    public void testHitListCover() throws Exception {
        String search = server.url("/rest/catalog/titles?contextName=district&site=NH&searchString=galaxy");
        // the first search only asks for the cover (the hit shows the default one)
        String hits = IOUtils.toString(new URL(search), "UTF-8");
        for (int i = 0; i < 100 && !hits.contains("/passthrough?image="); i++) {
            Thread.sleep(100);
            hits = IOUtils.toString(new URL(search), "UTF-8");
        }
        Matcher cover = Pattern.compile("/passthrough\\?image=[^\"<]+").matcher(hits);
        assertTrue(hits, cover.find());
        assertTrue(cover.group(), cover.group().endsWith("/9780345391803.gif"));
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url(cover.group())).openConnection();
        assertEquals("image/gif", conn.getContentType());
        assertEquals("GIF8", new String(IOUtils.toByteArray(conn.getInputStream()), 0, 4, "US-ASCII"));
    }
}
