package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.TestCase;

/**
 * How the server's connections (PooledConnection) meet a database that refuses them: RANDOM_RETRY
 * tries again a set number of times, SYNCHRONIZED lets one thread connect at a time and gives up
 * waiting for its turn after CONNECT_SYNCHRONIZED_WAIT_TIMEOUT_SHORT seconds.
 */
public class ConnectRulesTest extends TestCase {

    protected void tearDown() throws Exception {
        for (String name : new String[] { PooledConnection.PROPERTY_CONNECT_ACTION, PooledConnection.PROPERTY_MIN_DELAY_SECONDS,
            PooledConnection.PROPERTY_MAX_DELAY_SECONDS, PooledConnection.PROPERTY_SHORT_NUMBER, PooledConnection.PROPERTY_LONG_NUMBER,
            PooledConnection.PROPERTY_SYNCHRONIZED_WAIT_TIMEOUT_SHORT }) {
            System.clearProperty(name);
        }
    }

    private static int attemptsUntilGivenUp(final String sqlState) {
        final AtomicInteger attempts = new AtomicInteger();
        try {
            PooledConnection.openForTesting(new PooledConnection.Connector() {
                public Connection connect(boolean logErrors) throws SQLException {
                    attempts.incrementAndGet();
                    throw new SQLException("refused", sqlState);
                }
            });
            fail("the database refuses every connection");
        } catch (BaseException expected) {
        }
        return attempts.get();
    }

    /** A deadlock victim (40001) is tried the short number of times more, other errors the long number. */
    public void testRandomRetryTriesAgainByTheKindOfError() {
        assertEquals("no retries without RANDOM_RETRY", 1, attemptsUntilGivenUp(PooledConnection.SQLSTATE_DEADLOCK));
        System.setProperty(PooledConnection.PROPERTY_CONNECT_ACTION, PooledConnection.CONNECT_ACTION_RANDOM_RETRY);
        System.setProperty(PooledConnection.PROPERTY_MIN_DELAY_SECONDS, "0");
        System.setProperty(PooledConnection.PROPERTY_MAX_DELAY_SECONDS, "0");
        System.setProperty(PooledConnection.PROPERTY_SHORT_NUMBER, "2");
        System.setProperty(PooledConnection.PROPERTY_LONG_NUMBER, "3");
        assertEquals(3, attemptsUntilGivenUp(PooledConnection.SQLSTATE_DEADLOCK));
        assertEquals(4, attemptsUntilGivenUp("08S01"));
    }

    /** While one thread is connecting, another waits its turn no longer than the wait timeout. */
    public void testSynchronizedConnectWaitsItsTurnUpToTheTimeout() throws Exception {
        System.setProperty(PooledConnection.PROPERTY_CONNECT_ACTION, PooledConnection.CONNECT_ACTION_SYNCHRONIZED);
        System.setProperty(PooledConnection.PROPERTY_SYNCHRONIZED_WAIT_TIMEOUT_SHORT, "1");
        final CountDownLatch connecting = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Thread slow = new Thread() {
            public void run() {
                try {
                    PooledConnection.openForTesting(new PooledConnection.Connector() {
                        public Connection connect(boolean logErrors) throws SQLException {
                            connecting.countDown();
                            try {
                                release.await(30, TimeUnit.SECONDS);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            throw new SQLException("slow database gave up");
                        }
                    });
                } catch (BaseException expected) {
                }
            }
        };
        slow.start();
        try {
            assertTrue(connecting.await(10, TimeUnit.SECONDS));
            long start = System.currentTimeMillis();
            try {
                PooledConnection.openForTesting(new PooledConnection.Connector() {
                    public Connection connect(boolean logErrors) throws SQLException {
                        throw new SQLException("never reached");
                    }
                });
                fail("the other thread holds the turn");
            } catch (ConcurrencyException ex) {
                assertEquals(PooledConnection.ORIGIN_CONNECT_WAIT_TIMEOUT, ex.getOrigin());
            }
            assertEquals(1000.0, System.currentTimeMillis() - start, 900.0);

            System.setProperty(PooledConnection.PROPERTY_CONNECT_ACTION, "NO_FAIL_HANDLING");
            try {
                PooledConnection.openForTesting(new PooledConnection.Connector() {
                    public Connection connect(boolean logErrors) throws SQLException {
                        throw new SQLException("refused at once");
                    }
                });
                fail("refused");
            } catch (ConcurrencyException ex) {
                fail("no waiting without SYNCHRONIZED");
            } catch (BaseException expected) {
            }
        } finally {
            release.countDown();
            slow.join();
        }
    }
}
