package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a title (bib).
 */
public interface ITestBib {
    Long getBibID();
}
