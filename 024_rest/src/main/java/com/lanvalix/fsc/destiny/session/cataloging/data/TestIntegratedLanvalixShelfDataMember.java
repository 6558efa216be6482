package com.lanvalix.fsc.destiny.session.cataloging.data;

import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.util.UUID;

/**
 * Test data: a site of the Lanvalix Shelf (the e-book platform the district's sites are linked to), as
 * a district site names it: its shelf site ID, shelf site name and DCPI member GUID.
 */
public class TestIntegratedLanvalixShelfDataMember
{
    private final Long siteID;
    private final boolean primaryShelf;
    private final String lanvalixShelfSiteName;
    private final String dcpiMemberGuid = UUID.randomUUID().toString();

    TestIntegratedLanvalixShelfDataMember(Long siteID, boolean primaryShelf)
    {
        this.siteID = siteID;
        this.primaryShelf = primaryShelf;
        this.lanvalixShelfSiteName = "shelf" + siteID + RandomHelper.getASCII7String(8);
    }

    public Long getSiteID()
    {
        return siteID;
    }

    public boolean isPrimaryShelf()
    {
        return primaryShelf;
    }

    public String getLanvalixShelfSiteName()
    {
        return lanvalixShelfSiteName;
    }

    public String getDcpiMemberGuid()
    {
        return dcpiMemberGuid;
    }
}
