package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

/**
 * Tests the database connection pool.
 * 
 */
public class PooledConnectionTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "DISTRICT";

    public static final boolean RUNS_STANDALONE = true;

    /** Allow this much time as the fudge factor. */
    public static final int WIGGLE_ROOM = 3000;

    /**
     * Assigned only in suite(), which wraps the selected tests in a UtilTestSetup.
     */
    private static UtilTestSetup setup = null;

    /**
     * Creates a new PooledConnectionTest object.
     * 
     * @param name The name of the test case.
     */
    public PooledConnectionTest(String name) {
        super(name);
    }

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        // Clears every random-retry property the tests below set, so one test's settings do not
        // carry into the next. The keys must match the names used in the set calls exactly.
        UtilTestSetup.removeTestingSystemProperty("CONNECT_ACTION");
        UtilTestSetup.removeTestingSystemProperty("PROPERTY_RANDOM_RETRY_MAX_DELAY_SECONDS");
        UtilTestSetup.removeTestingSystemProperty("CONNECT_RANDOM_RETRY_MIN_DELAY_SECONDS");
        UtilTestSetup.removeTestingSystemProperty("CONNECT_RANDOM_RETRY_LONG_NUMBER");
        UtilTestSetup.removeTestingSystemProperty("CONNECT_RANDOM_RETRY_SHORT_NUMBER");
        super.tearDown();
    }

    /**
     * With both delays fixed at 6 s, the expected totals are 3 × 6 s = 18 s for SQLState 40001 and
     * 4 × 6 s = 24 s for other errors. These match the short and long retry counts.
     */
    public void testRandomRetryWithConfiguredSettings() throws Exception {
        // configure settings for random retry
        UtilTestSetup.setTestingSystemProperty("CONNECT_ACTION", "RANDOM_RETRY");
        // Equal minimum and maximum delays take the randomness out of the wait, so the elapsed
        // time can be checked within a narrow window.
        UtilTestSetup.setTestingSystemProperty("PROPERTY_RANDOM_RETRY_MAX_DELAY_SECONDS", "6");
        UtilTestSetup.setTestingSystemProperty("CONNECT_RANDOM_RETRY_MIN_DELAY_SECONDS", "6");
        UtilTestSetup.setTestingSystemProperty("CONNECT_RANDOM_RETRY_SHORT_NUMBER", "3");
        UtilTestSetup.setTestingSystemProperty("CONNECT_RANDOM_RETRY_LONG_NUMBER", "4");
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);

        // This simulates SQLState 40001. Each retry should be 6 seconds
        // later. So the total time should be about 18 seconds.
        long startTime = System.currentTimeMillis();
        try {
            // false simulates SQLState 40001, true simulates other errors. Both calls must end in
            // BaseException once the retries are used up.
            facade.getConnectionThatFails(false);
            fail("should never succeed in getting a connection");
        } catch (BaseException ex) {
            // expected
        }
        long stopTime = System.currentTimeMillis();
        // The cast selects the float overload of assertEquals, so 18000 ± 3000 accepts anything
        // from 15 to 21 seconds.
        assertEquals("should be default timeings", 18000, (float) (stopTime - startTime), 3000);

        // This simulates other errors. So the total time should be
        // about 24 seconds.
        startTime = System.currentTimeMillis();
        try {
            facade.getConnectionThatFails(true);
            fail("should never succeed in getting a connection");
        } catch (BaseException ex) {
            // expected
        }
        stopTime = System.currentTimeMillis();
        // 24000 ± 3000 accepts 21 to 27 seconds.
        assertEquals("should be default timeings", 24000, (float) (stopTime - startTime), 3000);

    }

    /**
     * Unparseable values are expected to behave like the defaults. The windows below must stay
     * identical to those in testRandomRetryWithDefaultSettings.
     */
    public void testRandomRetryWithInvalidSettings() throws Exception {
        // configure settings for random retry
        UtilTestSetup.setTestingSystemProperty("CONNECT_ACTION", "RANDOM_RETRY");
        UtilTestSetup.setTestingSystemProperty("PROPERTY_RANDOM_RETRY_MAX_DELAY_SECONDS", "xxx");
        UtilTestSetup.setTestingSystemProperty("CONNECT_RANDOM_RETRY_MIN_DELAY_SECONDS", "yyy");
        UtilTestSetup.setTestingSystemProperty("CONNECT_RANDOM_RETRY_SHORT_NUMBER", "sadas");
        UtilTestSetup.setTestingSystemProperty("CONNECT_RANDOM_RETRY_LONG_NUMBER", "asdsad");
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);

        // This simulates SQLState 40001. Invalid settings fall back to the
        // defaults, so the total time includes a random factor.
        long startTime = System.currentTimeMillis();
        try {
            facade.getConnectionThatFails(false);
            fail("should never succeed in getting a connection");
        } catch (BaseException ex) {
            // expected
        }
        long stopTime = System.currentTimeMillis();
        // 15000 ± 13000 accepts 2 to 28 seconds, wide enough to cover the random delay.
        assertEquals("should be default timeings", 15000, (float) (stopTime - startTime), 13000);

        // This simulates other errors. The total time includes a random
        // factor.
        startTime = System.currentTimeMillis();
        try {
            facade.getConnectionThatFails(true);
            fail("should never succeed in getting a connection");
        } catch (BaseException ex) {
            // expected
        }
        stopTime = System.currentTimeMillis();
        // 45000 ± 33000 accepts 12 to 78 seconds.
        assertEquals("should be default timeings", 45000, (float) (stopTime - startTime), 33000);

    }

    /**
     * Only CONNECT_ACTION is set. tearDown has removed the delay and count keys, so the defaults
     * apply.
     */
    public void testRandomRetryWithDefaultSettings() throws Exception {
        // configure settings for random retry
        UtilTestSetup.setTestingSystemProperty("CONNECT_ACTION", "RANDOM_RETRY");
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);

        // This simulates SQLState 40001. The total time includes a random
        // factor.
        long startTime = System.currentTimeMillis();
        try {
            facade.getConnectionThatFails(false);
            fail("should never succeed in getting a connection");
        } catch (BaseException ex) {
            // expected
        }
        long stopTime = System.currentTimeMillis();
        assertEquals("should be default timeings", 15000, (float) (stopTime - startTime), 13000);

        // This simulates other errors. The total time includes a random
        // factor.
        startTime = System.currentTimeMillis();
        try {
            facade.getConnectionThatFails(true);
            fail("should never succeed in getting a connection");
        } catch (BaseException ex) {
            // expected
        }
        stopTime = System.currentTimeMillis();
        assertEquals("should be default timeings", 45000, (float) (stopTime - startTime), 33000);

    }

    /**
     * 20 threads × 20 iterations give 400 connection requests. The facade returns how many of them
     * failed.
     */
    public void testStressConnectionPoolSynchronized() throws Exception {
        int iterationsPerThread = 20;
        int threadCount = 20;
        UtilTestSetup.setTestingSystemProperty("CONNECT_ACTION", "SYNCHRONIZED");
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
        int errors = facade.testStressConnectionPool(iterationsPerThread, threadCount);
        assertEquals("Expected no errors", 0, errors);
    }

    public void testStressConnectionPoolRandomRetry() throws Exception {
        int iterationsPerThread = 20;
        int threadCount = 20;
        UtilTestSetup.setTestingSystemProperty("CONNECT_ACTION", "RANDOM_RETRY");
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
        int errors = facade.testStressConnectionPool(iterationsPerThread, threadCount);
        assertEquals("Expected no errors", 0, errors);
    }

    /**
     * Both timed-out cases must throw ConcurrencyException with origin 2. The third case must not
     * throw at all.
     */
    public void testConnectionWaitTimeout() throws Exception {
        long timeout;
        long startTime;

        UtilTestSetup.setTestingSystemProperty("CONNECT_ACTION", "SYNCHRONIZED");
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);

        // 1st try with a default timeout
        System.out.println("Default timeout");
        // Clear the configured long wait timeout
        UtilTestSetup.removeTestingSystemProperty("CONNECT_SYNCHRONIZED_WAIT_TIMEOUT_LONG");
        // Clear the configured short wait timeout
        UtilTestSetup.removeTestingSystemProperty("CONNECT_SYNCHRONIZED_WAIT_TIMEOUT_SHORT");
        // With both wait-timeout keys removed, the wait falls back to its default, expected to be
        // 30000 ms ± 1000.
        startTime = System.currentTimeMillis();
        try {
            facade.testConnectionWaitTimeout();
            fail("Should have timed out");
        } catch (ConcurrencyException ex) {
            assertEquals("Origin error", 2, ex.getOrigin());
        }
        timeout = System.currentTimeMillis() - startTime;
        // Expect a 30 second timeout
        assertEquals(30000.0, timeout, 1000.0);

        // 2nd with a configured timeout
        System.out.println("Configured timeout");
        // The value is in seconds: "5" gives the 5000 ms expected below. The long timeout stays
        // cleared.
        UtilTestSetup.setTestingSystemProperty("CONNECT_SYNCHRONIZED_WAIT_TIMEOUT_SHORT", "5");

        startTime = System.currentTimeMillis();
        try {
            facade.testConnectionWaitTimeout();
            fail("Should have timed out");
        } catch (ConcurrencyException ex) {
            assertEquals("Origin error", 2, ex.getOrigin());
        }
        timeout = System.currentTimeMillis() - startTime;
        // Expect a 5 second timeout
        assertEquals(5000.0, timeout, 1000.0);

        // 3rd with no concurrency control, so it should not block waiting
        System.out.println("Disabled synchronization of connections");
        // Switching the connect action off SYNCHRONIZED means the call returns without waiting.
        // Elapsed time must stay within 0 ± 1000 ms.
        UtilTestSetup.setTestingSystemProperty("CONNECT_ACTION", "NO_FAIL_HANDLING");
        startTime = System.currentTimeMillis();
        try {
            facade.testConnectionWaitTimeout();
        } catch (ConcurrencyException ex) {
            fail("Should not have timed out");
        }
        timeout = System.currentTimeMillis() - startTime;
        // Expect no timeout
        assertEquals(0, timeout, 1000.0);

    }

    /**
     * Stresses the connection pool and checks that it recovers.
     */
    public void testStressConnectionPoolRecovery() throws Exception {
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
        facade.testStressConnectionPoolRecovery(10);
    }

    /**
     * The suite() is the first function called from the junit task and must return Test.
     * 
     * @return The test instance.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new PooledConnectionTest("testConnectionWaitTimeout"));
        // One test is already added, so the suite is swapped for getSpecificTestMethods only when
        // the test_type system property is set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(PooledConnectionTest.class);
        }

        // The static field must be assigned here because the tests reach the shared setup through
        // it.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }

    /**
     * Simply run this to run the tests.
     * 
     * @param args Nothing Specified
     */
    public static void main(String[] args) {
        // Change the logging level if you like to see less output while running the tests
        DestinyConfigurator.configure(Level.DEBUG);
        // Runs the whole class through DestinyTestRunner, which calls suite().
        String[] testCaseName = {PooledConnectionTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
}
