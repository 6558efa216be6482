package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.TitleDetailFacadeBean;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * System-control search (/sysctrl/search): the bib whose 035 holds the number under a configured
 * prefix comes back as MARC with an 852 for each available copy; any other number gives the
 * "Invalid record" placeholder.
 */
public class SystemCtrlSearchServiceTest extends TestCase {

    private Connection db;
    private ServerFixture server;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("sysctrl", "district");
        db = server.db;
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE BibMaster (BibID BIGINT, MarcData CLOB)");
        stmt.execute("CREATE TABLE BibHeadings (BibID BIGINT, CollectionType INT, SearchKey VARCHAR(400), TagNumber INT)");
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT, SiteName VARCHAR(50))");
        stmt.execute("CREATE TABLE Copy (BibID BIGINT, SiteID BIGINT, Status BIGINT, HideFromPatron BOOLEAN, CallNumber VARCHAR(50), CopyBarcode VARCHAR(50))");
        stmt.execute("INSERT INTO ConfigSite VALUES (1, 'North High')");
        stmt.execute("INSERT INTO Copy VALUES (7, 1, 0, FALSE, 'FIC ADA', 'T100'), (7, 1, 1, FALSE, 'FIC ADA', 'T101'), (7, 1, 0, TRUE, '', 'T102')");
        // the rows BibMaster writes for 035s: every number as it stands, configured ones also without prefix
        stmt.execute("INSERT INTO BibHeadings VALUES (7, 0, '(OCoLC) 00045678', 35), (7, 0, '00045678', 35), (8, 0, '(OCmLC) 00056789', 35)");
        stmt.close();
        BibMarc marc = new BibMarc();
        marc.build008Tag();
        marc.addTag(BibMarc.createNewSubFieldTag(245, '0', ' ', 'a', "The hitchhiker's guide"));
        PreparedStatement insert = db.prepareStatement("INSERT INTO BibMaster VALUES (7, ?)");
        insert.setString(1, marc.toString());
        insert.execute();
        insert.close();
        RestWebApp.bind(KeywordSearchFacadeBean.class, new KeywordSearchFacadeBean());
        RestWebApp.bind(TitleDetailFacadeBean.class, new TitleDetailFacadeBean());
        webApp = new RestWebApp(server.baseDir, SystemCtrlSearchService.class.getName(), "");
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        server.close();
    }

    private BibMarc search(String ctrlnum) throws Exception {
        InputStream in = new URL(webApp.url("/sysctrl/search?ctrlnum=" + ctrlnum)).openStream();
        try {
            BibMarc marc = new BibMarc();
            assertEquals(BibMarc.INIT_OK, marc.initialize(IOUtils.toByteArray(in)));
            return marc;
        } finally {
            in.close();
        }
    }

    public void testSearchReturnsRecordWithAvailableCopies() throws Exception {
        BibMarc marc = search("45678");
        assertEquals("The hitchhiker's guide", marc.getTitle());
        assertEquals("only the available copy that patrons see", 1, marc.getAllTags(852).size());
        assertEquals("The hitchhiker's guide", search("(OCoLC)00045678").getTitle());
    }

    public void testUnknownOrUnconfiguredNumberGivesPlaceholder() throws Exception {
        assertEquals("Invalid record", search("45679").getTitle());
        assertEquals("not under a configured prefix", "Invalid record", search("56789").getTitle());
        assertEquals(0, search("56789").getAllTags(852).size());
    }
}
