/*
 * Declares the client contract for textbook calls: creating and deleting reservations, fetching
 * textbooks for a set of ktsIDs, and asking whether a customer and division has any textbooks. As
 * in the circ contract, POST methods send form fields and GET methods send query parameters.
 */
package com.lanvalix.fsc.dap.client.service.internal.circ.fs;

import com.lanvalix.fsc.dap.client.data.TextbookReservationCollectionVO;
import com.lanvalix.fsc.dap.client.data.TextbookResponseCollectionVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import java.util.Date;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/textbook")
public interface TextbookServiceInternal {


    /**
     * The wire names are divisionID and ktsID with a capital ID. The two Date values are sent as
     * form fields alongside count and the creating user's guid.
     */
    @POST
    @Path("/rsvp/create")
    @Produces({"application/vnd.lanvalix.fsc.dap.textbookResvColl-v1+xml",
	"application/vnd.lanvalix.fsc.dap.textbookResvColl-v1+json"})
    @GZIP
    @RequiresGuest
    public TextbookReservationCollectionVO createReservation(
	@FormParam("customerNumber") String customerNumber,
	@FormParam("divisionID") Integer divisionID,
	@FormParam("ktsID") Long ktsID, @FormParam("dueDate") Date dueDate,
	@FormParam("expirationDate") Date expirationDate,
	@FormParam("count") Integer count,
	@FormParam("createdByUserGuid") String createdByUserGuid);

    /**
     * The varargs ids are sent as a ktsIDs query parameter, and a call with no ids passes an empty
     * array.
     */
    @GET
    @Path("/get")
    @Produces({"application/vnd.lanvalix.fsc.dap.textbookResponse-v1+xml",
	"application/vnd.lanvalix.fsc.dap.textbookResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public TextbookResponseCollectionVO getTextbooks(
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionID") Integer divisionID,
	@QueryParam("ktsIDs") Long... ktsIDs);

    @POST
    @Path("/rsvp/delete")
    @GZIP
    @RequiresGuest
    public void deleteTextbookReservation(
	@FormParam("reservationGuid") String reservationGuid);

    /**
     * Reads the text/plain reply as a primitive boolean.
     */
    @GET
    @Path("/hasTextbooks")
    @Produces({MediaType.TEXT_PLAIN})
    @GZIP
    @RequiresGuest
    public boolean hasTextbooks(
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionID") Integer divisionID);

}
