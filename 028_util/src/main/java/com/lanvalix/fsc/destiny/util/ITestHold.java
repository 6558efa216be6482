package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a hold.
 */
public interface ITestHold {
}
