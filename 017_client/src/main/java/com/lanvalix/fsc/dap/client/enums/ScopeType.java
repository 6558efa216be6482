/*
 * Three scopes with a case-insensitive lookup by name.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum ScopeType {
    ALL, ASSIGNED, UNASSIGNED;

    /**
     * Falls back to ALL when nothing matches, including null, so "assigned" gives ASSIGNED and
     * "foo" gives ALL.
     */
    public static ScopeType findByName(String nameString) {
        ScopeType foundScopeType = ALL;
        for (ScopeType scopeType : ScopeType.values()) {
            if (scopeType.name().equalsIgnoreCase(nameString)) {
                foundScopeType = scopeType;
                break;
            }
        }

        return foundScopeType;
    }
}
