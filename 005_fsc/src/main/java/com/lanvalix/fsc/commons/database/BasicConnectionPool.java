package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.database.types.DBType;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.util.MiscHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Idle connections wait in connectionList, and connections handed out are tracked in
 * inUseConnectionList and counted in connectionsInUse. New connections are created only while idle
 * plus in use stays below maxConnections.
 */
public class BasicConnectionPool implements IConnectionPool
{
    private static Logger logger = Logger.getLogger( BasicConnectionPool.class );
    private static Logger poolLogger = Logger.getLogger( "com.lanvalix.fsc.VIRTUAL.pool" );

    public static final int RETRY_COUNT_MINIMUM = 1;
    public static final int RETRY_COUNT_MAXIMUM = 5;
    public static final int RETRY_DELAY_IN_MILLISECONDS_QUICK = 500;
    public static final int RETRY_DELAY_IN_MILLISECONDS_MINIMUM = 5000;
    public static final int RETRY_DELAY_IN_MILLISECONDS_MAXIMUM = 15000;

    private final ArrayList<PooledConnection> connectionList = new ArrayList<PooledConnection>();
    private final ArrayList<PooledConnection> inUseConnectionList = new ArrayList<PooledConnection>();
    private boolean retriesEnabled = true;
    private boolean shortRetries;
    private int connectionsInUse;
    private int maxConnections;
    private Vulture vulture;

    private ConnectionInfo connInfo = new ConnectionInfo();

    private boolean readOnly;
    private boolean autoCommit;
    private int transactionIsolationLevel;

    /**
     * Background thread that closes and drops expired idle connections once per sleep period.
     * Connections handed out to callers are never scanned.
     */
    private class Vulture extends Thread
    {
        public static final long DEFAULT_SLEEP_TIME_IN_MILLISECONDS = 60000L;

        private long sleepTimeInMilliseconds = DEFAULT_SLEEP_TIME_IN_MILLISECONDS;
        // Each vulture has its own flag, so one started after releaseAll runs.
        private boolean keepRunning = true;

        public Vulture()
        {
            super( "BasicConnectionPool: Vulture" );
            // The thread starts as soon as it is built, so creating a Vulture is enough to begin
            // the scans.
            start();
        }

        public void expireConnection_testingOnly( int index )
        {
            synchronized ( connectionList )
            {
                PooledConnection pconn = connectionList.get( index );
                pconn.lastUsed = 0L;
            }
        }

        @Override
        public void run()
        {
            while ( keepRunning )
            {
                synchronized ( connectionList )
                {
                    Iterator<PooledConnection> itr = connectionList.iterator();
                    while ( itr.hasNext() )
                    {
                        PooledConnection conn = itr.next();
                        // Expired idle connections are closed for real here, because the pool will
                        // never hand them out again.
                        if ( conn.isExpired() )
                        {
                            conn.closeConnectionForRealNoReturnToPoolNoThrow();
                            itr.remove();
                        }

                    }
                }

                try
                {
                    // An interrupt ends the sleep early. The loop then rechecks keepRunning and
                    // runs another scan before sleeping again.
                    sleep( sleepTimeInMilliseconds );
                }
                catch ( InterruptedException e )
                {
                    // ignore and go back to sleep
                }
            }
        }

        public void shutdown()
        {
            keepRunning = false;
            // Interrupting wakes a sleeping thread so it exits now rather than after up to a full
            // sleep period.
            interrupt();
        }

        public void setSleepTime( long sleepTimeInMilliseconds )
        {
            this.sleepTimeInMilliseconds = sleepTimeInMilliseconds;
            // Interrupting makes the new period apply after one immediate scan, instead of after
            // the old sleep runs out.
            this.interrupt();
        }
    }

    public BasicConnectionPool( int maxConnections, DBType dbType, String serverAddress, Integer portNumber, String databaseName,
        String userName, String password, String serverInstance, String domainName )
    {
        this( maxConnections,
            new ConnectionInfo( dbType, serverAddress, portNumber, databaseName, userName, password, serverInstance, domainName ) );
    }

    public BasicConnectionPool( int maxConnections, ConnectionInfo connInfo )
    {
        this.maxConnections = maxConnections;
        this.connInfo = connInfo.cloneMe();
        try
        {
            // A missing driver is only logged, so the pool is still constructed.
            Class.forName( connInfo.getDatabaseType().getDriver() );
        }
        catch ( ClassNotFoundException ex )
        {
            logger.error( "Unable to load JDBC driver - check the classpath", ex );
        }
    }

