/*
 * Enumerates five job states; ordinal order follows declaration, with PENDING first.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum JobStatusType {
    PENDING,
    QUEUED,
    RUNNING,
    COMPLETED,
    FAILED;
}
