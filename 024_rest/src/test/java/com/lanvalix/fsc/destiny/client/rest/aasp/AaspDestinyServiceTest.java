package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fsc.destiny.entity.ejb3.RoleSpecs;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoValue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import javax.xml.bind.JAXB;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * AASP lists the district's sites (/destiny/v1/sites/list) when it registers subscriptions: each
 * library site that is no media site, with its GUID, location ID, shelf ID, Biblionasium subscription
 * and whether guests may search it; only on a token that AASP calls valid for the district's
 * registration. On the server as it starts, on the example seed, with the AASP server's tokens in the
 * token file that its setting AASP_TOKEN_FILE names; the server loads the registration by itself.
 */
public class AaspDestinyServiceTest extends TestCase {

    private StartedServer server;

    @Override
    protected void setUp() throws Exception {
        server = new StartedServer(StartedServer.EXAMPLE_SEED, "AASP_TOKEN_FILE=fsc/bin/test-tokens.properties",
            "JOBLETS_NEXT_RUNTIME_DELAY_MILLIS=200");
        FileUtils.writeStringToFile(new File(server.home(), "fsc/bin/test-tokens.properties"),
            "token.good=district-app,aasp,2099-12-31T23:59:59Z\ntoken.old=district-app,aasp,2020-01-01T00:00:00Z\n", "UTF-8");
        Connection db = server.db();
        Statement stmt = db.createStatement();
        stmt.execute("INSERT INTO ConfigSite (SiteID, GUID, SiteName, SiteShortName, CustomerNumber, LibrarySite, SiteTypeID)"
            + " VALUES (3, 'site-guid-media', 'Media Center', 'MC', '0012345', TRUE, 4)");
        stmt.execute("UPDATE ConfigSite SET LanvalixShelfID = '202', UseBiblionasium = TRUE WHERE SiteID = 1");
        stmt.execute("INSERT INTO Permissions (RoleID, Permission) VALUES (1, 'CAT_UD_SEARCH')");
        stmt.close();
        // North High's Guest role as the roles are found by name
        PreparedStatement guest = db.prepareStatement("UPDATE Role SET SortableRoleName = ? WHERE RoleID = 1");
        guest.setString(1, StringHelper.makeSortKey("Guest", RoleSpecs.MAX_ROLENAME_SORTABLE_LENGTH));
        guest.executeUpdate();
        guest.close();
        db.close();
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop();
    }

    private HttpURLConnection sites(String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest/destiny/v1/sites/list?token=" + token)).openConnection();
        conn.setRequestProperty("Accept", "application/xml");
        return conn;
    }

    public void testSiteList() throws Exception {
        // the job service loads the registration soon after the start
        for (int i = 0; i < 100 && sites("good").getResponseCode() != HttpURLConnection.HTTP_OK; i++) {
            Thread.sleep(100);
        }
        List<DestinySiteInfoValue> sites = JAXB.unmarshal(sites("good").getInputStream(), DestinySiteInfoVO.class).getDestinySiteInfoList();
        assertEquals("the library sites, no media site", 2, sites.size());
        DestinySiteInfoValue north = sites.get(0);
        assertEquals("North High", north.getDisplayableSiteName());
        assertEquals("0012345", north.getSiteCustomerNumber());
        assertEquals("site-guid-north", north.getSiteGuid());
        assertEquals("context:district|site:site-guid-north", north.getLocationId());
        assertEquals("202", north.getShelfSiteId());
        assertEquals("biblionasium", north.getSubscriptionList());
        assertEquals(Boolean.TRUE, north.getGuestAccess());
        assertEquals("South Elementary", sites.get(1).getDisplayableSiteName());
        assertEquals("its guests may not search", Boolean.FALSE, sites.get(1).getGuestAccess());

        assertEquals("no list on a token the file doesn't list", 204, sites("bad").getResponseCode());
        assertEquals("nor on one past its expiry", 204, sites("old").getResponseCode());
    }
}
