package com.lanvalix.fsc.junit.helpers;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

/**
 * Runs a JUnit 4 class through FSCBlockTestRunner with two controllers named by @Uses: the controllers start in
 * priority order before the tests and stop in reverse order after them, also when a test fails.
 */
public class FSCBlockTestRunnerTest extends TestCase
{
    static final List<String> events = new ArrayList<String>();

    public static class LowController implements TestController
    {
        public void before(Runner suite, RunNotifier notifier) { events.add("start low"); }
        public void after(Runner suite, RunNotifier notifier) { events.add("stop low"); }
        public Priority getPriority() { return Priority.Low; }
    }

    public static class HighController implements TestController
    {
        public void before(Runner suite, RunNotifier notifier) { events.add("start high"); }
        public void after(Runner suite, RunNotifier notifier) { events.add("stop high"); }
        public Priority getPriority() { return Priority.High; }
    }

    @RunWith(FSCBlockTestRunner.class)
    @Uses({LowController.class, HighController.class})
    public static class ControlledTests
    {
        @Test
        public void failing()
        {
            events.add("test");
            throw new AssertionError("fails");
        }
    }

    public static class FailingLowController extends LowController
    {
        public void before(Runner suite, RunNotifier notifier) { throw new IllegalStateException("cannot start"); }
    }

    @RunWith(FSCBlockTestRunner.class)
    @Uses({FailingLowController.class, HighController.class})
    public static class TestsWithFailingController
    {
        @Test
        public void passing()
        {
            events.add("test");
        }
    }

    public void testControllersWrapTheTests()
    {
        events.clear();
        Result result = JUnitCore.runClasses(ControlledTests.class);
        assertEquals(1, result.getRunCount());
        assertEquals(1, result.getFailureCount());
        assertEquals("[start high, start low, test, stop low, stop high]", events.toString());
    }

    public void testStartedControllersStopWhenALaterOneFailsToStart()
    {
        events.clear();
        JUnitCore.runClasses(TestsWithFailingController.class);
        assertEquals("[start high, stop high]", events.toString());
    }

    public void testNoControllersInsideAServer()
    {
        events.clear();
        System.setProperty(FSCBlockTestRunner.DEFAULT_IN_SERVER_DETECTION, "/server");
        try
        {
            JUnitCore.runClasses(ControlledTests.class);
        }
        finally
        {
            System.clearProperty(FSCBlockTestRunner.DEFAULT_IN_SERVER_DETECTION);
        }
        assertEquals("[test]", events.toString());
    }
}
