package com.lanvalix.fsc.common;

/**
 * A special case for when a quoted string is not properly terminated.
 *
 */
public class UnterminatedQuotedStringException extends com.lanvalix.fsc.commons.string.UnterminatedQuotedStringException
{
    public UnterminatedQuotedStringException()
    {
    }

    public UnterminatedQuotedStringException(String s)
    {
        // The message is handed unchanged to the commons superclass.
        super(s);
    }
}
