package com.lanvalix.fsc.dap.client.service.internal.usergroup;

import com.lanvalix.fsc.dap.client.data.UserGroupsVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Forwards each call to the ClientFactory proxy for SCOPE, which
 * UserGroupServiceInternalFactory.configure sets up.
 */
public class UserGroupServiceInternalImpl implements UserGroupServiceInternal {

	/**
	 * The factory also uses this as its configuration scope, so both sides depend on this one
	 * value.
	 */
	public static final String SCOPE = "ugInternal";

	@Override
	public UserGroupsVO getUserGroupsUserBelongsTo(String customerNumber, Integer divisionID, String userGuid) {
		return getInterface().getUserGroupsUserBelongsTo(customerNumber, divisionID, userGuid);
	}

	@Override
	public UserGroupsVO getUserGroupsOwnedByUser(String customerNumber, Integer divisionID, String userGuid) {
		return getInterface().getUserGroupsOwnedByUser(customerNumber, divisionID, userGuid);
	}

	private UserGroupServiceInternal getInterface() throws WebServiceException {
		return ClientFactory.getInterface(SCOPE, UserGroupServiceInternal.class);
	}

}
