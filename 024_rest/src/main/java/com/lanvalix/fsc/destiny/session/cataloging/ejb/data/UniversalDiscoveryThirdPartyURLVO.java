package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * Where the user launches a third-party app.
 */
public class UniversalDiscoveryThirdPartyURLVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private String url;

    public UniversalDiscoveryThirdPartyURLVO()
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
