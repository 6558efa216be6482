package com.lanvalix.fsc.destiny.util;

/**
 * Test data for someone who logs in.
 */
public interface ITestUser {
    Long getUserID();

    String getLoginName();

    String getPassword();
}
