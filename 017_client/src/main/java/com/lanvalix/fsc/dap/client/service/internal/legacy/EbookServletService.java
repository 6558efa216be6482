/*
 * Declares the ebook servlet's HTTP contract as a JAX-RS interface that the factory's
 * implementation calls through a ClientFactory client. Three methods POST a request object as
 * text/xml and read back a typed response in either of two vendor media types, XML or JSON; the
 * fourth posts no body and returns the raw Response.
 */
package com.lanvalix.fsc.dap.client.service.internal.legacy;

import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyBatchStatusRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyBatchStatusResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyCircRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyCircResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyReservationVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@ClientPath("/internalonly/legacy/ebookservlet")
public interface EbookServletService {

    /**
     * Both listed response types are read into the same LegacyCircResponseVO.
     */
    @POST
    @Path("/checkout")
    @Consumes({"text/xml" })
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml",
    		"application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @RequiresGuest
    LegacyCircResponseVO checkout(LegacyCircRequestVO circRequest);

    @POST
    @Path("/readerUrl")
    @Consumes({ "text/xml" })
    @Produces({ "application/vnd.lanvalix.fsc.dap.circResponse-v1+xml",
    		"application/vnd.lanvalix.fsc.dap.circResponse-v1+json" })
    @RequiresGuest
    LegacyCircResponseVO createReaderUrlFromReservationId(LegacyReservationVO reservationId);
    
    @POST
    @Path("/batchStatus")
    @Consumes({ "text/xml" })
    @Produces({ "application/vnd.lanvalix.fsc.dap.batchStatusResponse-v1+xml",
    		"application/vnd.lanvalix.fsc.dap.batchStatusResponse-v1+json" })
    @RequiresGuest
    LegacyBatchStatusResponseVO batchStatus(LegacyBatchStatusRequestVO statusRequest);

    @POST
    @Path("/serverAvailable")
    @RequiresGuest
    Response serverAvailable();

}
