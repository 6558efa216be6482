package com.lanvalix.fsc.destiny.datatransfer.enums;

/**
 * The SIF action of a transfer object: a record added, changed or deleted.
 */
public enum Action {
    ADD,
    CHANGE,
    DELETE
}
