/*
 * Holds one library site's settings as a JAXB-bound, serializable bean in which every setter
 * stores its value unchanged, with no filtering or checks. The two permission flags live in fields
 * whose names differ from their accessors, so JAXB exposes them as allowCircsAcrossDistrict and
 * allowRemoteRenewal. toString prints every field in a fixed block with no indent.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The class declares no constructor, so the compiler supplies the public no-argument one that JAXB
 * uses to create instances.
 */
@XmlRootElement
public class Library implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The site id is an int here, so an unset value reads as 0, while the other beans in this
     * package store siteId as a String.
     */
    private int siteId;
    private String name;
    private String shortName;
    private String groupName;
    private boolean supportCurrent;
    private Date supportExpires;
    private boolean circsAcrossDistrict;
    private boolean remoteRenewals;

    public int getSiteId() {
        return siteId;
    }
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getShortName() {
        return shortName;
    }
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public boolean isSupportCurrent() {
        return supportCurrent;
    }
    public void setSupportCurrent(boolean supportCurrent) {
        this.supportCurrent = supportCurrent;
    }
    public Date getSupportExpires() {
        return supportExpires;
    }
    public void setSupportExpires(Date supportExpires) {
        this.supportExpires = supportExpires;
    }
    public boolean isAllowCircsAcrossDistrict() {
        return circsAcrossDistrict;
    }
    public void setAllowCircsAcrossDistrict(boolean allowCircsAcrossDistrict) {
        this.circsAcrossDistrict = allowCircsAcrossDistrict;
    }
    public boolean isAllowRemoteRenewal() {
        return remoteRenewals;
    }
    public void setAllowRemoteRenewal(boolean allowRemoteRenewal) {
        this.remoteRenewals = allowRemoteRenewal;
    }

    /**
     * Unlike the other beans, this class has no indent overload. The flags print under hyphenated
     * labels that match neither the field names nor the property names, and a null name or date
     * prints as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Library\n");
        sb.append("  siteId................. " + siteId + "\n");
        sb.append("  name................... " + name + "\n");
        sb.append("  shortName.............. " + shortName + "\n");
        sb.append("  groupName.............. " + groupName + "\n");
        sb.append("  allow-district-circs... " + circsAcrossDistrict + "\n");
        sb.append("  allow-remote-renewal... " + remoteRenewals + "\n");
        sb.append("  support-current........ " + supportCurrent + "\n");
        sb.append("  support-expires........ " + supportExpires + "\n");
        return sb.toString();
    }
}
