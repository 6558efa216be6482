package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;

import javax.ws.rs.core.Cookie;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link ClientFactory} class has the primary role of configuring
 * annotated interfaces to execute remote web service requests.
 * <p/>
 * <p/>
 * It is responsible for associating a given annotated interface with the
 * corresponding domain specific {@link ClientConfiguration} object.
 * <p/>
 * For details on user defined interceptive capabilities look at the
 * {@link ClientInterceptor} javadocs.
 * <p/>
 * <p/>
 * In addition to providing convenience methods for obtaining the backing
 * remoting interface to actual web service this class provides hooks to access
 * the cache associated with the client configuration and to remove the
 * configuration.
 * <p/>
 * <p/>
 */
public class ClientFactory {

    private static final Logger logger = LoggerFactory.getLogger(ClientFactory.class);

    /**
     * Gets the proxy configured instance to the service associated with the
     * given client interface
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope, Class<?> clientInterface)
        throws WebServiceException {
        // Null host, port -1 and null root path keep the configured values; shared cookies are
        // off.
        return getInterface(scope, clientInterface, null, -1, null, false);
    }

    /**
     * Gets the proxy configured instance to the service given the alternate
     * host and port associated with the back end service.
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param alternateHost   the alternate host to use
     * @param alternatePort   the alternate port to use
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope,
                                      Class<?> clientInterface,
                                      String alternateHost,
                                      int alternatePort)
        throws WebServiceException {
        // Null root path and no shared cookies; reaches the full overload through the six-argument
        // form with a null SSL mode.
        return getInterface(scope, clientInterface, alternateHost, alternatePort, null, false);
    }

    /**
     * Gets the proxy configured instance to the service given the alternate
     * host, port, and root path associated with the back end service.
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param alternateHost   the alternate host to use
     * @param alternatePort   the alternate port to use
     * @param alternateRootPath the alternate root path to use 
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope,
                                      Class<?> clientInterface,
                                      String alternateHost,
                                      int alternatePort,
                                      String alternateRootPath)
        throws WebServiceException {
        return getInterface(scope, clientInterface, alternateHost, alternatePort, alternateRootPath, false);
    }
    
    /**
     * Gets the proxy configured instance to the service given the alternate
     * host, port, and SSL mode associated with the back end service.
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param alternateHost   the alternate host to use
     * @param alternatePort   the alternate port to use
     * @param alternateRootPath the alternate root path to use
     * @param sslMode the SSL mode to use
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope,
                                      Class<?> clientInterface,
                                      String alternateHost,
                                      int alternatePort,
                                      String alternateRootPath,
                                      SSLMode sslMode)
        throws WebServiceException {
        // Shared cookies are off for this form.
        return getInterface(scope, clientInterface, alternateHost, alternatePort, alternateRootPath, sslMode, false);

    }

    /**
     * Gets the proxy configured instance to the service associated with the
     * given client interface
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param useSharedCookies whether to use the shared cookies
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope, Class<?> clientInterface, boolean useSharedCookies)
        throws WebServiceException {
        // Null host, root path and SSL mode and port -1 leave the configured values in effect.
        return getInterface(scope, clientInterface, null, -1, null, null, useSharedCookies);
    }

    /**
     * Gets the proxy configured instance to the service given the alternate
     * host and port associated with the back end service.
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param alternateHost   the alternate host to use
     * @param alternatePort   the alternate port to use
     * @param useSharedCookies whether to use the shared cookies
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope,
                                      Class<?> clientInterface,
                                      String alternateHost,
                                      int alternatePort,
                                      boolean useSharedCookies)
        throws WebServiceException {
        return getInterface(scope, clientInterface, alternateHost, alternatePort, null, null, useSharedCookies);
    }

    /**
     * Gets the proxy configured instance to the service given the alternate
     * host and port associated with the back end service.
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param alternateHost   the alternate host to use
     * @param alternatePort   the alternate port to use
     * @param alternatePath   the alternate root path to after the host:post/ ex: 
     *                          <i>host</i>:<i>port</i>/<i>rootPath</i>
     * @param useSharedCookies whether to use the shared cookies
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope,
                                      Class<?> clientInterface,
                                      String alternateHost,
                                      int alternatePort,
                                      String alternatePath,
                                      boolean useSharedCookies)
        throws WebServiceException {
        return getInterface(scope, clientInterface, alternateHost, alternatePort, alternatePath, null, useSharedCookies);
    }

    /**
     * Gets the proxy configured instance to the service given the alternate
     * host, port, root path, and SSL mode associated with the back end
     * service.
     * <p/>
     *
     * @param scope              the scope domain under which the interface sits
     * @param clientInterface    the end point interface
     * @param alternateHost      the alternate host to use
     * @param alternatePort      the alternate port to use
     * @param alternateRootPath  the alternate root path to use
     * @param alternateSSLMode   the SSLMode
     * @param useSharedContext   whether to use the shared cookies of the
     *                           configuration or not
     * @return the interface proxy for communicating with the back end web
     * service
     * @throws WebServiceException if the interface requested is secure in nature
     *                             (has {@link Secured} annotation)
     */
    public static <T> T getInterface(String scope,
                                      Class<?> clientInterface,
                                      String alternateHost,
                                      int alternatePort,
                                      String alternateRootPath,
                                      SSLMode alternateSSLMode,
                                      boolean useSharedContext)
        throws WebServiceException {
        // Only non-secure interfaces are allowed.
        if (isSecurityAnnotationPresent(clientInterface)) {
            // Secured interfaces are refused here so that they can only be obtained with a signer
            // through getSecureInterface. WebServiceException is unchecked, since
            // getSecureInterface throws it without declaring it.
            throw new WebServiceException(WebServiceException.Reason.SECURE_INTERFACE_REQUIRED,
                "Secure interface '" + clientInterface.getName() + "' must be obtained using ClientFactory.getSecureInterface.");
        }
        // The configuration for the scope is created on first use. Every call builds a new handler
        // and proxy; only the configuration is shared between proxies of the same scope.
        ClientInvocationHandler handler = new ClientInvocationHandler(getConfiguration(scope), alternateHost, alternatePort, alternateRootPath, alternateSSLMode, useSharedContext);
        // The proxy is defined in the thread context class loader, so the interface must be
        // visible from that loader or Proxy.newProxyInstance throws IllegalArgumentException.
        @SuppressWarnings("unchecked")
        T proxy = (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
            new Class<?>[]{clientInterface},
            handler);
        return proxy;
    }

