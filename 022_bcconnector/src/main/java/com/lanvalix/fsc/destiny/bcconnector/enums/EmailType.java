package com.lanvalix.fsc.destiny.bcconnector.enums;

/**
 * Which of a patron's two e-mail addresses a change is for.
 */
public enum EmailType {
    PRIMARY,
    SECONDARY
}
