/*
 * Declares routes under /enlight/parent for parent PIN registration, recording a reading event and
 * requesting a PIN by email address. Registration takes a whole XML or JSON body. The reading
 * event takes form fields and returns the registration object. The PIN request returns a raw
 * Response.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.ParentPINRegistrationResponseVO;
import com.lanvalix.fsc.dap.client.data.ParentPINRegistrationVO;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/enlight/parent")
public interface ParentService 
{
	@POST
	@Path("/register")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes({MediaType.TEXT_XML, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public ParentPINRegistrationResponseVO registerParent(ParentPINRegistrationVO registration);
	
	/**
	 * The form field is spelled PIN in capitals and binds to pin; field names are case-sensitive.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/readingEvent")
	public ParentPINRegistrationVO registerParentReadingEvent(@FormParam("ktsId") String ktsId, @FormParam("PIN") String pin);

	@GET
	@Path("/PIN")
	public Response getPIN(@QueryParam("emailAddress") String emailAddress);
}
