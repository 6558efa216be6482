// Stand-in for the management interface of the JBoss 4.2 server MBean (jboss.system:type=Server).
package org.jboss.system.server;

/**
 * The server MBean's operation that the shutdown client invokes.
 */
public interface ServerShutdownMBean
{
    void shutdown();
}
