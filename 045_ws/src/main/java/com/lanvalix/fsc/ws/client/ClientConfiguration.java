package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.DefaultInvocationTracker;
import com.lanvalix.fsc.ws.client.impl.DefaultRemoteInterface;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.InvocationTrackerInterface;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link ClientConfiguration} class represents the shared global
 * configuration for the {@link Client} and {@link ClientFactory} classes. Its
 * functionality provides access to shared resources such as security,
 * marshalling, unmarshalling, remote communications, SSL, host information and
 * other global properties held in memory and in system properties.
 * <p/>
 *
 */
public class ClientConfiguration {

    Logger logger = LoggerFactory.getLogger(ClientConfiguration.class);

    /**
     *
     * The name of the package this class is currently residing within.
     * <p/>
     * Internal use only
     */
    static final String PACKAGE = "com.lanvalix.fsc.ws.client";
    /**
     * The name of the category all these properties belong to.
     * <p/>
     * For internal use only
     * <p/>
     */
    public static final String CATEGORY = "config";
    /**
     * The property name that holds the character encoding that we will use for
     * all content placed on the URL or within the body of requests to the web
     * service.
     *
     * @serial
     */
    public static final String PROPERTY_CHARACTER_ENCODING = "characterEncoding";
    /**
     * The default value of the character encoding.
     * <p/>
     * @serial
     */
    public static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";
    /**
     * The property name that controls whether the application identity (app ID,
     * version, and language) are included on the query parameters of the URL.
     *
     * @serial
     */
    public static final String PROPERTY_INCLUDE_APP_IDENTITY_ON_URL = "includeAppIdentityOnURL";
    /**
     * The default value controlling whether the application identity (app ID,
     * version, and language) are included on the query parameters of the URL
     * <p/>
     * @serial
     */
    public static final boolean DEFAULT_INCLUDE_APP_IDENTITY_ON_URL = false;
    /**
     * The property name that controls whether the application identity is
     * required.
     *
     * @serial
     */
    public static final String PROPERTY_REQUIRE_APP_IDENTITY = "requireAppIdentity";
    /**
     * The default value controlling whether the application identity is
     * required.
     * <p/>
     * @serial
     */
    public static final boolean DEFAULT_REQUIRE_APP_IDENTITY = true;
    /**
     * The property name responsible for generating the idempotent reference
     * identifier that is included with all web method invocations, or for
     * configuring whether the reference ID is enabled
     * <p/>
     * @serial
     */
    public static final String PROPERTY_ENABLE_REFERENCE_ID = "refID";
    /**
     * The default property value for generating the reference ID
     * <p/>
     * @serial
     */
    public static final boolean ENABLE_REFERENCE_ID_DEFAULT_VALUE = true;
    /**
     * The property name holding the fully qualified class name used for
     * invocation tracking
     */
    public static final String PROPERTY_INVOCATION_TRACKER_CLASS = "invocationTrackerClass";
    /**
     * The default invocation tracker class name
     */
    public static final String DEFAULT_INVOCATION_TRACKER_CLASS = DefaultInvocationTracker.class.getName();

    /**
     * Stored under the config category, as PACKAGE.domain.config.allowAutomaticRedirectProcessing.
     */
    public static final String PROPERTY_ALLOW_AUTOMATIC_REDIRECT_PROCESSING = "allowAutomaticRedirectProcessing";
    public static final boolean DEFAULT_ALLOW_AUTOMATIC_REDIRECT_PROCESSING = true;

