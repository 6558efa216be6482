package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a patron.
 */
public interface ITestPatron {
    Long getPatronID();

    /** @return whether the patron is a teacher at the site */
    boolean isTeacher();
}
