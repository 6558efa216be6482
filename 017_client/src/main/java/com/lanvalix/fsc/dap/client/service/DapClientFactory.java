package com.lanvalix.fsc.dap.client.service;

/**
 * A factory holds a single session token that is shared by every client it creates.
 */
public interface DapClientFactory {
	/**
     * Create a Service Proxy that can be used to access the rest functions defined in the service
     * interface.
     * 
     * @param serviceInterface
     *            The class of the {@link Path} annotated interface that represents the service.
     * @return A proxy object than can be used to access the service.
     */
    public abstract <T> T getClient(Class<T> serviceInterface);

    /**
     * Sets the session token to be sent in the sessionToken header for all subsequent requests
     */
    public abstract void setSessionToken(String sessionToken);

}