    /**
     * The default domain is the default shared instance.
     * <p/>
     */
    public static final String DEFAULT_DOMAIN = "default";
    /**
     * A list of global configurations.
     * <p/>
     * For internal use only
     * <p/>
     */
    private static Map<String, ClientConfiguration> configurations = new HashMap<String, ClientConfiguration>();
    /**
     * A token object used for synchronization purposes.
     * <p/>
     */
    private final Object remoteToken = new Serializable() {
        /**
         * UID used during Serialization.
         * <p/>
         */
        private static final long serialVersionUID = 1L;
    };
    /**
     * The shared unmarshaller provider for all factory classes.
     * <p/>
     */
    private UnmarshallerProvider unmarshallProvider = null;
    /**
     * The shared marshaller provider for all factory classes.
     * <p/>
     */
    private MarshallerProvider marshallProvider = null;
    /**
     * The cache provider.
     * <p/>
     */
    private CacheProvider cacheProvider = null;
    /**
     * The shared remote interface for all factory classes.
     * <p/>
     */
    private RemoteInterface remoteInterface = null;
    /**
     * The security provider for signing data with private keys.
     * <p/>
     */
    private SecurityProvider securityProvider = null;
    /**
     * Client interceptive support
     * <p/>
     */
    private ClientInterceptorProvider clientInterceptorProvider = null;
    /**
     * The domain that this configuration exists under.
     * <p/>
     */
    private String domain = null;
    /**
     * The internally persisted properties for the given domain.
     * <p/>
     */
    private Properties props = null;
    /**
     * Whether or not this instance has been 'destroyed' via the destroy method.
     * <p/>
     */
    private boolean destroyed = false;
    /**
     * Whether the system property should be preferred over the properties
     * held in memory.
     * <p/>
     */
    private boolean systemPropertyPreferred = true;
    /**
     * The cookies stored in a given shareable context
     * <p/>
     */
    private Map<String, CookieHolder> sharedCookies = null;

    /**
     * Constructor
     * <p/>
     *
     * @param domain the domain we are configuring
     * @throws WebServiceException if a problem occurs configuring the global
     * permanant service configuration
     */
    public ClientConfiguration(String domain) throws WebServiceException {
        // The properties map is created before any provider receives this, so a provider that
        // reads a property while being constructed finds an empty map rather than null. The remote
        // interface is not built here; getRemoteInterface loads it on first use.
        this.domain = domain;
        props = new Properties();
        // Setup All the providers
        this.cacheProvider = new CacheProvider(this);
        this.unmarshallProvider = new UnmarshallerProvider(this);
        this.marshallProvider = new MarshallerProvider(this);
        // Setup the security provider for the services
        this.securityProvider = new SecurityProvider(this);
        // Setup the client interceptor provider
        this.clientInterceptorProvider = new ClientInterceptorProvider(this);
        sharedCookies = new LinkedHashMap<String, CookieHolder>();
    }

    /**
     * Destroys the configuration after flushing all objects held in memory.
     * <p/>
     * Developer note: This destroy method iterates through the currently
     * configured local objects and invokes their destroy methods prior to
     * setting them to null.
     * <p/>
     * <p/>
     * @throws WebServiceException if a logical error occurs during
     * destruction of the configuration.
     */
    public void destroy() throws WebServiceException {
        // Each provider is destroyed and then cleared, so after this call the provider getters
        // return null.
        if (cacheProvider != null) {
            cacheProvider.destroy();
            cacheProvider = null;
        }
        if (unmarshallProvider != null) {
            unmarshallProvider.destroy();
            unmarshallProvider = null;
        }
        if (marshallProvider != null) {
            marshallProvider.destroy();
            marshallProvider = null;
        }
        if (remoteInterface != null) {
            remoteInterface.destroy();
            remoteInterface = null;
        }
        if (securityProvider != null) {
            securityProvider.destroy();
            securityProvider = null;
        }
        if (clientInterceptorProvider != null) {
            clientInterceptorProvider.destroy();
            clientInterceptorProvider = null;
        }

        // Set last; getRemoteInterface checks it, so a destroyed configuration never reloads its
        // remote interface.
        destroyed = true;
    }

    /**
     * Internal use only
     *
     * @return the shared remote interface object.
     * @throws WebServiceException if an error occurs while attempting to create
     * the object.
     * <p/>
     */
    private RemoteInterface loadRemoteInterface()
            throws WebServiceException {
        RemoteInterface remoteInterface = null;
        try {
            // The implementation class is read from PACKAGE.domain.remote.interface with the same
            // precedence as every other property, and DefaultRemoteInterface is used when no level
            // names one.
            String className = getProperty(
                    DefaultRemoteInterface.class.getName(),
                    "remote",
                    "interface");
            // Loaded through the thread context class loader so that classes visible only to the
            // calling application can be named. The class needs an accessible no-argument
            // constructor for newInstance.
            Class<?> remoteClass = Class.forName(className, true,
                    Thread.currentThread().getContextClassLoader());
            remoteInterface = (RemoteInterface) remoteClass.newInstance();
            // Configured before any listener is notified, so interceptors and trackers always
            // receive a configured instance.
            remoteInterface.configure(this);

            // see if a client interceptor is defined.
            ClientInterceptorInterface clientInterceptorInterface = WebServiceThreadLocal.get().getClientInterceptor();
            if (clientInterceptorInterface != null) {
                clientInterceptorInterface.notifyRemoteInterfaceConfigured(remoteInterface);
            }
            InvocationTrackerInterface tracker = WebServiceThreadLocal.get().getInvocationTracker();
            if (tracker != null) {
                tracker.notifyRemoteInterfaceConfigured(remoteInterface);
            }
            return remoteInterface;
        } catch (Exception ex) {
            // Every failure, including a class that does not implement RemoteInterface or a
            // listener that throws, is reported as CONFIGURE_REMOTE_INTERFACE_FAILED with the
            // cause attached.
            throw new WebServiceException(
                    WebServiceException.Reason.CONFIGURE_REMOTE_INTERFACE_FAILED,
                    "Failed to configure remote interface.", ex);
        }
    }

