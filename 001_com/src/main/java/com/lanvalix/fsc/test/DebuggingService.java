package com.lanvalix.fsc.test;

import java.lang.reflect.Method;
import java.util.Enumeration;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * The server's Destiny:service=DebuggingService: DestinyTestSetup hands it a @ServerSideTest class's name and
 * class file bytes over JMX, and it defines that class in the server, runs it there and returns the results.
 */
public class DebuggingService implements DebuggingServiceMBean
{
    private static final Logger logger = Logger.getLogger(DebuggingService.class);

    /**
     * Defines the class from its bytes in a new loader under the server's, so the client's copy of the test is the
     * one run, and runs its suite() (or all its test methods) into a ServerRemoteTestResult.
     */
    public ServerRemoteTestResult runTest(String className, byte[] classBytes, String testType) throws Exception
    {
        // The test's suite() reads the client's test type
        if (testType != null) System.setProperty("test_type", testType);
        Class clazz = RemoteSingleClassLoader.define(className, classBytes, DebuggingService.class.getClassLoader());
        Test test;
        try
        {
            Method suite = clazz.getMethod("suite", new Class[0]);
            test = (Test)suite.invoke(null, new Object[0]);
        }
        catch (NoSuchMethodException ex)
        {
            test = new TestSuite(clazz);
        }
        ServerRemoteTestResult result = new ServerRemoteTestResult();
        logger.info("Running " + className + " on the server");
        test.run(result);
        addTimings(test, result);
        return result;
    }

    /** Hands back each DestinyTestCase's timings under its test name, for the client's copy of the test. */
    private static void addTimings(Test test, ServerRemoteTestResult result)
    {
        if (test instanceof TestSetup)
        {
            addTimings(((TestSetup) test).getTest(), result);
        }
        else if (test instanceof TestSuite)
        {
            for (Enumeration<Test> tests = ((TestSuite) test).tests(); tests.hasMoreElements();)
            {
                addTimings(tests.nextElement(), result);
            }
        }
        else if (test instanceof DestinyTestCase)
        {
            result.addTimings(ServerRemoteTestResult.getName(test), ((DestinyTestCase) test).getTimings());
        }
    }
}
