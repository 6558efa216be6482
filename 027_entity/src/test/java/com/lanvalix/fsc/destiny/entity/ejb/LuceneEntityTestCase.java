package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.entity.ejb3.EntityModel;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.lucenehelper.LuceneService;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * Test fixture of the keyword beans: the server's Lucene service, registered and started as
 * Destiny:service=Lucene on the server's MBean server ("jboss") with one index, and the entity
 * model on an in-memory H2 database that the test fills with SQL, which the beans' JDBC reads too.
 */
public abstract class LuceneEntityTestCase extends TestCase {

    private static final String[] NAME = { String.class.getName() };

    private File resources;
    private MBeanServer server;
    private ObjectName name;
    private EntityManagerFactory factory;
    private EntityManager entityManager;
    private Connection conn;

    /** @return the full name of the index the bean writes */
    protected abstract String indexName();

    /** @return the rows the test needs, as SQL */
    protected abstract String[] rows();

    protected void setUp() throws Exception {
        resources = Files.createTempDirectory("districtResources").toFile();
        System.setProperty(URLHelperBase.PROPERTY_DISTRICT_RESOURCES_PATH_OVERRIDE, resources.getPath());
        DefaultDistrictContextManager.useAsContextManager();
        System.setProperty("INSIDE_JBOSS", "true");
        server = MBeanServerFactory.createMBeanServer("jboss");
        name = new ObjectName("Destiny:service=Lucene");
        server.registerMBean(new LuceneService(new String[] { indexName() }, new String[0]), name);
        server.invoke(name, "jbossInternalLifecycle", new Object[] { "create" }, NAME);
        server.invoke(name, "jbossInternalLifecycle", new Object[] { "start" }, NAME);

        // table names as the server writes them, which the beans' metadata reads look up
        factory = EntityModel.build(getName() + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        for (String row : rows()) {
            conn.createStatement().execute(row);
        }
        // the beans' own JDBC reads
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        conn.close();
        EntityModel.unbind();
        entityManager.close();
        factory.close();
        server.invoke(name, "jbossInternalLifecycle", new Object[] { "stop" }, NAME);
        MBeanServerFactory.releaseMBeanServer(server);
        System.clearProperty("INSIDE_JBOSS");
        FileHelper.deleteDirectoryAndContents(resources);
    }

    /** @return how many documents the index holds */
    protected int documents() throws Exception {
        return ((Integer) server.invoke(name, "getNumDocs", new Object[] { indexName() }, NAME)).intValue();
    }
}
