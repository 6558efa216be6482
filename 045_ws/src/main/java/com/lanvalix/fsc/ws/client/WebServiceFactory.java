package com.lanvalix.fsc.ws.client;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Cookie;

/**
 * Hands out client proxies for service interfaces. A registered mock with a matching key takes
 * precedence over the real proxy.
 */
public class WebServiceFactory {
	
	//Name of the optional static field on a service interface that defines its configuration scope
	public static final String FIELD_NAME_SCOPE = "CONFIGURATION_SCOPE";
	
	
	//Mock implementations returned in place of the client service proxies,
	//keyed by scope, interface class, alternate host and port
	private static Map<String, Object> mockInstances = new HashMap<String, Object>();
	
	
	public final static <T> T getInstance(Class<T> clazz) {
		return getInstance(clazz, DeploymentMode.getDeploymentMode());
	}
	
	
	public final static <T> T getInstance(Class<T> clazz, String alternateHost, int alternatePort) {
		return getInstance(clazz, DeploymentMode.getDeploymentMode(), alternateHost, alternatePort);
	}
	
	
	public final static <T> T getInstance(Class<T> clazz, DeploymentMode mode) {
		return getInstance(clazz, mode, null, -1);
	}
	
	
	@SuppressWarnings("unchecked")
	public final static <T> T getInstance(Class<T> clazz, DeploymentMode mode, String alternateHost, int alternatePort) {
		T result = null;
		String scope = getScope(clazz, mode);
		
		// Checking the size first skips taking the lock while no mocks are registered.
		if (mockInstances.size() > 0) {
			synchronized(mockInstances) {
				// The key includes host and port. A mock registered without an alternate host is
				// therefore not returned for a call that names one.
				String key = getKey(scope, clazz, alternateHost, alternatePort);
				result = (T)mockInstances.get(key);
			}
		}
		
		if (result == null ) {
			if (alternateHost == null) {
				result = (T)ClientFactory.getInterface(getScope(clazz, mode), clazz);
			} else {
				result = (T)ClientFactory.getInterface(getScope(clazz, mode), clazz, alternateHost, alternatePort);
			}
		}
		
		return result;
	}
	
	
	public final static <T> void mockInstance(Class<T> interfaceClass, T instance) {
		mockInstance(interfaceClass, instance, DeploymentMode.getDeploymentMode());
	}
	
	
	/**
	 * Overrides a service endpoint.
	 * @param interfaceClass
	 * @param instance
	 * @param alternateHost
	 * @param alternatePort
	 */
	public final static <T> void mockInstance(Class<T> interfaceClass, T instance, String alternateHost, int alternatePort) {
		mockInstance(interfaceClass, instance, DeploymentMode.getDeploymentMode(), alternateHost, alternatePort);
	}
	
	
	/**
	 * Overrides a service endpoint.
	 * @param interfaceClass
	 * @param instance
	 * @param mode
	 */
	public final static <T> void mockInstance(Class<T> interfaceClass, T instance, DeploymentMode mode) {
		mockInstance(interfaceClass, instance, mode, null, -1);
	}
	
	
	/**
	 * Overrides a service endpoint.
	 * @param interfaceClass
	 * @param instance
	 * @param mode
	 * @param alternateHost
	 * @param alternatePort
	 */
	public final static <T> void mockInstance(Class<T> interfaceClass, T instance, 
											  DeploymentMode mode, String alternateHost, int alternatePort) {
		synchronized(mockInstances) {
			String scope = getScope(interfaceClass, mode);
			String key = getKey(scope, interfaceClass, alternateHost, alternatePort);
			mockInstances.put(key, instance);
		}
	}
	
	
	/**
	 * Builds "<mode>.<scope>". If the mode prints as TEST and OrderService has no scope field, the
	 * result is "test.orderservice". The field must be public and static, and any failure to read
	 * it falls back to the lower-cased simple name.
	 */
	public final static String getScope(Class<?> clazz, DeploymentMode mode) {
		String classScope = null;
		
		//If the scope field exists and is not null, use it.  Otherwise generate scope based on reflection
		try {
			Field field = clazz.getField(FIELD_NAME_SCOPE); 
			Object value = field.get(null);
			
			if (value != null) {
				classScope = value.toString();
			}
			
		} catch (Exception ignore) {}
		
		if (classScope == null) {
			classScope = clazz.getSimpleName().toLowerCase();
		}
		
		return mode.toString().toLowerCase() + "." + classScope;
	}
	
	
	public final static ClientConfiguration getConfiguration(Class<?> clazz) {
		return getConfiguration(clazz, DeploymentMode.getDeploymentMode());
	}
	
	
	public final static ClientConfiguration getConfiguration(Class<?> clazz, DeploymentMode mode) {
		return ClientConfiguration.getInstance(getScope(clazz, mode));
	}
	
	
	/**
	 * Removes only the mock registered for the current mode with no alternate host. It also
	 * destroys the configuration for that scope.
	 */
	public static void reset(Class<?> serviceClass) {
		synchronized(mockInstances) {
			String scope = getScope(serviceClass, DeploymentMode.getDeploymentMode());
			String key = getKey(scope, serviceClass, (String)null, -1);
			
			ClientConfiguration.destroyInstance(scope);
			mockInstances.remove(key);
		}
	}
	
	
	public static void resetAll() {
		synchronized(mockInstances) {
			ClientConfiguration.destroyAllInstances();
			mockInstances.clear();
		}
	}
	
	
	/**
	 * Returns the cookies that are active for the given remote interface proxy.
	 *  
	 * @param proxy to be invoked.
	 * @return a collection of the active cookies.
	 */
	public static Collection<Cookie> getActiveCookies(Object proxy) {
		return ClientFactory.getActiveCookies(proxy);
	}
	
	
	/**
	 * For example, "test.orders|com.x.Orders||-1" when no alternate host is given.
	 */
	private final static String getKey(String scope, Class<?> clazz, String alternateHost, int alternatePort) {
		return scope + "|" + clazz.getName() + "|" + 
				((alternateHost == null) ? "" : alternateHost) +
				"|" + Integer.toString(alternatePort);
	}
	
}
