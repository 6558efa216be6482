package com.lanvalix.fsc.destiny.client.rest.ud;

import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.DR_NO;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.EBOOK;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.GREEN_EGGS;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.LOCATION;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.PATRON_GUID;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestUniversalDiscovery;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestCase;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The Universal Discovery provider (/ud/v11) as the discovery service calls it over HTTP, on a site's
 * catalog in H2: search, title details, holds and renewals, with the AASP token and the location of
 * each call checked first.
 */
public class UniversalDiscoveryServiceTest extends TestCase {

    private UniversalDiscoveryTestCatalog catalog;

    public static Test suite() {
        return UniversalDiscoveryTestCatalog.suite(UniversalDiscoveryServiceTest.class);
    }

    @Override
    protected void setUp() throws Exception {
        catalog = UniversalDiscoveryTestCatalog.started();
    }

    @Override
    protected void tearDown() throws Exception {
        catalog.clear();
    }

    private JsonNode call(String method, String path, String body, int expectedStatus) throws Exception {
        String[] response = catalog.call(method, "/ud/v11" + path + (path.contains("?") ? "&" : "?") + "token=ud", "application/json", body);
        assertEquals(path + ": " + response[1], expectedStatus, Integer.parseInt(response[0]));
        return response[1].length() == 0 ? null : new ObjectMapper().readTree(response[1]);
    }

    private static String location() throws Exception {
        return URLEncoder.encode(LOCATION, "UTF-8").replace("+", "%20");
    }

    public void testSearchAndTitleDetails() throws Exception {
        catalog.db.createStatement().execute("INSERT INTO Copy (CopyID, SiteID, BibID, Status, CopyBarcode, CallNumber) VALUES"
            + " (1, 1, 10, 0, 'T 1', 'E SEU'), (2, 2, 10, 100, 'T 2', 'E SEU'), (3, 1, 11, 100, 'T 3', 'FIC FLE')");
        JsonNode found = call("POST", "/search/guest/" + location(), "{\"searchType\":\"TITLE\",\"queryString\":\"green\"}", 200);
        JsonNode references = found.get("documentReferences");
        assertEquals(found.toString(), 2, references.size());
        assertEquals(EBOOK, references.get(0).get("documentID").getTextValue());
        assertEquals("UNLIMITED", references.get(0).get("availabilityStatus").getTextValue());
        assertEquals("12", references.get(0).get("appPrimaryKey").getTextValue());
        assertEquals(GREEN_EGGS, references.get(1).get("documentID").getTextValue());
        assertEquals("IN", references.get(1).get("availabilityStatus").getTextValue());

        JsonNode details = call("GET", "/titleDetails/" + PATRON_GUID + "/" + location() + "/" + GREEN_EGGS, null, 200);
        assertEquals("Caldecott Honor", details.get("awards").get(0).getTextValue());
        assertEquals("T 1", details.get("localCopyDetails").get(0).get("barcode").getTextValue());
        assertEquals("STATUS_AVAILABLE", details.get("localCopyDetails").get(0).get("statusCode").getTextValue());
        assertEquals("South", details.get("offsiteCopyDetails").get(0).get("fullSiteName").getTextValue());
        assertEquals("STATUS_CHECKED_OUT", details.get("offsiteCopyDetails").get(0).get("statusCode").getTextValue());
        assertTrue(details.get("permissions").get("canHold").getBooleanValue());
        assertFalse("no link, no e-book", details.get("permissions").get("canOpen").getBooleanValue());

        JsonNode linked = call("GET", "/titleDetails/guest/" + location() + "/" + DR_NO, null, 200);
        assertEquals("OUT", linked.get("status").getTextValue());
        assertEquals("http://example.org/drno", linked.get("marc856Tags").get(0).get("url").getTextValue());
        assertFalse("a guest can't hold", linked.get("permissions").get("canHold").getBooleanValue());
        assertTrue(linked.get("permissions").get("canOpen").getBooleanValue());
    }

