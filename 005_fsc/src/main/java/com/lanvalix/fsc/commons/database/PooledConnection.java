/*
 * Wraps one raw JDBC connection, opened from a ConnectionInfo, and passes every Connection call
 * through to it, stamping lastUsed first so the pool can tell idle wrappers by isExpired. Calling
 * close hands the wrapper back to its BasicConnectionPool and clears the connectionOpen flag,
 * leaving the raw connection open for the pool to hand out again. Only
 * closeConnectionForRealNoReturnToPoolNoThrow closes the raw connection itself. isClosed reports
 * closed when either the wrapper flag or the raw connection says so. The full constructor stamps
 * the time, opens the raw connection, stores the pool and threshold, and only then marks the
 * wrapper open.
 */
package com.lanvalix.fsc.commons.database;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * A Connection wrapper handed out by a connection pool. Closing it returns it to the pool
 * instead of closing the underlying connection.
 */
public class PooledConnection implements Connection
{
    private final static Logger LOGGER = Logger.getLogger(PooledConnection.class);

    /**
     * Default idle limit in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
     */
    private static final long DEFAULT_INACTIVITY_THRESHOLD = 5 * 60 * 1000L;

    /**
     * Signifies whether or not this specific object itself has had its close method called and hence
     * can no longer be used by other objects. Again, this is not the same as saying that the actual
     * underlying Connection has been closed, in some cases this is not true (i.e. if the close
     * method was called on this object but it will be returned to a pooled connection which will in
     * turn pass it out)
     */
    private boolean connectionOpen;

    /**
     * Idle limit in milliseconds read by isExpired. The no-argument constructor leaves it at 0, so
     * such an object counts as expired once a single millisecond has passed since its last use.
     */
    protected long inactivityThreshhold;

    /**
     * Time when the object last had one of its methods called.
     */
    protected long lastUsed;

    /**
     * Pool that close returns this wrapper to; when it is null, close only logs an error and the
     * wrapper stays marked open.
     */
    protected BasicConnectionPool connectionPool;

    /**
     * Raw connection every Connection method forwards to; the forwarding methods use it with no
     * null check, so it must be set before any of them is called.
     */
    protected Connection conn;

    /**
     * Settings the raw connection was opened from; getConnectionInfo hands callers the result of
     * cloneMe rather than this field.
     */
    protected ConnectionInfo connInfo;

    /**
     * Used mainly by unit tests or perhaps by subclass implementations
     */
    PooledConnection()
    {
        // Without this stamp lastUsed would be 0, and isExpired would see decades of idleness and
        // report true at once.
        updateTime();
    }

    PooledConnection(BasicConnectionPool connectionPool, ConnectionInfo connInfo) throws SQLException
    {
        // Uses the five-minute default idle limit.
        this(connectionPool, connInfo, DEFAULT_INACTIVITY_THRESHOLD);
    }

    PooledConnection(BasicConnectionPool connectionPool, ConnectionInfo connInfo, long inactivityThreshold) throws SQLException
    {
        /* Call default constructor */
        this();

        this.connInfo = connInfo;

        try
        {
            // Each wrapper opens its own raw connection here, so building a PooledConnection costs
            // one new database connection.
            conn = ConnectionPoolHelper.getRawConnection(connInfo);
        }
        catch (SQLException ex)
        {
            LOGGER.error("Unable to obtain connection", ex);
            // Rethrown after logging so construction fails outright; the pool and open flag are
            // never set on a wrapper whose connection could not be opened.
            throw ex;
        }

        this.connectionPool = connectionPool;
        inactivityThreshhold = inactivityThreshold;

        // Set last, after conn and connectionPool are in place; setConnectionOpen also refreshes
        // lastUsed.
        setConnectionOpen(true);
    }

    /**
     * @return a clone of this PooledConnection's ConnectionInfo object
     */
    public ConnectionInfo getConnectionInfo()
    {
        // Null only for objects built with the no-argument constructor, which never sets connInfo.
        if (connInfo != null)
        {
            return connInfo.cloneMe();
        }
        return null;
    }

