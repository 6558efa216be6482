/*
 * Builds one pooled Apache HttpClient per factory and uses RESTEasy's ProxyFactory to turn
 * annotated service interfaces into HTTP clients rooted at the given base URL plus /rest. Every
 * proxy from one factory shares the same executor, so the pool limits and timeout set in the
 * constructor apply across all of them. The static block registers RESTEasy's built-in providers
 * once per class load, before any proxy is made.
 */
package com.lanvalix.fsc.evault.client.service;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jboss.resteasy.client.ClientExecutor;
import org.jboss.resteasy.client.ProxyFactory;
import org.jboss.resteasy.client.core.executors.ApacheHttpClient4Executor;
import org.jboss.resteasy.plugins.providers.RegisterBuiltin;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

public class EVaultClientFactoryImpl implements EVaultClientFactory
{
	private String evaultUrl;
	private ClientExecutor clientExecutor;

	static {
		// ensure resteasy is registered with default set of implementation
		// providers
		RegisterBuiltin.register(ResteasyProviderFactory.getInstance());
	}

	public EVaultClientFactoryImpl(String evaultUrl)
	{
		this(evaultUrl, null);
	}

	public EVaultClientFactoryImpl(String evaultUrl, Integer timeout)
	{
		this(evaultUrl, timeout, null, null);
	}

	public EVaultClientFactoryImpl(String evaultUrl, Integer timeout, Integer connectionPoolSize, Integer connectionsPerHost)
	{
		// A null, empty or whitespace-only URL is rejected before any connection setup happens.
		if (evaultUrl == null || evaultUrl.trim().length() == 0) {
			throw new IllegalArgumentException("evaultUrl is required");
		}

		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();

		// Null pool settings leave the connection manager's own defaults for total and per-route
		// connections in place.
		if (connectionPoolSize != null) {
			cm.setMaxTotal(connectionPoolSize);
		}

		if (connectionsPerHost != null) {
			cm.setDefaultMaxPerRoute(connectionsPerHost);
		}

		DefaultHttpClient httpClient = new DefaultHttpClient(cm);
		HttpParams httpParams = httpClient.getParams();

		// One value, in milliseconds, is used for both the connect timeout and the socket read
		// timeout; null keeps the client defaults.
		if (timeout != null) {
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
		}

		// Every proxy path resolves under base + "/rest", so the interfaces' @Path values are
		// relative to that prefix.
		this.evaultUrl = evaultUrl + "/rest";
		this.clientExecutor = new ApacheHttpClient4Executor(httpClient);
	}

	@Override
	public <T> T getClient(Class<T> clientInterface)
	{
		// Each call makes a fresh proxy, but all of them send through the one shared executor and
		// connection pool.
		return ProxyFactory.create(clientInterface, evaultUrl, clientExecutor);
	}
}
