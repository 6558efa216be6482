package com.lanvalix.fsc.destiny.util;

/**
 * Test data that belongs to a site.
 */
public interface ITestHasSite {
}
