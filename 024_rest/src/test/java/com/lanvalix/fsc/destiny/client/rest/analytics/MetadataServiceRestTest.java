package com.lanvalix.fsc.destiny.client.rest.analytics;

import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.client.rest.RestWebApp;
import com.lanvalix.fsc.destiny.client.rest.ServerFixture;
import com.lanvalix.fsc.destiny.client.rest.exceptionmappers.ApplicationExceptionMapper;
import com.lanvalix.fsc.destiny.session.analytics.ssm.ejb.LogiMetadataSessionBean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * Data analytics metadata (/analytics/ssm/metadata) for a caller on this machine: the sites and
 * asset templates, limited on request, with the textbook templates in a folder of their own; the
 * answer is cached for a while.
 */
public class MetadataServiceRestTest extends TestCase {

    private Connection db;
    private ServerFixture server;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("analytics", "district");
        db = server.db;
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT, SiteName VARCHAR(50))");
        stmt.execute("CREATE TABLE AssetTemplate (AssetTemplateID BIGINT, Name VARCHAR(50), NameSortKey VARCHAR(50), ParentID BIGINT)");
        stmt.execute("CREATE TABLE AssetTemplateGroupJoin (AssetTemplateGroupID BIGINT, AssetTemplateID BIGINT)");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, 'North High'), (2, 'South Elementary')");
        stmt.execute("INSERT INTO AssetTemplate VALUES (10, 'Laptops', 'laptops', NULL), (20, 'Textbooks', 'textbooks', NULL),"
            + " (21, 'Math', 'math', 20), (22, 'Algebra', 'algebra', 21)");
        stmt.execute("INSERT INTO AssetTemplateGroupJoin VALUES (5, 10)");
        stmt.close();
        RestWebApp.bind(LogiMetadataSessionBean.class, new LogiMetadataSessionBean());
        webApp = new RestWebApp(server.baseDir, MetadataService.class.getName(), ApplicationExceptionMapper.class.getName());
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        System.getProperties().remove(URLHelperBase.JBOSS_SERVER_HOME_DIR_PROPERTY);
        server.close();
    }

    private HttpURLConnection request(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url("/analytics/ssm/metadata" + query)).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        return conn;
    }

    private String metadata(String query) throws Exception {
        HttpURLConnection conn = request(query);
        assertEquals(200, conn.getResponseCode());
        return IOUtils.toString(conn.getInputStream(), "UTF-8");
    }

    public void testConsortiumNeedsAKnownContext() throws Exception {
        // a consortium keeps each district's indexes under the server's home
        System.setProperty(URLHelperBase.JBOSS_SERVER_HOME_DIR_PROPERTY, server.baseDir.getAbsolutePath());
        ContextManager consortium = ContextManagerImpl.createContextManager_TEST_ONLY(true);
        consortium.getOrCreateDistrictContext("east");
        ContextManager.setContextManager_TEST_ONLY(consortium);
        assertEquals(400, request("").getResponseCode());
        assertEquals(404, request("?contextName=west").getResponseCode());
        assertTrue(metadata("?contextName=east").contains("North High"));
    }

    public void testMetadata() throws Exception {
        String all = metadata("?showTextbooksTemplate=1");
        assertTrue(all, all.contains("name=\"North High\"") && all.contains("name=\"South Elementary\""));
        String textbooks = all.substring(all.indexOf("<folder name=\"Textbooks\""));
        assertTrue(textbooks, textbooks.contains("Algebra") && !textbooks.contains("Laptops"));

        String limited = metadata("?limitToSiteID=2&limitToAssetTemplateGroupID=5");
        assertFalse(limited, limited.contains("North High") || limited.contains("Algebra") || limited.contains("<folder name=\"Textbooks\""));
        assertTrue(limited, limited.contains("Laptops"));
    }

    public void testTextbookFolderOfAGroupWithoutTheTextbookRoot() throws Exception {
        db.createStatement().execute("INSERT INTO AssetTemplateGroupJoin VALUES (6, 22)");
        String limited = metadata("?showTextbooksTemplate=1&limitToAssetTemplateGroupID=6");
        String textbooks = limited.substring(limited.indexOf("<folder name=\"Textbooks\""));
        assertTrue("Algebra is under Math under Textbooks: " + limited, textbooks.contains("Algebra"));
    }

    public void testAnswerIsCached() throws Exception {
        metadata("?limitToSiteID=1");
        db.createStatement().execute("UPDATE ConfigSite SET SiteName = 'Renamed' WHERE SiteID = 1");
        assertTrue(metadata("?limitToSiteID=1").contains("North High"));
        System.setProperty(MetadataService.DA_CACHE_METADATA_DURATION_MILLIS_KEY, "-1");
        try {
            assertTrue(metadata("?limitToSiteID=1").contains("Renamed"));
        } finally {
            System.getProperties().remove(MetadataService.DA_CACHE_METADATA_DURATION_MILLIS_KEY);
        }
    }
}
