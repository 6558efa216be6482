/*
 * Signals a quoted string that ends before its closing quote; as an IOException it is caught
 * alongside other read failures.
 */
package com.lanvalix.fsc.commons.string;

import java.io.IOException;

public class UnterminatedQuotedStringException extends IOException
{
    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_MESSAGE = "Unterminated quoted string";

    public UnterminatedQuotedStringException() {
        super(DEFAULT_MESSAGE);
    }

    public UnterminatedQuotedStringException(String message) {
        super(message);
    }
}
