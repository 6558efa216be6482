package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResultElement;
import java.io.Serializable;

/**
 * A web site (WebPath Express hit) kept in a My List.
 */
public class VopacWPECachedRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private WebPathResultElement element;

    public VopacWPECachedRecord(WebPathResultElement element)
    {
        this.element = element;
    }

    public WebPathResultElement getElement()
    {
        return element;
    }
}
