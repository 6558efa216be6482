package com.lanvalix.fsc.destiny.session.district.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A site of a district, with its library support status for the BiblioCommons connector.
 */
@SuppressWarnings("serial")
public class MemberSchool implements Serializable
{
    private final Long siteId;
    private final String siteName;
    private final String siteShortName;
    private final String siteType;
    private final boolean librarySupportCurrent;
    private final Date librarySupportExpires;

    public MemberSchool(Long siteId, String siteName, String siteShortName, String siteType, boolean librarySupportCurrent,
        Date librarySupportExpires)
    {
        this.siteId = siteId;
        this.siteName = siteName;
        this.siteShortName = siteShortName;
        this.siteType = siteType;
        this.librarySupportCurrent = librarySupportCurrent;
        this.librarySupportExpires = librarySupportExpires;
    }

    public Long getSiteId()
    {
        return siteId;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getSiteShortName()
    {
        return siteShortName;
    }

    public String getSiteType()
    {
        return siteType;
    }

    public boolean isLibrarySupportCurrent()
    {
        return librarySupportCurrent;
    }

    public Date getLibrarySupportExpires()
    {
        return librarySupportExpires;
    }
}
