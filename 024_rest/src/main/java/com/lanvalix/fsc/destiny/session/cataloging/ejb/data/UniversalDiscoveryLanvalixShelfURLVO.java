package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * Where the user opens the Lanvalix Shelf.
 */
public class UniversalDiscoveryLanvalixShelfURLVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private String url;

    public UniversalDiscoveryLanvalixShelfURLVO()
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
