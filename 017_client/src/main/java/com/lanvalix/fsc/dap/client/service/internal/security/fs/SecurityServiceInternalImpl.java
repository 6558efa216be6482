/*
 * Client-side SecurityServiceInternal that sends each session call unchanged to the proxy
 * ClientFactory returns for the scope given at construction. The factory has already configured
 * that scope with host, port and identity before building this instance.
 */
package com.lanvalix.fsc.dap.client.service.internal.security.fs;

import com.lanvalix.fsc.dap.client.data.LanvalixShelfUserVO;
import com.lanvalix.fsc.dap.client.data.GuidResponseVO;
import com.lanvalix.fsc.dap.client.data.TitlewavePreviewVO;
import com.lanvalix.fsc.dap.client.data.internal.SessionResponse;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceException;

public class SecurityServiceInternalImpl implements SecurityServiceInternal {

	/**
	 * The factory configures this scope followed by host and port, and hands that scope to the
	 * instance.
	 */
	public static final String SCOPE = "securityServiceInternalReader";

	private final String scope;

	public SecurityServiceInternalImpl(String scope) {
		this.scope = scope;
	}

	/**
	 * Obtained on every call instead of being held, so each method reaches ClientFactory with this
	 * instance's scope.
	 */
	private SecurityServiceInternal getInterface() throws WebServiceException {
		return ClientFactory.getInterface(scope, SecurityServiceInternal.class);
	}

	@Override
	public SessionResponse startSession(LanvalixShelfUserVO userVO) {
		return getInterface().startSession(userVO);
	}

	@Override
	public GuidResponseVO getUserGuidFromToken(String sessionToken) {
		return getInterface().getUserGuidFromToken(sessionToken);
	}

	@Override
	public String getTitlewavePreviewToken(TitlewavePreviewVO titlewavePreviewVO) {
		return getInterface().getTitlewavePreviewToken(titlewavePreviewVO);
	}

	/**
	 * Returns the proxy's Response as it is, without checking its status.
	 */
	@Override
	public Response destroySession(String token) {
		return getInterface().destroySession(token);
	}

	@Override
	public boolean renewSession(String sessionToken) {
		return getInterface().renewSession(sessionToken);
	}

}
