/*
 * Builds JNDI initial contexts and JMX connections to a JBoss naming server, choosing the provider
 * URL from the current thread's user context, then the cached properties, then system properties,
 * then defaults. The static appServerProperties cache is shared by every caller and reused on
 * later lookups once filled. The JMX path turns a host and port into a jnp URL, then into a
 * connector: an in-process MBeanServer when running inside the server with no URL, otherwise a
 * remote lookup with retries. The MBean invoke helper first confirms that a matching operation
 * exists on the local server.
 */
package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBObject;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.jboss.mx.util.MBeanServerLocator;

public class EJBHelperBase {

  /**
   * Returns the cached app server properties.
   *
   * @return Properties
   */
  public static synchronized Properties getAppServerProperties() {
    // Null until a context has been created through the fallback path of getInitialContext or set
    // by a caller.
    return appServerProperties;
  }

  /**
   * Caches the app server properties for later use.
   *
   * @param appServerProperties
   */
  public static synchronized void setAppServerProperties(Properties appServerProperties) {
    EJBHelperBase.appServerProperties = appServerProperties;
  }

  protected static Properties appServerProperties = null;

  /**
   * EJBHelper Constructor comment.
   */
  protected EJBHelperBase() {
    super();
  }

  /**
   * Remove an instance of an EJBObject without throwing an exception.
   *
   * @param e
   *          javax.ejb.EJBObject
   */
  public static void removeNoThrow(EJBObject e) {
    if (e != null) {
      try {
        e.remove();
      } catch (Exception re) {
        logCat.error("Error removing EJB", re);
      }
    }
  }

  /**
   * Checks to see if we are running inside the application server
   *
   * @return boolean
   */
  public static boolean isRunningInAppServer() {
    // Only the presence of the INSIDE_JBOSS system property matters; any value, even empty, counts
    // as inside.
    return System.getProperty("INSIDE_JBOSS") != null;
  }

  private static Logger logCat = Logger.getLogger(EJBHelperBase.class);

  public static final String PROPERTY_DESTINY_HOST = "DESTINY_HOST";
  public static final String DEFAULT_DESTINY_HOST = "127.0.0.1";

  public static final String PROPERTY_JNDI_PORT = "JNDI_PORT";
  public static final int DEFAULT_JNDI_PORT = 1099;

  /**
   * Uses the same JNDI_PORT key as PROPERTY_JNDI_PORT, so one system property sets both the JNDI
   * and JMX ports.
   */
  public static final String PROPERTY_JMX_PORT = "JNDI_PORT";
  public static final int DEFAULT_JMX_PORT = 1099;

  public static final String PROPERTY_JMX_URL = "java.naming.provider.url";
  public static final String JNP_PROTOCOL = "jnp://";

  /**
   * Gets an initial context using the default JNDI port.
   *
   * @return javax.naming.InitialContext
   * @exception RemoteException
   *              if the initial context cannot be created.
   */
  public static InitialContext getInitialContext() throws RemoteException {

    // Passes "1099", which is used only when no provider URL is found in the thread context, the
    // cache or the system properties.
    return getInitialContext(String.valueOf(DEFAULT_JNDI_PORT));
  }

