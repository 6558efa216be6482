package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.io.IOUtils;

/**
 * The catalog (/catalog) as a site's patrons use it over HTTP: a keyword search and the title's details; narrowing the
 * search by a limiter and taking the narrowing back; adding a hit to the session's list; the errors of a title that
 * does not exist and of a search the session never made. On the server as it starts, on the example seed and a few
 * more titles and copies.
 */
public class CatalogViewServiceRestTest extends TestCase {

    private static StartedServer server;
    private static Connection db;
    private CookieHandler previousCookies;

    public static Test suite() {
        return new TestSetup(new TestSuite(CatalogViewServiceRestTest.class)) {
            @Override
            protected void setUp() throws Exception {
                server = new StartedServer(StartedServer.EXAMPLE_SEED);
                db = server.db();
                Statement stmt = db.createStatement();
                // the seed's North High has bibs 7 and 9 ("guide" in their titles); South Elementary a shelf
                addBib(10, "Guide to the stars", "Moore, Patrick", "Astronomy", "96 p.");
                addBib(11, "A pocket guide to trees", "Little, Elbert", "Trees", "714 p.");
                // bib 7: two copies here (one out, one hidden besides the seed's), one at the other site; bib 11 only at
                // the other site; bib 8, which lacks the word, here too
                stmt.execute("UPDATE Copy SET Status = 100, DateOut = NOW() WHERE CopyID = 71");
                stmt.execute("INSERT INTO Copy (CopyID, SiteID, BibID, CopyBarcode, CallNumber, CircTypeID, Status, HideFromPatron, Created)"
                    + " VALUES (72, 1, 7, 'T72', 'FIC ADA', 1, 0, TRUE, NOW()), (73, 2, 7, 'T73', 'FIC ADA', 1, 0, FALSE, NOW()),"
                    + " (81, 1, 8, 'T81', 'FIC WHI', 1, 0, FALSE, NOW()), (100, 1, 10, 'T100', '520 MOO', 1, 0, FALSE, NOW()),"
                    + " (110, 2, 11, 'T110', '582 LIT', 1, 0, FALSE, NOW())");
                stmt.execute("INSERT INTO BibReview (ReviewID, SiteID, BibID, PatronID, Rating, Comments, Created, Approved)"
                    + " VALUES (901, 1, 7, 1, 5, 'Mostly harmless', NOW(), TRUE), (902, 1, 7, 2, 1, 'Not yet approved', NOW(), FALSE)");
                stmt.execute("INSERT INTO QuizData (QuizID, ServiceType, Points, ReadingLevel, InterestLevel, QuizNumber, Title, Author)"
                    + " VALUES (1, 1, 650, 68, 'MG', '12345', 'The hitchhiker''s guide', 'Adams'),"
                    + " (2, 2, 1200, 70, 'MG', '6789', 'The hitchhiker''s guide', 'Adams')");
                stmt.execute("INSERT INTO QuizBibMasterJoin (QuizID, BibID) VALUES (1, 7), (2, 7)");
                stmt.execute("UPDATE ConfigSite SET LanvalixShelfID = '3' WHERE SiteID = 2");
                stmt.close();
            }

            @Override
            protected void tearDown() throws Exception {
                db.close();
                server.stop();
            }
        };
    }

