package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * A days-of-week job's day mask, saved through EJBHelper against the entity model on an in-memory
 * H2 database.
 */
public class ScheduledJobDayMaskTest extends TestCase {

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

    /** Mask 1 sets bit 0, which names no day, so the job would never find its next day. */
    public void testMaskOfNoDayIsRefused() throws Exception {
        entityManager.getTransaction().begin();
        // 64 is bit 6, a single day
        ScheduledJob job = ScheduledJob.create(Long.valueOf(5), "ClassName", null, null,
            TimestampHelper.getNow(), 64, 4, 0, null, false);
        entityManager.getTransaction().commit();

        entityManager.getTransaction().begin();
        job.setRunInterval(1);
        try {
            EJBHelper.update(job);
            entityManager.getTransaction().commit();
            fail("a day mask of bit 0 alone was saved");
        } catch (Exception expected) {
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
        }
    }
}
