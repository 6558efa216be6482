/*
 * Posts sender name and address, recipients, subject and body as form fields to /admin/email and
 * hands back the raw Response.
 */
package com.lanvalix.fsc.evault.client.service;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/admin/email")
public interface EmailService {

	@POST
	public Response sendEmail(@FormParam("fromName") String fromName,
			@FormParam("fromAddress") String fromAddress,
			@FormParam("toAddresses") String toAddresses,
			@FormParam("subject") String subject,
			@FormParam("body") String body);

}
