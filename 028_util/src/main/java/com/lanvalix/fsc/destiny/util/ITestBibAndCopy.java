package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a title with one copy.
 */
public interface ITestBibAndCopy {
    Long getBibID();

    Long getCopyID();
}
