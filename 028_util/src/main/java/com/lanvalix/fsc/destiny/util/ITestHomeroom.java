package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a homeroom.
 */
public interface ITestHomeroom {
    Long getHomeroomID();
}
