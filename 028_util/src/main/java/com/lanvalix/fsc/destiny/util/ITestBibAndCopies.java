package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a title with several copies.
 */
public interface ITestBibAndCopies {
    Long getBibID();

    /** @param i the copy's zero-based index */
    Long getCopyID(int i);

    int getNumberOfCopies();
}
