package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.churchill.ChurchillJoblet;
import com.lanvalix.fsc.churchill.ChurchillJob;
import com.lanvalix.fsc.churchill.ChurchillService;
import com.lanvalix.fsc.churchill.JobException;
import com.lanvalix.fsc.churchill.JobStore;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.SingletonContextData;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextManager;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import junit.framework.TestCase;

/**
 * The joblet bridge: the server's code registers and runs its joblets through ChurchillJobletHelperBean,
 * which calls the job service MBean (Destiny:service=JobService) on the server's MBean server.
 */
public class ChurchillJobletHelperBeanTest extends TestCase {

    static {
        DefaultDistrictContextManager.useAsContextManager();
    }

    /** The job service operations that the bean calls, as the server's job service MBean offers them. */
    public interface JobServiceMBean {
        void registerJoblet(String jobletClassName, int intervalSeconds) throws JobException;
        void unregisterJoblet(String jobletClassName) throws JobException;
        void runJobletNowForTest(String jobletClassName) throws JobException;
    }

    /** The job service with no jobs of its own: only its joblets run. */
    public static class JobService extends ChurchillService implements JobServiceMBean {
        private final JobStore store = new JobStore() {
            public ChurchillJob getNextJobToRun() {
                return null;
            }

            public void saveJob(ChurchillJob job) {
            }
        };

        protected JobStore getJobStore() {
            return store;
        }

        protected void initJobStore() {
        }

        protected void deinitJobStore() {
        }

        public ObjectName getObjectName() {
            return null;
        }

        public SingletonContextData createDefaultSingletonContextData(DistrictContext districtContext) {
            return null;
        }

        public boolean isEnabled(DistrictContext districtContext) {
            return true;
        }
    }

    public static class CountingJoblet extends ChurchillJoblet {
        static volatile int manualRuns;

        public CountingJoblet() throws Exception {
        }

        public void run(boolean scheduledRun) {
            if (!scheduledRun) {
                manualRuns++;
            }
        }
    }

    private MBeanServer server;
    private JobService service;

    protected void setUp() throws Exception {
        server = MBeanServerFactory.createMBeanServer("jboss");
        service = new JobService();
        service.start();
        ObjectName name = new ObjectName("Destiny:service=JobService");
        server.registerMBean(service, name);
        // the server's context manager also shows the service under the name of the current district
        server.registerMBean(new javax.management.StandardMBean(service, JobServiceMBean.class), JMXContextManager.buildChildJMXName(name));
    }

    protected void tearDown() throws Exception {
        service.stop();
        MBeanServerFactory.releaseMBeanServer(server);
    }

    public void testAJobletRegisteredThroughTheBeanRunsOnRequest() throws Exception {
        ChurchillJobletHelperBean bean = new ChurchillJobletHelperBean();
        bean.ejbCreate();
        bean.registerJoblet(CountingJoblet.class, 3600);
        try {
            bean.runJobletNowForTest(CountingJoblet.class.getName());
            assertEquals(1, CountingJoblet.manualRuns);

            try {
                bean.registerJoblet(CountingJoblet.class, 3600);
                fail("a joblet class registers once");
            } catch (BaseException expected) {
            }
        } finally {
            bean.unregisterJoblet(CountingJoblet.class);
        }
    }
}
