/*
 * Serializable bean holding an error code, an optional field name and an ordered list of string
 * parameters appended one at a time through addParam.
 */
package com.lanvalix.fsc.dap.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An bean to capture additional error details.
 */
public class ErrorContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errorCode = null;
    private String fieldName = null;
    private List<String> params = new ArrayList<String>();


    public ErrorContext(String errorCode) {
        this.errorCode = errorCode;
    }


    public ErrorContext(String errorCode, String fieldName) {
        this.errorCode = errorCode;
        this.fieldName = fieldName;
    }


    public String getErrorCode() {
        return errorCode;
    }


    public String getFieldName() {
        return fieldName;
    }


    /**
     * Returns the live list, so changes made through it show up in this context.
     */
    public List<String> getParams() {
        return params;
    }


    public void addParam(String value) {
        params.add(value);
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ErrorContext) {
            // Two contexts are equal when their error codes match; field name and parameters are
            // ignored.
            return errorCode.equals(((ErrorContext)obj).errorCode);
        }
        else {
            return super.equals(obj);
        }
    }


    @Override
    public String toString() {
        return errorCode;
    }
}