  /**
   * Gets an initial context. The provider URL is taken from the thread's user context if set,
   * otherwise from the cached app server properties, the system properties or the given JNDI port
   * on localhost.
   *
   * @param jndiPort
   *          String the JNDI port used when no provider URL is configured
   *
   * @return javax.naming.InitialContext
   * @exception RemoteException
   *              if the initial context cannot be created.
   */
  public static InitialContext getInitialContext(String jndiPort) throws RemoteException {
    InitialContext c = null;
    try {

      // A per-thread provider URL takes precedence over everything else and bypasses the shared
      // cache.
      UserContext u = UserContext.getMyThreadUserContext();

      String url = (String) u.getTransientObject(Context.PROVIDER_URL);

      if (StringHelper.isEmpty(url)) {

        Properties props = EJBHelperBase.getAppServerProperties();
        // Properties are rebuilt only when nothing is cached; once cached, later calls skip all
        // system property lookups.
        if (props == null) {

          props = new Properties();

          props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");

          props.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");

          boolean runningInsideAppServer = isRunningInAppServer();

          // Inside the server no PROVIDER_URL is set, so the initial context resolves against the
          // server's own naming service.
          if (!runningInsideAppServer) {

            logCat.debug("Not inside app server");

            url = System.getProperty(Context.PROVIDER_URL);

            if (url == null) {

              logCat.debug("URL == null");

              String jni_port = System.getProperty(PROPERTY_JNDI_PORT, jndiPort);

              url = JNP_PROTOCOL + "localhost" + ':' + jni_port;

              if (logCat.isDebugEnabled())
                logCat.debug("URL is " + url);

            } else {

              if (!url.startsWith(JNP_PROTOCOL)) {
                url = JNP_PROTOCOL + url;
              }

              if (logCat.isDebugEnabled()) {
                logCat.debug("Using System Property (" + Context.PROVIDER_URL + "): " + url);
              }

            }

            props.put(Context.PROVIDER_URL, url);

          }  
            
          // Freshly built properties are also copied into the global system properties held by
          // ContextManager.
          ContextManager.getGlobalSystemProperties().putAll(props);

        }

        if (logCat.isDebugEnabled()) {
          logCat.debug("Getting initial context with: " + props.toString());
        }

        // Return an initial context

        c = new InitialContext(props);

        // Caching happens only after the context was created, so a NamingException leaves the
        // cache untouched and the next call rebuilds it.
        setAppServerProperties(props);

      } else {

        // The thread URL gets its own properties each time and is never written to the cache.
        if (!url.startsWith(JNP_PROTOCOL)) {
          url = JNP_PROTOCOL + url;
        }

        logCat.debug("Thread context URL: " + url);

        Properties props = new Properties();

        props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");

        props.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");

        props.put(Context.PROVIDER_URL, url);

        c = new InitialContext(props);

      }

      return c;

    } catch (NamingException e) {

      // Naming failures reach callers only as RemoteException, with the cause attached.
      throw new RemoteException("Unable to retrieve initial context", e);

    }
  }

  public static String getJMXServiceURL(String serviceURL) {

    String result = null;

    if (serviceURL != null) {

      if (serviceURL.startsWith(JNP_PROTOCOL))
        serviceURL = serviceURL.substring(JNP_PROTOCOL.length());

      String[] hostInfo = serviceURL.split(":");

      String host = hostInfo[0];

      String port = hostInfo.length > 1 ? hostInfo[1] : null;

      result = getJMXServiceURL(host, port);

    }

    return result;

  }

  public static String getJMXServiceURL(String hostName, String port) {

    String url = null;

    if (!StringHelper.isEmpty(hostName)) {

      // An empty or null port falls back to the JNDI_PORT system property, then 1099.
      if (StringHelper.isEmpty(port))
        port = System.getProperty(PROPERTY_JMX_PORT, String.valueOf(DEFAULT_JMX_PORT));

      url = buildJMXURLString(hostName, port);

    } else {

      // With no host, inside the server and no thread URL, the result stays null, which
      // getJMXConnection treats as a request for the local MBeanServer.
      UserContext userContext = UserContext.getMyThreadUserContext();
      url = (String) userContext.getTransientObject(Context.PROVIDER_URL);


      if (StringHelper.isEmpty(url) && !EJBHelperBase.isRunningInAppServer())
        url = EJBHelperBase.getLocalJMXServiceURL();

      url = buildJMXURLString(url);
    }

    if (logCat.isDebugEnabled()) {
      logCat.debug("URL to jmx connector is " + (url != null ? url : "internal"));
    }

    return url;

  }

  public static String getLocalJMXServiceURL() {

    String url = System.getProperty(Context.PROVIDER_URL);

    if (StringHelper.isEmpty(url)) {

      String hostName = System.getProperty(PROPERTY_DESTINY_HOST, DEFAULT_DESTINY_HOST);
      String port = System.getProperty(PROPERTY_JMX_PORT, String.valueOf(DEFAULT_JMX_PORT));

      url = hostName + ':' + port;

    }

    return url;

  }

  private static String buildJMXURLString(String hostName, String port) {
    return buildJMXURLString(hostName + (port == null ? "" : ":" + port));
  }

  private static String buildJMXURLString(String url) {

    if (url != null) {

      if (!url.startsWith(JNP_PROTOCOL)) {
        url = JNP_PROTOCOL + url;
      }
    }
    return url;
  }

