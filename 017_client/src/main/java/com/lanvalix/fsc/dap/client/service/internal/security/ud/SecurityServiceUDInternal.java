package com.lanvalix.fsc.dap.client.service.internal.security.ud;

import com.lanvalix.fsc.dap.client.data.LanvalixShelfUserVO;
import com.lanvalix.fsc.dap.client.data.GuidResponseVO;
import com.lanvalix.fsc.dap.client.data.SharedAccountAuthenticationVO;
import com.lanvalix.fsc.dap.client.data.SharedAccountIPAuthenticationVO;
import com.lanvalix.fsc.dap.client.data.internal.SessionResponse;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Client interface for the internal UD session service.
 */
@ClientPath("/internalonly/ud/session")
public interface SecurityServiceUDInternal {
    /**
     * Gets the userGuid of the logged in user for the given session token.
     *
     * @param sessionToken
     * @return Object containing the guid of the logged in user.
     */
    @GET
    @Path("/getuserguid")
    @Produces({"application/vnd.lanvalix.fsc.dap.guidResponse-v1+xml",
               "application/vnd.lanvalix.fsc.dap.guidResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public GuidResponseVO getUserGuidFromToken(@QueryParam("sessionToken") String sessionToken);
    
    /**
     * Starts a session for the given user.
     *
     * @param userVO
     * @return SessionResponse
     */
    @POST
    @Path("/start")
    @Consumes("application/vnd.lanvalix.fsc.dap.lanvalixShelfUser-v1+xml")
    @Produces({"application/vnd.lanvalix.fsc.dap.sessionResponse-v1+xml",
               "application/vnd.lanvalix.fsc.dap.sessionResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public SessionResponse startSession(LanvalixShelfUserVO userVO);

    /**
     * Renews a session and returns whether the renewal succeeded.
     *
     * @param sessionToken
     * @return boolean
     */
    @GET
    @Path("/keepAlive")
    @Produces("text/plain")
    @GZIP
    @RequiresGuest
    public boolean renewSession(@QueryParam("sessionToken") String sessionToken);
    
   /**
     * Destroys session
     *
     * @param sessionToken
     * @return response
     */
    @GET
    @RequiresGuest
    @Path("/destroy")
    public Response destroySession(@HeaderParam("sessionToken") String sessionToken);
    
    /**
     * Authenticates shared account
     *
     * @param lanvalixShelfSiteID
     * @param sharedAccountUsername
     * @param sharedAccountPassword
     * @param returnURL
     * @return vo
     */
    @POST
    @Path("/authenticateSharedAccount")
    @Produces({"application/vnd.lanvalix.fsc.dap.SharedAccountAuthentication-v1+xml",
               "application/vnd.lanvalix.fsc.dap.SharedAccountAuthentication-v1+json"})
    @GZIP
    @RequiresGuest
    public SharedAccountAuthenticationVO authenticateSharedAccount(@QueryParam("lanvalixShelfSiteID") Long lanvalixShelfSiteID,
                                                                   @FormParam("sharedAccountUsername") String sharedAccountUsername, 
                                                                   @FormParam("sharedAccountPassword") String sharedAccountPassword,
                                                                   @FormParam("returnURL") String returnURL);
 
    /**
     * Authenticates shared user based on IP address
     *
     * @param ipAddress
     * @param lanvalixShelfSiteID
     * @return vo
     */
    @GET
    @Path("/authenticateSharedUserIP")
    @Produces({"application/vnd.lanvalix.fsc.dap.SharedAccountIPAuthentication-v1+xml",
               "application/vnd.lanvalix.fsc.dap.SharedAccountIPAuthentication-v1+json"})
    @GZIP
    @RequiresGuest
    public SharedAccountIPAuthenticationVO authenticateSharedUserIP(@QueryParam("ipAddress") String ipAddress,
                                                                    @QueryParam("lanvalixShelfSiteID") String lanvalixShelfSiteID);
    
}
