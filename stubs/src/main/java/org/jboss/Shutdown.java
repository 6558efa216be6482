// Stand-in for org.jboss.Shutdown of the JBoss 4.2 shutdown client (bin/shutdown.jar), which is not on Maven Central.
package org.jboss;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Asks a running server to shut down: {@code -s <jnp url>} names the server's naming service, where the server
 * binds its JMX adaptor; the server MBean's shutdown operation is invoked through it.
 */
public class Shutdown
{
    /** JNDI name of the server's remote JMX adaptor. */
    private static final String ADAPTOR_JNDI_NAME = "jmx/invoker/RMIAdaptor";

    /** The MBean of the running server. */
    private static final String SERVER_MBEAN = "jboss.system:type=Server";

    public static void main(String[] args) throws Exception
    {
        String url = null;
        for (int i = 0; i < args.length; i++) {
            if (("-s".equals(args[i]) || "--server".equals(args[i])) && i + 1 < args.length) {
                url = args[++i];
            }
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        env.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
        if (url != null) {
            env.put(Context.PROVIDER_URL, url);
        }
        InitialContext ctx = new InitialContext(env);
        try {
            MBeanServerConnection server = (MBeanServerConnection) ctx.lookup(ADAPTOR_JNDI_NAME);
            server.invoke(new ObjectName(SERVER_MBEAN), "shutdown", new Object[0], new String[0]);
            System.out.println("Shutdown message has been posted to the server.");
        }
        finally {
            ctx.close();
        }
    }
}
