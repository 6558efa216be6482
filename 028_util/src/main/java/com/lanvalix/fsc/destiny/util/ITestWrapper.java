package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;

/**
 * A piece of test data that a test setup adds for a test and removes after it.
 */
public interface ITestWrapper {
    /** Store this object, at the given site where it belongs to one. */
    void add(Long siteID, Connection conn) throws Exception;

    /** Take this object away again; errors are logged, not thrown, so the cleanup of the others goes on. */
    void remove();

    /** Read this object's stored state back into it. */
    void reloadFromEntity() throws Exception;

    /** The name that the cleanup reports this object under. */
    String getCleanupName();

    /** @return true when the object belongs to the district rather than to one site. */
    boolean isDistrictObject();
}