  /**
   * Returns a JMX connector to the jboss server.
   *
   * @return DestinyJMXConnector
   */
  public static DestinyJMXConnector getJMXConnection() {
    return getJMXConnection(null, null);
  }

  public static DestinyJMXConnector getJMXConnection(String host, String port) {

    DestinyJMXConnector connector = null;

    try {
      String serviceURL = getJMXServiceURL(host, port);

      connector = getJMXConnection(serviceURL);

    } catch (Exception ex) {
      // Any failure, including the RuntimeException from the retry loop, is wrapped again with
      // this message.
      throw new RuntimeException("Failed to connect to MBeanServer", ex);
    }

    return connector;
  }

  public static DestinyJMXConnector getJMXConnection(String serviceURL) {

    DestinyJMXConnector connector = null;

    // A null URL inside the server uses the in-process MBeanServer with no network lookup.
    if (serviceURL == null && EJBHelperBase.isRunningInAppServer()) {

      connector = new DestinyJMXConnector(getLocalMBeanServer());

    } else {

      if (serviceURL == null)
        serviceURL = getLocalJMXServiceURL();

      Hashtable<String, String> env = new Hashtable<String, String>();
      // Uses the same jnp factory and package prefixes as getInitialContext.
      env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
      env.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");

      env.put(Context.PROVIDER_URL, buildJMXURLString(serviceURL));

      // make 5 attempts to connect to the server

      for (int index = 0; index < 5 && connector == null; index++) {
        try {
          Context ctx = new InitialContext(env);
          MBeanServerConnection mconn =
              (MBeanServerConnection) ctx.lookup("jmx/invoker/RMIAdaptor");

          connector = new DestinyJMXConnector(mconn);

        } catch (Exception ex) {
          // The first four failures pause 250 ms and retry; the fifth failure is rethrown as a
          // RuntimeException.
          if (index < 4) {

            try {
              // An interrupt is swallowed and the retry proceeds.
              Thread.sleep(250);
            } catch (InterruptedException e) {
              // do nothing
            }
            continue;

          }

          throw new RuntimeException("Failed to connect to MBeanServer after " + index + " tries.  "
              + ex.getMessage(), ex);
        }

      }

    }
    return connector;
  }

  /**
   * Closes the given JMX connection.
   *
   * Errors while closing are logged, not thrown.
   *
   * @param connector
   *          the connection to close
   */
  public static void closeNoThrow(JMXConnector connector) {
    if (connector != null) {
      try {
        connector.close();
      } catch (IOException ex) {
        logCat.error("failed to close jmx connection", ex);
      }
    }
  }

  /**
   * Gets the local server m bean.
   *
   * @return MBeanServer
   */
  public static MBeanServer getLocalMBeanServer() {

    return MBeanServerLocator.locateJBoss();
  }

  /**
   * Works only against the local MBeanServer and does nothing when no match exists; null params
   * and signature are treated as a no-argument call.
   */
  public static void invokeMBeanOperationIfExisits(ObjectName objectName, String operation,
      Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException,
      ReflectionException, IntrospectionException, IOException {

    boolean found = false;

    MBeanServerConnection server = getLocalMBeanServer();

    if (params == null)
      params = new Object[0];
    if (signature == null)
      signature = new String[0];

    // check that the operation exists on the given MBean.
    MBeanInfo info = server.getMBeanInfo(objectName);
    MBeanOperationInfo[] operations = info.getOperations();
    for (int i = 0; i < operations.length && !found; i++) {
      MBeanOperationInfo op = operations[i];
      // Overloads are tried in turn until one matches both the name and every parameter type
      // string exactly; for example, signature {"java.lang.String"} matches only a one-parameter
      // operation of that type.
      if (operation.equals(op.getName())) {
        MBeanParameterInfo[] parms = op.getSignature();
        // found is set true tentatively and cleared by the first mismatching type, letting the
        // outer loop move on to the next candidate.
        if (parms.length == signature.length) {
          found = true;
          // check each parm.
          for (int j = 0; j < parms.length && found; j++) {
            found = signature[j].equals(parms[j].getType());
          }
        }
      }
    }

    if (found) {
      server.invoke(objectName, operation, params, signature);
    }
  }
}
