package com.lanvalix.fsc.dap.client.service.internal.security.ud;

import com.lanvalix.fsc.dap.client.data.LanvalixShelfUserVO;
import com.lanvalix.fsc.dap.client.data.GuidResponseVO;
import com.lanvalix.fsc.dap.client.data.SharedAccountAuthenticationVO;
import com.lanvalix.fsc.dap.client.data.SharedAccountIPAuthenticationVO;
import com.lanvalix.fsc.dap.client.data.internal.SessionResponse;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceException;

/**
 * Each call looks up a client through ClientFactory under its scope and delegates to it, so the
 * settings written by the factory's configure apply at call time rather than when this object was
 * created.
 */
public class SecurityServiceUDInternalImpl implements SecurityServiceUDInternal {

    /**
     * The factory adds host and port to this constant to name its configuration scope, and hands
     * that scope to the instance.
     */
    public static final String SCOPE = "securityServiceUDInternalReader";

    private final String scope;

    public SecurityServiceUDInternalImpl(String scope) {
        this.scope = scope;
    }

    /**
     * WebServiceException is unchecked, so every method below passes it on without declaring it.
     */
    private SecurityServiceUDInternal getInterface() throws WebServiceException {
        return (SecurityServiceUDInternal) ClientFactory.getInterface(scope, SecurityServiceUDInternal.class);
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
    public Response destroySession(String sessionToken) {
        return getInterface().destroySession(sessionToken);
    }

    @Override
    public boolean renewSession(String sessionToken) {
        return getInterface().renewSession(sessionToken);
    }

    @Override
    public SharedAccountAuthenticationVO authenticateSharedAccount(Long lanvalixShelfSiteID, String sharedAccountUsername,
                                                                   String sharedAccountPassword, String returnURL) {
        return getInterface().authenticateSharedAccount(lanvalixShelfSiteID, sharedAccountUsername, sharedAccountPassword,
                                                        returnURL);
    }

    @Override
    public SharedAccountIPAuthenticationVO authenticateSharedUserIP(String ipAddress, String lanvalixShelfSiteID) {
        return getInterface().authenticateSharedUserIP(ipAddress, lanvalixShelfSiteID);
    }
}
