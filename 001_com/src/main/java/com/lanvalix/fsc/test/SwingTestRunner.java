/*
 * Runs suites in the JUnit Swing runner while writing each error and failure, plus a closing
 * summary, to a plain-text log file. runSuite resets the counters and opens the writer before
 * delegating. The add methods count, log and pass each event on, and runFinished writes the totals
 * and closes the file. The start and end of each test are also forwarded to DestinyTestRunner's
 * server logger when one exists and is not suppressed.
 */
package com.lanvalix.fsc.test;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class SwingTestRunner extends TestRunner
{
    private static final String LOG_FILE = "junit.log";

    private boolean loggingOK = true;
    private PrintWriter out = null;
    private long startTime;
    private int failureCount = 0;
    private int errorCount = 0;

    public static void main(String args[])
    {
        SwingTestRunner runner = new SwingTestRunner();
        runner.start(args);
    }

    @Override
    public synchronized void runSuite()
    {
        try
        {
            failureCount = 0;
            errorCount = 0;
            startTime = TestHelper.getNow().getTime();
            String fileName = LOG_FILE;
            // With a forced consortium member name such as "m1", the log goes to "m1.junit.log"
            // instead.
            if (TestAll.forceToConsortiumMemberName != null)
            {
                fileName = new StringBuilder().append(TestAll.forceToConsortiumMemberName).append(".").append(LOG_FILE).toString();
            }
            out = new PrintWriter(new FileWriter(fileName));
            // This call is inside the try, so when the log file cannot be opened the suite is not
            // run at all.
            super.runSuite();
        }
        catch (IOException ex)
        {
            loggingOK = false;

            System.err.println("Can't initialize output writer -- logging disabled");
            ex.printStackTrace();
        }
    }

    @Override
    protected void runFinished(Test testSuite)
    {
        long endTime = TestHelper.getNow().getTime();

        // Format the results
        out.println("------------------------------------------------------------------------------");
        out.println();
        out.println("         Began: " + new Date(startTime));
        out.println("      Finished: " + new Date(endTime));
        // Elapsed time is in whole seconds, truncated: 125400 ms prints 125s.
        out.println("       Elapsed: " + ((endTime - startTime) / 1000) + "s");
        out.println();
        out.println("      Failures: " + failureCount);
        out.println("        Errors: " + errorCount);
        out.println();
        out.println("                " +
                ((failureCount + errorCount) == 0 ? "Woohoo!" : "D'oh!"));

        out.close();

        super.runFinished(testSuite);
    }

    @Override
    public synchronized void addError(Test test, Throwable t)
    {
        errorCount += 1;

        logFailure("ERROR", test, t);

        super.addError(test, t);
    }

    @Override
    public synchronized void addFailure(Test test, AssertionFailedError t)
    {
        failureCount += 1;

        logFailure("FAILURE", test, t);

        super.addFailure(test, t);
    }

    private void logFailure(String result, Test test, Throwable t)
    {
        // Writes nothing once opening the log has failed.
        if (loggingOK)
        {
            out.println("------------------------------------------------------------------------------");
            out.println();
            out.println(result + ": " + test);
            t.printStackTrace(out);
            out.println();
        }
    }

    @Override
    public synchronized void startTest(Test test)
    {
        super.startTest(test);
        if (DestinyTestRunner.serverLogger != null && !DestinyTestRunner.isSuppressServerSideLogger())
        {
            // The cast assumes every started test is a TestCase. Class.toString puts a "class "
            // prefix on the logged name.
            TestCase tc = (TestCase) test;
            DestinyTestRunner.serverLogger.logTestStart(tc.getClass().toString() + "." + tc.getName());
        }
    }

    @Override
    public void endTest(Test test)
    {
        if (DestinyTestRunner.serverLogger != null && !DestinyTestRunner.isSuppressServerSideLogger())
        {
            TestCase tc = (TestCase) test;
            DestinyTestRunner.serverLogger.logTestEnd(tc.getClass().toString() + "." + tc.getName());
        }
        super.endTest(test);
    }
}
