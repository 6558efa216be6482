/*
 * Client-side RoleServiceInternal that passes each call unchanged to the proxy ClientFactory
 * returns for the scope given at construction. Host, port and identity therefore come from the
 * factory's configuration of that scope.
 */
package com.lanvalix.fsc.dap.client.service.internal.role;

import com.lanvalix.fsc.dap.client.data.RoleCollectionVO;
import com.lanvalix.fsc.dap.client.data.RoleVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

public class RoleServiceInternalImpl implements RoleServiceInternal {

	/**
	 * The factory adds host and port to this constant to name the scope it configures and hands
	 * to the instance.
	 */
	public static final String SCOPE = "userInternal";

	private final String scope;

	public RoleServiceInternalImpl(String scope) {
		this.scope = scope;
	}

	@Override
	public RoleVO save(RoleVO vo) {
		return getInterface().save(vo);
	}

	@Override
	public void deleteAndReplace(Long roleId, Long replacementRoleId, Long newDefaultRoleId) {
		getInterface().deleteAndReplace(roleId, replacementRoleId, newDefaultRoleId);
	}

	@Override
	public RoleCollectionVO find(Integer divisionId, String customerNumber, String roleName) {
		return getInterface().find(divisionId, customerNumber, roleName);
	}

	/**
	 * Fetches the proxy anew on every call rather than keeping it, so each forwarding method goes
	 * through ClientFactory with this instance's scope.
	 */
	private RoleServiceInternal getInterface() throws WebServiceException {
		return ClientFactory.getInterface(scope, RoleServiceInternal.class);
	}

	@Override
	public RoleVO find(Long roleID) {
		return getInterface().find(roleID);
	}

}
