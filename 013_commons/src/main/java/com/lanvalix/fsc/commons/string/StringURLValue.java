/*
 * Binds a link description, stored as the inherited key, to a java.net.URL, stored as the
 * inherited value, and renders the pair as an HTML anchor.
 */
package com.lanvalix.fsc.commons.string;

import java.net.MalformedURLException;
import java.net.URL;

/**
 *  This represents a StringURLValue object.  It allows associating a parsed URL with a description
 *  of a link
 *
 */
public class StringURLValue extends StringObjectLookup {
    private static final long serialVersionUID = 1L;

    public StringURLValue() {
        super(null, null);
    }

    public StringURLValue(String linkDescription, URL link) {
        super(linkDescription, link);
    }
    public URL getURL() {
        return (URL)getValue();
    }
    public String getLinkDescription() {
        return getKey();
    }

    /**
     * The URL is parsed before assignment, so a malformed string throws and leaves the current URL
     * unchanged.
     */
    public void setURLString(String url) throws MalformedURLException {
        value = new URL(url);
    }

    public void setLinkDescription(String linkDescription) {
        key = linkDescription;
    }

    @Override
    public String toString() {
        return StringURLValue.class.getSimpleName() + "[linkDescription=" + getLinkDescription() + ",url=" + this.getURL().toExternalForm() +  "]";
    }


    public String toHTML() {
        // Integer.MAX_VALUE leaves the URL text at full length, and the null target omits the
        // target attribute.
        return toHTML(Integer.MAX_VALUE, null);
    }
    public String toHTML(int maxDisplayableLengthOfURL, String target) {
        StringBuilder buf = new StringBuilder();
        buf.append("<a href=\"");
        buf.append(getURL().toExternalForm());
        buf.append("\"");
        // A target of "_blank" produces <a href="..." target="_blank">; null, empty or blank
        // targets add nothing.
        if (!StringHelper.isEmptyOrWhitespace(target)) {
            buf.append(" target=\"").append(target).append("\"");
        }
        buf.append(">");
        if (!StringHelper.isEmptyOrWhitespace(getLinkDescription())) {
            buf.append(getLinkDescription());
        }
        else {
            // With no usable description the link text is the URL itself, passed through the
            // helper with maxDisplayableLengthOfURL as its limit.
            buf.append(StringHelper.truncateAddingEllipsesWithoutExceedingMaxChar(getURL().toExternalForm(), maxDisplayableLengthOfURL));
        }
        buf.append("</a>");

        return buf.toString();
    }
}