    /** What a user may do in Universal Discovery follows their role, a guest's the site's Guest role. */
    public void testLaunchParams() throws Exception {
        JsonNode patron = call("GET", "/launchUDparams/" + PATRON_GUID + "/" + location(), null, 200);
        assertEquals("Account", patron.get("userType").getTextValue());
        assertEquals("STUDENT", patron.get("oneSearchRole").getTextValue());
        assertEquals(UniversalDiscoveryTestCatalog.SITE_GUID + "_LocalHiddensNO", patron.get("scopeKey_v2").getTextValue());
        assertTrue(patron.get("canUserSearch_v4").getBooleanValue());
        assertTrue("the site uses Biblionasium", patron.get("canAccessBiblionasium_v11").getBooleanValue());
        assertFalse(patron.get("lanvalixShelfAdmin_v6").getBooleanValue());
        assertFalse("the Guest role may not search", patron.get("guestCanSearch").getBooleanValue());
        assertTrue(patron.get("canDisplayAR_v8").getBooleanValue());
        assertFalse(patron.get("canDisplayRC_v8").getBooleanValue());

        JsonNode teacher = call("GET", "/launchUDparams/" + UniversalDiscoveryTestCatalog.TEACHER_GUID + "/" + location(), null, 200);
        assertEquals("STAFF", teacher.get("oneSearchRole").getTextValue());
        assertTrue(teacher.get("lanvalixShelfAdmin_v6").getBooleanValue());
        assertFalse(teacher.get("canUserSearch_v4").getBooleanValue());

        JsonNode guest = call("GET", "/launchUDparams/guest/" + location(), null, 200);
        assertEquals("Guest", guest.get("userType").getTextValue());
        assertEquals("GUEST", guest.get("oneSearchRole").getTextValue());
        assertTrue("the Guest role may exit", guest.get("canExitUD").getBooleanValue());
        assertFalse(guest.get("canUserSearch_v4").getBooleanValue());

        JsonNode signedIn = call("POST", "/user/" + location(), "{\"username\":\"kate\",\"password\":\"secret\"}", 200);
        assertEquals(PATRON_GUID, signedIn.get("userGuid").getTextValue());
        assertEquals("InvalidUser", call("POST", "/user/" + location(), "{\"username\":\"kate\",\"password\":\"guess\"}", 500)
            .get("errorCode").getTextValue());
        // the Destiny Administrator (user 0) sees the whole district, hidden copies too
        catalog.db.createStatement().execute("INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (0, 'admin', 'ADMIN', '"
            + EncryptionHelper.hashToString("ADMINPW") + "')");
        JsonNode admin = call("POST", "/user/" + location(), "{\"username\":\"admin\",\"password\":\"adminpw\"}", 200);
        assertEquals("destinyadministrator", admin.get("userGuid").getTextValue());
        assertEquals("District_LocalHiddensYES_OffsiteHiddensYES", admin.get("scopeKey_v2").getTextValue());
    }

    /** Only a token that AASP calls valid, from the Universal Discovery app, opens the API; each location is checked. */
    public void testTokenAndLocation() throws Exception {
        String search = "{\"searchType\":\"ALL\",\"queryString\":\"fleming\"}";
        String[] wrongApp = catalog.call("POST", "/ud/v11/search/guest/" + location() + "?token=dap", "application/json", search);
        assertEquals(500, Integer.parseInt(wrongApp[0]));
        assertEquals("InvalidAASPToken", new ObjectMapper().readTree(wrongApp[1]).get("errorCode").getTextValue());
        assertTrue(wrongApp[1], wrongApp[1].contains("does not match Universal Discovery appId ud-app"));
        Oauth2ServiceInterface aasp = AaspClientFactory.getOAuth2Service();
        AaspClientFactory.setMockOAuth2Interface(null);
        try {
            assertEquals("no AASP to ask", "InvalidAASPToken", call("POST", "/search/guest/" + location(), search, 500).get("errorCode").getTextValue());
        } finally {
            AaspClientFactory.setMockOAuth2Interface(aasp);
        }

        JsonNode found = call("POST", "/search/guest/" + location(), search, 200).get("documentReferences").get(0);
        assertEquals(DR_NO, found.get("documentID").getTextValue());
        assertEquals("no copy to ask for", "UNKNOWN", found.get("availabilityStatus").getTextValue());
        catalog.db.createStatement().execute("INSERT INTO Copy (CopyID, SiteID, BibID, Status, CopyBarcode) VALUES (7, 1, 11, 200, 'T 7')");
        found = call("POST", "/search/guest/" + location(), search, 200).get("documentReferences").get(0);
        assertEquals("every copy lost", "OUT", found.get("availabilityStatus").getTextValue());
        assertEquals("InvalidParameter", call("POST", "/search/guest/nolocation", search, 500).get("errorCode").getTextValue());
        String unknownSite = URLEncoder.encode("context:district|site:nosuchsite", "UTF-8");
        assertEquals("InvalidLocation", call("POST", "/search/guest/" + unknownSite, search, 500).get("errorCode").getTextValue());
        assertEquals("InvalidUser", call("POST", "/search/nobody/" + location(), search, 500).get("errorCode").getTextValue());
        assertEquals("InvalidSearchTerm", call("POST", "/search/guest/" + location(), "{\"searchType\":\"TITLE\",\"queryString\":\" \"}", 500)
            .get("errorCode").getTextValue());
    }

