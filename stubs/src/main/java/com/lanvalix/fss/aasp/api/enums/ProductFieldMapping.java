package com.lanvalix.fss.aasp.api.enums;

/**
 * Stand-in for the AASP client library, which no registry serves: the user field of the application that a
 * signed-in principal's local identifier names.
 */
public enum ProductFieldMapping {
    DistrictID,
    LoginID
}
