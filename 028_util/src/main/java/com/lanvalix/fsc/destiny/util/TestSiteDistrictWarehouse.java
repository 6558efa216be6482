package com.lanvalix.fsc.destiny.util;

/**
 * Test data for the district warehouse: a site of the district warehouse site type that holds
 * textbooks and assets.
 */
public class TestSiteDistrictWarehouse extends TestSite {
    /** The site type ID of the district warehouse. */
    public static final Long SITE_TYPE_ID_DISTRICT_WAREHOUSE = Long.valueOf(5);

    public TestSiteDistrictWarehouse() {
        super(false, true, true);
        setSiteTypeID(SITE_TYPE_ID_DISTRICT_WAREHOUSE);
    }

    public static TestSiteDistrictWarehouse getInstance() {
        return new TestSiteDistrictWarehouse();
    }
}
