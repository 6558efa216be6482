package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * The PatronType entity's description finders, run through EJBHelper against the entity model on an
 * in-memory H2 database.
 */
public class PatronTypeFinderTest extends TestCase {

    static {
        DefaultDistrictContextManager.useAsContextManager();
    }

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

    /** A district patron type is found by its description as it was typed, as the other finder finds it. */
    public void testFindByDescriptionNullSiteID() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        try {
            EntityModel.insert(conn, "PatronType", "PatronTypeID, PatronTypeDescription, PatronTypeSortKey",
                "1, 'Student', '" + StringHelper.makeSortKey("Student", 30) + "'");
        } finally {
            conn.close();
        }

        assertEquals(Long.valueOf(1), PatronType.findByDescription(null, "Student").getPatronTypeID());
        assertEquals(1, PatronType.findByDescriptionNullSiteID("Student").size());
    }
}
