/*
 * Wraps the JBoss queued pessimistic entity lock so that, when debug logging is on, each scheduled
 * invocation is logged with the bean's JNDI name, the method name and whether the call counts as a
 * read-only entity, a read-only method or a write lock. setContainer has to run before schedule
 * for those details to appear, because it copies them from the EntityContainer into fields. Until
 * then the log shows the field defaults. The other overrides forward straight to the superclass,
 * so locking, queueing, transaction and reference-count behavior stay the superclass's own.
 */
package com.lanvalix.fsc.jbosshelper.lock;

import javax.transaction.Transaction;

import org.jboss.ejb.Container;
import org.jboss.ejb.EntityContainer;
import org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock;
import org.jboss.invocation.Invocation;
import org.jboss.logging.Logger;
import org.jboss.metadata.BeanMetaData;

public class DebugQueuedPessimisticEJBLock extends QueuedPessimisticEJBLock {
    private static final Logger logger = Logger.getLogger(DebugQueuedPessimisticEJBLock.class);
    
    /**
     * Filled in by setContainer. Until then schedule logs these defaults and classifies every call
     * as a write lock.
     */
    private String jndiName = "";
    private boolean isObjectReadonly = false;
    private BeanMetaData beanMetaData = null;
    
    public DebugQueuedPessimisticEJBLock() {
        super();
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.AbstractEJBLock#getId()
     */
    public Object getId() {
        // This override and the other one-line overrides add nothing beyond calling the
        // superclass.
        return super.getId();
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.AbstractEJBLock#setId(java.lang.Object)
     */
    public void setId(Object id) {
        super.setId(id);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.AbstractEJBLock#setTimeout(int)
     */
    public void setTimeout(int value) {
        super.setTimeout(value);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#setContainer(org.jboss.ejb.Container)
     */
    public void setContainer(Container con) {
        // The cast assumes the lock belongs to an entity container. Any other Container type
        // throws ClassCastException here, before the superclass ever receives the container.
        EntityContainer e = (EntityContainer)con;
        this.beanMetaData = e.getBeanMetaData();
        this.jndiName = this.beanMetaData.getJndiName();
        this.isObjectReadonly = e.isReadOnly();
        super.setContainer(con);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#sync()
     */
    public void sync() {
        super.sync();
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#releaseSync()
     */
    public void releaseSync() {
        super.releaseSync();
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#schedule(org.jboss.invocation.Invocation)
     */
    public void schedule(Invocation mi) throws Exception {
        // The guard keeps the string building and metadata lookup off the path when debug is
        // disabled.
        if (logger.isDebugEnabled()) {
            String methodName = mi.getMethod().getName();
            String readOnlyType = "WriteLock";
            // A read-only entity takes precedence over a per-method setting. For example, a
            // writable bean whose metadata marks getTotal read-only logs "Locking
            // <jndiName>.getTotal (ReadOnlyMethod)", and any other method of that bean logs as
            // WriteLock.
            if(this.isObjectReadonly) {
                readOnlyType = "ReadOnlyEntity";
            } else if (this.beanMetaData != null && this.beanMetaData.isMethodReadOnly(methodName)) {
                readOnlyType = "ReadOnlyMethod";
            }

            logger.debug("Locking " + this.jndiName + "." + methodName + " (" + readOnlyType + ")");            
        }
        // Scheduling happens after the log line whether or not debug is enabled, so the message
        // records the attempt to lock, not its outcome.
        super.schedule(mi);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.AbstractEJBLock#setTransaction(javax.transaction.Transaction)
     */
    public void setTransaction(Transaction tx) {
        super.setTransaction(tx);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.AbstractEJBLock#getTransaction()
     */
    public Transaction getTransaction() {
        return super.getTransaction();
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.AbstractEJBLock#endTransaction(javax.transaction.Transaction)
     */
    public void endTransaction(Transaction tx) {
        super.endTransaction(tx);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.AbstractEJBLock#wontSynchronize(javax.transaction.Transaction)
     */
    public void wontSynchronize(Transaction tx) {
        super.wontSynchronize(tx);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#endInvocation(org.jboss.invocation.Invocation)
     */
    public void endInvocation(Invocation mi) {
        super.endInvocation(mi);
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#addRef()
     */
    public void addRef() {
        super.addRef();
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#removeRef()
     */
    public void removeRef() {
        super.removeRef();
    }

    /* (non-Javadoc)
     * @see org.jboss.ejb.plugins.lock.QueuedPessimisticEJBLock#getRefs()
     */
    public int getRefs() {
        return super.getRefs();
    }

}
