package com.lanvalix.fsc.destiny.util;

import javax.servlet.ServletException;

/**
 * A user's session has been idle for longer than the session timeout allows.
 */
public class TimeoutException extends ServletException
{
    private static final long serialVersionUID = 1L;

    public TimeoutException(String message)
    {
        super(message);
    }
}
