package com.lanvalix.fsc.destiny.util;

/**
 * Test data that copies can be checked out to (a patron, a location, a department).
 */
public interface ITestCanBeCheckedOutTo {
}
