package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.EntityModel;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronHelperSessionBean;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3UtilBean;

import java.util.Map;

/**
 * The patron keyword index: the bean builds one document per site of a patron from the entity model
 * and writes it to the server's Lucene service; searches go through the bean too.
 */
public class PatronKeywordBeanTest extends LuceneEntityTestCase {

    protected String indexName() {
        return PatronKeywordSpecs.makeIndexName();
    }

    protected String[] rows() {
        return new String[] {
            "INSERT INTO Patron (patronID, firstName, lastName, nickname) VALUES (5, 'Ann', 'Smithers', 'Annie')",
            "INSERT INTO SitePatron (siteID, patronID, userField1, status, teacher,"
                + " acceptableUsePolicyOnFile, lanvalixEbookBookingNotification, preferredSite)"
                + " VALUES (1, 5, 'Chess club', 0, FALSE, FALSE, FALSE, TRUE), (2, 5, 'Choir', 0, FALSE, FALSE, FALSE, FALSE)" };
    }

    protected void setUp() throws Exception {
        super.setUp();
        EntityModel.bindBean(PatronHelperSessionBean.class, new PatronHelperSessionBean());
        EntityModel.bindBean(EJB3UtilBean.class, new EJB3UtilBean());
    }

    public void testAPatronIsIndexedPerSiteAndFoundByKeyword() throws Exception {
        PatronKeywordBean bean = new PatronKeywordBean();
        bean.ejbCreate();
        bean.index(Long.valueOf(5));
        assertEquals(2, documents());

        Map<Long, Float> found = bean.searchDocuments(null, "smithers");
        assertEquals(1, found.size());
        assertTrue(found.containsKey(Long.valueOf(5)));
        assertEquals("a site's own keywords", 1, bean.searchDocuments(Long.valueOf(2), "choir").size());
        assertEquals(0, bean.searchDocuments(Long.valueOf(1), "choir").size());

        assertEquals(1, bean.deleteDocumentsBySite(Long.valueOf(1)));
        assertEquals(1, documents());
        bean.ejbRemove();
    }
}
