/*
 * Hands out typed HTTP client proxies for annotated service interfaces.
 */
package com.lanvalix.fsc.evault.client.service;

public interface EVaultClientFactory
{
	public <T> T getClient(Class<T> clientInterface);
}
