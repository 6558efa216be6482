/*
 * Client-side entity proxy interceptor that answers getPrimaryKey with the inner key of a
 * DestinyEntityPrimaryKey cache id, so callers get their own key type back.
 */
package com.lanvalix.fsc.jbosshelper;

import java.lang.reflect.Method;

import org.jboss.invocation.Invocation;
import org.jboss.invocation.InvocationContext;
import org.jboss.proxy.ejb.EntityInterceptor;

public class DestinyEntityInterceptor extends EntityInterceptor
{
	public Object invoke(Invocation invocation) throws Throwable
	{
		InvocationContext ctx = invocation.getInvocationContext();
		Method m = invocation.getMethod();
		if(m.equals(GET_PRIMARY_KEY))
		{
			Object id = ctx.getCacheId();
			// Other id types, and all other methods, go to EntityInterceptor.
			if(id instanceof DestinyEntityPrimaryKey)
			{
				return ((DestinyEntityPrimaryKey)id).getPrimaryKey();
			}
		}
		return super.invoke(invocation);
	}

}
