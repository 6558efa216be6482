package com.lanvalix.fsc.jbosshelper.performance;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import junit.framework.TestCase;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.perfmon4j.PerfMon;

/**
 * The PerfMon4J service configured from its XML file, and session bean calls timed by its interceptor.
 */
public class PerfMon4JServiceTest extends TestCase
{
    private File file;
    private PerfMon4JService service;

    public static class CatalogFacade
    {
        public void search()
        {
        }
    }

    protected void setUp() throws Exception
    {
        file = File.createTempFile("perfmon4j", ".xml");
        FileWriter out = new FileWriter(file);
        out.write("<Perfmon4JConfig enabled='true'>\n"
                + "  <appender name='minute' className='org.perfmon4j.TextAppender' interval='1 min'/>\n"
                + "  <monitor name='" + CatalogFacade.class.getName() + ".search'><appender name='minute'/></monitor>\n"
                + "</Perfmon4JConfig>\n");
        out.close();
        service = new PerfMon4JService();
        service.setFileName(file.getPath());
    }

    protected void tearDown() throws Exception
    {
        service.stop();
        file.delete();
    }

    public void testCallsAreTimedWhileInterceptorLoggingIsOn() throws Exception
    {
        service.start();
        // PerfMon4J reads the file on its own timer thread
        for (int i = 0; i < 100 && !service.isActive(); i++) {
            Thread.sleep(50);
        }
        assertTrue("configured from the file", service.isActive());
        assertFalse("off unless PERFMON4J_INTERCEPTOR_LOGGING_ENABLED is set", service.isInterceptorLoggingEnabled());
        String monitor = CatalogFacade.class.getName() + ".search";

        call();
        assertEquals(0, PerfMon.getMonitor(monitor).getTotalHits());

        service.setInterceptorLoggingEnabled(true);
        call();
        call();
        assertEquals(2, PerfMon.getMonitor(monitor).getTotalHits());

        service.stop();
        assertFalse(service.isActive());
    }

    private static void call() throws Exception
    {
        PerfMon4JSessionInterceptor interceptor = new PerfMon4JSessionInterceptor();
        interceptor.setNext(new AbstractInterceptor() {
            public Object invoke(Invocation invocation)
            {
                return "found";
            }
        });
        Method search = CatalogFacade.class.getMethod("search");
        assertEquals("found", interceptor.invoke(new Invocation(null, search, new Object[0], null, null, null)));
    }
}
