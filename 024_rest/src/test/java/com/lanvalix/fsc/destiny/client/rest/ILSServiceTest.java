package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.bcconnector.data.DataObject;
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

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.io.IOUtils;

/**
 * The BiblioCommons ILS connector (/ils/bc/{token}/...): requests signed with the connector's key
 * harvest the library catalog and serve patron accounts; unsigned or forged requests are refused,
 * and holds and renewals keep to their rules. On the server as it starts, with rows of its own.
 */
public class ILSServiceTest extends TestCase {

    private static StartedServer server;
    private static Connection db;
    private static RSACipherKey signer;

    public static Test suite() {
        return new TestSetup(new TestSuite(ILSServiceTest.class)) {
            @Override
            protected void setUp() throws Exception {
                // plain HTTP on 127.0.0.1
                server = new StartedServer(null, "REQUIRE_SECURE_BC_CONNECTOR=false");
                db = server.db();
                Statement stmt = db.createStatement();
                stmt.execute("INSERT INTO Fine (FineID, SiteID, Created, PatronID, BibID, Amount, AmountPaid, AmountWaived, Note, Active)"
                    + " VALUES (900, 1, NOW(), 7, 11, 250, 0, 0, 'Torn cover', TRUE), (901, 1, NOW(), 7, 11, 100, 100, 0, 'Paid long ago', FALSE)");
                stmt.execute("INSERT INTO MyList (ListID, Name, NameSortKey, Description, UserID) VALUES (30, 'Summer', 'summer', 'To read', 70)");
                stmt.execute("INSERT INTO MyListDetail (ListID, BibID) VALUES (30, 11), (30, 12)");
                stmt.execute("INSERT INTO SiteType (SiteTypeID, SiteTypeDescription) VALUES (3, 'Elementary')");
                stmt.execute("INSERT INTO ConfigSite (SiteID, SiteName, SiteShortName, SiteTypeID) VALUES (1, 'North Elementary', 'NORTH', 3),"
                    + " (2, 'South High', 'SOUTH', NULL)");
                // two library titles and a textbook title
                stmt.execute("INSERT INTO BibMaster (BibID, Title, TitleSortKey, Author, BibType, PublicationYear, DateUpdated, CollectionType)"
                    + " VALUES (10, 'Charlotte''s web', 'charlottes web', 'White, E. B.', 1, 1952, NOW(), 0),"
                    + " (11, 'Holes', 'holes', 'Sachar, Louis', 1, 1998, NOW(), 0), (12, 'Algebra 1', 'algebra 1', NULL, 1, NULL, NOW(), 1)");
                // copy 100 is out to patron 7 for 14 days; copy 101 of the same title sits on the shelf
                stmt.execute("INSERT INTO Copy (CopyID, BibID, SiteID, CopyBarcode, CallNumber, Status, DateOut, DateDue, Created, Updated,"
                    + " Acquired, PatronID, RenewalCount, CollectionType) VALUES (100, 10, 1, 'T100', 'FIC WHI', 100, DATEADD('DAY', -10, NOW()),"
                    + " DATEADD('DAY', 4, NOW()), NOW(), NOW(), NOW(), 7, 0, 0), (101, 10, 1, 'T101', 'FIC WHI', 0, NULL, NULL, NOW(), NOW(), NOW(),"
                    + " NULL, 0, 0)");
                stmt.execute("INSERT INTO CopyLibrary (CopyID, Sublocation, CopyNumber) VALUES (100, 'Fiction', '1'), (101, 'Fiction', '2')");
                stmt.execute("INSERT INTO Patron (PatronID, UserID, DistrictID, FirstName, LastName, Gender, EmailAddress1)"
                    + " VALUES (7, 70, 'S-0007', 'Ann', 'Reader', 'F', 'ann@school.example')");
                stmt.execute("INSERT INTO Users (UserID, LoginID, Password, PasswordUpdated) VALUES (70, 'ann', 'HASH', NOW())");
                stmt.execute("INSERT INTO PatronType (PatronTypeID, PatronTypeDescription, MaxHolds, PendingHoldExpire, DefaultPriority)"
                    + " VALUES (5, 'Student', 1, 21, 2)");
                stmt.execute("INSERT INTO Role (RoleID, RoleName) VALUES (4, 'Patron')");
                stmt.execute("INSERT INTO SitePatron (PatronID, SiteID, PatronBarcode, Teacher, AcceptableUsePolicyOnFile, PreferredSite,"
                    + " PatronTypeID, RoleID) VALUES (7, 1, 'P7', FALSE, TRUE, TRUE, 5, 4)");
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                KeyPair keys = generator.generateKeyPair();
                signer = new RSACipherKey(keys);
                stmt.execute("INSERT INTO ConfigDistrict (DistrictID, BCConfiguration) VALUES (1, '{\"publicKey\":\""
                    + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\"}')");
                stmt.close();
            }

            @Override
            protected void tearDown() throws Exception {
                db.close();
                server.stop();
            }
        };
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
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest/ils/bc/" + token + path)).openConnection();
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

    public void testHarvestedRecordLinksTheShelfEBook() throws Exception {
        db.createStatement().execute("INSERT INTO Copy (CopyID, BibID, SiteID, CopyBarcode, Status, CollectionType, LanvalixEBook,"
            + " LanvalixEBookURL) VALUES (102, 11, 1, 'E102', 0, 0, TRUE, 'http://shelf.example/holes')");
        String bibs = call("POST", "/bibs", "ids=11", null, "getBibs", "null",
            new java.util.zip.CRC32() {{ update(0); update(1); update(2); }}.getValue());
        String marc = new String(Base64.getDecoder().decode(bibs.substring(bibs.indexOf("<marc21Base64>") + 14,
            bibs.indexOf("</marc21Base64>"))), "UTF-8");
        assertTrue("an 856 to the shelf: " + marc, marc.contains("http://shelf.example/holes"));
    }

    public void testAuthoritiesUpdatedSinceByTheir005() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis() / 1000 * 1000;
        AuthorityMarc old = new AuthorityMarc();
        old.buildTransactionDate(new Timestamp(now - 2 * day));
        AuthorityMarc changed = new AuthorityMarc();
        changed.buildTransactionDate(new Timestamp(now));
        db.createStatement().execute("INSERT INTO AuthorityMaster (AuthorityID, MARCData) VALUES (1, '" + old + "'), (2, '" + changed + "')");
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
        ContextManager district = ContextManager.setContextManager_TEST_ONLY(consortium);
        try {
            assertTrue(callAs("null", "GET", "/bibIds", null, null, "getBibIds", "null").contains("ERROR_CONTEXT_EMPTY"));
            assertTrue(callAs("west", "GET", "/bibIds", null, null, "getBibIds", "west").contains("ERROR_CONTEXT_UNKNOWN"));
            assertTrue(callAs("east", "GET", "/bibIds", null, null, "getBibIds", "east").contains("SUCCESS"));
        } finally {
            ContextManager.setContextManager_TEST_ONLY(district);
        }
    }

