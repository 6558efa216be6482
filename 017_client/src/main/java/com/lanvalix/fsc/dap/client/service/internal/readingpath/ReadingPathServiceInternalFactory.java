package com.lanvalix.fsc.dap.client.service.internal.readingpath;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Factory for cached ReadingPathServiceInternal clients, one per host and port.
 *
 */
public class ReadingPathServiceInternalFactory 
{
	public final static String APP_LANGUAGE_ENGLISH = "English";
	
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH; 
	
	private static ReadingPathServiceInternal mockInterface = null; 
	private static Map<String, ReadingPathServiceInternal> interfaceCache = new ConcurrentHashMap<String, ReadingPathServiceInternal>();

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
		// getHostScope adds host and port to ReadingPathServiceInternalImpl.SCOPE, so each pair
		// is written into its own configuration.
		ClientConfiguration config = ClientFactory
			.getConfiguration(getHostScope(host, port));
        config.setRefIDRequired(false);
        config.setProperty(host, new String[] {"remote", "hostName"});
        config.setProperty(port, new String[] {"remote", "hostPort"});
        config.setProperty("/dap/rest", new String[] {"remote", "rootPath"});        
        config.setProperty("false", new String[] {"config", "requireAppIdentity"});        
        config.setAppIdentity(new ApplicationIdentity( appName, appVersion, appLanguage ));
	}
	
	/**
	 * 
	 * @param host
	 * @return
	 */
	private static String getHostScope(String host, String port) {
		return ReadingPathServiceInternalImpl.SCOPE + ":" + host + ":" + port; 
	}
	
	/**
	 * 
	 * @param host
	 * @return
	 */
	public static ReadingPathServiceInternal getInterface( String host, String port, String appName, String appVersion, String appLanguage ) {
		// A mock, when set, is returned for every host and bypasses the cache and configure().
		ReadingPathServiceInternal result = null;  
		
		if ( mockInterface != null )
			result = mockInterface; 
		else {			
			// Get interface for the passed in host.  
			String key = host + ":" + port; 
			// The key is host and port joined by a colon, e.g. "h" and "8080" give "h:8080". A
			// null host or port becomes the text "null" in the key.
			result = interfaceCache.get(key); 
			if (result==null) {
				synchronized(syncToken) {
					// Checked again under the lock so two threads missing together configure and
					// create only one client per key.
					result = interfaceCache.get(key);
					if (result==null) {
						// configure must run before the client is created and cached, since the
						// client reads its settings from its scope.
						configure( host, port, appName, appVersion, appLanguage ); 
						interfaceCache.put(key, result = new ReadingPathServiceInternalImpl(getHostScope(host, port)) );
					}
				}
			}
		}
		
		return result; 
	}
	
	
	/**
	 * @param mock
	 */
	public static void setMockInterface(ReadingPathServiceInternal mock) {
		// Passing null turns the mock off, and later calls use the cache again.
		mockInterface = mock; 
	}

}
