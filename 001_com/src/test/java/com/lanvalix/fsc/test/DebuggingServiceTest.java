package com.lanvalix.fsc.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/**
 * Calls runTest as DestinyTestSetup does, with the class file bytes of a small test, and reads back its results.
 */
public class DebuggingServiceTest extends TestCase
{
    public static class Sample extends TestCase
    {
        public void testPasses()
        {
            assertEquals("UNIT", System.getProperty("test_type"));
        }

        public void testFails()
        {
            fail("expected");
        }
    }

    public void testRunTestRunsTheClassFromItsBytes() throws Exception
    {
        String className = Sample.class.getName();
        InputStream is = Sample.class.getResourceAsStream("DebuggingServiceTest$Sample.class");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int b; (b = is.read()) >= 0;) bos.write(b);
        is.close();
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        ObjectName name = new ObjectName("Destiny:service=DebuggingService");
        server.registerMBean(new DebuggingService(), name);

        ServerRemoteTestResult result = (ServerRemoteTestResult) server.invoke(name, "runTest",
            new Object[] {className, bos.toByteArray(), "UNIT"}, new String[] {String.class.getName(), byte[].class.getName(), String.class.getName()});

        assertEquals(2, result.tests().size());
        assertTrue(result.hasRun(className + ".testPasses"));
        assertTrue(result.removeFailure(className + ".testFails") instanceof AssertionFailedError);
        assertEquals(0, result.failureCount());
        assertEquals(0, result.errorCount());
    }
}
