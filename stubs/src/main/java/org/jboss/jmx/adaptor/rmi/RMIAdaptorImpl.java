// Stand-in for the RMI adaptor of JBoss 4.2's JMX invoker service (jmx-invoker-service), which is not on Maven Central.
package org.jboss.jmx.adaptor.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;

/**
 * The server's MBean server, reached over RMI. The server exports this object and binds at
 * "jmx/invoker/RMIAdaptor" what {@link #adaptor} makes of its stub: a serializable RMIAdaptor whose
 * MBeanServerConnection calls run on the MBean server in the server.
 */
public class RMIAdaptorImpl implements RemoteMBeanServer
{
    private final MBeanServer server;

    public RMIAdaptorImpl(MBeanServer server)
    {
        this.server = server;
    }

    public Object call(String method, Class<?>[] parameterTypes, Object[] args) throws Exception
    {
        try {
            return MBeanServerConnection.class.getMethod(method, parameterTypes).invoke(server, args);
        }
        catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof Exception) {
                throw (Exception) e.getTargetException();
            }
            throw e;
        }
    }

    /** @return the adaptor that callers in other JVMs look up, over the exported stub */
    public static RMIAdaptor adaptor(RemoteMBeanServer stub)
    {
        return (RMIAdaptor) Proxy.newProxyInstance(RMIAdaptor.class.getClassLoader(), new Class<?>[] {RMIAdaptor.class},
            new Handler(stub));
    }

    /** Hands each call on to the server's end. */
    private static final class Handler implements InvocationHandler, Serializable
    {
        private static final long serialVersionUID = 1L;

        private final RemoteMBeanServer stub;

        Handler(RemoteMBeanServer stub)
        {
            this.stub = stub;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                return "hashCode".equals(method.getName()) ? Integer.valueOf(System.identityHashCode(proxy))
                    : (Object) ("RMIAdaptor over " + stub);
            }
            return stub.call(method.getName(), method.getParameterTypes(), args);
        }
    }
}
