/*
 * Declares the REST client contract for reading the shared notes that a user owns, under
 * /internalonly/sharednote. The Impl and factory in this package serve it through a scoped
 * ClientFactory client.
 */
package com.lanvalix.fsc.dap.client.service.internal.sharednote;

import com.lanvalix.fsc.dap.client.data.SharedNotesVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/sharednote")
public interface SharedNoteServiceInternal {
    /**
     * A GET on the base path with customer number, division and user guid as query parameters.
     */
    @GET
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public SharedNotesVO getSharedNotesOwnedByUser(
		@QueryParam("customerNumber") String customerNumber,
		@QueryParam("divisionID") Integer divisionID,
		@QueryParam("userGuid") String userGuid
	);
}
