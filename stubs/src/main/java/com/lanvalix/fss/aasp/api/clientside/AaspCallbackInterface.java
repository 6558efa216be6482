package com.lanvalix.fss.aasp.api.clientside;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Stand-in for the AASP client library, which no registry serves: the REST endpoint through which the AASP
 * server calls a partner application back.
 */
public interface AaspCallbackInterface {

    /** The AASP server checks that it can reach the application. */
    @GET
    @Path("/checkaccess")
    Response checkAccess();

    /** The AASP server tells the application that its registration changed. */
    @POST
    @Path("/refreshregistration")
    void refreshRegistration(@QueryParam("token") String accessToken);
}
