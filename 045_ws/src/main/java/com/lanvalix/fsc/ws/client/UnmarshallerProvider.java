/*
 * Creates and configures the unmarshaller for a remote interface method and media type. construct
 * takes a class name from the method's Unmarshaller annotation, then from its declaring class's
 * annotation, then from two configuration properties. It either instantiates that class or, when
 * there is no name, tries the inherited MARSHALLERS candidates in order. The chosen instance is
 * configured with the method's declared and raw return types and then reported to the current
 * thread's client interceptor and invocation tracker, if they are present.
 */
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.WebServiceException.Reason;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.InvocationTrackerInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnmarshallerProvider extends AbstractMarshallProvider<UnmarshallerInterface> {
	private static Logger logger = LoggerFactory.getLogger(UnmarshallerProvider.class);
	public static final String OLD_UNMARSHALLER_CLASS_NAME = "com.lanvalix.fsc.ws.client.impl.DefaultUnmarshaller";
	
	
	public static final String CATEGORY = "unmarshall";
	public static final String PROPERTY_CLASS_NAME = "className";
	
	
	public UnmarshallerProvider(ClientConfiguration config) {
		super(config);
	}
	

	@Override
	protected UnmarshallerInterface construct (ClientConfiguration config, String canonicalPath, Method method, MediaType mediaType)
																			throws WebServiceException {
		String className = null; 
		UnmarshallerInterface marshaller = null;
		
		//Defaults handle generating null responses
		Class<?> returnType = Object.class;
		Type declaredType = null;
		
		// Without a method only a configured class name can succeed: loadDefaultUnmarshaller
		// returns null for a null method, which leads to the exception below.
		if (method != null) {
			returnType = method.getReturnType();
			declaredType = method.getGenericReturnType();
			Unmarshaller annotation = method.getAnnotation(Unmarshaller.class);
			
			if (annotation == null) {
				annotation = method.getDeclaringClass().getAnnotation(Unmarshaller.class);
			}
			
			if (annotation != null) {
				className = annotation.value();
			}
		}
			
		// Each lookup passes the name found so far as its fallback, so a path-specific property
		// outranks the global one, which in turn outranks the annotations.
		className = config.getProperty (className, CATEGORY, PROPERTY_CLASS_NAME);//global default for configuration
		className = config.getProperty (className, CATEGORY, canonicalPath, PROPERTY_CLASS_NAME);
		
		// Naming the former default class counts as naming none, so selection falls through to the
		// media-type search.
		if (OLD_UNMARSHALLER_CLASS_NAME.equalsIgnoreCase(className)) {//getting rid of old default - treat as null;
			className = null;
		}
		
		if (className != null) { //instantiate and use the custom unmarshaller
			marshaller = loadCustomUnmarshaller(config, method, className);
			
		} else {//find a default according to the mediaType
			marshaller = loadDefaultUnmarshaller(config, method, mediaType);
		}
		
		if (marshaller == null) {
			throw new WebServiceException(Reason.CONFIGURE_UNMARSHALLER_FAILED, 
										  "Could not create a compatible marshaller for method " + method);
		}
		
		marshaller.configureForUnmarshall(config, declaredType, returnType, mediaType);
		
		ClientInterceptorInterface clientInterceptor = WebServiceThreadLocal.get().getClientInterceptor();
		if (clientInterceptor != null) {
			clientInterceptor.notifyUnmarshallerConfigured(canonicalPath, method, marshaller);
		}
		
		InvocationTrackerInterface tracker = WebServiceThreadLocal.get().getInvocationTracker();
		if (tracker != null) {
			tracker.notifyUnmarshallerConfigured(canonicalPath, method, marshaller);
		}
		
		return marshaller;
	}
	
	
	private UnmarshallerInterface loadCustomUnmarshaller(ClientConfiguration config, Method method, String className) {
		UnmarshallerInterface marshaller = null;
		
		try {
			Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			// Needs a public no-argument constructor; a missing class, a failed construction or a
			// class that does not implement UnmarshallerInterface all become a
			// CONFIGURE_UNMARSHALLER_FAILED exception.
			marshaller = (UnmarshallerInterface)clazz.newInstance();
			
		} catch (Exception ex) {
			throw new WebServiceException(Reason.CONFIGURE_UNMARSHALLER_FAILED, 
										  "Failed to create a unmarshaller for method " + method, ex);
		}
		
		return marshaller;
	}
	
	
	private UnmarshallerInterface loadDefaultUnmarshaller(ClientConfiguration config, Method method, MediaType mediaType) {
		UnmarshallerInterface result = null;
		
		if (method != null) {
			Class<?> returnType = method.getReturnType();
			int i=0;
			
			// The first candidate that supports both the media type and the raw return type wins.
			// Candidates that fail to instantiate are logged and skipped, and if none match, the
			// result stays null.
			while (result == null && i < MARSHALLERS.length) {
				Class<?> marshallerClass = MARSHALLERS[i++];
				
				try {
					UnmarshallerInterface instance = (UnmarshallerInterface)marshallerClass.newInstance();
					if ( instance.supportsMediaType(mediaType)
						 && instance.supportsJavaType(returnType, null)) {
						result = instance;
					}
					
				} catch (Exception ex) {
					logger.error("Failed to instanciate unmarshaller " + marshallerClass, ex);
				}
			}
		}
		return result;
	}
}
