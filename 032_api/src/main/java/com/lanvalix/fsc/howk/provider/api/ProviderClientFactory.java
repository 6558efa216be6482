package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.mongo.client.cache.CacheInterface;
import com.lanvalix.fss.mongo.client.cache.MongoDbCacheFactory;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Factory class for the Universal Discovery Provider WebServices Interface.
 *<p>
 * <b>What:</b>  Provides a utility for configuring the Universal Discovery Provider web services client 
 * interface.
 *<p>
 *<b>Why:</b>	Provides web services clients for accessing the Remote Provider web services so that 
 *universal discovery can access resources in FSS and Resource Apps.
 *<p>
 *<b>How:</b>	 A client for the requested API version is created (see 
 *{@link #getInterface(String, String, int, String, SSLMode, Integer)}) by loading the matching versioned
 *provider interface and client implementation classes.  A mock interface registered for a host and
 *port takes precedence over a newly created client.
 *<p>
 *<b>Design Concerns:</b><br/>
 * Access to the shared state of the factory is synchronized on a single token.
 */
public class ProviderClientFactory {
	
	public static final String  	PROPERTY_INSTANCE_ID 				= "instanceId";
	public static final String 		INSTANCE_NAME_METASEARCH			= "metasearch";
	public static final String 		SCOPE 								= "udprovider";
	public static final String 		ROOT_PATH 							= "/metasearch/rest";
	
	private static Map<String, ProviderInterface> 			mockInterfaces;
	private static Map<String, ProviderVersionInterface> 	mockVersionInterfaces;
	private static CacheInterface 							providerCache;
	
	public static final String FAVORITES_CACHE_NAME = "favoritesCache"; 

	//====================================   S T A T I C   ==========================================
	static {
		mockInterfaces 			= new HashMap<String, ProviderInterface>();
		mockVersionInterfaces 	= new HashMap<String, ProviderVersionInterface>();
		providerCache 			= null;
	}
	private static final Object syncToken = new Serializable() { private static final long serialVersionUID = 1L; };
	
	
	//====================================   M E T H O D S ==========================================
	
	/**
	 * Configures the SSL mode and reference id requirement of the provider client.
	 */
	public static void configure() {
		
		ClientConfiguration	config = ClientFactory.getConfiguration(ProviderClientFactory.SCOPE);
		config.setSSLMode(SSLMode.STRICT);
		config.setRefIDRequired(false);
	}
	
	/**
	 * Retrieves the Universal Discovery interface used for accessing HTTP Services on the specified
	 * host and port.
	 * <p>
	 * The interface is configured for API version 11.
	 *   
	 * @param 	host String identifiying the host name or IP address of the provider. 
	 * @param 	port The port the provider is listening for requests on the
	 * 				specified {@code host}.
	 * @param 	rootPath Path prefix for REST calls.
	 * @param 	sslMode {@link SSLMode} indicating how SSL/TLS certificates should be handled.
	 * @return 	An implementation of the {@link ProviderInterface} for the host and port.
	 * @throws 	Exception Thrown if the interface could not be constructed.
	 */
	public static ProviderInterface getInterface(String host, int port, String rootPath, SSLMode sslMode)
	throws Exception
	{
		return ProviderClientFactory.getInterface(host, port, rootPath, sslMode, 11);
	}
	
	/**
	 * Retrieves the interface used for communicating with FSS to perform the configuration handshake
	 * with the provider.
	 * <p> 
	 * <b>What</b>: Provides the ability to access the {@link ProviderVersionInterface} on the host and
	 * port specified.
	 * <p>
	 * <b>Why</b>:  When accessing a new host and port combination the initial configuration contact
	 * needs to be made that uses a interface that is guaranteed to work against all versions of the
	 * remote provider contract.
	 * <p>
	 * <b>How</b>: A mock registered for the host and port is returned if present, otherwise the
	 * interface is retrieved using {@link ClientFactory}.
	 * 
	 * @param 	host String identifiying the host name or IP address of the provider. 
	 * @param 	port The port the provider is listening for requests on the
	 * 				specified {@code host}.
	 * @param 	rootPath Path prefix for REST calls.
	 * @param 	sslMode {@link SSLMode} indicating how SSL/TLS certificates should be handled.
	 * @return An interface for communicating with the Provider (or proxy) for the host and port 
	 * 	specified.
	 */
	public static ProviderVersionInterface getVersionInterface(String host, int port, String rootPath, SSLMode sslMode) {
		
		ProviderVersionInterface versionInterface = null;
		
		String key = ProviderClientFactory.createKey(host, port);
		
		versionInterface = ProviderClientFactory.mockVersionInterfaces.get(key);
		
		if (versionInterface == null) {
			versionInterface = (ProviderVersionInterface)ClientFactory.getInterface(ProviderClientFactory.SCOPE, ProviderVersionInterface.class, host, port, rootPath, sslMode);
		}
		
		return versionInterface;
	}
	
	/**
	 * Retrieves the Universal Discovery interface used for accessing HTTP Services on the specified
	 * host and port using the default scope.
	 *   
	 * @param 	host String identifiying the host name or IP address of the provider. 
	 * @param 	port The port the provider is listening for requests on the
	 * 				specified {@code host}.
	 * @param 	rootPath Path prefix for REST calls.
	 * @param 	sslMode {@link SSLMode} indicating how SSL/TLS certificates should be handled.
	 * @param 	apiVersion The version of the API that controls which interfaces are instantiated.
	 * @return 	An implementation of the {@link ProviderInterface} for the host and port.
	 * @throws 	Exception Thrown if the interface could not be constructed.
	 */
	public static ProviderInterface getInterface(String host, int port, String rootPath, SSLMode sslMode, Integer apiVersion) 
	throws Exception
	{
		return ProviderClientFactory.getInterface(ProviderClientFactory.SCOPE,host, port, rootPath, sslMode, apiVersion);
	}
	
	
	/**
	 * Retrieves the Universal Discovery interface used for accessing HTTP Services on the specified
	 * host and port.
	 * <p>
	 * <b>How:</b> If a mock is registered for the host and port it is returned.  Otherwise the
	 * versioned provider interface and client implementation classes are selected by
	 * {@code apiVersion} (versions 11 and above use version 11) and combined by
	 * {@link #getProxy(Class, Class, String, String, int, String, SSLMode)}.
	 *   
	 * @param 	scope The client configuration scope.
	 * @param 	host String identifiying the host name or IP address of the provider. 
	 * @param 	port The port the provider is listening for requests on the
	 * 				specified {@code host}.
	 * @param 	rootPath Path prefix for REST calls.
	 * @param 	sslMode {@link SSLMode} indicating how SSL/TLS certificates should be handled.
	 * @param 	apiVersion The version of the API that controls which interfaces are instantiated.
	 * 
	 * @return 	An implementation of the {@link ProviderInterface} for the host and port.
	 * @throws 	Exception Thrown if the API version is missing or not positive, or the interface
	 * 			could not be constructed.
	 */	
	public static ProviderInterface getInterface(String scope, String host, int port, String rootPath, SSLMode sslMode, Integer apiVersion) 
	throws Exception
	{
		ProviderInterface providerInterface = null;
		
		synchronized (ProviderClientFactory.syncToken) {

			String key = ProviderClientFactory.createKey(host, port);
		
			providerInterface = ProviderClientFactory.mockInterfaces.get(key);
		
			if (providerInterface == null) {
				
				if (apiVersion == null || apiVersion <= 0) {
					throw new Exception("Unable to determine Provider interface version. API version is " + apiVersion);
				}
			
				String providerInterfaceName 	= null;
				String clientInterfaceName		= null;
			
				// Select the version of the provider interface and client classes to instantiate
				// from the requested API version.
			
				String apiSuffix = apiVersion == 1 ? "" : apiVersion.toString(); 
			
				if (apiVersion < 11) {
					providerInterfaceName = ProviderInterface.class.getName() + apiSuffix;
					clientInterfaceName   = ProviderClientImpl.class.getName() + apiSuffix;
				}
				else {
					providerInterfaceName = ProviderInterface.class.getName() + 11;
					clientInterfaceName   = ProviderClientImpl.class.getName() + 11;
				}
			
				Class providerClazz = Class.forName(providerInterfaceName);
				Class clientClazz   = Class.forName(clientInterfaceName);
			
				providerInterface = ProviderClientFactory.getProxy(providerClazz, clientClazz, scope, host, port, rootPath, sslMode);
			}
		}
		
		return providerInterface;
	}

	/**
	 * Constructs a concrete instantiation of the ProviderInterface that contains 
	 * a proxy for accessing the Provider API and a delegating client that provides 
	 * caching.
	 * <p>
	 * <b>What:</b>  Constructs the delegate pattern used for getting a functional Provider
	 * API implementation.
	 * <p>
	 * <b>Why:</b>	The combination of the proxy for accessing the Provider API and the
	 * delegating client with caching is used to provide a concrete Provider interface
	 * that provides caching for the defined API.
	 * <p> 
	 * @param providerClass The generic provider interface class.
	 * @param clientClass The generic client interface class that takes both the Provider
	 * 		interface and cache interface classes.
	 * @param scope The client configuration scope.
	 * @param host The URL or IP address of the server for which the proxy
	 * 		is constructed.
	 * @param port The port that the requests should be directed to.
	 * @param rootPath Path prefix for REST calls.
	 * @param sslMode An enum value that controls SSL/TLS processing of the rest client
	 * @throws Exception Thrown if there was a problem constructing any element in the
	 * 		delegation chain.
	 */
	public static <PI extends ProviderInterface, CI extends ProviderInterface> 
	ProviderInterface getProxy(Class<PI> providerClass, Class<CI> clientClass, String scope, String host, int port, String rootPath, SSLMode sslMode) 
	throws Exception 
	{
		PI proxy = (PI)ClientFactory.getInterface(scope, providerClass, host, port, rootPath, sslMode);
				
		CacheInterface cache = ProviderClientFactory.lookupProviderCache();
	
		Constructor<CI> ctor = clientClass.getConstructor(providerClass, CacheInterface.class);
	
		return ctor.newInstance(proxy, cache);
	}
	
	/**
	 * Inserts a mock interface used for testing purposes.
	 * <p>
	 * <b>What:</b>  Replaces a dynamically generated interface for accessing a specific
	 * remote finding service interface with a mock version.
	 * <p>
	 * <b>Why:</b> This facilitates the easier testing of functionality without requiring
	 * access to an external finding service to perform the test.
	 * <p>
	 * <b>How:</b> The mapped interface for the specified {@code host:port} pair is replaced
	 * with the passed in mock object value.
	 * 
	 * @param  mock The mock pattern for the various service being
	 * 		mocked.
	 * @param 	host The hostname and protocol of the host on which the service
	 * 		resides.
	 * @param 	port The port on which the service API is accessed.
	 * @return the {@link ProviderInterface} replaced for the {@code host}/{@code port} 
	 * 		specified if known.  
	 */
	public static ProviderInterface mockInterface(ProviderInterface mock, String host, int port) {
		ProviderInterface pi;
		
		synchronized (ProviderClientFactory.syncToken) {
			String key = ProviderClientFactory.createKey(host, port);
		
			pi = ProviderClientFactory.mockInterfaces.put(key, mock);
		}
		
		return pi;
	}
	
	/**
	 * Inserts a mock version interface used for testing purposes.
	 * <p>
	 * <b>What:</b>  Replaces a dynamically generated interface for accessing a specific
	 * remote version interface with a mock version.
	 * <p>
	 * <b>Why:</b> This facilitates the easier testing of functionality without requiring
	 * access to an external service to perform the test.
	 * <p>
	 * <b>How:</b> The mapped interface for the specified {@code host:port} pair is replaced
	 * with the passed in mock object value.
	 * 
	 * @param  mock The mock pattern for the various service being
	 * 		mocked.
	 * @param 	host The hostname and protocol of the host on which the service
	 * 		resides.
	 * @param 	port The port on which the service API is accessed.
	 * @return the {@link ProviderVersionInterface} replaced for the {@code host}/{@code port} 
	 * 		specified if known.  
	 */
	public static ProviderVersionInterface mockVersionInterface(ProviderVersionInterface mock, String host, int port) {
		ProviderVersionInterface pvi;
		
		synchronized (ProviderClientFactory.syncToken) {
			String key = ProviderClientFactory.createKey(host, port);
		
			pvi = mockVersionInterfaces.put(key, mock);
		}
		
		return pvi;
	}
	
	/**
	 * Retrieves the current configuration for HTTP service requests.
	 * <p>
	 * <b>What:</b>  Retrieves the underlying configuration for the universal discovery client.  
	 * <p>
	 * <b>Why:</b> To integrate with external frameworks, the configuration may need to be examined
	 * and/or modified
	 * <p>
	 * <b>How:</b> Calls {@link ClientFactory#getConfiguration(String)}
	 * 
	 * @return Returns a instance of the client configuration assigned to the Universal Discovery client
	 * 		that can be used to modify configuration settings for the UD WebServices requests.   
	 */
	public static ClientConfiguration getConfiguration() {
		return ClientFactory.getConfiguration(ProviderClientFactory.SCOPE);
	}
	
	/* Creates the key to the interface references lists. */
	private static String createKey(String host, int port) {
		return host + ":" + port;
	}
	
	public static CacheInterface lookupProviderCache() {
		synchronized (syncToken) {
			if (providerCache == null) {
				String dbName = getApplciationInstanceId(INSTANCE_NAME_METASEARCH);
				providerCache = MongoDbCacheFactory.getCache(dbName);
			}
		}
		return providerCache;
	}
	
	public static CacheInterface setProviderCache(CacheInterface newCache) {
		CacheInterface previous = null;
		synchronized(syncToken) {
			previous = providerCache;
			providerCache = newCache;
		}
		return previous;
	}
	
	/**
	 * Clears the mock interfaces, destroys the provider cache and the client configuration
	 * of the provider scope.
	 */
	public static void reset() {
		synchronized (syncToken) {
			ProviderClientFactory.mockInterfaces.clear();
			
			if (ProviderClientFactory.providerCache != null) {
				ProviderClientFactory.providerCache.destroy();
				ProviderClientFactory.providerCache = null;
			}
			
			ClientConfiguration.destroyInstance(ProviderClientFactory.SCOPE);
		}
	}
	
	
	/**
	 * Uniquely identifies this instance of FSS.
	 * <p>
	 * <b>What:</b> Sets an application wide singleton id that can be consistently used within
	 * an application.  
	 * <p>
	 * <b>Why:</b> Mongo DB is used for data caching and needs to be able to uniquely identify
	 * the FSS instance.
	 * <p>
	 * <b>How:</b> The id is stored in the system property {@code <appName>.instanceId}.  Instead of 
	 * forcing a unique id to be configured, the system will create a random unique id if it is 
	 * needed and not found in the system properties.
	 * <p>
	 * 
	 * @param appName The identifier for the application.  Typically use minus the {@literal .war} file.  
	 * @param instanceId The identifier for this instance of the application.
	 */
	public static void setApplicationInstanceId(String appName, String instanceId) {
		String property = appName + "." + ProviderClientFactory.PROPERTY_INSTANCE_ID;
		System.setProperty(property, instanceId);
	}
	
	/**
	 * Retrieves the name of this instance of the application used for uniquely identifying data for
	 * caching.
	 * <p>
	 * <b>What:</b> Retrieves the name of this instance of FSS for uniquely identifying data for
	 * caching.
	 * <p>
	 * <b>Why:</b> The application needs to have a identifier for uniquely identifying itself for
	 * caching. 
	 * <p>
	 * <b>How:</b> The property is configured on a per application basis so that it uniquely identifies
	 * that instance of the application.  If it is not set, a random id is generated and stored.
	 * <p>
	 * 
	 * @param appName The identifier for the application
	 * @return The individual instance id for the application.  The value will be consistent for 
	 * 		the given instance of the application.
	 */
	public static String getApplciationInstanceId(String appName) {
		String key = appName + "." + ProviderClientFactory.PROPERTY_INSTANCE_ID;
		String instanceId = System.getProperty(key);
		if (instanceId == null) {
			instanceId = UUID.randomUUID().toString();
			ProviderClientFactory.setApplicationInstanceId(appName, instanceId);
		}
		return instanceId;
	}
	
	/**
	 * Sets up a MongoDb cache for storing information that is stored for each user such as
	 * web data favorites.
	 * <p>
	 * <b>How:</b> Registers the cache with {@link MongoDbCacheFactory} under the name returned by
	 * {@link #getMongoDbFavoritesCacheName()}.
	 * <p>
	 */
	public static void setMongoDbFavoritesCache(CacheInterface cache) {
		String cacheName = ProviderClientFactory.getMongoDbFavoritesCacheName();
		MongoDbCacheFactory.setCache(cacheName, cache);
	}
	
	
	public static CacheInterface getMongoDbFavoritesCache() {
		String cacheName = ProviderClientFactory.getMongoDbFavoritesCacheName();
		return MongoDbCacheFactory.getCache(cacheName);
	}
	
	/* The favorites cache name is the metasearch instance id followed by "_favoritesCache". */
	public static String getMongoDbFavoritesCacheName() {
		String appName = ProviderClientFactory.INSTANCE_NAME_METASEARCH;
		String appId = ProviderClientFactory.getApplciationInstanceId(appName);
		return appId + "_" + FAVORITES_CACHE_NAME;
	}
	

}
