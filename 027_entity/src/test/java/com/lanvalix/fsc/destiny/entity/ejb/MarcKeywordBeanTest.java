package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The MARC keyword index: the bean builds a bib's document from its MARC and writes it to the
 * server's Lucene service, where a keyword finds it; a deleted bib is gone from the index.
 */
public class MarcKeywordBeanTest extends LuceneEntityTestCase {

    protected String indexName() {
        return MarcKeywordSpecs.makeIndexName();
    }

    protected String[] rows() {
        return new String[] {
            "INSERT INTO BibMaster (bibID, bibType, collectionType, lanvalixEbook, shelfBib, resoldShelfBib, resoldMaterialType,"
                + " modifiedBySync, udLanvalixEbook, udNonLanvalixEbook, legacyTextbookCover)"
                + " VALUES (7, 0, 0, FALSE, FALSE, FALSE, 0, FALSE, FALSE, FALSE, FALSE)",
            "INSERT INTO BibLibrary (bibID, isBrief, temporary, reconMiss, interestGradeLevelFromSortable,"
                + " interestGradeLevelToSortable, descriptiveCatForm) VALUES (7, FALSE, FALSE, FALSE, 0, 0, 0)",
            // the server's join tables of bibs and reading-level data, none of them an entity
            "CREATE TABLE LexileBibMasterJoin (lexileID BIGINT, bibID BIGINT)",
            "CREATE TABLE FountasBibMasterJoin (fountasID BIGINT, bibID BIGINT)",
            "CREATE TABLE LexileExpiredSiteJoin (siteID BIGINT, bibID BIGINT, lexileCode VARCHAR(10), lexileLevel INT)",
            "CREATE TABLE FountasExpiredSiteJoin (siteID BIGINT, bibID BIGINT, fountasLevelSortable INT)" };
    }

    public void testABibIsIndexedFromItsMarcAndFoundByKeyword() throws Exception {
        BibMarc marc = BibMarc.buildMarc("The hitchhiker's guide to the galaxy", "Adams, Douglas", "Science fiction", null, 0,
            "1979", "Pan", null, null, false, null, "FIC ADA", null);
        MarcKeywordBean bean = new MarcKeywordBean();
        bean.ejbCreate();
        bean.updateDocument(Long.valueOf(7), marc, 0, 0);
        bean.updateDocument(Long.valueOf(7), marc, 0, 0);
        assertEquals("a bib has one document", 1, bean.getNumDocs());

        assertEquals(Long.valueOf(7), bean.doSearchDirectlyToLucene_FOR_TEST_ONLY("galaxy", "TITLE").getPrimaryKeys().get(0));
        assertEquals(Long.valueOf(7), bean.doSearchDirectlyToLucene_FOR_TEST_ONLY("adams", "AUTHOR").getPrimaryKeys().get(0));
        assertEquals(0, bean.doSearchDirectlyToLucene_FOR_TEST_ONLY("adams", "TITLE").getPrimaryKeys().size());

        assertEquals(1, bean.deleteDocument(Long.valueOf(7)));
        assertEquals(0, documents());
        bean.remove();
    }

    public void testIndexingABibLeavesNoStatementOpen() throws Exception {
        BibMarc marc = BibMarc.buildMarc("A field guide to birds", "Peterson, Roger", "Birds", null, 0,
            "1980", "Houghton", null, null, false, null, "598 PET", null);
        final Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        final List<Statement> statements = new ArrayList<Statement>();
        // the beans' JDBC reads go through this connection, which keeps the statements it hands out
        Connection counting = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        Object result = method.invoke(conn, args);
                        if (result instanceof Statement) {
                            statements.add((Statement) result);
                        }
                        return result;
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                }
            });
        PooledConnection.setCachedConnectionForTestingPurposes(counting);
        try {
            MarcKeywordBean bean = new MarcKeywordBean();
            bean.ejbCreate();
            bean.updateDocument(Long.valueOf(7), marc, 0, 0);
            bean.remove();
            assertFalse(statements.isEmpty());
            for (Statement stmt : statements) {
                assertTrue("statement left open", stmt.isClosed());
            }
        } finally {
            conn.close();
        }
    }
}
