package com.lanvalix.fsc.common.synchronization;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.jboss.ejb3.tx.TxUtil;

/**
 * <p>This class must be used to get a lock from another class.  It allows multiple
 * locks on different objects within a single repository.  However, there can only
 * be a single lock on any specific object within that repository.
 * <p>
 * This class makes use of a javax.transaction.TransactionManager lookup to identify
 * the transaction each lock was obtained in, so that all locks of a transaction
 * can be released together with releaseMyLocks().
 */
public class ExclusiveToken
{
    private final static Logger logger = Logger.getLogger( ExclusiveToken.class );
    private final static String PROPERTY_ACTIVE_LOCKS = ExclusiveToken.class.getName() + ".activeLocks";
    /**
     * Package-private so the test can set and clear the mock transaction ID.
     */
    final static String PROPERTY_MOCK_TRANSACTION_ID = "MOCK_TRANSACTION_ID";

	private LockedRepository repository = new LockedRepository();
	/**
	 * Decided once at class load, so setting jboss.server.name later does not switch to the
	 * transaction manager.
	 */
	private static boolean insideJBoss = ( System.getProperty( "jboss.server.name" ) != null );
	private String name = null;

    private ExclusiveToken( String name )
    {
        this.name = name;
    }

    /**
     * Get an exclusive lock on an object.
     * @param obj the object to lock
     * @throws LockTimeoutException if the lock could not be obtained
     */
  	public void getLock( Object obj ) throws LockTimeoutException
  	{
  		// Waits at most 5000 ms.
  		getLock( obj, 5000L );
  	}

    /**
     * Get an exclusive lock on an object, specifying a maximum millisecond delay.
     * @param obj the object to lock
     * @param lockDurationMS the number of milliseconds to wait if can't immediately
     * get the lock
     * @throws LockTimeoutException if the lock could not be obtained
     */
  	public void getLock( Object obj, long lockDurationMS ) throws LockTimeoutException
  	{
  		Object lock = repository.obtainOrCreateResource( obj, lockDurationMS );
  		if( lock == null )
  		{
  			throw new LockTimeoutException( obj );
  		}
  		// Tracked only after the lock is held. A timeout throws first, so failed attempts are
  		// never tracked.
  		trackMyLock( name, obj );
  	}

    /**
     * Release a lock on the specified object
     * @param obj the locked object
     */
  	public void releaseLock( Object obj )
  	{
  		repository.releaseResourceViaKey( obj );
  		removeMyLock( name, obj );
  	}

  	private static final Object syncToken =  
  	new Serializable()
  	{
  	};

    /**
     * Get an ExclusiveToken for the specified name.
     */
    public static ExclusiveToken getInstance( String name )
    {
        ExclusiveToken token = null;
        // The lookup and creation happen under one monitor, so two threads asking for the same
        // name get the same token. There is one token per name per district context.
        synchronized( syncToken )
        {
			UserContext userContext = UserContext.getMyThreadUserContext();
			DistrictContext context = userContext.getDistrictContext();
            token = (ExclusiveToken)context.getObject( name );
            if( token == null )
            {
                token = new ExclusiveToken( name );
                context.putObject( name, token );
            }
        }
        return token;
    }

    /**
     * Stop tracking a lock of the current transaction.
     * @param name
     * @param key
     */
    public static void removeMyLock( String name, Object key )
    {
        synchronized( syncToken )
        {
            Set<TokenLock> locks = getMyLocks();
            if( locks != null )
            {
                // The entry is matched on the current transaction ID, so tracking stops only when
                // the lock is released in the transaction that took it.
                locks.remove( new TokenLock( UserContext.getMyContextName(), name, key, getMyTransactionID_FromMyCurrentTransaction() ) );                
            }
        }        
    }
    
    
    /**
     * Track locks throughout the duration of a single transaction.
     * @param name
     * @param key
     */
    public static void trackMyLock( String name, Object key )
    {
        synchronized( syncToken )
        {
            /*
             *  Keep track of locks so that they can be released together via releaseMyLocks().
             */
            
            Set<TokenLock> locks = getMyLocks();
            
            if( locks == null )
            {
                locks = new HashSet<TokenLock>();
                UserContext.putMyTransientObject( PROPERTY_ACTIVE_LOCKS, locks );
            }
            
            // Taking the same key twice in one transaction keeps a single entry, because TokenLock
            // equality covers all four fields.
            locks.add( new TokenLock( UserContext.getMyContextName(), name, key, getMyTransactionID_FromMyCurrentTransaction() ) );
        }        
    }

    /**
     * Get all TokenLock for current usercontext.
     * @return the tracked locks, or null if there are none
     */
    static Set<TokenLock>getMyLocks()
    {
        return (Set<TokenLock>)UserContext.getMyTransientObject( PROPERTY_ACTIVE_LOCKS );
    }


    /**
     * Release all locks obtained in the current transaction.  If there are no
     * locks, or one of the keys are already removed, it will not error.
     */
    public static void releaseMyLocks()
    {
        releaseMyLocks( getMyTransactionID_FromMyCurrentTransaction() );
    }

