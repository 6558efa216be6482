package com.lanvalix.fsc.dap.client.service.destiny;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Provides access to the version of the Destiny data source API.
 *
 */
@Path("/dap/version")
public interface DAPDestinyVersionService
{
    /**
     * The API version this client knows; LATEST_VERSION is the same value, so changing API_VERSION
     * changes both.
     */
    public static final int API_VERSION = 1;
    public static final int LATEST_VERSION = API_VERSION;
    
    /**
     * Returns the version of the Destiny API for data source integration.
     * 
     * @return the version of the Destiny API for data source integration
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    public Integer getVersion();
}
