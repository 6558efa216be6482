package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.BasicSearchDurationSpecs;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HelpTicketHelper;
import com.lanvalix.fsc.destiny.util.MockAASPTokenValidatorFactory;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.StateFineScheduleHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * The server side of UtilTestFacade. The system properties it sets are put back when the tests'
 * set-up ends (UtilTestSetup).
 */
@Stateless
public class UtilTestFacadeBean implements UtilTestFacade {
    private static final Logger logger = Logger.getLogger(UtilTestFacadeBean.class);

    public void debugLogOnServer(String message) {
        logger.info(message);
    }

    public Properties getAllRemoteSystemProperties() {
        Properties copy = new Properties();
        copy.putAll(System.getProperties());
        return copy;
    }

    public TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }

    public void setDefaultTimeZone(String timeZoneID) {
        TimeZone.setDefault(TimeZone.getTimeZone(timeZoneID));
    }

    public String remoteGetRemoteProperty(String name) {
        return UtilTestSetup.getTestingSystemProperty(name);
    }

    public void remoteSetRemoteProperty(String name, String value) {
        UtilTestSetup.setTestingSystemProperty(name, value);
    }

    public void remoteRemoveRemoteProperty(String name) {
        UtilTestSetup.removeTestingSystemProperty(name);
    }

    public void remoteSetConsortiumGlobalRemoteProperty(String name, String value) {
        UtilTestSetup.setTestingConsortiumGlobalProperty(name, value);
    }

    public void remoteThrowBaseExceptionAfterSQL(String sql) throws BaseException {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            DbUtilCommon.executeUpdate(conn, sql);
        }
        catch (SQLException ex) {
            throw new BaseException("Could not run " + sql, ex);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
        throw new BaseException("Thrown after " + sql);
    }

    public Object testSerializeMagicVOFromServer(Class<?> voInterface) {
        return EJBHelper.getVO(voInterface);
    }

    public String testSerializeMagicVOFromClient(Serializable vo) {
        return vo.getClass().getName();
    }

    public void resetHelpTicketNumber_TESTONLY() {
        HelpTicketHelper.getHelper().setNullTicketNumber();
    }

    public int testStressConnectionPool(final int iterationsPerThread, int threadCount) {
        final AtomicInteger errors = new AtomicInteger();
        Thread[] threads = new Thread[threadCount];
        for (int t = 0; t < threadCount; t++) {
            threads[t] = new Thread("pool stress " + t) {
                public void run() {
                    for (int i = 0; i < iterationsPerThread; i++) {
                        Connection conn = null;
                        try {
                            conn = new PooledConnection();
                            conn.createStatement().close();
                        }
                        catch (Exception ex) {
                            logger.warn("Pooled connection failed", ex);
                            errors.incrementAndGet();
                        }
                        finally {
                            DbUtilCommon.closeNoThrow(conn);
                        }
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                errors.incrementAndGet();
            }
        }
        return errors.get();
    }

    public void getConnectionThatFails(final boolean otherError) throws BaseException {
        PooledConnection.openForTesting(new PooledConnection.Connector() {
            public Connection connect(boolean logErrors) throws SQLException {
                throw new SQLException("Connection refused (simulated)", otherError ? "08S01" : PooledConnection.SQLSTATE_DEADLOCK);
            }
        });
    }

    public void testConnectionWaitTimeout() throws BaseException {
        final CountDownLatch connecting = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Thread slow = new Thread("slow connect") {
            public void run() {
                try {
                    PooledConnection.openForTesting(new PooledConnection.Connector() {
                        public Connection connect(boolean logErrors) throws SQLException {
                            connecting.countDown();
                            try {
                                release.await(5, TimeUnit.MINUTES);
                            }
                            catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            throw new SQLException("The slow connection was given up");
                        }
                    });
                }
                catch (BaseException ex) {
                    logger.debug("Slow connection ended: " + ex.getMessage());
                }
            }
        };
        slow.start();
        Connection conn = null;
        try {
            connecting.await(1, TimeUnit.MINUTES);
            conn = new PooledConnection();
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new BaseException("Interrupted", ex);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
            release.countDown();
        }
    }

    public void testStressConnectionPoolRecovery(int connections) throws BaseException {
        List<Connection> held = new ArrayList<Connection>();
        try {
            for (int i = 0; i < connections; i++) {
                held.add(new PooledConnection());
            }
        }
        finally {
            for (Connection conn : held) {
                DbUtilCommon.closeNoThrow(conn);
            }
        }
        Connection conn = new PooledConnection();
        try {
            conn.createStatement().close();
        }
        catch (SQLException ex) {
            throw new BaseException("The connection pool did not recover", ex);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public void configureStateTextbookSymbologyForTest(String symbologyCode, String prefix, String prefixLength,
                                                       String totalLength) {
        BarcodeHelper.configureStateTextbookSymbologyForTest(symbologyCode, prefix, prefixLength, totalLength);
    }

    public void configureStateTextbookFineScheduleForTest(String stateFineSchedule, String contractMonth) {
        StateFineScheduleHelper.configureStateFineSchedule_TEST_ONLY(stateFineSchedule, contractMonth);
    }

    public void setTestingDefaultValuesForSearchStatistics(int basicSearchDuration) {
        UtilTestSetup.setTestingConsortiumGlobalProperty(BasicSearchDurationSpecs.BASIC_SEARCH_DURATION,
                                                         Integer.toString(basicSearchDuration));
        BasicSearchDurationSpecs.gimmeBasicSearchDuration(true);
    }

    public void installMockAASPTokenValidator_TEST_ONLY() {
        MockAASPTokenValidatorFactory.installMockTokenValidator();
    }

    public void uninstallMockAASPTokenValiator_TEST_ONLY() {
        MockAASPTokenValidatorFactory.uninstallMockTokenValidator();
    }

    public String getFileCacheElement(String servicePath) {
        Map<String, String> cache = URLHelper.getFileCache();
        synchronized (cache) {
            return cache.get(servicePath);
        }
    }

    public void setFileCacheElement(String servicePath, String key) {
        Map<String, String> cache = URLHelper.getFileCache();
        synchronized (cache) {
            if (key == null) {
                cache.remove(servicePath);
            } else {
                cache.put(servicePath, key);
            }
        }
    }
}
