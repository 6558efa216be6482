package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a patron at a site.
 */
public interface ITestSitePatron {
    Long getPatronID();
}
