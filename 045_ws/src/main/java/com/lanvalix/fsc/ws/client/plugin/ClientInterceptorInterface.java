package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;

import java.lang.reflect.Method;

/**
 * This interface notifies your implementation of important events of each single request.
 *
 * <p>This interface is used to let you supply your own logic in situations that might be useful
 * to track, for example timing the involved subtasks of a request.
 */
public interface ClientInterceptorInterface {

	/**
	 * Web-Service-Client calls this method when about to invoke a method on a remote interface.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param method The actual method that was invoked on the remote interface.
	 * @param instance The remote interface instance.
	 * @param args The arguments passed into {@code method}.
	 */
	void startingMethodInvocation(final Method method, final Object instance, final Object... args);

	/**
	 * Web-Service-Client calls this method when finished invoking a method on a remote interface.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param method The actual method that was invoked on the remote interface.
	 * @param instance The remote interface instance.
	 * @param args The arguments passed into {@code method}.
	 */
	void finishedMethodInvocation(final Method method, final Object instance, final Object... args);

	/**
	 * Web-Service-Client calls this method after the remote interface gets configured.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param remoteInterface The remote interface that was configured.
	 */
	void notifyRemoteInterfaceConfigured(final RemoteInterface remoteInterface);

	/**
	 * Web-Service-Client calls this method before issuing the actual HTTP call to the server.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The actual request object that is sent to the server.
	 */
	void startingRemoteRequest(final ClientRequest request);

	/**
	 * Web-Service-Client calls this method after having received the actual HTTP
	 * response from the server.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The actual request object that was sent to the server.
	 * @param response The actual server response that has just been received.
	 */
	void finishedRemoteRequest(final ClientRequest request, final ServerResponse response);

	/**
	 * Web-Service-Client calls this method when a cache has been configured for a remote method.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param method The method the cache was configured for.
	 * @param cache The cache that was created for the given {@code method}.
	 */
	void notifyCacheConfigured(final Method method, final CacheImpl cache);

	/**
	 * Web-Service-Client calls this method before querying the cache.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The request being performed.
	 * @param cache The cache instance that is being used for the specified method.
	 * @param key The cache key for which the cache is being queried.
	 * @param store True if a response is being stored in the cache rather than looked up.
	 */
	void startingCacheQuery(final ClientRequest request, final CacheImpl cache, final String key, final boolean store);

	/**
	 * Web-Service-Client calls this method after having queried the cache.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The request being performed.
	 * @param cache The cache instance that is being used for the specified method.
	 * @param key The cache key for which the cache is being queried.
	 * @param store True if a response is being stored in the cache rather than looked up.
	 * @param hit True if the cache query found an entry.
	 */
	void finishedCacheQuery(final ClientRequest request, final CacheImpl cache, final String key, final boolean store, final boolean hit);

	/**
	 * Web-Service-Client calls this method when a marshaller for a method argument has been configured.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param canonicalName The name identifying the configured argument of the remote method.
	 * @param method The remote interface method that takes the argument.
	 * @param marshaller The marshaller that got configured for the given argument.
	 */
	void notifyMarshallerConfigured(final String canonicalName, final Method method, final MarshallerInterface marshaller);

	/**
	 * Web-Service-Client calls this method when an unmarshaller for a method's return value has been configured.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param canonicalName The name identifying the configured return value of the remote method.
	 * @param method The remote interface method that returns the value to be unmarshalled.
	 * @param unmarshaller The unmarshaller that got configured for the given remote interface method.
	 */
	void notifyUnmarshallerConfigured(final String canonicalName, final Method method, final UnmarshallerInterface unmarshaller);

	/**
	 * Web-Service-Client calls this method before starting to unmarshal a response object.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The actual request object that was sent to the server.
	 * @param response The actual server response that has just been received.
	 */
	void startingUnmarhsall(final ClientRequest request, final ServerResponse response);

	/**
	 * Web-Service-Client calls this method as soon as it has finished unmarshalling a server response to
	 * its Java representation.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The actual request object that was sent to the server.
	 * @param response The actual server response that has just been received.
	 * @param result The Java object representation of the server response.
	 */
	void finishedUnmarshall(final ClientRequest request, final ServerResponse response, final Object result);

	/**
	 * Web-Service-Client calls this method when a redirect occurs.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The request being performed.
	 * @param response The redirection response that has just been received.
	 * @param location The redirection target.
	 */
	void notifyRedirect(final ClientRequest request, final ServerResponse response, final String location);

}
