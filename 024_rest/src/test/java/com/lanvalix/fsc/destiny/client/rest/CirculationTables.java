package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.URLHelperBase;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Test helper: a district whose tables the circulation and district resources read, on an H2
 * database: three sites (North High runs library and asset, the district media center is a media
 * site, the book depot runs textbooks), patrons Ann Lee (P100, a student with a note) and Bob
 * Lester (P200), a title with a library copy L1 and asset copies A1 and A2; the web app that
 * serves the resources, and a GET that reads the JSON answer.
 */
public final class CirculationTables {

    public final Connection db;
    private final ServerFixture server;
    private RestWebApp webApp;

    /** The district "district" on a new in-memory database of this name. */
    public CirculationTables(String databaseName) throws Exception {
        server = new ServerFixture(databaseName, "district");
        db = server.db;
        create(db);
        // the district's message texts are read from the folders beside the server's (none here)
        URLHelperBase.setJBossHomeDir_TEST_ONLY(new File(server.baseDir, "jboss").getPath());
    }

    /**
     * Starts the web app; as in the server's, each resource that maps exceptions is also a provider.
     *
     * @return the web app
     */
    public RestWebApp start(String resources, String providers) throws Exception {
        webApp = new RestWebApp(server.baseDir, resources, providers);
        return webApp;
    }

    public void close() throws Exception {
        webApp.stop();
        URLHelperBase.setJBossHomeDir_TEST_ONLY(null);
        server.close();
    }

