package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A patron as DAP syncs it. errorCode: 0 found, 1 no such site, 2 no such user, 3 the user is no patron of
 * the site.
 */
public class DapApiPatronVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int errorCode;
    private String guid;
    private String firstName;
    private String lastName;
    private String username;
    private String patronBarcode;
    private String patronType;
    private String accessLevel;
    private Boolean instructor;
    private boolean shelfAdmin;
    private Timestamp dateCreated;
    private String checksum;

    public DapApiPatronVO()
    {
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPatronBarcode()
    {
        return patronBarcode;
    }

    public void setPatronBarcode(String patronBarcode)
    {
        this.patronBarcode = patronBarcode;
    }

    public String getPatronType()
    {
        return patronType;
    }

    public void setPatronType(String patronType)
    {
        this.patronType = patronType;
    }

    public String getAccessLevel()
    {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel)
    {
        this.accessLevel = accessLevel;
    }

    public Boolean getInstructor()
    {
        return instructor;
    }

    public void setInstructor(Boolean instructor)
    {
        this.instructor = instructor;
    }

    public boolean isShelfAdmin()
    {
        return shelfAdmin;
    }

    public void setShelfAdmin(boolean shelfAdmin)
    {
        this.shelfAdmin = shelfAdmin;
    }

    public Timestamp getDateCreated()
    {
        return dateCreated;
    }

    public void setDateCreated(Timestamp dateCreated)
    {
        this.dateCreated = dateCreated;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }
}
