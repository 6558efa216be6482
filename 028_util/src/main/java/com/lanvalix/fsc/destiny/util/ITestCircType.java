package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a circulation type.
 */
public interface ITestCircType {
}
