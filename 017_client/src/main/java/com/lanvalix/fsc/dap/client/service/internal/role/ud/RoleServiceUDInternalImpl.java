package com.lanvalix.fsc.dap.client.service.internal.role.ud;

import com.lanvalix.fsc.dap.client.data.UDDapUserPermissionVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

public class RoleServiceUDInternalImpl implements RoleServiceUDInternal {

	/**
	 * Differs from the role scope, so this client is configured separately; the factory reads it
	 * from here and adds host and port.
	 */
	public static final String SCOPE = "roleUDInternal";

	private final String scope;

	public RoleServiceUDInternalImpl(String scope) {
		this.scope = scope;
	}

	/**
	 * Fetched from ClientFactory on each call, using the scope the factory configured.
	 */
	private RoleServiceUDInternal getInterface() throws WebServiceException {
		return ClientFactory.getInterface(scope, RoleServiceUDInternal.class);
	}

	@Override
	public UDDapUserPermissionVO getPermissionsForUser(String customerNumber, Integer divisionId, String userGuid) {
		return getInterface().getPermissionsForUser(customerNumber, divisionId, userGuid);
	}

}
