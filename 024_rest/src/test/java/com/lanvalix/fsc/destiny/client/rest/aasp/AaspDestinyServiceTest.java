package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.EntityTables;
import com.lanvalix.fsc.destiny.client.rest.RestWebApp;
import com.lanvalix.fsc.destiny.client.rest.ServerFixture;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.RoleSpecs;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoValue;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import javax.xml.bind.JAXB;

import junit.framework.TestCase;

/**
 * AASP lists the district's sites (/destiny/v1/sites/list) when it registers subscriptions: each
 * library site that is no media site, with its GUID, location ID, shelf ID, Biblionasium subscription
 * and whether guests may search it; only on a token that AASP calls valid for the district's
 * registration.
 */
public class AaspDestinyServiceTest extends TestCase {

    private ServerFixture server;
    private EntityTables entities;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("aaspdestiny", "district");
        entities = new EntityTables(server, "aaspdestiny", ConfigSite.class, Role.class);
        Statement stmt = server.db.createStatement();
        stmt.execute("INSERT INTO ConfigSite (SiteID, GUID, SiteName, SiteSortKey, CustomerNumber, LibrarySite, SiteTypeID, LanvalixShelfID,"
            + " UseBiblionasium) VALUES (1, 'guid-1', 'North', 'NORTH', 'C1', TRUE, 1, '202', TRUE),"
            + " (2, 'guid-2', 'Media Center', 'MEDIA', 'C2', TRUE, 4, NULL, FALSE), (3, 'guid-3', 'South', 'SOUTH', 'C3', TRUE, 1, NULL, FALSE)");
        PreparedStatement guest = server.db.prepareStatement("INSERT INTO Role (RoleID, SiteID, RoleName, SortableRoleName) VALUES (?, ?, 'Guest', ?)");
        for (long site = 1; site <= 3; site++) {
            guest.setLong(1, 10 + site);
            guest.setLong(2, site);
            guest.setString(3, StringHelper.makeSortKey("Guest", RoleSpecs.MAX_ROLENAME_SORTABLE_LENGTH));
            guest.executeUpdate();
        }
        guest.close();
        stmt.execute("CREATE TABLE Permissions (RoleID BIGINT, Permission VARCHAR(100))");
        stmt.execute("INSERT INTO Permissions VALUES (11, 'CAT_UD_SEARCH')");
        stmt.close();
        RegistrationInfo registration = new RegistrationInfo();
        registration.setAppId("district-app");
        AaspHelperSpecs.setRegistration_TestOnly("district", registration);
        AaspClientFactory.setMockOAuth2Interface(new Oauth2ServiceInterface() {
            public TokenState getAccessTokenState(String appId, String token) {
                return new TokenState("district-app".equals(appId) && "good".equals(token) ? "valid" : "invalid");
            }
        });
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        webApp = new RestWebApp(server.baseDir, AaspDestinyService.class.getName(), "");
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        AaspClientFactory.reset();
        entities.close();
        server.close();
    }

    private HttpURLConnection sites(String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url("/destiny/v1/sites/list?token=" + token)).openConnection();
        conn.setRequestProperty("Accept", "application/xml");
        return conn;
    }

    public void testSiteList() throws Exception {
        List<DestinySiteInfoValue> sites = JAXB.unmarshal(sites("good").getInputStream(), DestinySiteInfoVO.class).getDestinySiteInfoList();
        assertEquals("the library sites, no media site", 2, sites.size());
        DestinySiteInfoValue north = sites.get(0);
        assertEquals("North", north.getDisplayableSiteName());
        assertEquals("C1", north.getSiteCustomerNumber());
        assertEquals("guid-1", north.getSiteGuid());
        assertEquals("context:district|site:guid-1", north.getLocationId());
        assertEquals("202", north.getShelfSiteId());
        assertEquals("biblionasium", north.getSubscriptionList());
        assertEquals(Boolean.TRUE, north.getGuestAccess());
        assertEquals("South", sites.get(1).getDisplayableSiteName());
        assertEquals("its guests may not search", Boolean.FALSE, sites.get(1).getGuestAccess());

        assertEquals("no list on a token AASP doesn't accept", 204, sites("bad").getResponseCode());
    }
}
