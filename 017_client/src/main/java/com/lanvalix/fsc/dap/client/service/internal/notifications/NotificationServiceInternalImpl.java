/*
 * Forwards the notifications query to the ClientFactory client registered under the scope given at
 * construction, looking that client up afresh on each call.
 */
package com.lanvalix.fsc.dap.client.service.internal.notifications;

import com.lanvalix.fsc.dap.client.data.UserNotificationCollectionVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

public class NotificationServiceInternalImpl implements NotificationServiceInternal {

    /**
     * Prefix of the factory's per-host scopes, e.g. "NotificationServiceInternalImpl:hostA:80".
     */
    public static final String SCOPE =  "NotificationServiceInternalImpl";

    private final String scope;

    public NotificationServiceInternalImpl(String scope) {
        this.scope = scope;
    }

	/**
	 * WebServiceException is unchecked, so lookup failures reach the caller directly.
	 */
	private NotificationServiceInternal getInterface() throws WebServiceException {
		return (NotificationServiceInternal) ClientFactory.getInterface(scope, NotificationServiceInternal.class);
	}

    public UserNotificationCollectionVO undismissedUserNotifications(
		String userGuid, String customerNumber, Integer divId) {
        return getInterface().undismissedUserNotifications(userGuid, customerNumber, divId);
    }
	
}