    public void testUnsignedOrForgedRequestIsRefused() throws Exception {
        String forged = call("GET", "/bibIds", null, signer.sign("0~getBibIds~null"), "getBibIds", "null");
        assertTrue(forged, forged.contains("ERROR") && !forged.contains("payload"));
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest/ils/bc/null/bibIds")).openConnection();
        String unsigned = IOUtils.toString(conn.getInputStream(), "UTF-8");
        assertTrue(unsigned, unsigned.contains("ERROR") && !unsigned.contains("payload"));
    }

    public void testHoldRules() throws Exception {
        String textbook = call("POST", "/holds/place", "accountToken=7&bibid=12", null, "placeTitleHold", "null", "7", 12);
        assertTrue(textbook, textbook.contains("No library title"));
        db.createStatement().execute("INSERT INTO Hold (HoldID, SiteID, PatronID, BibID, Priority, DatePlaced) VALUES (500, 1, 7, 11, 2, NOW())");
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
        db.createStatement().execute("INSERT INTO Hold (HoldID, SiteID, PatronID, BibID, Priority, DatePlaced) VALUES (501, 1, 8, 10, 2, NOW())");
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

    public void testEachRenewalIsForTheLoanPeriod() throws Exception {
        long crc = new java.util.zip.CRC32() {{ update(0); update(1); update(2); update(3); }}.getValue();
        db.createStatement().execute("INSERT INTO CircType (CircTypeID, CircTypeDescription, DefaultLoanPeriod, DefaultMaxRenewals)"
            + " VALUES (3, 'Two weeks', 14, 5)");
        db.createStatement().execute("UPDATE Copy SET CircTypeID = 3 WHERE CopyID = 100");
        try {
            call("POST", "/items/renew", "accountToken=7&itemIds=100", null, "renewItems", "null", "7", crc);
            String again = call("POST", "/items/renew", "accountToken=7&itemIds=100", null, "renewItems", "null", "7", crc);
            assertTrue(again, again.contains("Item 100 renewed"));
            ResultSet rs = db.createStatement().executeQuery("SELECT DATEDIFF('DAY', NOW(), DateDue) FROM Copy WHERE CopyID = 100");
            rs.next();
            assertEquals("the second renewal is for two weeks too", 14, rs.getInt(1));
        } finally {
            db.createStatement().execute("UPDATE Copy SET CircTypeID = NULL, RenewalCount = 0, DateDue = DATEADD('DAY', 4, NOW())"
                + " WHERE CopyID = 100");
            db.createStatement().execute("DELETE FROM CircType WHERE CircTypeID = 3");
        }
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