    /**
     * Obtains the property name that is complete with the prefix PACKAGE and
     * classifiers in the order of
     * PACKAGE.domain.classifiers[0].classifiers[1]...
     * <p/>
     * If the global flag is set the value of domain is ignored and assumed to
     * be DEFAULT_DOMAIN.
     * <p/>
     *
     * @param global    flag indicating that we should be using the default
     *                  domain
     * @param classifiers the values used to compound the property name.
     * @return the property name.
     */
    String getPropertyName(boolean global, String... classifiers) {
        // Example: domain "abc" with classifiers "remote", "hostName" gives
        // com.lanvalix.fsc.ws.client.abc.remote.hostName; with global set, the same call gives
        // com.lanvalix.fsc.ws.client.default.remote.hostName. With no classifiers the name ends at
        // the domain.
        StringBuilder builder = new StringBuilder();
        builder.append(PACKAGE).append(".");
        if (global) {
            builder.append(DEFAULT_DOMAIN);
        } else {
            builder.append(domain);
        }
        for (String classifier : classifiers) {
            builder.append('.').append(classifier);
        }
        return builder.toString();
    }

    /**
     * @return the cache provider.
     * <p/>
     */
    public CacheProvider getCacheProvider() {
        return cacheProvider;
    }

    /**
     * @return the client interceptor provider
     * <p/>
     */
    public ClientInterceptorProvider getClientInterceptorProvider() {
        return clientInterceptorProvider;
    }

    /**
     * @return the shared UnmarsahllerProvider.
     * <p/>
     */
    public UnmarshallerProvider getUnmarshallerProvider() {
        return unmarshallProvider;
    }

    /**
     * @return the shared MarshallerProvider.
     * <p/>
     */
    public MarshallerProvider getMarshallerProvider() {
        return marshallProvider;
    }

    /**
     *
     * @return the cookies stored in the shareable context
     */
    public Map<String, CookieHolder> getSharedCookies() {
        return sharedCookies;
    }

    /**
     *
     * @return the security provider
     */
    public SecurityProvider getSecurityProvider() {
        return securityProvider;
    }

    /**
     * Returns the shared remote interface
     *
     * @return the shared remote interface
     * <p/>
     */
    public RemoteInterface getRemoteInterface() {
        // Locking on remoteToken makes the lazy load happen at most once per configuration even
        // when several threads ask at the same time. Once destroyed, null is returned instead of
        // loading a new instance.
        synchronized (remoteToken) {
            if (remoteInterface == null && !destroyed) {
                remoteInterface = loadRemoteInterface();
            }
        }
        return remoteInterface;
    }

    /**
     * Allows the remote interface to be set programmatically.
     * <p/>
     *
     * @param remoteInterface the interface accessing the remote host.
     */
    public void setRemoteInterface(RemoteInterface remoteInterface) {
        // Not synchronized with getRemoteInterface and does not call configure. The given instance
        // is used as it is, and any previous instance is not destroyed here.
        this.remoteInterface = remoteInterface;
    }

    /**
     * @return whether the system property should be preferred over the
     * properties held in memory.
     * <p/>
     */
    public boolean isSystemPropertyPreferred() {
        return systemPropertyPreferred;
    }

    /**
     * Determines whether the system property should be preferred over the
     * properties held in memory.
     * <p/>
     *
     * @param systemPropertyPreferred if the system property should be
     *                                preferred
     */
    public void setSystemPropertyPreferred(boolean systemPropertyPreferred) {
        this.systemPropertyPreferred = systemPropertyPreferred;
    }

