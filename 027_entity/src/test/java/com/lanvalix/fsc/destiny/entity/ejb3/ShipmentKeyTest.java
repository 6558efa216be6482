package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * A shipment found again by its own key through EJBHelper, against the entity model on an in-memory
 * H2 database.
 */
public class ShipmentKeyTest extends TestCase {

    private EntityManagerFactory factory;
    private EntityManager entityManager;

    protected void setUp() throws Exception {
        factory = EntityModel.build(getName());
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
    }

    protected void tearDown() throws Exception {
        EntityModel.unbind();
        entityManager.close();
        factory.close();
    }

    /** Of two shipments by the same carrier, each one is found again as itself. */
    public void testFindByPKOfShipment() throws Exception {
        entityManager.getTransaction().begin();
        Shipment first = new Shipment();
        first.setCarrierID(Long.valueOf(2));
        first = EJBHelper.create(first);
        Shipment second = new Shipment();
        second.setCarrierID(Long.valueOf(2));
        second = EJBHelper.create(second);
        entityManager.getTransaction().commit();

        assertEquals(first.getShipmentID(), EJBHelper.findByPK(first).getShipmentID());
        assertEquals(second.getShipmentID(), EJBHelper.findByPK(second).getShipmentID());
    }
}
