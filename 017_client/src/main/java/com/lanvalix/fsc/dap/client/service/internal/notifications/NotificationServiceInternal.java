/*
 * Declares one GET call that fetches a user's undismissed notifications as text/xml, selected by
 * three query parameters.
 */
package com.lanvalix.fsc.dap.client.service.internal.notifications;

import com.lanvalix.fsc.dap.client.data.UserNotificationCollectionVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/notifications")
public interface NotificationServiceInternal {

	/**
	 * The server sees the query parameter names, so divId is sent as divisionId.
	 */
	@GET
	@Path("/current")
	@Produces({ MediaType.TEXT_XML })
	@GZIP
	@RequiresGuest
	public UserNotificationCollectionVO undismissedUserNotifications(
			@QueryParam("userGuid") String userGuid,
			@QueryParam("customerNumber") String customerNumber,
			@QueryParam("divisionId") Integer divId);

}
