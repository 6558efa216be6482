// Stand-in for org.jboss.ejb3.tx.Ejb3TxPolicy of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3.tx;

import java.rmi.RemoteException;

import javax.ejb.ApplicationException;
import javax.ejb.EJBException;
import javax.ejb.EJBTransactionRolledbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.jboss.aop.joinpoint.Invocation;

/**
 * How a container-managed transaction runs around a bean call: a new transaction begun and ended by the
 * container, or the caller's transaction, and what an exception does to each (EJB 3.0 rules: a system
 * exception, or an application exception declared with rollback, marks the transaction for rollback).
 */
public class Ejb3TxPolicy
{
    /** Runs the call in a transaction begun here and ends that transaction afterwards. */
    public Object invokeInOurTx(Invocation invocation, TransactionManager tm) throws Throwable
    {
        tm.begin();
        Transaction tx = tm.getTransaction();
        try {
            return invocation.invokeNext();
        }
        catch (Throwable t) {
            handleExceptionInOurTx(invocation, t, tx);
            return null;
        }
        finally {
            endTransaction(tm, tx);
        }
    }

    /** An exception thrown in a transaction begun here: marks it for rollback where the rules say so, and rethrows. */
    public void handleExceptionInOurTx(Invocation invocation, Throwable ex, Transaction tx) throws Throwable
    {
        ApplicationException ae = TxUtil.getApplicationException(ex.getClass(), invocation);
        if (ae != null) {
            if (ae.rollback()) {
                setRollbackOnly(tx);
            }
            throw ex;
        }
        if (isSystemException(ex)) {
            setRollbackOnly(tx);
        }
        throw ex;
    }

    /** An exception thrown in the caller's transaction: a system exception marks it for rollback. */
    public void handleInCallerTx(Invocation invocation, Throwable ex, Transaction tx) throws Throwable
    {
        ApplicationException ae = TxUtil.getApplicationException(ex.getClass(), invocation);
        if (ae != null) {
            if (ae.rollback()) {
                setRollbackOnly(tx);
            }
            throw ex;
        }
        if (isSystemException(ex)) {
            setRollbackOnly(tx);
            if (ex instanceof Exception) {
                throw new EJBTransactionRolledbackException(ex.getMessage(), (Exception) ex);
            }
        }
        throw ex;
    }

    /** Commits the transaction, or rolls it back when it is marked for rollback. */
    public void endTransaction(TransactionManager tm, Transaction tx)
    {
        try {
            if (tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                tm.rollback();
            }
            else {
                tm.commit();
            }
        }
        catch (Exception e) {
            handleEndTransactionException(e);
        }
    }

    /** Marks the transaction for rollback; a transaction that is gone is left alone. */
    protected void setRollbackOnly(Transaction tx)
    {
        try {
            if (tx != null) {
                tx.setRollbackOnly();
            }
        }
        catch (SystemException e) {
            throw new EJBException(e);
        }
        catch (IllegalStateException ignored) {
            // no transaction to mark any more
        }
    }

    /** A failure to end the transaction reaches the caller as an EJB exception. */
    protected void handleEndTransactionException(Exception e)
    {
        if (e instanceof RollbackException) {
            throw new EJBTransactionRolledbackException("Transaction rolled back", e);
        }
        throw new EJBException(e);
    }

    private static boolean isSystemException(Throwable ex)
    {
        return ex instanceof RuntimeException || ex instanceof Error || ex instanceof RemoteException;
    }
}
