package com.lanvalix.fsc.dap.client.service.internal.usergroup;

import com.lanvalix.fsc.dap.client.data.UserGroupsVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Forwards each call to the ClientFactory proxy for the scope it was given, which
 * UserGroupServiceInternalFactory.configure sets up.
 */
public class UserGroupServiceInternalImpl implements UserGroupServiceInternal {

	/**
	 * The factory adds host and port to this to name its configuration scope, and hands that
	 * scope to the instance.
	 */
	public static final String SCOPE = "ugInternal";

	private final String scope;

	public UserGroupServiceInternalImpl(String scope) {
		this.scope = scope;
	}

	@Override
	public UserGroupsVO getUserGroupsUserBelongsTo(String customerNumber, Integer divisionID, String userGuid) {
		return getInterface().getUserGroupsUserBelongsTo(customerNumber, divisionID, userGuid);
	}

	@Override
	public UserGroupsVO getUserGroupsOwnedByUser(String customerNumber, Integer divisionID, String userGuid) {
		return getInterface().getUserGroupsOwnedByUser(customerNumber, divisionID, userGuid);
	}

	private UserGroupServiceInternal getInterface() throws WebServiceException {
		return ClientFactory.getInterface(scope, UserGroupServiceInternal.class);
	}

}
