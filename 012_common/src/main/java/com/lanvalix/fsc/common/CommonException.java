package com.lanvalix.fsc.common;

import com.lanvalix.fsc.commons.CommonsException;

/**
 * The exception of the common helpers, under the name the server code uses.
 */
public class CommonException extends CommonsException
{
    private static final long serialVersionUID = 1L;

    public CommonException(String message) {
        super(message);
    }

    public CommonException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
