package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the AASP client library, which no registry serves: the AASP server's answer on an access
 * token: its state ("valid" when it may be used) and the applications it was issued by and to.
 */
@XmlRootElement
public class TokenState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tokenState;
    private String providerId;
    private String consumerId;

    public TokenState() {
    }

    public TokenState(String tokenState) {
        this.tokenState = tokenState;
    }

    public String getTokenState() {
        return tokenState;
    }

    public void setTokenState(String tokenState) {
        this.tokenState = tokenState;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }
}
