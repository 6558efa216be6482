package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.client.plugin.SecurityInterface;

import java.lang.reflect.Method;

/**
 * The security interface of methods that are not {@code @Secured}: requests go out unsigned.
 */
public class NoSecurity implements SecurityInterface {

	private boolean destroyed = false;

	public NoSecurity(ClientConfiguration config) {
	}

	public void configure(String canonicalPath, Method method) throws WebServiceException {
	}

	public void secureRequest(ClientRequest request, CipherKey cipherKey) throws WebServiceException {
	}

	public void destroy() throws WebServiceException {
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
