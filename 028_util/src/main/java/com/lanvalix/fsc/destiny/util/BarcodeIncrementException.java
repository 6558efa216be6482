package com.lanvalix.fsc.destiny.util;

/**
 * No next barcode can be made from a barcode (its number is at the top of its range).
 */
public class BarcodeIncrementException extends BarcodeValidationException {

    private static final long serialVersionUID = 1L;

    public BarcodeIncrementException(String message) {
        super(message);
    }
}
