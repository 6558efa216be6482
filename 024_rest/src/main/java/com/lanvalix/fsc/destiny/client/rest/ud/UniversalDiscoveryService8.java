/*
 * Publishes the inherited behavior unchanged under /ud/v8, adding only the ProviderInterface8
 * contract.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.howk.provider.api.ProviderInterface8;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

@Path("/ud/v8")
@Provider
public class UniversalDiscoveryService8 extends UniversalDiscoveryService7 implements ProviderInterface8 {

	
}
