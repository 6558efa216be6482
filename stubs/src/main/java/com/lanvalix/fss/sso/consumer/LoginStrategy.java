package com.lanvalix.fss.sso.consumer;

import com.lanvalix.fss.sso.common.SsoException;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves: one
 * way of signing users in through an identity provider (IdP), which answers on a request back to the
 * application.
 */
public abstract class LoginStrategy {

    private String name;
    private ConsumerConfiguration configuration;

    void init(String strategyName, ConsumerConfiguration consumerConfiguration) {
        this.name = strategyName;
        this.configuration = consumerConfiguration;
    }

    public String getName() {
        return name;
    }

    protected ConsumerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Finds the strategy, of those the setting "authentication.strategies" lists, whose IdP answered with this
     * request, and starts the principal it signs in.
     *
     * @return the strategy, or null when the request is no IdP's answer
     */
    public static LoginStrategy fromIdpResponse(HttpServletRequest request, ConsumerConfiguration configuration) {
        String names = configuration.getProperty("authentication.strategies");
        if (names != null) {
            for (String name : names.split(",")) {
                try {
                    LoginStrategy strategy = AuthenticationManager.getLoginStrategy(configuration, name.trim());
                    if (strategy.isIdpResponse(request)) {
                        PrincipalWithClaims principal = new PrincipalWithClaims();
                        principal.setStrategy(strategy.getName());
                        AuthenticationManager.setPrincipal(request, principal);
                        return strategy;
                    }
                } catch (SsoException e) {
                    // a strategy that can't be made answers no request
                }
            }
        }
        return null;
    }

    /** @return whether the request is the IdP's answer to this strategy */
    public abstract boolean isIdpResponse(HttpServletRequest request);

    /** @return whether the request is the IdP's answer after signing the user out */
    public abstract boolean isLogoutReturn(HttpServletRequest request);

    /** @return the principal that the IdP's answer signs in, its status telling whether that succeeded */
    public abstract PrincipalWithClaims authenticateToken(HttpServletRequest request, AuthenticationListener[] listeners) throws SsoException;
}
