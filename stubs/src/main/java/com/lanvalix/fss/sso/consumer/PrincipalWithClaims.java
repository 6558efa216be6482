package com.lanvalix.fss.sso.consumer;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves: a
 * user being signed in, with the claims the identity provider and the application make about them, the
 * field and value that identify them in the application, and how far signing in got.
 */
public class PrincipalWithClaims implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Claim> claims = new ArrayList<Claim>();
    private AuthenticationStatus status = AuthenticationStatus.UNKNOWN;
    private String localIdentifierClaim;
    private String localIdentifier;
    private String strategy;

    public List<Claim> getClaims() {
        return claims;
    }

    public void setClaims(List<Claim> claims) {
        this.claims = claims;
    }

    public AuthenticationStatus getStatus() {
        return status;
    }

    public void setStatus(AuthenticationStatus status) {
        this.status = status;
    }

    /** @return the name of the application's field that identifies the user */
    public String getLocalIdentifierClaim() {
        return localIdentifierClaim;
    }

    public void setLocalIdentifierClaim(String localIdentifierClaim) {
        this.localIdentifierClaim = localIdentifierClaim;
    }

    /** @return the user's value of that field */
    public String getLocalIdentifier() {
        return localIdentifier;
    }

    public void setLocalIdentifier(String localIdentifier) {
        this.localIdentifier = localIdentifier;
    }

    /** @return the name of the login strategy that signs this principal in */
    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    /** @return the first claim of one of the types, or null */
    public Claim findClaim(ClaimType... types) {
        if (claims != null) {
            for (Claim claim : claims) {
                for (ClaimType type : types) {
                    if (type.getUri().equals(claim.getType())) {
                        return claim;
                    }
                }
            }
        }
        return null;
    }

    /** Removes every claim of the type. */
    public void removeClaim(ClaimType type) {
        if (claims != null) {
            for (Iterator<Claim> i = claims.iterator(); i.hasNext();) {
                if (type.getUri().equals(i.next().getType())) {
                    i.remove();
                }
            }
        }
    }
}
