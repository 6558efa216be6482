package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a copy of a title.
 */
public interface ITestCopy {
    Long getCopyID();
}
