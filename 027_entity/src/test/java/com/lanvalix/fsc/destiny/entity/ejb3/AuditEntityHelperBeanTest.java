package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * The audit records of the entity model: the helper bean writes an Audit row for new consumable
 * copies of a bib, with the bib's copy count as its balance, on an in-memory H2 database.
 */
public class AuditEntityHelperBeanTest extends TestCase {

    private EntityManagerFactory factory;
    private EntityManager entityManager;
    private Connection conn;

    protected void setUp() throws Exception {
        factory = EntityModel.build(getName());
        conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        EntityModel.insert(conn, "ConfigDistrict", "districtID, fineCurrencyUnitID", "100, 840");
        for (int copyID = 1; copyID <= 3; copyID++) {
            EntityModel.insert(conn, "Copy", "copyID, bibID, siteID", copyID + ", 7, 2");
        }
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        EntityModel.unbind();
        entityManager.close();
        factory.close();
        conn.close();
    }

    public void testConsumablesCreatedAreAuditedWithTheBibsCopyCount() throws Exception {
        entityManager.getTransaction().begin();
        new AuditEntityHelperBean().doCreateAuditConsumableCreated(Long.valueOf(7), 2, Long.valueOf(4), Long.valueOf(2), 0);
        entityManager.getTransaction().commit();

        ResultSet rs = conn.createStatement().executeQuery("SELECT transType, amount, balance, currencyUnitID, originatorUserID FROM Audit WHERE bibID = 7");
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
        assertEquals(2L, rs.getLong(2));
        assertEquals("the bib's copies at the time", 3L, rs.getLong(3));
        assertEquals("an amount takes the district's currency", 840L, rs.getLong(4));
        assertEquals(4L, rs.getLong(5));
        assertFalse(rs.next());
    }
}
