package com.lanvalix.fss.sso.consumer.aasp;

import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;
import com.lanvalix.fss.aasp.api.impl.AaspTokenFile;
import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.AuthenticationListener;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves. The
 * AASP server sends the user back with a one-time token ("token", and "validationStatus"), which the strategy
 * redeems with the server (settings "aasp.server.host" and "aasp.server.port") for the signed-in principal.
 * The AASP server is a sign-in service that is not rebuilt: {@link #redeemToken} redeems a token for the user
 * that the token file of the server's setting AASP_TOKEN_FILE lists for it ({@link AaspTokenFile}), and refuses
 * every other token; a subclass (a test's) may redeem tokens itself.
 */
public class AaspLoginStrategy extends LoginStrategy {

    public static final String NAME = "aasp";

    @Override
    public boolean isIdpResponse(HttpServletRequest request) {
        return request.getParameter("token") != null && request.getParameter("validationStatus") != null;
    }

    @Override
    public boolean isLogoutReturn(HttpServletRequest request) {
        return "logout".equals(request.getParameter("validationStatus"));
    }

    @Override
    public PrincipalWithClaims authenticateToken(HttpServletRequest request, AuthenticationListener[] listeners) throws SsoException {
        PrincipalWithClaims principal = redeemToken(getConfiguration().getProperty("aasp.server.host"),
                getConfiguration().getProperty("aasp.server.port"), request.getParameter("token"));
        principal.setStrategy(getName());
        if (AuthenticationStatus.AUTHENTICATED.equals(principal.getStatus())) {
            for (AuthenticationListener listener : listeners) {
                listener.authenticated(principal);
            }
        }
        return principal;
    }

    /**
     * @return the principal that the token signs in: the user (by login ID) that the token file lists for the
     *         unexpired token, else one whose credentials are not accepted
     */
    protected PrincipalWithClaims redeemToken(String host, String port, String token) throws AaspSsoException {
        PrincipalWithClaims principal = new PrincipalWithClaims();
        principal.setStatus(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);
        AaspTokenFile tokens = AaspTokenFile.fromSettings();
        try {
            String user = tokens == null ? null : tokens.getUser(token);
            if (user != null) {
                principal.setStatus(AuthenticationStatus.AUTHENTICATED);
                principal.setLocalIdentifierClaim(ProductFieldMapping.LoginID.name());
                principal.setLocalIdentifier(user);
            }
        } catch (ServiceException e) {
            throw new AaspSsoException(e.getMessage());
        }
        return principal;
    }
}
