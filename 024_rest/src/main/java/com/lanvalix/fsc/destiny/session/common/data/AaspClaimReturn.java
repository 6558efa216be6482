package com.lanvalix.fsc.destiny.session.common.data;

import java.io.Serializable;

/**
 * The user that a sign-in through AASP found, as the claims AASP hands on name it; the site and patron IDs
 * (_nonClaim) stay in the district.
 */
public class AaspClaimReturn implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userGuid;
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String username;
    private String patronType;
    private String barcode;
    private String districtID;
    private String grade;
    private String siteName;
    private String siteGuid;
    private String siteType;
    private String districtName;
    private Long siteID_nonClaim;
    private Long patronID_nonClaim;

    public AaspClaimReturn()
    {
    }

    public String getUserGuid()
    {
        return userGuid;
    }

    public void setUserGuid(String userGuid)
    {
        this.userGuid = userGuid;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public void setMiddleName(String middleName)
    {
        this.middleName = middleName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPatronType()
    {
        return patronType;
    }

    public void setPatronType(String patronType)
    {
        this.patronType = patronType;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public String getDistrictID()
    {
        return districtID;
    }

    public void setDistrictID(String districtID)
    {
        this.districtID = districtID;
    }

    public String getGrade()
    {
        return grade;
    }

    public void setGrade(String grade)
    {
        this.grade = grade;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

    public String getSiteGuid()
    {
        return siteGuid;
    }

    public void setSiteGuid(String siteGuid)
    {
        this.siteGuid = siteGuid;
    }

    public String getSiteType()
    {
        return siteType;
    }

    public void setSiteType(String siteType)
    {
        this.siteType = siteType;
    }

    public String getDistrictName()
    {
        return districtName;
    }

    public void setDistrictName(String districtName)
    {
        this.districtName = districtName;
    }

    public Long getSiteID_nonClaim()
    {
        return siteID_nonClaim;
    }

    public void setSiteID_nonClaim(Long siteID_nonClaim)
    {
        this.siteID_nonClaim = siteID_nonClaim;
    }

    public Long getPatronID_nonClaim()
    {
        return patronID_nonClaim;
    }

    public void setPatronID_nonClaim(Long patronID_nonClaim)
    {
        this.patronID_nonClaim = patronID_nonClaim;
    }
}
