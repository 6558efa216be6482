package com.lanvalix.fss.sso.common;

import com.lanvalix.fss.sso.enums.ClaimType;

import java.io.Serializable;

/**
 * Stand-in for the single sign-on library of the AASP sign-in service, which no registry serves: one fact
 * about a signed-in user, named by a type URI.
 */
public class Claim implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String value;

    public Claim() {
    }

    public Claim(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public Claim(ClaimType type, String value) {
        this(type.getUri(), value);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
