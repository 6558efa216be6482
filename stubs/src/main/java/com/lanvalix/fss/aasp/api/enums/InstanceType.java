package com.lanvalix.fss.aasp.api.enums;

/**
 * Stand-in for the AASP client library, which no registry serves: the kind of installation an
 * application registered with AASP is.
 */
public enum InstanceType {
    PRODUCTION
}
