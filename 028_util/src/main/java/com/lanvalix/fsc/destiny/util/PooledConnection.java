package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.consortium.ConnectionWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * A connection to the district's database. Inside the application server it comes from the
 * container's pooled DataSource (and joins the running transaction); outside, it is opened with
 * the configured JDBC url and login. Closing it hands it back.
 *
 * When the database refuses a connection and CONNECT_ACTION is RANDOM_RETRY, it tries again after
 * random waits: CONNECT_RANDOM_RETRY_SHORT_NUMBER times for SQLState 40001 (a deadlock victim),
 * CONNECT_RANDOM_RETRY_LONG_NUMBER times for other errors, each wait between
 * CONNECT_RANDOM_RETRY_MIN_DELAY_SECONDS and PROPERTY_RANDOM_RETRY_MAX_DELAY_SECONDS. When
 * CONNECT_ACTION is SYNCHRONIZED, one thread at a time connects: the others wait their turn at most
 * CONNECT_SYNCHRONIZED_WAIT_TIMEOUT_SHORT seconds (30 by default), then give up with a
 * ConcurrencyException of origin ORIGIN_CONNECT_WAIT_TIMEOUT.
 */
public class PooledConnection extends ConnectionWrapper {

    private static final Logger logger = Logger.getLogger(PooledConnection.class);

    public static final String PROPERTY_DATASOURCE_JNDI = "DESTINY_DATASOURCE_JNDI";
    public static final String DEFAULT_DATASOURCE_JNDI = "java:/DestinyDS";

    public static final String PROPERTY_CONNECT_ACTION = "CONNECT_ACTION";
    public static final String CONNECT_ACTION_RANDOM_RETRY = "RANDOM_RETRY";
    public static final String PROPERTY_MAX_DELAY_SECONDS = "PROPERTY_RANDOM_RETRY_MAX_DELAY_SECONDS";
    public static final String PROPERTY_MIN_DELAY_SECONDS = "CONNECT_RANDOM_RETRY_MIN_DELAY_SECONDS";
    public static final String PROPERTY_SHORT_NUMBER = "CONNECT_RANDOM_RETRY_SHORT_NUMBER";
    public static final String PROPERTY_LONG_NUMBER = "CONNECT_RANDOM_RETRY_LONG_NUMBER";

    public static final String CONNECT_ACTION_SYNCHRONIZED = "SYNCHRONIZED";
    public static final String PROPERTY_SYNCHRONIZED_WAIT_TIMEOUT_SHORT = "CONNECT_SYNCHRONIZED_WAIT_TIMEOUT_SHORT";
    public static final int DEFAULT_SYNCHRONIZED_WAIT_SECONDS = 30;
    /** The origin of the ConcurrencyException of a thread that did not get its turn to connect in time. */
    public static final int ORIGIN_CONNECT_WAIT_TIMEOUT = 2;

    public static final int DEFAULT_MIN_DELAY_SECONDS = 2;
    public static final int DEFAULT_MAX_DELAY_SECONDS = 8;
    public static final int DEFAULT_SHORT_NUMBER = 3;
    public static final int DEFAULT_LONG_NUMBER = 9;

    /** SQLState of a transaction chosen as deadlock victim. */
    public static final String SQLSTATE_DEADLOCK = "40001";

    private static final Random random = new Random();

    /** The turn to connect, when CONNECT_ACTION is SYNCHRONIZED (first come, first served). */
    private static final ReentrantLock connectTurn = new ReentrantLock(true);

    /** Opens the connection to the database (the DataSource, or the JDBC url). */
    public interface Connector {
        Connection connect(boolean logErrors) throws SQLException;
    }

    private static final Connector DATABASE = new Connector() {
        public Connection connect(boolean logErrors) throws SQLException {
            return PooledConnection.connect(logErrors);
        }
    };

    private static volatile Connection cachedConnectionForTesting;

    private final boolean cached;

    public PooledConnection() throws BaseException {
        this(true);
    }

    /**
     * @param logErrors false keeps failed attempts out of the log
     */
    public PooledConnection(boolean logErrors) throws BaseException {
        super(open(logErrors));
        cached = cachedConnectionForTesting != null;
    }

