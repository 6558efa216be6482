package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.jbosshelper.performance.PerfMon4JSessionInterceptor;

import java.lang.reflect.UndeclaredThrowableException;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.ejb.plugins.AbstractInterceptor;

/**
 * PerfMon4JSessionInterceptor (a container interceptor of 033) in the server's chain of session bean calls: each
 * call passes through it as a container invocation of the bean method, so it times the call under the monitor
 * Class.method while the PerfMon4J service has interceptor logging on and PerfMon4J is configured, as its own code
 * decides; then the chain goes on.
 */
public class PerfMon4JServerInterceptor implements Interceptor {

    /** The key of the chain's invocation in the container invocation. */
    private static final String CHAIN = PerfMon4JServerInterceptor.class.getName();

    private final PerfMon4JSessionInterceptor perfMon = new PerfMon4JSessionInterceptor();

    public PerfMon4JServerInterceptor() {
        perfMon.setNext(new AbstractInterceptor() {
            public Object invoke(org.jboss.invocation.Invocation mi) throws Exception {
                try {
                    return ((Invocation) mi.getValue(CHAIN)).invokeNext();
                } catch (Exception ex) {
                    throw ex;
                } catch (Error err) {
                    throw err;
                } catch (Throwable t) {
                    throw new UndeclaredThrowableException(t);
                }
            }
        });
    }

    public String getName() {
        return "PerfMon4JServerInterceptor";
    }

    public Object invoke(Invocation invocation) throws Throwable {
        MethodInvocation call = (MethodInvocation) invocation;
        org.jboss.invocation.Invocation mi = new org.jboss.invocation.Invocation(null, call.getActualMethod(), call.getArguments(),
                                                                                  null, null, null);
        mi.setValue(CHAIN, invocation);
        return perfMon.invoke(mi);
    }
}
