package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test helper: the server as it starts (StartedServer), once for a test class, on a district ("district",
 * site 1 North and site 2 South) with the catalog rows the Universal Discovery, DAP and AASP sign-in jobs
 * read, its AASP registration (app "district-app", secret "secret"), the UD ("ud-app") and DAP ("dap-app")
 * services registered with AASP, and an AASP OAuth 2 service that calls the token "ud" valid from the UD
 * app and "dap" valid from the DAP app.
 */
public class UniversalDiscoveryTestCatalog {

    public static final String CONTEXT = "district";
    public static final String SITE_GUID = "00000000-0000-0000-0000-000000000001";
    public static final String OTHER_SITE_GUID = "00000000-0000-0000-0000-000000000002";
    public static final String LOCATION = "context:" + CONTEXT + "|site:" + SITE_GUID;
    public static final String PATRON_GUID = "patron-guid-1";
    public static final String TEACHER_GUID = "patron-guid-2";
    public static final String GREEN_EGGS = "sha1-green-eggs";
    public static final String DR_NO = "sha1-dr-no";
    public static final String EBOOK = "sha1-ebook";

    public final Connection db;
    private final StartedServer server;

    private static UniversalDiscoveryTestCatalog started;

    private UniversalDiscoveryTestCatalog() throws Exception {
        server = new StartedServer(null);
        db = server.db();
        Statement stmt = db.createStatement();
        stmt.execute("INSERT INTO ConfigDistrict (DistrictID, CustomerNumber, DistrictName, OverdriveIntegrationEnabled, OverdriveLibraryID,"
            + " OverdriveWebsiteID, OverdriveAuthenticationName, BakerAndTaylorIntegrationEnabled, BakerAndTaylorSISField, AaspID, AaspSecrets,"
            + " AaspServiceFlag) VALUES (1, 'D100', 'Lake District', TRUE, 'lib-7', 'web-7', 'auth-7', TRUE, 1, 'district-app', 'secret', 2)");
        String site = "INSERT INTO ConfigSite (SiteID, GUID, SiteName, CustomerNumber, LanvalixShelfSiteName, AllowTitlePeek, AllowWebpathExpressSearch,"
            + " AllowOneSearch, OverdriveWebsiteID, LanvalixShelfID, DetailAwardsAlwaysShow, UseBiblionasium, UseAcceleratedReader, UseReadingCounts,"
            + " UseLexile, UseFountasAndPinnell, SiteTypeID, BiblionasiumSupervisor) VALUES ";
        stmt.execute(site + "(1, '" + SITE_GUID + "', 'North', 'C1', NULL, TRUE, FALSE, FALSE, 'OD-1', NULL, TRUE,"
            + " TRUE, TRUE, FALSE, TRUE, FALSE, 3, 1001)");
        stmt.execute(site + "(2, '" + OTHER_SITE_GUID + "', 'South', 'C2', 'southshelf', FALSE, FALSE, FALSE, NULL, '202',"
            + " FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, NULL, NULL)");
        addBib(10, GREEN_EGGS, "Green Eggs and Ham", "Dr. Seuss", 2, "9780394800165", "Caldecott Honor", null);
        addBib(11, DR_NO, "Dr. No", "Ian Fleming", 2, "9780142002025", null, "http://example.org/drno");
        addBib(12, EBOOK, "Green Ebook", "E. Author", 4, null, null, null);
        stmt.execute("INSERT INTO PatronType (PatronTypeID, PatronTypeDescription) VALUES (5, 'Student'), (6, 'Teacher')");
        stmt.execute("INSERT INTO Role (RoleID, SiteID, RoleName, BiblionasiumIdentity) VALUES (7, 1, 'Patron', 0), (8, 1, 'Shelf Admin', 1),"
            + " (9, 1, 'Guest', 0)");
        stmt.execute("INSERT INTO Permissions (RoleID, Permission) VALUES (8, 'BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION'), (7, 'CAT_UD_SEARCH'),"
            + " (7, 'CAT_USE_BIBLIONASIUM'), (9, 'CAT_GUEST_EXIT_UD'), (8, 'CAT_USE_BIBLIONASIUM')");
        addUser(100, "kate", "SECRET");
        addUser(101, "tom", "PW");
        stmt.execute("INSERT INTO Patron (PatronID, UserID, UserGUID, FirstName, LastName, DistrictID, ManageReadingPaths, Created, MiddleName,"
            + " EmailAddress1, GradeLevel) VALUES (1000, 100, '" + PATRON_GUID + "', 'Kate', 'Jackson', 'S-1', 0, TIMESTAMP '2020-01-02 03:04:05',"
            + " 'Ann', 'kate@example.org', '5'), (1001, 101, '" + TEACHER_GUID + "', 'Tom', 'Brown', 'T-1', 1, TIMESTAMP '2019-01-02 03:04:05',"
            + " NULL, 'tom@example.org', NULL)");
        stmt.execute("INSERT INTO SitePatron (SiteID, PatronID, PatronTypeID, RoleID, PatronBarcode, Teacher, HomeroomID, UserField2)"
            + " VALUES (1, 1000, 5, 7, 'P1000', FALSE, 4, 'U2'), (1, 1001, 6, 8, 'P1001', TRUE, NULL, NULL)");
        stmt.execute("INSERT INTO SiteType (SiteTypeID, SiteTypeDescription) VALUES (3, 'Elementary')");
        stmt.execute("INSERT INTO Homeroom (HomeroomID, PatronID) VALUES (4, 1001)");
        stmt.close();

        RegistrationInfo registration = new RegistrationInfo();
        registration.setAppId("district-app");
        registration.setSigningSecret("secret");
        AaspHelperSpecs.setRegistration_TestOnly(CONTEXT, registration);
        ContextManager.getContextManager().getDefaultDistrictContext().putObject(AaspHelperSpecs.UNIVERSAL_DISCOVERY_ENDPOINT_KEY, endpoint("ud-app"));
        ContextManager.getContextManager().getDefaultDistrictContext().putObject(AaspHelperSpecs.DAP_ENDPOINT_KEY, endpoint("dap-app"));
        AaspClientFactory.setMockOAuth2Interface(new Oauth2ServiceInterface() {
            public TokenState getAccessTokenState(String appId, String token) {
                TokenState state = new TokenState("district-app".equals(appId) && ("ud".equals(token) || "dap".equals(token)) ? "valid" : "invalid");
                state.setConsumerId(token + "-app");
                return state;
            }
        });
    }