    /**
     * Caches the property value in memory
     * <p/>
     *
     * @param value     the property value of the given key.
     * @param classifiers the property classifiers that when combined produce the unique
     *                  key.
     */
    public void setProperty(String value, String... classifiers) {
        // Set them internally
        props.put(getPropertyName(false, classifiers), value);
    }

    /**
     * Removes any cached value of property
     * <p/>
     *
     * @param classifiers the property classifiers that when combined produce the unique
     *                  key.
     * @return the previously stored value
     */
    public String removeProperty(String... classifiers) {
        // Properties is a Hashtable and rejects null values, so removing is the only way to clear
        // an in-memory value; setProperty with a null value throws NullPointerException.
        return (String) props.remove(getPropertyName(false, classifiers));
    }

    /**
     * Obtains the given property.
     * <p/>
     *
     * @param defaultValue the default value to use if the fully prefixed config
     *                   key is not configured.
     * @param classifiers  the property classifiers that when combined produce the unique
     *                   key.
     * @return the associated property value.
     */
    public String getProperty(String defaultValue, String... classifiers) {
        String propertyName = getPropertyName(false, classifiers);
        String value = defaultValue;
        // The default domain's value serves as the default for other domains.
        if (!DEFAULT_DOMAIN.equals(this.domain)) {
            // The default domain resolves first, using its own props and its own
            // systemPropertyPreferred flag, and its result becomes the fallback here. Example:
            // with only the system property com.lanvalix.fsc.ws.client.default.remote.hostPort=8443
            // set, domain "abc" reads 8443 for remote.hostPort.
            value = getInstance().getProperty(value, classifiers);
        }
        // With systemPropertyPreferred the order, highest first, is: system property, this
        // domain's props, the default domain's value, defaultValue. Otherwise this domain's props
        // outrank the system property. Both lookups here use this domain's full name, never the
        // default domain's.
        if (systemPropertyPreferred) {
            value = props.getProperty(propertyName, value);
            value = System.getProperty(propertyName, value);
        } else {
            value = System.getProperty(propertyName, value);
            value = props.getProperty(propertyName, value);
        }
        return value;
    }

    /**
     * Obtains the configuration parameter via the property name using the
     * associated value specialization
     * <p/>
     *
     * @param defaultValue the default value to use if the fully prefixed config
     *                   key is not configured.
     * @param classifiers  the property classifiers that when combined produce the unique
     *                   key.
     * @return the associated property value.
     */
    public float getProperty(float defaultValue, String... classifiers) {
        // A stored value that is not a valid float, including an empty string, throws
        // NumberFormatException.
        return Float.parseFloat(getProperty(String.valueOf(defaultValue), classifiers));
    }

    /**
     * Obtains the configuration parameter via the property name using the
     * associated value specialization
     * <p/>
     *
     * @param defaultValue the default value to use if the fully prefixed config
     *                   key is not configured.
     * @param classifiers  the property classifiers that when combined produce the unique
     *                   key.
     * @return the associated property value.
     */
    public int getProperty(int defaultValue, String... classifiers) {
        // The stored string must parse as an int. An empty, non-numeric or out-of-range value
        // throws NumberFormatException rather than falling back to the default.
        return Integer.parseInt(getProperty(String.valueOf(defaultValue), classifiers));
    }

    /**
     * Obtains the configuration parameter via the property name using the
     * associated value specialization
     * <p/>
     *
     * @param defaultValue the default value to use if the fully prefixed config
     *                   key is not configured.
     * @param classifiers  the property classifiers that when combined produce the unique
     *                   key.
     * @return the associated property value.
     */
    public boolean getProperty(boolean defaultValue, String... classifiers) {
        // Never throws: any value other than "true" in any letter case reads as false, so a
        // misspelled value turns the setting off.
        return Boolean.parseBoolean(getProperty(String.valueOf(defaultValue), classifiers));
    }

    /**
     * Obtains the configuration parameter via the property name using the
     * associated value specialization
     * <p/>
     *
     * @param defaultValue the default value to use if the fully prefixed config
     *                   key is not configured.
     * @param classifiers  the property classifiers that when combined produce the unique
     *                   key.
     * @return the associated property value.
     */
    public long getProperty(long defaultValue, String... classifiers) {
        // Same parsing rule as the int form, with long range.
        return Long.parseLong(getProperty(String.valueOf(defaultValue), classifiers));
    }

