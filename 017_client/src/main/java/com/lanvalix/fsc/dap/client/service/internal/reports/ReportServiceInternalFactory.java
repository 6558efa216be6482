/*
 * Hands out report clients, building one ReportServiceInternalImpl per host and port and caching
 * it for reuse. The first request for a pair configures a ClientFactory scope with that host, port
 * and app identity, then creates and caches the client. A mock set through setMockInterface is
 * returned instead of any cached client while it is non-null.
 */
package com.lanvalix.fsc.dap.client.service.internal.reports;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Factory for cached ReportServiceInternal clients, one per host and port.
 *
 */
public class ReportServiceInternalFactory 
{
	public final static String APP_LANGUAGE_ENGLISH = "English";
	
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH; 
	
	private static ReportServiceInternal mockInterface = null; 
	/**
	 * Keyed by host and port alone, without the scope prefix. For example, host h and port 8080
	 * give the key h:8080 and the scope reportsInternal:h:8080.
	 */
	private static Map<String, ReportServiceInternal> interfaceCache = new ConcurrentHashMap<String, ReportServiceInternal>();

    // sync object used for synchronising cache read/write
    private static final Object syncToken = new Serializable() {
		private static final long serialVersionUID = 1L; 	
    };	
	
	/**
	 * 
	 * @param host
	 * @param port
	 */
	public static void configure( String host, String port, String appName, String appVersion, String appLanguage ){
		// getHostScope adds host and port to ReportServiceInternalImpl.SCOPE, so each pair has its
		// own configuration.
		ClientConfiguration config = ClientFactory
			.getConfiguration(getHostScope(host, port));
        config.setRefIDRequired(false);
        config.setProperty(host, new String[] {"remote", "hostName"});
        config.setProperty(port, new String[] {"remote", "hostPort"});
        config.setProperty("/dap/rest", new String[] {"remote", "rootPath"});        
        // The setting is stored as the string false, not a boolean.
        config.setProperty("false", new String[] {"config", "requireAppIdentity"});        
        config.setAppIdentity(new ApplicationIdentity( appName, appVersion, appLanguage ));
	}
	
	/**
	 * 
	 * @param host
	 * @return
	 */
	private static String getHostScope(String host, String port) {
		return ReportServiceInternalImpl.SCOPE + ":" + host + ":" + port; 
	}
	
	/**
	 * 
	 * @param host
	 * @return
	 */
	public static ReportServiceInternal getInterface( String host, String port, String appName, String appVersion, String appLanguage ) {
		ReportServiceInternal result = null;  
		
		if ( mockInterface != null )
			result = mockInterface; 
		else {			
			// Get interface for the passed in host.  
			String key = host + ":" + port; 
			// appName, appVersion and appLanguage only matter on the first call for a key. Later
			// calls get the cached client with its original identity.
			result = interfaceCache.get(key); 
			if (result==null) {
				synchronized(syncToken) {
					// The second lookup under the lock stops two threads that both missed from
					// configuring twice and caching two clients.
					result = interfaceCache.get(key);
					if (result==null) {
						// The scope must be configured before the client is cached, so no caller
						// receives a client whose scope has no settings yet.
						configure( host, port, appName, appVersion, appLanguage ); 
						interfaceCache.put(key, result = new ReportServiceInternalImpl(getHostScope(host, port)) );
					}
				}
			}
		}
		
		return result; 
	}
	
	
	/**
	 * @param mock
	 */
	public static void setMockInterface(ReportServiceInternal mock) {
		// Passing null sends getInterface back to the cache. Clients already cached are kept.
		mockInterface = mock; 
	}

}
