package com.lanvalix.fsc.destiny.util;

/**
 * Test data that holds a title's description.
 */
public interface ITestBibInfo {
}
