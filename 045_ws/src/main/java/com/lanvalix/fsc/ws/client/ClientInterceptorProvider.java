/*
 * Resolves and caches one client interceptor per reflected method. The class name comes first from
 * the configuration's interceptor className property, then from a @ClientInterceptor on the
 * method, and then from one on its declaring class. When none of these gives a name, the shared
 * NoClientInterceptor instance is used. Every access to the cache synchronizes on the map, and
 * destroy empties it so later lookups resolve again.
 */
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.NoClientInterceptor;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ClientInterceptorProvider {
   
   public static final String CATEGORY = "interceptor";
   
   public static final String PROPERTY_CLASS_NAME = "className";
   
   public static final String ATTRIBUTE_INTERCEPTOR = "interceptor";
      
   private Map<Method, ClientInterceptorInterface> interceptors = new HashMap<Method, ClientInterceptorInterface>();
   
   public ClientInterceptorProvider(ClientConfiguration config) {
   }
   
   public void destroy() {
      synchronized(interceptors) {
         interceptors.clear();
      }
   }
   
   /**
    * Entries are keyed only by method, so a config passed on later calls is not read once the
    * method is cached. Creation happens under the lock, so concurrent first calls build a single
    * instance.
    */
   protected ClientInterceptorInterface getClientInterceptor(ClientConfiguration config, Method method) throws WebServiceException {
      ClientInterceptorInterface clientInterceptor = null;
      synchronized(interceptors) {
         clientInterceptor = interceptors.get(method);
         if (clientInterceptor == null) {
         
            String className = config.getProperty(null, ATTRIBUTE_INTERCEPTOR, PROPERTY_CLASS_NAME);
            if (className == null) {
               ClientInterceptor ci = method.getAnnotation(ClientInterceptor.class);
               if (ci == null) {
                  ci = method.getDeclaringClass().getAnnotation(ClientInterceptor.class);
               }
               if (ci != null) {
                  className = ci.value();
               }
            }
            if (className != null) {
               try {
                  // Loads the class through the thread's context class loader and calls its
                  // no-argument constructor. Any failure, including a class that does not
                  // implement the interface, becomes a WebServiceException naming the method.
                  Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
                  clientInterceptor = (ClientInterceptorInterface)clazz.newInstance();
               } catch (Exception ex) {
                  throw new WebServiceException(WebServiceException.Reason.CONFIGURE_CLIENTINTERCEPTOR_FAILED, "Failed to create client interceptor for method " + method, ex);
               }
            } else {
               clientInterceptor = NoClientInterceptor.SINGLETON;
            }
            
            interceptors.put(method, clientInterceptor);
         }
      }
      return clientInterceptor;
   }
}