    /**
     * Return an instance that will digitally sign the message.
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param digitalKey      the digital signer that signs the message
     * @return the securely configured interface
     * @throws WebServiceException if the interface requested is insecure in nature
     *                             (missing {@link Secured} annotation)
     */
    public static Object getSecureInterface(String scope,
                                            Class<?> clientInterface,
                                            CipherKey digitalKey) {
        // Null host and root path and port -1 keep the configured values; the SSL mode stays as
        // configured too.
        return getSecureInterface(scope, clientInterface, digitalKey, null, -1, null);
    }

    /**
     * Returns a secure interface to the host using the host and port at the
     * time the instance was created if the parameters are null or -1
     * respectively.
     * <p/>
     * Return an instance that will digitally sign the message.
     * <p/>
     *
     * @param scope           the scope domain under which the interface sits
     * @param clientInterface the end point interface
     * @param digitalKey      the digital signer that signs the message
     * @param alternateHost   the host name that will replace the configured host
     *                        name when accessing the host (optional parameter)
     * @param alternatePort   the port number that will replace the configured
     *                        port when accessing the host (optional parameter)
     * @return the securely configured interface
     * @throws WebServiceException if the interface requested is insecure in nature
     *                             (missing {@link Secured} annotation)
     */
    public static Object getSecureInterface(String scope,
                                            Class<?> clientInterface,
                                            CipherKey digitalKey,
                                            String alternateHost,
                                            int alternatePort) {
        return getSecureInterface(scope,
            clientInterface,
            digitalKey,
            alternateHost,
            alternatePort,
            null);
    }
    
