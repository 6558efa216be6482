package com.lanvalix.fsc.destiny.util.onesearch;

/**
 * A link of a OneSearch database result to another page of its records.
 */
public class OneSearchSearchNextPageElement implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String linkHref;
    private String linkName;

    public String getLinkHref() {
        return linkHref;
    }

    public void setLinkHref(String linkHref) {
        this.linkHref = linkHref;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }
}
