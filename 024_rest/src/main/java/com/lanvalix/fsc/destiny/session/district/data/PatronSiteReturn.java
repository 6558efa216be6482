package com.lanvalix.fsc.destiny.session.district.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A patron at one of its sites: barcode, user fields, homeroom, role and patron type, and what the
 * role lets the patron do for itself.
 */
@SuppressWarnings("serial")
public class PatronSiteReturn implements Serializable
{
    private long siteId;
    private String patronBarcode;
    private String[] userFields;
    private Date cardExpires;
    private boolean teacher;
    private boolean acceptableUsePolicyOnFile;
    private boolean preferredSite;
    private String homeroom;
    private String patronRole;
    private String patronType;
    private boolean placeOwnHolds;
    private boolean placeOwnReserves;
    private boolean removeOwnHolds;
    private boolean renewOwnItems;

    public PatronSiteReturn(long siteId, String patronBarcode, String[] userFields, Date cardExpires, boolean teacher,
        boolean acceptableUsePolicyOnFile, boolean preferredSite, String homeroom, String patronType)
    {
        this.siteId = siteId;
        this.patronBarcode = patronBarcode;
        this.userFields = userFields;
        this.cardExpires = cardExpires;
        this.teacher = teacher;
        this.acceptableUsePolicyOnFile = acceptableUsePolicyOnFile;
        this.preferredSite = preferredSite;
        this.homeroom = homeroom;
        this.patronType = patronType;
    }

    /** the patron's role at the site and what it allows */
    public void setRole(String patronRole, boolean placeOwnHolds, boolean placeOwnReserves, boolean removeOwnHolds, boolean renewOwnItems)
    {
        this.patronRole = patronRole;
        this.placeOwnHolds = placeOwnHolds;
        this.placeOwnReserves = placeOwnReserves;
        this.removeOwnHolds = removeOwnHolds;
        this.renewOwnItems = renewOwnItems;
    }

    public long getSiteId()
    {
        return siteId;
    }

    public String getPatronBarcode()
    {
        return patronBarcode;
    }

    public String getUserField1()
    {
        return userFields[0];
    }

    public String getUserField2()
    {
        return userFields[1];
    }

    public String getUserField3()
    {
        return userFields[2];
    }

    public String getUserField4()
    {
        return userFields[3];
    }

    public String getUserField5()
    {
        return userFields[4];
    }

    public Date getCardExpires()
    {
        return cardExpires;
    }

    public boolean isTeacher()
    {
        return teacher;
    }

    public boolean isAcceptableUsePolicyOnFile()
    {
        return acceptableUsePolicyOnFile;
    }

    public boolean isPreferredSite()
    {
        return preferredSite;
    }

    public String getHomeroom()
    {
        return homeroom;
    }

    public String getPatronRole()
    {
        return patronRole;
    }

    public String getPatronType()
    {
        return patronType;
    }

    public boolean isPlaceOwnHolds()
    {
        return placeOwnHolds;
    }

    public boolean isPlaceOwnReserves()
    {
        return placeOwnReserves;
    }

    public boolean isRemoveOwnHolds()
    {
        return removeOwnHolds;
    }

    public boolean isRenewOwnItems()
    {
        return renewOwnItems;
    }
}
