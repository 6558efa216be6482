package com.lanvalix.fsc.destiny.util;

/**
 * A barcode does not follow the rules of its type or symbology.
 */
public class BarcodeValidationException extends BaseException {

    private static final long serialVersionUID = 1L;

    public BarcodeValidationException(String message) {
        super(message);
    }

    public BarcodeValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
