package com.lanvalix.fss.aasp.api.clientside;

import com.lanvalix.fss.aasp.api.data.AaspEncryptedPayload;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Stand-in for the AASP client library, which no registry serves: the REST endpoint on which the AASP server
 * asks a partner application to verify a user it is signing in.
 */
public interface AaspAuthVerifyInterface {

    @POST
    @Path("/user")
    @Consumes("application/xml")
    @Produces("application/xml")
    AaspEncryptedPayload serviceVerifyUser(@QueryParam("token") String token, AaspEncryptedPayload encryptedPrincipalWithClaims);
}
