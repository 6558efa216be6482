/*
 * Makes entity ids from primary keys by wrapping each plain key in a DestinyEntityPrimaryKey,
 * together with the database name of the calling thread's district at that moment.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.common.consortium.UserContext;

import org.jboss.proxy.ejb.ProxyFactory;
import org.jboss.util.id.UID;

/**
 * Augments JBoss ProxyFactory.getIDFromPrimaryKey method to wrap entity primary key in a 
 * {@link com.lanvalix.fsc.jbosshelper.DestinyEntityPrimaryKey} that 
 * can also carry a database name for the respective UserContext we create the entity in
 */
public class DestinyProxyFactory extends ProxyFactory
{
 	
    public Object getIDFromPrimaryKey(Object primaryKey)
    {
        Object result = primaryKey;

        // Keys that are already wrapped and UIDs are returned unchanged.
        if (!(primaryKey instanceof DestinyEntityPrimaryKey) && !(primaryKey instanceof UID)) {

        	UserContext context = UserContext.getMyThreadUserContext();
        	// For example, key 42 created on a thread whose district database is "east" becomes
        	// DB:east PK:42.
        	result = new DestinyEntityPrimaryKey(context.getDistrictContext().getDbName(), primaryKey);
           
        }

        return result;
    }
	

}