    /** A patron holds a title once, and can remove only a hold they have. */
    public void testHolds() throws Exception {
        catalog.db.createStatement().execute("INSERT INTO Copy (CopyID, SiteID, BibID, Status, CopyBarcode) VALUES (1, 1, 11, 100, 'T 3')");
        String path = "/" + PATRON_GUID + "/" + location() + "/" + DR_NO;
        JsonNode placed = call("PUT", "/addHold" + path, null, 200);
        assertEquals("A hold was placed on \"Dr. No\".", placed.get("resultMessage").getTextValue());
        assertFalse(placed.get("permissionVO").get("canHold").getBooleanValue());
        assertTrue(placed.get("permissionVO").get("canRemoveHold").getBooleanValue());
        assertEquals("AddHoldFailure", call("PUT", "/addHold" + path, null, 500).get("errorCode").getTextValue());

        JsonNode holds = call("GET", "/bookbag/holds/" + PATRON_GUID + "/" + location(), null, 200);
        assertEquals("Dr. No", holds.get("holdsList").get(0).get("title").getTextValue());
        assertEquals("PENDING", holds.get("holdsList").get(0).get("status").getTextValue());

        assertTrue(call("DELETE", "/removeHold" + path, null, 200).get("permissionVO").get("canHold").getBooleanValue());
        assertEquals("RemoveHoldFailure", call("DELETE", "/removeHold" + path, null, 500).get("errorCode").getTextValue());
        assertEquals("an e-book is not held", "AddHoldFailure",
            call("PUT", "/addHold/" + PATRON_GUID + "/" + location() + "/" + EBOOK, null, 500).get("errorCode").getTextValue());
    }

    /** A title whose copies at the site are all hidden is hidden from a user whose role may not see hidden materials. */
    public void testTitleStatus() throws Exception {
        catalog.db.createStatement().execute("INSERT INTO Copy (CopyID, SiteID, BibID, Status, CopyBarcode, HideFromPatron) VALUES"
            + " (1, 1, 10, 0, 'T 1', TRUE), (2, 1, 11, 0, 'T 2', FALSE), (3, 1, 11, 0, 'T 3', TRUE)");
        String keys = "{\"documentList\":[\"10\",\"11\",\"99\"]}";
        JsonNode patron = call("POST", "/reference/docids/" + location() + "/appprimarykeys/user/" + PATRON_GUID, keys, 200).get("results");
        assertEquals("HIDDEN_FROM_USER", patron.get("10").get("status").getTextValue());
        assertEquals(GREEN_EGGS, patron.get("10").get("documentId").getTextValue());
        assertEquals("SUCCESS", patron.get("11").get("status").getTextValue());
        assertEquals("TITLE_NOT_FOUND", patron.get("99").get("status").getTextValue());
        assertTrue(patron.get("99").get("documentId").isNull());

        catalog.db.createStatement().execute("INSERT INTO Permissions VALUES (8, 'CAT_SHOW_HIDDEN_MATERIALS')");
        JsonNode teacher = call("POST", "/reference/docids/" + location() + "/appprimarykeys/user/" + UniversalDiscoveryTestCatalog.TEACHER_GUID,
            keys, 200).get("results");
        assertEquals("SUCCESS", teacher.get("10").get("status").getTextValue());
    }

    /** The site's Lanvalix Shelf, named by its shelf site ID; a patron is named to the shelf, a guest is not. */
    public void testLanvalixShelfURL() throws Exception {
        assertEquals("no shelf", "InvalidLocation", call("GET", "/lanvalixShelfURL/" + PATRON_GUID + "/" + location(), null, 500)
            .get("errorCode").getTextValue());
        catalog.db.createStatement().execute("UPDATE ConfigSite SET LanvalixShelfID = '101' WHERE SiteID = 1");
        String[] patron = catalog.call("GET", "/ud/v11/lanvalixShelfURL/" + PATRON_GUID + "/" + location() + "?token=ud", null, null);
        assertEquals("https://wbb00101.lanvalixshelf.com/gotoshelf?site=101&userguid=" + PATRON_GUID, patron[1]);
        String[] guest = catalog.call("GET", "/ud/v11/lanvalixShelfURL/guest/" + location() + "?token=ud", null, null);
        assertEquals("https://wbb00101.lanvalixshelf.com/gotoshelf?site=101", guest[1]);
    }

