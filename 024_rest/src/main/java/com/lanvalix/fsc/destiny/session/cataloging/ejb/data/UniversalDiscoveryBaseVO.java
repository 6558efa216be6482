package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;

import java.io.Serializable;

/**
 * What every Universal Discovery call of the facade answers besides its data: an error code
 * (UniversalDiscoverySpecs.ERROR_*, ERROR_NONE when it worked) with its message, and whether the
 * location and the user of the call were found.
 */
public abstract class UniversalDiscoveryBaseVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int errorCode = UniversalDiscoverySpecs.ERROR_NONE;
    private String errorMessage;
    private boolean validLocation;
    private boolean validUser;

    protected UniversalDiscoveryBaseVO()
    {
    }

    protected UniversalDiscoveryBaseVO(int errorCode, String errorMessage, boolean validLocation, boolean validUser)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.validLocation = validLocation;
        this.validUser = validUser;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isValidLocation()
    {
        return validLocation;
    }

    public void setValidLocation(boolean validLocation)
    {
        this.validLocation = validLocation;
    }

    public boolean isValidUser()
    {
        return validUser;
    }

    public void setValidUser(boolean validUser)
    {
        this.validUser = validUser;
    }
}
