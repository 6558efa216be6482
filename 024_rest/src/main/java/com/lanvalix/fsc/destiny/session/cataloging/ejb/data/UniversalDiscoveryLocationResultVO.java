package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The site and district context that a location ID names.
 */
public class UniversalDiscoveryLocationResultVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String contextName;
    private String siteGUID;
    private Long siteID;

    public UniversalDiscoveryLocationResultVO()
    {
    }

    public UniversalDiscoveryLocationResultVO(String contextName, String siteGUID, Long siteID)
    {
        this.contextName = contextName;
        this.siteGUID = siteGUID;
        this.siteID = siteID;
    }

    public String getContextName()
    {
        return contextName;
    }

    public void setContextName(String contextName)
    {
        this.contextName = contextName;
    }

    public String getSiteGUID()
    {
        return siteGUID;
    }

    public void setSiteGUID(String siteGUID)
    {
        this.siteGUID = siteGUID;
    }

    public Long getSiteID()
    {
        return siteID;
    }

    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }
}
