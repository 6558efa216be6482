package com.zennevo.utils;

/**
 * Base of the exceptions of the host and its tools.
 */
public class X2BaseException extends Exception {

    /**
     * Instantiates a new exception.
     */
    public X2BaseException() {
        super();
    }

    /**
     * Instantiates a new exception.
     *
     * @param message String
     */
    public X2BaseException(String message) {
        super(message);
    }
}
