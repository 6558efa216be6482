package com.lanvalix.fsc.destiny.util.onesearch;

/**
 * A further link that a OneSearch database offers with its result, and what it leads to.
 */
public class OneSearchSearchOtherLinkElement implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String linkHref;
    private String linkName;
    private String linkDescription;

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

    public String getLinkDescription() {
        return linkDescription;
    }

    public void setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
    }
}
