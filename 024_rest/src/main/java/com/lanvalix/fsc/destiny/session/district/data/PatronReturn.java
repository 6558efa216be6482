package com.lanvalix.fsc.destiny.session.district.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A patron as the data transfer calls return it: the patron, its login and its sites.
 */
@SuppressWarnings("serial")
public class PatronReturn implements Serializable
{
    private Long patronId;
    private String districtId;
    private String firstName;
    private String lastName;
    private String gender;
    private Date birthDate;
    private String email1;
    private String email2;
    private String userName;
    private String password;
    private boolean passwordExpired;
    private final List<PatronSiteReturn> schools = new ArrayList<PatronSiteReturn>();

    public PatronReturn(Long patronId, String districtId, String firstName, String lastName, String gender, Date birthDate,
        String email1, String email2)
    {
        this.patronId = patronId;
        this.districtId = districtId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthDate = birthDate;
        this.email1 = email1;
        this.email2 = email2;
    }

    /** the patron's login: user name, password and whether the password must be changed */
    public void setLogin(String userName, String password, boolean passwordExpired)
    {
        this.userName = userName;
        this.password = password;
        this.passwordExpired = passwordExpired;
    }

    public Long getPatronId()
    {
        return patronId;
    }

    public String getDistrictId()
    {
        return districtId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getGender()
    {
        return gender;
    }

    public Date getBirthDate()
    {
        return birthDate;
    }

    public String getEmail1()
    {
        return email1;
    }

    public String getEmail2()
    {
        return email2;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public boolean isPasswordExpired()
    {
        return passwordExpired;
    }

    public List<PatronSiteReturn> getSchools()
    {
        return schools;
    }
}
