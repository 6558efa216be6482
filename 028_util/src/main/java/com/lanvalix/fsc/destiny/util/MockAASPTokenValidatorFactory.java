package com.lanvalix.fsc.destiny.util;

/**
 * Whether the server checks AASP access tokens against a mock validator instead of the AASP
 * service. Only a test installs it (UtilTestFacade); with it installed the REST services accept
 * just their test token.
 */
public final class MockAASPTokenValidatorFactory {

    private static volatile boolean installed;

    private MockAASPTokenValidatorFactory() {
    }

    public static void installMockTokenValidator() {
        installed = true;
    }

    public static void uninstallMockTokenValidator() {
        installed = false;
    }

    public static boolean isMockTokenValidatorInstalled() {
        return installed;
    }
}
