package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

/**
 * Stand-in for the AASP client library, which no registry serves: one site of an application, as the AASP
 * server lists it for subscriptions.
 */
public class DestinySiteInfoValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayableSiteName;
    private String siteCustomerNumber;
    private Boolean publicallyVisible;
    private String shelfSiteId;
    private String siteGuid;
    private String locationId;
    private String subscriptionList;
    private Boolean guestAccess;

    public DestinySiteInfoValue() {
    }

    public DestinySiteInfoValue(String displayableSiteName, String siteCustomerNumber, Boolean publicallyVisible) {
        this.displayableSiteName = displayableSiteName;
        this.siteCustomerNumber = siteCustomerNumber;
        this.publicallyVisible = publicallyVisible;
    }

    public String getDisplayableSiteName() {
        return displayableSiteName;
    }

    public void setDisplayableSiteName(String displayableSiteName) {
        this.displayableSiteName = displayableSiteName;
    }

    public String getSiteCustomerNumber() {
        return siteCustomerNumber;
    }

    public void setSiteCustomerNumber(String siteCustomerNumber) {
        this.siteCustomerNumber = siteCustomerNumber;
    }

    public Boolean getPublicallyVisible() {
        return publicallyVisible;
    }

    public void setPublicallyVisible(Boolean publicallyVisible) {
        this.publicallyVisible = publicallyVisible;
    }

    public String getShelfSiteId() {
        return shelfSiteId;
    }

    public void setShelfSiteId(String shelfSiteId) {
        this.shelfSiteId = shelfSiteId;
    }

    public String getSiteGuid() {
        return siteGuid;
    }

    public void setSiteGuid(String siteGuid) {
        this.siteGuid = siteGuid;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getSubscriptionList() {
        return subscriptionList;
    }

    public void setSubscriptionList(String subscriptionList) {
        this.subscriptionList = subscriptionList;
    }

    public Boolean getGuestAccess() {
        return guestAccess;
    }

    public void setGuestAccess(Boolean guestAccess) {
        this.guestAccess = guestAccess;
    }
}
