package com.lanvalix.fsc.destiny.bcconnector.enums;

/**
 * What a data object sent to the connector asks for: a record added, changed or deleted.
 */
public enum Action {
    ADD,
    CHANGE,
    DELETE
}
