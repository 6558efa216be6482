package com.lanvalix.fsc.dap.client.service.destiny;

import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyPatronVO;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyRosterVO;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Provides access to Destiny patrons to sync to DAP.
 *
 */
@Path("/dap/v1/sync/destiny/{guid}/patron")
public interface DAPDestinyPatronSyncService {
    /**
     * Returns the Destiny patron roster for a given customer GUID.
     * 
     * @param accessToken access token
     * @param guid Customer GUID
     * @return the Destiny patron roster for a given customer GUID
     * @throws DAPDestinyServiceException
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public DestinyRosterVO getRoster(@QueryParam("accessToken") String accessToken, @PathParam("guid") String guid) throws DAPDestinyServiceException;

    /**
     * Returns a given Destiny patron for a given customer GUID.
     * 
     * @param accessToken access token
     * @param guid customer GUID
     * @param patronGuid patron GUID
     * @param teacher get patron as teacher (optional)
     * @return a given Destiny patron for a given customer GUID
     * @throws DAPDestinyServiceException
     */
    @GET
    @Path("{patronGuid}")
    @Produces(MediaType.APPLICATION_JSON)
    public DestinyPatronVO getPatron(@QueryParam("accessToken") String accessToken, @PathParam("guid") String guid, @PathParam("patronGuid") String patronGuid, @QueryParam("teacher") Boolean teacher) throws DAPDestinyServiceException;
}
