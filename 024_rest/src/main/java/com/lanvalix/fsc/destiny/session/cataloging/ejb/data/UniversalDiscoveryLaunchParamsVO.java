package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * The user and site settings that Universal Discovery starts with.
 */
public class UniversalDiscoveryLaunchParamsVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private long siteID;
    private String contextName;
    private String locationID;
    private String userGUID;
    private String firstName;
    private String lastName;
    private String username;
    private String patronType;
    private int oneSearchRole;
    private String siteCustomerNumber;
    private String districtCustomerNumber;
    private String siteName;
    private boolean hasTitlepeek;
    private boolean hasWPESubscription;
    private boolean hasOneSearchSubscription;
    private boolean hasAwards;
    private boolean loggedInUser;
    private String lanvalixShelfSiteID;
    private boolean canExitUniversalDiscovery;
    private boolean guestCanSearch;
    private boolean showCurriculumTags;
    private String localeIdentifier_v2;
    private String scopeKey_v2;
    private boolean canAccessCheckoutHistory_v4;
    private boolean canShowExportToEasyBib_v4;
    private boolean shelfAdmin_v6;
    private boolean canUserSearch_v4;
    private boolean canDisplayRLandIL_v8;
    private boolean canDisplayAR_v8;
    private boolean canDisplayRC_v8;
    private boolean canDisplayLexile_v8;
    private boolean canDisplayFountas_v8;
    private boolean canAccessOerContent_v11;
    private boolean canAccessBiblionasium_v11;

    public UniversalDiscoveryLaunchParamsVO()
    {
    }

    public UniversalDiscoveryLaunchParamsVO(long siteID, String contextName, String locationID, String userGUID, String firstName, String lastName, String username, String patronType, int oneSearchRole, String siteCustomerNumber, String districtCustomerNumber, String siteName, boolean hasTitlepeek, boolean hasWPESubscription, boolean hasOneSearchSubscription, boolean hasAwards, boolean loggedInUser, String lanvalixShelfSiteID, boolean canExitUniversalDiscovery, boolean guestCanSearch, boolean showCurriculumTags, String localeIdentifier_v2, String scopeKey_v2, boolean canAccessCheckoutHistory_v4, boolean canShowExportToEasyBib_v4, boolean shelfAdmin_v6, boolean canUserSearch_v4, boolean canDisplayRLandIL_v8, boolean canDisplayAR_v8, boolean canDisplayRC_v8, boolean canDisplayLexile_v8, boolean canDisplayFountas_v8, boolean canAccessOerContent_v11, boolean canAccessBiblionasium_v11)
    {
        this.siteID = siteID;
        this.contextName = contextName;
        this.locationID = locationID;
        this.userGUID = userGUID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.patronType = patronType;
        this.oneSearchRole = oneSearchRole;
        this.siteCustomerNumber = siteCustomerNumber;
        this.districtCustomerNumber = districtCustomerNumber;
        this.siteName = siteName;
        this.hasTitlepeek = hasTitlepeek;
        this.hasWPESubscription = hasWPESubscription;
        this.hasOneSearchSubscription = hasOneSearchSubscription;
        this.hasAwards = hasAwards;
        this.loggedInUser = loggedInUser;
        this.lanvalixShelfSiteID = lanvalixShelfSiteID;
        this.canExitUniversalDiscovery = canExitUniversalDiscovery;
        this.guestCanSearch = guestCanSearch;
        this.showCurriculumTags = showCurriculumTags;
        this.localeIdentifier_v2 = localeIdentifier_v2;
        this.scopeKey_v2 = scopeKey_v2;
        this.canAccessCheckoutHistory_v4 = canAccessCheckoutHistory_v4;
        this.canShowExportToEasyBib_v4 = canShowExportToEasyBib_v4;
        this.shelfAdmin_v6 = shelfAdmin_v6;
        this.canUserSearch_v4 = canUserSearch_v4;
        this.canDisplayRLandIL_v8 = canDisplayRLandIL_v8;
        this.canDisplayAR_v8 = canDisplayAR_v8;
        this.canDisplayRC_v8 = canDisplayRC_v8;
        this.canDisplayLexile_v8 = canDisplayLexile_v8;
        this.canDisplayFountas_v8 = canDisplayFountas_v8;
        this.canAccessOerContent_v11 = canAccessOerContent_v11;
        this.canAccessBiblionasium_v11 = canAccessBiblionasium_v11;
    }

    public long getSiteID()
    {
        return siteID;
    }

    public void setSiteID(long siteID)
    {
        this.siteID = siteID;
    }

    public String getContextName()
    {
        return contextName;
    }

    public void setContextName(String contextName)
    {
        this.contextName = contextName;
    }

    public String getLocationID()
    {
        return locationID;
    }

    public void setLocationID(String locationID)
    {
        this.locationID = locationID;
    }

    public String getUserGUID()
    {
        return userGUID;
    }

    public void setUserGUID(String userGUID)
    {
        this.userGUID = userGUID;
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

    public String getPatronType()
    {
        return patronType;
    }

    public void setPatronType(String patronType)
    {
        this.patronType = patronType;
    }

    public int getOneSearchRole()
    {
        return oneSearchRole;
    }

    public void setOneSearchRole(int oneSearchRole)
    {
        this.oneSearchRole = oneSearchRole;
    }

    public String getSiteCustomerNumber()
    {
        return siteCustomerNumber;
    }

    public void setSiteCustomerNumber(String siteCustomerNumber)
    {
        this.siteCustomerNumber = siteCustomerNumber;
    }

    public String getDistrictCustomerNumber()
    {
        return districtCustomerNumber;
    }

    public void setDistrictCustomerNumber(String districtCustomerNumber)
    {
        this.districtCustomerNumber = districtCustomerNumber;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

    public boolean isHasTitlepeek()
    {
        return hasTitlepeek;
    }

    public void setHasTitlepeek(boolean hasTitlepeek)
    {
        this.hasTitlepeek = hasTitlepeek;
    }

    public boolean isHasWPESubscription()
    {
        return hasWPESubscription;
    }

    public void setHasWPESubscription(boolean hasWPESubscription)
    {
        this.hasWPESubscription = hasWPESubscription;
    }

    public boolean isHasOneSearchSubscription()
    {
        return hasOneSearchSubscription;
    }

    public void setHasOneSearchSubscription(boolean hasOneSearchSubscription)
    {
        this.hasOneSearchSubscription = hasOneSearchSubscription;
    }

    public boolean isHasAwards()
    {
        return hasAwards;
    }

    public void setHasAwards(boolean hasAwards)
    {
        this.hasAwards = hasAwards;
    }

    public boolean isLoggedInUser()
    {
        return loggedInUser;
    }

    public void setLoggedInUser(boolean loggedInUser)
    {
        this.loggedInUser = loggedInUser;
    }

    public String getLanvalixShelfSiteID()
    {
        return lanvalixShelfSiteID;
    }

    public void setLanvalixShelfSiteID(String lanvalixShelfSiteID)
    {
        this.lanvalixShelfSiteID = lanvalixShelfSiteID;
    }

    public boolean isCanExitUniversalDiscovery()
    {
        return canExitUniversalDiscovery;
    }

    public void setCanExitUniversalDiscovery(boolean canExitUniversalDiscovery)
    {
        this.canExitUniversalDiscovery = canExitUniversalDiscovery;
    }

    public boolean isGuestCanSearch()
    {
        return guestCanSearch;
    }

    public void setGuestCanSearch(boolean guestCanSearch)
    {
        this.guestCanSearch = guestCanSearch;
    }

    public boolean isShowCurriculumTags()
    {
        return showCurriculumTags;
    }

    public void setShowCurriculumTags(boolean showCurriculumTags)
    {
        this.showCurriculumTags = showCurriculumTags;
    }

    public String getLocaleIdentifier_v2()
    {
        return localeIdentifier_v2;
    }

    public void setLocaleIdentifier_v2(String localeIdentifier_v2)
    {
        this.localeIdentifier_v2 = localeIdentifier_v2;
    }

    public String getScopeKey_v2()
    {
        return scopeKey_v2;
    }

    public void setScopeKey_v2(String scopeKey_v2)
    {
        this.scopeKey_v2 = scopeKey_v2;
    }

    public boolean isCanAccessCheckoutHistory_v4()
    {
        return canAccessCheckoutHistory_v4;
    }

    public void setCanAccessCheckoutHistory_v4(boolean canAccessCheckoutHistory_v4)
    {
        this.canAccessCheckoutHistory_v4 = canAccessCheckoutHistory_v4;
    }

    public boolean isCanShowExportToEasyBib_v4()
    {
        return canShowExportToEasyBib_v4;
    }

    public void setCanShowExportToEasyBib_v4(boolean canShowExportToEasyBib_v4)
    {
        this.canShowExportToEasyBib_v4 = canShowExportToEasyBib_v4;
    }

    public boolean isShelfAdmin_v6()
    {
        return shelfAdmin_v6;
    }

    public void setShelfAdmin_v6(boolean shelfAdmin_v6)
    {
        this.shelfAdmin_v6 = shelfAdmin_v6;
    }

    public boolean isCanUserSearch_v4()
    {
        return canUserSearch_v4;
    }

    public void setCanUserSearch_v4(boolean canUserSearch_v4)
    {
        this.canUserSearch_v4 = canUserSearch_v4;
    }

    public boolean isCanDisplayRLandIL_v8()
    {
        return canDisplayRLandIL_v8;
    }

    public void setCanDisplayRLandIL_v8(boolean canDisplayRLandIL_v8)
    {
        this.canDisplayRLandIL_v8 = canDisplayRLandIL_v8;
    }

    public boolean isCanDisplayAR_v8()
    {
        return canDisplayAR_v8;
    }

    public void setCanDisplayAR_v8(boolean canDisplayAR_v8)
    {
        this.canDisplayAR_v8 = canDisplayAR_v8;
    }

    public boolean isCanDisplayRC_v8()
    {
        return canDisplayRC_v8;
    }

    public void setCanDisplayRC_v8(boolean canDisplayRC_v8)
    {
        this.canDisplayRC_v8 = canDisplayRC_v8;
    }

    public boolean isCanDisplayLexile_v8()
    {
        return canDisplayLexile_v8;
    }

    public void setCanDisplayLexile_v8(boolean canDisplayLexile_v8)
    {
        this.canDisplayLexile_v8 = canDisplayLexile_v8;
    }

    public boolean isCanDisplayFountas_v8()
    {
        return canDisplayFountas_v8;
    }

    public void setCanDisplayFountas_v8(boolean canDisplayFountas_v8)
    {
        this.canDisplayFountas_v8 = canDisplayFountas_v8;
    }

    public boolean isCanAccessOerContent_v11()
    {
        return canAccessOerContent_v11;
    }

    public void setCanAccessOerContent_v11(boolean canAccessOerContent_v11)
    {
        this.canAccessOerContent_v11 = canAccessOerContent_v11;
    }

    public boolean isCanAccessBiblionasium_v11()
    {
        return canAccessBiblionasium_v11;
    }

    public void setCanAccessBiblionasium_v11(boolean canAccessBiblionasium_v11)
    {
        this.canAccessBiblionasium_v11 = canAccessBiblionasium_v11;
    }
}