    /**
     * Warning: Do not call this method unless you know what you're doing!
     *
     * After you call this it's game over for this connection. Attempting to use this connection
     * afterwards may have catastrophic results. On the other hand if you need to explicitly close
     * the underlying connection this will allow you to do that.
     */
    public void closeConnectionForRealNoReturnToPoolNoThrow()
    {
        // Skips the no-argument case, where no raw connection was ever opened.
        if (conn != null)
        {
            try
            {
                // The connectionOpen flag is left as it was, so afterwards isClosed reports true
                // only through conn.isClosed.
                conn.close();
            }
            catch (SQLException e)
            {
                /*
                 * Don't throw this because there's no way for the programmer to tell which of the
                 * connections he gets back from BasicConnectionPool is "open". Calling close twice
                 * on the same connection is technically perfectly valid. It's possible this may
                 * throw if (say) the connection were stale.
                 */
                LOGGER.error("Unable to close connection. It is probably already closed.", e);
            }
        }
    }

    /**
     * Tells you whether this object hasn't been used for a long time
     *
     * @return true if the time since last use exceeds the inactivity threshold
     */
    public boolean isExpired()
    {
        // Strictly greater than: with a 300000 ms limit and lastUsed at 10:00:00.000, a check at
        // 10:05:00.000 gives 300000 and is not expired, while one at 10:05:00.001 gives 300001 and
        // is.
        return (System.currentTimeMillis() - lastUsed) > inactivityThreshhold;
    }

    /**
     * Called by every forwarding method and by the open-flag accessors, so even status checks such
     * as isClosed or isValid count as use and reset the idle clock.
     */
    public void updateTime()
    {
        lastUsed = System.currentTimeMillis();
    }

