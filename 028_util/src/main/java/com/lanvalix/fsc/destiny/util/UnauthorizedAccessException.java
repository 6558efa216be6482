package com.lanvalix.fsc.destiny.util;

/**
 * Thrown when the caller may not see or change what was asked for.
 */
public class UnauthorizedAccessException extends BaseException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedAccessException(String message) {
        super(message);
    }

    public UnauthorizedAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
