package com.lanvalix.fsc.jbosshelper.vo;

import junit.framework.TestCase;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * An EJB2 call through the interceptor runs the rest of the chain with the MagicVO loader as the
 * thread's context class loader, and the caller's loader is back afterwards.
 */
public class MagicVOEJBClientInterceptorTest extends TestCase
{
    public void testChainRunsWithTheMagicVOLoader() throws Exception
    {
        MagicVOEJBClientInterceptor interceptor = new MagicVOEJBClientInterceptor();
        interceptor.setNext(new AbstractInterceptor() {
            public Object invoke(Invocation invocation) {
                return Thread.currentThread().getContextClassLoader();
            }
        });
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        Object inChain = interceptor.invoke(new Invocation());
        assertTrue(String.valueOf(inChain), inChain instanceof MagicVOContextClassLoader);
        assertSame(before, Thread.currentThread().getContextClassLoader());
    }
}
