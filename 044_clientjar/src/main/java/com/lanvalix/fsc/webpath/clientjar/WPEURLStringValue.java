/*
 * Pairs a link description with its URL string. JAXB writes it as a DATA element followed by a URL
 * element. It has no root-element annotation, so it is marshalled as a child of another type.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * POJO Class for a link description and its URL
 */
@XmlType(propOrder={"linkDescription", "URLString"})
public class WPEURLStringValue implements Serializable {

    private static final long serialVersionUID = 1L;
    private String linkDescription;
    private String URLString;

    @XmlElement(name="DATA")
    public String getLinkDescription() {
        return linkDescription;
    }

    public void setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
    }

    // The JAXB property name comes from the getter, which is why propOrder names "URLString".
    @XmlElement(name="URL")
    public String getURLString() {
        return URLString;
    }

    public void setURLString(String urlString) {
        URLString = urlString;
    }
}