    private static void create(Connection db) throws Exception {
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT, SiteName VARCHAR(50), SiteShortName VARCHAR(10), LibrarySite BOOLEAN,"
            + " TextbookSite BOOLEAN, AssetSite BOOLEAN, SiteTypeID BIGINT, AllowOneSearch BOOLEAN, AllowWebpathExpressSearch BOOLEAN,"
            + " AllowTitlePeek BOOLEAN, CustomerNumber VARCHAR(20))");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, 'North High', 'NH', TRUE, FALSE, TRUE, 1, FALSE, FALSE, FALSE, '0012345'),"
            + " (2, 'District Media Center', 'DMC', TRUE, FALSE, FALSE, 4, FALSE, FALSE, FALSE, '0012345'),"
            + " (3, 'Book Depot', 'BD', FALSE, TRUE, FALSE, 1, FALSE, FALSE, FALSE, '0012345')");
        stmt.execute("CREATE TABLE Role (SiteID BIGINT, RoleName VARCHAR(50), SessionTimeoutMillis BIGINT)");
        stmt.execute("CREATE TABLE Patron (PatronID BIGINT, FirstName VARCHAR(50), MiddleName VARCHAR(50), LastName VARCHAR(50),"
            + " PictureName VARCHAR(50), GradeLevel VARCHAR(10), DistrictID VARCHAR(20), UserID BIGINT)");
        stmt.execute("INSERT INTO Patron VALUES (1, 'Ann', '', 'Lee', 'ann.jpg', '5', 'D1', 11), (2, 'Bob', '', 'Lester', NULL, '6', 'D2', 12)");
        stmt.execute("CREATE TABLE SitePatron (SiteID BIGINT, PatronID BIGINT, PatronBarcode VARCHAR(20), PatronTypeID BIGINT, PreferredSite BOOLEAN)");
        stmt.execute("INSERT INTO SitePatron VALUES (1, 1, 'P100', 1, TRUE), (1, 2, 'P200', 1, TRUE)");
        stmt.execute("CREATE TABLE PatronType (PatronTypeID BIGINT, PatronTypeDescription VARCHAR(50), PendingHoldExpire BIGINT)");
        stmt.execute("INSERT INTO PatronType VALUES (1, 'Student', 30)");
        stmt.execute("CREATE TABLE BibMaster (BibID BIGINT, Title VARCHAR(100), Author VARCHAR(100), BibType INT, TitlePeekISBN VARCHAR(20))");
        stmt.execute("INSERT INTO BibMaster VALUES (7, 'Projector', 'Acme', 0, NULL)");
        stmt.execute("CREATE TABLE CircType (CircTypeID BIGINT, CircTypeDescription VARCHAR(50), DefaultLoanPeriod BIGINT, DefaultMaxRenewals BIGINT)");
        stmt.execute("INSERT INTO CircType VALUES (1, 'Regular', 14, 2), (2, 'Unlimited', 0, 0)");
        stmt.execute("CREATE TABLE Copy (CopyID BIGINT, SiteID BIGINT, BibID BIGINT, CopyBarcode VARCHAR(20), CallNumber VARCHAR(20), CircTypeID BIGINT,"
            + " Status BIGINT, CollectionType INT, PatronID BIGINT, DateOut TIMESTAMP, DateDue TIMESTAMP, DateReturned TIMESTAMP, RenewalCount BIGINT,"
            + " Temporary BOOLEAN, LanvalixEBook BOOLEAN, LocationID BIGINT, DateWithdrawn TIMESTAMP, HideFromPatron BOOLEAN)");
        stmt.execute("INSERT INTO Copy VALUES (10, 1, 7, 'L1', '621 ACM', 1, 0, 0, NULL, NULL, NULL, NULL, 0, FALSE, FALSE, NULL, NULL, FALSE),"
            + " (11, 1, 7, 'A1', NULL, 1, 0, 4, NULL, NULL, NULL, NULL, 0, FALSE, FALSE, 5, NULL, FALSE),"
            + " (12, 1, 7, 'A2', NULL, 2, 0, 4, NULL, NULL, NULL, NULL, 0, FALSE, FALSE, NULL, NULL, FALSE)");
        stmt.execute("CREATE TABLE Location (LocationID BIGINT, Name VARCHAR(50))");
        stmt.execute("INSERT INTO Location VALUES (5, 'Room 12')");
        stmt.execute("CREATE TABLE Hold (HoldID BIGINT, SiteID BIGINT, PatronID BIGINT, BibID BIGINT, CopyID BIGINT, DatePlaced TIMESTAMP, ExpireDate TIMESTAMP)");
        stmt.execute("CREATE TABLE FineType (FineTypeID BIGINT, Description VARCHAR(50))");
        stmt.execute("CREATE TABLE Fine (FineID BIGINT, SiteID BIGINT, PatronID BIGINT, BibID BIGINT, CopyID BIGINT, Amount BIGINT, AmountPaid BIGINT,"
            + " AmountWaived BIGINT, FineTypeID BIGINT, CurrencyUnitID BIGINT, Active BOOLEAN)");
        stmt.execute("CREATE TABLE PatronNote (PatronNoteID BIGINT, PatronID BIGINT, SiteID BIGINT, NoteText VARCHAR(200), Urgent BOOLEAN, Updated TIMESTAMP)");
        stmt.execute("INSERT INTO PatronNote VALUES (1, 1, 1, 'Owes a permission slip', TRUE, CURRENT_TIMESTAMP)");
        stmt.execute("CREATE TABLE CopyNote (CopyNoteID BIGINT, CopyID BIGINT, NoteText VARCHAR(200), Urgent BOOLEAN, Updated TIMESTAMP)");
        stmt.execute("CREATE TABLE Audit (AuditID BIGINT, PatronID BIGINT, BibID BIGINT, CopyID BIGINT, TransType INT, CollectionType INT, Created TIMESTAMP)");
        stmt.close();
    }

    /** @return the JSON answer to a GET */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getJson(String url, String cookie) throws Exception {
        HttpURLConnection conn = open(url, cookie);
        InputStream in = conn.getInputStream();
        try {
            return new ObjectMapper().readValue(in, Map.class);
        } finally {
            in.close();
        }
    }

    /** @return the API error code of a GET's answer, which is an error's (status 500, XML or JSON) */
    public static String getErrorCode(String url, String cookie) throws Exception {
        HttpURLConnection conn = open(url, cookie);
        if (conn.getResponseCode() != 500) {
            return null;
        }
        InputStream in = conn.getErrorStream();
        try {
            Matcher code = Pattern.compile("<CODE>(-?\\d+)</CODE>|\"code\":\"(-?\\d+)\"").matcher(IOUtils.toString(in, "UTF-8"));
            return code.find() ? (code.group(1) != null ? code.group(1) : code.group(2)) : null;
        } finally {
            in.close();
        }
    }

    private static HttpURLConnection open(String url, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Accept", "application/json");
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }
}
