package com.lanvalix.fss.aasp.api.impl;

import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.Lti1ServiceInterface;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.RegistrationServiceInterface;

/**
 * Stand-in for the AASP client library, which no registry serves. The AASP sign-in server is not rebuilt:
 * {@link #getOAuth2Service()} and {@link #getApplicationService()} hand out the service a test has installed,
 * else (and {@link #getRegistrationService()} always) the {@link AaspTokenFile} that the server's setting
 * AASP_TOKEN_FILE names, else null ("service unavailable", which every caller handles as a token it can't accept,
 * an app it can't launch or a service not registered).
 */
public class AaspClientFactory {

    private static Oauth2ServiceInterface mockOAuth2Service;
    private static ApplicationServiceInterface mockApplicationService;
    private static Lti1ServiceInterface mockLti1Service;

    private AaspClientFactory() {
    }

    /** @return the OAuth 2 service, or null when the AASP server can't be reached */
    public static synchronized Oauth2ServiceInterface getOAuth2Service() {
        return mockOAuth2Service != null ? mockOAuth2Service : AaspTokenFile.fromSettings();
    }

    /** @return the application service, or null when the AASP server can't be reached */
    public static synchronized ApplicationServiceInterface getApplicationService() {
        return mockApplicationService != null ? mockApplicationService : AaspTokenFile.fromSettings();
    }

    /** @return the registration service, or null when the AASP server can't be reached */
    public static RegistrationServiceInterface getRegistrationService() {
        return AaspTokenFile.fromSettings();
    }

    /** Used by tests only: the service that {@link #getOAuth2Service()} hands out. */
    public static synchronized void setMockOAuth2Interface(Oauth2ServiceInterface service) {
        mockOAuth2Service = service;
    }

    /**
     * Used by tests only: the application service a test installs (null for none).
     *
     * @return the one installed before
     */
    public static synchronized ApplicationServiceInterface setMockApplicationInterface(ApplicationServiceInterface service) {
        ApplicationServiceInterface previous = mockApplicationService;
        mockApplicationService = service;
        return previous;
    }

    /**
     * Used by tests only: the LTI 1 service a test installs (null for none).
     *
     * @return the one installed before
     */
    public static synchronized Lti1ServiceInterface setMockLti1Interface(Lti1ServiceInterface service) {
        Lti1ServiceInterface previous = mockLti1Service;
        mockLti1Service = service;
        return previous;
    }

    /** Drops any service a test installed. */
    public static synchronized void reset() {
        mockOAuth2Service = null;
        mockApplicationService = null;
        mockLti1Service = null;
    }
}
