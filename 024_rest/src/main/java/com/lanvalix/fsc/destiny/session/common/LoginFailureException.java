package com.lanvalix.fsc.destiny.session.common;

import javax.servlet.ServletException;

/**
 * A login was refused: no such user, the wrong password, or a user who doesn't belong to the site.
 */
public class LoginFailureException extends ServletException
{
    private static final long serialVersionUID = 1L;

    public LoginFailureException(String message)
    {
        super(message);
    }
}
