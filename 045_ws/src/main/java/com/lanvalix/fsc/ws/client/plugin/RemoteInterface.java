package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.ssl.SSLMode;

/**
 * This interface is the core service call interface that is used by
 * every single call to a remote service.
 *
 * <p>By implementing your own RemoteInterface it is possible to implement calls to
 * services completely from the ground up.
 */
public interface RemoteInterface {

	/**
	 * Category name for remote interface plugins.
	 */
	public static final String CATEGORY = "remote";

	/**
	 * Invoke the request and return the response. This is the method that
	 * sends the HTTP message to the server.
	 *
	 * <p>This method is only concerned with the actual client-server communication,
	 * for example establishing a connection and sending the message.
	 *
	 * @param request The fully formed HTTP request that should be sent to
	 *        the specified server.
	 * @return The server response for the given HTTP request.
	 * @throws WebServiceException WebServiceExceptions are thrown when the
	 *         remote interface is unable to communicate to any of its target hosts.
	 */
	ServerResponse invoke(final ClientRequest request) throws WebServiceException;

	/**
	 * Configure the remote interface for a remote service.
	 *
	 * <p>It is up to your implementation what properties it uses for
	 * configuration, although it is suggested that you at least use
	 * the constants defined in this interface as keys.
	 *
	 * @throws WebServiceException Thrown if your implementation is unable
	 *         to allocate or reserve resources needed for letting
	 *         {@link #invoke(ClientRequest)}
	 *         ever return a response.
	 * @param configuration The configuration for the remote interface.
	 */
	void configure(final ClientConfiguration configuration) throws WebServiceException;

	/**
	 * Release any resources that the remote interface may have
	 * reserved, such as open connections.
	 *
	 * <p>After a remote interface has been destroyed it cannot be
	 * reconfigured and used again.
	 *
	 * @throws WebServiceException Thrown if your implementation encounters
	 *         an error while destroying the remote interface.
	 */
	void destroy() throws WebServiceException;

	/**
	 * Configuration property identifying the concrete class that
	 * contains the implementation of this RemoteInterface.
	 *
	 * <p>The class name has to be fully qualified.
	 */
	public static final String PROPERTY_REMOTE_INTERFACE = "interface";

	/**
	 * The service's host name.
	 */
	public static final String PROPERTY_HOST_NAME = "hostName";

	/**
	 * The service's host port. Usually this is either '80' or '443'
	 */
	public static final String PROPERTY_HOST_PORT = "hostPort";

	/**
	 * The root path where the service is hosted. Each REST path has to
	 * be appended to this root path in order to form the resource's full URI path.
	 */
	public static final String PROPERTY_ROOT_PATH = "rootPath";

	/**
	 * The prefix for system properties that correspond to the proxy settings.
	 *
	 * <p>For example the system property for {@code proxyHost} would be
	 * {@code http.proxyHost}.
	 *
	 * @see #PROPERTY_PROXY_HOST
	 * @see #PROPERTY_PROXY_PORT
	 * @see #PROPERTY_PROXY_USER
	 * @see #PROPERTY_PROXY_PASSWORD
	 */
	public static final String JVM_HTTP_SYSTEMPROPETY_PREFIX = "http.";

	/**
	 * The proxy host that is used to issue requests.
	 */
	public static final String PROPERTY_PROXY_HOST = "proxyHost";

	/**
	 * The proxy port that is used to issue requests.
	 */
	public static final String PROPERTY_PROXY_PORT = "proxyPort";

	/**
	 * Default proxy port for {@link #PROPERTY_PROXY_PORT}.
	 */
	public static final int DEFAULT_PROXY_PORT = 8080;

	/**
	 * The proxy username that is used to issue requests.
	 */
	public static final String PROPERTY_PROXY_USER = "proxyUser";

	/**
	 * The proxy password that is used to issue requests.
	 */
	public static final String PROPERTY_PROXY_PASSWORD = "proxyPassword";


	/**
	 * Configuration value pointing at a file path within the classloader
	 * that references the trustStore file for SSL communication.
	 */
	public static final String PROPERTY_TRUSTSTORE_PATH = "trustStorePath";

	/**
	 * Configuration value pointing at a URI path pointing to the trustStore
	 * file for SSL communication.
	 */
	public static final String PROPERTY_TRUSTSTORE_URL = "trustStoreURL";

	/**
	 * The trust store's password required for SSL communication.
	 */
	public static final String PROPERTY_TRUSTSTORE_PASSWORD = "trustStorePassword";

	/**
	 * Defines which kind of certificate policy is used for this remote.
	 *
	 * <p>The default is {@link #DEFAULT_SSL_PROTOCOL_FACTORY}.
	 *
	 * @see SSLMode
	 */
	public static final String PROPERTY_SSL_MODE = "sslMode";
	/**
	 * The default SSL protocol factory {@code SSLMode} to use when communicating
	 * via SSL.
	 */
	public static final SSLMode DEFAULT_SSL_PROTOCOL_FACTORY = SSLMode.STRICT;

	/**
	 * The time in milliseconds to wait before giving up on a connection attempt.
	 */
	public static final String PROPERTY_CONNECT_TIMEOUT_MILLIS = "connectTimeoutMillis";
	/**
	 * Default number of milliseconds to wait before aborting the connection attempt. (30 seconds)
	 *
	 * @see #PROPERTY_CONNECT_TIMEOUT_MILLIS
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 30000;

	/**
	 * Configuration key for the number of consecutive communication failures. The value is a
	 * count, not a time.
	 */
	public static final String PROPERTY_COMMUNICATION_FAILED_CONSECUTIVE_ERRORS = "communicationFailedConsecutiveErrors";
	/**
	 * Five consecutive failures unless configured otherwise.
	 */
	public static final int DEFAULT_COMMUNICATION_FAILED_CONSECUTIVE_ERRORS = 5;

	/**
	 * Configuration key for the communication failure cool-down window. As the key name says, the
	 * value is in milliseconds.
	 */
	public static final String PROPERTY_COMMUNICATION_FAILED_COOLDOWN_WINDOW = "communicationFailedCoolDownWindowMillis";
	/**
	 * 60 * 5 * 1000 = 300000 milliseconds, which is five minutes. Keep the result in milliseconds
	 * to match the key.
	 */
	public static final int DEFAULT_COMMUNICATION_FAILED_COOLDOWN_WINDOW = 60*5*1000;


	/**
	 * The read timeout in milliseconds
	 */
	public static final String PROPERTY_READ_TIMEOUT_MILLIS = "readTimeoutMillis";

	/**
	 * The default read timeout in milliseconds
	 */
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 30 * 1000;


	/**
	 * Configuration key for the compression mode. The accepted values are defined by the
	 * implementation reading it.
	 */
	public static final String PROPERTY_COMPRESSION_MODE = "compressionMode";

	/**
	 * Configuration key for the SSL/TLS protocols that may be used. Its format is defined by the
	 * implementation reading it.
	 */
	public static final String PROPERTY_ALLOWED_SSL_PROTOCOLS = "allowedSSLProtocols";

	/**
	 * Configuration key for the Server Name Indication host name. Under TLS, it is sent in the
	 * handshake so a server hosting several names can choose the right certificate. It may differ
	 * from the connection host name.
	 */
	public static final String PROPERTY_SSL_SNI_HOST_NAME = "sniHostName";


	/**
	 * SSL is off by default, so a remote talks plain HTTP unless configured otherwise.
	 * PROPERTY_HOST_PORT usually needs to match, for example 80 versus 443.
	 */
	public static final boolean DEFAULT_USE_SSL = false;

}
