package com.lanvalix.fsc.dap.client.service.internal.job;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Hands out JobServiceInternal clients, one per "host:port". When a mock is set, it hands out the
 * mock instead.
 */
public class JobServiceInternalFactory
{
	
	/**
	 * application language column English.
	 */
	public final static String APP_LANGUAGE_ENGLISH = "English";

	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
	
	
	/**
	 * When this is non-null, getInterface returns it and skips configuration and caching.
	 */
	private static JobServiceInternal mockInterface = null;

	
	/**
	 * The key is host + ":" + port. Application name, version and language are not part of the
	 * key, so later calls for the same host and port get the first instance.
	 */
	private static Map<String, JobServiceInternal> interfaceCache = new ConcurrentHashMap<>();

	private static final Object syncToken;

	
	static 
	{
		// An anonymous object used only as the monitor for cache creation.
		syncToken = new Serializable()
		{

			private static final long serialVersionUID = 1L;
		};
	}
	
	
	@SuppressWarnings("javadoc")
	public static void configure(String newHostName, String newHostPort, String appname, String version, String appLanguage)
	{
		// Each host name and port maps to its own scope, so a configure call leaves the other
		// hosts' scopes alone.
		ClientConfiguration cfg = ClientFactory.getConfiguration(getHostScope(newHostName, newHostPort));
		cfg.setRefIDRequired(false);
		cfg.setProperty(newHostName, "remote", "hostName");
		cfg.setProperty(newHostPort, "remote", "hostPort");
		// The root path is fixed and does not depend on the host.
		cfg.setProperty("/dap/rest", "remote", "rootPath");
		cfg.setProperty("false", "config", "requireAppIdentity");
		
		
		cfg.setAppIdentity(new ApplicationIdentity(appname, version, appLanguage));
	}
	
	
	/**
	 * Gets the configuration scope for a host and port. Each pair has its own scope.
	 * @param newHostName
	 * @param port
	 * @return the scope name
	 */
	private static String getHostScope(String newHostName, String port)
	{
		// getInterface hands this name to the implementation, which looks up its proxy by it.
		return JobServiceInternalImpl.SCOPE + ":" + newHostName + ":" + port;
	}


	/**
	 * Gets the interface for a specified host and port.  If it was requested before, then the same
	 * cached instance will be returned. Creates a new interface if needed.
	 * @param newHostName the host name for the server
	 * @param newHostPort the port number for the web services.
	 * @param appName name of the application
	 * @param version version of the application
	 * @param language application language.
	 * @return the web services interface for the client product.
	 */
	public static JobServiceInternal getInterface(String newHostName, String newHostPort, String appName, String version, String language)
    {
	    JobServiceInternal result = null;
	    
		if (mockInterface != null)
			result =  mockInterface;
		else
		{
			// For example, "reports1" and "8080" give the key "reports1:8080".
			String key = newHostName + ":" + newHostPort;
			result = interfaceCache.get(key);
			
			if (result == null)
			synchronized (syncToken)
			{
				// The cache is read again under the lock, so two threads that both missed do not
				// both configure and create an instance.
				result = interfaceCache.get(key);
				if (result == null)
				{
					// Configuration is written before the instance goes into the cache, so any
					// caller that finds it there also finds the scope configured.
					configure(newHostName, newHostPort, appName, version, language);
					interfaceCache.put(key, result = new JobServiceInternalImpl(getHostScope(newHostName, newHostPort)));
				}
			}

		}
		
		return result;
    }
	
	/**
	 * Establishes an interface mock. Set to null to unmock it.
	 * @param mocky the mocked version of the interface.
	 */
	public static void setMockInterface(JobServiceInternal mocky)
	{
		// This is static, so it affects every caller in the JVM. Passing null restores the cached,
		// real clients.
		mockInterface = mocky;
	}
}
