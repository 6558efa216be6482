/*
 * Builds RESTEasy proxy clients for service interfaces against one base URL. Each getClient call
 * creates a fresh client with the optional socket timeout and a filter that adds the current
 * session token as a header. setSessionToken changes the shared field that those filters read.
 */
package com.lanvalix.fsc.dap.client.service;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

public class DapClientFactoryImpl implements DapClientFactory {
	private String dapUrl;
	private Integer timeout;
	private String sessionToken;

	/**
	 * The inner class reads the outer sessionToken on every request, not when it is registered; a
	 * null token sends no header.
	 */
	private class SessionTokenRequestFilter implements ClientRequestFilter {
		public void filter(ClientRequestContext requestContext) throws IOException {
			if (sessionToken != null) {
				requestContext.getHeaders().add("sessionToken", sessionToken);
			}
		}
	}

	public DapClientFactoryImpl(String dapUrl) {
		this(dapUrl, null, null);
	}

	public DapClientFactoryImpl(String dapUrl, String sessionToken, Integer timeout) {
		// Null, empty or whitespace-only URLs fail with IllegalArgumentException.
		if(dapUrl == null || dapUrl.trim().length() == 0){
			throw new IllegalArgumentException("dapUrl is required");
		}
		this.dapUrl = dapUrl;
		this.sessionToken = sessionToken;
		this.timeout = timeout;
	}
	
	@Override
	public <T> T getClient(Class<T> clazz) {
		ResteasyClientBuilder clientBuilder = new ResteasyClientBuilder();
		// A null timeout leaves the socket timeout at the builder's default.
		if (timeout != null) {
			clientBuilder.socketTimeout(timeout, TimeUnit.MILLISECONDS);
		}
		ResteasyClient client = clientBuilder.build();
		client.register(new SessionTokenRequestFilter());
		ResteasyWebTarget target = client.target(dapUrl);
		return target.proxy(clazz);
	}

	public String getSessionToken() {
		return sessionToken;
	}

	@Override
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
}
