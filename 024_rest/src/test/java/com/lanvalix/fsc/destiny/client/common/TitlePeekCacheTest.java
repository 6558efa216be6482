package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.mockito.Mockito;

/**
 * Title peek covers: fetched in the background from a title peek server on this machine, cached with the server's
 * max-age, listed in ImageCacheData and then named by their passthrough path; a title without a cover falls back to
 * its next ISBN; an expired customer's sites stop showing title peek.
 */
public class TitlePeekCacheTest extends TestCase {

    private static final String COVER_ISBN = "0590419528";
    private static final String BLANK_ISBN = "188765612X";
    private static final byte[] GIF = "GIF89a-cover".getBytes();
    /** the server's 1x1 image of a title without a cover */
    private static final byte[] PLACEHOLDER = "GIF89a-1x1".getBytes();

    private Connection db;
    private File baseDir;
    private HttpServer server;
    private ContextManager previousContextManager;
    private TitlePeekManager tpm;

    @Override
    protected void setUp() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:titlepeek;DB_CLOSE_DELAY=-1");
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT, AllowTitlePeek BOOLEAN, CustomerNumber VARCHAR(20))");
        stmt.execute("CREATE TABLE ImageCacheData (ImagePath VARCHAR(400), FileSize INT, CacheDate TIMESTAMP)");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, TRUE, '1206579'), (2, TRUE, '0011111')");
        stmt.close();
        PooledConnection.setCachedConnectionForTestingPurposes(db);
        ContextManager contextManager = ContextManagerImpl.createContextManager_TEST_ONLY(false);
        contextManager.getOrCreateDistrictContext("district");
        previousContextManager = ContextManager.setContextManager_TEST_ONLY(contextManager);
        baseDir = Files.createTempDirectory("titlepeek").toFile();
        URLHelper.setJBossHomeDir_TEST_ONLY(new File(baseDir, "jboss").getPath());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tp/query", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String query = ex.getRequestURI().getQuery();
                byte[] body = PLACEHOLDER;
                if (query.contains("subnumber=0011111")) {
                    ex.getResponseHeaders().add(TitlePeekManager.STATUS_HEADER, TitlePeekManager.STATUS_EXPIRED);
                    ex.getResponseHeaders().add(TitlePeekManager.PLACEHOLDER_HEADER, "true");
                } else if (query.contains("isbn=" + COVER_ISBN)) {
                    ex.getResponseHeaders().add("Cache-Control", "max-age=28800");
                    ex.getResponseHeaders().add(TitlePeekManager.PLACEHOLDER_HEADER, "false");
                    body = GIF;
                } else {
                    ex.getResponseHeaders().add(TitlePeekManager.PLACEHOLDER_HEADER, "true");
                }
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty(TitlePeekManager.TITLEPEEK_URL_PROPERTY,
            "http://127.0.0.1:" + server.getAddress().getPort() + "/tp/query");
        tpm = TitlePeekManager.getTitlePeekManager();
    }

    @Override
    protected void tearDown() throws Exception {
        TitlePeekManager.stopTitlePeekManager();
        server.stop(0);
        System.getProperties().remove(TitlePeekManager.TITLEPEEK_URL_PROPERTY);
        URLHelper.setJBossHomeDir_TEST_ONLY(null);
        ContextManager.setContextManager_TEST_ONLY(previousContextManager);
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        db.createStatement().execute("DROP ALL OBJECTS");
        db.close();
        FileUtils.deleteQuietly(baseDir);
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
        assertEquals(GIF.length, cover.length());
        long hoursFresh = (cover.lastModified() - System.currentTimeMillis()) / 3600000L;
        assertEquals("fresh for the server's 8 hours", 7, hoursFresh);
        ResultSet rs = db.createStatement().executeQuery("SELECT ImagePath, FileSize FROM ImageCacheData");
        assertTrue(rs.next());
        assertEquals("/VOPAC/" + COVER_ISBN + ".gif", rs.getString(1));
        assertEquals(GIF.length, rs.getInt(2));
        String path = tpm.getPathToImage(store, COVER_ISBN, "1206579", 5, 5);
        assertEquals("/passthrough?image=" + PassThroughServlet.getDirectoryKey("VOPAC") + "/" + COVER_ISBN + ".gif", path);

        // the passthrough serves the cached cover, fresh for as long as the server said
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        Mockito.when(request.getParameter("image")).thenReturn(path.substring(path.indexOf('=') + 1));
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        final ByteArrayOutputStream served = new ByteArrayOutputStream();
        Mockito.when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                served.write(b);
            }
        });
        new PassThroughServlet().doGet(request, response);
        Mockito.verify(response).setContentType("image/gif");
        assertEquals(new String(GIF), served.toString());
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
}
