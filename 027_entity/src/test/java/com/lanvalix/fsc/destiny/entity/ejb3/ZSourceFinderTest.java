package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * The Z39.50 source's name check, run through EJBHelper against the entity model on an in-memory
 * H2 database.
 */
public class ZSourceFinderTest extends TestCase {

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

    /**
     * A stored source is found by the name it was added with, also when no source is to be left
     * out (a new source's check) and when that name is longer than the ten characters kept.
     */
    public void testFindByZSourceNameAsAdded() throws Exception {
        entityManager.getTransaction().begin();
        ZSource stored = ZSource.create("Library of Congress", "z3950.loc.gov", 7090);
        entityManager.getTransaction().commit();
        entityManager.clear();

        assertEquals(stored.getSourceID(), ZSource.findByZSourceName("Library of", null).getSourceID());
        assertEquals(stored.getSourceID(), ZSource.findByZSourceName("Library of Congress", Long.valueOf(0)).getSourceID());
    }
}
