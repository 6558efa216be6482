/*
 * Fans each client-interceptor callback out to a list of child interceptors fixed at construction.
 * The constructor copies the given interceptors into `children`, and every callback then walks
 * that list in insertion order, passing its arguments through unchanged. No callback catches
 * exceptions, so if a child throws, the exception leaves the callback and the children after it
 * are not called for that event.
 */
package com.lanvalix.fsc.ws.client.plugin.impl;

import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Interceptor that forwards every notification, in order, to each of the
 * {@link ClientInterceptorInterface} instances it was created with.
 */
public class DelegatingClientInterceptor implements ClientInterceptorInterface {

	/**
	 * Filled only by the constructor and never exposed, so after construction the set and order of
	 * children stay as given.
	 */
	private final List<ClientInterceptorInterface> children = new ArrayList<ClientInterceptorInterface>();

	/**
	 * Copies the array element by element, so later changes to the caller's array do not change
	 * `children`. A duplicate is kept and gets each event twice. With no arguments, every callback
	 * does nothing. A null element is stored as is and causes a NullPointerException when a
	 * callback reaches it.
	 */
	public DelegatingClientInterceptor(final ClientInterceptorInterface... interceptors) {
		super();

		for ( ClientInterceptorInterface i : interceptors) {
			this.children.add(i);
		}

	}

	/**
	 * `args` is passed on as the same array, so a child that changes an element changes what later
	 * children see.
	 */
	@Override
	public void startingMethodInvocation(final Method method, final Object instance, final Object... args) {
		for ( ClientInterceptorInterface i : children) {
			i.startingMethodInvocation(method, instance, args);
		}
	}
	@Override
	public void finishedMethodInvocation(final Method method, final Object instance, final Object... args) {
		for ( ClientInterceptorInterface i : children) {
			i.finishedMethodInvocation(method, instance, args);
		}
	}
	@Override
	public void notifyRemoteInterfaceConfigured(final RemoteInterface remoteInterface) {
		for ( ClientInterceptorInterface i : children) {
			i.notifyRemoteInterfaceConfigured(remoteInterface);
		}
	}
	@Override
	public void startingRemoteRequest(final ClientRequest request) {
		for ( ClientInterceptorInterface i : children) {
			i.startingRemoteRequest(request);
		}
	}
	@Override
	public void finishedRemoteRequest(final ClientRequest request, final ServerResponse response) {
		for ( ClientInterceptorInterface i : children) {
			i.finishedRemoteRequest(request, response);
		}
	}
	@Override
	public void notifyCacheConfigured(final Method method, final CacheImpl cache) {
		for ( ClientInterceptorInterface i : children) {
			i.notifyCacheConfigured(method, cache);
		}
	}
	@Override
	public void startingCacheQuery(final ClientRequest request, final CacheImpl cache, final String key, final boolean store) {
		for ( ClientInterceptorInterface i : children) {
			i.startingCacheQuery(request, cache, key, store);
		}
	}
	/**
	 * `store` and `hit` reach each child exactly as received; this class does not interpret them.
	 */
	@Override
	public void finishedCacheQuery(final ClientRequest request, final CacheImpl cache, final String key, final boolean store, final boolean hit) {
		for ( ClientInterceptorInterface i : children) {
			i.finishedCacheQuery(request, cache, key, store, hit);
		}
	}
	@Override
	public void notifyMarshallerConfigured(final String canonicalName, final Method method, final MarshallerInterface marshaller) {
		for ( ClientInterceptorInterface i : children) {
			i.notifyMarshallerConfigured(canonicalName, method, marshaller);
		}
	}
	@Override
	public void notifyUnmarshallerConfigured(final String canonicalName, final Method method, final UnmarshallerInterface marshaller) {
		for ( ClientInterceptorInterface i : children) {
			i.notifyUnmarshallerConfigured(canonicalName, method, marshaller);
		}
	}

	@Override
	public void startingUnmarhsall(final ClientRequest request, final ServerResponse response) {
		for ( ClientInterceptorInterface i : children) {
			i.startingUnmarhsall(request, response);
		}
	}

	/**
	 * Every child receives the same `result` object, so a child that mutates it affects later
	 * children and the caller.
	 */
	@Override
	public void finishedUnmarshall(final ClientRequest request, final ServerResponse response, final Object result) {
		for ( ClientInterceptorInterface i : children) {
			i.finishedUnmarshall(request, response, result);
		}
	}
	/**
	 * The last callback follows the same loop: each child sees the same request, response and
	 * location in list order.
	 */
	@Override
	public void notifyRedirect(final ClientRequest request, final ServerResponse response, final String location) {
		for ( ClientInterceptorInterface i : children) {
			i.notifyRedirect(request, response, location);
		}
	}
}
