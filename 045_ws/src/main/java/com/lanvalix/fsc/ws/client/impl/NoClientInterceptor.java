package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.plugin.impl.DelegatingClientInterceptor;

/**
 * The interceptor used when none is configured or annotated: it hands every notification on to
 * no one.
 */
public class NoClientInterceptor extends DelegatingClientInterceptor {

	public static final NoClientInterceptor SINGLETON = new NoClientInterceptor();

}
