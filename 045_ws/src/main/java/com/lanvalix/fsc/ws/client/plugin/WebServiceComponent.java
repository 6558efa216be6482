package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.WebServiceException;

/**
 * Common life cycle for plugins. Caches, marshallers, unmarshallers and security interfaces all
 * extend it, so each can be destroyed and asked whether it has been.
 */
public interface WebServiceComponent {

	/**
	 * Releases any resources that this object holds, like for example opened
	 * HTTP sockets.
	 *
	 * <p>After having called {@code destroy()}, {@link #isDestroyed()} should
	 * return true.
	 *
	 * @throws WebServiceException If an error occurs while releasing resources.
	 */
	void destroy() throws WebServiceException;

	/**
	 * Returns whether this component has been destroyed.
	 *
	 * @return {@code true} if this component is not usable anymore,
	 * otherwise {@code false}.
	 *
	 * @see #destroy()
	 */
	boolean isDestroyed();

}
