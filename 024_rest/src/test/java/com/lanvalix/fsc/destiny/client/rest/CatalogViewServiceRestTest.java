package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BookListFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.VopacFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import javax.persistence.EntityManager;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.mockito.Mockito;

/**
 * The catalog (/catalog) as a site's patrons use it over HTTP: a keyword search and the title's details; narrowing the
 * search by a limiter and taking the narrowing back; adding a hit to the session's list; the errors of a title that
 * does not exist and of a search the session never made.
 */
public class CatalogViewServiceRestTest extends TestCase {

    private Connection db;
    private File baseDir;
    private RestWebApp webApp;
    private ContextManager previousContextManager;
    private CookieHandler previousCookies;

    @Override
    protected void setUp() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:catalog;DB_CLOSE_DELAY=-1");
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT, SiteShortName VARCHAR(20), SiteName VARCHAR(50), AllowTitlePeek BOOLEAN,"
            + " CustomerNumber VARCHAR(20), MediaSite BOOLEAN, EnableSearchSuggestionsInQuest BOOLEAN, LanvalixShelfID VARCHAR(20))");
        stmt.execute("CREATE TABLE BibMaster (BibID BIGINT, Title VARCHAR(200), Author VARCHAR(100), BibType INT, MarcData CLOB,"
            + " ImageFilename VARCHAR(50), TitlePeekISBN VARCHAR(20), MultiTitlePeekISBN VARCHAR(100), ShelfKtsid BIGINT,"
            + " ResoldShelfID VARCHAR(20), CollectionType INT)");
        stmt.execute("CREATE TABLE Copy (CopyID BIGINT, BibID BIGINT, SiteID BIGINT, Status BIGINT, CallNumber VARCHAR(50),"
            + " CopyBarcode VARCHAR(20), HideFromPatron BOOLEAN, Temporary BOOLEAN, Created TIMESTAMP, DateOut TIMESTAMP)");
        stmt.execute("CREATE TABLE BibReview (ReviewID BIGINT, SiteID BIGINT, BibID BIGINT, PatronID BIGINT, Rating INT,"
            + " Comments VARCHAR(200), FileName VARCHAR(50), FileDisplayName VARCHAR(50), Created TIMESTAMP, Approved BOOLEAN)");
        stmt.execute("CREATE TABLE Patron (PatronID BIGINT, FirstName VARCHAR(20), LastName VARCHAR(20))");
        stmt.execute("CREATE TABLE MyList (ListID BIGINT, Name VARCHAR(50), NameSortKey VARCHAR(50), UserID BIGINT, Updated TIMESTAMP,"
            + " PublicList BOOLEAN, DistrictPublic BOOLEAN)");
        stmt.execute("CREATE TABLE MyListDetail (ListID BIGINT, BibID BIGINT, CollectionType INT)");
        stmt.execute("CREATE TABLE MyListOwnershipJoin (ListID BIGINT, UserID BIGINT)");
        stmt.execute("CREATE TABLE SearchStatistics (SiteID BIGINT, SearchDate TIMESTAMP, SearchSource INT, SearchType INT,"
            + " SearchTerm VARCHAR(100), HitCount BIGINT, Limiters VARCHAR(200), ClientType INT)");
        stmt.execute("CREATE TABLE SeqTable (SeqName VARCHAR(50), CurrentValue BIGINT)");
        stmt.execute("INSERT INTO SeqTable VALUES ('sMyListID', 100)");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, 'NH', 'North High', FALSE, '1206579', FALSE, TRUE, NULL),"
            + " (2, 'SH', 'South High', FALSE, '1206580', FALSE, TRUE, '3')");
        addBib(7, "The hitchhiker's guide to the galaxy", "Adams, Douglas", "Science fiction", "224 p.");
        addBib(8, "Guide to the stars", "Moore, Patrick", "Astronomy", "96 p.");
        addBib(9, "A field guide to birds", "Peterson, Roger", "Birds", "384 p.");
        addBib(10, "Cooking for one", "Smith, Delia", "Cooking", "120 p.");
        // bib 7: two copies here (one out, one hidden), one at the other site; bib 9 only at the other site
        stmt.execute("INSERT INTO Copy VALUES (70, 7, 1, 0, 'FIC ADA', 'T70', FALSE, FALSE, NOW(), NOW()),"
            + " (71, 7, 1, 100, 'FIC ADA', 'T71', FALSE, FALSE, NOW(), NOW()), (72, 7, 1, 0, 'FIC ADA', 'T72', TRUE, FALSE, NOW(), NULL),"
            + " (73, 7, 2, 0, 'FIC ADA', 'T73', FALSE, FALSE, NOW(), NULL), (80, 8, 1, 0, '520 MOO', 'T80', FALSE, FALSE, NOW(), NULL),"
            + " (90, 9, 2, 0, '598 PET', 'T90', FALSE, FALSE, NOW(), NULL), (100, 10, 1, 0, '641 SMI', 'T100', FALSE, FALSE, NOW(), NULL)");
        stmt.execute("INSERT INTO Patron VALUES (500, 'Ann', 'Reader')");
        stmt.execute("INSERT INTO BibReview VALUES (1, 1, 7, 500, 5, 'Mostly harmless', NULL, NULL, NOW(), TRUE),"
            + " (2, 1, 7, 501, 1, 'Not yet approved', NULL, NULL, NOW(), FALSE)");
        stmt.close();
        PooledConnection.setCachedConnectionForTestingPurposes(db);
        ContextManager contextManager = ContextManagerImpl.createContextManager_TEST_ONLY(false);
        contextManager.getOrCreateDistrictContext("district");
        previousContextManager = ContextManager.setContextManager_TEST_ONLY(contextManager);
        // no entity is found: the session is a guest's without permissions
        RestWebApp.bindName(EJBHelper.DEFAULT_ENTITY_MANAGER_JNDI, Mockito.mock(EntityManager.class));
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        RestWebApp.bind(VopacFacadeBean.class, new VopacFacadeBean());
        RestWebApp.bind(KeywordSearchFacadeBean.class, new KeywordSearchFacadeBean());
        RestWebApp.bind(LanvalixShelfFacadeBean.class, new LanvalixShelfFacadeBean());
        RestWebApp.bind(BookListFacadeBean.class, new BookListFacadeBean());
        baseDir = Files.createTempDirectory("restwebapp").toFile();
        webApp = new RestWebApp(baseDir, CatalogViewService.class.getName() + "," + CatalogViewService3.class.getName(), "");
        previousCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    private void addBib(long bibID, String title, String author, String subject, String extent) throws Exception {
        BibMarc marc = new BibMarc();
        marc.build008Tag();
        marc.addTag(BibMarc.createNewSubFieldTag(100, '1', ' ', 'a', author));
        marc.addTag(BibMarc.createNewSubFieldTag(245, '1', '0', Arrays.asList(new Subfield('a', title), new Subfield('c', "by " + author))));
        marc.addTag(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', extent));
        marc.addTag(BibMarc.createNewSubFieldTag(650, ' ', '0', 'a', subject));
        PreparedStatement insert = db.prepareStatement("INSERT INTO BibMaster VALUES (?, ?, ?, 1, ?, NULL, NULL, NULL, NULL, NULL, 0)");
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
        webApp.stop();
        ContextManager.setContextManager_TEST_ONLY(previousContextManager);
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        db.createStatement().execute("DROP ALL OBJECTS");
        db.close();
        FileUtils.deleteQuietly(baseDir);
    }

    private String get(String path, int status) throws Exception {
        return get("/catalog", path, status);
    }

    private String get(String resource, String path, int status) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url(resource + path
            + (path.contains("?") ? "&" : "?") + "contextName=district&site=NH")).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        assertEquals(path, status, conn.getResponseCode());
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        return in == null ? "" : IOUtils.toString(in, "UTF-8");
    }

    private static String q(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    public void testSearchThenTitleDetail() throws Exception {
        String hits = get("/titles?searchString=" + q("guide"), 200);
        // bib 9 has copies at the other site only, bib 10 lacks the word
        assertTrue(hits, hits.contains("The hitchhiker's guide to the galaxy") && hits.contains("Guide to the stars"));
        assertFalse(hits, hits.contains("A field guide to birds") || hits.contains("Cooking for one"));
        ResultSet rs = db.createStatement().executeQuery("SELECT SearchTerm, HitCount FROM SearchStatistics");
        assertTrue(rs.next());
        assertEquals("guide", rs.getString(1));
        assertEquals(2, rs.getLong(2));

        String detail = get("/titledetail?bibID=7", 200);
        assertTrue(detail, detail.contains("The hitchhiker's guide to the galaxy"));
        assertTrue(detail, detail.contains("by Adams, Douglas"));
        // copies patrons see: two here (one on the shelf), one at the other site
        assertTrue(detail, detail.contains("<availableLocal>1</availableLocal>") && detail.contains("<totalLocal>2</totalLocal>"));
        assertTrue(detail, detail.contains("<totalOffsite>1</totalOffsite>"));
        assertTrue("approved reviews only", detail.contains("Mostly harmless") && !detail.contains("Not yet approved"));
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
