// Stand-in for the transport of JBoss 4.2's RMI adaptor (jmx-invoker-service), which is not on Maven Central.
package org.jboss.jmx.adaptor.rmi;

import java.rmi.Remote;

/**
 * The exported end of the server's RMI adaptor: one MBeanServerConnection call by its name and parameter types.
 */
public interface RemoteMBeanServer extends Remote
{
    Object call(String method, Class<?>[] parameterTypes, Object[] args) throws Exception;
}
