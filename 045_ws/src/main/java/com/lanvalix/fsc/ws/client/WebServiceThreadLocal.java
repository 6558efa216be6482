package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.DefaultInvocationTracker;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.InvocationTrackerInterface;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-thread client state. Each thread lazily gets its own instance, so nothing here is shared
 * between threads or locked.
 */
public class WebServiceThreadLocal {
	private static final Logger logger = LoggerFactory.getLogger(WebServiceThreadLocal.class);
	
	private static ThreadLocal<WebServiceThreadLocal> local = new ThreadLocal<WebServiceThreadLocal>() {
		@Override
		protected WebServiceThreadLocal initialValue() {
			return new WebServiceThreadLocal();
		}
	};
	
	public static final String CATEGORY = "thread";
	public static final String PROPERTY_THREAD_LOCAL_BUFFER_SIZE = "threadLocalBufferSize";
	
	public static final int THREAD_LOCAL_BUFFER_SIZE_DEFAULT = 2 * 1024;
	
	//the attributes themselves
	private Map<String, Object> attributes = new HashMap<String, Object>();
	
	//The invocation tracker notified of client processing events; reloaded lazily after a reset
	private InvocationTrackerInterface invocationTracker = null;
	/**
	 * Set by resetInvocationTracker, so the next getInvocationTracker loads the tracker class from
	 * configuration.
	 */
	private boolean loadInvocationTracker = false;
	
	//re-usable buffer
	private byte[] buffer = null;
	
	
	public WebServiceThreadLocal() {
		invocationTracker = new DefaultInvocationTracker();
	}
	
	
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
	
	
	public Object setAttribute(String name, Object value) {
		return attributes.put(name, value);
	}
	
	
	public void removeAttribute(String name) {
		attributes.remove(name);
	}
	
	
	public byte[] getByteBuffer(ClientConfiguration config) {
		
		//Creates a re-used buffer for buffering data within the client binary stream
		if (buffer == null) {
			// Without a configuration the buffer is 4096 bytes; with one, the configured default
			// is 2048. A size of zero or less leaves the buffer null. Once created, its size is
			// fixed for this thread.
			int size = 4096;
			
			if (config != null) {
				size = config.getProperty(THREAD_LOCAL_BUFFER_SIZE_DEFAULT, CATEGORY, PROPERTY_THREAD_LOCAL_BUFFER_SIZE);
			}
			
			if (size > 0) {
				buffer = new byte[size];
			}
		}

		return buffer;
	}
	
	
	/*
	 * Enables the setting of an interceptor that is used to notify
	 * the application of key events that occur during webservice
	 * client processing.
	 */
	public ClientInterceptorInterface getClientInterceptor() {
		// The interceptor is stored as the "interceptor" attribute, so setAttribute with that name
		// replaces it.
		return (ClientInterceptorInterface)getAttribute("interceptor");
	}
	
	
	/*
	 * Enables the setting of an interceptor that is used to notify
	 * the application of key events that occur during webservice
	 * client processing.
	 */
	public ClientInterceptorInterface setClientInterceptor(ClientInterceptorInterface clientInterceptor) {
		return (ClientInterceptorInterface)setAttribute("interceptor", clientInterceptor);
	}
	
	
	public InvocationTrackerInterface getInvocationTracker() {
		
		/*
		 *After a reset, the tracker is lazily loaded from the ClientConfiguration,
		 *allowing it to load a custom tracker. 
		 */
		if (loadInvocationTracker) {
			// If loading fails, the tracker stays null and the flag is still cleared. No retry
			// happens until the next reset, so callers must handle null.
			invocationTracker = loadInvocationTracker();
			loadInvocationTracker = false;
		}
		
		return invocationTracker;
	}
	
	
	public void setInvocationTracker(InvocationTrackerInterface invocationTracker) {
		this.invocationTracker = invocationTracker;
	}
	
	
	public void resetInvocationTracker() {
		invocationTracker = null;
		loadInvocationTracker = true;
	}
	
	
	private InvocationTrackerInterface loadInvocationTracker() {
		InvocationTrackerInterface tracker = null;
		
		// Reads the default ClientConfiguration instance, not a scoped one.
		String className = ClientConfiguration.getInstance().getProperty(ClientConfiguration.DEFAULT_INVOCATION_TRACKER_CLASS, 
																		  "config", "invocationTrackerClass");
		try {
			Class<?> trackerClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			tracker = (InvocationTrackerInterface) trackerClass.newInstance();
			
		} catch (Exception ex) {
			logger.warn("Failed to load invocation tracker class " + className, ex);
		}
		return tracker;
	}
	
	
	public static WebServiceThreadLocal get() {
		return local.get();
	}
}
