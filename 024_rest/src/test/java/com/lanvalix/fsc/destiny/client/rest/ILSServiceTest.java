package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.bcconnector.data.DataObject;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferBiblioCommonsFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.DataTransferFacadeBean;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.ws.client.impl.RSACipherKey;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * The BiblioCommons ILS connector (/ils/bc/{token}/...): requests signed with the connector's key
 * harvest the library catalog and serve patron accounts; unsigned or forged requests are refused,
 * and holds and renewals keep to their rules.
 */
public class ILSServiceTest extends TestCase {

    private Connection db;
    private ServerFixture server;
    private RestWebApp webApp;
    private RSACipherKey signer;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("ils", "district");
        db = server.db;
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigDistrict (BCConnectorConfiguration CLOB, BCConnectorParticipants CLOB)");
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT, SiteName VARCHAR(50), SiteShortName VARCHAR(10), SiteTypeID BIGINT)");
        stmt.execute("CREATE TABLE SiteType (SiteTypeID BIGINT, SiteTypeDescription VARCHAR(50))");
        stmt.execute("CREATE TABLE BibMaster (BibID BIGINT, Title VARCHAR(100), TitleSortKey VARCHAR(100), Author VARCHAR(100),"
            + " BibType INT, PublicationYear INT, DateUpdated TIMESTAMP, CollectionType INT, MarcData CLOB)");
        stmt.execute("CREATE TABLE Copy (CopyID BIGINT, BibID BIGINT, SiteID BIGINT, CopyBarcode VARCHAR(20), CallNumber VARCHAR(20),"
            + " Status BIGINT, DateOut TIMESTAMP, DateDue TIMESTAMP, DateReturned TIMESTAMP, DateLost TIMESTAMP, Created TIMESTAMP,"
            + " Updated TIMESTAMP, Acquired TIMESTAMP, Temporary BOOLEAN, HideFromPatron BOOLEAN, PatronID BIGINT, RenewalCount BIGINT,"
            + " CollectionType INT, LanvalixEBook BOOLEAN, LanvalixEBookURL VARCHAR(200))");
        stmt.execute("CREATE TABLE CopyLibrary (CopyID BIGINT, Sublocation VARCHAR(20), CopyNumber VARCHAR(20))");
        stmt.execute("CREATE TABLE Hold (HoldID BIGINT, SiteID BIGINT, PatronID BIGINT, BibID BIGINT, CopyID BIGINT, Type BIGINT,"
            + " IsReady BIGINT, Priority BIGINT, DatePlaced TIMESTAMP, ExpireDate TIMESTAMP, DeclinedNote VARCHAR(200))");
        stmt.execute("CREATE TABLE Fine (FineID BIGINT, SiteID BIGINT, FineType BIGINT, FineTypeID BIGINT, Created TIMESTAMP,"
            + " PatronID BIGINT, BibID BIGINT, CopyID BIGINT, Due TIMESTAMP, Returned TIMESTAMP, Amount BIGINT, AmountPaid BIGINT,"
            + " AmountWaived BIGINT, Note VARCHAR(100), Active BOOLEAN)");
        stmt.execute("INSERT INTO Fine VALUES (900, 1, NULL, NULL, NOW(), 7, 11, NULL, NULL, NULL, 250, 0, 0, 'Torn cover', TRUE),"
            + " (901, 1, NULL, NULL, NOW(), 7, 11, NULL, NULL, NULL, 100, 100, 0, 'Paid long ago', FALSE)");
        stmt.execute("CREATE TABLE Patron (PatronID BIGINT, UserID BIGINT, DistrictID VARCHAR(20), FirstName VARCHAR(20),"
            + " LastName VARCHAR(20), Gender VARCHAR(1), BirthDate TIMESTAMP, EmailAddress1 VARCHAR(50), EmailAddress2 VARCHAR(50),"
            + " Updated TIMESTAMP)");
        stmt.execute("CREATE TABLE Users (UserID BIGINT, LoginID VARCHAR(20), Password VARCHAR(100), PasswordUpdated TIMESTAMP)");
        stmt.execute("CREATE TABLE SitePatron (PatronID BIGINT, SiteID BIGINT, PatronBarcode VARCHAR(20), UserField1 VARCHAR(20),"
            + " UserField2 VARCHAR(20), UserField3 VARCHAR(20), UserField4 VARCHAR(20), UserField5 VARCHAR(20), CardExpires TIMESTAMP,"
            + " Teacher BOOLEAN, AcceptableUsePolicyOnFile BOOLEAN, PreferredSite BOOLEAN, HomeroomID BIGINT, PatronTypeID BIGINT,"
            + " RoleID BIGINT)");
        stmt.execute("CREATE TABLE MyList (ListID BIGINT, Name VARCHAR(20), NameSortKey VARCHAR(20), Description VARCHAR(50), UserID BIGINT)");
        stmt.execute("CREATE TABLE MyListDetail (ListID BIGINT, BibID BIGINT)");
        stmt.execute("INSERT INTO MyList VALUES (30, 'Summer', 'summer', 'To read', 70)");
        stmt.execute("INSERT INTO MyListDetail VALUES (30, 11), (30, 12)");
        stmt.execute("CREATE TABLE Homeroom (HomeroomID BIGINT, Name VARCHAR(20))");
        stmt.execute("CREATE TABLE Role (RoleID BIGINT, RoleName VARCHAR(20))");
        stmt.execute("CREATE TABLE PatronType (PatronTypeID BIGINT, PatronTypeDescription VARCHAR(20), MaxHolds BIGINT,"
            + " PendingHoldExpire BIGINT, DefaultPriority BIGINT)");
        stmt.execute("INSERT INTO SiteType VALUES (3, 'Elementary')");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, 'North Elementary', 'NORTH', 3), (2, 'South High', 'SOUTH', NULL)");
        // two library titles and a textbook title
        stmt.execute("INSERT INTO BibMaster VALUES (10, 'Charlotte''s web', 'charlottes web', 'White, E. B.', 1, 1952, NOW(), 0, NULL),"
            + " (11, 'Holes', 'holes', 'Sachar, Louis', 1, 1998, NOW(), 0, NULL), (12, 'Algebra 1', 'algebra 1', NULL, 1, NULL, NOW(), 1, NULL)");
        // copy 100 is out to patron 7 for 14 days; copy 101 of the same title sits on the shelf
        stmt.execute("INSERT INTO Copy VALUES (100, 10, 1, 'T100', 'FIC WHI', 100, DATEADD('DAY', -10, NOW()), DATEADD('DAY', 4, NOW()),"
            + " NULL, NULL, NOW(), NOW(), NOW(), FALSE, FALSE, 7, 0, 0, FALSE, NULL),"
            + " (101, 10, 1, 'T101', 'FIC WHI', 0, NULL, NULL, NULL, NULL, NOW(), NOW(), NOW(), FALSE, FALSE, NULL, 0, 0, FALSE, NULL)");
        stmt.execute("INSERT INTO CopyLibrary VALUES (100, 'Fiction', '1'), (101, 'Fiction', '2')");
        stmt.execute("INSERT INTO Patron VALUES (7, 70, 'S-0007', 'Ann', 'Reader', 'F', NULL, 'ann@school.example', NULL, NULL)");
        stmt.execute("INSERT INTO Users VALUES (70, 'ann', 'HASH', NOW())");
        stmt.execute("INSERT INTO PatronType VALUES (5, 'Student', 1, 21, 2)");
        stmt.execute("INSERT INTO Role VALUES (4, 'Patron')");
        stmt.execute("INSERT INTO SitePatron VALUES (7, 1, 'P7', NULL, NULL, NULL, NULL, NULL, NULL, FALSE, TRUE, TRUE, NULL, 5, 4)");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        signer = new RSACipherKey(keys);
        stmt.execute("INSERT INTO ConfigDistrict VALUES ('{\"publicKey\":\"" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())
            + "\"}', NULL)");
        stmt.close();
        // plain HTTP on 127.0.0.1
        System.setProperty("REQUIRE_SECURE_BC_CONNECTOR", "false");
        // the server's home, where the copy status texts would be
        System.setProperty(URLHelperBase.JBOSS_SERVER_HOME_DIR_PROPERTY, server.baseDir.getAbsolutePath());
        RestWebApp.bind(DataTransferBiblioCommonsFacadeBean.class, new DataTransferBiblioCommonsFacadeBean());
        RestWebApp.bind(DataTransferFacadeBean.class, new DataTransferFacadeBean());
        webApp = new RestWebApp(server.baseDir, ILSService.class.getName(), "");
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        System.getProperties().remove("REQUIRE_SECURE_BC_CONNECTOR");
        System.getProperties().remove(URLHelperBase.JBOSS_SERVER_HOME_DIR_PROPERTY);
        server.close();
    }

    /**
     * Calls the connector as BiblioCommons does: the time and each argument, joined by "~", signed
     * with the connector's key.
     */
    private String call(String method, String path, String form, String signature, Object... signed) throws Exception {
        return callAs("null", method, path, form, signature, signed);
    }

    private String callAs(String token, String method, String path, String form, String signature, Object... signed) throws Exception {
        String now = String.valueOf(System.currentTimeMillis());
        StringBuilder message = new StringBuilder(now);
        for (Object value : signed) {
            message.append('~').append(value);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url("/ils/bc/" + token + path)).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("bc-datetime", now);
        conn.setRequestProperty("bc-sig", signature != null ? signature : signer.sign(message.toString()));
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(200, conn.getResponseCode());
        return IOUtils.toString(conn.getInputStream(), "UTF-8");
    }

    public void testHarvestAndPatronAccount() throws Exception {
        String bibIds = call("GET", "/bibIds", null, null, "getBibIds", "null");
        assertTrue(bibIds, bibIds.contains("SUCCESS"));
        String payload = bibIds.substring(bibIds.indexOf('>', bibIds.indexOf("<payload")) + 1, bibIds.indexOf("</payload>"));
        assertEquals("the library titles", "[10, 11]", Arrays.toString(DataObject.unmarshalIntArray(payload)));
        String copies = call("GET", "/copiesByBibId?bibid=10", null, null, "getCopiesByBibId", "null", "10");
        assertTrue(copies, copies.contains("T100") && copies.contains("T101") && copies.contains("Charlotte"));

        String account = call("GET", "/patron/barcode/P7?wantDetail=true", null, null, "getPatronAccountByBarcode", "null", "P7", true);
        assertTrue(account, account.contains("Reader") && account.contains("ann@school.example") && account.contains("T100")
            && account.contains("Torn cover") && !account.contains("Paid long ago"));
        String saved = call("GET", "/bib/saved?accountToken=7", null, null, "getSavedBibs", "null", "7");
        assertTrue("library titles only: " + saved, saved.contains("Summer") && saved.contains("Holes") && !saved.contains("Algebra"));
        String sites = call("GET", "/libraries", null, null, "getLibrarySites", "null");
        assertTrue(sites, sites.contains("North Elementary") && sites.contains("Elementary") && sites.contains("South High"));
    }

    public void testAuthoritiesUpdatedSinceByTheir005() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis() / 1000 * 1000;
        AuthorityMarc old = new AuthorityMarc();
        old.buildTransactionDate(new Timestamp(now - 2 * day));
        AuthorityMarc changed = new AuthorityMarc();
        changed.buildTransactionDate(new Timestamp(now));
        db.createStatement().execute("CREATE TABLE AuthorityMaster (AuthorityID BIGINT, MARCData CLOB)");
        db.createStatement().execute("INSERT INTO AuthorityMaster VALUES (1, '" + old + "'), (2, '" + changed + "')");
        Date since = new Date(now - day);
        String ids = call("GET", "/authIdsUpdated?since=" + URLEncoder.encode(since.toGMTString(), "UTF-8"), null, null,
            "getAuthIdsUpdated", "null", since.getTime());
        assertTrue(ids, ids.contains("SUCCESS"));
        String payload = ids.substring(ids.indexOf('>', ids.indexOf("<payload")) + 1, ids.indexOf("</payload>"));
        assertEquals("the authority changed since", "[2]", Arrays.toString(DataObject.unmarshalIntArray(payload)));
    }

    public void testConsortiumCallNamesAKnownDistrict() throws Exception {
        ContextManager consortium = ContextManagerImpl.createContextManager_TEST_ONLY(true);
        consortium.getOrCreateDistrictContext("east");
        ContextManager.setContextManager_TEST_ONLY(consortium);
        assertTrue(callAs("null", "GET", "/bibIds", null, null, "getBibIds", "null").contains("ERROR_CONTEXT_EMPTY"));
        assertTrue(callAs("west", "GET", "/bibIds", null, null, "getBibIds", "west").contains("ERROR_CONTEXT_UNKNOWN"));
        assertTrue(callAs("east", "GET", "/bibIds", null, null, "getBibIds", "east").contains("SUCCESS"));
    }

    public void testUnsignedOrForgedRequestIsRefused() throws Exception {
        String forged = call("GET", "/bibIds", null, signer.sign("0~getBibIds~null"), "getBibIds", "null");
        assertTrue(forged, forged.contains("ERROR") && !forged.contains("payload"));
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url("/ils/bc/null/bibIds")).openConnection();
        String unsigned = IOUtils.toString(conn.getInputStream(), "UTF-8");
        assertTrue(unsigned, unsigned.contains("ERROR") && !unsigned.contains("payload"));
    }

    public void testHoldRules() throws Exception {
        String textbook = call("POST", "/holds/place", "accountToken=7&bibid=12", null, "placeTitleHold", "null", "7", 12);
        assertTrue(textbook, textbook.contains("No library title"));
        db.createStatement().execute("INSERT INTO Hold VALUES (500, 1, 7, 11, NULL, 0, 0, 2, NOW(), NULL, NULL)");
        String again = call("POST", "/holds/place", "accountToken=7&bibid=11", null, "placeTitleHold", "null", "7", 11);
        assertTrue(again, again.contains("already has a hold"));
        String limit = call("POST", "/holds/place", "accountToken=7&bibid=10", null, "placeTitleHold", "null", "7", 10);
        assertTrue("the patron type allows one hold: " + limit, limit.contains("no more than 1 holds"));

        String cancel = call("POST", "/holds/cancel", "accountToken=7&holdIds=500&holdIds=501", null, "cancelHolds", "null", "7",
            new java.util.zip.CRC32() {{ update(0); update(1); update(2); update(3); }}.getValue());
        assertTrue(cancel, cancel.contains("Hold 500 cancelled") && cancel.contains("no hold 501"));
        ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM Hold");
        rs.next();
        assertEquals(0, rs.getInt(1));
    }

    public void testRenewalKeepsToHolds() throws Exception {
        long crc = new java.util.zip.CRC32() {{ update(0); update(1); update(2); update(3); }}.getValue();
        db.createStatement().execute("INSERT INTO Hold VALUES (501, 1, 8, 10, NULL, 0, 0, 2, NOW(), NULL, NULL)");
        String held = call("POST", "/items/renew", "accountToken=7&itemIds=100", null, "renewItems", "null", "7", crc);
        assertTrue(held, held.contains("on hold for another patron"));

        db.createStatement().execute("DELETE FROM Hold");
        String renewed = call("POST", "/items/renew", "accountToken=7&itemIds=100&itemIds=101", null, "renewItems", "null", "7", crc);
        assertTrue(renewed, renewed.contains("Item 100 renewed") && renewed.contains("Item 101 is not checked out"));
        ResultSet rs = db.createStatement().executeQuery(
            "SELECT RenewalCount, DATEDIFF('DAY', NOW(), DateDue) FROM Copy WHERE CopyID = 100");
        rs.next();
        assertEquals(1, rs.getInt(1));
        assertEquals("renewed for the length of the loan", 14, rs.getInt(2));
    }

    public void testPatronLoginTravelsAsHash() throws Exception {
        String hash = call("GET", "/patron/hash/7", null, null, "getPatronHash", "null", "7");
        assertTrue(hash, hash.contains("HASH"));
        call("POST", "/patron/password", "context=null&accountToken=7&username=ann2&password=NEWHASH", null,
            "setPatronPassword", "null", "7", "ann2", "NEWHASH");
        assertTrue(call("GET", "/patron/hash/7", null, null, "getPatronHash", "null", "7").contains("NEWHASH"));
        String noLogin = call("POST", "/patron/password", "context=null&accountToken=8&username=bob&password=X", null,
            "setPatronPassword", "null", "8", "bob", "X");
        assertTrue(noLogin, noLogin.contains("has no login"));
    }
}