    /**
     * @return the internally persisted properties
     * <p/>
     */
    public Properties getProperties() {
        return props;
    }

    /**
     * @return the domain that this configuration exists under.
     * <p/>
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return whether or not this instance has been destroyed.
     * <p/>
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Allows the remote host information to be altered and stored for the
     * current domain.
     * <p/>
     * The changed host information is also applied to the currently active
     * {@link #remoteInterface} object without having to reload the entire
     * object.
     * <p/>
     * <p/>
     *
     * @param hostName the host name
     * @param hostPort port on the host the web service is receiving requests
     *                 on.
     * @param rootPath the root path of the web service.
     */
    public void updateHostInfo(String hostName, int hostPort, String rootPath) {
        // Stored for this domain only, overwriting earlier in-memory values. A null argument
        // throws NullPointerException, and any value set before it stays stored.
        setProperty(hostName, "remote", "hostName");
        setProperty(String.valueOf(hostPort), "remote", "hostPort");
        setProperty(rootPath, "remote", "rootPath");
        // Notify our remote interface this change has occurred so it can reload
        // its base URL.
        if (remoteInterface != null) {
            remoteInterface.configure(this);
        }
    }

    /**
     * Obtains the ClientConfiguration for the default domain
     * <p/>
     *
     * @return the ClientConfiguration for the default domain
     * @throws WebServiceException if a problem occurs configuring the global
     * permanant service configuration
     */
    public static ClientConfiguration getInstance() throws WebServiceException {
        return getInstance(DEFAULT_DOMAIN);
    }

    /**
     * Obtains the ClientConfiguration under the given domain
     * <p/>
     *
     * @param domain the domain we are configuring
     * @return the ClientConfiguration under the given domain
     * @throws WebServiceException if a problem occurs configuring the global
     * permanant service configuration
     */
    public static ClientConfiguration getInstance(String domain) throws WebServiceException {
        // Configurations are keyed by the normalized domain, so every lookup and destroyInstance
        // must normalize the same way or they would miss each other.
        domain = Normalizer.buildCanonicalPath(domain);

        ClientConfiguration config = null;
        // Lookup and creation share one lock, so each domain gets exactly one configuration even
        // when several threads make the first call at once. The constructor runs while the lock is
        // held.
        synchronized (configurations) {
            config = configurations.get(domain);
            if (config == null) {
                config = new ClientConfiguration(domain);
                configurations.put(domain, config);
            }
        }
        return config;
    }

    /**
     * Destroys this static instance and all dependent objects underneath.
     * <p/>
     *
     * @param domain the domain we are configuring
     * @throws WebServiceException if an error occurs destroying the
     * configuration
     */
    public static void destroyInstance(String domain) throws WebServiceException {
        domain = Normalizer.buildCanonicalPath(domain);

        ClientConfiguration config = null;
        synchronized (configurations) {
            // Removed under the lock but destroyed outside it, so a slow destroy does not hold up
            // lookups of other domains. A concurrent getInstance for the same domain then builds a
            // fresh configuration.
            config = configurations.remove(domain);
        }
        if (config != null) {
            // Destroy it locally.
            config.destroy();
        }
    }

    /**
     * Removes all configurations cached in memory
     * <p/>
     * @throws WebServiceException if an error occurs destroying any of the
     * configurations
     */
    public static void destroyAllInstances() throws WebServiceException {
        synchronized (configurations) {
            Set<String> entries = configurations.keySet();
            // The keys are copied first because destroyInstance removes entries from this same
            // map, and removing while iterating its key set would throw
            // ConcurrentModificationException. The lock is reentrant, so the nested synchronized
            // block in destroyInstance does not block.
            List<String> lst = new ArrayList<String>();
            for (String cc : entries) {
                lst.add(cc);
            }
            for (String cc : lst) {
                // destroyInstance normalizes each stored key again and only finds the entry if
                // normalizing an already normalized key gives it back unchanged. If one destroy
                // throws, the remaining configurations stay registered.
                destroyInstance(cc);
            }
        }
    }

    /**
     * Determines if the REFID which is an idempotent reference identifier that
     * is included with all web method invocations is enabled
     * <p/>
     *
     * @return if the REFID which is an idempotent reference identifier that is
     * included with all web method invocations is enabled
     * <p/>
     */
    public boolean isRefIDRequired() {
        // Stored directly under PACKAGE.domain.refID, without the config category used by the
        // identity settings.
        return getProperty(ENABLE_REFERENCE_ID_DEFAULT_VALUE,
                PROPERTY_ENABLE_REFERENCE_ID);
    }

