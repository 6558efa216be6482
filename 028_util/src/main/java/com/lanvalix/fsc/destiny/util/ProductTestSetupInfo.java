package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * What the test set-up made for the tests of one district context: its test site, the default
 * roles, patron and circulation types and site types, and some open days around today.
 */
public class ProductTestSetupInfo {
    private static final Map<String, ProductTestSetupInfo> infoByContext = new HashMap<String, ProductTestSetupInfo>();
    private Long siteID;
    private Long adminRoleID;
    private Long guestRoleID;
    private Long patronRoleID;
    private Long staffRoleID;
    private Long circTypeIDRegular;
    private Long patronTypeIDFaculty;
    private Long patronTypeIDStudent;
    private Long permittedPatronID;
    private Long permittedRoleID;
    private Long restrictedPatronID;
    private Long restrictedRoleID;
    private Long siteTypeIDDefaultElementarySchool;
    private Long siteTypeIDDefaultMiddleSchool;
    private Long siteTypeIDDefaultHighSchool;
    private Timestamp yesterday;
    private Timestamp tomorrow;
    private Timestamp oneWeekAgo;
    private boolean hasLoadedDefaultSiteTypes;

    /** @return the information of the thread's district context, made on first use */
    public static ProductTestSetupInfo getOrCreateProductInfo() {
        String contextName = UserContext.getMyContextName();
        synchronized (infoByContext) {
            ProductTestSetupInfo info = infoByContext.get(contextName);
            if (info == null) {
                info = new ProductTestSetupInfo();
                infoByContext.put(contextName, info);
            }
            return info;
        }
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public Long getAdminRoleID() {
        return adminRoleID;
    }

    public void setAdminRoleID(Long adminRoleID) {
        this.adminRoleID = adminRoleID;
    }

    public Long getGuestRoleID() {
        return guestRoleID;
    }

    public void setGuestRoleID(Long guestRoleID) {
        this.guestRoleID = guestRoleID;
    }

    public Long getPatronRoleID() {
        return patronRoleID;
    }

    public void setPatronRoleID(Long patronRoleID) {
        this.patronRoleID = patronRoleID;
    }

    public void setStaffRoleID(Long staffRoleID) {
        this.staffRoleID = staffRoleID;
    }

    public Long getCircTypeIDRegular() {
        return circTypeIDRegular;
    }

    public void setCircTypeIDRegular(Long circTypeIDRegular) {
        this.circTypeIDRegular = circTypeIDRegular;
    }

    public Long getPatronTypeIDFaculty() {
        return patronTypeIDFaculty;
    }

    public void setPatronTypeIDFaculty(Long patronTypeIDFaculty) {
        this.patronTypeIDFaculty = patronTypeIDFaculty;
    }

    public Long getPatronTypeIDStudent() {
        return patronTypeIDStudent;
    }

    public void setPatronTypeIDStudent(Long patronTypeIDStudent) {
        this.patronTypeIDStudent = patronTypeIDStudent;
    }

    public Long getPermittedPatronID() {
        return permittedPatronID;
    }

    public void setPermittedPatronID(Long permittedPatronID) {
        this.permittedPatronID = permittedPatronID;
    }

    public Long getPermittedRoleID() {
        return permittedRoleID;
    }

    public void setPermittedRoleID(Long permittedRoleID) {
        this.permittedRoleID = permittedRoleID;
    }

    public Long getRestrictedPatronID() {
        return restrictedPatronID;
    }

    public void setRestrictedPatronID(Long restrictedPatronID) {
        this.restrictedPatronID = restrictedPatronID;
    }

    public Long getRestrictedRoleID() {
        return restrictedRoleID;
    }

    public void setRestrictedRoleID(Long restrictedRoleID) {
        this.restrictedRoleID = restrictedRoleID;
    }

    public Long getSiteTypeIDDefaultElementarySchool() {
        return siteTypeIDDefaultElementarySchool;
    }

    public void setSiteTypeIDDefaultElementarySchool(Long siteTypeIDDefaultElementarySchool) {
        this.siteTypeIDDefaultElementarySchool = siteTypeIDDefaultElementarySchool;
    }

    public Long getSiteTypeIDDefaultMiddleSchool() {
        return siteTypeIDDefaultMiddleSchool;
    }

    public void setSiteTypeIDDefaultMiddleSchool(Long siteTypeIDDefaultMiddleSchool) {
        this.siteTypeIDDefaultMiddleSchool = siteTypeIDDefaultMiddleSchool;
    }

    public Long getSiteTypeIDDefaultHighSchool() {
        return siteTypeIDDefaultHighSchool;
    }

    public void setSiteTypeIDDefaultHighSchool(Long siteTypeIDDefaultHighSchool) {
        this.siteTypeIDDefaultHighSchool = siteTypeIDDefaultHighSchool;
    }

    public void setYesterday(Timestamp yesterday) {
        this.yesterday = yesterday;
    }

    public void setTomorrow(Timestamp tomorrow) {
        this.tomorrow = tomorrow;
    }

    public void setOneWeekAgo(Timestamp oneWeekAgo) {
        this.oneWeekAgo = oneWeekAgo;
    }

    public boolean isHasLoadedDefaultSiteTypes() {
        return hasLoadedDefaultSiteTypes;
    }

    public void setHasLoadedDefaultSiteTypes(boolean hasLoadedDefaultSiteTypes) {
        this.hasLoadedDefaultSiteTypes = hasLoadedDefaultSiteTypes;
    }
}
