package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * A link (MARC 856) of a title.
 */
public class UniversalDiscovery856Record implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String url;
    private String description;

    public UniversalDiscovery856Record()
    {
    }

    public UniversalDiscovery856Record(String url, String description)
    {
        this.url = url;
        this.description = description;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
