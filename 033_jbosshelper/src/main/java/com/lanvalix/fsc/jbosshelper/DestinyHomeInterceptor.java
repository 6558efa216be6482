/*
 * Client-side home proxy interceptor that turns a home remove(primaryKey) into remove() on the
 * entity itself. The key is wrapped with the calling thread's database, the same form
 * DestinyProxyFactory gives entity ids, so the container sees a matching identity. All other home
 * calls go to HomeInterceptor.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.lang.reflect.Method;

import javax.ejb.EJBMetaData;
import javax.ejb.RemoveException;

import org.jboss.invocation.Invocation;
import org.jboss.invocation.InvocationContext;
import org.jboss.invocation.InvocationKey;
import org.jboss.invocation.InvocationType;
import org.jboss.proxy.ejb.HomeInterceptor;

public class DestinyHomeInterceptor extends HomeInterceptor
{
	public Object invoke(Invocation invocation) throws Throwable
	{
		InvocationContext ctx = invocation.getInvocationContext();
		Method m = invocation.getMethod();
		if (m.equals(REMOVE_BY_PRIMARY_KEY))
		{
			// Session beans are rejected before any rewriting.
			if (((EJBMetaData) ctx.getValue(InvocationKey.EJB_METADATA)).isSession())
		  throw new RemoveException("Session beans cannot be removed by primary key.");
			Object id = invocation.getArguments()[0];
			// Wrap the key with the database name of the current thread's context.
			UserContext context = UserContext.getMyThreadUserContext();
			invocation.setId(new DestinyEntityPrimaryKey(context.getDistrictContext().getDbName(), id));
			// Replacing the id, type, method and arguments sends the call down the chain as a
			// remote remove on that one entity, not as a home call.
			invocation.setType(InvocationType.REMOTE);
			invocation.setMethod(REMOVE_OBJECT);
			invocation.setArguments(EMPTY_ARGS);
			return getNext().invoke(invocation);
		}
		return super.invoke(invocation);
	}
}
