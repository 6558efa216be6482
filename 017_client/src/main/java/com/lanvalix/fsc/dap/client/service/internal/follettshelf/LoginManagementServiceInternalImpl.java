/*
 * Thin client for remote site login, admin login and logout, reached through a proxy looked up by
 * scope on each call.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.internal.LoginResponseVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Forwards login and logout calls unchanged to the remote proxy for the scope it was given, the
 * scope that LoginManagementServiceInternalFactory configures for one host and port.
 */
public class LoginManagementServiceInternalImpl implements LoginManagementServiceInternal {

    public static final String SCOPE = "LoginManagementServiceInternal";

    /**
     * Set once at construction; every call reuses it as the lookup key.
     */
    private final String scope;

    public LoginManagementServiceInternalImpl(String scope) {
        this.scope = scope;
    }

    /**
     * Looks the proxy up anew on every call; WebServiceException is unchecked, so callers are not
     * made to catch it.
     */
    private LoginManagementServiceInternal getInterface() throws WebServiceException {
        return (LoginManagementServiceInternal) ClientFactory.getInterface(scope, LoginManagementServiceInternal.class);
    }

    @Override
    public LoginResponseVO loginSite(String customerNumber, Integer divisionId, String username, String password, String newPassword, Boolean requestPasswordForm) {
        return getInterface().loginSite(customerNumber, divisionId, username, password, newPassword, requestPasswordForm);
    }

    @Override
    public LoginResponseVO loginAdmin(String username, String password, String newPassword, Boolean requestPasswordForm) {
        return getInterface().loginAdmin(username, password, newPassword, requestPasswordForm);
    }

    /**
     * Returns nothing, so the caller learns of a failed logout only through an unchecked exception
     * from the lookup or the proxy call.
     */
    @Override
    public void logout(String nonce) {
        getInterface().logout(nonce);
    }
}
