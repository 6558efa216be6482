package com.lanvalix.fsc.jbosshelper.cache;

import com.lanvalix.fsc.jbosshelper.DestinyEntityPrimaryKey;

import java.lang.reflect.Field;
import java.rmi.RemoteException;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import org.jboss.ejb.Container;
import org.jboss.ejb.EntityEnterpriseContext;

/**
 * Extends the basic JBoss container cache entry so that:
 * <ul>
 * 	<li>The entity cache key is modified</li>
 * </ul>
 */
public class DestinyEntityEnterpriseContext extends EntityEnterpriseContext
{
	private boolean invalidateAfterCommit = false;
	
  /**
   * Installs the Destiny entity context, so the bean's own context also returns the unwrapped
   * primary key.
   */
  public DestinyEntityEnterpriseContext(  Object instance, Container con )
  throws RemoteException
    {
      // The released jar keeps the superclass's fields private, so the superclass is built as usual
      // and the Destiny entity context then takes the place of its own.
      super( instance, con );
      EntityContext destinyCtx = new DestinyEntityContextImpl();
      try
      {
        Field ctxField = EntityEnterpriseContext.class.getDeclaredField( "ctx" );
        ctxField.setAccessible( true );
        ctxField.set( this, destinyCtx );
      }
      catch( ReflectiveOperationException e )
      {
        throw new RemoteException( "Cannot install the entity context", e );
      }
      ((EntityBean)instance).setEntityContext( destinyCtx );
    }

   /** Get the primary key that the Context is associated with
    * @return the id of the context
    */
  public Object getPrimaryKey()
  {
  	// id holds the cache key; a DestinyEntityPrimaryKey is unwrapped to the bean's key, and any
  	// other id is returned as it is.
  	Object id = getId();
  	Object result = id;
  	if( id instanceof DestinyEntityPrimaryKey ) result = ((DestinyEntityPrimaryKey)id).getPrimaryKey();
    return result;
  }
  
  protected class DestinyEntityContextImpl extends org.jboss.ejb.EntityEnterpriseContext.EntityContextImpl
  {
    protected DestinyEntityContextImpl() { }
    
    /** Returns the primary key object associated with the context instance
     * @return the primary key
     * @throws java.lang.IllegalStateException
     */
    public java.lang.Object getPrimaryKey() throws java.lang.IllegalStateException
    {
    	Object id = getId();
    	Object result = id;
    	
    	if( id instanceof DestinyEntityPrimaryKey ) result = ((DestinyEntityPrimaryKey)id).getPrimaryKey();
    	
      return result;
    }
      
  }

	public void setCacheKey(Object key)
	{
		// Keeps id equal to the cache key, so both getPrimaryKey methods can unwrap it.
		super.setCacheKey(key);
		super.setId(key);
	}
}
