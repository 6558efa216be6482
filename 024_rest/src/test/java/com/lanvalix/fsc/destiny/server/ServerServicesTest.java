package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateSiteBibCountsJoblet;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelper;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelperBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.jbosshelper.boot.Shutdown;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestSetup;
import com.lanvalix.fsc.test.ServerSideTest;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.apache.commons.io.FileUtils;
import org.jboss.mx.util.MBeanServerLocator;

/**
 * The server's own services at its start: the job service runs a joblet, the context manager is
 * registered with the district context, and from another JVM (over JNP and the RMI adaptor) a
 * server-side test runs in the server, a session bean answers through its remote interface, and
 * the server MBean's shutdown stops the server.
 */
public class ServerServicesTest extends TestCase {

    private StartedServer server;

    @Override
    protected void setUp() throws Exception {
        server = new StartedServer(StartedServer.EXAMPLE_SEED);
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop();
    }

    public void testServices() throws Exception {
        MBeanServer jboss = MBeanServerLocator.locateJBoss();

        // the context manager, with the district's context
        assertTrue(jboss.isRegistered(new ObjectName("Destiny:service=ContextManager")));
        assertTrue(jboss.isRegistered(new ObjectName("Destiny.destiny:type=context")));
        assertEquals("district", ContextManager.getContextManager().getDefaultDistrictContext().getContextName());

        // the job service runs a joblet that the server registered
        ObjectName joblet = new ObjectName("Destiny.destiny:type=ChurchillJoblet,class=" + UpdateSiteBibCountsJoblet.class.getName());
        long runs = ((Number) jboss.getAttribute(joblet, "TotalNumberOfRuns")).longValue();
        ((ChurchillJobletHelper) EJBFactory.lookup(ChurchillJobletHelperBean.class)).runJobletNowForTest(UpdateSiteBibCountsJoblet.class);
        assertEquals(runs + 1, ((Number) jboss.getAttribute(joblet, "TotalNumberOfRuns")).longValue());
        assertEquals(0, ((Number) jboss.getAttribute(joblet, "NumberOfFailures")).longValue());

        // another JVM: a server-side test, a remote bean, the shutdown
        File out = File.createTempFile("client", ".txt");
        Process client = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Client.class.getName(),
                                            System.getProperty("JNDI_PORT")).redirectErrorStream(true).redirectOutput(out).start();
        assertTrue("the client ended", client.waitFor(120, TimeUnit.SECONDS));
        String answer = FileUtils.readFileToString(out, "UTF-8");
        out.delete();
        assertTrue(answer, answer.contains("runs=2 failures=1 errors=0"));
        assertTrue(answer, answer.contains("DEFAULT_CONTEXT_NAME=district"));
        for (int i = 0; i < 100 && listening(server.url("")); i++) {
            Thread.sleep(100);
        }
        assertFalse("the server stopped", listening(server.url("")));
    }

    private static boolean listening(String url) throws Exception {
        java.net.URL u = new java.net.URL(url);
        try {
            new Socket(u.getHost(), u.getPort()).close();
            return true;
        } catch (ConnectException ex) {
            return false;
        }
    }

    /** The other JVM: reaches the server on the JNDI port it is given. */
    public static final class Client {
        public static void main(String[] args) throws Exception {
            System.setProperty("JNDI_PORT", args[0]);
            TestResult result = new TestResult();
            new DestinyTestSetup(new TestSuite(InServer.class)) {
                public void allocateConnectionForTestWithTransaction() {
                }

                public void closeConnectionForTestWithTransaction() {
                }
            }.run(result);
            System.out.println("runs=" + result.runCount() + " failures=" + result.failureCount() + " errors=" + result.errorCount());
            for (java.util.Enumeration<?> e = result.errors(); e.hasMoreElements();) {
                ((junit.framework.TestFailure) e.nextElement()).thrownException().printStackTrace(System.out);
            }
            UtilFacade util = EJBFactory.lookup(UtilFacadeBean.class);
            System.out.println("DEFAULT_CONTEXT_NAME=" + util.getRemoteProperty("DEFAULT_CONTEXT_NAME"));
            Shutdown.doShutdown(args[0]);
        }
    }

    /** A test that runs in the server: it finds itself inside the application server. */
    @ServerSideTest
    public static final class InServer extends DestinyTestCase {
        public InServer(String name) {
            super(name);
        }

        public void testInsideTheServer() {
            assertTrue(EJBHelperBase.isRunningInAppServer());
        }

        public void testFails() {
            fail("on purpose");
        }
    }
}
