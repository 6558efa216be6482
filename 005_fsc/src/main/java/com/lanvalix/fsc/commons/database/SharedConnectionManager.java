package com.lanvalix.fsc.commons.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The <i>SharedConnectionManager</i> class takes {@link ConnectionInfo} bean
 * objects and keeps a {@link SharedConnectionPool} for each of them. <br>
 * Pools are held in a TreeMap keyed by the connection info key. New pools are
 * added automatically when {@link #getConnection(ConnectionInfo)} is called
 * with a <code>ConnectionInfo</code> whose key has not been seen before. Pools
 * added in this manner have the number of connections defined by
 * <code>SharedConnectionManager.DEFAULT_SHARED_POOL_SIZE</code>, which is
 * read from the system property <strong>DEFAULT_SHARED_POOL_SIZE</strong> and
 * defaults to 1.
 * 
 * <br>
 * <strong>Obtain connections via the getConnection method.</strong>
 * 
 * @see com.lanvalix.fsc.commons.database.ConnectionInfo
 * @see com.lanvalix.fsc.commons.database.SharedConnectionPool
 * 
 */
public class SharedConnectionManager {
	/**
	 * Pools keyed by connection info key; also used as the lock for all access.
	 */
	private final static TreeMap<String, SharedConnectionPool> POOL_LIST = new TreeMap<String, SharedConnectionPool>();
	/**
	 * Read once when the class loads. A non-numeric property value throws NumberFormatException
	 * and the class fails to initialize.
	 */
	public final static int DEFAULT_SHARED_POOL_SIZE = Integer.valueOf(System.getProperty(
			"DEFAULT_SHARED_POOL_SIZE",
			"1"));

	/**
	 * Not to be instantiated
	 */
	private SharedConnectionManager() {
		/* */ }

	/**
	 * Get a connection from the pool associated with the connection info. If
	 * the connection info has not been seen before a pool is created with
	 * DEFAULT_SHARED_POOL_SIZE connections. The connection modification SQL of
	 * the connection info is executed on the connection before it is returned.
	 * 
	 * @param connInfo
	 *            a valid set of connection information
	 * @return the Connection, or null if connInfo is null
	 * 
	 * @throws SQLException
	 * 
	 */
	public static Connection getConnection(ConnectionInfo connInfo) throws SQLException {
		// One global lock covers pool lookup, pool creation, connection selection and the
		// modification SQL. Lock order is POOL_LIST, then the pool's own list.
		synchronized (POOL_LIST) {
			if (connInfo == null) {
				return null;
			}
			SharedConnectionPool pool = POOL_LIST.get(connInfo.getConnectionInfoKey());
			if (pool == null) {
				// Creating a pool opens no connection. The first one is opened by the
				// getConnection call below.
				pool = new SharedConnectionPool(DEFAULT_SHARED_POOL_SIZE, connInfo);
				POOL_LIST.put(connInfo.getConnectionInfoKey(), pool);
			}
			Connection conn = pool.getConnection();
			// The modification SQL runs on every hand-out, not only on a new connection. Because
			// connections are shared, its effects reach every caller using the same connection.
			// Each entry may hold several GO-separated statements.
			for (String sql : connInfo.getConnectionModificationSQL()) {
				SQLHelper.executeUpdate(conn, sql);
			}
			return conn;
		}
	}

	/**
	 * Closes all connections of all pools and empties the manager
	 */
	public static void destroy() {
		synchronized (POOL_LIST) {
			Iterator<SharedConnectionPool> iter = POOL_LIST.values().iterator();
			while (iter.hasNext()) {
				SharedConnectionPool pool = iter.next();
				pool.closeAllConnections();
			}
			POOL_LIST.clear();
		}
	}

	/**
	 * Closes the connections of a particular pool and removes it from the
	 * manager
	 * 
	 * @param pool
	 *            the ConnectionPool to remove
	 */
	public static void destroy(SharedConnectionPool pool) {
		synchronized (POOL_LIST) {
			// Connections are closed even when this pool is not in the map. Removal is by key
			// only.
			pool.closeAllConnections();
			POOL_LIST.remove(pool.getConnectionInfo().getConnectionInfoKey());
		}
	}

	/**
	 * Releases everything for the given pool but does not replace it
	 * 
	 * @param sharedConnectionPool
	 *            the pool to release
	 */
	public static void releaseAll(SharedConnectionPool sharedConnectionPool) {
		destroy(sharedConnectionPool);
	}

	/**
	 * Gets the pools for purposes other than getting connections, such as
	 * testing
	 * 
	 * @return an unmodifiable view of the pools
	 */
	static Collection<SharedConnectionPool> getPoolList_FOR_TESTING_ONLY() {
		synchronized (POOL_LIST) {

			// The view is backed by the map. It reflects later changes, and iterating it is not
			// guarded by the lock once it is returned.
			return Collections.unmodifiableCollection(POOL_LIST.values());

		}
	}

	/**
	 * Close all connections associated with the connection info and remove
	 * its pool
	 * 
	 * @param connInfo
	 *            info for which to release connections
	 */
	public static void releasePool(ConnectionInfo connInfo) {
		synchronized (POOL_LIST) {
			final SharedConnectionPool pool = getPoolFromConnectionInfo(connInfo);
			if (pool != null) {
				pool.closeAllConnections();
				POOL_LIST.remove(connInfo.getConnectionInfoKey());
			}
		}
	}

	/**
	 * Get the number of connections in use for a given set of info
	 * 
	 * @param connInfo
	 *            the connection info of the pool
	 * @return the number of connections in use or zero if there is no pool
	 */
	public static int getConnectionsInUse(ConnectionInfo connInfo) {
		synchronized (POOL_LIST) {
			int retVal = 0;
			final SharedConnectionPool pool = getPoolFromConnectionInfo(connInfo);
			if (pool != null) {
				// Every pooled connection counts as in use, so this equals the pool's size.
				return pool.getConnectionsInUse();
			}
			return retVal;
		}
	}

	/**
	 * Get the logging information for the connection pools managed.
	 * 
	 * @return a list of lines indicating the current usage of all connection
	 *         pools managed.
	 */
	public static List<String> getPoolStatus() {
		synchronized (POOL_LIST) {
			ArrayList<String> lines = new ArrayList<String>();
			Iterator<SharedConnectionPool> iter = POOL_LIST.values().iterator();
			while (iter.hasNext()) {
				SharedConnectionPool pool = iter.next();

				lines.add("Connections in use by "
						+ pool.getConnectionInfo().getConnectionInfoForDisplay() + ": "
						+ pool.getConnectionsInUse());

			}
			return lines;
		}
	}

	/**
	 * Finds the pool whose connection info key matches the given info.
	 * 
	 * @param connInfo
	 *            the connection info to look up
	 * @return the matching pool or null if none
	 */
	private static SharedConnectionPool getPoolFromConnectionInfo(ConnectionInfo connInfo) {
		// The lock is reentrant, so calling this from methods that already hold POOL_LIST is
		// allowed.
		synchronized (POOL_LIST) {
			Iterator<SharedConnectionPool> iter = POOL_LIST.values().iterator();
			while (iter.hasNext()) {
				SharedConnectionPool pool = iter.next();
				if (connInfo.getConnectionInfoKey().equals(pool.getConnectionInfo().getConnectionInfoKey())) {
					return pool;
				}
			}
		}
		return null;
	}
}
