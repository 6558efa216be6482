/*
 * Publishes the inherited behavior unchanged under /ud/v7, adding only the ProviderInterface7
 * contract.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.howk.provider.api.ProviderInterface7;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

@Path("/ud/v7")
@Provider
public class UniversalDiscoveryService7 extends UniversalDiscoveryService6 implements ProviderInterface7 {

	
}
