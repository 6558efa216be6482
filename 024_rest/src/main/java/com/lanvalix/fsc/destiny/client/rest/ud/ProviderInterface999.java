/*
 * Declares the JAX-RS contract for three JSON endpoints under /ud/v999. Each endpoint returns a
 * UDSearchResult and takes the token as a query parameter. A UniversalDiscoveryServiceException
 * thrown by an implementation can be turned into a response by ApplicationExceptionMapper when it
 * arrives as the cause of an ApplicationException.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Provider interface for the proof-of-concept version.
 *
 */
@Path("/ud/v999")
@Provider
public interface ProviderInterface999 {
	
	/**
	 * The JSON body is bound to userQuery because it is the one parameter without an annotation,
	 * while userGuid and locationID come from the path segments.
	 */
	@POST
	@Path("/search/{userGuid}/{locationID}")
	@Consumes({"application/json"})
   	@Produces({"application/json"})
	@GZIP
	public UDSearchResult search(ProviderQueryVO userQuery, @PathParam(value="userGuid") String userGuid, @PathParam(value="locationID") String locationID, @QueryParam(value="token") String token)
            throws UniversalDiscoveryServiceException ;
	

    /**
     * A GET with no body parameter, so all input comes from the path and the token query
     * parameter.
     */
    @GET
    @Path("/proofofconcept/{userGuid}/{locationID}")
	@Consumes({"application/json"})
   	@Produces({"application/json"})
	@GZIP
	public UDSearchResult proofOfConcept(@PathParam(value="userGuid") String userGuid, @PathParam(value="locationID") String locationID, @QueryParam(value="token") String token)
            throws UniversalDiscoveryServiceException ;

    @GET
    @Path("/throwexception")
	@Consumes({"application/json"})
   	@Produces({"application/json"})
	@GZIP
	public UDSearchResult throwException(@QueryParam(value="token") String token)
            throws UniversalDiscoveryServiceException ;

}
