package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * The OpenURL of a title.
 */
public class UniversalDiscoveryOpenURLVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private String url;

    public UniversalDiscoveryOpenURLVO()
    {
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
