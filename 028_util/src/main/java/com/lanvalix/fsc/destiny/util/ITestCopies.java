package com.lanvalix.fsc.destiny.util;

/**
 * Test data that holds several copies.
 */
public interface ITestCopies {
}
