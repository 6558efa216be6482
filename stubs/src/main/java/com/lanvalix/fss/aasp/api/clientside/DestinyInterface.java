package com.lanvalix.fss.aasp.api.clientside;

import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Stand-in for the AASP client library, which no registry serves: the REST endpoint that a partner
 * application offers the AASP server for the application's sites.
 */
public interface DestinyInterface {

    @GET
    @Path("/sites/list")
    @Produces({"application/xml", "application/json"})
    DestinySiteInfoVO getDestinySiteInfo(@QueryParam("token") String accessToken);
}
