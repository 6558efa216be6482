package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import java.sql.Timestamp;
import java.util.TimeZone;

import junit.framework.Assert;

/**
 * Test helper: checks the dates that the Universal Discovery facade hands out.
 */
public final class UniversalDiscoveryFacadeTestHelper
{
    private UniversalDiscoveryFacadeTestHelper()
    {
    }

    public static void validateUniversalDiscoveryNormalizedDate(String normalizedDate, Timestamp expectedDate)
    {
        validateUniversalDiscoveryNormalizedDate(normalizedDate, expectedDate, null);
    }

    /** Asserts that the date is the expected one normalized, in the zone (or the server's when null). */
    public static void validateUniversalDiscoveryNormalizedDate(String normalizedDate, Timestamp expectedDate, TimeZone zone)
    {
        Assert.assertEquals("normalized date", UniversalDiscoveryFacadeBean.normalizeDate(expectedDate, zone), normalizedDate);
    }
}
