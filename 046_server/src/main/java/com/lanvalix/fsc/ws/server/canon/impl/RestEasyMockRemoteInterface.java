package com.lanvalix.fsc.ws.server.canon.impl;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;
import com.lanvalix.fsc.ws.server.canon.CanonPreProcessor;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.MessageBodyWriter;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.server.resourcefactory.POJOResourceFactory;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.InjectorFactory;
import org.jboss.resteasy.spi.PropertyInjector;
import org.jboss.resteasy.spi.ResourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every instance delegates to one static MockRemoteInterface. A configure call on any instance
 * replaces the configuration for all of them, and the static mapper and writer methods affect
 * every instance.
 */
public class RestEasyMockRemoteInterface implements RemoteInterface {

	private static final Logger logger = LoggerFactory.getLogger(RestEasyMockRemoteInterface.class);
	
	/**
	 * The property name for configuring the pojo class used
	 * to locate the resource implementation.  
	 * The format is "remote.pojoClass=YOUR_CLASS_NAME"
	 */
	public static final String PROPERTY_POJO_CLASS = "pojoClass";

	public ServerResponse invoke(ClientRequest request) throws WebServiceException {
		return getSingleton().invoke(request);			
	}
	
	public void configure(ClientConfiguration config) throws WebServiceException {
		getSingleton().configure(config);
	}

	public void destroy() throws WebServiceException {
		getSingleton().destroy();
	}
	
	public static void addExceptionMapper(ExceptionMapper<?> mapper) {
		getSingleton().addExceptionMapper(mapper);
	}
	
	public static void addMessageBodyWriter(MessageBodyWriter<?> writer) {
		getSingleton().addMessageBodyWriter(writer);		
	}
	
	private static class MockRemoteInterface implements RemoteInterface {

		private ClientConfiguration config = null;
		private Dispatcher dispatcher = null;
		private Class<?> registeredPojoClass = null;
		
		public MockRemoteInterface() {
			// Setup dispatcher and make sure that canon pre-processor is 
			// registered
			dispatcher = MockDispatcherFactory.createDispatcher();	
			// This is registered once here because the same dispatcher serves every later invoke.
			dispatcher.getProviderFactory().getServerPreProcessInterceptorRegistry().register(new CanonPreProcessor());
		}
		
