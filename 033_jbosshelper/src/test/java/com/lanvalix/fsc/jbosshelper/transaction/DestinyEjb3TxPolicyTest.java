package com.lanvalix.fsc.jbosshelper.transaction;

import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import javax.ejb.ApplicationException;
import javax.ejb.EJBException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import junit.framework.TestCase;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.ejb3.EJBContainerInvocation;

/**
 * Bean calls through the transaction policy that the Destiny interceptor factory installs, with the timeouts that
 * the TransactionTimeoutOverride service loads from its file.
 */
public class DestinyEjb3TxPolicyTest extends TestCase
{
    static {
        DefaultDistrictContextManager.useAsContextManager();
    }

    private final ThreadTransactionManager tm = new ThreadTransactionManager();
    private final DestinyEjb3TxPolicy policy = new DestinyEjb3TxPolicy();
    private TransactionTimeoutOverride service;
    private File file;

    /** What one call saw: the transaction timeout, and how its transaction ended. */
    private int timeoutInCall;
    private int completion;

    @ApplicationException(rollback = false)
    public static class NoStockException extends Exception
    {
    }

    /** The bean whose methods are called. */
    public static class OrderFacade
    {
        public void rebuildIndex()
        {
        }

        public void placeOrder()
        {
        }
    }

    protected void setUp() throws Exception
    {
        file = File.createTempFile("txtimeouts", ".properties");
        FileWriter out = new FileWriter(file);
        out.write("# seconds per bean method\n" + OrderFacade.class.getName() + ".rebuildIndex=600\n");
        out.close();
        service = new TransactionTimeoutOverride();
        service.setFileName(file.getPath());
        service.start();
    }

    protected void tearDown() throws Exception
    {
        service.stop();
        file.delete();
    }

    public void testTimeoutOverrideFromTheServiceFile() throws Throwable
    {
        call("placeOrder", null);
        int standard = timeoutInCall;
        assertFalse(standard == 600);

        call("rebuildIndex", null);
        assertEquals(600, timeoutInCall);
        assertEquals(Status.STATUS_COMMITTED, completion);

        service.addUpdateTimeoutOverride(OrderFacade.class.getName() + ".placeOrder", 90);
        call("placeOrder", null);
        assertEquals(90, timeoutInCall);
    }

    public void testOverrideEndsWithTheCall() throws Throwable
    {
        call("placeOrder", null);
        int standard = timeoutInCall;

        call("rebuildIndex", null);
        assertEquals(600, timeoutInCall);
        call("placeOrder", null);
        assertEquals("the next call on the thread has the standard timeout", standard, timeoutInCall);
    }

    public void testSystemExceptionRollsBack() throws Throwable
    {
        IllegalStateException failure = new IllegalStateException("broken");
        try {
            call("placeOrder", failure);
            fail();
        }
        catch (IllegalStateException e) {
            assertSame(failure, e);
        }
        assertEquals(Status.STATUS_ROLLEDBACK, completion);
        assertNull("no transaction left on the thread", tm.getTransaction());
    }

    public void testWrappedApplicationExceptionCommitsAndReachesTheCaller() throws Throwable
    {
        NoStockException noStock = new NoStockException();
        try {
            call("placeOrder", new EJBException(noStock));
            fail();
        }
        catch (NoStockException e) {
            assertSame(noStock, e);
        }
        assertEquals(Status.STATUS_COMMITTED, completion);
    }

    private void call(String methodName, final Exception failure) throws Throwable
    {
        Method method = OrderFacade.class.getMethod(methodName);
        Interceptor bean = new Interceptor() {
            public String getName()
            {
                return "bean";
            }

            public Object invoke(Invocation invocation) throws Throwable
            {
                timeoutInCall = ((ThreadTransaction) tm.getTransaction()).timeout;
                tm.getTransaction().registerSynchronization(new Synchronization() {
                    public void beforeCompletion()
                    {
                    }

                    public void afterCompletion(int status)
                    {
                        completion = status;
                    }
                });
                if (failure != null) {
                    throw failure;
                }
                return null;
            }
        };
        completion = -1;
        policy.invokeInOurTx(new EJBContainerInvocation(new Interceptor[] {bean}, 0L, method, method, null), tm);
    }

    /** The server's transaction manager, reduced to one transaction per thread and no resources. */
    static class ThreadTransactionManager implements TransactionManager
    {
        private final ThreadLocal<ThreadTransaction> current = new ThreadLocal<ThreadTransaction>();
        private final ThreadLocal<Integer> timeout = new ThreadLocal<Integer>();

        public void begin() throws NotSupportedException
        {
            if (current.get() != null) {
                throw new NotSupportedException("nested");
            }
            // As in the server's manager, a thread timeout of 0 means the manager's default.
            current.set(new ThreadTransaction(timeout.get() == null || timeout.get() == 0 ? 300 : timeout.get()));
        }

        public void commit() throws RollbackException
        {
            ThreadTransaction tx = current.get();
            current.remove();
            if (tx.status == Status.STATUS_MARKED_ROLLBACK) {
                tx.end(Status.STATUS_ROLLEDBACK);
                throw new RollbackException("marked for rollback");
            }
            tx.end(Status.STATUS_COMMITTED);
        }

        public void rollback()
        {
            ThreadTransaction tx = current.get();
            current.remove();
            tx.end(Status.STATUS_ROLLEDBACK);
        }

        public int getStatus()
        {
            return current.get() == null ? Status.STATUS_NO_TRANSACTION : current.get().status;
        }

        public Transaction getTransaction()
        {
            return current.get();
        }

        public void setRollbackOnly()
        {
            current.get().setRollbackOnly();
        }

        public void setTransactionTimeout(int seconds)
        {
            timeout.set(seconds);
        }

        public Transaction suspend()
        {
            Transaction tx = current.get();
            current.remove();
            return tx;
        }

        public void resume(Transaction tx)
        {
            current.set((ThreadTransaction) tx);
        }
    }

    static class ThreadTransaction implements Transaction
    {
        final int timeout;
        int status = Status.STATUS_ACTIVE;
        private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();

        ThreadTransaction(int timeout)
        {
            this.timeout = timeout;
        }

        void end(int endStatus)
        {
            status = endStatus;
            for (Synchronization synchronization : synchronizations) {
                synchronization.afterCompletion(endStatus);
            }
        }

        public void commit()
        {
            throw new IllegalStateException("ended through the transaction manager");
        }

        public void rollback()
        {
            throw new IllegalStateException("ended through the transaction manager");
        }

        public boolean delistResource(XAResource resource, int flag)
        {
            return false;
        }

        public boolean enlistResource(XAResource resource)
        {
            return false;
        }

        public int getStatus()
        {
            return status;
        }

        public void registerSynchronization(Synchronization synchronization)
        {
            synchronizations.add(synchronization);
        }

        public void setRollbackOnly()
        {
            status = Status.STATUS_MARKED_ROLLBACK;
        }
    }
}
