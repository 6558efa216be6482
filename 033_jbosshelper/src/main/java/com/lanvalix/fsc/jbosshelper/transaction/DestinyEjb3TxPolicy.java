package com.lanvalix.fsc.jbosshelper.transaction;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.common.synchronization.ExclusiveToken;

import javax.ejb.ApplicationException;
import javax.ejb.CreateException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.ejb3.EJBContainerInvocation;
import org.jboss.ejb3.tx.Ejb3TxPolicy;
import org.jboss.ejb3.tx.TxUtil;

/**
 * DestinyEjb3TxPolicy is used by DestinyTxInterceptorFactory and adds
 * transaction timeout overrides and additional cleanup at transaction end.
 */
public class DestinyEjb3TxPolicy extends Ejb3TxPolicy {

    private static Logger logger = Logger.getLogger(DestinyEjb3TxPolicy.class);

	@Override
	public Object invokeInOurTx(Invocation invocation, TransactionManager tm) throws Throwable {
        // TransactionManager.setTransactionTimeout affects only transactions begun afterwards on
        // this thread, so it must run before super.invokeInOurTx starts the transaction.
        updateTimeout(invocation,tm);
        try {
            return super.invokeInOurTx(invocation, tm);
        } finally {
            // A timeout of 0 restores the manager default for later transactions on this thread.
            if (null != timeoutOverride && null != tm) {
                setTransactionTimeout(tm, 0);
            }
        }
    }

	/**
	 * Static and shared by every policy instance. It is replaced whole by
	 * setTransactionTimeoutOverride, and is null when no overrides are loaded.
	 */
	static TxInterceptorCMT.TransactionTimeoutOverride timeoutOverride = null;
    
    /**
     * updateTimeout will set the timeout for current transaction based on
     * the information in the TransactionTimeoutOverride instance.
     */
    protected void updateTimeout(Invocation invocation, TransactionManager tm) {
		EJBContainerInvocation eInvocation = (EJBContainerInvocation) invocation;
		if (null != eInvocation && null != timeoutOverride && null != tm) {		
			TimeoutSpec timeOutSpec = timeoutOverride.getTransactionTimeoutForMethod(eInvocation.getActualMethod());
			if (null != timeOutSpec) {
				// Only a spec whose oldTimeout is still -1 and that is not marked for removal
				// applies its timeout.
				if ( -1 == timeOutSpec.oldTimeout && !timeOutSpec.markForRemove) {
					setTransactionTimeout(tm, timeOutSpec.timeout);
					if (logger.isDebugEnabled()) {
						logger.debug("Overriding transaction timeout for method: '" 
						        + eInvocation.getActualMethod().getName() + "' " + timeOutSpec);
	    			}
				} else if (timeOutSpec.markForRemove) {
					setTransactionTimeout(tm, timeOutSpec.oldTimeout);
					timeoutOverride.removeTransactionTimeoutForMethod(eInvocation.getActualMethod());
				}
			}
		}
    }
    
    /**
     * setTransactionTimeout will set the transaction timeout
     * for the current TX.  If an error occurs, it will ignore
     * the exception after reporting it.
     */
    private void setTransactionTimeout(TransactionManager tm, int timeout) {
    	// A failure is only logged, and the invocation proceeds with whatever timeout the manager
    	// already had.
    	try {
			tm.setTransactionTimeout(timeout);
		} catch (SystemException e) {
			logger.error("Unable to set transaction timeout override", e);
		}
    }
    
    public static void setTransactionTimeoutOverride(TxInterceptorCMT.TransactionTimeoutOverride overrideSettings) {
    	timeoutOverride = overrideSettings;
	}
    
