package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordSpecs;

import junit.framework.TestCase;

public class ScratchMarcTest extends TestCase {
    public void testMarc() throws Exception {
        StartedServer server = new StartedServer(StartedServer.EXAMPLE_SEED);
        try {
            java.sql.Connection c = server.db();
            c.createStatement().execute("INSERT INTO BibLibrary (BibID) VALUES (7), (8)");
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS LexileBibMasterJoin (LexileID BIGINT, BibID BIGINT)");
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS LexileExpiredSiteJoin (SiteID BIGINT, BibID BIGINT, LexileCode VARCHAR(4), LexileLevel INT)");
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS FountasExpiredSiteJoin (SiteID BIGINT, BibID BIGINT, FountasLevelSortable INT)");
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS FountasBibMasterJoin (FountasID BIGINT, BibID BIGINT)");
            c.close();
            MarcKeyword keyword = MarcKeywordSpecs.createInstance();
            keyword.index(Long.valueOf(7));
            keyword.index(Long.valueOf(8));
            System.out.println("NUMDOCS " + keyword.getNumDocs());
            System.out.println("FOUND " + keyword.doSearchDirectlyToLucene_FOR_TEST_ONLY("TITLE", "galaxy").getPrimaryKeys());
            System.out.println("FOUND " + keyword.doSearchDirectlyToLucene_FOR_TEST_ONLY("ANY", "web").getPrimaryKeys());
        } finally {
            server.stop();
        }
    }
}