    /**
     * Takes the first idle connection, or returns null when none are idle. Closed or unreadable
     * connections are dropped without changing any count, and the search continues on the rest of
     * the list. The recursion depth is bounded by the idle count.
     */
    private Connection getConnectionFromPool()
        throws SQLException
    {
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "enter getConnectionFromPool: poolsize=" + connectionList.size() + ", max=" + maxConnections );
        }

        Connection conn = null;
        if ( !connectionList.isEmpty() )
        {
            synchronized ( connectionList )
            {
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "getConnectionFromPool: connectionList NOT EMPTY: removing first connection" );
                }
                // Another caller or the vulture may have taken the last one since the check above.
                if ( connectionList.isEmpty() )
                {
                    return null;
                }
                conn = connectionList.remove( 0 );
            }
            try
            {
                if ( conn instanceof PooledConnection )
                {
                    // Make sure the connection isn't closed before marking it open
                    PooledConnection pc = ( PooledConnection ) conn;
                    if ( pc.isUnderlyingConnectionClosed() )
                    {
                        logger.info( "Removed closed connection from pool" );
                        conn = getConnectionFromPool();
                    }
                    else
                    {
                        // Marks the reused connection open so the caller can use it again.
                        pc.setConnectionOpen( true );
                    }
                }
                else if ( conn.isClosed() )
                {
                    logger.info( "Removed closed connection from pool" );
                    conn = getConnectionFromPool();
                }
            }
            catch ( SQLException e )
            {
                logger.info( "Removed invalid or closed connection from pool" );
                conn = getConnectionFromPool();
            }
        }
        return conn;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "enter getConnection: poolsize#=" + connectionList.size() + ",connectionsInUse=" + connectionsInUse
                + ",max=" + maxConnections );
        }

        Connection conn = getConnectionFromPool();
        // Set when a new connection's slot is counted at the cap check below.
        boolean counted = false;

        if ( conn == null )
        {
            synchronized ( connectionList )
            {
                // The vulture is started lazily, on the first time no idle connection is available.
                if ( vulture == null )
                {
                    vulture = new Vulture();
                }

                // For example, with max 10, 7 in use and 3 idle, no new connection is made. The
                // check counts the new connection in the same step, so concurrent callers can't
                // all pass it.
                if ( connectionList.size() + connectionsInUse < maxConnections )
                {
                    connectionsInUse++;
                    counted = true;
                }
            }
            if ( counted )
            {
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "getConnection: creating new connection=" + conn );
                }

                try
                {
                    conn = new PooledConnection( this, connInfo );

                    // Each newly created connection overwrites these defaults. returnConnection resets
                    // every returned connection back to them.
                    autoCommit = conn.getAutoCommit();
                    transactionIsolationLevel = conn.getTransactionIsolation();
                    readOnly = conn.isReadOnly();
                }
                catch ( SQLException ex )
                {
                    synchronized ( connectionList )
                    {
                        connectionsInUse--;
                    }
                    throw ex;
                }
            }
            else if ( retriesEnabled )
            {
                // if we maxed out the connections, wait and hope one becomes available.
                // This is an attempt to smooth out some bursts in db access for clients.

                // Pause initially to allow for any active connections to be in use. This way if the
                // use of the pool occurs after a recent return of a connection and there are actually
                // waits occurring the while there are connections in use, but at the time of connection
                // request there is none in use, the wait occurs.
                MiscHelper.sleep( 1500 );
                conn = getConnectionFromPool();
                if ( conn == null )
                {
                    // if we still don't have a connection, retry getting a connection a few more times.
                    int retryCount = shortRetries ? RETRY_COUNT_MINIMUM : MiscHelper.getInteger( RETRY_COUNT_MINIMUM,
                        RETRY_COUNT_MAXIMUM );

                    for ( int i = 0; i < retryCount && conn == null; i++ )
                    {
                        int retryDelay = shortRetries ? RETRY_DELAY_IN_MILLISECONDS_QUICK : MiscHelper.getInteger(
                            RETRY_DELAY_IN_MILLISECONDS_MINIMUM, RETRY_DELAY_IN_MILLISECONDS_MAXIMUM );
                        MiscHelper.sleep( retryDelay );
                        conn = getConnectionFromPool();
                    }
                }
            }
        }

        // Null here means the cap was reached and either retries are disabled or every retry found
        // no idle connection.
        if ( conn == null )
        {
            throw new SQLException( "Unable to obtain a connection.  Connection URL: "
                + ConnectionPoolHelper.getConnectionString( connInfo ) );
        }
        else
        {
            // connectionsInUse is guarded by the connectionList lock, the same lock
            // returnConnection uses. A new connection was counted at the cap check.
            synchronized ( connectionList )
            {
                if ( !counted )
                {
                    connectionsInUse++;
                }
            }
            synchronized ( inUseConnectionList )
            {
                // Both sources, the idle list and a new PooledConnection, yield PooledConnection,
                // so this cast holds.
                inUseConnectionList.add( ( PooledConnection ) conn );
            }

            if ( poolLogger.isDebugEnabled() )
            {
                poolLogger.debug( "getConnection: pool=" + Integer.toHexString( hashCode() ) + ",conn="
                    + Integer.toHexString( conn.hashCode() ) + ",inuse=" + getConnectionsInUse() + ",total"
                    + getPooledConnectionCount() );
            }

            return conn;
        }
    }

    @Override
    public void returnConnection( Connection conn )
    {
        if ( poolLogger.isDebugEnabled() )
        {
            poolLogger.debug( "returnConnection: pool=" + Integer.toHexString( hashCode() ) + ",conn="
                + ( conn == null ? "null" : Integer.toHexString( conn.hashCode() ) ) + ",inuse=" + getConnectionsInUse()
                + ",total=" + getPooledConnectionCount() );
        }
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "ENTER returnConnection: poolsize#=" + connectionList.size() + ",connectionsInUse=" + connectionsInUse
                + ",max=" + maxConnections + ",conn=" + conn );
        }

        // Null and non-pooled connections are ignored entirely, and the counts stay unchanged.
        if ( conn != null
            && conn instanceof PooledConnection )
        {
            PooledConnection pc = ( PooledConnection ) conn;

            synchronized ( connectionList )
            {
                // Defaults to closed, so if the state check throws, the connection is not put back
                // in the pool.
                boolean closed = true;
                // An open connection that is counted as returned but not pooled is closed after
                // the resets below, which would otherwise run on it closed and log an error.
                boolean discard = false;

                try
                {
                    closed = pc.isUnderlyingConnectionClosed();
                }
                catch ( SQLException ex )
                {
                    logger.error( "Unable to determine if connection is closed, throwing connection away.", ex );
                }

                synchronized ( inUseConnectionList )
                {
                    if ( inUseConnectionList.contains( pc ) )
                    {
                        inUseConnectionList.remove( pc );
                    }
                }

                // A connection already in the idle list is a duplicate return, so the count is not
                // decremented a second time.
                if ( !connectionList.contains( pc ) )
                {
                    // A count at zero means more returns than gets. It is clamped to zero, and an
                    // open connection is closed instead of pooled.
                    if ( connectionsInUse <= 0 )
                    {
                        connectionsInUse = 0;
                        if ( !closed )
                        {
                            logger.error( "Invalid connection pool state, connections in use cannot be < 0" );
                            pc.closeConnectionForRealNoReturnToPoolNoThrow();
                        }
                        // This will happen if the connection makes more than one trip the limbo, but is extremely unlikely.
                    }
                    else
                    {
                        connectionsInUse--;

                        // Expired or closed connections, and any beyond the cap (after the pool was
                        // shrunk), are counted as returned but not pooled; open ones are closed.
                        // updateTime restarts the idle clock the vulture checks.
                        if ( !pc.isExpired() && !closed && connectionList.size() < maxConnections )
                        {
                            pc.updateTime();
                            connectionList.add( pc );

                            // The vulture is recreated here if releaseAll cleared it.
                            if ( vulture == null )
                            {
                                vulture = new Vulture();
                            }
                        }
                        else
                        {
                            discard = !closed;
                        }
                    }
                }

                // These resets run for every pooled connection passed in, including ones that were
                // not re-added above.
                try
                {
                    // Set all the values on the connection to non-default values back to the default.
                    // This will hopefully keep us on the same connection within one call stack, avoid bugs caused by
                    // one piece of code not resetting the default value after it changes it, then another piece of code
                    // expecting the default value.
                    if ( pc.getAutoCommit() != autoCommit )
                    {
                        pc.setAutoCommit( autoCommit );
                    }
                    if ( pc.getTransactionIsolation() != transactionIsolationLevel )
                    {
                        pc.setTransactionIsolation( transactionIsolationLevel );
                    }
                    if ( pc.isReadOnly() != readOnly )
                    {
                        pc.setReadOnly( readOnly );
                    }
                    // An empty or whitespace database name falls back to master. The bracketed USE
                    // form is SQL Server syntax, and a failure of this statement does not remove
                    // the connection.
                    String origDBName = StringHelper.isEmptyOrWhitespace( connInfo.getDatabaseName() ) ? "master"
                        : connInfo.getDatabaseName();
                    SQLHelper.executeUpdateNoThrow( pc, "USE [" + origDBName + "]" ); // make sure we get back to
                                                                                      // original catalog
                }
                catch ( SQLException ex )
                {
                    logger.error( "Unable to set default values on returned connection. Removing from pool", ex );
                    // If the attributes on the connection can't be set, don't use it again.
                    // This should actually never happen,
                    // unless we enter a catastrophic state where hundreds of connections are returned at the same time
                    // that have closed, possibly due to hard network issues.
                    connectionList.remove( pc );
                }

                if ( discard )
                {
                    pc.closeConnectionForRealNoReturnToPoolNoThrow();
                }
            }
        }

        if ( logger.isDebugEnabled() )
        {
            logger.debug( "EXIT returnConnection: poolsize#=" + connectionList.size() + ",connectionsInUse=" + connectionsInUse
                + ",max=" + maxConnections + ",conn=" + conn );
        }
    }

    @Override
    public void releaseAll()
    {
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "ENTER releaseAll: poolsize#=" + connectionList.size() + ",connectionsInUse=" + connectionsInUse
                + ",max=" + maxConnections );
        }

        // The vulture is stopped first so it does not scan the list while it is being cleared.
        if ( vulture != null )
        {
            vulture.shutdown();
            vulture = null;
        }

        synchronized ( connectionList )
        {
            for ( PooledConnection conn : connectionList )
            {
                conn.closeConnectionForRealNoReturnToPoolNoThrow();
            }
            connectionList.clear();
            // The connections in use are closed below, so none of them counts any more.
            connectionsInUse = 0;
        }

        // The above closes and clears the pooled connections that are sitting around.
        // This closes and clears the connections that are out there being used by clients that
        // do not call returnConnection() when they are done

        synchronized ( inUseConnectionList )
        {
            for ( PooledConnection conn : inUseConnectionList )
            {
                conn.closeConnectionForRealNoReturnToPoolNoThrow();
            }
            inUseConnectionList.clear();
        }
    }

    public void closeAllOpenConnections()
    {
        // Iterates a copy because returnConnection removes each entry from inUseConnectionList.
        // Looping over the live list would throw ConcurrentModificationException.
        ArrayList<PooledConnection> tempList = new ArrayList<PooledConnection>( inUseConnectionList );

        for ( PooledConnection conn : tempList )
        {
            conn.closeConnectionForRealNoReturnToPoolNoThrow();
            // Since the connection is already closed, returnConnection only decrements the count
            // and never pools it.
            returnConnection( conn );
        }
    }

    @Override
    public void destroy()
    {
        releaseAll();
    }

    public void expireConnection_testingOnly( int index )
    {
        // Does nothing until the first pool miss has started the vulture. The index refers to the
        // idle list.
        if ( vulture != null )
        {
            vulture.expireConnection_testingOnly( index );
        }
    }

    @Override
    public int getPooledConnectionCount()
    {
        return connectionList.size();
    }

    @Override
    public int getConnectionsInUse()
    {
        return connectionsInUse;
    }

    @Override
    public void setMaxConnections( int maxConnections )
        throws SQLException
    {
        // Zero or negative sizes are rejected. Shrinking below the idle count closes and trims idle
        // connections from the front of the list.
        if ( maxConnections > 0 )
        {
            if ( maxConnections < connectionList.size() )
            {
                while ( connectionList.size() > maxConnections )
                {
                    synchronized ( connectionList )
                    {
                        connectionList.remove( 0 ).closeConnectionForRealNoReturnToPoolNoThrow();
                    }
                }
                this.maxConnections = maxConnections;
            }
            else
            {
                this.maxConnections = maxConnections;
            }
        }
        else
        {
            throw new SQLException( "Unable to resize pool, invalid number of connections: " + maxConnections );
        }
    }

    public ConnectionInfo getConnectionInfo()
    {
        return connInfo;
    }

    @Override
    public void setRetriesEnabled( boolean enabled )
    {
        this.retriesEnabled = enabled;
    }

    public void setShortRetries_testing_only( boolean enabled )
    {
        this.shortRetries = enabled;
    }

    public void setVultureThreadSleepTime( int sleepTimeInMilliseconds )
    {
        // Does nothing before the vulture has been started.
        if ( vulture != null )
        {
            vulture.setSleepTime( sleepTimeInMilliseconds );
        }
    }

    @Override
    public DBType getDbType()
    {
        return connInfo.getDatabaseType();
    }

    /**
     * Returns the live list rather than a copy, so changes to it affect the pool.
     */
    List<PooledConnection> getConnectionList_TEST_ONLY_NEVER_CALL()
    {
        return connectionList;
    }

    @Override
    public Connection getRawConnection()
        throws SQLException
    {
        // This connection bypasses the pool, so it is neither counted nor tracked.
        return ConnectionPoolHelper.getRawConnection( connInfo );
    }

    public String getConnectionString()
    {
        return ConnectionPoolHelper.getConnectionString( connInfo );
    }
}
