/*
 * Enumerates three job kinds that carry no data.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum JobType {
    INTERNAL,
    REPORT,
    EXTERNAL
}
