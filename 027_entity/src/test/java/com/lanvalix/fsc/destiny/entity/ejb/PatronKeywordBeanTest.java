package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.entity.ejb3.EntityModel;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronHelperSessionBean;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3UtilBean;
import com.lanvalix.fsc.lucenehelper.LuceneService;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * The patron keyword index: the bean builds one document per site of a patron from the entity model
 * (H2) and writes it to the server's Lucene service, registered as Destiny:service=Lucene on the
 * server's MBean server; searches go through the bean too.
 */
public class PatronKeywordBeanTest extends TestCase {

    private static final String[] NAME = { String.class.getName() };

    private File resources;
    private MBeanServer server;
    private ObjectName name;
    private EntityManagerFactory factory;
    private EntityManager entityManager;

    protected void setUp() throws Exception {
        resources = Files.createTempDirectory("districtResources").toFile();
        System.setProperty(URLHelperBase.PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE, resources.getPath());
        DefaultDistrictContextManager.useAsContextManager();
        System.setProperty("INSIDE_JBOSS", "true");
        server = MBeanServerFactory.createMBeanServer("jboss");
        name = new ObjectName("Destiny:service=Lucene");
        server.registerMBean(new LuceneService(new String[] { PatronKeywordSpecs.makeIndexName() }, new String[0]), name);
        server.invoke(name, "jbossInternalLifecycle", new Object[] { "create" }, NAME);
        server.invoke(name, "jbossInternalLifecycle", new Object[] { "start" }, NAME);

        factory = EntityModel.build(getName());
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        try {
            conn.createStatement().execute("INSERT INTO Patron (patronID, firstName, lastName, nickname) VALUES (5, 'Ann', 'Smithers', 'Annie')");
            conn.createStatement().execute("INSERT INTO SitePatron (siteID, patronID, userField1, status, teacher,"
                + " acceptableUsePolicyOnFile, lanvalixEbookBookingNotification, preferredSite)"
                + " VALUES (1, 5, 'Chess club', 0, FALSE, FALSE, FALSE, TRUE), (2, 5, 'Choir', 0, FALSE, FALSE, FALSE, FALSE)");
        } finally {
            conn.close();
        }
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
        EntityModel.bindBean(PatronHelperSessionBean.class, new PatronHelperSessionBean());
        EntityModel.bindBean(EJB3UtilBean.class, new EJB3UtilBean());
    }

    protected void tearDown() throws Exception {
        EntityModel.unbind();
        entityManager.close();
        factory.close();
        server.invoke(name, "jbossInternalLifecycle", new Object[] { "stop" }, NAME);
        MBeanServerFactory.releaseMBeanServer(server);
        System.clearProperty("INSIDE_JBOSS");
        FileHelper.deleteDirectoryAndContents(resources);
    }

    private int documents() throws Exception {
        return ((Integer) server.invoke(name, "getNumDocs", new Object[] { PatronKeywordSpecs.makeIndexName() }, NAME)).intValue();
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
