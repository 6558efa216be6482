package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a patron type of a site.
 */
public interface ITestPatronType {
    Long getPatronTypeID();

    Long getSiteID();
}
