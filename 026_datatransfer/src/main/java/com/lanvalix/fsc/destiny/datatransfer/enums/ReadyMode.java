package com.lanvalix.fsc.destiny.datatransfer.enums;

/**
 * Whether a transfer object may be processed yet.
 */
public enum ReadyMode {
    READY,
    NOT_READY
}
