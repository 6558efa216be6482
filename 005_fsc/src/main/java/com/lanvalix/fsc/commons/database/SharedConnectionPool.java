package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.database.types.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is used alongside SharedConnection to manage java.sql.Connection
 * objects which share resources. Once the pool holds its maximum number of
 * connections, further requests are served with the least recently used (LRU)
 * connection. <br>
 * <b>Obtain connections via the SharedConnectionManager.getConnection
 * method.</b>
 * 
 * @see com.lanvalix.fsc.commons.database.SharedConnection
 * @see com.lanvalix.fsc.commons.database.SharedConnectionManager
 * 
 */
public class SharedConnectionPool implements IConnectionPool {
	private static Logger logger = Logger.getLogger(SharedConnectionPool.class);
	/**
	 * A separate logger so pool hand-out tracing can be switched on by itself.
	 */
	private static Logger poolLogger = Logger.getLogger("com.lanvalix.fsc.VIRTUAL.pool");
	private ConnectionInfo connInfo = new ConnectionInfo();
	private int maxConnections;
	/**
	 * This list is the lock for all pool state. Every connection in it stays in it while handed
	 * out.
	 */
	private final List<SharedConnection> CONN_LIST = new ArrayList<SharedConnection>();

	/**
	 * Creates a pool with the given maximum number of connections and
	 * connection information, and loads the JDBC driver. Pools are normally
	 * created by the <i>SharedConnectionManager</i>. For the discovery of valid
	 * information, see {@link ConnectionInfo}
	 * 
	 * @param maxConnections
	 *            max connections to support
	 * @param connInfo
	 *            information about the database to which you wish to connect
	 */
	SharedConnectionPool(int maxConnections, ConnectionInfo connInfo) {

		synchronized (CONN_LIST) {
			if (connInfo == null) {
				throw new UnsupportedOperationException(
						"null ConnectionInfo is not allowed when creating a SharedConnectionPool");
			}
			this.maxConnections = maxConnections;
			this.connInfo = connInfo.cloneMe();

			try {
				// A missing driver is only logged. The failure then surfaces when the first
				// connection is opened.
				Class.forName(connInfo.getDatabaseType().getDriver());
			} catch (ClassNotFoundException ex) {
				logger.error("Unable to load JDBC driver - check the classpath", ex);
			}
		}
	}

	/**
	 * Gets an unpooled Connection based on the connection info associated with
	 * this connection pool
	 * 
	 * @return an unpooled Connection
	 */
	@Override
	public Connection getRawConnection() throws SQLException {
		return ConnectionPoolHelper.getRawConnection(connInfo);
	}

	/**
	 * Get a connection from the pool. Once the pool is full, the least
	 * recently used connection is handed out again.
	 * 
	 * @return a Connection that is ready to use.
	 * @throws SQLException
	 * 
	 * @see java.sql.Connection
	 */
	@Override
	public SharedConnection getConnection() throws SQLException {
		return getConnectionFromPool();
	}

	/**
	 * Gets an appropriate Connection from the pool depending on size and age.
	 * If the pool is empty or below its maximum size, one will be created and
	 * added. Otherwise the least recently used (LRU) connection is returned,
	 * replaced by a new one if it is closed or invalid.
	 * 
	 * @return a Connection
	 * @throws SQLException
	 */
	private SharedConnection getConnectionFromPool() throws SQLException {
		synchronized (CONN_LIST) {
			if (logger.isDebugEnabled()) {
				logger.debug("enter getConnectionFromPool: poolsize=" + CONN_LIST.size() + ", max="
						+ maxConnections);
			}
			SharedConnection conn = null;
			// The isEmpty test means a pool with a maximum of zero or less still opens one
			// connection and then keeps reusing it.
			if (CONN_LIST.isEmpty() || CONN_LIST.size() < maxConnections) {
				conn = new SharedConnection(this);
				CONN_LIST.add(conn);
			} else {
				conn = CONN_LIST.get(0);
				// Picks the smallest last-used time. On a tie, the earliest one in the list wins.
				for (int i = 1; i < CONN_LIST.size(); i++) {
					SharedConnection conn2 = CONN_LIST.get(i);
					if (conn2.getLastUsed() < conn.getLastUsed()) {
						conn = conn2;
					}
				}
				try {
					// isClosed also refreshes last-used, so the chosen connection moves to the
					// back. With two connections, requests alternate between them.
					if (conn == null || conn.isClosed()) {
						logger.info("Removed closed connection from pool");
						// The dead connection is removed before its replacement is opened. If
						// opening fails, the pool is one smaller, and the next request refills it.
						CONN_LIST.remove(conn);
						conn = new SharedConnection(this);
						CONN_LIST.add(conn);

					}
				} catch (SQLException e) {
					// A connection whose isClosed throws is treated as invalid and replaced like a
					// closed one.
					logger.info("Removed invalid or closed connection from pool");
					if (!CONN_LIST.isEmpty()) {
						CONN_LIST.remove(conn);
					}
					conn = new SharedConnection(this);
					CONN_LIST.add(conn);
				}
			}
			return conn;
		}
	}

