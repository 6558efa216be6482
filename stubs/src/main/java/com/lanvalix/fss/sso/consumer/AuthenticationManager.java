package com.lanvalix.fss.sso.consumer;

import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves. The
 * principal being signed in and the URL the user first asked for live in the HTTP session (the IdP's answer
 * may carry that URL back as "relayState"); login strategies
 * are the classes that the configuration names.
 */
public class AuthenticationManager {

    /** HTTP session attribute of the principal */
    public static final String PRINCIPAL_ATTRIBUTE = "PrincipalWithClaims";
    /** HTTP session attribute of the URL to return to after signing in */
    public static final String RETURN_TO_URL_ATTRIBUTE = "ssoConsumerReturnToUrl";

    private AuthenticationManager() {
    }

    public static PrincipalWithClaims getPrincipal(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return (session == null) ? null : (PrincipalWithClaims) session.getAttribute(PRINCIPAL_ATTRIBUTE);
    }

    public static void setPrincipal(HttpServletRequest request, PrincipalWithClaims principal) {
        request.getSession(true).setAttribute(PRINCIPAL_ATTRIBUTE, principal);
    }

    /**
     * @return the URL the user first asked for, kept in the session, else the one the IdP's answer carries
     *         back ("relayState")
     */
    public static String getOriginallyRequestedUrl(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        String url = (session == null) ? null : (String) session.getAttribute(RETURN_TO_URL_ATTRIBUTE);
        return (url == null) ? request.getParameter("relayState") : url;
    }

    /**
     * @return the login strategy of the name, of the class that the setting "&lt;name&gt;.implementation.class"
     *         names ({@link AaspLoginStrategy} for "aasp" by default)
     */
    public static LoginStrategy getLoginStrategy(ConsumerConfiguration configuration, String strategyName) throws SsoException {
        String className = configuration.getProperty(strategyName + ".implementation.class");
        if (className == null && AaspLoginStrategy.NAME.equals(strategyName)) {
            className = AaspLoginStrategy.class.getName();
        }
        if (className == null) {
            throw new SsoException("No login strategy " + strategyName);
        }
        try {
            LoginStrategy strategy = (LoginStrategy) Class.forName(className).getDeclaredConstructor().newInstance();
            strategy.init(strategyName, configuration);
            return strategy;
        } catch (Exception e) {
            throw new SsoException("Can't make login strategy " + className, e);
        }
    }
}
