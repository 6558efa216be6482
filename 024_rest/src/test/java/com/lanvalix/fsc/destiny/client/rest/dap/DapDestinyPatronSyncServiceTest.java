package com.lanvalix.fsc.destiny.client.rest.dap;

import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.PATRON_GUID;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.SITE_GUID;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.TEACHER_GUID;

import com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DapApiFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiRosterEntryVO;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * DAP's patron sync (/dap/v1/sync/destiny/{site}/patron) over HTTP: a site's patron as DAP syncs it,
 * only on a token that AASP calls valid from the DAP app, and only while the sync is not switched off.
 */
public class DapDestinyPatronSyncServiceTest extends TestCase {

    private UniversalDiscoveryTestCatalog catalog;

    public static Test suite() {
        return UniversalDiscoveryTestCatalog.suite(DapDestinyPatronSyncServiceTest.class);
    }

    @Override
    protected void setUp() throws Exception {
        catalog = UniversalDiscoveryTestCatalog.started();
    }

    @Override
    protected void tearDown() throws Exception {
        System.clearProperty("DISABLE_DAP_SYNC_SERVICE_API");
    }

    private String[] get(String path) throws Exception {
        return catalog.call("GET", "/dap/v1/sync/destiny/" + path, null, null);
    }

    public void testGetPatron() throws Exception {
        String[] response = get(SITE_GUID + "/patron/" + TEACHER_GUID + "?accessToken=dap");
        assertEquals(response[1], "200", response[0]);
        JsonNode teacher = new ObjectMapper().readTree(response[1]);
        assertEquals("Tom", teacher.get("firstName").getTextValue());
        assertEquals("tom", teacher.get("username").getTextValue());
        assertEquals("P1001", teacher.get("patronBarcode").getTextValue());
        assertEquals("Teacher", teacher.get("patronType").getTextValue());
        assertEquals("the role's name", "Shelf Admin", teacher.get("accessLevel").getTextValue());
        assertTrue("manages reading paths", teacher.get("instructor").getBooleanValue());
        assertTrue("the role may administer the shelf", teacher.get("shelfAdmin").getBooleanValue());

        JsonNode student = new ObjectMapper().readTree(get(SITE_GUID + "/patron/" + PATRON_GUID + "?accessToken=dap")[1]);
        assertFalse(student.get("instructor").getBooleanValue());
        assertFalse(student.get("shelfAdmin").getBooleanValue());
        assertEquals("Patron", student.get("accessLevel").getTextValue());

        // the roster lists each patron with the checksum of what DAP syncs of them
        List<DapApiRosterEntryVO> roster = new DapApiFacadeBean().getPatronList(SITE_GUID);
        assertEquals(2, roster.size());
        assertEquals(PATRON_GUID, roster.get(0).getPatronGuid());
        assertEquals(student.get("checksum").getTextValue(), roster.get(0).getChecksum());
        assertEquals(teacher.get("checksum").getTextValue(), roster.get(1).getChecksum());
        assertFalse(roster.get(0).getChecksum().equals(roster.get(1).getChecksum()));
        catalog.db.createStatement().execute("UPDATE Patron SET LastName = 'Browne' WHERE PatronID = 1001");
        assertFalse("a change is synced again", teacher.get("checksum").getTextValue().equals(new DapApiFacadeBean().getPatronList(SITE_GUID).get(1).getChecksum()));
        catalog.db.createStatement().execute("UPDATE Users SET LoginID = NULL WHERE UserID = 100");
        assertEquals("who can't sign in is not synced", 1, new DapApiFacadeBean().getPatronList(SITE_GUID).size());
    }

    public void testRefusals() throws Exception {
        assertEquals("a token from another app", "403", get(SITE_GUID + "/patron/" + PATRON_GUID + "?accessToken=ud")[0]);
        assertEquals("no token", "403", get(SITE_GUID + "/patron/" + PATRON_GUID)[0]);
        String[] unknown = get(SITE_GUID + "/patron/nosuchpatron?accessToken=dap");
        assertEquals("404", unknown[0]);
        assertTrue(unknown[1], unknown[1].contains("Invalid User"));
        assertTrue(get("00000000-0000-0000-0000-000000000009/patron/" + PATRON_GUID + "?accessToken=dap")[1].contains("Site not found"));
        assertTrue("a patron of another site", get(SITE_GUID + "/patron/nosuch?accessToken=dap")[0].equals("404"));
        assertTrue("not an instructor", get(SITE_GUID + "/patron/" + PATRON_GUID + "?accessToken=dap&teacher=true")[1].contains("User not found"));
        assertEquals("a malformed site", "404", get("not-a-guid/patron?accessToken=dap")[0]);

        System.setProperty("DISABLE_DAP_SYNC_SERVICE_API", "true");
        // switched off: refused before the token or the site is looked at, an error like any other to DAP
        String[] off = get(SITE_GUID + "/patron/" + PATRON_GUID + "?accessToken=dap");
        assertEquals("500", off[0]);
        assertFalse(off[1], off[1].contains("Tom"));
        assertEquals("500", get("not-a-guid/patron?accessToken=ud")[0]);
    }
}
