package com.lanvalix.fsc.core.k12.tools;

/**
 * Translates OIDs into GUID and maps them in X2 tables.
 *
 * This class handles conversion and caching of OIDs as well as provides utilities for adding and
 * editing GUID to OID relationships in the oid_xref_table.
 * <p>
 * This class provides mechanisms for interactions with the oid_xref table. However, for performance
 * optimization a seperate instance of X2Broker is used on the database side. Changes to this table
 * should be replicated in the oid_xref get_guid() sql wrapper function.
 *
 */
public class GuidManager {

    /**
     * Convert a oid to a guid.
     *
     * @param sourceOid String
     * @return String
     */
    public static String oidToGuid(String sourceOid) {
        // Every input gives null, including a null OID, so callers must check for null before
        // storing or comparing the result.
        return null;
    }
}