    /**
     * Hands out the given connection instead of a new one (null ends that); it is not closed.
     */
    public static void setCachedConnectionForTestingPurposes(Connection connection) {
        cachedConnectionForTesting = connection;
    }

    @Override
    public void close() throws SQLException {
        if (!cached) {
            super.close();
        }
    }

    private static Connection open(boolean logErrors) throws BaseException {
        Connection testing = cachedConnectionForTesting;
        if (testing != null) {
            return testing;
        }
        return open(logErrors, DATABASE);
    }

    /**
     * For tests: opens a connection through the connector under the rules of CONNECT_ACTION (a
     * connector that fails or is slow stands for a database that refuses or keeps the caller waiting).
     */
    public static Connection openForTesting(Connector connector) throws BaseException {
        return open(false, connector);
    }

    private static Connection open(boolean logErrors, Connector connector) throws BaseException {
        boolean synchronizedConnect = CONNECT_ACTION_SYNCHRONIZED.equals(System.getProperty(PROPERTY_CONNECT_ACTION));
        if (synchronizedConnect) {
            int seconds = intProperty(PROPERTY_SYNCHRONIZED_WAIT_TIMEOUT_SHORT, DEFAULT_SYNCHRONIZED_WAIT_SECONDS);
            try {
                if (!connectTurn.tryLock(seconds, TimeUnit.SECONDS)) {
                    throw new ConcurrencyException(ORIGIN_CONNECT_WAIT_TIMEOUT, "No turn to connect to the database within "
                                                   + seconds + " seconds");
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new ConcurrencyException(ORIGIN_CONNECT_WAIT_TIMEOUT, "Interrupted while waiting to connect", ex);
            }
        }
        try {
            return openWithRetries(logErrors, connector);
        } finally {
            if (synchronizedConnect) {
                connectTurn.unlock();
            }
        }
    }

    private static Connection openWithRetries(boolean logErrors, Connector connector) throws BaseException {
        int attempt = 0;
        while (true) {
            try {
                return connector.connect(logErrors);
            } catch (SQLException ex) {
                if (logErrors) {
                    logger.error("Error getting connection (attempt " + (attempt + 1) + ")", ex);
                }
                if (!CONNECT_ACTION_RANDOM_RETRY.equals(System.getProperty(PROPERTY_CONNECT_ACTION))) {
                    throw new BaseException("Unable to get a database connection", ex);
                }
                int retries = SQLSTATE_DEADLOCK.equals(ex.getSQLState())
                    ? intProperty(PROPERTY_SHORT_NUMBER, DEFAULT_SHORT_NUMBER)
                    : intProperty(PROPERTY_LONG_NUMBER, DEFAULT_LONG_NUMBER);
                if (attempt >= retries) {
                    throw new BaseException("Unable to get a database connection after " + attempt + " retries", ex);
                }
                attempt++;
                sleepRandom();
            }
        }
    }

    private static Connection connect(boolean logErrors) throws SQLException {
        if (EJBHelperBase.isRunningInAppServer()) {
            String name = System.getProperty(PROPERTY_DATASOURCE_JNDI, DEFAULT_DATASOURCE_JNDI);
            try {
                return ((DataSource) new InitialContext().lookup(name)).getConnection();
            } catch (NamingException ex) {
                SQLException sqlEx = new SQLException("No DataSource bound at " + name);
                sqlEx.initCause(ex);
                throw sqlEx;
            }
        }
        return DbUtilCommon.getConnectionNoWrapper(null, DbUtil.getJDBCUrl(), DbUtilCommon.CIRCCATADMIN_LOGIN,
                                                   DbUtilCommon.CIRCCATADMIN_PASSWORD, logErrors);
    }

    private static void sleepRandom() {
        int min = intProperty(PROPERTY_MIN_DELAY_SECONDS, DEFAULT_MIN_DELAY_SECONDS);
        int max = intProperty(PROPERTY_MAX_DELAY_SECONDS, DEFAULT_MAX_DELAY_SECONDS);
        if (max < min) {
            max = min;
        }
        long millis = (min * 1000L) + (long) (random.nextDouble() * (max - min) * 1000L);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private static int intProperty(String name, int defaultValue) {
        try {
            int value = Integer.parseInt(System.getProperty(name, String.valueOf(defaultValue)).trim());
            return value < 0 ? defaultValue : value;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
