/*
 * Exercises ThreadTracer, which collects trace lines for each thread under a category and renders
 * them with buildOutputString. Each test fetches a tracer with getTracer, turns it on with
 * enableTracing and then start, calls trace, and checks the rendered text or hasTracing. The tests
 * expect lines to come out newest first, each preceded by a newline, with "\n<NO TRACING>" when
 * nothing is held. Bookmarks, a per-thread line limit and thread isolation are covered as well.
 * Most tests share one category, so tearDown resets that tracer after each test.
 */
package com.lanvalix.fsc.common.log4j;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.StringHelper;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

public class ThreadTracerTest extends TestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Category shared by every test except the line-limit test, which uses its own name.
     */
    private static final String TRACE_CATEGORY = "TestTracer";

    public ThreadTracerTest(String Name_) {
        super(Name_);
    }

    protected void setUp() {

    }

    /**
     * JUnit calls this after each test; stopping clears the collected lines and disabling resets
     * the shared tracer, so one test's state does not carry into the next.
     */
    protected void tearDown() {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        tracer.stop();
        tracer.disableTracing();
    }

    public void testOutputTracingWhenLoggerAtVerboseLevel() {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        // With the true flag, the test expects each line to be prefixed by the caller's file, a
        // line number and the full method name before the message.
        tracer.enableTracing(true);
        tracer.start();

        assertEquals("\n<NO TRACING>", tracer.buildOutputString());
        tracer.trace("1");
        assertEquals("\nThreadTracerTest.java(42) com.lanvalix.fsc.common.log4j.ThreadTracerTest.testOutputTracingWhenLoggerAtVerboseLevel - 1", tracer.buildOutputString());

        // verify that the trace line is captured correctly after a restart
        tracer.stop();
        tracer.start();
        tracer.trace("2");
        assertEquals("\nThreadTracerTest.java(52) com.lanvalix.fsc.common.log4j.ThreadTracerTest.testOutputTracingWhenLoggerAtVerboseLevel - 2", tracer.buildOutputString());

    }

    public void testSimpleTracing() {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        tracer.enableTracing();

        // After start and before any trace call, hasTracing is still expected to be false.
        assertFalse("We don't have any tracing yet!", tracer.hasTracing());
        tracer.start();
        assertFalse("Still don't have any...", tracer.hasTracing());
        tracer.trace("1");
        assertTrue("Now we have Some", tracer.hasTracing());
    }

    public void testBookmarking() {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        tracer.enableTracing();

        tracer.start();
        tracer.trace("1");
        tracer.placeBookmark();
        tracer.trace("2");
        tracer.placeBookmark();
        tracer.trace("3");
        // Lines come back newest first: "3", "2", "1". Each restoreBookmark below drops the lines
        // added after the most recent remaining bookmark.
        assertEquals("\n3\n2\n1", tracer.buildOutputString());
        tracer.restoreBookmark();
        assertEquals("Should be back on bookmark 2", "\n2\n1", tracer.buildOutputString());
        tracer.restoreBookmark();
        assertEquals("Should be back on bookmark 1", "\n1", tracer.buildOutputString());
        tracer.restoreBookmark();
        // With no bookmarks left, the restore empties the whole list.
        assertEquals("Restoring bookmark when no bookmarks are found will clear the list", "\n<NO TRACING>", tracer.buildOutputString());
    }

    public void testOutputTracing() {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        tracer.enableTracing();
        tracer.start();

        assertEquals("\n<NO TRACING>", tracer.buildOutputString());
        tracer.trace("1");
        assertEquals("Should have one layer of tracing", "\n1", tracer.buildOutputString());
        tracer.trace("2");
        assertEquals("Should have 2 layers of tracing", "\n2\n1", tracer.buildOutputString());
        tracer.stop();
        assertEquals("\n<NO TRACING>", tracer.buildOutputString());

    }

    public void testStartStopTracing() {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        tracer.enableTracing();
        tracer.trace("1");
        // isEnabled stays false after enableTracing until start is called, and trace calls made
        // before start record nothing.
        assertFalse("Tracing should not be active", tracer.isEnabled());
        assertEquals("Tracing has not been enabled... Should not have logged", "\n<NO TRACING>", tracer.buildOutputString());

        tracer.start();
        tracer.trace("1");
        assertTrue("Tracing should not be active", tracer.isEnabled());
        assertEquals("Now we should have tracing", "\n1", tracer.buildOutputString());

        tracer.stop();
        assertEquals("Tracing should be cleared after stop", "\n<NO TRACING>", tracer.buildOutputString());

        tracer.trace("1");
        assertFalse("Tracing should not be active", tracer.isEnabled());
        assertEquals("Tracing has not been enabled... Should not have logged", "\n<NO TRACING>", tracer.buildOutputString());
    }

    public void testMaxTraceLinesPerThread() throws Exception {

        // A separate category keeps the two-line limit off the tracer that tearDown resets, so
        // this test stops its own tracer at the end.
        ThreadTracer tracer = ThreadTracer.getTracer("testMaxTraceLinesPerThread");
        tracer.enableTracing();
        tracer.setMaxTraceLinesPerThread(2);

        tracer.start();
        assertFalse("Should not end with an elipse", StringHelper.endsWith(tracer.buildOutputString(), "..."));

        tracer.trace("1");
        tracer.trace("2");
        assertFalse("Still should not end with an elipse", StringHelper.endsWith(tracer.buildOutputString(), "..."));

        tracer.trace("3");
        assertTrue("Should now end with an elipse", StringHelper.endsWith(tracer.buildOutputString(), "..."));
        // With a limit of 2, the oldest line "1" is dropped when "3" arrives, and "..." marks that
        // lines were lost.
        assertEquals("Should only contain last 2 elements", "\n3\n2\n...", tracer.buildOutputString());

        // Make sure the elipse goes away after a call to stop
        tracer.stop();
        assertFalse("stop should remove the elipse", StringHelper.endsWith(tracer.buildOutputString(), "..."));

        tracer.start();
        // A bookmark is placed before each line. Restoring them in turn gives "\n2\n...", then
        // "\n...", because "1" was already lost. The last restore gives no tracing, since nothing
        // was lost before the first bookmark.
        tracer.placeBookmark();
        tracer.trace("1");
        tracer.placeBookmark();
        tracer.trace("2");
        tracer.placeBookmark();
        tracer.trace("3");

        assertTrue("Should now end with an elipse", StringHelper.endsWith(tracer.buildOutputString(), "..."));

        tracer.restoreBookmark();
        assertEquals("Should still have an elipse even though only 1 item in list", "\n2\n...", tracer.buildOutputString());

        tracer.restoreBookmark();
        assertEquals("Should still have an elipse even though no items in list", "\n...", tracer.buildOutputString());

        tracer.restoreBookmark();
        assertEquals("Should not have an elipse because nothing lost prior to bookmark 1", "\n<NO TRACING>", tracer.buildOutputString());

        tracer.stop();

    }

    public void testWriteOutputToLogClearsTrace() throws Exception {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        tracer.enableTracing();

        tracer.start();
        tracer.trace("1");

        // After writing its output to the log, the tracer is expected to hold no lines at all.
        tracer.writeOutputToLog();

        // Verify the tracer was completely cleared
        assertEquals("\n<NO TRACING>", tracer.buildOutputString());
        assertFalse(tracer.hasTracing());
    }

    public void testTracingIsTiedToThread() throws Exception {
        ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
        tracer.enableTracing();

        // Create a new thread that will set up its own tracer
        TestRunner runner = new TestRunner();
        // The spawned thread traces under the same category without calling enableTracing itself.
        // It relies on the main thread's enableTracing, while its lines stay separate from this
        // thread's lines.
        runner.start();

        // Give the spawned thread time to start and trace, then make sure
        // the two threads have separate tracing data
        Thread.sleep(100);
        assertTrue("Our spawned thread should have a tracing", runner.hasTracing);
        assertFalse("Our thread should not have a tracing", tracer.hasTracing());

        // Setting exit ends the runner's polling loop so it stops its tracer. The second sleep
        // gives it time to finish.
        runner.exit = true;
        Thread.sleep(100);
    }

    private class TestRunner extends Thread {
        boolean exit = false;
        boolean hasTracing = false;
        public void run() {
            ThreadTracer tracer = ThreadTracer.getTracer(TRACE_CATEGORY);
            tracer.start();
            tracer.trace("Test");

            hasTracing = tracer.hasTracing();
            // Polls exit every 15 ms, which keeps the trace alive while the main thread checks its
            // own. Interrupts are ignored, so only exit ends the loop.
            while(!exit) {
                try {
                    sleep(15);
                }
                catch (InterruptedException ex) {
                }
            }
            tracer.stop();
            hasTracing = tracer.hasTracing();
        }
    }

    public static void main(String[] args) {
        // Sets up a basic console configuration for log4j before the text runner runs this class.
        BasicConfigurator.configure();
        String[] testCaseName = { ThreadTracerTest.class.getName() };
        junit.textui.TestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite counts zero tests, so this condition holds whatever test_type is, and
        // the suite always contains every test method of this class. It is then wrapped in
        // CommonUtilsTestSetup.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(ThreadTracerTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
