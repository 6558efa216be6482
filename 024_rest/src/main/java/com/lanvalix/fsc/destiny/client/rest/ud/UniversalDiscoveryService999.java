/*
 * Serves fixed responses under /ud/v999 built only from the request parameters, with no facade or
 * data access. search and proofOfConcept each join a prefix with the path and token values into a
 * key, then return a result holding a single DocumentReference with that key, score 1.0 and
 * UNKNOWN availability. throwException always fails with a UniversalDiscoveryServiceException, so
 * callers can see how an error is reported. The class extends the base UniversalDiscoveryService
 * directly rather than the numbered version chain.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

/**
 * Sits directly on the base service, so none of the v4 to v9 overrides apply under this root.
 */
@Path("/ud/v999")
@Provider
public class UniversalDiscoveryService999
    extends UniversalDiscoveryService
    implements ProviderInterface999
    {

    protected static Logger logger = org.jboss.logging.Logger
            .getLogger(UniversalDiscoveryService999.class);

    @Context
    protected HttpHeaders headers;

    @Override
    @POST
    @Path("/search/{userGuid}/{locationID}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    public UDSearchResult search(ProviderQueryVO input,
            @PathParam ("userGuid") String searchHistoryKey,
            @PathParam ("locationID") String locationID, @QueryParam ("token") String token)
                    throws UniversalDiscoveryServiceException
        {
        // The userGuid path segment is bound to searchHistoryKey. String concatenation turns a
        // missing token into the text null, so for example key abc, location 12 and no token give
        // search_abc_12_null.
        String key = "search_" + searchHistoryKey + "_" + locationID + "_" + token;

        List<DocumentReference> list = new ArrayList<DocumentReference>();
        // The result always holds exactly this one reference, whatever the query body contains;
        // the input VO is never read.
        list.add(new DocumentReference(key, 1.0f, AvailabilityStatus.UNKNOWN));
        return new UDSearchResult(list);
        }

    @Override
    @Path("/proofofconcept/{userGuid}/{locationID}")
    @GET
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    public UDSearchResult proofOfConcept(@PathParam ("userGuid") String searchHistoryKey,
            @PathParam ("locationID") String locationID, @QueryParam ("token") String token)
                    throws UniversalDiscoveryServiceException
        {
        // Built the same way as in search, with a different prefix: for example key abc, location
        // 12 and token t give proof_of_concept_abc_12_t.
        String key = "proof_of_concept_" + searchHistoryKey + "_" + locationID + "_" + token;

        List<DocumentReference> list = new ArrayList<DocumentReference>();
        list.add(new DocumentReference(key, 1.0f, AvailabilityStatus.UNKNOWN));
        return new UDSearchResult(list);
        }

    @Override
    @Path("/throwexception")
    @GET
    @Consumes(MediaType.APPLICATION_JSON)
    @GZIP
    public UDSearchResult throwException(@QueryParam ("token") String token)
            throws UniversalDiscoveryServiceException
        {
        // Always throws with the Unknown error code and a fixed message, so the method never
        // returns a result.
        throw new UniversalDiscoveryServiceException(UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.Unknown,
                "\u00fd\u015f");
        }

}