    /**
     * Commands the Client object to enable the idempotent reference identifier
     * that is included on the URL with all web method invocations.
     * <p/>
     * @param isEnabled the boolean flag indicating whether the REFID is enabled
     */
    public void setRefIDRequired(boolean isEnabled) {
        setProperty(String.valueOf(isEnabled), PROPERTY_ENABLE_REFERENCE_ID);
    }

    /**
     * Obtains the application identity from the global configuration.
     * <p/>
     * If this object has not been set a null value is returned.
     * <p/>
     *
     * @return the globally configured object or null if it has not been
     * explicitly configured or set.
     */
    public ApplicationIdentity getAppIdentity() {
        ApplicationIdentity identity = null;
        // Each part is read on its own, so this domain, the default domain and system properties
        // can each supply a different part.
        String appID = getProperty(null, CATEGORY, "appID");
        String appVersion = getProperty(null, CATEGORY, "appVersion");
        String appLanguage = getProperty(null, CATEGORY, "appLanguage");
        // An identity is returned if any one part is non-empty; the other parts may still be null
        // or empty.
        if (!WebServiceUtils.isEmptyOrNull(appID) || !WebServiceUtils.isEmptyOrNull(appVersion) || !WebServiceUtils.isEmptyOrNull(appLanguage)) {
            identity = new ApplicationIdentity(appID, appVersion, appLanguage);
        }
        return identity;
    }

    /**
     * Sets the application identity in the configuration.
     * <p/>
     * If a given application info value is null but a value otherwise exists
     * that value is not altered.
     * <p/>
     *
     * @param identity the application identity
     */
    public void setAppIdentity(ApplicationIdentity identity) {
        // A null identity throws NullPointerException. Null parts are skipped, leaving any stored
        // value in place, because Properties cannot hold null.
        if (identity.getAppID() != null) {
            setProperty(identity.getAppID(), CATEGORY, "appID");
        }
        if (identity.getAppVersion() != null) {
            setProperty(identity.getAppVersion(), CATEGORY, "appVersion");
        }
        if (identity.getAppLanguage() != null) {
            setProperty(identity.getAppLanguage(), CATEGORY, "appLanguage");
        }
    }

    /**
     * Determines if the app ID, version, and language values should be appended
     * to the URL query parameters.
     * <p/>
     *
     * @return if the app ID, version, and language values should be appended
     * to the URL query parameters.
     * <p/>
     */
    public boolean isIncludeAppIdentityOnURL() {
        return getProperty(DEFAULT_INCLUDE_APP_IDENTITY_ON_URL, CATEGORY, PROPERTY_INCLUDE_APP_IDENTITY_ON_URL);
    }

    /**
     * Sets a value indicating whether the app ID, version, and language should
     * be added to the URL query parameters
     * <p/>
     *
     * @param value true if the app ID, version, and language values should be
     * appended to the URL query parameters
     */
    public void setIncludeAppIdentityOnURL(boolean value) {
        setProperty(String.valueOf(value), CATEGORY, PROPERTY_INCLUDE_APP_IDENTITY_ON_URL);
    }

    /**
     * @return the name of the host this instance is communicating with.
     * <p/>
     */
    public String getHost() {
        // Defaults to localhost when no level configures a host.
        return getProperty("localhost", "remote", "hostName");
    }

    /**
     * Sets the host name
     * <p/>
     *
     * @param host the host name
     */
    public void setHost(String host) {
        setProperty(host, "remote", "hostName");
    }

    /**
     * @return the SNI host name.
     * <p/>
     */
    public String getSniHostName() {
        // Null when unset; there is no default SNI host name.
        return getProperty(null, "remote", "sniHostName");
    }

    /**
     * A null name throws NullPointerException from the Properties store; removeProperty("remote",
     * "sniHostName") clears it.
     */
    public void setSniHostName(String sniHostName) {
        setProperty(sniHostName, "remote", "sniHostName");
    }

    /**
     * @return the port on the host the web service is receiving data.
     * <p/>
     */
    public int getPort() {
        // Defaults to 80; a non-numeric stored value throws NumberFormatException.
        return getProperty(80, "remote", "hostPort");
    }

