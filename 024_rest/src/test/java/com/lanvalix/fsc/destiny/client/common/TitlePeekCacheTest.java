package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.destiny.client.rest.ServerFixture;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.mockito.Mockito;

/**
 * Title peek covers: fetched in the background from the title peek server's mock on this machine, cached with the server's
 * max-age, listed in ImageCacheData and then named by their passthrough path; a title without a cover falls back to
 * its next ISBN; an expired customer's sites stop showing title peek.
 */
public class TitlePeekCacheTest extends TestCase {

    private static final String COVER_ISBN = "0590419528";
    private static final String BLANK_ISBN = "188765612X";

    private Connection db;
    private ServerFixture fixture;
    private MockTitlepeekServer server;
    private TitlePeekManager tpm;

    @Override
    protected void setUp() throws Exception {
        fixture = new ServerFixture("titlepeek", "district");
        db = fixture.db;
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT, AllowTitlePeek BOOLEAN, CustomerNumber VARCHAR(20))");
        stmt.execute("CREATE TABLE ImageCacheData (ImagePath VARCHAR(400), FileSize INT, CacheDate TIMESTAMP)");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, TRUE, '1206579'), (2, TRUE, '0011111')");
        stmt.close();
        URLHelper.setJBossHomeDir_TEST_ONLY(new File(fixture.baseDir, "jboss").getPath());

        server = new MockTitlepeekServer();
        server.addExpirationIsbn(COVER_ISBN, 8 * 60 * 60);
        server.addBlankIsbn(BLANK_ISBN);
        server.addBlankDetailsIsbn(BLANK_ISBN);
        tpm = TitlePeekManager.getTitlePeekManager();
    }

    @Override
    protected void tearDown() throws Exception {
        TitlePeekManager.stopTitlePeekManager();
        server.stopServer();
        URLHelper.setJBossHomeDir_TEST_ONLY(null);
        fixture.close();
    }

    private static File waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(file + " should be cached", file.exists());
        return file;
    }

    public void testCoverIsCachedWithServersMaxAgeAndServedThroughPassthrough() throws Exception {
        SessionStoreProxy store = SessionStoreProxy.getSessionStore(null, 1L);
        assertNull("not cached yet", tpm.getPathToImage(store, "0-590-41952-8", store.getSiteCustomerNumber(), 5, 5));
        File cover = waitFor(new File(TitlePeekManager.getCacheDir(TitlePeekManager.QUEST_SERVICE_PATH), COVER_ISBN + ".gif"));
        Thread.sleep(200);
        byte[] gif = Files.readAllBytes(cover.toPath());
        assertTrue("the cover", gif.length > 1);
        long hoursFresh = (cover.lastModified() - System.currentTimeMillis()) / 3600000L;
        assertEquals("fresh for the server's 8 hours", 7, hoursFresh);
        ResultSet rs = db.createStatement().executeQuery("SELECT ImagePath, FileSize FROM ImageCacheData");
        assertTrue(rs.next());
        assertEquals("/VOPAC/" + COVER_ISBN + ".gif", rs.getString(1));
        assertEquals(gif.length, rs.getInt(2));
        String path = tpm.getPathToImage(store, COVER_ISBN, "1206579", 5, 5);
        assertEquals("/passthrough?image=" + PassThroughServlet.getDirectoryKey("VOPAC") + "/" + COVER_ISBN + ".gif", path);

        // the passthrough serves the cached cover, fresh for as long as the server said
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        byte[] served = passthrough(path, response);
        Mockito.verify(response).setContentType("image/gif");
        assertTrue(Arrays.equals(gif, served));
        Mockito.verify(response).setHeader(Mockito.eq("Cache-Control"), Mockito.startsWith("max-age=28"));
    }

    public void testTitleWithoutCoverFallsBackToNextIsbnAndKeepsDetailsPlaceholder() throws Exception {
        SessionStoreProxy store = SessionStoreProxy.getSessionStore(null, 1L);
        String multi = BLANK_ISBN + ",blah," + COVER_ISBN;
        assertNull(tpm.getPathToImage(store, multi, "1206579", 4, 4));
        waitFor(TitlePeekManager.getCachedFile(TitlePeekManager.TYPE_DETAILS, COVER_ISBN));
        File blank = waitFor(TitlePeekManager.getCachedFile(TitlePeekManager.TYPE_DETAILS, BLANK_ISBN));
        assertEquals("one byte placeholder", 1, blank.length());
        assertTrue(tpm.isISBNOneByte(BLANK_ISBN));
        assertFalse(tpm.isISBNOneByte(COVER_ISBN));
        String path = tpm.getPathToImage(store, multi, "1206579", 4, 4);
        assertTrue(path, path.endsWith("/" + COVER_ISBN + ".gif"));
        // the placeholder is no image to the passthrough
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        Mockito.when(request.getParameter("image")).thenReturn(path.substring(path.indexOf('=') + 1).replace(COVER_ISBN, BLANK_ISBN));
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        new PassThroughServlet().doGet(request, response);
        Mockito.verify(response).sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    public void testExpiredCustomerTurnsTitlePeekOffAtItsSites() throws Exception {
        SessionStoreProxy store = SessionStoreProxy.getSessionStore(null, 2L);
        assertEquals("0011111", store.getSiteCustomerNumber());
        assertNull(tpm.getPathToImage(store, COVER_ISBN, "0011111", 5, 5));
        for (int i = 0; i < 200 && !tpm.getTPQueue_TestingOnly().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertFalse("nothing cached for an expired customer",
            new File(TitlePeekManager.getCacheDir(TitlePeekManager.QUEST_SERVICE_PATH), COVER_ISBN + ".gif").exists());
        assertTrue(store.allowTitlePeek());
        assertNull(tpm.getPathToImage(store, COVER_ISBN, "0011111", 5, 5));
        assertFalse("the session stops showing title peek", store.allowTitlePeek());
        ResultSet rs = db.createStatement().executeQuery("SELECT AllowTitlePeek FROM ConfigSite WHERE SiteID = 2");
        assertTrue(rs.next());
        assertFalse("the site's setting is off", rs.getBoolean(1));
    }

    public void testImagesOfOneQueryServiceAreCachedApart() throws Exception {
        // the title details' cover (120x180) and the hit list's (70x90), asked of the same service
        String details = JSPHelper.getPassthroughImageURL("http://" + MockTitlepeekServer.getTitlePeekHost()
            + "/tp/query?action=4&subnumber=1206579&isbn=" + COVER_ISBN + "&appid=4");
        String hitList = JSPHelper.getPassthroughImageURL("http://" + MockTitlepeekServer.getTitlePeekHost()
            + "/tp/query?action=2&subnumber=1206579&isbn=" + COVER_ISBN + "&appid=4");
        assertFalse("the two answers differ", Arrays.equals(passthrough(details, Mockito.mock(HttpServletResponse.class)),
            passthrough(hitList, Mockito.mock(HttpServletResponse.class))));
        assertTrue("the hit list's cover stays its own", Arrays.equals(passthrough(hitList, Mockito.mock(HttpServletResponse.class)),
            passthrough(hitList, Mockito.mock(HttpServletResponse.class))));
    }

    /** @return what the passthrough serves to the (mocked) response for the path ("/passthrough?image=...&imagequery=...") */
    private static byte[] passthrough(String path, HttpServletResponse response) throws Exception {
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        for (String param : path.substring(path.indexOf('?') + 1).split("&")) {
            String[] pair = param.split("=", 2);
            Mockito.when(request.getParameter(pair[0])).thenReturn(java.net.URLDecoder.decode(pair[1], "UTF-8"));
        }
        final ByteArrayOutputStream served = new ByteArrayOutputStream();
        Mockito.when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                served.write(b);
            }
        });
        new PassThroughServlet().doGet(request, response);
        return served.toByteArray();
    }
}
