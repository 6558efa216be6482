package com.lanvalix.fsc.destiny.util;

/**
 * Thrown when a value is refused by a field; {@link #getValue()} says why.
 */
public class FieldInvalidException extends Exception {

    private static final long serialVersionUID = 1L;

    private final FieldInvalidValue value;

    public FieldInvalidException(FieldInvalidValue value) {
        super(value.toString());
        this.value = value;
    }

    public FieldInvalidValue getValue() {
        return value;
    }
}
