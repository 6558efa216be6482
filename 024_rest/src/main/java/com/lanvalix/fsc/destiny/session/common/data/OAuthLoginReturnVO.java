package com.lanvalix.fsc.destiny.session.common.data;

import com.lanvalix.fsc.destiny.util.login.LoginReturn;

import java.io.Serializable;

/**
 * A login made for an OAuth client: it counts only when the user may go on working, so not with a
 * locked account or an expired password.
 */
public class OAuthLoginReturnVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final String message;

    public OAuthLoginReturnVO(LoginReturn loginReturn)
    {
        if (loginReturn.isLockedOut()) {
            message = "This account is locked.";
        } else if (loginReturn.isPasswordExpired()) {
            message = "The password has expired.";
        } else if (!loginReturn.isSuccess()) {
            message = "Login failed.";
        } else {
            message = null;
        }
        success = (message == null);
    }

    public boolean isSuccess()
    {
        return success;
    }

    /** @return why the login doesn't count, or null when it does */
    public String getMessage()
    {
        return message;
    }
}