    /** @return the test class's tests, on a catalog started once for them ({@link #started()}) */
    public static Test suite(Class<? extends TestCase> tests) {
        return new TestSetup(new TestSuite(tests)) {
            @Override
            protected void setUp() throws Exception {
                started = new UniversalDiscoveryTestCatalog();
            }

            @Override
            protected void tearDown() throws Exception {
                started.close();
            }
        };
    }

    /** @return the catalog of the running test class */
    public static UniversalDiscoveryTestCatalog started() {
        return started;
    }

    /** Takes out the copies and holds a test added. */
    public void clear() throws Exception {
        db.createStatement().execute("DELETE FROM Copy");
        db.createStatement().execute("DELETE FROM Hold");
    }

    private void addUser(long userID, String login, String password) throws Exception {
        PreparedStatement stmt = db.prepareStatement("INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (?, ?, ?, ?)");
        stmt.setLong(1, userID);
        stmt.setString(2, login);
        stmt.setString(3, login.toUpperCase());
        stmt.setString(4, EncryptionHelper.hashToString(password));
        stmt.executeUpdate();
        stmt.close();
    }

    private static ServiceEndpointInfo endpoint(String appId) {
        ServiceEndpointInfo endpoint = new ServiceEndpointInfo();
        endpoint.setAppId(appId);
        return endpoint;
    }

    /** Adds a title that site 1 holds, with its MARC record. */
    private void addBib(long bibID, String sha1, String title, String author, int bibType, String isbn, String award, String link) throws Exception {
        BibMarc marc = BibMarc.buildMarc(title, author, "Humor", null, bibType, "1960", null, isbn, null, false, null, null, null);
        if (award != null) {
            marc.addTag(marc.createSubfieldTag(586, ' ', ' ', 'a', award));
        }
        if (link != null) {
            marc.addTag(marc.createSubfieldTag(856, '4', '0', 'u', link));
        }
        PreparedStatement stmt = db.prepareStatement("INSERT INTO BibMaster (BibID, Sha1, Title, TitleSortKey, Author, BibType, MarcData,"
            + " MultiTitlePeekISBN, DateUpdated, Created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        stmt.setLong(1, bibID);
        stmt.setString(2, sha1);
        stmt.setString(3, title);
        stmt.setString(4, title.toUpperCase());
        stmt.setString(5, author);
        stmt.setInt(6, bibType);
        stmt.setString(7, marc.toString());
        stmt.setString(8, isbn);
        stmt.setTimestamp(9, now);
        stmt.setTimestamp(10, now);
        stmt.executeUpdate();
        stmt.close();
        db.createStatement().execute("INSERT INTO SiteBib (SiteID, BibID, Created) VALUES (1, " + bibID + ", CURRENT_TIMESTAMP)");
    }

    public void close() throws Exception {
        AaspClientFactory.reset();
        db.close();
        server.stop();
    }

    /** @return the HTTP status and body of the call (a body of JSON or XML, or none) */
    public String[] call(String method, String path, String contentType, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest" + path)).openConnection();
        conn.setRequestMethod(method);
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                content.write(buffer, 0, n);
            }
            in.close();
        }
        return new String[] {String.valueOf(status), content.toString("UTF-8")};
    }
}
