package com.lanvalix.fsc.commons.database;

import java.sql.SQLException;
import java.util.Map;

/**
 * SharedConnection wraps a physical Connection belonging to a
 * SharedConnectionPool. Closing it does not release the physical connection.
 * <br>
 * <b>Obtain connections via the SharedConnectionManager.getConnection
 * method.</b>
 * 
 * @see com.lanvalix.fsc.commons.database.SharedConnectionManager
 * 
 */
public class SharedConnection extends PooledConnection {
	protected SharedConnectionPool pool;

	/**
	 * A private default constructor, since we'll handle all in the constructor
	 * that takes a SharedConnectionPool
	 */
	private SharedConnection() {
		super();
		// Stamping the creation time gives a new connection a last-used time the pool's LRU choice
		// can compare.
		updateTime();
	}

	/**
	 * Opens a new physical connection using the pool's connection info and
	 * applies its auto-commit, transaction isolation and read-only settings.
	 * 
	 * @param connectionPool
	 *            the connection pool this connection belongs to
	 */
	SharedConnection(SharedConnectionPool connectionPool) throws SQLException {
		this();
		// Checked before any physical connection is opened, so a bad pool never leaves a
		// connection open.
		if (connectionPool == null || connectionPool.getConnectionInfo() == null) {
			throw new UnsupportedOperationException(
					"SharedConnection may not wrap a null SharedConnectionPool");
		}
		connInfo = connectionPool.getConnectionInfo();
		// Settings are applied to the physical connection directly, because this class's own
		// setters throw.
		conn = ConnectionPoolHelper.getRawConnection(connInfo);
		conn.setAutoCommit(connInfo.isAutoCommit());
		conn.setTransactionIsolation(connInfo.getTransactionIsolationLevel());
		conn.setReadOnly(connInfo.isReadOnly());
		pool = connectionPool;
	}

	/**
	 * Gets the time, in milliseconds since the epoch, of the last access to
	 * this object.
	 * 
	 * @return the time of last access in milliseconds since the epoch
	 */
	public long getLastUsed() {
		return lastUsed;
	}

	/**
	 * Changing auto-commit on a SharedConnection is not supported.
	 * 
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// The pool may hand the same connection to several callers at once, so a setting changed
		// by one would silently apply to all of them. The same holds for the other setters here.
		throw new UnsupportedOperationException(
				"Changing auto-commit on a SharedConnection is not supported");
	}

	/**
	 * Does not release the physical connection; only the last-used time is
	 * updated.
	 */
	@Override
	public void close() {
		// The physical connection stays open for the next caller. Only closeAllConnections on the
		// pool really closes it.
		updateTime();
	}

	/**
	 * Updates the last-used time and reports whether the underlying physical
	 * connection is missing or closed.
	 * 
	 * @return true if the underlying connection is null or closed; otherwise
	 *         false.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		// Checking isClosed counts as a use and moves this connection to the back of the pool's
		// LRU order.
		updateTime();
		return conn == null || conn.isClosed();
	}

	/**
	 * Changing read-only status on a SharedConnection is not supported.
	 * 
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		throw new UnsupportedOperationException(
				"Changing read-only on a SharedConnection is not supported");
	}

	/**
	 * Changing the catalog on a SharedConnection is not supported.
	 * 
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setCatalog(String catalog) throws SQLException {
		throw new UnsupportedOperationException(
				"Changing the catalog on a SharedConnection is not supported");
	}

	/**
	 * Changing the transaction-isolation level on a SharedConnection is not
	 * supported.
	 * 
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		throw new UnsupportedOperationException(
				"Changing the transaction isolation level on a SharedConnection is not supported");
	}

	/**
	 * Changing the TypeMap on a SharedConnection is not supported.
	 * 
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setTypeMap(Map map) throws SQLException {
		throw new UnsupportedOperationException(
				"Changing the TypeMap on a SharedConnection is not supported");
	}

	/**
	 * Changing holdability on a SharedConnection is not supported.
	 * 
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setHoldability(int holdability) throws SQLException {
		throw new UnsupportedOperationException(
				"Changing holdability is not supported with a SharedConnection");
	}
}