    /**
     * Sets the port. See #getPort()
     * <p/>
     *
     * @param port the port
     */
    public void setPort(int port) {
        setProperty(String.valueOf(port), "remote", "hostPort");
    }

    /**
     * @return the proxy host
     * <p/>
     */
    public String getProxyHost() {
        // An empty configured value counts as unset and falls back to the standard http.proxyHost
        // system property, which may itself be null.
        String value = getProperty(null, "remote", "proxyHost");
        if (value == null || value.length() == 0) {
            value = System.getProperty("http.proxyHost");
        }
        return value;
    }

    /**
     * Sets the proxy host name
     * <p/>
     *
     * @param host the proxy host name
     */
    public void setProxyHost(String host) {
        setProperty(host, "remote", "proxyHost");
    }

    /**
     * @return the port on the proxy host we should be receiving data from
     * otherwise 8080 if no port is specified
     * <p/>
     */
    public int getProxyPort() {
        int value = -1;
        String portStr = getProperty(null, "remote", "proxyPort");
        // Only a null value falls back to http.proxyPort. An empty configured value skips that
        // fallback and yields 8080.
        if (portStr == null) {
            portStr = System.getProperty("http.proxyPort");
        }
        if (portStr != null && portStr.length() > 0) {
            // A non-numeric port from either source throws NumberFormatException.
            value = Integer.parseInt(portStr);
        } else {
            // Default to the proxy port of 8080
            value = RemoteInterface.DEFAULT_PROXY_PORT;
        }

        return value;
    }

    /**
     * Sets the port number
     * <p/>
     *
     * @param port the port number
     */
    public void setProxyPort(int port) {
        setProperty(String.valueOf(port), "remote", "proxyPort");
    }

    /**
     * @return the proxy user
     * <p/>
     */
    public String getProxyUser() {
        String value = getProperty(null, "remote", "proxyUser");
        // Same fallback as the proxy host: null or empty uses the http.proxyUser system property.
        if (value == null || value.length() == 0) {
            value = System.getProperty("http.proxyUser");
        }
        return value;
    }

    /**
     * @param user the proxy user
     * <p/>
     */
    public void setProxyUser(String user) {
        setProperty(user, "remote", "proxyUser");
    }

    /**
     * @return the proxy password
     * <p/>
     */
    public String getProxyPassword() {
        String value = getProperty(null, "remote", "proxyPassword");
        // Same fallback rule, using the http.proxyPassword system property.
        if (value == null || value.length() == 0) {
            value = System.getProperty("http.proxyPassword");
        }
        return value;
    }

    /**
     * @param password the proxy password
     * <p/>
     */
    public void setProxyPassword(String password) {
        setProperty(password, "remote", "proxyPassword");
    }

    /**
     * @return the SSLMode this instance is communicating with.
     * <p/>
     */
    public SSLMode getSSLMode() {
        // valueOf needs the exact constant name; any other stored text throws
        // IllegalArgumentException. setSSLMode stores mode.toString(), which reads back only while
        // toString returns the constant name.
        return SSLMode.valueOf(getProperty(SSLMode.NONE.toString(), "remote", "sslMode"));
    }

    /**
     * Sets the SSLMode.
     * <p/>
     *
     * @param mode the SSLMode
     */
    public void setSSLMode(SSLMode mode) {
        setProperty(mode.toString(), "remote", "sslMode");
    }

    /**
     * @return the root path of the web service.
     * <p/>
     */
    public String getRootPath() {
        // Defaults to an empty root path.
        return getProperty("", "remote", "rootPath");
    }

    /**
     * Sets the root path.
     * <p/>
     *
     * @param rootPath the root path to set
     */
    public void setRootPath(String rootPath) {
        setProperty(rootPath, "remote", "rootPath");
    }

    /**
     * Returns the character encoding used in setting the URL and body string
     * values.
     * <p/>
     *
     * @return the character encoding used in setting the URL and body string
     * values.
     */
    public String getCharacterEncoding() {
        // Stored under the config category, so the full key is
        // PACKAGE.domain.config.characterEncoding.
        return getProperty(DEFAULT_CHARACTER_ENCODING, CATEGORY, PROPERTY_CHARACTER_ENCODING);
    }

    /**
     * Sets this character encoding constant.
     * <p/>
     *
     * @param characterEncoding the character encoding to set
     */
    public void setCharacterEncodgin(String characterEncoding) {
        setProperty(characterEncoding, CATEGORY, PROPERTY_CHARACTER_ENCODING);
    }

