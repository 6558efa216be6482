package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.client.rest.RestWebApp;
import com.lanvalix.fsc.destiny.client.rest.ServerFixture;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DapApiFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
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

/**
 * Test helper: a district ("district", site 1 North and site 2 South) on an in-memory H2 database with
 * the catalog tables the Universal Discovery, DAP and AASP sign-in jobs read, its AASP registration
 * (app "district-app", secret "secret"), the UD ("ud-app") and DAP ("dap-app") services registered with
 * AASP, and an AASP OAuth 2 service that calls the token "ud" valid from the UD app and "dap" valid
 * from the DAP app; then the web app with the given resources and the session beans.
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
    public final RestWebApp webApp;
    private final ServerFixture server;

    public UniversalDiscoveryTestCatalog(String resources) throws Exception {
        server = new ServerFixture("udcatalog", CONTEXT);
        db = server.db;
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigDistrict (CustomerNumber VARCHAR(20), DistrictName VARCHAR(40), OverdriveIntegrationEnabled BOOLEAN,"
            + " OverdriveLibraryID VARCHAR(20), OverdriveWebsiteID VARCHAR(20), OverdriveAuthenticationName VARCHAR(20),"
            + " BakerAndTaylorIntegrationEnabled BOOLEAN, BakerAndTaylorSISField INT)");
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT PRIMARY KEY, GUID VARCHAR(40), SiteName VARCHAR(40), CustomerNumber VARCHAR(20),"
            + " LanvalixShelfSiteName VARCHAR(40), AllowTitlePeek BOOLEAN, AllowWebpathExpressSearch BOOLEAN, AllowOneSearch BOOLEAN,"
            + " OverdriveWebsiteID VARCHAR(20), LanvalixShelfID VARCHAR(20), DetailAwardsAlwaysShow BOOLEAN, UseBiblionasium BOOLEAN,"
            + " UseAcceleratedReader BOOLEAN, UseReadingCounts BOOLEAN, UseLexile BOOLEAN, UseFountasAndPinnell BOOLEAN,"
            + " SiteTypeID BIGINT, BiblionasiumSupervisor BIGINT)");
        stmt.execute("CREATE TABLE SiteType (SiteTypeID BIGINT, SiteTypeDescription VARCHAR(20))");
        stmt.execute("CREATE TABLE Homeroom (HomeroomID BIGINT, PatronID BIGINT)");
        stmt.execute("CREATE TABLE BibMaster (BibID BIGINT PRIMARY KEY, Sha1 VARCHAR(40), Title VARCHAR(100), TitleSortKey VARCHAR(100),"
            + " Author VARCHAR(100), BibType INT, MarcData CLOB, MultiTitlePeekISBN VARCHAR(100), ShelfKtsid BIGINT, ResoldMaterialType INT,"
            + " DateUpdated TIMESTAMP, Created TIMESTAMP)");
        stmt.execute("CREATE TABLE BibLibrary (BibID BIGINT, BibSubTypeID BIGINT)");
        stmt.execute("CREATE TABLE SiteBib (SiteID BIGINT, BibID BIGINT, Created TIMESTAMP)");
        stmt.execute("CREATE TABLE Copy (CopyID BIGINT PRIMARY KEY, SiteID BIGINT, BibID BIGINT, Status BIGINT, CopyBarcode VARCHAR(20),"
            + " CallNumber VARCHAR(20), PatronID BIGINT, DateOut TIMESTAMP, DateDue TIMESTAMP, RenewalCount INT DEFAULT 0,"
            + " HideFromPatron BOOLEAN DEFAULT FALSE)");
        stmt.execute("CREATE TABLE Users (UserID BIGINT PRIMARY KEY, LoginID VARCHAR(20), Password VARCHAR(100), LoginLocked TIMESTAMP)");
        stmt.execute("CREATE TABLE DistrictUsers (UserID BIGINT PRIMARY KEY, UserGUID VARCHAR(40), RoleID BIGINT)");
        stmt.execute("CREATE TABLE Patron (PatronID BIGINT PRIMARY KEY, UserID BIGINT, UserGUID VARCHAR(40), FirstName VARCHAR(20),"
            + " LastName VARCHAR(20), DistrictID VARCHAR(20), ManageReadingPaths BIGINT, Created TIMESTAMP, MiddleName VARCHAR(20),"
            + " EmailAddress1 VARCHAR(40), GradeLevel VARCHAR(10))");
        stmt.execute("CREATE TABLE SitePatron (SiteID BIGINT, PatronID BIGINT, PatronTypeID BIGINT, RoleID BIGINT, PatronBarcode VARCHAR(20),"
            + " Teacher BOOLEAN, HomeroomID BIGINT, UserField1 VARCHAR(20), UserField2 VARCHAR(20), UserField3 VARCHAR(20),"
            + " UserField4 VARCHAR(20), UserField5 VARCHAR(20))");
        stmt.execute("CREATE TABLE PatronType (PatronTypeID BIGINT, PatronTypeDescription VARCHAR(20))");
        stmt.execute("CREATE TABLE Role (RoleID BIGINT, SiteID BIGINT, RoleName VARCHAR(20), BiblionasiumIdentity INT)");
        stmt.execute("CREATE TABLE Permissions (RoleID BIGINT, Permission VARCHAR(100))");
        stmt.execute("CREATE TABLE Hold (HoldID BIGINT PRIMARY KEY, SiteID BIGINT, PatronID BIGINT, BibID BIGINT, IsReady INT,"
            + " ExpireDate TIMESTAMP, DatePlaced TIMESTAMP)");

        stmt.execute("INSERT INTO ConfigDistrict VALUES ('D100', 'Lake District', TRUE, 'lib-7', 'web-7', 'auth-7', TRUE, 1)");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, '" + SITE_GUID + "', 'North', 'C1', NULL, TRUE, FALSE, FALSE, 'OD-1', NULL, TRUE,"
            + " TRUE, TRUE, FALSE, TRUE, FALSE, 3, 1001)");
        stmt.execute("INSERT INTO ConfigSite VALUES (2, '" + OTHER_SITE_GUID + "', 'South', 'C2', 'southshelf', FALSE, FALSE, FALSE, NULL, '202',"
            + " FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, NULL, NULL)");
        addBib(10, GREEN_EGGS, "Green Eggs and Ham", "Dr. Seuss", 2, "9780394800165", "Caldecott Honor", null);
        addBib(11, DR_NO, "Dr. No", "Ian Fleming", 2, "9780142002025", null, "http://example.org/drno");
        addBib(12, EBOOK, "Green Ebook", "E. Author", 4, null, null, null);
        stmt.execute("INSERT INTO PatronType VALUES (5, 'Student'), (6, 'Teacher')");
        stmt.execute("INSERT INTO Role VALUES (7, 1, 'Patron', 0), (8, 1, 'Shelf Admin', 1), (9, 1, 'Guest', 0)");
        stmt.execute("INSERT INTO Permissions VALUES (8, 'BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION'), (7, 'CAT_UD_SEARCH'),"
            + " (7, 'CAT_USE_BIBLIONASIUM'), (9, 'CAT_GUEST_EXIT_UD'),"
            + " (8, 'CAT_USE_BIBLIONASIUM')");
        stmt.execute("INSERT INTO Users VALUES (100, 'kate', '" + EncryptionHelper.hashToString("SECRET") + "', NULL)");
        stmt.execute("INSERT INTO Users VALUES (101, 'tom', '" + EncryptionHelper.hashToString("PW") + "', NULL)");
        stmt.execute("INSERT INTO Patron VALUES (1000, 100, '" + PATRON_GUID + "', 'Kate', 'Jackson', 'S-1', 0, TIMESTAMP '2020-01-02 03:04:05',"
            + " 'Ann', 'kate@example.org', '5')");
        stmt.execute("INSERT INTO Patron VALUES (1001, 101, '" + TEACHER_GUID + "', 'Tom', 'Brown', 'T-1', 1, TIMESTAMP '2019-01-02 03:04:05',"
            + " NULL, 'tom@example.org', NULL)");
        stmt.execute("INSERT INTO SitePatron VALUES (1, 1000, 5, 7, 'P1000', FALSE, 4, NULL, 'U2', NULL, NULL, NULL),"
            + " (1, 1001, 6, 8, 'P1001', TRUE, NULL, NULL, NULL, NULL, NULL, NULL)");
        stmt.execute("INSERT INTO SiteType VALUES (3, 'Elementary')");
        stmt.execute("INSERT INTO Homeroom VALUES (4, 1001)");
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

        RestWebApp.bind(UniversalDiscoveryFacadeBean.class, new UniversalDiscoveryFacadeBean());
        RestWebApp.bind(DapApiFacadeBean.class, new DapApiFacadeBean());
        RestWebApp.bind(AaspHelperFacadeBean.class, new AaspHelperFacadeBean());
        RestWebApp.bind(LoginFacadeBean.class, new LoginFacadeBean());
        webApp = new RestWebApp(server.baseDir, resources, "com.lanvalix.fsc.destiny.client.rest.exceptionmappers.ApplicationExceptionMapper,"
            + "com.lanvalix.fsc.destiny.client.rest.exceptionmappers.ThrowableExceptionMapper");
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
        PreparedStatement stmt = db.prepareStatement("INSERT INTO BibMaster VALUES (?, ?, ?, ?, ?, ?, ?, ?, NULL, NULL, ?, ?)");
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
        db.createStatement().execute("INSERT INTO SiteBib VALUES (1, " + bibID + ", CURRENT_TIMESTAMP)");
    }

    public void close() throws Exception {
        webApp.stop();
        AaspClientFactory.reset();
        server.close();
    }

    /** @return the HTTP status and body of the call (a body of JSON or XML, or none) */
    public String[] call(String method, String path, String contentType, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url(path)).openConnection();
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