    /** A third-party app is launched through AASP, which hands back where the app takes the user in. */
    public void testThirdPartyLaunch() throws Exception {
        String app = ThirdPartyVendorSpecs.Vendor.getBiblionasiumAppID();
        String path = "/locations/" + location() + "/users/" + PATRON_GUID + "/apps/";
        assertEquals("AASP can't be reached", "InvalidParameter", call("GET", path + app + "/launchurl", null, 500).get("errorCode").getTextValue());
        TestUniversalDiscovery vendors = TestUniversalDiscovery.getInstance();
        vendors.addVendorResponse(app, "http://vendor.example/launch");
        vendors.add(Long.valueOf(1), catalog.db);
        String[] launched = catalog.call("GET", "/ud/v11" + path + app + "/launchurl?token=ud", null, null);
        assertEquals("http://vendor.example/launch", launched[1]);
        assertEquals("another app", "InvalidParameter", call("GET", path + "other-app/launchurl", null, 500).get("errorCode").getTextValue());
        assertEquals("InvalidUser", call("GET", "/locations/" + location() + "/users/nobody/apps/" + app + "/launchurl", null, 500)
            .get("errorCode").getTextValue());
    }

    /** A title's MARC record, what the site holds of it (unless the caller's cached version is current), and the site's digital titles. */
    public void testMarcSiteDetailsAndBrowse() throws Exception {
        catalog.db.createStatement().execute("INSERT INTO Copy (CopyID, SiteID, BibID, Status, CopyBarcode, CallNumber) VALUES"
            + " (1, 1, 10, 0, 'T 1', 'E SEU'), (2, 2, 10, 0, 'T 2', 'E SEU')");
        JsonNode marc = call("POST", "/marc?locationID=" + location(), "{\"documentList\":[\"" + GREEN_EGGS + "\",\"nosuchtitle\"]}", 200);
        BibMarc record = new BibMarc();
        assertEquals(BibMarc.INIT_OK, record.initialize(marc.get("providerResultVOs").get(0).get("marcData").getBinaryValue()));
        assertEquals("Green Eggs and Ham", record.getTitle());
        assertEquals("nosuchtitle", marc.get("exceptionList").get(0).getTextValue());

        String documents = "{\"documentList\":[\"" + GREEN_EGGS + "\"],\"cacheVersionList_v5\":[null]}";
        JsonNode details = call("POST", "/siteMarc/" + PATRON_GUID + "/" + location(), documents, 200).get("providerSiteDetailsVOs").get(0);
        assertEquals("E SEU", details.get("bestCallNumber").getTextValue());
        assertEquals("Humor", details.get("subjects").get(0).getTextValue());
        assertEquals(2, details.get("siteNames").size());
        assertEquals("BOOK", details.get("materialType").getTextValue());
        long version = details.get("cacheVersion_v5").getLongValue();
        JsonNode cached = call("POST", "/siteMarc/" + PATRON_GUID + "/" + location(),
            "{\"documentList\":[\"" + GREEN_EGGS + "\"],\"cacheVersionList_v5\":[" + version + "]}", 200).get("providerSiteDetailsVOs").get(0);
        assertTrue("the caller's version is current", cached.get("unmodified_v5").getBooleanValue());
        assertEquals(0, cached.get("subjects").size());

        JsonNode browse = call("POST", "/browse/guest/" + location(), null, 200);
        assertEquals("the site's one e-book", 1, browse.get("browseResults").size());
        assertEquals(EBOOK, browse.get("browseResults").get(0).get("documentID").getTextValue());
        assertEquals("EBOOK", browse.get("browseResults").get(0).get("classifiers").get(0).getTextValue());
        long browseVersion = browse.get("cacheVersion").getLongValue();
        JsonNode unchanged = call("POST", "/browse/guest/" + location() + "?cacheVersion=" + browseVersion, null, 200);
        assertTrue(unchanged.get("unModified").getBooleanValue());
        assertEquals(0, unchanged.get("browseResults").size());
    }

