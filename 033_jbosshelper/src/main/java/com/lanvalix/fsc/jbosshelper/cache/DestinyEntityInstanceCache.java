/*
 * Entity instance cache that keys entries by district and passes flushes to its cache policy. On
 * construction it locates the local MBean server and the bulk invalidation service. Each non-null
 * container set on it is registered with that service under its JNDI name.
 */
package com.lanvalix.fsc.jbosshelper.cache;

import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.jbosshelper.DestinyEntityPrimaryKey;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.jboss.ejb.Container;
import org.jboss.ejb.EntityContainer;
import org.jboss.ejb.plugins.EntityInstanceCache;

public class DestinyEntityInstanceCache extends EntityInstanceCache 
{
	Logger logger = Logger.getLogger(DestinyEntityInstanceCache.class);
	
  public DestinyEntityInstanceCache() 
  {
	  this.invalidateService = EJBHelperBase.getLocalMBeanServer();
	  try 
	  {
		  // If the name cannot be built, invalidatorName stays null and only an error is logged.
		  this.invalidatorName = new ObjectName( "com.lanvalix.fsc.jbosshelper:service=BulkCacheInvalidator");
	  } catch (MalformedObjectNameException ex) 
	  {
	    logger.error( "Unable to for object name for: com.lanvalix.fsc.jbosshelper:service=BulkCacheInvalidator" );
	  }
  }
	
  MBeanServer invalidateService = null;
  ObjectName invalidatorName = null;
  
  public void setContainer(Container c) 
  {
    super.setContainer(c);
    if (c != null) 
    {
      String jndiName = ((EntityContainer)c).getBeanMetaData().getJndiName();
      try 
      {
        // The signature names the container's runtime class; a failed registration is only logged
        // and not rethrown.
        this.invalidateService.invoke(invalidatorName, 
          "addContainer",
          new Object[]{jndiName, c}, 
          new String[]{String.class.getName(), c.getClass().getName()});
      } catch (Exception ex) 
      {
        logger.error("Failed to register entity container for " + jndiName 
          + " to the bulk invalidation service", ex);
      }
    }
  }
	
  public void flush( Object key )
  {
	  flush(key, false);	  
  }
	
  public void flush( Object key, boolean logWhenInOurTransaction )
  {
	  // The cast needs the container to be configured with DestinyEnterpriseContextCachePolicy.
	  DestinyEnterpriseContextCachePolicy policy = (DestinyEnterpriseContextCachePolicy)getCache();
	  if( policy != null )
	  {
		  policy.flush(key, logWhenInOurTransaction);
	  }
  }
  
  public Object createCacheKey( Object id )
  {
  	Object result = id;
  	// Ids that are already wrapped pass through unchanged. Others are paired with the thread's
  	// district database name, so a thread UserContext must be set; for example, id 42 becomes
  	// DestinyEntityPrimaryKey(dbName, 42).
  	if( !(id instanceof DestinyEntityPrimaryKey) )
  	{
    	UserContext context = UserContext.getMyThreadUserContext();
		  result = new DestinyEntityPrimaryKey(context.getDistrictContext().getDbName(), id);
  	}
  	return result;
  }  
}
