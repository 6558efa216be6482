package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;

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
}
