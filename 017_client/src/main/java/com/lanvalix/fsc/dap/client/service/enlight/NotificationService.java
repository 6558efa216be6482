/*
 * Declares a single GET route at /enlight/notification that returns plain text and carries the
 * RequiresGuest annotation.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.security.RequiresGuest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/enlight/notification")
public interface NotificationService
{
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@RequiresGuest
	public String getNotification();
}
