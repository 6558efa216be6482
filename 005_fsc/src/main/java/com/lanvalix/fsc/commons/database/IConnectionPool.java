/*
 * Contract for a pool of JDBC connections of one DBType. getConnection hands out a pooled
 * connection and blocks when the pool is at its maximum; returnConnection gives it back.
 * getRawConnection yields a connection the caller must close itself. releaseAll closes the
 * connections that have been returned, and setMaxConnections grows or shrinks the pool.
 */
package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.database.types.DBType;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionPool {

	/**
	 * Returns a connection from a pool of existing connections.<br>
	 * If no connection is available, one is created if the maximum number
	 * of connections has not been exceeded, otherwise the calling thread will 
	 * be blocked
	 *
	 * <br><b>This method uses the default jdbc Connection.</b>
	 * 
	 * @return Connection JDBC Connection
	 */
	public abstract Connection getConnection() throws SQLException;

	/**
	 * Returns a raw jdbc connection for this currently configured connection pool. 
	 * 
	 * <b>Important!</b>  This connection <em>must</em> be closed by the caller.
	 */
	public abstract Connection getRawConnection() throws SQLException;

	/**
	 *  Return the connection back to the pool
	 */
	public abstract void returnConnection(Connection connection);

	/**
	 * Closes all connections returned to the connection pool
	 */
	public abstract void releaseAll();

	public abstract void destroy();

	public abstract int getPooledConnectionCount();

	public abstract int getConnectionsInUse();

	/**
	 * May only be used to grow or shrink the number of connections in the connection pool.
	 */
	public abstract void setMaxConnections(int conCount) throws SQLException;

	public abstract void setRetriesEnabled(boolean enabled);
	
	/**
	 * Get Database type of this ConnectionPool
	 */
	public DBType getDbType();
}
