/*
 * Collects JUnit results keyed by each run's test name, so they can be looked up, removed and
 * carried in a serializable object. startTest records the name of every started test and adds a
 * numeric suffix when the same name runs again. Later error, failure and timing records for that
 * run resolve to the same suffixed name. Errors are stored as RemoteExceptions carrying only the
 * stack trace text, while failures keep the original assertion error, and the counts come from the
 * map sizes.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.StringHelper;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.extensions.TestSetup;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * An internal result API similar to junit.framework.TestResult that keeps track of
 * any errors, failures or successes
 *
 */
public class ServerRemoteTestResult extends TestResult implements Serializable
{
    private static final long serialVersionUID = 1;
    private final static Logger logger = Logger.getLogger(ServerRemoteTestResult.class);

    // Failures, Errors and Timings are keyed by test name
    private Map<String,Throwable> failures = Collections.synchronizedMap(new HashMap<String,Throwable>());
    private Map<String,Throwable> errors = Collections.synchronizedMap(new HashMap<String,Throwable>());
    private Map<String,TestTimings> timings = Collections.synchronizedMap(new HashMap<String,TestTimings>());
    /**
     * Names in start order, with suffixes for repeats; hasRun searches this list.
     */
    private List<String> tests = new ArrayList<String>();
    /**
     * Per base name, how many repeat runs have started: 0 after the first run, 1 after the second,
     * and so on.
     */
    private Map<String,Integer> dupTests = new HashMap<String,Integer>();
    private int runCount;
    private boolean logProgress;

    public ServerRemoteTestResult()
    {
    }

    /**
     * Records an error under the test's name, wrapping its stack trace in a RemoteException.
     * Suites are expanded into their tests; only the first error of a test is kept.
     */
    @Override
    public synchronized void addError(Test test, Throwable t)
    {
        // Setup errors are keyed by the setup's class name rather than by a test name, and a later
        // one replaces an earlier one.
        if (test instanceof TestSetup)
        {
            errors.put(test.getClass().getName(), new RemoteException(StringHelper.stackTraceToString(t)));
        }
        else if (test instanceof TestSuite)
        {
            Enumeration<Test> en = ((TestSuite)test).tests();
            while (en.hasMoreElements())
            {
                addError(en.nextElement(), t);
            }
        }
        else
        {
            String workingName = getName(test);
            workingName = getDuplicateTestName(workingName);
            if (logProgress)
            {
                logger.error("Error: " + workingName, t);
            }
            Throwable wrapper = new RemoteException(StringHelper.stackTraceToString(t));
            // Only the first error for a name is kept, whereas failures below overwrite.
            if (!errors.containsKey(workingName))
            {
                errors.put(workingName, wrapper);
            }
        }
    }

    public Throwable getError(String name)
    {
        return errors.get(name);
    }

    public Throwable removeError(String name)
    {
        return errors.remove(name);
    }

    public Map<String,Throwable> getErrors()
    {
        return errors;
    }

    /**
     * Records a failure under the test's name.
     * Suites and setups are expanded into their tests.
     */
    @Override
    public synchronized void addFailure(Test test, AssertionFailedError t)
    {
        if (test instanceof TestSetup)
        {
            // Unlike addError, a setup failure is attributed to the wrapped test, which is
            // unwrapped by DestinyTestRunner.getTestFromSuiteWrappers and passed back into this
            // method.
            addFailure(DestinyTestRunner.getTestFromSuiteWrappers(((TestSetup) test).getTest()), t);
        }
        else if (test instanceof TestSuite)
        {
            Enumeration<Test> en = ((TestSuite)test).tests();
            while (en.hasMoreElements())
            {
                addFailure(en.nextElement(), t);
            }
        }
        else
        {
            String workingName = getName(test);
            workingName = getDuplicateTestName(workingName);
            if (logProgress)
            {
                logger.error("Failure: " + workingName, t);
            }
            failures.put(workingName, t);
        }
    }

    public Throwable getFailure(String name)
    {
        return failures.get(name);
    }

    public Throwable removeFailure(String name)
    {
        return failures.remove(name);
    }

    @Override
    public synchronized int errorCount()
    {
        return errors.size();
    }

    public synchronized Enumeration errors()
    {
        throw new UnsupportedOperationException("not expected to be in use");
    }

    @Override
    public synchronized int failureCount()
    {
        return failures.size();
    }

    public synchronized Enumeration failures()
    {
        throw new UnsupportedOperationException("not expected to be in use");
    }

    /**
     * The name resolves to the latest suffixed form, so timings match a run only when added after
     * that run's startTest.
     */
    public void addTimings(String name, TestTimings testTimings)
    {
        name = getDuplicateTestName(name);
        timings.put(name, testTimings);
    }

    public TestTimings removeTimings(String name)
    {
        return timings.remove(name);
    }

    public List<String> tests()
    {
        return tests;
    }

    @Override
    public void endTest(Test test)
    {
        if (logProgress)
        {
            logger.info("Finished test " + getName(test));
        }
    }

    @Override
    public void startTest(Test test)
    {
        String name = addDuplicateTestName(getName(test));
        if (logProgress)
        {
            logger.info("Starting test " + name);
        }

        tests.add(name);
    }

    public boolean hasRun(String name)
    {
        return tests.contains(name);
    }

    /**
     * Counts each TestCase run through this method; runCount reports this field.
     */
    @Override
    protected void run(final TestCase test)
    {
        runCount++;
        super.run(test);
    }

    @Override
    public synchronized int runCount()
    {
        return runCount;
    }

    /**
     * Builds "className.testName". A test that is not a TestCase makes the cast fail, which is
     * logged and yields null.
     */
    public static String getName(Test test)
    {
        String name = null;
        try
        {
            final String className = test.getClass().getName();

            name = className + "." + ((TestCase) test).getName();
        }
        catch (Exception ex)
        {
            logger.error("Failed to get unique test name from test " + test.getClass().getName());
        }
        return name;
    }

    /**
     * Registers a start: a first run of "C.testA" stays unsuffixed, a second returns "C.testA-1"
     * and a third "C.testA-2".
     */
    private String addDuplicateTestName(String originalName)
    {
        if (tests.contains(originalName))
        {
            int newTestCount = dupTests.get(originalName) + 1;
            dupTests.put(originalName, newTestCount);
            originalName += ("-" + newTestCount);
        }
        else
        {
            dupTests.put(originalName, 0);
        }
        return originalName;
    }

    /**
     * Returns the name of the latest run without registering anything. After two starts "C.testA"
     * becomes "C.testA-1"; an unseen name is returned unchanged.
     */
    private String getDuplicateTestName(String originalName)
    {
        Integer numberOfDups = dupTests.get(originalName);
        if (numberOfDups != null)
        {
            int num = numberOfDups.intValue();
            if (num > 0)
            {
                originalName += ("-" + num);
            }
        }
        return originalName;
    }
}
