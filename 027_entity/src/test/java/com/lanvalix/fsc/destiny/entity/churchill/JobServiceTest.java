package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.churchill.ChurchillJob;
import com.lanvalix.fsc.churchill.ChurchillJoblet;
import com.lanvalix.fsc.churchill.JobProgressInfo;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.entity.ejb3.EntityModel;
import com.lanvalix.fsc.destiny.entity.ejb3.Job;
import com.lanvalix.fsc.destiny.entity.ejb3.JobSpecs;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * The server's job service as the server's start makes it of churchill-service.xml (its MBean, its
 * joblets, its start): a waiting job of the Job table runs and its row is saved; the entity model
 * on an in-memory H2 database.
 */
public class JobServiceTest extends TestCase {

    static {
        DefaultDistrictContextManager.useAsContextManager();
    }

    private EntityManagerFactory factory;
    private EntityManager entityManager;
    private Connection conn;
    private JobService service;

    protected void setUp() throws Exception {
        factory = EntityModel.build("jobservice");
        conn = DriverManager.getConnection("jdbc:h2:mem:jobservice", "sa", "");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
        service = new JobService();
    }

    protected void tearDown() throws Exception {
        service.stop();
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        EntityModel.unbind();
        entityManager.close();
        factory.close();
        conn.close();
    }

    public void testAWaitingJobOfTheJobTableRunsAndItsRowIsSaved() throws Exception {
        entityManager.getTransaction().begin();
        Job row = Job.create(Long.valueOf(1), RecordingJob.class.getName(), "test", JobSpecs.JOB_TYPE_UNDEFINED);
        row.setJobStatus(ChurchillJob.JOB_STATUS_PENDING);
        entityManager.getTransaction().commit();

        MBeanServer server = MBeanServerFactory.newMBeanServer();
        ObjectName name = new ObjectName("Destiny:service=JobService");
        server.registerMBean(service, name);
        server.setAttribute(name, new Attribute("JobletIntervals", new String[] {RecordingJoblet.class.getName() + "=3600"}));
        server.invoke(name, "start", new Object[0], new String[0]);
        assertEquals("Started", server.getAttribute(name, "State"));
        assertEquals("the joblet is registered", 1, ((ObjectName[]) server.getAttribute(name, "Joblets")).length);

        service.launchJob();
        PreparedStatement select = conn.prepareStatement("SELECT JobStatus, JobStartTime, JobEndTime FROM Job WHERE JobID = ?");
        select.setLong(1, row.getJobID().longValue());
        ResultSet rs = null;
        for (int i = 0; i < 100; i++) {
            rs = select.executeQuery();
            assertTrue(rs.next());
            if (rs.getInt(1) == ChurchillJob.JOB_STATUS_COMPLETE) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue("the job ran", RecordingJob.ran);
        assertEquals("saved as complete", ChurchillJob.JOB_STATUS_COMPLETE, rs.getInt(1));
        assertNotNull(rs.getTimestamp(2));
        assertNotNull(rs.getTimestamp(3));
    }

    public static class RecordingJob extends ChurchillJob {
        static volatile boolean ran;

        public void run() {
            ran = true;
        }

        public void configureLocale() {
        }

        public JobProgressInfo getInProgressInfo() {
            return null;
        }
    }

    public static class RecordingJoblet extends ChurchillJoblet {
        public RecordingJoblet() throws Exception {
        }

        public void run(boolean scheduledRun) {
        }
    }
}
