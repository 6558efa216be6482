package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

import org.hibernate.ejb.HibernateEntityManager;

/**
 * Locations made with an auto-assigned barcode, on the entity model over an in-memory H2 database.
 */
public class LocationCreateTest extends TestCase {

    static {
        DefaultDistrictContextManager.useAsContextManager();
    }

    private EntityManagerFactory factory;
    private EntityManager entityManager;

    protected void setUp() throws Exception {
        factory = EntityModel.build(getName());
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        try {
            EntityModel.insert(conn, "ConfigSite", "SiteID, LocationSymbologyCode, LocationSymbologyPrefix, LocationSymbologyTotalLength",
                "5, 4, 'L', 6");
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

    /** Two locations of a site made in one transaction get two barcodes, the second one above the first. */
    public void testAutoAssignedBarcodesDiffer() throws Exception {
        entityManager.getTransaction().begin();
        Connection conn = ((HibernateEntityManager) entityManager).getSession().connection();
        // the barcode query is T-SQL
        conn.createStatement().execute("SET MODE MSSQLServer");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        LocationVO vo = (LocationVO) EJBHelper.getVO(LocationVO.class);
        vo.setSiteID(Long.valueOf(5));
        vo.setName("Shelf A");
        Location first = Location.createLocation(vo, true);
        vo.setName("Shelf B");
        Location second = Location.createLocation(vo, true);
        entityManager.getTransaction().commit();

        assertEquals("L00001", first.getBarcode());
        assertEquals("L00002", second.getBarcode());
    }
}