		public ServerResponse invoke(ClientRequest request) {				
			ServerResponse response = null;
			try {				
				// Create the resource factory based on pojo loaded from configuration
				Class<?> pojoProvider = loadPojoClass();
				
				BeanManager beanManager = null;
						 
		        try {
	                // Try to find an instance of CDI's BeanManager via JNDI
		        	beanManager = (BeanManager) new InitialContext().lookup("java:comp/BeanManager");   

	            }
	            catch (Exception ex) {
	            	String message = "Unable to load BeanManager via JNDI -- Will use for POJOResourceFactory";
	            	// The stack trace is only included when debug logging is on; the warning
	            	// itself is always logged.
	            	if (RestEasyMockRemoteInterface.logger.isDebugEnabled()) {
	            		RestEasyMockRemoteInterface.logger.warn(message, ex);
	            	} else {
	            		RestEasyMockRemoteInterface.logger.warn(message);
	            	}
	            }

	            // If CDI is available, resources come from its BeanManager; otherwise a plain POJOResourceFactory is used
	            ResourceFactory resourceFactory = (beanManager != null) ? new CDIBeanResourceFactory(pojoProvider, beanManager) : new POJOResourceFactory(pojoProvider);
								
				// Register the resource factory to intercept the requests, once per pojo class
				synchronized (this) {
					if (pojoProvider != registeredPojoClass) {
						if (registeredPojoClass != null) {
							dispatcher.getRegistry().removeRegistrations(registeredPojoClass);
						}
						dispatcher.getRegistry().addResourceFactory(resourceFactory);
						registeredPojoClass = pojoProvider;
					}
				}
				
				// Format full uri that represents path and query string
				StringBuilder uriBuilder = new StringBuilder("http://");
				uriBuilder.append(config.getHost());
				uriBuilder.append(":").append(config.getPort());
				uriBuilder.append(request.getURIPath());
				
				// Format the query params if there are any
				String queryString = request.getQueryString();
				// A null query string adds nothing, but an empty one still appends a bare "?".
				if (queryString != null) {
					uriBuilder.append("?").append(queryString);
				}

				// Add all of the request's headers to HTTP mock request to include
				// things like content type
				MockHttpRequest mockRequest = MockHttpRequest.create(request.getHttpMethod(), uriBuilder.toString());
				
				MultivaluedMap<String, String> headerParams = request.getHeaderParams();
				Iterator<String> headerItr = headerParams.keySet().iterator();
				String userAgent = null;
				while (headerItr.hasNext()) {
					String headerName = headerItr.next();
					List<String> values = headerParams.get(headerName);
					// Headers whose value list is null are skipped. Each remaining value is added
					// separately, so repeated headers keep all their values.
					if (values != null ) {
						Iterator<String> valueItr = values.iterator();
						while (valueItr.hasNext()) {
							String value = valueItr.next();
							mockRequest.header(headerName, value);
							
							// Locate the user agent as well for passing to the thread local application identity
							if (("User-Agent").equals(headerName)) {
								userAgent = value;
							}
						}
					}
				}
				
				// Add ClientRequest's form data to the request in case there is any
                String formString = request.getFormString();
                if (formString != null && formString.length() > 0) {
                    // Form data is encoded with the request's character encoding. An unsupported
                    // encoding surfaces through the outer catch as COMMUNICATION_FAILED.
                    mockRequest.content(formString.getBytes(request.getCharacterEncoding()));
                }
				
                // Add the request body last
                if (request.getMediaType() != null) {
                	// A body is only written when a media type is set. Setting content again here
                	// means a body takes the place of any form data written above.
                	mockRequest.contentType(request.getMediaType());
                	byte[] body = request.getBody();
                	if (body == null) {
                		// If no byte array body was set on the request, try to locate a file
                		File file = request.getFileBody();
                		if (file != null) {
                			// If a file was set on client request, load it as byte array in this method
                            try {
								// A file is read only when no byte array body was set, so the byte
								// array takes precedence.
								body = WebServiceUtils.readFile(file);
							} catch (IOException e) {
								// This exception is caught by the outer catch and wrapped again as
								// COMMUNICATION_FAILED, with this one as its cause.
								throw new WebServiceException(
										WebServiceException.Reason.INVALID_ARGUMENT, 
										"Cannot read body from file: " + file.getAbsolutePath(), e);
							}
                		}
                	}
                	
                	// If there is a body set as a byte array or loaded from a file, write it to the request
                	if (body != null)
                		mockRequest.content(body);                	
                }
                				
				// Set the application identity to allow canon redirector logic
				ApplicationIdentity.setThreadLocalIdentity(ApplicationIdentity.fromUserAgentHeader(userAgent));
				
				// All set to perform the invocation
				MockHttpResponse mockResponse = new MockHttpResponse();
				// The thread-local identity must be set before dispatching, because the canon
				// redirector logic reads it on this same thread.
				dispatcher.invoke(mockRequest, mockResponse);
				
				int status = mockResponse.getStatus();
				String errorMessage = mockResponse.getErrorMessage();
				// Only a 500 status with an error message takes this path. Headers and cookies are
				// dropped, and the message is encoded with the platform default charset.
				if (mockResponse.getStatus() == 500 && errorMessage != null)
				{
					// Since errors don't propagate via exception, we will say that an error occurred
					// and the response data is the error message
					response = new ServerResponse(status, errorMessage.getBytes());
				} else
				{
					response = new ServerResponse(mockResponse.getStatus(), mockResponse.getOutput());
					
					MultivaluedMap<String, Object> responseHeaders = mockResponse.getOutputHeaders();
					headerItr = responseHeaders.keySet().iterator();
					while (headerItr.hasNext()) {
						String headerName = headerItr.next();
						List<Object> values = responseHeaders.get(headerName);
						if (values != null ) {
							Iterator<Object> valueItr = values.iterator();
							while (valueItr.hasNext()) {
								Object value = valueItr.next();
								// Null header values are skipped; all others are stored as their
								// toString form.
								if (value != null) {
									response.addHeaderArrayValue(headerName, value.toString());
								}
							}
						}
					}
					
					// Add all cookies to response
					List<NewCookie> cookies = mockResponse.getNewCookies();
					Iterator<NewCookie> cookieItr = cookies.iterator();
					while (cookieItr.hasNext()) {
						NewCookie cookie = cookieItr.next();
						response.addCookie(cookie);
					}
				}
				
			} catch (Exception ex) {
				// Every failure, including unchecked ones thrown by the resource, reaches the
				// caller as COMMUNICATION_FAILED.
				throw new WebServiceException(
						WebServiceException.Reason.COMMUNICATION_FAILED, 
						"Failed to perform remote interface request via resteasy mock framework", ex);				
			}			
			
			return response;
		}
		
