/*
 * Extends the JBoss container-managed transaction interceptor with per-method timeout overrides, a
 * rollback hook and a stricter status check. invoke asks the shared TransactionTimeoutOverride for
 * a TimeoutSpec and, through setTransactionTimeout, writes that timeout into the bean's cached
 * method attributes, keeping the old value in the spec until the spec is marked for removal and
 * the value is restored. invokeNext attaches InterruptThreadCheckAction to the current atomic
 * action for transactions started here. On rollback, that action sets the JBOSS_TIMEOUT flag,
 * which checkTransactionStatus later reads to throw.
 */
package com.lanvalix.fsc.jbosshelper.transaction;

import com.arjuna.ats.arjuna.AtomicAction;
import com.arjuna.ats.arjuna.common.Uid;
import com.arjuna.ats.arjuna.coordinator.CheckedAction;
import com.arjuna.ats.internal.jta.transaction.arjunacore.TransactionImple;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionRolledbackException;

import org.apache.log4j.Logger;
import org.jboss.invocation.Invocation;
import org.jboss.invocation.InvocationType;
import org.jboss.metadata.BeanMetaData;
import org.jboss.metadata.MethodAttributes;

/**
 * Overrides default behavior of checking the status of a transaction.
 *
 */
public class TxInterceptorCMT extends org.jboss.ejb.plugins.TxInterceptorCMT {

	private static Logger logger = Logger.getLogger(TxInterceptorCMT.class);
	private static Logger transLogger = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.transaction");
	/**
	 * Shared by every instance; while null, invoke applies no overrides at all.
	 */
	private static TransactionTimeoutOverride timeoutOverride = null;
	/**
	 * Means no old timeout is recorded in a TimeoutSpec; setTransactionTimeout also returns it
	 * when no cached entry existed, and takes it as a request to remove the entry.
	 */
	private static final int PREV_VALUE_NOT_PRESENT = -1;
	private static final InterruptThreadCheckAction INTERRUPT_THREAD_CHECK_ACTION = new InterruptThreadCheckAction();
	/**
	 * Key of the transaction-local flag written on rollback by InterruptThreadCheckAction and read
	 * by checkTransactionStatus.
	 */
	private static final String TX_PROPERTY_JBOSS_TIMEOUT = "JBOSS_TIMEOUT";

	public static void setTransactionTimeoutOverride(
			TransactionTimeoutOverride override) {
		timeoutOverride = override;
	}

	public Object invoke(final org.jboss.invocation.Invocation invocation)
	throws Exception
	{
		if (invocation != null && timeoutOverride != null)
		{
			final TimeoutSpec spec = timeoutOverride.getTransactionTimeoutForMethod(invocation.getMethod());
			if (spec != null)
			{
				// Locking the spec keeps concurrent calls from applying or restoring the same
				// override at once.
				synchronized (spec)
				{
				// Applies the override while no old value is recorded and no removal is pending;
				// the returned old timeout is kept for the later restore.
				if ((spec.oldTimeout == PREV_VALUE_NOT_PRESENT) && !spec.markForRemove)
				{
					spec.oldTimeout = setTransactionTimeout(invocation, spec.timeout);
					if (logger.isDebugEnabled())
						logger.debug("Overriding transaction timeout for method: '" + invocation.getMethod().getName() + "' " + spec);
				}
				else if (spec.markForRemove)
				{
					// Writes the recorded value back (PREV_VALUE_NOT_PRESENT drops the cached
					// entry), then removes the spec so later calls see no override.
					setTransactionTimeout(invocation, spec.oldTimeout);
					timeoutOverride.removeTransactionTimeoutForMethod(invocation.getMethod());
				}
				}
			}
		}
		return super.invoke(invocation);
	}

	@Override
	protected void checkTransactionStatus(Transaction tx, InvocationType type)
	throws TransactionRolledbackException
	{
		if( log.isTraceEnabled() )
			log.trace("No exception from ejb, checking transaction status: "+tx);

		// If getStatus throws, status stays STATUS_UNKNOWN and falls into the error branch below.
		int status = Status.STATUS_UNKNOWN;
		try
		{
			status = tx.getStatus();
		}
		catch (Throwable t)
		{
			log.debug("Ignored error trying to retrieve transaction status", t);
		}

		if( status != Status.STATUS_ACTIVE ) {
			// Any non-active state other than marked-rollback or rolled-back, e.g. committed or
			// unknown, is reported as an error.
			if( status != Status.STATUS_MARKED_ROLLBACK && status != Status.STATUS_ROLLEDBACK )
			{
				Exception re = new Exception( "Transaction cannot be committed (probably transaction timeout): "+ tx );
				throwJBossException(re, type);
			}
			else
			{
				// The cast requires the Arjuna implementation; any other Transaction class fails
				// here with ClassCastException.
				com.arjuna.ats.internal.jta.transaction.arjunacore.TransactionImple tx2 = (com.arjuna.ats.internal.jta.transaction.arjunacore.TransactionImple)tx;
				Boolean timedOut = (Boolean)tx2.getTxLocalResource(TX_PROPERTY_JBOSS_TIMEOUT);
				// A rollback without the flag set passes silently; only flagged ones throw.
				if( timedOut != null && timedOut.booleanValue() ) {
					Exception re = new Exception( "Transaction cannot be committed.  It is scheduled for rollback (probably transaction timeout): "+ tx );
					throwJBossException(re, type);
				}
			}
		}
	}

