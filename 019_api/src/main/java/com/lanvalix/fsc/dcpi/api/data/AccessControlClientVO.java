package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A client's registration with the index: its identifier and RSA public key, and the GUID the index gives it.
 */
@XmlRootElement(name="accessControl")
public class AccessControlClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String GUID;
    private String identifier;
    private String publicKey;

    public String getGUID() {
        return GUID;
    }
    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
    public String getIdentifier() {
        return identifier;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public String getPublicKey() {
        return publicKey;
    }
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