    /**
     * Returns a secure interface to the host using the host, port, and root
     * path at the time the instance was created if the parameters in question
     * are null and -1 for the port respectively.
     * <p/>
     * Return an instance that will digitally sign the message.
     * <p/>
     *
     * @param scope             the scope domain under which the interface sits
     * @param clientInterface   the end point interface
     * @param digitalKey        the digital signer that signs the message
     * @param alternateHost     the host name that will replace the configured host
     *                          name when accessing the host (optional parameter)
     * @param alternatePort     the port number that will replace the configured
     *                          port when accessing the host (optional parameter)
     * @param alternateRootPath the root path that will replace the configured
     *                          root path when accessing the host (optional parameter)
     * @return the securely configured interface
     * @throws WebServiceException if the interface requested is insecure in nature
     *                             (missing {@link Secured} annotation)
     */
    public static Object getSecureInterface(String scope,
                                            Class<?> clientInterface,
                                            CipherKey digitalKey,
                                            String alternateHost,
                                            int alternatePort,
                                            String alternateRootPath) {
        return getSecureInterface(scope, 
            clientInterface,
            digitalKey,
            alternateHost,
            alternatePort,
            alternateRootPath,
            null);
    }
    
    /**
     * Returns a secure interface to the host using the host, port, root path,
     * and SSL mode parameters, if non-null, at the time of interface creation.
     * <p/>
     * Return an instance that will digitally sign the message.
     * <p/>
     *
     * @param scope                     the scope domain under which the interface sits
     * @param clientInterface           the end point interface
     * @param digitalKey                the digital signer that signs the message
     * @param alternateHost             the host name that will replace the configured host
     *                                 name when accessing the host (optional parameter)
     * @param alternatePort             the port number that will replace the configured
     *                                 port when accessing the host (optional parameter)
     * @param alternateRootPath         the root path that will replace the configured
     *                                 root path when accessing the host (optional parameter)
     * @param alternateSSLMode          the SSL mode that will replace the configured
     *                                  SSL mode setting (optional parameter)
     * @return the securely configured interface
     * @throws WebServiceException if the interface requested is insecure in nature
     *                             (missing {@link Secured} annotation)
     */
    public static Object getSecureInterface(String scope,
                                            Class<?> clientInterface,
                                            CipherKey digitalKey,
                                            String alternateHost,
                                            int alternatePort,
                                            String alternateRootPath,
                                            SSLMode alternateSSLMode) {
        // Only secure interfaces can be obtained using this factory method.
        if (!isSecurityAnnotationPresent(clientInterface)) {
            // Checked before the signer, so an insecure interface is reported as such even when no
            // key is passed.
            throw new WebServiceException(WebServiceException.Reason.SECURE_INTERFACE_REQUIRED,
                "Interface '" + clientInterface.getName() + "' is insecure.  Only secure interfaces can be obtained using ClientFactory.getSecureInterface.");
        }
        if (digitalKey == null) {
            // Every secure proxy must carry a signer.
            throw new WebServiceException(WebServiceException.Reason.INVALID_ARGUMENT, "A digital signer is required.");
        }

        // Now grab the interface
        ClientInvocationHandler handler = new ClientInvocationHandler(getConfiguration(scope),
            digitalKey,
            alternateHost,
            alternatePort,
            alternateRootPath,
            alternateSSLMode);
        // Same class loader rule as getInterface.
        return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
            new Class<?>[]{clientInterface},
            handler);
    }

    /**
     * Obtains the cache provider associated with the given scope
     * <p/>
     *
     * @param scope the scope in question
     * @return this cache provider
     * @throws WebServiceException if this class fails to return a valid cache
     *                             provider
     */
    public static CacheProvider getCacheProvider(String scope)
        throws WebServiceException {
        // Creates the configuration for the scope if none exists yet, so after destroy(scope) this
        // returns the provider of a new configuration.
        return getConfiguration(scope).getCacheProvider();
    }

    /**
     * Returns the internal application configuration.
     * <p/>
     *
     * @param canonicalPath the canonical path name.
     * @return the internal application configuration.
     * @throws WebServiceException if the configuration cannot be created
     */
    public static ClientConfiguration getConfiguration(String canonicalPath)
        throws WebServiceException {
        // The path is normalized by ClientConfiguration.getInstance before lookup.
        return ClientConfiguration.getInstance(canonicalPath);
    }

    /**
     * Destroy the scope in question
     *
     * @param canonicalPath the specific scope in question
     * @throws WebServiceException is thrown should there be an error destroying
     *                             the scope.
     */
    public static void destroy(String canonicalPath)
        throws WebServiceException {
        // A later getConfiguration for the same path creates a new configuration with empty
        // in-memory properties.
        ClientConfiguration.destroyInstance(canonicalPath);
    }
    
    /**
     * Gets the active cookies associated with a proxy object obtained from 
     * {@link com.lanvalix.fsc.ws.client.ClientFactory}
     * @param proxy the proxy object
     * @return The list of currently active cookies encapsulated within the handler
     *         associated with the proxy object.
     */
    public static Collection<Cookie> getActiveCookies(Object proxy) {
        Collection<Cookie> cookies = null;
        try {
            // The handler is obtained through Proxy.getInvocationHandler. Any failure, such
            // as an object that is not a Proxy or a null proxy, is
            // logged, and an empty collection is returned.
            Object instance = Proxy.getInvocationHandler(proxy);
            // A proxy whose handler is not a ClientInvocationHandler yields no cookies rather than
            // an error.
            if (instance != null && ClientInvocationHandler.class.isAssignableFrom(instance.getClass())) {
                cookies = ((ClientInvocationHandler)instance).getActiveCookies();
            }
        } catch (Exception ex) {
            logger.warn("Failed to obtain cookies from proxy " + proxy, ex);
        }
        // Never returns null, so callers can iterate the result directly.
        if (cookies == null) {
            cookies = new ArrayList<>();
        }
        return cookies;
    }
    
    /**
     * Adds a cookie to the context associated with the proxy object used to obtain
     * this object from {@link com.lanvalix.fsc.ws.client.ClientFactory}.
     * @param proxy the proxy object
     * @param cookie the cookie to add
     */
    public static void addCookie(Object proxy, Cookie cookie) {
        Collection<Cookie> cookies = null;
        try {
            // Same handler lookup as getActiveCookies; a failure is logged and the cookie is
            // not added.
            Object instance = Proxy.getInvocationHandler(proxy);
            // A proxy with another kind of handler is ignored without any message.
            if (instance != null && ClientInvocationHandler.class.isAssignableFrom(instance.getClass())) {
                ((ClientInvocationHandler)instance).addCookie(cookie);
            }
        } catch (Exception ex) {
            logger.warn("Failed to add cookie " + cookie.toString() + " to proxy " + proxy, ex);
        }
        if (cookies == null) {
            cookies = new ArrayList<>();
        }
    }

    /**
     * Signals if the class has the {@link Secured} annotation.
     * <p/>
     *
     * @param clientInterface the client interface
     * @return true if the annotation actually is present
     */
    private static boolean isSecurityAnnotationPresent(Class<?> clientInterface) {
        // Check if the security annotation is present.
        return clientInterface.getAnnotation(com.lanvalix.fsc.ws.client.Secured.class) != null;
    }
}
