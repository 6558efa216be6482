package com.lanvalix.fsc.destiny.util;

/**
 * Test data: the login and password with which a test signs a user in.
 */
public class PatronDataTestObject
{
    private final String loginID;
    private final String password;

    public PatronDataTestObject(String loginID, String password)
    {
        this.loginID = loginID;
        this.password = password;
    }

    public String getLoginID()
    {
        return loginID;
    }

    public String getLoginName()
    {
        return loginID;
    }

    public String getPassword()
    {
        return password;
    }
}
