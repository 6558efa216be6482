package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;

/**
 * Why a value was refused by a field: the error type, the field's data type, its name and id,
 * and the value itself.
 */
public class FieldInvalidValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The value is longer than the field allows. */
    public static final int ERROR_TYPE_TOO_LONG = 1;
    /** The value cannot be read as the field's data type. */
    public static final int ERROR_TYPE_INVALID = 2;
    /** The field is required and the value is blank. */
    public static final int ERROR_TYPE_REQUIRED = 3;

    private final int errorType;
    private final int fieldDataType;
    private final String fieldName;
    private final Long fieldID;
    private final String value;

    public FieldInvalidValue(int errorType, int fieldDataType, String fieldName, Long fieldID, String value) {
        this.errorType = errorType;
        this.fieldDataType = fieldDataType;
        this.fieldName = fieldName;
        this.fieldID = fieldID;
        this.value = value;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getFieldDataType() {
        return fieldDataType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Long getFieldID() {
        return fieldID;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "field " + fieldName + " (" + fieldID + ", data type " + fieldDataType + "): error " + errorType
            + " for value [" + value + "]";
    }
}