    @Override
    protected void setUp() throws Exception {
        // a session of its own for each test
        previousCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    private static void addBib(long bibID, String title, String author, String subject, String extent) throws Exception {
        BibMarc marc = new BibMarc();
        marc.build008Tag();
        marc.addTag(BibMarc.createNewSubFieldTag(100, '1', ' ', 'a', author));
        marc.addTag(BibMarc.createNewSubFieldTag(245, '1', '0', Arrays.asList(new Subfield('a', title), new Subfield('c', "by " + author))));
        marc.addTag(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', extent));
        marc.addTag(BibMarc.createNewSubFieldTag(650, ' ', '0', 'a', subject));
        PreparedStatement insert = db.prepareStatement("INSERT INTO BibMaster (BibID, BibType, CollectionType, Title, Author, Created,"
            + " DateUpdated, MarcData) VALUES (?, 1, 0, ?, ?, NOW(), NOW(), ?)");
        insert.setLong(1, bibID);
        insert.setString(2, title);
        insert.setString(3, author);
        insert.setString(4, marc.toString());
        insert.execute();
        insert.close();
    }

    @Override
    protected void tearDown() throws Exception {
        CookieHandler.setDefault(previousCookies);
    }

    private String get(String path, int status) throws Exception {
        return get("/catalog", path, status);
    }

    private String get(String resource, String path, int status) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest" + resource + path
            + (path.contains("?") ? "&" : "?") + "contextName=district" + (path.contains("site=") ? "" : "&site=NH"))).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        assertEquals(path, status, conn.getResponseCode());
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        return in == null ? "" : IOUtils.toString(in, "UTF-8");
    }

    private static String q(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    public void testSearchThenTitleDetail() throws Exception {
        db.createStatement().execute("DELETE FROM SearchStatistics");
        String hits = get("/titles?searchString=" + q("guide"), 200);
        // bib 11 has copies at the other site only, bib 8 lacks the word
        assertTrue(hits, hits.contains("The hitchhiker's guide to the galaxy") && hits.contains("Guide to the stars"));
        assertFalse(hits, hits.contains("A pocket guide to trees") || hits.contains("Charlotte's web"));
        ResultSet rs = db.createStatement().executeQuery("SELECT SearchTerm, HitCount FROM SearchStatistics");
        assertTrue(rs.next());
        assertEquals("guide", rs.getString(1));
        assertEquals(3, rs.getLong(2));
        rs.close();

        // an Accelerated Reader search of levels 6.0 to 7.0 keeps the title with a 6.8 quiz
        String ar = get("/titles?searchString=" + q("guide") + "&readingProgramType=1&readingLevelFrom=6.0&readingLevelTo=7.0", 200);
        assertTrue(ar, ar.contains("galaxy") && !ar.contains("Guide to the stars"));
        assertFalse(get("/titles?searchString=" + q("guide") + "&readingProgramType=1&readingLevelFrom=7.0", 200).contains("galaxy"));

        // a search of the 500s keeps the title shelved at 520
        String dewey = get("/titles?searchString=" + q("guide") + "&deweys=5", 200);
        assertTrue(dewey, dewey.contains("Guide to the stars") && !dewey.contains("galaxy"));

        String detail = get("/titledetail?bibID=7", 200);
        assertTrue(detail, detail.contains("The hitchhiker's guide to the galaxy"));
        assertTrue(detail, detail.contains("by Adams, Douglas"));
        // copies patrons see: two here (one on the shelf), one at the other site
        assertTrue(detail, detail.contains("<availableLocal>1</availableLocal>") && detail.contains("<totalLocal>2</totalLocal>"));
        assertTrue(detail, detail.contains("<totalOffsite>1</totalOffsite>"));
        assertTrue("approved reviews only", detail.contains("Mostly harmless") && !detail.contains("Not yet approved"));
        assertTrue("both reading programs' quizzes", detail.contains("12345") && detail.contains("6789"));
    }

    public void testNarrowingAndTakingItBack() throws Exception {
        get("/titles?searchString=" + q("guide"), 200);
        String limiter = get("/limiter?type=7", 200);
        assertTrue(limiter, limiter.contains("Adams, Douglas") && limiter.contains("Moore, Patrick"));
        String narrowed = get("/limiter/author?key=" + q("Moore, Patrick"), 200);
        assertTrue(narrowed, narrowed.contains("Guide to the stars") && !narrowed.contains("galaxy"));
        assertTrue(narrowed, narrowed.contains("<titleCount>1</titleCount>"));
        String back = get("/limiter/remove?index=1", 200);
        assertTrue(back, back.contains("Guide to the stars") && back.contains("galaxy"));
        get("/limiter/remove?index=0", 500);
    }

    public void testAddingHitToTheSessionsList() throws Exception {
        String added = get("/booklist/add?bibID=8", 200);
        assertTrue(added, added.contains("My List"));
        // a title already in the list is not added again, which the service reports as no record added
        get("/booklist/add?bibID=8", 500);
        get("/booklist/add?bibID=999", 500);
        ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM MyListDetail d JOIN MyList l ON l.ListID = d.ListID WHERE d.BibID = 8 AND l.Name = 'My List'");
        assertTrue(rs.next());
        assertEquals("a title is in a list once", 1, rs.getInt(1));
        assertTrue(get("/booklist/dcpi/add?dcpiRecordGUID=" + q("dcpi-guid-1"), 200).contains("My List"));
    }

    public void testLoggedInPatronReviewsATitle() throws Exception {
        assertTrue(get("/district", "/login?site=SE&userName=kate&password=SECRET", 200).contains("<success>true</success>"));
        String detail = get("/review?site=SE&bibID=8&rating=4&comments=" + q("Some pig"), 200);
        assertTrue(detail, detail.contains("<alreadyReviewedByUser>true</alreadyReviewedByUser>"));
    }

    public void testUnknownTitleAndNoSearch() throws Exception {
        get("/titledetail?bibID=999", 500);
        // limiters need a search of this session
        get("/limiter?type=7", 500);
    }

    public void testShelfTitleRedirectGoesToTheOwningSitesShelf() throws Exception {
        String shelf = get("/v3/catalog", "/follettshelf/redirect?ktsID=3&lanvalixEbookOwningSiteID=2&fromMobileQuest=true"
            + "&flrReaderInstalled=true", 200);
        assertTrue(shelf, shelf.contains("https://woo00003.books.example/gotoshelf?site=2&amp;ktsid=3&amp;flrReaderInstalled=true"
            + "&amp;fromMobileQuest=true"));
        String resold = get("/v3/catalog", "/follettshelf/redirect?ktsID=FOL77&lanvalixEbookOwningSiteID=2", 200);
        assertTrue(resold, resold.contains("/gotoshelf?site=2&amp;resoldid=77<"));
        // the session's own site has no shelf
        get("/v3/catalog", "/follettshelf/redirect?ktsID=3", 500);
    }
}
