package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;

import java.lang.reflect.Method;

/**
 * This interface is used for notification about important events
 * of the life cycle of service method calls.
 *
 * <p>Each {@code starting...} method returns a token that is passed back to the
 * matching {@code finished...} method. The accumulated times can be read through
 * the getter methods.
 */
public interface InvocationTrackerInterface {

	/**
	 * This method is called when a method is about to be invoked on a remote interface.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param method The invoked method.
	 * @param proxy The remote interface instance.
	 * @param args The arguments of the invocation.
	 * @return A token to be passed to {@code finishedMethodInvocation}.
	 */
	Object startingMethodInvocation(final Method method, final Object proxy, final Object... args);
	/**
	 * This method is called when a method invocation on a remote interface finished.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 * @param token The token that was returned from {@code startingMethodInvocation}
	 * @param method The invoked method.
	 * @param proxy The remote interface instance.
	 * @param args The arguments of the invocation.
	 */
	void finishedMethodInvocation(final Object token, final Method method, final Object proxy, final Object... args);

	/**
	 * This method is called when the remote interface has been configured.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param remoteInterface The remote interface that is being configured.
	 */
	void notifyRemoteInterfaceConfigured(final RemoteInterface remoteInterface);

	/**
	 * This method is called before a request is sent out to the server.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The request information including to which URL the request
	 *                is sent and what information is included.
	 * @return A token to be passed to {@code finishedRemoteRequest}.
	 */
	Object startingRemoteRequest(final ClientRequest request);

	/**
	 * This method lets you know that the remote request just finished.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param token The token that was returned from {@code startingRemoteRequest}.
	 * @param request The actual request information that was sent to the server.
	 * @param response The actual server response after performing this request.
	 */
	void finishedRemoteRequest(final Object token, final ClientRequest request, final ServerResponse response);

	/**
	 * This method lets you know that the cache for the method in question has been configured.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param method The method that was analyzed for caching.
	 * @param cache The cache itself.
	 */
	void notifyCacheConfigured(final Method method, final CacheImpl cache);

	/**
	 * Return a token to be passed in to the {@code finishedCacheQuery} method.
	 *
	 * <p>This method gets called every time the cache is being queried.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The request for which the cache is being queried.
	 * @param cache The cache object for the method in question.
	 * @param cacheKey The key with which the cache is being queried for this method.
	 * @param store true if a response is being stored in the cache rather than looked up.
	 * @return A token to be passed to {@code finishedCacheQuery}.
	 */
	Object startingCacheQuery(final ClientRequest request, final CacheImpl cache, final String cacheKey, final boolean store);

	/**
	 * This method is the counterpart to {@code startingCacheQuery}.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param token The token that was previously returned from {@code startingCacheQuery}.
	 * @param request The request for which the cache is being queried.
	 * @param cache The cache object for the method in question.
	 * @param cacheKey The key with which the cache is being queried for this method.
	 * @param store true if a response is being stored in the cache rather than looked up.
	 * @param hit true if there was an entry in the cache.
	 */
	void finishedCacheQuery(final Object token, final ClientRequest request, final CacheImpl cache, final String cacheKey, final boolean store, final boolean hit);

	/**
	 * This method lets you know that a marshaller for an argument of a method was just configured.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param remoteProperyPrefix The name of the argument the marshaller was configured for.
	 * @param method The method for which the marshaller was configured.
	 * @param marshaller The marshaller object that was configured.
	 */
	void notifyMarshallerConfigured(final String remoteProperyPrefix, final Method method, final MarshallerInterface marshaller);

	/**
	 * This method lets you know that an unmarshaller for a method was just configured.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param remoteProperyPrefix The name of the return value the unmarshaller was configured for.
	 * @param method The method for which the unmarshaller was configured.
	 * @param unmarshaller The unmarshaller object that was configured.
	 */
	void notifyUnmarshallerConfigured(final String remoteProperyPrefix, final Method method, final UnmarshallerInterface unmarshaller);

	/**
	 * This method is called every time before unmarshalling the response.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The HTTP request that was sent to the server.
	 * @param response The server response to be unmarshalled.
	 * @return A token to be passed to {@code finishedUnmarshall}.
	 */
	Object startingUnmarhsall(final ClientRequest request, final ServerResponse response);

	/**
	 * This method is called every time after unmarshalling the response.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param token The token that was returned from {@code startingUnmarhsall}.
	 * @param request The HTTP request that was sent to the server.
	 * @param response The server response that was unmarshalled.
	 * @param unmarshalledObject The Java object of the unmarshalled object.
	 */
	void finishedUnmarshall(final Object token, final ClientRequest request, final ServerResponse response, final Object unmarshalledObject);

	/**
	 * This method is called when a redirect occurs.
	 *
	 * <p>Caution: Do not perform extensive operations in this method. Your application will have to wait
	 * on WSC until you return from this method.
	 *
	 * @param request The HTTP request that was sent to the server.
	 * @param response The redirection response.
	 * @param location The redirection target URL.
	 */
	void notifyRedirect(final ClientRequest request, final ServerResponse response, final String location);

	/**
	 * This method gives you the total amount of milliseconds spent on processing the
	 * tracked request.
	 *
	 * @return The total milliseconds spent.
	 */
	long getTotalTime();

	/**
	 * Returns the amount of time spent querying the cache.
	 *
	 * @return The milliseconds spent on querying the cache.
	 */
	long getCacheTime();
	/**
	 * Returns the amount of time spent on marshalling objects for the tracked request.
	 *
	 * @return The milliseconds spent on marshalling.
	 */
	long getMarshallingTime();
	/**
	 * Returns the amount of time spent talking to the server for the tracked request.
	 *
	 * @return The milliseconds spent on remote requests.
	 */
	long getRemoteTime();

}