    //<editor-fold defaultstate="true" desc="Connection methods">
    @Override
    public Statement createStatement() throws SQLException
    {
        // The stamp comes before the call, so lastUsed moves forward even when the raw connection
        // throws.
        updateTime();
        return conn.createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(final String sql) throws SQLException
    {
        updateTime();
        return conn.prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(final String sql) throws SQLException
    {
        updateTime();
        return conn.prepareCall(sql);
    }

    @Override
    public String nativeSQL(final String sql) throws SQLException
    {
        updateTime();
        return conn.nativeSQL(sql);
    }

    @Override
    public void setAutoCommit(final boolean autoCommit) throws SQLException
    {
        updateTime();
        conn.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        updateTime();
        return conn.getAutoCommit();
    }

    @Override
    public void commit() throws SQLException
    {
        updateTime();
        conn.commit();
    }

    @Override
    public void rollback() throws SQLException
    {
        updateTime();
        conn.rollback();
    }

    @Override
    public void close()
    {
        // Restarts the idle clock at the moment the wrapper is handed back, so the pool measures
        // inactivity from the return time.
        updateTime();
        if (conn != null)
        {
            if (connectionPool != null)
            {
                // connectionOpen is not consulted, so each call to close reaches returnConnection
                // again.
                connectionPool.returnConnection(this);
                // Cleared after the pool has been given the wrapper; the raw connection itself
                // stays open.
                setConnectionOpen(false);
            }
            else
            {
                // Nothing is returned or closed on this path; connectionOpen keeps its previous
                // value.
                LOGGER.error("No connection pool associated with this PooledConnection.");
            }
        }
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        updateTime();
        // The raw connection is checked first and short-circuits. Example: after close() with a
        // pool, conn.isClosed() is false but connectionOpen is false, so this returns true.
        return isUnderlyingConnectionClosed() || !isConnectionOpen();
    }

    public boolean isUnderlyingConnectionClosed() throws SQLException
    {
        updateTime();
        // A wrapper with no raw connection counts as closed rather than throwing.
        return conn == null || conn.isClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        updateTime();
        return conn.getMetaData();
    }

    @Override
    public void setReadOnly(final boolean readOnly) throws SQLException
    {
        updateTime();
        conn.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        updateTime();
        return conn.isReadOnly();
    }

    @Override
    public void setCatalog(final String catalog) throws SQLException
    {
        updateTime();
        conn.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        updateTime();
        return conn.getCatalog();
    }

    @Override
    public void setTransactionIsolation(final int level) throws SQLException
    {
        updateTime();
        conn.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        updateTime();
        return conn.getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        updateTime();
        return conn.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        updateTime();
        conn.clearWarnings();
    }

    @Override
    public Statement createStatement(final int resultSetType, final int resultSetConcurrency) throws SQLException
    {
        updateTime();
        return conn.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException
    {
        updateTime();
        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException
    {
        updateTime();
        return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map getTypeMap() throws SQLException
    {
        updateTime();
        // Raw Map types mirror the older Connection signature; the map is passed through
        // unchanged.
        return conn.getTypeMap();
    }

    @Override
    public void setTypeMap(final Map map) throws SQLException
    {
        updateTime();
        conn.setTypeMap(map);
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException
    {
        updateTime();
        return conn.prepareStatement(sql, columnNames);
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException
    {
        updateTime();
        return conn.prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException
    {
        updateTime();
        return conn.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException
    {
        updateTime();
        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        updateTime();
        return conn.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(final String name) throws SQLException
    {
        updateTime();
        return conn.setSavepoint(name);
    }

    @Override
    public CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException
    {
        updateTime();
        return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public Statement createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException
    {
        updateTime();
        return conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public void rollback(final Savepoint savepoint) throws SQLException
    {
        updateTime();
        conn.rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(final Savepoint savepoint) throws SQLException
    {
        updateTime();
        conn.releaseSavepoint(savepoint);
    }

    @Override
    public void setHoldability(final int holdability) throws SQLException
    {
        updateTime();
        conn.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        updateTime();
        return conn.getHoldability();
    }

    @Override
    public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException
    {
        updateTime();
        return conn.createArrayOf(typeName, elements);
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        updateTime();
        return conn.createBlob();
    }

    @Override
    public Clob createClob() throws SQLException
    {
        updateTime();
        return conn.createClob();
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        updateTime();
        return conn.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        updateTime();
        return conn.createSQLXML();
    }

    @Override
    public Struct createStruct(final String typeName, final Object[] attributes) throws SQLException
    {
        updateTime();
        return conn.createStruct(typeName, attributes);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        updateTime();
        return conn.getClientInfo();
    }

    @Override
    public String getClientInfo(final String name) throws SQLException
    {
        updateTime();
        return conn.getClientInfo(name);
    }

    @Override
    public boolean isValid(final int timeout) throws SQLException
    {
        updateTime();
        // A validity probe also stamps lastUsed, so probing an idle wrapper keeps it from
        // expiring.
        return conn.isValid(timeout);
    }

    @Override
    public void setClientInfo(final Properties properties) throws SQLClientInfoException
    {
        updateTime();
        // Declares only SQLClientInfoException, matching the Connection interface for this method.
        conn.setClientInfo(properties);
    }

    @Override
    public void setClientInfo(final String name, final String value) throws SQLClientInfoException
    {
        updateTime();
        conn.setClientInfo(name, value);
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException
    {
        updateTime();
        return conn.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException
    {
        updateTime();
        return conn.unwrap(iface);
    }

    @Override
    public void setSchema(final String schema) throws SQLException
    {
        updateTime();
        conn.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException
    {
        updateTime();
        return conn.getSchema();
    }

    @Override
    public void abort(final Executor executor) throws SQLException
    {
        updateTime();
        // Goes straight to the raw connection; the wrapper is not returned to the pool and
        // connectionOpen is not changed.
        conn.abort(executor);
    }

    @Override
    public void setNetworkTimeout(final Executor executor, final int milliseconds) throws SQLException
    {
        updateTime();
        conn.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        updateTime();
        return conn.getNetworkTimeout();
    }
    //</editor-fold>

    protected boolean isConnectionOpen()
    {
        // Even reading the flag counts as use and refreshes lastUsed.
        updateTime();
        return connectionOpen;
    }

    protected void setConnectionOpen(final boolean connectionOpen)
    {
        // Writing the flag also refreshes lastUsed, so the constructor and close both leave a
        // fresh timestamp.
        updateTime();
        this.connectionOpen = connectionOpen;
    }
}
