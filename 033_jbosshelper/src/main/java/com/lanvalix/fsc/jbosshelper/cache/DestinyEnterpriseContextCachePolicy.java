/*
 * Extends the JBoss LRU cache policy for entity contexts with flushes that age out either every
 * entry or only the entry stored under a given key. Each flush goes through one helper. That
 * helper may log a debug stack trace when the entry is held by the calling thread's own
 * transaction, then ages the entry out, tolerating an entry whose object was already released.
 * DestinyEntityInstanceCache reaches these flushes by casting its cache to this type.
 */
package com.lanvalix.fsc.jbosshelper.cache;

import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.jboss.ejb.plugins.AbstractInstanceCache;
import org.jboss.ejb.plugins.LRUEnterpriseContextCachePolicy;
import org.jboss.tm.TransactionManagerLocator;

public class DestinyEnterpriseContextCachePolicy extends LRUEnterpriseContextCachePolicy
{
  private static Logger logger = Logger.getLogger(DestinyEnterpriseContextCachePolicy.class);

  public DestinyEnterpriseContextCachePolicy(AbstractInstanceCache eic)
  {
    super(eic);
  }

	private static final String CANNOT_RELEASE_NULL_OBJECT_MESSAGE = "Can't release a null object";
	    
	/**
	 * For a DestinyEntityEnterpriseContext with a transaction synchronization, compares its
	 * transaction with the thread's current one from the transaction manager. The logging flag
	 * only gates the debug trace, and a non-null entry is aged out either way.
	 */
	private void ageOutOrDeferUntilEndOfTransaction(LRUCacheEntry entry, boolean logWhenInOurTransaction) 
	{
		if( entry.m_object instanceof DestinyEntityEnterpriseContext )
			{
		   DestinyEntityEnterpriseContext cachedObject = (DestinyEntityEnterpriseContext)entry.m_object;

			 //Log when the entity being invalidated is locked in the caller's own transaction.
       if( cachedObject.hasTxSynchronization() )
       {
         Transaction cachedTrans = cachedObject.getTransaction();
         try{
           TransactionManager tm = TransactionManagerLocator.getInstance().locate();
           Transaction trans = tm.getTransaction();
           if( cachedTrans != null && cachedTrans.equals(trans) && logWhenInOurTransaction )
           {
						 debugWithinOurTransaction( cachedObject );
           }
         }catch(SystemException ex)
         {
           ex.printStackTrace();
         }
       }
     }
		
		//Age out the entry, ignoring the illegal argument thrown when the
		//object is already released.
        if (entry.m_object != null) 
        {
            try
            {
            	ageOut(entry);
            }catch(IllegalArgumentException ex)
            {
            	// Only an IllegalArgumentException carrying this exact message, case ignored, is
            	// swallowed; any other one still reaches the caller.
            	if( !CANNOT_RELEASE_NULL_OBJECT_MESSAGE.equalsIgnoreCase(ex.getMessage()) )
            	{
            		throw ex;
            	}
            	//otherwise, simply catch and ignore this, don't crash, the caller is attempting to invalidate
            	//an already invalidated entity.
            }
        }
	}
	
	private void debugWithinOurTransaction( DestinyEntityEnterpriseContext cachedObject )
	{
		if( logger.isDebugEnabled() )
		{
			StringBuffer output = new StringBuffer("A call to invalidate entity " + cachedObject.getCacheKey() + " was made while it was locked in that caller's transaction.\n");
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			for(int i = 0; i < trace.length; i++ )
			{
				output.append(trace[i].toString()).append("\n");
			}
			
			logger.debug(output);
		}
		
	}
		
  public void flush()
  {
	LRUCacheEntry value = m_list.m_head;
	while (value != null) 
	{
	    // The next link is read before aging out, so the walk can go on even if the current entry
	    // is unlinked from the list.
	    LRUCacheEntry next = value.m_next;
	    ageOutOrDeferUntilEndOfTransaction(value, false);
	    value = next;
	}
  }
  
  public void flush( Object key )
  {
	  flush(key, false);	  
  }

  public void flush( Object key, boolean logWhenInOurTransaction )
  {
	LRUCacheEntry value = (LRUCacheEntry)m_map.get(key);
	if( value != null )
	{
		ageOutOrDeferUntilEndOfTransaction(value, logWhenInOurTransaction);
	}
  }  
    
    
}
