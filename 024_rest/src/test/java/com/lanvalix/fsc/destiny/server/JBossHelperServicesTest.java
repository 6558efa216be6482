package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fsc.destiny.entity.ejb3.HibernateTransactionValidator;
import com.lanvalix.fsc.destiny.entity.ejb3.HibernateTransactionValidatorBean;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.jbosshelper.BulkCacheInvalidatorMBean;
import com.lanvalix.fsc.jbosshelper.performance.PerfMon4JServiceMBean;
import com.lanvalix.fsc.jbosshelper.transaction.TransactionTimeoutOverrideMBean;

import java.io.File;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.jboss.mx.util.MBeanServerLocator;
import org.jboss.system.ServiceMBean;
import org.perfmon4j.PerfMon;

/**
 * The jbosshelper services of the server's deploy folder, started with their settings files: the transaction
 * timeout override, PerfMon4J with its session interceptor, the bulk cache invalidator.
 */
public class JBossHelperServicesTest extends TestCase {

    private static StartedServer server;
    private static int left = 3;

    private MBeanServer jboss;

    @Override
    protected void setUp() throws Exception {
        if (server == null) {
            server = new StartedServer(StartedServer.EXAMPLE_SEED);
        }
        jboss = MBeanServerLocator.locateJBoss();
    }

    @Override
    protected void tearDown() throws Exception {
        if (--left == 0) {
            server.stop();
        }
    }

    /**
     * A timeout of its file for a bean method is the timeout of that method's transaction: a call that takes longer
     * is rolled back.
     */
    public void testTransactionTimeoutOverride() throws Exception {
        ObjectName name = started(TransactionTimeoutOverrideMBean.OBJECT_NAME);
        File file = new File((String) jboss.getAttribute(name, "FileName"));
        assertEquals(new File(server.home(), "jboss/server/destiny/conf/transaction-timeout-override.properties").getCanonicalFile(),
                     file.getCanonicalFile());
        HibernateTransactionValidator validator = EJBFactory.lookup(HibernateTransactionValidatorBean.class);
        PatronType student = validator.lookupPatronType(Long.valueOf(1));
        student.setPatronTypeDescription("Pupil");
        validator.TESTONLY_updatePatronType(student, 1500);
        assertEquals("Pupil", validator.lookupPatronType(Long.valueOf(1)).getPatronTypeDescription());

        FileUtils.writeStringToFile(file, HibernateTransactionValidatorBean.class.getName() + ".TESTONLY_updatePatronType=1\n",
                                    "ISO-8859-1", true);
        jboss.invoke(name, "reloadFromFile", new Object[0], new String[0]);
        student.setPatronTypeDescription("Learner");
        validator.TESTONLY_updatePatronType(student, 1500);
        assertEquals("Pupil", validator.lookupPatronType(Long.valueOf(1)).getPatronTypeDescription());
    }

    /** PerfMon4J, configured from its file, counts bean calls only while interceptor logging is on. */
    public void testPerfMon4JService() throws Exception {
        ObjectName name = started(PerfMon4JServiceMBean.OBJECT_NAME);
        assertEquals(Boolean.FALSE, jboss.getAttribute(name, "Active"));
        assertEquals(Boolean.FALSE, jboss.getAttribute(name, "InterceptorLoggingEnabled"));
        String monitor = HibernateTransactionValidatorBean.class.getName() + ".lookupPatronType";
        FileUtils.writeStringToFile(new File((String) jboss.getAttribute(name, "FileName")), "<Perfmon4JConfig enabled='true'>\n"
            + "  <appender name='minute' className='org.perfmon4j.TextAppender' interval='1 min'/>\n"
            + "  <monitor name='" + monitor + "'><appender name='minute'/></monitor>\n"
            + "</Perfmon4JConfig>\n", "UTF-8");
        // read again at the start, as it is every ReloadSeconds
        jboss.invoke(name, "jbossInternalLifecycle", new Object[] {"stop"}, new String[] {String.class.getName()});
        jboss.invoke(name, "jbossInternalLifecycle", new Object[] {"start"}, new String[] {String.class.getName()});
        // PerfMon4J reads it on its own thread: configured first, then the monitor given its appender
        for (int i = 0; i < 100 && !PerfMon.getMonitor(monitor).isActive(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, jboss.getAttribute(name, "Active"));

        HibernateTransactionValidator validator = EJBFactory.lookup(HibernateTransactionValidatorBean.class);
        validator.lookupPatronType(Long.valueOf(1));
        assertEquals(0, PerfMon.getMonitor(monitor).getTotalHits());
        jboss.setAttribute(name, new Attribute("InterceptorLoggingEnabled", Boolean.TRUE));
        validator.lookupPatronType(Long.valueOf(1));
        validator.lookupPatronType(Long.valueOf(2));
        assertEquals(2, PerfMon.getMonitor(monitor).getTotalHits());
    }

    /** Its operation runs over the containers registered with it: none on this server, whose beans are EJB3 ones. */
    public void testBulkCacheInvalidator() throws Exception {
        ObjectName name = started(BulkCacheInvalidatorMBean.OBJECT_NAME);
        jboss.invoke(name, "invalidateCache", new Object[0], new String[0]);
        assertEquals(0, ((Set<?>) jboss.getAttribute(name, "ContainerSet")).size());
    }

    private ObjectName started(String objectName) throws Exception {
        ObjectName name = new ObjectName(objectName);
        assertEquals(Integer.valueOf(ServiceMBean.STARTED), jboss.getAttribute(name, "State"));
        return name;
    }
}
