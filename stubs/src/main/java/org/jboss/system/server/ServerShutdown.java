// Stand-in for the JBoss 4.2 server MBean (jboss.system:type=Server, org.jboss.system.server.Server), whose shutdown stops the host.
package org.jboss.system.server;

/**
 * The running server as JMX names it: its shutdown operation stops the server, on a thread of its own so that
 * the caller's call returns first.
 */
public class ServerShutdown implements ServerShutdownMBean
{
    private final Runnable stop;

    /** @param stop what stops the server */
    public ServerShutdown(Runnable stop)
    {
        this.stop = stop;
    }

    public void shutdown()
    {
        new Thread(stop, "shutdown").start();
    }
}
