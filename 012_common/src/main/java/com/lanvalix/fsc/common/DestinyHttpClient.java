/*
 * Extends the commons-httpclient HttpClient so that one timeout value drives the connection,
 * transfer and connection-factory timeouts, and so that JVM proxy system properties are applied
 * automatically. Each constructor first picks a connection manager and then calls init. The
 * manager is the one passed in, or else one stored in the UserContext transient objects under
 * PREFERRED_HTTP_CONNECTION_MANAGER. init reads http.proxyHost, http.proxyPort, http.proxyUser and
 * http.proxyPassword and sets the host configuration and proxy credentials from them.
 */
package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.UserContext;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;

public class DestinyHttpClient extends HttpClient {

    private static final DestinyLogger logger = new DestinyLogger("DestinyHttpClient", DestinyHttpClient.class);
    
    public static final String PREFERRED_HTTP_CONNECTION_MANAGER = "PREFERRED_HTTP_CONNECTION_MANAGER";

    public static final String SYSTEM_PROPERTY_PROXY_HOST = "http.proxyHost";
    public static final String SYSTEM_PROPERTY_PROXY_PORT = "http.proxyPort";
    public static final String SYSTEM_PROPERTY_PROXY_USER = "http.proxyUser";
    public static final String SYSTEM_PROPERTY_PROXY_PASSWORD = "http.proxyPassword";

    /**
     * Constructor for getting the ability to possibly
     * reuse connections
     * <p>
     * If a HttpConnectionManager is not in UserContext.myTransientObjects.get('PREFERRED_HTTP_CONNECTION_MANAGER'), 
     * then the HttpClient default connection manager is used
     */
    public DestinyHttpClient(int newTimeoutInMilliseconds) {
        // The implicit super() has already installed the library's default manager; it is replaced
        // only when the user context supplies one.
        HttpConnectionManager manager = configureConnectionManager(null);
        if (manager != null) {
            setHttpConnectionManager(manager);
        }
        init(newTimeoutInMilliseconds);
    }

    /**
     * Constructor for getting the ability to possibly
     * reuse connections
     */
    public DestinyHttpClient(HttpConnectionManager httpConnectionManager, int newTimeoutInMilliseconds) {
        // configureConnectionManager has to run before super, which is why it is static; an
        // explicitly passed manager wins over the one in the user context.
        super(configureConnectionManager(httpConnectionManager));
        init(newTimeoutInMilliseconds);
    }

    private void init(int newTimeoutInMilliseconds) {
       
        // E.g. new DestinyHttpClient(30000) sets 30-second connection, transfer and
        // connection-factory timeouts.
        setConnectionTimeout(newTimeoutInMilliseconds);  // destiny standard connection timeout
        setTimeout(newTimeoutInMilliseconds);            // destiny standard transfer timeout
        setHttpConnectionFactoryTimeout(newTimeoutInMilliseconds);

        // check for proxy host
        String proxyHost = System.getProperty(SYSTEM_PROPERTY_PROXY_HOST);
        if (!StringHelper.isEmpty(proxyHost)) {
            String proxyPortString = System.getProperty(SYSTEM_PROPERTY_PROXY_PORT);
            // 8080 is used when the port property is unset or does not parse; e.g.
            // http.proxyPort=abc logs a warning and keeps 8080.
            int proxyPort = 8080;
            if (!StringHelper.isEmpty(proxyPortString)) {
                try {
                    proxyPort = Integer.parseInt(proxyPortString);
                } catch (NumberFormatException nex) {
                    logger.warn("Unknown proxy port " + proxyPortString + " default to 8080");
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Using proxy HOST=" + proxyHost + " PORT=" + proxyPort);
            }
            HostConfiguration hc = getHostConfiguration();
            hc.setProxy(proxyHost, proxyPort);
            setHostConfiguration(hc);
        }

        // get the proxy credentials
        UsernamePasswordCredentials creds = null;
        String proxyUserName = System.getProperty(SYSTEM_PROPERTY_PROXY_USER);
        String proxyPassword = System.getProperty(SYSTEM_PROPERTY_PROXY_PASSWORD);

        // Credentials are built only when both user and password are non-empty; otherwise creds
        // stays null, and null is what gets registered below.
        if (!StringHelper.isEmpty(proxyUserName) && !StringHelper.isEmpty(proxyPassword)) {
            creds = new UsernamePasswordCredentials(proxyUserName, proxyPassword);
        }

        // set the credentials
        if (proxyHost != null) {

            HttpState state = getState();
            state.setProxyCredentials(null, proxyHost, creds); // realm is null

            setState(state);
        }
    }


    private static HttpConnectionManager configureConnectionManager(HttpConnectionManager preferredConnectionManager) {
        
        // use constructor passed connection manager
        // or use a connection manager found in the user context transient objects
        // or return null
        if (preferredConnectionManager == null) {
              // The cast throws ClassCastException if the stored object is not an
              // HttpConnectionManager; a missing entry leaves the result null.
              preferredConnectionManager = (HttpConnectionManager)UserContext.getMyTransientObject(PREFERRED_HTTP_CONNECTION_MANAGER);
        }
        
        return preferredConnectionManager;
    }


}
