/*
 * Declares the internal review endpoints as a JAX-RS interface. Its annotations map each method to
 * an HTTP method, path, parameters and media types, and ReviewServiceInternalImpl asks
 * ClientFactory for proxies of this type.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.RatingVO;
import com.lanvalix.fsc.dap.client.data.ReviewVO;
import com.lanvalix.fsc.dap.client.data.ReviewsVO;
import com.lanvalix.fsc.dap.client.data.StatusVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/reviews")
public interface ReviewServiceInternal {

    /**
     * offset and limit are primitive ints and so can never be null, unlike the other parameters,
     * which are boxed or String.
     */
    @GET
    @Path("/lookup")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public ReviewsVO lookupReviews(
            @QueryParam("ktsId") String ktsId, 
            @QueryParam("siteId") Long siteId, 
            @QueryParam("userGuid") String userGuid,                       
            @QueryParam("offset") int offset,
            @QueryParam("limit") int limit,
            @QueryParam("lanvalixId") String lanvalixId
        );

    @GET
    @Path("/find")
     @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public ReviewVO findReview(@QueryParam("id") Long id);

    /**
     * Sent as a URL-encoded form body rather than a query string; rating is a primitive int, so a
     * value always goes with the other fields.
     */
    @Consumes("application/x-www-form-urlencoded")
    @Produces({"application/xml", "application/json"})
    @Path("/save")
    @POST
    @GZIP
    @RequiresGuest
    public StatusVO applyReview(
            @FormParam("rating") int rating,
            @FormParam("ktsId") String ktsId, 
            @FormParam("siteId") Long siteId, 
            @FormParam("userGuid") String userGuid,
            @FormParam("personalComment") String personalComment,
            @FormParam("lanvalixId") String lanvalixId
            );

    /**
     * The parameter order here is ktsId, userGuid, siteId, lanvalixId, which differs from
     * lookupReviews and applyReview, so calls must follow this order.
     */
    @GET
    @Path("/lookupRating")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public RatingVO lookupRating(@QueryParam("ktsId") String ktsId, @QueryParam("userGuid") String userGuid,
            @QueryParam("siteId") Long siteId, @QueryParam("lanvalixId") String lanvalixId);


}
