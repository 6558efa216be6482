package com.lanvalix.fsc.dap.util.enums;

/**
 * What a request does with the record it carries.
 */
public enum ActionType {
    ADD, UPDATE, DELETE
}