	/**
	 * Nothing is returned to the pool here since connections stay in the pool
	 * while in use; only debug logging is done.
	 * 
	 * @param closedConnection
	 *            closed connection
	 */
	@Override
	public void returnConnection(Connection closedConnection) {
		// The guard matters because the message calls methods that take the list lock.
		if (poolLogger.isDebugEnabled()) {
			poolLogger.debug("returnConnection: pool=" + Integer.toHexString(this.hashCode()) + ",conn="
					+ Integer.toHexString(closedConnection.hashCode()) +
					",inuse=" + getConnectionsInUse() + ",total=" + getPooledConnectionCount());
		}

	}

	void closeAllConnections() {
		// The manager calls this while holding POOL_LIST, which keeps the lock order POOL_LIST
		// then CONN_LIST.
		synchronized (CONN_LIST) {
			Iterator<SharedConnection> iter = CONN_LIST.iterator();
			while (iter.hasNext()) {
				SharedConnection conn = iter.next();
				conn.closeConnectionForRealNoReturnToPoolNoThrow();
			}
			CONN_LIST.clear();
		}
	}

	/**
	 * Gets a count of the connections held by this pool
	 * 
	 * @return the number of SharedConnection objects in this object
	 */
	@Override
	public int getPooledConnectionCount() {
		synchronized (CONN_LIST) {
			return CONN_LIST.size();
		}
	}

	/**
	 * Returns a clone of the embedded connection info value
	 * 
	 * @return the clone or null if none
	 */
	ConnectionInfo getConnectionInfo() {
		if (connInfo != null) {

			return connInfo.cloneMe();

		} else {
			return null;
		}
	}

	/**
	 * Returns the dbtype value
	 * 
	 * @return one of the {@link DBType}
	 */
	@Override
	public DBType getDbType() {
		return connInfo.getDatabaseType();
	}

	/**
	 * Returns the current size of the list of SharedConnection objects in
	 * this object, since all pooled connections count as in use
	 * 
	 * @return the size of the internal list of SharedConnection objects
	 */
	@Override
	public int getConnectionsInUse() {

		synchronized (CONN_LIST) {
			// Connections are never checked out exclusively, so every pooled one counts as in use.
			return CONN_LIST.size();
		}
	}

	/**
	 * Unsupported in this implementation
	 * 
	 * @param maxConnections
	 *            ignored
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setMaxConnections(int maxConnections) throws SQLException {
		throw new UnsupportedOperationException(
				"Setting max connections is currently not supported with SharedConnectionPool");

	}

	/**
	 * Unsupported in this implementation
	 * 
	 * @param enabled
	 *            ignored
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public void setRetriesEnabled(boolean enabled) {
		throw new UnsupportedOperationException(
				"Setting retry enabled is currently not supported with SharedConnectionPool");
	}

	/**
	 * Closes this pool's connections and removes it from the
	 * SharedConnectionManager
	 */
	@Override
	public void destroy() {
		// Goes through the manager so the pool is also removed from its map, taking the locks in
		// manager order.
		SharedConnectionManager.destroy(this);
	}

	/**
	 * Closes this pool's connections and removes it from the
	 * SharedConnectionManager
	 */
	@Override
	public void releaseAll() {
		destroy();
	}

	/**
	 * Gets a read-only view of the pooled connections
	 * 
	 * @return an unmodifiable list of connections
	 */
	List<SharedConnection> getConnectionList() {
		synchronized (CONN_LIST) {
			// The view is backed by the live list. The lock is released on return, so iterating
			// the view is unguarded.
			return Collections.unmodifiableList(CONN_LIST);
		}

	}

}
