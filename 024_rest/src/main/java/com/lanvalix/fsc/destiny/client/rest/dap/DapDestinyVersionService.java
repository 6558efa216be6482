/*
 * Reports the DAP sync API version as the constant 1, which matches the v1 segment in the patron
 * sync endpoints' path.
 */
package com.lanvalix.fsc.destiny.client.rest.dap;

import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyVersionService;
import com.lanvalix.fsc.ws.client.ClientCache;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;

@Path("/dap")
@Provider
public class DapDestinyVersionService implements DAPDestinyVersionService {

    protected static Logger logger = Logger.getLogger(DapDestinyVersionService.class);

    /**
     * The client cache max age is 5 × 60 × 1000 = 300,000 milliseconds, which is five minutes.
     */
    @Override
    @Path("/version")
    @GET
    @ClientCache(maxAgeMillis = 5 * 60 * 1000)
    @Produces({ MediaType.TEXT_PLAIN })
    public Integer getVersion() {
        return 1;
    }

}
