/*
 * Serves a JAX-RS GET endpoint at /ud/version that returns this provider's API version as a
 * gzip-compressed JSON integer, with a ClientCache max age of 300000 ms (five minutes).
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.howk.provider.api.ProviderVersionInterface;
import com.lanvalix.fsc.ws.client.ClientCache;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

@Path("/ud")
@Provider
public class UniversalDiscoveryVersionService implements ProviderVersionInterface {

    protected static Logger logger = Logger.getLogger(UniversalDiscoveryVersionService.class);

    @Context
    protected HttpHeaders headers;

    //@formatter:off
    @Path("/version")
    @GET
    @GZIP
    @Produces(MediaType.APPLICATION_JSON)
    @ClientCache(maxAgeMillis = 300000L)
    //@formatter:on
    /**
     * Returns the API Version for the Provider
     * @summary Universal Discovery Provider API Version
     * @statuscode 200 ok
     */
    @Override
    public Integer getApiVersion() {
        // Fixed constant, so every call returns 11 and only a code change alters what clients
        // read.
        return 11;
    }
}
