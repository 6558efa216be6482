package org.jboss.ejb.client.naming.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Test helper: the "ejb:" URL context that JNDI finds under the package prefix EJBFactory sets. Its
 * lookup answers with the name it was asked for, so a test sees which name EJBFactory built.
 */
public class ejbURLContextFactory implements ObjectFactory
{
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
	{
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				return "lookup".equals(method.getName()) ? "looked up " + args[0] : null;
			}
		});
	}
}