	/**
	 *
	 * @return the old value of the timeout, or PREV_VALUE_NOT_PRESENT if no timeout was present for this operation.
	 */
	private int setTransactionTimeout(Invocation invocation, int timeout) throws Exception {
		int oldValue = PREV_VALUE_NOT_PRESENT;
		Class attributesClass = MethodAttributes.class;
		Field timeoutField = attributesClass.getDeclaredField("txTimeout");
		timeoutField.setAccessible(true);
		Field patternField = attributesClass.getDeclaredField("pattern");
		patternField.setAccessible(true);
		Field readOnlyField = attributesClass.getDeclaredField("readOnly");
		readOnlyField.setAccessible(true);
		Field idempotentField = attributesClass.getDeclaredField("idempotent");
		idempotentField.setAccessible(true);
		BeanMetaData metaData = super.container.getBeanMetaData();
		Field cachedAttributesField = BeanMetaData.class.getDeclaredField("cachedMethodAttributes");
		cachedAttributesField.setAccessible(true);
		// Keyed by method name alone, so overloads of one name share a single entry.
		Map methodAttributes = (Map) cachedAttributesField.get(metaData);
		String methodName = invocation.getMethod().getName();
		MethodAttributes ma = (MethodAttributes) methodAttributes.get(methodName);
		if (ma != null)
		{
			oldValue = ((Integer) timeoutField.get(ma)).intValue();
		}
		if (timeout == PREV_VALUE_NOT_PRESENT)
		{
			methodAttributes.remove(methodName);
		}
		else
		{
			// A new entry replaces the old one with readOnly and idempotent forced false; e.g. an
			// existing 120 with timeout 30 returns 120 and stores 30.
			ma = new MethodAttributes();
			timeoutField.set(ma, new Integer(timeout));
			patternField.set(ma, methodName);
			readOnlyField.set(ma, Boolean.FALSE);
			idempotentField.set(ma, Boolean.FALSE);
			methodAttributes.put(methodName, ma);
		}
		return oldValue;
	}

	@Override
	protected Object invokeNext(Invocation invocation, boolean inheritedTx) throws Exception {

		Object result = null;
		Transaction trans = invocation.getTransaction();

		// An inherited transaction was started elsewhere, so no rollback hook is attached here.
		if(inheritedTx){
			result = super.invokeNext(invocation, inheritedTx);
		}
		else {
			try {
				// on rollback, flag the timeout on the transaction and interrupt the participating threads
				AtomicAction atomicAction = (AtomicAction) AtomicAction.Current();
				// Current() gives null when no atomic action is bound to this thread, and then no
				// hook is set.
				if (atomicAction != null)
				{
					atomicAction.setCheckedAction(INTERRUPT_THREAD_CHECK_ACTION);
				}

				if( transLogger.isInfoEnabled() && trans != null) {
					transLogger.info("Transaction bound to thread - transaction="+trans);
				}

				result = super.invokeNext(invocation, inheritedTx);
			}
			catch (Exception ex) {
				// Only CMTRollbackException marks the transaction rollback-only; every exception
				// is rethrown.
				if( trans != null && ex instanceof CMTRollbackException ){
					trans.setRollbackOnly();
				}
				throw ex;
			}
		}
		return result;
	}

	/**
	 * Stateless hook shared by all transactions: on the rollback path it flags the transaction and
	 * interrupts each thread in the supplied table; on commit it does nothing.
	 */
	private static final class InterruptThreadCheckAction extends CheckedAction {
		public synchronized void check(boolean isCommit, Uid actUid, Hashtable list) {
			if (!isCommit)
			{
				TransactionImple transactionImpl = TransactionImple.getTransaction(actUid);
				if (transactionImpl != null)
				{
					transactionImpl.putTxLocalResource(TX_PROPERTY_JBOSS_TIMEOUT, Boolean.TRUE);
				}
				Enumeration<Thread> threads = list.elements();
				while (threads.hasMoreElements())
				{
					threads.nextElement().interrupt();
				}
			}
		}
	}

	/**
	 * Supplies per-method TimeoutSpecs; a null result leaves the method untouched.
	 */
	public interface TransactionTimeoutOverride {
		public TimeoutSpec getTransactionTimeoutForMethod(Method method);
		public void removeTransactionTimeoutForMethod(Method method);
	}

}
