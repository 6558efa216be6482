/*
 * Publishes the inherited v5 behavior unchanged under /ud/v6, adding only the ProviderInterface6
 * contract.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.howk.provider.api.ProviderInterface6;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

@Path("/ud/v6")
@Provider
public class UniversalDiscoveryService6
    extends UniversalDiscoveryService5
    implements ProviderInterface6
    {
    }
