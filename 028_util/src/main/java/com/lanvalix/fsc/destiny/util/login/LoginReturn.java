package com.lanvalix.fsc.destiny.util.login;

import java.io.Serializable;

/**
 * How a login went: whether the user is now logged in, and why not (the account is locked, the
 * password has expired or is not secure enough), and the patron that logged in.
 */
public class LoginReturn implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean success;
    private boolean lockedOut;
    private boolean passwordExpired;
    private boolean passwordNotSecure;
    private Long patronID;

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean isLockedOut()
    {
        return lockedOut;
    }

    public void setLockedOut(boolean lockedOut)
    {
        this.lockedOut = lockedOut;
    }

    public boolean isPasswordExpired()
    {
        return passwordExpired;
    }

    public boolean isPasswordNotSecure()
    {
        return passwordNotSecure;
    }

    /** @return the patron that logged in; null for a district user, who is no patron */
    public Long getPatronID()
    {
        return patronID;
    }

    public void setPatronID(Long patronID)
    {
        this.patronID = patronID;
    }
}
