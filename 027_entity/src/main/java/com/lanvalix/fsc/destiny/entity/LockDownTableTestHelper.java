/*
 * Holds a table write lock on a background thread so that tests can see how other work behaves
 * while it waits. run logs the start, the end and any Throwable to standard error, so the thread
 * never dies with an uncaught exception. doRun first opens a user transaction and a pooled
 * connection at SERIALIZABLE isolation. It then runs the SQL inside an explicit server
 * transaction, sleeps, and commits.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.sql.Connection;
import java.sql.Statement;

import javax.transaction.UserTransaction;

/**
 *  Acquires a write lock on a table for the specified length of time.
 *  The lock is acquired by executing the supplied SQL statement
 *  which must insert or update exactly one row. After lockTimeMillis
 *  the row is committed, unlocking the table(s) affected.
 *
 */
public class LockDownTableTestHelper implements Runnable {
   private long lockTimeMillis;
   private String insertRowSql;

   public LockDownTableTestHelper(long lockTimeMillis, String insertRowSql) {
      this.lockTimeMillis = lockTimeMillis;
      this.insertRowSql = insertRowSql;
   }

   @Override
   public void run() {
      System.err.println("********Starting thread " + Thread.currentThread().getName());

      try {
         doRun();
      } catch (Throwable th) {
         System.err.println("********Died in thread " + Thread.currentThread().getName());
         th.printStackTrace();
      }

      System.err.println("********Exiting thread " + Thread.currentThread().getName());
   }

   private void doRun() throws Exception {
      System.err.println("********" + Thread.currentThread().getName() + ": about to lock up table");

      PooledConnection conn = null;
      Statement stmt = null;
      UserTransaction tx = null;
      // Holds the level that the finally block puts back; the initial value is what gets restored
      // if reading the connection's own level fails.
      int origIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
      try {
         tx = UtilTestSetup.beginUserTransaction();
         conn = new PooledConnection();
         origIsolation = conn.getTransactionIsolation();
         // Serializable isolation keeps the row and range locks from the statement until commit,
         // so other transactions block for the whole sleep.
         conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
         stmt = conn.createStatement();
         // The explicit server transaction keeps the change uncommitted, and the locks held, until
         // the COMMIT after the sleep.
         stmt.execute("BEGIN TRANSACTION");
         System.err.println("********" + Thread.currentThread().getName() + ": " + insertRowSql);
         stmt.execute(insertRowSql);
         System.err.println("********" + Thread.currentThread().getName() + ": going to sleep for millis: "
               + lockTimeMillis);
         // sleep is static and always pauses the current thread, which is the one holding the
         // locks.
         Thread.currentThread().sleep(lockTimeMillis);
         stmt.execute("COMMIT TRANSACTION");
         System.err.println("********" + Thread.currentThread().getName() + ": done");
      } finally {
         // Runs even if the SQL or the sleep fails, so the user transaction is never left open.
         UtilTestSetup.commitUserTransaction(tx);
         DbUtilCommon.closeNoThrow(stmt);
         if (conn != null) {
            // Restores the isolation level before the pooled connection is closed, so later users
            // of it do not inherit SERIALIZABLE.
            conn.setTransactionIsolation(origIsolation);
            DbUtilCommon.closeNoThrow(conn);
         }
      }
   }

}
