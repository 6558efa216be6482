package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.DestinyLoad;
import com.lanvalix.fsc.destiny.entity.ejb3.EntityModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * The stock data loader: a new site's stock fine types, loaded through the DestinyLoad facade and its
 * session bean into the entity model on an in-memory H2 database, in the district's fine currency.
 */
public class DestinyLoadEJBBeanTest extends TestCase {

    private EntityManagerFactory factory;
    private EntityManager entityManager;
    private Connection conn;

    protected void setUp() throws Exception {
        factory = EntityModel.build(getName());
        conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
        EntityModel.bindBean(DestinyLoadEJBBean.class, new DestinyLoadEJBBean());
        // the district's settings row (id 100), its fines in currency unit 840, its other settings off
        EntityModel.insert(conn, "ConfigDistrict", "districtID, fineCurrencyUnitID", "100, 840");
    }

    protected void tearDown() throws Exception {
        EntityModel.unbind();
        entityManager.close();
        factory.close();
        conn.close();
    }

    public void testANewSiteGetsTheStockFineTypes() throws Exception {
        entityManager.getTransaction().begin();
        DestinyLoad.destinyLoadFineTypes(Long.valueOf(3));
        entityManager.getTransaction().commit();

        ResultSet rs = conn.createStatement().executeQuery("SELECT description, amount, currencyUnitID FROM FineType WHERE siteID = 3 ORDER BY fineTypeID");
        List<String> names = new ArrayList<String>();
        while (rs.next()) {
            names.add(rs.getString(1));
            assertEquals(0L, rs.getLong(2));
            assertEquals("an amount takes the district's fine currency", 840L, rs.getLong(3));
        }
        assertEquals(Arrays.asList(DestinyLoadEJBBean.DEFAULT_FINE_TYPES), names);
    }
}
