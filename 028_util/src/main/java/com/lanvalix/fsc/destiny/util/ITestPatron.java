package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a patron.
 */
public interface ITestPatron {
    Long getPatronID();

    boolean isTeacher();
}
