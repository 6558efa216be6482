package com.lanvalix.fsc.destiny.session.cataloging.data;

import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Test data: the Lanvalix Shelf sites that a test links district sites to. The shelf is a platform of
 * its own, not part of the district's database, so adding the shelves stores nothing in the district;
 * a test links a site to one by setting the site's shelf ID, name and DCPI member GUID.
 */
public class TestIntegratedLanvalixShelf implements ITestWrapper
{
    private final List<TestIntegratedLanvalixShelfDataMember> shelves = new ArrayList<TestIntegratedLanvalixShelfDataMember>();

    /** @return a new shelf site with the given shelf site ID */
    public TestIntegratedLanvalixShelfDataMember addNewShelfObject(Long siteID, boolean isPrimaryShelf)
    {
        TestIntegratedLanvalixShelfDataMember shelf = new TestIntegratedLanvalixShelfDataMember(siteID, isPrimaryShelf);
        shelves.add(shelf);
        return shelf;
    }

    @Override
    public void add(Long siteID, Connection conn)
    {
    }

    @Override
    public void remove()
    {
    }

    @Override
    public void reloadFromEntity()
    {
    }

    @Override
    public String getCleanupName()
    {
        return "TestIntegratedLanvalixShelf";
    }

    @Override
    public boolean isDistrictObject()
    {
        return true;
    }
}
