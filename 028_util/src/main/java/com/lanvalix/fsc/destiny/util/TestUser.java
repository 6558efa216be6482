package com.lanvalix.fsc.destiny.util;

/**
 * A test patron or district user that logs in.
 */
public interface TestUser extends ITestWrapper {
    Long getUserID();

    String getLoginName();
}