    @Override
    public void handleExceptionInOurTx(Invocation invocation, Throwable ex, Transaction tx) throws Throwable 
    {
    	
    	// A CreateException always marks the transaction rollback-only here, whatever the
    	// superclass then decides.
    	if (ex instanceof CreateException) {
            setRollbackOnly( tx );
        }
        
        // The superclass sees the first annotated exception in the cause chain, or ex itself if
        // none is annotated.
        super.handleExceptionInOurTx(invocation, unwrapApplicationException(ex), tx);
    }

    /**
     * Handles an exception thrown by a method running in the caller's transaction.
     * The first exception in the cause chain with the @ApplicationException
     * annotation is looked up; if it is an application exception, the original
     * exception is rethrown, otherwise the superclass handles the unwrapped exception.
     */
    @Override
	public void handleInCallerTx(Invocation invocation, Throwable ex, Transaction tx) throws Throwable
    {
    	Throwable unwrapped = unwrapApplicationException(ex);
    	
        // The lookup uses the unwrapped class, but when it is an application exception the
        // original ex is rethrown, not the unwrapped one.
        ApplicationException ae = TxUtil.getApplicationException(unwrapped.getClass(), invocation);
        
        if (ae != null) {
            throw ex;
        } else  {
            super.handleInCallerTx(invocation, unwrapped, tx);
        }

    }
	
    /**
     * unwrapApplicationException will check the hierrachy of exceptions
     * for the 1st one with the javax.ejb.ApplicationException
     * annotation.  If none of them are found, the original exception
     * is returned.
     */
    private Throwable unwrapApplicationException(Throwable ex) {
    	Throwable result = null;
    	Throwable current = ex;
    	// Walks getCause() until a class carrying @ApplicationException is found. The loop ends
    	// when getCause() returns null, which includes a throwable whose cause is itself.
    	while( null == result && null != current) {
    		Class clazz = current.getClass();

    		if (clazz.getAnnotation(ApplicationException.class) != null) {
        		result = current;
        	} else {
        		current = current.getCause();
        	}
    	}

    	// Nothing annotated in the chain, so the original exception is returned unchanged.
    	if (null == result) {
    		result = ex;
    	}
    	
    	return result;
    }
    
    /**
     * Ends the transaction: it is committed unless it is marked for rollback
     * or already rolled back, in which case it is rolled back.
     * Afterwards the thread's EntityManager reference and locks are released.
     */
    public void endTransaction(TransactionManager tm, Transaction old)
    {

       try{

          // Refuses to end a transaction other than the one on this thread. This
          // IllegalStateException is not caught below, but the finally block still runs.
          if (old != tm.getTransaction()) {
             throw new IllegalStateException("Wrong tx on thread: expected " + old + ", actual " + tm.getTransaction());
          }
          // Any status other than marked-rollback or rolled-back, for example STATUS_ACTIVE, goes
          // to commit.
          if( old.getStatus() != Status.STATUS_MARKED_ROLLBACK && old.getStatus() != Status.STATUS_ROLLEDBACK) {
       	   tm.commit();
          } else {
       	   tm.rollback();
          }

       }catch (RollbackException e) {
    	   handleEndTransactionException(e);
       }catch (HeuristicMixedException e) {
    	   handleEndTransactionException(e);
       }catch (HeuristicRollbackException e) {
    	   handleEndTransactionException(e);
       }catch (SystemException e) {
    	   handleEndTransactionException(e);
       }finally
       {
          // Reset the thread-local variable in UserContext
          // that holds the EntityManager created at transaction begin.
          UserContext.getMyThreadUserContext().putTransientObject("THREAD_ENTITY_MANAGER", null);
          // Released in finally, so locks held for this transaction go even when commit or
          // rollback throws.
          ExclusiveToken.releaseMyLocks(old);
          try {
              // The transaction ended rolled back but one is still associated with the thread, so
              // rollback is called again to clear that association.
              if (old.getStatus()==Status.STATUS_ROLLEDBACK && tm.getTransaction()!=null) {
                  tm.rollback();
              }
          } catch (SystemException e) {
           	   handleEndTransactionException(e);
          }
          
       }

    }
}
