package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;

import java.io.Serializable;
import java.util.Properties;
import java.util.TimeZone;

import javax.ejb.Remote;

/**
 * What the tests outside the server do inside it (UtilTestFacadeBean): read and set the server's
 * system properties and time zone, log on the server, and try out transactions, value objects
 * and the connection pool there.
 */
@Remote
public interface UtilTestFacade {

    void debugLogOnServer(String message);

    Properties getAllRemoteSystemProperties();

    TimeZone getDefaultTimeZone();

    void setDefaultTimeZone(String timeZoneID);

    String remoteGetRemoteProperty(String name);

    void remoteSetRemoteProperty(String name, String value);

    void remoteRemoveRemoteProperty(String name);

    void remoteSetConsortiumGlobalRemoteProperty(String name, String value);

    /** Runs the SQL, then throws, so that the container rolls the SQL back. */
    void remoteThrowBaseExceptionAfterSQL(String sql) throws BaseException;

    /** @return a value object of the interface built on the server */
    Object testSerializeMagicVOFromServer(Class<?> voInterface);

    /** @return the class name of the value object the client sent */
    String testSerializeMagicVOFromClient(Serializable vo);

    /** The server's next help ticket number is read from the table again. */
    void resetHelpTicketNumber_TESTONLY();

    /** @return how many of the pooled connections that the threads opened and used failed */
    int testStressConnectionPool(int iterationsPerThread, int threadCount);

    /**
     * Opens a connection whose every attempt fails: as a deadlock victim (SQLState 40001), or with
     * otherError as a refused connection; it ends in the BaseException of PooledConnection's rules.
     */
    void getConnectionThatFails(boolean otherError) throws BaseException;

    /**
     * Opens a connection while another thread is slow to connect: with CONNECT_ACTION SYNCHRONIZED
     * it waits its turn and gives up (ConcurrencyException), else it does not wait.
     */
    void testConnectionWaitTimeout() throws BaseException;

    /** Holds that many connections at once, hands them back and checks that a new one still works. */
    void testStressConnectionPoolRecovery(int connections) throws BaseException;

    /** Sets the state textbook barcode format on the server (BarcodeHelper); nulls clear it. */
    void configureStateTextbookSymbologyForTest(String symbologyCode, String prefix, String prefixLength, String totalLength);

    /** Sets the state fine schedule and its contract month on the server (StateFineScheduleHelper). */
    void configureStateTextbookFineScheduleForTest(String stateFineSchedule, String contractMonth);

    /** Sets BASIC_SEARCH_DURATION on the server and has the server read it again. */
    void setTestingDefaultValuesForSearchStatistics(int basicSearchDuration);

    /** AASP access tokens are checked by the mock validator (MockAASPTokenValidatorFactory). */
    void installMockAASPTokenValidator_TEST_ONLY();

    /** AASP access tokens are checked by the AASP service again. */
    void uninstallMockAASPTokenValiator_TEST_ONLY();

    /** @return the server's passthrough directory key of the service path (URLHelper.getFileCache) */
    String getFileCacheElement(String servicePath);

    /** Sets the server's passthrough directory key of the service path; a null key removes it. */
    void setFileCacheElement(String servicePath, String key);
}
