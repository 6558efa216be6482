package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.lang.reflect.Method;

/**
 * This interface is to be implemented by all classes that need to apply
 * changes to the request object before it is sent to the remote server.
 */
public interface SecurityInterface extends WebServiceComponent {

	/**
	 * Sign and/or encrypt a {@link ClientRequest} object using the given
	 * key.
	 *
	 * @param request The request that gets sent to the server.
	 * @param cipherKey If this argument is not null, then the request should be signed
	 *            and/or encrypted using this argument's methods.
	 * @throws WebServiceException If the request cannot be modified or the encryption
	 *         or signature procedure fail.
	 *
	 * @see CipherKey
	 */
	void secureRequest(final ClientRequest request, final CipherKey cipherKey) throws WebServiceException;

	/**
	 * Configures this security interface for a remote method.
	 *
	 * @param prefix The configuration prefix for this security interface.
	 * @param remoteMethod The {@link Method} for which this security interface
	 *                     is invoked.
	 */
	void configure(final String prefix, final Method remoteMethod) throws WebServiceException;

}