    /**
     * The TimeOut in milliseconds when communicating with the remote service
     * <p/>
     *
     * @return the time out in milliseconds when communicating with the remote
     * web service.
     */
    public int getCommunicationConnectTimeoutMillis() {
        // -1 means no timeout was configured. The setter accepts a long, but the value is read
        // back as an int, so only values within int range can be read without
        // NumberFormatException.
        return getProperty(-1, "remote", "connectTimeoutMillis");
    }

    /**
     * Sets the time out in milliseconds when communicating with the remote
     * service connect timeout
     * <p/>
     *
     * @param timeoutMillis the timeout in milliseconds
     */
    public void setCommunicationConnectTimeoutMillis(long timeoutMillis) {
        setProperty(String.valueOf(timeoutMillis), "remote", "connectTimeoutMillis");
    }

    /**
     * Returns the set value of the read TimeOut in milliseconds to be
     * associated with communication with the remote web service.
     * <p/>
     *
     * @return the value of the read TimeOut in milliseconds associated with
     * communicating with the remote web service if it has been configured,
     * otherwise a value of -1 is returned as the implicit default val.
     */
    public int getCommunicationReadTimeoutMillis() {
        // Same rule as the connect timeout: -1 when unset, and the stored value must fit an int.
        return getProperty(-1, "remote", "readTimeoutMillis");
    }

    /**
     * Sets the time in milliseconds spent between a successful connection and
     * receiving the data.
     * <p/>
     * <p/>
     *
     * @param timeoutMillis the timeout in milliseconds
     */
    public void setCommunicationReadTimeoutMillis(long timeoutMillis) {
        setProperty(String.valueOf(timeoutMillis), "remote", "readTimeoutMillis");
    }

    /**
     * Number of back to back communication failures or bad HTTP codes in a row
     * that will take place before the cool down cycle.
     * <p/>
     * <p/>
     *
     * @return the number of consecutive errors
     */
    public int getCommunicationFailed_ConsecutiveErrors() {
        // Defaults to 5 consecutive failures.
        return getProperty(RemoteInterface.DEFAULT_COMMUNICATION_FAILED_CONSECUTIVE_ERRORS, "remote", "communicationFailedConsecutiveErrors");
    }

    /**
     * Number of back to back communication failures or bad HTTP codes in a row
     * that will take place before the cool down cycle.
     * <p/>
     *
     * @param consecutiveErrors the number of consecutive errors
     */
    public void setCommunicationFailed_ConsecutiveErrors(int consecutiveErrors) {
        setProperty(String.valueOf(consecutiveErrors), "remote", "communicationFailedConsecutiveErrors");
    }

    /**
     * the alloted time in milliseconds of the cool down period for
     * communication failures.
     * <p/>
     *
     * @return the amount of time in which all consecutive errors will be
     * ignored
     */
    public long getCommunicationFailed_CoolDownPeriodMillis() {
        // The default, DEFAULT_COMMUNICATION_FAILED_COOLDOWN_WINDOW, is 300000 milliseconds, five minutes.
        // It is an int, so the int overload is chosen and its result widened to long, so a
        // stored value must fit an int.
        return getProperty(RemoteInterface.DEFAULT_COMMUNICATION_FAILED_COOLDOWN_WINDOW, "remote", "communicationFailedCoolDownWindowMillis");
    }

    /**
     * the alloted time in milliseconds of the cool down period for
     * communication failures.
     * <p/>
     *
     * @param coolDownPeriodMillis the amount of time in milliseconds before the
     * communication failures should be reported again
     */
    public void setCommunicationFailed_CoolDownPeriodMillis(long coolDownPeriodMillis) {
        setProperty(String.valueOf(coolDownPeriodMillis), "remote", "communicationFailedCoolDownWindowMillis");
    }

    public boolean isAllowAutomaticRedirectProcessing() {
        return getProperty(DEFAULT_ALLOW_AUTOMATIC_REDIRECT_PROCESSING, CATEGORY, PROPERTY_ALLOW_AUTOMATIC_REDIRECT_PROCESSING);

    }

    public void setAllowAutomaticRedirectProcessing(boolean allowAutomaticRedirectProcessing) {
        setProperty(String.valueOf(allowAutomaticRedirectProcessing), CATEGORY, PROPERTY_ALLOW_AUTOMATIC_REDIRECT_PROCESSING);
    }
}
