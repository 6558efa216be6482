/*
 * Stateful session proxy interceptor that passes every invocation unchanged to
 * StatefulSessionInterceptor.
 */
package com.lanvalix.fsc.jbosshelper;

import org.jboss.invocation.Invocation;
import org.jboss.proxy.ejb.StatefulSessionInterceptor;

public class DestinyStatefulSessionInterceptor extends StatefulSessionInterceptor
{
	public Object invoke(Invocation invocation) throws Throwable
	{
		return super.invoke(invocation);
	}

}
