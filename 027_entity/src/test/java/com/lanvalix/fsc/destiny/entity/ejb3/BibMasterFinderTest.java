package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.ejb.FinderException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

import org.hibernate.ejb.HibernateEntityManager;

/**
 * The bib-master job: a BibMaster made by BibMaster.createBibMaster (which also writes its empty MARC
 * through JDBC) and found back by its own finder, and its MARC updated, on the entity model over an
 * in-memory H2 database.
 */
public class BibMasterFinderTest extends TestCase {

    static {
        DefaultDistrictContextManager.useAsContextManager();
    }

    private EntityManagerFactory factory;
    private EntityManager entityManager;

    protected void setUp() throws Exception {
        factory = EntityModel.build(getName());
        // the column of the server's BibMaster table that the entity writes through JDBC only
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        try {
            conn.createStatement().execute("ALTER TABLE BibMaster ADD marcData CLOB");
        } finally {
            conn.close();
        }
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        EntityModel.unbind();
        entityManager.close();
        factory.close();
    }

    /** A created bib comes back by its id with its collection type; an unknown id is refused. */
    public void testCreateAndFindByPrimaryKey() throws Exception {
        entityManager.getTransaction().begin();
        // the JDBC writes of the bib join the EntityManager's own connection
        PooledConnection.setCachedConnectionForTestingPurposes(
            ((HibernateEntityManager) entityManager).getSession().connection());
        BibMaster created = BibMaster.createBibMaster(false, 0);
        entityManager.getTransaction().commit();
        assertNotNull(created.getBibID());

        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT marcData FROM BibMaster");
            assertTrue(rs.next());
            assertNotNull("stored MARC", rs.getString(1));
        } finally {
            conn.close();
        }

        entityManager.clear();
        BibMaster found = BibMaster.findByPrimaryKey(created.getBibID());
        assertEquals(created.getBibID(), found.getBibID());
        assertEquals(0, found.getCollectionType());

        try {
            BibMaster.findByPrimaryKey(Long.valueOf(created.getBibID().longValue() + 1000));
            fail("no bib has that id");
        } catch (FinderException expected) {
        }
    }

    /** A lexile written into a bib's MARC is in the stored MARC after the update. */
    public void testLexileUpdateStoresTheMarc() throws Exception {
        entityManager.getTransaction().begin();
        Connection conn = ((HibernateEntityManager) entityManager).getSession().connection();
        // the entity's SQL is T-SQL and names the district's tables with their owner
        conn.createStatement().execute("SET MODE MSSQLServer");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        EntityModel.insert(conn, "ConfigDistrict", "DistrictID", "100");
        conn.createStatement().execute("CREATE SCHEMA CircCatAdmin");
        conn.createStatement().execute("CREATE VIEW CircCatAdmin.DigitalContentProvider AS SELECT * FROM DigitalContentProvider");
        conn.createStatement().execute("CREATE VIEW CircCatAdmin.DigitalContentProviderMatchData AS SELECT * FROM DigitalContentProviderMatchData");
        EntityModel.bindBean(BibMasterSessionBean.class, new BibMasterSessionBean());
        BibMaster bib = BibMaster.createBibMaster(false, 0);
        entityManager.getTransaction().commit();

        entityManager.getTransaction().begin();
        BibMarc marc = bib.retrieveMARCData();
        marc.addTags(Arrays.asList(BibSubfieldTag521.createLexile("650L")));
        bib.updateMARCDataForLexileUpdate(marc);
        EJBHelper.update(bib);
        // no heading tables here: the rebuild of headings and reading links is left out
        System.setProperty(DestinySystemProperties.AWOL_INITIAL_DATA_LOAD, "true");
        try {
            entityManager.getTransaction().commit();
        } finally {
            System.clearProperty(DestinySystemProperties.AWOL_INITIAL_DATA_LOAD);
        }

        ResultSet rs = conn.createStatement().executeQuery("SELECT marcData FROM BibMaster");
        assertTrue(rs.next());
        assertTrue(rs.getString(1), rs.getString(1).indexOf("650L") >= 0);
    }
}