    /** Titles named by their app primary key (BibID), document ID, Lanvalix Shelf KTS ID or ISBN. */
    public void testReferences() throws Exception {
        catalog.db.createStatement().execute("UPDATE BibMaster SET ShelfKtsid = 9874 WHERE BibID = 12");
        catalog.db.createStatement().execute("INSERT INTO Copy (CopyID, SiteID, BibID, Status, CopyBarcode) VALUES (1, 1, 10, 0, 'T 1')");
        JsonNode keys = call("POST", "/reference/docids/" + location() + "/appprimarykeys", "{\"documentList\":[\"11\",\"99\",\"x\"]}", 200);
        assertEquals(DR_NO, keys.get("validList").get(0).get("documentID").getTextValue());
        assertEquals(2, keys.get("exceptionList").size());
        JsonNode ids = call("POST", "/reference/appprimarykeys/" + location() + "/documentids", "{\"documentList\":[\"" + DR_NO + "\"]}", 200);
        assertEquals("11", ids.get("validList").get(0).get("appPrimaryKey").getTextValue());

        assertEquals(EBOOK, catalog.call("GET", "/ud/v11/reference/docid/" + location() + "/9874?token=ud", null, null)[1]);
        assertEquals("InvalidKTSID", call("GET", "/reference/docid/" + location() + "/1234", null, 500).get("errorCode").getTextValue());
        assertEquals("InvalidKTSID", call("GET", "/reference/docid/" + location() + "/notanumber", null, 500).get("errorCode").getTextValue());

        JsonNode isbns = call("POST", "/locations/" + location() + "/users/guest/isbns", "{\"idList\":[\"978-0-394-80016-5\",\"123\"]}", 200)
            .get("udIdListVOs");
        assertEquals("10", isbns.get(0).get("appPrimaryKey").getTextValue());
        assertTrue(isbns.get(0).get("hasAvailCopies").getBooleanValue());
        assertTrue(isbns.get(1).get("notFoundAtProvider").getBooleanValue());
    }

    /** A copy checked out and not yet due is renewed for its loan period again; an overdue one is not. */
    public void testRenewals() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        PreparedStatement stmt = catalog.db.prepareStatement("INSERT INTO Copy (CopyID, SiteID, BibID, Status, CopyBarcode, PatronID,"
            + " DateOut, DateDue) VALUES (?, 1, ?, 100, ?, 1000, ?, ?)");
        Object[][] copies = {{5L, 10L, "T 5", now - 2 * day, now + 12 * day}, {6L, 11L, "T 6", now - 20 * day, now - 6 * day}};
        for (Object[] copy : copies) {
            stmt.setLong(1, (Long) copy[0]);
            stmt.setLong(2, (Long) copy[1]);
            stmt.setString(3, (String) copy[2]);
            stmt.setTimestamp(4, new Timestamp((Long) copy[3]));
            stmt.setTimestamp(5, new Timestamp((Long) copy[4]));
            stmt.executeUpdate();
        }
        JsonNode checkouts = call("GET", "/bookbag/checkouts/" + PATRON_GUID + "/" + location(), null, 200).get("checkoutsList");
        assertEquals(2, checkouts.size());
        assertEquals("Dr. No", checkouts.get(0).get("title").getTextValue());
        assertTrue(checkouts.get(0).get("overdue").getBooleanValue());
        assertEquals("9780394800165", checkouts.get(1).get("isbns").get(0).getTextValue());

        JsonNode renewed = call("POST", "/bookbag/renewals/" + PATRON_GUID + "/" + location() + "/5", null, 200);
        assertEquals("\"Green Eggs and Ham\" was renewed.", renewed.get("message").getTextValue());
        ResultSet rs = catalog.db.createStatement().executeQuery("SELECT DateDue, RenewalCount FROM Copy WHERE CopyID = 5");
        rs.next();
        assertEquals("14 days from today", (double) (now + 14 * day), (double) rs.getTimestamp(1).getTime(), 60000.0);
        assertEquals(1, rs.getInt(2));

        JsonNode refused = call("POST", "/bookbag/renewals/" + PATRON_GUID + "/" + location() + "/6", null, 500);
        assertEquals("RenewFailed", refused.get("errorCode").getTextValue());
        assertEquals("Sorry, we are unable to renew \"Dr. No\".", refused.get("message").getTextValue());
    }
}
