package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a site: anything a test adds other test data at.
 */
public interface ITestSite {
    Long getSiteID();
}