		public void configure(ClientConfiguration config) {
			this.config = config;
		}

		public void destroy() throws WebServiceException {
			// Does nothing
		}
		
		public void addExceptionMapper(ExceptionMapper<?> mapper) {
			dispatcher.getProviderFactory().addExceptionMapper(mapper);
		}
		
		public void addMessageBodyWriter(MessageBodyWriter<?> writer) {
			dispatcher.getProviderFactory().addMessageBodyWriter(writer);		
		}

		private Class<?> loadPojoClass() throws Exception {
			
			Class<?> result = null;
			
			// Lookup the class name from client configuration and load it
			String pojoClassName = config.getProperty(null, "remote", PROPERTY_POJO_CLASS);
			if (pojoClassName == null) {
				throw new IllegalStateException("A pojo class name must be configured to use this remote interface");
			}
			// The class is loaded and initialized through the current thread's context class
			// loader, so it must be visible to that loader.
			result = Class.forName(pojoClassName, true, Thread.currentThread().getContextClassLoader());
			
			return result;
		}
	}

	private static MockRemoteInterface singleton = null;
	
	/**
	 * Synchronized lazy creation, so the dispatcher and its CanonPreProcessor are built once per
	 * loaded class.
	 */
	private static synchronized MockRemoteInterface getSingleton() {
		if (singleton == null) {
			singleton = new MockRemoteInterface();
		}
		
		return singleton;
	}
	
	/**
     * Resource factory that obtains resource instances from CDI's BeanManager.
     */
    public static class CDIBeanResourceFactory implements ResourceFactory
    {
       private PropertyInjector propertyInjector;

       private final Class<?> scannableClass;
       private final BeanManager beanManager;

       public CDIBeanResourceFactory(Class<?> scannableClass, BeanManager beanManager)
       {
    	   this.scannableClass = scannableClass;
          this.beanManager = beanManager;
       }

       public void registered(InjectorFactory factory)
       {
          // createResource depends on this injector, so registered must be called before any
          // resource is created.
          propertyInjector = factory.createPropertyInjector(scannableClass);

       }

       @SuppressWarnings("unchecked")
       public Object createResource(HttpRequest request, HttpResponse response, InjectorFactory factory) {
    	   Object result = null;
          
          // When several beans match, the first one returned is used. No match fails the request
          // with a RuntimeException.
          Set<Bean<?>> set = beanManager.getBeans(scannableClass, new Annotation[0]);
          if (!set.isEmpty()) {
             final Bean<?> bean = set.iterator().next();
             CreationalContext<?> creationalContext = beanManager.createCreationalContext(bean);
             result = beanManager.getReference(bean, scannableClass, creationalContext);
             propertyInjector.inject(request, response, result);
             return result;
          }
          
          throw new RuntimeException("Unable to find bean reference for class: " + scannableClass.getName());
       }

       public Class<?> getScannableClass() {    	   
          return scannableClass;
       }

       public void requestFinished(HttpRequest request, HttpResponse response, Object resource){
       }

       public void unregistered() {
    	   
       }
    }
}
