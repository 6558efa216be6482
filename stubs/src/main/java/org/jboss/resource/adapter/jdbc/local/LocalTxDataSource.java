// Stand-in for the local-transaction JDBC DataSource of the JBoss 4.2 connector (jboss-local-jdbc.jar), which is not on Maven Central.
package org.jboss.resource.adapter.jdbc.local;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A DataSource over a JDBC url and login. Inside a JTA transaction every getConnection() hands out the one
 * connection of that transaction (auto-commit off, enlisted as a one-phase resource, so it is committed or
 * rolled back with the transaction); closing such a handle leaves the connection open, and committing, rolling
 * back or turning auto-commit on through it is refused, as in a managed transaction. Outside a transaction it
 * hands out a new auto-commit connection, which closing closes.
 */
public class LocalTxDataSource implements DataSource
{
    private final String url;
    private final String user;
    private final String password;
    private final TransactionManager tm;

    /** The connection of each transaction that has asked for one. */
    private final Map<Transaction, Connection> connections = new ConcurrentHashMap<Transaction, Connection>();

    private PrintWriter logWriter;
    private int loginTimeout;

    public LocalTxDataSource(String url, String user, String password, TransactionManager tm)
    {
        this.url = url;
        this.user = user;
        this.password = password;
        this.tm = tm;
    }

    public Connection getConnection() throws SQLException
    {
        return getConnection(user, password);
    }

    public Connection getConnection(String username, String pw) throws SQLException
    {
        Transaction tx;
        int status;
        try {
            tx = tm.getTransaction();
            status = tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
        }
        catch (Exception e) {
            throw new SQLException("Cannot read the transaction of the thread", e);
        }
        Connection conn = tx == null ? null : connections.get(tx);
        if (conn == null && status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
            return DriverManager.getConnection(url, username, pw);
        }
        if (conn == null) {
            conn = DriverManager.getConnection(url, username, pw);
            try {
                conn.setAutoCommit(false);
                tx.enlistResource(new LocalXAResource(tx, conn));
            }
            catch (Exception e) {
                conn.close();
                throw new SQLException("Could not enlist in transaction " + tx, e);
            }
            connections.put(tx, conn);
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                new Handle(conn));
    }

    /** A handle on the connection of a transaction. */
    private static final class Handle implements InvocationHandler
    {
        private final Connection conn;

        Handle(Connection conn)
        {
            this.conn = conn;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();
            if ("close".equals(name)) {
                return null;
            }
            if ("commit".equals(name) || "rollback".equals(name)
                || ("setAutoCommit".equals(name) && Boolean.TRUE.equals(args[0]))) {
                throw new SQLException("You cannot " + name + " during a managed transaction");
            }
            if ("equals".equals(name)) {
                return proxy == args[0];
            }
            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }
            try {
                return method.invoke(conn, args);
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }

    /** Commits or rolls back a transaction's connection in one phase, then closes it. */
    private final class LocalXAResource implements XAResource
    {
        private final Transaction tx;
        private final Connection conn;

        LocalXAResource(Transaction tx, Connection conn)
        {
            this.tx = tx;
            this.conn = conn;
        }

        public void commit(Xid xid, boolean onePhase) throws XAException
        {
            try {
                conn.commit();
            }
            catch (SQLException e) {
                // closing the connection below drops its uncommitted work
                XAException xae = new XAException(XAException.XA_RBROLLBACK);
                xae.initCause(e);
                throw xae;
            }
            finally {
                release();
            }
        }

        public void rollback(Xid xid) throws XAException
        {
            try {
                conn.rollback();
            }
            catch (SQLException e) {
                XAException xae = new XAException(XAException.XAER_RMERR);
                xae.initCause(e);
                throw xae;
            }
            finally {
                release();
            }
        }

        private void release()
        {
            connections.remove(tx);
            try {
                conn.close();
            }
            catch (SQLException ignored) {
                // the connection is gone already
            }
        }

        public int prepare(Xid xid)
        {
            return XA_OK;
        }

        public void start(Xid xid, int flags)
        {
        }

        public void end(Xid xid, int flags)
        {
        }

        public void forget(Xid xid)
        {
        }

        public Xid[] recover(int flag)
        {
            return new Xid[0];
        }

        public boolean isSameRM(XAResource other)
        {
            return other == this;
        }

        public int getTransactionTimeout()
        {
            return 0;
        }

        public boolean setTransactionTimeout(int seconds)
        {
            return false;
        }
    }

    public PrintWriter getLogWriter()
    {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out)
    {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds)
    {
        loginTimeout = seconds;
    }

    public int getLoginTimeout()
    {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper of " + iface);
    }

    public boolean isWrapperFor(Class<?> iface)
    {
        return iface.isInstance(this);
    }
}