    /**
     * Release all locks obtained in the given transaction.  If there are no
     * locks, or one of the keys are already removed, it will not error.
     * @param transaction the transaction whose locks are released
     */
    public static void releaseMyLocks( Transaction transaction )
    {
        releaseMyLocks( getTransactionID_FromTransaction( transaction ) );
    }
    
    /**
     * Release all locks obtained in the transaction with the given identifier.
     * @param transactionID the transaction identifier
     */
    public static void releaseMyLocks( Integer transactionID )
    {
        synchronized( syncToken )
        {
            Set<TokenLock> locks = getMyLocks();
            
            if( locks != null )
            {
                Iterator<TokenLock> itr = locks.iterator();
                TokenLock lock;
                
                while( itr.hasNext() )
                {
                    lock = itr.next();
                    
                    // Only entries of the given transaction are released. For example, releasing 5
                    // from entries tracked under 0, 3, 1 and 5 leaves the 0, 3 and 1 entries in
                    // place.
                    if( lock != null && transactionID.equals( lock.getTransactionID() ) )
                    {
                        DistrictContext context = ContextManager.getContextManager().getDistrictContext( lock.getContextName() );
                        
                        // If the lock's district context cannot be found, the entry stays tracked
                        // and its lock is not released.
                        if( context != null )
                        {
                            // Removed through the iterator before releaseLock, because releaseLock
                            // calls removeMyLock on this same set while it is being iterated. That
                            // nested synchronized(syncToken) does not block, since Java monitors
                            // are reentrant.
                            itr.remove();

                            ExclusiveToken token = (ExclusiveToken)context.getObject( lock.getTokenName() );

                            if( token != null )
                            {
                                token.releaseLock( lock.getKey() );
                            }
                        }
                    }
                }

                if( locks.isEmpty() )
                {
                    // An emptied set is dropped, so getMyLocks() returns null again rather than an
                    // empty set.
                    UserContext.getMyThreadUserContext().putTransientObject( PROPERTY_ACTIVE_LOCKS, null );
                }            
            }    
        }
    }

    /**
     * Get the identifier of the current transaction without throwing an exception.
     * Outside of JBoss the identifier is read from the MOCK_TRANSACTION_ID system property.
     * @return the Transaction ID or 0.
     */
    public static Integer getMyTransactionID_FromMyCurrentTransaction()
    {
        Integer result = null;
        
        if( insideJBoss )
        {
            try
            {
                TransactionManager manager = TxUtil.getTransactionManager();
            
                if( manager != null )
                {
                    Transaction tx = manager.getTransaction();
                    result = getTransactionID_FromTransaction( tx );
                }
            }
            catch( Exception ex )
            {
                // A lookup failure is logged, not thrown, and the identifier falls back to 0.
                logger.error( "Failed to get transaction identifier", ex );
            }
        }
        else
        {
            // Read on every call, so changing the system property switches the transaction that
            // new locks are tracked under. If it is unset or not numeric, the value is null and
            // becomes 0.
            result = Integer.getInteger( PROPERTY_MOCK_TRANSACTION_ID );
        }

        // default to 0 when no transaction identifier is available
        if( result == null )
        {
            // Zero means no transaction. Locks taken outside any transaction share it and are
            // released together.
            result = 0;
        }
        
        return result;
    }
    
    public static Integer getTransactionID_FromTransaction( Transaction tx )
    {
        Integer result = 0;
        
        if( tx != null )
        {
            // The identifier is the transaction's hashCode. Lock entries match on that value only,
            // and a null transaction gives 0, the same as having none.
            result = tx.hashCode();           
        }        

        return result;
    }
    
    /**
     * A tracked lock is identified by district context name, token name, key and transaction ID.
     */
    static final class TokenLock
    {
        private Integer transactionID;
        private String contextName;
        private String tokenName;
        private Object key;
        
        public TokenLock(String contextName, String tokenName, Object key, Integer transactionID)
        {
            super();
            this.contextName = contextName;
            this.tokenName = tokenName;
            this.key = key;
            this.transactionID = transactionID;
        }
        
        public String getContextName()
        {
            return contextName;
        }
        
        public Integer getTransactionID()
        {
            return transactionID;
        }
        
        public String getTokenName()
        {
            return tokenName;
        }

        public Object getKey()
        {
            return key;
        }

        public boolean equals(Object obj)
        {
            TokenLock otherLock = ( TokenLock )obj;
            
            return contextName.equals( otherLock.contextName )  &&
                   tokenName.equals( otherLock.tokenName )  &&
                   key.equals( otherLock.key ) &&
                   transactionID.equals( otherLock.transactionID );
        }

        public int hashCode()
        {
            // Adds the same four fields that equals() compares, so equal entries hash alike.
            return contextName.hashCode() + tokenName.hashCode() + key.hashCode() + transactionID.hashCode();
        }

        public String toString()
        {
            return "contextName: " + contextName + " tokenName: " + tokenName + " key: " + key + " transactionID: " + transactionID;
        }
    }
}
